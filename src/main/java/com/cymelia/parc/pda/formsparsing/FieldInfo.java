package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.util.EditDistance;

import java.awt.Rectangle;

/**
 * Stores information about a single form field. This class is used for reading
 * files containing ground truth information as well as for storing the results
 * of the OCR process.
 */
public class FieldInfo
{
    public String tocrValue;
    public String gtruthValue; //Ground truth string
    
    /**
     * Value of the field's bounding box
     */
    public Rectangle location;

    /**
     * Compares a TOCR result with the ground truth
     */
    public double errorRate(String ocrOut)
    {
        // Uses gtruthValue as the reference string.
        return errorRate(gtruthValue, ocrOut);
    }

    /**
     * Compares a string with a "correct" reference string. Returns the 
     * Levenshtein edit distance normalized to the length of the reference
     * string.
     */
    public static double errorRate(String reference, String value)
    {
        // An empty or null reference gives 0 if the value is also empty, and 1 otherwise.
        if (reference == null || reference.length() == 0)
        {
            if (value == null || value.length() == 0)
                return 0;

            return 1;
        }

        int ed = EditDistance.levenshteinDistance(reference, value);

        // The rate can be above 1. For example, reference "ab" against "abcde" has distance 3, so
        // the rate is 3 / 2 = 1.5.
        double rate = ed / (double) reference.length();
        return rate;
    }
}
