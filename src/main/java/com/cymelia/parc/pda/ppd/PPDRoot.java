/*
 * Base class for document objects that gives each instance an integer id from one static counter,
 * which generateId, changeId and deserialization also draw from. View and unView requests go to a
 * given viewer or the global default viewer. A ViewingException is logged and the object itself is
 * returned. A static switch can replace toString with an abbreviated class name plus id and report
 * each such string to one listener. Bounding-box queries work only when a subclass also implements
 * IBoundingBox; otherwise they answer -1 or false.
 */
package com.cymelia.parc.pda.ppd;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

public class PPDRoot implements Serializable, IPPDRoot {
    
    
  
    /**
     * A null viewer falls back to the global default viewer, and with no default the result is
     * null. On ViewingException the failure is logged and this object is returned, so a caller may
     * get null, the viewer's result or this.
     */
    public Object view(Viewer aViewer) {
        try {
            if(aViewer == null)
                return Viewer.getDefaultViewer() == null ? null : Viewer.getDefaultViewer().view(this);
            else 
                return aViewer.view(this);
        } catch (ViewingException e) {
            DebugOutput.println("ViewingException on " + this +  " " + e);
            return this;
        }
    }

   
    /**
     * Same fallback and failure handling as view(Viewer); perspective and mode are passed to the
     * viewer unchanged.
     */
    public Object view(Viewer aViewer, long l_perspective, long l_mode) {
        try {
            if(aViewer == null)
                return Viewer.getDefaultViewer() == null ? null : Viewer.getDefaultViewer().view(this, l_perspective, l_mode);
            else 
                return aViewer.view(this, l_perspective, l_mode);
        } catch (ViewingException e) {
            DebugOutput.println("ViewingException on " + this +  " " + e);
            return this;
        }
    }
    
    public Object view() {
        try {
            Viewer viewerToUse = Viewer.getDefaultViewer();
            if(viewerToUse == null)
                return null;
            else 
                return viewerToUse.view(this);
        } catch (ViewingException e) {
            DebugOutput.println("ViewingException on " + this +  " " + e);
            return this;
        }
    }
    
    public Object view(long l_perspective, long l_mode) {
        try {  
            Viewer viewerToUse = Viewer.getDefaultViewer();
            if(viewerToUse == null)
                return null;
            else 
                return viewerToUse.view(this, l_perspective, l_mode);
        } catch (ViewingException e) {
            DebugOutput.println("ViewingException on " + this +  " " + e);
            return this;
        }
    }

    /**
     * Static form for any IPPDRoot, including objects that do not extend this class; it resolves
     * the default viewer and delegates to the two-argument form.
     */
    public static Object view(IPPDRoot ippdroot_object) {

        Viewer viewerToUse = Viewer.getDefaultViewer();
        return view(viewerToUse, ippdroot_object);
    }     
 
    /**
     * Unlike the instance methods, a null viewer here yields null with no fallback to the default
     * viewer; on ViewingException the passed object is returned.
     */
    public static Object view(  Viewer viewerToUse, IPPDRoot ippdroot_object) {
        try {
            
            if(viewerToUse == null) return null; 

            else return viewerToUse.view(ippdroot_object);
        } catch (ViewingException e) {
            DebugOutput.println("ViewingException on " + ippdroot_object +  " " + e);
            return ippdroot_object;
        }
    }
    
    /**
     * Resolves the default viewer and delegates to the four-argument form below, which returns
     * null if there is none.
     */
    public static Object view(IPPDRoot ippdroot_object, long l_perspective, long l_mode) {

        Viewer viewerToUse = Viewer.getDefaultViewer();
        return view(viewerToUse, ippdroot_object, l_perspective, l_mode);
    }
  
    public static Object view(   Viewer viewerToUse,  IPPDRoot ippdroot_object, long l_perspective, long l_mode) {
        
            
        try {
           if(viewerToUse == null) return null; 
         
            else  
                  return viewerToUse.view(ippdroot_object, l_perspective,  l_mode);
            
        } catch (com.cymelia.parc.pda.viewer.exception.ViewingException e) {
            DebugOutput.println("ViewingException on "
                                + ippdroot_object + " " +
                                e);
            return ippdroot_object;
        }
    }
    
