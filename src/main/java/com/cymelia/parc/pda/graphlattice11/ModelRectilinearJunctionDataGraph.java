package com.cymelia.parc.pda.graphlattice11;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.formsparsing.FormEvaluation;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.EdgeDetection;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.JAICodecs;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/* Class ModelRectilinearJunctionDataGraph.
 */
public class ModelRectilinearJunctionDataGraph extends RufConcreteObject {

	private static final long serialVersionUID = -5978828908237885570L;

	public String			   m_corres_filename;

	public int				       m_i_num_mrj_nodes;
	public ModelRectilinearJunction[] 	m_mrj_array;

	// Primitive juction type counts is an array version of the histogram of
	// primitive junction types
	public int[]			   m_primitive_junction_type_counts;
	
	// Junction type array holds the primitive junction type of each node
	public int[]			   m_junction_type_array;
	/**
	 * One row per junction, indexed like m_mrj_array and m_junction_type_array. Column d holds the
	 * index of the partner linked in direction d, or -1 for no link.
	 */
	public int[][]			   m_link_array;

	// m_i_max_junction_degree_supported defines the largest
	// junction degree that is supported for MRJs.
	public static int m_i_max_junction_degree_supported = 4;

	// corresponding direction is a mapping array for going between
	// an endpoint in a given orientation on one junction, to the
	// corresponding end on the other side
	public static int[] ms_corresponding_direction = new int[4];
	
	static {
		// Directions pair up as 0 and 2, 1 and 3, and the map is its own inverse. A link stored in
		// direction 1 on one junction is stored in direction 3 on its partner, and mapping 3 gives
		// back 1. The link builders and validate() both rely on this.
		ms_corresponding_direction[0] = 2;
		ms_corresponding_direction[1] = 3;
		ms_corresponding_direction[2] = 0;
		ms_corresponding_direction[3] = 1;
	}

	/**
	 * Counts are indexed by junction type, so every stored type must lie in 0..12. init() sizes
	 * the counts array with this same number.
	 */
	public static final int PRIMITIVE_TYPE_COUNT = 13;

	public boolean m_reconstructed_from_xml;
	public MatchableRectilinearJunctionObject[] m_mapped_mrjo_array_from_xml;
	public int m_invalid_junction_index;

/////////////////////////////////////////////////////////////////////////
/// Parameters that change how this class operates
// Options for changing the filename naming method for the ModelRectilinearJunctionDataGraph files
// NAME_BY_FILENAME uses the filename only, stripped of extensions.
	public static final int NAME_BY_FILENAME = 1;
// NAME_BY_PATH uses the filepath, stripped of extensions.
	public static final int NAME_BY_PATH = 2;
// NAME_RANDOMLY uses a random number to generate names.
	public static final int NAME_RANDOMLY = 3;
	public static	    int ms_mrjdg_filename_naming_method = NAME_BY_FILENAME;
	
// Parameters that change how we convert source images base model rectilinear junction data graphs (mrjdgs)
	public static boolean		ms_perform_deskew_p = false;
	public static boolean		ms_prefilter_bitmap_for_min_cc_size_p = false;
	public static int			ms_prefilter_min_cc_width = 40;
	public static int			ms_prefilter_min_cc_height = 40;
	public static boolean		ms_additional_dilation_p = false;
	public static boolean		ms_use_fancy_lines_nolines_separation_p = false;
	public static int			ms_horiz_run_length_for_lines_nolines_separation = 100;
	public static int			ms_vert_run_length_for_lines_nolines_separation = 100;
	public static float			ms_smallest_feature_size = 2;
	public static final int		ms_absolute_min_co_length = 5;
	/**
	 * This stays 0 until one of the setters runs. setMinCOLengthFactor is the only place that
	 * applies the floor of ms_absolute_min_co_length.
	 */
	public static int			ms_min_co_length = 0;
	public static double		ms_min_co_length_factor = 0;

// Options for special cases/tests that change how we convert source images in ModelRectilinearJunctionDataGraphs
	public static final int MRJDG_PARAMS_DEFAULT = 1;
	public static final int MRJDG_PARAMS_NIST = 2;
	public static final int MRJDG_PARAMS_AMADENTAL = 3;
	public static final int MRJDG_PARAMS_TMHP = 4;

	public static ArrayList<ModelRectilinearJunctionDataGraph>  
								ms_valid_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
	public static ArrayList<ModelRectilinearJunctionDataGraph>  
								ms_invalid_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
	public static boolean  		ms_batch_overwrite_existing_xmls_p = false;
	public static boolean		ms_process_images_use_strict_dest_dirname_p = false;

	// Intermediate results of the most recent bitmap-to-MRJDG conversion
	public static Bitmap		ms_bitmap_th;
	/**
	 * Each bitmap-to-graph conversion overwrites these, so they hold only the latest run's
	 * results.
	 */
	public static ArrayList<MatchableRectilinearJunctionObject>	ms_mrjos;
	public static ArrayList<CurvilinearObject>	ms_cos;
	public static ArrayList<CurvilinearObject>	ms_cos_filtered;
	public static ArrayList<CurvilinearObject>	ms_cos_filtered2;
	public static Bitmap		ms_hvls;

	public static int		m_bogus_filename_count = 1;
	public static String		m_revise_from_string = "C:\\data\\graphlattice\\NIST\\SpecialDatabase6\\";
	public static String		m_revise_to_string = "C:\\data\\graphlattice\\NISTSpecialDatabase6\\";
	public static int			ms_load_count = 0;
	
////////////////////////////////////////////////////
/// Creation of MRJDGs

	public ModelRectilinearJunctionDataGraph() {super(); m_reconstructed_from_xml = true; init();}
		
	/**
	 * init() is not called, so the counts array stays null and the graph is not made
	 * self-selectable.
	 */
	public ModelRectilinearJunctionDataGraph(String filename) {super(); m_reconstructed_from_xml = true; m_corres_filename = filename;}

	/**
	 * The arrays are copied from the node, but m_mrj_array stays null, so drawSelf reports a null
	 * array instead of drawing.
	 */
	public ModelRectilinearJunctionDataGraph(GraphLatticeNode node) {
		super();
		m_reconstructed_from_xml = false;
		init();
		m_i_num_mrj_nodes = node.getSubgraphSize();
		m_junction_type_array = ArrayUtils.copy1dArray(node.getJunctionTypeArray());
		m_primitive_junction_type_counts = ArrayUtils.copy1dArray(node.getPrimitiveJunctionCountsArray()); 
		m_link_array = ArrayUtils.copy2dArray(node.getLinkArray());		
	}
	
	/**
	 * This replaces the counts array with 13 zeros, so counts gathered before a call to init() are
	 * lost. The junction and link arrays are left untouched.
	 */
	public void init() {
		setSelfSelectable(true);
		m_primitive_junction_type_counts = new int[PRIMITIVE_TYPE_COUNT];
		for (int i=0; i<PRIMITIVE_TYPE_COUNT; i++) {m_primitive_junction_type_counts[i] = 0;}			
	}
		
	/** Function copySelf.
	 *  Returns a copy of this graph with freshly created junction objects and a copied link array.
	 */
	public ModelRectilinearJunctionDataGraph copySelf() {

		// Set up arrays for holding ModelRectilinearJunctionDataGraph data.

		ModelRectilinearJunctionDataGraph  mrjdg_copy = new ModelRectilinearJunctionDataGraph();

		// The copy's junction objects get only location and type from this graph. The copy is
		// flagged as read from XML because it comes from the no-argument constructor.
		int num_mrj_nodes = this.m_i_num_mrj_nodes;

		mrjdg_copy.m_pose.setX(this.getPose().getXf());
		mrjdg_copy.m_pose.setY(this.getPose().getYf());
		mrjdg_copy.m_pose.setOr(this.getPose().getOr());
		mrjdg_copy.m_pose.setLength(this.getPose().getLength());
		mrjdg_copy.m_pose.setWidth(this.getPose().getWidth());
		
		mrjdg_copy.m_pose.setWidth(this.getPose().getWidth());
		mrjdg_copy.m_pose.setAspectRatio(1.0f);
		
		mrjdg_copy.m_bbox = new BoundingBox(mrjdg_copy.m_pose);

		mrjdg_copy.m_corres_filename = this.getImageFilename();
		mrjdg_copy.m_i_num_mrj_nodes = num_mrj_nodes;
		
		mrjdg_copy.m_mapped_mrjo_array_from_xml = new MatchableRectilinearJunctionObject[num_mrj_nodes];
		mrjdg_copy.m_junction_type_array = new int[num_mrj_nodes];
		mrjdg_copy.m_link_array = new int[num_mrj_nodes][4];

		int i;
		for (i=0; i<num_mrj_nodes; i++) {
			ModelRectilinearJunction mrj = this.m_mrj_array[i];
			int type = mrj.getType();
			float XLoc = mrj.getXLoc();
			float YLoc = mrj.getYLoc();
			mrjdg_copy.m_junction_type_array[i] = type;
			mrjdg_copy.m_mapped_mrjo_array_from_xml[i] = new MatchableRectilinearJunctionObject(XLoc, YLoc, type);
		}
		
		mrjdg_copy.m_mrj_array = MatchableRectilinearJunctionObject.getModelRectJunctionArray(mrjdg_copy.m_mapped_mrjo_array_from_xml);
						
		// Links are copied element by element so the copy owns its rows. Changing one graph's
		// links leaves the other's alone.
		for (i=0; i<num_mrj_nodes; i++) {
			for (int j=0; j<4; j++) {
				mrjdg_copy.m_link_array[i][j] = this.m_link_array[i][j];
			}
		}

		return mrjdg_copy;
	}
	
 //////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static ModelRectilinearJunctionDataGraph formRectilinearJunctionDataGraphFromMRJOs(DList MRJOs, String filename) {
 
		ArrayList<MatchableRectilinearJunctionObject> MRJOs_al = Util.dListToArrayList(MRJOs);
		
