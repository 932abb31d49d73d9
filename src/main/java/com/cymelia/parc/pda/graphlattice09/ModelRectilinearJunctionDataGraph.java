package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.EdgeDetection;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Random;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * A graph of rectilinear junctions with one node per junction and up to four links per node, one
 * for each direction 0 to 3. Node i has type m_junction_type_array[i], and its partner in
 * direction d is m_link_array[i][d], or -1 when there is none. It is built from the MRJOs found in
 * a bitmap, read from or written to XML, or cut down from another graph.
 */
public class ModelRectilinearJunctionDataGraph extends RufConcreteObject {

    // serial version ui for serialization  
    private static final long serialVersionUID = -5978828908237885570L;
    
    /**
     * corresponding 2D image from which this graph was produced
     */
    public String m_corres_filename;
    /**
     * number of nodes in graph
     */
    public int m_i_num_mrj_nodes;
    /**
     * array of ModelRectilinearJunctions
     */
    public ModelRectilinearJunction[] m_mrj_array;
    /**
     * counts of different primitive junction types in this graph
     */
    public int[] m_primitive_junction_type_counts; 
    /**
     * type of junction for each node, see MatchableRectilinearJunctionObject
     */
    public int[] m_junction_type_array; 
    /**
     * links[i][d] gives the index of the partner junction in dirn d from junction i 
     * when those are connected, else -1
     */
    public int [][] m_link_array; 
    /**
     * maximum junction degree supported
     */
    public static int m_i_max_junction_degree_supported = 4; 

    /**
     * Arrays stay null until the caller fills them; only the zeroed counts exist.
     */
    public ModelRectilinearJunctionDataGraph () { 
        m_reconstructed_from_xml = true;
        init();
    }
    public ModelRectilinearJunctionDataGraph(String filename) {
        m_reconstructed_from_xml = true;
        m_corres_filename = filename;
    }
    /**
     * Only the type, count and link arrays are copied from node. m_mrj_array stays null, and no
     * pose is set.
     */
    public ModelRectilinearJunctionDataGraph (GraphLatticeNode node) { 
        m_reconstructed_from_xml = false;
        init();
        m_i_num_mrj_nodes = node.getDegree();
        m_junction_type_array = ArrayUtils.copy1dArray(node.getJunctionTypeArray()); 
        m_primitive_junction_type_counts = ArrayUtils.copy1dArray(node.getPrimitiveJunctionCountsArray()); 
        m_link_array = ArrayUtils.copy2dArray(node.getLinkArray());
    }
    /**
     * Replaces the counts array with zeros. Every builder calls this before tallying types,
     * because counts are incremented, not assigned.
     */
    public void init () { 
        setSelfSelectable(true);
        m_primitive_junction_type_counts = new int[PRIMITIVE_TYPE_COUNT];
        for (int i = 0; i < PRIMITIVE_TYPE_COUNT; i++) { 
            m_primitive_junction_type_counts[i] = 0; 
        }
    }

    /**
     * maps each direction to its opposite direction
     */
    public static int [] ms_corresponding_direction = new int [4];
    static { 
        // Each direction d maps to (d + 2) mod 4; for example, 1 maps to 3 and 3 maps to 1. The
        // table serves both to find the opposite link slot and to turn an end orientation into a
        // link direction.
        ms_corresponding_direction[0] = 2;
        ms_corresponding_direction[1] = 3;
        ms_corresponding_direction[2] = 0;
        ms_corresponding_direction[3] = 1; 
    }
    /**
     * Sizes the type counts array, so every junction type used as an index must be below 13.
     */
    public static final int PRIMITIVE_TYPE_COUNT = 13; 

    /**
     * flag to indicate that this was reconstructed from an xml file
     */
    public boolean m_reconstructed_from_xml;
    /**
     * array of MatchableRectilinearJunctionObjects from which a modelRectilinearJunction is formed
     */
    public MatchableRectilinearJunctionObject[] m_mapped_mrjo_array_from_xml;
    /**
     * if graph invalid, this is an index to an invalid junction
     */
    public int m_invalid_junction_index; 

    public static final int NAME_BY_FILENAME = 1;
    public static final int NAME_BY_PATH = 2; 
    public static final int NAME_RANDOMLY = 3; 
    public static int ms_mrjdg_filename_naming_method = NAME_BY_FILENAME;

    /**
     * a flag indicating whether the bitmap should be deskewed before processing
     */
    public static boolean ms_perform_deskew_p = false;

    /**
     * a flag indicating that cc's below a minimum size should be deleted prior to line/noline separation
     */
    public static boolean ms_prefilter_bitmap_for_min_cc_size_p = false;

    /**
     * a threshold used to filter out ccs based on their size (width)
     */
    public static int ms_prefilter_min_cc_width = 40;

    /**
     * a threshold used to filter out ccs based on their size (height)
     */
    public static int ms_prefilter_min_cc_height = 40;
    
    /**
     * a flag indicating that additional dilation should be carried out prior to line-noline extraction 
     */
    public static boolean ms_additional_dilation_p = false; 
    /**
     * a flag indicating if the refined lines/nolines separation method should be used
     */
    public static boolean ms_use_fancy_lines_nolines_separation_p = false; 
    /**
     * minimum run length (in pixels) to get classified as part of a line in line-noline extraction 
     */
    public static int ms_horiz_run_length_for_lines_nolines_separation = 100;
    /**
     * minimum run length (in pixels) to get classified as part of a line in line-noline extraction 
     */
    public static int ms_vert_run_length_for_lines_nolines_separation = 100;

    /**
     * rough value for smallest feature size, e.g., line thickness 
     */
    public static float ms_smallest_feature_size = 2;    
    /**
     * min length of a co to survive the length filter process, in pixels
     */
    public static int ms_min_co_length = 0;
    /**
     * multiplicative factor to generate ms_min_co_length based on smallest feature size, 
     * 2.0 is used for NIST images, and 1.0 otherwise
     */
    public static double ms_min_co_length_factor = 0.0;
    /**
     * list of modelRectilinearJunctionDataGraphs  proved to be OK
     */
    public static DList ms_valid_mrjdg_list = new DList();
    /**
     * list of modelRectilinearJunctionDataGraphs found to be invalid
     */
    public static DList ms_invalid_mrjdg_list = new DList();

    /**
     * flag indicating that existing xmls SHOULD be overwritten when processing a batch 
     * of images to create xmls
     */
    public static boolean ms_batch_overwrite_existing_xmls_p = false;
    
    /**
     * when processing a directory tree of image files, the xmls are sorted into subdirs named 
     * after the source subdirectories, see processImagesCreateMRJDGs; 
     * when this flag is set, all xmls go into the destination directory itself
     */
    public static boolean ms_process_images_use_strict_dest_dirname_p = false;

    /**
     * place holder for bitmap after deskew, prefiltering of bitmap, dilation and thresholding. 
     */
    public static Bitmap ms_bitmap_th;
    
    // intermediate results of the last extraction
    public static DList ms_mrjos;
    public static DList ms_cos;
    public static DList ms_cos_filtered;
    public static DList ms_cos_filtered2;

    public static int m_bogus_filename_count = 1;

    public static String m_revise_from_string = "C:\\data\\graphlattice\\NIST\\SpecialDatabase6\\";
    public static String m_revise_to_string = "C:\\data\\graphlattice\\NISTSpecialDatabase6\\";  
    public static int ms_load_count = 0;

    /**
     * static constructor to produce a ModelRectilinear JunctionDataGraph from a DList of MatchableRectilinearJunctionobjects  
     * @param MRJOs DList of MatchableRectilinearJunctionObjects
     */
    public static ModelRectilinearJunctionDataGraph formRectilinearJunctionDataGraphFromMRJOs (DList MRJOs, String filename) {

        // filename may be a generated bogus_filename_N name when no image path is known.
        ModelRectilinearJunctionDataGraph dg = new ModelRectilinearJunctionDataGraph(MRJOs, filename);

        return dg;
    }

