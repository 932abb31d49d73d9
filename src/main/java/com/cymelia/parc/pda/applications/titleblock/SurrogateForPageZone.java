/*
 * Converts a PageZone into surrogate lists and back. The constructor copies the bounding box and
 * wraps each text object in an XMLTextObject. It then builds line surrogates that reuse those same
 * XMLTextObjects, and column surrogates that reuse those line surrogates, so shared items are
 * linked rather than duplicated. createPageZone rebuilds a PageZone in the same order: objects,
 * then lines, then columns.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLBoundingBox;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLTextObject;

import java.util.Enumeration;

/**
 ** XMLizing PageZone.
 */

public class SurrogateForPageZone {
    
    public XMLBoundingBox m_bb;
    public DList m_text_objects = new DList();
    /**
     * Holds the SurrogateForTextLine entries that the column surrogates in m_text_fields also
     * point to.
     */
    protected DList m_text_lines = new DList();
    public DList m_text_fields = new DList(); 
    
    public SurrogateForPageZone(PageZone pz) {
        // Temporary lists are assigned to the fields only once each stage finishes.
        DList stos = new DList();
        DList stls = new DList();
        DList stcs = new DList();
        m_bb = new XMLBoundingBox(pz.getBoundingBox());
        DList tos = pz.getTextObjects(); // list of TextObjects
        // Without text objects, the surrogate keeps only the bounding box, and all three lists
        // stay empty even if the zone has lines.
        if (tos == null || tos.size() == 0) return;
        {
            Enumeration ito = tos.elements();
            while(ito.hasMoreElements()) {
                TextObject to = (TextObject)ito.nextElement();
                XMLTextObject sto = new XMLTextObject(to);
                stos.add(sto);
            }
            m_text_objects = stos;
        }
        {
            DList tls = pz.getTextLines(); // list of TextLines
            // Without lines, the columns are skipped too, and m_text_fields stays empty.
            if (tls == null || tls.size() == 0) return;
            {
                Enumeration itl = tls.elements();
                while(itl.hasMoreElements()) {
                    TextLine tl = (TextLine)itl.nextElement();
                    // Passing stos lets the line surrogate pick the XMLTextObjects created above
                    // whose m_to is the same object.
                    SurrogateForTextLine stl = new SurrogateForTextLine(tl, stos);
                    stls.add(stl);
                }
                m_text_lines = stls;
            }
            DList tcs = pz.getTextFields(); // list of TextColumns
            if(tcs != null) {
                Enumeration itc = tcs.elements();
                while(itc.hasMoreElements()) {
                    TextColumn tc = (TextColumn)itc.nextElement();
                    SurrogateForTextColumn stc = new SurrogateForTextColumn(tc, stls);
                    stcs.add(stc);
                }
            }
            // Assigned even when the zone has no column list, which leaves an empty list.
            m_text_fields = stcs;
        }
    }
        
    /**
     * Each list whose field is null is skipped, and its PageZone setter is not called.
     */
    public PageZone createPageZone() {
        DList tos = new DList(); // list of TextObjects
        DList txtlines = new DList(); // list of TextLines
        DList txtColumns = new DList(); // list of TextColumns
        PageZone pz = new PageZone();
        pz.setBoundingBox(m_bb.createBoundingBox());
        if(m_text_objects != null) {
            Enumeration ito = m_text_objects.elements();
            while(ito.hasMoreElements()) {
                XMLTextObject sto = (XMLTextObject)ito.nextElement();
                TextObject to = sto.createTextObject();
                tos.add(to);
            }
            pz.setTextObjects(tos);
        }
        
        // createTextLine calls createTextObject only for entries whose m_to is null.
        if(m_text_lines != null) {
            Enumeration itl = m_text_lines.elements();
            while(itl.hasMoreElements()) {
                SurrogateForTextLine stl = (SurrogateForTextLine)itl.nextElement();
                // createTextLine stores the new TextLine in stl.m_tl. The column surrogate reuses
                // a non-null m_tl, so building lines before columns lets columns share the lines
                // placed in pz.
                TextLine tl = stl.createTextLine();
                txtlines.add(tl);
            }
            pz.setTextLines(txtlines);
        }
        
        if(m_text_fields != null) {
            Enumeration itc = m_text_fields.elements();
            while(itc.hasMoreElements()) {
                SurrogateForTextColumn stc = (SurrogateForTextColumn)itc.nextElement();
                TextColumn tc = stc.createTextColumn();
                txtColumns.add(tc);
            }
            pz.setTextFields(txtColumns);
        }
        return pz;
    }
}
