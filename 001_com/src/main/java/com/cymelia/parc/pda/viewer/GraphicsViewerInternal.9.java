package com.cymelia.parc.pda.viewer;
import com.cymelia.parc.pda.beliefNetworks.BasicBPMRFNode;
import com.cymelia.parc.pda.beliefNetworks.InteriorContourMRFNode;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.graphlattice03.ModelJunctionDataGraph;
import com.cymelia.parc.pda.graphlattice09.GraphLatticeNode;
import com.cymelia.parc.pda.graphlattice09.GraphNodeMapping;
import com.cymelia.parc.pda.graphlattice09.ModelRectilinearJunctionDataGraph;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.ModelCurvilinearObject;
import com.cymelia.parc.pda.matching2.aor.ModelEndToken;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.matching2.aor.ModelPolygon;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * Each view overload draws one model type and returns the object it was given. Every overload is
 * synchronized and brackets its drawing between modeSet and modeUnSet.
 */
public class GraphicsViewerInternal extends Viewer
{

	// **************
	// ModelPolygon
	// **************

	synchronized public Object view(ModelPolygon aModelPolygon, long l_perspective, long l_mode)
			throws ViewingException
		{
			try
			{
				Graphics	g = getGraphics();
				modeSet(aModelPolygon, l_mode);
		
				int	i_xj = scaleToZoom(aModelPolygon.getXLoc());
				int	i_yj = scaleToZoom(aModelPolygon.getYLoc());
				// A 4 by 4 oval is centred on the polygon location.
				g.drawOval(i_xj-2, i_yj-2, 4, 4);
				
				// Perspective 0 or any value with bit 0x2000 draws the parts with perspective 0.
				// Only the exact value 4096 draws the supporting slots, and any other value draws
				// just the centre mark.
				if (l_perspective == 0 || (l_perspective & 0x2000L) != 0)
				{
					Enumeration	iterator = aModelPolygon.m_mco_list.elements();
					while (iterator.hasMoreElements())
					{
						ModelCurvilinearObject	mco = (ModelCurvilinearObject)iterator.nextElement();
						view(mco, 0, l_mode);
					}
			
					iterator = aModelPolygon.m_mj_list.elements();
					while (iterator.hasMoreElements())
					{
						ModelJunction	mj = (ModelJunction)iterator.nextElement();
						view(mj, 0, l_mode);
						
						// A line joins each junction end's termination point, taken
						// m_mj_end_view_length out, to the matching end token.
						for (int end_i = 0; end_i < mj.m_i_degree; end_i++)
						{
							Point	end_termination_view_point = mj.modelEndTerminationViewPoint(end_i, m_mj_end_view_length);
							i_xj = scaleToZoom(end_termination_view_point.getXf());
							i_yj = scaleToZoom(end_termination_view_point.getYf());
						
							int	i_xe = scaleToZoom(mj.m_met_array[end_i].getXLoc());
							int	i_ye = scaleToZoom(mj.m_met_array[end_i].getYLoc());
							g.drawLine(i_xj, i_yj, i_xe, i_ye);
						}
					}
					
					iterator = aModelPolygon.m_met_list.elements();
					while (iterator.hasMoreElements())
					{
						ModelEndToken	met = (ModelEndToken)iterator.nextElement();
						view(met, 0, l_mode);
					}
				}
				else
				if (l_perspective == 4096L)
				{
					Enumeration	iterator = aModelPolygon.getSupportingModelSlots().elements();
					while (iterator.hasMoreElements())
					{
						IModelSlot	ms = (IModelSlot)iterator.nextElement();
						view(ms, l_perspective, l_mode);
					}
				}
				
				modeUnSet(l_mode);
				
			} finally {releaseGraphics();}

			return aModelPolygon;
		}


	// ***************************
	// GraphLatticeNode
	// ***************************


