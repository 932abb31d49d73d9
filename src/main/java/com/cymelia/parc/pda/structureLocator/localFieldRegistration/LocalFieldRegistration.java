/*
 * Runs a pairwise matching experiment over a folder of test images. It first loads or creates the
 * training parameters. Then, for each ordered pair among the first 20 image files, it builds a
 * RecordModelLFR from the source image's annotated reference blocks and OCR context. It searches
 * the target image for the best placement of those blocks and writes annotated PNGs. Per-pair
 * debug images go into a fresh subfolder of TestDir/results, and one final match image per pair
 * goes into results itself.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.FileUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.oneShot.OneShotInvoiceProcessingBatch;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LocalFieldRegistration {

	public static void main(String[] args) {
		// Each directory can be overridden by a system property; the literal paths are used only
		// when the property is unset.
		LocalFieldRegistration.run(System.getProperty("LocalFieldRegistration.trainDir", "Z:\\user\\SynthTrainReceipts"), System.getProperty("LocalFieldRegistration.testDir", "C:\\work\\HCFALocalFieldRegistrationDebug"));
	}
	
	public static void run(String TrainDir, String TestDir) {
		// Resets the shared stopwatch before the timing printouts that findBestMatch emits for
		// every pair.
		StopWatch.reset();
		
		String ToDir = TestDir + File.separator + "results";
		File fileToDir = new File(ToDir);
		if(!fileToDir.exists())
			fileToDir.mkdirs();
			
		LFRTrainingData TrainData = getLFRTrainData(TrainDir);
		TrainData.describe();

		// The names are relative to the images subfolder, since each one is appended to that
		// folder's path when loaded.
		ArrayList<String> ChildrenSorted = FileUtils.dir(TestDir + File.separator + "images");
		
		//iterate on all pairs of files and compute the best match
		for(int iFileFrom = 0; iFileFrom < Math.min(ChildrenSorted.size(),20); iFileFrom ++) {
			//Take the source model file
			String FromImageFile = ChildrenSorted.get(iFileFrom);
			// For an image named a.png this yields a.pts; the later substring(0, length-4) calls
			// strip that ".pts" again to build output names.
			String FromPtsFileName = FileIO.basename(FromImageFile, ImageUtils.loadableImageFormats()) + ".pts";
			
			BufferedImage bimgFrom = null;
			// A load failure is only printed; the null check below then skips this source image
			// and all of its pairs.
			try { bimgFrom = ImageUtils.loadBufferedImage(TestDir + File.separator + "images" + File.separator + FromImageFile); } catch (IOException e) { e.printStackTrace();	}
			
			if(bimgFrom == null)
				continue;
			// The reference blocks come from the source's .pts annotation and are reused for the
			// target context too; the target's own annotation is never read.
			ITextField[] refBlocks = OneShotInvoiceProcessingBatch.getReferenceBlocks(TestDir, FromPtsFileName);
			Context ReferenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimgFrom));
			
			//initialize matcher using source model file
			for(int iFileTo = 0; iFileTo < Math.min(ChildrenSorted.size(),20); iFileTo ++) {
				// With 20 images this leaves 20 × 19 = 380 ordered pairs.
				if(iFileFrom == iFileTo) //do not match a file to itself
					continue;
				
				String ToImageFile = ChildrenSorted.get(iFileTo);
				String ToPtsFileName = FileIO.basename(ToImageFile, ImageUtils.loadableImageFormats()) + ".pts";
				
				// For example a.pts matched to b.pts gives the folder MatchInfo_a_to_b.
				String CurrDebugInfoSubdir = ToDir + File.separator + "MatchInfo_" + FromPtsFileName.substring(0, FromPtsFileName.length()-4) + "_to_" + ToPtsFileName.substring(0, ToPtsFileName.length()-4);
				File fileCurrDebugInfoSubdir = new File(CurrDebugInfoSubdir);
				// The folder is deleted and recreated so that images from an earlier run do not
				// mix with this pair's output.
				if(fileCurrDebugInfoSubdir.exists()) {
					FileIO.deleteDirTree(fileCurrDebugInfoSubdir);
				} 
				fileCurrDebugInfoSubdir.mkdirs();
				
				BufferedImage bimgTo = null;
				try { bimgTo = ImageUtils.loadBufferedImage(TestDir + File.separator + "images" + File.separator + ToImageFile); } catch (IOException e) {	e.printStackTrace(); }
				if(bimgTo == null)
					continue;
				Context CandidateContext = new Context(refBlocks, TableParsingUtils.runOCR(bimgTo));
		
				// A fresh model is built for every target, because findBestMatch stores the
				// target's context and candidates inside the model.
				RecordModelLFR rm = new RecordModelLFR(refBlocks, ReferenceContext, TrainData);
				CColorImage AnnotImgFrom = new CColorImage(bimgFrom);
				CColorImage AnnotImgTo = new CColorImage(bimgTo);
				// The reference rectangles are drawn in red at the same coordinates on both
				// images, showing where the fields would sit on the target if nothing moved.
				for(int i = 0; i < refBlocks.length; i ++) {
					Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
					AnnotImgFrom.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255,0,0),3);
					AnnotImgTo.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255,0,0),3);
				}
				Bitmap bmpFrom = new Bitmap(AnnotImgFrom);
				bmpFrom.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "SourceAnnotated.png");
				Bitmap bmpTo = new Bitmap(AnnotImgTo);
				bmpTo.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "TargetAnnotated.png");
				
				RecordMatch match = rm.findBestMatch(bimgTo, CandidateContext, CurrDebugInfoSubdir);
				
				CColorImage BestImg = new CColorImage(bimgTo);
				match.annotateImage(BestImg, new CColor(0,255,0));
				Bitmap bmp = new Bitmap(BestImg);
				// The normalized final score becomes part of the file name, so results can be
				// compared by listing the folder.
				bmp.writeToPNGFile(ToDir + File.separator + "Match_" + FromPtsFileName.substring(0, FromPtsFileName.length()-4) + "_to_" + ToPtsFileName.substring(0, ToPtsFileName.length()-4) + "_score" + match.m_NormalizedFinalScore + ".png");
			}
		}
	}

	// If no parameters file exists, it creates one and returns it.
	// If a parameters file is found, loads it using XML.
	protected static LFRTrainingData getLFRTrainData(String dataDirectoryName) {
		// Any IOException while reading, including one from a corrupt file, leads to fresh
		// training data being built from the directory and written back. If the write fails it is
		// only logged, and the in-memory data is still returned.
		File parameterFile = new File(dataDirectoryName + File.separator + "LFRParams.xml");
		LFRTrainingData result;
		try {
			result = (LFRTrainingData)FileIO.readFromXMLfileUTF8(parameterFile);
		} catch (IOException e) {
			// The parameters file does not exist or was corrupted.
			// we assume that is because it did not exist, so we create one.
			LFRTrainingData td = new LFRTrainingData(dataDirectoryName);
			try
			{
				FileIO.writeToXMLFileUTF8(td, parameterFile);
			}
			catch (IOException e1) {
				DebugOutput.println("Failed: could not write to " + parameterFile);
			}
			result = td;
		}
		return result;
	}
}
