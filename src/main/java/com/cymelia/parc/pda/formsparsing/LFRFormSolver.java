package com.cymelia.parc.pda.formsparsing;

import LorroNo.Pair;
import LorroNo.PairComparableByFirst;

import com.lanbetix.pda.CollectionUtils.TopNList;
import com.lanbetix.pda.optimizer.DiscreteOptimizerBFLS;
import com.lanbetix.pda.optimizer.DiscreteOptimizerPivotedBFLS;
import com.lanbetix.pda.optimizer.FeasibilityHint;
import com.lanbetix.pda.optimizer.Solution;
import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.structureLocator.RecordModel;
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

//======================================================================
/**
 * An object for custom solving for a best combination of matches
 * between field models and zones.
 */
public class LFRFormSolver extends RecordModel {

    /** The FieldModel-ITextField pairs we're trying to select among. */
    public ArrayList<TemplateFormParser.FMZonePair> m_fm_zone_pairs;

    /** The atoms that support the hypotheses, indexed by gindex. */
    public RufObject[] m_atom_gindex_array;

    /**
     * Always the length of m_atom_gindex_array; every gindex read from a candidate zone's text
     * objects must be below it, or the atom tallies index out of bounds.
     */
    public int m_num_atoms;

    /** The numeric identifier for an IFieldModel is its index in the
        m_index_to_field_model_map ArrayList. */
    public ArrayList<IFieldModel> m_index_to_field_model_map;

    /** For a given IFieldModel, a HashMap from the ITextField to a
        single int. */
    public HashMap<ITextField, Integer>[] m_candidateFields_zone_index_map;

    /**
     * Inverse of m_index_to_field_model_map, rebuilt by every generateCandidates call.
     */
    public HashMap<IFieldModel, Integer> m_field_model_to_index_map;

    // the first index corresponds to the IFieldModel index, the
    // second to the ITextField index we'll assign to it.
    public double[][] m_unary_assignment_score_array;

    // a map to the corresponding FieldModel-ITextField pair for a
    // given IFieldModel in the assignment and ITextField in that
    // IFieldModel's doman
    public TemplateFormParser.FMZonePair[][] m_fm_zone_pair_array;

    /** saving the int vector version of the assignment being examined
        right now as part of a check of the constraint */
    public int[] m_last_feasibility_assignment_tested;
    public int m_isFeasible_call_count;

    /**
     * Basic constructor.
     */
    public LFRFormSolver(ArrayList<TemplateFormParser.FMZonePair> sifm_zone_pairs,
                         ArrayList<RufObject> support_atom_list) {
        // The list is kept by reference and no candidates are built here; generateCandidates must
        // run before isFeasible, the scoring methods or pullOutFMZonePairsForAssignment, which all
        // read m_candidateFields.
        m_fm_zone_pairs = sifm_zone_pairs;
        // isFeasible and tallyUnusedTextObjectScore look atoms up in this array by getGindex, so
        // each candidate zone's text objects must carry a gindex that indexes into it.
        m_atom_gindex_array = RufObject.gindexTokens( support_atom_list );
        m_num_atoms = m_atom_gindex_array.length;
    }

    /** Return an ArrayList of the unique ITextObjects contained in
        the ITextFields of an argument list of FMZonePairs. */
    public static ArrayList<ITextObject> extractTextObjectsFromFMZonePairs( ArrayList<TemplateFormParser.FMZonePair> fm_zone_pairs
                                                                            ) {
        // contains() makes this quadratic in the number of objects, but it keeps first-seen order
        // and drops duplicates by equals().
        ArrayList<ITextObject> ito_list = new ArrayList<ITextObject>(  );
        Iterator<TemplateFormParser.FMZonePair> fmzp_iterator = fm_zone_pairs.iterator();
        while (fmzp_iterator.hasNext()) {
            TemplateFormParser.FMZonePair fmzp = fmzp_iterator.next();

            ITextField itf = fmzp.getZone();
            ArrayList<ITextObject> this_itf_itos = itf.getTextObjects();

            Iterator<ITextObject> ito_iterator = this_itf_itos.iterator();
            while (ito_iterator.hasNext()) {
                ITextObject ito = ito_iterator.next();
                if (!ito_list.contains( ito )) {
                    ito_list.add( ito );
                };
            };
        };
        return ito_list;
    }

