/*
 * Streamable box around one AddReference in the public value field, which starts null; _read and
 * _write move that value through AddReferenceHelper, and _type reports the helper's type code.
 */
package remote;

/**
 *	Generated from IDL interface "AddReference"
 */

public final class AddReferenceHolder
	implements org.omg.CORBA.portable.Streamable
{
	public remote.AddReference value = null;

	public AddReferenceHolder ()
	{
	}
	public AddReferenceHolder (final remote.AddReference initial)
	{
		value = initial;
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = remote.AddReferenceHelper.read(in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		remote.AddReferenceHelper.write(out,value);
	}
	public org.omg.CORBA.TypeCode _type ()
	{
		return remote.AddReferenceHelper.type();
	}
}
