package com.cymelia.parc.pda.util;

import com.objectplanet.image.PngEncoder;
import com.sixlegs.png.PngImage;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.svg.Base64;

import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import jigl.image.Image;

/** Use a third party library to encode and decode PNG */
public class PNGCodec
{

  /**
   * AlphaColorImage2 images go through a TYPE_INT_ARGB BufferedImage so that alpha reaches the
   * encoder. Every other image uses getAwtImage2.
   */
  public static String getBase64PngEncoding(Bitmap bitmap) throws IOException
  {
    ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
    PngEncoder png_encoder = new PngEncoder(6, 1);
    Image jigl_image = bitmap.getJiglImage();

    //now we have to create our BufferedImage for the png encoding...
    BufferedImage bi;


    if (jigl_image instanceof AlphaColorImage2)
    {
      AlphaColorImage2 aci2 = (AlphaColorImage2) jigl_image;
      // use a jigl call for the AlphaColorImage2
      bi = aci2.getBufferedImageOfType(BufferedImage.TYPE_INT_ARGB);
    } else
    {
      bi = bitmap.getAwtImage2();
    }

    // encode the object as a PNG with a base64 encoding.
    png_encoder.encode(bi, byte_array_output_stream);
    // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns everything
    // written.
    byte_array_output_stream.close();
    byte[] pngImageBytes = byte_array_output_stream.toByteArray();

    String base64Result = Base64.encodeBytes(pngImageBytes, Base64.DONT_BREAK_LINES);
    return base64Result;
  }




  /**
   * Returns null for a null bitmap instead of throwing. Otherwise the encoder's color model is
   * chosen from the image depth.
   */
  public static String getBase64PngEncodingForBitmap(Bitmap bmp) throws IOException
  {
    if (bmp == null)
      return null;
    int color_model;
    // Depths 0 and 1 share one color model value, depth 3 gets another, and every other depth gets
    // a third.
    if (bmp.getImageDepth() == Bitmap.sm_by_BINARY)
      color_model = 0;
    else if (bmp.getImageDepth() == Bitmap.sm_by_ALPHAGREY)
      color_model = 4;
    else if (bmp.getImageDepth() == Bitmap.sm_by_GREY)
      color_model = 0;
    else
      color_model = 6;


    ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
    PngEncoder png_encoder = new PngEncoder(color_model, 9);

    // encode the object as a PNG with a base64 encoding.
    png_encoder.encode(bmp.getAwtImage(), byte_array_output_stream);
    byte_array_output_stream.close();
    byte[] pngImageBytes = byte_array_output_stream.toByteArray();

    String base64Result = Base64.encodeBytes(pngImageBytes, Base64.GZIP | Base64.DONT_BREAK_LINES);

    return base64Result;
  }




  /**
   * The caller passes the encoder's color model directly. A null image gives null.
   */
  public static String getBase64PngEncoding(java.awt.Image image, int color_model) throws IOException
  {
    if (image == null)
      return null;


    ByteArrayOutputStream byte_array_output_stream = new ByteArrayOutputStream();
    PngEncoder png_encoder = new PngEncoder(color_model, 9);

    // encode the object as a PNG with a base64 encoding.
    png_encoder.encode(image, byte_array_output_stream);
    byte_array_output_stream.close();
    byte[] pngImageBytes = byte_array_output_stream.toByteArray();

    String base64Result = Base64.encodeBytes(pngImageBytes, Base64.GZIP | Base64.DONT_BREAK_LINES);

    return base64Result;
  }









  /** returns a Bitmap from the serialized PNG which is somehow found within base64_string */
  public static Bitmap getBitmapFromBase64SerializedPNG(String base64_string)
  {
    // Only the PNG read is guarded. A read failure is logged and returns null rather than
    // throwing.
    byte[] data = Base64.decode(base64_string);
    ByteArrayInputStream  input_stream = new ByteArrayInputStream(data);
    PngImage png_image_decoder = new PngImage();
    BufferedImage img;
    try{ img = png_image_decoder.read(input_stream, true);}
    catch (Exception e) {DebugOutput.println("exception in png_image_decoder " + e.toString()); return null;}

    AlphaColorImage2 aci2 = new AlphaColorImage2(img);
    Bitmap bitmap = new Bitmap(aci2, 0.0F, 0.0F);
    return bitmap;
  }


