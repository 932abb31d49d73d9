/*
 * Holds one labeled example for a pair of text fields, one matched from and one matched to. The
 * class label and feature values go to LabeledExample. The two fields and their contexts are kept
 * here and returned unchanged by the getters, so code that uses the example can get back to the
 * fields behind the numbers.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.LabeledExample;
import com.cymelia.parc.pda.tokens.ITextField;

public class CandidateMatchLabeledExample extends LabeledExample
{
    private ITextField m_fromField;
    private ITextField m_toField;
    private Context m_fromContext;
    private Context m_toContext;
    
    public CandidateMatchLabeledExample(ITextField fromField,
                                        ITextField toField,
                                        Context fromContext,
                                        Context toContext,
                                        int classLabel,
                                        double[] featureValues,
                                        String descr)
    {
        // The description passed up is descr followed by both field texts in single quotes. For
        // example, descr "match" with texts A and B gives "match 'A' to 'B'". Both fields must be
        // non-null, because getText is called on each of them here.
        super(classLabel,featureValues,
              descr+" '"+fromField.getText()+"' to '"+toField.getText()+"'");
        m_fromField = fromField;
        m_toField = toField;
        m_fromContext = fromContext;
        m_toContext = toContext;
    }
    public ITextField getFromField()
    { return m_fromField; }
    public ITextField getToField()
    { return m_toField; }
    public Context getFromContext()
    { return m_fromContext; }
    public Context getToContext()
    { return m_toContext; }
}
