/*
 * Turns mouse drags on the display panel into edits, dispatching on the panel's current action
 * mode. Path modes append the pointer position, scaled back by the zoom, to the path supplied
 * through setPath. Region modes stretch the panel's drag rectangle. Selection modes translate,
 * rotate or scale the selected objects and then redraw only the area they left and entered. The
 * panel owns the action mode, the drag rectangle, the last mouse position and the selections; this
 * listener reads and updates them on each drag event. It also shares three static scratch boxes
 * across all instances.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Any interaction with the DisplayPanel (apart from display and keyboard stuff)
 * should be in here.
 *
 */
public class DeveloperDisplayPanelMouseMotionListener
   extends ChainedMouseMotionListener 
{
   /**
    * Panel whose action mode picks the branch in mouseDragged and which receives every repaint
    * request.
    */
   protected DisplayPanel m_panel_Display;
   /**
    * Path that the path modes extend; it must be set through setPath before such a drag, and its
    * last element must be a Point, because mouseDragged casts m_Path.back() without a null check.
    */
   private Path m_Path;
   public void setPath(Path aPath)
   {
     m_Path = aPath;
   }
   public Path getPath()
   {
	return m_Path;
   }
   public DeveloperDisplayPanelMouseMotionListener(DisplayPanel panel_Display)
   {
      m_panel_Display = panel_Display;
   }
   /**
    * Static scratch boxes shared by every instance: each selection drag refills m_oldBox and
    * m_newBox and writes their union into m_invalidBox, so they hold only the latest event's
    * values.
    */
   public static BoundingBox m_oldBox = new BoundingBox();
   public static BoundingBox m_newBox = new BoundingBox();
   public static BoundingBox m_invalidBox = new BoundingBox();
   /**
    * Invoked if the mouse is dragged on the DisplayPanel and our handlers in
    * the chain don't want to do anything special. Calls handlers for the
    * different interaction states in the DisplayPanel.
    */
   public boolean mouseDragged(MouseEvent ev)
   {
      // Stays false only when the action mode matches no case below; every matched case sets it to
      // true, even when nothing changed.
      boolean b_handled = false;

      switch (m_panel_Display.getActionMode())
      {
         // Path drawing modes: extend the current path
         case DisplayPanel.sm_i_CREATE_CURVEARRAY :
         case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG :
         case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT :
         case DisplayPanel.sm_i_PATH_COPY :
         case DisplayPanel.sm_i_PATH_CUT :{
            int i_evX = ev.getX(), i_evY = ev.getY();
            
            float f_zoom = m_panel_Display.getZoom();
            // Maps screen pixels to unzoomed coordinates, truncating toward zero; with zoom 2.0 an
            // event at (101, 50) gives (50, 25).
            int i_x = (int)((i_evX) / f_zoom),
                i_y = (int)((i_evY) / f_zoom);
            Point lastPoint = (Point) m_Path.back();
            // The last point is floored so that it can be compared with the integer position; a
            // drag that stays inside the same unzoomed pixel adds no point.
            int i_lastx = Fmath.floor(lastPoint.getXf());
            int i_lasty = Fmath.floor(lastPoint.getYf());
           if ((i_lastx != i_x) || (i_lasty != i_y))
           {
              Point aPoint = new Point(i_x, i_y);
              m_Path.extend(aPoint);
              // The interaction pane shows the new unzoomed coordinates, not the raw screen
              // pixels.
              m_panel_Display.getInteractionPane().showPosition(i_x, i_y);
               BoundingBox box = new BoundingBox((int)(Math.min(i_lastx,i_x)*f_zoom) - 100,
                                                 (int)(Math.min(i_lasty,i_y)*f_zoom) - 100,
                                                 (int)(Math.max(i_lastx,i_x)*f_zoom) + 100,
                                                 (int)(Math.max(i_lasty,i_y)*f_zoom) + 100);
                // The whole panel is repainted after each added point.
                m_panel_Display.repaint();
           }
           b_handled = true;
           break;
         }
         
                  // Drag rectangle modes
                  case DisplayPanel.sm_i_REGION_ZOOM :
                  case DisplayPanel.sm_i_REGION_SELECT :
                  case DisplayPanel.sm_i_REGION_COPY :
                  case DisplayPanel.sm_i_REGION_CUT :
                  {
                     Rectangle dispDragRect = m_panel_Display.getDragRectangle();
        
                     // With no drag rectangle in progress nothing is adjusted, but the event still
                     // counts as handled.
                     if (dispDragRect != null)
                     {
                          // The old rectangle is copied before the adjustment so that the repaint
                          // also covers the area the rectangle no longer occupies.
                          Rectangle rect = new  Rectangle(dispDragRect);
                          m_panel_Display.adjustDragRectangle(ev.getX(), ev.getY());
                          rect = rect.union(m_panel_Display.getDragRectangle());
                          // Growing by one pixel on each side makes sure the rectangle's outline
                          // edges get repainted too.
                          rect.grow(1, 1);
                          m_panel_Display.repaint(rect);
                      }
                      b_handled = true;
                      break;
                   }

         // Move objects by drag mode
                   case DisplayPanel.sm_i_SELECTION_TRANSLATE : 
                   {
                      int i_x = ev.getX();
                      int i_y = ev.getY();

                      // The movement is measured from the position stored on the panel, and that
                      // position is updated at once, so each drag event applies only the step
                      // since the previous one.
                      int i_deltaX = i_x - m_panel_Display.getLastX();
                      int i_deltaY = i_y - m_panel_Display.getLastY();
                      m_panel_Display.setLastX(i_x);
                      m_panel_Display.setLastY(i_y);
          
                      // The bounds are taken before and after the move so that a single repaint
                      // can erase the old image and draw the new one.
                      m_panel_Display.calcSelectionsBox( m_oldBox ); 
                      m_panel_Display.translateSelections(i_deltaX, i_deltaY);
                      m_panel_Display.calcSelectionsBox( m_newBox );
		      m_panel_Display.getInteractionPane().setDirty(true);          

                      // If either box is missing or has an upper-left X of -1, the partial repaint
                      // is skipped and the whole panel is redrawn.
                      if ( (m_oldBox != null) && 
                             (m_newBox != null) &&
                             (m_oldBox.getBoundingBoxUpperLeftX() != -1) && 
                             (m_newBox.getBoundingBoxUpperLeftX() != -1) )
                      {
                         // The result is written into m_invalidBox, the union of the old and new
                         // bounds.
                         Geometry.union(m_invalidBox,
                                        m_oldBox,
                                        m_newBox);
                         m_panel_Display.doRepaint( m_invalidBox );
                      } else {
                         m_panel_Display.repaint();
                      }
                      b_handled = true;
                      break;
                       }
        
                   // Rotate objects by drag mode
                   case DisplayPanel.sm_i_SELECTION_ROTATE : 
                       {
                          int i_x = ev.getX();
                          int i_y = ev.getY();

                          m_panel_Display.calcSelectionsBox( m_oldBox ); 
                          // Unlike translation, rotation gets the absolute mouse position rather
                          // than a delta, so it keeps no last-position bookkeeping.
                          m_panel_Display.rotateSelections( i_x, i_y );
                          m_panel_Display.calcSelectionsBox( m_newBox );
			  m_panel_Display.getInteractionPane().setDirty(true);          
         
                          if ( (m_oldBox != null) && 
                                 (m_newBox != null) &&
                                 (m_oldBox.getBoundingBoxUpperLeftX() != -1) && 
                                 (m_newBox.getBoundingBoxUpperLeftX() != -1) )
                          {
                             Geometry.union(m_invalidBox,
                                            m_oldBox,
                                            m_newBox);
                             m_panel_Display.doRepaint( m_invalidBox );
                          } else {
                             m_panel_Display.repaint();
                          }
                          b_handled = true;
                          break;
                           }

                       // Scale objects by drag mode
                       case DisplayPanel.sm_i_SELECTION_SCALE : 
                       {
                          int i_x = ev.getX();
                          int i_y = ev.getY();

                          m_panel_Display.calcSelectionsBox( m_oldBox ); 
                          // Scaling also gets the absolute mouse position; the dirty flag is set
                          // both before and after the new bounds are computed.
                          m_panel_Display.scaleSelections( i_x, i_y );
			  m_panel_Display.getInteractionPane().setDirty(true);          
                          m_panel_Display.calcSelectionsBox( m_newBox );
			  m_panel_Display.getInteractionPane().setDirty(true);          
         
                          if ( (m_oldBox != null) && 
                                 (m_newBox != null) &&
                                 (m_oldBox.getBoundingBoxUpperLeftX() != -1) && 
                                 (m_newBox.getBoundingBoxUpperLeftX() != -1) )
                          {
                             Geometry.union(m_invalidBox,
                                            m_oldBox,
                                            m_newBox);
                             m_panel_Display.doRepaint( m_invalidBox );
                          } else {
                             m_panel_Display.repaint();
                          }
                          b_handled = true;
                          break;
                           }

         }
         
      return b_handled;
   }

   /**
    * Mouse movement on the DisplayPanel is not handled here;
    * always returns false.
    */
   public boolean mouseMoved (MouseEvent ev)
   {
      return false;
   }
}
