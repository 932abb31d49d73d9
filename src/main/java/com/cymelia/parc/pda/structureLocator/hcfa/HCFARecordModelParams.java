package com.cymelia.parc.pda.structureLocator.hcfa;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.EbartAssertions;
import LorroNo.EbartRandom;
import LorroNo.FileUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.formsparsing.TemplateFormParser;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.NaiveBayesTypeScoreCalculator;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the trained score calculators for the HCFA line-item model: per-field (b2b), pairwise
 * (p2p) and whole-record (m_RecordModelScores), with the reference blocks and context they were
 * trained against. Instances are saved to and loaded from XML.
 */
public class HCFARecordModelParams extends PPDRoot
{
	public IScoreCalculator m_RecordModelScores;
	public IScoreCalculator m_p2pScores;
	public IScoreCalculator[] m_b2bScores;
	public ITextField[] m_RefBlocks;
	public Context m_ReferenceContext;

	/**
	 * Must equal m_itemNames.length. Training indexes both the reference blocks and every
	 * candidate record 0..15, so each annotation file needs at least 16 boxes in this order.
	 */
	public static final int m_nHCFAFields = 16;
	 
	/**
	 * Position i names field i. getIndexForFieldName, the per-field calculators and the box order
	 * in the .pts files all rely on this order.
	 */
	public String[] m_itemNames = {"DetailedDescription", "EPSDT_Top", "IDQualifier_Top", "PhysPIN", "FromDate", "ToDate", "PlaceOfService", "EMG", 
									"ProcCode", "Modifiers", "DiagCode", "Amount", "DaysOrUnits", "EPSDT_Bottom", "IDQualifier_Bottom", "PhysNPI"};

	public static String m_default_training_samples_dirpath = System.getProperty("HCFARecordModelParams.trainingDir", "o:/pda/ACS/HCFA/hcfa-tabular-line-item-training-samples");
	
	/**
	 * default constructor
	 */
	public HCFARecordModelParams()
	{
	}
	
	public HCFARecordModelParams(String fromDir)
	{
		trainParams(fromDir);
	}
	
