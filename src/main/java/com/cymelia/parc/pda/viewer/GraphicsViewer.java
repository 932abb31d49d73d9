package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.geometry.IMatch;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * GraphicsViewer handles the Viewer functionality for the PDA, but has
 * knowledge of the Swing GUI, which means it handles redisplaying of objects
 * Viewed as well.
 */
public class GraphicsViewer extends GraphicsViewerInternal {

	// Interaction Pane that this instance is displaying to and drawing with.
	private InteractionPane m_interactionPane = null;

	/**
	 * Constructor attaching this viewer to a component.
	 * 
	 * @param component
	 *            the component we are going to attach to and display models on
	 */
	public GraphicsViewer(JComponent component) {
		m_component = component;

		m_graphics = null;

		// save a reference to the InteractionPane,
		// but only if the Component is really a DisplayPanel
		if (m_component instanceof DisplayPanel) {
			// Any other component leaves m_interactionPane null, and every method that tests it
			// then returns without touching the display.
			m_interactionPane = ((DisplayPanel) component).getInteractionPane();
		}
	}

	/**
	 * Method used to possibly add a model object to the InteractionPane
	 * displayed collection if the InteractionPane is a "persistent view" kind
	 * of InteractionPane.
	 * 
	 * @param anItem
	 *            the item to display
	 * @param l_perspective
	 *            the view perspective (zero for the single perspective case)
	 * @param l_mode
	 *            the view mode to apply to the viewed object
	 */
	protected void possiblyAddToDisplay(IPPDRoot anItem,
			long l_perspective, long l_mode) {
		// figure out if we are persistent, and if not, then get out fast
		if (m_interactionPane == null || !m_interactionPane.isViewPersistent())
			return;

		// clear the top bit of the view mode
		l_mode = (l_mode & 0x7fffffffffffffffL);

		// A view perspective of zero indicates the special case of a single
		// perspective/mode pair, and this allows a divergence from the general
		// case of possible multiple perspective/mode pairs.
		if (l_perspective == 0) {
			// A single-perspective record is written only when it carries information: the item
			// already has perspective records, or the mode is not the default 0.
			if (/* we have multiple in place OR we are different */
			m_interactionPane.hasViewPerspectives(anItem) || l_mode != 0) {
				m_interactionPane.setViewSinglePerspectiveMode(anItem,
						l_perspective, l_mode);
			}

			m_interactionPane.addNewDisplayObject(anItem, false);
		} else { /* the general case of multiple perspective/mode pairs */
			if (m_interactionPane.hasDisplayObject(anItem)) {
				// make sure to add the single perspective record
				if (!m_interactionPane.hasViewPerspectives(anItem)) {
					// Before the first perspective record is added to an item already on display,
					// a (0, 0) single record is stored so its existing single view is kept.
					m_interactionPane.setViewSinglePerspectiveMode(anItem, 0, 0);
				}
				m_interactionPane.setViewPerspectiveMode(anItem, l_perspective,
						l_mode);
			} else {
				m_interactionPane.setViewPerspectiveMode(anItem, l_perspective,
						l_mode);
				m_interactionPane.addDisplayObject(anItem, false);
			}
		}

		return;
	}

	/**
	 * Method used to possibly remove a model object from the InteractionPane
	 * displayed collection if the InteractionPane is a "persistent view" kind
	 * of InteractionPane.
	 * 
	 * @param anItem
	 *            the item to remove from display
	 * @param l_perspective
	 *            the view perspective (zero for the single perspective case)
	 */
	protected void possiblyRemoveFromDisplay(
			IPPDRoot anItem, long l_perspective) {
		// figure out if we are persistent, and if not, then get out fast
		if (m_interactionPane == null || !m_interactionPane.isViewPersistent())
			return;

		// A view perspective of zero indicates the special case of a single
		// perspective/mode pair, and this allows a divergence from the general
		// case of possible multiple perspective/mode pairs.
		if (l_perspective == 0) {
			// Only the view record is dropped here; the repaint below then updates the pane for
			// that item.
			m_interactionPane.unsetViewSinglePerspectiveMode(anItem,
					l_perspective);
		} else { /* the general case of multiple perspective/mode pairs */
			m_interactionPane.unsetViewPerspectiveMode(anItem, l_perspective);
		}

		// indicate that this removed object should be repainted in the
		// InteractionPane
		m_interactionPane.repaintForDisplayObject(anItem);

		return;
	}

