/*
 * Keeps only the bounding box of a RufConcreteObject. createRufConcreteObject returns a new object
 * carrying a box rebuilt from it and nothing else.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLBoundingBox;

/**
 ** An XMLized RufConcreteObject.
 */

public class SurrogateForRufConcreteObject {
    XMLBoundingBox bb = null;
    
    public SurrogateForRufConcreteObject(RufConcreteObject rco) {
        bb = new XMLBoundingBox(rco.getBoundingBox());
    }
    
    public RufConcreteObject createRufConcreteObject() {
        RufConcreteObject rco = new RufConcreteObject();
        rco.setBoundingBox(bb.createBoundingBox());
        return rco;
    }
    
}
