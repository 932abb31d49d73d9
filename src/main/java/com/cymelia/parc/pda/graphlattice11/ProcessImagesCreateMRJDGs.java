/*
 * Command-line entry point that checks three arguments and then runs
 * ModelRectilinearJunctionDataGraph.processImagesCreateMRJDGs on them. The arguments are a source
 * image directory, an existing writable destination directory and a layout mode. Any failed check
 * prints a message or the usage text and returns without processing anything. Two static settings
 * are made on ModelRectilinearJunctionDataGraph first, so both are in place before the processing
 * call starts.
 */
package com.cymelia.parc.pda.graphlattice11;

import java.io.File;

public class ProcessImagesCreateMRJDGs
	{
	
	public ProcessImagesCreateMRJDGs()
		{
		
		}
	
	public static void main(String[] args)
		{
		System.out.println("num args: " + args.length);
		// Exactly three arguments are required; with two, for example, only the usage text is
		// printed.
		if (args.length != 3)
			{
			printHelp();
			return;
			}
		String source_image_dirpath = args[0];
		String to_xml_dirpath = args[1];
		String flat_or_source_hierarchy = args[2];
		System.out.println("source_image_dirpath: " + source_image_dirpath + " to_xml_dirpath: " + to_xml_dirpath + " flat_or_source_hieararchy: " + flat_or_source_hierarchy);
		
		File source_image_dir = new File(source_image_dirpath);
		if (!source_image_dir.exists())
			{
			System.out.println("Source image dir " + source_image_dir + " does not exist");
			return;
			}
		File to_xml_dir = new File(to_xml_dirpath);
		if (!to_xml_dir.exists())
			{
			System.out.println("Dest xml dir " + to_xml_dir + " does not exist");
			return;
			}
		// The destination must already exist and be writable because it is not created here, while
		// the source is only checked for existence.
		if (!to_xml_dir.canWrite())
			{
			System.out.println("Dest xml dir " + to_xml_dir + " is not writable");
			return;
			}
		boolean flat_p;
		// Only these four exact, case-sensitive tokens are accepted; "Flat" falls through to the
		// final branch and prints usage.
		if (flat_or_source_hierarchy.equals("flat") || flat_or_source_hierarchy.equals("f"))
			flat_p = true;
		else if (flat_or_source_hierarchy.equals("source-hierarchy") || flat_or_source_hierarchy.equals("s"))
			flat_p = false;
		else
			{
			printHelp();
			return;
			}
		ModelRectilinearJunctionDataGraph.setForAMADental(true);
		// true for "flat" selects writing every xml file straight into to_xml_dirpath, and false
		// mirrors the source hierarchy, as the help text describes.
		ModelRectilinearJunctionDataGraph.setProcessImagesUseStrictDestDirname(flat_p);
		ModelRectilinearJunctionDataGraph.processImagesCreateMRJDGs(source_image_dirpath, to_xml_dirpath);
		}
	
	/**
	 * Called both for a wrong argument count and for an unrecognised mode token.
	 */
	public static void printHelp()
		{
		System.out.println("Process .tif, .png, .jpg, or other image types to create Model Rectilear Junction Data Graphs.");
		System.out.println("args[0]: source-image-dirpath:  a directory of images or the root of a hierarchical directory of images");
		System.out.println("args[1]: to-xml-dirpath:  a directory to put xml files, or the root of a hierarchy of directories to put xml files");
		System.out.println("args[2]: \"flat\" (or \"f\")  or \"source-hierarchy\" (or \"s\"):   Controls whether the xml files are all written strictly to to-xml-dirpath,\n or else written to a directory hierarchy paralleling the source-image-dirpath hierarchy containing images");
		}
	
	}
