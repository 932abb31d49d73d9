// Stand-in for Sun JAI's com.sun.media.jai.codec.TIFFField.
package com.sun.media.jai.codec;

import java.io.Serializable;

/**
 * One directory entry, a tag number, a TIFF type and its values (char[] for SHORT, long[][] of
 * {numerator, denominator} for RATIONAL).
 */
public class TIFFField implements Serializable {
	public static final int TIFF_SHORT = 3;
	public static final int TIFF_RATIONAL = 5;

	final int tag, type, count;
	final Object data;

	public TIFFField(int tag, int type, int count, Object data) {
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}
}
