/*
 * Turns pen input on a display panel into drawing, lasso selection, rotate/scale/stretch and
 * translate edits, undo records and CompositeObject groupings. A drawn path becomes a dot or a
 * stroke; a lasso becomes a polygon, and getEnclosedObjects sorts the objects it touches into
 * whole selections and split candidates, which the encircle-selection methods then select or cut.
 * Each selection change recolours the toolbar and rebuilds the rotate/scale drag rectangle around
 * the selection. Callers set an operation mode before createUndoableObject, which records the
 * matching operation and then builds or dissolves composites through buildCOs. Mouse handling
 * works by prepending and removing chained listeners on the panel, and several helpers cast the
 * current drag listener to the type the active mode installed.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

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
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.AbstractOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.CycleSelectionOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.DeselectOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.DrawOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.NewPathSelect;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.RemoveCOOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.RemoveOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.RotateOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.ScaleOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.SelectOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.StretchOperation;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.operation.TranslateOperation;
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
   Link up PPDObjects and selection decisions here
   */
public class is0_Controller extends Controller {
	/**
	 * Paths shorter than this are treated as a dot in analyzePath and as a click in
	 * checkForShortTranslate. The selection cutoff reuses it, so cleanUpSelect ignores lassos
	 * shorter than 4 units.
	 */
	public static final float ms_f_SHORTLINECUTOFF = 4;
	public static final float ms_f_SELECTIONCUTOFF = ms_f_SHORTLINECUTOFF;
	
	/**
	 * The constructor passes this to the display panel. It is later read back from the panel as
	 * the hit radius in initialPositionOnSelection and switchModeAnalyze.
	 */
	public static final float ms_f_INKSCRIBESELECTDISTANCE = 20;
	
	/**
	 * Operation-mode codes are stored by setOperationMode and read only by the switch in
	 * createUndoableObject, which uses them to pick the undo operation to record. DEFAULTMODE and
	 * PATHSELECTMODE have no case there, so recording in either mode adds nothing.
	 */
	public static final int ms_i_DEFAULTMODE = -1;
	
	public static final int ms_i_DRAWOBJECTMODE = 0;
	public static final int ms_i_SELECTOBJECTMODE = 1;
	public static final int ms_i_PATHSELECTMODE = 2;
	public static final int ms_i_TRANSLATEOBJECTMODE = 3;
	public static final int ms_i_DESELECTMODE = 4;
	public static final int ms_i_ROTATEOBJECTMODE = 5;
	public static final int ms_i_STRETCHOBJECTMODE = 6;
	public static final int ms_i_SCALEOBJECTMODE = 7;
	public static final int ms_i_REMOVEOBJECTMODE = 8;
	public static final int ms_i_CYCLESELECTIONS = 9;
	
	/**
	 * Base-mode codes are passed to switchBaseMode on every selection change: the select value
	 * whenever something is selected, the draw value when the selection becomes empty.
	 */
	public static final int ms_i_DRAWOBJECTBASEMODE = 0;
	public static final int ms_i_SELECTOBJECTBASEMODE = 1;
	
	private int m_i_operationMode;
	private int m_i_baseMode = ms_i_DRAWOBJECTBASEMODE;
	
	public void switchBaseMode(int newMode) {

    }

	protected InteractionPane m_interactionPane_myPane;

	protected DisplayPanel m_displayPanel_myPanel;

	protected is0_Customizer m_is0_Customizer;

	/**
	 * Toolbar background shown while nothing is selected. setToolBar replaces it with the
	 * toolbar's own background, so deselecting restores the toolbar's original look instead of
	 * gray.
	 */
	protected Color m_noSelectColor = Color.gray;
	protected Color m_selectColor = Color.green;

	protected PenPath m_penPath;

	protected boolean m_b_selectShowing = false;
	/**
	 * The lasso stroke being considered for selection, set by showSelectButton or by the
	 * two-argument doSmartEncircleSelection. Both select-button listeners refuse to act while it
	 * is null, and they remove it from the display before selecting.
	 */
	protected PenStroke m_PenStroke_potentialSelectStroke;
	/**
	 * True while the select button or the '+' button is placed on the panel. startDrawPath and
	 * startTranslatePath consult it to clear buttons before a new gesture.
	 */
	protected boolean m_b_anyButtonShowing = false;

	protected JButton m_JButton_selectButton = new JButton("Select");

	protected JButton m_JButton_popupButton = new JButton("+");

	protected JPopupMenu m_JPopup_menu = new JPopupMenu();

	/**
	 * Objects enclosed by the last lasso. showSelectButton replaces this list only when the lasso
	 * enclosed at least one object, so an empty lasso leaves the previous list in place.
	 */
	protected DList m_DList_potentialSelections = new DList();

	protected BoundingBox selectionBbox;
	protected JToolBar m_toolBar;

	protected DList m_DList_cloneOfDisplayObjects = null; 
	
    /**
     * Partition filled by getEnclosedObjects. The no-split list holds objects selected whole
     * (bounding box fully inside, or a PenDot inside); the split list holds strokes and ICutCopy
     * objects that cross the polygon and must be cut. The encircle-selection methods read both
     * lists, so getEnclosedObjects must run first for the same polygon.
     */
    protected DList m_DL_noSplit = new DList();
    protected DList m_DL_split = new DList();
    /**
     * Lasso polygon set by showSelectButton and doEncircleSelection. cutPenStroke2 and the
     * select-button listeners read this field instead of taking a parameter, so it must already
     * hold the polygon being applied.
     */
    protected Polygon selectPolygon = null;

	/**
	 * Must be set through setUndoEditAdmin before any gesture records an operation, because
	 * createUndoableObject, cleanUpSelect and the select listeners call it without a null check.
	 */
	public is0_UndoEditAdmin m_UndoEditAdmin_myEditManager;

	/**
	 * Last drawn or picked object, set by setDrawnObject. It is handed to DrawOperation or
	 * SelectOperation when createUndoableObject runs in those modes.
	 */
	protected IPPDRoot  m_PPDR_lastDrawnObject; 

	/**
	 * Chooses between the plain and smart lasso paths. switchSelectionMode flips it together with
	 * the select button's listener, and the two-argument doSmartEncircleSelection checks it.
	 */
	private boolean m_smartSelectMode = false;

	/**
	 * Snapshot of the selection taken by deSelectObjects and cycleSelections. DeselectOperation,
	 * RemoveOperation and CycleSelectionOperation receive it so they can restore the selection
	 * that existed before the change.
	 */
	protected DList m_DList_selectionClone;

	/**
	 * Active click and drag listeners. switchToDrawMode and switchToEditMode replace them.
	 * startDrawPath, startTranslatePath, analyzePath and checkForShortTranslate cast
	 * m_mousedragger to the draw or translate listener type, so each must be called only while the
	 * matching mode is installed.
	 */
	protected ChainedMouseMotionListener m_mousedragger;
	protected ChainedMouseListener m_mouseclicker;

	protected is0_CustomZoomMouseMotionListener zoomMotionListener = null;
	protected is0_CustomZoomMouseListener zoomListener = null;
	
	/**
	 * Mouse listeners queued by registerListenerToRemove. removeRegisteredListeners detaches every
	 * one of them from the panel and empties the list.
	 */
	protected DList m_dl_listenersToRemove = new DList();

	/**
	 * Must be called before any selection change, since addSelection, deSelectObjects,
	 * setSelections and removeSelection all call setBackground on m_toolBar.
	 */
	public void setToolBar(JToolBar myBar) {
		m_toolBar = myBar;
		m_noSelectColor = m_toolBar.getBackground();
	}

	public void setMotionAndDrawListener(ChainedMouseMotionListener m,ChainedMouseListener d) {
		m_mousedragger = m;
		m_mouseclicker = d;
	}

