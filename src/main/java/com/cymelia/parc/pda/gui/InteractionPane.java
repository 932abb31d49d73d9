package com.cymelia.parc.pda.gui;

import bsh.EvalError;
import bsh.Interpreter_pda;
import bsh.NameSpace;
import bsh.util.JConsole;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.HashMap;
import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IMatch;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.ChainListener.ChainableActionListener;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Controller;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.gui.listeners.DefaultToolBarListener;
import com.cymelia.parc.pda.javaReflection.ObjectFieldOps;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.svg.SVGGenerator;
import com.cymelia.parc.pda.svg.SVGReaderSAXParser;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.PPDClipboard;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jigl.image.BinaryImage;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
  * Panel holding the display of PPD objects, an optional BeanShell console
  *   and a toolbar
  */
public class InteractionPane extends JPanel {

	public final long DEBUG_IP = 1; 


	  // Components always present in this GUI
	public JSplitPane   m_split_CommandViewing;

		// Inspection-related components
	private JEditorPane m_editpane_Inspect;
	
		// Display-related components
	public  JScrollPane  m_scroll_Display;
	public  DisplayPanel m_panel_Display;
	public  Rule m_columnRule;
  	public  Rule m_rowRule;
	private JButton m_unitButton;

		// Beanshell related instance variables
	public JConsole m_beanshell_Console;


		// Main display panel dimensions
	protected static final int smf_i_DEFAULT_DISPLAY_PANEL_WIDTH  = 1024;
	protected static final int smf_i_DEFAULT_DISPLAY_PANEL_HEIGHT = 768;
	public static int smf_i_DISPLAY_PANEL_WIDTH  = smf_i_DEFAULT_DISPLAY_PANEL_WIDTH;
	public static int smf_i_DISPLAY_PANEL_HEIGHT = smf_i_DEFAULT_DISPLAY_PANEL_HEIGHT;

	public static final int smf_i_DEFAULT_IMAGE_WIDTH  = 1024;
	public static final int smf_i_DEFAULT_IMAGE_HEIGHT = 768;
	public static int smf_i_IMAGE_WIDTH  = smf_i_DEFAULT_IMAGE_WIDTH;
	public static int smf_i_IMAGE_HEIGHT = smf_i_DEFAULT_IMAGE_HEIGHT;


	///
	///  Variables for the standalone frame version of this Pane
	///
	private IInteractionWindow m_iInteractionWindow;

	///
	///  Variables for the JPanel version of this Pane
	///
	private JPanel m_parentJPanel;
	
	///
	///   Variables for the beanshell embedded interpreter
	///
	private InputStream m_sysIn;
	private PrintStream m_sysOut;
	private PrintStream m_sysErr;

	private Interpreter_pda m_beanshell_Interpreter;
	private Thread m_thread_beanShell;

	  // The list of objects associated with the display
	public DList       m_dl_displayObjects = new DList();
	
	  // Objects excluded from selection in the display
	protected DList m_dl_selectablesFilterList = null;

	 // File information about the data currently shown
	protected boolean m_b_dirty = false;
	protected String  m_str_filename;

	public IWFileChooser m_fileChooser;
	protected PMTable m_pMTable = new PMTable();
	public PageSetupParams m_page_setup_params;

	public PageSetupParams getPageSetupParams() {
		return m_page_setup_params;
	}
	
	  // Controller component
	private Controller m_controller;
	public void setController(Controller aController) {m_controller = aController;}
	public Controller getController() {return m_controller;}

	  
	  // Function called on mouse clicks with the selected objects and the mouse event
	protected BinaryFunction m_mouseFunction = new BinaryFunction() {
			public Object execute(Object arg, Object arg2) {
			  // Print the selected objects
				DList selected_objects = new DList();
				if ( arg != null ) {
					selected_objects = (DList)arg;
					Enumeration enumerator = selected_objects.elements();
					while ( enumerator.hasMoreElements() )
						DebugOutput.println( enumerator.nextElement().toString() );
				}
				MouseEvent ev = (MouseEvent)arg2;
				DebugOutput.println( "button at location " + ev.getX() + ", "+ ev.getY() );

			  // Return the selected values
				return selected_objects;
			}
	};	
	protected boolean m_b_mouseFunctionThreaded = false;
	

		///
		///  Cut and paste buffer shared by all interaction panes
		///
	protected static DList  sm_dl_InteractionPanes = new DList();
	protected static DList  sm_dl_cutAndPasteBuffer;
	public static DList  getCutBuffer()	{	return sm_dl_cutAndPasteBuffer;   }
	public void          setCutBuffer( DList dl_cutAndPasteBuffer ) 
	{ 
		// Set the variable
		sm_dl_cutAndPasteBuffer = dl_cutAndPasteBuffer;

		// Tell all the interaction panes			
		Enumeration enumerator = sm_dl_InteractionPanes.elements();
		boolean b_enable = ( sm_dl_cutAndPasteBuffer == null || 
			                 sm_dl_cutAndPasteBuffer.isEmpty() ) ? false : true;
		while ( enumerator.hasMoreElements() )
			((InteractionPane)enumerator.nextElement()).enablePaste(b_enable);

		// Place the items on the system clipboard where permitted
		try {
			setSystemClipboard( dl_cutAndPasteBuffer );		
		}
		catch (AccessControlException ace) {
			setSystemClipboard( null ); 
		}
	}


	///////////////
	//  
	//   Set the system clipboard
	//
	//   A single text item goes up as image and text, anything else
	//     as an image of the items
	//
	/////////////////
	public void setSystemClipboard( DList dl_items  )
	{
		// Sanity check 
		if ( dl_items == null || dl_items.isEmpty() ) {
			return;
		}

		//
		//  In the case this is a single text item, send the image and the text
		//
		if ( dl_items.size() == 1 && 
		     dl_items.at(0) instanceof TextStringBitmapObject ) {
			// Get the text and the image
			TextStringBitmapObject tsbo = (TextStringBitmapObject)dl_items.at(0);
			Object [] objs = new Object[2];
			objs[0] = tsbo.getBitmap().getOpaqueAwtImage(); 
			objs[1] = tsbo.getAttributedText().m_str_chars;

			if ( !PPDClipboard.objectsToSystemClipboard( objs ) )
				return;
		}

		//
		//  Otherwise, build up an image representation of the items
		//
		else {
			// Make sure we have individual elements we know how to deal with
			if ( Geometry.unionOfBoundingBoxes( dl_items ) == null ) return;
	
			// Build the bitmap
			BufferedImage buffered_image = m_panel_Display.getBufferedImage( 
						(int)Geometry.unionOfBoundingBoxes( dl_items ).getBoundingBoxUpperLeftX(),
						(int)Geometry.unionOfBoundingBoxes( dl_items ).getBoundingBoxUpperLeftY(),
						Fmath.ceil(Geometry.unionOfBoundingBoxes( dl_items ).getWidth()),
						Fmath.ceil(Geometry.unionOfBoundingBoxes( dl_items ).getHeight()),
		  		        true, dl_items, true, false );

			// Place it on the clipboard
			if ( !PPDClipboard.imageToSystemClipboard( buffered_image ) )
				return;
		}

		// If we got here, we must have successfully sent the info up
		//  Tell everyone that they can paste it
		Enumeration enumerator = sm_dl_InteractionPanes.elements();
		while ( enumerator.hasMoreElements() )
			((InteractionPane)enumerator.nextElement()).enablePaste(true);	
	}


    ///////////////
	//
	//  Cut off and save in the current cut and paste buffer
	//    a list of display objects
	//
	////////////
	public void cut( DList dl_cut ) {
		// Remove the object(s) from the external rep
		Enumeration enumerator = dl_cut.elements();
		while ( enumerator.hasMoreElements() )
			m_dl_displayObjects.remove( enumerator.nextElement() );

		// Save the object(s)
		setCutBuffer( dl_cut );

		// Adjust the view	
		m_panel_Display.repaint();	
	}

	/////////////////////////////////////////////////////////
	//
	//  Remove a list from the real display data 
	//   without saving them on the cut and paste buffer
	//
	//  Then adjust the view
	//
	//////////////////////////////////////////////////////////
	public void removeDList( DList dl_remove ) {
		// Remove the object(s) from the external rep
		Enumeration enumerator = dl_remove.elements();
		while ( enumerator.hasMoreElements() )
			m_dl_displayObjects.remove( enumerator.nextElement() );

		// Adjust the view	
		m_panel_Display.repaint();	
	}
	


	// Copy the items inside a screen rectangle
	public void Copy( Rectangle rect_copy ) {
		DList dl_points = new DList();
		float f_zoom = m_panel_Display.getZoom();
		float f_ulx = rect_copy.x / f_zoom;
		float f_uly = rect_copy.y / f_zoom;
		float f_width = rect_copy.width / f_zoom;
		float f_height = rect_copy.height / f_zoom;
		dl_points.add( new Point( f_ulx, f_uly ) );
		dl_points.add( new Point( f_ulx+f_width, f_uly ) );
		dl_points.add( new Point( f_ulx+f_width, f_uly+f_height ) );
		dl_points.add( new Point( f_ulx, f_uly+f_height ) );
		Copy( new Path( dl_points ) );
	}
   // Cut the items inside a screen rectangle
	public void Cut( Rectangle rect_cut ) {
		DList dl_points = new DList();
		float f_zoom = m_panel_Display.getZoom();
		float f_ulx = rect_cut.x / f_zoom;
		float f_uly = rect_cut.y / f_zoom;
		float f_width = rect_cut.width / f_zoom;
		float f_height = rect_cut.height / f_zoom;
		dl_points.add( new Point( f_ulx, f_uly ) );
		dl_points.add( new Point( f_ulx+f_width, f_uly ) );
		dl_points.add( new Point( f_ulx+f_width, f_uly+f_height ) );
		dl_points.add( new Point( f_ulx, f_uly+f_height ) );
		Cut( new Path( dl_points ) );
	}


	public void Copy( Path path_copy ) {    cutCopyAux( path_copy, false );  	}
	public void Cut(  Path path_cut  ) {	cutCopyAux( path_cut, true );		}

	protected void cutCopyAux( Path aPath, boolean b_cut )
	{
		DList      dl_items   	  		= new DList();
		DList      dl_itemsfullycut		= new DList();
		DList      dl_objects_to_remove = new DList();
		DList      dl_objects_to_add 	= new DList();
		IBoundingBox pathBox 			= aPath.getBoundingBox();

		// Iterate through all the ppdobjects
		Enumeration enumerator = m_dl_displayObjects.elements();

		// Run at maximum priority while slicing
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try {

			// Create the bitmap used for slicing
			Bitmap bm_mask = Bitmap.binaryBitmapFromFilledPath( aPath );

			while( enumerator.hasMoreElements() ) {
				// Get the item out of the enumeration
				IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
		
				// Handling for ICutCopyPaths
				if ( aRoot instanceof ICutCopyPaths )
				{
					// Skip items outside the path's bounding box
					if ( aRoot.isPartlyIn( pathBox.getUL_X(), pathBox.getUL_Y(), pathBox.getLR_X(), pathBox.getLR_Y() ) == 0 ) continue;
	
					// Slice out and save those items in the path
					ArrayList[] split_return = ((ICutCopyPaths)aRoot).splitByPolygon( 
											new Polygon( aPath ));
	
					// For a cut
					if ( b_cut ) {				
						dl_objects_to_remove.add( aRoot );
						DList dl_someItems = Util.arrayListToDList( split_return[0] );
						dl_items.splice( 0, dl_someItems );
	
					  	// Keep what was left outside the path
						DList dl_left_behind = Util.arrayListToDList( split_return[1] );
						dl_objects_to_add = Util.nappend( dl_left_behind, dl_objects_to_add );				
					}
	
					// For a copy
					else {
						DList dl_someItems = new DList();
						for ( int i = 0; i < split_return[0].size(); i++ ) {						
							ICutCopyPaths iccp_clone = (ICutCopyPaths) ((ICutCopyPaths)split_return[0].get( i )).clone();
							dl_someItems.add( iccp_clone );
						}
						dl_items.splice( 0, dl_someItems );
					}
				}

				// Handling for ICutCopy
				else if ( aRoot instanceof ICutCopy ) 
				{
					// Skip items outside the path's bounding box
					if ( aRoot.isPartlyIn( pathBox.getUL_X(), pathBox.getUL_Y(), pathBox.getLR_X(), pathBox.getLR_Y() ) == 0 ) continue;

					DList dl_someItems = null;
					if ( b_cut ) { 
						dl_someItems = ((ICutCopy)aRoot).cut( bm_mask );  	
					}
    				else {
						dl_someItems = ((ICutCopy)aRoot).copy( bm_mask );
					}
	
					// If the return items aren't null, we need to process them					
					if ( dl_someItems != null )	{
		   				if ( b_cut )	if ( dl_someItems.contains( aRoot ))  // If this came 
										dl_itemsfullycut.add( aRoot );        // back in the items, it was fully cut
							dl_items.splice( 0, dl_someItems ); 		      
	
					}
				}
			}							
		} finally {
			Util.setThisThreadPriority( i_currentPriority );
		}

		// Replace the sliced objects by what was left behind
		removeDisplayObjects( dl_objects_to_remove, false );
		removeDisplayObjects( dl_itemsfullycut, false );
		addDisplayObjects(    dl_objects_to_add, true );


		// Set the set of actually-modified items onto the cut and paste buffer
		setCutBuffer( dl_items );
	
		// Adjust the view
		float f_zoom = m_panel_Display.getZoom();
		m_panel_Display.repaint( Fmath.floor(pathBox.getBoundingBoxUpperLeftX() * f_zoom), Fmath.floor(pathBox.getBoundingBoxUpperLeftY() * f_zoom),  
		   		Fmath.ceil( (pathBox.getBoundingBoxLowerRightX() - pathBox.getBoundingBoxUpperLeftX() + 4 ) * f_zoom),
				Fmath.ceil( (pathBox.getBoundingBoxLowerRightY() - pathBox.getBoundingBoxUpperLeftY() + 4) * f_zoom ) ); 
	}


