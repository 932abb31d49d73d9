/*
 * Builds a record model from one set of reference fields and finds records like it in a candidate
 * page. The constructor makes one field model per reference field, one pair model per ordered pair
 * of distinct fields and one full-record model, each fed the matching scores from the training
 * parameters when given. findBestMatches stores the candidate context, generates candidate fields
 * per reference field and hands this object to a discrete optimizer as its model, feasibility
 * check and bound. Every match list returned comes from the optimizer's solutions, each an array
 * holding one candidate index per field. The scoring methods read the candidate context stored by
 * the last findBestMatches call.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.ComparatorFirstLessThan;
import LorroNo.ComparatorSignInverter;
import LorroNo.EbartAssertions;
import LorroNo.Pair;
import LorroNo.PairComparableByFirst;
import LorroNo.statistics;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.lanbetix.pda.CollectionUtils.TopNList;
import com.lanbetix.pda.optimizer.DiscreteOptimizerPivotedBFLS;
import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.lanbetix.pda.optimizer.Solution;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Record model built from a single reference record.
 * It combines 1-part models, pair-part models and a full-record model, and
 * finds the best matching records in a document given as "image + bag-of-tokens".
 * Each match is built from a "Solution" object holding the indices of the chosen candidate fields.
 */
public class OneShotRecordModel  extends RecordModel
{

	/**
	 * Context the reference fields came from; passed as the reference side to every feature
	 * computation.
	 */
	Context m_referenceContext;
	/**
	 * Turns the vector from ComputeSetFeatures into one score; taken from the training parameters,
	 * so it is null when those are null.
	 */
	private IScoreCalculator m_NormalizedScoreCalculator;

	public OneShotRecordModel(ITextField[] refBlocks, Context ReferenceContext,
			OneShotRecordModelParams trainData)
	{
		super(new Record(refBlocks));
		// Each field model compares reference field i with a candidate, using the per-field scores
		// from training when present.
		m_blockModels = new IFieldModelSL[m_nFields];
		for (int i = 0; i < m_nFields; ++i)
			m_blockModels[i] = new FieldModelOneShot(refBlocks[i], ReferenceContext, 
				trainData==null?null:trainData.m_b2bScores);
		// Pair models exist for both orders (i,j) and (j,i); the diagonal stays null, so a pair
		// lookup needs two different indices. With 3 fields this makes 6 pair models.
		m_pairModels = new IFieldPairModel[m_nFields][m_nFields];
		for (int i = 0; i < m_nFields; ++i)
			for (int j = 0; j < m_nFields; ++j)
				if (i == j)
					m_pairModels[i][j] = null;
				else
					m_pairModels[i][j] = new FieldPairModelOneShot(refBlocks[i], refBlocks[j], ReferenceContext,
							trainData==null?null:trainData.m_p2pScores);
		m_tupleModel = new TupleModelOneShot(refBlocks, ReferenceContext, 
			trainData==null?null:trainData.m_RecordModelScores);
		m_referenceContext = ReferenceContext;
		m_NormalizedScoreCalculator = trainData==null?null:trainData.m_NormalizedScores;
	}

	@Override
	public double getNormalizedFinalScore(ITextField[] fields)
	{
		// Scores against m_candidateContext, so findBestMatches must have set it first; fields
		// must be in reference-field order.
		return m_NormalizedScoreCalculator.computeScore(ComputeSetFeatures(fields, m_candidateContext));
	}
	
	@Override
	public String getNormalizedFinalScoreString(ITextField[] fields)
	{
		String pairwiseFeatures = "";
		// Only pairs with i < j are listed, and their texts are joined with no separator between
		// pairs.
		for (int i=0; i<fields.length; ++i)
			for (int j=i+1; j<fields.length; ++j)
				pairwiseFeatures += i + "->" + j + ": " + 
					Arrays.toString(pairModel(i, j).ComputeFeatures(m_refBlocks[i], m_refBlocks[j], fields[i], fields[j], m_referenceContext, m_candidateContext))
					;
		return m_NormalizedScoreCalculator.getScoreString(ComputeSetFeatures(fields, m_candidateContext)) + ";\n set pairwise features: " + pairwiseFeatures;
	}

