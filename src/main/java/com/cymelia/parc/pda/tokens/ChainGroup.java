/*
 * Builds and holds an ordered chain of dipole tokens joined end to end by links of the type named
 * in a GroupSpec. A chain keeps its objects in a SupportSeq, together with its two free ends,
 * m_tail_end and m_head_end. It grows by adding an object at either end whose linked end meets the
 * current free end; that object's other end then becomes the new free end. The static builders
 * walk a token list with a shared gobbled_p array, so each token index is claimed at most once.
 * Each unclaimed seed starts a chain, which is extended first at the head and then at the tail
 * until no unclaimed single partner remains. Adding with an explicit new end also marks the chain
 * closed when its two free ends link to each other.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

public class ChainGroup extends Group {
	
	/**
	 * Ordered store of the chain's objects; the tail and head operations in this class map
	 * directly onto its tail and head.
	 */
	SupportSeq m_support_seq;
	boolean[] m_directionality_array;
	/**
	 * Set only by the list-with-ends constructor and by the two-argument addTail and addHead, when
	 * the free ends link to each other; it is never reset to false.
	 */
	boolean m_closed_p = false;
	/**
	 * Owners of the current free ends; for a one-object chain both fields hold the same object.
	 */
	IDipole m_tail_object;
	IDipole m_head_object;
	/**
	 * The free ends that link searches start from; until they are set, the one-argument addTail
	 * and addHead seed the chain instead of extending it.
	 */
	EndToken m_tail_end;
	EndToken m_head_end;
	/**
	 * Supplies the link type for the one-argument add methods and the partner search in extension,
	 * which dereference it, so those need it non-null.
	 */
	GroupSpec m_group_spec;
	
	public ChainGroup() {
		super();
		m_support_seq = new SupportSeq(true);
	}
	
	/**
	 * Empty chain; setSeed must be called before extending, since extension reads m_head_end and
	 * m_tail_end.
	 */
	public ChainGroup(GroupSpec group_spec) {
		super();
		m_group_spec = group_spec;
		m_support_seq = new SupportSeq(true);
	}
	
	/**
	 * Single-object chain: the token is both tail and head object, and its own ends are the free
	 * ends.
	 */
	public ChainGroup(GroupSpec group_spec, IDipole initial_token) {
		super();
		m_group_spec = group_spec;
		m_support_seq = new SupportSeq(true);
		m_tail_end = initial_token.getTailEnd();
		m_head_end = initial_token.getHeadEnd();
		m_tail_object = initial_token;
		m_head_object = initial_token;
		m_support_seq.addHead((RufObject) initial_token);
	}
	
	/**
	 * Takes the caller's list order and ends as given, without checking links; an empty list
	 * leaves every end field null.
	 */
	public ChainGroup(GroupSpec group_spec, DList idipole_list, EndToken tail_end, EndToken head_end) {
		super();
		m_group_spec = group_spec;
		m_support_seq = new SupportSeq(idipole_list, true);
		if (idipole_list.size() == 0) {
			return;
		}
		m_tail_object = (IDipole) idipole_list.front();
		m_head_object = (IDipole) idipole_list.back();
		m_tail_end = tail_end;
		m_head_end = head_end;
		if (EndToken.twoEndsLinkToEachOther(tail_end,head_end)) {
			m_closed_p = true;
		}
	}
	
	/**
	 * Works out the free ends from the list itself. With one object they are that object's own
	 * ends. With two or more, each end object's free end is the one not linked to its neighbour.
	 * Exactly one of the four end-to-end links must exist; otherwise the problem is logged and
	 * that free end stays null.
	 */
	public ChainGroup(GroupSpec group_spec, DList idipole_list) {
		super();
		m_group_spec = group_spec;
		m_support_seq = new SupportSeq(idipole_list, true); // true because idipole_list is already sorted in constructed order
		if (idipole_list.size() == 0) { // should never happen?
			return;
		}
		m_head_object = (IDipole) idipole_list.back();
		m_tail_object = (IDipole) idipole_list.front();
		if (idipole_list.size() == 1) { // easy if there is only one object in the chain: just get its tail and head ends
			IDipole initial_token = (IDipole) idipole_list.at(0);
			m_head_end = initial_token.getHeadEnd();
			m_tail_end = initial_token.getTailEnd();
			return;
		}
		// now, from here on, we can assume that there are at least 2 idipoles in idipole_list.
		IDipole tail_token = (IDipole) idipole_list.front();
		IDipole tailp1_token = (IDipole) idipole_list.at(1);
		// look for links between tail_token's head or tail end and tailp1_token's head or tail end
		// -- exactly one of these links must exist.
		UnidirectionalLink link_hh = (UnidirectionalLink) tail_token.getHeadEnd().findUnidirectionalLink(m_group_spec.getLinkType(),tailp1_token.getHeadEnd());
		// Links are looked up one way only, from tail_token's ends to tailp1_token's ends, under
		// the spec's link type; the suffix letters name the from and to ends.
		UnidirectionalLink link_ht = (UnidirectionalLink) tail_token.getHeadEnd().findUnidirectionalLink(m_group_spec.getLinkType(),tailp1_token.getTailEnd());
		UnidirectionalLink link_th = (UnidirectionalLink) tail_token.getTailEnd().findUnidirectionalLink(m_group_spec.getLinkType(),tailp1_token.getHeadEnd());
		UnidirectionalLink link_tt = (UnidirectionalLink) tail_token.getTailEnd().findUnidirectionalLink(m_group_spec.getLinkType(),tailp1_token.getTailEnd());
		int link_count = 0;
		if (link_hh != null) { link_count++; }
		if (link_ht != null) { link_count++; }
		if (link_th != null) { link_count++; }
		if (link_tt != null) { link_count++; }
		if (link_count != 1) {
			DebugOutput.println("Problem A in ChainGroup constructor:" +
					" tail_token: " + tail_token.toString() +
					" tailp1_token: " + tailp1_token.toString() +
					" links_hh: " + (link_hh != null ? link_hh.toString() : "null") +
					" links_ht: " + (link_ht != null ? link_ht.toString() : "null") +
					" links_th: " + (link_th != null ? link_th.toString() : "null") +
					" links_tt: " + (link_tt != null ? link_tt.toString() : "null"));
		} else { // link_count is 1: the free end of tail_token is the chain's tail end.
			// Only link_th or link_tt can remain here, and both start at tail_token's tail end, so
			// its head end is the outward one. For example, link_th alone means tail_token's tail
			// meets tailp1_token's head, leaving tail_token's head as the chain tail.
			if (link_hh == null && link_ht == null) { // tail is tail_token's head end.
				m_tail_end = tail_token.getHeadEnd();
				m_tail_object = tail_token;
			} else { // tail is tail_token's tail end.
				m_tail_end = tail_token.getTailEnd();
				m_tail_object = tail_token;
			}
		}
		// now look for links that connect head_token's head and tail ends to headm1_token.
		IDipole head_token = (IDipole) idipole_list.back();
		// Same test mirrored at the head, comparing head_token with its neighbour at index
		// size()-2.
		IDipole headm1_token = (IDipole) idipole_list.at(idipole_list.size()-2);	
		link_hh = (UnidirectionalLink) head_token.getHeadEnd().findUnidirectionalLink(m_group_spec.getLinkType(),headm1_token.getHeadEnd());
		link_ht = (UnidirectionalLink) head_token.getHeadEnd().findUnidirectionalLink(m_group_spec.getLinkType(),headm1_token.getTailEnd());
		link_th = (UnidirectionalLink) head_token.getTailEnd().findUnidirectionalLink(m_group_spec.getLinkType(),headm1_token.getHeadEnd());
		link_tt = (UnidirectionalLink) head_token.getTailEnd().findUnidirectionalLink(m_group_spec.getLinkType(),headm1_token.getTailEnd());
		link_count = 0;
		if (link_hh != null) { link_count++; }
		if (link_ht != null) { link_count++; }
		if (link_th != null) { link_count++; }
		if (link_tt != null) { link_count++; }
		if (link_count != 1) {
			DebugOutput.println("Problem B in ChainGroup constructor:" +
					" head_token: " + head_token.toString() +
					" headm1_token: " + headm1_token.toString() +
					" links_hh: " + (link_hh != null ? link_hh.toString() : "null") +
					" links_ht: " + (link_ht != null ? link_ht.toString() : "null") +
					" links_th: " + (link_th != null ? link_th.toString() : "null") +
					" links_tt: " + (link_tt != null ? link_tt.toString() : "null"));
		} else { // link_count is 1: the free end of head_token is the chain's head end.
			// With link_th or link_tt the link leaves head_token's tail end, so its head end is
			// the free head of the chain.
			if (link_hh == null && link_ht == null) { // head is head_token's head end.
				m_head_end = head_token.getHeadEnd();
				m_head_object = head_token;
			} else { // head is head_token's tail end.
				m_head_end = head_token.getTailEnd();
				m_head_object = head_token;
			}
		}
	}
	
	/**
	 * Both accessors return the same SupportSeq, the first typed as SupportL.
	 */
	public SupportL getSupportL() { return m_support_seq; }
	public SupportSeq getSupportSeq() { return m_support_seq; }
		
	public DList getSupportObjects() {
		return m_support_seq.getSupportObjects();
	}
	
	/**
	 * Returns the same list as getSupportObjects.
	 */
	public DList getDirectSupportObjects() {
		return m_support_seq.getSupportObjects();
	}
	
	public boolean[] getDirectionalityArray() { return m_directionality_array; }
	
	public int size() { return m_support_seq.size(); }
	
	public Enumeration elements() { return m_support_seq.elements(); }
	
	public IDipole getTail() { return (IDipole) m_support_seq.getTail(); }
	
	/**
	 * The caller supplies the new free end, normally the added object's end opposite the one that
	 * linked to the old tail. After moving the tail, the chain is marked closed if the new tail
	 * end and the current head end link to each other.
	 */
	public void addTail(IDipole object, EndToken new_tail_end) {
		m_support_seq.addTail((RufObject) object);
		m_tail_object = object;
		m_tail_end = new_tail_end;
		// now check for closedness
		EndToken other_end = m_head_end;
		if (EndToken.twoEndsLinkToEachOther(new_tail_end,other_end)) {
			m_closed_p = true;
		}
	}
	
	/**
	 * Picks the new tail end itself: whichever of the object's ends the current tail end links to
	 * becomes interior, and the other becomes the free tail end. If both or neither link, the
	 * problem is logged and nothing is added. This form never sets m_closed_p.
	 */
	public void addTail(IDipole object) {
		if (m_tail_end == null) { // this should not happen  I think (i.e. when called from gobbling function)
			m_head_end = object.getHeadEnd(); 
			m_tail_end = object.getTailEnd();
			m_head_object = object;
			m_tail_object = object;
			m_support_seq.addTail((RufObject) object);
		} else {
			UnidirectionalLink link_to_object_head_end = (UnidirectionalLink) m_tail_end.findUnidirectionalLink(m_group_spec.getLinkType(),object.getHeadEnd()); 
			UnidirectionalLink link_to_object_tail_end = (UnidirectionalLink) m_tail_end.findUnidirectionalLink(m_group_spec.getLinkType(),object.getTailEnd());
			if (link_to_object_head_end != null && link_to_object_tail_end != null) { // this _probably_ shouldn't happen?
				DebugOutput.println("Problem E in ChainGroup.addTail: existing tail end: " + m_tail_end.toString()
						+ " has links to both head end: " + object.getHeadEnd().toString() + " and tail end: " + object.getTailEnd().toString()
						+ " of arg object " + object.toString());
			} else if (link_to_object_head_end != null) {
				// The tail end links to the object's head end, so the object's tail end is now the
				// free end.
				m_tail_end = object.getTailEnd(); 
				m_tail_object = object;
				m_support_seq.addTail((RufObject) object);
			} else if (link_to_object_tail_end != null) { 
				m_tail_end = object.getHeadEnd();
				m_tail_object = object;
				m_support_seq.addTail((RufObject) object);
			} else { // this should never happen.
				DebugOutput.println("Problem F in ChainGroup.addTail: existing tail end: " + m_tail_end.toString()
						+ " has links to neither head end: " + object.getHeadEnd().toString() + " nor tail end: " + object.getTailEnd().toString()
						+ " of arg object " + object.toString());
			}
		}
	}
	
	public IDipole getHead() { return (IDipole) m_support_seq.getHead(); }
	
	/**
	 * Mirror of the two-argument addTail at the head, including the closedness check against the
	 * current tail end.
	 */
	public void addHead(IDipole object, EndToken new_head_end) {
		m_support_seq.addHead((RufObject) object);
		m_head_object = object;
		m_head_end = new_head_end;
		// now check for closedness
		EndToken other_end = m_tail_end;
		if (EndToken.twoEndsLinkToEachOther(new_head_end,other_end)) {
			m_closed_p = true;
		}
	}
	
	/**
	 * Mirror of the one-argument addTail: the object's end that the current head end links to
	 * becomes interior, and the other becomes the new head end. If both or neither link, it logs
	 * and adds nothing.
	 */
	public void addHead(IDipole object) {
		if (m_head_end == null) { // this should not happen  I think (i.e. when called from gobbling function)
			m_head_end = object.getHeadEnd();
			m_tail_end = object.getTailEnd();
			m_head_object = object;
			m_tail_object = object;
			m_support_seq.addHead((RufObject) object);
		} else {
			UnidirectionalLink link_to_object_head_end = (UnidirectionalLink) m_head_end.findUnidirectionalLink(m_group_spec.getLinkType(),object.getHeadEnd()); 
			UnidirectionalLink link_to_object_tail_end = (UnidirectionalLink) m_head_end.findUnidirectionalLink(m_group_spec.getLinkType(),object.getTailEnd());
			if (link_to_object_head_end != null && link_to_object_tail_end != null) { // this _probably_ shouldn't happen?
				DebugOutput.println("Problem C in ChainGroup.addHead: existing head end: " + m_head_end.toString()
						+ " has links to both head end: " + object.getHeadEnd().toString() + " and tail end: " + object.getTailEnd().toString()
						+ " of arg object " + object.toString());
			} else if (link_to_object_head_end != null) {
				m_head_end = object.getTailEnd(); 
				m_head_object = object;
				m_support_seq.addHead((RufObject) object);
			} else if (link_to_object_tail_end != null) { 
				m_head_end = object.getHeadEnd();
				m_head_object = object;
				m_support_seq.addHead((RufObject) object);
			} else { // this should never happen.
				DebugOutput.println("Problem D in ChainGroup.addHead: existing head end: " + m_head_end.toString()
						+ " has links to neither head end: " + object.getHeadEnd().toString() + " and tail end: " + object.getTailEnd().toString()
						+ " of arg object " + object.toString());
			}
		}
	}
	
	public EndToken getHeadEnd() { return m_head_end; }
	public EndToken getTailEnd() { return m_tail_end; }
	public RufObject getFirst() { return (RufObject) m_support_seq.getFirst(); }
	
	public GroupSpec getGroupSpec() { return m_group_spec; }
	
	/**
	 * Shared by all chains; when true, the builders print each seed and every extension step.
	 */
	public static boolean tell_chain_grouping = false;
	public static void setTellChainGrouping(boolean value) {
		tell_chain_grouping = value;
	}
	
	/**
	 * Makes the object the sole member with its own ends free. It appends to the existing sequence
	 * without clearing it, so it belongs on an empty chain.
	 */
	public void setSeed(IDipole object) {
		m_head_end = object.getHeadEnd();
		m_tail_end = object.getTailEnd();
		m_head_object = object;
		m_tail_object = object;
		m_support_seq.addHead((RufObject) object);
	}
	
	/**
	 * Tries each token in index order as a seed. gobbled_p, indexed by gindex, records tokens
	 * already placed in some chain, so a token claimed by an earlier chain is skipped as a seed.
	 * The result holds one chain per unclaimed seed.
	 */
	public static DList buildChainGroupsFromSeeds(DList object_list, GroupSpec group_spec) {
		int i, n_objects = object_list.size();
		DList group_list = new DList();
		RufObject[] garray = RufObject.gindexTokens(object_list);
		boolean[] gobbled_p = new boolean[n_objects]; // default all will be gobbled=false.
		for (i = 0; i < n_objects; i++) {
			if (tell_chain_grouping) {
				DebugOutput.println("seed object " + ((IDipole) garray[i]).toString() + " i: " + i + " gobbled_p: " + gobbled_p[i]);
			}
			if (!gobbled_p[i]) {
				gobbled_p[i] = true;
				ChainGroup this_group = buildChainGroupFromSeed((IDipole) garray[i], group_spec, gobbled_p);
				group_list.add(this_group);
			}
		}
		return group_list;
	}
	
	/**
	 * Like the other builder, but only tokens in seed_object_list start chains; those chains can
	 * still claim other linked tokens. Each seed's gindex indexes gobbled_p, so it must lie in
	 * 0..n_objects-1.
	 */
	public static DList buildChainGroupsFromSeeds(DList object_list, DList seed_object_list, GroupSpec group_spec) {
		int n_objects = object_list.size(), seed_i;
		DList group_list = new DList();
		RufObject.gindexTokens(object_list);
		boolean[] gobbled_p = new boolean[n_objects]; // default all will be gobbled=false.
		Enumeration seed_iterator = seed_object_list.elements();
		while (seed_iterator.hasMoreElements()) {
			IDipole seed_idipole = (IDipole) seed_iterator.nextElement();
			seed_i = ((RufObject) seed_idipole).getGindex();
			if (tell_chain_grouping) {
				DebugOutput.println("seed object " + seed_idipole.toString() + " i: " + seed_i + " gobbled_p: " + gobbled_p[seed_i]);
			}
			if (!gobbled_p[seed_i]) {
				gobbled_p[seed_i] = true;
				ChainGroup this_group = buildChainGroupFromSeed(seed_idipole, group_spec, gobbled_p);
				group_list.add(this_group);
			}
		}
		return group_list;
	}
	
	/**
	 * The caller must already have marked the seed gobbled, as both builders do, so a chain that
	 * loops back to its seed stops there. Each successful step claims one more index, so both
	 * loops end after at most gobbled_p.length steps.
	 */
	public static ChainGroup buildChainGroupFromSeed(IDipole seed, GroupSpec group_spec, boolean[] gobbled_p) {
		boolean continue_p = true;
		ChainGroup group = new ChainGroup(group_spec);
		group.setSeed(seed);
		while (group.extendChainGroupInDirection(Geometry.HEAD,gobbled_p,tell_chain_grouping)) {} // extend at the head end by a single step until it can't go any farther.
		while (group.extendChainGroupInDirection(Geometry.TAIL,gobbled_p,tell_chain_grouping)) {} // extend at the tail end by a single step until it can't go any farther.
		return group;
	}
	
	// direction 0 extends at the head end, direction 2 at the tail end.
	public boolean extendChainGroupInDirection(int direction, boolean[] gobbled_p, boolean tell) {
		if (tell) {
			DebugOutput.println("extendChainGroupInDirection " + direction + " support: ");
			Util.printRawList(getDirectSupportObjects());
		}
		if (direction == Geometry.HEAD) {
			EndToken link_to_end = m_head_end.findSingleEndLinkPartner(m_group_spec);
			if (link_to_end != null) {
				IDipole link_to_object = (IDipole) link_to_end.getPrimaryParent();
				if (tell) {
					DebugOutput.println("head link_to_end: " + link_to_end.toString() + " link_to_object: " + link_to_object.toString() + " gobbled_p: " + gobbled_p[link_to_object.getGindex()]);
				}
				if (!gobbled_p[link_to_object.getGindex()]) {
					addHead(link_to_object,link_to_end.getParentsOtherEnd());
					gobbled_p[link_to_object.getGindex()] = true;
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else if (direction == Geometry.TAIL) {
			EndToken link_to_end = m_tail_end.findSingleEndLinkPartner(m_group_spec);
			if (link_to_end != null) {
				IDipole link_to_object = (IDipole) link_to_end.getPrimaryParent();
				if (tell) {
					DebugOutput.println("tail link_to_end: " + link_to_end.toString() + " link_to_object: " + link_to_object.toString() + " gobbled_p: " + gobbled_p[link_to_object.getGindex()]);
				}
				if (!gobbled_p[link_to_object.getGindex()]) {
					addTail(link_to_object,link_to_end.getParentsOtherEnd());
					gobbled_p[link_to_object.getGindex()] = true;
					return true;
				}  else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			DebugOutput.println("extendChainGroupInDirection shouldn't be here  direction is " + direction + " this: " + toString());
			s.pause(); return false;
		}
	}
	
	/**
	 * Shared spec, built once when the class loads, combining alignment assertion links with the
	 * alignment_salience parameter and the thresholds set below.
	 */
	public static final DipoleChainGroupSpec unambiguous_dipole_alignment_grouping_group_spec =
		setUpDipoleGroupSpecForUnambiguousAlignmentGrouping();
	
	public static DipoleChainGroupSpec setUpDipoleGroupSpecForUnambiguousAlignmentGrouping() {
		DipoleChainGroupSpec group_spec = new DipoleChainGroupSpec();
		group_spec.setLinkType("AlignmentAssertionLink");
		group_spec.setLinkParameterName("alignment_salience");
		group_spec.setParameterValueThreshold(0.80F);
		group_spec.setQualifiedPartnersFunction("UnambiguousAlignmentTracing_ReturnQualifiedPartnersFunction");
		group_spec.setParameterRatioThreshold(2.0F);
		group_spec.setReflexive_p(true);
		return group_spec;
	}
	
	static final long serialVersionUID = 2958354839792606870L;

}
