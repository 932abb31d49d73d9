package com.cymelia.parc.pda.structureLocator.hcfa;

import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.Pair;

import com.lanbetix.pda.optimizer.DiscreteOptimizerPivotedBFLS;
import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.cymelia.parc.pda.structureLocator.CPScoreCalculator;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.ESScoreCalculator;
import com.cymelia.parc.pda.structureLocator.IFieldModelSL;
import com.cymelia.parc.pda.structureLocator.IFieldPairModel;
import com.cymelia.parc.pda.structureLocator.IScoreCalculator;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.NaiveBayesScoreCalculator;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * HCFA specific implementation of RecordModel.
 */
public class HCFARecordModel extends RecordModel {

	Context m_referenceContext;

	// scoring method used by generative models for individual features
	public enum ScoreCalculatorType { EB, ES, CP };
	private static ScoreCalculatorType m_scoreCalculatorType = ScoreCalculatorType.EB;

	/**
	 * Creates a model instance from the given parameters.
	 * 
	 * @param hcfa_params A HCFARecordModelParams object that provides the reference tokens and feature names as well as optionally
	 * 	        trained submodels.
	 */
	public HCFARecordModel(HCFARecordModelParams hcfa_params) {
		// Delegates with the reference blocks, names and context taken from the same params object
		// that supplies the trained submodels.
		this(hcfa_params.m_RefBlocks, hcfa_params.m_itemNames, hcfa_params.m_ReferenceContext, hcfa_params);
	}

