/*
 * Trains, caches and prints four naive Bayes score calculators for a baseline record model.
 * getParams first tries to read params.xml from the data directory. If that read throws an
 * IOException, it trains new parameters from the directory's gt and images subfolders and tries to
 * save them to that file. Training makes two passes over at most the first ten ground-truth files.
 * The first pass gathers positive and negative feature vectors at record, block-to-block and
 * pair-to-pair level and trains three calculators from them; the second gathers set features to
 * train the normalized calculator.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import LorroNo.EbartAssertions;
import LorroNo.EbartRandom;
import LorroNo.FileUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.NaiveBayesScoreCalculator;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tableUtils.CTableInPage;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Model parameters for the BaselineRecordModel,
 * configured with training data in a specific directory
 */
public class BaselineRecordModelParams {
	/** classifiers parsers to use to compute hypothesis scores */
	public IScoreCalculator m_b2bScores;
	/**
	 * Scores a pair of fields in a candidate row against the same pair of columns in a reference
	 * row; trained from pair-to-pair examples.
	 */
	public IScoreCalculator m_p2pScores;
	/**
	 * Scores whole candidate rows with the tuple model's features; trained from record-level
	 * examples.
	 */
	public IScoreCalculator m_RecordModelScores;
	/**
	 * Trained on the set features that BaselineRecordModel.ComputeSetFeatures returns for a
	 * reference row and a candidate token sequence.
	 */
	public IScoreCalculator m_NormalizedScores; 

	/**
	 * Any IOException while reading the cached file leads to full retraining. When the write also
	 * fails, the new result is still returned, but nothing is cached, so the next call trains
	 * again.
	 */
	public static BaselineRecordModelParams getParams(String dataDirectoryName) {
		File parameterFile = new File(dataDirectoryName + File.separator + "params.xml");
		BaselineRecordModelParams result;
    try {
      result = (BaselineRecordModelParams) FileIO.readFromXMLfileUTF8(parameterFile);
    } catch (IOException e) {
    	result = new BaselineRecordModelParams(dataDirectoryName);
    	try {
    		// Saving the trained parameters lets later calls with the same directory read them
    		// instead of training again.
    		FileIO.writeToXMLFileUTF8(result, parameterFile);
    	} catch (IOException e1) {
    		DebugOutput.println("Failed: could not write to " + parameterFile);
    	}
    }
    return result;
	}

