/*
 * Streamable box around one SendBackgroundImage reference in the public value field, which is null
 * by default; reading, writing and the type code all go through SendBackgroundImageHelper.
 */
package remote;

/**
 *	Generated from IDL interface "SendBackgroundImage"
 */

public final class SendBackgroundImageHolder
	implements org.omg.CORBA.portable.Streamable
{
	public remote.SendBackgroundImage value = null;

	public SendBackgroundImageHolder ()
	{
	}
	public SendBackgroundImageHolder (final remote.SendBackgroundImage initial)
	{
		value = initial;
	}
	public void _read (final org.omg.CORBA.portable.InputStream in)
	{
		value = remote.SendBackgroundImageHelper.read(in);
	}
	public void _write (final org.omg.CORBA.portable.OutputStream out)
	{
		remote.SendBackgroundImageHelper.write(out,value);
	}
	public org.omg.CORBA.TypeCode _type ()
	{
		return remote.SendBackgroundImageHelper.type();
	}
}
