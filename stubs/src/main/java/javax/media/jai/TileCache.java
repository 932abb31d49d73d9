// Stand-in for Sun JAI's javax.media.jai.TileCache.
package javax.media.jai;

/** Images here are held whole, not in tiles, so there is nothing to cache. */
public interface TileCache {
}
