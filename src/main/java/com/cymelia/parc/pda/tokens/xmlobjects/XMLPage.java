/*
 * Converts a Page to a form that XStream can write, and back again. The constructor copies the
 * page resolution, its bounding box and the text objects of the first page zone into XMLTextObject
 * wrappers. createPage rebuilds a Page from those wrappers, so the rebuilt page holds only what
 * the first zone carried.
 */
package com.cymelia.parc.pda.tokens.xmlobjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.Page;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;

public class XMLPage {
    
    int res = 300;
    
    XMLBoundingBox bBox;
    ArrayList <XMLTextObject> wordObjects;
    
    /**
     * Creates a new instance of XMLPage
     */
    public XMLPage(Page page) {
        DList pagezones = page.getPageZones();
        res = page.m_resolution;
        
        this.bBox = new XMLBoundingBox(page.getBBox());
        
        // Only the first zone is read, and the page must have at least one zone.
        PageZone pz = (PageZone)pagezones.at(0);
        
        DList tos = pz.getTextObjects();
        
        this.wordObjects = duplicateXMLTextObjects(tos);
    }
    
    /**
     * Take a DList of TextObjects and produce an equivalent ArrayList<XMLTextObject>
     */
    public ArrayList <XMLTextObject> duplicateXMLTextObjects(DList tos) {
        // Keeps the DList order, so words come back in the order in which they were stored.
        Enumeration it = tos.elements();
        ArrayList <XMLTextObject> xtos = new ArrayList<XMLTextObject>();
        
        while (it.hasMoreElements()) {
            TextObject to = (TextObject) it.nextElement();
            
            XMLTextObject xto = new XMLTextObject(to);
            
            xtos.add(xto);
        }
        
        return xtos;
    }
    
    /**
     * The inverse of duplicateXMLTextObjects: each wrapper builds a fresh TextObject, and list
     * order is kept.
     */
    public DList duplicateTextObjects(ArrayList <XMLTextObject> xtos) {
        DList tos = new DList();
        
        for (XMLTextObject xto : xtos) {
            tos.add(xto.createTextObject());
        }
        
        return tos;
    }
    
    public Page createPage() {
        BoundingBox b = bBox.createBoundingBox();
        
        // Width and height come from the stored box's extents plus one. The resolution is set
        // afterwards because this constructor does not take one.
        Page page = new Page((int) b.getWidth() + 1, (int) b.getHeight() + 1, duplicateTextObjects(wordObjects));
        page.m_resolution = res;
        
        return page;
    }
    
}