    public ModelRectilinearJunctionDataGraph (DList mrjos, String filename) { 

        m_corres_filename = filename;
        m_reconstructed_from_xml = false;
        init();

        int degree = 0;

        ModelRectilinearJunction this_mrj;
        ModelRectilinearJunction partner_mrj;
        MatchableRectilinearJunctionObject this_mrjo;
        EndToken partner_end; 

        int this_mrj_end_orientation;
        DList partner_end_participate_in = new DList();
        int direction_i, other_direction_i;
        int this_mrj_index; 
        java.util.Enumeration iterator2;
        EndToken this_mrj_end;

        java.util.Enumeration iterator;

        // these are used to calculate Pose of ModelRectilinearJunctionDataGraph
        float min_x = 100000;
        float min_y = 100000;
        float max_x = -100000;
        float max_y= -100000;
        float XLoc; 
        float YLoc; 

        DebugOutput.println(1L, "before filtering: "+mrjos.size());
        // The input list is filtered first, so the node count is the number of MRJOs that survive,
        // not the number passed in.
        mrjos = filterOutBrokenMRJOs(mrjos);
        DebugOutput.println(1L, "after filtering: "+mrjos.size()); 

        degree = mrjos.size();

        m_i_num_mrj_nodes = degree;
        m_mrj_array = new ModelRectilinearJunction[degree];
        m_junction_type_array = new int[degree];
        m_link_array = new int[degree][4];

        DList model_junctions = MatchableRectilinearJunctionObject.generateCounterpartModelRectJunctions_dl(mrjos);

        this_mrj_index = 0;
        // All temp indices are assigned in this first pass so that the linking pass below can
        // point to junctions that come later in the list. This assumes model_junctions holds
        // exactly one junction per surviving MRJO, since m_mrj_array was sized from mrjos.
        for (java.util.Enumeration<ModelRectilinearJunction> iterator_t = model_junctions.elements(); 
             iterator_t.hasMoreElements();) { 
            this_mrj = iterator_t.nextElement();
          
            m_mrj_array[this_mrj_index] = this_mrj;
            this_mrj.setTempIndex(this_mrj_index);
            this_mrj_index ++;

            this_mrjo = this_mrj.m_mapped_matchable_rect_junction_object;

            XLoc = this_mrjo.getXLoc();
            YLoc = this_mrjo.getYLoc();

            min_x = Fmath.min(XLoc, min_x);
            max_x = Fmath.max(XLoc, max_x);
            min_y = Fmath.min(YLoc, min_y);
            max_y = Fmath.max(YLoc, max_y);
        }

        // The pose is the centre of the box spanning the junction locations, with length along x
        // and width along y. For example, x from 10 to 50 and y from 20 to 40 give centre (30,
        // 30), length 40 and width 20. With no junctions the starting bounds are kept unchanged,
        // and the length comes out as -200000.
        this.m_pose.setX((max_x + min_x)/2);
        this.m_pose.setY((max_y + min_y)/2);
        this.m_pose.setOr(0.0f);
        this.m_pose.setLength(max_x - min_x);
        this.m_pose.setWidth(max_y - min_y);

        this.m_bbox = new BoundingBox(m_pose);

        // procedure is to fill in the m_link_array based on a running list of links made. 

        for (int i = 0; i < degree; i ++) { 
            for (int j = 0; j < 4; j++) { 
                // Java fills new int arrays with 0, which would read as a link to junction 0. -1
                // is the "no partner" mark that every later test relies on.
                m_link_array[i][j] = -1;                        
            }
        }

        int count = 0;
        // the following loop is to find links from the primitive EndTokens that make up the shattered MRJOs
        // and how these EndTokens participate in other MRJOs, then extract those links
        for (iterator = model_junctions.elements(); iterator.hasMoreElements();) { 
            this_mrj = (ModelRectilinearJunction) iterator.nextElement();
            this_mrj_index = this_mrj.m_i_temp_index;
            // here we set up the m_junction_type_array, which is used to verify that link array is correct
            m_junction_type_array[this_mrj.m_i_temp_index] = this_mrj.m_type;
            // m_type must lie in 0 to PRIMITIVE_TYPE_COUNT - 1 (0 to 12), or this index throws.
            m_primitive_junction_type_counts[this_mrj.m_type]++; 
            this_mrjo = this_mrj.m_mapped_matchable_rect_junction_object;
            // A junction without an orientation map keeps -1 in every direction, but it is still
            // typed and counted above.
            if (this_mrjo.m_end_orientation_to_end_mapping == null) { 
                continue;
            }
            for (direction_i = 0; direction_i < 4; direction_i++) { 
                // A link in direction d is found from the ends stored under the opposite
                // orientation. For example, link direction 0 reads the ends at orientation 2.
                // validate() uses the same pairing.
                this_mrj_end_orientation = ms_corresponding_direction[direction_i];
                // A direction already filled from the partner's side is not searched again.
                if (m_link_array[this_mrj_index][direction_i] == -1 
                    && (this_mrjo.m_end_orientation_to_end_mapping[this_mrj_end_orientation].size() != 0)) {
                    iterator2 = Util.arrayListToDList(this_mrjo.m_end_orientation_to_end_mapping[this_mrj_end_orientation]).elements();
                    if (iterator2 != null) { 
                        while (iterator2.hasMoreElements()) { 
                            this_mrj_end = (EndToken) iterator2.nextElement();
                            partner_end = this_mrj_end.getParentsOtherEnd();
                            partner_end_participate_in = partner_end.getJunctionsParticipatedIn_dl();
                            if (partner_end_participate_in.size() > 1) {
                                // A partner end that takes part in more than one junction has no
                                // single partner, so construction stops here; links not yet filled
                                // stay -1, and the validate() call at the end of the constructor
                                // is not reached.
                                return;
                            }
                            if (partner_end_participate_in.size() > 0) {
                                MatchableRectilinearJunctionObject palo = (MatchableRectilinearJunctionObject) partner_end_participate_in.at(0);
                                partner_mrj = palo.m_mrjo_mapped_model_rect_junction;
                                int partner_mrj_index = partner_mrj.m_i_temp_index;
                                // Only a non-negative temp index is recorded as a link.
                                if (partner_mrj_index >= 0) { 
                                    m_link_array[this_mrj_index][direction_i] = partner_mrj_index;                        
                                    // Links are always written in both directions: link[i][d] = j
                                    // goes with link[j][opposite(d)] = i, which validate() checks.
                                    other_direction_i = ms_corresponding_direction[direction_i];
                                    m_link_array[partner_mrj_index][other_direction_i] = this_mrj_index;
                                }
                            } // end if partner end participates in a junction
                        } // end while
                    } // end if iterator2 != null
                } // end if no link yet and ends at this orientation
            } // for each orientation 
        }
        
        // An invalid graph is still built and returned. Callers run validate() again to decide
        // what to do with it.
        boolean valid_p = validate();
        if (!valid_p) { 
            DebugOutput.println("could not create a valid MRJDG for data from "+m_corres_filename+", "+this.toString()+" is invalid"); 
        }

    } // end constructor for ModelRectilinearJunctionDataGraph   

    /**
     * Keeps the MRJOs that pass, in their original order. The input list is not changed.
     */
    public static DList filterOutBrokenMRJOs(DList MRJOs) { 

        DList ok_MRJOs = new DList();
        java.util.Enumeration iterator; 
        MatchableRectilinearJunctionObject this_mrjo;
        boolean ok_p;

        for (iterator = MRJOs.elements(); iterator.hasMoreElements(); ) { 
            this_mrjo = (MatchableRectilinearJunctionObject) iterator.nextElement();
            ok_p = doesMRJOMeetNecessaryQualifications(this_mrjo);
            if (ok_p) { 
                ok_MRJOs.add(this_mrjo);              
            }
        }

        return ok_MRJOs;
    }

    public static boolean doesMRJOMeetNecessaryQualifications(MatchableRectilinearJunctionObject mrjo) { 

        DList ends_at_or;

        // Degree must be 1 to 4. Each of the four orientations may hold at most one end, because
        // the link array has room for only one partner per direction; a second end at the same
        // orientation would have no slot.
        if (mrjo.getDegree() < 1 || mrjo.getDegree() > 4) { 
            return false;
        }
        // currently only consider type infos with at most one end at each orientation
        for (int dir = 0; dir < 4; dir++) { 
            // m_end_orientation_to_end_mapping is indexed directly here, so it must be non-null
            // for every MRJO that reaches this test.
            ends_at_or = Util.arrayListToDList(mrjo.m_end_orientation_to_end_mapping[dir]); 
                if (ends_at_or.size() > 1) {
                    return false;
                }
            
        }

        return true; 
    }

    /**
     * Tallies m_primitive_junction_type_counts from m_junction_type_array
     */
    public void calculatePrimitiveJunctionCounts () { 

        for  (int i = 0; i < m_mrj_array.length; i++) { 
            int type = m_junction_type_array[i];
            m_primitive_junction_type_counts[type]++;
        }       
    }

    public String getCorrespondingFilename() {
        return m_corres_filename;
    }
    public String getImageFilename() {
        return m_corres_filename;
    }
    public String getImageFile() {
        return m_corres_filename;
    }

