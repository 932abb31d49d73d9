package com.cymelia.parc.pda.geometry;

/**
 * Colour quantiser for packed ARGB pixel arrays, by median cut over a 5-bit-per-channel colour
 * histogram. Each table entry is the pixel-weighted mean colour of its box. The pixel count of
 * every entry of the last table made is left in color_table_pixel_count.
 */
public class Quantize {

  /** Pixels per entry of the most recently made colour table. */
  public static int[] color_table_pixel_count;

  /** Replaces every pixel by its table colour (keeping its alpha) and returns the table. */
  public static int[] quantizeImage(int[] pixels, int maxColors) {
    return quantizeImage(pixels, maxColors, false);
  }

  /**
   * Returns the table of at most maxColors colours. With b_indices every pixel is replaced by the
   * index of its table entry, otherwise by the entry's colour with the pixel's own alpha.
   */
  public static int[] quantizeImage(int[] pixels, int maxColors, boolean b_indices) {
    int[] cell_to_entry = new int[32768];
    int[] table = makeTable(pixels, maxColors, cell_to_entry);
    for (int i = 0; i < pixels.length; i++) {
      int entry = cell_to_entry[cell(pixels[i])];
      pixels[i] = b_indices ? entry : ((pixels[i] & 0xFF000000) | (table[entry] & 0x00FFFFFF));
    }
    return table;
  }

  /** The colour table for the pixels, which are left unchanged. */
  public static int[] createColorTable(int[] pixels, int maxColors) {
    return makeTable(pixels, maxColors, new int[32768]);
  }

  private static int cell(int argb) {
    return ((argb >> 9) & 0x7C00) | ((argb >> 6) & 0x03E0) | ((argb >> 3) & 0x001F);
  }

  private static int[] makeTable(int[] pixels, int maxColors, int[] cell_to_entry) {
    int[] hist = new int[32768];
    long[] sums = new long[3 * 32768];
    for (int p : pixels) {
      hist[cell(p)]++;
      sums[3 * cell(p)] += (p >> 16) & 0xFF; sums[3 * cell(p) + 1] += (p >> 8) & 0xFF; sums[3 * cell(p) + 2] += p & 0xFF;
    }
    // a box is {rmin, rmax, gmin, gmax, bmin, bmax, pixel count}
    java.util.ArrayList<int[]> boxes = new java.util.ArrayList<int[]>();
    int[] all = shrink(hist, new int[] {0, 31, 0, 31, 0, 31, 0});
    if (all[6] > 0) {
      boxes.add(all);
    }
    while (boxes.size() < maxColors) {
      int best = -1;
      for (int i = 0; i < boxes.size(); i++) {
        int[] b = boxes.get(i);
        boolean splittable = b[1] > b[0] || b[3] > b[2] || b[5] > b[4];
        if (splittable && (best < 0 || b[6] > boxes.get(best)[6])) {
          best = i;
        }
      }
      if (best < 0) {
        break;
      }
      int[] b = boxes.get(best);
      int axis = 0;
      for (int a = 1; a < 3; a++) {
        if (b[2 * a + 1] - b[2 * a] > b[2 * axis + 1] - b[2 * axis]) {
          axis = a;
        }
      }
      // cut where half of the box's pixels lie below
      int cut = b[2 * axis];
      int below = 0;
      for (int v = b[2 * axis]; v < b[2 * axis + 1]; v++) {
        int[] slab = b.clone();
        slab[2 * axis] = v;
        slab[2 * axis + 1] = v;
        below += count(hist, slab);
        cut = v;
        if (2 * below >= b[6]) {
          break;
        }
      }
      int[] lo = b.clone();
      int[] hi = b.clone();
      lo[2 * axis + 1] = cut;
      hi[2 * axis] = cut + 1;
      boxes.set(best, shrink(hist, lo));
      boxes.add(shrink(hist, hi));
    }
    int[] table = new int[boxes.size()];
    color_table_pixel_count = new int[boxes.size()];
    for (int e = 0; e < boxes.size(); e++) {
      int[] b = boxes.get(e);
      long sr = 0, sg = 0, sb = 0;
      for (int r = b[0]; r <= b[1]; r++) {
        for (int g = b[2]; g <= b[3]; g++) {
          for (int bl = b[4]; bl <= b[5]; bl++) {
            int c = (r << 10) | (g << 5) | bl;
            cell_to_entry[c] = e;
            sr += sums[3 * c];
            sg += sums[3 * c + 1];
            sb += sums[3 * c + 2];
          }
        }
      }
      int n = Math.max(b[6], 1);
      table[e] = 0xFF000000 | (int) (sr / n) << 16 | (int) (sg / n) << 8 | (int) (sb / n);
      color_table_pixel_count[e] = b[6];
    }
    return table;
  }

  private static int count(int[] hist, int[] b) {
    int n = 0;
    for (int r = b[0]; r <= b[1]; r++) {
      for (int g = b[2]; g <= b[3]; g++) {
        for (int bl = b[4]; bl <= b[5]; bl++) {
          n += hist[(r << 10) | (g << 5) | bl];
        }
      }
    }
    return n;
  }

  /** The box cut down to the cells that hold pixels, with its pixel count. */
  private static int[] shrink(int[] hist, int[] b) {
    int[] t = {31, 0, 31, 0, 31, 0, 0};
    for (int r = b[0]; r <= b[1]; r++) {
      for (int g = b[2]; g <= b[3]; g++) {
        for (int bl = b[4]; bl <= b[5]; bl++) {
          int h = hist[(r << 10) | (g << 5) | bl];
          if (h > 0) {
            t[0] = Math.min(t[0], r); t[1] = Math.max(t[1], r);
            t[2] = Math.min(t[2], g); t[3] = Math.max(t[3], g);
            t[4] = Math.min(t[4], bl); t[5] = Math.max(t[5], bl);
            t[6] += h;
          }
        }
      }
    }
    return (t[6] > 0) ? t : b;
  }
}
