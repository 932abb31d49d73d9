package com.cymelia.parc.pda.clustering2;

import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
  This interface defines how to create and score clusters.  
 */

public interface ISimpleClusterRule 
{      
    ArrayList<ISimpleCluster2> buildInitialPairwiseClusters(
		ArrayList<ISimpleCluster2> simple_cluster_list, 
                           double score_cost_threshold);

    ArrayList<ISimpleCluster2> 
	getNewClusterPartners(ISimpleCluster2 new_cluster, 
			      ArrayList<ISimpleCluster2> current_clusters);


    ISimpleCluster2 formNewClusterHypothesis(ISimpleCluster2 simple_cluster1, ISimpleCluster2 simple_cluster2, 
                           double score_cost_threshold);

    //this is designed to separate out the creation of a composite object from it's scoring.
     PPDRoot figureNewClusterScoreAndCompositeClusterObject(
	  ISimpleCluster2 simple_cluster1, ISimpleCluster2 simple_cluster2, double[] score_passer);

    SimpleClusterNode constructNodeFromObject(Class<? extends SimpleClusterNode> scn_subclass, IPPDRoot ippdroot);

    Class getClassOfNonleafNode();

    //a generic superclass which can be instantiated to give baseline clustering behaviour.
    static public class DefaultClusterRule implements ISimpleClusterRule 
{
    /**
     * This must be a SimpleClusterNode subclass with a public constructor taking (ISimpleCluster2,
     * ISimpleCluster2, composite object class, double).
     */
    public Class m_class_of_nonleaf_node = null;

    public DefaultClusterRule(Class<? extends SimpleClusterNode> class_of_nonleaf_node)
    {
	m_class_of_nonleaf_node = class_of_nonleaf_node;
    }
     
    //by default this doesn't change the accepted cluster list, but lets the subclass make the change.
    public ArrayList<ISimpleCluster2> 
	getNewClusterPartners(ISimpleCluster2 new_cluster, 
			      ArrayList<ISimpleCluster2> current_clusters)
    {
	// Returns the caller's own list, not a copy.
	return current_clusters;
    }

    /**
     * Tries each unordered pair once, the earlier index as the first argument. For example, 10
     * clusters give 45 pairs. Pairs that come back null are dropped.
     */
    public ArrayList<ISimpleCluster2> buildInitialPairwiseClusters(ArrayList<ISimpleCluster2> isimple_cluster_list, 
							 double score_cost_threshold)
   {
       ArrayList<ISimpleCluster2> hypothesis_cluster_list = new ArrayList<ISimpleCluster2>();
       int num_iscs = isimple_cluster_list.size();
       for (int i1 = 0; i1 < num_iscs; i1++) {
	   ISimpleCluster2 isc1 = isimple_cluster_list.get(i1);
	   for (int i2 = i1 + 1; i2 < num_iscs; i2++) {
	       ISimpleCluster2 isc2 = isimple_cluster_list.get(i2);
	       ISimpleCluster2 new_cluster_node = formNewClusterHypothesis(isc1, isc2, 
					        score_cost_threshold);
	       if (new_cluster_node != null) hypothesis_cluster_list.add(new_cluster_node);
	   }
       }
       return hypothesis_cluster_list;
    }

    /**
       Note that the score_cost_threshold is really a filter to see if a new hypothesis is
       worth generating; a threshold of zero or less generates all hypotheses.
     */
    public ISimpleCluster2 formNewClusterHypothesis(ISimpleCluster2 isc_1, ISimpleCluster2 isc_2, 
					 double score_cost_threshold)
    {
	ISimpleCluster2 new_cluster_node = null;
	
	double[] score_passer = new double[1];
	PPDRoot composite_cluster_object = 
	    figureNewClusterScoreAndCompositeClusterObject(isc_1, isc_2, score_passer);
	double score = score_passer[0];
	// A threshold of zero or less disables the filter. A score equal to the threshold is kept.
	if (score_cost_threshold > 0 && score > score_cost_threshold) return null;
	// The composite object must not be null, because its runtime class picks the constructor.
	// getConstructor matches exactly, so a constructor declared with a superclass is not found.
	Class[] paramtypes = { ISimpleCluster2.class, ISimpleCluster2.class,
				       composite_cluster_object.getClass(), Double.TYPE};
	    // Any reflection failure is printed and null returned. buildInitialPairwiseClusters treats
	    // that the same as a rejected pair.
	    try {
		Constructor<ISimpleCluster2> constructor = 
		    m_class_of_nonleaf_node.getConstructor(paramtypes);
		// The score is boxed to Double to fill the primitive double parameter.
		Object[] params = { isc_1, isc_2, composite_cluster_object, score };
		new_cluster_node = constructor.newInstance(params);
		
	    } catch (Exception e) { // catches: SecurityException, NoSuchMethodException, 
                                    //InstantiationException, IllegalAccessException, 
                                    // IllegalArgumentException, InvocationTargetException ex) 
		e.printStackTrace();  }
	    return new_cluster_node;
    }
 
    /** Take two clusters and figure a score for their merging, and find a composite object
        that is the best object as the result of their merging.  The score should be goodness
        of fit, where a high score means bad fit.  Return a composite object, and modify the
        score_passer to contain the score.  The default implementation sets the score to 0
	and returns a plain PPDRoot.
     */
    public PPDRoot figureNewClusterScoreAndCompositeClusterObject(
				 ISimpleCluster2 isc_1, ISimpleCluster2 isc_2, double[] score_passer)
    {
	// The non-leaf node class then needs a constructor taking a PPDRoot composite object.
	score_passer[0] = 0;
	return new PPDRoot();
    }

    public Class getClassOfNonleafNode() {	return m_class_of_nonleaf_node; }
    public SimpleClusterNode constructNodeFromObject(Class<? extends SimpleClusterNode> scn_subclass, IPPDRoot ippdroot)
    {
	// Uses scn_subclass, not m_class_of_nonleaf_node. The subclass needs a public constructor
	// taking exactly (PPDRoot, ISimpleClusterRule), and this rule is passed as the second
	// argument. On any failure the error is printed and null is returned.
	SimpleClusterNode new_simple_cluster_node = null;
	Class[] paramtypes = new Class[2];
	try {
	    paramtypes[0] = Class.forName("com.cymelia.parc.pda.ppd.PPDRoot");
	    paramtypes[1] = Class.forName("com.cymelia.parc.pda.clustering2.ISimpleClusterRule");
	    Constructor<? extends SimpleClusterNode> constructor = scn_subclass.getConstructor(paramtypes);
	    new_simple_cluster_node = constructor.newInstance(ippdroot,this);
	} catch (Exception e) {
	    DebugOutput.println("class not found in ISimpleClusterRule: " + e);
	    e.printStackTrace();
	} 
	return new_simple_cluster_node;
    }

}
}
