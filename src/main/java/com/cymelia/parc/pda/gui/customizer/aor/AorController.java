/*
 * Manages what can be hit and selected on the editing canvas. It owns the list of primary objects
 * that presses can hit, the current selection, and overlay markers that give each highlighted
 * object its earlier view back. It also runs a mode state machine that the mouse listeners drive.
 * Presses resolve to objects through distance and bitmap-alpha hit tests, drags grow a rectangle,
 * path or polygon that becomes a selection, and rotate-scale handles edit rectangles whose changes
 * performRotateScaleTransformsOnSelections replays onto the selected objects. Further commands
 * form junction objects from curve ends, map model slots onto data, and tally and label
 * interpretation costs. The action mode and the hit-cycling candidate list are static, so all
 * instances share them.
 */
package com.cymelia.parc.pda.gui.customizer.aor;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPointSeqIterator;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.matching2.aor.ModelCurvilinearObject;
import com.cymelia.parc.pda.matching2.aor.ModelDef;
import com.cymelia.parc.pda.matching2.aor.ModelPolygon;
import com.cymelia.parc.pda.matching2.aor.ModelPolyline;
import com.cymelia.parc.pda.matching2.aor.ModelSlot;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ITokenLoc;
import com.cymelia.parc.pda.tokens.ITokenPose;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.Enumeration;

import jigl.image.Image;

public class AorController extends Controller {

	InteractionPane m_interaction_pane;
	DisplayPanel m_display_panel;
	public AorCustomizer m_customizer;

	/**
	 * setActionMode and enterFreeformDrawMode write this listener's cycle and release states when
	 * polygon-selection mode is left, so it must be assigned before that mode is ever left.
	 */
	public AorDisplayPanelMouseListener m_dpml;
	public AorDisplayPanelMouseMotionListener m_dpmml;
	
	/**
	 * Registers itself as the pane's controller and caches the pane's display panel. The primary
	 * object list is created later, by initialize.
	 */
	public AorController(InteractionPane interaction_pane,AorCustomizer customizer) {
		m_interaction_pane = interaction_pane;
		m_display_panel = interaction_pane.getDisplayPanel();
		interaction_pane.setController(this);		
		m_customizer = customizer;
	}
	
	/**
	 * Must run before any method that reads the primary object list, which stays null until then.
	 * Calling it again discards all current primary objects.
	 */
	public void initialize() {
		m_dl_primary_object_list=new DList();
	}


	//***DisplayPanel accessors**************************************************

	public DisplayPanel getDisplayPanel() {
		return m_display_panel;
	}
	
	public InteractionPane getInteractionPane() {
		return m_interaction_pane;
	}

	public AorCustomizer getCustomizer() {
		return m_customizer;
	}


	//***Cursor **************************************************

	public void showWaitCursor() {
		// Saves the cursor now showing so restoreCursorFromWaitCursor can put it back. Calls must
		// pair: a second call before restoring would save the wait cursor itself.
		m_cursor_push = m_display_panel.getDisplayPanelCursor();
		m_supposed_to_be_cursor = m_display_panel.m_wait_cursor;
		m_display_panel.setDisplayPanelCursor(m_display_panel.m_wait_cursor);
	}
	
	public void restoreCursorFromWaitCursor() {
		// Resets the intended cursor to the panel default but shows the saved one, which need not
		// be the default.
		m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
		m_display_panel.setDisplayPanelCursor(m_cursor_push);
	}


	/**
	 * Cursor that was showing before the latest showWaitCursor call.
	 */
	public Cursor m_cursor_push;

	/**
	 * Cursor the panel is meant to show, read through getSupposedToBeCursor; null until first set.
	 */
	public Cursor m_supposed_to_be_cursor;
	
	public Cursor getSupposedToBeCursor() {
		// Falls back to the panel's default cursor on first use and caches it for later calls.
		if (m_supposed_to_be_cursor!=null) {
			return m_supposed_to_be_cursor;
		}
		m_supposed_to_be_cursor = m_display_panel.m_default_cursor;
		return m_supposed_to_be_cursor;
	}
	
	//***END Cursor *****************************************************


	//***primary object list accessors****************************************************

	public DList m_dl_primary_object_list=null;

	/**
	 * Returns the live list, not a copy, so a caller that changes it changes what hit tests and
	 * rectangle selections see.
	 */
	public DList getPrimaryObjects() {
		return m_dl_primary_object_list;
	}

	/**
	 * Same as addAndDisplayPrimaryObjects.
	 */
	public void adpos(DList ro_list) {
		addAndDisplayPrimaryObjects(ro_list);
	}
	
	
	/**
	 * Every element must be a RufObject or the cast throws. Each object is added to the primary
	 * list without duplicates and then to the pane's display list.
	 */
	public void addAndDisplayPrimaryObjects(DList ro_list) {
		Object o;
		for (Enumeration e = ro_list.elements();e.hasMoreElements();) {
			o = e.nextElement();
			RufObject ro = (RufObject) o;
			addPrimaryObject(ro);
			m_interaction_pane.addDisplayObject(ro);
		}
	}


	/**
	 * Like addAndDisplayPrimaryObjects but leaves the display alone, so the objects become
	 * hit-testable without this call drawing them.
	 */
	public void addPrimaryObjects(DList ro_list) {
		Object o;
		for (Enumeration e = ro_list.elements();e.hasMoreElements();) {
			o = e.nextElement();
			RufObject ro = (RufObject) o;
			addPrimaryObject(ro);
		}
	}

	/**
	 * Keeps the list free of duplicates with a linear contains check, so each add costs time in
	 * proportion to the list length.
	 */
	public void addPrimaryObject(RufObject po) {
		if (!m_dl_primary_object_list.contains(po)) {
		  m_dl_primary_object_list.add(po);
		}
	}

	
	public void removePrimaryObjects(DList ro_list) {
		Object o;
		for (Enumeration e = ro_list.elements();e.hasMoreElements();) {
			o = e.nextElement();
			RufObject ro = (RufObject) o;
			removePrimaryObject(ro);
		}
	}
	
	
	public void removePrimaryObject(RufObject po) {
		m_dl_primary_object_list.remove(po);
	}
	

	/**
	 * Filters the primary list in order; the result is a new list holding the same object
	 * references.
	 */
	public DList gatherRCOsFromPrimaryObjectList() {
		DList rco_list = new DList();
		Enumeration iterator=m_dl_primary_object_list.elements();
		Object o;
		while (iterator.hasMoreElements()) {
			o =iterator.nextElement();
			RufObject ro = (RufObject) o;
			if (ro instanceof RufConcreteObject) {
				rco_list.add(ro);
			}
		}   
		return rco_list;
	}
	
	
	public DList gatherCurvilinearObjectsFromPrimaryObjectList() {
		return gatherCurvilinearObjectsFromPrimaryObjectList(false);
	}
	
	
	/**
	 * With atomic_only true, only CurvilinearObjects whose getIsAtomic is true are kept; with
	 * false, every CurvilinearObject is kept.
	 */
	public DList gatherCurvilinearObjectsFromPrimaryObjectList(boolean atomic_only) {
		DList co_list = new DList();
		Enumeration iterator=m_dl_primary_object_list.elements();
		Object o;
		while (iterator.hasMoreElements()) {
			o =iterator.nextElement();
			RufObject ro = (RufObject) o;
			if (ro instanceof CurvilinearObject) {
				if (atomic_only) {
					CurvilinearObject co = (CurvilinearObject) ro;
					if (co.getIsAtomic()) {
						co_list.add(ro);     
					}
				} else {
					co_list.add(ro);
		 	  }
			}
		}   
		return co_list;
	}
	

	public DList gatherMatchableJunctionObjects() {
		DList jo_list = new DList();
		Enumeration iterator=m_dl_primary_object_list.elements();
		Object o;
		while (iterator.hasMoreElements()) {
			o =iterator.nextElement();
			RufObject ro = (RufObject) o;
			if (ro instanceof MatchableJunctionObject) {
				jo_list.add(ro);
			}
		}   
		return jo_list;
	}
	
		
	/**
	 * Rebuilds all junction objects in a fixed order. First every model def withdraws its slot
	 * mappings. Then the old junction objects leave the primary and display lists without an
	 * immediate repaint. New ones are formed from the atomic curves alone and added with an
	 * immediate repaint. Returns the new junction objects.
	 */
	public DList editMenuFormMatchableJunctionObjects() {
		Object o;
		Enumeration iterator=m_dl_primary_object_list.elements();
		while (iterator.hasMoreElements()) {
			o = iterator.nextElement();
			RufObject ro=(RufObject) o;
			if (ro instanceof ModelDef) {
				ModelDef mdef = (ModelDef) ro;
				mdef.withdrawSlotsMappingsOntoData();
			}
		}
		
		DList existing_junction_objects = gatherMatchableJunctionObjects();
		removePrimaryObjects(existing_junction_objects);
		m_interaction_pane.removeDisplayObjects(existing_junction_objects,false);
		DList new_junction_objects = formMatchableJunctionObjectsFromCOsOnCanvas();
		addPrimaryObjects(new_junction_objects);
		m_interaction_pane.addDisplayObjects(new_junction_objects,true);
		return new_junction_objects;
	}
	

		
	public DList formMatchableJunctionObjectsFromCOsOnCanvas() {
		DList cos_list = gatherCurvilinearObjectsFromPrimaryObjectList(true);
		return formMatchableJunctionObjectsFromCOs(cos_list);
	}


	/**
	 * Static. It reads no controller state but sets the global smallest feature size, which it
	 * leaves at 8.0.
	 */
	public static DList formMatchableJunctionObjectsFromCOs(DList cos_list){
		DList jos = new DList();
		// Old end links are cleared first so the closures below are built only from the links made
		// now.
		clearCOsEndLinks(cos_list);
		
		// A feature size of 2.0 is in force while related ends are grouped into local closures and
		// linked. The size is raised to 8.0 before junction objects are built from those closures.
		TokenGeometry.setSmallestFeatureSize(2.0f);
		DList ends = CurvilinearObject.gatherICOsEnds_dl(cos_list);
		DList ends_trclosures=SimpleEndLink.formLocalTrclosuresOfRelatedEnds(ends,0);
		SimpleEndLink.establishSimpleEndLinksForLocalTrclosures(ends_trclosures,0);

		TokenGeometry.setSmallestFeatureSize(8.0f);
		Object o;
		for (Enumeration trclosure_enum = ends_trclosures.elements();trclosure_enum.hasMoreElements();) {
			o=trclosure_enum.nextElement();
			DList trclosure=(DList)o;
			// Only closures of one to five ends become junction objects. A closure of three ends
			// yields one junction, while an empty closure or one of six ends yields none.
			if ((trclosure.size()>0) && (trclosure.size()<6)) {
				MatchableJunctionObject jo = new MatchableJunctionObject(trclosure);
				jos.add(jo);
			}
		}
		return jos;
	}


	/**
	 * Clears the links on every end of the given curves and drops the record of junctions those
	 * ends took part in.
	 */
	public static void clearCOsEndLinks(DList co_list) {
		DList ends=CurvilinearObject.gatherICOsEnds_dl(co_list);
		RufObject.clearLinks(ends);
		EndToken.clearJunctionsEndsParticipatedIn(ends);
	}


	/**
	 * Object under the most recent press, as set through setLastPressedRO. The selection-clearing
	 * paths reset it to null.
	 */
	public RufObject m_last_pressed_ro=null;


	public void setLastPressedRO(RufObject ro) {
		m_last_pressed_ro=ro;
	}


	public RufObject getLastPressedRO() {
		return m_last_pressed_ro;
	}



	//***END primary object list****************************************************


	//***selections and state***********************************


	public DList m_dl_selected_objects_list=new DList();

	/**
	 * Returns the live selection list. Several methods replace the field with a new list, so a
	 * reference held across those calls goes stale.
	 */
	public DList getSelectedObjects() {
		return m_dl_selected_objects_list;
	}


	/**
	 * Stores the passed list itself rather than a copy, so later changes by the caller show up in
	 * the selection. It then tells the pane whether any selection exists; an empty list reports
	 * none.
	 */
	public void setSelectedObjects(DList list) {
		m_dl_selected_objects_list=list;
		if (m_dl_selected_objects_list.size()>0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		}		
	}
	
	
	/**
	 * Replaces the selection with a new one-element list and always reports that selections exist.
	 */
	public void setSelectedObjects(RufObject ro) {
		m_dl_selected_objects_list=new DList();
		m_dl_selected_objects_list.add(ro);
		m_interaction_pane.selectionsExist(true);
	}


	/**
	 * Appends only objects not already selected, keeping the list duplicate-free in first-added
	 * order, then reports whether it is non-empty.
	 */
	public void addSelectedObjects(DList list) {
		Enumeration iterator=list.elements();
		Object o;
		while (iterator.hasMoreElements()) {
			o=iterator.nextElement();
			if (!(m_dl_selected_objects_list.contains(o))) {
			  m_dl_selected_objects_list.add(o);
			}
		}
		if (m_dl_selected_objects_list.size()>0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		}	
	}


	/**
	 * Each element flips membership: absent objects are added and present ones removed. An object
	 * listed twice flips twice, so selection {A} toggled with [A, B, B] ends empty.
	 */
	public void toggleSelectedObjects(DList list) {
		Enumeration iterator=list.elements();
		Object o;
		while (iterator.hasMoreElements()) {
			o=iterator.nextElement();
			if (!(m_dl_selected_objects_list.contains(o))) {
			  m_dl_selected_objects_list.add(o);
			} else {
			  m_dl_selected_objects_list.remove(o);
			}
		}
		if (m_dl_selected_objects_list.size()>0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		}	
	}

	
	/**
	 * Unlike the list forms, this and removeSelectedObject do not tell the pane whether selections
	 * exist.
	 */
	public void addSelectedObject(RufObject ro) {
		if (!(m_dl_selected_objects_list.contains(ro))) {
		   m_dl_selected_objects_list.add(ro);
		}
	}
	
	public void removeSelectedObject(RufObject ro) {
		m_dl_selected_objects_list.remove(ro);
	}
	
	public void removeSelectedObjects(DList list) {
		Enumeration iterator=list.elements();
		Object o;
		while (iterator.hasMoreElements()) {
			o=iterator.nextElement();
		   m_dl_selected_objects_list.remove(o);
		}
		if (m_dl_selected_objects_list.size()>0) {
			m_interaction_pane.selectionsExist(true);
		} else {
			m_interaction_pane.selectionsExist(false);
		}	
	}
	
	
	public void selectAll() {
		RufObject object;
		for (Enumeration enumerator = m_dl_primary_object_list.elements();enumerator.hasMoreElements();) {
			object =  (RufObject)enumerator.nextElement();    
		}
	}

	
	/**
	 * Replaces the selection with an empty list, reports no selections and drops to nothing mode.
	 * setActionMode then runs its exit steps for whatever mode was current.
	 */
	public void clearSelectedObjectsList() {
		m_dl_selected_objects_list=new DList();
		m_interaction_pane.selectionsExist(false);
		setActionMode(sm_i_NOTHING_MODE);
	}
		


	/**
	 * Image location of the last fresh lookup in getObjectUnderLoc. It starts far off the canvas
	 * so the first press is never taken as a repeat.
	 */
	public float m_last_get_object_under_loc_image_x=-10000.0f;
	public float m_last_get_object_under_loc_image_y=-10001.0f;
	/**
	 * Distance in image units within which a press counts as repeating the previous fresh press.
	 */
	public static float CONTROLLER_MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD=3.0f;
	/**
	 * Candidates from the last fresh lookup, rotated as presses repeat. Static, and null until the
	 * first fresh lookup.
	 */
	public static DList m_possible_selections_list;
	
	
	/**
	 * Static, like the candidate list, so all instances see the same last hit.
	 */
	public static RufObject m_last_object_under_loc=null;
	
	
	public RufObject getLastObjectUnderLoc() {
		return m_last_object_under_loc;
	}


