package com.cymelia.parc.pda.formsparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.formsparsing.model.BaseFieldModel;
import com.cymelia.parc.pda.formsparsing.model.IFieldModel;
import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.formsparsing.model.SingleItemFieldModel;
import com.cymelia.parc.pda.formsparsing.model.TableFieldModel;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Vertex;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The ms_ statics are reassigned on each reconstruction, so they reflect only the most recent
 * call.
 */
public class TemplateFormParser extends PPDRoot  implements IFormsParser {
	  
	/**
	 * Hold on to the following Forms Zone Template landmarks that are used in making
	 * decisions about how large the likely zones are and where the data fields are
	 * with respect to them.
	 */
	public Point m_global_registration_loc;
	public double m_global_scaling_factor;
	public double m_field_to_zone_tl_expected_dx_inches = 0.135;
	public double m_field_to_zone_tl_expected_dy_inches = -0.05;
	public double m_tabular_line_spacing_inches = 0.17;
	
	public static Bitmap ms_src_copy_bitmap;
	public static ArrayList<TextObject> ms_copied_tos;
	public static ArrayList<TextObject> ms_uncopied_tos;
	public static ArrayList<RufConcreteObject> ms_now_copied_items;
	public static SSBlackboard ms_ssb;
	public static ArrayList<RufConcreteObject> ms_leftover_rcos;
	public static ArrayList<IFieldInterpretation> ms_uppers;
	public static ArrayList<IFieldInterpretation> ms_fedids;
	public static ArrayList<IFieldInterpretation> ms_lowers;
	/**
	 * This maps each moved object to its (dx, dy) in pixels from its source position to its place
	 * in res_bitmap. It is rebuilt on every reconstruction.
	 */
	public static HashMap<RufConcreteObject, Vertex> ms_to_displacement_hm;

	// largest dimension of a leftover object that is still copied to the result
	public static double ms_leftover_rco_max_dim_to_copy = 200.0;

