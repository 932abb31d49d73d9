package com.cymelia.parc.pda.clustering2;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Cluster node whose similarity comes from horizontal profiles of word edges next to spaces. It
 * also serves as a bounding box by forwarding every IBoundingBox call to m_bbox.
 */
public class TextLineLayoutClusterNode extends SimpleClusterNode implements IBoundingBox
{
  // The data in a TextLineLayoutClusterNode is a wrapper around a
  // NewPageModel/OldPageModelTextField, but the nodes inside the 
  // tree won't be more than a wrapper around TextObjects
  public BoundingBox m_bbox;                // bouning box of this node.

  public int m_profile_width;             // note that BGFG and FGBG must be the SAME length
  public float [] m_bgfg_loc_profile;    // per-member profile
  public float [] m_fgbg_loc_profile;

  public TextLineLayoutClusterNode (ITextField itf)
  {
    // The argument must be both an ITextField and a PPDRoot, or one of the casts fails.
    super ((PPDRoot)itf, new TextLineLayoutClusterNode.TextLineLayoutClusterRule());
    m_bbox = itf.getBoundingBox();
  }

  public TextLineLayoutClusterNode (PPDRoot itf_ppdroot, ISimpleClusterRule rule)
  {
    super (itf_ppdroot, rule);
    m_bbox = ((ITextField)itf_ppdroot).getBoundingBox();
  }

  public TextLineLayoutClusterNode (ISimpleCluster2 isc1, ISimpleCluster2 isc2, 
    TextColumn cluster_object,   // see super constructor
    double score)        // score is the value computed by the ISimpleClusterRule following a successful match. 
  {
    super (isc1, isc2, cluster_object, score);
    m_bbox = cluster_object.getBoundingBox();
  }

  // see IHasLocation...
  @Override
  public IPoint getLoc() { 
    ITextField itf = (ITextField)this.getClusterObject();
    return itf.getBoundingBox().getCenter();
  }

  @Override
  public float distanceTo (float i_x, float i_y)
  {
    return Geometry.twoPointDistance (i_x, i_y, getLoc().getXf(), getLoc().getYf());
  }

  /**
   * Sets the width only. No profile arrays are allocated.
   */
  public void init (int profile_width)
  {
    m_profile_width = profile_width;
  }

  public int getLocProfileWidth ()
  {
    return m_profile_width;
  }

  public void setBGFGLocProfile (float [] bgfg_loc_profile)
  {
    m_bgfg_loc_profile = bgfg_loc_profile;
  }

  public float [] getBGFGLocProfile ()
  {
    return m_bgfg_loc_profile;
  }

  public void setFGBGLocProfile (float [] fgbg_loc_profile)
  {
    m_fgbg_loc_profile = fgbg_loc_profile;
  }

  public float [] getFGBGLocProfile ()
  {
    return m_fgbg_loc_profile;
  }

  ////////////////////////////////////////////////////////////
  // Section for initializing profiles
  ////////////////////////////////////////////////////////////

  public double m_fgbg_gauss_width = 8.0;

  /**
   * Read only inside initProfiles, so it must be set before that call to affect the profiles.
   */
  public void setFGBGGaussWidth (double val)
  {
    m_fgbg_gauss_width = val;
  }

  // lower than this and guess what would happen to -stability?
  public static final double BOZO_NODE_STABILITY = -100001.0;

  /*
  BoD=Bag Of Doodads

       Sub1   Sub2
  BoD  Item1  Item2

  In a "BoD", the items which compose it are called "Sub1", "Sub2". These sub-objects each have 
  a bounding box, and so when composed into a "BoD", there will be two bounding boxes. 
  The bounding box of the "BoD" is just the bounding box which would completely cover both
  "Sub1" and "Sub2". The bounding box of a "BoD", due to the way that I define bounding boxes,
  thus covers more of the page than the union of the bounding boxes of its "Sub1", "Sub2" constituents.
  Thus when an attempt is made to find the second-best hypothesis for a "BoD", the repaired hypothesis
  will be forced to be inferior to this more complete but still inferior hypothesis. In other words, the
  "BoD" will always have a very large stability score which is nonetheless absolutely incorrect.
  */

