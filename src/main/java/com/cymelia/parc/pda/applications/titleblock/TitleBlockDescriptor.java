package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.primeocr.PrimOcrJobSubmission;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.EditDistance;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewer;
import com.cymelia.parc.pda.viewer.Viewer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each drawing images has a TitleBlockDescriptor file.
 * That contains geometry of TitleBlocks and other extracted info about drawing images
 *
 */
public class TitleBlockDescriptor extends RufObject
{
    /**
     * Either "known" or "unknown"; it is set during manual correction and written as the
     * TrueFieldType XML attribute. manualClassification and reportTBDSegmentationResults skip a
     * descriptor marked "unknown".
     */
    public String m_true_field_type = "known"; 
    /**
     * Every file path for this descriptor is built from this name: the .jos and XML files, the
     * side bitmap, the OCR text files and the ground truth file.
     */
    public String m_base_name; //similar to names like titan1
    /**
     * Used as an index into TitleBlockItem.DRAWING_SIDE_NAMES, DRAWING_SIDE_PREFIX_NAMES and
     * m_drawing_side_strings, so it must stay within the range of those arrays.
     * evalItemsSortByDstnc treats the values 2 and 3 as the sides where a number may sit in the
     * bottom corner.
     */
    public int    m_drawing_side_index; //0, 1, 2 3 
    /**
     * A value of -1 means not yet set; the manual correction methods copy m_drawing_side_index
     * into it when it is negative. The value 8 marks an index sheet and excludes the descriptor
     * from classification and segmentation scoring.
     */
    public int    m_true_drawing_side_index = -1; //0, 1, 2 3, for this drawing_side
    /**
     * Transient, so it is not written by serialization; reconstructBitmapsAfterLoad reloads it
     * from the image file after a load.
     */
    public transient Bitmap m_orig_side_bitmap; // on this drawing side
    /**
     * Kept as a plain int, so it survives serialization and XML after the bitmap is dropped.
     * evalItemsSortByDstnc compares field positions against 9/10 of this height.
     */
    public int    m_orig_side_bitmap_height; // on this drawing side
    public int    m_orig_side_bitmap_width; // on this drawing side
    /**
     * Duplicates are kept out by the contains checks in the add methods, except in
     * addDescriptorItemWithoutChecking. getDescriptorItems hands out this live list.
     */
    public DList  m_title_block_descriptor_item_list; //of TitleBlockDescriptorItem's
    public DList  m_title_block_descriptor_text_line_list; //of TitleBlockDescriptorTextLine's
    public transient TitleBlockItem m_host_tbi; //the tbi that hosts the TBD
    /**
     * Only the two-argument constructor sets this; the sentinel ms_dummy_tbd carries -100.
     */
    public int m_dummy_flag_val = 0;

    /**
     * MAXINTVALUE is the starting value for the smallest keyword edit distance in
     * calculateTextFeature. evalItemsSortByDstnc compares field distances against it and will not
     * label a field whose distance equals it.
     */
    public static float MAXFLOATVALUE = 10000;
    public static int MAXINTVALUE = 10000;
    /**
     * Leaves the name and both lists unset, so the object carries no items. It exists only to
     * build the identity sentinel ms_dummy_tbd.
     */
    public TitleBlockDescriptor(boolean dummy, int dummy_flag_val)
    {
	m_dummy_flag_val = dummy_flag_val;
    }
	
    
    /**
     * The bitmap may be null; the stored height and width then stay 0, and
     * reconstructBitmapsAfterLoad can supply the bitmap later. Both lists start empty.
     */
    public TitleBlockDescriptor(String base_name, int drawing_side_index, Bitmap orig_side_bitmap) 
    {
	m_base_name = base_name;
	m_drawing_side_index = drawing_side_index;
	m_orig_side_bitmap = orig_side_bitmap;

	if (m_orig_side_bitmap!=null) {
	    m_orig_side_bitmap_height = orig_side_bitmap.getHeight();
	    m_orig_side_bitmap_width = orig_side_bitmap.getWidth();
	}
	m_title_block_descriptor_item_list = new DList();
	m_title_block_descriptor_text_line_list = new DList();
    }

    public void describe()
    {
	// Prints the raw item list first, then a summary line, then one describe() call per item.
	Util.printRawList(m_title_block_descriptor_item_list);

	DebugOutput.println(toString() + " " + m_base_name + " orig_bitmap: " + m_orig_side_bitmap+" " + m_title_block_descriptor_text_line_list.size() + " TBDTextLines "
			    +" TitleBlockDescriptorItems: ");

	if (m_title_block_descriptor_item_list != null) { 
	    Enumeration iterator = m_title_block_descriptor_item_list.elements();
	    while (iterator.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
		tbdi.describe();
	    }
	}
    }

    /**
     * Rebuilds the links from items to text lines after an XML load, where items carry only the
     * ids of the lines they refer to. For each referenced id, every text line whose id equals it
     * is attached, so the ids must be unique for an item to get exactly one line per id. Ids that
     * match no line are skipped without notice. For example, an item with ref ids {2, 5} gets the
     * lines whose ids are 2 and 5. Cost grows as items × ids × lines.
     */
    public void addTextLineLinksToDescriptorItemsByRefIds()
    {
        DList tbdis = getDescriptorItems();
        DList tbdtls = getTextLines();

        // attach TBDTL's to TBDI's using refids
        Enumeration iterator = tbdis.elements();
        while(iterator.hasMoreElements()) {
            TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
            int[] ids = tbdi.getRefTextLineIds();

            // An item with no referenced ids keeps its current line set.
            if (ids != null) { 
                for (int i=0; i < ids.length; i++) {           
                    Enumeration iter2 = tbdtls.elements();
                    while (iter2.hasMoreElements()) {
                        TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)iter2.nextElement();
                        if (ids[i] == tbdtl.getTextId()) {
                            tbdi.addTextLine(tbdtl);
                        }                                            
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; removeDescriptorItem and the other remove methods change
     * it in place.
     */
    public DList getDescriptorItems()
    {
	return m_title_block_descriptor_item_list;
    }

    /**
     * Also the live list; its order decides the text ids given by assignIdToTextLines and the OCR
     * file index used by saveTextLineImages and mergeInOcrResults.
     */
    public DList getTextLines()
    {
	return m_title_block_descriptor_text_line_list;

    }

    public void addTextLine(TitleBlockDescriptorTextLine tbdtl)
    {
	// Adds the line only if it is not already present, so each line appears in the list at most
	// once.
	if (!m_title_block_descriptor_text_line_list.contains(tbdtl)) {
	    m_title_block_descriptor_text_line_list.add(tbdtl);
	}

    }

    public DList getDescriptorItemsOfTypeTextField()
    {
	return getDescriptorItemsOfType(TBDI_TYPE_TEXT_FIELD);
    }

    /**
     * Builds a new list on each call, keeping the order of the item list. Sorting or trimming the
     * result, as analyzeFeatures does, leaves the descriptor's own list unchanged, but the items
     * in it are the same objects.
     */
    public DList getDescriptorItemsOfType(int target_type)
    {
	Enumeration iterator = m_title_block_descriptor_item_list.elements();
	DList res = new DList();
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    if (tbdi.getType() == target_type) {
		res.add(tbdi);
	    }
	}
	return res;
    }
	
    /**
     * remember type here is TBDI_*
     */
    public void removeDescriptorItemsOfType(int type) {
	// Works on the live list. Each matching item is taken out of the list and then has its links
	// to text lines dropped, so those lines stop counting as members of an item of this type.
	DList list = getDescriptorItems();
	
	Enumeration it = list.elements();
	while (it.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)it.nextElement();
	    if (tbdi.getType() == type) {
		list.remove(tbdi);
				
		tbdi.removeTextLineAssociations();
	    }			
	}					

    }
    /**
     * remove the text field with that label if any
     */
    public void removeDescriptorItemsOfLabel(int label) 
    {
	// Stops at the first text field with the label because of the break, so any further fields
	// carrying the same label are kept.
	DList tbdis = getDescriptorItemsOfTypeTextField();
		
	Enumeration iterator = tbdis.elements();
	while (iterator.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    if (tbdi.getTextFieldLabel()==label) {
		removeDescriptorItem(tbdi);
		break;
	    }
	}				
    }
			
    /**
     * Drops the item's text line links before removing it. Does nothing when the item is not in
     * this descriptor.
     */
    public void removeDescriptorItem(TitleBlockDescriptorItem item)
    {
	DList list = getDescriptorItems();
	if (list.contains(item)) {
	    item.removeTextLineAssociations();
	    list.remove(item);
	} 
    }

    /**
     * Removes every item whose isEmpty() reports true. It runs after text lines are removed or
     * regrouped so no item is left without lines.
     */
    public void removeEmptyDescriptorItems()
    {
	Enumeration it = getDescriptorItems().elements();
	while (it.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)it.nextElement();
	    if (tbdi.isEmpty()) {
		removeDescriptorItem(tbdi);
	    }
	}
    }

    /**
     * Removes the line and tells it to drop its links to items. The argument true, as the existing
     * note says, keeps the line in its current coordinates because it is being deleted.
     */
    public void removeDescriptorTextLine(TitleBlockDescriptorTextLine line)
    {
	DList list = m_title_block_descriptor_text_line_list;
	if (list.contains(line)) {
	    list.remove(line);
	    // assume that line will be deleted don't switch back to image coordinate
	    line.removeAssociatedTBDIs(true);				
	}

	// Items that just lost their last line are cleared out here.
	removeEmptyDescriptorItems();
    }

    public void setHostTBI(TitleBlockItem host_tbi)
    {
	m_host_tbi = host_tbi;
    }

    /**
     * Loads the descriptor for base_name from the "tbds" subdirectory of the
     * drawing directory via Java deserialization, and rebuilds its bitmap.
     */
    public static TitleBlockDescriptor loadTitleBlockDescriptor(String base_name) 
    {
	String drawing_directory = TitleBlockItem.getDrawingDirectory();
	// Loads from the "tbds" subdirectory and reloads the side bitmap.
	TitleBlockDescriptor tbd =  loadTitleBlockDescriptor ("tbds",base_name, true);
	return tbd;
    }

    /**
     * Same as the loader above, but leaves the transient bitmap null; useful when only geometry,
     * text and labels are needed.
     */
    public static TitleBlockDescriptor loadTitleBlockDescriptorNoBitmap(String base_name) 
    {
	TitleBlockDescriptor tbd =  loadTitleBlockDescriptor ("tbds",base_name, false);
	return tbd;
    }
  

    /**
     * Reads drawing_directory/subpath/base_name.jos. It returns null, after logging, when
     * deserialization throws, yields nothing or yields an object of another class, so callers only
     * need a null check.
     */
    public static TitleBlockDescriptor loadTitleBlockDescriptor(String subpath, String base_name, boolean bitmap) 
    {
	String drawing_directory = TitleBlockItem.getDrawingDirectory();
	Object object_loaded = null;

	// get geometrical data
        String tbd_file_pathname = new String (drawing_directory +"/"+subpath+ "/" +   base_name  +".jos");
	try {
	    object_loaded = Util.UnSerializeObjectRelationsAside(tbd_file_pathname);
	} catch (IOException e) {
	    DebugOutput.println("SerializeObjectRelationsAside got an IOException");
	} catch(ClassNotFoundException e) {
	    DebugOutput.println("SerializeObjectRelationsAside got a ClassNotFoundException");
	}

	// check for success of UnSerialization
	if (object_loaded == null) {
	    DebugOutput.println( "Unable to load anything from "+tbd_file_pathname);	    
	    return null;
	}

	// check for right object
	if (!(object_loaded instanceof TitleBlockDescriptor)) {
	    DebugOutput.println( "Object loaded from "+tbd_file_pathname+" was not a "
				 +"TitleBlockDescriptor ");
	    return null;
	}

	// unpack loaded object, the side bitmap is not loaded back in, we must bring
	// it back in here, if needed
	TitleBlockDescriptor tbd = (TitleBlockDescriptor)object_loaded;

	// The bitmap field is transient, so it comes back null and has to be reloaded from the image
	// file when asked for.
	if (bitmap) {
	    tbd.reconstructBitmapsAfterLoad();
	}

	return tbd;
    }
 
    /**
     * Java serialization of this object as a side file under the "tbds"
     * subdirectory of the drawing directory.
     */
    public void serializeDescriptor() 
    {
	String drawing_directory = TitleBlockItem.getDrawingDirectory();
	// For the base name titan1 the file is <drawing dir>/tbds/titan1.jos. Exceptions are only
	// logged, so the caller gets no sign that saving failed.
	String tbd_filename = new String (drawing_directory + "/tbds/" +   m_base_name  + ".jos");

	DebugOutput.println("saving TitleBlockDescriptor as "+tbd_filename);
	try {
	    Util.SerializeObjectRelationsAside(this,tbd_filename);
	} catch (IOException e) {
	    DebugOutput.println("SerializeObjectRelationsAside got an IOException");
	} catch(ClassNotFoundException e) {
	    DebugOutput.println("SerializeObjectRelationsAside got a ClassNotFoundException");
	}
    }

    /**
     * Java serialization of this object as a side file under subdir
     * of the drawing directory.
     */
    public void serializeDescriptor(String subdir) 
    {
	String drawing_directory = TitleBlockItem.getDrawingDirectory();
	// Same as the method above, but the subdirectory is passed in, for example "proofed" gives
	// <drawing dir>/proofed/<base>.jos.
	String tbd_filename = new String (drawing_directory + "/" + subdir + "/" +   m_base_name  + ".jos");

	DebugOutput.println("saving TitleBlockDescriptor as "+tbd_filename);
	try {
	    Util.SerializeObjectRelationsAside(this,tbd_filename);
	} catch (IOException e) {
	    DebugOutput.println("SerializeObjectRelationsAside got an IOException");
	} catch(ClassNotFoundException e) {
	    DebugOutput.println("SerializeObjectRelationsAside got a ClassNotFoundException");
	}
    }

    /**
     * get a string array of element that should be XML CDATA sections
     */
    public static String[] getCDATASectionNames()
    {
	// Concatenates the item names first, then the text line names. For example, 2 item names and 3
	// line names give an array of 5 with the line names at positions 2 to 4.
	String[] c1 = TitleBlockDescriptorItem.getCDATASectionNames();
	String[] c2 = TitleBlockDescriptorTextLine.getCDATASectionNames();
	String[] cdataNames = new String[c1.length+c2.length];

	for (int i=0; i<c1.length;i++) {
	    cdataNames[i] = c1[i];
	}
	for (int i=0; i<c2.length;i++) {
	    cdataNames[i+c1.length] = c2[i];
	}

	return cdataNames;
    }

    // outdir relative to the drawing directory
    public void outputXMLFile(String outdir)
    {
	String drawing_directory = TitleBlockItem.getDrawingDirectory();
	// The XML goes to a .txt file under outdir, the same name and extension that readXMLData
	// builds, so one method's output is read back by the other.
	String xml_file_name   = new String (drawing_directory+"/"+outdir + "/" +   m_base_name  + ".txt");

	try{
	    // Builds an empty DOM, fills it through toXML, and only then sets up the formatter.
	    DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder ;
	    builder = fac.newDocumentBuilder();
	    Document doc = builder.newDocument();
	    toXML(doc);

	    OutputFormat format = new OutputFormat( doc );
	    format.setIndenting( true );

	    // The element names listed here are written as CDATA sections, so their text content is
	    // not entity-escaped.
	    String[] cdataNames = getCDATASectionNames();
	    format.setCDataElements( cdataNames );
	    
	    //output the document to a string
	    StringWriter stringOut = new StringWriter();
	    // The whole document is serialized to a string first and then written out, replacing any
	    // existing file of that name.
	    XMLSerializer serial = new XMLSerializer( stringOut, format );
	    serial.asDOMSerializer(); // As a DOM Serializer
	    serial.serialize( doc.getDocumentElement() );
	    
	    //output the string to a file
	    BufferedWriter bw = new BufferedWriter(new FileWriter(xml_file_name)); 
	    bw.write( stringOut.toString() );
	    bw.close();

	} catch(DOMException e) {
	    // Errors are printed and not rethrown, so callers cannot tell whether the file was
	    // written.
	    e.printStackTrace();
	} catch(FactoryConfigurationError e) {
	    e.printStackTrace();
	} catch(ParserConfigurationException e) {
	    e.printStackTrace();
	}catch(java.io.IOException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Creates a Descriptor root with the scalar fields as attributes, writing ints as decimal
     * strings. All text lines are written before any item, and each child writes itself under the
     * root.
     */
    public void toXML(Document doc)
    {
	DebugOutput.println("XML output for " + m_base_name);

	try {
	    // generate an element for this object:
	    Element root = doc.createElement( "Descriptor" );
	    // the root element must be atached to a document before doing anything else
	    doc.appendChild(root);

	    // now we can add attributes to the element:
	    root.setAttribute("Name", m_base_name);	    
	    root.setAttribute("DrawingSideIndex", ""+m_drawing_side_index);
	    root.setAttribute("TrueDrawingSideIndex", ""+m_true_drawing_side_index);	    
	    root.setAttribute("TrueFieldType", m_true_field_type);	    
	    root.setAttribute("OrigSideBitmapHeight",""+m_orig_side_bitmap_height);
	    root.setAttribute("OrigSideBitmapWidth",""+m_orig_side_bitmap_width);
	    
	    // recurse along the line of TBDTextLines
	    DList text_lines = getTextLines();
	    Enumeration iterator = text_lines.elements();
	    while ( iterator.hasMoreElements()) {
		TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine) iterator.nextElement();
		tbdtl.toXML(doc,root);
	    }
	    
	    // recurse along the line of TBDItems
	    DList text_field_items = getDescriptorItems();
	    iterator = text_field_items.elements();
	    while ( iterator.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem) iterator.nextElement();
		tbdi.toXML(doc,root);
	    }
	    return;
	    
	} catch(DOMException e) {
	    e.printStackTrace();
	} catch(FactoryConfigurationError e) {
	    e.printStackTrace();
	}
    }

    /**
     * Reads every name in the array by passing the inclusive range 0 to length-1.
     */
    static public DList readXMLData(String indir, String base_name_array[])
    {
	return readXMLData(indir, base_name_array,0,base_name_array.length-1);
    }
    
    /**
     * Both start and end are inclusive indexes. A descriptor that reads as null is logged and
     * skipped, while an exception from any one file ends the batch and returns null for the whole
     * call.
     */
    static public DList readXMLData(String indir, String base_name_array[], int start, int end)
    {
	TitleBlockDescriptor tbd;
	DList  tbd_list = new DList();

	for (int j=start; j<=end; j++) {
	    String base_name = base_name_array[j];
	    try {
		tbd = readXMLData(indir, base_name,false);
	    } catch(Exception e) {
		DebugOutput.println("unable to read file " + base_name + " in indir " + "proofed");
		return null;
	    }
	    if (tbd==null) {
		DebugOutput.println("B3 unable to read file " + base_name + " in indir " + "proofed");
	    } else {
		tbd_list.add(tbd);
	    }
	}
	return tbd_list;
    }
	
    // the path is $TITLEBLOCKDIR/indir/name.txt
    public static TitleBlockDescriptor readXMLData(String indir, String name, boolean loadBitmap)
    {
	boolean file_reading_error = false;
	// The path is <drawing dir>/indir/name.txt; a missing file returns null before any parser is
	// created.
	String file_name   = new String (TitleBlockItem.getDrawingDirectory()+"/"+indir + "/" + name  + ".txt");

	File f = new File(file_name );
	if (!f.exists()) {
	    DebugOutput.println(file_name + " does not exist!");
	    return null;
	}
	
	try {
	    // The SAX handler builds the object graph while parsing; getObject returns the root object
	    // it produced.
	    DefaultHandler handler = new TitleBlockDescriptorSAXHandler();

	    // Use the default (non-validating) parser, without external entities
	    SAXParserFactory factory = SAXParserFactory.newInstance ();
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    SAXParser saxParser = factory.newSAXParser ();
	    saxParser.parse( f, handler);

	    Object tbdo =  ((TitleBlockDescriptorSAXHandler)handler).getObject();
	    // A parsed root of any other class is treated as a failed read.
	    if (!(tbdo instanceof TitleBlockDescriptor)) {	
		return null;
	    }

	    // do bitmap ops
	    TitleBlockDescriptor tbd = (TitleBlockDescriptor)tbdo;

	    // now XML load doesn't hook up to the TitleBlockDescriptorTextLine's so do it here
	    tbd.addTextLineLinksToDescriptorItemsByRefIds();

	    // The bitmap is reloaded only when asked, after the text line links are restored.
	    if (loadBitmap) {
		tbd.reconstructBitmapsAfterLoad();
	    }
	    return tbd;
	} catch (Exception e) {
	    // Any failure while parsing or linking returns null after one log line.
	    file_reading_error = true;
	}

	if (file_reading_error) {
	    DebugOutput.println("readXMLData unable to load xml file " +name
				+ " from indir " + indir);
	}
	return null;
    }

		

    // the path is $TITLEBLOCKDIR/indir/name.txt
    public static TitleBlockDescriptor readXMLDataAndDisplay(String indir, String name)
    {
	// Loads with the bitmap, because the display calls that follow view each line and item.
	TitleBlockDescriptor tbd = readXMLData(indir, name, true);
	if (tbd != null) {
	    tbd.showDescriptorItemsSimple();
	}
	return tbd;
    }

    /**
     * Rebuilds m_orig_side_bitmap from <drawing dir>/<side name>/<side prefix><base
     * name>.<extension>, where the side name and prefix are looked up by m_drawing_side_index. If
     * the image cannot be loaded, the method returns early, leaving the bitmap and the line clips
     * as they were.
     */
    public void reconstructBitmapsAfterLoad()
    {
 	String drawing_side_name = TitleBlockItem.DRAWING_SIDE_NAMES[m_drawing_side_index];
	String drawing_name = new String 
	 (TitleBlockItem.DRAWING_SIDE_PREFIX_NAMES[m_drawing_side_index]+m_base_name);
	
	// load bitmap from file system
	String bitmap_file_pathname = new String 
  	     (TitleBlockItem.getDrawingDirectory()
	      +"/"+drawing_side_name
	      + "/" + drawing_name
	      + "."+TitleBlockItem.getDrawingExtension());
	
  	Bitmap side_bitmap = Util.loadImageReturnBitmap(bitmap_file_pathname);
	if (side_bitmap == null) {
	    DebugOutput.println("could not load a bitmap from "+bitmap_file_pathname);
	    return;
	}
	
	// The bitmap is stored before the loop below, so every text line sets its clip after the new
	// bitmap is in place.
	m_orig_side_bitmap = side_bitmap;
	
        // set bitmap clips for all descriptor text line items
        Enumeration item_iterator = m_title_block_descriptor_text_line_list.elements();
        while(item_iterator.hasMoreElements()) {
            TitleBlockDescriptorTextLine tbdtl =
		(TitleBlockDescriptorTextLine)item_iterator.nextElement();
	    tbdtl.setBitmapClip(true);
	}
    }

    /**
     * Places each text line and then each item at its true upper-left location before viewing it,
     * so everything is drawn in the same coordinates.
     */
    public void showDescriptorItemsSimple()
    {
	// recurse along the line of TBDTextLines
	Enumeration iterator = m_title_block_descriptor_text_line_list.elements();
	
	while ( iterator.hasMoreElements()) {	 
            TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine) 
		iterator.nextElement(); 
	    tbdtl.setShowULLoc(tbdtl.m_true_ul_x,tbdtl.m_true_ul_y );
	    tbdtl.view();
       } 
	
	
	// recurse along the line of TBDItems
	iterator = m_title_block_descriptor_item_list.elements();
	
	while ( iterator.hasMoreElements()) {	 
            TitleBlockDescriptorItem tbdi =
		(TitleBlockDescriptorItem) iterator.nextElement(); 
	    tbdi.setShowULLoc(tbdi.m_true_ul_x, tbdi.m_true_ul_y);
	    tbdi.view();
       } 
    }
    