		return formRectilinearJunctionDataGraphFromMRJOs(MRJOs_al, filename);
	}

	
	public static ModelRectilinearJunctionDataGraph formRectilinearJunctionDataGraphFromMRJOs(ArrayList<MatchableRectilinearJunctionObject> MRJOs,
																																						String filename) {
		// Generate and return the corresponding graph where each node is a junction of the specified type.
		ModelRectilinearJunctionDataGraph	dg = new ModelRectilinearJunctionDataGraph(MRJOs,filename);

		return dg;	
	}

	public ModelRectilinearJunctionDataGraph(ArrayList<MatchableRectilinearJunctionObject> mrjos, String filename) {
		super();

		this.m_corres_filename = filename;
		this.m_reconstructed_from_xml = false;

		this.init();

		int mrjdg_size = 0;
		
		float	min_x = 100000.0f;
		float	min_y = 100000.0f;
		float	max_x = -100000.0f;
		float	max_y = -100000.0f;

		// Drop mrjos that do not qualify as graph nodes.
		mrjos = filterOutBrokenMRJOs(mrjos);
		mrjdg_size = mrjos.size();

		this.m_i_num_mrj_nodes = mrjdg_size;
		this.m_mrj_array = new ModelRectilinearJunction[mrjdg_size];
		this.m_junction_type_array = new int[mrjdg_size];
		this.m_link_array = new int[mrjdg_size][4];

		// First generate ModelRectilinearJunction from the MatchableRectilinearJunctionObjects.
		// The resulting ModelRectilinearJunctions with unique links by direction can be treated as nodes in the graph.
		ArrayList<ModelRectilinearJunction>  model_junctions = MatchableRectilinearJunctionObject.generateCounterpartModelRectJunctions(mrjos);

		// Store the ModelRectilinearJunctions as nodes in m_mrj_array and collect their extent.

		int this_mrj_index = 0;
		Iterator<ModelRectilinearJunction> mrj_iterator = model_junctions.iterator();
		while (mrj_iterator.hasNext()) {

			ModelRectilinearJunction	this_mrj = mrj_iterator.next();

			this.m_mrj_array[this_mrj_index] = this_mrj;
			// Temp indexes are set for every junction in this first pass because the second pass
			// looks partners up by m_i_temp_index.
			this_mrj.setTempIndex(this_mrj_index);
			this_mrj_index++;

			MatchableRectilinearJunctionObject this_mrjo = this_mrj.m_mapped_matchable_rect_junction_object;
			float XLoc = this_mrjo.getXLoc();
			float YLoc = this_mrjo.getYLoc();

			min_x = Fmath.min(XLoc, min_x);
			max_x = Fmath.max(XLoc, max_x);
			min_y = Fmath.min(YLoc, min_y);
			max_y = Fmath.max(YLoc, max_y);
		}

		// For an empty list the sentinels survive. The X center is (-100000 + 100000)/2 = 0 and
		// the length is -200000.
		this.m_pose.setX((max_x + min_x)/2.0f);
		this.m_pose.setY((max_y + min_y)/2.0f);
		this.m_pose.setOr(0.0f);
		this.m_pose.setLength(max_x - min_x);
		this.m_pose.setWidth(max_y - min_y);
		this.m_bbox = new BoundingBox(this.m_pose);

		for (int i=0; i<mrjdg_size; i++) {
			for (int j=0; j<4; j++) {
				// -1 marks a direction with no link yet. The check below skips directions already
				// filled from the partner's side.
				this.m_link_array[i][j] = -1;
			}
		}

		mrj_iterator = model_junctions.iterator();
		while (mrj_iterator.hasNext()) {

			ModelRectilinearJunction	this_mrj = mrj_iterator.next();
			this_mrj_index = this_mrj.m_i_temp_index;

			this.m_junction_type_array[this_mrj.m_i_temp_index] = this_mrj.m_type;
			this.m_primitive_junction_type_counts[this_mrj.m_type]++;

			MatchableRectilinearJunctionObject this_mrjo = this_mrj.m_mapped_matchable_rect_junction_object;

			// Junctions without an end orientation-to-end mapping get no links.
			if (this_mrjo.m_end_orientation_to_end_mapping == null) continue;

			// Create links to other ModelRectilinearJunctions, if possible.
			for (int direction=0; direction<4; direction++) {

				// Link direction d is served by ends whose orientation is
				// ms_corresponding_direction[d]. For example, direction 0 uses the ends of
				// orientation 2.
				int end_orientation = ms_corresponding_direction[direction];

				// if we already made this link or we have no end in this orientation in
				// this junction, go on.
				if (m_link_array[this_mrj_index][direction] != -1) continue;
				if (this_mrjo.m_end_orientation_to_end_mapping[end_orientation].size() == 0) continue;

				Iterator<EndToken>  et_iterator = this_mrjo.m_end_orientation_to_end_mapping[end_orientation].iterator();

				if (et_iterator == null) continue;
				while (et_iterator.hasNext()) {

					EndToken this_mrj_end = et_iterator.next();
			
					EndToken partner_end = this_mrj_end.getParentsOtherEnd();
					ArrayList<JunctionObject> partner_end_participate_in = partner_end.getJunctionsParticipatedIn();

					// if the end token is paired to more than one other way object, we give up on
					// this mrjdg
					if (partner_end_participate_in.size() > 1) {return;}
					
					// ok - we found a link
					if (partner_end_participate_in.size() > 0) {
						ModelRectilinearJunction partner_mrj =
																	((MatchableRectilinearJunctionObject)partner_end_participate_in.get(0)).m_mrjo_mapped_model_rect_junction;
						int partner_mrj_index = partner_mrj.m_i_temp_index;

						// ... and the MRJ we linked to is in this filtered set of MRJs consider
						if (partner_mrj_index >= 0) {
							this.m_link_array[this_mrj_index][direction] = partner_mrj_index;
							// Writing both directions keeps the reciprocal rule that validate()
							// checks. It also lets the partner skip this direction when its own
							// turn comes.
							this.m_link_array[partner_mrj_index][ms_corresponding_direction[direction]] = this_mrj_index;
						}
					}
				}
			}
		}
	
		if (!this.validate()) {
			DebugOutput.println("could not create a valid MRJDG for data from "+m_corres_filename+", "+this.toString()+" is invalid");
		}
	  
	}
	
	/** Function: filterOutBrokenMRJOs
	 *  Returns the mrjos that meet the necessary qualifications to be graph nodes.
	 */
	public static ArrayList<MatchableRectilinearJunctionObject> filterOutBrokenMRJOs(ArrayList<MatchableRectilinearJunctionObject> mrjos) {
		
		ArrayList<MatchableRectilinearJunctionObject> ok_mrjos = new ArrayList<MatchableRectilinearJunctionObject>();
		
		Iterator<MatchableRectilinearJunctionObject> iterator = mrjos.iterator();
		MatchableRectilinearJunctionObject	mrjo;
		while (iterator.hasNext()) {
			mrjo = iterator.next();
			if (doesMRJOMeetNecessaryQualifications(mrjo)) {
				ok_mrjos.add(mrjo);
			}
		}
		
		return ok_mrjos;
	}

	/**
	 * This rejects degrees outside 1..4 and any orientation holding two or more ends. All four
	 * entries of m_end_orientation_to_end_mapping must be non-null lists here.
	 */
	public static boolean doesMRJOMeetNecessaryQualifications(MatchableRectilinearJunctionObject mrjo) {
		
		// First, junction should have the correct degree
		if ((mrjo.getDegree() < 1) || (mrjo.getDegree() > 4)) {return false;}
		
		// Second, we want none of the endOrientations to have more than one end.  This will result in an
		// inadvertently broken junction object.
		for (int dir=0; dir<4; dir++) {
			ArrayList<EndToken> ends_at_orientation = mrjo.m_end_orientation_to_end_mapping[dir];
			if (ends_at_orientation.size()>1) {return false;}
		}
		
		return true;
	} 
	
	/**
	 * This adds onto the current counts rather than resetting them, so call it only after init();
	 * a second call doubles every count. It walks m_mrj_array.length, so m_mrj_array must be set
	 * and as long as m_junction_type_array.
	 */
	public void calculatePrimitiveJunctionCounts() {
	
		for (int i=0; i<this.m_mrj_array.length; i++) {
			int type = m_junction_type_array[i];
			this.m_primitive_junction_type_counts[type] ++;
		}
	}

	public String getCorrespondingFilename() {
		return m_corres_filename;
	}
	
	public String getImageFilename() {
		return m_corres_filename;
	}

	public String getImageFilepath() {
		return m_corres_filename;
	}

	public String getImageFile() {
		return m_corres_filename;
	}
	