  // due to the way that the bounding boxes expand... we have to kick these "BoDs"
  // from the list of definitive nodes or none will survive.
  public static final double UNDEFINABLY_HIGH_NODE_STABILITY = -1000.0;

  public void initProfiles (int profile_width)
  {
    // for now these are hard-coded values, but they could be dynamically
    // inserted, whatever
    double [] dgauss_array = ArrayUtils.getArrayWithGaussian (m_fgbg_gauss_width);
    float [] gauss_array = ArrayUtils.convertDoubleArrayToFloatArray (dgauss_array);
    // The offset centres the Gaussian on the edge position. For example, with 49 entries the
    // offset is 24, so an edge at x=100 writes entries 76..124 with the peak at 100.
    int offset = gauss_array.length / 2;

    // this is clipping on the right and left edges.
    m_profile_width = profile_width;
    float [] bgfg_loc_profile = new float [profile_width];
    float [] fgbg_loc_profile = new float [profile_width];

    ITextField itf = (ITextField)this.getClusterObject();
    DList tos = itf.getTextObjectsDL();
    Enumeration to_iterator = tos.elements();
    while (to_iterator.hasMoreElements()) 
    {
      TextObject to = (TextObject)to_iterator.nextElement();
      BoundingBox bbox = to.getBoundingBox();

      // A word preceded by a space adds its left edge to the background-to-foreground profile. A
      // word followed by a space adds its right edge to the other profile.
      if (to.getIsPreceededBySpace()) {
        // The cast truncates the coordinate, so the edges are binned to whole units of the
        // bounding-box coordinates.
        int loc = (int)bbox.getUL_X();
        ArrayUtils.addArrayIntoArray (gauss_array, bgfg_loc_profile, loc-offset);
      }
      if (to.getIsFollowedBySpace()) {
        int loc = (int)bbox.getLR_X();
        ArrayUtils.addArrayIntoArray (gauss_array, fgbg_loc_profile, loc-offset);
      }
    }
    // The fields are replaced only after every word has been added. Any earlier profiles are
    // discarded, not accumulated.
    m_bgfg_loc_profile = bgfg_loc_profile;
    m_fgbg_loc_profile = fgbg_loc_profile;
  }

  /**
   * Stability is the parent's merge cost minus this node's. For example, parent 0.5 and child 0.2
   * give 0.3. A root returns 1.0.
   */
  @Override
  public double getNodeStability ()
  {
    ISimpleCluster2 parent = getParent();
    double score = getScore();
    if (parent == null) {
      return 1.0;
    }
    // The sentinel applies only when both costs are exactly zero. A zero child under a non-zero
    // parent still gets a normal difference.
    if (score == 0.0 && parent.getScore() == 0.0) {
      // BOZO, will filter this guy out
      // But of course, if the parent score is zero, then we may have to throw away
      // substantial numbers of children!
      return BOZO_NODE_STABILITY;
    }
    double stability = parent.getScore() - score;
    return stability;
  }

  /////////////////////////////////////////////////////////////////////
  // The section below adapts the TextLineLayoutClusterNode to the demands of the IPageClusterer 
  // and IClusterBuilder classes
  /////////////////////////////////////////////////////////////////////

  public static int m_column_clustering_direction = Geometry.HORIZONTAL;

  public static void setLineLayoutClusteringDirection (int val)
  {
    m_column_clustering_direction = val;
  }

  public static int getLineLayoutClusteringDirection ()
  {
    return m_column_clustering_direction;
  }