	/**
	 * trains the parameters, using the static default dir
	 */
	public void trainParams()
	{
		trainParams(m_default_training_samples_dirpath);
	}
	/**
	 * Expects subdirectories originals, items, images and annotated under fromDir. Annotated
	 * output images are written into the last one.
	 */
	public void trainParams(String fromDir)
	{
		//load the reference image, and read the annotated field blocks for it
		BufferedImage bimgFrom = null;
		try {bimgFrom = ImageUtils.loadBufferedImage(fromDir + File.separator + "originals" + File.separator + "HCFACanonicalExample.png");} catch (IOException e){e.printStackTrace();}
		// This context exists only to collect tokens for reading the reference boxes.
		// m_ReferenceContext is rebuilt below because Context takes its blocks when constructed,
		// so OCR runs twice on the same image.
		Context OrigContext = new Context((ITextField[])null, TableParsingUtils.runOCRReturnChars(bimgFrom));
		m_RefBlocks = readFieldBoxesFromFile(fromDir + File.separator + "items" + File.separator + "HCFACanonicalExample.pts", OrigContext);
		m_ReferenceContext = new Context(m_RefBlocks, TableParsingUtils.runOCRReturnChars(bimgFrom));
        m_ReferenceContext.reestimateWordSpacing(bimgFrom);
		//get the registration info of the reference image: scale and translation
		Bitmap bmpFrom = new Bitmap(new CColorImage(bimgFrom));
		TemplateFormParser tfp = new TemplateFormParser();
		tfp.setupForHCFA(false);
		// Must run before m_global_registration_loc and m_global_scaling_factor are read.
		tfp.preRunHCFAParsingReturnPageInterpretation(bmpFrom); // does the necessary setup for accessing the translation amount...
		float xOrigShift = tfp.m_global_registration_loc.getXf();
		float origScale = (float)tfp.m_global_scaling_factor;
		//use the registration information to put the reference blocks into an unadjusted state,
		//then use them as the reference record of a HCFARecordModel
		HCFABatchRecordFinder.translateAndScale(m_RefBlocks, xOrigShift, origScale);
		m_ReferenceContext.translateAndScale(xOrigShift, origScale);
		// Built after the translation, so the model holds unadjusted reference blocks.
		HCFARecordModel rm = new HCFARecordModel(m_RefBlocks, m_itemNames, m_ReferenceContext, null);
		EbartRandom rng = new EbartRandom();
		ArrayList<double[]> OtherFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> OtherFeatureValuesInNegEx = new ArrayList<double[]>();
		ArrayList<double[]> p2pFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> p2pFeatureValuesInNegEx = new ArrayList<double[]>();
		ArrayList<ArrayList<double[]>> b2bFeatureValuesInPosEx = new ArrayList<ArrayList<double[]>>();
		ArrayList<ArrayList<double[]>> b2bFeatureValuesInNegEx = new ArrayList<ArrayList<double[]>>();
		// One list per field, indexed like m_itemNames.
		for (int i = 0; i < m_nHCFAFields; i++)
		{
			b2bFeatureValuesInPosEx.add(new ArrayList<double[]>());
			b2bFeatureValuesInNegEx.add(new ArrayList<double[]>());
		}

		ArrayList<String> ChildrenSorted = FileUtils.dir(fromDir + File.separator + "items");
		for (int iFile = 0; iFile < ChildrenSorted.size(); ++iFile)
		{
			String GTFileName = ChildrenSorted.get(iFile);
			// Only item files starting with a digit are ground truth. This also skips the
			// reference HCFACanonicalExample.pts.
			if (!Character.isDigit(GTFileName.charAt(0)))
				continue;
			DebugOutput.println("Training on file " + iFile + ": " + GTFileName);
			BufferedImage bimgOrig = null;
			try
            {
				// Drops the first two characters of the item name to get the original image name,
				// e.g. "1_scan.pts" gives "scan.png".
				String origImageFilename = GTFileName.substring(2);
				bimgOrig = ImageUtils.loadBufferedImage(fromDir + File.separator + "originals" + File.separator + FileUtils.replaceExtension(origImageFilename, ".png"));
			}
            catch (IOException e){e.printStackTrace(); continue;}
			Bitmap bmpOrig = new Bitmap(new CColorImage(bimgOrig));
			TemplateFormParser tfp1 = new TemplateFormParser();
			tfp1.setupForHCFA(false);
			tfp1.preRunHCFAParsingReturnPageInterpretation(bmpOrig);
			// Files whose registration fails contribute no examples.
			if (tfp1.m_global_registration_loc == null)
				continue;
			float xShift = tfp1.m_global_registration_loc.getXf();
			float scale = (float)tfp1.m_global_scaling_factor;
			BufferedImage bimg = null;
			try {bimg = ImageUtils.loadBufferedImage(fromDir + File.separator + "images" + File.separator + FileUtils.replaceExtension(GTFileName, ".png"));} catch (IOException e){e.printStackTrace(); continue;}
			Context CandidateContext = new Context(m_RefBlocks, TableParsingUtils.runOCRReturnChars(bimg));
            CandidateContext.reestimateWordSpacing(bimgOrig);
			ITextField[] candBlocks = readFieldBoxesFromFile(fromDir + File.separator + "items" + File.separator + GTFileName, CandidateContext);
			
			//undo the translation and scaling introduced by the registration information
			HCFABatchRecordFinder.translateAndScale(candBlocks, xShift, scale);
			CandidateContext.translateAndScale(xShift, scale);

			// One positive record example per file. The "unexplained_" check below reads this
			// entry back as the last element.
			OtherFeatureValuesInPosEx.add(rm.tupleModel().ComputeFeatures(m_RefBlocks, candBlocks, m_ReferenceContext, CandidateContext));
			//Also train features on random subsets of the candidate blocks, as negative examples.
			//Five such subsets per record.
			//First pick how many tokens to use, then build a new record (ie, array of ITextField's) from randomly chosen blocks
			for (int iNegEx = 0; iNegEx < 5; ++iNegEx)
			{
				int nTokensToUse = rng.nextInt(2, candBlocks.length);
				ArrayList<ITextField> InTokens = new ArrayList<ITextField>();
				for (int iToken = 0; iToken < nTokensToUse; ++iToken)
				{
					// Draws are independent, so a negative record can repeat a block.
					int b = rng.nextInt(candBlocks.length);
					InTokens.add(candBlocks[b]);
				}
				ITextField[] blocks = new ITextField[InTokens.size()];
				for (int i = 0; i < InTokens.size(); ++i)
					blocks[i] = InTokens.get(i);
				OtherFeatureValuesInNegEx.add(rm.tupleModel().ComputeFeatures(m_RefBlocks, blocks, m_ReferenceContext, CandidateContext));
			}

			boolean bShouldFlag = false;
			for (int iBlock = 0; iBlock < m_nHCFAFields; ++iBlock)
			{
				double[] pos = rm.fieldModel(iBlock).computeFeatures(m_RefBlocks[iBlock], candBlocks[iBlock], m_ReferenceContext, CandidateContext);
				// Only affects the annotated file name, not training.
				if (iBlock == 12 && pos[2] == 2.0)
					bShouldFlag = true;
				b2bFeatureValuesInPosEx.get(iBlock).add(pos);
			}
			//Now annotate the image with the candidate blocks, and mark unexplained or flagged records in the file name
			CColorImage AnnotImg = new CColorImage(bimg);
			// Drawing needs page coordinates, so the translation is undone on a copy of the
			// record.
			HCFABatchRecordFinder.annotateImage(HCFABatchRecordFinder.unTranslatedAndScaled(new Record(candBlocks), xShift, scale), AnnotImg, new CColor(255.0f, 0.0f, 0.0f));
			Bitmap bmp = new Bitmap(AnnotImg);
			String filename = FileUtils.replaceExtension(GTFileName, ".png");
			// The prefixes stack, e.g. "flagged_unexplained_scan.png".
			if (OtherFeatureValuesInPosEx.get(OtherFeatureValuesInPosEx.size() - 1)[0] > 0.0)
				filename = "unexplained_" + filename;
			if (bShouldFlag)
				filename = "flagged_" + filename;
			bmp.writeToPNGFile(fromDir + File.separator + "annotated" + File.separator + filename);

			//loop over all pairs [iBlock, jBlock] of distinct blocks and add a negative example for each one
			for (int iBlock = 0; iBlock < m_nHCFAFields; ++iBlock)
			{
				// Fields empty in the reference, or candidates empty in this record, give no
				// negative examples.
				if (m_RefBlocks[iBlock] instanceof EmptyPlaceholderToken)
					continue;
				for (int jBlock = 0; jBlock < m_nHCFAFields; ++jBlock)
				{
					if (iBlock == jBlock)
						continue;
					if (candBlocks[jBlock] instanceof EmptyPlaceholderToken)
						continue;
					double[] neg = rm.fieldModel(iBlock).computeFeatures(m_RefBlocks[iBlock], candBlocks[jBlock], m_ReferenceContext, CandidateContext);
					b2bFeatureValuesInNegEx.get(iBlock).add(neg);
				}
				//also add as negative examples any candidate groups for this field whose text differs from the true block
				TokenGrouperForHCFA grouper = new TokenGrouperForHCFA(m_ReferenceContext, CandidateContext, m_RefBlocks);
				ArrayList<ITextField> candidatesPerField = grouper.getCandidateGroups(m_RefBlocks[iBlock], CandidateContext.m_textBoxes);
				for (int i = 0; i < candidatesPerField.size(); ++i)
				{
					if (candidatesPerField.get(i) instanceof EmptyPlaceholderToken)
						continue;
					// Groups with the same text as the true block are not negatives, even when
					// their box differs.
					if (!candidatesPerField.get(i).getText().equals(candBlocks[iBlock].getText()))
					{
						double[] neg = rm.fieldModel(iBlock).computeFeatures(m_RefBlocks[iBlock], candidatesPerField.get(i), m_ReferenceContext, CandidateContext);
						b2bFeatureValuesInNegEx.get(iBlock).add(neg);
					}
				}
			}

			// Only ordered pairs with iBlock1 < iBlock2 are used: 16*15/2 = 120 positive pair
			// examples per file.
			for (int iBlock1 = 0; iBlock1 < m_nHCFAFields; ++iBlock1)
			{
				for (int iBlock2 = iBlock1 + 1; iBlock2 < m_nHCFAFields; ++iBlock2)
				{
					double[] pos = rm.pairModel(iBlock1, iBlock2).ComputeFeatures(m_RefBlocks[iBlock1], m_RefBlocks[iBlock2], candBlocks[iBlock1], candBlocks[iBlock2], m_ReferenceContext, CandidateContext);
					p2pFeatureValuesInPosEx.add(pos);
				}
			}
			//now add negative examples: reference pair [iReferenceBlock1, iReferenceBlock2] matched to a wrong candidate pair [iCandidateBlock1, iCandidateBlock2]
			for (int iReferenceBlock1 = 0; iReferenceBlock1 < m_nHCFAFields; ++iReferenceBlock1)
			{
				for (int iReferenceBlock2 = iReferenceBlock1 + 1; iReferenceBlock2 < m_nHCFAFields; ++iReferenceBlock2)
				{
					for (int iCandidateBlock1 = 0; iCandidateBlock1 < m_nHCFAFields; ++iCandidateBlock1)
					{
						for (int iCandidateBlock2 = 0; iCandidateBlock2 < m_nHCFAFields; ++iCandidateBlock2)
						{
							// For each of the 120 reference pairs, 256 candidate pairs remain
							// before these checks. The true match and its swap are excluded,
							// leaving 254, so about 120*254*0.1 ≈ 3048 negatives per file before
							// empty-field filtering.
							if (iReferenceBlock1 == iCandidateBlock1 && iReferenceBlock2 == iCandidateBlock2)
								continue;
							// The swapped assignment counts as neither positive nor negative.
							if (iReferenceBlock1 == iCandidateBlock2 && iReferenceBlock2 == iCandidateBlock1)
								continue;
							// we need at least one nonempty block matched somewhere, for this to be meaningful
							if ((m_RefBlocks[iReferenceBlock1] instanceof EmptyPlaceholderToken || candBlocks[iCandidateBlock1] instanceof EmptyPlaceholderToken) &&
								(m_RefBlocks[iReferenceBlock2] instanceof EmptyPlaceholderToken || candBlocks[iCandidateBlock2] instanceof EmptyPlaceholderToken))
									continue;
							//keep only about 10% of the negative examples
							if (rng.nextFloat() > 0.1f)
								continue;
							double[] neg = rm.pairModel(iReferenceBlock1, iReferenceBlock2).ComputeFeatures(m_RefBlocks[iReferenceBlock1], m_RefBlocks[iReferenceBlock2],
									candBlocks[iCandidateBlock1], candBlocks[iCandidateBlock2], m_ReferenceContext, CandidateContext);
							p2pFeatureValuesInNegEx.add(neg);
						}
					}
				}
			}
		} // FOR ALL FILES SAMPLED
		
		//Now there is a set of feature values for all the positive and negative examples.
		//Train the score calculators on them.
		m_RecordModelScores = HCFARecordModel.getNewScoreCalculator(OtherFeatureValuesInPosEx, OtherFeatureValuesInNegEx, rm.tupleModel().GetWeightPriors(), rm.tupleModel().getFeatureNames());
		m_b2bScores = new IScoreCalculator[m_nHCFAFields];
		for (int i = 0; i < m_nHCFAFields; ++i)
			m_b2bScores[i] = HCFARecordModel.getNewScoreCalculator(b2bFeatureValuesInPosEx.get(i), b2bFeatureValuesInNegEx.get(i), rm.fieldModel(i).getWeightPriors(),
						rm.fieldModel(i).getFeatureNames());
		// One calculator is shared by all pairs, with priors from pair (0,1). Every pair model
		// must therefore produce the same feature layout.
		m_p2pScores = HCFARecordModel.getNewScoreCalculator(p2pFeatureValuesInPosEx, p2pFeatureValuesInNegEx, rm.pairModel(0, 1).GetWeightPriors(), null);
	}
	
	
	
