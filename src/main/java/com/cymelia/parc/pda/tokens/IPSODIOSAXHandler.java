package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.util.DebugOutput;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX Handler for reading in IPSODs from files.
 *
 */
public class IPSODIOSAXHandler extends DefaultHandler {
    /**
     * Filled over one whole parse and never cleared, so each parse needs a new handler.
     */
    DList m_ipsod_list = new DList();
    String m_tag_name;
    String m_string_val;
    int i;
    int m_int_val;		// value if this is an int rather than a string
    double m_double_val;		// value if this is a double rather than string
    boolean m_boolean_val;		// value if this is a boolean rather than string
	
    /**
     * These flags mark which element the next PenPoint belongs to. A PenPoint outside both
     * elements is parsed and then dropped.
     */
    boolean m_creating_pen_dot = false;
    boolean m_creating_pen_stroke = false;
    PenPoint m_pen_point;
    PenPath m_pen_path;

    public DList getIPSODList() {
	return m_ipsod_list;
    }
    //===========================================================
    // SAX DocumentHandler methods
    //===========================================================

    @Override
    public void startElement(String namespaceURI,
			     String sName, // simple name
			     String qName, // qualified name
			     Attributes attrs) 
    {
	// These stay 0 when the attribute at the expected position has another name.
	float x = 0;
	float y = 0;
	long time = 0;
	if ( qName.equals( "PenDot" )) {
	    m_creating_pen_dot = true;
	}
	else if ( qName.equals( "PenStroke" )) {
	    m_creating_pen_stroke = true;
	    m_pen_path = new PenPath();
	}
	else if ( qName.equals( "PenPoint" )) {
	    // Attributes are read by position, not by name. A PenPoint with fewer than three
	    // attributes makes getQName return null and the call throw. A non-numeric value makes the
	    // parse throw. Either case aborts the whole read.
	    if (attrs.getQName(0).equals( "x" ) ) {
		String attr_val_string = attrs.getValue(0);
		x = Float.parseFloat(attr_val_string);
	    }
	    else {
		DebugOutput.println( "unrecognized attribute 0 for penpoint: " + attrs.getQName(0) + " " + attrs.getValue(0));
	    }
	    if (attrs.getQName(1).equals( "y" ) ) {
		String attr_val_string = attrs.getValue(1);
		y = Float.parseFloat(attr_val_string);
	    }
	    else {
		DebugOutput.println( "unrecognized attribute 0 for penpoint: " + attrs.getQName(0) + " " + attrs.getValue(0));
	    }
	    if (attrs.getQName(2).equals( "time" ) ) {
		String attr_val_string = attrs.getValue(2);
		time = Long.parseLong(attr_val_string);
	    }
	    else {
		DebugOutput.println( "unrecognized attribute 0 for penpoint: " + attrs.getQName(0) + " " + attrs.getValue(0));
	    }
	    PenPoint pen_point = new PenPoint( x, y, time );
	    // If both flags are set, the point goes to the stroke path.
	    if ( m_creating_pen_stroke ) {
		m_pen_path.extend( pen_point );
	    }
	    else if ( m_creating_pen_dot ) {
		// A PenDot keeps only its last PenPoint.
		m_pen_point = pen_point;
	    }
	}
    }

    @Override
    public void endElement(String namespaceURI, 
			   String sName, // simple name
			   String qName  // qualified name
			   )
    {
	if ( qName.equals( "PenDot" ) ) {
	    // create a penDot from m_pen_point and add it to ipsod_list
	    PenDot pen_dot = new PenDot( m_pen_point );
	    m_ipsod_list.add( pen_dot );
	    m_creating_pen_stroke = false;
	    m_creating_pen_dot = false;
	}
	else if ( qName.equals( "PenStroke" ) ) {
	    // create a pen stroke, or a pen dot if the path is too short
	    if ( m_pen_path.getPathLength() > PenStroke.MIN_PATH_LENGTH ) {
		PenStroke pen_stroke = new PenStroke( m_pen_path );
		m_ipsod_list.add( pen_stroke );
	    }
	    else {
		PenDot pen_dot = new PenDot( new PenPoint( (PenPoint) m_pen_path.getTailPoint() ));
		m_ipsod_list.add( pen_dot );
	    }
	    // Cleared so that later points are not appended to this path.
	    m_creating_pen_stroke = false;
	    m_creating_pen_dot = false;
	}
	else if ( qName.equals( "PenPoint" ) ) {
	    // this is just terminting a PenPoint xml element returned
	}
	else if ( qName.equals( "IPSODS" ) ) {
	    // this is just terminting a IPSODs xml element returned
	}
	else {
	    DebugOutput.println("IPSODIOSAXHandler Unknown endElement: " + qName );
	}
    }
}