	/**
	 * 
	 * @param refBlocks An array of ITextField objects representing the reference tokens.
	 * @param itemNames An array of String objects giving the field names, one per reference token.
	 * @param ReferenceContext The full field structure of the reference form.
	 * @param trainData If non-null, this HCFARecordModelParams object gives trained submodels.
	 */
	public HCFARecordModel(ITextField[] refBlocks, String[] itemNames, Context ReferenceContext, HCFARecordModelParams trainData) {
		super(new Record(refBlocks, itemNames));
		m_referenceContext = ReferenceContext;
		
		// for each field in form, create a subclass of GenericFieldModelHCFA (the class contains everything we need to score that field (and
		// extract features as needed), and store it in the array of submodels
		
		m_blockModels = new IFieldModelSL[m_nFields];

		// Reference block i, item name i and trained calculator i must line up by index. A field
		// name matching no branch leaves its submodel null.
		for(int i=0;i<m_nFields;i++) {
			IScoreCalculator currB2BScores = null;
			// Without training data, every submodel receives a null score calculator.
			if(trainData != null) {
				currB2BScores = trainData.m_b2bScores[i];
			}
			String field_name = getItemNames()[i];
			ModelField mf = new ModelField(m_refBlocks[i], field_name); 
			

			if(field_name.equals("DetailedDescription")) {
				m_blockModels[i] = new DetailedDescriptionFieldModel(mf, m_referenceContext, 
						currB2BScores, false);
			} else if(field_name.equals("EPSDT_Top")) {
				m_blockModels[i] = new EPSDTBottomFieldModel(mf, i,
						m_referenceContext, currB2BScores, false);					
			} else if(field_name.equals("IDQualifier_Top")) {
				m_blockModels[i] = new IDQualifierTopFieldModel(mf, i,
						m_referenceContext, currB2BScores, false);
			} else if(field_name.equals("PhysPIN")) {
				m_blockModels[i] = new PhysPINFieldModel(mf, m_referenceContext, 
						currB2BScores, false);
			} else if(field_name.equals("FromDate")) {
				m_blockModels[i] = new DateFieldModelHCFA(mf, m_referenceContext, 
						currB2BScores, true);					
			} else if(field_name.equals("ToDate")) {
				m_blockModels[i] = new DateFieldModelHCFA(mf, m_referenceContext, 
						currB2BScores, false);					
			} else if(field_name.equals("PlaceOfService")) {
				m_blockModels[i] = new PlaceOfServiceFieldModelHCFA(mf, i, m_referenceContext, 
						currB2BScores, false);					
			} else if(field_name.equals("EMG")) {
				m_blockModels[i] = new EMGFieldModelHCFA(mf, i, m_referenceContext, 
						currB2BScores, false);					
			} else if(field_name.equals("ProcCode")) {
				m_blockModels[i] = new FixedLengthFieldModelHCFA(mf, m_referenceContext,
						currB2BScores, false);					
			} else if(field_name.equals("Modifiers")) {
				m_blockModels[i] = new ModifiersFieldModel(mf, m_referenceContext, 
						currB2BScores, false);					
			} else if(field_name.equals("DiagCode")) {
				m_blockModels[i] = new DiagnosisCodeFieldModelHCFA(mf, m_referenceContext,
						currB2BScores, false);
			} else if(field_name.equals("Amount")) {
				m_blockModels[i] = new PriceFieldModelHCFA(mf, m_referenceContext, 
						currB2BScores, true);
			} else if(field_name.equals("DaysOrUnits")) {
				m_blockModels[i] = new DaysOrUnitsFieldModel(mf, m_referenceContext, 
						currB2BScores, false);
			} else if(field_name.equals("EPSDT_Bottom")) {
				m_blockModels[i] = new EPSDTBottomFieldModel(mf, i,
						m_referenceContext, currB2BScores, false);
			} else if(field_name.equals("IDQualifier_Bottom")) {
			    m_blockModels[i] = new IDQualifierBottomFieldModel(mf, i,
						m_referenceContext, currB2BScores, false);
			} else if(field_name.equals("PhysNPI")) {
				m_blockModels[i] = new PhysNPIFieldModel(mf, m_referenceContext,
						currB2BScores, false);
			}			

		}
		
		// between every pair of fields in the form, create a PairModel that contains everything we need to score the relationship between
		// those two fields (and extract features as needed), and store it in the array of pair models
		
		m_pairModels = new IFieldPairModel[m_nFields][m_nFields];		
		for(int i=0;i<m_nFields;i++) {
			for(int j=0;j<m_nFields;j++) {
				if(i==j) {
					m_pairModels[i][j] = null;
				} else if(getItemNames()[i].equals("FromDate") && getItemNames()[j].equals("ToDate")) {
					m_pairModels[i][j] = new FromDateToDateFieldPairModel(m_refBlocks[i], m_refBlocks[j], m_referenceContext, 
											(trainData == null ? null : trainData.m_p2pScores));
				} else {
					m_pairModels[i][j] = new FieldPairModelHCFA(m_refBlocks[i], m_refBlocks[j], m_referenceContext, 
							(trainData == null ? null : trainData.m_p2pScores));
				}
			}
		}
		
		m_tupleModel = new TupleModeHCFA(m_refBlocks, m_referenceContext, 
						(trainData == null ? null : trainData.m_RecordModelScores));
		
	}


	@Override
	public ITextField getRefBlock(int i) {
		return m_refBlocks[i];
	}

