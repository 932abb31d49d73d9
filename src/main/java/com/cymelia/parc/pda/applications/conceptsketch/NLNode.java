package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.IAlternativeSupport;
import com.cymelia.parc.pda.tokens.IClosedPathObject;
import com.cymelia.parc.pda.tokens.IScore;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;

/** This class defines a NLNode, an object constructed from a ClosedPathObject
 *  drawn around a TextObject.
 *  Important members of this class include its TextObject and its ClosedPathObject.
 *  This class inherits most functionality from its superclass, RufConcreteObject
 **/

public class NLNode extends RufConcreteObject implements IAlternativeSupport, IScore {

    // Members
    public RufConcreteObject m_node_label; // like a TextObject...
    public RufConcreteObject m_node_graphic; // like a CPO...
    public DList m_associated_links = new DList();

    // A score from 0.0 to 1.0 that serves as a confidence measure about how likely it is for this NLNode to be correct
    // (e.g., its likely that the situation is: closed pathobject around text.)
    public double m_score;
    // this is a temporary variable (an artifact of procedural thinking) that can be used during a loop to assess where we are
    // in the process of going through a list of NLNodes
    public double m_tscore = 0.0;


    /** Constructors and Creators **/
    public NLNode(IClosedPathObject cpo) {
    	this(cpo, 1.0); // this is a default score value of 1.0
    }
    
    /**
     * Casts cpo to RufConcreteObject, so any other IClosedPathObject throws ClassCastException.
     * The bounding box is copied from the graphic, and building the node registers a support role
     * on it. With m_b_atomic false, support queries go to the parts.
     */
    public NLNode(IClosedPathObject cpo, double score) {
    	m_node_graphic = (RufConcreteObject) cpo;
        m_score = score;
    	setBoundingBox(new BoundingBox(((RufConcreteObject) cpo).getBoundingBox()));
    	new RufObjectSupportRole((RufConcreteObject) cpo,this);
        m_b_atomic = false;
    }
    
    public NLNode(ITextField text_object) {
    	this(text_object, 1.0); // this is a default score value of 1.0 for hypotheses in which the IClosedPathObject need is not defined
    }
    
    /**
     * Label-only node: m_node_graphic stays null and the box is copied from the text field.
     */
    public NLNode(ITextField text_object, double score) {
    	m_node_label = (RufConcreteObject) text_object;
        m_score = score;
    	setBoundingBox(new BoundingBox(text_object.getBoundingBox()));
    	new RufObjectSupportRole((RufConcreteObject) text_object,this);
        m_b_atomic = false;
    }
    
    public NLNode(IClosedPathObject cpo, ITextField text_object) {
    	this(cpo, text_object, 1.0); // this is a default score value of 1.0
    }
    
    /**
     * The bounding box comes from the graphic only, so a label that sticks out of the closed path
     * is not covered by it. Both parts get a support role pointing at this node.
     */
    public NLNode(IClosedPathObject cpo, ITextField text_object, double score) {
    	m_node_graphic = (RufConcreteObject) cpo;
    	m_node_label = (RufConcreteObject) text_object;
        m_score = score;
    	setBoundingBox(new BoundingBox(((RufConcreteObject) cpo).getBoundingBox()));
    	new RufObjectSupportRole((RufConcreteObject) cpo,this);
    	new RufObjectSupportRole((RufConcreteObject) text_object,this);
        m_b_atomic = false;
    }
    
    public RufConcreteObject getNodeLabel() {
    	return m_node_label;
    }

    public RufConcreteObject getNodeGraphic() {
    	return m_node_graphic;
    }


    /** Returns the list of NLLinks associated with this NLNode.
    **/
    public DList getAssociatedLinks() {
    	return m_associated_links;
    }

    /** This method is given a new NLLink object as a parameter.  If the NLLink does
    *   not already appear in this NLNode's associated links list then it adds it to
    *   that list.
    **/
    public void addAssociatedLink(NLLink nl_link) {
	    // Check to see if this NLLink is already associated. Debug test.
	    if (m_associated_links.contains(nl_link)) {
	        DebugOutput.println(this.toString()+" trying to addAssociatedLink("+nl_link.toString()+") but this is already an associated link ");
	        return;
	    }
	
	    // Add the NLLink to our List
	    m_associated_links.add(nl_link);
    }
    
