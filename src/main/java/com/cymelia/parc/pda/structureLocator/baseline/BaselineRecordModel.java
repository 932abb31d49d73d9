/*
 * Locates instances of a multi-field reference record in OCR'd page images and picks a
 * non-overlapping set of them. Per-field, per-pair and whole-record baseline models are built from
 * the reference fields. They feed set features whose percentiles a normalized score calculator
 * reduces to one score. findBestMatches stores the candidate context, generates candidates and
 * runs a pivoted discrete optimizer that calls back into isFeasible and getBound2 on this object.
 * Matches are then filtered, sorted by vertical position and reduced to one choice per row by a
 * sliding-window brute force. Multi-page input is stacked into one vertical coordinate space and
 * split back per page afterwards.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import LorroNo.ComparatorFirstLessThan;
import LorroNo.ComparatorSignInverter;
import LorroNo.EbartAssertions;
import LorroNo.Pair;
import LorroNo.PairComparableByFirst;
import LorroNo.Triple;
import LorroNo.math;
import LorroNo.statistics;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.lanbetix.pda.CollectionUtils.TopNList;
import com.lanbetix.pda.optimizer.DiscreteOptimizerPivotedBFLS;
import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.lanbetix.pda.optimizer.Solution;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.optimization.DPwithBFLS.MultipleInstanceFinder_RecordMatch;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaselineRecordModel extends RecordModel
{

	/**
	 * Reference-side context; it is passed as refContext to every feature computation, while the
	 * candidate side uses m_candidateContext.
	 */
	Context m_referenceContext;

	/**
	 * Taken from params.m_NormalizedScores, or null when no params are given; it turns the vector
	 * from ComputeSetFeatures into one score and its debug string.
	 */
	private IScoreCalculator m_NormalizedScoreCalculator;

	/**
	 * Delegates to the array constructor, using the layout instance's fields as the reference
	 * fields.
	 */
	public BaselineRecordModel(Record layoutInstance,
			Context referenceContext,
			BaselineRecordModelParams params)
	{
		this (layoutInstance.fields(), referenceContext, params);
	}

	/**
	 * Builds one field model per reference field and an n-by-n matrix of ordered pair models, so
	 * (i,j) and (j,i) are separate objects. It also builds one tuple model over all fields. Each
	 * model gets the matching calculator from trainData, or null when trainData is null.
	 */
	public BaselineRecordModel(ITextField[] refBlocks,
			Context ReferenceContext,
			BaselineRecordModelParams trainData)
	{
		super(new Record(refBlocks));

		m_blockModels = new IFieldModelSL[m_nFields];
		for (int i = 0; i < m_nFields; ++i)
			m_blockModels[i] = new FieldModelBaseline(refBlocks[i],ReferenceContext,( trainData == null) ? null : trainData.m_b2bScores );

		// The diagonal stays null; the shown feature code only asks for pairs with i < j.
		m_pairModels = new IFieldPairModel[m_nFields][m_nFields];
		for (int i = 0; i < m_nFields; ++i)
			for (int j = 0; j < m_nFields; ++j)
				if (i == j)
					m_pairModels[i][j] = null;
				else
					m_pairModels[i][j] = new FieldPairModelBaseline(refBlocks[i], refBlocks[j],ReferenceContext,( trainData == null) ? null : trainData.m_p2pScores);

		m_tupleModel = new TupleModelBaseline(refBlocks,ReferenceContext,( trainData == null) ? null : trainData.m_RecordModelScores);

		m_referenceContext = ReferenceContext;

		m_NormalizedScoreCalculator = ( trainData == null) ? null : trainData.m_NormalizedScores;
	}

	/**
	 * Uses m_candidateContext, so findBestMatches must have set it before this is called; fields
	 * must be aligned index-by-index with the reference fields.
	 */
	@Override
	public double getNormalizedFinalScore(ITextField[] fields) {
		return m_NormalizedScoreCalculator.computeScore(ComputeSetFeatures(fields,m_candidateContext));
	}

	/**
	 * Appends, for every i < j, the raw pair features as "i->j: [..]" after the normalized score
	 * string. fields is indexed against m_refBlocks, so it may not be longer than the reference
	 * record.
	 */
	@Override
	public String getNormalizedFinalScoreString(ITextField[] fields) {
		String pairwiseFeatures = "";
		for (int i = 0; i < fields.length; i++)
			for (int j = i+1; j < fields.length; j++)
				pairwiseFeatures+=i+"->"+j+": "+Arrays.toString(pairModel(i, j).ComputeFeatures(this.m_refBlocks[i], this.m_refBlocks[j],fields[i], fields[j],m_referenceContext,m_candidateContext));
		return m_NormalizedScoreCalculator.getScoreString(ComputeSetFeatures(fields,m_candidateContext))+";\n set pairwise features: "+pairwiseFeatures;
	}

	@Override
	public ITextField getRefBlock(int i) {
		return this.m_refBlocks[i];
	}

	/**
	 * Scores candidate blocks against this model's own reference blocks and reference context.
	 */
	public double[] ComputeSetFeatures(	ITextField[] blocks,	Context c )
	{
		return ComputeSetFeatures(m_refBlocks,blocks,this.m_referenceContext,c);
	}

	public double[] ComputeSetFeaturesPairwiseOnly(	ITextField[] blocks,	Context c )
	{
		return ComputeSetFeaturesPairwiseOnly(m_refBlocks,blocks,this.m_referenceContext,c);
	}



	/**
	 * Output layout: for each field feature, five percentiles (0, 25, 50, 75, 100) taken over all
	 * fields; then five percentiles per pair feature over the n(n-1)/2 pairs with i < j; then the
	 * tuple features unchanged. For example, 3 fields with 2 field features, 4 pair features and 3
	 * tuple features give 10 + 20 + 3 = 33 values. The code reads the first field and pair feature
	 * vectors, so at least two reference fields are needed, and candBlocks must be at least as
	 * long as refBlocks.
	 */
	public double[] ComputeSetFeatures(	ITextField[] refBlocks, ITextField[] candBlocks,
			Context refContext,Context candContext )
	{

		ArrayList<double[]> b2bSetFeatures = new ArrayList<double[]>();
		ArrayList<double[]> p2pSetFeatures = new ArrayList<double[]>();

		for( int i=0; i<refBlocks.length; ++i)
		{
			b2bSetFeatures.add( fieldModel(i).ComputeFeatures(refBlocks[i], candBlocks[i],refContext,candContext) );

			for( int j=i+1; j<refBlocks.length; ++j)
				p2pSetFeatures.add( pairModel(i,j).ComputeFeatures(refBlocks[i], refBlocks[j], candBlocks[i], candBlocks[j],refContext,candContext) );
		}


		ArrayList<Double> AllFeatures = new ArrayList<Double>();

		// Feature-major order: one feature's values across all fields are gathered before moving
		// on to the next feature.
		for( int iFeature=0; iFeature<b2bSetFeatures.get(0).length; ++iFeature)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for( int iVal=0; iVal<b2bSetFeatures.size(); ++iVal)
				values.add( b2bSetFeatures.get(iVal)[iFeature] );

			// The five percentile levels here are what the p < 5 loops in
			// GetNormalizedWeightPriors and getNormalizedSetFeatureNames mirror; changing one
			// requires changing all three.
			AllFeatures.addAll( statistics.percentiles(values, new float[] { 0, 25, 50, 75, 100 }) );
		}


		for( int iFeature=0; iFeature<p2pSetFeatures.get(0).length; ++iFeature)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for( int iVal=0; iVal<p2pSetFeatures.size(); ++iVal)
				values.add( p2pSetFeatures.get(iVal)[iFeature] );

			AllFeatures.addAll( statistics.percentiles(values, new float[] { 0, 25, 50, 75, 100 }) );
		}

		// Tuple features describe the whole record at once, so they are appended without
		// percentile summarising.
		double[] FullRecordFeatures = tupleModel().ComputeFeatures(refBlocks, candBlocks, refContext,candContext);

		for( int iFeature=0; iFeature<FullRecordFeatures.length; ++iFeature)
				AllFeatures.add(FullRecordFeatures[iFeature]);

		return CollectionUtils.todoubleArray( AllFeatures);
	}


	/**
	 * Same as the pairwise block of ComputeSetFeatures: five percentiles per pair feature over the
	 * i < j pairs, with no field or tuple part. It still needs at least two fields.
	 */
	public double[] ComputeSetFeaturesPairwiseOnly(	ITextField[] refBlocks, ITextField[] candBlocks,
			Context refContext,Context candContext )
	{

		ArrayList<double[]> p2pSetFeatures = new ArrayList<double[]>();

		for( int i=0; i<refBlocks.length; ++i)
			for( int j=i+1; j<refBlocks.length; ++j)
				p2pSetFeatures.add( pairModel(i,j).ComputeFeatures(refBlocks[i], refBlocks[j], candBlocks[i], candBlocks[j],refContext,candContext) );


		ArrayList<Double> AllFeatures = new ArrayList<Double>();

		for( int iFeature=0; iFeature<p2pSetFeatures.get(0).length; ++iFeature)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for( int iVal=0; iVal<p2pSetFeatures.size(); ++iVal)
				values.add( p2pSetFeatures.get(iVal)[iFeature] );

			AllFeatures.addAll( statistics.percentiles(values, new float[] { 0, 25, 50, 75, 100 }) );
		}


		return CollectionUtils.todoubleArray( AllFeatures);
	}


	/**
	 * Builds throwaway models with null arguments only to read their priors. Each field and pair
	 * prior is repeated five times to line up with the five percentile slots per feature in
	 * ComputeSetFeatures, and tuple priors are added once, in the same order.
	 */
	public static FeatureWeightPrior[] GetNormalizedWeightPriors()
	{
		FeatureWeightPrior[] b2bWeights = (new FieldModelBaseline((ITextField)null, (Context)null, null)).GetWeightPriors();
		FeatureWeightPrior[] p2pWeights = (new FieldPairModelBaseline((ITextField)null, (ITextField)null, (Context)null, null)).GetWeightPriors();
		FeatureWeightPrior[] FullRecordModelWeight = (new TupleModelBaseline((ITextField[])null, (Context)null, null)).GetWeightPriors();

		ArrayList<FeatureWeightPrior> ret = new ArrayList<FeatureWeightPrior>();

		for( int i=0; i<b2bWeights.length; ++i)
			for( int p = 0; p<5; ++p)
				ret.add( b2bWeights[i]);

		for( int i=0; i<p2pWeights.length; ++i)
			for( int p = 0; p<5; ++p)
				ret.add( p2pWeights[i]);

		for( int i=0; i< FullRecordModelWeight.length; ++i)
				ret.add(FullRecordModelWeight[i]);

		// Copies the list into an array of exactly ret.size() entries.
		FeatureWeightPrior[] weights =new FeatureWeightPrior[ret.size()];
		for( int i=0; i<ret.size(); ++i)
			weights[i] = ret.get(i);

		return weights;
	}


	public static String[] getNormalizedSetFeatureNames()
	{
		String[] b2bNames = (new FieldModelBaseline((ITextField)null, (Context)null, null)).getFeatureNames();
		String[] p2pNames = (new FieldPairModelBaseline((ITextField)null, (ITextField)null, (Context)null, null)).getFeatureNames();
		String[] FullRecordModelNames = (new TupleModelBaseline((ITextField[])null, (Context)null, null)).getFeatureNames();

		ArrayList<String> ret = new ArrayList<String>();

		for( int i=0; i<b2bNames.length; ++i)
			for( int p = 0; p<5; ++p)
				ret.add( b2bNames[i] + "@perc"+p);

		for( int i=0; i<p2pNames.length; ++i)
			for( int p = 0; p<5; ++p)
				ret.add( p2pNames[i] + "@perc"+p);

		for( int i=0; i<FullRecordModelNames.length; ++i)
				ret.add(FullRecordModelNames[i]);

		String[] names = new String[ret.size()];
		for( int i=0; i<ret.size(); ++i)
			names[i] = ret.get(i);

		return names;
	}


	/**
	 * variableValues holds one candidate index per field. The choice is infeasible as soon as any
	 * two chosen fields' bounding rectangles intersect, and the hint carries both field indices.
	 * Both loops run downward, so the first pair tested is (n-2, n-1).
	 */
	@Override
	public Pair<Boolean, FeasibilityHint> isFeasible(int[] variableValues) {

		Rectangle[] boundingRectangles = new Rectangle[variableValues.length];
		ITextField[] blocks = new ITextField[variableValues.length];

		for (int index1 = variableValues.length; --index1>= 0;) {
			ITextField block1 = this.m_candidateFields[index1][variableValues[index1]];
			boundingRectangles[index1] = block1.getBoundingBox().rectangle();
			blocks[index1] = block1;
		} 

		for (int index1 = boundingRectangles.length; --index1>=0;) {
			Rectangle r1 = boundingRectangles[index1];
			for (int index2 = boundingRectangles.length; --index2>index1;) {
				Rectangle r2 = boundingRectangles[index2];
				// Only prints when both fields resolved to the same Rectangle object; the
				// intersection test below still decides the result.
				if (r1 == r2) {
					System.out.println(r1 + " -"+index1+" ------ "+index2+"- " + r2);
				}
				if (r1.intersects(r2)) {
					return new Pair(false,new FeasibilityHint(new int[] { index1, index2 }));
				}
			}
		}

		return new Pair(true,null);
	}


	/**
	 * Bound for one non-root field given the root's chosen candidate: that field's own score plus
	 * the pair score between the root candidate and this candidate. Both are evaluated in
	 * m_candidateContext.
	 */
	@Override
	public double getBound2(int rootIndex, int rootValue, int variableIndex, int variableValue) {
		IFieldModelSL bm = m_blockModels[variableIndex];
		IFieldPairModel bpm = m_pairModels[rootIndex][variableIndex];
		ITextField rootBlock = this.m_candidateFields[rootIndex][rootValue];
		ITextField variableBlock = this.m_candidateFields[variableIndex][variableValue];
		return bm.score(variableBlock, m_candidateContext) + bpm.score(rootBlock, variableBlock, m_candidateContext);
	}


	/**
	 * The casts succeed because the constructor installs only the baseline model types.
	 */
	@Override
	public FieldModelBaseline fieldModel(int i) {
		return (FieldModelBaseline)this.m_blockModels[i];
	}

	@Override
	public FieldPairModelBaseline pairModel(int i, int j) {
		return (FieldPairModelBaseline)this.m_pairModels[i][j];
	}

	@Override
	public TupleModelBaseline tupleModel() {
		return (TupleModelBaseline)this.m_tupleModel;
	}

	/**
	 * Runs OCR on the image and searches that single page with intersections with the reference
	 * blocks not allowed.
	 */
	public ArrayList<RecordMatch> findBestGlobalCombination(BufferedImage bimg)
	{
		return findBestGlobalCombination(new Context(this.m_refBlocks, TableParsingUtils.runOCR(bimg)));
	}

	public ArrayList<RecordMatch> findBestGlobalCombination(Bitmap img)
	{
		return findBestGlobalCombination(new Context(this.m_refBlocks, TableParsingUtils.runOCR(img)));
	}

	public ArrayList<ArrayList<RecordMatch>> findBestGlobalCombination(ArrayList<BufferedImage> pages)
	{
		// Collects every page's text boxes in stacked coordinates, so filtering and the global
		// combination see all pages as one tall page.
		Context fullCandidateContext = new Context( this.m_refBlocks, new ArrayList<ITextField>());

		ArrayList<ArrayList<RecordMatch>> allMatches = new ArrayList<ArrayList<RecordMatch>>();

		int currentVerticalOffset=0;
		// Page heights are kept so the combined result can be split back per page afterwards.
		ArrayList<Integer> imageHeights = LorroNo.CollectionUtils.newArray(pages.size(), 0);

		for( int iPage=0; iPage<pages.size(); ++iPage)
		{
			// Each page is matched on its own, in its own coordinates, before any shifting.
			Context CandidateContext = new Context(this.m_refBlocks, TableParsingUtils.runOCR(pages.get(iPage) ));

			// intersections with ref blocks are allowed here
			ArrayList<ArrayList<RecordMatch>> matches = findBestMatches(CandidateContext,true);

			//now we merge the data
			for( int i=0; i<matches.size(); ++i)
			{
				// Moves this page's matches down by the sum of the previous page heights. With
				// heights 1000 and 800, page 2 is shifted by 1000.
				for( int j=0; j<matches.get(i).size(); ++j)
					matches.get(i).get(j).shiftVertically(currentVerticalOffset);
			}

			allMatches.addAll(matches);

			// The context is shifted after matching so its text boxes share the stacked
			// coordinates of the shifted matches.
			CandidateContext.shiftVertically(currentVerticalOffset);
			fullCandidateContext.m_textBoxes.addAll( CandidateContext.m_textBoxes);

			imageHeights.set(iPage,pages.get(iPage).getHeight());
			currentVerticalOffset+=pages.get(iPage).getHeight();
		}

		//Filter results
		ArrayList<ArrayList<RecordMatch>> FilteredMatches = filterMatchesByNormalizedScore(allMatches,fullCandidateContext);

		DebugOutput.println("Filtered matches: " + FilteredMatches.size());

		//Arrange this into SM, sorted by vertical position.
		Collections.sort(FilteredMatches,new BaselineInvoiceProcessingSinglePage.MatchComparatorByVerticalPosition());

		// Rows from all pages compete in one window search, so overlap and unexplained-area checks
		// also apply across page boundaries.
		ArrayList<RecordMatch> DPOut2 = findBestGlobalCombinationByBruteForce(FilteredMatches,fullCandidateContext);

		ArrayList<ArrayList<RecordMatch>> matchesArrangedByImage = new ArrayList<ArrayList<RecordMatch>>();
		// The offset is restarted to walk the pages again for the split.
		currentVerticalOffset=0; 
		int iCurrMatch = 0;
		for( int iPage=0; iPage<pages.size(); ++iPage)
		{
			ArrayList<RecordMatch> matchesForThisImage = new ArrayList<RecordMatch>();
			// Splits the combined result back by page. A match stays on the current page while its
			// top y, relative to the page, is less than the page height. With heights 1000 and 800,
			// a match at y=1200 goes to page 1 at y=200. This relies on DPOut2 being in ascending
			// vertical order.
			while( (iCurrMatch < DPOut2.size()) && (DPOut2.get(iCurrMatch).area().y - currentVerticalOffset < imageHeights.get(iPage)))
			{
				RecordMatch currMatch = DPOut2.get(iCurrMatch);
				// Shifts the same RecordMatch objects back into page coordinates, so the combined
				// list no longer holds stacked positions.
				currMatch.shiftVertically( -currentVerticalOffset);
				matchesForThisImage.add(currMatch);
				++iCurrMatch;
			}

			// Every page gets a list, possibly empty, so the result has one entry per input page.
			matchesArrangedByImage.add( matchesForThisImage);

			currentVerticalOffset+=imageHeights.get(iPage);
		}

		return matchesArrangedByImage;
	}

	/**
	 * By default, candidates may not intersect the reference blocks.
	 */
	public ArrayList<RecordMatch> findBestGlobalCombination(Context candidateContext)
	{
		return findBestGlobalCombination(candidateContext,false);
	}

	/**
	 * Pipeline: optimizer matches, feasibility filter, sort by vertical position, window search.
	 * The result is in row order.
	 */
	public ArrayList<RecordMatch> findBestGlobalCombination(Context candidateContext,boolean bIntersectionsWithRefBlocksAreAllowed)
	{
		ArrayList<ArrayList<RecordMatch>> matches = findBestMatches(candidateContext,bIntersectionsWithRefBlocksAreAllowed);

		//Filter results
		ArrayList<ArrayList<RecordMatch>> FilteredMatches = filterMatchesByNormalizedScore(matches,candidateContext);

		DebugOutput.println("Filtered matches: " + FilteredMatches.size());

		//Arrange this into SM, sorted by vertical position.
		Collections.sort(FilteredMatches,new BaselineInvoiceProcessingSinglePage.MatchComparatorByVerticalPosition
				());
		ArrayList<RecordMatch> DPOut2 = findBestGlobalCombinationByBruteForce(FilteredMatches,candidateContext);

		return DPOut2;
	}


	/**
	 * Each returned inner list is one optimizer pivot's solutions turned into matches; only
	 * non-empty lists are returned.
	 */
	public ArrayList<ArrayList<RecordMatch>> findBestMatches(Context CandidateContext,boolean bIntersectionsWithRefBlocksAreAllowed)
	{
		// Must be set first: generateCandidates, the optimizer callbacks isFeasible and getBound2,
		// and getNormalizedFinalScore all read the candidate state.
		m_candidateContext = CandidateContext;

		//1. Group tokens into blocks
		List<ITextField> tokenList = CandidateContext.m_textBoxes;
		ITextField[] componentTokens = tokenList.toArray(new ITextField[0]);

		// The grouper receives the negated flag, so true here means it is told not to exclude
		// intersections with the reference blocks.
		m_candidateGenerator = new BaselineTokenGrouper(this.m_refBlocks,m_referenceContext,!bIntersectionsWithRefBlocksAreAllowed);

		// The candidate arrays read below and by isFeasible are indexed [field][candidate].
		generateCandidates( componentTokens);

		//choose which will be root block

		int iRoot=0;

		// The field with the fewest candidates becomes the root; ties keep the lowest index. For
		// counts {12, 5, 5, 9}, the root is field 1 with 5 candidates.
		int nMinCandidates = m_candidateFields[0].length;
		for( int i=1; i<m_candidateFields.length; ++i)
			if (m_candidateFields[i].length < nMinCandidates)
			{
				iRoot = i;
				nMinCandidates = m_candidateFields[i].length;
			}

		DebugOutput.println("Using part " + iRoot + " (" + this.getRefBlock(iRoot).getText() + ") as root (" + nMinCandidates + " candidates).");

		// This object is passed in all three model roles, so the optimizer's feasibility and bound
		// calls land on isFeasible and getBound2 above.
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		optimizer.setMaxIterations(10000);
		optimizer.setMaxFeasibleIterations(1000);
		optimizer.setModels(this, this, this);
		optimizer.setVerbosity(false);
		ArrayList<PairComparableByFirst<Double, TopNList<Solution>>> results = optimizer.findSeveralForEachPivot(10);

		DebugOutput.println( results.size() + " total results found");

		// Drops pivots whose best solution has no label. i only advances when an entry is kept,
		// because remove shifts later entries down.
		for (int i = 0; i < results.size(); ) {
			if (results.get(i).second.get(0).m_Label != null) {
				++i;
				continue;
			}
			DebugOutput.println("Removed result " + i);
			results.remove(i);
		}

		// Orders pivots by the first element of each pair with the comparison's sign inverted.
		Collections.sort(results, new ComparatorSignInverter(new ComparatorFirstLessThan()));

		DebugOutput.println(results.size() + " results left");

		//3. Convert from array of indices into array of RecordMatch objects
		ArrayList<ArrayList<RecordMatch>> output = new ArrayList<ArrayList<RecordMatch>>();
		for (int iPivot = 0; iPivot < results.size(); ++iPivot) {
			EbartAssertions.isTrue(results.get(iPivot) != null, "");
			EbartAssertions.gr(results.get(iPivot).second.size(), 0, "");

			ArrayList<RecordMatch> CurrSMS = new ArrayList<RecordMatch>();
			for( int iMatch = 0; (iMatch<results.get(iPivot).second.size()); ++iMatch)
			{

				// Lower-ranked solutions in a TopNList can also lack a label; those are skipped
				// individually.
				int[] resultIndices = results.get(iPivot).second.get(iMatch).m_Label;

				if (resultIndices == null)
					continue;


				RecordMatch CurrMatch = this.createNewRecordMatchFromIndices(resultIndices, CandidateContext);

				CurrSMS.add( CurrMatch);
			}

			// Empty lists are left out, which the non-empty assertion in the window search depends
			// on.
			if (!CurrSMS.isEmpty())
				output.add( CurrSMS);
		}

		return output;
	}



	/**
	 * Keeps only the feasible candidates of each row, in their original order, and drops rows left
	 * empty. Only the first two candidates per row are printed.
	 */
	public ArrayList<ArrayList<RecordMatch>> filterMatchesByNormalizedScore(ArrayList<ArrayList<RecordMatch>> matches,Context CandidateContext)
	{
		ArrayList<ArrayList<RecordMatch>> FilteredMatches = new ArrayList<ArrayList<RecordMatch>>();
		for( int iRow=0; iRow<matches.size(); ++iRow)
		{
			ArrayList<RecordMatch> CurrMatches = new ArrayList<RecordMatch>();
			for( int iCandidate=0; iCandidate<matches.get(iRow).size(); ++iCandidate)
			{
				if (iCandidate<2)
					DebugOutput.println( "For row " + iRow + ", candidate " + iCandidate +", the data is " + matches.get(iRow).get(iCandidate).toString());

				if ((bRecordMatchIsFeasible(matches.get(iRow).get(iCandidate),CandidateContext)))
					CurrMatches.add( matches.get(iRow).get(iCandidate));
			}

			if (!CurrMatches.isEmpty())
				FilteredMatches.add( CurrMatches);
		}
		return FilteredMatches;
	}

	/**
	 * Accepted only when the bin from math.ValueToBin(100, first tuple feature) is below 5 and the
	 * match's normalized final score is strictly above m_setFeaturesThreshold; both must hold.
	 */
	private boolean bRecordMatchIsFeasible(RecordMatch m, Context CandidateContext)
	{
		ITextField[] CandidateMatchBlocks = new ITextField[ m.matchingRecord().nFields()];
		for( int i=0; i<m.matchingRecord().nFields(); ++i)
			CandidateMatchBlocks[i] = m.matchingRecord().field(i);

		double[] FullRecordFeatures = this.tupleModel().ComputeFeatures(m.matchingRecord().fields(), CandidateContext);
		if (math.ValueToBin( 100, FullRecordFeatures[0]) < 5)
			if (m.m_NormalizedFinalScore > m_setFeaturesThreshold)
				return true;

		return false;
	}

	/**
	 * Static, so it is shared by all instances.
	 */
	private static double m_setFeaturesThreshold = -2500;



	/**
	 * Slides a window of up to three consecutive rows [iFrom, iTo] down the sorted rows. In each
	 * window it tries every per-row choice of a candidate index or -1 (skip row). It keeps the
	 * choice with the most chosen rows, then the least unexplained token area, then the highest
	 * summed score. Only the window's inner rows are committed. With 5 rows, windows [0,2], [1,3]
	 * and [2,4] commit rows 0-1, 2 and 3-4. From the second window on, the first row is fixed to
	 * its committed choice.
	 */
	private static ArrayList<RecordMatch> findBestGlobalCombinationByBruteForce(
			ArrayList<ArrayList<RecordMatch>> matches,Context CandidateContext)
	{

		// -2 marks a row not yet decided. It stays -2 if its window found no overlap-free choice,
		// and it is then treated as skipped.
		ArrayList<Integer> BestGlobalCombination = LorroNo.CollectionUtils.newArray(matches.size(), -2);

		// The first window ends at row min(2, n-1). An empty input makes the loop not run at all
		// and returns an empty list.
		for( int iTo=Math.max(0, Math.min(2, matches.size()-1)); (iTo<matches.size()); ++iTo) //scan through possible To 
		{
			int iFrom = Math.max(0,iTo-2);
			int iFirstToInc = 1;
			if (iFrom==0)
				iFirstToInc=0;

			Triple<Integer,Double,Double> BestCombinationParams = new Triple<Integer,Double,Double>(-1,Double.NaN,Double.NaN);
			// Placeholder; it is replaced as soon as any overlap-free combination is accepted.
			ArrayList<Integer> BestCombination = LorroNo.CollectionUtils.newArray(iTo-iFrom+1, -1);
			BestCombination.set(iTo-iFrom, 0);

			// Odometer start: every slot at -1 except the last at 0. This skips the all-skip
			// state. For two rows of sizes 2 and 1, it visits [-1,0], [0,-1], [0,0], [1,-1], [1,0]
			// and stops.
			ArrayList<Integer> CurrCombination = LorroNo.CollectionUtils.newArray(iTo-iFrom+1, -1);
			CurrCombination.set(iTo-iFrom, 0);

			// Copies the committed choice of the window's first row, which the odometer never
			// changes because it only moves slots from iFirstToInc on.
			for( int i=0; i<iFirstToInc; ++i)
				CurrCombination.set(i, BestGlobalCombination.get(iFrom+i));


			boolean bContinue = true;

			// Relies on the filter having removed empty rows.
			for( int iRow=iFrom; iRow<=iTo; ++iRow)
				EbartAssertions.isTrue(!matches.get(iRow).isEmpty(), "");

			while (bContinue)
			{
				//1. evaluate currCombination
				DebugOutput.println("For rows ["+iFrom+", " + iTo + "]: testing combination " + CurrCombination);

				// Unions each chosen row's field boxes into one rectangle per row, in row order.
				ArrayList<Rectangle> rows = new ArrayList<Rectangle>();
				for( int iRow=iFrom; iRow<=iTo; ++iRow)
				{
					if (CurrCombination.get(iRow-iFrom) >= 0)
					{
						Rectangle curr = new Rectangle( matches.get(iRow).get(CurrCombination.get(iRow-iFrom)).matchingRecord().field(0).getBoundingBox().rectangle());
						for( int iBlock=1; iBlock<matches.get(iRow).get(CurrCombination.get(iRow-iFrom)).matchingRecord().nFields(); ++iBlock)
							curr.add(matches.get(iRow).get(CurrCombination.get(iRow-iFrom)).matchingRecord().field(iBlock).getBoundingBox().rectangle());

						rows.add( curr);
					}
				}

				boolean bOverlapsExist = false;
				// Only neighbouring chosen rows are tested against each other.
				for( int i=0; i<rows.size()-1; ++i)
					if (rows.get(i).intersects(rows.get(i+1)))
					{
						bOverlapsExist = true;
						break;
					}

				if (!bOverlapsExist)
				{
					//compute stats of the area
					int TopLeftX =Integer.MAX_VALUE;
					int TopLeftY =Integer.MAX_VALUE;
					int BottomRightX =Integer.MIN_VALUE;
					int BottomRightY = Integer.MIN_VALUE;
					ArrayList<Boolean> bIsCovered = LorroNo.CollectionUtils.newArray(CandidateContext.m_textBoxes.size(),false);

					for( int iRow=iFrom; iRow<=iTo; ++iRow)
					{

						if (CurrCombination.get(iRow-iFrom) < 0)
							continue;

						for( int iBlock=0; iBlock<matches.get(iRow).get(CurrCombination.get(iRow-iFrom)).matchingRecord().nFields(); ++iBlock)
						{
							// blk is a copy, so the grow below changes neither the field's own box
							// nor the extent computed just above it.
							Rectangle blk = new Rectangle( matches.get(iRow).get(CurrCombination.get(iRow-iFrom)).matchingRecord().field(iBlock).getBoundingBox().rectangle() );

							if (blk.x<TopLeftX)
								TopLeftX =blk.x;
							if (blk.y<TopLeftY)
								TopLeftY =blk.y;
							if (blk.x+blk.width>BottomRightX)
								BottomRightX =blk.x+blk.width;
							if (blk.y+blk.height>BottomRightY)
								BottomRightY =blk.y+blk.height;



							//mark the tokens that are covered
							blk.grow(Math.round(CandidateContext.m_averageTextHeight/3.f), Math.round(CandidateContext.m_averageTextHeight/3.f));
							// The grow above widens each field box by a third of the average text
							// height on every side. For example, an average height of 30 grows it
							// by 10, so tokens hugging a field edge still count as covered.
							for (int i=0; i<CandidateContext.m_textBoxes.size();++i)
								if (blk.contains(CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle()))
									bIsCovered.set( i, true);
						}
					}

					// The overall extent of all chosen fields is grown by the same margin before
					// uncovered tokens inside it are counted.
					Rectangle TotalArea = new Rectangle( TopLeftX, TopLeftY, BottomRightX-TopLeftX,BottomRightY-TopLeftY);
					TotalArea.grow(Math.round(CandidateContext.m_averageTextHeight/3.f), Math.round(CandidateContext.m_averageTextHeight/3.f));

					// Sums the areas of tokens that lie wholly inside the grown extent but inside
					// no grown field box. An uncovered 40x10 token adds 400.
					double UnexplainedArea = 0;
					for( int i=0;i<CandidateContext.m_textBoxes.size();++i)
					{
						Rectangle r = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();

						if ((!bIsCovered.get(i)) && (TotalArea.contains(r)))
							UnexplainedArea += r.width * r.height;
					}

					// nBlocks also counts the fixed first row when its committed choice is at
					// least 0.
					double TotalScore = 0.;
					int nBlocks=0;
					for( int i=iFrom; i<=iTo; ++i)
						if (CurrCombination.get(i-iFrom)>=0)
						{
							TotalScore+= matches.get(i).get(CurrCombination.get(i-iFrom)).m_NormalizedFinalScore;
							++nBlocks;
						}

					// The first overlap-free combination is always accepted, because first starts
					// at -1, so the NaN seeds are never compared.
					if ( (BestCombinationParams.first < 0) ||
							(nBlocks > BestCombinationParams.first) ||
							((nBlocks == BestCombinationParams.first) && (UnexplainedArea < BestCombinationParams.second)) ||
							(((nBlocks == BestCombinationParams.first) && (UnexplainedArea == BestCombinationParams.second) && (TotalScore > BestCombinationParams.third))))

					{
						BestCombinationParams = new Triple<Integer,Double,Double>(nBlocks,UnexplainedArea,TotalScore);
						BestCombination = new ArrayList<Integer>();
						BestCombination.addAll(CurrCombination);
					}

				}
				else
				{
					DebugOutput.println("Overlaps exist");
				}

				//2. Compute next combination

				//modify the i-th index (locating the rightmost such)
				int iToInc;
				// Finds the rightmost movable slot, that is, one not already at its row's last
				// candidate and not a -2 fixed value.
				for( iToInc=CurrCombination.size()-1; (iToInc>=iFirstToInc) && ((CurrCombination.get(iToInc) == matches.get(iFrom+iToInc).size()-1) || (CurrCombination.get(iToInc)<-1)); --iToInc);

				if (iToInc >= iFirstToInc)
				{
					// Advances that slot and resets every later slot to -1. The check keeps any -2
					// value unchanged.
					CurrCombination.set( iToInc, CurrCombination.get(iToInc)+1);

					//now reset every subsequent index to -1
					for(int i=iToInc+1; i<CurrCombination.size();++i)
						if (CurrCombination.get(i)>=-1)
							CurrCombination.set(i, -1);
				}
				else
				{
					bContinue = false;
				}

				//check if we're done
				if (!bContinue)
					break;
			}

			DebugOutput.println("Best was " + BestCombination);


			// The first window commits from row 0 and the last commits through the final row.
			// Otherwise the window's edge rows are left to the neighbouring windows.
			int iSetFrom;
			if (iFrom == 0)
				iSetFrom = 0;
			else
				iSetFrom = iFrom+1;

			int iSetTo;
			if (iTo == matches.size()-1)
				iSetTo = iTo;
			else
				iSetTo = iTo-1;

			// If every combination in the window overlapped, nothing is committed and those rows
			// keep their previous value.
			if (BestCombinationParams.first >= 0)
			{
				for(int i=iSetFrom;i<=iSetTo;++i)
					BestGlobalCombination.set(i, BestCombination.get(i-iFrom));
			}
		}

		DebugOutput.println("Best global combination: " + BestGlobalCombination);

		ArrayList<RecordMatch> ret = new ArrayList<RecordMatch>();
		// Rows still at -1 or -2 contribute nothing. The output follows row order, which is
		// vertical order when the input was sorted.
		for(int iRow=0; iRow<BestGlobalCombination.size(); ++iRow)
			if (BestGlobalCombination.get(iRow)>=0)
				ret.add(matches.get(iRow).get(BestGlobalCombination.get(iRow)));

		return ret;
	}


	/**
	 * Flattens all rows into one list and leaves the choice to MultipleInstanceFinder_RecordMatch,
	 * given the reference blocks and the candidate text boxes.
	 */
	public static ArrayList<RecordMatch> findBestGlobalCombinationByDP(ArrayList<ArrayList<RecordMatch>> matches, ITextField[] refBlocks,Context CandidateContext)
	{
		//Collapse into one dimension
		ArrayList<RecordMatch> matchesCollapsed = new ArrayList<RecordMatch>();
		for(int i=0; i<matches.size(); ++i)
			matchesCollapsed.addAll(matches.get(i));


		ArrayList<ITextField> refBlocksArray = new ArrayList<ITextField>();
		for(int i=0; i<refBlocks.length; ++i)
			refBlocksArray.add( refBlocks[i]);


		MultipleInstanceFinder_RecordMatch mif = new MultipleInstanceFinder_RecordMatch(matchesCollapsed,refBlocksArray,CandidateContext.m_textBoxes);
		return mif.findBestMultipleMatches();
	}

}