	/**
	 * 
	 * Process the completed page interpretation and create a "reconstructed" version
	 * of it in which the moveable data fields are moved to their idealized locations
	 * 
	 * @param pi
	 * @return the reconstructed bitmap, or null if the page was not parsed by a TemplateFormParser
	 */
	public static Bitmap reconstructBitmapWithIdealFieldPlacements(PageInterpretation pi) {
		Bitmap source_bitmap = null;
		double field_to_zone_dx = 0.135;
		double field_to_zone_dy = -0.05;
		double tabular_line_spacing = 24;
		TemplateFormParser tfp = null;
		ArrayList<TextObject> already_copied_tos = new ArrayList<TextObject>();
		ArrayList<ITextField> already_copied_itfs = new ArrayList<ITextField>();
		
		/**
		 * These are the steps of the reconstruction process
		 *  - copy the source_bitmap to a new src_copy_bitmap
		 *  - create a new res_bitmap for storing the results
		 *  - create a HashMap called ms_to_displacement_hm, used to keep track of the
		 *    known displacements of the forms data fields
		 *  - separate the field interpretations into upper, fedid line and lower ones
		 *  - move the Block31, Block32 and Block33 fields
		 *  - Erase from the src_copy_bitmap the data of each upper and fedid line field
		 *  - By the mechanism of data field to zone template displacements
		 *    compute the location for rendering of each and copy it into res_bitmap.  Fill in the HashMap
		 *    with these displacements
		 *  - For all TextObjects in the src_copy_bitmap that are above the cut line, estimate their
		 *    displacement based on the nearest neighbor among the already displaced objects.
		 *    Copy them to the res_bitmap at the displaced location.  Fill in the HashMap.
		 *  - For all leftover connected components in src_copy_bitmap that are above the cut line
		 *    and not too large, estimate their displacement the same way and copy them.
		 */
		
		// Set the initial values for the return values that must be known for the results to
		// be obtained for a Template-driven Forms Parser (TemplateFormParser)
		IFormsParser ifp = pi.getFormsParser();
		PageModel pm = pi.getPageModel();
		double dpi = pi.getDPI();
		if (ifp instanceof TemplateFormParser) {
			tfp = (TemplateFormParser) ifp;
			source_bitmap = tfp.getThresholdedProcessedBitmap();
			// Template offsets are in inches, converted here to pixels. At 300 dpi: 0.135 in gives
			// 40.5 px, -0.05 in gives -15 px, and 0.17 in gives 51 px.
			field_to_zone_dx = tfp.m_field_to_zone_tl_expected_dx_inches * dpi;
			field_to_zone_dy = tfp.m_field_to_zone_tl_expected_dy_inches * dpi;
			tabular_line_spacing = tfp.m_tabular_line_spacing_inches * dpi;
		}
		// Idealized models are placed from origin (0,0) at scale 1.0, so their boxes are in the
		// pixel coordinates of res_bitmap.
		ArrayList<IFieldModel> idealized_ifield_models = BaseFieldModel.createTranslatedAndScaledFieldModels(pm.getFieldModelsRaw(), new Point(0.0f, 0.0f), dpi, 1.0);
		ArrayList<IFieldInterpretation> ifield_interpretations = pi.getFieldInterpretations();
		
		// US letter page size
		int res_width = (int)(8.5 * dpi);
		// At 300 dpi the result is 2550 x 3300 pixels.
		int res_height = (int) (11 * dpi);

		if (source_bitmap == null) {
			DebugOutput.println("TemplateFormParser.reconstructBitmapWithIdealFieldPlacements cannot continue because it finds a null source_bitmap");
			return null;
		}
		
		if (tfp == null) {
			DebugOutput.println("TemplateFormParser.reconstructBitmapWithIdealFieldPlacements cannot continue because it finds a null tfp");
			return null;
		}
		
		// src_copy_bitmap
		Bitmap src_copy_bitmap = source_bitmap.copy();
		ms_src_copy_bitmap = src_copy_bitmap;
		
		// res_bitmap - this is the one that is being rendered progressively
		Bitmap res_bitmap = new Bitmap(0, res_width, res_height, 0.0f, 0.0f);

		// Identify data field displacements and build displacement HashMap
		ms_to_displacement_hm = new HashMap<RufConcreteObject, Vertex>();
		
		// Separate the upper_ifield_interpretations, fedid_line_ifield_interpretations, and lower_ifield_interpretations.
		ArrayList[] separated_ifield_interpretations = separateIFieldInterpretationsForFedIDLineAndLowerBlocks(ifield_interpretations);
		ArrayList<IFieldInterpretation> upper_ifield_interpretations = (ArrayList<IFieldInterpretation>)separated_ifield_interpretations[0];
		ArrayList<IFieldInterpretation> fedid_line_ifield_interpretations = (ArrayList<IFieldInterpretation>) separated_ifield_interpretations[1];
		ArrayList<IFieldInterpretation> lower_ifield_interpretations  = (ArrayList<IFieldInterpretation>)separated_ifield_interpretations[2];
		
		ms_uppers = upper_ifield_interpretations;
		ms_fedids = fedid_line_ifield_interpretations;
		ms_lowers = lower_ifield_interpretations;

		// initialize the cutoff at the bottom of the separated fedid line.
		BoundingBox fedid_line_bbox = unionFieldInterpretationsITFBoundingBoxes(fedid_line_ifield_interpretations);
		// The cut line lies 4 px below the fedid line's data. Objects whose lower edge is at or
		// below it are not moved by the passes that follow.
		float cut_y = fedid_line_bbox.getLR_Y() + 4.0f;
		
		// Move the Block31, Block32 and Block33 fields
		SingleItemFieldModel block32 = (SingleItemFieldModel) tfp.getFieldModelOfName("Line1_Block32");
		SingleItemFieldModel block33 = (SingleItemFieldModel)  tfp.getFieldModelOfName("Line1_Block33");
		float block32_left = block32.getBoundingBoxUpperLeftX();
		float block33_left = block33.getBoundingBoxUpperLeftX();
		IFieldModel idealized_PhoneBlock33 = BaseFieldModel.getFieldModelWithName(idealized_ifield_models, "PhoneBlock33");
		IFieldModel idealized_Block31 = BaseFieldModel.getFieldModelWithName(idealized_ifield_models, "Block31");
		IFieldModel idealized_Line1_Block32 = BaseFieldModel.getFieldModelWithName(idealized_ifield_models, "Line1_Block32");
		IFieldModel idealized_Line1_Block33 = BaseFieldModel.getFieldModelWithName(idealized_ifield_models, "Line1_Block33");
		// Blocks 31 to 33 are placed 10 px below the top of the PhoneBlock33 region.
		float target_block3x_y = idealized_PhoneBlock33.getDataFieldRegionBBox().getUL_Y() + 10;
		float target_block31_left = idealized_Block31.getDataFieldRegionBBox().getUL_X();
		float target_block32_left = idealized_Line1_Block32.getDataFieldRegionBBox().getUL_X();
		float target_block33_left = idealized_Line1_Block33.getDataFieldRegionBBox().getUL_X();
		// This shifts the page so the registration mark lands at x = 25. Example: a mark at x =
		// 125 gives x_disp = -100.
		float x_disp = -(tfp.m_global_registration_loc.getXf() - 25.0f); 
		findAndMoveBlocks313233Fields(src_copy_bitmap, res_bitmap, cut_y, x_disp, target_block3x_y, block32_left, block33_left,
				tfp.m_global_scaling_factor, target_block31_left, target_block32_left, target_block33_left);
		
		
		// Copy the field values that have distinguished zone slot models
		// - the upper values were segregated above
		// - add the others that were in the fedid line.  The lower values
		//   are left for later processing.
		
		// copy the values from the source bitmap where needed into
		// the res_bitmap
		upper_ifield_interpretations.addAll(fedid_line_ifield_interpretations);
		Iterator ifi_iterator = upper_ifield_interpretations.iterator();
		while (ifi_iterator.hasNext()) {
			IFieldInterpretation ifi = (IFieldInterpretation) ifi_iterator.next();
			String field_name = ifi.getFieldName();
			IFieldModel idealized_field_model = BaseFieldModel.getFieldModelWithName(idealized_ifield_models, field_name);
			
			// Remove the ITFs from the src_copy_bitmap for this field interpretation
			// Render the values into the idealized_field_model data regions of the res_bitmap
			eraseZoneFromBitmap(ifi, idealized_field_model, src_copy_bitmap, field_to_zone_dx, field_to_zone_dy, tabular_line_spacing);
			// Clips come from source_bitmap, not src_copy_bitmap, so the erase on the line above
			// never removes ink from what is rendered here. The erase only clears src_copy_bitmap
			// so the later passes do not move this data a second time.
			ArrayList<ITextField> this_ifm_itfs_copied = renderFieldInterpretationDataAtIdealizedLocInBitmap(ifi, idealized_field_model, source_bitmap, res_bitmap, field_to_zone_dx, field_to_zone_dy, tabular_line_spacing, dpi);
			already_copied_itfs.addAll(this_ifm_itfs_copied);
			ArrayList<TextObject> this_ifm_copied_tos = (ArrayList<TextObject>) (ArrayList) PPDTextField.gatherITextFieldsITextObjects(this_ifm_itfs_copied);
			already_copied_tos.addAll( this_ifm_copied_tos);
		}
		ms_copied_tos = already_copied_tos;
		
		// find the text objects that have not been copied yet
		ArrayList<TextObject> uncopied_tos = (ArrayList<TextObject>) Util.setDifference(tfp.getTextObjects(), already_copied_tos);
		ms_uncopied_tos = uncopied_tos;
		
		// displace the near-above texts in src_copy_bitmap
		// Don't try to move any texts lower than the cut line below the fedid line

		ArrayList<TextObject> above_block3x_uncopied_tos = new ArrayList<TextObject>();
		Iterator<TextObject> uncopied_tos_iterator = uncopied_tos.iterator();
		while (uncopied_tos_iterator.hasNext()) {
			TextObject uncopied_to = uncopied_tos_iterator.next();
			// The test is strict, so a text whose bottom sits exactly on the cut line stays
			// behind.
			if (uncopied_to.getLR_Y() < cut_y) {
				above_block3x_uncopied_tos.add(uncopied_to);
			}
		}
		// The same bitmap is passed as clip source and as erase target. Each moved text is
		// therefore cut from a bitmap that no longer holds the field data, and once erased it
		// cannot reappear in a later clip or in the leftover blobs.
		estimateDisplacementsAndCopyAndDeleteObjectsOnBitmaps(above_block3x_uncopied_tos, (ArrayList) already_copied_itfs, 
															  src_copy_bitmap, res_bitmap, src_copy_bitmap);
		ArrayList<RufConcreteObject> copied_items = new ArrayList<RufConcreteObject>();
		copied_items.addAll((Collection<? extends RufConcreteObject>) (Collection) already_copied_itfs);
		copied_items.addAll(above_block3x_uncopied_tos);
		ms_now_copied_items = copied_items;
		
		// displace single object blobs in the src_copy_bitmap using the displaced texts and
		// displaced ITFs as the reference points.
		Set<Bitmap> leftover_bitmaps_set = (Set<Bitmap>) ConnectedFigure2.readoutConnectedComponentBitmaps(src_copy_bitmap); 
		ArrayList<RufConcreteObject> leftover_rcos = (ArrayList<RufConcreteObject>) (ArrayList) BitmapObject.convertBitmapsToBitmapObjects(leftover_bitmaps_set, false);
		ms_leftover_rcos = leftover_rcos;

		// Keep only the leftover blobs above the cut line that are not too large
		ArrayList <RufConcreteObject> above_block3x_leftover_rcos = new ArrayList<RufConcreteObject>();
		Iterator<RufConcreteObject> leftover_rco_iterator = leftover_rcos.iterator();
		while (leftover_rco_iterator.hasNext()) {
			RufConcreteObject leftover_rco = leftover_rco_iterator.next();
			if (leftover_rco.getLR_Y() < cut_y) {
				above_block3x_leftover_rcos.add(leftover_rco);
			}
		}
		// Oversized blobs are dropped so that large marks are not carried into the result.
		above_block3x_leftover_rcos = BoundingBox.filterIBBoxesBySizeRangeOR(above_block3x_leftover_rcos, 0.0, ms_leftover_rco_max_dim_to_copy);
		// copied_items includes the texts moved in the previous pass, whose displacements are now
		// in ms_to_displacement_hm, so leftover blobs can take their offset from a nearby moved
		// text as well as from a field.
		estimateDisplacementsAndCopyAndDeleteObjectsOnBitmaps(above_block3x_leftover_rcos, copied_items, src_copy_bitmap, res_bitmap, src_copy_bitmap);
		// return the res_bitmap
		return res_bitmap;
		}

	
	

