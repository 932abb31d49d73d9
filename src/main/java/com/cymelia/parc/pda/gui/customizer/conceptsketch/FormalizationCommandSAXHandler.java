/*
 * Turns an XML formalization command, parsed by SAX, into lists of objects to introduce and of
 * object ids to add or remove. startElement clears the text buffer and starts point paths or sets
 * the dot/stroke flags, characters appends text, and endElement either parses the buffered text
 * into a scalar field or, when a graphic, text, PenDot or PenStroke closes, builds an object from
 * those fields. Scalar fields persist across elements, so child values such as ppdId or ul_x must
 * close before their enclosing object closes, and a value a later object does not resend carries
 * over from the previous one. After parsing, callers read the four vectors through the getters.
 */
package com.cymelia.parc.pda.gui.customizer.conceptsketch;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.graphicObjects.ArcGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.ArrowheadGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.DiamondGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.EllipseGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.RectangleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FormalizationCommandSAXHandler extends DefaultHandler {
	/**
	 * Objects built when graphic, text, PenDot or PenStroke elements close; each add is paired
	 * with an add to m_ppdids_of_objects_to_introduce, so the two vectors stay index-aligned.
	 */
	Vector m_objects_to_introduce=new Vector();
	/**
	 * Integer ids parsed from the text of remove_object elements.
	 */
	Vector m_object_ids_to_remove=new Vector();
	/**
	 * Integer ids parsed from the text of add_object elements.
	 */
	Vector m_object_ids_to_add=new Vector();
	Vector m_ppdids_of_objects_to_introduce=new Vector();
	String m_tag_name;
	/**
	 * Text gathered by characters since the most recent start tag; endElement parses it.
	 */
	String m_string_val;
	int i;
	int m_int_val;
	double m_double_val;
	boolean m_boolean_val;
	String m_graphic_type;
	/**
	 * Together with m_creating_pen_stroke, decides where a PenPoint goes; both are cleared when a
	 * PenDot or PenStroke closes.
	 */
	boolean m_creating_pen_dot = false;
	boolean m_creating_pen_stroke = false;
	PenPoint m_pen_point;
	/**
	 * Replaced at the start of every graphic and PenStroke element; point and PenPoint elements
	 * extend it.
	 */
	PenPath m_pen_path;
	Arc arc;
	Arrowhead arrowhead;
	ArcGraphicObject arc_graphic_object;
	ArrowheadGraphicObject arrowhead_graphic_object;
	/**
	 * Recreated at each text start and filled by constituent_stroke, so a constituent_stroke must
	 * sit inside a text element that has already started.
	 */
	Vector m_constituent_stroke_vector;
	String m_text_string;
	/**
	 * Last parsed ppdId; it is recorded for every object that closes after it until another ppdId
	 * arrives.
	 */
	int   m_ppd_id;
	/**
	 * Integer corners ul_x, ul_y, lr_x, lr_y build the bounding box for rectangle, diamond and
	 * ellipse graphics.
	 */
	int m_ul_x;
	int m_ul_y;
	int m_lr_x;
	int m_lr_y;
	/**
	 * Pose values used by text, arc and arrowhead objects.
	 */
	double m_pose_x;
	double m_pose_y;
	double m_pose_or;
	double m_pose_length;
	double m_pose_aspect_ratio;
	double m_tip_x;
	double m_tip_y;
	double m_arc_x_loc;
	double m_arc_y_loc;
	double m_arc_length;
	double m_arc_angular_extent;
	
	DList m_point_list=null;
	
	public FormalizationCommandSAXHandler() {
		super();
	}
	
	/**
	 * Returns the live vector rather than a copy, so if the same handler parses again, new objects
	 * are appended after the earlier ones.
	 */
	public Vector getObjectsToIntroduce() {
		return m_objects_to_introduce;
	}
	
	public Vector getPPDIDsOfObjectsToIntroduce() {
		return m_ppdids_of_objects_to_introduce;
	}

	public Vector getObjectIDsToRemove() {
		return m_object_ids_to_remove;
	}

	public Vector getObjectIDsToAdd() {
		return m_object_ids_to_add;
	}

	public void startElement(String namespaceURI,
              String sName, 
              String qName, 
              Attributes attrs) {
		float x=0.0f;
		float y=0.0f;
		long time=0;
		// Resetting on every start tag means endElement only sees text that follows the innermost
		// start tag.
		m_string_val = "";
		if (qName.equals("graphic")) {
			m_pen_path = new PenPath();
			// The graphic type is taken from the first attribute by position, whatever that
			// attribute is named.
			String attr_val_string = attrs.getValue(0);
			m_graphic_type = new String(attr_val_string);
		} else if (qName.equals("text")) {
			m_constituent_stroke_vector = new Vector();
		} else if (qName.equals("point")) {
			// Point coordinates are read by position as integers and widened to float, so "12"
			// gives 12.0f but "1.5" throws NumberFormatException; time stays 0.
			String attr_val_string = attrs.getValue(0);
			x = Integer.parseInt(attr_val_string);
			attr_val_string = attrs.getValue(1);
			y = Integer.parseInt(attr_val_string);
			PenPoint pen_point = new PenPoint(x, y, time);
			// Needs an enclosing graphic to have started so that m_pen_path is the right path.
			m_pen_path.extend(pen_point);
		} else if (qName.equals("PenDot")) {
			m_creating_pen_dot = true; 
		} else if (qName.equals("PenStroke")) {
			m_creating_pen_stroke = true; 
			// Only PenStroke starts a fresh path; PenDot keeps just one point in m_pen_point.
			m_pen_path = new PenPath();
		} else if (qName.equals("PenPoint")) {

			// Attributes are matched by position; if the name differs, the message is logged and
			// the coordinate keeps its default of 0.
			if (attrs.getQName(0).equals("x")) {
				String attr_val_string = attrs.getValue(0);
				float x_loc = Float.parseFloat(attr_val_string);
				x = x_loc;
			} else {
				DebugOutput.println("unrecognized attribute 0 for penpoint: " + attrs.getQName(0) + " " + attrs.getValue(0));
			}

			if (attrs.getQName(1).equals("y")) {
				String attr_val_string = attrs.getValue(1);
				float y_loc = Float.parseFloat(attr_val_string);
				y = y_loc;
			} else {
				DebugOutput.println("unrecognized attribute 1 for penpoint: " + attrs.getQName(1) + " " + attrs.getValue(1));
			}

			// A mismatched third attribute leaves time at 0.
			if (attrs.getQName(2).equals("time")) {
				String attr_val_string = attrs.getValue(2);
				long time_loc = Long.parseLong(attr_val_string);
				time = time_loc;
			} else {
				DebugOutput.println("unrecognized attribute 2 for penpoint: " + attrs.getQName(2) + " " + attrs.getValue(2));
			}
			
			PenPoint pen_point = new PenPoint(x, y, time);
			// The stroke flag wins when both flags are set; when neither is set, the point is
			// built and dropped.
			if (m_creating_pen_stroke) {
				m_pen_path.extend(pen_point);
			} else if (m_creating_pen_dot){
				m_pen_point=pen_point;
			}
		}
		
	}

	// XXX change this to have a stack of m_string_vals, one for each level of nesting in 
	// the XML schema in order to allow xml objects inside xml objects 
	public void endElement(String namespaceURI,
            String sName,
            String qName) {
		// Closing introduce_object does nothing, because each object was already added when its
		// own element closed.
		if (qName.equals("introduce_object")) {		
		} else if (qName.equals("add_object")) {
			// Integer.parseInt does not trim, so whitespace around the id makes it throw
			// NumberFormatException.
			m_int_val = Integer.parseInt(m_string_val);
			m_object_ids_to_add.add(new Integer(m_int_val));
		} else if (qName.equals("remove_object")) {
			m_int_val = Integer.parseInt(m_string_val);
			m_object_ids_to_remove.add(new Integer(m_int_val));
		} else if (qName.equals("ppdId")) {
			m_int_val = Integer.parseInt(m_string_val);
			m_ppd_id = m_int_val;
		} else if (qName.equals("string")) {
			m_text_string = new String(m_string_val);
		} else if (qName.equals("pose_x")) {
			m_pose_x = Double.parseDouble(m_string_val);
		} else if (qName.equals("pose_y")) {
			m_pose_y = Double.parseDouble(m_string_val);
		} else if (qName.equals("pose_or")) {
			m_pose_or = Double.parseDouble(m_string_val);
		} else if (qName.equals("pose_length")) {
			m_pose_length = Double.parseDouble(m_string_val);
		} else if (qName.equals("pose_aspect_ratio")) {
			m_pose_aspect_ratio = Double.parseDouble(m_string_val);
		} else if (qName.equals("tip_x")) {
			m_tip_x = Double.parseDouble(m_string_val);
		} else if (qName.equals("tip_y")) {
			m_tip_y = Double.parseDouble(m_string_val);
		} else if (qName.equals("tip_y")) {
			m_tip_y = Double.parseDouble(m_string_val);
		} else if (qName.equals("arc_x_loc")) {
			m_arc_x_loc = Double.parseDouble(m_string_val);
		} else if (qName.equals("arc_y_loc")) {
			m_arc_y_loc = Double.parseDouble(m_string_val);
		} else if (qName.equals("arc_length")) {
			m_arc_length = Double.parseDouble(m_string_val);
		} else if (qName.equals("arc_angular_extent")) {
			m_arc_angular_extent = Double.parseDouble(m_string_val);
		} else if (qName.equals("ul_x")) {
			m_ul_x = Integer.parseInt(m_string_val);
		} else if (qName.equals("ul_y")) {
			m_ul_y = Integer.parseInt(m_string_val);
		} else if (qName.equals("lr_x")) {
			m_lr_x = Integer.parseInt(m_string_val);
		} else if (qName.equals("lr_y")) {
			m_lr_y = Integer.parseInt(m_string_val);
		} else if (qName.equals("text")) {
			// The size argument is pose_length times aspect ratio, for example 40 * 0.5 = 20.0f;
			// the pose orientation is not used and 0.0f is passed.
			StringGraphicObject string_graphic_object = new StringGraphicObject((float) m_pose_x, (float) m_pose_y, m_text_string, (float) (m_pose_length * m_pose_aspect_ratio), 0.0f);
			m_objects_to_introduce.add(string_graphic_object);		
			m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
		} else if (qName.equals("constituent_stroke")) {
			// Constituent stroke ids go only into m_constituent_stroke_vector, not into the
			// introduce lists.
			int ppdId = Integer.parseInt(m_string_val);
			m_constituent_stroke_vector.add(new Integer(ppdId));
		}else if (qName.equals("graphic")) {
			// The type string stored at the graphic's start tag selects the builder; an unknown
			// type is logged and nothing is added.
			if (m_graphic_type.equals("rectangle")) {
				// Rectangle, diamond and ellipse build their box from the same four corner fields
				// with a horizontal orientation.
				BoundingBox bbox = new BoundingBox(m_ul_x, m_ul_y, m_lr_x, m_lr_y);
				Pose pose = new Pose(bbox, Geometry.HORIZONTAL);
				RectangleGraphicObject rectangle_graphic_object = new RectangleGraphicObject(pose);
				m_objects_to_introduce.add(rectangle_graphic_object);				
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));

			} else if (m_graphic_type.equals("diamond")) {
				BoundingBox bbox = new BoundingBox(m_ul_x, m_ul_y, m_lr_x, m_lr_y);
				Pose pose = new Pose(bbox, Geometry.HORIZONTAL);
				DiamondGraphicObject diamond_graphic_object = new DiamondGraphicObject(pose);
				m_objects_to_introduce.add(diamond_graphic_object);			
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
			
			} else if (m_graphic_type.equals("ellipse")) {
				BoundingBox bbox = new BoundingBox(m_ul_x, m_ul_y, m_lr_x, m_lr_y);
				Pose pose = new Pose(bbox, Geometry.HORIZONTAL);
				EllipseGraphicObject ellipse_graphic_object = new EllipseGraphicObject(pose);
				m_objects_to_introduce.add(ellipse_graphic_object);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
				
			} else if (m_graphic_type.equals("polyline")) {
				// The polyline takes the path built from this graphic's point children.
				PolylineGraphicObject polyline_graphic_object = new PolylineGraphicObject(m_pen_path);
				m_objects_to_introduce.add(polyline_graphic_object);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
				
			} else if (m_graphic_type.equals("polygon")) {
				Polygon polygon = new Polygon(m_pen_path);
				PolygonGraphicObject polygon_graphic_object = new PolygonGraphicObject(polygon);
				m_objects_to_introduce.add(polygon_graphic_object);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
				
			} else if (m_graphic_type.equals("arc")) {
				// The arc reuses m_pose_or as its orientation, together with the arc-specific
				// fields.
				arc = new Arc(m_arc_x_loc, m_arc_y_loc, m_pose_or, m_arc_length, m_arc_angular_extent);
				arc_graphic_object = new ArcGraphicObject(arc);
				m_objects_to_introduce.add(arc_graphic_object);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
				
			} else if (m_graphic_type.equals("arrowhead")) {
				// Arrowhead values are narrowed from double to float.
				arrowhead = new Arrowhead((float) m_tip_x, (float) m_tip_y,(float) m_pose_or, (float) m_pose_length);
				arrowhead_graphic_object = new ArrowheadGraphicObject(arrowhead);
				m_objects_to_introduce.add(arrowhead_graphic_object);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
			} else {
				DebugOutput.println(" FormalizationCommandSAXHandler cannot create graphic object of type " + m_graphic_type);
			}
		} else if (qName.equals("PenDot")) {
			// Uses the point from the last PenPoint; a PenDot with no PenPoint child reuses
			// whatever point was stored before.
			PenDot pen_dot = new PenDot(m_pen_point);
			m_objects_to_introduce.add(pen_dot);
			m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
			m_creating_pen_stroke = false; 
			m_creating_pen_dot = false; 
		} else if (qName.equals("PenStroke")) {
			// Only a path longer than MIN_PATH_LENGTH becomes a stroke; a path of exactly that
			// length falls through to the dot branch.
			if (m_pen_path.getPathLength()>PenStroke.MIN_PATH_LENGTH){
				PenStroke pen_stroke = new PenStroke(m_pen_path);
				m_objects_to_introduce.add(pen_stroke);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
			}else {
				// too short to be a stroke: treat it as a dot at the last point
				PenDot pen_dot = new PenDot(new PenPoint((PenPoint) m_pen_path.getTailPoint()));
				m_objects_to_introduce.add(pen_dot);
				m_ppdids_of_objects_to_introduce.add(new Integer(m_ppd_id));
			}
			// Clearing both flags stops later PenPoints from going into a finished path or dot.
			m_creating_pen_stroke = false; 
			m_creating_pen_dot = false; 
		} else if (qName.equals("PenPoint")) {
		} else if (qName.equals("point")) {
		} else if (qName.equals("xml")) {
		} else {
			DebugOutput.println("FormalizationCommandSAXHandler Unknown endElement: " + qName);
		}
	}

    public void characters(char ch[], 
    		int start, 
    		int length) { 
    	// SAX may deliver one element's text in several chunks, so each chunk is appended instead
    	// of replacing the buffer.
    	String this_chars_string = new String(ch, start, length); 
    	m_string_val += this_chars_string;
    }

}
