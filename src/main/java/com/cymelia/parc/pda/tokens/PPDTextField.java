/*
 * Models a text field built from a list of supporting text objects, and keeps three things in
 * step: that list (held in a SupportL), the TextFieldSupportRole back-links from each object to
 * the field, and the field's bounding box and pose. Every add or remove of support objects updates
 * the list and the links, then calls setBBoxAndPose, which rebuilds the box as the union of the
 * objects' boxes. Text, font size, bitmaps and scores are all derived by walking that same list in
 * the order the SupportL returns it, so that order decides what getText produces. Static helpers
 * gather objects across many fields without repeats and collapse fields whose sorted object lists
 * are identical. The field can also be written out as a TextBundle XML element.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Histogram1d;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.TextFieldSupportRole;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.PNGCodec;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class PPDTextField extends RufConcreteObject
    implements 
    ITextField,
    IAlternativeSupport, IScore, ITableCell
{
    // -- Fields and Data --

    public SupportL m_supportl_tos = null;

    /**
     * Transient clip image; the Bitmap constructor sets it, and toXML writes it out as a base64
     * PNG when it is non-null.
     */
    protected transient Bitmap m_bitmap_clip = null;

    /**
     * Orientation code returned by both getQor and getOrientation; it stays Geometry.UNDEFINED
     * until a constructor or setOrientation assigns it.
     */
    protected int m_qor = Geometry.UNDEFINED;

    // used for figuring out if this PPDTextField is left, center, or right
    // aligned
    public transient int m_center_alignment_count = 0;
    /**
     * All three counts start at zero, and getAlignment only compares them; with every count equal
     * it returns the left result.
     */
    public transient int m_right_alignment_count = 0;
    public transient int m_left_alignment_count = 0;

    // -- Constructors --

    public PPDTextField(ITextObject support_ito)
    {
	// The flag passed to SupportL is the b_is_necessary setting; the list must exist before the
	// back-links are made, because tellSupportTOsAboutTheirSupportRoles reads it through
	// getSupportTOs.
	m_supportl_tos = new SupportL(support_ito, true);  // b_is_necessary
	tellSupportTOsAboutTheirSupportRoles();

	// The orientation is copied from the object before setBBoxAndPose runs, because that method
	// passes getQor() to the pose.
	m_qor = support_ito.getQor();
	setBBoxAndPose();
	m_b_atomic = false;
    }

    public PPDTextField(ITextObject support_ito, int qor)
    {
	// Set first so that setBBoxAndPose below builds the pose with the given orientation instead of
	// the field default.
	m_qor = qor;

	m_supportl_tos = new SupportL(support_ito, true);  // b_is_necessary
	tellSupportTOsAboutTheirSupportRoles();

	setBBoxAndPose();
	m_b_atomic = false;
    }

    public PPDTextField(DList support_itos)
    {
	m_supportl_tos = new SupportL(support_itos, true); // b_is_necessary
	tellSupportTOsAboutTheirSupportRoles();

	DList itos = getSupportTOs();
	// With an empty list, m_qor stays Geometry.UNDEFINED and setBBoxAndPose leaves the box
	// untouched.
	if (itos.size() > 0)
        {
            ITextObject first_support_ito = (ITextObject)itos.at(0);
            // A null first entry returns at once, skipping setBBoxAndPose and the m_b_atomic
            // assignment.
            if (first_support_ito == null) return;
            m_qor = first_support_ito.getQor();
        }
	setBBoxAndPose();
	m_b_atomic = false;
    }

    public PPDTextField(ArrayList<ITextObject> support_itos)
    {
        // The ArrayList is converted once, and the same DList is used for both the SupportL and
        // the orientation lookup.
        DList support_itos_dl = Util.arrayListToDList(support_itos);

	m_supportl_tos = new SupportL(support_itos_dl, true); // b_is_necessary
	tellSupportTOsAboutTheirSupportRoles();

	getSupportTOs();
        if (support_itos_dl.size() > 0)
        {
            ITextObject first_support_ito = (ITextObject)support_itos_dl.at(0);
            // As in the DList constructor, a null first entry returns before the box, pose and
            // atomic flag are set.
            if (first_support_ito == null) return;
            m_qor = first_support_ito.getQor();
        }
	setBBoxAndPose();
	m_b_atomic = false;
    }

    public PPDTextField(DList support_itos, int qor)
    {
	m_qor = qor;

	m_supportl_tos = new SupportL(support_itos, true); // b_is_necessary
	tellSupportTOsAboutTheirSupportRoles();

	setBBoxAndPose();
	m_b_atomic = false;
    }

    public PPDTextField(ArrayList<ITextObject> support_itos, int qor)
    {
        DList support_itos_dl = Util.arrayListToDList(support_itos);

	m_qor = qor;

	m_supportl_tos = new SupportL(support_itos_dl, true); // b_is_necessary
	tellSupportTOsAboutTheirSupportRoles();

	setBBoxAndPose();
	m_b_atomic = false;
    }

    public PPDTextField(int qor)
    {
	// No support objects and no back-links; the box is not computed until objects are added.
	m_qor = qor;
	m_supportl_tos = new SupportL(true);  // b_is_necessary
	m_b_atomic = false;
    }
    
    public PPDTextField()
    {
	// Without an argument the field is treated as horizontal.
	m_qor = Geometry.HORIZONTAL;
	m_supportl_tos = new SupportL(true);  // b_is_necessary
	m_b_atomic = false;
    }

    // - Clips -

    public PPDTextField(Bitmap bitmap)
    {
	// The box comes from the bitmap alone; m_qor still holds its field default here, so the pose
	// is built with Geometry.UNDEFINED.
	m_supportl_tos = new SupportL(true);  // b_is_necessary 
	m_bitmap_clip = bitmap;
	m_bbox = bitmap.getBoundingBox();
        m_pose = new Pose(m_bbox, m_qor);
	m_b_atomic = false;
    }

    public PPDTextField(BoundingBox bb)
    {
	// Only the box is set; no SupportL is created and the orientation keeps its field default.
	m_bbox = new BoundingBox(bb);
	m_b_atomic = false;
    }

    // -- Basic Methods --

    public void setBBoxAndPose()
    {
	// set the bounding box
	DList itos = getTextObjectsDL();
	// With no objects, m_bbox and m_pose keep their previous values, so a field emptied by
	// removals still reports its old box; isEmpty catches that case through its size check.
	if (itos != null
	    && itos.size() > 0)
	{
	    // The box is the union over all objects, e.g. boxes spanning x 0..10 and 20..35 give a box
	    // spanning x 0..35.
	    m_bbox = Geometry.unionOfBoundingBoxes(itos);
	    m_pose.setPoseParameters (m_bbox, getQor());
	}
    }

    // -- Support Link (TO) stuff --
    public void tellSupportTOsAboutTheirSupportRoles()
    {
	tellSupportTOsAboutTheirSupportRoles (getSupportTOs());
    }

    /**
     * Each object in ito_list gets a new TextFieldSupportRole naming this field; the list itself
     * is only read, not changed.
     */
    public void tellSupportTOsAboutTheirSupportRoles (DList ito_list)
    {
	// Add backlinks from the support TextObjects to this Token
	Enumeration iterator = ito_list.elements ();
	while (iterator.hasMoreElements()) {
	    ITextObject ito = (ITextObject) iterator.nextElement();
	    new TextFieldSupportRole (ito, this);
	}
    }

    // implementation for ITextField interface 
    public void iTextFieldYouNoLongerSupportThisITextField (ITextField support_itf)
    {
	// support_itf must be a RufObject, or the cast throws ClassCastException.
	RufObject ro_support_itf = (RufObject)support_itf;
	OrderedSet role_list =
	    ro_support_itf.getRelationsOfType("TextFieldSupportRole");

	// A field with no TextFieldSupportRole relations has nothing to remove.
	if (role_list == null) return;
	Enumeration en = role_list.elements();
	while (en.hasMoreElements())
	{
	    TextFieldSupportRole tr = (TextFieldSupportRole)en.nextElement();
	    // Only roles whose supported field equals this one are dropped; roles pointing at other
	    // fields stay.
	    if (tr.getSupportedTF() != null
		&& tr.getSupportedTF().equals(this))
	    {
		role_list.remove(tr);
	    }
	}
    }

    /**
     * Applies the single-field removal to each field in the list, in list order.
     */
    public void iTextFieldsYouNoLongerSupportThisITextField
        (DList support_itf_list)
    {
	Enumeration iterator = support_itf_list.elements();
	while (iterator.hasMoreElements())
	{
	    ITextField itf = (ITextField)iterator.nextElement();
	    iTextFieldYouNoLongerSupportThisITextField(itf);
	}
    }

    public boolean addSupportTO (ITextObject ito)
    {
	// A duplicate returns false and leaves the list, the links and the box unchanged.
	if (getSupportTOs().contains(ito))
	    return false;
	// The back-link is made before the object joins the list, and the box is rebuilt last so it
	// includes the new object.
	new TextFieldSupportRole (ito, this);
	getSupportTOsSupportL().add(ito);
	setBBoxAndPose();
	return true;
    }

    public void addSupportTOs (DList itos)
    {
	// A value repeated in itos is added only once, because after the first add the contains check
	// sees it; the box is rebuilt a single time at the end.
	Enumeration it = itos.elements();
	while (it.hasMoreElements()) {
	    ITextObject ito = (ITextObject)it.nextElement();
	    if (! getSupportTOs().contains(ito)) {
		getSupportTOsSupportL().add(ito);
		new TextFieldSupportRole(ito, this);
	    }
	}
	setBBoxAndPose();
    }

    public <T extends ITextObject> void addSupportTOs (ArrayList<T> itos)
    {
	// Same rule as the DList version: objects already present, including repeats within itos, are
	// skipped.
	Iterator<T> iterator = itos.iterator();
	while (iterator.hasNext()) {
	    ITextObject ito = iterator.next();
	    if (! getSupportTOs().contains(ito)) {
		getSupportTOsSupportL().add(ito);
		new TextFieldSupportRole(ito, this);
	    }
	}
	setBBoxAndPose();
    }

    public void removeSupportTO (ITextObject ito)
    {
	// The object leaves the list, then is told to drop its link to this field, then the box is
	// rebuilt from what remains.
	getSupportTOsSupportL().remove(ito);
	ito.iTextObjectYouNoLongerSupportThisITextField(this);
	setBBoxAndPose();
    }

    public void removeSupportTOs (DList list)
    {
	// Each entry is removed and unlinked in turn; the box is rebuilt once after the loop.
	Enumeration it = list.elements();
	while (it.hasMoreElements()) {
	    ITextObject ito = (ITextObject)it.nextElement();
	    getSupportTOsSupportL().remove(ito);
	    ito.iTextObjectYouNoLongerSupportThisITextField(this);
	}
	setBBoxAndPose();
    }

    public void removeSupportTOs (ArrayList<ITextObject> support_tos)
    {
	Iterator<ITextObject> iterator = support_tos.iterator();
	// The SupportL is fetched once and reused for every removal in the loop.
	SupportL supportl = getSupportTOsSupportL();

	while (iterator.hasNext())
        {
	    ITextObject ito = iterator.next();
	    supportl.remove(ito);
	    ito.iTextObjectYouNoLongerSupportThisITextField(this);
	}
	setBBoxAndPose();
    }

    public boolean isEmpty() {
	// A field counts as empty when it has no objects or when its box has zero or negative area,
	// such as a box of width 0.
	if (getTextObjectsDL().size() == 0
	    || this.m_bbox.getArea() <= 0)
	    return true;
	else
	    return false;
    }

    public Bitmap getBitmapClip() {
	return m_bitmap_clip;
    }

    /**
     * Replaces the clip only; the box and pose are not changed.
     */
    public void setBitmapClip(Bitmap bitmap) {
	m_bitmap_clip = bitmap;
    }

    // could be implemented as return getTOs().contains(ito)
    public boolean containsTextObject (ITextObject ito)
    {
	return(getSupportTOs().contains(ito));
    }

    /**
     * Collects each object's text, trimmed, skipping null and blank strings; with no objects the
     * result is an empty DList.
     */
    public DList getTextObjectsStrings()
    {
	DList text_objects = getTextObjectsDL();
	DList strings = new DList();

	if (text_objects != null)
        {
	    Enumeration iterator = text_objects.elements();
	    while (iterator.hasMoreElements())
            {
		ITextObject ito = (ITextObject)iterator.nextElement();
		String this_to_string = ito.getText();
		if (this_to_string != null)
                {
		    this_to_string = this_to_string.trim();
		    if (this_to_string.length() > 0)
                        strings.add(this_to_string);
		}
	    }
	    return strings;
	}
	return strings;
    }

    public int getConstituentAverageTextStringFontSize()
    {
	// Averages with integer division, so sizes 10 and 11 give 21 / 2 = 10; with no objects the
	// result is 0.
	DList text_objects = getTextObjectsDL();
	int font_size = 0;
        int i = 0;

	if (text_objects != null)
        {
	    Enumeration iterator = text_objects.elements();
	    while (iterator.hasMoreElements())
            {
		ITextObject ito = (ITextObject)iterator.nextElement();
                font_size += ito.getFontSize();
                i++;
            }
            if (i > 0)
                font_size /= i;
            return font_size;
	}
	return font_size;
    }
	
    // I return the SupportL itself here so that it can be worked
    // on directly.  This is ugly.
    public void setSupportTOsSupportL(SupportL support_l)
    {
	// Replaces the whole list without creating or removing back-links and without rebuilding the
	// box.
	m_supportl_tos = support_l;
    }
    public SupportL getSupportTOsSupportL() { return m_supportl_tos; }

    public DList getSupportTOs() { return m_supportl_tos.getSupportObjects(); }

    public DList getTOs() { return getSupportTOs(); }

    // from ITextField interface
    public DList getTextObjectsDL () { return getSupportTOs(); }

    // from ITextField interface
    public ArrayList<ITextObject> getTextObjects ()
    {
        DList tos_dl = getTextObjectsDL();
        return Util.dListToArrayList(tos_dl);
    }

    /**
     * Cache for getLexigraphicallySortedTextObjects; it stays null until the first call.
     */
    public DList m_lexigraphically_sorted_text_objects = null; 

    // from ITextField interface
    public DList getLexigraphicallySortedTextObjects()
    {
	// Filled on the first call and returned as-is afterwards; sorting by
	// PPDRoot.ms_ppdid_comparator gives equal object sets the same order, which
	// groupRedundantITextFields relies on.
	if (m_lexigraphically_sorted_text_objects == null)
	{
	    m_lexigraphically_sorted_text_objects = getTextObjectsDL();
	    Sorting.sort(m_lexigraphically_sorted_text_objects, 
			 PPDRoot.ms_ppdid_comparator);
	}
	return m_lexigraphically_sorted_text_objects;
    }

    // from ISupported interface
    public DList getSupportAtoms()
    {
	// Concatenates each object's support atoms in object order; the same atom appearing under two
	// objects appears twice.
	DList all_support_atoms = new DList();

	Enumeration to_iterator = getTOs().elements();
	while (to_iterator.hasMoreElements())
	{
	    ITextObject ito = (ITextObject)to_iterator.nextElement();
	    DList this_to_support_atoms = ito.getSupportAtoms();
	    // A clone of each object's list is appended, so Util.nappend never receives the object's
	    // own list.
	    all_support_atoms = 
		Util.nappend(all_support_atoms, 
			     (DList)this_to_support_atoms.clone());
	}
	return all_support_atoms;
    }

    public DList getLexigraphicallySortedSupportAtoms()
    {
	// Builds a new list on every call and sorts it, unlike the cached text-object sort.
	DList support_atoms = getSupportAtoms();
	Sorting.sort(support_atoms, 
		     PPDRoot.ms_ppdid_comparator);
	return support_atoms;
    }

    /**
     * Don't call this method.
     */
    public void addSupportAtoms(DList new_support_objects) {
	// Support atoms come only from the support objects; this call prints a message and changes
	// nothing.
	DebugOutput
	    .println
	    ("Cannot addSupportAtoms directly to this PPDTextField !!! "
	     +toString());
    }

    /**
     * Gather the TextObjects from my ITextFields, put in a DList. Eliminate
     * duplicates.
     */
    public static DList gatherITextFieldsITextObjects(DList itfs)
    {
        // Converts to an ArrayList, delegates to the ArrayList version, and converts the result
        // back.
        ArrayList<ITextField> itfs_al = Util.dListToArrayList(itfs);
        ArrayList<ITextObject> itos_al = 
            gatherITextFieldsITextObjects(itfs_al);

        DList itos = Util.arrayListToDList(itos_al);
	return itos;
    }

    public static ArrayList<ITextObject> 
        gatherITextFieldsITextObjects(ArrayList<ITextField> itfs)
    {
        ArrayList<ITextObject>  ito_list = new ArrayList<ITextObject> ();

	// Keeps the first occurrence of each object in field order, e.g. fields [a, b] and [b, c] give
	// [a, b, c]; equality follows the objects' equals and hashCode.
	HashSet<ITextObject> itos_seen_already 
	    = new HashSet<ITextObject> ();

        Iterator<ITextField> itf_iterator = itfs.iterator();

        while (itf_iterator.hasNext () ) {
            ITextField itf = itf_iterator.next ();
            ArrayList<ITextObject> this_itf_itos = itf.getTextObjects ();
            Iterator<ITextObject> ito_iterator = this_itf_itos.iterator ();
            while (ito_iterator.hasNext () ) {
                ITextObject ito = ito_iterator.next ();
		if (itos_seen_already.contains(ito))
		    continue;
		ito_list.add(ito);
                itos_seen_already.add(ito);
            }
        }

	return ito_list;
    }


    /**
     * Get the TextString that this TextField represents. Spaces are added
     * between words.
     */
    public String getText()
    {
	// Starts as the empty string, which is what comes back when there are no objects.
	String res_string = "";

	DList text_objects = getTextObjectsDL();
	if (text_objects != null
	    && text_objects.size() > 0)
        {
	    Enumeration iterator = text_objects.elements();

            // do the first word without a space
            ITextObject ito = (ITextObject)iterator.nextElement();
            // The first object is taken without a leading space; later non-blank texts are joined
            // with one space, e.g. "Total", "  ", "12 " gives "Total 12".
            String this_to_text = ito.getText();
            if (this_to_text != null)
            {
                this_to_text = this_to_text.trim();
                if (this_to_text.length() > 0)
                {
                    res_string = this_to_text;
                }
            }

	    while (iterator.hasMoreElements())
            {
                ito = (ITextObject)iterator.nextElement();
		// Null entries after the first are skipped.
		if (ito == null) continue;
		this_to_text = ito.getText();
                if (this_to_text != null)
                {
                    this_to_text = this_to_text.trim();
                    if (this_to_text.length() > 0)
                    {
			res_string = 
			    new String(res_string + " " + this_to_text);
                    }
                }
	    }

	    return res_string;
        }

	return res_string;
    }

    /**
     * Get the TextString that this TextField represents. No spaces are added
     * between words.
     */
    public String getTextNoSpaces ()
    {
	String res_string = "";

	DList text_objects = getTextObjectsDL();
	if (text_objects != null
	    && text_objects.size() > 0)
        {
	    Enumeration iterator = text_objects.elements();

            // Same walk as getText but with no separator, e.g. "12" and "34" give "1234".
            ITextObject ito = (ITextObject)iterator.nextElement();
            String this_to_text = ito.getText();
            if (this_to_text != null)
            {
                this_to_text = this_to_text.trim();
                if (this_to_text.length() > 0)
                {
                    res_string = this_to_text;
                }
            }

	    while (iterator.hasMoreElements())
            {
                ito = (ITextObject)iterator.nextElement();
		if (ito == null) continue;
		this_to_text = ito.getText();
                if (this_to_text != null)
                {
                    this_to_text = this_to_text.trim();
                    if (this_to_text.length() > 0)
                    {
			res_string = 
			    new String(res_string + this_to_text);
                    }
                }
	    }

	    return res_string;
        }

	return res_string;
    }

    public static String composeStringFromITextFields(ArrayList<ITextField> itfs)
    {
        String result_string = new String("");
        // An empty list gives the empty string.
        if (itfs.isEmpty())
            return result_string;

        Iterator<ITextField> iterator = itfs.iterator();
        String itf_text;

        ITextField itf = iterator.next();
        // The first field's text is used as it is, with no space check.
        result_string = itf.getText();
     
        while (iterator.hasNext())
        {
            itf = iterator.next();

            // Only TextObject entries can add a space, and only when their preceded-by-space flag
            // is set; other fields are appended with no separator, e.g. "Net", TextObject "pay"
            // with the flag, line "Q3" gives "Net payQ3".
            if (itf instanceof TextObject)
            {
                TextObject to = (TextObject)itf;
                if (to.getIsPreceededBySpace())
                    itf_text = " " + to.getText();
                else
                    itf_text = to.getText();
            }
            else
            {
                itf_text = itf.getText();
            }

            result_string = result_string + itf_text;

        }
        
        return result_string;
    }


    // -------------------------------------------------------------------

    public double m_looks_like_text_score = 0;

    /**
     * Stored score also returned by getScore for IScore.
     */
    public void   setLooksLikeTextScore (double val) 
    { m_looks_like_text_score = val; }
    public double getLooksLikeTextScore () { return m_looks_like_text_score; }

    /**
     * Every entry that is not an ITextObject must be a PPDTextField, or the cast throws
     * ClassCastException.
     */
    public static void assignLooksLikeTextScoresToTextLinesAndTextColumns
        (DList itf_list) 
    {
        Enumeration iterator = itf_list.elements();
        while (iterator.hasMoreElements())
        {
            ITextField itf = (ITextField)iterator.nextElement();
            // assume, now, that only TextLines and 
            // TextColumns are ITextFields

            if (itf instanceof ITextObject)
                continue;
            ((PPDTextField)itf).assignLooksLikeTextScoresFromConstituentTextObjects();
        }
    }

    public void assignLooksLikeTextScoresFromConstituentTextObjects()
    {
        // The field takes the lowest score among its objects, e.g. 0.9, 0.4 and 0.7 give 0.4; with
        // no objects the start value 10000.0 is kept.
        double min_looks_like_text_score = 10000.0;
        DList tos = getTextObjectsDL();
        Enumeration to_iterator = tos.elements();

        while (to_iterator.hasMoreElements())
        {
            ITextObject ito = (ITextObject)to_iterator.nextElement();
            min_looks_like_text_score = 
                Fmath.min(min_looks_like_text_score, ito.getScore());
        }

        setLooksLikeTextScore(min_looks_like_text_score);

        // now do any support atoms that fall in this category

        DList direct_support_objects = getDirectSupportObjects();
        // Then recurses into direct support objects that are themselves PPDTextFields, so nested
        // fields get their own minimum; each entry must be a RufConcreteObject for the cast.
        Enumeration support_iterator = direct_support_objects.elements();
        while (support_iterator.hasMoreElements())
        {
            RufConcreteObject rco = 
                (RufConcreteObject)support_iterator.nextElement();
            if (rco instanceof PPDTextField)
                ((PPDTextField)rco).
                    assignLooksLikeTextScoresFromConstituentTextObjects();
        }
    }

    /**
     * Default character set: the digits and the upper and lower case Latin letters; punctuation
     * and spaces are not counted.
     */
    public static String m_standard_char_set_for_text_density_score =
        "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static HashSet<Character> m_standard_char_set_hs_for_text_density_score;
    /**
     * Per-field set, built lazily from the default string on the first density call unless set
     * earlier.
     */
    public HashSet<Character> m_current_char_set_hs_for_text_density_score = null;

    /**
     * Rebuilds the set from scratch on each call; repeated characters collapse into one entry.
     */
    public void setCharSetForTextDensityScore (String char_set)
    {
        HashSet<Character> hs = new HashSet<Character> ();
        for (int i = 0; i < char_set.length(); i++)
        {
            char char_i = char_set.charAt(i);
            hs.add(char_i);
        }
        m_current_char_set_hs_for_text_density_score = hs;
    }

    public double figureTextDensityScore()
    {
        int ok_char_count = 0;
        // The default set is installed only when none has been set, so a custom set from
        // setCharSetForTextDensityScore is kept.
        if (m_current_char_set_hs_for_text_density_score == null)
        {
            setCharSetForTextDensityScore
                (m_standard_char_set_for_text_density_score);
        }

        Iterator<ITextObject> ito_iterator = getTextObjects().iterator();

        while (ito_iterator.hasNext ())
        {
            ITextObject ito = ito_iterator.next();
            String text_string = ito.getText();
            if (text_string != null)
            {
                for (int i = 0; i < text_string.length(); i ++)
                {
                    char char_i = text_string.charAt(i);
                    if (m_current_char_set_hs_for_text_density_score.contains
                        (char_i))
                    {
                        ok_char_count ++;
                    }
                }
            }
        }

        double area = getBoundingBox().getArea();
        // Counted characters per unit of box area, scaled by 1000, e.g. 20 characters in area 4000
        // give 5.0; with zero area the double division gives Infinity, or NaN when no characters
        // were counted.
        double text_density_score = 1000.0 * ok_char_count / area;

        return text_density_score;
    }

    public double figureTextGapScore ()
    {
        int ok_char_count = 0;
        double largest_gap = 0;

        ArrayList<ITextObject> itos = getTextObjects();
        // Fewer than two objects have no gap to measure.
        if (itos.size () <= 1)
            return 0.0;

        Iterator<ITextObject> ito_iterator = getTextObjects().iterator();

        ITextObject left_ito, right_ito;
        // Both left and right start at the first object in list order.
        ITextObject line_leftmost_ito = ito_iterator.next ();
        right_ito = line_leftmost_ito;
        left_ito = right_ito;

        while (ito_iterator.hasNext ())
        {
            ITextObject ito = ito_iterator.next ();
            // An object starting further left than the current left object replaces it and is not
            // measured.
            if (ito.getBBox().getUL_X() < left_ito.getBBox().getUL_X() )
            {
                // haven't found the left side yet
                left_ito = ito;
                continue;
            }
            else
            {
                // now compare right and left item
                left_ito = right_ito;
                right_ito = ito;
                double this_gap = 
                    right_ito.getUL_X() - left_ito.getLR_X();
                // Since the maximum starts at 0, overlapping objects, whose gaps are negative,
                // never raise it.
                largest_gap = 
                    Fmath.max(this_gap, largest_gap);
            }
        }

        return largest_gap;
    }










    // from IScore
    public double getScore() { return m_looks_like_text_score; }

    // needed for ITableCell
    public double m_tscore;
    /**
     * Table score held for ITableCell; this class only stores it.
     */
    public double getTScore() { return m_tscore; }
    public void setTScore(double val) { m_tscore = val; }


    // -- OwningTableLayout --
    public TableField m_owning_table_layout;
    /**
     * The table this cell belongs to; this class only stores it.
     */
    public TableField getOwningTableLayout () {
	return(m_owning_table_layout);
    }
    public void setOwningTableLayout (TableField table_layout) {
	m_owning_table_layout = table_layout;
    }

    /**
     * Both arguments must be ITextObjects; removal comes before the add, so passing the same
     * object twice removes it and then adds it back, and the box is rebuilt after each step.
     */
    public void swapRoleSpecificFormalityRelations (RufObject ref_ro,
						    RufObject alt_ro)
    {
        removeSupportTO((ITextObject)ref_ro);
        addSupportTO((ITextObject)alt_ro);
    }

    public void swapAtomicSupportForAlternativeFormality
        (DList obsolete_support_atoms,
         DList new_support_atoms)
    {
        // Each obsolete atom loses its RufObjectSupportRole toward this field and can no longer be
        // selected by it.
        Enumeration iterator = obsolete_support_atoms.elements();
        while (iterator.hasMoreElements())
        {
            RufObject obsolete_support_atom =
                (RufConcreteObject)iterator.nextElement();
            obsolete_support_atom.
                removeSupportRoleForObject("RufObjectSupportRole",
                                           this);
            // make the obsolete support guy no longer selectable
            obsolete_support_atom.removeSelectable(this);
        }
        
        iterator = new_support_atoms.elements();
        while (iterator.hasMoreElements())
        {
            // Any existing role from a new atom to this field is removed before a new one is made,
            // so each new atom ends with a single role; the support text objects and the box are
            // not touched.
            RufObject new_support_atom =
                (RufConcreteObject)iterator.nextElement();

            // remove any existing support role in no longer
            // supporting this
            new_support_atom.
                removeSupportRoleForObject("RufObjectSupportRole",
                                           this);
            
            // now put in a new support role
            new RufObjectSupportRole (new_support_atom, this);

            // make the new support guy selectable by this
            new_support_atom.addSelectable(this);             
        }
    }

    public void describe()
    {
	// Prints the field, then each object's toString, then each object's text, then the box corners
	// on one line.
	DList tos = getTextObjectsDL();
        DebugOutput.print(this.toString() + " ");

        if (tos != null)
        {
            DebugOutput.print(" TextObjects: ");
            Enumeration it = tos.elements();
            while(it.hasMoreElements())
            {
                ITextObject ito = (ITextObject)it.nextElement();

                DebugOutput.print(ito.toString() + " ");
            }

	    it = tos.elements();
            while(it.hasMoreElements())
            {
                ITextObject ito = (ITextObject)it.nextElement();

                DebugOutput.print(ito.getText() + " ");
            }
        }
        else DebugOutput.print(" (no TextObjects) ");
        
        DebugOutput.println(" bbox: (" + m_bbox.getUL_X()
                          + ", " + m_bbox.getUL_Y() + "), ("
                          + m_bbox.getLR_X() + ", " + m_bbox.getLR_Y() + ")");
    }

    public Object show()
    {
	BoundingBox bb = getBoundingBox ();
        // Each object must be a PPDRoot; objects and then the box are drawn, with the colour
        // chosen by whether the orientation equals Geometry.HORIZONTAL.
        Enumeration iterator = getTextObjectsDL().elements();

        while (iterator.hasMoreElements())
        {
            ITextObject ito = (ITextObject)iterator.nextElement();
            ((PPDRoot)ito)
                 .view (0L, ito.getQor() == 
                           Geometry.HORIZONTAL ? s.red : s.blue);
        }

        // The box is drawn only when it exists and is valid.
        if (bb != null && bb.bboxIsValid())
        {
            bb.view (0L, getOrientation() ==
		     Geometry.HORIZONTAL ? s.red : s.blue);
        }
        return this;
    }

    public void translate (float ulx, float uly)
    {
	// Only the box moves; the support objects keep their boxes, so the next setBBoxAndPose, for
	// example after an add or remove, rebuilds the box from the objects and drops the shift.
	BoundingBox bb = getBoundingBox ();
	bb.translate(ulx, uly);
        setBoundingBox (bb);
    }

    public int getOrientation() { return(m_qor); }

    public int getQor() { return(m_qor); }

    /**
     * Changes the orientation only; the pose is not rebuilt until setBBoxAndPose runs.
     */
    public void setOrientation(int orientation) {
        m_qor = orientation;
    }

    /**
     * Get the median width of all those text objects and text fields.
     */

    public static float getMedianWidth(DList txtfields) {
        // Every entry must be a PPDTextField; a null list gives 0.
        if (txtfields == null) {
            return (float) 0.0;
        }

        Vector vt = new Vector();
        Enumeration it = txtfields.elements();
        while (it.hasMoreElements()) {
            PPDTextField tf = (PPDTextField) it.nextElement();
            BoundingBox bb1 = tf.getBoundingBox();
            vt.add(new Float(bb1.getWidth()));
        }
        // The widths go into a 10-bin histogram, which is smoothed. The peak bin index is passed
        // to findFirstLocaMinimalAfterIndex, and the histogram value at the index it returns is
        // the result, so this is not a sorted median of the widths.
        int numbins = 10;
        Histogram1d hist = new Histogram1d(vt, numbins, 10000.0F);
        hist.simpleSmoothHistogram(); // A simple bins aggregation method
	int index1 = hist.findIndexWithMaxDistribution();
        int threshold_index = hist.findFirstLocaMinimalAfterIndex(index1);
        float median_value = hist.getValue(threshold_index);
        return median_value;
    }


    public int getAlignment() {
        // Left wins every tie, so all-zero counts give 1; centre needs a strict lead over right
        // and right a strict lead over centre, so left 3, centre 5, right 5 matches no branch and
        // gives -1.
        if ((this.m_left_alignment_count >= this.m_center_alignment_count)
            && (this.m_left_alignment_count >= this.m_right_alignment_count)) {
            return 1;
        } else if ((this.m_center_alignment_count >= this.m_left_alignment_count)
                   && (this.m_center_alignment_count > this.m_right_alignment_count)) {
            return 2;
        } else if ((this.m_right_alignment_count >= this.m_left_alignment_count)
                   && (this.m_right_alignment_count > this.m_center_alignment_count)) {
            return 0;
        }
        return -1;

    }

    /**
     * for each object (as a member of an or composition of primitives), get its
     * getBitmap and take the UNION of all of those results.
     * 
     * this routine will get every TO it can ... 
     */
    public Bitmap getBitmapUnionOfConstituentTOsBitmaps() {
        DList bitmap_list = new DList ();
	// Walks the SupportL's own elements; only TextObject entries with a non-null bitmap add to the
	// union.
	Enumeration iterator = m_supportl_tos.elements ();
	while (iterator.hasMoreElements ()) {
	    ITextObject ito = (ITextObject)iterator.nextElement ();
            if (ito instanceof TextObject)
            {
                Bitmap bitmap = ((TextObject)ito).getBitmap ();
                if (bitmap != null) bitmap_list.add (bitmap);
            }
	}

        // I use the static Bitmap method here
	Bitmap union_bitmap = Bitmap.union (bitmap_list);
	return union_bitmap;
    }

    /**
     * for each object (as a member of an or composition of primitives), get its
     * getBitmap and take the UNION of all of those results.
     * 
     * this routine will get every TO it can ... 
     */
    public static Bitmap 
        getBitmapUnionOfConstituentTOsBitmaps(DList tf_list) 
    {
        DList bitmap_list = new DList ();
	// Takes bitmaps from every support object of every field; an object shared by two fields adds
	// its bitmap twice before the union.
	Enumeration tf_iterator = tf_list.elements ();

	while (tf_iterator.hasMoreElements ()) 
        {
            PPDTextField tf = (PPDTextField)tf_iterator.nextElement();
            Enumeration to_iterator = tf.getSupportTOs().elements();
	    while (to_iterator.hasMoreElements ()) 
            {
                ITextObject ito = (ITextObject)to_iterator.nextElement ();
                if (ito instanceof TextObject)
                {
                    Bitmap bitmap = ((TextObject)ito).getBitmap ();
                    if (bitmap != null) 
                        bitmap_list.add (bitmap);
                }
            }
        }

        // I use the static Bitmap method here
	Bitmap union_bitmap = Bitmap.union (bitmap_list);
	return union_bitmap;
    }

    public static ArrayList<ITextField>
        eliminateRedundantITextFields (ArrayList<ITextField> itfs)
    {
        // Groups fields with identical object sets and keeps the first of each group, so the
        // result follows the order in which each set first appeared.
        ArrayList<ArrayList<ITextField>> itf_groups = 
            groupRedundantITextFields(itfs);

        ArrayList<ITextField> nonredundant_itfs =
            pickOffFirstMembersOfITextFieldGroups (itf_groups);
        return nonredundant_itfs;
    }

    /** 
     * This routine takes a list of ITextFields and group groups of 
     * those ITextFields that are identical except for the name of their
     * ids.
     */
    public static ArrayList<ArrayList<ITextField>> 
        groupRedundantITextFields(ArrayList<ITextField> itfs)
   {
        ArrayList<ArrayList<ITextField>> group_list = 
            new ArrayList<ArrayList<ITextField>>();

        Iterator<ITextField> itf_iterator = itfs.iterator();
        while (itf_iterator.hasNext())
        {
            ITextField itf = itf_iterator.next();
            // Comparing the sorted lists makes the match independent of the order in which objects
            // were added.
            DList itf_sorted_tos = 
                itf.getLexigraphicallySortedTextObjects();
            int itf_ntos = itf_sorted_tos.size();

            ArrayList<ITextField> existing_group = null;

            /**
             * Iterate over all members of all current groups to see if this
             * itf can be added to an existing group.
             */

            Iterator<ArrayList<ITextField>> itf_group_iterator
                = group_list.iterator();

            while (itf_group_iterator.hasNext())
            {
                ArrayList<ITextField> itf_group = 
                    itf_group_iterator.next();

                Iterator<ITextField> itf2_iterator = itf_group.iterator();
                while (itf2_iterator.hasNext())
                {
                    ITextField itf2 = itf2_iterator.next();
                    DList itf2_sorted_tos =
                        itf2.getLexigraphicallySortedTextObjects();

                    // Sizes are compared first, and the full element comparison runs only on equal
                    // sizes; e.g. A {x, y}, B {y, x}, C {x} give groups [A, B] and [C].
                    if (itf_ntos == itf2_sorted_tos.size())
                    {
                        // the itf and itf2 have the same number of TOs
                        if (Util.areSortedDListsIdentical(
                                                          itf_sorted_tos,
                                                          itf2_sorted_tos))
                        {
                            existing_group = itf_group;
                            break;
                        }
                    }
                }
                // The first group in creation order that matches wins; a field with no match
                // starts a new group, so no group is ever empty.
                if (existing_group != null) break;
            }

            if (existing_group != null)
            {
                existing_group.add(itf);
            }
            else
            {
                ArrayList<ITextField> new_group = new ArrayList<ITextField>();
                new_group.add(itf);
                group_list.add(new_group);
            }
        }

        return group_list;
    }

    public static ArrayList<ITextField> 
        pickOffFirstMembersOfITextFieldGroups
        (ArrayList<ArrayList<ITextField>> itf_groups) 
   {
        ArrayList<ITextField> atf_al = new ArrayList<ITextField> ();

        Iterator<ArrayList<ITextField>> itf_group_iterator =
            itf_groups.iterator();
        while (itf_group_iterator.hasNext())
        {
            ArrayList<ITextField> itf_group = 
                itf_group_iterator.next();
            // Takes element 0 of each group; a null first entry is skipped.
            ITextField first_itf = itf_group.get(0);
            if (first_itf != null)
                atf_al.add(first_itf);
        }

        return atf_al;
   }

    /**
     * Return a XML representation of this PTextField
     */
    public String toXML(Document doc, Element root) {
        // Writes with no offset, so coordinates match the box itself.
        return toXML(doc, root, new Point(0.0F, 0.0F));
    }

    public String toXML(Document doc, Element root, Point offset) {
        // The TextBundle element is attached to root before its children are added; the returned
        // string covers only this element.
        Element text_element = doc.createElement("TextBundle");
        root.appendChild(text_element);

        Element content_element = doc.createElement("Text");
        content_element.appendChild(doc.createTextNode(this.getText()));
        text_element.appendChild(content_element);

        if (this.getBBox() != null && this.getBBox().bboxIsValid()) {

            Element r_element = doc.createElement("BoundingBox");
            // Only x and y are shifted by the offset, e.g. a box at 10, 20 with offset 5, 5 is
            // written at 15.00, 25.00; width and height are not shifted. Formatter uses the
            // default locale, so the decimal separator may be a comma.
            r_element.setAttribute("x",
                    new Formatter().format("%.2f", this.getBBox().getUL_X() + offset.getXf()).toString());
            r_element.setAttribute("y",
                    new Formatter().format("%.2f", this.getBBox().getUL_Y() + offset.getYf()).toString());
            r_element.setAttribute("width",
                    new Formatter().format("%.2f", this.getBBox().getWidth()).toString());
            r_element.setAttribute("height",
                    new Formatter().format("%.2f", this.getBBox().getHeight()).toString());
            text_element.appendChild(r_element);
        }

        if (this.getBitmapClip() != null) {
            Element item = doc.createElement("PNG");

            // If encoding throws IOException, the stack trace is printed and no PNG element is
            // attached.
            try {
                String pngDataStream = PNGCodec.getBase64PngEncodingForBitmap(getBitmapClip());
                item.appendChild(doc.createCDATASection(pngDataStream));
                text_element.appendChild(item);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return DOMUtils.elementToXMLString(text_element);
    }
    
    /**
     * The cluster methods keep no state: getters return null, 0 or false and setters do nothing,
     * so callers of elements, getParent and the list getters must handle null.
     */
    public void addSupportedHypothesis(ISimpleCluster ic) { }
    public Enumeration elements() { return null; }
    public ISimpleCluster getChild1() { return null;}
    public ISimpleCluster getChild2() { return null;}
    public float getNodeStability() {return 0;}
    public ISimpleCluster getParent() {     return null;}
    public DList getSortedSupportAtoms() { return null; }
    public int getSupportSize() { return 0; }
    public DList getSupportedHypotheses() { return null; }
    public ISimpleCluster getTopLevelSupportedCluster() {return null;}
    public boolean leafLevel_p() { return false; }
    public void removeSupportedHypothesis(ISimpleCluster ic) {}
    public void setParent(ISimpleCluster isc) {}
    public void setTopLevelSupportedCluster(ISimpleCluster isc) {}

}
