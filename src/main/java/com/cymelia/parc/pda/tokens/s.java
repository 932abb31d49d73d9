/*
 * Collects static helpers for an interactive page-analysis session: thin wrappers that run
 * connected-component, contour, Voronoi-ridge, clustering and OCR routines on a Bitmap and return
 * DLists, plus drawing helpers and mouse-driven test harnesses. Drawing goes through the default
 * Viewer. When that viewer is a GraphicsViewer, its InteractionPane holds the display list,
 * receives the mouse function and runs interpreter commands. Each mouse-test setup method stores
 * its token list in s_token_list and installs a BinaryFunction that later clicks invoke; that
 * handler reads the static list, so setup must come first. A shared Pauser is reset before each
 * stepping loop and paused once per element, and static last_* fields keep earlier results so the
 * next run can unview them.
 */
package com.cymelia.parc.pda.tokens;

import bsh.Interpreter_pda;
import bsh.NameSpace;
import bsh.VariableStore;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.SList;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.clustering.BitmapObjectRectilinearProximityCluster;
import com.cymelia.parc.pda.clustering.BitmapObjectWordCluster;
import com.cymelia.parc.pda.clustering.IShowCluster;
import com.cymelia.parc.pda.clustering2.HierarchicalClustering;
import com.cymelia.parc.pda.clustering2.IShowCluster2;
import com.cymelia.parc.pda.formsparsing.PageInterpretation;
import com.cymelia.parc.pda.formsparsing.TemplateFormParser;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.geometry.EdgeDetection;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.MidCrack;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.aor.AorController;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.ocrutils.abbyyocr.ABBYYOcrJobSubmission;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.JAICodecs;
import com.cymelia.parc.pda.util.Pauser;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewer;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jigl.image.BinaryImage;

/**
 * Every member except viewLoc and removeBigBlackBlobs is static, so the class works as a
 * namespace; the interpreter commands built here address its members as s.name.
 */
public class s {
	/**
	 * Eleven per-scale switches; All_Scales enables every entry and Scale_0 enables only the
	 * first.
	 */
	public static boolean[] All_Scales = {true, true, true, true, true, true, true, true, true, true, true};
	public static boolean[] Scale_0 = {true, false, false, false, false, false, false, false, false, false, false};

	/**
	 * Bit flags for the perspective and mode arguments of view and unView. Many names share a bit:
	 * NESTED_CORNER, TABLE_BOUNDARIES, BOUNDARY, BEST_INTERPRETATION, BI and CONTOUR are all
	 * 0x800. Code that receives a mode therefore cannot tell these apart, and OR-ing two aliases
	 * of one bit adds nothing.
	 */
	public static final long DEFAULT = 0x00000000L;
	public static final long TOKEN = 0x00000001L;
	public static final long POSE = 0x00000002L;
	public static final long ARC = 0x00000004L;
	public static final long CURVE_ARRAY = 0x00000008L;
	public static final long CA = 0x00000008L;
	public static final long LOC = 0x00000010L;
	public static final long BOUNDING_BOX = 0x00000020L;
	public static final long BBOX = 0x00000020L;
	public static final long ENDS = 0x00000040L;
	public static final long END = 0x00000040L;
	public static final long LINKS = 0x00000080L;
	public static final long END_LINKS = 0x00000100L;
	public static final long CORNER = 0x00000200L;
	public static final long PARALLEL = 0x00000400L;
	public static final long NESTED_CORNER = 0x00000800L;
	public static final long TABLE_BOUNDARIES = 0x00000800L;
	public static final long BOUNDARY = 0x00000800L;
	public static final long BEST_INTERPRETATION = 0x00000800L;
	public static final long BEST_INTERP = 0x00000800L;
	public static final long BI = 0x00000800L;
    public static final long CONTOUR = 0x00000800L;
	public static final long CONSTITUENTS = 0x00001000L;
	public static final long MAPPING = 0x00001000L;
	public static final long TABLE_CELLS = 0x00001000L;
	public static final long ARCENDS = 0x00002000L;
	public static final long SLOTS = 0x00002000L;
	public static final long TABLE_MULTICOLOR = 0x00002000L;
	public static final long LABEL = 0x00004000L;
	public static final long AGGREGATE = 0x00008000L;
	public static final long ACCEPTED = 0x00010000L;
	public static final long CANDIDATES = 0x00020000L;
	public static final long INTERNAL = 0x00020000L;
	public static final long PATH = 0x00040000L;
	public static final long PATH_APPROXIMATION = 0x00040000L;
	public static final long EXTERNAL = 0x00040000L;
	public static final long PERIMETER_APPROXIMATION = 0x00040000L;
	public static final long PERIMETER = 0x00040000L;
	public static final long BITMAP = 0x00080000L;
	public static final long ATOM = 0x00080000L;
	public static final long ATOMS = 0x00080000L;
	public static final long LOC_SQUARE = 0x00080000L;
	public static final long LOC_TRIANGLE = 0x00100000L;
	public static final long LATTICE = 0x00100000L;
	public static final long POINT = 0x00200000L;
	public static final long POINTS = 0x00200000L;
	public static final long SUPPORT = 0x00400000L;
	public static final long BBOX_AND_SUPPORT = 0x00800000L;
	public static final long BS = 0x00800000L;
	public static final long CURVE_ARRAY_DASHED = 0x01000000L;
	public static final long DELAUNAY_LINK = 0x02000000L;
	public static final long VORONOI_EDGE = 0x04000000L;
	public static final long SPINE = 0x04000000L;
	public static final long MAPS_NATIVE = 0x08000000L;
	public static final long SHADED = 0x08000000L;
	public static final long THINNED = 0x10000000L;
	public static final long DIR = 0x20000000L;
	public static final long JUNCTION = 0x40000000L;
	/**
	 * As a long, -0x80000000L sets bit 31 and every bit above it, so any mode that includes this
	 * flag is negative.
	 */
	public static final long UNMATCHED = -0x80000000L;
	public static final long Default = DEFAULT;
	public static final long d = DEFAULT;

	
	/**
	 * Lowercase aliases so interpreter scripts can write s.token and the like. Their values match
	 * the uppercase constants; from delaunay_link on they repeat the literals instead of naming
	 * the uppercase fields.
	 */
	public static final long token = TOKEN;
	public static final long pose = POSE;
	public static final long arc = ARC;
	public static final long curve_array = CURVE_ARRAY;
	public static final long ca = CA;
	public static final long loc = LOC;
	public static final long bounding_box = BOUNDING_BOX;
	public static final long bbox = BBOX;
	public static final long ends = ENDS;
	public static final long end = END;
	public static final long links = LINKS;
	public static final long end_links = END_LINKS;
	public static final long corner = CORNER;
	public static final long parallel = PARALLEL;
	public static final long nested_corner = NESTED_CORNER;
	public static final long boundary = BOUNDARY;
	public static final long best_interpretation = BEST_INTERPRETATION;
	public static final long best_interp = BEST_INTERP;
	public static final long bi = BI;
    public static final long contour = CONTOUR;
	public static final long constituents = CONSTITUENTS;
	public static final long mapping = MAPPING;
	public static final long arcends = ARCENDS;
	public static final long slots = SLOTS;
	public static final long label = LABEL;
	public static final long aggregate = AGGREGATE;
	public static final long accepted = ACCEPTED;
	public static final long candidates = CANDIDATES;
	public static final long internal = INTERNAL;
	public static final long path = PATH;
	public static final long path_approximation = PATH_APPROXIMATION;
	public static final long external = EXTERNAL;
	public static final long perimeter_approximation = PERIMETER_APPROXIMATION;
	public static final long perimeter = PERIMETER;
	public static final long bitmap = BITMAP;
	public static final long atom = ATOM;
	public static final long atoms = ATOMS;
	public static final long loc_square = LOC_SQUARE;
	public static final long loc_triangle = LOC_TRIANGLE;
	public static final long lattice = LATTICE;
	public static final long point = POINT;
	public static final long points = POINTS;
	public static final long support = SUPPORT;
	public static final long bbox_and_support = BBOX_AND_SUPPORT;
	public static final long bs = BS;
	public static final long curve_array_dashed = CURVE_ARRAY_DASHED;
	public static final long delaunay_link = 0x02000000L;
	/**
	 * The int literal 0x04000000 is positive, so widening it to long gives the same value as
	 * VORONOI_EDGE.
	 */
	public static final long voronoi_edge = 0x04000000;
	public static final long spine = 0x04000000;
	public static final long dl = delaunay_link;
	public static final long ve = voronoi_edge;

	public static final long maps_native = 0x08000000L;
	public static final long shaded = 0x08000000L;
	public static final long thinned = 0x10000000L;
	public static final long dir = 0x20000000L;
	public static final long junction = 0x40000000L;
	public static final long unmatched = -0x80000000L;
	
	/**
	 * getRGB packs alpha into the top byte. Masking with 0xffffff keeps only the 24 RGB bits, so
	 * these color modes are non-negative; for example blue, 0xff0000ff from getRGB, becomes
	 * 0x0000ff, that is 255.
	 */
	public static final long white = Color.white.getRGB() & 0xffffffL;
	public static final long lightGray = Color.lightGray.getRGB() & 0xffffffL;
	public static final long gray = Color.gray.getRGB() & 0xffffffL;
	public static final long darkGray = Color.darkGray.getRGB() & 0xffffffL;
	public static final long black = Color.black.getRGB() & 0xffffffL;	public static final long red = Color.red.getRGB() & 0xffffffL;
	public static final long pink = Color.pink.getRGB() & 0xffffffL;
	public static final long orange = Color.orange.getRGB() & 0xffffffL;
	public static final long yellow = Color.yellow.getRGB() & 0xffffffL;
	public static final long green = Color.green.getRGB() & 0xffffffL;
	public static final long magenta = Color.magenta.getRGB() & 0xffffffL;
	public static final long cyan = Color.cyan.getRGB() & 0xffffffL;
	public static final long blue = Color.blue.getRGB() & 0xffffffL;
	
	/**
	 * Sentinel mode recognised by revolveColor. The masked colors lie in 0 to 0xffffff, so -100
	 * can never be mistaken for a real color.
	 */
	public static final long revolving = -100;
	/**
	 * Length of the palette that createColorList fills and at which nextColorMode wraps its index.
	 */
	public static final int m_color_revolver_n_colors = 32;
	public static int m_color_list_index = 0;
	/**
	 * Static fields initialise in textual order. This one must come before ms_run_through_colors
	 * so the palette exists when the alias below copies the reference. Both names then refer to
	 * one array until setRunThroughColorsList replaces the run-through one.
	 */
	public static long[] ms_color_list = createColorList();
	public static long[] ms_run_through_colors = ms_color_list;
	
	/**
	 * End selectors that testSatyagraha passes to SimpleEndToken.fitSimpleEndToCurveArray.
	 */
	public static int TAIL = 2;
	public static int HEAD = 0;

	/**
	 * Passed as the last argument of the arc-fit alignment cost in testTwoEndsGeometry; setTell
	 * changes it.
	 */
	public static int tell = 0;

	/**
	 * One pause state for every harness: each loop resets it once, then calls pause() per item.
	 */
	public static Pauser pauser = new Pauser();

	/**
	 * Results of the previous seed run, kept so the next run can take them off the display before
	 * it draws new ones.
	 */
	public static Group last_group;
	public static DList last_groups = null;
	
	public static DList last_inside_cw_groups = null;
	public static DList last_inside_ccw_groups = null;
	public static DList last_outside_cw_groups = null;
	public static DList last_outside_ccw_groups = null;

	public static int[] last_int_array = null;
	
	/**
	 * Token list that the seed handlers index with gindexTokens and use to size gobbled_p; the
	 * mouse setup methods assign it.
	 */
	public static DList s_token_list;
	public static InteractionPane global_iw;
	/**
	 * Point sink for mouseAddPoint. It stays null until mouseInputPoints creates it, and the
	 * handler appends to it without checking.
	 */
	public static DList utility_list;

