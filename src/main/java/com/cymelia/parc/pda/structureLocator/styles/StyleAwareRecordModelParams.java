/*
 * Trains naive Bayes scorers from labeled examples and from ground-truth tables. There is one
 * field-match scorer per subclass, one record (tuple) scorer and one field-pair scorer. The
 * constructor turns positive and negative examples into feature vectors and passes each pair of
 * lists to a NaiveBayesScoreCalculator, along with priors and feature names taken from a model
 * built with null arguments. Table examples come from up to ten files under "gt", each paired with
 * a same-named png under "images" that is OCRed. describe() prints the learned weights and asserts
 * that every field holds a NaiveBayesScoreCalculator, which is what the constructor assigns.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import LorroNo.EbartAssertions;
import LorroNo.EbartRandom;
import LorroNo.FileUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.NaiveBayesScoreCalculator;
import com.cymelia.parc.pda.structureLocator.oneShot.FieldPairModelOneShot;
import com.cymelia.parc.pda.structureLocator.oneShot.OneShotRecordModel;
import com.cymelia.parc.pda.structureLocator.oneShot.TupleModelOneShot;
import com.cymelia.parc.pda.tableUtils.CTableInPage;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StyleAwareRecordModelParams {
    /**
     * One field-match scorer per subclass, indexed the same way as the outer list of
     * posExBySubclass.
     */
    public IScoreCalculator[] m_b2bScores;
    /**
     * Field-pair scorer, trained on the pooled pair examples from every usable table file.
     */
    public IScoreCalculator   m_p2pScores;
    /**
     * Record scorer, trained on whole-row tuples pooled from every usable table file.
     */
    public IScoreCalculator   m_RecordModelScores;

    /**
     * fromDir must contain "gt" and "images" subdirectories; every subclass is trained against the
     * same negEx list.
     */
    public StyleAwareRecordModelParams(ArrayList<ArrayList<CandidateMatchLabeledExample>> posExBySubclass, ArrayList<CandidateMatchLabeledExample> negEx, String fromDir) {
        EbartRandom rng = new EbartRandom();
        
        m_b2bScores = new IScoreCalculator[posExBySubclass.size()];
        ArrayList<double[]> b2bFeatureValuesInNegEx = new ArrayList<double[]>();
        // Negative field-match vectors are computed once, before the subclass loop, and the same
        // list is reused as the negatives for every subclass.
        for (int iNegEx=0; iNegEx<negEx.size(); iNegEx++) {
            // Each example gets its own FieldMatchModel built from its from-field and
            // from-context, which then scores that field against the example's to-field.
            FieldMatchModel fmm = new FieldMatchModel(negEx.get(iNegEx).getFromField(), negEx.get(iNegEx).getFromContext(), null);
            double[] neg = fmm.ComputeFeatures(negEx.get(iNegEx).getFromField(), negEx.get(iNegEx).getToField(), negEx.get(iNegEx).getFromContext(), negEx.get(iNegEx).getToContext());
            b2bFeatureValuesInNegEx.add(neg);
        }
        for (int iSubclass=0; iSubclass<posExBySubclass.size(); iSubclass++) {
            ArrayList<double[]> b2bFeatureValuesInPosEx = new ArrayList<double[]>();
            for (int iPosEx=0; iPosEx<posExBySubclass.get(iSubclass).size(); iPosEx++) {
                FieldMatchModel fmm = new FieldMatchModel(posExBySubclass.get(iSubclass).get(iPosEx).getFromField(), posExBySubclass.get(iSubclass).get(iPosEx).getFromContext(), null);
                double[] pos = fmm.ComputeFeatures(posExBySubclass.get(iSubclass).get(iPosEx).getFromField(), posExBySubclass.get(iSubclass).get(iPosEx).getToField(), posExBySubclass.get(iSubclass).get(iPosEx).getFromContext(), posExBySubclass.get(iSubclass).get(iPosEx).getToContext());
                b2bFeatureValuesInPosEx.add(pos);
            }
            DebugOutput.println("b2b features for subclass "+iSubclass+": "+b2bFeatureValuesInPosEx.size()+" positive examples, "+b2bFeatureValuesInNegEx.size()+" negative examples.");
            // This model is built with nulls and is used only to supply the priors and feature
            // names.
            FieldMatchModel fm = new FieldMatchModel(null, null, null);
            m_b2bScores[iSubclass] = new NaiveBayesScoreCalculator(b2bFeatureValuesInPosEx, b2bFeatureValuesInNegEx, fm.GetWeightPriors(), fm.getFeatureNames());
        }
        /* now build the record- and field-pair models from the ground truth tables
         * (at most 10 files), together with sampled negative examples. */
        ArrayList<double[]> OtherFeatureValuesInPosEx = new ArrayList<double[]>();
        ArrayList<double[]> OtherFeatureValuesInNegEx = new ArrayList<double[]>();
        ArrayList<double[]> p2pFeatureValuesInPosEx = new ArrayList<double[]>();
        ArrayList<double[]> p2pFeatureValuesInNegEx = new ArrayList<double[]>();
        // The order of this listing decides which files fall within the first ten.
        ArrayList<String> ChildrenSorted = FileUtils.dir(fromDir+File.separator+"gt");
        // Only the first ten entries are read; with 25 files, indices 0 to 9 are used and the rest
        // are ignored.
        for (int iFile=0; iFile<Math.min(ChildrenSorted.size(), 10); iFile++) {
            String GTFileName = ChildrenSorted.get(iFile);
            CTableInPage table = CTableInPage.FromFile(fromDir+File.separator+"gt"+File.separator+GTFileName);
            BufferedImage bimg = null;
            try {
                // The image name is the ground-truth file name with its extension replaced by
                // ".png".
                bimg = ImageUtils.loadBufferedImage(fromDir+File.separator+"images"+File.separator+FileUtils.replaceExtension(GTFileName, ".png"));
            } catch (IOException e) {
                e.printStackTrace();  
            }
            // If loading threw (the stack trace is printed) or returned null, the whole file is
            // skipped and adds no examples of any kind.
            if (bimg == null) continue;
            // The reference and candidate contexts come from two separate OCR runs on the same
            // image. Both receive the same reference blocks before each record model is built.
            Context ReferenceContext = new Context(TableParsingUtils.runOCR(bimg));
            Context CandidateContext = new Context(TableParsingUtils.runOCR(bimg));

            /* 1. positive examples for record model- compute features directly from GT */
            int iPosEx = 0;
            // Each row is compared with itself, so every row gives one positive record example.
            for (iPosEx=0; iPosEx<table.m_nRows; iPosEx++) {
                ITextField[] refBlocks = table.getBlocksForRow(iPosEx);
                ReferenceContext.SetReferenceBlocks(refBlocks);
                CandidateContext.SetReferenceBlocks(refBlocks);
                OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);
                OtherFeatureValuesInPosEx.add(rm.tupleModel().ComputeFeatures(refBlocks, refBlocks, ReferenceContext, CandidateContext));
            }
            /* 2. negative examples for record model- 5 per row, each a tuple of randomly picked cells, compared against row 0 */
            for (int iNegEx=0; iNegEx<5*table.m_nRows; iNegEx++) {
                ArrayList<ITextField> InTokens = new ArrayList<ITextField>();
                for (int iToken=0; iToken<table.m_nCols; iToken++) {
                    int Row = rng.nextInt(table.m_nRows);
                    int Col = rng.nextInt(table.m_nCols);
                    InTokens.add(table.getTextField(Row, Col));
                }
                ITextField[] blocks = new ITextField[InTokens.size()];
                for (int i=0; i<InTokens.size(); i++)
                    blocks[i] = InTokens.get(i);
                // Every random tuple is scored against row 0 as the reference, whatever rows its
                // cells came from.
                ITextField[] refBlocks = table.getBlocksForRow(0);
                ReferenceContext.SetReferenceBlocks(refBlocks);
                CandidateContext.SetReferenceBlocks(refBlocks);
                OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);
                OtherFeatureValuesInNegEx.add(rm.tupleModel().ComputeFeatures(refBlocks, blocks, ReferenceContext, CandidateContext));
            }
            // For each reference row, one record model is built and reused for all of that row's
            // positive and negative pair examples.
            for (int iReferenceRow=0; iReferenceRow<table.m_nRows; iReferenceRow++) {
                ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
                ReferenceContext.SetReferenceBlocks(refBlocks);
                CandidateContext.SetReferenceBlocks(refBlocks);
                OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, null);
                /* 3. positive examples for field-pair model */
                for (int iCandidateRow=0; iCandidateRow<table.m_nRows; iCandidateRow++) {
                    // Positives pair the same two columns in a different row. For 3 rows and 4
                    // columns, each reference row gives 2 rows × 6 column pairs = 12 examples, or
                    // 36 per file.
                    if (iReferenceRow==iCandidateRow) continue;
                    for (int iBlock1=0; iBlock1<table.m_nCols; iBlock1++)
                        for (int iBlock2=iBlock1+1; iBlock2<table.m_nCols; iBlock2++) {
                            double[] pos = rm.pairModel(iBlock1, iBlock2).ComputeFeatures(table.getTextField(iReferenceRow, iBlock1), table.getTextField(iReferenceRow,iBlock2),
                                    table.getTextField(iCandidateRow, iBlock1), table.getTextField(iCandidateRow, iBlock2), ReferenceContext, CandidateContext);
                            p2pFeatureValuesInPosEx.add(pos);
                        }
                }
                /* 4. negative examples for field-pair model- a random sample of about 10% of all possible negative examples */
                for (int iReferenceBlock1=0; iReferenceBlock1<table.m_nCols; iReferenceBlock1++)
                    for (int iReferenceBlock2=iReferenceBlock1+1; iReferenceBlock2<table.m_nCols; iReferenceBlock2++)
                        for (int iCandidateRow1=0; iCandidateRow1<table.m_nRows; iCandidateRow1++)
                            for (int iCandidateRow2=0; iCandidateRow2<table.m_nRows; iCandidateRow2++)
                                for (int iCandidateBlock1=0; iCandidateBlock1<table.m_nCols; iCandidateBlock1++)
                                    for (int iCandidateBlock2=0; iCandidateBlock2<table.m_nCols; iCandidateBlock2++) {
                                        // The three skips drop a candidate that uses one cell
                                        // twice, and the exact matching column pair in a single
                                        // row in either order, because that pair is the positive
                                        // case.
                                        if (iCandidateRow1==iCandidateRow2 && iCandidateBlock1==iCandidateBlock2) continue;
                                        if (iCandidateRow1==iCandidateRow2 && iReferenceBlock1==iCandidateBlock1 && iReferenceBlock2==iCandidateBlock2) continue;
                                        if (iCandidateRow1==iCandidateRow2 && iReferenceBlock1==iCandidateBlock2 && iReferenceBlock2==iCandidateBlock1) continue;
                                        // Before the skips and sampling, each reference row visits
                                        // C(cols,2) × rows² × cols² combinations. For 3 rows and 4
                                        // columns that is 6 × 9 × 16 = 864, so sampling keeps the
                                        // negative count manageable.
                                        if (rng.nextFloat()>0.1f) continue;
                                        // The reference columns are always in increasing order,
                                        // while the candidate cells may come from any two rows and
                                        // columns, in either order.
                                        double[] neg = rm.pairModel(iReferenceBlock1, iReferenceBlock2).ComputeFeatures(table.getTextField(iReferenceRow, iReferenceBlock1), table.getTextField(iReferenceRow,iReferenceBlock2),
                                                table.getTextField(iCandidateRow1, iCandidateBlock1), table.getTextField(iCandidateRow2, iCandidateBlock2), ReferenceContext, CandidateContext);
                                        p2pFeatureValuesInNegEx.add(neg);
                                    }
            }
        }
        // These counts are totals across all files that were read, not per-file counts.
        DebugOutput.println("p2p features: "+p2pFeatureValuesInPosEx.size()+" positive examples, "+p2pFeatureValuesInNegEx.size()+" negative examples.");
        DebugOutput.println("Other features: "+OtherFeatureValuesInPosEx.size()+" positive examples, "+OtherFeatureValuesInNegEx.size()+" negative examples.");
        // As with the field-match model, these null-built instances provide only the priors and
        // feature names for training.
        TupleModelOneShot recm = new TupleModelOneShot(null, null, null);
        m_RecordModelScores = new NaiveBayesScoreCalculator(OtherFeatureValuesInPosEx, OtherFeatureValuesInNegEx, recm.GetWeightPriors(), recm.getFeatureNames());
        FieldPairModelOneShot fpm = new FieldPairModelOneShot(null, null, null, null);
        m_p2pScores = new NaiveBayesScoreCalculator(p2pFeatureValuesInPosEx, p2pFeatureValuesInNegEx, fpm.GetWeightPriors(), fpm.getFeatureNames());
    }

    /**
     * Prints each scorer's weight rows, labelled with feature names from null-built models; weight
     * row i is printed beside FeatureName(i).
     */
    public void describe() {
        // These assertions guard the casts below, since the fields are declared as
        // IScoreCalculator and m_weights belongs only to NaiveBayesScoreCalculator.
        EbartAssertions.isTrue(m_p2pScores instanceof NaiveBayesScoreCalculator, "");
        NaiveBayesScoreCalculator p2p = (NaiveBayesScoreCalculator)m_p2pScores;
        EbartAssertions.isTrue(m_RecordModelScores instanceof NaiveBayesScoreCalculator, "");
        NaiveBayesScoreCalculator rms = (NaiveBayesScoreCalculator)m_RecordModelScores;

        DebugOutput.println("Weights: ");
        FieldMatchModel fm = new FieldMatchModel(null, null, null);
        // Every subclass shares the single FieldMatchModel above for its feature names, because
        // the subclass scorers differ only in their training data.
        for (int iSubclass=0; iSubclass<m_b2bScores.length; iSubclass++) {
            DebugOutput.println("For subclass "+iSubclass+": ");
            EbartAssertions.isTrue(m_b2bScores[iSubclass] instanceof NaiveBayesScoreCalculator, "");
            NaiveBayesScoreCalculator b2b = (NaiveBayesScoreCalculator)m_b2bScores[iSubclass];
            for (int i=0; i<b2b.m_weights.length; i++)
                DebugOutput.println("b2b feature "+i+"("+fm.FeatureName(i)+"): "+Arrays.toString(b2b.m_weights[i]));
        }
        FieldPairModelOneShot fpm = new FieldPairModelOneShot(null, null, null, null);
        for (int i=0; i<p2p.m_weights.length; i++)
            DebugOutput.println("p2p feature "+i+"("+fpm.FeatureName(i)+"): "+Arrays.toString(p2p.m_weights[i]));
        // The record scorer's weights are printed under the label "Other", the same name used for
        // its training lists.
        TupleModelOneShot rm = new TupleModelOneShot(null, null, null);
        for (int i=0; i<rms.m_weights.length; i++)
            DebugOutput.println("Other feature "+i+"("+rm.FeatureName(i)+"): "+Arrays.toString(rms.m_weights[i]));
    }
}
