// Stand-in for Sun JAI's com.sun.media.jai.codec.PNMEncodeParam.
package com.sun.media.jai.codec;

/** Selects the default PNM encoding. */
public class PNMEncodeParam implements ImageEncodeParam {
}