	/**
	 * Mouse handler that builds a Point from the event's own x and y with no zoom division, logs
	 * it, draws it and appends it to utility_list.
	 */
	public static BinaryFunction mouseAddPoint = new BinaryFunction () {
		public Object execute (Object arg, Object mouse_event) {
			MouseEvent ev = (MouseEvent) mouse_event;
			Point new_point = new Point(ev.getX(), ev.getY());
			DebugOutput.println("inputting point " + new_point.toString() + "(" + new_point.getXf() + ", " + new_point.getYf() + ")");
			new_point.view();
			utility_list.add(new_point);
			return null;
		}
	};

	/**
	 * Mouse handler that expects the picked objects in a DList. With fewer than two picks it logs
	 * and returns. When both picks are SimpleEndTokens it prints their distance plus corner,
	 * near-alignment and arc-fit alignment costs, all at SMALLEST_FEATURE_SIZE; otherwise it only
	 * reports that they are not both ends. It always returns null.
	 */
	public static BinaryFunction testTwoEndsGeometry = new BinaryFunction() {
			public Object execute (Object arg, Object second_arg) {
				DList args = (DList) arg;
				pauser.reset();
				if (args.size() < 2) {
					DebugOutput.println("testTwoEndGeometry requires 2 args");
					return null;
				}
				IPPDRoot first_token = (IPPDRoot) args.at(0);
				IPPDRoot second_token = (IPPDRoot) args.at(1);
				SimpleEndToken end1 = null;
				SimpleEndToken end2 = null;
				if (first_token instanceof SimpleEndToken) end1 = (SimpleEndToken) first_token;
				if (second_token instanceof SimpleEndToken) end2 = (SimpleEndToken) second_token;
				
				if ((end1 != null) && (end2 != null)) {
					float distance = TokenGeometry.tokenDistanceToToken(end1, end2);
					float corner_cost = TokenGeometry.twoSimpleEndTokensCornerCost(end1, end2, TokenGeometry.SMALLEST_FEATURE_SIZE, 0);
					float near_alignment_cost = TokenGeometry.twoSimpleEndTokensNearAlignmentCost(end1, end2, TokenGeometry.SMALLEST_FEATURE_SIZE, 0);
					// Only the arc-fit cost receives the tell level; the other two costs pass 0.
					float far_alignment_cost = TokenGeometry.twoSimpleEndTokensArcfitAlignmentCost(end1, end2, TokenGeometry.SMALLEST_FEATURE_SIZE, tell);
					DebugOutput.println(end1.toString() + ":" + end2.toString() + " (d:" + distance + " c:" + corner_cost + " na: " + near_alignment_cost + " fa: " + far_alignment_cost + ")");
				} else {
					DebugOutput.println("objects " + first_token.toString() + " and " + second_token.toString() + " not both EndTokens");
				}

				return null;
			}
	};

	/**
	 * Describes the first picked object, which must be a PPDRoot, and returns the argument list
	 * unchanged.
	 */
	public static BinaryFunction describe = new BinaryFunction () {
		public Object execute (Object arg, Object second_arg) {
			DList args = (DList) arg;
			PPDRoot first_arg = (PPDRoot) args.at(0);
			s.pauser.reset();
			first_arg.describe();
			return args;
		}
	};

	/**
	 * Grows an alignment chain group from the clicked seed over s_token_list. The tokens are
	 * indexed first. A fresh gobbled_p array sized to the list means each click starts with no
	 * token claimed. The previous group is unviewed before the new one is drawn in blue and
	 * remembered.
	 */
	public static BinaryFunction alignmentGroupFromSeed = new BinaryFunction () {
		public Object execute (Object arg, Object second_arg) {
			DList args = (DList) arg;
			RufObject seed  = (RufObject) args.at(0);
			int n_objects = s.s_token_list.size();
			s.pauser.reset();

			RufObject.gindexTokens(s_token_list);
			boolean[] gobbled_p = new boolean[n_objects];
			GroupSpec group_spec = CurveChainGroup.setUpGroupSpecForUnambiguousAlignmentGrouping();
			// The seed must implement ICurvilinearObject, and the built group is cast to
			// CurveChainGroup.
			CurveChainGroup result_group = (CurveChainGroup) ChainGroup.buildChainGroupFromSeed((ICurvilinearObject) seed, group_spec, gobbled_p);
			DebugOutput.println("group " + result_group.toString() + " size " + result_group.getSupportL().size());
			if (last_group != null) {
				DebugOutput.println("unviewing group " + last_group.toString());
				last_group.unView();
			}
			result_group.view(0, blue);
			last_group = result_group;
			return args;
		}
	};

	/**
	 * Pane shared by many helpers below; each one reassigns it from getInteractionPane before use.
	 */
	public static InteractionPane iw;

	/**
	 * Stores the clicked object in arg_object, then asks the pane's interpreter to run
	 * closedPathGroupFromSeed. The command string reads the seed back from s.arg_object, so the
	 * field must be set before the command is entered.
	 */
	public static BinaryFunction closedPathGroupFromSeedInvocationFunction = new BinaryFunction () {
		public Object execute (Object arg, Object second_arg) {
			DList args = (DList) arg;
			
			s.iw = getInteractionPane();
			arg_object = (RufObject) args.at(0);
			
			iw.enterBeanshellCommand("s.closedPathGroupFromSeed(s.arg_object);");
			
			return args;
		}
	};

	public static RufObject arg_object = null;