    /** Return a HashSet containing the ITextField objects
        associated with all the FMZonePairs in
        m_fm_zone_pairs. */
    public HashSet<ITextField> gatherAllITextFields() {
        return gatherAllITextFields( m_fm_zone_pairs );
    }

    /** Return a HashSet containing the ITextField objects
        associated with all the FMZonePairs contained in the
        argument. */
    public HashSet<ITextField> gatherAllITextFields(ArrayList<TemplateFormParser.FMZonePair> fm_zone_pairs) {
        // A zone shared by several pairs is counted once, so describe() reports distinct zones,
        // not hypotheses.
        HashSet<ITextField> all_itfs_hs = new HashSet<ITextField>();

        Iterator<TemplateFormParser.FMZonePair> fmzp_iterator = fm_zone_pairs.iterator();
        while (fmzp_iterator.hasNext()) {
            TemplateFormParser.FMZonePair fmzp = fmzp_iterator.next();
            ITextField itf = fmzp.getZone();
            all_itfs_hs.add( itf );
        };
        return all_itfs_hs;
    }

    /** Prints information about the current pieces of the model that
        have been generated via DebugOutput. */
    @Override
    public void describe() {
        String num_candidateFields_string;
        // Lets describe() run before generateCandidates has built m_candidateFields.
        if (m_candidateFields != null) {
            num_candidateFields_string = ""+m_candidateFields.length;
        } else {
            num_candidateFields_string = " (m_candidateFields not constructed yet) ";
        };
        HashSet all_itfs_hs = gatherAllITextFields();
        DebugOutput.println( toString()+" num IFieldModels: "+num_candidateFields_string+
                             " num hypotheses: "+m_fm_zone_pairs.size()+
                             " num ITextFields: "+all_itfs_hs.size() );
    }
    
    /*------------------------------------------------------------
      Overrides of RecordModel methods:
    */
    /**
     *     Not supported by this model.
     *
     *     @param i the index of the variable to get the reference block
     * of
     *     @return always null
     */
    @Override
    public ITextField getRefBlock( int i ) {
        // no way to describe this briefly in an assignment vector?
        return null;
    }

    /** Wrap generateCandidates( ArrayList<TemplateFormParser.FMZonePair> field_model_zone_pair_hypotheses )
        to operate on the FMZonePairs passed into the constructor. */
    public void generateCandidates() {
        // With no pairs, nothing is built and m_candidateFields keeps its previous value.
        if (m_fm_zone_pairs != null) {
            generateCandidates( m_fm_zone_pairs );
        } else {
            DebugOutput.println("LFRFormSolver.generateCandidates has a null m_fm_zone_pairs");
        };
    }

