/*
 * Declares what clustering code can ask of a node in a binary clustering tree: its score and node
 * stability, its parent, its two children and its top-level supported cluster for walking the
 * tree, the rule that built it, its support objects (plain or sorted), its composite cluster
 * object and location, and whether it is a leaf.
 */
package com.cymelia.parc.pda.clustering2;

import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.relations.SupportL;

import java.util.ArrayList;
import java.util.Enumeration;

/**
   This is a interface defining the external knowledge of a simple cluster.
*/

public interface ISimpleCluster2 
{
    ISimpleCluster2 getParent();
    void setParent(ISimpleCluster2 parent);
    void setClusterRule(ISimpleClusterRule rule);
    ISimpleClusterRule getClusterRule();
    double getScore();
    double getNodeStability();
    double getNodeFunctionValue(int rule_id);
    ArrayList<IPPDRoot> getSupportObjects();
    ArrayList<IPPDRoot> getSortedSupportObjects();
    SupportL getSupportL();
    int getSupportSize();
    Enumeration elements();
    boolean getIsLeafNode();
    void setTopLevelSupportedCluster(ISimpleCluster2 top_level_cluster);
    ISimpleCluster2 getTopLevelSupportedCluster();
    //for traversing the clustering, not just the clusters.
    ISimpleCluster2 getChild1();
    ISimpleCluster2 getChild2();
    IPPDRoot getClusterObject();
    IPoint getLoc();
}
