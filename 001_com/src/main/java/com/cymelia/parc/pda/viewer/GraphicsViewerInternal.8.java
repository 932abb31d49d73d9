package com.cymelia.parc.pda.viewer;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.ModelCurvilinearObject;
import com.cymelia.parc.pda.matching2.aor.ModelEndToken;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.matching2.aor.ModelPolyline;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.viewer.exception.ViewingException;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * Viewer routines that draw junction interpretation strokes and model hierarchy objects, each
 * scaled by scaleToZoom, onto the graphics returned by getGraphics.
 */
public class GraphicsViewerInternal extends Viewer {

    public void joDrawInterpretationStrokes(Graphics g,
					    float loc_x,float loc_y,
					    SimpleEndToken end1,
					    SimpleEndToken end2,
					    SimpleEndToken end3,
					    SimpleEndToken end4,
					    MatchableJunctionObject.JDIInterp jdi_interp) {
         int[][] jdi_stroke_table=jdi_interp.m_jdi_items;
         int table_size=jdi_stroke_table.length;
	 // the stroke instructions index the ends starting at 1
	 SimpleEndToken[] end_array=new SimpleEndToken[5];
	 end_array[1]=end1;
	 end_array[2]=end2;
	 end_array[3]=end3;
	 end_array[4]=end4;
         // Strokes are drawn in table order. An empty table draws nothing.
         for (int i=0; i<table_size; i++) {
            int[] stroke_instructions=jdi_stroke_table[i];
            drawInterpretationStroke(g,stroke_instructions,
				     loc_x,loc_y,end_array);
	    }
    }

    public void drawInterpretationStroke(Graphics g,
					 int[] stroke_instructions,
					 float loc_x,float loc_y,
					 SimpleEndToken[] end_array){
	// Localize the shape
	float x_offset=stroke_instructions[5];
	float y_offset=stroke_instructions[6];
	// Draw the shape
	switch (stroke_instructions[0]) {
	  case 0:
	      joDrawFreeEnd(g,loc_x,loc_y,end_array[stroke_instructions[1]],
		      x_offset,y_offset);
	      break;
	  case 1:
	      joDrawL(g,loc_x,loc_y,
		      end_array[stroke_instructions[1]],
		      end_array[stroke_instructions[2]],
		      x_offset,y_offset);
	      break;
	  case 2:
	      joDrawStraight(g,loc_x,loc_y,
			     end_array[stroke_instructions[1]],
			     end_array[stroke_instructions[2]],
			     x_offset,y_offset);
	      break;
	  case 3:
	      joDrawT(g,loc_x,loc_y,
		      end_array[stroke_instructions[1]],
		      end_array[stroke_instructions[2]],
		      end_array[stroke_instructions[3]],
		      x_offset,y_offset);
	      break;
	  case 4:
	      joDrawY(g,loc_x,loc_y,
		      end_array[stroke_instructions[1]],
		      end_array[stroke_instructions[2]],
		      end_array[stroke_instructions[3]],
		      x_offset,y_offset);
	      break;
	  case 5:
	      joDrawQuad(g,loc_x,loc_y,
			 end_array[stroke_instructions[1]],
			 end_array[stroke_instructions[2]],
			 end_array[stroke_instructions[3]],
			 end_array[stroke_instructions[4]],
			 x_offset,y_offset);
	      break;
	}
    }

