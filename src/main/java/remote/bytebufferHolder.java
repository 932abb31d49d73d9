/*
 * Streamable box for the bytebuffer alias, holding a byte array in value (null by default) and
 * handing stream reading, writing and the type code to bytebufferHelper.
 */
package remote;

/**
 *	Generated from IDL definition of alias "bytebuffer"
 */

public final class bytebufferHolder
	implements org.omg.CORBA.portable.Streamable
{
	public byte[] value = null;

	public bytebufferHolder ()
	{
	}
	public bytebufferHolder (final byte[] initial)
	{
		value = initial;
	}
	public org.omg.CORBA.TypeCode _type ()
	{
		return remote.bytebufferHelper.type ();
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = remote.bytebufferHelper.read (in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		remote.bytebufferHelper.write (out,value);
	}
}
