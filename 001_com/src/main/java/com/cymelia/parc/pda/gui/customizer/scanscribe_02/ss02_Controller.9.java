package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveObjectsOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.Enumeration;

public class ss02_Controller extends Controller implements ITextEntryRecipient
{
  InteractionPane m_interaction_pane;
  DisplayPanel m_display_panel;

  // all rotate/scale drag rectangles that follow the handle being dragged
  public DList m_dl_rotate_scale_drag_rectangle_list;

  // the handle on which the mouse is currently acting
  public RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle;

  /**
   * Receives the undoable operations recorded by cutItems.
   */
  public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager; 

  // applies the current drag position of the rotate/scale handle to every
  // rotate/scale drag rectangle in the list, according to the handle's role.
  public void updateRotateScaleDragRectangles(
    int window_x, int window_y
  )
  {
    // convert window coordinates to image coordinates
    float image_x = window_x / m_display_panel.getZoom();
    // Float division: a zoom of 0 gives infinite or NaN coordinates, not an exception.
    float image_y = window_y / m_display_panel.getZoom();
    
    
    float dx_adjustment_fraction=1.0f;
    float dy_adjustment_fraction=1.0f;
    float dtheta=(float)0.0f;
    RotateScaleDragRectangle handle_rsdr=
      m_rotate_scale_handle.getRSDR();


    Point stationary_point=new Point();

    // Roles 0 to 7 resize and 8 to 11 rotate. Every rectangle in the list gets the factors derived
    // from the dragged handle's rectangle, so all of them change in step.
    switch (m_rotate_scale_handle.getRole())
    {
      // corner handles scale both axes, keeping the opposite box stationary
      case 0:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_br_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        // Full diagonal, twice the half-diagonal. If both half sizes are 0 this is 0 and the sizes
        // below become NaN or infinite.
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        // Aspect ratio is kept: both half sizes scale by dist/diag. With half sizes 30 by 40 the
        // diagonal is 100, so a drag 150 from the opposite corner gives 45 by 60.
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
        // The plain factors are relative to the size when the drag began; the loc factors are
        // relative to the start of the current segment. Both are needed by stretch().
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          // Each rectangle is scaled from its own initial size, not set to the handle rectangle's
          // size.
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          // One Point is reused; its coordinates are overwritten for each rectangle before
          // stretch().
          stationary_point.setX(rsdr.m_br_box.getXf());
          stationary_point.setY(rsdr.m_br_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          // In every resize case the argument here is 7 minus the role.
          rsdr.positionRSDragRectangleElements(7);
        }


      }
      
      break;
      // edge handles scale one axis only
      case 1:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_bm_box));
        // Distance from the opposite edge's box to a line through the drag point at the
        // rectangle's orientation. It is halved to give a half height, and abs keeps it
        // non-negative when the drag crosses to the other side.
        float hheight = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or,
                image_x,
                image_y
          )/2);
        
        float hheight_factor     =hheight/handle_rsdr.m_initial_hheight;
        float hheight_loc_factor =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          stationary_point.setX(rsdr.m_bm_box.getXf());
          stationary_point.setY(rsdr.m_bm_box.getYf());
          
          rsdr.stretchY(hheight_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(6);
        }
        
        }
      break;
      case 2:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_bl_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_bl_box.getXf());
          stationary_point.setY(rsdr.m_bl_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(5);
        }
      }

      break;
      case 3:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_rm_box));
        // Width handles measure along the perpendicular, so a quarter turn is added to the
        // orientation.
        float hwidth = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or+(float)(Math.PI/2.0f),
                image_x,
                image_y
          )/2);
          
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHwidth(
            rsdr.m_this_segment_beginning_hwidth*
            hwidth_factor);
          
          stationary_point.setX(rsdr.m_rm_box.getXf());
          stationary_point.setY(rsdr.m_rm_box.getYf());
          
          rsdr.stretchX(hwidth_factor,hwidth_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(4);
        }
        
        }
      break;
      case 4:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_lm_box));
        float hwidth = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or+(float)(Math.PI/2.0f),
                image_x,
                image_y
          )/2);
          
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHwidth(
            rsdr.m_initial_hwidth*hwidth_factor);
          
          stationary_point.setX(rsdr.m_lm_box.getXf());
          stationary_point.setY(rsdr.m_lm_box.getYf());
          
          rsdr.stretchX(hwidth_factor,hwidth_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(3);
        }
        
        }
      break;
      case 5:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_tr_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
                
            
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_tr_box.getXf());
          stationary_point.setY(rsdr.m_tr_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(2);
        }




      }
      
      break;
      case 6:
        {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_tm_box));
        float hheight = Fmath.abs(
           Geometry.pointToLineDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                handle_rsdr.m_or,
                image_x,
                image_y
          )/2);
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        DebugOutput.println("hheight: "+hheight+" initial_hheight: "+handle_rsdr.m_initial_hheight+" hheight_factor: "+hheight_factor);
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          stationary_point.setX(rsdr.m_tm_box.getXf());
          stationary_point.setY(rsdr.m_tm_box.getYf());
          
          
          rsdr.stretchY(hheight_factor,hheight_loc_factor,stationary_point);
            
          rsdr.positionRSDragRectangleElements(1);
        }
        }
      break;
      case 7:
      {
        RotateScaleDragRectangle.RSDragRectangleElement opposite_handle=
           (((handle_rsdr).m_tl_box));
        float dist = Geometry.twoPointDistance(
                opposite_handle.getXf(),
                opposite_handle.getYf(),
                image_x,
                image_y
        );
        float diag = Geometry.twoPointDistance(0,0,handle_rsdr.m_hwidth, handle_rsdr.m_hheight) * 2;
        
        float hwidth=handle_rsdr.m_hwidth*dist/diag;
        float hheight=handle_rsdr.m_hheight*dist/diag;
                
            
        float hwidth_factor          =hwidth /handle_rsdr.m_initial_hwidth;
        float hheight_factor         =hheight/handle_rsdr.m_initial_hheight;
        float hwidth_loc_factor      =hwidth /handle_rsdr.m_this_segment_beginning_hwidth;
        float hheight_loc_factor     =hheight/handle_rsdr.m_this_segment_beginning_hheight;
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setHheight(rsdr.m_initial_hheight*hheight_factor);
          rsdr.setHwidth(rsdr.m_initial_hwidth*hwidth_factor);
          stationary_point.setX(rsdr.m_tl_box.getXf());
          stationary_point.setY(rsdr.m_tl_box.getYf());
          
          rsdr.stretch(hwidth_factor,hheight_factor,hwidth_loc_factor,hheight_loc_factor,stationary_point);
          rsdr.positionRSDragRectangleElements(0);
        }




      }
      
      break;
      // rotation handles set the orientation from the drag position
      // relative to the rectangle's center, optionally snapped to 45 degrees
      case 8:
        {
        // The y difference has the opposite sign to the x difference. Role 8's result is a half
        // turn from role 9's for the same drag point.
        float m_or = Fmath.atan2
          (
            image_y-handle_rsdr.getY(),
            handle_rsdr.getX()-image_x
          );
        // Shift snaps the angle before it is applied, so every rectangle receives the snapped
        // value.
        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setOr(m_or);
          rsdr.positionRSDragRectangleElements();
        }

        
        }
      break;
      case 9:
        {
        float m_or = Fmath.atan2
          (
            handle_rsdr.getY()-image_y,
            image_x          -handle_rsdr.getX()
          );
          
        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setOr(m_or);
          rsdr.positionRSDragRectangleElements();
        }
        
      }
      break;
      case 10:
      {
        // Roles 10 and 11 are a quarter turn from 8 and 9. The sum is not wrapped, so it can
        // exceed pi.
        float m_or = Fmath.atan2
          (
            image_y-handle_rsdr.getY(),
            handle_rsdr.getX()-image_x
          )+
          (float)(Math.PI/2.0f);

        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }

          Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
          while (iterator.hasMoreElements())
          {
            RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
            rsdr.setOr(m_or);
            rsdr.positionRSDragRectangleElements();
          }
        }
      break;
      case 11:
      {
        float m_or = Fmath.atan2
          (
            handle_rsdr.getY()-image_y,
            image_x          -handle_rsdr.getX()
          )+
          (float)(Math.PI/2.0f);


        if (getShiftKeyDown())
        {
          m_or=snapOrientationToNearest45(m_or);               
        }
        Enumeration iterator=m_dl_rotate_scale_drag_rectangle_list.elements();
        while (iterator.hasMoreElements())
        {
          RotateScaleDragRectangle rsdr=(RotateScaleDragRectangle)iterator.nextElement();
          rsdr.setOr(m_or);
          rsdr.positionRSDragRectangleElements();
        }
        

        
        }
      break;


      default:
        DebugOutput.println("no box type recognized");
      break;
    }
    
    
    // Repaints on every call, including an unrecognized role.
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }
  
  // rounds the orientation to the nearest multiple of 45 degrees
  public float snapOrientationToNearest45(float orientation)
  {
    // Counts eighth turns. For 0.9 rad, 0.9/0.785 is about 1.15, which rounds to 1 and snaps to
    // 0.785 rad (45 degrees). For -0.5 rad the count is -0.64, which rounds to -1 and snaps to -45
    // degrees.
    int quarters = (int)Fmath.round(orientation/(float)(Math.PI/4.0f));
    float quarters_adjusted_or= (float)(Math.PI/4.0f)*quarters;
    return quarters_adjusted_or;
    
  }
  
  public boolean b_something_to_paste=false;
  
  public static final float DUPLICATION_RCO_OFFSET = 30.0f;
  

  /**
   * Reads the buffer through InteractionPane statically, while the setter below is called on
   * m_interaction_pane.
   */
  public DList getCutBuffer()
  {
    return InteractionPane.getCutBuffer();
  }

  /**
   * cuts the objects into the cut buffer and records an undoable remove operation.
   */
  public void cutItems(
      DList rco_list
  )
  {
    cutItems(rco_list,true,null,false);
  }

  /**
   * removes the objects from the document and the display. if b_toBuffer is set,
   * the objects become the cut buffer contents and paste is enabled when there is
   * at least one of them. if remove_objects_operation_passer is null the remove
   * operation is added to the edit manager, otherwise it is handed back in its
   * first element.
   */
  public void cutItems(
      DList rco_list,
      boolean b_toBuffer,
      RemoveObjectsOperation[] remove_objects_operation_passer,
      boolean replacing_p
  )
  {
    // composite objects containing the removed objects have to be restructured
    DList co_operation_list =
       restructureCompositeObjectsForMovedRCOs(
          rco_list,true,replacing_p
       );

    // The previous buffer is copied before setCutBuffer replaces it, so the operation keeps the
    // buffer as it was before this cut. It is only copied when the buffer is being replaced.
    DList cut_buffer_contents_duplicate;
    if (
          b_toBuffer
          &&
          (InteractionPane.getCutBuffer()!=null)
    )
    {
      cut_buffer_contents_duplicate = 
        (DList)InteractionPane.getCutBuffer().clone();
    }
    else
    {
      cut_buffer_contents_duplicate = null;
    }
    
    // Pending split operations are folded into this removal, and then cleared below. Clearing
    // before appending would lose them; not clearing would record them again with the next
    // operation.
    co_operation_list = 
      Util.nappend( 
          co_operation_list , 
          getLatestSplitOperations()
      );
    
    // rco_list itself becomes the cut buffer below, so the operation gets its own copy of the
    // list.
    RemoveObjectsOperation remove_objects_op = 
       new RemoveObjectsOperation(
           (DList)rco_list.clone() , cut_buffer_contents_duplicate , 
           co_operation_list ,
           this
       );
    // A caller that passes a holder array (length at least 1) receives the operation instead, and
    // is then responsible for recording it.
    if (remove_objects_operation_passer == null)
    {
      m_UndoEditAdmin_myEditManager.addEditableOperation(remove_objects_op);
    }
    else
    {
      remove_objects_operation_passer[0] = 
         remove_objects_op;
    }
    
    // the split operations now belong to the remove operation
    clearLatestSplitOperations();
    
    
    
    if (b_toBuffer)
    {
      m_interaction_pane.setCutBuffer(rco_list);
      // Paste is enabled only for a non-empty buffer; b_something_to_paste always mirrors the
      // pane's paste state.
      if (rco_list.size()>0)
      {
        m_interaction_pane.enablePaste(true);
        b_something_to_paste=true;
      }
      else
      {
        m_interaction_pane.enablePaste(false);
        b_something_to_paste=false;
      }
    }
    
    // removal takes place whether or not the objects go to the buffer
        removePrimaryObjects(
           rco_list
        );
        clearSelectedObjectsList();
        refreshSelectedObjectsViewObjects();


      // Objects leave the display one by one after they have left the document and the selection.
      Enumeration iterator = rco_list.elements();
      while (iterator.hasMoreElements())
      {
        m_interaction_pane.removeDisplayObject((PPDRoot)iterator.nextElement());
      }

  }
  
  /**
   * Fills the cut buffer with independent copies, so later edits to the originals do not change
   * what is pasted. No undo operation is recorded.
   */
  public void copyItems(
      DList rco_list
  )
  {
    // duplicate bitmaps and pen strokes into a new cut buffer
    DList duplicate_item_list = new DList();
    
    Enumeration iterator = rco_list.elements();
    RufConcreteObject rco;
    while (iterator.hasMoreElements())
    {
      rco=((RufConcreteObject)iterator.nextElement());
      
      // Only bitmaps and pen strokes are duplicated; any other object type is left out of the
      // buffer.
      if (rco instanceof BitmapObject)
      {
        RufConcreteObject duplicate_rco = (RufConcreteObject)
           ((BitmapObject)rco).clone();
        // Copies are made selectable on their own, whatever the flag on the original.
        duplicate_rco.setSelfSelectable(true);
        duplicate_item_list.add(
          duplicate_rco
        );
      }
      else if (rco instanceof PenStroke)
      {
        RufConcreteObject duplicate_rco = new PenStroke((PenStroke)rco);
        duplicate_rco.setSelfSelectable(true);
        duplicate_item_list.add(
          duplicate_rco
        );
      }
    }
    
    // Copy records no operation, so pending split operations are discarded instead of being
    // attached to one.
    this.clearLatestSplitOperations();
    
    m_interaction_pane.setCutBuffer(duplicate_item_list);
    if (rco_list.size()>0)
    {
      m_interaction_pane.enablePaste(true);
      b_something_to_paste=true;
    }
    else
    {
      m_interaction_pane.enablePaste(false);
      b_something_to_paste=false;
    }
    
    // the document itself is not modified here
  }

  
  
}
