/*
 * Builds junctions from groups of curve end tokens and scores how well combinations of model
 * junctions of types F, L, I, T, Y and Q explain each one. The static builders gather the ends of
 * the given curvilinear objects, group related ends into local closures and turn each closure of
 * one to five ends into an instance. Each instance's init puts the ends in canonical order and
 * gives every end a default F model junction. stuffRelationVector caches pairwise proximity and
 * alignment qualities in m_f_relation_vector; every cost method reads that cache, so it must be
 * filled first. Static per-degree prototype interpretations are then costed, ranked and drawn in a
 * utility window.
 */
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
import com.cymelia.parc.pda.gui.UtilityViewWindow;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.gui.InteractionPane;
import javax.swing.JFrame;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.LineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import java.util.Iterator;

/**
 * Implements IRelationCosts by keeping two mirrored views of the accepted model junctions: a flat
 * list and one list per end. acceptModelJunctionMapping and withdrawModelJunctionMapping keep both
 * views in step, so after either call every end still has at least one entry.
 */
public class MatchableJunctionObject extends JunctionObject
        implements IRelationCosts {

    /**
     * Number of ends, fixed in init from the input list size. It selects every per-degree table
     * below. The interpretation methods refuse degrees above 4, and degrees above 5 fall outside
     * relation_vector_size_table.
     */
    public int m_i_degree;
    public int m_i_n_canonical_model_interpretations;
    
    /**
     * Cached cost of each prototype interpretation of this degree, indexed like
     * jpi_array_array[m_i_degree]. It stays null until assignPrototypeInterpretationCosts fills
     * it; gatherOkInterps and showInterps recompute it only while it is null.
     */
    public float m_interpretation_cost_array[] = null;
    public float m_interpretation_belief_array[] = null;
    
    /**
     * Flat list of the model junctions currently explaining this junction, default F ones
     * included. mjMappingMatchesJPI, the tally methods and the model slot accessors all read this
     * list.
     */
    public ArrayList<ModelJunction> m_mapped_model_junctions = null;
    
    /**
     * Per-end lists indexed by canonical end position: entry k holds every accepted model junction
     * whose end mapping names end k. The I-related checks in the pairwise cost read these lists.
     */
    public ArrayList<ModelJunction> m_mj_mappings_to_ends[];

    /**
     * Cache of pairwise end relations, two floats per end pair: proximity quality at the pair's
     * starting index and alignment quality in the slot right after it. stuffRelationVector
     * allocates it lazily and refills it; every cost method either calls that first or relies on a
     * caller having done so.
     */
    public float m_f_relation_vector[] = null;

    
    /**
     * Returns the mapped model junctions converted to a JGL DList through Util.arrayListToDList,
     * for callers that work with DLists.
     */
    public DList getMappedModelJunctions_dl() {
    	return Util.arrayListToDList(m_mapped_model_junctions);
    }
    /**
     * Returns the live list, so a caller that edits it bypasses the per-end lists in
     * m_mj_mappings_to_ends.
     */
    public ArrayList<ModelJunction> getMappedModelJunctions() {
    	return m_mapped_model_junctions;
    }

    /**
     * Reports the end count fixed in init.
     */
    @Override
    public int getDegree() {
    	return m_i_degree;
    }
    
    /**
     * One shared comparator instance, used by showInterps to sort RelationCostStruct entries by
     * ascending cost. It holds no state, so one instance serves all sorts.
     */
    public static RelationCostStructSortPredicate rcs_sort_predicate =
        new RelationCostStructSortPredicate();
    
    /**
     * Cache for getMostLikelyInterp; null means no choice has been made yet.
     */
    public RelationCostStruct m_rcs_most_likely_interp = null;
    
    /**
     * Prototype index chosen for display by getInterpIndexToDisplay; -1 means none has been chosen
     * yet.
     */
    public int m_i_interp_to_display = -1;
    
    
    /**
     * Builds a junction from a JGL DList of end tokens. The position is the average location of
     * the ends, computed on the DList before the list is converted and handed to init. The
     * elements must be SimpleEndToken objects, since init casts each one.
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
     * Does the same as the DList constructor but reads an ArrayList directly. The caller's list is
     * not reordered, because init sorts a clone.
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
     * Orders the ends canonically, fixes the pose and seeds the model junction mappings. Every end
     * index elsewhere in this class refers to this order. At least one end is required: with an
     * empty list no best end is found, and the first store goes past the zero-length m_end_array.
     */
    public void init(ArrayList<EndToken> al_ends_in) {
    	// m_end_array and m_end_list receive the same ends in the same order. End mappings index
    	// the array directly, while stuffRelationVector walks the list.
    	m_end_array = new EndToken[al_ends_in.size()];
    	m_end_list = new ArrayList<EndToken>();  // ends are in canonical order in this list
    	
    	m_i_degree = al_ends_in.size();
    	// Works on a clone so picked ends can be removed from it. The caller's list is left whole
    	// and is walked again at the end to register this junction with each end.
    	ArrayList<EndToken> end_list_clone = (ArrayList<EndToken>)al_ends_in.clone();
    	// 10000 is a starting bound for the search. Because the comparison is strictly less-than,
    	// the first end found wins a tie.
    	float best_or_diff = 10000.0f, or_diff;
    	SimpleEndToken best_end = null;
    	int end_array_index = 0;
    	//first find the edge that has the lowest orientation difference
    	Iterator et_iterator = end_list_clone.iterator();
    	while (et_iterator.hasNext()) {
    		SimpleEndToken end = (SimpleEndToken) et_iterator.next();
    		// The first canonical end is the one whose endpoint orientation is closest to 0 in
    		// absolute value. For orientations 0.3, -0.1 and 2.0 it picks the -0.1 end.
    		or_diff = Fmath.abs(end.getEndpointOrientation());  // difference from orientation 0
    		if (or_diff < best_or_diff) {
    			best_end = end;
    			best_or_diff = or_diff;
    		}
    	}
    	// Each picked end is removed from the clone, so it is placed once, and the loop below runs
    	// degree minus one rounds.
    	m_end_list.add(best_end);
    	m_end_array[end_array_index++] = best_end;
    	end_list_clone.remove(best_end);
    	float current_or;
    	// then repeatedly take the end with the smallest clockwise difference from the last one taken
    	while (end_list_clone.size() > 0) {
    		et_iterator = end_list_clone.iterator();
    		// The reference is the orientation of the end placed last. The order is therefore
    		// built as a chain, each step measured from its predecessor rather than from the first
    		// end.
    		current_or = ((SimpleEndToken)m_end_list.get(m_end_list.size() - 1)).getEndpointOrientation();
    		best_or_diff = 10000.0f;
    		while (et_iterator.hasNext()) {
    			SimpleEndToken end = (SimpleEndToken) et_iterator.next();
    			// Each candidate's orientation is first brought near the reference by
    			// Geometry.straightenOutOrientation, and the difference is then measured with
    			// Geometry.clockwiseMeasuredDirection. The candidate with the smallest measured
    			// value becomes the next canonical end.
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
    	// The pose is a fixed marker around the averaged location: orientation 0, length 10 and
    	// aspect ratio 1. The bounding box is derived from that pose.
    	m_pose.setOr(0.0f);
    	m_pose.setLength(10.0f);
    	m_pose.setAspectRatio(1.0f);
    	m_bbox = new BoundingBox(m_pose);

    	// Each end starts with its own default type F model junction, present in both the flat
    	// list and that end's list. A fresh degree 3 junction therefore holds three F entries,
    	// with mappings {0}, {1} and {2}.
    	m_mapped_model_junctions = new ArrayList<ModelJunction>();

    	// default ModelJunctions of canonical type F, one per end
    	
    	m_mj_mappings_to_ends = new ArrayList[m_i_degree];  
    	for (int end_index = 0; end_index < m_i_degree; ++end_index) {
    		ModelJunction default_f_mj =  createDefaultTypeFModelJunctionForEnd(end_index);
    		m_mj_mappings_to_ends[end_index] = new ArrayList<ModelJunction>();
    		m_mj_mappings_to_ends[end_index].add(default_f_mj);
    		m_mapped_model_junctions.add(default_f_mj);
    	}
    	
    	// Registration walks the caller's original list rather than the canonical order. Every end
    	// records this junction through addJunctionParticipatedIn, whatever its canonical
    	// position.
    	et_iterator = al_ends_in.iterator();  // ends are hooked up to all of their JOs
    	while (et_iterator.hasNext()) {
    		SimpleEndToken end = (SimpleEndToken) et_iterator.next();
    		end.addJunctionParticipatedIn(this);
    	}  
    }
    
    /**
     * Creates the placeholder F junction for one end through the ModelJunction factory that ties
     * it to this object. The default flag lets acceptModelJunctionMapping recognise the
     * placeholder and drop it once a real model junction covers that end.
     */
    public ModelJunction createDefaultTypeFModelJunctionForEnd(int end_index) {	
    	int default_f_mj_end_mapping[] = new int[1];
    	default_f_mj_end_mapping[0] = end_index;
    	ModelJunction default_f_mj = ModelJunction.returnNewModelJunctionOfTypeMappedToMatchableJunctionObject(MJ_TYPE_F, this, default_f_mj_end_mapping);
    	default_f_mj.setDefaultTypeF(true);
    	return default_f_mj;
    }
    
    /**
     * Static variant used by prototype interpretations. The F junction is built without an owning
     * junction object, because each prototype is a shared static instance for its degree.
     */
    public static ModelJunction createDefaultTypeFModelJunctionForEndJOUnspecified(int end_index) {	
    	int default_f_mj_end_mapping[] = new int[1];
    	default_f_mj_end_mapping[0] = end_index;
    	ModelJunction default_f_mj = new ModelJunction(MJ_TYPE_F, default_f_mj_end_mapping);
    	default_f_mj.setDefaultTypeF(true);
    	return default_f_mj;
    }

    /**
     * Builds junctions from the ends of a DList of curvilinear objects, in a fixed order of steps.
     * Old end links are cleared and the feature size is set on TokenGeometry. The ends are then
     * gathered and grouped by SimpleEndLink.formLocalTrclosuresOfRelatedEnds, and links are
     * established for those groups. Only after that is each group turned into a junction.
     */
    public static DList formMatchableJunctionObjectsFromCOs_dl(DList cos_list) {
    	DList jos = new DList();  
    	// clear all the end links first
    	CurvilinearObject.clearICOsEndLinks_dl(cos_list);
    	int count = 0;
    	TokenGeometry.setSmallestFeatureSize(2.0f);
    	DList ends = CurvilinearObject.gatherICOsEnds_dl(cos_list);
    	// The same closure list is used both to set up the end links and to build the junctions,
    	// so each junction's ends are exactly the members of one closure.
    	DList ends_trclosures = SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends, 0);
    	SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures, 0);
    	Enumeration iterator = ends_trclosures.elements();
    	while (iterator.hasMoreElements()) {
    		DList trclosure = (DList)iterator.nextElement();
    		// Empty closures and closures of six or more ends are skipped. Degree 5 junctions are
    		// still built, although the prototype interpretation tables stop at degree 4.
    		if (trclosure.size() > 0 && trclosure.size() < 6) {   // act as if max JO degree is 5
    			MatchableJunctionObject jo = new MatchableJunctionObject(trclosure);
    			jos.add(jo);
    			++count;
    		}
    	}
    	// count always equals jos.size(); it only feeds this debug line.
    	DebugOutput.println("MJO " + count) ;
    	return jos;
    }


    /**
     * ArrayList counterpart of the DList builder. The ends are converted to a DList because the
     * SimpleEndLink grouping calls take DLists, so each closure still reaches the DList
     * constructor.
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
    		if (trclosure.size() > 0 && trclosure.size() < 6) {   // act as if max JO degree is 5
    			MatchableJunctionObject jo = new MatchableJunctionObject(trclosure);
    			mjos.add(jo);
    			++count;
    		}
    	}
    	DebugOutput.println("MJO " + count) ;
    	return mjos;
    }


    /**
     * Prints the location, the ends in canonical order and, for each end index, every model
     * junction in its per-end list, default F ones included.
     */
    @Override
    public void describe() {
    	Iterator<EndToken> et_iterator = m_end_list.iterator();
    	DebugOutput.print(toString() + " loc: (" + m_pose.getXf() + ", " + m_pose.getYf() + ") ends: ") ;
    	while (et_iterator.hasNext()) {
    		EndToken end = et_iterator.next();
    		DebugOutput.print(" " + end.toString()) ;
    	}
    	DebugOutput.println(" ") ;

    	DebugOutput.print("MJ mappings: ");
    	// Loops over end positions rather than the flat list, so a junction covering several ends
    	// is printed once for each end it covers.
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
     * Result record for one prototype interpretation: its index in the degree's prototype array,
     * the prototype itself and its cost. As a non-static inner class it needs an enclosing
     * instance, which gatherOkInterps and chooseMostLikelyInterp supply.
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
    
    /**
     * Ordering for JGL Sorting.sort. It returns true only when the first cost is strictly lower,
     * which yields ascending order; equal costs compare false both ways and so count as
     * equivalent.
     */
    static class RelationCostStructSortPredicate implements BinaryPredicate {
        public RelationCostStructSortPredicate() {}

        @Override
        public boolean execute(Object first, Object second) {
          RelationCostStruct rcs1 = ((RelationCostStruct)first);
          RelationCostStruct rcs2 = ((RelationCostStruct)second);
          
          if (rcs1.m_interpretation_cost < rcs2.m_interpretation_cost)
              return true;
          else
              return false;
        }
    }

    /**
     * A named pattern of model junctions over the ends of a junction of a given degree. It keeps
     * the same two views as the enclosing class: a flat list and per-end lists. The end mappings
     * of its model junctions are canonical end indices and must lie below the degree.
     */
    public static class JunctionPrototypeInterpretation {
        
        /**
         * getName returns this full name, for example "JPI_I23F1". lookupJPI accepts the JPI_
         * prefix only for degree 4 names.
         */
        public String m_str_name;
        public int m_degree;
        public ArrayList<ModelJunction> m_jpi_mapped_model_junctions;
        public ArrayList<ModelJunction> m_jpi_mj_mappings_to_ends[];
        
        /**
         * The constructors taking zero to five model junctions only collect them into a list for
         * initialize.
         */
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
        
        /**
         * Converts the DList with Util.dListToArrayList and then shares the ArrayList path.
         */
        public JunctionPrototypeInterpretation(String name, int degree, DList constituent_model_junction_list) {
            initialize(name, degree, Util.dListToArrayList(constituent_model_junction_list));
        }
        public JunctionPrototypeInterpretation(String name, int degree, ArrayList<ModelJunction> constituent_model_junction_list) {
            initialize(name, degree, constituent_model_junction_list);
        }
        
        /**
         * Fills the per-end lists from each model junction's end mapping, then gives every end
         * that no junction covers a static default F. Those defaults go only into the per-end
         * lists, never into the flat list. The cost code that reads the flat list therefore sees
         * only the listed junctions, while per-end lookups still find an entry for every end.
         */
        public void initialize(String name, int degree, ArrayList<ModelJunction> constituent_model_junction_list) {
            m_str_name = name;
            m_jpi_mapped_model_junctions = new ArrayList<ModelJunction>();
            m_degree = degree;
            // The per-end array is sized by the degree, so a mapping index at or above the degree
            // throws ArrayIndexOutOfBoundsException.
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
            	ArrayList m_jpi_mj_mappings_to_ends_for_this_jo_end_index = m_jpi_mj_mappings_to_ends[this_jo_end_index];
            	// Example: a degree 3 prototype built only from an L on ends 0 and 1 would receive
            	// a default F on end 2 here.
            	if (m_jpi_mj_mappings_to_ends_for_this_jo_end_index.size() == 0) {
            		ModelJunction default_f_mj =  MatchableJunctionObject.createDefaultTypeFModelJunctionForEndJOUnspecified(this_jo_end_index);
            		m_jpi_mj_mappings_to_ends_for_this_jo_end_index.add(default_f_mj);
            	}
            }

        }
        
        /**
         * Returns the live list of a static prototype, shared by every junction that reads it.
         */
        public ArrayList<ModelJunction> getMappedModelJunctions() {
            return m_jpi_mapped_model_junctions;
        }
        
        /**
         * Returns the live per-end array, shared in the same way as the flat list.
         */
        public ArrayList<ModelJunction>[] getMappingsToEnds() {
            return m_jpi_mj_mappings_to_ends;
        }
        
        
        public String getName() {
            return m_str_name;
        }
        
        /**
         * Prints the name followed by each listed model junction; defaults added by initialize are
         * not printed, because they are not in the flat list.
         */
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

    
    /**
     * Model junction type codes. They also index junction_type_to_degree_array.
     */
    public static final int MJ_TYPE_F = 0;
    public static final int MJ_TYPE_L = 1;
    public static final int MJ_TYPE_I = 2;
    public static final int MJ_TYPE_T = 3;
    public static final int MJ_TYPE_Y = 4;
    public static final int MJ_TYPE_Q = 5;
    
    /**
     * Number of ends each type covers, indexed by type code: F 1, L 2, I 2, T 3, Y 3, Q 4.
     */
    public final static int junction_type_to_degree_array[] = new int[] {1, 2, 2, 3, 3, 4};
    /**
     * Types possible for each junction degree, indexed by degree. The degree 1 entry, new int[1],
     * holds a single 0, which is MJ_TYPE_F. The degree 4 entry lists 5, which is MJ_TYPE_Q. The
     * degree 0 entry is empty.
     */
    public final static int junction_degree_to_possible_type_array[][] = 
        new int[][] {new int[0], new int[1], new int[] {MJ_TYPE_L, MJ_TYPE_I}, new int[] {MJ_TYPE_T, MJ_TYPE_Y}, new int[] {5} };
    
    
    /**
     * Highest degree that has prototype tables. The interpretation methods check this bound before
     * indexing jpi_array_array.
     */
    public final static int m_max_degree_handled = 4;
    
    /**
     * new int[1] holds {0}, so JPI_F1 maps its single F to end 0.
     */
    public static final int[] JPI_F1_mapping = new int[1];
    public static final JunctionPrototypeInterpretation JPI_F1 = new JunctionPrototypeInterpretation("JPI_F1", 1, new ModelJunction(MJ_TYPE_F, JPI_F1_mapping));
    
    public static final int N_DEGREE_1_PROTOTYPE_INTERPRETATIONS = 1;

  /**
   * The DEGREE_n arrays fix the order shared by interpretation indices, cost array slots and, for
   * degrees 2 and 3, the JDIInterp display tables.
   */
  public static final JunctionPrototypeInterpretation[] DEGREE_1_PROTOTYPE_INTERPRETATIONS =
  {MatchableJunctionObject.JPI_F1};

    
    /**
     * Prototype names use 1-based end numbers, while mapping arrays use 0-based canonical indices:
     * F1 maps to {0}, F2 to {1}.
     */
    public static final int[] JPI_F1F2_1F_mapping = new int[1];
    public static final int[] JPI_F1F2_2F_mapping = new int[] {1};

  public static final JunctionPrototypeInterpretation JPI_F1F2 =
  new JunctionPrototypeInterpretation( "JPI_F1F2", 2,
              new ModelJunction( MJ_TYPE_F, MatchableJunctionObject.JPI_F1F2_1F_mapping ),
              new ModelJunction( MJ_TYPE_F, MatchableJunctionObject.JPI_F1F2_2F_mapping ) );

  /**
   * I12 covers ends 0 and 1. With two ends this is the only pair, so JPI_I12 and JPI_L12 differ
   * only in type.
   */
  public static final int[] JPI_I12_1I_mapping = { 0, 1 };
  public static final JunctionPrototypeInterpretation JPI_I12 =
  new JunctionPrototypeInterpretation( "JPI_I12", 2,
              new ModelJunction( MJ_TYPE_I, JPI_I12_1I_mapping ) );
  public static final int[] JPI_L12_1L_mapping = { 0, 1 };
  public static final JunctionPrototypeInterpretation JPI_L12 =
  new JunctionPrototypeInterpretation( "JPI_L12", 2,
              new ModelJunction( MJ_TYPE_L, JPI_L12_1L_mapping ) );

    /**
     * Must equal the length of DEGREE_2_PROTOTYPE_INTERPRETATIONS and the degree 2 entry of
     * num_prototype_interpretations_per_junction_degree_table.
     */
    public static final int N_DEGREE_2_PROTOTYPE_INTERPRETATIONS = 3;

  public static final JunctionPrototypeInterpretation[] DEGREE_2_PROTOTYPE_INTERPRETATIONS =
  {JPI_F1F2, JPI_I12, JPI_L12};

  public static final int[] JPI_F1F2F3_1F_mapping = { 0 };
  public static final int[] JPI_F1F2F3_2F_mapping = { 1 };
  public static final int[] JPI_F1F2F3_3F_mapping = { 2 };

  public static final JunctionPrototypeInterpretation JPI_F1F2F3 =
  new JunctionPrototypeInterpretation( "JPI_F1F2F3", 3,
              new ModelJunction( MJ_TYPE_F, JPI_F1F2F3_1F_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_F1F2F3_2F_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_F1F2F3_3F_mapping ) );

  /**
   * For a T, the first two mapped ends are the pair the cost code treats as aligned and draws as
   * the bar; the third is the stem. T123, T231 and T312 move the stem to canonical end 2, 0 and 1
   * respectively.
   */
  public static final int[] JPI_T123_1T_mapping = { 0, 1, 2 };
  public static final JunctionPrototypeInterpretation JPI_T123 =
  new JunctionPrototypeInterpretation( "JPI_T123", 3,
              new ModelJunction( MJ_TYPE_T, JPI_T123_1T_mapping ) );

  public static final int[] JPI_T231_1T_mapping = { 1, 2, 0 };
  public static final JunctionPrototypeInterpretation JPI_T231 =
  new JunctionPrototypeInterpretation( "JPI_T231", 3,
              new ModelJunction( MJ_TYPE_T, JPI_T231_1T_mapping ) );

  public static final int[] JPI_T312_1T_mapping = { 2, 0, 1 };
  public static final JunctionPrototypeInterpretation JPI_T312 =
  new JunctionPrototypeInterpretation( "JPI_T312", 3,
              new ModelJunction( MJ_TYPE_T, JPI_T312_1T_mapping ) );

  /**
   * One Y prototype is enough for degree 3, because the cost code treats all three Y pairs alike:
   * proximity for every pair and no alignment term.
   */
  public static final int[] JPI_Y123_1Y_mapping = { 0, 1, 2 };
  public static final JunctionPrototypeInterpretation JPI_Y123 =
  new JunctionPrototypeInterpretation( "JPI_Y123", 3,
              new ModelJunction( MJ_TYPE_Y, JPI_Y123_1Y_mapping ) );

  public static final int[] JPI_I23F1_1I_mapping = { 1, 2 };
  public static final int[] JPI_I23F1_1F_mapping = { 0 };

  public static final JunctionPrototypeInterpretation JPI_I23F1 =
  new JunctionPrototypeInterpretation( "JPI_I23F1", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I23F1_1I_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_I23F1_1F_mapping ) );

  public static final int[] JPI_I13F2_1I_mapping = { 0, 2 };
  public static final int[] JPI_I13F2_1F_mapping = { 1 };

  public static final JunctionPrototypeInterpretation JPI_I13F2 =
  new JunctionPrototypeInterpretation( "JPI_I13F2", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I13F2_1I_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_I13F2_1F_mapping ) );

  public static final int[] JPI_I12F3_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12F3_1F_mapping = { 2 };

  public static final JunctionPrototypeInterpretation JPI_I12F3 =
  new JunctionPrototypeInterpretation( "JPI_I12F3", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I12F3_1I_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_I12F3_1F_mapping ) );

  public static final int[] JPI_L23F1_1L_mapping = { 1, 2 };
  public static final int[] JPI_L23F1_1F_mapping = { 0 };

  public static final JunctionPrototypeInterpretation JPI_L23F1 =
  new JunctionPrototypeInterpretation( "JPI_L23F1", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L23F1_1L_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_L23F1_1F_mapping ) );

  /**
   * L13 is written as {2, 0}. The cost code sorts each pair before indexing the relation vector,
   * so {2, 0} and {0, 2} cost the same there.
   */
  public static final int[] JPI_L13F2_1L_mapping = { 2, 0 };
  public static final int[] JPI_L13F2_1F_mapping = { 1 };

  public static final JunctionPrototypeInterpretation JPI_L13F2 =
  new JunctionPrototypeInterpretation( "JPI_L13F2", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L13F2_1L_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_L13F2_1F_mapping ) );

  public static final int[] JPI_L12F3_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12F3_1F_mapping = { 2 };

  public static final JunctionPrototypeInterpretation JPI_L12F3 =
  new JunctionPrototypeInterpretation( "JPI_L12F3", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L12F3_1L_mapping ),
              new ModelJunction( MJ_TYPE_F, JPI_L12F3_1F_mapping ) );

  public static final int[] JPI_I13L12_1I_mapping = { 0, 2 };
  public static final int[] JPI_I13L12_1L_mapping = { 0, 1 };

  public static final JunctionPrototypeInterpretation JPI_I13L12 =
  new JunctionPrototypeInterpretation( "JPI_I13L12", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I13L12_1I_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_I13L12_1L_mapping ) );

  public static final int[] JPI_I12L23_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12L23_1L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_I12L23 =
  new JunctionPrototypeInterpretation( "JPI_I12L23", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I12L23_1I_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_I12L23_1L_mapping ) );

  public static final int[] JPI_I23L13_1I_mapping = { 1, 2 };
  public static final int[] JPI_I23L13_1L_mapping = { 2, 0 };

  public static final JunctionPrototypeInterpretation JPI_I23L13 =
  new JunctionPrototypeInterpretation( "JPI_I23L13", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I23L13_1I_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_I23L13_1L_mapping ) );

  public static final int[] JPI_I12L13_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12L13_1L_mapping = { 2, 0 };

	/**
	 * Holds one int[7] stroke instruction per stroke, in the layout decoded by
	 * drawInterpretationStroke. The constructors collect one to four instructions and keep each
	 * array by reference.
	 */
	public static class JDIInterp
	{
		public int[][] m_jdi_items;

		public JDIInterp(int[] item1) {
			m_jdi_items = new int[1][];
			m_jdi_items[0] = item1;
		}
		
		public JDIInterp(int[] item1, int[] item2) {
			m_jdi_items = new int[2][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
		}

		public JDIInterp(int[] item1, int[] item2, int[] item3) {
			m_jdi_items = new int[3][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
			m_jdi_items[2] = item3;
		}

		public JDIInterp(int[] item1, int[] item2, int[] item3, int[] item4) {
			m_jdi_items = new int[4][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
			m_jdi_items[2] = item3;
			m_jdi_items[3] = item4;
		}
		
	}

  public static final JunctionPrototypeInterpretation JPI_I12L13 =
  new JunctionPrototypeInterpretation( "JPI_I12L13", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I12L13_1I_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_I12L13_1L_mapping ) );

  public static final int[] JPI_I23L12_1I_mapping = { 1, 2 };
  public static final int[] JPI_I23L12_1L_mapping = { 0, 1 };

  public static final JunctionPrototypeInterpretation JPI_I23L12 =
  new JunctionPrototypeInterpretation( "JPI_I23L12", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I23L12_1I_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_I23L12_1L_mapping ) );

  public static final int[] JPI_I13L23_1I_mapping = { 2, 0 };
  public static final int[] JPI_I13L23_1L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_I13L23 =
  new JunctionPrototypeInterpretation( "JPI_I13L23", 3,
              new ModelJunction( MJ_TYPE_I, JPI_I13L23_1I_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_I13L23_1L_mapping ) );

  /**
   * The two L's share one end: in L13L23 they cover {2, 0} and {1, 2} and meet at end 2.
   */
  public static final int[] JPI_L13L23_1L_mapping = { 2, 0 };
  public static final int[] JPI_L13L23_2L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_L13L23 =
  new JunctionPrototypeInterpretation( "JPI_L13L23", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L13L23_1L_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_L13L23_2L_mapping ) );

  public static final int[] JPI_L12L13_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12L13_2L_mapping = { 2, 0 };

  public static final JunctionPrototypeInterpretation JPI_L12L13 =
  new JunctionPrototypeInterpretation( "JPI_L12L13", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L12L13_1L_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_L12L13_2L_mapping ) );

  public static final int[] JPI_L12L23_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12L23_2L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_L12L23 =
  new JunctionPrototypeInterpretation( "JPI_L12L23", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L12L23_1L_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_L12L23_2L_mapping ) );

  /**
   * JPI_L12L13L23 uses three L's, one per pair, so every end belongs to two of them.
   */
  public static final int[] JPI_L12L13L23_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12L13L23_2L_mapping = { 2, 0 };
  public static final int[] JPI_L12L13L23_3L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_L12L13L23 =
  new JunctionPrototypeInterpretation( "JPI_L12L13L23", 3,
              new ModelJunction( MJ_TYPE_L, JPI_L12L13L23_1L_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_L12L13L23_2L_mapping ),
              new ModelJunction( MJ_TYPE_L, JPI_L12L13L23_3L_mapping ) );

  public static final int[] JPI_I12L13L23_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12L13L23_1L_mapping = { 2, 0 };
  public static final int[] JPI_I12L13L23_2L_mapping = { 1, 2 };

	/**
	 * Declared blank final here and assigned in the static block below. Java runs field
	 * initializers and static blocks in source order, so the mapping arrays above are already set
	 * when the block builds this prototype.
	 */
	public static final JunctionPrototypeInterpretation JPI_I12L13L23;

	public static final int[] JPI_I23L12L13_1I_mapping;
	public static final int[] JPI_I23L12L13_1L_mapping;
	public static final int[] JPI_I23L12L13_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I23L12L13;


	public static final int[] JPI_I13L12L23_1I_mapping;
	public static final int[] JPI_I13L12L23_1L_mapping;
	public static final int[] JPI_I13L12L23_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L12L23;

	public static final int[] JPI_I12I13_1I_mapping;
	public static final int[] JPI_I12I13_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I12I13;

	public static final int[] JPI_I12I23_1I_mapping;
	public static final int[] JPI_I12I23_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I12I23;

	public static final int[] JPI_I13I23_1I_mapping;
	public static final int[] JPI_I13I23_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13I23;

	
	/**
	 * Must match the length of DEGREE_3_PROTOTYPE_INTERPRETATIONS, which the static block builds
	 * with 27 entries.
	 */
	public static final int N_DEGREE_3_PROTOTYPE_INTERPRETATIONS = 27;
	
	/**
	 * Assigned in the static block once all degree 3 prototypes exist.
	 */
	public static final JunctionPrototypeInterpretation[] DEGREE_3_PROTOTYPE_INTERPRETATIONS;
			
	/**
	 * Holds the same value as m_max_degree_handled.
	 */
	public static final int mfi_max_junction_degree_handled = 4;
	
	/**
	 * Indexed by degree: how many prototypes jpi_array_array holds for that degree. The loops
	 * trust this count rather than the array length.
	 */
	public static int[] num_prototype_interpretations_per_junction_degree_table;
				
	/**
	 * Indexed by degree. Entry 0 is null, so a degree 0 junction has no prototype array.
	 */
	public static JunctionPrototypeInterpretation[][] jpi_array_array;

	public static final int[] JPI_F1F2F3F4_1F_mapping;
	public static final int[] JPI_F1F2F3F4_2F_mapping;
	public static final int[] JPI_F1F2F3F4_3F_mapping;
	public static final int[] JPI_F1F2F3F4_4F_mapping;
	public static final JunctionPrototypeInterpretation JPI_F1F2F3F4;

	public static final int[] JPI_Q1234_1Q_mapping;
	public static final JunctionPrototypeInterpretation JPI_Q1234;

	public static final int[] JPI_T241F3_1T_mapping;
	public static final int[] JPI_T241F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T241F3;

	public static final int[] JPI_T123F4_1T_mapping;
	public static final int[] JPI_T123F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T123F4;

	public static final int[] JPI_T234F1_1T_mapping;
	public static final int[] JPI_T234F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T234F1;

	public static final int[] JPI_T134F2_1T_mapping;
	public static final int[] JPI_T134F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T134F2;

	public static final int[] JPI_L12L34_1L_mapping;
	public static final int[] JPI_L12L34_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L34;

	public static final int[] JPI_L23L14_1L_mapping;
	public static final int[] JPI_L23L14_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L23L14;

	public static final int[] JPI_I13F2F4_1I_mapping;
	public static final int[] JPI_I13F2F4_1F_mapping;
	public static final int[] JPI_I13F2F4_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13F2F4;

	public static final int[] JPI_I24F1F3_1I_mapping;
	public static final int[] JPI_I24F1F3_1F_mapping;
	public static final int[] JPI_I24F1F3_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24F1F3;

	public static final int[] JPI_L12F3F4_1L_mapping;
	public static final int[] JPI_L12F3F4_1F_mapping;
	public static final int[] JPI_L12F3F4_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12F3F4;

	public static final int[] JPI_L23F1F4_1L_mapping;
	public static final int[] JPI_L23F1F4_1F_mapping;
	public static final int[] JPI_L23F1F4_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L23F1F4;

	public static final int[] JPI_L34F1F2_1L_mapping;
	public static final int[] JPI_L34F1F2_1F_mapping;
	public static final int[] JPI_L34F1F2_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L34F1F2;

	public static final int[] JPI_L14F2F3_1L_mapping;
	public static final int[] JPI_L14F2F3_1F_mapping;
	public static final int[] JPI_L14F2F3_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L14F2F3;

	public static final int[] JPI_L14L34F2_1L_mapping;
	public static final int[] JPI_L14L34F2_2L_mapping;
	public static final int[] JPI_L14L34F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L14L34F2;

	public static final int[] JPI_L12L14F3_1L_mapping;
	public static final int[] JPI_L12L14F3_2L_mapping;
	public static final int[] JPI_L12L14F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L14F3;

	public static final int[] JPI_L12L23F4_1L_mapping;
	public static final int[] JPI_L12L23F4_2L_mapping;
	public static final int[] JPI_L12L23F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L23F4;

	public static final int[] JPI_L23L34F1_1L_mapping;
	public static final int[] JPI_L23L34F1_2L_mapping;
	public static final int[] JPI_L23L34F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L23L34F1;

	public static final int[] JPI_I13L23F4_1I_mapping;
	public static final int[] JPI_I13L23F4_1L_mapping;
	public static final int[] JPI_I13L23F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L23F4;

	public static final int[] JPI_I13L12F4_1I_mapping;
	public static final int[] JPI_I13L12F4_1L_mapping;
	public static final int[] JPI_I13L12F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L12F4;

	public static final int[] JPI_I24L23F1_1I_mapping;
	public static final int[] JPI_I24L23F1_1L_mapping;
	public static final int[] JPI_I24L23F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L23F1;

	public static final int[] JPI_I24L34F1_1I_mapping;
	public static final int[] JPI_I24L34F1_1L_mapping;
	public static final int[] JPI_I24L34F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L34F1;

	public static final int[] JPI_I13L34F2_1I_mapping;
	public static final int[] JPI_I13L34F2_1L_mapping;
	public static final int[] JPI_I13L34F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L34F2;

	public static final int[] JPI_I13L14F2_1I_mapping;
	public static final int[] JPI_I13L14F2_1L_mapping;
	public static final int[] JPI_I13L14F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L14F2;

	public static final int[] JPI_I24L12F3_1I_mapping;
	public static final int[] JPI_I24L12F3_1L_mapping;
	public static final int[] JPI_I24L12F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L12F3;

	public static final int[] JPI_I24L14F3_1I_mapping;
	public static final int[] JPI_I24L14F3_1L_mapping;
	public static final int[] JPI_I24L14F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L14F3;

	public static final int[] JPI_L12L23L34L14_1L_mapping;
	public static final int[] JPI_L12L23L34L14_2L_mapping;
	public static final int[] JPI_L12L23L34L14_3L_mapping;
	public static final int[] JPI_L12L23L34L14_4L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L23L34L14;

	public static final int[] JPI_I13I24_1I_mapping;
	public static final int[] JPI_I13I24_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13I24;

	/**
	 * Must match the 28 entries of DEGREE_4_PROTOTYPE_INTERPRETATIONS.
	 */
	public static final int N_DEGREE_4_PROTOTYPE_INTERPRETATIONS = 28;

	public static final JunctionPrototypeInterpretation[] DEGREE_4_PROTOTYPE_INTERPRETATIONS;
	
	/**
	 * The jdi_ fields hold stroke tables used only for display. They are package-private and set
	 * in the static block.
	 */
	static int[] jdi_I12_item1;
	static JDIInterp jdi_I12;

	static int[] jdi_L12_item1;
	static JDIInterp jdi_L12;

	static int[] jdi_F1F2_item1;
	static int[] jdi_F1F2_item2;
	static JDIInterp jdi_F1F2;

	/**
	 * Display recipes for degree 2, in the order of DEGREE_2_PROTOTYPE_INTERPRETATIONS, so an
	 * interpretation index selects its drawing.
	 */
	public static JDIInterp[] jdi_interps_2j;
	
	static final int ddf = 3;
		
	static int[] jdi_F1F2F3_item1;
	static int[] jdi_F1F2F3_item2;
	static int[] jdi_F1F2F3_item3;
	static JDIInterp jdi_F1F2F3;
	
	static int[] jdi_T123_item1;
	static JDIInterp jdi_T123;

	static int[] jdi_T231_item1;
	static JDIInterp jdi_T231;

	static int[] jdi_T132_item1;
	static JDIInterp jdi_T132;

	static int[] jdi_Y123_item1;
	static JDIInterp jdi_Y123;

	static int[] jdi_I23F1_item1;
	static int[] jdi_I23F1_item2;
	static JDIInterp jdi_I23F1;

	static int[] jdi_I13F2_item1;
	static int[] jdi_I13F2_item2;
	static JDIInterp jdi_I13F2;

	static int[] jdi_I12F3_item1;
	static int[] jdi_I12F3_item2;
	static JDIInterp jdi_I12F3;

	static int[] jdi_L23F1_item1;
	static int[] jdi_L23F1_item2;
	static JDIInterp jdi_L23F1;

	static int[] jdi_L13F2_item1;
	static int[] jdi_L13F2_item2;
	static JDIInterp jdi_L13F2;

	static int[] jdi_L12F3_item1;
	static int[] jdi_L12F3_item2;
	static JDIInterp jdi_L12F3;

	static int[] jdi_I13L12_item1;
	static int[] jdi_I13L12_item2;
	static JDIInterp jdi_I13L12;
	
	static int[] jdi_I12L23_item1;
	static int[] jdi_I12L23_item2;
	static JDIInterp jdi_I12L23;

	static int[] jdi_I23L13_item1;
	static int[] jdi_I23L13_item2;
	static JDIInterp jdi_I23L13;

	static int[] jdi_I12L13_item1;
	static int[] jdi_I12L13_item2;
	static JDIInterp jdi_I12L13;

	static int[] jdi_I23L12_item1;
	static int[] jdi_I23L12_item2;
	static JDIInterp jdi_I23L12;

	static int[] jdi_I13L23_item1;
	static int[] jdi_I13L23_item2;
	static JDIInterp jdi_I13L23;

	static int[] jdi_L13L23_item1;
	static int[] jdi_L13L23_item2;
	static JDIInterp jdi_L13L23;

	static int[] jdi_L12L13_item1;
	static int[] jdi_L12L13_item2;
	static JDIInterp jdi_L12L13;

	static int[] jdi_L12L23_item1;
	static int[] jdi_L12L23_item2;
	static JDIInterp jdi_L12L23;

	static int[] jdi_L12L13L23_item1;
	static int[] jdi_L12L13L23_item2;
	static int[] jdi_L12L13L23_item3;
	static JDIInterp jdi_L12L13L23;

	static int[] jdi_I12L13L23_item1;
	static int[] jdi_I12L13L23_item2;
	static int[] jdi_I12L13L23_item3;
	static JDIInterp jdi_I12L13L23;

	static int[] jdi_I23L12L13_item1;
	static int[] jdi_I23L12L13_item2;
	static int[] jdi_I23L12L13_item3;
	static JDIInterp jdi_I23L12L13;

		
	static int[] jdi_I13L12L23_item1;
	static int[] jdi_I13L12L23_item2;
	static int[] jdi_I13L12L23_item3;
	static JDIInterp jdi_I13L12L23;

	static int[] jdi_I12I13_item1;
	static int[] jdi_I12I13_item2;
	static JDIInterp jdi_I12I13;

	static int[] jdi_I12I23_item1;
	static int[] jdi_I12I23_item2;
	static JDIInterp jdi_I12I23;

	static int[] jdi_I13I23_item1;
	static int[] jdi_I13I23_item2;
	static JDIInterp jdi_I13I23;

	/**
	 * Display recipes for degree 3. There is no degree 4 table, so degree 4 interpretations show
	 * only their cost.
	 */
	public static JDIInterp[] jdi_interps_3j;
		
		
	/**
	 * Window most recently opened by showInterps; each call replaces it.
	 */
	public static UtilityViewWindow m_uvw;
	/**
	 * Each interpretation is drawn in a square cell of this many pixels, with display_cell_spacing
	 * pixels between cells.
	 */
	public static final int display_cell_dim = 50;
	public static final int display_cell_spacing = 10;
	/**
	 * Length in pixels of each drawn end, measured from the cell's centre along the end's
	 * orientation.
	 */
	public static final float end_display_length = 20f;
	
	public static int[] relation_vector_size_table;
	public static int[][] relation_vector_starting_index_table_degree_2;
	public static int[][] relation_vector_starting_index_table_degree_3;
	public static int[][] relation_vector_starting_index_table_degree_4;
	
	/**
	 * Global trace switch: when true, the cost methods print each step through DebugOutput. It is
	 * shared by all instances.
	 */
	public static boolean m_tell_assign;

	/**
	 * Global multiplier for assessModelJunctionConstraintDissatisfaction. The static block sets it
	 * to 4, and setConstraintDissatisfactionCostFactor can change it.
	 */
	public static float CONSTRAINT_DISSATISFACTION_COST_FACTOR;

    /**
     * Indexed by degree: the number of unordered end pairs, n(n-1)/2, for example 6 for degree 4.
     */
    public static int[] n_pairs_per_degree_table;
    /**
     * Numbering of end pairs (a, b) with a < b, row by row, for degrees 2 to 7. Cells with a >= b
     * hold -1.
     */
    public static int[][] upperRightTableIndex_2;
    public static int[][] upperRightTableIndex_3;
    public static int[][] upperRightTableIndex_4;
    public static int[][] upperRightTableIndex_5;
    public static int[][] upperRightTableIndex_6;
    public static int[][] upperRightTableIndex_7;

  static {
    JPI_I12L13L23 =
    new JunctionPrototypeInterpretation( "JPI_I12L13L23", 3,
                new ModelJunction( MJ_TYPE_I, JPI_I12L13L23_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I12L13L23_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I12L13L23_2L_mapping ) );

    // These blank finals are assigned here, just before the prototype that reads them.
    JPI_I23L12L13_1I_mapping = new int[] { 1, 2 };
    JPI_I23L12L13_1L_mapping = new int[] { 0, 1 };
    JPI_I23L12L13_2L_mapping = new int[] { 2, 0 };

    JPI_I23L12L13 =
    new JunctionPrototypeInterpretation( "JPI_I23L12L13", 3,
                new ModelJunction( MJ_TYPE_I, JPI_I23L12L13_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I23L12L13_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I23L12L13_2L_mapping ) );

    JPI_I13L12L23_1I_mapping = new int[] { 0, 2 };
    JPI_I13L12L23_1L_mapping = new int[] { 0, 1 };
    JPI_I13L12L23_2L_mapping = new int[] { 1, 2 };

    JPI_I13L12L23 =
    new JunctionPrototypeInterpretation( "JPI_I13L12L23", 3,
                new ModelJunction( MJ_TYPE_I, JPI_I13L12L23_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I13L12L23_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I13L12L23_2L_mapping ) );

    JPI_I12I13_1I_mapping = new int[] { 0, 1 };
    JPI_I12I13_2I_mapping = new int[] { 2, 0 };

    JPI_I12I13 =
    new JunctionPrototypeInterpretation( "JPI_I12I13", 3,
                new ModelJunction( MJ_TYPE_I, JPI_I12I13_1I_mapping ),
                new ModelJunction( MJ_TYPE_I, JPI_I12I13_2I_mapping ) );

    // I12I23 shares end 1 between its two I's, which the pairwise cost charges as Case A, a fixed
    // 2.
    JPI_I12I23_1I_mapping = new int[] { 0, 1 };
    JPI_I12I23_2I_mapping = new int[] { 1, 2 };

    JPI_I12I23 =
    new JunctionPrototypeInterpretation( "JPI_I12I23", 3,
                new ModelJunction( MJ_TYPE_I, JPI_I12I23_1I_mapping ),
                new ModelJunction( MJ_TYPE_I, JPI_I12I23_2I_mapping ) );

    JPI_I13I23_1I_mapping = new int[] { 2, 0 };
    JPI_I13I23_2I_mapping = new int[] { 1, 2 };

    JPI_I13I23 =
    new JunctionPrototypeInterpretation( "JPI_I13I23", 3,
                new ModelJunction( MJ_TYPE_I, JPI_I13I23_1I_mapping ),
                new ModelJunction( MJ_TYPE_I, JPI_I13I23_2I_mapping ) );

    // This order fixes the interpretation indices for degree 3. It must correspond entry by entry
    // with jdi_interps_3j for the display.
    DEGREE_3_PROTOTYPE_INTERPRETATIONS = new JunctionPrototypeInterpretation[]
    {JPI_F1F2F3, JPI_T123, JPI_T231, JPI_T312, JPI_Y123,
     JPI_I23F1, JPI_I13F2, JPI_I12F3,
     JPI_L23F1, JPI_L13F2, JPI_L12F3,
     JPI_I13L12, JPI_I12L23, JPI_I23L13, JPI_I12L13, JPI_I23L12, JPI_I13L23,
     JPI_L13L23, JPI_L12L13, JPI_L12L23,
     JPI_L12L13L23,
     JPI_I12L13L23, JPI_I23L12L13, JPI_I13L12L23,
     JPI_I12I13, JPI_I12I23, JPI_I13I23};

    // Degree 4 prototypes start here.
    JPI_F1F2F3F4_1F_mapping = new int[] { 0 };
    JPI_F1F2F3F4_2F_mapping = new int[] { 1 };
    JPI_F1F2F3F4_3F_mapping = new int[] { 2 };
    JPI_F1F2F3F4_4F_mapping = new int[] { 3 };

    JPI_F1F2F3F4 =
    new JunctionPrototypeInterpretation( "JPI_F1F2F3F4", 4,
                new ModelJunction( MJ_TYPE_F, JPI_F1F2F3F4_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_F1F2F3F4_2F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_F1F2F3F4_3F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_F1F2F3F4_4F_mapping ) );

    // Q covers all four ends in order. The cost code treats mapping positions 0 and 2 of a Q as
    // the aligned pair.
    JPI_Q1234_1Q_mapping = new int[] { 0, 1, 2, 3 };
    JPI_Q1234 =
    new JunctionPrototypeInterpretation( "JPI_Q1234", 4,
                new ModelJunction( MJ_TYPE_Q, JPI_Q1234_1Q_mapping ) );

    // T241 maps {1, 3, 0}: the bar is on canonical ends 1 and 3 and the stem on 0, leaving end 2
    // to the F.
    JPI_T241F3_1T_mapping = new int[] { 1, 3, 0 };
    JPI_T241F3_1F_mapping = new int[] { 2 };

    JPI_T241F3 =
    new JunctionPrototypeInterpretation( "JPI_T241F3", 4,
                new ModelJunction( MJ_TYPE_T, JPI_T241F3_1T_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_T241F3_1F_mapping ) );

    JPI_T123F4_1T_mapping = new int[] { 0, 1, 2 };
    JPI_T123F4_1F_mapping = new int[] { 3 };

    JPI_T123F4 =
    new JunctionPrototypeInterpretation( "JPI_T123F4", 4,
                new ModelJunction( MJ_TYPE_T, JPI_T123F4_1T_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_T123F4_1F_mapping ) );

    JPI_T234F1_1T_mapping = new int[] { 1, 2, 3 };
    JPI_T234F1_1F_mapping = new int[] { 0 };

    JPI_T234F1 =
    new JunctionPrototypeInterpretation( "JPI_T234F1", 4,
                new ModelJunction( MJ_TYPE_T, JPI_T234F1_1T_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_T234F1_1F_mapping ) );

    JPI_T134F2_1T_mapping = new int[] { 2, 3, 0 };
    JPI_T134F2_1F_mapping = new int[] { 1 };

    JPI_T134F2 =
    new JunctionPrototypeInterpretation( "JPI_T134F2", 4,
                new ModelJunction( MJ_TYPE_T, JPI_T134F2_1T_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_T134F2_1F_mapping ) );

    // L12L34 has two L's with no end in common, which the pairwise cost scores as Case I.
    JPI_L12L34_1L_mapping = new int[] { 0, 1 };
    JPI_L12L34_2L_mapping = new int[] { 2, 3 };

    JPI_L12L34 =
    new JunctionPrototypeInterpretation( "JPI_L12L34", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L12L34_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L12L34_2L_mapping ) );

    JPI_L23L14_1L_mapping = new int[] { 1, 2 };
    JPI_L23L14_2L_mapping = new int[] { 3, 0 };

    JPI_L23L14 =
    new JunctionPrototypeInterpretation( "JPI_L23L14", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L23L14_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L23L14_2L_mapping ) );

    JPI_I13F2F4_1I_mapping = new int[] { 0, 2 };
    JPI_I13F2F4_1F_mapping = new int[] { 1 };
    JPI_I13F2F4_2F_mapping = new int[] { 3 };

    JPI_I13F2F4 =
    new JunctionPrototypeInterpretation( "JPI_I13F2F4", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I13F2F4_1I_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I13F2F4_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I13F2F4_2F_mapping ) );

    JPI_I24F1F3_1I_mapping = new int[] { 1, 3 };
    JPI_I24F1F3_1F_mapping = new int[] { 0 };
    JPI_I24F1F3_2F_mapping = new int[] { 2 };

    JPI_I24F1F3 =
    new JunctionPrototypeInterpretation( "JPI_I24F1F3", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I24F1F3_1I_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I24F1F3_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I24F1F3_2F_mapping ) );

    JPI_L12F3F4_1L_mapping = new int[] { 0, 1 };
    JPI_L12F3F4_1F_mapping = new int[] { 2 };
    JPI_L12F3F4_2F_mapping = new int[] { 3 };

    JPI_L12F3F4 =
    new JunctionPrototypeInterpretation( "JPI_L12F3F4", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L12F3F4_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L12F3F4_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L12F3F4_2F_mapping ) );

    JPI_L23F1F4_1L_mapping = new int[] { 1, 2 };
    JPI_L23F1F4_1F_mapping = new int[] { 0 };
    JPI_L23F1F4_2F_mapping = new int[] { 3 };

    JPI_L23F1F4 =
    new JunctionPrototypeInterpretation( "JPI_L23F1F4", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L23F1F4_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L23F1F4_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L23F1F4_2F_mapping ) );

    JPI_L34F1F2_1L_mapping = new int[] { 2, 3 };
    JPI_L34F1F2_1F_mapping = new int[] { 0 };
    JPI_L34F1F2_2F_mapping = new int[] { 1 };

    JPI_L34F1F2 =
    new JunctionPrototypeInterpretation( "JPI_L34F1F2", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L34F1F2_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L34F1F2_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L34F1F2_2F_mapping ) );

    JPI_L14F2F3_1L_mapping = new int[] { 3, 0 };
    JPI_L14F2F3_1F_mapping = new int[] { 1 };
    JPI_L14F2F3_2F_mapping = new int[] { 2 };

    JPI_L14F2F3 =
    new JunctionPrototypeInterpretation( "JPI_L14F2F3", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L14F2F3_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L14F2F3_1F_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L14F2F3_2F_mapping ) );

    JPI_L14L34F2_1L_mapping = new int[] { 3, 0 };
    JPI_L14L34F2_2L_mapping = new int[] { 2, 3 };
    JPI_L14L34F2_1F_mapping = new int[] { 1 };

    JPI_L14L34F2 =
    new JunctionPrototypeInterpretation( "JPI_L14L34F2", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L14L34F2_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L14L34F2_2L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L14L34F2_1F_mapping ) );

    JPI_L12L14F3_1L_mapping = new int[] { 0, 1 };
    JPI_L12L14F3_2L_mapping = new int[] { 3, 0 };
    JPI_L12L14F3_1F_mapping = new int[] { 2 };

    JPI_L12L14F3 =
    new JunctionPrototypeInterpretation( "JPI_L12L14F3", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L12L14F3_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L12L14F3_2L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L12L14F3_1F_mapping ) );

    JPI_L12L23F4_1L_mapping = new int[] { 0, 1 };
    JPI_L12L23F4_2L_mapping = new int[] { 1, 2 };
    JPI_L12L23F4_1F_mapping = new int[] { 3 };

    JPI_L12L23F4 =
    new JunctionPrototypeInterpretation( "JPI_L12L23F4", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L12L23F4_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L12L23F4_2L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L12L23F4_1F_mapping ) );

    JPI_L23L34F1_1L_mapping = new int[] { 1, 2 };
    JPI_L23L34F1_2L_mapping = new int[] { 2, 3 };
    JPI_L23L34F1_1F_mapping = new int[] { 0 };

    JPI_L23L34F1 =
    new JunctionPrototypeInterpretation( "JPI_L23L34F1", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L23L34F1_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L23L34F1_2L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_L23L34F1_1F_mapping ) );

    JPI_I13L23F4_1I_mapping = new int[] { 0, 2 };
    JPI_I13L23F4_1L_mapping = new int[] { 1, 2 };
    JPI_I13L23F4_1F_mapping = new int[] { 3 };

    JPI_I13L23F4 =
    new JunctionPrototypeInterpretation( "JPI_I13L23F4", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I13L23F4_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I13L23F4_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I13L23F4_1F_mapping ) );

    JPI_I13L12F4_1I_mapping = new int[] { 0, 2 };
    JPI_I13L12F4_1L_mapping = new int[] { 0, 1 };
    JPI_I13L12F4_1F_mapping = new int[] { 3 };

    JPI_I13L12F4 =
    new JunctionPrototypeInterpretation( "JPI_I13L12F4", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I13L12F4_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I13L12F4_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I13L12F4_1F_mapping ) );

    JPI_I24L23F1_1I_mapping = new int[] { 1, 3 };
    JPI_I24L23F1_1L_mapping = new int[] { 1, 2 };
    JPI_I24L23F1_1F_mapping = new int[] { 0 };

    JPI_I24L23F1 =
    new JunctionPrototypeInterpretation( "JPI_I24L23F1", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I24L23F1_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I24L23F1_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I24L23F1_1F_mapping ) );

    JPI_I24L34F1_1I_mapping = new int[] { 1, 3 };
    JPI_I24L34F1_1L_mapping = new int[] { 2, 3 };
    JPI_I24L34F1_1F_mapping = new int[] { 0 };

    JPI_I24L34F1 =
    new JunctionPrototypeInterpretation( "JPI_I24L34F1", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I24L34F1_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I24L34F1_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I24L34F1_1F_mapping ) );

    JPI_I13L34F2_1I_mapping = new int[] { 0, 2 };
    JPI_I13L34F2_1L_mapping = new int[] { 2, 3 };
    JPI_I13L34F2_1F_mapping = new int[] { 1 };

    JPI_I13L34F2 =
    new JunctionPrototypeInterpretation( "JPI_I13L34F2", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I13L34F2_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I13L34F2_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I13L34F2_1F_mapping ) );

    JPI_I13L14F2_1I_mapping = new int[] { 0, 2 };
    JPI_I13L14F2_1L_mapping = new int[] { 3, 0 };
    JPI_I13L14F2_1F_mapping = new int[] { 1 };

    JPI_I13L14F2 =
    new JunctionPrototypeInterpretation( "JPI_I13L14F2", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I13L14F2_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I13L14F2_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I13L14F2_1F_mapping ) );

    JPI_I24L12F3_1I_mapping = new int[] { 1, 3 };
    JPI_I24L12F3_1L_mapping = new int[] { 0, 1 };
    JPI_I24L12F3_1F_mapping = new int[] { 2 };

    JPI_I24L12F3 =
    new JunctionPrototypeInterpretation( "JPI_I24L12F3", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I24L12F3_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I24L12F3_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I24L12F3_1F_mapping ) );

    JPI_I24L14F3_1I_mapping = new int[] { 1, 3 };
    JPI_I24L14F3_1L_mapping = new int[] { 3, 0 };
    JPI_I24L14F3_1F_mapping = new int[] { 2 };

    JPI_I24L14F3 =
    new JunctionPrototypeInterpretation( "JPI_I24L14F3", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I24L14F3_1I_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_I24L14F3_1L_mapping ),
                new ModelJunction( MJ_TYPE_F, JPI_I24L14F3_1F_mapping ) );

    JPI_L12L23L34L14_1L_mapping = new int[] { 0, 1 };
    JPI_L12L23L34L14_2L_mapping = new int[] { 1, 2 };
    JPI_L12L23L34L14_3L_mapping = new int[] { 2, 3 };
    JPI_L12L23L34L14_4L_mapping = new int[] { 3, 0 };

    JPI_L12L23L34L14 =
    new JunctionPrototypeInterpretation( "JPI_L12L23L34L14", 4,
                new ModelJunction( MJ_TYPE_L, JPI_L12L23L34L14_1L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L12L23L34L14_2L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L12L23L34L14_3L_mapping ),
                new ModelJunction( MJ_TYPE_L, JPI_L12L23L34L14_4L_mapping ) );

    // I13I24 has two I's with no shared end, which fall through every pairwise case and cost 0.
    JPI_I13I24_1I_mapping = new int[] { 0, 2 };
    JPI_I13I24_2I_mapping = new int[] { 1, 3 };

    JPI_I13I24 =
    new JunctionPrototypeInterpretation( "JPI_I13I24", 4,
                new ModelJunction( MJ_TYPE_I, JPI_I13I24_1I_mapping ),
                new ModelJunction( MJ_TYPE_I, JPI_I13I24_2I_mapping ) );

    // Its length must equal the 28 recorded in N_DEGREE_4_PROTOTYPE_INTERPRETATIONS and in the
    // degree table.
    DEGREE_4_PROTOTYPE_INTERPRETATIONS = new JunctionPrototypeInterpretation[]
    {JPI_F1F2F3F4, JPI_Q1234,
     JPI_T241F3, JPI_T123F4, JPI_T234F1, JPI_T134F2,
     JPI_L12L34, JPI_L23L14,
     JPI_I13F2F4, JPI_I24F1F3,
     JPI_L12F3F4, JPI_L23F1F4, JPI_L34F1F2, JPI_L14F2F3,
     JPI_L14L34F2, JPI_L12L14F3, JPI_L12L23F4, JPI_L23L34F1,
     JPI_I13L23F4, JPI_I13L12F4,
     JPI_I24L23F1, JPI_I24L34F1, JPI_I13L34F2, JPI_I13L14F2,
     JPI_I24L12F3, JPI_I24L14F3,
     JPI_L12L23L34L14,
     JPI_I13I24};

    // Entry 5 is 0, but jpi_array_array has no entry 5. The degree checks against
    // m_max_degree_handled keep degree 5 from reaching that array.
    num_prototype_interpretations_per_junction_degree_table = new int[] {
      0, // this should never be referenced, but just in case: give it a value of 0 (indicating a 0 degree junction)
      1, // single junction token
      3, // degree 2
      27,  // degree 3
      28,  // degree 4
      0
    };

    // Index equals degree, matching the count table above entry by entry.
    jpi_array_array = new JunctionPrototypeInterpretation[][] {
      null,
      DEGREE_1_PROTOTYPE_INTERPRETATIONS,
      DEGREE_2_PROTOTYPE_INTERPRETATIONS,
      DEGREE_3_PROTOTYPE_INTERPRETATIONS,
      DEGREE_4_PROTOTYPE_INTERPRETATIONS
    };

    //-------------------------------------------------------
    // The JDIInterps
    // 2 jd junction interpretations
    //-------------------------------------------------------
    jdi_I12_item1 = new int[] { 2, 1, 2, -1, -1, 0, 0 };
    // Stroke type 2 joins ends 1 and 2 with one straight line; the trailing zeros mean no offset.
    jdi_I12 =
      new JDIInterp( jdi_I12_item1 );

    // Stroke type 1 draws both ends to the centre, forming an L.
    jdi_L12_item1 = new int[] { 1, 1, 2, -1, -1, 0, 0 };
    jdi_L12 =
      new JDIInterp( jdi_L12_item1 );

    // The two F items differ in branch number and in the sign of entry 5: -5 and 5.
    jdi_F1F2_item1 = new int[] { 0, 1, -1, -1, -1, -5, 0 };
    jdi_F1F2_item2 = new int[] { 0, 2, -1, -1, -1, 5, 0 };
    jdi_F1F2 =
      new JDIInterp( jdi_F1F2_item1, jdi_F1F2_item2 );

    // The order F1F2, I12, L12 follows DEGREE_2_PROTOTYPE_INTERPRETATIONS.
    jdi_interps_2j = new JDIInterp[]
    { jdi_F1F2, jdi_I12, jdi_L12 };

    //-------------------------------------------------------
    // The JDIInterps
    // 27 3j junction type interpretations
    //-------------------------------------------------------
    jdi_F1F2F3_item1 = new int[] { 0, 1, -1, -1, -1, -3, 0 };
    // Three free ends are drawn with offsets (-3, 0), (3, -3) and (3, 3), so the three dots at the
    // centre do not overlap.
    jdi_F1F2F3_item2 = new int[] { 0, 2, -1, -1, -1, 3, -3 };
    jdi_F1F2F3_item3 = new int[] { 0, 3, -1, -1, -1, 3, 3 };
    jdi_F1F2F3 =
      new JDIInterp( jdi_F1F2F3_item1,
                     jdi_F1F2F3_item2,
                     jdi_F1F2F3_item3 );

    // Type 3 draws a T: slots 1 and 2 are the bar ends and slot 3 is the stem.
    jdi_T123_item1 = new int[] { 3, 1, 2, 3, -1, 0, 0 };
    jdi_T123 =
      new JDIInterp( jdi_T123_item1 );

    // T231 puts the bar on ends 2 and 3 and the stem on 1, the same picture as JPI_T231's mapping
    // {1, 2, 0}.
    jdi_T231_item1 = new int[] { 3, 2, 3, 1, -1, 0, 0 };
    jdi_T231 =
      new JDIInterp( jdi_T231_item1 );

    // Drawn for prototype index 3, JPI_T312: the bar is on ends 1 and 3 and the stem on 2, which
    // is the picture T312's mapping {2, 0, 1} describes.
    jdi_T132_item1 = new int[] { 3, 1, 3, 2, -1, 0, 0 };
    jdi_T132 =
      new JDIInterp( jdi_T132_item1 );

    // Type 4 draws three spokes to the centre.
    jdi_Y123_item1 = new int[] { 4, 1, 2, 3, -1, 0, 0 };
    jdi_Y123 =
      new JDIInterp( jdi_Y123_item1 );

    // In mixed recipes the offsets push the two strokes apart, so each stays visible where they
    // meet at the centre.
    jdi_I23F1_item1 = new int[] { 2, 2, 3, -1, -1, 3, 0 };
    jdi_I23F1_item2 = new int[] { 0, 1, -1, -1, -1, -3, 0 };
    jdi_I23F1 =
      new JDIInterp( jdi_I23F1_item1, jdi_I23F1_item2 );

    // I13 with a free end 2: the y offsets 3 and -3 separate the straight stroke from the dot.
    jdi_I13F2_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13F2_item2 = new int[] { 0, 2, -1, -1, -1, 0, -3 };
    jdi_I13F2 =
      new JDIInterp( jdi_I13F2_item1, jdi_I13F2_item2 );

    jdi_I12F3_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12F3_item2 = new int[] { 0, 3, -1, -1, -1, 0, 3 };
    jdi_I12F3 =
      new JDIInterp( jdi_I12F3_item1, jdi_I12F3_item2 );

    jdi_L23F1_item1 = new int[] { 1, 2, 3, -1, -1, 3, 0 };
    jdi_L23F1_item2 = new int[] { 0, 1, -1, -1, -1, -3, 0 };
    jdi_L23F1 =
      new JDIInterp( jdi_L23F1_item1, jdi_L23F1_item2 );

    jdi_L13F2_item1 = new int[] { 1, 1, 3, -1, -1, 0, 3 };
    jdi_L13F2_item2 = new int[] { 0, 2, -1, -1, -1, 0, -3 };
    jdi_L13F2 =
      new JDIInterp( jdi_L13F2_item1, jdi_L13F2_item2 );

    jdi_L12F3_item1 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_L12F3_item2 = new int[] { 0, 3, -1, -1, -1, 0, 3 };
    jdi_L12F3 =
      new JDIInterp( jdi_L12F3_item1, jdi_L12F3_item2 );

    jdi_I13L12_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13L12_item2 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_I13L12 =
      new JDIInterp( jdi_I13L12_item1, jdi_I13L12_item2 );

    jdi_I12L23_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12L23_item2 = new int[] { 1, 2, 3, -1, -1, 0, 3 };
    jdi_I12L23 =
      new JDIInterp( jdi_I12L23_item1, jdi_I12L23_item2 );

    jdi_I23L13_item1 = new int[] { 2, 2, 3, -1, -1, 3, 0 };
    jdi_I23L13_item2 = new int[] { 1, 1, 3, -1, -1, -3, 0 };
    jdi_I23L13 =
      new JDIInterp( jdi_I23L13_item1, jdi_I23L13_item2 );

    jdi_I12L13_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12L13_item2 = new int[] { 1, 1, 3, -1, -1, 0, 3 };
    jdi_I12L13 =
      new JDIInterp( jdi_I12L13_item1, jdi_I12L13_item2 );

    jdi_I23L12_item1 = new int[] { 2, 2, 3, -1, -1, 0, 3 };
    jdi_I23L12_item2 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_I23L12 =
      new JDIInterp( jdi_I23L12_item1, jdi_I23L12_item2 );

    jdi_I13L23_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13L23_item2 = new int[] { 1, 2, 3, -1, -1, 0, -3 };
    jdi_I13L23 =
      new JDIInterp( jdi_I13L23_item1, jdi_I13L23_item2 );

    jdi_L13L23_item1 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_L13L23_item2 = new int[] { 1, 2, 3, -1, -1, 3, -3 };
    jdi_L13L23 =
      new JDIInterp( jdi_L13L23_item1, jdi_L13L23_item2 );

    jdi_L12L13_item1 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_L12L13_item2 = new int[] { 1, 1, 3, -1, -1, 0, 3 };
    jdi_L12L13 =
      new JDIInterp( jdi_L12L13_item1, jdi_L12L13_item2 );

    jdi_L12L23_item1 = new int[] { 1, 1, 2, -1, -1, -3, 0 };
    jdi_L12L23_item2 = new int[] { 1, 2, 3, -1, -1, 3, 0 };
    jdi_L12L23 =
      new JDIInterp( jdi_L12L23_item1, jdi_L12L23_item2 );

    jdi_L12L13L23_item1 = new int[] { 1, 1, 2, -1, -1, -3, -3 };
    jdi_L12L13L23_item2 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_L12L13L23_item3 = new int[] { 1, 2, 3, -1, -1, 3, 0 };
    jdi_L12L13L23 =
      new JDIInterp( jdi_L12L13L23_item1,
                     jdi_L12L13L23_item2,
                     jdi_L12L13L23_item3 );

    jdi_I12L13L23_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12L13L23_item2 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_I12L13L23_item3 = new int[] { 1, 2, 3, -1, -1, 3, 3 };
    jdi_I12L13L23 =
      new JDIInterp( jdi_I12L13L23_item1,
                     jdi_I12L13L23_item2,
                     jdi_I12L13L23_item3 );

    jdi_I23L12L13_item1 = new int[] { 2, 2, 3, -1, -1, 3, 0 };
    jdi_I23L12L13_item2 = new int[] { 1, 1, 2, -1, -1, -3, -3 };
    jdi_I23L12L13_item3 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_I23L12L13 =
      new JDIInterp( jdi_I23L12L13_item1,
                     jdi_I23L12L13_item2,
                     jdi_I23L12L13_item3 );

    jdi_I13L12L23_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13L12L23_item2 = new int[] { 1, 1, 2, -1, -1, -3, -3 };
    jdi_I13L12L23_item3 = new int[] { 1, 2, 3, -1, -1, 3, -3 };
    jdi_I13L12L23 =
      new JDIInterp( jdi_I13L12L23_item1,
                     jdi_I13L12L23_item2,
                     jdi_I13L12L23_item3 );

    // The two I's share end 1 and are drawn with opposite y offsets of 3 and -3.
    jdi_I12I13_item1 = new int[] { 2, 1, 2, -1, -1, 0, 3 };
    jdi_I12I13_item2 = new int[] { 2, 1, 3, -1, -1, 0, -3 };
    jdi_I12I13 =
      new JDIInterp( jdi_I12I13_item1, jdi_I12I13_item2 );

    jdi_I12I23_item1 = new int[] { 2, 1, 2, -1, -1, 0, 3 };
    jdi_I12I23_item2 = new int[] { 2, 2, 3, -1, -1, 0, -3 };
    jdi_I12I23 =
      new JDIInterp( jdi_I12I23_item1, jdi_I12I23_item2 );

    jdi_I13I23_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13I23_item2 = new int[] { 2, 2, 3, -1, -1, 0, -3 };
    jdi_I13I23 =
      new JDIInterp( jdi_I13I23_item1, jdi_I13I23_item2 );

    // Must stay index-aligned with DEGREE_3_PROTOTYPE_INTERPRETATIONS, because
    // displayThisInterpretation looks up the interpretation index in this array.
    jdi_interps_3j = new JDIInterp[]
      { jdi_F1F2F3,
        jdi_T123, jdi_T231, jdi_T132, jdi_Y123,
        jdi_I23F1, jdi_I13F2, jdi_I12F3,
        jdi_L23F1, jdi_L13F2, jdi_L12F3,
        jdi_I13L12, jdi_I12L23, jdi_I23L13, jdi_I12L13, jdi_I23L12, jdi_I13L23,
        jdi_L13L23, jdi_L12L13, jdi_L12L23,
        jdi_L12L13L23,
        jdi_I12L13L23, jdi_I23L12L13, jdi_I13L12L23,
        jdi_I12I13, jdi_I12I23, jdi_I13I23 };

    //-------------------------------------------------------
    // Constant pool type relation info
    //-------------------------------------------------------
    relation_vector_size_table = new int[] {
      0, // 0 not used
      0, // single junction tokens
      2, // degree 2
      6, // degree 3
      12, // degree 4
      20, // degree 5
    };

    // Starting index in the relation vector for each pair (a, b) with a < b. Degree 2 has one
    // pair, at slot 0.
    relation_vector_starting_index_table_degree_2 = new int[][]
      {{-1, 0},
       {-1, -1}
      };

    // Degree 3: pairs (0,1), (0,2) and (1,2) start at 0, 2 and 4, each taking a proximity slot and
    // an alignment slot.
    relation_vector_starting_index_table_degree_3 = new int[][]
      {{-1, 0, 2},
       {-1, -1, 4},
       {-1, -1, -1},
      };

    // Degree 4: six pairs at the even slots 0 to 10. For example (1,3) starts at 8, so its
    // proximity is at 8 and its alignment at 9.
    relation_vector_starting_index_table_degree_4 = new int[][]
      {{-1, 0, 2,  4},
       {-1, -1 , 6, 8},
       {-1, -1 , -1, 10},
       {-1, -1 , -1, -1},
      };

    // Tracing starts off.
    m_tell_assign =
    false;

    //-------------------------------------------------------
    // Cost factor constants
    //-------------------------------------------------------
    CONSTRAINT_DISSATISFACTION_COST_FACTOR =
    4F;

    // n choose 2 for degrees 0 to 7.
    n_pairs_per_degree_table = new int[] {
                                 0, 0, 1, 3, 6, 10, 15, 21
    };

    //-------------------------------------------------------
    // upper-right triangle index tables
    //-------------------------------------------------------
    upperRightTableIndex_2 = new int[][] {
      {-1, 0},
      {-1, -1}};

    // Degree 3 numbering: (0,1) is 0, (0,2) is 1 and (1,2) is 2. Twice each value gives the
    // relation vector starting index.
    upperRightTableIndex_3 = new int[][] {
      {-1, 0, 1},
      {-1, -1, 2},
      {-1, -1, -1}};

    upperRightTableIndex_4 = new int[][] {
      {-1, 0, 1, 2},
      {-1, -1, 3, 4},
      {-1, -1, -1, 5},
      {-1, -1, -1, -1}};

    // For degrees 5 to 7 the table stops one row short, because the last row would hold only -1.
    // Every caller puts the smaller index first, so that row is never needed.
    upperRightTableIndex_5 = new int[][] {
      {-1, 0, 1,  2,  3},
      {-1, -1, 4,  5,  6},
      {-1, -1, -1, 7,  8},
      {-1, -1, -1, -1, 9}};

    upperRightTableIndex_6 = new int[][] {
      {-1, 0, 1,  2,   3, 4},
      {-1, -1, 5,  6,  7, 8},
      {-1, -1, -1, 9,  10, 11},
      {-1, -1, -1, -1, 12, 13},
      {-1, -1, -1, -1, -1, 14}};

    upperRightTableIndex_7 = new int[][] {
      {-1, 0, 1,  2,   3, 4,   5},
      {-1, -1, 6,  7,  8, 9,   10},
      {-1, -1, -1, 11, 12, 13, 14},
      {-1, -1, -1, -1, 15, 16, 17},
      {-1, -1, -1, -1, -1, 18, 19},
      {-1, -1, -1, -1, -1, -1, 20}};
  }

	/**************************************************************************
	 *  Maps a JPI name-string to its JPI instance.  Degree-4 names carry
	 *  the "JPI_" prefix, lower degree names do not.
	 **************************************************************************/
	public static JunctionPrototypeInterpretation lookupJPI(String name_string) {
	    // Names are compared with case-sensitive String.equals, so the lookup must match exactly,
	    // and a null name throws NullPointerException. JPI_F1 has no entry and cannot be looked
	    // up.
	    if (name_string.equals("F1F2F3")) {
			return JPI_F1F2F3;
	    }
	    if (name_string.equals("I12")) {
			return JPI_I12;
	    }
	    if (name_string.equals("L12")) {
			return JPI_L12;
	    }
	    if (name_string.equals("F1F2")) {
			return JPI_F1F2;
	    }	
	    if (name_string.equals("T123")) {
			return JPI_T123;
	    }	
	    if (name_string.equals("T231")) {
			return JPI_T231;
	    }	
	    if (name_string.equals("T312")) {
			return JPI_T312;
	    }	
	    if (name_string.equals("Y123")) {
			return JPI_Y123;
	    }	
	    if (name_string.equals("I23F1")) {
			return JPI_I23F1;
	    }	
	    if (name_string.equals("I13F2")) {
			return JPI_I13F2;
	    }	
	    if (name_string.equals("I12F3")) {
			return JPI_I12F3;
	    }	
	    if (name_string.equals("L23F1")) {
			return JPI_L23F1;
	    }
	    if (name_string.equals("L13F2")) {
			return JPI_L13F2;
	    }	
	    if (name_string.equals("L12F3")) {
			return JPI_L12F3;
	    }	
	    if (name_string.equals("I13L12")) {
			return JPI_I13L12;
	    }	
	    if (name_string.equals("I12L23")) {
			return JPI_I12L23;
	    }	
	    if (name_string.equals("I23L13")) {
			return JPI_I23L13;
	    }	
	    if (name_string.equals("I12L13")) {
			return JPI_I12L13;
	    }	
	    if (name_string.equals("I23L12")) {
			return JPI_I23L12;
	    }	
	    if (name_string.equals("I13L23")) {
			return JPI_I13L23;
	    }	
	    if (name_string.equals("L13L23")) {
			return JPI_L13L23;
	    }	
	    if (name_string.equals("L12L13")) {
			return JPI_L12L13;
	    }	
	    if (name_string.equals("L12L23")) {
			return JPI_L12L23;
	    }	
	    if (name_string.equals("L12L13L23")) {
			return JPI_L12L13L23;
	    }
	    if (name_string.equals("I12L13L23")) {
			return JPI_I12L13L23;
	    }	
	    if (name_string.equals("I23L12L13")) {
			return JPI_I23L12L13;
	    }
	    if (name_string.equals("I13L12L23")) {
			return JPI_I13L12L23;
	    }	
	    if (name_string.equals("I12I13")) {
			return JPI_I12I13;
	    }	
	    if (name_string.equals("I12I23")) {
			return JPI_I12I23;
	    }	
	    if (name_string.equals("I13I23")) {
			return JPI_I13I23;
	    }
			
            if (name_string.equals("JPI_F1F2F3F4")) {
		return JPI_F1F2F3F4;
	    }
            if (name_string.equals("JPI_Q1234")) {
		return JPI_Q1234;
	    }
            if (name_string.equals("JPI_T241F3")) {
		return JPI_T241F3;
	    }
            if (name_string.equals("JPI_T123F4")) {
		return JPI_T123F4;
	    }
            if (name_string.equals("JPI_T234F1")) {
		return JPI_T234F1;
	    }
            if (name_string.equals("JPI_T134F2")) {
		return JPI_T134F2;
	    }
            if (name_string.equals("JPI_L12L34")) {
		return JPI_L12L34;
	    }
            if (name_string.equals("JPI_L23L14")) {
		return JPI_L23L14;
	    }
            if (name_string.equals("JPI_I13F2F4")) {
		return JPI_I13F2F4;
	    }
            if (name_string.equals("JPI_I24F1F3")) {
		return JPI_I24F1F3;
	    }
            if (name_string.equals("JPI_L12F3F4")) {
		return JPI_L12F3F4;
	    }
            if (name_string.equals("JPI_L23F1F4")) {
		return JPI_L23F1F4;
	    }
            if (name_string.equals("JPI_L34F1F2")) {
		return JPI_L34F1F2;
	    }
            if (name_string.equals("JPI_L14F2F3")) {
		return JPI_L14F2F3;
	    }
            if (name_string.equals("JPI_L14L34F2")) {
		return JPI_L14L34F2;
	    }
            if (name_string.equals("JPI_L12L14F3")) {
		return JPI_L12L14F3;
	    }
            if (name_string.equals("JPI_L12L23F4")) {
		return JPI_L12L23F4;
	    }
            if (name_string.equals("JPI_L23L34F1")) {
		return JPI_L23L34F1;
	    }
            if (name_string.equals("JPI_I13L23F4")) {
		return JPI_I13L23F4;
	    }
            if (name_string.equals("JPI_I13L12F4")) {
		return JPI_I13L12F4;
	    }
            if (name_string.equals("JPI_I24L23F1")) {
		return JPI_I24L23F1;
	    }
            if (name_string.equals("JPI_I24L34F1")) {
		return JPI_I24L34F1;
	    }
            if (name_string.equals("JPI_I13L34F2")) {
		return JPI_I13L34F2;
	    }
            if (name_string.equals("JPI_I13L14F2")) {
		return JPI_I13L14F2;
	    }
            if (name_string.equals("JPI_I24L12F3")) {
		return JPI_I24L12F3;
	    }
            if (name_string.equals("JPI_I24L14F3")) {
		return JPI_I24L14F3;
	    }
            if (name_string.equals("JPI_L12L23L34L14")) {
		return JPI_L12L23L34L14;
	    }
            if (name_string.equals("JPI_I13I24")) {
		return JPI_I13I24;
	    }

	    //  if you get to here, the string was not a recognized JPI name
	    return null;
	}
	
	// this function looks at the member <m_mapped_model_junctions>
	// to decide which JPI would accept the junction ordering.  Note
	// that this is different from the <chooseMostLikelyInterp>
	// because this function does not check the distance score, it
	// only looks at mapping correctness.
	//
	// returns null if no JPI's match the current mapping
    public JunctionPrototypeInterpretation findJPIMatchingCurrentMJMapping()
    {
		// Returns the first prototype of this degree whose model junctions pair off one-to-one
		// with the mapped ones.
		int jpi_index = 0;
	    JunctionPrototypeInterpretation[] jpi_array = null;
	    JunctionPrototypeInterpretation jpi = null;

	    // Degree 0 needs no guard: its table count is 0, so the loop never reads the null array
	    // entry and the method returns null.
	    if (m_i_degree > m_max_degree_handled)
	    {
			DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle " +
					"junctions of degree greater than 4");
			// Degree 5 junctions, which the builders can create, stop here.
			return null;
	    }

		// pull out the number of prototype junction interps for this
		// degree
		int n_prototype_interps = num_prototype_interpretations_per_junction_degree_table[m_i_degree];

		// get the pointer to the correct prototype interp array based on degree
		jpi_array = jpi_array_array[m_i_degree];

		// loop through all the junction prototype interps
		for ( ; jpi_index < n_prototype_interps; jpi_index++)
		{
			jpi = jpi_array[jpi_index];
			// Returns the first match in table order, so when several prototypes fit, the
			// earlier-listed one wins.
			if (mjMappingMatchesJPI(jpi))
				return jpi;
		}
	
		// No prototype of this degree fits the current mapping.
		return null;
    }
	// this method takes a JPI and determines if 
	// all of the mjs in <m_mapped_model_junctions> match this JPI, that is
	// if there are the same number of mjs and each one is matched by a
	// distinct mj of the JPI.  Otherwise returns false.
	// Note that this function should only be called when m_mapped_model_junctions
	// is not null
	public boolean mjMappingMatchesJPI(JunctionPrototypeInterpretation jpi)
	{
		Iterator mapped_mj_iterator;
		Iterator jpi_mj_iterator;
		ModelJunction mapped_mj = null;
		ModelJunction jpi_mj = null;
		// Works on a clone so matched prototype junctions can be struck off one by one. Each
		// mapped junction thus pairs with a distinct prototype junction, even when several share a
		// type.
		ArrayList jpi_remaining_mjs = (ArrayList)jpi.m_jpi_mapped_model_junctions.clone();

		// if the number of mapped mj's is not the same as the number 
		// in the jpi, then automatically this jpi does not match
		// the mapping
		if (m_mapped_model_junctions.size() != jpi.m_jpi_mapped_model_junctions.size())
			return false;

		// Example: mapped [F{2}, L{0,1}] against JPI_L12F3 [L{0,1}, F{2}]. The sizes match, F{2}
		// pairs with the F and L{0,1} with the L if ModelJunction.mjsMappingsMatch accepts their
		// mappings, so the result is true.
		for (mapped_mj_iterator = m_mapped_model_junctions.iterator(); 
			 mapped_mj_iterator.hasNext(); )
		{
			mapped_mj = (ModelJunction)mapped_mj_iterator.next();
			boolean found_p = false;

			for (jpi_mj_iterator = jpi_remaining_mjs.iterator(); jpi_mj_iterator.hasNext();)
			{
				jpi_mj = (ModelJunction)jpi_mj_iterator.next();
				if (mapped_mj.getType() == jpi_mj.getType() && 
					ModelJunction.mjsMappingsMatch(mapped_mj, jpi_mj))
				{
					// The inner loop is left right after the removal, so the iterator over the
					// modified list is never advanced again.
					jpi_remaining_mjs.remove(jpi_mj);
					found_p = true;
					break;
				}
			}

			// if we could never find this mj, then automatically do not accept
			// this jpi
			if (found_p == false)
				return false;
		}

		// Sizes are equal and every mapped junction found its own partner, so no prototype
		// junction is left unmatched.
		return true;
	}

    
