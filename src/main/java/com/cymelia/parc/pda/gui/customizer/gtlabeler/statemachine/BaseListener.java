/*
 * Handles display-panel mouse, wheel and key events that do not depend on the labeler's state. It
 * records click and press positions, opens the brush popup on a right click, shows the pixel value
 * under the cursor and zooms with the wheel. mouseReleased compares the release point with the
 * press point stored by mousePressed to flag a click. When the controller requires a key for wheel
 * zoom, holding S adds this object as a wheel listener on the display panel, and releasing S
 * removes it again; m_s_pressed tracks the key meanwhile.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.tokens.s;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingUtilities;

public class BaseListener implements MouseListener,  MouseMotionListener, MouseWheelListener, KeyListener{
	
	protected GTL_Controller m_controller;
	private DisplayPanel m_dp;
	
	public BaseListener(GTL_Controller controller) {
		m_controller = controller;
		
		// Cached once, so every later listener call works on the panel the controller held at
		// construction.
		m_dp = controller.getDisplayPanel(); // used for display panel specific event listening
	}

	public void mouseClicked(MouseEvent ev) {
        s.last_event = ev;

        m_controller.setLastClickX(ev.getX());
        m_controller.setLastClickY(ev.getY());
                
        if (SwingUtilities.isRightMouseButton(ev)) {
            int x = ev.getLocationOnScreen().x;
            int y = ev.getLocationOnScreen().y;
            // The popup's position is in screen coordinates and sits 30 pixels up and to the left
            // of the click point.
            m_controller.getLabelBrushPopupMenu().show(x - 30, y - 30);
        }
	}

	/**
	 * Save the cursor and reset the display panel to the default cursor
	 */
	public void mouseEntered(MouseEvent e) {
		m_dp.requestFocus();
		m_dp.saveCurrentDisplayPanelCursor();
		m_dp.setDisplayPanelCursor(m_dp.m_default_cursor);
		m_controller.getInteractionPane().repaint(); // allow any cursors to be displayed
	}

	public void mouseExited(MouseEvent e) {	}

	public void mousePressed(MouseEvent ev) {
        m_controller.setLastPressX(ev.getX());
        m_controller.setLastPressY(ev.getY());
	}	
	
	public void mouseDragged(MouseEvent e) {}
	
	/**
	 * Display the pixel value at the mouse location
	 */
	public void mouseMoved(MouseEvent ev) {				
		// Window coordinates become image pixels by dividing by the zoom; adding 0.5 before
		// flooring rounds to the nearest pixel instead of truncating.
		int i_x = (int) Math.floor(ev.getX()/m_dp.getZoom()+0.5);
		int i_y = (int) Math.floor(ev.getY()/m_dp.getZoom()+0.5);
		
        // only display color if you are on the displaying bitmap
		Bitmap bmp = m_controller.getCanvasBitmap();
        if (bmp != null) {        	
			AlphaColorImage2 image = (AlphaColorImage2) bmp.getJiglImage();
			// Points at or beyond the bitmap's width or height do not update the indicator.
			if ((i_x < bmp.getWidth()) && (i_y < bmp.getHeight())){
				int value = image.get(i_x,i_y);
				m_dp.getInteractionPane().setPositionIndicator(i_x, i_y, value);
			}
		}
        else {
        	// Without a canvas bitmap there is no pixel to read, so only the position is shown.
        	m_dp.getInteractionPane().setPositionIndicator(i_x, i_y);
        }
	}

	public void mouseReleased(MouseEvent ev) {
		// Press and release points are both window coordinates, so the threshold is measured in
		// screen pixels at the current zoom.
		if (Geometry.twoPointDistance(m_controller.getLastPressX(), m_controller.getLastPressY(), 	ev.getX(), ev.getY())
				< GTL_Controller.MOUSE_PRESSED_IN_SAME_PLACE_DISTANCE_THRESHOLD){
			m_controller.setClickTrue();
		}
	}
	

	public void mouseWheelMoved(MouseWheelEvent e){
		// This condition reduces to: zoom when no key is required, or when one is required and S
		// is held.
		if (!m_controller.keyPressedRequiredForScrollZoom() ||
				(m_controller.keyPressedRequiredForScrollZoom() && m_s_pressed)){
	        int amount = e.getUnitsToScroll();
	        float f_zoomFactor = m_controller.getInteractionPane().getZoom();
	        // The cursor point is converted to image coordinates with the old zoom, so
	        // setZoomKeepMouseLocation can keep that image point under the cursor.
	        float x = e.getX() / f_zoomFactor;
	        float y = e.getY() / f_zoomFactor;
	  
	        DecimalFormat myFormatter = new DecimalFormat("###.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
	        // A positive scroll zooms out and anything else zooms in. Steps are 0.1 at or below
	        // zoom 1 (never below 0.1) and 0.5 above it. For example, scrolling down from 1.5
	        // gives 1.0 and then 0.9, and scrolling up from 0.9 gives 1.0 and then 1.5.
	        if (amount > 0) {
	        	if (f_zoomFactor <= 1)
	        		f_zoomFactor = (float) Math.max(0.1, f_zoomFactor - 0.1);
	        	else
	        		f_zoomFactor = f_zoomFactor - 0.5f;
	        } 
	        else 
	        if (f_zoomFactor < 1)
	           	f_zoomFactor += 0.1f;
	        else    
	          	f_zoomFactor += 0.5f;
	        
	        // Formatting with "###.#" and parsing back rounds the zoom to one decimal, so float
	        // drift such as 0.70000005 becomes 0.7. Locale.ROOT keeps '.' as the separator that
	        // parseDouble expects.
	        f_zoomFactor = (float) Double.parseDouble(myFormatter.format(f_zoomFactor));
	            
	        m_controller.getInteractionPane().setZoomKeepMouseLocation(x, y, f_zoomFactor, true);
		}
	}
	
	/**
	 * Auxiliary variable used to check whether key 's' was pressed or not.
	 * Used for setting/unsetting the MouseWheel listener.
	 */
	private boolean m_s_pressed = false; 
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_S: // start enlarge/shrink
			// When wheel zoom needs no key, S is ignored here and the listener set is left
			// unchanged.
			if (!m_controller.keyPressedRequiredForScrollZoom())
				break;
			m_s_pressed=true;
			// if not in the listener yet, put it in the listener
			// avoid having multiple instances of this listener "just in case" pressed twice
			MouseWheelListener[] mls =  m_controller.getDisplayPanel().getMouseWheelListeners();
			for (MouseWheelListener mw:mls) {
				if (mw==this) return;
			}
			m_controller.getDisplayPanel().addMouseWheelListener(this);
		}
	}

	/**
	 * Taking this object out of the panel's wheel listeners stops wheel zoom as soon as S is
	 * released.
	 */
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_S: // end enlarge/shrink
			if (!m_controller.keyPressedRequiredForScrollZoom())
				break;
			m_s_pressed=false;
			// remove out of the listener
			m_controller.getDisplayPanel().removeMouseWheelListener(this);
		}
	}

	public void keyTyped(KeyEvent e) { }
	
	
}
