package com.cymelia.parc.pda.clustering2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;

/**
 * A cluster node in a simple clustering defined by a bounding box.
 *
 */

public class BoundingBoxClusterNode extends SimpleClusterNode 
{
    
    /**
     * The argument must also be a PPDRoot or the cast throws. Each node gets its own new rule.
     */
    public BoundingBoxClusterNode(IBoundingBox ibbox)
    {
	super((PPDRoot)ibbox, new BoundingBoxClusterRule());
    }

    public BoundingBoxClusterNode(PPDRoot ibbox_ppdroot, ISimpleClusterRule rule)
    {
	super(ibbox_ppdroot, rule);
    }

    /**
     * DefaultClusterRule.formNewClusterHypothesis finds this constructor by reflection with the
     * exact runtime class of the composite object and a primitive double. It must stay public with
     * these parameter types.
     */
    public BoundingBoxClusterNode(ISimpleCluster2 spc1, ISimpleCluster2 spc2, 
				    BoundingBox cluster_object, double score)
    {
	super(spc1, spc2, cluster_object, score);
    }

    /**
     * The cluster object must implement IBoundingBox. The location is the centre of its box.
     */
    public IPoint getLoc()
    {
	IBoundingBox ibbox = (IBoundingBox)getClusterObject();
	return ibbox.getBoundingBox().getCenter();
    }

    /**
     * The double cast goes through the raw type and is unchecked. A wrong element type only fails
     * when an element is read as BoundingBoxClusterNode.
     */
    public static ArrayList<BoundingBoxClusterNode> 
	convertIBBoxesToLeafNodes(DList ibbox_list)
    {
	BoundingBoxClusterRule rule = new BoundingBoxClusterRule();
	return (ArrayList<BoundingBoxClusterNode>) (ArrayList)
	    SimpleClusterNode.convertObjectsToLeafNodes(Util.dListToArrayList(ibbox_list), 
							rule);
    }

    /**
     * The cast through Object relabels the same list without checking. Every IBoundingBox in it
     * must also be an IPPDRoot.
     */
    public static ArrayList<BoundingBoxClusterNode> 
	convertIBBoxesToLeafNodes(ArrayList<IBoundingBox> ibbox_list)
    {
	BoundingBoxClusterRule rule = new BoundingBoxClusterRule();
	return (ArrayList<BoundingBoxClusterNode>) (ArrayList)
	    SimpleClusterNode.convertObjectsToLeafNodes((ArrayList<IPPDRoot>)
       						     ((Object)ibbox_list), 
							rule);
    }

    static public class BoundingBoxClusterRule extends ISimpleClusterRule.DefaultClusterRule 
    {
	public BoundingBoxClusterRule()
	{
	    super(BoundingBoxClusterNode.class);
	}

	public void describe()
	{
	    DebugOutput.println("BoundingBoxClusterRule");
	}

	/**
	 * Nodes built by this rule are BoundingBoxClusterNode. A non-matching node goes first into the
	 * OneLeaf helper as the leaf. All three helpers compute the same overlap score and union, so
	 * the branch taken does not change the result.
	 */
	public PPDRoot figureNewClusterScoreAndCompositeClusterObject(
 	     ISimpleCluster2 isc_1, ISimpleCluster2 isc_2, double[] score_passer)
	{
	    if (isc_1 instanceof BoundingBoxClusterNode && 
		isc_2 instanceof BoundingBoxClusterNode) {
		return figureNewClusterScoreAndCompositeClusterObject_NoLeafs(isc_1, isc_2,
									      score_passer);
	    } else if (isc_2 instanceof BoundingBoxClusterNode) {
		return figureNewClusterScoreAndCompositeClusterObject_OneLeaf(isc_1, isc_2,
									      score_passer);
	    } else if (isc_1 instanceof BoundingBoxClusterNode) {
		return figureNewClusterScoreAndCompositeClusterObject_OneLeaf(isc_2, isc_1,
									      score_passer);
	    } else {
		return figureNewClusterScoreAndCompositeClusterObject_TwoLeafs(isc_2, isc_1,
									       score_passer);
	    }
	}