	/**
	 * Method used to remove from the "persistent view" InteractionPane the
	 * views of all display objects matching the given matcher. If the item is
	 * not a matcher, or matched unViews are not allowed, only the item itself
	 * is removed.
	 * 
	 * @param anItem
	 *            the item or matcher to remove from the persistent view
	 * @param l_perspective
	 *            the view perspective (zero for the single perspective case)
	 */
	protected void possiblyRemoveFromDisplayMatch(
			IPPDRoot anItem, long l_perspective) {
		// if the anItem being processed is not an instance of a matcher,
		// or if matches should not be "un"-viewed,
		// then just perform standard single item remove from display
		if (!(anItem instanceof IMatch) || !m_b_allowMatchedUnView) {
			// Non-matchers, and all items when matched unViews are off, take the plain single-item
			// path.
			possiblyRemoveFromDisplay(anItem, l_perspective);
			return;
		}

		// sanity check
		if (m_interactionPane == null || !m_interactionPane.isViewPersistent())
			return;

		// store the matcher
		IMatch aMatcher = (IMatch) anItem;

		// count of removed views and the last one removed
		int i_num_removed = 0;
		IPPDRoot o_removed = null;

		// get the DisplayList from the persistent-view InteractionPane
		DList displayObjects = m_interactionPane.getDisplayObjects();

		// The cast requires the pane's display panel to be a DisplayPanel.
		DisplayPanel displayPanel = m_interactionPane
				.getDisplayPanel();

		// for each display object, see if it matches
		for (DListIterator enumerator = displayObjects
				.elements(); enumerator.hasMoreElements();) {
			// get item (an IPPDRoot)
			IPPDRoot anelement = (IPPDRoot) enumerator.nextElement();

			// see if a match has occured
			if (!aMatcher.matches(anelement))
				continue;

			// only the single perspective case is handled here
			if (l_perspective == 0) {
				// For perspective 0 the single-mode record is tried first and the perspective
				// record only when that fails, so each matched item counts at most once.
				if (m_interactionPane.unsetViewSinglePerspectiveMode(anelement,
						l_perspective)) {
					i_num_removed++;
					o_removed = anelement;
				} else if (m_interactionPane.unsetViewPerspectiveMode(anelement,
						l_perspective)) {
					i_num_removed++;
					o_removed = anelement;
				}
			}
		}

		// skip repaint steps if no view(s) were removed
		if (i_num_removed == 0)
			return;

		// if only one item was removed, then set the InteractionPane
		// to dirty and only request a narrow repaint
		if (i_num_removed == 1) {
			// Exactly one removal repaints just that object; two or more repaint the whole panel.
			// A non-zero perspective removes nothing here and so repaints nothing.
			m_interactionPane.setDirty(true);
			m_interactionPane.repaintForDisplayObject(o_removed);
		} else {
			// several items were removed, so do a broad repaint of the
			// entire drawing pane
			m_interactionPane.setDirty(true);
			displayPanel.repaint();
		}

		return;
	}

	/**
	 * Instruct this GraphicsViewer to present graphics for the specified
	 * IPPDRoot.
	 * 
	 * @param anItem
	 *            the IPPDRoot item to view in this GraphicsViewer
	 * @return the value returned by the base class view operation
	 * @throws ViewingException
	 *             when the view operation can't be completed
	 */

	public Object view(IPPDRoot anItem, long l_perspective, long l_mode)
			throws ViewingException {

		// see if we are running on the UI thread or else we need
		// to dispatch this operation to the AWT Dispatch Thread
		if (!SwingUtilities.isEventDispatchThread()) {

			// create runnable object and run it
			ViewRunner viewItem = new ViewRunner(this, anItem, l_perspective,
					l_mode);

			// invokeAndWait blocks this thread until ViewRunner has run view on the event thread,
			// where it takes the direct branch. Runnable.run cannot throw ViewingException, so
			// ViewRunner stores it and it is rethrown here. Interrupts and other failures become a
			// ViewingException carrying only their message text.
			try {
				// synchronously run the runnable
				SwingUtilities.invokeAndWait(viewItem);
			} catch (InterruptedException e) { // (one of the things that can
												// go wrong)
				// re-throw as ViewingException
				throw new ViewingException(e.toString());
			} catch (InvocationTargetException e) { // (another thing that can go
													// wrong)
				// re-throw as ViewingException
				throw new ViewingException(e.getTargetException().toString());
			}

			// see if we caught an exception when running viewItem
			if (viewItem.m_except != null)
				throw viewItem.m_except;

			// otherwise return value from the run() of viewItem
			return viewItem.m_objReturn;

		} else { // if (!SwingUtilties.isEventDispatchThread()

			// items are added to the display before viewing
			possiblyAddToDisplay(anItem, l_perspective, l_mode);

			// defer to the base class controller for these operations,
			// but disable the ability to add items to the display
			boolean b_persist = m_interactionPane != null
					&& m_interactionPane.isViewPersistent();
			// Persistence is switched off only if it was on at entry, and the finally block turns
			// it back on even when super.view throws.
			try {
				if (b_persist) {
					m_interactionPane.viewPersist(false);
				}
				return super.view(anItem, l_perspective, l_mode);
			} finally {
				if (b_persist) { // re-enable viewPersist when done with the
									// view
					m_interactionPane.viewPersist(true);
				}
			}
		} // if (!SwingUtilties.isEventDispatchThread() else...
	}

