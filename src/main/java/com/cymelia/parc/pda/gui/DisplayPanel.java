package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainableKeyListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMouseListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMouseMotionListener;
import com.cymelia.parc.pda.gui.listeners.DefaultDisplayPanelKeyListener;
import com.cymelia.parc.pda.gui.listeners.DefaultDisplayPanelMouseListener;
import com.cymelia.parc.pda.gui.listeners.DefaultDisplayPanelMouseMotionListener;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * <P>
 * This class represents the viewing window of an InteractionPane.
 * A DisplayPanel displays an image that has a default size.
 */

public class DisplayPanel 
	extends
		JPanel 
{ // class DisplayPanel
    
    /**
     * Bit 1 of a debug mask, value 2.
     */
    public final long DEBUG_DP = 0x01L << 1;

    // The constants that make up the action modes of a display panel.

    public static final int    sm_i_NORMAL                       = 0;
    public static final int    sm_i_CREATE_CURVEARRAY            = 1;
    public static final int    sm_i_CREATE_PATH_VIA_DRAG         = 2;
    public static final int    sm_i_CREATE_PATH_VIA_CLICKS       = 3;
    public static final int    sm_i_CREATE_POINT                 = 4;
    public static final int    sm_i_CREATE_BASICTOKEN            = 5;
    public static final int    sm_i_CREATE_CURVILINEAROBJECT     = 6;
    public static final int    sm_i_REGION_ZOOM                  = 7;
    public static final int    sm_i_REGION_SELECT                = 8;
    public static final int    sm_i_REGION_COPY                  = 9;
    public static final int    sm_i_REGION_CUT                   = 10;
    public static final int    sm_i_PATH_COPY                    = 11;
    public static final int    sm_i_PATH_CUT                     = 12;

    public static final int    sm_i_SELECTION_TRANSLATE          = 13;
    public static final int    sm_i_SELECTION_ROTATE             = 14;
    public static final int    sm_i_SELECTION_SCALE              = 15;

    /**
     * One past the highest action mode, which is 15.
     */
    public static final int    sm_i_LAST_VALID                   = 16;

	
    // Modify modes. 
    
    public static final int    sm_i_MODIFY_DISALLOW              = 0;
    public static final int    sm_i_MODIFY_TRANSLATE             = 1;
    public static final int    sm_i_MODIFY_ROTATE                = 2;
    public static final int    sm_i_MODIFY_SCALE                 = 3;
    public static final int    sm_i_MODIFY_MOUSE                 = 4;
    public static final int    sm_i_MODIFY_FUNCTION              = 5;
    

    public ChainableMouseListener getMouseListener() { return m_mouseListener; }
        
    public ChainableMouseMotionListener getMouseMotionListener() { return m_mouseMotionListener; }
    
    public ChainableKeyListener getKeyListener() { return m_keyListener; }

    public InteractionPane getInteractionPane() { return m_interactionPane; }

    public GraphicsViewer getGraphicsViewer() { return m_viewer; }

    public int getActionMode()
    {
	return m_i_actionMode;
    }

    public void setActionMode( int i_mode )
    {
	m_i_actionMode = i_mode;
    }

    public int getModifyMode()
    {
	return m_i_modifyMode;
    }

    public void setModifyMode( int i_mode )
    {
	m_i_modifyMode = i_mode;
    }

    public void setShiftKeyDown( boolean b_down ){ m_b_shiftDown = b_down; }
    
    public boolean getShiftKeyDown(){ return m_b_shiftDown; }

    public void setAltKeyDown( boolean b_down ){ m_b_altDown = b_down; }
    
    public boolean getAltKeyDown(){ return m_b_altDown; }

    public void setCtrlKeyDown( boolean b_down ){ m_b_ctrlDown = b_down; }
    
    public boolean getCtrlKeyDown(){ return m_b_ctrlDown; }

    public DisplayPanel( InteractionPane interactionPane, int i_width, int i_height )
    { // DisplayPanel(,)
		
	super();

	m_interactionPane = interactionPane;
	m_viewer = new GraphicsViewer( this );

	setOpaque( true );
	setBackground( Color.white );
	
	// The panel size and the image size are separate Dimension objects because the setters below
	// change their fields in place. Sharing one object would make resizing the image also resize
	// the panel.
	m_dim_dp = new Dimension( i_width, i_height );    
	m_dim_image = new Dimension( i_width, i_height );
	// This goes through the overridden setPreferredSize, which calls setZoom. setZoom uses
	// m_viewer and m_interactionPane, so both must be assigned above this line. It also reports
	// the size to SSBlackboard.
	setPreferredSize( m_dim_dp );
	setDoubleBuffered( true );

	IInteractionWindow iWindow = interactionPane.getInteractionWindow();
	// Only application and applet windows get the default mouse, motion and key handlers as the
	// first link of each chain. Any other window gets chains with no default handler.
	if ( iWindow instanceof IWApplication || iWindow instanceof IWApplet )
	{ // from an application or applet: use the default listeners
	    m_mouseListener = new ChainableMouseListener
		( new DefaultDisplayPanelMouseListener( this ));
	    addMouseListener( m_mouseListener );
	    m_mouseMotionListener 
		= new ChainableMouseMotionListener
		( new DefaultDisplayPanelMouseMotionListener( this ));
	    m_keyListener 
		= new ChainableKeyListener
		( new DefaultDisplayPanelKeyListener( this ));
	}
	else
	{ // any other window: empty chainable listeners
	    m_mouseListener = new ChainableMouseListener( null );
	    addMouseListener( m_mouseListener );
	    m_mouseMotionListener = new ChainableMouseMotionListener( null );
	    addMouseMotionListener( m_mouseMotionListener );
	    m_keyListener = new ChainableKeyListener( null );
	    addKeyListener( m_keyListener );
	}

    } // DisplayPanel(,)

    
    //////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////
    ////   Handle the Painting and other rendering
    ////
    ////


    // variables to store the paint count
    public int m_paint_count = 0;
    public void   setPaintCount(int val)   { m_paint_count = val;   }
    public int    getPaintCount()          { return m_paint_count;  }

    // by default put a light gray checkerboard pattern on the background
    public static Color ms_checkerboard_light_gray_color = new Color(242,242,242);
    public boolean m_checkerboard_enabled_p = true;

    public void setCheckerboardBackground(boolean val)
    {
	this.m_checkerboard_enabled_p = val;
	this.repaint();
    }
    public void toggleCheckerboardBackground()
    {
	if (this.m_checkerboard_enabled_p)
	    setCheckerboardBackground(false);
	else
	    setCheckerboardBackground(true);
    }
    public boolean getIsCheckerboardBackgroundEnabled()
    {	return this.m_checkerboard_enabled_p;	}

    @Override
    protected void paintComponent( Graphics g )
    {
	// The Swing paint path calls the superclass, grows the clip, draws selections and follows the
	// checkerboard setting. Image export calls the general version with other flags.
	paintComponent(g, true, false, 
		       m_interactionPane.m_dl_displayObjects,
		       true,
		       Color.white,
		       this.m_checkerboard_enabled_p);
    }

    // create a common paintComponent and work from there
    protected void paintComponent( Graphics g, 
				   boolean b_callSuper,
				   boolean b_dontGrow,
				   DList dl_objects,
				   boolean b_paintSelections,
				   Color background_color,
				   boolean checkerboard_p)
    { // paintComponent(,,)
	
	if( b_callSuper == true){
	    super.paintComponent( g );
	}
		
	// With no objects to draw, only the background is painted, and the viewer, persistence and
	// selections are not touched.
	if( dl_objects != null && dl_objects.isEmpty() != true  ){
	    boolean b_persist = m_interactionPane.isViewPersistent();
	    // set up for DISPLAY view
	    
	    try
	    {
		// Persistence is off while painting and is turned back on in the finally block, so an
		// exception while drawing still restores it. b_persist is read before the try so the
		// finally block sees the original state.
		if( b_persist == true )
		    m_interactionPane.viewPersist( false );
		
		m_viewer.setGraphics(g);
		m_viewer.getGraphics();
		
		Rectangle rectClip = g.getClipBounds();

		// Off-screen rendering passes b_callSuper false. Then only the clip is filled, with the
		// given colour and never the checkerboard, which for image export is the requested region.
		if( b_callSuper != true )
		{
		    DebugOutput.println("paintComponent painting background "+background_color.toString()+
					" alpha: "+ background_color.getAlpha());
		    g.getColor();
		    g.setPaintMode();
		    g.setColor(new Color(0,0,0,0));
		    g.setColor(background_color);
		    g.fillRect( rectClip.x, rectClip.y, rectClip.width, rectClip.height );
		}
		else
		{
		    this.paintBackground(g,checkerboard_p,background_color);
		}

		// with a fixed image size smaller than the display panel,
		// paint the area right of and below the image light gray
		if( m_b_float_image_size != true &&
		    (m_dim_image.getWidth() < m_dim_dp.getWidth() ||
		     m_dim_image.getHeight() < m_dim_dp.getHeight())
		    )
		{
		    // The sections are in device pixels, so the image edge is the image size times the
		    // zoom. Example: an image 400 wide at zoom 1.5 is gray from x = 600. The rectangles
		    // reach past the panel and the clip intersection below trims them.
		    Rectangle upper_section 
			= new Rectangle( (int)(m_dim_image.getWidth() * m_f_zoomFactor), 
					 0, 
					 getWidth(), getHeight());
		    Rectangle lower_section                      
			= new Rectangle( 0, 
					 (int)(m_dim_image.getHeight() * m_f_zoomFactor),
					 getWidth(), getHeight());

		    upper_section = upper_section.intersection(rectClip);
		    lower_section = lower_section.intersection(rectClip);
		    
		    if( upper_section.getWidth() > 0 || upper_section.getHeight() > 0 ){
			Color currentColor = g.getColor();
			g.setColor( Color.lightGray );
			g.fillRect( upper_section.x, upper_section.y, 
				    upper_section.width, upper_section.height );
			g.setColor( currentColor );
		    }

		    if( lower_section.getWidth() > 0 || lower_section.getHeight() > 0 ){
			Color currentColor = g.getColor();
			g.setColor( Color.lightGray );
			g.fillRect( lower_section.x, lower_section.y, 
				    lower_section.width, lower_section.height );
			g.setColor( currentColor );
		    }
		} // if visible image size < displaypanel size

		///////////////////////////////////////////////////////////
		////
		////  MAIN rendering loop calls paintDList() with rectClip dim
		////
			
		// expand the rectangle so that partially  visible objects can be drawn
		if( b_dontGrow != true )
		{
		    // Growing by 10 device pixels on each side lets objects that straddle the clip edge
		    // pass isPartlyIn and be drawn whole. Example: clip (100,100,50,50) becomes
		    // (90,90,70,70). b_dontGrow true keeps the exact clip.
		    rectClip.grow(10, 10);
		}

		// The clip is converted from device pixels to image coordinates by dividing by the zoom.
		// Example: at zoom 2, a clip from x = 200 with width 100 covers image x 100 to 150.
		float f_xUpperLeft 
		    = rectClip.x / m_f_zoomFactor;
		float f_yUpperLeft 
		    = rectClip.y / m_f_zoomFactor;
		float f_xLowerRight 
		    = ((float)rectClip.x + rectClip.width) / m_f_zoomFactor;
		float f_yLowerRight  
		    = ((float)rectClip.y + rectClip.height) / m_f_zoomFactor;

		    paintDList
			( dl_objects,
			  f_xUpperLeft,
			  f_yUpperLeft,
			  f_xLowerRight,
			  f_yLowerRight,
			  false
			  );


		// Selections are drawn in a second pass over the same region after all objects, so their
		// marking lands on top. A selected object is drawn twice, once plain and once as a
		// selection.
		if( b_paintSelections == true )
		{ // indicate elements in the display list that are  selected

		    DList dl_selections = getSelections();

		    if( dl_selections != null )
		    {
			paintDList
			    ( dl_selections,
			      f_xUpperLeft,
			      f_yUpperLeft,
			      f_xLowerRight,
			      f_yLowerRight,
			      true
			      );
		    }
			
		} // if paint selections == true

		///////////////////////
		////
		////  MAIN rendering loop complete
		////
		
		    // render the drag rectangle if it is defined
		if( m_dragRectangle != null )
		{
		    g.drawRect( m_dragRectangle.x, m_dragRectangle.y,
				m_dragRectangle.width, m_dragRectangle.height
				);
		}

            	////////////////////////
            	////
            	////  restore display persistence if necessary
            	////
            }
            	finally{
            		// The viewer's Graphics is released and cleared after every paint, so the
            		// viewer does not keep a Graphics past this call. The paint count rises once
            		// per call on both the rendering and the background-only paths.
            		m_viewer.releaseGraphics( );
            		m_viewer.setGraphics(null);

            		if( b_persist == true )
            			m_interactionPane.viewPersist( true );

            		m_paint_count++;
            	} // finally block restoring

            } // if objectsToRender exists -- do rendering tasks
            else
            {
            	m_paint_count++;
            	paintBackground(g,checkerboard_p, background_color);
            }

    } // paintComponent(,,)


    /** paint the background of the display panel with a solid color
     *  background color and optionally a checkerboard pattern
     *  @param g           Graphics to paint the background into
     *  @param checkerboard_p  whether or not there should be a checkerboard pattern 
     *  @param background_color
     */
    public void paintBackground(Graphics g, 
				boolean checkerboard_p,
				Color background_color)
    {
	// The 32 by 32 tile holds four 16-pixel squares, white on one diagonal and light gray on the
	// other. The texture is anchored at (0,0), so the pattern stays aligned with the panel origin
	// whatever the clip is. g must be a Graphics2D.
	if (checkerboard_p) // if we're painting the checkerboard pattern
	{
	    Graphics2D g2 = (Graphics2D)g;

	    //Create a 32x32 buffered image to use as a paint.
	    BufferedImage bi = new BufferedImage(32,32,BufferedImage.TYPE_INT_RGB);
	    //Get a graphics context from the buffered image.
	    Graphics2D big = bi.createGraphics();
	    // Draw into the buffered image.
	    big.setColor(Color.white);
	    big.fillRect(16,0,16,16);
	    big.fillRect(0,16,16,16);
	    big.setColor(ms_checkerboard_light_gray_color);
	    big.fillRect(0,0,16,16);
	    big.fillRect(16,16,16,16);
	    big.dispose();
				    
	    //Create a rectangle with the same coordinates as
	    //the buffered image.
	    Rectangle r = new Rectangle(0,0,32,32);
				    
	    //Use the image and dimensions to set the paint.
	    g2.setPaint(new TexturePaint(bi,r));
				
	    //Fill the display panel with the paint.
	    Rectangle region_rect = new Rectangle( 0, 0, 
						   getWidth(), getHeight() );
	    // This fills the whole panel; the Graphics clip limits what actually changes.
	    g2.fill(region_rect);
	}
	else
        {
	    g.setColor( new Color(0,0,0,0) );
	    g.fillRect( 0, 0, getWidth(), getHeight() );
	    g.setColor( background_color );
	    g.fillRect( 0, 0, getWidth(), getHeight());
        }		    

    }
    
    private ArrayList<Rectangle2D.Float> grabRectangles 
	= new ArrayList<Rectangle2D.Float>();

    public void addGrabRectangle(Rectangle2D.Float grabRectangle)
    { // addGrabRectangle(.)
	grabRectangles.add(grabRectangle);
    } // addGrabRectangle(.)

    public ArrayList<Rectangle2D.Float> getGrabbedRectangles()
    { // getGrabbedRectangles()
	return grabRectangles;
    } // getGrabbedRectangles()


	private ArrayList<Ellipse2D.Float> grabOvals = new ArrayList<Ellipse2D.Float>();


	public void addGrabOval(Ellipse2D.Float grabOval)
	{ // addGrabOval(.)
		grabOvals.add(grabOval);
	} // addGrabOval(.)

	public void removeGrabOval(Ellipse2D.Float grabOval)
	{ // removeGrabOval(.)
		grabOvals.remove(grabOval);
	} // removeGrabOval(.)

	public ArrayList<Ellipse2D.Float> getGrabbedOvals()
	{ // getGrabbedOvals()
		return grabOvals;
	} // getGrabbedOvals()

	public void clearGrabOvals()
	{ // clearGrabOvals()
		grabOvals.clear();
	} // clearGrabOvals()


    protected void paintDList(DList dl_objects,
			      float f_xUpperLeft, float f_yUpperLeft,
			      float f_xLowerRight, float f_yLowerRight,
			      boolean b_asSelection
			      )
    {
	
	if( dl_objects != null && dl_objects.isEmpty() != true  )	
	{
	    IPPDRoot aPpdObject = null;

	    for( Enumeration enumerator = dl_objects.elements(); 
		 enumerator.hasMoreElements();
		 )
	    {
		Object o_element 
		    = enumerator.nextElement();
		if( o_element != null )
		{
		    // Nested DLists are painted recursively with the same region and selection flag. Null
		    // elements are skipped, and any other element must be an IPPDRoot or the cast throws
		    // ClassCastException.
		    if( o_element instanceof DList == true )
		    {
			// recursively call paintDList for a List in the DList
			
			paintDList( (DList) o_element,
				    f_xUpperLeft, f_yUpperLeft,
				    f_xLowerRight, f_yLowerRight,
				    b_asSelection
				    );
			
		    } // aPpdObject contains another dl
		    else
		    {
			aPpdObject = (IPPDRoot) o_element;
			
			// Any result other than 0 means the object at least touches the region, given in image
			// coordinates.
			if( aPpdObject.isPartlyIn
			    (
				f_xUpperLeft,
				f_yUpperLeft,
				f_xLowerRight,
				f_yLowerRight
			    ) != 0
			    )
			{ // an object showing in the region
			    
			    long[] pmarray = m_interactionPane.getPMArray(aPpdObject);
			    // the array holds pairs of presentation mode and
			    // draw flags, so an object can be viewed in
			    // several presentation modes; the top bit of the
			    // flags marks a selection
			    if(pmarray!=null){
			    	// The length must be even, since each step reads a mode and the flags after
			    	// it. Each pair draws the object once, so an object with three pairs is drawn
			    	// three times per paint.
			    	for(int i = 0;i<pmarray.length;i+=2){
			    		PPDRoot.view(m_viewer,aPpdObject,
			    				pmarray[i],
			                                b_asSelection==true?
			                                pmarray[i+1]|0x8000000000000000L:
			                                pmarray[i+1]);
			    	}
			    }else{
			    	    // Without a mode array the object is drawn once in mode 0. Its flags then
			    	    // carry only the selection bit; Long.MIN_VALUE is the same top bit as
			    	    // 0x8000000000000000L above.
			    	    PPDRoot.view
					(
					    m_viewer,
					    aPpdObject,
					    0L,
					    b_asSelection==true?Long.MIN_VALUE:0L
					    );
			    }
			    
			} // object showing
			
		    } // aPpdObject is of type IPPDRoot
		} // element != null
	    } // end for enumerator
	} // dl_objects exists
    } // paintDList
    




    //////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////
    ////   Methods to Convert the Display to an AWT Image object
    ////
    ////
    

    
    /** Produce an AWT Image from the contents of this Display. 
     *  If the image size floats the AWT Image reaches to the lower right
     *  corner of the union of the display objects' bounding boxes,
     *  otherwise it has the image size. Uses a transparent background
     *  if bg_transparent_p is true. This implementation calls
     *  getAwtImage().
     */
    public Image getAwtImageFitDim( boolean bg_transparent_p)				    
    {
	int i_width;
	int i_height;

	if( m_b_float_image_size )
	{ // use union of bounding boxes to set image size

	    // With a floating image size, width and height are the lower-right corner of the union.
	    // The image always starts at the origin and includes any empty margin above and left of
	    // the objects.
	    BoundingBox bbox 
		= Geometry.unionOfBoundingBoxes
		( m_interactionPane.m_dl_displayObjects );
	    i_width  = (int) bbox.getBoundingBoxLowerRightX();
	    i_height = (int) bbox.getBoundingBoxLowerRightY();
	}
	else
	{
	    i_width = getImageWidth();
	    i_height = getImageHeight();
	}
	
	Image image_return 
	    = this.getAwtImage( 0, 0, i_width, i_height,
				false,                                   // don't grow
				m_interactionPane.m_dl_displayObjects,   // list to draw
				bg_transparent_p, false
				);
	return image_return;


    } // getAwtImageFitDim()

   
    /** Produce an AWT Image of the size of the image from the contents
     *  of this Display.
     *	@param b_bg_transparent if true use a transparent background in the
     *                          generated image, otherwise a white one
     *	 
     */	
    public Image getAwtImage( boolean b_bg_transparent)				    
    { // getAwtImage()

	return getAwtImage( 0, 0, getImageWidth(), getImageHeight(),
			    false,                                   // don't grow
			    m_interactionPane.m_dl_displayObjects,   // list to draw
			    b_bg_transparent, false
			    );
    } // getAwtImage(, boolean )


    /** Produce an AWT Image from the contents of this Display and place
     *  in the Image ulx, uly with dimensions width, height with a zoom 
     *  factor of 1. 
     *  <P>Paint only dl_objects.</P>
     *  <P>
     *  The generated AWT Image will range over the region given by the
     *  given parameters. This implementation handles the zoom, viewport
     *  motion and setting up and cleaning up.
     * @param b_bg_transparent if true then use a transparent background 
     *       in the generated AWT Image
     * @param b_checkerboard_p unused
     */	
    public Image getAwtImage( int i_ulx, int i_uly, int i_width, int i_height,
			      boolean b_dontGrow,
			      DList dl_objects,
			      boolean b_bg_transparent,
			      boolean b_checkerboard_p)
    { // getAwtImage(,,,,)

	if( dl_objects == null )
	    dl_objects = m_interactionPane.m_dl_displayObjects;

	float f_currentZoomFactor = m_interactionPane.getZoom();
	
	JViewport vport = m_interactionPane.getViewport();
	java.awt.Point viewPoint = vport.getViewPosition();
	// Rendering runs at zoom 1 so image coordinates map one to one onto pixels. The previous zoom
	// and viewport position are saved above and restored after painting, since a zoom change
	// resizes the panel and can move the viewport.
	m_interactionPane.setZoom( 1.0f, false );

	Image imgOffScreen 
	    = createImage( i_width + 1, // add one pixel in case round off err, 
                           i_height + 1 ); // don't want to crop image
	Graphics g = imgOffScreen.getGraphics();
	// The translation puts the region's upper-left corner at pixel (0,0) of the image. Example:
	// with ulx 50 and uly 20, an object at (50,20) lands at the image origin.
	g.translate( -i_ulx, -i_uly );
	g.setClip( i_ulx, i_uly, i_width + 1, i_height + 1 );
	Color transparent_color = new Color( 255, 255, 255, 0);
	Color white_color = new Color( 255, 255, 255, 255);
	Color bg_color;
	if( b_bg_transparent == true )
	    bg_color = transparent_color;
	else
	    bg_color = white_color;
       	// b_callSuper false fills the clip with bg_color instead of the checkerboard, and
       	// b_paintSelections false leaves selection marking out of the image.
       	paintComponent( g, false, b_dontGrow, dl_objects, false, bg_color, false);
	g.dispose();
	m_interactionPane.setZoom( f_currentZoomFactor, false);
	vport.setViewPosition(viewPoint);
	
	return imgOffScreen;
	
    } // getAwtImage(,,,,)


    /** Produce a BufferedImage from the contents of this Display that 
     *  will fit exactly the union of the display objects' bounding boxes,
     *  with a transparent background if b_bg_transparent is true.
     *  @param b_bg_transparent  if true then use a transparent background 
     *  in the Image generated
     */	
	public BufferedImage getBufferedImageFitDimension(boolean b_bg_transparent)  {

		BoundingBox bbox
				= Geometry.unionOfBoundingBoxes(m_interactionPane.m_dl_displayObjects);

		// Corners are truncated to int. Example: a union from (10,20) to (110,70) gives a region
		// 100 by 50 at offset (10,20), rendered into a 101 by 51 image.
		int i_ul_x = (int) bbox.getBoundingBoxUpperLeftX();
		int i_ul_y = (int) bbox.getBoundingBoxUpperLeftY();
		int i_lr_x = (int) bbox.getBoundingBoxLowerRightX();
		int i_lr_y = (int) bbox.getBoundingBoxLowerRightY();
		int i_width = i_lr_x - i_ul_x;
		int i_height = i_lr_y - i_ul_y;

		BufferedImage image_return
				= this.getBufferedImage(i_ul_x, i_ul_y, i_width, i_height,
				false,                                   // don't grow
				m_interactionPane.m_dl_displayObjects,   // list to draw
				b_bg_transparent, false
		);

		return image_return;
	} // getBufferedImageFitDimension()



    /** Produce a BufferedImage from the contents of this Display that will
     *  fit to the size of the display panel.
     *  @param b_bg_transparent  if true then use a transparent background 
     *  in the Image generated
     */	
    public BufferedImage getBufferedImageOfDisplay(boolean b_bg_transparent)
    {
	return this.getBufferedImage(0, 0, 
				     getDisplayPanelWidth(), 
				     getDisplayPanelHeight(),
				     false,                                   // don't grow
				     m_interactionPane.m_dl_displayObjects,   // list to draw
				     b_bg_transparent, 
				     false);
    }


    /** Produce a BufferedImage from the contents of this Display. 
     *  The BufferedImage will fit exactly the portion defined by the
     *  parameters and use a transparent background if
     *  b_bg_transparent is true. This implementation handles the zoom,
     *  viewport motion and setting up and cleaning up.
     */
    public BufferedImage getBufferedImage( int i_ulx, int i_uly, int i_width, int i_height,
					   boolean b_dontGrow,
					   DList dl_objects,
					   boolean b_bg_transparent,
					   boolean b_checkerboard_p)    
    { // getBufferedImage(,,,,)
	
	if( dl_objects == null )
	    dl_objects = m_interactionPane.m_dl_displayObjects;

	float f_currentZoomFactor = m_interactionPane.getZoom();
	
	JViewport vport = m_interactionPane.getViewport();
	java.awt.Point viewPoint = vport.getViewPosition();
	m_interactionPane.setZoom( 1.0f, false );

	BufferedImage imgOffScreen;

	// Only a transparent background needs an alpha channel; otherwise an RGB image is used.
	if (b_bg_transparent)
	    imgOffScreen 
		= new BufferedImage( i_width + 1, // add one pixel in case round off err, 
				     i_height + 1, // don't want to crop image
				     BufferedImage.TYPE_INT_ARGB );
	else
	    imgOffScreen 
		= new BufferedImage( i_width + 1, // add one pixel in case round off err, 
				     i_height + 1, // don't want to crop image
				     BufferedImage.TYPE_INT_RGB );
	Graphics g = imgOffScreen.getGraphics();
	g.translate( -i_ulx, -i_uly );
	g.setClip( i_ulx, i_uly, i_width + 1, i_height + 1 );
	Color transparent_color = new Color( 255, 255, 255, 1);
	Color white_color = new Color( 255, 255, 255, 255);

	Color bg_color;

	if( b_bg_transparent == true )
	    bg_color = transparent_color;
	else
	    bg_color = white_color;
	
	    paintComponent( g, false, false, 
			    dl_objects, 
			    false,
			    bg_color,    // bg_color (can override paintComponent)
			    b_checkerboard_p);

	m_interactionPane.setZoom( f_currentZoomFactor, false);
	vport.setViewPosition(viewPoint);
	
	g.finalize();

	return imgOffScreen;

    } // getBufferedImage(,,,,)


	/** Produce a BufferedImage from the contents of this Display.
	 *  The BufferedImage will fit exactly the portion defined by the
	 *  parameters and use a transparent background if
	 *  b_bg_transparent is true. This implementation handles the zoom,
	 *  viewport motion and setting up and cleaning up.
	 */
	public BufferedImage getBufferedImage( int i_ulx, int i_uly, int i_width, int i_height,
										   boolean b_dontGrow,
										   DList dl_objects,
										   boolean b_bg_transparent)
	{ // getBufferedImage(,,,,)

		if( dl_objects == null )
			dl_objects = m_interactionPane.m_dl_displayObjects;

		float f_currentZoomFactor = m_interactionPane.getZoom();

		JViewport vport = m_interactionPane.getViewport();
		java.awt.Point viewPoint = vport.getViewPosition();
		m_interactionPane.setZoom( 1.0f, false );

		BufferedImage imgOffScreen
				= new BufferedImage( i_width + 1, // add one pixel in case round off err,
				i_height + 1, // don't want to crop image
				BufferedImage.TYPE_INT_ARGB );
		Graphics g = imgOffScreen.getGraphics();
		g.translate( -i_ulx, -i_uly );
		g.setClip( i_ulx, i_uly, i_width + 1, i_height + 1 );
		Color transparent_color = new Color( 255, 255, 255, 1);
		Color white_color = new Color( 255, 255, 255, 255);
		Color bg_color;
		if( b_bg_transparent )
			bg_color = transparent_color;
		else
			bg_color = white_color;
		paintComponent( g, false, false, dl_objects, false, bg_color, false);
		m_interactionPane.setZoom( f_currentZoomFactor, false);
		vport.setViewPosition(viewPoint);

		g.finalize();

		return imgOffScreen;

	} // getBufferedImage(,,,,)



    /**
     *  Not supported; always returns null.
     */	
    public Image getAwtImageForObjects( DList dl_objects )				    	
    {
	return null;

    } // getAwtImageForObjects()




    //////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////
    ////   Methods to Handle DisplayPanel and Image dimensions
    ////
    ////


    /** Set the display panel size to a copy of preferredSize. The
     * component's preferred size becomes this size times the zoom factor.
     */

    @Override
    public void setPreferredSize( Dimension preferredSize )
    { // setPreferredSize(Dimension)
	// A copy is stored so later changes the caller makes to its Dimension do not alter m_dim_dp.
	// m_dim_dp is the unzoomed size; setZoom gives the JPanel the zoomed size.
	m_dim_dp = new Dimension( preferredSize );// make a copy

	// update the dimensions of the InteractionPane, ZoomableGraphicsPane
	// ColumnRule, and RowRule
	setZoom(m_f_zoomFactor);

	// update the BlackBoard's ImageSize if necessary 

   	SSBlackboard
   	    .increaseCurrentSSBBlackboardImageSizeIfNecessary
   	    ( preferredSize.width, preferredSize.height );
    } // setPreferredSize(Dimension)

    
    public void setPreferredSize( int i_width, int i_height )
    {
	setPreferredSize( new Dimension( i_width, i_height ) );
    }

    public void setMinimumPreferredSize( int i_width, int i_height )
    {
	// This only grows: each dimension takes the larger of the request and the current size.
	// Example: current 400 by 300 and request 500 by 200 give 500 by 300. Nothing happens when
	// neither dimension grows.
	if( i_width > m_dim_dp.width || i_height > m_dim_dp.height )
	{
	    setPreferredSize
		( new Dimension( Fmath.max( i_width,  m_dim_dp.width ),
				 Fmath.max( i_height, m_dim_dp.height )
				 )
		  );
	}
    }
    
    /** set the displayPanelSize only, not the image size
     *  if larger than specified by the display panel size increase the
     *  displayPanel size not the imageSize.
     */
    public void increaseDisplayPanelSizeIfNecessary( int i_new_min_width, 
						     int i_new_min_height)
    {
	// Unlike setMinimumPreferredSize, this always calls setPreferredSize, so the zoom update and
	// SSBlackboard call run even when nothing grows.
	int i_width  = Fmath.max( m_dim_dp.width, i_new_min_width );
	int i_height = Fmath.max( m_dim_dp.height, i_new_min_height);

	setPreferredSize( new Dimension( i_width, i_height ) );
    }

    /** set the displayPanelSize only, not the image size
     *  if larger than specified by the display panel size increase the
     *  displayPanel size not the imageSize.
     */
    public void increaseDisplayPanelOnlySizeIfNecessary
	( int i_new_min_width, int i_new_min_height )
    {
	int i_width  = Fmath.max( m_dim_dp.width, i_new_min_width );
	int i_height = Fmath.max( m_dim_dp.height, i_new_min_height);

	// m_dim_dp is replaced directly instead of through setPreferredSize. The zoom update and
	// SSBlackboard call below repeat what that method does.
	m_dim_dp =  new Dimension( i_width, i_height);
	// update the dimensions of the InteractionPane, ZoomableGraphicsPane
	// ColumnRule, and RowRule
	setZoom(m_f_zoomFactor);

	// update the BlackBoard's ImageSize if necessary 

   	SSBlackboard
   	    .increaseCurrentSSBBlackboardImageSizeIfNecessary
   	    ( i_width, i_height );
    } // increaseDisplayPanelOnlySizeIfNecessary(,)

    /** Set the image size of this DisplayPanel to be of size increaseX and increaseY
     *  if increaseX and increaseY are larger than the current ImageSize.
     *  If the image size does not float, then do nothing.
     */				     
    public void increaseImageSizeIfNecessaryAndPermissible(int increase_to_width,
							   int increase_to_height)
    {
	// With a fixed image size the request is ignored. With a floating one each dimension grows
	// independently and never shrinks.
	if(m_b_float_image_size){
	    if(increase_to_width > m_dim_image.width)
		setImageWidth(increase_to_width);
	    if(increase_to_height > m_dim_image.height)
		setImageHeight(increase_to_height);
	}
    } // increaseImageSizeIfNecessaryAndPermissible(,)	

    
    // is this DisplayPanel size float or is it fixed
    public boolean m_b_float_image_size = true;	
    public boolean getFloatImageSize(){ return m_b_float_image_size;   	}
    /** set whether the image size of this DisplayPanel floats or is fixed
     */
    public void setFloatImageSize(boolean val)	{	m_b_float_image_size = val;	}
    

    // Dimension of display panel i.e. how big the JPanel is  
    public synchronized Dimension getDisplayPanelSize(){    return m_dim_dp;    }
    
    public synchronized int getDisplayPanelWidth()
    {    return m_dim_dp.width;	}
    
    /**
     * These setters change the stored size in place and do not touch the JPanel's preferred size;
     * that follows only on the next setZoom.
     */
    public synchronized void setDisplayPanelWidth(int new_width)
    {	m_dim_dp.width = new_width;	}
    
    public synchronized int getDisplayPanelHeight()
    {   return m_dim_dp.height;    }
    
    public synchronized void setDisplayPanelHeight(int new_height)
    {	m_dim_dp.height = new_height;	}
    


    // Dimension of image i.e. how big the underlying image is
    public synchronized Dimension getImageSize()
    {     return m_dim_image;    }

    public synchronized int getImageWidth()
	{	return m_dim_image.width;	}

    public synchronized void setImageWidth(int new_width)
    {   
	DebugOutput.println("dp setImageWidth to : "+new_width);
	m_dim_image.width = new_width;    }
    
    public synchronized int getImageHeight()
	{	return m_dim_image.height;	}
    
    public synchronized void setImageHeight(int new_height)
    { 
	DebugOutput.println("dp setImageHeight to : "+ new_height);
	m_dim_image.height = new_height;    }
    
    

    /** return the viewer's current zoom factor.
     */
    public synchronized float getZoom(){ return m_f_zoomFactor; }

    /** return the Selection Distance, the minimum distance for two objects
     * on the screen to be considered "neighbors"
     */

    public synchronized float getSelectionDistance()
    { return m_f_selectionDistance; }

    public synchronized void setSelectionDistance( float value )
    { m_f_selectionDistance = value; }

    /** set the display's new zoom factor.
     *  Also resize the preferredSize of the display
     */
    public synchronized void setZoom(float f_zoomFactor) 
    { // setZoom()

	// The unzoomed size times the zoom is rounded up so a partial pixel at the edge is not cut
	// off. Example: 401 at zoom 1.5 is 601.5, giving 602.
	int i_newWidth = Fmath.ceil(m_dim_dp.width * f_zoomFactor);
	int i_newHeight = Fmath.ceil(m_dim_dp.height * f_zoomFactor);
	
	// base class method
	super.setPreferredSize(new Dimension(i_newWidth, i_newHeight)); 
	
	m_f_zoomFactor = f_zoomFactor;
	m_viewer.setZoom( m_f_zoomFactor );


	// The rulers are optional; each one is updated only when present.
	if(this.m_interactionPane.m_columnRule != null){
	    this.m_interactionPane.m_columnRule.setPreferredWidth(i_newWidth);
	    this.m_interactionPane.m_columnRule.setZoom(m_f_zoomFactor);
	}
	if(this.m_interactionPane.m_rowRule != null){
	    this.m_interactionPane.m_rowRule.setPreferredHeight(i_newHeight);
	    this.m_interactionPane.m_rowRule.setZoom(m_f_zoomFactor);
	}

	revalidate();
    } // setZoom() 




    //////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////
    ////   Methods to create Selections
    ////
    ////


    /** return the selections list m_dl_selections, or null if there are
     *  no selections. If only one element is used to represent the
     *  selections, a local DList dl_return is returned with this
     *  IPPDRoot in it
     */
    public DList getSelections()
    { // getSelections()
	
	// A single selection is wrapped in a new list on every call, so changing the returned list
	// does not change the selection. A multiple selection is returned as the live list. An empty
	// list counts as no selection and yields null.
	if( m_selection != null )
	{
	    DList dl_return = new DList();
	    dl_return.add( m_selection );
	    return dl_return;
	}

	if( m_dl_selections != null && m_dl_selections.isEmpty() != true )
	    return m_dl_selections;
	
	return null;

    }

    public void inspectSelections()
    { // inspectSelections()

	// Inspection is updated only while inspecting selections is turned on.
	if( m_b_inspectingSelections )
	    m_interactionPane.setInspection( getSelections() );
    } // inspectSelections()

    /** Set the object to be selected, clear any selections list
     */
    public void setSelection(IPPDRoot selected)
    { // setSelection(.)

	m_selection = selected;
	m_dl_selections = null;
	clearSelectionsBox();

	if( selected != null )
	{ // set interpreter variables

	    // The interpreter keeps the last four selections in s1 to s4, newest in s1. The shift runs
	    // from s4 down so each value is copied before it is overwritten, and the old s4 is
	    // dropped.
	    m_interactionPane.setInterpreterVariable
		( "s4", m_interactionPane.getInterpreterVariable( "s3" ) );
	    m_interactionPane.setInterpreterVariable
		( "s3", m_interactionPane.getInterpreterVariable( "s2" ) );
	    m_interactionPane.setInterpreterVariable
		( "s2", m_interactionPane.getInterpreterVariable( "s1" ) );
	    m_interactionPane.setInterpreterVariable
		( "s1", selected );


	    calcSelectionsBox();
	}
	m_interactionPane.selectionsExist( ( selected != null ) );

	inspectSelections();
    } // setSelection

    /** Set the selections to be the ones in the dl_selections list.
     *  This version of setSelections() will allow null dl_selections
     *  parameter.
     */
    public void setSelections( DList dl_selections )
    { // setSelections(.)

	m_selection = null;
	clearSelectionsBox();

	m_dl_selections = dl_selections;

	if( dl_selections != null )
	{
	    // An empty list is stored as m_dl_selections, but the method returns before
	    // selectionsExist and inspection run.
	    if( dl_selections.isEmpty() )
		return;
		
	    // A one-element list goes to setSelection, which resets m_dl_selections to null. A single
	    // selection set this way is held in m_selection.
	    if( dl_selections.size() == 1 )
	    { // set the selection to a single element
		setSelection( (IPPDRoot) dl_selections.front() );
		return;
	    }

	    m_interactionPane.setInterpreterVariable
		( "s4", m_interactionPane.getInterpreterVariable( "s3" ) );
	    m_interactionPane.setInterpreterVariable
		( "s3", m_interactionPane.getInterpreterVariable( "s2" ) );
	    m_interactionPane.setInterpreterVariable
		( "s2", m_interactionPane.getInterpreterVariable( "s1" ) );
	    m_interactionPane.setInterpreterVariable
		( "s1", dl_selections );

	    calcSelectionsBox();
	}

	m_interactionPane.selectionsExist( ( dl_selections != null ) );

	inspectSelections();  
		
    } // setSelections(.)


    /** Add the selected to the Selections, used for multiple selections
     */
    public void addSelection( IPPDRoot selected )
    { // addSelection(.)

	if( m_selection == null && m_dl_selections == null )
	{
	    setSelection( selected );
	    return;
	}

	if( m_selection != null )
	{ // there is one element in the selection

	    // Adding to a single selection promotes it to a list of two, with the old selection first.
	    DList dl_selections = new DList();
	    dl_selections.add( m_selection );	
	    dl_selections.add( selected );
	    setSelections( dl_selections );
	    return;
	}
	
	// m_dl_selections is not null here

	m_dl_selections.add( selected );

	inspectSelections();

	calcSelectionsBox();	

    } // addSelection(.)


    /** remove the selected from the Selections
     */
    public void removeSelection(IPPDRoot selected)
    { // removeSelection()

	if( m_selection == null && m_dl_selections == null )
	    return;

	if( m_selection != null && selected == m_selection )
	    setSelection( null ); // resets the selection

	if( m_dl_selections != null )
	{
	    m_dl_selections.remove( selected );
	    // The list is not left empty: removing its last element clears the selections entirely.
	    if(m_dl_selections.isEmpty())
		setSelections(null);
	}

	inspectSelections();

	if( m_dl_selections != null )
	{
	    calcSelectionsBox();	
	}



    } // removeSelection()

    /** Append the dl of selections to the available selections in 
     *  this DisplayPane.
     */
    public void addSelections( DList dl_selections )
    { // addSelections(.)

	if( dl_selections == null )
	    return;
		
	if( dl_selections.size() == 1 ) 
	{ // only one element on the addSelection List
	    addSelection( ( IPPDRoot ) dl_selections.front() );
	    return;
	}

	// there are multiple elements in dl_selections to add to the current
	// selection if any

	if( m_selection == null && m_dl_selections == null ) 
	{ // set the selections to be the dl_selections.
	    setSelections( dl_selections );
	    return;
	}
		
	// put the selection and the selections in the dl_selections
	if( m_dl_selections != null )
	    dl_selections.splice( 0, m_dl_selections );
	if( m_selection != null )
	    // push front
	    dl_selections.pushFront( m_selection );

	// The caller's list now holds the old selections at its front and becomes m_dl_selections
	// itself; it is not copied.
	setSelections( dl_selections );
	calcSelectionsBox();
		
    } // addSelections(.)




    /** return true if aRoot is selected
     */
    public boolean isSelected(IPPDRoot aRoot)
    { // isSelected
	
	if( m_selection != null )
	{ // there is only one object selected,

	    if( aRoot == m_selection )
		return true;
	    else
		return false;

	}
	else
	{
	    if( m_dl_selections != null )
	    {
		return m_dl_selections.contains(aRoot);
	    }
	}

	return false;

    } // isSelected

	


    //////////////////////////////////////////////////////////////////////////////////////////
    ////
    ////
    ////   Methods to Manipulate the Selections
    ////
    ////


    /** translate all the selected objects by i_deltaX, i_deltaY
     *  called when a mouse drag action on the selected is happening.<BR>
     *
     */
    public void translateSelections( int i_deltaX, int i_deltaY )
    { // translateSelections()

	if( ( m_selection == null ) && ( m_dl_selections == null ) )
	    return; // there is no selection

	// Mouse deltas are device pixels; dividing by the zoom moves objects in image coordinates.
	// Example: a 10-pixel drag at zoom 2 moves them 5 units. Objects that are not
	// IRigidPoseTransform are skipped with a debug message.
	float f_deltaX = i_deltaX / m_f_zoomFactor;
	float f_deltaY = i_deltaY / m_f_zoomFactor;
		   
	if( m_selection == null )
	{ // multiple elements in the selection
       		
	    for( Enumeration enumerator = m_dl_selections.elements(); 
		 enumerator.hasMoreElements();
		 )
	    {
		IPPDRoot aRoot = (IPPDRoot) enumerator.nextElement();
		if( aRoot instanceof IRigidPoseTransform )
		{
		    ((IRigidPoseTransform) aRoot)
			.translate
			(
			    f_deltaX,
			    f_deltaY
			    );
		}
		else
		{
		    DebugOutput.println(
			"Can't translate " + aRoot
			);
		}
	    } // for enumerator
	} // if multiple elements in the selection
	else
	{
	    if( m_selection instanceof IRigidPoseTransform )
	    {
		((IRigidPoseTransform) m_selection)
		    .translate
		    (
			f_deltaX,
			f_deltaY
			);
	    }
	    else
	    {
		DebugOutput.println(
		    "Can't translate " + m_selection
		    );
	    }
	}

	inspectSelections();

	translateSelectionsBox( f_deltaX, f_deltaY );

    } // translateSelections(.)

    /** rotate all the selected objects with the mouse at point (i_x, i_y)
     */
    public void rotateSelections(int i_x, int i_y)
    { // rotateSelections

	if( ( m_selection == null ) && ( m_dl_selections == null ) )
	    return; // there is no selection

	Point p_now = new Point( i_x / m_f_zoomFactor, i_y / m_f_zoomFactor ); 
	Point p_last
	    = new Point( getLastX() / m_f_zoomFactor,
			 getLastY() / m_f_zoomFactor );

	// The angle is measured at m_p_center between the previous and the current mouse point, so
	// m_p_center must be set before rotating. Storing the current point as the last one below
	// makes each call rotate by the change since the previous call.
	float f_deltaAngle = 
	    Geometry.angleBetweenRadials( m_p_center, p_last, p_now );
	
	if( m_selection == null )
	{ // multiple elements in the selection

	    for( Enumeration enumerator = m_dl_selections.elements(); 
		 enumerator.hasMoreElements();
		 )
	    {
		IPPDRoot aRoot = (IPPDRoot) enumerator.nextElement();
		if( aRoot instanceof IRigidPoseTransform )
		{
		    ((IRigidPoseTransform) aRoot)
			.rotate
			(
			    f_deltaAngle,
			    m_p_center
			    );
		}
		else
		{
		    DebugOutput.println(
			"Can't rotate " + aRoot
			);
		}
	    }
	} // if multiple elements in the selection
	else
	{
	    if( m_selection instanceof IRigidPoseTransform ){
		((IRigidPoseTransform) m_selection)
		    .rotate( f_deltaAngle,  m_p_center );
	    }
	    else
	    {
		DebugOutput.println("Can't rotate " + m_selection);
	    }
	}

	// reset the last mouse position

	setLastX( i_x );
	setLastY( i_y );	
	inspectSelections();
	// A rotated box is no longer axis-aligned, so the box is invalidated for recomputation instead
	// of being transformed as in translate and scale.
	clearSelectionsBox();

    } // rotateSelections()


    public void scaleSelections( int i_x, int i_y )
    { // scaleSelections(.)

	if( m_selection == null && m_dl_selections == null )
	    return; // there is no selection

		
	// Vertical motion sets the factor, with 100 device pixels per unit at zoom 1. Example: at zoom
	// 1, moving up 50 pixels gives 1.5, down 50 gives 0.5 and down 100 gives 0. At zoom 2 the same
	// 50 pixels up give 1.25. The x coordinate is only recorded.
	float f_magFactor = 1 + ( ( getLastY() - i_y ) / ( m_f_zoomFactor * 100 ) ) ;
		
	scaleSelections( f_magFactor );

	// reset the last mouse position

	setLastX( i_x );
	setLastY( i_y );

    } // scaleSelections( , )






    /**
     * Callers must have a selection: with none, the list branch is taken with m_dl_selections
     * null. Scaling is about m_p_center.
     */
    public void scaleSelections( float f_magFactor )
    { // scaleSelections(f)

	if( m_selection == null )
	{ // multiple elements in the selection

	    for( Enumeration enumerator = m_dl_selections.elements(); 
		 enumerator.hasMoreElements();
		 )
	    {
		IPPDRoot aRoot = (IPPDRoot) enumerator.nextElement();
		if( aRoot instanceof IRigidPoseTransform )
		{
		    ((IRigidPoseTransform) aRoot)
			.scale
			(
			    f_magFactor,
			    m_p_center
			    );
		}
		else
		{
		    DebugOutput.println(
			"Can't scale " + aRoot
			);
		}
	    }
	} // if multiple elements in the selection
	else
	{
	    if( m_selection instanceof IRigidPoseTransform )
	    {
		((IRigidPoseTransform) m_selection)
		    .scale
		    (
			f_magFactor,
			m_p_center
			);
	    }
	    else
	    {
		DebugOutput.println(
		    "Can't scale " + m_selection
		    );
	    }
	}

	inspectSelections();
		
	scaleSelectionsBox( f_magFactor );
		

    } // scaleSelections(f)    

    /** translate the selections box by the same amount that the selection
     *  objects are translated
     */
    public void translateSelectionsBox( float f_deltaX, float f_deltaY )
    {
	if( m_selectionsBox == null )
	    calcSelectionsBox();

	if( m_selectionsBox != null &&
	    m_selectionsBox.getBoundingBoxUpperLeftX() != -1 )
	    ( (BoundingBox) m_selectionsBox)
		.translate( f_deltaX, f_deltaY );

    }



    /** scale the selections box to be scaled by the amount the selections
     *  are scaled. 
     */
    public void scaleSelectionsBox( float f_magFactor )
    { // scaleSelectionsBox(.)

	if( m_selectionsBox == null )
	    calcSelectionsBox();

	if( m_selectionsBox != null )
	    ( (BoundingBox) m_selectionsBox)
		.scale( f_magFactor, m_p_center );

    } // scaleSelectionsBox(.)


    /** set the selected box to be invalid.
     */
    public void clearSelectionsBox()
    { // clearSelectionsBox()

	// An upper-left X of -1 marks the box as invalid, and getSelectionsBox recomputes when it sees
	// it. m_selectionsBox must not be null here.
	m_selectionsBox.setBoundingBoxUpperLeftX( -1 );

    } // clearSelectionsBox()

    public void setSelectionsBox( IBoundingBox selectionsBox )
    {
	if( selectionsBox == null )
	    DebugOutput.println("shouldn't be setting m_selectionsBox to null");
	m_selectionsBox = selectionsBox;

    }

    /** recompute the selections box, creating it first if there is none.
     */
    public IBoundingBox calcSelectionsBox()
    { // calcSelectionsBox(.)

	if( m_selectionsBox == null )
	{
	    DebugOutput.println("whoa a new m_selectionsBox");
	    m_selectionsBox = new BoundingBox( -1, -1, -1, -1);
	}

	calcSelectionsBox( m_selectionsBox );
		
	return m_selectionsBox;

    } // calcSelectionsBox()


    /**
     *  store the union of the selections' bounding boxes in bbox_to_use,
     *  or -1 in every corner if there are no selections
     */
    public void calcSelectionsBox
	( IBoundingBox bbox_to_use 
	  )
    { // calcSelectionsBox(.,.)

	DList dl_selections = getSelections();
	if( dl_selections == null )
	{
	    // With no selection all four corners become -1, which includes the invalid marker used by
	    // clearSelectionsBox. The box must be a BoundingBox, since the union is written through a
	    // cast.
	    bbox_to_use.setBoundingBoxUpperLeftX( -1 );
	    bbox_to_use.setBoundingBoxUpperLeftY( -1 );
	    bbox_to_use.setBoundingBoxLowerRightX( -1 );
	    bbox_to_use.setBoundingBoxLowerRightY( -1 );
	}
	else
	{
	    BoundingBox.unionObjectsBoundingBoxes
		( dl_selections, (BoundingBox) bbox_to_use );
	}	

    } // calcSelectionsBox(.,.)


    /**
     *   return a reference to the objects' selections's bounding box,
     *   recomputing it if it is missing or clear
     */
    public IBoundingBox getSelectionsBox()
    { // getSelectionsBox()

	if( m_selectionsBox == null || 
	    m_selectionsBox.getBoundingBoxUpperLeftX() == -1)
	    m_selectionsBox = calcSelectionsBox();

	return m_selectionsBox;

    } // getSelectionsBox()

    /**
     *  return a copy of the objects' selections's bounding box,
     *  or null if there is no box and no selection
     */
    public IBoundingBox getSelectionsBoxCopy()
    { // getSelectionsBoxCopy()

	// This returns a new BoundingBox that the caller may change freely. Unlike getSelectionsBox,
	// it returns an invalid box (upper-left X of -1) unchanged.
	if( m_selectionsBox == null )
	{
	    if( getSelections() != null )
	    {
		calcSelectionsBox();
		return new BoundingBox( m_selectionsBox );
	    }
	    else
		return null;
	}
	else
	{
	    return new BoundingBox( m_selectionsBox );
	}

    } // getSelectionsBoxCopy()


	/**
	 * Runs the mouse function on a worker thread with the arguments captured when the runner was
	 * created.
	 */
	class MouseFunctionRunner implements Runnable {

		private DList m_dl_args;
		private BinaryFunction m_function;
		private MouseEvent m_ev;

		public MouseFunctionRunner(DList dl_args, BinaryFunction function,MouseEvent ev) {
			m_dl_args = dl_args;
			m_function = function;
			m_ev = ev;
		}

		@Override
		public void run() {
			m_function.execute(m_dl_args, m_ev);
		}
	}


	/** call the binary MouseFunction set in the InteractionPane, if any,
     *  with the selections (or null when nothing is selected) and the
     *  mouse event, either directly or in a new thread.
     */
    public void runMouseFunction(MouseEvent ev)
    { // runMouseFunction(.)

	
	BinaryFunction function = getInteractionPane().getMouseFunction();

	if( function == null ) return;

	DList dl_args;
	// The function gets a list or null: a single selection is wrapped in a new list, and a
	// multiple selection is passed as the live list that later selection changes alter.
	if( m_selection != null )
	{
	    dl_args = new DList();
	    dl_args.add( m_selection );
	}
	else if( m_dl_selections != null )
	{
	    dl_args = m_dl_selections;
	}
	else
	{ // no selections
	    dl_args = null;
	}

	// set and run the function

	try
	{ // MouseFunction may have exceptions

	    // In threaded mode the function runs on a new thread. Its exceptions are not caught here,
	    // and inspectSelections below may run before it finishes.
	    if( getInteractionPane().getMouseFunctionThreaded() == false )
		function.execute(dl_args, ev);
			else {
				MouseFunctionRunner mousefunctionthreader=new MouseFunctionRunner(dl_args,function,ev);
				Thread worker=new Thread(mousefunctionthreader);
				worker.start();
			}


	    
	}
	catch( Exception e )
	{

	    DebugOutput.println( "Mouse function exception " + e );
	    e.printStackTrace();
	}
	catch( Error e )
	{

	    DebugOutput.println( "Mouse function error " + e );	    
	    e.printStackTrace();
	}
	
	inspectSelections();

    } // runMouseFunction(.)


    public void doRepaint( IBoundingBox box )
    { // doRepaint(.) with box

	float f_zoom = getZoom();

	// The repaint area adds a margin of 10 image units on each side and converts it to device
	// pixels, rounding outward. Example: box (100,100)-(200,150) at zoom 2 repaints
	// (180,180,240,140).
	this.repaint(
	    Fmath
	    .floor(
		( box.getBoundingBoxUpperLeftX() - 10 )
		* f_zoom
		),
	    Fmath
	    .floor(
	    	( box.getBoundingBoxUpperLeftY() - 10 )
		* f_zoom
		),
	    Fmath
	    .ceil(
		(box.getBoundingBoxLowerRightX()
		 - box.getBoundingBoxUpperLeftX() + 20)
		* f_zoom
		),
	    Fmath
	    .ceil(
		(box.getBoundingBoxLowerRightY()
		 - box.getBoundingBoxUpperLeftY() + 20)
		* f_zoom
		)
	    );

    } // doRepaint()

    //////////////////////////////////////////////////
    ////
    ////   Methods to change the drag rectangle
    ////
    ////

    // the rectangle being dragged out with the mouse
    private Rectangle m_dragRectangle;
    private Rectangle2D.Float m_dragRectangleFloat;

    public Rectangle getDragRectangle(){ return m_dragRectangle; }
	
    public Rectangle2D.Float getDragRectangleFloat(){ return m_dragRectangleFloat; }

    public void setDragRectangle( Rectangle aRectangle )
    {
	m_dragRectangle = aRectangle;
    }

    public void setDragRectangleFloat( Rectangle2D.Float aRectangle )
    {
	m_dragRectangleFloat = aRectangle;
    }

    public void clearDragRectangleFloat( )
    {
	    if( m_dragRectangleFloat != null )
	    {
	    	m_dragRectangleFloat.setRect( 0, 0, 0, 0 ); 
	    }
    }

    public void setDragStartX( int i_x )
    {
	m_dragStartX = i_x;
    }

    public void setDragStartFloatX( float f_x )
    {
	m_dragStartFloatX = f_x;
    }

    public int getDragStartX( )
    {
	return m_dragStartX;
    }

    public int getDragStartY( )
    {
	return m_dragStartY;
    }

    public void setDragStartY( int i_y )
    {
	m_dragStartY = i_y;
    }

    public void setDragStartFloatY( float f_y )
    {
	m_dragStartFloatY = f_y;
    }

    public void adjustDragRectangle( int i_x, int i_y )
    { // adjustDragRectangle(.)
	
	// compute the new corners

	int i_quadrant;

	// Quadrants are counted around the drag start with screen y growing downward: 1 is up and
	// right, 2 up and left, 3 down and left, 4 down and right. The rectangle keeps a non-negative
	// size with its upper-left corner at the higher, further-left point. Example: start (100,100)
	// and mouse (60,130) is quadrant 3, giving width 40, height 30, x 60, y 100. m_dragRectangle
	// must have been set.
	if( i_x < m_dragStartX )
	{ // in quadrants 2 or 3
	    if( i_y < m_dragStartY )
		i_quadrant = 2;
	    else
		i_quadrant = 3;
	}
	else
	{ // in quadrants 1 or 4
	    if( i_y < m_dragStartY )
		i_quadrant = 1;
	    else
		i_quadrant = 4;
	}

	m_dragRectangle.width = Math.abs(i_x - m_dragStartX);
	m_dragRectangle.height = Math.abs(i_y - m_dragStartY);

	switch(i_quadrant)
	{
	case 1:
	    
	    m_dragRectangle.x = m_dragStartX;
	    m_dragRectangle.y = m_dragStartY - m_dragRectangle.height;
	    break;
	case 2:
	    
	    m_dragRectangle.x = i_x;
	    m_dragRectangle.y = i_y;
	    break;
	case 3:
	    
	    m_dragRectangle.x = m_dragStartX - m_dragRectangle.width;
	    m_dragRectangle.y = m_dragStartY;
	    break;
	case 4:
	    
	    m_dragRectangle.x = m_dragStartX;
	    m_dragRectangle.y = m_dragStartY;
	    break;
	}

    } // adjustDragRectangle(.)


    public void adjustDragRectangleFloat( float f_x, float f_y )
    { // adjustDragRectangleFloat(.)
	
	// compute the new corners

	float f_quadrant;

	// Same rule as adjustDragRectangle in float coordinates; the quadrant is held in a float and
	// cast to int for the switch.
	if( f_x < m_dragStartFloatX )
	{ // in quadrants 2 or 3
	    if( f_y < m_dragStartFloatY )
		f_quadrant = 2;
	    else
		f_quadrant = 3;
	}
	else
	{ // in quadrants 1 or 4
	    if( f_y < m_dragStartFloatY )
		f_quadrant = 1;
	    else
		f_quadrant = 4;
	}

	m_dragRectangleFloat.width = Math.abs(f_x - m_dragStartFloatX);
	m_dragRectangleFloat.height = Math.abs(f_y - m_dragStartFloatY);

	switch((int)f_quadrant)
	{
	case 1:
	    
	    m_dragRectangleFloat.x = m_dragStartFloatX;
	    m_dragRectangleFloat.y = m_dragStartFloatY - m_dragRectangleFloat.height;
	    break;
	case 2:
	    
	    m_dragRectangleFloat.x = f_x;
	    m_dragRectangleFloat.y = f_y;
	    break;
	case 3:
	    
	    m_dragRectangleFloat.x = m_dragStartFloatX - m_dragRectangleFloat.width;
	    m_dragRectangleFloat.y = m_dragStartFloatY;
	    break;
	case 4:
	    
	    m_dragRectangleFloat.x = m_dragStartFloatX;
	    m_dragRectangleFloat.y = m_dragStartFloatY;
	    break;
	}

    } // adjustDragRectangleFloat(.,.)





    //////////////////////////////////////////////////
    ////
    ////   Methods to handle mouse motion and position
    ////
    ////

    public int getLastX()
    { return m_i_lastX; }
	
    /**
     * Converts the last device position to image coordinates by dividing by the zoom.
     */
    public float getLastXImage()
    { return m_i_lastX / m_f_zoomFactor; }
    public void setLastX(int i_x)
    { m_i_lastX = i_x; }

    public int getLastY()
    { return m_i_lastY; }

    public float getLastYImage()
    { return m_i_lastY / m_f_zoomFactor; }

    public void setLastY(int i_y)
    { m_i_lastY = i_y; }

    public Point getCenter()
    { return m_p_center; }

    public void setCenter(Point p_center)
    { m_p_center = p_center; }


    /** this panel always accepts keyboard focus requests
     */
    @Override
    public boolean isRequestFocusEnabled()
    { 
	return true;
    } // isRequestFocusEnabled



    public boolean getInspectingSelections(){ return m_b_inspectingSelections; }
    
    public void setInspectingSelections( boolean b_inspectingSelections )
    { 
	    m_b_inspectingSelections = b_inspectingSelections;
	    // show the state in the interaction window
	    m_interactionPane.getInteractionWindow()
	    .indicateInspectingSelections( b_inspectingSelections );
    }



    /************** set the GraphicsViewer that this DisplayPanel uses **/
    public void setGraphicsViewer(GraphicsViewer v) { m_viewer = v;  }






    //////////////////////////////////////////////////
    ////
    ////   Cursors management
    ////
    ////
    public Cursor m_crosshair_cursor  = new Cursor(Cursor.CROSSHAIR_CURSOR);
    public Cursor m_default_cursor    = new Cursor(Cursor.DEFAULT_CURSOR);
    public Cursor m_stretch_ns_cursor = new Cursor(Cursor.N_RESIZE_CURSOR);
    public Cursor m_stretch_ew_cursor = new Cursor(Cursor.E_RESIZE_CURSOR);
    public Cursor m_stretch_nesw_cursor = new Cursor(Cursor.NE_RESIZE_CURSOR);
    public Cursor m_stretch_nwse_cursor = new Cursor(Cursor.NW_RESIZE_CURSOR);
    public Cursor m_wait_cursor       = new Cursor(Cursor.WAIT_CURSOR);
    public Cursor m_hand_cursor       = new Cursor(Cursor.HAND_CURSOR);
    public Cursor m_text_cursor       = new Cursor(Cursor.TEXT_CURSOR);

	/** the eyedropper cursor, with its hotspot at (1,15) of the image
     */
	public Cursor m_dropper_cursor = Toolkit.getDefaultToolkit().createCustomCursor
                                            (Toolkit.getDefaultToolkit().getImage
											 (DisplayPanel.class.getResource
											  ("resources/eyedropper.png")),
                                             new java.awt.Point(1,15), "Eyedropper");

    protected Cursor m_saved_cursor = m_default_cursor;
    protected Cursor m_current_cursor = m_default_cursor;

    public Cursor getDisplayPanelCursor() { return this.m_current_cursor; }

    /** set the cursor of this DisplayPanel */
    public void setDisplayPanelCursor(Cursor cursor)
    {
	// The AWT cursor is set only when the reference changes.
	if(m_current_cursor != cursor)
	{
	    this.setCursor(cursor);
	    this.m_current_cursor = cursor;
	}
    }

    /** restore to the display panel the saved AWT_Cursor */
    public void restoreSavedDisplayPanelCursor()
    {
	setDisplayPanelCursor(this.m_saved_cursor);
    }

    /** save the current cursor in the display panel*/
    public void saveCurrentDisplayPanelCursor( )
    {
	// Saves the component's actual cursor, which can differ from m_current_cursor if setCursor was
	// called directly.
	this.m_saved_cursor = this.getCursor();
    }	




    //////////////////////////////////////////////////
    ////
    ////   PRIVATE DATA MEMBERS
    ////
    ////

    private GraphicsViewer m_viewer;

    private InteractionPane         m_interactionPane;   // reference to the parent with scroll capabilities
    private Dimension m_dim_dp;       // size of the DisplayPanel (may change with zoom)
    private Dimension m_dim_image;       // size of the image (in DISPLAY coordinates)
    private float     m_f_zoomFactor       = 1.0f;    // the current image zoom factor
    private float     m_f_selectionDistance = 40.0f;    // the selection distance
  
    private ChainableMouseListener m_mouseListener;  
    private ChainableMouseMotionListener m_mouseMotionListener;	
    private ChainableKeyListener m_keyListener;	

    private int m_i_actionMode = sm_i_NORMAL;       // the current action mode for the display
    private int m_i_modifyMode = sm_i_MODIFY_DISALLOW;
    /**
     * The selection methods keep at most one of m_selection and m_dl_selections non-null.
     */
    public IPPDRoot m_selection = null;
    public DList  m_dl_selections = null;           // the list of selected elements
	
    // bounding box of the selections
    // if all m_selections are cleared set the bounding box to be
    // clear, upperleft == -1;
    private IBoundingBox m_selectionsBox = new BoundingBox( -1, -1, -1, -1);
    private int m_dragStartX;
    private float m_dragStartFloatX;
    private int m_dragStartY;
    private float m_dragStartFloatY;
    private int m_i_lastX;
    private int m_i_lastY;
    private Point m_p_center;
    private boolean m_b_inspectingSelections = false; // do we continuously inspect the selections

    private boolean m_b_shiftDown;
    private boolean m_b_altDown;
    private boolean m_b_ctrlDown;

    static final long serialVersionUID = 8933898513583157288L;

} // class DisplayPanel