	/**
	 * returns a pair (feasibility, hint), where feasibility is true if the assignment in "indices" is a feasible one according to the form geometry: that is, whether
	 * no reference blocks overlap with each other. If they do, then returns the indices of two reference blocks that intersect as the "hint"
	 */
	@Override
	public Pair<Boolean,FeasibilityHint> isFeasible(int[] variableValues) {
		
		Rectangle[] boundingRectangles = new Rectangle[variableValues.length];
		ITextField[] blocks = new ITextField[variableValues.length];
		
		// Walks backwards through the assignment, resolving each chosen candidate index to its
		// token and bounding rectangle.
		int index1=variableValues.length;
		while(--index1 >= 0) {
			ITextField block1 = m_candidateFields[index1][variableValues[index1]];
			boundingRectangles[index1] = block1.getBoundingBox().rectangle();
			blocks[index1] = block1;
		}



		boolean bAllEmpty = true;
		for(int k = 0; k < boundingRectangles.length; k++){
			if (!(blocks[k] instanceof EmptyPlaceholderToken)) {
				bAllEmpty = false;
				break;
			}
		}
		// An assignment where every field is an empty placeholder is rejected with no hint, since
		// no pair of fields is to blame.
		if(bAllEmpty){
			return new Pair<Boolean, FeasibilityHint>(false, null);
		}
		// Indices 0 to 3 are the upper-row fields (see bIsUpperRowField(int)) and 4 to 15 the
		// lower-row fields, so variableValues must hold at least 16 entries. Within a row, fields
		// must appear left to right in index order. Pairs from different rows are never checked
		// against each other.
		for(int k = 0; k < 4; k++){
			if (blocks[k] instanceof EmptyPlaceholderToken) {
				continue;
			}
			for(int l = k+1; l < 4; l++){
				if (blocks[l] instanceof EmptyPlaceholderToken) {
					continue;
				}
				// Infeasible if field k's right edge passes field l's left edge. For example, k at
				// x=100 with width 50 ends at 150, so l at x=140 fails and the hint is {k,l}.
				if( boundingRectangles[k].x + boundingRectangles[k].width  > boundingRectangles[l].x ){
					return new Pair<Boolean, FeasibilityHint>(false, new FeasibilityHint(new int[]{k,l}));
				}

				// adjacent fields must not have any token between them
				if(l == k+1){
					Rectangle rInBetween = new Rectangle(boundingRectangles[k].x + boundingRectangles[k].width,
							boundingRectangles[k].y,
							boundingRectangles[l].x - (boundingRectangles[k].x + boundingRectangles[k].width),
							Math.max(boundingRectangles[k].height, boundingRectangles[l].height)
					);
					ArrayList<ITextField> tokens = TableParsingUtils.tokensInRect(rInBetween, m_candidateContext.m_textBoxes, 0);
					if( !tokens.isEmpty() ){
						return new Pair<Boolean, FeasibilityHint>(false, new FeasibilityHint(new int[]{k,l}));
					}
				}
			}
		}				
		// Same rules as the upper-row loop, applied to the lower-row fields 4 to 15.
		for(int k = 4; k < 16; k++){
			if (blocks[k] instanceof EmptyPlaceholderToken) {
				continue;
			}
			for(int l = k+1; l < 16; l++){
				if (blocks[l] instanceof EmptyPlaceholderToken) {
					continue;
				}
				if( boundingRectangles[k].x + boundingRectangles[k].width  > boundingRectangles[l].x ){
					return new Pair<Boolean, FeasibilityHint>(false, new FeasibilityHint(new int[]{k,l}));
				}

				// adjacent fields must not have any token between them
				if(l == k+1){
					Rectangle rInBetween = new Rectangle(boundingRectangles[k].x + boundingRectangles[k].width,
							boundingRectangles[k].y,
							boundingRectangles[l].x - (boundingRectangles[k].x + boundingRectangles[k].width),
							Math.max(boundingRectangles[k].height, boundingRectangles[l].height)
					);
					ArrayList<ITextField> tokens = TableParsingUtils.tokensInRect(rInBetween, m_candidateContext.m_textBoxes, 0);
					if( !tokens.isEmpty() ){
						return new Pair<Boolean, FeasibilityHint>(false, new FeasibilityHint(new int[]{k,l}));
					}
				}
			}
		}	 
		
		
		return new Pair<Boolean, FeasibilityHint>(true, null);
	}

	/**
	 * Returns the upper bound on the sum of all scores involving the variables {rootIndex, variableIndex}. This is the sum of: the unary
	 * potential for variableIndex and the pairwise potential between rootIndex and variableIndex.
	 *   
	 */
	@Override
	public double getBound2(int rootIndex, int rootValue, int variableIndex,
			int variableValue) {
		IFieldModelSL bm = m_blockModels[variableIndex];
		IFieldPairModel bpm = m_pairModels[rootIndex][variableIndex];
		
		ITextField rootField = m_candidateFields[rootIndex][rootValue];
		ITextField variableField = m_candidateFields[variableIndex][variableValue];

		return bm.score(variableField, m_candidateContext) + bpm.score(rootField, variableField, m_candidateContext);				
	}

