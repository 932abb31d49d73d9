/*
 * Dispatcher for SendBackgroundImage calls, subclassed by DrawClientServant. _invoke looks the
 * operation name up in a static table, decodes the arguments, calls the matching method and
 * returns an empty reply, because neither operation returns a value.
 */
package remote;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 *	Generated from IDL interface "SendBackgroundImage"
 */

public abstract class _SendBackgroundImageImplBase
	 extends org.omg.CORBA.portable.ObjectImpl
	implements remote.SendBackgroundImage, org.omg.CORBA.portable.InvokeHandler
{
	public _SendBackgroundImageImplBase ()
	{
	}
	private static Hashtable _methods = new Hashtable();
	static
	{
		_methods.put ("updateImage", new Integer(0));
		_methods.put ("removeImage", new Integer(1));
	}

	public OutputStream _invoke (String method, InputStream _in, ResponseHandler handler)
	{
		org.omg.CORBA.portable.OutputStream out = null;
		Integer __method = (Integer)_methods.get (method);
		// An unknown operation name raises BAD_OPERATION before anything is read from the stream.
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

		switch (__method.intValue ())
		{
			case 0: // updateImage
			{
				// The image bytes are read before the id, mirroring the stub's write order; for
				// "updateImage" the table yields 0, so this case runs.
				byte[] imagebuffer = remote.bytebufferHelper.read(_in);
				int id = _in.read_long();
				this.updateImage(imagebuffer,id);
				out = handler.createReply();
				break;
			}
			case 1: // removeImage
			{
				int id = _in.read_long();
				this.removeImage(id);
				out = handler.createReply();
				break;
			}
			default:
				throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
		return out;
	}

	// Type strings for this class and its superclases
	private static final String _type_ids[] = {
		"IDL:remote/SendBackgroundImage:1.0"
	};

	public String[] _ids ()
	{
		return _type_ids;
	}
}
