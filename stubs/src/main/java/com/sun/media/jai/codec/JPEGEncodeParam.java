// Stand-in for Sun JAI's com.sun.media.jai.codec.JPEGEncodeParam.
package com.sun.media.jai.codec;

/** Selects the default JPEG encoding. */
public class JPEGEncodeParam implements ImageEncodeParam {
}
