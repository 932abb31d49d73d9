/*
 * Writes pen strokes and dots to a small XML format and reads them back. Each writer emits an
 * IPSODS root holding PenDot elements with one PenPoint and PenStroke elements with a run of
 * PenPoints, each point carrying x, y and time attributes in that order. The per-item writers
 * share one BufferedWriter that the file-level methods open and close. The reassemble variants
 * first regroup the items through ConceptSketchRecognizer. Reading runs a SAX parse with
 * IPSODIOSAXHandler, which rebuilds PenDot and PenStroke objects in file order.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.conceptsketch.ConceptSketchRecognizer;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Hold static methods for reading and writing penstroke files.
 */
public class IPSODIO {
	
    /**
     * Holds the handler of the latest readIPSODsFromXMLFile call; each read replaces it, so it
     * reflects only the last file parsed.
     */
    public static IPSODIOSAXHandler m_handler;

    /**
     * Regroups the items before writing; the resulting DList goes to writePenPathsToXMLFile, which
     * writes only its PenPoint and PenPath entries.
     */
    public static void reassembleAndWriteIPSODsToXMLFile( String file_path, HashSet ipsod_hs ) {
	DList reassembled_dl = ConceptSketchRecognizer.assemblePenPathListForTextGroupIPSODs( ipsod_hs );
	writePenPathsToXMLFile( file_path, reassembled_dl );
    }

    public static void reassembleAndWriteIPSODsToXMLFile( String file_path, DList ipsod_list ) {
	DList reassembled_dl = ConceptSketchRecognizer.assemblePenPathListForTextGroupIPSODs( ipsod_list );
	writePenPathsToXMLFile( file_path, reassembled_dl );
    }

    public static void writeIPSODsToXMLFile( String file_path, HashSet ipsod_hs ) {
	// A HashSet has no order of its own, so items reach the file in whatever order
	// Util.hashSetToDList returns them.
	writeIPSODsToXMLFile( file_path, Util.hashSetToDList( ipsod_hs ) );
    }

