/*
 * Models one end of a stroke-like parent as a token that tracks the objects it belongs to, the
 * junctions it takes part in and the model slots mapped onto it. The parents list and primary
 * parent are kept in step: setting a primary parent adds it to the list, and removing it promotes
 * the first remaining parent. Clearing junctions calls each junction's removeEnd before replacing
 * the list, and link queries read this token's inherited relations.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.matching2.aor.IMappableByModelSlot;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.ModelEndToken;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

abstract public class EndToken extends RufConcreteObject implements IMappableByModelSlot
{
  // either start or end point of a stroke (or segment?)


  static final long serialVersionUID =  -6761509388655297714L;

  /**
   * One of the parents, chosen as the main one; it is null once removals leave no parents.
   */
  protected RufObject m_primary_parent;

  protected int i_i_am_head_or_tail;
  protected EndToken m_parents_other_end;

  /**
   * Public and mutable; addParent and setPrimaryParent skip a parent already listed, so entries
   * added through them stay unique.
   */
  public DList m_parents = new DList();

  /**
   * Holds IModelSlot objects of any kind, including ones that are not a ModelEndToken.
   */
  public DList m_model_slots_mapped_onto_me = new DList();


  protected void setPrimaryParent(RufObject new_primary_parent) {
    m_primary_parent = new_primary_parent;
    if (!m_parents.contains(new_primary_parent)) { m_parents.add(new_primary_parent); }
  }


  public RufObject getPrimaryParent() {
    return(m_primary_parent);
  }

  public DList getParents() {
    return (m_parents);
  }

  public void addParent(RufObject new_parent) {
    if (!m_parents.contains(new_parent)) {
      m_parents.add(new_parent);
    }
  }

  /**
   * If the removed object was the primary parent, the first remaining parent takes over; for
   * example, parents [A, B] with primary A become [B] with primary B, and an empty list leaves the
   * primary null.
   */
  public void removeParent(RufObject old_parent) {
    // ambiguous with specification of which one to remove
    m_parents.remove(old_parent);
    if (old_parent.equals(m_primary_parent)) {
      if (m_parents.size() > 0) {
        m_primary_parent = (RufObject)(m_parents.at(0));
      } else {
        m_primary_parent = null;
      }
    }
  }


  /**
   * Makes each IDipole the primary parent of both its tail and head ends; when two dipoles in the
   * list share an end, the later one ends up primary, though both stay in that end's parents list.
   */
  public static void promoteIDipolesToTheirEndTokensPrimaryParents(DList idipole_list) {
    Enumeration iterator = idipole_list.elements();
    while (iterator.hasMoreElements()) {
      IDipole idipole = (IDipole)(iterator.nextElement());
      EndToken tail_end = idipole.getTailEnd();
      tail_end.setPrimaryParent((RufObject)idipole);
      EndToken head_end = idipole.getHeadEnd();
      head_end.setPrimaryParent((RufObject)idipole);
    }
  }

  /**
   * A missing end is skipped, so a dipole with only one end is still cleared on that end.
   */
  public static void clearEndsJunctionParticipation(IDipole idipole) {
    EndToken tail_end = idipole.getTailEnd();
    if (tail_end != null) {
      tail_end.clearJunctionsParticipatedIn();
    }
    EndToken head_end = idipole.getHeadEnd();
    if (head_end != null) {
      head_end.clearJunctionsParticipatedIn();
    }
  }





  public ArrayList<JunctionObject> m_junctions_participated_in = new ArrayList<JunctionObject>();
  // I can participate in many junctions, so a junction can register itself remotely on me.

  public void addJunctionParticipatedIn(JunctionObject jo) {
    if (!m_junctions_participated_in.contains(jo)) {
      m_junctions_participated_in.add(jo);
    }
  }

  public void removeJunctionParticipatedIn(JunctionObject jo) {
    m_junctions_participated_in.remove(jo);
  }

  /**
   * Returns the live list, so any change the caller makes alters this token's state.
   */
  public ArrayList<JunctionObject> getJunctionsParticipatedIn() {
    return m_junctions_participated_in;
  }

  public DList getJunctionsParticipatedIn_dl() {
    return Util.arrayListToDList(m_junctions_participated_in);
  }

  public void clearJunctionsParticipatedIn() {
    // Each junction drops this end first. Then the list is replaced with a new one rather than
    // cleared in place.
    // removeEnd drops the junction from this list too, so a copy is walked.
    Iterator<JunctionObject> jo_iterator = new ArrayList<JunctionObject>(m_junctions_participated_in).iterator();
    while (jo_iterator.hasNext()) {
      com.cymelia.parc.pda.tokens.JunctionObject jo = jo_iterator.next();
      jo.removeEnd(this);
    }
    m_junctions_participated_in = new ArrayList<JunctionObject>();



  }

  public static void clearJunctionsEndsParticipatedIn(DList end_list) {
    Enumeration iterator = end_list.elements();
    while (iterator.hasMoreElements()) {
      com.cymelia.parc.pda.tokens.EndToken end = (com.cymelia.parc.pda.tokens.EndToken) iterator.nextElement();
      end.clearJunctionsParticipatedIn();
    }
  }
  public static void clearJunctionsEndsParticipatedIn(ArrayList<EndToken> end_list) {
    Iterator<EndToken> et_iterator = end_list.iterator();
    while (et_iterator.hasNext()) {
      com.cymelia.parc.pda.tokens.EndToken end = et_iterator.next();
      end.clearJunctionsParticipatedIn();
    }
  }






  protected void setSelfDirection(int i_am_head_or_tail) {
    i_i_am_head_or_tail = i_am_head_or_tail;
  }

  public int getSelfDirection() {
    return(i_i_am_head_or_tail);
  }


  protected void setParentsOtherEnd(EndToken other_end) {
    m_parents_other_end = other_end;
  }

  public EndToken getParentsOtherEnd() {
    return(m_parents_other_end);
  }



  /**
   * Returns a new OrientedPoint built from this token's pose rather than the pose field itself.
   */
  public OrientedPoint getLoc() {
    OrientedPoint op = new OrientedPoint(m_pose);
    return(op);
  }

  public float getEndpointOrientation() {
    return(m_pose.getOr());
  }


  ///////////  stuff for Alignment Network Stuff  ///////////


  public int countSimpleEndAlignments(float near_alignment_threshold) {

    // Counts only SimpleEndLink relations whose near-alignment cost is strictly below the
    // threshold; with costs 0.2, 0.5 and 0.9 and a threshold of 0.5 the result is 1, and no such
    // relations gives 0.
    int alignment_relation_count = 0;

    OrderedSet simple_end_link_list = this.getRelationsOfType("SimpleEndLink");

    SimpleEndLink link;

    if(simple_end_link_list !=  null) {
      Enumeration iterator = simple_end_link_list.elements();
      while(iterator.hasMoreElements()) {
        link = (SimpleEndLink)(iterator.nextElement());
        if(link.getNearAlignmentCost() < near_alignment_threshold) {
          alignment_relation_count++;
        }
      }
      return(alignment_relation_count);
    } else {
      return(alignment_relation_count);
    }

  } // countSimpleEndAlignments




  ////////////////  stuff for link/Chain Network Stuff   //////////////////


  public SimpleEndToken findSingleEndLinkPartner(GroupSpec group_spec) {
    // The base version only logs and returns null; group_spec must not be null, since its toString
    // is called.
    com.cymelia.parc.pda.util.DebugOutput.println("findSingleEndLinkPartner not implemented for general EndToken " + this.toString() + " group_spec: " + group_spec.toString());
    return(null);
  }

  static public boolean twoEndsLinkToEachOther(EndToken et1, EndToken et2) {
    return(RufObject.rufObjectHasUnidirectionalLinkToAnother(et1, et2));
  }


  /**
   * Returns getAllRelatedObjects as is, with no check on relation type here.
   */
  public DList getLinkNeighbors() {
    return(getAllRelatedObjects());
  }


  ///////////////////////////////////////////////////////////////////////
  /////////   STUFF FOR IMAPPABLEBYMODELSLOT INTERFACE    ///  
  ///////////////////////////////////////////////////////////////////////
  // place to store IModelSlot mappings to this ModelSlot

  public void acceptMappingByAnIModelSlot(IModelSlot ims_object) {
    // A slot that is not a ModelEndToken only triggers a log line; it is still added below.
    if (ims_object instanceof ModelEndToken) { ; }
    else {
      com.cymelia.parc.pda.util.DebugOutput.println("An EndToken can only accept mappings by a ModelEndToken");
    }
    m_model_slots_mapped_onto_me.add(ims_object);
  }


  public void removeMappingByAnIModelSlot(IModelSlot ims_object) {
    if (ims_object instanceof ModelEndToken) { ; }
    else {
      com.cymelia.parc.pda.util.DebugOutput.println("An EndToken can only accept mappings by a ModelEndToken");
    }
    m_model_slots_mapped_onto_me.remove(ims_object);
  }

  public void clearAllIModelSlotMappings() {
    // Replaces the list rather than clearing it, so a reference taken earlier from the public
    // field keeps the old mappings.
    m_model_slots_mapped_onto_me = new DList();
  }




} // class EndToken
