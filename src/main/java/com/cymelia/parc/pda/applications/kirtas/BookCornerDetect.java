package com.cymelia.parc.pda.applications.kirtas;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Finds the four corners and the spine side of a book page on a shrunk scan (a light page on a
 * darker cradle), in the landscape orientation KirtasTest shows the pages in: a portrait image is
 * turned a quarter clockwise first, as Bitmap.rotate90(0) does.
 *
 * The page is the largest connected region on the bright side of the Otsu threshold. Its extreme
 * points along the diagonals give the approximate corners; each side is then refined by a least
 * squares line through the page border between the approximate corners (outliers trimmed once),
 * and the corners become the intersections of neighbouring side lines. The spine lies along the
 * top or bottom edge, on the side whose inner band is darker (gutter shadow). Corners are returned
 * in full-size image units, i.e. multiplied by m_shrunk_from_orig_factor.
 */
public class BookCornerDetect
{
  /** the shrunk images are this many times smaller than the originals */
  public static int m_shrunk_from_orig_factor = 4;

  /** indexed by BookPage spine position: unknown, top, bottom */
  public static String[] m_spine_position_string_array = {"UNKNOWN_SPINE", "TOP_SPINE", "BOTTOM_SPINE"};

  private static boolean ms_display_test_mode = false;

  public static void setDisplayTestMode (boolean val) {ms_display_test_mode = val;}

  /**
   * Returns null when the image cannot be read or holds no page region.
   */
  public static BookPage loadImageFindApproximateCornersThenRefine (String image_pathname) {
    BufferedImage image = null;
    try {
      image = ImageIO.read (new File (image_pathname));
    } catch (Exception e) {
      DebugOutput.println ("unable to load image "+image_pathname+" "+e);
    }
    if (image == null) return null;

    if (image.getWidth() < image.getHeight()) image = rotateClockwise (image);

    BookPage bp = findCornersThenRefine (image);

    if (ms_display_test_mode) {
      s.clearDisplay ();
      new Bitmap (new AlphaColorImage2 (image), 0f, 0f).view ();
      if (bp != null) bp.displayBookPageCorners (3, s.green);
    }
    return bp;
  }

  public static BookPage findCornersThenRefine (BufferedImage image) {
    int w = image.getWidth();
    int h = image.getHeight();
    int[] gray = new int[w*h];
    int[] histogram = new int[256];
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        int rgb = image.getRGB (x, y);
        int g = (((rgb >> 16) & 0xff)*30 + ((rgb >> 8) & 0xff)*59 + (rgb & 0xff)*11) / 100;
        gray[y*w+x] = g;
        histogram[g]++;
      }

    int threshold = otsuThreshold (histogram, w*h);
    boolean[] page = largestBrightRegion (gray, w, h, threshold);
    if (page == null) return null;

    // border of the page: first and last page pixel of every row and column (-1: none)
    int[] left = new int[h], right = new int[h], top = new int[w], bottom = new int[w];
    java.util.Arrays.fill (left, -1); java.util.Arrays.fill (right, -1);
    java.util.Arrays.fill (top, -1); java.util.Arrays.fill (bottom, -1);
    double[][] approx = new double[4][];   // ul, ur, ll, lr
    double[] best = {Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++) {
        if (!page[y*w+x]) continue;
        if (left[y] < 0) left[y] = x;
        right[y] = x;
        if (top[x] < 0) top[x] = y;
        bottom[x] = y;
        double[] keys = {x + y, x - y, y - x, x + y};
        for (int c = 0; c < 4; c++)
          if (c == 0 ? keys[c] < best[c] : keys[c] > best[c]) {best[c] = keys[c]; approx[c] = new double[] {x, y};}
      }

    // side lines as (a, b): y = a*x + b for top/bottom, x = a*y + b for left/right
    double[] top_line = fitSide (top, (int) approx[0][0], (int) approx[1][0]);
    double[] bottom_line = fitSide (bottom, (int) approx[2][0], (int) approx[3][0]);
    double[] left_line = fitSide (left, (int) approx[0][1], (int) approx[2][1]);
    double[] right_line = fitSide (right, (int) approx[1][1], (int) approx[3][1]);

    double[] ul = intersect (top_line, left_line, approx[0]);
    double[] ur = intersect (top_line, right_line, approx[1]);
    double[] ll = intersect (bottom_line, left_line, approx[2]);
    double[] lr = intersect (bottom_line, right_line, approx[3]);

    // spine: the darker of the bands just inside the top and bottom edges
    int band = Math.max (2, h/20);
    double top_mean = bandMean (gray, page, w, top, band, true);
    double bottom_mean = bandMean (gray, page, w, bottom, band, false);
    int spine_position = 0;
    double spine_confidence = 0d;
    if (top_mean >= 0 && bottom_mean >= 0 && top_mean != bottom_mean) {
      spine_position = top_mean < bottom_mean ? 1 : 2;
      spine_confidence = Math.min (1d, Math.abs (top_mean - bottom_mean) / 32d);
    }
    // the free edge is straight: share of its border points within 2 pixels of its line
    double free_edge_confidence = spine_position == 1 ? lineFitShare (bottom, bottom_line, (int) ll[0], (int) lr[0])
      : spine_position == 2 ? lineFitShare (top, top_line, (int) ul[0], (int) ur[0]) : 0d;