    /**
     * Options go to the viewer unchanged; the shorter unView overloads route here with a null
     * viewer, options 0, or both.
     */
    public Object unView(Viewer aViewer, long l_options) {
        try {
            if(aViewer == null) {
                 if(Viewer.getDefaultViewer() != null) 
                     return Viewer.getDefaultViewer().unView(this, l_options );
                 else return null;
            }
            else 
                return aViewer.unView(this, l_options);
        } catch (ViewingException except) {
            DebugOutput.println("ViewingException unViewing "
                                + this + " " +
                                except);
            return this;
        }
    }
  
    public Object unView(long l_options) {
        return unView(null, l_options);
    }
  
          
    public Object unView(Viewer aViewer) {
        return unView(aViewer, 0);
    }
    
    public Object unView() {
        return unView((Viewer)null, 0);
    }
    
    public Object unViewAll() {
        return unViewAll(null);
    }
    
    /**
     * Asks the viewer to remove every view of this object rather than one, with the same
     * null-viewer fallback and failure result as unView.
     */
    public Object unViewAll(Viewer aViewer) {
        try {
            if(aViewer == null) 
                return Viewer.getDefaultViewer() == null ? null : Viewer.getDefaultViewer().unViewAll(this);
            else 
                return aViewer.unViewAll(this);
        } catch (ViewingException exception) {
            DebugOutput.println("UnViewingException unViewAll " + this + " " + exception);
            return this;
        }
    }
    
    /**
     * Static counterpart that always uses the default viewer, returning null if none is set and
     * the passed object on ViewingException.
     */
    public static Object unViewIPPDRoot(IPPDRoot ippdroot_object, long l_options) {
        try {
            if(Viewer.getDefaultViewer() == null) return null; 
            else  return Viewer.getDefaultViewer().unView(ippdroot_object, l_options);
        } catch (ViewingException except) {
            DebugOutput.println("ViewingException unViewing " + ippdroot_object + " " + except);
            return ippdroot_object;
        }
    }
    
    public static Object unViewIPPDRoot(IPPDRoot ippdroot_object) {
        try {
            if(Viewer.getDefaultViewer() == null) return null; 
            else return Viewer.getDefaultViewer().unView(ippdroot_object, 0);
        } catch (ViewingException except) {
            DebugOutput.println("ViewingException unViewing " + ippdroot_object + " " + except);
            return ippdroot_object;
        }
    }
    
    public static Object unViewIPPDRootAll(IPPDRoot ippdroot_object) {
        try {
            return Viewer.getDefaultViewer() == null ? null : Viewer.getDefaultViewer().unViewAll(ippdroot_object);
        } catch (ViewingException exception) {
            DebugOutput.println("UnViewingException unViewAll "
                                 + ippdroot_object + " " + exception);
            return ippdroot_object;
        }
    }
    
     /** 
      * If you're supposd to draw yourself return true;
      * PPDRoot returns false.
      */
    public boolean drawSelfNotView() {
        return false;
    }
     /** 
      * If you're supposd to draw yourself then draw yourself and return the 
      * Viewable you created. Subclass should override.
      */
    public Object drawSelf(  Viewer viewer, long l_perspective, long l_mode) {
        return null;
    }
   
   
  /**
    *   Returns a String that can be used as an id that is unique within the process.
    */
    public static String generateId() {
        // Consumes a value from the same counter as object ids: with the counter at 5 it returns
        // "_5", and the next object created gets id 6.
        return "_" + sm_i_IdCount++;
    }

    public int getId() {
        return m_i_id;
    }
  
    public String getIdString() {
        // The underscore prefix matches the form generateId returns.
        return ("_" + m_i_id);
    }
  
    public static String concatenatePPDRootIdStrings(DList ppdroot_list) {
        // Joins the listed objects' ids in list order: ids 3, 7 and 12 give "3_7_12", and an empty
        // list gives "no_items". Each element must be a PPDRoot or the cast fails.
        if (ppdroot_list.size() == 0) {
        return "no_items";
        }
        Enumeration iterator = ppdroot_list.elements();
        PPDRoot ppdroot = (PPDRoot) iterator.nextElement();
        // substring(1) strips the leading underscore that getIdString adds.
        String this_id = ppdroot.getIdString().substring(1);
        String concatenation = this_id;    
        while (iterator.hasMoreElements()) {
            ppdroot = (PPDRoot) iterator.nextElement();
            this_id = ppdroot.getIdString().substring(1);
            concatenation = concatenation + new String("_" + this_id);
        }
        return concatenation;
    }
  
   
    public int changeId() {
        // Replaces the id with the next counter value, which is larger than any id assigned before
        // it, so the object then sorts after those under IdComparator.
        m_i_id =  sm_i_IdCount++;
        return m_i_id;
    }
  