	/////////////////////////////////////////////////////
	//
	//  Paste the objects to be display objects
	//
	//  This naturally becomes the only thing selected
	//
	//  The controller, if any, is handed the pasted items
	//
	/////////////////////////////////////////////////////
	public void paste( DList dl_toPaste ) {
		// Add the object(s) to the display
		Enumeration enumerator = dl_toPaste.elements();
		while ( enumerator.hasMoreElements() )
			m_dl_displayObjects.pushFront( enumerator.nextElement() );

		// For this always do a selectAll on what is pasted
		m_panel_Display.setSelections( dl_toPaste );

		// Send the results to the controller to do its thing
		if ( m_controller != null ) m_controller.acceptPastedItems( dl_toPaste );

		// Readjust the extent of the bitmap
		BoundingBox bbdel = BoundingBox.unionObjectsBoundingBoxes( dl_toPaste );	       

		m_panel_Display.setMinimumPreferredSize( (int)Math.ceil(bbdel.getBoundingBoxLowerRightX()),
			                                     (int)Math.ceil(bbdel.getBoundingBoxLowerRightY())
		                                       );

		// Repaint for good measure
		m_panel_Display.repaint();
	}



	/** Enable the paste function
	  * 
	  * This is appropriate to do after we've copied data in
	  *  to the cut and paste buffer
	  */
	public void enablePaste( boolean b_enable ) {
		if (m_iInteractionWindow != null)
			m_iInteractionWindow.indicateEnablePaste( b_enable );
	}
	public void selectionsExist( boolean b_exist )
	{
		if (m_iInteractionWindow != null)
			m_iInteractionWindow.indicateSelectionsExist( b_exist );		
	}	


	/////////////////////////
	//
	//  Perspective / mode handling
	//
	//

	// Set the state of all perspective / modes
	public long getViewSinglePerspectiveMode(IPPDRoot aRoot, long l_perspective)
	{
		return m_pMTable.getViewSinglePerspectiveMode( aRoot, l_perspective );
	}
	public boolean hasViewSinglePerspective(IPPDRoot aRoot, long l_perspective)
	{
		return m_pMTable.hasViewSinglePerspective( aRoot, l_perspective );
	}
	public void setViewPerspectiveMode(IPPDRoot aRoot, long l_perspective, long l_mode)
	{
		if ( ((l_perspective & ~0L) != 0) &&
			hasDisplayObject(aRoot) && !hasViewPerspectives(aRoot)) {
			m_pMTable.setViewSinglePerspectiveMode(aRoot, 0, 0); // Set the zero perspective to clear it
		}
		if (l_perspective == 0)
			m_pMTable.setViewSinglePerspectiveMode(aRoot, l_perspective, l_mode); 
		else
			m_pMTable.setViewPerspectiveMode( aRoot, l_perspective, l_mode );
	}
	public void setViewSinglePerspectiveMode(IPPDRoot aRoot, long l_perspective, long l_mode)
	{
		if (l_perspective != 0 && hasDisplayObject(aRoot) && !hasViewPerspectives(aRoot))
			m_pMTable.setViewSinglePerspectiveMode(aRoot, 0, 0); // Set the zero perspective to clear it

		m_pMTable.setViewSinglePerspectiveMode(aRoot, l_perspective, l_mode); 
	}
	public boolean unsetViewPerspectiveMode(IPPDRoot aRoot, long l_perspective)
	{
		m_pMTable.unsetViewPerspectiveMode(aRoot, l_perspective);
		if (!hasViewPerspectives(aRoot)) 
		{
			// No perspectives left, so take it off the display without a repaint
			removeDisplayObject(aRoot, false);
			return true;	
		}
		else
			return false;
			
	}
	public boolean unsetViewSinglePerspectiveMode(IPPDRoot aRoot, long l_perspective)
	{
		m_pMTable.unsetViewSinglePerspectiveMode(aRoot, l_perspective);
		if (!hasViewPerspectives(aRoot)) 
		{
			removeDisplayObject(aRoot, false);
			return true;
		}
		return false;
	}

	public long []      getPMArray( IPPDRoot aRoot)
	{
		return m_pMTable.getPMArray(aRoot);
	}
	public boolean    hasViewPerspectives(IPPDRoot aRoot )
	{
		return m_pMTable.hasViewPerspectives(aRoot);
	}
	public long          getViewPerspectives(IPPDRoot aRoot )
	{
		return m_pMTable.getViewPerspectives(aRoot);
	}
	public PMTable getPMTable()
	{
		return m_pMTable;
	}
	public void setPMTable( PMTable table )
	{
		m_pMTable = table;
	}


	/** Return the parent embedding window
	  */
	public IInteractionWindow getInteractionWindow () { return m_iInteractionWindow; }

	/** Return the parent JPanel this pane was embedded in
	 */
	public JPanel getParentJPanel() { 	return m_parentJPanel;	}


	/** Return the file chooser of this pane
	 **/
	public IWFileChooser getFileChooser() { return m_fileChooser; }

	/**
    * method to get the graphics canvas from the pane
	 */
	public DisplayPanel getDisplayPanel() { return m_panel_Display; }


	/**
    * method to get the customizer of the given type from the parent window
	 * @param str_type  is a fully qualified classname to do a Class.forName on
	 */
	public ICustomize getCustomizer(String str_type) {
		SList cstmList;
		IInteractionWindow iwin = getInteractionWindow();
		if (iwin instanceof IWApplicationCustom) {
			IWApplicationCustom appwin = (IWApplicationCustom) getInteractionWindow();
			cstmList = appwin.getCustomizers();
		}
		else if (iwin instanceof IWAppletCustom) {
			IWAppletCustom appwin = (IWAppletCustom) getInteractionWindow();
			cstmList = appwin.getCustomizers();
		} else {
			return null;
		}
		try {
			Class aClass = Class.forName(str_type);
	 		Enumeration ce = cstmList.elements();
			while (ce.hasMoreElements()) {
				ICustomize item = (ICustomize) ce.nextElement();
				if (item.getClass().equals(aClass))
					return item;
			}
		}
		catch (ClassNotFoundException e) {
			DebugOutput.println("ClassNotFoundException: + " + str_type);
		}

		return null;
	}

	/**
	 * method to get the visible size of the display panel's viewport
	 */
	public synchronized Dimension getViewportSize() {
		return m_scroll_Display.getViewport().getExtentSize();
	}
	/**
	 * method to get the viewport for display panel
	 */
	public synchronized JViewport getViewport() {
		return m_scroll_Display.getViewport();
	}


	/**
	 * accessor for the toolbar and its associated listener
	 */
	public ChainableActionListener getToolbarListener() { return m_toolbar_Listener; }
	public JToolBar   getToolbar()        { return m_toolBar; }


	/** 
	 * accessors for display objects
     */
	public DList getDisplayObjects() { return m_dl_displayObjects; }

	// You probably want setDisplayObjectsClear if you're doing this for 
	//   other than a GUI reset and the like
	public void setDisplayObjects( DList dl_displayObjects ) 
	{ 
		m_dl_displayObjects = dl_displayObjects;
		setInterpreterVariable( sm_str_DISP_VAR, m_dl_displayObjects );
		repaint();
	}

	///////
	//
	//  This sets the display objects but clears the selections
	//   and the perspective / mode table
	//
	//  This is a convenience routine for reload and other GUI reset type events
	//
	/////
	public void setDisplayObjectsClear( DList dl_displayObjects ) 
	{
		m_dl_displayObjects = dl_displayObjects;
		setInterpreterVariable( sm_str_DISP_VAR, m_dl_displayObjects );
		m_panel_Display.setSelections( null );
		m_pMTable.clear();
		m_panel_Display.repaint();
	}


	public static final String sm_str_IW_VAR = "iw";
	public static final String sm_str_DISP_VAR = "disp";
	public void clearDisplayObjects() { 
		m_dl_displayObjects.clear();
		m_panel_Display.setSelections( null );
		m_pMTable.clear();
		m_panel_Display.repaint();
	}


	/** setTitle 
	* Set the title of this representation of the 
	*  interactionPane
	*/
	public static final int sm_i_guiStateVersion = 1;
	protected String  m_str_titlePrefix = "PPD Interaction Window - ";
	protected String  m_str_titleSuffix = "";
	public void setTitle() 
	{
        m_iInteractionWindow.setTitle( m_str_titlePrefix + (( m_str_filename == null ? "New" : m_str_filename )+( " " + m_str_titleSuffix )) );
	}
	public void setTitleExplicitly( String str ) 
	{
        m_iInteractionWindow.setTitle( str );
	}


	/// position indicator
	public void setPositionIndicator( int i_x, int i_y, int i_v) 
	{
        m_last_x_position = i_x;
        m_last_y_position = i_y;
        m_iInteractionWindow.setPositionIndicator( new String ( " x: " +  i_x + " y: " + i_y + " v: " + Integer.toHexString(i_v)));
	}

	final public void setPositionIndicator( int i_x, int i_y) 
	{
        final String s_position_summary = String.valueOf( i_x ) + ", " +  String.valueOf( i_y );
        m_last_x_position = i_x;
        m_last_y_position = i_y;
        m_iInteractionWindow.setPositionIndicator( s_position_summary );
	}

	public int m_last_x_position;
	public int m_last_y_position;

 	/**
	* Set the prefix of the title
	*/
	public void setTitlePrefix(String str_newPrefix) {
		m_str_titlePrefix = str_newPrefix;
	}

 	/**
	* Set the suffix of the title
	*/
	public void setTitleSuffix(String str_newSuffix) {
		m_str_titleSuffix = str_newSuffix;
	}

	public String getTitlePrefix() {
		return m_str_titlePrefix;
	} 
	public String getTitleSuffix() {
		return m_str_titleSuffix;
	} 
 
 	/** Obtain / Set filename
	* Set the file name and update the title
	*/
	public void setFileName(String str_filename) {
		m_str_filename = str_filename;
		setTitle();
	}

	public String getFileName() {		return m_str_filename;	}

 	/**  showPosition 
	* Show the position of the cursor on the InteractionPane
	*/
	final public void showPosition( int i_x, int i_y) { setPositionIndicator( i_x, i_y ); }


   ///////
   //
   //  Adds a single object to the display
   //
   //  Developer convenience call
   //
   /////////
   public void addDisplayObject( IPPDRoot anObject )                     { addDisplayObject( anObject, true ); }
   public void addDisplayObject( IPPDRoot anObject, boolean b_repaint )  {
		if (!m_dl_displayObjects.contains(anObject)) {
	   		m_dl_displayObjects.add( anObject );
		}
	  	setDirty( true );
	  	if ( b_repaint ) repaintForDisplayObject( anObject );
   }
   public void addDisplayObject( IPPDRoot anObject, int i, boolean b_repaint )  {
		if (!m_dl_displayObjects.contains(anObject)) {
	   		m_dl_displayObjects.insert( i, anObject );
		}
	  	setDirty( true );
	  	if ( b_repaint ) repaintForDisplayObject( anObject );
   }


   ///////
   //
   //  Adds a DList of objects to the display
   //
   //  Developer convenience call
   //
   /////////
   public void addDisplayObjects( DList object_list, boolean b_repaint )
   {
   		//add all the objects
   		IBoundingBox ro;
   		Enumeration iterator = object_list.elements();
		float f_zoom = m_panel_Display.getZoom();
		BoundingBox bbox = new BoundingBox(10 * 1000, 100 * 1000, -10 * 1000, -100 * 1000);
		
   		while (iterator.hasMoreElements()) {
   	    		ro = (IBoundingBox)iterator.nextElement();
		   	    if (!m_dl_displayObjects.contains(ro))
	      	   		m_dl_displayObjects.add(ro);
	      	   	bbox.setBoundingBoxUpperLeftX(Fmath.min(bbox.getBoundingBoxUpperLeftX(), ro.getBoundingBoxUpperLeftX()));
	      	   	bbox.setBoundingBoxUpperLeftY(Fmath.min(bbox.getBoundingBoxUpperLeftY(), ro.getBoundingBoxUpperLeftY()));
	      	   	bbox.setBoundingBoxLowerRightX(Fmath.max(bbox.getBoundingBoxLowerRightX(), ro.getBoundingBoxLowerRightX()));
	      	   	bbox.setBoundingBoxLowerRightY(Fmath.max(bbox.getBoundingBoxLowerRightY(), ro.getBoundingBoxLowerRightY()));
   	   	}
	   	
      	setDirty( true );
		m_panel_Display.repaint(
				(int)(bbox.getBoundingBoxUpperLeftX() * f_zoom),
				(int)(bbox.getBoundingBoxUpperLeftY() * f_zoom),
				(int)(bbox.getBoundingBoxLowerRightX() * f_zoom),
				(int)(bbox.getBoundingBoxLowerRightY() * f_zoom)
				);
   }

   /**
   *  Finds out if an object is already in the display
   */
   public boolean hasDisplayObject(IPPDRoot anObject)
   {
   		return m_dl_displayObjects.contains(anObject);   
   }


	/**
	 * Adds a single object to the display object list if not already there
	 */
 	public boolean addNewDisplayObject( IPPDRoot anObject, boolean b_repaint )
 	{
		if (!m_dl_displayObjects.contains(anObject)) {
	   		m_dl_displayObjects.add( anObject );
		} else {
            return false;
		}
		setDirty( true );
		if ( b_repaint ) repaintForDisplayObject( anObject );
		return true;
	}
	
	
	

	/**
	 * Adds a list of objects to the display object list
	 */
   public void addDisplayObjectList( DList object_list, boolean b_repaint )
   {
		m_dl_displayObjects.add(object_list);
		if ( b_repaint ) m_panel_Display.repaint();
   }


	/**
	 * Removes a single object from the display object list
	 */
   public void removeDisplayObject( IPPDRoot anObject ) {
		removeDisplayObject( anObject, true );
	}
   public void removeDisplayObjectList( DList dl_objects, boolean b_repaint ) 
   {
	   m_dl_displayObjects.remove(dl_objects);
	   if ( b_repaint ) m_panel_Display.repaint();
   }
   public void removeDisplayObject( IPPDRoot anObject, boolean b_repaint ) 
   {
		if ( anObject == null ) return;
	    int i_num_removed    = m_dl_displayObjects.remove(anObject); 
	    m_pMTable.remove(anObject);
		m_panel_Display.removeSelection(anObject);
		if ( i_num_removed > 0 ) {
			setDirty( true );
			if ( b_repaint ) repaintForDisplayObject( anObject );
		}  // Performance, don't repaint the whole darned thing if nothing actually changed
	}


