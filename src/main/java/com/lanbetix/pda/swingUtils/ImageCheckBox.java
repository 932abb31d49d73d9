/*
 * A ChoiceBox keyed by an image File that also carries a category label, a border color and a
 * score. The tooltip joins the name, the label and the score. Selecting the box also turns its
 * border on, and the border is then painted red.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Color;
import java.io.File;
import java.util.Formatter;
import java.util.Locale;

import javax.swing.ImageIcon;

/** A checkbox with an image.
 */
public class ImageCheckBox extends ChoiceBox<File>{
    
    private static final long serialVersionUID = 1565270723548145462L;    
    
    /**
     * An empty string, like null, means unlabeled for isLabeled.
     */
    String m_label = "";
    Color m_color = Color.lightGray;
    double m_score = 0.0;
    
    /**
     * Only stored and returned; nothing in this class sets it except setThumbNailLoaded.
     */
    private boolean m_isThumbNailLoaed = false;
    
    /** Construct an image button.
     * @param file     the image file
     * @param icon     the icon to show
     * @param checked  the initial selection state
     */
    ImageCheckBox(File file, ImageIcon icon, boolean checked){
        super(file, icon, checked);
        // Clears the text so only the icon shows.
        setText("");
    }    
    
    public ImageCheckBox(File file, boolean checked){
        super(file, null, checked);
        setText("");
    }    
        
    public String getCategoryLabel() {
        return m_label;
    }
    /**
     * Setting a label rebuilds the tooltip so it shows the new label.
     */
    public void setCategoryLabel(String label){
        m_label = label;
        setToolTipText();
    }

    public void setToolTipText(){
        // Example: name "a.png", label "cat" and score 0.5 give "a.png | cat |  0.50". Locale.US
        // keeps the decimal point a dot.
        String str = "" + (getName()==null ? "" : getName()) + " | " +
                (getCategoryLabel()==null ? "" : getCategoryLabel()) + " | ";
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.US);
        formatter.format("%s %4.2f", str, m_score);
        setToolTipText(sb.toString());
    }
    
    public Color getBorderColor(){
        // Selection overrides the stored color.
        if (isSelected()) return Color.red;
        
        return m_color;
    }
    
    public boolean isLabeled() {
        // m_label starts as "", which, like null, means no label has been set.
        return m_label != null && m_label.length() > 0;
    }

    public Color getColor() {
        return m_color;
    }

    public void setColor(Color m_color) {
        this.m_color = m_color;
    }
    
    public void setSelected(boolean state) {
        super.setSelected(state);
        // The border is shown only while the box is selected.
        setBorderPainted(state);
    };
   
    public double getScore() {
        return m_score;
    }

    /**
     * The tooltip is not refreshed here; call setToolTipText() afterwards to show the new score.
     */
    public void setScore(double score) {
        this.m_score = score;
    }
    

    public boolean isThumbNailLoaded() {
        return m_isThumbNailLoaed;
    }

    public void setThumbNailLoaded(boolean b) {
        m_isThumbNailLoaed = b;
    }
}