    /**
     * Turn the FieldModel-ITextField hypotheses into, for each
     * IFieldModel variable, an array of candidate ITextField objects,
     * along with the corresponding unary scores and FMZonePairs.
     * <p>
     * m_field_model_to_index_map maps each IFieldModel to its
     * numerical variable index.
     */
    public void generateCandidates(ArrayList<TemplateFormParser.FMZonePair> field_model_zone_pair_hypotheses) {
        // Distinct field models, found by equals(), each becoming one assignment variable.
        m_index_to_field_model_map = new ArrayList<IFieldModel>();
        Iterator<TemplateFormParser.FMZonePair> fmzp_iterator = field_model_zone_pair_hypotheses.iterator();
        while (fmzp_iterator.hasNext()) {
            TemplateFormParser.FMZonePair fmzp = fmzp_iterator.next();
            IFieldModel ifm = fmzp.getFieldModel();
            if (!m_index_to_field_model_map.contains( ifm )) {
                m_index_to_field_model_map.add( ifm );
            };
        };
        /**
         * The length of m_index_to_field_model_map is the number of
         * FieldModels we have, which is the number of variables in the
         * assignment problem.
         */
        int num_ifms = m_index_to_field_model_map.size();
        /** Now sort the IFieldModels so that we always find them in
            the same order. */
        Collections.sort( m_index_to_field_model_map, BaseFieldModel.ms_field_model_name_comparator );

        // create the map from IFieldModel to its index
        m_field_model_to_index_map = new HashMap<IFieldModel, Integer>();
        // Indices are given after sorting, so a model's variable index depends on the name
        // comparator, not on hypothesis order. Collections.sort is stable, so models that compare
        // equal keep their first-seen order.
        for (int ifm_i=0;ifm_i < m_index_to_field_model_map.size(); ifm_i++) {
            IFieldModel ifm = m_index_to_field_model_map.get( ifm_i );
            m_field_model_to_index_map.put( ifm, new Integer( ifm_i ) );
        };

        /** We'll build this nested ArrayList structure up per
            IFieldModel index, and then convert it to the nested
            array m_candidateFields[ifm_i][itf_i]. */
        ArrayList<ITextField>[] ifm_candidate_itf_assignment_listings = new ArrayList[num_ifms];
        /** And this is the very analogous parallel structure to hold
            the corresponding unary scores. */
        m_unary_assignment_score_array = new double[num_ifms][];
        m_fm_zone_pair_array = new TemplateFormParser.FMZonePair[num_ifms][];

        // Temporary holding ArrayList structure for pairs prior to
        // translation to arrays.
        ArrayList<TemplateFormParser.FMZonePair>[] ifm_zone_pair_temp_holder = new ArrayList[num_ifms];

        /** per IFieldModel, maps from ITextField to its candidate
            index. */
        m_candidateFields_zone_index_map = new HashMap[num_ifms];
        /** Temporary ArrayList of the scores, before we have created
            the arrays themselves, indexed by IFieldModel index. */
        ArrayList<Double>[] ifm_zone_score_temp_holder = new ArrayList[num_ifms];

        /** iterate over each hypothesis and add its ITextField, score
            and pair to the listings for its IFieldModel. */
        fmzp_iterator = field_model_zone_pair_hypotheses.iterator();
        while (fmzp_iterator.hasNext()) {
            TemplateFormParser.FMZonePair fmzp = fmzp_iterator.next();
            IFieldModel ifm = fmzp.getFieldModel();
            ITextField itf_zone = fmzp.getZone();
            double score = fmzp.getScore();
            // Every model here was collected from this same list, so the lookup always finds it.
            int ifm_i = m_field_model_to_index_map.get( ifm ).intValue();
            ArrayList<ITextField> this_ifm_candidate_itf_assignment_listings = ifm_candidate_itf_assignment_listings[ifm_i];
            // Per-model holders are created on that model's first hypothesis. Every model index
            // gets one, so none is null when the arrays are built below.
            if (this_ifm_candidate_itf_assignment_listings == null) {
                this_ifm_candidate_itf_assignment_listings = new  java.util.ArrayList<ITextField>  (  );
                ifm_candidate_itf_assignment_listings[ifm_i] = this_ifm_candidate_itf_assignment_listings;

                HashMap<ITextField,Integer> this_ifm_candidateFields_zone_index_map = new HashMap<ITextField,Integer>();
                m_candidateFields_zone_index_map[ifm_i] = this_ifm_candidateFields_zone_index_map;

                ArrayList<Double> this_ifm_zone_score_map = new ArrayList<Double>();
                ifm_zone_score_temp_holder[ifm_i] = this_ifm_zone_score_map;

                ifm_zone_pair_temp_holder[ifm_i] = new ArrayList<TemplateFormParser.FMZonePair>();
            };
            this_ifm_candidate_itf_assignment_listings.add( itf_zone );
            // A candidate's index is its position among its model's hypotheses. For
            // (A,z1),(B,z2),(A,z3), A gets z1→0 and z3→1, and B gets z2→0. If a model lists the
            // same zone twice, both entries stay in the arrays but the map keeps the later index.
            int zone_index_for_this_ifm = this_ifm_candidate_itf_assignment_listings.size() - 1;
            HashMap<ITextField,Integer> this_ifm_candidateFields_zone_index_map = m_candidateFields_zone_index_map[ifm_i];
            this_ifm_candidateFields_zone_index_map.put( itf_zone, new Integer( zone_index_for_this_ifm ) );

            ArrayList<Double> this_ifm_zone_score_map = ifm_zone_score_temp_holder[ifm_i];
            this_ifm_zone_score_map.add( new Double( score ) );

            ArrayList<TemplateFormParser.FMZonePair> this_ifm_fm_zone_pair_array = ifm_zone_pair_temp_holder[ifm_i];
            this_ifm_fm_zone_pair_array.add( fmzp );
        };

        // Use the ArrayList set-up that we've just done to construct
        // the corresponding arrays. Unary scores are stored negated.
        m_candidateFields = new ITextField[num_ifms][];
        for (int ifm_i = 0; ifm_i < num_ifms; ifm_i++) {
            ArrayList<ITextField> this_ifm_candidate_itf_assignment_listings = ifm_candidate_itf_assignment_listings[ifm_i];
            int this_ifm_num_itf_zone_candidates = this_ifm_candidate_itf_assignment_listings.size() ;
            ITextField[] this_ifm_itf_zone_candidate_array = new ITextField[this_ifm_num_itf_zone_candidates];

            ArrayList<Double> this_ifm_zone_score_map = ifm_zone_score_temp_holder[ifm_i];
            ArrayList<TemplateFormParser.FMZonePair> this_ifm_fm_zone_pair_array = ifm_zone_pair_temp_holder[ifm_i];
            m_unary_assignment_score_array[ifm_i] = new double[this_ifm_num_itf_zone_candidates];

            m_fm_zone_pair_array[ifm_i] = new TemplateFormParser.FMZonePair[this_ifm_num_itf_zone_candidates];

            for (int itf_i=0;itf_i < this_ifm_num_itf_zone_candidates; itf_i++) {
                ITextField itf_zone = this_ifm_candidate_itf_assignment_listings.get( itf_i );
                this_ifm_itf_zone_candidate_array[itf_i] = itf_zone;
                
                Double theDouble = this_ifm_zone_score_map.get( itf_i );
                double score = theDouble.doubleValue();
                // The sign is flipped, so a hypothesis score of 0.8 is stored as -0.8. getScore,
                // getBound and getBound2 all work on these negated values.
                m_unary_assignment_score_array[ifm_i][itf_i] = -score;
                m_fm_zone_pair_array[ifm_i][itf_i] = this_ifm_fm_zone_pair_array.get(itf_i);
            };

            m_candidateFields[ifm_i] = this_ifm_itf_zone_candidate_array;
        };
    }

