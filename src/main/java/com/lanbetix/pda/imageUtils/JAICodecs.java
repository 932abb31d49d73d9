package com.lanbetix.pda.imageUtils;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.PNMEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * Loads and saves images through the JAI codecs. Each save picks its encoder from a filename
 * suffix and reports failure as false rather than throwing.
 */
public class JAICodecs {

	/**
	 * returns a new BufferedImage containing the image located at
	 * str_filename, or null if it cannot be loaded
	 * 
	 * @param str_filename
	 *        the filepath and filename of the image to be loaded
	 */
    public static BufferedImage load(String str_filename) {
        try {
	        // Any failure is caught below and turns into a null return, including a missing or
	        // unreadable file.
	        PlanarImage plImage = JAI.create("fileload", str_filename);
	        return plImage.getAsBufferedImage();
        }
        catch (Exception e) {
	        return null;
        }
    }

	/**
	 * save the image at the given location
	 * 
	 * @param awtImage
	 *        the awtImage to save
	 * @param str_filename
	 *        location to save the image, including filename and extension
	 * @return true if ok, false otherwise
	 */
	public static boolean save(Image awtImage, String str_filename) {
		// Passes dpm 0, so no physical size is written for PNG, and turns transparent white on.
		return save(awtImage, str_filename, 0, true);
	}

	/**
	 * save the image at the given location
	 * 
	 * @param awtImage
	 *        the awtImage to save
	 * @param str_filename
	 *        location to save the image, including filename and extension
	 * @param dpm
	 *        dots per meter if the image format is to be saved with a measurement
	 * @param transparent_white
	 *        give transparent white value to image (png)
	 * @return true if ok, false otherwise
	 */
	public static boolean save(
			Image awtImage,
			String str_filename,
			int dpm,
			boolean transparent_white) {

		RenderedOp rendOp = null;
		OutputStream oStream = null;
		ImageEncodeParam encParam = null;
		String strEncodeType = null;

		try {
			rendOp = JAI.create("AWTImage", awtImage);

			// Suffixes match only in all lower or all upper case, so ".Jpg", ".jpeg" or ".tiff"
			// fall through to the false return.
			if (str_filename.endsWith(".jpg") || str_filename.endsWith(".JPG")) {
				encParam = new JPEGEncodeParam();
				strEncodeType = "JPEG";
			}
			else if (str_filename.endsWith(".png") || str_filename.endsWith(".PNG")) {
				encParam = new PNGEncodeParam.RGB();
				// Every pixel that is exactly (255, 255, 255) is marked transparent in the written
				// PNG.
				if (transparent_white) {
					int[] white_rgb = { 255, 255, 255 };
					((PNGEncodeParam.RGB) encParam).setTransparentRGB(white_rgb);
				}
				// PNG unit specifier 1 means per meter, so dpm is written unchanged. A dpm of 0
				// leaves the size out.
				if (dpm != 0) {
					((PNGEncodeParam.RGB) encParam).setPhysicalDimension(dpm, dpm, 1);
				}
				strEncodeType = "PNG";
			}
			else if (str_filename.endsWith(".bmp") || str_filename.endsWith(".BMP")) {
				encParam = new BMPEncodeParam();
				strEncodeType = "BMP";
			}
			else if (str_filename.endsWith(".tif") || str_filename.endsWith(".TIF")) {

				encParam = new TIFFEncodeParam();

				// X/Y resolution in dots per centimeter, resolution unit = centimeter
				TIFFField[] tiff_field_array = new TIFFField[3];
				// Integer division turns dots per meter into dots per centimeter as the rational
				// {numerator, 1} and drops the remainder: 11811 dpm gives 118/1.
				long[][] passer_array1 = { { dpm / 100, 1 } };
				tiff_field_array[0] = new TIFFField(282, TIFFField.TIFF_RATIONAL, 1, passer_array1);
				tiff_field_array[1] = new TIFFField(283, TIFFField.TIFF_RATIONAL, 1, passer_array1);
				char[] passer_array2 = { 3 };
				tiff_field_array[2] = new TIFFField(296, TIFFField.TIFF_SHORT, 1, passer_array2);
				if (dpm != 0) {
					((TIFFEncodeParam) encParam).setExtraFields(tiff_field_array);
				}
				strEncodeType = "TIFF";
			}
			else if (str_filename.endsWith(".pnm") || str_filename.endsWith(".PNM")) {
				encParam = new PNMEncodeParam();
				strEncodeType = "PNM";
			}
			else {
				return false;
			}

			oStream = new FileOutputStream(str_filename);
			ImageEncoder imgEncoder = ImageCodec.createImageEncoder(strEncodeType, oStream, encParam);
			imgEncoder.encode(rendOp);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			// Runs on every path, including the early false return, so a stream that was opened is
			// always closed.
			try {
				if (oStream != null) {
					oStream.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A close failure is only printed, so true means the encoder finished, not that the close
		// succeeded.
		return true;
	}

	/**
	 * save the image at the given location, with transparent white for png
	 * 
	 * @param awtImage
	 *        the awtImage to save
	 * @param str_filename
	 *        location to save the image, including filename and extension
	 * @param file_type
	 *        a string representing the string extension of the image file (i.e. ".tif",
	 *        ".bmp", ".png", etc)
	 * @return true if ok, false otherwise
	 */
	public static boolean save(Image awtImage, String str_filename, String file_type) {

		RenderedOp rendOp = null;
		OutputStream oStream = null;
		ImageEncodeParam encParam = null;
		String strEncodeType = null;

		try {
			rendOp = JAI.create("AWTImage", awtImage);

			// The encoder is chosen from file_type, not from str_filename, so the name's own
			// extension is ignored. Because endsWith is used, both ".tif" and "out.tif" match.
			if (file_type.endsWith(".jpg") || file_type.endsWith(".JPG")) {
				encParam = new JPEGEncodeParam();
				strEncodeType = "JPEG";
			}
			else if (file_type.endsWith(".png") || file_type.endsWith(".PNG")) {
				// Unlike the dpm overload, PNG here always gets transparent white and never a
				// physical size.
				encParam = new PNGEncodeParam.RGB();
				int[] white_rgb = { 255, 255, 255 };
				((PNGEncodeParam.RGB) encParam).setTransparentRGB(white_rgb);
				strEncodeType = "PNG";
			}
			else if (file_type.endsWith(".bmp") || file_type.endsWith(".BMP")) {
				encParam = new BMPEncodeParam();
				strEncodeType = "BMP";
			}
			else if (file_type.endsWith(".tif") || file_type.endsWith(".TIF")) {
				// TIFF is written without the resolution fields that the dpm overload adds.
				encParam = new TIFFEncodeParam();
				strEncodeType = "TIFF";
			}
			else if (file_type.endsWith(".pnm") || file_type.endsWith(".PNM")) {
				encParam = new PNMEncodeParam();
				strEncodeType = "PNM";
			}
			else {
				return false;
			}

			oStream = new FileOutputStream(str_filename);
			ImageEncoder imgEncoder = ImageCodec.createImageEncoder(strEncodeType, oStream, encParam);
			imgEncoder.encode(rendOp);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			try {
				if (oStream != null) {
					oStream.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

}