	/**
	 * Registers itself as the pane's controller, sets the selection distance, and installs an
	 * is0_ViewerHack at the pane's current zoom. It also fixes the Bitmap processing type and
	 * starts the select button on defaultActionListener, which matches m_smartSelectMode being
	 * false. All five popup items share one is0_PopupListener.
	 */
	public is0_Controller(InteractionPane interaction_pane, is0_Customizer customizer) {
		m_interactionPane_myPane = interaction_pane;
		m_interactionPane_myPane.setController(this);
		m_displayPanel_myPanel = interaction_pane.getDisplayPanel();
		m_displayPanel_myPanel.setSelectionDistance(ms_f_INKSCRIBESELECTDISTANCE);
		
		is0_ViewerHack hackedViewer = new is0_ViewerHack(m_displayPanel_myPanel);
		hackedViewer.setZoom(m_interactionPane_myPane.getZoom());
		m_displayPanel_myPanel.setGraphicsViewer(hackedViewer);

		m_is0_Customizer = customizer;
		Bitmap.setDefaultImageProcessingType(Bitmap.STANDARD_PROCESSING1);

		m_JButton_selectButton.addActionListener(defaultActionListener);
		m_JButton_selectButton.setOpaque(false);
		
		// The '+' button removes itself from the panel and opens the popup menu at its own
		// position, so the menu appears exactly where the button was.
		m_JButton_popupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
				m_displayPanel_myPanel.remove(m_JButton_popupButton);
				m_displayPanel_myPanel.repaint();
				showPopupMenu(m_JButton_popupButton.getLocation().x,m_JButton_popupButton.getLocation().y);
			}
		});

		m_JButton_popupButton.setOpaque(false);

		is0_PopupListener myListener = 
			new is0_PopupListener(this,m_displayPanel_myPanel);

		JMenuItem rotate  = new JMenuItem("Rotate"); 
		rotate.addActionListener(myListener);
		m_JPopup_menu.add(rotate);
		JMenuItem stretch = new JMenuItem("Stretch");
		stretch.addActionListener(myListener);
		m_JPopup_menu.add(stretch);
		JMenuItem scale   = new JMenuItem("Scale"); 
		scale.addActionListener(myListener);
		m_JPopup_menu.add(scale);
		JMenuItem remove  = new JMenuItem("Remove");
		remove.addActionListener(myListener);
		m_JPopup_menu.add(remove);

		JMenuItem emdItem = new JMenuItem("CalcEMD");
		emdItem.addActionListener(myListener);
		m_JPopup_menu.add(emdItem);
	}

	/**
	 * Any mode other than ms_i_DRAWOBJECTMODE selects smart selection. Both listeners are removed
	 * before one is added back, so repeated calls never leave two listeners attached and each
	 * button click runs exactly one selection path.
	 */
	public void switchSelectionMode(int mode) {
		if (mode == ms_i_DRAWOBJECTMODE) {
			m_JButton_selectButton.removeActionListener(smartSelectionListener);
			m_JButton_selectButton.removeActionListener(defaultActionListener);
			m_JButton_selectButton.addActionListener(defaultActionListener);
			m_smartSelectMode = false;
		}
		else {
			m_JButton_selectButton.removeActionListener(defaultActionListener);
			m_JButton_selectButton.removeActionListener(smartSelectionListener);
			m_JButton_selectButton.addActionListener(smartSelectionListener);
			m_smartSelectMode = true;
		}
	}

	/**
	 * Builds the undo record for a lasso selection from copies of the current selections (null
	 * when there are none) and the display objects, taken before the selection changes. The drag
	 * rectangle is taken off the display during the copy so the snapshot holds only drawing
	 * content, and is put back right after.
	 */
	public NewPathSelect getPathSelectObject() {
		DList selectionCopy = null;
		DList dispObjectCopy = null;
		if (m_displayPanel_myPanel.getSelections() != null) {
			selectionCopy = (DList)m_displayPanel_myPanel.getSelections().clone();
		}

		if (m_rsdr_Rect != null) {
			m_interactionPane_myPane.removeDisplayObject(m_rsdr_Rect);
		}
		
		dispObjectCopy = (DList)m_interactionPane_myPane.getDisplayObjects().clone();

		if (m_rsdr_Rect != null) {
			m_interactionPane_myPane.addDisplayObject(m_rsdr_Rect);
		}
		
		return new NewPathSelect(m_displayPanel_myPanel,this,selectionCopy,dispObjectCopy);
	}

	public DisplayPanel getPanel() {
		return m_displayPanel_myPanel;
	}

	public float getZoom() {
		return m_interactionPane_myPane.getZoom();
	}

	public void unsetSelectShowing() {
		m_b_selectShowing = false;
	}

	public boolean getselectShowing() {
		return m_b_selectShowing;
	}

	/**
	 * Stores the lasso stroke and turns its path into the polygon. The 70x35 select button is
	 * placed at (x, y) only when the polygon encloses at least one object; otherwise the call only
	 * repaints. As a side effect it fills the split and no-split lists that the button's listener
	 * later consumes.
	 */
	public void showSelectButton(int x, int y, PenStroke myStroke) {
		m_PenStroke_potentialSelectStroke = myStroke;

		// compute the enclosed objects and keep them as the potential selections
		Path p = m_PenStroke_potentialSelectStroke.getPath();
		selectPolygon = new Polygon(p);

		DList DList_selectableObjects = getEnclosedObjects(selectPolygon);

		if (DList_selectableObjects.size() > 0) {
			m_DList_potentialSelections = DList_selectableObjects;
			m_displayPanel_myPanel.add(m_JButton_selectButton);

			m_JButton_selectButton.setSize(70,35);
			m_JButton_selectButton.setLocation(x, y);

			m_b_anyButtonShowing = true;
		}
		m_displayPanel_myPanel.repaint();
	}

	/**
	 * Checks every filtered display object that is a RufConcreteObject and returns all objects
	 * touched by the polygon, while also rebuilding the split and no-split lists from scratch.
	 * Thread priority is raised for the scan and restored in the finally block, even when the scan
	 * throws.
	 */
	public DList getEnclosedObjects(Polygon selectPolygon) {
		
		DList displayObjects = m_interactionPane_myPane.filterDList(
				m_interactionPane_myPane.getDisplayObjects());
				
		m_DL_noSplit = new DList();
		m_DL_split   = new DList();

		int i_currentPriority = Util.maxOutThisThreadPriority();

		try {

			// if the polygon encloses an object totally, it goes to the no-split list;
			// otherwise see which display objects could be split

			DList returnObjects = new DList();
			DList elementsToReinsert = new DList();

			Enumeration iterator = displayObjects.elements();

			while (iterator.hasMoreElements()) {
					// check enclosure of every member in the layer
					// add to returnObjects accordingly
				IPPDRoot o = (IPPDRoot)iterator.nextElement();
				if (o instanceof RufConcreteObject) {
					RufConcreteObject anObject = (RufConcreteObject)o;

					// A bounding box lying wholly inside the polygon means the object is selected
					// whole, with no cutting and no point tests.
					if (selectPolygon.polygonEnclosesBBox_p(anObject.getBoundingBox())) {
						returnObjects.add(anObject);
						m_DL_noSplit.add(anObject);
					}

					else if (anObject.isPartlyIn(selectPolygon.getBoundingBox()) != 0) {
						// A stroke becomes a split candidate as soon as one of its path points
						// lies inside the polygon. For example, a stroke with 3 of its 20 points
						// inside goes to the split list, and the scan stops at the first inside
						// point.
						if (anObject instanceof PenStroke) {
							// see if there's a point within it
							Enumeration enumerator = ((PenStroke)anObject).getPath().elements();
							boolean select = false;
							while (enumerator.hasMoreElements() && !select) {
								if (selectPolygon.polygonEnclosesPoint_p((PenPoint)enumerator.nextElement())) {
									select = true;
									break;
								}
							}
							if (select) {
								returnObjects.add(anObject);
								m_DL_split.add(anObject);
							}
						}
						else if (anObject instanceof PenDot) {
							if (selectPolygon.polygonEnclosesPoint_p(((PenDot)anObject).getPoint())) {
								returnObjects.add(anObject);
								m_DL_noSplit.add(anObject);
							}
						}
						else if (anObject instanceof ICutCopy) {
							
							returnObjects.add(anObject);
							m_DL_split.add(anObject);
						}

					}
				}
			}

			Enumeration enumerator2 = elementsToReinsert.elements();

			while (enumerator2.hasMoreElements()) {
				m_interactionPane_myPane.addDisplayObject((IPPDRoot)enumerator2.nextElement());
			}

			return returnObjects;
		}
		finally {
			Util.setThisThreadPriority(i_currentPriority);
		}
	}

	/**
	 * Smart path. When something must be cut, whole objects are selected first. Strokes then go
	 * through smartSplit, which merges short pieces by speed, and all other objects go through
	 * splitAndUpdate. confirmedSplit is reset so it lists only the originals replaced by this
	 * call. smartSplit ends in cutPenStroke2, which reads the selectPolygon field, so that field
	 * must hold this same polygon. With nothing to cut, the call falls back to
	 * doEncircleSelection.
	 */
	public void doSmartEncircleSelection(Polygon selectPolygon) {

		if (m_DL_split.size() > 0) {

			DebugOutput.println("Doing more intelligent selection");
			addSelections(m_DL_noSplit);
			Enumeration iterator = m_DL_split.elements();

			confirmedSplit = new DList();
			
			while (iterator.hasMoreElements()) {
				RufConcreteObject anObject = (RufConcreteObject)iterator.nextElement();
				if (anObject instanceof PenStroke) {
					smartSplit(anObject,selectPolygon,m_PenStroke_potentialSelectStroke);
				}
				else {
					splitAndUpdate(anObject,selectPolygon);
				}
			}
		}
		else doEncircleSelection(selectPolygon);

	}
	
	/**
	 * Records the stroke so smartSplit can read its drawing speed. Outside smart mode, or when
	 * nothing needs cutting, the call goes straight to plain encircle selection.
	 */
	public void doSmartEncircleSelection(Polygon selectPolygon,PenStroke m_selectStroke) {
		m_PenStroke_potentialSelectStroke = m_selectStroke;

		if ( !m_smartSelectMode ) {
			doEncircleSelection(selectPolygon);
			return;
		}


		if (m_DL_split.size() > 0) {
			doSmartEncircleSelection(selectPolygon);
		}
		else {
			doEncircleSelection(selectPolygon);
		}

	}

	/**
	 * Cuts the stroke at the polygon, then walks the pieces in order, keeping those long enough
	 * and merging the rest with their neighbours. For example, with a 200-long original, a 12-long
	 * piece is under 30 and is merged unless the lasso speed near it looks constrained, while a
	 * 40-long piece is kept because it passes both the 30 and the 20 (10%) limits. The original is
	 * replaced only when more than one piece survives; otherwise the whole stroke is selected.
	 */
	private void smartSplit(RufConcreteObject anObject,Polygon selectPolygon,PenStroke selectStroke) {
		DList finalStrokes = new DList();

		// Small generalization to allow split to handle pendots as well

		SpeedAttributedPath selectPathWithSpeed = new SpeedAttributedPath(selectStroke.getPath());
		if (anObject instanceof PenStroke) {
			PenStroke initialStroke = (PenStroke)anObject;
			DList cutUpPenStrokes = initialStroke.split(selectPolygon);

			if (cutUpPenStrokes.size() > 1) {

				Enumeration enumerator = cutUpPenStrokes.elements();

				IPPDRoot previous = null;
				while (enumerator.hasMoreElements()) {
					IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
					if (aRoot instanceof PenStroke) {
						PenStroke p = (PenStroke)aRoot;
						float pathLength = p.getPath().getPathLength();

						// A piece is kept when it is at least 30 long and at least 10% of the
						// original, or when the lasso's speed along the piece seems constrained.
						if (
								!((pathLength < 30) ||
										pathLength < 0.1 * initialStroke.getPath().getPathLength()) ||
										selectPathWithSpeed.speedSeemsConstrained(p.getPath())) {
							finalStrokes.add(p);
						}
						else {
							// short connector: merge it with its neighbours
							IPPDRoot next = null;
							// Taking the next piece here means the loop never visits it on its
							// own. previous is null for the first piece and next is null for the
							// last, and both are passed to mergeStrokes as they are.
							if (enumerator.hasMoreElements()) {
								next = (IPPDRoot)enumerator.nextElement();
							}
							PenStroke newP = PenStroke.mergeStrokes(previous,p,next);
							// The merged stroke replaces the previous piece in the result and
							// becomes previous for the following iteration through aRoot.
							finalStrokes.remove(previous);
							finalStrokes.add(newP);

							aRoot = newP;
						}
					}
					else if (aRoot instanceof PenDot) {
						// Dot pieces get only the speed test at the dot's point, with no length
						// test.
						PenDot p = (PenDot)aRoot;
						if (selectPathWithSpeed.speedSeemsConstrained(p.getPoint())) {
							finalStrokes.add(p);
						}
						else {
							IPPDRoot next = null;
							if (enumerator.hasMoreElements()) {
								next = (IPPDRoot)enumerator.nextElement();
							}
							PenStroke newP = PenStroke.mergeStrokes(previous,p,next);
							finalStrokes.remove(previous);
							finalStrokes.add(newP);

							aRoot = newP;
						}
					}

					previous = aRoot;
				}
			}
			// When the initial split gave one piece or none, finalStrokes stays empty, so the
			// original stroke is selected whole.
			if (finalStrokes.size() > 1) {
				confirmedSplit.add(anObject);
				m_interactionPane_myPane.removeDisplayObject(anObject);
				cutPenStroke2(finalStrokes);
			}
			else {
				addSelection(anObject);
			}
		}
		
	}

	/**
	 * Adds every piece to the display, but selects a stroke only when more than half of its path
	 * lies inside the selectPolygon field, and a dot only when its point is inside. A piece that
	 * is 40% enclosed is shown but stays unselected.
	 */
	private void cutPenStroke2(DList cutUpPenStrokes) {

		Enumeration enumerator = cutUpPenStrokes.elements();

		while (enumerator.hasMoreElements()) {
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			m_interactionPane_myPane.addDisplayObject(aRoot);
			if (aRoot instanceof PenStroke) {
				PenStroke p = (PenStroke)aRoot;
				if (p.getPath().fractionEnclosedByPolygon(selectPolygon) > 0.5) {
					addSelection(p);
				}
			}

			else if (aRoot instanceof PenDot) {
				if (selectPolygon.polygonEnclosesPoint_p(((PenDot)aRoot).getPoint())) {
					addSelection(aRoot);
				}
			}
		}


	}
	/**
	 * Plain lasso selection. It stores the polygon, selects the whole objects, cuts each split
	 * candidate through splitAndUpdate, and finally shows the '+' button at the selection.
	 * Resetting confirmedSplit keeps it limited to this call's replaced originals, which the
	 * listeners then hand to NewPathSelect and nullifyCOs.
	 */
	public void doEncircleSelection(Polygon selectPolygon) {
		this.selectPolygon = selectPolygon;
		addSelections(m_DL_noSplit);
		
		Enumeration iterator = m_DL_split.elements();

		confirmedSplit = new DList();
		
		while (iterator.hasMoreElements()) {
			RufConcreteObject anObject = (RufConcreteObject)iterator.nextElement();
			splitAndUpdate(anObject,selectPolygon);
		}

		showPopupButton();

	}
	
	/**
	 * Originals that were removed from the display and replaced by their pieces during the last
	 * encircle selection.
	 */
	private DList confirmedSplit = null;

	/**
	 * Unlike cutPenStroke2, a stroke piece is selected when its head point lies inside the
	 * polygon, regardless of how much of it is enclosed.
	 */
	private void cutPenStroke(DList cutUpPenStrokes,Polygon selectPolygon) {

		Enumeration enumerator = cutUpPenStrokes.elements();

		while (enumerator.hasMoreElements()) {
			IPPDRoot aRoot = (IPPDRoot)enumerator.nextElement();
			m_interactionPane_myPane.addDisplayObject(aRoot);
			if (aRoot instanceof PenStroke) {
				PenStroke p = (PenStroke)aRoot;
				if (selectPolygon.polygonEnclosesPoint_p(p.getPath().getHeadPoint())) {
					addSelection(p);
				}
			}

			else if (aRoot instanceof PenDot) {
				if (selectPolygon.polygonEnclosesPoint_p(((PenDot)aRoot).getPoint())) {
					addSelection(aRoot);
				}
			}
		}


	}

	/**
	 * A stroke that splits into more than one piece is replaced by its pieces; otherwise it is
	 * selected whole. A dot is selected only when it lies inside. A BitmapObject that is also
	 * ICutCopy is replaced by a clone with a transparent background, then cut with a bitmap built
	 * from the polygon, and every returned piece is added and selected. Thread priority is raised
	 * and restored in finally.
	 */
	private void splitAndUpdate(RufConcreteObject anObject,Polygon selectPolygon) {
		int i_currentPriority = Util.maxOutThisThreadPriority();

		try {

			if (anObject instanceof PenStroke) {
				DList cutUpPenStrokes = ((PenStroke)anObject).split(selectPolygon);


				if (cutUpPenStrokes.size() > 1) {
					confirmedSplit.add(anObject);
					m_interactionPane_myPane.removeDisplayObject(anObject);
					cutPenStroke(cutUpPenStrokes,selectPolygon);

				}
				else {
					addSelection(anObject);
				}
			}
			else
				if (anObject instanceof PenDot) {
					if (selectPolygon.polygonEnclosesPoint_p(((PenDot)anObject).getPoint())) {
						addSelection(anObject);
					}
				}
				else
					if ((anObject instanceof ICutCopy) && (anObject instanceof BitmapObject)) {

						// The clone, not the original, is cut. The original leaves the display and
						// is recorded in confirmedSplit only when the cut returns pieces; if the
						// cut returns null, the clone stays displayed and unselected.
						BitmapObject bmp = (BitmapObject )((BitmapObject)anObject).clone();
						
						bmp.getBitmap().m_b_backgroundTransparent = true;

						m_interactionPane_myPane.removeDisplayObject(anObject);
						m_interactionPane_myPane.addDisplayObject(bmp);

						DList dl_someItems = bmp.cut( new Bitmap(selectPolygon,true, m_interactionPane_myPane));

						if (dl_someItems != null) {

							m_interactionPane_myPane.addDisplayObjects(dl_someItems,false);
							confirmedSplit.add(anObject);
							Enumeration iterator = dl_someItems.elements();
							while (iterator.hasMoreElements()) {
								Object objtemp = iterator.nextElement();
								// Null entries in the cut result are skipped rather than selected.
								if (objtemp != null) {
									addSelection((IPPDRoot)objtemp);
								}
							}

						}

					}
		}
		finally {
			Util.setThisThreadPriority(i_currentPriority);
		}
	}
	
	
	
	/**
	 * The rectangle drawn around the current selection is null when nothing is selected. The
	 * handle field is the handle found under the last press, and the listener is the one added
	 * during a drag. The multipliers are values handed to StretchOperation through setxymult.
	 */
	private RotateScaleDragRectangle m_rsdr_Rect = null;
	private RotateScaleDragRectangle.RSDragRectangleElement m_rotate_scale_handle = null;
	private is0_ChainedMotionRSDListener m_rsdrListener = null;
	private int m_i_xmultiplier;
	private int m_i_ymultiplier;

	/**
	 * Only takes the rectangle off the display; the field keeps its value, so the next update
	 * removes it again before rebuilding.
	 */
	public void hideRotateScaleDragRectangle() {
		if (m_rsdr_Rect != null) {
			m_interactionPane_myPane.removeDisplayObject(m_rsdr_Rect);
		}
	}
	
	/**
	 * Rebuilds the rectangle from the current selection on every call: the old one is removed and
	 * a new one added, or the field is set to null when nothing is selected. Every selection
	 * change calls this so the handles follow the selection.
	 */
	public void updateRotateScaleDragRectangle() {
		
		if (m_rsdr_Rect != null)  {
			m_interactionPane_myPane.removeDisplayObject(m_rsdr_Rect);
		}
		
		if (m_displayPanel_myPanel.getSelections() == null) {
			m_rsdr_Rect = null;
		} else {
			m_rsdr_Rect = new RotateScaleDragRectangle(m_displayPanel_myPanel.getSelections());
			m_interactionPane_myPane.addDisplayObject(m_rsdr_Rect);
		}
	}

	/**
	 * Begins a drag on the handle that initialPositionOnSelection stored, so both the rectangle
	 * and that handle must be non-null. Circle handles keep the press in window coordinates and
	 * pivot on the selection's default centre. Box handles keep the press in image coordinates and
	 * anchor on getStretchCenter. The motion listener prepended here is removed in
	 * performRotateScaleDrag.
	 */
	public void startRotateScaleDrag(int window_x, int window_y) {
		// Window coordinates become image coordinates by dividing by zoom; for example, window x
		// 300 at zoom 1.5 gives image x 200.
		float image_x = window_x / m_displayPanel_myPanel.getZoom();
		float image_y = window_y / m_displayPanel_myPanel.getZoom();
		m_rsdr_Rect.m_initial_x = m_rsdr_Rect.getX();
		m_rsdr_Rect.m_initial_y = m_rsdr_Rect.getY();
		m_rsdr_Rect.m_initial_hheight = m_rsdr_Rect.getHheight();
		m_rsdr_Rect.m_initial_hwidth = m_rsdr_Rect.getHwidth();
		
		// roles 8 and 9 are the rotate handles
		if ((m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_L_CIRCLE) ||
				(m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_R_CIRCLE)) {
			m_displayPanel_myPanel.setLastX(window_x);
			m_displayPanel_myPanel.setLastY(window_y);
			
			// set the rotation pivot center
			m_displayPanel_myPanel.setCenter(((BoundingBox)m_displayPanel_myPanel.getSelectionsBox()).getDefaultPivotCenter());
			
			setOperationMode(ms_i_ROTATEOBJECTMODE);
		} else {
			m_displayPanel_myPanel.setLastX((int) image_x);
			m_displayPanel_myPanel.setLastY((int) image_y);
			// set the center to the boundingbox edge or middle depending upon the role of m_rotate_scale_handle
			Point stretch_center = getStretchCenter();
			m_displayPanel_myPanel.setCenter(stretch_center);
			setOperationMode(ms_i_STRETCHOBJECTMODE);
		}


		m_rsdrListener = new is0_ChainedMotionRSDListener(this);
		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(m_rsdrListener);
		
	}

	/**
	 * The anchor lies on the edge opposite the dragged handle: top handles use Y + hheight, bottom
	 * handles Y − hheight, left handles X + hwidth, and right handles X − hwidth. For example, TL
	 * with centre (100,50), hwidth 40 and hheight 20 gives the anchor (140,70). Middle handles get
	 * -999 on the axis they do not stretch, and the caller forces that axis's factor to 1. Roles
	 * not listed leave 0.
	 */
	private Point getStretchCenter() {
		float f_xPoint = 0;
		float f_yPoint = 0;
		
		// determine which y coordinate - the center, upper, or lower of the rectangle
		switch (m_rotate_scale_handle.getRole()) {
			case RotateScaleDragRectangle.ROLE_TL_BOX:
			case RotateScaleDragRectangle.ROLE_TM_BOX:
			case RotateScaleDragRectangle.ROLE_TR_BOX:
					f_yPoint = m_rsdr_Rect.getY() + m_rsdr_Rect.getHheight();
				break;
			case RotateScaleDragRectangle.ROLE_LM_BOX:
			case RotateScaleDragRectangle.ROLE_RM_BOX:
					f_yPoint = -999; // preferably infinity
				break;
			case RotateScaleDragRectangle.ROLE_BL_BOX:
			case RotateScaleDragRectangle.ROLE_BM_BOX:
			case RotateScaleDragRectangle.ROLE_BR_BOX:
					f_yPoint = m_rsdr_Rect.getY() - m_rsdr_Rect.getHheight();
				break;
		}
		
		// determine which x coordinate - the center, upper, or lower of the rectangle
		switch (m_rotate_scale_handle.getRole()) {
			case RotateScaleDragRectangle.ROLE_TL_BOX:
			case RotateScaleDragRectangle.ROLE_BL_BOX:
			case RotateScaleDragRectangle.ROLE_LM_BOX:
					f_xPoint = m_rsdr_Rect.getX() + m_rsdr_Rect.getHwidth();
				break;
			case RotateScaleDragRectangle.ROLE_TM_BOX:
			case RotateScaleDragRectangle.ROLE_BM_BOX:
					f_xPoint = -999; // ideally infinity
				break;
			case RotateScaleDragRectangle.ROLE_TR_BOX:
			case RotateScaleDragRectangle.ROLE_BR_BOX:
			case RotateScaleDragRectangle.ROLE_RM_BOX:
					f_xPoint = m_rsdr_Rect.getX() - m_rsdr_Rect.getHwidth();
				break;
		}
		
	    return new Point(f_xPoint, f_yPoint);
	}

	/**
	 * Finishes the drag. Circle handles rotate the selections from the window point. Box handles
	 * compute each factor as the distance from the anchor now divided by the distance at the
	 * press: with anchor x 100, press at 150 and release at 200, xsf = 100 / 50 = 2. Corner
	 * handles use the smaller factor for both axes so proportions are kept, and edge handles fix
	 * the other axis to 1.
	 */
	public void performRotateScaleDrag(int window_x, int window_y) {
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(m_rsdrListener);

	    if ((m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_L_CIRCLE) ||
	    	(m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_R_CIRCLE)) {
	    		m_displayPanel_myPanel.rotateSelections(window_x, window_y);
	    		m_displayPanel_myPanel.repaint();
	    } else {
		    float image_x = window_x / m_displayPanel_myPanel.getZoom();
			float image_y = window_y / m_displayPanel_myPanel.getZoom();
			
			float xsf = Math.abs(image_x - m_displayPanel_myPanel.getCenter().getXf()) / 
				Math.abs(m_displayPanel_myPanel.getLastX() - m_displayPanel_myPanel.getCenter().getXf());
			float ysf = Math.abs(image_y - m_displayPanel_myPanel.getCenter().getYf()) / 
				Math.abs(m_displayPanel_myPanel.getLastY() - m_displayPanel_myPanel.getCenter().getYf());
			
			// set the corresponding multiplier to 1 if only a stretch in the x or y dimension is to be performed
			switch (m_rotate_scale_handle.getRole()) {
				case RotateScaleDragRectangle.ROLE_BM_BOX:
				case RotateScaleDragRectangle.ROLE_TM_BOX:
					xsf = 1;
					break;
				case RotateScaleDragRectangle.ROLE_LM_BOX:
				case RotateScaleDragRectangle.ROLE_RM_BOX:
					ysf = 1;
					break;
				case RotateScaleDragRectangle.ROLE_TL_BOX:
				case RotateScaleDragRectangle.ROLE_TR_BOX:
				case RotateScaleDragRectangle.ROLE_BL_BOX:
				case RotateScaleDragRectangle.ROLE_BR_BOX:
					// find the smaller multiplier and set that to be equal to it
					xsf = ysf = Math.min(xsf,ysf);
					break;
			}
			
			// stretch dimension x with the x-multiplier and y with the y-multiplier about the center
			Enumeration iterator = m_displayPanel_myPanel.getSelections().elements();
			while (iterator.hasMoreElements()) {
				Object o = iterator.nextElement();
				// Only selected objects implementing IStretch change size; any other selected
				// objects are left as they are.
				if (o instanceof IStretch) {
					((IStretch)o).stretch(xsf,ysf,m_displayPanel_myPanel.getCenter());
				}
			}
	    }

	    m_displayPanel_myPanel.repaint();
	    
	    // set the rotate_scale_handle equal to null to prepare for the next stretch
	    m_rotate_scale_handle = null;
	}

	/**
	 * Live feedback during a drag: only the rectangle turns or stretches, never the selections
	 * themselves. Circle handles set the rectangle's orientation from atan2 between the pointer
	 * and the rectangle centre, with the sign chosen per side. For example, with the R circle and
	 * the pointer at (150,50) around centre (100,50), atan2(0,50) gives 0. Box handles use the
	 * same factor rules as performRotateScaleDrag.
	 */
	public void updateRotateScaleDragRectangles(int window_x, int window_y) {
		float image_x = window_x / m_displayPanel_myPanel.getZoom();
		float image_y = window_y / m_displayPanel_myPanel.getZoom();
		
		float xsf = Math.abs(image_x - m_displayPanel_myPanel.getCenter().getXf()) / 
			Math.abs(m_displayPanel_myPanel.getLastX() - m_displayPanel_myPanel.getCenter().getXf());
		float ysf = Math.abs(image_y - m_displayPanel_myPanel.getCenter().getYf()) / 
			Math.abs(m_displayPanel_myPanel.getLastY() - m_displayPanel_myPanel.getCenter().getYf());
			
		RotateScaleDragRectangle rsdr = m_rsdr_Rect;
		RotateScaleDragRectangle handle_rsdr = m_rotate_scale_handle.getRSDR();
		if ((m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_L_CIRCLE) ||
		    	(m_rotate_scale_handle.getRole() == RotateScaleDragRectangle.ROLE_R_CIRCLE)) {
			
			switch (m_rotate_scale_handle.getRole()) {
				case RotateScaleDragRectangle.ROLE_L_CIRCLE:
					float or = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x);
					rsdr.setOr(or);
					rsdr.positionRSDragRectangleElements();
					break;
				case RotateScaleDragRectangle.ROLE_R_CIRCLE:
					float or2 = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX());
					rsdr.setOr(or2);
					rsdr.positionRSDragRectangleElements();
					break;
				case RotateScaleDragRectangle.ROLE_T_CIRCLE:	
					float or3 = Fmath.atan2(image_y - handle_rsdr.getY(), handle_rsdr.getX() - image_x) + ((float) Math.PI /2);
					rsdr.setOr(or3);
					rsdr.positionRSDragRectangleElements();
					break;
				case RotateScaleDragRectangle.ROLE_B_CIRCLE:
					float or4 = Fmath.atan2(handle_rsdr.getY() - image_y, image_x - handle_rsdr.getX()) + ((float) Math.PI /2);
					rsdr.setOr(or4);
					rsdr.positionRSDragRectangleElements();
					break;
			}
		} else {
			switch (m_rotate_scale_handle.getRole()) {
				case RotateScaleDragRectangle.ROLE_BM_BOX:
				case RotateScaleDragRectangle.ROLE_TM_BOX:
					xsf = 1;
					break;
				case RotateScaleDragRectangle.ROLE_LM_BOX:
				case RotateScaleDragRectangle.ROLE_RM_BOX:
					ysf = 1;
					break;
				case RotateScaleDragRectangle.ROLE_TL_BOX:
				case RotateScaleDragRectangle.ROLE_TR_BOX:
				case RotateScaleDragRectangle.ROLE_BL_BOX:
				case RotateScaleDragRectangle.ROLE_BR_BOX:
					// find the smaller multiplier and set that to be equal to it
					xsf = ysf = Math.min(xsf,ysf);
					break;
				default: DebugOutput.println("no box type recognized");
			}
		
			m_rsdr_Rect.stretch(xsf,ysf,m_displayPanel_myPanel.getCenter());
		
			
			m_rsdr_Rect.positionRSDragRectangleElements();
		}
		m_displayPanel_myPanel.repaint();
	}

	/**
	 * A null argument is ignored. Otherwise the toolbar turns the select colour, the object joins
	 * the panel selection, the rectangle is rebuilt and the base mode switches to select.
	 */
	public void addSelection(IPPDRoot aRoot) {
		if (aRoot != null) {
			m_toolBar.setBackground(m_selectColor);
			m_displayPanel_myPanel.addSelection(aRoot);
			updateRotateScaleDragRectangle();
			switchBaseMode(ms_i_SELECTOBJECTBASEMODE);
		}
	}
	
	/**
	 * A null or empty list changes nothing, not even the toolbar colour.
	 */
	public void addSelections(DList newones) {

		if (newones != null) {
			if (newones.size() > 0) {
				m_toolBar.setBackground(m_selectColor);
		
				m_displayPanel_myPanel.addSelections(newones);
				updateRotateScaleDragRectangle();
		
				switchBaseMode(ms_i_SELECTOBJECTBASEMODE);
			}
		}

	}

	/**
	 * Snapshots the current selection (an empty list when there is none) before clearing it, so a
	 * later DeselectOperation or RemoveOperation can restore it. It then resets the colour, the
	 * rectangle and the base mode.
	 */
	public void deSelectObjects() {
		if (m_displayPanel_myPanel.getSelections() != null) {
			m_DList_selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		}
		else {
			m_DList_selectionClone = new DList();
		}
		m_displayPanel_myPanel.setSelection(null);
		m_toolBar.setBackground(m_noSelectColor);
		updateRotateScaleDragRectangle();
		
		switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
	}

	/**
	 * Colour and base mode follow whatever the panel reports after the set, so passing null
	 * returns to the no-selection look and draw mode.
	 */
	public void setSelections(DList selections) {
		m_displayPanel_myPanel.setSelections(selections);
		if (m_displayPanel_myPanel.getSelections() != null) {
			m_toolBar.setBackground(m_selectColor);
			switchBaseMode(ms_i_SELECTOBJECTBASEMODE);
		}
		else {
			m_toolBar.setBackground(m_noSelectColor);
			switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
		}
		updateRotateScaleDragRectangle();
	}

	/**
	 * Colour and base mode revert only when the panel reports no selection after the removal.
	 */
	public void removeSelection(IPPDRoot selected) {
		m_displayPanel_myPanel.removeSelection(selected);
		if (m_displayPanel_myPanel.getSelections() == null) {
			m_toolBar.setBackground(m_noSelectColor);
			switchBaseMode(ms_i_DRAWOBJECTBASEMODE);
		}
		updateRotateScaleDragRectangle();
	}

	/**
	 * Marks the object self-selectable, snapshots the selection (the panel must have a non-null
	 * selection), and asks the object for its next selection option. A one-element option is
	 * passed over by asking once more. A non-empty result becomes the selection and returns true.
	 * An empty one clears the selection, hides the buttons and returns false.
	 */
	public boolean cycleSelections(RufConcreteObject rco) {

		rco.setSelfSelectable(true);

		m_DList_selectionClone= (DList)m_displayPanel_myPanel.getSelections().clone();
		DList newSelections = rco.getNextSelectionOption();
		if (newSelections.size() == 1) { //hit the maximum
			newSelections = rco.getNextSelectionOption();
		}
		if (newSelections.size() > 0) {
			setSelections(newSelections);
			return true;
		}
		else {
			deSelectObjects();
			unShowButtons();
		}
		return false;
	}

	/**
	 * The selection is copied before deSelectObjects clears it, so the cut buffer receives what
	 * was selected.
	 */
	public void copyObjects() {
		
		
		if (m_displayPanel_myPanel.getSelections() == null) {
			return;
		}
		DList selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		deSelectObjects();

		m_interactionPane_myPane.setCutBuffer(selectionClone);
	}

	/**
	 * Same order as copyObjects, but the copy is handed to the pane's cut instead of stored
	 * directly.
	 */
	public void cutObjects() {
		if (m_displayPanel_myPanel.getSelections() == null) {
			return;
		}
		DList selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		deSelectObjects();
		m_interactionPane_myPane.cut(selectionClone);
	}

	/**
	 * After paste, the panel's selection must be non-null because it is cloned without a check. It
	 * is cleared and set again through setSelections so the toolbar colour, base mode and
	 * rectangle match the pasted objects.
	 */
	public void pasteObjects() {
		if (InteractionPane.getCutBuffer() == null) {
			return;
		}
		m_interactionPane_myPane.paste(InteractionPane.getCutBuffer());
		DList selectionClone = (DList)m_displayPanel_myPanel.getSelections().clone();
		deSelectObjects();
		setSelections(selectionClone);
	}

	/**
	 * Removes the selected objects from the display first and only then clears the selection,
	 * which also resets the colour and the rectangle.
	 */
	public void deleteSelectedObjects() {
		if (m_displayPanel_myPanel.getSelections() != null) {
			m_interactionPane_myPane.removeDisplayObjects(m_displayPanel_myPanel.getSelections(),true);
			setSelections(null);
		}
	}

	/**
	 * Records in m_b_selectShowing whether the select button was still on the panel, then removes
	 * every child component, including both buttons, and hides the popup menu.
	 */
	public void unShowButtons() {
		Component [] cps = m_displayPanel_myPanel.getComponents();
		m_b_selectShowing = false;
		for (int i = 0;i < cps.length;i++) {
			if (cps[i] == m_JButton_selectButton) {
				m_b_selectShowing = true;
			}
		}

		m_displayPanel_myPanel.removeAll();
		if (m_JPopup_menu.isVisible()) {
			m_JPopup_menu.setVisible(false);
		}
		m_b_anyButtonShowing = false;

		m_displayPanel_myPanel.repaint();

	}

	public boolean buttonsShowing() {
		return m_b_anyButtonShowing;
	}
	/**
	 * Places the '+' button at the selection's right edge and top edge, scaled into window
	 * coordinates. For example, a bounding box with lower-right x 120 and upper-left y 40 at zoom
	 * 2 puts the button at (240,80). With no selection, the buttons are only hidden.
	 */
	public void showPopupButton() {
		
		unShowButtons();
		if (m_displayPanel_myPanel.getSelections() != null) {
			// The '+' button goes at the upper right of the selections.
			BoundingBox bbox = getCompositeBoundingBox();
			m_displayPanel_myPanel.add(m_JButton_popupButton);
			m_JButton_popupButton.setSize(45, 25);
			m_JButton_popupButton.setLocation((int) (bbox.getBoundingBoxLowerRightX() * getZoom()),
				(int) (bbox.getBoundingBoxUpperLeftY() * getZoom()));
			m_b_anyButtonShowing = true;
			m_displayPanel_myPanel.repaint();
		}
	}

	public void showPopupMenu(int x,int y) {
		m_JPopup_menu.show(m_displayPanel_myPanel, x, y);
	}

	public BoundingBox getCompositeBoundingBox() {
		return (BoundingBox)m_displayPanel_myPanel.getSelectionsBoxCopy();
	}

	public void setOperationMode(int mode) {
		m_i_operationMode = mode;
	}

	public void setDrawnObject(IPPDRoot aRoot) {
		m_PPDR_lastDrawnObject = aRoot;
	}

	/**
	 * Records one undo operation chosen by m_i_operationMode, so the caller must set the gesture's
	 * mode beforehand. The arguments are the drag start and end; translate records the difference,
	 * so (10,20) to (35,15) gives (25,-5). Translate, rotate, stretch and scale also go through
	 * buildCOs, while remove nullifies composites over the pre-removal snapshot.
	 */
	public void createUndoableObject(int x1,int y1,int x2, int y2) {
		DebugOutput.println("Check mode for undoobject creation");
		switch (m_i_operationMode) {
			case (ms_i_DRAWOBJECTMODE) :
				DebugOutput.println("Creating draw object");
				m_UndoEditAdmin_myEditManager.addEditableOperation(new DrawOperation(m_PPDR_lastDrawnObject,m_displayPanel_myPanel,this));
				break;
			case (ms_i_SELECTOBJECTMODE) :
				m_UndoEditAdmin_myEditManager.addEditableOperation(new SelectOperation(m_PPDR_lastDrawnObject,m_displayPanel_myPanel,this));
				break;
			case (ms_i_TRANSLATEOBJECTMODE) :
			{
				TranslateOperation translateop = new TranslateOperation(x2 - x1,y2 - y1,m_displayPanel_myPanel,this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(translateop);
				buildCOs(translateop);
				break;
			}

			case (ms_i_DESELECTMODE) :
				DebugOutput.println("Deselect Operation created");
				m_UndoEditAdmin_myEditManager.addEditableOperation(new DeselectOperation(m_displayPanel_myPanel,m_DList_selectionClone,this));
				break;
			case (ms_i_ROTATEOBJECTMODE) :
			{
				RotateOperation rotateop = new RotateOperation(new Point(x1,y1),new Point(x2,y2),m_displayPanel_myPanel,this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(rotateop);
				buildCOs(rotateop);
				break;				
			}
			case (ms_i_STRETCHOBJECTMODE) :
			{
				StretchOperation stretchop;
				stretchop = new StretchOperation(new Point(x1,y1),new Point(x2,y2),m_displayPanel_myPanel,m_i_xmultiplier,m_i_ymultiplier,this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(stretchop);
				buildCOs(stretchop);
				break;				
			}
			case (ms_i_SCALEOBJECTMODE) :
			{
				ScaleOperation scaleop = new ScaleOperation(new Point(x1,y1),new Point(x2,y2),m_displayPanel_myPanel,this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(scaleop);
				buildCOs(scaleop);
				break;				
			}
			case (ms_i_REMOVEOBJECTMODE) :
				RemoveOperation removeop = new RemoveOperation(m_displayPanel_myPanel,m_DList_selectionClone,this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(removeop);
				nullifyCOs(m_DList_selectionClone,removeop);
				break;				
			case (ms_i_CYCLESELECTIONS) :
			{	
				DebugOutput.println("Creating cycle selection object");
				CycleSelectionOperation cycleop = new CycleSelectionOperation(m_displayPanel_myPanel,m_DList_selectionClone,this);
				m_UndoEditAdmin_myEditManager.addEditableOperation(cycleop);
				break;				
			}
		}
	   
	}

	/**
	 * Acts only on operations that change state. With more than one selected object and no
	 * composite already matching exactly those objects, it creates one, gives its atoms their
	 * support roles, registers it as selectable on each, and records an AddCOOperation. It then
	 * restructures affected composites and always records a RemoveCOOperation listing the
	 * eliminated ones, which may be an empty list. The panel's selection must be non-null here.
	 */
	public void buildCOs(AbstractOperation ao_myoperation) {
		//does this Operation change the state?
		if (ao_myoperation.changesState()) {
			// try to create the CompositeObject
			DList selections = m_displayPanel_myPanel.getSelections();    
			if (selections.size() > 1) {
				//do calculation only if more than one RufObject
				CompositeObject newCO = returnExistingCompositeObjectRepresentingObjects(selections);
				if (newCO == null) {
					// this set of objects has not been put together yet
					newCO = new CompositeObject(selections,false);
					newCO.tellSupportAtomsAboutTheirSupportRoles();
					ao_myoperation.addStateChangeEdit(new AddCOOperation(newCO,this));
					Enumeration iterator = selections.elements();
					while (iterator.hasMoreElements()) {
						((RufConcreteObject)iterator.nextElement()).addSelectable(newCO);
					}
				}
			}
			DList DL_eliminatedCOs = null;
			// Removals are measured against the snapshot taken before the objects left the
			// selection; all other operations use the current selection.
			if (ao_myoperation instanceof RemoveOperation) {
				DL_eliminatedCOs = restructureCompositeObjectsForRemovedRCOs(m_DList_selectionClone);
			}
			else {
				DL_eliminatedCOs = restructureCompositeObjectsForMovedRCOs(selections);
			} 
			ao_myoperation.addStateChangeEdit(new RemoveCOOperation(DL_eliminatedCOs,this));
		}
	}
	
	/**
	 * For every composite that a moved object supports, asks which supports no longer fit once its
	 * bounding box is resized. If fewer than two supports remain, the composite is eliminated and
	 * all its supports lose the role: with 3 supports and 2 dropping out, 1 remains, so it goes.
	 * If the remaining set already has a different composite of its own, this one is eliminated as
	 * a duplicate. Support lists themselves are left unchanged here.
	 */
	public DList restructureCompositeObjectsForMovedRCOs(DList rco_list) {
		DList eliminated_co_list = new DList();
		DList no_longer_supporting_rcos;
		DList remaining_supporting_rcos;
		CompositeObject existing_co;
		
		DList co_list = gatherCOsSupportedByRCOs(rco_list);
		Enumeration iterator = co_list.elements();
		while (iterator.hasMoreElements()) {
			CompositeObject co = (CompositeObject)iterator.nextElement();
			no_longer_supporting_rcos = co.resizeBBoxForStableSupport();
			if ((co.getSupportAtoms().size() - no_longer_supporting_rcos.size()) < 2) {
				// fewer than two supports left: the composite goes away
				no_longer_supporting_rcos = co.getSupportAtoms();
				eliminated_co_list.add(co);
			}
			else {
				remaining_supporting_rcos = Util.setDifference(co.getSupportAtoms(),no_longer_supporting_rcos);
				existing_co = this.returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos);
				if (existing_co != null) {
					if (existing_co != co) {
						no_longer_supporting_rcos = co.getSupportAtoms();
						eliminated_co_list.add(co);
					}
				}
			}
			co.eliminateSelfSupportRoleFromSomeSupportROs(no_longer_supporting_rcos);
		}
		DebugOutput.println(" eliminated " + eliminated_co_list.size() + " COs");
		s.printRawList(eliminated_co_list);
		return eliminated_co_list;
	}

	/**
	 * The dropped supports are the removed objects that this composite contains, and the same
	 * elimination rules apply as for moves. Here the dropped atoms are also taken out of the
	 * composite's support list. For example, supports {a,b,c,d} minus {a} leaves three, so the
	 * composite stays unless {b,c,d} already has another composite.
	 */
	public DList restructureCompositeObjectsForRemovedRCOs(DList rco_list) {
		DList eliminated_co_list = new DList();
		DList no_longer_supporting_rcos;
		DList remaining_supporting_rcos;
		CompositeObject existing_co;
		DList co_list = gatherCOsSupportedByRCOs(rco_list);
		Enumeration iterator = co_list.elements();
		while (iterator.hasMoreElements()) {
			CompositeObject co = (CompositeObject)iterator.nextElement();
			no_longer_supporting_rcos = Util.setIntersection(rco_list,co.getSupportAtoms());
			if ((co.getSupportAtoms().size() - no_longer_supporting_rcos.size()) < 2) {
				// fewer than two supports left: the composite goes away
				no_longer_supporting_rcos = co.getSupportAtoms();
				eliminated_co_list.add(co);
			}
			else {
				remaining_supporting_rcos = Util.setDifference(co.getSupportAtoms(),no_longer_supporting_rcos);
				existing_co = this.returnExistingCompositeObjectRepresentingObjects(remaining_supporting_rcos);
				if (existing_co != null) {
					if (existing_co != co) {
						no_longer_supporting_rcos = co.getSupportAtoms();
						eliminated_co_list.add(co);
					}
				}
			}
			co.eliminateSelfSupportRoleFromSomeSupportROs(no_longer_supporting_rcos);
			co.removeSupportAtoms(no_longer_supporting_rcos);
		}
		DebugOutput.println(" eliminated " + eliminated_co_list.size() + " COs");
		s.printRawList(eliminated_co_list);
		return eliminated_co_list;
	}

	/**
	 * Collects each distinct composite reached through the objects' RufObjectSupportRole
	 * relations, in order of first encounter. The contains check drops duplicates when several
	 * objects support the same composite, and objects without such relations contribute nothing.
	 */
	public DList gatherCOsSupportedByRCOs(DList rco_list) {
		DList co_list = new DList();
		Enumeration iterator = rco_list.elements();
		while (iterator.hasMoreElements()) {
			// for each RCO in selection
			RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
			// get all of the cosr roles of the RCO
			OrderedSet cosr_roles = rco.getRelationsOfType("RufObjectSupportRole");
			if (cosr_roles != null) {
				Enumeration iterator2 = cosr_roles.elements();
				while (iterator2.hasMoreElements()) {
					// for each cosr role,
					RufObjectSupportRole cosr = (RufObjectSupportRole) iterator2.nextElement();
					//   add the held composite object (if not already added) to the list of cos to operate upon
					CompositeObject co = (CompositeObject)cosr.getSupportedObject();
					if (!(co_list.contains(co))) {
						co_list.add(co);
					}
				}
			}
		}
		return co_list;
	}
	
	/**
	 * The list must be non-empty. Its first element is taken before the list is sorted in place by
	 * ppd id, so the caller's order changes. Each composite selectable from that first object is
	 * compared with the sorted list using its lexically sorted supports, and the first exact match
	 * is returned, or null when none matches.
	 */
	public CompositeObject returnExistingCompositeObjectRepresentingObjects(DList rco_list) {
		RufConcreteObject first_selected_rco = (RufConcreteObject)rco_list.at(0);
		boolean composite_exists_already_p = false;
		
		Sorting.sort(rco_list, PPDRoot.ms_ppdid_comparator);

		Enumeration iterator = first_selected_rco.getSelectables().elements();
		while (iterator.hasMoreElements()) {
			//for each selectable held by the first object
			RufObject ro = (RufObject)iterator.nextElement();

			if (ro instanceof CompositeObject) {
				// does it exactly match the selection?
				DList supportRufObjects = ((CompositeObject)ro).getSupportAtomsSupportL().getLexigraphicallySortedSupportObjects();
				if (rco_list.equals(supportRufObjects))  { // if so, we do not need to create a new one
					composite_exists_already_p = true;
					return (CompositeObject)ro;
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes the support role from every support of each composite touching the given objects.
	 * When an operation is given, it also records a RemoveCOOperation so undo can restore those
	 * composites. A null or empty list does nothing.
	 */
	public void nullifyCOs(DList dl_objects, AbstractOperation ao_myoperation) {
		if (dl_objects != null && dl_objects.size() > 0) {
			DList COsToEliminate = gatherCOsSupportedByRCOs(dl_objects);
			Enumeration iterator = COsToEliminate.elements();
			while (iterator.hasMoreElements()) {
				CompositeObject co = (CompositeObject)iterator.nextElement();
				co.eliminateSelfSupportRoleFromSomeSupportROs(co.getSupportAtoms());
			}
			if (ao_myoperation != null) {
				ao_myoperation.addStateChangeEdit(new RemoveCOOperation(COsToEliminate,this));
			}
		}
	}
	
		//specialized nullifyCO
	public void nullifyCO(CompositeObject co) {
		// for each support atom of the CO, eliminate the right relations
		co.eliminateSelfSupportRoleFromSupportAtoms();
	}

	/**
	 * Reverses nullification: restores the support roles and registers the composite again as
	 * selectable on each of its support atoms.
	 */
	public void readdCO(CompositeObject co) {

		co.tellSupportAtomsAboutTheirSupportRoles();
	
		Enumeration iterator = co.getSupportAtomsSupportL().elements();
		while (iterator.hasMoreElements()) {
			((RufConcreteObject)iterator.nextElement()).addSelectable(co);
		}
	}

	/**
	 * Stored here and later passed to StretchOperation when a stretch is recorded.
	 */
	public void setxymult(int x, int y) {
		m_i_xmultiplier = x;
		m_i_ymultiplier = y;
	}

	public int getXMult() {return m_i_xmultiplier;}
	public int getYMult() {return m_i_ymultiplier;}

	public void setUndoEditAdmin(is0_UndoEditAdmin uea) {
		m_UndoEditAdmin_myEditManager = uea;
	}

	

	/**
	 * Replaces the whole display with the given items. Each item is removed first; Bitmaps are
	 * wrapped in self-selectable BitmapObjects with transparent backgrounds, RufConcreteObjects
	 * are made self-selectable, and items of any other type are left out. The selection is then
	 * cleared and any remote session is updated.
	 */
	public void acceptDisplayItems(String buffer_name, DList dl_items) {
		DebugOutput.println("accepting items");
		DList dl_newItems = new DList();
		Enumeration iterator = dl_items.elements();
		while(iterator.hasMoreElements()) {
			Object obj = iterator.nextElement();
			
			m_interactionPane_myPane.removeDisplayObject((IPPDRoot)obj);
			if(obj instanceof Bitmap) {
				BitmapObject bmo = new BitmapObject((Bitmap)obj);
				bmo.setSelfSelectable(true);
				bmo.getBitmap().setBackgroundTransparent(true);
				bmo.getBitmap().makeBackgroundTransparent();
				
				dl_newItems.add(bmo);
				
			} else if (obj instanceof RufConcreteObject) {
				((RufConcreteObject)obj).setSelfSelectable(true);
				dl_newItems.add(obj);	
			}
		}	
		m_interactionPane_myPane.setDisplayObjects(dl_newItems);
		setSelections(null);
		handleRemote();		
	}
	
	/**
	 * Only pasted raw Bitmaps are changed: each is swapped for a BitmapObject in both the
	 * selection and the display, and the wrapper is selected. Other pasted objects stay as they
	 * are.
	 */
	public void acceptPastedItems(DList dl_pasted) {
		
		Enumeration iterator = dl_pasted.elements();
		while(iterator.hasMoreElements()) {

			IPPDRoot aRoot = (IPPDRoot)iterator.nextElement();
			if (aRoot instanceof Bitmap) {
				BitmapObject bmo = new BitmapObject((Bitmap)aRoot);
				m_displayPanel_myPanel.removeSelection(aRoot);
				m_interactionPane_myPane.removeDisplayObject(aRoot,true);
				m_interactionPane_myPane.addDisplayObject(bmo,true);
				addSelection(bmo);
			}
		}

		m_displayPanel_myPanel.repaint();
		handleRemote();
	}
	
	public void calcEMD() {
	}


	/**
	  Break a BitmapObject into its connected components - the function returns an DList
	  of these newly created BitmapObjects
	  */
	public DList breakSingleBackgroundBitmapObjectIntoConnectedComponents(
			BitmapObject orig_bitmap_object) {

		DList returnedBitmapObjects = new DList();

		if (orig_bitmap_object == null) {
			return null;
		}

		//  1.  get the bitmap from the passed bitmap object
		DebugOutput.println(" at A...");
		Bitmap orig_bitmap = orig_bitmap_object.getBitmap();

		try {
			Viewer.showActivityIndicator();

			//  2.  call connectedFiguresMaskReturnBitmaps() on it, returning an DList of new bitmaps
			DebugOutput.println("calling bitmap.connectedFiguresMask() on "
					+ orig_bitmap.toString());
			Viewer.showActivity("Masking");
			DList connected_component_bitmaps =
				orig_bitmap.connectedFiguresMaskReturnBitmaps(2);
			//  3.  for each returned bitmap, create a new Bitmap Object
			Enumeration iterator = connected_component_bitmaps.elements();
			Viewer.showActivity("BitmapObject");
			while (iterator.hasMoreElements()) {
				Bitmap bitmap = (Bitmap) iterator.nextElement();
				BitmapObject bo = new BitmapObject(bitmap);
				bo.setSelfSelectable(true);
				bo.getBitmap().setBackgroundTransparent(true);
				//  4.  add to the dlist being returned
				returnedBitmapObjects.add(bo);
			}

			return returnedBitmapObjects;
		} finally {
			Viewer.hideActivityIndicator();
		}
	}



    /**
     * The order is: take the selection off the display, dissolve its composites without undo,
     * return non-bitmaps to the display, union the bitmaps, split them into components, compute
     * ridge segments, cluster, merge into BORivers over three rounds, and finally create
     * composites. Whatever happens, including the early returns, the finally block hides the
     * indicator and clears the selection.
     */
    public void structureSelectedObjects() {
		// Builds word and line groupings (CompositeObjects) over the selected BitmapObjects.

		DebugOutput.println(" in structureSelectedObjects...");

		DList dl_selected_objects_list = m_displayPanel_myPanel.getSelections();

		try {

			// if nothing is selected, return
			if (dl_selected_objects_list == null || dl_selected_objects_list.size() < 1) {
				return;
			}
			// work on a copy: several selected objects come as the panel's live list, which
			// empties as they leave the display
			dl_selected_objects_list = (DList)dl_selected_objects_list.clone();

			//  1.  Remove selected elements from the display objects
			m_interactionPane_myPane.removeDisplayObjects(dl_selected_objects_list,false);

			//  2.  Nullify any encountered CompositeObjects
			nullifyCOs(dl_selected_objects_list,null); // no undo operation

			//  3.  Remove any non-Bitmap Objects from the selection, sending these to the
			//      content pane
			Enumeration iterator = dl_selected_objects_list.elements();
			while (iterator.hasMoreElements()) {
				RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
				if (!(rco instanceof BitmapObject)) {
					m_interactionPane_myPane.addDisplayObject(rco);
					dl_selected_objects_list.remove(rco); // throw it out of consideration
				}
				else {  //for all that are Bitmap Objects
					// if bitmap object not set up to isolate background, isolate background
					BitmapObject bo = (BitmapObject)rco;
					if (!(bo.getBitmap().isBackgroundTransparent())){
						bo.getBitmap().makeBackgroundTransparent();
					}
				}
			}

			//  4.  Union the selected BitmapObjects into one containing bitmap
			//      to which we can apply connected component analysis
			Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(dl_selected_objects_list);

			Viewer.showActivityIndicator();

			Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();

			//  5.  Run connected component analysis on that bitmap producing Bitmaps (not BitmapObjects)
			DebugOutput.println("calling bitmap.connectedFiguresMask() on " + orig_bitmap.toString());
			Viewer.showActivity("Masking");
			DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
			Viewer.showActivity("Dusting");
			// Components judged to be dust are dropped before they become objects.
			connected_component_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps(connected_component_bitmaps);

			//     for each component, convert it to a BitmapObject and add it to a DList used below
			iterator = connected_component_bitmaps.elements();
			Viewer.showActivity("BitmapObject");
			DList bos = new DList();
			while (iterator.hasMoreElements()) {
				Bitmap bitmap = (Bitmap) iterator.nextElement();
				BitmapObject bo = new BitmapObject(bitmap);
				bos.add(bo);
				bo.setSelfSelectable(true);
				// Each surviving component is shown as a new self-selectable object, taking the
				// place of the bitmaps removed from the display above.
				m_interactionPane_myPane.addDisplayObject(bo);
			}

			DList boss = BitmapObject.filterOutlierSizeBitmapObjects(bos);
			
			
			// ridge segments
			Viewer.showActivity("Ridges");
			VoronoiRidgeSegment.setOrWeightingFactor(5.0f);
			// After this call, the ridge segments, bitmap objects and other lists are read from
			// static fields of VoronoiRidgeSegment, replacing both the returned list and the local
			// bos.
			DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap,boss);
			vrs = VoronoiRidgeSegment.vrss;
			bos = VoronoiRidgeSegment.boss;
			DList cass = VoronoiRidgeSegment.cass;
			
			db_vrss = vrs;
			Viewer.showActivity("consolidating links");
			BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);
			
			//    clustering
			Viewer.showActivity("Clusters");
			
			// The cluster rule is a global setting and must be chosen before tree clustering runs.
			// A null root ends the method here, while the finally block still runs.
			SimpleCluster.setClusterRule(SimpleCluster.SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE);

			SimpleBitmapObjectProximityCluster root_cluster = (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss);
			if (root_cluster == null) {
				return ;
			}
			
			
			Viewer.showActivity("grouping clusters");

			DList sc = root_cluster.returnDescendentsSortedByScore();

			// Clusters are pruned by score with 0.8, then by stability with 0.2, before being
			// turned into BORivers.
			DList sc0802 = SimpleCluster.pruneClustersByStability(SimpleCluster.pruneClustersByScore(sc,.8f),.2f);

			DList bors = BORiver.makeBORiversFromClusters(sc0802);
			
			db_bors = (DList)bors.clone();
			
			// consolidating
			
			DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
			
			db_borps = (DList)borps.clone();
			
			
			DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
			
			db_bors2 = (DList)bors2.clone();
			
			
			
			DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2);
			
			BORiver.mopUpContainedBOs(bors3);
			
			db_bors3 = (DList)bors3.clone();
			
			// second layer
			DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
			
			DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
			
			DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4);	
			
			// third layer
			DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
			
			DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5);
			
			DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6);

			// Intermediate results are kept in static fields, so they are shared by every
			// controller and overwritten by each run.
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
			// make composite objects for the BORivers and word groups
			DList all_groups = Util.append(bors6, wgrs);
			iterator = all_groups.elements();
			
			while (iterator.hasMoreElements()) {
				BORiver bor = (BORiver)iterator.nextElement();
				CompositeObject composite_object =
					new CompositeObject(bor.getMemberBOs(), true);
				composite_object_list.add(composite_object);

				// add as selectable for support atoms
				Enumeration iterator2 = composite_object.getSupportAtoms().elements();
				while (iterator2.hasMoreElements()) {
					RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
					rco.addSelectable(composite_object);
				}
			}

			m_interactionPane_myPane.repaintTheDisplayPanelYouTurkey();

		} finally {
			Viewer.hideActivityIndicator();
			deSelectObjects();
		}
	}

	/**
	 * Static holders for the intermediate lists of the last structureSelectedObjects run; they are
	 * readable after the call returns.
	 */
	public static DList db_vrss;
	
	public static DList db_boss;
	public static DList db_bors;
	public static DList db_bors2;
	public static DList db_bors3;
	public static DList db_bors4;
	public static DList db_bors5;
	public static DList db_bors6;
	public static DList db_wgrs;
	public static DList db_borps;
	public static DList db_borps3;
	public static DList db_borps4;
	public static DList db_borps5;
	public static DList db_sc;
	public static DList db_sc0802;


	/**
	 * Plain select-button handler. It hides the buttons, snapshots the state before the change,
	 * removes the lasso stroke, and selects with the stored polygon. When something was selected,
	 * it records the after-state, the split originals and the composite nullification in one
	 * NewPathSelect undo entry. The snapshot has to come before the selection so that undo can
	 * restore it.
	 */
	ActionListener defaultActionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)  {
			if (m_PenStroke_potentialSelectStroke != null) {
				unShowButtons(); // dump the interactive button that caused event
				NewPathSelect pso = getPathSelectObject();
				m_interactionPane_myPane.removeDisplayObject(m_PenStroke_potentialSelectStroke);
				m_interactionPane_myPane.repaintTheDisplayPanelYouTurkey();
				m_b_selectShowing = false;
				doEncircleSelection(selectPolygon);
				if (m_displayPanel_myPanel.getSelections() != null) {
					pso.afterClones((DList)m_displayPanel_myPanel.getSelections().clone(),
							(DList)m_interactionPane_myPane.getDisplayObjects().clone());
					pso.addSplits(confirmedSplit);
					nullifyCOs(confirmedSplit, pso);
					setOperationMode(is0_Controller.ms_i_PATHSELECTMODE);
					m_UndoEditAdmin_myEditManager.addEditableOperation(pso);
				}
			}
			else {
				DebugOutput.println("Error:  SelectButton activated while no PenStroke exists.");
			}
		}
	};

	/**
	 * Same sequence as the plain handler, but selecting through doSmartEncircleSelection, so cut
	 * strokes have their short pieces merged according to the lasso's speed.
	 */
	ActionListener smartSelectionListener = new ActionListener() {
		public void actionPerformed(ActionEvent e)  {
			if (m_PenStroke_potentialSelectStroke != null) {
				unShowButtons(); // dump the interactive button that caused event
				NewPathSelect pso = getPathSelectObject();
				m_interactionPane_myPane.removeDisplayObject(m_PenStroke_potentialSelectStroke);
				m_interactionPane_myPane.repaintTheDisplayPanelYouTurkey();
				m_b_selectShowing = false;
				doSmartEncircleSelection(selectPolygon);
				if (m_displayPanel_myPanel.getSelections() != null) {
					pso.afterClones((DList)m_displayPanel_myPanel.getSelections().clone(),
							(DList)m_interactionPane_myPane.getDisplayObjects().clone());
					pso.addSplits(confirmedSplit);
					nullifyCOs(confirmedSplit,pso);

					setOperationMode(is0_Controller.ms_i_PATHSELECTMODE);
					m_UndoEditAdmin_myEditManager.addEditableOperation(pso);
				}

			}
			else {
				DebugOutput.println("Error:  SelectButton activated while no PenStroke exists.");
			}
		}
	};

	is0_ChainedMotionListenerSelect frontDragger;
	DList dl_objects;

	/**
	 * Hands the pane over from this customizer to a PT_Customizer by disengaging this one and
	 * engaging the new one.
	 */
	public void engagePathTester() {
		IWApplicationCustom app = (IWApplicationCustom)m_interactionPane_myPane.getInteractionWindow();
		app.disEngageCustomizer(m_is0_Customizer);
		app.engageCustomizer(new PT_Customizer(m_interactionPane_myPane));
		DebugOutput.println("engaged PT");
	}

	public void engageModedVersion() {

	}

	/**
	 * Converts the press point from window to image coordinates by dividing by zoom before the
	 * path starts. m_mousedragger must be the draw listener that switchToDrawMode installs.
	 */
	public void startDrawPath(PenPoint p) {
		if (buttonsShowing()) {
			unShowButtons();
		}
		// translate the point to absolute
		p.setX((p.getXf() / getZoom()));
		p.setY((p.getYf() / getZoom()));
		((is0_ChainedMouseMotionDrawListener)m_mousedragger).setZoom(getZoom());
		((is0_ChainedMouseMotionDrawListener)m_mousedragger).startPath(p);
	}

	/**
	 * m_mousedragger must be the translate listener. The rectangle is hidden while translating,
	 * and the mode is set so the release records a TranslateOperation.
	 */
	public void startTranslatePath(PenPoint p) {
		((is0_ChainedMouseMotionTranslateListener)m_mousedragger).doTranslate = true;
		if (buttonsShowing()) {
			unShowButtons();
		}
		hideRotateScaleDragRectangle();
		setOperationMode(is0_Controller.ms_i_TRANSLATEOBJECTMODE);
		((is0_ChainedMouseMotionTranslateListener)m_mousedragger).setZoom(getZoom());
		((is0_ChainedMouseMotionTranslateListener)m_mousedragger).startPath(p);
	}

	/**
	 * Turns the current drag into a lasso instead of a translation. One select listener is created
	 * on first use and reused afterwards, it is prepended to the motion listeners, and the
	 * translate listener is told to stop moving objects.
	 */
	public void setTranslateFalse(PenPoint p) {
		setOperationMode(ms_i_DEFAULTMODE);
		if (frontDragger == null) {
			frontDragger = new is0_ChainedMotionListenerSelect(this);
		}
		frontDragger.startPath(p);

		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(frontDragger);
		if (m_mousedragger instanceof is0_ChainedMouseMotionTranslateListener) {
			((is0_ChainedMouseMotionTranslateListener)m_mousedragger).doTranslate = false;
		}
	}

	/**
	 * Ends that lasso by detaching its listener. A path shorter than the cutoff returns false and
	 * leaves everything else unchanged. Otherwise the path is removed, and of its two convex hulls
	 * the one with more vertices becomes the polygon. If that polygon encloses anything, the
	 * selection is recorded the same way as with the select button. Any path long enough returns
	 * true, even when nothing was enclosed.
	 */
	public boolean cleanUpSelect() {
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(frontDragger);
		PenPath p = frontDragger.getPath();
		if (p.getPathLength() < ms_f_SELECTIONCUTOFF) return false;

		m_interactionPane_myPane.removeDisplayObject(p);

		Polygon myPoly = new Polygon(p);
		Polygon poly1 = myPoly.figureCCWPathConvexHull();
		Polygon poly2 = myPoly.figureCWPathConvexHull();

		if (poly1.size() > poly2.size()) {
			myPoly = poly1;
		}
		else {
			myPoly = poly2;
		}
		DList myList = getEnclosedObjects(myPoly);

		if ((myList == null) || (myList.size() > 0)) {
			NewPathSelect pso = getPathSelectObject();
			setOperationMode(is0_Controller.ms_i_PATHSELECTMODE);
			doEncircleSelection(myPoly);
			if (m_displayPanel_myPanel.getSelections() != null) {
				pso.afterClones((DList)m_displayPanel_myPanel.getSelections().clone(),
						(DList)m_displayPanel_myPanel.getInteractionPane().getDisplayObjects().clone());
				m_UndoEditAdmin_myEditManager.addEditableOperation(pso);
			}
		}
		return true;
	}

	/**
	 * Prepends a zoom motion listener and starts its path at the window point; endZoomPath removes
	 * it again.
	 */
	public void startZoomPath(int x, int y) {
		zoomMotionListener = new is0_CustomZoomMouseMotionListener(this);
		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(zoomMotionListener);

		zoomMotionListener.setZoom(getZoom());
		zoomMotionListener.startPath(new PenPoint(x,y));
	}

	/**
	 * The zoom path's bounding box is scaled back into window coordinates; for example, a 50x20
	 * box at zoom 2 gives a 100x40 rectangle. The zoom button changes from the pink set in
	 * zoomToRegion back to light gray.
	 */
	public void endZoomPath() {

		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(zoomMotionListener);

		m_displayPanel_myPanel.getMouseListener().removeBeforeListener(zoomListener);

		PenPath pp = zoomMotionListener.getPath();

		m_interactionPane_myPane.removeDisplayObject(pp);

		BoundingBox bbox = pp.getBoundingBox();
		int window_ul_x = (int)(bbox.getBoundingBoxUpperLeftX() * getZoom());
		int window_ul_y = (int)(bbox.getBoundingBoxUpperLeftY() * getZoom());
		int window_width = (int)(bbox.getWidth() * getZoom());
		int window_height = (int)(bbox.getHeight() * getZoom());

		Rectangle rectangle = new Rectangle(window_ul_x,window_ul_y,window_width,window_height);
		executeZoom(rectangle);
		m_is0_Customizer.m_JB_zoom.setBackground(Color.lightGray);
	}

	public void executeZoom(Rectangle rectangle) {
		// Rectangles 3 pixels or narrower in either direction are ignored: a width of 3 is
		// rejected and a width of 4 is accepted.
		if ( (rectangle.height > 3) && (rectangle.width > 3) ) {
			m_interactionPane_myPane.setZoom(rectangle);
		}
	}

	/**
	 * m_mousedragger must be the draw listener. Paths shorter than the cutoff become dots and
	 * longer ones become strokes; the method always returns true.
	 */
	public boolean analyzePath(MouseEvent e) {

		PenPath thePath = ((is0_ChainedMouseMotionDrawListener)m_mousedragger).getPath();
		if (thePath.getPathLength() < ms_f_SHORTLINECUTOFF) {
			// when there's a short line, interpret as a point
		 analyzeDot(thePath);
		}
		else {
		 analyzeStroke(thePath,e);
		}

		return true;
	}

	/**
	 * The raw path is replaced by a PenDot at its centroid, which becomes the last drawn object in
	 * draw mode, so the next createUndoableObject records a DrawOperation for it.
	 */
	public void analyzeDot(PenPath myPath) {
			Point p = myPath.getCentroid();
			m_displayPanel_myPanel.getInteractionPane().removeDisplayObject(myPath);

			PenDot pDot = new PenDot(new PenPoint(p));
			m_interactionPane_myPane.addDisplayObject(pDot);
			setOperationMode(is0_Controller.ms_i_DRAWOBJECTMODE);
			setDrawnObject(pDot);
			unsetSelectShowing();
	}

	public void analyzeStroke(PenPath thePath, MouseEvent e) {

		m_interactionPane_myPane.removeDisplayObject(thePath);

		// fill in the gaps to ensure a minimum point distance
		PenPath filledPath = thePath.fillGapsToEnsureMinPointDistance(10);

		PenStroke ps = new PenStroke(filledPath);
		m_interactionPane_myPane.addDisplayObject(ps);
		m_displayPanel_myPanel.repaint();
		unsetSelectShowing();
		setOperationMode(is0_Controller.ms_i_DRAWOBJECTMODE);
		setDrawnObject(ps);
	}

	public void analyzeGestureWithSelections(PenPath thePath) {
	}

	/**
	 * Selects the object, shows the '+' button and enters select mode with the object as the last
	 * drawn one. It returns false for null without changing anything.
	 */
	private boolean addObject(IPPDRoot aRoot) {
		if (aRoot == null) return false;

		addSelection(aRoot);
		showPopupButton();
		unsetSelectShowing();
		m_displayPanel_myPanel.repaint();
		setOperationMode(is0_Controller.ms_i_SELECTOBJECTMODE);
		setDrawnObject(aRoot);
		return true;
	}

	/**
	 * Returns the first object other than previous. A BitmapObject counts only when the point
	 * falls on one of its non-transparent pixels; any other type is returned at once.
	 */
	private IPPDRoot findAnother(DList dl_objects,IPPDRoot previous, Point p) {
		Enumeration iterator = dl_objects.elements();
		while (iterator.hasMoreElements()) {
			Object o = iterator.nextElement();
			if (o != previous) {

				if (o instanceof BitmapObject) {
					if (checkBitmap(((BitmapObject)o).getBitmap(),p)) {
						return (IPPDRoot)o;
					}
				}
				else return (IPPDRoot)o;
			}
		}
		return null;

	}

	public static boolean checkBitmap(Bitmap bitmap,Point p) {
		// Bounds are inclusive, and subtracting 1 from the lower right keeps the pixel offsets
		// inside the image. For example, with the upper left at (10,10) and lower right at
		// (30,20), x from 10 to 29 passes, and the point (15,12) tests the alpha at (5,2).
		float ul_x = bitmap.getHighlightBoundingBoxUpperLeftX();
		float ul_y = bitmap.getHighlightBoundingBoxUpperLeftY();
		float lr_x = bitmap.getHighlightBoundingBoxLowerRightX() - 1;
		float lr_y = bitmap.getHighlightBoundingBoxLowerRightY() - 1;
		if (Geometry.rectContainsPoint(ul_x,ul_y,lr_x,lr_y,p.getXf(),p.getYf())) {
			Image jigl_image = bitmap.getJiglHighlightImage();
			if (((AlphaColorImage2)jigl_image).getAlpha((int)(p.getXf() - ul_x),(int)(p.getYf() - ul_y)) != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears the selection and replaces the current listeners with draw listeners, prepended so
	 * they run before the panel's other chained listeners.
	 */
	public void switchToDrawMode() {
		setSelections(null);
		m_displayPanel_myPanel.getMouseListener().removeBeforeListener(m_mouseclicker);
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(m_mousedragger);
		m_mouseclicker = new is0_ChainedMouseDrawListener(this);
		m_mousedragger = new is0_ChainedMouseMotionDrawListener(this);
		m_displayPanel_myPanel.getMouseListener().prependBeforeListener(m_mouseclicker);
		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(m_mousedragger);
	}

	/**
	 * Replaces the current listeners with selection and translate listeners while keeping the
	 * current selection.
	 */
	public void switchToEditMode() {

		m_displayPanel_myPanel.getMouseListener().removeBeforeListener(m_mouseclicker);
		m_displayPanel_myPanel.getMouseMotionListener().removeBeforeListener(m_mousedragger);
		m_mouseclicker = new is0_ChainedMouseSelectListener(this);
		m_mousedragger = new is0_ChainedMouseMotionTranslateListener(this);
		m_displayPanel_myPanel.getMouseListener().prependBeforeListener(m_mouseclicker);
		m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(m_mousedragger);
	}

	/**
	 * A rectangle handle under the press takes priority: it is stored for startRotateScaleDrag and
	 * the rectangle itself is returned. Otherwise selectables collects candidates near the window
	 * point, its own result is replaced, and the nearest candidate at the image point is chosen.
	 */
	public IPPDRoot initialPositionOnSelection(int x,int y) {
		int abs_x = (int) (((float) x) / getZoom());
		int abs_y = (int) (((float) y) / getZoom());

		if (m_rsdr_Rect != null) {

			RotateScaleDragRectangle.RSDragRectangleElement handle = m_rsdr_Rect.getHandleUnderLocation(abs_x, abs_y);
			if (handle != null) {
				m_rotate_scale_handle = handle;
				return handle.getRSDR();
			}
		}

		DList dl_otherObjects = new DList();

		IPPDRoot rootObject =
		m_interactionPane_myPane.selectables(x, y, m_displayPanel_myPanel.getSelectionDistance(), dl_otherObjects);


		m_displayPanel_myPanel.getSelections();
		rootObject = getClosestObjectToXY(abs_x, abs_y, dl_otherObjects);

		return rootObject;
	}

	/**
	 * Sorts the candidate list in place, nearest first by distanceTo. It returns the first
	 * candidate that is not a bitmap, or the first bitmap with an opaque pixel under the point,
	 * and null when none qualifies.
	 */
	public IPPDRoot getClosestObjectToXY(int x, int y, DList dl_otherObjects) {
		Sorting.sort(dl_otherObjects, new IPPDRootComparer(x,y));

		Enumeration iterator = dl_otherObjects.elements();
		while(iterator.hasMoreElements()) {
			Object o = iterator.nextElement();
			if( ! (o instanceof BitmapObject) ) {
				return (IPPDRoot)o;
			} else if (checkBitmap(((BitmapObject)o).getBitmap(),new PenPoint(x,y))){
				return (IPPDRoot)o;
			}
		}

		return null;
	}

	/**
	 * m_mousedragger must be the translate listener. A drag shorter than the cutoff counts as a
	 * click on the object: the selection cycles if another option exists, otherwise it is cleared,
	 * and the mode is set to match so the undo record fits what happened.
	 */
	public void checkForShortTranslate(IPPDRoot m_ppdroot) {
		PenPath p = ((is0_ChainedMouseMotionTranslateListener)m_mousedragger).getPath();
		updateRotateScaleDragRectangle();
		if (p.getPathLength() < ms_f_SHORTLINECUTOFF) {
			if (cycleSelections((RufConcreteObject)m_ppdroot)) {
				setOperationMode(is0_Controller.ms_i_CYCLESELECTIONS);
			}
			else {
				setOperationMode(is0_Controller.ms_i_DESELECTMODE);
			}
		}
	}

	/**
	 * A press on a rectangle handle does nothing here. Otherwise it finds the nearest selectable
	 * within the selection distance (possibly null), hides the buttons, and prepends a fresh pair
	 * of select listeners that share that object, starting their path at the image point.
	 */
	public void switchModeAnalyze(int i_x, int i_y) {

		float f_x = (float) i_x / getZoom();
		float f_y = (float) i_y / getZoom();

		RotateScaleDragRectangle.RSDragRectangleElement rsdre = null;

		if (m_rsdr_Rect != null) {
			rsdre = m_rsdr_Rect.getHandleUnderLocation(f_x, f_y);
		}

		if (rsdre == null) {

			IPPDRoot aRoot =
				m_interactionPane_myPane.getNearestSelectable(f_x,
				f_y, m_displayPanel_myPanel.getSelectionDistance());

			unShowButtons();
			is0_ChainedMotionListenerSelect selectMotionListener = new is0_ChainedMotionListenerSelect(this);
			is0_ChainedMouseListenerSelect selectMouseListener = new is0_ChainedMouseListenerSelect(this,selectMotionListener,aRoot);

			m_displayPanel_myPanel.getMouseListener().prependBeforeListener(selectMouseListener);
			m_displayPanel_myPanel.getMouseMotionListener().prependBeforeListener(selectMotionListener);

			selectMotionListener.startPath(new PenPoint(f_x, f_y));
			m_displayPanel_myPanel.repaint();
		}
	}

	/**
	 * Detaches each queued listener from the panel's mouse listeners, then empties the queue so no
	 * listener is removed twice.
	 */
	public void removeRegisteredListeners() {
		Enumeration iterator = m_dl_listenersToRemove.elements();
		while(iterator.hasMoreElements()) {
			m_displayPanel_myPanel.getMouseListener().removeBeforeListener((ChainedListener)iterator.nextElement());
		}
		m_dl_listenersToRemove.clear();
	}

	public void registerListenerToRemove(ChainedMouseListener cl) {
		m_dl_listenersToRemove.add(cl);
	}

	//Zooms
	public void zoomToRegion() {
		setOperationMode(ms_i_DEFAULTMODE);
		m_is0_Customizer.m_JB_zoom.setBackground(Color.pink);
		zoomListener = new is0_CustomZoomMouseListener(this);
		m_displayPanel_myPanel.getMouseListener().prependBeforeListener(zoomListener);
	}

	public void fitDisplay() {
		m_interactionPane_myPane.setZoomToFit(m_interactionPane_myPane.getDisplayObjects());
	}

	/**
	 * Looks up the existing metadata object and text of type code 0 and opens the entry dialog
	 * filled with that text when there is any. If the dialog is not closed with OK, nothing
	 * changes. Otherwise the text updates the existing object, or a new type-0 MetadataObject is
	 * attached through a MetadataLink.
	 */
	public void editTextTag(RufObject ro) {

		String metadata_text = null;
		SimpleTextEntry ste = null;
		MetadataLink mdl = null;
		MetadataObject mdo = null;
		MetadataObject existing_text_tag_mdo = null;

		ro.getRelationsOfType("MetadataLink");
		existing_text_tag_mdo = MetadataObject.getMetadataObjectOfType(ro, 0);

		metadata_text = MetadataObject.getTextTagString(ro);
		if (metadata_text != null) {
			DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
			ste = new SimpleTextEntry("Edit Text Tag",true,metadata_text);
		}
		else {
			ste = new SimpleTextEntry("Edit Text Tag",true);
		}

		ste.setVisible(true);
		if (!ste.wasOkClose()) { return; } // do nothing
		metadata_text = ste.getText();
		DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);

		if (existing_text_tag_mdo != null) {
			existing_text_tag_mdo.setMetadataString(metadata_text);
		}
		else {
			mdo = new MetadataObject(0,metadata_text);
			mdl = new MetadataLink(ro,mdo);
			ro.addRelation(mdl);
		}

		return;
	}

	/**
	 * Same flow as editTextTag, with type code 1 for both the lookup and any newly created
	 * MetadataObject.
	 */
	public void editHyperlink(RufObject ro) {

		String metadata_text = null;
		SimpleTextEntry ste = null;
		MetadataLink mdl = null;
		MetadataObject mdo = null;
		MetadataObject existing_hyperlink_mdo = null;

		ro.getRelationsOfType("MetadataLink");
		existing_hyperlink_mdo = MetadataObject.getMetadataObjectOfType(ro, 1);

		metadata_text = MetadataObject.getHyperlinkTextString(ro);
		if (metadata_text != null) {
			DebugOutput.println("initializing SimpleTextEntry with text string:   " + metadata_text);
			ste = new SimpleTextEntry("Edit Hyperlink",true, metadata_text);
		}
		else {
			ste = new SimpleTextEntry("Edit Hyperlink",true);
		}

		ste.setVisible(true);
		if (!ste.wasOkClose()) { return; } // do nothing
		metadata_text = ste.getText();
		DebugOutput.println("ste: " + ste.toString() + " text: " + metadata_text);

		if (existing_hyperlink_mdo != null) {
			existing_hyperlink_mdo.setMetadataString(metadata_text);
		}
		else {
			mdo = new MetadataObject(1,metadata_text);
			mdl = new MetadataLink(ro,mdo);
			ro.addRelation(mdl);
		}

		return;
	}

	/**
	 Host a Remote Drawing Connection
	 */
	RemoteServer m_remoteServer = null;
	RemoteDrawAfterListener m_remoteAfterListener = null;

	/**
	 * Registers with the name service as host and appends the remote listener after the panel's
	 * other mouse listeners. Each call creates a new server and listener pair.
	 */
	public void hostSetup() {
			//register a drawafterlistener with the display panel
		m_remoteAfterListener = new RemoteDrawAfterListener();
		m_remoteServer = new RemoteServer(m_remoteAfterListener,m_interactionPane_myPane);
		m_remoteServer.registerWithNameServiceToHost();
		m_displayPanel_myPanel.getMouseListener().prependAfterListener(m_remoteAfterListener);
	}

	/**
	 Connect to a host running a remote drawing session
	 */
	public void remoteConnect() {
			//register a drawafterlistener with the display panel
		m_remoteAfterListener = new RemoteDrawAfterListener();
		m_remoteServer = new RemoteServer(m_remoteAfterListener,m_interactionPane_myPane);
		m_remoteServer.findNameServiceToCall();
		m_displayPanel_myPanel.getMouseListener().prependAfterListener(m_remoteAfterListener);
	}

	public void handleRemote() {
		if(m_remoteServer != null) {
			m_remoteServer.updateLocalImage();
		}
	}

	/**
	 * Ordering predicate for Sorting.sort that answers true only when o1 is strictly closer than
	 * o2 to the stored point, so candidates end up nearest first.
	 */
	protected class IPPDRootComparer implements BinaryPredicate {

		int i_x;

		int i_y;

		public IPPDRootComparer(int x, int y) {
			i_x = x;
			i_y = y;
		}

		public boolean execute(Object o1, Object o2) {
			if (((IPPDRoot)o1).distanceTo(i_x,i_y) < ((IPPDRoot)o2).distanceTo(i_x,i_y)) {
				return true;
			}
			else return false;
		}
	}
}