	synchronized public Object view(GraphLatticeNode aGraphLatticeNode,
									long l_perspective, long l_mode)
			throws ViewingException
		{
			if (aGraphLatticeNode == null)
			{
				DebugOutput.println("null graphLatticeNode");
				return null;
			}
	
			// For perspective 0x100000, only a circle whose diameter is the pose width is drawn,
			// and the bounding box is taken from the pose. Every other perspective takes the box
			// from the mapped subgraph.
			if (l_perspective == 1048576L)
			{
				// draw a circle at the node pose location
				Pose	pose = aGraphLatticeNode.m_pose;
				aGraphLatticeNode.m_bbox = pose.getPoseBoundingBox();
				try
				{
					Graphics	g = getGraphics();
		
					float	f_radius = pose.getWidth()/2.0f;
					float	f_rectX = pose.getXf()-f_radius;
					float	f_rectY = pose.getYf()-f_radius;
					float	f_widthHeight = 2.0f*f_radius;
			
					modeSet(aGraphLatticeNode, l_mode);
		
					g.drawOval(	scaleToZoom(f_rectX), 
								scaleToZoom(f_rectY), 
								scaleToZoom(f_widthHeight), 
								scaleToZoom(f_widthHeight));
			
					modeUnSet(l_mode);
				}
				finally {releaseGraphics();}
		
				return aGraphLatticeNode;
			}
			
			ModelRectilinearJunctionDataGraph mapped_DG = aGraphLatticeNode.m_reference_MRJDG_subgraph;
			
			if (mapped_DG == null)
			{
				DebugOutput.println("null mapped_DataGraph");
				// Degree-1 nodes have no mapped subgraph, so they are only described.
				if (aGraphLatticeNode.m_degree == 1)
				{
					DebugOutput.println("primitive type nodes");
					aGraphLatticeNode.describe();
				}
				return aGraphLatticeNode;
			}
			else
				aGraphLatticeNode.m_bbox = ((ModelRectilinearJunctionDataGraph)aGraphLatticeNode.m_reference_MRJDG_subgraph).m_bbox;


			try
			{
				// The returned Graphics is unused here. The call pairs with releaseGraphics in the
				// finally block while the data graph draws itself.
				getGraphics();
				
				modeSet(aGraphLatticeNode, l_mode);
		
				// have data graph do the job.
				mapped_DG.view(l_perspective, l_mode);
		
				modeUnSet(l_mode);
			}
			finally {releaseGraphics();}
	
			return aGraphLatticeNode;
		}
	
	// ****************************
	// ModelJunctionDataGraph
	// ****************************


	synchronized public Object view(ModelJunctionDataGraph aModelJunctionDataGraph,
									long l_perspective,
									long l_mode
									)
			throws ViewingException
		{
			ModelJunction[]	mj_array = aModelJunctionDataGraph.getModelJunctionArray();
			if (mj_array == null) return aModelJunctionDataGraph;
	
	
			try
			{
				Graphics	g = getGraphics();
	
				modeSet(aModelJunctionDataGraph, l_mode);
		
				// The loop bound comes from getNumMJNodes, not from the array length, so the array
				// must hold at least that many junctions.
				int	num_model_mjs = aModelJunctionDataGraph.getNumMJNodes();
	
	
				// draw the model junctions.
				for (int gln_mj_i = 0; gln_mj_i < num_model_mjs; gln_mj_i++)
				{
					ModelJunction	mj = mj_array[gln_mj_i];
					view(mj, l_perspective, l_mode);
					
					// make links.
					for (int mj_end = 0; mj_end < mj.m_i_degree; mj_end++)
					{
						// end termination point of this junction end
						Point	end_termination_view_point = mj.modelEndTerminationViewPoint(mj_end, m_mj_end_view_length);
						int	i_mj_x = scaleToZoom(end_termination_view_point.getXf());
						int	i_mj_y = scaleToZoom(end_termination_view_point.getYf());
			
						// get the outboard modelJunction and end linked to this end.
						int	outboard_mj_i = aModelJunctionDataGraph.m_link_array[gln_mj_i][mj_end*2];
						int	outboard_mj_end = aModelJunctionDataGraph.m_link_array[gln_mj_i][mj_end*2+1];
		
						ModelJunction	outboard_mj = mj_array[outboard_mj_i];
						end_termination_view_point = outboard_mj.modelEndTerminationViewPoint(outboard_mj_end, m_mj_end_view_length);
						int	i_omj_x = scaleToZoom(end_termination_view_point.getXf());
						int	i_omj_y = scaleToZoom(end_termination_view_point.getYf());
			
						g.drawLine(i_mj_x, i_mj_y, i_omj_x, i_omj_y);
					}
				}
	
				modeUnSet(l_mode);
				return aModelJunctionDataGraph;

			}	
			finally {releaseGraphics();}
		}

