/*
 * Stores a color image as a CMatrix of CColor pixels indexed by row and column. It can be built
 * from a fixed size, a gray CImage, another matrix, a BufferedImage, or an integer pixel matrix
 * that imread loads from a file. toGray converts back by applying each pixel's graylevel. The
 * drawing methods all end in FillRectangle, which clips each rectangle to the image, so lines and
 * frames near or past the border are cut off instead of failing.
 */
package AlriNex;

import LorroNo.CMatrix;
import LorroNo.EbartAssertions;

import com.lanbetix.pda.imageUtils.MatrixInt2D;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class CColorImage extends CMatrix<CColor> implements Cloneable
{
    public CColorImage(int nRows, int nCols, CColor val) {
        super();
        super.reinit(nRows, nCols, val);
    }

    public CColorImage(int nRows, int nCols) {
        super();
        super.reinit(nRows, nCols, new CColor(0, 0, 0));  // defaults to black
    }

    public CColorImage() {
        super();
        super.reinit(0, 0, new CColor(0, 0, 0));  // defaults to black
    }

    public CColorImage(CImage gray) {
        super();
        this.reinit(gray);
    }

    public CColorImage(CMatrix<CColor> m) {
        super();
        this.reinit(m);
    }

    public CColorImage(BufferedImage bimg) {
        super();
        // A BufferedImage is addressed as (x, y), so getRGB takes the column first; height becomes
        // the row count and width the column count.
        this.reinit(bimg.getHeight(), bimg.getWidth());
        for (int r = 0; r < nRows(); r++) {
            for (int c = 0; c < nCols(); c++) {
                // right now assume 24 bit, no alpha
                int clr = bimg.getRGB(c, r);
                // getRGB returns packed ARGB: bits 0–7 are blue, 8–15 green and 16–23 red, and the
                // alpha byte is masked away.
                int blue = clr & 0x000000ff;
                int green = (clr & 0x0000ff00) >> 8;
                int red = (clr & 0x00ff0000) >> 16;
                set(r, c, new CColor(red, green, blue));
            }
        }
    }

    public void reinit(CMatrix<CColor> m) {
        super.reinit(m.nRows(), m.nCols());
        for (int r = 0; r < nRows(); r++)
        {
            for (int c = 0; c < nCols(); c++)
            {
                set(r, c, m.get(r, c));
            }
        }
    }

    public void reinit(CImage gray) {
        super.reinit(gray.nRows(), gray.nCols());
        for (int r = 0; r < nRows(); r++)
        {
            for (int c = 0; c < nCols(); c++)
            {
                // Each gray value is copied to all three channels, so a pixel of 128 becomes
                // (128,128,128).
                float v = gray.get(r, c).floatValue();
                set(r, c, new CColor(v, v, v));
            }
        }
    }

    public void reinit(CColorImage img) {
        super.reinit(img.nRows(), img.nCols());
        for (int r = 0; r < nRows(); r++)
        {
            for (int c = 0; c < nCols(); c++)
            {
                set(r, c, img.get(r, c));
            }
        }
    }

    public void reinit(int nRows, int nCols, CColor val) {
        super.reinit(nRows, nCols, val);
    }

    public CColorImage(MatrixInt2D m) {
        super();
        super.reinit(m.getHeight(), m.getWidth(), new CColor(0, 0, 0)); // initialization with black
        for (int r = 0; r < nRows(); r++)
            for (int c = 0; c < nCols(); c++) {
                // Here the low byte goes to red and bits 16–23 to blue, and the matrix is read as
                // get(column, row).
                int red = m.get(c, r) & 0x000000ff;
                int green = (m.get(c, r) & 0x0000ff00) >> 8;
                int blue = (m.get(c, r) & 0x00ff0000) >> 16;
                set(r, c, new CColor(red, green, blue));
            }
    }


    public CImage toGray() {
        CImage ret = new CImage(nRows(), nCols());
        for (int r = 0; r < nRows(); r++) {
            for (int c = 0; c < nCols(); c++) {
                ret.set(r, c, get(r, c).graylevel());
            }
        }
        return ret;
    }

    /**
     * The clone comes from CMatrix's clone and is cast back to this type.
     */
    public CColorImage clone() {
        CColorImage m = (CColorImage) (super.clone());
        return m;
    }

    public static CColorImage imread(String filename) {
        com.lanbetix.pda.imageUtils.MatrixInt2D m = null;
        try {
            m = com.lanbetix.pda.imageUtils.ImageUtils.grabPixels(new File(filename));
        } catch (IOException e) {
            EbartAssertions.fail("Couldn't read image " + filename);
        }
        CColorImage ret = new CColorImage(m);
        return ret;
    }


    public void DrawHorizontalLine(int row, CColor color, int nPixRadius) {
        // The band covers rows row−radius through row+radius across the full width; for row 5 and
        // radius 2 that is rows 3 to 7.
        FillRectangle(Math.max(0, row - nPixRadius), Math.min(this.nRows() - 1, row + nPixRadius), 0, this.nCols() - 1, color);
    }

    public void DrawHorizontalLine(int row, int colFrom, int colTo, CColor color, int nPixRadius) {
        FillRectangle(Math.max(0, row - nPixRadius), Math.min(this.nRows() - 1, row + nPixRadius), colFrom, colTo, color);
    }


    public void DrawVerticalLine(int col, CColor color, int nPixRadius) {
        FillRectangle(0, this.nRows() - 1, Math.max(0, col - nPixRadius), Math.min(this.nCols() - 1, col + nPixRadius), color);
    }

    public void DrawVerticalLine(int col, int rowFrom, int rowTo, CColor color, int nPixRadius) {
        FillRectangle(rowFrom, rowTo, Math.max(0, col - nPixRadius), Math.min(this.nCols() - 1, col + nPixRadius), color);
    }

    /**
     * Both ranges are inclusive and clamped to the image; a range whose start exceeds its end
     * paints nothing.
     */
    public void FillRectangle(int RowFrom, int RowTo, int ColFrom, int ColTo, CColor color) {
        for (int r = Math.max(0, RowFrom); r <= Math.min(RowTo, nRows() - 1); r++)
            for (int c = Math.max(0, ColFrom); c <= Math.min(ColTo, nCols() - 1); c++)
                set(r, c, color);
    }

    // !!! strange: rows are y, cols are x
    public void DrawRectangle(int RowFrom, int RowTo, int ColFrom, int ColTo, CColor color, int LineRadius) {
        FillRectangle(RowFrom, RowTo, ColFrom - LineRadius, ColFrom + LineRadius, color);
        FillRectangle(RowFrom, RowTo, ColTo - LineRadius, ColTo + LineRadius, color);
        FillRectangle(RowFrom - LineRadius, RowFrom + LineRadius, ColFrom, ColTo, color);
        FillRectangle(RowTo - LineRadius, RowTo + LineRadius, ColFrom, ColTo, color);
    }



}