	/**
	 * Each item copies the displacement of its nearest already-placed reference. Clips are cut
	 * from source_bitmap and erased from src_copy_bitmap.
	 */
	public static <T extends RufConcreteObject> void
	estimateDisplacementsAndCopyAndDeleteObjectsOnBitmaps(ArrayList<T> rcos, ArrayList<RufConcreteObject> reference_rcos,
														  Bitmap source_bitmap, Bitmap res_bitmap, Bitmap src_copy_bitmap) {
		/**
		 * for each of the items in rcos, find the nearest of the reference rcos that
		 * have been already displaced and copied to the res_bitmap, based on the
		 * proximity of their bounding boxes in the source bitmap.  The item is copied
		 * with the displacement of that nearest neighbor.
		 */
		
		// Build the blackboard
		DList reference_rcos_dl = new DList();
		Iterator<RufConcreteObject> ref_rco_iterator = reference_rcos.iterator();
		while (ref_rco_iterator.hasNext()) {
			RufConcreteObject rco = ref_rco_iterator.next();
			reference_rcos_dl.add(rco);
		}
		SSBlackboard ss_blackboard = new SSBlackboard(source_bitmap.getWidth(), source_bitmap.getHeight());
		ss_blackboard.addTokens(reference_rcos_dl);
		ms_ssb = ss_blackboard;
		
		// for each object in the rcos
		Iterator<T> rco_iterator = rcos.iterator();
		while (rco_iterator.hasNext()) {
			RufConcreteObject rco = rco_iterator.next();
			
			// find tokens near to that rco 
			DList nearby_tokens_dl = ss_blackboard.findTokensWithinDistanceOfTokenNotSelf(rco, 800.0f, SSBlackboard.All_Scales);
			ArrayList<T> nearby_tokens = Util.dListToArrayList(nearby_tokens_dl);

			// find ones for which data object has been displaced
			// -- Find the nearest and its displacement vector 
			Iterator<T> nearby_tokens_iterator = nearby_tokens.iterator();
			// This sentinel exceeds any distance possible within the 800 px search radius.
			double nearest_bbox_dist = 10000000; // default big number
			RufConcreteObject nearest_assigned_itf = null;
			while (nearby_tokens_iterator.hasNext()) {
				RufConcreteObject nearby_token = nearby_tokens_iterator.next(); 
				// Nearest is measured between bounding boxes, not centers, so a large neighbor
				// that touches the object wins over a closer-centered small one.
				double this_bbox_dist = BoundingBox.twoIBBoxNearestDistance(rco, nearby_token);
				if (this_bbox_dist < nearest_bbox_dist) {
					nearest_bbox_dist = this_bbox_dist;
					nearest_assigned_itf = nearby_token;
				}
			}
			
			// if the nearest is not null, copy the object with the nearest neighbor's
			// displacement to the new location in the res_bitmap while also deleting it
			// from the src_copy_bitmap
			if (nearest_assigned_itf != null) {
				// The blackboard holds only reference_rcos. An item moved earlier in this same
				// pass is never a neighbor for the next one, and a reference with no recorded
				// displacement causes the item to be skipped and left in src_copy_bitmap.
				Vertex nearby_token_displacement = (Vertex) ms_to_displacement_hm.get(nearest_assigned_itf);
				if (nearby_token_displacement == null) {
					DebugOutput.println("TemplateFormParser.reconstructBitmapWithIdealFieldPlacements unusual situation, nearby_token_dispacement is null " 
							            + nearest_assigned_itf.toString());
					nearest_assigned_itf.view(0L, s.magenta);
					continue;
				}
				double dx = nearby_token_displacement.getXf();
				double dy = nearby_token_displacement.getYf();
				BoundingBox data_field_bbox = rco.getBoundingBox();
				data_field_bbox = new BoundingBox(data_field_bbox, 1.0f);
				DList copy_res = source_bitmap.copySimple(data_field_bbox);
				Bitmap clip_bitmap = (Bitmap) copy_res.at(0);
				if (clip_bitmap == null) {
					// This returns from the whole method, so every remaining object in rcos is
					// left unmoved and unerased.
					return;
				}
				int idealized_ul_x = (int) Fmath.round(rco.getBBox().getUL_X() + dx);
				int idealized_ul_y = (int) Fmath.round(rco.getBBox().getUL_Y() + dy);
				res_bitmap.overlayBitmap(clip_bitmap, idealized_ul_x, idealized_ul_y);
				
				// erase the copied object from the src_copy_bitmap
				src_copy_bitmap.renderIBoundingBoxIntoBitmap(data_field_bbox, true, (byte) 0);  
				
				Vertex idealized_displacement_vertex = new Vertex(dx, dy);
				// The displacement is recorded under the moved object itself, so a later call can
				// use it as a reference.
				ms_to_displacement_hm.put(rco, idealized_displacement_vertex);			}
		}
	 }