    /**
     * This extracts out a subgraph from the current graph, using the subset of nodes given by the 
     * DList of MRJs, my_mrj_list.  Be advised that the nodes themselves are COPIES, not the same objects
     * so they will need to be reidentified with matches in their graphLatticeNode searches 
     * @param my_mrj_list
     */
    public ModelRectilinearJunctionDataGraph extractSubgraph (DList my_mrj_list) { 

        int degree = 0;

        ModelRectilinearJunction this_mrj;
        ModelRectilinearJunction source_mrj;
        MatchableRectilinearJunctionObject this_mrjo;
 
        DList partner_end_participate_in = new DList();
        int direction_i;
        int this_mrj_index, source_mrj_index; 

        // these are used to calculate Pose of ModelRectilinearJunctionDataGraph
        float min_x = 100000;
        float min_y = 100000;
        float max_x = -100000;
        float max_y= -100000;
        float XLoc; 
        float YLoc; 

        ModelRectilinearJunctionDataGraph subgraph_mrjdg = new ModelRectilinearJunctionDataGraph(); 

        subgraph_mrjdg.m_corres_filename = this.m_corres_filename;
        subgraph_mrjdg.m_reconstructed_from_xml = false;

        degree = my_mrj_list.size();
        subgraph_mrjdg.m_i_num_mrj_nodes = degree;

        subgraph_mrjdg.m_mrj_array = new ModelRectilinearJunction[degree];
        subgraph_mrjdg.m_junction_type_array = new int[degree];
        subgraph_mrjdg.m_link_array = new int[degree][4];

        // we need to know how to map from the MRJs in the dg to the incoming mrj_list
        int[] mrj_to_source_mrj_mapping = new int[degree]; 
        HashMap<Integer, Integer> source_mrj_to_mrj_index_mapping = new HashMap<Integer, Integer>();

        this_mrj_index = 0;
        for (java.util.Enumeration<ModelRectilinearJunction> iterator_t = my_mrj_list.elements(); iterator_t.hasMoreElements();) { 

            source_mrj = iterator_t.nextElement();
            // copy mrj
            this_mrj = new ModelRectilinearJunction(source_mrj.getType());
          
            // find index of source_mrj in this graph
            for (int i = 0; i < this.getJunctionCount(); i++) { 
                // Source junctions are matched by identity, so my_mrj_list must hold the very
                // objects in this graph's m_mrj_array.
                if (source_mrj == m_mrj_array[i]) { 
                    source_mrj_index = i;
                    mrj_to_source_mrj_mapping[this_mrj_index] = source_mrj_index;
                    source_mrj_to_mrj_index_mapping.put(source_mrj_index, this_mrj_index);
                    break;
                }      
            }

            subgraph_mrjdg.m_mrj_array[this_mrj_index] = this_mrj;
            this_mrj.setTempIndex(this_mrj_index);
            this_mrj_index ++;

            this_mrjo = source_mrj.m_mapped_matchable_rect_junction_object;
            // The MRJO is shared with the source junction, not copied; the pose below reads its
            // location.
            this_mrj.m_mapped_matchable_rect_junction_object = this_mrjo;

            XLoc = this_mrjo.getXLoc();
            YLoc = this_mrjo.getYLoc();

            min_x = Fmath.min(XLoc, min_x);
            min_y = Fmath.min(YLoc, min_y);
            max_x = Fmath.max(XLoc, max_x);
            max_y = Fmath.max(YLoc, max_y);
        }

        // set pose and bbox
        subgraph_mrjdg.m_pose.setX((max_x + min_x)/2);
        subgraph_mrjdg.m_pose.setY((max_y + min_y)/2);
        subgraph_mrjdg.m_pose.setOr(0.0f);
        subgraph_mrjdg.m_pose.setLength(max_x - min_x);
        subgraph_mrjdg.m_pose.setWidth(max_y - min_y);

        subgraph_mrjdg.m_bbox = new BoundingBox(subgraph_mrjdg.m_pose);

        for (int i = 0; i < degree; i ++) { 
            for (int j = 0; j < 4; j++) { 
                subgraph_mrjdg.m_link_array[i][j] = -1;                        
            }
        }

        int count = 0;

        // copy the links of the source graph, keeping only those between junctions of the subgraph
        for (this_mrj_index = 0; this_mrj_index < degree; this_mrj_index++) {  

            this_mrj = subgraph_mrjdg.m_mrj_array[this_mrj_index];
            // here we set up the m_junction_type_array, which is used to verify that link array is correct
            subgraph_mrjdg.m_junction_type_array[this_mrj_index] = this_mrj.m_type;
            subgraph_mrjdg.m_primitive_junction_type_counts[this_mrj.m_type]++; 

            source_mrj_index = mrj_to_source_mrj_mapping[this_mrj_index];

            // recall source_mrj_index is an index into the full dg
            //        mrj_to_source_mrj_mapping  maps from subgraph index to dg index
            //        source_mrj_to_mrj_index_mapping maps from dg index to subgraph index
            for (direction_i = 0; direction_i < 4; direction_i++) { 
                // The cast boxes the int to an Integer so that it matches the map keys. A partner
                // outside the subgraph, and -1, have no key and give null, which means no link.
                Object mapped_partner_index = source_mrj_to_mrj_index_mapping.get((Object)m_link_array[source_mrj_index][direction_i]);
                if (mapped_partner_index == null) {
                    subgraph_mrjdg.m_link_array[this_mrj_index][direction_i] = -1;                        
                }
                else {
                    int partner_mrj_index = ((Integer) mapped_partner_index).intValue();
                    subgraph_mrjdg.m_link_array[this_mrj_index][direction_i] = partner_mrj_index;                        
                }
            }
        }

        return subgraph_mrjdg;
    }

    /**
     * This extracts out a subgraph from the current graph, using the subset of nodes given by a 
     * certain mapping "remembered" by the GraphNodeMapping.  Again the "nodes" in the subgraph 
     * dg will be copies and not the same objects as their counterparts in the current mrjdg.
     * @param gl_node_to_dg_mapping
     * @param expand_option index of an additional node of this graph to add, or negative for none
     */
    public ModelRectilinearJunctionDataGraph extractSubgraph (GraphNodeMapping gl_node_to_dg_mapping, int expand_option) { 

        int orig_size = gl_node_to_dg_mapping.getDegree();
        int new_size = orig_size; 
        // Only an expand_option of 0 or more adds a node, placed last at index new_size - 1.
        if (expand_option >= 0) { 
            new_size++;
        }
        ModelRectilinearJunctionDataGraph new_mrjdg = new ModelRectilinearJunctionDataGraph();
        new_mrjdg.m_i_num_mrj_nodes = new_size;
        new_mrjdg.m_corres_filename = this.m_corres_filename;
        new_mrjdg.m_reconstructed_from_xml = false;
        new_mrjdg.m_mrj_array = new ModelRectilinearJunction[new_size];
        new_mrjdg.m_junction_type_array = new int[new_size];
        new_mrjdg.m_link_array = new int[new_size][4];

        // init() replaces the counts array, so it must come before the counts are incremented
        // below.
        new_mrjdg.init(); 

        int dg_index;
        int subgraph_index;
        ModelRectilinearJunction mrj;
        MatchableRectilinearJunctionObject mrjo;
        MatchableRectilinearJunctionObject new_mrjo;
        ModelRectilinearJunction new_mrj;

        // populate nodes of new subgraph with clones of nodes of parent graph, and their links
        for (subgraph_index = 0; subgraph_index < orig_size; subgraph_index++) { 
            dg_index = gl_node_to_dg_mapping.lookupDGIndexFromGLNIndex(subgraph_index);
            mrj = this.m_mrj_array[dg_index];
            mrjo = mrj.m_mapped_matchable_rect_junction_object;
            // make clone version of the node
            new_mrjo = mrjo.minimumClone();
            new_mrj = new ModelRectilinearJunction(new_mrjo);
            new_mrjdg.m_mrj_array[subgraph_index] = new_mrj;
            new_mrjdg.m_junction_type_array[subgraph_index] = new_mrj.getType();
            new_mrjdg.m_primitive_junction_type_counts[new_mrj.getType()]++;
            //get the link in each of four dirs
            for (int j = 0; j < 4; j++) { 
                // what is the corresponding node on the source parent graph???
                int partner_mrj_dg_index = this.m_link_array[dg_index][j];
                int partner_mrj_subgraph_index = gl_node_to_dg_mapping.lookupGLNIndexFromDGIndex(partner_mrj_dg_index);
                // A negative subgraph index means the partner lies outside the mapping, so the
                // slot is set to -1.
                if (partner_mrj_subgraph_index >= 0) { 
                    new_mrjdg.m_link_array[subgraph_index][j] = partner_mrj_subgraph_index;
                }
                else {
                    new_mrjdg.m_link_array[subgraph_index][j] = -1;
                }
            }
        }
        // now add the node from the source parent graph that we are planning to expand on
        if (expand_option >= 0) { 
            dg_index = expand_option;
            subgraph_index = new_size -1;
            mrj = this.m_mrj_array[dg_index];
            mrjo = mrj.m_mapped_matchable_rect_junction_object;
            // make clone version of the node
            new_mrjo = mrjo.minimumClone();
            new_mrj = new ModelRectilinearJunction(new_mrjo);
            new_mrjdg.m_mrj_array[subgraph_index] = new_mrj;
            new_mrjdg.m_junction_type_array[subgraph_index] = new_mrj.getType();
            new_mrjdg.m_primitive_junction_type_counts[new_mrj.getType()]++;

            // add the links for this new node, both ways
            for (int j = 0; j < 4; j++) { 
                // what is the corresponding node on the source parent graph???
                int partner_mrj_dg_index = this.m_link_array[dg_index][j];
                int partner_mrj_subgraph_index = gl_node_to_dg_mapping.lookupGLNIndexFromDGIndex(partner_mrj_dg_index);
                if (partner_mrj_subgraph_index >= 0) {                                         
                    new_mrjdg.m_link_array[subgraph_index][j] = partner_mrj_subgraph_index;
                    // now link from other node to this added node
                    new_mrjdg.m_link_array[partner_mrj_subgraph_index][ms_corresponding_direction[j]] = subgraph_index;
                    
                }
                else {
                    new_mrjdg.m_link_array[subgraph_index][j] = -1;
                }
            }
        }

        float min_x = 100000;
        float min_y = 100000;
        float max_x = -100000;
        float max_y= -1000000;
        float XLoc; 
        float YLoc; 

        // recalculate the Pose
        for (subgraph_index = 0; subgraph_index < new_size; subgraph_index++) { 
            new_mrj = new_mrjdg.m_mrj_array[subgraph_index];
            new_mrjo = new_mrj.m_mapped_matchable_rect_junction_object;
            XLoc = new_mrjo.getXLoc();
            YLoc = new_mrjo.getYLoc();

            min_x = Fmath.min(XLoc, min_x);
            min_y = Fmath.min(YLoc, min_y);
            max_x = Fmath.max(XLoc, max_x);
            max_y = Fmath.max(YLoc, max_y);
        }

        // set pose and bbox -- 
        new_mrjdg.m_pose.setX((min_x + max_x)/2); 
        new_mrjdg.m_pose.setY((min_y + max_y)/2);
        new_mrjdg.m_pose.setOr(0.0f);
        new_mrjdg.m_pose.setLength(max_x - min_x);
        new_mrjdg.m_pose.setWidth(max_y - min_y);

        new_mrjdg.m_bbox = new BoundingBox(new_mrjdg.m_pose);

        return new_mrjdg;
    }

