// Stand-in for JIGL's jigl.image.Image (BYU image library, no Maven artifact).
package jigl.image;

/**
 * The interface the project's image classes (BinaryImage, GrayImage, ColorImage, GrayImage2,
 * AlphaColorImage2) share, with width X(), height Y() and a deep copy().
 */
public interface Image {
	int X();

	int Y();

	Image copy();
}
