package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLTextObject;

import java.util.Enumeration;

/**
 ** A Surrogate Class for TextLine, to handle XML'ized TextLines and the associated TextObjects.
 * This version handles only text objects.
 * 
 */

public class SurrogateForTextLine {
    DList m_surrogated_tos = new DList();
    public int m_qor;
    /**
     * Transient, so it is not part of Java serialization. The constructor and createTextLine fill
     * it in.
     */
    public transient TextLine m_tl = null;
    
    /**
     * When stos is given, each text object is matched by identity to sto.m_to. Every match is
     * added, and unmatched objects are dropped. When stos is null, a new XMLTextObject is built
     * per object.
     */
    public SurrogateForTextLine(TextLine tl, DList stos) { // stos needed for creating links (for speed and saving)
    	m_qor = tl.getOrientation();
        DList tos = tl.getSupportTOs();
        if(tos != null) {
        Enumeration ito = tos.elements();
        while(ito.hasMoreElements()) {
            TextObject to = (TextObject)ito.nextElement();
                if(stos != null){ // stos is assumed to be the set of SurrogateForTextObjects that go with tos
                    Enumeration sito = stos.elements();
                    while(sito.hasMoreElements()){
                        XMLTextObject sto = (XMLTextObject)sito.nextElement();
                        if(sto.m_to == to) {
                        		m_surrogated_tos.add(sto);
                        }
                    }
                }
                else {
                    XMLTextObject sto = new XMLTextObject(to);
                    m_surrogated_tos.add(sto);
                }
        }
        }
        m_tl = tl;
    }    
    
    /**
     * A surrogate's existing m_to is reused, so a text object shared by several lines stays one
     * object.
     */
    public TextLine createTextLine() {
        TextLine tl = new TextLine();
        if(m_surrogated_tos != null) {
            Enumeration ito = (m_surrogated_tos).elements();
            while(ito.hasMoreElements()) {
                XMLTextObject sto = (XMLTextObject)ito.nextElement();
                if(sto.m_to == null) sto.createTextObject();
                tl.addSupportTO(sto.m_to);
            }
        }
        m_tl = tl;
	tl.setOrientation(m_qor);
        return tl;
    }
}