	/**
	 * FromDir must hold a gt folder of table files and an images folder with one image per table,
	 * named like the table file but with a .png extension.
	 */
	public BaselineRecordModelParams(String FromDir) {
		// Draws the random cells for synthetic negative rows and decides which pair-to-pair
		// negatives are kept.
		EbartRandom rng = new EbartRandom();

		// Feature collection for each level:
		//
		// 1. record-level features
		// 2. block-to-block features
		// 3. pair-to-pair features
		
		// Start with record-level features
		ArrayList<double[]> OtherFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> OtherFeatureValuesInNegEx = new ArrayList<double[]>();
		
		ArrayList<double[]> b2bFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> b2bFeatureValuesInNegEx = new ArrayList<double[]>();
		
		ArrayList<double[]> p2pFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> p2pFeatureValuesInNegEx = new ArrayList<double[]>();

		// Both passes index this same list and use only its first ten entries, so they train on
		// the same tables.
		ArrayList<String> ChildrenSorted = FileUtils.dir(FromDir + File.separator +"gt");
		
		for (int iFile=0; iFile<Math.min(ChildrenSorted.size(), 10); iFile++) {
			String GTFileName = ChildrenSorted.get(iFile);
			CTableInPage table = CTableInPage.FromFile(FromDir + File.separator + "gt" + File.separator + GTFileName);
			BufferedImage bimg = null;
			try {
				bimg = ImageUtils.loadBufferedImage(FromDir + File.separator + "images" + File.separator + FileUtils.replaceExtension(GTFileName, ".png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// A table whose image failed to load is skipped completely, even though its ground
			// truth was already parsed.
			if (bimg == null) continue;
			// The two contexts come from separate OCR runs of the same image. Every loop below
			// sets the reference row on both before it builds a model.
			Context ReferenceContext = new Context(TableParsingUtils.runOCR(bimg));
			Context CandidateContext = new Context(TableParsingUtils.runOCR(bimg));
			
			// Record-level positives: each row is compared with itself, giving one vector per row.
			for (int iPosEx=0; iPosEx<table.m_nRows; iPosEx++) {
				ITextField[] refBlocks = table.getBlocksForRow(iPosEx);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				BaselineRecordModel rm = new BaselineRecordModel(refBlocks, ReferenceContext, null);
				OtherFeatureValuesInPosEx.add(rm.tupleModel().ComputeFeatures(refBlocks, refBlocks, ReferenceContext, CandidateContext));
			}
			
			// Record-level negatives: 5 × rows synthetic candidates, each made of m_nCols cells
			// drawn with replacement from anywhere in the table. For example, 4 rows and 3 columns
			// give 20 negatives of 3 fields each.
			for (int iNegEx=0; iNegEx<5*table.m_nRows; iNegEx++) {
				ArrayList<ITextField> InTokens = new ArrayList<ITextField>();
				
				for (int iToken=0; iToken<table.m_nCols; iToken++) {
					int r = rng.nextInt(table.m_nRows);
					int b = rng.nextInt(table.m_nCols);
					InTokens.add(table.getTextField(r,b));
				}
				
				ITextField[] blocks = new ITextField[InTokens.size()];
				for(int i=0; i<InTokens.size(); i++) blocks[i]=InTokens.get(i);

				// Every synthetic negative is scored against row 0 only.
				ITextField[] refBlocks = table.getBlocksForRow(0);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				BaselineRecordModel rm = new BaselineRecordModel(refBlocks, ReferenceContext, null);
				OtherFeatureValuesInNegEx.add(rm.tupleModel().ComputeFeatures(refBlocks, blocks, ReferenceContext, CandidateContext));				
			}

			// Go to block level
			for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				BaselineRecordModel		rm = new BaselineRecordModel(refBlocks, ReferenceContext, null);
				// Block positives pair the same column across two different rows, giving rows ×
				// (rows − 1) × cols vectors; 4 rows and 3 columns give 36. Empty placeholder cells
				// are kept here.
				for (int iCandidateRow = 0; iCandidateRow<table.m_nRows; iCandidateRow++) if(iReferenceRow!=iCandidateRow) {
					for(int iBlock = 0; iBlock < table.m_nCols; iBlock++) {
						double[] pos =
							rm.fieldModel(iBlock).ComputeFeatures(
								table.getTextField(iReferenceRow, iBlock), table.getTextField(iCandidateRow,iBlock),
							ReferenceContext, CandidateContext);
						b2bFeatureValuesInPosEx.add(pos);
					}
				}
			}
			
			// Block-level negatives: non-empty blocks matched against other columns
			for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				BaselineRecordModel		rm = new BaselineRecordModel(refBlocks, ReferenceContext, null);
				for (int iCandidateRow = 0; iCandidateRow<table.m_nRows; iCandidateRow++) {
					for(int iBlock = 0; iBlock < table.m_nCols; iBlock++) {
						// Negatives skip empty placeholders on either side and the same column.
						// The candidate row may be the reference row itself, so other cells of
						// that row also count as negatives.
						if (table.getTextField(iReferenceRow, iBlock) instanceof EmptyPlaceholderToken) continue;
						for(int jBlock = 0; jBlock<table.m_nCols; jBlock++) {
							if (table.getTextField(iCandidateRow, jBlock) instanceof EmptyPlaceholderToken) continue;
							if (iBlock==jBlock) continue;
							double[] neg =
									rm.fieldModel(iBlock).ComputeFeatures(
											table.getTextField(iReferenceRow, iBlock), table.getTextField(iCandidateRow, jBlock),
											ReferenceContext, CandidateContext);
								b2bFeatureValuesInNegEx.add(neg);
						}
					}
				}
			}

			// Go to pair-to-pair level
			for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				BaselineRecordModel		rm = new BaselineRecordModel(refBlocks, ReferenceContext, null);
				// Pair positives take each unordered column pair (iBlock1 < iBlock2) from another
				// row. With 3 columns there are 3 pairs, so 4 rows give 4 × 3 × 3 = 36 vectors.
				for (int iCandidateRow = 0; iCandidateRow<table.m_nRows; iCandidateRow++) if(iReferenceRow!=iCandidateRow) {
					for(int iBlock1 = 0; iBlock1 < table.m_nCols; iBlock1++) 
						for(int iBlock2 = iBlock1+1; iBlock2 < table.m_nCols; iBlock2++) {
							double[] pos = 
									rm.pairModel(iBlock1, iBlock2).ComputeFeatures(
											table.getTextField(iReferenceRow, iBlock1), table.getTextField(iReferenceRow, iBlock2),
											table.getTextField(iCandidateRow, iBlock1), table.getTextField(iCandidateRow, iBlock2),
											ReferenceContext, CandidateContext);
							p2pFeatureValuesInPosEx.add(pos);
						}
				}
			}
			
			// PairToPair negatives
			for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				BaselineRecordModel		rm = new BaselineRecordModel(refBlocks, ReferenceContext, null);
				// For each reference column pair, every pair of candidate cells anywhere in the
				// table is considered. With 4 rows and 3 columns that is 3 × 16 × 9 = 432
				// combinations per reference row before the skips and sampling below.
				int iReferenceBlock1, iReferenceBlock2, iCandidateRow1, iCandidateRow2, iCandidateBlock1, iCandidateBlock2;
				for(iReferenceBlock1 = 0; iReferenceBlock1 < table.m_nCols; iReferenceBlock1++) 
					for(iReferenceBlock2 = iReferenceBlock1+1; iReferenceBlock2 < table.m_nCols; iReferenceBlock2++)
						for (iCandidateRow1 = 0; iCandidateRow1<table.m_nRows; iCandidateRow1++) 
							for (iCandidateRow2 = 0; iCandidateRow2<table.m_nRows; iCandidateRow2++) 
								for(iCandidateBlock1 = 0; iCandidateBlock1 < table.m_nCols; iCandidateBlock1++) 
									for(iCandidateBlock2 = 0; iCandidateBlock2 < table.m_nCols; iCandidateBlock2++) {
										// make sure we never generate a positive example labeled as negative
										if (iCandidateRow1==iCandidateRow2 && iCandidateBlock1==iCandidateBlock2) continue; // ignore same-block tests
										// Same row and the same ordered column pair as the
										// reference is a true match; this includes the reference
										// row itself.
										if (iCandidateRow1==iCandidateRow2 && iReferenceBlock1==iCandidateBlock1 && iReferenceBlock2==iCandidateBlock2) continue;
										// Same row with the two reference columns swapped is also
										// left out.
										if (iCandidateRow1==iCandidateRow2 && iReferenceBlock1==iCandidateBlock2 && iReferenceBlock2==iCandidateBlock1) continue;
										// Keeps roughly one in ten of the remaining combinations,
										// so their number and choice change from one run's random
										// draws to the next.
										if (rng.nextFloat() > 0.1f) continue; // randomly sparsify negative examples
										double[] neg = rm.pairModel(iReferenceBlock1, iReferenceBlock2).ComputeFeatures(
										table.getTextField(iReferenceRow, iReferenceBlock1), table.getTextField(iReferenceRow, iReferenceBlock2),
										table.getTextField(iCandidateRow1, iCandidateBlock1), table.getTextField(iCandidateRow2, iCandidateBlock2),
										ReferenceContext, CandidateContext);
									p2pFeatureValuesInNegEx.add(neg);
									}
			}
		}
		
