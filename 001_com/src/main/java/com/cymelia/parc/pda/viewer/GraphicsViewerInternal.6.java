package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.TokenPairCluster;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ruf.RufBlob;
import com.cymelia.parc.pda.ruf.RufStroke;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ExtendedEdge;
import com.cymelia.parc.pda.tokens.ExtendedHalfEdge;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.ICurvilinearConnectorTerminator;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ITokenPose;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RectilinearTokenPair;
import com.cymelia.parc.pda.tokens.River;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenPair;
import com.cymelia.parc.pda.tokens.graphicObjects.DiamondGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.RectangleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;

public class GraphicsViewerInternal extends Viewer {

	// ------------- Instance Variables --------------------

	public float m_f_zoomFactor = 1.0f;
	/**
	 * These are shared by all instances, and the radius must stay half the diameter so point
	 * markers stay centred.
	 */
	protected static int sm_i_pointViewDiameter = 4;
	protected static int sm_i_pointViewRadius = 2;

	public BasicStroke m_width2_stroke = new BasicStroke(2);

	// ---------------------------- Methods ---------------------------------------------------------------------

	public synchronized Object view( DiamondGraphicObject aDiamondGraphicObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		return view(aDiamondGraphicObject.getPolygon(),l_perspective,l_mode);
	}

	public synchronized Object view( RectangleGraphicObject aRectangleGraphicObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		return view(aRectangleGraphicObject.getPolygon(),l_perspective,l_mode);
	}

	public synchronized Object view( StringGraphicObject aStringGraphicObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		// When component strings exist, only they are drawn, each through this same method. The
		// parent string itself is never drawn.
		DList component_line_sgo_list = aStringGraphicObject.getComponentLineSGOList();
		if (
			component_line_sgo_list != null
		)
		{
			Enumeration iterator = component_line_sgo_list.elements();
			while (
				iterator.hasMoreElements()
			)
			{
				StringGraphicObject component_sgo = (StringGraphicObject)iterator.nextElement();
				view(component_sgo,l_perspective,l_mode);
			}
			return aStringGraphicObject;
		}

		// getGraphics is always paired with releaseGraphics in finally, so the early returns
		// inside try still release it.
		try
		{
			Graphics g = getGraphics();

			modeSet(aStringGraphicObject,l_mode);
			
			Graphics2D g2d = (Graphics2D)g;
			Pose pose = aStringGraphicObject.getPose();
			if (
				pose == null
			)
			{
				DebugOutput.println("aStringGraphicObject " + aStringGraphicObject.toString() + " lacks a pose so cannot display it");
				return aStringGraphicObject;
			}

			FontMetrics fm = g2d.getFontMetrics();

			float defaultHeight = fm.getAscent() + fm.getDescent();

			String the_string = aStringGraphicObject.getString();
			int string_width_in_font = fm.stringWidth(the_string);

			// Shifting left by half the width centres the text on the anchor, and dropping the
			// baseline by a third of the line height roughly centres it vertically. With ascent
			// 12, descent 3, text width 40 and pose width 30 at zoom 1, this gives lr_x -20, lr_y
			// 5 and scale 2.
			float lr_x = ((-string_width_in_font)/2.0f);
			float lr_y = defaultHeight/3.0f; 
			float requiredHeight = pose.getWidth()*m_f_zoomFactor;
			float scaleFactor = requiredHeight/defaultHeight;

			// Points are scaled first, then rotated about the anchor, then translated, which is
			// the reverse of the call order below. The saved transform is restored afterwards so
			// later drawing on the same Graphics is not rotated or scaled.
			AffineTransform origTx = g2d.getTransform();
			g2d.translate(aStringGraphicObject.getXLoc()*m_f_zoomFactor, aStringGraphicObject.getYLoc()*m_f_zoomFactor);

			// The orientation is negated because screen y grows downward, just as the line and
			// rectangle branches subtract sin from y.
			g2d.rotate(-pose.getOr (), 0.0, 0.0);
			g2d.scale(scaleFactor, scaleFactor);
	
			g2d.drawString(the_string, lr_x, lr_y);

			g2d.setTransform(origTx);
			modeUnSet(l_mode);

			return aStringGraphicObject; 
		}
		finally
		{
			releaseGraphics();
		}
	}

	public synchronized Object view(Pose aPose, long l_perspective, long l_mode)
	    throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();

			int[] i_xPoints = new int[4];
			int[] i_yPoints = new int[4];

