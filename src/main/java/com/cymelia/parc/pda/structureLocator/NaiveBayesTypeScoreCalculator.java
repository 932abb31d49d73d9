/*
 * Learns one weight per value bin per feature from positive and negative examples, and scores a
 * feature vector by adding up the weights of the bins its values fall into. retrain builds
 * smoothed per-bin counts, normalizes them into per-class frequencies, and passes each pair of bin
 * frequencies to the subclass's computeWeight. The resulting table m_weights is then read by
 * computeScore, computeWorstPossibleScore, getScoreString and describe. retrain must run before
 * any scoring, because the protected constructor leaves the table null.
 */
package com.cymelia.parc.pda.structureLocator;

import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.math;

import com.lanbetix.numerics.ArrayUtils;
import com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures.TextPresentButFieldAbsentFeature;
import com.cymelia.parc.pda.structureLocator.itemFeatures.IsFieldPresentFeature;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Arrays;

/** 
 *  Calculates scores if the priors from different features on some variable are assumed
 *  to be roughly independent of each other (Naive-Bayes style). This class can be derived
 *  in order to use different specific ways of converting an absolute (posOfExamples,
 *  negOfExamples) estimate of the "weight" of a feature value for a variable to actual 
 *  scores.
 *  
 */
public abstract class NaiveBayesTypeScoreCalculator implements IScoreCalculator {
	/**
	 * Indexed [feature][bin]; each row has m_nBins entries.
	 */
	public double[][] m_weights;
	/**
	 * Smoothed per-bin counts for each feature, kept as counts rather than normalized frequencies.
	 */
	public ArrayList<ArrayList<Double>> m_nPosGivenValue;
	public ArrayList<ArrayList<Double>> m_nNegGivenValue;

	private int m_nBins;
	private String[] m_featureNames;
	
	/**
	 * Leaves all state unset, so a subclass using it must call retrain itself.
	 */
	protected NaiveBayesTypeScoreCalculator() { 
	}

