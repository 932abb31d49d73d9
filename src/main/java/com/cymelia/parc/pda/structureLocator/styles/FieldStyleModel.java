/*
 * Computes an appearance feature vector for a single candidate text field, with no reference field
 * involved. The constructor builds a fixed, ordered list of five features. ComputeFeatures runs
 * each feature on the candidate and its context. GetWeightPriors, getFeatureNames and FeatureName
 * read the same list, so their indices match the vector's slots.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.IsAlphaFeature;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.IsNumericFeature;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.PriceResemblanceFeature;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WidthFeaturePenalized;
import com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures.WidthFeatureRewarded;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class FieldStyleModel
{
    /**
     * Our collection of features.
     */
    protected ArrayList<Feature> m_features;
    
    public FieldStyleModel()
    {
        m_features = new ArrayList<Feature>();
        m_features.add(new IsAlphaFeature());
        m_features.add(new IsNumericFeature());
        m_features.add(new PriceResemblanceFeature());
        // The two width features each get their own slot, indices 3 and 4, directly after the
        // three text-type features in slots 0 to 2.
        m_features.add(new WidthFeaturePenalized());
        m_features.add(new WidthFeatureRewarded());
    }
    
    /**
     * ComputeFeatures computes the features vector of this instance of
     * FieldStyleModel.
     */
    public double[] ComputeFeatures(ITextField candBlock, Context CandidateContext)
    {
        double[] ret = new double[m_features.size()];
        for (int i=0; i<m_features.size(); i++)
        {
            // Unlike the item features in FieldMatchModel, these features take only the candidate
            // block and its context, with no reference field.
            ret[i]=m_features.get(i).compute(candBlock,CandidateContext);
        }
        return ret;
    }
    /**
     * Computes the priors of the features for this instance of FieldStyleModel.
     */
    public FeatureWeightPrior[] GetWeightPriors()
    {
        FeatureWeightPrior[] ret = new FeatureWeightPrior[m_features.size()];
        for (int i=0; i<m_features.size(); i++)
        {
            // Priors come from the same list in the same order, so prior i belongs to vector slot
            // i.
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
        // ArrayList.get throws IndexOutOfBoundsException unless iFeature is between 0 and 4.
        return m_features.get(iFeature).description();
    }
}