		// Logs how many examples each level collected before its classifier is trained.
		DebugOutput.println("b2b features: " + b2bFeatureValuesInPosEx.size() + " positive examples, " 
		+ b2bFeatureValuesInNegEx.size() + " negative examples.");
		DebugOutput.println("p2p features: " + p2pFeatureValuesInPosEx.size() + " positive examples, " 
		+ p2pFeatureValuesInNegEx.size() + " negative examples.");
		DebugOutput.println("Other features: " + OtherFeatureValuesInPosEx.size() + " positive examples, " 
				+ OtherFeatureValuesInNegEx.size() + " negative examples.");
		
		// Train the classifiers from the collected examples
		TupleModelBaseline recm = new TupleModelBaseline(null, null, null);
		// The models built here with null arguments only supply the prior weights and feature
		// names that go with the collected vectors.
		m_RecordModelScores =
				new NaiveBayesScoreCalculator(OtherFeatureValuesInPosEx, OtherFeatureValuesInNegEx,
				recm.GetWeightPriors(), recm.getFeatureNames());

		FieldModelBaseline fm = new FieldModelBaseline(null, null, null);
		FeatureWeightPrior[] b2bPriors = fm.GetWeightPriors();
		m_b2bScores =
			new NaiveBayesScoreCalculator(b2bFeatureValuesInPosEx, b2bFeatureValuesInNegEx, b2bPriors, fm.getFeatureNames());
		FieldPairModelBaseline fpm = new FieldPairModelBaseline(null, null, null, null);
		m_p2pScores =
			new NaiveBayesScoreCalculator(p2pFeatureValuesInPosEx, p2pFeatureValuesInNegEx,
					fpm.GetWeightPriors(), fpm.getFeatureNames());

		// Set training oracle for normalized scores 

		ArrayList<double[]> SetFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> SetFeatureValuesInNegEx = new ArrayList<double[]>();