    int f = m_shrunk_from_orig_factor;
    return new BookPage (spine_position,
                         new Point (ul[0]*f, ul[1]*f), new Point (ur[0]*f, ur[1]*f),
                         new Point (ll[0]*f, ll[1]*f), new Point (lr[0]*f, lr[1]*f),
                         spine_confidence, free_edge_confidence);
  }

  static BufferedImage rotateClockwise (BufferedImage image) {
    int w = image.getWidth(), h = image.getHeight();
    BufferedImage rotated = new BufferedImage (h, w, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
        rotated.setRGB (h-1-y, x, image.getRGB (x, y));
    return rotated;
  }

  static int otsuThreshold (int[] histogram, int n) {
    double sum = 0;
    for (int i = 0; i < 256; i++) sum += i * (double) histogram[i];
    double sum_b = 0, best_var = -1;
    int w_b = 0, threshold = 127;
    for (int t = 0; t < 256; t++) {
      w_b += histogram[t];
      if (w_b == 0) continue;
      int w_f = n - w_b;
      if (w_f == 0) break;
      sum_b += t * (double) histogram[t];
      double m_b = sum_b / w_b, m_f = (sum - sum_b) / w_f;
      double var = (double) w_b * w_f * (m_b - m_f) * (m_b - m_f);
      if (var > best_var) {best_var = var; threshold = t;}
    }
    return threshold;
  }

  // the largest 4-connected region of pixels brighter than the threshold, or null if none
  static boolean[] largestBrightRegion (int[] gray, int w, int h, int threshold) {
    int[] label = new int[w*h];
    int[] queue = new int[w*h];
    int best_label = 0, best_size = 0, n_labels = 0;
    for (int start = 0; start < w*h; start++) {
      if (gray[start] <= threshold || label[start] != 0) continue;
      n_labels++;
      int head = 0, tail = 0;
      queue[tail++] = start;
      label[start] = n_labels;
      while (head < tail) {
        int p = queue[head++];
        int x = p % w, y = p / w;
        int[] neighbours = {x > 0 ? p-1 : -1, x < w-1 ? p+1 : -1, y > 0 ? p-w : -1, y < h-1 ? p+w : -1};
        for (int q : neighbours)
          if (q >= 0 && label[q] == 0 && gray[q] > threshold) {label[q] = n_labels; queue[tail++] = q;}
      }
      if (tail > best_size) {best_size = tail; best_label = n_labels;}
    }
    if (best_size == 0) return null;
    boolean[] region = new boolean[w*h];
    for (int p = 0; p < w*h; p++) region[p] = label[p] == best_label;
    return region;
  }

  // least squares line v = a*u + b through border[u] for u in the inner 80% of [u0, u1], refit once without outliers
  static double[] fitSide (int[] border, int u0, int u1) {
    int lo = Math.min (u0, u1), hi = Math.max (u0, u1);
    int margin = (hi - lo) / 10;
    double[] line = null;
    for (int pass = 0; pass < 2; pass++) {
      double n = 0, su = 0, sv = 0, suu = 0, suv = 0;
      for (int u = lo + margin; u <= hi - margin; u++) {
        if (u < 0 || u >= border.length || border[u] < 0) continue;
        if (line != null && Math.abs (border[u] - (line[0]*u + line[1])) > 3) continue;
        n++; su += u; sv += border[u]; suu += (double) u*u; suv += (double) u*border[u];
      }
      double d = n*suu - su*su;
      if (n < 2 || d == 0) return line;
      double a = (n*suv - su*sv) / d;
      line = new double[] {a, (sv - a*su) / n};
    }
    return line;
  }

  // intersection of a horizontal-ish line y = a1*x + b1 with a vertical-ish line x = a2*y + b2
  static double[] intersect (double[] horizontal, double[] vertical, double[] fallback) {
    if (horizontal == null || vertical == null) return fallback;
    double d = 1 - horizontal[0]*vertical[0];
    if (Math.abs (d) < 1e-9) return fallback;
    double y = (horizontal[0]*vertical[1] + horizontal[1]) / d;
    return new double[] {vertical[0]*y + vertical[1], y};
  }

  // mean gray of the page pixels in the band of the given depth inside the top (or bottom) border
  static double bandMean (int[] gray, boolean[] page, int w, int[] border, int depth, boolean downwards) {
    double sum = 0;
    int n = 0;
    int h = gray.length / w;
    for (int x = 0; x < w; x++) {
      if (border[x] < 0) continue;
      for (int i = 1; i <= depth; i++) {
        int y = downwards ? border[x] + i : border[x] - i;
        if (y < 0 || y >= h || !page[y*w+x]) continue;
        sum += gray[y*w+x];
        n++;
      }
    }
    return n == 0 ? -1 : sum / n;
  }

  static double lineFitShare (int[] border, double[] line, int x0, int x1) {
    if (line == null) return 0d;
    int n = 0, near = 0;
    for (int x = Math.max (0, Math.min (x0, x1)); x <= Math.min (border.length-1, Math.max (x0, x1)); x++) {
      if (border[x] < 0) continue;
      n++;
      if (Math.abs (border[x] - (line[0]*x + line[1])) <= 2) near++;
    }
    return n == 0 ? 0d : (double) near / n;
  }
}