    /** A feasibility test for an assignment (an override from
        RecordModel). */
    @Override
    public Pair<Boolean, FeasibilityHint> isFeasible(int[] variableValues){
        /** We're looking for different IFieldModels whose assigned
            ITextFields share a supporting atom. */
        int[] atoms_used_array = new int[ m_num_atoms ];
        // Only the reference is kept, so later changes the caller makes to the array show through
        // here.
        m_last_feasibility_assignment_tested = variableValues;
        // initialize every atom as unused (-1)
        for (int support_ito_gindex=0;support_ito_gindex<m_num_atoms;support_ito_gindex++) {
            // -1 marks an atom no variable has claimed yet. Variable indices are never negative,
            // so the two cannot be confused.
            atoms_used_array[support_ito_gindex] = -1;
        };
        for (int ifm_i=0;ifm_i<variableValues.length;ifm_i++) {
            int itf_i = variableValues[ifm_i];
            // A negative value leaves the variable unassigned, so it claims no atoms.
            if (itf_i >= 0) {
                ITextField itf = m_candidateFields[ifm_i][itf_i];
                ArrayList<ITextObject> support_itos = itf.getTextObjects();
                Iterator<ITextObject> support_ito_iterator = support_itos.iterator();
                while (support_ito_iterator.hasNext()) {
                    // Assumes every text object of a candidate zone is a RufConcreteObject. Any
                    // other type throws ClassCastException.
                    RufConcreteObject support_rco = (RufConcreteObject) support_ito_iterator.next();
                    int support_ito_gindex = support_rco.getGindex();
                    // Stops at the first shared atom. The hint holds the earlier claimant and the
                    // current variable, e.g. [0,2] when variables 0 and 2 both cover gindex 5.
                    // Both ids are equal if one zone lists the same atom twice.
                    if (atoms_used_array[support_ito_gindex] >= 0) {
                        int[] contending_ftm_ids = new int[2];
                        contending_ftm_ids[0] = atoms_used_array[support_ito_gindex];
                        contending_ftm_ids[1] = ifm_i;
                        FeasibilityHint feasibility_hint = new FeasibilityHint(contending_ftm_ids);
                        Pair<Boolean, FeasibilityHint> result = new Pair<Boolean, FeasibilityHint>( new Boolean (false), feasibility_hint );
                        return result;
                    } else {
                        atoms_used_array[support_ito_gindex] = ifm_i;
                    };
                };
            };
        };
        Pair<Boolean, FeasibilityHint> result = new Pair<Boolean, FeasibilityHint>( new Boolean (true), null );
        return result;
    }

