package remote;

/**
 *	Generated from IDL interface "SendBackgroundImage"
 */

public interface SendBackgroundImageOperations
{
	/* operations  */
	void updateImage(byte[] imagebuffer, int id);
	void removeImage(int id);
}
