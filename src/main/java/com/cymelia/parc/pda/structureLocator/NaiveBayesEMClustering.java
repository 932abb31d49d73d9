package com.cymelia.parc.pda.structureLocator;

import LorroNo.CMatrix;
import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.EbartRandom;
import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Clusters training examples having a Naive-Bayes-generated distribution; we assume there are M possible
 * "classes" (subclasses) and training examples are assumed to lie in each subclass with a certain
 * probability that is computed by using the EM algorithm.
 *
 */
public class NaiveBayesEMClustering {
	/**
	 * Number of clusters. Set it before retrain, because it sizes every distribution and every
	 * matrix column.
	 */
	public int m_nSubclasses;
	/** one [# bins, # subclasses] matrix per feature */
	public ArrayList<CMatrix<Double>> m_phi_jvz ;
	/** prior probability of each subclass */
	public ArrayList<Double> m_phi ;
	/** for every training example, its probability distribution over the subclasses */
	public ArrayList<ArrayList<Double>> m_probDistrOverSubclasses ;
	private int m_nBins;

	public NaiveBayesEMClustering(int nSubclasses, ArrayList<? extends ILabeledExample> trainingExamples, FeatureWeightPrior[] WeightPriors, String[] featureNames) {
		m_nSubclasses = nSubclasses;
		retrain(trainingExamples, WeightPriors, featureNames);
	}