//	This method shows all the JPI's that have costs at or below cost_threshold 
//    in a Utility View window
	public void showInterps(float cost_threshold, InteractionPane ip)
	{
		// The interaction pane's window is cast to JFrame and used as the parent of the new
		// utility window.
		UtilityViewWindow uvw = new UtilityViewWindow((JFrame)ip.getInteractionWindow());
    
		// we display all interps whose cost is within the threshold
		if (m_interpretation_cost_array == null)
		    assignPrototypeInterpretationCosts();

		// A degree above 4 yields null from gatherOkInterps, and nothing is shown.
		DList ok_interps_dlist = gatherOkInterps(cost_threshold);
		if (ok_interps_dlist == null) return;
		// Count taken before sorting; it only sets the grid size.
		int n_ok_interps = ok_interps_dlist.size();
		
		// sort ok_interps based on cost
		Sorting.sort(ok_interps_dlist, rcs_sort_predicate);
		
		int n_cells_wide, n_cells_high;
		// Fewer than 10 interpretations are laid out four cells wide, otherwise five.
		if (n_ok_interps < 10)
		    n_cells_wide = 4;
		else
		    n_cells_wide = 5;		
		// Rows are count / width + 1. For 7 interpretations that is 7 / 4 + 1 = 2 rows; a count
		// divisible by the width gets one empty row at the bottom.
		n_cells_high = n_ok_interps / n_cells_wide + 1;

		// Example: four cells wide gives 4 * 50 + 3 * 10 = 230 pixels, and two rows give 2 * 50 +
		// 10 = 110.
		int uvw_width = n_cells_wide * display_cell_dim + (n_cells_wide - 1) * display_cell_spacing;
		int uvw_height = n_cells_high * display_cell_dim + (n_cells_high - 1) * display_cell_spacing;

		// 25 pixels is the first cell centre's offset from the edge. End strokes reach up to
		// end_display_length, 20 pixels, from each centre.
		int cell_loc_x = 25, cell_loc_y = 25;

		// Cells are drawn in ascending cost order, so the cheapest interpretation appears
		// top-left.
		Enumeration iterator = ok_interps_dlist.elements();
		while(iterator.hasMoreElements())
		{
		    RelationCostStruct rcs = (RelationCostStruct)iterator.nextElement();

		    displayThisInterpretation(rcs, uvw, cell_loc_x, cell_loc_y);

		    cell_loc_x += display_cell_dim + display_cell_spacing;
		    // Wraps once the next centre passes the width. With width 230, centres 25, 85, 145 and
		    // 205 fit and 265 wraps, giving four per row; with width 290, five fit.
		    if (cell_loc_x > uvw_width)
		    {
				cell_loc_x = 25;
				cell_loc_y += display_cell_dim + display_cell_spacing;
		    }
		}

		uvw.getContentPane().setSize(uvw_width, uvw_height);
		// The window is made 10 pixels wider and 40 taller than the content area computed above.
		uvw.setSize(uvw_width + 10, uvw_height + 40);

		uvw.setVisible(true);
		uvw.repaint();
    
		m_uvw = uvw;    
		
		uvw.repaint();
	}
    
