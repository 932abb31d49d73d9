/*
 * Computes, for each pixel of a binary image, the length of the horizontal and the vertical
 * foreground run it belongs to. Every constructor ends in the MatrixInt2D constructor, which
 * stores the pixels and fills both run-length matrices at once. isForeground decides what counts
 * as a run. setLog can then compress the stored lengths in place.
 */
package com.lanbetix.pda.imageUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

/**
 *  Run-length-encoding of a binary image
 */

public class RunLength
{
  /**
   * Same size as m_pixels and indexed the same way; each foreground pixel holds the length of its
   * row run, and other cells are left as the new matrix holds them.
   */
  private MatrixInt2D m_horizRL;
  /**
   * Like m_horizRL, but each foreground pixel holds the length of its run down its column.
   */
  private MatrixInt2D m_vertRL;
  private MatrixInt2D m_pixels;
  
  public RunLength( Image image)
  {
	  this(ImageUtils.grabPixels( image));
  }
  
  /**
   * @param binaryData values per pixel
   */
  public RunLength( byte[] binaryData, int width, int height, boolean transpose, boolean zeroIsBackground)
  {
	  
	  this(new MatrixInt2D(binaryData, width, height, transpose, zeroIsBackground));
  }

  public RunLength( byte[][] binaryImage, boolean transpose, boolean zeroIsBackground)
  {
	this(new MatrixInt2D(binaryImage, transpose, zeroIsBackground));
  }

  /**
   * make all perpendicular run-lengths in a binary image, NOT transpose-able
   */
  public RunLength( MatrixInt2D m)
  {
	m_pixels = m;
	  
	computeRunLength();
  }
  /** pixels whose RGB part is zero (black, any alpha) are foreground */
  public static final boolean isForeground( int pixval) 
  {
	// any color is background, except black, that's a blob, whatever the alpha
    if ((pixval & 0x00FFFFFF)==0) return true;
    // Only the low 24 RGB bits are tested, so 0xFF000000 and 0x00000000 are both foreground.
    return false;
  } 
  /**
   * min run-length is 1, so min log value is ~.7, multiply by 2, so min=1
   */
  public void setLog()
  {
	// Replaces each positive length r with (int)(2*ln(1+r)): r=1 gives 1 and r=10 gives 4. Zeros
	// are kept, and each call compresses the values again.
	int[] data = m_horizRL.getData();  
	for (int i=data.length;--i>=0;)
	{
		if (data[i]>0)
			data[i] = (int)(2.0*Math.log(1+data[i]));
	}
	
	data = m_vertRL.getData();  
	for (int i=data.length;--i>=0;)
	{
		if (data[i]>0)
		data[i] = (int)(2.0*Math.log1p(data[i]));
	}
  }

  private void computeRunLength()
  {
    int startx, endx, x, y, starty, endy, rl;

    int width = m_pixels.getWidth();
    int height = m_pixels.getHeight();

    m_horizRL = new MatrixInt2D( width, height);
    m_vertRL = new MatrixInt2D( width, height);

    // Scans each row from right to left. Example: with foreground at x=2..4 in a row of width 8, x
    // skips 7..5, endx=4, then x runs on to 1, so rl=3 and cells 2..4 get 3.
    for (y=height;--y>=0;)
    {
      x = endx = startx = width;
      while (x>=0)
      {
        while (--x>=0 && !isForeground( m_pixels.get( x, y))) ; //skip background
        if (x<0)
        	break;
        endx = x;
        while (--x>=0 &&  isForeground( m_pixels.get( x, y))) ; //foreground blob
        rl = endx-x; 
        // The inner loop has moved x one cell past the run's left end, so the run starts at x+1.
        startx = x + 1;
        //fill hRL[startx]..hRL[endx] with rl
        Arrays.fill(m_horizRL.getData(), y*width+startx, y*width+endx+1, rl);
        
        endx = startx;
      } 
    }

    // Same scan as for rows, but down each column from the bottom, writing cells one at a time
    // through set.
    for (x=width;--x>=0;)
    {
      y = endy = starty = height;
      while (y>=0)
      {
        while (--y>=0 && !isForeground( m_pixels.get( x, y))) ; //skip background
        if (y<0)
        	break;
        endy = y;
        while (--y>=0 && isForeground( m_pixels.get( x, y))) ; //foreground
        // Here y sits one cell above the run, so endy-y is the run's length.
        rl = endy-y;
        starty = y + 1;
        //fill vRL[starty]..vRL[endy] with rl
        for (int filly=starty;filly<=endy;filly++) 
        	m_vertRL.set( x, filly, rl);
        endy = starty;
      } 
    }
  } 
  /**
   * Element 0 is the horizontal length and element 1 the vertical.
   */
  public int[] getRunLengths( int x, int y)
  {
    return new int[] {getHorizontalRunlength( x, y), getVerticalRunlength( x, y)};
  }
  public int getVerticalRunlength( int x, int y)
  {
    return m_vertRL.get( x, y);
  }
  public int getHorizontalRunlength( int x, int y)
  {
    return m_horizRL.get( x, y);
  }
  
  public static void main( String[] args) throws IOException
  {
	  int[] values = new int[]{
			  0,0,0,0,1,1,0,0,
			  0,0,0,0,1,1,0,0,
			  0,0,1,0,1,0,0,0,
			  0,0,0,0,1,1,0,0,
			  0,0,0,0,0,1,0,1,
			  0,0,0,0,0,0,0,0,
			  1,0,0,0,1,0,0,1,
			  1,1,1,0,0,0,0,0,
			  0,0,0,0,0,0,0,0,
			  1,1,1,1,1,1,1,1};
	  
	  MatrixInt2D m = new MatrixInt2D( 8, 10, values);
	  
	  RunLength rl = new RunLength( m);
	  
	  System.out.println( m);
	  System.out.println( rl.m_horizRL);
	  System.out.println( rl.m_vertRL);
	  
	  BufferedImage bimg = ImageUtils.sampleBWImage();
	  rl = new RunLength( bimg);
  }
}
