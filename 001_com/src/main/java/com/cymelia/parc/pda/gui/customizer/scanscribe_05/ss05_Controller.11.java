package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.PPDClipboard;
import com.cymelia.parc.pda.util.Util;
import java.util.Enumeration;

/**
 * Canvas controller that drives rotate/scale dragging, cut and copy into the shared cut buffer,
 * and paste enablement.
 */
public class ss05_Controller extends Controller implements ITextEntryRecipient {

	// // Hierarchy structure ///////////////////////////////////////////////

	public InteractionPane m_interaction_pane;

	public DisplayPanel m_display_panel;

	// // Updatable thumbnail machinery /////////////////////////////////////

	ThumbnailUpdater m_thumbnail_updater;

	// // Dragging
	/**
	 * DList of RSDragRectangle which are drawn to show top and let the user rescale and rotate the top
	 */
	public DList m_dl_rotate_scale_drag_rectangle_list;
	/**
	 * RSDragRectangleElement which is the particular handle the user has grabbed
	 */
	public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;

	//// don't forget to set m_rotate_scale_handle=null at some point. just like m_subject_dragged = null...

	// // Undo/Redo manager
	/**
	 * <code>ss05_UndoEditAdmin</code> object for this class controlling the undo and redo functions of operations.
	 */
	public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;


	/**
	 * Resizes or rotates every drag rectangle according to the grabbed handle being moved to the given position.
	 * @param window_x int
	 * @param window_y int
	 */
	public void updateRotateScaleDragRectangles(int window_x, int window_y) {

		// convert to familiar image coords

		float image_x = window_x / m_display_panel.getZoom();
		float image_y = window_y / m_display_panel.getZoom();

		float dx_adjustment_fraction = 1.0f;
		float dy_adjustment_fraction = 1.0f;

		float dtheta = 0.0f;

		// various intermediate variables needed in the code.

		RotateScaleDragRectangle.RSDragRectangleElement opposite_handle;
		// m_rotate_scale_handle must be non-null while a drag is under way.
		RotateScaleDragRectangle handle_rsdr = m_rotate_scale_handle.getRSDR();
		Point stationary_point = new Point();
		RotateScaleDragRectangle rsdr;
		float dist, diag, hwidth, hheight, hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor;

		// Roles 0 to 7 are the resize handles; corners scale both axes and middles scale one axis.
		// Roles 8 to 11 rotate.
		switch (m_rotate_scale_handle.getRole()) {

			case 0: // TL

				// point to point distance...

				opposite_handle = handle_rsdr.m_br_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				// diag is the full diagonal, twice the half-diagonal. Both half-sizes are scaled
				// by dist/diag, so the aspect ratio is kept. Example: hwidth 30 and hheight 40
				// give diag 100; a drag 150 from the opposite corner gives 45 and 60.
				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				// Factors are taken from the grabbed rectangle only and applied to every rectangle
				// in the list, so all of them scale by the same ratio. A zero initial or
				// segment-start size gives an infinite or NaN factor.
				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					// The stationary point is each rectangle's own opposite corner, not the
					// grabbed rectangle's. Each rectangle therefore stretches about its own
					// anchor.
					stationary_point.setX(rsdr.m_br_box.getXf());
					stationary_point.setY(rsdr.m_br_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					// Handle roles pair up as role and 7 - role (0/7, 1/6, 2/5, 3/4). The number
					// passed is always the opposite handle, which stays fixed while the others are
					// repositioned.
					rsdr.positionRSDragRectangleElements(7); // 7 = br (bottom right handle, the opposite handle)
				}

				break;

			case 1: // TM

				// point to line distance...

				opposite_handle = handle_rsdr.m_bm_box;

				// The distance is measured from the line through the opposite handle at
				// orientation m_or. That gives the full height along the rotated axis, whatever
				// the rotation.
				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or,
						image_x, image_y
				);

				// Fmath.abs drops any sign, so a drag past the opposite edge still gives a
				// non-negative half-height.
				dist = Fmath.abs(dist);

				// dist spans the whole height, so halving it gives the half-height.
				hheight = dist / 2.0f;

				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();

					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);