///////////////////////////////////////////////////////////////////////
//// Selection of subgraphs by various methods
//// When the list of mrjdgs is large, the following functions for picking off a relevant subset are useful.
			
		// This returns the first match, null if no matches
	public static 	ModelRectilinearJunctionDataGraph  getFirstMRJDGWithStringInImageFilename(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,
																														String target_substring) {
		
		// Every graph in the list needs a non-null filename; matching is a plain substring test.
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		ModelRectilinearJunctionDataGraph mrjdg;
		String image_filename;
		while (mrjdg_iterator.hasNext()) {

			mrjdg = mrjdg_iterator.next();
			image_filename = mrjdg.getImageFilename();
			if (image_filename.indexOf(target_substring) >= 0) {
				return mrjdg;
			}
		}
		return null;
	}
	
	/** Function: extractSubgraph
	 *  Description:  Return a subgraph made of copies of the given junctions of this graph,
	 *  	keeping only the links among them.
	 */
	public ModelRectilinearJunctionDataGraph extractSubgraph(ArrayList<ModelRectilinearJunction> mrj_list) {

		int mrjdg_size = 0;
		
		HashMap<Integer,Integer> source_mrj_to_mrj_index_mapping = new HashMap<Integer,Integer>();   
		ModelRectilinearJunctionDataGraph subgraph_mrjdg = new ModelRectilinearJunctionDataGraph();
		subgraph_mrjdg.m_reconstructed_from_xml = false;
		subgraph_mrjdg.m_corres_filename = this.m_corres_filename;
		
		float	min_x = 100000.0f;
		float	min_y = 100000.0f;
		float	max_x = -100000.0f;
		float	max_y = -100000.0f;

		// Junctions in mrj_list must belong to this graph; they are matched to source indexes by
		// identity.
		mrjdg_size = mrj_list.size();
		subgraph_mrjdg.m_i_num_mrj_nodes = mrjdg_size;
		subgraph_mrjdg.m_mrj_array = new ModelRectilinearJunction[mrjdg_size];
		subgraph_mrjdg.m_junction_type_array = new int[mrjdg_size];
		subgraph_mrjdg.m_link_array = new int[mrjdg_size][4];
		
		int[] mrj_to_source_mrj_mapping = new int[mrjdg_size]; 

		// First step is to generate copies of these distinct ModelRectilinearJunctions

		int this_mrj_index = 0;
		Iterator<ModelRectilinearJunction> mrj_iterator = mrj_list.iterator();
		while (mrj_iterator.hasNext()) {

			ModelRectilinearJunction	source_mrj = mrj_iterator.next();
			ModelRectilinearJunction	this_mrj = new ModelRectilinearJunction(source_mrj.getType());

			for (int i=0; i<this.getJunctionCount(); i++) {
				if (source_mrj == this.m_mrj_array[i]) {
					int source_mrj_index = i;
					mrj_to_source_mrj_mapping[this_mrj_index] = source_mrj_index;
					source_mrj_to_mrj_index_mapping.put(source_mrj_index, this_mrj_index);
					break;
				}
			}

			subgraph_mrjdg.m_mrj_array[this_mrj_index] = this_mrj;
			this_mrj.setTempIndex(this_mrj_index);
			this_mrj_index++;

			// The new junction shares its junction object with the source junction, so geometry
			// changes show in both graphs.
			MatchableRectilinearJunctionObject this_mrjo = source_mrj.m_mapped_matchable_rect_junction_object;
			this_mrj.m_mapped_matchable_rect_junction_object = this_mrjo;
			
			float XLoc = this_mrjo.getXLoc();
			float YLoc = this_mrjo.getYLoc();

			min_x = Fmath.min(XLoc, min_x);
			min_y = Fmath.min(YLoc, min_y);
			max_x = Fmath.max(XLoc, max_x);
			max_y = Fmath.max(YLoc, max_y);
		}

		subgraph_mrjdg.m_pose.setX((max_x + min_x)/2.0f);
		subgraph_mrjdg.m_pose.setY((max_y + min_y)/2.0f);
		subgraph_mrjdg.m_pose.setOr(0.0f);
		subgraph_mrjdg.m_pose.setLength(max_x - min_x);
		subgraph_mrjdg.m_pose.setWidth(max_y - min_y);
		subgraph_mrjdg.m_bbox = new BoundingBox(subgraph_mrjdg.m_pose);

		for (int i=0; i<mrjdg_size; i++) {
			for (int j=0; j<4; j++) {
				subgraph_mrjdg.m_link_array[i][j] = -1;
			}
		}

		for (this_mrj_index=0; this_mrj_index<mrjdg_size; this_mrj_index++) {
			
			ModelRectilinearJunction 	this_mrj = subgraph_mrjdg.m_mrj_array[this_mrj_index];

			subgraph_mrjdg.m_junction_type_array[this_mrj_index] = this_mrj.m_type;
			subgraph_mrjdg.m_primitive_junction_type_counts[this_mrj.m_type]++;

			int source_mrj_index = mrj_to_source_mrj_mapping[this_mrj_index];
			 
			for (int direction=0; direction<4; direction++) {

				// Links to junctions outside mrj_list, and -1 links, find no entry in the map and
				// become -1. A junction that loses a link its type needs then fails validate().
				Integer mapped_partner_index = source_mrj_to_mrj_index_mapping.get(this.m_link_array[source_mrj_index][direction]);
				if (mapped_partner_index == null) {
					subgraph_mrjdg.m_link_array[this_mrj_index][direction] = -1;
				}
				else {
					int partner_mrj_index = mapped_partner_index.intValue();
					subgraph_mrjdg.m_link_array[this_mrj_index][direction] = partner_mrj_index;			
				}
			}
		}
		
		return subgraph_mrjdg;
	}

	/** Function: extractSubgraph
	 *  Description:  Return a subgraph, given the graph node to data graph mapping on the original
	 *  	graph.
	 *
	 */
	public ModelRectilinearJunctionDataGraph extractSubgraph(GraphNodeMapping gl_node_to_dg_mapping, int expand_option) {

		int orig_size = gl_node_to_dg_mapping.getSubgraphSize();
		int new_size = orig_size;

		// A non-negative expand_option is the data-graph index of one extra junction, appended as
		// the last node. For example, a 3-node mapping with expand_option 7 gives 4 nodes, with
		// junction 7 at index 3.
		if (expand_option >= 0) new_size++;

		ModelRectilinearJunctionDataGraph new_mrjdg = new ModelRectilinearJunctionDataGraph();
		new_mrjdg.m_i_num_mrj_nodes = new_size;
		new_mrjdg.m_corres_filename = this.m_corres_filename;
		new_mrjdg.m_reconstructed_from_xml = false;
		
		new_mrjdg.m_mrj_array = new ModelRectilinearJunction[new_size];
		new_mrjdg.m_junction_type_array = new int[new_size];	
		new_mrjdg.m_link_array = new int[new_size][4];

		// init() replaces the counts array, so it must run before the counting below. It does not
		// touch the arrays just allocated.
		new_mrjdg.init();
		
		for (int subgraph_index=0; subgraph_index < orig_size; subgraph_index++) {
			
			int dg_index =  gl_node_to_dg_mapping.lookupDGIndexFromGLNIndex(subgraph_index);
			ModelRectilinearJunction mrj = this.m_mrj_array[dg_index];
			MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
			
			// Each node gets a minimum clone of its junction object, so this subgraph shares no
			// junction objects with this graph.
			MatchableRectilinearJunctionObject new_mrjo = mrjo.minimumClone();
			ModelRectilinearJunction new_mrj = new ModelRectilinearJunction(new_mrjo);
			
			new_mrjdg.m_mrj_array[subgraph_index] = new_mrj;
			new_mrjdg.m_junction_type_array[subgraph_index] = new_mrj.getType();
			new_mrjdg.m_primitive_junction_type_counts[new_mrj.getType()]++;
			
			// Set up link array to partner subgraph indexes.  Leave links to outsiders undefined.
			
			for (int j=0; j<4; j++) {
			
				int partner_mrj_dg_index = this.m_link_array[dg_index][j];
				int partner_mrj_subgraph_index = gl_node_to_dg_mapping.lookupGLNIndexFromDGIndex(partner_mrj_dg_index);
				
				// Links to junctions outside the mapping become -1, so the subgraph can fail
				// validate().
				if (partner_mrj_subgraph_index >= 0) {
					new_mrjdg.m_link_array[subgraph_index][j] = partner_mrj_subgraph_index;	
				}
				else {
					new_mrjdg.m_link_array[subgraph_index][j] = -1;	
				}
				
			}
		}
		
		// Last - if you've got an expanded node, create it and splice it in
		
		if (expand_option >= 0) {
			int dg_index =  expand_option;
			int subgraph_index =  new_size-1;
						
			ModelRectilinearJunction mrj = this.m_mrj_array[dg_index];
			MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
			
			MatchableRectilinearJunctionObject new_mrjo = mrjo.minimumClone();
			ModelRectilinearJunction new_mrj = new ModelRectilinearJunction(new_mrjo);
			
			new_mrjdg.m_mrj_array[subgraph_index] = new_mrj;
			new_mrjdg.m_junction_type_array[subgraph_index] = new_mrj.getType();
			new_mrjdg.m_primitive_junction_type_counts[new_mrj.getType()]++;
			
			// Set up link array to partner subgraph indexes.  Leave links to outsiders undefined.
			
			for (int j=0; j<4; j++) {
			
				int partner_mrj_dg_index = this.m_link_array[dg_index][j];
				int partner_mrj_subgraph_index = gl_node_to_dg_mapping.lookupGLNIndexFromDGIndex(partner_mrj_dg_index);
				
				if (partner_mrj_subgraph_index >= 0) {
					new_mrjdg.m_link_array[subgraph_index][j] = partner_mrj_subgraph_index;	
					// The back-link is written too, so the partner's reciprocal entry points at
					// the new node whatever was stored there above.
					new_mrjdg.m_link_array[partner_mrj_subgraph_index][ms_corresponding_direction[j]] = subgraph_index; 
				}
				else {
					new_mrjdg.m_link_array[subgraph_index][j] = -1;	
				}
			}
		}
		
		float	min_x = 100000.0f;
		float	min_y = 100000.0f;
		float max_x = -100000.0f;
		float max_y = -1000000.0f;
		
		for (int subgraph_index=0; subgraph_index < new_size; subgraph_index++) {
			
			ModelRectilinearJunction	new_mrj = new_mrjdg.m_mrj_array[subgraph_index];
			MatchableRectilinearJunctionObject new_mrjo = new_mrj.m_mapped_matchable_rect_junction_object;
			
			float XLoc = new_mrjo.getXLoc();
			float YLoc = new_mrjo.getYLoc();
			
			min_x = Fmath.min(XLoc, min_x);
			min_y = Fmath.min(YLoc, min_y);
			max_x = Fmath.max(XLoc, max_x);
			max_y = Fmath.max(YLoc, max_y);
		}
	  
		new_mrjdg.m_pose.setX((max_x + min_x)/2.0f);
		new_mrjdg.m_pose.setY((max_y + min_y)/2.0f);
		new_mrjdg.m_pose.setOr(0.0f);
		new_mrjdg.m_pose.setLength(max_x - min_x);
		new_mrjdg.m_pose.setWidth(max_y - min_y);
		new_mrjdg.m_bbox = new BoundingBox(new_mrjdg.m_pose);
		
		return new_mrjdg;
	} 
	
	/** Function: whittleAwayJunctions
	 *  Description:  Return a subgraph that is a copy of this one, minus junctions with indexes specified in
	 *  	junctions_to_remove[].
	 *
	 */
	public ModelRectilinearJunctionDataGraph whittleAwayJunctions(int[] junctions_to_remove) {

		int orig_size = this.getSize();
		// Indexes in junctions_to_remove must be distinct and lie within 0..size-1. A duplicate
		// makes new_size smaller than the number of junctions kept, and the copy loop then runs
		// past the new arrays.
		int new_size = orig_size - junctions_to_remove.length;

		boolean[]	remove_flag_array = new boolean[orig_size];
		
		// In removal array, mark which ones we want to remove, and initialize new to old mapping array.

		for (int i=0; i<junctions_to_remove.length; i++) {
			remove_flag_array[junctions_to_remove[i]] = true;
		}

		int[] old_to_new_mapping_array = new int[orig_size];
		int new_index = 0;

		// For example, size 5 with {1, 3} removed gives the mapping [0, -1, 1, -1, 2].
		for (int old_index=0; old_index<orig_size; old_index++) {
			if (remove_flag_array[old_index]) {
				old_to_new_mapping_array[old_index] = -1;
			}
			else {
				old_to_new_mapping_array[old_index] = new_index++;
			}
		}

		// Formulate the new graph
						
		ModelRectilinearJunctionDataGraph new_mrjdg = new ModelRectilinearJunctionDataGraph();
		new_mrjdg.m_i_num_mrj_nodes = new_size;
		new_mrjdg.m_corres_filename = this.m_corres_filename;
		new_mrjdg.m_reconstructed_from_xml = false;

		new_mrjdg.m_mrj_array = new ModelRectilinearJunction[new_size];
		new_mrjdg.m_junction_type_array = new int[new_size];	
		new_mrjdg.m_link_array = new int[new_size][4];

		// This must precede the counting in the copy loop, since init() replaces the counts array.
		new_mrjdg.init();

		int old_partner_index;
		int new_partner_index;

		// only copy nodes not marked for removal; the junction objects are shared with this graph

		for (int old_index=0; old_index<orig_size; old_index++) {

			new_index = old_to_new_mapping_array[old_index];
			if (new_index < 0) continue;

			new_mrjdg.m_mrj_array[new_index] = this.m_mrj_array[old_index];
			new_mrjdg.m_junction_type_array[new_index] = this.m_junction_type_array[old_index];
			new_mrjdg.m_primitive_junction_type_counts[this.m_junction_type_array[old_index]]++;

			// Set up link array to partner subgraph indexes.  Links to removed junctions become -1.

			for (int dir=0; dir<4; dir++) {

				old_partner_index = this.m_link_array[old_index][dir];

				if (old_partner_index >= 0) {
					// A kept junction whose partner was removed can then fail validate().
					new_partner_index =  old_to_new_mapping_array[old_partner_index];
				}
				else {
					new_partner_index = -1;
				}

				new_mrjdg.m_link_array[new_index][dir] = new_partner_index;
			}
		}

		// Compute pose for the new whittled-down graph

		float	min_x = 100000.0f;
		float	min_y = 100000.0f;
		float max_x = -100000.0f;
		float max_y = -1000000.0f;

		for (new_index=0; new_index < new_size; new_index++) {

			ModelRectilinearJunction	new_mrj = new_mrjdg.m_mrj_array[new_index];
			MatchableRectilinearJunctionObject new_mrjo = new_mrj.m_mapped_matchable_rect_junction_object;

			float XLoc = new_mrjo.getXLoc();
			float YLoc = new_mrjo.getYLoc();

			min_x = Fmath.min(XLoc, min_x);
			min_y = Fmath.min(YLoc, min_y);
			max_x = Fmath.max(XLoc, max_x);
			max_y = Fmath.max(YLoc, max_y);
		}
		
		new_mrjdg.m_pose.setX((max_x + min_x)/2.0f);
		new_mrjdg.m_pose.setY((max_y + min_y)/2.0f);
		new_mrjdg.m_pose.setOr(0.0f);
		new_mrjdg.m_pose.setLength(max_x - min_x);
		new_mrjdg.m_pose.setWidth(max_y - min_y);
		new_mrjdg.m_bbox = new BoundingBox(new_mrjdg.m_pose);

		return new_mrjdg;
	} 
	
	// Match a graph lattice node against this data graph.
	
	public GraphNodeMappingSet getMappingSetAfterMatchingAGraphLatticeNode(GraphLatticeNode gl_node) {

		GraphNodeMappingSet mapping_set = GraphNodeMappingSet.matchGraphLatticeNodeToDataGraph(gl_node, this);

		return mapping_set;
	}

