/*
 * Client-side proxy for AddReference. Each method opens a request for the named operation,
 * marshals its arguments in declaration order, sends it through the delegate and reads any reply.
 * Java serialization of the stub stores only its stringified object reference and rebuilds the
 * delegate from that string when read back.
 */
package remote;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.Delegate;

/**
 *	Generated from IDL interface "AddReference"
 */

public class _AddReferenceStub
	extends org.omg.CORBA.portable.ObjectImpl
	implements remote.AddReference
{
	public _AddReferenceStub ()
	{
	}

	public _AddReferenceStub (Delegate delegate)
	{
		_set_delegate(delegate);
	}

	public int addReference(remote.SendBackgroundImage clientref)
	{
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			// Passing true asks for a reply, so the call waits for the server to answer.
			org.omg.CORBA.portable.OutputStream _out = _request("addReference",true);
			remote.SendBackgroundImageHelper.write(_out,clientref);
			_in = super._invoke(_out);
			int __result;
			__result = _in.read_long();
			return __result;
		}
		catch (org.omg.CORBA.portable.ApplicationException _ex)
		{
			// An application exception is rethrown as MARSHAL carrying its repository id, since
			// the operations declare no user exceptions.
			_in = _ex.getInputStream();
			String _id = _ex.getId();
			throw new org.omg.CORBA.MARSHAL(_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException _rm)
		{
			// On a remarshal signal the whole call is repeated with the same arguments.
			return addReference(clientref		);
		}
		finally {
			// Runs on every exit path and releases the reply stream, which is still null if the
			// invoke never returned.
			super._releaseReply(_in);
		}
	}

	public void sendLocalImage(int id,byte[] imagebuffer)
	{
		org.omg.CORBA.portable.InputStream _in = null;
		try {
			org.omg.CORBA.portable.OutputStream _out = _request("sendLocalImage",true);
			_out.write_long(id);
			remote.bytebufferHelper.write(_out,imagebuffer);
			_in = super._invoke(_out);
		}
		catch (org.omg.CORBA.portable.ApplicationException _ex)
		{
			_in = _ex.getInputStream();
			String _id = _ex.getId();
			throw new org.omg.CORBA.MARSHAL(_id);
		}
		catch (org.omg.CORBA.portable.RemarshalException _rm)
		{
			sendLocalImage(id		,imagebuffer		);
		}
		finally {
			super._releaseReply(_in);
		}
	}

	// Type-specific CORBA::Object operations
	private static String[] __ids = {
		"IDL:remote/AddReference:1.0"};

	public String[] _ids() { return __ids.clone(); }

	private void readObject(java.io.ObjectInputStream s)
	{
		try
		{
			String str = s.readUTF();
			org.omg.CORBA.Object obj = ORB.init().string_to_object(str);
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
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
