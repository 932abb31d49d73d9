/*
 * Flags a candidate whose text is not wholly one date: the text is scanned with
 * Util.findIndicesOfDateInString, each match read as a start and end index pair, and the result is
 * 0 only when some match runs from the first character to the last, otherwise 1. Empty
 * placeholders get the inherited default 0.0.
 */
package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class DateStringFeature extends Feature {
    public DateStringFeature() {
        super(DateStringFeature.class.getName(), new TrivialPrior());
    }

    public DateStringFeature(double eps) {
        super(DateStringFeature.class.getName(), new TrivialPrior(eps));
    }

    public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext) {
        String text = candBlock.getText();
        ArrayList<int []> date_string_match_indices = Util.findIndicesOfDateInString(text);
        Iterator<int []> date_string_match_iterator = date_string_match_indices.iterator();
        while (date_string_match_iterator.hasNext()) {
            int[] date_string_match = date_string_match_iterator.next();
            int date_start_index = date_string_match[0];
            // The end index is compared with text.length()-1, so it is treated as inclusive: for
            // 10-character text a match [0, 9] gives 0, while [0, 10] or [1, 9] does not.
            int date_end_index = date_string_match[1];
            //check if the entire string is a date... if so return 0
            if(date_start_index == 0 && date_end_index == (text.length()-1))
                return 0;
        }
        //no date spans the entire string, return 1
        return 1;
    }

}