//	Returns a list of the interpretations whose cost is <= cost_threshold
	public DList gatherOkInterps(float cost_threshold)
	{
		int jpi_index = 0, n_ok_interps = 0;
	    int n_prototype_interps = 0;
	    
	    // Returns a fresh DList of RelationCostStruct entries in prototype order, unsorted; the
	    // threshold is inclusive.
	    DList ok_interps = new DList();
	    JunctionPrototypeInterpretation[] jpi_array = null;
	    
	    // Degree 0 passes this check and yields an empty list, since its count is 0.
	    if (m_i_degree > m_max_degree_handled)
	    {
			DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle " +
					"junctions of degree greater than 4");
			return null;
	    }
	      
	    // pull out the number of prototype junction interps for this
	    // degree
	    n_prototype_interps = num_prototype_interpretations_per_junction_degree_table[m_i_degree];

	    // get the pointer to the correct prototype interp array based on degree
	    jpi_array = jpi_array_array[m_i_degree];

	    // Costs cached by an earlier call are reused as they are; only a null array triggers a
	    // recomputation here.
	    if (m_interpretation_cost_array == null)
	    	assignPrototypeInterpretationCosts();

	    // loop through all the junction prototype interps
	    for (jpi_index = 0; jpi_index < n_prototype_interps; jpi_index++)
	    {	
			// Example: with costs [0.5, 2.0, 1.2] and threshold 1.2, entries 0 and 2 are returned.
			if (m_interpretation_cost_array[jpi_index] <= cost_threshold)
			{
			    // allocate a < RelationCostStruct > to hold this analysis
			    RelationCostStruct this_rcs = new RelationCostStruct(jpi_index, 
								jpi_array[jpi_index], 
								m_interpretation_cost_array[jpi_index]);
	    
			    // insert the new ok interp into the ok_interps DList
			    ok_interps.add(this_rcs);
			}
	    }
	    
	    return ok_interps;
	}
	
	/**
	 * Returns the cached display index, recomputing it when asked or when none has been chosen.
	 * With refigure true, both the choice and the costs are recomputed through
	 * getMostLikelyInterp.
	 */
	public int getInterpIndexToDisplay(boolean refigure)
	{
		if (refigure || m_i_interp_to_display == -1)
		{
			RelationCostStruct most_likely_rcs = getMostLikelyInterp(refigure);
			// getMostLikelyInterp gives null for a degree above 4, and -1 then stays.
			if (most_likely_rcs != null)
				m_i_interp_to_display = most_likely_rcs.m_interpretation_index;
		}
		return m_i_interp_to_display;
	}
	
	
    public RelationCostStruct getMostLikelyInterp(boolean refigure)
    {
    	// refigure is passed on, so chooseMostLikelyInterp also recomputes the cost array instead
    	// of reusing it.
    	if (refigure || m_rcs_most_likely_interp == null)
    		m_rcs_most_likely_interp = chooseMostLikelyInterp(refigure);
    	
    	return m_rcs_most_likely_interp;
    }
	
	/***************************************************************
	 *  This routine simply returns the most likely interpretation, 
	 *  as maintained by this object's m_interpretation_cost_array.
	 */
	public RelationCostStruct chooseMostLikelyInterp(boolean refigure)
	{
			// best_i starts at 0 and lowest_cost at 1000000, so if no cost falls below that bound
			// the first prototype is returned.
			int jpi_index = 0, n_ok_interps = 0, best_i = 0;
			float lowest_cost = (float)1000000;
			DList ok_interps_dlist = new DList();
			RelationCostStruct rcs;
	
			JunctionPrototypeInterpretation[] jpi_array = null;
	    
			if (m_i_degree > m_max_degree_handled)
			{
				DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle " +
						"junctions of degree greater than 4");
				return null;
			}
	    
			// pull out the number of prototype junction interps for this
			// degree
			int n_prototype_interps = num_prototype_interpretations_per_junction_degree_table[m_i_degree];
	
			// get the pointer to the correct prototype interp array based on degree
			jpi_array = jpi_array_array[m_i_degree];
	
			// make sure we have an interp cost array
			if (refigure || m_interpretation_cost_array == null)
				assignPrototypeInterpretationCosts();
	    
			// loop through all the junction prototype interps
			// choose the one that has lowest cost
			for (jpi_index = 0 ; jpi_index < n_prototype_interps; jpi_index++)
			{
				// The strict comparison keeps the earliest prototype on ties. For costs [3.0, 1.5,
				// 1.5], index 1 wins.
				if (m_interpretation_cost_array[jpi_index] < lowest_cost)
				{
					lowest_cost = m_interpretation_cost_array[jpi_index];
					best_i = jpi_index;
				}
			}
	    
			// allocate a < RelationCostStruct > to hold this analysis
			rcs = new RelationCostStruct(best_i, 
						jpi_array[best_i], 
						m_interpretation_cost_array[best_i]);
			return rcs;
	}

  
  /**
   * Draws one interpretation in the cell centred at the given point: its strokes for degrees 2 and
   * 3, then its cost as text.
   */
  public void displayThisInterpretation (RelationCostStruct rcs, UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y) {
    SimpleEndToken end1 = (SimpleEndToken)(m_end_array[0]);
    SimpleEndToken end2 = null; 
    SimpleEndToken end3 = null;
    SimpleEndToken end4 = null;
    JDIInterp[] jdi_interps = null; 


    // The index is looked up in the degree's display table, which runs parallel to its prototype
    // array.
    int interp_index = (rcs.m_interpretation_index);
    float interp_cost = (rcs.m_interpretation_cost);

    int end1x = (int)(cell_loc_x - end_display_length * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y = (int)(cell_loc_y - end_display_length * -Fmath.sin(end1.getEndpointOrientation())); 
 
    // The degree decides which interpretation table m_interpretation_index refers to. Other
    // degrees have no table, so only the cost is shown for them.
    if (m_i_degree==2) { 
      jdi_interps = jdi_interps_2j; 
    }
    else if (m_i_degree==3) {
      jdi_interps = jdi_interps_3j;
    }

    // Ends are taken in canonical order from m_end_array. Slots beyond the degree stay null, and
    // drawInterpretationStrokes skips null ends when placing tips.
    if (m_i_degree>=2) end2 = (SimpleEndToken)(m_end_array[1]);
    if (m_i_degree>=3) end3 = (SimpleEndToken)(m_end_array[2]);
    if (m_i_degree>=4) end4 = (SimpleEndToken)(m_end_array[3]);
    
    if (jdi_interps != null)
      drawInterpretationStrokes (uvw, cell_loc_x, cell_loc_y, 
			       end1, end2, end3, end4, 
			       jdi_interps[interp_index]);
    // The cost is written 35 pixels below the centre, clear of the end strokes, which reach at
    // most 20 pixels.
    uvw.addGraphicObject(new StringGraphicObject(cell_loc_x, cell_loc_y+25+10, new String(""+interp_cost)));

  }

  /**
   * Calls drawInterpretationStroke once for each stroke instruction in the recipe.
   */
  public void drawInterpretationStrokes (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, 
					 SimpleEndToken end1, SimpleEndToken end2, SimpleEndToken end3, SimpleEndToken end4, 
					 JDIInterp jdi_interp) {

    int end1x = (int)(cell_loc_x - end_display_length * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y = (int)(cell_loc_y - end_display_length * -Fmath.sin(end1.getEndpointOrientation())); 
	   int end2x=0, end2y=0, end3x=0, end3y=0, end4x=0, end4y=0;

    // Each row of this table is one stroke.
    int[][] jdi_stroke_table = jdi_interp.m_jdi_items;

    if (end2!=null) {
      end2x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end2.getEndpointOrientation())); 
      end2y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end2.getEndpointOrientation())); 
    }
    if (end3!=null) {
      end3x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end3.getEndpointOrientation())); 
      end3y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end3.getEndpointOrientation())); 
    }
    if (end4!=null) {
      end4x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end4.getEndpointOrientation())); 
      end4y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end4.getEndpointOrientation())); 
    }


    int table_size = jdi_stroke_table.length;
    int[] stroke_instructions;
    SimpleEndToken[] end_array = new SimpleEndToken[5]; /* declared as length 5 to conform with jdi_stroke_table rep. */
    // Slot 0 stays null, so the 1-based end numbers in the stroke tables index this array
    // directly; end1 sits in slot 1.
    end_array[1] = end1;
    end_array[2] = end2;
    end_array[3] = end3;
    end_array[4] = end4;

    for (int i=0;i<table_size;i++) {
      stroke_instructions =jdi_stroke_table[i];
      drawInterpretationStroke (uvw, stroke_instructions, cell_loc_x, cell_loc_y, end_array);
    }
  }



  public void drawInterpretationStroke (UtilityViewWindow uvw, int[] stroke_instructions, 
					int cell_loc_x, int cell_loc_y, SimpleEndToken[] end_array) {
      /* stroke_instructions: [0] stroke type, [1]..[4] indices into end_array,
         [5],[6] how far to offset this stroke out from the junction center. */

    int x_offset = (stroke_instructions)[5]; 
    int y_offset = (stroke_instructions)[6];
    
    // Codes 0 to 5 select free end, L, straight, T, Y and quad drawings, and any other code draws
    // nothing. The end numbers read must name ends that exist for this degree, because the drawing
    // methods dereference them.
    switch ((stroke_instructions)[0]) {
    case 0: 
      drawFreeEnd (uvw, cell_loc_x, cell_loc_y, 
		   end_array[stroke_instructions[1]], x_offset, y_offset);
      break; 
    case 1: 
      drawL (uvw, cell_loc_x, cell_loc_y, 
	     end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], x_offset, y_offset);
      break; 
    case 2: 
      drawStraight (uvw, cell_loc_x, cell_loc_y, 
		    end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], x_offset, y_offset);
      break; 
    case 3: 
      drawT (uvw, cell_loc_x, cell_loc_y, 
	     end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], end_array[stroke_instructions[3]], x_offset, y_offset);
      break; 
    case 4: 
      drawY (uvw, cell_loc_x, cell_loc_y, 
	     end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], end_array[stroke_instructions[3]], x_offset, y_offset);
      break; 
    case 5: 
      drawQuad (uvw, cell_loc_x, cell_loc_y, 
		end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], end_array[stroke_instructions[3]], end_array[stroke_instructions[4]], x_offset, y_offset);
      break; 
    default: 
      break; 
    }
  }

  /**
   * Draws one end as a line from its tip to the centre, plus a small circle of radius 2 at the
   * centre. The offset shifts both.
   */
  public static void drawFreeEnd (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end, int x_offset, int y_offset) {
    // The tip lies end_display_length from the centre against the end's orientation in x and, with
    // the sign flipped, in y. Orientation 0 puts it 20 pixels left of the centre, at (x - 20, y).
    int endx =  (int)(cell_loc_x - end_display_length * Fmath.cos(end.getEndpointOrientation())); 
    int endy =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end.getEndpointOrientation())); 
    int x1, y1, x2, y2;
    x1 = endx + x_offset; 
    y1 = endy + y_offset;
    x2 = cell_loc_x + x_offset; 
    y2 = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, x2, y2));
    uvw.addGraphicObject (new CircleGraphicObject (x2, y2, 2.0F));
  }

  /**
   * Draws an L as two lines, one from each end's tip to the shifted centre.
   */
  public static void drawL (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end2.getEndpointOrientation())); 
    int x1, y1, x2, y2, xm, ym;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    xm = cell_loc_x + x_offset;
    ym = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x2, y2, xm, ym));
  }
  
  /**
   * Draws a straight stroke as a single line between the two tips. It passes through the centre
   * only when the tips are opposite each other.
   */
  public static void drawStraight (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end2.getEndpointOrientation())); 
    int x1, y1, x2, y2;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, x2, y2));
  }
  
  /**
   * Draws a T: the bar joins the two bar tips, and the stem runs from the stem tip to the bar's
   * midpoint rather than to the centre.
   */
  public static void drawT (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, 
			    SimpleEndToken end_b1, SimpleEndToken end_b2, SimpleEndToken end_s, int x_offset, int y_offset) {
    int endb1x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end_b1.getEndpointOrientation())); 
    int endb1y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end_b1.getEndpointOrientation())); 
    int endb2x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end_b2.getEndpointOrientation())); 
    int endb2y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end_b2.getEndpointOrientation())); 
    int endsx =  (int)(cell_loc_x - end_display_length * Fmath.cos(end_s.getEndpointOrientation())); 
    int endsy =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end_s.getEndpointOrientation())); 
    int b1x, b1y, b2x, b2y, sx, sy, xm, ym;
    b1x = endb1x + x_offset; 
    b1y = endb1y + y_offset;
    b2x = endb2x + x_offset; 
    b2y = endb2y + y_offset;
    sx = endsx + x_offset; 
    sy = endsy + y_offset;
    // Integer midpoint of the shifted bar tips. For example, tips at (10, 50) and (91, 50) give
    // (50, 50), rounding toward zero.
    xm = (b1x+b2x)/2;
    ym = (b1y+b2y)/2;
    uvw.addGraphicObject (new LineGraphicObject (b1x, b1y, b2x, b2y));
    uvw.addGraphicObject (new LineGraphicObject (sx, sy, xm, ym));
  }
  
  /**
   * Draws three spokes from the tips to the shifted centre.
   */
  public static void drawY (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, SimpleEndToken end3, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end2.getEndpointOrientation())); 
    int end3x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end3.getEndpointOrientation())); 
    int end3y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end3.getEndpointOrientation())); 
    int x1, y1, x2, y2, x3, y3, xm, ym;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    x3 = end3x + x_offset; 
    y3 = end3y + y_offset;
    xm = cell_loc_x + x_offset;
    ym = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x2, y2, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x3, y3, xm, ym));
  }
  
  /**
   * Draws four spokes from the tips to the shifted centre.
   */
  public static void drawQuad (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, SimpleEndToken end3, SimpleEndToken end4, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end2.getEndpointOrientation())); 
    int end3x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end3.getEndpointOrientation())); 
    int end3y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end3.getEndpointOrientation())); 
    int end4x =  (int)(cell_loc_x - end_display_length * Fmath.cos(end4.getEndpointOrientation())); 
    int end4y =  (int)(cell_loc_y - end_display_length * -Fmath.sin(end4.getEndpointOrientation())); 
    int x1, y1, x2, y2, x3, y3, x4, y4, xm, ym;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    x3 = end3x + x_offset; 
    y3 = end3y + y_offset;
    x4 = end4x + x_offset; 
    y4 = end4y + y_offset;
    xm = cell_loc_x + x_offset;
    ym = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x2, y2, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x3, y3, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x4, y4, xm, ym));
  }
  

  
  /**
   * Prints the cached vector without computing it, so it reports null until a cost method or
   * stuffRelationVector has filled it.
   */
  public void printRelationVector () {
    if (m_f_relation_vector==null) {
      DebugOutput.println ("relation vector null, run stuffRelationVector())");
      return;
    }
    ArrayUtils.print1dArray (m_f_relation_vector);
  }
  
  /**
   * Allocates the cache once, sized for the degree, and refills it on every call. Degree 1 gets a
   * zero-length array, since it has no pairs.
   */
  public float[] stuffRelationVector () {
    
    if (m_f_relation_vector == null) {
      (m_f_relation_vector) = new float[relation_vector_size_table[m_i_degree]]; 
    }
    
    return stuffRelationVector (m_f_relation_vector);
  }
  
  /**
   * Fills a caller-supplied array with two qualities per end pair, walking the pairs (a, b), a <
   * b, in canonical order from m_end_list. The array must be at least
   * relation_vector_size_table[m_i_degree] long.
   */
  public float[] stuffRelationVector (float[] relation_vector) {
    
    SimpleEndToken end_a, end_b;
    int relation_vector_index = 0;
    float proximity_quality, alignment_quality;

    // Degree 1 has no pair, so nothing is written.
    for (int end_index_a = 0; end_index_a < m_i_degree; end_index_a++) { 
      end_a = (SimpleEndToken)(m_end_list.get(end_index_a));
      // Each unordered pair is visited once, with the smaller index first.
      for (int end_index_b = end_index_a+1; end_index_b < m_i_degree; end_index_b++) { 
	end_b = (SimpleEndToken)(m_end_list.get(end_index_b));
	
	// Example for degree 3, pair (1, 2): the starting index is 4, so proximity goes to slot 4 and
	// alignment to slot 5.
	relation_vector_index = lookupRelationVectorStartingIndex (end_index_a, end_index_b);
	
	proximity_quality = TokenGeometry.twoEndsProximityQualitySatyagraha (end_a, end_b, false);
	alignment_quality = TokenGeometry.twoEndsAlignmentQualitySatyagraha (end_a, end_b, false);
	
	(relation_vector)[relation_vector_index]   = proximity_quality;
	(relation_vector)[relation_vector_index+1] = alignment_quality; 
      }
    }
    
    return relation_vector;
  }
  
  /**
   * The order of the two end indices does not matter, because they are swapped so the smaller
   * comes first. Degrees other than 2 to 5 return -1.
   */
  public int lookupRelationVectorStartingIndex (int end_index_a, int end_index_b) {
    
    // Swapping lets callers pass the pair in either order.
    if (end_index_a>end_index_b) {
      int deux = end_index_b;
      end_index_b = end_index_a;
      end_index_a = deux;
    }
    
    // Equal indices land on a -1 cell, so degrees 2 to 4 return -1 and degree 5 returns -2.
    switch (m_i_degree) {
    case 2: return (relation_vector_starting_index_table_degree_2[end_index_a][end_index_b]);
    case 3: return (relation_vector_starting_index_table_degree_3[end_index_a][end_index_b]);
    case 4: return (relation_vector_starting_index_table_degree_4[end_index_a][end_index_b]);
    // Degree 5 has no starting index table; doubling the pair number gives the same layout. For
    // example, (1, 3) is pair 5, so it starts at 10.
    case 5: return (2 * upperRightTableIndex_5[end_index_a][end_index_b]);
    default: return -1;
    }  
 
  }

  /**
   * Fills the cache through stuffRelationVector and prints each pair's proximity and alignment,
   * labelling ends 1-based. Degrees other than 2, 3 and 4 print nothing.
   */
  public void tellRelationVector () {   // debugging method.
    float[] relation_vector = stuffRelationVector();
    if (m_i_degree == 2) {
      DebugOutput.println("1-2: "+relation_vector[0]+" "+relation_vector[1]);
    }
    else if (m_i_degree == 3) {
      DebugOutput.println("1-2: "+relation_vector[0]+" "+relation_vector[1]
			  +"  1-3: "+relation_vector[2]+" "+relation_vector[3]
			  +"  2-3: "+relation_vector[4]+" "+relation_vector[5]);
    }
    else if (m_i_degree == 4) {
      DebugOutput.println("1-2: "+relation_vector[0]+" "+relation_vector[1]
			  +"  1-3: "+relation_vector[2]+" "+relation_vector[3]
			  +"  1-4: "+relation_vector[4]+" "+relation_vector[5]
			  +"  2-3: "+relation_vector[6]+" "+relation_vector[7]
			  +"  2-4: "+relation_vector[8]+" "+relation_vector[9]
			  +"  3-4: "+relation_vector[10]+" "+relation_vector[11]);
    }  
  }  


  /**
   * Only ModelJunction arguments are supported. The message is printed as a diagnostic, and the
   * cast that follows runs regardless.
   */
  public void acceptMappingByAnIModelSlot (IModelSlot ims_object) {
    if (!(ims_object instanceof ModelJunction))
      DebugOutput.println("A MatchableJunctionObject can only accept mappings by ModelJunctions");
    acceptModelJunctionMapping ((ModelJunction)ims_object);
  }
  
  /**
   * Same rule as for accepting: the message is a diagnostic, and the removal cast runs regardless.
   */
  public void removeMappingByAnIModelSlot (IModelSlot ims_object) {
    if (!(ims_object instanceof ModelJunction))
      DebugOutput.println("A MatchableJunctionObject can only remove mappings by ModelJunctions");
    withdrawModelJunctionMapping ((ModelJunction)ims_object);
  }

  /**
   * Leaves every mapping in place; it only prints a message.
   */
  public void clearAllIModelSlotMappings () {
    DebugOutput.println ("clearAllIModelSlotMappings() not implemented for MatchableJunctionObject"); 
  }

    // number of end pairs (n-choose-2) for each degree

