/*
 * Scores candidate assignments for a record of m_nFields fields, where each field is a variable
 * whose values index into m_candidateFields, the candidate text fields that the grouper builds
 * from page tokens for each reference block. generateCandidates must run before numValues,
 * getScore, getBound, getBound2, isFeasible or createNewRecordMatchFromIndices, because all of
 * these index m_candidateFields. A full score adds a block-model score for each field, a
 * pair-model score for each unordered pair of fields and one tuple-model score. Most scoring here
 * is evaluated against m_candidateContext. isFeasible rejects assignments whose chosen boxes
 * overlap, and getBound and getBound2 give per-variable partial scores for the optimizer.
 */
package com.cymelia.parc.pda.structureLocator;

import LorroNo.ComparatorFirstGreaterThan;
import LorroNo.Pair;
import LorroNo.PairComparableByFirst;

import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.lanbetix.pda.optimizer.IConstraintModel;
import com.lanbetix.pda.optimizer.IFactoredBoundModel2;
import com.lanbetix.pda.optimizer.IScoreModel;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.structureLocator.hcfa.GenericFieldModelHCFA;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class RecordModel extends PPDRoot implements IConstraintModel,IFactoredBoundModel2,IScoreModel
{		
	protected IFieldModelSL[] m_blockModels; // field models for each of the blocks appearing in all the records
	/**
	 * getScore reads entries with i greater than j, while createNewRecordMatchFromFields reads
	 * entries with i less than j, so both triangles of this matrix must be filled.
	 */
	protected IFieldPairModel[][] m_pairModels; // pairwise models for pairs of blocks, including the "reference" blocks
	protected IFieldTupleModel m_tupleModel; // tuple model for all blocks in the record including label blocks
	protected IGrouper<ITextField> m_candidateGenerator;
	/**
	 * generateCandidates hands each entry to the grouper as the anchor for that field's
	 * candidates.
	 */
	protected ITextField[] m_refBlocks;
	public String[] m_itemNames;
	protected int m_nFields;
	
	// working data for the current candidate set
	
	public transient ITextField[][] m_candidateFields;
	/**
	 * This array is rebuilt on every call to numValues.
	 */
	protected transient int[] m_numValues;
	/**
	 * The constructor leaves this null, so it must be set before scoring if the models need a
	 * context.
	 */
	protected Context m_candidateContext;
	protected boolean m_bVerbose;
	
	public abstract ITextField getRefBlock( int iField );
	public abstract double getNormalizedFinalScore( ITextField[] fields );
	public abstract String getNormalizedFinalScoreString ( ITextField[] fields );
	
	/**
	 * Turns one value per variable into the chosen candidate for each field, then defers to the
	 * subclass's field-array scoring.
	 */
	public final double getNormalizedFinalScore( int[] variableValues )
	{
		ITextField[] fields = new ITextField[ variableValues.length ];
		for (int i=0; i<variableValues.length; i++)
			fields[i] = m_candidateFields[i][variableValues[i]];
		return getNormalizedFinalScore(fields);		
	}
	
	/**
	 * This constructor leaves the field arrays null and m_nFields at zero.
	 */
	public RecordModel() { m_bVerbose = false; }
	
	public RecordModel( Record referenceRecord )
	{
		m_nFields = referenceRecord.nFields();
		m_refBlocks = referenceRecord.fields();		
		m_itemNames = referenceRecord.getItemNames();
		
		// generateCandidates dereferences the grouper, so it must be assigned before candidates
		// are generated.
		m_candidateGenerator = null; // default arrangement for the most common
		// usage. Must be set directly otherwise!		
		m_candidateContext = null;
		
		m_bVerbose = false;
	}	
	
	public void generateCandidates( ITextField[] componentTokens )
	{
		// Without reference blocks, the grouper is given an array of m_nFields null entries.
		if ( m_refBlocks==null )
			m_refBlocks = new ITextField[m_nFields];
		generateCandidates( m_refBlocks, componentTokens );
	}	
	
	protected void generateCandidates( ITextField[] refBlocks, ITextField[] componentTokens )
	{
		int numRefBlocks = refBlocks.length;
		ITextField[][] result = new ITextField[numRefBlocks][];
		// Each field gets a fresh ArrayList copy of the tokens, so anything the grouper does to
		// its list cannot leak into another field's call.
		for (int i=numRefBlocks; --i>=0;)
		{
			List<ITextField> candidates_i = m_candidateGenerator.getCandidateGroups(refBlocks[i],new ArrayList<ITextField>(Arrays.asList(componentTokens)));
			result[i] = candidates_i.toArray( new ITextField[0] );
		}
		m_candidateFields = result;
	}	
	
	public RecordMatch createNewRecordMatchFromIndices( int[] resultIndices, Context CandidateContext )
	{
		// A null assignment yields an empty placeholder match instead of failing.
		if ( resultIndices != null )
		{
			ITextField[] result = new ITextField[resultIndices.length];
			for (int i=result.length;--i>=0;)
				result[i] = m_candidateFields[i][resultIndices[i]];
			return createNewRecordMatchFromFields(result, CandidateContext);
		}
		else
		{
			return createNewRecordMatchFromFields( null, CandidateContext );
		}
	}
	
	/**
	 * The field scores and pair score strings here use the context passed in, while getScore,
	 * called below for the total, uses m_candidateContext.
	 */
	public RecordMatch createNewRecordMatchFromFields( ITextField[] fields, Context CandidateContext )
	{
		if ( fields!=null )
		{
			String[] appScores = new String[nFields()];
			double totalAppScore = 0.0d;
			for (int i=nFields();--i>=0;)
			{
				double currAppScore = fieldModel(i).score(fields[i],CandidateContext);				
				appScores[i] = Double.toString(currAppScore);
				totalAppScore += currAppScore;
			}
			
			String pairwiseScoreString = "";
			// Pair strings are joined for i less than j in row-major order, for example (0,1),
			// (0,2), (1,2) for three fields.
			for (int i=0; i<nFields(); i++)
				for (int j=i+1; j<nFields(); j++)
				{
					pairwiseScoreString+=m_pairModels[i][j].getScoreString(fields[i],fields[j],CandidateContext);
				}
			
			return new RecordMatch( new Record(fields), appScores, totalAppScore,
					pairwiseScoreString, tupleModel().scoreString(fields, CandidateContext),
					this.getScore(fields),
					this.getNormalizedFinalScore(fields), this.getNormalizedFinalScoreString(fields) );
		}
		else
		{
			// The empty match is sized from the reference block boxes in the given context, and
			// -1.0 marks every score as absent.
			ITextField[] result = new ITextField[CandidateContext.m_referenceBlocksBBoxes.size()];
			for (int i=result.length;--i>=0;)
				result[i] = null;
			return new RecordMatch(new Record(result), null, -1.0d,
					"", "", -1.0d, -1.0d,"" );
		}
	}
	
	public void becomeVerbose()
	{
		m_bVerbose = true;
	}
	
	public void becomeSilent()
	{
		m_bVerbose = false;
	}	
	
	public void setVerbosity(boolean bVerbose)
	{ m_bVerbose = bVerbose; }
	
	protected boolean bVerbose()
	{
		return m_bVerbose;
	}	

	@Override
	public Pair<Boolean,FeasibilityHint> isFeasible( int[] variableValues )
	{
		// The first loop collects the chosen candidates' rectangles. The second loop checks each
		// unordered pair once, stopping at the first overlap and returning its two field indices
		// as the hint. For three fields it checks (1,2), then (0,2) and (0,1).
		Rectangle[] boundingRectangles = new Rectangle[ variableValues.length ];
		for ( int i = boundingRectangles.length; --i >= 0; )
		{
			ITextField block1 = m_candidateFields[i][variableValues[i]];
			boundingRectangles[i] = block1.getBoundingBox().rectangle();
		}
		for ( int i = boundingRectangles.length; --i >= 0; )
		{
			Rectangle r1 = boundingRectangles[i];
			for ( int j = boundingRectangles.length; --j > i; )
			{
				Rectangle r2 = boundingRectangles[j];
				if ( r1 == r2 && bVerbose() )
					System.out.println( r1 + " -" + i + " ------ " + j + "- " + r2 );
				if ( r1.intersects( r2 ) )
					return new Pair<Boolean,FeasibilityHint>( false, new FeasibilityHint( new int[] { i, j } ) );
			}
		}
		return new Pair<Boolean,FeasibilityHint>( true, null );
	}	

	/**
	 * Gives the variable's own block score plus its pair score against the root's chosen
	 * candidate, leaving out the root's own block score.
	 */
	@Override public double getBound2(int rootIndex, int rootValue,int variableIndex, int variableValue) 
	{
		IFieldModelSL bm = m_blockModels[variableIndex];
		IFieldPairModel bpm = m_pairModels[rootIndex][variableIndex];
		ITextField a = m_candidateFields[rootIndex][rootValue];
		ITextField b = m_candidateFields[variableIndex][variableValue];
		return bm.score(b,m_candidateContext) + bpm.score(a, b, m_candidateContext);
	}
	
	/**
	 * Gives only the block-model score of one candidate, without pair or tuple terms.
	 */
	@Override public double getBound(int variableIndex,int value) 
	{
		IFieldModelSL bm = m_blockModels[variableIndex];
		ITextField b = m_candidateFields[variableIndex][value];
		return bm.score(b,m_candidateContext);
	}
	

	/**
	 * Describes a candidate by its text and the upper-left corner of its bounding box.
	 */
	@Override
	public String getBoundDescription(int variableIndex,int value)
	{
		return m_candidateFields[variableIndex][value].getText()+
		  " at ("+m_candidateFields[variableIndex][value].getBoundingBoxUpperLeftX()+", "+
		  m_candidateFields[variableIndex][value].getBoundingBoxUpperLeftY()+")";
	}
	
	/**
	 * Returns the candidate count per field, which sets the range of values each variable may
	 * take.
	 */
	public int[] numValues()
	{
		m_numValues = new int[m_candidateFields.length];
		for (int i=m_candidateFields.length;--i>=0;)
			m_numValues[i] = m_candidateFields[i].length;
		return m_numValues;
	}
	
	public double getScore( int[] variableValues )
	{
		ITextField[] tuple = new ITextField[variableValues.length];
		for (int i=variableValues.length; --i>=0;)
			tuple[i] = m_candidateFields[i][variableValues[i]];
		double score = getScore(tuple);
		return score;
	}
	
	/**
	 * For three fields this adds block scores 0, 1 and 2, then pair scores m_pairModels[1][0],
	 * [2][0] and [2][1], so each unordered pair counts once, and finally the tuple score.
	 */
	public double getScore( ITextField[] candBlocks )
	{
		double score=0;
		for (int i=candBlocks.length; --i>=0;)
		{ // get the block scores and pairwise association scores
			IFieldModelSL record_item_i = m_blockModels[i];
			ITextField candidate_itf = candBlocks[i];			
			double this_score = record_item_i.score(candidate_itf,m_candidateContext);
			score += this_score;
			
			double pair_score = 0; // pair score of current candidate with preceding ones
			for (int j=i;--j>=0;)
			{ // get the score associated with this pair of fields
				ITextField other_candidate_itf = candBlocks[j];
				IFieldPairModel pairModel = m_pairModels[i][j];
				double this_pair_score = pairModel.score(candidate_itf,other_candidate_itf, m_candidateContext);
				pair_score += this_pair_score;
			} // end of for j...
			score += pair_score;
		} // end of for i...
		
		// get the tuple score
		double tuple_score = m_tupleModel.score(candBlocks,m_candidateContext);		
		score += tuple_score;
		
		return score;
	}
	
	/**
	 * Unlike getScore, this returns only the tuple-model term.
	 */
	public double getRecordScore( int[] variableValues )
	{
		ITextField[] blocks = new ITextField[variableValues.length];
		for (int i=variableValues.length;--i>=0;)
			blocks[i] = m_candidateFields[i][variableValues[i]];
		return m_tupleModel.score(blocks,m_candidateContext);
	}	
	
	public double getRecordScore( ITextField[] candBlocks )
	{ return m_tupleModel.score(candBlocks, m_candidateContext); }	
	
	public IFieldModelSL fieldModel( int i )
	{ return m_blockModels[i]; }
	
	public IFieldPairModel pairModel( int i, int j )
	{ return m_pairModels[i][j]; }
	
	public IFieldTupleModel tupleModel()
	{ return m_tupleModel; }
	
	public int nFields() { return m_nFields; }
	
	public String[] getItemNames() { return m_itemNames; }

	
	/**
	 * The search is bounded by m_refBlocks.length, so m_itemNames must be at least that long. It
	 * returns the first match, or null if no name matches.
	 */
	public ITextField getFieldItemOfName( String field_name )
	{
		for (int i=0; i<m_refBlocks.length; i++)
		{
			if ( m_itemNames[i].equals( field_name ) )
				return m_refBlocks[i];
		}
		return null;
	}	
	
	/**
	 * A missing name raises a RuntimeException with no message.
	 */
	public int getIndexOfName( String field_name )
	{
		for (int i=0; i<m_refBlocks.length; i++)
		{
			if ( m_itemNames[i].equals( field_name ) )
				return i;
		}
		throw new RuntimeException();
	}	
	
	/** Print the candidate fields with their scores, best first, for debugging.
	 * Useful also to understand when the entity extraction is not quite working.
	 */	
	public void printCandidateFields()
	{ printCandidateFields(Integer.MAX_VALUE); }
	
	/**
	 * Each field's candidates are scored by that field's model against m_candidateContext and
	 * sorted, then at most nMaxCandidatesPerField of them are printed.
	 */
	public void printCandidateFields(int nMaxCandidatesPerField)
	{
		for (int iField=0;iField<m_candidateFields.length;iField++)
		{
			DebugOutput.println("For field "+iField+": ");
			ArrayList<PairComparableByFirst<Double,ITextField>> cands = 
			new ArrayList<PairComparableByFirst<Double,ITextField>>();
			for (int iCandidate=0;iCandidate<m_candidateFields[iField].length;iCandidate++)
				cands.add( new PairComparableByFirst<Double,ITextField>(fieldModel(iField).score(
				m_candidateFields[iField][iCandidate],m_candidateContext),
				m_candidateFields[iField][iCandidate]) );
            Collections.sort(cands, new ComparatorFirstGreaterThan());
            for (int iCandidate=0;iCandidate<Math.min(cands.size(),nMaxCandidatesPerField);iCandidate++)
            {
            	String scoreString = "Candidate "+iCandidate+" ("+
            		cands.get(iCandidate).second.getText()+"): score = "+
            		cands.get(iCandidate).first;
            	if ( fieldModel(iField) instanceof GenericFieldModelHCFA ) // add extra score information for HCFA!
            	{
            		GenericFieldModelHCFA m = (GenericFieldModelHCFA)(fieldModel(iField));
            		scoreString+=" "+m.scoreString(cands.get(iCandidate).second,m_candidateContext);
            	}
            	DebugOutput.println(scoreString);
            }
            DebugOutput.println("");
		}
	}	
}
