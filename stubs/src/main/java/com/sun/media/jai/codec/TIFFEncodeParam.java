// Stand-in for Sun JAI's com.sun.media.jai.codec.TIFFEncodeParam.
package com.sun.media.jai.codec;

/**
 * The compression (a TIFF Compression tag value: 1 none, 2/3/4 CCITT, 5 LZW, 7 JPEG, 32773
 * PackBits, 32946 Deflate) and extra fields to write in the image directory.
 */
public class TIFFEncodeParam implements ImageEncodeParam {
	int compression = 1;
	TIFFField[] extraFields;

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public void setExtraFields(TIFFField[] fields) {
		extraFields = fields;
	}
}