//////////////////////////////////////////////////////////////
//// Structural access
		
	// number of model rectilinear junctions in the ModelRectilinearJunctionDataGraph
	public int getNumMRJs() {return m_i_num_mrj_nodes;}
	public int getNumJunctions() {return m_i_num_mrj_nodes;}
	public int getJunctionCount() {return m_i_num_mrj_nodes;}
	public int getSize() {return m_i_num_mrj_nodes;}
	
	public DList getJunctions_dl() {
		DList	mrj_list = new DList();
		for (int i=0; i<this.m_i_num_mrj_nodes; i++) {
			ModelRectilinearJunction mrj = this.m_mrj_array[i];
			mrj_list.add(mrj);
		}
		return mrj_list;
	}
	
	public ArrayList<ModelRectilinearJunction> getJunctions() {
		ArrayList<ModelRectilinearJunction>	mrj_list = new ArrayList<ModelRectilinearJunction>();
		for (int i=0; i<this.m_i_num_mrj_nodes; i++) {
			ModelRectilinearJunction mrj = this.m_mrj_array[i];
			mrj_list.add(mrj);
		}
		return mrj_list;
	}
	 
	/** Function getIndexOfJunction.
	 *  Description:  Index of the junction in this graph, or -1 if it is not there.
	 *
	 */
	public int	getIndexOfJunction(ModelRectilinearJunction target_mrj) {
		for (int i=0; i<this.m_i_num_mrj_nodes; i++) {
			if (this.m_mrj_array[i] == target_mrj) return i;
		}
		return -1;
	}

	// Getters for the ModelRectilinearJunctionDataGraph internal elements
	public ModelRectilinearJunction[] getModelRectilinearJunctionArray() {return m_mrj_array;}
	public int[]		getJunctionTypeArray() {return m_junction_type_array;}
	public int[][]		getLinkArray() {return m_link_array;}
	public MatchableRectilinearJunctionObject[]	getMRJOArray() {return m_mapped_mrjo_array_from_xml;}
	
	public void	printLinkArray() {
		for (int i=0; i<this.m_i_num_mrj_nodes; i++) {
			for (int j=0; j<4; j++) {
				DebugOutput.print(" "+m_link_array[i][j]);
			}
			DebugOutput.println("");
		}
	}

	/** Function validate.
	 *  Description:  Determine whether the links obey precepts.  True if to and from links match.
	 *     Any invalid link makes whole MRJDG bad.
	 *    For each junction:
	 *     - every orientation used by its junction type must have a link to another junction,
	 *       never to itself, and that partner must link back in the reciprocal direction;
	 *     - every direction not used by its junction type must have no link.
	 *
	 */
	public boolean validate() {return validate(false);}  // default is to skip printing link details debugging message
	  
	public boolean validate(boolean verbose) {

		// This array is reused for every junction and cleared at the start of each one.
		boolean[] link_dir_used_p = new boolean[4];

	   for (int junction_i=0; junction_i<this.m_i_num_mrj_nodes; junction_i++) {
			int junction_type = m_junction_type_array[junction_i];

			// link_opposite_dir_array holds the ends to which this junction should have links
			int[] link_opposite_dir_array = MatchableRectilinearJunctionObject.ms_junction_type_to_orientation_array[junction_type];

			for (int i=0; i<4; i++) {
				link_dir_used_p[i] = false;
			}
							
			// Each orientation the type uses is checked in link direction
			// ms_corresponding_direction[orientation]. For example, orientation 0 is checked in
			// direction 2, and the partner must then hold this junction's index in column 0.
			for (int or_index=0; or_index<link_opposite_dir_array.length; or_index++) {
				int or_i = link_opposite_dir_array[or_index];
				int link_dir = ms_corresponding_direction[or_i];
				int partner_junction_j = m_link_array[junction_i][link_dir];
			
				// Reject links from junction_i to itself
				if (partner_junction_j == junction_i) {
					DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+ModelRectilinearJunction.ms_primitive_type_string_array[junction_type]+
													" has itself for a partner in link direction "+link_dir);
				 // This failure is reported even when verbose is false, and it leaves
				 // m_invalid_junction_index unchanged.
				 return false;
				}

			 // This junction should have a valid entry for this direction
				if (partner_junction_j < 0) {
					if (verbose) DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+
																ModelRectilinearJunction.ms_primitive_type_string_array[junction_type]+" sees partner_junction "+partner_junction_j+
																" in link_dir "+link_dir);
					// m_invalid_junction_index records the first failing junction. It is not
					// cleared when a later validation passes.
					m_invalid_junction_index = junction_i;
					return false;
				}

			 // Mark this direction as used
			 link_dir_used_p[link_dir] = true; 

			 // The id to which this junction points should now have a direction entry that points back
				if (m_link_array[partner_junction_j][or_i] != junction_i) {
					if (verbose) DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+
														ModelRectilinearJunction.ms_primitive_type_string_array[junction_type]+" sees partner_junction "+
														partner_junction_j+" in link_dir "+link_dir+" but that junction links to "+
														m_link_array[partner_junction_j][or_i]+" in direction "+or_i);
					m_invalid_junction_index = junction_i;
					return false;
				}
			}
							
			// if this is an unused direction entry, the corresponding entry should be -1
			for (int link_dir=0; link_dir<4; link_dir++) {

			 if (link_dir_used_p[link_dir] == false) {
					if (m_link_array[junction_i][link_dir] >= 0) {
						if (verbose) DebugOutput.println("junction "+junction_i+" of type "+junction_type+" "+
															ModelRectilinearJunction.ms_primitive_type_string_array[junction_type]+" sees partner_junction "+
															m_link_array[junction_i][link_dir]+" in link_dir "+link_dir+
															" but should have no link in that direction");
						m_invalid_junction_index = junction_i;
						return false;
					}
				}
			}
		}
		return true;
	}  
  
	public void show() {
		show(0L, s.black);
	}

	public void show(long l_perspective, long l_mode) {
		ModelRectilinearJunction[] mrj_array = this.getModelRectilinearJunctionArray();
		int num_model_mjs = this.getJunctionCount();

		this.view(l_perspective, l_mode);

		for (int mrj_index=0; mrj_index<num_model_mjs; mrj_index++) {

			ModelRectilinearJunction mrj = mrj_array[mrj_index];
			MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;

			mrjo.view(l_perspective, l_mode);
		}
	}

	public void unShow() {

		ModelRectilinearJunction[] mrj_array = this.getModelRectilinearJunctionArray();
		int num_model_mjs = this.getJunctionCount();	

		this.unView();

		for (int mrj_index=0; mrj_index<num_model_mjs; mrj_index++) {

			ModelRectilinearJunction mrj = mrj_array[mrj_index];
			MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;

			mrjo.unView();
		}
	}

	public static void describeMRJDGs(DList mrjdg_list) {

		ModelRectilinearJunctionDataGraph mrjdg;
		Enumeration iterator = mrjdg_list.elements();
		while (iterator.hasMoreElements()) {		
			mrjdg = (ModelRectilinearJunctionDataGraph)iterator.nextElement();
			mrjdg.describe();
		}
	}

	public static void describeMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
		
		ModelRectilinearJunctionDataGraph mrjdg;
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			mrjdg = mrjdg_iterator.next();
			mrjdg.describe();
		}
	}

	/** Function: LookupMRJDGFromName
	 *  Description:  Describe every MRJDG whose filename contains the target string.
	 * 
	 */
	public static void lookupMRJDGFromName(DList mrjdg_list, String target_name_string) {

		ModelRectilinearJunctionDataGraph mrjdg;
		Enumeration iterator = mrjdg_list.elements();
		while (iterator.hasMoreElements()) {		

			mrjdg = (ModelRectilinearJunctionDataGraph)iterator.nextElement();

			// Every graph in the list needs a non-null filename.
			if (mrjdg.m_corres_filename.indexOf(target_name_string) >= 0) {
				mrjdg.describe();
			}
		}
	}

	/** Function: LookupMRJDGFromName
	 *  Description:  Describe every MRJDG whose filename contains the target string.
	 *
	 */
	public static void lookupMRJDGFromName(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list,
			String target_name_string) {

		ModelRectilinearJunctionDataGraph mrjdg;
		Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
		while (mrjdg_iterator.hasNext()) {
			mrjdg = mrjdg_iterator.next();
			if (mrjdg.m_corres_filename.indexOf(target_name_string) >= 0) {
				mrjdg.describe();
			}
		}
	}

	@Override
	public void describe() {
		DebugOutput.println(this.toString()+"  "+this.getImageFile());
	}
	
	public void describe(boolean extra) {
		DebugOutput.println(this.toString()+"  "+this.getImageFile());
		ArrayUtils.print1dArray(m_junction_type_array);
		ArrayUtils.print2dArray(m_link_array);
	}	
	
