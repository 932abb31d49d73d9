package com.cymelia.parc.pda.viewer;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.Wedge;
import com.cymelia.parc.pda.tokens.graphicObjects.ArrowheadGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws each token type onto the viewer's graphics, scaled by the current zoom. Each draw is
 * chosen by perspective bits and colored by a mode value. All view methods synchronize on the
 * viewer, so draws from different threads do not interleave.
 */
public class GraphicsViewerInternal extends Viewer
{
	// a stroke which has a pen width of 2 (in the default cap and join styles).
	public BasicStroke m_width2_stroke = new BasicStroke((float)2);

	// -- public: view methods ---------------------------------------------


	// VoronoiRidge viewing
	public synchronized Object view(VoronoiRidgeSegment aVRSegment,
                                   long l_perspective, long l_mode)
										 throws ViewingException
	{
		try
		{
			// getGraphics is paired with releaseGraphics in the finally block. The graphics are
			// therefore released even when drawing throws.
			Graphics g = getGraphics();

			// simply view this view based on the perspective, as well as the mode.
			if (l_perspective == 0) // if no perspective is set
			{
				// default view: draw both the Delaunay link and the Voronoi segment
				modeSet(aVRSegment, s.green);
				g.drawLine(scaleToZoom(aVRSegment.getDelLinkPoint1().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint1().getYf()),
							scaleToZoom(aVRSegment.getDelLinkPoint2().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint2().getYf()));
				// Each modeSet is closed by a modeUnSet before the next draw. This holds even when
				// the set used a fixed color rather than l_mode.
				modeUnSet(l_mode);

				modeSet(aVRSegment, s.blue);
				g.drawLine(scaleToZoom(aVRSegment.getVoronoiEndpoint1().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint1().getYf()),
							scaleToZoom(aVRSegment.getVoronoiEndpoint2().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint2().getYf()));
				modeUnSet(l_mode);
			}


			// ------------------------------------------------------
			// Delaunay lines
			if ((l_perspective & 0x2000000L) != 0)
			{
				modeSet(aVRSegment, s.green);
				g.drawLine(scaleToZoom(aVRSegment.getDelLinkPoint1().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint1().getYf()),
							scaleToZoom(aVRSegment.getDelLinkPoint2().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint2().getYf()));
				modeUnSet(l_mode);
			}

			// Voronoi lines
			if ((l_perspective & 0x4000000L) != 0)
			{
				modeSet(aVRSegment, s.blue);
				g.drawLine(scaleToZoom(aVRSegment.getVoronoiEndpoint1().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint1().getYf()),
							scaleToZoom(aVRSegment.getVoronoiEndpoint2().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint2().getYf()));
				modeUnSet(l_mode);
			}


			// ------------------------------------------------------
			// SEGMENTS
			if ((l_perspective & 0x20000L) != 0 ||
			    (l_perspective & 0x40000L) != 0)
			{
				modeSet(aVRSegment, l_mode);


				g.drawLine(scaleToZoom(aVRSegment.getDelLinkPoint1().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint1().getYf()),
							scaleToZoom(aVRSegment.getDelLinkPoint2().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint2().getYf()));

				modeUnSet(l_mode);
			}


		}
		finally
		{
			releaseGraphics();
		}

		// Every view method returns the object it was given.
		return aVRSegment;
	}


	// ClosedPath viewing
	public synchronized Object view(ClosedPathObject aClosedPathObject,
                                   long l_perspective, long l_mode)
										throws ViewingException
   {
		// Default view
		if (l_perspective == 0)
		{

			// use the color registered for the class
			if (l_mode == 0) // that is, if mode has not been explicitly set by view() calling program
			{
			    Color cpo_color = getClassColor(aClosedPathObject.getClass());
			   	if (cpo_color != null)
				{
			        // Only reached when the caller passed mode 0 and the class has a registered
			        // color. The alpha byte is masked off so the mode carries just the 24-bit RGB
			        // value, e.g. 0xFF00FF00 becomes 0x0000FF00.
			        l_mode = cpo_color.getRGB() & 0x00ffffff;
			    }
			}

			// With perspective 0 only the path is drawn, and the method returns before any
			// perspective bit is tested.
			view(aClosedPathObject.getPath(), l_perspective, l_mode);
			return aClosedPathObject;
		}

		// Each perspective bit is tested on its own, so several parts can be drawn in one call.
		// Bits 1 and 0x40000 both draw the path, so the path is drawn once for each of them that
		// is set.
		if ((l_perspective & 1L) != 0)
			view(aClosedPathObject.getPath(), l_perspective, l_mode);


		if ((l_perspective & 2L) != 0)
			view(aClosedPathObject.getPose(), l_perspective, l_mode);

		if ((l_perspective & 0x40000L) != 0)
			view(aClosedPathObject.getPath(), l_perspective, l_mode);

		if ((l_perspective & 8L) != 0)
			view(aClosedPathObject.getGroup(), l_perspective, l_mode);

		return aClosedPathObject;
	}





