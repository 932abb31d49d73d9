/*
 * Keeps an 8-bit gray image in data[height][width] next to a same-sized alpha plane, and converts
 * both to and from AWT images. The Image constructor loads through a MediaTracker, allocates data
 * and an opaque alpha plane, and then InitFromImage converts each ARGB pixel to gray. getJavaImage
 * packs gray and alpha as ARGB through getDataIntArray and caches the MemoryImageSource, and every
 * alpha setter sets that cache to null. Most setters come in int and byte pairs, and the int forms
 * keep only the low eight bits of value.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import jigl.image.BinaryImage;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * Gray image with an alpha plane.
 */

public class AlphaGrayImage extends GrayImage2 {

  //
  //  members
  //
  private static final long serialVersionUID = -478327991477890754L;
  /**
   * Alpha for each pixel, indexed [y][x] to match data; it is null after the no-argument
   * constructor.
   */
  protected byte[][] m_by_alphaPlane;


  //
  // private methods
  //
  protected void initAlphaPlane() {
    // The plane is sized from m_i_width and m_i_height, which must be set first, and filled
    // opaque. The byte overload below fills it with a caller value instead.
    m_by_alphaPlane = new byte[m_i_height][m_i_width];
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        m_by_alphaPlane[i_y][i_x] = (byte) 0xff;
      }
    }
  }
  
  protected void initAlphaPlane(byte init_alpha_value){
    m_by_alphaPlane = new byte[m_i_height][m_i_width];
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        m_by_alphaPlane[i_y][i_x] = init_alpha_value;
      }
    }
  }
  
  //
  // constructors
  //
  public AlphaGrayImage() {
    super();
    m_by_alphaPlane = null;
  }


  public AlphaGrayImage(int x, int y) {
    super(x, y);
    initAlphaPlane();
  }

  /**
   * Shares img's alpha array by reference, so alpha written through either image shows in both.
   */
  public AlphaGrayImage(AlphaGrayImage img) {
    super(img);
    this.m_by_alphaPlane = img.m_by_alphaPlane;
  }

  /**
   * Takes its gray values from gi2 and starts fully opaque.
   */
  public AlphaGrayImage(GrayImage2 gi2) {
    super(gi2);
    initAlphaPlane();
  }

  // pixels equal to 0x00000000 become white and transparent
  public AlphaGrayImage(Image img) {
    // An interrupted wait is ignored, and width and height are read from whatever img then
    // reports, before data and alpha are sized for InitFromImage.
    MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());

    tracker.addImage(img, 0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException _x) {
    }

    int w = img.getWidth(DummyObserver.dummy);
    int h = img.getHeight(DummyObserver.dummy);

    m_i_width = w;
    m_i_height = h;
    data = new byte[m_i_height][m_i_width];
    initAlphaPlane();
    InitFromImage(img, 0, 0, w, h);
  }

  //
  // methods
  //

  public String toString() {
    String str = new String("AlphaGrayImage, " + "w = "
        + m_i_width + ", h = "
        + m_i_height
        );
    return str;
  }

  /**
   * The gray value goes into all three colour bytes, and data bytes are masked to 0..255 first, so
   * gray 0xC8 stays 200 rather than -56. The signed alpha sign-extends, but << 24 drops the extra
   * bits, giving 0xff000000 for alpha 0xff.
   */
  public int[] getDataIntArray() {
    int[]   i_return = new int[m_i_width * m_i_height];
    int     i_index = 0;
    int     i_value;
    int     i_alpha;

    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        i_value = data[i_y][i_x];
        i_value = 0xff & i_value;
        i_alpha = m_by_alphaPlane[i_y][i_x];
        // alpha, red, green, blue
        i_return[i_index] = (i_alpha << 24) | (i_value << 16) | (i_value << 8) | (i_value);
        i_index++;
      }
    }
    return i_return;
  }

  /**
   * Gray is the weighted sum 0.299 red + 0.587 green + 0.114 blue, truncated; pure red 200 gives
   * 59.8, stored as 59. Alpha comes from the pixel's top byte. The loops run over the image size,
   * not w by h, so the image must already match the grab. Interrupts and aborted grabs log and
   * leave data unchanged.
   */
  public void InitFromImage(Image img, int x, int y, int w, int h) {
    int[] pixels = new int[w * h];
    int red = 0, green = 0, blue = 0;

    PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);
    try {
      pg.grabPixels();
    } catch (InterruptedException ie) {
      DebugOutput.println("interrupted waiting for pixels!");
      return;
    }
    if ((pg.status() & ImageObserver.ABORT) != 0) {
      DebugOutput.println("image fetch aborted or errored");
      return;
    }

    int index = 0;
    for (int iy = 0; iy < m_i_height; iy++) {
      for (int ix = 0; ix < m_i_width; ix++) {
        // Only the exact value 0 takes this branch; opaque black is 0xff000000 and converts
        // normally to gray 0 with alpha 0xff.
        if (pixels[index] == 0) {
          data[iy][ix] = (byte) 0xff; // white
          m_by_alphaPlane[iy][ix] = 0;
        } else {
          red = 0xff & (pixels[index] >> 16);
          green = 0xff & (pixels[index] >> 8);
          blue = (0xff & pixels[index]);
          data[iy][ix] = (byte) (int) (red * 0.299 + green * 0.587 + blue * 0.114);
          m_by_alphaPlane[iy][ix] = (byte) (0xff & (pixels[index] >> 24));
        }
        index++;
      }
    }
  }

  /**
   * The cached producer is returned until an alpha setter clears it, so gray or alpha changes made
   * by other means after the first call are not seen.
   */
  public ImageProducer getJavaImage() {
    if (m_cachedAwtImageSource != null) {
      return m_cachedAwtImageSource;
    } else {
      m_cachedAwtImageSource = new MemoryImageSource(m_i_width, m_i_height,
                                                     getDataIntArray(), 0, m_i_width);
      return m_cachedAwtImageSource;
    }
  }

  //
  // overloaded methods
  //
  public jigl.image.Image copy() {
    // An opaque image of the same size is built and then every gray and alpha byte is overwritten,
    // so the copy owns its own alpha plane.
    AlphaGrayImage g = new AlphaGrayImage(m_i_width, m_i_height);
    for (int y = 0; y < m_i_height; y++) {
      for (int x = 0; x < m_i_width; x++) {
        g.data[y][x] = this.data[y][x];
        g.m_by_alphaPlane[y][x] = this.m_by_alphaPlane[y][x];
      }
    }
    return (jigl.image.Image) g;
  }

  /**
   * The window from (ux, uy) up to but excluding (lx, ly) is moved to the origin, so source pixel
   * (ux + 4, uy + 1) lands at (4, 1).
   */
  public jigl.image.Image copy(ROI roi) {
    AlphaGrayImage g = new AlphaGrayImage(roi.getWidth(), roi.getHeight());
    for (int y = roi.uy(); y < roi.ly(); y++) {
      for (int x = roi.ux(); x < roi.lx(); x++) {
        g.data[y - roi.uy()][x - roi.ux()] = this.data[y][x];
        g.m_by_alphaPlane[y - roi.uy()][x - roi.ux()] = this.m_by_alphaPlane[y][x];
      }
    }
    return (jigl.image.Image) g;
  }

  //
  // access to the areas set
  //
  public boolean containsAlphaValue(int value) {
    // Only the low byte of value is compared, so 255 and 511 both search for 0xff.
    byte by_value = (byte) (value & 0xff);
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (m_by_alphaPlane[i_y][i_x] == by_value) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean containsAlphaValue(byte by_value) {
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (m_by_alphaPlane[i_y][i_x] == by_value) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the live array; getCopyOfAlphaArray gives a detached one.
   */
  public byte[][] getAlphaArray() {
    return m_by_alphaPlane;
  }

  // Get the alpha as a binary image with pixels >= threshold <=> foreground.
  public BinaryImage getAlphaAsBinaryImage(int threshold) {
    BinaryImage binary_image = new BinaryImage(m_i_width, m_i_height);
    byte[][] binary_image_byte_data = binary_image.getData();
    int value;
    for (int y = 0; y < m_i_height; y++)
      for (int x = 0; x < m_i_width; x++) {
        // The alpha byte is read unsigned, so 0x80..0xff compare as 128..255. For example, alpha
        // 0xff with threshold 128 yields 1.
        value = 0xff & m_by_alphaPlane[y][x];
        binary_image_byte_data[y][x] = (value >= threshold) ? (byte) 1 : (byte) 0;
      }
    return binary_image;
  }

  public byte[][] getCopyOfAlphaArray(){
    byte[][] alpha_copy = new byte[m_i_height][m_i_width];
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        alpha_copy[i_y][i_x] = m_by_alphaPlane[i_y][i_x];
      }
    }
    return alpha_copy;
  }

  public byte getAlpha(int i_x, int i_y) {
    return m_by_alphaPlane[i_y][i_x];
  }

  public void setAlpha(int i_x, int i_y, byte by_value) {
    m_by_alphaPlane[i_y][i_x] = by_value;

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }

  /**
   * Alpha is set where get(i_x, i_y) is strictly greater than i_thresh. value is cut to its low
   * byte, so 200 stores 0xC8.
   */
  public void setAlphaAboveThreshold(int i_thresh, int value) {
    byte by_value = (byte) (value & 0xff);
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (get(i_x, i_y) > i_thresh) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }

  public void setAlphaAboveThreshold(int i_thresh, byte by_value) {
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (get(i_x, i_y) > i_thresh) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }
  
  /**
   * mask is read row-major with one byte per pixel and must hold at least width*height bytes.
   * Non-zero bytes select pixels, and the others keep their alpha.
   */
  public void setAlphaUnderMask(byte[] mask, int value) {
    byte by_value = (byte) (value & 0xff);
    
    int i = 0;
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (mask[i++] != 0) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }
  
  public void setAlphaUnderMask(byte[] mask, byte by_value) {
    int i = 0;
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (mask[i++] != 0) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }

  /**
   * The inverse of the setAlphaUnderMask overloads: only pixels whose mask byte is 0 change.
   */
  public void setAlphaOutsideMask(byte[] mask, int value) {
    byte by_value = (byte) (value & 0xff);
    
    int i = 0;
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (mask[i++] == 0) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }

  public void setAlphaOutsideMask(byte[] mask, byte by_value) {
    int i = 0;
    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
        if (mask[i++] == 0) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }
  
  //
  // get region of all foreground pixels in the current image
  //
  public ROI returnROIofForegroundPixels() {
    // Only alpha exactly 0xff counts. Opaque pixels at (1, 1) and (3, 6) give ROI(1, 1, 4, 7).
    // When nothing matches, the starting minimums and maximums stay crossed and ROI(0, 0, 0, 0) is
    // returned.
    int min_x = m_i_width + 1;
    int min_y = m_i_height + 1;
    int max_x = -1;
    int max_y = -1;
    ROI roi;

    for (int i_y = 0; i_y < m_i_height; i_y++) {
      for (int i_x = 0; i_x < m_i_width; i_x++) {
	  if (m_by_alphaPlane[i_y][i_x] == (byte) 0xff) {
          min_x = Fmath.min(min_x, i_x);
          min_y = Fmath.min(min_y, i_y);
          max_x = Fmath.max(max_x, i_x);
          max_y = Fmath.max(max_y, i_y);
        }
      }
    }

    if (max_x >= min_x && max_y >= min_y) {
      // The ROI takes the lower-right corner exclusive, so 1 is added to both maximums.
      roi = new ROI(min_x, min_y, max_x + 1, max_y + 1);
    }
    else {
      roi = new ROI(0, 0, 0, 0);
    }

    return roi;
  }
  
}