  public static ArrayList <TextLineLayoutClusterNode> convertITextFieldsToLeafNodes (DList itf_list)
  {
    TextLineLayoutClusterRule rule = new TextLineLayoutClusterRule();
    // These overloads leave the profiles null. initProfiles must run on each leaf before the rule
    // compares it, or the correlation dereferences null.
    return (ArrayList <TextLineLayoutClusterNode>)(ArrayList)SimpleClusterNode.convertObjectsToLeafNodes (Util.dListToArrayList (itf_list), rule);
  }

  public static ArrayList <TextLineLayoutClusterNode> convertITextFieldsToLeafNodes (ArrayList <IPPDRoot> itf_list)
  {
    TextLineLayoutClusterRule rule = new TextLineLayoutClusterRule();
    return (ArrayList <TextLineLayoutClusterNode>)(ArrayList)SimpleClusterNode.convertObjectsToLeafNodes (itf_list, rule);
  }

  /**
   * Every leaf gets a profile of the same width, which the rule and the correlation both depend
   * on.
   */
  public static ArrayList <TextLineLayoutClusterNode> convertITextFieldsToLeafNodes (DList itf_list, int profile_width)
  {
    TextLineLayoutClusterRule rule = new TextLineLayoutClusterRule();
    ArrayList <TextLineLayoutClusterNode> tllcn_list = (ArrayList <TextLineLayoutClusterNode>)(ArrayList)SimpleClusterNode.convertObjectsToLeafNodes (Util.dListToArrayList (itf_list), rule);
    Iterator <TextLineLayoutClusterNode> iterator = tllcn_list.iterator();
    while (iterator.hasNext()) {
      TextLineLayoutClusterNode tllcn = iterator.next();
      tllcn.initProfiles (profile_width);
    }

    return tllcn_list;
  }

  public static ArrayList <TextLineLayoutClusterNode> convertITextFieldsToLeafNodes (ArrayList <IPPDRoot> itf_list, int profile_width)
  {
    // The list is turned into a DList here and back into a list inside the call, so both forms go
    // through the same profile setup.
    return convertITextFieldsToLeafNodes (Util.arrayListToDList (itf_list), profile_width);
  }

  public static double figureTwoTLLCNScore (TextLineLayoutClusterNode tllcn1, TextLineLayoutClusterNode tllcn2)
  {
    double bgfg_correlation = TextLineLayoutClusterNode.twoProjectionProfilesNormalizedCorrelation
      (tllcn1.getBGFGLocProfile(), tllcn2.getBGFGLocProfile());
    double fgbg_correlation = TextLineLayoutClusterNode.twoProjectionProfilesNormalizedCorrelation
      (tllcn1.getFGBGLocProfile(), tllcn2.getFGBGLocProfile());
    // -1010101 is a sentinel, not a cost. Callers must test for it before comparing scores.
    if (Double.isNaN(bgfg_correlation) || Double.isInfinite(bgfg_correlation) 
      || Double.isNaN(fgbg_correlation) || Double.isInfinite(fgbg_correlation)) {
      // skip this case, but why would this happen? sometimes the correlation of a BGFG profile
      // with itself is NaN or Infinity. 
      return -1010101;
    }

    double score_cost = 1.0 - ((bgfg_correlation + fgbg_correlation) / 2.0);

    return score_cost;
  } 

  /////////////////////////////////////////////////////////////////////
  // Class-specific clustering rules
  //
  // You can't merge another ITextField into an ITextField. Hmm?
  // and so also, the correlation of a string and a number could be given a *NEGATIVE* score,
  // and so your search could be biased towards this. Something to keep in mind, later. 
  /////////////////////////////////////////////////////////////////////

  public static class TextLineLayoutClusterRule extends ISimpleClusterRule.DefaultClusterRule
  {
    public TextLineLayoutClusterRule ()
    {
      super (TextLineLayoutClusterNode.class);
    }

    public void describe ()
    {
      DebugOutput.println ("TextLineLayoutClusterRule");
    }