	/**
	 * Runs four closed-path searches from one seed, covering inside and outside in both rotations,
	 * and finally draws inside results green and outside results blue at perspective 2. Earlier
	 * results are first unset at perspective 2, and the search counters are zeroed before each
	 * search so each printed tally covers one search. The thresholds go in cumatt, accept, done
	 * order: inside 0.90, 0.85, 0.85; outside 0.60, 0.80, 0.98. With tell_tree or show_fast set,
	 * each result set is flashed at TOKEN and removed before the next search.
	 */
	public static void closedPathGroupFromSeed (RufObject arg_object) {
		RufObject seed  = arg_object;
		pauser.reset();

		if (last_inside_cw_groups != null) unViewTokens(last_inside_cw_groups, 2);
		if (last_inside_ccw_groups != null) unViewTokens(last_inside_ccw_groups, 2);
		if (last_outside_cw_groups != null) unViewTokens(last_outside_cw_groups, 2);
		if (last_outside_ccw_groups != null) unViewTokens(last_outside_ccw_groups, 2);
		
		ClosedPathGroup.tree_node_count = 0;
		ClosedPathGroup.assemble_tree_group_count = 0;
		ClosedPathGroup.bcg_count = 0;

		// Requires s_token_list, which mouseTestClosedPathGrouping assigns.
		RufObject.gindexTokens(s_token_list);

		DList inside_cw_result_groups = ClosedPathGroup.searchForClosedPathsFromSeed((ICurvilinearObject) seed, ClosedPathGroup.inside_CW_group_spec, 0.90f, 0.85f, 0.85f);

		DebugOutput.println("\n INSIDE CW: tree_node_count: " + ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " + ClosedPathGroup.assemble_tree_group_count + " bcg_count: " + ClosedPathGroup.bcg_count);
		DebugOutput.println("\n" + inside_cw_result_groups.size() + " INSIDE CW groups ");

		// Saved straight after the search so the next run can unset these groups at perspective 2.
		last_inside_cw_groups = inside_cw_result_groups;
		if (ClosedPathGroup.tell_tree || ClosedPathGroup.show_fast) {
			viewTokens(inside_cw_result_groups, TOKEN, blue);
			pause();
			unViewTokens(inside_cw_result_groups, TOKEN);
		}

		ClosedPathGroup.tree_node_count = 0;
		ClosedPathGroup.assemble_tree_group_count = 0;
		ClosedPathGroup.bcg_count = 0;

		DList inside_ccw_result_groups = ClosedPathGroup.searchForClosedPathsFromSeed((ICurvilinearObject) seed, ClosedPathGroup.inside_CCW_group_spec, 0.90f, 0.85f, 0.85f);
		
		last_inside_ccw_groups = inside_ccw_result_groups;
		
		DebugOutput.println("\n INSIDE CCW: tree_node_count: " + ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " + ClosedPathGroup.assemble_tree_group_count + " bcg_count: " + ClosedPathGroup.bcg_count);
		DebugOutput.println("\n" + inside_ccw_result_groups.size() + " INSIDE CCW groups ");

		if (ClosedPathGroup.tell_tree || ClosedPathGroup.show_fast) {
			viewTokens(inside_ccw_result_groups, TOKEN, blue);
			pause();
			unViewTokens(inside_ccw_result_groups, TOKEN);
		}

		ClosedPathGroup.tree_node_count = 0;
		ClosedPathGroup.assemble_tree_group_count = 0;
		ClosedPathGroup.bcg_count = 0;

		DList outside_cw_result_groups = ClosedPathGroup.searchForClosedPathsFromSeed((ICurvilinearObject) seed, ClosedPathGroup.outside_CW_group_spec, 0.60f, 0.80f, 0.98f);
		
		last_outside_cw_groups = outside_cw_result_groups;

		DebugOutput.println("\n OUTSIDE CW: tree_node_count: " + ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " + ClosedPathGroup.assemble_tree_group_count + " bcg_count: " + ClosedPathGroup.bcg_count);
		DebugOutput.println("\n" + outside_cw_result_groups.size() + " OUTSIDE CW groups ");

		if (ClosedPathGroup.tell_tree || ClosedPathGroup.show_fast) {
			viewTokens(outside_cw_result_groups, TOKEN, blue);
			pause();
			unViewTokens(outside_cw_result_groups, TOKEN);
		}

		ClosedPathGroup.tree_node_count = 0;
		ClosedPathGroup.assemble_tree_group_count = 0;
		ClosedPathGroup.bcg_count = 0;

		DList outside_ccw_result_groups = ClosedPathGroup.searchForClosedPathsFromSeed((ICurvilinearObject) seed, ClosedPathGroup.outside_CCW_group_spec, 0.60f, 0.80f, 0.98f);

		last_outside_ccw_groups = outside_ccw_result_groups;

		DebugOutput.println("\n OUTSIDE CCW: tree_node_count: " + ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " + ClosedPathGroup.assemble_tree_group_count + " bcg_count: " + ClosedPathGroup.bcg_count);
		DebugOutput.println("\n" + outside_ccw_result_groups.size() + " OUTSIDE CCW groups ");

		if (ClosedPathGroup.tell_tree || ClosedPathGroup.show_fast) {
			viewTokens(outside_ccw_result_groups, TOKEN, blue);
			pause();
			unViewTokens(outside_ccw_result_groups, TOKEN);
		}

		// The flashes above removed only TOKEN views, so these perspective-2 views are what stays
		// on screen.
		viewTokens(inside_cw_result_groups, 2, green);
		viewTokens(inside_ccw_result_groups, 2, green);
		viewTokens(outside_cw_result_groups, 2, blue);
		viewTokens(outside_ccw_result_groups, 2, blue);
	}

	/**
	 * Installs the four-way closed-path handler and shares cos_list as s_token_list. The pane gets
	 * a clone as its display list, so later changes to the pane's list leave the caller's list
	 * alone.
	 */
	public static void mouseTestClosedPathGrouping (DList cos_list) {
		iw = getInteractionPane();
		iw.setMouseFunction(closedPathGroupFromSeedInvocationFunction);
		s_token_list = cos_list;
		iw.setDisplayObjects((DList) cos_list.clone());
		DebugOutput.println("in mouseTestClosedPathGrouping");
	}

	/**
	 * Search side and rotation that the one-search handler's command reads;
	 * mouseTestClosedPathGroupingJustOne sets them.
	 */
	public static int just_one_inside_outside;
	public static int just_one_rot;
	/**
	 * Like closedPathGroupFromSeedInvocationFunction, except the interpreter command also passes
	 * just_one_inside_outside and just_one_rot from the statics.
	 */
	public static BinaryFunction closedPathGroupFromSeedJustOneInvocationFunction = new BinaryFunction () {
		public Object execute (Object arg, Object second_arg) {
			DList args = (DList) arg;
			s.iw = s.getInteractionPane();
			arg_object = (RufObject) args.at(0);
			iw.enterBeanshellCommand("s.closedPathGroupFromSeedJustOne(s.arg_object, s.just_one_inside_outside, s.just_one_rot);");
			return args;
		}
	};

	/**
	 * Stores the side and rotation where the handler's command will read them, then sets up the
	 * pane as the four-way version does.
	 */
	public static void mouseTestClosedPathGroupingJustOne (DList cos_list, int inside_outside, int rot) {
		just_one_inside_outside = inside_outside;
		just_one_rot = rot;
		iw = getInteractionPane();
		iw.setMouseFunction(closedPathGroupFromSeedJustOneInvocationFunction);
		s_token_list = cos_list;
		iw.setDisplayObjects((DList) cos_list.clone());
		DebugOutput.println("in mouseTestClosedPathGrouping");
	}

	/**
	 * Uses ClosedPathObject's inside thresholds when inside_outside is 0 and its outside
	 * thresholds for any other value, then runs the single search.
	 */
	public static void closedPathGroupFromSeedJustOne (RufObject arg_object, int inside_outside, int rot) {
		float accept_score_threshold;
		
		float done_score_threshold;
		
		float cumatt_threshold;

		if (inside_outside == 0) {
			cumatt_threshold = ClosedPathObject.inside_cumatt_threshold;
			accept_score_threshold = ClosedPathObject.inside_accept_score_threshold;
			done_score_threshold = ClosedPathObject.inside_done_score_threshold;
		} else {
			cumatt_threshold = ClosedPathObject.outside_cumatt_threshold;
			accept_score_threshold = ClosedPathObject.outside_accept_score_threshold;
			done_score_threshold = ClosedPathObject.outside_done_score_threshold;
		}
		closedPathGroupFromSeedJustOne(arg_object, inside_outside, rot, cumatt_threshold, accept_score_threshold, done_score_threshold);
	}

	/**
	 * Single search with explicit thresholds. It unsets last_groups at perspective 2, zeros the
	 * counters, reindexes s_token_list, and builds the spec for the given side and rotation. The
	 * result replaces last_groups and is drawn green at perspective 2.
	 */
	public static void closedPathGroupFromSeedJustOne (RufObject arg_object, int inside_outside, int rot, float cumatt_threshold, float accept_score_threshold, float done_score_threshold) {
		RufObject seed  = arg_object;
		pauser.reset();
		if (last_groups != null) unViewTokens(last_groups, 2);
		ClosedPathGroup.tree_node_count = 0;
		ClosedPathGroup.assemble_tree_group_count = 0;
		ClosedPathGroup.bcg_count = 0;
		RufObject.gindexTokens(s_token_list);
		ClosedPathGroupSpec group_spec = ClosedPathGroup.setUpGroupSpecForClosedPathGrouping(inside_outside, rot);
		DList result_groups = ClosedPathGroup.searchForClosedPathsFromSeed((ICurvilinearObject) seed, group_spec, cumatt_threshold, accept_score_threshold, done_score_threshold);
		DebugOutput.println("\n tree_node_count: " + ClosedPathGroup.tree_node_count + " assemble_tree_group_count: " + ClosedPathGroup.assemble_tree_group_count + " bcg_count: " + ClosedPathGroup.bcg_count);
		DebugOutput.println("\n" + result_groups.size() + " groups ");

		last_groups = result_groups;
		if (ClosedPathGroup.tell_tree || ClosedPathGroup.show_fast) {
			viewTokens(result_groups, TOKEN, blue);
			pause();
			unViewTokens(result_groups, TOKEN);
		}
		viewTokens(result_groups, 2, green);
	}


	/**
	 * Item on display during runThroughTokens; set while it is shown and cleared after its pause.
	 */
	public static PPDRoot ms_last_ppdr = null;
	public static DList ms_last_dlist = null;

	/**
	 * Steps through a mixed list. A PPDRoot is drawn red at TOKEN and described; a nested DList is
	 * drawn red as a group and printed; any other element is skipped. After each pause the item is
	 * removed and the panel repainted.
	 */
	public static void runThroughTokens (DList ppdr_list) {
		Enumeration iterator = ppdr_list.elements();
		PPDRoot last_ppdr = null;
		pauser.reset();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (object instanceof PPDRoot) {
				PPDRoot ppdr = (PPDRoot) object;
				if (ms_last_ppdr != null) ms_last_ppdr.unView(TOKEN);
				ms_last_ppdr = ppdr;
				ppdr.view(TOKEN, red);
				ppdr.describe();
				pause();
				ppdr.unView(TOKEN);
				getInteractionPane().getDisplayPanel().repaint();
				ms_last_ppdr = null;
			} else if (object instanceof DList) {
				DList dlist = (DList) object;
				if (ms_last_dlist != null) unViewTokens(ms_last_dlist);
				ms_last_dlist = dlist;
				viewTokens(dlist, TOKEN, red);
				Util.printRawList(dlist);
				pause();
				unViewTokens(dlist);
				getInteractionPane().getDisplayPanel().repaint();
				ms_last_dlist = null;
			}
		}
	}

	/**
	 * ArrayList variant: every element must be a PPDRoot, and each item is drawn and removed at
	 * perspective 0.
	 */
	public static void runThroughTokens (ArrayList ppdr_list) {
		Iterator iterator = ppdr_list.iterator();
		PPDRoot last_ppdr = null;
		pauser.reset();
		while (iterator.hasNext()) {
			PPDRoot ppdr = (PPDRoot) iterator.next();
			if (ms_last_ppdr != null) ms_last_ppdr.unView(TOKEN);
			ms_last_ppdr = ppdr;
			ppdr.view(0, red);
			ppdr.describe();
			pause();
			ppdr.unView(0);
			getInteractionPane().getDisplayPanel().repaint();
			ms_last_ppdr = null;
		}
	}

	/**
	 * Each token takes the next run-through color, wrapping to the start, so with the 32-entry
	 * palette the 33rd token reuses the first color. The previous token's perspective-1 view is
	 * removed before the next token is drawn. When b_unview is set, each token's perspective-0
	 * view is also removed after its pause.
	 */
	public static void runThroughTokensRotateColors (DList rco_list, boolean b_unview) {
		Enumeration iterator = rco_list.elements();
		PPDRoot last_rco = null;
		int color_index = 0;
		pauser.reset();
		while (iterator.hasMoreElements()) {
			PPDRoot rco = (PPDRoot) iterator.nextElement();
			if (last_rco != null) last_rco.unView(1);
			last_rco = rco;
			rco.view(0, ms_run_through_colors[color_index]);
			color_index++;
			if (color_index >= ms_run_through_colors.length) color_index = 0;
			rco.describe();
			pause();
			if (b_unview) rco.unView(0);
		}
	}

	/**
	 * Draws each inner list at perspective 0 in its own color and leaves every list on screen.
	 */
	public static void runThroughTokensRotateColors (List<List<PPDRoot>> list_list) {
		s.runThroughTokensRotateColors(list_list, 0L, false);
	}

	/**
	 * One color per inner list, cycling as in the DList overload; with b_unview set, each list is
	 * removed after its pause.
	 */
	public static void runThroughTokensRotateColors (List<List<PPDRoot>> list_list, long perspective, boolean b_unview) {
		Iterator iterator = list_list.iterator();
		PPDRoot last_rco = null;
		int color_index = 0;
		pauser.reset();
		while (iterator.hasNext()) {
			List ppdroot_list = (List) iterator.next();
			long colorl = ms_run_through_colors[color_index];
			color_index++;
			if (color_index >= ms_run_through_colors.length) color_index = 0;
			viewTokens(ppdroot_list, perspective, colorl);
			pause();
			if (b_unview) unViewTokens(ppdroot_list);
		}
	}

	/**
	 * Replaces only the run-through palette; ms_color_list and nextColorMode keep their own array.
	 */
	public static void setRunThroughColorsList (long colors_list[]) {
		ms_run_through_colors = colors_list;
	}

	public static int m_color_index = 0;
	/**
	 * Returns the color at m_color_index, then advances the index modulo the list length. With 32
	 * colors, successive calls give entries 0, 1, ..., 31, then 0 again. This index is separate
	 * from the one nextColorMode advances.
	 */
	public static long getNextRotateColor () {
		long color = ms_run_through_colors[m_color_index];
		m_color_index = (m_color_index+1) % ms_run_through_colors.length;
		return color;
	}

	/**
	 * The local last_group shadows the static field, so stepping through groups leaves the
	 * seed-run record alone.
	 */
	public static void runThroughGroups (DList group_list) {
		Enumeration iterator = group_list.elements();
		Group last_group = null;
		pauser.reset();
		while (iterator.hasMoreElements()) {
			Group group = (Group) iterator.nextElement();
			if (last_group != null) last_group.unView(1);
			last_group = group;
			group.view(1, blue);
			group.describe();
			pause();
			group.unView(1);
		}

	}

	/**
	 * Each closed-path object is drawn blue at perspectives 1 and 2 and described; after its pause
	 * both views are removed.
	 */
	public static void runThroughCPOs (DList cpo_list) {
		Enumeration iterator = cpo_list.elements();	
		ClosedPathObject last_object = null;
		pauser.reset();
		while (iterator.hasMoreElements()) {
			ClosedPathObject object = (ClosedPathObject) iterator.nextElement();
			if (last_object != null) last_object.unView(1);
			last_object = object;
			object.view(1, blue);
			object.view(2, blue);
			object.describe();
			pause();
			object.unView(1);
			object.unView(2);
		}
	}

	public static DList nappend (DList l1, DList l2) {
		return Util.nappend(l1, l2);
	}

	public static DList append (DList l1, DList l2) {
		return Util.append(l1, l2);
	}
	
	/**
	 * Last mouse position in image coordinates, as tracked by the display panel.
	 */
	public static float mouseLastX () {
		InteractionPane iw = getInteractionPane();
		return iw.getDisplayPanel().getLastXImage();
	}
	
	public static float mouseLastY () {
		InteractionPane iw = getInteractionPane();
		return iw.getDisplayPanel().getLastYImage();
	}

    /**
     * These size getters also overwrite the static iw with the current pane.
     */
    public static int getImageWidth () {
    	iw = getInteractionPane();
    	return iw.getDisplayPanel().getImageWidth();
    }

    public static int getImageHeight () {
    	iw = getInteractionPane();
		return iw.getDisplayPanel().getImageHeight();
	}

    public static int getDisplayPanelWidth () {
    	iw = getInteractionPane();
		return iw.getDisplayPanel().getDisplayPanelWidth();
	}

    public static int getDisplayPanelHeight () {
    	iw = getInteractionPane();
		return iw.getDisplayPanel().getDisplayPanelHeight();
	}

	public static MouseEvent last_event;

	/**
	 * Mouse handler that prints the pixel under the click when the pick is a Bitmap. Screen
	 * coordinates are divided by the zoom, then the bitmap origin is subtracted: at zoom 2, a
	 * click at (100, 60) on a bitmap placed at (10, 5) reads local pixel (40, 25). The click must
	 * land inside the bitmap, because the computed index is used as is. Other image types and
	 * other picks print nothing.
	 */
	public static BinaryFunction tellPixelValueInvocationFunction = new BinaryFunction () {
		public Object execute (Object arg, Object mouse_event) {
			iw.getDisplayPanel().getImageHeight();
			DList args = (DList) arg;
			MouseEvent ev = (MouseEvent) mouse_event;
			iw = getInteractionPane();
			PPDRoot arg_object = (PPDRoot) args.at(0);
			if (arg_object instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) arg_object;
				float zoom_factor = iw.getDisplayPanel().getZoom();
				float image_x = ev.getX() / zoom_factor;
				float image_y = ev.getY() / zoom_factor;
				int x = (int) (image_x - bitmap.getX());
				int y = (int) (image_y - bitmap.getY());
				if (bitmap.getJiglImage() instanceof AlphaColorImage2) {
					AlphaColorImage2 aci2 = (AlphaColorImage2) bitmap.getJiglImage();
					int[] data = aci2.getData();
					int width = aci2.getWidth();
					// Row-major layout: pixel (x, y) is at y*width+x in the packed ARGB array.
					int val = data[y*width+x];
					// The unsigned shift keeps alpha in 0 to 255. With alpha 255 the masked int is
					// negative, and a signed shift would give -1.
					int a = (val & 0xff000000) >>> 24;
					int r = (val & 0xff0000) >> 16;
					int g = (val & 0xff00) >> 8;
					int b = (val & 0xff);
					float[] hsl = AlphaColorImage2.rgbToHSL(r, g, b);
					DebugOutput.println("x: " + x + " y: " + y + "   a: " + a + " r: " + r + " g: " + g + " b: " + b + " HSL: (" + Util.truncateFloatString(hsl[0], 3) + ", " + Util.truncateFloatString(hsl[1], 3) + ", " + Util.truncateFloatString(hsl[2], 3) + ")");
				} else if (bitmap.getJiglImage() instanceof GrayImage2) {
					GrayImage2 gi2 = (GrayImage2) bitmap.getJiglImage();
					byte[][] gi2_data = gi2.getData();
					// Java bytes are signed; the mask turns a stored -1 into 255.
					int val = gi2_data[y][x] & 0xff;
					DebugOutput.println("x: " + x + " y:" + y + " v: " + val);
				}
			}
			return args;
		}
	};

	/**
	 * Installs the pixel-readout handler; clicks then report values only for Bitmap picks.
	 */
	public static void mouseTellPixelValue () {
		iw = getInteractionPane();
		iw.setMouseFunction(tellPixelValueInvocationFunction);
		DebugOutput.println("in tellPixelValue mouse function ");
	}

	/**
	 * Blocks until two fresh clicks arrive and returns their distance in image coordinates. A
	 * click is noticed only when the last-click position changes, so a second click on exactly the
	 * same spot as the first is not seen and the wait goes on. Both waits spin without sleeping.
	 */
	public static float mouseTwoPointDistance () {
		float x0 = mouseLastX();
		float y0 = mouseLastY();
		float this_x = mouseLastX();
		float this_y = mouseLastY();;
		while ((this_x == x0) && (this_y == y0)) {
			this_x = mouseLastX();
			this_y = mouseLastY();
		}
		// short busy wait between reading the two clicks
		for (int i = 0; i < 10000; i++) {
			x0 = y0;
		}
		float x1 = mouseLastX();
		float y1 = mouseLastY();
		for (int i = 0; i < 10000; i++) {
			y0 = x0;
		}
		this_x = x1;
		this_y = y1;
		while ((this_x == x1) && (this_y == y1)) {
			this_x = mouseLastX();
			this_y = mouseLastY();
		}
		float x2 = mouseLastX();
		float y2 = mouseLastY();
		return Geometry.twoPointDistance(x1, y1, x2, y2);
	}
	
	/**
	 * Returns quietly when no GraphicsViewer is active; cd behaves the same way.
	 */
	public static void clearDisplay () {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		iw.clearDisplayObjects();
	}

	public static void repaintDisplay () {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		iw.repaint();
	}

	public static void cd () {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		iw.clearDisplayObjects();
	}

	public static DisplayPanel getDisplayPanel () {
		InteractionPane iw = getInteractionPane();
		return iw.getDisplayPanel();
	}

	/**
	 * Only the preferred size is set; the panel takes that size when its container next lays it
	 * out.
	 */
	public static void setDisplayPanelSize (int width, int height) {
		setDisplaySize(width, height);
	}

	public static void setDisplaySize (int width, int height) {
		Dimension dimension = new Dimension(width, height);
		DisplayPanel dp = getDisplayPanel();
		dp.setPreferredSize(dimension);
	}

	/**
	 * Runtime.gc is a request, which the JVM may choose to ignore.
	 */
	public static void gc () {
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
	}

	public static void garbageCollect () {
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
	}


	/**
	 * Prints clusters and Points, ten elements per row. The count includes elements of other
	 * types, which print nothing, so a row can show fewer than ten entries.
	 */
	public static void summarizeClusters (DList cluster_list) {
		int count = 0;
		Enumeration iterator = cluster_list.elements();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (object instanceof IShowCluster) {
				IShowCluster cluster = (IShowCluster) object;
				DebugOutput.print(cluster.getPrintString());
			} else if (object instanceof Point) {
				Point point = (Point) object;
				DebugOutput.print(point.getPrintString());
			}
			count++;
			if ((count % 10) == 0) DebugOutput.print("\n");
		}
	}

	/**
	 * Clusters are shown and hidden at level 2.
	 */
	public static void showCluster (IShowCluster cluster, long mode) {
		cluster.show(2, mode);
	}

	public static void unShowCluster (IShowCluster cluster) {
		cluster.unShow(2);
	}

	/**
	 * Mode 2 is the default. The DList overloads convert to an ArrayList before calling the
	 * clustering viewer.
	 */
	public static void runThroughClusters (ArrayList<IShowCluster2> cluster_list) {
		HierarchicalClustering.runThroughClusters(cluster_list, 2);		
	}

	public static void runThroughClusters (ArrayList<IShowCluster2> cluster_list, int mode) {
		HierarchicalClustering.runThroughClusters(cluster_list, mode);		
	}

	public static void runThroughClusters (DList cluster_list) {
		HierarchicalClustering.runThroughClusters(Util.dListToArrayList(cluster_list), 2);		
	}

	public static void runThroughClusters (DList cluster_list, int mode) {
		HierarchicalClustering.runThroughClusters(Util.dListToArrayList(cluster_list), mode);		
	}

	public static void runThroughImagesInDeveloper (ArrayList pathname_list) {
		runThroughImagesInDeveloper(pathname_list, 0);
	}

	/**
	 * start_with_i lets a run resume partway through the list. For each image the display is
	 * cleared, the image is drawn, and the loop waits at the pauser.
	 */
	public static void runThroughImagesInDeveloper (ArrayList pathname_list, int start_with_i) {
		for (int i = start_with_i; i < pathname_list.size(); i++) {
			String pathname = (String) pathname_list.get(i);
			DebugOutput.println(i + " " + pathname + " ");
			Bitmap bitmap = Util.loadImageReturnBitmap(pathname);
			s.clearDisplay();
			bitmap.view();
			s.pause();
		}
	}
	
	public static DList go (DList bo_list, float sep, float min_d) {
		return BitmapObjectWordCluster.score5Points(bo_list, sep, min_d);
	}


	public static DList util_dlist;
	public static Bitmap utility_bitmap;

	public static void setUtilDlist (DList dlist) {
		util_dlist = dlist;
	}
	
	public static void dt (DList list) {
		DelaunayTriangulation.delaunayTriangulate(list);
	}

	/**
	 * Draws the triangulation held in DelaunayTriangulation.last_dt in orange. If
	 * delaunayTriangulate left that field null, only a message is printed.
	 */
	public static void dtd (DList list) {
		DelaunayTriangulation.delaunayTriangulate(list);
		if (DelaunayTriangulation.last_dt != null) {
			DelaunayTriangulation.last_dt.draw(s.orange);
		} else {
			DebugOutput.println("DelaunayTriangulation.last_dt - check if assignments to it are commented out");
		}
	}
	


	/**
	 * The file holds a serialized SList, and its element at index 1 is returned as the object
	 * list. A read failure, or contents that are not an SList, is logged and yields null.
	 */
	public static DList getJosObjects (String filename) {
		SList unserialized = null;
		try {
			unserialized = (SList) Util.UnSerializeObjectRelationsAside(filename);
		} catch (Exception e) {
			DebugOutput.println(" unable to unserialize " + filename);
			return null;
		}
		return (DList) unserialized.at(1);
	}
	
	/**
	 * Joins the first two type groups, which cf2BOs treats as characters and strokes, and leaves
	 * out the third.
	 */
	public static DList getBOsAndCOsTogether (Bitmap source_bitmap) {
		DList[] bos_and_cos = getBOsAndCOsSeparate(source_bitmap);
		DList res = Util.append(bos_and_cos[0], bos_and_cos[1]);
		return res;
	}

	/**
	 * Classified figures are split into type lists; cf2BOs reads index 0 as characters, 1 as
	 * strokes and 2 as long bitmaps.
	 */
	public static DList[] getBOsAndCOsSeparate (Bitmap source_bitmap) {
		DList cf2_list = ConnectedFigure2.readoutClassifiedFiguresAsDList(source_bitmap, ConnectedFigure2.m_default_connectivity);
		return ConnectedFigure2.collectPrincipalConnectedFiguresTypes(cf2_list);
	}

	public static DList[] getBOsAndCOsOldMethod (Bitmap source_bitmap) {
		DList chars = new DList();
		DList strokes = new DList();
		DList longbitmaps = new DList();
		
		DList res[] = new DList[3];
		return null;
	}
	
	/**
	 * Each figure's region is carved from the page before its bitmap is read, so the result holds
	 * one bitmap per component.
	 */
	public static DList cf2FiguresAsBitmaps (Bitmap bitmap) {
		DList cf2_list = ConnectedFigure2.readoutFiguresAsDList(bitmap, ConnectedFigure2.m_default_connectivity);
		Enumeration iterator = cf2_list.elements();
		DList bitmap_list = new DList();
		while (iterator.hasMoreElements()) {
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			cf2.carveSourceBitmapRegion(bitmap);
			Bitmap cf2_bitmap = cf2.getSourceBitmap();
			bitmap_list.add(cf2_bitmap);
		}
		return bitmap_list;
	}
	

	public static DList cf;

	/**
	 * Makes the input bitmap's background transparent in place, then splits the figures. They are
	 * sorted with the fractions shown into strokes, characters and long bitmaps, which are kept in
	 * the static fields for later inspection. Only the strokes become curvilinear objects.
	 */
	public static DList cf2COs (Bitmap bitmap) {
		bitmap.makeBackgroundTransparent();
		cf = ConnectedFigure2.readoutClassifiedAndSplitFigures(bitmap, ConnectedFigure2.m_default_connectivity);
		strokes = ConnectedFigure2.collectStrokes(cf, 0.275f);
		chars = ConnectedFigure2.collectCharacters(cf, 0.30f);
		longbitmaps = ConnectedFigure2.collectCharacters(cf, 0.50f);
		lchars = Util.append(chars, longbitmaps);		
		DList cos = CurvilinearObject.cf2sToCOs(strokes);
		return cos;
	}

	/**
	 * Builds a BitmapObject for every figure. Stroke figures also get a CurvilinearObject, linked
	 * to it in both directions. Character and long-bitmap objects are returned and saved in
	 * bos_lchars; the stroke objects go to cos_strokes. A figure found in none of the three lists
	 * gets an object that is then dropped. Membership is tested with DList.contains, a linear scan
	 * for each figure.
	 */
	public static DList cf2BOs (Bitmap bitmap) {
		cf2s = ConnectedFigure2.readoutClassifiedAndSplitFigures(bitmap, ConnectedFigure2.m_default_connectivity);
		cf= cf2s;
		DList[] cf2s_by_type = ConnectedFigure2.collectPrincipalConnectedFiguresTypes(cf2s);
		DList cf2_chars = cf2s_by_type[0];
		DList cf2_strokes = cf2s_by_type[1];
		DList cf2_longbitmaps = cf2s_by_type[2];
		DebugOutput.println("cf2s: " + cf2s.size() + " chars: " + cf2_chars.size() + " strokes: " + cf2_strokes.size() + " longbitmaps: " + cf2_longbitmaps.size());
		
		Enumeration iterator = cf2s.elements();
		DList char_bos = new DList();
		DList crvos = new DList();
		while (iterator.hasMoreElements()) {
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			// The region must be carved before getSourceBitmap is read for the new BitmapObject.
			cf2.carveSourceBitmapRegion(bitmap);
			BitmapObject bo = new BitmapObject(cf2.getSourceBitmap(), cf2);
			if (cf2_strokes.contains(cf2)) {
				CurvilinearObject crvo = new CurvilinearObject(cf2, bo);
				bo.setCurvilinearObjectCounterpart(crvo);
				crvos.add(crvo);
			}
			if (cf2_chars.contains(cf2) || cf2_longbitmaps.contains(cf2)) {
				char_bos.add(bo);
			}
		}
		bos_lchars = char_bos;
		cos_strokes = crvos;
		return char_bos;
	}

	public static DList cf2s;
	public static DList strokes;
	public static DList chars;
	public static DList longbitmaps;
	public static DList lchars;
	public static DList bos_lchars;
	public static DList cos_strokes;
	public static DList[] csans;
	/**
	 * Splits the figures and stores both the figures and the grouped result in statics; the array
	 * layout is whatever collectClearAndAmbiguousStrokesAndCharElements returns.
	 */
	public static DList[] cf2csans (Bitmap bitmap) {
		cf2s = ConnectedFigure2.readoutClassifiedAndSplitFigures(bitmap, ConnectedFigure2.m_default_connectivity);
		csans = ConnectedFigure2.collectClearAndAmbiguousStrokesAndCharElements(cf2s);
		return csans;
	}

	/**
	 * Keeps objects whose box width and height, each measured as lower-right minus upper-left, are
	 * within the limits. A box spanning x 10 to 30 has width 20, so it passes max_width 20 but not
	 * 19. Every element must implement IBoundingBox.
	 */
	public static DList thresholdPruneIBBoxObjectsBySize (DList object_list, int max_width, int max_height) {
		DList res = new DList();
		Enumeration iterator = object_list.elements();
		while (iterator.hasMoreElements()) {
			IBoundingBox ibbox = (IBoundingBox) iterator.nextElement();
			if ((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) <= max_width) {
				if ((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) <= max_height) {
					res.add(ibbox);
				}
			}
		}
		return res;
	}
	
	public static DList simpleCf2sToBOs (Bitmap bitmap) {
		return BitmapObject.gatherConnectedComponentBitmapObjectsSimple(bitmap, ConnectedFigure2.m_default_connectivity);
	}

	public static DList fullCf2sToBOs (Bitmap bitmap) {
		return BitmapObject.gatherConnectedComponentBitmapObjects(bitmap, ConnectedFigure2.m_default_connectivity);
	}

	public static DList cf2s (Bitmap bitmap) {
		DList cf2s = ConnectedFigure2.readoutFiguresAsDList(bitmap, ConnectedFigure2.m_default_connectivity);
		return cf2s;
	}

	public static DList simpleCf2s (Bitmap bitmap) {
		DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap, ConnectedFigure2.m_default_connectivity);
		return cf2s;
	}