//////////////////////////////////////////////////////////////////////////
/// Parameter settings

	public static void setMRJDGFilenameNamingMethod(int val) {
		ms_mrjdg_filename_naming_method = val;
	}

	public static void setPerformDeskew(boolean val) {
		ms_perform_deskew_p = val;
	}

	public static void setPrefilterBitmapForMinCCSize(boolean val) {
		ms_prefilter_bitmap_for_min_cc_size_p = val;
	}

	public static void setPrefilterBitmap_MinCCWidth(int val) {
		ms_prefilter_min_cc_width = val;
	}

	public static void setPrefilterBitmap_MinCCHeight(int val) {
		ms_prefilter_min_cc_height = val;
	}

	public static void setAdditionalDilation(boolean val) {
		ms_additional_dilation_p = val;
	}

	public static void setUseFancyLinesNolinesSeparation(boolean val) {
		ms_use_fancy_lines_nolines_separation_p = val;
	}

	public static void setHorizIntervalLengthForLinesNolinesSeparation(int val) {
		ms_horiz_run_length_for_lines_nolines_separation = val;
	}

	public static void setVertIntervalLengthForLinesNolinesSeparation(int val) {
		ms_vert_run_length_for_lines_nolines_separation = val;
	}

	public static void setSmallestFeatureSizeForMRJDG(float val) {
		ms_smallest_feature_size = val;
		// This recomputes without the floor of ms_absolute_min_co_length. The parameter sets call
		// it before setMinCOLengthFactor; reversing that order can leave a length below 5.
		ms_min_co_length = Fmath.floor(ms_min_co_length_factor * ms_smallest_feature_size);
	}

	public static void setMinCOLengthFactor(double val) {
		ms_min_co_length_factor = val;
		// For example, feature size 4.0 and factor 2.0 give floor(8.0) = 8. Size 2.0 and factor
		// 1.0 give 2, which is raised to the floor of 5.
		ms_min_co_length = Fmath.max(ms_absolute_min_co_length,Fmath.floor(ms_min_co_length_factor * ms_smallest_feature_size));
	}

	/** Function: setMRJDGParams
	 *  Description:  Set consistent sets of parameters for use based on input classification.
	 *
	 */
	public static void setMRJDGParams(int params_indicator) {

		if (params_indicator == MRJDG_PARAMS_DEFAULT) {
			ModelRectilinearJunctionDataGraph.setForNIST(false);
		}
		else if (params_indicator == MRJDG_PARAMS_NIST) {
			ModelRectilinearJunctionDataGraph.setForNIST(true);
		}
		else if (params_indicator == MRJDG_PARAMS_AMADENTAL) {
			ModelRectilinearJunctionDataGraph.setForAMADental(true);
		}
		else if (params_indicator == MRJDG_PARAMS_TMHP) {
			ModelRectilinearJunctionDataGraph.setForTMHP(true);
		}
		else {
			// Unknown indicators fall back to the default parameter set.
			ModelRectilinearJunctionDataGraph.setForNIST(false);
		}
	}

	/** Function: setForNIST
	 *  Description:  Set consistent sets of parameters for use based on input classification.
	 *
	 */
	public static void setForNIST(boolean val) {
		if (val) {
			ModelRectilinearJunctionDataGraph.setPerformDeskew(true);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmapForMinCCSize(false);
			ModelRectilinearJunctionDataGraph.setUseFancyLinesNolinesSeparation(true);
			ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(100);
			ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(100);
			ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(4.0f);
			ModelRectilinearJunctionDataGraph.setMinCOLengthFactor(2.0);
			ModelRectilinearJunctionDataGraph.setBatchOverwriteExistingXMLs(false);
		}
		else {
			// The false branch leaves the min-CC sizes, the dilation flag and the overwrite flag
			// as they were.
			ModelRectilinearJunctionDataGraph.setPerformDeskew(false);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmapForMinCCSize(false);
			ModelRectilinearJunctionDataGraph.setUseFancyLinesNolinesSeparation(false);
			ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(10);
			ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(10);
			ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(2.0f);
			ModelRectilinearJunctionDataGraph.setMinCOLengthFactor(1.0);
		}
	}

	/** Function: setForAMADental
	 *  Description:  Set consistent sets of parameters for use based on input classification.
	 *
	 */
	public static void setForAMADental(boolean val) {
		if (val) {
			ModelRectilinearJunctionDataGraph.setPerformDeskew(false);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmapForMinCCSize(true);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmap_MinCCWidth(100);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmap_MinCCHeight(40);
			ModelRectilinearJunctionDataGraph.setAdditionalDilation(true);
			ModelRectilinearJunctionDataGraph.setUseFancyLinesNolinesSeparation(false);
			ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(100);
			ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(60);
			ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(2.0f);
			ModelRectilinearJunctionDataGraph.setMinCOLengthFactor(2.0);
			ModelRectilinearJunctionDataGraph.setBatchOverwriteExistingXMLs(false);
		}
		else {
			ModelRectilinearJunctionDataGraph.setPerformDeskew(false);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmapForMinCCSize(false);
			ModelRectilinearJunctionDataGraph.setUseFancyLinesNolinesSeparation(false);
			ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(10);
			ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(10);
			ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(2.0f);
			ModelRectilinearJunctionDataGraph.setMinCOLengthFactor(1.0);
		}
	}

	/** Function: setForTMHP
	 *  Description:  Set consistent sets of parameters for use based on input classification.
	 *
	 */
	public static void setForTMHP(boolean val) {
		if (val) {
			ModelRectilinearJunctionDataGraph.setPerformDeskew(false);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmapForMinCCSize(true);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmap_MinCCWidth(150);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmap_MinCCHeight(150);
			ModelRectilinearJunctionDataGraph.setAdditionalDilation(true);
			ModelRectilinearJunctionDataGraph.setUseFancyLinesNolinesSeparation(true);
			ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(200);
			ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(150);
			ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(2.0f);
			ModelRectilinearJunctionDataGraph.setMinCOLengthFactor(2.0);
			ModelRectilinearJunctionDataGraph.setBatchOverwriteExistingXMLs(false);
		}
		else {
			ModelRectilinearJunctionDataGraph.setPerformDeskew(false);
			ModelRectilinearJunctionDataGraph.setPrefilterBitmapForMinCCSize(false);
			ModelRectilinearJunctionDataGraph.setUseFancyLinesNolinesSeparation(false);
			ModelRectilinearJunctionDataGraph.setHorizIntervalLengthForLinesNolinesSeparation(10);
			ModelRectilinearJunctionDataGraph.setVertIntervalLengthForLinesNolinesSeparation(10);
			ModelRectilinearJunctionDataGraph.setSmallestFeatureSizeForMRJDG(2.0f);
			ModelRectilinearJunctionDataGraph.setMinCOLengthFactor(1.0);
		}
	}

	public static void clearMRJDGLists() {

		// New lists replace the old ones; code still holding the old lists keeps their contents.
		ms_valid_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();
		ms_invalid_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();  	
	}

	public static void setBatchOverwriteExistingXMLs(boolean val) {
		ms_batch_overwrite_existing_xmls_p = val;
	}

	/** Function setProcessImagesUseStrictDestDirname.
	 *  Description:  
	 *   When true, XMLs for all subdirectories are written directly into the destination directory
	 *   instead of into matching subdirectories.
	 *
	 */
	public static void setProcessImagesUseStrictDestDirname(boolean val) {
		ms_process_images_use_strict_dest_dirname_p = val;
	}

	/** Function: processImagesCreateMRJDGs
	 *  Description:  Takes a source directory pathname or an image filepath.
	 *  Examines all image files in the directory and subdirectories (skipping names containing "thumb"),
	 *  builds a ModelRectilinearJunctionDataGraph for each, and writes the valid ones to XML files.
	 *  Invalid MRJDGs are collected in ms_invalid_mrjdg_list.  Existing XMLs are skipped unless
	 *  ms_batch_overwrite_existing_xmls_p is set.  Returns the number of XMLs written.
	 *
	 */
	public static int	processImagesCreateMRJDGs(String source_dirname, String xml_dest_dirname) {

		File source_dir = new File(source_dirname);

		int ok_count = 0;
		// The filter is applied twice: to each child name in a directory, and to the full path of
		// a single file. Any path containing "thumb" is therefore skipped.
		String filter = "thumb";

		Util.createDirPathIfItDoesntExist(xml_dest_dirname, true);
		
		if (source_dir.isDirectory()) {
			
			// "dirName is a directory pathname"
			String[] child_dirnames = source_dir.list();
			child_dirnames = Util.sortStringArray(child_dirnames);

			for (int i = 0; i < child_dirnames.length; i++) {

				String child_dirname = child_dirnames[i];

				// Skip thumbnail entries
				if (child_dirname.indexOf("thumb") >= 0) continue;

				String child_pathname = source_dirname + File.separator + child_dirname;
				File child_dir =  new File(child_pathname);

				// if the newly found pathname is also a directory, construct a matching directory
				// in the output dest and call processImagesCreateMRJDGs on it.
				if (child_dir.isDirectory()) {
					
					String child_xml_dirpath;  

					// In strict mode every output lands in xml_dest_dirname. With
					// NAME_BY_FILENAME, same-named images in different subdirectories then map to
					// one XML. Later ones are skipped or overwrite it, depending on
					// ms_batch_overwrite_existing_xmls_p.
					if (!ms_process_images_use_strict_dest_dirname_p) {
						child_xml_dirpath = xml_dest_dirname + File.separator + child_dirname;
						File child_xml_dir = new File(child_xml_dirpath);
						if (! child_xml_dir.exists()) {
							child_xml_dir.mkdir();
						}
					}
					else {
						child_xml_dirpath = xml_dest_dirname;
					}

					ok_count += processImagesCreateMRJDGs(child_pathname, child_xml_dirpath);
				
				}

				// otherwise, presume we are looking at an image file and process it to make
				// a corresponding MRJDG.
				else{
				
					ok_count += processImagesCreateMRJDGs(child_pathname, xml_dest_dirname);
					
				}
			}
		}

		// if the name reflects an image file (and not a thumbnail), create a
		// corresponding MRJDG
		else {

			// "dirName is a filepath"
			String filepath = source_dir.getPath();
			if ((filter == null) || (filepath.contains(filter)==false)) {
				
				// Does this represent a file format that has an image file extension?
				if (Util.filenameIsImageFileFormat(filepath)) {

					String xml_filename = generateXMLFilename(filepath);
					String xml_filepath = xml_dest_dirname+File.separator+xml_filename;

					// if the user doesn't want to replace existing XMLs, see if file exists
					if (ms_batch_overwrite_existing_xmls_p == false) {
						File xml_dest_file = new File(xml_filepath);
						// This check runs before the image is loaded, so existing outputs cost no
						// image processing.
						if (xml_dest_file.exists() == true) {
							DebugOutput.println(xml_filepath+" is already there.");
							return 0;
						}
					}
								
					// MRJDG program reads file as bitmap
					Bitmap bitmap = Util.loadImageReturnBitmap(filepath);

					if (bitmap == null)  return 0;

					// Build the corresponding ModelRectilinearJunctionDataGraph
					s.clearDisplay();
					bitmap.view(0L, s.red);

					ModelRectilinearJunctionDataGraph  mrjdg = buildMRJDGFromBitmap(bitmap, filepath);
					// Images that yield no graph are only logged. Invalid graphs go to
					// ms_invalid_mrjdg_list and are not written.
					if (mrjdg == null) {
						DebugOutput.println("Did not produce a MRJDG for "+filepath);
						}
					else {
						mrjdg.view(0L, s.red);

						if (mrjdg.validate()) {
							// "Try to write mrjdg to a filepath"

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

			}

		}
		// This runs at every level of the recursion, once per file and once per directory.
		System.gc();
		return ok_count;
	}

	/** Function: buildMRJDGFromBitmap
	 *  Description:  wrapper for the following function with a series of singular parameters and defaults
	 * 	set at the head of the ModelRectilinearJunctionDataGraph class.  In most cases, the global
	 *  parameters should be used; however, when there is a reason to explore some parameters directly,
	 *  that can be done by calling the other function directly.
	 *
	 */
	public static ModelRectilinearJunctionDataGraph	buildMRJDGFromBitmap(Bitmap bitmap) { 

		// Each call consumes a new bogus filename from the static counter.
		String bogus_filename = generateBogusFilename();		
		return buildMRJDGFromBitmap(bitmap, bogus_filename,
																		ms_perform_deskew_p,
																		ms_prefilter_bitmap_for_min_cc_size_p,
																		ms_prefilter_min_cc_width,
																		ms_prefilter_min_cc_height,
																		ms_additional_dilation_p,
																		ms_use_fancy_lines_nolines_separation_p,
																		ms_horiz_run_length_for_lines_nolines_separation,
																		ms_vert_run_length_for_lines_nolines_separation, ms_min_co_length);
	}

	/** Function: buildMRJDGFromBitmap
	 *  Description:  wrapper for the following function with a series of singular parameters and defaults
	 * 	set at the head of the ModelRectilinearJunctionDataGraph class.  In most cases, the global
	 *  parameters should be used; however, when there is a reason to explore some parameters directly,
	 *  that can be done by calling the other function directly.
	 *
	 */
	public static ModelRectilinearJunctionDataGraph	buildMRJDGFromBitmap(Bitmap bitmap, String file_path) { 

		return buildMRJDGFromBitmap(bitmap, file_path,
																		ms_perform_deskew_p,
																		ms_prefilter_bitmap_for_min_cc_size_p,
																		ms_prefilter_min_cc_width,
																		ms_prefilter_min_cc_height,
																		ms_additional_dilation_p,
																		ms_use_fancy_lines_nolines_separation_p,
																		ms_horiz_run_length_for_lines_nolines_separation,
																		ms_vert_run_length_for_lines_nolines_separation, ms_min_co_length);
	}

	/** Function: buildMRJDGFromBitmap
	 *  Description:  Build a ModelRectilinearJunctionDataGraph from a bitmap.
	 *  Overall procedure is to threshold, make HLs and VLs, extract CurvilinearObjects, remove
	 *  CurvilinearObjects that are not rectilinear, form MRJOs, build MRJDG.
	 *
	 */
	public static ModelRectilinearJunctionDataGraph	buildMRJDGFromBitmap(Bitmap bitmap, String file_path,
																	boolean perform_deskew_p,
																	boolean prefilter_bitmap_for_min_cc_size_p,
																	int prefilter_min_cc_width,
																	int prefilter_min_cc_height,
																	boolean additional_dilation_p,
																	boolean use_fancy_lines_nolines_separation_p,
																	int horiz_run_length_for_lines_nolines_separation,
																	int vert_run_length_for_lines_nolines_separation,
																	int min_co_length) {

		ArrayList<CurvilinearObject> cos_filtered2 = getCOsFromBitmap(bitmap,
																																	perform_deskew_p,
																																	prefilter_bitmap_for_min_cc_size_p,
																																	prefilter_min_cc_width,
																																	prefilter_min_cc_height,
																																	additional_dilation_p,
																																	use_fancy_lines_nolines_separation_p,
																																	horiz_run_length_for_lines_nolines_separation,
																																	vert_run_length_for_lines_nolines_separation,
																																	min_co_length);
		// null means thresholding, prefiltering or line separation left no bitmap.
		if (cos_filtered2 == null) return null;

		return extractJunctionsFromCOsAndFormDG(file_path, cos_filtered2);
	}

	/** Function: buildMRJDGFromBitmap_deprecated
	 *  Description:  Build a ModelRectilinearJunctionDataGraph from a bitmap.
	 *  Overall procedure is to threshold, make HLs and VLs, extract CurvilinearObjects, remove
	 *  CurvilinearObjects that are not rectilinear, form MRJOs, build MRJDG.
	 *
	 */
	public static ModelRectilinearJunctionDataGraph	buildMRJDGFromBitmap_deprecated(Bitmap bitmap, String file_path,
																				boolean perform_deskew_p,
																				boolean prefilter_bitmap_for_min_cc_size_p,
																				int prefilter_min_cc_width,
																				int prefilter_min_cc_height,
																				boolean additional_dilation_p,
																				boolean use_fancy_lines_nolines_separation_p,
																				int horiz_run_length_for_lines_nolines_separation,
																				int vert_run_length_for_lines_nolines_separation,
																				int min_co_length) {
		int ssb_width = bitmap.getWidth();
		int ssb_height = bitmap.getHeight();
		if (perform_deskew_p) { Deskew.deskew(bitmap); }

		bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
		Bitmap bitmap_th = bitmap.thresholdBitmap();

		if (prefilter_bitmap_for_min_cc_size_p) {
			bitmap_th = Bitmap.filterCCsFromBitmapBySizeAND(bitmap_th, prefilter_min_cc_width, prefilter_min_cc_height,
																			100000, 100000);
		}

		if (bitmap_th == null) return null;
		if (additional_dilation_p) bitmap_th.dilate(Bitmap.mk_square);

		ms_bitmap_th = bitmap_th;

		ModelRectilinearJunctionDataGraph mrjdg = extractJunctionsFromBitmapAndFormDG_deprecated(bitmap_th, file_path,
																						use_fancy_lines_nolines_separation_p,
																						horiz_run_length_for_lines_nolines_separation,
																						vert_run_length_for_lines_nolines_separation,
																						ssb_width, ssb_height, min_co_length);

		return mrjdg;
	}

	public static ArrayList<CurvilinearObject> get_ms_cos_filtered2(){
		return ms_cos_filtered2;
	}

	/** Function: extractJunctionsFromBitmapAndFormDG_deprecated
	 *  Description:  Extract CurvilinearObjects, remove CurvilinearObjects that are not rectilinear,
	 *    form MRJOs, build MRJDG.
	 *
	 */
	public static ModelRectilinearJunctionDataGraph extractJunctionsFromBitmapAndFormDG_deprecated(Bitmap bitmap, String file_path,
																			boolean use_fancy_lines_nolines_separation_p,
																			int horiz_run_length_for_lines_nolines_separation,
																			int vert_run_length_for_lines_nolines_separation,
																			int ssb_width, int ssb_height, int min_co_length) {

			Bitmap		hvls;
			Bitmap[]	lnls;
			if (use_fancy_lines_nolines_separation_p) {
				lnls = Bitmap.linesNolinesSeparationRefined(bitmap, horiz_run_length_for_lines_nolines_separation,
																								 vert_run_length_for_lines_nolines_separation);
				}
			else {
				lnls = Bitmap.linesNolinesSeparation(bitmap, horiz_run_length_for_lines_nolines_separation,
																						 vert_run_length_for_lines_nolines_separation);
			}
			if (file_path == null) {
				file_path = generateBogusFilename();
			}
			hvls = Bitmap.orBinaryBitmaps(lnls[1],lnls[2]);

			hvls = Bitmap.filterCCsFromBitmapBySizeAND(hvls, horiz_run_length_for_lines_nolines_separation,
																		 vert_run_length_for_lines_nolines_separation, 100000, 100000);

			ms_hvls = hvls;

			if (hvls == null) return null;

			// make sure the blackboard image is large enough for the bitmap
			SSBlackboard.increaseCurrentSSBBlackboardImageSizeIfNecessary(ssb_width, ssb_height);

			// Compute COs and filter them
			TokenGeometry.setSmallestFeatureSize((float)10);

			ArrayList<CurvilinearObject>	cos = EdgeDetection.foregroundRidgesAsRepairedAndShatteredCOs(hvls);

			List[] filter_result = CurvilinearObject.filterICurvilinearObjectsByLength((List<ICurvilinearObject>) (List) cos, min_co_length);
			ArrayList<CurvilinearObject>	cos_filtered = (ArrayList<CurvilinearObject>)filter_result[1];
			ArrayList<CurvilinearObject>	cos_filtered2 = removeNonRectilinearCurvilinearObjects(cos_filtered);

			TokenGeometry.setSmallestFeatureSize(ms_smallest_feature_size);

			ms_cos = cos;
			ms_cos_filtered = cos_filtered;
			ms_cos_filtered2 = cos_filtered2;

			return extractJunctionsFromCOsAndFormDG(file_path, cos_filtered2);
		}

	/** Function: getCOsFromBitmap
	 *  Description:  Extract CurvilinearObjects and remove CurvilinearObjects that are not rectilinear,
	 *    using the class-wide parameters.
	 *
	 */
	public static ArrayList<CurvilinearObject> getCOsFromBitmap(Bitmap bitmap) {

			return getCOsFromBitmap(bitmap,
															ms_perform_deskew_p,
															ms_prefilter_bitmap_for_min_cc_size_p,
															ms_prefilter_min_cc_width,
															ms_prefilter_min_cc_height,
															ms_additional_dilation_p,
															ms_use_fancy_lines_nolines_separation_p,
															ms_horiz_run_length_for_lines_nolines_separation,
															ms_vert_run_length_for_lines_nolines_separation,
															ms_min_co_length);
		}

	/** Function: getCOsFromBitmap
	 *  Description:  Thresholds the bitmap, makes HLs and VLs, extracts COs and keeps the
	 *    rectilinear ones that are long enough.
	 *
	 */
	public static ArrayList<CurvilinearObject> getCOsFromBitmap(Bitmap bitmap,
					  boolean perform_deskew_p,
					  boolean prefilter_bitmap_for_min_cc_size_p,
					  int prefilter_min_cc_width,
					  int prefilter_min_cc_height,
					  boolean additional_dilation_p,
					  boolean use_fancy_lines_nolines_separation_p,
					  int horiz_run_length_for_lines_nolines_separation,
					  int vert_run_length_for_lines_nolines_separation,
					  int min_co_length) {
		
		// The size is read before deskewing; the blackboard is later grown to at least this size.
		int ssb_width = bitmap.getWidth();
		int ssb_height = bitmap.getHeight();

		if (perform_deskew_p) { Deskew.deskew(bitmap); }
		bitmap.setImageProcessingType(Bitmap.SIMPLE_THRESHOLD);
		Bitmap bitmap_th = bitmap.thresholdBitmap();

		if (prefilter_bitmap_for_min_cc_size_p) {
			bitmap_th = Bitmap.filterCCsFromBitmapBySizeAND(bitmap_th, prefilter_min_cc_width, prefilter_min_cc_height,
																			100000, 100000);
		}

		// This also catches a null returned by the size prefilter.
		if (bitmap_th == null) return null;
		if (additional_dilation_p) bitmap_th.dilate(Bitmap.mk_square);

		ms_bitmap_th = bitmap_th;
		Bitmap		hvls;
		Bitmap[]	lnls;
		if (use_fancy_lines_nolines_separation_p) {
			lnls = Bitmap.linesNolinesSeparationRefined(bitmap_th, horiz_run_length_for_lines_nolines_separation,
																							 vert_run_length_for_lines_nolines_separation);
			}
		else {
			lnls = Bitmap.linesNolinesSeparation(bitmap_th, horiz_run_length_for_lines_nolines_separation,
																					 vert_run_length_for_lines_nolines_separation);
		}

		// Only entries 1 and 2 of the separation result are combined; entry 0 is not used here.
		hvls = Bitmap.orBinaryBitmaps(lnls[1],lnls[2]);

		// The separation run lengths double as the size limits for this filter.
		hvls = Bitmap.filterCCsFromBitmapBySizeAND(hvls, horiz_run_length_for_lines_nolines_separation,
																	 vert_run_length_for_lines_nolines_separation, 100000, 100000);

		ms_hvls = hvls;

		if (hvls == null) return null;

		// make sure the blackboard image is large enough for the bitmap
		SSBlackboard.increaseCurrentSSBBlackboardImageSizeIfNecessary(ssb_width, ssb_height);

		// Compute COs and filter them
		TokenGeometry.setSmallestFeatureSize((float)10);

		ArrayList<CurvilinearObject>	cos = EdgeDetection.foregroundRidgesAsRepairedAndShatteredCOs(hvls);

		List[] filter_result = CurvilinearObject.filterICurvilinearObjectsByLength((List<ICurvilinearObject>) (List) cos, min_co_length);
		
		ArrayList<CurvilinearObject>	cos_filtered = (ArrayList<CurvilinearObject>)filter_result[1];
		ArrayList<CurvilinearObject>	cos_filtered2 = removeNonRectilinearCurvilinearObjects(cos_filtered);

		// This restores ms_smallest_feature_size, not whatever value was current before the call.
		// An exception in between leaves the size at 10.
		TokenGeometry.setSmallestFeatureSize(ms_smallest_feature_size);

		// These statics are overwritten on every call and describe only the latest conversion.
		ms_cos = cos;
		ms_cos_filtered = cos_filtered;
		ms_cos_filtered2 = cos_filtered2;

		return cos_filtered2;
	}

	/** Function: extractJunctionsFromCOsAndFormDG
	 *  Description:  Form MRJOs from the COs and build an MRJDG from them.
	 *    Returns null if no MRJOs are found or any of them has no valid type.
	 *
	 */
	public static ModelRectilinearJunctionDataGraph extractJunctionsFromCOsAndFormDG(String file_path,
												ArrayList<CurvilinearObject> cos_filtered2) {

			BoundingBox cos_bbox = BoundingBox.unionObjectsBoundingBoxes(cos_filtered2);
			// This adds 100 pixels of margin to each dimension. For example, a CO extent 850.7
			// wide gives 950.
			int ssb_width = (int)cos_bbox.getWidth() + 100;
			int ssb_height = (int)cos_bbox.getHeight() + 100;

			SSBlackboard.increaseCurrentSSBBlackboardImageSizeIfNecessary(ssb_width, ssb_height);

			ArrayList<MatchableRectilinearJunctionObject> mrjos =
							MatchableRectilinearJunctionObject.formMatchableRectilinearJunctionObjectsFromCOs(cos_filtered2);

			ms_mrjos = mrjos;

			// An empty junction list, or any junction with a negative type below, yields null
			// rather than a partial graph.
			if (mrjos.size() == 0) return null;
			
			MatchableRectilinearJunctionObject	mrjo;
			Iterator<MatchableRectilinearJunctionObject> mrjo_iterator = mrjos.iterator();
			while (mrjo_iterator.hasNext()) {
				mrjo = mrjo_iterator.next();
				
				// Give up if any junction has no valid type
				if (mrjo.m_type < 0 ) return null;
			}
	
			ModelRectilinearJunctionDataGraph  mrjdg = ModelRectilinearJunctionDataGraph.formRectilinearJunctionDataGraphFromMRJOs(mrjos, file_path);
			
			return mrjdg;
		}

	/** Function: removeNonRectilinearCurvilinearObjects
	 *  Description:  Return COs from the input whose two ends have opposite polarities.
	 *
	 */
	public static ArrayList<CurvilinearObject> removeNonRectilinearCurvilinearObjects(ArrayList<CurvilinearObject> cos) {

			ArrayList<CurvilinearObject> ok_cos = new ArrayList<CurvilinearObject>();
			
			CurvilinearObject co;
			Iterator<CurvilinearObject> co_iterator = cos.iterator();
			while (co_iterator.hasNext()) {
				co = co_iterator.next();
	
				EndToken end1 = (EndToken)co.getEnds().at(0);
				EndToken end2 = (EndToken)co.getEnds().at(1);
		
				int end1_qor = MatchableRectilinearJunctionObject.convertToRectOrientation(end1.getEndpointOrientation());
				int end2_qor = MatchableRectilinearJunctionObject.convertToRectOrientation(end2.getEndpointOrientation());
		
				// keep only cos whose end token orientations are opposite: they sum to 2 or 4 and differ.
				if ((end1_qor + end2_qor == 2 || end1_qor + end2_qor == 4) && end1_qor != end2_qor) {
					ok_cos.add(co);
				}
			}
		
			return ok_cos;
		}
 
//////////////////////////////////////////////////////////////
/// Disk file manipulation

	// generated names are numbered so they stay unique within a run.
	public static String generateBogusFilename() { 
		// This is a post-increment, so the first name is "bogus_filename_1".
		return (new String("bogus_filename_"+m_bogus_filename_count++));
	}
				
	public static String generateXMLFilename(String filepath) {
		// Creates an XML filename from the original filename.
		// Original filename is a filepath, e.g. with stuff before the name, so we must extract.
		// Check the naming method flag.    
		if (ms_mrjdg_filename_naming_method == NAME_BY_FILENAME) {
			String filename = Util.extractFilenameFromFilepath(filepath);
			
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
			// Names are drawn from 0..99999 with no check for an existing file, so two graphs can
			// get the same name.
			String filename = (new String("MRJDG_"+random.nextInt(100000)+".xml"));
			return filename;
		}
		// Any other naming method value sends every graph to the same "xyz.xml".
		return "xyz.xml";
	}
	
	/** Function reviseFilenamesInXMLFiles.
	 *  Description:  Revise the stored filename in every file of the directory; returns the number of files visited.
	**/
	 public static int reviseFilenamesInXMLFiles(String dir_pathname) {

		DebugOutput.println(dir_pathname+" ");
		int count = 0;

		File dir_file = (new File(dir_pathname));
		File[] file_listing = dir_file.listFiles();

		// Only files directly in dir_pathname are visited. The count includes files that failed or
		// lacked the target string.
		for (int file_i=0; file_i<file_listing.length; file_i++) {
			File this_file_or_dir = file_listing[file_i];
			if (this_file_or_dir.isDirectory()) continue;
			String filename = this_file_or_dir.getPath();

			reviseFilenameInXMLFile(filename);
			count++;
		}
		return count;
	 }

	public static void setReviseFromString(String val) {
		m_revise_from_string = val;
	}
	
	 public static void setReviseToString(String val) {
		 	m_revise_to_string = val;
	}
	 
	public static Boolean reviseFilenameInXMLFile(String filename) {

		StringBuffer sb = new StringBuffer();
		String str;

		try {
			FileReader fr = new FileReader(filename);
			BufferedReader br = new BufferedReader(fr);
			while ((str = br.readLine()) != null) {
				// Lines are rejoined with "\n", so the rewritten file uses "\n" endings and ends
				// with one.
				sb.append(str+"\n");
			}
			br.close(); 
	   } catch (IOException e) {
	  	DebugOutput.println("reviseFilenameInXMLFile could not read "+filename+" "+e.toString());
	  	return false;
	   } 

	   String revised_string;
	   String string = sb.toString();

	 // Only the first occurrence of m_revise_from_string is replaced.
	 int start_index = string.indexOf(m_revise_from_string);
	 int stop_index = start_index + m_revise_from_string.length();
	 if (start_index < 0) {
	  	DebugOutput.println("reviseFilenameInXMLFile did not find target string to replace: "+m_revise_from_string);
	  	return false;
	 }

	 revised_string = string.substring(0,start_index) + m_revise_to_string + string.substring(stop_index);
			
	 try {
	  	FileWriter fw = new FileWriter(filename);
	  	BufferedWriter bw = new BufferedWriter(fw);
	  	bw.write(revised_string);
	  	bw.close();
      DebugOutput.print(".");
	 } catch (IOException e) {
	  	DebugOutput.println("reviseFilenameInXMLFile could not write "+filename+" "+e.toString());
	  	return false;
	 }
	 return true;
	}

	public static ArrayList<ModelRectilinearJunctionDataGraph> readMRJDGsFromFiles(String filename_or_dirname) {
		return	readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, 1000000);
	}

	public static DList readMRJDGsFromFiles_dl(String filename_or_dirname) {
	return	Util.arrayListToDList(readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, 1000000));
	}

	public static ArrayList<ModelRectilinearJunctionDataGraph> readMRJDGsFromFiles(String filename_or_dirname,
																													int max_number_to_load) {
		return	readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, max_number_to_load);
	}

	public static DList 
			readMRJDGsFromFiles_dl(String filename_or_dirname, int max_number_to_load) {
		return	Util.arrayListToDList(readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, max_number_to_load));
	}

	public static ArrayList<ModelRectilinearJunctionDataGraph>  
								readModelRectilinearJunctionDataGraphsFromFiles(String filename_or_dirname) {

		return readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, 1000000);
	}

	public static DList 
				readModelRectilinearJunctionDataGraphsFromFiles_dl(String filename_or_dirname) {

			return Util.arrayListToDList(readModelRectilinearJunctionDataGraphsFromFiles(filename_or_dirname, 1000000));
		}

	public static void resetLoadCount() {
		ms_load_count = 0;
	}

	/** Function: readModelRectilinearJunctionDataGraphsFromFiles
	 *  Description:  Reads the valid MRJDGs from an XML file or a directory tree of XML files,
	 *  stopping once max_number_to_load have been collected.
	 */
	public static ArrayList<ModelRectilinearJunctionDataGraph>  
								readModelRectilinearJunctionDataGraphsFromFiles(String filename_or_dirname,
								int max_number_to_load) {
		// The static load count is reset here; the recursive helper counts every XML file it
		// reads.
		resetLoadCount();
		return readModelRectilinearJunctionDataGraphsFromFilesAux(filename_or_dirname, max_number_to_load);
	}

	/** Function: readModelRectilinearJunctionDataGraphsFromFilesAux
	 *  Description: Recursive helper.  Invalid MRJDGs go to ms_invalid_mrjdg_list; ms_load_count counts
	 *  the XML files read.
	 */
	public static ArrayList<ModelRectilinearJunctionDataGraph>  
								readModelRectilinearJunctionDataGraphsFromFilesAux(String filename_or_dirname, int max_number_to_load) {

		File file_or_dir =  new File(filename_or_dirname);
		String filter = ".xml";

		String[] negative_filters = {"~","#"};

		// return this mrjdg_list from whatever point it was read.
		ArrayList<ModelRectilinearJunctionDataGraph>	mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();

		if (filename_or_dirname.indexOf("thumbnail") >= 0) return mrjdg_list;

		if (file_or_dir.isDirectory()) {
				// "dirName is a directory pathname"

				String[] child_dirnames = file_or_dir.list();
        child_dirnames = Util.sortStringArray(child_dirnames);

				ArrayList<ModelRectilinearJunctionDataGraph> this_mrjdg_list;
				for (int i = 0; i < child_dirnames.length; i++) {
					String child_dirname = child_dirnames[i];
					String child_pathname = filename_or_dirname + File.separator + child_dirname;
					this_mrjdg_list =
								readModelRectilinearJunctionDataGraphsFromFilesAux(child_pathname, max_number_to_load);
					
					// We add whatever sub mrjdg list we got from the subfile/directory to our master
					mrjdg_list.addAll(this_mrjdg_list);
					// The limit is checked only after a whole child has been read, so one large
					// subdirectory can push the list past max_number_to_load.
					if (mrjdg_list.size() >= max_number_to_load) return mrjdg_list;
				}
			}

			// if the name reflects an XML file, load it into an MRJDG
			else{

				ModelRectilinearJunctionDataGraph	mrjdg = null;

				// "dirName is a filepath"
				String filepath = file_or_dir.getPath();

				// Is it an XML file?
				if ((filter == null) || (filepath.contains(filter))) {

					// Skip files whose path contains any of the negative filter strings
					for (int nfi=0; nfi<negative_filters.length; nfi++) {
						String negative_filter_string = negative_filters[nfi];
						// Paths containing "~" or "#" are skipped, but only after passing the
						// ".xml" test.
						if (filepath.contains(negative_filter_string)) return mrjdg_list;
					}

					// Small loads print a line per file. Larger ones print a dot per file and the
					// running count every 500 files.
					if (max_number_to_load <= 50) {
						mrjdg = readMRJDGFromXMLFile(filepath, true);
					}
					else {
						mrjdg = readMRJDGFromXMLFile(filepath, false);
						DebugOutput.print(".");
						if (ms_load_count%500 == 0) {
							DebugOutput.print(" "+ms_load_count+" ");
						}
					}
					
					// This counts files that failed to parse or validate as well.
					ms_load_count++;

					if (mrjdg != null) {
						if (mrjdg.validate()) {
							mrjdg_list.add(mrjdg);
						}
						else {
							ms_invalid_mrjdg_list.add(mrjdg);
						}
					}
				}								
			}
		return mrjdg_list;
	}

	/** Function: readModelRectilinearJunctionDataGraphsFromFiles
	 *  Description:  Reads the valid MRJDGs among the XML files numbered starting_i and up.
	 * 
	 */
	public static ArrayList<ModelRectilinearJunctionDataGraph> 
								readModelRectilinearJunctionDataGraphsFromFiles(String filename_or_dirname,
									int starting_i, int stopping_i) {
		ms_load_count = 0;
		return readModelRectilinearJunctionDataGraphsFromFilesAux(filename_or_dirname, starting_i, stopping_i);
	}

	/** Function: readModelRectilinearJunctionDataGraphsFromFilesAux
	 *  Description: Recursive helper.  XML files before starting_i are counted but not read, and the
	 *  directory walk stops once more than stopping_i - starting_i MRJDGs have been collected.
	 */
	public static ArrayList<ModelRectilinearJunctionDataGraph> 
								readModelRectilinearJunctionDataGraphsFromFilesAux(String filename_or_dirname, int starting_i, int stopping_i) {

		File file_or_dir =  new File(filename_or_dirname);
		String filter = ".xml";

		// return this mrjdg_list from whatever point it was read.
		ArrayList<ModelRectilinearJunctionDataGraph>	mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();

		ModelRectilinearJunctionDataGraph	mrjdg = null;
		
		if (filename_or_dirname.indexOf("thumbnail") >= 0) return mrjdg_list;

		if (file_or_dir.isDirectory()) {
				// "dirName is a directory pathname"

				String[] child_dirnames = file_or_dir.list();
				child_dirnames = Util.sortStringArray(child_dirnames);

				ArrayList<ModelRectilinearJunctionDataGraph> this_mrjdg_list;
			
				for (int i = 0; i < child_dirnames.length; i++) {
					
					String child_dirname = child_dirnames[i];

					String child_pathname = filename_or_dirname + File.separator + child_dirname;
					this_mrjdg_list = readModelRectilinearJunctionDataGraphsFromFilesAux(child_pathname, starting_i, stopping_i);
					
					// We add whatever sub mrjdg list we got from the subfile/directory to our master
					mrjdg_list.addAll(this_mrjdg_list);
					// The walk stops once the list holds more than stopping_i - starting_i graphs.
					// For example, 100 and 200 stop at 101 or more.
					if (mrjdg_list.size() > (stopping_i-starting_i)) {return mrjdg_list;}
				}
			}

			// if the name reflects an XML file, load it into an MRJDG
			else{

				// "dirName is a filepath"
				String filepath = file_or_dir.getPath();

				// Is it an XML file?
				if ((filter == null) || (filepath.contains(filter))) {

					// Files before starting_i are counted but not parsed. The count runs across
					// the whole walk in sorted order, so the numbering holds only while the tree
					// stays the same. This helper applies no "~" or "#" filter.
					if (ms_load_count >= starting_i) {

						if ((stopping_i-starting_i) <= 50) {
							mrjdg = readMRJDGFromXMLFile(filepath, true);
						}
						else {
							mrjdg = readMRJDGFromXMLFile(filepath, false);
							DebugOutput.print(".");
							if (ms_load_count%500 == 0) {
								DebugOutput.print(" "+ms_load_count+" ");
							}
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
				}										
			}
		return mrjdg_list;
	}

	/** Function: readMRJDGFromXMLFile
	 *  Description: Reads in one MRJDG from an XML file 
	 */
public static ModelRectilinearJunctionDataGraph readMRJDGFromXMLFile(String pathname) {
	
	//Default is to print message that you read MRJDG xml file
	return readMRJDGFromXMLFile(pathname, true);
	
}

	/** Function: readMRJDGFromXMLFile
	 * 
	 *  Description: Reads in one MRJDG from an XML file.
	 *  Boolean tell should be passed true if the function should print file found=read message.
	 *  This is false if you have too many to process and don't want to fill up your screen
	 */

	  public static ModelRectilinearJunctionDataGraph readMRJDGFromXMLFile(String pathname, boolean tell) {
		    ModelRectilinearJunctionDataGraph  reconstructed_graph;

		    DOMParser parser = new DOMParser();
		    int num_mrj_nodes;
		    String filename;

		    if (pathname.length() <= 0) {
		      DebugOutput.println("null document");
		      return null;
		    }

		    reconstructed_graph = new ModelRectilinearJunctionDataGraph();

		    try {
		      // the internal DTD is still read for the ID attributes, but no external entities or DTDs are loaded
		      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		      parser.parse(pathname);
		      Document doc = parser.getDocument();

		      if (tell) System.out.println(pathname+" is a well-formed xml file.");
		      // findByID returns null for a missing element. Integer.parseInt then throws
		      // NumberFormatException, and Float.parseFloat and Double.parseDouble throw
		      // NullPointerException. Neither is caught here, so a missing ID escapes this method.
		      filename = findByID(doc,"filename");
		      num_mrj_nodes = Integer.parseInt(findByID(doc,"num_MRJ_nodes"));
		      float graph_XLoc = Float.parseFloat(findByID(doc,"graph_XLoc"));
				 	float graph_YLoc = Float.parseFloat(findByID(doc,"graph_YLoc"));

					reconstructed_graph.m_pose.setX(graph_XLoc);
					reconstructed_graph.m_pose.setY(graph_YLoc);
					reconstructed_graph.m_pose.setOr(0.0f);
					// The file holds only the center, so the extent is rebuilt as twice the
					// center, as if the graph started at the origin. For example, center (400,
					// 300) gives length 800 and width 600.
					reconstructed_graph.m_pose.setLength(graph_XLoc*2);
					reconstructed_graph.m_pose.setWidth(graph_YLoc*2);
					reconstructed_graph.m_pose.setAspectRatio(1.0f);
		    	reconstructed_graph.m_bbox = new BoundingBox(reconstructed_graph.m_pose);
		      reconstructed_graph.m_corres_filename = filename;

		      reconstructed_graph.m_i_num_mrj_nodes = num_mrj_nodes;
		      reconstructed_graph.m_mapped_mrjo_array_from_xml = new MatchableRectilinearJunctionObject[num_mrj_nodes];
		      reconstructed_graph.m_junction_type_array = new int[num_mrj_nodes];
		      reconstructed_graph.m_link_array = new int[num_mrj_nodes][4];
		      
		      int type = -1;
		      int i = 0;
		      int j = 0;
		      double XLoc = 0.0;
		      double YLoc = 0.0;

		      for (i=0; i<num_mrj_nodes; i++) {
		    	  	type = Integer.parseInt(findByID(doc,("mrjo_"+i+"_m_type")));
		    	  	XLoc = Double.parseDouble(findByID(doc,("mrjo_"+i+"_XLoc")));
		    	  	YLoc = Double.parseDouble(findByID(doc,("mrjo_"+i+"_YLoc")));
		    	  	reconstructed_graph.m_junction_type_array[i] = type;
		    	  	reconstructed_graph.m_mapped_mrjo_array_from_xml[i] = new MatchableRectilinearJunctionObject(XLoc,YLoc,type);
		      }
					
					// Set up model rectilinear junctions based on the mrjos in the array.
					reconstructed_graph.m_mrj_array = MatchableRectilinearJunctionObject.getModelRectJunctionArray(reconstructed_graph.m_mapped_mrjo_array_from_xml);
						
		      for (i=0; i<num_mrj_nodes; i++) {
		    	  for (j=0; j<4; j++) {
		    		 	// Links are read as written, including -1, and are not checked here.
		    		 	// Callers run validate().
		    		 	reconstructed_graph.m_link_array[i][j] = Integer.parseInt(findByID(doc,("link_"+i+"_"+j)));
		    	  }
		      }
		      return reconstructed_graph;
		    } catch (SAXException e) {
		    	  System.out.println(pathname+" is not a well-formed xml file.");
		    } catch (IOException e) {
		    	  System.out.println("Due to an IOException, the parser could not check "+pathname);
		    }
		    return null;
		  }

	/** Function: writeMRJDGToXMLFile
	 *  Description: Writes one MRJDG to a file as plain-text XML.
	 */
	public boolean writeMRJDGToXMLFile(String filename) {

		BufferedWriter out = null;
		try{
	  		FileWriter fstream = new FileWriter(filename);
	  		out = new BufferedWriter(fstream);

	  		// write header
	  		out.write("<?xml version=\"1.0\"?>\n");
	  		out.write("<!DOCTYPE ModelRectilinearjunctionDataGraph[\n");
	  		out.write("  <!ELEMENT filename (#PCDATA)>\n");
	  		// The ATTLIST ... ID declarations are what let getElementById find elements when
	  		// reading, since the parser reads this internal subset. Without them every lookup
	  		// returns null. Each index value must also be unique in the file, which the i and j
	  		// suffixes ensure.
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

	  		// write data
	  		out.write(" <filename index = \"filename\">"+escapeXmlText(m_corres_filename)+"</filename>\n");
	  		out.write(" <num_MRJ_nodes index = \"num_MRJ_nodes\">"+m_i_num_mrj_nodes+"</num_MRJ_nodes>\n");

	  		// Only the center is stored; reading rebuilds length and width from it.
	  		out.write(" <graph_XLoc index = \"graph_XLoc\">"+m_pose.getXf()+"</graph_XLoc>\n");
	  		out.write(" <graph_YLoc index = \"graph_YLoc\">"+m_pose.getYf()+"</graph_YLoc>\n");
	  		out.write(" <MRJO_array>\n");
	  		for (int i=0; i<m_i_num_mrj_nodes; i++) {
	  		  	out.write("  <MRJO index = \"mrjo_"+i+"\">\n");
	  		  	// m_mrj_array must be set here. Locations come from each junction's mapped object,
	  		  	// not from m_mapped_mrjo_array_from_xml.
	  		  	out.write("   <XLoc index = \"mrjo_"+i+"_XLoc\">"+m_mrj_array[i].getMappedXLoc()+"</XLoc>\n");
	  		  	out.write("   <YLoc index = \"mrjo_"+i+"_YLoc\">"+m_mrj_array[i].getMappedYLoc()+"</YLoc>\n");
	  		  	out.write("   <m_type index = \"mrjo_"+i+"_m_type\">"+m_mrj_array[i].m_type+"</m_type>\n");
	  		  	out.write("  </MRJO>\n");
	  		}
	  		out.write(" </MRJO_array>\n");
	  		out.write(" <m_link_array>\n");
	  		for (int i=0; i<m_i_num_mrj_nodes; i++) {
	  		  	for (int j=0; j<4; j++) {
	  		  		out.write("  <link index = \"link_"+i+"_"+j+"\">"+m_link_array[i][j]+"</link>\n");
	  		  	}
	  		}
	  		out.write(" </m_link_array>\n");
	  		out.write("</ModelRectilinearjunctionDataGraph>\n");

	  		//Close the output stream
	  		out.close();
			return true;
		}
		catch (Exception e) {
			//Catch exception if any
			System.err.println("Error: " + e.getMessage());
	   		return false;
		}
		finally {
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
		}
	}

	private static String escapeXmlText(String text) {
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Function: findByID
	 *  Description:  Text content of the element with the given ID, or null if there is none.
	 *
	 */
	public static String findByID(Document doc, String idName) {
	  
		Element name = doc.getElementById(idName);
	  
	  	if (name == null) {
	  	  	System.out.println("There is no element with the ID "+idName);
	  	  	return null;
	  	} else {
	  		// The element's first child must be a text node. An element with no content makes
	  		// getFirstChild() null, and getData() then throws.
	  		Text text = (Text) name.getFirstChild();
	  	    return text.getData();
	  	}
	}

////////////////////////////////////////////////////////////////////////////
////	Graphical display of ModelRectilinearJunctionDataGraphs

		public static void runThroughMRJDGs(DList mrjdg_list) {
			s.runThroughTokens(mrjdg_list);
		}  

		public static void runThroughMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {
			s.runThroughTokens(mrjdg_list);
		}

		public ArrayList<CurvilinearObject> regenerateCOsFromMRJDG() {

      ArrayList<CurvilinearObject> co_list = new ArrayList<CurvilinearObject>();
			
			int num_model_mjs = this.getJunctionCount();	
							
			for (int mrj_index=0; mrj_index < num_model_mjs; mrj_index++) {

				for (int i=0; i<4; i++) {
					
					if (this.m_link_array[mrj_index][i] == -1) continue;

					ModelRectilinearJunction this_mrj = this.m_mrj_array[mrj_index];
					int partner_mrj_index = this.m_link_array[mrj_index][i];
					 
					// Just make each line once
					
					if (mrj_index <= partner_mrj_index) {
						ModelRectilinearJunction partner_mrj = this.m_mrj_array[partner_mrj_index];
						
						Point p1 = new Point(this_mrj.getMappedXLoc(), this_mrj.getMappedYLoc());
						Point p2 = new Point(partner_mrj.getMappedXLoc(), partner_mrj.getMappedYLoc());
						
						CurveArray line_ca = CurveArray.createStraightLineCurveArray(p1,p2);
						CurvilinearObject co = new CurvilinearObject(line_ca);
						
						co_list.add(co);
						}
					}
				}
		  
			return co_list;
	  }
		
		/** Function: randomlyCorruptCOs
		 *  Description:  
		 * 
		 *  Returns a copy of the input CO list in which number_to_shorten randomly chosen COs
		 *  are replaced by their first half.
		 *
		 */
		public static ArrayList<CurvilinearObject> randomlyCorruptCOs(ArrayList<CurvilinearObject> co_list,
																																	int number_to_shorten, int num_cos_to_add) {
			
			int num_cos = co_list.size();
			int halflength;

			int added_count = 0;
			
			Random random = new Random();

			ArrayList<CurvilinearObject> cos_copied = new ArrayList<CurvilinearObject>();
			
			// Every CO is rebuilt into a new list, so the input list itself is not changed.
			for (int co_i=0; co_i<num_cos; co_i++) {
					
					CurvilinearObject co = co_list.get(co_i);
					CurveArray ca = co.getCurveArray();
					CurveArray ca_copy = new CurveArray(ca);
					CurvilinearObject new_co = new CurvilinearObject(ca_copy);

					cos_copied.add(new_co);
			}

			int shortened_count = 0;

			while (shortened_count < number_to_shorten) {
				
				// The index covers the whole list. Shortened COs sit at the end, so the same CO
				// can be picked and halved again. An empty list with number_to_shorten > 0 makes
				// nextInt throw IllegalArgumentException.
				int co_i = random.nextInt(num_cos);

				CurvilinearObject co = cos_copied.get(co_i);
				CurveArray ca = co.getCurveArray();
				// For example, 9 points give halflength 4.
				halflength = ca.getNumberOfPoints()/2;				
				CurveArray ca_copy = new CurveArray(2,2);

				CurveArray.copyCurveArraySection(ca, ca_copy, 0, 0, halflength);

				CurvilinearObject new_co = new CurvilinearObject(ca_copy);

				cos_copied.remove(co);
				cos_copied.add(new_co);

				shortened_count = shortened_count + 1;

			}
			return cos_copied;
		}
	
		@Override
	  public boolean drawSelfNotView() {return true;}
		
		@Override
		public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {

			// Only GraphicsViewerInternal viewers are drawn on; others get null.
			if (viewer instanceof GraphicsViewerInternal == false) return null;
			GraphicsViewerInternal gv = (GraphicsViewerInternal) viewer;

			if (m_mrj_array == null) {
				DebugOutput.println("null mrj array - view MRJDG");
				return this;
			}
			
			try {
				Graphics g = gv.getGraphics();
			 	int num_model_mjs = this.getJunctionCount();	

				gv.modeSet(this, l_mode);

				for (int mrj_index=0; mrj_index < num_model_mjs; mrj_index++) {
					
					// Just draw the link once from one direction or the other.
		
					for (int i=0; i<4; i++) {
						
						if (this.m_link_array[mrj_index][i] == -1) continue;
	
						ModelRectilinearJunction this_mrj = this.m_mrj_array[mrj_index];
						int partner_mrj_index = this.m_link_array[mrj_index][i];
						ModelRectilinearJunction partner_mrj = this.m_mrj_array[partner_mrj_index];
						 
						// Just draw each line once
						
						if (mrj_index <= partner_mrj_index) {
							g.drawLine(gv.scaleToZoom(this_mrj.getMappedXLoc()), gv.scaleToZoom(this_mrj.getMappedYLoc()),
									gv.scaleToZoom(partner_mrj.getMappedXLoc()), gv.scaleToZoom(partner_mrj.getMappedYLoc()));
		
						}
					}
				}

				gv.modeSet(this, l_mode);
				
				for (int mrj_index=0; mrj_index < num_model_mjs; mrj_index++) {
					
					ModelRectilinearJunction mrj = this.m_mrj_array[mrj_index];

					MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;

					mrjo.view(l_perspective, l_mode);
				}
						
				gv.modeUnSet(l_mode);
			} finally {
				// releaseGraphics runs even if drawing throws.
				gv.releaseGraphics();
			}

			return this;
		}
 
//
//	Paired image-MRJDG files for collection evaluations
//
public static int	writeRenderedImagesAndRenamedMRJDGs(ArrayList<ModelRectilinearJunctionDataGraph> mrjdgs,
			String dest_mrjdg_dirpath, String dest_rendered_tif_dirpath) {

		int count = 0;
		for (int i=0; i<mrjdgs.size(); i++) {
			ModelRectilinearJunctionDataGraph mrjdg = mrjdgs.get(i);

			Boolean ok_p = mrjdg.writeRenderedImageAndRenamedMRJDGFile(dest_mrjdg_dirpath, dest_rendered_tif_dirpath);
			if (ok_p) count++;
		}
		return (count++);
	}

	public boolean writeRenderedImageAndRenamedMRJDGFile(String dest_mrjdg_dirpath, String dest_rendered_tif_dirpath) {

		// The following creates a character + dcn format string, which is
		// like "b0005281" when given the NIST image filename
		// "data\NISTSpecialDatabase0006\SD06\SD06\b0005281-1.bin.png"

		String batch = "";
		String dcn;
		String dest_mrjdg_batch_dirpath;
		String dest_mrjdg_filepath;
		String dest_rendered_tif_batch_dirpath;
		String dest_rendered_tif_filepath;

		// Quick hack for character dataset that is in a single directory
		// Take characters/dcn from orig image path and add appropriate extend
		int raw_index = m_corres_filename.indexOf("Raw");
		// The test is raw_index > 0, so a name that starts with "Raw" takes the batch path.
		if (raw_index > 0) {
			// Adding 4 skips "Raw" and the one character after it. For example, ".../Raw/c123.png"
			// gives dcn "c123".
			int l_index = raw_index + 4;
			dcn = m_corres_filename.substring(l_index);
			int r_index = dcn.indexOf(".");
			dcn = dcn.substring(0,r_index);
			dest_mrjdg_batch_dirpath = dest_mrjdg_dirpath;
			dest_mrjdg_filepath = dest_mrjdg_batch_dirpath+File.separator+dcn+".xml";	
			dest_rendered_tif_batch_dirpath = dest_rendered_tif_dirpath;
			dest_rendered_tif_filepath = dest_rendered_tif_batch_dirpath+File.separator+dcn+".tif";				
		}
		else {
			String[] batch_dcn_strings = FormEvaluation.pullOutBatchAndImageName2(this.m_corres_filename);
			batch = batch_dcn_strings[0];
			dcn = batch_dcn_strings[1];
			dest_mrjdg_batch_dirpath = dest_mrjdg_dirpath+File.separator+batch;	
			dest_mrjdg_filepath = dest_mrjdg_batch_dirpath+File.separator+dcn+".xml";	
			dest_rendered_tif_batch_dirpath = dest_rendered_tif_dirpath+File.separator+batch;	
			dest_rendered_tif_filepath = dest_rendered_tif_batch_dirpath+File.separator+dcn+".tif";					
		}

		// Directories are created before the size check, so they exist even for graphs that are
		// not written.
		Util.createDirPathIfItDoesntExist(dest_mrjdg_batch_dirpath, true);
		Util.createDirPathIfItDoesntExist(dest_rendered_tif_batch_dirpath, true);

		DebugOutput.println("dest_mrjdg_filepath: "+dest_mrjdg_filepath);
		DebugOutput.println("dest_rendered_tif_filepath: "+dest_rendered_tif_filepath);

		// For writing MRJDGs, write only ones with at least N junctions
		if (this.m_i_num_mrj_nodes<10) {
			DebugOutput.println("MRJDG "+this.toString()+" "+this.m_corres_filename+" has only "+this.m_i_num_mrj_nodes+" so not copying");
			return false;
		}

		// Filename changes go to the copy, so this graph keeps its own filename.
		ModelRectilinearJunctionDataGraph mrjdg_copy = this.copySelf();

		// The filename updates are done in the MRJDG copy before it is written to an XML.
		if (batch.length() == 0) {
			mrjdg_copy.m_corres_filename = dcn+".tif";
		}
		else {
			mrjdg_copy.m_corres_filename = batch+File.separator+dcn+".tif";
		}

		if (!mrjdg_copy.writeMRJDGToXMLFile(dest_mrjdg_filepath)) {
			DebugOutput.println("unable to write "+dest_mrjdg_filepath);
			return false;
		}

		s.clearDisplay();
		this.view();

		// The render size assumes the graph spans from the origin to twice its center, plus 20.
		// For example, center (300, 200) gives 620 by 420.
		int width = (int)((this.getXLoc())*2+20);
		int height = (int)((this.getYLoc())*2+20);

		InteractionPane interaction_pane = s.getInteractionPane();
		Image awt_image = s.getDisplayPanel().getAwtImage(0, 0, width, height, false,
						interaction_pane.getDisplayObjects(), false, false);

		Bitmap bitmap = new Bitmap(awt_image, 0.0f, 0.0f);

		JAICodecs.setTiffCompressionType(JAICodecs.COMPRESSION_GROUP4);

		double dpm = 2834.6456664; // 72 dpi in dots per meter

		Bitmap thresholded = bitmap.thresholdBitmap();

		Util.saveAwtImage(dest_rendered_tif_filepath,thresholded.getAwtImage2(), dpm, false);

		return true;
	}

}
