package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.tokens.Group;

/**
 * An IClusterablePoint is a 2-dimensional point which keeps track of 
 * supported accepted clustered Groups.  The basic Cluster algorithms work
 * only on these Points to generate hypothesized higher level Clusters.  Once
 * groups of Points are good enough to be accepted in the analysis, they also
 * then add the identical but different Object of type ClusterablePoint, to the
 * list of accepted Clusterable Points for any higher level Cluster of which
 * they are a part.  All subsequence Clusters that have this ClusterablePoint 
 * as a member must prune their later level copy.  In this way we construct the
 * Cluster as a Tree whose leaf nodes are not only the ClusterablePoints, but 
 * remain associated with the supported Groups for future analysis.
 *
 * IClusterablePoint exists as an Interface rather than class so that ClusterablePoints
 * can be extended from other classes memberships, like as extended from a Point.
 *
 * 
 * @see ClusterablePoint
 */
public interface IClusterablePoint extends IPoint,IDelaunay {

  // ultra simple (automatically passed by items)
  // These methods are here to support the Cluster algorithm.
  // They add and remove Supported higher level Clusters 
  // for this IClusterablePoint

  public abstract void addSupportedHypothesis(Group g); 
  /**
   * This is the counterpart to addSupportedHypothesis for a Group that has been accepted. Accepted
   * Groups are read back through getSupportedAccepteds.
   */
  public abstract void promoteSupported(Group g); 
  /**
   * Hypothesized Groups and accepted Groups come back as two separate DLists.
   */
  public abstract DList getSupportedHypotheses();
  public abstract DList getSupportedAccepteds();
  public abstract void removeSupportedHypothesis(Group g); 

}