	@Override
	public double getNormalizedFinalScore(ITextField[] fields) {
		return 0;
	}

	@Override
	public String getNormalizedFinalScoreString(ITextField[] fields) {
		return "";
	}


	/**
	 * Every block model must be a GenericFieldModelHCFA, or this cast throws ClassCastException.
	 */
	@Override
	public GenericFieldModelHCFA fieldModel(int i) {
	    	return (GenericFieldModelHCFA)m_blockModels[i];
	}
	

	@Override
	public FieldPairModelHCFA pairModel(int i, int j) {
		return (FieldPairModelHCFA)m_pairModels[i][j];
	}


	@Override
	public TupleModeHCFA tupleModel() {
		return (TupleModeHCFA)m_tupleModel;
	}

	/** 
	 * Produces, for each item in the reference form, a complete list of all the possible instances of that item (its "field type"), based
	 * on the document token set (from the candidateContext). Then it removes the EmptyPlaceholderTokens from the candidate lists of
	 * the essential fields.
	 * 	 
	 */
	protected void generateCandidates(){


		// produce for each item in the form the list of groups of tokens that can be matches of that item
		
		TokenGrouperForHCFA grouper = new TokenGrouperForHCFA(m_referenceContext, m_candidateContext, m_refBlocks);
		
		ArrayList<ArrayList<ITextField>> candidatesPerField = new ArrayList<ArrayList<ITextField>>();
		
		for(int i=0;i<m_refBlocks.length;i++) {
			candidatesPerField.add(grouper.getCandidateGroups(m_refBlocks[i], m_candidateContext.m_textBoxes));
		}
		
		// determine for each token which field's candidates cover it (-1: none, -2: more than one)
		
		ArrayList<Integer> toCovered = CollectionUtils.newArray(m_candidateContext.m_textBoxes.size(), -1);
		// foreach to
		for(int iTO=0;iTO<toCovered.size();iTO++) {
			if(toCovered.get(iTO) == -2) {
				continue;  // we've determined that this token overlaps with multiple reference blocks
			}
		
			Rectangle currTO = m_candidateContext.m_textBoxes.get(iTO).getBoundingBox().rectangle();
			// foreach field type
			for(int iField=0;iField<m_refBlocks.length;iField++) {
				// Once a token is shared by two fields, the remaining fields cannot change its
				// status.
				if(toCovered.get(iTO) == -2) {
					continue;  // we've determined that this token overlaps with multiple reference blocks
				}
				// foreach candidate field instance
				for(int iCandidate=0;iCandidate<candidatesPerField.get(iField).size();iCandidate++) {

					// find the rectangle of this candidate field instance
					ITextField cand = candidatesPerField.get(iField).get(iCandidate);
					if(cand instanceof EmptyPlaceholderToken) continue;
					Rectangle currCandidate = cand.getBoundingBox().rectangle();
					
					// if this candidate field instance contains the token, 
					if(currCandidate.contains(currTO)) {
						if(toCovered.get(iTO) == -1) {
							toCovered.set(iTO, iField);
						} else { // it was already covered by another field
							toCovered.set(iTO, -2);
						}
						// Later candidates of the same field are skipped, so one field containing
						// a token through several candidates still counts once.
						break;
					}
				}
			}
		}
		
		// build the list of essential fields: these are the ones that contain tokens that are not covered by any other field
		
		HashSet<Integer> essentialFields = new HashSet<Integer>();
		
		for(int iTO=0;iTO<toCovered.size();iTO++) {
			if(toCovered.get(iTO) >= 0) {
				essentialFields.add(toCovered.get(iTO));
			}
		}
		
		// remove any EmptyPlaceholderToken from the candidates for the essential fields

		Iterator<Integer>iEssentialField = essentialFields.iterator();
		while(iEssentialField.hasNext()) {
			int iField = iEssentialField.next();
			if(bVerbose()) DebugOutput.println("Removing empty candidates for essential field "+iField);
			// Iterates backwards so that removing an entry does not shift the indices still to be
			// visited.
			for(int iCandidate=candidatesPerField.get(iField).size()-1;iCandidate>=0;iCandidate--) {
				ITextField cand = candidatesPerField.get(iField).get(iCandidate);
				if(cand instanceof EmptyPlaceholderToken) {
					candidatesPerField.get(iField).remove(iCandidate);
				}					
			}
		}
		
		m_candidateFields = new ITextField[m_refBlocks.length][];		

		for(int i=0;i<m_refBlocks.length;i++) {
			// convert each candidate list to an array of ITextFields
			m_candidateFields[i] = candidatesPerField.get(i).toArray(new ITextField[0]);
		}
		
	}
	