//-------------------------------------------------------------------------------------------

    /** accept a new alias ModelJunction. */

    public void acceptModelJunctionMapping(ModelJunction mj) {
	// An owner mismatch is reported but not rejected; the junction is still added below.
	int mj_degree = mj.getDegree();
	if (mj.getMatchableJunctionObjectMappedOnto() != this) {
	    if (mj.getMatchableJunctionObjectMappedOnto() == null) {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to null");
	    } else {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to "+mj.getMatchableJunctionObjectMappedOnto().toString());
	    }
	}
	
	// ArrayList.add appends even when the junction is already present, so accepting the same
	// junction twice lists it twice in both views.
	m_mapped_model_junctions.add(mj);

	int[] mj_end_mapping = mj.getModelEndMapping();

	for (int mj_end_i = 0; mj_end_i < mj_degree; mj_end_i++) {
	    int this_jo_end_index = mj_end_mapping[mj_end_i];
	    // A default F is dropped only when it is the end's sole entry. An end already covered by a
	    // real junction just gets this one appended, so an end can carry several junctions.
	    // Example: on a fresh degree 3 junction, accepting an L on {0, 1} leaves the flat list
	    // [F{2}, L] and per-end lists 0:[L], 1:[L], 2:[F].
	    if (m_mj_mappings_to_ends[this_jo_end_index].size() == 1) {
		ModelJunction possible_default_f_mj = 
		    m_mj_mappings_to_ends[this_jo_end_index].get(0);
		if (possible_default_f_mj.getDefaultTypeF()) {
		    m_mj_mappings_to_ends[this_jo_end_index].remove(possible_default_f_mj);
		    m_mapped_model_junctions.remove(possible_default_f_mj);
		}
	    }
	    m_mj_mappings_to_ends[this_jo_end_index].add(mj);
	}
    }

