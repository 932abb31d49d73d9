package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.util.EditDistance;

public class TextBundle extends PPDTextField {
	public String m_text;
	private static final long serialVersionUID = -5795391187164702937L;
   
    public TextBundle() {
    	super();
    }

    /**
     * Caches the text once at construction. getText returns this copy, so later changes to the
     * support objects are not reflected.
     */
    public TextBundle(DList tos) {
        super(tos);
        m_text = super.getText();
    }

    public TextBundle(String text, BoundingBox boundingBox) {
        m_text = text;
        m_bbox = boundingBox;
    }

    @Override
    public float getCharHeight() {
        return 0;
    }


    /**
     * Compare two text bundles and return the match score
     * 
     * Edit distance
     * 
     * @param tb
     * @return score
     */
    public double matches(TextBundle tb) {
        String text = this.getText();
        if (tb == null )
            return 0.0;
        
		// if the text's are both null or zero length, 
		// return indicating a match
        if ((text == null && tb.getText() == null) ||
        		(tb.getText() != null && text != null && (tb.getText().length() == 0) && (text.length() == 0)))
        	return 1.0;
        
        // One side null or empty while the other is not gives 0.
        if ((text == null || text.length() == 0) || (tb.getText() == null) || (tb.getText().length() == 0))
            return 0.0;

        // edit distance measure
        double score = Math.max(0.0, 1-(double)EditDistance.levenshteinDistance(this.getText(),tb.getText())/(double)text.length());
        return score;
    }

    public void setText(String value) {
    	m_text = value;
    }
    
    @Override
    public String getText() {
        return m_text;
    }

 
}
