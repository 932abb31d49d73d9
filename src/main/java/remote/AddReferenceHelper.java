/*
 * Converts between CORBA streams and remote.AddReference references. type() builds the interface
 * TypeCode under id() on its first call and caches it. read() takes an object reference off the
 * stream and passes it through narrow(), while write() puts the reference back.
 */
package remote;

/**
 *	Helper of IDL interface "AddReference" (IDL:remote/AddReference:1.0), as an IDL compiler
 *	would generate it for the stubs beside it.
 */

public final class AddReferenceHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
			_type = org.omg.CORBA.ORB.init().create_interface_tc(id(), "AddReference");
		return _type;
	}
	public static String id ()
	{
		return "IDL:remote/AddReference:1.0";
	}
	public static remote.AddReference read (final org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object(remote._AddReferenceStub.class));
	}
	public static void write (final org.omg.CORBA.portable.OutputStream out, final remote.AddReference s)
	{
		out.write_Object(s);
	}
	/**
	 * Returns null for null and the object itself if it already implements AddReference. If the
	 * remote side confirms id(), it wraps the object's delegate in a new _AddReferenceStub;
	 * otherwise it throws BAD_PARAM.
	 */
	public static remote.AddReference narrow (final org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof remote.AddReference)
			return (remote.AddReference) obj;
		if (obj._is_a(id()))
			return new remote._AddReferenceStub(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
		throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
	}
}
