/*
 * Declares a cluster node placed at an x,y position, with a score, its support objects and support
 * size, and a tree link to a parent and two children. It also keeps lists of the higher-level
 * clusters it supports, held either as hypotheses or as accepteds, which callers can add to,
 * remove from or promote.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.relations.SupportL;

import java.util.Enumeration;

public interface ICluster {
	public abstract float getX();

	public abstract float getY();

	public abstract DList getSupportObjects();

	public abstract SupportL getSupportL();

	public abstract Enumeration elements();

	public abstract ICluster getParent();

	public abstract ICluster getChild1();

	public abstract ICluster getChild2();

	public abstract float getScore();

	public abstract int getSupportSize();

	public abstract DList getSupportedHypotheses();

	public abstract DList getSupportedAccepteds();


	public abstract void addSupportedHypothesis(ICluster hyp);

	public abstract void removeSupportedHypothesis(ICluster hyp);

	public abstract void promoteSupported(ICluster supported);

	public abstract boolean subsumedBy(ICluster base_cluster);

	public abstract int getGindex();

	public abstract void setGindex(int n);

}
