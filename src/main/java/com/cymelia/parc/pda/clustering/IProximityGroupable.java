/*
 * Declares objects that keep a clearable list of proximity associates, each added with a distance.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;

public interface IProximityGroupable {
	public void addProximityAssociate(IProximityGroupable b, float dist);

	public DList getProximityAssociateList();

	public void clearProximityAssociateList();
}
