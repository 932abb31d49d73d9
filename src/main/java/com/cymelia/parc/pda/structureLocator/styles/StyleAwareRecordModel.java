/*
 * Matches a multi-field record, given as reference text fields, against the tokens of a candidate
 * page. The constructor builds one match model per field, one pair model for every ordered pair of
 * distinct fields, and one tuple model for the whole record. findBestMatches stores the candidate
 * context, builds a candidate grouper and generates candidates, then reads the per-field candidate
 * arrays in m_candidateFields. It hands itself to a pivoted discrete optimizer, which calls back
 * into isFeasible and getBound2; both read m_candidateFields and m_candidateContext, so those must
 * be set first. ComputeSetFeatures and GetNormalizedWeightPriors produce feature vectors and
 * priors in the same order.
 */
package com.cymelia.parc.pda.structureLocator.styles;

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
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.structureLocator.oneShot.FieldPairModelOneShot;
import com.cymelia.parc.pda.structureLocator.oneShot.TokenGrouperForInvoices;
import com.cymelia.parc.pda.structureLocator.oneShot.TupleModelOneShot;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StyleAwareRecordModel extends RecordModel 
{
	private static final long	serialVersionUID	= -5483187208209287250L;
	
	/**
	 * Context of the reference page; used as the reference side of every feature computation and
	 * passed to the candidate grouper.
	 */
	Context							m_referenceContext;
	
	/**
	 * If fieldMatchModels is null, every field model is null; otherwise it needs at least the
	 * inherited m_nFields entries. If trainData is null, the pair and tuple models get null score
	 * sources.
	 */
	public StyleAwareRecordModel(
			ITextField[] refBlocks,
			Context ReferenceContext, 
			FieldMatchModel[] fieldMatchModels, 
			StyleAwareRecordModelParams trainData) 
	{
		super(new Record(refBlocks));

		m_blockModels = new IFieldModelSL [m_nFields];
		
		for (int i=0;i!=m_nFields;i++)
			m_blockModels[i] = fieldMatchModels==null ? null : fieldMatchModels[i];
		
		// The diagonal stays null because a field has no pair with itself; (i,j) and (j,i) are
		// separate models whose reference blocks are passed in that order.
		m_pairModels = new IFieldPairModel[m_nFields][m_nFields];
		for (int i=0;i!=m_nFields;i++)
			for (int j=0;j!=m_nFields;j++)
				if (i==j)
					m_pairModels[i][j] = null;
				else
					m_pairModels[i][j] = new FieldPairModelOneShot (refBlocks[i], refBlocks[j], ReferenceContext, 
							trainData==null ? null : trainData.m_p2pScores);
		m_tupleModel = new TupleModelOneShot ( refBlocks, ReferenceContext, 
				trainData==null ? null : trainData.m_RecordModelScores);
		m_referenceContext = ReferenceContext;
	}

	public double getNormalizedScore( ITextField[] candBlocks )
	{
		return 0.;
	}
	@Override
	public double getNormalizedFinalScore( ITextField[] fields )
	{
		return 0.;
	}
	
	@Override
	public String getNormalizedFinalScoreString(ITextField[] fields)
	{
		return "";
	}
	
	@Override
	public ITextField getRefBlock(int i) { return m_refBlocks[i]; }
	
	/**
	 * Uses the stored reference blocks and reference context, so only the candidate side is
	 * supplied.
	 */
	public double[] ComputeSetFeatures(ITextField[] blocks, Context c) 
	{
		return ComputeSetFeatures (m_refBlocks, blocks, m_referenceContext, c);
	}
	
	public double[] ComputeSetFeaturesPairwiseOnly ( ITextField[] blocks, Context c )
	{
		return ComputeSetFeaturesPairwiseOnly(m_refBlocks, blocks, m_referenceContext, c);
	}
	
	/**
	 * Output layout: for each field-model feature, 5 percentiles taken over all fields; then for
	 * each pair feature, 5 percentiles taken over the unordered pairs i<j; then the tuple features
	 * unchanged. With 3 fields, each field feature is summarized over 3 values and each pair
	 * feature over 3 pairs. candBlocks must line up with refBlocks by index, and at least two
	 * fields are needed because the pair section reads the first pair vector.
	 */
	public double[] ComputeSetFeatures(ITextField[] refBlocks, ITextField[] candBlocks, Context refContext, Context candContext) 
	{
		ArrayList<double[]> b2bSetFeatures = new ArrayList<double[]>();
		ArrayList<double[]> p2pSetFeatures = new ArrayList<double[]>();

		for (int i=0;i!=refBlocks.length;i++)
		{
			b2bSetFeatures.add ( fieldModel(i).ComputeFeatures(refBlocks[i], candBlocks[i], refContext, candContext) );
			for (int j=i+1;j!=refBlocks.length;j++)
				p2pSetFeatures.add( pairModel(i,j).ComputeFeatures(refBlocks[i], refBlocks[j], candBlocks[i], candBlocks[j], refContext, candContext) );
		}

		// For all B2B and P2P features, compute: min, 25%, 50%, 75%, max
		ArrayList<Double> AllFeatures = new ArrayList<Double>();
		// The feature count comes from the first vector, and every vector is read at the same
		// index, so all vectors must have the same length.
		for (int iFeature=0;iFeature!=b2bSetFeatures.get(0).length;iFeature++)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for (int iVal=0;iVal!=b2bSetFeatures.size();iVal++)
				values.add(b2bSetFeatures.get(iVal)[iFeature]);
			AllFeatures.addAll( statistics.percentiles(
					values,
					new float[]{ 0, 25, 50, 75, 100 }) );
		}
		
		for (int iFeature=0;iFeature!=p2pSetFeatures.get(0).length;iFeature++)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for (int iVal=0;iVal!=p2pSetFeatures.size();iVal++)
				values.add(p2pSetFeatures.get(iVal)[iFeature]);
			AllFeatures.addAll( statistics.percentiles(
					values,
					new float[]{ 0, 25, 50, 75, 100 }) );
		}

		// Tuple features describe the whole record at once, so they are appended as they are, with
		// no percentiles.
		double[] FullRecordFeatures = tupleModel().ComputeFeatures(refBlocks, candBlocks, refContext, candContext);
		for (int iFeature=0;iFeature!=FullRecordFeatures.length;iFeature++)
			AllFeatures.add(FullRecordFeatures[iFeature]);

		return CollectionUtils.todoubleArray(AllFeatures);
		
	}
	
	/**
	 * Gives only the pair section of ComputeSetFeatures, with the same 5-percentile summary for
	 * each pair feature.
	 */
	public double[] ComputeSetFeaturesPairwiseOnly ( ITextField[] refBlocks, ITextField[] candBlocks, Context refContext, Context candContext )
	{
		ArrayList<double[]> p2pSetFeatures = new ArrayList<double[]>();

		for (int i=0;i!=refBlocks.length;i++)
			for (int j=i+1;j!=refBlocks.length;j++)
				p2pSetFeatures.add( pairModel(i,j).ComputeFeatures(refBlocks[i], refBlocks[j], candBlocks[i], candBlocks[j], refContext, candContext) );
			
		ArrayList<Double> AllFeatures = new ArrayList<Double>();
		for (int iFeature=0;iFeature!=p2pSetFeatures.get(0).length;iFeature++)
		{
			ArrayList<Double> values = new ArrayList<Double>();
			for (int iVal=0;iVal!=p2pSetFeatures.size();iVal++)
				values.add(p2pSetFeatures.get(iVal)[iFeature]);
			AllFeatures.addAll( statistics.percentiles(
					values,
					new float[]{ 0, 25, 50, 75, 100 }) );
		}

		return CollectionUtils.todoubleArray(AllFeatures);
	}
	
	/**
	 * Priors follow the order of ComputeSetFeatures: each field or pair prior is repeated five
	 * times, one per percentile, and each tuple prior is added once. The models are built with
	 * null arguments only to read their priors.
	 */
	public static FeatureWeightPrior[] GetNormalizedWeightPriors ()
	{
		FeatureWeightPrior[] b2bWeights = new FieldMatchModel ( null, null, null ).GetWeightPriors();
		FeatureWeightPrior[] p2pWeights = new FieldPairModelOneShot( null, null, null, null ).GetWeightPriors();
		FeatureWeightPrior[] FullRecordModelWeight = new TupleModelOneShot( null, null, null ).GetWeightPriors();

		ArrayList<FeatureWeightPrior> ret = new ArrayList<FeatureWeightPrior>();
		for (int i=0;i!=b2bWeights.length;i++)
			for(int p=0;p!=5;p++)
				ret.add(b2bWeights[i]);

		for (int i=0;i!=p2pWeights.length;i++)
			for(int p=0;p!=5;p++)
				ret.add(p2pWeights[i]);

		for (int i=0;i!=FullRecordModelWeight.length;i++)
			ret.add(FullRecordModelWeight[i]);

		FeatureWeightPrior[] v = new FeatureWeightPrior[ret.size()];
		for (int i=0;i!=ret.size();i++)
			v[i] = ret.get(i);
		return v;
	}
	
	/**
	 * variableValues[k] indexes the candidate list of field k. An assignment fails with a hint
	 * naming the first overlapping pair of fields found, or fails with no hint when tuple feature
	 * 0 is above 2.
	 */
	@Override
    public Pair<Boolean,FeasibilityHint> isFeasible(int[] variableValues) 
	{
        Rectangle[] boundingRectangles = new Rectangle[variableValues.length];
        ITextField[] blocks = new ITextField[variableValues.length];
        int index = (variableValues.length);
        while( --index >=0 ) 
        {
        	ITextField block = (m_candidateFields[index][variableValues[index]]);
        	boundingRectangles[index] = block.getBoundingBox().rectangle();
        	blocks[index] = block;
        }
        
        // Reject assignments whose fields overlap
        for(int i = (boundingRectangles.length); --i >=0 ;) 
        {
            Rectangle r1 = boundingRectangles[i];
            for(int j = (boundingRectangles.length); --j > i ;) 
            {
                final Rectangle r2 = boundingRectangles[j];
                
                if(r1==r2) System.out.println(r1+" -"+i+" ------ "+j+"- "+r2);
              
                if(r1.intersects(r2)) 
                {
                    return new Pair<Boolean,FeasibilityHint>( 
                    		false,
                    		new FeasibilityHint(new int[]{i, j}));
                }
            }
        }
        
        // Runs only after the overlap test passes, so this tuple-feature test never sees
        // overlapping boxes.
        double[] OtherFeat = tupleModel().ComputeFeatures( m_refBlocks, blocks, m_referenceContext, m_candidateContext );
        if (OtherFeat[0] > 2.)
        	return new Pair<Boolean,FeasibilityHint>(false,null);
        
        return new Pair<Boolean,FeasibilityHint>(true,null);
    }
	
	/**
	 * Scores giving variableValue to variableIndex when the root field holds rootValue. If pair
	 * feature 1 is above 25 the pairing is ruled out with negative infinity; otherwise the result
	 * is the field score plus the root-to-variable pair score.
	 */
	@Override
	public double getBound2(int rootIndex, int rootValue, int variableIndex, int variableValue) 
	{
		IFieldModelSL bm = m_blockModels[variableIndex];
		IFieldPairModel bpm = m_pairModels[rootIndex][variableIndex];
		ITextField a = m_candidateFields[rootIndex][rootValue];
		ITextField b = m_candidateFields[variableIndex][variableValue];
		
		
		double[] f = pairModel(rootIndex, variableIndex).ComputeFeatures(a, b, m_candidateContext);
		if (f[1] > 25.)
			return Double.NEGATIVE_INFINITY;
		
		return bm.score ( b, m_candidateContext ) + bpm.score(a, b, m_candidateContext);
	}
	
	/**
	 * The constructor stores FieldMatchModel instances, or null when no field models were given.
	 */
	@Override
	public FieldMatchModel fieldModel(int i) 
    {
        return (FieldMatchModel) m_blockModels[i];
    }
    
    /**
     * Return the 'field pair model' corresponding to fields i and j
     * @param i Field #
     * @param j Field #
     * @return Field pair model 
     */
    @Override
    public FieldPairModelOneShot pairModel(int i, int j) 
    {
        return (FieldPairModelOneShot) m_pairModels[i][j];
    }
    
    /**
     * Return the tuple model
     * @return Tuple model
     */
    @Override
    public TupleModelOneShot tupleModel() 
    {
        return (TupleModelOneShot) m_tupleModel;
    }
    
    /**
     * Splits the image into 5 equal horizontal bands and concatenates the matches found in each.
     * Overlaps are not removed across bands. step uses integer division, so with height 1003 the
     * step is 200 and the last band runs to the image height to cover the leftover rows.
     */
    public ArrayList<ArrayList<RecordMatch>> findBestMatchesOverlaps(
			BufferedImage bimg, Context CandidateContext, boolean bDebug, String CurrDebugInfoSubdir) 
    {
		ArrayList<ArrayList<RecordMatch>> ret = new ArrayList<ArrayList<RecordMatch>>();
		
		int nBlocks=5;
		
		int step = bimg.getHeight() / nBlocks;
		


		for (int i=0;i!=nBlocks;i++)
		{
			// Each band starts from a new Context built from CandidateContext before its tokens
			// are filtered to that band.
			Context currContext = new Context(CandidateContext);
			int yFrom = i * step;
			int yTo = (i == nBlocks-1) ? bimg.getHeight() : (i+1) * step;
			
			int nTokensBefore = currContext.m_textBoxes.size();
			currContext.filterTokensByVerticalPosition( yFrom, yTo);
			int nTokensAfter = currContext.m_textBoxes.size();
			DebugOutput.println(""+nTokensBefore+" tokens before, "+nTokensAfter+" after");
			
			// findBestMatches replaces m_candidateContext with this band's context on each pass.
			ret.addAll( findBestMatches(bimg, currContext, bDebug, CurrDebugInfoSubdir) );
		}
		
		return ret;
    }
	
	public ArrayList<ArrayList<RecordMatch>> findBestMatches(
			BufferedImage bimg, Context CandidateContext, boolean bDebug, String CurrDebugInfoSubdir) {
		// Set before the optimizer runs, because isFeasible and getBound2 read it during the
		// search.
		m_candidateContext = CandidateContext;
		
		List<ITextField> tokenList = CandidateContext.m_textBoxes;
		ITextField[] componentTokens = tokenList.toArray(new ITextField[0]);

		// A new grouper is built on every call, using the reference blocks and reference context.
		m_candidateGenerator = new TokenGrouperForInvoices( m_refBlocks, m_referenceContext, true );
		
		generateCandidates ( componentTokens );
		
		//Output candidate per part images 
		if (bDebug)
		{
			for (int iRefBlk=0;iRefBlk!=m_candidateFields.length;iRefBlk++)
			{
				CColorImage img = new CColorImage(bimg);
				for (int i=0;i!=m_candidateFields[iRefBlk].length;i++)
				{
					Rectangle rect = m_candidateFields[iRefBlk][i].getBoundingBox().rectangle();
					img.DrawRectangle(rect.y, rect.y+rect.height, 
							rect.x, rect.x+rect.width, 
							new CColor(255f, 0f, 0f), 2);
				}
				Rectangle rect = getRefBlock(iRefBlk).getBoundingBox().rectangle();
				img.DrawRectangle(rect.y, rect.y+rect.height, 
						rect.x, rect.x+rect.width, 
						new CColor(0f, 255f, 0f), 4);				
				Bitmap bmp = new Bitmap(img);
				bmp.writeToPNGFile(CurrDebugInfoSubdir+File.separator+"CandidatesForBlock"+iRefBlk+".png");
			}
		}
		
		// The root is the field with the fewest candidates, and ties keep the lower index. With
		// candidate counts [12, 4, 4], field 1 is the root.
		int iRoot = 0;
		int nMinCandidates = m_candidateFields[0].length;
		for (int i=1; i!= m_candidateFields.length;i++)
			if (m_candidateFields[i].length < nMinCandidates)
			{
				iRoot = i;
				nMinCandidates = m_candidateFields[i].length;
			}
		
		DebugOutput.println ( "Using part "+iRoot+" ("+getRefBlock(iRoot).toString()+") as root ("+nMinCandidates+" candidates)."); 

		// The same object is passed as all three models, so the optimizer reaches this class's
		// overridden feasibility and bound methods.
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		optimizer.setMaxIterations(1000);
		optimizer.setMaxFeasibleIterations(100);
		optimizer.setModels(this, this, this);
		
		optimizer.setVerbosity(bDebug);
		
		ArrayList<PairComparableByFirst<Double, TopNList<Solution>>> results = optimizer.findSeveralForEachPivot(10);
		
		DebugOutput.println(""+results.size()+" total results found");
		
		
		// Drops any result whose first solution has no label. i moves forward only when nothing
		// was removed, so the element shifted into slot i is also checked.
		for (int i=0;i<results.size();)
			if (results.get(i).second.get(0).m_Label==null)
			{
				DebugOutput.println("Removed result "+i);
				results.remove(i);
			}
			else
				i++;
		
		// The comparator on the first element is inverted, so results with higher first values
		// come first.
		Collections.sort(results,
				 		new ComparatorSignInverter(
				 				new ComparatorFirstLessThan()));
		
		//Remove lower-scoring results whose pivot overlaps a better one
		for (int i=0;i<results.size()-1;i++)
		{
			int[] CurrResultIndices = results.get(i).second.get(0).m_Label;
			Rectangle CurrPivot = m_candidateFields[iRoot][CurrResultIndices[iRoot]].getBoundingBox().rectangle();
			for (int j=i+1;j!=results.size();)
			{
				int[] NextResultIndices = results.get(j).second.get(0).m_Label;
				Rectangle NextPivot = m_candidateFields[iRoot][NextResultIndices[iRoot]].getBoundingBox().rectangle();
				if(CurrPivot.intersects(NextPivot))
				{
					results.remove(j);
					DebugOutput.println("Removed pivot "+NextPivot+" because it intersects with a better pivot "+CurrPivot);
				}
				else
					j++;
			}
		}

		DebugOutput.println(""+results.size()+" results left");
		
		ArrayList<ArrayList<RecordMatch>> output = new ArrayList<ArrayList<RecordMatch>>();
		// Each surviving result becomes a list of record matches built from its solutions with
		// non-null labels. Lists that end up empty are left out.
		for (int iPivot=0;iPivot!=results.size();iPivot++)
		{
			EbartAssertions.isTrue( results.get(iPivot)!=null, "");
			EbartAssertions.gr( results.get(iPivot).second.size(), 0, "");
			ArrayList<RecordMatch> CurrSMS = new ArrayList<RecordMatch>();
			for (int iMatch=0;iMatch!=results.get(iPivot).second.size();iMatch++)
			{
				int[] resultIndices =  results.get(iPivot).second.get(iMatch).m_Label;
				if (resultIndices!=null)
				{
					RecordMatch CurrMatch = createNewRecordMatchFromIndices( resultIndices, CandidateContext );
					CurrSMS.add(CurrMatch);
				}
			}
			if (!CurrSMS.isEmpty()) output.add(CurrSMS);
		}
		
		return output;
	}
}
