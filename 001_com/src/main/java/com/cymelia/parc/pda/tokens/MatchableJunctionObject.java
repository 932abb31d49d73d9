package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class MatchableJunctionObject extends JunctionObject
        implements IRelationCosts {

    /**
     * Equals the number of ends and sets the length of m_mj_mappings_to_ends.
     */
    public int m_i_degree;
    public int m_i_n_canonical_model_interpretations;
    
    public float m_interpretation_cost_array[] = null;
    public float m_interpretation_belief_array[] = null;
    
    public ArrayList<ModelJunction> m_mapped_model_junctions = null;
    
    public ArrayList<ModelJunction> m_mj_mappings_to_ends[];

    public float m_f_relation_vector[] = null;

    
    public DList getMappedModelJunctions_dl() {
    	return Util.arrayListToDList(m_mapped_model_junctions);
    }
    /**
     * Returns the field itself, so changes made by a caller show up in this object.
     */
    public ArrayList<ModelJunction> getMappedModelJunctions() {
    	return m_mapped_model_junctions;
    }

    @Override
    public int getDegree() {
    	return m_i_degree;
    }
    
    /**
     * One shared instance is enough because the predicate holds no state.
     */
    public static RelationCostStructSortPredicate rcs_sort_predicate =
        new RelationCostStructSortPredicate();
    
    public RelationCostStruct m_rcs_most_likely_interp = null;
    
    public int m_i_interp_to_display = -1;
    
    
    /**
     * The location is the average of the ends' locations. It is set before init because init
     * builds the bounding box from the pose.
     */
    public MatchableJunctionObject(DList dl_ends_in) {
    	setSelfSelectable(true);  
    	DList end_list = dl_ends_in;
    	Point ave_loc = TokenGeometry.averageTokensLocsDL(end_list);
    	m_pose.setX(ave_loc.getXf());
    	m_pose.setY(ave_loc.getYf());
    	ArrayList al_ends = Util.dListToArrayList(dl_ends_in);
    	init(al_ends);
    } 
    /**
     * Same as the DList constructor: the location must be set before init builds the bounding box.
     */
    public MatchableJunctionObject(ArrayList<EndToken> al_ends_in) {
    	setSelfSelectable(true);  
    	ArrayList<EndToken> end_list = al_ends_in;
    	Point ave_loc = TokenGeometry.averageTokensLocs(end_list);
    	m_pose.setX(ave_loc.getXf());
    	m_pose.setY(ave_loc.getYf());
    	init(al_ends_in);
    }

    /**
     * Puts the ends into canonical order. The first end is the one whose endpoint orientation is
     * closest to 0. Each later end is the one with the smallest clockwise difference from the end
     * placed just before it. The list must not be empty: with no ends, storing the first end
     * overruns the zero-length m_end_array. Every end must be a SimpleEndToken, or the casts
     * throw.
     */
    public void init(ArrayList<EndToken> al_ends_in) {
    	m_end_array = new EndToken[al_ends_in.size()];
    	m_end_list = new ArrayList<EndToken>();  // ends are in canonical order in this list
    	
    	m_i_degree = al_ends_in.size();
    	// Ends are removed from this shallow copy as they are placed, so the caller's list keeps
    	// its order. That list is walked again below to hook each end to this junction.
    	ArrayList<EndToken> end_list_clone = (ArrayList<EndToken>)al_ends_in.clone();
    	// 10000 only has to exceed any real orientation difference, so that the first end tested
    	// always wins the first comparison.
    	float best_or_diff = 10000.0f, or_diff;
    	SimpleEndToken best_end = null;
    	int end_array_index = 0;
    	//first find the edge that has the lowest orientation difference
    	Iterator et_iterator = end_list_clone.iterator();
    	while (et_iterator.hasNext()) {
    		SimpleEndToken end = (SimpleEndToken) et_iterator.next();
    		or_diff = Fmath.abs(end.getEndpointOrientation());  // difference from orientation 0
    		// Strict less-than keeps the earlier end on a tie, so equal orientations are settled
    		// by input order.
    		if (or_diff < best_or_diff) {
    			best_end = end;
    			best_or_diff = or_diff;
    		}
    	}
    	m_end_list.add(best_end);
    	m_end_array[end_array_index++] = best_end;
    	end_list_clone.remove(best_end);
    	float current_or;
    	// then repeatedly take the end with the smallest clockwise difference from the last one taken
    	while (end_list_clone.size() > 0) {
    		// Each pass places one end, so this loop runs degree minus one times. m_end_list and
    		// m_end_array always hold the same ends in the same order.
    		et_iterator = end_list_clone.iterator();
    		current_or = ((SimpleEndToken)m_end_list.get(m_end_list.size() - 1)).getEndpointOrientation();
    		best_or_diff = 10000.0f;
    		while (et_iterator.hasNext()) {
    			SimpleEndToken end = (SimpleEndToken) et_iterator.next();
    			// The difference is measured from the last end placed, not from the first, so the
    			// order steps from neighbour to neighbour.
    			float or_diff1 = Geometry.clockwiseMeasuredDirection(current_or - 
    					Geometry.straightenOutOrientation(end.getEndpointOrientation(), current_or));

    			if (or_diff1 < best_or_diff) {
    				best_or_diff = or_diff1;
    				best_end = end;
    			}
    		}
    		m_end_list.add(best_end);
    		m_end_array[end_array_index++] = best_end;
    		end_list_clone.remove(best_end);
    	}
    	// Orientation, length and aspect ratio are fixed values here. Only x and y come from the
    	// ends, and the constructors set them before init runs. The bounding box is built after
    	// this, so it sees the final pose.
    	m_pose.setOr(0.0f);
    	m_pose.setLength(10.0f);
    	m_pose.setAspectRatio(1.0f);
    	m_bbox = new BoundingBox(m_pose);

    	m_mapped_model_junctions = new ArrayList<ModelJunction>();

    	// default ModelJunctions of canonical type F, one per end
    	
    	m_mj_mappings_to_ends = new ArrayList[m_i_degree];  
    	// Every end starts with exactly one default type F model junction. It is held both in that
    	// end's own list and in m_mapped_model_junctions.
    	for (int end_index = 0; end_index < m_i_degree; ++end_index) {
    		ModelJunction default_f_mj =  createDefaultTypeFModelJunctionForEnd(end_index);
    		m_mj_mappings_to_ends[end_index] = new ArrayList<ModelJunction>();
    		m_mj_mappings_to_ends[end_index].add(default_f_mj);
    		m_mapped_model_junctions.add(default_f_mj);
    	}
    	
    	et_iterator = al_ends_in.iterator();  // ends are hooked up to all of their JOs
    	while (et_iterator.hasNext()) {
    		SimpleEndToken end = (SimpleEndToken) et_iterator.next();
    		end.addJunctionParticipatedIn(this);
    	}  
    }
    
    /**
     * This junction is bound to this object. The static variant below builds the same one-end type
     * F junction with no object attached.
     */
    public ModelJunction createDefaultTypeFModelJunctionForEnd(int end_index) {	
    	int default_f_mj_end_mapping[] = new int[1];
    	default_f_mj_end_mapping[0] = end_index;
    	ModelJunction default_f_mj = ModelJunction.returnNewModelJunctionOfTypeMappedToMatchableJunctionObject(MJ_TYPE_F, this, default_f_mj_end_mapping);
    	default_f_mj.setDefaultTypeF(true);
    	return default_f_mj;
    }
    
    public static ModelJunction createDefaultTypeFModelJunctionForEndJOUnspecified(int end_index) {	
    	int default_f_mj_end_mapping[] = new int[1];
    	default_f_mj_end_mapping[0] = end_index;
    	ModelJunction default_f_mj = new ModelJunction(MJ_TYPE_F, default_f_mj_end_mapping);
    	default_f_mj.setDefaultTypeF(true);
    	return default_f_mj;
    }

    public static DList formMatchableJunctionObjectsFromCOs_dl(DList cos_list) {
    	DList jos = new DList();  
    	// clear all the end links first
    	CurvilinearObject.clearICOsEndLinks_dl(cos_list);
    	int count = 0;
    	// This sets a global feature size before the closures are formed, and it stays set after
    	// return.
    	TokenGeometry.setSmallestFeatureSize(2.0f);
    	DList ends = CurvilinearObject.gatherICOsEnds_dl(cos_list);
    	DList ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends, 0);
    	SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
    	Enumeration iterator = ends_trclosures.elements();
    	while (iterator.hasMoreElements()) {
    		DList trclosure = (DList)iterator.nextElement();
    		// Empty closures and closures of 6 or more ends are dropped without notice.
    		if (trclosure.size() > 0 && trclosure.size() < 6) {   // act as if max JO degree is 5
    			MatchableJunctionObject jo = new MatchableJunctionObject(trclosure);
    			jos.add(jo);
    			++count;
    		}
    	}
    	DebugOutput.println("MJO " + count) ;
    	return jos;
    }


    /**
     * Same steps as the DList version above. Only the end list is converted to a DList for
     * SimpleEndLink.
     */
    public static ArrayList<MatchableJunctionObject> formMatchableJunctionObjectsFromCOs(ArrayList<ICurvilinearObject> cos_list) {
    	ArrayList<MatchableJunctionObject> mjos = new ArrayList<MatchableJunctionObject>();  
    	// clear all the end links first
    	CurvilinearObject.clearICOsEndLinks(cos_list);
    	int count = 0;
    	TokenGeometry.setSmallestFeatureSize(2.0f);
    	ArrayList<EndToken> ends = CurvilinearObject.gatherICOsEnds(cos_list);
    	DList ends_dl = Util.arrayListToDList((ArrayList)ends);
    	DList ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends_dl, 0);
    	SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
    	Enumeration iterator = ends_trclosures.elements();
    	while (iterator.hasMoreElements()) {
    		DList trclosure = (DList)iterator.nextElement();
    		// Empty closures and closures of 6 or more ends are dropped without notice.
    		if (trclosure.size() > 0 && trclosure.size() < 6) {   // act as if max JO degree is 5
    			MatchableJunctionObject jo = new MatchableJunctionObject(trclosure);
    			mjos.add(jo);
    			++count;
    		}
    	}
    	DebugOutput.println("MJO " + count) ;
    	return mjos;
    }


    @Override
    public void describe() {
    	Iterator<EndToken> et_iterator = m_end_list.iterator();
    	DebugOutput.print(toString() + " loc: (" + m_pose.getXf() + ", " + m_pose.getYf() + ") ends: ") ;
    	while (et_iterator.hasNext()) {
    		EndToken end = (EndToken) et_iterator.next();
    		DebugOutput.print(" " + end.toString()) ;
    	}
    	DebugOutput.println(" ") ;

    	DebugOutput.print("MJ mappings: ");
    	for (int end_index = 0; end_index < m_i_degree; ++end_index) {
    		DebugOutput.print(end_index + ": ");
    		Iterator<ModelJunction> mj_iterator = m_mj_mappings_to_ends[end_index].iterator();
    		while (mj_iterator.hasNext()) {
    			ModelJunction mj = mj_iterator.next();
    			DebugOutput.print(" " + mj.toString() );
    		}
    		DebugOutput.print("  ");
    	}
    	DebugOutput.println(" ") ;
    }
    
    /**
     * This is a non-static inner class, so each instance needs an enclosing
     * MatchableJunctionObject.
     */
    public class RelationCostStruct {
        public int m_interpretation_index;
        public JunctionPrototypeInterpretation m_jpi;
        public float m_interpretation_cost;
        
        public RelationCostStruct(int interpretation_index, JunctionPrototypeInterpretation jpi, float interpretation_cost) {
            m_interpretation_index = interpretation_index;
            m_jpi = jpi;
            m_interpretation_cost = interpretation_cost;
        }
    }
    
    static class RelationCostStructSortPredicate implements BinaryPredicate {
        public RelationCostStructSortPredicate() {}

        @Override
        public boolean execute(Object first, Object second) {
          RelationCostStruct rcs1 = ((RelationCostStruct)first);
          RelationCostStruct rcs2 = ((RelationCostStruct)second);
          
          // Equal costs give false in both directions. Sorting with this puts the cheapest
          // interpretation first.
          if (rcs1.m_interpretation_cost < rcs2.m_interpretation_cost)
              return true;
          else
              return false;
        }
    }

    public static class JunctionPrototypeInterpretation {
        
        public String m_str_name;
        public int m_degree;
        public ArrayList<ModelJunction> m_jpi_mapped_model_junctions;
        public ArrayList<ModelJunction> m_jpi_mj_mappings_to_ends[];
        
        public JunctionPrototypeInterpretation(String name, int degree) {
            ArrayList<ModelJunction> al_mj_in = new ArrayList<ModelJunction>();
            initialize(name, degree, al_mj_in);
        }
        
        public JunctionPrototypeInterpretation(String name, int degree, ModelJunction mj1) {
            ArrayList<ModelJunction> al_mj_in = new ArrayList<ModelJunction>();
            al_mj_in.add(mj1);
            initialize(name, degree, al_mj_in);
        }
        
        public JunctionPrototypeInterpretation(String name, int degree, ModelJunction mj1, ModelJunction mj2) {
            ArrayList<ModelJunction> al_mj_in = new ArrayList<ModelJunction>();
            al_mj_in.add(mj1);
            al_mj_in.add(mj2);
            initialize(name, degree, al_mj_in);
        }
        
        public JunctionPrototypeInterpretation(String name, int degree, ModelJunction mj1, ModelJunction mj2, ModelJunction mj3) {
            ArrayList<ModelJunction> al_mj_in = new ArrayList<ModelJunction>();
            al_mj_in.add(mj1);
            al_mj_in.add(mj2);
            al_mj_in.add(mj3);
            initialize(name, degree, al_mj_in);
        }
        
        public JunctionPrototypeInterpretation(String name, int degree, ModelJunction mj1, ModelJunction mj2, ModelJunction mj3, ModelJunction mj4) {
            ArrayList<ModelJunction> al_mj_in = new ArrayList<ModelJunction>();
            al_mj_in.add(mj1);
            al_mj_in.add(mj2);
            al_mj_in.add(mj3);
            al_mj_in.add(mj4);
            initialize(name, degree, al_mj_in);
        }
        
        public JunctionPrototypeInterpretation(String name, int degree, ModelJunction mj1, ModelJunction mj2, ModelJunction mj3, ModelJunction mj4, ModelJunction mj5) {
            ArrayList<ModelJunction> al_mj_in = new ArrayList<ModelJunction>();
            al_mj_in.add(mj1);
            al_mj_in.add(mj2);
            al_mj_in.add(mj3);
            al_mj_in.add(mj4);
            al_mj_in.add(mj5);
            initialize(name, degree, al_mj_in);
        }
        
        public JunctionPrototypeInterpretation(String name, int degree, DList constituent_model_junction_list) {
            initialize(name, degree, Util.dListToArrayList(constituent_model_junction_list));
        }
        public JunctionPrototypeInterpretation(String name, int degree, ArrayList<ModelJunction> constituent_model_junction_list) {
            initialize(name, degree, constituent_model_junction_list);
        }
        
        /**
         * Each entry of a model junction's end mapping must be an end index below degree, or the
         * per-end lookup throws. A model junction that spans several ends is added to the list of
         * each of them.
         */
        public void initialize(String name, int degree, ArrayList<ModelJunction> constituent_model_junction_list) {
            m_str_name = name;
            m_jpi_mapped_model_junctions = new ArrayList<ModelJunction>();
            m_degree = degree;
            m_jpi_mj_mappings_to_ends = new ArrayList[degree];
            int this_jo_end_index;
            for (this_jo_end_index = 0; this_jo_end_index < degree; ++this_jo_end_index) {
            	m_jpi_mj_mappings_to_ends[this_jo_end_index] = new ArrayList<ModelJunction>();
            }
            Iterator<ModelJunction> mj_iterator = constituent_model_junction_list.iterator();
            while (mj_iterator.hasNext()) {
                ModelJunction mj = mj_iterator.next();
                m_jpi_mapped_model_junctions.add(mj);
                int mj_end_mapping[] = mj.getModelEndMapping();
                for (int mj_end_i = 0; mj_end_i < mj.getDegree(); ++mj_end_i) {
                	this_jo_end_index = mj_end_mapping[mj_end_i];
                	m_jpi_mj_mappings_to_ends[this_jo_end_index].add(mj);
                }
            }
            // ends not covered by any model junction get a default type F one
            for (this_jo_end_index = 0; this_jo_end_index < degree; ++this_jo_end_index) {
            	// Default type F junctions added here go only into the per-end lists, not into
            	// m_jpi_mapped_model_junctions. The outer init adds them to both.
            	ArrayList m_jpi_mj_mappings_to_ends_for_this_jo_end_index = m_jpi_mj_mappings_to_ends[this_jo_end_index];
            	if (m_jpi_mj_mappings_to_ends_for_this_jo_end_index.size() == 0) {
            		ModelJunction default_f_mj =  MatchableJunctionObject.createDefaultTypeFModelJunctionForEndJOUnspecified(this_jo_end_index);
            		m_jpi_mj_mappings_to_ends_for_this_jo_end_index.add(default_f_mj);
            	}
            }

        }
        
        public ArrayList<ModelJunction> getMappedModelJunctions() {
            return m_jpi_mapped_model_junctions;
        }
        
        public ArrayList<ModelJunction>[] getMappingsToEnds() {
            return m_jpi_mj_mappings_to_ends;
        }
        
        
        public String getName() {
            return m_str_name;
        }
        
        public void describe() {
            Iterator<ModelJunction> mj_iterator = m_jpi_mapped_model_junctions.iterator();
            DebugOutput.print(getName() + "  ") ;
            while (mj_iterator.hasNext()) {
                ModelJunction mj = mj_iterator.next();
                DebugOutput.print(mj.toString() + " ") ;
            }
            DebugOutput.println(" ") ;
        }
    }

    
    public static final int MJ_TYPE_F = 0;
    public static final int MJ_TYPE_L = 1;
    public static final int MJ_TYPE_I = 2;
    public static final int MJ_TYPE_T = 3;
    public static final int MJ_TYPE_Y = 4;
    public static final int MJ_TYPE_Q = 5;
    
    public final static int junction_type_to_degree_array[] = new int[] {1, 2, 2, 3, 3, 4};
    /**
     * Indexed by degree 0 to 4. For degree 1, new int[1] holds 0, which is MJ_TYPE_F. For degree
     * 4, the 5 is MJ_TYPE_Q.
     */
    public final static int junction_degree_to_possible_type_array[][] = 
        new int[][] {new int[0], new int[1], new int[] {MJ_TYPE_L, MJ_TYPE_I}, new int[] {MJ_TYPE_T, MJ_TYPE_Y}, new int[] {5} };
    
    
    /**
     * Equals the last index of junction_degree_to_possible_type_array. The builders above still
     * accept closures of 5 ends.
     */
    public final static int m_max_degree_handled = 4;
    
    /**
     * Java zero-fills this array, so JPI_F1's single F end maps to end 0. It must stay declared
     * before JPI_F1, because static fields are initialized in textual order.
     */
    public static final int[] JPI_F1_mapping = new int[1];
    public static final JunctionPrototypeInterpretation JPI_F1 = new JunctionPrototypeInterpretation("JPI_F1", 1, new ModelJunction(MJ_TYPE_F, JPI_F1_mapping));
    
    public static final int N_DEGREE_1_PROTOTYPE_INTERPRETATIONS = 1;
    
    public static final JunctionPrototypeInterpretation DEGREE_1_PROTOTYPE_INTERPRETATIONS[] = {
        JPI_F1
    };
    
    public static final int[] JPI_F1F2_1F_mapping = new int[1];
    public static final int[] JPI_F1F2_2F_mapping = new int[] {1};
    /**
     * Two separate F junctions cover ends 0 and 1, so no end is left for a default.
     */
    public static final JunctionPrototypeInterpretation JPI_F1F2 = new JunctionPrototypeInterpretation("JPI_F1F2", 2, new ModelJunction(MJ_TYPE_F, JPI_F1F2_1F_mapping), new ModelJunction(MJ_TYPE_F, JPI_F1F2_2F_mapping));
    
    /**
     * Each blank final like this must be assigned exactly once in a static initializer before
     * class initialization completes.
     */
    public static final int[] JPI_I12_1I_mapping;
    public static final JunctionPrototypeInterpretation JPI_I12;
    
    public static final int[] JPI_L12_1L_mapping;
    public static final JunctionPrototypeInterpretation JPI_L12;

    public static final int N_DEGREE_2_PROTOTYPE_INTERPRETATIONS = 3;
    public static final JunctionPrototypeInterpretation DEGREE_2_PROTOTYPE_INTERPRETATIONS[];

    public static final int[] JPI_F1F2F3_1F_mapping;
    public static final int[] JPI_F1F2F3_2F_mapping;
    public static final int[] JPI_F1F2F3_3F_mapping;
    public static final JunctionPrototypeInterpretation JPI_F1F2F3;

    public static final int[] JPI_T123_1T_mapping;
    public static final JunctionPrototypeInterpretation JPI_T123;
    public static final int[] JPI_T231_1T_mapping;
    public static final JunctionPrototypeInterpretation JPI_T231;
    public static final int[] JPI_T312_1T_mapping;
    public static final JunctionPrototypeInterpretation JPI_T312;
    public static final int[] JPI_Y123_1Y_mapping;
    public static final JunctionPrototypeInterpretation JPI_Y123;

    public static final int[] JPI_I23F1_1I_mapping;
    public static final int[] JPI_I23F1_1F_mapping;
    public static final JunctionPrototypeInterpretation JPI_I23F1;
    public static final int[] JPI_I13F2_1I_mapping;
    public static final int[] JPI_I13F2_1F_mapping;
    public static final JunctionPrototypeInterpretation JPI_I13F2;
    public static final int[] JPI_I12F3_1I_mapping;
    public static final int[] JPI_I12F3_1F_mapping;
    public static final JunctionPrototypeInterpretation JPI_I12F3;

    public static final int[] JPI_L23F1_1L_mapping;
    public static final int[] JPI_L23F1_1F_mapping;
    public static final JunctionPrototypeInterpretation JPI_L23F1;
    public static final int[] JPI_L13F2_1L_mapping;
    public static final int[] JPI_L13F2_1F_mapping;
    public static final JunctionPrototypeInterpretation JPI_L13F2;
    public static final int[] JPI_L12F3_1L_mapping;
    public static final int[] JPI_L12F3_1F_mapping;
    public static final JunctionPrototypeInterpretation JPI_L12F3;

    public static final int[] JPI_I13L12_1I_mapping;
    public static final int[] JPI_I13L12_1L_mapping;
    public static final JunctionPrototypeInterpretation JPI_I13L12;
    public static final int[] JPI_I12L23_1I_mapping;
    public static final int[] JPI_I12L23_1L_mapping;
    public static final JunctionPrototypeInterpretation JPI_I12L23;
    public static final int[] JPI_I23L13_1I_mapping;
    public static final int[] JPI_I23L13_1L_mapping;
    public static final JunctionPrototypeInterpretation JPI_I23L13;
    public static final int[] JPI_I12L13_1I_mapping;
    public static final int[] JPI_I12L13_1L_mapping;
    
}