    /** Take a list of FMZonePairs (which we can then convert to
        FieldModel and ITextField) and transform that into an
        assignment variable int vector. */
    public int[] constructVariableAssignmentArrayForAssignmentMappings(ArrayList<TemplateFormParser.FMZonePair> fm_zone_pairs) {
        // -1 marks variables that no pair fills. Such entries are logged but returned as is.
        int[] mapping_array = new int[ m_candidateFields.length ];
        // initialize the array such that we'll know if we've fallen
        // short
        for (int ifm_i=0;ifm_i<mapping_array.length;ifm_i++) {
            mapping_array[ifm_i] = -1;
        };
        Iterator<TemplateFormParser.FMZonePair> fm_zone_pair_iterator = fm_zone_pairs.iterator();
        while (fm_zone_pair_iterator.hasNext()) {
            TemplateFormParser.FMZonePair fmzp = fm_zone_pair_iterator.next();
            IFieldModel ifm = fmzp.getFieldModel();
            // A field model or zone outside the candidates built by generateCandidates gives a
            // null lookup, and unboxing it throws NullPointerException.
            int ifm_i = m_field_model_to_index_map.get( ifm ).intValue();
            // For a repeated field model, only a log line is written; the later pair overwrites
            // the earlier one.
            if (mapping_array[ifm_i] >= 0) {
                DebugOutput.println("constructVariableAssignmentArrayForAssignmentMappings has already encountered ifm "+ifm.toString()+
                                    " index "+ifm_i);
            };
            ITextField itf = fmzp.getZone();
            int itf_i = m_candidateFields_zone_index_map[ifm_i].get( itf ).intValue();
            mapping_array[ifm_i] = itf_i;
        };
        // just a check on the output of this function
        for (int ifm_i=0;ifm_i<mapping_array.length;ifm_i++) {
            if (mapping_array[ifm_i] < 0) {
                DebugOutput.println("constructVariableAssignmentArrayForAssignmentMappings doesn't fill ifm_i = "+ifm_i);
            };
        };
        return mapping_array;
    }

    /** Partial-assignment bound for pruning: the unary score of
        the given value for the given variable. */
    @Override
    public double getBound( int variableIndex, int variableValue ) {
        // variableValue must be a valid candidate index. The -1 that isFeasible accepts would
        // throw here.
        double unary_assignment_score = m_unary_assignment_score_array[variableIndex][variableValue];
        return unary_assignment_score;
    }

