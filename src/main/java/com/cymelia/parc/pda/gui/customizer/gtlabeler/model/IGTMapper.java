/*
 * Maps between an image, its ground-truth data PNG and its XML file, kept in a pixGT directory
 * beside the image. BasicGTMapper tests data, XML and image forms in turn and builds the matching
 * path, returning null when none fits. For /a/img.jpg the data file is /a/pixGT/img.jpg.png and
 * the XML file /a/pixGT/img.jpg.xml.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;

import java.io.File;

public interface IGTMapper {
	
	boolean isGTDataFile(File f);
	boolean isGTXMLFile(File f);
	boolean isImageFile(File f);
	
	File getGTDataFile(File f);
	File getGTXMLFile(File f);
	File getImageFile(File f);
	
	public static class BasicGTMapper implements IGTMapper {
		
		/**
		 * Public and not final: changing it changes every path built and recognised here.
		 */
		public static String GTDirName = "pixGT";
		
		public boolean isGTDataFile(File f) {
			if (f.getParentFile() == null) return(false);

			if( f.getParentFile().getName().equals(GTDirName) && f.getName().endsWith(".png")) {
				return(true);
			} else {
				return(false);
			}
		}
		
		public boolean isImageFile(File f) {
			return(ImageUtils.loadableImageFileFilter.accept(f));
		}
		
		public File getGTDataFile(File file) { 
			// The regex must match the whole path: pixGT, a dot, anything, then a final .png, so
			// /a/pixGT/img.jpg.png is returned unchanged but /a/pixGT/img.png is not.
			String matchString = new StringBuilder(".*").append(GTDirName).append(".*\\..*\\.png").toString();
			if( file.getPath().matches(matchString)){
				return(file);
			} else if( isImageFile(file)) {
				// Creates the pixGT directory, one level only, if it is absent, even though just a
				// path is returned.
				String dir = new File(file.getParentFile(), GTDirName).getPath();
				if (!(new File(dir)).exists())
					(new File(dir)).mkdir(); 
				String dataFileName = new StringBuilder(dir).append(File.separator).append(file.getName()).append(".png").toString();
				return(new File(dataFileName));
			} else if (this.isGTXMLFile(file)){
				// The data file sits in the same directory as the XML file.
				File gtDir = file.getParentFile();
				File imageDir = gtDir.getParentFile();
				String imagename = FileIO.replaceSuffix(file.getName(), ".xml", "");
				return(new File(gtDir + File.separator + imagename + ".png"));			
			} else {
				return(null);
			}			
		}
		
		public File getGTXMLFile(File file) {
			if(isGTXMLFile(file)) {
				return(file);
			} else if(isGTDataFile(file)) {
				File xmlFile = new File(FileIO.getFilePrefixString(file) +".xml");
				return(xmlFile);		
			} else if ( isImageFile(file)) {
				File directory = new File(file.getParentFile(), GTDirName);
				// Creates any missing parents; if a non-directory holds that name, returns null.
				if (!directory.exists()) directory.mkdirs();
				if(!directory.isDirectory()) {
					return(null);
				}
				File gtFile = new File(directory + File.separator + file.getName() + ".xml");
				return(gtFile);	
			} else {
				return(null);
			}
		}
		
		public File getImageFile(File file) {
			if(isGTDataFile(file)) {
				File gtDir = file.getParentFile();
				File imageDir = gtDir.getParentFile();
				String imagename = FileIO.replaceSuffix(file.getName(), ".png", "");
				return(new File(imageDir + File.separator + imagename));				
			} else if (isGTXMLFile(file)) {
				File gtDir = file.getParentFile();
				File imageDir = gtDir.getParentFile();
				String imagename = FileIO.replaceSuffix(file.getName(), ".xml", "");
				return(new File(imageDir + File.separator + imagename));
			} else if ( isImageFile(file)) {
				return(file);	
			} else {
				return(null);
			}
		}

		@Override
		public boolean isGTXMLFile(File f) {
			if (f.getParentFile() == null) return(false);
			return(f.getName().endsWith(".xml"));  
		}		
	}
}