    public void joDrawFreeEnd(Graphics g,
			      float loc_x,float loc_y,
			      SimpleEndToken end,
			      float x_offset,float y_offset) {
        float endx,endy;
	float x1,y1,x2,y2;
	float DRAW_LINE_LENGTH=(float) 20;
	endx = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end.getEndpointOrientation());
	// The double minus adds the sine term, so y moves opposite to x relative to the orientation.
	// If cos gives 1 and sin gives 0, the arm runs from (loc_x-20, loc_y) to the location.
	endy = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end.getEndpointOrientation());
	x1 = endx + x_offset;
	y1 = endy + y_offset;
	x2 = loc_x + x_offset;
	y2 = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(x2),scaleToZoom(y2));
	// The oval's box starts 2 units up and left of the location and is 4 units wide, so the circle
	// is centred on the shifted location before zooming.
	g.drawOval(scaleToZoom(x2-2),scaleToZoom(y2-2),
		   scaleToZoom(4),scaleToZoom(4));
    }

    public void joDrawL(Graphics g,
			float loc_x, float loc_y,
			SimpleEndToken end1,
			SimpleEndToken end2,
			float x_offset,float y_offset) {
        float end1x,end1y,end2x,end2y;
	float x1,y1,x2,y2,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());

	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	xm = loc_x + x_offset;
	ym = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x2),scaleToZoom(y2),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    public void joDrawStraight(Graphics g,
			       float loc_x, float loc_y,
			       SimpleEndToken end1,
			       SimpleEndToken end2,
			       float x_offset,
			       float y_offset) {
        float end1x,end1y,end2x,end2y;
	float x1,y1,x2,y2;
	float DRAW_LINE_LENGTH=(float) 20;
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());

	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(x2),scaleToZoom(y2));
    }

    public void joDrawT(Graphics g,
			float loc_x, float loc_y,
			SimpleEndToken end_b1,
			SimpleEndToken end_b2,
			SimpleEndToken end_s,
			float x_offset,float y_offset) {
        float endb1x,endb1y,endb2x,endb2y,endsx,endsy;
	float b1x,b1y,b2x,b2y,sx,sy,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	endb1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end_b1.getEndpointOrientation());
	endb1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end_b1.getEndpointOrientation());
	endb2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end_b2.getEndpointOrientation());
	endb2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end_b2.getEndpointOrientation());
	endsx = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end_s.getEndpointOrientation());
	endsy = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end_s.getEndpointOrientation());
	// Localize the shape
	b1x = endb1x + x_offset;
	b1y = endb1y + y_offset;
	b2x = endb2x + x_offset;
	b2y = endb2y + y_offset;
	sx =  endsx + x_offset;
	sy =  endsy + y_offset;

	// Compute the stem point for the jdi case
	xm = (b1x + b2x)/2;
	ym = (b1y + b2y)/2;
	// draw
	g.drawLine(scaleToZoom(b1x),scaleToZoom(b1y),
		   scaleToZoom(b2x),scaleToZoom(b2y));
	g.drawLine(scaleToZoom(sx),scaleToZoom(sy),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    public void joDrawY(Graphics g,
		      float loc_x, float loc_y,
		      SimpleEndToken end1,
		      SimpleEndToken end2,
		      SimpleEndToken end3,
		      float x_offset, float y_offset) {
        float end1x,end1y,end2x,end2y,end3x,end3y;
	float x1,y1,x2,y2,x3,y3,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());
	end3x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end3.getEndpointOrientation());
	end3y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end3.getEndpointOrientation());
	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	x3 = end3x + x_offset;
	y3 = end3y + y_offset;
	xm = loc_x + x_offset;
	ym = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x2),scaleToZoom(y2),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x3),scaleToZoom(y3),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    public void joDrawQuad(Graphics g,
			   float loc_x, float loc_y,
			   SimpleEndToken end1,
			   SimpleEndToken end2,
			   SimpleEndToken end3,
			   SimpleEndToken end4,
			   float x_offset,float y_offset) {
        float end1x,end1y,end2x,end2y,end3x,end3y,end4x,end4y;
	float x1,y1,x2,y2,x3,y3,x4,y4,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());
	end3x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end3.getEndpointOrientation());
	end3y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end3.getEndpointOrientation());
	end4x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end4.getEndpointOrientation());
	end4y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end4.getEndpointOrientation());
	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	x3 = end3x + x_offset;
	y3 = end3y + y_offset;
	x4 = end4x + x_offset;
	y4 = end4y + y_offset;
	xm = loc_x + x_offset;
	ym = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x2),scaleToZoom(y2),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x3),scaleToZoom(y3),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x4),scaleToZoom(y4),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    /**
     * Static, so one value is shared by every viewer and every junction drawn after it is set.
     */
    public static float m_mj_end_view_length = 5f;
    public static void setModelJunctionEndViewLength(float end_view_length) {
	m_mj_end_view_length = end_view_length;
    }

    /** Internal View routine for the display of a ModelJunction
     *  <p>
     * The ModelJunction is displayed by:
     *
     * <ol>
     * <li> superimposing the pose,
     * <li> drawing its end view lines,
     * <li> possibly displaying the mapped Matchable,
     * <li> possibly displaying its name
     * </ol>
     *
     * @param aModelJunction the ModelJunction to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
public synchronized Object view(ModelJunction aModelJunction,long l_perspective,long l_mode)
throws ViewingException {
	// super-impose the model's pose
	Pose pose_delegate = aModelJunction.getPose();
	Graphics g;
	g = getGraphics();
	// The mode is applied before the pose and end lines so they are drawn in it, and it is unset
	// only after the last drawing call.
	modeSet(aModelJunction,l_mode);
	view(pose_delegate,l_perspective,l_mode);

	// draw a line from the junction to each end termination view point
	int i_xj = (int) scaleToZoom(aModelJunction.getXLoc()),i_yj = (int) scaleToZoom(aModelJunction.getYLoc());

	// One line per end, from the zoomed junction location to the point
	// modelEndTerminationViewPoint gives for m_mj_end_view_length.
	for ( int end_i=0; end_i<aModelJunction.m_i_degree; end_i++) {
	    Point end_termination_view_point = aModelJunction.modelEndTerminationViewPoint(end_i,m_mj_end_view_length);
	    int i_vp_x = (int) scaleToZoom(end_termination_view_point.getXf());
	    int i_vp_y = (int) scaleToZoom(end_termination_view_point.getYf());
	    g.drawLine(i_xj,i_yj,i_vp_x,i_vp_y);
	}

	//////////////////////////////////////////
	// Now draw additional diagnostic/debugging info
	//////////////////////////////////////////

	// possibly draw a line to the mapped matchable junction object
	// model junctions are mapped onto matchables
	// but not necessarily mapped by matchables
	if ( (l_perspective & 0x1000L) != 0 ) {
	    MatchableJunctionObject mapped_jo = aModelJunction.getMatchableJunctionObjectMappedOnto();
	    if ( mapped_jo != null ) {
		// draw a line to the mapped junction point
		i_xj = (int) scaleToZoom(aModelJunction.getXLoc());
		i_yj = (int) scaleToZoom(aModelJunction.getYLoc());
		int i_vp_x = (int) scaleToZoom(mapped_jo.getXLoc());
		int i_vp_y = (int) scaleToZoom(mapped_jo.getYLoc());
		g.setColor(Color.lightGray);
		g.drawLine(i_xj,i_yj,i_vp_x,i_vp_y);
	    }
	}
	// possibly draw the name
	else if ( (l_perspective & 0x4000L) != 0 ) {
	    // draw the name centered
	    FontMetrics fMetrics = g.getFontMetrics();

	    String str_label = aModelJunction.toString();
	    Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label,g);
	    int i_stringWidth = (int)rect_stringBounds.getWidth();

	    int i_x = (int) scaleToZoom(aModelJunction.getXLoc());
	    int i_y = (int) scaleToZoom(aModelJunction.getYLoc());

	    // Shifting left by half the string width centres the label horizontally; a 40 pixel wide
	    // label starts 20 pixels left of the junction. The y value is the text baseline, so the
	    // label sits above the point.
	    i_x = i_x - (i_stringWidth/2);
	    g.drawString(str_label,i_x,i_y);
	}

	modeUnSet(l_mode);
	return aModelJunction;
    }

/** Internal View routine for the display of a ModelRectilinearJunction
 *  <p>
 * The ModelRectilinearJunction is displayed by delegating to its mapped
 * MatchableRectilinearJunctionObject.
 *
 * @param aModelRectJunction the ModelRectilinearJunction to view
 * @param l_perspective the perspective into the hierarchy for viewing
 * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
 * @exception ViewingException An exception caught on the viewing
 */
