/*
 * Links a subject token to the PPDTextField it supports, and registers the link with its subject
 * so the subject can find it later. The constructors differ only in the subject's type. Each one
 * passes subject and field to the parent constructor, then adds this relation to the subject. The
 * getters cast the stored subject and supported object back to text types. getSupportedTFs walks a
 * token's registered links of this kind to collect the fields that token supports.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class TextFieldSupportRole  extends RufObjectSupportRole
{

    static final long serialVersionUID = -2973342456552597214L;



  //*************************************** NC0N STRUCTORS

 public TextFieldSupportRole(ITextObject ito, PPDTextField tf)
    /**
* NOTE THE FIRST ARG -- SUPPORTER -- IS *SUBJECT*, QV. OF
      * OnTopOfRelation, WHEREAS 2ND ARG -- WHAT IS SUPPORTED -- *DIRECT OBJECT*
      * **/
    {
        super((RufObject) ito, tf);
        // Only this constructor guards against a null subject: it skips registration instead of
        // failing.
        if (m_subject != null) //****************** eg something like ITextField might not have an existing subject
            m_subject.addRelation(this);

    }

 public TextFieldSupportRole(TextObject to , PPDTextField tf)
    {
        super(to, tf);
        m_subject.addRelation(this);
    }


  public TextFieldSupportRole(StringGraphicObject sgo, PPDTextField tf)
    {
        super(sgo, tf);
        m_subject.addRelation(this);
    }

  public TextFieldSupportRole(PPDTextField tfs, PPDTextField tfo)
    //******************* eg for [supporters: <5,6,4,4,1>]
    {
        super(tfs, tfo);
        tfs.addRelation(this);
    }

  public TextFieldSupportRole(ITextField itf, PPDTextField tfo)

    {
        super((RufObject) itf, tfo);
        ((RufObject) itf).addRelation(this);
    }



//*********************************** MAJOR\CORE METHODS


 public void print()
    {
      describe();
    }

  public void describe()
    {
        DebugOutput.println("TFSR " + toString() + " " + m_subject.toString()+" supports " + m_supported_ro.toString());
    }


  /**
   * The cast assumes the subject implements ITextObject; any other subject makes this throw
   * ClassCastException.
   */
  public ITextObject getSubjectTO()
    {
        return (ITextObject) m_subject;
    }

  public PPDTextField getSupportedTF()
    {
        return (PPDTextField)  m_supported_ro;
    }

  /**
   * Results come only from the relations registered on ro, found through the type string
   * "TextFieldSupportRole".
   */
  public static DList getSupportedTFs(final RufObject ro, OrderedSet tf_support_role_relations)
    {
        //********************* NOTE INPUT CONVENTION OF SUBJECT FIRST
        OrderedSet relations = ro.getRelationsOfType("TextFieldSupportRole");
        TextFieldSupportRole tfsr;
        DList dlist_return = new DList();
        relations = ro.getRelationsOfType("TextFieldSupportRole");
        // A token with no such relations yields null rather than an empty list, so callers must
        // test for null.
        if (relations == null)
            return null;
        for (Enumeration iterator = relations.elements(); iterator.hasMoreElements();)
        {
            tfsr = (TextFieldSupportRole) iterator.nextElement();
            // The list keeps the enumeration order of the relation set, one supported field per
            // relation.
            dlist_return.add(tfsr.getSupportedTF());
        }
        return dlist_return;
    }


}
