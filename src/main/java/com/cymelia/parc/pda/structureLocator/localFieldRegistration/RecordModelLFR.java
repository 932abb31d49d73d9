/*
 * Couples a model for each field, a model for each ordered pair of fields and one tuple model, all
 * built from the same reference blocks and reference context. These models locate the reference
 * layout on a target page. findBestMatch stores the target context and builds candidate groups per
 * reference block with TokenGrouperLFR. It then hands this object to a discrete optimizer in all
 * three model roles and turns the chosen indices into a RecordMatch. isFeasible and getBound2 read
 * m_candidateFields and m_candidateContext, so they only make sense after findBestMatch has filled
 * them.
 */
package com.cymelia.parc.pda.structureLocator.localFieldRegistration;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.Pair;

import com.lanbetix.pda.optimizer.DiscreteOptimizerPivotedBFLS;
import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

public class RecordModelLFR extends RecordModel {

	Context m_referenceContext;

	public RecordModelLFR(ITextField[] refBlocks, Context ReferenceContext, LFRTrainingData TrainData) {
		super(new Record(refBlocks));

		// Uses the inherited m_nFields; refBlocks must have at least that many entries, since
		// refBlocks[i] is read for every index.
		m_blockModels = new IFieldModelSL[m_nFields];
		for(int i = 0; i < m_nFields; i ++)
		{
			// When TrainData is null, the field, pair and tuple models all receive a null score
			// calculator.
			m_blockModels[i] = new FieldModelLFR(refBlocks[i], ReferenceContext, TrainData == null ? null : TrainData.b2bScoreCalculator());
		}
		
		// The matrix is n by n with a null diagonal, and (i,j) and (j,i) get separate models; for
		// 3 fields that makes 6 pair models.
		m_pairModels = new IFieldPairModel[m_nFields][m_nFields];
		for(int i = 0; i < m_nFields; i ++)
		{
			for(int j = 0; j < m_nFields; j ++)
			{
				if (i == j)
					m_pairModels[i][j] = null;
				else
					m_pairModels[i][j] = new FieldPairModelLFR(refBlocks[i],refBlocks[j], ReferenceContext, TrainData == null ? null : TrainData.p2pScoreCalculator());
			}
		}
		m_tupleModel = new TupleModelLFR(refBlocks, ReferenceContext, TrainData == null ? null : TrainData.RecordModelScoreCalculator());
		
		m_referenceContext = ReferenceContext;
	
	}
	
	public double getNormalizedFinalScore(ITextField[] fields)
	{
		return 0.0;
	}

	public String getNormalizedFinalScoreString(ITextField[] fields)
	{
		return "";
	}	
	public ITextField getRefBlock(int i) { return m_refBlocks[i]; }

	//Feasibility check using the actual bounding boxes
	public Pair<Boolean,FeasibilityHint> isFeasible(int[] variableValues) {
		
	
		// variableValues[p] is an index into part p's candidate list. For example, {2,0} selects
		// m_candidateFields[0][2] and m_candidateFields[1][0].
		Rectangle[] boundingRectangles = new Rectangle[variableValues.length];
		ITextField[] blocks = new ITextField[variableValues.length];
		for (int indexPart= variableValues.length;--indexPart>=0;) {
			ITextField block = m_candidateFields[indexPart][variableValues[indexPart]];
			boundingRectangles[indexPart] = block.getBoundingBox().rectangle();
			blocks[indexPart] = block;
		}
		for (int indexPart =  boundingRectangles.length;--indexPart>=0;) {
			Rectangle r1 = boundingRectangles[indexPart];
			// The inner index only runs above the outer one, so each unordered pair of parts is
			// tested once. The first overlap found returns the two part indices as the hint.
			for (int indexOtherPart =  boundingRectangles.length;--indexOtherPart>indexPart;) {
				Rectangle r2 = boundingRectangles[indexOtherPart];
				if (r1==r2) System.out.println(""+r1+" -"+indexPart+" ------ "+indexOtherPart+"- "+r2);
				if (r1.intersects(r2)) {
					return new Pair<Boolean,FeasibilityHint>(false, new FeasibilityHint(new int[]{indexPart,indexOtherPart}));
				}
			}
		}
		// An assignment is feasible only when no two chosen bounding rectangles intersect.
		return new Pair<Boolean,FeasibilityHint>(true,null);
		
	}
	