    @Override
    public ISimpleCluster2 formNewClusterHypothesis (ISimpleCluster2 isc_1, ISimpleCluster2 isc_2, double score_cost_threshold)
    {
      // score_cost_threshold has units of correlation, which is not used consistently with 
      // other score_cost_threshold numbers in the rest of the code, which have units of distance.
      ISimpleCluster2 new_cluster_node = null;
      // Both hypotheses must be TextLineLayoutClusterNodes; other node types fail the cast.
      TextLineLayoutClusterNode tllcn1 = (TextLineLayoutClusterNode)isc_1;
      TextLineLayoutClusterNode tllcn2 = (TextLineLayoutClusterNode)isc_2;

      double bgfg_correlation = TextLineLayoutClusterNode.twoProjectionProfilesNormalizedCorrelation
        (tllcn1.getBGFGLocProfile(), tllcn2.getBGFGLocProfile());
      double fgbg_correlation = TextLineLayoutClusterNode.twoProjectionProfilesNormalizedCorrelation
        (tllcn1.getFGBGLocProfile(), tllcn2.getFGBGLocProfile());
      if (Double.isNaN(bgfg_correlation) || Double.isInfinite(bgfg_correlation) 
        || Double.isNaN(fgbg_correlation) || Double.isInfinite(fgbg_correlation)) {
        // skip this case, but why would this happen? sometimes the correlation of a BGFG profile
        // with itself is NaN or Infinity. 
        return null;
      }

      // Cost is 1 minus the mean of the two correlations. Identical profile shapes give 0. For
      // example, bgfg 0.8 and fgbg 0.6 give 1 - 0.7 = 0.3.
      double score_cost = 1.0 - ((bgfg_correlation + fgbg_correlation) / 2.0);
      // A threshold of zero or below turns off the cost check, so every pair with finite
      // correlations is merged.
      if (score_cost_threshold > 0) {
        if (score_cost > (score_cost_threshold)) {
          return null;
        }
      }

      // Both widths come from tllcn1, so tllcn2's profiles must have the same width. The sums go
      // into new arrays, which leaves each child's own profiles unchanged.
      float [] new_bgfg_loc_profile = new float [tllcn1.getLocProfileWidth()];
      ArrayUtils.addArrayIntoArray (tllcn1.getBGFGLocProfile(), new_bgfg_loc_profile);
      ArrayUtils.addArrayIntoArray (tllcn2.getBGFGLocProfile(), new_bgfg_loc_profile);
      float [] new_fgbg_loc_profile = new float [tllcn1.getLocProfileWidth()];
      ArrayUtils.addArrayIntoArray (tllcn1.getFGBGLocProfile(), new_fgbg_loc_profile);
      ArrayUtils.addArrayIntoArray (tllcn2.getFGBGLocProfile(), new_fgbg_loc_profile);

      // Support lists are concatenated with tllcn1's first, and shared entries are not removed.
      ArrayList <ITextField> tllcn1_support_itfs = (ArrayList <ITextField>)(ArrayList)tllcn1.getSupportObjects();
      ArrayList <ITextField> tllcn2_support_itfs = (ArrayList <ITextField>)(ArrayList)tllcn2.getSupportObjects();
      ArrayList <ITextField> support_itf_list = new ArrayList <ITextField> (); 
      support_itf_list.addAll (tllcn1_support_itfs);
      support_itf_list.addAll (tllcn2_support_itfs);
      TextColumn composite_tc = new TextColumn (support_itf_list);
      // The merge cost becomes the new node's score, which getNodeStability later compares with
      // its parent's.
      TextLineLayoutClusterNode new_tllcn = new TextLineLayoutClusterNode (tllcn1, tllcn2, composite_tc, score_cost);
      // Set directly because init is not called on merged nodes.
      new_tllcn.m_profile_width = tllcn1.getLocProfileWidth();
      new_tllcn.setBGFGLocProfile (new_bgfg_loc_profile);
      new_tllcn.setFGBGLocProfile (new_fgbg_loc_profile); 

      return new_tllcn;
    } // formNewClusterHypothesis

  } // TextLineLayoutClusterRule

