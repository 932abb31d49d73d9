package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A descriptor item in the description of a title block.
 */
public class TitleBlockDescriptorItem extends PPDRoot implements IBoundingBox {

    public int m_TBDI_type;
    /** the set of text lines that belong to this item - only useful for text
     * items
     */
    public DList m_tbdi_text_lines;
    /**bounding box of described item*/
    public BoundingBox m_bbox=null;
    /**the so far unused clipping bounding box*/
    public BoundingBox m_clip_bbox=null;
    /**the dominant orientation of the text of the descriptor item;
     * corresponds to the dominant orientation of the composing text lines
     */
    public int m_dominant_orientation=-1;
    /** the reference to the TBD this TBDI belongs to */
    public TitleBlockDescriptor m_tbd=null;
    /** the true UL X-coordinate (which might differ from the bounding box'
     * ul-coordinate after the coordinate of this TBDI have been traslated to
     * zero)
     */
    public float m_true_ul_x;
    /** the true UL Y-coordinate (also see m_true_ul_x) */
    public float m_true_ul_y;
    /** The coordinates of the ul point when displaying this TBDI when viewing
     * a translated/transposed TB
     */
    public float m_show_ul_x,m_show_ul_y;
    /**
     * The ground truth text
     */
    public String m_ground_truth_text=null;
    /**
     * The label of a text field/item
     */
    public int m_text_field_label=TitleBlockBN.m_i_IRREL_label_index;
    /**
     * The text field feature vector used for the learning
     */
    public float[] m_text_feature_vector=new float[TitleBlockDescriptor.m_text_feature_vector_length];
    /** reference to the host TitleBlockItem */
    public transient TitleBlockItem m_host_tbi;
    /*
     * Field index constants
     */
    public static int NAME_ID_INDEX=0;
    public static int NAME_INDEX=1;
    public static int NUMBER_ID_INDEX=2;
    public static int NUMBER_INDEX=3;
    public static int IRE_INDEX=4;

    public String[] m_fieldValue={"","","",""};
    /**
     * One slot per field index 0 to 3, like m_fieldValue; IRE_INDEX 4 lies outside both arrays.
     */
    public int[] m_distncToFields={ TitleBlockDescriptor.MAXINTVALUE,
				TitleBlockDescriptor.MAXINTVALUE,
				TitleBlockDescriptor.MAXINTVALUE,
				TitleBlockDescriptor.MAXINTVALUE};
    public static int INFDSTNC=10000;
    /** list of the ids of the referenced text lines */
    transient int[] m_ref_textline_ids=null;

    /**
     * Builds an item from its text lines. The list is cloned, so later changes to the caller's
     * list do not alter this item. Each line is linked back to this item, the orientation is taken
     * from the first line, and the bounding box is the union of all line boxes.
     */
    public TitleBlockDescriptorItem(TitleBlockDescriptor parent_tbd,int type, DList constituent_text_lines,
	TitleBlockItem host_tbi) {
	m_tbd=parent_tbd;
	m_TBDI_type=type;
	m_tbdi_text_lines=(DList)constituent_text_lines.clone();

	// take the orientation of the first text line
	if (m_tbdi_text_lines.size() > 0)
	  {
	   TitleBlockDescriptorTextLine atbdtl = (TitleBlockDescriptorTextLine) m_tbdi_text_lines.at(0);
	   m_dominant_orientation = atbdtl.getDominantOrientation();
	  }
	Enumeration it=m_tbdi_text_lines.elements();
	// add reference to this TBDI for all constituting text lines
	while(it.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl=
		(TitleBlockDescriptorTextLine)it.nextElement();
	    tbdtl.addAssociatedTBDI(this);
	}
	m_host_tbi=host_tbi;
	// create the item bounding box from the union of the bounding boxed of
	// the constituting text lines
	m_bbox=Geometry.unionOfBoundingBoxes(constituent_text_lines);
	if(m_bbox==null) {
	    DebugOutput.println("m_bbox is null in TitleBlockDescriptorItem constructor "+
			 "  parent_tbd: "+parent_tbd.toString()+
			 " type: "+type+
			 " host_tbi: "+host_tbi.toString());
	    Util.printRawList(constituent_text_lines);
	    m_bbox=new BoundingBox(0,0,0,0);
	}
	// True UL starts at the bounding-box UL; setShowULLoc may later move m_bbox away from it.
	m_true_ul_x=m_bbox.getUL_X(); // set initial value, might differ later
	m_true_ul_y=m_bbox.getUL_Y();
	// Resets the label to the irrelevant index, zeroes the feature vector and sets all field
	// distances to MAXINTVALUE.
	clearLabel();
	clearTextFeatureVector();
    }