	/**
	 * Each contour of each figure yields one polygon, so a figure with holes yields several. Each
	 * contour is approximated by split-and-merge at the given tolerance, then its path locations
	 * are smoothed.
	 */
	public static DList contourPolygonalApproximations (Bitmap bitmap, float tolerance) {
		DList polygons = new DList();
		DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList(bitmap, ConnectedFigure2.m_default_connectivity);
		Enumeration cf2_iterator = cf2s.elements();
		while (cf2_iterator.hasMoreElements()) {
			ConnectedFigure2 cf2 = (ConnectedFigure2) cf2_iterator.nextElement();
			Vector contours = cf2.getContours();
			int contour_index = 0;
			while (contour_index < contours.size()) {
				CurveArray ca = (CurveArray) contours.elementAt(contour_index);
				Polygon polygon_approximation = new Polygon(ca.splitAndMergeApproximate(tolerance));
				polygon_approximation.smoothPathLocs();
				polygons.add(polygon_approximation);
				contour_index++;
			}
		}
		return polygons;
	}

	public static DList cf2sNewSplit (Bitmap bitmap) {
		DList cf2s = ConnectedFigure2.readoutFiguresAsDList(bitmap, ConnectedFigure2.m_default_connectivity);
		DList split_cf2s = ConnectedFigure2.doSplits(cf2s, 3.0f);
		return split_cf2s;
	}

