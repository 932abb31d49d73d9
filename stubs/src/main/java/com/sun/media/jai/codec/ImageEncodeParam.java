// Stand-in for Sun JAI's com.sun.media.jai.codec.ImageEncodeParam (jai_codec, not served by Maven
// Central).
package com.sun.media.jai.codec;

import java.io.Serializable;

/** The settings handed to ImageCodec.createImageEncoder. */
public interface ImageEncodeParam extends Serializable {
}