	/**
	 * Runnable class which does the actual work of performing a view action
	 * inside of the synchronized SwingUtilities.invokeAndWait() call.
	 */
	private class ViewRunner implements Runnable {

		ViewingException m_except;
		Object m_objReturn;
		GraphicsViewer m_graphicsViewer;
		IPPDRoot m_item;
		long m_l_perspective;
		long m_l_mode;

		ViewRunner(GraphicsViewer graphicsViewer, IPPDRoot anItem,
				long l_perspective, long l_mode) {
			super();
			m_graphicsViewer = graphicsViewer;
			m_item = anItem;
			m_l_perspective = l_perspective;
			m_l_mode = l_mode;
		}

		/**
		 * Runs on the event thread, so the view call takes the direct branch rather than
		 * dispatching again.
		 */
		public void run() {
			try { // to perform a view operation
				m_objReturn = m_graphicsViewer.view(m_item, m_l_perspective,
						m_l_mode);
			} catch (ViewingException e) { // if got the Exception...
				m_except = e; // save it away
				m_objReturn = null; // clear the return value
			}
		}
	}

	/**
	 * Instruct this GraphicsViewer to stop presenting graphics for the
	 * specified IPPDRoot in this associated canvas.
	 * 
	 * @param anItem
	 *            the IPPDRoot item to unView or stop viewing in this
	 *            GraphicsViewer
	 * @return the same <code>anItem</code> that was passed to this
	 *         GraphicsViewer
	 * @throws ViewingException
	 *             when the unView operation can't be completed
	 */
	public Object unView(IPPDRoot anItem, long l_perspective)
			throws ViewingException {

		// see if we are running on the UI thread or else we need
		// to dispatch this operation to the AWT Dispatch Thread
		if (!SwingUtilities.isEventDispatchThread()) {

			// create runnable object and run it
			unViewRunner unViewItem = new unViewRunner(this, anItem,
					l_perspective);

			try {
				// synchronously run the runnable
				SwingUtilities.invokeAndWait(unViewItem);
			} catch (InterruptedException e) { // (one of the things that can
												// go wrong)
				// re-throw as ViewingException
				throw new ViewingException(e.toString());
			} catch (InvocationTargetException e) { // (another thing that can go
													// wrong)
				// re-throw as ViewingException
				throw new ViewingException(e.getTargetException().toString());
			}

			// see if we caught an exception when running unViewItem
			if (unViewItem.m_except != null)
				throw unViewItem.m_except;

			// otherwise return value from the run() of unViewItem
			return unViewItem.m_objReturn;

		} else { // if (!SwingUtilties.isEventDispatchThread()

			// remove item from display, or all items matched by it
			// if it happens to be a matcher
			if (m_b_allowMatchedUnView) {
				// With matched unViews on, a matcher removes every matching display object; a
				// non-matcher still falls back to single removal.
				possiblyRemoveFromDisplayMatch(anItem, l_perspective);
			} else {
				possiblyRemoveFromDisplay(anItem, l_perspective);
			}

			// The direct path always returns the item it was given.
			return anItem;
		} // if (!SwingUtilties.isEventDispatchThread()
	}

	/**
	 * Runnable class which does the actual work of performing an unView action
	 * inside of the synchronized SwingUtilities.invokeAndWait() call.
	 */
	private class unViewRunner implements Runnable {

		ViewingException m_except;
		Object m_objReturn;
		GraphicsViewer m_graphicsViewer;
		IPPDRoot m_item;
		long m_l_perspective;