	public RufObject getObjectUnderLoc(float image_x,float image_y) {
		// pressing again in the same place cycles through the candidates found there
		if (Geometry.twoPointDistance(image_x,image_y,m_last_get_object_under_loc_image_x,m_last_get_object_under_loc_image_y) <
			CONTROLLER_MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD)  {
			// Repeat presses leave the stored location unchanged, so each press is measured
			// against the fresh one and small drifts keep stepping. Candidates [A, B, C] give A,
			// then B, then C, then A again. Each returned object is moved to the back of the list
			// and to the end of the display list.
			if (m_possible_selections_list.size()>0) {
				RufObject return_object = (RufObject) m_possible_selections_list.at(0);
				m_possible_selections_list.remove(return_object);
				m_possible_selections_list.add(return_object);
				m_interaction_pane.moveDisplayObjectToEndOfDispList(return_object);
				m_last_object_under_loc=return_object;
				return return_object;
			} else {
				return null;
			}
		}
		
		// A fresh press replaces the candidates and records this location for comparing later
		// presses.
		m_possible_selections_list = getObjectsUnderLocAux(image_x,image_y,m_dl_primary_object_list);
		if (m_possible_selections_list.size()>0) {
			RufObject return_object =  (RufObject) m_possible_selections_list.at(0);
			m_possible_selections_list.remove(return_object);
			m_possible_selections_list.add(return_object);
			m_interaction_pane.moveDisplayObjectToEndOfDispList(return_object);
			m_last_get_object_under_loc_image_x=image_x;
			m_last_get_object_under_loc_image_y=image_y;
			m_last_object_under_loc=return_object;
			return return_object;
		} else {
			// A miss still records the location, so a repeat press near it returns null without
			// searching again.
			m_last_get_object_under_loc_image_x=image_x;
			m_last_get_object_under_loc_image_y=image_y;
			m_last_object_under_loc=null;
			return null;
		}
	}
	
	
	/**
	 * True when the single-best hit test finds anything; the cycling state is not touched.
	 */
	public boolean mouseOverObjectP(float image_x,float image_y) {
		if (getObjectUnderLocAux(image_x,image_y,m_dl_primary_object_list)!=null) {	
		    return true;
	  } else {
			return false;
	  }
	}


	/**
	 * Returns the single best hit. The list is scanned back to front, so objects added later are
	 * tried first. A selectable bitmap whose highlight image has non-zero alpha under the point is
	 * returned at once. Curves and pose objects must lie closer than the panel's selection
	 * distance divided by zoom, and the closest wins; a selection distance of 6 at zoom 2 accepts
	 * objects within 3 image units.
	 */
	public RufObject getObjectUnderLocAux(float image_x,float image_y,DList object_list) {

		Image jigl_image;
		IBoundingBox object;
		float ul_x,ul_y,lr_x,lr_y;
		ul_x=0f;ul_y=0f;lr_x=0f;lr_y=0f; // to get rid of uninitialized variable compiler warnings
		float dist,best_dist;
		RufObject best_object=null;
		best_dist=10000000.0f;
		float selectionDistance = m_display_panel.getSelectionDistance();

		if (object_list == null) {
			return null;
		}

		// note: looking in decreasing order of priority:  maxima first
		DList object_list_reverse=(DList) object_list.clone();
		// Reversing a clone leaves the caller's list order as it was.
		object_list_reverse.reverse();

		for (Enumeration enumerator=object_list_reverse.elements();enumerator.hasMoreElements();) {
			
			object = (IBoundingBox)enumerator.nextElement();

			if (object instanceof BitmapObject) {
			  // Bitmaps do their feature detection with bitmaps 
			  BitmapObject bo = (BitmapObject) object;
			  if (bo.m_self_selectable_p==false) {
					continue;
				} 
			  Bitmap bitmap=bo.getBitmap();
		    ul_x=bitmap.getHighlightBoundingBoxUpperLeftX();
		    ul_y=bitmap.getHighlightBoundingBoxUpperLeftY();
		    lr_x=bitmap.getHighlightBoundingBoxLowerRightX()-1;
		    lr_y=bitmap.getHighlightBoundingBoxLowerRightY()-1;
		    if (Geometry.rectContainsPoint(ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
		    	  jigl_image=bitmap.getJiglHighlightImage();
		        // A bitmap hit ends the scan at once, even ahead of a closer curve already found.
		        // Transparent pixels inside the box do not select. Offsets truncate to whole
		        // pixels: point (12.7, 5.2) with corner (10, 5) reads pixel (2, 0).
		        if (((AlphaColorImage2)jigl_image).getAlpha((int)(image_x-ul_x),(int)(image_y-ul_y))!=0) {	  	    
		            return(bo);
		        }
			  }
			} else if (object instanceof ICurvilinearObject) {
			 	 dist=((PPDRoot)object).distanceTo(image_x,image_y);
		     // Distances are in image units, so the screen selection distance is divided by zoom.
		     // On a tie the object met first in the scan, the later-added one, stays.
		     if (dist<selectionDistance/m_display_panel.getZoom()) {		
    	     if (dist<best_dist) {
    	       best_dist=dist;
    	       best_object=(RufObject)object;
           }  
         }
      } else if (object instanceof ITokenPose) {
   	     dist=((PPDRoot)object).distanceTo(image_x,image_y);
         if (dist<selectionDistance/m_display_panel.getZoom()) {
    	     if (dist<best_dist) {
    	       best_dist=dist;
    	       best_object=(RufObject)object;
           }  
        }
      } 
		}
		return best_object;
	}


	/**
	 * Same scan as getObjectUnderLocAux, but it collects every hit in back-to-front order instead
	 * of only the closest. It also skips curves and pose objects whose self-selectable flag is
	 * off. Never returns null: a null list gives an empty result.
	 */
	public DList getObjectsUnderLocAux(float image_x,float image_y,DList object_list) {

		Image jigl_image;
		IBoundingBox object;
		float ul_x,ul_y,lr_x,lr_y;
		ul_x=0f;ul_y=0f;lr_x=0f;lr_y=0f; // to get rid of uninitialized variable compiler warnings
		float dist,best_dist;
		RufObject best_object=null;
		best_dist=10000000.0f;
		float selectionDistance = m_display_panel.getSelectionDistance();
		
		DList ok_objects_list = new DList();
		
		if (object_list == null) {
			return ok_objects_list;
		}

		// note: looking in decreasing order of priority:  maxima first
		DList object_list_reverse=(DList) object_list.clone();
		object_list_reverse.reverse();

		for (Enumeration enumerator=object_list_reverse.elements();enumerator.hasMoreElements();) {
			
			object = (IBoundingBox)enumerator.nextElement();

			if (object instanceof BitmapObject) {
			  // Bitmaps do their feature detection with bitmaps 
			  BitmapObject bo = (BitmapObject) object;
			  if (bo.m_self_selectable_p==false) {
					continue;
				} 				
  	    Bitmap bitmap=bo.getBitmap();
		    ul_x=bitmap.getHighlightBoundingBoxUpperLeftX();
		    ul_y=bitmap.getHighlightBoundingBoxUpperLeftY();
		    lr_x=bitmap.getHighlightBoundingBoxLowerRightX()-1;
		    lr_y=bitmap.getHighlightBoundingBoxLowerRightY()-1;
		    if (Geometry.rectContainsPoint(ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
		    	  jigl_image=bitmap.getJiglHighlightImage();
	       	  if (((AlphaColorImage2)jigl_image).getAlpha((int)(image_x-ul_x),(int)(image_y-ul_y))!=0) {	  	    
		            ok_objects_list.add(object);
		        }
			  }
			} else if (object instanceof ICurvilinearObject) {
				 RufObject ro = (RufObject) object;
		 	   if (ro.m_self_selectable_p==false) {
				 	   continue;
				 }
				 
      	 dist=((PPDRoot)object).distanceTo(image_x,image_y);
        if (dist<selectionDistance/m_display_panel.getZoom()) {		
    	      ok_objects_list.add(object);
        }  
      } else if (object instanceof ITokenPose) {
			     RufObject ro = (RufObject) object;
			     if (ro.m_self_selectable_p==false) {
					    continue;
					 }
					 
	 	       dist=((PPDRoot)object).distanceTo(image_x,image_y);
           if (dist<selectionDistance/m_display_panel.getZoom()) {
    	         ok_objects_list.add(object);
           }  
      } 
		}
		return ok_objects_list;
	}


	/**
	 * Returns the first handle, in list and handle order, whose square hit box contains the point.
	 * The half-size of 4.5 is in window pixels and is divided by zoom, so the box keeps its size
	 * on screen; at zoom 1.5 it reaches 3 image units each way.
	 */
	public IBoundingBox getRSDRHandleUnderLoc(float image_x,float image_y,DList rsdr_list) {

		float ul_x,ul_y,lr_x,lr_y;
		ul_x=0f;ul_y=0f;lr_x=0f;lr_y=0f; // to get rid of uninitialized variable compiler warnings
		float box_hsize=4.5f/m_display_panel.getZoom();
		
		if (rsdr_list == null) {
			return null;
		}

		for (Enumeration enumerator1=rsdr_list.elements();enumerator1.hasMoreElements();) {
			RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) enumerator1.nextElement();
			for (Enumeration enumerator2=rsdr.getHandleList().elements();enumerator2.hasMoreElements();) {
				RotateScaleDragRectangle.RSDragRectangleElement rsdre =  (RotateScaleDragRectangle.RSDragRectangleElement) enumerator2.nextElement();
				ul_x=rsdre.getXf()-box_hsize;
		    ul_y=rsdre.getYf()-box_hsize;
		    lr_x=rsdre.getXf()+box_hsize;
		    lr_y=rsdre.getYf()+box_hsize;  
        if (Geometry.rectContainsPoint(ul_x,ul_y,lr_x,lr_y,image_x,image_y)) {
     		  return rsdre;
        }
			}
		}
		return null;
		
	}
	


	//***END selections and state***********************************



	//***overlays***************************************


	public DList m_dl_overlay_object_list=new DList();


	/**
	 * Holds the markers built by refreshSelectedObjectsViewObjects plus any rotate-scale handles
	 * currently shown. translateSelections moves these along with the selections.
	 */
	public DList getOverlayObjects() {
		return m_dl_overlay_object_list;
	}


	// markers remember the view perspective and mode a selected object had before it was highlighted

	private class BitmapObjectMarker extends SimpleRectangleGraphicObject {
		protected BitmapObject m_bitmapObjectWeMark;

		protected BitmapObjectMarker(BitmapObject bitmapObjectWeMark) {
			// This class adds markers only to the overlay list, never to the display.
			super(0.0f,0.0f,1.0f,1.0f);
			m_bitmapObjectWeMark=bitmapObjectWeMark;
		}
	}

	private class PenStrokeMarker extends SimpleRectangleGraphicObject {
		protected PenStroke m_PenStrokeWeMark;

		protected PenStrokeMarker(PenStroke PenStrokeWeMark) {
			super(0.0f,0.0f,1.0f,1.0f);
			m_PenStrokeWeMark=PenStrokeWeMark;
		}
	}

	private class CurvilinearObjectMarker extends SimpleRectangleGraphicObject {
		protected CurvilinearObject m_CurvilinearObjectWeMark;
		/**
		 * View perspective the object had before highlighting, and its single-perspective mode;
		 * refreshSelectedObjectsViewObjects puts both back.
		 */
		protected long m_stored_perspective;
		protected long m_stored_mode;

		protected CurvilinearObjectMarker(CurvilinearObject CurvilinearObjectWeMark,long stored_perspective,
			long stored_mode) {
			super(0.0f,0.0f,1.0f,1.0f);
			m_CurvilinearObjectWeMark=CurvilinearObjectWeMark;
			m_stored_perspective=stored_perspective;
			m_stored_mode=stored_mode;
		}
	}

	private class ModelDefMarker extends SimpleRectangleGraphicObject {
		protected ModelDef m_ModelDefWeMark;
		protected long m_stored_perspective;
		protected long m_stored_mode;

		protected ModelDefMarker(ModelDef ModelDefWeMark,long stored_perspective,long stored_mode) {
			super(0.0f,0.0f,1.0f,1.0f);
			m_ModelDefWeMark=ModelDefWeMark;
			m_stored_perspective=stored_perspective;
			m_stored_mode=stored_mode;
		}
	}

	private class ModelSlotMarker extends SimpleRectangleGraphicObject {
		protected ModelSlot m_ModelSlotWeMark;
		protected long m_stored_perspective;
		protected long m_stored_mode;

		protected ModelSlotMarker(ModelSlot ModelSlotWeMark,long stored_perspective,long stored_mode) {
			super(0.0f,0.0f,1.0f,1.0f);
			m_ModelSlotWeMark=ModelSlotWeMark;
			m_stored_perspective=stored_perspective;
			m_stored_mode=stored_mode;
		}
	}

	private class RCOMarker extends SimpleRectangleGraphicObject {
		protected RufConcreteObject m_RCOWeMark;

		protected RCOMarker(RufConcreteObject RCOWeMark) {
			super(0.0f,0.0f,1.0f,1.0f);
			m_RCOWeMark=RCOWeMark;
		}
	}


	/**
	 * Runs in two passes. First every overlay entry is undone: a marker gives its object back its
	 * earlier view, and any other entry is taken off the display. Then each selected object is
	 * switched to the fixed highlight mode at perspective 0 and remembered in a new marker. Call
	 * it after any change to the selection list to keep highlights in step with the list.
	 */
	public void refreshSelectedObjectsViewObjects() {
		// restore the views of the previously marked objects
		for (Enumeration enumerator=m_dl_overlay_object_list.elements();enumerator.hasMoreElements();) {
			PPDRoot vo=(PPDRoot) enumerator.nextElement();
			if (vo instanceof BitmapObjectMarker) {
				// Bitmaps, pen strokes and concrete objects return to perspective 0 and mode 0,
				// since their markers store no earlier view.
				m_interaction_pane.setViewPerspectiveMode(((BitmapObjectMarker)vo).m_bitmapObjectWeMark,0L,0L);
			} else if (vo instanceof PenStrokeMarker) {
				m_interaction_pane.setViewPerspectiveMode(((PenStrokeMarker)vo).m_PenStrokeWeMark,0L,0L);
			} else if (vo instanceof CurvilinearObjectMarker) {
				long perspective=((CurvilinearObjectMarker)vo).m_stored_perspective;
				long mode=((CurvilinearObjectMarker)vo).m_stored_mode;
				m_interaction_pane.setViewPerspectiveMode(((CurvilinearObjectMarker)vo).m_CurvilinearObjectWeMark,
					perspective,mode);
				// When the stored perspective is non-zero, the perspective-0 highlight entry is
				// cleared again so only the stored view remains.
				if (perspective!=0L) {
					m_interaction_pane.unsetViewSinglePerspectiveMode(((CurvilinearObjectMarker)vo).m_CurvilinearObjectWeMark,0L);
				}
			} else if (vo instanceof ModelDefMarker) {
				long perspective=((ModelDefMarker)vo).m_stored_perspective;
				long mode=((ModelDefMarker)vo).m_stored_mode;
				m_interaction_pane.setViewPerspectiveMode(((ModelDefMarker)vo).m_ModelDefWeMark,perspective,mode);
				if (perspective!=0L) {
					m_interaction_pane.unsetViewSinglePerspectiveMode(((ModelDefMarker)vo).m_ModelDefWeMark,0L);
				}
			} else if (vo instanceof ModelSlotMarker) {
				long perspective=((ModelSlotMarker)vo).m_stored_perspective;
				long mode=((ModelSlotMarker)vo).m_stored_mode;
				m_interaction_pane.setViewPerspectiveMode(((ModelSlotMarker)vo).m_ModelSlotWeMark,perspective,mode);
				if (perspective!=0L) {
					m_interaction_pane.unsetViewSinglePerspectiveMode(((ModelSlotMarker)vo).m_ModelSlotWeMark,0L);
				}
			} else if (vo instanceof RCOMarker) {
				m_interaction_pane.setViewPerspectiveMode(((RCOMarker)vo).m_RCOWeMark,0L,0L);
			} else {
				// Overlay entries that are not markers, such as rotate-scale handles, are removed
				// from the display here.
				DebugOutput.println(" WORRY! REMOVING OBJECT FROM DISP "+vo.toString());
				m_interaction_pane.removeDisplayObject(vo);
			}
		}
		// A fresh list, so the markers just undone can never be undone twice.
		m_dl_overlay_object_list=new DList();
		// highlight the current selections, remembering their views in markers
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro=(RufObject) enumerator.nextElement();
			if (ro instanceof BitmapObject) {
				m_interaction_pane.setViewPerspectiveMode(ro,0L,-4611686018427387904L);
				m_dl_overlay_object_list.add(new BitmapObjectMarker((BitmapObject) ro));
			} else if (ro instanceof PenStroke) {
				m_interaction_pane.setViewPerspectiveMode(ro,0L,-4611686018427387904L);
				m_dl_overlay_object_list.add(new PenStrokeMarker((PenStroke) ro));
			} else if (ro instanceof CurvilinearObject) {
				// The current perspective and mode are read before the highlight overwrites them.
				// In the reverse order the marker would store the highlight view instead.
				long perspective=m_interaction_pane.getViewPerspectives(ro);
				long mode=m_interaction_pane.getViewSinglePerspectiveMode(ro,perspective);
				m_dl_overlay_object_list.add(new CurvilinearObjectMarker((CurvilinearObject) ro,perspective,mode));
				m_interaction_pane.setViewPerspectiveMode(ro,0L,-4611686018427387904L);
				// Clearing the object's ordinary perspective leaves only the highlight showing
				// until its marker restores it.
				m_interaction_pane.unsetViewPerspectiveMode(ro,perspective);
			} else if (ro instanceof ModelDef) {
				long perspective=m_interaction_pane.getViewPerspectives(ro);
				long mode=m_interaction_pane.getViewSinglePerspectiveMode(ro,perspective);
				m_dl_overlay_object_list.add(new ModelDefMarker((ModelDef) ro,perspective,mode));
				m_interaction_pane.setViewPerspectiveMode(ro,0L,-4611686018427387904L);
				m_interaction_pane.unsetViewPerspectiveMode(ro,perspective);
			} else if (ro instanceof ModelSlot) {
				long perspective=m_interaction_pane.getViewPerspectives(ro);
				long mode=m_interaction_pane.getViewSinglePerspectiveMode(ro,perspective);
				m_dl_overlay_object_list.add(new ModelSlotMarker((ModelSlot) ro,perspective,mode));
				m_interaction_pane.setViewPerspectiveMode(ro,0L,-4611686018427387904L);
				m_interaction_pane.unsetViewPerspectiveMode(ro,perspective);
			} else if (ro instanceof RufConcreteObject) {
				m_interaction_pane.setViewPerspectiveMode(ro,0L,-4611686018427387904L);
				m_dl_overlay_object_list.add(new RCOMarker((RufConcreteObject) ro));
			} else {
				// Objects of any other kind join the overlay list as they are, so the next refresh
				// takes them off the display.
				m_dl_overlay_object_list.add(ro);
			}
		}
		m_interaction_pane.getDisplayPanel().repaint();
	}