   /**
   * Remove a list of objects from the display object list
   */
   public void removeDisplayObjects( DList dl_objects, boolean b_repaint ) 
   {
   	Enumeration enumerator = dl_objects.elements();
   	while ( enumerator.hasMoreElements() )
   		removeDisplayObject( (IPPDRoot)enumerator.nextElement(), b_repaint );  	
   }

	/**
	 * Removes the objects from the display object list that the given matcher matches
	*/
   public void removeDisplayObjectMatch( IPPDRoot anObject ) 
   {
	    removeDisplayObjectMatch( anObject, true );
   }
   public void removeDisplayObjectMatch( IPPDRoot anObject, boolean b_repaint ) 
   {
	    if ( !(anObject instanceof IMatch ) ) {
			DebugOutput.println( anObject.getClass().getName() + " doesn't implement IMatch" );
			return;
		}		
		IMatch aMatcher = (IMatch)anObject;
		int i_num_removed = 0;
   		DListIterator enumerator = m_dl_displayObjects.elements();
		IPPDRoot o_removed = null;
   		while (enumerator.hasMoreElements()) 
		{
			DListIterator enumcopy;
   	    	IPPDRoot anelement = (IPPDRoot)enumerator.nextElement();
		   	if ( aMatcher.matches( anelement ) ) {
				// Step a copy of the iterator back onto the matched element to remove it
			   	enumcopy = (DListIterator)enumerator.clone();
				enumcopy.retreat();
				m_dl_displayObjects.remove( enumcopy );
				m_pMTable.remove(anelement);
				m_panel_Display.removeSelection(anelement);
				o_removed = anelement;
				i_num_removed++;
			}
				
   	   	}
		switch ( i_num_removed )
		{
		case 0: 
			return;

		case 1: 
			setDirty( true );
			if ( b_repaint ) repaintForDisplayObject( o_removed );
			break;
			
		default: 
			setDirty( true );
			m_panel_Display.repaint(); 
			break;
		}
	}

   public void moveDisplayObjectToEndOfDispList( IPPDRoot anObject )
   {
		m_dl_displayObjects.remove(anObject);
		m_dl_displayObjects.add(anObject);		
   } 
 
	
	
	public void repaintTheDisplayPanelYouTurkey() { 
		m_panel_Display.repaint();
	}

	public void repaintForDisplayObject( IPPDRoot anObject ) 
	{
		if ( anObject instanceof IBoundingBox ) {
			IBoundingBox box = (IBoundingBox)anObject;
			if (box.getBoundingBoxUpperLeftX() <= -1) {
				m_panel_Display.repaint();
			}
			else {
				float f_zoom = m_panel_Display.getZoom();
				m_panel_Display.repaint(
					(int)(Math.max(0, box.getBoundingBoxUpperLeftX()-1) * f_zoom),
					(int)(Math.max(0, box.getBoundingBoxUpperLeftY()-1) * f_zoom),
					(int)((box.getBoundingBoxLowerRightX() - box.getBoundingBoxUpperLeftX() + 3) * f_zoom),
					(int)((box.getBoundingBoxLowerRightY() - box.getBoundingBoxUpperLeftY() + 3) * f_zoom)
					);
			}
		} else {
			m_panel_Display.repaint(); 
		}
	}
 
	 /// The view has been modified since the last save
	public boolean isDirty() { return m_b_dirty; }
	public void setDirty(boolean b_dirty) { m_b_dirty = b_dirty; }

	/// Begin beanshell interface


	/**
	 * Get the beanshell interpreter
	 */
	public Interpreter_pda getInterpreter() { return m_beanshell_Interpreter; }

	/**
    * Obtain variables in the namespace of the beanshell
	 */
	public Object getInterpreterVariable( String str_varName ) {
      if (m_beanshell_Interpreter == null) return null;    
		return m_beanshell_Interpreter.getVariable( str_varName );
	}
	/**
    * Set variables in the namespace of the beanshell
    */
	public void setInterpreterVariable( String str_varName, java.lang.Object value ) 
	{
      if (m_beanshell_Interpreter != null)
		  m_beanshell_Interpreter.setVariable( str_varName, value );
	}

	/**
	 *  Clear all variables in the namespace of the beanshell
	 */
	public void clearInterpreterVariables() {
		m_beanshell_Interpreter.clearAllVariables();
		setInterpreterVariable(sm_str_IW_VAR, this);
  		setInterpreterVariable(sm_str_DISP_VAR, m_dl_displayObjects);
	}


	/**
	 *  Push one command line in to the beanshell
	 *    A \n will be appended.  Enter the command without a newline
	 */
	public void enterBeanshellCommand(String str_Command) {
  	  	if(str_Command == null) return;
      	int i_length = str_Command.length();
      	if(i_length < 1) return;
      	Component textpane = m_beanshell_Console.getViewport().getView();
      	EventQueue evqueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

	    for(int i = 0 ; i < i_length; i++) {
	        //typed event
	    	KeyEvent kevent = new KeyEvent(textpane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED ,str_Command.charAt(i));
	        evqueue.postEvent(kevent);          
	    }

	    //pressed event
	    KeyEvent kevent = new KeyEvent(textpane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
	    evqueue.postEvent(kevent);

	    //released event
	    kevent = new KeyEvent(textpane, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
	    evqueue.postEvent(kevent);

	}
	/// End beanshell interface



	///
	///  Begin mouse function interface methods
	///


	///////////////////////////////////////////////////////////
	//
	//   Functions for the mouse clicks in the display window
	//    can be set using these methods
	//
	//////////////////////////////////////////////////////////
	
	/** Obtain / Set mouseFunction
	 * Set the function for mouse clicks
	 */
	public BinaryFunction getMouseFunction() { return m_mouseFunction; }
	public void setMouseFunction(BinaryFunction mouseFunction) 
		{ m_mouseFunction = mouseFunction;}

	/** Obtain / Set mouseFunctionThreaded
	 * Set the mouseFunctionThreaded flag
	 */
	public boolean getMouseFunctionThreaded() {return m_b_mouseFunctionThreaded;}
	public void setMouseFunctionThreaded(boolean b_threaded) { m_b_mouseFunctionThreaded = b_threaded;}


	/**
	 * Obtain the list of interaction panes
	 */
	public static DList getInteractionPanes() { return sm_dl_InteractionPanes; }



	public static void setDisplayPanelDim( int width, int height )
 	{
		smf_i_DISPLAY_PANEL_WIDTH  = width;
		smf_i_DISPLAY_PANEL_HEIGHT = height;
		smf_i_IMAGE_WIDTH  = width;
		smf_i_IMAGE_HEIGHT = height;
	}

	///////
	//
	//   Support for using the InteractionPane to inspect an object
	// or a group of objects
	//
	///////
	public void inspect( Object anObject  ) { 
		DList dl_inspections;
		if ( anObject instanceof  DList ) {
			dl_inspections = (DList)anObject;
		}
		else {
			dl_inspections = new DList();
			dl_inspections.add( anObject );
		}
		setInspection( dl_inspections );
	}

	public void setInspectionText( String str_text ) {
		// The inspector is made on first use, at the right of the pane
		if ( m_editpane_Inspect == null ) {
			m_editpane_Inspect = new JEditorPane();
			m_editpane_Inspect.setEditable( false );
			JScrollPane scroll_inspect = new JScrollPane( m_editpane_Inspect );
			scroll_inspect.setPreferredSize( new Dimension( 250, 0 ) );
			add( scroll_inspect, BorderLayout.EAST );
			revalidate();
		}
		m_editpane_Inspect.setText( str_text );
	}

	public void setInspection( DList inspectionItems ) {
		if ( inspectionItems == null ) {
			setInspectionText( "" );
			return;
		}
		Enumeration enumerator = inspectionItems.elements();
		StringWriter stringCollector = new StringWriter();
		PrintWriter pwriter = new PrintWriter( stringCollector, true );
		while ( enumerator.hasMoreElements() ) {
			Object anItem = enumerator.nextElement();
			ObjectFieldOps.printObject( anItem, pwriter );
			pwriter.println();
		}
		setInspectionText( stringCollector.toString() );
	}
	public void setInspection( IPPDRoot inspectionItem ) {
  		setInspection( new DList( 1, inspectionItem) );
	}

	///////////////////////////////////////////////////
	//
	//   Container and auxiliary components
	//    to set it up
	// 
	////////////////////////////////////////////////

	//  ( construct an interaction pane within a window )
   public InteractionPane( IInteractionWindow parent, JToolBar toolBar )
   {
		// Set the parent
		m_iInteractionWindow = parent;

		// Construct all our components
		initInteractionPaneFrame( toolBar );

		// Construct the file chooser
      	m_fileChooser = new IWFileChooser( this, null );

      	// Register this pane
		sm_dl_InteractionPanes.add( this );

		// Page setup info
		m_page_setup_params =  new PageSetupParams(this, 
				m_panel_Display.getImageWidth(), 
				m_panel_Display.getImageHeight(),
				Toolkit.getDefaultToolkit().getScreenResolution());
			
	}


	/**
	 *  Constructing as an embedded element
	 *    the given JSplitPane is used to hold the display
	 *     and BeanShell panes
	 *
	 */
	public InteractionPane ( JPanel parent, 
                             JSplitPane splitPane, JToolBar toolBar ) 
	{
		m_iInteractionWindow = null;
		m_parentJPanel = parent;

        m_split_CommandViewing = splitPane;	

		m_panel_Display = new DisplayPanel( this, 3000, 4000 );
		
		m_scroll_Display = new JScrollPane( m_panel_Display );
 		m_split_CommandViewing.setTopComponent( m_scroll_Display );
		m_beanshell_Console = new JConsole();

		m_split_CommandViewing.setBottomComponent( m_beanshell_Console );
		
		if (SwingUtilities.isEventDispatchThread()) {
			System.out.println("InteractionPane : This is the swing event dispatch thread");
		}

		initBeanShell();
		
		// Register this pane
		sm_dl_InteractionPanes.add( this );

		// Page setup info
		m_page_setup_params =  new PageSetupParams(this, 
				m_panel_Display.getImageWidth(), 
				m_panel_Display.getImageHeight(),
				Toolkit.getDefaultToolkit().getScreenResolution());
			
	}
	
	private void initInteractionPaneLightWeightFrame( JToolBar toolBar ) {
			m_split_CommandViewing= new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,  false);
			m_split_CommandViewing.setOneTouchExpandable(true);
			
			m_beanshell_Console = new JConsole();
			m_split_CommandViewing.setTopComponent( m_beanshell_Console );
        
			m_panel_Display = new DisplayPanel( this, smf_i_DEFAULT_IMAGE_WIDTH, smf_i_DEFAULT_IMAGE_HEIGHT );
			m_scroll_Display = new JScrollPane( m_panel_Display );
			
			m_split_CommandViewing.setBottomComponent( m_panel_Display );

			m_split_CommandViewing.setDividerLocation(200);
			
			// Lay this out within this component itself
			add( m_split_CommandViewing );

			initBeanShell();			

	}
	
	private void initInteractionPaneFrame( JToolBar toolBar ) {

		// Turn off debugging output if requested ( or if not permitted to check )
		try {
			 if (m_iInteractionWindow instanceof IWApplicationCustom) {
			 	String str_nodeb = System.getProperty("NoDebugOutput");
			 	if ( str_nodeb != null )
					if ( str_nodeb.equals( "true" ) )
						DebugOutput.setDefaultDebugOutput( null );			 			
			 }
			 else if (m_iInteractionWindow instanceof IWAppletCustom) {
			 	String str_nodeb = ((IWAppletCustom)m_iInteractionWindow).getParameter( "NoDebugOutput" );
			 	if ( str_nodeb != null )
					if ( str_nodeb.equals( "true" ) )
						DebugOutput.setDefaultDebugOutput( null );			 			
			 }
		} 
		catch ( SecurityException se ) { DebugOutput.setDefaultDebugOutput( null ); }
		
			
		setSize( 1200, 800 );
		
		setFileName(null);

		// BorderLayout allows for 5 locations: NORTH, SOUTH, EAST, WEST, and CENTER
		//		and places components in those areas
       setLayout(new BorderLayout());
    
	    m_split_CommandViewing= new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,  false);
    	m_split_CommandViewing.setOneTouchExpandable(true);
		
		// Leave out the shell if requested ( or if not permitted to check )
		boolean b_doShell = true;
		try {
			 if (m_iInteractionWindow instanceof IWApplicationCustom) {
			 	String str_nodeb = System.getProperty("NoShell");
			 	if ( str_nodeb != null )
					if ( str_nodeb.equals( "true" ) )
						b_doShell = false;
			 }
			 else if (m_iInteractionWindow instanceof IWAppletCustom) {
			 	String str_nodeb = ((IWAppletCustom)m_iInteractionWindow).getParameter( "NoShell" );
			 	if ( str_nodeb != null )
					if ( str_nodeb.equals( "true" ) )
						b_doShell = false;
			 }
		} 
		catch ( SecurityException se ) { b_doShell = false; }
		if (b_doShell) {
			m_beanshell_Console = new JConsole();
			m_split_CommandViewing.setBottomComponent( m_beanshell_Console );
		}
        
        m_panel_Display = new DisplayPanel( this, 
          smf_i_DISPLAY_PANEL_WIDTH, smf_i_DISPLAY_PANEL_HEIGHT );
        m_panel_Display.setLayout(new DoNothingLayout());
		m_scroll_Display = new JScrollPane( m_panel_Display );
		m_split_CommandViewing.setTopComponent( m_scroll_Display );
		
   		// Add the scroller and split Command Viewing panes to the GUI
		add( m_split_CommandViewing, BorderLayout.CENTER );

	    // Initialize the tool bar
		initToolBar( toolBar );

    	m_split_CommandViewing.setDividerLocation(200);
		
		if (b_doShell) initBeanShell();
	}

	
	////////////////////
	//
	//  addRulers
	//
	//   Convenience method to add rulers to the display
	//
	////////////////////
	   public void addRulers() { 
   	   // Button in the corner cycles the ruler units
        m_unitButton = new JButton();
        m_unitButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
        m_unitButton.setMargin(new Insets(1,1,1,1));
        class UnitChangeListener implements ActionListener { 
        	public void actionPerformed(ActionEvent e) {
        		m_rowRule.cycleUnitType();
        		m_columnRule.cycleUnitType();
        		m_unitButton.setText(m_rowRule.getUnitTypeString());
        	}
        }
        m_unitButton.addActionListener(new UnitChangeListener());
		if ( m_columnRule == null )
			m_columnRule = new Rule(0, 
					m_page_setup_params.getDotsPerInch(), 
					m_panel_Display.getZoom());
        m_columnRule.setPreferredWidth(smf_i_DEFAULT_DISPLAY_PANEL_WIDTH);
        if ( m_rowRule == null )
        	m_rowRule = new Rule(1, 
        			m_page_setup_params.getDotsPerInch(), 
        			m_panel_Display.getZoom());
		m_rowRule.setPreferredHeight(smf_i_DEFAULT_DISPLAY_PANEL_HEIGHT);
        m_scroll_Display.setRowHeaderView(m_rowRule);
        m_scroll_Display.setColumnHeaderView(m_columnRule);
        m_unitButton.setText(m_rowRule.getUnitTypeString());
        m_scroll_Display.setCorner(JScrollPane.UPPER_LEFT_CORNER,m_unitButton);
        m_scroll_Display.setCorner(JScrollPane.LOWER_LEFT_CORNER,new CornerFill());
        m_scroll_Display.setCorner(JScrollPane.UPPER_RIGHT_CORNER,new CornerFill());
	}

