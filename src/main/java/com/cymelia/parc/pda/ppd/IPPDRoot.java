package com.cymelia.parc.pda.ppd;

import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.viewer.Viewer;

/**
 * Common surface for PPD objects: id string, geometry queries and viewing. isInside and isPartlyIn
 * return 1 or 0, and -1 when the object has no bounding box.
 */
public interface IPPDRoot {
    
  
    public abstract String getIdString() ;

    /**
     * PPDRoot returns NaN here unless a subclass overrides it.
     */
    public float distanceTo(float f_x, float f_y) ;

    public int isInside(float f_upperLeftX, float f_upperLeftY, float f_lowerRightX, float f_lowerRightY) ;


    /**
     * Returns 1  if the bboxes intersect.
     * Returns 0 if the bboxes do not intersect.
     * Returns -1 if this object doesn't have a bbox.
     * @see com.cymelia.parc.pda.ppd.PPDRoot#isPartlyIn(IBoundingBox)
     */
    public int isPartlyIn(IBoundingBox bb);


    /**
     * Returns 1  if the bboxes intersect.
     * Returns 0 if the bboxes do not intersect.
     * Returns -1 if this object doesn't have a bbox.
     * @see com.cymelia.parc.pda.ppd.PPDRoot#isPartlyIn(IBoundingBox)
     */
    public int isPartlyIn(float f_upperLeftX, float f_upperLeftY,
                          float f_lowerRightX, float f_lowerRightY);
  
    public Object view(Viewer aViewer, long l_perspective, long l_mode);
    public Object view();
    public Object view(long l_perspective, long l_mode);
    public Object unView();
    public Object unView(long l_perspective);
    /**
     * True means drawSelf is to be used instead of view.
     */
    boolean drawSelfNotView();
    public Object drawSelf(Viewer viewer, long l_perspective, long l_mode);
}
