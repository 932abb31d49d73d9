/*
 * Loads image files through JAI's fileload operation into a BufferedImage, and saves a
 * java.awt.Image as JPEG, PNG, BMP, TIFF or PNM, picking the encoder from the name's suffix. The
 * save overloads write either to a file name or to an OutputStream. The overload taking a separate
 * type string checks the type, opens the file and hands off to the stream variant. TIFF output
 * reads the shared static compression setting, and Group 4 compression of a BufferedImage bypasses
 * the JAI encoder for TIFFBilevelWrite. Failures come back as a null image or a false result
 * rather than as thrown exceptions.
 */
package com.cymelia.parc.pda.util;

import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.PNMEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

public class JAICodecs {

	public JAICodecs() {
	}

	/**
	 * Returns null if JAI cannot open or decode the file; any exception other than
	 * ArrayIndexOutOfBoundsException is swallowed without logging.
	 */
	public static BufferedImage load(String str_filename) {
		BufferedImage bi = null;

		try {
			PlanarImage plImage = JAI.create("fileload", str_filename);
			bi = plImage.getAsBufferedImage();
		} catch(ArrayIndexOutOfBoundsException aiobe) {
			// seen on some TIFF loads; whatever was decoded so far is returned
			DebugOutput.println("array index out of bounds exception, should keep going if this is a tiff load");
		} catch(Exception e) {
			return null;
		}

		return bi;		
	}

	/**
	 * TIFF Compression tag codes, passed unchanged to TIFFEncodeParam.setCompression by both TIFF
	 * branches of save.
	 */
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_GROUP3_1D = 2;
	public static final int COMPRESSION_GROUP3_2D = 3;
	public static final int COMPRESSION_GROUP4 = 4;
	public static final int COMPRESSION_LZW = 5;
	public static final int COMPRESSION_JPEG_TTN2 = 7;

	public static final int COMPRESSION_PACKBITS = 32773;
	public static final int COMPRESSION_DEFLATE = 32946;

	/**
	 * Static, so one setting applies to every later TIFF save in the process until it is changed;
	 * set it before calling save. Defaults to no compression.
	 */
	public static int m_tiff_compression_type = COMPRESSION_NONE;
	
	public static void setTiffCompressionType(int compression_type) {
		m_tiff_compression_type = compression_type;
	}

	/**
	 * A dpm of 0.0 writes no resolution metadata, and white stays opaque.
	 */
	public static boolean save(Image awtImage, String str_filename) {
		return save(awtImage, str_filename, 0.0, false);
	}

