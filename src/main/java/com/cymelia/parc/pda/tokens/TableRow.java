/*
 * Models one table row as a text field, horizontal by default, whose text objects come from the
 * PPDTextField constructors. Two optional SupportSeq fields record the table cells and the text
 * lines the row was grouped from. Their getters build a fresh ArrayList on each call and return
 * null when the matching setter has not run, and describe and drawSelf both check for that null
 * before iterating. Character height is the mean over the row's text objects. Drawing outlines
 * each constituent text line's box and then the row's own box.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class TableRow extends PPDTextField implements ISimpleCluster {
    
    /**
     * Null until setConstituentCells runs; getConstituentCells converts it to a new ArrayList each
     * time it is called.
     */
    public SupportSeq m_constituent_cells;
    
    /**
     * No constructor sets this, so drawSelf outlines no text lines until setConstituentTextLines
     * has been called.
     */
    public SupportSeq m_text_lines;
    
    public TableRow (ITextObject itext_object) {
        super(itext_object);
    }
    
    public TableRow (ITextObject itext_object, int qor) {
        super(itext_object, qor);
    }
    
    // construct a TableRow consisting of constituent TextObjects.
    public TableRow (DList itext_objects) {
        // Among these constructors, only this one calls setBBoxAndPose itself.
        super(itext_objects);
        setBBoxAndPose();
    }
    
    public TableRow (ArrayList<ITextObject> itext_objects) {
        super(itext_objects);
    }

    public TableRow (DList itext_objects, int qor) {
        super(itext_objects, qor);
    }
    
    public TableRow (ArrayList<ITextObject> itext_objects, int qor) {
        super(itext_objects, qor);
    }

    public TableRow (int qor) {
        // Builds an empty row with the given orientation. It starts with an empty SupportL of text
        // objects and is marked non-atomic.
        m_qor = qor;
        m_supportl_tos = new SupportL(true);
        m_b_atomic = false;
    }
    
    public TableRow () {
        // Same as TableRow(int) called with Geometry.HORIZONTAL.
        m_qor = Geometry.HORIZONTAL;
        m_supportl_tos = new SupportL(true);
        m_b_atomic = false;
    }

    public TableRow constructTableRowFromConstituentTextLines(ArrayList<ITextField> constituent_text_lines) {
        // Neither reads nor changes this row. It pools the text objects of all the given lines
        // into one DList and builds a new horizontal row from them. The new row's m_text_lines
        // stays null, so drawSelf on it outlines no lines unless setConstituentTextLines is called
        // afterwards.
        ArrayList<ITextObject> support_itos = PPDTextField.gatherITextFieldsITextObjects(constituent_text_lines);
        DList support_itos_dl = Util.arrayListToDList(support_itos);
        TableRow new_table_row = new TableRow(support_itos_dl, Geometry.HORIZONTAL);
        return new_table_row;
    }

    public ArrayList<ITableCell> getConstituentCells() {
        if (m_constituent_cells == null)
            return null;
        return Util.dListToArrayList(m_constituent_cells.getSupportObjects());
    }
    
    public void setConstituentCells(ArrayList<ITableCell> cell_list) {
        // Replaces any earlier cell sequence with one built from cell_list.
        m_constituent_cells = new SupportSeq(Util.arrayListToDList(cell_list), false);
    }
    
    /** getTextLines() is a synonym for getConstituentTextLines(). */ 
    public ArrayList<ITextField> getTextLines() {
        return getConstituentTextLines();
    }


    public ArrayList<ITextField> getConstituentTextLines() {
        if (m_text_lines == null)
            return null;
        return Util.dListToArrayList(m_text_lines.getSupportObjects());
    }
    
    public void setConstituentTextLines(ArrayList<ITextField> tl_list) {
        // Replaces any earlier text-line sequence; getConstituentTextLines and drawSelf read from
        // this one afterwards.
        m_text_lines = new SupportSeq(Util.arrayListToDList(tl_list), false);
    }
    
    /**
     * Prints the box, then the cells, text lines and text objects, each falling back to a
     * placeholder when its source is null. The text objects are walked twice, first printing
     * toString and then getText.
     */
    @Override
    public void describe() {
        DList tos = getTextObjectsDL();
        ArrayList<ITableCell> cells = getConstituentCells();
        ArrayList<ITextField> tls = getConstituentTextLines();
        DebugOutput.print(this.toString() + " ");
        DebugOutput.println(" bbox: (" + m_bbox.getUL_X() + ", " + m_bbox.getUL_Y() + "), (" + m_bbox.getLR_X() + ", " + m_bbox.getLR_Y() + ")");
        if (cells != null) {
            DebugOutput.print(" Table Cells: ");
            for (Iterator<ITableCell> itc_iterator = cells.iterator(); itc_iterator.hasNext();) {
                ITableCell itc = itc_iterator.next();
                DebugOutput.print(itc.toString() + " ");
            }
            DebugOutput.println(" ");
        } else {
            DebugOutput.println(" (no Table Cells) ");
        }
        if (tls != null) {
            DebugOutput.print(" TextLines: ");
            for (Iterator<ITextField> itf_iterator = tls.iterator(); itf_iterator.hasNext();) {
                ITextField itf = itf_iterator.next();
                DebugOutput.print(itf.toString() + " ");
            }
            DebugOutput.println(" ");
        } else {
            DebugOutput.println(" (no TextLines) ");
        }
        if (tos != null) {
            DebugOutput.print(" TextObjects: ");
            Enumeration it = tos.elements();
            while (it.hasMoreElements()) {
                ITextObject ito = (ITextObject) it.nextElement();
                DebugOutput.print(ito.toString() + " ");
            }
            it = tos.elements();
            while (it.hasMoreElements()) {
                ITextObject ito = (ITextObject) it.nextElement();
                DebugOutput.print(ito.getText() + " ");
            }
            DebugOutput.println(" ");
        } else {
            DebugOutput.print(" (no TextObjects) ");
        }
    }

    // compute the average char height of the support TOs
    @Override
    public float getCharHeight() {
        // Averages in the same way as TableField, so three objects of heights 8, 8 and 11 give 9,
        // and an empty row gives 0.
        float sum = 0.0f;
        float count = 0.0f;

        Enumeration ito_iterator = getTextObjectsDL().elements();
        while (ito_iterator.hasMoreElements()) {
            ITextObject ito = (ITextObject) ito_iterator.nextElement();
            float this_ito_char_height;
            if (ito instanceof TextObject) {
                TextObject to = (TextObject) ito;
                this_ito_char_height = to.getCharHeight();
            } else {
                this_ito_char_height = ito.getFontSize();
            }
            sum = sum + this_ito_char_height;
            count = count + 1;
        }

        if (count == 0.0f)
            return 0.0f;

        return sum / count;
    }

   
    
    /**
     * Non-graphics viewers get null and nothing is drawn, and graphics are released in finally.
     * l_mode reaches only modeSet and modeUnSet: the line boxes and the row box are viewed with
     * fixed colours, lines first and then the row box.
     */
    @Override
    public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
        if (!(viewer instanceof GraphicsViewerInternal)) {
            return null;
        }
        
        GraphicsViewerInternal gv = (GraphicsViewerInternal) viewer;
        
        try {
            gv.getGraphics();
            gv.scaleToZoom(getXf());
            gv.scaleToZoom(getYf());

            gv.modeSet(this, l_mode);
            
            
            // view the constituent TextLines
            ArrayList<ITextField> text_lines = getConstituentTextLines();
            if (text_lines != null) {
                Iterator<ITextField> tl_iterator = text_lines.iterator();
                while (tl_iterator.hasNext()) {
                    ITextField tl = tl_iterator.next();
                    tl.getBoundingBox().view(0L, s.cyan);
                }
            }

            getBoundingBox().view(0L, s.gray);

            gv.modeUnSet(l_mode);
        } finally {
            gv.releaseGraphics();
        }
        return this;
    }




}
