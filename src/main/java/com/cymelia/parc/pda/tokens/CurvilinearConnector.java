/*
 * Models a connector as one curvilinear graphic (a stroke) plus optional tail and head
 * terminators, and registers each part as a support object through RufObjectSupportRole. Static
 * helpers score strokes as candidate connectors from their length and turning and from the
 * arrowheads already linked to their end tokens. They turn strokes that pass a threshold into
 * connectors, and later attach newly found arrowheads to empty terminator slots and rescore.
 * Arrowheads are found through ArrowheadSupportRole relations on the stroke's end tokens, so those
 * relations must exist before building or tacking. Geometric queries are delegated to the graphic,
 * and support atoms are gathered from the graphic and both terminators.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Ellipse;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.ArrowheadSupportRole;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Every constructor sets m_b_atomic to false, so getDirectSupportObjects lists the graphic and
 * terminators rather than the connector itself unless atomicity is changed elsewhere.
 */
public class CurvilinearConnector extends RufConcreteObject
								  implements ICurvilinearObject, IAlternativeSupport, IScore {

	/**
	 * Leaves the graphic null, so the delegated curve queries below log a message and return their
	 * fallback values until a graphic is assigned.
	 */
	public CurvilinearConnector() {
		super();
		m_b_atomic = false;
	}

	/**
	 * Wraps an existing graphic and makes it a support object of this connector; m_score keeps the
	 * field default of 0 until rescore or the scoring constructor sets it.
	 */
	public CurvilinearConnector(ICurvilinearObject ico) {
		m_connector_graphic = ico;
		m_b_atomic = false;
		// make the graphic a support object 
		new RufObjectSupportRole((RufObject)ico, (RufObject)this);
	}

	public CurvilinearConnector(ICurvilinearObject ico, double score) {
		this(ico); // construct connector around connector graphic
		m_score = score; // set score of connector
	}

	/**
	 * A null terminator is skipped entirely: its field stays null and no support role is created
	 * for it, so getSupportAtoms and getDirectSupportObjects leave it out.
	 */
	public CurvilinearConnector(ICurvilinearObject co, 
								double score,
								ICurvilinearConnectorTerminator tail_terminator, // may be null 
								ICurvilinearConnectorTerminator head_terminator  // may be null
								) {
		super();
		m_connector_graphic = co;
		m_score = score;
		m_b_atomic = false;
		new RufObjectSupportRole((RufObject)co, (RufObject)this);
		if (tail_terminator != null) {
			m_tail_terminator = tail_terminator;
			new RufObjectSupportRole((RufObject)tail_terminator, (RufObject)this);
		}
		if (head_terminator != null) {
			m_head_terminator = head_terminator;
			new RufObjectSupportRole((RufObject)head_terminator, (RufObject)this);
		}
	}

    /**
     * Builds a fresh CurvilinearObject for the graphic; unlike the constructors that take an
     * existing object, no RufObjectSupportRole is created here and the score stays 0.
     */
    public CurvilinearConnector(CurveArray ca_init) {
		super();
		m_connector_graphic = new CurvilinearObject(ca_init);
		m_b_atomic = false;
	}

 	public CurvilinearConnector(CurveArray ca_init, 
								Pose pose_init,
								BoundingBox bbox_init,
								EndToken head_end_init,
								EndToken tail_end_init,
								Path path_init) {
		super();
		m_connector_graphic = new CurvilinearObject(ca_init, pose_init, bbox_init, head_end_init, tail_end_init, path_init);
		m_b_atomic = false;
	}

 	public CurvilinearConnector(CurveArray ca_init,
							   ConnectedFigure2 cf2,
							   BitmapObject  bitmap_object_counterpart
							   ) {
		super();
		m_connector_graphic = new CurvilinearObject(ca_init,
													cf2,
													bitmap_object_counterpart);
		m_b_atomic = false;
	}

	 public CurvilinearConnector(CurveArray ca_init,
								 BitmapObject  bitmap_object_counterpart
								) {
		super();
		m_connector_graphic = new CurvilinearObject(	ca_init, 
									bitmap_object_counterpart);
		m_b_atomic = false;
	}

	/**
	 * Same pattern for curve chain groups, connected figures and lists: a new CurvilinearObject
	 * becomes the graphic without a support role or score being set.
	 */
	public CurvilinearConnector(CurveChainGroup group) {
		super();
		m_connector_graphic = new CurvilinearObject(group);
		m_b_atomic = false;
	}

	public CurvilinearConnector(CurveChainGroup group, boolean b_share_ends_with_support) {
		m_connector_graphic = new CurvilinearObject(group, b_share_ends_with_support);
		m_b_atomic = false;
	}

	public CurvilinearConnector(DList co_list, boolean b_share_ends_with_support) {
		m_connector_graphic = new CurvilinearObject(co_list, b_share_ends_with_support);
		m_b_atomic = false;
	}

	public CurvilinearConnector(DList co_list) {
		m_connector_graphic = new CurvilinearObject(co_list);
		m_b_atomic = false;
	}

	public CurvilinearConnector(ConnectedFigure2 cf2) {
		m_connector_graphic = new CurvilinearObject(cf2);
		m_b_atomic = false;
	}

	public CurvilinearConnector(ConnectedFigure2 cf2, BitmapObject bitmap_object_counterpart) {
		m_connector_graphic = new CurvilinearObject(cf2, bitmap_object_counterpart);
		m_b_atomic = false;
	}

	public ICurvilinearObject getConnectorGraphic() {
		return m_connector_graphic;
	}

	public ICurvilinearConnectorTerminator getTailTerminator() {
		return(m_tail_terminator);
	}


	public void setTailTerminator(ICurvilinearConnectorTerminator tail_terminator) {
		m_tail_terminator = tail_terminator;
	}

	public ICurvilinearConnectorTerminator getHeadTerminator() {
		return(m_head_terminator);
	}

	public void setHeadTerminator(ICurvilinearConnectorTerminator head_terminator) {
		m_head_terminator = head_terminator;
	}

	public  double  getScore(){
		return m_score;
	}

	/**
	 * The score is recomputed from the graphic's end tokens and their arrowhead relations, not
	 * from the stored terminator fields, so a terminator set by hand counts only if its end token
	 * also carries the ArrowheadSupportRole.
	 */
	public void rescore() {
		m_score = penStrokeAsPossibleCurvilinearConnectorScore(getConnectorGraphic());
	} 

	/**
	 * m_tscore is a separate value from m_score; it starts at 0 and changes only through
	 * setTScore.
	 */
	public double getTScore() {
		return(m_tscore);
	}

	public void setTScore(double val) {
		m_tscore = val;
	}

	/**
	 * Each part's atom list is cloned before the lists are joined, so the result is built from
	 * copies rather than from the lists the parts hold. Atoms shared by the graphic and a
	 * terminator appear twice, because nothing removes duplicates.
	 */
	public DList getSupportAtoms() {
		DList res = (DList)((RufObject)m_connector_graphic).getSupportAtoms().clone();
		if (m_tail_terminator != null) {
			DList terminator_atoms = (DList)((RufObject)m_tail_terminator).getSupportAtoms().clone();
			res = Util.nappend(res,terminator_atoms);
		}
		if (m_head_terminator != null) {
			DList terminator_atoms = (DList)((RufObject)m_head_terminator).getSupportAtoms().clone();
			res = Util.nappend(res,terminator_atoms);
		}
		return res;
	}

	/**
	 * Builds a new list on each call through getSupportAtoms and orders it with the shared PPD id
	 * comparator, so two connectors with the same atoms yield lists in the same order.
	 */
	public DList getLexigraphicallySortedSupportAtoms() {
		DList support_atoms = getSupportAtoms();
		Sorting.sort(support_atoms,PPDRoot.ms_ppdid_comparator);
		return support_atoms;
	}

	/**
	 * For a non-atomic connector the order is graphic, then tail terminator, then head terminator,
	 * with null parts left out.
	 */
	public DList getDirectSupportObjects() {
		DList res = new DList();
		if (getIsAtomic()) {
			// an atomic connector is its own direct support
			res.add(this);
			return res;
		}
		if (m_connector_graphic != null) {
			res.add(m_connector_graphic);
		}
		if (m_tail_terminator != null) {
			res.add(m_tail_terminator);
		}
		if (m_head_terminator != null) {
			res.add(m_head_terminator);
		}
		return res;
	}

	/**
	 * Parts that are absent print as "none" instead of failing on a null toString.
	 */
	public void describe() {
		String cg_describe_string = "none";
		String tt_describe_string = "none";
		String ht_describe_string = "none";
		if (m_connector_graphic != null)
			cg_describe_string = ((PPDRoot)m_connector_graphic).toString();
		if (m_tail_terminator != null) 
			tt_describe_string = ((PPDRoot)m_tail_terminator).toString();
		if (m_head_terminator != null) 
			ht_describe_string = ((PPDRoot)m_head_terminator).toString();

		DebugOutput.println(toString() + " connector_graphic: " + cg_describe_string
															+ " tail_terminator: " + tt_describe_string
															+ " head_terminator: " + ht_describe_string
															+ " score: " + m_score
															);
	}

	/**
	 * One static flag shared by all instances; when set, the scoring methods print their
	 * intermediate values through DebugOutput.
	 */
	public  static boolean m_tell_connector_score = false;
	public static void setTellConnectorScore(boolean val) {
		m_tell_connector_score = val;
	}

	/**
	 * Gathers the end tokens of all strokes, links ends that may continue one another as extended
	 * paths, then groups chains using ico_list itself as the seeds. Unlike the two-list variant,
	 * it does not tell the results' support atoms about their roles.
	 */
	public static DList extendedGroupICOs(DList ico_list) {
		DList icos_ends_list = CurvilinearObject.gatherICOsEnds_dl(ico_list);
		SimpleEndLink.establishExtendedPathAssertionLinksForEnds(icos_ends_list);
		DList extended_cos_list = 
				CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeedsDL(ico_list,
											CurveChainGroup.extended_path_grouping_group_spec);
		return extended_cos_list;

	}

	/**
	 * The end links are made over all of ico_list, but grouping starts only from seed_ico_list.
	 * Afterwards each result's support atoms are told about their support roles.
	 */
	public static DList extendedGroupICOs(DList ico_list, DList seed_ico_list) {
		DList icos_ends_list = CurvilinearObject.gatherICOsEnds_dl(ico_list);
		SimpleEndLink.establishExtendedPathAssertionLinksForEnds(icos_ends_list);
		DList extended_cos_list = CurvilinearObject.buildCurvilinearObjectsByCurveChainGroupingFromSeeds(ico_list,
																							seed_ico_list,
											CurveChainGroup.extended_path_grouping_group_spec);
		RufObject.tellROsSupportAtomsAboutTheirSupportRoles(extended_cos_list);
		return extended_cos_list;
	}

	/**
	 * The output keeps the order of the input, and the score given to each connector already
	 * includes any arrowhead contributions. If an end has several ArrowheadSupportRole relations,
	 * only the first in the OrderedSet's enumeration is used; a null set means that end has no
	 * arrowhead and its terminator stays null.
	 */
	public static DList returnPossibleCurvilinearConnectors(DList ico_list, double score_threshold) {
		ICurvilinearObject ico;
		Enumeration iterator = ico_list.elements();
		DList cc_list = new DList();
		iterator = ico_list.elements();
		while (iterator.hasMoreElements()) {
			ico = (ICurvilinearObject)iterator.nextElement();
			double score = penStrokeAsPossibleCurvilinearConnectorScore(ico);
			// curves scoring below score_threshold are not turned into connectors
			{
				Arrowhead tail_arrowhead = null;
				Arrowhead head_arrowhead = null;
				if (score >= score_threshold) {
					EndToken tail_end = ico.getTailEnd();
					OrderedSet os_arrowhead_support_roles = tail_end.getRelationsOfType("ArrowheadSupportRole");
					if (os_arrowhead_support_roles != null) {
						ArrowheadSupportRole arrowhead_support_role = (ArrowheadSupportRole)os_arrowhead_support_roles.elements().nextElement();
						tail_arrowhead = (Arrowhead)arrowhead_support_role.getSupportedObject();
					}
					EndToken head_end = ico.getHeadEnd();
					os_arrowhead_support_roles = head_end.getRelationsOfType("ArrowheadSupportRole");
					if (os_arrowhead_support_roles != null) {
						ArrowheadSupportRole arrowhead_support_role = (ArrowheadSupportRole)os_arrowhead_support_roles.elements().nextElement();
						head_arrowhead = (Arrowhead)arrowhead_support_role.getSupportedObject();
					}
					CurvilinearConnector cc = new CurvilinearConnector(ico,score,tail_arrowhead,head_arrowhead);
					// Registers the new connector with its support atoms so they know which object
					// they support.
					cc.tellSupportAtomsAboutTheirSupportRoles();
					cc_list.add(cc);
				}
			}
		}
		return cc_list;
	}

	/**
	 * Caps the geometry part of the score: even a perfectly long, barely turning stroke adds at
	 * most 0.5 before arrowheads are counted.
	 */
	public static double m_cc_base_score = 1/2d;
   /**
    * Length and turning are each mapped linearly into [0,1] and multiplied with the base score,
    * and then a quarter of each end's arrowhead score is added. For example, length 62.5 gives
    * (62.5-25)/75 = 0.5 and turn 7 gives cost (7-4)/6 = 0.5, so turning_score is 0.5 and geometry
    * is 0.5*0.5*0.5 = 0.125. A head arrowhead scoring 0.8 then adds 0.2, for a total of 0.325. A
    * stroke of length 25 or less, or with turning of 10 or more, gets geometry 0 and scores only
    * through arrowheads.
    */
   public static double penStrokeAsPossibleCurvilinearConnectorScore(ICurvilinearObject ico) {
		float nice_length = 100;
		float barely_long_enough_length = 25;
		float okay_turning = 4;
		float way_too_much_turning = 10;
		double t_arrowhead_score = 0;
		double h_arrowhead_score = 0;
        double length_score = Fmath.max(0,Fmath.min(1,(ico.getCurveLength() - barely_long_enough_length)/(nice_length- barely_long_enough_length)));
		double turning_cost = Fmath.max(0,Fmath.min(1,(ico.getTurnAmount() - okay_turning)/(way_too_much_turning - okay_turning)));
		double turning_score = 1 - turning_cost;
		double geometry_score = m_cc_base_score * length_score * turning_score;
		EndToken tail_end = ico.getTailEnd();
		OrderedSet os_arrowhead_support_roles = tail_end.getRelationsOfType("ArrowheadSupportRole");
		if (os_arrowhead_support_roles != null) {
			ArrowheadSupportRole arrowhead_support_role = (ArrowheadSupportRole)os_arrowhead_support_roles.elements().nextElement();
			Arrowhead arrowhead = (Arrowhead)arrowhead_support_role.getSupportedObject();
			t_arrowhead_score = .25 * arrowhead.getScore();
		}
		EndToken head_end = ico.getHeadEnd();
		os_arrowhead_support_roles = head_end.getRelationsOfType("ArrowheadSupportRole");
		if (os_arrowhead_support_roles != null) {
			ArrowheadSupportRole arrowhead_support_role = (ArrowheadSupportRole)os_arrowhead_support_roles.elements().nextElement();
			Arrowhead arrowhead = (Arrowhead)arrowhead_support_role.getSupportedObject();
			h_arrowhead_score = .25 * arrowhead.getScore();
		}
		double score = geometry_score + t_arrowhead_score + h_arrowhead_score;
		if (m_tell_connector_score) {
			DebugOutput.println(   "length: " + ico.getCurveLength()
									+ " length_score: " + length_score
									+ " turn_amount: " + ico.getTurnAmount()
									+ " turning_score: " + turning_score
									+ " t_arrowhead_score: " + t_arrowhead_score
									+ " h_arrowhead_score: " + h_arrowhead_score
									+ " score: " + score);
		}
		return score;
	}

	/**
	 * Returns the qualifying strokes themselves, keeping input order; unlike
	 * returnPossibleCurvilinearConnectors it creates no connector objects and no support roles. A
	 * score equal to min_score passes.
	 */
	public static DList
		filterICOsByPossibleCurvilinearConnectorScore(	DList ico_list,
													double min_score) {
		DList ok_list = new DList();
		Enumeration iterator = ico_list.elements();
		while (iterator.hasMoreElements()) {
			ICurvilinearObject ico = (ICurvilinearObject)iterator.nextElement();
			double score = penStrokeAsPossibleCurvilinearConnectorScore(ico); 
			if (score >= min_score) {
				ok_list.add(ico);
			}
		}
		return ok_list;
	}

	//
	// scores how well a connector end points toward an ellipse,
	// combining the projection distance and the distance to the ellipse
	//
	public static double connectorEndPointingToEllipseScore(EndToken end, Ellipse ellipse) {
		double score = 0;
		if (ellipse == null) 
			return 0;
		// The end point is compared against the point on the ellipse nearest to it.
		OrientedPoint end_loc = end.getLoc();
		OrientedPoint nearest_op = ellipse.approximatePointOnEllipseNearestPoint(end_loc);
		// dir comes from atan2 of the end's vertical offset from the ellipse centre and the
		// horizontal offset of the nearest point from the centre.
		double dir = Fmath.atan2(end_loc.getYf() - ellipse.getCenterY(),(ellipse.getCenterX() - nearest_op.getXf()));
		// dor is the absolute difference between the end's orientation and dir after dir has been
		// adjusted by Geometry.straightenOutOrientation relative to that orientation.
		double dor = Fmath.abs(end.getEndpointOrientation() - Geometry.straightenOutOrientation(dir,end.getEndpointOrientation()));
		// An end turned more than about a quarter turn (π/2) from dir scores 0 at once, before any
		// distances are computed.
		if (Fmath.abs(dor) > 1.5707963705062866) {
			score = 0;
			if (m_tell_connector_score) {
				DebugOutput.println("dir: " + dir
								  + " end_or:" + end.getEndpointOrientation()
								  + " dor: " + dor
								  + " score: " + score);
			}
			return score;
		}
		// The projection cost is the distance from the nearest ellipse point to the line through
		// the oriented end point, measured against the minor radius and capped at 1; a distance of
		// half the minor radius gives cost 0.5.
		double proj_dist = Geometry.pointToLineDistance(end_loc,nearest_op);
		double proj_dist_cost = Fmath.min(1,(proj_dist/ellipse.getMinorRadius()));
		if (m_tell_connector_score) {
			// The nearest point is shown only while the debug flag is set.
			nearest_op.view();
		}
		double dist = Geometry.twoPointDistance(end_loc,nearest_op);
	    // elr is the ellipse's radius in the direction of the nearest point, taken as the distance
	    // from the centre to that point.
	    double elr = (float)Geometry.twoPointDistance(ellipse.getCenterX(), ellipse.getCenterY(), nearest_op.getXf(), nearest_op.getYf());
		float procrustean_bed_frac = (float) 1/4;
		// An end lying within half of that radius of the centre is treated as inside the ellipse
		// and scores 0.
		if (Geometry.twoPointDistance(end_loc.getXf(), end_loc.getYf(), ellipse.getCenterX(), ellipse.getCenterY()) < elr * 0.5)
			return 0;
		// The first quarter of elr is free, and distance beyond it is measured in units of elr.
		// With elr 40 and dist 30, the ratio is (30-10)/40 = 0.5, so dist_cost is 0.5; together
		// with a projection cost of 0.5 the score is 0.5*0.5 = 0.25.
		double dist_ratio = Fmath.max(0, dist - elr * procrustean_bed_frac)/elr;
		double dist_cost = Fmath.max(0,Fmath.min(1,dist_ratio));
		score = (1 - proj_dist_cost) * (1 - dist_cost);
		if (m_tell_connector_score)
			DebugOutput.println(   "proj_dist: " + Util.truncateDoubleString(proj_dist,2) 
									+ " proj_dist_cost: " + proj_dist_cost
									+ " dist: " + dist
									+ " dist_ratio: " + dist_ratio
									+ " dist_cost: " + dist_cost
									+ " score: " + score);
		return score;
	}

	/**
	 * Compares every arrowhead with every connector and fills only empty terminator slots. A slot
	 * is filled when the first arrowhead supported by that end token is this same object, compared
	 * by identity. Slots that are already filled are never replaced.
	 */
	public static void 
		tackNewArrowheadsOntoCurvilinearConnectors(DList cc_list, DList arrowhead_list) {
		Arrowhead arrowhead;
		Enumeration ah_iterator = arrowhead_list.elements();
		while (ah_iterator.hasMoreElements()) {
			arrowhead  = (Arrowhead)ah_iterator.nextElement();
			arrowhead.getShaft();
			Enumeration cc_iterator = cc_list.elements();
			while (cc_iterator.hasMoreElements()) {
				CurvilinearConnector cc = (CurvilinearConnector)cc_iterator.nextElement();
				boolean b_rescore_cc = false;
				// if the tail has no terminator yet, attach this arrowhead
				// when it is the one supported by the tail end
				if (cc.getTailTerminator() == null) {
					ICurvilinearObject connector_graphic = cc.getConnectorGraphic();
					EndToken tail_end = connector_graphic.getTailEnd();
					OrderedSet os_arrowhead_support_roles = tail_end.getRelationsOfType("ArrowheadSupportRole");
					if (os_arrowhead_support_roles != null) {
						ArrowheadSupportRole arrowhead_support_role = (ArrowheadSupportRole)os_arrowhead_support_roles.elements().nextElement();
						Arrowhead tail_arrowhead = (Arrowhead)arrowhead_support_role.getSupportedObject();
						if (tail_arrowhead == arrowhead) {
							cc.setTailTerminator(arrowhead);
							// Makes the arrowhead a support object of the connector, matching what
							// the four-argument constructor does for terminators.
							new RufObjectSupportRole((RufObject)arrowhead, (RufObject)cc);
							b_rescore_cc = true;
						}
					}
				}
				if (cc.getHeadTerminator() == null) {
					ICurvilinearObject connector_graphic = cc.getConnectorGraphic();
					EndToken head_end = connector_graphic.getHeadEnd();
					OrderedSet os_arrowhead_support_roles = head_end.getRelationsOfType("ArrowheadSupportRole");
					if (os_arrowhead_support_roles != null) {
						ArrowheadSupportRole arrowhead_support_role = (ArrowheadSupportRole)os_arrowhead_support_roles.elements().nextElement();
						Arrowhead head_arrowhead = (Arrowhead)arrowhead_support_role.getSupportedObject();
						if (head_arrowhead == arrowhead) {
							cc.setHeadTerminator(arrowhead);
							new RufObjectSupportRole((RufObject)arrowhead, (RufObject)cc);
							b_rescore_cc = true;
						}
					}
				}
				// Rescoring at most once per arrowhead and connector pair, even when both ends
				// matched, lets the new arrowheads' quarter-score contributions into m_score.
				if (b_rescore_cc) {
					cc.rescore();
				}
			}
		}
	}

	//
	// ICurvilinearObject delegated methods
	//

	public EndToken getTailEnd() {
		// Since the field is declared as ICurvilinearObject, the instanceof test fails only when
		// the graphic is null. In that case every delegated query logs and returns a fallback:
		// null for objects, -1000 for lengths and turn amounts, false for predicates.
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getTailEnd();
		} else {
			DebugOutput.println(toString() + ".getTailEnd()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return null;
		}
	}

	public EndToken getHeadEnd() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getHeadEnd();
		} else {
			DebugOutput.println(toString() + ".getHeadEnd()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return null;
		}
	}

	public Path getPath() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getPath();
		} else {
			DebugOutput.println(toString() + ".getPath()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return null;
		}
	}

	public float getCurveLength() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getCurveLength();
		} else {
			DebugOutput.println(toString() + ".getCurveLength()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return -1000f;
		}
	}

	public boolean curveIsEssentiallyClosedP() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.curveIsEssentiallyClosedP();
		} else {
			DebugOutput.println(toString() + ".getCurveIsEssentiallyClosedP()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return false;
		}
	}

	public CurveArray getCurveArray() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getCurveArray();
		} else {
			DebugOutput.println(toString() + ".getCurveArray()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return null;
		}
	}

	public float[] getPathOrientationArray() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getPathOrientationArray();
		} else {
			DebugOutput.println(toString() + ".getPathOrientationArray()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return null;
		}
	}

	public float getTurnAmount() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.getTurnAmount();
		} else {
			DebugOutput.println(toString() + ".getTurnAmount()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return -1000f;
		}
	}

	public boolean clearCornerCW_p() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.clearCornerCW_p();
		} else {
			DebugOutput.println(toString() + ".clearCornerCW_p()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return false;
		}
	}

	public boolean clearCornerCCW_p() {
		if (m_connector_graphic instanceof ICurvilinearObject) {
			return m_connector_graphic.clearCornerCCW_p();
		} else {
			DebugOutput.println(toString() + ".clearCornerCCW_p()"
						   + " but m_connector_graphic "
						   + m_connector_graphic 
						   + " is not an ICurvilinearObject");
			return false;
		}
	}

	//
	// IAlternativeSupport delegated methods
	//


	public void swapRoleSpecificFormalityRelations(RufObject ref_ro,
										   		   RufObject alt_ro) {
		// The log line calls toString on ref_ro, alt_ro and the graphic, so all three must be
		// non-null or this throws before any swap happens.
		DebugOutput.println(toString() + " swapRoleSpecificFormalityRelations("
									   + ref_ro.toString() + ", "
									   + alt_ro.toString()
									   + ") m_connector_graphic: " +  m_connector_graphic.toString());
		// Fields are checked in the order graphic, head, tail, and only the first identical one is
		// replaced. Support roles are not changed here; swapAtomicSupportForAlternativeFormality
		// handles those.
		if (ref_ro == m_connector_graphic) {
			DebugOutput.println(" yes ref_ro is m_connector_graphic");
			m_connector_graphic = (ICurvilinearObject)alt_ro;
		} else if (ref_ro == m_head_terminator) {
			m_head_terminator = (ICurvilinearConnectorTerminator) alt_ro;
		} else if (ref_ro == m_tail_terminator) {
			m_tail_terminator = (ICurvilinearConnectorTerminator) alt_ro;
		}
	}

	public void
		swapAtomicSupportForAlternativeFormality(DList obsolete_support_atoms,
												 DList new_support_atoms) {
		// The support list is updated first, then each obsolete atom loses its
		// RufObjectSupportRole and selectable link to this connector, and each new atom gains
		// both. Every element of either list must be a RufConcreteObject or the casts below fail.
		m_supportl_atoms.removeSupportObjects(obsolete_support_atoms);
		m_supportl_atoms.append(new_support_atoms);
		Enumeration iterator = obsolete_support_atoms.elements();
		RufConcreteObject obsolete_support_atom;
		while (iterator.hasMoreElements()) {
			obsolete_support_atom = (RufConcreteObject)iterator.nextElement();
			obsolete_support_atom.removeSupportRoleForObject("RufObjectSupportRole",
															 this);
			obsolete_support_atom.removeSelectable(this);
		}
		iterator = new_support_atoms.elements();
		RufConcreteObject new_support_atom;
		while (iterator.hasMoreElements()) {
			new_support_atom = (RufConcreteObject)iterator.nextElement();
			new RufObjectSupportRole(new_support_atom, this);
			new_support_atom.addSelectable(this);
		}
	}

	// affine transformation interface

	public void translate(float f_x, float f_y){
      // These affine operations only log a message: the connector's graphic and terminators stay
      // untouched, and the no-argument getDefaultPivotCenter returns null.
      DebugOutput.println("translate(float f_x, float f_y) not implemented for " + this.toString());
	}
   
	public void rotate(float f_dorientation, Point pivot){
     DebugOutput.println("rotate(float f_dorientation, Point pivot) not implemented for " + this.toString());
	}


	public void scale(float f_magFactor, Point center){
     DebugOutput.println("scale(float f_magFactor, Point center) not implemented for " + this.toString());
	}

	public void getDefaultPivotCenter(Point pivot){
     DebugOutput.println("getDefaultPivotCenter(Point pivot) not implemented for " + this.toString());
	}

	public Point getDefaultPivotCenter(){
     DebugOutput.println("getDefaultPivotCenter() not implemented for " + this.toString());
		return null;
	}

	public void applyMatrixTransform(Matrix transform){
     DebugOutput.println("applyMatrixTransform(Matrix transform) not implemented for " + this.toString());
	}


	// instance variables
	public ICurvilinearObject m_connector_graphic;
	/**
	 * A null terminator means that end has none; returnPossibleCurvilinearConnectors and
	 * tackNewArrowheadsOntoCurvilinearConnectors set arrowheads here.
	 */
	public ICurvilinearConnectorTerminator m_tail_terminator = null;
	public ICurvilinearConnectorTerminator m_head_terminator = null;
	/**
	 * Holds the constructor-supplied score or the result of the last rescore, and defaults to 0
	 * otherwise.
	 */
	public double m_score;
	public double m_tscore = 0;
    /**
     * Fixed serialization id, so serialized connectors stay readable as long as the field layout
     * is compatible.
     */
    static final long serialVersionUID = -8780452737652525278L;
}