	/**
	 * Detaches each selected object before dropping it from the primary and display lists. A model
	 * def withdraws its slot mappings and loses its supporting slots as well. A curve is unlinked
	 * from the model def that justifies it, and that def's supported object is cleared. Other
	 * kinds are dropped with only a log line.
	 */
	public void cutSelection() {
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro=(RufObject) enumerator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef md=(ModelDef) ro;
				md.withdrawSlotsMappingsOntoData();
				if (md.getSupportingModelSlots()!=null) {
					removePrimaryObjects(md.getSupportingModelSlots());
					m_interaction_pane.removeDisplayObjects(md.getSupportingModelSlots(),false);
				}
			} else if (ro instanceof CurvilinearObject) {
				CurvilinearObject co=(CurvilinearObject) ro;
				ModelDef md=co.getJustifyingModelDef();
				if (md!=null) {
					md.clearSupportedRCO();
				}
				co.setJustifyingModelDef(null);
			} else {
				DebugOutput.println("cutting something "+ro.toString()+" from the canvas that may need to be disentangled");
			}
			removePrimaryObject(ro);
			m_interaction_pane.removeDisplayObject(ro);
		}
		// The selection list is not emptied here; the refresh rebuilds markers from it as it
		// stands.
		refreshSelectedObjectsViewObjects();
	}


	/**
	 * Only model defs are duplicated, each copy offset 20 image units right and down; other
	 * selected kinds are ignored. The copy's slots join the primary list only while slot access is
	 * on, matching what accessModelSlots sets up.
	 */
	public void duplicateSelectedItems() {
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro=(RufObject) enumerator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef md=(ModelDef) ro;
				ModelDef md_duplicate=md.duplicateSelfMDef(20.0f,20.0f);
				addPrimaryObject(md_duplicate);
				m_interaction_pane.addDisplayObject(md_duplicate);
				if (m_b_access_model_slots) {
					addPrimaryObjects(md_duplicate.getSupportingModelSlots());
				}
			}
		}
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}


  //***END overlays***************************************




  //***ACTION STATE***************************************


	public final static int sm_i_NOTHING_MODE=0;
	/**
	 * Action modes stored in m_i_action_mode. setActionMode does per-mode work only when moving to
	 * nothing mode or into drag-zoom mode.
	 */
	public final static int sm_i_DRAG_PATH_SELECTION_MODE=1;
	public final static int sm_i_SOMETHING_SELECTED_MODE=2;
	public final static int sm_i_MOUSE_MOVE_SELECTIONS_MODE=3;
	public final static int sm_i_MOUSE_DRAW_MODE=4;
	public final static int sm_i_MOUSE_DRAG_ZOOM_MODE=5;
	public final static int sm_i_POPUP_MENU=6;
	public final static int sm_i_DRAG_SELECT_POLYGON_MODE=7;
	public final static int sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE=8;
	public final static int sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE=9;


	/**
	 * Static, so every instance reads and writes the same mode.
	 */
	public static int m_i_action_mode;
	
	/**
	 * Mode that was current when drag-zoom mode was entered. Entering zoom again while already
	 * zooming leaves it as it was.
	 */
	public int m_i_mode_push;


	/**
	 * Holds one of the sm_i_MOUSE_CLICK_* or sm_i_MOUSE_DRAG_* drawing constants;
	 * enterFreeformDrawMode picks the dragged curve.
	 */
	public int m_i_draw_what_mode;

	/**
	 * Last computed selections box, grown for highlights; null when nothing is selected or
	 * overlaid.
	 */
	private BoundingBox m_selectionsBox;

	public static final int sm_i_MOUSE_CLICK_DRAW_LINE=0;
	public static final int sm_i_MOUSE_CLICK_DRAW_POLYLINE=1;
	public static final int sm_i_MOUSE_CLICK_DRAW_POLYGON=2;
	public static final int sm_i_MOUSE_DRAG_DRAW_CURVE=3;
	public static final int sm_i_MOUSE_DRAG_DRAW_RECTANGLE=4;
	public static final int sm_i_MOUSE_DRAG_DRAW_OVAL=5;

	public int getActionMode() {
		return m_i_action_mode;
	}


	/**
	 * Runs the exit work for the mode being left, then stores the new mode. Only a move to nothing
	 * mode has per-mode cleanup, and drag-zoom mode has its own entry path. Any other target only
	 * has its value stored.
	 */
	public void setActionMode(int i_new_mode) {
		switch(i_new_mode) {

		case sm_i_NOTHING_MODE:
			// What nothing mode undoes depends on the mode being left. Selection modes drop the
			// selection and restore views, and zoom resets its button colour. Draw mode removes
			// its exit button, and the two drag-selection modes take their shapes off the display.
			switch (m_i_action_mode) {
			case sm_i_SOMETHING_SELECTED_MODE:
			case sm_i_POPUP_MENU:
			case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
				
		  	// The new empty list comes before the refresh, so every highlighted object gets its
		  	// earlier view back and no new markers are made.
		  	m_dl_selected_objects_list=new DList(); 
				m_interaction_pane.selectionsExist(false);
					
				refreshSelectedObjectsViewObjects();
				setLastPressedRO(null);
				m_interaction_pane.repaintTheDisplayPanelYouTurkey();
				break;
				
			case sm_i_MOUSE_DRAG_ZOOM_MODE:
				m_customizer.m_button_zoom.setBackground(Color.lightGray);
				break;
				
			case sm_i_MOUSE_DRAW_MODE:
			  m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
			  m_interaction_pane.getToolbar().revalidate();	
			  m_interaction_pane.repaint();			  
			  break;
			  
  		case sm_i_DRAG_PATH_SELECTION_MODE:
				
			  if (m_drag_path!=null) {
  			  m_interaction_pane.removeDisplayObject(m_drag_path,false);
  			}
  			if (m_drag_rectangle!=null) {
  			  m_interaction_pane.removeDisplayObject(m_drag_rectangle,false);
  			}
  			
  			m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    		
  			break;
			case sm_i_DRAG_SELECT_POLYGON_MODE:
	  	  if (m_drag_polyline!=null) {
  	 	    m_interaction_pane.removeDisplayObject(m_drag_polyline,
  	 	    	true /*b_immediate*/);
  	 	  }
				m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
			  m_interaction_pane.getToolbar().revalidate();	
				// The mouse listener's cycle and release states are reset so the next press starts
				// a fresh selection.
				m_dpml.m_i_cycle_add_or_remove_selection= AorDisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
				m_dpml.m_i_release_mode = AorDisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
				m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  	 	  break;
  	    
  	 	default:
  	 		break;
			}
			break;
			
		case sm_i_SOMETHING_SELECTED_MODE:
			break;
			
		case sm_i_DRAG_SELECT_POLYGON_MODE:
			break;

		case sm_i_MOUSE_DRAW_MODE:
			break;
			
		case sm_i_MOUSE_DRAG_ZOOM_MODE:
			// The early return skips the shared step below that would reset the zoom button. The
			// previous mode is pushed only when not already zooming, so entering twice keeps the
			// real earlier mode.
			if (m_i_action_mode!=sm_i_MOUSE_DRAG_ZOOM_MODE) m_i_mode_push=m_i_action_mode;
			m_customizer.m_button_zoom.setBackground(Color.pink);
			m_i_action_mode=sm_i_MOUSE_DRAG_ZOOM_MODE;
			return;
			
		case sm_i_POPUP_MENU:
			break;

		case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
			break;
			
		case sm_i_PERFORM_ROTATE_SCALE_SELECTIONS_MODE:
			break;
			
		}
		// Leaving zoom mode for any target resets the zoom button colour.
		switch(m_i_action_mode) {
		case sm_i_MOUSE_DRAG_ZOOM_MODE:
			m_customizer.m_button_zoom.setBackground(Color.lightGray);
			break;
		}
		m_i_action_mode = i_new_mode;
	}

	
	public int getDrawWhatMode() {
		return m_i_draw_what_mode;
	}
	
	
	public void setDrawWhatMode(int i_mode) {
		m_i_draw_what_mode=i_mode;
	}


	/**
	 * Pushes the current mode and colours the zoom button; setActionMode then repeats both with
	 * the same values and switches the mode.
	 */
	public void enterMouseDragZoomMode() {
		if (getActionMode()!=sm_i_MOUSE_DRAG_ZOOM_MODE) m_i_mode_push=getActionMode();
		m_customizer.m_button_zoom.setBackground(Color.pink);
		setActionMode(sm_i_MOUSE_DRAG_ZOOM_MODE);
	}


	/**
	 * Ends whatever selection or polygon-selection state is active, then switches to draw mode for
	 * dragged curves and adds the exit button to the toolbar.
	 */
	public void enterFreeformDrawMode() {
			int current_mode=getActionMode();
			switch(current_mode) {
			case sm_i_NOTHING_MODE:
			  break;
			case sm_i_SOMETHING_SELECTED_MODE:
			case sm_i_POPUP_MENU:
			case sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE:
			  // clearSelectedObjectsList already drops to nothing mode and refreshes views, so the
			  // mode is nothing before the switch below.
			  clearSelectedObjectsList();
				refreshSelectedObjectsViewObjects();
				setLastPressedRO(null);
				break;
			case sm_i_MOUSE_DRAW_MODE:
				DebugOutput.println("not sure how to enter MOUSE_DRAW_MODE from mode "+current_mode);
				break;
			case sm_i_DRAG_SELECT_POLYGON_MODE:
	  	  if (m_drag_polyline!=null) {
  	 	    m_interaction_pane.removeDisplayObject(m_drag_polyline,
  	 	    	true /*b_immediate*/);
  	 	  }
				m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitPolygonSelection);
			  m_interaction_pane.getToolbar().revalidate();	
				m_dpml.m_i_cycle_add_or_remove_selection= AorDisplayPanelMouseListener.sm_i_NEITHER_CYCLE_STATE;
				m_dpml.m_i_release_mode = AorDisplayPanelMouseListener.sm_i_NINGUNA_RELEASE_MODE;
				m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  	 	  break;
			}
			setActionMode(sm_i_MOUSE_DRAW_MODE);
			setDrawWhatMode(sm_i_MOUSE_DRAG_DRAW_CURVE);
			m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_exitFreeformDraw);
			m_interaction_pane.getToolbar().revalidate();	
			m_interaction_pane.repaint();
	}


	public void exitFreeformDrawMode() {
		m_interaction_pane.getToolbar().remove(m_customizer.m_button_toolbar_exitFreeformDraw);
		m_interaction_pane.getToolbar().revalidate();	
		m_interaction_pane.repaint();
		setActionMode(sm_i_NOTHING_MODE);
	}

	
	

	/**
	 * A one-point path from a bare press yields null; longer paths become a black pen stroke. The
	 * drag path must already exist, as set by initiateDrag.
	 */
	public PenStroke createPenStrokeFromDrag() {
		if (getDragPath().getPoints().size()>1) {
			PenStroke new_penstroke = new PenStroke(getDragPath());
			new_penstroke.setColor(Color.black);
 		  return new_penstroke;
		} else {
			return null;
		}
	}

	
	/**
	 * Same one-point rule; a longer path is turned into a curve array for a new curvilinear
	 * object.
	 */
	public CurvilinearObject createCurvilinearObjectFromDrag() {
		Path path = getDragPath();
		if (path.getPoints().size()>1) {
			CurveArray ca = path.asCurveArray();
			return new CurvilinearObject(ca);
		} else {
			return null;
		}
	}
	
	
	//***END ACTION STATE***************************************



	//** CYCLING SELECTIONS ****************************************



	public DList m_dl_added_selections;
	/**
	 * Objects the most recent add or remove cycle step changed, kept so the next step can undo
	 * them.
	 */
	public DList m_dl_removed_selections;


	/**
	 * Records ro as added only if it was not already selected, so a later cycle step never removes
	 * an object that was selected before the cycle began.
	 */
	public void initiateCycleAddToSelection(RufObject ro) {
		m_dl_added_selections=new DList();
		if (!(m_dl_selected_objects_list.contains(ro))) {
		  m_dl_added_selections.add(ro);
		}
		addSelectedObject(ro);	      
	} 


	/**
	 * Undoes the previous step's addition before adding ro, so the original selection plus one
	 * candidate remains. From {X}: starting with A gives {X, A}, cycling to B gives {X, B}, and
	 * cycling to X gives {X} with nothing recorded. Neither cycle method tells the pane about the
	 * selection.
	 */
	public void cycleAddToSelection(RufObject ro) {
		for (Enumeration iterator=m_dl_added_selections.elements();iterator.hasMoreElements();) {
			RufObject added_ro =  (RufObject) iterator.nextElement();
		  m_dl_selected_objects_list.remove(added_ro);
		}
		m_dl_added_selections=new DList();
		if (!(m_dl_selected_objects_list.contains(ro))) {
		   m_dl_added_selections.add(ro);
		}
		addSelectedObject(ro);	      
	}
	

	/**
	 * Mirror of the add cycle: ro is recorded as removed only if it was selected.
	 */
	public void initiateCycleRemoveFromSelection(RufObject ro) {
		m_dl_removed_selections=new DList();
		if (m_dl_selected_objects_list.contains(ro)) {
		  m_dl_removed_selections.add(ro);
		}
		m_dl_selected_objects_list.remove(ro);
	} 


	/**
	 * Puts back what the previous step removed, then removes ro. From {X, Y}: starting with X
	 * gives {Y}, and cycling to Y gives {X}.
	 */
	public void cycleRemoveFromSelection(RufObject ro) {
		for (Enumeration iterator=m_dl_removed_selections.elements();iterator.hasMoreElements();) {
			RufObject removed_ro =  (RufObject) iterator.nextElement();
		  addSelectedObject(removed_ro); // restores all from previous cycles
		}
		m_dl_removed_selections=new DList();
		if (m_dl_selected_objects_list.contains(ro)) {
      m_dl_removed_selections.add(ro);
    }
		m_dl_selected_objects_list.remove(ro);	      
	}
	

	//** END CYCLING SELECTIONS ****************************************


	//** MOUSE STATE**************************************************

	// last mouse location
	public int m_i_last_x;
	public int m_i_last_y;

	public final void setLastX(int i_x) {
		m_i_last_x=i_x;
	}

	public final int getLastX() {
		return m_i_last_x;
	}

	/**
	 * Divides by the zoom in force at call time, so a zoom change after the position was recorded
	 * changes the result; at zoom 2, window x 150 gives 75.
	 */
	public float getLastImageX() {
		return m_i_last_x/m_display_panel.getZoom();
	}

	public final void setLastY(int i_y) {
		m_i_last_y=i_y;
	}

	public final int getLastY() {
		return m_i_last_y;
	}

	public float getLastImageY() {
		return m_i_last_y/m_display_panel.getZoom();
	}
	
	
	// remember mouse pressed coordinates
	public int m_i_last_press_x,m_i_last_press_y;

	public void setLastPressX(int i_x) {
		m_i_last_press_x=i_x;
	}

	public int getLastPressX() {
		return m_i_last_press_x;
	}

	/**
	 * Same conversion, for the press location.
	 */
	public float getLastPressImageX() {
		return m_i_last_press_x/m_display_panel.getZoom();
	}

	public void setLastPressY(int i_y) {
		m_i_last_press_y=i_y;
	}

	public int getLastPressY() {
		return m_i_last_press_y;
	}
	
	public float getLastPressImageY() {
		return m_i_last_press_y/m_display_panel.getZoom();
	}
	

	// remember mouse clicked coordinates
	public int m_i_last_click_x,m_i_last_click_y;

	public void setLastClickX(int i_x) {
		m_i_last_click_x=i_x;
	}

	public int getLastClickX() {
		return m_i_last_click_x;
	}
	
	public void setLastClickY(int i_y) {
		m_i_last_click_y=i_y;
	}

	public int getLastClickY() {
		return m_i_last_click_y;
	}
	

	// shift, alt and control key states
	private boolean m_b_shift_down;
	private boolean m_b_alt_down;
	private boolean m_b_ctrl_down;	
	

	public void setShiftKeyDown(boolean b_down) {
		m_b_shift_down=b_down;
	}

	public boolean getShiftKeyDown() {
		return m_b_shift_down;
	}

	public void setAltKeyDown(boolean b_down) {
		m_b_alt_down=b_down;
	}

	public boolean getAltKeyDown() {
		return m_b_alt_down;
	}

	public void setCtrlKeyDown(boolean b_down) {
		m_b_ctrl_down=b_down;
	}

	public boolean getCtrlKeyDown() {
		return m_b_ctrl_down;
	}


	//***END MOUSE STATE**************************************************


	//***LOADING AND MODEL CREATION***************************************


	@Override
	public void acceptDisplayItems(String buffer_name,DList display_items) {
		// Loads a buffer's items according to their count. More than one replaces the primary list
		// with the RufObjects among them, logging any others, and zooms to fit. None empties the
		// list, and a single Bitmap is logged and ignored. A single item of any other kind, even a
		// RufObject, only logs a message and leaves the primary list as it was. Nothing is added
		// to the display here.
		BitmapObject bo=null;
		DebugOutput.println("AOR accept "+display_items.size()+" display items.");
		if (display_items.size()>1) {
			m_dl_primary_object_list=new DList();
			// The zoom is fitted to all items, including any that are not RufObjects and are
			// skipped below.
			m_interaction_pane.setZoomToFit(display_items);
			for (Enumeration enumerator=display_items.elements();enumerator.hasMoreElements();) {
				Object o=enumerator.nextElement();
				if (o instanceof RufObject) {
					RufObject ro=(RufObject) o;
					addPrimaryObject(ro);
				} else {
					DebugOutput.println("puzzled in acceptDisplayItems, loading "+display_items.size()+
						" items but this one is not a RufObject");
				}
			}
			return;
		}
		if (display_items.size()==0) {
			DebugOutput.println("loading 0 display_items");
			m_dl_primary_object_list=new DList();
			return;
		}
		if ((display_items.size()==1) && (display_items.at(0) instanceof Bitmap)) {
			Bitmap bitmap=(Bitmap) display_items.at(0);
			DebugOutput.println("We do not yet process Bitmaps in AOR");
			return;
		}
		DebugOutput.println(" Puzzling situation: display_items is not a set of RufObjects and not a single Bitmap");
	}


	/**
	 * Adds the new model to the primary list, and its slots as well when slot access is on, then
	 * displays it with the model curvilinear view settings.
	 */
	public void createNewModelCurvilinearObject(int n_slots) {
		ModelCurvilinearObject mco=new ModelCurvilinearObject(n_slots);
		addPrimaryObject(mco);
		if (m_b_access_model_slots) {
			addPrimaryObjects(mco.getSupportingModelSlots());
		}
		m_interaction_pane.addDisplayObject(mco);
		m_interaction_pane.setViewPerspectiveMode(mco,ml_ModelCurvilinearObject_view_perspective,
			ml_ModelCurvilinearObject_view_mode);
	}


	/**
	 * Same steps as createNewModelCurvilinearObject, with the polyline view settings.
	 */
	public void createNewModelPolyline(int n_slots) {
		ModelPolyline mpl=new ModelPolyline(n_slots);
		addPrimaryObject(mpl);
		if (m_b_access_model_slots) {
			addPrimaryObjects(mpl.getSupportingModelSlots());
		}
		m_interaction_pane.addDisplayObject(mpl);
		m_interaction_pane.setViewPerspectiveMode(mpl,ml_ModelPolyline_view_perspective,ml_ModelPolyline_view_mode);
	}


	/**
	 * Same steps again; the polygon is given the polyline view settings.
	 */
	public void createNewModelPolygon(int n_slots) {
		ModelPolygon mpg=new ModelPolygon(n_slots);
		addPrimaryObject(mpg);
		if (m_b_access_model_slots) {
			addPrimaryObjects(mpg.getSupportingModelSlots());
		}
		m_interaction_pane.addDisplayObject(mpg);
		m_interaction_pane.setViewPerspectiveMode(mpg,ml_ModelPolyline_view_perspective,ml_ModelPolyline_view_mode);
	}


	//***END LOADING AND MODEL CREATION***********************************


	//***DRAG RECTANGLE********************************


	public SimpleRectangleGraphicObject m_drag_rectangle;


	public SimpleRectangleGraphicObject getDragRectangle() {
		return m_drag_rectangle;
	}


	public void setDragRectangle(SimpleRectangleGraphicObject aRectangle) {
		m_drag_rectangle=aRectangle;
	}
	

	/**
	 * Free-hand path of the current drag in image coordinates, started by initiateDrag.
	 */
	public Path m_drag_path;

	
	public Path getDragPath() {
		return m_drag_path;
	}


	public void setDragPath(Path aPath) {
		m_drag_path=aPath;
	}
	
	
	/**
	 * Click-by-click selection polyline in image coordinates, started by
	 * initiateDragSelectionPolyline.
	 */
	public Path m_drag_polyline;

	public Path getDragPolyline() {
		return m_drag_polyline;
	}


	public void setDragPolyline(Path aPath) {
		m_drag_polyline=aPath;
	}
	
	
	/**
	 * Selection polygon built from a rectangle by initiateDragSelectionPolygon and searched by
	 * selectPolygonPointsToEdit.
	 */
	public Polygon m_drag_polygon;
	
	public Path getDragPolygon() {
		return m_drag_polygon;
	}
	

	/**
	 * Starts a drag at a window point; at zoom 2, window (100, 60) becomes image (50, 30). All
	 * window and image extents collapse onto that point, and a zero-size rectangle and a one-point
	 * path start there. In draw mode only the path is displayed; otherwise both are.
	 */
	public void initiateDrag(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		m_drag_rectangle = new SimpleRectangleGraphicObject(image_x,image_y,0f,0f);
		m_drag_path = new Path(image_x,image_y);
		m_i_window_drag_min_x = window_x;
		m_i_window_drag_min_y = window_y;
		m_i_window_drag_max_x = window_x;
		m_i_window_drag_max_y = window_y;
		m_f_image_drag_min_x = image_x;
		m_f_image_drag_min_y = image_y;
		m_f_image_drag_max_x = image_x;
		m_f_image_drag_max_y = image_y;
		m_f_image_drag_start_x = image_x;
		m_f_image_drag_start_y = image_y;
	 	if (m_i_action_mode==sm_i_MOUSE_DRAW_MODE) {
	 	  // getRGB puts alpha in the top byte; masking with (1<<24)-1 keeps only the 24 RGB bits,
	 	  // so opaque black becomes 0 and serves as the view mode.
	 	  long color_as_mode=ColorUtils.stringColorToColor("Black").getRGB();
	    color_as_mode=color_as_mode & ((1<<24)-1);
	 	  m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path,0,color_as_mode);
	 	  m_interaction_pane.addDisplayObject(m_drag_path);
	 	} else {
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle,0,s.lightGray);
			m_interaction_pane.addDisplayObject(m_drag_rectangle,false);  // we'll be repainting so no need to do it here
			m_interaction_pane.setViewSinglePerspectiveMode(m_drag_path,0,s.lightGray);
			m_interaction_pane.addDisplayObject(m_drag_path);
  	}
	}

	
	/**
	 * Like initiateDrag but with no path, and the rectangle is shown with mode s.red.
	 */
	public void initiateDragForZoom(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		m_drag_rectangle = new SimpleRectangleGraphicObject(image_x,image_y,0f,0f);
		m_i_window_drag_min_x = window_x;
		m_i_window_drag_min_y = window_y;
		m_i_window_drag_max_x = window_x;
		m_i_window_drag_max_y = window_y;
		m_f_image_drag_min_x = image_x;
		m_f_image_drag_min_y = image_y;
		m_f_image_drag_max_x = image_x;
		m_f_image_drag_max_y = image_y;
		m_f_image_drag_start_x = image_x;
		m_f_image_drag_start_y = image_y;
		m_interaction_pane.setViewSinglePerspectiveMode(m_drag_rectangle,0,s.red);		
		m_interaction_pane.addDisplayObject(m_drag_rectangle);
	}


	/**
	 * Converts the drag rectangle back to window pixels by multiplying by zoom and removes it
	 * without an immediate repaint. It zooms only when both sides exceed 3 pixels; at zoom 2, a
	 * rectangle 1.5 image units wide gives 3 pixels and is ignored.
	 */
	public void executeZoom() {
		int window_ul_x = (int) (m_drag_rectangle.getUL_X() * m_display_panel.getZoom());
		int window_ul_y = (int) (m_drag_rectangle.getUL_Y() * m_display_panel.getZoom());
		int window_width = (int) (m_drag_rectangle.getWidth() * m_display_panel.getZoom());
		int window_height = (int) (m_drag_rectangle.getHeight() * m_display_panel.getZoom());
		m_interaction_pane.removeDisplayObject(m_drag_rectangle,false);
		Rectangle rectangle = new Rectangle(window_ul_x,window_ul_y,window_width,window_height);
		if ((rectangle.height>3) && (rectangle.width>3)) {  // min tolerance
		  m_interaction_pane.setZoom(rectangle);
		}
	}
	

	public float getZoom() {
		return m_display_panel.getZoom();
	}
	
	


	// min and max x and y in image coordinates
	public float m_f_image_drag_min_x;
	public float m_f_image_drag_min_y;
	public float m_f_image_drag_max_x;
	public float m_f_image_drag_max_y;



	// min and max x and y in display image
	public int m_i_window_drag_min_x;
	public int m_i_window_drag_min_y;
	public int m_i_window_drag_max_x;
	public int m_i_window_drag_max_y;
	
	
	public static final int sm_i_STRETCH_NS=0;
	public static final int sm_i_STRETCH_EW=1;
	public static final int sm_i_STRETCH_NESW=2;
	public static final int sm_i_STRETCH_NWSE=3;

	// drag start
	public float m_f_image_drag_start_x;
	public float m_f_image_drag_start_y;
	
	// 1 = NE, 2 = NW, 3 = SW, 4 = SE of the drag start
	public int m_i_drag_rectangle_quadrant;

	public static final float m_f_drag_back_frac=0.75f;

	public static DList m_split_off_ros;
  
	
	/**
	 * Finds the mouse's quadrant around the drag start, with image y growing downward so smaller y
	 * is north. It sizes the rectangle from the absolute offsets and places its upper-left corner
	 * by quadrant. From start (10, 10) to (4, 16) the quadrant is SW, width and height are 6, and
	 * the corner is (4, 10). A mouse level with the start in x counts as east.
	 */
	public void adjustDragRectangle(int window_x,int window_y) {
			float f_zoom=m_display_panel.getZoom();
			float image_x = window_x/f_zoom;
			float image_y = window_y/f_zoom;
			if (image_x<m_f_image_drag_start_x) {
				if (image_y<m_f_image_drag_start_y) {
				 	m_i_drag_rectangle_quadrant=2;  // NW
				} else {
				 	m_i_drag_rectangle_quadrant=3;  // SW
				}
			} else {
				if (image_y<m_f_image_drag_start_y) {
				 	m_i_drag_rectangle_quadrant=1;  // NE
				} else {
				 	m_i_drag_rectangle_quadrant=4;  // SE
				}
			}
			float width=Fmath.max(0f,image_x-m_f_image_drag_start_x);
			float height=Fmath.max(0f,image_y-m_f_image_drag_start_y);
			if ((width==0) || (height==0)) {
				width=0f;
				height=0f;
			}
			m_drag_rectangle.setSize(width,height);
			// Extents only grow: they track the farthest points reached in each direction during
			// this drag, in window and image coordinates.
			m_i_window_drag_min_x = (window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x);
			m_i_window_drag_min_y = (window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y);
			m_i_window_drag_max_x = (window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x);
			m_i_window_drag_max_y = (window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y);
			m_f_image_drag_min_x = (image_x < m_f_image_drag_min_x ? image_x : m_f_image_drag_min_x);
			m_f_image_drag_min_y = (image_y < m_f_image_drag_min_y ? image_y : m_f_image_drag_min_y);
			m_f_image_drag_max_x = (image_x > m_f_image_drag_max_x ? image_x : m_f_image_drag_max_x);
			m_f_image_drag_max_y = (image_y > m_f_image_drag_max_y ? image_y : m_f_image_drag_max_y);
	  	m_drag_rectangle.setWidth(Math.abs(image_x-m_f_image_drag_start_x));
			m_drag_rectangle.setHeight(Math.abs(image_y-m_f_image_drag_start_y));	
			
			// NE keeps the start's x and lifts the corner by the height; NW puts the corner at the
			// mouse; SW shifts it left by the width; SE keeps the start.
			switch (m_i_drag_rectangle_quadrant) {
			  case 1:
			 	  m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
			    m_drag_rectangle.setUL_Y(m_f_image_drag_start_y-m_drag_rectangle.getHeight());
			    break;
			  case 2:
				  m_drag_rectangle.setUL_X(image_x);
					m_drag_rectangle.setUL_Y(image_y);
				  break;
				case 3:
				  m_drag_rectangle.setUL_X(m_f_image_drag_start_x-m_drag_rectangle.getWidth());
					m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
					break;
				case 4:
				  m_drag_rectangle.setUL_X(m_f_image_drag_start_x);
					m_drag_rectangle.setUL_Y(m_f_image_drag_start_y);
					break;
			} 				
	}


	/**
	 * Sizes the rectangle only toward the lower right, keeping its corner at the start. If either
	 * side would be zero or negative both become 0: start (10, 10) and mouse (20, 8) give a 0 by 0
	 * rectangle.
	 */
	public void adjustDragRectangleULToLR(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		float width=Fmath.max(0f,image_x-m_f_image_drag_start_x);
		float height=Fmath.max(0f,image_y-m_f_image_drag_start_y);
		if ((width==0) || (height==0)) {
			width=0f;
			height=0f;
		}
		m_drag_rectangle.setSize(width,height);
		m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
		m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
		m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
		m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
		m_f_image_drag_min_x = Fmath.min(image_x,m_f_image_drag_min_x);
		m_f_image_drag_min_y = Fmath.min(image_y,m_f_image_drag_min_y);
		m_f_image_drag_max_x = Fmath.max(image_x,m_f_image_drag_max_x);
 		m_f_image_drag_max_y = Fmath.max(image_y,m_f_image_drag_max_y);
	}
	
	
	/**
	 * Appends the mouse point in image coordinates and widens only the window extents; the image
	 * extents stay as adjustDragRectangle last set them.
	 */
	public void extendDragPath(int window_x,int window_y) {
		float f_zoom=m_display_panel.getZoom();
		m_drag_path.extend(window_x/f_zoom , window_y/f_zoom);
		m_i_window_drag_min_x = (window_x < m_i_window_drag_min_x ? window_x : m_i_window_drag_min_x);
		m_i_window_drag_min_y = (window_y < m_i_window_drag_min_y ? window_y : m_i_window_drag_min_y);
		m_i_window_drag_max_x = (window_x > m_i_window_drag_max_x ? window_x : m_i_window_drag_max_x);
		m_i_window_drag_max_y = (window_y > m_i_window_drag_max_y ? window_y : m_i_window_drag_max_y);
	}

	

	
	/**
	 * The press point is stored twice, first as the opening vertex and then through
	 * addEndpointToDragSelectionPolyline. This gives the polyline a free end that
	 * showPolylineDragSelectionToMouseLoc can move. Image extents reset to the press point, while
	 * window extents are only widened.
	 */
	public void initiateDragSelectionPolyline(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		m_drag_polyline = new Path(image_x,image_y);
		m_f_image_drag_start_x = image_x;
		m_f_image_drag_start_y = image_y;
		m_f_image_drag_min_x = image_x;
		m_f_image_drag_min_y = image_y;
		m_f_image_drag_max_x = image_x;
		m_f_image_drag_max_y = image_y;
		addEndpointToDragSelectionPolyline(window_x,window_y);
		m_interaction_pane.setViewSinglePerspectiveMode(
			m_drag_polyline,0,s.red);		
		m_interaction_pane.addDisplayObject(m_drag_polyline);
	}

	
	/**
	 * Builds a closed polygon through the rectangle's corners in the order upper left, lower left,
	 * lower right, upper right.
	 */
	public void initiateDragSelectionPolygon(SimpleRectangleGraphicObject drag_rectangle) {
	  Path polyline = new Path(drag_rectangle.getUL_X(),drag_rectangle.getUL_Y());
	  polyline.add(new Point(drag_rectangle.getUL_X(),drag_rectangle.getUL_Y()+drag_rectangle.getHeight()));
	  polyline.add(new Point(drag_rectangle.getUL_X()+drag_rectangle.getWidth(),
	  	drag_rectangle.getUL_Y()+drag_rectangle.getHeight()));
	  polyline.add(new Point(drag_rectangle.getUL_X()+drag_rectangle.getWidth(),
		  drag_rectangle.getUL_Y()));
		m_drag_polygon = new Polygon(polyline);
		m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon,0,s.red);		
		m_interaction_pane.addDisplayObject(m_drag_polygon);		
	}
	
		
	/**
	 * Fixes a new vertex at the mouse point and widens the window extents.
	 */
	public void addEndpointToDragSelectionPolyline(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		m_drag_polyline.add(new Point(image_x,image_y));
		m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
		m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
		m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
		m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
	}

		
	public void extendDragSelectionPolyline(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		m_drag_polyline.extend(image_x,image_y);
		m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
		m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
		m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
		m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
	}
	
	
	/**
	 * Moves the head point in place instead of adding one, so the last segment follows the mouse
	 * between clicks.
	 */
	public void showPolylineDragSelectionToMouseLoc(int window_x, int window_y) {
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		Point endpoint=m_drag_polyline.getHeadPoint();
		m_i_window_drag_min_x = Fmath.min(window_x,m_i_window_drag_min_x);
		m_i_window_drag_min_y = Fmath.min(window_y,m_i_window_drag_min_y);
		m_i_window_drag_max_x = Fmath.max(window_x,m_i_window_drag_max_x);
		m_i_window_drag_max_y = Fmath.max(window_y,m_i_window_drag_max_y);
		endpoint.setX(image_x);
		endpoint.setY(image_y);
	}
  
  
  public Point m_polygon_vertex_current_being_edited;
  /**
   * Vertex nearest the last edit press.
   */
  public Point m_polygon_edit_focal_point;
  /**
   * Run of vertices around the focal point whose neighbours lie within 4 image units, in polygon
   * order; m_polygon_edit_npoints counts them.
   */
  public Point m_polygon_edit_point_array[];
  public int m_polygon_edit_npoints;
  
  
  /**
   * Finds the vertex nearest the press, comparing squared distances since only their order
   * matters. It then widens backwards and forwards to the run of neighbours reached by steps of at
   * most 4 image units. With vertices at x = 0, 3, 6 and 20 on a line and a press near 6, the run
   * holds the vertices at 0, 3 and 6. An empty polygon leaves the count at 0.
   */
  public void selectPolygonPointsToEdit(int window_x, int window_y) {
    float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
	  int nearest_point_index=0;
	  int this_index=-1;
	  int start_index=0;
	  int end_index=0;
	  Point nearest_point=null;
	  float this_dist;
	  float best_dist=10000000.0f;

	  IPointSeqIterator ipsi = m_drag_polygon.elements();
	  while (ipsi.hasMoreElements()) {
		  Point this_point = (Point)ipsi.nextElement();
		  this_index=this_index+1;
		  this_dist=Geometry.twoPointDistanceSquared(image_x,image_y,this_point.getXf(),this_point.getYf());
		  if (this_dist<best_dist) {
			  best_dist=this_dist;
			  nearest_point_index=this_index;
			  nearest_point=this_point;
		  }
	  }
	  
	  
	  m_polygon_edit_focal_point=nearest_point;
	  
	  ipsi = m_drag_polygon.elements();
	  this_index=0;
	  while (ipsi.hasMoreElements()) {
		  if (this_index>=nearest_point_index) {
			  break;
		  }
		  ipsi.nextElement();
		  this_index = this_index + 1;
	  }
	  Point this_point=(Point) ipsi.nextElement();
	  // The clone keeps the position just after the nearest vertex for the forward walk while the
	  // original walks backwards.
	  IPointSeqIterator ipsi2=(IPointSeqIterator)ipsi.clone();

	  if (nearest_point==null) {
		  DebugOutput.println("safety!!  nearest_point = null ");
		  m_polygon_edit_npoints = 0;
		  return;
	  }
	  
	  
	  // go backwards
	  start_index=nearest_point_index;
	  this_point=nearest_point;
	  ipsi.nextElementBackwards();
	  ipsi.nextElementBackwards();
	  while (ipsi.hasMoreElementsBackwards()) {
		  Point last_point=this_point;
  		this_point = (Point)ipsi.nextElementBackwards();
  		// A step longer than 4 image units ends the run on that side.
  		if (Geometry.twoPointDistance(this_point,last_point)>4.0f) {
  			break;
  		}
  		start_index = start_index - 1;
	  }  
	  
	  
	  // go forwards
	  end_index=nearest_point_index;
	  this_point=nearest_point;
	  while (ipsi2.hasMoreElements()) {
		  Point last_point=this_point;
  		this_point = (Point)ipsi2.nextElement();
  		if (Geometry.twoPointDistance(this_point,last_point)>4.0f) {
  			break;
  		}
  		end_index = end_index + 1;
	  }  
	  

	  // The count includes both ends: start 0 and end 2 give 3 vertices.
	  m_polygon_edit_npoints = (end_index-start_index+1);
	  m_polygon_edit_point_array = new Point[m_polygon_edit_npoints];

	  // Walks a fresh iterator to the run's start, then copies the run into the array in order.
	  ipsi = m_drag_polygon.elements();
	  this_index=0;
	  while (ipsi.hasMoreElements()) {
		  if (this_index>=start_index) {
			  break;
		  }
		  ipsi.nextElement();
		  this_index = this_index + 1;
	  }

	  this_index=0;
	  while (ipsi.hasMoreElements()) {
		  if (this_index>=m_polygon_edit_npoints) {
			  break;
		  }
		  this_point=(Point) ipsi.nextElement();
		  m_polygon_edit_point_array[this_index]=this_point;
		  this_index = this_index + 1;
	  }
  }
	  
  
	/**
	 * Moves every selected object by the window delta converted to image units, so a 10-pixel drag
	 * at zoom 2 moves 5 units. A model def with slots recomputes its bounding box after moving.
	 * Overlay entries such as markers and handles move by the same amount so they stay with the
	 * selection. Objects that cannot be translated are logged and left where they are.
	 */
	public void translateSelections(int delta_x, int delta_y) {
		if (m_dl_selected_objects_list==null) {
			return;
		}
		float f_zoom=m_display_panel.getZoom();
		float f_delta_x = delta_x/f_zoom;
		float f_delta_y = delta_y/f_zoom;
		Enumeration iterator = m_dl_selected_objects_list.elements();
		PPDRoot aRoot;
		while (iterator.hasMoreElements()) {
			aRoot = (PPDRoot) iterator.nextElement();
			if (aRoot instanceof IRigidPoseTransform) {
						((IRigidPoseTransform) aRoot).translate(f_delta_x,f_delta_y);
						if (aRoot instanceof ModelDef) {
							  ModelDef md = (ModelDef) aRoot;
								if ((md.getSupportingModelSlots()!=null) && (md.getSupportingModelSlots().size()>0)){
								  md.initializeBoundingBox();
							  }
						}
			} else {
				DebugOutput.println("Can't translate "+aRoot);
			}
		}
		iterator = m_dl_overlay_object_list.elements();
		while (iterator.hasMoreElements()) {
			aRoot = (PPDRoot) iterator.nextElement();
			if (aRoot instanceof IRigidPoseTransform) {
						((IRigidPoseTransform) aRoot).translate(f_delta_x,f_delta_y);
			} else {
				DebugOutput.println("Can't translate "+aRoot);
			}
		}
	}

	public void setSelectionsBox(BoundingBox selectionsBox){
		m_selectionsBox = selectionsBox;
	}

	
	/**
	 * Stores the box as well as returning it, so getSelectionsBox sees the same value afterwards.
	 */
	public IBoundingBox calcSelectionsBox() {
		BoundingBox selectedBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_selected_objects_list);
		BoundingBox overlayBox = BoundingBox.unionObjectsBoundingBoxes(m_dl_overlay_object_list);
		if (selectedBox != null){
			if (overlayBox != null){
				m_selectionsBox = new BoundingBox();
					// if both boxes non-null then take as new box their union
				Geometry.union(m_selectionsBox, selectedBox, overlayBox);
			} else {
			  	// selection box non null, but overlay box is, therefore
				   // the new selection box is simply selectedBox
				m_selectionsBox = selectedBox;  // ok to share or we could make a copy
			}
		} else if (overlayBox != null){
			// selected box is null, but overlay is not, therefore
			 // the new selectionBox is the overlayBox
			m_selectionsBox = overlayBox;  // ok to share or we could make a copy
		} else {
			// selected box and overlay box both null so there is no selections bounding box
			m_selectionsBox = null;
		}

		if (m_selectionsBox != null){
			// grow somewhat, because we'd like the drawn selections box to avoid
			// overwriting the drawn bitmap highlights, which are currently rendered
			// bordering the actual bitmaps and THEN a little bit further
			// to avoid colliding with any other selections box.
			m_selectionsBox.grow(Bitmap.sm_i_highlightRadius + 1);
		}
		return m_selectionsBox;
	}
	

	public BoundingBox getSelectionsBox(){
		return m_selectionsBox;
	}
	

	
	//***END DRAG RECTANGLE*************************************
	
	
	//***Drag_rect selects drag_path objects*************************************************************
	
	
  public DList selectDragPathObjects(SimpleRectangleGraphicObject drag_rectangle,Path drag_path) {
  	// Takes all four drag shapes off the display before choosing the selection shape. Rectangle
  	// and path wait for the repaint below, while polygon and polyline go immediately.
  	if (m_drag_rectangle!=null) {
   	  m_interaction_pane.removeDisplayObject(m_drag_rectangle,
   	  	false /*b_immediate*/);
		}
		if (m_drag_path!=null) {
   	  m_interaction_pane.removeDisplayObject(m_drag_path,
   	  	false /*b_immediate*/);
		}
	 	if (m_drag_polygon!=null) {
	  	 	m_interaction_pane.removeDisplayObject(m_drag_polygon,
	  	 	  true /*b_immediate*/);
  	}
  	if (m_drag_polyline!=null) {
   	  m_interaction_pane.removeDisplayObject(m_drag_polyline,
   	    true /*b_immediate*/);
    }
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  	m_drag_path.getHeadPoint();
  
  	// In polygon-selection mode, the passed path is closed into the selection polygon without the
  	// path-or-rectangle test.
  	if (getActionMode()==sm_i_DRAG_SELECT_POLYGON_MODE) {
  		Polygon drag_polygon = new Polygon(drag_path);
  		
			return selectCutAux(drag_polygon);
  	}
  
  	 // Otherwise returnTrueIfPathSectionFalseIfRectangleSelection decides between closing the path
  	 // into a lasso polygon and using the rectangle.
  	 if (returnTrueIfPathSectionFalseIfRectangleSelection()) {	
			Polygon drag_polygon = new Polygon(drag_path);
			return selectCutAux(drag_polygon);
		}

	  // Rectangle corners in the order upper left, upper right, lower right, lower left.
	  DList dl_points=new DList();
	  m_display_panel.getZoom();
    float f_ulx=drag_rectangle.getUL_X();
    float f_uly=drag_rectangle.getUL_Y();
    float f_width=drag_rectangle.getWidth();
    float f_height=drag_rectangle.getHeight();
	  dl_points.add(new Point(f_ulx,f_uly));
	  dl_points.add(new Point(f_ulx+f_width,f_uly));
	  dl_points.add(new Point(f_ulx+f_width,f_uly+f_height));
	  dl_points.add(new Point(f_ulx,f_uly+f_height));

    Polygon rectangle_polygon = new Polygon(dl_points);
    
		return selectCutAux(rectangle_polygon);
  }
  
  
  // the drag counts as a path selection when it ended well short of the far corner of its extent
  public boolean returnTrueIfPathSectionFalseIfRectangleSelection() {
  	// Compares the distance from the drag start to the path's last point with 0.75 of the distance
  	// to the extent corner in the quadrant set by the latest adjustDragRectangle. From start (0,
  	// 0) with SE corner (100, 100), the limit is 0.75 × 141.4 ≈ 106.1. Ending at (20, 10), about
  	// 22.4 away, is a path selection, while ending at (95, 98) is a rectangle. An unset quadrant
  	// gives true.
  	Point last_point=m_drag_path.getHeadPoint();
		switch (m_i_drag_rectangle_quadrant) {
		  case 1:
     	  if (Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
     	  	last_point.getXf(),last_point.getYf())<0.75f*Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
 	   		   m_f_image_drag_max_x,m_f_image_drag_min_y)) {
 	   		  return true;
 	      } else {
 	      	return false;
 	      }
 	   case 2:
 	   	if (Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
 	   		last_point.getXf(),last_point.getYf())<0.75f*Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
 	    		 m_f_image_drag_min_x,m_f_image_drag_min_y)) {
 	    		return true;
	      } else {
	      	return false;
	      }
		  case 3:
     	  if (Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
     	  	last_point.getXf(),last_point.getYf())<0.75f*Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
             m_f_image_drag_min_x,m_f_image_drag_max_y)) {
 	   		  return true;
 	      } else {
 	      	return false;
 	      }
 	   case 4:
 	   	if (Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
 	    		last_point.getXf(),last_point.getYf())<0.75f*Geometry.twoPointDistance(m_f_image_drag_start_x,m_f_image_drag_start_y,
                	m_f_image_drag_max_x,m_f_image_drag_max_y)) {
 	    		return true;
 	      } else {
 	      	return false;
 	      } 
 	  }  
 	  return true;
  }
  
     
	/**
	 * Every primary object must implement ITokenLoc or the cast throws; the test uses only each
	 * object's location point.
	 */
	public DList selectCutAux(Polygon drag_polygon) {
		
		// returns the primary objects whose locations lie inside the polygon
		DList dl_selected_items;
		dl_selected_items = new DList();
		drag_polygon.getBoundingBox();
    DListIterator enumerator;

    ITokenLoc primary_object;
    
		// The thread runs at top priority for the scan, and the finally block restores the old
		// priority even if a cast fails.
		int i_currentPriority=Util.maxOutThisThreadPriority();
				try {
					enumerator=m_dl_primary_object_list.elements();
		  		while (enumerator.hasMoreElements()) {
						primary_object= (ITokenLoc)enumerator.nextElement();
						if (drag_polygon.polygonEnclosesPoint_p(primary_object.getLoc())==true) {
						  dl_selected_items.add (primary_object);
						}
		  		}
				}
				finally {
			    Util.setThisThreadPriority(i_currentPriority);    
				}

		return dl_selected_items;
		
	}




	//**ROTATE AND SCALE SELECTIONS**********************************************


	public DList m_dl_previous_rotate_scale_drag_rectangle_list;
	/**
	 * Rectangles being edited by the handles; the previous list holds the state last applied to
	 * the objects.
	 */
	public DList m_dl_rotate_scale_drag_rectangle_list;

	public boolean m_b_immediate_rotate_scale=false;
	public boolean m_b_rotation_scaling_performed;


	/**
	 * Builds one rotate-scale rectangle per selected object, or one around the whole selection
	 * when b_group is true. A copy of each is kept as the applied baseline. The handles are then
	 * shown and the mode waits for a handle drag.
	 */
	public void initiateRotateScaleSelection(boolean b_group) {
		m_dl_previous_rotate_scale_drag_rectangle_list=new DList();
		m_dl_rotate_scale_drag_rectangle_list=new DList();
		m_rotate_scale_handle=null;
		if (!b_group) {
			for (Enumeration enumerator1=m_dl_selected_objects_list.elements();enumerator1.hasMoreElements();) {
				RotateScaleDragRectangle rsdr = new RotateScaleDragRectangle((IBoundingBox)enumerator1.nextElement());
				m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
			 	m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
  		}
  	} else {
  		RotateScaleDragRectangle rsdr = new RotateScaleDragRectangle(m_dl_selected_objects_list);
  		m_dl_rotate_scale_drag_rectangle_list.add(rsdr);
  		m_dl_previous_rotate_scale_drag_rectangle_list.add(new RotateScaleDragRectangle(rsdr));
  	}
		addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);
		setActionMode(sm_i_AWAIT_ROTATE_SCALE_SELECTIONS_MODE);
		
	}


	/**
	 * Handles go onto both the display and the overlay list, so translateSelections moves them and
	 * a selection refresh takes them off the display. The given list becomes the current one.
	 */
	public void addRotateScaleHandlesToDisplay(DList rsdr_list) {
		for (Enumeration enumerator1=rsdr_list.elements();enumerator1.hasMoreElements();) {
			RotateScaleDragRectangle rsdr =  (RotateScaleDragRectangle) enumerator1.nextElement();
			for (Enumeration enumerator2=rsdr.getHandleList().elements();enumerator2.hasMoreElements();) {
				RotateScaleDragRectangle.RSDragRectangleElement o = (RotateScaleDragRectangle.RSDragRectangleElement)enumerator2.nextElement();
				m_interaction_pane.addDisplayObject(o);				
				m_dl_overlay_object_list.add(o);
			}	
	 	}
	 	m_dl_rotate_scale_drag_rectangle_list=rsdr_list;
	}
	
	
	/**
	 * Reverse of addRotateScaleHandlesToDisplay; the current-list field keeps pointing at whatever
	 * it held.
	 */
	public void clearRotateScaleHandlesFromDisplay(DList rsdr_list) {
		for (Enumeration enumerator1=rsdr_list.elements();enumerator1.hasMoreElements();) {
			RotateScaleDragRectangle rsdr =  (RotateScaleDragRectangle) enumerator1.nextElement();
			for (Enumeration enumerator2=rsdr.getHandleList().elements();enumerator2.hasMoreElements();) {
				RotateScaleDragRectangle.RSDragRectangleElement o = (RotateScaleDragRectangle.RSDragRectangleElement)enumerator2.nextElement();
				m_interaction_pane.removeDisplayObject(o);				
				m_dl_overlay_object_list.remove(o);
			}	
	 	}
	}
	


	/**
	 * Handle being dragged. updateRotateScaleDragRectangles dereferences it, so it must be set
	 * first; initiateRotateScaleSelection clears it.
	 */
	public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;
	
	public RotateScaleDragRectangle test_rsdr=null;
	
	public void setTestRSDR(RotateScaleDragRectangle rsdr) {
		test_rsdr=rsdr;
	}
	
	/**
	 * Modes for performRotateScaleTransformsOnSelections. Forward applies the whole edit, and the
	 * BOS-only mode skips pen strokes, model defs and slots. The inverse mode skips bitmaps and
	 * undoes the edit since the segment began, and reapply measures the edit from the segment's
	 * beginning.
	 */
	public static final int sm_i_APPLY_FORWARD_TRANSFORM_MODE=0;
	public static final int sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE=1;
	public static final int sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE=2;
  public static final int sm_i_REAPPLY_FORWARD_TRANSFORM_MODE=3;

	/**
	 * Applies the current handle edit to the objects through a fresh copy of the rectangles. It
	 * then makes that applied copy the new baseline and hands out another copy for further
	 * editing, with its handles shown in place of the old ones.
	 */
	public void executeRotateScaleSelections(DList associated_co_ops) {
		DList rsdr_list_copy=RotateScaleDragRectangle.copyRSDRList(m_dl_rotate_scale_drag_rectangle_list,false);
		DList previous_rsdr_list_copy=RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list,false);
		clearRotateScaleHandlesFromDisplay(m_dl_rotate_scale_drag_rectangle_list);
		m_dl_rotate_scale_drag_rectangle_list=rsdr_list_copy;
		performRotateScaleTransformsOnSelections(
			m_dl_rotate_scale_drag_rectangle_list,sm_i_APPLY_FORWARD_TRANSFORM_MODE);
		// From here the previous list is the applied state and the current list a separate copy,
		// so further drags leave the baseline unchanged.
		m_dl_previous_rotate_scale_drag_rectangle_list=m_dl_rotate_scale_drag_rectangle_list;
		m_dl_rotate_scale_drag_rectangle_list=RotateScaleDragRectangle.copyRSDRList(m_dl_previous_rotate_scale_drag_rectangle_list,true);
		clearRotateScaleHandlesFromDisplay(m_dl_previous_rotate_scale_drag_rectangle_list);
		addRotateScaleHandlesToDisplay(m_dl_rotate_scale_drag_rectangle_list);
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
		
	}
	
	
  /**
   * For each rectangle, works out the edit not yet applied. The stretch is the size relative to
   * the initial size divided by the stretch already applied, and the turn is the orientation minus
   * the one already applied. With initial half-width 10, applied stretch 1.5 and current
   * half-width 30 the increment is 3 / 1.5 = 2; from applied orientation 0.2 to 0.5 it is 0.3. It
   * records these as applied, moves each object, then grows the panel and image to cover all
   * primary objects.
   */
  public void performRotateScaleTransformsOnSelections(DList rotate_scale_drag_rectangle_list,int mode) {
  	Point bo_orig_loc=null;
  	float hie_incremental_dor;
  	float incremental_xstretch_factor,incremental_ystretch_factor;
  		// note hie_... = hierarchical
    
  	float cos_or=-100,sin_or=-100,cumulative_width_stretch,cumulative_height_stretch;
  	float cos_or_ps=-100,sin_or_ps=-100,width_stretch_ps=1,height_stretch_ps=1;  // ps = pen strokes and slots
  	float x_in_rsdr_frame,y_in_rsdr_frame;
  	float new_x1,new_y1,new_x2,new_y2;
    
		for (Enumeration enumerator1=rotate_scale_drag_rectangle_list.elements();enumerator1.hasMoreElements();) {
			RotateScaleDragRectangle rsdr = (RotateScaleDragRectangle) enumerator1.nextElement();
			bo_orig_loc=rsdr.getIthBOLoc(0);

			incremental_xstretch_factor = (rsdr.m_hwidth/rsdr.m_initial_hwidth)/rsdr.m_cumulative_width_stretch;
	    incremental_ystretch_factor = (rsdr.m_hheight/rsdr.m_initial_hheight)/rsdr.m_cumulative_height_stretch;
	    hie_incremental_dor = rsdr.getOr()-rsdr.m_cumulative_dor;
	    
	    // Reapply measures from the segment's beginning instead. The inverse mode swaps the ratios
	    // and angle to undo that segment, and places pen strokes, defs and slots with the stretch
	    // and orientation the segment began with.
	    if (mode==sm_i_REAPPLY_FORWARD_TRANSFORM_MODE) {
	    	incremental_xstretch_factor = (rsdr.m_hwidth/rsdr.m_this_segment_beginning_hwidth);
	      incremental_ystretch_factor = (rsdr.m_hheight/rsdr.m_this_segment_beginning_hheight);
	      hie_incremental_dor = rsdr.getOr()-rsdr.m_this_segment_beginning_or;
	    } else if (mode==sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE) {
	      incremental_xstretch_factor = (rsdr.m_this_segment_beginning_hwidth/rsdr.m_hwidth);
	      incremental_ystretch_factor = (rsdr.m_this_segment_beginning_hheight/rsdr.m_hheight);
	      hie_incremental_dor = rsdr.m_this_segment_beginning_or-rsdr.getOr();
				cos_or_ps=Fmath.cos(rsdr.m_this_segment_beginning_or);
			  sin_or_ps=Fmath.sin(rsdr.m_this_segment_beginning_or);
			  width_stretch_ps=rsdr.m_this_segment_beginning_hwidth/rsdr.m_initial_hwidth;
	      height_stretch_ps=rsdr.m_this_segment_beginning_hheight/rsdr.m_initial_hheight;
	    }
	    
		  // The applied values are updated in every mode, so a repeated forward call with no new
		  // edit gets stretch 1 and rotation 0.
		  rsdr.m_cumulative_width_stretch = rsdr.m_hwidth/rsdr.m_initial_hwidth;
	    rsdr.m_cumulative_height_stretch = rsdr.m_hheight/rsdr.m_initial_hheight;
	    
	    cumulative_width_stretch=rsdr.m_cumulative_width_stretch;
	    cumulative_height_stretch=rsdr.m_cumulative_height_stretch;	    
	    AffineTransform scale_stretch_transform = new AffineTransform(cumulative_width_stretch, 0f,
		    0f, cumulative_height_stretch,0f,0f);
	    rsdr.m_cumulative_dor=rsdr.getOr();
	    sin_or=Fmath.sin(rsdr.m_cumulative_dor);
			cos_or=Fmath.cos(rsdr.m_cumulative_dor);
	    if (mode!=sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE) {
	      sin_or_ps=Fmath.sin(rsdr.m_cumulative_dor);
			  cos_or_ps=Fmath.cos(rsdr.m_cumulative_dor);
			  width_stretch_ps=cumulative_width_stretch;
			  height_stretch_ps=cumulative_height_stretch;
	    }
	    // AffineTransform takes (m00, m10, m01, m11, ...), so this maps (x, y) to (x cos + y sin,
	    // −x sin + y cos), the same rotation applied to the locations below.
	    AffineTransform rotation_transform = new AffineTransform(cos_or,-sin_or,
		    	sin_or,cos_or,0f,0f);
		  AffineTransform inverse_rotation_transform = new AffineTransform(cos_or,sin_or,
			    -sin_or,cos_or,0f,0f);
	    // Rotation after stretch: the whole edit relative to the initial state, whose linear part
	    // is used for bitmaps.
	    AffineTransform tentative_current_transform=(AffineTransform)rotation_transform.clone();
	    tentative_current_transform.concatenate(scale_stretch_transform);
	    
	    float sin_hie_incremental_dor=Fmath.sin(hie_incremental_dor);
	    float cos_hie_incremental_dor=Fmath.cos(hie_incremental_dor);
	    
			AffineTransform hie_incremental_rotation_transform = new AffineTransform(
				cos_hie_incremental_dor,-sin_hie_incremental_dor,sin_hie_incremental_dor,cos_hie_incremental_dor,0f,0f);
	    AffineTransform hie_incremental_scale_stretch_transform = 
	    	new AffineTransform(incremental_xstretch_factor,0f,0f,incremental_ystretch_factor,0f,0f);
		  
	    // This aliases the stretch transform, which is then changed in place. concatenate
	    // multiplies on the right and preConcatenate on the left, giving incremental rotation ×
	    // rotation × incremental stretch × inverse rotation. The stretch therefore acts along the
	    // rectangle's own turned axes before the new turn is added.
	    AffineTransform hie_incremental_transform = hie_incremental_scale_stretch_transform;
	    hie_incremental_transform.concatenate(inverse_rotation_transform);
	    hie_incremental_transform.preConcatenate(rotation_transform);
	    hie_incremental_transform.preConcatenate(hie_incremental_rotation_transform);

	    
			DList ro_list=rsdr.getObjectList();
			// Counts every object, not only bitmaps, so the i-th stored location and bitmap
			// transform belong to the i-th object in the rectangle's list.
			int bo_index=0;
			for (Enumeration enumerator2=ro_list.elements();enumerator2.hasMoreElements();) {
				RufObject ro = (RufObject) enumerator2.nextElement();
				if ((ro instanceof BitmapObject) && (mode!=sm_i_APPLY_INVERSE_TRANSFORM_TO_PSS_ONLY_MODE)) {
					BitmapObject bo = (BitmapObject) ro;
					// A bitmap is placed from its original location relative to the rectangle's
					// initial center, stretched and turned by the full cumulative amount. Its
					// image is rebuilt by transformAboutCenterFromCachedOriginal from the full
					// linear transform combined with the bitmap's own stored transform.
					bo_orig_loc=rsdr.getIthBOLoc(bo_index);
				  x_in_rsdr_frame=bo_orig_loc.getXf()-rsdr.getInitialX();
					y_in_rsdr_frame=bo_orig_loc.getYf()-rsdr.getInitialY();
		  		new_x1 = x_in_rsdr_frame*cumulative_width_stretch;
				  new_y1 = y_in_rsdr_frame*cumulative_height_stretch;
					new_x2 = new_x1*cos_or + new_y1*sin_or;
				  new_y2 = -new_x1*sin_or + new_y1*cos_or;
	        AffineTransform total_bitmap_transform=
	    	    new AffineTransform(tentative_current_transform.getScaleX(),tentative_current_transform.getShearY(),
	    		    tentative_current_transform.getShearX(),tentative_current_transform.getScaleY(),0.0,0.0);
	    	  total_bitmap_transform.concatenate(
	    	  	rsdr.getIthBitmapAffineTransform(bo_index));
				  bo.getBitmap().transformAboutCenterFromCachedOriginal(total_bitmap_transform);
				  bo.setLocation(rsdr.getX()+new_x2,rsdr.getY()+new_y2);
			  } else if ((ro instanceof PenStroke) && (mode!=sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE)) {
				  PenStroke ps = (PenStroke) ro;
				  // Pen strokes take their stored location relative to the rectangle's current
				  // center and apply the ps stretch and turn. The incremental linear transform
				  // acts about the pivot, then the stroke is shifted so its pivot lands on the new
				  // location and its pose is recalculated.
				  bo_orig_loc=rsdr.getIthBOLoc(bo_index);
				  x_in_rsdr_frame=bo_orig_loc.getXf()-rsdr.getX();
					y_in_rsdr_frame=bo_orig_loc.getYf()-rsdr.getY();
					new_x1 = x_in_rsdr_frame*width_stretch_ps;
					new_y1 = y_in_rsdr_frame*height_stretch_ps;
					new_x2 = new_x1*cos_or_ps + new_y1*sin_or_ps;
				  new_y2 = -new_x1*sin_or_ps + new_y1*cos_or_ps;    // pivot loc is new_x2,new_y2
	        AffineTransform total_bitmap_transform=
	    	    new AffineTransform(hie_incremental_transform.getScaleX(),hie_incremental_transform.getShearY(),
	    		    hie_incremental_transform.getShearX(),hie_incremental_transform.getScaleY(),0.0,0.0);
	    		ps.transformAboutPivotCenter(total_bitmap_transform);
	    		Point pivot_center=ps.getDefaultPivotCenter();
	    		ps.translate(rsdr.getX()+new_x2-pivot_center.getXf(),rsdr.getY()+new_y2-pivot_center.getYf());
	    		ps.recalculatePose();
				} else if ((ro instanceof ModelDef) && (mode!=sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE)) {
				  ModelDef mdef=(ModelDef)ro;
				  // Model defs and slots use the same placement, but stretch and rotate by the
				  // increments about the pivot through separate calls.
				  bo_orig_loc=rsdr.getIthBOLoc(bo_index);
				  x_in_rsdr_frame=bo_orig_loc.getXf()-rsdr.getX();
					y_in_rsdr_frame=bo_orig_loc.getYf()-rsdr.getY();
					new_x1 = x_in_rsdr_frame*width_stretch_ps;
					new_y1 = y_in_rsdr_frame*height_stretch_ps;
					new_x2 = new_x1*cos_or_ps + new_y1*sin_or_ps;
				  new_y2 = -new_x1*sin_or_ps + new_y1*cos_or_ps;
					Point pivot_center=mdef.getDefaultPivotCenter();
					mdef.stretch(incremental_xstretch_factor,incremental_ystretch_factor,pivot_center);
					mdef.rotate(hie_incremental_dor,pivot_center);
					mdef.translate(rsdr.getX()+new_x2-pivot_center.getXf(),rsdr.getY()+new_y2-pivot_center.getYf());			    			
				} else if ((ro instanceof ModelSlot) && (mode!=sm_i_APPLY_FORWARD_TRANSFORM_TO_BOS_ONLY_MODE)) {
					ModelSlot mslot=(ModelSlot)ro;
				  bo_orig_loc=rsdr.getIthBOLoc(bo_index);
				  x_in_rsdr_frame=bo_orig_loc.getXf()-rsdr.getX();
					y_in_rsdr_frame=bo_orig_loc.getYf()-rsdr.getY();
					new_x1 = x_in_rsdr_frame*width_stretch_ps;
					new_y1 = y_in_rsdr_frame*height_stretch_ps;
					new_x2 = new_x1*cos_or_ps + new_y1*sin_or_ps;
				  new_y2 = -new_x1*sin_or_ps + new_y1*cos_or_ps;
					Point pivot_center=mslot.getDefaultPivotCenter();
					mslot.stretch(incremental_xstretch_factor,incremental_ystretch_factor,pivot_center);
					mslot.rotate(hie_incremental_dor,pivot_center);
					mslot.translate(rsdr.getX()+new_x2-pivot_center.getXf(),rsdr.getY()+new_y2-pivot_center.getYf());
			  } else {
					DebugOutput.println("AorController cannot rotate object of this type: "+ro.toString());
				}
				bo_index++;
			}  
		}
		
		// grow the display panel and image if the transformed objects extend beyond them
		BoundingBox ros_new_bbox = Geometry.unionOfBoundingBoxes(m_dl_primary_object_list);
		// Truncates to whole pixels: a corner at (640.9, 480.2) asks for 640 by 480.
		int iw=(int)ros_new_bbox.getBoundingBoxLowerRightX(); 
	  int ih=(int)ros_new_bbox.getBoundingBoxLowerRightY();
    getDisplayPanel().increaseDisplayPanelSizeIfNecessary(iw,ih);
    getDisplayPanel().increaseImageSizeIfNecessaryAndPermissible(iw,ih);
	
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
		
  }	
	
  
  // handle roles: 0-7 are the corner and side stretch handles, 8-11 the rotation points
  public void updateRotateScaleDragRectangles(int window_x, int window_y) {
  	
		// Every rectangle in the list gets the grabbed rectangle's factors, each stretched about
		// its own copy of the fixed handle, so a group scales together.
		float image_x = window_x/m_display_panel.getZoom();
		float image_y = window_y/m_display_panel.getZoom();
		float dx_adjustment_fraction=1.0f;
		float dy_adjustment_fraction=1.0f;
		float dtheta=0;
		RotateScaleDragRectangle handle_rsdr=m_rotate_scale_handle.getRSDR();
		Point stationary_point=new Point();
		RotateScaleDragRectangle.RSDragRectangleElement opposite_handle;
		float dist,diag,hwidth,hheight,hwidth_factor,hheight_factor,
					hwidth_loc_factor,hheight_loc_factor;
		float or;
		switch(m_rotate_scale_handle.getRole()) {
 		case 0:
			// Corner handles scale both half-sizes by the mouse's distance from the opposite
			// corner over the full diagonal. Half-sizes 30 and 40 give a diagonal of 100, and a
			// mouse 150 away makes them 45 and 60. The factors are taken against both the initial
			// size and the size at the segment's start.
			opposite_handle=handle_rsdr.m_br_box;
			dist=Geometry.twoPointDistance(opposite_handle.getXf(),opposite_handle.getYf(),image_x,image_y);
			diag=Geometry.twoPointDistance(0.0f,0.0f,handle_rsdr.m_hwidth,handle_rsdr.m_hheight)*2.0f;
			hwidth=handle_rsdr.m_hwidth*dist/diag;
			hheight=handle_rsdr.m_hheight*dist/diag;
			hwidth_factor=hwidth/handle_rsdr.m_initial_hwidth;
			hheight_factor=hheight/handle_rsdr.m_initial_hheight;
			hwidth_loc_factor=hwidth/handle_rsdr.m_this_segment_beginning_hwidth;
			hheight_loc_factor=hheight/handle_rsdr.m_this_segment_beginning_hheight;
			
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
			  rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
			  stationary_point.setX(rsdr.m_br_box.getXf());
			  stationary_point.setY(rsdr.m_br_box.getYf());		  
			  rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
			  // The argument is 7 minus the handle's role.
			  rsdr.positionRSDragRectangleElements(7);
			}
			break;
		case 1:
			opposite_handle=handle_rsdr.m_bm_box;
			// Side handles take the mouse's distance from the line through the opposite middle
			// handle at the rectangle's orientation, and half of it becomes the half-height; 80
			// units gives 40.
			hheight=Fmath.abs(Geometry.pointToLineDistance(
				opposite_handle.getXf(),opposite_handle.getYf(),handle_rsdr.m_or,image_x,image_y))/2.0f;
			hheight_factor=hheight/handle_rsdr.m_initial_hheight;
			hheight_loc_factor=hheight/handle_rsdr.m_this_segment_beginning_hheight;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
			  stationary_point.setX(rsdr.m_bm_box.getXf());
			  stationary_point.setY(rsdr.m_bm_box.getYf());		  
			  rsdr.stretchY(hheight_factor,hheight_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(6);
			}			
			break;
		case 2:
			opposite_handle=handle_rsdr.m_bl_box;
			dist=Geometry.twoPointDistance(opposite_handle.getXf(),opposite_handle.getYf(),image_x,image_y);
			diag=Geometry.twoPointDistance(0.0f,0.0f,handle_rsdr.m_hwidth,handle_rsdr.m_hheight)*2.0f;
			hwidth=handle_rsdr.m_hwidth*dist/diag;
			hheight=handle_rsdr.m_hheight*dist/diag;
			hwidth_factor=hwidth/handle_rsdr.m_initial_hwidth;
			hheight_factor=hheight/handle_rsdr.m_initial_hheight;
			hwidth_loc_factor=hwidth/handle_rsdr.m_this_segment_beginning_hwidth;
			hheight_loc_factor=hheight/handle_rsdr.m_this_segment_beginning_hheight;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
			  rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
			  stationary_point.setX(rsdr.m_bl_box.getXf());
			  stationary_point.setY(rsdr.m_bl_box.getYf());		  
			  rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(5);
			}
			break;
			
		case 3:
			opposite_handle=handle_rsdr.m_rm_box;
			// Here the line is turned by π/2, so the distance sets the half-width instead.
			hwidth=Fmath.abs(Geometry.pointToLineDistance(
				opposite_handle.getXf(),opposite_handle.getYf(),handle_rsdr.m_or+(float)Math.PI/2.0f,image_x,image_y))/2.0f;
			hwidth_factor=hwidth/handle_rsdr.m_initial_hwidth;
			hwidth_loc_factor=hwidth/handle_rsdr.m_this_segment_beginning_hwidth;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
			  stationary_point.setX(rsdr.m_rm_box.getXf());
			  stationary_point.setY(rsdr.m_rm_box.getYf());		  
			  rsdr.stretchX(hwidth_factor,hwidth_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(4);
			}
			break;
		case 4:
			opposite_handle=handle_rsdr.m_lm_box;
			hwidth=Fmath.abs(Geometry.pointToLineDistance(
				opposite_handle.getXf(),opposite_handle.getYf(),handle_rsdr.m_or+(float)Math.PI/2.0f,image_x,image_y))/2.0f;
			hwidth_factor=hwidth/handle_rsdr.m_initial_hwidth;
			hwidth_loc_factor=hwidth/handle_rsdr.m_this_segment_beginning_hwidth;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
			  stationary_point.setX(rsdr.m_lm_box.getXf());
			  stationary_point.setY(rsdr.m_lm_box.getYf());		  
			  rsdr.stretchX(hwidth_factor,hwidth_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(3);
			}
			break;
			
    case 5:
			opposite_handle=handle_rsdr.m_tr_box;
			dist=Geometry.twoPointDistance(opposite_handle.getXf(),opposite_handle.getYf(),image_x,image_y);
			diag=Geometry.twoPointDistance(0.0f,0.0f,handle_rsdr.m_hwidth,handle_rsdr.m_hheight)*2.0f;
			hwidth=handle_rsdr.m_hwidth*dist/diag;
			hheight=handle_rsdr.m_hheight*dist/diag;
			hwidth_factor=hwidth/handle_rsdr.m_initial_hwidth;
			hwidth_loc_factor=hwidth/handle_rsdr.m_this_segment_beginning_hwidth;
			hheight_loc_factor=hheight/handle_rsdr.m_this_segment_beginning_hheight;
			hheight_factor=hheight/handle_rsdr.m_initial_hheight;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
			  rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
			  stationary_point.setX(rsdr.m_tr_box.getXf());
			  stationary_point.setY(rsdr.m_tr_box.getYf());		  
			  rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(2);
			}
			break;
			
    case 6:
			opposite_handle=handle_rsdr.m_tm_box;
			hheight=Fmath.abs(Geometry.pointToLineDistance(
				opposite_handle.getXf(),opposite_handle.getYf(),handle_rsdr.m_or,image_x,image_y))/2.0f;
			hheight_factor=hheight/handle_rsdr.m_initial_hheight;
			hheight_loc_factor=hheight/handle_rsdr.m_this_segment_beginning_hheight;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
			  stationary_point.setX(rsdr.m_tm_box.getXf());
			  stationary_point.setY(rsdr.m_tm_box.getYf());		  
			  rsdr.stretchY(hheight_factor,hheight_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(1);
			}
			break;
			
    case 7:
			opposite_handle=handle_rsdr.m_tl_box;
			dist=Geometry.twoPointDistance(opposite_handle.getXf(),opposite_handle.getYf(),image_x,image_y);
			diag=Geometry.twoPointDistance(0.0f,0.0f,handle_rsdr.m_hwidth,handle_rsdr.m_hheight)*2.0f;
			hwidth=handle_rsdr.m_hwidth*dist/diag;
			hheight=handle_rsdr.m_hheight*dist/diag;
			hwidth_factor=hwidth/handle_rsdr.m_initial_hwidth;
			hheight_factor=hheight/handle_rsdr.m_initial_hheight;
			hwidth_loc_factor=hwidth/handle_rsdr.m_this_segment_beginning_hwidth;
			hheight_loc_factor=hheight/handle_rsdr.m_this_segment_beginning_hheight;
			for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
			  rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
			  rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
			  stationary_point.setX(rsdr.m_tl_box.getXf());
			  stationary_point.setY(rsdr.m_tl_box.getYf());		  
			  rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
			  rsdr.positionRSDragRectangleElements(0);
			}
			break;
    case 8:
			  // Rotation handles set the orientation from the mouse's direction about the
			  // rectangle's center. Handle 8 negates both atan2 arguments of handle 9, so it gives
			  // the angle turned by π, and handles 10 and 11 add π/2. With shift down the result
			  // snaps to a multiple of 45 degrees.
			  or=Fmath.atan2(image_y-handle_rsdr.getY(),handle_rsdr.getX()-image_x);
    	  if (getShiftKeyDown()) {
    	  	or=snapOrientationToNearest45(or);
		    }
			  for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
  			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
  			  rsdr.setOr(or);
 			    rsdr.positionRSDragRectangleElements();
			  }  
			  break;
    case 9:
			  or=Fmath.atan2(handle_rsdr.getY()-image_y,image_x-handle_rsdr.getX());
    	  if (getShiftKeyDown()) {
    	  	or=snapOrientationToNearest45(or);
		    }
			  for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
  			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
  			  rsdr.setOr(or);
 			    rsdr.positionRSDragRectangleElements();
			  }  
			  break;
    case 10:
			  or=Fmath.atan2(image_y-handle_rsdr.getY(),handle_rsdr.getX()-image_x)+(float)Math.PI/2.0f;
			  if (getShiftKeyDown()) {
	    	  	or=snapOrientationToNearest45(or);
			  }
			  for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
  			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
  			  rsdr.setOr(or);
 			    rsdr.positionRSDragRectangleElements();
			  }  
			  break;
    case 11:
			  or=Fmath.atan2(handle_rsdr.getY()-image_y,image_x-handle_rsdr.getX())+(float)Math.PI/2.0f;
			  if (getShiftKeyDown()) {
	    	  	or=snapOrientationToNearest45(or);
			  }
			  for (Enumeration enumerator=m_dl_rotate_scale_drag_rectangle_list.elements();enumerator.hasMoreElements();) {
  			  RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)enumerator.nextElement();
  			  rsdr.setOr(or);
 			    rsdr.positionRSDragRectangleElements();
			  }  
			  break;     
		default:
			DebugOutput.println("no box type recognized");
			break;
		}
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
		
	}
	
	
	/**
	 * Rounds to the nearest multiple of π/4: 0.9 rad is about 1.15 quarters, which rounds to 1 and
	 * gives about 0.785.
	 */
	public float snapOrientationToNearest45(float orientation) {
		int quarters = Fmath.round(orientation/(float)(Math.PI/4.0));
		return (float)Math.PI/4.0f*quarters;
	}

  //**END ROTATE AND SCALE SELECTIONS****************************************************


	//**SLOT MAPPING******************************************************************
	
	
	public void mapSlotsOntoData() {
		// All concrete objects on the canvas are candidate targets, but only selected model defs
		// are mapped, each withdrawing any existing mapping before remapping.
		DList rco_list=gatherRCOsFromPrimaryObjectList();
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro = (RufObject) enumerator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef mdef = (ModelDef) ro;
				if (mdef.getSlotsMapped()==true) {
					mdef.withdrawSlotsMappingsOntoData();
				}
				mdef.mapSlotsOntoNearestData(rco_list);
			}
	  }	
	}
	
	
	public void withdrawSlotsMappings() {
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro = (RufObject) enumerator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef mdef = (ModelDef) ro;
				if (mdef.getSlotsMapped()==true) {
					mdef.withdrawSlotsMappingsOntoData();
				}
			}
	  }	
	}

	
	/**
	 * Creates a concrete object from a selected def's mapped support only when the def has none
	 * yet, and a null result adds nothing. A def that already has one is left alone with a log
	 * line. New objects are displayed with the composite curve view.
	 */
	public void spawnNewRCO() {
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro = (RufObject) enumerator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef mdef = (ModelDef) ro;
				if (mdef.getSupportedRCO()==null) {
  				RufConcreteObject supported_rco=mdef.createRufConcreteObjectFromMappedSupport();
  				if (supported_rco!=null) {
	  			  addPrimaryObject(supported_rco);
		  		  m_interaction_pane.addDisplayObject(supported_rco);
		  		  m_interaction_pane.setViewPerspectiveMode(supported_rco,
		  		  	ml_composite_CurvilinearObject_view_perspective,ml_composite_CurvilinearObject_view_mode);
  				}
				} else {
				  DebugOutput.println(
				  	"Not replacing supported RCO "+mdef.getSupportedRCO().toString()+
				  	"for ModelDef "+mdef.toString());
				}
			}
	  }	
	}
	
	
	/**
	 * Removes each selected def's supported object from the primary and display lists before
	 * clearing the def's link to it.
	 */
	public void expungeSupportedRCO() {
		for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
			RufObject ro = (RufObject) enumerator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef mdef = (ModelDef) ro;
				RufConcreteObject supported_rco=mdef.getSupportedRCO();
				if (supported_rco!=null) {
  				removePrimaryObject(supported_rco);
		  		m_interaction_pane.removeDisplayObject(supported_rco);
		  		mdef.clearSupportedRCO();
				}
			}
	  }	
	}

	
	//**END SLOT MAPPING**************************************************************
	
	// ** view CO's and JO's ****************************************	

	public static long ml_atomic_CurvilinearObject_view_perspective=8;
	/**
	 * View perspective and mode pairs for each object kind, used by setColorViews and by the
	 * creation methods.
	 */
	public static long ml_atomic_CurvilinearObject_view_mode=0;
	public static long ml_composite_CurvilinearObject_view_perspective=2;
	public static long ml_composite_CurvilinearObject_view_mode=GraphicsViewerInternal.sm_l_orange;
	public static long ml_MatchableJunctionObject_view_perspective=1;
	public static long ml_MatchableJunctionObject_view_mode=GraphicsViewerInternal.sm_l_blue;
  public static long ml_ModelCurvilinearObject_view_perspective=4096;
  public static long ml_ModelCurvilinearObject_view_mode=GraphicsViewerInternal.sm_l_pink;
  static long ml_ModelPolygon_view_perspective=4096;
  public static long ml_ModelPolygon_view_mode=GraphicsViewerInternal.sm_l_red;
  public static long ml_ModelPolyline_view_perspective=4096;
  public static long ml_ModelPolyline_view_mode=GraphicsViewerInternal.sm_l_red;


	/**
	 * Applies the kind-specific view to each primary object, with atomic and composite curves told
	 * apart; objects of other kinds keep their views.
	 */
	public void setColorViews() {
		InteractionPane iw=getInteractionPane();
		Enumeration iterator = m_dl_primary_object_list.elements();
		while (iterator.hasMoreElements()) {
			RufObject ro = (RufObject) iterator.nextElement();
			if (ro instanceof CurvilinearObject) {
				CurvilinearObject co=(CurvilinearObject) ro;
				if (co.getIsAtomic()) {
					iw.setViewPerspectiveMode(co,ml_atomic_CurvilinearObject_view_perspective,ml_atomic_CurvilinearObject_view_mode);
				} else {
					iw.setViewPerspectiveMode(co,ml_composite_CurvilinearObject_view_perspective,ml_composite_CurvilinearObject_view_mode);					
				}
			} else if (ro instanceof MatchableJunctionObject) {
				iw.setViewPerspectiveMode(ro,ml_MatchableJunctionObject_view_perspective,ml_MatchableJunctionObject_view_mode);					
			} else if (ro instanceof ModelCurvilinearObject) {
				iw.setViewPerspectiveMode(ro,ml_ModelCurvilinearObject_view_perspective,ml_ModelCurvilinearObject_view_mode);					
			} else if (ro instanceof ModelPolyline) {
				iw.setViewPerspectiveMode(ro,ml_ModelPolyline_view_perspective,ml_ModelPolyline_view_mode);					
			} else if (ro instanceof ModelPolygon) {
				iw.setViewPerspectiveMode(ro,ml_ModelPolygon_view_perspective,ml_ModelPolygon_view_mode);					
			}
		}
	}


	/**
	 * Shows or hides every model curvilinear object and sets its self-selectable flag to match, so
	 * the hit tests that read that flag skip hidden ones.
	 */
	public void viewModelCurvilinearObjects(boolean view_or_not) {
		Enumeration iterator = m_dl_primary_object_list.elements();
		InteractionPane iw=getInteractionPane();
		while (iterator.hasMoreElements()) {
			RufObject ro = (RufObject) iterator.nextElement();
			if (ro instanceof ModelCurvilinearObject) {
				ModelCurvilinearObject mco = (ModelCurvilinearObject) ro;
				mco.setSelfSelectable(view_or_not);
				if (view_or_not) {
				  iw.setViewPerspectiveMode(mco,ml_ModelCurvilinearObject_view_perspective,ml_ModelCurvilinearObject_view_mode);
				  m_interaction_pane.addDisplayObject(mco);
				} else {
	  	    m_interaction_pane.removeDisplayObject(mco);
				}
	    }
	  }	
	}
	
	
	/**
	 * Same for composite, non-atomic curves; atomic curves are untouched.
	 */
	public void viewCompositeCurvilinearObjects(boolean view_or_not) {
	
		Enumeration iterator = m_dl_primary_object_list.elements();
		InteractionPane iw=getInteractionPane();
		while (iterator.hasMoreElements()) {
			RufObject ro = (RufObject) iterator.nextElement();
			if (ro instanceof CurvilinearObject) {
				CurvilinearObject co = (CurvilinearObject) ro;
				if (co.getIsAtomic()==false) {
  				co.setSelfSelectable(view_or_not);
				
  				if (view_or_not) {
					  iw.setViewPerspectiveMode(co,ml_composite_CurvilinearObject_view_perspective,ml_composite_CurvilinearObject_view_mode);
				    m_interaction_pane.addDisplayObject(co);
				  } else {
				  	m_interaction_pane.removeDisplayObject(co);
				  }
				}
	    }
	  }	
	}


  //**END view CO's and JO's **************************************


  //*** access and control over m_b_access_model_slots**************

	public boolean m_b_access_model_slots=false;

	/**
	 * Puts every model def's supporting slots into the primary list, without duplicates, so they
	 * can be hit and selected. Slot access is then on, so newly created or duplicated defs add
	 * their slots too.
	 */
	public void accessModelSlots() {

		Enumeration iterator = m_dl_primary_object_list.elements();
		DList slot_list = new DList();
		while (iterator.hasMoreElements()) {
			RufObject ro = (RufObject) iterator.nextElement();
			if (ro instanceof ModelDef) {
				ModelDef md = (ModelDef) ro;
				DList this_slot_list=md.getSupportingModelSlots();
				if (this_slot_list!=null) {
				  slot_list=Util.append(slot_list,this_slot_list);
				}
	    }
	  }	
		addPrimaryObjects(slot_list);
		m_b_access_model_slots = true;
 	}


	/**
	 * Removes every slot from the primary list, whatever def it belongs to, and turns slot access
	 * off. The slots' display entries are not touched.
	 */
	public void deAccessModelSlots() {
		Enumeration iterator = m_dl_primary_object_list.elements();
		DList slot_list = new DList();
		while (iterator.hasMoreElements()) {
			RufObject ro = (RufObject) iterator.nextElement();
			if (ro instanceof ModelSlot) {
				slot_list.add(ro);
	    }
	  }	
		removePrimaryObjects(slot_list);
		m_b_access_model_slots = false;
 	}


  //**END access and control over m_b_access_model_slots**********



  //*** view localized cost tallies *************************
  
  public boolean m_b_view_localized_costs=true;
  
  
  /**
   * Turning the view on recomputes the costs, which redraws the labels; turning it off removes
   * every string label from the display.
   */
  public void setViewLocalizedCosts(boolean val) {
  	m_b_view_localized_costs=val;
  	if (m_b_view_localized_costs==true) {
  	  tallyCosts();
  	} else {
  		unViewLocalizedCostTally();
  	}
  }

  // returns the constraint dissatisfaction, suspicious relation and structural consistency cost sums
	public float[] tallyCosts() {
		// Sums the two cost components of each junction object's current mapping into the first
		// two totals. When labels are on, it draws the sum 5 right of and 10 below the junction
		// with two decimals and the matching prototype's name, or ? when none matches, so a cost
		// of 1.5 with no match reads "1.50 ?". Model defs add their structural consistency cost to
		// the third total.
		Enumeration iterator = m_dl_primary_object_list.elements();
		InteractionPane iw=getInteractionPane();
		float constraint_dissatisfaction_cost_sum=0;
		float suspicious_relation_cost_sum=0;
		float structural_consistency_cost_sum=0;
		float this_cost;
		// "#0.##" with at least two fraction digits prints 1.5 as 1.50 and 0 as 0.00.
		DecimalFormat format=new DecimalFormat("#0.##");   
		format.setMinimumFractionDigits(2);
		// Labels from earlier calls are removed first so they do not pile up.
		unViewLocalizedCostTally();
		while (iterator.hasMoreElements()) {
			RufObject ro = (RufObject) iterator.nextElement();
			if (ro instanceof MatchableJunctionObject) {
				MatchableJunctionObject jo = (MatchableJunctionObject) ro;
				float[] this_cost_res= jo.tallyInterpretationCostForCurrentModelJunctionMappings();				
				constraint_dissatisfaction_cost_sum+=this_cost_res[0];
				suspicious_relation_cost_sum+=this_cost_res[1];
				this_cost=this_cost_res[0]+this_cost_res[1];
				if (m_b_view_localized_costs==true) {
				  String display_string;
				  MatchableJunctionObject.JunctionPrototypeInterpretation jpi=jo.findJPIMatchingCurrentMJMapping();	
				  if (jpi!=null) {
				    String jpi_string=jpi.getName();
			      display_string=new String(format.format(this_cost)+" "+jpi_string);
				  } else {
					  display_string=new String(format.format(this_cost)+" ?");
				  }
			    StringGraphicObject sgo=new StringGraphicObject(jo.getXLoc()+5.0f,jo.getYLoc()+10.0f,display_string);
				  iw.addDisplayObject(sgo);
				}
			} else if (ro instanceof ModelDef) {
			  ModelDef mdef = (ModelDef) ro;
			  this_cost=mdef.checkMappingStructuralConsistency();				
				structural_consistency_cost_sum+=this_cost;
			} 
		}

		float total_cost=suspicious_relation_cost_sum+constraint_dissatisfaction_cost_sum+
			structural_consistency_cost_sum;
     float[] ret =new float[3];
     ret[0]=constraint_dissatisfaction_cost_sum;
     ret[1]=suspicious_relation_cost_sum;
     ret[2]=structural_consistency_cost_sum;
     return ret;
	}


  /**
   * Removes every StringGraphicObject on the display, not only cost labels, then repaints.
   */
  public void unViewLocalizedCostTally() {
		InteractionPane iw=getInteractionPane();
		PPDRoot ppdr;
		for (Enumeration iterator=iw.getDisplayObjects().elements();iterator.hasMoreElements();) {
			ppdr=(PPDRoot) iterator.nextElement();
			if (ppdr instanceof StringGraphicObject) {
				StringGraphicObject sgo=(StringGraphicObject) ppdr;
				iw.removeDisplayObject(sgo);
			}
		}
		m_interaction_pane.repaintTheDisplayPanelYouTurkey();
	}
	
	
  //**END view localized cost tallies*****************************
  
  
  //** reinitialize MJ poses **************************************
  
  public void reinitializeSelectedMJsPoses() {
  	reinitializeSelectedMJsPoses(true);
  }

  /**
   * Reinitializes poses only for selected model defs; the no-argument form passes true.
   */
  public void reinitializeSelectedMJsPoses(boolean b_reassign_met_linkage) {
	for (Enumeration enumerator=m_dl_selected_objects_list.elements();enumerator.hasMoreElements();) {
		RufObject ro = (RufObject) enumerator.nextElement();
		if (ro instanceof ModelDef) {
			ModelDef mdef = (ModelDef) ro;
			mdef.reinitializeMJsPoses(b_reassign_met_linkage);
		}
  }	
}

  
  //** END reinitialize MJ poses **********************************

}