    public double getScore() {
        return m_score;
    }

    public double getTScore() {
        return m_tscore;
    }
    public void setTScore(double val) {
        m_tscore = val;
    }

    
    /**
     * Atomic nodes support themselves; otherwise label atoms come first, then graphic atoms. An
     * atom shared by both parts appears twice. The child lists are cloned so the result is a new
     * list that can be changed freely.
     */
    public DList getSupportAtoms() {
        DList res = new DList();
        if(getIsAtomic()) {
            res.add(this);
        } else {
            if(m_node_label != null)
                res = Util.nappend(res, (DList)(m_node_label.getSupportAtoms().clone()));
            if(m_node_graphic != null)
                res = Util.nappend(res, (DList)(m_node_graphic.getSupportAtoms().clone()));
        }
        return res;
    }

    public DList getLexigraphicallySortedSupportAtoms() {
	DList support_atoms = getSupportAtoms();
	// Sorting works in place on the fresh list from getSupportAtoms, so the children's own lists
	// are not reordered.
	Sorting.sort(support_atoms, PPDRoot.ms_ppdid_comparator);
	return support_atoms;
    }

    /**
     * Label before graphic; null parts are left out, so the list has 0 to 2 entries.
     */
    public DList getDirectSupportObjects() {
        DList res = new DList();
        if(getIsAtomic()) {
            res.add(this);
        } else {
            if(m_node_label != null)
                res.add(m_node_label);
            if(m_node_graphic != null)
                res.add(m_node_graphic);
        }
        return res;
    }



    public void describe() {
        String node_graphic_string = null;
        if (m_node_graphic == null) {
            node_graphic_string = "null";
        } else {
            node_graphic_string = m_node_graphic.toString();
        }
        String node_label_string = null;
        if (m_node_label == null) {
            node_label_string = "null";
        } else {
            node_label_string = m_node_label.toString();
        }
        DebugOutput.println(this.toString()+" graphic: "+node_graphic_string+" label: "+node_label_string+" score: "+m_score);
    }


    /** This method searches for groups of TextObjects and ClosedPathObjects that combine
    *   to create NLNodes.
    **/

    public static DList searchForNLNodeHypotheses(DList text_object_hypotheses, DList closed_path_object_hypotheses) {


        ClosedPathObject cpo = null;
        TextObject to = null;


        DList nl_list = new DList();
        

        
        Enumeration cpo_iterator = closed_path_object_hypotheses.elements();
        while (cpo_iterator.hasMoreElements()) {
            // Every element must be a ClosedPathObject, or the cast throws. Paths enclosing
            // nothing (null or empty set) give no node.
            cpo = (ClosedPathObject) cpo_iterator.nextElement();

            HashSet enclosed_ipsods = cpo.getEnclosedObjects();
            if ((null == enclosed_ipsods) || (0 == enclosed_ipsods.size())) {
                // no nodes here...
                continue;
            }


            // For the moment, we need to find an existing RufObject that represents this set of objects.
            // FIXME: We need to use the functionality described in :
            // the new method RufObject RufObject.getRufObjectExist(HashSet sa); // note: doesn't create  rufobjects
            DList dl_enclosed_ipsods = Util.hashSetToDList(enclosed_ipsods);
            // Only an already existing object that represents exactly the enclosed set, and is an
            // ITextField, yields a node. Nothing new is created here.
            RufObject ro_for_enclosed_ipsods = RufObject.returnExistingRufObjectRepresentingObjects(dl_enclosed_ipsods);
            if ((null != ro_for_enclosed_ipsods) && (ro_for_enclosed_ipsods instanceof ITextField)) {

                // We have the contents for a new NLNode, now we need to get the calculation of a score
                ITextField text_field = (ITextField) ro_for_enclosed_ipsods;
                // Every node found here gets the same score, 1.0.
                double score = 1.0;
                // FIXME: This score is bogus. Identifying the true score for this object is hard
                
                // Create NLNode and add its own support role to its support atoms
                NLNode nlnode = new NLNode(cpo, text_field, score);
                // Registers the new node as supported by its atoms.
                nlnode.addSelfSupportRoleToSupportAtoms();

                // Add it to our growing DList
                nl_list.add(nlnode);
            }

        }
        
        return nl_list;
    }