	/**
	 * remove all rulers
	 */
	public void removeRulers() {
		m_scroll_Display.setRowHeaderView(null);
		m_scroll_Display.setColumnHeaderView(null);
	}
	
	public void setRulerDPI(float f_dpi) {
		if ( m_rowRule != null )
			m_rowRule.setScreenPixelsPerInch(f_dpi);
		else
			DebugOutput.println("InteractionPane.setRulerDPI - no row Rule");
		if ( m_columnRule != null )
			m_columnRule.setScreenPixelsPerInch(f_dpi);
		else
			DebugOutput.println("InteractionPane.setRulerDPI - no column Rule");
	}

   //
   //  Checkerboard background
   //
   public void toggleCheckerboardBackground() { m_panel_Display.toggleCheckerboardBackground(); }
   public void setCheckerboardBackground(boolean B) { m_panel_Display.setCheckerboardBackground(B); 
    }
   public boolean getIsCheckerboardBackgroundEnabled() 
       { return ( m_panel_Display.getIsCheckerboardBackgroundEnabled() ? true : false ); }

	///////////////
	//
	//   Set up the beanshell interpreter on the console
	//    and run the startup script if there is one
	//
	//////////
	private void initBeanShell() {

	 	m_sysIn = System.in;
	 	m_sysOut = System.out;	 
	 	m_sysErr = System.err;	 
	 	
	 	// Construct the beanshell passing it this console
	 	m_beanshell_Interpreter =  new Interpreter_pda( m_beanshell_Console ); 

		// Install the display objects variable right away
		setInterpreterVariable( sm_str_DISP_VAR, getDisplayObjects() );
		// Install our variable pointing to ourself
		setInterpreterVariable(sm_str_IW_VAR, this);		
		m_thread_beanShell = new Thread( m_beanshell_Interpreter, "beanShell" );

		// Set it up as the default viewer for the beanshell thread
		Viewer.setDefaultViewer( m_panel_Display.getGraphicsViewer(), m_thread_beanShell );
		
		m_thread_beanShell.start();

		// Startup script in the state directory
		String str_file =  getStateDirectory() +
			System.getProperty("file.separator") + 
			 "bshrc.bsh";
		File file = new File( str_file );

		if ( file.canRead() && file.isFile()) {
			try {
				m_beanshell_Interpreter.source( str_file );
			}
			catch (Exception e) {
				String str_relevant = e.getMessage();
				// Cut the message off before the parser's expectations
				int i_indexRelevant = str_relevant.indexOf( "Was expecting" ) - 2;
				if ( i_indexRelevant >= 0 )
					str_relevant = str_relevant.substring( 0, i_indexRelevant );
				JOptionPane.showMessageDialog( this, "BeanShell Startup Script Exception on " + 
					str_file  + "\n" + str_relevant );		
			}
		}
	}

	public Thread getBeanShellThread() {
		return m_thread_beanShell;		
	}

	
	private JToolBar m_toolBar;
	private JComboBox m_box_zoom;
	private JButton m_button_clear, m_button_repaint, m_button_zoom;
	private ChainableActionListener m_toolbar_Listener;

	private void initToolBar( JToolBar aToolbar ) {
			if ( aToolbar == null ) {
				////////////////////////////////////////////////
				//
				//  No toolbar given, so build a default one
				//
				/////////////////////////////////////////////////

				m_toolBar = new JToolBar(JToolBar.HORIZONTAL);
				m_toolBar.setFloatable(false);
		
				// The general toolbar Action Listener
				m_toolbar_Listener = new ChainableActionListener( 
						new DefaultToolBarListener( this ) );    		

				// Add in some general buttons for use
				m_button_clear = new JButton("Clear");
				m_button_clear.setActionCommand( "Clear" );
				m_button_clear.addActionListener(m_toolbar_Listener);
				m_button_clear.setToolTipText("Clears the display list, perspective and mode tables");
				m_toolBar.add(m_button_clear);	
				m_button_repaint = new JButton("Repaint");
				m_button_repaint.setActionCommand( "Repaint" );
				m_button_repaint.addActionListener(m_toolbar_Listener);
				m_button_repaint.setToolTipText("Forces a repaint");
				m_toolBar.add(m_button_repaint);	
				m_button_zoom = new JButton("Zoom");
				m_button_zoom.setActionCommand( "ZoomRegion" );
				m_button_zoom.addActionListener(m_toolbar_Listener);
				m_button_zoom.setToolTipText("Zoom in on a dragged rectangular region");
				m_toolBar.add(m_button_zoom);	

				// The zoom box offers preset zooms and accepts typed ones
				String[] str_zoomValues = { "4.0", "3.0", "2.0", 
											"1.0", "0.5", "0.25" };
				m_box_zoom = new JComboBox( str_zoomValues );
				m_box_zoom.setEditable( true );
				m_box_zoom.setSelectedIndex( 3 );
				m_box_zoom.setActionCommand( "ZoomValue" );
				m_box_zoom.setToolTipText("Zoom in by a specified amount");
				m_box_zoom.setMaximumSize(	new Dimension(75, 50) );
				m_box_zoom.addActionListener(m_toolbar_Listener);
				m_toolBar.add(m_box_zoom);

			}
			else {
				// Use the toolbar given
				m_toolBar = aToolbar;
			}

			add(m_toolBar, BorderLayout.NORTH);
	}	
	
	///
    ///   Main frame menu callbacks 
	///

