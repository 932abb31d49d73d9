/*
 * Records a change to the set of support atoms of one composite object, kept as a list of atoms
 * removed and a list of atoms added. Undo takes out the added atoms and puts back the removed
 * ones, and redo does the reverse. Each method ends by recomputing the object's bounding box from
 * its current support atoms.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class ChangeCOMembershipOperation extends AbstractOperation
{
  CompositeObject m_changed_composite_object;
  /**
   * Either list may be null, meaning nothing was removed or nothing was added; both methods skip a
   * null list.
   */
  DList 
    m_removed_supporting_rcos,
    m_added_supporting_rcos;
  ss02_Controller m_controller;
  
  public ChangeCOMembershipOperation(
				     CompositeObject changed_composite_object,
				     DList removed_supporting_rcos,
				     DList added_supporting_rcos,
				    
				     ss02_Controller controller)
  {
    super();
    m_controller = controller;
    m_changed_composite_object = changed_composite_object;
    m_removed_supporting_rcos = removed_supporting_rcos;
    m_added_supporting_rcos = added_supporting_rcos;
    

    m_b_isAlive = true;
    m_b_undoable = true;
    m_b_redoable = true;
  }

  public void undoop()
  {
    DebugOutput.println("undoop called on ChangeCOMembershipOperation");
    // remove added
    if (m_added_supporting_rcos != null)
      {
	Enumeration iterator = m_added_supporting_rcos.elements();
	RufConcreteObject rco;
	while(iterator.hasMoreElements())
	  {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_changed_composite_object.removeSupportAtomDealWithSupportRole(rco);
	  }
      }

     // add removed
    if (m_removed_supporting_rcos != null)
      {
	Enumeration iterator = m_removed_supporting_rcos.elements();
	RufConcreteObject rco;
	while(iterator.hasMoreElements())
	  {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_changed_composite_object.addSupportAtomDealWithSupportRole(rco);
	  }
      }
    // fix bounding box
    BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(m_changed_composite_object.getSupportAtoms());
    m_changed_composite_object.setBoundingBox(new_bbox);
  }
  public void redoop()
  {
    DebugOutput.println("redoop called on ChangeCOMembershipOperation");
    // Redo adds the new atoms before removing the old ones, the reverse of undo's order.
    if (m_added_supporting_rcos != null)
      {
	Enumeration iterator = m_added_supporting_rcos.elements();
	RufConcreteObject rco;
	while(iterator.hasMoreElements())
	  {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_changed_composite_object.addSupportAtomDealWithSupportRole(rco);
	  }
      }

    if (m_removed_supporting_rcos != null)
      {
	Enumeration iterator = m_removed_supporting_rcos.elements();
	RufConcreteObject rco;
	while(iterator.hasMoreElements())
	  {
	    rco = (RufConcreteObject) iterator.nextElement();
	    m_changed_composite_object.removeSupportAtomDealWithSupportRole(rco);
	    
	  }
      }

      // This is the same recomputation as in undo; with the example above, the box becomes the
      // union of a and c.
      BoundingBox new_bbox = BoundingBox.unionObjectsBoundingBoxes(m_changed_composite_object.getSupportAtoms());
      m_changed_composite_object.setBoundingBox(new_bbox);
  }

  public String getPresentationName()
  {
    return(  "ChangeCOMembershipOperation");
  }

}
