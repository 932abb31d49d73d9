/*
 * Batch image utilities that work on two directories. One pass lists a PNG folder and writes each
 * image as a JPG with the same base name into a JPG folder. A second pass lists that JPG folder
 * and writes a thumbnail 150 pixels high beside each image. Both passes get a base name by cutting
 * at the last dot, then rebuild full paths from the directory, the base name and a fixed
 * extension. A folder that cannot be listed, or an image that cannot be loaded, is logged and
 * skipped, so the batch keeps going past bad files.
 */
package com.cymelia.parc.pda.applications.dccm;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Image;
import java.io.File;

public class DCCMUtils extends PPDRoot 
{
	/**
	 * Each folder path comes from a JVM system property when that property is set, otherwise from
	 * the default shown. Both are read once, when the class loads.
	 */
	public static String m_png_image_dir = System.getProperty("DCCMPngImageDir", "C:/DCCM/images_png");
	public static String m_jpg_image_dir = System.getProperty("DCCMJpgImageDir", "C:/DCCM/images_jpg");
	
	//  some utilities for processing images
	
	public static String[] readImageFilenames()
	{
		return readImageFilenames(m_png_image_dir);
	}
	
	public static String[] readImageFilenames(String image_dirname)
	{
		File image_dir = new File(image_dirname);

		// list returns bare names rather than paths, in no fixed order. It returns null if the
		// path is not a readable directory.
		String[] file_list = image_dir.list();

		return file_list;
	}
	
	public static void convertPNGsToJPGs()
	{
	    String[] image_filenames = readImageFilenames(m_png_image_dir);

	    if (image_filenames == null)
	    {
	    	DebugOutput.println("cannot list " + m_png_image_dir);
	    	
	    	return;
	    }

	    int n_files = image_filenames.length;

	    for(int i = 0; i < n_files; i++)
	    {
	    	String image_filename = image_filenames[i];
	    	
	    	// Cutting at the last dot keeps any inner dots: "scan.v2.png" gives "scan.v2". Names
	    	// with no dot are skipped. A name with any other extension still goes on, and the
	    	// loader then looks for that base name plus ".png".
	    	int dot_index = image_filename.lastIndexOf(".");
	    	if (dot_index < 0)
	    	{
	    		continue;
	    	}
	    	String image_name = image_filename.substring(0, dot_index);
	    	
	    	loadPNGImageWriteJPG(image_name, m_png_image_dir, m_jpg_image_dir);
	    }
	}
	
	public static void loadPNGImageWriteJPG(String image_name, 
						  String png_image_dir, 
						  String jpg_image_dir)
	{
		String png_path = png_image_dir + File.separator + image_name + ".png";
		String jpg_path = jpg_image_dir + File.separator + image_name + ".jpg";
		
		// A null image means nothing is written for this name and the method returns after logging
		// the PNG path.
		Image awt_image = Util.loadAwtImage(png_path);
		
    	if (awt_image == null)
    	{
    		DebugOutput.println("no awt image for " + png_path);
    		
    		return;
    	}

    	Util.saveAwtImage(jpg_path, awt_image);

		DebugOutput.println(image_name);
	}
	
	public static void createThumbnails()
	{
	    String[] image_filenames = readImageFilenames(m_jpg_image_dir);

	    if (image_filenames == null)
	    {
	    	DebugOutput.println("cannot list " + m_jpg_image_dir);
	    	
	    	return;
	    }

	    int n_files = image_filenames.length;

	    for(int i = 0; i < n_files; i++)
	    {
	    	String image_filename = image_filenames[i];
	    	
	    	int dot_index = image_filename.lastIndexOf(".");
	    	if (dot_index < 0)
	    	{
	    		continue;
	    	}
	    	String image_name = image_filename.substring(0, dot_index);
	    	// Thumbnails are written into the same folder as their sources, so a rerun would list
	    	// them too. "page1_thumb.jpg" gives "page1_thumb", which is skipped here.
	    	if (image_name.endsWith("_thumb"))
	    	{
	    		continue;
	    	}
	    	
	    	loadJPGImageWriteThumbnail(image_name, m_jpg_image_dir);
	    }
	}
	
	public static void loadJPGImageWriteThumbnail(String image_name, 
										   String jpg_image_dir)
	{
		String jpg_path = jpg_image_dir + File.separator + image_name + ".jpg";
		String thumbnail_path = jpg_image_dir + File.separator + image_name + "_thumb.jpg";

		Image awt_image = Util.loadAwtImage(jpg_path);
		
		if (awt_image == null)
		{
			DebugOutput.println("no awt image for " + jpg_path);
			
			return;
		}

		// The Bitmap is used only to read the pixel width and height; scaling works on the
		// original AWT image.
		Bitmap bitmap = Util.awtImageToBitmap(awt_image);

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int target_height = 150;

		// The width keeps the aspect ratio and is truncated toward zero. An image 1200 wide and
		// 1600 high scales by 0.09375, giving a 112 by 150 thumbnail.
		double scale_factor = (double) target_height / height;

		int target_width = (int)(scale_factor * width);
		
		Image scaled_awt_image = awt_image.getScaledInstance(target_width, 
				                                             target_height, 
				                                             Image.SCALE_SMOOTH);
	
		Util.saveAwtImage(thumbnail_path, scaled_awt_image);

		DebugOutput.println(image_name);
	}
}
