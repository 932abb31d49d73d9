// Stand-in for Sun JAI's com.sun.media.jai.codec.BMPEncodeParam.
package com.sun.media.jai.codec;

/** Selects the default BMP encoding. */
public class BMPEncodeParam implements ImageEncodeParam {
}
