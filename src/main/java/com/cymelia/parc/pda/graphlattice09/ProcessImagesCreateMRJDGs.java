/*
 * Command-line entry point that checks three arguments: a source image directory, an existing
 * writable output directory and a layout choice. If they pass, it hands both paths to
 * ModelRectilinearJunctionDataGraph.processImagesCreateMRJDGs after setting two static options on
 * that class. Any failed check prints a message or the help text and returns without processing
 * anything.
 */
package com.cymelia.parc.pda.graphlattice09;

import java.io.File;

/** Accept image files (.tif, .png, .jpg, or other image types)
 *  and create .xml files containing MRJDGs describing those images.
 *
 */
public class ProcessImagesCreateMRJDGs
{
  public static void main(String[] args)
  {
   
      System.out.println("num args: " + args.length);
	  
	  // Any argument count other than three, including none, prints usage and stops.
	  if (args.length != 3) { printHelp(); return; }
	  
	  String source_image_dirpath = args[0];
	  
	  String to_xml_dirpath = args[1];

	  String flat_or_source_hierarchy = args[2];
	  
	  System.out.println("source_image_dirpath: " + source_image_dirpath + " to_xml_dirpath: " + to_xml_dirpath + " flat_or_source_hieararchy: " + flat_or_source_hierarchy);
	  
	  File source_image_dir = new File(source_image_dirpath);
	  if (!source_image_dir.exists()) { System.out.println("Source image dir " + source_image_dir + " does not exist"); return;}
	  
	  File to_xml_dir = new File(to_xml_dirpath);
	  if (!to_xml_dir.exists()) { System.out.println("Dest xml dir " + to_xml_dir + " does not exist"); return;}
	  
	  if (!to_xml_dir.canWrite()) { System.out.println("Dest xml dir " + to_xml_dir + " is not writable"); return;}
	  
	  boolean flat_p;
	  // Matching is exact and case-sensitive, so "Flat" or "S" fall through to the help text. Per
	  // the help text, flat_p true means every XML file goes directly into to_xml_dirpath.
	  if (flat_or_source_hierarchy.equals("flat") || flat_or_source_hierarchy.equals("f"))
	  {
	    flat_p = true;
	  }
	  else if (flat_or_source_hierarchy.equals("source-hierarchy") || flat_or_source_hierarchy.equals("s"))
	  {
	    flat_p = false;
	  }
	  else
	  {
	    printHelp();
	    return;
	  }
	  
	  // Both static setters run before processImagesCreateMRJDGs so their settings are in place
	  // when processing starts; "flat" or "f" passes true to setProcessImagesUseStrictDestDirname.
	  ModelRectilinearJunctionDataGraph.setForAMADental(true);
      ModelRectilinearJunctionDataGraph.setProcessImagesUseStrictDestDirname(flat_p);
      ModelRectilinearJunctionDataGraph.processImagesCreateMRJDGs(source_image_dirpath, to_xml_dirpath);
  }
  
  public static void printHelp()
  {
    System.out.println("Process .tif, .png, .jpg, or other image types to create Model Rectilear Junction Data Graphs.");
    System.out.println("args[0]: source-image-dirpath:  a directory of images or the root of a hierarchical directory of images");
    System.out.println("args[1]: to-xml-dirpath:  a directory to put xml files, or the root of a hierarchy of directories to put xml files");
    System.out.println("args[2]: \"flat\" (or \"f\")  or \"source-hierarchy\" (or \"s\"):   Controls whether the xml files are all written strictly to to-xml-dirpath,\n or else written to a directory hierarchy paralleling the source-image-dirpath hierarchy containing images");
  }
}