// -------------------------------------------------------------------------------------

    /** withdraw a currently accepted ModelJunction. */

    public void withdrawModelJunctionMapping(ModelJunction mj) {
	// An owner mismatch is reported with the same wording as accept, and the withdrawal still goes
	// ahead.
	int mj_degree = mj.getDegree();
	if (mj.getMatchableJunctionObjectMappedOnto() != this) {
	    if (mj.getMatchableJunctionObjectMappedOnto() == null) {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to null");
	    } else {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to "+mj.getMatchableJunctionObjectMappedOnto().toString());
	    }
	}
	
	// remove drops only the first occurrence, here and in each end's list.
	m_mapped_model_junctions.remove(mj);

	int[] mj_end_mapping = mj.getModelEndMapping();

	for (int mj_end_i = 0; mj_end_i < mj_degree; mj_end_i++) {
	    int this_jo_end_index = mj_end_mapping[mj_end_i];

	    m_mj_mappings_to_ends[this_jo_end_index].remove(mj);

	    // an end left without mappings gets a default type F MJ
	    if (m_mj_mappings_to_ends[this_jo_end_index].size() == 0) {
		// A new default F is created each time. Withdrawing the L from the accept example leaves
		// the flat list [F{2}, F{0}, F{1}], in a different order from init.
		ModelJunction default_f_mj = 
		    createDefaultTypeFModelJunctionForEnd(this_jo_end_index);
		m_mj_mappings_to_ends[this_jo_end_index].add(default_f_mj);
		m_mapped_model_junctions.add(default_f_mj);
	    }
	}
    }

