package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.FourPointTransform;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.KeystoneOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.Rectangle;
import java.util.Enumeration;

public class ss02_Controller extends Controller
    implements ITextEntryRecipient
{
    InteractionPane m_interaction_pane;
    DisplayPanel m_display_panel;
    public ss02_Customizer m_customizer;
    public WindowBuffer m_current_window_buffer;
    
    //-------------------------------------------------------------+
    //                                                             |
    //                      Keystone corrections                   |
    //                                                             |
    //-------------------------------------------------------------+
    //                                                             |
    //  Choose the pink polygon, adjust its corners, then execute  |
    //  keystone correction to create a rectilinear bitmap         |
    //  contained within the polygon.                              |
    //                                                             |
    //-------------------------------------------------------------+
    public static BitmapObject m_bo_to_unwarp;
    //---------------------------------------------+
    //                                             |
    //  The bitmap that will be unwarped           |
    //                                             |
    //---------------------------------------------+
    
    public BoundingBox m_clip_bbox; 
    //---------------------------------------------+
    //                                             |
    //  The clip_bbox containing the unwarped      |
    //  bitmap. A rectangle centered on the pink   |
    //  polygon with the polygon's area            |
    //                                             |
    //---------------------------------------------+
    
    public Polygon m_drag_polygon; 
    //---------------------------------------------+
    //                                             |
    //  The pink polygon used to select region for |
    //  keystone correction                        |
    //                                             |
    //---------------------------------------------+
    
    
    public int m_i_window_drag_min_x;
    public int m_i_window_drag_min_y;
    public int m_i_window_drag_max_x;
    public int m_i_window_drag_max_y;
    //---------------------------------------------+
    //                                             |
    //  Window limits for polygon drag operation   |
    //                                             |
    //---------------------------------------------+
    
    public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;
    
    /**
     * Sets up the pink quadrilateral and its toolbar buttons. performKeystoneCorrection depends on
     * the corner order built here.
     */
    public void initiateEditKeystonePolygon()
    {
        // Start the polygon as a rectangle inset within the visible viewport
        
        Rectangle viewport_rectangle = m_interaction_pane.m_scroll_Display.getViewport().getViewRect();
        
        // The polygon starts 50 window pixels in from each side. A viewport under 100 pixels wide
        // or high gives a negative size.
        int window_in_ul_x = 50; 
        int window_in_ul_y = 50;
        int window_in_width = (int) viewport_rectangle.getWidth() - 100;
        int window_in_height = (int) viewport_rectangle.getHeight() - 100;
        
        // Drag limits stop 40 pixels short of the right and bottom edges. An 800x600 viewport
        // gives x 50..760 and y 50..560.
        m_i_window_drag_min_x = window_in_ul_x;
        m_i_window_drag_min_y = window_in_ul_y;
        m_i_window_drag_max_x = (int) viewport_rectangle.getWidth() - 40;
        m_i_window_drag_max_y = (int) viewport_rectangle.getHeight() - 40;
        
        // Dividing window pixels by zoom gives image coordinates. At zoom 2, (50,50)-(750,550)
        // becomes (25,25)-(375,275).
        float image_in_ul_x = (float) window_in_ul_x / m_display_panel.getZoom(); 
        float image_in_ul_y = (float) window_in_ul_y / m_display_panel.getZoom();
        float image_in_lr_x = image_in_ul_x + (float) window_in_width / m_display_panel.getZoom();
        float image_in_lr_y = image_in_ul_y + (float) window_in_height / m_display_panel.getZoom();
        // Corners are added in order UL, LL, LR, UR.
        Path polyline = new Path(image_in_ul_x, image_in_ul_y);
        polyline.extend(image_in_ul_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_ul_y);
        
        m_drag_polygon = new Polygon(polyline);
        m_interaction_pane.setViewSinglePerspectiveMode(m_drag_polygon, 0L, s.pink);
        m_interaction_pane.addDisplayObject(m_drag_polygon); 
        
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_abandonKeystoneCorrection); 
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_performKeystoneCorrection); 
        // Revalidating lays the toolbar out again so the added buttons appear.
        m_interaction_pane.getToolbar().revalidate(); 
        
        setActionMode(14); 
    }
    
    public void performKeystoneCorrection()
    {
        DebugOutput.println("performing keystone correction on " + m_drag_polygon.toString()); 
        float kx1,ky1, kx2,ky2, kx3,ky3, kx4, ky4;
        float c = 0.0f, f = 0.0f, h_sign = 1.0f, g_sign = 1.0f ; 
        Point center = new Point();
        Point origin = new Point();
        Point vanish_h = new Point();
        Point vanish_v = new Point();
        Point p1, p2, p3, p4, pt, pb, pl, pr, mh, mv;
        
        // Corner order follows the polygon built in initiateEditKeystonePolygon (0 UL, 1 LL, 2 LR,
        // 3 UR), so p1..p4 are UL, UR, LL, LR. This matches the r1..r4 rectangle corners below.
        p1 = m_drag_polygon.getIthPoint(0); 
        p2 = m_drag_polygon.getIthPoint(3); 
        p3 = m_drag_polygon.getIthPoint(1); 
        p4 = m_drag_polygon.getIthPoint(2); 
   
        // p1-p4 and p2-p3 are the diagonals. Requiring them to cross rejects self-crossing and
        // non-convex shapes. The crossing point stored in center is replaced at the next check.
        if(Geometry.twoLineSegmentIntersectionPoint(p1, p4, p2, p3, center) != 1)
        {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return; 
        }
        
        float xt, yt, xl, yl, xb, yb, xr, yr;
        
        xt = (p1.getXf() + p2.getXf())/2.0f;
        yt = (p1.getYf() + p2.getYf())/2.0f;
        xl = (p1.getXf() + p3.getXf())/2.0f;
        yl = (p1.getYf() + p3.getYf())/2.0f;
        xb = (p3.getXf() + p4.getXf())/2.0f;
        yb = (p3.getYf() + p4.getYf())/2.0f;
        xr = (p2.getXf() + p4.getXf())/2.0f;
        yr = (p2.getYf() + p4.getYf())/2.0f;
        
        pt = new Point(xt, yt);
        pl = new Point(xl, yl);
        pr = new Point(xr, yr);
        pb = new Point(xb, yb);
        
        // From here on, center is where the lines joining opposite edge midpoints cross. The
        // rectangle is centered on this point.
        if(Geometry.twoLineSegmentIntersectionPoint(pt, pb, pl, pr, center) != 1)
        {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return; 
        }
        
        // Corners are made relative to center, so the signs of the vanishing points below say
        // which side of the center they lie on.
        kx1 = p1.getXf() - center.getXf(); 
        ky1 = p1.getYf() - center.getYf();
        kx2 = p2.getXf() - center.getXf();
        ky2 = p2.getYf() - center.getYf();
        kx3 = p3.getXf() - center.getXf();
        ky3 = p3.getYf() - center.getYf();
        kx4 = p4.getXf() - center.getXf();
        ky4 = p4.getYf() - center.getYf();
        
        float theta1 = Fmath.atan2((ky2 - ky1),(kx1 - kx2));
        float theta2 = Fmath.atan2((ky4 - ky3),(kx3 - kx4));
        
        // The horizontal vanishing point is where the top and bottom edge lines meet. When they do
        // not meet, it is set far out along +x at p1's height, which sends the corner choice below
        // to the x >= 0 branches.
        if(!Geometry.twoLineIntersectionPoint(kx1, ky1, theta1, kx3, ky3, theta2, vanish_h))
        {
            vanish_h.setX((float) 1e5);
            vanish_h.setY(ky1);
        }
        
        theta1 = Fmath.atan2((ky3 - ky1),(kx1 - kx3));
        theta2 = Fmath.atan2((ky4 - ky2),(kx2 - kx4));
        
        // The vertical vanishing point comes from the left and right edges. When they do not meet,
        // it is set far out along +y at p1's x.
        if(!Geometry.twoLineIntersectionPoint(kx1, ky1, theta1, kx2, ky2, theta2, vanish_v))
        {
            vanish_v.setX(kx1);
            vanish_v.setY((float) 1e5);
        }
        
        
        mh = null;
        mv = null;
        
        // The origin is the corner on the side away from both vanishing points. mh is its
        // neighbour along a horizontal edge and mv its neighbour along a vertical edge. A
        // coordinate of exactly 0 takes the first branch it matches.
        if(vanish_h.getXf() <= 0.0f && vanish_v.getYf() <= 0.0f)
        {
            c = kx4;
            f = ky4; 
            origin.setX(kx4);
            origin.setY(ky4);
            mh = new Point(kx3, ky3);
            mv = new Point(kx2, ky2);
        }
        else if(vanish_h.getXf() <= 0.0f && vanish_v.getYf() >= 0.0f)
        {
            c = kx2;
            f = ky2; 
            origin.setX(kx2);
            origin.setY(ky2);
            mh = new Point(kx1, ky1);
            mv = new Point(kx4, ky4);
        }
        else if(vanish_h.getXf() >= 0.0f && vanish_v.getYf() <= 0.0f)
        {
            c = kx3;
            f = ky3; 
            origin.setX(kx3);
            origin.setY(ky3);
            mh = new Point(kx4, ky4);
            mv = new Point(kx1, ky1);
        }
        else if(vanish_h.getXf() >= 0.0f && vanish_v.getYf() >= 0.0f)
        {
            c = kx1;
            f = ky1; 
            origin.setX(kx1);
            origin.setY(ky1);
            mh = new Point(kx2, ky2);
            mv = new Point(kx3, ky3);
        }
        
        if( mh == null || mv == null)
        {
            DebugOutput.println(" mh or mv are null");
        }
        
        Bitmap bitmap_to_unwarp = m_bo_to_unwarp.getBitmap(); 
        
        
        // ff and dd are both the larger bitmap side, e.g. 1200 for a 1200x900 bitmap.
        float ff = Fmath.max(bitmap_to_unwarp.getWidth(), bitmap_to_unwarp.getHeight());
        float dd = ff; 
        
        float vh_dist = Geometry.twoPointDistance(origin, vanish_h); 
        float vv_dist = Geometry.twoPointDistance(origin, vanish_v);
        
        float mh_dist = Geometry.twoPointDistance(origin, mh); 
        float mv_dist = Geometry.twoPointDistance(origin, mv); 
        
        float theta_h = Fmath.atan2(ff,vh_dist); 
        // This reduces to lh = mh_dist*(dd+ff)*sqrt(ff*ff + vh_dist*vh_dist) / (ff*(vh_dist -
        // mh_dist)). So lh is positive only while the vanishing point is farther from origin than
        // mh, and equal distances divide by zero. With parallel edges (vh_dist near 1e5), ff =
        // 1200 and mh_dist = 400, lh is about 803, close to 2*mh_dist.
        float lh = -1.0f*(mh_dist*(dd + ff))/(mh_dist*Fmath.sin(theta_h) - ff*Fmath.cos(theta_h)); 
        
        float theta_v = Fmath.atan2(ff,vv_dist); 
        float lv = -1.0f*(mv_dist*(dd + ff))/(mv_dist*Fmath.sin(theta_v) - ff*Fmath.cos(theta_v)); 
        
        DebugOutput.println(  "vh_dist: " + vh_dist +  " theta_h: " + theta_h + " mh_dist: " + mh_dist
                          + " lh: " + lh);
        DebugOutput.println(  "vv_dist: " + vv_dist +  " theta_v: " + theta_v + " mv_dist: " + mv_dist 
                          + " lv: " + lv);
        
        // The rectangle keeps the polygon's area with width/height = lh/lv. For example, area
        // 120000 with aspect 1.2 gives width about 379.5 and height about 316.2.
        float aspect_ratio =  lh/lv;
        float[] area_perimeter = m_drag_polygon.closedPathAreaAndPerimeter();
        // The sign of the area follows the winding direction, so its absolute value is used.
        float area = Fmath.abs(area_perimeter[0]);
        float width = Fmath.sqrt(area * aspect_ratio);
        float height = area / width;
        // center holds absolute image coordinates, so the rectangle sits on the polygon itself.
        float ul_x = center.getXf() - width/2.0f; 
        float ul_y = center.getYf() - height/2.0f; 
         
        // Corner order UL, UR, LL, LR matches p1..p4, and the transform pairs corners by this
        // order.
        float rx1 = ul_x; 
        float ry1 = ul_y; 
        float rx2 = ul_x + width;
        float ry2 = ul_y;
        float rx3 = ul_x;
        float ry3 = ul_y + height;
        float rx4 = ul_x + width;
        float ry4 =  ul_y + height;
        
        DebugOutput.println("aspect_ratio: " + aspect_ratio + " area: " + area
                           + "width: " + width + " height: " + height
                           + " center: (" + center.getXf() + ", " + center.getYf() + ")"); 
        
        // construct m_clip_bbox so that it can be used to modify the image
        
        m_clip_bbox = new BoundingBox(rx1, ry1, rx4, ry4); 
        
        
        // Back to absolute coordinates, since the transform maps these corners onto the r corners.
        kx1 = p1.getXf(); 
        ky1 = p1.getYf(); 
        kx2 = p2.getXf();
        ky2 = p2.getYf(); 
        kx3 = p3.getXf(); 
        ky3 = p3.getYf();
        kx4 = p4.getXf(); 
        ky4 = p4.getYf(); 
        
        
        FourPointTransform fpt = 
            FourPointTransform.figureFPTParamsForKeystoneCorners(kx1,ky1,kx2,ky2,kx3,ky3,kx4,ky4,
                rx1, ry1, rx2, ry2, rx3, ry3, rx4, ry4); 
        
        DebugOutput.println("clip_bbox:");
        m_clip_bbox.describe();

        if(m_bo_to_unwarp == null)
        {
            return;
        }
    
        bitmap_to_unwarp = m_bo_to_unwarp.getBitmap(); 
             
        
         BitmapObject new_bo = new BitmapObject(bitmap_to_unwarp);
        
         new_bo.setSelfSelectable(true); 
    
         new_bo.addSelectable(RufObject.m_null_ruf_object);
         new_bo.addSelectable(new_bo);
        
         // The undo operation is recorded and the buffer marked dirty before the transform runs.
         KeystoneOperation keystone_op = new KeystoneOperation(m_bo_to_unwarp, new_bo, fpt, m_clip_bbox, this);
         m_UndoEditAdmin_myEditManager.addEditableOperation(keystone_op);  
         m_current_window_buffer.setDirty(true);
         
         try {
             Viewer.showActivityIndicator();
             Viewer.showActivity("Keystone Correction");
                 
             // Thread priority is raised only for the transform and restored even if it throws.
             // The outer finally hides the indicator either way.
             int i_currentPriority = Util.maxOutThisThreadPriority();
             try {
                 bitmap_to_unwarp.fourPointTransformCurrentImageReplaceCachedOriginal(fpt, m_clip_bbox);
             } finally {
                 Util.setThisThreadPriority(i_currentPriority);
             }
         
         }
         finally {
             Viewer.hideActivityIndicator();
         }
     
        // replace m_bo_to_unwarp with new_bo in data structures
        
         removePrimaryObject(m_bo_to_unwarp);
         m_interaction_pane.removeDisplayObject(m_bo_to_unwarp);
         m_dl_primary_object_list.add(new_bo);
         m_interaction_pane.addDisplayObject(new_bo); 
         // This field is static, so clearing it affects every controller.
         m_bo_to_unwarp = null;
         
         m_interaction_pane.repaintTheDisplayPanelYouTurkey(); 
    }
    
    //-------------------------------------------------------------+
    //                                                             |
    //             m_dl_primary_object_list: a DList               |
    //             representing all primary objects                |
    //             Handled by methods:                             |
    //                         getPrimaryObjects,                  |
    //                         addPrimaryObject(s),                |
    //                         removePrimaryObject(s)              |
    //                                                             |
    //-------------------------------------------------------------+
    public DList m_dl_primary_object_list = null;
    
    /**
     * Returns the field itself, not a copy, and null until it is assigned.
     */
    public DList getPrimaryObjects()
    {
        return m_dl_primary_object_list; 
    }
    
    public void addPrimaryObjects(DList rco_list)
    {
        Enumeration iterator = rco_list.elements();
        while(iterator.hasMoreElements())
        {
            addPrimaryObject((RufConcreteObject) iterator.nextElement());
        }
    }
    
    /**
     * Duplicates are ignored, so addPrimaryObjects can be given lists that overlap.
     */
    public void addPrimaryObject(RufConcreteObject po)
    {
        if(!m_dl_primary_object_list.contains(po))
        {
            m_dl_primary_object_list.add(po);
        }
    }
    
    public void removePrimaryObjects(DList rco_list)
    {
        Enumeration iterator = rco_list.elements();
        while(iterator.hasMoreElements())
        {
            removePrimaryObject((RufConcreteObject) iterator.nextElement());
        }
    }
    
    public void removePrimaryObject(RufConcreteObject po)
    {
        m_dl_primary_object_list.remove(po); 
    }
    
    
   //-------------------------------------------------------------+
   //                                                             |
   //                    m_dl_selected_objects_list               |
   //                    Methods:                                 |
   //                    getSelectedObjects                       |
   //                    clearSelectedObjectsList                 |
   //                                                             |
   //-------------------------------------------------------------+
   public DList m_dl_selected_objects_list = new DList();
   /**
    * Holds objects the latest cycle-add step added that were not already selected, so the next
    * step takes back only those.
    */
   public DList m_dl_added_selections;
   /**
    * Holds only objects that were selected when initiateCycleRemoveFromSelection removed them.
    */
   public DList m_dl_removed_selections;  
    
   public DList getSelectedObjects()
   {
       return m_dl_selected_objects_list; 
   }
    
   /**
    * Keeps the caller's list itself, so later changes to that list change the selection.
    */
   public void setSelectedObjects(DList list)
   {
       m_dl_selected_objects_list = list;
       if(m_dl_selected_objects_list.size() > 0)
           m_interaction_pane.selectionsExist(true); 
       else
           m_interaction_pane.selectionsExist(false);
   }
   
   /**
    * Objects already selected, and repeats within list, end up in the selection once.
    */
   public void addSelectedObjects(DList list)
   {
       Enumeration iterator = list.elements();
       while(iterator.hasMoreElements())
       {
           Object obj = iterator.nextElement();
           if(!m_dl_selected_objects_list.contains(obj))
           {
               m_dl_selected_objects_list.add(obj);
           }
       }
       
       if(m_dl_selected_objects_list.size() > 0)
           m_interaction_pane.selectionsExist(true); 
       else
           m_interaction_pane.selectionsExist(false);
   }
   
   /**
    * An object listed twice is toggled twice and ends unchanged.
    */
   public void toggleSelectedObjects(DList list)
   {
       Enumeration iterator = list.elements();
       while(iterator.hasMoreElements())
       {
           Object obj = iterator.nextElement();
           if(!m_dl_selected_objects_list.contains(obj))
           {
               m_dl_selected_objects_list.add(obj);
           }
           else
               m_dl_selected_objects_list.remove(obj);
       }
       
       if(m_dl_selected_objects_list.size() > 0)
           m_interaction_pane.selectionsExist(true); 
       else
           m_interaction_pane.selectionsExist(false);
   }
   
     /**
      * Unlike the list methods, this and removeSelectedObject leave the pane's selectionsExist
      * state untouched.
      */
     public void addSelectedObject(RufConcreteObject rco)
    {
        if(!m_dl_selected_objects_list.contains(rco))
        {
            m_dl_selected_objects_list.add(rco);
        }
    }
    
    public void removeSelectedObject(RufConcreteObject rco)
    {
        m_dl_selected_objects_list.remove(rco); 
    }
    
    public void removeSelectedObjects(DList list)
    {
        Enumeration iterator = list.elements();
        while(iterator.hasMoreElements())
        {
            Object obj = iterator.nextElement();
            m_dl_selected_objects_list.remove(obj);
        }
        
        if(m_dl_selected_objects_list.size() > 0)
            m_interaction_pane.selectionsExist(true); 
        else
            m_interaction_pane.selectionsExist(false);
    }
    
    /**
     * Every primary object becomes selectable, so nothing stays anchored and the select-anchored
     * item is disabled.
     */
    public void selectAll()
    {
        Enumeration iterator = m_dl_primary_object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            rco.setSelfSelectable(true);
        }
        
    
        
        // A clone is used, so edits to the selection do not change the primary list.
        m_dl_selected_objects_list = (DList) m_dl_primary_object_list.clone();
        refreshSelectedObjectsViewObjects(); 
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        if(m_dl_selected_objects_list.size() > 0)
        {
            m_interaction_pane.selectionsExist(true);
            if(m_dl_selected_objects_list.size() > 1)
                createProvisionalCompositeObjectForSelection();
            setActionMode(2); 
        }
        else
        {
            m_interaction_pane.selectionsExist(false);
            setActionMode(0);
        }
    }
    
    /**
     * Clears the whole selection, not just the anchored objects. selectionsExist is not updated
     * here.
     */
    public void anchorObjects(DList object_list)
    {
        clearLatestSplitOperations();
        Enumeration iterator = object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            rco.setSelfSelectable(false);
        }
        m_dl_selected_objects_list = new DList(); 
        
        if(object_list.size() > 0)
        {
            // Enabled only when at least one object was anchored.
            m_customizer.m_menuItem_EditSelectAnchored.setEnabled(true);
        }
        
        this.refreshSelectedObjectsViewObjects();
    }
    
    /**
     * Anchored means not self-selectable. An empty list gives false.
     */
    public boolean anyAnchoredObjectsHere(DList object_list)
    {
        Enumeration iterator = object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if(!rco.m_self_selectable_p)
                return true;
        }
        return false;
    }
    
    public void selectAnchoredObjects()
    {
        // With shift held, anchored objects are added to the current selection instead of
        // replacing it.
        if(!getShiftKeyDown())  
            m_dl_selected_objects_list = new DList(); 
        Enumeration iterator = m_dl_primary_object_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
            if(!rco.m_self_selectable_p)
            {
                rco.setSelfSelectable(true);
                m_dl_selected_objects_list.add(rco);
            }
        }
        
        if(m_dl_selected_objects_list.size() > 0)
        {
            m_interaction_pane.selectionsExist(true);
            setActionMode(2); 
        }
        else
        {
            m_interaction_pane.selectionsExist(false);
            setActionMode(0);
        }
        
        m_customizer.m_menuItem_EditSelectAnchored.setEnabled(false);
        refreshSelectedObjectsViewObjects();
    }
    
    public void clearSelectedObjectsList()
    {
        // Selection indices are reset on the old list before it is dropped.
        RufObject.resetROsCurrentSelectionIndices(m_dl_selected_objects_list); 
        m_dl_selected_objects_list = new DList();
        clearCeris();
        m_interaction_pane.selectionsExist(false);
        setActionMode(0);
    }
    
    public void cycleSelection(RufConcreteObject object)
    {  
        // Cleared first so the next option replaces the selection. addSelectedObjects then updates
        // selectionsExist.
        m_dl_selected_objects_list = new DList(); 
        DList sel_list = object.getNextSelectionOption();
        addSelectedObjects(sel_list);
    }
    
    public void initiateCycleAddToSelection(RufConcreteObject object)
    {
        object.resetCurrentSelectionIndex();
        DList sel_list = object.getNextSelectionOption(); 
        m_dl_added_selections = new DList();
        Enumeration iterator = sel_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            if(!m_dl_selected_objects_list.contains(rco))
            {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }
    
    /**
     * Requires initiateCycleAddToSelection first, which sets m_dl_added_selections. Takes back the
     * previous step's additions, then applies the next option.
     */
    public void cycleAddToSelection(RufConcreteObject object)
    {
        Enumeration iterator = m_dl_added_selections.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            m_dl_selected_objects_list.remove(rco); 
        }
        DList sel_list = object.getNextSelectionOption();        
        m_dl_added_selections = new DList();
        iterator = sel_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            if(!m_dl_selected_objects_list.contains(rco))
            {
                m_dl_added_selections.add(rco);
            }
            addSelectedObject(rco);
        }
    }
    
    public void initiateCycleRemoveFromSelection(RufConcreteObject object)
    {
        // Cycling restarts from the object's first option.
        object.resetCurrentSelectionIndex();
        DList sel_list = object.getNextSelectionOption(); 
        m_dl_removed_selections = new DList();
        Enumeration iterator = sel_list.elements();
        while(iterator.hasMoreElements())
        {
            RufConcreteObject rco = (RufConcreteObject) iterator.nextElement(); 
            if(m_dl_selected_objects_list.contains(rco))
            {
                m_dl_removed_selections.add(rco);
            }
            m_dl_selected_objects_list.remove(rco);
        }
    }
    
    
}