	/**
	 * Load params from the parameter file in the given directory, if available, or recompute and save if necessary.
	 * 
	 * Also fills in m_itemNames if the loaded params lack them.
	 * 
	 * @param dataDirectoryName directory containing HCFAParams.xml
	 * @return the loaded or recomputed params
	 */
	public static HCFARecordModelParams readParamsFromXMLOrRecomputeIfNecessary(String dataDirectoryName)
	{
		// If the file cannot be read, parameters are trained from this same directory and then
		// saved. A failed save is only logged, and the trained result is still returned.
		File parameterFile = new File(dataDirectoryName + File.separator + "HCFAParams.xml");
		HCFARecordModelParams result;
		try{
			result = (HCFARecordModelParams) FileIO.readFromXMLfileUTF8(parameterFile);
		} catch (IOException e) {
			HCFARecordModelParams td = new HCFARecordModelParams(dataDirectoryName);
			try {
				FileIO.writeToXMLFileUTF8(td, parameterFile);
			} catch (IOException e1) {
				DebugOutput.println("Failed: could not write to " + parameterFile);
			}
			
			result = td;
		}
		
		//maintaining the format of this model across being saved and loaded:
		if (null == result.m_itemNames)
		{
			HCFARecordModelParams temp_hrmp = new HCFARecordModelParams();
			result.m_itemNames = temp_hrmp.m_itemNames;
		}
		
		return result;
	}//readParamsFromXMLOrRecomputeIfNecessary
	
	
	/**
	 * Load params from a specified pathname of parameter xml file, return null on failure
	 * 
	 * @param xml_filepath : pathname to hcfa.params xml file that contains the object's saved data
	 * @return : the desired loaded object, or null if failure
	 */
	public static HCFARecordModelParams readParamsFromXMLFile(String xml_filepath)
	{
		File parameterFile = new File(xml_filepath);
		HCFARecordModelParams result;
		try{
			result = (HCFARecordModelParams) FileIO.readFromXMLfileUTF8(parameterFile);
		} catch (IOException e) {
			DebugOutput.println("HCFARecordModelParams is unable to load params xml file " + xml_filepath + " " + e.toString());
			// Callers must handle null.
			return null;
		}
		
		//maintaining the format of this model across being saved and loaded:
		if (null == result.m_itemNames)
		{
			HCFARecordModelParams temp_hrmp = new HCFARecordModelParams();
			result.m_itemNames = temp_hrmp.m_itemNames;
		}
		
		return result;
	}
	
	
	/**
	 * Write params from this object to a specified pathname of parameter xml file, return false on failure
	 * 
	 * @param xml_pathname : pathname to hcfa.params xml file that will contain this object's data
	 * @return : true if succeeded, false if fail
	 */
	public boolean writeParamsToXMLFile(String xml_pathname)
	{
		File parameterFile = new File(xml_pathname);
		try{
			FileIO.writeToXMLFileUTF8(this, parameterFile);
		} catch (IOException e1) {
			DebugOutput.println("HCFARecordModelParams could not write to " + xml_pathname);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Simple getter.
	 * 
	 * @return the tokenized reference record m_ReferenceContext.
	 */
	public Context getReferenceContext()
	{
		return m_ReferenceContext;
	}
	
	
	@Override
	public void describe()
	{
		// The model is rebuilt only to look up feature names. Every calculator must be a
		// NaiveBayesTypeScoreCalculator, and this is asserted below.
		HCFARecordModel rm = new HCFARecordModel(m_RefBlocks, m_itemNames, m_ReferenceContext, null);
		DebugOutput.println("Weights: ");
		for (int i = 0; i < m_nHCFAFields; ++i)
		{
			EbartAssertions.isTrue(m_b2bScores[i] instanceof NaiveBayesTypeScoreCalculator, "");
			NaiveBayesTypeScoreCalculator b2b = (NaiveBayesTypeScoreCalculator)m_b2bScores[i];
			DebugOutput.println("For field " + i + ":");
			for (int w = 0; w < b2b.m_weights.length; ++w)
			{
				DebugOutput.println("b2b feature " + w + "(" + rm.fieldModel(i).featureName(w) + "): " + Arrays.toString(b2b.m_weights[w]));
			}
		}
		EbartAssertions.isTrue(m_p2pScores instanceof NaiveBayesTypeScoreCalculator, "");
		NaiveBayesTypeScoreCalculator p2p = (NaiveBayesTypeScoreCalculator)m_p2pScores;
		EbartAssertions.isTrue(m_RecordModelScores instanceof NaiveBayesTypeScoreCalculator, "");
		NaiveBayesTypeScoreCalculator rms = (NaiveBayesTypeScoreCalculator)m_RecordModelScores;
		for (int i = 0; i < p2p.m_weights.length; ++i)
		{
			// Names come from pair (0,1), matching how m_p2pScores was trained.
			DebugOutput.println("p2p feature " + i + "(" + rm.pairModel(0, 1).FeatureName(i) + "): " + Arrays.toString(p2p.m_weights[i]));
		}
		for (int i = 0; i < rms.m_weights.length; ++i)
		{
			DebugOutput.println("Other feature " + i + "(" + rm.tupleModel().FeatureName(i) + "): " + Arrays.toString(rms.m_weights[i]));
		}
		
	}

	
	// builds one block per annotated field box from the tokens inside it, or an empty placeholder if there are none
	private static ITextField[] readFieldBoxesFromFile(String fieldBoxesFullFileName, Context context) 
	{
        // read the annotated field boxes
        File fieldBoxesFile = new File(fieldBoxesFullFileName);
        
        // Blocks come out in file order, which defines the field index of each box.
        List<BoundingBox> fieldBoxList = new ArrayList<BoundingBox>();
        try 
        {
              fieldBoxList = HCFABatchRecordFinder.readBBoxes(fieldBoxesFile);
        } catch (FileNotFoundException e) 
        {
              e.printStackTrace();
              EbartAssertions.fail("Could not read field boxes from " + fieldBoxesFile.getPath());
        }
        ArrayList<ITextField> blocks = new ArrayList<ITextField>();
        for (BoundingBox bbox : fieldBoxList)
        {
        	// The rectangle is copied, so the box read from the file is not shared with the new
        	// BoundingBox.
        	Rectangle curr = new Rectangle(bbox.rectangle());
        	BoundingBox bbox1 = new BoundingBox(curr);
        	ArrayList<ITextField> tokens = TableParsingUtils.tokensInBbox(bbox1, context.m_textBoxes, 2.0f);
        	// A placeholder keeps array positions aligned with field indices when a box holds no
        	// tokens.
        	if (tokens.isEmpty())
        		blocks.add(new EmptyPlaceholderToken());
        	else
        	{
	            String str = PPDTextField.composeStringFromITextFields(tokens);
	            blocks.add(new TextBundle(str, BoundingBox.unionObjectsBoundingBoxes(tokens)));
        	}
        }
        return blocks.toArray(new ITextField[0]);
  }
	
	/**
	 * 
	 * @param fieldName
	 * @return the index in the m_itemNames array where fieldName is found
	 */
	public int getIndexForFieldName(String fieldName)
	{
		// Only the first m_nHCFAFields names are searched.
		for (int i = 0; i < m_nHCFAFields; ++i)
			if (m_itemNames[i].equals(fieldName))
				return i;
		EbartAssertions.fail("Couldn't find index for field name " + fieldName);
		return -1;
	}
	
}