	public static void eraseZoneFromBitmap(IFieldInterpretation ifi, IFieldModel idealized_field_model, Bitmap src_copy_bitmap, double field_to_zone_dx, double field_to_zone_dy, double tabular_line_spacing) {
        if (ifi instanceof SingleItemFieldInterpretation) {
        	eraseSingleItemFieldFromBitmap((SingleItemFieldInterpretation) ifi, idealized_field_model, src_copy_bitmap, field_to_zone_dx, field_to_zone_dy);
        }
        else if (ifi instanceof TableFieldInterpretation) {
        	// The idealized model must be a TableFieldModel whenever the interpretation is a
        	// table. Any other interpretation type is left unerased.
        	eraseTableFieldFromBitmap((TableFieldInterpretation) ifi, (TableFieldModel) idealized_field_model, src_copy_bitmap, field_to_zone_dx, field_to_zone_dy, tabular_line_spacing);
        }

	}
	public static void eraseSingleItemFieldFromBitmap(SingleItemFieldInterpretation sifi, IFieldModel idealized_field_model, Bitmap src_copy_bitmap, double field_to_zone_dx, double field_to_zone_dy) {
		ArrayList<RufConcreteObject> data_objects = sifi.getDataObjects();
    	// Only the first data object is erased. An empty placeholder means the field had no data,
    	// so nothing is removed. An empty list throws.
    	RufConcreteObject rco = data_objects.get(0);
    	if (rco instanceof EmptyPlaceholderToken) {
    		return;
    	}
    	BoundingBox idealized_ifm_bbox = idealized_field_model.getDataFieldRegionBBox();
    	BoundingBox data_field_bbox = new BoundingBox(rco.getBoundingBox());
    	src_copy_bitmap.renderIBoundingBoxIntoBitmap(data_field_bbox, true, (byte) 0);  
	}
	
	
	public static void eraseTableFieldFromBitmap(TableFieldInterpretation tfi, TableFieldModel idealized_field_model, Bitmap src_copy_bitmap, double field_to_zone_dx, double field_to_zone_dy, double tabular_line_spacing) {
   		RoleFillment[][] cell_fillment_matrix = tfi.getCellFillmentMatrix();

   		// ENHANCEME - this is hardwired as 2
   		int num_text_lines_per_row = 2;
		// The matrix is indexed [column][row]. The row count comes from column 0, so an empty
		// matrix throws.
		int n_cols = cell_fillment_matrix.length;
		int n_rows = cell_fillment_matrix[0].length;
		
		/**
		 * Set the upper left reference point of the target, templated zone as follows
		 *    - this is the upper left y of the idealized bbox
		 *    - the zone starts just 0.5 line spacings below that line
		 */
		int idealized_ul_row_y = (int) (idealized_field_model.getUL_Y() + 0.5 * tabular_line_spacing);
		
		// erase the first data object of each filled cell
		for (int row_i = 0; row_i < n_rows; row_i++) {
			for (int col_i = 0; col_i < n_cols; col_i++) {
				RoleFillment cell_role_fillment = cell_fillment_matrix[col_i][row_i];
				// Unfilled cells are skipped. For filled cells only the first data object option
				// is erased.
				if (cell_role_fillment == null) {
					continue;
				}
				RufConcreteObject rco = cell_role_fillment.getFirstDataObjectOption();
				BoundingBox data_field_bbox = new BoundingBox(rco.getBoundingBox());
		    	src_copy_bitmap.renderIBoundingBoxIntoBitmap(data_field_bbox, true, (byte) 0);  
			}
		}

	}
	

