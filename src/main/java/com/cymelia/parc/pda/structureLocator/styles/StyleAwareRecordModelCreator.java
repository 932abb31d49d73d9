/*
 * Builds style-aware record models that all share one set of score parameters. The constructor
 * trains these parameters from positive examples grouped by subclass and from negative examples,
 * then writes each subclass's field-score weight rows as PNG images into a freshly cleared folder.
 * create classifies each reference field's style into a subclass index and gives that field a
 * match model using that subclass's scorer.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import AlriNex.CColorImage;
import AlriNex.ImageUtils;

import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;

import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.BinaryClassifier;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.NaiveBayesScoreCalculator;
import com.cymelia.parc.pda.tokens.ITextField;

import java.io.File;
import java.util.ArrayList;

public class StyleAwareRecordModelCreator {
	
	private StyleAwareRecordModelParams m_params;
	
	private BinaryClassifier			m_fieldStyleClassifier;
	private FieldStyleModel				m_fsm;
	
	public StyleAwareRecordModelCreator (
			ArrayList<ArrayList<CandidateMatchLabeledExample>> posExBySubclass,
			ArrayList<CandidateMatchLabeledExample> negEx,
			String fromDir, // For writing logs into
			BinaryClassifier fieldStyleClassifier,
			FieldStyleModel fsm)
	{
		m_params = new StyleAwareRecordModelParams(posExBySubclass, negEx, fromDir);
		m_fieldStyleClassifier = fieldStyleClassifier;
		m_fsm = fsm;
		
		// Any existing folder is deleted first, so pictures from earlier runs are not mixed with
		// the new ones.
		String picturesSubdir = fromDir+File.separator+"ClusterFeatirePics";
		File filePicturesSubdir = new File(picturesSubdir);
		if (filePicturesSubdir.exists())
			FileIO.deleteDirTree(filePicturesSubdir);
		filePicturesSubdir.mkdirs();
		
		new FieldMatchModel(null,null,null);
		
		// Print pictures of weights
		for (int iSubclass=0;iSubclass!=m_params.m_b2bScores.length;iSubclass++)
		{
			// Every subclass scorer must be a naive Bayes calculator, and each of its weight rows
			// becomes one image.
			EbartAssertions.isTrue(m_params.m_b2bScores[iSubclass] instanceof NaiveBayesScoreCalculator, "");
			NaiveBayesScoreCalculator b2b = (NaiveBayesScoreCalculator)m_params.m_b2bScores[iSubclass];
			for (int i=0;i!=b2b.m_weights.length;i++)
			{
				CColorImage weightsImage = ImageUtils.ArrayToHorizImagePosNeg( CollectionUtils.toArrayList(b2b.m_weights[i]) );
				Bitmap bmp = new Bitmap(weightsImage);
				bmp.writeToPNGFile(picturesSubdir+File.separator+"subclass"+iSubclass+"feature"+i+".png");
			}
		}
	}
	
	public StyleAwareRecordModel create (ITextField[] refBlocks, Context ReferenceContext )
	{
		FieldMatchModel[] fieldMatchModels = new FieldMatchModel[refBlocks.length];
		
		for (int i=0;i!=refBlocks.length;i++)
		{
			// The classifier's output is used directly as an index into the subclass scorers, so
			// it must fall between 0 and the subclass count minus one.
			int iClass = m_fieldStyleClassifier.classify(m_fsm.ComputeFeatures(refBlocks[i], ReferenceContext));
			EbartAssertions.isInRangeInclusive(iClass, 0, m_params.m_b2bScores.length-1, "");
			fieldMatchModels[i] = new FieldMatchModel(refBlocks[i], ReferenceContext, m_params.m_b2bScores[iClass]);
		}
		
		return new StyleAwareRecordModel(
				refBlocks, 
				ReferenceContext, 
				fieldMatchModels, m_params);
	}

}
