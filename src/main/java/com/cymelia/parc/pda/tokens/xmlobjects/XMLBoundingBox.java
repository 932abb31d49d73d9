package com.cymelia.parc.pda.tokens.xmlobjects;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;

public class XMLBoundingBox {
    
    int ulX;
	int ulY;
	int lrX;
	int lrY;
	
	/**
	 * Holds reference to original bounding box object.
	 */
	public transient IBoundingBox m_bb;
    
    /** Creates a new instance of XMLBoundingBox */
    public XMLBoundingBox(IBoundingBox bb) {
        // The int casts truncate toward zero, so 12.7 is stored as 12; createBoundingBox cannot
        // restore the fraction.
        ulX = (int) bb.getUL_X();
		ulY = (int) bb.getUL_Y();
		lrX = (int) bb.getLR_X();
		lrY = (int) bb.getLR_Y();
		m_bb = bb;
    }
    
    /** Method to get a BoundingBox out of this object
     */
    public BoundingBox createBoundingBox() {
        BoundingBox bb = new BoundingBox(ulX, ulY, lrX, lrY);
        
        return bb;
    }
}
