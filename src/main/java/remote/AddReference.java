package remote;

/**
 *	Generated from IDL interface "AddReference"
 */

public interface AddReference
	extends AddReferenceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