public synchronized Object view(ModelRectilinearJunction aModelRectJunction,long l_perspective,long l_mode)
throws ViewingException {
        // Drawing is handed entirely to the mapped matchable, with the same perspective and mode;
        // the model junction's own pose is not drawn.
        MatchableRectilinearJunctionObject mapped_jo = aModelRectJunction.m_mapped_matchable_rect_junction_object;
	getGraphics();
	modeSet(aModelRectJunction,l_mode);

        // simply delegate the viewing to its MatchableRectilinearJunctionObject
	view(mapped_jo,l_perspective,l_mode);

	modeUnSet(l_mode);
	return aModelRectJunction;
    }

    /** Internal View routine for the display of a ModelCurvilinearObject
     *  <p>
     * The ModelCurvilinearObject is displayed by:
     *
     * <ol>
     * <li> superimposing the pose,
     * <li> possibly displaying its hierarchy,
     * <li> possibly displaying its supporting ModelSlots or the mapped object
     * </ol>
     *
     * @param aModelCurvilinearObject the ModelCurvilinearObject to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
public synchronized Object view(ModelCurvilinearObject aModelCurvilinearObject,long l_perspective,long l_mode)
throws ViewingException {
    	// super-impose the model's pose
    	Pose pose_delegate = aModelCurvilinearObject.getPose();
    	Graphics g = getGraphics();
	view(pose_delegate, l_perspective, l_mode);
	// pass along the hierarchy to any po-groups.
	if ( (l_perspective == 0L) ||
	     ((l_perspective & 0x2000L) != 0) ) {
	    if ( aModelCurvilinearObject.m_mco_list != null ) {
		Enumeration iterator = aModelCurvilinearObject.m_mco_list.elements();
		while ( iterator.hasMoreElements() ) {
		    ModelCurvilinearObject mco = (ModelCurvilinearObject)iterator.nextElement();
		    view(mco,0L,l_mode);
		}
		// draw a line between all of the junction
		// structure end points and the end token points: this doesn't belong with the
		// pose, it belongs with the entities contributing the pos groups.
		iterator = aModelCurvilinearObject.m_mj_list.elements();
		while ( iterator.hasMoreElements() ) {
		    ModelJunction mj =
			(ModelJunction)iterator.nextElement();
		    view(mj,0L,l_mode);
		    // draw a line from each end termination view point of the
		    // junction to its model end token.
		    // NOTE THIS CODE IS DUPLICATED IN view(ModelPolyline)
		    // it should be utilized to share the code.
		    for ( int end_i=0; end_i<mj.m_i_degree; end_i++) {
			Point end_termination_view_point = mj.modelEndTerminationViewPoint(end_i,m_mj_end_view_length);
			int i_xj =  scaleToZoom(end_termination_view_point.getXf());
			int i_yj = scaleToZoom(end_termination_view_point.getYf());
			// m_met_array must hold at least m_i_degree entries, one model end token per junction
			// end.
			int i_xe = (int) scaleToZoom(mj.m_met_array[end_i].getXLoc());
			int i_ye = scaleToZoom(mj.m_met_array[end_i].getYLoc());
			g.drawLine(i_xj,i_yj,i_xe,i_ye);
		    }
		}
	    }
	}

	//////////////////////////////////////////
	// Now draw additional diagnostic/debugging info
	//////////////////////////////////////////

	// possibly draw a line to the mapped object
	if ( (l_perspective & 0x1000L) != 0 ) {
	    RufConcreteObject mapped_rco = aModelCurvilinearObject.getMappedRCOCO();
	    // do not draw the real object connected to a parent po.  only draw a line to
	    // an un-owned rco.
	    if ( aModelCurvilinearObject.m_mco_list != null ) {
		// now delegate the view to the supporting model slots:
		Enumeration iterator =
		    aModelCurvilinearObject.getSupportingModelSlots().elements();
		while (iterator.hasMoreElements()) {
		    IModelSlot ms = (IModelSlot)iterator.nextElement();
		    view(ms,l_perspective,l_mode);
		}
	    } else if ( mapped_rco != null ) {
		// draw a line to the mapped object's point
		int i_xj = (int) scaleToZoom(aModelCurvilinearObject.getXLoc());
            	int i_yj = (int) scaleToZoom(aModelCurvilinearObject.getYLoc());
            	int i_vp_x = (int) scaleToZoom(mapped_rco.getXLoc());
            	int i_vp_y = (int) scaleToZoom(mapped_rco.getYLoc());
		g.setColor(Color.lightGray);
		g.drawLine(i_xj,i_yj,i_vp_x,i_vp_y);
	    }
	}
	return aModelCurvilinearObject;
    }

    /** Internal View routine for the display of a ModelEndToken
     * <p>
     * The ModelEndToken is displayed by superimposing the pose.
     *
     * @param aModelEndToken the ModelEndToken to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
    public synchronized Object view(ModelEndToken aModelEndToken,long l_perspective,long l_mode)
throws ViewingException {
	// super-impose the model's pose
	Pose pose_delegate = aModelEndToken.getPose();
	view(pose_delegate, l_perspective, l_mode);
	return aModelEndToken;
    }

    /** Internal View routine for the display of a ModelPolyline
     *  <p>
     * The ModelPolyline is displayed by:
     *
     * <ol>
     * <li> displaying a small circle at its location,
     * <li> possibly displaying its hierarchy,
     * <li> possibly displaying its supporting ModelSlots
     * </ol>
     *
     * @param aModelPolyline the ModelPolyline to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception thrown on the viewing
     */