    /** Pairwise bound; only the unary score of the second variable
        is used. */
    @Override
    public double getBound2( int rootIndex, int rootValue, int variableIndex, int variableValue )
    {
        double unary_assignment_score = 0;
        // The root variable and its value are ignored.
        unary_assignment_score = m_unary_assignment_score_array[variableIndex][variableValue];
        return unary_assignment_score;
    }

    /** When set, getScore() prints its score breakdown. */
    public boolean m_tell_score = false;
    public int m_getScore_call_count;

    public void setTellScore( boolean val ) { m_tell_score = val; }

    /** An evaluation function for a complete assignment: the sum of
        the unary scores over all variables. */
    @Override
    public double getScore( int[] variableValues ) {
        double unary_assignment_score = 0;
        // Loops over every variable, so each entry must be a valid candidate index. Unlike
        // isFeasible, no -1 is allowed.
        for (int ifm_i=0;ifm_i<m_candidateFields.length;ifm_i++) {
            int itf_i = variableValues[ifm_i];
            double this_fm_zone_i_score = m_unary_assignment_score_array[ifm_i][itf_i];
            unary_assignment_score += this_fm_zone_i_score;
        };

        // Always 0 here; the unused-text penalty enters only through getRecordScore.
        double unused_text_object_score = 0;
        double total_score = unary_assignment_score + unused_text_object_score;

        if (m_tell_score) {
            ArrayUtils.print1dArray( variableValues );
            DebugOutput.println( "unary_score: "+Util.truncateDoubleString(unary_assignment_score, 4 )+
                                 " unused_text_object_score: "+Util.truncateDoubleString(unused_text_object_score, 4 )+
                                 " total_score: "+Util.truncateDoubleString(total_score, 4 ) );
        };
        // Reset to 0 by findBestMatch, so it counts the calls made during the last search.
        m_getScore_call_count ++;
        return total_score;
    }

    /** Retrieve the unary assignment score for an associated
        FieldModel and ITextField. */
    public double getUnaryAssignmentScore(IFieldModel ifm, ITextField itf) {
        // Throws NullPointerException if the model, or the zone for that model, was not among the
        // candidates.
        int ifm_index = m_field_model_to_index_map.get( ifm ).intValue();
        HashMap<ITextField, Integer> this_ifm_candidateFields_zone_index_map = m_candidateFields_zone_index_map[ifm_index];
        int itf_index = this_ifm_candidateFields_zone_index_map.get( itf ).intValue();
        double unary_assignment_score = m_unary_assignment_score_array[ifm_index][itf_index];
        return unary_assignment_score;
    }

    /** Record score for an assignment: the penalty for the support
        atoms left unused by it. */
    @Override
    public double getRecordScore( int[] variableValues ) {
        return tallyUnusedTextObjectScore( variableValues );
    }

    // cost of leaving a text object unused in terms of score
    public double m_unused_text_cost_per_character = .5;

    public void setUnusedTextCostPerCharacter( double val ) {
        m_unused_text_cost_per_character = val;
    }

    /** The result of the last findBestMatch() search. */
    public int[] m_last_search_result;

