package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLTextObject;

import java.util.Enumeration;

/**
 ** A Surrogate Class for TextColumn, to handle XML'ized TextColumns and the associated TextLines.
 * Without text lines, the column's text objects are surrogated instead.
 * 
 */

public class SurrogateForTextColumn {
    /**
     * A column keeps either line surrogates or, when it has no lines, text-object surrogates.
     * createTextColumn prefers the lines.
     */
    DList m_surrogated_lines = new DList();
    DList m_surrogated_tos = new DList();
    /**
     * Transient, so it is not part of Java serialization. The constructor and createTextColumn
     * fill it in.
     */
    public transient TextColumn m_tc = null;
    public DList m_linked_objects = new DList(); //linking PDA objects. Will handle separately when creating the TitleBlockTextColumn.
    public int m_qor;

    /**
     * When stls is given, each line is matched by identity to an existing surrogate so surrogates
     * are shared. A line with no match is dropped. When stls is null, a new surrogate is built per
     * line.
     */
    public SurrogateForTextColumn(TextColumn tc, DList stls) { // stls needed for creating links (for speed and saving), as well as in some other cases.
    	m_qor = tc.getOrientation();
        DList tls = tc.getTextLines();
        if(tls != null && tls.size() > 0) {
            Enumeration itl = (tls).elements();
        l1:    while (itl.hasMoreElements()) {
                TextLine tl = (TextLine)itl.nextElement();
                if(stls != null){ // stls is assumed to be the set of SurrogateForTextLines that go with tcs
                    Enumeration sitl = stls.elements();
                    while(sitl.hasMoreElements()){
                        SurrogateForTextLine stl = (SurrogateForTextLine) sitl.nextElement();
                        if(stl.m_tl == tl){
                            m_surrogated_lines.add(stl);
                            // Only the first matching surrogate is taken per line.
                            continue l1;
                        }
                    }
                }
                else {							
                    SurrogateForTextLine stl = new SurrogateForTextLine(tl, null);
                    m_surrogated_lines.add(stl);
                }
            }
        }
        else if(tls == null || tls.size() == 0) {
            // break down into TextLine, TextObjects.
        	DList tctls = tc.getTextLines();
        	if(tctls != null && tctls.size() > 0){
                Enumeration itl = (tctls).elements();
                while (itl.hasMoreElements()) {
                    TextLine tl = (TextLine)itl.nextElement();
                    SurrogateForTextLine stl = new SurrogateForTextLine(tl, null);
                    m_surrogated_lines.add(stl);
                }        		
        	}
        	else {
                // A null list of text objects leaves the column empty.
                DList tos = tc.getTextObjectsDL();
                if(tos != null) {
                    Enumeration ito = tos.elements();
                    while(ito.hasMoreElements()) {
                        TextObject to = (TextObject)ito.nextElement();
                        XMLTextObject sto = new XMLTextObject(to);
                        m_surrogated_tos.add(sto);
                    }
                }
        	}
        }
        m_tc = tc;
    }

    /**
     * A line surrogate whose m_tl is already set is reused rather than rebuilt, so columns and
     * lines can share TextLine objects.
     */
    public TextColumn createTextColumn(){
        TextColumn tc = new TextColumn();
        if(m_surrogated_lines != null && m_surrogated_lines.size() > 0) {
            Enumeration istl = (m_surrogated_lines).elements();
            while(istl.hasMoreElements()) {
                SurrogateForTextLine stl = (SurrogateForTextLine)istl.nextElement();
                // rebuild the TextLine if it has not been created yet
                if(stl.m_tl == null) stl.createTextLine();
                tc.addSupportTextLine(stl.m_tl);
                DList tos = stl.m_tl.getSupportTOs();
                // Each line's text objects are also added to the column directly.
                tc.addSupportTOs(tos);
            }
        }
        else if(m_surrogated_lines.size() == 0) {
            Enumeration isto = m_surrogated_tos.elements();
            while(isto.hasMoreElements()) {
                XMLTextObject sto = (XMLTextObject)isto.nextElement();
                TextObject to = sto.createTextObject();
                tc.addSupportTO(to);
            }
        }
	m_tc = tc;
	// Orientation is set after the content has been added.
	tc.setOrientation(m_qor);
        return tc;
    }
}