	/**
	 * dpm is dots per metre. Suffix matching accepts only all-lowercase or all-uppercase forms, so
	 * "a.Jpg", ".jpeg" or ".tiff" return false without creating a file.
	 */
	public static boolean save(Image awtImage, String str_filename, double dpm, boolean transparent_white) {
		RenderedOp rendOp = null;
		OutputStream oStream = null;
		ImageEncodeParam encParam = null;
		String strEncodeType = null;

		try {
			// using AWTImage string to convert from java.awt.Image to JAI-compatible RenderedOp
			rendOp = JAI.create("AWTImage", awtImage);

			// the encoder is chosen from the file extension
			if (str_filename.endsWith(".jpg") || str_filename.endsWith(".JPG")) {
				encParam = new JPEGEncodeParam();
				strEncodeType = "JPEG";
			} else if (str_filename.endsWith(".png") || str_filename.endsWith(".PNG")) {
				encParam = new PNGEncodeParam.RGB();
				if (transparent_white) {
					int[] white_rgb = {255, 255, 255};
					((PNGEncodeParam.RGB) encParam).setTransparentRGB(white_rgb);
				}
				// PNG stores pixels per unit directly, so a dpm of 11811.0 rounds to 11811 pixels
				// per metre on both axes.
				if (dpm != 0.0) {
					((PNGEncodeParam.RGB) encParam).setPhysicalDimension(Fmath.round(dpm), 
																			Fmath.round(dpm), 1);
						// 1 for unit specifier says dimensions are in metres
				}
				strEncodeType = "PNG";
			} else if (str_filename.endsWith(".bmp") || str_filename.endsWith(".BMP")) {
				encParam = new BMPEncodeParam();
				strEncodeType = "BMP";
			} else if (str_filename.endsWith(".tif") || str_filename.endsWith(".TIF")) {
				TIFFEncodeParam tifEncParam = new TIFFEncodeParam();
									
				// The three extra fields are attached only when dpm is nonzero; otherwise no
				// resolution fields are added.
				TIFFField[] tiff_field_array = new TIFFField[3];
				if (dpm != 0.0) {
					// TIFF resolution is written per centimetre: a dpm of 11811.0 divided by 100
					// rounds to 118, stored as the rational 118/1 under unit code 2.
					int dpc = Fmath.round(dpm / 100.0);
					long[][] passer_array = new long[1][2];
					passer_array[0][0] = dpc; // numerator
					passer_array[0][1] = 1;   // denominator
					tiff_field_array[0] = new TIFFField(282, TIFFField.TIFF_RATIONAL, 1, passer_array);  // X Resolution
					tiff_field_array[1] = new TIFFField(283, TIFFField.TIFF_RATIONAL, 1, passer_array);  // Y Resolution	

					char[] passer_array2 = new char[1];
					passer_array2[0] = 2; // 3 = inch, 2 = centimeter
					tiff_field_array[2] = new TIFFField(296, TIFFField.TIFF_SHORT, 1, passer_array2);  // Resolution units	

					tifEncParam.setExtraFields(tiff_field_array);
				}
					
				// Only a BufferedImage takes this path; any other Image falls through to the JAI
				// encoder with compression code 4.
				if ((m_tiff_compression_type == COMPRESSION_GROUP4) && (awtImage instanceof BufferedImage)) {
					
					// then a direct call to TIFFBilevelWrite

					int dpi = Fmath.round(dpm / 39.3700787);
					// Opening oStream empties the file, which the TIFF writer does not do. The
					// finally block closes oStream on this early return.
					oStream = new FileOutputStream(str_filename);
					// A dpm of 11811.0 divided by 39.3700787 rounds to 300 dpi; a dpm of 0.0
					// passes a dpi of 0.
					TIFFBilevelWrite.writeBinaryBufferedImageAsTiffBiLevel((BufferedImage) awtImage, str_filename, dpi);
					return true;
				}

				tifEncParam.setCompression(m_tiff_compression_type);
				encParam = tifEncParam; 
				strEncodeType = "TIFF";
			} else if (str_filename.endsWith(".pnm") || str_filename.endsWith(".PNM")) {
				encParam = new PNMEncodeParam();
				strEncodeType = "PNM";
			} else {
				// Unmatched suffixes return before any stream is opened, so no file is created.
				return false;
			}

			// The stream is opened only after the parameters are built; the finally block closes
			// it on every exit from the try, including the Group 4 return.
			oStream = new FileOutputStream(str_filename);
			ImageEncoder imgEncoder = ImageCodec.createImageEncoder(strEncodeType, oStream, encParam);
			imgEncoder.encode(rendOp);
		} catch (Exception e) {
			DebugOutput.println("Util.JAICodecs A caught an exception in imgEncoder.encode() when writing "
													+ str_filename + " but it might have worked anyway\n");
			e.printStackTrace();
			// A failed encode may already have left a partial file on disk.
			return false;
		} finally {
			try {
				if (oStream != null) {
					oStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}

	public static boolean save(Image awtImage, String str_filename, String file_type, boolean turn_white_transparent) {
		OutputStream oStream = null;
		try {
			// Checking the type before opening the stream keeps an unsupported type from creating
			// or truncating the target file.
			if (!isKnownFileType(file_type)) {
				return false;
			}
			oStream = new FileOutputStream(str_filename);
			// The stream is owned and closed here, not by the callee.
			return save(awtImage, oStream, file_type, str_filename, turn_white_transparent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oStream != null) {
					oStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isKnownFileType(String file_type) {
		// Must list the same suffixes the stream save tests, or a type accepted here would reach
		// its false branch after the file was already emptied.
		String[] exts = {".jpg", ".JPG", ".png", ".PNG", ".bmp", ".BMP", ".tif", ".TIF", ".pnm", ".PNM"};
		if (file_type == null) {
			return false;
		}
		for (int i = 0; i < exts.length; i++) {
			if (file_type.endsWith(exts[i])) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * The caller owns oStream and must close it. This variant writes no resolution metadata. On
	 * the Group 4 BufferedImage path, oStream is ignored and TIFFBilevelWrite writes to
	 * str_filename instead, so the name must then be a real path.
	 */
	public static boolean save(Image awtImage, OutputStream oStream, String file_type, String str_filename, boolean turn_white_transparent) {
		RenderedOp rendOp = null;
		ImageEncodeParam encParam = null;
		String strEncodeType = null;
		try {
			// using AWTImage string to convert from java.awt.Image to JAI-compatible RenderedOp
			rendOp = JAI.create("AWTImage", awtImage);

			if (file_type.endsWith(".jpg") || file_type.endsWith(".JPG")) {
				encParam = new JPEGEncodeParam();
				strEncodeType = "JPEG";
			} else if (file_type.endsWith(".png") || file_type.endsWith(".PNG")) {
				encParam = new PNGEncodeParam.RGB();
				if (turn_white_transparent) {
					int[] white_rgb = {255, 255, 255};
					((PNGEncodeParam.RGB) encParam).setTransparentRGB(white_rgb);
				}
				strEncodeType = "PNG";
			} else if (file_type.endsWith(".bmp") || file_type.endsWith(".BMP")) {
				encParam = new BMPEncodeParam();
				strEncodeType = "BMP";
			} else if (file_type.endsWith(".tif") || file_type.endsWith(".TIF")) {
				TIFFEncodeParam tiff_enc_param = new TIFFEncodeParam();
									
					
				if ((m_tiff_compression_type == COMPRESSION_GROUP4) && (awtImage instanceof BufferedImage)) {
					
					// then a direct call to TIFFBilevelWrite

					TIFFBilevelWrite.writeBinaryBufferedImageAsTiffBiLevel((BufferedImage) awtImage, str_filename);
					return true;
				}

				tiff_enc_param.setCompression(m_tiff_compression_type);
				encParam = tiff_enc_param; 
				strEncodeType = "TIFF";
			} else if (file_type.endsWith(".pnm") || file_type.endsWith(".PNM")) {
				encParam = new PNMEncodeParam();
				strEncodeType = "PNM";
			} else {
				return false;
			}

			ImageEncoder imgEncoder = ImageCodec.createImageEncoder(strEncodeType, oStream, encParam);
			imgEncoder.encode(rendOp);
		} catch (Exception e) {
			DebugOutput.println("Util.JAICodecs B caught an exception in imgEncoder.encode() when writing "
													+ str_filename + " but it might have worked anyway\n");
			// Unlike the file-name overload, no stack trace is printed.
			return false;
		}
		
		return true;
	}

}