	public NaiveBayesTypeScoreCalculator(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String [] featureNames) {
		retrain(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
	}

	@Override
	public void retrain(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String [] featureNames) {
		// Defaults to shifting weights so that each feature's best bin scores zero.
		retrain(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames, true);
	}

	public void retrain(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String [] featureNames, boolean bMakeAllWeightsNegative) {
		m_featureNames = featureNames;
		m_nBins=100;
		
		// The feature count is read from the first positive example, so at least one positive
		// example is required and every example must have at least that many values.
		EbartAssertions.isTrue(!FeatureValuesInPosEx.isEmpty(),"");
		m_weights = new double[FeatureValuesInPosEx.get(0).length][];
		
		m_nPosGivenValue=new ArrayList<ArrayList<Double>>();
		m_nNegGivenValue=new ArrayList<ArrayList<Double>>();
		
		for (int iFeature = 0; iFeature < FeatureValuesInPosEx.get(0).length; ++iFeature) {
			// Each bin starts at the prior's epsilon, and the prior decides how much each example
			// adds to its bin.
			ArrayList <Double> nPosGivenValue =  CollectionUtils.newArray(m_nBins,WeightPriors[iFeature].epsilon());
			for (int iPosSample=0; iPosSample < FeatureValuesInPosEx.size(); iPosSample++){
				int iBin=math.ValueToBin(m_nBins,FeatureValuesInPosEx.get(iPosSample)[iFeature]);
				WeightPriors[iFeature].addPosExToBin(nPosGivenValue,iBin);
			}
			
			ArrayList <Double> nNegGivenValue =  CollectionUtils.newArray(m_nBins,WeightPriors[iFeature].epsilon());
			// For these two named features the negative examples are ignored: bins 0 and 1 get a
			// fixed count of 10 and the other bins keep epsilon.
			if (featureNames != null && (featureNames[iFeature].equals(IsFieldPresentFeature.class.getName()) || featureNames[iFeature].equals(TextPresentButFieldAbsentFeature.class.getName()))) {
				nNegGivenValue.set(0,10.0);
				nNegGivenValue.set(1,10.0);			
			} else {
				for (int iNegSample=0; iNegSample < FeatureValuesInNegEx.size(); iNegSample++){
					int iBin=math.ValueToBin(m_nBins,FeatureValuesInNegEx.get(iNegSample)[iFeature]);
					WeightPriors[iFeature].addNegExToBin(nNegGivenValue,iBin);
				}
			}

			// The copies are taken before normalization, so these lists keep counts rather than
			// frequencies.
			m_nPosGivenValue.add(new ArrayList<Double>());
			m_nPosGivenValue.get(iFeature).addAll(nPosGivenValue);
			m_nNegGivenValue.add(new ArrayList<Double>());
			m_nNegGivenValue.get(iFeature).addAll(nNegGivenValue);
			
			// normalize
			CollectionUtils.ArrayDivEq(nPosGivenValue, CollectionUtils.sum(nPosGivenValue));
			// Dividing each list by its sum turns counts into frequencies that sum to one; for
			// example, counts 3 and 1 become 0.75 and 0.25.
			CollectionUtils.ArrayDivEq(nNegGivenValue, CollectionUtils.sum(nNegGivenValue));
			 
			// calculate weights as per Naive Bayes
			double MaxVal=Double.NaN;			
			m_weights[iFeature]=new double[m_nBins];

			// After this loop, if bMakeAllWeightsNegative is set, MaxVal is subtracted from every
			// bin. For example, weights [-0.5, 0.3, 1.2] become [-1.7, -0.9, 0], so every weight
			// is at most zero.
			for (int i=0;i<nPosGivenValue.size();++i) {
				double v = computeWeight(nPosGivenValue.get(i),nNegGivenValue.get(i));
				if (featureNames != null && (featureNames[iFeature].equals(IsFieldPresentFeature.class.getName()) || featureNames[iFeature].equals(TextPresentButFieldAbsentFeature.class.getName()))) {
					// The two named features get ten times the computed weight, which lets them
					// dominate the summed score.
					v *= 10;
				}

				m_weights[iFeature][i] = v;
				// Starting from NaN makes the first bin's weight the initial maximum.
				if (Double.isNaN(MaxVal)||v>MaxVal)
					MaxVal=v;
			}

			// shift the weights so that the largest one becomes zero
			if (bMakeAllWeightsNegative)
				for (int iBin=0; iBin < nPosGivenValue.size(); iBin ++ )
					m_weights[iFeature][iBin]-=MaxVal;			
		}
		
	}

	/**
	 * Maps a bin's positive-class and negative-class frequency to that bin's weight.
	 */
	public abstract double computeWeight(double probPositiveClass, double probNegativeClass);

	@Override
	public double computeScore(double[] FeatureValues) {
		// Each feature contributes the weight of the bin its value maps to. FeatureValues must not
		// be longer than the trained feature count.
		double ret = 0;
		for (int i=0; i<FeatureValues.length; ++i)
			ret += m_weights[i][math.ValueToBin(m_nBins,FeatureValues[i])];
		return ret;
	}

	@Override
	public double computeWorstPossibleScore() {
		double ret = 0;
		// Summing each feature's smallest weight gives a lower bound on any computeScore result,
		// since each term there is at least its feature's minimum.
		for (int i=0; i<m_weights.length; ++i)
			ret += ArrayUtils.min(m_weights[i]);
		return ret;
	}

	@Override
	public String getScoreString(double[] FeatureValues) {		
		String ret = "";
		double totalScore = 0.0;
		for (int i=0;i<FeatureValues.length;++i) {
			int bin = math.ValueToBin(m_nBins,FeatureValues[i]);
			double curr =m_weights[i][bin];
			totalScore += curr;
			String featureName="";
			if (m_featureNames!=null)
				featureName=m_featureNames[i];
			ret+="feature "+i+"("+ featureName +"): bin "+bin+", score "+curr+"; ";}
		// The total comes first, followed by a per-feature breakdown of bin and weight.
		return "Total: "+totalScore+"; "+ret;
	}

	public int valueToBin(double v){
		return math.ValueToBin(m_nBins,v);
	}
	
	public void describe() {
		DebugOutput.println("Weights: ");
		for (int w=0;w<m_weights.length;w++)
			DebugOutput.println("Feature " +w+ "("+ (m_featureNames!=null ? m_featureNames[w] : "") +"): " + Arrays.toString(m_weights[w]));
	}
}
