package com.cymelia.parc.pda.formsparsing;

import LorroNo.Pair;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableColumnFunctionalRole;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableRowFunctionalRole;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Vertex;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.MatchComparatorByScore;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.hcfa.HCFABatchRecordFinder;
import com.cymelia.parc.pda.structureLocator.hcfa.HCFARecordModel;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TableField;
import com.cymelia.parc.pda.tokens.TableRow;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class TemplateFormParser extends PPDRoot implements IFormsParser {
    public PageModel m_page_model;
    public  ArrayList<FMZonePair> m_selected_field_zone_mappings;

    public Point m_global_registration_loc;
    public double m_global_scaling_factor;

    // expected offset, in inches, from a field model's data region to the top left of its zone
    public double m_dpi = 200.0;
    public double m_field_to_zone_tl_expected_dx_inches = 0.135;
    public double m_field_to_zone_tl_expected_dy_inches = -0.05;
    public  String[] m_detail_column_fields_for_top_line;        
    
    /**
     * Matches the row's characters against the record model and pairs each model item name with
     * the characters inside that item's matched box. Characters that land in no box stay in
     * unassigned_leftover_char_tos, which this method fills and then drains.
     */
    public ArrayList<Pair<String, ArrayList<TextObject>>> assignTextObjectsToColumnsByRepStr(ArrayList<TextObject> row_text_objects, 
    		 TableFieldModel table_field_model, 
    		 HashSet<TextObject> unassigned_leftover_char_tos) {
    	ArrayList<Pair<String, ArrayList<TextObject>>> ret = new ArrayList<Pair<String, ArrayList<TextObject>>>(); // the main return value
    	
    	ArrayList<TextObject> row_tos_clone = TextObject.cloneTextObjects(row_text_objects);
    	
    	ArrayList<TextObject> chars = TextObject.collectTextObjectsChars(row_tos_clone);
    	// Every character starts out as leftover and is removed only when some column takes it. If
    	// no match is found, all of them remain.
    	unassigned_leftover_char_tos.addAll(chars);
    	
    	// Only the x of the registration point is used as the shift. The scale is narrowed to
    	// float for the context and record calls.
    	float x_shift = m_global_registration_loc.getXf();
    	float scale = (float) m_global_scaling_factor;
    	
    	// record sized context with boxes translated and scaled to where they are to look for the main record, and reverse applied
    	Context candidate_context = new Context(m_page_model.m_tableParsingParams.m_RefBlocks, (ArrayList) chars);  // the translated and scaled characters
    	// The context is moved into the frame where the record model looks for the record.
    	// Matching must run on this shifted context.
    	candidate_context.translateAndScale(x_shift, scale);
    	
    	HCFARecordModel rm = new HCFARecordModel(m_page_model.m_tableParsingParams);

    	ArrayList<RecordMatch> matches = rm.findAllBestMatches(candidate_context);
    	// Locate best matching lower (payment line item) record
    	Collections.sort(matches, new MatchComparatorByScore());
    	
    	if (matches.size() == 0) {
    		DebugOutput.println("Something wrong in TemplateFormParser.assignTextObjectsToColumnsByRepStr, no matches found");
    		// With no match the caller still gets 16 entries, each with an empty name and a null
    		// list. The leftover set then holds every character.
    		for (int i=0; i < 16; i++) {
    			ret.add(new Pair<String, ArrayList<TextObject>>("", null));
    		}
    		return ret;
    	}
    	
    	Record best_match = matches.get(0).matchingRecord();

    	best_match = HCFABatchRecordFinder.unTranslatedAndScaled(best_match, x_shift, scale);

    	// The record and the context are both brought back to page coordinates here, so the
    	// containment test below compares boxes in the same frame.
    	candidate_context.unTranslateAndScale(x_shift, scale);
    	
    	// assign each text object to a column based on bbox, and pair the model column name
    	// with the list of text objects found in it
    	for (int fr_i = 0; fr_i < best_match.nFields(); fr_i++) {
    		// Field i of the match takes item name i. This relies on getItemNames() having at
    		// least nFields() entries.
    		String fr_name = rm.getItemNames()[fr_i];

    		Rectangle r = new Rectangle(best_match.field(fr_i).getBoundingBox().rectangle());

    		// Each side grows by half the average text height. For a height of 20, the box gains
    		// 10 on every side, so it is 20 wider and 20 taller.
    		r.grow(Math.round(candidate_context.m_averageTextHeight / 2.0F),
    				Math.round(candidate_context.m_averageTextHeight / 2.0F));

    		ArrayList<TextObject> tos = new ArrayList<TextObject>();

    		for (int j=0; j < candidate_context.m_textBoxes.size(); j++) {
    			ITextField char_to = candidate_context.m_textBoxes.get(j);
    			// A character must lie wholly inside the grown box. One that fits two overlapping
    			// boxes is added to both columns.
    			if (r.contains(char_to.getBBox().rectangle())) {
    				if (char_to instanceof TextObject) {
    					tos.add((TextObject) char_to);
    					unassigned_leftover_char_tos.remove(char_to);
    				}
    			}
    		}
    		ret.add(new Pair<String, ArrayList<TextObject>>(fr_name, tos));
    	}

    	return ret;
    }

    public static void showLineItemParsingPairsResult(ArrayList<Pair<String, ArrayList<TextObject>>> pairs) {
    	long column_color = GraphicsViewerInternal.sm_l_red;

    	for (Iterator<Pair<String, ArrayList<TextObject>>> pair_iterator = pairs.iterator(); pair_iterator.hasNext();) {
			Pair<String, ArrayList<TextObject>> pair = pair_iterator.next();
			String col_name = (String) pair.first;
			ArrayList<TextObject> tos = (ArrayList) pair.second;

			// show the result of the assignment
			s.viewTokens(tos, 0L, column_color);

			// Colours cycle red, blue, green, red so that adjacent columns differ on screen.
			if (column_color == GraphicsViewerInternal.sm_l_red) {
				column_color = GraphicsViewerInternal.sm_l_blue;
			} else if (column_color == GraphicsViewerInternal.sm_l_blue) {
				column_color = GraphicsViewerInternal.sm_l_green;
			} else if (column_color == GraphicsViewerInternal.sm_l_green) {
				column_color = GraphicsViewerInternal.sm_l_red;
			}
		}    	
    }

    
   /**
    * Lays out each table row as an optional upper line plus a lower line and maps the text in them
    * onto column roles. Upper-line columns come from m_detail_column_fields_for_top_line; the
    * lower line takes every other column.
    */
   public TableFieldInterpretation assignTabularLineItemsToColumnModelsSimple(PageInterpretation pi, TableFieldModel table_field_model,TableField table_field) {
	   
	   int row_index = 0;
	   TableFieldInterpretation tfi = new TableFieldInterpretation(pi, table_field_model, 2); // deal with rows

	   // allocate storage for this table
	   int num_record_rows = table_field.getRows().size();
	   ArrayList<String> all_column_names = table_field_model.gatherAllColumnNames();
	   int num_record_columns = all_column_names.size();
	   // The matrix is sized by all rows. Rows skipped below use no index, so the trailing rows
	   // can stay empty.
	   tfi.setupRoleFillmentMatrix(num_record_columns, num_record_rows);

	   // everything happens within the context of the generic table row functional roles (top line and bottom line in detail line item)
	   TableRowFunctionalRole row_fr = table_field_model.lookupTableRowFunctionalRoleByName("GENERIC_TABLE_ROW_FUNCTIONAL_ROLE");
   
	   Iterator<TableRow> table_row_iterator = table_field.getRows().iterator();
	   
	   while (table_row_iterator.hasNext()) {
		   TableRow tr = (TableRow) table_row_iterator.next();
		   ArrayList<ITextField> row_tls = tr.getConstituentTextLines();

		   if (row_tls == null) {
			   continue;
		   }
		   
		   ITextField upper_line = null;
		   ITextField lower_line = null;
		   // A single line is treated as the lower line, so the top-line columns get no mapping
		   // for this row.
		   if (row_tls.size() == 1) {
			   upper_line = null;
			   lower_line = row_tls.get(0);
		   } else if (row_tls.size() == 2) {
			   upper_line = (ITextField) row_tls.get(0);
			   lower_line = (ITextField) row_tls.get(1);
		   } else {
			   // Rows with zero or more than two lines are skipped without advancing row_index.
			   DebugOutput.println("unusual situation in TemplateFormParser.assignTabular... " + row_tls.size() + " > 1 TextLine in TextRow " + tr.toString());
			   continue;
		   }
		   
		   if (upper_line != null) {
			   // the upper line holds the columns listed in m_detail_column_fields_for_top_line
				ArrayList<String> column_name_list = new ArrayList<String>();
				
				for (int col_i=0; col_i < m_detail_column_fields_for_top_line.length; col_i++) {
					column_name_list.add(m_detail_column_fields_for_top_line[col_i]);
				}

				ArrayList<TextObject> line_tos = Util.dListToArrayList(upper_line.getTextObjectsDL());
				
				HashMap<String, ArrayList<TextObject>> col_name_to_list_hm = assignTextObjectsToColumnsTextLinesByLocOnly(line_tos, column_name_list, table_field_model); 

				// for each column model name in the record ...
				for (Iterator<String> column_name_iterator = column_name_list.iterator(); column_name_iterator.hasNext();) {
					String column_name = column_name_iterator.next();
				    int column_index = table_field_model.lookupTableColumnIndexByName(column_name);
					TableColumnFunctionalRole column_fr = table_field_model.lookupTableColumnFunctionalRoleByName(column_name);
					
					ArrayList<TextObject> col_tos = col_name_to_list_hm.get(column_name);
					
					if (col_tos != null) {
						ITextField col_itf;
						
						// A single object is mapped as is. Several objects are merged into one
						// line, and any gap under half the reference word spacing joins characters
						// into a word.
						if (col_tos.size() == 1) {
							col_itf = (ITextField) col_tos.get(0);
						} else {
							double char_spacing_threshold = estimateCharSpacingThreshold();
							col_itf = TextLine.constructTextLineFromTextObjectsThatMightBeChars(col_tos, char_spacing_threshold);
						}
								
						tfi.addRoleMapping(column_index, row_index, column_fr, row_fr, (RufConcreteObject) col_itf, "TemplateFormParser");
					}
				}

		   }
		   
			// the lower line holds all the remaining columns
			ArrayList<String> upper_column_names = new ArrayList<String>();
			
			for (int col_i=0; col_i < m_detail_column_fields_for_top_line.length; col_i++) {
				upper_column_names.add(m_detail_column_fields_for_top_line[col_i]);
			}
			// This is computed even for one-line rows, so the top-line columns are never assigned
			// from the lower line.
			ArrayList<String> lower_column_names = Util.setDifference(all_column_names, upper_column_names);

			ArrayList<TextObject> line_tos = Util.dListToArrayList(lower_line.getTextObjectsDL());
			
			HashMap<String, ArrayList<TextObject>> col_name_to_list_hm = assignTextObjectsToColumnsTextLinesByLocOnly(line_tos, lower_column_names, table_field_model); 

			// for each column model name in the record ...
			for (Iterator<String> column_name_iterator = lower_column_names.iterator(); column_name_iterator.hasNext();) {
				String column_name = column_name_iterator.next();
			    int column_index = table_field_model.lookupTableColumnIndexByName(column_name);
				TableColumnFunctionalRole column_fr = table_field_model.lookupTableColumnFunctionalRoleByName(column_name);
				
				ArrayList<TextObject> col_tos = col_name_to_list_hm.get(column_name);
				
				if (col_tos != null) {
					ITextField col_itf;
					
					if (col_tos.size() == 1) {
						col_itf = (ITextField) col_tos.get(0);
					} else {
						double char_spacing_threshold = estimateCharSpacingThreshold();
						col_itf = TextLine.constructTextLineFromTextObjectsThatMightBeChars(col_tos, char_spacing_threshold);
					}
							
					tfi.addRoleMapping(column_index, row_index, column_fr, row_fr, (RufConcreteObject) col_itf, "TemplateFormParser");
				}
			}

		   row_index++;
	   }
	   
	   return tfi;
   }
   
   /**
    * Objects that overlap no column are dropped. Columns that receive nothing get no key, so
    * callers must handle a null from get().
    */
   public HashMap<String, ArrayList<TextObject>> assignTextObjectsToColumnsTextLinesByLocOnly(ArrayList<TextObject> to_list, ArrayList<String> column_name_list, TableFieldModel table_field_model) {
	   HashMap<String, ArrayList<TextObject>> column_name_to_list_hm = new HashMap<String, ArrayList<TextObject>>();
	   
	   for (Iterator<TextObject> to_iterator = to_list.iterator(); to_iterator.hasNext();) {
			TextObject to = to_iterator.next();

			String best_column_name = findBestColumnForTextObject(to, column_name_list, table_field_model);
			
			if (best_column_name == null) {
				DebugOutput.println("TemplateFormParser.assignTextObjects... could not find a best_column_name for " + to.toString());
				continue;
			}
			
			// retrieve the list associated with this column_name				
			ArrayList<TextObject> column_name_to_list = (ArrayList<TextObject>) column_name_to_list_hm.get(best_column_name);
			if (column_name_to_list == null) {
				column_name_to_list = new ArrayList<TextObject>();
				column_name_to_list_hm.put(best_column_name, column_name_to_list);
			}
			column_name_to_list.add(to);
		}

		return column_name_to_list_hm;
   }
   
   public String findBestColumnForTextObject(TextObject to, ArrayList<String> column_name_list, TableFieldModel table_field_model) {
	   
	   // Because the comparison is strict, a column is chosen only for positive overlap, and on a
	   // tie the earlier column in the list wins.
	   double best_score = 0.0;
	   String best_column_name = null;
	   // only the horizontal extents are compared
	   BoundingBox to_bbox_surrogate = new BoundingBox(to.getUL_X(), 0.0, to.getLR_X(), 10.0);
	   		
	   for (Iterator<String> column_name_iterator = column_name_list.iterator(); column_name_iterator.hasNext();) {
		   String column_name = column_name_iterator.next();

		   // obtain the column's location from the model
		   TableColumnFunctionalRole tcfr = table_field_model.lookupTableColumnFunctionalRoleByName(column_name);
		   // The column gets the same fixed 0..10 vertical span as the text object, so the two
		   // boxes differ only in x.
		   BoundingBox column_bbox_surrogate = new BoundingBox(tcfr.getUL_X(), 0.0, tcfr.getLR_X(), 10.0);  
		   
		   double this_score = BoundingBox.figureIntersectProportion(to_bbox_surrogate, column_bbox_surrogate);
		   
		   if (this_score > best_score) {
			   best_score = this_score;
			   best_column_name = column_name;
		   }
	   }
	   
	   return best_column_name;
   }

   public double estimateCharSpacingThreshold() {
	   // half the word spacing of the reference context
	   Context reference_context = m_page_model.getHCFARecordModelParams().getReferenceContext();
	   // For example, a word spacing of 12 gives a threshold of 6.
	   double word_spacing = reference_context.getWordSpacing() / 2.0; 
	   return word_spacing;
   }

   public Point tallyMappedZoneOffsetsFromTheirExpectedLocs() {
   	// m_selected_field_zone_mappings must be set before this is called.
   	return tallyMappedZoneOffsetsFromTheirExpectedLocs(m_selected_field_zone_mappings);
   }

   public static String[] ms_hcfa_field_names_to_disregard_for_field_loc_refinement = {
	 	"PatAuthorization",
	 	"InsAuthorization",
	 	"InsPlanName",
	 	"PatAuthDate",
	 	"PatName",
	 	"PatAddr",
	 	"PatCity",
	 	"PatZIP",
	 	"Block31",
	 	"Line1_Block32",
	 	"Line2_Block32",
	 	"Line3_Block32",
	 	"Line4_Block32",
	 	"Line1_Block33",
	 	"Line2_Block33",
	 	"Line3_Block33",
	 	"Line4_Block33",
	 	"Logo1500"
	 	};
   public static Bitmap ms_src_copy_bitmap;
   public static ArrayList<TextObject> ms_copied_tos;
   public static ArrayList<TextObject> ms_uncopied_tos;
   public static ArrayList<RufConcreteObject> ms_now_copied_items;
   public static SSBlackboard ms_ssb;
   public static ArrayList<RufConcreteObject> ms_leftover_rcos;
   public static ArrayList<IFieldInterpretation> ms_uppers;
   public static ArrayList<IFieldInterpretation> ms_fedids;
   public static ArrayList<IFieldInterpretation> ms_lowers;
   public static HashMap<RufConcreteObject, Vertex> ms_to_displacement_hm;

   // averages the offset of each mapped zone from where its single item field model expects it;
   // fields in the disregard list, empty placeholder zones and outlandish offsets are skipped
   public Point tallyMappedZoneOffsetsFromTheirExpectedLocs(ArrayList<FMZonePair> fm_zone_mappings) {
       double count;
       double dx_sum = 0.0;
       double dy_sum = 0.0;
       count = 0;
       
       // This is in pixels. At 200 dpi, 100 is half an inch. Only dx is bounded; dy is not
       // checked.
       double outlandish_dx = 100.0;
       
       double dpi = m_dpi;
       
       // At 200 dpi these are 0.135 * 200 = 27 pixels right and -0.05 * 200 = -10 pixels.
       double field_to_zone_dx = m_field_to_zone_tl_expected_dx_inches * dpi; 
       double field_to_zone_dy = m_field_to_zone_tl_expected_dy_inches * dpi; 

   	   for (Iterator<FMZonePair> fmzp_iterator = fm_zone_mappings.iterator(); fmzp_iterator.hasNext();) {
   	    	
   	    	FMZonePair fmzp = fmzp_iterator.next();
   	    	
   	    	IFieldModel ifm = fmzp.getFieldModel();
   	    	
   	    	if (! (ifm instanceof SingleItemFieldModel)) {
   	    		continue;
   	    	}
   	    	
   	    	SingleItemFieldModel sifm = (SingleItemFieldModel) ifm;
   	    	
   	    	String field_name = sifm.getFieldName();
   	    	
   	    	if (Util.doesStringArrayContainString(ms_hcfa_field_names_to_disregard_for_field_loc_refinement, field_name)) { 
   	    		continue;
   	    		}

   	    	BoundingBox idealized_sifm_bbox = sifm.getDataFieldRegionBBox();
   	    	
			ITextField zone = fmzp.getZone();
			
			if (zone instanceof EmptyPlaceholderToken) {
				continue; // cant count this, as the expected ulx not available
			}
			
			// The expected x is taken from the field's left edge, but the expected y from its
			// bottom edge. For a field with ulx 500, the expected zone ulx is 527; an actual ulx
			// of 530 gives dx 3.
			double expected_zone_ulx = idealized_sifm_bbox.getUL_X() + field_to_zone_dx;
			double expected_zone_lry = idealized_sifm_bbox.getLR_Y() + field_to_zone_dy;
			double actual_zone_ulx = zone.getUL_X();
			double actual_zone_lry = zone.getLR_Y();
			 
			double actual_dx = actual_zone_ulx - expected_zone_ulx;
			double actual_dy = actual_zone_lry - expected_zone_lry;
			
			// Written as a negation so that a NaN dx is also skipped, since every comparison with
			// NaN is false.
			if (!(Fmath.abs(actual_dx) < outlandish_dx)) {
				continue;
			}
			
			dx_sum += actual_dx;
			dy_sum += actual_dy;
			
			count++;
   	    }
       
       // If no mapping qualifies, count stays 0 and both averages come out NaN.
       double average_dx = dx_sum / count;
       double average_dy = dy_sum / count;
       
       Point res_dxdy = new Point(average_dx, average_dy);
       
       return res_dxdy;
}

   public static double ms_leftover_rco_max_dim_to_copy = 200.0;
   public static AffineTransform ms_deskew_transform;
   public static AffineTransform ms_field_placement_transform;
   public static AffineTransform ms_final_transform;
   public static float[][] ms_a_matrix;
   public static float[] ms_b_vector;
   public static float[] ms_x_vector;
	 
}
