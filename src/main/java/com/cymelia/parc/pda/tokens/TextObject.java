/*
 * Pairs a piece of recognised text (an AttributedText) with its geometry: a bitmap inherited from
 * BitmapObject, a bounding box, an optional pose, and, for non-atomic objects, a list of
 * pen-stroke or dot support atoms. Constructors built from a bitmap or bitmap object copy its box
 * and mark the object atomic. Constructors built from stroke collections take the union of the
 * strokes' boxes and mark it non-atomic. Static helpers find word-sized blobs in page images by
 * shrinking and smearing, or by center-surround filtering, then thresholding and gathering
 * connected components; blobs found in a shrunken image are carved back out of the original.
 * Location queries fall back from bitmap to pose to box centre. Objects are written and read as
 * XML through XMLTextObject wrappers, DOM elements or hand-built strings.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.GrayImage2;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.TextFieldSupportRole;
import com.cymelia.parc.pda.serialization.XStreamSerialization;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLObjectsSetup;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLTextObject;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A TextObject wraps itself around an image bitmap containing text, but also an AttributedText.<br>
 * Descends from BitmapObject in package com.cymelia.parc.pda.tokens.<br>
 * See Also: BitmapObject, AttributedText
 */

public class TextObject extends BitmapObject implements ITokenLoc, ITextField, ITextObject, ISimpleCluster,
											IScore, IAlternativeSupport, Cloneable
{
	/**
	 * Text and its attributes; constructors that take only a bitmap or bitmap object leave it
	 * unset, and getText then returns null.
	 */
	public AttributedText	m_attributed_text = null;
	/**
	 * Orientation of the text; getBitmapForDisplay returns the bitmap unrotated only when this is
	 * HORIZONTAL. Being transient, it is skipped by Java serialization.
	 */
	public transient int	m_qor = Geometry.HORIZONTAL;
	/**
	 * Rotated display bitmap, filled lazily by getBitmapForDisplay and returned as is on every
	 * later call, even if the bitmap or m_qor changes afterwards.
	 */
	public transient Bitmap	m_bitmap_rotated_at_orig_image_or_cache = null;
	
	/**
	 * Per-character TextObjects. Filled by setChars, synthesizeSelfCharTOs or
	 * assembleTextObjectFromCharTOs; clone copies them deeply and translate moves them along with
	 * this object.
	 */
	public ArrayList<TextObject>	m_chars =									// used to store chars results
					null;
	/**
	 * Both spacing flags default to true and are carried over by clone.
	 */
	public boolean m_preceeded_by_space = true;
	public boolean m_followed_by_space  = true;

	public TextObject ()
    {
        // Leaves the text unset and assigns no box here; clone starts from this constructor and
        // copies fields across.
        super ();
	}
	
	// bitmap object & text 

	public TextObject (BitmapObject bitmap_object, String string)
    {
        super (bitmap_object);
        m_attributed_text = new AttributedText (string);
        // The box is rebuilt from the bitmap object's box rather than shared; a null bitmap object
        // leaves the box unassigned.
        if (bitmap_object != null)
        	m_bbox = new BoundingBox (bitmap_object.getBoundingBox());
        m_b_atomic = true;
    }
	
	// bitmap & string
	
	public TextObject (Bitmap bitmap, String string)
	{
		super (bitmap);
        m_attributed_text = new AttributedText (string);
        if (bitmap != null)
        	m_bbox = new BoundingBox (bitmap.getBoundingBox());
        m_b_atomic = true;
	}
	
	// bitmap object & attributedtext
	
	public TextObject (BitmapObject bitmap_object, AttributedText attributed_text)
	{
		super (bitmap_object);
		m_attributed_text = attributed_text;
        if (bitmap_object != null)
        	m_bbox = new BoundingBox (bitmap_object.getBoundingBox());
        m_b_atomic = true;
	}
	
	// bitmap & attributedtext
	
	public TextObject (Bitmap bitmap, AttributedText attributed_text)
	{
		super (bitmap);
		m_attributed_text = attributed_text;
        if (bitmap != null)
        	m_bbox = new BoundingBox (bitmap.getBoundingBox());
        m_b_atomic = true;
	}
	
	/**
	 * The text is left null.
	 * @param bitmap_object
	 */
	public TextObject (BitmapObject bitmap_object)
	{
        super (bitmap_object);
        if (bitmap_object != null)
        	m_bbox = new BoundingBox (bitmap_object.getBoundingBox());
        m_b_atomic = true;
	}
	
	// bitmap & quadrant
	
	public TextObject (BitmapObject bitmap_object, int qor)
	{
        super (bitmap_object);
        m_qor = qor;
        if (bitmap_object != null)
        	m_bbox = new BoundingBox (bitmap_object.getBoundingBox());
        m_b_atomic = true;
	}
	
	/**
	 * The text is left null.
	 * @param bitmap
	 */
	public TextObject (Bitmap bitmap)									// parameter is the bitmap from which 
	{																	// to extract the TextObject's text
        // The trailing comment on the signature refers to this bitmap; the text itself stays unset
        // until setAttributedText is called.
        super (bitmap);
        if (bitmap != null)
        	m_bbox = new BoundingBox (bitmap.getBoundingBox());
        m_b_atomic = true;
	}
	
	// bitmap & quadrant
	
	public TextObject (Bitmap bitmap, int qor)
	{
		super (bitmap);
		// Unlike the other bitmap constructors, this one does not assign m_b_atomic.
		m_qor = qor;
        if (bitmap != null)
        	m_bbox = new BoundingBox (bitmap.getBoundingBox());
	}
	
	/** Constructs a non-atomic TextObject from a DList of IPenStrokeOrDot. */
	public TextObject (DList ipsod_list)
	{
	    // The box is the union of the boxes of every object in the list.
	    m_supportl_atoms = new SupportL (ipsod_list, true);
	    m_bbox = BoundingBox.unionObjectsBoundingBoxes (ipsod_list);
	    m_b_atomic = false;
	}
	
	/** Construct a non-atomic TextObject from a HashSet of IPenStrokeOrDot. */
	public TextObject (HashSet ipsod_hashset)
	{
		// SupportL is built from a DList, so the set is copied into one first; the order of the
		// atoms follows the HashSet's iteration order.
		Iterator iterator = ipsod_hashset.iterator ();
		DList ipsod_support_list = new DList ();
		while (iterator.hasNext())
		{
			Object object = iterator.next ();
			ipsod_support_list.add (object);
		}
	    m_supportl_atoms = new SupportL (ipsod_support_list, true);
	    m_bbox = BoundingBox.unionObjectsBoundingBoxes (ipsod_hashset);
	    m_b_atomic = false;
	}
	
	/**
	 * creates an atomic object - use for replacing a number of non-atomic objects with the atomic one
	 * @param attributed_text
	 */
	public TextObject (AttributedText attributed_text)
	{
		// No bitmap and no box are assigned here; callers that need geometry must call
		// setBoundingBox afterwards.
		m_attributed_text = attributed_text;
		m_b_atomic = true;
	}
	
	public TextObject (String string)
	{
		m_attributed_text = new AttributedText (string);
		m_b_atomic = true;
	}
	
	public TextObject (String string, BoundingBox bb)
	{
		m_attributed_text = new AttributedText (string);
		m_bbox = new BoundingBox (bb);
		m_b_atomic = true;
	}
	
	public TextObject (String ocr_text, BoundingBox bb, double confidence)
	{
		m_attributed_text = new AttributedText (ocr_text);
		// The OCR confidence is stored on the AttributedText, not on this object.
		m_attributed_text.setConfidence(confidence);
		m_bbox = new BoundingBox (bb);
		m_b_atomic = true;
	}
	
	/**
	 * Carries over only the text, box, atomic flag, spacing flags and chars. Bitmap, pose,
	 * orientation, scores, support atoms and OCR score come from the no-argument constructor
	 * instead.
	 */
	public TextObject clone ()
	{
		TextObject clone_to = new TextObject ();
		if (m_attributed_text != null)
			clone_to.m_attributed_text = (AttributedText) m_attributed_text.clone();
		if (m_bbox != null)
			clone_to.m_bbox = new BoundingBox (m_bbox);
		clone_to.m_b_atomic = m_b_atomic; 
		
		clone_to.m_preceeded_by_space = m_preceeded_by_space;
		clone_to.m_followed_by_space = m_followed_by_space;
		// Each character is cloned recursively, so moving or editing the clone's chars leaves the
		// source's chars untouched.
		if (m_chars != null)
		{
			ArrayList<TextObject> chars_clone = new ArrayList<TextObject>();
			Iterator<TextObject> char_iterator = m_chars.iterator();
			while (char_iterator.hasNext())
			{
				TextObject the_char = char_iterator.next();
				TextObject char_clone = the_char.clone();
				chars_clone.add(char_clone);
			}
			clone_to.setChars(chars_clone);
			return clone_to;
		}
		return clone_to;
	}
	
	/**
	 * Clones each element in order, so the result has the same length and ordering as tos.
	 */
	public static ArrayList<TextObject> cloneTextObjects (ArrayList<TextObject> tos)
	{
		ArrayList<TextObject> clone_tos = new ArrayList<TextObject>();
		Iterator<TextObject> to_iterator = tos.iterator();
		while (to_iterator.hasNext())
		{
			TextObject to = to_iterator.next();
			TextObject to_clone = to.clone();
			clone_tos.add(to_clone);
		}
		return clone_tos;
	}
	
	/**
	 * Prints identity, bitmap, text, box corners, score and spacing flags. m_bbox is dereferenced
	 * unconditionally at the end, so it must be set.
	 */
	public void describe ()
	{
		DebugOutput.print (toString ()+" ");
		if (m_bitmap == null)
			DebugOutput.print (" (no bitmap) ");
		else
			DebugOutput.print (" bitmap: "+m_bitmap.toString());
		if (m_attributed_text == null)
			DebugOutput.print (" (no text) ");
		else
		{
			DebugOutput.print (" text: \""+m_attributed_text.getText()+"\"");
			m_attributed_text.describe ();
		}
			
		DebugOutput.println (" bbox: ("+m_bbox.getUL_X()+", "+m_bbox.getUL_Y()+
								"), ("+m_bbox.getLR_X()+", "+m_bbox.getLR_Y()+")"+
								" score: "+m_looks_like_text_score
								+" prec sp: "+getIsPreceededBySpace()
								+" succ sp: "+getIsFollowedBySpace()
								);
	}
	
	public static void describeTextObjects (ArrayList<TextObject> to_list)
	{
		// Converts to a DList and delegates to the overload below.
		DList tos_dl = Util.arrayListToDList (to_list);
		describeTextObjects (tos_dl);
	}
	
	public static void describeTextObjects (DList to_list)
	{
		// A null list prints nothing.
		if (to_list == null)
			return;
		Enumeration iterator = to_list.elements ();
		while (iterator.hasMoreElements ())
		{
			TextObject to = (TextObject) iterator.nextElement ();
			to.describe ();
		}
	}
	
	public Bitmap getBitmapForDisplay ()				// returns non-rotated bitmap or cache
	{													// use this for display only
		// The cache is checked first, so a rotated bitmap computed once is reused without
		// consulting m_qor again.
		if (m_bitmap_rotated_at_orig_image_or_cache != null)
		{
			return m_bitmap_rotated_at_orig_image_or_cache;
		}
		
		if (getBitmap () == null)										// if no bitmap
			return null;
		
		// Horizontal text needs no rotation and nothing is cached.
		if (m_qor == Geometry.HORIZONTAL)
			return getBitmap ();
		
		// Any other orientation is rotated once and the result is kept in the cache.
		m_bitmap_rotated_at_orig_image_or_cache = getBitmap ().rotate90 (0);
		return m_bitmap_rotated_at_orig_image_or_cache;
	}
	
	public boolean getIsPreceededBySpace ()
	{
		return m_preceeded_by_space;
	}
	
	public void setIsPreceededBySpace (boolean val)
	{
		m_preceeded_by_space = val;
	}
	
	public boolean getIsFollowedBySpace ()
	{
		return m_followed_by_space;
	}
	
	public void setIsFollowedBySpace (boolean val)
	{
		m_followed_by_space = val;
	}

	public String getText ()
	{
		// With no AttributedText this returns null rather than an empty string.
		if (m_attributed_text == null)
			return null;

		return m_attributed_text.getText ();
	}
	
	public String getTextNoSpaces ()
	{
		// Only the space character is removed; tabs and other whitespace remain. getText must
		// return non-null here.
		String no_spaces_string = getText ().replace (" ", "");
		return no_spaces_string;
	}
	
	/**
	 * just for consistency with word objects, which contain more than one component TO
	 * @return a DList containing a TextObject pointer to this TO.
	 */
	public DList getTextObjectsDL ()
	{
		// A plain TextObject is its own single component, so this list always holds exactly one
		// element, this.
		DList dlist = new DList ();
		dlist.add (this);
		return dlist;
	}
	
	public ArrayList<ITextObject> getTextObjects ()
	{
		// Same single-element list as getTextObjectsDL, converted to an ArrayList.
		DList tos_dl = getTextObjectsDL ();
		return Util.dListToArrayList (tos_dl);
	}
	
	public DList getLexigraphicallySortedTextObjects ()
	{
		// One element is trivially sorted, so this returns the same single-element list as
		// getTextObjectsDL.
		DList dlist = new DList ();
		dlist.add (this);
		return dlist;
	}

	public AttributedText getAttributedText ()
	{
		return m_attributed_text;
	}
	
	public void setAttributedText (AttributedText attributed_text)
	{
		m_attributed_text = attributed_text;
	}
	
	public void setAttributedText (String string)
	{
		m_attributed_text = new AttributedText (string);
	}
	
	public void setChars (ArrayList<TextObject> chars)
	{
		// The list is stored by reference; later changes to the caller's list show up in m_chars.
		m_chars = chars;
	}
	
	public ArrayList<TextObject> getChars ()
	{
		return m_chars;
	}
	
	/** concatenate just the chars_TOs up to form a list; these lose their identity with the rests of
	 *  their words, if they came from words, but they do get their bboxes (unless the chars_TOs don't
	 *  have them. 
	 */
	public static ArrayList<TextObject> collectTextObjectsChars (ArrayList<TextObject> tos)
	{
		// Concatenates every object's chars in list order; objects whose chars are null contribute
		// nothing. The char objects themselves are added as is, not cloned.
		ArrayList<TextObject> chars_al = new ArrayList<TextObject>();
		Iterator<TextObject> to_iterator = tos.iterator();
		while (to_iterator.hasNext())
		{
			TextObject to = to_iterator.next();
			if (to.getChars() != null)
				chars_al.addAll(to.getChars());
		}
		return chars_al;
	}
	
	/** does some assumptions about how the chars of ICharTOs should be put together */
	public static TextObject assembleTextObjectFromCharTOs (ArrayList<TextObject> char_tos)
	{
		// The list must be non-empty, because the first next() call has no hasNext guard, and it
		// is expected in left-to-right order. The left edge is fixed by the first char, each later
		// char sets the right edge, and top and bottom only widen. For example, boxes
		// (0,5)-(10,20) then (12,3)-(20,18) give (0,3)-(20,20) and text "ab".
		String text_string = "";
			
		Iterator<TextObject> char_to_iterator = char_tos.iterator();
		ArrayList<TextObject> cloned_char_tos = new ArrayList<TextObject>();

		// The first char seeds the text string and the working box.
		TextObject char_to = char_to_iterator.next();
		TextObject char_to_clone = char_to.clone();
		cloned_char_tos.add(char_to_clone);
		
		text_string = new String(char_to.getText());
		BoundingBox bbox = new BoundingBox (char_to.getBoundingBox());
		
		while (char_to_iterator.hasNext())
		{
			char_to = char_to_iterator.next();
			BoundingBox char_to_bbox = char_to.getBoundingBox();
			
			char_to_clone = char_to.clone();
			cloned_char_tos.add(char_to_clone);
			
			text_string = text_string + char_to.getText();
			// The right edge is replaced, not maximised, so a char placed out of order to the left
			// would pull the right edge back.
			bbox.setLR_X(char_to_bbox.getLR_X());
			bbox.setUL_Y(Fmath.min (bbox.getUL_Y(), char_to_bbox.getUL_Y()));
			bbox.setLR_Y(Fmath.max (bbox.getLR_Y(), char_to_bbox.getLR_Y()));
		}
		
		TextObject new_to = new TextObject (text_string, bbox);
		// The new object holds clones of the chars, so the input char objects stay separate from
		// it.
		new_to.setChars(cloned_char_tos);
		return new_to;
	}
	
	/** creates some synthesized character TextObjects from a WordObject's bbox size, assuming in some
	 *  simple way that the characters are equal width.
	 */
	public void synthesizeSelfCharTOs ()
	{
		ArrayList<TextObject> chars_al = new ArrayList<TextObject>();
		
		String to_text = getText();
		// Splits the box width equally among the characters. For example, width 40 and text "abcd"
		// give 10 per char, so char 2 spans UL_X+20 to UL_X+30 at full box height. For empty text
		// the width becomes infinite but the loop runs zero times, leaving an empty list.
		float char_bbox_width = m_bbox.getWidth() / (float) to_text.length();

		int char_i = 0;
		for (char_i = 0; char_i < to_text.length(); char_i++)
		{
			char the_char = to_text.charAt(char_i);
			BoundingBox char_bbox = new BoundingBox (
					m_bbox.getUL_X() + (char_i * char_bbox_width), m_bbox.getUL_Y(),
					m_bbox.getUL_X() + ((char_i + 1) * char_bbox_width), m_bbox.getLR_Y());
			TextObject char_to = new TextObject (new String(the_char+ ""), char_bbox);
			chars_al.add(char_to);
		}
		// Replaces any existing chars; text and box must both be set beforehand.
		m_chars = chars_al;
	}
	
	public void addIPSODSupportObject (IPenStrokeOrDot ipsod)
	{
	    // The box is recomputed as the union over all atoms, not just widened by the new one.
	    m_supportl_atoms.add (ipsod);
	    m_bbox = BoundingBox.unionObjectsBoundingBoxes (m_supportl_atoms.getSupportObjects ());
	    
	    // add appropriate role to any supported ROs
		HashSet supported_ros = getDirectlySupportedRufObjects ();
		// Every RufObject directly supported by this object is told about the new atom. The cast
		// requires ipsod to be a RufConcreteObject as well.
		Iterator supported_ros_iterator = supported_ros.iterator ();
		while (supported_ros_iterator.hasNext ())
		{
			RufObject supported_ro = (RufObject) supported_ros_iterator.next ();
			supported_ro.addSupportAtomDealWithSupportRole ((RufConcreteObject) ipsod);
		}
	    
	}
	
	public void addIPSODSupportObjects (DList ipsod_list)
	{
		Enumeration iterator = ipsod_list.elements ();
		
		while (iterator.hasMoreElements ())
		{
			IPenStrokeOrDot ipsod = (IPenStrokeOrDot) iterator.nextElement ();
			// All atoms are added before the box is recomputed once, and each supported RufObject
			// then receives the whole list in a single call.
			m_supportl_atoms.add (ipsod);
		}
		
	    m_bbox = BoundingBox.unionObjectsBoundingBoxes (m_supportl_atoms.getSupportObjects ());
	    
	    HashSet supported_ros = getDirectlySupportedRufObjects ();
	    Iterator supported_ros_iterator = supported_ros.iterator ();
        while (supported_ros_iterator.hasNext ())
        {
            RufObject supported_ro = (RufObject) supported_ros_iterator.next ();
            supported_ro.addSupportAtomsDealWithSupportRoles (ipsod_list);
        }
	}
	
	/**
	 * 
	 * @param to_list a DList containing TOs
	 * @return a dlist containing IPSODs
	 */
	public static DList getTextObjectsIPSODSupport (DList to_list)
	{
		// Each object's atom list is cloned before being appended, so the appending step works on
		// a copy rather than on the list returned by getSupportAtoms. The result keeps the order
		// of to_list.
		Enumeration to_iterator = to_list.elements ();
		DList ipsod_support = new DList ();
		while (to_iterator.hasMoreElements ())
		{
			TextObject to = (TextObject) to_iterator.nextElement ();
			DList this_to_ipsod_support = to.getSupportAtoms ();
			ipsod_support = Util.nappend (ipsod_support, (DList) this_to_ipsod_support.clone ());
		}
		
		return ipsod_support;
	}
	
	/**
	 * @param ito_list a DList containing ito's
	 * @return a dlist containing the atomic support of all the ito's
	 */
	public static DList getITextObjectsAtomicSupport (DList ito_list)
	{
		// Same as getTextObjectsIPSODSupport, but accepts any ITextObject rather than only
		// TextObjects.
		Enumeration ito_iterator = ito_list.elements ();
		DList atomic_support = new DList ();
		while (ito_iterator.hasMoreElements ())
		{
			ITextObject ito = (ITextObject) ito_iterator.nextElement ();
			DList this_ito_atomic_support = ito.getSupportAtoms ();
			atomic_support = Util.nappend (atomic_support, (DList) this_ito_atomic_support.clone ());
		}
		
		return atomic_support;
	}
	
	// removes support atom and returns true if no bounding box remains
	
	public boolean removeIPSODSupportObject (IPenStrokeOrDot ipsod)
	{
	    // Unlike the add methods, this does not notify supported RufObjects of the removal.
	    m_supportl_atoms.remove (ipsod);
	    m_bbox = BoundingBox.unionObjectsBoundingBoxes (m_supportl_atoms.getSupportObjects ());
	    if (m_bbox == null)
	    	return true;
	    else
	    	return false;
	}
	
	/**
	 * The default of -1000 marks an object that has not been scored; getScore returns this field,
	 * so unscored objects rank below any real score above -1000.
	 */
	public double m_looks_like_text_score = -1000;
	/**
	 * A separate score with its own accessors; getScore does not read it.
	 */
	public double m_tscore;
	
	/**
	 * Sets a generic convenience score variable for temporary use
	 */
	public void setLooksLikeTextScore (double val)
	{
		m_looks_like_text_score = val;
	}
	
	public double getLooksLikeTextScore ()
	{
		return m_looks_like_text_score;
	}
	
	public double getScore ()
	{
		// For IScore and the comparator below, the looks-like-text score is the score, not
		// m_tscore or m_ocr_score.
		return m_looks_like_text_score;
	}

    public double getTScore () {
        return m_tscore;
    }


    public void setTScore (double val) {
        m_tscore = val;
    }


	
	/**
	 * A single shared instance, so callers do not need to allocate a comparator per sort.
	 */
	public static LooksLikeTextScoreScoreComparator m_looks_like_text_score_comparator =
																new LooksLikeTextScoreScoreComparator ();
	static final long serialVersionUID = 6180589614009063712L;

	public static class LooksLikeTextScoreScoreComparator implements BinaryPredicate
	{
		/**
		 * Returns true only when o1's score is strictly greater than o2's, so higher scores are
		 * placed first and equal scores give false. Both arguments must be ITextObjects.
		 */
		public boolean execute (Object o1, Object o2)
  		{
			ITextObject ito1 = (ITextObject) o1;
			ITextObject ito2 = (ITextObject) o2;
				
			double score1 = ito1.getScore ();
			double score2 = ito2.getScore ();
			if (score1 > score2)
					return true;									// first score is better
				else
					return false;
		}
	}
	
	public float getCharHeight ()
    {
		// Maps the box height to one of two fixed values: a height below 70 gives 30, so 45 gives
		// 30 while 70 or more gives 60.
		float height = getBoundingBox().getHeight();
		if (height < 70)
			return 30;
		else
			return 60;
	}
	
	private boolean m_word_from_ditionary = false;

	/**
	 * Static intermediates left by the most recent findWordBlobsAsBOs call. They are shared by all
	 * instances and overwritten on each call.
	 */
	public static Bitmap m_bm_shrunk_smeared;
	public static Bitmap m_bm_shrunk_smeared_thresholded;

	/**
	 * Falls back in order: the bitmap's location, then the pose's x, then the box centre, then 0.
	 * A box spanning x 10 to 30 with no bitmap or pose gives 20.
	 */
	public float getXLoc() {
		if (getBitmap() != null)
			return super.getXLoc();
		if (m_pose != null) return m_pose.getXf();
		if (m_bbox != null) return (getBoundingBoxUpperLeftX() + getBoundingBoxLowerRightX())/2f;
		return 0;
	}

	/**
	 * Same fallback order as getXLoc, using y.
	 */
	public float getYLoc() {
		if (getBitmap() != null)
			return super.getYLoc();
		if (m_pose != null) return m_pose.getYf();
		if (m_bbox != null) return (getBoundingBoxUpperLeftY() + getBoundingBoxLowerRightY())/2f;
		return 0;
	}

	/**
	 * Get the anchor location for this token.
	 */
	public Point getLoc ()
    {
		float x = getXLoc(); float y = getYLoc();
		return new Point (x, y);
	}

	public Pose getPose()
	{
		// The pose is built lazily from the current box as horizontal and then kept. After that,
		// only translate and rotate update it; later setBoundingBox calls do not.
		if (m_pose == null)
		{
			m_pose = new Pose ( m_bbox, Geometry.HORIZONTAL );
		}
		return m_pose;
	}

	/** Returns distance to location i_x, i_y. */
	public float distanceTo( float i_x, float i_y )
	{
		// Goes through getPose, so this may create and cache a pose as a side effect.
		Pose pose = getPose();
		return pose.distanceTo( i_x, i_y );
	}

	/*** IBoundingBoxWrapper ***/
	
	 // Methods to support IBoundingBoxable
	  public float getBoundingBoxUpperLeftX () { return m_bbox.getBoundingBoxUpperLeftX (); }
	  public float getBoundingBoxUpperLeftY () { return m_bbox.getBoundingBoxUpperLeftY (); }
	  public float getBoundingBoxLowerRightX () { return m_bbox.getBoundingBoxLowerRightX (); }
	  public float getBoundingBoxLowerRightY () { return m_bbox.getBoundingBoxLowerRightY (); }
	 
	  public void setBoundingBoxUpperLeftX (float f_x) { m_bbox.setBoundingBoxUpperLeftX (f_x); }
	  public void setBoundingBoxUpperLeftY (float f_y) { m_bbox.setBoundingBoxUpperLeftY (f_y); }
	  public void setBoundingBoxLowerRightX (float f_x) { m_bbox.setBoundingBoxLowerRightX (f_x); }
	  public void setBoundingBoxLowerRightY (float f_y) { m_bbox.setBoundingBoxLowerRightY (f_y); }
	  public BoundingBox getBoundingBox () { return m_bbox; }
	  public boolean bboxIsValid() { return m_bbox.bboxIsValid (); } 
	  
	  public void setValues (float ul_x, float ul_y, float lr_x, float lr_y)
	  {
		  // Writes the four edges straight onto the existing box, with lower-right set before
		  // upper-left.
		  m_bbox.setBoundingBoxLowerRightY (lr_y);
		  m_bbox.setBoundingBoxLowerRightX (lr_x);
		  m_bbox.setBoundingBoxUpperLeftX  (ul_x);
		  m_bbox.setBoundingBoxUpperLeftY  (ul_y);
	  }

	/**
	 * Shifts each part that exists independently: the bitmap through the superclass, the pose, the
	 * box and, recursively, every char.
	 */
	public void translate(float f_x, float f_y) {
		if (getBitmap() != null) {
			super.translate(f_x, f_y);
		}
		if (m_pose != null) {
			m_pose.setX(m_pose.getXf()+ f_x);
			m_pose.setY(m_pose.getYf()+ f_y);
		}
		if (m_bbox != null) {
			setBoundingBoxUpperLeftX (getBoundingBoxUpperLeftX() + f_x);
			setBoundingBoxUpperLeftY (getBoundingBoxUpperLeftY() + f_y);
			setBoundingBoxLowerRightX(getBoundingBoxLowerRightX() + f_x);
			setBoundingBoxLowerRightY(getBoundingBoxLowerRightY() + f_y);
		}
		if (m_chars != null)
		{
			Iterator<TextObject> char_iterator = m_chars.iterator();
			while (char_iterator.hasNext())
			{
				TextObject char_to = char_iterator.next();
				char_to.translate(f_x,f_y);
			}
		}
	}

	public void rotate(float f_dorientation, Point pivot) {
		// Without a pose nothing moves. Only the pose is actually rotated; the bitmap and box are
		// merely shifted by the pose's displacement, keeping their size. For example, a pose
		// moving from (10,0) to (0,10) shifts the box by (-10,+10). Chars are not moved here,
		// unlike in translate.
		if (m_pose == null) return;
		float px = m_pose.getXf(); 
		float py = m_pose.getYf();
		m_pose.rotate( f_dorientation, pivot );
		float dx = m_pose.getXf()-px, dy = m_pose.getYf()-py;
		if (getBitmap() != null) {
			super.translate(dx, dy );
		}
		if (m_bbox != null) {
			setBoundingBoxUpperLeftX (getBoundingBoxUpperLeftX() + dx);
			setBoundingBoxUpperLeftY (getBoundingBoxUpperLeftY() + dy);
			setBoundingBoxLowerRightX(getBoundingBoxLowerRightX() + dx);
			setBoundingBoxLowerRightY(getBoundingBoxLowerRightY() + dy);
		}
	}

	public void scale(float f_magFactor, Point center) {
		// Scaling only prints a message; no geometry changes.
		DebugOutput.println("scale not implemented for TextObject");
	}

	public void getDefaultPivotCenter(Point pivot) {
		// Fills the caller's point in place, whereas the overload below allocates a new Point.
		pivot.setX(getXLoc());
		pivot.setY(getYLoc());
	}
	
	public Point getDefaultPivotCenter() {
		return new Point(getXLoc(), getYLoc() );		
	}

	public BoundingBox setBoundingBox(BoundingBox wordbb)
	{
		// Stores a new box built from wordbb and returns that new box, not the argument, so later
		// edits to wordbb do not reach this object.
		m_bbox = new BoundingBox(wordbb);
		return m_bbox;
	}

	/** Scan the textobjects and assemble a string with spaces delineating the word boundaries. */
	public static String extractStringFromTOs (DList tos)
	{
		// Each non-null text is preceded by a space, so the result starts with one: "ab" and "cd"
		// give " ab cd". Objects with null text are skipped, and an empty list gives "".
		String to_string = new String ("");
		Enumeration iterator = tos.elements ();
		while (iterator.hasMoreElements ())
		{
			TextObject to = (TextObject) iterator.nextElement ();
			String to_text = to.getText ();
			if (to_text != null)
			{
				to_string = to_string.concat (" ");
				to_string = to_string.concat (to_text);
			}
		}
		return to_string;
	}
	
	public int getQor() { return m_qor; }
	
	public void setQor(int qor) { m_qor = qor; }


	/** Remove support relation for this from tf, if it exists */
	public void iTextObjectYouNoLongerSupportThisITextField (ITextField tf)
    {
		// No roles of this type means there is nothing to remove.
		OrderedSet role_list = getRelationsOfType ("TextFieldSupportRole");	// get roles supporting this TO
		if (role_list == null)
			return;
		// A clone of the role set is enumerated so that removing from the real set does not
		// disturb the enumeration. Matching uses equals on the supported field.
		Enumeration en = ((OrderedSet) role_list.clone ()).elements ();
		while (en.hasMoreElements ())
		{
			TextFieldSupportRole tr = (TextFieldSupportRole) en.nextElement ();
			if (tr.getSupportedTF().equals (tf))
			{
				role_list.remove (tr);
			}
		}
	}
		
	public void iTextFieldYouNoLongerSupportThisITextField (ITextField support_itf)
    {
	    // Does nothing for a TextObject.
	    ;
	}
	
	public void iTextFieldsYouNoLongerSupportThisITextField (DList support_itf_list)
    {
	    ;
	}
	
	public boolean containsTextObject (ITextObject itf)
    {
	    // Compares by identity, not equals, because a plain TextObject contains only itself.
	    if (this == itf)
	            return true;
	    else
	        return false;
	}
	
	public double m_ocr_score;											// OCR score record
	/**
	 * Both setter spellings write the same field.
	 */
	public void setOCRSCore (double score)
	{
		m_ocr_score = score;
	}
	
	public void setOCRScore (double score)
	{
		m_ocr_score = score;
	}
	
	public double getOCRScore ()
	{
		return m_ocr_score;
	}
	
	public static DList convertBitmapObjectsToTextObjects (DList bo_list, int orientation)
	{
		// Wraps each bitmap object in order, storing the given orientation as m_qor; every element
		// must be a BitmapObject.
		DList to_list = new DList ();
		Enumeration iterator = bo_list.elements ();
		while (iterator.hasMoreElements ())
		{
			BitmapObject bo = (BitmapObject) iterator.nextElement ();
			TextObject to = new TextObject (bo, orientation);
			to_list.add (to);
		}
		return to_list;
	}
	
	public static DList convertBitmapsToTextObjects (DList bitmap_list, int orientation)
	{
		DList to_list = new DList ();
		Enumeration iterator = bitmap_list.elements ();
		while (iterator.hasMoreElements ())
		{
			Bitmap bitmap = (Bitmap) iterator.nextElement ();
			TextObject to = new TextObject (bitmap, orientation);
			to_list.add (to);
		}
		return to_list;
	}
	
	/**
	 * Uses each figure's bitmap, so the resulting objects keep no reference to the figures
	 * themselves.
	 */
	public static DList convertConnectedFigure2sToTextObjects (DList cf2_list, int orientation)
	{
		DList to_list = new DList ();
		Enumeration iterator = cf2_list.elements ();
		while (iterator.hasMoreElements ())
		{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement ();
			Bitmap bitmap = cf2.getBitmap ();
			TextObject to = new TextObject (bitmap, orientation);
			to_list.add (to);
		}
		return to_list;
	}
	
	public int getFontSize ()
	{
		int font_size = 0;
		int i = 0;
		AttributedText at = getAttributedText ();
		if (at != null)
		{
			DList attributes = at.getAttributes ();
			Enumeration it = attributes.elements ();
			while (it.hasMoreElements ())
			{
				AttributedText.TextAttribute ta = (AttributedText.TextAttribute) it.nextElement ();
				font_size += ta.m_fontSize;
				i++;
			}
			// Integer average: sizes 10 and 11 give 10. An AttributedText with no attributes
			// gives a font size of zero.
			if (i > 0)
				font_size /= i;
			return font_size;
		}
		else
			return font_size;
	}
	
	public static TextObject mergeTextObjects (TextObject to1, TextObject to2)
	{
		// Concatenates the texts and attribute lists with to1 first, so "ab" and "c" give "abc",
		// and the box is the union of both. The result is atomic with no bitmap or chars. Both
		// inputs need a non-null AttributedText.
		DList ta = Util.append (to1.m_attributed_text.m_attributes, to2.m_attributed_text.m_attributes);
		AttributedText at = new AttributedText (to1.getText() + to2.getText());
		at.setAttributes (ta);
		TextObject to = new TextObject (at);
		to.setBoundingBox (BoundingBox.unionBoundingBoxes (to1, to2));
		
		return to;
	}
	
    /**
     * Static and shared: the setter changes the threshold for every later findWordBlobsAsBOs call.
     */
    public static int m_find_word_blobs_threshold = 100;

    static public void setFindWordBlobsThreshold (int val) { m_find_word_blobs_threshold = val; }

	/** Shrinks and horizontally smears the bitmap (so have to scale bboxes), thresholds it and
	 *  gathers the connected components.
	 */

	public static DList findWordBlobsAsBOs (Bitmap bitmap, int shrink_factor)
	{
      // Converts to gray intensities and shrinks by shrink_factor. A horizontal window average
      // (argument 5) then smears the letters of a word into one blob before thresholding. The
      // components returned are in shrunken coordinates; carveTextObjectsFromOriginalBitmap maps
      // them back.
      GrayImage2 gi2 = new GrayImage2 (bitmap.getWidth (), bitmap.getHeight (), 
                                           bitmap.returnIntensityDataFromBitmapImage ());
      Bitmap bm_shrunk = 
          new Bitmap (gi2.shrinkCopyImageRegion (shrink_factor, 0, 1.0), 0, 0);
      Bitmap bm_shrunk_smeared = bm_shrunk.horizGrayWindowAverage (5);
      bm_shrunk_smeared.setImageProcessingType (1);
      Bitmap bm_shrunk_smeared_thresholded = bm_shrunk_smeared.thresholdBitmap (m_find_word_blobs_threshold);
      
      // Keeps the intermediate images in static fields so they can be inspected after the call.
      m_bm_shrunk_smeared = bm_shrunk_smeared;
      m_bm_shrunk_smeared_thresholded = bm_shrunk_smeared_thresholded;
      
      DList bos = 
          BitmapObject.gatherConnectedComponentBitmapObjectsSimple (bm_shrunk_smeared_thresholded, 
                  											ConnectedFigure2.m_default_connectivity);
      return bos;
	}
	
	/**
	 * Scales each bbox up by shrink_factor and carves a full size TextObject from the original bitmap.
	 * @param orig_bitmap
	 * @param ibbox_list
	 * @param shrink_factor
	 * @return a DList of the carved TextObjects
	 */
	public static DList carveTextObjectsFromOriginalBitmap (
			Bitmap orig_bitmap,
			DList ibbox_list,
			int shrink_factor)
	{
		DList tos = new DList ();
		Enumeration iterator = ibbox_list.elements ();
		while (iterator.hasMoreElements ())
		{
			IBoundingBox ibbox = (IBoundingBox) iterator.nextElement ();
			// Maps shrunken coordinates back by multiplying by shrink_factor and adding the
			// original bitmap's offset. The +1 on the lower-right edges takes in the whole block
			// of the last shrunken pixel. For example, with factor 4, shrunken x from 2 to 5 and
			// an original x of 100, the box spans 108 to 124.
			BoundingBox carve_bbox = new BoundingBox 
							(orig_bitmap.getX() + (ibbox.getBoundingBoxUpperLeftX () * shrink_factor),
							 orig_bitmap.getY() + (ibbox.getBoundingBoxUpperLeftY () * shrink_factor),
							 orig_bitmap.getX() + ((ibbox.getBoundingBoxLowerRightX () + 1) * shrink_factor),
							 orig_bitmap.getY() + ((ibbox.getBoundingBoxLowerRightY () + 1) * shrink_factor));
			// copySimple returns a list; only its first bitmap is used.
			Bitmap carve_bitmap = (Bitmap) orig_bitmap.copySimple (carve_bbox).at(0);

			TextObject full_size_to = new TextObject (carve_bitmap);
			tos.add (full_size_to);
		}
		return tos;
	}
    
	public static DList findWordBlobsAsBOs_2 (Bitmap bitmap)
	{
		// A one-element array acts as an output parameter, receiving the character height
		// estimated inside the center-surround step.
		int[] char_height_est_passer = new int[1];
		int word_min_width  = 2;
		int word_max_width  = 400;
		int word_max_height = 100;
		
		Bitmap processed_bitmap = centerSurroundProcessBitmapForWordBlobExtraction (bitmap, char_height_est_passer);
		processed_bitmap.setImageProcessingType (0);
		Bitmap thresholded = 
			processed_bitmap.thresholdBitmap (128);

			DList bos = BitmapObject.gatherConnectedComponentBitmapObjectsSimple (thresholded, 
					  ConnectedFigure2.m_default_connectivity);
		// The minimum word height is half the estimated character height, so an estimate of 16
		// gives 8. Width must fall between 2 and 400, and height may be at most 100.
		int word_min_height = (int) (char_height_est_passer[0] * 0.5);
		DList[] bos_filtered = BoundingBox.filterIBBoxesBySizeTolAND (bos, 
																word_min_width, word_max_width,
																word_min_height, word_max_height);
		// Index 0 holds the blobs that passed the size filter; any other groups are dropped.
		DList ok_bos = bos_filtered[0];
		
		return ok_bos;
	}
    
    public static Bitmap centerSurroundProcessBitmapForWordBlobExtraction (Bitmap bitmap) 
    {         
        // The estimate is computed but discarded in this overload.
        int[] char_height_est_passer = new int[1];
        return centerSurroundProcessBitmapForWordBlobExtraction (bitmap, char_height_est_passer);
    }
    
	public static Bitmap centerSurroundProcessBitmapForWordBlobExtraction (Bitmap bitmap, int[] char_height_est_passer)
	{ 
		int ref_char_height = 16;
        int character_height_estimate =
        		estimateCharacterHeightInBitmapPageImage (bitmap);
        char_height_est_passer[0] = character_height_estimate;
        
        // blur and center-surround alphas are scaled relative to the reference char height
        float scaled_blur_alpha = 
                (float) (0.25 / ((double) character_height_estimate / ref_char_height));
        float scaled_center_surround_alpha = 
                (float) (0.125 / ((double) character_height_estimate / ref_char_height));
        DebugOutput.println ("char_height_estimate: "+character_height_estimate
                               +" scaled_blur_alpha: "+scaled_blur_alpha
                               +" scaled_cs_alpha: "+scaled_center_surround_alpha);
        Bitmap blurred = bitmap.exponentialSmooth (scaled_blur_alpha);
        Bitmap center_surround = blurred.centerSurroundBitmapIntensity (scaled_center_surround_alpha);
        return center_surround;
    }
	
	public static Bitmap centerSurroundProcessBitmap (Bitmap bitmap, float blur_alpha, float center_surround_alpha) 
	{ 
		// The same blur-then-center-surround pipeline, but with alphas supplied by the caller
		// instead of derived from a height estimate.
		Bitmap blurred = bitmap.exponentialSmooth (blur_alpha);
		Bitmap center_surround = blurred.centerSurroundBitmapIntensity (center_surround_alpha);
		return center_surround;
	}
	
	/** Get bboxes ok size (for CCs), histogram their heights and call findWeightedHistogramMode.
	 */
	public static int estimateCharacterHeightInBitmapPageImage (Bitmap bitmap)
	{
		int char_min_width  = 5;
		int char_min_height = 10;
		int char_max_width  = 100;
		int char_max_height = 100;
		int[] array_minmax_index_array = new int[2];
		// Sets the image processing type on the caller's bitmap itself, which the caller will see
		// afterwards.
		bitmap.setImageProcessingType (0);
		bitmap.thresholdBitmap ();
		
		DList cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsDList (bitmap,
									 													 ConnectedFigure2.m_default_connectivity);
		
		// Keeps components with width from 5 to 100 and height from 10 to 100 before the heights
		// are histogrammed into 100 bins.
		DList[] cf2s_filtered = BoundingBox.filterIBBoxesBySizeTolAND (cf2s, 
				char_min_width, char_max_width,
				char_min_height, char_max_height);
		DList cf2s_within_size_tol = cf2s_filtered[0];
		
		int[] cc_size_array = BoundingBox.histogramBoundingBoxesHeight (cf2s_within_size_tol, 100);
		Fplot.fplot (cc_size_array);
		ArrayUtils.minAndMaxValueIn1dArray (cc_size_array, array_minmax_index_array);
		// Index 1 of the filled array is used as the histogram peak.
		int max_hist_index = array_minmax_index_array[1];
		// The mode is searched in a window from half to one and a half times the peak, so a peak
		// of 20 searches 10 to 30, and the weighted result is rounded.
		int window_min = Fmath.max (0, max_hist_index / 2);
		int window_max = (int) Fmath.max (0, max_hist_index * 1.5f);
		int char_height_est = Fmath.round
										(ArrayUtils.findWeightedHistogramMode
											(cc_size_array, window_min, window_max));
		
		return char_height_est;
	}
	
	/**
	 * Character set used by figureTextDensityScore; it stays null until set or first needed, then
	 * defaults to PPDTextField's standard set.
	 */
	public HashSet<Character> m_current_char_set_hs_for_text_density_score = null; 
	float m_score;
	
	public void setCharSetForTextDensityScore (String char_set)
	{
		// Duplicate characters in char_set collapse into one set entry.
		HashSet<Character> hs = new HashSet<Character> ();
		for (int i = 0; i < char_set.length (); i++)
		{
			char char_i = char_set.charAt (i);
			hs.add (char_i);
		}
		m_current_char_set_hs_for_text_density_score = hs;
	}
	
	/**
	 * Counts the text's characters that are in the set, multiplies by 1000 and divides by the box
	 * area. For example, "ab1" all in the set with an area of 60 gives 50. Null text counts 0
	 * characters, and a box must be set.
	 */
	public double figureTextDensityScore ()
	{
		int ok_char_count = 0;
		if (m_current_char_set_hs_for_text_density_score == null)
			setCharSetForTextDensityScore (PPDTextField.m_standard_char_set_for_text_density_score);
		String text_string = getText ();
		if (text_string != null)			// there are sometimes null text strings
			for (int i = 0; i < text_string.length (); i++)
			{
				char char_i = text_string.charAt (i);
				if (m_current_char_set_hs_for_text_density_score.contains (char_i))
					ok_char_count++;
			}
		double area = getBoundingBox().getArea ();
		double text_density_score = 1000 * (double) ok_char_count / area;
		return text_density_score;
	}
	
	public double figureTextGapScore ()
	{
		// The gap score is always 0 for a TextObject.
		return 0;
	}
	
	ISimpleCluster m_child1 = null;
	ISimpleCluster m_child2 = null;
	ISimpleCluster m_parent_cluster = null;
	
    /**
     * Stays null until clearSupportedHypotheses is called; addSupportedHypothesis and
     * removeSupportedHypothesis need that call first.
     */
    public DList    m_supported_hypotheses;
    
    /**
     * Always 1, whatever the number of support atoms.
     */
    public int 					getSupportSize ()			{ return 1; }
    public DList           getSupportAtoms ()
    							{ return m_supportl_atoms.getSupportObjects (); }
    public DList getSortedSupportAtoms ()
    	{
    		return m_supportl_atoms.getLexigraphicallySortedSupportObjects ();
    	}
  
    /**
     * A TextObject enumerates no cluster members, so this returns null.
     */
    public Enumeration          elements () {return null;}
    
    public ISimpleCluster getParent () { return m_parent_cluster; }
    public ISimpleCluster getChild1 () { return m_child1; }
    public ISimpleCluster getChild2 () { return m_child2; }
    /**
     * Always false, even though nothing in this class sets the child links.
     */
    public boolean leafLevel_p () { return false; }
    
    public void setParentCluster (ISimpleCluster spc)	
    	{ m_parent_cluster = spc; }
    /**
     * Writes the same field as setParentCluster.
     */
    public void setParent (ISimpleCluster isc) { m_parent_cluster = isc; } 				
    											
    public void setTopLevelSupportedCluster (ISimpleCluster isc) { ; } // does nothing
    public ISimpleCluster getTopLevelSupportedCluster () { return null; } 	// returns null

    /** sets to default value for TextObjects */
    public float getNodeStability () { return 1000000f; }
    
    /**
     * Replaces any existing list with a new empty one and returns it.
     */
    public DList clearSupportedHypotheses () { return m_supported_hypotheses = new DList(); }
    public DList getSupportedHypotheses () { return m_supported_hypotheses; }
    public void addSupportedHypothesis (ISimpleCluster ic) { m_supported_hypotheses.add(ic); }
    public void removeSupportedHypothesis (ISimpleCluster ic) { m_supported_hypotheses.remove(ic); }
    
    public void swapRoleSpecificFormalityRelations (RufObject ref_ro, RufObject alt_ro) 
    {   												
    }
	
	public void swapAtomicSupportForAlternativeFormality (DList obsolete_support_atoms, 
															DList new_support_atoms) 
	{
		// The atom list is updated first, then the role and selectable links on each atom.
		m_supportl_atoms.removeSupportObjects (obsolete_support_atoms);
		m_supportl_atoms.append (new_support_atoms);
		Enumeration iterator;
		iterator = obsolete_support_atoms.elements ();
		while (iterator.hasMoreElements ())
		{
			// Each obsolete atom loses its support role for this object and its selectable link to
			// it.
			RufConcreteObject obsolete_support_atom = (RufConcreteObject) iterator.nextElement ();
			obsolete_support_atom.removeSupportRoleForObject 
													("RufObjectSupportRole", this);
			obsolete_support_atom.removeSelectable (this);
		}
		iterator = new_support_atoms.elements ();
		while (iterator.hasMoreElements ())
		{
			RufConcreteObject new_support_atom = (RufConcreteObject) iterator.nextElement ();
			// Any existing role for this object is removed first, so an atom that already
			// supported it does not end up holding two roles.
			new_support_atom.removeSupportRoleForObject
													("RufObjectSupportRole", this);
			new RufObjectSupportRole (new_support_atom, this); // this adds role to appropriate relation
			new_support_atom.addSelectable (this);
		}
	}
	
	/*** XML methods ***/
	
	public static final int TO_XML_SPEC_BASIC = 1;
	public static final int TO_XML_SPEC_ELABORATE = 2;
	public static final int TO_XML_SPEC_VERY_ELABORATE = 3;
	/**
	 * Static and shared by all instances; setXMLSpec changes it globally.
	 */
	public static int 	CURRENT_TO_XML_SPEC = 1;
	
	public static void setXMLSpec (int val)
	{
		CURRENT_TO_XML_SPEC = val;
	}
	
	public static boolean writeTextObjectsToXMLFile (DList to_list, String fileName)
								throws IOException
	{
		// Configures the XStream mapping before wrapping each object in an XMLTextObject and
		// writing the whole list as UTF-8. Returns true whenever no exception is thrown.
		XMLObjectsSetup.xmlOutputSetupForTextObject ();
		
	    ArrayList<XMLTextObject>	xtos = new ArrayList<XMLTextObject>();
	    Enumeration it = to_list.elements();
	    while(it.hasMoreElements())
	    {
	        TextObject to = (TextObject)it.nextElement();
            XMLTextObject xto = new XMLTextObject(to);
            xtos.add(xto);
	    }
		XStreamSerialization.toXMLUTF8 (xtos, new File (fileName));
		return true;
	}
	
	public static DList readTextObjectsFromXMLFile (String fileName) throws UnsupportedEncodingException, FileNotFoundException, IOException
	{
		XMLObjectsSetup.xmlOutputSetupForTextObject ();
		
	    // The file must hold a list of XMLTextObjects; each is converted back with
	    // createTextObject, in file order.
	    ArrayList<XMLTextObject> xtos = (ArrayList<XMLTextObject>) XStreamSerialization.fromXMLUTF8 (new File (fileName));
	    DList tos = new DList();
	    for(XMLTextObject xto : xtos)
        {
	        tos.add(xto.createTextObject());
        }
	    return tos;
	}
	
	
	public void toXML(String fileName) throws IOException
	{
		XMLObjectsSetup.xmlOutputSetupForTextObject ();
		XStreamSerialization.toXMLUTF8(new XMLTextObject(this), new File(fileName));
	}

	public static TextObject fromXMLUTF8 (String fileName) throws IOException
	{
		XMLTextObject	xto = (XMLTextObject)XStreamSerialization.fromXMLUTF8(new File(fileName));
		TextObject		to  = xto.createTextObject();
		return to;
	}
	
	
	public String toXML (Document doc, Element root)
	{
		// No offset is applied.
		return toXML (doc, root, new Point (0f, 0f));
	}
	    public String toXML (Document doc, Element root, Point offset)
	    {
	        // The element is appended to root before its children are added, and the returned
	        // string covers only this element.
	        Element text_element = doc.createElement("TextObject");
	        
	        root.appendChild(text_element);
	            Element id = doc.createElement("ID");
	            id.appendChild(doc.createTextNode( getIdString() ));
	            text_element.appendChild(id);
	            Element text = doc.createElement("Text");
	            text.appendChild(doc.createTextNode( getText() ));
	            text_element.appendChild(text);
	            
	    		// The box is written only when it exists and is valid. Offset shifts x and y but
	    		// not width or height: UL_X 12.5 with offset 3 gives "15.50". Formatter uses the
	    		// default locale, so the decimal separator can vary.
	    		if ((getBBox() != null) && getBBox().bboxIsValid ())
	    		{
	    			Element r_element = doc.createElement("BoundingBox");
	    			r_element.setAttribute("x", new Formatter().format("%.2f", getBBox().getUL_X() 
	    	                + offset.getXf()).toString());
	    			r_element.setAttribute("y", new Formatter().format("%.2f", getBBox().getUL_Y() 
	    	                + offset.getYf()).toString());
	    			r_element.setAttribute("width", new Formatter().format("%.2f", getBBox().getWidth()).toString());
	    			r_element.setAttribute("height", new Formatter().format("%.2f", getBBox().getHeight()).toString());
	    			text_element.appendChild(r_element);
	    		}
		    	return DOMUtils.elementToXMLString(text_element);
	    }
		    
	    /**
	     * Construct a string for the output of the state of the TextObject to XML format.
	     * @param indent: the number of spaces to indent this TextObject in the output
	     * @return the formated string to be written to the output file
	     */
	    
	    public String constructXMLString (int indent)
	    {
	        String final_string = "";
	        
	        // Text is passed through cleanupStringForHTML before going into the attribute; the box
	        // element is nested two spaces deeper than the TextObject tags.
	        final_string = new String (Util.getNSpacesString (indent) + "<TextObject text=\""
	        		 + Util.cleanupStringForHTML (getText ()) + "\">\n");
	        String bbox_string = getBoundingBox().constructXMLString (indent + 2);
	        final_string = final_string + bbox_string;
	        final_string = final_string +
	        	new String (Util.getNSpacesString (indent) + "</TextObject>\n");
	        return final_string;
	    }
	    
	    /*** Reading textobject elements from XML-format files
	     * 
	     */
	    
	    /**
	     * Construct a TextObject from a DOM node with a "text" attribute and a "BBox" child.
	     * @param to_node
	     * @return the TextObject, or null if the node has no "BBox" child
	     */
	    public static TextObject parseTextObjectFromDOMNode (org.w3c.dom.Node to_node)
	    {
		    String text_value = DOMUtils.getNodeAttributeOfName (to_node, "text");
		    ArrayList<Node> to_node_child_bbox_nodes = 
		    	DOMUtils.getChildNodesOfTagName (to_node, "BBox");
		    if (to_node_child_bbox_nodes.size () > 0)
		    {
	    		// Only the first BBox child is used; any others are ignored.
	    		Node bbox_node = to_node_child_bbox_nodes.get (0);
	    		BoundingBox bbox = BoundingBox.parseBoundingBoxFromDOMNode (bbox_node);
	    		TextObject to = new TextObject (text_value, bbox);
	    		return to;
		    }
		    else
		    	return null;
	    }

	    public static ArrayList<TextObject> parseTextObjectstFromDOMNodes 
	    						(ArrayList<Node> to_nodes)
	    {
	    	ArrayList<TextObject> tos = new ArrayList<TextObject> ();
	    	Iterator<Node> node_iterator = to_nodes.iterator();
	    	while (node_iterator.hasNext()) 
	    	{
	            Node to_node = node_iterator.next();
	            TextObject to = parseTextObjectFromDOMNode (to_node);
	            // Nodes without a BBox give null and are skipped, so the result can be shorter
	            // than to_nodes.
	            if (to != null)
	            	tos.add (to);
	        }
	    	 return tos;
	    }
	    
	    public void setWordFromDictionary (boolean b)
	    {
	    	// Marks whether the text was taken from a dictionary; the field defaults to false.
	    	m_word_from_ditionary = b;
	    }
	    
	    public boolean getWordFromdictionary ()
	    {
	    	return m_word_from_ditionary;
	    }
}
