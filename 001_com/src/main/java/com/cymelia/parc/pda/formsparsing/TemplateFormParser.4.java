package com.cymelia.parc.pda.formsparsing;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering2.HierarchicalClustering;
import com.cymelia.parc.pda.clustering2.ISimpleCluster2;
import com.cymelia.parc.pda.clustering2.SimpleClusterNode;
import com.cymelia.parc.pda.clustering2.TextLineLayoutClusterNode;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TableField;
import com.cymelia.parc.pda.tokens.TableRow;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class TemplateFormParser extends PPDRoot implements IFormsParser {

public int m_bitmap_width;
public ArrayList<ITextField> m_full_width_text_lines;
public double m_global_scaling_factor;
public ArrayList<TextObject> m_tos;
/**
 * Compared against the line found below a single-line table region, which is skipped if it
 * matches.
 */
public ITextField m_hcfa_fedid_text_line;

// Splits the text objects of a text line at the given character boundaries; each split text object
// is collected together with its fragments into to_fragmentation.
public void possiblyBreakUpTextObjectsAtBoundaries(ArrayList<TextObject> tl_tos, 
		ArrayList<Integer> boundary_list,
		ArrayList<ArrayList<TextObject>> to_fragmentation,
		int[] char_index_to_to_index_map,
		int n_chars, int n_tos) {
	int left_split_char_index_in_obsolete_to = 0;
	TextObject obsolete_to = null;
	TextObject left_new_fragment_to = null;
	ArrayList<TextObject> obsolete_to_chars = null;
	// Boundaries must run left to right, because the split position within a text object carries
	// over from one boundary to the next.
	Collections.sort(boundary_list);
	ArrayList<TextObject> this_to_fragmentation = new ArrayList();
	for (int ith_boundary_index = 0; 
	ith_boundary_index < boundary_list.size(); 
	ith_boundary_index++) {
		int boundary_index = boundary_list.get(ith_boundary_index);
		int left_token_index, right_token_index;
		// A boundary index b cuts between char b and char b+1. An index of -1 cuts before the
		// first char and never splits anything.
		if (boundary_index < 0) {
			left_token_index = -1;
		} else {
			left_token_index = char_index_to_to_index_map[boundary_index];
		}
		if (boundary_index < 0) {
			right_token_index = 0;
		} else if (boundary_index < n_chars-1) {
			right_token_index = char_index_to_to_index_map[boundary_index+1];
		} else {
			right_token_index = n_tos;
		}
		// Left and right sides belong to different text objects, so the cut falls on an object
		// edge. If an object is mid-split, its remaining chars become the last fragment.
		if (left_token_index >= 0 && left_token_index != right_token_index && obsolete_to != null) {
			// Boundary at the end of a split text object: emit its last fragment
			if (left_split_char_index_in_obsolete_to != 0) {
				ArrayList<TextObject> new_fragment_to_chars = Util.nthCdr(left_split_char_index_in_obsolete_to, obsolete_to_chars);
				TextObject new_fragment_to = TextObject.assembleTextObjectFromCharTOs(new_fragment_to_chars);
				new_fragment_to.setIsPreceededBySpace(false);
				left_new_fragment_to.setIsFollowedBySpace(false);
				this_to_fragmentation.add(new_fragment_to);
				// Each entry of to_fragmentation holds the original text object first, then its
				// fragments in left-to-right order.
				to_fragmentation.add(this_to_fragmentation);
				this_to_fragmentation =  new ArrayList();
				left_split_char_index_in_obsolete_to = 0;
				obsolete_to = null;
				left_new_fragment_to = null;
			}
		} else if (left_token_index >= 0 && left_token_index == right_token_index) {
			// Boundary inside a text object: split off the fragment up to this boundary
			obsolete_to = tl_tos.get(left_token_index);
			obsolete_to_chars = obsolete_to.getChars();
			if (obsolete_to_chars == null) {
				obsolete_to.synthesizeSelfCharTOs();
				obsolete_to_chars = obsolete_to.getChars();
			}
			// The original object is added once, on its first inner boundary only.
			if (this_to_fragmentation.size() == 0) {
				this_to_fragmentation.add(obsolete_to);
			}
			// set up for the next iteration
			int right_split_char_index_in_obsolete_to = 0;
			// Counts back from the boundary over chars of the same text object. This gives how
			// many of its chars lie at or before the cut. For an object on chars 5..9 and boundary
			// 7, the count is 3 (chars 5, 6, 7).
			for (int ii = boundary_index; ii >= 0; ii--) {
				if (char_index_to_to_index_map[ii] == left_token_index) {
					right_split_char_index_in_obsolete_to += 1;
				} else {
					break;
				}
			}
			// Takes the chars between the previous cut and this one. With the previous split index
			// at 0 and a count of 3, the fragment is the object's first 3 chars. A second boundary
			// at 8 would then yield 1 char.
			ArrayList<TextObject> new_fragment_to_chars = Util.firstn(right_split_char_index_in_obsolete_to - left_split_char_index_in_obsolete_to, 
					Util.nthCdr(left_split_char_index_in_obsolete_to, obsolete_to_chars));
			TextObject new_fragment_to = TextObject.assembleTextObjectFromCharTOs(new_fragment_to_chars);
			new_fragment_to.setIsFollowedBySpace(false);
			// Only fragments after the first get setIsPreceededBySpace(false).
			if (left_new_fragment_to != null) {
				new_fragment_to.setIsPreceededBySpace(false);
			}
			this_to_fragmentation.add(new_fragment_to);
			// The next fragment starts where this one ended.
			left_split_char_index_in_obsolete_to = right_split_char_index_in_obsolete_to;
			left_new_fragment_to = new_fragment_to;
		}
	}
}
/**
 * For each date found, adds a cut before its first index and one after its ending index. A date at
 * 4..13 gives boundaries 3 and 13, and duplicates are skipped. A date at index 0 adds -1.
 */
public void addFragmentationBoundariesForTextDatePattern(String tl_text, ArrayList<Integer> boundary_list) {
	ArrayList<int[]> date_indices = Util.findIndicesOfDateInString(tl_text);
	Iterator<int[]> date_string_iterator = date_indices.iterator();
	while (date_string_iterator.hasNext()) {
		int[] date_string_spec = date_string_iterator.next();
		int starting_index = date_string_spec[0];
		int ending_index = date_string_spec[1];
		if (!boundary_list.contains(starting_index-1)) {
			boundary_list.add(starting_index-1);
		}
		if (!boundary_list.contains(ending_index)) {
			boundary_list.add(ending_index);
		}
	}
}

public ArrayList getTextObjects() {
	return m_tos;
}

public double m_hcfa_tllc_runtime_score_cost_threshold = 1.2;
public void setHCFA_TLLC_RuntimeScoreCostThreshold(double val) { m_hcfa_tllc_runtime_score_cost_threshold = val; }
public double m_hcfa_tllc_final_score_cost_threshold = 0.35;
public void setHCFA_TLLC_FinalScoreCostThreshold(double val) { m_hcfa_tllc_final_score_cost_threshold = val; }
public double m_hcfa_tllc_stability_threshold = 0.1;
public void setHCFA_TLLC_StabilityThreshold(double val) { m_hcfa_tllc_stability_threshold = val; }
public ArrayList<TextLineLayoutClusterNode> m_ok_tllcns2;
public ArrayList<TextColumn> m_full_width_text_columns;
public ITextField m_first_table_region_itf;

public HierarchicalClustering m_hc;
public ArrayList<TextLineLayoutClusterNode> m_leaf_tllcns;
public ArrayList<ITextField> m_itfs;

/**
 * Passes no FEDID line, so the table top falls back to the absolute target.
 */
public TableField findHCFATableRegion(DList tos) {
	ArrayList<TextObject> text_objects = Util.dListToArrayList(tos);
	return findHCFATableRegion(text_objects, null);
}
public TableField findHCFATableRegion(ArrayList<TextObject> text_objects,
    		ITextField fedid_text_line) {
// The full-width lines are rebuilt from the text objects only when they were not set beforehand.
if(m_full_width_text_lines == null) {
	DebugOutput.println("TemplateFormParser.findHCFATableRegion is calling formFullWidthTextLinesFromITextFields, which is unusual");
	m_full_width_text_lines = TextColumn.formFullWidthTextLinesFromITextFields(text_objects);
}
// Clustering still runs with a width of 0, after only a warning.
if (m_bitmap_width == 0) {
	DebugOutput.println("Warning: findHCFATableRegion sees m_bitmap_width = 0 so clustering will not work ");
}
float min_fwtl_width = 50.0f;
// Lines narrower than 50 are dropped before clustering. Only the first list of the filter result
// is used.
ArrayList<ITextField> not_too_narrow_fwtls = BoundingBox.filterIBBoxesBySizeTolOR(m_full_width_text_lines, min_fwtl_width, 100000.0f, 0.0f, 10000.0f)[0];

ArrayList<TextLineLayoutClusterNode> leaf_tllcns = TextLineLayoutClusterNode.convertITextFieldsToLeafNodes((ArrayList) not_too_narrow_fwtls, m_bitmap_width);
m_leaf_tllcns = leaf_tllcns;
HierarchicalClustering hc = new HierarchicalClustering();
m_hc = hc;
// The runtime threshold bounds merging during clustering. The final threshold is applied
// afterwards, when pruning.
hc.setScoreThreshold(m_hcfa_tllc_runtime_score_cost_threshold);
hc.setPrintEveryNthStep(100000000);
TextLineLayoutClusterNode root_tllcn = (TextLineLayoutClusterNode) hc.runTreeClustering((ArrayList) leaf_tllcns);
ArrayList<ISimpleCluster2> root_clusters = hc.getRootClusters();
// Only non-leaf clusters are kept, pruned first by final score, then by stability.
ArrayList<ISimpleCluster2> tllcns = HierarchicalClustering.collectNonleafDescendants(root_clusters); 
ArrayList<ISimpleCluster2> ok_tllcns1 = HierarchicalClustering.pruneClustersByScore(tllcns, m_hcfa_tllc_final_score_cost_threshold);
ArrayList<ISimpleCluster2> ok_tllcns2 = HierarchicalClustering.pruneClustersByStability(ok_tllcns1,
		m_hcfa_tllc_stability_threshold);
m_ok_tllcns2 = (ArrayList<TextLineLayoutClusterNode>) (ArrayList) ok_tllcns2;
ArrayList<TextColumn> full_width_text_columns = (ArrayList<TextColumn>) (ArrayList) SimpleClusterNode.getSCNsClusterObjects(ok_tllcns2);
m_full_width_text_columns = full_width_text_columns;
// Candidates are the surviving columns plus every full-width line not in any of them. Each line is
// offered either alone or inside a column.
ArrayList<ITextField> itfs = new ArrayList();
itfs.addAll(full_width_text_columns);
ArrayList<ITextField> full_width_text_columns_support_text_lines = TextColumn.gatherAllTextLinesFromTextColumns(full_width_text_columns);
ArrayList<ITextField> ungrouped_full_width_text_lines = Util.setDifference(m_full_width_text_lines, full_width_text_columns_support_text_lines);
itfs.addAll(ungrouped_full_width_text_lines);
m_itfs = itfs;

// Must run before chooseTargetITextFieldFromCandidates, which reads the vector. Positions are
// scaled by m_global_scaling_factor.
setupHCFATableRegionTargetFeatureVector(m_global_scaling_factor, fedid_text_line);
ITextField table_region_itf = chooseTargetITextFieldFromCandidates(itfs, m_hcfa_table_region_target_feature_vector);
m_first_table_region_itf = table_region_itf;
TableField refined_table_region_itf = refineHCFATableRegion(table_region_itf, m_full_width_text_lines);
return refined_table_region_itf;
}

/**
 * Returns null for a null region or for a region that is neither a TextLine nor a TextColumn.
 */
public TableField refineHCFATableRegion(ITextField est_table_region_itf, ArrayList<ITextField> full_width_text_lines) {
	ITextField top_half_tl = null;
	ITextField bottom_half_tl = null;
	DList est_table_region_support_fwtls = null, leftover_fwtls;
	if (est_table_region_itf instanceof TextLine) {
		ArrayList<ITextField> est_table_region_support_fwtls_al = new ArrayList();
		est_table_region_support_fwtls = new DList();
		est_table_region_support_fwtls.add(est_table_region_itf);
	} else if (est_table_region_itf instanceof TextColumn) {
		TextColumn est_table_region_tc = (TextColumn) est_table_region_itf;
		est_table_region_support_fwtls = est_table_region_tc.getTextLines();		
	} else if (est_table_region_itf == null) {
		DebugOutput.println("refineHCFATableRegion returning null");
		return null;
	}
	// The leftover lines are used only for display in the final branch.
	leftover_fwtls = Util.setDifference(Util.arrayListToDList(full_width_text_lines), est_table_region_support_fwtls);
	
	if (est_table_region_itf instanceof TextLine) {
		// A single text line: pair it with the text line just above it, or else just below it
		ITextField est_table_region_tl = est_table_region_itf;
		ArrayList<ITextField> new_table_row_tls = new ArrayList();
		new_table_row_tls.add(est_table_region_tl);
		DList new_table_row_support_tos = (DList) est_table_region_tl.getTextObjectsDL().clone();
		new_table_row_support_tos = (DList) est_table_region_tl.getTextObjectsDL().clone();
		// Line spacing is estimated from char height. A height of 30 gives a spacing near 40 and a
		// tolerance of 20.
		double interline_spacing = est_table_region_tl.getCharHeight() * 1.333;
		top_half_tl = findTextLineAtDistAboveTextLine(est_table_region_tl, full_width_text_lines, interline_spacing, interline_spacing/2.0);
		if (top_half_tl == null) {
			bottom_half_tl = findTextLineAtDistBelowTextLine(est_table_region_tl, full_width_text_lines, interline_spacing, interline_spacing/2.0);
			// The line below is never merged when it is the FEDID line.
			if (bottom_half_tl != null && bottom_half_tl != m_hcfa_fedid_text_line) {
				new_table_row_tls.add(0, bottom_half_tl);
				new_table_row_support_tos = Util.append(new_table_row_support_tos, bottom_half_tl.getTextObjectsDL());
			}
		} else {
			new_table_row_tls.add(0, top_half_tl);
			new_table_row_support_tos = Util.append(new_table_row_support_tos, top_half_tl.getTextObjectsDL());
		}
		TableRow new_table_row = new TableRow(new_table_row_support_tos, 202);
		new_table_row.setConstituentTextLines(new_table_row_tls);
		TableField new_table_layout = TableField.constructTableFieldForRow(new_table_row);
		return new_table_layout;
	} else if (est_table_region_itf instanceof TextColumn) {
		// A text column: each of its text lines, with the half line above it, makes one table row
		TextColumn est_table_region_tc = (TextColumn) est_table_region_itf;
		double interline_spacing = est_table_region_tc.estimateInterlineInterval();
		ArrayList<TableRow> new_table_layout_table_rows = new ArrayList();
		DList est_table_region_tls = est_table_region_tc.getTextLines();
		// Rows are built in reading order.
		Sorting.sort(est_table_region_tls, TokenGeometry.m_reading_order_comparator);
		Enumeration tl_iterator = est_table_region_tls.elements();
		while(tl_iterator.hasMoreElements()) {
			ITextField est_table_region_tl = (ITextField) tl_iterator.nextElement();
			ArrayList<ITextField> new_table_row_tls = new ArrayList();
			new_table_row_tls.add(est_table_region_tl);
			DList new_table_row_support_tos = (DList) est_table_region_tl.getTextObjectsDL().clone();
			// Looks half an interval above with a quarter-interval tolerance. For an interval of
			// 40, the search point is 20 above and a line is accepted within 10.
			top_half_tl = findTextLineAtDistAboveTextLine(est_table_region_tl, full_width_text_lines, interline_spacing/2.0, interline_spacing/4.0);
			if (top_half_tl != null) {
				new_table_row_support_tos = Util.append(new_table_row_support_tos, top_half_tl.getTextObjectsDL());
				new_table_row_tls.add(0, top_half_tl);
			}
			TableRow new_table_row = new TableRow(new_table_row_support_tos, 202);
			new_table_row.setConstituentTextLines(new_table_row_tls);
			new_table_layout_table_rows.add(new_table_row);
		}
		TableField new_table_layout = TableField.constructTableFieldForRows(new_table_layout_table_rows);
		return new_table_layout;
	} else {
		DebugOutput.println("TemplateFormParser shouldn't be here A101");
		s.viewTokens(leftover_fwtls, 0, s.gray);
		((PPDRoot) est_table_region_itf).view(0, s.orange);
		return null;
	}
}
/**
 * Distance is taken between the boundingBox LR_Y values and is positive when the other line has
 * the smaller y. The candidate closest to the target interval wins, and on ties the earlier one is
 * kept. It is returned only if strictly within tolerance, and an empty list gives null. The target
 * line itself scores the full interval, so it is never picked while the tolerance is below the
 * interval.
 */
public ITextField findTextLineAtDistAboveTextLine(ITextField target_tl, ArrayList<ITextField> other_tls,
    		double target_interline_interval, double interval_tolerance) {
	double best_abs_dist = 1000000.0;
	ITextField best_other_tl = null;
	Iterator<ITextField> tl_iterator = other_tls.iterator();
	while(tl_iterator.hasNext()) {
		ITextField other_tl = tl_iterator.next();
		double this_dist = target_tl.getBoundingBox().getLR_Y() - other_tl.getBoundingBox().getLR_Y();
		double this_abs_dist = Fmath.abs( this_dist - target_interline_interval );
		if (this_abs_dist < best_abs_dist) {
			best_abs_dist = this_abs_dist;
			best_other_tl = other_tl;
		}
	}
	return ((best_abs_dist - interval_tolerance < 0) ? best_other_tl : null);
}
/**
 * Mirror of the search above, with the distance measured downward from the target line.
 */
public ITextField findTextLineAtDistBelowTextLine(ITextField target_tl, ArrayList<ITextField> other_tls,
			double target_interline_interval, double interval_tolerance) {
	double best_abs_dist = 1000000.0;
	ITextField best_other_tl = null;
	Iterator<ITextField> tl_iterator = other_tls.iterator();
	while(tl_iterator.hasNext()) {
		ITextField other_tl = tl_iterator.next();
		double this_dist = other_tl.getBoundingBox().getLR_Y() - target_tl.getBoundingBox().getLR_Y();
		double this_abs_dist = Fmath.abs( this_dist - target_interline_interval );
		if (this_abs_dist < best_abs_dist) {
			best_abs_dist = this_abs_dist;
			best_other_tl = other_tl;
		}
	}
	return ((best_abs_dist - interval_tolerance < 0) ? best_other_tl : null);
}

public double m_hcfa_table_region_cost_threshold = 1.0;
public double m_hcfa_table_region_target_xleft = 50.0;
public double m_hcfa_table_region_xleft_tol = 300.0;
public double m_hcfa_table_region_xleft_cost_factor = 0.1;
public double m_hcfa_table_region_target_ytop = 1500.0;
public double m_hcfa_table_region_ytop_tol         = 150.0;
public double m_hcfa_table_region_ytop_tight_tol   = 100.0;
public double m_hcfa_table_region_ytop_cost_factor = 0.10;
public double m_hcfa_table_region_ytop_highconf_cost_factor = 0.2;
public double m_hcfa_table_dist_above_fedid_line = 400.0;
public double m_hcfa_table_dist_above_fedid_line_show_offset = 0.0;

public double m_hcfa_table_region_target_width = 1600.0;
public double m_hcfa_table_region_width_tol = 600.0;
public double m_hcfa_table_region_width_cost_factor = 0.05;
public double m_hcfa_table_region_target_height = 0.0;
public double m_hcfa_table_region_height_tol = 0.0;
public double m_hcfa_table_region_height_cost_factor = -0.01;
public double m_hcfa_table_region_target_text_density_score = 0.4;
public double m_hcfa_table_region_text_density_score_cost_factor = -10.0;
/**
 * Must match the number of slots written by setupHCFATableRegionTargetFeatureVector, indices 0 to
 * 14.
 */
public int m_hcfa_table_region_target_feature_vector_size = 15;
public double[] m_hcfa_table_region_target_feature_vector;

/**
 * Index 0 is the cost threshold. Indices 1-3, 4-6, 7-9 and 10-12 each hold a target, a tolerance
 * and a cost factor for x left, y top, width and height. Indices 13-14 hold the text density
 * target and its factor. X left target and tolerance are stored unscaled.
 */
public void setupHCFATableRegionTargetFeatureVector(double scaling_factor, ITextField fedid_text_line) {
	m_hcfa_table_region_target_feature_vector = new double[m_hcfa_table_region_target_feature_vector_size];
	m_hcfa_table_region_target_feature_vector[0] = m_hcfa_table_region_cost_threshold;
	m_hcfa_table_region_target_feature_vector[1] = m_hcfa_table_region_target_xleft;
	m_hcfa_table_region_target_feature_vector[2] = m_hcfa_table_region_xleft_tol;
	m_hcfa_table_region_target_feature_vector[3] = m_hcfa_table_region_xleft_cost_factor;
	double table_region_target_ytop;
	double ytop_cost_factor;
	double ytop_loc_tol;
	if (fedid_text_line != null) {
		// The table region top is expected at a fixed distance above the FEDID line
		table_region_target_ytop = 
			fedid_text_line.getUL_Y() -
			m_hcfa_table_dist_above_fedid_line * scaling_factor;
		// Differs from the target only by the show offset and is used only for the drawn marker.
		// With an offset of 0, it equals the target.
		double table_region_target_ytop_show =
			fedid_text_line.getUL_Y() -
			(m_hcfa_table_dist_above_fedid_line - m_hcfa_table_dist_above_fedid_line_show_offset) * scaling_factor;
		// An anchored top uses the tight tolerance (100) and the larger cost factor (0.2).
		ytop_cost_factor = m_hcfa_table_region_ytop_highconf_cost_factor;
		ytop_loc_tol = m_hcfa_table_region_ytop_tight_tol;
		// Show the target top y
		s.viewLineSegment(0, (int) table_region_target_ytop_show, 100, (int) table_region_target_ytop_show, 
				s.magenta);
	} else {
		// Without a FEDID line, the top is absolute. With a scaling factor of 0.5, the target is
		// 750 and the tolerance is 75.
		table_region_target_ytop = 
			m_hcfa_table_region_target_ytop * scaling_factor;
		ytop_cost_factor = m_hcfa_table_region_ytop_cost_factor;
		ytop_loc_tol = m_hcfa_table_region_ytop_tol;
	}
	m_hcfa_table_region_target_feature_vector[4] = table_region_target_ytop;
	m_hcfa_table_region_target_feature_vector[5] = ytop_loc_tol * scaling_factor;
	m_hcfa_table_region_target_feature_vector[6] = ytop_cost_factor;
	m_hcfa_table_region_target_feature_vector[7] = m_hcfa_table_region_target_width * scaling_factor;
	m_hcfa_table_region_target_feature_vector[8] = m_hcfa_table_region_width_tol * scaling_factor;
	m_hcfa_table_region_target_feature_vector[9] = m_hcfa_table_region_width_cost_factor;
	m_hcfa_table_region_target_feature_vector[10] = m_hcfa_table_region_target_height * scaling_factor;
	m_hcfa_table_region_target_feature_vector[11] = m_hcfa_table_region_height_tol * scaling_factor;
	m_hcfa_table_region_target_feature_vector[12] = m_hcfa_table_region_height_cost_factor;
	m_hcfa_table_region_target_feature_vector[13] = m_hcfa_table_region_target_text_density_score;
	m_hcfa_table_region_target_feature_vector[14] = m_hcfa_table_region_text_density_score_cost_factor;
}

public ITextField findHCFAPatientNameZone(DList tos) {
	ArrayList<TextObject> text_objects = Util.dListToArrayList(tos);
	return(findHCFAPatientNameZone(text_objects));
}

public DList m_find_patname_zone_tls_dl;
public ArrayList<ITextField> m_find_patname_zone_text_columns;
public ArrayList<ITextField> m_find_patname_zone_l_columns;
public ArrayList<ITextField> m_find_patname_zone_all_columns;
public ITextField m_find_patname_zone_winning_itf;
}