    /**
     * This removes the junctions whose indices are given from the current graph, and 
     * returns that new graph as value of this method;
     * links to removed junctions are dropped
     * @param junction_indices indices of the junctions to remove
     */
      public ModelRectilinearJunctionDataGraph whittleAwayJunctions (int[] junction_indices) { 

        // total number of nodes
        int orig_size = this.getDegree();
        int new_size = orig_size - junction_indices.length; // junction_indices is an array of ints

        boolean[] remove_flag_array = new boolean[orig_size];
        for (int i = 0; i < junction_indices.length; i++) {
            remove_flag_array[junction_indices[i]] = true; // these nodes are to be chopped off
        }

        int new_index;
        int old_index;

        int[] old_to_new_mapping_array = new int[orig_size]; 
       
        int last_j = 0;
        old_index = 0;
        new_index = 0;
        // Survivors keep their relative order. For example, 5 junctions with {1, 3} removed give
        // the mapping [0, -1, 1, -1, 2] and new_size 3.
        for (old_index = 0; old_index < orig_size; old_index++) { 
            if (remove_flag_array[old_index]) { 
                old_to_new_mapping_array[old_index] = -1;
            }
            else { 
                old_to_new_mapping_array[old_index] = new_index++;
            }
        }
        // old_index is now OOB
        // new_index stands at the new size

        // now we can create the new DataGraph
        ModelRectilinearJunctionDataGraph new_mrjdg = new ModelRectilinearJunctionDataGraph();
        new_mrjdg.m_i_num_mrj_nodes = new_size;
        new_mrjdg.m_corres_filename = this.m_corres_filename;
        new_mrjdg.m_reconstructed_from_xml = false;
        new_mrjdg.m_mrj_array = new ModelRectilinearJunction[new_size];
        new_mrjdg.m_junction_type_array = new int[new_size];
        new_mrjdg.m_link_array = new int[new_size][4];

        // init() replaces the counts array, so it must run before the loop below increments it.
        new_mrjdg.init(); 

        ModelRectilinearJunction mrj;
        MatchableRectilinearJunctionObject new_mrjo;
        ModelRectilinearJunction new_mrj;
        int old_partner_index;
        int new_partner_index;

        for (old_index = 0; old_index < orig_size; old_index++) {
            // populate nodes of new graph with the surviving nodes of this graph and their links
            new_index = old_to_new_mapping_array[old_index];
            if (new_index >= 0) {//  not chopped off
                mrj = this.m_mrj_array[old_index];
                new_mrjdg.m_mrj_array[new_index] = this.m_mrj_array[old_index];
                new_mrjdg.m_junction_type_array[new_index] = this.m_junction_type_array[old_index];
                new_mrjdg.m_primitive_junction_type_counts[this.m_junction_type_array[old_index]]++;
                // get all the links in each of four dirs
                for (int dir = 0; dir < 4; dir++) { 
                    old_partner_index = this.m_link_array[old_index][dir];
                    if (old_partner_index >= 0) { 
                        // A partner that was removed maps to -1 through the same table, so its
                        // link is dropped.
                        new_partner_index = old_to_new_mapping_array[old_partner_index];
                    }
                    else {
                        new_partner_index = -1;
                    }
                    new_mrjdg.m_link_array[new_index][dir] = new_partner_index;
                    
                }
            }
        }

        float min_x = 100000;
        float min_y = 100000;
        float max_x = -100000;
        float max_y= -1000000;
        float XLoc; 
        float YLoc; 

        for (new_index = 0; new_index < new_size; new_index++) { 
            new_mrj = new_mrjdg.m_mrj_array[new_index];
            new_mrjo = new_mrj.m_mapped_matchable_rect_junction_object;
            XLoc = new_mrjo.getXLoc();
            YLoc = new_mrjo.getYLoc();

            min_x = Fmath.min(XLoc, min_x);
            min_y = Fmath.min(YLoc, min_y);
            max_x = Fmath.max(XLoc, max_x);
            max_y = Fmath.max(YLoc, max_y);
        }

        // set pose and bbox -- 
        new_mrjdg.m_pose.setX((min_x + max_x)/2);
        new_mrjdg.m_pose.setY((min_y + max_y)/2);
        new_mrjdg.m_pose.setOr(0.0f);
        new_mrjdg.m_pose.setLength((max_x - min_x));
        new_mrjdg.m_pose.setWidth((max_y - min_y));

        new_mrjdg.m_bbox = new BoundingBox(new_mrjdg.m_pose);

        return new_mrjdg;
      }

    /**
     * matches gl_node against this data graph and returns the resulting GraphNodeMappingSet
     * @param gl_node
     */
    public GraphNodeMappingSet getMappingSetAfterMatchingAGraphLatticeNode (GraphLatticeNode gl_node) { 
        GraphNodeMappingSet mapping_set = GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(gl_node, this);
        return mapping_set;
    }

    /**
     * Get the number of model rectilinear junction nodes 
     */
    public int getNumMRJs() {
        return m_i_num_mrj_nodes;
    }
    public int getNumJunctions() {
        return m_i_num_mrj_nodes;
    }
    public int getJunctionCount () {
        return m_i_num_mrj_nodes;
    }
    public int getDegree() {
        return m_i_num_mrj_nodes;
    }
    public int getSize() {
        return m_i_num_mrj_nodes;
    }
    /**
     * Get the DList of junctions
     */
    public DList getJunctions() {
        ModelRectilinearJunction mrj;
        DList mrj_list = new DList();
        
        for (int i = 0; i < m_i_num_mrj_nodes; i++) { 
            mrj = m_mrj_array[i];
            mrj_list.add(mrj);
        }
        return mrj_list;
    }

    /**
     * Matches by identity; returns -1 when the junction is not in this graph.
     */
    public int getIndexOfJunction(ModelRectilinearJunction target_mrj) { 
            for (int i = 0; i < m_i_num_mrj_nodes; i++) { 
                if (m_mrj_array[i] == target_mrj) { 
                    return i;
                }
            }            
            return -1;
        }

    /**
     * Returns the internal array, not a copy, so changes by callers change this graph. The same
     * holds for the type and link arrays.
     */
    public ModelRectilinearJunction[] getModelRectilinearJunctionArray() {
        return m_mrj_array;             
    }

    public int[] getJunctionTypeArray() { 
        return m_junction_type_array;
    }

    public int[][] getLinkArray() {
        return m_link_array;             
    }

    /**
     * Set only when the graph is read from XML, and null otherwise.
     */
    public MatchableRectilinearJunctionObject[] getMRJOArray() { 
        return  m_mapped_mrjo_array_from_xml;
    }

    public void printLinkArray() { 
        for (int i = 0; i < m_i_num_mrj_nodes; i++) { 
            for (int j = 0; j < 4; j++) { 
                DebugOutput.print( " " +m_link_array[i][j]);
            }
                DebugOutput.println("");
        }
    }

    public boolean validate () { 
        return validate(false);
    }

