/*
 * Base for drawable shape tokens whose position is the inherited m_pose and whose extent is the
 * inherited m_bbox. Every transform and location setter changes m_pose first and then calls
 * syncBBoxAndLoc, so m_bbox follows the pose. fitGraphicObjectToPolygon turns a drawn polygon into
 * a rectangle, diamond, ellipse or general polygon object by counting the vertices of a
 * split-and-merge approximation and then running shape tests. Subclasses override the default
 * describe, XML, geometry and matrix methods, which here only print a message, return a
 * placeholder or throw.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.IMatrixTransform;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.relations.RelatedInterpretationRelation;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public abstract class GraphicObject extends RufConcreteObject implements IRigidPoseTransform, IMatrixTransform {

	/**
	 * Throws for any subclass that does not override it; LineGraphicObject overrides it to return
	 * its segment.
	 */
	public Object getGeometryObject() {
		DebugOutput.println(
				"getGeometryObject unimplemented");
		throw new RuntimeException("getGeometryObject unimplemented ");
	}

	/**
	 * Static, so it is shared by all instances; when true, fitGraphicObjectToPolygon prints the
	 * polygon and its approximation and views the polygon in pink.
	 */
	public static boolean tell_fit_graphic_object = false;

	public static void setTellFitGraphicObject(boolean val){
		tell_fit_graphic_object = val;
	}
	
	public void describe() {
		DebugOutput.println(
				"This GraphicObject has no describe method");
	}

	/**
	 * The default only logs and returns an empty placeholder element, so output from subclasses
	 * without an override still parses as XML.
	 */
	public String getXMLEncoding(){
		DebugOutput.println("xml encoding for " + toString() + " not implemented");
		return "<xml_encoding_of_graphic_object_not_implemented></xml_encoding_of_graphic_object_not_implemented>";
	}

	public String getTypeString(){
		return "unspecified_graphic_type";
	}
	
	/**
	 * Divisor for the split-and-merge tolerance: the tolerance is the mean of the pose length and
	 * width divided by 20, e.g. length 100 and width 60 give dim 80 and a tolerance of 4.
	 */
	public static final float POLYGONALIZAATION_DIST_TOL_FACTOR = 20.0f;
	/**
	 * Use heuristics to determine which of several particular types of
	 * GraphicObject constructors to invoke as a function of the geometry
	 * of the polygon.  Obviously this will not always succeed, so we also
	 * test for the case of ellipses and return an
	 * {@link EllipseGraphicObject} if appropriate.  If the other heuristics
	 * fail, we by default construct a general {@link PolygonGraphicObject}. 
	 * @param polygon the polygon to be used for the to-be-constructed {@link GraphicObject}.
	 * @return the graphic object fitted to the polygon
	 */
	public static ClosedGraphicObject fitGraphicObjectToPolygon(Polygon polygon){
		ClosedGraphicObject cgo = null;

		// Pose length and width set the scale of the tolerance; the same pose seeds the ellipse
		// candidate below.
		Pose pose = TokenGeometry.poseParametersOfPolygon(polygon);
		float length = pose.getLength();
		float width = pose.getWidth();

		float dim = (length + width) /2.0f;
		float distance_tol = dim / POLYGONALIZAATION_DIST_TOL_FACTOR;
		Path sam_approx = polygon.splitAndMergeApproximate(distance_tol);
		// Counts the approximated path's points less one, so a 5-point path is treated as 4
		// vertices.
		int n_vertices = sam_approx.size()-1;
        if(tell_fit_graphic_object){
		    DebugOutput.println(
				    "fitGraphicObjectToPolygon "
				    + polygon.toString() + " n: " + polygon.size() 
				    + " distance_tol: " + distance_tol
				    + " after split-and-merge " + sam_approx.toString() + " n: " + sam_approx.size());
		    polygon.view(0L,s.pink);
        }
        
		// Exactly four vertices: rectangle test first, then diamond, else a general polygon; in
		// each case the bbox comes from the original polygon, not the approximation.
		if(n_vertices == 4 ){

			Polygon sam_approx_polygon = new Polygon(sam_approx);
			if (isPolygonReasonableFitToARectangle(sam_approx_polygon)){
				cgo = new RectangleGraphicObject(sam_approx_polygon);
			} else {
				//Diamond
				if (isPolygonReasonableFitToADiamond(sam_approx_polygon)){
					cgo = new DiamondGraphicObject(sam_approx_polygon);
				} else {
					cgo = new PolygonGraphicObject(sam_approx_polygon);
				}
			}
			cgo.m_bbox = polygon.getBoundingBox();
		} 

		// Only more than five vertices try an ellipse, so this never overrides a 4-vertex result;
		// counts other than 4 with no ellipse match (e.g. 3 or 5) fall to the fallback below.
		if (n_vertices > 5){
			EllipseGraphicObject ego = new EllipseGraphicObject(pose);
			boolean ellipse_fit_ok_p = ego.testEllipseFitToPath(polygon);
			if(ellipse_fit_ok_p) {
				cgo = ego;
				cgo.m_bbox = polygon.getBoundingBox();
			}
		}

		// Fallback when no branch set cgo: a general polygon from the approximated path, described
		// to the debug output.
		if(cgo == null){
			DebugOutput.println(
					"no other fit, so finally making a PolygonGraphicObject out of "
					+ polygon.toString());
			Polygon sam_approx_polygon = new Polygon(sam_approx);
			cgo = new PolygonGraphicObject(sam_approx_polygon);
			cgo.describe();
			cgo.m_bbox = polygon.getBoundingBox();
		} 
		
		return cgo;
		
	}

	/**
	 * Returns the related object of whichever RelatedInterpretationRelation the enumeration yields
	 * first, or null when getRelationsOfType finds no set.
	 */
	public RufObject getRelatedToObject(){

		OrderedSet relations = getRelationsOfType("RelatedInterpretationRelation");

		//check if we found any
		if ( relations == null ) {
			return null;
		}

		Enumeration iterator = relations.elements();
		RelatedInterpretationRelation relation = (RelatedInterpretationRelation)iterator.nextElement();

		return  relation.getRelatedToObject();

	}

	
	/**
	 * Every transform below does nothing when m_pose is null; otherwise it rebuilds m_bbox from
	 * the changed pose.
	 */
	public void translate(float f_x, float f_y) {
		if(m_pose != null){
			m_pose.translate(f_x, f_y);
			syncBBoxAndLoc();
		}
	}

	/**
	 * Pivots on the current location from getXLoc/getYLoc; the overload below takes an explicit
	 * pivot.
	 */
	public void rotate(float f_dorientation) {
		if(m_pose != null){
			m_pose.rotate(f_dorientation,new Point(getXLoc(),getYLoc()));
			syncBBoxAndLoc();
		}
	}

	public void rotate(float f_dorientation, Point pivot) {
		if(m_pose != null){
			m_pose.rotate(f_dorientation,pivot);
			syncBBoxAndLoc();
		}
	}

	public void scale(float f_magFactor) {
		if(m_pose != null){
			m_pose.scale(f_magFactor,new Point(getXLoc(),getYLoc()));
			syncBBoxAndLoc();
		}
	}

	public void scale(float f_magFactor, Point center) {
		if(m_pose != null){
			m_pose.scale(f_magFactor,center);
			syncBBoxAndLoc();
		}
	}

	/**
	 * Stretches only along x by passing 1.0 as the y factor; stretchY mirrors this.
	 */
	public void stretchX(float x_scale_factor, Point center) {
		if(m_pose != null){
			m_pose.stretch(x_scale_factor, 1.0f,center);
			syncBBoxAndLoc();
		}
	}    

	public void stretchY(float y_scale_factor, Point center) {
		if(m_pose != null){
			m_pose.stretch(1.0f, y_scale_factor,center);
			syncBBoxAndLoc();
		}
	}    

	public void stretch(float xsf, float ysf, Point center) {
		if(m_pose != null){
			m_pose.stretch(xsf, ysf,center);
			syncBBoxAndLoc();
		}
	}    

	/**
	 * Reads the pivot from m_bbox, so it reflects the box as of the last syncBBoxAndLoc.
	 */
	public void getDefaultPivotCenter(Point pivot){
		m_bbox.getDefaultPivotCenter(pivot);
	}

	public Point getDefaultPivotCenter(){
		return m_bbox.getDefaultPivotCenter();
	}

	/**
	 * Sets the m_bbox of this GraphicObject to a bounding box determined
	 * from m_pose.  Subclasses may override this when a change in the pose
	 * requires a different bbox.
	 */
	public void syncBBoxAndLoc(){
		// Builds a new box rather than mutating the old one, so code holding the previous m_bbox
		// keeps the stale bounds.
		m_bbox = new BoundingBox(m_pose);
	}

	/**
	 * Unlike the transforms, the location setters require m_pose to be non-null.
	 */
	public void setXLoc(float x_loc)
	{
		m_pose.setX(x_loc);
		syncBBoxAndLoc();
	}

	public void setYLoc(float y_loc)
	{
		m_pose.setY(y_loc);
    	syncBBoxAndLoc();
	}

	public void setLoc(float x_loc, float y_loc)
	{
		m_pose.setX(x_loc);
		m_pose.setY(y_loc);
		syncBBoxAndLoc();
	}

	public void setLoc(IPoint point)  {
		m_pose.setLoc(point.getXf(),point.getYf());
		syncBBoxAndLoc();
	}

	/**
	 * 
	 * @param polygon to test the rectangleosity of
	 * @return a boolean indicating how much like a rectangle the polygon is from a very superficial analysis
	 */
	public static boolean isPolygonReasonableFitToARectangle(Polygon polygon){

		Point ul = null,ur=null,ll=null,lr=null;
		polygon.getCentroid();

		// Low starting scores so the first point wins each slot; ties keep the earlier point
		// because the comparisons are strict. An empty point list leaves the corners null and the
		// height line then throws NullPointerException.
		float dul = -100000.0f, dur = -100000.0f, dll = -100000.0f, dlr = -100000.0f;
		DList point_list = polygon.getPointList();
		float tol_factor = 0.25f;

		for (Enumeration point_iterator = point_list.elements(); point_iterator.hasMoreElements();){
			Point tp = (Point) point_iterator.nextElement();
			float d;
			d = - tp.getXf() - tp.getYf();
			if(d > dul){
				ul = tp;
				dul = d;
			}
			d =   tp.getXf() - tp.getYf();
			if(d > dur){
				ur = tp;
				dur = d;
			}		 
			d = - tp.getXf() + tp.getYf();
			if(d > dll){
				ll = tp;
				dll = d;
			}		 
			d =   tp.getXf() + tp.getYf();
			if(d > dlr){
				lr = tp;
				dlr = d;
			}		 

		}

		float height = Fmath.max( ll.getYf(), lr.getYf()) - Fmath.min(ul.getYf(),ur.getYf());
		float width  = Fmath.max( ur.getXf(), lr.getXf()) - Fmath.min(ul.getXf(),ll.getXf());

		if(Fmath.abs(ul.getYf() - ur.getYf()) > height * tol_factor )
			return false;
		if(Fmath.abs(ll.getYf() - lr.getYf()) > height * tol_factor )
			return false;
		if(Fmath.abs(ul.getXf() - ll.getXf()) > width * tol_factor )
			return false;
		if(Fmath.abs(ur.getXf() - lr.getXf()) > width * tol_factor )
			return false;

		return true;
	}

	/**
	 * 
	 * @param polygon to test the diamond-likeness of
	 * @return a boolean indicating how much like a diamond the polygon is from a very superficial analysis
	 */
	public static boolean isPolygonReasonableFitToADiamond(Polygon polygon){

		Point t=null,l=null,r=null,b=null;
		polygon.getCentroid();

		float dt = -100000.0f, dl = -100000.0f, db = -100000.0f, dr = -100000.0f;
		DList point_list = polygon.getPointList();
		float tol_factor = 0.25f;

		for (Enumeration point_iterator = point_list.elements(); point_iterator.hasMoreElements();){
			Point tp = (Point) point_iterator.nextElement();
			float d;
			d = - tp.getYf();
			if(d > dt){
				t = tp;
				dt = d;
			}
			d = - tp.getXf();
			if(d > dl){
				l = tp;
				dl = d;
			}		 
			d =   tp.getXf();
			if(d > dr){
				r = tp;
				dr = d;
			}		 
			d =   tp.getYf();
			if(d > db){
				b = tp;
				db = d;
			}		 

		}

		float height = b.getYf() - t.getYf();
		float width  = r.getXf() - l.getXf();

		if(Fmath.abs(t.getXf() - b.getXf()) > width * tol_factor )
			return false;
		if(Fmath.abs(l.getYf() - r.getYf()) > height * tol_factor )
			return false;

		return true;
	}

	/**
	 * Only logs; the pose and bbox are left unchanged.
	 */
	public void applyMatrixTransform(Matrix transform) {
		DebugOutput.println("applyMatrixTransform(Matrix transform) not implemented for " + this.toString());
	}
	
}
