package remote;

/**
 *	Generated from IDL interface "AddReference"
 */

public interface AddReferenceOperations
{
	/* operations  */
	int addReference(remote.SendBackgroundImage clientref);
	void sendLocalImage(int id, byte[] imagebuffer);
}