	/**
	 * Runs 50 EM iterations, starting from a random hard assignment of each example to a subclass,
	 * so two calls on the same data can give different clusters. The list must not be empty, and
	 * each example needs at least as many feature values as the first one has.
	 */
	public void retrain(ArrayList<? extends ILabeledExample> inTrainingExamples, FeatureWeightPrior[] WeightPriors, String[] featureNames) {
		DebugOutput.println("Entering NaiveBayesEMClustering::retrain");
		 // Set this before any valueToBin call, including the ones in the M-step below.
		 m_nBins = 100;
		 EbartRandom rng = new EbartRandom() ;
		
		 // initially assume random distribution over subclasses
		 EbartAssertions.isTrue(!inTrainingExamples.isEmpty(), "");
		 int nFeatures = inTrainingExamples.get(0).getFeatureValues().length ;
		 ArrayList<EMTrainingExample> trainingExamples = new ArrayList<EMTrainingExample>();
		 for (ILabeledExample intr : inTrainingExamples) {
			 ArrayList<Double> initialDistr = CollectionUtils.newArray(m_nSubclasses, 0.0) ;
			 // All of each example's probability mass starts on one random subclass, so its
			 // distribution sums to 1 from the first iteration.
			 initialDistr.set(rng.nextInt(m_nSubclasses), 1.0) ;
			 EMTrainingExample te = new EMTrainingExample(intr, initialDistr) ;
			 trainingExamples.add(te);
		 }
		
		 // initialize variables
		 m_phi_jvz = new ArrayList<CMatrix<Double>>();
		 for (int i=0; i<nFeatures; ++i)
			 m_phi_jvz.add(new CMatrix<Double>(m_nBins, m_nSubclasses));
		 m_phi = CollectionUtils.newArray(m_nSubclasses, 0.0);
		
		 // main cycle
		 for (int iIter=1; iIter<=50; ++iIter) {
			 DebugOutput.println("Starting EM iteration " + iIter + ": M-step");
			
			 // M-step: use actual distribution of example classes to update the parameters
			 // for every feature
			 for (int j=0; j<nFeatures; ++j)
				 // for every bin
				 for (int v=0; v<m_nBins; ++v)
					 // for every subclass
					 for (int z=0; z<m_nSubclasses; ++z) {
						 double num = 0.0;
						 double denom = 0.0 ;
						 // num/denom estimates P(bin v | subclass z) for feature j. For example,
						 // soft memberships of 0.5 and 1.5 falling in bin v, out of a subclass
						 // total of 4.0, give 0.5.
						 for (int i=0; i<trainingExamples.size(); ++i) {
							// calculate fraction of examples that have
							// a) in feature #j a value that maps to bin #v
							// b) weighted by the probability of the example being in subclass #z
							if (valueToBin(trainingExamples.get(i).m_origTE.getFeatureValues()[j]) == v)
								num += trainingExamples.get(i).m_distrOverSubclasses.get(z);
							denom += trainingExamples.get(i).m_distrOverSubclasses.get(z);
						 }
						 double val;
						 if (denom == 0) // TODO: use priors
							 val = 0;
						 else
							 val = num / denom;
						 m_phi_jvz.get(j).set(v, z, val);
					 }
			 for (int z=0; z<m_nSubclasses; ++z) {
				 // calculate fraction of training examples that belong to subclass #z
				 double sum = 0.0;
				 for (int i=0; i<trainingExamples.size(); ++i)
					 sum += trainingExamples.get(i).m_distrOverSubclasses.get(z);
				 // Mean membership over all examples. Each example's distribution sums to 1, so
				 // these priors also sum to 1.
				 m_phi.set(z, sum / (double) trainingExamples.size());
			 }
			
			 DebugOutput.println("Starting E-step");
			 // E-step: compute probability distribution over subclass for every example
			 for (int i=0; i<trainingExamples.size(); ++i) {
				 // first compute log-probabilities for all subclasses without normalizing
				 ArrayList<Double> unnormalizedLogProb = CollectionUtils.newArray(m_nSubclasses, 0.0);
				 for (int z=0; z<m_nSubclasses; ++z) {
					 // Summed in log space because a product of many per-feature probabilities
					 // below 1 would underflow to zero.
					 double curr = Math.log(m_phi.get(z)); // TODO: use priors
					 for (int j=0; j<nFeatures; ++j)
						 curr += Math.log(m_phi_jvz.get(j).get(valueToBin(trainingExamples.get(i).m_origTE.getFeatureValues()[j]), z));
					 unnormalizedLogProb.set(z, curr);
				 }
				
				 // normalize
				 double max = Collections.max(unnormalizedLogProb);
				 ArrayList<Double> normalizedProb = CollectionUtils.newArray(m_nSubclasses, 0.0);
				 for (int z=0; z<m_nSubclasses; ++z)
					 normalizedProb.set(z, Math.exp(unnormalizedLogProb.get(z) - max));
				 CollectionUtils.ArrayDivEq(normalizedProb, CollectionUtils.sum(normalizedProb));
				
				 // The list is replaced, not edited. The next M-step and the final collection
				 // below read it.
				 trainingExamples.get(i).m_distrOverSubclasses = normalizedProb ;
			 }
		 }
		 // collect the distrOverSubclasses probabilities from the training example set
		 m_probDistrOverSubclasses = new ArrayList<ArrayList<Double>>();
		 // Keeps the same list objects the last E-step produced.
		 for (int i=0; i<trainingExamples.size(); ++i)
			 m_probDistrOverSubclasses.add(trainingExamples.get(i).m_distrOverSubclasses) ;
	}

	public int valueToBin(double v){
		return math.ValueToBin(m_nBins, v);
	}

	private static class EMTrainingExample {
	    public ILabeledExample m_origTE;
	    public ArrayList<Double> m_distrOverSubclasses ;
	
	    EMTrainingExample(ILabeledExample origTE, ArrayList<Double> distrOverSubclasses) {
	        m_origTE = origTE ;
	        m_distrOverSubclasses = distrOverSubclasses ;
	    }};

	public void printClusterFeatureWeights(FeatureWeightPrior[] WeightPriors, String[] featureNames, String dirName) {
		int nFeatures = featureNames.length;
		for (int z=0; z<m_nSubclasses; ++z) {
			DebugOutput.println("In subclass " + z + ": ");
			for (int j=0; j<nFeatures; ++j) {
				ArrayList<Double> weightsForCurrFeature = new ArrayList<Double>();
				for (int v=0; v<m_nBins; ++v)
					weightsForCurrFeature.add(m_phi_jvz.get(j).get(v, z));
				DebugOutput.println("Weights for feature " + j + " (" + featureNames[j] + "): " + weightsForCurrFeature);
			}
			DebugOutput.println("");
		}
	}
}
