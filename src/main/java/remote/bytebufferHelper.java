package remote;

/**
 *	Helper of IDL alias "bytebuffer" (IDL:remote/bytebuffer:1.0), a sequence<octet>, as an IDL
 *	compiler would generate it for the stubs beside it.
 */

public final class bytebufferHelper
{
	private static org.omg.CORBA.TypeCode _type = null;

	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_type = orb.create_alias_tc(id(), "bytebuffer",
				orb.create_sequence_tc(0, orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)));
		}
		return _type;
	}
	public static String id ()
	{
		return "IDL:remote/bytebuffer:1.0";
	}
	public static byte[] read (final org.omg.CORBA.portable.InputStream in)
	{
		int _length = in.read_long();
		byte[] _result = new byte[_length];
		in.read_octet_array(_result, 0, _length);
		return _result;
	}
	public static void write (final org.omg.CORBA.portable.OutputStream out, final byte[] s)
	{
		out.write_long(s.length);
		out.write_octet_array(s, 0, s.length);
	}
}