	@Override
	public ITextField getRefBlock(int i)
	{
		return m_refBlocks[i];
	}

	public double[] ComputeSetFeatures(ITextField[] blocks, Context c)
	{
		return ComputeSetFeatures(m_refBlocks, blocks, m_referenceContext, c);
	}
	public double[] ComputeSetFeaturesPairwiseOnly(ITextField[] blocks, Context c)
	{
		return ComputeSetFeaturesPairwiseOnly(m_refBlocks, blocks, m_referenceContext, c);
	}
	/**
	 * This is a set similarity function to be used for normalized-index scoring
	 * @param refBlocks
	 * @param candBlocks
	 * @return percentiles of the 1-part and pair-part features, followed by the full-record features
	 */
	public double[] ComputeSetFeatures(ITextField[] refBlocks, ITextField[] candBlocks, 
			Context refContext, Context candContext)
	{
		// For n fields this collects n field vectors and n(n-1)/2 pair vectors; with 4 fields, 4
		// and 6.
		ArrayList<double[]> b2bSetFeatures = new ArrayList<double[]>();
		ArrayList<double[]> p2pSetFeatures = new ArrayList<double[]>();
		for (int i=0; i<refBlocks.length; ++i)
		{
			b2bSetFeatures.add(fieldModel(i).ComputeFeatures(refBlocks[i], candBlocks[i], refContext, candContext));
			for (int j=i+1; j<refBlocks.length; ++j)
			{
				p2pSetFeatures.add(pairModel(i, j).ComputeFeatures(refBlocks[i], refBlocks[j], candBlocks[i], candBlocks[j], refContext, candContext));
			}
		}
		ArrayList<Double> AllFeatures = new ArrayList<Double>();
		// The feature count is read from the first vector, so all vectors of one kind must share a
		// length, and the pair list must be non-empty, which needs at least two fields.
		for (int iFeature=0; iFeature<b2bSetFeatures.get(0).length; ++iFeature)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for (int iVal=0; iVal<b2bSetFeatures.size(); ++iVal)
				values.add(b2bSetFeatures.get(iVal)[iFeature]);
			// Each feature yields five values, its 0th, 25th, 50th, 75th and 100th percentile
			// across the fields; output length is 5 per field feature, 5 per pair feature, plus
			// the full-record features.
			AllFeatures.addAll(statistics.percentiles(values, new float[] {0, 25, 50, 75, 100}));
		}
		for (int iFeature=0; iFeature<p2pSetFeatures.get(0).length; ++iFeature)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for (int iVal=0; iVal<p2pSetFeatures.size(); ++iVal)
				values.add(p2pSetFeatures.get(iVal)[iFeature]);
			AllFeatures.addAll(statistics.percentiles(values, new float[] {0, 25, 50, 75, 100}));
		}
		
		// Full-record features are appended as they are
		double[] FullRecordFeatures = tupleModel().ComputeFeatures(refBlocks, candBlocks, refContext, candContext);
		for (int iFeature=0; iFeature<FullRecordFeatures.length; ++iFeature)
			AllFeatures.add(FullRecordFeatures[iFeature]);
		
		return CollectionUtils.todoubleArray(AllFeatures);
	}
	
	public double[] ComputeSetFeaturesPairwiseOnly(ITextField[] refBlocks, ITextField[] candBlocks, 
			Context refContext, Context candContext)
	{
		// Same percentile summary as ComputeSetFeatures, but over pair features only, with no
		// field or full-record part.
		ArrayList<double[]> p2pSetFeatures = new ArrayList<double[]>();
		for (int i=0; i<refBlocks.length; ++i)
		{
			for (int j=i+1; j<refBlocks.length; ++j)
			{
				p2pSetFeatures.add(pairModel(i, j).ComputeFeatures(refBlocks[i], refBlocks[j], candBlocks[i], candBlocks[j], refContext, candContext));
			}
		}
		ArrayList<Double> AllFeatures = new ArrayList<Double>();
		for (int iFeature=0; iFeature<p2pSetFeatures.get(0).length; ++iFeature)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for (int iVal=0; iVal<p2pSetFeatures.size(); ++iVal)
				values.add(p2pSetFeatures.get(iVal)[iFeature]);
			AllFeatures.addAll(statistics.percentiles(values, new float[]{0,25,50,75,100}));
		}
		return CollectionUtils.todoubleArray(AllFeatures);
	}

	/**
	 * Returns the weight priors in the same order as the features from ComputeSetFeatures.
	 * @return one prior per normalized set feature
	 */
	public static FeatureWeightPrior[] GetNormalizedWeightPriors()
	{
		// Only the order of features matters here, so the models are built without data
		FeatureWeightPrior[] b2bWeights = new FieldModelOneShot(null, null, null).GetWeightPriors();
		FeatureWeightPrior[] p2pWeights = new FieldPairModelOneShot(null, null, null, null).GetWeightPriors();
		FeatureWeightPrior[] FullRecordModelWeight = new TupleModelOneShot(null, null, null).GetWeightPriors();
		// Each prior is repeated five times so that position k here weighs feature k of
		// ComputeSetFeatures.
		ArrayList<FeatureWeightPrior> ret = new ArrayList<FeatureWeightPrior>();
		// One prior per percentile
		for (int i=0; i<b2bWeights.length; ++i)
			for (int p=0; p<5; ++p)
				ret.add(b2bWeights[i]);
		for (int i=0; i<p2pWeights.length; ++i)
			for (int p=0; p<5; ++p)
				ret.add(p2pWeights[i]);
		for (int i=0; i<FullRecordModelWeight.length; ++i)
			ret.add(FullRecordModelWeight[i]);
		FeatureWeightPrior[] v = new FeatureWeightPrior[ret.size()];
		for (int i=0; i<ret.size(); ++i)
			v[i] = ret.get(i);
		return v;
	}
	public static String[] getNormalizedSetFeatureNames()
	{
		// Only the order of features matters here, so the models are built without data
		String[] b2bNames = new FieldModelOneShot(null, null, null).getFeatureNames();
		String[] p2pNames = new FieldPairModelOneShot(null, null, null, null).getFeatureNames();
		String[] FullRecordModelNames = new TupleModelOneShot(null, null, null).getFeatureNames();
		ArrayList<String> ret = new ArrayList<String>();
		// One name per percentile
		for (int i=0; i<b2bNames.length; ++i)
			for (int p=0; p<5; ++p)
				ret.add(b2bNames[i] + "@perc" + p);
		for (int i=0; i<p2pNames.length; ++i)
			for (int p=0; p<5; ++p)
				ret.add(p2pNames[i] + "@perc" + p);
		for (int i=0; i<FullRecordModelNames.length; ++i)
			ret.add(FullRecordModelNames[i]);
		String[] v = new String[ret.size()];
		for (int i=0; i<ret.size(); ++i)
			v[i] = ret.get(i);
		return v;
	}

	@Override
	public Pair<Boolean, FeasibilityHint> isFeasible(int[] variableValues)
	{
		Rectangle boundingRectangles[] = new Rectangle[variableValues.length];
		ITextField[] blocks = new ITextField[variableValues.length];
		// variableValues[r] is the index of the candidate chosen for field r; the boxes are
		// gathered first so every pair can be compared.
		for (int r=variableValues.length; --r>=0;)
		{
			ITextField block = m_candidateFields[r][variableValues[r]];
			boundingRectangles[r] = block.getBoundingBox().rectangle();
			blocks[r] = block;
		}
		for (int r = boundingRectangles.length; --r >= 0;)
		{
			Rectangle r1 = boundingRectangles[r];
			// Only pairs with r2 > r are checked, so each unordered pair is tested once.
			for (int r2 = boundingRectangles.length; --r2 > r;)
			{
				Rectangle r3 = boundingRectangles[r2];
				if (r1 == r3){
					System.out.println(r1 + " -" + r + " ------ " + r2 + "- "+r3);
				}
				if (r1.intersects(r3))
				{
					// The first overlapping pair found is returned as a hint naming both fields,
					// and the check stops there.
					return new Pair<Boolean, FeasibilityHint>(false, new FeasibilityHint(new int[]
					{ r, r2 }));
				}
			}
		}
		return new Pair<Boolean, FeasibilityHint>(true, null);
	}

	@Override
	public double getBound2(int rootIndex, int rootValue, int variableIndex, int variableValue)
	{
		// Bound for adding one field given the root's choice: the field's own score plus its pair
		// score with the root candidate; the root's own score is not included. rootIndex must
		// differ from variableIndex, as the diagonal pair model is null.
		IFieldModelSL bm = m_blockModels[variableIndex];
		IFieldPairModel bpm = m_pairModels[rootIndex][variableIndex];
		ITextField a = m_candidateFields[rootIndex][rootValue];
		ITextField b = m_candidateFields[variableIndex][variableValue];
		return bm.score(b, m_candidateContext) + bpm.score(a, b, m_candidateContext);
	}

	// These casts assume the models were created by the constructor above.
	@Override
	public FieldModelOneShot fieldModel(int i)
	{
		return (FieldModelOneShot) m_blockModels[i];
	}

	@Override
	public FieldPairModelOneShot pairModel(int i, int j)
	{
		return (FieldPairModelOneShot) m_pairModels[i][j];
	}

	@Override
	public TupleModelOneShot tupleModel()
	{
		return (TupleModelOneShot) m_tupleModel;
	}
	
	/**
	 * This starts with a Context and returns a collection of multiple alternative parses for that Context.
	 * The page is broken up based on vertical position into n bands indexed 0..n-1, and each band is processed separately.
	 * @param bimg
	 * @param CandidateContext
	 * @param bDebug
	 * @param CurrDebugInfoSubdir
	 * @return the matches found in all bands
	 */
	public ArrayList<ArrayList<RecordMatch>> findBestMatchesOverlaps(BufferedImage bimg,
		 Context CandidateContext, boolean bDebug,
		String CurrDebugInfoSubdir)
	{
		ArrayList<ArrayList<RecordMatch>> ret = new ArrayList<ArrayList<RecordMatch>>();
		// The page is split into five horizontal bands, each searched on its own copy of the
		// context.
		int nBlocks = 5;
		// Integer division leaves leftover rows: a height of 1003 gives a step of 200, so the
		// last band runs to the image height to cover them.
		int step = bimg.getHeight() / nBlocks;
		for (int i = 0; i < nBlocks; ++i)
		{
			Context currContext = new Context(CandidateContext);
			int yFrom = i*step;
			int yTo =  (i == nBlocks - 1) ? bimg.getHeight() : (i+1)*step;
			int nTokensBefore = currContext.m_textBoxes.size();
			currContext.filterTokensByVerticalPosition(yFrom, yTo);
			int nTokensAfter = currContext.m_textBoxes.size();
			DebugOutput.println(
					nTokensBefore + " tokens before, " + nTokensAfter + " after");
			// Each band call replaces m_candidateContext and disallows intersections with
			// reference fields; matches from all bands are concatenated in band order.
			ret.addAll(findBestMatches(bimg, currContext, bDebug, CurrDebugInfoSubdir, false));
		}
		return ret;
	}
	
	
	
	public ArrayList<ArrayList<RecordMatch>> findBestMatches(BufferedImage bimg, 
			Context CandidateContext, boolean bDebug, 
			String CurrDebugInfoSubdir,
			boolean bIntersectionsWithRefBlocksAreAllowed
			)
	{
		// Stored for isFeasible, getBound2 and the scoring methods, which read it during and after
		// the search.
		m_candidateContext = CandidateContext;

		List<ITextField> tokenList = CandidateContext.m_textBoxes;
		ITextField[] componentTokens = tokenList.toArray(new ITextField[0]);

        // The grouper receives the negated flag, so passing false here asks it to keep candidates
        // apart from the reference fields.
        m_candidateGenerator = new com.cymelia.parc.pda.structureLocator.oneShot.TokenGrouperForInvoices(m_refBlocks, m_referenceContext, !bIntersectionsWithRefBlocksAreAllowed);
		generateCandidates(componentTokens);
		printCandidateFields(100);

		// Writes one image per reference field: its candidates in red with width 2 and the
		// reference field in green with width 4.
		if (bDebug)
		{
			for (int iRefBlk = 0; iRefBlk < m_candidateFields.length; iRefBlk++)
			{
				CColorImage img = new CColorImage(bimg);
				for (int i = 0; i < m_candidateFields[iRefBlk].length; i++)
				{
					Rectangle rect = m_candidateFields[iRefBlk][i].getBoundingBox().rectangle();
					img.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255, 0, 0), 2);
				}

				Rectangle rect = getRefBlock(iRefBlk).getBoundingBox().rectangle();
				img.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(0, 255, 0), 4);

				Bitmap bmp = new Bitmap(img);
				bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "CandidatesForBlock" + iRefBlk + ".png");

			}
		}

		// Find the part with the fewest candidates, for reporting
		int iRoot = 0;
		// The root chosen here only appears in the log line below and is not passed to the
		// optimizer.
		int nMinCandidates = m_candidateFields[0].length;
		for (int i = 1; i < m_candidateFields.length; i++)
		{
			if (m_candidateFields[i].length < nMinCandidates)
			{
				iRoot = i;
				nMinCandidates = m_candidateFields[i].length;
			}
		}
		
		DebugOutput.println("Using part " + iRoot + " (" + getRefBlock(iRoot).getText() + ") as root (" + nMinCandidates + " candidates).");
		
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		// Caps the search at 10000 iterations, of which 1000 may be feasible ones.
		optimizer.setMaxIterations(10000);
		optimizer.setMaxFeasibleIterations(1000);
		// This object supplies all three roles the optimizer needs, including isFeasible and
		// getBound2.
		optimizer.setModels(this, this, this);
		optimizer.setVerbosity(bDebug);
		// Each entry pairs a score with the top solutions found for one pivot, asking for up to 10
		// each.
		ArrayList<PairComparableByFirst<Double, TopNList<Solution>>> results = optimizer.findSeveralForEachPivot(10);
		
		DebugOutput.println(results.size() + " total results found");
		int i = 0;
		// Entries whose best solution has no index array are dropped; the index is not advanced
		// after a removal, so the next entry, now at the same position, is still checked.
		while (i < results.size()) {
			if (results.get(i).second.get(0).m_Label == null) {
				DebugOutput.println("Removed result " + i);
				results.remove(i);
				continue;
			}
			i++;
		}
		
		// The inverted less-than comparison on the first element sorts pivots by score from
		// highest to lowest.
		Collections.sort(results, new ComparatorSignInverter<PairComparableByFirst<Double, TopNList<Solution>>>(new ComparatorFirstLessThan<PairComparableByFirst<Double, TopNList<Solution>>>()));
		
		DebugOutput.println(results.size() + " results left");
		ArrayList<ArrayList<RecordMatch>> output = new ArrayList<ArrayList<RecordMatch>>();
		for (int iPivot = 0; iPivot < results.size(); ++iPivot)
		{
			EbartAssertions.isTrue(results.get(iPivot) != null, "");
			EbartAssertions.gr(results.get(iPivot).second.size(), 0, "");
			ArrayList<RecordMatch> CurrSMS = new ArrayList<RecordMatch>();
			// Lower-ranked solutions without indices are skipped, and a pivot left with no matches
			// adds no list.
			for (int iMatch = 0; iMatch < results.get(iPivot).second.size(); iMatch++)
			{
				int[] resultIndices = results.get(iPivot).second.get(iMatch).m_Label;
				if (resultIndices!=null)
				{
					// Builds the match from one candidate index per field against the full
					// candidate context passed in.
					RecordMatch CurrMatch = createNewRecordMatchFromIndices(resultIndices, CandidateContext);
					CurrSMS.add(CurrMatch);
				}
			}
			if (!CurrSMS.isEmpty())
				output.add(CurrSMS);
		}
		
		return output;
	}
}
