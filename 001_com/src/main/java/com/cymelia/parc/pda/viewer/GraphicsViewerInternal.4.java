package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockBN;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptor;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorItem;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorTextLine;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockItem;
import com.cymelia.parc.pda.clustering.TokenPairCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CornerPoint;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.exception.ViewingException;
import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Draws geometric and title block objects onto a graphics context.
 */
public class GraphicsViewerInternal extends Viewer 
{
	//	some colors are globals to be accessible from view swizzle (if the w are to be drawn all out of "view(E)" methods
  	public static long sm_l_red = java.awt.Color.red.getRGB() & 0xFFFFFF;
	/**
	 * These colors are 24-bit RGB with alpha masked off, so only black would be 0. Black cannot be
	 * passed as a mode, because a mode of 0 means "use the default color".
	 */
	public float m_f_zoomFactor = 1;
	public static long sm_l_green = java.awt.Color.green.getRGB() & 0xFFFFFF;
	public static long sm_l_blue = java.awt.Color.blue.getRGB() & 0xFFFFFF;
	public static long sm_l_cyan = java.awt.Color.cyan.getRGB() & 0xFFFFFF;
	public static long sm_l_yellow = java.awt.Color.yellow.getRGB() & 0xFFFFFF;
	public static long sm_l_orange = java.awt.Color.orange.getRGB() & 0xFFFFFF;
	public static long sm_l_magenta = java.awt.Color.magenta.getRGB() & 0xFFFFFF;
	
	/**
	 * The radius must stay half the diameter so that points are centred on their coordinates.
	 */
	protected static int        sm_i_pointViewDiameter = 4;
	protected static int        sm_i_pointViewRadius = 2;
	
	/**
	 * view a ConnectedFigure2
	 *
	 * @param aConnectedFigure	   ConnectedFigure2 to view
	 * @param l_perspective		   display "perspective"
	 * @param l_mode			   "mode" to be "Set"
     */
	public synchronized Object view(ConnectedFigure2 aConnectedFigure,
									long l_perspective,
									long l_mode) 	throws ViewingException
	{		
		try {
		
			Graphics g = getGraphics();
			
			modeSet(aConnectedFigure, l_mode);
			
			long l_mode_to_use = 0;
			
			Bitmap aBitmap = aConnectedFigure.getBitmap();

			// A perspective of 0 selects the default set: bitmap, contours and spines. Any other
			// value draws only the parts whose bits are set.
			if ((l_perspective == 0) ||
				((l_perspective & 0x80000L) != 0)) {
				view(aBitmap, 0, 0);
			}
				
			if ((l_perspective == 0) ||
				((l_perspective & 0x800L) != 0)) 
			{
				// With perspective 0 the 0x800 bit is clear, so the contours stay red even when a
				// mode is given. A caller's mode recolors them only when it sets the bit
				// explicitly.
				if (l_mode == 0) { l_mode_to_use = sm_l_red; }
				else {
					if (((l_perspective & 0x800L) != 0) &&
						(l_mode != 0))  { l_mode_to_use = l_mode; }
					else { l_mode_to_use = sm_l_red; }
				}
				
				Vector elems = aConnectedFigure.getContours();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						CurveArray aCurve = (CurveArray)enumerator.nextElement();
						view(aCurve, 0, l_mode_to_use);
					}
				}
				
			}
			