		unViewRunner(GraphicsViewer graphicsViewer, IPPDRoot anItem,
				long l_perspective) {
			super();
			m_graphicsViewer = graphicsViewer;
			m_item = anItem;
			m_l_perspective = l_perspective;
		}

		public void run() {
			try { // to perform an unView operation
				m_objReturn = m_graphicsViewer.unView(m_item, m_l_perspective);
			} catch (ViewingException e) { // if got the Exception...
				m_except = e; // save it away
				m_objReturn = null; // clear the return value
			}
		}
	}

	/**
	 * Accessor for the InteractionPane managed by this GraphicsViewer.
	 * 
	 * @return an InteractionPane instance
	 */
	public InteractionPane getInteractionPane() {
		return m_interactionPane;
	}

	// Status and Progress Bar that on demand is depicted in the InteractionPane
	protected JProgressBar m_progressBar;

	/**
	 * Sets the preferred size of the DisplayPanel this viewer draws on.
	 */
	public void setViewSize(int i_width, int i_height) {
		((DisplayPanel) m_component).setPreferredSize(i_width, i_height);
	}

	/**
	 * Sets the minimum preferred size of the DisplayPanel this viewer draws
	 * on.
	 */
	public void setMinimumViewSize(int i_width, int i_height) {
		((DisplayPanel) m_component).setMinimumPreferredSize(i_width, i_height);
	}

	/**
	 * Number of outstanding requests to show the activity indicator.
	 */
	protected int m_i_visibilityCount = 0;

	/**
	 * Index used to toggle rapidly between progress bar colors.
	 */
	protected int m_i_progressIndex = 0;

	/**
	 * Array of colors used to toggle rapidly between progress bar colors.
	 */
	protected Color m_progressColors[] = { Color.red, Color.orange,
			Color.yellow, Color.green, Color.cyan, Color.blue, Color.magenta, };

	/**
	 * Method which allows a GraphicsViewer to have the JProgressBar in the
	 * JToolBar of the InteractionPane be visible or hidden.
	 * 
	 * @param b_visible
	 *            whether the View should depict or hide its visible progress
	 *            indicator
	 */
	public void setActivityIndicatorVisible(boolean b_visible) {

		// see if we are running on the UI thread or else we need
		// to dispatch this operation for AWT SwingUtilties usage
		if (!SwingUtilities.isEventDispatchThread()) {

			// create runnable object and run it
			setActivityIndicatorVisibleRunner runner = new setActivityIndicatorVisibleRunner(
					this, b_visible);

			// Failures here are only logged; the caller carries on as though the indicator had
			// changed.
			try {
				// synchronously run the runnable
				SwingUtilities.invokeAndWait(runner);
			} catch (InterruptedException e) { // (one of the things that can
												// go wrong)
				DebugOutput
						.println(e.toString());
			} catch (InvocationTargetException e) { // (another thing that can
													// go wrong)
				DebugOutput
						.println(e.toString());
			}

			return;

		} else { // if (!SwingUtilties.isEventDispatchThread()

			// the first time through, the JProgressBar does not exist,
			// so manufacture it...
			if (m_progressBar == null) {

				// instantiate the progress bar
				m_progressBar = new JProgressBar();
				// Caps the bar's size inside the toolbar.
				m_progressBar.setMaximumSize(new Dimension(150, 75));
				m_progressBar.setString("");
				m_progressBar.setStringPainted(true);
				m_progressBar.setBackground(m_progressColors[m_i_progressIndex]);
			}

			// see if the progress bar should be made visible or hidden
			if (b_visible) {
				// Show and hide requests nest: the bar is added when the count goes from 0 to 1
				// and removed when it returns to 0; extra hides clamp at 0.
				++m_i_visibilityCount;
			} else {
				--m_i_visibilityCount;
				if (m_i_visibilityCount < 0) {
					m_i_visibilityCount = 0;
				}
			}

			// get the tool bar from the interaction pane
			JToolBar toolBar = m_interactionPane.getToolbar();

			// add the ProgressBar on the first request, remove it when no
			// requests are left
			if (b_visible && m_i_visibilityCount == 1) {
				// The colour index restarts each time the bar appears; the bar's colour follows on
				// the next indicateActivity.
				m_i_progressIndex = 0;
				toolBar.add(m_progressBar);
			} else if (m_i_visibilityCount == 0) {
				toolBar.remove(m_progressBar);
				m_progressBar.setString("");
			} else {
				// for anything other than the case where the bar is newly
				// visible
				// or hidden entirely, we will not indicate it needs updating
				return;
			}

			// indicate we need to *really* paint the toolbar
			toolBar.validate();
			// paintImmediately paints now instead of queuing a repaint, so the change shows even
			// if the event thread stays busy after this call.
			toolBar.paintImmediately(toolBar.getBounds());

		} // if (!SwingUtilties.isEventDispatchThread() else
	}