    /**
     * Constructor for an empty instance
     */
    public TitleBlockDescriptorItem(TitleBlockDescriptor parent_tbd,
				int type, int orientation) {
	m_tbd=parent_tbd;
	m_TBDI_type=type;
	m_dominant_orientation=orientation;
	// Zero box at the origin. With the empty text line list, isEmpty returns true for this
	// instance.
	m_bbox=new BoundingBox(0,0,0,0);
	m_true_ul_x=m_bbox.getUL_X(); // set initial value, might differ later
	m_true_ul_y=m_bbox.getUL_Y();
	clearLabel();
	clearTextFeatureVector();
	m_tbdi_text_lines=new DList();
    }

    /**
     * Determines whether the two TBD items are equal.
     * @param o the TBD item to compare against
     * @return <code>true</code> if they are equal
     */
    public boolean equals(Object o) {
	if (!(o instanceof TitleBlockDescriptorItem))
	    return false;
	TitleBlockDescriptorItem tbdi=(TitleBlockDescriptorItem)o;

	// Compares only the box, type, label and text lines. Orientation, ground truth text and the
	// feature vector do not take part.
	if (getBoundingBox().equals(tbdi.getBoundingBox()) &&
	    getType()==tbdi.getType() &&
	    getTextFieldLabel()==tbdi.getTextFieldLabel() &&
	    getTextLines().equals(tbdi.getTextLines()))
	    return true;
	else
	    return false;
    }
    /**
     * prints a human-readable description of TBD item.
     */
    public void describe() {
	Enumeration iterator=m_tbdi_text_lines.elements();
	DebugOutput.println(toString()+" TextLines: ");
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl=
		(TitleBlockDescriptorTextLine)iterator.nextElement();
	    tbdtl.describe();
	}

