/*
 * Finds groups of objects whose proximity associate relations agree with one another, starting the
 * search from each object in turn. formValidProximityGroups prepares the inputs with three static
 * calls and then runs the search, which reads each object's ordered proximity associate list,
 * where a lower index is treated as a closer associate. For each start object, a worklist spread
 * grows one group and a snapshot is recorded each time it accepts something. Snapshots are sorted
 * into one order and kept only if not already found. OPAL records pair an accepted object with the
 * index at which it was accepted, and the spread reads these levels to decide when to revisit an
 * accepted object.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.DelaunayTriangulation;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Groups objects by their mutual proximity associate relationships.
 */

public class ProximityGroup extends RufConcreteObject
	{
	public ProximityGroup(DList support_list)
		{
		m_support_l = new SupportL(support_list, true);
		}
	public SupportL m_support_l;
	
	/**
	 *	entry point, hooks up all the separate pieces
	 */
	public static DList formValidProximityGroups(DList pgp_list)
		{
		// These three calls must run before the search, which only reads getProximityAssociateList
		// on each object.
		DelaunayTriangulation.delaunayTriangulate(pgp_list);
		ProximityGroupPoint.computePGPsPGSNeighbors(pgp_list);
		ProximityGroupPoint.reconstructPGPsProximityAssociateLists(pgp_list);
		DList valid_group_list = searchForValidProximityGroups(pgp_list);
		return valid_group_list;
		}
	
	/**
	 * goes through the objects
	 * splitting out groups of objects with
	 * all the associate relationships being OK,
	 * returns a list of the groups
	 */
	public static DList searchForValidProximityGroups(DList objects)
		{
		// The same set can be found from several start objects; after sorting it is kept only
		// once.
		DList total_valid_group_list = new DList();
		Enumeration iterator = objects.elements();
		while(iterator.hasMoreElements())
			{
			IProximityGroupable ipg = (IProximityGroupable)iterator.nextElement();
			DList this_valid_groups = searchForValidGroupsContainingIPG(ipg);
			Enumeration iterator2 = this_valid_groups.elements();
			while(iterator2.hasMoreElements())
				{
				DList this_valid_group = (DList)iterator2.nextElement();
				// Sorts the group list in place into PPDRoot id order, giving every group one
				// canonical order so that sortedGroupIsInGroupList can match by position.
				Sorting.sort(this_valid_group, PPDRoot.ms_ppdid_comparator);
				if(!sortedGroupIsInGroupList(this_valid_group,
								total_valid_group_list))
					total_valid_group_list.add(this_valid_group);
				}
			}
		return total_valid_group_list;
		}
		
	/**
	 * starting from an object in the input list,
	 * spreads through its proximity associates
	 * and returns a list of all the valid groups it finds involving that object
	 */
	public static DList searchForValidGroupsContainingIPG(IProximityGroupable ipg)
		{
		// These lists are shared by every spread below, so the group only grows: each snapshot
		// includes all earlier ones, and associates already absorbed are skipped.
		DList accepted_opals_list = new DList();
		DList pending_objects_list = new DList();
		DList accepted_group_list = new DList();
		DList current_group = new DList();
			// The start object is accepted at level 0 before any spread.
			OPAL this_opal = new OPAL(ipg, 0);
			accepted_opals_list.add(this_opal);
			current_group.add(ipg);
		
		DList pal = ipg.getProximityAssociateList();
		Enumeration ipg_associate_iterator = pal.elements();
		while(ipg_associate_iterator.hasMoreElements())
			{
			IProximityGroupable proximity_associate = (IProximityGroupable)ipg_associate_iterator.nextElement();
			if(!current_group.contains(proximity_associate))
				{
				pending_objects_list.add(proximity_associate);
				int accepted_opals_size = accepted_opals_list.size();
				spreadSearchForValidGroup(pending_objects_list, accepted_opals_list, current_group);
				// A snapshot is taken whenever the spread added at least one OPAL; because an OPAL
				// can be added for an object already in the group, a snapshot may equal the
				// previous one, and the caller's duplicate check drops such repeats.
				if(accepted_opals_list.size() > accepted_opals_size)
					accepted_group_list.add((DList)current_group.clone());
				}
			}
		return accepted_group_list;
		}
		
	/**
	 * Global trace switch shared by every call; when true, each spread prints its lists and
	 * indices.
	 */
	public static boolean m_tell_spread = false;
	public static void setTellSpread(boolean val)
		{
		m_tell_spread = val;
		}
		
	/**
	 * destructively modifies the parameters accepted_opals_list and current_accepted_group
	 */
	public static void spreadSearchForValidGroup(DList pending_object_list,
								DList accepted_opals_list,
								DList current_accepted_group)
		{
		IProximityGroupable pending_object;
		IProximityGroupable associate;
		DList pending_object_associates_list;
		OPAL associated_opal;
		int index_a; // index of an accepted associate relative to associate_list
		int index_p; // index of a pending associate relative to associate_list
		int s_index; // affinity level at which the pending object is accepted
		int index_of_pending;
		OPAL newly_accepted_opal = null;
		
		if(m_tell_spread)
			{
			DebugOutput.println("spreadSearch  pending,  current:");
			Util.printRawList(pending_object_list);
			Util.printRawList(current_accepted_group);
			}
		// Each pass takes the front object, looks for an accepted or pending associate to accept
		// it through, then queues its closer associates.
		while(pending_object_list.size() > 0)
			{
			if(m_tell_spread)
				{
				DebugOutput.println("pending_object_list: ");
				Util.printRawList(pending_object_list);
				}
			pending_object = (IProximityGroupable)pending_object_list.front();
			pending_object_list.remove(pending_object);
			pending_object_associates_list = pending_object.getProximityAssociateList();
			// Scans the associate list from the far end toward index 0, so the first hit is the
			// most distant accepted or pending associate.
			DListIterator associates_iterator = pending_object_associates_list.end();
			newly_accepted_opal = null;
			// Reset for each pending object; -1 means not yet found.
			index_a = -1;
			index_p = -1;
			s_index = 0;
			while(!associates_iterator.atBegin())
				{
				associates_iterator.retreat();
				associate = (IProximityGroupable)associates_iterator.get();
				if(m_tell_spread)
					DebugOutput.println(" associate: "+associate.toString());
				if(current_accepted_group.contains(associate))
					{
					index_a = pending_object_associates_list.indexOf(associate);
					associated_opal = getObjectsOpalFromList(associate, accepted_opals_list);
					index_of_pending = associate.getProximityAssociateList().indexOf(pending_object);
					// The pending object sits deeper in the associate's list than the level at
					// which that associate was accepted, so the associate goes back on the
					// worklist to be reconsidered.
					if(index_of_pending > associated_opal.m_affinity_level)
						{
						if(m_tell_spread)
							DebugOutput.println("index_of_pending "+
								index_of_pending+
								" adding A associate to pending: "+associate.toString()+
								" associated_opal.m_affinity_level: "+
								associated_opal.m_affinity_level
								);
						pending_object_list.add(associate);
						}
					}
				if(pending_object_list.contains(associate))
					{
					index_p = pending_object_associates_list.indexOf(associate);
					}
				if(m_tell_spread)
					DebugOutput.println("index_a: "+index_a+ " index_p: "+index_p);
				// Example: with associates [A, B, C] and index 0 closest, C is neither accepted
				// nor pending, so s_index is -1 and the scan moves on; B is accepted, so s_index
				// is 1 and the pending object is accepted at level 1.
				s_index = Fmath.max(index_a, index_p);
				// If no associate qualifies, s_index ends at -1 (or stays 0 for an empty list),
				// the object is not accepted, and the loop below queues nothing.
				if(s_index < 0)
					continue;
				newly_accepted_opal = new OPAL(pending_object, s_index);
				accepted_opals_list.add(newly_accepted_opal);
				// An OPAL is added even for an object already in the group, but the group itself
				// holds each object once.
				if(!current_accepted_group.contains(pending_object))
					current_accepted_group.add(pending_object);
				break; // once we find first accepted, no associates more distant than that need be considered
				} // done loop over associates (from high relative index to low relative index)
			if(m_tell_spread)
				DebugOutput.println("s_index: "+s_index);
			// Queues every associate closer than the one that accepted the object, unless it is
			// already accepted or pending, so the spread continues outward.
			for(int index = s_index-1; index >= 0; index--)
				{
				associate = (IProximityGroupable)pending_object_associates_list.at(index);
				if(!current_accepted_group.contains(associate))
					{
					if(!pending_object_list.contains(associate))
						{
						if(m_tell_spread)
							DebugOutput.println("index "+index+
								" adding B associate to pending: "+associate.toString());
						pending_object_list.add(associate);
						}
					}
				}
			} // done iterating thru pending objects
		} // end spreadSearchForValidGroup
		
				
				
				
	/**
	 * Returns the first OPAL whose object is the same instance, or null; the spread asks only for
	 * objects in the group, and each of those received an OPAL when it joined.
	 */
	public static OPAL getObjectsOpalFromList(IProximityGroupable target_object, DList accepted_opals_list)
		{
		OPAL opal;
		Enumeration iterator = accepted_opals_list.elements();
		while(iterator.hasMoreElements())
			{
			opal = (OPAL)iterator.nextElement();
			if(opal.m_object == target_object)
				return opal;
			}
		return null;
		}
		
	/**
	 * Collects the objects held by a list of OPALs.
	 */
	public static DList stripOutObjectGroup(DList opals_list)
		{
		// Keeps OPAL order and repeats an object that has more than one OPAL.
		DList object_group = new DList();
		Enumeration iterator = opals_list.elements();
		while(iterator.hasMoreElements())
			{
			OPAL opal = (OPAL)iterator.nextElement();
			object_group.add(opal.m_object);
			}
		return object_group;
		}
		
	/**
	 * An accepted object together with the affinity level at which it was accepted.
	 */
	public static class OPAL
		{
		public OPAL(IProximityGroupable object, int affinity_level)
			{
			m_object = object;
			m_affinity_level = affinity_level;
			}
			
		public IProximityGroupable m_object;
		/**
		 * Index, in the accepted object's associate list, of the associate it was accepted
		 * through; 0 for the start object.
		 */
		public int m_affinity_level;
		}
		
	/**
	 * Both groups must already be in the same sorted order, since members are compared by identity
	 * position by position; checking sizes first keeps the parallel walk in step and lets two
	 * empty groups match.
	 */
	public static boolean sortedGroupIsInGroupList(DList candidate_group, DList existing_group_list)
		{
		Enumeration iterator1 = existing_group_list.elements();
		while(iterator1.hasMoreElements())
			{
			DList existing_group = (DList)iterator1.nextElement();
			if(existing_group.size() != candidate_group.size())
				continue;
			Enumeration iterator2a = candidate_group.elements();
			Enumeration iterator2b = existing_group.elements();
			boolean b_identical = true;
			while(iterator2a.hasMoreElements())
				{
				if(iterator2a.nextElement() != iterator2b.nextElement())
					{
					b_identical = false;
					break;
					}
				}
			if(b_identical)
				{
				return true;
				}
			}
		return false;
		}
		
	/**
	 * Steps through the groups on screen: each is drawn in red, held until s.pause returns, then
	 * erased and drawn again with mode 0.
	 */
	public static void runThroughGroups(DList group_list)
		{
		Enumeration iterator = group_list.elements();
		while(iterator.hasMoreElements())
			{
			DList group = (DList)iterator.nextElement();
			s.viewTokens(group, 0, s.red);
			s.pause();
			s.unViewTokens(group);
			s.viewTokens(group, 0, 0);
			}
		}
		
	}