    public void describe() {
        DebugOutput.println(" object in class " +
                            getClass().getName() +
                            " has no describe method");
    }

    public String toString() {
        // With the override off, Object's default string is returned and the listener is not told.
        if(!sm_b_toStringOverride) {
            return super.toString();
        }
        // For example a plain PPDRoot with id 5 gives "PPDR_5".
        String str_return =
            abbreviatedClassName() + getIdString();
        // The single listener, if set, is notified every time this short form is built.
        if(sm_toStringListener != null) {
            sm_toStringListener.ToStringGenerated(this, str_return);
        }
        return str_return;
    }
        
  
    public static void setToStringListener(IToStringListener listener) {
        // Only one listener is kept; setting a new one replaces the previous one.
        sm_toStringListener = listener;
    }
  
    public static IToStringListener getToStringListener() {
        return sm_toStringListener;
    }
  
    public static void removeToStringListener(PropertyChangeListener listener) {
        sm_toStringListener = null;
    }

  
    public static boolean getToStringOverride() {
        return sm_b_toStringOverride;
    }

    /**
     * This sets whether we're overriding the toString method
     * in the subclasses of PPDRoot.
     */
    public static void setToStringOverride(boolean b_toStringOverride) {
        sm_b_toStringOverride = b_toStringOverride;
        // Creates the abbreviation cache here if it is absent, before abbreviatedClassName reads
        // it.
        if(sm_b_toStringOverride && sm_classAbbreviations == null) {
            sm_classAbbreviations = new Hashtable();
        }
    }
    
    protected String abbreviatedClassName() {
        // The abbreviation is the uppercase letters of the simple class name, cached per class.
        // PPDRoot gives "PPDR", and a name with no uppercase letters gives an empty string.
        Class cl_class = getClass();
        Object o_abbrev = sm_classAbbreviations.get(cl_class);
    
        if (o_abbrev != null) {
            return (String) o_abbrev;
        }
        String str_cOnly = cl_class.getName();
        String str_abbrev = new String();
        // The package prefix is dropped by cutting after the last dot; a class with no package
        // keeps its whole name.
        int i_index = str_cOnly.lastIndexOf('.');
        if (i_index >= 0) {
            str_cOnly = str_cOnly.substring(i_index + 1);
        }
        int i_length = str_cOnly.length();
        for (i_index = 0 ; i_index < i_length ; i_index++) {
            char c_char = str_cOnly.charAt(i_index);
            if (Character.isUpperCase(c_char)) 
                str_abbrev = str_abbrev + c_char;
          
            
        }
        // Caching means each class is scanned once; later calls return the stored string.
        sm_classAbbreviations.put(cl_class, str_abbrev);
        return str_abbrev;
    }
  
  //////////////////////////////////////////////////
    /**
     * Returns NaN; subclasses override this to compute a real distance.
     */
    public float distanceTo(float f_x, float f_y) {
        // Comparisons with NaN are always false, so callers can detect that no distance was
        // computed.
        return Float.NaN;
    }
    
    // bounding box method on ppdobject interface 
    /**
     * Returns 1 if this object has a bbox and it is completely
     * contained in the passed-in rectangle, 0 if it is not,
     * -1 if this object has no bbox.
     */
    public int isInside(float f_upperLeftX, float f_upperLeftY,
                        float f_lowerRightX, float f_lowerRightY) {
        // Without IBoundingBox there is no box to test, and -1 reports that.
        if(this instanceof IBoundingBox) {
            IBoundingBox bbox = (IBoundingBox) this;
            // The passed rectangle is the container and this object's box the contained one.
            return Geometry.rectContainsRect(f_upperLeftX, f_upperLeftY,
                                             f_lowerRightX,
                                             f_lowerRightY,
                                             bbox.getBoundingBoxUpperLeftX(),
                                             bbox.getBoundingBoxUpperLeftY(),
                                             bbox.getBoundingBoxLowerRightX(),
                                             bbox.getBoundingBoxLowerRightY()) ? 1 : 0 ;
        }
        else {
            return -1;
        }
    }
    
