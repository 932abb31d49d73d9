/*
 * Writes grey images as PGM files in text or binary form, and reads text PGM files back into a
 * GrayImage2. Both writers first emit a one-line header through PNMHeader, then the pixels row by
 * row. The reader parses that header, reopens the file, and fills pixels left to right. It wraps
 * to the next row after width values, so line breaks in the pixel data do not matter.
 */
package com.cymelia.parc.pda.util;

import com.cymelia.parc.pda.geometry.GrayImage2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

import jigl.image.Image;

public class PNM
{
  /**
   * Each constant is the digit written right after 'P' in the header, so PGM_ASCII gives P2 and
   * PGM_RAW gives P5.
   */
  public static final int PBM_ASCII = 1;
  public static final int PGM_ASCII = 2;
  public static final int PPM_ASCII = 3;
  public static final int PBM_RAW = 4;
  public static final int PGM_RAW = 5;
  public static final int PPM_RAW = 6;

  public static boolean writePGMAscii(GrayImage2 gi2, String filename)
  {
    int width; int height;
    int max_width = 16;
    int count;
    BufferedWriter bw;
    height = gi2.getHeight();
    width = gi2.getWidth();
    PNMHeader pnm_header = new PNMHeader(PGM_ASCII, gi2.getWidth(), gi2.getHeight(), 255);
    try{ bw = new BufferedWriter(new FileWriter(filename));
      pnm_header.writePNMHeaderToBufferedWriter(bw);
      for (int y0 = 0; y0 < height; y0++){
        count = 0;
        for (int x0 = 0; x0 < width; x0++){
          bw.write(gi2.get(x0, y0) + " ");
          // Count is tested before it is incremented, so the first break comes when count is 16.
          // That puts a newline after every 17th value of a row, not every 16th.
          if (count++ > max_width - 1){
            count = 0; bw.newLine(); }}
        bw.newLine(); }
        bw.newLine();
      bw.close();}
    catch (Exception e)
      {DebugOutput.println("exception in writePGMAscii of " + gi2.toString() + " to file " + filename); return false;}
      return true;
  }


  public static boolean writePGMRaw(GrayImage2 gi2, String filename)
  {
    int bval;
    int width; int height;
    int count;
    height = gi2.getHeight();
    width = gi2.getWidth();
    PNMHeader pnm_header = new PNMHeader(PGM_RAW, gi2.getWidth(), gi2.getHeight(), 255);
    try {
      //convert the image to byte format
      File file = new File(filename);
      FileWriter fw = new FileWriter(file);
      BufferedWriter bw = new BufferedWriter(fw);

      // The header is written as text and its writer closed before the file is reopened in append
      // mode. This puts the raw pixel bytes after the header line instead of overwriting it.
      pnm_header.writePNMHeaderToBufferedWriter(bw);
      bw.close();

      FileOutputStream fos = new FileOutputStream(file, true);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      for (int y0 = 0; y0 < height; y0++){
        count = 0;
        for (int x0 = 0; x0 < width; x0++){
          // write raw bytes to file
          bval = (byte) ((gi2.get(x0, y0)) & 0xff);
          bos.write(bval);
          }
        }
        bos.close();
        bw.close();
      }
      catch (Exception e)
       { DebugOutput.println("exception in writePGMRAw of " + gi2.toString() + " to file " + filename); return false;}
           return true;
      }



  public static Image readImageFromPNMFile(String filename)
  {
    String str = null; String line = " ";
    File file = new File(filename);
    FileInputStream fis;
    int x = 0;  int y = 0; int sl; int sr; int val;
    int width; int height;
    try{ fis = new FileInputStream(file); }
     catch (Exception e) {DebugOutput.println(" file not found: " + filename); return null;}
    PNMHeader pnm_header = PNMHeader.readPNMHeaderFromInputStream(fis);
    if (pnm_header == null) { try{fis.close();}catch (Exception e) {} return null; }
    pnm_header.describe();
    // The header reader wraps the stream in a BufferedReader that may read past the first line.
    // The file is therefore reopened and read again from the start, and the first readLine below
    // skips the header.
    try{fis.close();}catch (Exception e) {}
    try{fis = new FileInputStream(file);} catch (Exception e) {}
    width = pnm_header.m_width; height = pnm_header.m_height;
    GrayImage2 gi2 = new GrayImage2(width, height);
    BufferedReader br = new BufferedReader(new InputStreamReader(fis));
    try{line = br.readLine();}catch(Exception e){}
    try{line = br.readLine();}catch(Exception e){}
    DebugOutput.println("line: " + line);
    while (line != null){
      sl = 0;
      sr = line.indexOf(" ", sl);
      // Only values followed by a space are parsed, which matches writePGMAscii's trailing space
      // after each value.
      while (sr > 0){
        String substr = line.substring(sl, sr);
        val = Integer.parseInt(substr);
        gi2.set(x,y,val);
        if  (++x >= width) { x = 0; y++; }
        sl = sr+1;
        sr = line.indexOf(" ", sl);
         }
         try{line = br.readLine();}catch (Exception e){DebugOutput.println(" breaking now for some reason");break;}
      }
    try{br.close();}catch (Exception e) {}
    return gi2;
  }



  public static class PNMHeader
  {
    public int m_spec;
    public int m_width;
    public int m_height;
    public int m_depth;
    public int colormap[];
    public PNMHeader(int spec, int width, int height, int depth)
    {
      m_spec = spec; m_width = width; m_height = height; m_depth = depth;
    }
    public void describe()
    {
      DebugOutput.println("spec: " + m_spec +
         " width: " + m_width + " height: " + m_height + " depth: " + m_depth);
    }
    public void writePNMHeaderToBufferedWriter(BufferedWriter bw)
    {
      try{ bw.write( "P" + m_spec + " " + m_width + " " + m_height + " " + m_depth + "\r\n"); }
      catch (Exception e){DebugOutput.println( "failure in PNM.writePNMHeaderToBufferedWriter" );} 

    }
    public static PNMHeader readPNMHeaderFromInputStream(InputStream is)
    {
       int sl; int sr;
       String str = null;
       BufferedReader br = new BufferedReader(new InputStreamReader(is));
       try{ str = br.readLine(); }catch (Exception e) {}
       // Expects P, one spec digit, then width, height and maximum value separated by spaces on
       // the first line.
       if (str.charAt(0) != 'P') return null;
       int spec  = Integer.parseInt(str.substring(1, 2));
       // For "P2 4 3 255", sr is 4, so " 4" trims to width 4. Then sr is 6 and " 3" gives height
       // 3, and the rest, " 255", gives depth 255.
       sl=2; sr = str.indexOf(" ", sl+1);
       String substr = str.substring(sl, sr);
       substr = substr.trim();
       int width  = Integer.parseInt(substr);
       DebugOutput.println(" width: " + width);

       sl=sr; sr = str.indexOf(" ", sl+1);
       substr = str.substring(sl, sr);
       substr = substr.trim();
       int height = Integer.parseInt(substr);
       DebugOutput.println(" height: " + height);

       sl=sr;
       substr = str.substring(sl);
       substr = substr.trim();
       int depth = Integer.parseInt(substr);
       DebugOutput.println(" depth: " + depth);

       PNMHeader pnm_header = new PNMHeader(spec, width, height, depth);
       return pnm_header;
    }
  }
}
