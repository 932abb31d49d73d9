package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ArrayUtils
{
  ///////////
  ///// LineIterator and RowIterator and ColIterator and LinesIterable implementation
  public static abstract class LineIterator implements Iterator<Coordinates> {
    /**
     * Longest line this walk can yield; runLengthHistogram sizes its histogram with it, so no
     * recorded run can be longer than the array.
     */
    public abstract int maxLineLength();
    /**
     * Number of lines the walk covers; crossCountHistogram gives each line one slot in its result.
     */
    public abstract int numLines();
    public abstract boolean hasNextLine();
    /**
     * Moves the cursor to just before the first cell of the next line; it must be called before
     * next() on every line, including the first.
     */
    public abstract void nextLine();
    public abstract boolean hasNext();
    public abstract Coordinates next();
    public void remove() {
      throw new UnsupportedOperationException("cannot remove from a line iterator");
    }
    /**
     * Starts the cursor at (-1,-1), before any cell, so after the first nextLine() and next() a
     * row or column walk stands on (0,0). m_coord is the single object that next() returns each
     * time, so a caller that wants to keep a cell must copy its fields.
     */
    LineIterator(int width, int height) {m_width=width; m_height=height; m_coord = new Coordinates(); m_coord.m_x=-1; m_coord.m_y=-1;}
    public Coordinates m_coord = null;
    public int m_width=0, m_height=0;
    /**
     * Fills result with the cell n steps further along the current line and returns true, or
     * returns false and leaves result untouched when that cell falls outside the grid; the cursor
     * itself does not move.
     */
    public abstract boolean peekNthNext(int n, Coordinates result);
    /**
     * Two-axis peek: i steps along the line and line steps across lines, with the same true/false
     * contract as the one-axis form.
     */
    public abstract boolean peekNthNext(int i, int line, Coordinates result);
}
  
  public static class RowIterator extends LineIterator {
    RowIterator(int width, int height) {super(width, height);}
    /**
     * Walks the current row left to right; it is true while x is below width-1, so the last cell
     * served is (width-1, y).
     */
    public boolean hasNext() {if (m_coord.m_x<m_width-1) return true; else return false;}
    public Coordinates next() {m_coord.m_x++; return m_coord;};
    public void remove() {
          throw new UnsupportedOperationException("cannot remove from a line iterator");
    }
    /**
     * Rows run from y 0 to height-1; this is true while a row below the current one exists.
     */
    public boolean hasNextLine() {if (m_coord.m_y<m_height-1) return true; else return false;}
    /**
     * Drops to the next row and parks x at -1 so that the next next() lands on column 0.
     */
    public void nextLine() {m_coord.m_y++; m_coord.m_x=-1;}
    public int maxLineLength() { return m_width;};
    public int numLines() { return m_height;};
    /**
     * Peeks n columns to the right in the same row, checking only the right edge. Example: width 5
     * and x 2: n 2 gives (4, y) and true, while n 3 reaches column 5 and gives false.
     */
    public boolean peekNthNext(int n, Coordinates result) {int x=m_coord.m_x+n; if (x<m_width) {result.set(x, m_coord.m_y); return true;} else return false;}
    /**
     * i counts columns to the right and line counts rows downward; twoByTwoGramCount uses (0, d)
     * for the cell d rows below and (d, d) for the one diagonally below right.
     */
    public boolean peekNthNext(int i, int line, Coordinates result) {int x=m_coord.m_x+i; int y=m_coord.m_y+line; if (x<m_width && y<m_height) {result.set(x, y); return true;} else return false;}
  }
  
  public static class ColIterator extends LineIterator {
    ColIterator(int width, int height) {super(width, height);}
    /**
     * Walks the current column top to bottom; it is true while y is below height-1.
     */
    public boolean hasNext() {if (m_coord.m_y<m_height-1) return true; else return false;}
    public Coordinates next() {m_coord.m_y++; return m_coord;};
    public void remove() {
          throw new UnsupportedOperationException("cannot remove from a line iterator");
    }
    public boolean hasNextLine() {if (m_coord.m_x<m_width-1) return true; else return false;}
    /**
     * Steps to the next column and parks y at -1 so that the next next() lands on row 0.
     */
    public void nextLine() {m_coord.m_x++; m_coord.m_y=-1;}
    /**
     * A column holds height cells and there are width columns, the mirror of RowIterator.
     */
    public int maxLineLength() { return m_height;};
    public int numLines() { return m_width;};
    /**
     * Peeks i rows further down the same column, checking only the bottom edge.
     */
    public boolean peekNthNext(int i, Coordinates result) {int y=m_coord.m_y+i; if (y<m_height) {result.set(m_coord.m_x, y); return true;} else return false;}
    public boolean peekNthNext(int i, int line, Coordinates result) {
      // Here i runs down the column and line moves to later columns, so peekNthNext(0, d) looks d
      // columns to the right.
      int x=m_coord.m_x+line; int y=m_coord.m_y+i; if (x<m_width && y<m_height) {result.set(x,y); return true;} else return false;
    }
  }
  
  /**
   * Covers width+height-1 diagonals. setDiagonalHead() places the cursor one step before a
   * diagonal's first cell. The superclass constructor has already set the (-1,-1) start, which
   * this constructor then overrides with a position before diagonal 0, so the first nextLine()
   * reaches diagonal 0.
   */
  public static abstract class DiagIterator extends LineIterator {
    DiagIterator(int width, int height) {super(width, height); m_numDiagonal = m_width+m_height-1; m_diagonal=-1; setDiagonalHead();}
    public abstract void setDiagonalHead();
    /**
     * Diagonals are numbered 0 to m_numDiagonal-1; a 3x2 grid has diagonals 0 to 3.
     */
    public boolean hasNextLine() {if (m_diagonal<m_numDiagonal-1) return true; else return false;}
    /**
     * Advances m_diagonal and repositions through setDiagonalHead; nothing resets the counter, so
     * one iterator covers the diagonals only once.
     */
    public void nextLine() { m_diagonal++; setDiagonalHead();};
    /**
     * No diagonal of a width x height grid holds more than min(width, height) cells.
     */
    public int maxLineLength() { return Math.min(m_width,m_height);};
    public int numLines() { return m_width+m_height-1;};
    /**
     * Total diagonal count, width+height-1, fixed in the constructor.
     */
    public int m_numDiagonal = 0;
    /**
     * Index of the current diagonal; it is -1 before the first nextLine().
     */
    public int m_diagonal=0;
  }
  
  // left-to-right top-to-bottom diagonals (e.g. \)
  public static class MajorDiagIterator extends DiagIterator {
    MajorDiagIterator(int width, int height) {super(width, height);}
    /**
     * Diagonal d below width starts on the top edge at x = width-1-d, so diagonal 0 is the single
     * top-right cell and diagonal width-1 starts at (0,0); later diagonals start on the left edge
     * at y = d-(width-1). Traced for width 3, height 2: d0 is (2,0); d1 is (1,0),(2,1); d2 is
     * (0,0),(1,1); d3 is (0,1).
     */
    public void setDiagonalHead() {if (m_diagonal < m_width) {m_coord.m_x = m_width-2-m_diagonal; m_coord.m_y=-1;} else {m_coord.m_x = -1; m_coord.m_y = m_diagonal-(m_width-1)-1;}}
    /**
     * Stops when the next step would leave either the bottom edge or the right edge.
     */
    public boolean hasNext() {if (m_coord.m_y<m_height-1 && m_coord.m_x<m_width-1) return true; else return false;}
    /**
     * Each step moves one cell right and one cell down.
     */
    public Coordinates next() {m_coord.m_x++; m_coord.m_y++; return m_coord;};
    /**
     * Peeks i cells further down and to the right; only the right and bottom edges are checked.
     */
    public boolean peekNthNext(int i, Coordinates result) {int x=m_coord.m_x+i; int y=m_coord.m_y+i; if (y<m_height && x<m_width) {result.set(x,y); return true;} else return false;}
    public boolean peekNthNext(int i, int line, Coordinates result) {
      // Moves i cells down-right and then line rows up, so the target shares its x with the i-th
      // one-axis peek but sits line rows higher; the top edge is checked as well.
      int x=m_coord.m_x+i; int y=m_coord.m_y+i-line; if (y>=0 && y<m_height && x<m_width) {result.set(x,y); return true;} else return false;
    }
  }
  
  // right-to-left top-to-bottom diagonals (e.g. /)
  public static class MinorDiagIterator extends DiagIterator {
    MinorDiagIterator(int width, int height) {super(width, height);}
    /**
     * Diagonal d below height starts on the left edge at (0, d) and climbs toward the upper right,
     * so diagonal 0 is the single cell (0,0); later ones start on the bottom row at x =
     * d-(height-1). Traced for width 3, height 2: d0 is (0,0); d1 is (0,1),(1,0); d2 is
     * (1,1),(2,0); d3 is (2,1).
     */
    public void setDiagonalHead() {if (m_diagonal < m_height) {m_coord.m_x = -1; m_coord.m_y = m_diagonal+1;} else {m_coord.m_x = m_diagonal-(m_height-1)-1; m_coord.m_y=m_height;}}
    /**
     * Stops when the next step would leave the top row or the right edge.
     */
    public boolean hasNext() {if (m_coord.m_y>0 && m_coord.m_x<m_width-1) return true; else return false;}
    /**
     * Each step moves one cell right and one cell up.
     */
    public Coordinates next() {m_coord.m_x++; m_coord.m_y--; return m_coord;};
    /**
     * Peeks i cells further up and to the right, checking the right and top edges.
     */
    public boolean peekNthNext(int i, Coordinates result) {int x=m_coord.m_x+i; int y=m_coord.m_y-i; if (x<m_width && y>=0) {result.set(x,y); return true;} else return false;}
    public boolean peekNthNext(int i, int line, Coordinates result) {
      // Moves i cells up-right and then line rows down, checking every edge except the left one.
      int x=m_coord.m_x+i; int y=m_coord.m_y-i+line; if (x<m_width && y>=0 && y<m_height) {result.set(x,y); return true;} else return false;}
  }
  
  /**
   * Adapts a LineIterator to Iterator<LineIterable>: hasNext() asks whether another line exists
   * and next() moves the shared cursor onto it.
   */
  public static class LinesIterator implements Iterator<LineIterable> {
    LinesIterator(int width, int height) {m_line = new LineIterable(width, height);}
    LinesIterator(LineIterator li) {m_line = new LineIterable(li);}
    public boolean hasNext() {return m_line.hasNextLine();}
    /**
     * Returns the same LineIterable every time, so the cells it yields are only meaningful until
     * the next call.
     */
    public LineIterable next() {m_line.nextLine(); return m_line;};
    public void remove() {
          throw new UnsupportedOperationException("cannot remove from a line iterator");
    }
    public int maxLineLength() { return m_line.maxLineLength();};
    public int numLines() { return m_line.numLines();};
    LineIterable m_line = null;
  }
  
  public static class LineIterable implements Iterable<Coordinates>
  {
    /**
     * Without an explicit iterator the walk goes row by row.
     */
    LineIterable(int width, int height) {m_lineIter = new RowIterator(width, height);}
    LineIterable(LineIterator li) {m_lineIter = li;}
    /**
     * Returns the one shared LineIterator rather than a fresh iterator, so a line can be walked
     * only once, and the inner loop moves the very cursor that hasNextLine() tests.
     */
    public Iterator<Coordinates> iterator() {return m_lineIter;}
    public boolean hasNextLine() {return m_lineIter.hasNextLine();}
    public void nextLine() {m_lineIter.nextLine();}
    public int maxLineLength() { return m_lineIter.maxLineLength();};
    public int numLines() { return m_lineIter.numLines();};
    LineIterator m_lineIter = null;
  }
  
  public static class LinesIterable implements Iterable<LineIterable> {
    LinesIterable(int width, int height) { m_iterator = new LinesIterator(width, height);};
    LinesIterable(LineIterator li) { m_iterator = new LinesIterator(li);};
      /**
       * Also hands back a single stored iterator, so a LinesIterable supports exactly one for-each
       * loop.
       */
      public Iterator<LineIterable> iterator() { return m_iterator;};
	public int maxLineLength() { return m_iterator.maxLineLength();};
	public int numLines() { return m_iterator.numLines();};
      LinesIterator m_iterator;
  }
  
  /**
   * Mutable cell position; the image code reads it as data[m_y][m_x], so m_x is the column and m_y
   * is the row.
   */
  public static class Coordinates {
    public Coordinates() {set(0,0);}
    public Coordinates(int x, int y) {set(x, y);}
    public void set(int x, int y) {m_x = x; m_y = y;}
    public int m_x, m_y;
  }
  
  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static void print1dArrayAsARGBValues(int[] array)
  {
    // Prints every entry; an empty array gives to = -1, so only the trailing newline appears.
    print1dArrayAsARGBValues(array, 0, array.length-1);
  }

  public static void print1dArrayAsARGBValues(int[] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      int data = array[i];
      // Masks a channel and shifts it down; the final & 0xff clears the sign bits that >> copies
      // in from the alpha byte. Example: 0x80FF0000 prints a: 128 r: 255 g: 0 b: 0.
      int a = (data & 0xff000000) >> 24 & 0xff;
      int r = (data & 0xff0000) >> 16 & 0xff;
      int g = (data & 0xff00) >> 8 & 0xff;
      int b = (data & 0xff) & 0xff;
      DebugOutput.println("a: " + a + " r: " + r + " g: " + g + " b: " + b);
    }
    DebugOutput.print("\n");
    System.out.flush();
  }

  public static void printARGBValue(int data)
  {
    // Same channel split as the array version, applied to one value.
    int a = (data & 0xff000000) >> 24 & 0xff;
    int r = (data & 0xff0000) >> 16 & 0xff;
    int g = (data & 0xff00) >> 8 & 0xff;
    int b = (data & 0xff) & 0xff;
    DebugOutput.println("a: " + a + " r: " + r + " g: " + g + " b: " + b);
  }

  ///////////////////////////////////////////////////////////

  public static void print1dArray(boolean[] array)
  {
    print1dArray(array, 0, array.length-1);
  }

  public static void print1dArray(boolean[] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      // true prints T and false prints 0, each with a leading space.
      if(array[i]) DebugOutput.print(" T");
      else DebugOutput.print(" 0");
    }
    DebugOutput.print("\n");
    System.out.flush();
  }

  ///////////////////////////

  public static void print2dArray(boolean[][] array)
  {
    // Each row goes through print1dArray on its own line; from and to are inclusive row indices.
    print2dArray(array, 0, array.length-1);
  }

  public static void print2dArray(boolean[][] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      print1dArray(array[i]);
    }
  }

  public static void print2dArray(boolean[][] array, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    // Prints the inclusive rectangle from (ul_x, ul_y) to (lr_x, lr_y) with rows as the first
    // index, each row framed by empty lines.
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	DebugOutput.print(array[y][x] + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////////////////////////////////////

  public static void print1dArray(byte[] array)
  {
    print1dArray(array, 0, array.length-1);
  }

  public static void print1dArray(byte[] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      // Masking shows bytes as unsigned 0..255, so (byte) -1 prints 255.
      int int_val = (array[i] & 0xff);
      DebugOutput.print(" " + int_val);
    }
    DebugOutput.print("\n");
    System.out.flush();
  }

  ///////////////////////////

  public static void print2dArray(byte[][] array)
  {
    print2dArray(array, 0, array.length-1);
  }

  public static void print2dArray(byte[][] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      print1dArray(array[i]);
    }
  }

  public static void print2dArray(byte[][] array, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	// This region printer uses the raw signed byte, so (byte) -1 shows as -1 here, unlike the 1-D
	// byte printer.
	DebugOutput.print(array[y][x] + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////

  public static void print2dArray(byte[] array, int array_width, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	// Reads a flat row-major buffer: with array_width 10 the cell at x 3, y 2 is array[23].
	DebugOutput.print(array[y*array_width + x] + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////////////////////////////////////

  public static void print1dArray(int[] array)
  {
    print1dArray(array, 0, array.length-1, true);
  }

  public static void print1dArrayPad(int[] array, int pad_n_digits)
  {
    print1dArrayPad(array, 0, array.length-1, true, pad_n_digits);
  }

  public static void print1dArrayPad2(int[] array, int pad_n_digits, int pad_n2_after_i, int pad_n2)
  {
    // Uses pad_n_digits for indices below pad_n2_after_i and pad_n2 from that index on.
    print1dArrayPad2(array, 0, array.length-1, true, pad_n_digits, pad_n2_after_i, pad_n2);
  }

  public static void print1dArray(int[] array, boolean b_newline)
  {
    print1dArray(array, 0, array.length-1, b_newline);
  }

  public static void print1dArray(int[] array, int from, int to)
  {
    print1dArray(array, from, to, true);
  }

  public static void print1dArray(int[] array, int from, int to, boolean b_newline)
  {
    // to is capped at the last index, so an over-long to is harmless; from is used exactly as
    // given.
    to = Fmath.min(to, (array.length-1));
    for (int i=from; i<=to; i++)
    {
      DebugOutput.print(" " + array[i]);
    }
    if (b_newline)
    {
      DebugOutput.print("\n");
      System.out.flush();
    }
  }

  public static void print1dArrayPad(int[] array, int from, int to, boolean b_newline, int pad_n_digits)
  {
    to = Fmath.min(to, (array.length-1));
    for (int i=from; i<=to; i++)
    {
      String string = (array[i]) + "";
      // Each number's text is passed through Util.padOrClipStringToLength with pad_n_digits so
      // that columns line up across calls.
      string = Util.padOrClipStringToLength(string, pad_n_digits);
      DebugOutput.print(" " + string);
    }
    if (b_newline)
    {
      DebugOutput.print("\n");
      System.out.flush();
    }
  }

  public static void print1dArrayPad2(int[] array, int from, int to, boolean b_newline, 
				       int pad_n_digits, int pad_n2_after_i, int pad_n2_digits)
  {
    to = Fmath.min(to, (array.length-1));
    for (int i=from; i<=to; i++)
    {
      String string;
      // Example: pad_n2_after_i 3 formats entries 0 to 2 with pad_n_digits and entries from 3
      // onward with pad_n2_digits.
      if (i<pad_n2_after_i)
      {
	string = (array[i]) + "";
	string = Util.padOrClipStringToLength(string, pad_n_digits);
      }
      else
      {
	string = (array[i]) + "";
	string = Util.padOrClipStringToLength(string, pad_n2_digits);
      }
      DebugOutput.print(" " + string);
    }
    if (b_newline)
    {
      DebugOutput.print("\n");
      System.out.flush();
    }
  }

  ///////////////////////////

  public static void print2dArray(int[][] array)
  {
    print2dArray(array, 0, array.length-1);
  }

  public static void print2dArray(int[][] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      print1dArray(array[i]);
    }
  }

  public static void print2dArray(int[][] array, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	DebugOutput.print(array[y][x] + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////////////////////////////////////

  public static void print1dArray(long[] array)
  {
    print1dArray(array, 0, array.length-1, true);
  }

  public static void print1dArray(long[] array, boolean b_newline)
  {
    print1dArray(array, 0, array.length-1, b_newline);
  }

  public static void print1dArray(long[] array, int from, int to)
  {
    print1dArray(array, from, to, true);
  }

  public static void print1dArray(long[] array, int from, int to, boolean b_newline)
  {
    // Unlike the int printer, to is used as given here, so it must be a valid index.
    for (int i=from; i<=to; i++)
    {
      DebugOutput.print(" " + array[i]);
    }
    if (b_newline)
    {
      DebugOutput.print("\n");
      System.out.flush();
    }
  }

  ///////////////////////////

  public static void print2dArray(long[][] array)
  {
    print2dArray(array, 0, array.length-1);
  }

  public static void print2dArray(long[][] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      print1dArray(array[i]);
    }
  }

  public static void print2dArray(long[][] array, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	DebugOutput.print(array[y][x] + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////////////////////////////////////

  public static int m_float_ndigits=2;

  public static void setFloatNDigits(int val)
  {
    m_float_ndigits = val;
  }

  public static void print1dArray(float[] array)
  {
    print1dArray(array, 0, array.length-1);
  }

  public static void print1dArrayTruncate(float[] array, int ndigits)
  {
    // Sets the shared float precision and leaves it set, so later print1dArray(float[]) calls from
    // anywhere also use ndigits.
    setFloatNDigits(ndigits);
    print1dArray(array, 0, array.length-1);
  }

  public static void print1dArray(float[] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      // Each value goes through Util.truncateFloatString with the shared m_float_ndigits.
      DebugOutput.print(" " + Util.truncateFloatString(array[i], m_float_ndigits));
    }
    DebugOutput.print("\n");
    System.out.flush();
  }

  ///////////////////////////

  public static void print2dArray(float[][] array)
  {
    print2dArray(array, 0, array.length-1);
  }

  public static void print2dArray(float[][] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      print1dArray(array[i]);
    }
  }

  public static void print2dArray(float[][] array, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	// This region printer prints floats in full and does not use m_float_ndigits.
	DebugOutput.print(array[y][x] + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////////////////////////////////////

  public static int m_double_ndigits=2;

  // end treatments for convolveArrayWithGaussian
  public static final int WRAPAROUND = 0;
  /**
   * End-treatment codes for convolveArrayWithGaussian; only WRAPAROUND, CHOP_KERNEL and
   * NORMALIZED_FILTER have a branch there, and any other code reaches its unrecognized-treatment
   * message.
   */
  public static final int EXTRAPOLATE_AND_REFLECT = 1;
  public static final int CHOP_KERNEL = 2;
  public static final int SMALLER_GAUSSIANS = 3;
  public static final int NORMALIZED_FILTER = 4;

  public static void setDoubleNDigits(int val)
  {
    m_double_ndigits = val;
  }

  public static void print1dArray(double[] array)
  {
    print1dArray(array, 0, array.length-1);
  }

  public static void print1dArrayTruncate(double[] array, int ndigits)
  {
    // Changes the shared double precision for all later prints, not only this one.
    m_double_ndigits = ndigits;
    print1dArray(array, 0, array.length-1);
  }

  public static void print1dArray(double[] array, int from, int to)
  {
    to = Fmath.min(to, (array.length-1));
    for (int i=from; i<=to; i++)
    {
      DebugOutput.print(" " + Util.truncateDoubleString(array[i], m_double_ndigits));
    }
    DebugOutput.print("\n");
    System.out.flush();
  }

  ///////////////////////////

  public static void print2dArray(double[][] array)
  {
    print2dArray(array, 0, array.length-1);
  }

  public static void print2dArray(double[][] array, int from, int to)
  {
    for (int i=from; i<=to; i++)
    {
      print1dArray(array[i]);
    }
  }

  public static void print2dArray(double[][] array, int ul_x, int ul_y, int lr_x, int lr_y)
  {
    for (int y=ul_y; y<=lr_y; y++)
    {
      DebugOutput.println("");
      for (int x=ul_x; x<=lr_x; x++)
      {
	// Unlike the float region printer, doubles here are truncated with m_double_ndigits.
	DebugOutput.print(Util.truncateDoubleString(array[y][x], m_double_ndigits) + "   ");
      }
      DebugOutput.println("");
    }
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static int sumValuesIn2dArray(int[][] array)
  {
    // Rows may differ in length because each row's own length bounds the inner loop; the int sum
    // wraps on overflow.
    int sum = 0;
    int len = array.length;
    int[] col;
    int col_len;
    for (int i=0; i<len; i++)
    {
      col = array[i];
      col_len = col.length;
      for (int j=0; j<col_len; j++)
      {
	sum += col[j];
      }
    }
    return sum;
  }

  ///////////////////////////////////////////////////////////

  public static double sumValuesIn2dArray(double[][] array)
  {
    double sum = 0;
    int len = array.length;
    double[] col;
    int col_len;
    for (int i=0; i<len; i++)
    {
      col = array[i];
      col_len = col.length;
      for (int j=0; j<col_len; j++)
      {
	sum += col[j];
      }
    }
    return sum;
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static float maxValueIn1dArray(float[] array, int from, int to, int[] index)
  {
    int length = array.length;
    // Starts from -0.9e8, so if every value in range is at or below it the method returns -0.9e8
    // and index 0; an empty range (from greater than to) does the same. Strict > keeps the first
    // index among tied maxima.
    float val = -0.9e8F;
    int max_index = 0;

    for (int i=from; i<=to; i++)
    {
      if (array[i] > val)
      {
	val = array[i];
	max_index = i;
      }
    }
    // index is optional; when it is given, index[0] receives the position of the maximum.
    if (index != null)
    {
      index[0] = max_index;
    }
    return val;
  }

  public static float maxValueIn1dArray(float[] array, int from, int to) { return maxValueIn1dArray(array, from, to, null); }
  public static float maxValueIn1dArray(float[] array) { return maxValueIn1dArray(array, 0, array.length-1, null);}

  ///////////////////////////////////////////////////////////

  public static double maxValueIn1dArray(double[] array, int from, int to, int[] index)
  {
    int length = array.length;
    // Double twin of the float search, starting from -0.9e11 instead.
    double val = -0.9e11;
    int max_index = 0;

    for (int i=from; i<=to; i++)
    {
      if (array[i] > val)
      {
	val = array[i];
	max_index = i;
      }
    }
    if (index != null)
    {
      index[0] = max_index;
    }
    return val;
  }

  public static double maxValueIn1dArray(double[] array, int from, int to) { return maxValueIn1dArray(array, from, to, null); }
  public static double maxValueIn1dArray(double[] array) { return maxValueIn1dArray(array, 0, array.length-1, null);}

  /////////////////////////////////////////////////////////////////

  public static float[] minAndMaxValuesIn1dArray(float[] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static float[] minAndMaxValueIn1dArray(float[] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static float[] minAndMaxValueIn1dArray(float[] array, int[] index_array)
  {
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static float[] minAndMaxValueIn1dArray(float[] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, from, to, index_array);
  }

  public static float[] minAndMaxValueIn1dArray(float[] array, int from_index, int to_index, int[] min_max_index_array)
  {
    // Starts max at -0.9e8 and min at 0.9e8 and scans the inclusive range once. Example: {3, -1,
    // 5} returns {-1, 5} and writes {1, 2} into min_max_index_array, which needs length 2 or more.
    // Ties keep the earlier index.
    float max_val = -0.9e8F;
    float min_val = 0.9e8F;
    int max_index = 0;
    int min_index = 0;

    for (int i=from_index; i<=to_index; i++)
    {
      if (array[i] > max_val)
      {
	max_val = array[i];
	max_index = i;
      }
      if (array[i] < min_val)
      {
	min_val = array[i];
	min_index = i;
      }
    }
    min_max_index_array[0] = min_index;
    min_max_index_array[1] = max_index;
    float[] result = new float[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;

  }

  /////////////////////////////////////////////////////////////////

  public static double[] minAndMaxValueIn1dArray(double[] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static double[] minAndMaxValueIn1dArray(double[] array, int[] index_array)
  {
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static double[] minAndMaxValueIn1dArray(double[] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, from, to, index_array);
  }

  public static double[] minAndMaxValueIn1dArray(double[] array, int from_index, int to_index, int[] min_max_index_array)
  {
    // Same scan as the float version; the float sentinel literals widen to double.
    double max_val = -0.9e8F;
    double min_val = 0.9e8F;
    int max_index = 0;
    int min_index = 0;

    for (int i=from_index; i<=to_index; i++)
    {
      if (array[i] > max_val)
      {
	max_val = array[i];
	max_index = i;
      }
      if (array[i] < min_val)
      {
	min_val = array[i];
	min_index = i;
      }
    }
    min_max_index_array[0] = min_index;
    min_max_index_array[1] = max_index;
    double[] result = new double[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////

  public static double[] minAndMaxValueIn2dArray(double[][] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static double[] minAndMaxValueIn2dArray(double[][] array, int[] index_array)
  {
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static double[] minAndMaxValueIn2dArray(double[][] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, from, to, index_array);
  }

  public static double[] minAndMaxValueIn2dArray(double[][] array, int from_index, int to_index, int[] min_max_i_index_array)
  {
    // Scans every entry of rows from_index to to_index, but the index array records only the row
    // holding the min and the max, not the column. Example: {{4, 1}, {7, 2}} gives {1, 7} and row
    // indices {0, 1}.
    double max_val = -0.9e8F;
    double min_val = 0.9e8F;
    int max_i_index = 0;
    int min_i_index = 0;
    int j_size;

    for (int i=from_index; i<=to_index; i++)
    {
      j_size = array[i].length;
      for (int j=0; j<j_size; j++)
      {
	if (array[i][j] > max_val)
	{
	  max_val = array[i][j];
	  max_i_index = i;
	}
	if (array[i][j] < min_val)
	{
	  min_val = array[i][j];
	  min_i_index = i;
	}
      }
    }
    min_max_i_index_array[0] = min_i_index;
    min_max_i_index_array[1] = max_i_index;
    double[] result = new double[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////

  public static float[] minAndMaxValueIn2dArray(float[][] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static float[] minAndMaxValueIn2dArray(float[][] array, int[] index_array)
  {
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static float[] minAndMaxValueIn2dArray(float[][] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, from, to, index_array);
  }

  public static float[] minAndMaxValueIn2dArray(float[][] array, int from_index, int to_index, int[] min_max_i_index_array)
  {
    float max_val = -0.9e8F;
    float min_val = 0.9e8F;
    int max_i_index = 0;
    int min_i_index = 0;
    int j_size;

    for (int i=from_index; i<=to_index; i++)
    {
      j_size = array[i].length;
      for (int j=0; j<j_size; j++)
      {
	if (array[i][j] > max_val)
	{
	  max_val = array[i][j];
	  max_i_index = i;
	}
	if (array[i][j] < min_val)
	{
	  min_val = array[i][j];
	  min_i_index = i;
	}
      }
    }
    min_max_i_index_array[0] = min_i_index;
    min_max_i_index_array[1] = max_i_index;
    float[] result = new float[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////

  public static int[] minAndMaxValueIn2dArray(byte[][] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn2dArray(byte[][] array, int[] index_array)
  {
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn2dArray(byte[][] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, from, to, index_array);
  }

  public static int[] minAndMaxValueIn2dArray(byte[][] array, int from_index, int to_index, int[] min_max_i_index_array)
  {
    // Bytes are compared as unsigned 0..255, so starting at max 0 and min 255 covers every value;
    // an empty range returns {255, 0}.
    int max_val = 0;
    int min_val = 255;
    int max_i_index = 0;
    int min_i_index = 0;
    int j_size;

    for (int i=from_index; i<=to_index; i++)
    {
      j_size = array[i].length;
      for (int j=0; j<j_size; j++)
      {
	if (((int) array[i][j] & 0xff) > max_val)
	{
	  max_val = ((int) array[i][j] & 0xff);
	  max_i_index = i;
	}
	if (((int) array[i][j] & 0xff) < min_val)
	{
	  min_val = ((int) array[i][j] & 0xff);
	  min_i_index = i;
	}
      }
    }
    min_max_i_index_array[0] = min_i_index;
    min_max_i_index_array[1] = max_i_index;
    int[] result = new int[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////

  public static int[] minAndMaxValueIn2dArray(int[][] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn2dArray(int[][] array, int[] index_array)
  {
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn2dArray(int[][] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, from, to, index_array);
  }

  public static int[] minAndMaxValueIn2dArray(int[][] array, int from_index, int to_index, int[] min_max_i_index_array)
  {
    // The starting max and min are -9000000 and 900000; if every value in range is above 900000,
    // the returned minimum stays 900000.
    int max_val = -9000000;
    int min_val = 900000;
    int max_i_index = 0;
    int min_i_index = 0;
    int j_size;

    for (int i=from_index; i<=to_index; i++)
    {
      j_size = array[i].length;
      for (int j=0; j<j_size; j++)
      {
	if (array[i][j] > max_val)
	{
	  max_val = array[i][j];
	  max_i_index = i;
	}
	if (array[i][j] < min_val)
	{
	  min_val = array[i][j];
	  min_i_index = i;
	}
      }
    }
    min_max_i_index_array[0] = min_i_index;
    min_max_i_index_array[1] = max_i_index;
    int[] result = new int[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////

  public static long[] minAndMaxValueIn2dArray(long[][] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static long[] minAndMaxValueIn2dArray(long[][] array, int[] index_array)
  {
    return minAndMaxValueIn2dArray(array, 0, array.length-1, index_array);
  }

  public static long[] minAndMaxValueIn2dArray(long[][] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn2dArray(array, from, to, index_array);
  }

  public static long[] minAndMaxValueIn2dArray(long[][] array, int from_index, int to_index, int[] min_max_i_index_array)
  {
    // If every value exceeds 90000000 the minimum stays 90000000, and the maximum likewise stays
    // -90000000 if every value is below that.
    long max_val = -90000000L;
    long min_val = 90000000L;
    int max_i_index = 0;
    int min_i_index = 0;
    int j_size;

    for (int i=from_index; i<=to_index; i++)
    {
      j_size = array[i].length;
      for (int j=0; j<j_size; j++)
      {
	if (array[i][j] > max_val)
	{
	  max_val = array[i][j];
	  max_i_index = i;
	}
	if (array[i][j] < min_val)
	{
	  min_val = array[i][j];
	  min_i_index = i;
	}
      }
    }
    min_max_i_index_array[0] = min_i_index;
    min_max_i_index_array[1] = max_i_index;
    long[] result = new long[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////

  //return min, then max
  public static int[] minAndMaxValueIn1dArray(int[] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn1dArray(int[] array, int[] index_array)
  {
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn1dArray(int[] array, int from, int to)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, from, to, index_array);
  }

  public static int[] minAndMaxValueIn1dArray(int[] array, int from, int to, int[] min_max_index_array)
  {
    // Sentinels are plus and minus 90000000, with the same limits as the long version.
    int max_val = -90000000;
    int min_val = 90000000;
    int max_index = 0;
    int min_index = 0;

    for (int i=from; i<=to; i++)
    {
      if (array[i] > max_val)
      {
	max_val = array[i];
	max_index = i;
      }
      if (array[i] < min_val)
      {
	min_val = array[i];
	min_index = i;
      }
    }
    min_max_index_array[0] = min_index;
    min_max_index_array[1] = max_index;
    int[] result = new int[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  //////////////////////////////////

  public static int[] minAndMaxValueIn1dArray(byte[] array)
  {
    int[] index_array = new int[2];
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn1dArray(byte[] array, int[] index_array)
  {
    return minAndMaxValueIn1dArray(array, 0, array.length-1, index_array);
  }

  public static int[] minAndMaxValueIn1dArray(byte[] array, int from, int to, int[] min_max_index_array)
  {
    int max_val = 0;
    int min_val = 255;
    int max_index = 0;
    int min_index = 0;
    int this_val;

    for (int i=from; i<=to; i++)
    {
      // Compared as unsigned, so (byte) 0xFF counts as 255, the largest possible value.
      this_val = ((int) array[i]) & 0xff;
      if (this_val > max_val)
      {
	max_val = this_val;
	max_index = i;
      }
      if (this_val < min_val)
      {
	min_val = this_val;
	min_index = i;
      }
    }
    min_max_index_array[0] = min_index;
    min_max_index_array[1] = max_index;
    int[] result = new int[2];
    result[0] = min_val;
    result[1] = max_val;
    return result;
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static boolean[] reverseArray(boolean[] from_array)
  {
    int size = from_array.length;
    boolean[] to_array = new boolean[size];
    // Writes from the front of the source to the back of a new array; the input is not changed.
    for (int from_i = 0, to_i = size-1; from_i<size; from_i++, to_i--)
    {
      to_array[to_i] = from_array[from_i];
    }
    return to_array;
  }

  public static byte[] reverseArray(byte[] from_array)
  {
    int size = from_array.length;
    byte[] to_array = new byte[size];
    for (int from_i = 0, to_i = size-1; from_i<size; from_i++, to_i--)
    {
      to_array[to_i] = from_array[from_i];
    }
    return to_array;
  }

  public static int[] reverseArray(int[] from_array)
  {
    int size = from_array.length;
    int[] to_array = new int[size];
    for (int from_i = 0, to_i = size-1; from_i<size; from_i++, to_i--)
    {
      to_array[to_i] = from_array[from_i];
    }
    return to_array;
  }

  public static long[] reverseArray(long[] from_array)
  {
    int size = from_array.length;
    long[] to_array = new long[size];
    for (int from_i = 0, to_i = size-1; from_i<size; from_i++, to_i--)
    {
      to_array[to_i] = from_array[from_i];
    }
    return to_array;
  }


  public static float[] reverseArray(float[] from_array)
  {
    int size = from_array.length;
    float[] to_array = new float[size];
    for (int from_i = 0, to_i = size-1; from_i<size; from_i++, to_i--)
    {
      to_array[to_i] = from_array[from_i];
    }
    return to_array;
  }

  public static double[] reverseArray(double[] from_array)
  {
    int size = from_array.length;
    double[] to_array = new double[size];
    for (int from_i = 0, to_i = size-1; from_i<size; from_i++, to_i--)
    {
      to_array[to_i] = from_array[from_i];
    }
    return to_array;
  }

  //////////////////////
  public static void reverseArrayInPlace(boolean[] array)
  {
    int len = array.length;
    // stop is the last swap index: (len-0.1)/2 truncated. Length 4 gives 1, swapping (0,3) and
    // (1,2); length 5 gives 2, and the last swap exchanges the middle entry with itself. The other
    // reverseArrayInPlace overloads use the same rule.
    int stop = (int) ((float) ((float) len-0.1)/2.0);
    boolean temp;
    for (int from_i = 0, to_i = len-1; from_i<=stop; from_i++, to_i--)
    {
      temp = array[from_i];
      array[from_i] = array[to_i];
      array[to_i] = temp;
    }
  }

  public static void reverseArrayInPlace(byte[] array)
  {
    int len = array.length;
    int stop = (int) ((float) ((float) len-0.1)/2.0);
    byte temp;
    for (int from_i = 0, to_i = len-1; from_i<=stop; from_i++, to_i--)
    {
      temp = array[from_i];
      array[from_i] = array[to_i];
      array[to_i] = temp;
    }
  }

  public static void reverseArrayInPlace(int[] array)
  {
    int len = array.length;
    int stop = (int) ((float) ((float) len-0.1)/2.0);
    int temp;
    for (int from_i = 0, to_i = len-1; from_i<=stop; from_i++, to_i--)
    {
      temp = array[from_i];
      array[from_i] = array[to_i];
      array[to_i] = temp;
    }
  }

  public static void reverseArrayInPlace(long[] array)
  {
    int len = array.length;
    int stop = (int) ((float) ((float) len-0.1)/2.0);
    long temp;
    for (int from_i = 0, to_i = len-1; from_i<=stop; from_i++, to_i--)
    {
      temp = array[from_i];
      array[from_i] = array[to_i];
      array[to_i] = temp;
    }
  }


  public static void reverseArrayInPlace(float[] array)
  {
    int len = array.length;
    int stop = (int) ((float) ((float) len-0.1)/2.0);
    float temp;
    for (int from_i = 0, to_i = len-1; from_i<=stop; from_i++, to_i--)
    {
      temp = array[from_i];
      array[from_i] = array[to_i];
      array[to_i] = temp;
    }
  }

  public static void reverseArrayInPlace(double[] array)
  {
    int len = array.length;
    int stop = (int) ((float) ((float) len-0.1)/2.0);
    double temp;
    for (int from_i = 0, to_i = len-1; from_i<=stop; from_i++, to_i--)
    {
      temp = array[from_i];
      array[from_i] = array[to_i];
      array[to_i] = temp;
    }
  }


  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static int sumValuesInArray(int[] array)
  {
    return sumValuesInArray(array, 0, array.length-1);
  }

  public static long sumValuesInArray(byte[] array)
  {
    return sumValuesInArray(array, 0, array.length-1);
  }  

  public static double meanValuesInArray(byte[] array)
  {
    // Divides the signed byte sum by the length, so bytes 128 to 255 pull the mean down as
    // negatives; an empty array gives 0/0, which is NaN.
    double mean = (double) sumValuesInArray(array)/array.length;
    return mean;
  }  

  public static double meanValueFromHistogram(int[] hist)
  {
    double sum = 0;
    int count = 0;
    
    for (int i = 0; i < hist.length; i++)
    {
      // Treats each bin index as a value and its count as the weight. Example: hist {0, 2, 1}
      // gives (0 + 2 + 2)/3, about 1.33; all-zero counts give NaN.
      sum += i*hist[i];
      count += hist[i];
    }

    return sum/count;
  }

  public static double standardDeviationInArray(byte[] array)
  {
    // The extrema are taken on unsigned values and only the maximum is used, as the top bin of the
    // histogram.
    int[] min_max = minAndMaxValueIn1dArray(array);
    // bins are indexed by value, so the histogram has to start at 0
    int[] histogram = histogramArrayValues(array, 0, min_max[1]);
    return standardDeviationFromHistogram(histogram);
  }


  public static double standardDeviationFromHistogram(int[] histogram)
  {
    double mean = meanValueFromHistogram(histogram);
    double std = 0; // std = sqrt(E[(x - mu)^2]);
    int count = 0;
    for (int i = 0; i < histogram.length; i++)
    {
      // Population deviation: squared distances from the mean weighted by counts, divided by the
      // count and not by count-1. Example: hist {1, 0, 1} has mean 1 and returns 1.
      std += (i - mean)*(i - mean)*histogram[i];
      count += histogram[i];
    }
    std = Math.sqrt(std/count);

    return std;
  }

  public static long sumValuesInArray(byte[] array, int from, int to)
  {
    long sum = 0;
    for (int i=from; i<=to; i++)
    {
      // The cast keeps the byte's sign, so 0xFF adds -1 rather than 255.
      sum += (long) array[i];
    }
    return sum;
  }

  public static int sumValuesInArray(int[] array, int from, int to)
  {
    int sum = 0;
    for (int i=from; i<=to; i++)
    {
      // int accumulation wraps on overflow.
      sum += array[i];
    }
    return sum;
  }

  ///////////////////////////

  public static float sumValuesInArray(float[] array)
  {
    return sumValuesInArray(array, 0, array.length-1);
  }

  public static float sumValuesInArray(float[] array, int from, int to)
  {
    float sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += array[i];
    }
    return sum;
  }

  ///////////////////////////

  public static long sumValuesInArray(long[] array)
  {
    return sumValuesInArray(array, 0, array.length-1);
  }

  public static long sumValuesInArray(long[] array, int from, int to)
  {
    long sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += array[i];
    }
    return sum;
  }

  ///////////////////////////

  public static double sumValuesInArray(double[] array)
  {
    return sumValuesInArray(array, 0, array.length-1);
  }

  public static double sumValuesInArray(double[] array, int from, int to)
  {
    double sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += array[i];
    }
    return sum;
  }

  ////////////////////////////////////////////////////

  public static int sumSquaredValuesInArray(int[] array)
  {
    return sumSquaredValuesInArray(array, 0, array.length-1);
  }

  public static long sumSquaredValuesInArray(byte[] array)
  {
    return sumSquaredValuesInArray(array, 0, array.length-1);
  }

  public static long sumSquaredValuesInArray(byte[] array, int from, int to)
  {
    long sum = 0;
    for (int i=from; i<=to; i++)
    {
      // Bytes are squared as signed ints, so 0xFF adds 1.
      sum += (long) (array[i] * array[i]);
    }
    return sum;
  }

  public static int sumSquaredValuesInArray(int[] array, int from, int to)
  {
    int sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += (array[i] * array[i]);
    }
    return sum;
  }

  ///////////////////////////

  public static float sumSquaredValuesInArray(float[] array)
  {
    return sumSquaredValuesInArray(array, 0, array.length-1);
  }

  public static float sumSquaredValuesInArray(float[] array, int from, int to)
  {
    float sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += (array[i] * array[i]);
    }
    return sum;
  }

  ///////////////////////////

  public static long sumSquaredValuesInArray(long[] array)
  {
    return sumSquaredValuesInArray(array, 0, array.length-1);
  }

  public static long sumSquaredValuesInArray(long[] array, int from, int to)
  {
    long sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += (array[i] * array[i]);
    }
    return sum;
  }

  ///////////////////////////

  public static double sumSquaredValuesInArray(double[] array)
  {
    return sumSquaredValuesInArray(array, 0, array.length-1);
  }

  public static double sumSquaredValuesInArray(double[] array, int from, int to)
  {
    double sum = 0;
    for (int i=from; i<=to; i++)
    {
      sum += (array[i] * array[i]);
    }
    return sum;
  }

  /////////////////////////////////////////////////////////////////

  public static float sumAbsDifferencesInArray(float[] array)
  {
    float sum_diff_sum = 0;
    int len = array.length;
    for (int i=1; i<len; i++)
    {
      // Adds the size of each step between neighbours. Example: {1, 4, 2} gives 3 + 2 = 5; arrays
      // shorter than 2 give 0.
      sum_diff_sum = sum_diff_sum + Fmath.abs(array[i-1] - array[i]);
    }
    return sum_diff_sum;
  }

  ///////////////////////////

  public static boolean normalizeArraySumToOne(float[] array)
  {
    return normalizeArraySum(array, (float) 1.0);
  }

  public static boolean normalizeArraySumToOne(float[] array, float[] normalized_array)
  {
    return normalizeArraySum(array, normalized_array, (float) 1.0);
  }

  public static boolean normalizeArraySum(float[] array, float target_sum)
  {
    return normalizeArraySum(array, target_sum, 0, array.length-1);
  }

  public static boolean normalizeArraySum(float[] array, float[] normalized_array, float target_sum)
  {
    return normalizeArraySum(array, normalized_array, target_sum, 0, array.length-1);
  }

  public static boolean normalizeArraySum(float[] array, float target_sum, int from, int to)
  {
    float sum = sumValuesInArray(array, from, to);
    // A zero sum returns false and leaves the array untouched, so no division by zero happens.
    if (sum==0) return false;

    // Example: {1, 3} with target 1 scales by 0.25 to {0.25, 0.75}.
    float scale_factor = target_sum/sum;
    for (int i=from; i<=to; i++)
    {
      array[i] = array[i] * scale_factor;
    }
    return true;
  }

  public static boolean normalizeArraySum(float[] array, float[] normalized_array, float target_sum, int from, int to)
  {
    float sum = sumValuesInArray(array, from, to);
    if (sum==0) return false;

    float scale_factor = target_sum/sum;
    for (int i=from; i<=to; i++)
    {
      // Writes the scaled values into normalized_array at the same indices; entries outside
      // from..to keep whatever they held.
      normalized_array[i] = array[i] * scale_factor;
    }
    return true;
  }

  public static boolean normalizeArraySum(int[] array, float[] normalized_array, float target_sum)
  {
    // The int sum is taken before the float conversion, so it wraps on overflow first.
    float sum = (float) sumValuesInArray(array, 0, array.length-1);
    if (sum==0) return false;

    float scale_factor = target_sum/sum;
    for (int i=0; i<array.length; i++)
    {
      // normalized_array must be at least as long as array.
      normalized_array[i] = array[i] * scale_factor;
    }
    return true;
  }

  ///////////////////////////

  public static boolean normalizeArraySumToOne(double[] array)
  {
    return normalizeArraySum(array, 1.0);
  }

  public static boolean normalizeArraySumToOne(double[] array, double[] normalized_array)
  {
    return normalizeArraySum(array, normalized_array, 1.0);
  }

  public static boolean normalizeArraySum(double[] array, double target_sum)
  {
    return normalizeArraySum(array, target_sum, 0, array.length-1);
  }

  public static boolean normalizeArraySum(double[] array, double[] normalized_array, double target_sum)
  {
    return normalizeArraySum(array, normalized_array, target_sum, 0, array.length-1);
  }

  public static boolean normalizeArraySum(double[] array, double target_sum, int from, int to)
  {
    double sum = sumValuesInArray(array, from, to);
    if (sum==0) return false;

    double scale_factor = target_sum/sum;
    for (int i=from; i<=to; i++)
    {
      array[i] = array[i] * scale_factor;
    }
    return true;
  }

  public static boolean normalizeArraySum(double[] array, double[] normalized_array, double target_sum, int from, int to)
  {
    double sum = sumValuesInArray(array, from, to);
    if (sum==0) return false;

    double scale_factor = target_sum/sum;
    for (int i=from; i<=to; i++)
    {
      normalized_array[i] = array[i] * scale_factor;
    }
    return true;
  }

  /////////////////////////////////////////////////////////////////

  public static float[] probToEnergy(float[] prob_vector)
  {
    int length = prob_vector.length;
    float[] energy_vector = new float[length];
    for (int i=0; i<length; i++)
    {
      // Fmath.probToEnergy is applied entry by entry into a new array.
      energy_vector[i] = Fmath.probToEnergy(prob_vector[i]);
    }
    return energy_vector;
  }

  ///////////////////////////
  public static void probToEnergy(float[] prob_vector, float[] energy_vector)
  {
    int length = prob_vector.length;
    for (int i=0; i<length; i++)
    {
      // Writes into the caller's energy_vector, which must be at least as long as prob_vector.
      energy_vector[i] = Fmath.probToEnergy(prob_vector[i]);
    }
  }

  /////////////////////////////////////////////////////////////////

  public static void addArrayIntoArray(int[] source, int[] dest)
  {
    addArrayIntoArray(source, dest, 0);
  }

  public static void addArrayIntoArray(int[] source, int[] dest, int start)
  {
    addArrayIntoArray(source, 0, dest, start);
  }

  public static void addArrayIntoArray(int[] source, int source_start, int[] dest, int dest_start)
  {
    int is, id, stop;
    // Adds the overlap only: as many entries as remain in both arrays from their starts. Example:
    // source of length 5 from 1 into dest of length 3 from 0 adds source[1..3] to dest[0..2].
    stop = Fmath.min((source.length-source_start), (dest.length-dest_start));
    stop = stop + source_start;
    for (is=source_start, id=dest_start; is<stop; is++, id++)
    {
      dest[id] = dest[id] + source[is];
    }
  }

  ///////////////////////////

  public static void addArrayIntoArray(float[] source, float[] dest)
  {
    addArrayIntoArray(source, dest, 0);
  }

  public static void addArrayIntoArray(float[] source, float[] dest, int start)
  {
    addArrayIntoArray(source, 0, dest, start);
  }

  public static void addArrayIntoArray(float[] source, int source_start, float[] dest, int dest_start)
  {
    int is, id, s_start, d_start, s_stop;
    // A negative dest_start is folded into the source offset: dest_start -2 with source_start 0
    // adds source[2] onward to dest[0] onward, as if dest began two cells earlier.
    if (dest_start<=0)
    {
      s_start = source_start-dest_start;
      d_start = 0;
    }
    else
    {
      s_start = source_start;
      d_start = dest_start;
    } 
    // Then adds only the overlap of the two arrays from those starts.
    s_stop = Fmath.min((source.length-s_start), (dest.length-d_start));
    s_stop = s_stop + s_start;
    for (is=s_start, id=d_start; is<s_stop; is++, id++)
    {
      dest[id] = dest[id] + source[is];
    }
  }

  ///////////////////////////

  public static void addArrayIntoArray(double[] source, double[] dest)
  {
    addArrayIntoArray(source, dest, 0);
  }

  public static void addArrayIntoArray(double[] source, double[] dest, int start)
  {
    int i, id, stopp1;
    // start must be 0 or more; the addition stops at the end of either array.
    stopp1 = Fmath.min((source.length), (dest.length-start));
    for (i=0, id=start; i<stopp1; i++, id++)
    {
      dest[id] = dest[id] + source[i];
    }
  }

  /////////////////////////////////////////////////////////////////

  public static float[] sumArrays(float[] source1, float[] source2)
  {
    int length = source1.length;
    // Returns null when the lengths differ.
    if (length != source2.length) return null;
    float[] res = new float[length];
    for (int i=0; i<length; i++)
    {
      res[i] = source1[i] + source2[i];
    }
    return res;
  }

  ///////////////////////////

  public static double[] sumArrays(double[] source1, double[] source2)
  {
    int length = source1.length;
    if (length != source2.length) return null;
    double[] res = new double[length];
    for (int i=0; i<length; i++)
    {
      res[i] = source1[i] + source2[i];
    }
    return res;
  }

  /////////////////////////////////////////////////////////////////

  public static byte aDotB(byte[] aa, byte[] bb)
  {
    byte sum = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
      // sum is a byte, so += casts each step back to byte and the result wraps modulo 256 as a
      // signed value; the shorter array sets the length.
      sum += aa[i] * bb[i];
    }
    return sum;
  }

  ///////////////////////////

  public static int aDotB(int[] aa, int[] bb)
  {
    int sum = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
      // Uses the shorter array's length; the int sum wraps on overflow.
      sum += aa[i] * bb[i];
    }
    return sum;
  }

  ///////////////////////////

  public static float aDotB(float[] aa, float[] bb)
  {
    float sum = 0;
    int length = aa.length;
    // Mismatched lengths return -1.010101E6 instead of a dot product.
    if (length != bb.length) return (float) -1.010101E6;
    float[] res = new float[length];
    for (int i=0; i<length; i++)
    {
      sum += aa[i] * bb[i];
    }
    return sum;
  }

  ///////////////////////////

  public static float aDotB(float[] a, int a_start, float[] b, int b_start, int length)
  {
    float sum=0;
    // If either start is negative, both move forward by the same offset, keeping the pairing,
    // until the more negative one reaches 0, and length shrinks by the same amount. Example:
    // a_start -2, b_start 0, length 5 becomes a_start 0, b_start 2, length 3.
    if (a_start < 0 || b_start < 0) {
	int offset = -Math.min(a_start, b_start);
	length -= offset;
	a_start +=offset;
	b_start +=offset;
    }
    // Stops at the end of either array, so a template running past the data is cut off there.
    for (int i=0, ai=a_start, bi=b_start; i<length && ai<a.length && bi<b.length; i++, ai++, bi++)
    {
	if (ai >= 0 && bi >= 0)
	sum += a[ai] * b[bi];
    }
    return sum;
  }

  ///////////////////////////

  public static double aDotB(double[] aa, double[] bb)
  {
    double sum = 0;
    int length = aa.length;
    // Same length rule and -1.010101E6 return as the float version.
    if (length != bb.length) return -1.010101E6;
    double[] res = new double[length];
    for (int i=0; i<length; i++)
    {
      sum += aa[i] * bb[i];
    }
    return sum;
  }

  ///////////////////////////
 public static int sumSquaredDifference(int[] aa, int[] bb)
  {
    int ssd = 0;
    // Only the common prefix of the two arrays is compared; the int total wraps on overflow.
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
	int diff = aa[i] - bb[i];
      ssd += diff * diff;
    }
    return ssd;
  }

  public static long sumSquaredDifference(long[] aa, long[] bb)
  {
    long ssd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
	long diff = aa[i] - bb[i];
      ssd += diff * diff;
    }
    return ssd;
  }

  public static float sumSquaredDifference(float[] aa, float[] bb)
  {
    float ssd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
	float diff = aa[i] - bb[i];
      ssd += diff * diff;
    }
    return ssd;
  }

  public static double sumSquaredDifference(double[] aa, double[] bb)
  {
    double ssd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
	double diff = aa[i] - bb[i];
      ssd += diff * diff;
    }
    return ssd;
  }

  //////////////////////////
  //  returns (vecA . vecB) / (||vecA|| * ||vecB||)
  public static double cosineDistance(int[] aa, int[] bb)
  {
    int abd = 0;
    int asd = 0;
    int bsd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
      {
	asd += aa[i] * aa[i];
	bsd += bb[i] * bb[i];
	abd += aa[i] * bb[i];
    }
    // Divides by a double product, so the division is floating point; the value lies in [-1, 1],
    // and a zero vector gives NaN. Example: {1, 0} and {1, 1} give 1/√2, about 0.707.
    double cd = abd / (Fmath.sqrt((double) asd) * Fmath.sqrt((double) bsd)); 
    return cd;
  }

  public static double cosineDistance(long[] aa, long[] bb)
  {
    long abd = 0;
    long asd = 0;
    long bsd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
      {
	asd += aa[i] * aa[i];
	bsd += bb[i] * bb[i];
	abd += aa[i] * bb[i];
    }
    // Same computation as the int version with long accumulators.
    double cd = abd / (Fmath.sqrt(asd) * Fmath.sqrt(bsd)); 
    return cd;
  }

  public static double cosineDistance(float[] aa, float[] bb)
  {
    double abd = 0;
    double asd = 0;
    double bsd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
	// Products are formed in float, then added to double accumulators.
	asd += aa[i] * aa[i];
	bsd += bb[i] * bb[i];
	abd += aa[i] * bb[i];
    }
    double cd = abd / (Fmath.sqrt(asd) * Fmath.sqrt(bsd)); 
    return cd;
  }

  public static double cosineDistance(double[] aa, double[] bb)
  {
    double abd = 0;
    double asd = 0;
    double bsd = 0;
    int length = Math.min(aa.length, bb.length);
    for (int i=0; i<length; i++)
    {
	asd += aa[i] * aa[i];
	bsd += bb[i] * bb[i];
	abd += aa[i] * bb[i];
    }
    double cd = abd / (Fmath.sqrt(asd) * Fmath.sqrt(bsd)); 
    return cd;
  }

  ///////////////////////////
  
  public static void multiplyArrayEntriesPairwise(float[] source, float[] dest)
  {
    int i, stopp1;
    // Multiplies dest in place by source over the shorter of the two lengths.
    stopp1 = Fmath.min((source.length), (dest.length));
    for (i=0; i<stopp1; i++)
    {
      dest[i] = dest[i] * source[i];
    }
  }

  public static void multiplyArrayEntriesPairwise(double[] source, double[] dest)
  {
    int i, stopp1;
    stopp1 = Fmath.min((source.length), (dest.length));
    for (i=0; i<stopp1; i++)
    {
      dest[i] = dest[i] * source[i];
    }
  }

  ///////////////////////////

  public static void multiplyArrayEntriesPairwise(float[] a, float[] b, float[] dest)
  {
    int i, stopp1;
    // Bounded by a and dest only, so b must be at least that long.
    stopp1 = Fmath.min((a.length), (dest.length));
    for (i=0; i<stopp1; i++)
    {
      dest[i] = a[i] * b[i];
    }
  }

  public static void multiplyArrayEntriesPairwise(double[] a, double[] b, double[] dest)
  {
    int i, stopp1;
    stopp1 = Fmath.min((a.length), (dest.length));
    for (i=0; i<stopp1; i++)
    {
      dest[i] = a[i] * b[i];
    }
  }

  ///////////////////////////

  public static void multiplyArrayByScalar(float[] array, float scalar)
  {
    int i, stopp1;
    stopp1 = array.length;
    for (i=0; i<stopp1; i++)
    {
      array[i] = scalar * array[i];
    }
  }

  public static void multiplyArrayByScalar(float[] source, float[] dest, float scalar)
  {
    int i, stopp1;
    stopp1 = Fmath.min((source.length), (dest.length));
    for (i=0; i<stopp1; i++)
    {
      dest[i] = scalar * source[i];
    }
  }

  ///////////////////////////
  
  public static void addValueToArray(byte[] array, byte value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      // Byte addition wraps: 250 plus 10 stores 4.
      array[i] += value;
    }
  }

  public static void addValueToArray(byte[] array, int value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      array[i] += value;
    }
  }

  ////////////////////////////

  public static void addValueToArrayClip(byte[] array, byte value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      // Works on the unsigned value and clips only at 255: 250 + 10 gives 255. A result below 0 is
      // stored by its low byte, so 5 + (-10) gives 251.
      int real_val = array[i] & 0xff;
      int new_val = real_val + value;
      new_val = (new_val > 255) ? 255 : new_val;
      array[i] = (byte) (new_val & 0xff);
    }
  }

  public static void addValueToArrayClip(byte[] array, int value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      int real_val = array[i] & 0xff;
      int new_val = real_val + value;
      new_val = (new_val > 255) ? 255 : new_val;
      array[i] = (byte) (new_val & 0xff);
    }
  }

  ////////////////////////////

  public static void addValueToArray(int[] array, int value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      array[i] += value;
    }
  }

  //////////////////////////

  public static void addValueToArray(float[] array, float value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      array[i] += value;
    }
  }

  ///////////////////////////

  public static void multiplyArrayByScalar(double[] array, double scalar)
  {
    int i, stopp1;
    stopp1 = array.length;
    for (i=0; i<stopp1; i++)
    {
      array[i] = scalar * array[i];
    }
  }

  public static void multiplyArrayByScalar(double[] source, double[] dest, double scalar)
  {
    int i, stopp1;
    stopp1 = Fmath.min((source.length), (dest.length));
    for (i=0; i<stopp1; i++)
    {
      dest[i] = scalar * source[i];
    }
  }

  ///////////////////////////

  public static void addValueToArray(double[] array, double value)
  {
    int size = array.length;
    for (int i=0; i<size; i++)
    {
      array[i] += value;
    }
  }

  /////////////////////////////////////////////////////////////////

  public static boolean[] copy1dArray(boolean[] source)
  {
    int i;
    int length = source.length;
    boolean[] result = new boolean[length];

    for (i=0; i<length; i++)
    {
      result[i] = source[i];
    }
    return result;
  }

  public static boolean[] copy1dArray(boolean[] source, boolean[] dest)
  {
    int i;
    int length = source.length;
    // Reuses dest when it is long enough and otherwise allocates; callers must use the returned
    // array, since a short dest is left unchanged.
    if (dest.length<length) dest = new boolean[length];

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
    return dest;
  }

  public static void copy1dArray2(boolean[] source, boolean[] dest)
  {
    int i;
    // Copies only the common prefix and never allocates.
    int length=Fmath.min(source.length, dest.length);

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
  }

  /////////////////////////////////////////////////////////////////

  public static int[] copy1dArray(int[] source)
  {
    int i;
    int length = source.length;
    int[] result = new int[length];

    for (i=0; i<length; i++)
    {
      result[i] = source[i];
    }
    return result;
  }

  public static int[] copy1dArray(int[] source, int[] dest)
  {
    int i;
    int length = source.length;
    if (dest.length<length) dest = new int[length];

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
    return dest;
  }

  public static void copy1dArray2(int[] source, int[] dest)
  {
    int i;
    int length=Fmath.min(source.length, dest.length);

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
  }

  /////////////////////////////////////////////////////////////////

  public static int[][] copy2dArray(int[][] source)
  {
    int i, j;
    int dim1 = source.length;
    // Row 0's length sets every row's width, so the source must be rectangular.
    int dim2 = source[0].length;
    int[][] dest = new int[dim1][dim2];

    for (i=0; i<dim1; i++)
    {
      for (j=0; j<dim2; j++)
      {
	dest[i][j] = source[i][j];
      }
    }
    return dest;
  }

  public static boolean copy2dArray(int[][] source, int[][] dest)
  {
    int i, j;
    int dim1 = source.length;
    int dim2 = source[0].length;

    // Returns false on a row-count mismatch before copying anything; a row-length mismatch is
    // found only when that row is reached, so the earlier rows are already copied.
    if (dest.length != source.length) return false;

    for (i=0; i<dim1; i++)
    {
      for (j=0; j<dim2; j++)
      {
	if (dest[i].length != source[i].length) return false;
	dest[i][j] = source[i][j];
      }
    }
    return true;
  }

  /////////////////////////////////////////////////////////////////

  public static float[] copy1dArray(float[] source)
  {
    int i;
    int length = source.length;
    float[] result = new float[length];

    for (i=0; i<length; i++)
    {
      result[i] = source[i];
    }
    return result;
  }

  public static float[] copy1dArray(float[] source, float[] dest)
  {
    int i;
    int length = source.length;
    if (dest.length<length) dest = new float[length];

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
    return dest;
  }

  public static void copy1dArray2(float[] source, float[] dest)
  {
    int i;
    int length=Fmath.min(source.length, dest.length);

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
  }

  /////////////////////////////////////////////////////////////////

  public static float[][] copy2dArray(float[][] source)
  {
    int i, j;
    int dim1 = source.length;
    int dim2 = source[0].length;
    float[][] dest = new float[dim1][dim2];

    for (i=0; i<dim1; i++)
    {
      for (j=0; j<dim2; j++)
      {
	dest[i][j] = source[i][j];
      }
    }
    return dest;
  }

  public static boolean copy2dArray(float[][] source, float[][] dest)
  {
    int i, j;
    int dim1 = source.length;
    int dim2 = source[0].length;

    if (dest.length != source.length) return false;

    for (i=0; i<dim1; i++)
    {
      for (j=0; j<dim2; j++)
      {
	if (dest[i].length != source[i].length) return false;
	dest[i][j] = source[i][j];
      }
    }
    return true;
  }

  /////////////////////////////////////////////////////////////////

  public static double[] copy1dArray(double[] source)
  {
    int i;
    int length = source.length;
    double[] result = new double[length];

    for (i=0; i<length; i++)
    {
      result[i] = source[i];
    }
    return result;
  }

  public static void copy1dArray2(double[] source, double[] dest)
  {
    int i;
    int length=Fmath.min(source.length, dest.length);

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
  }

  public static double[] copy1dArray(double[] source, double[] dest)
  {
    int i;
    int length = source.length;
    if (dest.length<length) dest = new double[length];

    for (i=0; i<length; i++)
    {
      dest[i] = source[i];
    }
    return dest;
  }
  public static double[] copy1dArray(double[] source, double[] dest, int source_offset, int dest_offset)
  {
    int i_s, i_d;
    int length = source.length;

    // Copies from the two offsets onward until either array ends. Example: source of length 4 from
    // 1 into dest of length 10 from 5 fills dest[5..7].
    for (i_s=source_offset, i_d=dest_offset; i_s < source.length && i_d < dest.length; i_s++, i_d++)
    {
      dest[i_d] = source[i_s];
    }
    return dest;
  }

  /////////////////////////////////////////////////////////////////

  public static double[][] copy2dArray(double[][] source)
  {
    int i, j;
    int dim1 = source.length;
    int dim2 = source[0].length;
    double[][] dest = new double[dim1][dim2];

    for (i=0; i<dim1; i++)
    {
      for (j=0; j<dim2; j++)
      {
	dest[i][j] = source[i][j];
      }
    }
    return dest;
  }

  public static boolean copy2dArray(double[][] source, double[][] dest)
  {
    int i, j;
    int dim1 = source.length;
    int dim2 = source[0].length;

    if (dest.length != source.length) return false;

    for (i=0; i<dim1; i++)
    {
      for (j=0; j<dim2; j++)
      {
	if (dest[i].length != source[i].length) return false;
	dest[i][j] = source[i][j];
      }
    }
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////////////////


  public static void clearArray(boolean[] b_array) { setArrayValues(b_array, false); }
  public static void setArrayValues(boolean[] b_array, boolean val) {setArrayValues(b_array, val, 0, b_array.length-1); }
  /**
   * Fills indices 0 to to_index inclusive.
   */
  public static void setArrayValues(boolean[] b_array, boolean val, int to_index) {setArrayValues(b_array, val, 0, to_index); }
  public static void setArrayValues(boolean[] b_array, boolean val, int from_index, int to_index)
  {
    // to_index is inclusive.
    for (int i=from_index; i<=to_index; i++) b_array[i] = val;
  }

  //////////////

  public static void setArrayValues(boolean[][] b_array, boolean val)
  {
    int length = b_array.length;
    for (int i=0; i<length; i++) setArrayValues(b_array[i], val);
  }

  ////////////////////////////////////////////////////////////////////////////////////////

  public static void clearArray(byte[] b_array) { setArrayValues(b_array, (byte) 0); }
  public static void setArrayValues(byte[] b_array, byte val) {setArrayValues(b_array, val, 0, b_array.length-1); }
  public static void setArrayValues(byte[] b_array, byte val, int to_index) {setArrayValues(b_array, val, 0, to_index); }
  public static void setArrayValues(byte[] b_array, byte val, int from_index, int to_index)
  {
    for (int i=from_index; i<=to_index; i++) b_array[i] = val;
  }

  //////////////

  public static void setArrayValues(byte[][] b_array, byte val)
  {
    int length = b_array.length;
    for (int i=0; i<length; i++) setArrayValues(b_array[i], val);
  }

  ////////////////////////////////////////////////////////////////////////////////////////

  public static void clearArray(int[] int_array) { setArrayValues(int_array, 0); }
  public static void setArrayValues(int[] int_array, int val) {setArrayValues(int_array, val, 0, int_array.length-1); }
  public static void setArrayValues(int[] int_array, int val, int to_index) {setArrayValues(int_array, val, 0, to_index); }
  public static void setArrayValues(int[] int_array, int val, int from_index, int to_index)
  {
    for (int i=from_index; i<=to_index; i++) int_array[i] = val;
  }

  //////////////

  public static void setArrayValues(int[][] int_array, int val)
  {
    int length = int_array.length;
    for (int i=0; i<length; i++) setArrayValues(int_array[i], val);
  }

  ////////////////////////////////////////////////////////////////////////////////////////

  public static void clearArray(long[] long_array) { setArrayValues(long_array, 0L); }
  public static void setArrayValues(long[] long_array, long val) {setArrayValues(long_array, val, 0, long_array.length-1); }
  public static void setArrayValues(long[] long_array, long val, int to_index) {setArrayValues(long_array, val, 0, to_index); }
  public static void setArrayValues(long[] long_array, long val, int from_index, int to_index)
  {
    for (int i=from_index; i<=to_index; i++) long_array[i] = val;
  }

  //////////////

  public static void setArrayValues(long[][] long_array, long val)
  {
    int length = long_array.length;
    for (int i=0; i<length; i++) setArrayValues(long_array[i], val);
  }

  ////////////////////////////////////////////////////////////////////////////////////////

  public static void clearArray(float[] float_array) { setArrayValues(float_array, (float) 0.0); }
  public static void setArrayValues(float[] float_array, float val) {setArrayValues(float_array, val, 0, float_array.length-1); }
  public static void setArrayValues(float[] float_array, float val, int to_index) {setArrayValues(float_array, val, 0, to_index); }
  public static void setArrayValues(float[] float_array, float val, int from_index, int to_index)
  {
    for (int i=from_index; i<=to_index; i++) float_array[i] = val;
  }

  //////////////

  public static void setArrayValues(float[][] float_array, int val)
  {
    int length = float_array.length;
    // The int val is widened to float for every row.
    for (int i=0; i<length; i++) setArrayValues(float_array[i], val);
  }

  ////////////////////////////////////////////////////////////////////////////////////////

  public static void clearArray(double[] double_array) { setArrayValues(double_array, 0.0); }
  public static void setArrayValues(double[] double_array, double val) {setArrayValues(double_array, val, 0, double_array.length-1); }
  public static void setArrayValues(double[] double_array, double val, int to_index) {setArrayValues(double_array, val, 0, to_index); }
  public static void setArrayValues(double[] double_array, double val, int from_index, int to_index)
  {
    for (int i=from_index; i<=to_index; i++) double_array[i] = val;
  }

  //////////////

  public static void setArrayValues(double[][] double_array, double val)
  {
    int length = double_array.length;
    for (int i=0; i<length; i++) setArrayValues(double_array[i], val);
  }

  ////////////////////////////////////////////////////////////////////////////////////////

  public static boolean testArraysIdentical(int[] arr1, int[] arr2)
  {
    // Two null arguments also return false.
    if (arr1 == null) return false;
    if (arr2 == null) return false;
    if (arr1.length != arr2.length) return false;
    int length = arr1.length;
    for (int i=0; i<length; i++)
    {
      if (arr1[i] != arr2[i]) return false;
    }
    return true;
  }

  ////////////////

  public static int returnIndexOfArrayEntry(int[] array, int target_val)
  {
    for (int i=0; i<array.length; i++)
    {
      // The first match wins; -1 means the value is absent.
      if (array[i] == target_val) return i;
    }
    return -1;
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static int[] histogramArrayValues(int[] value_array, int min_value, int max_value)
  {
    // The array has max_value-min_value+1 bins but is indexed by the raw value, not by
    // value-min_value, so every value must lie in 0..max_value-min_value; with min_value 0 that is
    // 0..max_value.
    int[] hist_array = new int[max_value-min_value+1];
    int size = value_array.length;

    for(int i=0; i<size; i++)
    {
      hist_array[value_array[i]]++;
    }
    return hist_array;
  }

  ///////////////////////////

  public static int[] histogramArrayValues(byte[] value_array, int min_value, int max_value)
  {
    int[] hist_array = new int[max_value-min_value+1];
    int size = value_array.length;
    int value;

    for(int i=0; i<size; i++)
    {
      // Bins are indexed by unsigned byte value, so max_value-min_value+1 must exceed the largest
      // unsigned byte present.
      value = (value_array[i] & 0xff);
      hist_array[value]++;
    }
    return hist_array;
  }  

  ///////////////////////////

  public static int[] histogramArrayValues(byte[][] value_array, int min_value, int max_value)
  {
    int w = value_array.length;
    int h = value_array[0].length;

    int[] hist_array = new int[max_value-min_value+1];
    int size = value_array.length;
    int value;

    for (int y=0; y<h; y++)
    {
      for(int x=0; x<w; x++)
      {
	// The first index is read as x and the second as y, and every row is assumed to share row 0's
	// length.
	value = (value_array[x][y] & 0xff);
	hist_array[value]++;
      }
    }
    return hist_array;
  }

  ///////////////////////////

  public static int[] histogramArrayValues(byte[][] value_array, int x_min, int y_min, int x_max, int y_max, int min_value, int max_value)
  {
    int w = value_array.length;
    int h = value_array[0].length;

    // Clamps the inclusive rectangle to the array bounds before counting.
    x_min = Fmath.max(0, x_min);
    y_min = Fmath.max(0, y_min);
    x_max = Fmath.min(value_array.length-1, x_max);
    y_max = Fmath.min(value_array[0].length-1, y_max);

    int[] hist_array = new int[max_value-min_value+1];
    int size = value_array.length;
    int value;

    for (int y=y_min; y<=y_max; y++)
    {
      for(int x=x_min; x<=x_max; x++)
      {
	value = (value_array[x][y] & 0xff);
	hist_array[value]++;
      }
    }
    return hist_array;
  }

  ///////////////////////////////////////////////////////////

  public static float[] histogramFeatureVector (int[] hist, int numBins) {
	float[] histNorm = new float[hist.length]; 
	// Normalises the counts to sum 1 in floats; an all-zero histogram leaves histNorm all zeros.
	ArrayUtils.normalizeArraySum(hist, histNorm, 1);
	float[] features = histogramFeatureVector(histNorm, numBins); 
	return features;
  }

  public static float[] gaussCurve(float mu, float sigma, float x_start, float delta, int length) {
	float[] gaussCurve = new float[length];
	float x_in = x_start;
	for (int i=0; i<gaussCurve.length; i++) {
	  // x advances by repeated addition of delta from x_start.
	  gaussCurve[i] = Fmath.gauss(x_in, mu, sigma);
	  x_in += delta;
	}
	return gaussCurve;
  }
  
  public static float[] histogramFeatureVector (float[] hist, int numBins) {
	float[] features = new float[numBins]; 
	float[] binBorders = new float[numBins+1];
	// Bins may span a fractional number of histogram entries: 100 entries and 10 bins give
	// binWidth 10.
	float binWidth = hist.length/(float)numBins;
	binBorders[0] = 0;
	for (int i=1; i<=numBins; i++) {
	  binBorders[i] = i*binWidth;
	}
	// gaussian curve defined according to bin overlaps
	int numBinCoveredByGaussianCurve = 3;
	// numBinCoveredByGaussianCurve/2 is integer division, 1 here, so mu = 1.5 times binWidth, the
	// middle of the curve's second bin. With binWidth 10, mu is 15.
	float mu = binWidth*(.5f + numBinCoveredByGaussianCurve/2); 
	float valueAtBinBorder = .5f;
	float inputAtBinBorder = binWidth*(numBinCoveredByGaussianCurve/2);
	// The input one bin width from the curve's start, together with mu and 0.5, is passed to
	// Fmath.gaussSigma to get sigma.
	float sigma = Fmath.gaussSigma(inputAtBinBorder, mu, valueAtBinBorder);
	// The curve spans three bins plus one sample: 31 samples for binWidth 10.
	int gaussCurveLength = (int)(binWidth*numBinCoveredByGaussianCurve) + 1;
	float x_start = 0f;
	float x_delta = 1f;
	float[] gaussCurve = gaussCurve(mu, sigma, x_start, x_delta, gaussCurveLength);
	
	// compute the correlation for each bin
	for (int i=0; i<numBins; i++) {
	  // parts of the curve that cross the histogram borders are skipped by aDotB
	  int length = gaussCurveLength;
	  int g_start = 0;
	  // Starts the curve one bin before bin i, so its mu lands on the centre of bin i: with
	  // binWidth 10, bin 0's curve starts at -10 and peaks at index 5.
	  int h_start = Math.round((i - numBinCoveredByGaussianCurve/2) * binWidth);
	  // aDotB shifts both starts when h_start is negative, dropping the curve samples that lie
	  // left of the histogram.
	  features[i] = ArrayUtils.aDotB(hist, h_start, gaussCurve, g_start, length);
	}
	return features;
  }

  /**
   * Plots each bin's curve at its offset in a zero array the size of hist, the first without and
   * the rest with overplot, then overlays hist and the feature vector, each on its own y range.
   */
  public static void FPlotHistogramFeatureVector(float[] hist, float[] gaussCurve, int numBins, int numBinCoveredByGaussianCurve, float[] features) {
	boolean overplot_p = false;
	float y_max = maxValueIn1dArray(gaussCurve);
	float binWidth = hist.length/(float)numBins;
	for (int i=0; i<numBins; i++) {
	  float[] gCurveExt = new float[hist.length];
	  int gcStart = 0;
	  int gceStart = Math.round((i - numBinCoveredByGaussianCurve/2) * binWidth);
	  // A curve starting left of index 0 is trimmed by starting that many samples into gaussCurve,
	  // matching the cut that aDotB makes.
	  if (gceStart < 0) {
	    gcStart -= gceStart;
	    gceStart = 0;
	  }
	  addArrayIntoArray(gaussCurve, gcStart, gCurveExt, gceStart);
	  Fplot.fplot(gCurveExt, 0, gCurveExt.length-1, 0f, y_max, overplot_p);
	  overplot_p = true;
	}
	Fplot.fplot(hist, 0, hist.length-1, 0f, maxValueIn1dArray(hist), true);
	Fplot.fplot(features, 0, features.length-1, 0f, maxValueIn1dArray(features), true);
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////


  public static void simpleSmoothHistogram(int[] hist_array)
  {
    int size = hist_array.length;
    for (int i=0; i<size-1; i++)
    {
      // In place, each entry becomes the integer mean of itself and its right neighbour, which has
      // not yet been updated; the last entry is unchanged. Example: {0, 4, 2} becomes {2, 3, 2}.
      hist_array[i] = (hist_array[i] + hist_array[i+1])/2;
    }
  }

  /////////////////////////////////

  public static int[] histogramArrayValues(float[] value_array, float min_value, float max_value, int nbins)
  {
    int[] hist_array = new int[nbins];
    int size = value_array.length;
    float bin_size = (max_value-min_value)/nbins;
    int bin;

    for(int i=0; i<size; i++)
    {
      // Truncation picks the bin; a value equal to max_value would land in bin nbins and is moved
      // into the last one. Example: min 0, max 10, 5 bins of width 2: 3.9 goes to bin 1 and 10 to
      // bin 4. Values must not lie below min_value.
      bin = (int) ((value_array[i]-min_value)/bin_size);
      bin = Fmath.min(bin, (nbins-1));
      hist_array[bin]++;
    }
    return hist_array;
  }

  public static int[] histogramArrayValues(double[] value_array, double min_value, double max_value, int nbins)
  {
    int[] hist_array = new int[nbins];
    int size = value_array.length;
    double bin_size = (max_value-min_value)/nbins;
    int bin;

    for(int i=0; i<size; i++)
    {
      bin = (int) ((value_array[i]-min_value)/bin_size);
      bin = Fmath.min(bin, (nbins-1));
      hist_array[bin]++;
    }
    return hist_array;
  }

  /////////////////////////////////

  public static int findModeOfMassagedHistogram(int[] hist_array, int n_smoothing_passes)
  {
    // Works on a copy so the caller's histogram keeps its counts.
    int[] hist_array_copy = copy1dArray(hist_array);
    return massageHistogramFindMode(hist_array_copy, n_smoothing_passes, 0, hist_array.length-1);
  }

  public static int findModeOfMassagedHistogram(int[] hist_array, int n_smoothing_passes, int min_index, int max_index)
  {
    int[] hist_array_copy = copy1dArray(hist_array);
    // Clamps the search range to the array before searching.
    return massageHistogramFindMode(hist_array_copy, n_smoothing_passes, Fmath.max(0, min_index), Fmath.min(max_index, (hist_array.length-1)));
  }

  public static int massageHistogramFindMode(int[] hist_array, int n_smoothing_passes, int min_index, int max_index)
  {
    // Empties the two end bins of the copy before smoothing, so counts at the extremes cannot win
    // the mode.
    hist_array[0] = 0;
    hist_array[(hist_array.length-1)] = 0;
    for (int i=0; i<n_smoothing_passes; i++)
    {
      // Each pass is one in-place simpleSmoothHistogram.
      simpleSmoothHistogram(hist_array);
    }
    return findModeOfHistogram(hist_array, min_index, max_index);
  }

  /////////////////////////////////

  public static int findModeOfHistogram(int[] hist_array)
  {
    return findModeOfHistogram(hist_array, 0, (hist_array.length-1));
  }

  public static int findModeOfHistogram(int[] hist_array, int min_index, int max_index)
  {
    int max_count, max_count_index;
    max_count = max_count_index = 0;

    for (int i=min_index; i<=max_index; i++)
    {
      // Strict > keeps the first of tied peaks; if no count in range is above 0, the answer is 0
      // even when min_index is higher.
      if (hist_array[i] > max_count)
      {
	max_count = hist_array[i];
	max_count_index = i;
      }     
    }
    return max_count_index;
  }

  /////////////////////////////////

  public static double findWeightedHistogramMode(int[] hist_array, int min_index, int max_index)
  {
    double weighted_index_sum = 0;
    double hist_sum = 0;

    for (int i=min_index; i<=max_index; i++)
    {
      weighted_index_sum += i*hist_array[i];
      hist_sum += hist_array[i];
    }

    // Count-weighted mean bin index; a range with no counts gives NaN.
    double ave = weighted_index_sum/hist_sum;
    return ave;
  }

  /////////////////////////////////

  // finds the mode that is the biggest mode of the histogram, i.e. the one that has the largest difference between itself and the
  // lowest trough to its left
  // Returns the {index, value} pair of that local maximum

  public static int[] findBiggestModeOfHistogramAfterTrough(int[] hist_array, int min_index, int max_index)
  {
    int trough_value, this_peak_trough_diff, i_left, i_right, best_peak_trough_diff;
    int[] local_max_right, best_index_value;
    int[][] local_maxima;

    best_index_value = new int[2];
    best_peak_trough_diff = 0;
    // Finds peaks within the range as {index, value} pairs; if there are none the result is {0,
    // 0}.
    local_maxima = findLocalMaximaInArray(hist_array, min_index, max_index);
    if (local_maxima.length < 1) return new int[2];
    i_left = min_index;
    trough_value = hist_array[min_index];

    for (int local_max_index=0; local_max_index < local_maxima.length; local_max_index++)
    {
      local_max_right = local_maxima[local_max_index];
      i_right = local_max_right[0];
      // trough_value is never reset, so for each peak it is the lowest count from min_index up to
      // that peak. Example: {5, 1, 4, 2, 6} has peaks at 0, 2 and 4 with rises 0, 3 and 5, so {4,
      // 6} wins.
      for (int ii=i_left; ii<=i_right; ii++)
      {
	trough_value = Fmath.min(trough_value, hist_array[ii]);
      }
      this_peak_trough_diff = local_max_right[1] - trough_value;
      // Only a strictly larger rise replaces the best, so if every rise is 0 the result stays {0,
      // 0}.
      if (this_peak_trough_diff > best_peak_trough_diff)
      {
	best_peak_trough_diff = this_peak_trough_diff;
	best_index_value = local_max_right;
      }
    }
    return best_index_value;
  }

  /////////////////////////////////

  public static float[] convertIntArrayToFloatArray(int[] int_array)
  {
    int length;
    length = int_array.length;
    float[] float_array = new float[length];
    for (int i=0; i<length; i++)
    {
      float_array[i] = int_array[i];
    }
    return float_array;
  }

  public static double[] convertIntArrayToDoubleArray(int[] int_array)
  {
    int length;
    length = int_array.length;
    double[] double_array = new double[length];
    for (int i=0; i<length; i++)
    {
      double_array[i] = int_array[i];
    }
    return double_array;
  }

  public static int[] convertFloatArrayToIntArray(int[] float_array)
  {
    int length;
    length = float_array.length;
    int[] int_array = new int[length];
    for (int i=0; i<length; i++)
    {
      // Both arrays are int, so this is a plain element copy.
      int_array[i] = float_array[i];
    }
    return int_array;
  }

  public static float[] convertDoubleArrayToFloatArray(double[] double_array)
  {
    int length;
    length = double_array.length;
    float[] float_array = new float[length];
    for (int i=0; i<length; i++)
    {
      // Narrowing cast; values beyond float range become infinities.
      float_array[i] = (float) double_array[i];
    }
    return float_array;
  }

  public static double[] convertFloatArrayToDoubleArray(float[] float_array)
  {
    int length;
    length = float_array.length;
    double[] double_array = new double[length];
    for (int i=0; i<length; i++)
    {
      double_array[i] = float_array[i];
    }
    return double_array;
  }  

  public static int[] returnAboveThresholdIndices(float[] in_array, float threshold)
  {
    int index = 0;
    int length = in_array.length;
    int[] temp_array = new int[length];

    for (int i=0; i<length; i++)
    {
      // The threshold is inclusive; the indices are collected first and then trimmed to their
      // count.
      if (in_array[i] >= threshold)
      {
	temp_array[index] = i;
	index++;
      }
    }
    int[] res_array = new int[index];
    for (int i=0; i<index; i++)
    {
      res_array[i] = temp_array[i];
    }
    return res_array;
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////
  //
  //  A 3-tap boxcar filter
  // 
  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static void boxFilter1dArray(float[] array)
  {
    boxFilter1dArray(array, 0, array.length-1);
  }

  public static void boxFilter1dArray(float[] array, int from, int to)
  {
    // m and r hold the original values ahead of the write position, so each output averages
    // unfiltered inputs even though the array is overwritten in place. Example: {3, 6, 9, 0}
    // becomes {4.5, 6, 5, 4.5}. The range needs at least two entries.
    float m = array[from];
    float r = array[from+1];
    // the ends are the mean of the end value and its neighbor
    float first = 0.5f*(array[from]+array[from+1]);
    float last  = 0.5f*(array[to]+array[to-1]);
    for (int i=from+1; i<to; i++)
    {
      float l = m;
      m = r;
      r = array[i+1];
      array[i] = (l + m + r)/3f;
    }
    array[from] = first;
    array[to] = last;
  }

  public static void simpleDifferenceArray(float[] in_array, float[] out_array, int length)
  {
     // uses forward differencing
    int lm1 = length - 1;
    float in_i = in_array[0];
    for (int i=0; i<lm1; i++)
    {
      out_array[i] = in_array[i+1] - in_i;
      in_i = in_array[i+1];
    }
    // The last slot repeats the previous difference, so length must be at least 2. Example: {1, 4,
    // 6} gives {3, 2, 2}.
    out_array[lm1] = out_array[length - 2];
  }

  public static float[] centerSurroundDifferenceArray(float[] in_array)
  {
    int length = in_array.length;
    int lm1 = length - 1;
    float[] out_array = new float[length];
    out_array[0] = 0;
    for (int i=1; i<lm1; i++)
    {
      // Twice the centre minus both neighbours; the ends stay 0. Example: {1, 3, 2} gives {0, 3,
      // 0}.
      out_array[i] = 2*in_array[i] - in_array[i-1] - in_array[i+1];
    }
    out_array[lm1] = 0;
    return out_array;
  }

  public static void centerSurroundDifferenceArray(float[] in_array, float[] out_array, int length)
  {
    int lm1 = length - 1;
    out_array[0] = 0;
    for (int i=1; i<lm1; i++)
    {
      // Works on the first length entries and writes into the caller's out_array.
      out_array[i] = 2*in_array[i] - in_array[i-1] - in_array[i+1];
    }
    out_array[lm1] = 0;
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////
  //
  //  A 3-tap boxcar filter (ends left unchanged)
  // 
  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static void boxFilter1dArray(double[] array, int from, int to)
  {
    // Same sliding window as the float box filter; here the end values keep their original values.
    double m = array[from];
    double r = array[from+1];
    for (int i=from+1; i<to; i++)
    {
      double l = m;
      m = r;
      r = array[i+1];
      array[i] = (l + m + r)/3.0;
    }
  }

  public static void simpleDifferenceArray(double[] in_array, double[] out_array, int length)
  {
     // uses forward differencing
    int lm1 = length - 1;
    double in_i = in_array[0];
    for (int i=0; i<lm1; i++)
    {
      out_array[i] = in_array[i+1] - in_i;
      in_i = in_array[i+1];
    }
    // Same forward difference and last-slot rule as the float version.
    out_array[lm1] = out_array[length - 2];
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////
  //
  //  A table-sweeping second derivative filter
  //   Look for the first time a second difference goes negative
  // 
  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////

  public static int[] simpleDifferenceArray(int[] in_array)
  {
    int size = in_array.length;
    int[] out_array = new int[size];
    for (int i=0; i<size-1; i++)
    {
      // The order is in[i] minus in[i+1], the negative of the float versions, and the last entry
      // stays 0. Example: {5, 3, 4} gives {2, -1, 0}.
      out_array[i] = in_array[i] - in_array[i+1];
    }
    return out_array;
  }

  /**
   * Knee finder for a histogram that falls off after its peak: a peak pass followed by a
   * projection pass.
   */
  public static int detectKneeInHistogram(int[] in_array)
  {
    int size = in_array.length;
    int max_value = 0;
    int min_index = 0;
    int max_index = 0;
    int last_nonzero_bin_index = -1;
    // Scans downward for the last nonzero bin and the tallest bin, keeping the highest index among
    // ties.
    for (int i=size-1; i>=0; i--)
    {
      if (last_nonzero_bin_index == -1)
      {
	if (in_array[i] != 0) last_nonzero_bin_index = i;
      }
      if (in_array[i] > max_value)
      {
	max_value = in_array[i];
	max_index = i;
      }
    }
    // Scales counts so the peak height equals the last nonzero index, making both axes comparable.
    float scaling_factor = ((float) last_nonzero_bin_index)/((float) max_value);
    // min_proj starts at the peak height rather than at a projection, so a bin is chosen only if
    // its projection is below max_value; otherwise 0 is returned.
    float min_proj = max_value;
    for (int i=max_index; i<size; i++)
    {
      // Right of the peak, the knee is the bin that minimises scaled count plus index. Example:
      // {0, 10, 4, 1, 0} has peak 10 at 1 and last nonzero bin 3, scale 0.3; projections 4, 3.2,
      // 3.3 and 4 put the knee at 2.
      float proj = in_array[i]*scaling_factor + i;
      if (proj < min_proj)
      {
	min_proj = proj;
	min_index = i;
      }
    }
    return min_index;
  }

  /**
   * Range variant: the peak pass runs from i_to down to i_from.
   */
  public static int detectKneeInHistogram(int[] in_array, int i_from, int i_to)
  {
    int size = in_array.length;
    int max_value = 0;
    int min_index = 0;
    int max_index = 0;
    int last_nonzero_bin_index = -1;
    for (int i=i_to; i>=i_from; i--)
    {
      if (last_nonzero_bin_index == -1)
      {
	if (in_array[i] != 0) last_nonzero_bin_index = i;
      }
      if (in_array[i] > max_value)
      {
	max_value = in_array[i];
	max_index = i;
      }
    }
    float scaling_factor = ((float) last_nonzero_bin_index)/((float) max_value);
    float min_proj = max_value;
    // This version searches from i_from rather than from the peak, and stops before i_to.
    for (int i=i_from; i<i_to; i++)
    {
      float proj = in_array[i]*scaling_factor + i;
      if (proj < min_proj)
      {
	min_proj = proj;
	min_index = i;
      }
    }
    return min_index;
  }

  /**
   * Variant with a caller-given count scale and a search that begins at the first nonempty bin at
   * or above i_from.
   */
  public static int detectKneeInHistogram(int[] in_array, int i_from, int i_to, float value_scaling_factor)
  {
    int size = in_array.length;
    int max_value = 0;
    int min_index = 0;
    int max_index = 0;
    int last_nonzero_bin_index = -1;
    // scan upward from i_from for the first nonzero index
    int first_nonzero_above_i_from = i_from;
    // Skips leading empty bins so the later loops start at the first bin with a count.
    for (int i=i_from; i<i_to; i++)
    {
      if (in_array[i] > 0)
      {
        first_nonzero_above_i_from = i;
        break;
      }
    }
    // scan for the last nonzero index at the top, and find the index of the max
    for (int i=i_to; i>=first_nonzero_above_i_from; i--)
    {
      if (last_nonzero_bin_index == -1)
      {
	if (in_array[i] != 0) last_nonzero_bin_index = i;
      }
      if (in_array[i] > max_value)
      {
	max_value = in_array[i];
	max_index = i;
      }
    }
    float min_proj = max_value;
    for (int i=first_nonzero_above_i_from; i<i_to; i++)
    {
      // The caller supplies the count scale here instead of deriving it from the peak.
      float proj = in_array[i]*value_scaling_factor + i;
      if (proj < min_proj)
      {
	min_proj = proj;
	min_index = i;
      }
    }
    return min_index;
  }

  ////////////////

  public static int detectKneeInHistogramAsFirstNegativeSecondDeriv(int[] in_array)
  {
    int size = in_array.length;
    int[] first_diff, second_diff;
    first_diff = simpleDifferenceArray(in_array);
    // Because the int difference is in[i]-in[i+1], differencing twice gives in[i] - 2·in[i+1] +
    // in[i+2], the curvature at i+1. Example: {0, 1, 3, 4} gives {1, -1, -1, 0}, so the answer is
    // 1.
    second_diff = simpleDifferenceArray(first_diff);
    for (int i=0; i<size; i++)
    {
      // The final entries involve the zero left at the end of each difference array.
      if (second_diff[i] < 0) return i;	
    }
    return size-1;
  }

  public static int detectKneeInHistogramAsFirstNegativeSecondDeriv
  (int[] in_array, int initial_index)
  {
    int size = in_array.length;
    int[] first_diff, second_diff;
    first_diff = simpleDifferenceArray(in_array);
    second_diff = simpleDifferenceArray(first_diff);
    // Same test, starting at initial_index.
    for (int i=initial_index; i<size; i++)
    {
      if (second_diff[i] < 0) return i;	
    }
    return size-1;
  }

  public static int detectKneeInHistogramAsFirstSmallMagnitudeFirstDeriv
  (int[] in_array, int initial_index, float thresh_frac)
  {
    int size = in_array.length;
    int cnt, max_abs_first_diff, afd, ave_tail_abs_first_diff, thresh;
    max_abs_first_diff = ave_tail_abs_first_diff = cnt = 0;
    int[] first_diff = simpleDifferenceArray(in_array);
    // first_diff[i] is in[i]-in[i+1], so positive values are falls.
    for (int i=initial_index; i<size; i++) 
    {
      afd = Fmath.abs(first_diff[i]);
      max_abs_first_diff = Fmath.max(afd, max_abs_first_diff);
    }
    // Averages the last size/10 differences; size must be at least 10 so that cnt is not 0 in the
    // integer division.
    for (int i=size-size/10; i<size; i++) {ave_tail_abs_first_diff += Fmath.abs(first_diff[i]); cnt++;}
    ave_tail_abs_first_diff /= cnt;
    // The threshold sits thresh_frac of the way from the tail average to the largest step.
    // Example: tail 2, max 20, frac 0.25 gives 2 + (int) 4.5 = 6.
    thresh = ave_tail_abs_first_diff + ((int) (thresh_frac*((float) (max_abs_first_diff - ave_tail_abs_first_diff))));
    for (int i=initial_index; i<size; i++)
    {
      // The first falling step smaller than the threshold marks the knee; if there is none, size-1
      // is returned.
      if (first_diff[i] > 0 &&
	  Fmath.abs(first_diff[i]) < thresh) return i;	
    }
    return size-1;
  }

  ////////////////

  public static int returnHistogramNthPercentileLoc(int[] histogram_array, double target_percentile)
  {
    int hist_length = histogram_array.length;
    int nth_percentile_value;
    int running_sum = 0;

    int hist_sum = ArrayUtils.sumValuesInArray(histogram_array);
    // The target count is the truncated fraction of the total. Example: {2, 3, 5} with 0.5 targets
    // 5, reached at bin 1; a percentile of 0 returns bin 0.
    nth_percentile_value = (int) (hist_sum*target_percentile);
    for (int i=0; i<hist_length; i++)
    {
      running_sum += histogram_array[i];
      if (running_sum >= nth_percentile_value)
      {
	return i;
      }
    }
    return (histogram_array.length-1);
  }

  public static int returnHistogramNthPercentileLoc(int[] histogram_array, int from_bin, int to_bin, double target_percentile)
  {
    int hist_length = histogram_array.length;
    int nth_percentile_value;
    int running_sum = 0;

    // The total and the search cover only from_bin to to_bin inclusive.
    int hist_sum = ArrayUtils.sumValuesInArray(histogram_array, from_bin, to_bin);
    nth_percentile_value = (int) (hist_sum*target_percentile);
    for (int i=from_bin; i<=to_bin; i++)
    {
      running_sum += histogram_array[i];
      if (running_sum >= nth_percentile_value)
      {
	return i;
      }
    }
    return to_bin;
  }

  ////////////////

  public static double[] replaceValuesWithMaxValueInNeighborhood(double[] array, int neighborhood_hwidth)
  {
    int len = array.length;
    double[] res_array = new double[len];
    int ii_stop;
    double max;
    for (int i=0; i<len; i++)
    {
      // The window is clipped at both ends. Example: {1, 5, 2, 0} with half width 1 gives {5, 5,
      // 5, 2}.
      ii_stop = Fmath.min(len-1, i+neighborhood_hwidth);
      max = array[Fmath.max(0, i-neighborhood_hwidth)];
      for (int ii=Fmath.max(0, i-neighborhood_hwidth); ii<=ii_stop; ii++)
      {
	max = Fmath.max(max, array[ii]);
      }
      res_array[i] = max;
    }
    return res_array;
  }

  ////////////////

  //  Finds center of parabola (x0) fit to the data around the input index

  public static float centerOfParabolaFitToModeHumpWithWraparound(float[] hist_array, int size, int initial_index)
  {
    float a;
    float xm, xl, xr;
    float ym, yl, yr;

    // Fits a parabola through the peak bin and its two neighbours, wrapping at the ends: index 0
    // uses the last bin at x -1, and the last index uses bin 0 at x size.
    xm = initial_index;
    ym = hist_array[initial_index];
    if (initial_index == 0)
    {
      xl = -1;
      yl = hist_array[size-1];
    }
    else
    {
      xl = initial_index-1;
      yl = hist_array[initial_index-1];
    }
    if (initial_index == (size-1))
    {
      xr = size;
      yr = hist_array[0];
    }
    else
    {
      xr = initial_index+1;
      yr = hist_array[initial_index+1];
    }

    float a_numerator, a_denominator, x0;
	    
    a_numerator = (ym-yr)/(xm - xr) - (ym - yl)/(xm-xl);
    a_denominator = (xm*xm - xr*xr)/(xm - xr) - (xm*xm - xl*xl)/(xm-xl);
    // a comes from divided differences and x0 is the vertex -b/(2a). Example: {1, 3, 2} at index 1
    // gives a = -1.5 and x0 about 1.167.
    a = a_numerator/a_denominator;
    x0 = ((ym - yl)/(xm - xl) - a*(xm*xm-xl*xl)/(xm - xl))/(-2*a);
    
    // Wraps the vertex back into 0..size when it falls past an end.
    if (x0 < 0) x0 += (float) size;
    if (x0 > size) x0 -= (float) size;
    return x0;
  }    

  ////////////////

  public static double[] normalizedCorrelation(double[] source_ar, double[] template_ar)
  {
    int source_len = source_ar.length;
    int template_width = template_ar.length;
    // Precomputes per-position source energy over a window as wide as the template; those values
    // are already floored at the window width.
    double[] source_denom = computeSourceDenomShiftingWindowFullsize(source_ar, template_width);
    double[] result_ar = new double[source_len];
    // min_source_denom 0 leaves the precomputed floors as the only lower bound.
    return normalizedCorrelation(source_ar, template_ar, source_denom, result_ar, 0.0);
  }

  public static double[] normalizedCorrelation(double[] source_ar, double[] template_ar, double min_source_denom)
  {
    int source_len = source_ar.length;
    int template_width = template_ar.length;
    double[] source_denom = computeSourceDenomShiftingWindowFullsize(source_ar, template_width);
    double[] result_ar = new double[source_len];
    return normalizedCorrelation(source_ar, template_ar, source_denom, result_ar, min_source_denom);
  }

  /**
   * Core of normalizedCorrelation; result_ar and source_denom must both be at least as long as
   * source_ar, and the template is centred on each result index.
   */
  public static double[] normalizedCorrelation
  (double[] source_ar, double[] template_ar, double[] source_denom, double[] result_ar, double min_source_denom)
  {
    int template_width = template_ar.length;
    int template_hwidth = template_width/2;
    int source_len = source_ar.length;
    int sx, tx, rx;
    double template_val;
    double template_mean, template_diff_from_mean, template_mean2, s_norm;
    template_mean = s_norm = template_mean2 = 0;

    // compute the mean value of the template
    for (tx=0; tx<template_width; tx++)
    {
      template_val = template_ar[tx];
      template_mean += template_val;
    }
    template_mean /= template_width;
    double[] d_template = new double[template_width];
    for (tx=0; tx<template_width; tx++)
    {
      template_val = template_ar[tx];
      template_diff_from_mean = template_val - template_mean;
      // template_mean2 is the template's sum of squared deviations, its energy for the
      // denominator.
      template_mean2 += (template_diff_from_mean*template_diff_from_mean);
      // The template is centred once here; since it sums to zero, correlating it with raw source
      // values equals correlating with mean-removed source values.
      d_template[tx] = template_val - template_mean;
    }

    // compute all results with the full-width template
    double num, denom, d_result;
    // The window for result rx starts at rx - template_hwidth, so the template is centred on rx;
    // taps outside the source are skipped here and corrected by the passes below.
    for (rx=0, sx=-template_hwidth; rx<source_len; rx++, sx++)
    {
      num = denom = 0;
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = d_template[tx];
	num += (template_val*source_ar[sx+tx]);
      }
      double this_source_denom = Fmath.max(min_source_denom, source_denom[rx]);
      // Divides the correlation by the square root of source energy times template energy, with
      // the source energy held at least min_source_denom.
      denom = Fmath.sqrt(this_source_denom*template_mean2);
      d_result = num/denom;
      result_ar[rx] = d_result;
    }

    // recompute the first few results - the ones where only
    // part of the template lies inside the source
    for (rx=0, sx=-template_hwidth; rx<template_hwidth; rx++, sx++)
    {
      // This pass must follow the full pass: it overwrites d_template and template_mean2 with
      // per-position values and re-centres the template over only the taps inside the source.
      num = denom = template_mean = 0.0;
      double tw = 0;
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_mean += template_val;
	tw++;
      }
      // tw counts in-range taps, so the mean covers only the part of the template lying over the
      // source.
      template_mean /= tw;
      template_mean2 = 0;
      // Cleared so that no full-template deviations survive in this position's d_template.
      setArrayValues(d_template, 0.0);
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_diff_from_mean = template_val - template_mean;
        template_mean2 += (template_diff_from_mean*template_diff_from_mean);
	d_template[tx] = template_val - template_mean;
      }
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = d_template[tx];
	num += (template_val*source_ar[sx+tx]);
      }
      double this_source_denom = Fmath.max(min_source_denom, source_denom[rx]);
      denom = Fmath.sqrt(this_source_denom*template_mean2);
      d_result = num/denom;
      result_ar[rx] = d_result;
    }

    // recompute the last few results - again the ones where only
    // part of the template lies inside the source
    for (rx=source_len-template_hwidth, sx=source_len-2*template_hwidth; rx<source_len; rx++, sx++)
    {
      // The last template_hwidth results get the same treatment; sx = rx - template_hwidth
      // continues the centred alignment.
      num = denom = template_mean = 0.0;
      double tw = 0;
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_mean += template_val;
	tw++;
      }
      template_mean /= tw;
      template_mean2 = 0;
      setArrayValues(d_template, 0.0);
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_diff_from_mean = template_val - template_mean;
	  template_mean2 += template_diff_from_mean*template_diff_from_mean;
	  d_template[tx] = template_val - template_mean;
      }
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = d_template[tx];
	num += (template_val*source_ar[sx+tx]);
      }
      double this_source_denom = Fmath.max(min_source_denom, source_denom[rx]);
      denom = Fmath.sqrt(this_source_denom*template_mean2);
      d_result = num/denom;
      result_ar[rx] = d_result;
    }

    return result_ar;
  }

  ////////////////

  public static double[] computeSourceDenomShiftingWindowFullsize(double[] source_ar, int window_width)
  {
    // For each centre position returns n times the variance of the source values in a window of
    // window_width centred there, using running sums in the middle and direct sums at the ends.
    int sx, tx, cx, resx;
    int x_left, x_right, starting_cx, ending_cx;
    double sum, sum2;
    double window_npixels, source_val;
    double source_val_l, source_val_r, min_denom;

    // Every denominator is floored at the window width, so flat stretches cannot give a zero or
    // tiny divisor.
    min_denom = window_width;
      
    int window_hwidth = window_width/2;
    int source_len = source_ar.length;

    window_hwidth = window_width/2;
    double[] denom = new double[source_len];

    starting_cx = window_hwidth;
    ending_cx = source_len - window_hwidth;
    sum = sum2 = 0;
    // Seeds the running sums over the first full window, whose centre is window_hwidth; source_len
    // must be at least window_width.
    for (sx=0; sx<window_width; sx++)
    {
      sum += source_ar[sx];
      sum2 += source_ar[sx]*source_ar[sx];
    }
    // Sum of squares minus squared sum over n, which is n times the window variance. Example:
    // window 3 over {1, 2, 3} gives 14 - 36/3 = 2, raised to the floor 3.
    denom[window_hwidth] = Fmath.max(min_denom, (sum2 - (sum*sum)/((double) window_width)));
    for (resx=starting_cx+1, cx=resx; cx<ending_cx; cx++, resx++)
    {
      sx = cx-window_hwidth;
      x_left = sx-1;
      x_right = x_left + window_width;
      // Slides the window one step: drops the value left of the new window and adds the new right
      // end, updating both sums in constant time.
      source_val_l = source_ar[x_left];
      source_val_r = source_ar[x_right];
      sum -= source_val_l;
      sum += source_val_r;
      sum2 -= source_val_l*source_val_l;
      sum2 += source_val_r*source_val_r;
      denom[cx] = Fmath.max(min_denom, (sum2 - (sum*sum)/((double) window_width)));
    }
    // The first positions are recomputed from scratch over the in-range part of a centred window,
    // dividing by the pixels actually present.
    for (cx=0; cx<window_hwidth; cx++)
    {
      sx = cx-window_hwidth;
      sum = sum2 = 0;
      window_npixels = 0;
      for (tx=0; tx<window_width; tx++)
      {
	if ((sx+tx)<0) continue;
	source_val = source_ar[sx+tx];
	sum += source_val;
	sum2 += (source_val*source_val);
	window_npixels++;
      }
      denom[cx] = Fmath.max(min_denom, (sum2 - (sum*sum)/window_npixels));
    }
    // The last positions likewise, dropping taps that fall past the end.
    for (cx=source_len-window_hwidth; cx<source_len; cx++)
    {
      sx = cx-window_hwidth;
      sum = sum2 = 0;
      window_npixels = 0;
      for (tx=0; tx<window_width; tx++)
      {
	if ((sx+tx)>=source_len) continue;
	source_val = source_ar[sx+tx];
	sum += source_val;
	sum2 += (source_val*source_val);
	window_npixels++;
      }
      denom[cx] = Fmath.max(min_denom, (sum2 - (sum*sum)/window_npixels));
    }
    return denom;
  }

  ////////////////

  public static double[] straightCorrelation(double[] source_ar, double[] template_ar)
  {
    int source_len = source_ar.length;
    int template_width = template_ar.length;
    double[] result_ar = new double[source_len];
    return straightCorrelation(source_ar, template_ar, result_ar);
  }

  public static double[] straightCorrelation(double[] source_ar, double[] template_ar, double[] result_ar)
  {
    // Same centred sliding and edge re-centring as normalizedCorrelation, but the raw sum is
    // returned with no denominator.
    int template_width = template_ar.length;
    int template_hwidth = template_width/2;
    int source_len = source_ar.length;
    int sx, tx, rx;
    double template_val;
    double template_mean, template_diff_from_mean, s_norm;
    template_mean = s_norm = 0;

    // compute the mean value of the template
    for (tx=0; tx<template_width; tx++)
    {
      template_val = template_ar[tx];
      template_mean += template_val;
    }
    template_mean /= template_width;
    double[] d_template = new double[template_width];
    for (tx=0; tx<template_width; tx++)
    {
      template_val = template_ar[tx];
      template_diff_from_mean = template_val - template_mean;
      d_template[tx] = template_val - template_mean;
    }

    // compute all results with the full-width template
    double num, denom, d_result;
    // Full-template pass; out-of-range taps are skipped and the edges are replaced below.
    for (rx=0, sx=-template_hwidth; rx<source_len; rx++, sx++)
    {
      num = 0;
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = d_template[tx];
	num += (template_val*source_ar[sx+tx]);
      }
      d_result = num;
      result_ar[rx] = d_result;
    }

    // recompute the first few results - the ones where only
    // part of the template lies inside the source
    for (rx=0, sx=-template_hwidth; rx<template_hwidth; rx++, sx++)
    {
      // Edge pass after the full one, re-centring the template on its in-range taps.
      num = denom = template_mean = 0.0;
      double tw = 0;
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_mean += template_val;
	tw++;
      }
      template_mean /= tw;
      setArrayValues(d_template, 0.0);
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_diff_from_mean = template_val - template_mean;
	d_template[tx] = template_val - template_mean;
      }
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = d_template[tx];
	num += (template_val*source_ar[sx+tx]);
      }
      d_result = num;
      result_ar[rx] = d_result;
    }

    // recompute the last few results - again the ones where only
    // part of the template lies inside the source
    for (rx=source_len-template_hwidth, sx=source_len-2*template_hwidth; rx<source_len; rx++, sx++)
    {
      // Mirror edge pass for the last template_hwidth positions.
      num = denom = template_mean = 0.0;
      double tw = 0;
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_mean += template_val;
	tw++;
      }
      template_mean /= tw;
      setArrayValues(d_template, 0.0);
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = template_ar[tx];
	template_diff_from_mean = template_val - template_mean;
	d_template[tx] = template_val - template_mean;
      }
      for (tx=0; tx<template_width; tx++)
      {
	if ((sx+tx)<0 || (sx+tx)>=source_len) continue;
	template_val = d_template[tx];
	num += (template_val*source_ar[sx+tx]);
      }
      d_result = num;
      result_ar[rx] = d_result;
    }

    return result_ar;
  }

  /////////////////////////////////

  public static double[][] findLocalMaximaInArray(double[] array)
  {
    int dim = array.length;
    ArrayList<double[]> peak_ar = new ArrayList<double[]>();

    // Index 0 counts as a peak only if strictly above index 1; the array needs at least 2 entries.
    if (array[0] > array[1])
    {
      double[] index_val_pair = new double[2];
      index_val_pair[0] = 0;
      index_val_pair[1] = array[0];
      peak_ar.add(index_val_pair);
    }
    double vm1 = array[0];
    double vm = array[1];
    //  local maxima are greater than the left neighbor and >= the right one; maxima at ends are handled specially
    for(int i=2; i<dim; i++)
    {
        double vm2 = vm1;
        vm1 = vm;
        vm = array[i];

	// A plateau is reported once, at its left end: {1, 3, 3, 1} yields only index 1, since the
	// second 3 is not above the first.
	if (vm1 > vm2 && vm1 >= vm)
        {
          double[] index_val_pair = new double[2];
          index_val_pair[0] = i-1;
          index_val_pair[1] = vm1;
          peak_ar.add(index_val_pair);
        }
    }
    // The last index counts only if it is strictly above its left neighbour.
    if (array[dim-1] > array[dim-2])
    {
      double[] index_val_pair = new double[2];
      index_val_pair[0] = dim-1;
      index_val_pair[1] = array[dim-1];
      peak_ar.add(index_val_pair);
    }

    // Each row is an {index, value} pair, in increasing index order.
    double[][] ret = new double[peak_ar.size()][];
    for (int i=0; i<peak_ar.size(); i++) {
	ret[i] = peak_ar.get(i);
    }
    return ret;
  }

  public static int[][] findLocalMaximaInArray(int[] array)
  {
    return findLocalMaximaInArray(array, 0, array.length-1);
  }

  public static int[][] findLocalMaximaInArray(int[] array, int min_index, int max_index)
  {
    int dim = array.length;
    ArrayList<int[]> peak_ar = new ArrayList<int[]>();

    // Same rules restricted to min_index..max_index; the range must hold at least 2 entries, and
    // its ends are judged only against neighbours inside it.
    if (array[min_index] > array[min_index+1])
    {
      int[] index_val_pair = new int[2];
      index_val_pair[0] = min_index;
      index_val_pair[1] = array[min_index];
      peak_ar.add(index_val_pair);
    }
    int vm1 = array[min_index];
    int vm = array[min_index+1];
    //  local maxima are greater than the left neighbor and >= the right one; maxima at ends are handled specially
    for(int i=min_index+2; i<=max_index; i++)
    {
        int vm2 = vm1;
        vm1 = vm;
        vm = array[i];

	if (vm1 > vm2 && vm1 >= vm)
        {
          int[] index_val_pair = new int[2];
          index_val_pair[0] = i-1;
          index_val_pair[1] = vm1;
          peak_ar.add(index_val_pair);
        }
    }
    if (array[max_index] > array[max_index-1])
    {
      int[] index_val_pair = new int[2];
      index_val_pair[0] = max_index;
      index_val_pair[1] = array[max_index];
      peak_ar.add(index_val_pair);
    }

    int[][] ret = new int[peak_ar.size()][];
    for (int i=0; i<peak_ar.size(); i++) {
	ret[i] = peak_ar.get(i);
    }
    return ret;
  }

  ///////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////
  // rank comparison score of two rankings; 1.0 means identical rankings
  public static <T> double figureSERMPrimeRankingComparisonScore(List<T> rankings1, List<T> rankings2)
  {
    int len = rankings1.size();
    // Maps each item of rankings2 to its 1-based rank; with duplicates, the later rank overwrites
    // the earlier one.
    HashMap<Object, Integer> r2_rankings = new HashMap<Object, Integer>();
    double sum = 0.0;
    double norm_sum = 0.0;

    // Lists of different lengths give -1.
    if (rankings2.size() != len) return -1.0;

    int o2_ranking;
    for (o2_ranking=1; o2_ranking<=len; o2_ranking++) 
    {
      Object o2 = rankings2.get(o2_ranking-1);
      r2_rankings.put(o2, new Integer(o2_ranking));
    }
    int o1_ranking;
    for (o1_ranking=1; o1_ranking<=len; o1_ranking++) 
    {
      Object o1 = rankings1.get(o1_ranking-1);
      Integer the_integer = r2_rankings.get(o1);
      //  if o1 is not in rankings2 then add |1/rank1 - 1/(len+1)|
      if (the_integer == null)
      {
        // An item absent from rankings2 is treated as ranked len+1 there.
        sum += Fmath.abs(1.0/(double) o1_ranking - 1.0/((double) (len+1)));
      }
      else
      {
        o2_ranking = the_integer.intValue();
        sum += Fmath.abs(1.0/(double) o1_ranking - 1.0/((double) o2_ranking));
        // Removing the matched item leaves only rankings2-only items for the loop below.
        r2_rankings.remove(o1);
      }
      // norm_sum is the sum over r of |1/r - 1/(len+1)|, what one list would contribute if none of
      // its items appeared in the other.
      norm_sum += Fmath.abs(1.0/(double) o1_ranking - 1.0/((double) (len+1)));
    }
    Iterator remaining_r2_rankings_iterator = r2_rankings.values().iterator();
    while (remaining_r2_rankings_iterator.hasNext())
    {
      Integer the_integer = (Integer) remaining_r2_rankings_iterator.next();
      o2_ranking = the_integer.intValue();
      //  entries of rankings2 that are not in rankings1 add |1/rank2 - 1/(len+1)|
      sum += Fmath.abs(1.0/(double) o2_ranking - 1.0/((double) (len+1)));
    }

    // Identical lists give sum 0 and score 1; fully disjoint lists give sum 2·norm_sum and score
    // 0. Example: {A} against {B}: 0.5 + 0.5 over 2 times 0.5, score 0.
    double score = 1.0 - sum/(2.0*norm_sum);
    return score;
  }

  ///////////////////////////////////////////////////////////

  public static double figureBilateralTopRankingComparisonScore(List<String> rankings1, List<String> rankings2)
  {
    // returns 1/2 (1/rank of top1 in rankings2 + 1/rank of top2 in rankings1)
    int ranking_t1_in_2, ranking_t2_in_1;
    // An unfound top item counts as rank 100000, adding 0.00001; both lists need at least one
    // entry.
    ranking_t1_in_2 = ranking_t2_in_1 = 100000;
    int len1 = rankings1.size();
    int len2 = rankings2.size();
    int i;

    String top1 = rankings1.get(0);
    for (i=0; i<len2; i++)
    {
      if (rankings2.get(i).equals(top1))
      {
	ranking_t1_in_2 = i+1;
        break;
      }
    }
    String top2 = rankings2.get(0);
    for (i=0; i<len1; i++)
    {
      if (rankings1.get(i).equals(top2))
      {
	ranking_t2_in_1 = i+1;
        break;
      }
    }
    // Example: {A, B, C} against {B, A, D}: each top item sits at rank 2 in the other list, so 0.5
    // × (0.5 + 0.5) = 0.5.
    return .5*(1.0/(double) ranking_t1_in_2 + 1.0/(double) ranking_t2_in_1);
  }

  ////////////////////////////////

  public static ArrayList<Object>[] generateRankingsTestCase(int which)
  {
    ArrayList<Object> rankings1 = new ArrayList<Object>();
    ArrayList<Object> rankings2 = new ArrayList<Object>();
    // Raw ArrayList array, since Java cannot create an array of a parameterized type directly.
    ArrayList[] ret = new ArrayList[2];
    
    ret[0] = rankings1;
    ret[1] = rankings2;
    
    final String AA = "A";
    final String BB = "B";
    final String CC = "C";
    final String DD = "D";
    final String EE = "E";
    final String FF = "F";
    final String GG = "G";
    
    // Fixed pairs: 1 identical, 2 disjoint, 3 reversed, 4 single disjoint items, 5 sharing only
    // the top item, 6 differing only at the top, 7 a swapped top pair with a differing third; any
    // other value returns two empty lists.
    if (which == 1)
    { 
      rankings1.add(AA); rankings2.add(AA); 
      rankings1.add(BB); rankings2.add(BB); 
      rankings1.add(CC); rankings2.add(CC); 
      rankings1.add(DD); rankings2.add(DD); 
      rankings1.add(EE); rankings2.add(EE); 
      rankings1.add(FF); rankings2.add(FF); 
      rankings1.add(GG); rankings2.add(GG); 
    }
    else if (which == 2)
    {
      rankings1.add(AA); rankings2.add(BB); 
      rankings1.add(CC); rankings2.add(DD); 
      rankings1.add(EE); rankings2.add(FF); 
    }
    else if (which == 3)
    {
      rankings1.add(AA); rankings2.add(GG); 
      rankings1.add(BB); rankings2.add(FF); 
      rankings1.add(CC); rankings2.add(EE); 
      rankings1.add(DD); rankings2.add(DD); 
      rankings1.add(EE); rankings2.add(CC); 
      rankings1.add(FF); rankings2.add(BB); 
      rankings1.add(GG); rankings2.add(AA); 
    }
    else if (which == 4)
    {
      rankings1.add(AA); rankings2.add(BB); 
    }
    else if (which == 5)
    {
      rankings1.add(AA); rankings2.add(AA); 
      rankings1.add(BB); rankings2.add(CC); 
      rankings1.add(DD); rankings2.add(EE); 
      rankings1.add(FF); rankings2.add(GG); 
    }
    else if (which == 6)
    {
      rankings1.add(AA); rankings2.add(BB); 
      rankings1.add(CC); rankings2.add(CC); 
      rankings1.add(DD); rankings2.add(DD); 
      rankings1.add(EE); rankings2.add(EE); 
      rankings1.add(FF); rankings2.add(FF); 
      rankings1.add(GG); rankings2.add(GG); 
    }
    else if (which == 7)
    {
      rankings1.add(AA); rankings2.add(BB); 
      rankings1.add(BB); rankings2.add(AA); 
      rankings1.add(CC); rankings2.add(DD); 
    }
    return ret;
  }

  ////////////////////////////////


  // random walk starting at 1.0
  public static double[] makeRandomDoubleArray(int len)
  {
    double[] array = new double[len];
    double val = 1.0;	
    double dval = 0.0;	
    // Unseeded Random, so each call gives a different walk.
    Random random = new Random();
    for (int i=0; i<len; i++)
    {
      // nextInt(10)/10 - 0.45 gives steps from -0.45 to 0.45 in tenths, averaging 0; the first
      // entry already includes one step.
      dval = ((double) random.nextInt(10))/10.0 - .45;
      val += dval;
      array[i] = val;
    }
    return array;
  }

  ////////////////////////////////

  //
  //  A center-surround filter
  //    A - (l + r)/2
  // 
  ////////////////////////////////

  public static double[] centerSurroundFilterArray(double[] source, int hwidth)
  {
    int len = source.length;
    double[] dest = new double[len];

    // Within hwidth of the start only the right neighbour exists, so it is subtracted in full; len
    // must exceed 2·hwidth-1.
    for (int i=0; i<hwidth; i++)
    {
      dest[i] = source[i] - source[i+hwidth];
    }
    for (int i=hwidth; i<len-hwidth; i++)
    {
      dest[i] = source[i] - (source[i-hwidth]+source[i+hwidth])/2.0;
    }
    for (int i=len-hwidth; i<len; i++)
    {
      // Near the end only the left neighbour is used, subtracted in full.
      dest[i] = source[i] - source[i-hwidth];
    }
    return dest;
  }

  ////////////////////////////////

  public static int[] floorArray(int[] source, int floor_value)
  {
    int len = source.length;
    int[] dest = new int[len];
    for (int i=0; i<len; i++)
    {
      // Returns a new array; the source is not changed.
      dest[i] =  Fmath.max(source[i], floor_value);
    }
    return dest;
  } 

  public static int[] ceilArray(int[] source, int ceiling_value)
  {
    int len = source.length;
    int[] dest = new int[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.min(source[i], ceiling_value);
    }
    return dest;
  } 

  ///////////

  public static float[] floorArray(float[] source, float floor_value)
  {
    int len = source.length;
    float[] dest = new float[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.max(source[i], floor_value);
    }
    return dest;
  } 

  public static float[] ceilArray(float[] source, float ceiling_value)
  {
    int len = source.length;
    float[] dest = new float[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.min(source[i], ceiling_value);
    }
    return dest;
  } 

  ///////////

  public static long[] floorArray(long[] source, long floor_value)
  {
    int len = source.length;
    long[] dest = new long[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.max(source[i], floor_value);
    }
    return dest;
  } 

  public static long[] ceilArray(long[] source, long ceiling_value)
  {
    int len = source.length;
    long[] dest = new long[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.min(source[i], ceiling_value);
    }
    return dest;
  } 

  ///////////

  public static double[] floorArray(double[] source, double floor_value)
  {
    int len = source.length;
    double[] dest = new double[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.max(source[i], floor_value);
    }
    return dest;
  } 

  public static double[] ceilArray(double[] source, double ceiling_value)
  {
    int len = source.length;
    double[] dest = new double[len];
    for (int i=0; i<len; i++)
    {
      dest[i] =  Fmath.min(source[i], ceiling_value);
    }
    return dest;
  } 

  ////////////////////////////////////////////////

  private static int ms_temp_output_array_length = 1000;
  /**
   * Shared scratch output for the float and double convolutions, grown together by
   * ensureBigEnoughTempOutputArray; results are copied out before a convolution returns.
   */
  private static float[] ms_temp_output_array = new float[ms_temp_output_array_length];
  private static double[] ms_temp_output_arrayd = new double[ms_temp_output_array_length];

  static synchronized void ensureBigEnoughTempOutputArray(int needed_temp_array_length)
  {
    // Only grows, never shrinks; growth replaces both buffers and drops their contents, and
    // lengths above 1000000 are also logged.
    if (ms_temp_output_array_length < needed_temp_array_length)
    {
      if (needed_temp_array_length > 1000000) DebugOutput.println("ArrayUtils ensureBigEnoughTempOutputArray is asking for a ms_temp_output_array of length " + needed_temp_array_length);
      ms_temp_output_array = new float[needed_temp_array_length];
      ms_temp_output_arrayd = new double[needed_temp_array_length];
      ms_temp_output_array_length = needed_temp_array_length;
    }
  }

  ///////////////////////////////////

  private static int ms_temp_end_array_length = 1000;
  /**
   * Hold the wrapped end windows that convolveFinishWraparoundEnds builds.
   */
  private static float[] ms_temp_end_array = new float[ms_temp_end_array_length];
  private static double[] ms_temp_end_arrayd = new double[ms_temp_end_array_length];
  /**
   * Number of sigma and kernel pairs getArrayWithGaussian remembers.
   */
  static final int GAUSS_ARRAY_CACHE_SIZE = 100;
  /**
   * Kernel width cap; getArrayWithGaussian logs when a sigma reaches it.
   */
  static final int MAX_GAUSS_ARRAY_SIZE = 1000;

  static synchronized void ensureBigEnoughTempEndArray(int needed_temp_array_length)
  {
    if (ms_temp_end_array_length < needed_temp_array_length)
    {
      if (needed_temp_array_length > 1000000) DebugOutput.println("ArrayUtils ensureBigEnoughTempEndArray is asking for a ms_temp_end_array of length " + needed_temp_array_length);
      ms_temp_end_array = new float[needed_temp_array_length];
      ms_temp_end_arrayd = new double[needed_temp_array_length];
      ms_temp_end_array_length = needed_temp_array_length;
    }
  }

  ///////////////////////////////////
  ///////////////////////////////////
  //
  //  Gaussian Convolution
  // 
  ///////////////////////////////////
  ///////////////////////////////////

//  Does a regular Gaussian smoothing in 1-D 

  public static float[] gaussSmooth1dArray(float[] from_array, float sigma)
  {
    int length = from_array.length;
    float[] to_array = new float[length];
    // Uses renormalised ends so edge outputs keep the kernel's full weight.
    convolveArrayWithGaussian(from_array, to_array, length, sigma, NORMALIZED_FILTER);
    return to_array;
  }

  public static synchronized void convolveArrayWithGaussian(float[] from_array, float[] to_array, int array_length, 
							  float sigma, int end_treatment)
  {
    float sum;
    double[] gauss_array;
    int gauss_width, gauss_halfwidth;
    int i1, gauss_array_stop;
    int[] java_sucks = new int[1];

    // Kernels come from the shared cache and have odd width 2h+1 centred on index h; they are
    // shared with other callers, so they must not be modified.
    gauss_array = getArrayWithGaussian(sigma);
    gauss_width = gauss_array.length;
    gauss_halfwidth = (gauss_width-1)/2;
    // Grows the shared scratch if needed; the method is synchronized on the class, as are the
    // helpers that write into the scratch.
    ensureBigEnoughTempOutputArray(array_length);

    int halflength = array_length/2;
    gauss_array_stop = gauss_width-1;
    // The center loop and the end treatments run only when half the array is longer than the
    // kernel half width. Otherwise nothing is convolved and the array is copied out unsmoothed.
    if (halflength > gauss_halfwidth)
    {
      //  get the regular center parts (i.e. those which need not be 
      //     specially handled at the ends
      int stop = array_length - gauss_halfwidth;
      for (int i=gauss_halfwidth; i<stop; i++)
      {
	sum = 0;
	i1 = i - gauss_halfwidth;
	// Stops one tap short of gauss_width; getArrayWithGaussian sets the last tap to 0, since its
	// tail parabola has c = 0 at index 0, so the omitted term adds nothing.
	for (int i2=0; i2<gauss_array_stop; i2++)
	{
	  sum += from_array[i1]*gauss_array[i2];
	  i1++;
        }
	// Results go to scratch first and only from_array is read, so from_array and to_array may be
	// the same array.
	ms_temp_output_array[i] = sum;
      }

      // Do the ends in the manner specified
      if      (end_treatment == WRAPAROUND)
      {
        convolveFinishWraparoundEnds(from_array, ms_temp_output_array, array_length, gauss_array, gauss_halfwidth);
      }
      else if (end_treatment == CHOP_KERNEL)
      {
        convolveFinishChopKernel(from_array, ms_temp_output_array, array_length, gauss_array, gauss_halfwidth);
      }
      else if (end_treatment == NORMALIZED_FILTER)
      {
        convolveFinishNormalizedFilter(from_array, ms_temp_output_array, array_length, gauss_array, gauss_halfwidth);
      }
      else
      {
	DebugOutput.println("end treatment "+end_treatment+" not recognized");
      }
    }
    else
    {
      System.arraycopy(from_array, 0, ms_temp_output_array, 0, array_length);
    }
    // Copies the first array_length scratch values out to the caller.
    for(int i=0; i<array_length; i++)
    {
        to_array[i]=ms_temp_output_array[i];
    }
  }

  /**
   * Finishes the first and last h outputs by treating the array as circular.
   */
  static synchronized void convolveFinishWraparoundEnds(float[] from_array, float[] out_array, int array_length, double[] gauss_array, int gauss_halfwidth)
  {
    float sum;
    int gauss_width, ig, io, ifr, it, displ;
    // t_width = 3h covers the h wrapped entries plus the width-1 entries that follow them.
    gauss_width = gauss_halfwidth * 2 + 1;
    int t_width = gauss_width+gauss_halfwidth-1;

    ensureBigEnoughTempEndArray(t_width);

    // Front window: the last h values followed by the first width-1. Example: width 5, length 10
    // gives f8 f9 f0 f1 f2 f3, and output 0 uses f8 to f2, centred on f0.
    for(ifr=array_length-gauss_halfwidth, it=0; it<gauss_halfwidth; ifr++, it++)
    {
       ms_temp_end_array[it] = from_array[ifr];
    }
    for(ifr=0, it=gauss_halfwidth; it<t_width; ifr++, it++)
    {
       ms_temp_end_array[it] = from_array[ifr];
    }

    for(io=0; io<gauss_halfwidth; io++)
    {
      sum = 0;
      for(it=io, ig=0; ig<gauss_width; it++, ig++)
      {
	sum+=ms_temp_end_array[it]*gauss_array[ig];
      }
      out_array[io]=sum;
    }

    // Back window: the last width-1 values followed by the first h; output length-h+displ reads
    // from position displ and is centred on itself.
    for(ifr=array_length - gauss_width + 1, it=0; ifr<array_length; ifr++, it++)
    {
       ms_temp_end_array[it] = from_array[ifr];
    }
    for(ifr=0, it=t_width - gauss_halfwidth; it<t_width; ifr++, it++)
    {
       ms_temp_end_array[it] = from_array[ifr];
    }

    for(ig=0, io=array_length-gauss_halfwidth, displ=0; io<array_length; io++, displ++)
    {
      sum = 0;
      for(it=displ, ig=0; ig<gauss_width; it++, ig++)
      {
	sum+=ms_temp_end_array[it]*gauss_array[ig];
      }
      out_array[io]=sum;
    }
  }

  /**
   * Finishes the ends with the in-range part of the kernel, rescaled to full weight.
   */
  static synchronized void convolveFinishNormalizedFilter(float[] from_array, float[] out_array, int array_length, double[] gauss_array, int gauss_halfwidth)
  {
    int gauss_width, ig, io, ifr;
    float sum, full_gauss_area, gauss_partial_area, gauss_normalizer;
    full_gauss_area = 0;
    gauss_width = gauss_halfwidth * 2 + 1;

    // Re-sums the kernel rather than assuming it adds to exactly 1.
    for(ig=0; ig<gauss_width; ig++)
    {
        full_gauss_area += gauss_array[ig];
    }
    
    for(io=0; io<gauss_halfwidth; io++)
    {
      gauss_partial_area = sum = 0;
      // At output io only taps h-io onward fall on the array, so the partial sum is divided by the
      // fraction of kernel weight used. Example: h 2 and io 0 use taps 2 to 4.
      for(ig=gauss_halfwidth - io,ifr=0; ig<gauss_width; ig++,ifr++)
      {
	sum += from_array[ifr]*gauss_array[ig];
	gauss_partial_area += gauss_array[ig];
      }
      gauss_normalizer = gauss_partial_area/full_gauss_area;
      out_array[io]=sum/gauss_normalizer;
    }

    for(io=array_length-gauss_halfwidth; io<array_length; io++)
    {
      gauss_partial_area = sum = 0;
      // Right end: taps from 0 up to where the array ends.
      for(ig=0, ifr=io-gauss_halfwidth; ifr<array_length; ifr++, ig++)
      {
	sum += from_array[ifr]*gauss_array[ig];
	gauss_partial_area += gauss_array[ig];
      }
      gauss_normalizer = gauss_partial_area/full_gauss_area;
      out_array[io]=sum/gauss_normalizer;
    }
  }

  static synchronized void convolveFinishChopKernel(float[] from_array, float[] out_array, int array_length, double[] gauss_array, int gauss_halfwidth)
  {
    int gauss_width, ig, io, ifr;
    float sum;
    gauss_width = gauss_halfwidth * 2 + 1;
    
    for(io=0; io<gauss_halfwidth; io++)
    {
      sum = 0;
      // Truncated kernel with no rescaling, so end outputs carry less total weight than centre
      // ones.
      for(ig=gauss_halfwidth - io,ifr=0; ig<gauss_width; ig++,ifr++)
      {
	sum += from_array[ifr]*gauss_array[ig];
      }
      out_array[io]=sum;
    }

    for(io=array_length-gauss_halfwidth; io<array_length; io++)
    {
      sum = 0;
      for(ig=0, ifr=io-gauss_halfwidth; ifr<array_length; ifr++, ig++)
      {
	sum += from_array[ifr]*gauss_array[ig];
      }
      out_array[io]=sum;
    }
  }

  //////////////////////

  static float aWfunct(float y2dot, float y2, float y1, float x2, float x1)
  {
    // Coefficients of y = a·x² + b·x + c through (x1, y1) and (x2, y2) with slope y2dot at x2; the
    // shared denominator is (x1 - x2)², so x1 and x2 must differ.
    return (y1 - y2 + (x2 - x1)*y2dot)/(x1*x1 - 2*x1*x2 + x2*x2); 
  }

  static float bWfunct(float y2dot, float y2, float y1, float x2, float x1)
  {
    return -((2*x2*y1 - 2*x2*y2 + (x2*x2 - x1*x1)*y2dot)/(x1*x1 - 2*x1*x2 + x2*x2)); 
  }

  static float cWfunct(float y2dot, float y2, float y1, float x2, float x1)
  {
    // With x1 = 0 and y1 = 0, as getArrayWithGaussian passes them, this c is 0.
    return (x2*x2*y1 + (x1*x1 - 2*x1*x2)*y2 + (x2*x2*x1 - x1*x1*x2)*y2dot)/(x1*x1 - 2*x1*x2 + x2*x2); 
  }

  //////////////////////////////////////
  //////////////////////////////////////
  //////////////////////////////////////

//  Does a regular Gaussian smoothing in 1-D 

      public static double[] gaussSmooth1dArray(double[] from_array, double sigma)
      {
        int length = from_array.length;
        double[] to_array = new double[length];
        // Double twin of the float smoothing, with renormalised ends.
        convolveArrayWithGaussian(from_array, to_array, length, sigma, NORMALIZED_FILTER);
        return to_array;
      }

      public static synchronized void convolveArrayWithGaussian(double[] from_array, double[] to_array, int array_length, 
							      double sigma, int end_treatment)
      {
	double sum;
	double[] gauss_array;
	int gauss_width, gauss_halfwidth;
	int i1, gauss_array_stop;
        int[] java_sucks = new int[1];
  
	// Same steps as the float convolution, writing through ms_temp_output_arrayd; from_array and
	// to_array may again be the same array.
	gauss_array = getArrayWithGaussian(sigma);
	gauss_width = gauss_array.length;
	gauss_halfwidth = (gauss_width-1)/2;
        ensureBigEnoughTempOutputArray(array_length);

	int halflength = array_length/2;
	gauss_array_stop = gauss_width-1;
	if (halflength > gauss_halfwidth)
	{
	  //  get the regular center parts (i.e. those which need not be 
	  //     specially handled at the ends
	  int stop = array_length - gauss_halfwidth;
	  for (int i=gauss_halfwidth; i<stop; i++)
	  {
	    sum = 0;
	    i1 = i - gauss_halfwidth;
	    // Skips the last tap as the float version does; that tap is 0.
	    for (int i2=0; i2<gauss_array_stop; i2++)
	    {
	      sum += from_array[i1]*gauss_array[i2];
	      i1++;
	    }
	    ms_temp_output_arrayd[i] = sum;
	  }
  
	  // Do the ends in the manner specified
          if      (end_treatment == WRAPAROUND)
          {
            convolveFinishWraparoundEnds(from_array, ms_temp_output_arrayd, array_length, gauss_array, gauss_halfwidth);
          }
          else if (end_treatment == CHOP_KERNEL)
          {
            convolveFinishChopKernel(from_array, ms_temp_output_arrayd, array_length, gauss_array, gauss_halfwidth);
          }
          else if (end_treatment == NORMALIZED_FILTER)
          {
            convolveFinishNormalizedFilter(from_array, ms_temp_output_arrayd, array_length, gauss_array, gauss_halfwidth);
          }
          else
          {
            DebugOutput.println("end treatment "+end_treatment+" not recognized");
          }
	}
	else
	{
	  System.arraycopy(from_array, 0, ms_temp_output_arrayd, 0, array_length);
	}
        for(int i=0; i<array_length; i++)
        {
            to_array[i]=ms_temp_output_arrayd[i];
        }
      }
  
      static synchronized void convolveFinishWraparoundEnds(double[] from_array, double[] out_array, int array_length, double[] gauss_array, int gauss_halfwidth)
      {
        double sum;
        int gauss_width, ig, io, ifr, it, displ;
        gauss_width = gauss_halfwidth * 2 + 1;
        int t_width = gauss_width+gauss_halfwidth-1;

        // Same 3h wrapped window as the float version, built in ms_temp_end_arrayd.
        ensureBigEnoughTempEndArray(t_width);

	for(ifr=array_length-gauss_halfwidth, it=0; it<gauss_halfwidth; ifr++, it++)
        {
	   ms_temp_end_arrayd[it] = from_array[ifr];
        }
	for(ifr=0, it=gauss_halfwidth; it<t_width; ifr++, it++)
        {
	   ms_temp_end_arrayd[it] = from_array[ifr];
        }

        for(io=0; io<gauss_halfwidth; io++)
        {
	  sum = 0;
	  for(it=io, ig=0; ig<gauss_width; it++, ig++)
          {
	    sum+=ms_temp_end_arrayd[it]*gauss_array[ig];
          }
	  out_array[io]=sum;
        }

	for(ifr=array_length - gauss_width + 1, it=0; ifr<array_length; ifr++, it++)
        {
	   ms_temp_end_arrayd[it] = from_array[ifr];
        }
	for(ifr=0, it=t_width - gauss_halfwidth; it<t_width; ifr++, it++)
        {
	   ms_temp_end_arrayd[it] = from_array[ifr];
        }

	for(ig=0, io=array_length-gauss_halfwidth, displ=0; io<array_length; io++, displ++)
        {
	  sum = 0;
	  for(it=displ, ig=0; ig<gauss_width; it++, ig++)
          {
	    sum+=ms_temp_end_arrayd[it]*gauss_array[ig];
          }
	  out_array[io]=sum;
        }
      }
  
      static synchronized void convolveFinishNormalizedFilter(double[] from_array, double[] out_array, int array_length, double[] gauss_array, int gauss_halfwidth)
      {
        int gauss_width, ig, io, ifr;
        double sum, full_gauss_area, gauss_partial_area, gauss_normalizer;
        full_gauss_area = 0;
        gauss_width = gauss_halfwidth * 2 + 1;

        for(ig=0; ig<gauss_width; ig++)
        {
            full_gauss_area += gauss_array[ig];
        }
        
        for(io=0; io<gauss_halfwidth; io++)
        {
          gauss_partial_area = sum = 0;
          // Partial kernel weight rescales the edge sum, as in the float version.
          for(ig=gauss_halfwidth - io,ifr=0; ig<gauss_width; ig++,ifr++)
          {
            sum += from_array[ifr]*gauss_array[ig];
            gauss_partial_area += gauss_array[ig];
          }
          gauss_normalizer = gauss_partial_area/full_gauss_area;
          out_array[io]=sum/gauss_normalizer;
        }

        for(io=array_length-gauss_halfwidth; io<array_length; io++)
        {
	  gauss_partial_area = sum = 0;
          for(ig=0, ifr=io-gauss_halfwidth; ifr<array_length; ifr++, ig++)
          {
            sum += from_array[ifr]*gauss_array[ig];
	    gauss_partial_area += gauss_array[ig];
          }
	  gauss_normalizer = gauss_partial_area/full_gauss_area;
          out_array[io]=sum/gauss_normalizer;
        }
      }
  
      static synchronized void convolveFinishChopKernel(double[] from_array, double[] out_array, int array_length, double[] gauss_array, int gauss_halfwidth)
      {
        int gauss_width, ig, io, ifr;
        double sum;
        gauss_width = gauss_halfwidth * 2 + 1;
        
        for(io=0; io<gauss_halfwidth; io++)
        {
          sum = 0;
          // Truncated kernel with no rescaling, as in the float version.
          for(ig=gauss_halfwidth - io,ifr=0; ig<gauss_width; ig++,ifr++)
          {
            sum += from_array[ifr]*gauss_array[ig];
          }
          out_array[io]=sum;
        }

        for(io=array_length-gauss_halfwidth; io<array_length; io++)
        {
          sum = 0;
          for(ig=0, ifr=io-gauss_halfwidth; ifr<array_length; ifr++, ig++)
          {
            sum += from_array[ifr]*gauss_array[ig];
          }
          out_array[io]=sum;
        }
      }

      //////////////////////

      static int last_gauss_array_array_index = 0;
      /**
       * Parallel arrays: slot k holds a sigma and its kernel, and entries 0 to
       * last_gauss_array_array_index-1 are in use.
       */
      static double[] cached_gauss_sigma_array = new double[GAUSS_ARRAY_CACHE_SIZE];
      static double[][] cached_gauss_arrays = new double[GAUSS_ARRAY_CACHE_SIZE][];

      // returns a normalized gaussian kernel for sigma; kernels are cached and recently used ones move to the front
      public static synchronized double[] getArrayWithGaussian(double sigma)
      {
        // Width is 1 + 2·floor(3σ), capped at MAX_GAUSS_ARRAY_SIZE. Example: σ 2 gives 13 taps
        // with half width 6.
        int gauss_width = Fmath.min(MAX_GAUSS_ARRAY_SIZE, 1 + (int) (2.0*Fmath.floor(3.0*sigma)));
        if (gauss_width == MAX_GAUSS_ARRAY_SIZE) DebugOutput.println("Whoa! gauss array has reached MAX_GAUSS_ARRAY_SIZE " + gauss_width + " for sigma = " + sigma);
        int gauss_halfwidth = (gauss_width-1)/2;
        int i;

        for (i=0; i<last_gauss_array_array_index; i++)
        {
          // Exact double equality: a sigma differing in the last bit builds a new kernel. A hit
          // swaps one slot toward the front, so frequently used sigmas drift to the start of the
          // search.
          if (cached_gauss_sigma_array[i] == sigma)
          {
            double[] gauss_array = cached_gauss_arrays[i];
            if (i > 0)
            {
              cached_gauss_arrays[i] = cached_gauss_arrays[i-1];
              cached_gauss_arrays[i-1] = gauss_array;
              cached_gauss_sigma_array[i] = cached_gauss_sigma_array[i-1];
              cached_gauss_sigma_array[i-1] = sigma;
            }
            // The cached array itself is returned, shared with every other caller of this sigma.
            return gauss_array;
          }
        }

        double[] gauss_array = new double[gauss_width];
        for (i=0; i<gauss_width; i++)
        {
          // Samples Fmath.gauss at each index with centre gauss_halfwidth.
          gauss_array[i] = Fmath.gauss(i, gauss_halfwidth, sigma);
        }

        // replace the tails with a parabola that reaches 0 at the ends
        int stopenough = Fmath.max(Fmath.round(sigma*0.5), 1);
        double x1 = 0.0;
        double x2 = stopenough;
        double y1 = 0.0;
        double y2 = Fmath.gauss(stopenough, gauss_halfwidth, sigma);
        // y2dot is the one-step slope of the Gaussian at stopenough, so the parabola joins the
        // curve with matching value and slope.
        double y2dot = Fmath.gauss(stopenough + 1.0, gauss_halfwidth, sigma) - y2;
        for (i=0; i<stopenough; i++)
        {
          double a = aWfunct(y2dot, y2, y1, x2, x1);
          double b = bWfunct(y2dot, y2, y1, x2, x1);
          double c = cWfunct(y2dot, y2, y1, x2, x1);
          // The right tail copies the left value times the sign of an untouched right-tail tap.
          double signn = Fmath.sign(gauss_array[gauss_width - stopenough]);
          double value = a*i*i + b*i + c;
          gauss_array[i] = value;
          gauss_array[gauss_width - i - 1] = value*signn;
        }

        // While slots remain, the new kernel is appended.
        if (last_gauss_array_array_index < GAUSS_ARRAY_CACHE_SIZE)
        {
          cached_gauss_sigma_array[last_gauss_array_array_index] = sigma;
          cached_gauss_arrays[last_gauss_array_array_index++] = gauss_array;
        }
        else
        {
          // When full, the last slot is overwritten, so later misses keep replacing slot 99, and
          // the other slots change only through hit swaps.
          last_gauss_array_array_index = GAUSS_ARRAY_CACHE_SIZE-1;
          cached_gauss_sigma_array[last_gauss_array_array_index] = sigma;
          cached_gauss_arrays[last_gauss_array_array_index++] = gauss_array;
        }
        // Normalised after caching; the cache holds the same array, so cached kernels are
        // normalised too.
        normalizeArraySumToOne(gauss_array);
        return gauss_array;
      }
  
      //////////////////////

      static double aWfunct(double y2dot, double y2, double y1, double x2, double x1)
      {
        // Double twin of the float coefficient functions.
        return (y1 - y2 + (x2 - x1)*y2dot)/(x1*x1 - 2*x1*x2 + x2*x2); 
      }

      static double bWfunct(double y2dot, double y2, double y1, double x2, double x1)
      {
        return -(((2*x2*y1 - 2*x2*y2 + (x2*x2 - x1*x1)*y2dot)/(x1*x1 - 2*x1*x2 + x2*x2))); 
      }

      static double cWfunct(double y2dot, double y2, double y1, double x2, double x1)
      {
        return (x2*x2*y1 + (x1*x1 - 2*x1*x2)*y2 + (x2*x2*x1 - x1*x1*x2)*y2dot)/(x1*x1 - 2*x1*x2 + x2*x2); 
      }
  
//=================================================
    
    public static int[] runLengthHistogramHorizontal(byte[][] data, byte pixelOfInterest) {
    	// Rows are the first index: h counts rows and w is row 0's length, so data must be
    	// rectangular.
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new RowIterator(w, h);
    	return runLengthHistogram(data, pixelOfInterest, li);
    }
    
    public static int[] runLengthHistogramVertical(byte[][] data, byte pixelOfInterest) {
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new ColIterator(w, h);
    	return runLengthHistogram(data, pixelOfInterest, li);
    }
    
    public static int[] runLengthHistogramMajorDiagonal(byte[][] data, byte pixelOfInterest) { // "\" 
    	int h = data.length; 
    	int w = data[0].length;
    	// Diagonal lines are at most min(w, h) long, which also sizes the run histogram.
    	LineIterator li = new MajorDiagIterator(w, h);
    	return runLengthHistogram(data, pixelOfInterest, li);
    }
    
    public static int[] runLengthHistogramMinorDiagonal(byte[][] data, byte pixelOfInterest) { // "/"
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new MinorDiagIterator(w, h);
    	return runLengthHistogram(data, pixelOfInterest, li);
    }
    
    /**
     * Histogram of run lengths of pixelOfInterest along whichever lines li walks.
     */
    public static int[] runLengthHistogram(byte[][] data, byte pixelOfInterest, ArrayUtils.LineIterator li)
    {
       boolean running = false;
       int currentRunLength = 0;
       LinesIterable lines = new ArrayUtils.LinesIterable(li);
       // Bin k counts runs of length k+1; no run can exceed the longest line.
       int[] runLengthHist = new int[lines.maxLineLength()];

       // running is cleared at each line end, so runs never join across lines.
       for (ArrayUtils.LineIterable line : lines) {
    	   Iterator iterator = line.iterator();
    	   while (iterator.hasNext()) {
    		   // The cursor object is shared; only its current fields are read.
    		   Coordinates c = (ArrayUtils.Coordinates)iterator.next();
   		   
		   if (!running) {
			   // A run opens on the first matching pixel.
			   if (data[c.m_y][c.m_x] == pixelOfInterest) {
				   currentRunLength = 1;
				   running=true;
			   } // else not start of run
		   } else { // running
			   if (data[c.m_y][c.m_x] == pixelOfInterest) {
				   currentRunLength++; //continuing run
			   } else { // end of run
				   running=false;
				   // A differing pixel closes the run and records its length.
				   runLengthHist[currentRunLength-1]++;
			   }
		   }
	   }
	   // A run still open at the end of the line is recorded too. Example: row {1, 1, 0, 1} with
	   // pixel 1 adds one run of 2 and one run of 1.
	   if (running) {
		   running = false;
		   runLengthHist[currentRunLength-1]++;
	   }
       }
       return runLengthHist;
    }

    /**
     * Counts, for each line, how often the line crosses from another value into pixelOfInterest.
     * @param data image
     * @param pixelOfInterest
     * @return the crossing count per line
     */
    public static int[] crossCountHistogramHorizontal(byte[][] data, byte pixelOfInterest) {
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new RowIterator(w, h);
    	return crossCountHistogram(data, pixelOfInterest, li);
    }
    
    public static int[] crossCountHistogramVertical(byte[][] data, byte pixelOfInterest) {
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new ColIterator(w, h);
    	return crossCountHistogram(data, pixelOfInterest, li);
    }
    
    
    /**
     * Counts entries into pixelOfInterest line by line along li's walk.
     */
    public static int[] crossCountHistogram(byte[][] data, byte pixelOfInterest, ArrayUtils.LineIterator li)
    {
       LinesIterable lines = new ArrayUtils.LinesIterable(li);
       // One count per line, in the order the walk visits the lines.
       int hist[] = new int[lines.numLines()];
       int i=0;
       boolean seenFirstPixel = false;

       for (ArrayUtils.LineIterable line : lines) {
    	   // Reset per line, so a line starting on pixelOfInterest does not count that first run.
    	   seenFirstPixel = false;
    	   for (Coordinates c : line) {
 	   	 	byte pixel = data[c.m_y][c.m_x];
	   	   	if (pixel != pixelOfInterest) {
	   	   		if (!seenFirstPixel) {
	   	   			seenFirstPixel = true;
	   	   		}
	   	   	} else if (pixel == pixelOfInterest && seenFirstPixel) {
	   	   			// Counts an entry into pixelOfInterest after a differing pixel. Example: row
	   	   			// {1, 0, 1, 1, 0, 1} with pixel 1 counts 2.
	   	   			hist[i]++;
	   	   			seenFirstPixel = false;
	   	   	}
    	   }
    	   i++;
       }
       return hist;
    }
    
    /**
     * Measures direction for pixel0 to pixel1 co-occurrence.
     * Counts the number of times two particular pixel values occur in horizontal, vertical,
     * and both diagonal directions at various distances.
     * @param data image
     * @param pixel0 value at the starting pixel
     * @param pixel1 value looked for at the given distances
     * @return counts of co-occurrences for distances 1, 2, 4 and 8 respectively
     */
    public static int[] coOccurrenceCountHorizontal(byte[][] data, byte pixel0, byte pixel1){
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new RowIterator(w, h);
    	return coOccurrenceCount(data, pixel0, pixel1, li);
    }
    
    public static int[] coOccurrenceCountVertical(byte[][] data, byte pixel0, byte pixel1) {
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new ColIterator(w, h);
    	return coOccurrenceCount(data, pixel0, pixel1, li);
    }
    
    public static int[] coOccurrenceCountMajorDiagonal(byte[][] data, byte pixel0, byte pixel1) { // "\" 
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new MajorDiagIterator(w, h);
    	return coOccurrenceCount(data, pixel0, pixel1, li);
    }
    
    public static int[] coOccurrenceCountMinorDiagonal(byte[][] data, byte pixel0, byte pixel1) { // "/"
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new MinorDiagIterator(w, h);
    	return coOccurrenceCount(data, pixel0, pixel1, li);
    }

    /**
     * Looks only along li's own direction, so each of the four public wrappers covers one
     * direction.
     */
    public static int[] coOccurrenceCount(byte[][] data, byte pixel0, byte pixel1, LineIterator li) { 
    	LinesIterable lines = new LinesIterable(li);
    	int counts[] = new int[4];
    	Coordinates peekC = new Coordinates();

    	for (LineIterable line : lines) {
    		for (Coordinates c : line) {
    			byte pixel = data[c.m_y][c.m_x];
    			if (pixel == pixel0) {
    				// number of pixels between pixel0 and pixel1 for various directions/distances of concern
    				int d = 1;
    				for (int i = 0; i < 4; i++) {
    					// li is the cursor the for-each loops are moving, so the peek is relative
    					// to cell c; a peek past the line end is skipped, and larger distances
    					// then fail as well.
    					if (li.peekNthNext(d, peekC))
    						if (data[peekC.m_y][peekC.m_x] == pixel1)
    							counts[i]++;
    					d += d; // 1, 2, 4, 8
    				}   
    			} 
    		}
    	}
    	return counts;
    }
    
    /**
     * Counts 2x2 pixel patterns whose corners are d apart, for d of 1, 2, 4 and 8, over a
     * row-by-row walk.
     */
    public static int[] twoByTwoGramCount(byte[][] data, byte[][] patterns) {
    	// Positions in pixels[]: the cell, d to its right, d below, and d diagonally below right,
    	// the order each pattern must follow.
    	byte p00=0, p10=1, p01=2, p11=3;
    	int h = data.length; 
    	int w = data[0].length;
    	LineIterator li = new RowIterator(w, h);
    	LinesIterable lines = new LinesIterable(li);
    	Coordinates c1 = new Coordinates();
    	Coordinates c2 = new Coordinates();
    	Coordinates c3 = new Coordinates();
    	int numDists = 4;
    	// counts[i·patterns.length + p] is pattern p at distance 2^i. Example: with 3 patterns,
    	// distance 4 (i 2) and pattern 1 is counts[7].
    	int[] counts = new int[numDists*patterns.length];
    	byte[] pixels = new byte[4]; 
    	for (LineIterable line : lines) {
    		for (Coordinates c : line) {
    			pixels[p00] = data[c.m_y][c.m_x];
    			int d = 1; // distance multiplier 
    			for (int i=0; i<numDists; i++) { // for each distance
    				// Breaks at the first off-page peek, since larger distances would be off the
    				// page as well.
    				if (!li.peekNthNext(d, c1))
    					break; // peeking off of the page
    				if (!li.peekNthNext(0, d, c2))
    					break; // peeking off of the page
    				if (!li.peekNthNext(d, d, c3))
    					break; // peeking off of the page
    				pixels[p10] = data[c1.m_y][c1.m_x];
    				pixels[p01] = data[c2.m_y][c2.m_x];
    				pixels[p11] = data[c3.m_y][c3.m_x];
    				for (int p = 0; p < patterns.length; p++) {
    					// Arrays.equals needs a pattern of exactly 4 bytes in that order to match.
    					if (Arrays.equals(pixels, patterns[p])) {
    						counts[i * patterns.length + p]++;
    					}
    				}
    				d += d; // next distance multiplier
    			} // for each distance
    		} // for each pixel
    	} // for each line
    	return counts;
}

}
