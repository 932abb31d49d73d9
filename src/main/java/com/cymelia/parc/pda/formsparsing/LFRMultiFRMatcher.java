/*
 * Chooses one text-field zone for each functional role by turning scored role/zone hypotheses into
 * a discrete assignment problem. The matcher passes itself to a pivoted optimizer as its
 * feasibility, bound and score model. generateCandidates must run first: it sorts the distinct
 * roles by name, gives each an index, and builds per-role arrays of candidate zones, negated unary
 * scores and source pairs. isFeasible, getBound, getBound2, getScore and
 * pullOutFRZonePairsForAssignment all index these arrays by role index and then candidate index.
 * Two roles are infeasible together when their zones share a support atom, keyed by gindex.
 * findBestMatch and findAllBestMatches turn each pivot's top solution back into lists of pairs.
 */
package com.cymelia.parc.pda.formsparsing;

import LorroNo.Pair;
import LorroNo.PairComparableByFirst;

import com.lanbetix.pda.CollectionUtils.TopNList;
import com.lanbetix.pda.optimizer.DiscreteOptimizerPivotedBFLS;
import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.lanbetix.pda.optimizer.Solution;
import com.cymelia.parc.pda.formsparsing.TemplateFormParser.FRZonePair;
import com.cymelia.parc.pda.formsparsing.model.BaseFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.IFunctionalRole;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class LFRMultiFRMatcher extends RecordModel
{
	/**
	 * The atom table is indexed by gindex, and m_num_atoms sizes the per-call usage arrays in
	 * isFeasible and tallyUnusedTextObjectScore, so every support object's gindex must fall in [0,
	 * m_num_atoms).
	 */
	public LFRMultiFRMatcher(ArrayList<FRZonePair> fr_zone_pairs, ArrayList<RufObject> support_atom_list)
	{
		m_fr_zone_pairs = fr_zone_pairs;
		m_atom_gindex_array = RufObject.gindexTokens(support_atom_list);
		m_num_atoms = m_atom_gindex_array.length;
	}
	/**
	 * The value is passed unchanged to findSeveralForEachPivot, so it refers to a role's position
	 * after the name sort in generateCandidates.
	 */
	public void setPivotFunctionalRoleIndex(int val){m_i_pivot_index = val;}
	
	/**
	 * Walks the pairs in order and keeps each zone's text objects at their first appearance,
	 * dropping repeats by equals through a linear contains check, so the cost grows quadratically
	 * with the number of objects; uses no instance state.
	 */
	public static ArrayList<ITextObject> extractTextObjectsFromFRZonePairs(ArrayList<FRZonePair> fr_zone_pairs)
	{
		ArrayList<ITextObject> ito_list = new ArrayList<ITextObject>();
		Iterator<FRZonePair> frzp_iterator = fr_zone_pairs.iterator();
		while (frzp_iterator.hasNext())
		{
			FRZonePair frzp = frzp_iterator.next();
			ITextField itf = frzp.getZone();
			ArrayList<ITextObject> this_itf_itos = itf.getTextObjects(); 
			Iterator<ITextObject> ito_iterator = this_itf_itos.iterator();
			while (ito_iterator.hasNext())
			{
				ITextObject ito = ito_iterator.next();
				if (ito_list.contains(ito) == false)
				{
					ito_list.add(ito);
				}
			}
		}
		return(ito_list);
	}
	
	public HashSet<ITextField> gatherAllITextFields()
	{
		return(gatherAllITextFields(m_fr_zone_pairs));
	}
	/**
	 * Zones shared by several hypotheses collapse into one entry through equals and hashCode, so
	 * the count printed by describe is the number of distinct zones.
	 */
	public HashSet<ITextField> gatherAllITextFields(ArrayList<FRZonePair> fr_zone_pairs)
	{
		HashSet<ITextField> all_itfs_hs = new HashSet<ITextField>();
		Iterator<FRZonePair> frzp_iterator = fr_zone_pairs.iterator();
		while (frzp_iterator.hasNext())
		{
			FRZonePair frzp = frzp_iterator.next();
			ITextField itf = frzp.getZone();
			all_itfs_hs.add(itf);
		}
		return(all_itfs_hs);
	}
	
	public void describe()
	{
		String num_candidateFields_string;
		// m_candidateFields is set only by generateCandidates, so before that call the field count
		// is reported as not constructed.
		if (m_candidateFields != null)
		{
			num_candidateFields_string = ""+m_candidateFields.length;
		} else
		{
			num_candidateFields_string = " (m_candidateFields not constructed yet) ";
		}
		HashSet all_itfs_hs = gatherAllITextFields();
		
		DebugOutput.println(this.toString() + " num IFieldModels: " + num_candidateFields_string + 
			" num hypotheses: " + m_fr_zone_pairs.size() + " num ITextFields: " + all_itfs_hs.size());
	}
	
	/**
	 * Returns null for every index.
	 */
	public ITextField getRefBlock(int i)
	{
		return(null);
	}
	
	public void generateCandidates()
	{
		// With no hypothesis list the call only logs, and every lookup table stays unbuilt.
		if (m_fr_zone_pairs != null) 
		{
			generateCandidates(m_fr_zone_pairs);
		} else
		{
			DebugOutput.println("LFRMultiFRMatcher.generateCandidates has a null m_fr_zone_pairs");
		}
	}
	
	
	
	/* take a list of FRZonePairs, and generate the following structures:
	 *   - collection m_index_to_functional_role_map
	 *   - collection m_functional_role_to_index_map
	 *   - for every functional role, its candidate fields, unary scores and FRZonePairs.
	*/  
	public void generateCandidates(ArrayList<FRZonePair> functional_role_zone_pair_hypotheses)
	{
		// The first pass collects the distinct roles, compared by equals, in the order they first
		// appear.
		m_index_to_functional_role_map = new ArrayList<IFunctionalRole>();
		Iterator<FRZonePair> frzp_iterator = functional_role_zone_pair_hypotheses.iterator();
		while (frzp_iterator.hasNext())
		{
			FRZonePair frzp = frzp_iterator.next();
			IFunctionalRole ifr = frzp.getFunctionalRole();
			if (m_index_to_functional_role_map.contains(ifr) == false)
			{
				m_index_to_functional_role_map.add(ifr);
			}
		}
		
		int num_ifrs = m_index_to_functional_role_map.size();
		// Sorting by name makes each role's index independent of hypothesis order; every [role]
		// array below, the pivot index and the optimizer's variable order all follow this sorted
		// order.
		Collections.sort(m_index_to_functional_role_map, BaseFunctionalRole.ms_functional_role_name_comparator);
		
		
		
		
		m_functional_role_to_index_map = new HashMap<IFunctionalRole, Integer>();
		for (int ifr_i = 0; ifr_i < m_index_to_functional_role_map.size(); ifr_i++)
		{
			IFunctionalRole ifr = m_index_to_functional_role_map.get(ifr_i);
			m_functional_role_to_index_map.put(ifr, new Integer(ifr_i));
		}
		
		// Raw lists gather each role's candidates, scores and pairs while their counts are
		// unknown; they become fixed arrays in the final loop.
		ArrayList ifr_candidate_itf_assignment_listings[] = new ArrayList[num_ifrs];
		m_unary_assignment_score_array = new double[num_ifrs][];
		m_fr_zone_pair_array = new FRZonePair[num_ifrs][];
		
		ArrayList ifr_zone_pair_temp_holder[] = new ArrayList[num_ifrs];
		m_candidateFields_zone_index_map = new HashMap[num_ifrs];
		ArrayList ifr_zone_score_temp_holder[] = new ArrayList[num_ifrs];
		
		
		frzp_iterator = functional_role_zone_pair_hypotheses.iterator();
		while (frzp_iterator.hasNext())
		{
			FRZonePair frzp = frzp_iterator.next();
			IFunctionalRole ifr = frzp.getFunctionalRole();
			ITextField itf_zone = frzp.getZone();
			double score_cost = frzp.getScore();
			
			// Every role in this list was put in the map during the first pass, so this lookup
			// cannot miss.
			Integer indexInteger = m_functional_role_to_index_map.get(ifr);
			int ifr_i = indexInteger.intValue(); 
			
			ArrayList<ITextField> this_ifr_candidate_itf_assignment_listings = ifr_candidate_itf_assignment_listings[ifr_i];
			// The per-role structures are created lazily, on the first hypothesis seen for that
			// role.
			if (this_ifr_candidate_itf_assignment_listings == null)
			{
				this_ifr_candidate_itf_assignment_listings = new ArrayList<ITextField>();
				ifr_candidate_itf_assignment_listings[ifr_i] = this_ifr_candidate_itf_assignment_listings;
				
				HashMap<ITextField, Integer> this_ifr_candidateFields_zone_index_map = new HashMap<ITextField, Integer>();
				m_candidateFields_zone_index_map[ifr_i] = this_ifr_candidateFields_zone_index_map;
				
				ArrayList<Double> this_ifr_zone_score_map = new ArrayList<Double>();
				ifr_zone_score_temp_holder[ifr_i] = this_ifr_zone_score_map;
				ArrayList<FRZonePair> this_ifr_fr_zone_pair_array = new ArrayList<FRZonePair>();
				ifr_zone_pair_temp_holder[ifr_i] = this_ifr_fr_zone_pair_array;
			}
			this_ifr_candidate_itf_assignment_listings.add(itf_zone);
			// A candidate's index is its position in the role's list, so the third zone seen for a
			// role gets index 2, and the score and pair lists stay aligned with it.
			int zone_index_for_this_ifr = this_ifr_candidate_itf_assignment_listings.size() - 1;
			HashMap<ITextField, Integer> this_ifr_candidateFields_zone_index_map = m_candidateFields_zone_index_map[ifr_i];
			// If the same zone appears twice for one role, the list keeps both entries but the map
			// keeps the later index.
			this_ifr_candidateFields_zone_index_map.put(itf_zone, zone_index_for_this_ifr);
			
			ArrayList<Double> this_ifr_zone_score_map = ifr_zone_score_temp_holder[ifr_i]; 
			this_ifr_zone_score_map.add(score_cost);
			
			ArrayList<FRZonePair> this_ifr_fr_zone_pair_array = ifr_zone_pair_temp_holder[ifr_i];
			this_ifr_fr_zone_pair_array.add(frzp);
		}
		
		
		m_candidateFields = new ITextField[num_ifrs][];
		for (int ifr_i = 0; ifr_i < num_ifrs; ifr_i++)
		{
			// Each role index came from these same hypotheses, so every role has at least one
			// candidate and its listing is never null.
			ArrayList<ITextField> this_ifr_candidate_itf_assignment_listings = ifr_candidate_itf_assignment_listings[ifr_i];
			int this_ifr_num_itf_zone_candidates = this_ifr_candidate_itf_assignment_listings.size();
			ITextField this_ifr_itf_zone_candidate_array[] = new ITextField[this_ifr_num_itf_zone_candidates];
			
			ArrayList<Double> this_ifr_zone_score_map = ifr_zone_score_temp_holder[ifr_i];
			ArrayList<FRZonePair> this_ifr_fr_zone_pair_array = ifr_zone_pair_temp_holder[ifr_i];
			
			m_unary_assignment_score_array[ifr_i] = new double[this_ifr_num_itf_zone_candidates];
			m_fr_zone_pair_array[ifr_i] = new FRZonePair[this_ifr_num_itf_zone_candidates];
			for (int itf_i = 0; itf_i < this_ifr_num_itf_zone_candidates; itf_i++)
			{
				ITextField itf_zone = this_ifr_candidate_itf_assignment_listings.get(itf_i);
				this_ifr_itf_zone_candidate_array[itf_i] = itf_zone;
				
				Double score_value = this_ifr_zone_score_map.get(itf_i);
				double score_cost = score_value.doubleValue();
				
				// Stored negated, so a hypothesis score of 3.5 contributes -3.5 to getBound,
				// getBound2 and getScore.
				m_unary_assignment_score_array[ifr_i][itf_i] = -score_cost;
				m_fr_zone_pair_array[ifr_i][itf_i] = this_ifr_fr_zone_pair_array.get(itf_i);
			}
			
			m_candidateFields[ifr_i] = this_ifr_itf_zone_candidate_array;
		}
	}
	

	/**
	 * Entries below zero mark a role left unassigned and are skipped. The array reference is kept
	 * in m_last_feasibility_assignment_tested.
	 */
	public Pair<Boolean,FeasibilityHint> isFeasible(int[] variableValues)
	{
		int[] atoms_used_array = new int[m_num_atoms];
		m_last_feasibility_assignment_tested = variableValues;
		
		for (int support_ito_gindex = 0; support_ito_gindex < m_num_atoms; support_ito_gindex++)
		{
			// -1 marks a free atom; any other value is the index of the role whose zone already
			// claimed it.
			atoms_used_array[support_ito_gindex] = -1;
		}
		for (int ifr_i = 0; ifr_i < variableValues.length; ifr_i++)
		{
			int itf_i = variableValues[ifr_i];
			if (itf_i >= 0)
			{
				ITextField itf = m_candidateFields[ifr_i][itf_i];
				ArrayList<ITextObject> support_itos = itf.getTextObjects();
				Iterator<ITextObject> support_ito_iterator = support_itos.iterator();
				while (support_ito_iterator.hasNext())
				{
					// Every support text object must be a RufConcreteObject, or the cast throws.
					RufConcreteObject support_rco = (RufConcreteObject) support_ito_iterator.next();
					int support_ito_gindex = support_rco.getGindex();
					// For example, if role 0's zone and role 2's zone both contain the atom with
					// gindex 7, the scan for role 2 finds 0 here and returns infeasible. A zone
					// that lists the same atom twice conflicts with itself.
					if (atoms_used_array[support_ito_gindex] >= 0)
					{
						//the two assignments (the earlier one and this one) share an atom, so the
						//feasibility hint names both conflicting variables.
						int [] hint = new int[] {atoms_used_array[support_ito_gindex], ifr_i};
						FeasibilityHint feasibility_hint = new FeasibilityHint(hint);
						
						Pair<Boolean,FeasibilityHint> result = new Pair<Boolean,FeasibilityHint>(false, feasibility_hint);
						return(result);
					}
					atoms_used_array[support_ito_gindex] = ifr_i;
				}
			}
		}
		// No shared atom was found, so the assignment is feasible and carries no hint.
		Pair<Boolean,FeasibilityHint> result = new Pair<Boolean,FeasibilityHint>(true, null);
		return(result);
	}
	
	/* This method takes an ArrayList of FRZonePairs and converts
	 * those FRZonePairs into an assignment array indexing the ITFs assigned to each fr.
	 */
	public int[] constructVariableAssignmentArrayForAssignmentMappings(ArrayList<FRZonePair> fr_zone_pairs)
	{
		// Starts every role at -1. A role absent from the list stays -1 and is logged. A role
		// listed twice is logged, and its later zone wins.
		int mapping_array[] = new int[m_candidateFields.length];
		for (int ifr_i = 0; ifr_i < mapping_array.length; ifr_i++)
		{
			mapping_array[ifr_i] = -1;
		}
		Iterator<FRZonePair> fr_zone_pair_iterator = fr_zone_pairs.iterator();
		while (fr_zone_pair_iterator.hasNext())
		{
			FRZonePair frzp = fr_zone_pair_iterator.next();
			IFunctionalRole ifr = frzp.getFunctionalRole();
			
			// A role or zone that generateCandidates never saw yields a null Integer here, and
			// unboxing it throws.
			Integer index_value = m_functional_role_to_index_map.get(ifr);
			int ifr_i = index_value.intValue();
			if (mapping_array[ifr_i] >= 0)
			{
				DebugOutput.println("constructVariableAssignmentArrayForAssignmentMappings has already encountered ifr " + ifr.toString() + " index " + ifr_i);
			}
			
			ITextField itf = frzp.getZone();
			index_value = m_candidateFields_zone_index_map[ifr_i].get(itf);
			int itf_i = index_value.intValue();
			mapping_array[ifr_i] = itf_i;
		}
		for (int ifr_i = 0; ifr_i < mapping_array.length; ifr_i++)
		{
			if (mapping_array[ifr_i] < 0)
			{
				DebugOutput.println("constructVariableAssignmentArrayForAssignmentMappings doesn't fill ifm_i = " + ifr_i);
			}
		}
		return(mapping_array);
	}
	
	 
	public double getBound(int variableIndex, int variableValue)
	{
		// The bound for a single variable is just its stored negated unary score; no pairwise term
		// is included.
		double unary_assignment_score = m_unary_assignment_score_array[variableIndex][variableValue];
		return(unary_assignment_score);
	}
	/**
	 * Adds the negated pairwise cost between the root's candidate and this variable's candidate to
	 * the variable's own unary score; the root's unary score is left out. For example, a pairwise
	 * cost of 0.5 and a unary score of -2.0 give -2.5.
	 */
	public double getBound2(int rootIndex, int rootValue, int variableIndex, int variableValue)
	{
		IFunctionalRole root_ifr = m_index_to_functional_role_map.get(rootIndex);
		ITextField root_assignment_itf = m_candidateFields[rootIndex][rootValue];
		
		IFunctionalRole ifr2 = m_index_to_functional_role_map.get(variableIndex);
		ITextField itf2 = m_candidateFields[variableIndex][variableValue];
		
		double pairwise_assignment_score = -getBinaryAssignmentScore(root_ifr, root_assignment_itf, ifr2, itf2);
		double variable_unary_assignment_score = m_unary_assignment_score_array[variableIndex][variableValue];
		double bound2_score = pairwise_assignment_score + variable_unary_assignment_score;
		return(bound2_score);
	}
	
	/* m_tell_score turns on or off reporting values from the getScore method.  m_getScore_call_count
	 * counts how often the getScore method is called.
	 */
	public boolean m_tell_score = false;
	public void setTellScore(boolean val){m_tell_score = val;}
	public int m_getScore_call_count;
	
	/**
	 * Indexes every role's candidate directly, so each entry must be a valid candidate index from
	 * 0 upward; the -1 for unassigned that isFeasible accepts is not allowed here.
	 */
	public double getScore(int[] variableValues)
	{
		double unary_assignment_score = 0.0;
		for (int ifr_i = 0; ifr_i < m_candidateFields.length; ifr_i++)
		{
			int itf_i = variableValues[ifr_i];
			double this_fr_zone_i_score = m_unary_assignment_score_array[ifr_i][itf_i];
			unary_assignment_score += this_fr_zone_i_score;
		}
		double unused_text_object_score = 0.0;
		double pairwise_score = getPairwiseScore(variableValues); 
		double total_score = unary_assignment_score + pairwise_score + unused_text_object_score;
		if (m_tell_score == true)
		{
			ArrayUtils.print1dArray(variableValues);
			DebugOutput.println("unary_score: " + Util.truncateDoubleString(unary_assignment_score, 4) +
					" pairwise_score: " + Util.truncateDoubleString(pairwise_score, 4) +
					" unused_text_object_score: " + Util.truncateDoubleString(unused_text_object_score, 4) +
					" total_score: " + Util.truncateDoubleString(total_score, 4));
		}
		// findBestMatch and findAllBestMatches reset this counter before each optimizer run.
		m_getScore_call_count++;
		return(total_score);
	}
	
	public double getUnaryAssignmentScore(IFunctionalRole ifr, ITextField itf)
	{
		// Converts the role and zone objects into their two indices and returns the stored negated
		// score; a pair unknown to generateCandidates throws when unboxed.
		Integer index_value = m_functional_role_to_index_map.get(ifr);
		int ifr_index = index_value.intValue();
		HashMap<ITextField, Integer> this_ifr_candidateFields_zone_index_map = m_candidateFields_zone_index_map[ifr_index];
		index_value = this_ifr_candidateFields_zone_index_map.get(itf);
		int itf_index = index_value.intValue();
		double unary_assignment_score = m_unary_assignment_score_array[ifr_index][itf_index];
		return(unary_assignment_score);
	}
	
	public double getPairwiseScore(int[] variableValues)
	{
		double pairwise_assignment_score_sum = 0.0;
		 // Visits each unordered role pair once by starting the inner loop at ifr1_i + 1, so three
		 // roles give three pairs; the cost sum is negated on return.
		 for (int ifr1_i = 0; ifr1_i < m_candidateFields.length; ifr1_i++)
		 {
			IFunctionalRole ifr1 = m_index_to_functional_role_map.get(ifr1_i);
			int itf1_i = variableValues[ifr1_i];
			ITextField itf1 = m_candidateFields[ifr1_i][itf1_i];
			for (int ifr2_i = ifr1_i + 1; ifr2_i < m_candidateFields.length; ifr2_i++)
			{
				IFunctionalRole ifr2 = m_index_to_functional_role_map.get(ifr2_i);
				int itf2_i = variableValues[ifr2_i];
				ITextField itf2 = m_candidateFields[ifr2_i][itf2_i];
				
				double this_pairwise_score = getBinaryAssignmentScore(ifr1, itf1, ifr2, itf2);
				pairwise_assignment_score_sum += this_pairwise_score;
			}
		 }
		return(-pairwise_assignment_score_sum);
	}
	
	/**
	 * Offset mismatches up to 120 horizontally and 20 vertically cost nothing; beyond those, cost
	 * grows linearly by the factors below.
	 */
	public double m_pairwise_dist_dx_tol = 120.0;
	public double m_pairwise_dist_dy_tol = 20.0;
	
	public double m_pairwise_dist_dx_cost_factor = 0.005;
	public double m_pairwise_dist_dy_cost_factor = 0.025;
	
	public void setPairwiseDist_dx_Tol(double val){m_pairwise_dist_dx_tol = val;}
	public void setPairwiseDist_dy_Tol(double val){m_pairwise_dist_dy_tol = val;}
	public void setPairwiseDist_dx_CostFactor(double val){m_pairwise_dist_dx_cost_factor = val;}
	public void setPairwiseDist_dy_CostFactor(double val){m_pairwise_dist_dy_cost_factor = val;}
	
	public double getBinaryAssignmentScore(IFunctionalRole ifr1, ITextField itf1, IFunctionalRole ifr2, ITextField itf2)
	{
		if ((itf1 instanceof EmptyPlaceholderToken) || (itf2 instanceof EmptyPlaceholderToken))
		{
			/* If one of the members of the pair is an EmptyPlaceholderToken, then the pair has score 0.0 (no cost)
			 */
			return(0.0);
		}
		// Compares the offset between the two roles' upper-left corners with the offset between
		// the two zones' upper-left corners. For example, fr_dx 300 against itf_dx 150 gives (150
		// - 120) * 0.005 = 0.15, and fr_dy 0 against itf_dy 40 gives (40 - 20) * 0.025 = 0.5, for
		// a cost of 0.65 that callers negate.
		double fr_dx = ifr1.getUL_X() - ifr2.getUL_X();
		double fr_dy = ifr1.getUL_Y() - ifr2.getUL_Y();
	
		double itf_dx = itf1.getUL_X() - itf2.getUL_X();
		double itf_dy = itf1.getUL_Y() - itf2.getUL_Y();
		
		double dx_diff = Fmath.abs(fr_dx - itf_dx);
		double dy_diff = Fmath.abs(fr_dy - itf_dy);
		
		double dx_score = Fmath.max(0.0, dx_diff - m_pairwise_dist_dx_tol) * m_pairwise_dist_dx_cost_factor;
		double dy_score = Fmath.max(0.0, dy_diff - m_pairwise_dist_dy_tol) * m_pairwise_dist_dy_cost_factor;
		
		double total_score = dx_score + dy_score;
		
		return(total_score);
	}
	
	/**
	 * Each character of a support atom that no assigned zone covers costs this much in
	 * tallyUnusedTextObjectScore.
	 */
	public double m_unused_text_cost_per_character = 0.5;
	
	public int[] m_last_search_result;
	
	public void setUnusedTextCostPerCharacter(double val){m_unused_text_cost_per_character = val;}
	
	public double getRecordScore(int[] variableValues)
	{
		return(tallyUnusedTextObjectScore(variableValues));
	}
	
	/**  Assuming that the fr_zone_pairs are disjoint in both their functional roles and the textfields they index in, compute the sum of the unassigned
	* text object score.
	*/
	public double tallyUnusedTextObjectScore(int[] variableValues)
	{
		// Unlike isFeasible, overlapping zones are not rejected here; a later role simply
		// overwrites an atom's owner, and only whether the atom is covered matters.
		int[] atoms_used_array = new int[m_num_atoms];
		double cum_unused_text_object_cost = 0.0;
		
		m_last_feasibility_assignment_tested = variableValues;
		
		for (int support_ito_gindex = 0; support_ito_gindex < m_num_atoms; support_ito_gindex++)
		{
			atoms_used_array[support_ito_gindex] = -1;
		}
		for (int ifr_i = 0; ifr_i < variableValues.length; ifr_i++)
		{
			int itf_i = variableValues[ifr_i];
			if (itf_i >= 0)
			{
				ITextField itf = m_candidateFields[ifr_i][itf_i];
				ArrayList<ITextObject> support_itos = itf.getTextObjects();
				Iterator<ITextObject> support_ito_iterator = support_itos.iterator();
				while (support_ito_iterator.hasNext())
				{
					RufConcreteObject support_rco = (RufConcreteObject) support_ito_iterator.next();
					int support_ito_gindex = support_rco.getGindex();
					atoms_used_array[support_ito_gindex] = ifr_i;
				}
			}
		}
		
		// For example, two uncovered atoms with texts of 4 and 6 characters at the default 0.5 per
		// character total 5.0, returned as -5.0.
		for (int support_ito_gindex = 0; support_ito_gindex < m_num_atoms; support_ito_gindex++)
		{
			if (atoms_used_array[support_ito_gindex] < 0)
			{
				ITextObject ito = (ITextObject) m_atom_gindex_array[support_ito_gindex];
				int this_to_nchars = ito.getText().length();
				double this_unused_text_object_cost = (double) this_to_nchars * m_unused_text_cost_per_character;
				cum_unused_text_object_cost += this_unused_text_object_cost;
			}
		}
		return(-cum_unused_text_object_cost);
	}
	
	/* analogous to the preceding, but takes a list of objects and not a variableValues assignment vector */
	public double tallyUnusedTextObjectScore(ArrayList<ITextObject> ito_list)
	{
		// Every object in the list is treated as unused; none are checked against an assignment.
		double cum_unused_text_object_score = 0.0;
		Iterator<ITextObject> ito_iterator = ito_list.iterator();
		while (ito_iterator.hasNext())
		{
			ITextObject ito = ito_iterator.next();
			int this_to_nchars = ito.getText().length();
			double this_to_unused_chars_score = (double) this_to_nchars * m_unused_text_cost_per_character;
			cum_unused_text_object_score += this_to_unused_chars_score;
		}
		return(-cum_unused_text_object_score);
	}
	
	/**
	 * The hypotheses passed to the constructor; findBestMatch and findAllBestMatches build their
	 * tables from their own argument instead.
	 */
	public ArrayList<FRZonePair> m_fr_zone_pairs;
	/**
	 * These per-role arrays and maps are built by generateCandidates and indexed first by the
	 * role's sorted index and then by candidate index.
	 */
	public double[][] m_unary_assignment_score_array;
	public FRZonePair[][] m_fr_zone_pair_array;
	public HashMap<ITextField, Integer>[] m_candidateFields_zone_index_map;
	public HashMap<IFunctionalRole,Integer> m_functional_role_to_index_map;
	public ArrayList<IFunctionalRole> m_index_to_functional_role_map;
	
	/**
	 * Indexed by gindex; tallyUnusedTextObjectScore reads each uncovered atom's text from here.
	 */
	public RufObject[] m_atom_gindex_array;
	public int m_num_atoms;

	public ArrayList<FRZonePair> findBestMatch(ArrayList<FRZonePair> fr_zone_pair_hypotheses)
	{
		ArrayList<FRZonePair> top_mapping = null;
		// Single-element arrays act as out-parameters, so the overload below can return the
		// winning mapping and score alongside the full list.
		ArrayList<FRZonePair> top_mapping_passer[] = new ArrayList[1];
		Double top_score_passer[] = new Double[1];
		generateCandidates(fr_zone_pair_hypotheses);
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		int max_iterations = 15000;
		optimizer.setMaxIterations(max_iterations);
		// This matcher serves as all three of the optimizer's models.
		optimizer.setModels(this, this, this);
		optimizer.setVerbosity(true);
		m_getScore_call_count = 0;
		// Asks for one solution for each pivot.
		ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> results = optimizer.findSeveralForEachPivot(1, m_i_pivot_index);
		
		ArrayList<ArrayList<FRZonePair>> result_mappings = extractMappingsFromOptimizerResults(results, top_mapping_passer, top_score_passer);
		m_last_result_mappings = result_mappings;
		// With no optimizer results, the score is the starting -10e6 (that is -1.0E7) and the
		// returned mapping is null.
		DebugOutput.println("top_mapping score = " + top_score_passer[0].doubleValue());
		top_mapping = top_mapping_passer[0];
		
		return(top_mapping);
	}
	
	public ArrayList<PairComparableByFirst<Double, TopNList<Solution>>> m_last_results;
	public ArrayList<ArrayList<FRZonePair>> m_last_result_mappings;
	public ArrayList<PairComparableByFirst<Double, ArrayList<FRZonePair>>> m_last_result_mappings_and_scores;
	public DiscreteOptimizerPivotedBFLS m_optimizer;
	
	public ArrayList<PairComparableByFirst<Double, ArrayList<FRZonePair>>> findAllBestMatches(ArrayList<FRZonePair> fr_zone_pair_hypotheses)
	{
		generateCandidates(fr_zone_pair_hypotheses);
		DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
		// Keeping the optimizer and its raw results lets callers inspect them after the run.
		m_optimizer = optimizer;
		int max_iterations = 15000;
		optimizer.setMaxIterations(max_iterations);
		optimizer.setModels(this, this, this);
		optimizer.setVerbosity(false);
		m_getScore_call_count = 0;
		ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> results = optimizer.findSeveralForEachPivot(1, m_i_pivot_index);
		m_last_results = results;
		
		ArrayList<PairComparableByFirst<Double, ArrayList<FRZonePair>>> result_mappings_and_scores = extractMappingsFromOptimizerResults(results);
		m_last_result_mappings_and_scores = result_mappings_and_scores;
		return(result_mappings_and_scores);
	}
	
	/**
	 * Produces one entry per optimizer result, in the optimizer's order, pairing its score with
	 * the pairs from the first solution in its top-N list; no sorting is applied.
	 */
	public ArrayList<PairComparableByFirst<Double, ArrayList<FRZonePair>>> 
		extractMappingsFromOptimizerResults(ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> optimizer_results)
	{
		double top_score = -10e6;
		ArrayList<FRZonePair> top_mapping = null;
		ArrayList<PairComparableByFirst<Double, ArrayList<FRZonePair>>> result_mappings_and_scores = new ArrayList<PairComparableByFirst<Double, ArrayList<FRZonePair>>>();
		
		Iterator<PairComparableByFirst<Double,TopNList<Solution>>> optimizer_result_iterator = optimizer_results.iterator();
		while (optimizer_result_iterator.hasNext())
		{
			PairComparableByFirst<Double,TopNList<Solution>> optimizer_result = optimizer_result_iterator.next();
			double this_score = optimizer_result.first;
			TopNList<Solution> optimizer_topn_solutions = optimizer_result.second;
			Solution optimizer_top_solution = optimizer_topn_solutions.getFirst();
			int[] solution_assignment = optimizer_top_solution.m_Label;
			
			ArrayList<FRZonePair> result_mapping = pullOutFRZonePairsForAssignment(solution_assignment);
			PairComparableByFirst<Double, ArrayList<FRZonePair>> result_mapping_and_score = new PairComparableByFirst<Double, ArrayList<FRZonePair>>(this_score, result_mapping);
			result_mappings_and_scores.add(result_mapping_and_score);
		}
		return(result_mappings_and_scores);
	}
	
	/**
	 * Along with every mapping, tracks the highest-scoring one; the strict comparison keeps the
	 * earlier mapping on ties, and any score at or below -1.0E7 is never chosen.
	 */
	public ArrayList<ArrayList<FRZonePair>> extractMappingsFromOptimizerResults(ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> optimizer_results, 
		ArrayList<FRZonePair>[] top_assignment_mapping_passer, Double[] top_assignment_score_passer)
	{
		double top_score = -10e6;
		ArrayList<FRZonePair> top_mapping = null;
		
		ArrayList<ArrayList<FRZonePair>> result_mappings = new ArrayList<ArrayList<FRZonePair>>();
		Iterator<PairComparableByFirst<Double,TopNList<Solution>>> optimizer_result_iterator = optimizer_results.iterator();
		while (optimizer_result_iterator.hasNext())
		{
			PairComparableByFirst<Double,TopNList<Solution>> optimizer_result = optimizer_result_iterator.next();
			double this_score = optimizer_result.first;
			TopNList<Solution> optimizer_topn_solutions = optimizer_result.second;
			Solution optimizer_top_solution = optimizer_topn_solutions.getFirst();
			int[] solution_assignment = optimizer_top_solution.m_Label;
			
			ArrayList<FRZonePair> result_mapping = pullOutFRZonePairsForAssignment(solution_assignment);
			result_mappings.add(result_mapping);
			if (this_score > top_score)
			{
				top_score = this_score;
				top_mapping = result_mapping;
			}
		}
		// The score is written only when a mapping holder is given, so a caller that passes a
		// mapping holder must also pass a score holder.
		if (top_assignment_mapping_passer != null)
		{
			top_assignment_mapping_passer[0] = top_mapping;
			top_assignment_score_passer[0] = new Double(top_score);
		}
		return(result_mappings);
	}
	
	/**
	 * Builds the list in sorted role order. Every entry must be a valid candidate index, since
	 * there is no check for -1.
	 */
	public ArrayList<FRZonePair> pullOutFRZonePairsForAssignment(int[] solution_assignment)
	{
		ArrayList<FRZonePair> frzp_solution_list = new ArrayList<FRZonePair>();
		for (int ifr_i = 0; ifr_i < solution_assignment.length; ifr_i++)
		{
			int itf_i = solution_assignment[ifr_i];
			FRZonePair frzp = m_fr_zone_pair_array[ifr_i][itf_i];
			frzp_solution_list.add(frzp);
		}
		return(frzp_solution_list);
	}
	
	/**
	 * Defaults to the role that sorts first by name.
	 */
	public int m_i_pivot_index = 0;
	
	/**
	 * Holds the caller's array itself, not a copy, so later changes the caller makes to that array
	 * show up here.
	 */
	public int[] m_last_feasibility_assignment_tested;
	public int m_isFeasible_call_count;
	
	
    /**Get a normalized version of the final score for this record.
     * 
     * This matcher always returns 0.0.
     */
    public double getNormalizedFinalScore(ITextField[] fields){
    	return 0.0;
    }
	
    
    
    /**In some optimization processes, displaying the text might be desired over the score.
     * 
     * This matcher always returns an empty string.
     */
    public String getNormalizedFinalScoreString(ITextField[] fields){
    	return "";
    }
    
    
    
    public static enum ScoreCalculatorType{EB,ES,CP};
    /**
     * Static, so one setting is shared by every matcher in the process.
     */
    private static   ScoreCalculatorType m_scoreCalculatorType=ScoreCalculatorType.EB;
    
    public static ScoreCalculatorType getScoreCalculatorType(){
        return m_scoreCalculatorType;
    }
    public static void   setScoreCalculatorType(ScoreCalculatorType type){
        m_scoreCalculatorType=type;
    }
}
