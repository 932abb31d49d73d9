/*
 * Reads up to ten category directories, each holding a "gt" folder of ground-truth files and an
 * "images" folder of matching PNGs, and runs OCR on each image to build a Context. Within each
 * category it builds feature vectors for three models: the whole-record tuple model, the
 * single-block block-to-block model and the block-pair model. For each model it collects positive
 * and negative examples and trains a naive Bayes score calculator from them, then zeroes chosen
 * b2b and p2p weights. Context objects are shared and changed by SetReferenceBlocks, so every loop
 * sets the reference blocks again before it computes features.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import LorroNo.EbartAssertions;
import LorroNo.EbartRandom;
import LorroNo.FileUtils;
import LorroNo.Pair;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.NaiveBayesScoreCalculator;
import com.cymelia.parc.pda.tableUtils.InvoiceGroundTruth;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds positive and negative training examples from ground-truth receipts and trains the LFR score calculators.
 */
public class LFRTrainingData {
	/**
	 * Trained on the tuple-model ("other") features; like the two fields below, it is assigned
	 * only by the constructor.
	 */
	public IScoreCalculator m_RecordModelScores;
	public IScoreCalculator m_b2bScores;
	public IScoreCalculator m_p2pScores;

	/**
	 * Does all loading, OCR, example generation and training at once. An image that fails to load
	 * is skipped; assertion failures on row or block counts are not caught here.
	 */
	public LFRTrainingData( String FromDir ) {
		// Used only to pick random OCR text boxes for the negative tuple examples.
		final EbartRandom rng = new EbartRandom();
		// These six lists gather examples across all categories, and each pair trains one
		// calculator after the walk ends.
		final ArrayList<double[]> OtherFeatureValuesInPosEx = new ArrayList<double[]>();
		final ArrayList<double[]> OtherFeatureValuesInNegEx = new ArrayList<double[]>();
		final ArrayList<double[]> b2bFeatureValuesInPosEx = new ArrayList<double[]>();
		final ArrayList<double[]> b2bFeatureValuesInNegEx = new ArrayList<double[]>();
		final ArrayList<double[]> p2pFeatureValuesInPosEx = new ArrayList<double[]>();
		final ArrayList<double[]> p2pFeatureValuesInNegEx = new ArrayList<double[]>();
		
		// Walk the categories.
		DebugOutput.println( "Training" );
		// The cap of ten applies to the index, not to matching entries. If entries 0–2 are not
		// "category…" names, only entries 3–9 are processed, which gives at most seven categories.
		ArrayList<String> CategorySubdirs = FileUtils.dir( FromDir );
		for ( int iCategory = 0; iCategory < Math.min( CategorySubdirs.size(), 10 ); iCategory++ ) {
			// Skip entries that are not category directories.
			if ( !CategorySubdirs.get( iCategory ).startsWith( "category" )) continue;
			DebugOutput.println( "Category " + iCategory );
			final String CurrCategoryDir = FromDir + File.separator + CategorySubdirs.get( iCategory );

			// Load and parse each receipt.
			final ArrayList<String> ChildrenSorted = FileUtils.dir( CurrCategoryDir + File.separator + "gt" );
			// Built fresh for each category, so receipts are only ever paired with others from the
			// same category.
			final ArrayList<Pair<InvoiceGroundTruth, Context>> igts = new ArrayList<Pair<InvoiceGroundTruth, Context>>();
			// Only the first ten ground-truth files of a category are used, in the order the
			// listing returns them.
			for ( int iFile = 0; iFile < Math.min( ChildrenSorted.size(), 10 ); iFile++ ) {
				DebugOutput.println( "File " + iFile );
				String GTFileName = ChildrenSorted.get( iFile );
				InvoiceGroundTruth igt = new InvoiceGroundTruth();
				igt.LoadFromFile( CurrCategoryDir + File.separator + "gt" + File.separator + GTFileName );

				BufferedImage bimg = null;
				try {
					// The image name drops the last three characters of the ground-truth name and
					// appends ".png". For example, "a123abc" (length 7) becomes images/a123.png.
					bimg = ImageUtils.loadBufferedImage( CurrCategoryDir + File.separator + "images" + File.separator + GTFileName.substring( 0, GTFileName.length() - 3 ) + ".png" );
				} catch ( IOException e ) {
					// The stack trace is printed and this receipt is skipped.
					e.printStackTrace();
					// Skipping here leaves igts shorter than the file count, so later loops see
					// only receipts that have both files.
					continue;
				}
				// Later code reads only row 0 through GetBlocksForRow(0) and
				// m_BoundingBoxes.get(0), which relies on this single-row check.
				EbartAssertions.eq( igt.m_nRows, 1, "" ); // All forms in data sets are 1-row.
				if ( !igts.isEmpty()) {
					// Every kept receipt must match the first one's block count, because the
					// pairing loops use igts.get(0).first.m_nBlocksPerRow as the bound for all
					// receipts.
					EbartAssertions.eq( igt.m_nBlocksPerRow, igts.get( 0 ).first.m_nBlocksPerRow, "" );
				}
				// OCR output becomes the Context; its text boxes supply the random negatives and
				// its data feeds every ComputeFeatures call below.
				Context context = new Context( TableParsingUtils.runOCR( bimg ));

				igts.add( new Pair<InvoiceGroundTruth, Context>( igt, context ));
			}

			// Positive examples for the other features. Ground truth is reference form.
			for ( int iReceipt = 0; iReceipt < igts.size(); iReceipt++ ) {
				final ITextField[] refBbs = igts.get( iReceipt ).first.GetBlocksForRow( 0 );
				final Context referenceContext = igts.get( iReceipt ).second;
				// The reference blocks must be set on the Context before RecordModelLFR is built
				// on it.
				referenceContext.SetReferenceBlocks( refBbs );
				RecordModelLFR rm = new RecordModelLFR( refBbs, referenceContext, null );

				final InvoiceGroundTruth igt = igts.get( iReceipt ).first;
				// The positive vector scores the receipt's own ground-truth blocks against its own
				// context, with the same blocks that define the reference.
				final double[] pos = rm.tupleModel().ComputeFeatures( igt.GetBlocksForRow( 0 ), igts.get( iReceipt ).second );
				OtherFeatureValuesInPosEx.add( pos );
			}

			// Negative examples for the other features. 5 samples per receipt, each built from
			// randomly chosen text boxes of the receipt itself.
			for ( int iReceipt = 0; iReceipt < igts.size(); iReceipt++ ) {
				final InvoiceGroundTruth igt = igts.get( iReceipt ).first;
				final Context context = igts.get( iReceipt ).second;

				final ITextField[] refBbs = igts.get( iReceipt ).first.GetBlocksForRow( 0 );
				final Context referenceContext = igts.get( iReceipt ).second;
				referenceContext.SetReferenceBlocks( refBbs );
				RecordModelLFR rm = new RecordModelLFR( refBbs, referenceContext, null );

				// Gives five negative vectors per receipt. Slots are filled independently with
				// replacement, so one text box can fill several slots of the same tuple.
				for ( int iNegEx = 0; iNegEx < 5; iNegEx++ ) {
					ITextField[] InTokens = new ITextField[ igt.m_nBlocksPerRow ];
					for ( int iToken = 0; iToken < igt.m_nBlocksPerRow; iToken++ ) {
						int i = rng.nextInt( context.m_textBoxes.size());
						// Each slot holds the text of all OCR tokens inside the chosen box's
						// bounding box, using a tolerance of half the average text height, placed
						// at that box's position.
						InTokens[ iToken ] = new TextBundle( TableParsingUtils.textObjectsToText( TableParsingUtils.tokensInBbox( context.m_textBoxes.get( i ).getBoundingBox(), context.m_textBoxes, context.m_averageTextHeight / 2.0f ), context.m_averageTextHeight ), context.m_textBoxes.get( i ).getBoundingBox());
					}
					double[] neg = rm.tupleModel().ComputeFeatures( InTokens, context );
					OtherFeatureValuesInNegEx.add( neg );
				}
			}

			// Positive examples for block2block: the same block in two different receipts.
			for ( int iReferenceReceipt = 0; iReferenceReceipt < igts.size(); iReferenceReceipt++ ) {
				final ITextField[] refBbs = igts.get( iReferenceReceipt ).first.GetBlocksForRow( 0 );
				final Context referenceContext = igts.get( iReferenceReceipt ).second;
				referenceContext.SetReferenceBlocks( refBbs );
				RecordModelLFR rm = new RecordModelLFR( refBbs, referenceContext, null );

				// Skipping the reference receipt gives n·(n−1)·B positives. For n=10 receipts and
				// B=4 blocks that is 90·4 = 360.
				for ( int iCandidateReceipt = 0; iCandidateReceipt < igts.size(); iCandidateReceipt++ ) {
					if ( iReferenceReceipt == iCandidateReceipt ) continue;
					final Context candidateContext = igts.get( iCandidateReceipt ).second;
					// The candidate's context takes the reference receipt's blocks, not its own,
					// before features are computed against it.
					candidateContext.SetReferenceBlocks( refBbs );
					
					for ( int iBlock = 0; iBlock < igts.get( 0 ).first.m_nBlocksPerRow; iBlock++ ) {
						final double[] pos = rm.fieldModel( iBlock ).ComputeFeatures( igts.get( iReferenceReceipt ).first.m_BoundingBoxes.get( 0 ).get( iBlock ), igts.get( iCandidateReceipt ).first.m_BoundingBoxes.get( 0 ).get( iBlock ), referenceContext, candidateContext );
						b2bFeatureValuesInPosEx.add( pos );
					}
				}
			}

			// Negative examples for block2block: different blocks, in any pair of receipts.
			for ( int iReferenceReceipt = 0; iReferenceReceipt < igts.size(); iReferenceReceipt++ ) {
				final ITextField[] refBbs = igts.get( iReferenceReceipt ).first.GetBlocksForRow( 0 );
				final Context referenceContext = igts.get( iReferenceReceipt ).second;
				referenceContext.SetReferenceBlocks( refBbs );
				RecordModelLFR rm = new RecordModelLFR( refBbs, referenceContext, null );

				// Unlike the positive loop, this one does not skip the reference receipt, so
				// mismatched blocks within the same receipt also count. That gives n·n·B·(B−1)
				// negatives: 10·10·4·3 = 1200.
				for ( int iCandidateReceipt = 0; iCandidateReceipt < igts.size(); iCandidateReceipt++ ) {
					final Context candidateContext = igts.get( iCandidateReceipt ).second;
					candidateContext.SetReferenceBlocks( refBbs );

					for ( int iReferenceBlock = 0; iReferenceBlock < igts.get( 0 ).first.m_nBlocksPerRow; iReferenceBlock++ ) {
						for ( int iCandidateBlock = 0; iCandidateBlock < igts.get( 0 ).first.m_nBlocksPerRow; iCandidateBlock++ ) {
							if ( iReferenceBlock == iCandidateBlock ) continue; // That's positive examples, not negative.
							final double[] neg = rm.fieldModel( iReferenceBlock ).ComputeFeatures( igts.get( iReferenceReceipt ).first.m_BoundingBoxes.get( 0 ).get( iReferenceBlock ), igts.get( iCandidateReceipt ).first.m_BoundingBoxes.get( 0 ).get( iCandidateBlock ), referenceContext, candidateContext );
							b2bFeatureValuesInNegEx.add( neg );
						}						
					}
				}
			}
			
			
			// Positive examples for field pair model.
			for ( int iReferenceReceipt = 0; iReferenceReceipt < igts.size(); iReferenceReceipt++ ) {
				final ITextField[] refBbs = igts.get( iReferenceReceipt ).first.GetBlocksForRow( 0 );
				final Context referenceContext = igts.get( iReferenceReceipt ).second;
				referenceContext.SetReferenceBlocks( refBbs );
				RecordModelLFR rm = new RecordModelLFR( refBbs, referenceContext, null );

				for ( int iCandidateReceipt = 0; iCandidateReceipt < igts.size(); iCandidateReceipt++ ) {
					if ( iReferenceReceipt == iCandidateReceipt ) continue;
					final Context candidateContext = igts.get( iCandidateReceipt ).second;
					candidateContext.SetReferenceBlocks( refBbs );

					for ( int iBlock1 = 0; iBlock1 < igts.get( 0 ).first.m_nBlocksPerRow; iBlock1++ ) {
						// Starting iBlock2 at iBlock1+1 visits each unordered block pair once. For
						// B=4 that is 6 pairs, so n·(n−1)·6 = 540 positives when n=10.
						for ( int iBlock2 = iBlock1 + 1; iBlock2 < igts.get( 0 ).first.m_nBlocksPerRow; iBlock2++ ) {
							final double[] pos = rm.pairModel( iBlock1, iBlock2 ).ComputeFeatures( igts.get( iReferenceReceipt ).first.m_BoundingBoxes.get( 0 ).get( iBlock1 ), igts.get( iReferenceReceipt ).first.m_BoundingBoxes.get( 0 ).get( iBlock2 ), igts.get( iCandidateReceipt ).first.m_BoundingBoxes.get( 0 ).get( iBlock1 ), igts.get( iCandidateReceipt ).first.m_BoundingBoxes.get( 0 ).get( iBlock2 ), referenceContext, candidateContext );
							p2pFeatureValuesInPosEx.add( pos );
						}
					}
				}
			}
			
			// Negative examples for field pair model.
			for ( int iReferenceReceipt = 0; iReferenceReceipt < igts.size(); iReferenceReceipt++ ) {
				final ITextField[] refBbs = igts.get( iReferenceReceipt ).first.GetBlocksForRow( 0 );
				final Context referenceContext = igts.get( iReferenceReceipt ).second;
				referenceContext.SetReferenceBlocks( refBbs );
				RecordModelLFR rm = new RecordModelLFR( refBbs, referenceContext, null );

				for ( int iCandidateReceipt = 0; iCandidateReceipt < igts.size(); iCandidateReceipt++ ) {
					if ( iReferenceReceipt == iCandidateReceipt ) continue;
					final Context candidateContext = igts.get( iCandidateReceipt ).second;
					candidateContext.SetReferenceBlocks( refBbs );
					
					for ( int iReferenceBlock1 = 0; iReferenceBlock1 < igts.get( 0 ).first.m_nBlocksPerRow; iReferenceBlock1++ ) {
						for ( int iReferenceBlock2 = iReferenceBlock1 + 1; iReferenceBlock2 < igts.get( 0 ).first.m_nBlocksPerRow; iReferenceBlock2++ ) {
							// Every pair of reference blocks is matched against every pair of
							// candidate blocks. With P = B(B−1)/2 pairs this yields
							// n·(n−1)·P·(P−1) negatives after the skip below: 90·6·5 = 2700 for
							// n=10, B=4.
							for ( int iCandidateBlock1 = 0; iCandidateBlock1 < igts.get( 0 ).first.m_nBlocksPerRow; iCandidateBlock1++ ) {
								for ( int iCandidateBlock2 = iCandidateBlock1 + 1; iCandidateBlock2 < igts.get( 0 ).first.m_nBlocksPerRow; iCandidateBlock2++ ) {
									if ( iReferenceBlock1 == iCandidateBlock1 && iReferenceBlock2 == iCandidateBlock2 ) continue; // That's positive examples.
									final double[] neg = rm.pairModel( iReferenceBlock1, iReferenceBlock2 ).ComputeFeatures( igts.get( iReferenceReceipt ).first.m_BoundingBoxes.get( 0 ).get( iReferenceBlock1 ), igts.get( iReferenceReceipt ).first.m_BoundingBoxes.get( 0 ).get( iReferenceBlock2 ), igts.get( iCandidateReceipt ).first.m_BoundingBoxes.get( 0 ).get( iCandidateBlock1 ), igts.get( iCandidateReceipt ).first.m_BoundingBoxes.get( 0 ).get( iCandidateBlock2 ), referenceContext, candidateContext );
									p2pFeatureValuesInNegEx.add( neg );
								}
							}
						}
					}
				}
			}
		}
		
		// Train classifier.
		DebugOutput.println( "b2b features: " + b2bFeatureValuesInPosEx.size() + " positive examples, " + b2bFeatureValuesInNegEx.size() + " negative examples." );
		DebugOutput.println( "p2p features: " + p2pFeatureValuesInPosEx.size() + " positive examples, " + p2pFeatureValuesInNegEx.size() + " negative examples." );
		DebugOutput.println( "Other features: " + OtherFeatureValuesInPosEx.size() + " positive examples, " + OtherFeatureValuesInNegEx.size() + " negative examples." );
		
		
		// The model is built with null arguments only to obtain its weight priors. The same dummy
		// construction appears for the field and pair models below.
		TupleModelLFR recm = new TupleModelLFR( null, null, null );
		// Fed every positive and negative tuple-model vector from every category processed. The
		// final null argument is passed through unchanged.
		m_RecordModelScores = new NaiveBayesScoreCalculator( OtherFeatureValuesInPosEx, OtherFeatureValuesInNegEx, recm.GetWeightPriors(), null );
		
		// Disable b2b features 9, 11 and 12 by zeroing their weights.
		FieldModelLFR fm = new FieldModelLFR( null, null, null );
		NaiveBayesScoreCalculator b2bScores = new NaiveBayesScoreCalculator( b2bFeatureValuesInPosEx, b2bFeatureValuesInNegEx, fm.GetWeightPriors(), null );
		// m_weights holds one array per feature, and every entry of a disabled feature's array is
		// set to zero.
		for ( int iFeature = 0; iFeature < b2bScores.m_weights.length; iFeature++ ) {
			if ( iFeature == 9 || iFeature == 11 || iFeature == 12 ) {
				for ( int i = 0; i < b2bScores.m_weights[ iFeature ].length; i++ ) {
					b2bScores.m_weights[ iFeature ][ i ] = 0;
				}
			}
		}
		// The weights are zeroed before this assignment, so callers only ever see the trimmed b2b
		// calculator.
		m_b2bScores = b2bScores;

		// Disable p2p features 1, 2, 3, 5, 6 and 7 by zeroing their weights.
		FieldPairModelLFR fpm = new FieldPairModelLFR( null, null, null, null );
		NaiveBayesScoreCalculator p2pScores = new NaiveBayesScoreCalculator( p2pFeatureValuesInPosEx, p2pFeatureValuesInNegEx, fpm.GetWeightPriors(), null );
		for ( int iFeature = 0; iFeature < p2pScores.m_weights.length; iFeature++ ) {
			// Checked case by case, features 0, 4 and every index from 8 upward keep their trained
			// weights.
			if (( iFeature >= 1 && iFeature <= 3 ) || ( iFeature >= 5 && iFeature <= 7 )) {
				for ( int i = 0; i < p2pScores.m_weights[ iFeature ].length; i++ ) {
					p2pScores.m_weights[ iFeature ][ i ] = 0;
				}
			}
		}
		m_p2pScores = p2pScores;
	}
	