    /**
     * Boolean form: it returns false both when this has no box and when the box is not fully
     * inside bb, so the two cases cannot be told apart.
     */
    public boolean isInside(IBoundingBox bb) {
        if(this instanceof IBoundingBox) {
            IBoundingBox bbox = (IBoundingBox) this;
            return Geometry.rectContainsRect(bb.getBoundingBoxUpperLeftX(),
                                             bb.getBoundingBoxUpperLeftY(),
                                             bb.getBoundingBoxLowerRightX(),
                                             bb.getBoundingBoxLowerRightY(),
                                             bbox.getBoundingBoxUpperLeftX(),
                                             bbox.getBoundingBoxUpperLeftY(),
                                             bbox.getBoundingBoxLowerRightX(),
                                             bbox.getBoundingBoxLowerRightY());
        }
        else {
            return false;
        }
    }
    
    // bounding box method on ppdobject interface 
    /**
     * Returns 1 if this object's bbox intersects the passed-in bbox.
     */
    public int isPartlyIn(IBoundingBox box) {
      
      
        // Same -1 convention as isInside when this object has no bounding box.
        if(!(this instanceof IBoundingBox)) {
            return -1;
        }
        box.bboxIsValid();
        if (Geometry.intersects((com.cymelia.parc.pda.geometry.IBoundingBox) this,
                              box)) {
            return 1;
        } else {
            return 0;
        }
       
    }
    
    // bounding box method on ppdobject interface 
    /**
     * Returns 1 if this object's bbox intersects the passed-in rectangle.
     */
    public int isPartlyIn(float f_upperLeftX, float f_upperLeftY,
                          float f_lowerRightX, float f_lowerRightY) {
       
       
        if(!(this instanceof IBoundingBox)) {
            return -1; 
        }
       
        // Unlike the IBoundingBox form, a null bounding box counts as no intersection and returns
        // 0 before Geometry.intersects is reached.
        BoundingBox bbox =((IBoundingBox) this).getBoundingBox();
        if(bbox == null) {
            return 0;
        }
        bbox.bboxIsValid();
        if (Geometry.intersects(
                              (IBoundingBox) this,
                              f_upperLeftX, f_upperLeftY,
                              f_lowerRightX, f_lowerRightY)) {
            return 1;
        } else {
            return 0;
        }
       
    
    }
  
  // a deserialized object gets a fresh id
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    // Default fields are read first, then the id from the stream is replaced with the next counter
    // value, so the copy does not keep the id of the object it was saved from.
    in.defaultReadObject();
    m_i_id = sm_i_IdCount++;    
  }
  
  public static int getJosVersion() {
    return sm_i_josVersion;
  }

  public static void setJosVersion(int i_josVersion) {
    sm_i_josVersion = i_josVersion;
  }
  /**
    * Construct the xml string for this object
    * PPDRoot prints a warning
    */
  public String constructXMLString(int indent) {
    // Logs the class via toString and returns an empty string, so this base class adds nothing to
    // the XML output.
    DebugOutput.println("constructXMLString not implemented for " + this.toString());
    return "";
  }
  
  /**
   * Each instance takes the next counter value when constructed; the first object in the process
   * gets id 1.
   */
  protected int m_i_id = sm_i_IdCount++;
    
    /**
     * Instance creation, generateId, changeId and readObject each increment this counter.
     */
    protected static int sm_i_IdCount = 1;
    
    protected static boolean sm_b_toStringOverride = false;
    
    /**
     * Maps a Class to its cached abbreviation, filled lazily by abbreviatedClassName.
     */
    private static Hashtable sm_classAbbreviations = new Hashtable();
    private static IToStringListener sm_toStringListener = null;
    
    /**
     * Two separate IdComparator instances: the predicate form for JGL algorithms and the
     * Comparator form for java.util sorting, both ordering by ascending id.
     */
    public static BinaryPredicate ms_ppdid_comparator = new IdComparator();
    public static Comparator ms_ppdid_comparator_c = new IdComparator();
    
  protected static int sm_i_josVersion = 2;
  static final long serialVersionUID = 6285893693899246243L;
}
