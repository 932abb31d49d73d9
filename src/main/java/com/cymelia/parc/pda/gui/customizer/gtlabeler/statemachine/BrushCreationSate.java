/*
 * Implements the brush state, in which left-button strokes with the circle brush gather pieces of
 * the canvas under the brush into one tentative labeled region that is written to the canvas on
 * release. addListeners creates the brush bitmap and registers this object and the state manager's
 * tentative listener on the display panel and the popup menu; removeListeners undoes this and
 * makes the current region opaque. During a stroke, m_tempBmpsUnderBrushPath collects the pieces,
 * m_brushArea grows to cover every brush position, and m_current_tentative_object holds the region
 * rebuilt after each piece. Releasing space clears the brush area and switches to the drag-ROI
 * state.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTObject;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.view.LabelBrushPanel;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class BrushCreationSate implements IGTState,
							MouseInputListener, MouseMotionListener, KeyListener, ActionListener 
{
	
	protected GTL_Controller 	m_controller;
	private DisplayPanel 		m_dp;
	private StateManager 		m_stateManager;
	
	
	public BrushCreationSate(GTL_Controller controller) {
		m_controller = controller;
		m_dp = controller.getDisplayPanel();
		// The state manager is read once here, so the controller must already hold it when this
		// state is constructed.
		m_stateManager = m_controller.getStateManager();
	}

	public boolean addListeners() {
		m_dp.requestFocus();
		// Entering brush mode drops any current path.
		m_controller.setCurrentPath(null);
		m_controller.createBrushBitmap(); // initialize brush bitmap

		m_controller.getLabelBrushPopupMenu().addActionListener(this);
		m_controller.getLabelBrushPopupMenu().addActionListener(m_stateManager.getTentativeListener());
		m_dp.addMouseListener(m_stateManager.getTentativeListener());
		m_dp.addMouseMotionListener(m_stateManager.getTentativeListener());
		m_dp.addKeyListener(m_stateManager.getTentativeListener());

		m_dp.addMouseListener(this);		
		m_dp.addMouseMotionListener(this);
		m_dp.addKeyListener(this);

		return true;
	}


	public boolean removeListeners() {
		// make current region opaque
		m_controller.changeCurrentGTObjectTransparency(m_controller.getCurrentLabelColor(), 255, true);

		// clearBrushArea returns early when no brush position was recorded, and in that case the
		// temporary pieces are not cleared.
		clearBrushArea(); //clear brush bitmaps
					
		m_controller.getLabelBrushPopupMenu().removeActionListener(this);		
		m_controller.getLabelBrushPopupMenu().removeActionListener(m_stateManager.getTentativeListener());		
		m_dp.removeMouseListener(m_stateManager.getTentativeListener());
		m_dp.removeMouseMotionListener(m_stateManager.getTentativeListener());
		m_dp.removeKeyListener(m_stateManager.getTentativeListener());
		
		// This runs unconditionally, because clearBrushArea skips the removal when the brush area
		// is already null.
		m_dp.getInteractionPane().removeDisplayObject(m_controller.getBrushBitmap());
		
		m_dp.removeMouseListener(this);		
		m_dp.removeMouseMotionListener(this);		
		m_dp.removeKeyListener(this);
		return true;
	}
	
	public void mouseClicked(MouseEvent e) {}

	/**
	 * Set on a left press with the circle or flood-fill style, and reset on a left release with
	 * the circle style. mouseExited checks it so that a stroke leaving the panel keeps its brush
	 * area.
	 */
	boolean m_left_mouse_pressed = false;
	
	public void mousePressed(MouseEvent e) {
		// The press is stored in image coordinates (window position divided by zoom, truncated),
		// while setLastX/setLastY keep window coordinates. actionPerformed multiplies by the zoom
		// to get back to the window.
		int i_x = (int) (e.getX()/m_dp.getZoom());
		int i_y = (int) (e.getY()/m_dp.getZoom());

		m_controller.setLastPressX(i_x);
		m_controller.setLastPressY(i_y);
		
		m_controller.setLastX(e.getX());
		m_controller.setLastY(e.getY());

		// circular brush
		if (SwingUtilities.isLeftMouseButton(e) 
				&& m_controller.getLabelBrushPopupMenu().getCurrentBrushStyle()==LabelBrushPanel.BrushStyle.Circle)
		{
			int brushSize = m_controller.getCurrentBrushSize();
			m_controller.paintBrush(e.getX(), e.getY());
			
			// A press starts a stroke with the piece under the brush at that point, so a click
			// without a drag still produces a region.
			paintBackGroundBitmapUnderBrush(e.getX(), e.getY());		
			extendBrushArea(e.getX(), e.getY(), brushSize);
			
			m_left_mouse_pressed = true;
		} else if (SwingUtilities.isLeftMouseButton(e) 
				&& m_controller.getLabelBrushPopupMenu().getCurrentBrushStyle()==LabelBrushPanel.BrushStyle.FloodFill) 
		{
			m_left_mouse_pressed = true;
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		// circular brush
		if (SwingUtilities.isLeftMouseButton(e) 
				&& m_controller.getLabelBrushPopupMenu().getCurrentBrushStyle()==LabelBrushPanel.BrushStyle.Circle)
		{
			int brushSize = m_controller.getCurrentBrushSize();
			m_controller.paintBrush(e.getX(), e.getY());
			// Each drag event with the circle style adds another piece, so the tentative region
			// grows along the whole path of the stroke.
			extendBrushArea(e.getX(), e.getY(), brushSize);

			paintBackGroundBitmapUnderBrush(e.getX(), e.getY());

		} 
		// The last window position is updated for every drag, whatever the button or style.
		m_controller.setLastX(e.getX());
		m_controller.setLastY(e.getY());
	}
	
	public void mouseReleased(MouseEvent e) {
		// circular brush
		if (SwingUtilities.isLeftMouseButton(e) 
				&& m_controller.getLabelBrushPopupMenu().getCurrentBrushStyle()==LabelBrushPanel.BrushStyle.Circle)
		{
			// Release ends the stroke by writing the tentative region to the canvas;
			// commitBrushObjects also clears the brush area and pieces for the next stroke.
			commitBrushObjects();
			m_left_mouse_pressed = false;
		}		
	}
	
	public void mouseEntered(MouseEvent e) {}

	public void mouseMoved(MouseEvent e) {
		// Moving without a button only repositions the brush preview.
		m_controller.paintBrush(e.getX(), e.getY());
	}

	public void mouseExited(MouseEvent e) {
		// The brush preview is always removed when the pointer leaves the panel.
		m_controller.getInteractionPane().removeDisplayObject(m_controller.getBrushBitmap());
		if (!m_left_mouse_pressed) clearBrushArea(); // don't clear brush if LEFT MOUSE is currently pressed
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		switch (keyCode) {
		case KeyEvent.VK_SPACE:
			// The brush area is cleared before the switch so that the drag-ROI state starts
			// without leftover pieces.
			clearBrushArea();
			m_stateManager.setState(m_stateManager.getDragROIState());
			break;	
		default:
			break;
		}
	}

	public void keyTyped(KeyEvent e) {}
	
	public void actionPerformed(ActionEvent e) {
		// After a popup-menu action, the brush bitmap is rebuilt and redrawn at the last press
		// point, which is converted from image back to window coordinates.
		m_controller.createBrushBitmap();
		m_controller.paintBrush((int) (m_controller.getLastPressX()*m_dp.getZoom()),
				(int) (m_controller.getLastPressY()*m_dp.getZoom()));
	}

	public IGTState getNextState() {
		// Always the drag-ROI state, the same state that a space release switches to.
		return m_stateManager.getDragROIState();
	}
	//////////////////////////////////////////////////////////////////////////////////
	/// specific to brush
	//////////////////////////////////////////////////////////////////////////////////
	
	private ArrayList<BitmapObject> m_tempBmpsUnderBrushPath = new ArrayList<BitmapObject>();
	private GTObject m_current_tentative_object;
	
	private BoundingBox m_brushArea;
	
	public void paintBackGroundBitmapUnderBrush(int windowX, int windowY){		
		// The brush is centred on the cursor by subtracting half the brush bitmap from the
		// zoom-adjusted position. For example, an adjusted x of 100 with a brush 20 wide gives an
		// upper-left x of 90.
		double x = m_controller.adjustByZoom(windowX) - m_controller.getBrushBitmap().getWidth()/2;
		double y = m_controller.adjustByZoom(windowY) - m_controller.getBrushBitmap().getHeight()/2;
		Bitmap maskBitmap = new Bitmap (m_controller.getBrushMaskImage(), (float) x - 0.5f, (float) y - 0.5f);
		DList bitmaps = null;
		// The canvas is cut under the brush mask. An empty result returns without changing the
		// tentative object.
		bitmaps = m_controller.getCanvasBitmap().copy(maskBitmap);
		if (bitmaps == null || bitmaps.size() == 0) return;
		
		// use the first bitmap
		Bitmap bmpUnderBrush = (Bitmap) bitmaps.at(0);		
		// White pieces are skipped, so brushing over blank areas adds nothing to the region.
		if (GTL_Controller.isImageWhite(bmpUnderBrush)) return;
		
		//  tentative bitmap objects to create the current tentative object
		m_tempBmpsUnderBrushPath.add(new BitmapObject(bmpUnderBrush));

		/// get bounding box for new paths and bitmap objects
		BoundingBox bb = bmpUnderBrush.getBBox();
		// The box starts as the new piece's box and is joined with every stored piece, so it spans
		// the entire stroke so far.
		for (BitmapObject gto : m_tempBmpsUnderBrushPath)
			bb = BoundingBox.unionBoundingBoxes(bb, gto.getBBox());
		// blank white image covering the combined area
		AlphaColorImage2 bf = new AlphaColorImage2((int)bb.getWidth()+1, (int)bb.getHeight()+1,
                16777215);
		// create a new tentative region bitmap
		Bitmap new_tentative_bmp = new Bitmap(bf, bb.getUL_X()-0.5f, bb.getUL_Y()-0.5f);
		// create a new bitmap that contains the current tentative objects
		// overlay it over the underlying region bitmap
		m_controller.getOverlayedBitmapNoBackGround(new_tentative_bmp, Util.arrayListToDList(m_tempBmpsUnderBrushPath), 
				new_tentative_bmp.getBBox());
		
		// make the bitmap tentative
		int color = m_controller.getTentativeColor() | 0xFF000000;
		// OR-ing with 0xFF000000 sets the alpha byte to fully opaque before the canvas-based
		// recolouring.
		m_controller.changeBitmapColorTransparencySetLockedColorFromCanvas(new_tentative_bmp,
				m_controller.getCanvasBitmap(),	color);			

		// create the new tentative region
		GTObject new_gt_object = new GTObject(new BitmapObject(new_tentative_bmp), m_controller.getCurrentLabelColor(), null);
		// The whole region is rebuilt from all pieces on each call and replaces the previous
		// tentative object, so one object at a time represents the stroke in both the primary
		// objects and the display.
		m_controller.removePrimaryObject(m_current_tentative_object); //remove from primary objects
		m_controller.getInteractionPane().removeDisplayObject(m_current_tentative_object); //remove from interactionPane 
		
		m_current_tentative_object = new_gt_object;
		m_controller.addPrimaryObject(new_gt_object);
		m_controller.getInteractionPane().addDisplayObject(new_gt_object);
		m_controller.getInteractionPane().repaintForDisplayObject(new_gt_object);
	}


	
	/**
	 * Clear all the temporary objects under the brush
	 */
	public void clearTempBrushObjects() {
		m_tempBmpsUnderBrushPath.clear();
	}
	
	/**
	 * When using a brush, commit the brush 
	 */
	public void commitBrushObjects() {
		// if no bitmap objects are created
		if (m_current_tentative_object == null) return;
		
		// The tentative object leaves the display before the canvas update, then becomes the
		// controller's current GT object.
		m_controller.getInteractionPane().removeDisplayObject(m_current_tentative_object);
		m_controller.updateCanvasBitmapObject(m_current_tentative_object); // 	perform bitmap calculations

		m_controller.setCurrentGTObject(m_current_tentative_object);
		m_controller.getInteractionPane().repaintForDisplayObject(m_current_tentative_object);
		
		// Setting this to null keeps the next stroke's first removePrimaryObject from removing the
		// object just committed.
		m_current_tentative_object = null; // remove reference to current tentative object
		
		clearBrushArea();
	}
	
	/**
	 * Update the area that the brush currently covers
	 */
	public void extendBrushArea(int windowX, int windowY, int brushSize){
		// adjust for center
		double x = m_controller.adjustByZoom(windowX) - m_controller.getBrushBitmap().getWidth()/2;
		double y = m_controller.adjustByZoom(windowY) - m_controller.getBrushBitmap().getHeight()/2;

		// The brush box at the centred upper-left corner is joined into the running area; the
		// first call of a stroke simply adopts it.
		BoundingBox newBoundingBox = m_controller.getBrushBoundingBox((float)x,(float)y);
		if (m_brushArea == null)
			m_brushArea = newBoundingBox;
		else m_brushArea = BoundingBox.unionBoundingBoxes(m_brushArea, newBoundingBox);		
	}
	
	/**
	 * Remove the brush Area
	 */
	public void clearBrushArea(){
		// With no area recorded, the temporary pieces and the brush preview are left untouched.
		if (m_brushArea == null) return;
		m_brushArea = null;
		
		clearTempBrushObjects();
		
		m_controller.getInteractionPane().removeDisplayObject(m_controller.getBrushBitmap());
	}

    @Override
    public String getStateName() {
        return "Brush Mode";
    }


}