	// SimpleEndToken viewing
	public synchronized Object view(SimpleEndToken aSimpleEndToken, long l_perspective, long l_mode)
		throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();

			// This is an else-if chain, so bit 1 (or perspective 0) takes precedence over the
			// label bit 0x4000, which takes precedence over the bounding box bit 0x20.
			if (l_perspective == 0 || (l_perspective & 1L) != 0)
			{
				// The cast selects the Point overload of view. The endpoint and the arc are both
				// drawn with perspective 1, whatever was passed in.
				view((Point)aSimpleEndToken.getEndpoint(), 1L, l_mode);
				view(aSimpleEndToken.getArc(), 1L, l_mode);
			}
			else
				if ((l_perspective & 0x4000L) != 0)
				{

					// get the string and string dimensions
					java.awt.FontMetrics fMetrics = g.getFontMetrics();
					String str_label = aSimpleEndToken.toString();

					// get the rectangle bounding the string

					Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label, g);
					int i_stringWidth = (int)rect_stringBounds.getWidth();

					// center the string horizontally on the token's location
					int i_x = scaleToZoom(aSimpleEndToken.getXLoc());
					int i_y = scaleToZoom(aSimpleEndToken.getYLoc());

					// For example, a label 40 pixels wide is moved 20 pixels left. The y value is
					// the text baseline, so the label sits just above the point.
					i_x = i_x - (i_stringWidth/2);  // take half of width off the x position