			if (
				l_perspective == 16L
			)
			{
				float x = aPose.getXf();
				float y = aPose.getYf();

				int i_x = scaleToZoom(x);
				int i_y = scaleToZoom(y);
				modeSet(aPose,l_mode);
				g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,sm_i_pointViewDiameter);
				modeUnSet(l_mode);
			}
			else
			if (
				l_perspective == 67108864L || aPose.getAspectRatio() == 0.0f
			)
			{
				float f_length = aPose.getLength();
				float f_orient = aPose.getOr();
				// Half of the length is projected on each axis. With length 10 and orientation 0
				// the line runs from x-5 to x+5 at y. With orientation pi/2 it runs from (x, y+5)
				// to (x, y-5).
				float f_oppositeHalf = (f_length*Fmath.sin(f_orient)/2.0f);
				float f_adjacentHalf = f_length*Fmath.cos(f_orient)/2.0f;
				modeSet(aPose,l_mode);
				g.drawLine(scaleToZoom(aPose.getXf()-f_adjacentHalf),scaleToZoom(aPose.getYf()+f_oppositeHalf),
				           scaleToZoom(aPose.getXf()+f_adjacentHalf),scaleToZoom(aPose.getYf()-f_oppositeHalf));
				modeUnSet(l_mode);
				return aPose;
			}
			else
			{
				float f_length = aPose.getLength();
				float f_lengthOverTwo = (f_length/2.0f);
				// Corners go north side, south side, opposite south, opposite north, so
				// drawPolygon traces the outline without crossing. With length 10, aspect 0.5 and
				// orientation 0, the side midpoint is (x+5, y), its corners are (x+5, y-2.5) and
				// (x+5, y+2.5), and the far corners are (x-5, y+2.5) and (x-5, y-2.5).
				float f_widthOverTwo = ((f_length*aPose.getAspectRatio())/2.0f);
				float f_cos = Fmath.cos(aPose.getOr());
				float f_sin = Fmath.sin(aPose.getOr());
				float f_xSide = (aPose.getXf()+(f_lengthOverTwo*f_cos));
				float f_ySide = (aPose.getYf()-(f_lengthOverTwo*f_sin));
				float f_xSideNorth = (f_xSide-(f_widthOverTwo*f_sin));
				float f_ySideNorth = (f_ySide-(f_widthOverTwo*f_cos));
				float f_xSideSouth = (f_xSide+(f_widthOverTwo*f_sin));
				float f_ySideSouth = (f_ySide+(f_widthOverTwo*f_cos));
				float f_xOSideNorth = (f_xSideNorth-(f_length*f_cos));
				float f_yOSideNorth = (f_ySideNorth+(f_length*f_sin));
				float f_xOSideSouth = (f_xSideSouth-(f_length*f_cos));
				float f_yOSideSouth = (f_ySideSouth+(f_length*f_sin));
				
				i_xPoints[0] = (int)Fmath.round((f_xSideNorth*m_f_zoomFactor));
				i_yPoints[0] = (int)Fmath.round((f_ySideNorth*m_f_zoomFactor));
				i_xPoints[1] = (int)Fmath.round((f_xSideSouth*m_f_zoomFactor));
				i_yPoints[1] = (int)Fmath.round((f_ySideSouth*m_f_zoomFactor));
				i_xPoints[2] = (int)Fmath.round((f_xOSideSouth*m_f_zoomFactor));
				i_yPoints[2] = (int)Fmath.round((f_yOSideSouth*m_f_zoomFactor));
				i_xPoints[3] = (int)Fmath.round((f_xOSideNorth*m_f_zoomFactor));
				i_yPoints[3] = (int)Fmath.round((f_yOSideNorth*m_f_zoomFactor));
				modeSet(aPose,l_mode);
				/* draw a line from the center to the side */

				g.drawLine((int)(aPose.getXf()*m_f_zoomFactor),(int)(aPose.getYf()*m_f_zoomFactor),
					   (int)(f_xSide*m_f_zoomFactor),(int)(f_ySide*m_f_zoomFactor));

				modeUnSet(l_mode);
			}
			modeSet(aPose,l_mode);
			/* draw the polygon */

			g.drawPolygon(i_xPoints,i_yPoints,i_xPoints.length);
			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}

		return aPose;
	}

	public synchronized Object view( RufBlob aBlob, long l_perspective, long l_mode
		) throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();
			Image img = Toolkit.getDefaultToolkit().createImage(aBlob.getInvertedMemoryImageSource());
			// The image is placed by its top-left corner, found from the centre minus half the
			// size. The offset is truncated to int before zooming.
			int i_x = scaleToZoom((int)(aBlob.getX()-(aBlob.getWidth()/2.0)));
			int i_y = scaleToZoom((int)(aBlob.getY()-(aBlob.getHeight()/2.0)));
			modeSet(aBlob,l_mode);
			g.drawImage(img,i_x,i_y,scaleToZoom(aBlob.getWidth()),scaleToZoom(aBlob.getHeight()),null);
			modeUnSet(l_mode);
			return aBlob;
		}
		finally
		{
			releaseGraphics();
		}
	}

	public synchronized Object view( RufStroke aStroke, long l_perspective, long l_mode
		) throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();
			int[] i_xPoints = scaleToZoom(aStroke.getAbsoluteXWithStart());
			int[] i_yPoints = scaleToZoom(aStroke.getAbsoluteYWithStart());

			modeSet(aStroke,l_mode);
			// The point count comes from the y array, so both arrays must have the same length.
			g.drawPolyline(i_xPoints,i_yPoints,i_yPoints.length);
			modeUnSet(l_mode);
			return aStroke;
		}
		finally
		{
			releaseGraphics();
		}
	}

	public synchronized Object view( BasicToken aBasicToken, long l_perspective, long l_mode
		) throws ViewingException
	{
		return view(aBasicToken.getPose(),l_perspective,l_mode);
	}

	public synchronized Object view( CurvilinearConnector aCurvilinearConnector, long l_perspective, long l_mode
	    )
	{
		// Any Throwable from drawing the graphic or its arrowheads is discarded, and the connector
		// is still returned.
		try
		{
			ICurvilinearObject connector_graphic = aCurvilinearConnector.getConnectorGraphic();
			if (
				connector_graphic instanceof CurvilinearObject
			)
			{
				view((CurvilinearObject)connector_graphic,l_perspective,l_mode);
			}
			else
			if (
				connector_graphic instanceof PenStroke
			)
			{
				view((PenStroke)connector_graphic,l_perspective,l_mode);
			}

			ICurvilinearConnectorTerminator terminator = aCurvilinearConnector.getTailTerminator();
			if (
				terminator != null
			)
			{
				// Only Arrowhead terminators are drawn. Other terminator kinds are skipped.
				if (
					terminator instanceof Arrowhead
				)
				{
					view((Arrowhead)terminator,l_perspective,l_mode);
				}
			}

			terminator = aCurvilinearConnector.getHeadTerminator();
			if (
				terminator != null
			)
			{
				if (
					terminator instanceof Arrowhead
				)
				{
					view((Arrowhead)terminator,l_perspective,l_mode);
				}
			}
		}
		catch(
            Throwable exception
		)
		{
		
		}
	
	
		return aCurvilinearConnector;
	}

	public synchronized Object view( CurvilinearObject aCurvilinearObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		try
		{
			Graphics  g = getGraphics();

			Graphics2D g2d = (Graphics2D)g;

			// The stroke is set on the shared Graphics and is not reset here.
			g2d.setStroke(m_width2_stroke);

			if (
				l_perspective == 0L
			) // then we will display it based on its class
			{
				if (
					l_mode == 0L
				)
				{
					Color typesColor = getClassColor(aCurvilinearObject.getClass());

					if (
						typesColor != null
					)
					{
						// Only the 24 RGB bits are kept, so the alpha never enters the mode. For
						// example, opaque red 0xFFFF0000 becomes 0xFF0000. When the class has no
						// colour, the mode stays 0.
						l_mode = typesColor.getRGB() & 0x00FFFFFF;
					}
				}

				view(aCurvilinearObject.getCurveArray(),l_perspective,l_mode);
				return aCurvilinearObject;
			}

			// Each perspective bit is tested on its own, so one call can draw several views. They
			// are drawn in this order: pose, point, segment, curve, end tokens, then bounding box.
			if (
				(l_perspective & 2L) != 0
			)
			{
				view(aCurvilinearObject.getPose(),l_perspective,l_mode);
			}

			if (
				(l_perspective & 0x10L) != 0
			)
			{
				float x = aCurvilinearObject.getXLoc();
				float y = aCurvilinearObject.getYLoc();

				int i_x = scaleToZoom(x);
				int i_y = scaleToZoom(y);
				modeSet(aCurvilinearObject,l_mode);
				g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,sm_i_pointViewDiameter);
				modeUnSet(l_mode);
			}
			if (
				(l_perspective & 1L) != 0
			)
			{
				view((LSegment)aCurvilinearObject.getPose(),l_perspective,l_mode);
			}
			if (
				(l_perspective & 8L) != 0
			)
			{
				view(aCurvilinearObject.getCurveArray(),l_perspective,l_mode);
			}
			if (
				(l_perspective & 0x1000000L) != 0
			)
			{
				view(aCurvilinearObject.getCurveArray(),l_perspective,l_mode);
			}
			if (
				(l_perspective & 0x40L) != 0
			)
			{
				// Only the head is type-checked. The tail is cast on the assumption that it is the
				// same kind of end token. Both ends are drawn with perspective 1, whatever was
				// asked for.
				EndToken head_et = aCurvilinearObject.getHeadEnd();	
				EndToken tail_et = aCurvilinearObject.getTailEnd();
				if (
					head_et instanceof SimpleEndToken
				)
				{
					SimpleEndToken head_set = (SimpleEndToken)head_et;
					SimpleEndToken tail_set = (SimpleEndToken)tail_et;
					view(head_set,1L,l_mode);
					view(tail_set,1L,l_mode);
				}
				else
				{
					view(head_et,1L,l_mode);
					view(tail_et,1L,l_mode);
				}
			}
			if (
				(l_perspective & 0x20L) != 0
			)
			{
				view(aCurvilinearObject.m_bbox,l_perspective,l_mode);
			}
		}
		finally
		{
			releaseGraphics();
		}

		return aCurvilinearObject;
	}
	
	public synchronized Object view(FlowFieldObject aFFO, long l_perspective, long l_mode)
    {
		if (
			aFFO.getShapeDimensionality() == 0
		)
		{
			try
			{
				Graphics g = getGraphics();
				int i_x = scaleToZoom(aFFO.getXLoc());
				int i_y = scaleToZoom(aFFO.getYLoc());
			    
				modeSet(aFFO,l_mode);
				g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,sm_i_pointViewDiameter);
				modeUnSet(l_mode);
			}
			finally
			{
				releaseGraphics();
			}


			return aFFO;
		}
		else
		if (
			aFFO.getShapeDimensionality() == 1
		)
		{
			try
			{
				Graphics g = getGraphics();
				int i_x = scaleToZoom(aFFO.getXLoc());
				int i_y = scaleToZoom(aFFO.getYLoc());
				float f_cos = Fmath.cos(aFFO.getPoseOr());
				float f_sin = Fmath.sin(aFFO.getPoseOr());

				modeSet(aFFO,l_mode);
				g.drawOval(i_x-2,i_y-2,4,4);
				// The direction tick reaches about 4 pixels each side of the centre. With
				// orientation 0 it runs from i_x-4 to i_x+4, and ceil rounds partial pixels
				// outward.
				g.drawLine(i_x-(int)Fmath.ceil(4.0f*f_cos),i_y+(int)Fmath.ceil(4.0f*f_sin),
					   i_x+(int)Fmath.ceil(4.0f*f_cos),i_y-(int)Fmath.ceil(4.0f*f_sin));
				modeUnSet(l_mode);
			}
			finally
			{
				releaseGraphics();
			}

			return aFFO;
		}
		else // otherwise view it like its pose
		{
			// Shapes of other dimensionality are drawn by their pose's own view method, not by
			// this viewer.
			return aFFO.getPose().view(l_perspective,l_mode);
		}
    }

	public synchronized Object view(TokenPairCluster aTPC, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		modeSet(aTPC,l_mode);
		if (
			l_perspective == 0L || (l_perspective & 2L) != 0
		)
		{
			view(aTPC.getPose(),l_perspective,l_mode);
			modeUnSet(l_mode);
		}
		return aTPC;
	}

	public synchronized Object view(TokenPair aTP, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		modeSet(aTP,l_mode);
		if (
			l_perspective == 0L || (l_perspective & 2L) != 0
		)
		{
			view(aTP.getPose(),l_perspective,l_mode);
			modeUnSet(l_mode);
		}
		return aTP;
	}

	public synchronized Object view(RectilinearTokenPair anRTP, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		view((TokenPair)anRTP,l_perspective,l_mode);
		return anRTP;
	}

	public synchronized Object view(ExtendedEdge anEE, long l_perspective, long l_mode)
	{
		if (
			l_perspective == 4194304L
		)
		{
			try
			{
				Graphics g = getGraphics();

				modeSet(anEE,l_mode);
				Enumeration iterator = anEE.getSupportObjects().elements();
				while (
					iterator.hasMoreElements()
				)
				{
					Object object = iterator.nextElement();

					// Every support object must implement ITokenPose, or this cast throws.
					ITokenPose support_itp = (ITokenPose)object;
						
					int i_x = scaleToZoom(support_itp.getXLoc());
					int i_y = scaleToZoom(support_itp.getYLoc());
					
					// These markers have diameter 5, one pixel more than the plain point marker.
					g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
						   sm_i_pointViewDiameter+1,sm_i_pointViewDiameter+1);
				}
				modeUnSet(l_mode);
				return anEE;
			}
			finally
			{
				releaseGraphics();
			}
		}

		return anEE.getArc().view(l_perspective,l_mode);
	}


	public synchronized Object view(ExtendedHalfEdge anEHE, long l_perspective, long l_mode)
	{
		if (
			l_perspective == 4194304L
		)
		{
			try
			{
				Graphics g = getGraphics();

				modeSet(anEHE,l_mode);
				Enumeration iterator = anEHE.getSupportObjects().elements();

				while (
					iterator.hasMoreElements()
				)
				{
					Object object = iterator.nextElement();

					ITokenPose support_itp = (ITokenPose)object;
						
					int i_x = scaleToZoom(support_itp.getXLoc());
					int i_y = scaleToZoom(support_itp.getYLoc());
					
					g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
						   sm_i_pointViewDiameter+1,sm_i_pointViewDiameter+1);
				}
				modeUnSet(l_mode);
				return anEHE;
			}
			finally
			{
				releaseGraphics();
			}
		}
		else
		if (
			l_perspective == 2048L
		)
		{
			try
			{
				// The boundary arrays must be filled before they are read below.
				anEHE.doBoundaryDisplayXYArrays();
				Graphics g = getGraphics();

				modeSet(anEHE,l_mode);
				g.drawPolyline(anEHE.m_boundary_display_x_array,anEHE.m_boundary_display_y_array,anEHE.m_boundary_display_npoints);
				modeUnSet(l_mode);
			}
			finally
			{
				releaseGraphics();
			}
			return anEHE;
		}

		return anEHE.getArc().view(l_perspective,l_mode);
	}

	public synchronized Object view(River aRiver, long l_perspective, long l_mode
		) throws ViewingException
	{
		if (
			l_perspective == 0L // then we will display it based on its class
		)
		{
			if (
				l_mode == 0L
			)
			{
				Color typesColor = getClassColor(aRiver.getClass());

				if (
					typesColor != null
				)
				{
					l_mode = typesColor.getRGB() & 0x00FFFFFF;
				}
			}

			// The support sequence is not null-checked here, unlike in the BORiver method.
			Enumeration iterator = aRiver.getSupportSeq().elements();
			while (
				iterator.hasMoreElements()
			)
			{
				RiverPoint rpoint = (RiverPoint)iterator.nextElement();

				view(rpoint,l_perspective,l_mode);
			}

			return aRiver;
		}

		if (
			(l_perspective & 2L) != 0
		)
		{
			view(aRiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 1L) != 0
		)
		{
			view((LSegment)aRiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40000L) != 0
		)
		{
		    view(aRiver.getPath(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40L) != 0
		)
		{
			view(aRiver.getHeadEnd(),1L,l_mode);
			view(aRiver.getTailEnd(),1L,l_mode);
		}
		return aRiver;
	}

	public synchronized Object view(BORiver aBORiver, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		if (
			l_perspective == 0L // then we will display it based on its class
		)
		{
			if (
				l_mode == 0L
			)
			{
				Color typesColor = getClassColor(aBORiver.getClass());

				if (
					typesColor != null
				)
				{
					l_mode = typesColor.getRGB() & 0x00FFFFFF;
				}
			}

			// A BORiver with no support sequence draws nothing under perspective 0.
			if (
				aBORiver.getSupportSeq() != null
			)
			{
				Enumeration iterator = aBORiver.getSupportSeq().elements();
				while (
					iterator.hasMoreElements()
				)
				{
					RiverPoint rpoint = (RiverPoint)iterator.nextElement();

					view(rpoint,l_perspective,l_mode);
				}

				return aBORiver;
			}
			else
			{
				return aBORiver;
			}
		}

		if (
			(l_perspective & 2L) != 0
		)
		{
			view(aBORiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 1L) != 0
		)
		{
			view((LSegment)aBORiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40000L) != 0
		)
		{
		    view(aBORiver.getPath(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40L) != 0
		)
		{
			view(aBORiver.getHeadEnd(),1L,l_mode);
			view(aBORiver.getTailEnd(),1L,l_mode);
		}
		return aBORiver;
	}
}
