/*
 * Dispatcher for AddReference calls. The ORB passes each incoming call by operation name to
 * _invoke, which decodes the arguments, calls the abstract operation that a subclass such as
 * DrawHostServant implements, and writes any result into the reply.
 */
package remote;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 *	Generated from IDL interface "AddReference"
 */

public abstract class _AddReferenceImplBase
	 extends org.omg.CORBA.portable.ObjectImpl
	implements remote.AddReference, org.omg.CORBA.portable.InvokeHandler
{
	public _AddReferenceImplBase ()
	{
	}
	/**
	 * Maps operation names to switch cases; all instances share it, and the static block fills it
	 * once.
	 */
	private static Hashtable _methods = new Hashtable();
	static
	{
		_methods.put ("addReference", new Integer(0));
		_methods.put ("sendLocalImage", new Integer(1));
	}

	public OutputStream _invoke (String method, InputStream _in, ResponseHandler handler)
	{
		org.omg.CORBA.portable.OutputStream out = null;
		Integer __method = (Integer)_methods.get (method);
		// A name missing from the table raises BAD_OPERATION with completion status maybe.
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

		switch (__method.intValue ())
		{
			case 0: // addReference
			{
				remote.SendBackgroundImage clientref = remote.SendBackgroundImageHelper.read (_in);
				int __result = 0;
				__result = this.addReference(clientref);
				out = handler.createReply();
				out.write_long(__result);
				break;
			}
			case 1: // sendLocalImage
			{
				// Arguments are read in the order the stub writes them, id first and then the
				// image bytes; swapping them would misread the stream.
				int id = _in.read_long();
				byte[] imagebuffer = remote.bytebufferHelper.read(_in);
				this.sendLocalImage(id,imagebuffer);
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
		"IDL:remote/AddReference:1.0"
	};

	public String[] _ids ()
	{
		return _type_ids;
	}
}
