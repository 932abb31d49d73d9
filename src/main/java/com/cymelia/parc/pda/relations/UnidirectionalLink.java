package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * A link is held by m_subject and points at m_link_to_token. Any reciprocal is a separate link
 * that must be set on its own.
 */
public abstract class  UnidirectionalLink extends Relation
/**
 * THESE LINKS ARE UNIDIRECTIONAL
 * IN FACT MOST GRACEFUL WAY TO CONCEPTUALIZE TO ME SEEMS THAT
 * INSTANCES OF UnidirectionalLink OBJECTS OR SUBCLASSES ARE *PROPERTIES*
 * EXAMPLE const_word_to
**/
{
  RufObject m_subject;  // the HOLDER of  the link, e.g. PPDTextField for Const_Word_To relation
  RufObject m_link_to_token;
  UnidirectionalLink m_reciprocal_link =  null;

  static final long serialVersionUID = -3622877365177196163L;


  public void print()
  {
    DebugOutput.println(" this link type has no print method yet");
  }


  public void describe()
  {
    DebugOutput.println(" this link type has no describe method yet");
  }

    public RufObject getSubject()
    {
        return m_subject;
    }


  public RufObject getLinkToToken()
  {
     return m_link_to_token;
  }


  public void removeSelfFromSubjectToken()
  {
      m_subject.removeRelation(this);
  }

   public void registerSelfWithSubjectToken()
  {
      m_subject.addRelation(this);
  }


  /**
   * Sets only this side; the reciprocal's own back-pointer is left as it was.
   */
  public void setReciprocal(UnidirectionalLink reciprocal)
  {
      m_reciprocal_link = reciprocal;
  }



    public UnidirectionalLink getReciprocal()
    {
        return m_reciprocal_link;
    }
// STUB
    public float getNamedLinkFloatParameterValue(String parameter_name)
    {
        return -1.010101f;
    }


  /**
   * A null set gives an empty list. Partners keep the set's enumeration order and are not
   * de-duplicated. Every element must be a UnidirectionalLink for the cast.
   */
  public static DList gatherLinkPartners(final OrderedSet unidirectional_link_os)
  /**
   * Can be used with any sub-TYPE of UnidirectionalLink
   * THIS IS INCREDIBLY WEAK DUE TO IDENTITY ISSUES! ********* WE DO NOT ROBUSTLY PRESERVE IDENTITY OF
   * E.g. RUFODBJECTS LOTS OF OF CACHING ETC, eg VALUES !!!!
   **/
  {
    UnidirectionalLink link;
    DList partner_list = new DList();
    if (unidirectional_link_os == null)
      return partner_list;
    for (Enumeration iterator = unidirectional_link_os.elements(); iterator.hasMoreElements();)
    {
      link = (UnidirectionalLink) iterator.nextElement();
      partner_list.add(link.getLinkToToken());
    }
    return partner_list;
  }



  /**
   * A bare null argument matches both overloads and does not compile without a cast.
   */
  public static DList gatherLinkPartners(final DList unidirectional_link_list)
  /**
   * Can be used with any sub-TYPE of UnidirectionalLink
   * THIS IS INCREDIBLY WEAK DUE TO IDENTITY ISSUES! ********* WE DO NOT ROBUSTLY PRESERVE IDENTITY OF
   * E.g. RUFODBJECTS LOTS OF OF CACHING ETC, eg VALUES !!!!
   * NOTE caution since collision w above method which means can be OrderedSets OR DLISTS
   **/
  {
    UnidirectionalLink link;
    DList partner_list = new DList();
    if (unidirectional_link_list == null)
      return partner_list;
    for (Enumeration iterator = unidirectional_link_list.elements(); iterator.hasMoreElements();)
    {
      link = (UnidirectionalLink) iterator.nextElement();
      partner_list.add(link.getLinkToToken());
    }
    return partner_list;
  }



}