  ///////////////////////////////////////////////////////////////////////
  // Utility Routines
  ///////////////////////////////////////////////////////////////////////

  // correlate two arrays, such that the second array is superimposed on the first
  public static double twoProjectionProfilesNormalizedCorrelation (float [] arr1, float [] arr2)
  {
    // The length comes from arr1 only, so arr2 must be at least as long. Profiles of different
    // widths throw here.
    int length = arr1.length;
    double sum = 0;
    for (int i=0; i<length; i++) {
      sum += arr1[i] * arr2[i];
    }

    // normalize by size
    float arr1_sum = ArrayUtils.sumSquaredValuesInArray (arr1);
    float arr2_sum = ArrayUtils.sumSquaredValuesInArray (arr2);
    // Cosine-style correlation: the dot product divided by the root of the product of both sums of
    // squares. If either profile is all zeros (no word there is next to a space), the numerator
    // and the product under the root are both zero, so the result is not a finite number.
    double normalized_correlation = sum / (Fmath.sqrt (arr1_sum * arr2_sum));
    return normalized_correlation;
  }

  // *** IBoundingBox interface ***
  @Override
  public float getBoundingBoxUpperLeftX () 
  { 
    return m_bbox.getBoundingBoxUpperLeftX(); 
  }
  @Override
  public float getBoundingBoxUpperLeftY () 
  { 
    return m_bbox.getBoundingBoxUpperLeftY(); 
  }
  @Override
  public float getBoundingBoxLowerRightX ()
  { 
    return m_bbox.getBoundingBoxLowerRightX(); 
  }
  @Override
  public float getBoundingBoxLowerRightY ()
  { 
    return m_bbox.getBoundingBoxLowerRightY(); 
  }
  @Override
  public float getUL_X () 
  { 
    return m_bbox.getBoundingBoxUpperLeftX(); 
  }
  @Override
  public float getUL_Y () 
  { 
    return m_bbox.getBoundingBoxUpperLeftY(); 
  }
  @Override
  public float getLR_X ()
  { 
    return m_bbox.getBoundingBoxLowerRightX(); 
  }
  @Override
  public float getLR_Y ()
  { 
    return m_bbox.getBoundingBoxLowerRightY(); 
  }
  @Override
  public void setBoundingBoxUpperLeftX (float f_x) 
  { 
    m_bbox.setBoundingBoxUpperLeftX (f_x); 
  }
  @Override
  public void setBoundingBoxUpperLeftY (float f_y) 
  { 
    m_bbox.setBoundingBoxUpperLeftY (f_y); 
  }
  @Override
  public void setBoundingBoxLowerRightX (float f_x) 
  { 
    m_bbox.setBoundingBoxLowerRightX (f_x); 
  }
  @Override
  public void setBoundingBoxLowerRightY (float f_y) 
  { 
    m_bbox.setBoundingBoxLowerRightY (f_y); 
  }

  //
  // The TextLineLayoutClusterNode is itself not a bounding box
  // but Java and my lazy method have forced this issue upon me.
  //
  @Override
  public BoundingBox getBoundingBox() {
    return m_bbox;
  }

  @Override
  public BoundingBox getBBox() {
    return m_bbox;
  }

  public BoundingBox setBoundingBox(BoundingBox bbox) {
    m_bbox = bbox;
    return bbox;
  }

  @Override
  public boolean bboxIsValid() {
    return m_bbox.bboxIsValid();
  }

  @Override
  public boolean getIsValid() { 
    return m_bbox.getIsValid();
  }

  @Override
  public void setIsValid(boolean val) {
    m_bbox.setIsValid(val);
  }

  @Override
  public boolean containsPoint (float x, float y) {
    return m_bbox.containsPoint (x, y);
  }

  @Override
  public boolean containsPoint (Point point) {
    return m_bbox.containsPoint (point);
  }

  // *** IBoundingBox interface ***

}