// ----------------------------------------------------------------------------------------------

    /** static setter for assign trace. */

    public static void setTellAssign(boolean val) {
	// Affects tracing for every instance.
	m_tell_assign = val;
    }
    
// ----------------------------------------------------------------------------------------------

    /**
     * the total cost of the current model junction mappings: constraint
     * dissatisfaction plus suspicious relation costs.
     */

    public float tally() {
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);

	return res[0] + res[1];
    }

// ----------------------------------------------------------------------------------------------

    /**
     * You can pass in a "tell" argument which forces the tally to print its assignments
     */

    public float tally(boolean tell) {
	// The trace flag is saved and restored around the tally, so tell=true traces one tally without
	// leaving tracing on, and tell=false keeps the existing setting.
	boolean tell_assign_storage = m_tell_assign;
	if (tell) m_tell_assign = true;
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);

	float total_cost = res[0] + res[1];
        
	m_tell_assign = tell_assign_storage;

	return total_cost;
    }

// ----------------------------------------------------------------------------------------------

    public float[] tallyJPI(JunctionPrototypeInterpretation jpi) {
	// Scores a prototype's own lists against this junction's ends and leaves the current mappings
	// untouched. The result keeps the two parts separate.
	return tallyInterpretationCostForCurrentModelJunctionMappings
	    (jpi.getMappedModelJunctions(),jpi.getMappingsToEnds());
    }

// ----------------------------------------------------------------------------------------------

    public float[] tallyInterpretationCostForCurrentModelJunctionMappings() {
      // Two-part cost of the current mappings.
      return 
	  tallyInterpretationCostForCurrentModelJunctionMappings
	  (m_mapped_model_junctions, m_mj_mappings_to_ends);
    }

// ----------------------------------------------------------------------------------------------

    public float[] reportGeometricCosts() {
	// Returns the same two-part cost for the current mappings as the method above.
	return tallyInterpretationCostForCurrentModelJunctionMappings
	    (m_mapped_model_junctions, m_mj_mappings_to_ends);
    }

// -----------------------------------------------------------------------------------------------

    public float tallySumInterpretationCostForCurrentModelJunctionMappings_dl(DList mapped_model_junctions, DList[] mj_mappings_to_ends) {
	// Sums the two parts for this object's own current mappings; those members are what is
	// tallied.
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);
	return res[0] + res[1];
    }

// -----------------------------------------------------------------------------------------------

    public float tallySumInterpretationCostForCurrentModelJunctionMappings(ArrayList<ModelJunction> mapped_model_junctions, ArrayList<ModelJunction>[] mj_mappings_to_ends) {
	// Sums the two parts for the given lists. assignPrototypeInterpretationCosts calls it with
	// each prototype's lists.
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    mapped_model_junctions, mj_mappings_to_ends);
	return res[0] + res[1];
    }

// ----------------------------------------------------------------------------------------------
 
    public float[] 
	tallyInterpretationCostForCurrentModelJunctionMappings(
			    ArrayList<ModelJunction> mapped_model_junctions,
			    ArrayList<ModelJunction>[] mj_mappings_to_ends) {
	float constraint_dissatisfaction_cost = 0;
	float[] res = new float[2];
		// res[0] holds the constraint dissatisfaction cost, res[1]
		// the suspicious relation costs.

	int n_end_pairs = n_pairs_per_degree_table[m_i_degree];
	boolean[] ends_related_by_proximity_table = new boolean[n_end_pairs];
	boolean[] ends_related_by_alignment_table = new boolean[n_end_pairs];


	// Refreshed first because every assess method below reads m_f_relation_vector; they would
	// otherwise read stale values or a null array.
	stuffRelationVector();	// we will need to know how the ends relate 
	                        // so load the cache table
	
	Iterator<ModelJunction> mmj_iterator = 
	    mapped_model_junctions.iterator();
	while (mmj_iterator.hasNext()) {
	    ModelJunction mj = mmj_iterator.next();
	    // Each model junction is scored alone against the end geometry; F junctions add 0.
	    constraint_dissatisfaction_cost += assessModelJunctionConstraintDissatisfaction(mj);
	}

	// Only the first mapped junction of type L, I, T, Y or Q is scored here, so the order of the
	// flat list affects the result.
	float within_model_suspicious_aligment_cost = 
	    assessWithinModelSuspiciousAlignmentCost(mapped_model_junctions);
		    
	// The per-end lists are used only by the I-related checks inside this pairwise assessment.
	float suspicious_relation_cost = 
	    assessSuspiciousProximityAndAlignmentCostsForModelJunctionMappings(mapped_model_junctions, mj_mappings_to_ends);

	// The three parts are added together only for the trace line; the returned array keeps the
	// constraint part apart from the other two.
	float final_cost = constraint_dissatisfaction_cost 
	    + suspicious_relation_cost + within_model_suspicious_aligment_cost; 

	if (m_tell_assign) {
	    DebugOutput.println("const_diss: "+constraint_dissatisfaction_cost+" susp_rel: "+suspicious_relation_cost+" within_mj_susp: "+within_model_suspicious_aligment_cost+" final: "+final_cost);
	}

	// Example: constraint 3.2, pairwise 2.0 and within-model 0.5 give res = [3.2, 2.5], and a
	// caller summing them gets 5.7.
	res[0] = constraint_dissatisfaction_cost;

	res[1] = suspicious_relation_cost + within_model_suspicious_aligment_cost;

	return res;
    }

