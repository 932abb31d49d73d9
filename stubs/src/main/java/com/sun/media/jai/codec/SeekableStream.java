// Stand-in for Sun JAI's com.sun.media.jai.codec.SeekableStream.
package com.sun.media.jai.codec;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

/** Wraps an InputStream for JAI.create("stream", ...), which reads it through javax.imageio. */
public class SeekableStream extends FilterInputStream {
	private SeekableStream(InputStream in) {
		super(in);
	}

	public static SeekableStream wrapInputStream(InputStream is, boolean canSeekBackwards) {
		return new SeekableStream(new BufferedInputStream(is));
	}
}
