/*
 * Scores how well a candidate text field matches a reference field fixed at construction. The
 * constructor stores the reference field, its context and a score calculator, and builds an
 * ordered list of fourteen item features. score runs every feature on the reference and the
 * candidate to get a numeric vector and hands only that vector to the calculator. GetWeightPriors,
 * getFeatureNames and FeatureName walk the same list, so index i in each of them describes slot i
 * of the vector.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.HorizontalOverlapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsAlphaFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsNumericFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.LeftAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxHorizGapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxUnfilledSpaceFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.MaxVertGapFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.PriceResemblanceFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.RightAlignmentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.StackedDigitsFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceDownFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceToLeftFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceToRightFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.WhitespaceUpFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * FieldMatchModel scores a candidate re-identification of a reference field.
 * The features comparing the reference field to the candidate are passed
 * to an IScoreCalculator, which computes the score.
 */


public class FieldMatchModel implements IFieldModelSL
{
    protected ITextField m_reference;
    protected Context m_referenceContext;
    private IScoreCalculator m_ScoreCalculator;
    
    /**
     * The order of this list sets the layout of every feature vector, prior array and name array
     * returned below. Adding, removing or reordering entries changes what each index means to the
     * score calculator.
     */
    protected ArrayList<Feature> m_features;
    
    public FieldMatchModel(ITextField refField, Context refContext, IScoreCalculator sc)
    {
        m_reference = refField;
        m_referenceContext = refContext;
        m_ScoreCalculator = sc;
        
        m_features = new ArrayList<Feature>();
        m_features.add(new LeftAlignmentFeature());
        m_features.add(new RightAlignmentFeature());
        m_features.add(new IsAlphaFeature());
        m_features.add(new IsNumericFeature());
        m_features.add(new PriceResemblanceFeature());
        m_features.add(new HorizontalOverlapFeature(1e-100));
        m_features.add(new WhitespaceToLeftFeature());
        m_features.add(new WhitespaceToRightFeature());
        m_features.add(new WhitespaceUpFeature());
        m_features.add(new WhitespaceDownFeature());
        m_features.add(new StackedDigitsFeature(1e-100));
        m_features.add(new MaxHorizGapFeature());
        m_features.add(new MaxVertGapFeature());
        m_features.add(new MaxUnfilledSpaceFeature(1e-100));
    }
    
    /**
     * The candidate is compared with the stored reference and context. The calculator never sees
     * the fields themselves, only the vector of fourteen values.
     */
    public double score(ITextField b, Context CandidateContext)
    { return m_ScoreCalculator.computeScore(ComputeFeatures(b,CandidateContext)); }
    
    /**
     * ComputeFeatures computes the features vector of this instance of
     * FieldMatchModel.
     */
    public double[] ComputeFeatures(ITextField b, Context c)
    {
        // Fills in the stored reference field and reference context and delegates to the
        // four-argument overload. The caller only supplies the candidate side.
        return ComputeFeatures(m_reference,b,m_referenceContext,c);
    }
    /**
     * ComputeFeatures computes the features vector of this instance of
     * FieldMatchModel.
     */
    public double[] ComputeFeatures(ITextField refBlock, ITextField candBlock,
                                    Context ReferenceContext, Context CandidateContext)
    {
        // There is one slot per feature, filled in list order, so ret[0] comes from
        // LeftAlignmentFeature and ret[13] from MaxUnfilledSpaceFeature.
        double[] ret = new double[m_features.size()];
        for (int i=0; i<m_features.size(); i++)
        {
            // A new ModelField wrapping the reference block, with an empty second argument, is
            // built on each pass. The candidate block and both contexts are passed through as
            // given.
            ret[i]=m_features.get(i).compute(new ModelField(refBlock,""),candBlock,ReferenceContext,CandidateContext);
        }
        return ret;
    }
    /**
     * Computes the priors of the features for this instance of FieldMatchModel.
     */
    public FeatureWeightPrior[] GetWeightPriors()
    {
        FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
        for (int i=0; i<m_features.size(); i++)
        {
            // Each feature supplies its own prior, so the priors line up index for index with the
            // output of ComputeFeatures.
            ret[i]=m_features.get(i).prior();
        }
        return ret;
    }
    /**
     * Get the names of the features in an array, in the
     * same order as the features.
     */
    public String[] getFeatureNames()
    {
        String[] ret = new String[m_features.size()];
        for (int i=0; i<m_features.size(); i++)
        {
            ret[i]=m_features.get(i).description();
        }
        return ret;
    }
    public String FeatureName(int iFeature)
    {
        // ArrayList.get throws IndexOutOfBoundsException when iFeature is outside 0 to 13.
        return m_features.get(iFeature).description();
    }
}