    public static void writeIPSODsToXMLFile( String file_path, DList ipsod_list ) {
	BufferedWriter bw = null;
	try {
	    // FileWriter replaces any existing file at file_path; if opening fails, the catch below
	    // runs and nothing is written.
	    bw = new BufferedWriter(new FileWriter( file_path ));
	    // write the header
	    bw.write( new String( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" ));
	    bw.newLine();
	    bw.write( new String( "<IPSODS>" ));
	    bw.newLine();
	    // write each ipsod
	    Enumeration ipsod_iterator = ipsod_list.elements();
	    // Items are written in list order; the per-item writers catch their own I/O errors, so one
	    // failed item does not stop the rest.
	    while ( ipsod_iterator.hasMoreElements() ) {
		// An element that is not an IPenStrokeOrDot throws ClassCastException here, which ends the
		// loop and jumps to the outer catch, leaving the file without its closing tag.
		IPenStrokeOrDot ipsod = (IPenStrokeOrDot) ipsod_iterator.nextElement();
		writeIPSODToBufferedWriter( bw, ipsod );
	    }
	    bw.newLine();
	    bw.write( new String( "</IPSODS>" ));
	    bw.newLine();
	    bw.close();
	} 
	catch ( Exception e ) {
	    DebugOutput.println("! exception in writeIPSODsToXMLFile " + file_path + " !" );
	    s.pause();
	}
	finally {
	    // Closes the writer when an exception skipped the close in the try; on the normal path
	    // this second close has no effect.
	    if ( bw != null ) {
		try { bw.close(); } catch ( Exception ce ) { }
	    }
	}
    }

    /**
     * Takes geometry objects rather than strokes and dots but uses the same root and element
     * names, so the reader handles both kinds of file alike.
     */
    public static void writePenPathsToXMLFile( String file_path, DList pp_list ) {
	BufferedWriter bw = null;
	try {
	    bw = new BufferedWriter(new FileWriter( file_path ));
	    // write the header
	    bw.write( new String( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" ));
	    bw.newLine();
	    bw.write( new String( "<IPSODS>" ));
	    bw.newLine();
	    // write each ipsod
	    Enumeration pp_iterator = pp_list.elements();
	    while ( pp_iterator.hasMoreElements() ) {
		PPDRoot ppdroot = (PPDRoot) pp_iterator.nextElement();
		// A PenPoint becomes a PenDot element and a PenPath a PenStroke element; any other PPDRoot
		// is skipped without notice.
		if ( ppdroot instanceof PenPoint ) {
		    PenPoint pen_point = (PenPoint) ppdroot;
		    writePenPointToBufferedWriter( bw, pen_point );
		}
		else if ( ppdroot instanceof PenPath ) {
		    PenPath pen_path = (PenPath) ppdroot;
		    writePenPathToBufferedWriter( bw, pen_path );
		}
	    }
	    bw.newLine();
	    bw.write( new String( "</IPSODS>" ));
	    bw.newLine();
	    bw.close();
	} 
	catch ( Exception e ) {
	    DebugOutput.println("! exception in writeIPSODsToXMLFile " + file_path + " !" );
	    s.pause();
	}
	finally {
	    if ( bw != null ) {
		try { bw.close(); } catch ( Exception ce ) { }
	    }
	}
    }

    public static void writeIPSODToBufferedWriter( BufferedWriter bw, IPenStrokeOrDot ipsod ){
	// PenDot is tested before PenStroke; an item of neither class writes nothing.
	if ( ipsod instanceof PenDot ) {
	    PenDot pen_dot = (PenDot) ipsod;
	    writePenDotToBufferedWriter( bw, pen_dot );
	}
	else if ( ipsod instanceof PenStroke ) { 
	    PenStroke pen_stroke = (PenStroke) ipsod;
	    writePenStrokeToBufferedWriter( bw, pen_stroke );
	}
    }

    public static void writePenDotToBufferedWriter( BufferedWriter bw, PenDot pen_dot ) {
	PenPoint pen_point = pen_dot.getPenPoint();
	try {
	    // Keep the attribute order x, y, time: IPSODIOSAXHandler reads PenPoint attributes by
	    // position 0, 1 and 2, and leaves a value at 0 when its name does not match. x and y pass
	    // through Util.truncateFloatString with 2, while time is written in full.
	    bw.write( new String( "<PenDot>" ));
	    bw.newLine();
	    // write the point
	    bw.write( new String( "<PenPoint x=\"" + Util.truncateFloatString( pen_point.getXf(), 2 ) + "\"" ));
	    bw.write( new String( " y=\"" + Util.truncateFloatString( pen_point.getYf(), 2 ) + "\"" ));
	    bw.write( new String( " time=\"" + pen_point.getTime() + "\"></PenPoint>" ));
	    bw.newLine();
	    // write the path end
	    bw.write( new String( "</PenDot>" ));
	    bw.newLine();
	} catch ( Exception e ) {
	    DebugOutput.println( "! exception in writePenDotToBufferedWriter " );
	}
    }

    public static void writePenPointToBufferedWriter( BufferedWriter bw, PenPoint pen_point ) {
	try {
	    // Wraps a lone PenPoint in a PenDot element, so reading it back yields a PenDot.
	    bw.write( new String( "<PenDot>" ));
	    bw.newLine();
	    // write the point
	    bw.write( new String( "<PenPoint x=\"" + Util.truncateFloatString( pen_point.getXf(), 2 ) + "\"" ));
	    bw.write( new String( " y=\"" + Util.truncateFloatString( pen_point.getYf(), 2 ) + "\"" ));
	    bw.write( new String( " time=\"" + pen_point.getTime() + "\"></PenPoint>" ));
	    bw.newLine();
	    // write the path end
	    bw.write( new String( "</PenDot>" ));
	    bw.newLine();
	} catch ( Exception e ) {
	    DebugOutput.println( "! exception in writePenDotToBufferedWriter " );
	}
    }

    public static void writePenStrokeToBufferedWriter( BufferedWriter bw, PenStroke pen_stroke ) {
	try {
	    DList point_list = pen_stroke.getPath().getPointList();
	    Enumeration point_iterator = point_list.elements();
	    // write the header
	    bw.write( new String( "<PenStroke>" ));
	    bw.newLine();
	    // write each point 
	    while ( point_iterator.hasMoreElements() ) {
		PenPoint pen_point = (PenPoint) point_iterator.nextElement();
		bw.write( new String( "<PenPoint x=\"" + Util.truncateFloatString( pen_point.getXf(), 2 ) + "\"" ));
		bw.write( new String( " y=\"" + Util.truncateFloatString( pen_point.getYf(), 2 ) + "\"" ));
		bw.write( new String( " time=\"" + pen_point.getTime() + "\"></PenPoint>" ));
		bw.newLine();
	    }
	    // write the path end
	    bw.write( new String( "</PenStroke>" ));
	    bw.newLine();
	} catch ( Exception e ) {
	    DebugOutput.println( "! exception in writePenStrokeToBufferedWriter " );
	}
    }
    public static void writePenPathToBufferedWriter( BufferedWriter bw, PenPath pen_path ) {
	try {
	    // Written as a PenStroke element. On reading, IPSODIOSAXHandler turns it into a PenDot at
	    // its last point when its path length is not above PenStroke.MIN_PATH_LENGTH.
	    DList point_list = pen_path.getPointList();
	    Enumeration point_iterator = point_list.elements();
	    // write the header
	    bw.write( new String( "<PenStroke>" ));
	    bw.newLine();
	    // write each point 
	    while ( point_iterator.hasMoreElements() ) {
		PenPoint pen_point = (PenPoint) point_iterator.nextElement();
		bw.write( new String( "<PenPoint x=\"" + Util.truncateFloatString( pen_point.getXf(), 2 ) + "\"" ));
		bw.write( new String( " y=\"" + Util.truncateFloatString( pen_point.getYf(), 2 ) + "\"" ));
		bw.write( new String( " time=\"" + pen_point.getTime() + "\"></PenPoint>" ));
		bw.newLine();
	    }
	    // write the path end
	    bw.write( new String( "</PenStroke>" ));
	    bw.newLine();
	} catch ( Exception e ) {
	    DebugOutput.println( "! exception in writePenStrokeToBufferedWriter " );
	}
    }

    /**
     * Returns the parsed list, which may be empty. It returns null when the file is missing, when
     * the parse fails, or when the handler's result is not a DList.
     */
    public static DList readIPSODsFromXMLFile( String file_path ) {
	DList ipsod_list = new DList();
	boolean file_reading_error = false;
	// find the file - it may not exist
	File file = new File( file_path );
	if ( ! file.exists() ) {
	    DebugOutput.println( "IPSOD xml file_name " + file_path + " does not exist!" );
	    return null;
	}
	try {
		DefaultHandler handler = new IPSODIOSAXHandler();
		m_handler = (IPSODIOSAXHandler) handler;
		// The two features set below stop the parser from loading external general or parameter
		// entities that the file refers to.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		SAXParser saxParser = factory.newSAXParser();
		// The parse calls the handler's startElement and endElement for each tag, and those calls
		// append to its list in file order.
		saxParser.parse( file, handler );

		Object object = ((IPSODIOSAXHandler)handler).getIPSODList();
		if ( object instanceof DList ) {
			ipsod_list = (DList) object;
		}
		else {
			DebugOutput.println("object returned from handler is not a DList: " + object.toString() );
			return null;
		}
	}
	catch (Exception e) {
		e.printStackTrace();
		file_reading_error = true;
	}
	if ( file_reading_error ) {
		DebugOutput.println("readIPSODsFromXMLFile unable to load xml file " + file_path );
		return null;
	}
	else {
		return ipsod_list;
	}
	
    }
}
