/*
 * Extends a three-plane RGB image with a per-pixel alpha plane held as a byte[Y][X] array indexed
 * row first. Pixels arrive in one of two ways. The AWT constructors wait on a MediaTracker, size
 * the planes and call InitFromImage. The mask constructor paints one colour under the non-zero
 * mask bytes. getJavaImage packs alpha and RGB into ARGB ints through getDataIntArray and caches
 * the resulting MemoryImageSource in m_cachedAwtImageSource, and the alpha setters set that cache
 * to null so the next call rebuilds it.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import jigl.image.BinaryImage;
import jigl.image.ColorImage;
import jigl.image.GrayImage;
import jigl.image.ROI;
import jigl.internal.DummyObserver;

/**
 * X, Y and the three colour planes come from ColorImage, and m_by_alphaPlane must match their
 * size, because every loop indexes all four with the same [y][x]. Java bytes are signed, so alpha
 * 0xff reads back as -1, which is why comparisons cast literals with (byte). The plane is null
 * after the no-argument constructor until something assigns it.
 */
public class AlphaColorImage extends ColorImage {

  //
  // members
  //
  public byte[][] m_by_alphaPlane;

  //
  // private methods
  //
  protected void initAlphaPlane(boolean b_init) {
    // A fresh plane is sized from X and Y, so both must already be set. With b_init false every
    // byte keeps Java's default 0 (fully transparent); with b_init true every byte becomes 0xff
    // (opaque).
    m_by_alphaPlane = new byte[Y][X];
    if (b_init) {
      for (int i_y = 0; i_y < Y; i_y++) {
        for (int i_x = 0; i_x < X; i_x++) {
          m_by_alphaPlane[i_y][i_x] = (byte) 0xff;
        }
      }
    }
  }
  
  //
  // constructors
  //
  public AlphaColorImage() {
    super();
    m_by_alphaPlane = null;
  }

  public AlphaColorImage(int x, int y) {
    super(x, y);
    initAlphaPlane(true);
  }

  public AlphaColorImage(int x, int y, boolean b_init) {
    super(x, y);
    initAlphaPlane(b_init);
  }

  /**
   * Takes its colour from img and starts fully opaque.
   */
  public AlphaColorImage(ColorImage img) {
    super(img);
    initAlphaPlane(true);
  }

  /**
   * The alpha array is shared by reference with img rather than copied, so alpha written through
   * either object shows in both.
   */
  public AlphaColorImage(AlphaColorImage img) {
    super(img);
    this.m_by_alphaPlane = img.m_by_alphaPlane;
  }

  /**
   * An interrupted wait is swallowed, and construction goes on with whatever width and height img
   * then reports.
   */
  public AlphaColorImage(Image img) {
    MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());

    tracker.addImage(img, 0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException _x) {
    }

    int w = img.getWidth(DummyObserver.dummy);
    int h = img.getHeight(DummyObserver.dummy);

