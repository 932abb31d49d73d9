/*
 * Wraps one labeled text field as an example. Its equality and hash depend only on the field's
 * text and bounding-box coordinates, so two examples for the same field count as duplicates in
 * hash-based collections even when their labels or feature values differ.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import com.cymelia.parc.pda.structureLocator.LabeledExample;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * A labeled example for a single text field; examples are equal when their
 * fields have the same text and bounding box.
 */
public class FieldStyleLabeledExample extends LabeledExample
{
    private ITextField m_field;
    
    public FieldStyleLabeledExample(ITextField field, int classLabel, double[] featureValues, String descr)
    {
        super(classLabel,featureValues,descr+" '"+field.getText()+"'");
        m_field = field;
    }
    public ITextField getField()
    { return m_field; }
    
    /**
     * Both hashCode and equals use the same key string, which keeps them consistent with each
     * other.
     */
    public int hashCode()
    { return textFieldToString(m_field).hashCode(); }
    
    public boolean equals(Object obj)
    {
        if (obj instanceof FieldStyleLabeledExample)
        {
            FieldStyleLabeledExample rhs = (FieldStyleLabeledExample)obj;
            return (textFieldToString(this.m_field).equals(textFieldToString(rhs.m_field)));
        }
        return false;
    }
    
    /**
     * Builds the key by joining the text with the lower-right X, upper-left X, lower-right Y and
     * upper-left Y coordinates, in that order, separated by underscores.
     */
    private static String textFieldToString(ITextField f)
    { return f.getText()+"_"+f.getBoundingBoxLowerRightX()+"_"+f.getBoundingBoxUpperLeftX()+"_"+f.getBoundingBoxLowerRightY()+"_"+f.getBoundingBoxUpperLeftY(); }
}