	synchronized public Object view(ModelRectilinearJunctionDataGraph aMRJDG,
									long l_perspective,
									long l_mode
									)
			throws ViewingException
		{
			if (aMRJDG.m_mrj_array == null)
			{
				DebugOutput.println("null mrj array - view MRJDG");
				return aMRJDG;
			}
			
			try
			{
				Graphics	g = getGraphics();
	
				int	num_model_mjs = aMRJDG.getJunctionCount();
	
				// draw the links between the model junctions.
				modeSet(aMRJDG, 0L);
		
				// Each rectilinear junction has four link slots, and -1 marks an empty slot. Links
				// are drawn first with mode 0, so the junctions drawn afterwards with l_mode lie
				// on top.
				for (int mrj_index = 0; mrj_index < num_model_mjs; mrj_index++)
					for (int i = 0; i < 4; i++)
						if (aMRJDG.m_link_array[mrj_index][i] != -1)
						{
							ModelRectilinearJunction	this_mrj = aMRJDG.m_mrj_array[mrj_index];
							int	partner_mrj_index = aMRJDG.m_link_array[mrj_index][i];
							ModelRectilinearJunction	partner_mrj = aMRJDG.m_mrj_array[partner_mrj_index];
							
							g.drawLine(	scaleToZoom(this_mrj.getMappedXLoc()),
										scaleToZoom(this_mrj.getMappedYLoc()),
										scaleToZoom(partner_mrj.getMappedXLoc()),
										scaleToZoom(partner_mrj.getMappedYLoc()));
						}
				modeUnSet(0L);
		
				modeSet(aMRJDG, l_mode);
				
				for (int mrj_index = 0; mrj_index < num_model_mjs; mrj_index++)
				{

					ModelRectilinearJunction	mrj = aMRJDG.m_mrj_array[mrj_index];
					
					MatchableRectilinearJunctionObject	mrjo = mrj.m_mapped_matchable_rect_junction_object;

					// this draws the junctions.					
					mrjo.view(l_perspective, l_mode);
				}
				modeUnSet(l_mode);

				return aMRJDG;

			}			
			finally {releaseGraphics();}
		}
	
	
	// ****************************
	// GraphNodetoDataMapping
	// ****************************

	synchronized public Object view(GraphNodeMapping aGraphNodetoDataMapping,
									long l_perspective,
									long l_mode
									)
			throws ViewingException
		{
			try
			{
				Graphics	g = getGraphics();
				Graphics2D	g2d = (Graphics2D) g;
				// The two-pixel stroke is set on the shared Graphics and is not reset here.
				g2d.setStroke(m_width2_stroke);
	
				modeSet(aGraphNodetoDataMapping, l_mode);
				
				ModelRectilinearJunctionDataGraph	data_graph = aGraphNodetoDataMapping.m_data_graph;
				int[]	gln_to_dg_mapping = aGraphNodetoDataMapping.m_gln_to_dg_mapping;
				
				// Each lattice node index maps to a junction index in the data graph, and each
				// mapped junction draws itself.
				for (int gln_index = 0; gln_index < gln_to_dg_mapping.length; gln_index++)
				{
					int	dg_index = gln_to_dg_mapping[gln_index];
					ModelRectilinearJunction	mrj = data_graph.m_mrj_array[dg_index];
					MatchableRectilinearJunctionObject	mrjo = mrj.m_mapped_matchable_rect_junction_object;
					
					// this draws the mapped junctions.					
					mrjo.view(l_perspective, l_mode);
				}

				modeUnSet(l_mode);

				return aGraphNodetoDataMapping;
			}
			finally {releaseGraphics();}

		}
	
	// ****************************
	// BasicBPMRFNode
	// ****************************


	public static double msd_draw_arc_straight_extent = 0.06;
	 
	public BasicStroke	m_width2_stroke = new BasicStroke(2.0f);

