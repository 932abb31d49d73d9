/*
 * Proxy the host uses to call a registered client's SendBackgroundImage object. Both methods
 * follow one pattern: open a request that expects a reply, write the arguments, invoke through the
 * delegate, turn application exceptions into MARSHAL, repeat the call on a remarshal signal and
 * always release the reply.
 */
package remote;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 *	Generated from IDL interface "SendBackgroundImage"
 */

public class _SendBackgroundImageStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements remote.SendBackgroundImage
{
	public _SendBackgroundImageStub ()
	{
	}

	public _SendBackgroundImageStub (Delegate delegate)
	{
		_set_delegate(delegate);
	}

	public void updateImage(byte[] imagebuffer,int id)
	{
		InputStream _in = null;
		try {
			OutputStream _out = _request("updateImage",true);
			// updateImage sends the bytes first and the id second, the order in which
			// _SendBackgroundImageImplBase reads them back.
			remote.bytebufferHelper.write(_out,imagebuffer);
			_out.write_long(id);
			_in = super._invoke(_out);
		}
		catch (ApplicationException _ex)
		{
			_in = _ex.getInputStream();
			String _id = _ex.getId();
			throw new org.omg.CORBA.MARSHAL(_id);
		}
		catch (RemarshalException _rm)
		{
			// The retry recurses, so each further remarshal adds one call frame.
			updateImage(imagebuffer		,id		);
		}
		finally {
			_releaseReply(_in);
		}
	}

	public void removeImage(int id)
	{
		InputStream _in = null;
		try {
			OutputStream _out = _request("removeImage",true);
			_out.write_long(id);
			_in = super._invoke(_out);
		}
		catch (ApplicationException _ex)
		{
			_in = _ex.getInputStream();
			String _id = _ex.getId();
			throw new org.omg.CORBA.MARSHAL(_id);
		}
		catch (RemarshalException _rm)
		{
			removeImage(id		);
		}
		finally {
			_releaseReply(_in);
		}
	}

	// Type-specific CORBA::Object operations
	private static String[] __ids = {
		"IDL:remote/SendBackgroundImage:1.0"};

	public String[] _ids() { return __ids.clone(); }

	private void readObject(java.io.ObjectInputStream s)
	{
		try
		{
			// Deserializing reads the stringified reference and adopts the delegate of the object
			// that the default ORB resolves from it.
			String str = s.readUTF();
			org.omg.CORBA.Object obj = ORB.init().string_to_object(str);
			Delegate delegate = ((ObjectImpl)obj)._get_delegate();
			_set_delegate(delegate);
		}
		catch (java.io.IOException e) {}
	}

	private void writeObject(java.io.ObjectOutputStream s)
	{
		try
		{
			String str = ORB.init().object_to_string( this);
			s.writeUTF(str);
		}
		catch (java.io.IOException e) {}
	}
}