	/**
	 * The main function for the 'find matching document record' task
	 * 
	 * @param candidateContext
	 * @return a sorted set of RecordMatch objects, representing the top-scoring assignments of candidate fields to reference fields
	 */
	public ArrayList<RecordMatch> findAllBestMatches(Context candidateContext) {
		
		m_candidateContext = candidateContext;
		
		// Generate all the candidates for each field (if there are any that are essential, eliminate all the empty placeholders from the candidate list)
		
		generateCandidates();

		// Set up the optimizer: 
		
		HCFARecordModelParams params = new HCFARecordModelParams();
		
		// specify the field we want to use as the "root" of the search
		
		int iRoot = params.getIndexForFieldName("FromDate");
		if(bVerbose()) DebugOutput.println("Using part "+iRoot+" ("+getRefBlock(iRoot).toString()+") as root ("+m_candidateFields[iRoot].length+" candidates).");
		
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		// These iteration caps bound the search time.
		optimizer.setVerbosity(m_bVerbose);
		optimizer.setMaxIterations(10000);
		optimizer.setMaxFeasibleIterations(1000);
		// This model serves as all three models passed to the optimizer.
		optimizer.setModels(this, this, this);
		int[] result = optimizer.findSingleBest(iRoot, Double.NEGATIVE_INFINITY);
		
		// create a new RecordMatch object, and add it to the output list
		
		ArrayList<RecordMatch> output = new ArrayList<RecordMatch>();
		
		// At most one match is returned, and the list is empty when the optimizer finds no
		// assignment.
		if(result != null) {
			output.add(createNewRecordMatchFromIndices(result, m_candidateContext));
		}
				
		return output;
	}
	

	public static ScoreCalculatorType getScoreCalculatorType() {
		return m_scoreCalculatorType;
	}

	public static void setScoreCalculatorType(ScoreCalculatorType type) {
		m_scoreCalculatorType = type;
	}
	

	/**
	 * Picks the calculator class from the current static setting each time it is called, so
	 * changing the type later does not affect calculators already built.
	 */
	public static IScoreCalculator getNewScoreCalculator(ArrayList<double[]> FeatureValuesInPosEx, ArrayList<double[]> FeatureValuesInNegEx, FeatureWeightPrior[] WeightPriors, String[] featureNames) {
		IScoreCalculator sc = null;
		switch(m_scoreCalculatorType) {
		case EB:
			sc = new NaiveBayesScoreCalculator(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
			break;
		case ES:
			sc = new ESScoreCalculator(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
			break;					
		case CP:
			sc = new CPScoreCalculator(FeatureValuesInPosEx, FeatureValuesInNegEx, WeightPriors, featureNames);
			break;					
		default:
			EbartAssertions.fail("should not get here");
		}
		return sc;
	}	

	/**
	 * 
	 * @param fieldName
	 * @return true if fieldName is a field in the top half of the form
	 */
	public static boolean bIsUpperRowField(String fieldName) {
		if ( fieldName.equals("DetailedDescription") ||
				fieldName.equals("EPSDT_Top") ||
				fieldName.equals("IDQualifier_Top") ||
				fieldName.equals("PhysPIN")							
		) {
			return true;
		}
		return false;
	}	
	
	/**
	 * 
	 * @param iField
	 * @return true if iField is a field in the top half of the form
	 */
	public static boolean bIsUpperRowField(int iField) {
		if(iField <= 3) {
			return true;
		}
		else {
			return false;
		}
	}	

}