	/**
	 * This end length is static, so it is shared by every viewer that draws junction ends.
	 */
	public static float	m_mj_end_view_length = 5.0f;

	synchronized public Object view(BasicBPMRFNode aBasicBPMRFNode,
									long l_perspective, 
									long l_mode)
			throws ViewingException
		{
			int i_x = scaleToZoom(aBasicBPMRFNode.getXLoc());
			int i_y = scaleToZoom(aBasicBPMRFNode.getYLoc());

			try
			{
				Graphics	g = getGraphics();

				modeSet(aBasicBPMRFNode, l_mode);

				FontMetrics	fMetrics = g.getFontMetrics();
				String	str_label = aBasicBPMRFNode.toString();
				Rectangle2D	rect_stringBounds = fMetrics.getStringBounds(str_label, g);
				int	i_stringWidth = (int)rect_stringBounds.getWidth();
				// The node label is centred horizontally 5 pixels above the location, and the
				// belief vector 5 pixels below it.
				int	i_xdr = i_x-i_stringWidth/2;
				int	i_ydr = i_y-5;
				g.drawString(str_label, i_xdr, i_ydr);

				str_label = aBasicBPMRFNode.beliefVectorToString();
				rect_stringBounds = fMetrics.getStringBounds(str_label, g);
				i_stringWidth = (int)rect_stringBounds.getWidth();
				i_xdr = i_x-i_stringWidth/2;
				i_ydr = i_y+5;
				g.drawString(str_label, i_xdr, i_ydr);


				// draw bounding oval.
				i_xdr = i_x-(i_stringWidth+20)/2;
				
				g.drawOval(i_xdr, i_y-20, i_stringWidth+20, 40);

				modeUnSet(l_mode);
			}
			finally {releaseGraphics();}
			
			return aBasicBPMRFNode;
		}

	// ****************************
	// InteriorContourMRFNode
	// ****************************


