// Stand-in for Sun JAI's javax.media.jai.InterpolationNearest.
package javax.media.jai;

import java.io.Serializable;

/** Selects nearest-neighbour sampling for the "scale" operation of JAI.create. */
public class InterpolationNearest implements Serializable {
}