	/**
	 * Prints each trained weight array labelled with its feature name. It asserts that all three
	 * public calculators are still NaiveBayesScoreCalculator instances, which holds unless a
	 * caller has replaced a field.
	 */
	public void describe() {
		EbartAssertions.isTrue( m_b2bScores instanceof NaiveBayesScoreCalculator, "" );
		NaiveBayesScoreCalculator b2b = ( NaiveBayesScoreCalculator ) m_b2bScores;
		EbartAssertions.isTrue( m_p2pScores instanceof NaiveBayesScoreCalculator, "" );
		NaiveBayesScoreCalculator p2p = ( NaiveBayesScoreCalculator ) m_p2pScores;
		EbartAssertions.isTrue( m_RecordModelScores instanceof NaiveBayesScoreCalculator, "" );
		NaiveBayesScoreCalculator rms = ( NaiveBayesScoreCalculator ) m_RecordModelScores;
		
		
		DebugOutput.println( "Weights: " );
		FieldModelLFR fm = new FieldModelLFR( null, null, null );
		for ( int i = 0; i < b2b.m_weights.length; i++ ) {
			// The label comes from FeatureName(i) on a dummy model, so it is correct only if that
			// naming order matches the order of m_weights.
			DebugOutput.println( "b2b feature " + i + "(" + fm.FeatureName( i ) + "): " + Arrays.toString( b2b.m_weights[ i ] ));
		}
		FieldPairModelLFR fpm = new FieldPairModelLFR( null, null, null, null );
		for ( int i = 0; i < p2p.m_weights.length; i++ ) {
			DebugOutput.println( "p2p feature " + i + "(" + fpm.FeatureName( i ) + "): " + Arrays.toString( p2p.m_weights[ i ] ));
		}
		TupleModelLFR recm = new TupleModelLFR( null, null, null );
		for ( int i = 0; i < rms.m_weights.length; i++ ) {
			DebugOutput.println( "Other feature " + i + "(" + recm.FeatureName( i ) + "): " + Arrays.toString( rms.m_weights[ i ] ));
		}
	}

	/**
	 * Each accessor returns the same object held in the matching public field.
	 */
	public IScoreCalculator RecordModelScoreCalculator() { return m_RecordModelScores; }
	public IScoreCalculator b2bScoreCalculator() { return m_b2bScores; }
	public IScoreCalculator p2pScoreCalculator() { return m_p2pScores; }
}
