/*
 * Trains naive Bayes score calculators that judge whether cells and rows of a table match a
 * reference row, or loads a previously saved set from params.xml. getParams tries the XML file
 * first; only when reading it throws IOException does it run the constructor on the data directory
 * and write the result back. The constructor reads ground-truth tables from up to ten gt files,
 * runs OCR on each matching PNG, and collects positive and negative feature vectors at four
 * levels: whole tuple, single field (b2b), field pair (p2p) and normalized set features. Each
 * positive/negative list pair becomes one NaiveBayesScoreCalculator, with priors and feature names
 * taken from a model instance. describe prints the learned weights of three of the four
 * calculators.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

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

public class OneShotRecordModelParams {
	/**
	 * Scores one reference cell against one candidate cell, trained on same-column matches versus
	 * different-column cells.
	 */
	public IScoreCalculator m_b2bScores;
	/**
	 * Scores a pair of reference cells against a pair of candidate cells, trained on same-column
	 * pairs from other rows versus sampled mixed pairs.
	 */
	public IScoreCalculator m_p2pScores;
	/**
	 * Scores a whole candidate tuple against the reference row, trained on rows compared with
	 * themselves versus random cell mixes.
	 */
	public IScoreCalculator m_RecordModelScores;
	
	
	/**
	 * Scores the set features from OneShotRecordModel.ComputeSetFeatures, trained in a second pass
	 * over the same files.
	 */
	public IScoreCalculator m_NormalizedScores;

	/**
	 * Only IOException triggers retraining; any other exception from the read or the cast
	 * propagates. A failed write is only logged, and the freshly trained instance is still
	 * returned, so the next call will train again.
	 */
	public static OneShotRecordModelParams getParams(String dataDirectoryName){
		OneShotRecordModelParams td;
		File parameterFile = new File(dataDirectoryName + File.separator + "params.xml");
		try 
		{
			td = (OneShotRecordModelParams)FileIO.readFromXMLfileUTF8(parameterFile);
		} 
		catch (IOException e) 
		{
			td = new OneShotRecordModelParams(dataDirectoryName);
			try 
			{
				FileIO.writeToXMLFileUTF8(td, parameterFile);
			} 
			catch (IOException e1) 
			{
				DebugOutput.println("Failed: could not write to " + parameterFile);
			}
		}
		return td;
	}
	
	
	/**
	 * Expects FromDir/gt holding table files and FromDir/images holding PNGs named after them with
	 * the extension replaced.
	 */
	public OneShotRecordModelParams(String FromDir){
		// One generator drives every random choice in both passes, so the sampled negatives and
		// the 10% pair sampling all depend on its sequence.
		EbartRandom rng = new EbartRandom();
		ArrayList<double[]> OtherFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> OtherFeatureValuesInNegEx = new ArrayList<double[]>();
		
		ArrayList<double[]> b2bFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> b2bFeatureValuesInNegEx = new ArrayList<double[]>();
		
		ArrayList<double[]> p2pFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> p2pFeatureValuesInNegEx = new ArrayList<double[]>();		
		
		
		
		
		ArrayList<String> ChildrenSorted = FileUtils.dir(FromDir + File.separator + "gt");

		// At most the first ten entries are used; an empty gt directory yields no examples and
		// trips the assertion before the normalized calculator is built.
		for (int iFile = 0; iFile < Math.min(ChildrenSorted.size(),10); iFile++)//just sample a few
		{
			String GTFileName = ChildrenSorted.get(iFile);
			CTableInPage table = CTableInPage.FromFile(FromDir + File.separator + "gt" + File.separator + GTFileName);

			BufferedImage bimg = null;
			try
			{
				bimg = ImageUtils.loadBufferedImage(FromDir + File.separator + "images" + File.separator + FileUtils.replaceExtension( GTFileName, ".png"));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// A missing or unreadable image skips the whole table, so that file contributes no
			// examples at any level.
			if (bimg == null)
				continue;

			// The two contexts come from separate OCR runs on the same image and are reused for
			// every row, which is why their reference blocks are reset before each model is built.
			Context ReferenceContext = new Context(TableParsingUtils.runOCR(bimg));//reference blocks are set separately below
			Context CandidateContext = new Context(TableParsingUtils.runOCR(bimg));
			// Each row is compared with itself, giving one positive tuple vector per row.
			for (int iPosEx = 0; iPosEx < table.m_nRows; iPosEx++)
			{
				ITextField[] refBlocks = table.getBlocksForRow(iPosEx);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				
				OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);
				OtherFeatureValuesInPosEx.add(rm.tupleModel().ComputeFeatures(refBlocks, refBlocks , ReferenceContext, CandidateContext));
			}

			// negative examples 
			for (int iNegEx = 0; iNegEx < 5 * table.m_nRows; iNegEx++)
			{
				// Negative tuples: 5 × nRows per file, each made of nCols cells drawn with
				// replacement from any row and column, e.g. a 4×3 table gives 20 negatives of 3
				// random cells each, all scored against row 0.
				ArrayList<ITextField> InTokens = new ArrayList<ITextField>();
				for (int iToken = 0; iToken < table.m_nCols; iToken++)
				{
					int r = rng.nextInt(table.m_nRows);
					int b = rng.nextInt(table.m_nCols);
					InTokens.add(table.getTextField(r, b));
				}

				ITextField [] blocks = new ITextField[InTokens.size()];
				for (int i = 0; i< InTokens.size(); i++)
					blocks[i] = InTokens.get(i);

				//use initial row as the reference
				ITextField[] refBlocks = table.getBlocksForRow(0);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);


				OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);
				OtherFeatureValuesInNegEx.add(rm.tupleModel().ComputeFeatures(refBlocks, blocks, ReferenceContext, CandidateContext));
			}
			
			//FIELD MODELS
			for (int iReferenceRow = 0 ; iReferenceRow < table.m_nRows; iReferenceRow++)
			{
				// Field positives: for each ordered pair of distinct rows, each column's reference
				// cell is compared with the same column in the candidate row, giving
				// nRows·(nRows−1)·nCols vectors, e.g. 4·3·3 = 36 for a 4×3 table.
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);
				
				for (int iCandidateRow = 0; iCandidateRow < table.m_nRows; iCandidateRow++)
				{
					// Without this skip a cell would be compared with itself.
					if (iReferenceRow == iCandidateRow)
						continue;

					for (int iBlock = 0; iBlock < table.m_nCols; iBlock ++)
					{
						double[] pos = rm.fieldModel(iBlock).ComputeFeatures(table.getTextField(iReferenceRow, iBlock), table.getTextField(iCandidateRow, iBlock), ReferenceContext, CandidateContext);
						b2bFeatureValuesInPosEx.add(pos);
					}
				}
			}

			//negative
			for (int iReferenceRow = 0 ; iReferenceRow < table.m_nRows; iReferenceRow++)
			{
				// Field negatives pair a reference cell with a cell of a different column in any
				// row, including the reference row itself.
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);

				for (int iCandidateRow = 0; iCandidateRow < table.m_nRows; iCandidateRow++)
				{
					for (int iBlock = 0; iBlock < table.m_nCols; iBlock ++)
					{
						// Empty placeholder cells are left out on both sides; with no empties a
						// 4×3 table yields 4·4·3·2 = 96 negatives.
						if (table.getTextField(iReferenceRow, iBlock) instanceof EmptyPlaceholderToken)
							continue;
						for (int jBlock = 0; jBlock < table.m_nCols; jBlock ++)
						{
							if (table.getTextField(iCandidateRow, jBlock) instanceof EmptyPlaceholderToken)
								continue;
							
							// A same-column cell counts as a positive, so it is excluded here.
							if (iBlock == jBlock)
								continue;

							double[] neg = rm.fieldModel(iBlock).ComputeFeatures(table.getTextField(iReferenceRow, iBlock),table.getTextField(iCandidateRow, jBlock),ReferenceContext, CandidateContext);
							b2bFeatureValuesInNegEx.add(neg);
						}
					}
				}
			}
			
			
			//PAIR MODEL
			
			for (int iReferenceRow = 0 ; iReferenceRow < table.m_nRows; iReferenceRow++)
			{
				// Pair positives: each unordered column pair i < j across ordered distinct rows,
				// giving nRows·(nRows−1)·nCols·(nCols−1)/2 vectors, e.g. 12·3 = 36 for a 4×3
				// table.
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);

				for (int iCandidateRow = 0; iCandidateRow < table.m_nRows; iCandidateRow++)
				{
					if (iReferenceRow == iCandidateRow)
						continue;
					for (int iBlock = 0; iBlock < table.m_nCols; iBlock ++)
					{
						for (int jBlock = iBlock + 1; jBlock < table.m_nCols; jBlock ++)
						{							
							double[] pos = rm.pairModel(iBlock, jBlock).ComputeFeatures(table.getTextField(iReferenceRow, iBlock), 
									table.getTextField(iReferenceRow, jBlock), 
									table.getTextField(iCandidateRow, iBlock), 
									table.getTextField(iCandidateRow, jBlock), 
									ReferenceContext, CandidateContext);
							p2pFeatureValuesInPosEx.add(pos);

						}
					}
				}
			}

			
			// Pair negatives compare each reference column pair against every ordered pair of
			// candidate cells, a search that grows with nRows³·nCols⁴ before sampling.
			for (int iReferenceRow = 0 ; iReferenceRow < table.m_nRows; iReferenceRow++)
			{
				ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
				ReferenceContext.SetReferenceBlocks(refBlocks);
				CandidateContext.SetReferenceBlocks(refBlocks);
				OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);

				for (int iReferenceBlock1 = 0; iReferenceBlock1 < table.m_nCols; iReferenceBlock1 ++)
				{
					for (int iReferenceBlock2 = iReferenceBlock1 + 1; iReferenceBlock2 < table.m_nCols; iReferenceBlock2 ++)
					{
						for (int iCandidateRow1 = 0 ; iCandidateRow1 < table.m_nRows; iCandidateRow1++)
						{
							for (int iCandidateRow2 = 0 ; iCandidateRow2 < table.m_nRows; iCandidateRow2++)
							{
								for (int iCandidateBlock1 = 0; iCandidateBlock1 < table.m_nCols; iCandidateBlock1 ++)
								{
									for (int iCandidateBlock2 = 0; iCandidateBlock2 < table.m_nCols; iCandidateBlock2 ++)
									{
										
										// The same cell may not fill both candidate slots.
										if (iCandidateRow1 == iCandidateRow2 && iCandidateBlock1 == iCandidateBlock2)
											continue;
										// Two cells of one row in the reference columns' own order
										// form the positive arrangement, so they are excluded,
										// even when that row is the reference row.
										if (iCandidateRow1 == iCandidateRow2 && iReferenceBlock1 == iCandidateBlock1 && iReferenceBlock2 == iCandidateBlock2)
											continue;
										// The same two columns in swapped order within one row are
										// excluded as well.
										if (iCandidateRow1 == iCandidateRow2 && iReferenceBlock1 == iCandidateBlock2 && iReferenceBlock2 == iCandidateBlock1)
											continue;

										// Each surviving combination is kept with probability
										// about 0.1, so the negative count varies with the
										// generator.
										if (rng.nextFloat() > 0.1F)
											continue;
										
										double[] neg = rm.pairModel(iReferenceBlock1, iReferenceBlock2).ComputeFeatures(table.getTextField(iReferenceRow, iReferenceBlock1),
												table.getTextField(iReferenceRow, iReferenceBlock2),
												table.getTextField(iCandidateRow1, iCandidateBlock1),
												table.getTextField(iCandidateRow2, iCandidateBlock2),
												ReferenceContext, CandidateContext);
										p2pFeatureValuesInNegEx.add(neg);
									}
								}
							}
						}								
					}
				}
			}

		}

		// Example counts are logged so a run whose gt or image files were skipped can be spotted.
		DebugOutput.println("b2b features: " +b2bFeatureValuesInPosEx.size() + " positive examples, " +  b2bFeatureValuesInNegEx.size() + " negative examples.");
		DebugOutput.println("p2p features: " + p2pFeatureValuesInPosEx.size() + " positive examples, " +  p2pFeatureValuesInNegEx.size() + " negative examples.");
		DebugOutput.println("Other features: " +OtherFeatureValuesInPosEx.size() + " positive examples, " +  OtherFeatureValuesInNegEx.size() + " negative examples.");
		
		//Create priors etc.
		TupleModelOneShot recm = new TupleModelOneShot( null,null,null);
		// A TupleModelOneShot with null arguments is created only to supply the weight priors and
		// feature names handed over with the tuple vectors.
		m_RecordModelScores = new NaiveBayesScoreCalculator(OtherFeatureValuesInPosEx, OtherFeatureValuesInNegEx, recm.GetWeightPriors(), recm.getFeatureNames());
		
		FieldModelOneShot fm = new FieldModelOneShot(null,null,null);
		FeatureWeightPrior[] b2bPriors = fm.GetWeightPriors();
		// The field calculator gets its priors and names from a FieldModelOneShot made with nulls.
		m_b2bScores = new NaiveBayesScoreCalculator(b2bFeatureValuesInPosEx, b2bFeatureValuesInNegEx,  b2bPriors, fm.getFeatureNames());
		
		
		FieldPairModelOneShot fpm = new FieldPairModelOneShot(null,null,null,null);
		// The pair calculator gets its priors and names from a FieldPairModelOneShot made with
		// nulls.
		m_p2pScores = new NaiveBayesScoreCalculator(p2pFeatureValuesInPosEx, p2pFeatureValuesInNegEx, fpm.GetWeightPriors(), fpm.getFeatureNames());
		
		//Normalized scores
		//Feature values in positive and negative examples of record matching
		ArrayList<double[]> SetFeatureValuesInPosEx = new ArrayList<double[]>();
		ArrayList<double[]> SetFeatureValuesInNegEx = new ArrayList<double[]>();
		
		// The same files are read and OCR is run again, since the first pass's contexts and tables
		// are not kept.
		for (int iFile = 0; iFile < Math.min(ChildrenSorted.size(),10); iFile++) // sample a few
		{
			String GTFileName = ChildrenSorted.get(iFile);
			CTableInPage table = CTableInPage.FromFile(FromDir + File.separator + "gt" + File.separator + GTFileName);

			BufferedImage bimg = null;
			try
			{
				bimg = ImageUtils.loadBufferedImage(FromDir + File.separator + "images" + File.separator + FileUtils.replaceExtension( GTFileName, ".png"));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (bimg == null)
				continue;

			Context ReferenceContext = new Context(TableParsingUtils.runOCR(bimg));//reference blocks are set separately below
			Context CandidateContext = new Context(TableParsingUtils.runOCR(bimg));
			
			for (int iReferenceRow = 0 ; iReferenceRow < table.m_nRows; iReferenceRow++)
			{
				// Both contexts take the reference row before the model is built, matching the
				// order used in the first pass.
				ReferenceContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				CandidateContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				
				OneShotRecordModel rm = new OneShotRecordModel(table.getBlocksForRow(iReferenceRow), ReferenceContext, null);

				// Set positives: every other row of the same table, giving nRows·(nRows−1) vectors
				// per file.
				for (int iCandidateMatchRow = 0; iCandidateMatchRow < table.m_nRows; iCandidateMatchRow++)
				{
					if (iReferenceRow == iCandidateMatchRow)
						continue;
					SetFeatureValuesInPosEx.add(rm.ComputeSetFeatures(table.getBlocksForRow(iReferenceRow), table.getBlocksForRow(iCandidateMatchRow), ReferenceContext, CandidateContext)); 
				}
			}

			// negative examples 
			for (int iReferenceRow = 0 ; iReferenceRow < table.m_nRows; iReferenceRow++)
			{
				ReferenceContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				CandidateContext.SetReferenceBlocks(table.getBlocksForRow(iReferenceRow));
				OneShotRecordModel rm = new OneShotRecordModel(table.getBlocksForRow(iReferenceRow), ReferenceContext, null);

				// Set negatives: 5 × nRows random cell mixes per reference row, so 5·nRows² per
				// file, e.g. 80 for a 4-row table.
				for (int iNegEx = 0; iNegEx < 5 * table.m_nRows; iNegEx++)
				{
					ArrayList<ITextField> CandidateMatchTokens = new ArrayList<ITextField>();
					for (int iToken = 0; iToken < table.m_nCols; iToken++)
					{
						int r = rng.nextInt(table.m_nRows);
						int b = rng.nextInt(table.m_nCols);
						CandidateMatchTokens.add(table.getTextField(r, b));
					}

					double[] neg = rm.ComputeSetFeatures(table.getBlocksForRow(iReferenceRow), CandidateMatchTokens.toArray(new ITextField[0]), ReferenceContext, CandidateContext);
					SetFeatureValuesInNegEx.add(neg);
				}
			}
		}

		DebugOutput.println("Set features: " + SetFeatureValuesInPosEx.size() + " positive examples, " +  SetFeatureValuesInNegEx.size() + " negative examples.");
		// At least one positive set example is required, so the loaded tables must include one
		// with two or more rows.
		EbartAssertions.isTrue(SetFeatureValuesInPosEx.isEmpty() == false, "");

		// Priors and names here come from static methods of OneShotRecordModel rather than from a
		// model instance.
		m_NormalizedScores = new NaiveBayesScoreCalculator(SetFeatureValuesInPosEx, 
												      SetFeatureValuesInNegEx,  
												      OneShotRecordModel.GetNormalizedWeightPriors(),
												      OneShotRecordModel.getNormalizedSetFeatureNames());
		
	}
	
	/**
	 * The casts below need every calculator to be a NaiveBayesScoreCalculator, which the asserts
	 * check first; m_NormalizedScores is not printed. Each row of m_weights is printed with the
	 * feature name at the same index.
	 */
	public void describe(){
		EbartAssertions.isTrue(m_b2bScores instanceof NaiveBayesScoreCalculator, "");
		NaiveBayesScoreCalculator b2b = (NaiveBayesScoreCalculator)m_b2bScores;
		EbartAssertions.isTrue(m_p2pScores instanceof NaiveBayesScoreCalculator, "");
		NaiveBayesScoreCalculator p2p = (NaiveBayesScoreCalculator)m_p2pScores;
		EbartAssertions.isTrue(m_RecordModelScores instanceof NaiveBayesScoreCalculator, "");
		NaiveBayesScoreCalculator rms = (NaiveBayesScoreCalculator)m_RecordModelScores;
		
		DebugOutput.println("Weights: ");
		FieldModelOneShot fm = new FieldModelOneShot( null,null,null);
		for ( int i = 0; i < b2b.m_weights.length; i ++)
			DebugOutput.println("b2b feature " + i + "(" + fm.FeatureName(i) + "): " + Arrays.toString(b2b.m_weights[i]));
		FieldPairModelOneShot fpm = new FieldPairModelOneShot( null,null, null,null);
		for ( int i = 0; i < p2p.m_weights.length; i ++)
			DebugOutput.println("p2p feature " + i + "(" + fpm.FeatureName(i) + "): " + Arrays.toString(p2p.m_weights[i]));
		TupleModelOneShot rm = new TupleModelOneShot( null,null,null);
		for ( int i = 0; i < rms.m_weights.length; i ++)
			DebugOutput.println("Other feature " + i + "(" + rm.FeatureName(i) + "): " + Arrays.toString(rms.m_weights[i]));
	}

}