	/**
           In this method, we have two branches of a cluster which are both older clusters, i.e.
	   neither is a leaf; we need to figure out a score that represents the merging, and
	   figure out a representation of the composite object.  We can assume we know what
	   the objects in the cluster are.
	 */
	public BoundingBox figureNewClusterScoreAndCompositeClusterObject_NoLeafs(
		  ISimpleCluster2 isc_1,  ISimpleCluster2 isc_2, double[] score_passer)
	{
	    IBoundingBox ibbox1 = (IBoundingBox)isc_1.getClusterObject();
	    IBoundingBox ibbox2 = (IBoundingBox)isc_2.getClusterObject();
	    double score = calculateBoundingBoxOverlapScore(ibbox1, ibbox2);
	    // The score goes back through the one-element array because the return value is the union
	    // box.
	    score_passer[0] = score;
	    BoundingBox union_bbox = BoundingBox.unionBoundingBoxes(ibbox1, ibbox2);
	    return union_bbox;
	}

	/**
           In this method, one branch of a cluster is an older cluster and the other is
	   a leaf; we need to figure out a score that represents the merging, and
	   figure out a representation of the composite object.  The leaf node should be
	   passed in as isc_1
	 */
	public BoundingBox figureNewClusterScoreAndCompositeClusterObject_OneLeaf(
		  ISimpleCluster2 isc_1,  ISimpleCluster2 isc_2, double[] score_passer)
	{
	    IBoundingBox ibbox1 = (IBoundingBox)isc_1.getClusterObject();
	    IBoundingBox ibbox2 = (IBoundingBox)isc_2.getClusterObject();
	    double score = calculateBoundingBoxOverlapScore(ibbox1, ibbox2);
	    score_passer[0] = score;
	    BoundingBox union_bbox = BoundingBox.unionBoundingBoxes(ibbox1, ibbox2);
	    return union_bbox;
	}

	/**
           In this method, we have two leaf nodes coming into a cluster; we can't assume that we 
		   will know what the objects in each of the leaf nodes are.  All our scoring must
		   be made on the information at the two leaf nodes themselves.
	 */
	public BoundingBox figureNewClusterScoreAndCompositeClusterObject_TwoLeafs(
		  ISimpleCluster2 isc_1,  ISimpleCluster2 isc_2, double[] score_passer)
	{
	    IBoundingBox ibbox1 = (IBoundingBox)isc_1.getClusterObject();
	    IBoundingBox ibbox2 = (IBoundingBox)isc_2.getClusterObject();
	    double score = calculateBoundingBoxOverlapScore(ibbox1, ibbox2);
	    score_passer[0] = score;
	    BoundingBox union_bbox = BoundingBox.unionBoundingBoxes(ibbox1, ibbox2);
	    return union_bbox;
	}

	public static double calculateBoundingBoxOverlapScore(IBoundingBox ibbox1, IBoundingBox ibbox2)
	{
	    BoundingBox bb1 = ibbox1.getBoundingBox();
	    BoundingBox bb2 = ibbox2.getBoundingBox();
	    // High score means bad fit, as the rule expects. For example, a similarity of 0.8 gives a
	    // score of 0.2.
	    double score = 1.0 - BoundingBox.figureIBBoxesSimilarity(bb1,bb2);
	    return score;
	}
    }

    /**
       Returns a d-list of BoundingBox; for use to provide some bounding boxes for testing
       other functions
    */
    public static DList makeSomeBoundingBoxes()
    {
	// Nine fixed boxes for exercising the clustering. Each call builds a new list.
	DList bb_list = new DList();
	bb_list.add(new BoundingBox(10,20,30,40));
	bb_list.add(new BoundingBox(20,30,40,50));
	bb_list.add(new BoundingBox(100,120,130,140));
	bb_list.add(new BoundingBox(120,130,140,150));
	bb_list.add(new BoundingBox(5,10,15,20));
	bb_list.add(new BoundingBox(10,120,30,140));
	bb_list.add(new BoundingBox(20,120,40,150));
	bb_list.add(new BoundingBox(200,220,230,240));
	bb_list.add(new BoundingBox(210,223,230,243));
	return bb_list;
    }
}