    /** find_ICPO_ITF_Pairs
    *
    *   This method finds pairs of pairs of IClosedPathObject and
    *   ITextField objects based on containment. It doesn't
    *   do much better than this.
    *   Note: this method should find lists of objects pairing, not just
    *         two sets.
    *
    **/
    public static DList find_ICPO_ITF_Pairs(DList icpo_list, DList itf_list) {


        DList itf_icpo_pairs = new DList();


        // for each closed path object hypothesis (CPO), ...
        Enumeration icpo_iterator = icpo_list.elements();
        while (icpo_iterator.hasMoreElements()) {

            // grab the next IClosedPathObject
            IClosedPathObject icpo = (IClosedPathObject) icpo_iterator.nextElement();

            // for each text field hypothesis, ...
            Enumeration itf_iterator = itf_list.elements();
            while (itf_iterator.hasMoreElements()) {

                // grab the next ITextField
                ITextField itf = (ITextField) itf_iterator.nextElement();

                // get all the support atoms of this text field
                DList itf_support_atoms = itf.getSupportAtoms();

                // convert the ITextField's support atoms from a DList to a HashSet
                HashSet itf_atoms_hs = Util.dListToHashSet(itf_support_atoms);

                // find the ITextField support atoms that are enclosed by the IClosedPathObject
                HashSet enclosed_atoms = icpo.returnEnclosedObjects(itf_atoms_hs);

                // All the set object support elements of the ITextField really are members of the contained elements of the ClosedPathObject
                // We may require eventually that the ICPO be something that is a closed figure. For the time being, our close tolerances make this sorta bogus.
                if (itf_atoms_hs.size() == enclosed_atoms.size()) {
                    // Fixed layout: [0] is the closed path, [1] is the text field.
                    RufObject[] this_pair = new RufObject[2];
                    this_pair[0] = (RufObject) icpo;
                    this_pair[1] = (RufObject) itf;
                    itf_icpo_pairs.add(this_pair);
                }
            }
        }

        return itf_icpo_pairs;
    }


	/** If ref_ro is found to be anywhere in the Role specific data structures in this class (or its exts)
     *  then swap it out for alt_ro.
	 *  Note: we _should_ replace all occurrances that we find rather than just the first occurrance that we find.
     **/
	public void swapRoleSpecificFormalityRelations(RufObject ref_ro, RufObject alt_ro) {
        // replace the right things when we find them...
        if(ref_ro == m_node_label) {
            m_node_label = (RufConcreteObject) alt_ro;
        } else if(ref_ro == m_node_graphic) {
            m_node_graphic = (RufConcreteObject) alt_ro;
        }
    }


    /** This method takes a set of support atoms that the NLNode used to have
     *  (and doesn't have anymore). It also is handed a set of new support atoms.
     *  It proccesses all the support atom relations to get the new graph of
     *  support/dependencies correct.
     **/
    public void swapAtomicSupportForAlternativeFormality(DList obsolete_support_atoms, DList new_support_atoms) {

        // swap the sets of support atoms associated with the formal object.
        m_supportl_atoms.removeSupportObjects(obsolete_support_atoms);
        m_supportl_atoms.append(new_support_atoms);

        // now behead/unlink the approriate links.
        Enumeration iterator = obsolete_support_atoms.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject obsolete_support_atom = (RufConcreteObject) iterator.nextElement();
            obsolete_support_atom.removeSupportRoleForObject("RufObjectSupportRole", this);
            obsolete_support_atom.removeSelectable(this);
        }

        // and link up the new support atoms, too.
        iterator = new_support_atoms.elements();
        while (iterator.hasMoreElements()) {
            RufConcreteObject new_support_atom = (RufConcreteObject) iterator.nextElement();
            // now make sure that the new_support_atom doesn't have a conflict with any old links that
            // it might have with this formal object. We remove any (and only 1) previously existing
            // support role between the support atom and this formal object.
            new_support_atom.removeSupportRoleForObject("RufObjectSupportRole", this);

            // since we have verified that there is no conflict, we can add the link.
            new RufObjectSupportRole(new_support_atom, this);
            new_support_atom.addSelectable(this);
        }
    }
    
	
}