    // just show the text line info
    public void showTextLinesSimple()
    {
	// recurse along the line of TBDTextLines
	Enumeration iterator = m_title_block_descriptor_text_line_list.elements();
	
	// Like showDescriptorItemsSimple, but without the items; the manual segmentation session uses
	// this to show only the lines.
	while ( iterator.hasMoreElements()) {	 
            TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine) 
		iterator.nextElement(); 
	    tbdtl.setShowULLoc(tbdtl.m_true_ul_x,tbdtl.m_true_ul_y );
	    tbdtl.view();
       } 
    }

    /**
     * Builds a line from a box and an orientation and adds it unless an equal line is already in
     * the list. The returned line is the new object in either case.
     */
    public TitleBlockDescriptorTextLine addDescriptorTextLine(BoundingBox bbox,
					      int orientation)
    {
	// create new TBDTextLine item
	TitleBlockDescriptorTextLine tbdtl = new   
	    TitleBlockDescriptorTextLine(this, bbox, orientation);

	// Sets the display location from the line's true upper-left corner before the line is added to
	// the list.
	tbdtl.setShowULLoc(tbdtl.m_true_ul_x,tbdtl.m_true_ul_y );

	if (tbdtl != null) {
	    if (!m_title_block_descriptor_text_line_list.contains(tbdtl)) {
		m_title_block_descriptor_text_line_list.add(tbdtl);
	    }
	} 

	return tbdtl;
    }
    
    /**
     * Same as the method above, but the line is built from the host item instead of an
     * orientation.
     */
    public TitleBlockDescriptorTextLine addDescriptorTextLine(BoundingBox bbox, TitleBlockItem host_tbi)
    {
	// create new TBDTextLine item
	TitleBlockDescriptorTextLine tbdtl =
	    new TitleBlockDescriptorTextLine(this, bbox, host_tbi);

	tbdtl.setShowULLoc(tbdtl.m_true_ul_x,tbdtl.m_true_ul_y );
	
	if (!m_title_block_descriptor_text_line_list.contains(tbdtl)) {
	    m_title_block_descriptor_text_line_list.add(tbdtl);
	}

	return tbdtl;
    }


    public void addDescriptorItem(TitleBlockDescriptorItem tbdi)
    {
	// Skips an item the list already contains.
	if (!m_title_block_descriptor_item_list.contains(tbdi)) {
	    m_title_block_descriptor_item_list.add(tbdi);
	}

    }

    public void addDescriptorItemWithoutChecking(TitleBlockDescriptorItem tbdi)
    {
	// No duplicate check; meant for callers that already know the item is new, such as bulk
	// loading.
	m_title_block_descriptor_item_list.add(tbdi);
    }
    

    // return deep returned values
    // floats
    public float[][] deliverTextFeaturesAsArrayOfObservationVectors()
    {
	// Gives one row per text field, in item-list order, with m_text_feature_vector_length columns,
	// and clamps negative values to 0. For example, a feature vector {-0.2, 0.9, 0, 1} becomes the
	// row {0, 0.9, 0, 1}. The row order matches returnGroundtruthTextFieldLabeling.
	DList text_field_tbdis = getDescriptorItemsOfTypeTextField();
	
	// convert to array of observation vectors, clamped at zero.
	Enumeration iterator = text_field_tbdis.elements();
	
	float[][] observation_vectors = new float[text_field_tbdis.size()][m_text_feature_vector_length];
	int tbdi_index = 0;
	
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem) iterator.nextElement();
	
	    for (int label_index = 0; label_index < m_text_feature_vector_length; label_index++) {
		float tbdi_feature_value = tbdi.m_text_feature_vector[label_index];
	
		observation_vectors[tbdi_index][label_index] = Fmath.max(0.0f,tbdi_feature_value);
	    }
	    tbdi_index++;	
	}
	return observation_vectors;
    }

    // these need to be in roughly the same order as the labelings in m_i_*_label_index constants
    public static int TBDI_LABEL_SET_LENGTH = 5;
    /**
     * Label indexes run from 0 to 4, with Irrelevant last. The statistics methods use a field's
     * label directly as an array index, so labels must stay below TBDI_LABEL_SET_LENGTH.
     */
    public static String TBDI_LABEL_SET[]       = 
	{"DrawingTitleIndicator", "DrawingTitle", "DrawingNumberIndicator", "DrawingNumber", "Irrelevant"};
    /**
     * Short names, in the same order as TBDI_LABEL_SET.
     */
    public static String TBDI_LABEL_SET_SHORT[]       = 
	{"DTI","DT","DNI","DN","IRREL"};
    
    /**
     * Item type codes returned by getType(). Features and labels are computed only for text
     * fields; text columns only group lines when the fields are rebuilt.
     */
    public static int TBDI_TYPE_TEXT_COLUMN = 0;
    public static int TBDI_TYPE_ENCLOSED_TEXT = 1;
    public static int TBDI_TYPE_TEXT_FIELD = 2;

    /**
     * runs stage 2 on each descriptor in the "xmls" directory and writes it back there.
     */
    public static void takeTBDsToStage2UpdateXMLFiles(String[] base_name_array)
    {
	// Reads each descriptor from "xmls", runs stage 2 and writes it back to "xmls", without
	// loading bitmaps.
	for (int i = 0; i<=base_name_array.length-1; i++) {
	    String base_name = base_name_array[i];
	    takeTBDToStage2UpdateXMLFile("xmls","xmls",base_name,false);
	}
    }

    public static void takeTBDsToStage2UpdateXMLFiles(String indir, String outdir, String[] base_name_array, int start, int end)
    {
	// Runs stage 2 over names start to end, both inclusive, reading from indir and writing to
	// outdir.
	for (int i = start; i<=end; i++) {
	    String base_name = base_name_array[i];
	    takeTBDToStage2UpdateXMLFile(indir,outdir,base_name,false);
	}
    }


    //  input and output dirs both relative to the $TITLEBLOCKDIR drawing directory
    public static TitleBlockDescriptor takeTBDToStage2UpdateXMLFile(String indir, String outdir, String base_name, boolean loadBitmap)
    {
	TitleBlockDescriptor tbd;

	// Returns null when the read fails, so nothing is written; otherwise stage 2 runs, the result
	// is written to outdir, and the updated descriptor is returned.
	try {
	    tbd = readXMLData(indir, base_name, loadBitmap);
	} catch(Exception e) {
	    DebugOutput.println("unable to read file " + base_name + " in indir " + indir);
	    return null;
	}
	if (tbd!= null) {
	    tbd.takeTBDToStage2();
	    tbd.outputXMLFile(outdir);
	}
	return tbd;
    }

    public static void setupPrimOcr(String jobname)
    {
	// Creates the default OCR template first, because the job below is created with that
	// template's name.
	PrimOcrJobSubmission.createDefaultTemplate();

	// submit a job to the OCR for the images
	PrimOcrJobSubmission.createOcrJob(
	    "pdajob", PrimOcrJobSubmission.getOcrTemplateName());
    }

    public static void clearPrimOcr(String jobname)
    {
	// Removes the OCR output, the images and then the named job.
	PrimOcrJobSubmission.deleteOcrFiles();
	PrimOcrJobSubmission.deleteImages();
	PrimOcrJobSubmission.deleteOcrJob(jobname);
    }

    /**
     * assumes two steps
     * 1) created bitmaps for the text line stuff in the tbd and saved them to this.images
     * 2) manually created OCR files from the images
     * this does
     * 1) merge in the text from the ocrs
     * 2) manufactures text fields
     * 3) run the features on the text fields
     * 4) merge in the features into the text field descriptors.
     */

    public void takeTBDToStage2()
    { 
	// mappings between text line number / bounding box and ocr text
	assignIdToTextLines();

	// ocr results are read from the OCR image directory
	mergeInOcrResults(PrimOcrJobSubmission.getImageDir());

	// manufacture new text fields
	createHypotheticalTextFields();

	// features routine	
	updateTextFieldTBDIsWithTextFeatures();
	// Labeling runs last because it sorts and thresholds the feature values computed just before
	// it. The field rebuild must come before the scoring, since it throws away all earlier text
	// fields along with their features and labels.
	analyzeFeatures();
    }

    /**
     * Has slashes at both ends so that a base name can be appended straight to the drawing
     * directory plus this string.
     */
    public static String GRD_TRUTH_DIRECTORY_NAME = "/grdtruth/";

    public static void saveAllDescriptorsTextLineImages(String from_dir, String base_name_array[])
    {
	// Reads every descriptor in from_dir with its bitmap and saves its line images.
	for (int i=0; i<base_name_array.length;i++) {
	    String base_name = base_name_array[i];
		
	    saveDescriptorTextLineImages(from_dir,base_name);
	}
    }

    public static void saveDescriptorsTextLineImages(String from_dir, String base_name_array[], int start, int end)
    {
	// Inclusive range of names.
	for (int i=start; i <= end; i++) {
	    String base_name = base_name_array[i];	    
	    saveDescriptorTextLineImages(from_dir,base_name);
	}
    }

    public static void saveDescriptorTextLineImages(String from_dir, String base_name)
    {
	// The bitmap is needed, because each line image is taken from it; a failed read saves nothing.
	TitleBlockDescriptor tbd = readXMLData(from_dir, base_name, true);

	if (tbd!=null) {
	    tbd.saveTextLineImages();
	}
    }


    /**
     * the images are saved using the side prefix and base name, followed by
     * the text line index, like titan1_4.tif
     */
    public void saveTextLineImages()
    { 
	// Each file is named <OCR image dir><side prefix><base>_<i>.tif, where i is the line's
	// position in the text line list. mergeInOcrResults reads <same prefix>_<i>.txt by the same
	// position, so the list order must not change between saving and merging.
	String bitmap_file_prefix = 
	     PrimOcrJobSubmission.getImageDir()+TitleBlockItem.DRAWING_SIDE_PREFIX_NAMES[m_drawing_side_index]+m_base_name;

	Enumeration iterator = getTextLines().elements();
	int i=0;
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)iterator.nextElement();
	    Bitmap bm = tbdtl.getBitmap();
	    // images are rotated 
	    if (tbdtl.m_dominant_orientation == Geometry.VERTICAL) {
		// Vertical lines are turned with rotate90 before saving; horizontal ones are saved as they
		// are.
		bm = bm.rotate90(0);
	    }
	    // Every image gets a 25-pixel border before it is saved.
	    Bitmap bitmap = Bitmap.padBitmapwithBorder(bm,25);
	    String item_name = new String (bitmap_file_prefix +"_"+i+".tif");			
	    Util.saveAwtImage(item_name,bitmap.getAwtImage2());
	    i++;
	}	
    }

    // reads one ocr text file per text line from ocr_dir and deletes it afterwards
    public void mergeInOcrResults(String ocr_dir)
    {
	// For the i-th text line it reads <ocr_dir><side prefix><base>_<i>.txt. The first line is
	// trimmed, each later line is trimmed and joined on with one space, and any character that is
	// not a letter, digit, punctuation mark or whitespace is removed. For example, " A-1 " and
	// "SHEET 2" become "A-1 SHEET 2". The text file is deleted once the text has been stored.
	DebugOutput.println("Merging ocr results for "+m_base_name);


	String drawing_name = new String 
	(TitleBlockItem.DRAWING_SIDE_PREFIX_NAMES[m_drawing_side_index]+m_base_name);

	Enumeration iterator = getTextLines().elements();
	int i=0;

	while(iterator.hasMoreElements()){
	    TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)iterator.nextElement();		    
	    String txt_file_name = ocr_dir + drawing_name + "_" +i+".txt";
	    // i is advanced before the file is read, so a missing or empty file still uses up its
	    // index and later lines stay matched to their own files.
	    i++;

	    String text="";
	    BufferedReader br = null;
	    try
	    {
		br = new BufferedReader(new FileReader(txt_file_name));
		// An empty file is closed and kept on disk, and the line keeps whatever OCR text it had
		// before.
		if ( (text = br.readLine())==null) {
		    DebugOutput.println("Empty ocr file "+txt_file_name);
		    br.close();
		    continue;		    
		}				
		text = text.trim();
		
		String lineText;
		
		while( (lineText = br.readLine())!= null)
		    {      lineText = new String( lineText.getBytes(), "UTF-8" );
		    lineText = lineText.trim();
		    text = text+" "+lineText;		    
		}
		
		text = text.trim();				
		// In Java regular expressions, \p{Alnum}, \p{Punct} and \s are ASCII classes by default,
		// so non-ASCII characters are removed as well.
		String pattern="[^\\p{Alnum}\\p{Punct}\\s]";
		text = text.replaceAll(pattern,("")); 
		
		tbdtl.setOCRText(text);				
		
		br.close();
		File  file = new File(txt_file_name);			
		// The file is deleted only after the text has been set, so a file that fails to read stays
		// on disk.
		file.delete();
	    }				
	    catch(Exception e)
	    {        if (br != null) {
		    // On any error the reader is closed and the line keeps its earlier text; the loop goes
		    // on with the next line.
		    try { br.close(); } catch (IOException e2) {}
		}
		System.out.println(e.getStackTrace());
	    System.out.println("Error reading "+txt_file_name );		 
	    }
	}
    }

    /**
     * ocr, features routine
     */
    public void createHypotheticalTextFields()
    {
	// start over with the text fields
	removeDescriptorItemsOfType(TBDI_TYPE_TEXT_FIELD);

	// put in each text line not associated with a TBDI_of_TYPE_TEXT_COLUMN
	// a text line descriptor in a DList into a TBDIofTYPE_TEXT_FIELD
	Enumeration it = getTextLines().elements();
	// Throws away all existing text fields and rebuilds them. Each line that is not in a text
	// column becomes a one-line field, then each text column becomes one field holding all of its
	// lines. For example, lines L0 to L4 with a column holding L1 and L2 give the fields {L0},
	// {L3}, {L4} and {L1, L2}.
	while (it.hasMoreElements()) {

	    TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)it.nextElement();

	    // With false, the line only drops its links to text fields; its link to a text column
	    // stays, so the hasAssociationOfType test below still sees it.
	    tbdtl.removeAssociatedTextFields(false);

	    // Lines inside a column are skipped here, because the column pass below puts them into one
	    // field.
	    if (!tbdtl.hasAssociationOfType(TBDI_TYPE_TEXT_COLUMN)) {
		DList txtLns = new DList();
		txtLns.add(tbdtl);
		TitleBlockDescriptorItem tbdi = new TitleBlockDescriptorItem(this,TBDI_TYPE_TEXT_FIELD, txtLns, null);
		addDescriptorItem(tbdi);
	    }
	}

	// make sure no orphans hanging around
	this.removeEmptyDescriptorItems();

	// scan through all items in existing text columns
	it = getDescriptorItemsOfType(TBDI_TYPE_TEXT_COLUMN).elements();
	// getDescriptorItemsOfType returns a separate list, so adding new fields inside this loop does
	// not change what is iterated.
	while (it.hasMoreElements()) {
	    // found a text column
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)it.nextElement();
	    // make one text field out of all the lines of the column
	    DList txtLns = new DList();

	    Enumeration it2 = tbdi.getTextLines().elements();
	    while(it2.hasMoreElements()) {
		// found a text descriptor line in a text column
		TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)it2.nextElement();
		txtLns.add(tbdtl);		
	    }
	    // The column item stays in the descriptor; the new field only shares its lines.
	    tbdi = new TitleBlockDescriptorItem(this,TBDI_TYPE_TEXT_FIELD, txtLns, null);
	    addDescriptorItem(tbdi);
	}
    }

    /**
     * keyword features and regular expression features; together they make up
     * the text feature vector of each text field.
     */

    public static int m_i_num_keyword_features = 3;
    /**
     * Names of feature slots 0 to 2, the keyword features; regexp_feature_name_array names slot 3.
     */
    public static String keyword_feature_name_array[] = 
    {"KW_DTI", "KW_DT", "KW_DNI" };

    /**
     * One regular-expression feature, which fills the last slot of the feature vector.
     */
    public static int m_i_num_regexp_features = 1;
    public static String regexp_feature_name_array[] = 
    {"RE_DN" };
	
    /**
     * Gives 3 + 1 = 4 slots. It is computed once when the class is initialized, so changing the
     * two counts later does not resize the feature arrays.
     */
    public static int m_text_feature_vector_length = m_i_num_keyword_features + m_i_num_regexp_features;

    /**
     * A token shorter than MINTOKENLENGTH after cleanup is ignored. A text shorter than
     * MINLINELENGTH, or longer than the max length passed for a feature, scores 0.
     * getMaxNameLenFromGrdTruth overwrites MAXNAMELENGTH and MAXNUMBERLENGTH.
     */
    public static int MINTOKENLENGTH = 2;
    public static int MINLINELENGTH = 5;
    public static int MAXNUMBERLENGTH = 10;
    public static int MAXNAMELENGTH = 80;
    public static int MAXNAME_IDLENGTH = 15 ;
    public static int MAXNUMBER_IDLENGTH = 15 ;

    public static int MAXDISTANCE = 2;
	
    /**
     * keyword lists and the number pattern used for the text features;
     * the title keywords are read from files.
     */
    public static class TextFeatureSpec extends PPDRoot
    {
	/**
	 * Number-indicator keywords. The "should have" list is matched against every token of a text
	 * and the "must have" list only against its last token.
	 */
	public static  String[] m_number_indicator_should_have = {"sheet","drawing","number","no"}; 
	public static  String[] m_number_indicator_must_have = {"drawing","number","no","sheet"}; 

	/**
	 * Title-indicator keywords, used with the same split between every token and the last token.
	 */
	public static  String[] m_title_indicator_should_have = {"sheet","drawing","title","name","contents"};
	// we think it is likely that "title" will be in the string
	public static  String[] m_title_indicator_must_have = {"title","name","contents"};

	/**
	 * Stay null until the constructor or generateKeywordsFiles reads them from the keyword files;
	 * they are static, so every spec and descriptor shares them.
	 */
	public static String[] m_title_should_have = null;
	
	public static  String[] m_title_must_have = null; 
	
	// a number
	public static  String  m_numberPattern =   "(^\\w{1,3}?((-|[.]|\\s)\\d+)?(-|[.]|\\s)?\\d+\\w?)|(index)";		
                  
	/**
	 * Names of the title keyword files, looked up under m_title_keywords_dir.
	 */
	public static  String m_title_should_have_file_name = "tshs.txt";	
	/**
	 * Computed once when the class is initialized, from the drawing directory of that moment.
	 * setTitleKeyWordsDirectory and resetTextFeatureSpec replace it later.
	 */
	public static  String  m_title_keywords_dir = TitleBlockItem.getDrawingDirectory() +
	       "/grdtruth/";

	public  static  String m_title_must_have_file_name = "tmhs.txt";	
	
	/**
	 * Creating a spec has a side effect: it loads both title keyword files into the static arrays
	 * that every spec shares. If either file is missing it throws a plain Exception, so the
	 * caller's spec reference stays unset.
	 */
	public  TextFeatureSpec() throws Exception{
	    File f1 = new File(m_title_keywords_dir+m_title_should_have_file_name  );
	    File f2 = new File(m_title_keywords_dir+m_title_must_have_file_name  );
	    // The non-short-circuit | gives the same result as || here, because both operands are
	    // plain exists() checks.
	    if ((!f1.exists())| (!f2.exists()) ) {
		DebugOutput.print(" title keywords files " + m_title_should_have_file_name +" or  " +
				  m_title_must_have_file_name + " do not exist under " + m_title_keywords_dir +
				  ".  Copy the two files to this directory or call TextFeautreSpec.generateKeywordsFiles first!!");			
		throw new  Exception();
	    }
		
	    m_title_should_have = readWordsFromFile(m_title_keywords_dir+m_title_should_have_file_name);
	    m_title_must_have = readWordsFromFile(m_title_keywords_dir+m_title_must_have_file_name);
		
	}
	/**
	 * Chooses training names by training_type (see getTrainingBaseNameArray), rebuilds both
	 * keyword files under the new directory, and reloads the static arrays from them, so scores
	 * computed afterwards use the new lists.
	 */
	public static void generateKeywordsFiles(int training_type, String title_keywords_subdir) {
	    setTitleKeyWordsDirectory(title_keywords_subdir);
	    String tbns[] = getTrainingBaseNameArray(training_type);

	    generateTitleShouldHaveFileFromGrdTruth(tbns);
	    generateTitleMustHaveFileFromGrdTruth(tbns);
		
	    m_title_should_have = readWordsFromFile(m_title_keywords_dir+m_title_should_have_file_name);
	    m_title_must_have = readWordsFromFile(m_title_keywords_dir+m_title_must_have_file_name);
	}
	
	
	/**
	 * Collects every cleaned token of the first line, the title, of each ground truth file into a
	 * sorted set without duplicates, and writes one token per line. For example, "Floor Plan -
	 * Level 2" gives floor, level and plan; "-" and "2" clean to empty strings and are dropped.
	 * Truth files come from <drawing dir>/grdtruth/, while the output goes under
	 * m_title_keywords_dir.
	 */
	private static  void generateTitleShouldHaveFileFromGrdTruth(String base_name_array[])
	{
    	    String truth_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						 + GRD_TRUTH_DIRECTORY_NAME
						 );		

	    TreeSet  names= new TreeSet();
	    String token="";
	    int i =0;

	    for (i=0; i<base_name_array.length;i++) {
		String base_name = base_name_array[i];
		try {

		    File f1 = new File(truth_file_pathname+base_name+".txt");
		    // some deficient tbds
		    if (!f1.exists()) {
			// disregard missing files
                        continue;
		    }
		    BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname+base_name+".txt"));
		    String txtLine= br.readLine();
		    txtLine = (txtLine == null) ? "" : txtLine.trim();
		    
		    StringTokenizer st = new StringTokenizer(txtLine);
		    while (st.hasMoreTokens()) {				
			token = st.nextToken();
			token = token.toLowerCase();
			// "\W*" removes every non-word character, so "no." becomes "no".
			token = token.replaceAll("\\W*","");
			// A token made only of digits becomes empty, for example "12", while "a12" is kept.
			token = token.replaceAll("\\b(\\d+)\\b","");

			if (token.length()>=MINTOKENLENGTH) {
			    names.add(token);
			}
		    }
		    
		    br.close();
		    		    
		} catch (Exception e) {
		    System.out.println(e.getStackTrace());
		}
	    }
	    
	    try {

                String should_have_filename = new String(m_title_keywords_dir+m_title_should_have_file_name);
                
                BufferedWriter bw = new BufferedWriter(new FileWriter(should_have_filename));
		// The TreeSet already holds the tokens sorted and without duplicates, so the file comes
		// out sorted too.
		Object[] oa = names.toArray();
		String[] sa = new String[oa.length];

		
		for(i=0;i<oa.length;i++) {
		    sa[i] =  oa[i].toString();
		    bw.write(sa[i]);
		    bw.newLine();
		}

		bw.close();
	    } catch (IOException e) {
		e.printStackTrace();   
	    }
	}

	/**
	 * Same as the should-have file, but only the last token of each title is kept. For example,
	 * "Floor Plan Level 2" ends in "2", which cleans to an empty string and adds nothing, while
	 * "Site Plan" adds "plan".
	 */
	static public void  generateTitleMustHaveFileFromGrdTruth(String base_name_array[])
	{
    	    String truth_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						 + GRD_TRUTH_DIRECTORY_NAME
						 );		

	    TreeSet  names= new TreeSet();
	    String token="";

	    for (int i=0; i<base_name_array.length;i++) {
		String base_name = base_name_array[i];
		try {

		    File f1 = new File(truth_file_pathname+base_name+".txt");
		    // some deficient tbds
		    if (!f1.exists()) {
			// disregard missing files
                        continue;
		    }
		    BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname+base_name+".txt"));
                    
		    String txtLine= br.readLine();
		    txtLine = (txtLine == null) ? "" : txtLine.trim();
		    
		    StringTokenizer st = new   StringTokenizer(txtLine);
		    
		    // only the last word of the title is kept
		    while (st.hasMoreTokens()) {				
			token = st.nextToken();
		    }
		    token = token.toLowerCase();
		    token = token.replaceAll("\\W*","");
		    token = token.replaceAll("\\b(\\d+)\\b","");
		    
		    if (token.length()>=MINTOKENLENGTH) {
			names.add(token);
		    }
		    
		    br.close();
		    
		} catch (Exception e) {
		    System.out.println(e.getStackTrace());
		}
	    }
	    
	    try {
                String must_have_filename = new String(m_title_keywords_dir+m_title_must_have_file_name);
                
                BufferedWriter bw = new BufferedWriter(new FileWriter(must_have_filename));
		Object[] oa = names.toArray();
		String[] sa = new String[oa.length];

		
		for(int i=0;i<oa.length;i++) {
		    sa[i] =  oa[i].toString();
		    bw.write(sa[i]);
		    bw.newLine();
		}

		bw.close();
	    } catch (IOException e) {
		e.printStackTrace();   
	    }
	}

	/**
	 * For each name, reads the first non-blank line of <datdir>/<base>.dat, splits it on '|' into
	 * id, number, side and title, and writes the title and then the number to <outdir>/<base>.txt.
	 * Title first and number second is the layout every ground truth reader here expects.
	 */
	public static  void generatePlans2GrdTruth(String datdir, String outdir, String base_name_array[], int start, int end)
	{
	    String truth_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						  + 
						 "/"
						 +outdir + "/"
						 );	
	    
	    String dat_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						  + 
						 "/"
						 +	datdir+ "/"
						 );		

	    String token="";

	    for (int i=start; i <= end; i++) {
		String base_name = base_name_array[i];
		try {
		    BufferedReader br;
		    File f1 = new File(dat_file_pathname+base_name+".dat");
		    // some deficient tbds
		    if (!f1.exists()) {
			DebugOutput.println(dat_file_pathname+base_name+".dat"+" does not exist");
                        continue;
		    }
		    br = new BufferedReader(new FileReader(dat_file_pathname+base_name+".dat"));
                    
		    String txtLine;
		    
		    BufferedWriter bw = null;
		    try {

		    while( (  (txtLine = br.readLine().trim())).equals("")) {
		    }

		    if (!txtLine.equals("")) {
			StringTokenizer st = new   StringTokenizer(txtLine,"|");
			
			// id
			token = st.nextToken();
			// Only the second and fourth fields are kept; the id and the side are read past and
			// dropped.
			String number = st.nextToken();
			token = st.nextToken(); // side
			String title = st.nextToken();
			
			bw = new BufferedWriter(new FileWriter(truth_file_pathname+base_name+".txt"));
			bw.write(title);
			bw.newLine();
			bw.write(number);
		    }

		    } finally {
			// Both streams are closed in finally, so an error in parsing the line still releases
			// the files.
			if (bw != null) {
			    bw.close();
			}
			br.close();
		    }
		    
		} catch (Exception e) {
		    System.out.println(e.getStackTrace());
		}
	    }
	    
	}


	/**
	 * Index 0 returns the whole name array in its own order. Index 1 takes the first length/2
	 * names and index 2 the names at even positions, both returned sorted and without duplicates.
	 * For example, with 5 names, index 1 gives positions 0 and 1, and index 2 gives 0, 2 and 4.
	 * Any other index gives an empty array.
	 */
	public static  String[] getTrainingBaseNameArray(int index) 
	{
	    String base_name_array[] = TitleBlockItem.m_base_name_string_array;

	    TreeSet tns = new TreeSet();
		
	    if (index==0) {
		return base_name_array;
	    }

	    for (int i=0; i<base_name_array.length; i++) {
		if (index==1 && i < base_name_array.length/2) {
		    tns.add(base_name_array[i]);
		} else if (index==2 && (i%2 ==0)) {
		    tns.add(base_name_array[i]);
		}
	    }	

	    Object[] oa = tns.toArray();
	    String[] sa = new String[oa.length];

	    for(int i=0;i<oa.length;i++) {
		sa[i] =  oa[i].toString();
	    }			
	    return sa;
	} 

	/**
	 * replaceAll takes a regular expression, so the dot in ".tif" matches any character;
	 * "titan1.tif" becomes "titan1".
	 */
	public static String[] getBaseNameArrayFromImageDirectory()
	{
	    File dir = new File(TitleBlockItem.getDrawingDirectory() +"/images/");
	    String base_name_array[] = dir.list();			
	    for (int i=0; i<base_name_array.length; i++) {
		base_name_array[i]= base_name_array[i].replaceAll(".tif","");
	    }	
	    
	    return base_name_array;
	}


	public static  void setTitleKeyWordsDirectory(String dir)
       	{	    
    	    // The directory is relative to the drawing directory and ends in a slash, so file
    	    // names can be appended directly.
    	    m_title_keywords_dir = TitleBlockItem.getDrawingDirectory() + "/"+dir+"/";
	}

	/**
	 * Writes "<i> <title>" for each name to grdtruth/titles.txt. Missing files are skipped, but i
	 * still counts them, so the number on each line is the name's position in the array.
	 */
	public  static  void getAllTitleText(String base_name_array[])
	{
    	    String truth_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						 + GRD_TRUTH_DIRECTORY_NAME
						 );		
	    String out_file_name = new String(TitleBlockItem.getDrawingDirectory()
                                              +GRD_TRUTH_DIRECTORY_NAME+"titles.txt");
	    
	    try {
                BufferedWriter bw = new BufferedWriter(new FileWriter(out_file_name));
                for (int i=0; i<base_name_array.length;i++) {
		    String base_name = base_name_array[i];
                
                
		    File f1 = new File(truth_file_pathname+base_name+".txt");
		    // some deficient tbds
		    if (!f1.exists()) {
			// disregard missing files
                        continue;
		    }
		    BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname+base_name+".txt"));
		    String txtLine= br.readLine();
		    br.close();
		    txtLine = (txtLine == null) ? "" : txtLine.trim();
		    bw.write(i+" " + txtLine);
                    bw.newLine();
                    

                }

                bw.close();
            } catch(IOException e) {e.printStackTrace();}
	}

	/**
	 * Gathers the second line, the number, of every ground truth file into a sorted array without
	 * duplicates; files that fail to read are skipped.
	 */
	public  static  String[] getNumbersFromGrdTruth() 
	{	    	    
	    String base_name_array[] = TitleBlockItem.m_base_name_string_array;
	    
	    String truth_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						     + GRD_TRUTH_DIRECTORY_NAME
						     );		
	    
	    TreeSet  names= new TreeSet();
	    String token="";

	    for (int i=0; i<base_name_array.length;i++) {
		String base_name = base_name_array[i];
		try {	
		    BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname+base_name+".txt"));
		    String txtLine= br.readLine();
		    txtLine= br.readLine();
		    br.close();
		    if (txtLine != null) {
			txtLine = txtLine.trim();
			names.add(txtLine);
		    }
		    
		} catch (Exception e) {
		    System.out.println(e.getStackTrace());
		}
	    }

	    Object[] oa = names.toArray();
	    String[] sa = new String[oa.length];

	    for(int i=0;i<oa.length;i++) {
		sa[i] =  oa[i].toString();
	    }			
	    return sa;
		
	}

	/**
	 * Returns every whitespace-separated token of the file, sorted and without duplicates, or null
	 * if the file cannot be read. The reader is closed by try-with-resources on every path.
	 */
	public static String[] readWordsFromFile(String fn)
	{
	    try (BufferedReader br = new BufferedReader(new FileReader(fn))) {
                
                TreeSet names = new TreeSet();
                String txtLine;
                while((txtLine=br.readLine())!=null) {
		    txtLine = txtLine.trim();		
		    StringTokenizer st = new   StringTokenizer(txtLine);
		    
		    while (st.hasMoreTokens()) {				
			String token = st.nextToken();
			names.add(token);
		    }
                }
                
                Object[] oa = names.toArray();
                String[] sa = new String[oa.length];
                
                
                for(int i=0;i<oa.length;i++) {
		    sa[i] =  oa[i].toString();
		}			
                return sa;
	    }
	    catch(FileNotFoundException e)
		{e.printStackTrace();}
	    catch(IOException e)
		{e.printStackTrace();}
	    return null;
	}

	/**
	 * Prints each keyword list and the number pattern.
	 */
	public void describe()
	{
	    DebugOutput.print("TextFeatureSpec " + toString()+"\n");				

	    DebugOutput.print(" m_number_indicator_should_have:    ");
	    Util.printStringArray(m_number_indicator_should_have,false);

	    DebugOutput.print(" m_title_indicator_should_have:    ");
	    Util.printStringArray(m_title_indicator_should_have,false);

	    DebugOutput.print(" m_title_indicator_must_have:    ");
	    Util.printStringArray(m_title_indicator_must_have, false);

	    DebugOutput.print(" m_title_should_have:    ");
	    Util.printStringArray(m_title_should_have, false);

	    DebugOutput.print(" m_title_must_have:    ");
	    Util.printStringArray(m_title_must_have, false);

	    DebugOutput.println(" m_numberPattern:    " + m_numberPattern);

	}
	

    }
    
	
    // uses the current text feature spec, creating it first if needed
    public static void updateTBDsTextFieldTBDIsWithTextFeatures(DList tbd_list)
    {
	// Creates the shared spec on first use. If the keyword files are missing, creation fails, the
	// spec stays null and the features are left as they were.
	if (m_current_text_feature_spec==null) {
	    try {
		setCurrentTextFeatureSpec(new TextFeatureSpec());
	    } catch(Exception e) {e.printStackTrace();}
	}

	if (m_current_text_feature_spec==null) {
	    DebugOutput.println("no text feature spec, text features not updated");
	    return;
	}

	updateTBDsTextFieldTBDIsWithTextFeatures(tbd_list,m_current_text_feature_spec);
    }

    public static void updateTBDsTextFieldTBDIsWithTextFeatures(DList tbd_list, TextFeatureSpec tfs)
    {
	// Applies the spec to every descriptor in the list in turn.
	Enumeration iterator = tbd_list.elements();
	while (iterator.hasMoreElements()) {
	    TitleBlockDescriptor tbd = (TitleBlockDescriptor)iterator.nextElement();
	    tbd.updateTextFieldTBDIsWithTextFeatures(tfs);
	}
    }

    public void updateTextFieldTBDIsWithTextFeatures()
    {
	// Creates the shared spec on first use before scoring this descriptor's text fields.
	if (m_current_text_feature_spec==null) {
	    try {
		setCurrentTextFeatureSpec (new TextFeatureSpec());
	    } catch(Exception e) {e.printStackTrace();}
	}

	updateTextFieldTBDIsWithTextFeatures(m_current_text_feature_spec);
    }

    /**
     * there is not check here for if these really are TBDI_TYPE_TEXT_FIELD's not TBDI_TYPE_TEXT_COLUMN's
     */
    public void updateTextFieldTBDIsWithTextFeatures(TextFeatureSpec tfs)
    {
	// The spec is passed on, but the scores read the static keyword arrays of TextFeatureSpec, so
	// the spec takes effect only through what its constructor loaded into those arrays.
	DebugOutput.println("update text feature measurements for "+m_base_name);
	Enumeration iterator = getDescriptorItemsOfTypeTextField().elements();
	while (iterator.hasMoreElements()) {	  
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    updateTBDITextFieldWithTextFeatures(tbdi, tfs);
	}
    }

    /**
     * sets the feature scores from the keywords and the number pattern
     */
    public static void updateTBDITextFieldWithTextFeatures(TitleBlockDescriptorItem   tbdi, TextFeatureSpec tfs)
    {
	// Only text fields are scored; any other item type is logged and left unchanged.
	if (tbdi.getType()!= TBDI_TYPE_TEXT_FIELD) {
	    DebugOutput
		.println( "whoops, tried to compute features on a TitleBlockDescriptorItem of type " + tbdi.getType());
	    return;
	}
	
	// get candidate test string
	String ocr_text_string = tbdi.assembleOCRTextString();

	// An empty OCR string leaves the previous feature values as they were.
	if (ocr_text_string.length()>0) {
	    // four features one comparing the whole line against keys.
	    float score = calculateTextFeature(ocr_text_string, TextFeatureSpec.m_title_indicator_should_have,
					       TextFeatureSpec.m_title_indicator_must_have, MAXNAME_IDLENGTH);
	    // Slot 0 is the title-indicator score, checked against MAXNAME_IDLENGTH.
	    tbdi.m_text_feature_vector[0] = score;
	    
	    score = calculateTextFeature(ocr_text_string, TextFeatureSpec.m_title_should_have,
					 TextFeatureSpec.m_title_must_have, MAXNAMELENGTH);
	    // Slot 1 is the title score, using the keyword lists read from the files and
	    // MAXNAMELENGTH.
	    tbdi.m_text_feature_vector[1] = score;
	   
	    score = calculateTextFeature(ocr_text_string, TextFeatureSpec.m_number_indicator_should_have,
					 TextFeatureSpec.m_number_indicator_must_have, MAXNUMBER_IDLENGTH);
	    // Slot 2 is the number-indicator score, checked against MAXNUMBER_IDLENGTH.
	    tbdi.m_text_feature_vector[2] = score;
	    
	    score = calculateEditDistanceByReg(ocr_text_string, TextFeatureSpec.m_numberPattern,MAXNUMBERLENGTH );
            // Slot 3 is 1 or 0 depending on whether the text matches the number pattern.
            tbdi.m_text_feature_vector[3] = score;			
	}
    }
    
    
   /**
    * Recomputes one slot from the same arguments the update method uses, so a caller can score a
    * single feature without changing any item. An unknown index is logged and returns 0.
    */
   public static float calculateTextFeatureScore(
	String ocr_text_string, int feature_index)
   {
	if (feature_index == 0) 
	    return calculateTextFeature(ocr_text_string, TextFeatureSpec.m_title_indicator_should_have,
					TextFeatureSpec.m_title_indicator_must_have, MAXNAME_IDLENGTH);

	else if (feature_index == 1) 
	    return calculateTextFeature(ocr_text_string, TextFeatureSpec.m_title_should_have,
					TextFeatureSpec.m_title_must_have, MAXNAMELENGTH);
	else if (feature_index == 2) 
	    return calculateTextFeature(ocr_text_string, TextFeatureSpec.m_number_indicator_should_have,
					TextFeatureSpec.m_number_indicator_must_have, MAXNUMBER_IDLENGTH);

       else if (feature_index == 3) 
	    return calculateEditDistanceByReg(ocr_text_string, TextFeatureSpec.m_numberPattern,MAXNUMBERLENGTH );

	else {
	    DebugOutput.println("do not recognize feature_index " +feature_index);
	}
	return 0f;
    }

    /**
     * Returns 1 only when the trimmed text is at most maxlen characters and matches the whole
     * pattern, since String.matches needs a full match; otherwise it returns 0. For example, with
     * maxlen 10, "A-101" matches: "A" is the leading word characters, "-" the separator and "101"
     * the digits, so it scores 1. "drawing index" is 13 characters long and scores 0 without being
     * tested.
     */
    public static float calculateEditDistanceByReg(String test_string, String numberPattern, int maxlen)
    {
	boolean found = false;
	test_string = test_string.trim();
	if (test_string.length()<=maxlen)
	    
	    found = test_string.matches(numberPattern);
		
	if (found) {
            return 1.0f;
		
	} else {
	    return 0.0f;
	}       
    }

    /**
     * scores test_string against the keywords by the average normalized edit
     * distance of its tokens, averaged with the distance of its last token to
     * the must-have keywords if given; 1 is a close match, 0 none.
     */
    public static float calculateTextFeature(String test_string, String[] keywords, String[] mustHaveKeywords, int FEATURELENGTH)
    {
	// Works through the tokens, each lowercased with non-word characters and digit-only words
	// removed. For each kept token it adds the smallest edit distance to any keyword, and it also
	// adds the token's length; at the end it divides the first sum by the second. When a must-have
	// list is given, that ratio is averaged with the last token's best edit distance to the
	// must-have words divided by that token's length. The score is 1 minus the result, clamped to
	// the range 0 to 1.
	float length = 0;
	float result = 1;
	float distance=0; 
	String txtLine="";
	test_string = test_string.trim();

	// result starts at 1, so a text that is too short or too long scores 1 - 1 = 0.
	if (test_string.length()<MINLINELENGTH || test_string.length()>FEATURELENGTH)
	    return Fmath.max(0.0f, Fmath.min(1.0f, 1 - result));
	StringTokenizer st = new StringTokenizer(test_string);
	String token=null;

	 while (st.hasMoreTokens()) {			
	     token = st.nextToken().toLowerCase();
	     token = token.trim();
	     token = token.replaceAll("\\W*","");	    
	     token = token.replaceAll("\\b(\\d+)\\b","");	    
	     
	    if (token.length()>=MINTOKENLENGTH) {
		// Starts above any real distance so the first keyword always lowers it.
		int ed = MAXINTVALUE;
		
		for (int ii=0; ii<keywords.length;ii++) {
		    //edit distance
		    ed = Math.min(EditDistance.levenshteinDistance(keywords[ii],token),ed);
		}	
		// Distances are summed in characters and divided later by the total length of the kept
		// tokens. For example, "DRAWNG" against "drawing" gives distance 1 over length 6.
		distance+=  ed;
		length += token.length();
	    }
	}						 
	
	
	// 1 is the worst normalized value; it stays 1 when there is no must-have list or when the last
	// token is too short.
	float edMustHave = 1;
	
	//if there are mustHaveKeywords
	if (mustHaveKeywords!=null && token.length()>=MINTOKENLENGTH) {
	    //least edited word
            
	    for (int ii=0; ii<mustHaveKeywords.length;ii++) {
		// Normalized by the last token's length and kept at most 1 by the min with the running
		// value. For example, "drawng" against "drawing" gives 1/6.
		edMustHave = Math.min((float)EditDistance.levenshteinDistance(mustHaveKeywords[ii],token)/ token.length(),edMustHave);
		// An exact match cannot be improved on, so the scan stops.
		if (edMustHave==0) {
		    break;
		}
	    }		
	}
		
	// For example, "DRAWING NO." against the number-indicator lists: both tokens match exactly, so
	// the distance is 0 over a length of 9. The last token "no" also matches exactly, so the
	// result is (0 + 0) / 2 = 0 and the score is 1. "DRAWNG" gives (1/6 + 1/6) / 2, about 0.17, so
	// the score is about 0.83.
	if (length != 0 && mustHaveKeywords!=null) {
	    //calculate the average of edit distances
	    distance = distance/ length;
	    result = (distance + edMustHave)/2;
	} else if (length != 0) {
	    distance = distance/ length;
	    result = distance;
	} 
	
	// With no kept token, length stays 0, result stays 1 and the score is 0.
	return Fmath.max(0.0f, Fmath.min(1.0f, 1 - result));
    }


    /**
     * Console session: for each name it prompts for a title and then a number, each read as up to
     * 100 characters from standard input, and writes them as the two lines of grdtruth/<base>.txt,
     * overwriting any existing file.
     */
    public static void createEndResultGrdTruth(String base_name_array[])
    {
	String true_file_pathname = new String (TitleBlockItem.getDrawingDirectory()
						+ "/grdtruth/"	 );		
	
	char[] txtLine = (char[]) null;
	InputStreamReader br = new InputStreamReader(System.in);
	
	for (int i=0; i<base_name_array.length;i++) {
	    String base_name = base_name_array[i];
	    try {
		BufferedWriter bw = new BufferedWriter(
		new FileWriter(true_file_pathname+base_name+".txt"));
		
                System.out.println("input name for"+base_name);
		
		txtLine = new char[100];
		br.read( txtLine,0, 100 );
		String input = new String (txtLine);
		// The buffer is 100 characters filled with zero characters past the input; trim removes
		// those along with the newline, since it strips everything at or below a space.
		input = input.trim();
		bw.write(input,0,input.length());
		bw.newLine();
		
		
                System.out.println("input number");
		
		txtLine = new char[100];
		br.read( txtLine,0, 100 );
		input = new String (txtLine);
		input = input.trim();
		bw.write(input,0,input.length());		
		
		
		bw.close();
	    } catch (Exception e) {
		System.out.println(e.getStackTrace());
	    }
	}
	
    }

    /**
     * prints the ground truth of each drawing; enter 'x' to stop
     */
    public static void checkGrdTruth(String base_name_array[])
    {
     	// Prints each name with the title and number lines of its truth file, then waits for
     	// input; a first character of 'x' ends the loop.
     	String true_file_pathname = new String (TitleBlockItem.getDrawingDirectory()
						+ "/grdtruth/"	 );		
	
	char[] input = new char[5];
	InputStreamReader ir = new InputStreamReader(System.in);
	
	for (int i=0; i<base_name_array.length;i++) {
	    String base_name = base_name_array[i];
	    try {
		BufferedReader br = new BufferedReader(
		    new FileReader(true_file_pathname+base_name+".txt"));
		

                System.out.println(base_name);
                String txtLine = br.readLine();
		
                System.out.println(txtLine);
		
                txtLine = br.readLine();
		
		System.out.println(txtLine);
		
		br.close();
			
		ir.read(input);
		if (input[0]=='x') {
		    return;
		}
	    } catch (Exception e) {
		System.out.println(e.getStackTrace());
	    }
	}
    }
	
    /**
     * Finds the longest title and the longest number over all truth files and sets MAXNAMELENGTH
     * and MAXNUMBERLENGTH to 120% of them, using integer math. For example, a longest title of 47
     * characters gives 47*120/100 = 56. A file that fails to read only prints a stack trace.
     */
    public static void getMaxNameLenFromGrdTruth(String base_name_array[])
    {		
	String truth_file_pathname = new String (TitleBlockItem.getDrawingDirectory() 
						 + 
						 "/grdtruth/"
						 );		
	
	Hashtable table = new Hashtable();
	int jj=0;	
	int jj2 = 0;
	String token="";
	int maxlen = 0, maxlen2=0;
	
	
	
	for (int i=0; i<base_name_array.length;i++) {
	    String base_name = base_name_array[i];
	    try {	
		BufferedReader br = new BufferedReader(new FileReader(truth_file_pathname+base_name+".txt"));
		try {
		String txtLine= br.readLine();
		txtLine = txtLine.trim();
		if (txtLine.length()>maxlen) {
		    maxlen = txtLine.length();
		    jj=i;
		}
		txtLine= br.readLine();
		txtLine = txtLine.trim();
		if (txtLine.length()>maxlen2) {
		    maxlen2 = txtLine.length();
		    jj2=i;
		}
		
		} finally {
		    br.close();
		}
		    
	    } catch (Exception e) {
		System.out.println(e.getStackTrace());
		    
	    }
	}

	// These static limits change the length checks in the text features from then on.
	MAXNAMELENGTH = maxlen *120/100;
	MAXNUMBERLENGTH = maxlen2 *120/100;
    }

    // returns an array with each ground truth text in it
    public String[] updateGrdTruthText()
    {
	// Reads grdtruth/<base>.txt, title on the first line and number on the second, into an array
	// sized to the label set. Only the NAME_INDEX and NUMBER_INDEX slots are filled. It also
	// copies each text into the text field that carries the matching label. It returns null when
	// the file is missing or cannot be read.
	String truth_file_name =
	    new String(TitleBlockItem.getDrawingDirectory() +
		       "/grdtruth/"+m_base_name+".txt");

	String truth_text[] = new String[TBDI_LABEL_SET.length];

	File f1 = new File(truth_file_name);
	if (!f1.exists()) {
	    truth_text = null;
	    return truth_text;
	}

	
	try {	
	    BufferedReader br =  new BufferedReader( new FileReader(truth_file_name));
	    
	    // Title is first line, number is second line
	    String truthName = br.readLine(); 
	    String truthNumber = br.readLine(); 
			
	    br.close();
	    
	    truth_text[TitleBlockDescriptorItem.NAME_INDEX] = truthName;
	    truth_text[TitleBlockDescriptorItem.NUMBER_INDEX] = truthNumber;



	    //put the ground truth text in the descriptor for analyzeing results
	    Enumeration it = getDescriptorItemsOfTypeTextField().elements();
	    
	    while(it.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = 
		    (TitleBlockDescriptorItem) it.nextElement();
		if (tbdi.getTextFieldLabel()==
		    TitleBlockDescriptorItem.NAME_INDEX)  {
		    tbdi.setGroundTruthText(truthName);

		} else if (tbdi.getTextFieldLabel()==
			   TitleBlockDescriptorItem.NUMBER_INDEX)  {
		    tbdi.setGroundTruthText(truthNumber);
		}
	    }

	} catch (FileNotFoundException e1)
	    {truth_text = (String[]) null;
	    e1.printStackTrace();
	}catch (IOException e1) 
	    {truth_text = (String[]) null;
	    e1.printStackTrace();
	}
	return truth_text;
    }

    /**
     * For names from start up to, but not including, min(length, end), it sums for each label 0 to
     * 3 the edit distance between the lowercased ground truth and the OCR text, together with the
     * ground truth length. Fields without ground truth are skipped. Label 1 rows go to
     * titleocrs.txt and label 3 rows to numberocrs.txt. For example, truth "floor plan" against
     * OCR "f1oor plan" adds 1 to the score and 10 to the length, an error rate of 0.1.
     */
    public static void scoreOCRResults(String indir, int start, int end)						
    { 
	String[] name_array = TitleBlockItem.m_base_name_string_array;
	int[] score  = new int[4];
	int[] length = new int[4];
	int index =0;

	try {
            BufferedWriter bw = 
                new BufferedWriter(new FileWriter(TitleBlockItem.getDrawingDirectory()+"/" + "titleocrs.txt"));
            BufferedWriter bw2 = 
                new BufferedWriter(new FileWriter(TitleBlockItem.getDrawingDirectory()+"/"+"numberocrs.txt"));

	    for (int i=start; i<Math.min(name_array.length,end); i++) {
		
		TitleBlockDescriptor tbd;
		try {
		    tbd = readXMLData(indir,name_array[i],false);
		} catch(Exception e) {
		    DebugOutput.println("unable to read file " + name_array[i] + " in indir " + indir);
		    // An exception while reading ends the whole scoring run, while a null result only
		    // skips that name.
		    return;
		}
		if (tbd==null) {
		    DebugOutput.println("unable to read file " + name_array[i] + " in indir " + indir);
		    continue;
		}
		
		for (index =0; index<4;index++) {
		    Enumeration it = tbd.getTextFieldsOfLabel(index).elements();
		    
		    while (it.hasMoreElements()) {
			TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)it.nextElement();	    
			
			// check distance to ground truth text
			
			String ocrstr = tbdi.assembleOCRTextString();
			String grdtruth = tbdi.getGroundTruthText();
			
			if (grdtruth == null)
			    grdtruth = "";
			
			if (grdtruth.equals(""))
			    continue;
			
			length[index] += grdtruth.length();			
			
			grdtruth = grdtruth.toLowerCase();
			if (ocrstr == null)
			    ocrstr = "";
			ocrstr = ocrstr.toLowerCase();
			int distance = EditDistance.levenshteinDistance(grdtruth, ocrstr);
			score[index] += distance;
			if (index ==1) {
			    bw.write(name_array[i]+"\t"+grdtruth+"\t***\t"+ocrstr +"\t\t"+distance);
                            bw.newLine();
                            
			}
			
			if (index ==3) {
			    bw2.write(name_array[i]+"\t"+grdtruth +"\t***\t"+ocrstr+"\t\t"+distance); 
			    bw2.newLine();

			}
		    }
		}	
	    }
            bw.close();
            bw2.close();           
        } catch(IOException e) {e.printStackTrace();}
		
	// error rate = edit distance over the total number of ground truth characters
	for (index=0; index<4; index++) {
	    float error_rate =0;
	    
	    // Float division, so a label with no ground truth characters prints 0/0 as NaN.
	    error_rate = (float)score[index]/length[index];
	    System.out.println(TitleBlockBN.m_s_category_label_array_long[index]+" "+score[index] + " " +length[index] + " " + error_rate );
	}
    }
    


    public static void updateTBDXMLFilesWithManualSegmentationCorrection(String indir, String outdir, String[] base_name_array, int start, int end)
    {
	int i=0;
 	// end is clamped to the last valid index and used inclusively. The loop stops as soon as one
 	// file returns false, which happens when the user enters 'x' or reading the console fails.
 	end = Math.min(end, base_name_array.length-1);
	boolean ret;

	for (i=start; i<=end;i++) {
	    String base_name = base_name_array[i];
	    ret = updateTBDXMLFileWithManualSegmentationCorrection(indir,outdir,base_name);
	    if (ret==false)
		break;
	}
    }

    /**
     * Returns true for an unreadable descriptor, so the batch simply moves on. At the console it
     * asks for the field type (0 unknown, 1 known), then the true side index, then commit 'c',
     * exit 'x' or any other key to move on without saving.
     */
    public static boolean updateTBDXMLFileWithManualSegmentationCorrection(String indir, String outdir, String base_name)
    {
	TitleBlockDescriptor tbd;
	
	try {
	    // Loaded with the bitmap, because the lines are displayed for the user to judge.
	    tbd = readXMLData(indir,base_name,true);
	    if (tbd==null)
		return true;
	} catch(Exception e) {
	    DebugOutput.println("unable to read file " + base_name + " in indir " + indir);
	    return true;
	}

	
	// clear the control panel 
	((GraphicsViewer)Viewer.getDefaultViewer())
	    .getInteractionPane().clearDisplayObjects();
	
	//show the text lines	
	tbd.showTextLinesSimple();


	InputStreamReader br = new InputStreamReader(System.in);
	char[] input = new char[50];

	System.out.println("Processing "+base_name);

	int ret =0;
	try {
	    System.out.println("Assuming true file type " + tbd.m_true_field_type);
	    System.out.println("Enter '0' for unknown, '1' for known, anyother key for no change");
	    ret = br.read(input,0,input.length);
	    
	    String token = new String(input,0,ret).trim();
	    if  (token.equals("0")) {
		tbd.setTrueFieldType("unknown");
	    } else if (token.equals("1")) {
		tbd.setTrueFieldType("known");   
	    } 
	
	    System.out.println("Found Drawing side index (TOP = 0 LEFT = 1 RIGHT = 2 BOTTOM = 3, INDEX = 8");
	    System.out.println("" + tbd.getDrawingSideIndex());
	    System.out.println("True drawing side index");
	 
	    System.out.println("" + tbd.getTrueDrawingSideIndex());

            
	    System.out.println("Enter true drawing side index, Enter = keep true drawing side or same as found side");
	    ret = br.read(input,0,input.length);
	    
	    token = new String(input,0,ret).trim();
	    // The character class removes every non-word character except '-', so "-1" survives for
	    // parseInt while "2." becomes "2".
	    token = token.replaceAll("[\\W+&&[^-]]","");
	    
	    if (token.length()>0) {
		tbd.setTrueDrawingSideIndex(Integer.parseInt(token));
	    } else if (tbd.getTrueDrawingSideIndex()<0) {
		tbd.setTrueDrawingSideIndex(tbd.getDrawingSideIndex());	    
	    }	  


            
	    System.out.println("Enter 'c' to commit change");
	    System.out.println("Enter 'x' to exit");
	    System.out.println("Enter anyother key to return without commit");
	    
            ret = br.read(input,0,input.length);
	    
	    token = new String(input,0,ret).trim();
	    if (token.equals("c")) {
		tbd.outputXMLFile(outdir);
	    } else if (token.equals("x")) {
		return false;
	    }
	    
	} catch (IOException e1) {
	    e1.printStackTrace();
	    return false;
	} 
	return true;
    }

    public static void updateTBDXMLFilesWithManualClassifications(String indir, String outdir, String[] base_name_array, int start, int end)
    {
	int i=0;
	// Same batch pattern as above: end is clamped and inclusive, and a false result stops the
	// loop.
	end = Math.min(end, base_name_array.length-1);
 	boolean ret;
	for (i=start; i<=end; i++) {
	    String base_name = base_name_array[i];
	    ret = updateTBDXMLFileWithManualClassification(indir,outdir,base_name);
	    if (ret==false) {
		break;
	    }
	}
    }

    /**
     * Runs manualClassification on the descriptor, then writes it to outdir only on 'c'. Returns
     * false on 'x', so the batch stops, and true in every other case, including an unreadable
     * descriptor.
     */
    public static boolean updateTBDXMLFileWithManualClassification(String indir, String outdir, String base_name)
    {
	System.out.println("processing "+base_name);
	TitleBlockDescriptor tbd;
	
	try {
	    tbd = readXMLData(indir,base_name,true);
	    if (tbd==null)
		return true;
	} catch(Exception e) {
	    DebugOutput.println("unable to read file " + base_name + " in indir " + indir);
	    return true;
	}
	
	tbd.manualClassification();
	
	char[] input = new char[50];
	System.out.println("Enter 'x' to exit");
	System.out.println("Enter 'c' to commit");
	System.out.println("Enter anyother key to return without commit");
	InputStreamReader br = new InputStreamReader(System.in);
	
	int ret=0;
	try {
	    ret = br.read(input,0,input.length);
	} catch (IOException e1) {
	    e1.printStackTrace();
	}
	
	String token = new String(input,0,ret).trim();
	if (token.equals("x")) {
	    return false;
	} else if (token.equals("c")) {
	    tbd.outputXMLFile(outdir);
	}
	
	return true;
    }

 
    /**
     * Numbers the lines first, so the ids the user types match the ids printed. It gives up,
     * returning false, for descriptors marked unknown or for index sheets (side 8). For each of
     * labels 0 to 3 it prints the current line ids, reads new ids and regroups the fields.
     * Afterwards it clears out empty items, recomputes the features and reloads the ground truth
     * text.
     */
    public boolean manualClassification() 
    {
	// ---- label regrouping, manually select labelings
	System.out.println(m_base_name);

	// set ids, for futher computations.
	assignIdToTextLines();
	// pre processing
	((GraphicsViewer)Viewer.getDefaultViewer()).
	    getInteractionPane().
	    clearDisplayObjects();
	
	
	if ( m_true_field_type.equals("unknown")) {
	    DebugOutput.println("true fields unknow");
	    return false;
	}
	if (m_true_drawing_side_index == 8) {
	    DebugOutput.println("index sheet");
	    return false;
	}

	//show the text fields
	showDescriptorItemsSimple();
	
	//update regrouping of text lines
	InputStreamReader br = new InputStreamReader(System.in);

	try {
	    char[] input = new char[50];
	    int ret=0;
	
	// labels for records
	    for (int i=0;i<4;i++) {
	    
		System.out.println("Found line ids for "+TitleBlockBN.m_s_category_label_array_long[i]);
		
		String ids = getLabeledTextFieldTextLineIds(i);		
		System.out.println(ids);
	    
		System.out.println("Enter text line ids for "+TitleBlockBN.m_s_category_label_array_long[i]);
		// A single read of at most 50 characters per label; empty input leaves that label as it
		// was.
		ret = br.read(input,0,input.length);
		                
		regroupingTextLinesBasedOnInput(new String(input,0,ret),i);	
	    } 
		
	} catch (IOException e) {
	    e.printStackTrace();
	}   
	
	removeEmptyDescriptorItems();
	updateTextFieldTBDIsWithTextFeatures();
	updateGrdTruthText();

	return true;
    }


    /**
     * Text fields whose label equals the argument, in item-list order.
     */
    public DList getTextFieldsOfLabel(int label)
    {
	DList list = new DList();
   
	Enumeration it = getDescriptorItemsOfTypeTextField().elements();
	while(it.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = 
		(TitleBlockDescriptorItem) it.nextElement();
	    if (tbdi.getTextFieldLabel()==label) {
		list.add(tbdi);
	    }
	}

	return list;
    }

    public String getLabeledTextFieldTextLineIds(int label)
    {
	String ret = "";
   
	Enumeration it = this.getDescriptorItemsOfTypeTextField().elements();
	while(it.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = 
		(TitleBlockDescriptorItem) it.nextElement();
	    if (tbdi.getTextFieldLabel()==label) {
		Enumeration it2 = tbdi.getTextLines().elements();
		while(it2.hasMoreElements()) {
		    TitleBlockDescriptorTextLine tbdtl = 
			(TitleBlockDescriptorTextLine) it2.nextElement();
		    ret += tbdtl.getTextId()+" ";
		}
		ret = ret.trim();
	    }
	}

	return ret;
    }

    /**
     * Ids run from 0 in list order; null entries are skipped and do not use up an id. Callers
     * renumber after each sort or edit of the list.
     */
    public void assignIdToTextLines()
    {
	Enumeration it = getTextLines().elements();
	int i=0;

	while(it.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl =
		(TitleBlockDescriptorTextLine)it.nextElement();
	    if (tbdtl!=null) {
		tbdtl.setTextId(i++);
	    }
	}
    }

    /**
     * Parses the typed ids and returns at once, changing nothing, if none remain. Otherwise it
     * removes the first field with this label. If the first id is 0 or more, the lines with those
     * ids leave their old fields and become one new field with this label; a negative first id
     * only clears the label. Finally, every line left outside all text fields becomes its own
     * Irrelevant field. For example, "3 4" with label 1 gives a field {3, 4}, and the other lines
     * of the removed field each become Irrelevant.
     */
    public boolean regroupingTextLinesBasedOnInput(String input, int label)
    {
	StringTokenizer st= new StringTokenizer(input);
	int num_tokens = st.countTokens();
	int idnums[] = new int[num_tokens];
	int num_tls = 0;

	while(st.hasMoreTokens()){
	    String token = st.nextToken();
	    token = token.replaceAll("[\\W+&&[^-]]","");
	    if (token.length()>0) {
		int num = Integer.parseInt(token);
		// Tokens that clean to an empty string are not stored, so only the first num_tls entries
		// of idnums are used.
		idnums[num_tls++] = num;
	    }
	}

	if (num_tls==0) {
	    return true;
	}

	removeDescriptorItemsOfLabel(label);
	if (idnums[0]>=0) {
	    TitleBlockDescriptorItem tbdi;
	    
	    DList trueTextLines = new DList();

	    for (int j=0; j < num_tls; j++) {
		Enumeration it = getTextLines().elements();
		
		while(it.hasMoreElements()) {
		    TitleBlockDescriptorTextLine tbdt =
			(TitleBlockDescriptorTextLine)it.nextElement();
		    if (tbdt.getTextId()==idnums[j]) {
			// Detaches the line from its current text fields so it belongs only to the new field;
			// items left empty are cleared out later by removeEmptyDescriptorItems.
			tbdt.removeAssociatedTextFields(true);
			trueTextLines.add(tbdt);
			// Ids are expected to be unique, so the search stops at the first match.
			break;
		    }
		}	    
	    }

	    if (trueTextLines.size()>0) {
		tbdi = new TitleBlockDescriptorItem(this,
						    TBDI_TYPE_TEXT_FIELD,  
						    trueTextLines, null);
		tbdi.setTextFieldLabel(label);
		addDescriptorItem(tbdi);
	    }
	}


	// let put the rest text lines into te IREL category
	Enumeration it = getTextLines().elements();
	while(it.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdt =
		(TitleBlockDescriptorTextLine)it.nextElement();

	    if (!tbdt.hasAssociationOfType(TBDI_TYPE_TEXT_FIELD)) {
		DList tbdtl = new DList();
		tbdtl.add(tbdt);

		TitleBlockDescriptorItem tbdi = 
		    new TitleBlockDescriptorItem(this,
						 TBDI_TYPE_TEXT_FIELD,  
						 tbdtl, null);

		tbdi.setTextFieldLabel(TitleBlockBN.m_i_IRREL_label_index);		
		addDescriptorItem(tbdi);	
	    }	    
	}	    								    
	return true;
    }


    public static void updateTBDXMLFilesTrueDrawingSideIndex(String[] base_name_array, int start, int end)
    {
	// Reads from "xmls" and writes corrected descriptors to "proofed".
	updateTBDXMLFilesTrueDrawingSideIndex("xmls","proofed",base_name_array,start,end);
    }

    /**
     * Identity sentinel: updateTBDXMLFileTrueDrawingSideIndex returns this object to mean "the
     * user asked to quit", and the batch loop compares against it with ==.
     */
    public static TitleBlockDescriptor ms_dummy_tbd = new TitleBlockDescriptor(true,-100);

    public static void updateTBDXMLFilesTrueDrawingSideIndex(String indir, String outdir, String[] base_name_array, int start, int end)
    {
	int i;
	// end is clamped and inclusive. A null result, meaning a missing file, continues the loop;
	// only the sentinel stops it.
	end = Math.min(end, base_name_array.length-1);
 	TitleBlockDescriptor ret_tbd;
	for (i=start; i<=end; i++) {
	    String base_name = base_name_array[i];
	    ret_tbd = updateTBDXMLFileTrueDrawingSideIndex(indir,outdir,base_name);
	    if (ret_tbd == ms_dummy_tbd) {
		break;
	    }
	}
    }

    /**
     * Returns null when the file cannot be read, the sentinel when the user quits, and otherwise
     * the descriptor after it has been written to outdir.
     */
    public static TitleBlockDescriptor updateTBDXMLFileTrueDrawingSideIndex(String indir, String outdir, String base_name) 
    {
	TitleBlockDescriptor tbd;
	
	try {
	    tbd = readXMLData(indir,base_name,false);
	} catch(Exception e) {
	    DebugOutput.println("no file " + base_name + " in indir " + indir + ", sorry");
	    return null;
	}

	if (tbd==null) {
	    DebugOutput.println("no file " + base_name + " in indir " + indir );
	    return null;
	}

	boolean ret_val = tbd.manuallyCorrectTrueDrawingSideIndex();
	if (ret_val==false) {
	    return ms_dummy_tbd;
	}
	tbd.outputXMLFile(outdir);
	return tbd;
    }

    
    /**
     * Shows the current true side index, first copying the found index into it if it is unset,
     * then reads a correction. ';' or empty input keeps the value, a number 0 or above replaces
     * it, and a negative number returns false to end the batch. For example, "2" sets the index to
     * 2 and "-1" quits.
     */
    public boolean manuallyCorrectTrueDrawingSideIndex()
    {
 	InputStreamReader br = new InputStreamReader(System.in);
	char[] input = new char[50];
	int ret =0;

	if (m_true_drawing_side_index >=0) {
	    DebugOutput.println("------------");	      	   
	    DebugOutput.println(m_base_name +" current TrueDrawingSideIndex = " + 
				m_true_drawing_side_index + " (" +
				TitleBlockItem.m_drawing_side_strings[m_true_drawing_side_index] + ")");
	} else {
	    DebugOutput.println("-------------");	      	   
	    DebugOutput.println(m_base_name +" current TrueDrawingSideIndex = " + 
				m_true_drawing_side_index +
				" (" + "undefined), defaulting to " +
				m_drawing_side_index + " (" +
				TitleBlockItem.m_drawing_side_strings[m_drawing_side_index] + ")");
	    m_true_drawing_side_index = m_drawing_side_index;
	}
					    
	DebugOutput.println("Enter new DSI (return to accept current): ");

	try {
	    ret = br.read(input,0,input.length);
	    if (input[0]==';') {
		DebugOutput.println("acceping " + m_true_drawing_side_index);
		return true;
	    }
	    String input_string = new String(input,0,ret).trim();
	    if (input_string.length()==0) {
		DebugOutput.println("acceping " + m_true_drawing_side_index);
		return true;
	    }
	    int corrected_side_index = Integer.parseInt(input_string);
	    if (corrected_side_index >= 0) {
		DebugOutput.println("setting to " + corrected_side_index +" (" +TitleBlockItem.m_drawing_side_strings[corrected_side_index] + ")"
				    );
		setTrueDrawingSideIndex(corrected_side_index);
		return true;
	    } else {
		DebugOutput.println("quitting ");
		return false;
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return true;
    }
    
    public static void compareTBDsForClassificationResults(String dir1, String dir2, String base_name_array[], int start, int end, String outdir, String testFile, boolean updateGrdTruthText)
    {
	TitleBlockDescriptor tbd1, tbd2;
	String base_name;
	// Truncates the report file first, because every per-file comparison appends to it. results[5]
	// counts files, results[4] counts files with both title and number found, results[6] counts
	// false positives, and the slots at the label indexes count matches per label.
	end = Math.min(end, base_name_array.length-1);

	// NAME_ID_INDEX+ NAME_INDEX, NUMBER_ID_INDEX + NUMBER_INDEX;
        int[] results = new int[7];
	
	String test_file_name   = new String (TitleBlockItem.getDrawingDirectory() +"/"+outdir + "/" + testFile);
	

	try {
            BufferedWriter bw = new BufferedWriter(
						   new FileWriter(test_file_name));
            bw.close();
	
	    //compare the results of different classification methods	
	    for (int i=start; i<=end; i++) {	
		base_name = base_name_array[i];
		// grd truth, proposed xmls 
		tbd1 = readXMLData(dir1,base_name,false);
		//selected ground truth, using the correct grdtruth code
		tbd2 = readXMLData(dir2,base_name,false);

		// Only pairs where both descriptors loaded are compared; ground truth text is refreshed
		// first when requested.
		if ((tbd1!=null) && (tbd2!=null)) {
		    if (updateGrdTruthText) {
			tbd2.updateGrdTruthText();
			tbd1.updateGrdTruthText();
		    }	    
		    tbd1.compareWithTBDforClassificationResult(tbd2,test_file_name, results);
		}
	    }
	
	    bw = new BufferedWriter(
				    new FileWriter(test_file_name,true)); 
	    
	    bw.write("Total Files " + results[5]);
            bw.newLine();
            bw.write("Found title id " + results[TitleBlockDescriptorItem.
						 NAME_ID_INDEX]);
            bw.newLine();
            bw.write("Found number id " + results[TitleBlockDescriptorItem.
						  NUMBER_ID_INDEX]);
            bw.newLine();
            bw.write("Found title " + results[TitleBlockDescriptorItem.
                                             NAME_INDEX]);
            bw.newLine();
            bw.write("Found number " + results[TitleBlockDescriptorItem.
                                              NUMBER_INDEX]);

            bw.newLine();
            bw.write("Correctedly title && number " + results[4]);
            bw.newLine();
            bw.write("False Positives " + results[6]);
     
            bw.close();
        } catch(IOException e) {e.printStackTrace();}
    }
	
    /**
     * Same report as above, but it scores each descriptor against its own ground truth files.
     * Descriptors without a truth file are skipped.
     */
    public static void compareTBDsWithGrdTruthTextForClassificationResults(String dir1, String base_name_array[], int start, int end, String outdir, String testFile)
    {
	TitleBlockDescriptor tbd1;

	String base_name;
	end = Math.min(end, base_name_array.length-1);
	String[] truth_text;

        int[] results = new int[7];
	
	String test_file_name   = new String (TitleBlockItem.getDrawingDirectory() +"/"+outdir + "/" + testFile);
	

	try {
            BufferedWriter bw = new BufferedWriter(
						   new FileWriter(test_file_name));
            bw.close();
	
	    //compare the results of different classification methods	
	    for (int i=start; i<=end; i++) {	
		base_name = base_name_array[i];
		// proposed xmls
		tbd1 = readXMLData(dir1,base_name,false);

		if (tbd1!=null) {
		    truth_text = tbd1.updateGrdTruthText();
		    if (truth_text!=null)
			tbd1.compareWithGrdTruthTextForClassificationResult(test_file_name,truth_text,results);
		}
	    }
	
	    bw = new BufferedWriter(
				    new FileWriter(test_file_name,true)); 
	    
	    bw.write("Total Files " + results[5]);
            bw.newLine();
            bw.write("True Possitive Titles " + results[1]);
            bw.newLine();
            bw.write("True Possitive Numbers " + results[3]);
            bw.newLine();
            bw.write("True Possitive "  + results[4]);
            bw.newLine(); 
            bw.write("False Positives " + results[6]);
     
            bw.close();
        } catch(IOException e) {e.printStackTrace();}


    }
	
    /**
     * Slots of the per-file result array filled by reportTBDSegmentationResults.
     */
    public static int  SEGCORRECT = 0;
    public static int  SEGMISSED = 1;
    public static int  SEGSPLIT = 2;
    public static int  SEGBBINCORRECT = 3;
    public static int  SEGERRUNKNOWN = 4;
	

    /**
     * Checks names from start up to, but not including, the clamped end. total starts as the
     * number of names and loses one for each file that cannot be evaluated. err counts files with
     * at least one missed, split or wrongly boxed line.
     */
    public static void reportTBDsSegmentationResults(String segdir, String proofdir, int start, int end)
    {
	end = Math.min(end, TitleBlockItem.m_base_name_string_array.length);
	int total = end-start;
	int processed =0;
	int err= 0;
	int[] results = new int[5];
	int[] ret;

	for (int i=start; i<end; i++) {		
	    ret = reportTBDSegmentationResults(segdir, proofdir, TitleBlockItem.m_base_name_string_array[i]);
	    if (ret!=null) {
		processed++;
		results[SEGCORRECT]+=ret[SEGCORRECT];
		results[SEGBBINCORRECT]+=ret[SEGBBINCORRECT];
		results[SEGSPLIT]+=ret[SEGSPLIT];
		results[SEGMISSED]+=ret[SEGMISSED];
		if ((ret[SEGBBINCORRECT]>0) || (ret[SEGSPLIT] > 0) || (ret[SEGMISSED] > 0))
		    err++;
	    } else {
		total--;
	    }
	}
	
	if (results[SEGCORRECT]>0)
	    DebugOutput.println("Total lines with correct bounding box " + results[SEGCORRECT]);
	if (results[SEGBBINCORRECT]>0)
	    DebugOutput.println("Total lines with incorrect bounding box " + results[SEGBBINCORRECT]);
	if (results[SEGSPLIT]>0)
	    DebugOutput.println("Total lines splited " + results[SEGSPLIT]);
	if (results[SEGMISSED]>0)
	    DebugOutput.println("Total lines missed " + results[SEGMISSED]);
	DebugOutput.println("Total images processed " + (total) + " Total having problem " + err);
    }

    /**
     * Uses the proofed descriptor as the reference. For each label from NAME_ID_INDEX up to, but
     * not including, IRE_INDEX, it takes the first field with that label and, for each of that
     * field's lines, counts the segmented lines that lie partly inside it. None means missed, more
     * than one means split, and exactly one is checked corner by corner. A label with no field
     * counts as SEGERRUNKNOWN. Returns null for unreadable, unknown-type or index-sheet
     * descriptors.
     */
    public static int[] reportTBDSegmentationResults(String segdir, String proofdir, String base_name)
    {
	int segErrorType=SEGERRUNKNOWN;
	int[] results = new int[5];
	DList items, lines, lines2;
	TitleBlockDescriptorItem tbdi;
	TitleBlockDescriptorTextLine tbdtl, tbdtl2;
	Enumeration lines2It, linesIt;

	DebugOutput.println("processing " + base_name);		
	// grd truth, proposed xmls       
	TitleBlockDescriptor tbd1 = readXMLData(proofdir,base_name,false);
	//selected proofdir, using the correct grdtruth code
	TitleBlockDescriptor tbd2 = readXMLData(segdir,base_name,false);

	if ((tbd1==null) || (tbd2==null) || tbd1.m_true_field_type.equals("unknown") || (tbd1.getTrueDrawingSideIndex()==8)) {
	    DebugOutput.println("Invalid tbd to evaluate");
	    return null;
	}

	for (int i=TitleBlockDescriptorItem.NAME_ID_INDEX; i<TitleBlockDescriptorItem.IRE_INDEX;i++) {
	    items = tbd1.getTextFieldsOfLabel(i);
	    if (items.size()!=0) {
		// only one item of this kind
		tbdi = (TitleBlockDescriptorItem)items.at(0);
		lines = tbdi.getTextLines();
		
		linesIt = lines.elements();
		while(linesIt.hasMoreElements()){ 
		    tbdtl = (TitleBlockDescriptorTextLine)linesIt.nextElement();
		    
		    lines2 = tbd2.getTextLines();		    	   
		    lines2It  = lines2.elements();

		    // find overlapping segmentations
		    DList segedTextLines = new DList();		    
		    while(lines2It.hasMoreElements()){
			tbdtl2 = (TitleBlockDescriptorTextLine)lines2It.nextElement();
			if (tbdtl2.isPartlyIn(tbdtl)==1) {
			    segedTextLines.add(tbdtl2);
			}
		    }
		    
		    //get the segmentation statics
		    if (segedTextLines.size()==0) {		    
			results[SEGMISSED]++;
		    } else if  (segedTextLines.size()==1) {		    
			tbdtl2 = (TitleBlockDescriptorTextLine)(segedTextLines.at(0));
			BoundingBox bb1=  new BoundingBox(tbdtl.getBoundingBox());	
			BoundingBox bb2 = new BoundingBox(tbdtl2.getBoundingBox());
			// A match needs all four corner coordinates within 8 pixels. For example, differences
			// of 5, 3, 7 and 2 count as correct, while any single difference of 8 counts as an
			// incorrect box.
			if ((Fmath.abs(bb1.getBoundingBoxLowerRightX()-bb2.getBoundingBoxLowerRightX())<8) &&
			    (Fmath.abs(bb1.getBoundingBoxLowerRightY()-bb2.getBoundingBoxLowerRightY())<8) &&
			    (Fmath.abs(bb1.getBoundingBoxUpperLeftX() -bb2.getBoundingBoxUpperLeftX() )<8) &&
			    (Fmath.abs(bb1.getBoundingBoxUpperLeftY() -bb2.getBoundingBoxUpperLeftY()) <8)) {			    
			    results[SEGCORRECT]++;
			} else {
			    results[SEGBBINCORRECT]++;
			}
		    } else {
			results[SEGSPLIT]++;
		    }
		}  //while
	    } else {
		results[SEGERRUNKNOWN]++;
	    }
	}

	if (results[SEGBBINCORRECT]>0)
	    DebugOutput.println("lines with incorrect bounding box " + results[SEGBBINCORRECT]);
	if (results[SEGSPLIT]>0)
	    DebugOutput.println("lines splited " + results[SEGSPLIT]);
	if (results[SEGMISSED]>0)
	    DebugOutput.println("lines missed " + results[SEGMISSED]);
	return results;
    }

    public static void updateTBDsXMLFilesWithFeatureAnalysisResults(String indir, String outdir, String[] base_name_array)
    {
	// Runs over the whole array; the end index is exclusive here.
	updateTBDsXMLFilesWithFeatureAnalysisResults(indir, outdir, base_name_array,0,base_name_array.length);
    }

	
    public static void updateTBDsXMLFilesWithFeatureAnalysisResults(String indir, String outdir, String[] base_name_array, int start, int end)
    {
	int i;
	// end is clamped to the array length and used exclusively; each descriptor is loaded with its
	// bitmap.
	end = Math.min(base_name_array.length,end);

	for (i=start; i<end; i++) {
	    String base_name = base_name_array[i];
	    updateTBDXMLFileWithFeatureAnalysisResults(indir,outdir,base_name,true);
	}
    }

    /**
     * runs the feature analysis on the descriptor read from indir and writes it to outdir.
     */

    public static TitleBlockDescriptor 
    updateTBDXMLFileWithFeatureAnalysisResults(String indir, String outdir, String base_name, boolean loadBitmap)
    {
	// Returns null without writing if the read throws, and the descriptor unchanged if it reads as
	// null; otherwise it labels and writes.
	TitleBlockDescriptor tbd;
	
	try {
	    tbd = readXMLData(indir, base_name, loadBitmap);
	} catch(Exception e) {
	    DebugOutput.println("unable to read file " + base_name + " in indir " + indir);
	    return null;
	}
	
	if (tbd!=null) {
	    tbd.analyzeFeatures();
	    tbd.outputXMLFile(outdir);
	}
	return tbd;
    }

    // labels the text fields from their features, using a threshold of .8

    public void analyzeFeatures()
    {	
	// Resets every text field to Irrelevant and labels from scratch with a threshold of 0.8. If
	// exactly one title indicator is found, the title is the nearest qualifying field to it and
	// the number the nearest to the title. If instead a number indicator is found, the title is
	// picked by its feature and the number by its distance to the indicator. Otherwise the title
	// is picked by its feature and, if found, the number by its distance to the title.
	DebugOutput.println("Analize ocr results for" + m_base_name);
	boolean flag1 = false, flag2 = false, flag3 = false, flag4=false;
	
	clearTextFieldLabeling();// clear initial labeling 

	// A separate list, so the sorts below do not reorder the descriptor's own item list.
	DList text_field_items = getDescriptorItemsOfTypeTextField();
	
	float thresh1 = 0.8f;
	

	// ---- name labeling
	// get the max feature and set its name
	flag1= evalItemsSortByFeature(text_field_items, TitleBlockDescriptorItem.NAME_ID_INDEX,thresh1);
	flag2= evalItemsSortByFeature(text_field_items, TitleBlockDescriptorItem.NUMBER_ID_INDEX,thresh1);

	if (flag1) {  // only one possible text field left with that feature

	    evalItemsSortByDstnc(text_field_items, TitleBlockDescriptorItem.NAME_INDEX, TitleBlockDescriptorItem.NAME_ID_INDEX, thresh1,m_drawing_side_index);
	    evalItemsSortByDstnc(text_field_items, TitleBlockDescriptorItem.NUMBER_INDEX,TitleBlockDescriptorItem.NAME_INDEX, thresh1,m_drawing_side_index);
	} else if (flag2) {
	    flag3= evalItemsSortByFeature(text_field_items, TitleBlockDescriptorItem.NAME_INDEX,thresh1);
	    flag4= evalItemsSortByDstnc(text_field_items, TitleBlockDescriptorItem.NUMBER_INDEX,TitleBlockDescriptorItem.NUMBER_ID_INDEX, thresh1,m_drawing_side_index);	    
	} else {
	    flag3= evalItemsSortByFeature(text_field_items, TitleBlockDescriptorItem.NAME_INDEX,thresh1);
	    if (flag3)
		flag4= evalItemsSortByDstnc(text_field_items, TitleBlockDescriptorItem.NUMBER_INDEX,TitleBlockDescriptorItem.NAME_INDEX, thresh1,m_drawing_side_index);	    	
	}
    }
    /**
     * Sorts the fields by descending feature value and looks at the first four. If exactly one
     * unlabeled field is above the threshold, it takes that label. The fields are then sorted into
     * reading order and given distances 0, 1, 2 and so on, starting at the labeled field; fields
     * before it keep their old distance. For example, top features .95, .85, .4 give two
     * candidates, so nothing is labeled and the result is false.
     */
    public boolean evalItemsSortByFeature(DList	text_field_items, int index, float thresh1) 	
    {
	// get max feature	
	Enumeration iterator = text_field_items.elements();
	// The comparator is one shared static instance, so its field must be set right before each
	// sort.
	tbdi_feature_comparator.setField(index);
	//sort   	
	Sorting.sort(text_field_items, tbdi_feature_comparator);
		
	// count the unlabeled candidates above the threshold among the first four
	int found =0;
	int item_index = 0;

	iterator = text_field_items.elements();
	for (int i=0; iterator.hasMoreElements() && i<4; i++) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    if ((tbdi.getTextFieldLabel()==TitleBlockDescriptorItem.IRE_INDEX) && (tbdi.getTextFeature(index)> thresh1)) {
		found++;
		item_index = i;
	    }
        }

	// label only if there is exactly one candidate
	if ((found<=1) && found !=0) {
	    int jj =0;

	    iterator =text_field_items.elements();
	    while (iterator.hasMoreElements()){

		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
		if (jj==item_index){
		    tbdi.setTextFieldLabel(index); 
		    break;
		}
		jj++;
	    }

	    // number the items in reading order, starting at the labeled one
	    int distance =0;
	    
	    // sort by reading order
	    TokenGeometry.m_reading_order_comparator.setOrientation(0);	    
	    // The reading order comparator has its orientation set to 0 before this sort.
	    Sorting.sort(text_field_items,TokenGeometry.m_reading_order_comparator);	    
	    iterator = 	text_field_items.elements();
	    while (iterator.hasMoreElements()){
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
		
		if (tbdi.getTextFieldLabel()==index){
		    // found is reused as a flag: once the labeled field is reached in reading order, every
		    // later field gets an increasing distance.
		    found=0;
		}
		
		if (found==0){
		    tbdi.setDistncToField(index,distance++);
		}
	    }
	} else {
	    return false;
	}
	return true;
    }
    
    /**
     * Sorts the fields by ascending distance to the field labeled index2 (or index, when index2 is
     * negative). It labels the first unlabeled field whose feature exceeds the threshold and whose
     * distance is not MAXINTVALUE. A number is only accepted when the side is 2 or 3 and the field
     * is in the bottom tenth of the side bitmap. Fields from that one onward get distances to the
     * new label. Always returns true.
     */
    public boolean evalItemsSortByDstnc(DList	text_field_items, int index, int index2, float thresh1, int drawingSideIndex) 
    {
	if (index2<0) {
	    index2 = index;
	}	
	// sort by distance to the field labeled index2
	tbdi_distance_comparator.setField(index2);
	Sorting.sort(text_field_items,tbdi_distance_comparator);	    
	Enumeration iterator = 	text_field_items.elements();

	boolean found = false;
	int distance =0;

	while (iterator.hasMoreElements()){
	    TitleBlockDescriptorItem tbdi =
		(TitleBlockDescriptorItem)iterator.nextElement();

	    boolean cornerLoc = false;

	    //if drawing side is at the bottom right or bottom left corner
	    if (((drawingSideIndex==2)|(drawingSideIndex==3)) && (tbdi.getBoundingBoxUpperLeftY()>m_orig_side_bitmap_height*9/10)) {
		cornerLoc = true;
	    }

	    if (!found && (tbdi.getTextFieldLabel()==TitleBlockDescriptorItem.IRE_INDEX) && (tbdi.getTextFeature(index)>thresh1)) {
		if ((tbdi.getDistncToField(index2)!=MAXINTVALUE) && ((index!=TitleBlockDescriptorItem.NUMBER_INDEX)|cornerLoc)) {    
		    found = true;
		    tbdi.setTextFieldLabel(index);
		}
	    }
	    if (found) {
		tbdi.setDistncToField(index,distance++);
	    }
	}
	return true;
    }




    /**
     * Counts this descriptor's labeled fields against a reference descriptor. For each labeled
     * field it finds the first reference field with the same label and compares their OCR strings
     * exactly. It appends a block per file to the report and returns true only if both title and
     * number matched. A mismatch on one of them while the other matched counts as a false
     * positive.
     */
    public boolean compareWithTBDforClassificationResult(TitleBlockDescriptor tbd, 
			String outFileName, int results[])    
    {	
	BufferedWriter bw;
	TitleBlockDescriptorItem tbdi,tbdi2;
	try {
	    // The file count goes up before the writer opens, so a file is counted even if writing
	    // fails.
	    results[5]++;

            bw = new BufferedWriter(
                                    new FileWriter(outFileName,true));
	    
	    // count the field classification
	    DList items = getDescriptorItemsOfTypeTextField();
	    DList items2= tbd.getDescriptorItemsOfTypeTextField();
	    
	    Enumeration iterator = items.elements();
	    Enumeration iterator2 = items2.elements();
	   
	    bw.write(m_base_name);
	    bw.newLine();
	    
	    boolean titleFound = false;
	    boolean numberFound = false;
	    boolean tidFound = false;
	    boolean nidFound = false;
	    boolean falsePositive1 = false, falsePositive2=false;
	    
	    while (iterator.hasMoreElements()) {
		tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
		
		if (tbdi.	getTextFieldLabel()==TitleBlockDescriptorItem.NAME_ID_INDEX) { 
		    iterator2 = items2.elements();
		    
		    while (iterator2.hasMoreElements()) {
			tbdi2 = (TitleBlockDescriptorItem)iterator2.nextElement();
			
			if (tbdi2.getTextFieldLabel()==TitleBlockDescriptorItem.NAME_ID_INDEX) {
			    if  (tbdi.assembleOCRTextString().equals(tbdi2.assembleOCRTextString())){
				results[TitleBlockDescriptorItem.NAME_ID_INDEX]++;
				tidFound = true;
			    } 
			    break;
			} 
		    }
		}
		// here assume just there is only one label for this text field
		    
		if (tbdi.getTextFieldLabel()==TitleBlockDescriptorItem.NAME_INDEX) { 
		    iterator2 = items2.elements();

		    bw.write(tbdi.getGroundTruthText()+"\t*\t");
		    
		    while (iterator2.hasMoreElements()) {
			tbdi2 = (TitleBlockDescriptorItem)iterator2.nextElement();
			if (tbdi2.getTextFieldLabel()==TitleBlockDescriptorItem.NAME_INDEX) { 
			    if  (tbdi.assembleOCRTextString().equals(tbdi2.assembleOCRTextString())) {
				titleFound = true;
				results[TitleBlockDescriptorItem.NAME_INDEX]++;
			    } else
				falsePositive1 = true;

			    bw.write(tbdi.assembleOCRTextString());
			    if (falsePositive1)
				bw.write("\t*\t-----------");
			    else if (titleFound)
				bw.write("\t*\t++++++++++");

			    break;
			}
		    }
		    bw.newLine();
		}
		
		if (tbdi.	getTextFieldLabel()==TitleBlockDescriptorItem.NUMBER_ID_INDEX) { 
		    iterator2 = items2.elements();
		    
		    while (iterator2.hasMoreElements()) {
			tbdi2 = (TitleBlockDescriptorItem)iterator2.nextElement();
			
			if (tbdi2.getTextFieldLabel()==TitleBlockDescriptorItem.NUMBER_ID_INDEX) {
			    if  (tbdi.assembleOCRTextString().equals(tbdi2.assembleOCRTextString())){
				results[TitleBlockDescriptorItem.NUMBER_ID_INDEX]++;
				nidFound = true;
			    } 
			    break;
			} 
		    }
		}
		
		if (tbdi.getTextFieldLabel()==TitleBlockDescriptorItem.NUMBER_INDEX) { 


		    bw.write(tbdi.getGroundTruthText()+"\t*\t");
		    
		    iterator2 = items2.elements();
		    while (iterator2.hasMoreElements()) {
			tbdi2 = (TitleBlockDescriptorItem)iterator2.nextElement();
			if (tbdi2.getTextFieldLabel()==TitleBlockDescriptorItem.NUMBER_INDEX) {
			    
			    if  (tbdi.assembleOCRTextString().equals(tbdi2.assembleOCRTextString())) {
				results[TitleBlockDescriptorItem.NUMBER_INDEX]++;
				numberFound = true;			    
			    }else
				falsePositive2 = true;
			    
			    
			    bw.write(tbdi2.assembleOCRTextString());
			    if (falsePositive2)
				bw.write("\t*\t-----------");
			    else
				if (numberFound)
				bw.write("\t*\t++++++++++");
			    break;
			} 
		    }
		    bw.newLine();
		}
	    }
	    
	    bw.newLine();	    
            bw.close();

	    if (numberFound && titleFound) {
		results[4]++;
		return true;
	    }

	    if ((falsePositive1&&numberFound)||(falsePositive2&& titleFound)) {
		results[6]++;
		return false;
	    }
	
	} catch(IOException e) {e.printStackTrace();}	
	return false;
	

    }




    /**
     * For labels 1 and 3, it divides the edit distance between each labeled field's ground truth
     * and its lowercased OCR text by the length of the ground truth. A value below 0.3 counts as
     * found. For example, with the truth "floor plan" (10 characters), a distance of 2 gives 0.2
     * and is found, while 3 gives 0.3 and is not. Both found adds to results[4]; one found with
     * the other wrong adds to results[6].
     */
    public boolean compareWithGrdTruthTextForClassificationResult(String outFileName, String truth_text[], int results[])    
    {	
	BufferedWriter bw;
	TitleBlockDescriptorItem tbdi;
	try {
	    results[5]++;

            bw = new BufferedWriter(
                                    new FileWriter(outFileName,true));
	    
	    // count the field classification
	    DList items = getDescriptorItemsOfTypeTextField();
	    Enumeration iterator = items.elements();
	   
	    bw.write(m_base_name);
	    bw.newLine();
	    
	    
	   
	    // Every entry is set to false explicitly, matching the default values of a new boolean
	    // array.
	    boolean falsePositive[] = new boolean[4];
	    boolean fieldFound[] = new boolean[4];
	    for (int i=0;i<4;i++) {
		falsePositive[i] = false;
		fieldFound[i] = false;
	    }

	    

	    // only the title and number labels (1 and 3) have ground truth text
	    for (int i=1; i<truth_text.length; i+=2) {

		// With the five-slot truth array, the loop visits only indexes 1 and 3.
		bw.write(truth_text[i]+"\t*\t");		

		iterator = items.elements();
		while (iterator.hasMoreElements()) {
		    tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
		    if (tbdi.getTextFieldLabel()==i) {
			// see if comparable to within a ..
			float distance = EditDistance.levenshteinDistance(tbdi.getGroundTruthText().toLowerCase(),tbdi.assembleOCRTextString().toLowerCase());
			distance = distance/(float)tbdi.getGroundTruthText().length();
			
			if (distance < .3){
			    fieldFound[i] = true;
			    results[i]++;
			}
			else 
			    falsePositive[i] = true;
			
			bw.write(tbdi.assembleOCRTextString()+"\t*\t"+distance);
			
			
			if (falsePositive[i])
			    bw.write("\t*\t-----------");
			else 
			    if (fieldFound[i])
				bw.write("\t*\t++++++++++");
			
		    }
		}
		bw.newLine();
	    }
	    
	    bw.newLine();	    
            bw.close();

	    if (fieldFound[1] && fieldFound[3]) {
		results[4]++;
		return true;
	    }

	    if ((falsePositive[1]&&fieldFound[3])||(falsePositive[3]&& fieldFound[1])) {
		results[6]++;
		return false;
	    }
	
	} catch(IOException e) {e.printStackTrace();}	
	return false;
    }


    /**
     * assumes list of TitleBlockDescriptor objects being passed are not null
     * and this is only to be called only after labelings have been set.
     */

    static public float[][][]
    gatherLabelFeatureConfusionStatisticsES(String base_name_array[], int start, int end)
    {

	// Reads the "proofed" descriptors for the inclusive range and passes them on to the list
	// version.
	DList tbd_list = readXMLData("proofed",base_name_array, start,end);

	return gatherLabelFeatureConfusionStatisticsES(tbd_list);
    }

    /**
     * takes tbd_list of type DList of type TitleBlockDescriptor, assumes they have features.
     * returns per label, per feature the probabilities of the quantized feature bins.
     */
    static public float[][][]
    gatherLabelFeatureConfusionStatisticsES(DList tbd_list)
    {
	// Counts, per label, per feature and per bin, how often each feature value occurs, with every
	// count starting at 1 as a Dirichlet prior, and then normalizes each label and feature row to
	// sum to 1. The bin is floor(min(f, 1) * Q), capped at Q-1. For example, with Q = 10, 0.83
	// falls in bin 8 and 1.0 in bin 9. The second dimension has one slot more than the feature
	// vector, and that slot keeps only the prior, so it comes out uniform.
	TitleBlockDescriptor tbd = null;

	int num_features = m_text_feature_vector_length +1;
	int[][][] count_array = new int[TBDI_LABEL_SET_LENGTH]
	    [m_text_feature_vector_length+1][TitleBlockBN.m_i_observation_quantization];
	float[][][] prob_array = new float[TBDI_LABEL_SET_LENGTH]
	    [m_text_feature_vector_length+1][TitleBlockBN.m_i_observation_quantization];

	// add 1's parameterize the dirichlet	
	int i;

	for (i = 0; i < TBDI_LABEL_SET_LENGTH;i++){
	    for (int j=0; j<m_text_feature_vector_length+1; j++) {
		ArrayUtils.setArrayValues(count_array[i][j],1);
	    }

	}
 
	Enumeration tbd_iterator = tbd_list.elements();

	// gather feature frequencies
	while(tbd_iterator.hasMoreElements()) {

	    tbd = (TitleBlockDescriptor)tbd_iterator.nextElement();

	    DList text_fields = tbd.getDescriptorItemsOfTypeTextField();
	    Enumeration iterator =   text_fields.elements();
	    int bin = 0;
	    while(iterator.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    
		// skip last slot that is not a feature
		for (i=0; i<TBDI_LABEL_SET_LENGTH-1;i++){
		    bin = Fmath.min((int)Math.floor(Math.min(tbdi.getTextFeature(i),1.0)
                                            *TitleBlockBN.m_i_observation_quantization),                   
                                     TitleBlockBN.m_i_observation_quantization-1);

		    // The field's label is the first index, so every label must lie from 0 to 4.
		    count_array[tbdi.getTextFieldLabel()][i][bin]++;			
		}

	    }	    
	}
	
	// 
	// normalize to probabilities dividing by sum of observations
	for (int feature_index = 0; feature_index < m_text_feature_vector_length+1; feature_index++) {
	    for (int label_index = 0; label_index < TBDI_LABEL_SET_LENGTH; label_index++) {
		int sum= 0;
		int bin_index=0;
		for (bin_index=0; bin_index < TitleBlockBN.m_i_observation_quantization; bin_index++) {
		    sum+= count_array[label_index][feature_index][bin_index];
		}
		for (bin_index=0; bin_index < TitleBlockBN.m_i_observation_quantization; bin_index++) {
		    prob_array[label_index][feature_index][bin_index]	= 	(float)count_array[label_index][feature_index][bin_index]/sum;	    
		}
	    }
	}	

        
      
	// return results to caller
	// vector of per bin probabilities for each label for each feature
	return prob_array;
    }

    /**
     * For maximal accuracy the expected distribution should be trained on the entire
     * dataset for which the probabilities will later be expected to be requested.
     */

    static public float[] gatherLabelCombinationStatisticsES(String base_name_array[], int start, int end)
    {
	// Reads the inclusive range from "proofed" and returns the distribution over label
	// combinations.
	DList tbd_list = readXMLData("proofed",base_name_array,start,end);

	return gatherLabelCombinationStatisticsES(tbd_list);
    }
    /**
     * assumes list of TitleBlockDescriptor objects being passed are not null
     * and this is only to be called only after labelings have been set.
     * counts per descriptor the combination of label counts, mapped to a
     * combination table index, and normalizes the counts to a probability vector.
     */
    static public float[] gatherLabelCombinationStatisticsES(DList	tbd_list)
    {
	// For each descriptor it counts how many text fields carry each label, maps that count vector
	// to a table index through TitleBlockBN, and adds one at that index. The table has 2^5 = 32
	// entries and is normalized to sum to 1 at the end.
	TitleBlockDescriptor tbd = null;

	int[] per_label_count_array = new int[TBDI_LABEL_SET_LENGTH];

	float[] prob_array =new float[(int)Fmath.pow(2f,TBDI_LABEL_SET_LENGTH)];
 
	Enumeration tbd_iterator = tbd_list.elements();

	// gather feature frequencies
	while(tbd_iterator.hasMoreElements()) {
	    tbd = (TitleBlockDescriptor)tbd_iterator.nextElement();

	    DList text_fields = tbd.getDescriptorItemsOfTypeTextField();
	    Enumeration iterator =   text_fields.elements();
	    int bin = 0;

	
	    // The per-label counts are reset for each descriptor, so each descriptor adds exactly one
	    // observation.
	    ArrayUtils.setArrayValues(per_label_count_array,0);

	    while(iterator.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();

		int this_label = tbdi.getTextFieldLabel();
		per_label_count_array[this_label]++;
	    }

	    int combination_index =  TitleBlockBN.convertLabelCountVectorToPerLabelCombinationTableIndex(per_label_count_array);
	    prob_array[combination_index]++;
	}
	
	// 
	// normalize to probabilities dividing by sum of observations
	ArrayUtils.normalizeArraySumToOne(prob_array);

	// return results to caller
	return prob_array;
    }

    /**
     * assumes list of TitleBlockDescriptor objects being passed are not null
     * and this is only to be called only after labelings have been set.
     * per text field count bin, the probabilities of each label.
     */
    static public float[][] gatherLabelFrequencyStatisticsES(String base_name_array[], int start, int end)
    {
	// Reads the inclusive range from "proofed" for the count-binned label frequencies.
	DList tbd_list = readXMLData("proofed",base_name_array,start,end);

	return gatherLabelFrequencyStatisticsES(tbd_list);
    }
    /**
     * Groups descriptors by their number of text fields, using TitleBlockBN's bins, and counts
     * labels within each group, starting from 1 per cell. Each bin row is normalized to sum to 1,
     * so a bin that no descriptor falls into comes out uniform.
     */
    static public float[][] gatherLabelFrequencyStatisticsES(DList	tbd_list)
    {
	TitleBlockDescriptor tbd = null;
	int n_bins =   TitleBlockBN.m_i_text_field_count_bin_def.length;
	float[][] prob_array = new float[n_bins]
	    [TBDI_LABEL_SET_LENGTH];

	// add 1's parameterize the dirichlet	
	int bin_index = 0;
	for (bin_index = 0; bin_index < n_bins;bin_index++){	
	    ArrayUtils.setArrayValues(prob_array[bin_index],1f);	    
	}
 
	Enumeration tbd_iterator = tbd_list.elements();

	// gather label frequencies
	while(tbd_iterator.hasMoreElements()) {

	    tbd = (TitleBlockDescriptor)tbd_iterator.nextElement();

	    DList text_fields = tbd.getDescriptorItemsOfTypeTextField();
	    bin_index =  TitleBlockBN.textFieldCountToBinIndex(text_fields.size());
	    
	    Enumeration iterator =   text_fields.elements();
	    while(iterator.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();

		int this_label = tbdi.getTextFieldLabel();
		prob_array[bin_index][this_label]++;
	    }
	}
	
	// 
	// normalize to probabilities dividing by sum of observations
	for (bin_index=0; bin_index < n_bins; bin_index++) {
	    ArrayUtils.normalizeArraySumToOne(prob_array[bin_index]);
	}

	// return results to caller
	return prob_array;
    }

    /**
     * uses the heights of the two text fields respectively to normalize the
     * distances between the two boxes
     * returns the mean dx, dy and their standard deviations
     */
    static public float[] gatherLabelSpatialProximityStatisticsES(String base_name_array[], int label1, int label2)
    {
	// Reads every name from "proofed"; names that fail to read are left out of the statistics.
	DList tbd_list = readXMLData("proofed",base_name_array);

	return gatherLabelSpatialProximityStatisticsES(tbd_list, label1, label2);
    }

    /**
     * For each descriptor it takes the last field labeled a and the last labeled b, and finds the
     * offset from a's box centre to b's. x and y are swapped when a is vertical, and both are
     * divided by the mean of the two average line heights. It returns the mean dx, the mean dy and
     * their population standard deviations. For example, centres (100,200) and (160,200) with line
     * heights of 20 give dx = 3 and dy = 0. With no pairs at all, count is 0 and the results are
     * NaN.
     */
    static public float[] gatherLabelSpatialProximityStatisticsES(DList	tbd_list, int label_a, int label_b)
    {
	TitleBlockDescriptor tbd = null;

	// average centroid distances of objects labeled with labels a and b in each tbd.
	// average dx and dy, and also average squared over tbd, and count tbd's.
	float dx_sum = 0, dy_sum  = 0, count = 0, dx2_sum = 0, dy2_sum  = 0;
 
	Enumeration tbd_iterator = tbd_list.elements();
	// gather spatial value statistics
	while(tbd_iterator.hasMoreElements()) {
	    tbd = (TitleBlockDescriptor)tbd_iterator.nextElement();

	    DList text_fields = tbd.getDescriptorItemsOfTypeTextField();
	    
	    Enumeration iterator =   text_fields.elements();
	    TitleBlockDescriptorItem tbdi_a = null;
	    TitleBlockDescriptorItem tbdi_b = null;
	    // scan really only once through these
	    while(iterator.hasMoreElements()) {
		TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();

		int this_label = tbdi.getTextFieldLabel();
		if (this_label == label_a) {
		    tbdi_a = tbdi;
		} else if (this_label == label_b) {
		    tbdi_b = tbdi;
		}
	    }

	    if ((tbdi_a!=null) && (tbdi_b!=null)) {
		
		float h_a = tbdi_a.getAverageTextLineHeight();
		float h_b = tbdi_b.getAverageTextLineHeight();
		float dx = ((tbdi_b.getBoundingBoxLowerRightX()+tbdi_b.getBoundingBoxUpperLeftX())/2 -
			    (tbdi_a.getBoundingBoxLowerRightX()+tbdi_a.getBoundingBoxUpperLeftX())/2);
		float dy = ((tbdi_b.getBoundingBoxLowerRightY()+tbdi_b.getBoundingBoxUpperLeftY())/2 -
			    (tbdi_a.getBoundingBoxLowerRightY()+tbdi_a.getBoundingBoxUpperLeftY())/2);

		// swap x and y for rotated fields
		float av_height = (h_a+h_b)/2;
                if (tbdi_a.getDominantOrientation()==Geometry.VERTICAL) {
		    float temp = dx;
		    dx = dy;
		    dy = temp;
		}
		dx = dx/(av_height);
		dy = dy/ (av_height);
		dx_sum += dx;
		dy_sum += dy;
		dx2_sum += (dx*dx);
		dy2_sum += (dy*dy);
		count++;
	    }	    
	}

	float[] res = new float[4];
	res[0] = dx_sum/count;
	res[1] = dy_sum/count;
	res[2] = Fmath.sqrt(dx2_sum/count -  res[0]*res[0]);
	res[3] = Fmath.sqrt(dy2_sum/count -  res[1]*res[1]);	
	return res;
    }

    // return deep-returned values
    public int[] returnGroundtruthTextFieldLabeling() 
    {
	// Labels in text field order, the same order used by
	// deliverTextFeaturesAsArrayOfObservationVectors and setTextFieldLabeling.
	DList text_fields = getDescriptorItemsOfTypeTextField();
	
	Enumeration iterator =   text_fields.elements();
	int i =0;

	int[] label_array = new int[text_fields.size()];
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    label_array[i] =  tbdi.getTextFieldLabel();
	    i++;	    
	}

	return label_array;
    }
    
    public void clearTextFieldLabeling()
    {
	// clear labeling 
	DList text_fields = getDescriptorItemsOfTypeTextField();
	
	// Sets every text field to the Irrelevant label, which is the state the label search in
	// analyzeFeatures starts from.
	Enumeration iterator =   text_fields.elements();
	int[] label_array = new int[text_fields.size()];
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    tbdi.setTextFieldLabel( TitleBlockBN.m_i_IRREL_label_index);
	}
    }
    

    public void setTextFieldLabeling(int[] target_labeling)
    {
	// target_labeling is applied in text field order and must have at least as many entries as
	// there are text fields.
	DList text_fields = getDescriptorItemsOfTypeTextField();
	
	Enumeration iterator =   text_fields.elements();
	int i =0;

	int[] label_array = new int[text_fields.size()];
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();

	    tbdi.setTextFieldLabel(target_labeling[i]);

	    i++;	    
	}

    }


    public void clearFeature(boolean clearLabel)
    {
	// Clears the feature vector of every text field, and also its label when clearLabel is true.
	Enumeration iterator = getDescriptorItemsOfTypeTextField().elements();
	
	while(iterator.hasMoreElements()) {
	    boolean found = false;
	    TitleBlockDescriptorItem tbdi = (TitleBlockDescriptorItem)iterator.nextElement();
	    
	    if (clearLabel) {
		tbdi.clearLabel();
	    }
	    tbdi.clearTextFeatureVector();
	}
    }

    

    // sorts by ascending distance to the given field
    public static class TBDI_DistanceComparator implements BinaryPredicate
    {
	/**
	 * Which field's distance to compare; set through setField before each sort.
	 */
	int field=0;
	
	public void setField(int index) 
	{
	    field = index;
	}
	
	/**
	 * Strict less-than: fields with equal distances are not ordered against each other, and fields
	 * with the MAXINTVALUE distance end up last.
	 */
	public boolean execute(Object o1, Object o2) 
	{
	    float s1 =0,s2=0, s3=0,s4=0;
	    TitleBlockDescriptorItem tbdi1 = (TitleBlockDescriptorItem)o1;
	    TitleBlockDescriptorItem tbdi2 = (TitleBlockDescriptorItem)o2;
	    
	    s1 =  tbdi1.getDistncToField(field);
	    s2 =  tbdi2.getDistncToField(field);
	    
	    if (s1<s2) 
		return true;
	    return false;	
	}
    };
    
    /**
     * One shared instance; evalItemsSortByDstnc sets its field before sorting.
     */
    public static TBDI_DistanceComparator tbdi_distance_comparator = new TBDI_DistanceComparator();
    
    // sorts by descending value of the given text feature
    public static class TBDI_FeatureComparator implements BinaryPredicate
    {
	/**
	 * Which feature slot to compare; set through setField before each sort.
	 */
	int field=0;
	
	public void setField(int index) 
	{
	    field = index;
	}
	
	/**
	 * Strict greater-than puts higher scores first; equal scores are not ordered against each
	 * other.
	 */
	public boolean execute(Object o1, Object o2) 
	{
	    float s1 =0,s2=0, s3=0,s4=0;
	    TitleBlockDescriptorItem tbdi1 = (TitleBlockDescriptorItem)o1;
	    TitleBlockDescriptorItem tbdi2 = (TitleBlockDescriptorItem)o2;
	    
	    s1 =  tbdi1.getTextFeature(field);    
	    s2 =  tbdi2.getTextFeature(field);  

	    // higher feature value comes first in sort order 
	    if (s1>s2) 
		return true;
	    return false;
	}
    };
    
    /**
     * One shared instance; evalItemsSortByFeature sets its field before sorting.
     */
    public static TBDI_FeatureComparator tbdi_feature_comparator = new TBDI_FeatureComparator();

    /**
     * Fixed so that .jos files written earlier still deserialize as long as the serialized fields
     * stay compatible.
     */
    static final long serialVersionUID = -5399040924343325480L;
    

    /**
     * Created on first use by the update methods, or set explicitly; shared by all descriptors.
     */
    public static TextFeatureSpec m_current_text_feature_spec = null;

    /**
     * Points the drawing directory and the keyword directory at the ground truth tree just long
     * enough to build a spec, which loads that tree's keyword files into the static arrays, and
     * then restores both directories. If building fails, the current spec is left as it was.
     */
    public static void resetTextFeatureSpec(String groundtruth_drawing_directory) 
    {
	String orig_drawing_dir = TitleBlockItem.getDrawingDirectory();
	String orig_keywords_dir = TextFeatureSpec.m_title_keywords_dir;
	TitleBlockItem.setDrawingDirectory(groundtruth_drawing_directory);
	TextFeatureSpec.m_title_keywords_dir = TitleBlockItem.getDrawingDirectory() + GRD_TRUTH_DIRECTORY_NAME;

	try {
	    setCurrentTextFeatureSpec(new TextFeatureSpec());
	} catch(Exception e) {e.printStackTrace();}

	TitleBlockItem.setDrawingDirectory(orig_drawing_dir);
	TextFeatureSpec.m_title_keywords_dir = orig_keywords_dir;
    }

    public static TextFeatureSpec getCurrentTextFeatureSpec() 
    {
	return m_current_text_feature_spec;
    }

    public static void setCurrentTextFeatureSpec(TextFeatureSpec spec) 
    {
	m_current_text_feature_spec = spec;
    }

    
    public int getDrawingSideIndex()
    {
	return m_drawing_side_index;
    }

    public int getTrueDrawingSideIndex()
    {
	return m_true_drawing_side_index;
    }


    public void setDrawingSideIndex(int i) 
    {
	m_drawing_side_index = i;
    }

    public void setTrueDrawingSideIndex(int i) 
    {
	m_true_drawing_side_index= i;
    }
    
    /**
     * The first selection must be a text line. Its OCR text has each later line's text appended
     * with no separator, for example "DRAWING" and "NO." give "DRAWINGNO.". Every later line is
     * removed from the descriptor, and its clip box is merged into the first line's box. The
     * merged line is then resorted and all lines are renumbered. Returns null when the first
     * selection is not a text line.
     */
    public static PPDRoot mergeTextLines(DList selections) {
	String text="";
        Enumeration iter = selections.elements();
        
        if ( selections.at(0) instanceof TitleBlockDescriptorTextLine ) {
            TitleBlockDescriptorTextLine tbdtl_first = (TitleBlockDescriptorTextLine)iter.nextElement();                    
            text = tbdtl_first.getOCRText();
            
            BoundingBox bbox = new BoundingBox( tbdtl_first.m_clip_bbox );
            
            TitleBlockDescriptor tbd = tbdtl_first.m_tbd;
            
            while( iter.hasMoreElements() ) {    
                PPDRoot aRoot = (PPDRoot)iter.nextElement(); 
                if (aRoot instanceof TitleBlockDescriptorTextLine) {
                    TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)aRoot;
		    text += tbdtl.getOCRText();
                    
                    tbd.removeDescriptorTextLine(tbdtl);
                    
		    Geometry.union(bbox,bbox, tbdtl.m_clip_bbox );
                }
            }
            
            tbdtl_first.modifyBoundingBox(bbox,true);
            tbdtl_first.setOCRText(text);
            
            tbd.sortDescriptorTextLinesByReadingOrder();
            tbd.assignIdToTextLines();
            
            return tbdtl_first;
        }
        
	return null;
    }

    /**
     * The hasMoreElements call does not advance the enumeration, so every selected text line,
     * including the first, is removed; the first is still returned. The remaining lines are
     * renumbered afterwards.
     */
    public static PPDRoot removeTextLines(DList selections){
        if ( selections.at(0) instanceof TitleBlockDescriptorTextLine ) {
            TitleBlockDescriptorTextLine tbdtl_first = (TitleBlockDescriptorTextLine)selections.at(0);
            TitleBlockDescriptor tbd = tbdtl_first.m_tbd;
            
            Enumeration iter = selections.elements();
            iter.hasMoreElements();
            
            while( iter.hasMoreElements() ) {    
                PPDRoot aRoot = (PPDRoot)iter.nextElement(); 
                if (aRoot instanceof TitleBlockDescriptorTextLine) {
                    TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)aRoot;
                    tbd.removeDescriptorTextLine(tbdtl);
                }
            }
    
            tbd.assignIdToTextLines();
            return tbdtl_first;
        }
	return null;
    }
    
    /**
     * Orientations below 10 cycle through 0, 1, 2, 3 and back to 0; otherwise VERTICAL and
     * HORIZONTAL swap, and any other value stays as it is. The lines are then resorted and
     * renumbered, because reading order depends on orientation.
     */
    public static void rotateTextLines(DList selections){
        if ( selections.at(0) instanceof TitleBlockDescriptorTextLine ) {
            TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine)selections.at(0);
            TitleBlockDescriptor tbd = tbdtl.m_tbd;
 
            Enumeration enum2 = selections.elements();
            
            while( enum2.hasMoreElements() ) {    
                PPDRoot aRoot = (PPDRoot)enum2.nextElement(); 
                if (aRoot instanceof TitleBlockDescriptorTextLine) {
                    
                    TitleBlockDescriptorTextLine tbtl = (TitleBlockDescriptorTextLine)aRoot;
                    int orientation = tbtl.getDominantOrientation();
                    
                    if (orientation<10) {        
                        tbtl.setDominantOrientation( (orientation+1)%4 );
                        continue;
                    }
                    
                    switch (orientation) {
                        case Geometry.VERTICAL: tbtl.setDominantOrientation(Geometry.HORIZONTAL); break;
                        case Geometry.HORIZONTAL: tbtl.setDominantOrientation(Geometry.VERTICAL); break; 
		    }
                }
            }
    
            tbd.sortDescriptorTextLinesByReadingOrder();
            tbd.assignIdToTextLines();
            return;
        }       
    }

    /**
     * Changes the line's box and, when sorting is true, resorts and renumbers all lines of its
     * descriptor so the ids follow reading order again. Returns null for anything that is not a
     * text line.
     */
    public static TitleBlockDescriptorTextLine modifyDescriptorTextLine(PPDRoot selected, BoundingBox bb,boolean sorting, boolean useCutCopy)
    {
	if (selected instanceof TitleBlockDescriptorTextLine) {

            TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine) selected;
            
            tbdtl.getDominantOrientation();

	    // assign to image coordinates  
	    tbdtl.modifyBoundingBox(bb, useCutCopy);

	    if (sorting) {
                TitleBlockDescriptor tbd = tbdtl.m_tbd;
                tbd.sortDescriptorTextLinesByReadingOrder();
                tbd.assignIdToTextLines();
	    }
            return tbdtl;
	}
	return null;
    }

    /**
     * Sorting changes list positions, so call assignIdToTextLines afterwards to keep the ids, the
     * saved image names and the OCR file names in step with the new order.
     */
    public void sortDescriptorTextLinesByReadingOrder() {
	Sorting.sort(m_title_block_descriptor_text_line_list,TokenGeometry.m_reading_order_comparator);
    }
    
    public void setTrueFieldType(String typeString) {
	m_true_field_type = typeString;
    }
}