  /**
   * Failures while reading or converting the PNG are logged and return null.
   */
  public static BufferedImage getImageFromBase64SerializedPNG(String base64_string)
  {
    byte[] data = Base64.decode(base64_string);
    ByteArrayInputStream  input_stream = new ByteArrayInputStream(data);
    PngImage png_image_decoder = new PngImage();
    try{
      BufferedImage img = png_image_decoder.read(input_stream, true);

      // convert a custom four-component image to ARGB ourselves
      if((img.getType() == BufferedImage.TYPE_CUSTOM) && (img.getColorModel().getNumComponents() == 4)) {

        // The copy has the decoded image's width and height and replaces img, so callers always
        // receive a standard ARGB type for four-component input.
        BufferedImage buffImg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        ColorConvertOp op = new ColorConvertOp(null);
        op.filter(img, buffImg);

        img = buffImg;
      }
      return img;
    }
    catch (Exception e) {DebugOutput.println("exception in png_image_decoder " + e.toString()); return null;}
  }


  /**
   * Uses the com.sun JPEG codec. Format errors and I/O errors are both logged and return null.
   */
  public static Bitmap getBitmapFromBase64SerializedJPEG(String base64_string)
  {
    byte[] data = Base64.decode(base64_string);
    ByteArrayInputStream  input_stream = new ByteArrayInputStream(data);
    BufferedImage img = null;
    JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(input_stream);
    try{ img = decoder.decodeAsBufferedImage();
      }
    catch (ImageFormatException e) {DebugOutput.println("ImageFormatException in getBitmapFromBase64SerializedJPEG: " + e.toString()); return null;}
    catch (IOException e) {DebugOutput.println("IOException in getBitmapFromBase64SerializedJPEG: " + e.toString()); return null;}
    AlphaColorImage2 aci2 = new AlphaColorImage2(img);
    Bitmap bitmap = new Bitmap(aci2, 0.0F, 0.0F);
    return bitmap;
  }




  /**
   * Reads the whole file into one string, then dispatches on its data URL prefix. Only the literal
   * image/png and image/jpg types are recognised. Any other prefix, or an unreadable file, gives
   * null.
   */
  public static Bitmap getBitmapFromBase64StringInFile(String pathname)
  {
    String base64_string = "";
    InputStream fis = null;
    try {
      // read in the file as a string
      fis = new FileInputStream(pathname);
      InputStreamReader isr = new InputStreamReader(fis);
      BufferedReader br = new BufferedReader(isr);
      String text_line = br.readLine();
      while (text_line != null) {
          // Lines are joined without separators. This matters because matches() must cover the
          // whole string and "." does not match line terminators, so a Base64 body wrapped over
          // several lines still matches.
          base64_string += text_line;
          text_line = br.readLine();
        }
    } catch (Exception e){DebugOutput.println("exception in getBitmapFromBase64StringInFile: " + e.toString()); return null; } 
    finally { if (fis != null) { try { fis.close(); } catch (IOException e) { } } }
    DebugOutput.println("base64_string is: " + base64_string);

    // the base 64 string representation initial specifies the format used to encode the image.
    //example: data:image/jpg;base64,blablablaBASEIMAGEDATA
    //dataurl    := "data:" [ mediatype ] [ ";base64" ] "," data
    //mediatype  := [ type "/" subtype ] *( ";" parameter )

    // Build a regex to test the base64 string:

    String png_base64Pattern = "data:image/png;base64,.*";
    // matches() is anchored at both ends, so the prefix must start the file's first line.
    String jpg_base64Pattern = "data:image/jpg;base64,.*";

    if (base64_string.matches(png_base64Pattern))
    {
      //reaching here means the data type encoded is PNG

      String[] temp = base64_string.split(",");
      // Base64 text has no commas, so the element after the first comma is the whole image body.
      String base64Image_string = temp[1];

      return getBitmapFromBase64SerializedPNG (base64Image_string);

    }
    if (base64_string.matches(jpg_base64Pattern))
    {
      //reaching here means the data type encoded is JPG

      String[] temp = base64_string.split(",");
      String base64Image_string = temp[1];
      return getBitmapFromBase64SerializedJPEG(base64Image_string);

    }else {
      //  no jpg or png data prefix
      return null;
    }

  }




  /**
   * Writes to the caller's stream and leaves it open.
   */
  public void encodePNG(OutputStream out, java.awt.Image bi) throws IOException
  {
    PngEncoder png_encoder = new PngEncoder(5, 1);
    png_encoder.encode(bi, out);
  }




  /**
   * Creates or overwrites the file with the same encoder settings as encodePNG.
   */
  public void savePNGImage(File file, java.awt.Image bi) throws IOException
  {
    // output a file as PNG:
    FileOutputStream fo = new FileOutputStream(file);
    PngEncoder png_encoder = new PngEncoder(5, 1);
    try {
      png_encoder.encode(bi, fo);
    } finally {
      fo.close();
    }
  }

}
