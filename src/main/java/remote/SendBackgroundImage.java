package remote;

/**
 *	Generated from IDL interface "SendBackgroundImage"
 */

public interface SendBackgroundImage
	extends SendBackgroundImageOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
