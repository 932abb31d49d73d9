/*
 * Builds one node of a binary cluster tree over bitmap objects, where each constructor merges two
 * children that are either single BitmapObject leaves or earlier clusters. A merge does four
 * things: it takes the support-size-weighted centroid, splits both children's external Voronoi
 * ridge segment lists into cross links (those joining the two children) and links that stay
 * external, scores the merge from histograms of those links, and joins the children's support
 * atoms. Links are classified by the top-level supported cluster recorded on each BitmapObject
 * endpoint, so tellSupportObjectsAboutNewTopLevelCluster must have run on the current top clusters
 * before merges or partner searches use them. After the tree is built, node stability (parent
 * score minus own score) drives filtering and sorting of descendents, and show/unShow draw the
 * node in one of four perspectives.
 */
package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Interior tree node: leafLevel_p is always false here, and the top-level-cluster accessors do
 * nothing, because only leaf objects record which cluster currently owns them.
 */
public class SimpleBitmapObjectProximityCluster
			extends RufObject
			implements ISimpleCluster,
								 IPoint,
								 IShowCluster
	{
	/**
	 * Holds the links from both children that do not join the two children to each other, built by
	 * sortCrossAndExternalVRSLinks; being transient, Java serialization skips it.
	 */
	public transient DList m_external_vrs_list;

	/**
	 * Both arrays are filled only by the four merging constructors through hist_passer, so a node
	 * made with the no-arg constructor has them null.
	 */
	public float[] m_complete_vrs_sndist_histogram;
	public float[] m_normalized_complete_vrs_sndist_histogram;

	/**
	 * Merge score from figureNewClusterScore; it is the larger of two earth mover's distances, or
	 * 1E06 when the cross-link histogram could not be normalized.
	 */
	double m_score;
	boolean m_accepted_p = false;

	public SimpleBitmapObjectProximityCluster()
		{
		}

	/**
	 * Dispatches on the runtime type of arg; any type other than these two is logged and yields
	 * null, so callers must check the result.
	 */
	public static SimpleBitmapObjectProximityCluster makeSimpleBitmapObjectProximityCluster(SimpleBitmapObjectProximityCluster spc1,
																																												 ISimpleCluster arg)
		{
		if (arg instanceof SimpleBitmapObjectProximityCluster)
			{
			return new SimpleBitmapObjectProximityCluster(spc1,(SimpleBitmapObjectProximityCluster)arg);
			}
		else if (arg instanceof BitmapObject)
			{
			return new SimpleBitmapObjectProximityCluster(spc1,(BitmapObject)arg);
			} else
			{
			DebugOutput.println("makeSimpleBitmapObjectProximityCluster doesn't recognize type of arg "+arg.toString());
			return null;
			}
		}
	
	/**
	 * Centroid weights each side by its atom count, e.g. spc1 with 3 atoms at x=10 and spc2 with 1
	 * atom at x=30 gives (30+30)/4 = 15. Links are split before scoring because the score is
	 * computed from the cross links, and the children must still be the recorded top-level
	 * clusters of their atoms for that split to find any.
	 */
	public SimpleBitmapObjectProximityCluster(SimpleBitmapObjectProximityCluster spc1,
																						SimpleBitmapObjectProximityCluster spc2)
		{
		float n1 = spc1.getSupportSize();
		float n2 = spc2.getSupportSize();
		m_f_x = ((spc1.getXf() * n1 + spc2.getXf() * n2)/(n1 + n2));
		m_f_y = ((spc1.getYf() * n1 + spc2.getYf() * n2)/(n1 + n2));
		DList[] link_passer = sortCrossAndExternalVRSLinks(spc1,spc1.getExternalVoronoiRidgeSegments(),
																											 spc2,spc2.getExternalVoronoiRidgeSegments());
		m_external_vrs_list = link_passer[1];
		float[][] hist_passer = new float[2][];
		m_score = figureNewClusterScore(spc1,spc2,hist_passer,link_passer[0]);
		m_complete_vrs_sndist_histogram = hist_passer[0];
		m_normalized_complete_vrs_sndist_histogram = hist_passer[1];
		m_child1 = spc1;
		m_child2 = spc2;
		// The support list starts from spc1's atoms and then has spc2's appended, so
		// getSupportSize of the result is n1 + n2.
		m_support_l = new SupportL(spc1.getSupportAtoms(),true);
		m_support_l.append(spc2.getSupportAtoms());
		}

	

	/**
	 * A single BitmapObject counts as weight 1 in the centroid, e.g. an object at x=0 with a
	 * 4-atom cluster at x=5 gives (0+20)/5 = 4.
	 */
	public SimpleBitmapObjectProximityCluster(BitmapObject bo1,
																						SimpleBitmapObjectProximityCluster spc2)
		{
		float n1 = 1;
		float n2 = spc2.getSupportSize();
		m_f_x = ((bo1.getXf() * n1 + spc2.getXf() * n2)/(n1 + n2));
		m_f_y = ((bo1.getYf() * n1 + spc2.getYf() * n2)/(n1 + n2));
		DList[] link_passer = sortCrossAndExternalVRSLinks(bo1,bo1.getExternalVoronoiRidgeSegments(),
																											 spc2,spc2.getExternalVoronoiRidgeSegments());
		m_external_vrs_list = link_passer[1];
		float[][] hist_passer = new float[2][];
		m_score = figureNewClusterScore(bo1,spc2,hist_passer,link_passer[0]);
		m_complete_vrs_sndist_histogram = hist_passer[0];
		m_normalized_complete_vrs_sndist_histogram = hist_passer[1];
		m_child1 = bo1;
		m_child2 = spc2;
		m_support_l = new SupportL(spc2.getSupportAtoms(),true);
		m_support_l.add(bo1);
		}

	

	/**
	 * Same steps as the other constructors; this one additionally reports the case where no link
	 * joins the two sides.
	 */
	public SimpleBitmapObjectProximityCluster(SimpleBitmapObjectProximityCluster spc1,
																						BitmapObject bo2)
		{
		float n1 = spc1.getSupportSize();
		float n2 = 1;
		m_f_x = ((spc1.getXf() * n1 + bo2.getXf() * n2)/(n1 + n2));
		m_f_y = ((spc1.getYf() * n1 + bo2.getYf() * n2)/(n1 + n2));
		DList[] link_passer = sortCrossAndExternalVRSLinks(spc1,spc1.getExternalVoronoiRidgeSegments(),
																											 bo2,bo2.getExternalVoronoiRidgeSegments());
		m_external_vrs_list = link_passer[1];
		float[][] hist_passer = new float[2][];
		// With no cross links the node is stored in the static m_bozo and logged with its
		// children, and s.pause() is called; construction then continues and the score becomes
		// 1E06. The log line calls getChild1 and getChild2 of spc1, so it needs both to be
		// non-null.
		if (link_passer[0].size() == 0)
			{
			m_bozo = spc1;
			DebugOutput.println("problem macko "+spc1.toString()+" children: "+spc1.getChild1().toString()+" "+spc1.getChild2().toString()+"  "+bo2.toString());
			s.pause();
			}
		m_score = figureNewClusterScore(spc1,bo2,hist_passer,link_passer[0]);
		m_complete_vrs_sndist_histogram = hist_passer[0];
		m_normalized_complete_vrs_sndist_histogram = hist_passer[1];
		m_child1 = spc1;
		m_child2 = bo2;
		m_support_l = new SupportL(spc1.getSupportAtoms(),true);
		m_support_l.add(bo2);
		}

	/**
	 * Static and shared by all instances: holds only the most recent spc1 that hit the
	 * empty-cross-link case above.
	 */
	public static SimpleBitmapObjectProximityCluster m_bozo;

	/**
	 * Two leaves get equal weight, so the centroid is the midpoint, e.g. (4,6) and (10,2) give
	 * (7,4).
	 */
	public SimpleBitmapObjectProximityCluster(BitmapObject bo1,
																						BitmapObject bo2)
		{
		float n1 = 1;
		float n2 = 1;
		m_f_x = ((bo1.getXf() * n1 + bo2.getXf() * n2)/(n1 + n2));
		m_f_y = ((bo1.getYf() * n1 + bo2.getYf() * n2)/(n1 + n2));
		DList[] link_passer = sortCrossAndExternalVRSLinks(bo1,bo1.getExternalVoronoiRidgeSegments(),
																											 bo2,bo2.getExternalVoronoiRidgeSegments());
		m_external_vrs_list = link_passer[1];
		float[][] hist_passer = new float[2][];
		m_score = figureNewClusterScore(bo1,bo2,hist_passer,link_passer[0]);
		m_complete_vrs_sndist_histogram = hist_passer[0];
		m_normalized_complete_vrs_sndist_histogram = hist_passer[1];
		m_child1 = bo1;
		m_child2 = bo2;
		m_support_l = new SupportL(bo1,true);
		m_support_l.add(bo2);
		}

	/**
	 * Holds the support atoms; getSupportSize, elements, and the centroid weights of later merges
	 * all read it.
	 */
	SupportL m_support_l;
	
	ISimpleCluster m_child1 = null;
	ISimpleCluster m_child2 = null;
	/**
	 * Stays null until setParent or setParentCluster is called, and getNodeStability returns 0
	 * while it is null.
	 */
	ISimpleCluster m_parent_cluster = null;

	/**
	 * Stays null until clearSupportedHypotheses runs, so addSupportedHypothesis and
	 * removeSupportedHypothesis throw NullPointerException before that.
	 */
	public DList m_supported_hypotheses;

	/**
	 * Sentinel stabilities returned by getNodeStability when scores are zero; they are ordinary
	 * floats, so threshold filtering and sorting treat them as numbers.
	 */
	public static final float BOZO_NODE_STABILITY = -100001;
	public static final float UNDEFINABLY_HIGH_NODE_STABILITY = -1000;

	public double getScore()
		{
		return m_score;
		}

	public int getSupportSize()
		{
		return m_support_l.size();
		}

	public DList getSupportAtoms()
		{
		return m_support_l.getSupportObjects();
		}

	public SupportL getSupportAtomsSupportL()
		{
		return m_support_l;
		}

	public DList getSortedSupportAtoms()
		{
		return m_support_l.getLexigraphicallySortedSupportObjects();
		}
	
	public Enumeration elements()
		{
		return m_support_l.elements();
		}

	public ISimpleCluster getParent()
		{
		return m_parent_cluster;
		}
	
	public ISimpleCluster getChild1()
		{
		return m_child1;
		}
	
	public ISimpleCluster getChild2()
		{
		return m_child2;
		}

	public boolean leafLevel_p()
		{
		return false;
		}
	
	public void setParentCluster(SimpleBitmapObjectProximityCluster spc)
		{
		m_parent_cluster = spc;
		}

	public void setParent(ISimpleCluster isc)
		{
		m_parent_cluster = isc;
		}
	
	public void setTopLevelSupportedCluster(ISimpleCluster spc) // only in leaf level usage
		{
		}
	
	public ISimpleCluster getTopLevelSupportedCluster() // only in leaf level usage
		{
		return null;
		}
	
	/**
	 * Replaces any earlier list with a new empty one and returns it, so earlier hypotheses are
	 * dropped rather than cleared in place.
	 */
	public DList clearSupportedHypotheses()
		{
		m_supported_hypotheses = new DList();
		return m_supported_hypotheses;
		}
	
	public DList getSupportedHypotheses()
		{
		return m_supported_hypotheses;
		}

	public void addSupportedHypothesis(ISimpleCluster ic)
		{
		m_supported_hypotheses.add(ic);
		}
	
	public void removeSupportedHypothesis(ISimpleCluster ic)
		{
		m_supported_hypotheses.remove(ic);
		}

	/**
	 * These older scores compute an EMD straight from atoms through histogramEMDLeft; the
	 * constructors call the newer figureNewClusterScore overloads instead.
	 */
	public static float figureNewClusterScoreOld(BitmapObject bo1,
																							 BitmapObject bo2)
		{
		return VoronoiRidgeSegment.histogramEMDLeft(bo1, bo2);
		}
	
	public static float figureNewClusterScoreOld(SimpleBitmapObjectProximityCluster spc1,
																							 BitmapObject bo2)
		{
		return VoronoiRidgeSegment.histogramEMDLeft(spc1.getSupportAtoms(),bo2);
		}
	
	public static float figureNewClusterScoreOld(BitmapObject bo1,
																							 SimpleBitmapObjectProximityCluster spc2)
		{
		return VoronoiRidgeSegment.histogramEMDLeft(bo1,spc2.getSupportAtoms());
		}
	
	public static float figureNewClusterScoreOld(SimpleBitmapObjectProximityCluster spc1,
																							 SimpleBitmapObjectProximityCluster spc2)
		{
		return VoronoiRidgeSegment.histogramEMDLeft(spc1.getSupportAtoms(),spc2.getSupportAtoms());
		}

	// Scores the merge by comparing the cross-link histogram with each side's histogram;
	// the merged complete histogram is both sides' histograms minus the cross links.
	public static float figureNewClusterScore(BitmapObject bo1,
																						BitmapObject bo2,
																						float[][] hist_passer,
																						DList vrss_cross12)
		{
		// All four overloads run the same steps and differ only in whose stored histograms they
		// read.
		float score;
		float[] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);
		float[] bo1_normalized_complete_sndist_histogram = bo1.getNormalizedCompleteVRSSNDistHistogram();
		float[] bo2_normalized_complete_sndist_histogram = bo2.getNormalizedCompleteVRSSNDistHistogram();
		float[] normalized_cross12_hist = new float[50];
		// The score is the larger of the two distances, so a merge scores low only when the cross
		// links resemble both sides, e.g. distances 0.2 and 0.7 give 0.7.
		if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist))
			score = 1E06F;
		else
			score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(bo1_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist),
												VoronoiRidgeSegment.earthMoversDistanceLeft(bo2_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist));
		// Reuses the cross-link array in place: after negation each side's complete histogram is
		// added in, e.g. a bin with side counts 5 and 3 and cross count 2 ends at 5 + 3 - 2 = 6.
		ArrayUtils.multiplyArrayByScalar(sn_hist_cross12, -1.0f);
		ArrayUtils.addArrayIntoArray(bo1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		ArrayUtils.addArrayIntoArray(bo2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		// hist_passer is an out-parameter, so the caller must pass an array of at least two slots.
		hist_passer[0] = sn_hist_cross12;
		// Overwrites the normalized cross histogram with the normalized merged histogram, so the
		// score must already have been computed by this point.
		ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
		hist_passer[1] = normalized_cross12_hist;
		return score;
		}

	public static float figureNewClusterScore(SimpleBitmapObjectProximityCluster spc1,
																						BitmapObject bo2,
																						float[][] hist_passer,
																						DList vrss_cross12)
		{
		float score;
		// Here spc1's histograms are the arrays its own constructor stored, so spc1 must have been
		// built by a merging constructor.
		float[] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);
		float[] spc1_normalized_complete_sndist_histogram = spc1.getNormalizedCompleteVRSSNDistHistogram();
		float[] bo2_normalized_complete_sndist_histogram = bo2.getNormalizedCompleteVRSSNDistHistogram();
		float[] normalized_cross12_hist = new float[50];
		if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist))
			score = 1E06F;
		else
			score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(spc1_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist),
										VoronoiRidgeSegment.earthMoversDistanceLeft(bo2_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist));
		ArrayUtils.multiplyArrayByScalar(sn_hist_cross12, -1.0f);
		ArrayUtils.addArrayIntoArray(spc1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		ArrayUtils.addArrayIntoArray(bo2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		hist_passer[0] = sn_hist_cross12;
		ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
		hist_passer[1] = normalized_cross12_hist;
		return score;
		}

	public static float figureNewClusterScore(BitmapObject bo1,
																						SimpleBitmapObjectProximityCluster spc2,
																						float[][] hist_passer,
																						DList vrss_cross12)
		{
		float score;
		// Mirror of the previous overload with the leaf first; only the histogram sources differ.
		float[] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);
		float[] bo1_normalized_complete_sndist_histogram = bo1.getNormalizedCompleteVRSSNDistHistogram();
		float[] spc2_normalized_complete_sndist_histogram = spc2.getNormalizedCompleteVRSSNDistHistogram();
		float[] normalized_cross12_hist = new float[50];
		if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist))
			score = 1E06F;
		else
			score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(bo1_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist),
										VoronoiRidgeSegment.earthMoversDistanceLeft(spc2_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist));
		ArrayUtils.multiplyArrayByScalar(sn_hist_cross12, -1.0f);
		ArrayUtils.addArrayIntoArray(bo1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		ArrayUtils.addArrayIntoArray(spc2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		hist_passer[0] = sn_hist_cross12;
		ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
		hist_passer[1] = normalized_cross12_hist;
		return score;
		}

	public static float figureNewClusterScore(SimpleBitmapObjectProximityCluster spc1,
																						SimpleBitmapObjectProximityCluster spc2,
																						float[][] hist_passer,
																						DList vrss_cross12)
		{
		float score;
		// Both sides' histograms come from their constructors' stored arrays, which are only read
		// and not changed here.
		float[] sn_hist_cross12 = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(vrss_cross12);
		float[] spc1_normalized_complete_sndist_histogram = spc1.getNormalizedCompleteVRSSNDistHistogram();
		float[] spc2_normalized_complete_sndist_histogram = spc2.getNormalizedCompleteVRSSNDistHistogram();
		float[] normalized_cross12_hist = new float[50];
		if (!ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist))
			score = 1E06F;
		else
			score = Fmath.max(VoronoiRidgeSegment.earthMoversDistanceLeft(spc1_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist),
										VoronoiRidgeSegment.earthMoversDistanceLeft(spc2_normalized_complete_sndist_histogram,
																																		normalized_cross12_hist));
		ArrayUtils.multiplyArrayByScalar(sn_hist_cross12, -1.0f);
		ArrayUtils.addArrayIntoArray(spc1.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		ArrayUtils.addArrayIntoArray(spc2.getCompleteVRSSNDistHistogram(),sn_hist_cross12);
		hist_passer[0] = sn_hist_cross12;
		ArrayUtils.normalizeArraySumToOne(sn_hist_cross12,normalized_cross12_hist);
		hist_passer[1] = normalized_cross12_hist;
		return score;
		}

	/**
	 * Example: parent score 0.9 and own score 0.3 give 0.6; a root node gives 0.
	 */
	public float getNodeStability()
		{
		if (m_parent_cluster == null)
			{
			return 0;
			}
		// The both-zero test must come before the own-zero test, or BOZO_NODE_STABILITY would
		// never be returned.
		if ((m_score == 0) &&
				(m_parent_cluster.getScore() == 0))
			{
			return BOZO_NODE_STABILITY;
			}
		if (m_score == 0)
			{
			return UNDEFINABLY_HIGH_NODE_STABILITY;
			}
		return (float)(m_parent_cluster.getScore() - m_score);
		}

	/**
	 * Centroid coordinates set once by the constructor; getX and getY only widen them to double.
	 */
	float m_f_x;
	float m_f_y;

	public float getXf()
		{
		return m_f_x;
		}

	public double getX()
		{
		return (double)m_f_x;
		}

	public float getYf()
		{
		return m_f_y;
		}

	public double getY()
		{
		return (double)m_f_y;
		}
	
	/**
	 * Builds one candidate cluster for each linked pair of objects for which the comparator
	 * returns true for (bo1, bo2), so a pair rejected in one order can still be made from the
	 * other object's link list.
	 */
	public static DList returnInitialPairwiseSimpleClusterHypotheses(DList bo_list)
		{
		DList hypothesis_list = new DList();
		Enumeration iterator1 = bo_list.elements();
		while (iterator1.hasMoreElements())
			{
			BitmapObject bo1 = (BitmapObject)(iterator1.nextElement());
			Enumeration iterator2 = bo1.getVRSLinkedObjects().elements();
			while (iterator2.hasMoreElements())
				{
				BitmapObject bo2 = (BitmapObject)(iterator2.nextElement());
				if (PPDRoot.ms_ppdid_comparator.execute(bo1,bo2))
					{
					SimpleBitmapObjectProximityCluster sbopc = new SimpleBitmapObjectProximityCluster(bo1,bo2);
					hypothesis_list.add(sbopc);
					}
				}
			}
		return hypothesis_list;
		}

	/**
	 * Marks every support atom as owned by this cluster; sortCrossAndExternalVRSLinks and
	 * getNewClusterPartners rely on these marks, and each support object must implement
	 * ISimpleCluster for the cast to pass.
	 */
	public void tellSupportObjectsAboutNewTopLevelCluster()
		{
		Enumeration iterator = elements();
		while (iterator.hasMoreElements())
			{
			ISimpleCluster support_object = (ISimpleCluster)iterator.nextElement();
			support_object.setTopLevelSupportedCluster(this);
			}
		}
	
	/**
	 * Marks this cluster's atoms first, so that for each external link the end owned by this
	 * cluster can be recognized and the other end's top-level cluster taken as a partner; partners
	 * are listed once each, and contains makes this quadratic in the number of partners.
	 */
	public DList getNewClusterPartners()
		{
		Enumeration iterator = m_external_vrs_list.elements();
		DList partner_list = new DList();
		tellSupportObjectsAboutNewTopLevelCluster();
		while (iterator.hasMoreElements())
			{
			VoronoiRidgeSegment vrs = (VoronoiRidgeSegment)(iterator.nextElement());
			if (((BitmapObject)vrs.m_rco1).getTopLevelSupportedCluster() == this)
				{
				ISimpleCluster link_other_end_top_level_supported_cluster =
												((BitmapObject)vrs.m_rco2).getTopLevelSupportedCluster();
				if (!partner_list.contains(link_other_end_top_level_supported_cluster))
					{
					partner_list.add(link_other_end_top_level_supported_cluster);
					}
				} else if (((BitmapObject)vrs.m_rco2).getTopLevelSupportedCluster() == this)
					{
					ISimpleCluster link_other_end_top_level_supported_cluster =
								((BitmapObject)vrs.m_rco1).getTopLevelSupportedCluster();
					if (!partner_list.contains(link_other_end_top_level_supported_cluster))
						{
						partner_list.add(link_other_end_top_level_supported_cluster);
						}
					} else
						{
						DebugOutput.println("problem in getNewClusterPartners, vrs: "+vrs.toString()+
																" neither bo has this cluster "+toString()+" as top_level_supported_cluster bo1: "+((BitmapObject)vrs.m_rco1).toString()+" "+((BitmapObject)vrs.m_rco1).getTopLevelSupportedCluster().toString()+
																" bo2: "+((BitmapObject)vrs.m_rco2).toString()+" "+((BitmapObject)vrs.m_rco2).getTopLevelSupportedCluster().toString());
						}
			}
		return partner_list;
		}

	public DList getExternalVoronoiRidgeSegments()
		{
		return m_external_vrs_list;
		}

	/**
	 * A link counts as a cross link only when its two endpoints' top-level clusters are exactly
	 * isc1 and isc2 in either order; every other link stays external. Example: a link from an atom
	 * of isc1 to an atom of isc2 appears in both input lists and is added to the cross list once.
	 */
	public static DList[] sortCrossAndExternalVRSLinks(ISimpleCluster isc1,
																										 DList external_vrs_list1,
																										 ISimpleCluster isc2,
																										 DList external_vrs_list2)
		{
		DList cross_links = new DList();
		DList external_links = new DList();
		DList[] link_passer = new DList[2];
		Enumeration iterator = external_vrs_list1.elements();
		while (iterator.hasMoreElements())
			{
			VoronoiRidgeSegment vrs = (VoronoiRidgeSegment)iterator.nextElement();
			ISimpleCluster tl1 = ((BitmapObject)vrs.m_rco1).getTopLevelSupportedCluster();
			ISimpleCluster tl2 = ((BitmapObject)vrs.m_rco2).getTopLevelSupportedCluster();
			if (((tl1 == isc1) && (tl2 == isc2)) ||
					((tl1 == isc2) && (tl2 == isc1)))
				{
				cross_links.add(vrs);
				} else
					{
					external_links.add(vrs);
					}
			}
		// Only links from the second list are checked against what is already collected, so
		// duplicates inside the first list are not removed.
		iterator = external_vrs_list2.elements();
		while (iterator.hasMoreElements())
			{
			VoronoiRidgeSegment vrs = (VoronoiRidgeSegment)iterator.nextElement();
			ISimpleCluster tl1 = ((BitmapObject)vrs.m_rco1).getTopLevelSupportedCluster();
			ISimpleCluster tl2 = ((BitmapObject)vrs.m_rco2).getTopLevelSupportedCluster();
			if (((tl1 == isc1) && (tl2 == isc2)) ||
					((tl1 == isc2) && (tl2 == isc1)))
				{
				if (!cross_links.contains(vrs))
					{
					cross_links.add(vrs);
					}
				} else
					{
					if (!external_links.contains(vrs))
						{
						external_links.add(vrs);
						}
					}
			}
		link_passer[0] = cross_links;
		link_passer[1] = external_links;
		return link_passer;
		}

	/**
	 * Collects the objects linked to any member of bo_list that are not themselves in it, each
	 * once; both contains checks are linear, so the cost grows quadratically.
	 */
	public static DList getObjectsLinkedToObjectsInList(DList bo_list)
		{
		DList linked_object_list = new DList();
		Enumeration iterator1 = bo_list.elements();
		while (iterator1.hasMoreElements())
			{
			BitmapObject bo1 = (BitmapObject)(iterator1.nextElement());
			Enumeration iterator2 = bo1.getVRSLinkedObjects().elements();
			while (iterator2.hasMoreElements())
				{
				BitmapObject bo2 = (BitmapObject)(iterator2.nextElement());
				if (!bo_list.contains(bo2) &&
						!linked_object_list.contains(bo2))
					{
					linked_object_list.add(bo2);
					}
				}
			}
		return linked_object_list;
		}
	

	// Clustering properties

	public float[] getCompleteVRSSNDistHistogram()
		{
		return m_complete_vrs_sndist_histogram;
		}

	public float[] getNormalizedCompleteVRSSNDistHistogram()
		{
		return m_normalized_complete_vrs_sndist_histogram;
		}

	/**
	 * Needs both children non-null, which holds for the four merging constructors but not for the
	 * no-arg one.
	 */
	public void describe()
		{
		DebugOutput.println(toString()+
												" npts: "+getSupportSize()+
												" score: "+m_score+
												" child1: "+m_child1.toString()+
												" child2: "+m_child2.toString());
		}

	public String getPrintString()
		{
		return new String(" "+toString()+" n:"+getSupportSize()+" sc:"+m_score+" ");
		}

	public void describeRecursive(int down_to_level)
		{
		describeRecursive(down_to_level,down_to_level);
		}
	
	/**
	 * Indents 3 spaces per level below the start. Trace for (2,2): the root prints at indent 0, a
	 * cluster child prints at indent 3, and that child's cluster children are skipped (level 0
	 * returns) while its leaf children print at indent 6.
	 */
	public void describeRecursive(int down_to_level,int nlevels)
		{
		if (down_to_level == 0) { return; }
		int indent = (nlevels-down_to_level) * 3;
		indentN(indent);
		DebugOutput.println(toString()+" "+getSupportSize()+" "+m_score+" "+m_child1.toString()+" "+m_child2.toString());
		
		if (m_child1 instanceof SimpleBitmapObjectProximityCluster)
			{
			((SimpleBitmapObjectProximityCluster)m_child1).describeRecursive(down_to_level-1,nlevels);
			} else // simple node undoubtedly
				{
				indentN(indent + 3);
				DebugOutput.println(m_child1.toString());
				}
		if (m_child2 instanceof SimpleBitmapObjectProximityCluster)
			{
			((SimpleBitmapObjectProximityCluster)m_child2).describeRecursive(down_to_level-1,nlevels);
			} else // simple node undoubtedly
				{
				indentN(indent + 3);
				DebugOutput.println(m_child2.toString());
				}
		}
	
	public void describeFull()
		{
		describeFull(0);
		}
	
	/**
	 * No depth limit, so the recursion is as deep as the tree is tall.
	 */
	public void describeFull(int indent)
		{
		indentN(indent);
		DebugOutput.println(toString()+" "+getSupportSize()+" "+m_score+" "+m_child1.toString()+" "+m_child2.toString());

		if (m_child1 instanceof SimpleBitmapObjectProximityCluster)
			{
			((SimpleBitmapObjectProximityCluster)m_child1).describeFull(indent + 3);
			} else // simple node undoubtedly
				{
				indentN(indent + 3);
				DebugOutput.println(m_child1.toString());
				}
		if (m_child2 instanceof SimpleBitmapObjectProximityCluster)
			{
			((SimpleBitmapObjectProximityCluster)m_child2).describeFull(indent + 3);
			} else // simple node undoubtedly
				{
				indentN(indent + 3);
				DebugOutput.println(m_child2.toString());
				}
		}

	public static void indentN(int indent)
		{
		for (int i=0; i<indent; i++)
			{
			DebugOutput.print(" ");
			}
		}

	/**
	 * Collects in pre-order (this node, then child1's subtree, then child2's), including only
	 * cluster nodes and never leaf objects.
	 */
	public DList collectNonleafDescendents()
		{
		DList descendent_list = new DList();
		collectNonleafDescendentsAux(descendent_list);
		return descendent_list;
		}
	
	private void collectNonleafDescendentsAux(DList descendent_list)
		{
		if (this instanceof SimpleBitmapObjectProximityCluster)
			{
			descendent_list.add(this);
			} else {return;}
		if (m_child1 instanceof SimpleBitmapObjectProximityCluster)
			{
			((SimpleBitmapObjectProximityCluster)m_child1).collectNonleafDescendentsAux(descendent_list);
			}
		if (m_child2 instanceof SimpleBitmapObjectProximityCluster)
			{
			((SimpleBitmapObjectProximityCluster)m_child2).collectNonleafDescendentsAux(descendent_list);
			}
		}

	/**
	 * Uses strict >, so the root (stability 0) is kept only when the threshold is negative, and
	 * the sentinel values pass only when the threshold is lower still.
	 */
	public DList returnMostStableDescendents(float stability_threshold)
		{
		DList descendents = collectNonleafDescendents();
		DList stable_descendents = new DList();
		Enumeration iterator = descendents.elements();
		while (iterator.hasMoreElements())
			{
			SimpleBitmapObjectProximityCluster sc = (SimpleBitmapObjectProximityCluster)iterator.nextElement();
			if (sc.getNodeStability() > stability_threshold)
				{
				stable_descendents.add(sc);
				}
			}
		return stable_descendents;
		}

	public static SBOPC_NodeStabilityComparator node_stability_comparator = new SBOPC_NodeStabilityComparator();

	public DList returnDescendentsSortedByStability()
		{
		DList descendents = collectNonleafDescendents();
		Sorting.sort(descendents,node_stability_comparator);
		return descendents;
		}

	public static NodeScoreComparator node_score_comparator = new NodeScoreComparator();

	public DList returnDescendentsSortedByScore()
		{
		DList descendents = collectNonleafDescendents();
		descendents = collectNonleafDescendents();
		Sorting.sort(descendents,node_score_comparator);
		return descendents;
		}

	/**
	 * Starts from the parent, not this node, and climbs to the root, logging each ancestor; the
	 * list runs nearest-first and root-last. This node must have a parent, and every ancestor must
	 * be of this class for the casts to succeed.
	 */
	public DList gatherAncestors()
		{
		DList list = new DList();
		SimpleBitmapObjectProximityCluster sbopc = (SimpleBitmapObjectProximityCluster)getParent();
		list.add(sbopc);
		DebugOutput.println(sbopc.toString()+" "+sbopc.getSupportAtoms().size()+" "+sbopc.getScore()+" "+sbopc.getNodeStability());
		while (sbopc.getParent() != null)
			{
			sbopc = (SimpleBitmapObjectProximityCluster)(sbopc.getParent());
			list.add(sbopc);
			DebugOutput.println(sbopc.toString()+" "+sbopc.getSupportAtoms().size()+" "+sbopc.getScore()+" "+sbopc.getNodeStability());
			}
		return list;
		}

	// display code
	public static int CLUSTER_CENTER = 0;
	public static int CLUSTER_CENTER_AND_SUPPORT = 1;
	public static int HIERARCHY = 2;
	public static int BBOX = 3;

	/**
	 * Always draws a circle of radius 2 at the centroid and then adds detail for the given
	 * perspective; any other value draws the circle alone. The bounding box is rebuilt from the
	 * support atoms on every call.
	 */
	public Object show(long perspective, long render_spec)
		{
		s.viewCircle(getXf(),getYf(),(float)2.0,render_spec);
		if (perspective == CLUSTER_CENTER) {}
		else if (perspective == CLUSTER_CENTER_AND_SUPPORT)
			{
			SimpleCluster.walkDownViewLeaves(this,render_spec);
			}
		else if (perspective == HIERARCHY)
			{
			SimpleCluster.walkDownViewLineToLeaves(this,this,render_spec);
			}
		else if (perspective == BBOX)
			{
			BoundingBox bbox;
			bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
			bbox.view(0,render_spec);
			}
		return this;
		}

	/**
	 * Undoes show; it must be given the same perspective that show was given to remove the same
	 * extra drawing.
	 */
	public Object unShow(long perspective)
		{
		s.unViewCircle(getXf(),getYf(),(float)2.0);
		if (perspective == CLUSTER_CENTER) {}
		else if (perspective == CLUSTER_CENTER_AND_SUPPORT)
			{
			SimpleCluster.walkDownUnViewLeaves(this);
			}
		else if (perspective == HIERARCHY)
			{
		SimpleCluster.walkDownUnViewLineToLeaves(this,this);
			}
		else if (perspective == BBOX)
			{
			BoundingBox bbox;
			bbox = Geometry.unionOfBoundingBoxes(getSupportAtoms());
			bbox.unView(0);
			}
		return this;
		}


	}
