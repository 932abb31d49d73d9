/*
 * Represents a text line of a title-block descriptor: its OCR text, orientation, serialization id,
 * codec-side and client-side boxes, and links to descriptor items. setBitmapClip cuts the line's
 * snippet from the parent descriptor's original side bitmap over m_clip_bbox, and a single-piece
 * copy resets every box and corner to the snippet's box. Links with descriptor items are kept on
 * both sides: removing one here also calls the item's removeTextLine. toXML writes the TextLine
 * element that TextLineDeser reads back, using the clip box rather than m_bbox.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TitleBlockDescriptorTextLine extends PPDRoot implements
	IBoundingBox {

    // which tbd does this textline belong to? 
    // note that the tbd contains a link to
    // the orig_side_bitmap
    public TitleBlockDescriptor m_tbd;
    
    // which TBI is this textline on, if we know the TBI
    public transient TitleBlockItem m_host_tbi;

    // OCR result
    public String m_OCRText = null;

    /**
     * Descriptor items linked to this line; created by both constructors, and addAssociatedTBDI
     * keeps it free of duplicates.
     */
    public DList m_associated_TBDIs;

    // bounding box at codec side
    public BoundingBox m_bbox;

    // bit map snippet at codec side 
    // copied from m_tbd.m_orig_side_bitmap over m_clip_bbox
    public transient Bitmap m_bitmap_clip;
    
    // bounding box at client side
    public float m_show_ul_x;
    /**
     * Client-side upper-left corner, set by setShowULLoc and reset by setBoundingBox.
     */
    public float m_show_ul_y;

    // dominant orientation, -1 until set
    public int  m_dominant_orientation = -1;

    // bounding box after clipping/trimming, at codec side
    public BoundingBox m_clip_bbox;

    // original true UL
    public float m_true_ul_x;
    /**
     * Upper-left corner of m_bbox as recorded at construction or by the latest setBoundingBox.
     */
    public float m_true_ul_y;
    
    // unique box ID used in serialization
    public int m_id;
    
    
    public TitleBlockDescriptorTextLine(TitleBlockDescriptor parent_tbd, BoundingBox bbox, int orientation) {

    	m_tbd = parent_tbd;
    	m_dominant_orientation = orientation;
    	m_associated_TBDIs = new DList();
    	m_id = -1;
    	
    	// Two separate BoundingBox objects, so setShowULLoc can move m_bbox while m_clip_bbox
    	// keeps the codec-side region.
    	m_clip_bbox = new BoundingBox(bbox);
    	m_bbox = new BoundingBox(bbox);

    	// do some initializations
    	if (parent_tbd != null && parent_tbd.m_orig_side_bitmap != null) {

    		// With a parent bitmap, both boxes are trimmed to it before the corner is recorded and
    		// the clip is cut.
    		m_clip_bbox.trimBoundingBoxToEnclosingBBox(parent_tbd.m_orig_side_bitmap);
    		m_bbox.trimBoundingBoxToEnclosingBBox(parent_tbd.m_orig_side_bitmap);

    	}

    	m_true_ul_x = m_bbox.getUL_X();
    	m_true_ul_y = m_bbox.getUL_Y();

    	// With a null parent, as from TextLineDeser, this leaves m_bitmap_clip null; on success it
    	// replaces both boxes with the snippet's box.
    	setBitmapClip(true);

    }

    public TitleBlockDescriptorTextLine(TitleBlockDescriptor parent_tbd, BoundingBox bbox, TitleBlockItem host_tbi) {

    	m_tbd = parent_tbd;
    	m_host_tbi = host_tbi;
    	// host_tbi is dereferenced here, so this constructor needs a non-null host; the
    	// orientation comes from it.
    	m_dominant_orientation = host_tbi.getDominantOrientation();

    	m_associated_TBDIs = new DList();
    	m_id = -1;
    	
    	m_bbox = new BoundingBox(bbox);
    	m_clip_bbox = new BoundingBox(bbox);

    	// do some initializations
    	if (parent_tbd != null && parent_tbd.m_orig_side_bitmap != null) {

    		m_clip_bbox.trimBoundingBoxToEnclosingBBox(parent_tbd.m_orig_side_bitmap);
    		m_bbox.trimBoundingBoxToEnclosingBBox(parent_tbd.m_orig_side_bitmap);

    	}

    	m_true_ul_x = m_bbox.getUL_X();
    	m_true_ul_y = m_bbox.getUL_Y();

    	setBitmapClip(true);

    }

    
    /**
     * Equal when both bounding boxes are equal under BoundingBox.equals and the OCR texts are
     * equal, two null texts counting as equal.
     */
    public boolean equals(Object o) {

    	if (!(o instanceof TitleBlockDescriptorTextLine))
    		return false;
    	
    	TitleBlockDescriptorTextLine tbdt = (TitleBlockDescriptorTextLine)o;
    	
    	String text1 = getOCRText();
    	String text2 = tbdt.getOCRText();
    	
    	boolean same_text = false;
    	
    	if (text1 == null && text2 == null)
    		same_text = true;
    	else if (text1 != null && text2 != null) {
    		if (text1.equals(text2))
    			same_text = true;
    	}
    	
    	// is our bounding box and text equal to t's?
    	if (getBoundingBox().equals(tbdt.getBoundingBox()) && same_text)
    		return true;
    	
    	return false;
    	
    }
    
    public void describe() {
    	
    	DebugOutput.println(
    			"     TBDTL  m_bbox: " + m_bbox.describeString() + 
    			" or: "+m_dominant_orientation);
    	
    }

    /**
     * Needs a non-null m_bitmap_clip; m_bbox keeps the snippet's size at the new corner, e.g.
     * corner (100, 50) with a 40x12 clip gives (100, 50)-(140, 62), while m_clip_bbox is
     * unchanged.
     */
    public void setShowULLoc(float show_ul_x, float show_ul_y) {

	m_show_ul_x = show_ul_x;
	m_show_ul_y = show_ul_y;

	m_bbox.setValues(show_ul_x, show_ul_y, 
		show_ul_x+m_bitmap_clip.getWidth(),
		show_ul_y+m_bitmap_clip.getHeight()); 

    }

    public void addAssociatedTBDI(TitleBlockDescriptorItem tbdi) {

	if (!m_associated_TBDIs.contains(tbdi))
	    m_associated_TBDIs.add(tbdi);

    }

    public void removeAssociatedTBDI(TitleBlockDescriptorItem tbdi) {

	// The contains check makes a repeated call for the same item do nothing, and removeTextLine
	// keeps the item's side in step.
	if (m_associated_TBDIs != null && 
		m_associated_TBDIs.contains(tbdi)) {

	    m_associated_TBDIs.remove(tbdi);

	    // need to propagate this removal downwards as well
	    tbdi.removeTextLine(this);
	    
	}

    }

    public boolean hasTextFieldAssociation() {

	return hasAssociationOfType(TitleBlockDescriptor.TBDI_TYPE_TEXT_FIELD);

    }
    
    /**
     * True as soon as any linked item has the given type; false for no links.
     */
    public boolean hasAssociationOfType(int type) {

	TitleBlockDescriptorItem tbdi;
	Enumeration it = m_associated_TBDIs.elements();

	while (it.hasMoreElements()) {
	    tbdi = (TitleBlockDescriptorItem)it.nextElement();

	    if (tbdi.getType() == type)
		return true;

	}

	return false;

    }

    public void removeAssociatedTextFields(boolean resetLabel) {
	removeAssociatedFieldsOfType(TitleBlockDescriptor.TBDI_TYPE_TEXT_FIELD, resetLabel);
    }
    
    public void removeAssociatedFieldsOfType(int type, boolean resetLabel) {

    	Enumeration it = m_associated_TBDIs.elements();
    	TitleBlockDescriptorItem tbdi;

    	while (it.hasMoreElements()) {

    		tbdi = (TitleBlockDescriptorItem)it.nextElement();

    		if (tbdi.getType() == type) {

    			removeAssociatedTBDI(tbdi);
    			// When resetLabel is set, the unlinked item's field label is set to
    			// TitleBlockBN.m_i_IRREL_label_index.
    			if (resetLabel)
    				tbdi.setTextFieldLabel(TitleBlockBN.m_i_IRREL_label_index);

    		}

    	}

    }

    /**
     * Unlinks every associated item through removeAssociatedTBDI, so each item also drops this
     * line, optionally resetting each label.
     */
    public void removeAssociatedTBDIs(boolean resetLabel) {

	TitleBlockDescriptorItem tbdi;
	DList temp_list = new DList();

	if (m_associated_TBDIs != null) {

	    Enumeration it = m_associated_TBDIs.elements();

	    while (it.hasMoreElements()) {
		tbdi = (TitleBlockDescriptorItem)it.nextElement();


		removeAssociatedTBDI(tbdi);
		if (resetLabel)
		    tbdi.setTextFieldLabel(TitleBlockBN.m_i_IRREL_label_index);

	    }

	}

    }

    public String getOCRText() {

    	return m_OCRText; 
    }

    public void setOCRText(String text_string) {
	m_OCRText = text_string; 
    }


    public Bitmap getBitmap() {

	return m_bitmap_clip; 

    }



    public void setDominantOrientation(int val) {

	m_dominant_orientation = val;
    }

    public int getDominantOrientation() {

	return m_dominant_orientation;

    }

    public float getBoundingBoxUpperLeftX() {

	return m_bbox.getBoundingBoxUpperLeftX();

    }

    public float getBoundingBoxUpperLeftY() {

	return m_bbox.getBoundingBoxUpperLeftY();

    }

    public float getBoundingBoxLowerRightX() {

	return m_bbox.getBoundingBoxLowerRightX();

    }

    public float getBoundingBoxLowerRightY() {

	return m_bbox.getBoundingBoxLowerRightY();

    }

    public float getUL_X() {

	return m_bbox.getBoundingBoxUpperLeftX();

    }

    public float getUL_Y() {

	return m_bbox.getBoundingBoxUpperLeftY();

    }

    public float getLR_X() {

	return m_bbox.getBoundingBoxLowerRightX();

    }

    public float getLR_Y() {

	return m_bbox.getBoundingBoxLowerRightY();

    }

    public void setBoundingBoxUpperLeftX(float f_x) {

	m_bbox.setBoundingBoxUpperLeftX(f_x);

    }

    public void setBoundingBoxUpperLeftY(float f_y) {

	m_bbox.setBoundingBoxUpperLeftY(f_y);

    }

    public void setBoundingBoxLowerRightX(float f_x) {

	m_bbox.setBoundingBoxLowerRightX(f_x);

    }

    public void setBoundingBoxLowerRightY(float f_y) {

	m_bbox.setBoundingBoxLowerRightY(f_y);

    }

    public BoundingBox getBoundingBox() {

	return m_bbox;

    }

    public BoundingBox getBBox() {

	return m_bbox;

    }

    /**
     * Resets both boxes, the true corner and the show corner to bb's upper-left; the bitmap clip
     * is not recut here, which modifyBoundingBox and setBitmapClip do.
     */
    public void setBoundingBox(BoundingBox bb) {

	m_bbox = new BoundingBox(bb);
	m_clip_bbox = new BoundingBox(bb);

	m_true_ul_x = m_bbox.getUL_X();
	m_true_ul_y = m_bbox.getUL_Y();

	m_show_ul_x = m_bbox.getUL_X();
	m_show_ul_y = m_bbox.getUL_Y();

    }

    public boolean bboxIsValid() {

	return m_bbox.bboxIsValid();

    }

    public boolean getIsValid() {

	return m_bbox.getIsValid();

    }

    public void setIsValid(boolean val) {

	m_bbox.setIsValid(val);

    }

    public boolean containsPoint(float x, float y) {

	return m_bbox.containsPoint(x, y);

    }

    public boolean containsPoint(Point point) {

	return m_bbox.containsPoint(point);

    }

    /**
     * Distance from the given point to the box centre; e.g. box (0,0)-(10,20) has centre (5,10),
     * and point (8,14) is 5 away.
     */
    public float distanceTo(float i_x, float i_y) {

	float cx = (m_bbox.getBoundingBoxUpperLeftX() + m_bbox.getBoundingBoxLowerRightX())/2.0f;
	float cy = (m_bbox.getBoundingBoxUpperLeftY() + m_bbox.getBoundingBoxLowerRightY())/2.0f;

	return Geometry.twoPointDistance(i_x, i_y, cx, cy);     
    }

    // ///////////////////////////////////////////////////////////////////////////////

    // for CDATA
    private static String[] m_cdata_section_names = {"OCRText" };

    /**
     * Lists OCRText, the element toXML writes as a CDATA section.
     */
    public static String[] getCDATASectionNames() {
	return m_cdata_section_names;
    }

    /**
     * write self as XML
     */

    public void toXML(Document doc, Element base_root) {

//	 build root
	Element root = doc.createElement("TextLine");
	base_root.appendChild(root);
	// Writes -1 when no id has been set.
	String Id = "" + getTextId();
	root.setAttribute("ID", Id);
	String orientation = ""+getDominantOrientation();
	root.setAttribute("Orientation", orientation);

	// Written as "ulx uly lrx lry" from the clip box, the four-token form TextLineDeser turns back
	// into a BoundingBox.
	String box = "" + m_clip_bbox.getBoundingBoxUpperLeftX() + " ";
	box += m_clip_bbox.getBoundingBoxUpperLeftY() + " ";
	box += m_clip_bbox.getBoundingBoxLowerRightX() + " ";
	box += m_clip_bbox.getBoundingBoxLowerRightY();

	root.setAttribute("BoundingBox", box);

	
	// build this block of text
	String text = getOCRText();
	// The OCRText element is left out when there is no text, so the line reads back with null
	// text.
	if (text != null) {

	    Element item = doc.createElement("OCRText");
	    item.appendChild(doc.createCDATASection(text));
	    root.appendChild(item);
	}
    }


    // ///////////////////////////////////////////////////////////////////////////////

	// unique ID for this text line
	public int getTextId() {
		return m_id;
	}
	
	public void setTextId(int i) {
		m_id = i;
	}

	public TitleBlockItem getHostTBI() {
		return m_host_tbi;
	}
	
	public void setHostTBI(TitleBlockItem item) {
		m_host_tbi = item;
		// Recuts the bitmap clip with a cut copy, which can reset the boxes to the snippet's box.
		setBitmapClip(true);
	}
	
	public TitleBlockDescriptor getParentTBD() {
		return m_tbd;
		
	}
	
	public void setParentTBD(TitleBlockDescriptor descriptor) {
		m_tbd = descriptor;
		
	}
	
   public void setBitmapClip(boolean useCutCopy) {
	    
	    	// No clip when there is no parent, no parent bitmap, or the clip box covers less than
	    	// one unit of area.
	    	if (m_tbd == null || m_tbd.m_orig_side_bitmap == null || m_clip_bbox.getArea() < 1.0f) {
	    		m_bitmap_clip = null;
	    	
	    	}
	    	else {
	    		DList copy_result;
	    		// useCutCopy chooses between the bitmap's copy and copySimple for the same region.
	    		if (useCutCopy)
	    			copy_result = m_tbd.m_orig_side_bitmap.copy(m_clip_bbox);
	    		else
	    			copy_result = m_tbd.m_orig_side_bitmap.copySimple(m_clip_bbox);
	    		
		if (copy_result == null) {
		    DebugOutput.println(" Problem: tried to copy region "+m_clip_bbox.describeString()+" of bitmap "+m_tbd.m_orig_side_bitmap.toString()+" but got null result"); 
		    m_bitmap_clip = null;
		}
		else if (copy_result.size() == 1) {
			m_bitmap_clip=(Bitmap)copy_result.at(0);
		    // Both boxes, the true corner and the show corner become the snippet's box, so later
		    // reads see the trimmed region.
		    setBoundingBox(m_bitmap_clip.getBoundingBox());
		}
		else
		    m_bitmap_clip = null;
		
	    }
	}
   
   public Bitmap getBitmapClip() {
	   return m_bitmap_clip;
   }
   
   
   public void modifyBoundingBox(BoundingBox bb, boolean useCutCopy) {
	   // if the bounding box has been modified, update the clip accordingly
    	setBoundingBox(bb);
    	// Runs after setBoundingBox so the clip is cut from the new region.
    	setBitmapClip(useCutCopy);

    	// update the associated descriptor items
    	if (m_associated_TBDIs != null) {
	    TitleBlockDescriptorItem tbdi;
	    Enumeration keys = m_associated_TBDIs.elements();
	    while (keys.hasMoreElements()) {
		tbdi = (TitleBlockDescriptorItem)keys.nextElement();
		// Each linked item recomputes its box after this line's box has changed.
		tbdi.refreshBoundingBox();
	    }
    	}

    }
   
   
}