	public static DList foregroundRidgesAsCAs (Bitmap bitmap) {
		return VoronoiRidgeSegment.foregroundRidgesAsCAs_dl(bitmap);
	}

	public static DList foregroundRidgesAsRepairedAndShatteredCOs (Bitmap bitmap) {
		return EdgeDetection.foregroundRidgesAsRepairedAndShatteredCOs_dl(bitmap);
	}

	/**
	 * Thresholds first so MidCrack receives a binary bitmap; the thinned result is a bitmap built
	 * by MidCrack afterwards.
	 */
	public static Bitmap midCrackContourThin (Bitmap bitmap) {
		Bitmap binary_bitmap = bitmap.thresholdBitmap();
		MidCrack mid_crack = new MidCrack(binary_bitmap);
		mid_crack.midCrackContourThin(1000);
		Bitmap thinned_bitmap = mid_crack.makeBitmap();
		return thinned_bitmap;
	}
	

	/**
	 * Fits an end token at both ends of each curve, picks the closest of the four end pairs and
	 * scores its alignment. Ties go to the first match in the order tail-tail, tail-head,
	 * head-tail, head-head, so if all four distances are 5 the two tails are used.
	 */
	public static void testSatyagraha (CurveArray ca1, CurveArray ca2) {
		SimpleEndToken e1 = null;
		SimpleEndToken e2 = null;
		SimpleEndToken et1 = SimpleEndToken.fitSimpleEndToCurveArray(ca1, TAIL);
		SimpleEndToken eh1 = SimpleEndToken.fitSimpleEndToCurveArray(ca1, HEAD);
		SimpleEndToken et2 = SimpleEndToken.fitSimpleEndToCurveArray(ca2, TAIL);
		SimpleEndToken eh2 = SimpleEndToken.fitSimpleEndToCurveArray(ca2, HEAD);
		float dt1t2 = TokenGeometry.tokenDistanceToToken(et1, et2);
		float dt1h2 = TokenGeometry.tokenDistanceToToken(et1, eh2);
		float dh1t2 = TokenGeometry.tokenDistanceToToken(eh1, et2);
		float dh1h2 = TokenGeometry.tokenDistanceToToken(eh1, eh2);
		float min_dist = Fmath.min(dt1t2, Fmath.min(dt1h2, Fmath.min(dh1t2, dh1h2)));
		if (min_dist == dt1t2) {
			e1 = et1;
			e2 = et2;
		} else if (min_dist == dt1h2) {
			e1 = et1;
			e2 = eh2;
		} else if (min_dist == dh1t2) {
			e1 = eh1;
			e2 = et2;
		} else if (min_dist == dh1h2) {
			e1 = eh1;
			e2 = eh2;
		}
		TokenGeometry.twoEndsAlignmentQualitySatyagraha(e1, e2, false);
	}


	public static DList formMatchableJunctionObjectsFromCOs (DList cos_list) {
		return MatchableJunctionObject.formMatchableJunctionObjectsFromCOs_dl(cos_list);
	}
	
	public static DList formMatchableRectilinearJunctionObjectsFromCOs (DList cos_list) {
		return MatchableRectilinearJunctionObject.formMatchableRectilinearJunctionObjectsFromCOs_dl(cos_list);
	}

