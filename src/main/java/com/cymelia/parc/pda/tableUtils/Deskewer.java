package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColorImage;

import LorroNo.FileUtils;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.layout2.Deskew;

import java.io.File;
import java.util.ArrayList;

/**
 * Deskew images in the input dir, and put deskewed versions into output dir
 * 
 *
 */
public class Deskewer
{
	/**
	 * Arguments are ignored; the input and output folders are under DirName (setting Deskewer.dir), and each output
	 * keeps its input file name.
	 */
	public static void main (String args[])
	{
		String DirName = System.getProperty("Deskewer.dir", "C:\\work\\SampleMultiPageInvoices\\20060420003047");
		String FromDir = DirName + File.separator + "ToDeskew";
		String ToDir = DirName + File.separator + "deskewed";
		// create the new dir if it does not exist
		File fileToDir = new File(ToDir);
		// The output folder is created first so the PNG writes have a place to go.
		if (!fileToDir.exists())
			fileToDir.mkdirs();
		ArrayList<String> images = FileUtils.dir(FromDir);
		for (int iFile = 0; iFile < images.size(); iFile++)
		{
			String CurrFileName = images.get(iFile);
			CColorImage img = CColorImage.imread(FromDir + File.separator + CurrFileName);
			Bitmap bmp = new Bitmap(img);
			// Deskew changes bmp itself, whose image is then written as PNG even when the input
			// was another format.
			Deskew.deskew(bmp);
			CColorImage imgOut = bmp.getColorImage();
			Bitmap bmpOut = new Bitmap(imgOut);
			bmpOut.writeToPNGFile(ToDir + File.separator + CurrFileName);
		}
	}
}