    /** The negated cost of the support atoms not covered by any
        ITextField in the assignment, charged per character. */
    public double tallyUnusedTextObjectScore( int[] variableValues ) {
        int[] atoms_used_array = new int[ m_num_atoms ];
        double cum_unused_text_object_cost = 0;
        // Also overwrites the assignment recorded by isFeasible.
        m_last_feasibility_assignment_tested = variableValues;
        // initialize every atom as unused (-1)
        for (int support_ito_gindex=0;support_ito_gindex<m_num_atoms;support_ito_gindex++) {
            atoms_used_array[support_ito_gindex] = -1;
        };
        for (int ifm_i=0;ifm_i<variableValues.length;ifm_i++) {
            int itf_i = variableValues[ifm_i];
            if (itf_i >= 0) {
                ITextField itf = m_candidateFields[ifm_i][itf_i];
                ArrayList<ITextObject> support_itos = itf.getTextObjects();
                Iterator<ITextObject> support_ito_iterator = support_itos.iterator();
                while (support_ito_iterator.hasNext()) {
                    RufConcreteObject support_rco = (RufConcreteObject) support_ito_iterator.next();
                    int support_ito_gindex = support_rco.getGindex();
                    // Overlaps are not checked here; a later variable simply overwrites the claim,
                    // and the atom still counts as covered.
                    atoms_used_array[support_ito_gindex] = ifm_i;
                };
            };
        };
        // With a cost of 0.5, uncovered atoms "Total" (5 characters) and "12" (2 characters) give
        // 3.5, returned as -3.5.
        for (int support_ito_gindex=0;support_ito_gindex<m_num_atoms;support_ito_gindex++) {
            if (atoms_used_array[support_ito_gindex] < 0) {
                ITextObject ito = (ITextObject) m_atom_gindex_array[support_ito_gindex];
                int this_to_nchars = ito.getText().length();
                double this_unused_text_object_cost = this_to_nchars * m_unused_text_cost_per_character;
                cum_unused_text_object_cost += this_unused_text_object_cost;
            };
        };
        // Negated like the unary scores. With a nonnegative cost per character, the result is at
        // most 0, and exactly 0 when every atom is covered.
        return -cum_unused_text_object_cost;
    }

    /** Version of tallyUnusedTextObjectScore( int[] variableValues )
        that charges every ITextObject in the given list as unused. */
    public double tallyUnusedTextObjectScore ( ArrayList<ITextObject> ito_list ) {
        // The list is not deduplicated, so an object appearing twice is charged twice.
        double cum_unused_text_object_score = 0;
        Iterator<ITextObject> ito_iterator = ito_list.iterator();
        while (ito_iterator.hasNext()) {
            ITextObject ito = ito_iterator.next();
            int this_to_nchars = ito.getText().length();
            double this_to_unused_chars_score = this_to_nchars * m_unused_text_cost_per_character;
            cum_unused_text_object_score += this_to_unused_chars_score;
        }
        return -cum_unused_text_object_score;
    }

    /** This function does the actual searching to find the optimal
        assignment, and then converts that back to FMZonePairs and
        returns that. */
    public ArrayList<TemplateFormParser.FMZonePair> findBestMatch(ArrayList<TemplateFormParser.FMZonePair> fm_zone_pair_hypotheses) {
        // Rebuilds every index map. int[] assignments made against an earlier build may no longer
        // match.
        generateCandidates( fm_zone_pair_hypotheses );

        DiscreteOptimizerBFLS optimizer = new DiscreteOptimizerBFLS();

        optimizer.setMaxIterations( 15000 );
        optimizer.setReportInterval( 1000 );

        // This object supplies all three models the optimizer asks for.
        optimizer.setModels( this, this, this );
        m_getScore_call_count = 0;
        // On a null result, null is returned and m_last_search_result keeps its previous value.
        int[] search_result = optimizer.search( -1e+6 );

        if (search_result == null) {
            return null;
        }

        boolean tell_score_storage = m_tell_score;
        m_last_search_result = search_result;
        ArrayList<TemplateFormParser.FMZonePair> result_mapping = pullOutFMZonePairsForAssignment( search_result );
        return result_mapping;
    }