    /**
     * The link directions each junction needs come from its type. Every orientation "or" listed in
     * ms_junction_type_to_orientation_array needs a partner j in direction opposite(or), and j
     * must link back in direction or. Every other direction must hold a negative value. For
     * example, junction 3 with partner 7 in direction 0 needs link[7][2] == 3. Checking stops at
     * the first failure and records that junction in m_invalid_junction_index; on success that
     * field is left as it was. An empty graph passes.
     */
    public boolean validate (boolean verbose) { 

        int partner_junction_j;
        boolean[] link_dir_used_p = new boolean[4]; 
        String jt;
        int [] link_opposite_dir_array;

        for (int junction_i = 0; junction_i < m_i_num_mrj_nodes; junction_i++) { 
            int junction_type = m_junction_type_array[junction_i];
            // A type that is negative or past the end of this table throws here.
            link_opposite_dir_array = MatchableRectilinearJunctionObject.ms_junction_type_to_orientation_array[junction_type];
            // first check out only those directions where links should be
            for (int i = 0; i < 4; i++ ) { 
                link_dir_used_p[i] = false;
            }
            for (int or_i, link_dir, or_index = 0; or_index < link_opposite_dir_array.length; or_index++) {
                or_i = link_opposite_dir_array[or_index];
                link_dir = ms_corresponding_direction[or_i];
                partner_junction_j = m_link_array[junction_i][link_dir];
                if (partner_junction_j < 0) {
                    if (verbose) { 
                        jt = ModelRectilinearJunction.ms_primitive_type_string_array[junction_type];
                        DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+jt+" sees partner_junction "+partner_junction_j+ " in link_dir " + link_dir );  
                    }
                    m_invalid_junction_index = junction_i;
                    return false;
                }   
                // Marks the slots that are allowed to hold a link, so the second pass can reject
                // links in any other direction.
                link_dir_used_p[link_dir] = true; 
                if (m_link_array[partner_junction_j][or_i] != junction_i) {  
                    if (verbose) { 
                        jt = ModelRectilinearJunction.ms_primitive_type_string_array[junction_type];
                        DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+jt+" sees partner_junction "+partner_junction_j+ " in link_dir " + link_dir + " but that junction links to " + m_link_array[partner_junction_j][or_i] + " in direction " + or_i);
                    }
                    m_invalid_junction_index = junction_i;
                    return false;
                }
            }
            //  now check out that other directions don't have links where they shouldn't
            for (int link_dir = 0; link_dir < 4; link_dir++) { 
                if (link_dir_used_p[link_dir] == false && m_link_array[junction_i][link_dir] >= 0) { 
                    if (verbose) { 
                        jt = ModelRectilinearJunction.ms_primitive_type_string_array[junction_type];
                        DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+jt+" sees partner_junction "+m_link_array[junction_i][link_dir]+ " in link_dir " + link_dir+" but should have no link in that direction");  
                    }
                    m_invalid_junction_index = junction_i;
                    return false;
                }
            }
        }
        return true;
    }
    
    // show() and unShow() methods
    public void show() { 
        show(0L, s.black);
    }
    public void show(long l_perspective, long l_mode) {  
        ModelRectilinearJunction[] mrj_array = getModelRectilinearJunctionArray();
        int num_model_mjs = getJunctionCount();
        // The graph is viewed first, then each junction's MRJO, so m_mrj_array must be set.
        view(l_perspective, l_mode);
        for (int mrj_index = 0; mrj_index < num_model_mjs; mrj_index++) { 
            // this is the parent MRJ, and its model rectilinear junction
            ModelRectilinearJunction mrj = mrj_array[mrj_index];
            MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
            mrjo.view(l_perspective, l_mode);
        }
    }
    public void unShow() { 
        ModelRectilinearJunction[] mrj_array = getModelRectilinearJunctionArray();
        int num_model_mjs = getJunctionCount();

        unView();
        for (int mrj_index = 0; mrj_index < num_model_mjs; mrj_index++) { 
            // this is the parent MRJ, and its model rectilinear junction
            ModelRectilinearJunction mrj = mrj_array[mrj_index];
            MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
            mrjo.unView();
        }
    }

    public static void describeMRJDGs(DList mrjdg_list) { 
        ModelRectilinearJunctionDataGraph mrjdg;
        for (java.util.Enumeration iterator = mrjdg_list.elements(); iterator.hasMoreElements();) { 
            mrjdg = (ModelRectilinearJunctionDataGraph) iterator.nextElement();          
            mrjdg.describe();
        }
    }
      
    public static void lookupMRJDGFromName(DList mrjdg_list, String target_name_string) { 
        ModelRectilinearJunctionDataGraph mrjdg;
        for (java.util.Enumeration iterator = mrjdg_list.elements(); iterator.hasMoreElements();) { 
            mrjdg = (ModelRectilinearJunctionDataGraph) iterator.nextElement();          
            // Substring match, so every graph whose filename contains the target is described.
            if (mrjdg.m_corres_filename.indexOf(target_name_string) >= 0) { 
                mrjdg.describe();
            }
        }       
    }

    /**
     * prints this graph together with the name of its image file
     */
    @Override
    public void describe() {
        DebugOutput.println(this.toString()+"  "+getImageFile());
    }

    public void describe(boolean extra) {
        DebugOutput.println(this.toString()+"  "+getImageFile());
            ArrayUtils.print1dArray(m_junction_type_array);
            ArrayUtils.print2dArray(m_link_array);
    }

    public static void setMRJDGFilenameNamingMethod (int val) { 
        ms_mrjdg_filename_naming_method = val;
    }

    public static void setPerformDeskew (boolean val) { 
        ms_perform_deskew_p = val;
    }

    public static void setPrefilterBitmapForMinCCSize (boolean val) { 
        ms_prefilter_bitmap_for_min_cc_size_p = val;
    }

    public static void setPrefilterBitmap_MinCCWidth (int val) { 
        ms_prefilter_min_cc_width = val;
    }

    public static void setPrefilterBitmap_MinCCHeight (int val) { 
        ms_prefilter_min_cc_height = val;
    }

    public static void setAdditionalDilation (boolean val) { 
        ms_additional_dilation_p = val;
    }

    public static void setUseFancyLinesNolinesSeparation (boolean val) { 
        ms_use_fancy_lines_nolines_separation_p = val;
    }

    public static void setHorizIntervalLengthForLinesNolinesSeparation (int val) { 
        ms_horiz_run_length_for_lines_nolines_separation = val; 
    }

    public static void setVertIntervalLengthForLinesNolinesSeparation (int val) { 
        ms_vert_run_length_for_lines_nolines_separation = val; 
    }

    public static void setSmallestFeatureSizeForMRJDG (float val) { 
        ms_smallest_feature_size = val; 
        // Both setters recompute ms_min_co_length = floor(factor × size), so they can be called in
        // either order. For example, 1.5 and 3 give floor(4.5) = 4.
        ms_min_co_length = Fmath.floor(ms_min_co_length_factor * ms_smallest_feature_size);
    }

    public static void setMinCOLengthFactor (double val)  { 
        ms_min_co_length_factor = val;
        ms_min_co_length = Fmath.floor(ms_min_co_length_factor * ms_smallest_feature_size);
    }

    /**
     * The false branch leaves the batch overwrite flag as it was.
     */
    public static void setForNIST (boolean val) { 
        if (val) { 
            setPerformDeskew(true);
            setPrefilterBitmapForMinCCSize(false); 
            setUseFancyLinesNolinesSeparation(true);
            setHorizIntervalLengthForLinesNolinesSeparation(100);
            setVertIntervalLengthForLinesNolinesSeparation(100);
            setSmallestFeatureSizeForMRJDG(4);
            setMinCOLengthFactor(2.0);
            setBatchOverwriteExistingXMLs(false);
        }
        else {
            setPerformDeskew(false);
            setPrefilterBitmapForMinCCSize(false); 
            setUseFancyLinesNolinesSeparation(false);
            setHorizIntervalLengthForLinesNolinesSeparation(10);
            setVertIntervalLengthForLinesNolinesSeparation(10);
            setSmallestFeatureSizeForMRJDG(2);
            setMinCOLengthFactor(1.0);
        }
    }

    /**
     * The false branch leaves the additional dilation flag and the minimum CC width and height as
     * they were.
     */
    public static void setForAMADental (boolean val) { 
        if (val) { 
            setPerformDeskew(false);
            setPrefilterBitmapForMinCCSize(true);
            setPrefilterBitmap_MinCCWidth(100);
            setPrefilterBitmap_MinCCHeight(40);
            setAdditionalDilation(true);
            setUseFancyLinesNolinesSeparation(false);
            setHorizIntervalLengthForLinesNolinesSeparation(100);
            setVertIntervalLengthForLinesNolinesSeparation(60);
            setSmallestFeatureSizeForMRJDG(4);
            setMinCOLengthFactor(2.0);
            setBatchOverwriteExistingXMLs(false);
        }
        else {
            setPerformDeskew(false);
            setPrefilterBitmapForMinCCSize(false); 
            setUseFancyLinesNolinesSeparation(false);
            setHorizIntervalLengthForLinesNolinesSeparation(10);
            setVertIntervalLengthForLinesNolinesSeparation(10);
            setSmallestFeatureSizeForMRJDG(2);
            setMinCOLengthFactor(1.0);
        }
    }


    /**
     * The lists are replaced with new ones, so references taken earlier keep the old contents.
     */
    public static void clearMRJDGLists () { 
        ms_valid_mrjdg_list = new DList();
        ms_invalid_mrjdg_list = new DList();
    }
    public static void setBatchOverwriteExistingXMLs (boolean val) { 
        ms_batch_overwrite_existing_xmls_p = val;
    }

    public static void setProcessImagesUseStrictDestDirname (boolean val) { 
        ms_process_images_use_strict_dest_dirname_p = val;
    }
       

    /**
     * Walks source_dirname depth-first in sorted name order and returns the number of XML files
     * written. Each image gives one XML under xml_dest_dirname, in a subdirectory named after its
     * source subdirectory. When ms_process_images_use_strict_dest_dirname_p is set, all XMLs go
     * into xml_dest_dirname itself, and images with the same XML name meet the existing-file check
     * below.
     */
    public static int processImagesCreateMRJDGs (String source_dirname, String xml_dest_dirname) { 

        int ok_count;
        File source_dir = new File(source_dirname);
        ok_count = 0;
        String filter = "thumb";

        if (source_dir.isDirectory()) { 
            String[] child_dirnames = source_dir.list();
            child_dirnames = Util.sortStringArray(child_dirnames);
            String child_pathname;
            String child_dirname;

            for (int i = 0; i < child_dirnames.length; i++) { 
                // get filename
                child_dirname = child_dirnames[i];
                // Entries with "thumb" in their name are skipped, whether they are directories or
                // files.
                if (child_dirname.indexOf("thumb") >= 0) { 
                    continue; // skip thumbnails
                }
                child_pathname = source_dirname + File.separator + child_dirname;
                File child_dir = new File(child_pathname);
                if (child_dir.isDirectory()) {
                    String child_xml_dirpath;
                    if (!ms_process_images_use_strict_dest_dirname_p) { 
                        child_xml_dirpath = xml_dest_dirname + File.separator + child_dirname;
                        File child_xml_dir = new File(child_xml_dirpath);
                        if (!child_xml_dir.exists()) { 
                            child_xml_dir.mkdir(); 
                        }
                    }
                    else { 
                        child_xml_dirpath = xml_dest_dirname;
                    }
                    // recursion here
                    ok_count += processImagesCreateMRJDGs (child_pathname, child_xml_dirpath);
                }
                else { 
                    ok_count += processImagesCreateMRJDGs (child_pathname, xml_dest_dirname);
                } 
            } // end for loop                     
        } 

        else { // source_dir is not a directory, is an image file
            String filepath = source_dir.getPath();

            // This test applies to the whole path, so a file is skipped if "thumb" appears
            // anywhere in its path.
            if (filter != null && filepath.contains(filter)) { 
                return 0;
            }
                    
            if (!Util.filenameIsImageFileFormat(filepath)) {
                return 0;
            }
            String xml_filename = generateXMLFilename(filepath);
            String xml_filepath = xml_dest_dirname+File.separator+xml_filename;
            
            // Without the overwrite flag, an existing XML is kept and its image is not processed,
            // so rerunning a batch only handles images that have no XML yet.
            if (!ms_batch_overwrite_existing_xmls_p) { 
                File xml_dest_file = new File(xml_filepath);
                if (xml_dest_file.exists()) { 
                    DebugOutput.println(xml_filepath + " is already there.");
                    return 0;
                }
            }
            Bitmap bitmap;
            ModelRectilinearJunctionDataGraph mrjdg;
            bitmap = Util.loadImageReturnBitmap(filepath);
            if (bitmap == null) { 
                return 0;
            }

            s.clearDisplay();
            bitmap.view();

            // build MRJDG from Bitmap
            mrjdg = buildMRJDGFromBitmap(bitmap, filepath);

            if (mrjdg == null) { 
                DebugOutput.println("Did not produce a MRJDG for "+filepath);   
            }    
            else { 
                mrjdg.view();
            
                // Only graphs that pass validate() are written. The others go to
                // ms_invalid_mrjdg_list and add nothing to the count.
                if (mrjdg.validate()) {
                    // write mrjdg out for this filename 
                    if (mrjdg.writeMRJDGToXMLFile(xml_filepath)) { 
                        DebugOutput.println("read "+filepath+" wrote "+xml_filepath);
                        ok_count++;
                    }
                    else { 
                        DebugOutput.println("unable to write "+xml_filepath); 
                    }
                }
                else { 
                    ms_invalid_mrjdg_list.add(mrjdg);

                } 
            }
        }
        Runtime.getRuntime().gc();
        return ok_count;
    }


    /**
     * this is the driver module for creation of a modelRectilinearJunctionDataGraph from a 
     *  2-D bitmap image
     */
    public static ModelRectilinearJunctionDataGraph buildMRJDGFromBitmap (Bitmap bitmap) {

        // No path is known here, so a fresh bogus_filename_N name is used.
        String bogus_filename = generateBogusFilename();

        return buildMRJDGFromBitmap(bitmap, bogus_filename, ms_perform_deskew_p, 
                                    ms_prefilter_bitmap_for_min_cc_size_p, 
                                    ms_prefilter_min_cc_width, ms_prefilter_min_cc_height, 
                                    ms_additional_dilation_p, 
                                    ms_use_fancy_lines_nolines_separation_p, 
                                    ms_horiz_run_length_for_lines_nolines_separation, 
                                    ms_vert_run_length_for_lines_nolines_separation);

    }

    /**
     * this is the driver module for creation of a modelRectilinearJunctionDataGraph from a 
     *  2-D bitmap image with parameters taken from current statics
     */
    public static ModelRectilinearJunctionDataGraph buildMRJDGFromBitmap (Bitmap bitmap, String file_path) {

        return buildMRJDGFromBitmap(bitmap, file_path, ms_perform_deskew_p, 
                                    ms_prefilter_bitmap_for_min_cc_size_p, 
                                    ms_prefilter_min_cc_width, ms_prefilter_min_cc_height, 
                                    ms_additional_dilation_p, 
                                    ms_use_fancy_lines_nolines_separation_p, 
                                    ms_horiz_run_length_for_lines_nolines_separation, 
                                    ms_vert_run_length_for_lines_nolines_separation);


    }

    /**
     * this is the driver module for creation of a modelRectilinearJunctionDataGraph from a 
     *  2-D bitmap image
     */
    public static ModelRectilinearJunctionDataGraph buildMRJDGFromBitmap (Bitmap bitmap, String file_path, 
                                                                          boolean perform_deskew_p, 
                                                                          boolean prefilter_bitmap_for_min_cc_size_p, 
                                                                          int prefilter_min_cc_width, 
                                                                          int prefilter_min_cc_height,
                                                                          boolean additional_dilation_p, 
                                                                          boolean use_fancy_lines_nolines_separation_p, 
                                                                          int horiz_run_length_for_lines_nolines_separation, 
                                                                          int vert_run_length_for_lines_nolines_separation) {


        // we want to keep the dimensions of this bitmap
        int ssb_width = bitmap.getWidth();
        int ssb_height = bitmap.getHeight();

        // The dimensions are read before any deskew and are later used to size the blackboard.
        // Deskew.deskew receives the caller's own bitmap, so any change it makes is visible to the
        // caller.
        if (perform_deskew_p) { 
            Deskew.deskew(bitmap);
        }

        bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);

        Bitmap bitmap_th = bitmap.thresholdBitmap();

        // prefilter connected components by size
        if (prefilter_bitmap_for_min_cc_size_p) { 

            // The maxima of 100000 leave only the minimum sizes in effect for components under
            // 100000 pixels per side.
            bitmap_th = filterCCsFromBitmapBySize (bitmap_th, 
                                                   prefilter_min_cc_width, 
                                                   prefilter_min_cc_height, 
                                                   100000, 100000);
        }

        // A missing thresholded bitmap gives null instead of a graph.
        if (bitmap_th == null) { 
            return null;
        }

        if (additional_dilation_p) { 
            bitmap_th.dilate(Bitmap.mk_square);
        }

        // Only the latest result is held; each call overwrites it.
        ms_bitmap_th = bitmap_th; // keep for later use

        ModelRectilinearJunctionDataGraph mrjdg = extractJunctionsFromBitmapAndFormDG (bitmap_th, file_path, 
                                                                                       use_fancy_lines_nolines_separation_p, 
                                                                                       horiz_run_length_for_lines_nolines_separation, 
                                                                                       vert_run_length_for_lines_nolines_separation, 
                                                                                       ssb_width, ssb_height);
        return mrjdg;
    }




    public static ModelRectilinearJunctionDataGraph extractJunctionsFromBitmapAndFormDG (Bitmap bitmap, String file_path, 
                                                                                         boolean use_fancy_lines_nolines_separation_p, 
                                                                                         int horiz_run_length_for_lines_nolines_separation, 
                                                                                         int vert_run_length_for_lines_nolines_separation, 
                                                                                         int ssb_width, int ssb_height) {

        Bitmap[] lnls;

        if (use_fancy_lines_nolines_separation_p) {
            lnls=Bitmap.linesNolinesSeparationRefined(bitmap,                                            // start with the thresholded bitmap
                                                      horiz_run_length_for_lines_nolines_separation,     // lines need to be at least this long         
                                                      vert_run_length_for_lines_nolines_separation); 
        }
        else { 
            lnls=Bitmap.linesNolinesSeparation(bitmap,
                                               horiz_run_length_for_lines_nolines_separation, 
                                               vert_run_length_for_lines_nolines_separation);
        }

        if (file_path == null) { 
            file_path = generateBogusFilename();
        }

        Bitmap hvls = Bitmap.orBinaryBitmaps(lnls[1], lnls[2]);  // "hvls" means horizontal and/or vertical lines  

        // The blackboard is grown to the image size read before deskewing.
        SSBlackboard.increaseCurrentSSBBlackboardImageSizeIfNecessary(ssb_width, ssb_height); 
        // Ridge extraction runs with feature size 10, and the configured ms_smallest_feature_size
        // is restored right after. If extraction throws, 10 stays in effect.
        TokenGeometry.setSmallestFeatureSize(10);
        DList cos = EdgeDetection.foregroundRidgesAsRepairedAndShatteredCOs_dl(hvls);
        // Curves shorter than ms_min_co_length are dropped, and filter_result[1] holds the ones
        // kept. With the initial settings the minimum is 0; the 2.0 factor with size 4 gives 8.
        DList[] filter_result = CurvilinearObject.filterICurvilinearObjectsByLengthDL(cos, ms_min_co_length);
        DList cos_filtered= filter_result[1];
        DList cos_filtered2 = removeNonRectilinearCurvilinearObjects(cos_filtered);

        TokenGeometry.setSmallestFeatureSize(ms_smallest_feature_size);
        // These intermediates are kept for inspection and are overwritten by each call.
        ms_cos = cos;
        ms_cos_filtered = cos_filtered;
        ms_cos_filtered2 = cos_filtered2;

        return extractJunctionsFromBitmapAndFormDG (file_path, cos_filtered2);
        
    }

    public static ModelRectilinearJunctionDataGraph extractJunctionsFromBitmapAndFormDG (String file_path, DList cos_filtered2) { 

        DList mrjos =  MatchableRectilinearJunctionObject.formMatchableRectilinearJunctionObjectsFromCOs_dl(cos_filtered2);
        ms_mrjos = mrjos;

        // Finding no junctions gives null, not an empty graph.
        if (mrjos.size() == 0) { 
        return null;
        }

        // give up if any junction is ill-formed
        for (Enumeration iterator2 = mrjos.elements(); iterator2.hasMoreElements();) { 
            MatchableRectilinearJunctionObject mrjo = (MatchableRectilinearJunctionObject) iterator2.nextElement();
            // A negative type marks an ill-formed junction. It could not index the type counts, so
            // the whole image is rejected.
            if (mrjo.m_type < 0) { 
                return null;
            }
        }

        ModelRectilinearJunctionDataGraph mrjdg = formRectilinearJunctionDataGraphFromMRJOs(mrjos, file_path);
        return mrjdg;          
    }

    // keeps only COs whose two ends have opposite rectilinear orientations
    public static DList removeNonRectilinearCurvilinearObjects (DList cos) { 

        DList ok_cos = new DList();

        for (Enumeration iterator = cos.elements(); iterator.hasMoreElements(); ) { 
            CurvilinearObject co = (CurvilinearObject) iterator.nextElement();
            EndToken end1 = (EndToken) co.getEnds().at(0);
            EndToken end2 = (EndToken) co.getEnds().at(1);
            
            int end1_qor = // quantized orientation, e.g. 0, 1, 2, 3 
                MatchableRectilinearJunctionObject.convertToRectOrientation(end1.getEndpointOrientation());
            int end2_qor = 
                MatchableRectilinearJunctionObject.convertToRectOrientation(end2.getEndpointOrientation());
            // Opposite pairs, 0 with 2 and 1 with 3, sum to 2 or 4.
            if ((end1_qor + end2_qor == 2 || end1_qor + end2_qor == 4) && end1_qor != end2_qor) {
                ok_cos.add(co);
            }
        }
        return ok_cos;
    }

    public static Bitmap filterCCsFromBitmapBySize (Bitmap bitmap, 
                                                    int min_cc_width, int min_cc_height, 
                                                    int max_cc_width, int max_cc_height) { 

        // Components are found on a thresholded copy, but the kept ones are carved from the bitmap
        // as passed in. filtered_cf2s[0] is taken as the kept set.
        Bitmap bitmap_th = bitmap.thresholdBitmap();  // a little redundant but easier on the eyes
        DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap_th, ConnectedFigure2.m_default_connectivity);
        DList[] filtered_cf2s = BoundingBox.filterIBBoxesBySizeTolOR(cf2s, 
                                                                     min_cc_width, max_cc_width, 
                                                                     min_cc_height, max_cc_height);
        DList ok_cf2s = filtered_cf2s[0];
        Bitmap mask_bitmap = ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s);
        Bitmap ok_bitmap = bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);

        return ok_bitmap;
    }

    public static String generateBogusFilename () { 
        // The counter is static and starts at 1, so the first name is bogus_filename_1. Names are
        // unique within one run only.
        return new String("bogus_filename_"+m_bogus_filename_count++);
    }

    public static String generateXMLFilename(String filepath) { 
        String filename;

        if (ms_mrjdg_filename_naming_method == NAME_BY_FILENAME) { 
            filename = Util.extractFilenameFromFilepath(filepath);
            filename = Util.stripExtensionFromFilename(filename);
            filename = filename+".xml";
            return filename;
        }
        else if (ms_mrjdg_filename_naming_method == NAME_BY_PATH) { 
            filepath = Util.stripExtensionFromFilename(filepath);
            filepath = filepath.replace(File.separatorChar, '_').replace('/', '_').replace(':', '_');
            filepath = filepath+".xml";
            return filepath;
        }
        else if (ms_mrjdg_filename_naming_method == NAME_RANDOMLY) { 
            Random random = new Random();
            // nextInt(100000) gives 0 to 99999, so the same name can come up again, and the batch
            // then treats it as an existing file.
            filename = new String("MRJDG_"+random.nextInt(100000)+".xml");
            return filename;
        }

        // Any naming method other than the three constants gives this fixed name.
        return "xyz.xml";
    }

    /**
     * hack routine to change ever so slightly the path of the original image name that is 
     * embedded in the MRJDG xml files
     * @param dir_pathname
     */
    public static int reviseFilenamesInXMLFiles(String dir_pathname) { 
        
        int count_from_this_dir = 0;

        DebugOutput.println(dir_pathname+" ");

        int count = 0;
        File dir_file = new File(dir_pathname);
        File[] file_listing = dir_file.listFiles();

        // Only files directly inside dir_pathname are revised; subdirectories are skipped. The
        // count includes files whose revision failed.
        for(int file_i = 0; file_i < file_listing.length; file_i++) { 
            File this_file_or_dir = file_listing[file_i];

            if (!(this_file_or_dir.isDirectory())) { 
                String filename = this_file_or_dir.getPath();  
                reviseFilenameInXMLFile(filename);
                count++;
            } // end if
        } // end for

        return count;
    }

    public static void setReviseFromString (String val) {
        m_revise_from_string = val;
    }

    public static void setReviseToString (String val) {
        m_revise_to_string =    val; 
    }

    public static Boolean reviseFilenameInXMLFile(String filename) { 

        StringBuffer sb = new StringBuffer();

        try {
            FileReader fr = new FileReader(filename);
            BufferedReader br = new BufferedReader(fr);

            String str;

            // readLine drops line endings and "\n" is added back, so CRLF files are written with
            // LF only and always end with a newline.
            while ((str = br.readLine()) != null) {
                sb.append(str+"\n");
            }        

            br.close();  
        }
        catch (IOException e) { 
            DebugOutput.println("reviseFilenameInXMLFile could not read "+filename+" "+e.toString());
            return false;
        }

        String string = sb.toString();
        // Only the first occurrence is replaced. A file without it is left untouched and gives
        // false.
        int start_index = string.indexOf(m_revise_from_string);
        int stop_index = start_index + m_revise_from_string.length();

        if (start_index < 0) { 
            DebugOutput.println("reviseFilenameInXMLFile did not find target string to replace: "+m_revise_from_string);
            return false;
        }

        // replace the first occurrence of the target string
        String revised_string = string.substring(0, start_index) + m_revise_to_string + string.substring(stop_index);

        // now write out the xml file for good
        try {
            FileWriter fw = new FileWriter(filename);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(revised_string);
            bw.close();
            DebugOutput.print(".");
        }
        catch (IOException e) { 
            DebugOutput.println("reviseFilenameInXMLFile could not write "+filename+" "+e.toString());
            return false;
        }
        return true;
    }

    /**
     * wrapper for readModelRectilinearJunctionDataGraphsFromFiles()
     */
    public static DList readMRJDGsFromFiles (String filename_or_dirname) { 
        return readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, 1000000);
    }

    public static DList readMRJDGsFromFiles (String filename_or_dirname, int max_number_to_load) { 
        return readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, max_number_to_load);
    }

    public static DList readModelRectilinearJunctionDataGraphsFromFiles (String filename_or_dirname) { 
        return readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, 1000000);
    }
        
    public static void resetLoadCount () {
        ms_load_count = 0;
    }

    /**
     * Walks the tree depth-first in sorted name order and reads every path that contains ".xml"
     * anywhere. Any path containing "thumbnail" gives an empty list. Valid graphs are returned,
     * and invalid ones go to ms_invalid_mrjdg_list. ms_load_count is not reset here;
     * resetLoadCount() does that.
     */
    public static DList readModelRectilinearJunctionDataGraphsFromFiles (String filename_or_dirname, 
                                                                         int max_number_to_load) { 
        File file_or_dir = new File(filename_or_dirname);
        String filter = ".xml";
        DList mrjdg_list = new DList();
        ModelRectilinearJunctionDataGraph mrjdg;

        if (filename_or_dirname.indexOf("thumbnail") >= 0) { 
            return mrjdg_list;
        }

        if (file_or_dir.isDirectory()) { 
            String[] child_dirnames = file_or_dir.list();
            child_dirnames = Util.sortStringArray(child_dirnames);
            String child_pathname;
            String child_dirname;
            DList this_mrjdg_list;

            for (int i = 0; i < child_dirnames.length; i++) { 
                // get filename
                child_dirname = child_dirnames[i];
                child_pathname = filename_or_dirname + File.separator + child_dirname;
                this_mrjdg_list = readModelRectilinearJunctionDataGraphsFromFiles (child_pathname, max_number_to_load);
                // recursion here
                mrjdg_list = Util.nappend(mrjdg_list, this_mrjdg_list);
                // The limit is checked only after a whole child has been appended, so the result
                // can exceed it. For example, with a maximum of 10, 8 graphs already loaded and a
                // child directory returning 10, the list holds 18.
                if (mrjdg_list.size() >= max_number_to_load) {
                    return mrjdg_list;
                }
            } // end for loop
        } // end if is a directory       

        else { // file_or_dir is not a directory            
            String filepath = file_or_dir.getPath();

            if (filter == null || filepath.contains(filter)) { 
                // At 50 or fewer, each file read is reported. Otherwise a dot is printed per file,
                // and the running count is printed every 500 files.
                if (max_number_to_load <= 50) { // if the number to load is small, report each file read  
                    mrjdg = readMRJDGFromXMLFile(filepath);
                }
                else {
                    mrjdg = readMRJDGFromXMLFile(filepath, false);
                    DebugOutput.print(".");
                    if (ms_load_count%500 == 0) { 
                        DebugOutput.print(" "+ms_load_count+" ");
                    }
                }
                ms_load_count++;
                if (mrjdg != null) {
                    if (mrjdg.validate()) { 
                        mrjdg_list.add(mrjdg);
                    }
                    else {
                        ms_invalid_mrjdg_list.add(mrjdg);
                    }                
                }
            } // end if filter
        } // end find directory / or non
        return mrjdg_list;
     }


    public static DList readModelRectilinearJunctionDataGraphsFromFiles (String filename_or_dirname, 
                                                                         int starting_i, int stopping_i) { 
        // Resets ms_load_count so that starting_i counts matching files from 0 in the sorted walk.
        ms_load_count = 0;
        return readModelRectilinearJunctionDataGraphsFromFilesAux(filename_or_dirname, starting_i, stopping_i);
    }

    public static DList readModelRectilinearJunctionDataGraphsFromFilesAux (String filename_or_dirname, 
                                                                         int starting_i, int stopping_i) { 
        File file_or_dir = new File(filename_or_dirname);
        String filter = ".xml";
        DList mrjdg_list = new DList();
        ModelRectilinearJunctionDataGraph mrjdg = null;

        if (filename_or_dirname.indexOf("thumbnail") >= 0) { 
            return mrjdg_list;
        }

        if (file_or_dir.isDirectory()) { 
            String[] child_dirnames = file_or_dir.list();
            child_dirnames = Util.sortStringArray(child_dirnames);
            String child_pathname;
            String child_dirname;
            DList this_mrjdg_list;

            for (int i = 0; i < child_dirnames.length; i++) { 
                // get filename
                child_dirname = child_dirnames[i];
                child_pathname = filename_or_dirname + File.separator + child_dirname;
                this_mrjdg_list = readModelRectilinearJunctionDataGraphsFromFilesAux (child_pathname, starting_i, stopping_i);
                // recursion here
                mrjdg_list = Util.nappend(mrjdg_list, this_mrjdg_list);
                // The cutoff is on the number of valid graphs collected, not on ms_load_count. For
                // example, starting_i 100 and stopping_i 110 stop once 11 graphs are held. Invalid
                // files are not counted toward it.
                if (mrjdg_list.size() > stopping_i - starting_i) {
                    return mrjdg_list;
                }
            } // end for loop
        } // end if is a directory       

        else { // file_or_dir is not a directory            
            String filepath = file_or_dir.getPath();

            if (filter == null || filepath.contains(filter)) { 
                // Files before starting_i are counted but not parsed; mrjdg stays null for them,
                // so nothing is added.
                if (ms_load_count >= starting_i) { 
                    if (stopping_i - starting_i <= 50) { // if the number to load is small, report each file read  
                        mrjdg = readMRJDGFromXMLFile(filepath);
                    }
                    else {
                        mrjdg = readMRJDGFromXMLFile(filepath, false);
                        DebugOutput.print(".");
                        if (ms_load_count%500 == 0) { 
                            DebugOutput.print(" "+ms_load_count+" ");
                        }
                    }
                }
                ms_load_count++; // some of these are just skipped as we cruise toward our starting point
                if (mrjdg != null) {
                    if (mrjdg.validate()) { 
                        mrjdg_list.add(mrjdg);
                    }
                    else {
                        ms_invalid_mrjdg_list.add(mrjdg);
                    }                
                }
            } // end if filter
        } // end find directory / or non
        return mrjdg_list;
     }



    public static ModelRectilinearJunctionDataGraph readMRJDGFromXMLFile (String pathname) { 
        return readMRJDGFromXMLFile (pathname, true);
    }

    /**
     * Returns null for an empty pathname, a malformed file or an I/O error. A missing ID makes
     * findByID return null, and parsing null throws an unchecked exception that is not caught
     * here. Links are stored exactly as read, without checking, so callers run validate(). The
     * primitive type counts stay at zero.
     */
    public static ModelRectilinearJunctionDataGraph readMRJDGFromXMLFile (String pathname, boolean tell) { 

        if (pathname.length() <= 0) {
            DebugOutput.println("null document");
            return null;
        }

        ModelRectilinearJunctionDataGraph reconstructed_graph = new ModelRectilinearJunctionDataGraph (); 

        DOMParser parser = new DOMParser();
        try {
            // the internal DTD subset is needed for the ID attributes; external entities are not
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(pathname);
            Document doc = parser.getDocument();
            if (tell) {
                System.out.println("" + pathname + " is a well-formed xml file.");
            }

            // elements are looked up by their ID, so their order does not matter

            String filename =                   findByID(doc, "filename");
            // Only the graph centre is stored in the file, so length and width below are derived
            // from it rather than read.
            int num_mrj_nodes  =            Integer.parseInt(findByID(doc, "num_MRJ_nodes"));
            float graph_XLoc    =          Float.parseFloat(findByID(doc, "graph_XLoc"));    
            float graph_YLoc    =          Float.parseFloat(findByID(doc, "graph_YLoc"));    

            // now populate the other attributes in this graph 
            reconstructed_graph.m_pose.setX(graph_XLoc);
            reconstructed_graph.m_pose.setY(graph_YLoc);
            reconstructed_graph.m_pose.setOr(0);
            reconstructed_graph.m_pose.setLength(graph_XLoc*2);
            reconstructed_graph.m_pose.setWidth(graph_YLoc*2);
            reconstructed_graph.m_pose.setAspectRatio(1.0f);

            reconstructed_graph.m_bbox = new BoundingBox(reconstructed_graph.m_pose);

            reconstructed_graph.m_corres_filename = filename;
            reconstructed_graph.m_i_num_mrj_nodes = num_mrj_nodes;
            reconstructed_graph.m_mapped_mrjo_array_from_xml =  new MatchableRectilinearJunctionObject [num_mrj_nodes];
            reconstructed_graph.m_junction_type_array = new int [num_mrj_nodes];
            reconstructed_graph.m_link_array = new int [num_mrj_nodes][4];

            //start doing the heavy lifting with the MRJO array
            int this_mrjo_type = -1;
            int i = 0;
            int j = 0;
            double this_mrjo_XLoc = 0.0;
            double this_mrjo_YLoc = 0.0;

            // recover the array of MatchableRectilinearJunctionObjects
            for (i = 0; i < num_mrj_nodes; i++) {
                this_mrjo_type  =         Integer.parseInt(findByID(doc, "mrjo_"+i+"_m_type"));    
                this_mrjo_XLoc =          Double.parseDouble(findByID(doc, "mrjo_"+i+"_XLoc"));    
                this_mrjo_YLoc =          Double.parseDouble(findByID(doc, "mrjo_"+i+"_YLoc"));                             
                reconstructed_graph.m_junction_type_array[i] = this_mrjo_type;
                reconstructed_graph.m_mapped_mrjo_array_from_xml[i] =
                    new MatchableRectilinearJunctionObject(this_mrjo_XLoc, this_mrjo_YLoc, this_mrjo_type); 
            }

            // turn mrjos into mrjs                      
            reconstructed_graph.m_mrj_array = MatchableRectilinearJunctionObject.getModelRectJunctionArray(reconstructed_graph.m_mapped_mrjo_array_from_xml);

            // Links are read after the junction arrays, with one ID per slot, such as link_2_3 for
            // junction 2, direction 3.
            for (i = 0; i < num_mrj_nodes; i++) {
                for (j = 0; j < 4; j++) { 
                    reconstructed_graph.m_link_array[i][j] =     
                        Integer.parseInt(findByID(doc, "link_"+i+"_"+j));                                           
                }
            }

        } 
        catch (SAXException e) {
            System.out.println("" + pathname + " is not a well-formed xml file.");
                return null;
        }
        catch (IOException e) {
            System.out.println("Due to an IOException, the parser could not check "+pathname);
            return null;
        }

        return reconstructed_graph;
    }

    /**
     * escapes the characters that are special in xml text content
     */
    private static String escapeXmlText (String text) { 
        // A null input returns null, which the caller's concatenation writes as the text "null".
        // Quotes are left as they are, since the result goes only into element text.
        if (text == null) { 
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * write out this mrjdg to an xml file
     */
    public boolean writeMRJDGToXMLFile (String filename) { 
        // Every "index" attribute is declared as an ID in the internal DTD, so each value must be
        // unique within the file. readMRJDGFromXMLFile looks elements up by exactly these names,
        // so a name changed here must be changed there too. Any exception gives false. m_mrj_array
        // must be set.
        BufferedWriter out = null;
        try {
            FileWriter fstream = new FileWriter(filename);
            out = new BufferedWriter(fstream);
            
            out.write("<?xml version=\"1.0\"?>\n");

            out.write("<!DOCTYPE ModelRectilinearjunctionDataGraph[\n");
            out.write("  <!ELEMENT filename (#PCDATA)>\n");
            out.write("  <!ATTLIST filename index ID #REQUIRED>\n");
            out.write("  <!ELEMENT num_MRJ_nodes (#PCDATA)>\n");
            out.write("  <!ATTLIST num_MRJ_nodes index ID #REQUIRED>\n");
            out.write("  <!ELEMENT graph_XLoc (#PCDATA)>\n");
            out.write("  <!ATTLIST graph_XLoc index ID #REQUIRED>\n");
            out.write("  <!ELEMENT graph_YLoc (#PCDATA)>\n");
            out.write("  <!ATTLIST graph_YLoc index ID #REQUIRED>\n");
            out.write("  <!ELEMENT MRJO_array (MRJO) >\n");
            out.write("  <!ELEMENT MRJO (xLoc)>\n");
            out.write("  <!ATTLIST MRJO index ID #REQUIRED>\n");
            out.write("  <!ELEMENT XLoc (#PCDATA)>\n");
            out.write("  <!ATTLIST XLoc index ID #REQUIRED>\n");
            out.write("  <!ELEMENT YLoc (#PCDATA)>\n");
            out.write("  <!ATTLIST YLoc index ID #REQUIRED>\n");
            out.write("  <!ELEMENT m_type (#PCDATA)>\n");
            out.write("  <!ATTLIST m_type index ID #REQUIRED>\n");
            out.write("  <!ELEMENT m_link_array (link)>\n");
            out.write("  <!ELEMENT link (#PCDATA)>\n");
            out.write("  <!ATTLIST link index ID #REQUIRED>\n");
            out.write("]>\n");
            out.write("<ModelRectilinearjunctionDataGraph>\n");

            out.write(" <filename index = \"filename\">"+escapeXmlText(m_corres_filename)+"</filename>\n");
            out.write(" <num_MRJ_nodes index = \"num_MRJ_nodes\">"+m_i_num_mrj_nodes+"</num_MRJ_nodes>\n");
            // Only the pose centre is written; length and width are not stored.
            out.write(" <graph_XLoc index = \"graph_XLoc\">"+m_pose.getXf()+"</graph_XLoc>\n");
            out.write(" <graph_YLoc index = \"graph_YLoc\">"+m_pose.getYf()+"</graph_YLoc>\n");

            out.write(" <MRJO_array>\n");
            for (int i = 0; i < m_i_num_mrj_nodes; i++) {
                out.write("  <MRJO index = \"mrjo_"+i+"\">\n");
                out.write("   <XLoc index = \"mrjo_"+i+"_XLoc\">"+m_mrj_array[i].getMappedXLoc()+"</XLoc>\n");
                out.write("   <YLoc index = \"mrjo_"+i+"_YLoc\">"+m_mrj_array[i].getMappedYLoc()+"</YLoc>\n");
                out.write("   <m_type index = \"mrjo_"+i+"_m_type\">"+m_mrj_array[i].m_type+"</m_type>\n");
                out.write("  </MRJO>\n");
            }
            out.write(" </MRJO_array>\n");

            out.write(" <m_link_array>\n");
            for (int i = 0; i < m_i_num_mrj_nodes; i++) {
                for (int j = 0; j < 4; j++) { 
                    out.write("  <link index = \"link_"+i+"_"+j+"\">"+m_link_array[i][j]+"</link>\n");
                }
            }
            out.write(" </m_link_array>\n");

            out.write("</ModelRectilinearjunctionDataGraph>\n");
            out.close();
            
        }
        catch (Exception e) { // Catch exception if any
            System.err.println("Error: " + e.getMessage());
            return false;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    System.err.println("Error: " + e.getMessage());
                }
            }
        }
        return true;
    }

    /**
         * This code finds an XML node with a certain value for its ID property and returns
         * the text it contains.
         * 
         * @param doc
         *            org.w3c.dom.Document The DOM tree to search.
         * @param idName
         *            java.lang.String The ID value to search for.
         */

    public static String findByID (Document doc, String idName) {
            /*
         * Get the element with the given ID
         */
            Element name = doc.getElementById(idName);

            // A missing ID prints a message and returns null, and every caller passes the result
            // straight to a number parser.
            if (name == null) {
                System.out.println("There is no element with the ID " + idName);
                return null;
            }

            /*
         * Get the first child of this element. It is a text node, and contains the data we want
         * to retrieve.
         */
            Text text = (Text) name.getFirstChild();

            /*
         * Get the data from that node. It is a string.
         */    
            return text.getData();
        }

    public static void runThroughMRJDGs (DList mrjdg_list) { 
        s.runThroughTokens(mrjdg_list);
    } 

}