			if ((l_perspective & 0x10000000L) != 0) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_yellow; }
				else { l_mode_to_use = l_mode; }
								
				Vector elems = aConnectedFigure.getThinnedContours();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						CurveArray aCurve = (CurveArray)enumerator.nextElement();
						view(aCurve, 0, l_mode_to_use);
					}
				}
			}	

			if ((l_perspective & 
				 0x40000000L) != 0) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_blue; }
				else { l_mode_to_use = l_mode; }
								
				Vector elems = aConnectedFigure.getJunctions();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						Junction aJunction = (Junction)enumerator.nextElement();
						// Junctions and ends are drawn through the point overload with perspective
						// 512 (0x200).
						view(aJunction.getPoint(), 512L, l_mode_to_use);
					}
				}
			}

			if ((l_perspective & 0x40L) != 0) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_cyan; }
				else { l_mode_to_use = l_mode; }
								
				Vector elems = aConnectedFigure.getEnds();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						Junction aJunction = (Junction)enumerator.nextElement();
						view(aJunction.getPoint(), 512L, l_mode_to_use);
					}
				}
			}

			if ((l_perspective == 0) ||
				((l_perspective & 0x4000000L) != 0)) 
			{
				// Same rule as the contours: the spines take the caller's mode only when bit
				// 0x4000000 is set explicitly. Otherwise they are green.
				if (l_mode == 0) { l_mode_to_use = sm_l_green; }
				else {
					if (((l_perspective & 0x4000000L) != 0) &&
						(l_mode != 0))  { l_mode_to_use = l_mode; }
					else { l_mode_to_use = sm_l_green; }
				}
				
				Vector elems = aConnectedFigure.getSpines();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						Spine aSpine = (Spine)enumerator.nextElement();
						// Spines are drawn with perspective 64.
						view(aSpine, 64, l_mode_to_use);
					}
				}
			}
			
			if ((l_perspective & 0x200L) != 0) 
			{
				Enumeration enumerator = aConnectedFigure.getCornerPoints().elements();
				while (enumerator.hasMoreElements()) {
					CornerPoint aCornerPoint = (CornerPoint)enumerator.nextElement();
					// Corner points ignore l_mode. Negative curvature is drawn magenta; zero or
					// positive curvature is drawn orange.
					if (aCornerPoint.m_f_curvature_sign < 0) {
						view((Point)aCornerPoint, 512, sm_l_magenta);
					}
					else
					{
						view((Point)aCornerPoint, 512, sm_l_orange);
					}
				}
			}
			

			if ((l_perspective & 0x20L) != 0) 
			{
				BoundingBox bbox = aConnectedFigure.getBoundingBox();
				bbox.view(0, l_mode);
			}
			else if (l_perspective == 16L) {
				
				float m_x = (aConnectedFigure.getBoundingBoxUpperLeftX() + 
					         aConnectedFigure.getBoundingBoxLowerRightX()) / 2;
				float m_y = (aConnectedFigure.getBoundingBoxUpperLeftY() +
					         aConnectedFigure.getBoundingBoxLowerRightY()) / 2;
       
				int i_x = scaleToZoom(m_x);	
				int i_y = scaleToZoom(m_y);
               				
				g.drawOval(i_x,  
							i_y, 1, 2);
			}
			// The sign bit of l_mode asks for an outline around the figure. The color values above
			// are masked to 24 bits, so they never set it. The +1 treats the corners as inclusive
			// pixels: UL x 10 and LR x 19 give a width of 10. The box is padded by one zoomed unit
			// on each side.
			if ((l_mode & 0x8000000000000000L) != 0) {
				
					int i_x = scaleToZoom(aConnectedFigure.getBoundingBoxUpperLeftX());
					int i_y  = scaleToZoom(aConnectedFigure.getBoundingBoxUpperLeftY());
					int i_width  = scaleToZoom(aConnectedFigure.getBoundingBoxLowerRightX() - 
												aConnectedFigure.getBoundingBoxUpperLeftX() + 1);
					int i_height  = scaleToZoom(aConnectedFigure.getBoundingBoxLowerRightY() -	
										      aConnectedFigure.getBoundingBoxUpperLeftY() + 1);
					
					int pad = scaleToZoom(1);

					g.drawRect(i_x - pad, i_y - pad, i_width + pad, i_height + pad);
			}
			
			modeUnSet(l_mode);
			
			return aConnectedFigure;
			}
		finally {
			// Graphics are released in finally, so they are returned even when drawing throws.
			releaseGraphics();
		}
	}
	
	public synchronized Object view(CornerPoint aCornerPoint, 
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
			
			Graphics g = getGraphics();
			
			int i_x = scaleToZoom(aCornerPoint.getXf());
			int i_y = scaleToZoom(aCornerPoint.getYf());
            
			modeSet(aCornerPoint, l_mode);
			
			if ((l_perspective & 0x200L) != 0) 
			{
				// Below zoom 4 a fixed 4-pixel outline circle is drawn. From zoom 4 on, a filled
				// disc is drawn, never smaller than 4 pixels and at least one zoomed unit wide.
				if (m_f_zoomFactor < 4) {
				
					g.drawOval(i_x - sm_i_pointViewRadius,
							   i_y - sm_i_pointViewRadius,
							   sm_i_pointViewDiameter,
							   sm_i_pointViewDiameter);
						   
				}
				else {
				
					int i_diam = Math.max(sm_i_pointViewDiameter, scaleToZoom((float)1));

					g.fillOval(i_x - (i_diam/2),
							   i_y - (i_diam/2),
							   i_diam,
							   i_diam);
				}	   
			}
			else {
				g.drawOval(i_x - sm_i_pointViewRadius,
					       i_y - sm_i_pointViewRadius,
						   sm_i_pointViewDiameter,
						   sm_i_pointViewDiameter);
			}
			
			modeUnSet(l_mode);
			
			return aCornerPoint;
		}
			
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object view(Junction aJunction, long l_perspective, long l_mode) throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			int i_x = scaleToZoom(aJunction.getXf());
			int i_y = scaleToZoom(aJunction.getYf());

			modeSet(aJunction, l_mode);
			
			g.drawOval(i_x - sm_i_pointViewRadius,
					   i_y - sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,
					   sm_i_pointViewDiameter);
					   
			modeUnSet(l_mode);
						   
			return aJunction;
			
		}
		finally {
			releaseGraphics();
		}
	}
	
	public synchronized Object view(LSegment aSegment,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			float f_length = aSegment.getLength();
			float f_orient = aSegment.getOr();
			
			// The segment's point is its midpoint. Screen y grows downward, so the sine term is
			// added at the start and subtracted at the end. For example, length 10 at orientation
			// 0 runs from x-5 to x+5 at the same y.
			float f_oppositeHalf = (f_length * Fmath.sin(f_orient)) / (float)2;
			float f_adjacentHalf = (f_length * Fmath.cos(f_orient)) / (float)2;
			
			modeSet(aSegment, l_mode);
			
			g.drawLine(scaleToZoom(aSegment.getXf() - f_adjacentHalf),
					   scaleToZoom(aSegment.getYf() + f_oppositeHalf),
					   scaleToZoom(aSegment.getXf() + f_adjacentHalf),
					   scaleToZoom(aSegment.getYf() - f_oppositeHalf)
						);	
			
			modeUnSet(l_mode);
			
			return aSegment;		 
		}
			
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object view(HoughLinePPD hline,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
			Graphics g = getGraphics();
			
			modeSet(hline, l_mode);
			OrientedPoint op = hline.m_op;
			// The line is shown as a 300-unit segment through its oriented point. Its strength is
			// printed at that point, truncated to 3 places.
			LSegment aSegment = new LSegment(hline.m_op, (float)300);
			view(aSegment, l_perspective, l_mode);
			
			int i_x = scaleToZoom(hline.m_op.getXf());
			int i_y = scaleToZoom(hline.m_op.getYf());
			Double strength =  hline.getLineStrength();
			
			g.drawString( Util.truncateDoubleString(strength.doubleValue(), 3), i_x, i_y);
			
			modeUnSet(l_mode);
			
			return hline;
		}
		finally {
			releaseGraphics();
		}
	}
	
	
	public synchronized Object view(LineSegment aSegment, long l_perspective, long l_mode) throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			modeSet(aSegment, l_mode);
			
			g.drawLine(scaleToZoom(aSegment.getX1()),
					   scaleToZoom(aSegment.getY1()),
					   scaleToZoom(aSegment.getX2()),
					   scaleToZoom(aSegment.getY2())
					);
					
			modeUnSet(l_mode);
				
			return aSegment;
		}
		
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object view(SimpleRectangleGraphicObject aSRGO,
									long l_perspective,
									long l_mode) 	throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			modeSet(aSRGO, l_mode);
			
			// A rectangle with zero or negative width or height draws nothing.
			if ((aSRGO.getWidth() > 0) && (aSRGO.getHeight() > 0)) {
				g.drawRect(scaleToZoom(aSRGO.getUL_X()),
						   scaleToZoom(aSRGO.getUL_Y()),
						   scaleToZoom(aSRGO.getWidth()),
						   scaleToZoom(aSRGO.getHeight())
					        );
			}
						
			modeUnSet(l_mode);
			
			return aSRGO;
		}
		finally {
			releaseGraphics();
		}
	}

	/**
	 * view a SelectionRectangle
	 *
	 * @param aSR	   SelectionRectangle to view.
	 * @param l_mode   "mode"
	 */
	public synchronized Object view(SelectionRectangle aSR,
									long l_perspective,
									long l_mode) 	throws ViewingException
	{
		// The handle size is the target size divided by the zoom. For example, target 8 at zoom 2
		// gives 4 model units per handle.
		float value = aSR.getCornerTargetSize() / getZoom();
		
		view((SimpleRectangleGraphicObject)aSR, l_perspective, l_mode);
		
		// The four corner handles come first, each placed inside the rectangle. The right and
		// bottom ones are shifted back by the handle size.
		SimpleRectangleGraphicObject srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X(), aSR.getUL_Y(), value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() - value, aSR.getUL_Y(), value, value);
		view(srg, l_perspective, l_mode);

		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() - value,
			aSR.getUL_Y() + aSR.getHeight() - value, value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X(), aSR.getUL_Y() + aSR.getHeight() - value, value, value);
		view(srg, l_perspective, l_mode);
		
		//	also want to make points/targets at midedges..		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() / 2 - value/2,
			aSR.getUL_Y(), value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() - value,
			aSR.getUL_Y() + aSR.getHeight() / 2 - value/2,
			value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() / 2 - value/2,
			aSR.getUL_Y() + aSR.getHeight() - value, value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X(),
			aSR.getUL_Y() + aSR.getHeight() / 2 - value/2,
			value, value);
		view(srg, l_perspective, l_mode);
				
		return aSR;
	}
	
	
	public synchronized Object view(TitleBlockItem aTBI,
									long          l_perspective,
									long          l_mode) throws ViewingException
	{
		 modeSet(aTBI, l_mode);

		 // Component items are drawn recursively, each with the caller's perspective and mode.
		 if (aTBI.getComponentTBIs() != null ) {
			 Enumeration iterator = aTBI.getComponentTBIs().elements();
			 while (iterator.hasMoreElements()) {
				 TitleBlockItem component_tbi = (TitleBlockItem)iterator.nextElement();
				 view(component_tbi, l_perspective, l_mode);
			 }
		 }
		 
		 if (aTBI.m_tpc_column_group != null) {
			 Enumeration iterator = aTBI.m_tpc_column_group.elements();
			 while (iterator.hasMoreElements()) {
				 TokenPairCluster tpc =
					 (TokenPairCluster)iterator.nextElement();
				 // Column-group clusters are always drawn blue with perspective 2, and the item's
				 // box magenta, whatever the caller's mode.
				 view(tpc, 2L, sm_l_blue);
			 }
			 aTBI.getBoundingBox().view(32L, s.magenta);
		 }
		 
		 ClosedPathObject cpo = aTBI.getCPO();
		 if (cpo != null) {
			 view(aTBI.getCPO(), l_perspective, l_mode);
		 }

		 DList rcos = aTBI.getRCOs();
		 if (rcos != null) {
			 Enumeration iterator = rcos.elements();
			 while (iterator.hasMoreElements()) {
				 RufConcreteObject rco =
					 (RufConcreteObject)iterator.nextElement();
				 view(rco, l_perspective, l_mode);
			 }
		 }

		 if (aTBI.m_tpc != null ) {
			 view(aTBI.m_tpc, 2L,
				  sm_l_blue);
		 }

		 DList text_line_groups = aTBI.m_salient_text_line_groups;
		 if (text_line_groups != null ) {
			 Enumeration iterator = text_line_groups.elements();
			 while (iterator.hasMoreElements()) {
				 Object object = iterator.nextElement();
				 // A text-line group may hold clusters or concrete objects. Entries of any other
				 // type are skipped.
				 if (object instanceof TokenPairCluster) {
					 TokenPairCluster tpc = (TokenPairCluster)object;
					 view(tpc, 2L,
						  sm_l_blue);
				 }
				 else if (object instanceof RufConcreteObject) {
					 RufConcreteObject rco = (RufConcreteObject)object;
					 view(rco, 2L,
						  sm_l_blue);
				 }
			 }
		 }
		 
		 modeUnSet(l_mode);
		 
		 return aTBI;
	}
	
	public synchronized Object view(TitleBlockDescriptor aTBD,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		// The bitmaps are rebuilt lazily when the descriptor comes back without them.
		if (aTBD.m_orig_side_bitmap == null) { aTBD.reconstructBitmapsAfterLoad(); }
		
		Enumeration iterator = aTBD.getTextLines().elements();
		while (iterator.hasMoreElements()) {
			TitleBlockDescriptorTextLine aTBDTL =
				(TitleBlockDescriptorTextLine)iterator.nextElement();
			if (aTBDTL != null) {
				// The shown location is reset to the true upper-left corner before each text line
				// is drawn. Null entries are logged and skipped.
				aTBDTL.setShowULLoc(aTBDTL.m_true_ul_x, aTBDTL.m_true_ul_y);
				view(aTBDTL, l_perspective, l_mode);
			}
			else { DebugOutput.println("null tbdtl"); }
		}

		iterator = aTBD.getDescriptorItems().elements();
		while (iterator.hasMoreElements()) {
			TitleBlockDescriptorItem aTBDI =
				(TitleBlockDescriptorItem)iterator.nextElement();
			if (aTBDI != null) {
				// Items get the same reset before drawing. Null items are logged and skipped.
				aTBDI.setShowULLoc(aTBDI.m_true_ul_x, aTBDI.m_true_ul_y);
				view(aTBDI, l_perspective, l_mode);
			}
			else { DebugOutput.println("null tbdi"); }
		}

		return aTBD;
	}
	
	public synchronized Object view(TitleBlockDescriptorItem aTBDI,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
			Graphics g = getGraphics();

			modeSet(aTBDI, l_mode);

			// Text lines are drawn before the item's own box, so the box lines end up on top.
			Enumeration iterator = aTBDI.getTextLines().elements();
			while (iterator.hasMoreElements()) {
				TitleBlockDescriptorTextLine tbdtl =
					(TitleBlockDescriptorTextLine)iterator.nextElement();
				view(tbdtl, l_perspective, l_mode);
			}

			int i_x = scaleToZoom(aTBDI.m_show_ul_x);
			int i_y = scaleToZoom(aTBDI.m_show_ul_y);

			int i_width  = scaleToZoom(aTBDI.getBoundingBox().getWidth());
			int i_height  = scaleToZoom(aTBDI.getBoundingBox().getHeight());

			int i_lr_x = i_x + i_width;
			int i_lr_y = i_y + i_height;

			if (aTBDI.getType() == TitleBlockDescriptor.TBDI_TYPE_TEXT_COLUMN)
			{
				g.setColor(Color.red);
			}
			else if (aTBDI.getType() ==
					 TitleBlockDescriptor.TBDI_TYPE_ENCLOSED_TEXT) 
			{
				// Enclosed text grows its box by 2 screen pixels on each side. The padding is
				// applied after scaling, so it does not change with zoom.
				i_x = i_x - 2;
				i_y = i_y - 2;
				i_lr_x = i_lr_x + 2;
				i_lr_y = i_lr_y + 2;
                
				g.setColor(Color.orange);
			}
			else if (aTBDI.getType() ==
					 TitleBlockDescriptor.TBDI_TYPE_TEXT_FIELD) 
			{
				String feature_string = new String("");
				int i_xf = i_x;
				// The field label sits 10 pixels below the box. When a label is present it is
				// printed in red, and the feature vector starts 14 pixels further right.
				int i_yf = i_y + scaleToZoom(aTBDI.getBoundingBox().getHeight()) + 10;
				
				if (aTBDI.getTextFieldLabel() != TitleBlockBN.m_i_IRREL_label_index) {
					feature_string = new String(TitleBlockBN.m_s_category_label_array_abbrev[aTBDI.getTextFieldLabel()]);
					g.setColor(Color.red);
					g.drawString(feature_string, i_xf, i_yf);
					i_xf = i_xf + 14;
				}
				
				float[] feature_vector = aTBDI.getTextFeatureVector();
				feature_string = new String("  ( ");
				// Each feature value is truncated to one decimal place and separated by two
				// spaces.
				for (int ifs = 0; ifs < feature_vector.length; ifs++) {
					feature_string = feature_string.concat(Util.truncateFloatString(feature_vector[ifs], 1));
					feature_string = feature_string.concat("  ");
				}
				feature_string = feature_string.concat(" )");
				
				g.setColor(Color.blue);
				g.drawString(feature_string, i_xf, i_yf);         
			}
			g.setColor(Color.blue);
			
			//	draw the bounding box for this TBDI
			g.drawLine(i_x, i_y, i_lr_x, i_y);
			g.drawLine(i_x, i_y, i_x, i_lr_y);
			g.drawLine(i_x, i_lr_y, i_lr_x, i_lr_y);
			g.drawLine(i_lr_x, i_y, i_lr_x, i_lr_y);

			modeUnSet(l_mode);

			return aTBDI;

		}

		finally {
			releaseGraphics();
		}
	}
}