    /** This is a simplified version of findBestMatch( ArrayList<TemplateFormParser.FMZonePair> fm_zone_pair_hypotheses ),
        which gets the best match for each pivot, as found via
        DiscreteOptimizerPivotedBFLS. */
    public ArrayList<ArrayList<TemplateFormParser.FMZonePair>> findAllBestMatches(ArrayList<TemplateFormParser.FMZonePair> fm_zone_pair_hypotheses) {
        // Variable 0 is the one passed as the pivot to the optimizer.
        int iRoot = 0;
        generateCandidates( fm_zone_pair_hypotheses );
        DiscreteOptimizerPivotedBFLS optimizer = new DiscreteOptimizerPivotedBFLS();
        optimizer.setMaxIterations( 10000 );
        optimizer.setMaxFeasibleIterations( 10000 );
        optimizer.setModels( this, this, this );
        // Keeps the top 1 solution for each pivot value.
        ArrayList<PairComparableByFirst<Double, TopNList<Solution>>> results = optimizer.findSeveralForEachPivot( 1, iRoot );
        ArrayList<ArrayList<TemplateFormParser.FMZonePair>> result_mappings = extractMappingsFromOptimizerResults( results );
        return result_mappings;
    }
    
    /** Convert a set of optimizer results in the form of
        PairComparableByFirst<Double, TopNList<Solution>> into an
        ArrayList of ArrayList<TemplateFormParser.FMZonePair>, using
        the top solution of each result. */
    public ArrayList<ArrayList<TemplateFormParser.FMZonePair>> extractMappingsFromOptimizerResults(ArrayList<PairComparableByFirst<Double, TopNList<Solution>>> optimizer_results) {
        ArrayList<ArrayList<TemplateFormParser.FMZonePair>> result_mappings = new ArrayList<ArrayList<TemplateFormParser.FMZonePair>>(  );
        Iterator<PairComparableByFirst<Double, TopNList<Solution>>> optimizer_result_iterator = optimizer_results.iterator();
        while (optimizer_result_iterator.hasNext()) {
            PairComparableByFirst<Double, TopNList<Solution>> optimizer_result = optimizer_result_iterator.next();
            TopNList<Solution> optimizer_topn_solutions = optimizer_result.second;
            // Only the first solution of each list is converted; any others are dropped.
            Solution optimizer_top_solution = optimizer_topn_solutions.getFirst();
            int[] solution_assignment = optimizer_top_solution.m_Label;
            ArrayList<TemplateFormParser.FMZonePair> result_mapping = pullOutFMZonePairsForAssignment( solution_assignment );
            result_mappings.add( result_mapping );
        };
        return result_mappings;
    }

    /** Convert an int[] describing an assignment into an ArrayList
        of FMZonePairs. */
    public ArrayList<TemplateFormParser.FMZonePair> pullOutFMZonePairsForAssignment(int[] solution_assignment) {
        ArrayList<TemplateFormParser.FMZonePair> fmzp_solution_list = new ArrayList<TemplateFormParser.FMZonePair>();
        for (int ifm_i=0;ifm_i<solution_assignment.length;ifm_i++) {
            int itf_i = solution_assignment[ifm_i];
            // Needs a full assignment with no -1 entries. The result has one pair per variable, in
            // variable-index order, which follows the field-model name sort.
            TemplateFormParser.FMZonePair fmzp = m_fm_zone_pair_array[ifm_i][itf_i];
            fmzp_solution_list.add( fmzp );
        };
        return fmzp_solution_list;
    }

    //----------------------------------------------------------------------------
    // methods not used by this model.

    @Override
    public double getNormalizedFinalScore( ITextField[] fields ) {
        // Always 0 for this model.
        return 0;
    }
    
    @Override
    public String getNormalizedFinalScoreString( ITextField[] fields ) {
        return ""; // nothing noteworthy
    }

    //----------------------------------------------------------------------------

    /** Types of score calculators. */
    public enum ScoreCalculatorType { EB, ES, CP };

    /**
     * Static, so one setting is shared by every instance in the process.
     */
    private static ScoreCalculatorType m_scoreCalculatorType = ScoreCalculatorType.EB;

    public static ScoreCalculatorType getScoreCalculatorType( ) {
        return m_scoreCalculatorType;
    }

    public static void setScoreCalculatorType( ScoreCalculatorType type ) {
        m_scoreCalculatorType = type;
    }
    
}