					stationary_point.setX(rsdr.m_bm_box.getXf());
					stationary_point.setY(rsdr.m_bm_box.getYf());

					rsdr.stretchY(hheight_factor, hheight_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(6); // 6 = bm (bottom middle handle, the opposite handle)
				}

				break;

			case 2: // TR

				// point to point distance...

				opposite_handle = handle_rsdr.m_bl_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_bl_box.getXf());
					stationary_point.setY(rsdr.m_bl_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					rsdr.positionRSDragRectangleElements(5); // 5 = bl (bottom left handle, the opposite handle)
				}

				break;

			case 3: // LM

				// point to line distance...

				opposite_handle = handle_rsdr.m_rm_box;

				// 1.5707964 is a quarter turn, so this line runs across the rectangle and the
				// distance measured is the rotated width.
				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or + 1.5707964f,
						image_x, image_y
				);

				dist = Fmath.abs(dist);

				hwidth = dist / 2.0f;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHwidth(rsdr.m_this_segment_beginning_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_rm_box.getXf());
					stationary_point.setY(rsdr.m_rm_box.getYf());

					rsdr.stretchX(hwidth_factor, hwidth_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(4); // 4 = rm (right middle handle, the opposite handle)
				}

				break;

			case 4: // RM

				// point to line distance...

				opposite_handle = handle_rsdr.m_lm_box;

				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or + 1.5707964f,
						image_x, image_y
				);

				dist = Fmath.abs(dist);

				hwidth = dist / 2.0f;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_lm_box.getXf());
					stationary_point.setY(rsdr.m_lm_box.getYf());

					rsdr.stretchX(hwidth_factor, hwidth_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(3); // 3 = lm (left middle handle, the opposite handle)
				}

				break;

			case 5: // BL

				// point to point distance...

				opposite_handle = handle_rsdr.m_tr_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_tr_box.getXf());
					stationary_point.setY(rsdr.m_tr_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					rsdr.positionRSDragRectangleElements(2); // 2 = tr (top right handle, the opposite handle)
				}

				break;

			case 6: // BM

				// point to line distance...

				opposite_handle = handle_rsdr.m_tm_box;

				dist = Geometry.pointToLineDistance(
						opposite_handle.getXf(), opposite_handle.getYf(),
						handle_rsdr.m_or,
						image_x, image_y
				);

				dist = Fmath.abs(dist);

				hheight = dist / 2.0f;

				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();

					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);

					stationary_point.setX(rsdr.m_tm_box.getXf());
					stationary_point.setY(rsdr.m_tm_box.getYf());

					rsdr.stretchY(hheight_factor, hheight_loc_factor, stationary_point);

					rsdr.positionRSDragRectangleElements(1); // 1 = tm (top middle handle, the opposite handle)
				}

				break;

			case 7: // BR

				// point to point distance...

				opposite_handle = handle_rsdr.m_tl_box;
				dist = Geometry.twoPointDistance(opposite_handle.getXf(), opposite_handle.getYf(), image_x, image_y);

				diag = Geometry.twoPointDistance(0.0f, 0.0f, handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2.0f;

				hwidth = handle_rsdr.m_hwidth * dist / diag;
				hheight = handle_rsdr.m_hheight * dist / diag;

				hwidth_factor = hwidth / handle_rsdr.m_initial_hwidth;
				hheight_factor = hheight / handle_rsdr.m_initial_hheight;

				hwidth_loc_factor = hwidth / handle_rsdr.m_this_segment_beginning_hwidth;
				hheight_loc_factor = hheight / handle_rsdr.m_this_segment_beginning_hheight;

				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setHheight(rsdr.m_initial_hheight * hheight_factor);
					rsdr.setHwidth(rsdr.m_initial_hwidth * hwidth_factor);

					stationary_point.setX(rsdr.m_tl_box.getXf());
					stationary_point.setY(rsdr.m_tl_box.getYf());

					rsdr.stretch(hwidth_factor, hheight_factor, hwidth_loc_factor, hheight_loc_factor,
								 stationary_point);

					rsdr.positionRSDragRectangleElements(0); // 0 = tl (top left handle, the opposite handle)
				}

				break;

			case 8: // rotation handle
			{
				// The result is an absolute orientation, not a change from the current one. Every
				// rectangle is set to the same angle.
				float or = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x);
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			case 9: // rotation handle
			{
				// Both atan2 arguments are negated relative to role 8, so this angle is half a
				// turn from role 8's for the same pointer position.
				float or = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX());
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			case 10: // rotation handle, a quarter turn offset
			{
				// This is role 8's angle plus a quarter turn. Role 11 is role 9's angle plus a
				// quarter turn.
				float or = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x) +
						1.5707964f;
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			case 11: // rotation handle, a quarter turn offset
			{
				float or = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX()) +
						1.5707964f;
				if (getShiftKeyDown()) {
					or = snapOrientationToNearest45(or);
				}
				for (Enumeration iterator = m_dl_rotate_scale_drag_rectangle_list.elements();
					 iterator.hasMoreElements(); ) {
					rsdr = (RotateScaleDragRectangle) iterator.nextElement();
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
				}
			}
				break;

			// An unknown role only logs. The display is still repainted below.
			default:
				DebugOutput.println("no box type recognized");
				break;

		}

		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}

	/**
	 * Rounds to the nearest multiple of pi/4 (0.7853982). Example: 0.9 / 0.785 ≈ 1.15, which
	 * rounds to 1 and returns 0.785.
	 */
	public float snapOrientationToNearest45(float orientation) {
		float or;
		// number of 45 degree (pi/4) steps
		int quarters = (int) Fmath.round(orientation / 0.7853982f);
		or = 0.7853982f * ((float) quarters);
		return or;
	}

	/**
	 * System clipboard codes 2, 4 and 5 enable paste by themselves. Codes 1 and below enable paste
	 * only when the internal cut buffer is non-null and non-empty. Every other code disables
	 * paste.
	 */
	public boolean getPasteEnabled() {
		DList dl_cutBuffer = InteractionPane.getCutBuffer();

		int i_systemClip = PPDClipboard.examineSystemClipboard();
		boolean b_clipBoardHasContent =
				((i_systemClip == 2) ||
						(i_systemClip == 4) ||
						(i_systemClip == 5) ||
						(i_systemClip == 1 && dl_cutBuffer != null &&
								!dl_cutBuffer.isEmpty()) || // use internal clipboard
						(i_systemClip <= 0 && dl_cutBuffer != null &&
								!dl_cutBuffer.isEmpty()) // use internal clipboard
		);
		return b_clipBoardHasContent;
	}

	public boolean b_something_to_paste = false;

	public static final float DUPLICATION_RCO_OFFSET = 30.0F;

	// get the shared cut buffer
	public DList getCutBuffer() {
		return InteractionPane.getCutBuffer();
	}


	/**
	 * Cut the items into the cut buffer and add the operation to the ss05_UndoEditAdmin.
	 */
	public void cutItems(final DList rco_list) {
		cutItems(rco_list, true, null, false);
	}

	/**
	 * Same as <code>cutItems(DList rco_list)</code>, except that the cut buffer is only set when
	 * <code>b_toBuffer</code> is true, and, when <code>remove_objects_operation_passer</code> is given,
	 * the created operation is stored in its first element instead of being added to the undo manager.
	 */
	public void cutItems(DList rco_list, boolean b_toBuffer,
						  RemoveObjectsOperation[] remove_objects_operation_passer,
						  boolean replacing_p) {
		DList co_operation_list = restructureCompositeObjectsForMovedRCOs(rco_list, true, replacing_p);
		DList cut_buffer_contents_duplicate;
		// The shared buffer is cloned before the new contents are set further down, so undo can
		// bring back the earlier buffer. Moving this below that point would record the new
		// contents instead.
		if (b_toBuffer && (InteractionPane.getCutBuffer()) != null) {
			// the cut buffer is shared, so keep a copy of its current contents for undo
			cut_buffer_contents_duplicate = (DList) InteractionPane.getCutBuffer().clone();
		} else {
			cut_buffer_contents_duplicate = null;
		}

		// Add SplitOperations if they are present.
		co_operation_list = Util.nappend(co_operation_list, getLatestSplitOperations());

		// The operation is given its own list object, separate from rco_list.
		RemoveObjectsOperation remove_objects_op =
				new RemoveObjectsOperation((DList) rco_list.clone(), cut_buffer_contents_duplicate,
										   co_operation_list, this);
		// When a passer array is given, only element 0 is written and the undo manager is not
		// told. The array must have length 1 or more.
		if (remove_objects_operation_passer == null) {
			m_UndoEditAdmin_myEditManager.addEditableOperation(remove_objects_op);
		} else {
			remove_objects_operation_passer[0] = remove_objects_op;
		}
		// Pending split operations are cleared after they are appended, so a later operation does
		// not record them again.
		clearLatestSplitOperations();  // clean up after adding SplitOperations to the operation_list.

		if (b_toBuffer) {
			m_interaction_pane.setCutBuffer(rco_list);
			// An empty cut disables paste.
			if (rco_list.size() > 0) {
				m_interaction_pane.enablePaste(true);
				b_something_to_paste = true;
			} else {
				m_interaction_pane.enablePaste(false);
				b_something_to_paste = false;
			}
		}
		// remove physical presence
		removePrimaryObjects(rco_list);

		// clear selected objects
		clearSelectedObjectsList();

		//clear the selected objects view from the canvas
		refreshSelectedObjectsViewObjects();

		// clear any associations between the toolbar and the canvas
		setToolbarPropertiesForSelectedItems();

		// remove cut objects from the canvas
		for (Enumeration iterator = rco_list.elements(); iterator.hasMoreElements(); ) {
			// Every element of rco_list must be a PPDRoot, or this cast throws.
			m_interaction_pane.removeDisplayObject((PPDRoot) iterator.nextElement());
		}

		// update the thumbnail for changes
		m_thumbnail_updater.scheduleThumbnailUpdate();

	}

	public void copyItems(final DList rco_list) {
		DList duplicate_item_list = new DList();

		for (Enumeration iterator = rco_list.elements(); iterator.hasMoreElements(); ) {
			// Every element must be a RufConcreteObject. Only BitmapObject and PenStroke are
			// duplicated, and each duplicate is made self-selectable.
			RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
			if (rco instanceof BitmapObject) {
				RufConcreteObject duplicate_rco = (RufConcreteObject) ((BitmapObject) rco).clone();
				duplicate_rco.setSelfSelectable(true);
				duplicate_item_list.add(duplicate_rco);
			} else if (rco instanceof PenStroke) {
				RufConcreteObject duplicate_rco = new PenStroke((PenStroke) rco);
				duplicate_rco.setSelfSelectable(true);
				duplicate_item_list.add(duplicate_rco);
			}
			// other object types are not copied
		}

		// Copy records no undo operation, so pending split operations are dropped here instead of
		// being appended.
		clearLatestSplitOperations();  // discard any pending SplitOperations.

		// The cut buffer is given duplicates, so later edits to the originals do not change what
		// is pasted.
		m_interaction_pane.setCutBuffer(duplicate_item_list);
		if (rco_list.size() > 0) {
			m_interaction_pane.enablePaste(true);
			b_something_to_paste = true;
		} else {
			m_interaction_pane.enablePaste(false);
			b_something_to_paste = false;
		}
	}


}