	synchronized public Object view(InteriorContourMRFNode aContourInteriorMRFNode,
									long l_perspective, 
									long l_mode)
			throws ViewingException
		{
		
			Arc	arc = aContourInteriorMRFNode.getArc();

			// This length is saved before the try so the finally block can always write it back,
			// even when perspective 128 skips drawing or a draw call throws. The Arc is changed in
			// place for the duration of the draw.
			double	arc_length_storage = arc.getArcLength();

			try
			{
				Graphics	g = getGraphics();
		
				modeSet(aContourInteriorMRFNode, l_mode);

				if (l_perspective != 128L)
				{
					double	d_x = arc.getArcXLoc();
					double	d_y = arc.getArcYLoc();
					
					// shorten the displayed arc by subtracting off the lengths of the
					// end tokens of the curvilinearObject that corresponds to this contour.
					// The original length is restored afterwards.

					arc_length_storage = arc.getArcLength();
					double	viewing_arc_length;
					double	end_length = ((SimpleEndToken)aContourInteriorMRFNode.getCurvilinearObject().getTailEnd()).getArc().getArcLength();
					viewing_arc_length = arc_length_storage - end_length*2;
					// The tail end token's length is taken off both ends. For example, an arc of
					// length 30 with an end arc of 4 is drawn 22 long and reset to 30 afterwards.
					arc.setArcLength((float)viewing_arc_length); // global effect
					
					double	d_curvature = arc.getCurvature();
					double	d_arc_length = arc.getArcLength();
					// The swept angle in radians is length times curvature. For example, 22 times
					// 0.002 gives 0.044, which lies within ±msd_draw_arc_straight_extent, so it is
					// drawn as a straight line.
					double	d_extent = d_arc_length*d_curvature;
					double	d_halfExtent = d_extent/2.0;
					double	d_orient = arc.getOrientation();
		
					// This sets the node's state to its dominant belief as well as returning it.
					// Only states 0, 1 and 2 get an indicator, and the else-chain draws at most
					// one.
					int	dominant_state = aContourInteriorMRFNode.setStateToDominantBelief();

		
					// mark the contour with an indicator for its dominant belief state.
					if (dominant_state == 0)
						drawContourTypeIndicator(arc, 0, g);
		
					if (dominant_state == 1) 
						drawContourTypeIndicator(arc, 1, g);
					else 
						if (dominant_state == 2) 
							drawContourTypeIndicator(arc, 2, g);
					
		
		
					// draw the selected configuration.
					if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent)
					{
						double	d_len = arc.getArcLength();
						// The y half-offset is added at the start and subtracted at the end while
						// x does the opposite, so orientation is measured with y pointing up on
						// the screen.
						double	d_halfx = d_len/2.0*Fmath.cos(d_orient);
						double	d_halfy = d_len/2.0*Fmath.sin(d_orient);
						
						 // add 1 pixel for width2
						g.drawLine(scaleToZoom(d_x-d_halfx), scaleToZoom(d_y+d_halfy), scaleToZoom(d_x+d_halfx), scaleToZoom(d_y-d_halfy));
						// These four one-pixel-shifted lines give a two-pixel-wide stroke without
						// changing the Graphics stroke.
						g.drawLine(scaleToZoom(d_x-d_halfx)+1, scaleToZoom(d_y+d_halfy), scaleToZoom(d_x+d_halfx)+1, scaleToZoom(d_y-d_halfy));
						g.drawLine(scaleToZoom(d_x-d_halfx), scaleToZoom(d_y+d_halfy)+1, scaleToZoom(d_x+d_halfx), scaleToZoom(d_y-d_halfy)+1);
						g.drawLine(scaleToZoom(d_x-d_halfx)+1, scaleToZoom(d_y+d_halfy)+1, scaleToZoom(d_x+d_halfx)+1, scaleToZoom(d_y-d_halfy)+1);
		
					}
					else
					{
						// The drawArc start is orient minus a quarter turn toward the curvature
						// side minus half the sweep, converted to whole degrees. For example,
						// orient 0 and extent 0.5 give start -104 and sweep 29.
						Circle	acirc = new Circle();
						Geometry.circleParametersFromArcSpec(arc, acirc);
						double	d_xRectCenter = acirc.getCenterX();
			                double	d_yRectCenter = acirc.getCenterY();
				        double	d_radius = acirc.getRadius();
				            double	d_widthHeight = 2*d_radius;
		
						// draw lower left of bounding rectangle at (d_xRectCenter-d_radius, d_yRectCenter-d_radius)
		
						// length of arc to draw is the sweepStart-sweepEnd, 
						// or if extent is negative the sweepEnd-sweepStart,
						// which for emphasis we then draw as
						// the super-imposition of three arcs
		
						g.drawArc(
							scaleToZoom(d_xRectCenter-d_radius), scaleToZoom(d_yRectCenter-d_radius), 
							scaleToZoom(d_widthHeight), scaleToZoom(d_widthHeight), 
							(int)Fmath.round(Fmath.rtoD(d_orient-Fmath.sign(d_extent)*(Math.PI/2.0)-d_halfExtent)), 
							(int)Fmath.round(Fmath.rtoD(d_extent)));
		
						// add 1 pixel for width2
						g.drawArc(
							scaleToZoom(d_xRectCenter-d_radius), scaleToZoom(d_yRectCenter-d_radius)+1, 
							scaleToZoom(d_widthHeight), scaleToZoom(d_widthHeight)-2, 
							(int)Fmath.round(Fmath.rtoD(d_orient-Fmath.sign(d_extent)*(Math.PI/2.0)-d_halfExtent)), 
							(int)Fmath.round(Fmath.rtoD(d_extent)));
		
						// add 1 pixel for width2
						g.drawArc(
							scaleToZoom(d_xRectCenter-d_radius)+1, scaleToZoom(d_yRectCenter-d_radius)+1, 
							scaleToZoom(d_widthHeight)-2, scaleToZoom(d_widthHeight)-2, 
							(int)Fmath.round(Fmath.rtoD(d_orient-Fmath.sign(d_extent)*(Math.PI/2.0)-d_halfExtent)), 
							(int)Fmath.round(Fmath.rtoD(d_extent)));
					}
		
					modeUnSet(l_mode);
				}
			}
			finally {arc.setArcLength((float)arc_length_storage); releaseGraphics();}
			
			return aContourInteriorMRFNode;
		}

}