	/**
	 * Runnable class which does the actual work of setting the activity
	 * indicator visible or invisible.
	 */
	private class setActivityIndicatorVisibleRunner implements Runnable {

		// private data members
		private boolean m_b_visible;
		/**
		 * Calling setActivityIndicatorVisible from run, on the event thread, enters the direct
		 * branch.
		 */
		private Viewer m_theViewer;

		// constructor
		setActivityIndicatorVisibleRunner(Viewer theViewer,
				boolean b_visible) {
			super();
			m_theViewer = theViewer;
			m_b_visible = b_visible;
		}

		// inherited interface from Runnable()
		public void run() {
			m_theViewer.setActivityIndicatorVisible(m_b_visible);
		}
	}

	/**
	 * Method allowing this GraphicsViewer to indicate activity.
	 */
	public void indicateActivity(String str_text, int i_beats) {

		// see if we are visible
		if (m_i_visibilityCount == 0)
			return;
		
		// see if we are running on the UI thread or else we need
		// to dispatch this operation for AWT SwingUtilties usage
		if (!SwingUtilities.isEventDispatchThread()) {

			// create runnable object and run it
			indicateActivityRunner runner = new indicateActivityRunner(this,
					str_text, i_beats);

			try {
				// synchronously run the runnable
				SwingUtilities.invokeAndWait(runner);
			} catch (InterruptedException e) { // (one of the things that can
												// go wrong)
				DebugOutput
						.println(e.toString());
			} catch (InvocationTargetException e) { // (another thing that can
													// go wrong)
				DebugOutput
						.println(e.toString());
			}

			return;

		} else { // if (!SwingUtilties.isEventDispatchThread()

			// Example: index 5 with 4 beats and 7 colours gives (5 + 4) % 7 = 2, yellow.
			m_i_progressIndex = (m_i_progressIndex + i_beats)
					% m_progressColors.length;
			m_progressBar.setBackground(m_progressColors[m_i_progressIndex]);
			// A null text leaves the previous string on the bar.
			if (str_text != null) {
				m_progressBar.setString(str_text);
			}
			JToolBar toolBar = m_interactionPane.getToolbar();
			toolBar.paintImmediately(toolBar.getBounds());

		} // if (!SwingUtilties.isEventDispatchThread() else
	}

	/**
	 * Runnable class which does the actual work of indicating some kind of
	 * viewer-level activity has occurred.
	 */
	private class indicateActivityRunner implements Runnable {

		// private data members
		private int m_i_beats;
		private Viewer m_theViewer;
		private String m_str_text;

		// constructor
		indicateActivityRunner(Viewer theViewer, String str_text, int i_beats) {
			super();
			m_theViewer = theViewer;
			m_i_beats = i_beats;
			m_str_text = str_text;
		}

		// inherited interface from Runnable()
		public void run() {
			m_theViewer.indicateActivity(m_str_text, m_i_beats);
		}
	}

	public static Color getSelectionColor() {
		// Static, so one selection colour is shared by every GraphicsViewer.
		return sm_selectionColor;
	}

	public static void setSelectionColor(Color aColor) {
		sm_selectionColor = aColor;
	}

	// Where to start drawing next on the display.
	public Point m_cursor = new Point(0, 0);

	// Virtual accessor: where to draw next on the screen.
	public Point getCursorLoc() {
		// Returns the live Point, so a caller changing it moves this viewer's cursor.
		return m_cursor;
	}

	// Virtual accessor: where to draw next on the screen.
	public void setCursorLoc(float x, float y) {
		m_cursor.setX(x);
		m_cursor.setY(y);
	}

	// Virtual accessor: where to draw next on the screen.
	public void setCursorLoc(int x, int y) {
		m_cursor.setX(x);
		m_cursor.setY(y);
	}

	// Advance the cursor horizontally if it stays within the pane width
	public void advanceCursor(float dx, float line_height) {
		// A step that would reach or pass the pane width leaves the cursor where it is; it does
		// not wrap.
		if (m_cursor.getXf() + dx < m_interactionPane.getWidth())
			m_cursor.setX(m_cursor.getXf() + dx);
	}

}