		// Second pass: the same tables are loaded and OCR runs again, because the contexts from
		// the first pass belong to loop iterations that have ended.
		for (int iFile=0; iFile<Math.min(ChildrenSorted.size(), 10); iFile++) {
			String GTFileName = ChildrenSorted.get(iFile);
			CTableInPage table = CTableInPage.FromFile(FromDir + File.separator + "gt" + File.separator + GTFileName);
			BufferedImage bimg = null;
			try {
				bimg = ImageUtils.loadBufferedImage(FromDir + File.separator + "images" + File.separator + FileUtils.replaceExtension(GTFileName, ".png"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if (bimg == null) continue;
			Context ReferenceContext = new Context(TableParsingUtils.runOCR(bimg));
			Context CandidateContext = new Context(TableParsingUtils.runOCR(bimg));
			
			// Positive-example portion of training set: match a row to all the others
			for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
				ReferenceContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				CandidateContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				BaselineRecordModel rm = new BaselineRecordModel(table.getBlocksForRow(iReferenceRow), ReferenceContext, null);
				// Positives come from each ordered pair of distinct rows, rows × (rows − 1) per
				// table. A table with fewer than two rows adds none.
				for (int iCandidateMatchRow=0; iCandidateMatchRow<table.m_nRows; iCandidateMatchRow++)
					if (iReferenceRow != iCandidateMatchRow)
						SetFeatureValuesInPosEx.add(rm.ComputeSetFeatures(table.getBlocksForRow(iReferenceRow), table.getBlocksForRow(iCandidateMatchRow), ReferenceContext, CandidateContext));
			}
			
			// Negative-example portion of training set: match a row to randomly generated token sequences
			for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
				ReferenceContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				CandidateContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				BaselineRecordModel rm = new BaselineRecordModel(table.getBlocksForRow(iReferenceRow), ReferenceContext, null);
				// For every reference row, 5 × rows random candidates are built the same way as
				// the record-level negatives, giving 5 × rows² per table; 4 rows give 80.
				for (int iNegEx=0; iNegEx<5*table.m_nRows; iNegEx++) {
					ArrayList<ITextField> CandidateMatchTokens = new ArrayList<ITextField>();
					for (int iToken=0; iToken<table.m_nCols; iToken++) {
						int r = rng.nextInt(table.m_nRows);
						int b = rng.nextInt(table.m_nCols);
						CandidateMatchTokens.add(table.getTextField(r,b));
					}
					SetFeatureValuesInNegEx.add(rm.ComputeSetFeatures(table.getBlocksForRow(iReferenceRow), CandidateMatchTokens.toArray(new ITextField[0]), ReferenceContext, CandidateContext));
				}
			}
		}
		DebugOutput.println("Set features: " + SetFeatureValuesInPosEx.size() + " positive examples, " 
				+ SetFeatureValuesInNegEx.size() + " negative examples.");
		// Training the normalized calculator needs at least one positive, which requires at least
		// one loaded table with two or more rows.
		EbartAssertions.isTrue(!SetFeatureValuesInPosEx.isEmpty(), "");
		m_NormalizedScores =
		new NaiveBayesScoreCalculator(SetFeatureValuesInPosEx, SetFeatureValuesInNegEx,
				BaselineRecordModel.GetNormalizedWeightPriors(), BaselineRecordModel.getNormalizedSetFeatureNames());
	}
	
	/**
	 * Works only while the b2b, p2p and record calculators are NaiveBayesScoreCalculator
	 * instances. Each weight row is printed next to the feature name at the same index. The
	 * normalized calculator is not printed.
	 */
	public void describe() {
		EbartAssertions.isTrue(m_b2bScores instanceof NaiveBayesScoreCalculator, "");
		NaiveBayesScoreCalculator b2b = (NaiveBayesScoreCalculator) m_b2bScores;
		EbartAssertions.isTrue(m_p2pScores instanceof NaiveBayesScoreCalculator, "");
		NaiveBayesScoreCalculator p2p = (NaiveBayesScoreCalculator) m_p2pScores;
		EbartAssertions.isTrue(m_RecordModelScores instanceof NaiveBayesScoreCalculator, "");
		NaiveBayesScoreCalculator rms = (NaiveBayesScoreCalculator) m_RecordModelScores;
		DebugOutput.println("Weights: ");
		FieldModelBaseline fm = new FieldModelBaseline(null, null, null);
		for(int i=0; i<b2b.m_weights.length; i++) {
			DebugOutput.println("b2b feature " + i + "(" + fm.FeatureName(i) + "): " + Arrays.toString(b2b.m_weights[i]));
		}
		FieldPairModelBaseline fpm = new FieldPairModelBaseline(null,null,null, null);
		for(int i=0; i<p2p.m_weights.length; i++) {
			DebugOutput.println("p2p feature " + i + "(" + fpm.FeatureName(i) + "): " + Arrays.toString(p2p.m_weights[i]));
		}
		TupleModelBaseline rm = new TupleModelBaseline(null, null, null);
		for(int i=0; i<rms.m_weights.length; i++) {
			DebugOutput.println("Other feature " + i + "(" + rm.FeatureName(i) + "): " + Arrays.toString(rms.m_weights[i]));
		}
	}
}