	/**
	 * Sums tally() over the junction objects and skips other types. Each cost is printed with the
	 * name of the prototype matching the object's current mapping, or "unknown" when none matches.
	 * An empty list gives 0.
	 */
	public static float tallyJOs (DList jos) {
		float sum = 0f;
		Enumeration iterator = jos.elements();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (object instanceof MatchableJunctionObject) {
				MatchableJunctionObject jo = (MatchableJunctionObject) object;
				float this_cost = jo.tally();
				MatchableJunctionObject.JunctionPrototypeInterpretation jpi = jo.findJPIMatchingCurrentMJMapping();
				String jpi_string;
				if (jpi != null) {
					jpi_string = jpi.getName();
				} else {
					jpi_string = "unknown";
				}
				DebugOutput.println(jo.toString() + ":   " + this_cost + "     " + jpi_string);
				sum += this_cost;
			}
		}
		return sum;
	}


	/**
	 * Sets the static direction that testHVScore passes to the compatibility score.
	 */
	public static void setClusteringDirection (int val) {
		BitmapObjectRectilinearProximityCluster.setRectilinearClusteringDirection(val);
	}
	
	/**
	 * Scores the two boxes in the direction last set through setClusteringDirection, with the
	 * final flag set.
	 */
	public static void testHVScore (IBoundingBox isc1, IBoundingBox isc2) {
		BitmapObjectRectilinearProximityCluster.twoBoundingBoxRectilinearCompatibilityScore(isc1.getBoundingBox(), isc2.getBoundingBox(), BitmapObjectRectilinearProximityCluster.m_rectilinear_clustering_direction, true);
	}
	
	public static DList pruneClustersByCumScore (DList cluster_list, float cum_score_threshold) {
		return BitmapObjectRectilinearProximityCluster.pruneClustersByCumScore(cluster_list, cum_score_threshold);
	}





	/**
	 * Keeps only the CurvilinearObjects, in their original order.
	 */
	public static DList extractCOs (DList list) {
		DList res = new DList();
		Enumeration iterator = list.elements();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (object instanceof CurvilinearObject) res.add(object);
		}
		return res;
	}


	public static void initAbbyy () {
		ABBYYOcrJobSubmission.initABBYY();
	}

	/**
	 * Initialises the OCR service on every call. Returns null when submission throws; the
	 * exception is logged by a message and not rethrown.
	 */
	public static DList runAbbyyOCR (Bitmap bitmap, int resolution_dpm) {
		initAbbyy();
		DList tos = null;
		try {
			tos = ABBYYOcrJobSubmission.performAbbyyOCROnBitmapReturnTextObjects(bitmap, resolution_dpm);
		} catch (Exception e) {
			DebugOutput.println("problem in calling runAbbyyOCR on " + bitmap.toString()
					+ " resolution_dpm: " + resolution_dpm);
		}
		return tos;
	}


	/**
	 * Usage stub; the overload below needs a resolution.
	 */
	public static void runTOCR (Bitmap bitmap) {
		DebugOutput.println("usage: s.runTOCR(Bitmap bitmap, double resultion_dpi)");
	}

	/**
	 * Switches the shared OCR facility to the TOCR method before running, so later calls through
	 * that facility use the same method.
	 */
	public static DList runTOCR (Bitmap bitmap, double resolution_dpi) {
		DList tos = new DList();
		GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
		tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(bitmap, resolution_dpi);
		return tos;
	}

	public static DList runTOCRReturnChars (Bitmap bitmap, double resolution_dpi) {
		DList tos = new DList();
		GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
		tos = GeneralOCRFacility.performOCROnBitmapReturnChars(bitmap, resolution_dpi);
		return tos;
	}


	/**
	 * Adds and displays the objects only when the pane's controller is an AorController; with any
	 * other controller nothing happens.
	 */
	public static void adpos (DList ro_list) {
		InteractionPane iw = getInteractionPane();
		Controller ctl = iw.getController();
		if (ctl instanceof AorController) {
			AorController aor_ctl = (AorController) ctl;
			aor_ctl.addAndDisplayPrimaryObjects(ro_list);
		}
	}


	public static DList findWordBlobsAsBOs (Bitmap bitmap, int shrink_factor) {
		return TextObject.findWordBlobsAsBOs(bitmap, shrink_factor);
	}



	/**
	 * Returns an array of bitmaps. nongraphicWhitespaceShrunk uses slot 0 as the image with line
	 * art removed and writes its own results into slots 4 to 6.
	 */
	public static Bitmap[] linesNolinesSeparation (Bitmap bitmap, int run_length) {
		return Bitmap.linesNolinesSeparation(bitmap, run_length);
	}

	public static Bitmap[] linesNolinesSeparationRefined (Bitmap bitmap, int run_length) {
		return Bitmap.linesNolinesSeparationRefined(bitmap, run_length);
	}

	/**
	 * Prints the top-left window_size by window_size block row by row, so m must be at least that
	 * large in both directions.
	 */
	public static void printMatrix (int[][] m, int window_size) {
		for (int j = 0; j<window_size; ++j) {
			for (int i = 0; i<window_size; ++i) {
				System.out.print(String.valueOf(m[j][i])+" ");
			}
			System.out.println();
		}
		System.out.println();
	}

	/**
	 * Finds large dark regions with a four-level pyramid. After thresholding if needed, the image
	 * is reduced four times. Then, starting from the coarsest level, each level is dilated,
	 * expanded, dilated again and ANDed with the next finer level, so only regions still present
	 * at the coarsest level carry back down. The final AND with the input keeps the original
	 * pixels under that mask.
	 */
	public static Bitmap findBigBlackBlobs (Bitmap bitmap) {
		if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
			bitmap = bitmap.thresholdBitmap();
		}
		Bitmap thred1 = bitmap.thresholdReduce2(4);
		Bitmap thred2 = thred1.thresholdReduce2(4);
		Bitmap thred3 = thred2.thresholdReduce2(4);
		Bitmap thred4 = thred3.thresholdReduce2(4);

		thred4.dilate(Bitmap.mk_square);
		Bitmap thred4exp = thred4.expand2();
		thred4exp.dilate(Bitmap.mk_square);

		Bitmap thred3masked = Bitmap.andBinaryBitmaps(thred3, thred4exp);
		thred3masked.dilate(Bitmap.mk_square);
		Bitmap thred3exp = thred3masked.expand2();
		thred3exp.dilate(Bitmap.mk_square);

		Bitmap thred2masked = Bitmap.andBinaryBitmaps(thred2, thred3exp);
		thred2masked.dilate(Bitmap.mk_square);
		Bitmap thred2exp = thred2masked.expand2();
		thred2exp.dilate(Bitmap.mk_square);

		Bitmap thred1masked = Bitmap.andBinaryBitmaps(thred1, thred2exp);
		thred1masked.dilate(Bitmap.mk_square);
		Bitmap thred1exp = thred1masked.expand2();
		thred1exp.dilate(Bitmap.mk_square);

		Bitmap blobs = Bitmap.andBinaryBitmaps(bitmap, thred1exp);
		return blobs;
	}

	public Bitmap removeBigBlackBlobs (Bitmap bitmap) {
		return null;
	}

	/**
	 * Removes line art, shrinks the image by repeated halving, then maps long white runs. The loop
	 * halves while the doubling counter stays within shrink_factor: 8 gives three halvings, a
	 * factor of 8, but 6 gives two halvings, a factor of 4, while the run lengths are still
	 * divided by 6. Run lengths are scaled to the shrunk image, so 400 at factor 8 becomes 50.
	 * Results overwrite slots 4 to 6 of the separation array, which must therefore hold at least
	 * seven entries.
	 */
	public static Bitmap[] nongraphicWhitespaceShrunk (Bitmap bitmap, int shrink_factor, int h_whitespace_run_length, int v_whitespace_run_length) {
		if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
			bitmap = bitmap.thresholdBitmap();
		}
		Bitmap[] lnls = s.linesNolinesSeparation(bitmap, 50);
		Bitmap nolines = lnls[0];
		Bitmap shrunk = nolines;
		for (int ii = 2; ii<=shrink_factor; ii = ii * 2) {
			shrunk = shrunk.thresholdReduction(2);
		}
		Bitmap shrunk_hruns = shrunk.horizWhitespaceRuns((int) ((float) h_whitespace_run_length / (float) shrink_factor));
		Bitmap shrunk_vruns = shrunk.vertWhitespaceRuns((int) ((float) v_whitespace_run_length / (float) shrink_factor));

		// Horizontal runs are eroded four times and vertical runs twice before the two maps are
		// combined.
		shrunk_hruns.erodeSquare();
		shrunk_hruns.erodeSquare();
		shrunk_hruns.erodeSquare();
		shrunk_hruns.erodeSquare();

		shrunk_vruns.erodeSquare();
		shrunk_vruns.erodeSquare();


		// Slot 4 holds the union of both run maps; slots 5 and 6 hold each map alone.
		lnls[4] = Bitmap.orBinaryBitmaps(shrunk_hruns, shrunk_vruns);
		lnls[5] = shrunk_vruns;
		lnls[6] = shrunk_hruns;

		return lnls;
	}
	public static DList m_last_tos;
	public static DList m_last_vrss;
	public static DList m_last_directed_vrss;
	public static DList m_last_bovrsls;
	public static MouseEvent m_last_event;
	/**
	 * OCR-based pipeline: threshold, OCR into text objects, build ridge segments between the
	 * objects' box midpoints, consolidate those into links stored on the objects, then gather the
	 * links. Each stage is kept in an m_last field for inspection. Consolidation must come before
	 * getBOsBOVRSLinks, which reads the links off the objects.
	 */
	public static DList deliverBOVRSLs (Bitmap bitmap) {
		Bitmap b1 = bitmap.thresholdBitmap();
		GeneralOCRFacility.initializeOCRFacility();
		m_last_tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(b1);
		m_last_vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(m_last_tos);
		BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(m_last_tos);
		m_last_bovrsls = BitmapObjectVoronoiRidgeSegmentLink.getBOsBOVRSLinks(m_last_tos);

		return m_last_bovrsls;
	}

	public static DList m_last_bos;
	public static DList[] m_last_bos_and_cos;
	/**
	 * The same chain, run on connected-component objects instead of OCR output.
	 */
	public static DList deliverBOVRSLsOnCCBOs (Bitmap bitmap) {
		m_last_bos = simpleCf2sToBOs(bitmap);
		m_last_vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(m_last_bos);
		BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(m_last_bos);
		m_last_bovrsls = BitmapObjectVoronoiRidgeSegmentLink.getBOsBOVRSLinks(m_last_bos);
		return m_last_bovrsls;
	}

	public static DList deliverBOVRSLsOnBOs (DList bos) {
		m_last_vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(bos);
		BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(bos);
		m_last_bovrsls = BitmapObjectVoronoiRidgeSegmentLink.getBOsBOVRSLinks(bos);
		return m_last_bovrsls;
	}

	public static DList m_last_text_lines;
	/**
	 * Builds ridge links between the objects and reads them back as relations after the first
	 * consolidation. It keeps the horizontal ones with the 0.50 tolerance, consolidates again, and
	 * then groups linked objects into horizontal text lines.
	 */
	public static DList groupBOsIntoTextLines (DList bos) {
		m_last_vrss = VoronoiRidgeSegment.dtRidgeSegmentsBetweenIVRSsBBoxMidpointLocs(bos);
		BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(bos);
		DList bovrsls = RufObject.getRufObjectsRelationsOfTypeAsDList(bos, "VoronoiRidgeSegmentLink");
		m_last_directed_vrss = VoronoiRidgeSegmentLink.pruneVRSLsByDirection(bovrsls, Geometry.HORIZONTAL, 0.50f);
		BitmapObject.consolidateMidpointSampledBOsVoronoiRidgeSegmentsIntoBOVRSLinks(bos);
		m_last_text_lines = TextLine.collectLinkedITextObjectsIntoTextLines(bos, m_last_directed_vrss, Geometry.HORIZONTAL);
		return m_last_text_lines;
	}

	public static void runTOCRReturnTextLines (Bitmap bitmap) {
		DebugOutput.println("usage: s.runTOCRReturnTextLines(Bitmap bitmap, double resultion_dpi)");
	}

	/**
	 * The int dpi widens to the double resolution that runTOCR takes.
	 */
	public static DList runTOCRReturnTextLines (Bitmap bitmap, int dpi) {
		DList tos = runTOCR(bitmap, dpi);
		DList tls = groupBOsIntoTextLines(tos);
		return tls;
	}

	public static void deskew (Bitmap bitmap) {
		Deskew.deskew(bitmap);
	}

	/**
	 * Shows reference sharing: kkk is made the same list as kk, so adding "third" through kkk
	 * changes kk, and the loop prints here, there, third.
	 */
	public static void test () {
		String x = new String("here");
		String y = new String("there");
		DList kk = new DList();
		String z = x;
		kk.add(z);
		z = y;
		kk.add(z);
		DList kkk = new DList();
		kkk = kk;
		kkk.add("third");
		Enumeration i = kk.elements();
		while (i.hasMoreElements()) {
			String show = (String) i.nextElement();
			DebugOutput.println(show);
		}

	}

	/**
	 * Thresholds only to find components. Components whose boxes fall within the bounds (index 0
	 * of the filter result) are rendered into a mask, which carves from the original bitmap, so
	 * survivors keep their original pixel values. The filter takes both widths before the heights,
	 * unlike this method's parameter order.
	 */
	public static Bitmap filterCCsFromBitmapBySize (Bitmap bitmap, int min_cc_width, int min_cc_height, int max_cc_width, int max_cc_height) {
		Bitmap bitmap_th = bitmap.thresholdBitmap();
		DList cf2s = simpleCf2s(bitmap_th);
		DList[] filtered_cf2s = BoundingBox.filterIBBoxesBySizeTolAND(cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
		DList ok_cf2s = filtered_cf2s[0];
		Bitmap mask_bitmap = ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s);
		Bitmap ok_bitmap = bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
		return ok_bitmap;
	}

	/**
	 * Float-bound version of the overload above, with the same steps.
	 */
	public static Bitmap filterCCsFromBitmapBySize (Bitmap bitmap, float min_cc_width, float min_cc_height, float max_cc_width, float max_cc_height) {
		Bitmap bitmap_th = bitmap.thresholdBitmap();
		DList cf2s = simpleCf2s(bitmap_th);
		DList[] filtered_cf2s = BoundingBox.filterIBBoxesBySizeTolAND(cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
		DList ok_cf2s = filtered_cf2s[0];
		Bitmap mask_bitmap = ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s);
		Bitmap ok_bitmap = bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
		return ok_bitmap;
	}
	
	public static double deskewTest90FilterCCs (Bitmap bitmap) {
		return Bitmap.deskewTest90FilterCCs(bitmap);
	}

	/**
	 * Fetches the interpreter variable "pi" from the pane's namespace, and unwrap strips the
	 * interpreter's wrapper. The lookup can throw UtilEvalError, and a value of another type fails
	 * the cast. A GraphicsViewer pane must be active.
	 */
	public static PageInterpretation getPI () throws bsh.UtilEvalError {
		InteractionPane iw = s.getInteractionPane();
		Interpreter_pda interpreter_pda = iw.getInterpreter();
		NameSpace namespace = interpreter_pda.getNameSpace();
		PageInterpretation pi = (PageInterpretation) bsh.Primitive.unwrap(namespace.getVariable("pi"));
		return pi;
	}

	/**
	 * Same lookup as getPI, for the variable "tfp".
	 */
	public static TemplateFormParser getTFP () throws bsh.UtilEvalError {
		InteractionPane iw = s.getInteractionPane();
		Interpreter_pda interpreter_pda = iw.getInterpreter();
		NameSpace namespace = interpreter_pda.getNameSpace();
		TemplateFormParser tfp = (TemplateFormParser) bsh.Primitive.unwrap(namespace.getVariable("tfp"));
		return tfp;
	}

	/**
	 * Writes a Group 4 compressed TIFF, a bilevel format, so non-binary bitmaps are thresholded
	 * first. The path check only looks for ".tif" anywhere in the string, so ".tiff" also passes.
	 * The resolution is converted from dots per inch to dots per meter: 300 dpi becomes about
	 * 11811.
	 */
	public static boolean saveTifImageCompressed (Bitmap bitmap, String filepath, double dpi) {
		if (filepath.indexOf(".tif")<0) {
			DebugOutput.println("s.saveTifImageCompressed wants to see a .tif filepath");
			return false;
		}
		if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
			bitmap = bitmap.simpleThresholdBitmap();
		}
		JAICodecs.setTiffCompressionType(JAICodecs.COMPRESSION_GROUP4);
		Util.saveAwtImage(filepath, bitmap.getAwtImage2(), dpi * 39.3700787, false);
		return true;
	}

	/**
	 * Builds the 32-entry revolving palette of packed 24-bit values. Every slot is filled, and
	 * nextColorMode cycles through them in this order.
	 */
	public static long[] createColorList () {
		long[] res = new long[m_color_revolver_n_colors];
		res[0] = 16711680L;
		res[1] = 16748688L;
		res[2] = 12517376L;
		res[3] = 12079955L;
		res[4] = 16711897L;
		res[5] = 16747758L;
		res[6] = 10551433L;
		res[7] = 10571925L;
		res[8] = 11993343L;
		res[9] = 14386940L;
		res[10] = 7798952L;
		res[11] = 8998305L;
		res[12] = 255L;
		res[13] = 4165631L;
		res[14] = 161L;
		res[15] = 4934566L;
		res[16] = 65535L;
		res[17] = 11927551L;
		res[18] = 38036L;
		res[19] = 4491143L;
		res[20] = 65280L;
		res[21] = 11403181L;
		res[22] = 31232L;
		res[23] = 5934170L;
		res[24] = 16776960L;
		res[25] = 16777155L;
		res[26] = 12237312L;
		res[27] = 10921558L;
		res[28] = 16742144L;
		res[29] = 16762774L;
		res[30] = 11358464L;
		res[31] = 11369811L;
		return res;
	}

	/**
	 * Advances before reading, so the first call returns entry 1; after entry 31 the index wraps
	 * to 0.
	 */
	static public long nextColorMode () {
		m_color_list_index++;
		if (m_color_list_index >= m_color_revolver_n_colors) {
			m_color_list_index = 0;
		}
		return ms_color_list[m_color_list_index];
	}

	/**
	 * Returns the color at the current index, not the index itself, and does not advance.
	 */
	public static long getCurrentRevolveColorIndex () {
		return ms_color_list[m_color_list_index];
	}

	/**
	 * Only the revolving sentinel draws a new palette color; every other mode is returned
	 * unchanged.
	 */
	public static long revolveColor (long mode) {
		if (mode == revolving) {
			return nextColorMode();
		} else {
			return mode;
		}
	}

	public static int setTell (int new_tell_val) {
		tell = new_tell_val;
		return tell;
	}

	public static int pause () {
		return pauser.pause();
	}

	public static void resetPauser () {
		pauser.reset();
	}

	/**
	 * Raises the interpreter's listing cap so variable listings are not cut short.
	 */
	public static void bshListAll () {
		VariableStore.setMaxListNum(10000000);
	}

	/**
	 * Draws through the default viewer only when it is a GraphicsViewer; any other viewer gets a
	 * logged message and nothing is drawn. The direct-viewer overloads below follow the same
	 * pattern.
	 */
	public static void viewLineSegment (IPoint p1, IPoint p2) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewLineSegment(p1.getXf(), p1.getYf(), p2.getXf(), p2.getYf());
		} else {
			DebugOutput.println("viewLineSegment called on non GraphicsViewer");
		}
	}

	/**
	 * The mode overloads pass DEFAULT as the perspective.
	 */
	public static void viewLineSegment (IPoint p1, IPoint p2, long mode) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewLineSegment(p1.getXf(), p1.getYf(), p2.getXf(), p2.getYf(), DEFAULT, mode);
		} else {
			DebugOutput.println("viewLineSegment called on non GraphicsViewer");
		}
	}

	/**
	 * M_ variants build a geometry object and call its own view, rather than drawing through the
	 * viewer directly.
	 */
	public static void M_viewLineSegment (IPoint p1, IPoint p2, long mode) {
		LineSegment line_segment  = new LineSegment(p1.getXf(), p1.getYf(), p2.getXf(), p2.getYf());
		line_segment.view(DEFAULT, mode);
	}

	public static void M_unViewLineSegment (IPoint p1, IPoint p2) {
		LineSegment line_segment  = new LineSegment(p1.getXf(), p1.getYf(), p2.getXf(), p2.getYf());
		line_segment.unView();
	}

	public static void M_viewLineSegment (ITokenLoc t1, ITokenLoc t2, long mode) {
		LineSegment line_segment  = new LineSegment(t1.getXLoc(), t1.getYLoc(), t2.getXLoc(), t2.getYLoc());
		line_segment.view(DEFAULT, mode);
	}

	public static void M_unViewLineSegment (ITokenLoc t1, ITokenLoc t2) {
		LineSegment line_segment  = new LineSegment(t1.getXLoc(), t1.getYLoc(), t2.getXLoc(), t2.getYLoc());
		line_segment.unView();
	}


	public static void viewLineSegment (float x1, float y1, float x2, float y2) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewLineSegment(x1, y1, x2, y2);
		} else {
			DebugOutput.println("viewLineSegment called on non GraphicsViewer");
		}
	}

	public static void viewLineSegment (float x1, float y1, float x2, float y2, long mode) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewLineSegment(x1, y1, x2, y2, DEFAULT, mode);
		} else {
			DebugOutput.println("viewLineSegment called on non GraphicsViewer");
		}
	}

	public static void unViewLineSegment (float x1, float y1, float x2, float y2) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).unViewLineSegment(x1, y1, x2, y2);
		} else {
			DebugOutput.println("unViewLineSegment called on non GraphicsViewer");
		}
	}
	
	public static void unViewLineSegment (IPoint p1, IPoint p2) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).unViewLineSegment(p1.getXf(), p1.getYf(), p2.getXf(), p2.getYf());
		} else {
			DebugOutput.println("viewLineSegment called on non GraphicsViewer");
		}
	}
	
	public static void viewCircle (float x, float y, float radius) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewCircle(x, y, radius);
		} else {
			DebugOutput.println("viewCircle called on non GraphicsViewer");
		}
	}

	/**
	 * A viewing error is printed as a stack trace and not rethrown.
	 */
	public static void viewPolygon (Polygon p, long mode) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			try {
				((GraphicsViewer) theViewer).view(p, DEFAULT, mode);
			} catch (ViewingException e) {
				e.printStackTrace();
			}
		} else {
			DebugOutput.println("viewCircle called on non GraphicsViewer");
		}
	}

	public static void M_viewLineSegment (float x1, float y1, float x2, float y2, long mode) {
		LineSegment line_segment  = new LineSegment(x1, y1, x2, y2);
		line_segment.view(DEFAULT, mode);
	}

	public static void M_unViewLineSegment (float x1, float y1, float x2, float y2) {
		LineSegment line_segment  = new LineSegment(x1, y1, x2, y2);
		line_segment.unView();
	}

	public static void M_viewCircle (float x, float y, float radius) {
		Circle aCircle = new Circle(x, y, radius);
		aCircle.view();
	}

	public static void M_viewCircle (float x, float y, float radius, long perspective, long mode) {
		Circle aCircle = new Circle(x, y, radius);
		aCircle.view(perspective, mode);
	}

	public static void M_viewCircle (float x, float y, float radius, long mode) {
		Circle aCircle = new Circle(x, y, radius);
		aCircle.view(DEFAULT, mode);
	}

	public static void M_viewCircle (IPoint ipoint, float radius, long mode) {
		Circle aCircle = new Circle(ipoint.getXf(), ipoint.getYf(), radius);
		aCircle.view(DEFAULT, mode);
	}

	public static void M_unViewCircle (float x, float y, float radius) {
		Circle aCircle = new Circle(x, y, radius);
		aCircle.unView();
	}

	public static void M_unViewCircle (IPoint ipoint, float radius) {
		Circle aCircle = new Circle(ipoint.getXf(), ipoint.getYf(), radius);
		aCircle.unView();
	}

	public static void unViewCircle (float x, float y, float radius) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).unViewCircle(x, y, radius);
		} else {
			DebugOutput.println("unViewCircle called on non GraphicsViewer");
		}
	}

	public static void unViewCircle (IPoint ipoint, float radius) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).unViewCircle(ipoint.getXf(), ipoint.getYf(), radius);
		} else {
			DebugOutput.println("unViewCircle called on non GraphicsViewer");
		}
	}

	public static void viewCircle (float x, float y, float radius, long l_mode) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewCircle(x, y, radius, l_mode);
		} else {
			DebugOutput.println("viewCircle called on non GraphicsViewer");
		}
	}

	public static void viewCircle (IPoint ipoint, float radius, long l_mode) {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (theViewer instanceof GraphicsViewer) {
			((GraphicsViewer) theViewer).viewCircle(ipoint.getXf(), ipoint.getYf(), radius, l_mode);
		} else {
			DebugOutput.println("viewCircle called on non GraphicsViewer");
		}
	}

	/**
	 * Draws the diagonal from (x-d, y+d) to (x+d, y-d); together with vlsr it forms an X. At (10,
	 * 10) with d 3 this gives (7, 13) to (13, 7), and vlsr gives (7, 7) to (13, 13).
	 */
	public static void vlsl (Point point, int d, long mode) {
		M_viewLineSegment(point.getXf() - d, point.getYf() + d, point.getXf() + d, point.getYf() - d, mode);
	}
	
	/**
	 * Removes what vlsl drew for the same point and d.
	 */
	public static void uvlsl (Point point, int d) {
		M_unViewLineSegment(point.getXf() - d, point.getYf() + d, point.getXf() + d, point.getYf() - d);
	}

	public static void vlsr (Point point, int d, long mode) {
		M_viewLineSegment(point.getXf() - d, point.getYf() - d, point.getXf() + d, point.getYf() + d, mode);
	}

	public static void uvlsr (Point point, int d) {
		M_unViewLineSegment(point.getXf() - d, point.getYf() - d, point.getXf() + d, point.getYf() + d);
	}
	

	/**
	 * Adds each token to the pane's display list with the flag false and repaints once at the end.
	 * A null list, or no graphics pane, makes it return without drawing.
	 */
	public static void viewTokens (DList token_list) {
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		viewTokens(iterator);
	}

	public static void viewTokens (OrderedSet token_list) {
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		viewTokens(iterator);
	}

	public static void viewTokens (Enumeration iterator) {
		if (iterator == null) return ;
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		while (iterator.hasMoreElements()) {
			IPPDRoot token = (IPPDRoot) iterator.nextElement();
			iw.addNewDisplayObject(token, false);
		}
		iw.repaint();
	}

	public static void viewTokens (Iterator<? extends IPPDRoot> iterator) {
		if (iterator == null) return ;
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		while (iterator.hasNext()) {
			IPPDRoot token = (IPPDRoot) iterator.next();
			iw.addNewDisplayObject(token, false);
		}
		iw.repaint();
	}

	public static void viewTokens (DList token_list, long perspective, long mode) {
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		viewTokens(iterator, perspective, mode);
	}

	public static void viewTokens (OrderedSet token_list, long perspective, long mode) {
		Enumeration iterator = (Enumeration) token_list.elements();
		viewTokens(iterator, perspective, mode);
	}

	/**
	 * Sets each token's perspective and mode before adding it, so the single repaint draws it that
	 * way.
	 */
	public static void viewTokens (Enumeration iterator, long perspective, long mode) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (iterator == null) return ;
		while (iterator.hasMoreElements()) {
			IPPDRoot token = (IPPDRoot) iterator.nextElement();
			iw.setViewPerspectiveMode(token, perspective, mode);
			iw.addNewDisplayObject(token, false);
		}
		iw.repaint();
	}

	public static void viewTokens (Iterator<? extends IPPDRoot> iterator, long perspective, long mode) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (iterator == null) return ;
		while (iterator.hasNext()) {
			IPPDRoot token = (IPPDRoot) iterator.next();
			iw.setViewPerspectiveMode(token, perspective, mode);
			iw.addNewDisplayObject(token, false);
		}
		iw.repaint();
	}

	/**
	 * The Iterable and array overloads forward to the iterator versions. Arrays are wrapped with
	 * Arrays.asList, a list view backed by the array.
	 */
	public static void viewTokens (Iterable<? extends IPPDRoot> iterable, long perspective, long mode) {
		if (iterable == null) return ;
		Iterator<? extends IPPDRoot> it = (Iterator<? extends IPPDRoot>) iterable.iterator();
		viewTokens(it, perspective, mode);
	}

	public static <T extends IPPDRoot> void viewTokens(T[] objArray) {
		viewTokens(Arrays.asList(objArray));
	}

	public static <T extends IPPDRoot> void viewTokens(T[] objArray, long perspective, long mode) {
		viewTokens(Arrays.asList(objArray), perspective, mode);
	}

	public static void viewTokens (Iterable<? extends IPPDRoot> iterable) {
		if (iterable == null) return ;
		Iterator<? extends IPPDRoot> it = (Iterator<? extends IPPDRoot>) iterable.iterator();
		viewTokens(it);
	}

	/**
	 * Without a perspective, tokens are removed from the display list entirely.
	 */
	public static void unViewTokens (DList token_list) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		while (iterator.hasMoreElements()) {
			IPPDRoot token = (IPPDRoot) iterator.nextElement();
			iw.removeDisplayObject(token);
		}
		iw.repaint();
	}

	public static void unViewTokens (Iterator<? extends IPPDRoot> iterator) {
		InteractionPane iw = s.getInteractionPane();
		if (iw == null) return ;
		if (iterator == null) return ;
		while (iterator.hasNext()) {
			IPPDRoot token = (IPPDRoot) iterator.next();
			iw.removeDisplayObject(token);
		}
		iw.repaint();
	}

	public static void unViewTokens (Iterable<? extends IPPDRoot> tokens) {
		if (tokens == null) return ;
		Iterator<? extends IPPDRoot> it = (Iterator<? extends IPPDRoot>) tokens.iterator();
		unViewTokens(it);
	}

	public static <T extends IPPDRoot> void unViewTokens (T[] tokens) {
		unViewTokens(Arrays.asList(tokens));
	}
	
	public static <T extends IPPDRoot> void unViewTokens (T[] tokens, long perspective) {
		unViewTokens(Arrays.asList(tokens), perspective);
	}

	public static void unViewTokens (OrderedSet token_list) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		while (iterator.hasMoreElements()) {
			IPPDRoot token = (IPPDRoot) iterator.nextElement();
			iw.removeDisplayObject(token);
		}
		iw.repaint();
	}

	/**
	 * With a perspective, only that view mode is unset and the token stays in the display list;
	 * the seed runs rely on this to clear perspective-2 results and TOKEN flashes separately.
	 */
	public static void unViewTokens (DList token_list, long perspective) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		while (iterator.hasMoreElements()) {
			IPPDRoot token = (IPPDRoot) iterator.nextElement();
			iw.unsetViewPerspectiveMode(token, perspective);
		}
		iw.repaint();
	}

	public static void unViewTokens (Iterator<? extends IPPDRoot> iterator, long perspective) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (iterator == null) return ;
		while (iterator.hasNext()) {
			IPPDRoot token = (IPPDRoot) iterator.next();
			iw.unsetViewPerspectiveMode(token, perspective);
		}
		iw.repaint();
	}

	public static void unViewTokens (Iterable<? extends IPPDRoot> tokens, long perspective) {
		if (tokens == null) return ;
		Iterator<? extends IPPDRoot> it = (Iterator<? extends IPPDRoot>) tokens.iterator();
		unViewTokens(it, perspective);
	}

	public static void unViewTokens (OrderedSet token_list, long perspective) {
		InteractionPane iw = getInteractionPane();
		if (iw == null) return ;
		if (token_list == null) return ;
		Enumeration iterator = (Enumeration) token_list.elements();
		while (iterator.hasMoreElements()) {
			IPPDRoot token = (IPPDRoot) iterator.nextElement();
			iw.unsetViewPerspectiveMode(token, perspective);
		}
		iw.repaint();
	}




	public static DList casToCOs (DList ca_list) {
		return CurvilinearObject.casToCOs(ca_list);
	}

	public static DList gatherCOsEnds (DList co_list) {
		return CurvilinearObject.gatherICOsEnds_dl(co_list);
	}

	public static DList gatherIDipolesEnds (DList idipole_list) {
		return LSegmentToken.gatherIDipolesEnds(idipole_list);
	}

	public static void linkCOs (DList co_list) {
		SimpleEndLink.linkCOs(co_list);
	}

	public static void linkCOs (ArrayList<CurvilinearObject> co_list) {
		SimpleEndLink.linkCOs(Util.arrayListToDList(co_list));
	}
 
	public static void clearLinks (DList object_list) {
		RufObject.clearLinks(object_list);
	}

	public static void clearLinks (ArrayList<CurvilinearObject> co_list) {
		RufObject.clearLinks(co_list);
	}
 
	public static void clearCOsEndLinks (DList object_list) {
		CurvilinearObject.clearICOsEndLinks_dl(object_list);
	}

	public static void clearCOsEndLinks (ArrayList<CurvilinearObject> object_list) {
		CurvilinearObject.clearICOsEndLinks(object_list);
	}
 
	public static DList alignmentGroupCOs (DList co_list) {
		return CurvilinearObject.alignmentGroupCOsDL(co_list);
	}
	
	public static DList extendedGroupCOs (DList co_list) {
		return CurvilinearObject.extendedGroupCOs(co_list);
	}
 
	public static DList alignmentAndExtendedGroupCOs (DList co_list) {
		return CurvilinearObject.alignmentAndExtendedGroupCOs(co_list);
	}
 



	public void viewLoc (float x, float y) {
		Point point = new Point(x, y);
		point.view();
	}

	/**
	 * Installs mouseAddPoint, records the pane in global_iw and starts a fresh utility_list.
	 * Points arrive later, one per click, so the method returns null and callers read
	 * s.utility_list afterwards.
	 */
	public static DList mouseInputPoints () {
		InteractionPane iw = getInteractionPane();
		global_iw =iw;
		iw.setMouseFunction(mouseAddPoint);
		utility_list = new DList();
		return null;
	}


	/**
	 * Returns the list it stores, so a script can assign and pass the list on in one expression.
	 */
	public static DList setTokenList (DList t_list) {
		return s_token_list = t_list;
	}

	/**
	 * Stores the ends for the handler, gives the pane a clone to display, then blocks at the
	 * pauser so clicks can be made before the script continues.
	 */
	public static void mouseTestTwoEndsGeometry (DList end_list) {
		s_token_list = end_list;
		InteractionPane iw = getInteractionPane();
		iw.setMouseFunction(testTwoEndsGeometry);
		iw.setDisplayObjects((DList) s_token_list.clone());
		DebugOutput.println("Pausing for mouseTestTwoTokensGeometry, type 1 to continue");
		s.pause();
	}

	public static void describeTokens (DList t_list) {
		Enumeration iterator = t_list.elements();
		while (iterator.hasMoreElements()) {
			PPDRoot t = (PPDRoot) iterator.nextElement();
			t.describe();
		}
	}

	public static void describeTokens (Collection t_list) {
		Iterator iterator = t_list.iterator();
		while (iterator.hasNext()) {
			PPDRoot t = (PPDRoot) iterator.next();
			t.describe();
		}
	}
	
	/**
	 * The describe handler needs no token list, so s_token_list is left unchanged here.
	 */
	public static void mouseDescribeTokens (DList t_list) {
		InteractionPane iw = getInteractionPane();
		iw.setMouseFunction(describe);
		iw.setDisplayObjects((DList) t_list.clone());
		DebugOutput.println("Pausing for mouseDescribeTokens, type 1 to continue");
		s.pause();
	}

	/**
	 * Returns at once without pausing, so the script keeps running while clicks are handled.
	 */
	public static void mouseTestAlignmentGrouping (DList cos_list) {
		InteractionPane iw = getInteractionPane();
		iw.setMouseFunction(alignmentGroupFromSeed);
		s_token_list = cos_list;
		iw.setDisplayObjects((DList) cos_list.clone());
		DebugOutput.println("Pausing for mouseTestAlignmentGrouping, type 1 to continue");
	}

	/**
	 * Returns null when the default viewer is not a GraphicsViewer. Helpers that check for null
	 * then do nothing; others, such as getDisplayPanel and the mouse setup methods, use the result
	 * directly.
	 */
	public static InteractionPane getInteractionPane () {
		Viewer theViewer = Viewer.getDefaultViewer();
		if (!(theViewer instanceof GraphicsViewer)) return null;
		GraphicsViewer theGViewer = (GraphicsViewer) theViewer;
		return theGViewer.getInteractionPane();
	}

	public static void printRawList (DList list) {
		Util.printRawList(list);
	}

	public static void printRawStack (Stack stack) {
		Util.printRawStack(stack);
	}

	/**
	 * Walks both lists in step, driven by the first, and describes each pair along with its curve
	 * arrays and head and tail ends. The second list needs at least as many elements as the first;
	 * any extra elements in it are ignored.
	 */
	public static void compareCOListsInDetail (DList co_list1, DList co_list2) {
		Enumeration it1 = co_list1.elements();
		Enumeration it2 = co_list2.elements();
		while (it1.hasMoreElements()) {
			CurvilinearObject co1 = (CurvilinearObject) it1.nextElement();
			CurvilinearObject co2 = (CurvilinearObject) it2.nextElement();
			EndToken h1 = co1.getHeadEnd();
			EndToken t1 = co1.getTailEnd();
			EndToken h2 = co2.getHeadEnd();
			EndToken t2 = co2.getTailEnd();
			DebugOutput.println("\nco1: " + co1.toString() + " co2: " + co2.toString());
			co1.describe();
			co2.describe();
			co1.getCurveArray().describe();
			co2.getCurveArray().describe();
			DebugOutput.print("\n");
			h1.describe();
			h2.describe();
			DebugOutput.print("\n");
			t1.describe();
			t2.describe();
		}
	}

	/**
	 * Every element must be an EndToken with a primary parent. Prints the count, then each end
	 * with its parent, ten per row.
	 */
	public static void printEndsListWithParents (DList list) {
		int cnt = 1;
		Enumeration iterator = list.elements();
		DebugOutput.print(" " + list.size() + " elements:");
		while (iterator.hasMoreElements()) {
			RufObject element = (RufObject) iterator.nextElement();
			DebugOutput.print("    " + element.toString() + " " + ((EndToken) element).getPrimaryParent().toString());
			if ((cnt++ % 10) == 0) DebugOutput.print("\n");
		}
		DebugOutput.print("\n");
	}



	public static DList cpgs1;
	public static DList cpgs2;
	public static DList cpgs3;
	public static DList cpgs4;
	public static DList ogs;
	public static DList cwogs;
	public static DList ccwogs;
	public static DList cpos1;
	public static DList cpos2;
	public static DList cpos3;
	public static DList cpos4;
	public static DList cpos;
	public static DList dcpos;
	public static DList ungobbled_cos;
	public static DList cos_alex;
	public static DList open_path_cos;
	public static DList dominant_cpos;
	public static DList containments;
	public static DList possible_containees;

}