	if(m_ground_truth_text!=null)
	    DebugOutput.println("groundtruth text: "+m_ground_truth_text+
			 " feature_vector: ");
	ArrayUtils.print1dArray(m_text_feature_vector);
    }

    public int getType() {
	return m_TBDI_type;
    }
    public void setType(int type) { m_TBDI_type=type; }

    public void setDominantOrientation(int val) {
	m_dominant_orientation=val;
    }

    public int getDominantOrientation() {
	return m_dominant_orientation;
    }

    public String getGroundTruthText() {
	return m_ground_truth_text;
    }

    public void setGroundTruthText(String ground_truth_text) {
	m_ground_truth_text=ground_truth_text;
    }
    /**
     * Returns the TBI that this I belongs to
     */
    public TitleBlockItem getHostTBI() {
	return m_host_tbi;
    }

    public DList getTextLines() {
	return m_tbdi_text_lines;
    }

    /**
     * Inserts a new TBDTL object into the TBDTI text line vector if
     * a similar object is not already present in the vector.
     * After every change of the text line vector the new bounding
     * box of the TBDI is re-calculated from the union of the text line
     * bounding boxes
     */
    public void addTextLine(TitleBlockDescriptorTextLine tbdtl) {
	// Duplicates are detected with contains, so a line equal to one already present is ignored.
	// Only the true UL follows the new box; the show UL is left unchanged.
	if(!m_tbdi_text_lines.contains(tbdtl)) {
	    m_tbdi_text_lines.add(tbdtl);
	    // add link to TBDI in question to the text line tbdtl
	    tbdtl.addAssociatedTBDI(this);
	    // re-calculate bounding box of TBDI
	    BoundingBox bbox=Geometry.unionOfBoundingBoxes(m_tbdi_text_lines);
	    m_true_ul_x=bbox.getUL_X();
	    m_true_ul_y=bbox.getUL_Y();
	    m_bbox=bbox;
	}
    }

    /**
     * Removes a TBDTL object from the TBDI text line vector if it is present
     * in the vector. After removal the bounding box for the TBDI is
     * re-calculated from the union of the remaining constituent text line
     * bounding boxes
     */
    public void removeTextLine(TitleBlockDescriptorTextLine tbdtl) {
	DList txt_lines=m_tbdi_text_lines;
	// The removed line keeps its link to this item; removeTextLineAssociations clears those links.
	if(txt_lines.contains(tbdtl)) {
	    txt_lines.remove(tbdtl);
	    if(txt_lines.size()>0) {
		m_bbox=Geometry.unionOfBoundingBoxes(txt_lines);
		m_true_ul_x=m_bbox.getUL_X();
		m_true_ul_y=m_bbox.getUL_Y();
	    } else {
		// With no lines left, the box falls back to a zero box at the origin, and both true and
		// show UL become 0,0.
		m_bbox=new BoundingBox(0,0,0,0);
		m_true_ul_x=m_bbox.getUL_X();
		m_true_ul_y=m_bbox.getUL_Y();
	    }
	    // show coordinates are reinitialized
	    m_show_ul_x=m_true_ul_x;
	    m_show_ul_y=m_true_ul_y;
	}
    }

    /**
     * Determines whether the TBDI and the UI ha no describing/displayable
     * features
     */
    public boolean isEmpty() {
	// True when there are no text lines or when the box area is zero or negative.
	if(m_tbdi_text_lines.size()==0 ||
	   m_bbox.getArea()<=0)
	    // return true in both instances
	    return true;
	else
	    return false;
    }

    /**
     * Unlinks this item from every line but keeps the lines in this item's list.
     */
    public void removeTextLineAssociations() {
	Enumeration it2=getTextLines().elements();
	// remove reference to this TBDI from all constituting text lines
	while(it2.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl=
		(TitleBlockDescriptorTextLine)it2.nextElement();
	    tbdtl.removeAssociatedTBDI(this);
	}
    }

    /**
     * get the text feature vector for this item
     */
    public float[] getTextFeatureVector() {
	return m_text_feature_vector;
    }

    /**
     * set the text feature vector for this item
     */
    public void setTextFeatureVector(float[] feature_vector) {
	// Stores the given array itself. Its length is not checked against the feature vector length.
	m_text_feature_vector=feature_vector;
    }

    public void setShowULLoc(float show_ul_x, float show_ul_y) {
	m_show_ul_x=show_ul_x;
	m_show_ul_y=show_ul_y;
	// Rebuilds the box from the lines and moves it to the show UL, keeping width and height. Lines
	// spanning (10,20)-(40,30) shown at (0,0) give (0,0)-(30,10). The true UL is not changed. If
	// the union is null, m_bbox stays null.
	m_bbox=Geometry.unionOfBoundingBoxes(m_tbdi_text_lines);
	if (m_bbox != null)
	  m_bbox.setValues(show_ul_x,show_ul_y,
		show_ul_x+m_bbox.getWidth(),
		show_ul_y+m_bbox.getHeight());
	else
	   DebugOutput.println("empty item");
     }

    //
    // methods necessary to implement IBoundingBox interface
    //

    /**
     * @see IBoundingBox#getBoundingBoxUpperLeftX()
     */
    public float getBoundingBoxUpperLeftX() {
	return m_bbox.getBoundingBoxUpperLeftX();
    }
    /**
     * @see IBoundingBox#getBoundingBoxUpperLeftY()
     */
    public float getBoundingBoxUpperLeftY() {
	return m_bbox.getBoundingBoxUpperLeftY();
    }

    /**
     * @see IBoundingBox#getBoundingBoxLowerRightX()
     */
    public float getBoundingBoxLowerRightX() {
	return m_bbox.getBoundingBoxLowerRightX();
    }

    /**
     * @see IBoundingBox#getBoundingBoxLowerRightY()
     */
    public float getBoundingBoxLowerRightY() {
	return m_bbox.getBoundingBoxLowerRightY();
    }

    public float getUL_X() { return m_bbox.getBoundingBoxUpperLeftX(); }
    public float getUL_Y() { return m_bbox.getBoundingBoxUpperLeftY(); }
    public float getLR_X() { return m_bbox.getBoundingBoxLowerRightX(); }
    public float getLR_Y() { return m_bbox.getBoundingBoxLowerRightY(); }

    /**
     * @see IBoundingBox#setBoundingBoxUpperLeftX(float f_x)
     */
    public void setBoundingBoxUpperLeftX(float f_x) {
	m_bbox.setBoundingBoxUpperLeftX(f_x);
    }

    /**
     * @see IBoundingBox#setBoundingBoxUpperLeftY(float f_y)
     */
    public void setBoundingBoxUpperLeftY(float f_y) {
	m_bbox.setBoundingBoxUpperLeftY(f_y);
    }

    /**
     * @see IBoundingBox#setBoundingBoxLowerRightX(float f_x)
     */
    public void setBoundingBoxLowerRightX(float f_x) {
	m_bbox.setBoundingBoxLowerRightX(f_x);
    }

    /**
     * @see IBoundingBox#setBoundingBoxLowerRightY(float f_y)
     */
    public void setBoundingBoxLowerRightY(float f_y) {
	m_bbox.setBoundingBoxLowerRightY(f_y);
    }

    /**
     * @see IBoundingBox#getBoundingBox()
     */
    public BoundingBox getBoundingBox() {
	return m_bbox;
    }

    public BoundingBox getBBox() {
	return m_bbox;
    }
    /**
     * @see IBoundingBox#bboxIsValid()
     */
    public boolean bboxIsValid() {
	return m_bbox.bboxIsValid();
    }

    public boolean getIsValid() {
	return m_bbox.getIsValid();
    }
    public void setIsValid(boolean val) {
	m_bbox.setIsValid(val);
    }

    /**
     * @see IBoundingBox#containsPoint(float x,float y)
     */
    public boolean containsPoint(float x,float y) {
	return (m_bbox.containsPoint(x,y));
    }

    /**
     * @see IBoundingBox#containsPoint(Point point)
     */
    public boolean containsPoint(Point point) {
	return (m_bbox.containsPoint(point));
    }

    /**
     * @see IBoundingBox#distanceTo(float i_x, float i_y)
     */
    public float distanceTo(float i_x, float i_y) {
	// Distance is measured to the box centre. Box (0,0)-(10,4) and point (5,2) give 0.
	float cx=(m_bbox.getBoundingBoxUpperLeftX()+
		  m_bbox.getBoundingBoxLowerRightX())/2; // horizontal
	float cy=(m_bbox.getBoundingBoxUpperLeftY()+
		  m_bbox.getBoundingBoxLowerRightY())/2; // vertical
	return Geometry.twoPointDistance(i_x,i_y,cx,cy);
    }

    public String assembleOCRTextString() {
	// Joins the trimmed OCR text of each line with single spaces and skips lines whose text is
	// null. An empty line still adds a space: "A", "", "B" gives "A  B". No lines gives "".
	String lineText,string=new String("");
	Enumeration iterator=m_tbdi_text_lines.elements();
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl=
		(TitleBlockDescriptorTextLine)iterator.nextElement();
	    lineText=tbdtl.getOCRText();
	    // append the trimmed text of each line that has OCR text
	    if(lineText!=null) {
		lineText=lineText.trim();
		string=new String(string+" "+lineText);
	    }
	}
	string=string.trim();
	return string;
    }
    /**
     * sets the text field label to the unrelevant label
     */
    public void clearLabel() {
	m_text_field_label=TitleBlockBN.m_i_IRREL_label_index;
    }

    public void clearTextFeatureVector() {
	ArrayUtils.setArrayValues(m_text_feature_vector,0.0f);
	for(int i=0;i<m_distncToFields.length;i++) {
	    m_distncToFields[i]=TitleBlockDescriptor.MAXINTVALUE;
	}
    }

    public int getDistncToField(int index) {
	return m_distncToFields[index];
    }
    public void setDistncToField(int index, int is) {
	m_distncToFields[index]=is;
    }

    public int getTextFieldLabel() {
	return m_text_field_label;
    }

    public void setTextFieldLabel(int i) {
	m_text_field_label=i;
    }

    /**
     * Uses the first matching entry of TBDI_LABEL_SET. An unknown label leaves the current label
     * unchanged.
     */
    public void setTextFieldLabel(String label) {
	for(int i=0;i<TitleBlockDescriptor.TBDI_LABEL_SET.length;i++)
	    if(TitleBlockDescriptor.TBDI_LABEL_SET[i].equals(label)) {
		m_text_field_label=i;
		break;
	    }
    }

    public float getTextFeature(int index) {
	return m_text_feature_vector[index];
    }

    public void setTextFeature(int index,float fs) {
	m_text_feature_vector[index]=fs;
    }

    public String getTextFeatureValue(int index) {
	return m_fieldValue[index];
    }

    public void setFieldValue(int index, String txtLine) {
	m_fieldValue[index]=txtLine;
    }

    public float getAverageTextLineHeight() {
	 // Returns -1000 for any item that is not a text field.
	 if(m_TBDI_type!=TitleBlockDescriptor.TBDI_TYPE_TEXT_FIELD)
	    return -1000.0f;
	 float h_sum=0,count=0;
	 Enumeration iterator=m_tbdi_text_lines.elements();
	// sum up the line heights along the dominant orientation
	while(iterator.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl=
		(TitleBlockDescriptorTextLine)iterator.nextElement();
	    // For orientation 202 a line's height is its Y extent; for 101 it is its X extent. Heights
	    // 10 and 14 average to 12. With no lines, or with any other orientation, count stays 0 and
	    // the float division gives NaN.
	    if(m_dominant_orientation==Geometry.HORIZONTAL) {
		h_sum+=(tbdtl.getBoundingBoxLowerRightY()-
		    tbdtl.getBoundingBoxUpperLeftY());
		count +=1.0f;
	    }
	    else if(m_dominant_orientation==Geometry.VERTICAL) {
		h_sum+=(tbdtl.getBoundingBoxLowerRightX()-
		    tbdtl.getBoundingBoxUpperLeftX());
		count+=1.0f;
	    }
	}
	return(h_sum/count);
    }

    /**
     * Returns the offset from a's centre to b's centre in units of the mean average line height.
     * With centres (0,0) and (30,10) and heights 10 and 10, the result is (3,1), or (1,3) when a
     * has orientation 101. A non-text-field item contributes -1000 to the mean.
     */
    public static float[] figureSpatialProximityVector(TitleBlockDescriptorItem tbdi_a,TitleBlockDescriptorItem tbdi_b)
    {
       float[] res = new float[2];
       float h_a = tbdi_a.getAverageTextLineHeight();
       float h_b = tbdi_b.getAverageTextLineHeight();

       // calculate center of b in respect to a
       float dx = (tbdi_b.getBoundingBoxLowerRightX()+
		tbdi_b.getBoundingBoxUpperLeftX())/2 -
		(tbdi_a.getBoundingBoxLowerRightX()+
		tbdi_a.getBoundingBoxUpperLeftX())/2;
       float dy = (tbdi_b.getBoundingBoxLowerRightY()+
		tbdi_b.getBoundingBoxUpperLeftY())/2 -
		(tbdi_a.getBoundingBoxLowerRightY()+
		tbdi_a.getBoundingBoxUpperLeftY())/2;

       // A mean of 0 makes both components infinite or NaN.
       float av_height = (h_a +h_b)/2;

       // swap values depending on the orientation of a
        if(tbdi_a.getDominantOrientation()==Geometry.VERTICAL)
	  {float temp=dx; dx=dy; dy=temp;}

       // normalize with the height
       dx = dx/(av_height);
       dy = dy/(av_height);
       // return values in respect to a

       res[0] = dx;
       res[1] = dy;
       return res;
    }

    // names of the elements stored as CDATA sections
   private static String[] m_cdata_section_names= {
       "GroundTruthText",
    };
    public static String[] getCDATASectionNames() {
	return m_cdata_section_names;
    }
    /**
     * this methods converts the whole TitleBlockDescriptor item into a
     * representative xml tree
     */
    public void toXML(Document doc,Element base_root) {
	// Appends one DescriptorItem element under base_root. Label, features and ground truth are
	// written only for text fields.
	Element root=doc.createElement("DescriptorItem");
	base_root.appendChild(root);

	root.setAttribute("FieldType",""+getType());
	String orientation=""+getDominantOrientation();
	root.setAttribute("Orientation",orientation);

	if(m_TBDI_type==TitleBlockDescriptor.TBDI_TYPE_TEXT_FIELD) {
            // store text field label
	    Element item=doc.createElement("FieldLabel");
	    // The label must be a valid index into TBDI_LABEL_SET.
	    item.appendChild(doc.createTextNode(TitleBlockDescriptor.TBDI_LABEL_SET[getTextFieldLabel()]));
	    root.appendChild(item);

	    // store text feature vector
	    String text="";
	    // Features are written space-separated in vector order, with no trailing space.
	    for(int i=0;i<m_text_feature_vector.length;i++) {
		text+=m_text_feature_vector[i]+" ";
	    }
	    text=text.trim();
	    item=doc.createElement("TextFeatures");
	    item.appendChild(doc.createTextNode(text));
	    root.appendChild(item);

	    // store ground truth text
	    if(getTextFieldLabel()!=TitleBlockBN.m_i_IRREL_label_index) {
		text=getGroundTruthText();
		if(text!=null) {
		    item=doc.createElement("GroundTruthText");
		    item.appendChild(doc.createCDATASection(text));
		    root.appendChild(item);
		}
	    }
	}

	// store refs to text lines
	Enumeration it=getTextLines().elements();
	String ids="";
	while(it.hasMoreElements()) {
	    TitleBlockDescriptorTextLine tbdtl=
		(TitleBlockDescriptorTextLine)it.nextElement();
	    // Stores the text ids of the lines, space-separated, in list order.
	    ids+=""+tbdtl.getTextId()+" ";
	}
	ids=ids.trim();
	Element item=doc.createElement("RefTextLineIds");
	item.appendChild(doc.createTextNode(ids));
	root.appendChild(item);

    }

    /**
     * Returns the reference to the TBD this TBDI belongs to
     */
    public TitleBlockDescriptor getParentTBD() {
	return m_tbd;
    }

    public void setParentTBD(TitleBlockDescriptor tbd) {
	m_tbd=tbd;
    }

    /**
     * Kept separately from the text line list and not derived from it here.
     */
    public int[] getRefTextLineIds() {
	return m_ref_textline_ids;
    }

    public void setRefTextLineIds(int[] ids) {
	m_ref_textline_ids=ids;
    }

    /**
     * Re-calculates the bounding box by taking the union of all constituent
     * text lines.
     */
    public void refreshBoundingBox() {
	    // Sets both true and show UL to the union's UL, so any earlier show offset is discarded.
	    m_bbox=Geometry.unionOfBoundingBoxes(m_tbdi_text_lines);
	    if(m_bbox==null)
		m_bbox=new BoundingBox(0,0,0,0);
	    m_true_ul_x=m_show_ul_x=m_bbox.getBoundingBoxUpperLeftX();
	    m_true_ul_y=m_show_ul_y=m_bbox.getBoundingBoxUpperLeftY();
    }

 } // class TitleBlockDescriptorItem