	/**
	 * Offer to save if there are unsaved changes
	 */
	protected void  saveIfDirty(ActionEvent ev) {
		if (isDirty()) {
			int i_confirm;

			// Just a note for this user
			if ( Util.isUserSaund() ) {
				String message = "Note: something has changed mon that you might " +
				                  "want to save";
				JOptionPane.showOptionDialog(this, message, "Do nothing", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
				return;
			}

			// Otherwise assume we are to ask the question 
			i_confirm = JOptionPane.showOptionDialog(this, "Save Current Changes?", "Save?", JOptionPane.YES_NO_OPTION,	JOptionPane.QUESTION_MESSAGE, null, null, null);
			if ( i_confirm == JOptionPane.YES_OPTION )
				FileSave( ev );
      }
   }

	public void  FileNew(ActionEvent ev)   { 
		saveIfDirty(ev);   

		setDisplayObjects(new DList());
		m_panel_Display.setSelection(null);
		setFileName(null);
		clearInterpreterVariables();

		// Display the change
		repaint();
	}



	/**
	 * FileLoadScript event method callback 
	 */
	public void  FileLoadScript(ActionEvent ev)   { 

		// Choose the script file
		m_fileChooser.setDialogType( JFileChooser.OPEN_DIALOG );
		if ( !m_fileChooser.chooseScriptFile( "Load", false ) )
			return;

		// Use the other method
		FileLoadScript( m_fileChooser.getPath() );
	}
	public void  FileLoadScript(String str_filename) {
		// Sanity check
		if ( !Util.readableFileExists( str_filename ) ) {
			JOptionPane.showMessageDialog( this, "File " +  str_filename + " not found for loading script" );
			return;
		}

		// Check the file type presented
		if ( str_filename.endsWith(".bsh") ) {
			try {
				m_beanshell_Interpreter.source( str_filename );
			}
			catch (FileNotFoundException e) { JOptionPane.showMessageDialog( this, "FileNotFoundException " +  str_filename ); }
			catch (IOException e)			{ JOptionPane.showMessageDialog( this, "IOException " +  str_filename + " " + e.getMessage() ); }
			catch (EvalError e)				{ 
				String str_relevant = e.getMessage();
				int i_indexRelevant = str_relevant.indexOf( "Was expecting" ) - 2;
				if ( i_indexRelevant >= 0 ) str_relevant = str_relevant.substring( 0, i_indexRelevant );

				JOptionPane.showMessageDialog( this, "EvalError " +  str_filename + " " + str_relevant );
			}
	      	
			// Add the file to the list of MRU
			addMRUFile(str_filename);
		}
		else JOptionPane.showMessageDialog( this, "Unknown script type " +  str_filename ); 
	}	


	public int i_current_scan_number = 1;
	public String consUpNewScanBufferName()
	{
		Integer fjd = new Integer( i_current_scan_number );
		i_current_scan_number++;
		return new String( "Scan" + fjd.toString() );
	}

	/**
	 * scanLoad event method callback 
	 */
	public void scanLoad() { scanLoad( true ); }
	public void scanLoad(boolean b_saveIfDirty) 
	{
		// Possibly you need to save off anything that should persist
		if ( b_saveIfDirty ) saveIfDirty(null);  
		try {
			// Obtain the scan
			Viewer.showActivityIndicator();
			Viewer.showActivity("Getting Scan");    	
			Image awtScan = Bitmap.getCompleteImageFromScanner();
			Bitmap theBitmap = ( awtScan == null ) ? null : new Bitmap( awtScan, 0.0F, 0.0F );
	       	if (theBitmap == null) return;
			
			DList dl_new = new DList();
			dl_new.add( theBitmap );
	       	setDisplayObjects(dl_new);

			if ( m_controller != null )
				m_controller.acceptDisplayItems( consUpNewScanBufferName(), dl_new );
	
			// Change the minimum size of the display panel
	        m_panel_Display.setMinimumPreferredSize( 
	        		theBitmap.getWidth(),
					  theBitmap.getHeight() );
	
			// Title and do cleanup stuff on this image
			setDirty(false);
			setFileName(null);        
			m_panel_Display.setSelection(null);
		}
		finally { Viewer.hideActivityIndicator(); }
	}


   public String returnSVGSerializationOfCanvasContent() {
   		return m_controller.returnSVGSerializationOfCanvasContent();  
   }
   public String returnBase64SerializationOfCanvasThumbnailImage( int max_width, int max_height ) {
   		return m_controller.returnBase64SerializationOfCanvasThumbnailImage( max_width, max_height );  
   }

   public void acceptSVGSerializationOfCanvasContent( String to_canvas_svg ) {
   		 m_controller.acceptSVGSerializationOfCanvasContent( to_canvas_svg );  
   }

	
	/**
	 * FileLoad event method callback 
	 */
	public void  FileLoad(ActionEvent ev)   { 
   		FileLoad( ev, true );
	}
	public void  FileLoad(ActionEvent ev, boolean b_saveIfDirty_specifier)   { 

		if ( b_saveIfDirty_specifier ) saveIfDirty(ev);

	    // Choose the file
	    if ( !m_fileChooser.choosePPDFile( "Load", false, true ) ) return;

	    // Use the other method
		String str_filename = m_fileChooser.getPath();
		FileLoad( str_filename, false );
	}

	public void  FileLoad(String str_filename, boolean b_checkDirty )   { 
	    // Sanity check
		if ( !Util.readableFileExists( str_filename ) ) {
			JOptionPane.showMessageDialog( this, "File " +  str_filename + " not found for loading" );
			return;
		}

		// Possibly you need to save off anything that should persist
		if ( b_checkDirty ) saveIfDirty(null);   
	    // Clear any selection
		m_panel_Display.setSelection(null);

		DebugOutput.println( 1, "FileLoad of " +  str_filename +  " started" );
		try {
			// Show activity while loading
			Viewer.showActivityIndicator();
			Viewer.showActivity("Loading");    

	    	if ( str_filename.endsWith(".xml") ) {
				DebugOutput.println("There is currently no reading and writing to .xml files in PPD, use .svg for ScanScribe");
			}
	    	else if ( str_filename.endsWith(".svg") ) {
                SVGReaderSAXParser parser = new SVGReaderSAXParser( str_filename, getDisplayPanel());
                
                DList dl_objects = parser.getObjects();
				if (dl_objects != null){
			    	if ( m_controller != null )
                        m_controller.acceptDisplayItems( str_filename, dl_objects );
			    	else
				    	addDisplayObjects( dl_objects, true);
                }
				setDirty(false);
				setFileName(str_filename);
			}
			
			
			// Serialized display state
			else if ( str_filename.endsWith(".jos") ) {

	        	try {
					SList sl_restored = 
						(SList)Util.UnSerializeObjectRelationsAside(str_filename);
					Enumeration enumerator = sl_restored.elements();

					enumerator.nextElement(); // document version number, as FileSave writes it
					DList dl_loaded = (DList) enumerator.nextElement(); 
					
					PMTable pmTable         = (PMTable) enumerator.nextElement();
					setPMTable(pmTable);

					HashMap colorTable      = (HashMap) enumerator.nextElement();
					m_panel_Display.getGraphicsViewer().setClassColorTable(colorTable);

					Boolean B_savedVars     = (Boolean) enumerator.nextElement();
					if ( B_savedVars.booleanValue() ) {
						Object o_currentbsh	= getInterpreterVariable("bsh");
						NameSpace shellNameSpace = (NameSpace) enumerator.nextElement();
						m_beanshell_Interpreter.setNameSpace( shellNameSpace );
						setInterpreterVariable( "bsh", o_currentbsh );
						setInterpreterVariable(sm_str_IW_VAR, this);
					}
				
					setDisplayObjects(dl_loaded);
					 
					if ( m_controller != null )
	                    m_controller.acceptDisplayItems( str_filename, dl_loaded );

	                m_panel_Display.setMinimumPreferredSize( 
	                	((Integer)enumerator.nextElement()).intValue(),
	                	((Integer)enumerator.nextElement()).intValue()
	              		);

					setDirty(false);
					setFileName(str_filename);

				}
				catch (Exception e) {

					setDirty(true);
					setFileName( "Partial_" + str_filename );
					JOptionPane.showMessageDialog( this, "Exception " +  e );	
					repaint();
					return;
				}			
			}
	
				// Otherwise load as an image
			else {
	         	
	        	Image awtImage;
	      		if ( ( awtImage = Util.loadAwtImage( str_filename ) ) == null ) {
	                JOptionPane.showMessageDialog( this, "Unknown File load type " +  str_filename ); 
	                return;
	            }
		    	try {
				    loadImage( str_filename, awtImage );
			    }
			    catch (Exception e) { 
			    	setDirty(true);
					setFileName( "Partial_" + str_filename );
					JOptionPane.showMessageDialog( this, "Exception " +  e );	
					repaint();
					return;
				}

	    	}		

	     	DebugOutput.println( 1, "FileLoad of " +  str_filename +  " complete" );

	    	// Add the file to the list of MRU
			addMRUFile(str_filename);
			repaint();
		}
		finally { 
			Viewer.hideActivityIndicator(); 
		}

	}

	////////////////
	//
	// Load an image into the display as a Bitmap
	//
	//   outside caller can pass the file name and the awt image
	//
	///////////////
	public void loadImage(String fileName, Image awtImage) 
	{
    	byte image_format = Bitmap.determineAwtImageFormat( awtImage );

    	Bitmap theBitmap;
    	if ( image_format == 0 )  {
    	   	// Binary image
			BinaryImage jigl_binary_image = new BinaryImage( awtImage );
			theBitmap = new Bitmap( jigl_binary_image, 0, 0 );
    	}
		else {
			AlphaColorImage2 acimage;
			if (awtImage instanceof BufferedImage) {
				BufferedImage buffim = (BufferedImage)awtImage;
				acimage = new AlphaColorImage2( buffim );
			}
			else {
				acimage = new AlphaColorImage2( awtImage );
			}

			theBitmap = new Bitmap( acimage, 0, 0 );
		   	if ( acimage.containsTransparentPixel() ) {
		   			theBitmap.setImageProcessingType(Bitmap.NO_PROCESSING);
	                theBitmap.makeBackgroundTransparent();
	        }
    	}

		DList dl_new = new DList();
		dl_new.add( theBitmap );
		setDisplayObjects(dl_new);
	
		if (m_controller != null)
	   		m_controller.acceptDisplayItems( fileName, dl_new );
		
    	// Change the minimum size of the display panel
		m_panel_Display.setMinimumPreferredSize( theBitmap.getWidth(), theBitmap.getHeight() );

		
		// Title and do cleanup stuff on this image
		setDirty(false);
		setFileName( fileName );        
	}

	public String m_html_title_string = "<!-- Generated by PPD.  Sample Labs (SL) -->\n";
	public static final int m_stupid_print_width_limit = 1000;
	public static final int m_stupid_print_height_limit = 800;
	public static Image print_awt_image;

	public void setHtmlTitleString( String val ) { m_html_title_string = val; }

	/**
	 * FileSave event method callback 
	 */
	public void FileSave(ActionEvent ev) { FileSave(m_str_filename);  }
	public void FileSave(ActionEvent ev, boolean b_safety_check) { FileSave(m_str_filename, b_safety_check);  }

	public void FileSave(String str_filename) { FileSave(str_filename, false); }
	public void FileSave(String str_filename, boolean b_safety_check) { 

		// There is no file already associated with this InteractionPane
		if ( str_filename == null ) {
			// Loop until the user cancels or picks a filename with a known extension
			while ( m_fileChooser.choosePPDFile( "Save", true, false ) ) {
				String str_filename_chosen = m_fileChooser.getPath();
				if ( permissibleSaveFileName( str_filename_chosen ) ) {
					FileSave( str_filename_chosen );
					return;  
				}
				JOptionPane.showMessageDialog( this, "To save file " +  str_filename_chosen + 
		        	" please add a type extension ( .jpg, .gif, etc )." ); 
			}
			return;
		}

		// Check if the filename exists
		if ( b_safety_check )
		{
		  if ( Util.readableFileExists( str_filename ) ) {
			// Ask whether overwriting the existing file is OK
			int i_confirm;
			String str_are_you_sure_message = new String( "Are you sure you want to overwrite existing file, " + m_str_filename );
			i_confirm = JOptionPane.showOptionDialog(this, str_are_you_sure_message, "Safety check", JOptionPane.YES_NO_OPTION,	JOptionPane.QUESTION_MESSAGE, null, null, null);
			if ( i_confirm != JOptionPane.YES_OPTION )
				{ JOptionPane.showMessageDialog( this, "OK, did not write out file" ) ; return; }
		  }

		}

		DebugOutput.println( 1, "FileSave of " +  str_filename +  " started" );
		try {
			// Obtain the busy-ness signal
			Viewer.showActivityIndicator();
			Viewer.showActivity("Saving");    

		    if ( str_filename.endsWith(".jos") ) {
				Object o_bsh = null;
		    	try {
					SList sl_toSave = new SList();
					sl_toSave.add( new Integer( PPDRoot.getJosVersion() ) );
					sl_toSave.add( m_dl_displayObjects ); //DList
					sl_toSave.add( m_pMTable ); 
					sl_toSave.add( m_panel_Display.getGraphicsViewer().getClassColorTable() ); // ColorTable
					if ( areSavingShellVars() ) {
						sl_toSave.add( new Boolean(true) ); //Bool 
					 	NameSpace namespace = m_beanshell_Interpreter.getNameSpace();
					
						// Keep this pane and the shell itself out of the saved namespace
						setInterpreterVariable(sm_str_IW_VAR, null);
						o_bsh = getInterpreterVariable( "bsh");
						setInterpreterVariable( "bsh", null );
					
						sl_toSave.add( namespace ); //NameSpace
					}
					else sl_toSave.add( new Boolean(false ) ); // Bool
					sl_toSave.add( new Integer(	m_panel_Display.getImageWidth() ) );  // Int
					sl_toSave.add( new Integer(	m_panel_Display.getImageHeight() ) );  // Int
					
					Util.SerializeObjectRelationsAside( sl_toSave, str_filename );	
					setFileName(str_filename);    	
					setDirty(false);
				}
				catch (Exception e) { 
		    		JOptionPane.showMessageDialog( this, "Exception " +  e );	
		    		e.printStackTrace();
		    		return;
				} 
				finally { 
					if ( areSavingShellVars() ) {
						setInterpreterVariable( "bsh", o_bsh );
						setInterpreterVariable( sm_str_IW_VAR, this );
					}
				}

			}
	    	else if ( str_filename.endsWith(".svg") ) {
		    	try {
					DList compositeObjects = null;
					DList objects = getDisplayObjects();
					if (getController() instanceof ss02_Controller) {
						ss02_Controller ctl = (ss02_Controller) getController();
						compositeObjects = ctl.gatherCOsSupportedByRCOs(objects);
					}
					if (getController() instanceof ss05_Controller) {
						ss05_Controller ctl = (ss05_Controller) getController();
						compositeObjects = ctl.gatherCOsSupportedByRCOs(objects);
					}
	   				SVGGenerator svgGen = new SVGGenerator();
	   				svgGen.writeSVG( objects, compositeObjects, str_filename);
					setFileName(str_filename);    	
				}
				catch (Exception e) { 
		    		JOptionPane.showMessageDialog( this, "Exception " +  e );	
					return;
				}
			}

			// saving the current canvas to a web page
	    	else if ( str_filename.endsWith(".html") ) {
		    	try {
					DList compositeObjects = null;
					DList objects = getDisplayObjects();
					if (getController() instanceof ss02_Controller) {
						ss02_Controller ctl = (ss02_Controller) getController();
						compositeObjects = ctl.gatherCOsSupportedByRCOs(objects);
					}
					if (getController() instanceof ss05_Controller) {
						ss05_Controller ctl = (ss05_Controller) getController();
						compositeObjects = ctl.gatherCOsSupportedByRCOs(objects);
					}
	   				SVGGenerator svgGen = new SVGGenerator();
					svgGen.setPrefix("");
					svgGen.writeSVGIntoHTMLFile(objects, compositeObjects, str_filename, m_html_title_string);
					setFileName(str_filename);    	
				}
				catch (Exception e) { 
		    		JOptionPane.showMessageDialog( this, "Exception " +  e );	
					return;
				}
			}

	    	else if ( str_filename.endsWith(".xml") ) {
				DebugOutput.println("There is currently no reading and writing to .xml files in PPD, use .svg for ScanScribe");
			}
	
			// Otherwise safe type check that this is writable as an image
			else if ( !(str_filename.endsWith(".png") || str_filename.endsWith(".PNG")) &&
		        	   !(str_filename.endsWith(".bmp") || str_filename.endsWith(".BMP")) &&
		               !(str_filename.endsWith(".gif") || str_filename.endsWith(".GIF")) && 
		               !(str_filename.endsWith(".jpg") || str_filename.endsWith(".JPG")) &&
		               !(str_filename.endsWith(".pcx") || str_filename.endsWith(".PCX")) &&
		               ( !Util.haveJAI() || 
		                 (!(str_filename.endsWith(".tif") || str_filename.endsWith(".TIF")) &&
		                  !(str_filename.endsWith(".pnm") || str_filename.endsWith(".PNM")) )
		               ) ) {
		        JOptionPane.showMessageDialog( this, "To save file " +  str_filename + 
		        	" please add a type extension ( .jpg, .gif, etc )." ); 
		      	return;
	      	}
 			else try {
				DebugOutput.println( 1, "IPane:FileSave: obtaining AWT image");
				// png and gif keep transparency
				BufferedImage awtImage;
				if ( str_filename.endsWith(".png") || str_filename.endsWith(".PNG") || str_filename.endsWith(".gif") || str_filename.endsWith(".GIF"))
					awtImage = m_panel_Display.getBufferedImageFitDimension(true);
				else
					awtImage = m_panel_Display.getBufferedImageFitDimension(false);
				DebugOutput.println( 1, "IPane:FileSave: AWT image obtained, saving to file");
		        Util.saveAwtImage( str_filename, awtImage );
				DebugOutput.println( 1, "IPane:FileSave: saved to file");
		        
		        setFileName(str_filename);    	
				setDirty(false);
			}
			catch (Exception e) { 
		    	JOptionPane.showMessageDialog( this, "Exception " +  e );
		    	e.printStackTrace();
		    	return;
	        }

		    DebugOutput.println( 1, "FileSave of " +  str_filename +  " completed" );
			// Add the file to the list of MRU
			addMRUFile(str_filename);
		}
		finally { 
			Viewer.hideActivityIndicator(); 
		}
	}

	////////////////
	//
	//  Printing methods
	//
	//////////////
	public void PrintDisplay() { printDisplay( false ); }
	public void printDisplay() { printDisplay( false ); }
	public void printDisplay( boolean b_page_format_dialog ) { printDisplay( b_page_format_dialog, true); }
	public void printDisplay( boolean b_page_format_dialog, boolean b_print_dialog )
	{
		printDisplayObjects( m_dl_displayObjects, b_page_format_dialog, b_print_dialog);
	}

	public void printDisplayObjects( DList display_objects, 
	                                 boolean b_page_format_dialog, boolean b_print_dialog )
	{
		int i_width;
		int i_height;

		// Size of the image to print
        BoundingBox bbox;
		if ( m_panel_Display.getFloatImageSize() ) {
				bbox = Geometry.unionOfBoundingBoxes( display_objects );
				i_width =  (int)(bbox.getBoundingBoxLowerRightX());
				i_height = (int)(bbox.getBoundingBoxLowerRightY());
		}
		else {
				i_width =  m_panel_Display.getImageWidth();
				i_height = m_panel_Display.getImageHeight();
		}
		DebugOutput.println("getFloatImageSize: " + m_panel_Display.getFloatImageSize() + " i_width: " + i_width + " i_height: " + i_height  );

		// The AWT image object to print
		Image awtImage = m_panel_Display.getAwtImage(0,0,i_width, i_height, false, display_objects, false, false);

		print_awt_image = awtImage;
		
		Graphics graphics = m_panel_Display.getGraphics();
		PrinterJob printer_job=PrinterJob.getPrinterJob();
		PageFormat page_format = printer_job.defaultPage();
		PrintHelper print_helper = new PrintHelper(awtImage);
		
		if (i_width < i_height)
			page_format.setOrientation(PageFormat.PORTRAIT);
		else
			page_format.setOrientation(PageFormat.LANDSCAPE);
		
		Paper paper = page_format.getPaper();
		// Quarter inch margins on letter paper
		paper.setImageableArea( 18.0d, 18.0d, 8 * 72, 10.50 * 72 );

    	page_format.setPaper(paper);   

		if (b_page_format_dialog) 
			page_format = printer_job.pageDialog(page_format);

		printer_job.setPrintable(print_helper, page_format);
		float imageable_width = (float)page_format.getImageableWidth();
		float imageable_height = (float)page_format.getImageableHeight();
		double d_factorWidth = imageable_width / i_width;
		double d_factorHeight = imageable_height / i_height;

		// Scale down to fit the imageable area
		if ((d_factorWidth < 1.0) || (d_factorHeight < 1.0)) {
			if (d_factorWidth < d_factorHeight) {
				i_width *= d_factorWidth;
				i_height *= d_factorWidth;
			}
			else {
				i_width *= d_factorHeight;
				i_height *= d_factorHeight;
			}
		}
		print_helper.setWidthAndHeight(i_width, i_height);
		DebugOutput.println("Printing image size " + i_width + " x " + i_height);

		graphics.drawImage( awtImage, 0, 0, i_width, i_height, null );
    	if ( b_print_dialog && printer_job.printDialog()) {
    		try {
    			printer_job.print();
    		}
    		catch(PrinterException pe) { System.out.println("Error printing: " + pe); }
    	}
    	else if ( !b_print_dialog ) {
    		try {
    			printer_job.print();
    		}
    		catch(PrinterException pe) { System.out.println("Error printing: " + pe); }
    	}
    	graphics.dispose();
	}


	
    public boolean permissibleSaveFileName( String str_filename ) 
	{
			if ( 
	             !(str_filename.endsWith(".jos") || str_filename.endsWith(".html")
	             			|| str_filename.endsWith(".svg")
	             ) &&
	             !(str_filename.endsWith(".png") || str_filename.endsWith(".PNG")) &&
	        	 !(str_filename.endsWith(".bmp") || str_filename.endsWith(".BMP")) &&
	             !(str_filename.endsWith(".gif") || str_filename.endsWith(".GIF")) && 
	             !(str_filename.endsWith(".jpg") || str_filename.endsWith(".JPG")) &&
	             !(str_filename.endsWith(".pcx") || str_filename.endsWith(".PCX")) &&
	             ( !Util.haveJAI() || 
	               (!(str_filename.endsWith(".tif") || str_filename.endsWith(".TIF")) &&
	                !(str_filename.endsWith(".pnm") || str_filename.endsWith(".PNM")) )
	             ) 
	        ) return false;
			else
				return true;
	}
		

    // Save a display as a new file name
	public void  FileSaveAs(ActionEvent ev)   { 
		while ( m_fileChooser.choosePPDFile( "SaveAs", true, false ) ) {
			String str_filename = m_fileChooser.getPath();

		  	// Sanity check and recall
			if ( permissibleSaveFileName( str_filename ) ) {
				FileSave( str_filename );
				return;
			}
			JOptionPane.showMessageDialog( this, "To save file " +  str_filename + 
	        	" please add a type extension ( .jpg, .gif, etc )." ); 
		}


	}	


	/** saves the display objects as a web page into the chosen directory
	 */
	public void FileSaveAsWebPage(ActionEvent ev) 
	{
		if ( !m_fileChooser.choosePPDFile( "SaveAsWebPage to file directory...", 
				 							true, false, true ) ) {
			 JOptionPane.showMessageDialog( this, "Did not save." );  
			 return;
		}
		String str_dir_pathname = m_fileChooser.getPath();
		setFileName( str_dir_pathname );    	
		Util.writeObjectsAsHTML( str_dir_pathname, m_dl_displayObjects );
	}

	
	
	public boolean Exit() {

	
		int i_confirm = JOptionPane.YES_OPTION;
		if (isDirty())
			i_confirm = JOptionPane.showOptionDialog(this, "Changes not saved - Really Exit?", "Exit Confirmation", JOptionPane.YES_NO_OPTION,	JOptionPane.QUESTION_MESSAGE, null, null, null);
		if ( i_confirm == JOptionPane.YES_OPTION )	{	
			sm_dl_InteractionPanes.remove( this );
			if ( sm_dl_InteractionPanes.isEmpty() ) {
				saveGUIState();
				saveGUIStateAsXML();	
				if ( m_controller != null ) 
					m_controller.exiting();
				System.exit(0); 		
			}

			// Kill off the beanshell thread for this pane
            if ( m_thread_beanShell != null ) {
            	Viewer.setDefaultViewer( null, m_thread_beanShell );		
      			m_thread_beanShell.stop();
      		}
        	
			return true;
		}
		return false;
	}


	public boolean ExitForthwith()
	{
		sm_dl_InteractionPanes.remove( this );
		if ( sm_dl_InteractionPanes.isEmpty() ) {
			saveGUIState();	
			saveGUIStateAsXML();
			if ( m_controller != null ) 
				m_controller.exiting();
			System.exit(0); 		
		}

		// Kill off the beanshell thread for this pane
        if ( m_thread_beanShell != null ) {
        	Viewer.setDefaultViewer( null, m_thread_beanShell );		
  			m_thread_beanShell.stop();
  		}
        	
		return true;		
	}



	//////////////////////////////////////////////////////
	//
	//  XML Version of GUIState saving / setting
	//
	//////////////////////////////////////////////////////

	/**************************************************
	 *  saveGUIStateAsXML
	 *
	 *  Save of the Most Recently Used ( MRU ) files
	 *   . last directory used
	 *   . window location and size
	 *--------------------------------------------- */
	public boolean saveGUIStateAsXML() {

		// Obtain the name of the file to write this information into
		String str_fileStateName = getGUIStateXMLFilename();

		// Compose the information
		String gui_state_xml_string = composeGUIStateXMLString();

		// Write out the XML file
		try{
	      FileWriter fstream = new FileWriter(str_fileStateName);
	      BufferedWriter out = new BufferedWriter(fstream);
	      out.write( gui_state_xml_string );
	      //Close the output stream
	      out.close();
	      return true;
	    }
		catch (Exception e){
	    	System.err.println("Error: " + e.getMessage());
	    	return false;
	    }
	}

	/**************************************************
	 *  composeGUIStateXMLString
	 *
	 *  Place gui info for this instance of self in an xml string
	 *---------------------------------------------- */
	public String composeGUIStateXMLString() {

		StringBuilder sb = new StringBuilder();
		String xml_filename_string;
		sb.append( "<?xml version=\"1.0\"?>\n" );
		sb.append( "<PPDGUIState GUIStateVersion=\"5.0\">\n" );
		sb.append( "  <MRUFiles>\n" );
				
			// Write out each MRU filename as an entity in the list	
		Enumeration enumerator = m_iInteractionWindow.getMRUFiles().elements();
		while ( enumerator.hasMoreElements() ) {
			String mru_filename = (String)enumerator.nextElement();
			xml_filename_string = new String("     <MRUFile filename=\"" + escapeXmlAttribute( mru_filename ) + "\"/>\n" );
			sb.append( xml_filename_string );
		}
		sb.append( "  </MRUFiles>\n" );

			// Last Directory of the file dialog
		sb.append( "  <LastDirectory dirpath=\"" + escapeXmlAttribute( m_fileChooser.getLastDirectory() ) + "\"/>\n" );

			// Window
		java.awt.Point window_loc = getParent().getParent().getParent().getLocation();
		Dimension window_dim = m_split_CommandViewing.getSize();
		String window_string = new String( "  <Window ul_x=\"" + ((int)window_loc.getX()) + "\" ul_y=\"" + ((int)window_loc.getY()) + "\"" +
															 " width=\"" + ((int)window_dim.getWidth()) + "\" height=\"" + ((int)window_dim.getHeight()) + "\"" + 
															 " divider=\"" + m_split_CommandViewing.getDividerLocation() + "\"" +
													 "/>\n" );
		sb.append( window_string );

		sb.append( "</PPDGUIState>\n" );
		String xml_string = new String(sb);
		return xml_string;
	}

	// Escapes characters that are not allowed in an XML attribute value
	private static String escapeXmlAttribute( Object value ) {
		String str = String.valueOf( value );
		StringBuilder sb = new StringBuilder( str.length() );
		for ( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt( i );
			switch ( c ) {
			case '&':  sb.append( "&amp;" ); break;
			case '<':  sb.append( "&lt;" ); break;
			case '>':  sb.append( "&gt;" ); break;
			case '"':  sb.append( "&quot;" ); break;
			default:   sb.append( c );
			}
		}
		return sb.toString();
	}
	
	

	/**************************************************
	 *  saveGUIState
	 *
	 *  Save of the Most Recently Used ( MRU ) files and GUI settings
	 *---------------------------------------------- */
	protected void saveGUIState() {
	
		// Obtain the name of the file to write this information into
		String str_fileStateName = getGUIStateFilename();
		
		try {
			DList dl_state = new DList();
			dl_state.add( new Integer( sm_i_guiStateVersion ) );
			SList sl_reversed = new SList();
			Enumeration enumerator = m_iInteractionWindow.getMRUFiles().elements();
			while ( enumerator.hasMoreElements() )
				sl_reversed.pushFront( enumerator.nextElement() );
			dl_state.add( sl_reversed );
			dl_state.add( m_fileChooser.getLastDirectory() );
			dl_state.add( this.getSize() );
			dl_state.add( new Integer(m_split_CommandViewing.getDividerLocation()));
			dl_state.add( new Boolean(areSettingVars()));
			dl_state.add( new Boolean(areSendingToConsole()));
			dl_state.add( new Boolean(areSavingShellVars()));
			dl_state.add( new Boolean(true));
			dl_state.add( new Boolean(getDisplayPanel().getInspectingSelections()));
			FileOutputStream  fostream = new FileOutputStream( str_fileStateName );
			ObjectOutputStream objstream = new ObjectOutputStream( fostream );
			objstream.writeObject( dl_state );
			objstream.flush();
			fostream.close();
		} catch (Exception e) { JOptionPane.showMessageDialog( this, "Exception during saveGUIState:"+ e ); }
	}


	//////////////////
	//
	// Restore the GUI state from a file
	//
	/////////////////
	public void restoreGUIState() {
	
		// Obtain the name of the file to read this information from
		String str_fileStateName = getGUIStateFilename();

		// Open the serialized DList containing the mru files and its dirs
	    File file_state = new File( str_fileStateName );
		Boolean B_sysio = new Boolean(areSendingToConsole());

		if ( file_state.canRead() && file_state.isFile()) {
			try {
			    FileInputStream fistream = new FileInputStream(str_fileStateName);
				DList dl_state;
				try {
					ObjectInputStream objstream = new ObjectInputStream( fistream );
					dl_state = (DList)objstream.readObject();
				} finally {
					fistream.close();
				}
					Enumeration enumerator = dl_state.elements();
					int i_guiStateVersion  = ((Integer)enumerator.nextElement()).intValue();
					SList sl_mrufiles = (SList)enumerator.nextElement();
					Enumeration enummru = sl_mrufiles.elements();
					while ( enummru.hasMoreElements() )
						addMRUFile( (String)enummru.nextElement() );
					m_fileChooser.setLastDirectory((File)enumerator.nextElement() );
					Dimension dim_size = (Dimension)enumerator.nextElement();
					setSize( dim_size );
					int i_cvsplit = ((Integer)enumerator.nextElement()).intValue();
					m_split_CommandViewing.setDividerLocation(i_cvsplit);
					Boolean B_aSetting = (Boolean)enumerator.nextElement();
					toStringVars(B_aSetting.booleanValue());
					B_sysio = (Boolean)enumerator.nextElement();
					B_aSetting = (Boolean)enumerator.nextElement();
					saveShellVars(B_aSetting.booleanValue());
					B_aSetting = (Boolean)enumerator.nextElement();
					viewPersist(B_aSetting.booleanValue());
					if ( i_guiStateVersion >= 1 ) {
						B_aSetting = (Boolean)enumerator.nextElement();
						getDisplayPanel().setInspectingSelections(B_aSetting.booleanValue());
					}
			}
			catch (Exception e) { 
					JOptionPane.showMessageDialog( this, "Exception during restoreGUIState: " + e );
					e.printStackTrace();
			} finally {
				sysIOtoConsole(B_sysio.booleanValue());
			}
	    }
	}
	
	/**
	 * restoreGUIStateFromXML
	 * read in from the gui state xml file and set the main variables
	 * for state (like m_fileChooser.setLastDirectory(), MRU file list, 
	 * and frame size/loc, etc. )
	 * Returns true if the xml state file was read and applied,
	 * 				 false if it could not be read. 
	 */
	public boolean restoreGUIStateFromXML(){

		// Obtain the name of the file to read this information from
		String str_fileStateName = getGUIStateXMLFilename();
		if (str_fileStateName == null) {
			System.out.println("InteractionPane.restoreGUIStateFromXML found a null str_fileStateName so could not restore GUI state from an xml file");
			return false;
		}

	    DOMParser parser = new DOMParser();
	    try {	
	        // Do not resolve external entities
	        parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
	        parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
	        parser.parse( str_fileStateName );
	        Document doc = parser.getDocument();
		    parseGUIStateDOMIntoGUIState(doc);
		    return true;
	    }
	    catch (SAXException e) {
	       		System.out.println(str_fileStateName + " is not a well-formed xml file.");
	       		return false;
	    }
	    catch (IOException e) {
				System.out.println("Due to an IOException, the parser could not check " + str_fileStateName);
				return false;
		}
		
	}
	
	
	public void parseGUIStateDOMIntoGUIState(Document gui_state_doc) {
		// The document hierarchy and the number of each node are known ahead of time
		
		// grab ppdguistate node.
		NodeList ppdguistate_nodelist = gui_state_doc.getElementsByTagName("PPDGUIState");
		Node ppdguistate_node = ppdguistate_nodelist.item(0);
		
		// Read each MRU filename from the list	
		ArrayList<Node> mrufiles_nl = DOMUtils.getChildNodesOfTagName(ppdguistate_node, "MRUFiles");
		Node mrufiles_node = mrufiles_nl.get(0);
		
		ArrayList<Node> mrufile_nl = DOMUtils.getChildNodesOfTagName(mrufiles_node, "MRUFile");
		
		// Add in reverse order so the most recent ends up first
		Collections.reverse(mrufile_nl);
		for(int mru_i = 0; mru_i < mrufile_nl.size(); mru_i++){
			Node mrufile_node = mrufile_nl.get(mru_i);
			
			String mru_filename = DOMUtils.getNodeAttributeOfName(mrufile_node, "filename");
			addMRUFile(mru_filename);
		}
		
		
		ArrayList<Node> lastdirectory_nl = DOMUtils.getChildNodesOfTagName(ppdguistate_node, "LastDirectory");
		Node lastdirectory_node = lastdirectory_nl.get(0);
		String last_dirpath = DOMUtils.getNodeAttributeOfName(lastdirectory_node, "dirpath");
		
			m_fileChooser.setLastDirectory( new File(last_dirpath) );
				
		ArrayList<Node> window_nl = DOMUtils.getChildNodesOfTagName(ppdguistate_node, "Window");
		Node window_node = window_nl.get(0);

		int ul_x = DOMUtils.getNodeIntAttributeOfName( window_node, "ul_x");
			int ul_y = DOMUtils.getNodeIntAttributeOfName( window_node, "ul_y");
			int width = DOMUtils.getNodeIntAttributeOfName(window_node, "width");
			int height = DOMUtils.getNodeIntAttributeOfName(window_node, "height");
			int divider = DOMUtils.getNodeIntAttributeOfName( window_node, "divider"); 
	
		getParent().getParent().getParent().setLocation( new java.awt.Point( ul_x, ul_y) );
			m_split_CommandViewing.setPreferredSize( new Dimension( width, height) );
			m_split_CommandViewing.setDividerLocation(divider);	
		
	}
	
	String m_guiStateFileName = "ppdiwini.jos";
	public String getGUIStateFilename() { return getStateDirectory() + System.getProperty("file.separator") + m_guiStateFileName; }
	public void setGUIStateFilename( String name ) {
		m_guiStateFileName = name;
	}
	
	String m_guiStateXMLFilename = "ppd_gui_state.xml";
	public String getGUIStateXMLFilename() { return getStateDirectory() + System.getProperty("file.separator") + m_guiStateXMLFilename; }
	public void setGUIStateXMLFilename( String name ) {
		m_guiStateXMLFilename = name;
	}
	
	
	public String getStateDirectory() {
		if ( sm_str_stateDirectory != null ) return sm_str_stateDirectory;
		String str_sep = System.getProperty("file.separator");
		String str_file;
		if ( System.getProperty("java.vendor").startsWith("Microsoft")) {
			String str_os = System.getProperty("os.name");
			if ( str_os.equals("Windows NT") ) {
				// os.version 5.x uses "Documents and Settings"
		  		if ( System.getProperty("os.version").startsWith("5") ) {
				str_file = System.getProperty("com.ms.sysdir").substring(0,2) + // drive letter
					 str_sep +
					 "Documents and Settings" +
					 str_sep +
					 System.getProperty("user.name"); 
				}
				// Older NT versions use the Profiles directory
				else  str_file = System.getProperty("com.ms.windir") +
					 str_sep +
					 "Profiles" +
					 str_sep +
					 System.getProperty("user.name"); 
			}
			else str_file = "c:" ;
		}
		// Otherwise use the user's home directory
		else {
			str_file = System.getProperty("user.home");
		}
	 	sm_str_stateDirectory = str_file; 
		return str_file; 
	}
	
	private static String sm_str_stateDirectory = null;

	/////
	//
	//  Add a file onto the MRU list
	//
	/////
	public void addMRUFile(String str_filename) 
	{
		m_iInteractionWindow.addMRUFile( str_filename );
	}

	
	/**
	 * Zoom limits and zoom setting methods
	 */
	public static final float sm_f_MAXZOOM = 50.0F;
	public static final float sm_f_MINZOOM = 0.02F;
	public synchronized void setZoom(float f_zoomFactor, boolean b_repaint) {
		this.setZoom( f_zoomFactor, b_repaint, true );
	}
	public synchronized void setZoom(float f_zoomFactor, boolean b_repaint, boolean update_zoombox) {
		Rectangle rect = m_scroll_Display.getViewport().getViewRect();
		setZoom( rect.x + rect.width/2f, rect.y + rect.height/2f, f_zoomFactor, b_repaint, update_zoombox );
	}
	
	public synchronized void setZoom( float f_zoomFactor ) {
		float[] params = this.getZoomParams();
		params[2] = f_zoomFactor;
		this.setZoomParams(params);
	}

	public synchronized void setZoomToFit(int i_width, int i_height) {
		float f_currentZoom = m_panel_Display.getZoom();
		this.setZoom(new Rectangle(0,0,
				Fmath.ceil(i_width*f_currentZoom)+1,
				Fmath.ceil(i_height*f_currentZoom)+1), true);
	}
	
	public synchronized void setZoomToFit(DList dl_objects) {
		BoundingBox fullBox = BoundingBox.unionObjectsBoundingBoxes(dl_objects, true);
		if (fullBox == null) {
			DebugOutput.println("Warning: setZoomToFit couldn't determine BoundingBox union");
			return;
		}
		float f_currentZoom = m_panel_Display.getZoom();
		this.setZoom(new Rectangle(0,0,
				Fmath.ceil(fullBox.getBoundingBoxLowerRightX() * f_currentZoom)+1,
				Fmath.ceil(fullBox.getBoundingBoxLowerRightY() * f_currentZoom)+1), true);
	}
	
	public synchronized void setZoomToFrame(DList dl_objects) {
		BoundingBox fullBox = BoundingBox.unionObjectsBoundingBoxes(dl_objects, true);
		if (fullBox == null) {
			DebugOutput.println("Warning: setZoomToFit couldn't determine BoundingBox union");
			return;
		}
		float f_currentZoom = m_panel_Display.getZoom();
		this.setZoom(new Rectangle(
				Fmath.floor(fullBox.getBoundingBoxUpperLeftX() * f_currentZoom)-1,
				Fmath.floor(fullBox.getBoundingBoxUpperLeftY() * f_currentZoom)-1,
				Fmath.ceil(fullBox.getBoundingBoxLowerRightX() * f_currentZoom)+1,
				Fmath.ceil(fullBox.getBoundingBoxLowerRightY() * f_currentZoom)+1), true);
	}

	public synchronized float[] returnZoomParamsToFrameObjects(DList dl_objects) {
		BoundingBox fullBox = BoundingBox.unionObjectsBoundingBoxes(dl_objects, true);
		float[] params = new float[3];
		if (fullBox == null) {
			DebugOutput.println("Warning: setZoomToFit couldn't determine BoundingBox union");
			return params;
		}
		params[0] = Fmath.floor(fullBox.getBoundingBoxUpperLeftX());
		params[1] = Fmath.floor(fullBox.getBoundingBoxUpperLeftY());
		params[2] = Fmath.min( // get smaller of.....
					// display window pixel width 
					// divided by size of bounding box in image pixels
				  m_scroll_Display.getWidth() / (fullBox.getBoundingBoxLowerRightX() - fullBox.getBoundingBoxUpperLeftX()),
				  m_scroll_Display.getHeight() / (fullBox.getBoundingBoxLowerRightY() - fullBox.getBoundingBoxUpperLeftY()));
		
		DebugOutput.println("figuring zoom params as min of  display width: " +
							m_scroll_Display.getWidth() +
							" / bbox width: " + 
							(fullBox.getBoundingBoxLowerRightX() - fullBox.getBoundingBoxUpperLeftX()) +
							"  = " +
							m_scroll_Display.getWidth() / (fullBox.getBoundingBoxLowerRightX() - fullBox.getBoundingBoxUpperLeftX()) +
							" and " +
							" display height: " +
							m_scroll_Display.getHeight() + 
							" / bbox height: " +
							(fullBox.getBoundingBoxLowerRightY() - fullBox.getBoundingBoxUpperLeftY()) +
							"  = " +
							m_scroll_Display.getHeight() / (fullBox.getBoundingBoxLowerRightY() - fullBox.getBoundingBoxUpperLeftY()) );
		return params;
	}
	
	public synchronized void setZoom(Rectangle rect) {
		setZoom(rect, true, true); 
	}
	
	public synchronized void setZoom(Rectangle rect, boolean b_repaint) {
		setZoom(rect, b_repaint, true); 
	}
	
	public synchronized void setZoom(Rectangle rect, boolean b_repaint, boolean b_update_zoombox) {
		JViewport vport = m_scroll_Display.getViewport();
		Dimension viewDim = vport.getExtentSize();
		float f_currentZoom = m_panel_Display.getZoom();
		float f_x = rect.x/f_currentZoom + rect.width/(f_currentZoom*2); 
		float f_y = rect.y/f_currentZoom + rect.height/(f_currentZoom*2);
		float f_changeZoom = Fmath.min((float)viewDim.width/rect.width, (float)viewDim.height/rect.height);
		setZoom(f_x, f_y, f_currentZoom * f_changeZoom, b_repaint, b_update_zoombox);
	}
	
    public synchronized void setZoom(float f_x, float f_y, float f_zoomFactor, boolean b_repaint, boolean b_update_zoombox) {
        f_zoomFactor = Fmath.min(f_zoomFactor, sm_f_MAXZOOM);
		f_zoomFactor = Fmath.max(f_zoomFactor, sm_f_MINZOOM);
		m_panel_Display.setZoom( f_zoomFactor );
		JViewport vport = m_scroll_Display.getViewport();
		vport.validate();
    	m_panel_Display.paintImmediately(0, 0, 1, 1);
		java.awt.Point viewPoint = vport.getViewPosition();
		Dimension viewDim = vport.getExtentSize();
		float vp_x = f_x * f_zoomFactor - (float) viewDim.width/2;
		float vp_y = f_y * f_zoomFactor - (float) viewDim.height/2;
		viewPoint.x = (int) Fmath.max(0.0F, Fmath.round(vp_x));
		viewPoint.y = (int) Fmath.max(0.0F, Fmath.round(vp_y));

		// Actually do the setting of the zoom at this point
    	m_panel_Display.setZoom( f_zoomFactor );
    	
		vport.validate();
		vport.setViewPosition(viewPoint);
		
		viewDim = vport.getExtentSize();
    	vp_x = f_x * f_zoomFactor - (float) viewDim.width/2;
		vp_y = f_y * f_zoomFactor - (float) viewDim.height/2;
		
		// Update the zoom box
		if ( b_update_zoombox )
	    	updateZoomBox( f_zoomFactor );
	    	
    	if ( b_repaint )
    		m_panel_Display.repaint();
	} 
    
    static Robot m_robot = null;
	static final long serialVersionUID = 661699779925705053L;

	static Robot getRobot() {
		if ( m_robot == null ) {
			try {
				m_robot = new Robot();
			} catch (AWTException e) {
				DebugOutput.println("Unable to create m_robot in InteractionPane");
				e.printStackTrace();
			}
		}
		return m_robot;
	}
	
	public synchronized void setZoomKeepMouseLocation(float image_x, float image_y, float f_zoomFactor, boolean b_repaint) {
		float old_zoomFactor = m_panel_Display.getZoom();
		JViewport vport = m_scroll_Display.getViewport();
		java.awt.Point old_viewPoint = vport.getViewPosition();
		float old_screen_x = image_x * old_zoomFactor;
		float old_screen_y = image_y * old_zoomFactor;
		float mouse_x_onViewPort = old_screen_x - old_viewPoint.x;
		float mouse_y_onViewPort = old_screen_y - old_viewPoint.y;
		
       f_zoomFactor = Fmath.min(f_zoomFactor, sm_f_MAXZOOM);
		f_zoomFactor = Fmath.max(f_zoomFactor, sm_f_MINZOOM);
		m_panel_Display.setZoom( f_zoomFactor );
		vport = m_scroll_Display.getViewport();
		vport.validate();
		
		float new_screen_x = image_x * f_zoomFactor;
		float new_screen_y = image_y * f_zoomFactor;
		float new_view_point_x = new_screen_x - mouse_x_onViewPort;
		float new_view_point_y = new_screen_y - mouse_y_onViewPort;
		java.awt.Point viewPoint = vport.getViewPosition();
		viewPoint.x =  (int) Fmath.max(0.0F, Fmath.round(new_view_point_x));
		viewPoint.y = (int) Fmath.max(0.0F, Fmath.round(new_view_point_y));
		vport.setViewPosition(viewPoint);
		vport.validate();
		
		// If the view could not be placed as wanted, move the mouse onto the point instead
		viewPoint= vport.getViewPosition();
		if (viewPoint.x == 0 || viewPoint.y == 0 || old_viewPoint.x == 0 || old_viewPoint.y == 0) {
			java.awt.Point p = vport.getLocationOnScreen(); // x,y on the screen of the upper left corner of the viewport
			Robot robot = getRobot();
			robot.mouseMove(	p.x + (int)new_screen_x - viewPoint.x,
								p.y + (int)new_screen_y - viewPoint.y);
		}
    	
	    updateZoomBox( f_zoomFactor );
    	
    	if ( b_repaint )
    		m_panel_Display.repaint();
	} 
	
	/**
	 * Current zoom factor of the display panel
	 */
	public synchronized float getZoom() {
		return m_panel_Display.getZoom();
	}
	
	
	/**
	 * Returns the image coordinates of the viewport center and the zoom
     *   as        [0]     [1]      [2]
	 */
	public synchronized float[] getZoomParams() {
		float[] params = new float[3];	
		JViewport vport = m_scroll_Display.getViewport();
		java.awt.Point viewPoint = vport.getViewPosition();
		Dimension viewDim = vport.getExtentSize();
		float zoom = m_panel_Display.getZoom();
		float vp_x = viewPoint.x;
		float vp_y = viewPoint.y;
		float center_x = (vp_x + (float)viewDim.width/2) / zoom;
		float center_y = (vp_y + (float)viewDim.height/2) / zoom;
		params[0] = center_x;
		params[1] = center_y;
		params[2] = zoom; 
		return params;
	}
	
	/**
	 * Sets the zoom and centers the viewport on the given image coordinates
     * accepts          [0]     [1]     [2]
	 */
	public synchronized void setZoomParams(float[] params) {
		JViewport vport = m_scroll_Display.getViewport();
		java.awt.Point viewPoint = vport.getViewPosition();
		Dimension viewDim = vport.getExtentSize();
		
		
		float center_x = params[0];
		float center_y = params[1];
		float zoom = params[2];
		float vp_x = center_x * zoom - viewDim.width/2.0F;
		float vp_y = center_y * zoom - viewDim.height/2.0F;
		
		viewPoint.x = (int) Fmath.max(0.0F, vp_x);
		viewPoint.y = (int) Fmath.max(0.0F, vp_y);

		m_panel_Display.setZoom( params[2] );
		updateZoomBox( params[2] );
		vport.validate();
		vport.setViewPosition(viewPoint);
	}
	
	// Zoom parameters that put the image's upper left corner in the viewport's upper left
	public float[] getZoomParamsForPositioningInUpperLeft(float zoom) {
		float[] zoom_params = new float[3];
		JViewport vport = m_scroll_Display.getViewport();
		Dimension viewDim = vport.getExtentSize();
		float center_x = viewDim.width/2.0F;
		float center_y = viewDim.height/2.0F;
		zoom_params[0] = center_x;
		zoom_params[1] = center_y;
		zoom_params[2] = zoom;
		return zoom_params;
	}
	
    ///////////////
    //
    //	 Updating the zoom box with the current zoom value
    //
    //////////////
	public void updateZoomBox() 
	{
        float f_zoom = m_panel_Display.getZoom();
		updateZoomBox( f_zoom );
	}
    protected void updateZoomBox( float f_zoom ) {
		String str_value = Float.toString( f_zoom );
		int i_decimal = str_value.indexOf('.');
		if ( i_decimal != -1 )
			// Keep at most three digits after the decimal point
			str_value  = str_value.substring( 0, Math.min( i_decimal + 3 + 1, str_value.length() ) );
		updateZoomBox( str_value );
	}
	protected void updateZoomBox( String str_value ) {
		if (m_box_zoom != null)
			m_box_zoom.getEditor().setItem( str_value );

		if ( m_toolBar == null ) return;
		for ( int i = 0; i < m_toolBar.getComponentCount(); i++ ) {
			Component component = m_toolBar.getComponentAtIndex( i );
			if ( component instanceof JComboBox ) {
				JComboBox box_zoom = (JComboBox)component;
				if ( box_zoom.getActionCommand().equals( "ZoomValue" ) ) {
					box_zoom.getEditor().setItem( str_value );

					// Give the focus back to the display panel
                    m_panel_Display.requestFocus();
				}
				return;
			}
		}
	}
    	

	///////////////
	//
	//  Set the objects to be filtered out of what is selectable from the display DList.
	//
	//  The filter is a DList itself
	//
	////////////
	public void setFilterSelectablesList( DList filterObjects ) {	
		m_dl_selectablesFilterList = filterObjects;
	}
	public DList filterDList( DList objectList ) {
		DList tempDList = (DList)objectList.clone();
		if ( m_dl_selectablesFilterList != null ) {
			Enumeration iterator = m_dl_selectablesFilterList.elements();
			while (iterator.hasMoreElements())        
				tempDList.remove(iterator.nextElement());
		  	return tempDList;
		}
		return tempDList;
	}


 	public IPPDRoot getNearestSelectable( float f_x, float f_y, float f_threshold) { 
		IPPDRoot nearestRoot = null;
		float    f_nearest   = Float.MAX_VALUE;

		// Stuff to handle contingent selection
		DList dl_Candidates = new DList();
		int  i_numberAtZeroDistance = 0;

		// Convert the threshold from screen pixels to image pixels
		f_threshold /= m_panel_Display.getZoom();
		f_threshold = Fmath.max( 1.0F, f_threshold );

		// Iterate through all the items to get the nearest neighbor
		Enumeration enumerator = filterDList( m_dl_displayObjects ).elements();
		while ( enumerator.hasMoreElements() ) {
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			float f_distance = aRoot.distanceTo( f_x, f_y);
			if  ( !(f_distance == 0 || f_distance == Float.NaN ||
				   f_distance <= f_threshold ) ) continue;

			if      ( f_distance <  f_nearest ) {
			    // We found a new nearest item
			  	nearestRoot = aRoot; 
				f_nearest = f_distance;
			}
			
			// Items at zero distance compete later
			else if ( f_distance == 0 ) {
				i_numberAtZeroDistance++; 
				dl_Candidates.add( aRoot );
			}

			// Ties compete later as well
			else if ( f_distance == f_nearest ) { 
				dl_Candidates.add( aRoot );
			}
		}
		
	    // Return immediately if there is nothing to decide between
		if ( dl_Candidates.size() <= 1 || i_numberAtZeroDistance == 1 ) return nearestRoot;
			
		// Otherwise prefer the smallest of the overlapping candidates
		float      f_minArea 		= Float.MAX_VALUE;
		float      min_max_bbox_dim = Float.MAX_VALUE;
		IPPDRoot   minAreaRoot      = null;
		enumerator = dl_Candidates.elements();
		DList dl_nonBBCandidates = new DList();
		IBoundingBox tempBBox = null;
		while ( enumerator.hasMoreElements() )
		{
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			if ( aRoot instanceof SimpleEndToken ) {
				BoundingBox bbox = ((IBoundingBox)aRoot).getBoundingBox();
				float max_bbox_dim = Fmath.max( bbox.getWidth() - .5f, bbox.getHeight() - .5f );
				if ( max_bbox_dim < min_max_bbox_dim ) {
					  min_max_bbox_dim = max_bbox_dim;
					  minAreaRoot = aRoot;
				}
			}
			else if ( aRoot instanceof IBoundingBox ) {
				BoundingBox bbox = ((IBoundingBox)aRoot).getBoundingBox();
				float max_bbox_dim = Fmath.max( bbox.getWidth(), bbox.getHeight() );
				if ( max_bbox_dim < min_max_bbox_dim ) {
				  min_max_bbox_dim = max_bbox_dim;
				  minAreaRoot = aRoot;
				}
			}
			else if ( aRoot instanceof CurveArray ) {
				// Define a bbox-struct if you don't have one yet
				if ( tempBBox == null )	tempBBox = new BoundingBox();

				// Stuff in the source curve array's box
				((CurveArray)aRoot).stuffBoundingBox( tempBBox );

				// Compare areas
				float f_area = Geometry.area( tempBBox );
				if ( f_area < f_minArea ) {
					minAreaRoot = aRoot;
					f_minArea = f_area;
				}
			}		
			else { 
				dl_nonBBCandidates.add( aRoot );
			}
		}	

		// If all candidates had a box, the smallest one wins
		if ( dl_nonBBCandidates.isEmpty() ) return minAreaRoot;
 
		// Otherwise the nearest one
		else return nearestRoot;
	}

 	public DList selectables( Rectangle rect) { 
		DList dl_return = new DList();
		// Obtain the current zoom factor
		float f_zoom = m_panel_Display.getZoom();

		// Convert to upper left / lower right
		float f_xUL = rect.x / f_zoom; 
		float f_yUL = rect.y / f_zoom; 
		float f_xLR = (rect.x + rect.width) / f_zoom;
		float f_yLR = (rect.y + rect.height) / f_zoom;
		
		// Iterate through all of the objects to get the selectables
		Enumeration enumerator = filterDList( m_dl_displayObjects ).elements();
		while ( enumerator.hasMoreElements() ) {
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			if ( aRoot.isInside( f_xUL, f_yUL, f_xLR, f_yLR ) == 1 )
				dl_return.add( aRoot );  
		}
		if ( dl_return.isEmpty() ) return null;
		return dl_return;
	}

 	public IPPDRoot selectables( int i_x, int i_y,  float f_threshold, DList dl_restOfObjects ) { 
		IPPDRoot nearestRoot = null;
		float    f_nearest   = Float.MAX_VALUE;
		
		// Map the screen coordinates to image coordinates
     	i_x = (int)(i_x / m_panel_Display.getZoom());
     	i_y = (int)(i_y / m_panel_Display.getZoom());

      	// Stuff to handle contingent selection
		int  i_numberAtZeroDistance = 0;

		// Convert the threshold from screen pixels to image pixels
		f_threshold /= m_panel_Display.getZoom();
		f_threshold = Fmath.max( 1.0F, f_threshold );
		
		// Collect all objects within the threshold
		Enumeration enumerator = filterDList( m_dl_displayObjects ).elements();
		while ( enumerator.hasMoreElements()) {
			IPPDRoot aRoot =  (IPPDRoot)enumerator.nextElement();
			float f_distance = aRoot.distanceTo( i_x, i_y);

			if  ( f_distance == 0 || f_distance == Float.NaN || f_distance <= f_threshold ) 
			{
				if      ( f_distance <= f_nearest ) {
			    	// We found a new nearest item
			  		nearestRoot = aRoot; 
					f_nearest = f_distance;
				}
				dl_restOfObjects.add( aRoot ); 
				if ( f_distance == 0 ) i_numberAtZeroDistance++;
			}	
		}
		
	    // Return immediately if there is nothing to decide between
		if ( dl_restOfObjects.size() <= 1 || i_numberAtZeroDistance == 1 ) return nearestRoot;
			
		// Otherwise prefer the smallest of the candidates
		float      f_minArea 		= Float.MAX_VALUE;
		IPPDRoot   minAreaRoot      = null;
		enumerator = dl_restOfObjects.elements();
		DList dl_nonBBCandidates = new DList();
		IBoundingBox tempBBox = null;
		while ( enumerator.hasMoreElements() )
		{
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			if ( aRoot instanceof IBoundingBox ) {
				float f_area = Geometry.area( (IBoundingBox)aRoot );
				if ( f_area < f_minArea ) {
					minAreaRoot = aRoot;
					f_minArea = f_area;
				}
			}
			else if ( aRoot instanceof CurveArray ) {
				// Define a bbox-struct if you don't have one yet
				if ( tempBBox == null )	tempBBox = new BoundingBox();

				// Stuff in the source curve array's box
				((CurveArray)aRoot).stuffBoundingBox( tempBBox );

				// Compare areas
				float f_area = Geometry.area( tempBBox );
				if ( f_area < f_minArea ) {
					minAreaRoot = aRoot;
					f_minArea = f_area;
				}
			}		
			else  dl_nonBBCandidates.add( aRoot );
		}	

		// If all candidates had a box, the smallest one wins
		if ( dl_nonBBCandidates.isEmpty() ) return minAreaRoot;
 
		// Otherwise the nearest one
		else return nearestRoot;
	}
	
	///////////////
	//
	//  redirect System.in, System.out to the console
	//   or to where they came from
	//
	////////////
  	public JConsole getBeanshellConsole() { return m_beanshell_Console; }

	public void sysIOtoConsole( boolean b_toConsole ) {

		// The console may not have been created
		if ( m_beanshell_Console == null ) return;

		if ( b_toConsole ) {
  	   		System.setIn(  m_beanshell_Console.getInputStream() );
			// The console empties its pipe only through the event thread: text written on that
			// thread goes straight into the console, other threads' text through the pipe
			final PrintStream consolePipe = m_beanshell_Console.getOut();
  			System.setOut( new PrintStream( new java.io.OutputStream() {
				public void write( int b ) { write( new byte[] { (byte)b }, 0, 1 ); }
				public void write( byte[] b, int off, int len ) {
					if ( EventQueue.isDispatchThread() ) m_beanshell_Console.print( new String( b, off, len ) );
					else consolePipe.write( b, off, len );
				}
				public void flush() { consolePipe.flush(); }
			} ) );
          	DebugOutput.getDefaultDebugOutput().setPrintStream( System.out );
        }
    	else {
  	   		System.setIn(  m_sysIn );
  			System.setOut( m_sysOut );
  	    	System.setErr( m_sysErr );
          	DebugOutput.getDefaultDebugOutput().setPrintStream( System.out );
      	}
      	m_b_toConsole = b_toConsole;
      	if (m_iInteractionWindow != null)
      		m_iInteractionWindow.indicateSysIOtoConsole( b_toConsole );
	}
	public boolean m_b_toConsole = true;
	public boolean areSendingToConsole() { return m_b_toConsole; }

	///////////
	//
	//  Set up the reflection toString() display of variables
	//   in the InteractionPane
	//
	public void toStringVars(boolean b_toString) {
		if (b_toString)
			PPDRoot.setToStringOverride( true );
		else 
			PPDRoot.setToStringOverride( false );
	
		// Update the others to match this decision
		DList dl_otherPanes = getInteractionPanes();
		Enumeration enumerator = dl_otherPanes.elements();
		while ( enumerator.hasMoreElements() ) {
			InteractionPane aPane = (InteractionPane)enumerator.nextElement();
			if ( aPane.getInteractionWindow() != null )
				aPane.getInteractionWindow().indicateToStringVars( b_toString );
		}
	}

	public boolean areSettingVars() { return PPDRoot.getToStringOverride(); }

	///////////////////////////////
    //
    //  BSH Menu Support
    //
    //////////////////////////////
	public boolean m_b_saveShellVars = true;
	public void saveShellVars ( boolean b_saveVars ) { 		
		m_b_saveShellVars = b_saveVars;
		m_iInteractionWindow.indicateSaveShellVars( b_saveVars );
	}
	public boolean areSavingShellVars() { return m_b_saveShellVars; }

	///////////////////////////////
    //
    //  View Persistence 
    //
    //////////////////////////////
	public boolean m_b_viewPersist = true;
	public void viewPersist ( boolean b_viewAdds ) { 		
		if ( m_iInteractionWindow == null ) m_b_viewPersist = true;
		else {
			m_iInteractionWindow.indicateViewPersist( b_viewAdds );
			m_b_viewPersist = b_viewAdds;
		}
	}
	
	public boolean isViewPersistent() { return m_b_viewPersist; }


	public int colorize( DList list, long color )
  	{
  		IPPDRoot obj;
  		Enumeration objs = list.elements();
  		while( objs.hasMoreElements() ) 
  		{
  			obj = (IPPDRoot) objs.nextElement();
   			setViewSinglePerspectiveMode(obj, 0, color);
  		}
  		return 0;
  	}
  	public int colorize1( DList list, long color )
  	{
  		IPPDRoot obj;
  		Enumeration objs = list.elements();
  		while( objs.hasMoreElements() )
  		{
  			obj = (IPPDRoot) objs.nextElement();
   			if( obj instanceof Bitmap ) {
				setViewSinglePerspectiveMode(obj, 0, 0x2000000000000000L | color);		
   			} else {
  				setViewSinglePerspectiveMode(obj, 0, color);
 			}			
  		}
  		return 0;
  	}
  
  	// Scroll the viewport so the given image location is at its center
  	public void scrollCenterDisplayViewportOnLoc(float x, float y) {
  		JViewport vport = m_scroll_Display.getViewport();
		vport.validate();
		java.awt.Point viewPoint = vport.getViewPosition();
		Dimension viewDim = vport.getExtentSize();
  		float vp_x = x * getZoom() - (viewPoint.x + (float)viewDim.width/2);
  		float vp_y = y * getZoom() - (viewPoint.y + (float)viewDim.height/2);
		viewPoint.x = (int) Fmath.max(0.0F, viewPoint.x + Fmath.round(vp_x));
		viewPoint.y = (int) Fmath.max(0.0F, viewPoint.y + Fmath.round(vp_y));
		vport.setViewPosition(viewPoint);
		vport.validate();
  	}
  	
  	// Scroll the viewport so the given image location is at the given viewport location
  	public void scrollDisplayViewportToLoc(float image_x, float image_y, float target_viewport_x, float target_viewport_y) {
  		JViewport vport = m_scroll_Display.getViewport();
		vport.validate();
		java.awt.Point viewPoint = vport.getViewPosition();
		vport.getExtentSize();
  		float vp_x = image_x * getZoom() - (viewPoint.x + target_viewport_x);
  		float vp_y = image_y * getZoom() - (viewPoint.y + target_viewport_y);
		viewPoint.x = (int) Fmath.max(0.0F, viewPoint.x + Fmath.round(vp_x));
		viewPoint.y = (int) Fmath.max(0.0F, viewPoint.y + Fmath.round(vp_y));
		vport.setViewPosition(viewPoint);
		vport.validate();
  	}

} // End of InteractionPane
