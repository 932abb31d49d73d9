/*
 * Scans directory trees of images, thresholds each image, extracts its connected figures, and
 * plots histograms of their bounding-box heights and widths side by side. It also prints the mode
 * of each histogram. plotSomeSizes gives each of three directories its own plot row and color.
 * plotSizesForImagesInDir recurses through that directory and hands each loaded bitmap to
 * plotCCSizes. The Fplot plot location is shared state, moved right and back around each width
 * plot.
 */
package com.cymelia.parc.pda.experiments;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.File;

public class CCSizes extends PPDRoot
{
	public String m_broken_dir="C:/data/ACS/broken-or-blurred-characters/";
	public String m_noise_dir="C:/data/ACS/noise-and-template-remnants/";
	public String m_shifted_dir="C:/data/ACS/shifted-images/";
	
	/**
	 * Each directory gets its own row, at y = 200, 400 and 600, and the 400x100 graph size set
	 * first applies to all three rows.
	 */
	public void plotSomeSizes()
	{
		Fplot.setGraphSize(400, 100);
		Fplot.setPlotLocation(10,200);
		plotSizesForImagesInDir(m_broken_dir, s.red);
		Fplot.setPlotLocation(10,400);
		plotSizesForImagesInDir(m_noise_dir, s.blue);
		Fplot.setPlotLocation(10,600);
		plotSizesForImagesInDir(m_shifted_dir, s.green);
	}
	
	/**
	 * Returns how many images were plotted below this path: a directory sums its children's
	 * counts, and a file counts 1 only if it loads as a bitmap.
	 */
	public int plotSizesForImagesInDir(String source_dirname,long color)
	{
		File source_dir=new File(source_dirname);
		int ok_count=0;
		String filter="thumb";

		if (source_dir.isDirectory())
		{
			String[] child_dirnames=source_dir.list();
			for(int i=0;i<child_dirnames.length;++i)
			{
				String child_dirname=child_dirnames[i];
				if (child_dirname.indexOf("thumb")>=0) continue; //process the base dir, not the thumbnails
				String child_pathname=source_dirname+File.separator+child_dirname;
				ok_count+=plotSizesForImagesInDir(child_pathname,color);
			}
		}
		else
		{
			String filepath=source_dir.getPath();
			// Filters by full path, so a file is skipped if any folder above it contains "thumb"
			// or if it is not an image format.
			if (((filter!=null) && filepath.contains(filter)) ||
				!Util.filenameIsImageFileFormat(filepath)) return 0;

			Bitmap bitmap= Util.loadImageReturnBitmap(filepath);
			if (bitmap==null) return 0;
			DebugOutput.println(filepath+"   "+color);
			// plotCCSizes returns true on every path, so every loaded image adds one to the count.
			Boolean success_p=plotCCSizes(bitmap,color);
			if (success_p) ok_count++;
		}
		return ok_count;
	}
	
	public boolean plotCCSizes(Bitmap bitmap,long color)
	{
		bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
		bitmap.thresholdBitmap();
		DList cf2s=ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap,ConnectedFigure2.m_default_connectivity);
		int[] histh=BoundingBox.histogramBoundingBoxesHeight(cf2s,100);
		int[] histw=BoundingBox.histogramBoundingBoxesWidth(cf2s,100);
		
		Fplot.fplot(histh,0,30,0,500,true);
		// The width histogram is drawn 410 to the right of the height one, 10 beyond the 400-wide
		// graph; the next plot location moves back by the same 410.
		Fplot.setPlotLocation(Fplot.GRAPH_X0+410,Fplot.GRAPH_Y0);
		Fplot.fplot(histw,0,30,0,500,true);
		Fplot.setPlotLocation(Fplot.GRAPH_X0-410,Fplot.GRAPH_Y0);
		
		int mode_w=ArrayUtils.findModeOfMassagedHistogram(histw,2);
		int mode_h=ArrayUtils.findModeOfMassagedHistogram(histh,2);
		
		DebugOutput.println("("+mode_w+", "+mode_h+")");
		
		int plot_x= 10+mode_w*10;
		int plot_y= 10+mode_h*10;
		return true;
	}





}
