/*
 * Stores a grayscale image as a CMatrix of Float values indexed by row and column. Its
 * constructors fill a size with a constant, copy another matrix, or convert a BufferedImage to
 * gray through CColor.RGB2Gray. The drawing methods mirror the color ones and end in
 * FillRectangle, which clips to the image bounds.
 */
package AlriNex;

import LorroNo.CMatrix;

import java.awt.image.BufferedImage;

public class CImage extends CMatrix<Float> implements Cloneable {

    // the basic re-initializer, should always be used
    public void reinit(int nRows, int nCols, float val) {
        super.reinit(nRows, nCols, val);
    }

    public void reinit(CImage rhs) {
        super.reinit(rhs.nRows(), rhs.nCols());
        for (int r = 0; r < nRows(); r++)
            for (int c = 0; c < nCols(); c++)
                set(r, c, rhs.get(r, c));
    }

    public void reinit(CMatrix<Float> m) {
        super.reinit(m.nRows(), m.nCols());
        for (int r = 0; r < nRows(); r++)
            for (int c = 0; c < nCols(); c++)
                set(r, c, m.get(r, c));
    }

    public CImage(int nRows, int nCols, float val) {
        reinit(nRows, nCols, val);
    }

    public CImage(int nRows, int nCols) {
        // New images of a given size start at 0.
        reinit(nRows, nCols, 0);
    }

    public CImage() {
        reinit(0, 0, 0);
    }

    public CImage(CMatrix<Float> m) {
        reinit(m);
    }


    public CImage(BufferedImage bimg) {
        super.reinit(bimg.getHeight(), bimg.getWidth());
        for (int r = 0; r < nRows(); r++) {
            for (int c = 0; c < nCols(); c++) {
                // right now assume 24 bit, no alpha
                int clr = bimg.getRGB(c,r);
                int blue =   clr & 0x000000ff;
                int green = (clr & 0x0000ff00) >> 8;
                int red =   (clr & 0x00ff0000) >> 16;
                set(r, c, CColor.RGB2Gray(red, green, blue));
            }
        }
    }

    /**
     * Lets callers pass a primitive float, which is boxed to Float for the matrix.
     */
    public void set(int r, int c, float val) {
        super.set(r, c, val);
    }

    public CImage clone() {
        CImage m = (CImage) (super.clone());
        return m;
    }

    public void DrawHorizontalLine(int row, float color, int nPixRadius) {
        // Covers rows row−radius through row+radius across all columns; row 0 with radius 3 clips
        // to rows 0 to 3.
        FillRectangle(Math.max(0, row - nPixRadius), Math.min(this.nRows() - 1, row + nPixRadius), 0, this.nCols() - 1, color);
    }


    public void DrawVerticalLine(int col, float color, int nPixRadius) {
        FillRectangle(0, this.nRows() - 1, Math.max(0, col - nPixRadius), Math.min(this.nCols() - 1, col + nPixRadius), color);
    }

    public void FillRectangle(int RowFrom, int RowTo, int ColFrom, int ColTo, float color) {
        // Inclusive ranges are clamped to the image, so out-of-range or reversed bounds paint less
        // or nothing at all.
        for (int r = Math.max(0, RowFrom); r <= Math.min(RowTo, nRows() - 1); r++)
            for (int c = Math.max(0, ColFrom); c <= Math.min(ColTo, nCols() - 1); c++)
                set(r, c, color);
    }


}
