package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.clustering.SimpleCluster;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.SpeedAttributedPath;
import com.cymelia.parc.pda.gui.ChainListener.ChainedListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.SimpleTextEntry;
import com.cymelia.parc.pda.gui.customizer.PathTester.PT_Customizer;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AbstractOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.CycleSelectionOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.DeselectOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.DrawOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.NewPathSelect;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.RemoveCOOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.RemoveOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.RotateOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.ScaleOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.SelectOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.StretchOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribe.operation.TranslateOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.MetadataObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import jigl.image.Image;

import remote.RemoteDrawAfterListener;
import remote.RemoteServer;

/**
 * Controller class dedicated to InkSCRiBE 0.0 customizer.  This class interacts
 * with several InkSCRiBE 0.0 listeners, which send events destined for this class
 * allowing for a separation of duties.
 */
public class is0_Controller
	extends Controller
{
	public static final float		ms_f_SHORTLINECUTOFF			=	4.0f;
	/**
	 * Paths shorter than this count as a tap in analyzePath, analyzeDot and
	 * checkForShortTranslate.
	 */
	public static final float		ms_f_SELECTIONCUTOFF			=	4.0f;
	/**
	 * Hit distance handed to the display panel in the constructor.
	 */
	public static final float		ms_f_INKSCRIBESELECTDISTANCE	=	20.0f;
	/**
	 * Operation modes choose which undo operation createUndoableObject records. Base modes are
	 * held in a separate field and decide which listeners are installed; their values overlap the
	 * first two operation modes.
	 */
	public static final int			ms_i_DEFAULTMODE				=	-1;
	public static final int			ms_i_DRAWOBJECTMODE				=	0;
	public static final int			ms_i_SELECTOBJECTMODE			=	1;
	public static final int			ms_i_PATHSELECTMODE				=	2;
	public static final int			ms_i_TRANSLATEOBJECTMODE		=	3;
	public static final int			ms_i_DESELECTMODE				=	4;
	public static final int			ms_i_ROTATEOBJECTMODE			=	5;
	public static final int			ms_i_STRETCHOBJECTMODE			=	6;
	public static final int			ms_i_SCALEOBJECTMODE			=	7;
	public static final int			ms_i_REMOVEOBJECTMODE			=	8;
	public static final int			ms_i_CYCLESELECTIONS			=	9;
	public static final int			ms_i_DRAWOBJECTBASEMODE			=	0;
	public static final int			ms_i_SELECTOBJECTBASEMODE		=	1;
	private int						m_i_operationMode;
	private int						m_i_baseMode	=	ms_i_DRAWOBJECTBASEMODE;
	protected InteractionPane		m_interactionPane_myPane;
	protected DisplayPanel			m_displayPanel_myPanel;
	protected is0_Customizer			m_is0_Customizer;
	protected Color					m_noSelectColor	=	Color.gray;
	protected Color					m_selectColor	=	Color.green;
	protected com.cymelia.parc.pda.geometry.PenPath	m_penPath;
	protected boolean				m_b_selectShowing		=	false;
	public com.cymelia.parc.pda.tokens.PenStroke	m_PenStroke_potentialSelectStroke;
	protected boolean				m_b_anyButtonShowing	=	false;
	protected JButton				m_JButton_selectButton	=	new JButton("Select");
	protected JButton				m_JButton_popupButton	=	new JButton("+");
	protected JPopupMenu			m_JPopup_menu			=	new JPopupMenu();
	protected DList					m_DList_potentialSelections	=	new DList();
	protected com.cymelia.parc.pda.geometry.BoundingBox	selectionBbox;
	protected JToolBar				m_toolBar;
	protected DList					m_DList_cloneOfDisplayObjects	=	null;
	protected DList					m_DL_noSplit						=	new DList();
	protected DList					m_DL_split						=	new DList();
	protected com.cymelia.parc.pda.geometry.Polygon	selectPolygon								=	null;
	public is0_UndoEditAdmin			m_UndoEditAdmin_myEditManager;
	protected com.cymelia.parc.pda.ppd.IPPDRoot	m_PPDR_lastDrawnObject;
	private boolean					m_smartSelectMode = false;
	protected DList m_DList_selectionClone;
	protected com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener m_mousedragger;
	protected com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener m_mouseclicker;
	protected is0_CustomZoomMouseMotionListener zoomMotionListener = null;
	protected is0_CustomZoomMouseListener	zoomListener = null;
	protected DList					m_dl_listenersToRemove			=	new DList();
	/**
	 * Must be called before any selection change, because the selection methods set the toolbar
	 * background without a null check. The unselected colour is taken from the toolbar here.
	 */
	public void setToolBar(JToolBar myBar)
	{
		m_toolBar = myBar;
		m_noSelectColor = m_toolBar.getBackground();
	}
	/**
	 * Can be called to attach listeners in panel
	 */
	public void setMotionAndDrawListener(com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener m, ChainedMouseListener d)
	{
		m_mousedragger = m;
		m_mouseclicker = d;
	}
	/**
	 * Instantiates controller with InteractionPane and
	 * Customizer class.
	 */
	public is0_Controller(InteractionPane interaction_pane, is0_Customizer customizer)
	{
		m_interactionPane_myPane = interaction_pane;
		// Registers itself with the pane, then installs a viewer at the pane's current zoom.
		m_interactionPane_myPane.setController(this);
		m_displayPanel_myPanel = interaction_pane.getDisplayPanel();
		m_displayPanel_myPanel.setSelectionDistance(ms_f_INKSCRIBESELECTDISTANCE);
		is0_ViewerHack hackedViewer = new is0_ViewerHack(m_displayPanel_myPanel);
		hackedViewer.setZoom(m_interactionPane_myPane.getZoom());
		m_displayPanel_myPanel.setGraphicsViewer(hackedViewer);
		m_is0_Customizer = customizer;
		// This is a static setting on Bitmap, so it affects every bitmap, not only this
		// controller's.
		com.cymelia.parc.pda.geometry.Bitmap.setDefaultImageProcessingType(Bitmap.STANDARD);
		m_JButton_selectButton.addActionListener(defaultActionListener);
		m_JButton_selectButton.setOpaque(false);
		m_JButton_popupButton.addActionListener
		(new ActionListener()
		{public void actionPerformed(ActionEvent e)
			{
				// The '+' button takes itself off the panel and hands its location to
				// showPopupMenu.
				m_displayPanel_myPanel.remove(m_JButton_popupButton);
				m_displayPanel_myPanel.repaint();
				showPopupMenu(
				m_JButton_popupButton.getLocation().x,
				m_JButton_popupButton.getLocation().y
				);
			}
		});
		m_JButton_popupButton.setOpaque(false);
		is0_PopupListener myListener = new is0_PopupListener(this, m_displayPanel_myPanel);
		JMenuItem rotate = new JMenuItem("Rotate");
		rotate.addActionListener(myListener);
		m_JPopup_menu.add(rotate);
		JMenuItem stretch = new JMenuItem("Stretch");
		stretch.addActionListener(myListener);
		m_JPopup_menu.add(stretch);
		JMenuItem scale = new JMenuItem("Scale");
		scale.addActionListener(myListener);
		m_JPopup_menu.add(scale);
		JMenuItem remove = new JMenuItem("Remove");
		remove.addActionListener(myListener);
		m_JPopup_menu.add(remove);
		JMenuItem emdItem = new JMenuItem("CalcEMD");
		emdItem.addActionListener(myListener);
		m_JPopup_menu.add(emdItem);
	}
	/**
	 * Method to switch version of selection used.
	 * Currently there are lasso select and a smarter
	 * lasso select.
	 */
	public void switchSelectionMode(int mode)
	{
		// Mode 0 is the plain lasso and any other value the smart one. Both listeners are removed
		// before one is added, so repeated calls never register a listener twice.
		if (mode == 0)
		{
			m_JButton_selectButton.removeActionListener(smartSelectionListener);
			m_JButton_selectButton.removeActionListener(defaultActionListener);
			m_JButton_selectButton.addActionListener(defaultActionListener);
			m_smartSelectMode = false;
		}
		else
		{
			m_JButton_selectButton.removeActionListener(defaultActionListener);
			m_JButton_selectButton.removeActionListener(smartSelectionListener);
			m_JButton_selectButton.addActionListener(smartSelectionListener);
			m_smartSelectMode = true;
		}
	}
	/**
	 * Returns a new and fully constructed NewPathSelect
	 * holding copies of the current selections and
	 * display objects.
	 */
	public NewPathSelect getPathSelectObject()
	{
		// Stays null when nothing is selected.
		DList selectionCopy = null;
		DList dispObjectCopy = null;
		if (m_displayPanel_myPanel.getSelections() != null)
		{
			selectionCopy = (DList)m_displayPanel_myPanel.getSelections().clone();
		}
        // hide the rotate/scale drag rectangle while cloning the display objects,
        // so that it is not part of the undo info.
        if (m_rsdr_Rect != null)    m_interactionPane_myPane.removeDisplayObject(m_rsdr_Rect);
        dispObjectCopy = (DList)m_interactionPane_myPane.getDisplayObjects().clone();
        // put it back only if it exists
        if (m_rsdr_Rect != null)    m_interactionPane_myPane.addDisplayObject(m_rsdr_Rect);
		return new NewPathSelect(m_displayPanel_myPanel, this,
			selectionCopy, dispObjectCopy);
	}
	/**
	 * Returns the DisplayPanel which is used to house
	 * everything in this Controller.
	 */
	public DisplayPanel getPanel()
	{
		return m_displayPanel_myPanel;
	}
	/**
	 * Returns the zoom value for the panel.
	 */
	public float getZoom()
	{
		return m_interactionPane_myPane.getZoom();
	}
	/**
	 * Used to signal that there is currently no selection.
	 * Called once the user has done something to negate
	 * a selection and has not reselected anything.
	 */
	public void unsetSelectShowing()
	{
		m_b_selectShowing = false;
	}
	/**
	 * Used to check if select is showing.  Select
	 * appears after a PenStroke is drawn that is
	 * closed (is a shape).
	 * @return true if select shown, false otherwise
	 */
	public boolean getselectShowing()
	{
		return m_b_selectShowing;
	}
	/**
	 * After the user has drawn a closed shape, this method
	 * is called to create the select, this method will
	 * then popup the select and reset state variables.
	 */
	public void showSelectButton(int x, int y, PenStroke myStroke)
	{
		m_PenStroke_potentialSelectStroke = myStroke;
		//	grab path from PenStroke
		Path p = m_PenStroke_potentialSelectStroke.getPath();
		//	create polygon out of path (shape, closely follows path)
		selectPolygon = new Polygon(p);
		//	convert polygon to convex hull, for safety first, we will
		//	create both kinds (clockwise and c.clockwise) then choose
		//	the one with more vertices.  It is not known if the polygon
		//	will be counter or clock wise.
		Polygon poly1 = selectPolygon.figureCCWPathConvexHull();
		Polygon poly2 = selectPolygon.figureCWPathConvexHull();
		// The hull with more vertices is kept because the winding of the drawn stroke is unknown;
		// on a tie the clockwise hull wins.
		if(poly1.size() > poly2.size())	selectPolygon = poly1;
		else							selectPolygon = poly2;
		//	gather the objects that are enclosed by this polygon
		DList DList_selectableObjects = getEnclosedObjects(selectPolygon);
		//	select enclosed objects if any
		if (DList_selectableObjects.size() > 0)
		{
			popUpSelect(DList_selectableObjects, x, y);
		}
		//	repaint panel to update
		m_displayPanel_myPanel.repaint();
	}
	/**
	 * Popup select is visible, put it on the display
	 * and set new state variables.
	 */
	public void popUpSelect(DList DList_selectableObjects, int x, int y)
	{
		m_DList_potentialSelections	= DList_selectableObjects;
		m_displayPanel_myPanel.add(m_JButton_selectButton);
		m_JButton_selectButton.setSize(70, 35);
		m_JButton_selectButton.setLocation(x, y);
		m_b_anyButtonShowing = true;
	}
	/**
	 * Given a polygon
	 * find all the enclosed objects and return
	 * them in a DList.
	 * @param selectPolygon user select perimeter
	 * @return enclosed objects
	 */
	public DList getEnclosedObjects(Polygon selectPolygon)
	{
		// Both lists are rebuilt on every call. doEncircleSelection and doSmartEncircleSelection
		// read them later, so this must run first for the same polygon.
		DList displayObjects = m_interactionPane_myPane.filterDList(m_interactionPane_myPane.getDisplayObjects());
		m_DL_noSplit = new DList();
		m_DL_split  = new DList();
		// Thread priority is raised for the scan and restored in the finally block, even when the
		// scan throws.
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try
		{
			DList returnObjects = new DList();
			DList not_selectable_objects = new DList();
			DList elementsToReinsert = new DList();
			Enumeration iterator = displayObjects.elements();
			while (iterator.hasMoreElements() )
			{
				IPPDRoot o = (IPPDRoot)iterator.nextElement();
				if (o instanceof RufConcreteObject)
				{
					RufConcreteObject anObject = (RufConcreteObject) o;
					// Objects whose whole bounding box is inside are selected as they are. Objects
					// only overlapping the polygon's bounding box go through the per-type tests
					// below and, when hit, are placed in the split list.
					if( selectPolygon.polygonEnclosesBBox_p(anObject.getBoundingBox()) )
					{
						returnObjects.add(anObject);
						m_DL_noSplit.add(anObject);
					}
					else if(anObject.isPartlyIn(selectPolygon.getBoundingBox()) != 0)
					{
						if(anObject instanceof PenStroke)
						{
							Enumeration enumerator = (((PenStroke) anObject).getPath()).elements();
							boolean select = false;
							// A stroke counts as soon as any one of its points lies inside.
							while(enumerator.hasMoreElements() && select == false)
							{
								if(selectPolygon.polygonEnclosesPoint_p((PenPoint)enumerator.nextElement()) == true)
								{
									select = true;
									break;
								}
							}
							if(select)
							{
								returnObjects.add(anObject);
								m_DL_split.add(anObject);
							}
						}
						else if(anObject instanceof PenDot)
						{
							if(selectPolygon.polygonEnclosesPoint_p(((PenDot)anObject).getPoint()))
							{
								returnObjects.add(anObject);
								m_DL_noSplit.add(anObject);
							}
						}
						else if(anObject instanceof ICutCopy)
						{
							// Cut-capable objects that overlap the polygon's bounding box are
							// always taken, to be cut later.
							returnObjects.add(anObject);
							m_DL_split.add(anObject);
						}
					}
				}
			}
			Enumeration enumerator = elementsToReinsert.elements();
			while(enumerator.hasMoreElements())
			{
				m_interactionPane_myPane.addDisplayObject((IPPDRoot)enumerator.nextElement());
			}
			return returnObjects;
		}
		finally
		{
			Util.setThisThreadPriority(i_currentPriority);
		}
	}
	/**
	 * Method designed to allow for a better select of objects
	 * which render themselves as strokes.  After select,
	 * immediately allows for cutting of objects.
	 * @param selectPolygon polygon used to build select
	 */
	public void doSmartEncircleSelection(Polygon selectPolygon)
	{
		// Only split candidates benefit from the smart path; without any, the plain selection is
		// used.
		if(m_DL_split.size() > 0)
		{
			DebugOutput.println("Doing more intelligent selection");
			addSelections(m_DL_noSplit);
			Enumeration iterator = m_DL_split.elements();
			// Reset before splitting, as in doEncircleSelection.
			confirmedSplit = new DList();
			while (iterator.hasMoreElements() )
			{
				RufConcreteObject anObject = (RufConcreteObject)iterator.nextElement();
				if(anObject instanceof PenStroke)
				{
					smartSplit(anObject, selectPolygon, m_PenStroke_potentialSelectStroke);
				}
				else
				{
					splitAndUpdate(anObject, selectPolygon);
				}
			}
		}
		else
		{
			// smart version simply defaults to this method
			doEncircleSelection(selectPolygon);
		}
	}
	/**
	 * Uses the smart selection when smart select mode is on,
	 * the plain encircle selection otherwise.
	 * @param selectPolygon user select perimeter
	 */
	public void doSmartEncircleSelection(Polygon selectPolygon, PenStroke m_selectStroke)
	{
		// Stored first because smartSplit reads the select stroke's speed profile.
		m_PenStroke_potentialSelectStroke = m_selectStroke;
		if(!m_smartSelectMode)
		{
			doEncircleSelection(selectPolygon);
			return;
		}
		if(m_DL_split.size() > 0)
		{
			doSmartEncircleSelection(selectPolygon);
		}
		else
		{
			doEncircleSelection(selectPolygon);
		}
	}
	/**
	 * Method smartly attempts to split a PenStroke.  Based on the speed
	 * attributes of the strokes some strokes are combined for a potentially
	 * better cut.
	 */
	private void smartSplit(RufConcreteObject anObject, Polygon selectPolygon, PenStroke selectStroke)
	{
		DList finalStrokes = new DList();
		SpeedAttributedPath selectPathWithSpeed = new SpeedAttributedPath(selectStroke.getPath());
		if(anObject instanceof PenStroke)
		{
			PenStroke initialStroke = (PenStroke)anObject;
			DList cutUpPenStrokes =  initialStroke.split(selectPolygon);
			IPPDRoot next;
			// When the split yields one piece or none, finalStrokes stays empty and the whole
			// stroke is selected below.
			if (cutUpPenStrokes.size() > 1)
			{
				Enumeration enumerator = cutUpPenStrokes.elements();
				IPPDRoot previous = null;
				while (enumerator.hasMoreElements() )
				{
					IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
					if(aRoot instanceof PenStroke)
					{
						PenStroke p = (PenStroke)aRoot;
						float pathLength = p.getPath().getPathLength();
						// A piece is short when it is under 30 units or under a tenth of the
						// original length. For an original of 400 the limit is 40; for 200 it
						// stays 30.
						if(pathLength < 30.0f ||
						   pathLength < (0.10 * initialStroke.getPath().getPathLength()))
						{
							// A short piece is kept on its own when the select stroke's speed near
							// it seems constrained; otherwise it is merged with its neighbours.
							if(selectPathWithSpeed.speedSeemsConstrained(p.getPath()))
							{
								finalStrokes.add(p);
							}
							else
							{
								// Merging consumes the next piece from the enumeration, so that
								// piece is never visited on its own. previous is null for the
								// first piece, and the merged stroke replaces previous in the
								// list.
								next = null;
								if(enumerator.hasMoreElements())
									next = (IPPDRoot)enumerator.nextElement();
								PenStroke newP = PenStroke.mergeStrokes(previous, p, next);
								finalStrokes.remove(previous);
								finalStrokes.add(newP);
								// The merged stroke becomes previous for the next piece.
								aRoot = (IPPDRoot)newP;
							}
						}
						else finalStrokes.add(aRoot);
					}
					else if(aRoot instanceof PenDot)
					{
						PenDot p = (PenDot)aRoot;
						if(selectPathWithSpeed.speedSeemsConstrained(p.getPoint()))
						{
							finalStrokes.add(p);
						}
						else
						{
							next = null;
							if(enumerator.hasMoreElements())
								next = (IPPDRoot)enumerator.nextElement();
							PenStroke newP = PenStroke.mergeStrokes(previous, p, next);
							finalStrokes.remove(previous);
							finalStrokes.add(newP);
							aRoot = (IPPDRoot)newP;
						}
					}
					previous = aRoot;
				}
			}
			// The original is replaced only when more than one piece survived merging, and it is
			// then recorded in confirmedSplit.
			if(finalStrokes.size() > 1)
			{
				confirmedSplit.add(anObject);
				m_interactionPane_myPane.removeDisplayObject(anObject);
				cutPenStroke2(finalStrokes);
			}
			else
			{
				addSelection(anObject);
			}
		}
	}
	/**
	 * Method called by smartSplit to cut the PenStrokes
	 * given the multiple intervals that make up the list
	 */
	private void cutPenStroke2(DList cutUpPenStrokes)
	{
		Enumeration enumerator = cutUpPenStrokes.elements();
		while (enumerator.hasMoreElements() )
		{
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			m_interactionPane_myPane.addDisplayObject(aRoot);
			if(aRoot instanceof PenStroke)
			{
				PenStroke p = (PenStroke)aRoot;
				// Tests against the selectPolygon field rather than a parameter; a piece is
				// selected when more than half of its path lies inside.
				if(p.getPath().fractionEnclosedByPolygon(selectPolygon) > 0.5)
				{
					addSelection(p);
				}
			}
			else if(aRoot instanceof PenDot)
			{
				PenDot p = (PenDot)aRoot;
				if(selectPolygon.polygonEnclosesPoint_p(p.getPoint()) == true)
				{
					addSelection(p);
				}
			}
		}
	}
	/**
	 * Select Polygon is constructed, knowing which
	 * objects are of interest create new selection.
	 * Store the previous objects that had their supports
	 * split in member variable which is used by
	 * undoable edits.  Finally updates the popup button state.
	 */
	public void doEncircleSelection(Polygon selectPolygon)
	{
		this.selectPolygon = selectPolygon;
		addSelections(m_DL_noSplit);
		Enumeration iterator = m_DL_split.elements();
		int i=0;
		// Reset for each selection. The Select button's listeners pass it to the undo operation
		// and detach composite objects from the split originals.
		confirmedSplit = new DList();
		while (iterator.hasMoreElements() )
		{
			RufConcreteObject anObject = (RufConcreteObject)iterator.nextElement();
			splitAndUpdate(anObject, selectPolygon);
		}
		showPopupButton();
	}
	// objects that were split by the last selection
	private DList confirmedSplit = null;
	/**
	 * Given a DList of PenStrokes cut them using
	 * the list.
	 * @param cutUpPenStrokes DList of segments
	 * @param selectPolygon user select perimeter
	 */
	private void cutPenStroke(DList cutUpPenStrokes, Polygon selectPolygon)
	{
		Enumeration enumerator = cutUpPenStrokes.elements();
		while (enumerator.hasMoreElements() )
		{
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			// Every piece goes on display, whether it is selected or not.
			m_interactionPane_myPane.addDisplayObject(aRoot);
			if(aRoot instanceof PenStroke)
			{
				PenStroke p = (PenStroke)aRoot;
				// A piece is selected when its head point lies inside the polygon.
				if(selectPolygon.polygonEnclosesPoint_p(p.getPath().getHeadPoint()) == true)
				{
					addSelection(p);
				}
			}
			else if(aRoot instanceof PenDot)
			{
				PenDot p = (PenDot)aRoot;
				if(selectPolygon.polygonEnclosesPoint_p(p.getPoint()) == true)
				{
					addSelection(p);
				}
			}
		}
	}
	private long lastTime = 0;// set the lastTime for the multi-Path click action
	/**
	 * Saves the current time in millis.
	 * This method is called and comparitively used in code in order
	 * to hack quick second-clicks into choosing select again.
	 */
	public void setTime()
	{
		lastTime = System.currentTimeMillis();
	}
	/**
	 * Method called by the select button to
	 * split the supports
	 */
	private void splitAndUpdate(RufConcreteObject anObject, Polygon selectPolygon)
	{
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try
		{
			if (anObject instanceof PenStroke)
			{
				DList cutUpPenStrokes =  ((PenStroke)anObject).split(selectPolygon);
				if (cutUpPenStrokes.size() > 1)
				{
					confirmedSplit.add(anObject);
					m_interactionPane_myPane.removeDisplayObject(anObject);
					cutPenStroke(cutUpPenStrokes, selectPolygon);
				}
				else
				{
					addSelection(anObject);
				}
			}
			else if(anObject instanceof PenDot)
			{
				PenDot p = (PenDot)anObject;
				if(selectPolygon.polygonEnclosesPoint_p(p.getPoint()) == true)
				{
					addSelection(anObject);
				}
			}
			else if((anObject instanceof ICutCopy) && (anObject instanceof BitmapObject))
			{
				// The displayed original is replaced by a clone with a transparent background, and
				// the cut is applied to the clone. The original goes into confirmedSplit only when
				// the cut returns a list.
				BitmapObject bmp = (BitmapObject)((BitmapObject) anObject).clone();
				bmp.getBitmap().m_b_backgroundTransparent = true;
				m_interactionPane_myPane.removeDisplayObject(anObject);
				m_interactionPane_myPane.addDisplayObject(bmp);
				DList dl_someItems = bmp.cut
					(new Bitmap(selectPolygon, true, m_interactionPane_myPane));
				if(dl_someItems != null)
				{
					m_interactionPane_myPane.addDisplayObjects(dl_someItems, false);
					confirmedSplit.add(anObject);
					Enumeration iterator = dl_someItems.elements();
					while (iterator.hasMoreElements()  )
					{
						Object objtemp = iterator.nextElement();
						// Null entries in the cut result are skipped.
						if(objtemp != null)
						{
							addSelection((IPPDRoot)objtemp);
						}
					}
				}
			}
		}
		finally
		{
			Util.setThisThreadPriority(i_currentPriority);
		}
	}
	private RotateScaleDragRectangle m_rsdr_Rect = null;	// rectangle around the current selections
	private RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle = null;	// the handle being dragged
	private is0_ChainedMotionRSDListener m_rsdrListener = null;
	private int m_i_xmultiplier, m_i_ymultiplier;
	public static DList db_vrss;
	public static DList db_boss;
	public static DList db_bors;
	public static DList db_borps;
	public static DList db_bors2;
	public static DList db_bors3;
	public static DList db_borps3;
	public static DList db_bors4;
	public static DList db_borps4;
	public static DList db_bors5;
	public static DList db_borps5;
	public static DList db_wgrs;
	public static DList db_bors6;
	public static DList db_sc;
	public static DList db_sc0802;
	/**
	 * Removes the rotate/scale drag rectangle from the display.
	 */
	public void hideRotateScaleDragRectangle()
	{
		if(m_rsdr_Rect != null)	m_interactionPane_myPane.removeDisplayObject(m_rsdr_Rect);
	}
	/**
	 * Rebuilds the rotate/scale drag rectangle around the current
	 * selections, or drops it when nothing is selected.
	 */
	public void updateRotateScaleDragRectangle()
	{
		// The old rectangle is always removed first, so at most one is on display.
		if(m_rsdr_Rect != null)	m_interactionPane_myPane.removeDisplayObject(m_rsdr_Rect);
		if (m_displayPanel_myPanel.getSelections() == null)
		{
			m_rsdr_Rect = null;
		}
		else
		{
			m_rsdr_Rect = new RotateScaleDragRectangle(m_displayPanel_myPanel.getSelections());
			m_interactionPane_myPane.addDisplayObject(m_rsdr_Rect);
		}
	}
	/**
	 * Starts a rotate (roles 8 and 9) or stretch drag on the
	 * current handle of the rotate/scale drag rectangle.
	 */
	public void startRotateScaleDrag(int window_x, int window_y)
	{
		float image_x = window_x/m_displayPanel_myPanel.getZoom();
		float image_y = window_y/m_displayPanel_myPanel.getZoom();
		m_rsdr_Rect.m_initial_x = m_rsdr_Rect.getX();
		m_rsdr_Rect.m_initial_y = m_rsdr_Rect.getY();
		m_rsdr_Rect.m_initial_hheight = m_rsdr_Rect.getHheight();
		m_rsdr_Rect.m_initial_hwidth = m_rsdr_Rect.getHwidth();
		// Roles 8 and 9 rotate and every other role stretches. Rotation stores the last point in
		// window coordinates and stretching stores it in image coordinates, matching how
		// performRotateScaleDrag reads them.
		if((m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_L_CIRCLE) || (m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_R_CIRCLE))
		{
			m_displayPanel_myPanel.setLastX(window_x);
			m_displayPanel_myPanel.setLastY(window_y);
			m_displayPanel_myPanel.setCenter(((BoundingBox)m_displayPanel_myPanel.getSelectionsBox()).getDefaultPivotCenter());
			setOperationMode(ms_i_ROTATEOBJECTMODE);
		}
		else
		{
			m_displayPanel_myPanel.setLastX((int)image_x);
			m_displayPanel_myPanel.setLastY((int)image_y);
			m_displayPanel_myPanel.setCenter(getStretchCenter());
			setOperationMode(ms_i_STRETCHOBJECTMODE);
		}
		// This listener runs ahead of the others while the handle is dragged;
		// performRotateScaleDrag removes it on release.
		m_rsdrListener = new is0_ChainedMotionRSDListener(this);
		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(m_rsdrListener);
	}
	/**
	 * Returns the fixed point of a stretch: the side opposite the
	 * dragged handle.  -999 marks an axis that is not stretched.
	 */
	private Point getStretchCenter()
	{
		float f_xPoint = 0;
		float f_yPoint = 0;
		// Handle roles form a grid around (x, y) with half sizes hwidth and hheight: 0 1 2 on one
		// side, 3 and 4 at the middle of the sides, 5 6 7 on the other. The fixed point is on the
		// opposite side. With center (100, 50), hwidth 40 and hheight 20, role 0 gives (140, 70)
		// and role 1 gives (-999, 70).
		switch(m_rotate_scale_handle.getRole())
		{
			case RotateScaleDragRectangle.ROLE_TL_BOX : case RotateScaleDragRectangle.ROLE_TM_BOX : case RotateScaleDragRectangle.ROLE_TR_BOX :
				f_yPoint = m_rsdr_Rect.getY()+m_rsdr_Rect.getHheight();
				break;
			case RotateScaleDragRectangle.ROLE_LM_BOX : case RotateScaleDragRectangle.ROLE_RM_BOX :
				f_yPoint = -999;
				break;
			case RotateScaleDragRectangle.ROLE_BL_BOX : case RotateScaleDragRectangle.ROLE_BM_BOX : case RotateScaleDragRectangle.ROLE_BR_BOX :
				f_yPoint = m_rsdr_Rect.getY()-m_rsdr_Rect.getHheight();
				break;
		}
		switch(m_rotate_scale_handle.getRole())
		{
			case RotateScaleDragRectangle.ROLE_TL_BOX : case RotateScaleDragRectangle.ROLE_LM_BOX : case RotateScaleDragRectangle.ROLE_BL_BOX :
				f_xPoint = m_rsdr_Rect.getX()+m_rsdr_Rect.getHwidth();
				break;
			case RotateScaleDragRectangle.ROLE_TM_BOX : case RotateScaleDragRectangle.ROLE_BM_BOX :
				f_xPoint = -999;
				break;
			case RotateScaleDragRectangle.ROLE_TR_BOX : case RotateScaleDragRectangle.ROLE_RM_BOX : case RotateScaleDragRectangle.ROLE_BR_BOX :
				f_xPoint = m_rsdr_Rect.getX()-m_rsdr_Rect.getHwidth();
				break;
		}
		return new Point(f_xPoint, f_yPoint);
	}
	/**
	 * Performs the actual dragging of the
	 * RotateScaleDragRectangle.
	 */
	public void performRotateScaleDrag(int window_x, int window_y)
	{
		// The rectangle stops following the pointer first; the selections themselves are
		// transformed only here, on release, and only those implementing IStretch are stretched.
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(m_rsdrListener);
		if((m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_L_CIRCLE) || (m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_R_CIRCLE))
		{
			m_displayPanel_myPanel.rotateSelections(window_x, window_y);
			m_displayPanel_myPanel.repaint();
		}
		else
		{
			float image_x = window_x / m_displayPanel_myPanel.getZoom();
			float image_y = window_y / m_displayPanel_myPanel.getZoom();
			// The scale factor is the distance from the fixed point now over the distance at drag
			// start. With fixed x 140, start x 60 and the pointer at 40 it is |40-140| / |60-140|
			// = 1.25. An axis whose fixed coordinate is -999 is overridden to 1 below.
			float xsf = Math.abs(image_x - m_displayPanel_myPanel.getCenter().getXf()) / Math.abs(m_displayPanel_myPanel.getLastX() - m_displayPanel_myPanel.getCenter().getXf());
			float ysf = Math.abs(image_y - m_displayPanel_myPanel.getCenter().getYf()) / Math.abs(m_displayPanel_myPanel.getLastY() - m_displayPanel_myPanel.getCenter().getYf());
			switch(m_rotate_scale_handle.getRole())
			{
				// corners
				case RotateScaleDragRectangle.ROLE_TL_BOX : case RotateScaleDragRectangle.ROLE_TR_BOX : case RotateScaleDragRectangle.ROLE_BL_BOX : case RotateScaleDragRectangle.ROLE_BR_BOX :
					// Corner handles use the smaller factor on both axes, which keeps the aspect
					// ratio; edge handles stretch one axis only.
					xsf = ysf = Math.min(xsf, ysf);
					break;
				case RotateScaleDragRectangle.ROLE_TM_BOX : case RotateScaleDragRectangle.ROLE_BM_BOX :
					xsf = 1;
					break;
				case RotateScaleDragRectangle.ROLE_LM_BOX : case RotateScaleDragRectangle.ROLE_RM_BOX :
					ysf = 1;
					break;
			}
			Enumeration iterator =  m_displayPanel_myPanel.getSelections().elements();
			while (iterator.hasMoreElements() )
			{
				Object o = iterator.nextElement();
				if (o instanceof IStretch)
				{
					((IStretch) o).stretch(xsf, ysf, m_displayPanel_myPanel.getCenter());
				}
			}
		}
		m_displayPanel_myPanel.repaint();
		// Cleared so the next drag must pick a handle again in initialPositionOnSelection.
		m_rotate_scale_handle = null;
	}
	/**
	 * Updates the rotate/scale drag rectangle while a handle is dragged.
	 */
	public void updateRotateScaleDragRectangles(int window_x, int window_y)
	{
		float image_x = window_x/m_displayPanel_myPanel.getZoom();
		float image_y = window_y/m_displayPanel_myPanel.getZoom();
		float xsf = Math.abs(image_x-m_displayPanel_myPanel.getCenter().getXf())/Math.abs(m_displayPanel_myPanel.getLastX()-m_displayPanel_myPanel.getCenter().getXf());
		float ysf = Math.abs(image_y-m_displayPanel_myPanel.getCenter().getYf())/Math.abs(m_displayPanel_myPanel.getLastY()-m_displayPanel_myPanel.getCenter().getYf());
		RotateScaleDragRectangle rsdr = m_rsdr_Rect;	// active main compound shape
		RotateScaleDragRectangle handle_rsdr = m_rotate_scale_handle.getRSDR();	// active handle's compound shape
		if((m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_L_CIRCLE) || (m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_R_CIRCLE))
		{
			switch(m_rotate_scale_handle.getRole())
			{
				// rotations
				case RotateScaleDragRectangle.ROLE_L_CIRCLE :
					float or = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x);
					rsdr.setOr(or);  rsdr.positionRSDragRectangleElements();
					break;
				case RotateScaleDragRectangle.ROLE_R_CIRCLE :
					// Role 9 negates both differences relative to role 8.
					or = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX());
					rsdr.setOr(or);  rsdr.positionRSDragRectangleElements();
					break;
				// rotations offset by 90 degrees
				case RotateScaleDragRectangle.ROLE_T_CIRCLE :
					or = Fmath.atan2(image_y-handle_rsdr.getY(), handle_rsdr.getX()-image_x)+(float)Math.PI/2;
					rsdr.setOr(or);  rsdr.positionRSDragRectangleElements();
					break;
				case RotateScaleDragRectangle.ROLE_B_CIRCLE :
					or = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX())+(float)Math.PI/2;
					rsdr.setOr(or);  rsdr.positionRSDragRectangleElements();
					break;
			}
		}
		else
		{
			switch(m_rotate_scale_handle.getRole())
			{
				// corners
				case RotateScaleDragRectangle.ROLE_TL_BOX : case RotateScaleDragRectangle.ROLE_TR_BOX : case RotateScaleDragRectangle.ROLE_BL_BOX : case RotateScaleDragRectangle.ROLE_BR_BOX :
					xsf = ysf = Math.min(xsf, ysf);
					break;
				case RotateScaleDragRectangle.ROLE_TM_BOX : case RotateScaleDragRectangle.ROLE_BM_BOX :
					xsf = 1;
					break;
				case RotateScaleDragRectangle.ROLE_LM_BOX : case RotateScaleDragRectangle.ROLE_RM_BOX :
					ysf = 1;
					break;
				default:
					DebugOutput.println("no box type recognized");
			}
			// During the drag only the rectangle is stretched; the selections follow on release in
			// performRotateScaleDrag.
			m_rsdr_Rect.stretch(xsf, ysf, m_displayPanel_myPanel.getCenter());
			m_rsdr_Rect.positionRSDragRectangleElements();
		}
		m_displayPanel_myPanel.repaint();
	}
	/**
	 * Deletes all objects in the DisplayPanel's
	 * selection list and sets it to null.
	 */
	public void deleteSelectedObjects()
	{
		if (m_displayPanel_myPanel.getSelections() != null)
		{
			m_interactionPane_myPane.removeDisplayObjects(m_displayPanel_myPanel.getSelections(), true);
			setSelections(null);
		}
	}
	/**
	 * Adds item to the panel's selection list and
	 * changes state of the Controller if necessary.
	 */
	public void addSelection(IPPDRoot aRoot)
	{// null is ignored
		if(aRoot != null)
		{
			// The toolbar colour, the drag rectangle and the base mode are refreshed for every
			// added object.
			m_toolBar.setBackground(m_selectColor);
			m_displayPanel_myPanel.addSelection(aRoot);
			updateRotateScaleDragRectangle();
			switchBaseMode(ms_i_SELECTOBJECTBASEMODE);
		}
	}
	/**
	 * Adds many items to the panel's selection list through
	 * using a DList and changes state of the Controller if
	 * necessary.
	 */
	public void addSelections(DList newones)
	{// null or empty lists are ignored
		if(newones != null && newones.size() > 0)
		{
			m_toolBar.setBackground(m_selectColor);
			m_displayPanel_myPanel.addSelections(newones);
			updateRotateScaleDragRectangle();
			switchBaseMode(ms_i_SELECTOBJECTBASEMODE);
		}
	}
	/**
	 * Sets the panel to have no more selections in it's
	 * selection list and changes state of the Controller
	 * if necessary.
	 */
	public void deSelectObjects()
	{
		// The clone is taken before clearing so the Deselect, Remove and CycleSelection operations
		// can record what was selected. With nothing selected it is an empty list, never null.
		if (m_displayPanel_myPanel.getSelections() != null)
			m_DList_selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		else
			m_DList_selectionClone = new DList();
		m_displayPanel_myPanel.setSelection(null);
		m_toolBar.setBackground(m_noSelectColor);
		updateRotateScaleDragRectangle();
		switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
	}
	/**
	 * Sets the panel's selection list to a
	 * user defined selection list.  Updates
	 * the Controller's state if necessary.
	 */
	public void setSelections(DList selections)
	{
		m_displayPanel_myPanel.setSelections(selections);
		if (m_displayPanel_myPanel.getSelections() != null)
		{
			m_toolBar.setBackground(m_selectColor);
			switchBaseMode(ms_i_SELECTOBJECTBASEMODE);
		}
		else
		{
			m_toolBar.setBackground(m_noSelectColor);
			switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
		}
		updateRotateScaleDragRectangle();
	}
	/**
	 * Removes the given IPPDRoot from the selections,
	 * changes Controller state if necessary.
	 */
	public void removeSelection(IPPDRoot selected)
	{
		m_displayPanel_myPanel.removeSelection(selected);
		// Only a null selection list counts as empty here.
		if (m_displayPanel_myPanel.getSelections() == null)
		{
			m_toolBar.setBackground(m_noSelectColor);
			switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
		}
		updateRotateScaleDragRectangle();
	}
	/**
	 * Hook for switching operation mode to the cycle selection operation;
	 * currently always true.
	 */
	public boolean cycleSelections(RufConcreteObject rco)
	{
		return true;
	}
	/**
	 * Copies all the objects in the selections list
	 * of the DisplayPanel and stores them in a cut
	 * buffer in the InteractionPane.  Deselects all
	 * the objects.
	 */
	public void copyObjects()
	{
		if (m_displayPanel_myPanel.getSelections() == null)
		{
			return;
		}
		// Cloned before deSelectObjects clears the panel's selection.
		DList selectionClone =
		(DList)m_displayPanel_myPanel.getSelections().clone();
		deSelectObjects();
		m_interactionPane_myPane.setCutBuffer(selectionClone);
	}
	/**
	 * Cuts all the objects in the selection list and
	 * sets the objects selection and display to false
	 * thus resetting the Controller state.  Then places
	 * the objects in the Interaction buffer.
	 */
	public void cutObjects()
	{
		if (m_displayPanel_myPanel.getSelections() == null)
		{
			return;
		}
		// Cloned before deSelectObjects clears the panel's selection.
		DList selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		deSelectObjects();
		m_interactionPane_myPane.cut(selectionClone);
	}
	/**
	 * Tries to paste the objects in the InteractionPanel's
	 * cut buffer.  If the buffer is null, then nothing is done.
	 * Adds the pasted items to the display and selections.
	 * Resets state of the Controller.
	 */
	public void pasteObjects()
	{
		if(InteractionPane.getCutBuffer() == null)
		{
			return;
		}
		m_interactionPane_myPane.paste(InteractionPane.getCutBuffer());
		// Relies on paste leaving the pasted objects as the panel's selection. They are cloned,
		// deselected and reselected so the base mode and toolbar colour follow.
		DList selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		deSelectObjects();
		setSelections(selectionClone);
	}
	/**
	 * Removes any buttons this class managed from the DisplayPanel.
	 * Undisplays the button field and sets the state back to false
	 * where it can wait for another StrokePoint.
	 */
	public void unShowButtons()
	{
		Component[] cps = m_displayPanel_myPanel.getComponents();
		m_b_selectShowing = false;
		// Records whether the Select button was up, so analyzeDot can skip the dot for the tap
		// that dismisses it.
		for(int i = 0; i<cps.length; i++)
		{
			if (cps[i] == m_JButton_selectButton )
				m_b_selectShowing = true;
		}
		// removeAll takes every child component off the panel, not only the buttons this class
		// adds.
		m_displayPanel_myPanel.removeAll();
		if (m_JPopup_menu.isVisible() )
		{
			m_JPopup_menu.setVisible(false);
		}
		m_b_anyButtonShowing = false;
		m_displayPanel_myPanel.repaint();
	}
	/**
	 * Returns boolean for test of if any buttons are showing.
	 */
	public boolean buttonsShowing()
	{
		return m_b_anyButtonShowing;
	}
	/**
	 * Shows the '+'  popup version of the popup menu.
	 */
	public void showPopupButton()
	{
		unShowButtons();
		if (m_displayPanel_myPanel.getSelections() == null)
		{
			return;
		}
		// The '+' button goes at the upper right of the selections.
		BoundingBox bbox = getCompositeBoundingBox();
		m_displayPanel_myPanel.add(m_JButton_popupButton);
		m_JButton_popupButton.setSize(45, 25);
		m_JButton_popupButton.setLocation((int) (bbox.getBoundingBoxLowerRightX() * getZoom()),
			(int) (bbox.getBoundingBoxUpperLeftY() * getZoom()));
		m_b_anyButtonShowing = true;
		m_displayPanel_myPanel.repaint();
	}
	/**
	 * Shows the little popup menu.
	 * @param x location x for popup
	 * @param y location y for popup
	 */
	public void showPopupMenu(int x, int y)
	{
		m_JPopup_menu.show(m_displayPanel_myPanel, x, y);
	}
	/**
	 * Returns the current composite selection's
	 * bounding box.
	 * @return BoundingBox of selections
	 */
	public BoundingBox getCompositeBoundingBox()
	{
		return (BoundingBox)m_displayPanel_myPanel.getSelectionsBoxCopy();
	}
	/**
	 * Changes the current operation mode for the controller.
	 * @param mode int represented as operation
	 */
	public void setOperationMode(int mode)
	{
		m_i_operationMode = mode;
	}
	/**
	 * Hooks up previously drawn IPPDRoot, used by
	 * createUndoableObject.
	 * @param aRoot IPPDRoot that was last drawn
	 */
	public void setDrawnObject(IPPDRoot aRoot)
	{
		m_PPDR_lastDrawnObject = aRoot;
	}
	/**
	 * Method creates all the undoable edits
	 * necessary.  Based on the operation mode
	 * of the Controller a different AbstractOperation
	 * is created.
	 * @param x1 depends on the operation
	 * @param y1 depends on the operation
	 * @param x2 depends on the operation
	 * @param y2 depends on the operation
	 */
	public void createUndoableObject(int x1, int y1, int x2, int y2)
	{
		DebugOutput.println("Check mode for undoobject creation");
		switch(m_i_operationMode)
		{
			// The default mode and any unknown value record no edit.
			case ms_i_DEFAULTMODE :
				// NOT HANDLED AT THIS LEVEL
				break;
			case ms_i_DRAWOBJECTMODE :
				DebugOutput.println("Creating draw object");
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					new DrawOperation
					(
						m_PPDR_lastDrawnObject,
						m_displayPanel_myPanel, this
					)
				);
				break;
			case ms_i_SELECTOBJECTMODE :
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					new SelectOperation
					(
						m_PPDR_lastDrawnObject,
						m_displayPanel_myPanel, this
					)
				);
				break;
			// Translate records only the delta: going from (10, 20) to (35, 5) gives (25, -15).
			case ms_i_TRANSLATEOBJECTMODE :
				TranslateOperation translateop =
				new TranslateOperation
					(
						x2-x1,
						y2-y1,
						m_displayPanel_myPanel, this
					);
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					translateop
				);
				// add composite object after translating, rotating, etc.
				buildCOs(translateop);
				break;
			case ms_i_DESELECTMODE :
				DebugOutput.println("Deselect Operation created");
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					new DeselectOperation
					(
						m_displayPanel_myPanel,
						m_DList_selectionClone,
						this
					)
				);
				break;
			case ms_i_ROTATEOBJECTMODE :
				RotateOperation rotateop =
				new RotateOperation
					(
						new Point(x1, y1),
						new Point(x2, y2),
						m_displayPanel_myPanel,
						this
					);
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					rotateop
				);
				// add composite object after translating, rotating, etc.
				buildCOs(rotateop);
				break;
			case ms_i_STRETCHOBJECTMODE :
				StretchOperation stretchop =
				new StretchOperation
					(
						new Point(x1, y1),
						new Point(x2, y2),
						m_displayPanel_myPanel,
						m_i_xmultiplier, m_i_ymultiplier,
						this
					);
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					stretchop
				);
				// add composite object after translating, rotating, etc.
				buildCOs(stretchop);
				break;
			case ms_i_SCALEOBJECTMODE :
				ScaleOperation scaleop =
				new ScaleOperation
					(
						new Point(x1, y1),
						new Point(x2, y2),
						m_displayPanel_myPanel,
						this
					);
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					scaleop
				);
				// add composite object after translating, rotating, etc.
				buildCOs(scaleop);
				break;
			// m_DList_selectionClone must hold the removed objects saved by deSelectObjects; their
			// composite objects are detached and recorded in the same operation.
			case ms_i_REMOVEOBJECTMODE :
				RemoveOperation removeop =
				new RemoveOperation
					(
						m_displayPanel_myPanel,
						m_DList_selectionClone,
						this
					);
				m_UndoEditAdmin_myEditManager.
				addEditableOperation
				(
					removeop
				);
				// detach composite objects supported by the removed objects
				nullifyCOs(m_DList_selectionClone, removeop);
				break;
			case ms_i_CYCLESELECTIONS :
				DebugOutput.println("Creating cycle selection object");
				CycleSelectionOperation cycleop =
				new CycleSelectionOperation(m_displayPanel_myPanel, m_DList_selectionClone, this);
				m_UndoEditAdmin_myEditManager.
				addEditableOperation(cycleop);
				break;
			default :
			// DO NOTHING

		}
	}
	/**
	 * After an operation that changed state, a multi-object selection is grouped into a composite
	 * object unless one with exactly these supports already exists. Composite objects affected by
	 * the change are then restructured. Both steps are added to the operation as state-change
	 * edits.
	 */
	public void buildCOs(AbstractOperation ao_myoperation)
	{
		if(ao_myoperation.changesState())
		{
			DList selections = m_displayPanel_myPanel.getSelections();
			// A single selected object never forms a composite object.
			if (selections.size() > 1)
			{
				// This sorts the panel's own selection list in place by id.
				CompositeObject newCO = returnExistingCompositeObjectRepresentingObjects(selections);
				if (newCO == null)
				{
					newCO = new CompositeObject(selections, false);
					newCO.tellSupportAtomsAboutTheirSupportRoles();
					ao_myoperation.addStateChangeEdit(new AddCOOperation(newCO, this));
					// finally, allow the supporting ros to select the composite object
					Enumeration iterator = selections.elements();
					// Each support lists the new composite object as selectable, so it can be
					// reached through any of its supports.
					while (iterator.hasMoreElements() )
						((RufConcreteObject)iterator.nextElement()).addSelectable(newCO);
				}
			}
			DList DL_eliminatedCOs = null;
			// For a remove, the objects come from m_DList_selectionClone, which deSelectObjects
			// saved before clearing the selection.
			if (ao_myoperation instanceof RemoveOperation)
				DL_eliminatedCOs = restructureCompositeObjectsForRemovedRCOs(m_DList_selectionClone);
			else
				DL_eliminatedCOs = restructureCompositeObjectsForMovedRCOs(selections);
			ao_myoperation.addStateChangeEdit(new RemoveCOOperation(DL_eliminatedCOs, this));
		}
	}
	/**
	 * Composite objects whose bounding box no longer holds some supports lose those supports. One
	 * left with fewer than two supports, or whose remaining supports match another existing
	 * composite object, is eliminated, all its supports are detached, and it is returned. For
	 * example, 3 supports with 2 no longer held leaves 1, so the object is eliminated.
	 */
	public DList restructureCompositeObjectsForMovedRCOs(DList rco_list)
	{
		DList eliminated_co_list = new DList();
		//  first figure out which cos are affected
		DList co_list = gatherCOsSupportedByRCOs(rco_list);
		Enumeration iterator = co_list.elements();
		while (iterator.hasMoreElements() )
		{
			CompositeObject co = (CompositeObject)iterator.nextElement();
			DList no_longer_supporting_rcos = co.resizeBBoxForStableSupport();
			if ((co.getSupportAtoms().size() - no_longer_supporting_rcos.size()) < 2)
			{
				no_longer_supporting_rcos = co.getSupportAtoms();
				eliminated_co_list.add(co);
			}
			else
			{
				DList remaining_supporting_rcos = Util.setDifference(co.getSupportAtoms(), no_longer_supporting_rcos);
				CompositeObject existing_co = returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos);
				if ( (existing_co != null) && (existing_co != co) )
				{	//  kill co
					no_longer_supporting_rcos = co.getSupportAtoms();
					eliminated_co_list.add(co);
				}
			}
			co.eliminateSelfSupportRoleFromSomeSupportROs(no_longer_supporting_rcos);  //  erases rufobjectsupportrole's
		}
		DebugOutput.println(" eliminated "+eliminated_co_list.size()+" COs");
		s.printRawList(eliminated_co_list);
		return eliminated_co_list;
	}
	/**
	 * Finds the COs supported by the removed rcos.  A CO left with fewer
	 * than two supports, or whose remaining supports are already represented
	 * by another CO, is eliminated; the others lose the removed supports.
	 */
	public DList restructureCompositeObjectsForRemovedRCOs(DList rco_list)
	{
		DList eliminated_co_list = new DList();
		//  first figure out which cos are affected
		DList co_list = gatherCOsSupportedByRCOs(rco_list);
		Enumeration iterator = co_list.elements();
		while (iterator.hasMoreElements() )
		{
			CompositeObject co = (CompositeObject)iterator.nextElement();
			//  now calculate whether the slated-for-removal crcos are supporting ros or not
			DList no_longer_supporting_rcos = Util.setIntersection(rco_list, co.getSupportAtoms());
			if ((co.getSupportAtoms().size() - no_longer_supporting_rcos.size()) < 2 )
			{
				no_longer_supporting_rcos = co.getSupportAtoms();
				eliminated_co_list.add(co);
			}
			else
			{
				DList remaining_supporting_rcos = Util.setDifference(co.getSupportAtoms(), no_longer_supporting_rcos);
				CompositeObject existing_co = returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos);
				if ( (existing_co != null) && (existing_co != co) )
				{	//  kill co
					no_longer_supporting_rcos = co.getSupportAtoms();
					eliminated_co_list.add(co);
				}
			}
			co.eliminateSelfSupportRoleFromSomeSupportROs(no_longer_supporting_rcos);  //  erases rufobjectsupportrole's
			// Unlike the moved case, the removed supports are also taken out of the support list.
			co.removeSupportAtoms(no_longer_supporting_rcos);
		}
		DebugOutput.println(" eliminated " + eliminated_co_list.size() + " COs");
		s.printRawList(eliminated_co_list);
		return eliminated_co_list;
	}
	/**
	 * Each composite object appears once however many of the objects support it; objects without
	 * support roles add nothing.
	 */
	public DList gatherCOsSupportedByRCOs(DList rco_list)
	{
		DList co_list = new DList();
		Enumeration iterator = rco_list.elements();
		while (iterator.hasMoreElements() )
		{
			RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
			OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
			if (cosr_roles != null)  //  if not, do nothing
			{
				Enumeration iterator2 = cosr_roles.elements();
				while (iterator2.hasMoreElements() )
				{
					RufObjectSupportRole cosr = (RufObjectSupportRole)iterator2.nextElement();
					CompositeObject co = (CompositeObject)cosr.getSupportedObject();
					if(!co_list.contains(co))  co_list.add(co);
				}
			}
		}
		return co_list;
	}
	/**
	 * rco_list must be non-empty because of at(0), and it is sorted in place. Only the first
	 * object's selectables are searched, since any composite object with exactly these supports
	 * must be among them. A match needs the same objects in the same id order.
	 */
	public CompositeObject returnExistingCompositeObjectRepresentingObjects(DList rco_list)
	{
		RufConcreteObject first_selected_rco = (RufConcreteObject)(rco_list.at(0));
		CompositeObject co_to_returnQ;
		boolean composite_exists_already_p = false;
		Sorting.sort(rco_list, PPDRoot.ms_ppdid_comparator);
		Enumeration iterator = first_selected_rco.getSelectables().elements();
		while (iterator.hasMoreElements() )
		{
			RufObject ro = (RufObject)iterator.nextElement();
			if (ro instanceof CompositeObject)
			{
				if (rco_list.equals(((CompositeObject)ro).getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects()))
				{
					co_to_returnQ = (CompositeObject)ro;
					return co_to_returnQ;
				}
			}
		}
		return null;
	}
	/**
	 * Null or empty lists do nothing. With a null operation the composite objects are still
	 * detached, but no undo edit is recorded.
	 */
	public void nullifyCOs(DList dl_objects, AbstractOperation ao_myoperation)
	{
		if (dl_objects != null)
		{
			if(dl_objects.size() > 0)
			{
				DList COsToEliminate = gatherCOsSupportedByRCOs(dl_objects);
				Enumeration iterator = COsToEliminate.elements();
				while (iterator.hasMoreElements() )
				{
					CompositeObject co = (CompositeObject)iterator.nextElement();
					co.eliminateSelfSupportRoleFromSomeSupportROs(co.getSupportAtoms());
				}
				if (ao_myoperation!=null)
					ao_myoperation.addStateChangeEdit(new RemoveCOOperation(COsToEliminate, this));
			}
		}
	}
	public void nullifyCO(CompositeObject co)
	{
		co.eliminateSelfSupportRoleFromSupportAtoms();
	}
	/**
	 * Reverse of nullifyCO: support roles are registered again and each support makes the
	 * composite object selectable again.
	 */
	public void readdCO(CompositeObject co)
	{
		co.tellSupportAtomsAboutTheirSupportRoles();
		Enumeration iterator = co.getSupportAtomsSupportL().elements();
		// finally, allow the supporting ros to select the composite object
		while (iterator.hasMoreElements() )
			((RufConcreteObject)iterator.nextElement()).addSelectable(co);
	}
	/**
	 * Used to set the multipliers used by stretch operations.
	 */
	public void setxymult(int x, int y)
	{
		m_i_xmultiplier = x;
		m_i_ymultiplier = y;
	}
	/**
	 * Gets x multiplier used by stretch operations.
	 */
	public int getXMult()
	{
		return m_i_xmultiplier;
	}
	/**
	 * Gets y multiplier used by stretch operations.
	 */
	public int getYMult()
	{
		return m_i_ymultiplier;
	}
	/**
	 * Sets the manager that records the undoable edits.
	 */
	public void setUndoEditAdmin(is0_UndoEditAdmin uea)
	{
		m_UndoEditAdmin_myEditManager = uea;
	}
	/**
	 * Replaces the display objects with the given items, turning
	 * bitmaps into selectable bitmap objects.
	 */
	public void acceptDisplayItems(String buffer_name, DList dl_items)
	{
		DebugOutput.println("accepting items");
		DList dl_newItems = new DList();
		Enumeration iterator = dl_items.elements();
		while (iterator.hasMoreElements() )
		{
			Object obj = iterator.nextElement();
			// Every item is removed from display. Bitmaps become self-selectable BitmapObjects
			// with a transparent background, other concrete objects are kept, and anything else is
			// dropped.
			m_interactionPane_myPane.removeDisplayObject((IPPDRoot)obj);
			if (obj instanceof Bitmap)
			{
				BitmapObject bmo = new BitmapObject((Bitmap)obj);
				bmo.setSelfSelectable(true);
				bmo.getBitmap().setBackgroundTransparent(true);
				bmo.getBitmap().makeBackgroundTransparent();
				dl_newItems.add(bmo);
			}
			else
			{
				if (obj instanceof RufConcreteObject)
				{
					((RufConcreteObject)obj).setSelfSelectable(true);
					dl_newItems.add(obj);
				}
			}
		}
		// Replaces the whole display list, clears the selection, then pushes the image to the
		// remote side if one is set up.
		m_interactionPane_myPane.setDisplayObjects(dl_newItems);
		setSelections(null);
		handleRemote();
	}
	/**
	 * Converts pasted bitmaps into bitmap objects and
	 * selects them.
	 */
	public void acceptPastedItems(DList dl_pasted)
	{
		Enumeration iterator = dl_pasted.elements();
		BitmapObject bmo = null;
		IPPDRoot aRoot;
		while (iterator.hasMoreElements() )
		{
			aRoot = (IPPDRoot)iterator.nextElement();
			// Only raw Bitmaps are wrapped; other pasted objects stay as they are.
			if(aRoot instanceof Bitmap)
			{
				bmo = new BitmapObject((Bitmap)aRoot);
				m_displayPanel_myPanel.removeSelection(aRoot);
				m_interactionPane_myPane.removeDisplayObject(aRoot, true);
				m_interactionPane_myPane.addDisplayObject(bmo, true);
				addSelection(bmo);
			}
		}
		m_displayPanel_myPanel.repaint();
		handleRemote();
	}
	/**
	 * Calculate Earth Movers Distance between two segmented parts of a sketched object.
	 * Currently does nothing.
	 */
	public void calcEMD()
	{
	}
	public DList breakSingleBackgroundBitmapObjectIntoConnectedComponents(BitmapObject orig_bitmap_object)
	{
		DList returnedBitmapObjects = new DList();
		// Null input gives null, not an empty list.
		if (orig_bitmap_object == null) return null;
		DebugOutput.println(" at A...");
		Bitmap orig_bitmap = orig_bitmap_object.getBitmap();
		try
		{
			Viewer.showActivityIndicator();
			DebugOutput.println("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
			Viewer.showActivity("Masking");
			DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(2);
			Enumeration iterator = connected_component_bitmaps.elements();
			Viewer.showActivity("BitmapObject");
			while (iterator.hasMoreElements() )
			{
				Bitmap bitmap = (Bitmap)iterator.nextElement();
				BitmapObject bo = new BitmapObject(bitmap);
				bo.setSelfSelectable(true);
				bo.getBitmap().setBackgroundTransparent(true);
				returnedBitmapObjects.add(bo);
			}
		}
		finally
		{
			Viewer.hideActivityIndicator();
		}
		return returnedBitmapObjects;
	}
	/**
	 * Breaks the selected bitmap objects into connected components,
	 * clusters them and groups them into text lines and word groups,
	 * building composite objects for the groups.
	 */
	public void structureSelectedObjects()
	{
		DebugOutput.println(" in structureSelectedObjects...");
		DList dl_selected_objects_list = m_displayPanel_myPanel.getSelections();
		try
		{
			// An empty selection returns at once, but the finally block still hides the indicator
			// and deselects.
			if (dl_selected_objects_list == null || dl_selected_objects_list.size() < 1)
				return;
			// A copy: several selected objects come as the panel's live list, which empties as they
			// leave the display.
			dl_selected_objects_list = (DList)dl_selected_objects_list.clone();
			// The selection leaves the display. Non-bitmaps are put back and dropped from the
			// list; bitmaps are made transparent and later replaced by their connected components.
			m_interactionPane_myPane.removeDisplayObjects(dl_selected_objects_list, false);
			// first detach the selected objects from their composite objects
			nullifyCOs(dl_selected_objects_list, null);
			Enumeration iterator = dl_selected_objects_list.elements();
			while (iterator.hasMoreElements() )
			{
				RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
				if (!(rco instanceof BitmapObject))
				{
					m_interactionPane_myPane.addDisplayObject(rco);
					dl_selected_objects_list.remove(rco);
				}
				else
				{
					BitmapObject bo = (BitmapObject)rco;
					if (!bo.getBitmap().isBackgroundTransparent())
						bo.getBitmap().makeBackgroundTransparent();
				}
			}
			Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(dl_selected_objects_list);
			Viewer.showActivityIndicator();
			Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
			DebugOutput.println("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
			Viewer.showActivity("Masking");
			DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
			Viewer.showActivity("Dusting");
			connected_component_bitmaps =
			VoronoiRidgeSegment.filterOutDustBitmaps(connected_component_bitmaps);
			iterator = connected_component_bitmaps.elements();
			Viewer.showActivity("BitmapObject");
			DList bos = new DList();
			while (iterator.hasMoreElements() )
			{
				Bitmap bitmap = (Bitmap)iterator.nextElement();
				BitmapObject bo = new BitmapObject(bitmap);
				bos.add(bo);
				bo.setSelfSelectable(true);
				m_interactionPane_myPane.addDisplayObject(bo); // show the ripped bitmaps
			}
			DList boss = BitmapObject.filterOutlierSizeBitmapObjects(bos);
			Viewer.showActivity("Ridges");
			VoronoiRidgeSegment.setOrWeightingFactor(5.0f);
			DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss);
			// vrs and bos are read from VoronoiRidgeSegment's static fields after the call, not
			// from its return value.
			vrs = VoronoiRidgeSegment.vrss;
			bos = VoronoiRidgeSegment.boss;
			DList cass = VoronoiRidgeSegment.cass;
			db_vrss = vrs;
			Viewer.showActivity("consolidating links");
			BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);
			Viewer.showActivity("Clusters");
			SimpleCluster.setClusterRule(SimpleCluster.SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE);
			SimpleBitmapObjectProximityCluster root_cluster = (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss);
			// Without a cluster tree nothing is grouped; the finally block still deselects.
			if (root_cluster == null)	return;
			Viewer.showActivity("grouping clusters");
			DList sc = root_cluster.returnDescendentsSortedByScore();
			// Clusters are kept by score with 0.8, then by stability with 0.2.
			DList sc0802 = SimpleCluster.pruneClustersByStability(SimpleCluster.pruneClustersByScore(sc, 0.8f), 0.2f);
			DList bors = BORiver.makeBORiversFromClusters(sc0802);
			db_bors = (DList)bors.clone();
			DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
			db_borps = (DList)borps.clone();
			DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
			db_bors2 = (DList)bors2.clone();
			DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2);
			// mop up small contained bos
			BORiver.mopUpContainedBOs(bors3);
			db_bors3 = (DList)bors3.clone();
			// Pair finding and merging run again, each time on the previous result.
			DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
			DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
			DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4);
			DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
			DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5);
			DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6);
			// The db_ statics keep every intermediate list after the call returns.
			db_boss = boss;
			db_sc = sc;
			db_sc0802 = sc0802;

			db_borps = borps;
			db_bors2 = bors2;
			db_bors3 = bors3;
			db_borps3 = borps3;
			db_bors = bors;
			db_bors4 = bors4;
			db_bors5 = bors5;
			db_borps5 = borps5;
			db_bors6 = bors6;
			db_wgrs = wgrs;
			DList composite_object_list = new DList();
			Viewer.showActivity("resulting structures");
			DList all_groups = Util.append(bors6, wgrs);
			iterator = all_groups.elements();
			while (iterator.hasMoreElements() )
			{
				BORiver bor = (BORiver)iterator.nextElement();
				// One composite object is made per text line and per word group, and each support
				// gets it as selectable.
				CompositeObject composite_object =
				new CompositeObject(bor.getMemberBOs(), true);
				composite_object_list.add(composite_object);
				Enumeration iterator2 = composite_object.getSupportAtoms().elements();
				while (iterator2.hasMoreElements() )
				{
					RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
					rco.addSelectable(composite_object);
				}
			}
			m_interactionPane_myPane.repaintTheDisplayPanelYouTurkey();
		}
		finally
		{
			Viewer.hideActivityIndicator();
			// Runs on every exit, so the selection is always cleared afterwards.
			deSelectObjects();
		}
	}
	/**
	 * **************** LISTENERS *****************
	 * The following are listeners that wrap
	 * interaction with gui objects.
	 *************************************************
	 */
	/**
	 * If the SelectButton is clicked then this listener
	 * does everything to it as well as calls methods of
	 * the controller to cooperate.
	 */
	ActionListener defaultActionListener =
	new ActionListener()
	{public void actionPerformed(ActionEvent e)
		{
			if(m_PenStroke_potentialSelectStroke != null)
			{
				unShowButtons();
				// The undo object is built first, so its before state still contains the lasso
				// stroke.
				NewPathSelect pso = getPathSelectObject();
				m_interactionPane_myPane.removeDisplayObject(m_PenStroke_potentialSelectStroke);
				m_interactionPane_myPane.repaintTheDisplayPanelYouTurkey();
				m_b_selectShowing = false;
				doEncircleSelection(selectPolygon);
				// Without a selection nothing is recorded. Otherwise the operation gets the after
				// state, the split originals and the composite objects detached from them.
				if(m_displayPanel_myPanel.getSelections() != null)
				{
					pso.afterClones
					(
						(DList)m_displayPanel_myPanel.getSelections().clone(),
						(DList)m_interactionPane_myPane.getDisplayObjects().clone()
					);
					pso.addSplits(confirmedSplit);
					nullifyCOs(confirmedSplit, pso);
					setOperationMode(ms_i_PATHSELECTMODE);
					m_UndoEditAdmin_myEditManager.addEditableOperation(pso);
				}
			}
			else
			{
				DebugOutput.println("Error:  SelectButton activated while no PenStroke exists.");
			}

		}
	};
	/**
	 * This alternate button listener is used for the
	 * smarter looking select.
	 */
	ActionListener smartSelectionListener =
	new ActionListener()
	{public void actionPerformed(ActionEvent e)
		{
			if(m_PenStroke_potentialSelectStroke != null)
			{
				unShowButtons();
				NewPathSelect pso = getPathSelectObject();
				m_interactionPane_myPane.removeDisplayObject(m_PenStroke_potentialSelectStroke);
				m_interactionPane_myPane.repaintTheDisplayPanelYouTurkey();
				m_b_selectShowing = false;
				doSmartEncircleSelection(selectPolygon);
				if(m_displayPanel_myPanel.getSelections() != null)
				{
					pso.afterClones
					(
						(DList)m_displayPanel_myPanel.getSelections().clone(),
						(DList)m_interactionPane_myPane.getDisplayObjects().clone()
					);
					pso.addSplits(confirmedSplit);
					nullifyCOs(confirmedSplit, pso);
					setOperationMode(ms_i_PATHSELECTMODE);
					m_UndoEditAdmin_myEditManager.addEditableOperation(pso);
				}
			}
			else
			{
				DebugOutput.println("Error:  SelectButton activated while no PenStroke exists.");
			}

		}
	};
	/**
	 * Objects found near the last clicked dot.
	 */
	DList dl_objects;
	//**************** DEPENDENT LISTENERS ****************
	public void engagePathTester()
	{
		IWApplicationCustom app = (IWApplicationCustom)m_interactionPane_myPane.getInteractionWindow();
		app.disEngageCustomizer(m_is0_Customizer);
		app.engageCustomizer(new PT_Customizer(m_interactionPane_myPane));
		DebugOutput.println("engaged PT");
	}
	public void engageModedVersion()
	{
	}
	public void startDrawPath(PenPoint p)
	{
		if(buttonsShowing()) unShowButtons();
		//  convert window coordinates to image coordinates
		p.setX(p.getXf()/getZoom());
		p.setY(p.getYf()/getZoom());
		((is0_ChainedMouseMotionDrawListener)m_mousedragger).setZoom(getZoom());
		((is0_ChainedMouseMotionDrawListener)m_mousedragger).startPath(p);
	}
	/**
	 * If user depresses mouse and moves then
	 * translation operation begins.  A quick second
	 * press deselects and starts drawing instead.
	 * @param p PenPoint
	 */
	public void startTranslatePath(PenPoint p)
	{
		if(buttonsShowing()) unShowButtons();
		hideRotateScaleDragRectangle();
		// A press within 75 ms of the last setTime call is taken as a quick second click: it
		// clears the selection and draws instead of translating.
		if((System.currentTimeMillis() - lastTime) < 75L )
		{
			deSelectObjects();
			switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
			// deSelectObjects already switched to draw base mode, which replaced m_mousedragger
			// with a draw listener, so the cast in startDrawPath holds.
			startDrawPath(p);
			return;
		}
		// m_mousedragger is the translate listener only in select base mode, and the casts below
		// depend on that.
		setOperationMode(ms_i_TRANSLATEOBJECTMODE);
		((is0_ChainedMouseMotionTranslateListener)m_mousedragger).setZoom(getZoom());
		((is0_ChainedMouseMotionTranslateListener)m_mousedragger).startPath(p);
	}
	public void startZoomPath(int x, int y)
	{
		zoomMotionListener = new is0_CustomZoomMouseMotionListener(this);
		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(zoomMotionListener);
		zoomMotionListener.setZoom(getZoom());
		zoomMotionListener.startPath(new PenPoint(x, y));
	}
	public void endZoomPath()
	{
		// Ensure both motion and command listener removed
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(zoomMotionListener);
		m_displayPanel_myPanel.getMouseListener().removeBeforeListener(zoomListener);
		PenPath pp = zoomMotionListener.getPath();
		m_interactionPane_myPane.removeDisplayObject(pp);
		//  window rectangle covered by the zoom path
		BoundingBox bbox = pp.getBoundingBox();
		// The image bounding box is turned back into window pixels by multiplying by the zoom and
		// truncating to int.
		int window_ul_x = (int)(bbox.getBoundingBoxUpperLeftX()*getZoom());
		int window_ul_y = (int)(bbox.getBoundingBoxUpperLeftY()*getZoom());
		int window_width = (int)(bbox.getWidth()*getZoom());
		int window_height = (int)(bbox.getHeight()*getZoom());
		Rectangle rectangle = new Rectangle(window_ul_x, window_ul_y, window_width, window_height);
		executeZoom(rectangle);
		m_is0_Customizer.m_JB_zoom.setBackground(Color.lightGray);
	}
	public void executeZoom(Rectangle rectangle)
	{
		// Rectangles of 3 pixels or less in either dimension are ignored: a 10 by 1 image box at
		// zoom 2 becomes 20 by 2 and does not zoom.
		if((rectangle.height > 3) && (rectangle.width > 3))  m_interactionPane_myPane.setZoom(rectangle);
	}
	/**
	 * Decides, based on the length of the drawn
	 * path, whether it is handled as a dot or a stroke.
	 * @param e MouseEvent to get X and Y location
	 */
	public boolean analyzePath(MouseEvent e)
	{
		PenPath thePath = ((is0_ChainedMouseMotionDrawListener)m_mousedragger).getPath();
		// Paths under 4 units are treated as dots and longer ones as strokes; the result is always
		// true.
		if ( thePath.getPathLength() < ms_f_SELECTIONCUTOFF)
			analyzeDot(thePath);
		else
			analyzeStroke(thePath, e);
		return true;
	}
	/**
	 * As named this handles dots and possibility
	 * of bitmap selects etc..
	 * @param myPath PenPath being analyzed
	 */
	public void analyzeDot(PenPath myPath)
	{
		Point p = myPath.getCentroid();
		// A second tap within 500 ms of the last setTime call, with nothing selected, always
		// becomes a dot; the search for an object under the point is skipped.
		if ( (System.currentTimeMillis() - lastTime) < 500L
				&& m_displayPanel_myPanel.getSelections() == null)
		{
			m_displayPanel_myPanel.getInteractionPane().removeDisplayObject(myPath);
			PenDot pDot = new PenDot(new PenPoint(p));
			m_interactionPane_myPane.addDisplayObject(pDot);
			setOperationMode(ms_i_DRAWOBJECTMODE);
			setDrawnObject(pDot);
			return;
		}
		// The centroid is in image coordinates because startDrawPath divided by zoom, while
		// selectables takes window coordinates; at zoom 2 a centroid of (50, 30) is looked up at
		// (100, 60).
		int abs_x = (int)(p.getXf()*getZoom());
		int abs_y = (int)(p.getYf()*getZoom());
		dl_objects = new DList();
		m_displayPanel_myPanel.getInteractionPane().removeDisplayObject(myPath);
		if (myPath.getPathLength() <= ms_f_SELECTIONCUTOFF)
		{
			IPPDRoot aRoot = m_displayPanel_myPanel.getInteractionPane().selectables
				(
					abs_x,
					abs_y,
					m_displayPanel_myPanel.getSelectionDistance(),
					dl_objects
				);
			if (aRoot != null)
			{
				if (!(aRoot instanceof BitmapObject))
				{
					addObject(aRoot);
					return;
				}
				else
				{
					Bitmap bitmap = ((BitmapObject)aRoot).getBitmap();
					if(checkBitmap(bitmap, p))
					{
						addObject(aRoot);
						return;
					}
					else if(dl_objects.size() > 1) 
						if(addObject(findAnother(dl_objects, aRoot, p))) return;
				}
			}
		}
		
		// unShowButtons sets the select-showing flag when it took the Select button down, so the
		// tap that dismissed the button leaves no dot; the flag is cleared right after either way.
		if(getselectShowing() == false)
		{
			//  create and add a dot
			PenDot pDot = new PenDot(new PenPoint(p));
			m_interactionPane_myPane.addDisplayObject(pDot);
			setOperationMode(ms_i_DRAWOBJECTMODE);
			setDrawnObject(pDot);
		}
		unsetSelectShowing();
	}
	/**
	 * Turns the path into a stroke and offers the
	 * select button if the path is closed.
	 * @param e MouseEvent to get X and Y location
	 */
	public void analyzeStroke(PenPath thePath, MouseEvent e)
	{
		m_interactionPane_myPane.removeDisplayObject(thePath);
		// Gaps are filled with a 10 unit parameter before the stroke is built, while isClosed is
		// tested on the unfilled path.
		PenPath filledPath = thePath.fillGapsToEnsureMinPointDistance(10.0f);
		PenStroke ps = new PenStroke(filledPath);
		// A closed path offers the Select button but is still added as a stroke; the Select
		// listeners take it off display when the button is pressed.
		if (thePath.isClosed())
		{
			showSelectButton(e.getX(), e.getY(), ps);
		}
		m_interactionPane_myPane.addDisplayObject(ps);
		m_displayPanel_myPanel.repaint();
		unsetSelectShowing();
		setOperationMode(ms_i_DRAWOBJECTMODE);
		setDrawnObject(ps);
	}
	public void analyzeGestureWithSelections(PenPath thePath)
	{}
	/**
	 * Selects the given object.
	 * @return false if aRoot is null, true otherwise
	 */
	private boolean addObject(IPPDRoot aRoot)
	{
		if(aRoot == null) return false;
		addSelection(aRoot);
		showPopupButton();
		unsetSelectShowing();
		m_displayPanel_myPanel.repaint();
		setOperationMode(ms_i_SELECTOBJECTMODE);
		setDrawnObject(aRoot);
		return true;
	}
	/**
	 * Finds an object other than previous.  Bitmap objects
	 * only count if p hits one of their opaque pixels.
	 */
	private IPPDRoot findAnother(DList dl_objects, IPPDRoot previous, Point p)
	{
		Enumeration iterator = dl_objects.elements();
		while(iterator.hasMoreElements())
		{
			Object o = iterator.nextElement();
			// Returns the first non-bitmap other than previous, or the first bitmap hit at p; null
			// when there is none.
			if(o != previous)
			{
				if (o instanceof BitmapObject)
				{
					Bitmap bitmap = ((BitmapObject)o).getBitmap();
					if(checkBitmap(bitmap, p)) return (IPPDRoot)o;
				}
				else return (IPPDRoot)o;
			}
		}
		return null;
	}
	/**
	 * True if p lies on a non-transparent pixel of the
	 * bitmap's highlight image.
	 */
	public static boolean checkBitmap(Bitmap bitmap, Point p)
	{
		float ul_x = bitmap.getHighlightBoundingBoxUpperLeftX();
		float ul_y = bitmap.getHighlightBoundingBoxUpperLeftY();
		// The lower-right edge is pulled in by one pixel before the containment test.
		float lr_x = bitmap.getHighlightBoundingBoxLowerRightX()-1;
		float lr_y = bitmap.getHighlightBoundingBoxLowerRightY()-1;
		if(Geometry.rectContainsPoint(ul_x, ul_y, lr_x, lr_y, p.getXf(), p.getYf()))
		{
			Image jigl_image = bitmap.getJiglHighlightImage();
			// The pixel offset from the upper-left corner is truncated: upper-left (10, 20) and
			// point (15.7, 22.2) read pixel (5, 2). Any non-zero alpha counts as a hit.
			if(((AlphaColorImage2)jigl_image).getAlpha((int)(p.getXf()-ul_x), (int)(p.getYf()-ul_y)) != 0) return true;
		}
		return false;
	}
	/**
	 * Used to switch the base mode and the current
	 * mouse listeners.  After check, new listeners
	 * are added and the older ones removed.
	 * @param newMode new base mode to switch to
	 */
	public void switchBaseMode(int newMode)
	{
		// Switching to the current mode does nothing. Otherwise only the current mode decides, so
		// any different newMode toggles between draw and select base mode. The old listeners are
		// removed before the new ones are prepended.
		if(m_i_baseMode == newMode) return;
		m_displayPanel_myPanel.getMouseListener().removeBeforeListener(m_mouseclicker);
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(m_mousedragger);
		if(m_i_baseMode == ms_i_DRAWOBJECTBASEMODE)
		{
			DebugOutput.println("Switching mode");
			m_i_baseMode = ms_i_SELECTOBJECTBASEMODE;
			m_mouseclicker = new is0_ChainedMouseSelectListener(this);
			m_mousedragger = new is0_ChainedMouseMotionTranslateListener(this);
			m_displayPanel_myPanel.getMouseListener().prependBeforeListener(m_mouseclicker);
			m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(m_mousedragger);
		}
		else if(m_i_baseMode == ms_i_SELECTOBJECTBASEMODE)
		{
			// Leaving select mode takes down any buttons left on the panel.
			unShowButtons();
			m_i_baseMode = ms_i_DRAWOBJECTBASEMODE;
			m_mouseclicker = new is0_ChainedMouseDrawListener(this);
			m_mousedragger = new is0_ChainedMouseMotionDrawListener (this);
			m_displayPanel_myPanel.getMouseListener().prependBeforeListener(m_mouseclicker);
			m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(m_mousedragger);
		}
	}
	/**
	 * Called if drag occurs, determines if drag starts
	 * on a handle of the rotate/scale drag rectangle or
	 * on one of the selected objects.
	 */
	public IPPDRoot initialPositionOnSelection(int x, int y)
	{
		// Handles and getClosestObjectToXY work in image coordinates, while selectables below
		// takes the raw window coordinates. m_rsdr_Rect is non-null only while something is
		// selected, so this expects a selection.
		int abs_x = (int)(x/getZoom());
		int abs_y = (int)(y/getZoom());
		// see if drag starts on selection rect
		RotateScaleDragRectangle.RSDragRectangleElement handle = m_rsdr_Rect.getHandleUnderLocation(abs_x, abs_y);
		if(handle != null)
		{
			// Kept for startRotateScaleDrag and the drag updates; performRotateScaleDrag clears
			// it, so every drag must pass through here again.
			m_rotate_scale_handle = handle;
			return handle.getRSDR();
		}	//  otherwise translation
		DList dl_otherObjects = new DList();
		IPPDRoot rootObject = m_interactionPane_myPane.selectables(x, y,
			m_displayPanel_myPanel.getSelectionDistance(), dl_otherObjects);
		DList selections = m_displayPanel_myPanel.getSelections();
		// The nearest hit replaces selectables' own pick; a drag that starts on an object that is
		// not selected returns null and so is not a translate.
		rootObject = getClosestObjectToXY(abs_x, abs_y, dl_otherObjects);
		if(rootObject != null && selections.contains(rootObject)) return rootObject;
		return null;
	}
	/**
	 * Sorts the list by distance to (x, y) and returns the
	 * closest object that is hit.
	 */
	public IPPDRoot getClosestObjectToXY(final int x, final int y, DList dl_otherObjects)
	{
		// Sorted nearest first. A non-bitmap wins as soon as it is reached; a bitmap wins only
		// when the point hits an opaque pixel.
		Sorting.sort(dl_otherObjects, new IPPDRootComparer(x, y));
		Enumeration iterator = dl_otherObjects.elements();
		while(iterator.hasMoreElements())
		{
			Object o = iterator.nextElement();
			if (o instanceof BitmapObject)
			{
				if(checkBitmap(((BitmapObject)o).getBitmap(), new PenPoint(x, y))) 
				return (IPPDRoot)o;
			}
			else return (IPPDRoot)o;
		}
		return null;
	}
	protected class IPPDRootComparer implements BinaryPredicate
	{
		int i_x;
		int i_y;
		public IPPDRootComparer(int x, int y)
		{
			i_x = x; i_y = y;
		}
		public boolean execute(Object o1, Object o2)
		{
			// Strict less-than sorts by ascending distance.
			if ( ((IPPDRoot)o1).distanceTo(i_x, i_y) < ((IPPDRoot)o2).distanceTo(i_x, i_y))
				return true;
			else
				return false;
		}
	}
	/**
	 * Checks the path as given by the translate motion listener.
	 * If the length of the path is basically negligable then a
	 * cycle selection (or deselect) operation is chosen.
	 */
	public void checkForShortTranslate(IPPDRoot m_ppdroot)
	{
		PenPath p = ((is0_ChainedMouseMotionTranslateListener)m_mousedragger).getPath();
		updateRotateScaleDragRectangle();
		// A translate path under 4 units counts as a click. cycleSelections always returns true,
		// so it always becomes a cycle-selection operation.
		if (p.getPathLength() < ms_f_SELECTIONCUTOFF)
		{
			if (cycleSelections((RufConcreteObject)m_ppdroot)) setOperationMode(ms_i_CYCLESELECTIONS);
			else                                        setOperationMode(ms_i_DESELECTMODE);
		}
	}
	/**
	 * Unless a rotate/scale handle lies under the point, starts
	 * a select path with temporary select listeners.
	 */
	public void switchModeAnalyze(int i_x, int i_y)
	{
		float f_x = i_x/getZoom();
		float f_y = i_y/getZoom();
		RotateScaleDragRectangle.RSDragRectangleElement rsdre = null;
		if (m_rsdr_Rect != null)
			rsdre = m_rsdr_Rect.getHandleUnderLocation(f_x, f_y);
		// With a handle under the point, nothing is started here.
		if (rsdre == null)
		{
			IPPDRoot aRoot = m_interactionPane_myPane.getNearestSelectable
				(f_x, f_y, m_displayPanel_myPanel.getSelectionDistance());
			unShowButtons();
			is0_ChainedMotionListenerSelect selectMotionListener = new is0_ChainedMotionListenerSelect(this);
			is0_ChainedMouseListenerSelect selectMouseListener = new is0_ChainedMouseListenerSelect(this, selectMotionListener, aRoot);
			// The temporary select listeners are prepended ahead of the base-mode listeners.
			m_displayPanel_myPanel.getMouseListener().prependBeforeListener(selectMouseListener);
			m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(selectMotionListener);
			selectMotionListener.startPath(new PenPoint(f_x, f_y));
			m_displayPanel_myPanel.repaint();
		}
	}
	/**
	 * Removes the listeners stored in DList
	 */
	public void removeRegisteredListeners()
	{
		// Removes them only from the mouse listener chain, then empties the list.
		Enumeration iterator = m_dl_listenersToRemove.elements();
		while (iterator.hasMoreElements()  )
		{
			m_displayPanel_myPanel.getMouseListener().removeBeforeListener((ChainedListener)iterator.nextElement());
		}
		m_dl_listenersToRemove.clear();
	}
	/**
	 * Used to register listeners for removal at
	 * a later time.
	 */
	public void registerListenerToRemove(ChainedMouseListener cl)
	{
		m_dl_listenersToRemove.add(cl);
	}
	/**
	 * Used to accept a zoom request.  Adds a listener
	 * so that a zoom path can be drawn.
	 */
	public void zoomToRegion()
	{
		setOperationMode(ms_i_DEFAULTMODE);
		m_is0_Customizer.m_JB_zoom.setBackground(Color.pink);
		zoomListener = new is0_CustomZoomMouseListener(this);
		m_displayPanel_myPanel.getMouseListener().prependBeforeListener(zoomListener);
	}
	/**
	 * Displays all objects on the current image.
	 */
	public void fitDisplay()
	{
		m_interactionPane_myPane.setZoomToFit(m_interactionPane_myPane.getDisplayObjects());
	}
	public void editTextTag(RufObject ro)
	{
		String metadata_text = null;
		MetadataObject mdo = null;
		SimpleTextEntry ste;
		MetadataObject existing_text_tag_mdo = null;
		// find out if this object has a text tag already
		OrderedSet metadata_relation_set = ro.getRelationsOfType("MetadataLink");
		existing_text_tag_mdo = MetadataObject.getMetadataObjectOfType(ro, 0);
		metadata_text = MetadataObject.getTextTagString(ro);
		if (metadata_text != null)
		{
			DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
			ste = new SimpleTextEntry("Edit Text Tag", true, metadata_text);
		}
		else
		{
			ste = new SimpleTextEntry("Edit Text Tag", true);
		}
		ste.setVisible(true);
		// Cancelling the dialog leaves the object unchanged.
		if (!ste.wasOkClose())
			return;
		metadata_text = ste.getText();
		DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);
		if (existing_text_tag_mdo != null)
		{
			existing_text_tag_mdo.setMetadataString(metadata_text);
		}
		else
		{
			mdo = new MetadataObject(0, metadata_text);
			MetadataLink mdl = new MetadataLink(ro, mdo);
			ro.addRelation(mdl);
		}
	}
	public void editHyperlink(RufObject ro)
	{
		String metadata_text = null;
		MetadataObject mdo = null;
		SimpleTextEntry ste;
		MetadataObject existing_hyperlink_mdo = null;
		// find out if this object has a hyperlink already
		OrderedSet metadata_relation_set = ro.getRelationsOfType("MetadataLink");
		existing_hyperlink_mdo = MetadataObject.getMetadataObjectOfType(ro, 1);
		metadata_text = MetadataObject.getHyperlinkTextString(ro);
		if (metadata_text != null)
		{
			DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
			ste = new SimpleTextEntry("Edit Hyperlink", true, metadata_text);
		}
		else
		{
			ste = new SimpleTextEntry("Edit Hyperlink", true);
		}
		ste.setVisible(true);
		if (!ste.wasOkClose())
			return;
		metadata_text = ste.getText();
		DebugOutput.println("ste: "+ste.toString()+" text: "+metadata_text);
		if (existing_hyperlink_mdo != null)
		{
			existing_hyperlink_mdo.setMetadataString(metadata_text);
		}
		else
		{
			mdo = new MetadataObject(1, metadata_text);
			MetadataLink mdl = new MetadataLink(ro, mdo);
			ro.addRelation(mdl);
		}
	}
	RemoteDrawAfterListener m_remoteAfterListener = null;
	RemoteServer m_remoteServer = null;
	public void hostSetup()
	{
		m_remoteAfterListener = new RemoteDrawAfterListener();
		m_remoteServer = new RemoteServer(m_remoteAfterListener, m_interactionPane_myPane);
		m_remoteServer.registerWithNameServiceToHost();
		// The remote listener joins the after chain of the mouse listener.
		m_displayPanel_myPanel.getMouseListener().prependAfterListener(m_remoteAfterListener);
	}
	public void remoteConnect()
	{
		m_remoteAfterListener = new RemoteDrawAfterListener();
		m_remoteServer = new RemoteServer(m_remoteAfterListener, m_interactionPane_myPane);
		m_remoteServer.findNameServiceToCall();
		m_displayPanel_myPanel.getMouseListener().prependAfterListener(m_remoteAfterListener);
	}
	public void handleRemote()
	{
		// Does nothing until hostSetup or remoteConnect has created a server.
		if (m_remoteServer != null)
		m_remoteServer.updateLocalImage();
	}
}