// ----------------------------------------------------------------------------------------

    public float 
	assessSuspiciousProximityAndAlignmentCostsForModelJunctionMappings
	(ArrayList<ModelJunction> mapped_model_junctions, 
	 ArrayList<ModelJunction>[] mj_mappings_to_ends) {

	// Builds a symmetric matrix of suspicion between every pair of mapped junctions, then reduces
	// it. Two junctions return their single entry; more return the sum of edges picked by growing
	// a set from the costliest pair.
	float suspicious_proximity_cost = 0;
	float suspicious_alignment_cost = 0;

	int n_mjs = 0;

	// Reusable output buffers: the mj-local positions of a shared end to exclude, and the maximum
	// proximity and alignment qualities.
	int[] excluded_shared_end_index_passer = new int[2];
	float[] quality_passer = new float[2];

	if (m_tell_assign) {
	    DebugOutput.print("assess S&A Costs ");
	    Iterator<ModelJunction> mmj_iterator = 
		mapped_model_junctions.iterator();
	    while (mmj_iterator.hasNext()) {
		ModelJunction mj1 = mmj_iterator.next();
		DebugOutput.print(" "+mj1.toString());
	    }
	    DebugOutput.println(" ");
	}
	

	// With fewer than two junctions there is no pair to judge, so the cost is 0. A fresh degree 1
	// junction, holding one default F, is such a case.
	if (mapped_model_junctions.size() < 2) {
	    return 0;
	} else {
	    n_mjs = mapped_model_junctions.size();
	    float[][] cost_matrix = new float[n_mjs][n_mjs];

	    for (int mj1_index = 0; mj1_index < n_mjs; mj1_index++) {
		ModelJunction mj1 = mapped_model_junctions.get(mj1_index);
		// The inner loop starts at the diagonal, and each case writes both mirrored cells, so the
		// lower triangle is filled without a second pass.
		for (int mj2_index = mj1_index; mj2_index < n_mjs; mj2_index++) {
		    ModelJunction mj2 = mapped_model_junctions.get(mj2_index);

		    // Counts equal canonical end indices between the two mappings; the branches below
		    // split on this count.
		    int number_of_ends_shared_between_mj1mj2 = numberOfEndsShared(mj1, mj2);
		    
		    if (mj1_index == mj2_index) {
           // in this case, the matrix just contains 0 on the diagonal
			continue;
		    } else if ((mj1.getType() == MJ_TYPE_I) && (mj2.getType() == MJ_TYPE_I)) {
			// Two I's cost 2 when they touch at any end. Two I's with no shared end fall through
			// every branch and keep 0.
			if ((mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[0])
			    || (mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[1])
			    || (mj1.m_i_end_mapping[1] == mj2.m_i_end_mapping[0])
			    || (mj1.m_i_end_mapping[1] == mj2.m_i_end_mapping[1]) ) {

			    if (m_tell_assign) {
				DebugOutput.println("Case A");
			    }
			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;
			    
			    continue;
			}
		    } else if ((mj1.getType() == MJ_TYPE_I) || (mj2.getType() == MJ_TYPE_I)) {
			// Exactly one of the two is an I; the swap below names the roles so the rest of the
			// branch reads one way.
			ModelJunction mj_of_type_I;
			ModelJunction mj_of_type_non_I;

	// swap order if need be for simplicity

			if (mj1.getType() == MJ_TYPE_I) {
			    mj_of_type_I = mj1;
			    mj_of_type_non_I = mj2;
			} else {
			    mj_of_type_I = mj2;
			    mj_of_type_non_I = mj1;
			}

			if (number_of_ends_shared_between_mj1mj2 == 1) {
			    if (m_tell_assign) {
				DebugOutput.println("Case B");
			    }
			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;

			    continue;
			} else {
			  // assess the ends of the non-type I mj against the line
		      // defined by the ends of the type I mj.
			    OrientedPoint op = determineLineForEnds(m_end_array[mj_of_type_I.m_i_end_mapping[0]],
				m_end_array[mj_of_type_I.m_i_end_mapping[1]]);


			    int non_i_degree = mj_of_type_non_I.getDegree();
			    float max_quality = 0.0f;

				/* take the highest quality over all ends of the
			non_I MJ. */

			    for (int non_i_end_index = 0; 
				 non_i_end_index < non_i_degree; 
				 non_i_end_index++) {
				 
				// The end's canonical index comes from the non-I mapping and indexes m_end_array
				// directly.
				EndToken end = m_end_array[mj_of_type_non_I.m_i_end_mapping[non_i_end_index]];
				Point loc_point = new Point(end.getXLoc(), end.getYLoc());
                                float dist = Geometry.pointToLineDistance(op, loc_point);
                                // Proximity here comes from the distance to the I's line, not from
                                // the cached relation vector.
                                float this_suspicious_proximity_quality = 
				    TokenGeometry.pureDistanceProximityQualitySatyagraha(dist);

			 // alignment of this end of the non-Type I mj with
                      // either of the two type I ends
				int index = lookupRelationVectorStartingIndex(mj_of_type_non_I.m_i_end_mapping[non_i_end_index], mj_of_type_I.m_i_end_mapping[0]);
				// The alignment quality sits one slot after the pair's starting index.
				float al_q1 = m_f_relation_vector[index + 1];

			    index = lookupRelationVectorStartingIndex(mj_of_type_non_I.m_i_end_mapping[non_i_end_index], mj_of_type_I.m_i_end_mapping[1]);
				float al_q2 = m_f_relation_vector[index + 1];

				float this_suspicious_alignment_quality = 
				    Fmath.max(al_q1, al_q2);

				float this_quality = this_suspicious_proximity_quality +
				    this_suspicious_alignment_quality;

				// Example: ends scoring 0.4 + 0.7 and 0.9 + 0.1 give 1.1 and 1.0, so 1.1 is
				// stored.
				max_quality = Fmath.max(this_quality, max_quality);
			    }

			    if (m_tell_assign) {
				DebugOutput.println("Case C "+max_quality);
			    }

			    cost_matrix[mj1_index][mj2_index] = max_quality;
			    cost_matrix[mj2_index][mj1_index] = max_quality;

			    continue;
			}
		    } else if (number_of_ends_shared_between_mj1mj2 > 1) {

		    // suspicious for two MJs to be mapped if they share more
		    // than one end.

			suspicious_proximity_cost += 2.0f;
			suspicious_alignment_cost += (float)number_of_ends_shared_between_mj1mj2;

			float suspicious_cost = 
			    suspicious_proximity_cost +
			    suspicious_alignment_cost;
			if (m_tell_assign) {
			    DebugOutput.print("Case D "+suspicious_cost);
			}
			cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			cost_matrix[mj2_index][mj1_index] = suspicious_cost;

			continue;
		    } else if (number_of_ends_shared_between_mj1mj2 > 0) {


	// now we're down to mjs that neither are type I and share only one end.
	// first off, if either MJ is of type 0 the cost is fixed.
			
			if ((mj1.getType() == MJ_TYPE_F) || 	(mj2.getType() == MJ_TYPE_F)) {

			    if (m_tell_assign) {
				DebugOutput.println("Case E");
			    }

			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;

			    continue;
			}

			if (I_InCommonNotOnSharedEnd(mj1, mj2, mj_mappings_to_ends)) {

			    if (m_tell_assign) {
				DebugOutput.println("Case F");
			    }

			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;

			    continue;
			} else if (I_InCommonOnSharedEnd(mj1, mj2,
							 mj_mappings_to_ends)) {
			    float suspicious_cost = 0.0f;
			    if (m_tell_assign) {
				DebugOutput.print("Case G");
			    }
			    // The first shared end is excluded, so the qualities compare only the ends the two
			    // junctions do not share.
			    whichEndsShared(mj1, mj2, 
					    excluded_shared_end_index_passer);
			    twoModelJunctionMappedProximityAndOrientationQuality(mj1, mj2, quality_passer, excluded_shared_end_index_passer);

			    // Case G sums the largest unshared proximity quality and the largest unshared
			    // alignment quality.
			    suspicious_cost = quality_passer[0] + quality_passer[1];

			    if (m_tell_assign) {
				DebugOutput.println("gg "+suspicious_cost);
			    }


			    cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			    cost_matrix[mj2_index][mj1_index] = suspicious_cost;

			    continue;
			} else {
			    // Case H starts from 3 and adds only the alignment quality, for example 3 + 0.4 =
			    // 3.4.
			    float suspicious_cost = 3.0f;

			    if (m_tell_assign) {
				DebugOutput.print("Case H");
			    }

 // a base cost of 3.0 plus the alignment quality of the unshared ends

			    whichEndsShared(mj1, mj2, excluded_shared_end_index_passer);
			    twoModelJunctionMappedProximityAndOrientationQuality(mj1, mj2, quality_passer, excluded_shared_end_index_passer);

			    suspicious_cost += quality_passer[1];

			    if (m_tell_assign) {
				DebugOutput.println("hh "+suspicious_cost);
			    }

			    cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			    cost_matrix[mj2_index][mj1_index] = suspicious_cost;
			    
			    continue;
			}
		    } else {
		// This is the case where you have two model junctions with
		      // no end in common.
			
			
			if (m_tell_assign) {
			    DebugOutput.print("Case I");
			}

			// No end is shared, so nothing is excluded; -1 never equals a valid mj-local index.
			excluded_shared_end_index_passer[0] = -1;
			excluded_shared_end_index_passer[1] = -1;
			// Example: qualities 0.5 and 0.3 give 2 * 0.5 + 0.3 = 1.3.
			twoModelJunctionMappedProximityAndOrientationQuality(mj1, mj2, quality_passer, excluded_shared_end_index_passer);

		  // proximity quality is weighted double here.

			float suspicious_cost = 
			    2.0f * quality_passer[0] + quality_passer[1];

			if (m_tell_assign) {
			    DebugOutput.println("ii weighting loc2 or1: "+suspicious_cost);
			}

			cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			cost_matrix[mj2_index][mj1_index] = suspicious_cost;

			continue;
			
		    }
		}
	    }

	    if (n_mjs == 2) {
			return cost_matrix[0][1];
 	    } else {
		// For three or more junctions the matrix is reduced like a maximum spanning tree. The
		// costliest pair seeds the gathered set, and each round adds the costliest edge from the
		// set to a junction outside it. Example: costs (0,1)=2, (0,2)=1 and (1,2)=3 start with 3
		// from (1,2), then add junction 0 by its edge of 2, for a total of 5.
		DList gobbled_list = new DList();

				 float largest_cost = 0.0f;
				int largest_i = 0;
				int largest_j = 0;
		
	/* here we find the largest cost. That pair's cost is counted.
				 After this, we repeatedly add the costliest edge from
				the MJs gathered so far to one not yet gathered, until
				 all MJs are gathered. */			  
	    for (int i = 0; i < n_mjs; i++) {
				for (int j = i + 1; j < n_mjs; j++) {
		    if (cost_matrix[i][j] > largest_cost) {
						  largest_cost = cost_matrix[i][j];
						  largest_i = i;
						  largest_j = j;
		    }
				}
	    }

			float suspicious_cost = largest_cost;

			// Gathered junctions are tracked as Integer indices in a DList.
			gobbled_list.add(new Integer(largest_i));
			gobbled_list.add(new Integer(largest_j));

	    while (gobbled_list.size() < n_mjs)
				{
				    largest_cost = 0.0f;
				    // largest_j starts at -1, so the first candidate edge is taken even at cost 0,
				    // and every round adds a junction.
				    largest_j = -1;
					for (int i = 0; i < n_mjs; i++) {
				for (int j = 0; j < n_mjs; j++) {
							if(gobbled_list.contains(new Integer(i)) 
							   && (!gobbled_list.contains(new Integer(j)))) {
					    if (largest_j < 0 || cost_matrix[i][j] > largest_cost) {
								  largest_cost = cost_matrix[i][j];
								  largest_j = j;
					    }
							}
				}
	    }
			suspicious_cost += largest_cost;
			gobbled_list.add(new Integer(largest_j));

			}

			return suspicious_cost;
 	} // if n_mjs == 2
	}
    }