public synchronized Object view(ModelPolyline aModelPolyline,long l_perspective, long l_mode)
throws ViewingException {
// releaseGraphics runs on both normal return and exception; modeUnSet runs only when the body
// completes.
try {
       Graphics g = getGraphics();

	// apply the viewing mode
	modeSet(aModelPolyline,l_mode);

	int i_xj = (int) scaleToZoom(aModelPolyline.getXLoc());
	int i_yj = (int) scaleToZoom(aModelPolyline.getYLoc());
	// These oval offsets and size are not zoomed, so the circle stays 4 pixels across at any zoom.
	g.drawOval(i_xj - 2, i_yj - 2, 4, 4);
	if ( (l_perspective == 0L) ||
	     ((l_perspective & 0x2000L) != 0) ) {
	    // m_mco_list is not null-checked here, so it must be non-null whenever the perspective
	    // selects the hierarchy.
	    Enumeration iterator = aModelPolyline.m_mco_list.elements();
	    while ( iterator.hasMoreElements() ) {
		ModelCurvilinearObject mco = (ModelCurvilinearObject)iterator.nextElement();
		view(mco,0L,l_mode);
	    }

	    // draw a line between all of the junction
	    // structure end points and the end token points:
	    iterator = aModelPolyline.m_mj_list.elements();
	    while ( iterator.hasMoreElements() ) {
		ModelJunction mj =
		    (ModelJunction)iterator.nextElement();
		view(mj,0L,l_mode);

		// draw a line from each end termination view point of the
		// junction to its model end token.
		for ( int end_i=0; end_i<mj.m_i_degree; end_i++) {
		    Point end_termination_view_point = mj.modelEndTerminationViewPoint(end_i,m_mj_end_view_length);
		    i_xj = (int) scaleToZoom(end_termination_view_point.getXf());
		    i_yj = (int) scaleToZoom(end_termination_view_point.getYf());
		    int i_xe = (int) scaleToZoom(mj.m_met_array[end_i].getXLoc());
		    int i_ye = (int) scaleToZoom(mj.m_met_array[end_i].getYLoc());
		    g.drawLine(i_xj,i_yj,i_xe,i_ye);
		}
	    }
	    // pass along the hierarchy to the end tokens:
	    iterator = aModelPolyline.m_met_list.elements();
	    while ( iterator.hasMoreElements() ) {
		ModelEndToken met = (ModelEndToken)iterator.nextElement();
		view(met,0L,l_mode);
	    }
	} else if ( l_perspective == 4096L ) {
		// now delegate the view to the supporting model slots:
		Enumeration iterator =
		    aModelPolyline.getSupportingModelSlots().elements();
		while (iterator.hasMoreElements()) {
		    IModelSlot ms = (IModelSlot)iterator.nextElement();
		    view(ms,l_perspective,l_mode);
	     }
	}
	modeUnSet(l_mode);
	return aModelPolyline;

}
finally {
  releaseGraphics();
  }

   }

    /** Internal View routine for the display of a ModelSlot.
     *  <p>
     * The library instanceof's to that view type and delegates.
     *
     * @param anIModelSlot the IModelSlot to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
    public Object view(IModelSlot anIModelSlot, long l_perspective, long l_mode)
    throws ViewingException {
	// The three tests are independent, not else-if: an object matching more than one type is
	// viewed once for each. A slot matching none draws nothing and is still returned.
	if ( anIModelSlot instanceof ModelJunction )
	    view((ModelJunction)anIModelSlot,l_perspective,l_mode);
	if ( anIModelSlot instanceof ModelEndToken )
	    view((ModelEndToken)anIModelSlot,l_perspective,l_mode);
	if ( anIModelSlot instanceof ModelCurvilinearObject )
	    view((ModelCurvilinearObject)anIModelSlot,l_perspective,l_mode);
	return anIModelSlot;
    }

}
