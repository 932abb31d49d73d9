/*
 * Straight line shape that wraps a LineSegment and the two SimpleEndTokens derived from it, with
 * the bbox taken from the segment. It supplies the curve methods with a lazily cached two-point
 * path, a turn amount of zero and an open curve. The corner tests look at the CornerAssertionLink
 * relations on the head and tail ends.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class LineGraphicObject extends OpenGraphicObject {

	public LineSegment m_line_segment;

	/** cached path of the two endpoints, built lazily for the ICurvilinearObject interface
	 */
	Path m_path = null;

	/**
	 * SimpleEndToken.returnSimpleEndsOfLSegment gives the tail end at index 0 and the head end at
	 * index 1; the segment is copied into a new LineSegment.
	 */
	public LineGraphicObject(LSegment lsegment) {
		m_b_atomic = true;
		m_line_segment = new LineSegment(lsegment);
		SimpleEndToken [] sets = SimpleEndToken.returnSimpleEndsOfLSegment(lsegment);
		
		m_tail_end = sets[0];
		m_head_end = sets[1];
		m_bbox = new BoundingBox(lsegment);
	}

	/**
	 * Stores the passed LineSegment itself; an LSegment copy is built only to derive the ends and
	 * bbox.
	 */
	public LineGraphicObject(LineSegment line_segment) {
		m_b_atomic = true;
		m_line_segment = line_segment;
		LSegment lsegment = new LSegment(line_segment);
		SimpleEndToken [] sets = SimpleEndToken.returnSimpleEndsOfLSegment(lsegment);
		m_tail_end = sets[0];
		m_head_end = sets[1];
		m_bbox = new BoundingBox(lsegment);
	}

	/**
	 * floating point constructor for convenience
	 */
	public LineGraphicObject(float x1, float y1, float x2, float y2){
		this(new LineSegment(x1,y1,x2,y2));
	}

	/**
	 * integer constructor for convenience
	 */
	public LineGraphicObject(int x1, int y1, int x2, int y2){
		this(new LineSegment(x1,y1,x2,y2));
	}

	public LineSegment getLineSegment(){
		return m_line_segment;
	}

	public Object getGeometryObject(){
		return m_line_segment;
	}

	public void describe(){
		DebugOutput.println("LineGO " + this.toString() + " <(" + m_line_segment.getX1() + " ," + m_line_segment.getY1() + ")(" + m_line_segment.getX2() + " ," + m_line_segment.getY2() + ")>");
	}

	/**
	 * Writes the two endpoints as point elements; the int casts truncate toward zero, e.g. 3.7
	 * becomes 3 and -3.7 becomes -3. It ends with a newline.
	 */
	public String getXMLEncoding(){
		String xml_encoding = "";
		DList point_list = new DList();
		point_list.add(m_line_segment.getP1());
		point_list.add(m_line_segment.getP2());
		for (Enumeration iterator = point_list.elements(); iterator.hasMoreElements();) {
			Point point = (Point) iterator.nextElement();
			xml_encoding = xml_encoding.concat("<point x=\"" +  (int)point.getXf() + "\" y=\"" + (int) point.getYf() + "\" />");
		}
		xml_encoding = xml_encoding.concat("\n");
		return xml_encoding;
	}

	public String getTypeString(){
		return "polyline";
	}
	
	/**
	 * Built once from the endpoints and reused; assigning a new m_line_segment later does not
	 * reset m_path.
	 */
	public Path getPath() {		
		if (m_path == null) {
			DList point_list = new DList();
			point_list.add(m_line_segment.getP1());
			point_list.add(m_line_segment.getP2());
			m_path = new Path(point_list);
		}
		return m_path;
	}

	/**
	 * Straight-line distance between the two endpoints.
	 */
	public float getCurveLength(){
		return Geometry.twoPointDistance(m_line_segment.getP1(),m_line_segment.getP2());
	}

	public boolean curveIsEssentiallyClosedP(){
		return false;
	}

	/**
	 * Logs and returns null, so callers must handle a null curve array.
	 */
	public CurveArray getCurveArray(){
		DebugOutput.println("call getCurveArray on a LineGraphicObject " + this.toString() + ", please investigate the need for this");
		return null;
	}

	public float[] getPathOrientationArray(){
		return getPath().figurePathOrientationArray();
	}

	public float getTurnAmount(){
		return 0.0f;
	}

	/**
	 * True if a head-end corner link with salience at least 3 gives a positive orientation
	 * difference, passed through within_180_Bounds, between the linked end and the head end, or a
	 * tail-end link gives a negative one. The head is checked first and returns early; with no
	 * qualifying link the result is false.
	 */
	public boolean clearCornerCW_p(){

		SimpleEndToken head_end = (SimpleEndToken)this.getHeadEnd();
		OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");
		if (links_of_type != null){
			Enumeration link_iterator = links_of_type.elements();
			CornerAssertionLink link;   
			while (link_iterator.hasMoreElements()) {
				link = (CornerAssertionLink) link_iterator.nextElement();
				// Only links with corner salience of at least 3.0 count; weaker links are skipped.
				if(link.getCornerSalience() >= 3.0f ) {
					SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
					float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - head_end.getEndpointOrientation());
					if(dor > 0.0f){
						return true;
					}
				}
			}    
		}

		SimpleEndToken tail_end = (SimpleEndToken)this.getTailEnd();
		links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
		if (links_of_type != null){
			Enumeration link_iterator = links_of_type.elements();
			CornerAssertionLink link;   
			while (link_iterator.hasMoreElements()) {
				link = (CornerAssertionLink) link_iterator.nextElement();
				if(link.getCornerSalience() >= 3.0f ) {
					SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
					float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - tail_end.getEndpointOrientation());
					if(dor < 0.0f){
						return true;
					}
				}
			}    
			// Reached when the tail has corner links but none qualify; the else covers a tail with
			// no such relation set.
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of clearCornerCW_p with the signs swapped: a negative difference at the head end or a
	 * positive one at the tail end gives true.
	 */
	public boolean clearCornerCCW_p(){

		SimpleEndToken head_end = (SimpleEndToken)this.getHeadEnd();
		OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");
		if (links_of_type != null){
			Enumeration link_iterator = links_of_type.elements();
			CornerAssertionLink link;   
			while (link_iterator.hasMoreElements()) {
				link = (CornerAssertionLink) link_iterator.nextElement();
				if(link.getCornerSalience() >= 3.0f ) {
					SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
					float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - head_end.getEndpointOrientation());
					if(dor < 0.0f){
						return true;
					}
				}
			}    
		}

		SimpleEndToken tail_end = (SimpleEndToken)this.getTailEnd();
		links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
		if (links_of_type != null){
			Enumeration link_iterator = links_of_type.elements();
			CornerAssertionLink link;   
			while (link_iterator.hasMoreElements()) {
				link = (CornerAssertionLink) link_iterator.nextElement();
				if(link.getCornerSalience() >= 3.0f ) {
					SimpleEndToken other_end = (SimpleEndToken)link.getLinkToToken();
					float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - tail_end.getEndpointOrientation());
					if(dor > 0.0f){
						return true;
					}
				}
			}    
			return false;
		} else {
			return false;
		}
	}

}
