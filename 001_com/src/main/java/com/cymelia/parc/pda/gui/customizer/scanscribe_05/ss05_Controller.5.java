package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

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
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation.KeystoneOperation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.awt.Rectangle;
import java.util.Enumeration;
import javax.swing.JOptionPane;

// Controller for the ScanScribe customizer: keystone unwarp workflow,
// primary and selected object list handling, and menu enablement for the ink mode.
public class  ss05_Controller
    extends Controller
    implements ITextEntryRecipient
{

    public InteractionPane          m_interaction_pane                 ;
    public DisplayPanel             m_display_panel                    ;
    public ss05_Customizer          m_customizer                       ;

    /** mode flags **/
    public int m_ss_or_ink_mode ;

    // mouse listener for ink mode
    public ss05_DisplayPanelMouseListenerInkMode m_dpml_ink_mode              ;

    public WindowBuffer              m_current_window_buffer            ;

    // bitmap of the last unprocessed image.
    public BitmapObject  m_bo_associated_with_last_unprocessed_image ;

    // bitmap chosen for processing.
    public BitmapObject    m_bo_to_process                                  ;

    //this is the bitmap we've grabbed and are about to unwarp
    public BitmapObject                         m_bo_to_unwarp            ;

    // clip box of the keystone correction
    public BoundingBox                          m_clip_bbox               ;

    /**
     * existing composite object representing current selected-objects, if any.
     **/
    public CompositeObject m_existing_composite_object=null;


    /**
     * null or the last polygon the user was dragging
     **/
    public Polygon       m_drag_polygon;


    // Limits, in window coordinates, for dragging the polygon.
    public int m_i_window_drag_min_x;
    public int m_i_window_drag_min_y;
    public int m_i_window_drag_max_x;
    public int m_i_window_drag_max_y;

    public ss05_UndoEditAdmin m_UndoEditAdmin_myEditManager;

    /**
      * Picks the single bitmap to consider: the only selected object, or, when
      * nothing is selected, the only primary object.
      *
      * The return value tells the caller what has been decided:
      *
      * 0 no bitmap to process
      * 1 the bitmap of the last unprocessed image, which contains transparent pixels
      * 2 a bitmap without transparent pixels
    **/
    public int checkStatusForEditMenuProcessingEnablement(    )
    {
        // Cleared first so that every 0 return leaves no bitmap chosen.
        m_bo_to_process = null;

        BitmapObject bo_of_interest;


        // A selection takes precedence: two or more selected objects give 0 even when there is
        // exactly one primary object. A selected element that is not a RufConcreteObject throws
        // ClassCastException.
        if (m_dl_selected_objects_list.size()==1) {

            RufConcreteObject rco=(RufConcreteObject)m_dl_selected_objects_list.at    (0    );
            if (rco instanceof BitmapObject) {
                bo_of_interest=(BitmapObject)rco;
            } else {
                return 0;
            }

        } else if (m_dl_selected_objects_list.size()>1) {
            return 0;
        } else if (m_dl_primary_object_list.size()==1) {

            // Unlike the selected list, primary elements are type-checked before the cast, so a
            // foreign object yields 0 rather than an exception.
            Object object=m_dl_primary_object_list.at(0);
            if (object instanceof RufConcreteObject) {
                RufConcreteObject rco=(RufConcreteObject)object;
                if (rco instanceof BitmapObject) {
                    bo_of_interest=(BitmapObject)rco;
                } else {
                    return 0;
                }
            } else {
                return 0;
            }

        } else {
            return 0;
        }

        //if we get here, then there is exactly one bitmap to consider.
        if (!bo_of_interest.getBitmap().containsTransparentPixel()) {

            m_bo_to_process=bo_of_interest;
            return 2;

        } else if (bo_of_interest==m_bo_associated_with_last_unprocessed_image) {

            m_bo_to_process=bo_of_interest;
            return 1;

        }

        return 0;
    }

    /**
     * Allows the user to perform a keystone correction on the single primary
     * or selected bitmap.
     **/
    public void initiateKeystoneUnwarp() {
        m_bo_to_unwarp=null;
        // The order here is the reverse of checkStatusForEditMenuProcessingEnablement: a single
        // primary object wins over a single selection.
        if (m_dl_primary_object_list.size()==1) {

            RufConcreteObject rco=(RufConcreteObject)m_dl_primary_object_list.at(0);

            if (rco instanceof BitmapObject) {
                m_bo_to_unwarp=(BitmapObject)rco;
            }

        } else if (m_dl_selected_objects_list.size()==1) {

            RufConcreteObject rco=(RufConcreteObject)m_dl_selected_objects_list.at(0);
            if (rco instanceof BitmapObject) {
                m_bo_to_unwarp=(BitmapObject)rco;
            }

        }

        if (m_bo_to_unwarp==null) {
            JOptionPane.showMessageDialog(m_interaction_pane, "Not a single object specified to keystone unwarp");
            return;
        }
        initiateEditKeystonePolygon();
    }

    /**
     *
     * This function sets up the keystone-process so to the FSM can do its work.
     **/

    public void initiateEditKeystonePolygon()
    {

        // Worked example: an 800x600 viewport gives a polygon from (50,50) to (750,550) in window
        // coordinates. Dragging is limited to x 50..760 and y 50..560.
        Rectangle viewport_rectangle=m_interaction_pane.m_scroll_Display.getViewport().getViewRect();

        int window_in_ul_x;
        int window_in_ul_y;
        int window_in_height;
        int window_in_width;

        // Keep the polygon away from the edges of the window;

        window_in_ul_x=50;
        window_in_ul_y=50;
        window_in_width=(int)viewport_rectangle.getWidth()-100;
        window_in_height=(int)viewport_rectangle.getHeight()-100;

        m_i_window_drag_min_x=window_in_ul_x;
        m_i_window_drag_min_y=window_in_ul_y;
        m_i_window_drag_max_x=(int)viewport_rectangle.getWidth()-40;
        m_i_window_drag_max_y=(int)viewport_rectangle.getHeight()-40;

        float image_in_ul_x;
        float image_in_ul_y;
        float image_in_lr_x;
        float image_in_lr_y;

        // Dividing by the zoom converts window units to image units. At zoom 2 the upper-left
        // corner becomes (25,25) and the 700-wide span becomes 350.
        image_in_ul_x=window_in_ul_x/m_display_panel.getZoom();
        image_in_ul_y=window_in_ul_y/m_display_panel.getZoom();
        image_in_lr_x=image_in_ul_x+window_in_width/m_display_panel.getZoom();
        image_in_lr_y=image_in_ul_y+window_in_height/m_display_panel.getZoom();

        Path polyline;

        // Corners are added as upper-left, lower-left, lower-right, upper-right, and
        // performKeystoneCorrection reads them back by these indices.
        polyline=new Path(image_in_ul_x, image_in_ul_y);
        polyline.extend(image_in_ul_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_lr_y);
        polyline.extend(image_in_lr_x, image_in_ul_y);
        m_drag_polygon=new Polygon(polyline);

        // Show the drag-polygon in pink

        m_interaction_pane.setViewSinglePerspectiveMode(
            m_drag_polygon,
            0L,
            s.pink
        );

        m_interaction_pane.addDisplayObject(m_drag_polygon);

        // The perform and abandon buttons are added to the toolbar before the action state
        // switches, so the next step can be triggered from them.
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_abandonKeystoneCorrection);
        m_interaction_pane.getToolbar().add(m_customizer.m_button_toolbar_performKeystoneCorrection);
        m_interaction_pane.getToolbar().revalidate();

        //get ready to listen for the next step
        setActionState(14);

    }

    /**
     * Unwarps the given bitmap by the quadrilateral of the drag polygon and
     * returns the object replacing it, or null if the polygon is not usable.
     **/
    public BitmapObject performKeystoneCorrection(BitmapObject           bo_to_unwarp) {

        DebugOutput.println(
                "performing keystone correction on "+
                m_drag_polygon.toString()
                );

        float kx1,ky1; //polygon coordinates
        float kx2,ky2; //polygon coordinates
        float kx3,ky3; //polygon coordinates
        float kx4,ky4; //polygon coordinates

        float c=0,f=0,h_sign,g_sign;
        h_sign=1f;
        g_sign=1f;

        if (bo_to_unwarp==null) {
            DebugOutput.println("problem: ss05_Controller.performKeystoneCorrection() called with null bo_to_unwarp");
            return null;
        }


        Point    center,origin,vanish_h,vanish_v,p1,p2,p3,p4,pt,pl,pr,pb,mh,mv;
        center=new Point();
        origin=new Point();
        vanish_h=new Point();
        vanish_v=new Point();

        // Indices follow the build order in initiateEditKeystonePolygon (0 upper-left, 1
        // lower-left, 2 lower-right, 3 upper-right), so p1..p4 are UL, UR, LL, LR, which is the
        // order of the output corners rx1..rx4.
        p1=m_drag_polygon.getIthPoint(0);
        p2=m_drag_polygon.getIthPoint(3);
        p3=m_drag_polygon.getIthPoint(1);
        p4=m_drag_polygon.getIthPoint(2);

        // Make sure the points form a real quadrilateral.

        if (Geometry.twoLineSegmentIntersectionPoint(p1,p4,p2,p3,center)!=1) {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return null;
        }

        float    xt,yt;      // Point in the middle of the top edge.
        float    xl,yl;      // Point in the middle of the left edge.
        float    xb,yb;      // Point in the middle of the bottom edge.
        float    xr,yr;      // Point in the middle of the right edge.
        xt=(p1.getXf()+p2.getXf())/2;
        yt=(p1.getYf()+p2.getYf())/2;
        xl=(p1.getXf()+p3.getXf())/2;
        yl=(p1.getYf()+p3.getYf())/2;
        xb=(p3.getXf()+p4.getXf())/2;
        yb=(p3.getYf()+p4.getYf())/2;
        xr=(p2.getXf()+p4.getXf())/2;
        yr=(p2.getYf()+p4.getYf())/2;
        pt=new Point(xt,yt);
        pl=new Point(xl,yl);
        pr=new Point(xr,yr);
        pb=new Point(xb,yb);

        // Make sure the midpoints form a real quadrilateral.

        if (Geometry.twoLineSegmentIntersectionPoint(pt,pb,pl,pr,center)!=1) {
            DebugOutput.println("not a valid quadrilateral for keystone correction");
            return null;
        }


        // Find the horizontal and vertical vanishing points, relative to the center.
        // If the edges don't intersect, use a far away point instead.

        float    da;      // Angle of the first edge.
        float    db;      // Angle of the opposite edge.

        // Corners are taken relative to center so that the signs of the vanishing points below
        // give their direction.
        kx1=p1.getXf()-center.getXf(); ky1=p1.getYf()-center.getYf();
        kx2=p2.getXf()-center.getXf(); ky2=p2.getYf()-center.getYf();
        kx3=p3.getXf()-center.getXf(); ky3=p3.getYf()-center.getYf();
        kx4=p4.getXf()-center.getXf(); ky4=p4.getYf()-center.getYf();
        da=Fmath.atan2(ky2-ky1,kx1-kx2); db=Fmath.atan2(ky4-ky3,kx3-kx4);
        // The top edge (p1,p2) and bottom edge (p3,p4) meet at the horizontal vanishing point;
        // parallel edges get a point 100000 units out at the height of p1.
        if (!Geometry.twoLineIntersectionPoint(kx1,ky1, da, kx3,ky3, db, vanish_h)){ vanish_h.setX(100000f); vanish_h.setY(ky1); /*fail*/ }
        da=Fmath.atan2(ky3-ky1,kx1-kx3); db=Fmath.atan2(ky4-ky2,kx2-kx4);
        // The left edge (p1,p3) and right edge (p2,p4) give the vertical vanishing point, with the
        // same far-away fallback along y.
        if (!Geometry.twoLineIntersectionPoint(kx1,ky1, da, kx2,ky2, db, vanish_v)){ vanish_v.setX(kx1); vanish_v.setY(100000f); /*fail*/ }



        // Match up the edges to well-known sides and corners of the
        // quadrilateral based on the vanishing-point directions.

        mh=null;
        mv=null;
        // The origin is the corner on the side away from both vanishing points; mh is its
        // horizontal neighbour and mv its vertical one. With both vanishing coordinates >= 0,
        // origin is p1 (UL), mh p2 (UR) and mv p3 (LL). A zero coordinate is handled by the first
        // branch that matches.
        if (vanish_h.getXf()<=0 && vanish_v.getYf()<=0) { c=kx4; f=ky4; origin.setX(kx4);origin.setY(ky4); mh=new Point(kx3, ky3); mv=new Point(kx2, ky2); }
        else if (vanish_h.getXf()<=0 && vanish_v.getYf()>=0)  { c=kx2; f=ky2; origin.setX(kx2);origin.setY(ky2); mh=new Point(kx1, ky1); mv=new Point(kx4, ky4); }
        else if (vanish_h.getXf()>=0 && vanish_v.getYf()<=0)  { c=kx3; f=ky3; origin.setX(kx3);origin.setY(ky3); mh=new Point(kx4, ky4); mv=new Point(kx1, ky1); }
        else if (vanish_h.getXf()>=0 && vanish_v.getYf()>=0)  { c=kx1; f=ky1; origin.setX(kx1);origin.setY(ky1); mh=new Point(kx2, ky2); mv=new Point(kx3, ky3); }

        if (mh==null || mv==null) {
            DebugOutput.println(" mh or mv are null");
        }

        Bitmap bitmap_to_unwarp=bo_to_unwarp.getBitmap();

        float ff, dd;
        // ff and dd are both the larger side of the bitmap in pixels, e.g. 1000 for a 1000x700
        // image.
        ff=Fmath.max(bitmap_to_unwarp.getWidth(),bitmap_to_unwarp.getHeight());
        dd=ff;
        float vh_dist, vv_dist, mh_dist, mv_dist;
        vh_dist=Geometry.twoPointDistance(origin, vanish_h);
        vv_dist=Geometry.twoPointDistance(origin, vanish_v);
        mh_dist=Geometry.twoPointDistance(origin, mh);
        mv_dist=Geometry.twoPointDistance(origin, mv);

        // Estimate the range to the objects.
        float lh;  // Range to the object whose image is mh_dist wide.
        float lv;  // Range to the object whose image is mv_dist tall.

        float theta_h,theta_v;
        theta_h=Fmath.atan2(ff, vh_dist);
        // Worked example for parallel edges: ff=dd=1000, vh_dist=100000, so theta_h is about 0.01.
        // With mh_dist=400 this gives -800000/(4-1000), about 803. As theta goes to 0, lh tends to
        // 2*mh_dist, so an undistorted rectangle keeps its own aspect ratio.
        lh = (-1f * mh_dist * (dd+ff)/(mh_dist*Fmath.sin(theta_h)-ff*Fmath.cos(theta_h)));
        theta_v=Fmath.atan2(ff, vv_dist);
        lv = (-1f * mv_dist * (dd+ff)/(mv_dist*Fmath.sin(theta_v)-ff*Fmath.cos(theta_v)));

        DebugOutput.println("vh_dist: "+vh_dist+" theta_h: "+theta_h+" mh_dist: "+mh_dist+" lh: "+lh);
        DebugOutput.println("vv_dist: "+vv_dist+" theta_v: "+theta_v+" mv_dist: "+mv_dist+" lv: "+lv);

        // Figure the dimensions of the output rectangle with the
        // polygon's area but with the correct aspect ratio.

        float aspect_ratio;
        aspect_ratio=lh/lv;

        float width, height, area;

        float area_perimeter[]=m_drag_polygon.closedPathAreaAndPerimeter();
        // abs keeps the area positive whichever way the polygon winds.
        area            =Fmath.abs(   area_perimeter[0]       );// Area of the output rectangle.
        // width*height equals area and width/height equals aspect_ratio. For example, area 120000
        // with ratio 1.2 gives width about 379.5 and height about 316.2.
        width = Fmath.sqrt(area*aspect_ratio);
        height = area/width;

        float ul_x, ul_y;
        ul_x = center.getXf()-width/2;
        ul_y = center.getYf()-height/2;

        // Define the coordinates of the rectangle's corners.

        float rx1,ry1;      // Upper left corner of the output rectangle.
        float rx2,ry2;      // Upper right corner of the output rectangle.
        float rx3,ry3;      // Lower left corner of the output rectangle.
        float rx4,ry4;      // Lower right corner of the output rectangle.

        rx1 = ul_x; ry1 = ul_y;

        rx2 = ul_x+width; ry2 = ul_y;

        rx3 = ul_x;
        ry3 = ul_y+height;

        rx4 = ul_x+width;
        ry4 = ul_y+height;


        DebugOutput.println("aspect_ratio: "+aspect_ratio+" area: "+area+"width: "+width+" height: "+height+" center: ("+center.getXf()+", "+center.getYf()+")");

        //The clip box spans the output rectangle
        m_clip_bbox=new BoundingBox(rx1, ry1, rx4, ry4);

        // The transform maps the original absolute corners onto the rectangle corners. The
        // center-relative values were needed only for the vanishing-point analysis.
        kx1=p1.getXf(); ky1=p1.getYf();
        kx2=p2.getXf(); ky2=p2.getYf();
        kx3=p3.getXf(); ky3=p3.getYf();
        kx4=p4.getXf(); ky4=p4.getYf();

        //Reckon the parameters of a fourPointTransform.
        //they are used to fix the bitmap, and also put onto the undo-stack.

        FourPointTransform fpt=FourPointTransform.figureFPTParamsForKeystoneCorners(
            kx1 , ky1 , // k1
            kx2 , ky2 , // k2
            kx3 , ky3 , // k3
            kx4 , ky4 , // k4
            rx1 , ry1 , // k1_p
            rx2 , ry2 , // k2_p
            rx3 , ry3 , // k3_p
            rx4 , ry4   // k4_p
            );

        DebugOutput.println("clip_bbox:");
        m_clip_bbox.describe();

        //the following creates a new object to replace bo_to_unwarp
        BitmapObject new_bo=new BitmapObject(bitmap_to_unwarp);
        new_bo.setSelfSelectable(true);
        new_bo.addSelectable(RufObject.m_null_ruf_object);
        new_bo.addSelectable(new_bo);

        //the following creates the undoable operation.
        KeystoneOperation keystone_op=
            new KeystoneOperation(
                    bo_to_unwarp,
                    new_bo,
                    fpt,
                    m_clip_bbox  ,
                    this
                    );
        // The operation goes onto the undo stack before the pixels are transformed, and it holds
        // the same fpt and clip box that the transform uses.
        m_UndoEditAdmin_myEditManager.addEditableOperation(keystone_op);


        //this call actually does the work
        m_current_window_buffer.setDirty(true);
        try {
            // show the activity indicator
            Viewer.showActivityIndicator();
            Viewer.showActivity("Keystone Correction");

            //THIS LINE SETS MAX. the corresponding set is IN THE FINALLY TO FOLLOW THE NEXT LINE.
            int i_currentPriority=Util.maxOutThisThreadPriority();
                //do this work with new priority
                    try {
                        bitmap_to_unwarp.fourPointTransformCurrentImageReplaceCachedOriginal(
                            fpt  , m_clip_bbox
                            );
                    }
            finally {
                    Util.setThisThreadPriority(i_currentPriority);
                }
        }
        finally {
            // this happens after the call has finished and regardless of success or fail
            Viewer.hideActivityIndicator();
        }

        return new_bo;

    }

    /**
     * replaces the unwarped object with the new one in the primary objects,
     * the display and the selection.
    **/
    public void setStuffAfterKeystoneUnwarp(BitmapObject bo_to_unwarp, BitmapObject new_bo)
    {
        boolean bo_to_unwarp_was_selected_p=false;

        if (bo_to_unwarp==null) {
            DebugOutput.println("Problem: ss05_Controller.setStuffAfterKeystoneUnwarp called with null bo_to_unwarp");
            return;
        }
        // A null new_bo means the polygon was rejected. The pending bitmap is cleared and the
        // object lists stay unchanged.
        if (new_bo==null) {
            m_bo_to_unwarp=null;
            return;
        }

        //if the unwarped object is the only selected one,
        //select the new object too.
        if (m_dl_selected_objects_list.size()==1) {
            // Whether the old object was selected must be recorded before removeSelectedObject
            // changes the list.
            RufConcreteObject selected_object= (RufConcreteObject)m_dl_selected_objects_list.at(0);
            if (selected_object==bo_to_unwarp) {
                bo_to_unwarp_was_selected_p=true;
            }
        }

        //replace primary object and selection, if necessary;
        removePrimaryObject(m_bo_to_unwarp);
        m_interaction_pane.removeDisplayObject(m_bo_to_unwarp);
        removeSelectedObject(m_bo_to_unwarp);

        // new_bo is freshly created, so adding it directly cannot produce a duplicate.
        m_dl_primary_object_list.add (new_bo);
        m_interaction_pane.addDisplayObject(new_bo);
        if (bo_to_unwarp_was_selected_p) {
            addSelectedObject(new_bo);
        }

        //its "self-selectable" flag should be set as it was.
        if (!bo_to_unwarp.isSelfSelectable()) {
            new_bo.setSelfSelectable(false);
        } else {
            new_bo.setSelfSelectable(true);
        }

        setMenuEnablementsAfterSelectionChanges();

        m_bo_to_unwarp=null;

        m_interaction_pane.repaintTheDisplayPanelYouTurkey();

        return;

    }

    public void abandonKeystoneCorrection()
    {
        // Clears the pending bitmap so that a later setStuffAfterKeystoneUnwarp call has nothing
        // to remove.
        m_bo_to_unwarp=null;
        if (m_ss_or_ink_mode==1) {
            setActionState(0);
        } else {
            setActionState(100);
        }
        return;
    }


    /**
      * The primary objects list contains the objects that have been created,
      * usually by a user-powered selection.  For example, if the user selects a
      * single word, the word will be a primaryObject.
    **/
    public DList m_dl_primary_object_list=null                                ;
    public DList getPrimaryObjects()
    {
        return m_dl_primary_object_list;
    }
    public void addPrimaryObjects(DList rco_list)
    {
        Enumeration iterator=rco_list.elements();
        while (iterator.hasMoreElements()) {
            // Each element must be a PPDRoot; otherwise the cast throws partway through, leaving
            // the earlier elements already added.
            addPrimaryObject((PPDRoot)iterator.nextElement());
        }
    }
    public void addPrimaryObject(PPDRoot po)
    {
        // Duplicates are ignored. The check is by contains, so adding costs a scan of the list.
        if (!m_dl_primary_object_list.contains(po)) {
            m_dl_primary_object_list.add(po);
        }
    }
    public void removePrimaryObjects(DList rco_list) {
        Enumeration iterator=rco_list.elements();
        while (iterator.hasMoreElements()) {
            removePrimaryObject((PPDRoot)iterator.nextElement());
        }
    }

    public void removePrimaryObject(PPDRoot po)
    {
        m_dl_primary_object_list.remove(po);
    }

    public DList m_dl_selected_objects_list=new DList()                             ;
    public DList getSelectedObjects(    ) {
        return m_dl_selected_objects_list;
    }
    public void setSelectedObjects(DList list) {
        // The caller's list itself is kept, so the caller's later changes to it show up here
        // without menus being refreshed.
        m_dl_selected_objects_list=list;
        if (m_dl_selected_objects_list.size()>0) {
            m_interaction_pane.selectionsExist(true);
        } else {
            m_interaction_pane.selectionsExist(false);
        }
        setMenuEnablementsAfterSelectionChanges();
    }


    public boolean singleSelectedBitmapObject( ) 
    {
        if (m_dl_selected_objects_list.size()!=1) {
            return false;
        }
        RufConcreteObject rco=(RufConcreteObject)m_dl_selected_objects_list.at  (0);
        if (rco instanceof BitmapObject) {
            return true;
        } else {
            return false;
        }
    }

    public boolean singlePrimaryObjectAndItsABitmapObject( )
    {
        if (m_dl_primary_object_list.size()!=1) {
            return false;
        }
        RufConcreteObject rco=(RufConcreteObject)m_dl_primary_object_list.at  (0);
        if (rco instanceof BitmapObject) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * This function allows the correct items on the popup menu to be
     * enabled/disabled, on the basis of the states that the UI is in.
     * Only the ink mode popup menu is handled.
     **/
    public void setMenuEnablementsAfterSelectionChanges(){

        // Only the ink-mode popup is updated; in other modes the menu items keep their previous
        // enablement.
        if (m_ss_or_ink_mode==2) {
            if (anyUnanchoredObjectsHere(m_dl_primary_object_list)) {
                m_dpml_ink_mode.m_popup_Anchor_menuitem.setEnabled(true);
            } else {
                m_dpml_ink_mode.m_popup_Anchor_menuitem.setEnabled(false);
            }

            if (getIsThereExactlyOneSelectedTSBO()!=null) {
                m_dpml_ink_mode.m_popup_EditText_menuitem.setEnabled(true);
            } else {
                m_dpml_ink_mode.m_popup_EditText_menuitem.setEnabled(false);
            }

            if (m_dl_selected_objects_list.size()==0) {
                m_dpml_ink_mode.m_order_submenu.setEnabled(false);
            } else {
                m_dpml_ink_mode.m_order_submenu.setEnabled(true);
            }

            //merge and group need several selected objects; ungroup needs
            //an existing composite object representing them.
            if (m_dl_selected_objects_list.size()<=1) {

                m_dpml_ink_mode.m_popup_Merge_menuitem.setEnabled(false);
                m_dpml_ink_mode.m_popup_Group_menuitem.setEnabled(false);
                m_dpml_ink_mode.m_popup_Ungroup_menuitem.setEnabled(false);

            } else {

                // This also caches the composite for later use by ungroup. With one or no
                // selection the field keeps its previous value.
                m_existing_composite_object=returnExistingCompositeObjectRepresentingObjects(m_dl_selected_objects_list);

                if (m_existing_composite_object==null) {
                    m_dpml_ink_mode.m_popup_Merge_menuitem.setEnabled(true);
                    m_dpml_ink_mode.m_popup_Group_menuitem.setEnabled(true);
                    m_dpml_ink_mode.m_popup_Ungroup_menuitem.setEnabled(false);
                } else {
                    m_dpml_ink_mode.m_popup_Merge_menuitem.setEnabled(false);
                    m_dpml_ink_mode.m_popup_Group_menuitem.setEnabled(false);
                    m_dpml_ink_mode.m_popup_Ungroup_menuitem.setEnabled(true);
                }

            }

            // Beautify and Roughen need exactly one selected object.
            // If its formality is 1, enable Beautify. If its formality
            // is 2, enable Roughen. A plain PenStroke (formality 0) can
            // be beautified too.

            m_dpml_ink_mode.m_popup_Beautify_menuitem.setEnabled(false);
            m_dpml_ink_mode.m_popup_Roughen_menuitem.setEnabled(false);
            if (m_dl_selected_objects_list.size()==1) {
                RufObject ro=(RufObject)m_dl_selected_objects_list.at(0);
                int formality=ro.getObjectFormalityLevel();
                if (formality==1) {
                    m_dpml_ink_mode.m_popup_Beautify_menuitem.setEnabled(true);
                    // Returns early; only one of Beautify and Roughen is ever enabled.
                    return;
                } else if (formality==2) {
                    m_dpml_ink_mode.m_popup_Roughen_menuitem.setEnabled(true);
                    return;
                } else if (formality!=0) {
                    // A formality outside 0..2 is logged, and both items stay disabled.
                    DebugOutput.println("ss05_Controller.setSelectedObjects sees "+ro.toString()+" has illegal formality "+formality);
                    return;
                }
                // With formality 0, only a PenStroke enables Beautify; any other object leaves
                // both items disabled.
                if (ro instanceof PenStroke) {
                    PenStroke pen_stroke=(PenStroke)ro;

                    m_dpml_ink_mode.m_popup_Beautify_menuitem.setEnabled(true);
                }
            }
        }

        return;
    }

    public float m_polyline_split_and_merge_distance_tol=4f;
    public DList m_dl_added_selections;
    public DList m_dl_removed_selections;


    public void setPolylineSplitAndMergeDistanceTol(float val){
        m_polyline_split_and_merge_distance_tol=val;
    }


}