	//Bound from the variable's own score plus its pair score with the root
	public double getBound2(int rootIndex, int rootValue, int variableIndex, int variableValue)
	{
		// The bound sums the variable candidate's own score and the pair score from the root
		// candidate to it. The model used is [rootIndex][variableIndex], so direction matters.
		IFieldModelSL bm = m_blockModels[variableIndex];
		IFieldPairModel bpm = m_pairModels[rootIndex][variableIndex];
		ITextField a = m_candidateFields[rootIndex][rootValue];
		ITextField b = m_candidateFields[variableIndex][variableValue];
		return bm.score(b,m_candidateContext) + bpm.score(a, b, m_candidateContext);
	}

	@Override
	public FieldModelLFR fieldModel(int i) {
		return (FieldModelLFR)m_blockModels[i];
	}

	@Override
	public FieldPairModelLFR pairModel(int i, int j)
	{
		return (FieldPairModelLFR)m_pairModels[i][j];
	}
	
	@Override
	public TupleModelLFR tupleModel()
	{
		return (TupleModelLFR)m_tupleModel;
	}

	//This function constructs the set of candidates and then
	//performs the search among candidates.
	public RecordMatch findBestMatch(BufferedImage bimg, Context CandidateContext, String CurrDebugInfoSubdir) {

		// Stored so that the scoring methods called during the search use this target's context.
		m_candidateContext = CandidateContext;
	
		List<ITextField> tokenList = CandidateContext.m_textBoxes;
	
		StopWatch.printTimeToErr("Generated " + tokenList.size()+ " tokens in ");
		
		// This debug image outlines every OCR token of the target in blue.
		CColorImage TextBoxesImg = new CColorImage(bimg);
		for(int i =0; i < tokenList.size(); i ++) {
			Rectangle rect = tokenList.get(i).getBoundingBox().rectangle();
			TextBoxesImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(0,0,255),1);
		}
		Bitmap bmp = new Bitmap(TextBoxesImg);
		bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "TargetTokens.png");
		
		ITextField[] componentTokens = tokenList.toArray(new ITextField[0]);

		/* Candidate Generation */
		m_candidateGenerator = new TokenGrouperLFR(m_referenceContext, CandidateContext);
		generateCandidates(componentTokens);
		
		StopWatch.printTimeToErr("Generated candidates " + Arrays.toString(numValues()) + " in ");
		
		
		//Draw candidates and main parts
		for(int iRefBlk = 0; iRefBlk < m_candidateFields.length; iRefBlk++)
		{
			// One image is written per reference block, with its candidates in red and the
			// reference block's own position in green.
			CColorImage img = new CColorImage(bimg);
			for(int i =0; i < m_candidateFields[iRefBlk].length; i ++) {
				Rectangle rect = m_candidateFields[iRefBlk][i].getBoundingBox().rectangle();
				img.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255,0,0),2);
			}
			Rectangle rect = getRefBlock(iRefBlk).getBoundingBox().rectangle();
			img.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(0,255,0),4);
		
			Bitmap bmp1 = new Bitmap(img);
			bmp1.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "CandidatesForBlock" + iRefBlk + ".png");
		}
		
		//Perform Discrete optimization to find the best match

		//Choose the part with the smallest number of matches as the root
		int iRoot = 0;
		// The part with the fewest candidates wins, and ties keep the earlier index; counts
		// {5,2,2} choose part 1. This reads index 0, so at least one block is required.
		int nMinCandidates = m_candidateFields[0].length;
		for(int i = 1; i < m_candidateFields.length; i ++)
		{
			if(m_candidateFields[i].length < nMinCandidates) {
				iRoot = i;
				nMinCandidates = m_candidateFields[i].length;
			}
		}
		DebugOutput.println("Using part " + iRoot + " (" +  getRefBlock(iRoot).toString() + ") as root " + "(" + nMinCandidates + " candidates)" + ".");
		
		
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		// Caps the search at 10000 iterations overall and 1000 feasible iterations.
		optimizer.setMaxIterations(10000);
		optimizer.setMaxFeasibleIterations(1000);
		optimizer.setModels(this, this, this);
		// The result holds one candidate index per part, in the same layout as isFeasible's
		// variableValues.
		int[] resultIndices = optimizer.search();
		
		StopWatch.printTimeToErr("Search done");
		
		//create a new record match based on the indices
		RecordMatch output = createNewRecordMatchFromIndices(resultIndices, CandidateContext);
		return output;
	}
}