////////////////////////////////////////////////////////////////////////////////////////////

    public void twoModelJunctionMappedProximityAndOrientationQuality(ModelJunction mj1,ModelJunction mj2, float[] quality_passer, int[] excluded_shared_end_index_passer) {

	// Takes the maximum proximity and the maximum alignment quality separately, over all end pairs
	// across the two junctions, skipping the mj-local position given for each. The two maxima may
	// come from different pairs.
	float max_suspicious_proximity_cost = 0.0f;
	float max_suspicious_alignment_cost = 0.0f;

	for(int mj1_end_index = 0; 
	    mj1_end_index < mj1.getDegree(); 
	    mj1_end_index++) {
	    // -1 never matches a loop index, so -1 excludes nothing.
	    if (mj1_end_index != excluded_shared_end_index_passer[0]) {
		for(int mj2_end_index = 0; 
		    mj2_end_index < mj2.getDegree(); 
		    mj2_end_index++) {
		    if (mj2_end_index != excluded_shared_end_index_passer[1]) {

			// The lookup uses canonical end indices, so the order within the pair does not matter.
			int index = lookupRelationVectorStartingIndex(mj1.m_i_end_mapping[mj1_end_index],	mj2.m_i_end_mapping[mj2_end_index]);
			float suspicious_proximity_cost = m_f_relation_vector[index];
			float suspicious_alignment_cost = m_f_relation_vector[index + 1];
			
			max_suspicious_proximity_cost = Fmath.max(suspicious_proximity_cost, max_suspicious_proximity_cost);
			
			max_suspicious_alignment_cost = Fmath.max(suspicious_alignment_cost, 		max_suspicious_alignment_cost);
		    }
		}
	    }
	}

	if (m_tell_assign) {
	    DebugOutput.println("twoMJMPAOQuality "+mj1.toString()+" "+mj2.toString()+" susp_prox: "+max_suspicious_proximity_cost+" susp_align: "+max_suspicious_alignment_cost);
	}

	// The output goes into the caller's array: slot 0 holds proximity, slot 1 alignment.
	quality_passer[0] = max_suspicious_proximity_cost;
	quality_passer[1] = max_suspicious_alignment_cost;

	return;
    }

  /**
   * Determine a representative line for an I ModelJunction grouping a pair of {@link SimpleEndToken}s.
   */
  public static OrientedPoint determineLineForEnds(EndToken end1, EndToken end2) {
    // Both ends must be SimpleEndToken.
    SimpleEndToken s_end1 = (SimpleEndToken) end1;
    SimpleEndToken s_end2 = (SimpleEndToken) end2;
    OrientedPoint op = new OrientedPoint();
    // The line passes through the midpoint of the two end locations.
    op.setX((s_end1.getXLoc() + s_end2.getXLoc()) / 2.0F);
    op.setY((s_end1.getYLoc() + s_end2.getYLoc()) / 2.0F);
    // Its orientation is the mean of the first end's orientation and the second's turned by pi.
    // The turned angle is first adjusted by Geometry.straightenOutOrientation relative to the
    // first end's orientation.
    op.setOr((s_end1.getEndpointOrientation() + Geometry.straightenOutOrientation(s_end2.getEndpointOrientation()
        + (float) Math.PI, s_end1.getEndpointOrientation())) / 2.0F);
    return op;
  }

  /**
   * Calculate the number of shared ends between two given {@link ModelJunction}'s.
   */
  public static int numberOfEndsShared(ModelJunction mj1, ModelJunction mj2) {
    // Counts every matching pair of positions. For example, L{0,1} and T{1,2,0} share ends 0 and
    // 1, giving 2.
    int mj1_index, mj2_index;
    int shared_end_count = 0;
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {
      for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {
        if (mj1.m_i_end_mapping[mj1_index] == mj2.m_i_end_mapping[mj2_index]) {
          shared_end_count++;
        }
      }
    }
    return shared_end_count;
  }

  /**
   * Calculate which ends of each of two given {@link ModelJunction}'s are the same.
   */
  public static void whichEndsShared(ModelJunction mj1, ModelJunction mj2, int[] which_ends_shared_passer) {
    // Reports mj-local positions, not canonical indices, of the first shared end found in
    // mj1-major order. For example, L{0,1} and T{1,2,0} give [0, 2], because end 0 sits at
    // position 0 of the L and position 2 of the T. Both stay -1 when nothing is shared.
    int mj1_index, mj2_index;
    which_ends_shared_passer[0] = -1;
    which_ends_shared_passer[1] = -1;
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {
      for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {
        if (mj1.m_i_end_mapping[mj1_index] == mj2.m_i_end_mapping[mj2_index]) {
          which_ends_shared_passer[0] = mj1_index;
          which_ends_shared_passer[1] = mj2_index;
          return;
        }
      }
    }
  }

  public static boolean I_InCommonOnSharedEnd(ModelJunction mj1, ModelJunction mj2,
      ArrayList<ModelJunction>[] mj_mappings_to_ends) {
    int mj1_index, mj2_index;
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {
      for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {
        if (mj1.m_i_end_mapping[mj1_index] == mj2.m_i_end_mapping[mj2_index]) {
          if (endIndexMappedByModelJuctionOfType(mj1.m_i_end_mapping[mj1_index], MJ_TYPE_I, mj_mappings_to_ends)) {
            return true;
          }
          else {
            continue;
          }
        }
      }
    }
    return false;

  }

  /**
   * Scans one end's list for a junction of the target type; a null list counts as no match.
   */
  public static boolean endIndexMappedByModelJuctionOfType(final int mj_end_index, final int target_type,
      ArrayList<ModelJunction>[] mj_mappings_to_ends) {

    ArrayList<ModelJunction> mj_list = mj_mappings_to_ends[mj_end_index];
    if (mj_list == null) {
      return false;
    }
    for (ModelJunction mj : mj_list) {
      if (mj.getType() == target_type) {
        return true;
      }
    }
    return false;
  }

  /**
   * Detect whether the first {@link ModelJunction} has a mapping-to-image-contour of a type that conflicts with the 
   * second ModelJunction.   
   */
  public static boolean I_InCommonNotOnSharedEnd_dl(ModelJunction mj1, ModelJunction mj2, DList[] mj_mappings_to_ends) {
    // Same logic as the ArrayList overload below, over DList per-end lists.
    int mj1_index, mj2_index;

    // Loop for mj1 ends.
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {

      // Loop over ModelJunctions mapped to by current mj1 end.
      DList mjs_mapped_to_by_mj_end_index = mj_mappings_to_ends[mj1.m_i_end_mapping[mj1_index]];
      Enumeration iterator = mjs_mapped_to_by_mj_end_index.elements();
      while (iterator.hasMoreElements()) {
        ModelJunction possible_i_mj = (ModelJunction) iterator.nextElement();

        // Restrict to I ModelJunction's.
        if (possible_i_mj.getType() == MJ_TYPE_I) {

          // View first end of I ModelJunction.  
          if (possible_i_mj.m_i_end_mapping[0] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's second end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[1]) {
                return true;
              }
            }
          }

          // View second end of I ModelJunction.
          if (possible_i_mj.m_i_end_mapping[1] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's first end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[0]) {
                return true;
              }
            }
          }
        }

        // Continue within end over all mapped-to image contours.
      }

      // Continue over mj1's ends.
    }

    // Otherwise, return false.
    return false;
  }

  public static boolean I_InCommonNotOnSharedEnd(ModelJunction mj1, ModelJunction mj2,
      ArrayList<ModelJunction>[] mj_mappings_to_ends) {

    int mj1_index, mj2_index;

    // Loop for mj1 ends.
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {

      // Loop over ModelJunctions mapped to by current mj1 end.
      ArrayList<ModelJunction> mjs_mapped_to_by_mj_end_index = mj_mappings_to_ends[mj1.m_i_end_mapping[mj1_index]];

      Iterator<ModelJunction> mj_iterator = mjs_mapped_to_by_mj_end_index.iterator();
      while (mj_iterator.hasNext()) {
        ModelJunction possible_i_mj = mj_iterator.next();

        // Restrict to I ModelJunction's.
        if (possible_i_mj.getType() == MJ_TYPE_I) {

          // View first end of I ModelJunction.  
          if (possible_i_mj.m_i_end_mapping[0] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's second end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[1]) {
                return true;
              }
            }
          }

          // View second end of I ModelJunction.
          if (possible_i_mj.m_i_end_mapping[1] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's first end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[0]) {
                return true;
              }
            }
          }
        }

        // Continue within end over all mapped-to image contours.
      }

      // Continue over mj1's ends.
    }

    // Otherwise, return false.
    return false;

  }

  /**
   * Marks, for each end pair, whether the given junctions expect the two ends to be near each
   * other and whether they expect them to align. Results go into the two caller arrays, which are
   * sized by n_pairs_per_degree_table and indexed through upperRightTableIndex, both for this
   * junction's degree.
   */
  public void determinePairwiseEndProximityAndAlignmentExpectationsUnderCurrentModelJunctionMapping(
      DList mapped_model_junctions, boolean[] ends_related_by_proximity_table, boolean[] ends_related_by_alignment_table) {

    int temp;
    int cai, cbi;

    // Reset result tables.
    int n_end_pairs = n_pairs_per_degree_table[m_i_degree];
    // The tables are cleared first, so flags from an earlier call do not survive.
    for (int i = 0; i < n_end_pairs; i++) {
      ends_related_by_proximity_table[i] = false;
      ends_related_by_alignment_table[i] = false;
    }

    // Loop over mapped_model_junctions.
    Enumeration iterator = mapped_model_junctions.elements();
    // Flags are only ever set to true, so the order of the junctions does not change the result.
    while (iterator.hasMoreElements()) {
      ModelJunction mj = (ModelJunction) iterator.nextElement();

      // Set results based on mj's type.
      switch (mj.getType()) {
      case MJ_TYPE_F:
        // Nothing to do.
        break;
      case MJ_TYPE_L: // L-mslink
        // Set proximity.
        {
          // L: the two ends are expected close but not aligned.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      case MJ_TYPE_I: // I-mslink
        {
          // I: the two ends are expected both close and aligned.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
          ends_related_by_alignment_table[pair_index] = true;
        }
        break;
      case MJ_TYPE_T: // T-mslink
        // Set proximity and alignment for mj endpoint 1 and endpoint2;
        // Set proximity for mj endpoint1 and endpoint3
        // Set proximity for mj endpoint2 and endpoint3.
        {
          // 1 to 2 proximity and alignment.
          cai = mj.m_i_end_mapping[0];
          // T: mapping ends 1 and 2 are expected close and aligned, and the stem end only close to
          // each. Example on degree 3, T {1, 2, 0}: pair (1,2), index 2, gets both flags, while
          // pairs (0,1) and (0,2) get proximity only.
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
          ends_related_by_alignment_table[pair_index] = true;

          // 1 to 3 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 3 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      case MJ_TYPE_Y:
        // Set proximity only for mj endpoint 1 and 2;
        // Set proximity only for mj endpoint1 and endpoint3;
        // Set proximity only for mj endpoint2 and endpoint3.

        {
          // 1 to 2 proximity.
          cai = mj.m_i_end_mapping[0];
          // Y: all three pairs are expected close, and none aligned.
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 1 to 3 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 3 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      case MJ_TYPE_Q: // X-mslink
        // Set proximity for mj endpoint 1-2, 1-3, 1-4, 2-3, 2-4, 3-4;
        // Set alignment for mj endpoint1 and endpoint3.
        {
          // 1 to 2 proximity.
          cai = mj.m_i_end_mapping[0];
          // Q: all six pairs are expected close, and only mapping positions 0 and 2 aligned.
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 1 to 3 proximity and alignment.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
          ends_related_by_alignment_table[pair_index] = true;

          // 1 to 4 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[3];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 3 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 4 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[3];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 3 to 4 proximity.
          cai = mj.m_i_end_mapping[2];
          cbi = mj.m_i_end_mapping[3];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      // F and unknown codes set nothing.
      default:
        ;
      }

      // Continue loop over mapped-to ModelJunctions.
    }
  }

  // METHODS RELATING TO ASSIGMNENT

  public static void setConstraintDissatisfactionCostFactor(final float val) {
    // Changes the multiplier for every instance.
    CONSTRAINT_DISSATISFACTION_COST_FACTOR = val;
  }

  /**
   * Check and report whether the feature's current representative model junction satisfies the relation expectations of 
   * all corners...and possibly lines...that exist in this model junction.   
   */
  public float assessModelJunctionConstraintDissatisfaction(ModelJunction mj) {

    float corner_cost = 0, alignment_cost = 0;
    float cost_sum = 0;
    int temp;

    // Calculate where to store pairwise costs at each step. 
    int mj_degree = mj.getDegree();
    // Pair slots in this method are numbered within the model junction and sized by its own
    // degree, not the junction object's.
    int n_pairs = n_pairs_per_degree_table[mj_degree];
    float[] cost_accumulation_array = new float[n_pairs];

    if (m_tell_assign)
      DebugOutput.println("assess " + mj.toString() + " ConstraintDissatisfaction");

    // If it's an unconstrained ModelJunction, noting to do.
    if (mj.getType() == MJ_TYPE_F) { // U modeljunction.
      // F junctions impose no constraint.
      return (float) 0.0;
    }

    // Compute constraint dissatisfaction based on corner angles.
    for (int mj_enda_index = 0; mj_enda_index < mj_degree; mj_enda_index++) {
      // To compute costs for individual corners, 
      // we isolate all corner relations tied to each end, A,
      // choose a worst-quality one (relating A to some arbitrary end, B in the modeljunction),
      // and use it to judge the quality of this corner. 
      int junction_enda_index = mj.m_i_end_mapping[mj_enda_index];

      int jai, jbi, relation_vector_starting_index;

      // Initialize for find-worst-quality loop.
      float corner_quality, worst_quality_for_a = 100.0f; // Uninitialized value
      // Starting values for the search; the first pair with a quality below 100 replaces both.
      int worst_quality_pair_index = mj_enda_index * mj_degree; // Ditto.

      for (int mj_endb_index = 0; mj_endb_index < mj_degree; mj_endb_index++) {
        int junction_endb_index = mj.m_i_end_mapping[mj_endb_index];

        // Skip relationship with self
        if (mj_enda_index == mj_endb_index) {
          continue;
        }

        // Find quality measure for given corner relation.
        // The relation quality is used to judge if this is the worst corner seen so far, for end A,
        // and both quality and corner-relation pair_index are stored (for later use to get corner's cost).
        jai = junction_enda_index;
        jbi = junction_endb_index;
        if (jai > jbi) {

          // swap
          temp = jai;
          jai = jbi;
          jbi = temp;
        }
        // The relation vector is indexed by canonical junction ends, while the accumulation slot
        // below uses mj-local positions.
        relation_vector_starting_index = lookupRelationVectorStartingIndex(jai, jbi);
        // Arbitrarily choose corner idx 0 when there are many.
        corner_quality = m_f_relation_vector[relation_vector_starting_index];

        // Tracks, for end A, the pair with the lowest proximity quality among the model junction's
        // other ends.
        if (corner_quality < worst_quality_for_a) {

          // We found a new worst-quality corner relation for End A...
          // Store current pair_index and quality.
          worst_quality_for_a = corner_quality;
          int cai = mj_enda_index;
          int cbi = mj_endb_index;
          if (cai > cbi) {

            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          // Uses the model junction's own degree here, unlike the pairwise marking, which uses the
          // junction object's degree.
          worst_quality_pair_index = upperRightTableIndex(cai, cbi, mj_degree);
        }

        // Continue loop over each end test against End A.
      }

      // If a corner in the image contour isn't predicted, indicate the associated cost in the cost accumulation array.
      if (cost_accumulation_array[worst_quality_pair_index] == (float) 0.0 && worst_quality_for_a < 1.0f) {
        // Each pair is charged once: when both of its ends pick it as their worst, the second
        // finds the slot filled and skips it. A quality of 1 or more costs nothing. Example: an L
        // on ends {0, 1} with proximity quality 0.6 makes end 0 store 0.4; end 1 finds the slot
        // taken. The sum 0.4 is later doubled to 0.8, and times the factor 4 gives 3.2.
        corner_cost = 1.0f - worst_quality_for_a;
        cost_accumulation_array[worst_quality_pair_index] = corner_cost;
      }

      // Continue loop over each end designation for isolating a unique corner relation set.
    }

    // Tally up the costs based on pairwise costs found above.
    if (m_tell_assign) {
      DebugOutput.print(" cost_accumulation_array: ");
      ArrayUtils.print1dArray(cost_accumulation_array);
    }

    // Sums the per-pair corner costs before doubling.
    for (int i = 0; i < n_pairs; i++) {
      cost_sum += cost_accumulation_array[i];
    }
    cost_sum = (float) 2.0 * cost_sum; // Assuming triangular table. 

    if (m_tell_assign)
      DebugOutput.println(" proximity factor: " + cost_sum);

    // Compute constraint dissatisfaction based on end-to-end lines.
    // Note: Nothing to do for L, U, X, in current version.
    if (mj.getType() == MJ_TYPE_T) { // T-mslink

      // Obtain the quality/cost factors indexing mj_endpoint1 to mj_endpoint2 alignment.
      // (Must ensure mj_endpoint1 < mj_endpoint2, to index into the table.)
      int junction_enda_index = mj.m_i_end_mapping[0];
      // T adds 1 minus the alignment quality of its first two mapped ends, the bar pair.
      int junction_endb_index = mj.m_i_end_mapping[1];
      if (junction_enda_index > junction_endb_index) {
        // swap
        temp = junction_enda_index;
        junction_enda_index = junction_endb_index;
        junction_endb_index = temp;
      }
      int relation_vector_starting_index = lookupRelationVectorStartingIndex(junction_enda_index, junction_endb_index);
      float alignment_quality = m_f_relation_vector[relation_vector_starting_index + 1];

      // Explicitly define lower-is-better costs.
      alignment_cost = 1.0f - alignment_quality;

      if (m_tell_assign)
        DebugOutput.println("Type T alignment_cost: " + alignment_cost);

      cost_sum += alignment_cost;
    }
    else if (mj.getType() == MJ_TYPE_I) { // I-mslink where lines must align
      // Obtain the quality/cost factors indexing mj endpoint1 to endpoint2 alignment.
      // (Must ensure mj_endpoint1 < mj_endpoint2, to index into the table.)
      int junction_enda_index = mj.m_i_end_mapping[0];
      int junction_endb_index = mj.m_i_end_mapping[1];
      if (junction_enda_index > junction_endb_index) {

        // swap
        temp = junction_enda_index;
        junction_enda_index = junction_endb_index;
        junction_endb_index = temp;
      }
      // Arbitrarily choose line idx 0 when there are many.
      int relation_vector_starting_index = lookupRelationVectorStartingIndex(junction_enda_index, junction_endb_index);
      float alignment_quality = m_f_relation_vector[relation_vector_starting_index + 1];

      // Explicitly define lower-is-better costs.
      alignment_cost = 1.0f - alignment_quality;

      if (m_tell_assign)
        DebugOutput.println("Type I alignment_cost: " + alignment_cost);

      cost_sum += alignment_cost;
    }

    // Return sum of the corner cost sum and the alignment costs weighted by a global factor. 
    if (m_tell_assign)
      DebugOutput.println("cd cost = cost_sum: " + cost_sum + " * FACTOR "
          + CONSTRAINT_DISSATISFACTION_COST_FACTOR + " = "
          + (cost_sum * CONSTRAINT_DISSATISFACTION_COST_FACTOR));

    // L, Y and Q get no alignment term, only the doubled corner costs, before the factor is
    // applied.
    return cost_sum * CONSTRAINT_DISSATISFACTION_COST_FACTOR;
  }

    
  /**
   * Suspicious-alignment cost of the first mapped model junction of a known
   * type (L, I, T, Y or Q); 0 if there is none.
   */
  public float assessWithinModelSuspiciousAlignmentCost_dl(DList mapped_model_junctions)

  {
    float suspicious_alignment = 0f;

    for(Enumeration iterator = mapped_model_junctions.elements(); iterator.hasMoreElements();)
    {
      ModelJunction mj = (ModelJunction) iterator.nextElement();
      
      // F has no case, so an F junction is passed over and the loop moves on to the next one.
      switch (mj.getType())
      {
      // Every known type returns from inside the switch, so only the first non-F junction in the
      // list is scored.
      case MJ_TYPE_L: // L junction

        int cai = mj.m_i_end_mapping[0];
        int cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        // L: the alignment quality of its two ends, read one slot after the pair's start.
        int rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type L suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case MJ_TYPE_I: // I junction

        // An I junction contributes no suspicious-alignment cost.

        if (m_tell_assign) DebugOutput.println("Within MJ type I suspicious_alignment is 0");

        return 0f;
      case MJ_TYPE_T: // T junction

        // T: the stem end against each bar end, positions 0-2 and 1-2, summed; the bar pair itself
        // is not scored here.
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        upperRightTableIndex(cai, cbi, m_i_degree);

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi); 
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type T suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case MJ_TYPE_Y: // Y junction
        // Y: the alignment qualities of all three pairs, summed.
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];
       
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }
        
        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Y suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;

      case MJ_TYPE_Q: // Q junction
        // Q: five pairs are summed, 0-1, 0-3, 1-2, 1-3 and 2-3. Pair 0-2, the one a Q expects to
        // align, is left out.
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[2];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Q suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      }
    }
    // Reached only when the list is empty or holds only F junctions, and then it returns 0.
    return suspicious_alignment;
  }
    
  /**
   * Suspicious-alignment cost of the first mapped model junction of a known
   * type (L, I, T, Y or Q); 0 if there is none.
   */
  public float assessWithinModelSuspiciousAlignmentCost(ArrayList<ModelJunction> mapped_model_junctions)

  {
    float suspicious_alignment = 0f;

    for(Iterator mj_iterator = mapped_model_junctions.iterator(); mj_iterator.hasNext();)
    {
      ModelJunction mj = (ModelJunction) mj_iterator.next();
      
      // Same type handling as the DList overload above: the first non-F junction decides the
      // result.
      switch (mj.getType())
      {
      // L: the alignment quality of its two ends.
      case MJ_TYPE_L: // L junction

        int cai = mj.m_i_end_mapping[0];
        int cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        int rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type L suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case MJ_TYPE_I: // I junction

        // An I junction contributes no suspicious-alignment cost.

        if (m_tell_assign) DebugOutput.println("Within MJ type I suspicious_alignment is 0");

        return 0f;
      // T: the stem end against each bar end, summed.
      case MJ_TYPE_T: // T junction

        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        upperRightTableIndex(cai, cbi, m_i_degree);

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi); 
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type T suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      // Y: all three pairs summed.
      case MJ_TYPE_Y: // Y junction
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];
       
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }
        
        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Y suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;

      // Q: the same five pairs as the DList overload, with 0-2 left out.
      case MJ_TYPE_Q: // Q junction
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[2];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Q suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      }
    }
    // Reached only for an empty or all-F list.
    return suspicious_alignment;
  }
  
  /**
   * Look up an entry of the upper right index table for the given degree.
   * @param index_a int row of the table.
   * @param index_b int column of the table.
   * @param degree int junction degree selecting the table.
   * @return the table entry, or -1 for a degree without a table.
   */
  public int upperRightTableIndex(int index_a, int index_b, int degree)
  {
    // The pair is used as given; callers put the smaller index first, because the tables hold -1
    // on and below the diagonal. Example: degree 4, (1, 3) gives 4.
    switch(degree)
    {
      case 2:
        return upperRightTableIndex_2[index_a][index_b];
      case 3:
        return upperRightTableIndex_3[index_a][index_b];
      case 4:
        return upperRightTableIndex_4[index_a][index_b];
      case 5:
        return upperRightTableIndex_5[index_a][index_b];
      case 6:
        return upperRightTableIndex_6[index_a][index_b];
      case 7:
        return upperRightTableIndex_7[index_a][index_b];
      default:
        return -1;
    }
  }

  /**
   * Compute one interpretation cost per prototype interpretation of this
   * junction's degree; junctions of degree greater than 4 get an empty array.
   */
  public float[] assignPrototypeInterpretationCosts() 
  {
    JunctionPrototypeInterpretation[] jpi_array = null;

    // The relation vector is refreshed before the degree check, so a degree 5 junction still gets
    // it filled.
    stuffRelationVector();

    if (m_i_degree > m_max_degree_handled)
    {
      DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle junctions of degree greater than 4");
      // Returns the empty array without storing it, so m_interpretation_cost_array keeps whatever
      // it held before.
      return new float[0];
    }

    // prototype interpretations for this junction's degree
    int n_prototype_interpretations = num_prototype_interpretations_per_junction_degree_table[m_i_degree];
    jpi_array = jpi_array_array[m_i_degree];
    // A new array replaces the cache on every call.
    m_interpretation_cost_array = new float[n_prototype_interpretations];

    for (int model_index = 0; model_index < n_prototype_interpretations; model_index++)
    {
      JunctionPrototypeInterpretation jpi = jpi_array[model_index];

      // Each prototype is scored through its own lists, so the result does not depend on the
      // junctions currently mapped to this object. For degree 2 this gives three costs, for F1F2,
      // I12 and L12 in that order.
      m_interpretation_cost_array[model_index] = 
          tallySumInterpretationCostForCurrentModelJunctionMappings(jpi.getMappedModelJunctions(), jpi.getMappingsToEnds());
    }
    return m_interpretation_cost_array;
  }

  @Override
  public DList getSupportedModelSlots_dl()
  {
    // The supported model slots are the mapped model junctions, default F ones included.
    return Util.arrayListToDList(m_mapped_model_junctions);
  }

  @Override
  public ArrayList<ModelJunction> getSupportedModelSlots()
  {
    // Returns the live list.
    return m_mapped_model_junctions;
  }

  @Override
  public void addSupportedModelSlot(IModelSlot ims)
  {
    // Every IModelSlot passed here must be a ModelJunction; any other type makes the cast throw
    // ClassCastException.
    acceptModelJunctionMapping((ModelJunction) ims);
  }

  @Override
  public void withdrawSupportedModelSlot(IModelSlot ims)
  {
    // Same cast rule; the withdrawal refills emptied ends with default F junctions.
    withdrawModelJunctionMapping((ModelJunction) ims);
  }

  /**
   * Best single model junction of every matchable junction object in the list;
   * other objects and null results are skipped.
   */
  public static DList assignBestSingleModelJunctions(DList jo_list)
  {
    // Objects of other classes in the list are skipped.
    DList mj_list = new DList();

    for(Enumeration iterator = jo_list.elements(); iterator.hasMoreElements();)
    {
      Object obj = iterator.nextElement();
      if (obj instanceof MatchableJunctionObject)
      {
        MatchableJunctionObject jo = (MatchableJunctionObject) obj;
        ModelJunction mj = jo.assignBestSingleModelJunction();
        if (mj != null) mj_list.add(mj);
      }
    }
    return mj_list;
  }

  /**
   * Best single model junction of every matchable junction object in the list;
   * null results are skipped.
   */
  public static ArrayList<ModelJunction> assignBestSingleModelJunctions(ArrayList<MatchableJunctionObject> mjo_list)
  {
    ArrayList<ModelJunction> mj_list = new ArrayList<ModelJunction>();

    for(Iterator<MatchableJunctionObject> mjo_iterator = mjo_list.iterator(); mjo_iterator.hasNext();)
    {
      Object obj = mjo_iterator.next();
      // Null entries fail instanceof and are skipped along with other types.
      if (obj instanceof MatchableJunctionObject)
      {
        MatchableJunctionObject mjo = (MatchableJunctionObject) obj;
        ModelJunction mj = mjo.assignBestSingleModelJunction();
        if (mj != null) mj_list.add(mj);
      }
    }
    return mj_list;
  }

  public ModelJunction assignBestSingleModelJunction()
  {
    // Makes the choice without printing.
    return assignBestSingleModelJunction(false);
  }

  /**
   * Degree 1 and 4 junctions get their single plausible model junction; for
   * degree 2 (L or I) and degree 3 (T or Y) the candidate with the lower
   * constraint dissatisfaction plus suspicious alignment cost wins. Other
   * degrees get null.
   */
  public ModelJunction assignBestSingleModelJunction(boolean tell)
  {
    ArrayList<ModelJunction> mj_list = new ArrayList<ModelJunction>();
    ModelJunction mj1 = null;
    ModelJunction mj2 = null;

    // Both cost methods below read the relation vector, so it is refreshed first.
    stuffRelationVector();

    switch (m_i_degree)
    {
      // Degrees 1 and 4 have one candidate each, returned without being costed.
      case 1:
        return ModelJunction.returnModel_F_JunctionPlausiblyMappedToDegree1MatchableJunctionObject(this);
      case 2:
        mj1 = ModelJunction.returnModel_L_JunctionPlausiblyMappedToDegree2MatchableJunctionObject(this);
        mj2 = ModelJunction.returnModel_I_JunctionPlausiblyMappedToDegree2MatchableJunctionObject(this);
        break;
      // Degree 3 compares a T candidate against a Y candidate.
      case 3:
        mj1 = ModelJunction.returnModel_T_JunctionBestMappedToDegree3MatchableJunctionObject(this);
        mj2 = ModelJunction.returnModel_Y_JunctionPlausiblyMappedToDegree3MatchableJunctionObject(this);
        break;
      case 4:
        return ModelJunction.returnModel_Q_JunctionPlausiblyMappedToDegree4MatchableJunctionObject(this);
      // Degree 0 and degree 5 junctions get null, which assignBestSingleModelJunctions drops.
      default:
        return null;
    }

    // The one-element list makes the within-model term score only this candidate.
    mj_list.add(mj1);
    float mj1_cost = assessModelJunctionConstraintDissatisfaction(mj1) + assessWithinModelSuspiciousAlignmentCost(mj_list);

    // The trace labels say T and Y even for degree 2, where the candidates are L and I.
    if (tell) DebugOutput.println("T: mj1 constraint dissatisfaction cost: " + assessModelJunctionConstraintDissatisfaction(mj1)
        + " mj1 suspicious alignment cost: " + assessWithinModelSuspiciousAlignmentCost(mj_list) + " total cost: " + mj1_cost);

    // The list is cleared and reused for the second candidate.
    mj_list.clear();
    mj_list.add(mj2);
    float mj2_cost = assessModelJunctionConstraintDissatisfaction(mj2) + assessWithinModelSuspiciousAlignmentCost(mj_list);

    if (tell) DebugOutput.println("Y: mj2 constraint dissatisfaction cost: " + assessModelJunctionConstraintDissatisfaction(mj2)
        + " mj2 suspicious alignment cost: " + assessWithinModelSuspiciousAlignmentCost(mj_list) + " total cost: " + mj2_cost);

    if (mj1_cost < mj2_cost) return mj1;
    return mj2;
  }
    
}
