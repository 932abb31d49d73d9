package com.cymelia.parc.pda.viewer;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * AWT frame that maps model coordinates to pixels as screen = offset + blowup * (model -
 * centroid); getMouseLoc applies the inverse.
 */
public class DrawViewer extends Frame {

  private int mouse_x = 0;
  private int mouse_y = 0;
  private int mouse_button = 0;

  private float m_f_blowup_factor = (float) 1.0; // how much geometry is blown
                                                 // up
  private float m_f_centroid_x = (float) 0.0; // x-value of model-space
                                              // point which corresponds to the
                                              // center of viewer
  private float m_f_centroid_y = (float) 0.0; // y-value of model-space
                                              // point which corresponds to the
                                              // center of viewer
  private int m_i_screen_x_offset = 0; // x-offset of point on screen which
                                       // corresponds to centroid of viewer
  private int m_i_screen_y_offset = 0; // y-offset of point on screen which
                                       // corresponds to centroid of viewer

  DrawViewerMouseListener dv_mouse_listener;
  DrawViewerMouseMotionListener dv_mouse_motion_listener;

  Graphics g;

  static int default_drawviewer_width = 650;
  static int default_drawviewer_height = 500;

  int drawviewer_width;
  int drawviewer_height;

  public DrawViewer() {
    setLayout(new FlowLayout());
    DebugOutput
        .println("new DrawViewer");
    // set viewer width and viewer height
    drawviewer_width = default_drawviewer_width;
    drawviewer_height = default_drawviewer_height;
    setSize(drawviewer_width, drawviewer_height);

    // set the size of the viewing window
    m_i_screen_x_offset = drawviewer_width / 2;
    m_i_screen_y_offset = drawviewer_height / 2;
    // The centroid starts equal to the screen offset, so at blowup 1 model and pixel coordinates
    // coincide: model 325,250 draws at pixel 325,250.
    m_f_centroid_x = m_i_screen_x_offset;
    m_f_centroid_y = m_i_screen_y_offset;

    setBackground(Color.white);
    // The frame must be shown before getGraphics below, because an AWT component that is not yet
    // displayable returns null from getGraphics.
    show();

    dv_mouse_listener = new DrawViewerMouseListener();
    dv_mouse_motion_listener = new DrawViewerMouseMotionListener();
    // setup the MouseListener so that we can handle mouse clicks and draw
    addMouseListener(dv_mouse_listener);

    // setup the MouseMotionListener so that we can handle mouse drag
    addMouseMotionListener(dv_mouse_motion_listener);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        dispose();
        // Closing this window ends the whole JVM, not just the viewer.
        System.exit(0);
      }
    });

    g = getGraphics();
    g.setColor(Color.black);

  }

  public void Clear() {
    // Repaint clears the frame to the background colour; points drawn through g are not kept, so
    // they are not redrawn.
    repaint();
  }

  // --------------------------------------------------
  // internal class which handle mouse interaction
  // --------------------------------------------------

  class DrawViewerMouseListener extends MouseAdapter {
    public void mousePressed(MouseEvent e) {
      mouse_x = e.getX();
      mouse_y = e.getY();
      // Records only pressed (1) or released (0); which button was pressed is not kept.
      mouse_button = 1;
    }

    public void mouseReleased(MouseEvent e) {
      mouse_x = e.getX();
      mouse_y = e.getY();
      mouse_button = 0;
    }
  }

  class DrawViewerMouseMotionListener extends MouseMotionAdapter {
    public void mouseDragged(MouseEvent e) {
      mouse_x = e.getX();
      mouse_y = e.getY();
    }
  }

  public int getMouseButton() {
    return mouse_button;
  }

  public float getMouse_X() {
    return mouse_x;
  }

  public float getMouse_Y() {
    return mouse_y;
  }

  public Point getMouseLoc() {
    // Example: mouse_x 425, offset 325, blowup 2, centroid 325 gives (425 - 325) / 2 + 325 = 375.
    float x = ((float) mouse_x - m_i_screen_x_offset) / m_f_blowup_factor
        + m_f_centroid_x;
    float y = ((float) mouse_y - m_i_screen_y_offset) / m_f_blowup_factor
        + m_f_centroid_y;
    Point p = new Point(x, y);
    return p;
  }

  /**
   * Same mapping as above, written into the caller's Point instead of a new one.
   */
  public void getMouseLoc(Point loc_point) {
    float x = ((float) mouse_x - m_i_screen_x_offset) / m_f_blowup_factor
        + m_f_centroid_x;
    float y = ((float) mouse_y - m_i_screen_y_offset) / m_f_blowup_factor
        + m_f_centroid_y;
    loc_point.setX(x);
    loc_point.setY(y);
  }

  /**
   * getMouseLoc divides by this value, so zero yields infinite or NaN coordinates.
   */
  public void setBlowupFactor(float blowup_factor) {
    m_f_blowup_factor = blowup_factor;
  }

  public float getBlowupFactor(float blowup_factor) {
    return m_f_blowup_factor;
  }

  public void setCentroid_X(float centroid_x) {
    m_f_centroid_x = centroid_x;
  }

  public float getCentroid_X(float centroid_x) {
    return m_f_centroid_x;
  }

  public void setCentroid_Y(float centroid_y) {
    m_f_centroid_y = centroid_y;
  }

  public float getCentroid_Y(float centroid_y) {
    return m_f_centroid_y;
  }

  public void setScreen_X_Offset(int screen_x_offset) {
    m_i_screen_x_offset = screen_x_offset;
  }

  public int getScreen_X_Offset(float screen_x_offset) {
    return m_i_screen_x_offset;
  }

  public void setScreen_Y_Offset(int screen_y_offset) {
    m_i_screen_y_offset = screen_y_offset;
  }

  public int getScreen_Y_Offset(int screen_y_offset) {
    return m_i_screen_y_offset;
  }

  // --------------------------------------------------
  // draw a point on the viewport
  // --------------------------------------------------
  public void view(Point point, int mode) {
    // Example: model x 375, centroid 325, blowup 2, offset 325 gives 325 + round(2 * 50) = 425,
    // the inverse of getMouseLoc.
    int ix = m_i_screen_x_offset
        + Fmath.round(m_f_blowup_factor
            * (point.getXf() - m_f_centroid_x));
    int iy = m_i_screen_y_offset
        + Fmath.round(m_f_blowup_factor
            * (point.getYf() - m_f_centroid_y));

    // The Graphics mode changes only when it differs from the recorded one; in XOR mode against
    // white, drawing the same point twice restores the pixels.
    if (mode == XOR_MODE && m_i_graphics_mode == PAINT_MODE) {
      g.setXORMode(Color.white);
      m_i_graphics_mode = current_mode = XOR_MODE;
    } else if (mode == PAINT_MODE && m_i_graphics_mode == XOR_MODE) {
      g.setPaintMode();
      m_i_graphics_mode = current_mode = PAINT_MODE;
    }

    // don't draw points as dots if we are zoomed far in
    if (m_f_blowup_factor < DrawPointAsDotBlowupFactorThreshold)
      g.drawLine(ix, iy, ix, iy);
    else
      g.drawOval(ix - 2, iy - 2, 4, 4);
  }

  static float DrawPointAsDotBlowupFactorThreshold = 4.0F;

  public static int PAINT_MODE = 0;
  public static int XOR_MODE = 1;
  static int current_mode = PAINT_MODE;
  private int m_i_graphics_mode = PAINT_MODE; // mode of this viewer's Graphics g

  static final long serialVersionUID = -736950469613998273L;
} // End of class DrawViewer