					g.drawString(str_label, i_x, i_y);

				}
				else
					if ((l_perspective & 0x20L) != 0)
					{

						BoundingBox bbox = aSimpleEndToken.getBoundingBox();
						// The box is drawn with perspective 0, so it uses its own default view
						// with the caller's mode.
						bbox.view(0L, l_mode);

					}


		}
		finally
		{
			releaseGraphics();
		}

		return aSimpleEndToken;
	}


	// Wedge viewing
	public synchronized Object view(Wedge aWedge,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();

			// before we start drawing, we must first calculate a few points and angles.
			float tipX = (float)aWedge.getTipX();
			float tipY = (float)aWedge.getTipY();
			float or = aWedge.getOr();
			float sideLength = (float)aWedge.getSideLength();
			float internalAngle = (float)aWedge.getInternalAngle();

			// Calculate the left side's and right side's endpoints:
			float leftX = tipX - (sideLength * Fmath.cos(or - internalAngle/2f));
			// The sides run back from the tip, opposite the direction (cos or, -sin or), with y
			// flipped as on screen. For example, with or = 0 and internalAngle = 0, both ends are
			// at (tipX - sideLength, tipY).
			float leftY = tipY + (sideLength * Fmath.sin(or - internalAngle/2f));
			float rightX = tipX - (sideLength * Fmath.cos(or + internalAngle/2f));
			float rightY = tipY + (sideLength * Fmath.sin(or + internalAngle/2f));


			// draw the two sides of the wedge

			modeSet(aWedge, l_mode);
			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
				        scaleToZoom(leftX), scaleToZoom(leftY));

			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
					    scaleToZoom(rightX), scaleToZoom(rightY));
			modeUnSet(l_mode);

		}
		finally
		{
			releaseGraphics();
		}


		return aWedge;
	}


	// ArrowheadGraphicObject viewing
	public synchronized Object view(ArrowheadGraphicObject anArrowheadGraphicObject,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		// This only unwraps the arrowhead. The monitor is re-entered by the nested synchronized
		// call on the same viewer.
		return view(anArrowheadGraphicObject.getArrowhead(), l_perspective, l_mode);
	}

	// Arrowhead viewing
	public synchronized Object view(Arrowhead anArrowhead,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();


			float tipX = (float)anArrowhead.getTipX();
			float tipY = (float)anArrowhead.getTipY();
			float or = anArrowhead.getOr();
			// The side length comes from the pose here, not from a side-length getter as in the
			// wedge. The shaft below uses the same length.
			float sideLength = anArrowhead.getPose().getLength();
			float internalAngle = (float)anArrowhead.getInternalAngle();

			// Calculate the left side's and right side's endpoints:
			float leftX = tipX - (sideLength * Fmath.cos(or - internalAngle/2f));
			float leftY = tipY + (sideLength * Fmath.sin(or - internalAngle/2f));
			float rightX = tipX - (sideLength * Fmath.cos(or + internalAngle/2f));
			float rightY = tipY + (sideLength * Fmath.sin(or + internalAngle/2f));

			// Calculate the arrow's 'shaft' endpoint.
			float shaftX = tipX - (sideLength * Fmath.cos(or));
			// The shaft lies along the orientation itself, halfway between the two sides.
			float shaftY = tipY + (sideLength * Fmath.sin(or));


			modeSet(anArrowhead, l_mode);
			// Draw the lines that form the arrowhead, giving them the tip, the left side, the right side, and the shaft.
			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
				        scaleToZoom(leftX), scaleToZoom(leftY));

			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
					    scaleToZoom(rightX), scaleToZoom(rightY));

			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
					    scaleToZoom(shaftX), scaleToZoom(shaftY));
			modeUnSet(l_mode);

		}
		finally
		{
			releaseGraphics();
		}

		return anArrowhead;
	}



	// JunctionObject viewing
	//

	// radius of the circle drawn for a junction, before zooming
	public static int m_s_i_junction_object_view_radius = 3;

	public synchronized Object view(JunctionObject aJunctionObject, long l_perspective, long l_mode)
		throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();


			modeSet(aJunctionObject, l_mode);
			Graphics2D g2d = (Graphics2D)g;
			// The wider stroke is set on the same graphics that is released in the finally block,
			// so it applies to the oval and to the label.
			g2d.setStroke(m_width2_stroke);

			if (l_perspective == 0 || (l_perspective & 1L) != 0)
			{
				// The oval's box starts one radius up and to the left of the location and spans
				// two radii. For example, a location of (10, 10) with radius 3 gives a box at (7,
				// 7) of size 6, before zooming.
				g.drawOval(
					scaleToZoom(aJunctionObject.getXLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(aJunctionObject.getYLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius));
			}
			else
				if ((l_perspective & 0x4000L) != 0)
				{
					// get the string and string dimensions
					java.awt.FontMetrics fMetrics = g.getFontMetrics();
					String str_label = aJunctionObject.toString();

					// get the rectangle bounding the string

					Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label, g);
					int i_stringWidth = (int)rect_stringBounds.getWidth();

					// center the string horizontally on the junction's location
					int i_x = scaleToZoom(aJunctionObject.getXLoc());
					int i_y = scaleToZoom(aJunctionObject.getYLoc());

					i_x = i_x - (i_stringWidth/2);  // take half of width off the x position

					g.drawString(str_label, i_x, i_y);
				}

			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}


		return aJunctionObject;

	}


	// MatchableJunctionObject viewing
	public synchronized Object view(MatchableJunctionObject aMatchableJunctionObject, long l_perspective, long l_mode)
		throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();

			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(m_width2_stroke);
			modeSet(aMatchableJunctionObject, l_mode);

			if (l_perspective == 0 || (l_perspective & 1L) != 0)
			{
				g.drawOval(
					scaleToZoom(aMatchableJunctionObject.getXLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(aMatchableJunctionObject.getYLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius));
			}
			else
				if ((l_perspective & 0x4000L) != 0)
				{
					// get the string and string dimensions
					java.awt.FontMetrics fMetrics = g.getFontMetrics();
					String str_label = aMatchableJunctionObject.toString();

					// get the rectangle bounding the string
					Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label, g);
					int i_stringWidth = (int)rect_stringBounds.getWidth();

					// center the string horizontally on the junction's location
					int i_x = scaleToZoom(aMatchableJunctionObject.getXLoc());
					int i_y = scaleToZoom(aMatchableJunctionObject.getYLoc());

					i_x = i_x - (i_stringWidth/2);  // take half of width off the x position

					g.drawString(str_label, i_x, i_y);
				}
				else
					if ((l_perspective & 0x800L) != 0)
					{
						// draw the interpretation chosen for display
						joDisplayInterpretation(g, aMatchableJunctionObject.getInterpIndexToDisplay(true),
						                        aMatchableJunctionObject.m_end_array, aMatchableJunctionObject.m_i_degree,
						                        aMatchableJunctionObject.getXLoc(), aMatchableJunctionObject.getYLoc());
					}

			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}

		return aMatchableJunctionObject;
	}


	// MatchableRectilinearJunctionObject viewing
	//

	// length of each arm drawn for a rectilinear junction, before zooming
	public static int m_s_i_matchable_rect_object_view_radius = 6;
	public static final float jo_end_display_length = 20.0F;

	/**
	 * The radius is static, so the change applies to every viewer instance and to later draws.
	 */
	public static void setMRJOViewRadius(int val)
	{
		m_s_i_matchable_rect_object_view_radius = val;
	}

	public synchronized Object view(MatchableRectilinearJunctionObject aMatchableRectJunctionObject,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();

			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(m_width2_stroke);

			// size of the small circle marking a single-arm junction, in screen pixels
			int circle_hr = 2;
			int circle_r = 4;
			// The circle sizes are screen pixels and are not zoomed. They grow only once zoom
			// reaches 4. circle_hr is half of circle_r, so the oval stays centered on the scaled
			// point.
			if (getZoom() >= 4.0F)
			{
				circle_hr = 3;
				circle_r = 6;
			}

			modeSet(aMatchableRectJunctionObject, l_mode);

			float x = aMatchableRectJunctionObject.getXLoc();
			float y = aMatchableRectJunctionObject.getYLoc();
			int r = m_s_i_matchable_rect_object_view_radius;

			// types 0-3: a single arm with a circle at the junction
			// types 4-7: two arms (corners), 8-11: three arms (tees), 12: four arms (cross)
			if (aMatchableRectJunctionObject.m_type == 0)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				// The offset is subtracted after scaling, because the circle is sized in pixels.
				// The arm length r, by contrast, is scaled with the location.
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 1)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 2)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 3)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 4)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 5)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
			}
			else if (aMatchableRectJunctionObject.m_type == 6)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
			}
			else if (aMatchableRectJunctionObject.m_type == 7)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
			}
			else if (aMatchableRectJunctionObject.m_type == 8)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 9)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 10)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
			}
			else if (aMatchableRectJunctionObject.m_type == 11)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 12)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
			}

			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}

		return aMatchableRectJunctionObject;
	}


	// Draws interpretation interp_index of a junction of degree jo_degree,
	// whose ends are held in end_array, centered at (loc_x, loc_y).
	public void joDisplayInterpretation(Graphics g, int interp_index,
                                       EndToken[] end_array, int jo_degree,
                                       float loc_x, float loc_y)
    {
		// The array of interpretations to pick interp_index from depends on
		// the degree of the junction.
		MatchableJunctionObject.JDIInterp[] jdi_interps = (MatchableJunctionObject.JDIInterp[])null;

		// The ends stored with the junction, in order:
		//   2j: end1 and end2
		//   3j: end1, end2, and end3
		//   4j: end1, end2, end3, and end4
		SimpleEndToken end1;
		SimpleEndToken end2;
		SimpleEndToken end3;
		SimpleEndToken end4;

		// end1 is always read, so end_array must hold at least one entry, and at least jo_degree
		// entries in all. Each entry used must be a SimpleEndToken or the cast throws.
		end1 = (SimpleEndToken)end_array[0];

		end2 = null;
		end3 = null;
		end4 = null;

		// Only degrees 2 and 3 select an interpretation table. For any other degree jdi_interps
		// stays null when it is indexed below.
		if (jo_degree == 2)
			jdi_interps = MatchableJunctionObject.jdi_interps_2j;
		else
		if (jo_degree == 3)
			jdi_interps = MatchableJunctionObject.jdi_interps_3j;

		// Set up the rest of the ends if the degree calls for them.
		if (jo_degree >= 2)
			end2 = (SimpleEndToken)end_array[1];
		if (jo_degree >= 3)
			end3 = (SimpleEndToken)end_array[2];
		if (jo_degree >= 4)
			end4 = (SimpleEndToken)end_array[3];

		// Now call the function which does the actual drawing
		joDrawInterpretationStrokes(g, loc_x, loc_y, end1, end2, end3, end4,
		                            jdi_interps[interp_index]);

	}

}
