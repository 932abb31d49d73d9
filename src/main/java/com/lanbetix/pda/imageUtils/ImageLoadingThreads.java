/*
 * Times image loading: it reads every loadable image found under a directory, either one after
 * another or as tasks on a shared executor, and prints elapsed milliseconds and memory figures
 * after each file. The main entry instead times thumbnail loading at 80x80 and prints each
 * thumbnail's size with its file.
 */
package com.lanbetix.pda.imageUtils;

import com.lanbetix.pda.threadUtils.ThreadUtils;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.imageio.ImageIO;

public class ImageLoadingThreads
{
	static String dir = "../DICE/data/NIST_SD2/train5";
	/**
	 * The search runs once, at class initialisation; main replaces the list when given a directory
	 * argument.
	 */
	static List<File> images = FileIO.findFilesRecursive(dir,ImageUtils.loadableImageFileFilter);
	static long startTime;
	
	/**
	 * Both loading methods call this first, so timeMessage reports time since the start of that
	 * run.
	 */
	static long reset(){
		startTime = System.currentTimeMillis();
		return startTime;
	}
	
	static void timeMessage(String msg){
		long elapsed = (System.currentTimeMillis() - startTime);
		Runtime rt = Runtime.getRuntime();
		// Output is the elapsed milliseconds and the message, then processor count and free, total
		// and max memory in bytes.
		System.err.println(""+elapsed+" msec: "+msg+", Mem:"+rt.availableProcessors()+","+rt.freeMemory()+","+rt.totalMemory()+","+rt.maxMemory());
		System.err.flush();
	}
	
	public static void loadImages(){
		reset();
		for(File image:images)
		{
			
			try
			{
				// The decoded image is dropped; only the time to read it is measured.
				ImageIO.read(image);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			timeMessage(image.getPath());
		}
		
		
	}

	
	public static void loadImagesInThreads()
	{
		reset();
		ExecutorService executor = ThreadUtils.getCommonThreadExecutor();
		for(final 		File image:images)
		{
			Runnable loader = new Runnable(){
				public void run()
				{
					try
					{
						ImageIO.read(image);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					// Runs on executor threads, so messages can appear out of file order while all
					// share one startTime.
					timeMessage(image.getPath());
				}
			};
			executor.execute(loader);
		}
		// shutdown accepts no new tasks but does not wait for queued ones, so this returns while
		// images are still loading.
		executor.shutdown();
		
		
	}

	public static void main(String[] args)
	{
		if (args.length > 0) images = FileIO.findFilesRecursive(args[0], ImageUtils.loadableImageFileFilter);
		StopWatch.reset();
		HashMap<File,BufferedImage> moi = ImageUtils.loadImageThumbnailsInThreads(images, new Dimension(80,80), null);
		StopWatch.printTimeToErr("Loaded "+moi.size()+" images in ");
		for(File f: moi.keySet()){
			BufferedImage i = moi.get(f);
			System.err.println(""+i.getWidth()+"x"+i.getHeight()+"  "+f);
		}

	}

}
