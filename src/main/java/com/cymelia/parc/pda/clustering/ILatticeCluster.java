/*
 * Declares a cluster used by LatticeCluster, which treats the lowest getScore as best, prunes
 * clusters whose subsumedBy returns true, and records tried hypotheses by their support arrays.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.relations.SupportL;

import java.util.Enumeration;

public interface ILatticeCluster {

	public abstract DList getSupportAtoms();

	public abstract SupportL getSupportAtomsSupportL();

	/**
	 * Has one slot per object in the clustered universe, indexed by gindex; LatticeCluster merges
	 * and compares these arrays slot by slot.
	 */
	public abstract boolean[] getSupportArray();

	public abstract Enumeration elements();

	public abstract int getSupportSize();

	public abstract double getScore();

	public abstract boolean subsumedBy(ILatticeCluster base_cluster);

	public abstract int getGindex();

	public abstract void setGindex(int n);

	public abstract Object show(long new_perspective, long new_mode);

	public abstract Object unShow(long new_perspective);

	public abstract void describe();

}