    // X and Y are set before the planes and alpha are allocated, because InitFromImage loops over
    // X by Y and writes into the arrays created here.
    X = w;
    Y = h;
    planes[0] = new GrayImage(X, Y);
    planes[1] = new GrayImage(X, Y);
    planes[2] = new GrayImage(X, Y);
    initAlphaPlane(false);
    InitFromImage(img, 0, 0, w, h);
  }

  /**
   * The whole w by h image is grabbed, but X and Y take the roi size, and the ROI overload of
   * InitFromImage offsets into the full pixel buffer to keep only that window.
   */
  public AlphaColorImage(Image img, ROI roi) {
    MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());

    tracker.addImage(img, 0);
    try {
      tracker.waitForID(0);
    } catch (InterruptedException _x) {
    }

    int w = img.getWidth(DummyObserver.dummy);
    int h = img.getHeight(DummyObserver.dummy);

    X = roi.getWidth();
    Y = roi.getHeight();
    planes[0] = new GrayImage(X, Y);
    planes[1] = new GrayImage(X, Y);
    planes[2] = new GrayImage(X, Y);
    initAlphaPlane(false);
    InitFromImage(img, 0, 0, w, h, roi);
  }

  /**
   * mask is row-major and must hold at least w*h bytes. Pixels with a non-zero mask byte get (red,
   * green, blue) and by_inner_value as alpha. The others keep whatever colour the new planes hold
   * and get by_outer_value.
   */
  public AlphaColorImage(byte[] mask, int w, int h, byte by_inner_value,
      byte by_outer_value, int red, int green, int blue) {
    X = w;
    Y = h;

    planes[0] = new GrayImage(X, Y);
    planes[1] = new GrayImage(X, Y);
    planes[2] = new GrayImage(X, Y);

    short[][] usRed = plane(0).getData();
    short[][] usGreen = plane(1).getData();
    short[][] usBlue = plane(2).getData();

    for (int i = 0, iy = 0; iy < Y; iy++)
      for (int ix = 0; ix < X; ix++) {
        // i walks the mask in the same row-major order as the loops, so mask[y*w + x] pairs with
        // pixel (x, y).
        if (mask[i++] != 0) {
          usRed[iy][ix] = (short) red;
          usGreen[iy][ix] = (short) green;
          usBlue[iy][ix] = (short) blue;
        }
      }

    initAlphaPlane(false);
    setAlphaAccordingToMask(mask, by_inner_value, by_outer_value);
  }

  //
  // methods
  //
  public String toString() {
    String str = new String("AlphaColorImage, " + "w = "
        + X + ", h = "
        + Y
        );
    return str;
  }

  /**
   * Each pixel is packed as ARGB in row-major order, the layout MemoryImageSource reads with scan
   * size X. The signed alpha byte sign-extends, but the shift by 24 drops the extra bits: alpha
   * (byte)0xff is -1, and -1 << 24 is 0xff000000. The colour channels are ORed in unmasked, so
   * each must lie in 0..255 to stay in its own byte.
   */
  public int[] getDataIntArray() {
    byte[][] usAlpha = getAlphaArray();
    short[][] usRed = plane(0).getData();
    short[][] usGreen = plane(1).getData();
    short[][] usBlue = plane(2).getData();

    int[] pix = new int[X * Y];

    int index = 0;
    for (int y = 0; y < Y; y++)
      for (int x = 0; x < X; x++) {
        pix[index++] = (usAlpha[y][x] << 24) | (usRed[y][x] << 16)
            | (usGreen[y][x] << 8) | usBlue[y][x];
      }
    return pix;
  }

  /**
   * Each grabbed ARGB int is split into its four bytes; for example 0x80FF4020 gives alpha 0x80,
   * red 255, green 64 and blue 32. On an interrupt or an aborted grab the method logs and returns
   * with the planes untouched. The loops run over X by Y, not w by h, so X*Y must not exceed w*h.
   */
  public void InitFromImage(Image img, int x, int y, int w, int h) {
    int[] pixels = new int[w * h];
    short[][] usRed, usGreen, usBlue;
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
    usRed = plane(0).getData();
    usGreen = plane(1).getData();
    usBlue = plane(2).getData();
    int index = 0;
    for (int iy = 0; iy < Y; iy++)
      for (int ix = 0; ix < X; ix++) {
        usRed[iy][ix] = (short) (0xff & (pixels[index] >> 16));
        usGreen[iy][ix] = (short) (0xff & (pixels[index] >> 8));
        usBlue[iy][ix] = (short) (0xff & pixels[index]);
        m_by_alphaPlane[iy][ix] = (byte) (0xff & (pixels[index] >> 24));
        index++;
      }
  }

  /**
   * The unpacking matches the other overload, but each output row restarts its read position at
   * row iy + roi.uy(), column roi.ux() of the w-wide buffer. For example, with w = 100 and the
   * roi's upper-left corner at (10, 5), output row 0 starts at index 100*5 + 10 = 510.
   */
  public void InitFromImage(Image img, int x, int y, int w, int h, ROI roi) {
    int[] pixels = new int[w * h];
    short[][] usRed, usGreen, usBlue;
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
    usRed = plane(0).getData();
    usGreen = plane(1).getData();
    usBlue = plane(2).getData();

    int index = 0;
    for (int iy = 0; iy < Y; iy++) {
      index = w * (iy + roi.uy()) + roi.ux();
      for (int ix = 0; ix < X; ix++) {
        usRed[iy][ix] = (short) (0xff & (pixels[index] >> 16));
        usGreen[iy][ix] = (short) (0xff & (pixels[index] >> 8));
        usBlue[iy][ix] = (short) (0xff & pixels[index]);
        m_by_alphaPlane[iy][ix] = (byte) (0xff & (pixels[index] >> 24));
        index++;
      }
    }
  }

  /**
   * The cached producer is returned as is. Only the alpha setters clear it, so pixel changes made
   * by other means after the first call are not seen until the cache is cleared.
   */
  public ImageProducer getJavaImage() {
    if (m_cachedAwtImageSource != null) {
      return m_cachedAwtImageSource;
    } else {
      m_cachedAwtImageSource = new MemoryImageSource(X, Y,
          getDataIntArray(), 0, X);
      return m_cachedAwtImageSource;
    }
  }

  //
  // overloaded methods
  //
  public jigl.image.Image copy() {
    // The new image starts opaque, and then every colour and alpha value is overwritten. The copy
    // therefore has its own alpha plane, unlike the copy constructor.
    AlphaColorImage c = new AlphaColorImage(X, Y);
    c.setColorModel(colorModel);

    byte[][] usAlpha = getAlphaArray();
    short[][] usRed = plane(0).getData();
    short[][] usGreen = plane(1).getData();
    short[][] usBlue = plane(2).getData();

    byte[][] newAlpha = c.getAlphaArray();
    short[][] newRed = c.plane(0).getData();
    short[][] newGreen = c.plane(1).getData();
    short[][] newBlue = c.plane(2).getData();

    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        newRed[i_y][i_x] = usRed[i_y][i_x];
        newGreen[i_y][i_x] = usGreen[i_y][i_x];
        newBlue[i_y][i_x] = usBlue[i_y][i_x];
        newAlpha[i_y][i_x] = usAlpha[i_y][i_x];
      }
    }
    return (jigl.image.Image) c;
  }

  /**
   * The window from (ux, uy) up to but excluding (lx, ly) is moved to the origin, so source pixel
   * (ux + 3, uy + 2) lands at (3, 2).
   */
  public jigl.image.Image copy(ROI roi) {
    // alpha = 0 inits
    AlphaColorImage c = new AlphaColorImage(roi.getWidth(), 
                                            roi.getHeight(),
                                            false);
    c.setColorModel(colorModel);

    byte[][] usAlpha = getAlphaArray();
    short[][] usRed = plane(0).getData();
    short[][] usGreen = plane(1).getData();
    short[][] usBlue = plane(2).getData();

    byte[][] newAlpha = c.getAlphaArray();
    short[][] newRed = c.plane(0).getData();
    short[][] newGreen = c.plane(1).getData();
    short[][] newBlue = c.plane(2).getData();

    int i_lX = roi.lx();
    int i_lY = roi.ly();
    for (int i_y = roi.uy(), i_yNewIndex = 0; i_y < i_lY; i_y++, i_yNewIndex++) {
      for (int i_x = roi.ux(), i_xNewIndex = 0; i_x < i_lX; i_x++, i_xNewIndex++) {
        newRed[i_yNewIndex][i_xNewIndex] = usRed[i_y][i_x];
        newGreen[i_yNewIndex][i_xNewIndex] = usGreen[i_y][i_x];
        newBlue[i_yNewIndex][i_xNewIndex] = usBlue[i_y][i_x];
        newAlpha[i_yNewIndex][i_xNewIndex] = usAlpha[i_y][i_x];
      }
    }
    return (jigl.image.Image) c;
  }

  //
  // access to the areas set
  //
  public boolean containsAlphaValue(byte by_value) {
    // A linear scan that stops at the first match; a 0 by 0 image gives false.
    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        if (m_by_alphaPlane[i_y][i_x] == by_value) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the live array, not a copy, so writes through it bypass the cache reset.
   */
  public byte[][] getAlphaArray() {
    return m_by_alphaPlane;
  }

  public BinaryImage getAlphaAsBinaryImage(int threshold) {
    BinaryImage binary_image = new BinaryImage(X, Y);
    byte[][] binary_image_byte_data = binary_image.getData();
    int value;
    for (int y = 0; y < Y; y++)
      for (int x = 0; x < X; x++) {
        // The alpha byte is read unsigned, so 0x80..0xff compare as 128..255. For example, alpha
        // 0xff with threshold 128 yields 1.
        value = m_by_alphaPlane[y][x] & 0xff;
        binary_image_byte_data[y][x] = (value >= threshold) ? (byte) 1 : (byte) 0;
      }
    return binary_image;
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
   * The test uses the product of the three channels, not their sum. Colour (10, 10, 10) gives
   * 1000, so i_thresh 999 sets its alpha and 1000 does not. Any channel at 0 makes the product 0.
   * With channels up to 255 the product stays below 16.6 million and fits in an int.
   */
  public void setAlphaAboveThreshhold(int i_thresh, byte by_value) {
    int[] color = new int[3];
    
    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        color = get(i_x, i_y);
        if ((color[0] * color[1] * color[2]) > i_thresh) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }
    
    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }

  /**
   * mask is read row-major, one byte per pixel, and must hold at least X*Y bytes. Pixels under
   * zero bytes keep their alpha.
   */
  public void setAlphaUnderMask(byte[] mask, byte by_value) {
    int i = 0;
    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        if (mask[i++] != 0) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }
    
    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }

  /**
   * The inverse of setAlphaUnderMask: only pixels whose mask byte is 0 change.
   */
  public void setAlphaOutsideMask(byte[] mask, byte by_value) {
    int i = 0;
    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        if (mask[i++] == 0) {
          m_by_alphaPlane[i_y][i_x] = by_value;
        }
      }
    }

    // delete bufferd image representation
    m_cachedAwtImageSource = null;
  }
  
  /**
   * Every pixel is written: non-zero mask bytes get by_valueUnder, and zero bytes get
   * by_valueOutside.
   */
  public void setAlphaAccordingToMask(byte[] mask, 
                                      byte   by_valueUnder, 
                                      byte   by_valueOutside) {
    int i = 0;
    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        if (mask[i++] != 0) {
          m_by_alphaPlane[i_y][i_x] = by_valueUnder;
        }
        else {
          m_by_alphaPlane[i_y][i_x] = by_valueOutside;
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
    // Only pixels whose alpha is exactly 0xff count, and partial alpha is ignored. With opaque
    // pixels at (2, 3) and (5, 4) the result is ROI(2, 3, 6, 5). The starting minimums and
    // maximums lie beyond every index, so they stay crossed when nothing matches, and ROI(0, 0, 0,
    // 0) is returned.
    int min_x = X + 1;
    int min_y = Y + 1;
    int max_x = -1;
    int max_y = -1;
    ROI roi;

    for (int i_y = 0; i_y < Y; i_y++) {
      for (int i_x = 0; i_x < X; i_x++) {
        if (m_by_alphaPlane[i_y][i_x] == (byte) 0xff) {
          min_x = (min_x < i_x) ? min_x : i_x;
          min_y = (min_y < i_y) ? min_y : i_y;
          max_x = (max_x > i_x) ? max_x : i_x;
          max_y = (max_y > i_y) ? max_y : i_y;
        }
      }
    }

    // the ROI expects the bottom right corner exclusive, that's why
    // 1 is added to both max values
    if (max_x >= min_x && max_y >= min_y) {
      roi = new ROI(min_x, min_y, max_x + 1, max_y + 1);
    }
    else {
      roi = new ROI(0, 0, 0, 0);
    }

    return roi;
  }
  
} // end class AlphaColorImage