	public static  ArrayList<ITextField> renderFieldInterpretationDataAtIdealizedLocInBitmap(IFieldInterpretation ifi, IFieldModel idealized_field_model, Bitmap source_bitmap, Bitmap res_bitmap, double field_to_zone_dx, double field_to_zone_dy, double tabular_line_spacing, double dpi) {
        if (ifi instanceof SingleItemFieldInterpretation) {
        	return  renderSingleItemFieldInterpretationDataAtIdealizedLocInBitmap((SingleItemFieldInterpretation) ifi, (SingleItemFieldModel) idealized_field_model, source_bitmap, res_bitmap, field_to_zone_dx, field_to_zone_dy, dpi);
        }
        else if (ifi instanceof TableFieldInterpretation) {
        	return renderTableFieldInterpretationDataAtIdealizedLocInBitmap((TableFieldInterpretation) ifi, (TableFieldModel) idealized_field_model, source_bitmap, res_bitmap, field_to_zone_dx, tabular_line_spacing, dpi);
        }
		// Other interpretation types yield null, and the caller adds the result to a list, so only
		// these two types may reach it.
		return null;
	 }

	 /**
	  * For a single ITF, confirm that it exists and then copy it to the res_bitmap, and
	  * enter it into the HashMap of displacements 
	  * @param sifi
	  * @param idealized_field_model
	  * @param source_bitmap
	  * @param res_bitmap
	  * @param field_to_zone_dx
	  * @param field_to_zone_dy
	  */
	 public static ArrayList<ITextField> renderSingleItemFieldInterpretationDataAtIdealizedLocInBitmap(SingleItemFieldInterpretation sifi, SingleItemFieldModel idealized_field_model, Bitmap source_bitmap, Bitmap res_bitmap, double field_to_zone_dx, double field_to_zone_dy, double dpi) {
		 ArrayList<ITextField> itfs_copied = new ArrayList<ITextField>();
		 ArrayList<RufConcreteObject> data_objects = sifi.getDataObjects();
		 RufConcreteObject rco = data_objects.get(0);
		 // An empty field returns an empty list and records no displacement, so it cannot serve as
		 // a neighbor reference later.
		 if (rco instanceof EmptyPlaceholderToken) {
			 return itfs_copied;
		 }
		 // A non-placeholder data object must be an ITextField.
		 itfs_copied.add((ITextField) rco);
		 BoundingBox idealized_ifm_bbox = idealized_field_model.getDataFieldRegionBBox();
		 BoundingBox data_field_bbox = rco.getBoundingBox();
		 
		 // add 1 pixel border to the clip
		 data_field_bbox = new BoundingBox(data_field_bbox.getUL_X() - 1.0f,
				                           data_field_bbox.getUL_Y() - 1.0f,
				                           data_field_bbox.getLR_X() + 1.0f,
				                           data_field_bbox.getLR_Y() + 1.0f);
		 
		 DList copy_res = source_bitmap.copySimple(data_field_bbox);
		 Bitmap clip_bitmap = (Bitmap) copy_res.at(0);
		 // The clip is placed field_to_zone_dx right of the zone's left edge and truncated to
		 // whole pixels.
		 int idealized_ul_x = (int) (idealized_ifm_bbox.getUL_X() + field_to_zone_dx);
		 // The clip is centered vertically in the zone. Example: a zone 60 px high and a clip 40
		 // px high give an offset of 10.
		 int idealized_ul_y = (int) (idealized_ifm_bbox.getUL_Y() + (idealized_ifm_bbox.getHeight() - data_field_bbox.getHeight()) / 2.0);
		 res_bitmap.overlayBitmap(clip_bitmap, idealized_ul_x, idealized_ul_y);
		 
		 // Enter the displacement mapping into HashMap ms_to_displacement_hm
		 float idealized_dx = idealized_ul_x - rco.getBoundingBox().getUL_X();
		 float idealized_dy = idealized_ul_y - rco.getBoundingBox().getUL_Y();
		 Vertex idealized_displacement_vertex = new Vertex(idealized_dx, idealized_dy);
		 // These entries are the references that the nearest-neighbor passes later read.
		 ms_to_displacement_hm.put(rco, idealized_displacement_vertex);
		 return itfs_copied;
	 }
}
