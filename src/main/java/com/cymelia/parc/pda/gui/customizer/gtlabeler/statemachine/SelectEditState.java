package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTLabel;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.GTObject;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.model.IListenerRegister;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.operation.AddObjectsOperation;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.operation.RemoveSelectedObjectsOperation;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * The SelectEditState represents the state of the system that allows different objects present
 * in the labeler to be selected.
 *
 * @see IGTState,GTL_Controller
 *
 */
public class SelectEditState implements IGTState, MouseListener, MouseMotionListener, KeyListener,
        ActionListener, IListenerRegister {
    /**
     * Not read anywhere in this class; the shift-click cycle is bounded by the number of objects
     * under the mouse instead.
     */
    final private static int MAX_SELECTION_SIZE = 5;

    /** The controller for the program */
    protected GTL_Controller m_controller;

    /** The panel that the GT Labeler uses to display imformation to the user */
    private DisplayPanel m_dp;

    /** The StateManager for maintaining the state transitions */
    private StateManager m_stateManager;

    /** The state prior to the current state */
    private IGTState m_prevState;

    /**
     * Creates a new instance of SelectEditState
     *
     * @param controller
     *            The GTL_Controller to use in this state.
     */
    public SelectEditState(GTL_Controller controller) {
        this.m_controller = controller;
        this.m_dp = controller.getDisplayPanel();
        // The controller must already hold the StateManager here, because StateManager.intialize
        // constructs this state. The reference is fetched once and reused for every event.
        this.m_stateManager = m_controller.getStateManager();
    }

    /**
     * Add all of the listeners for this state
     *
     * @see IGTState
     */
    @Override
    public boolean addListeners() {
        // make sure to not set previous state to zoom state (pan->zoom->pan = pan)
        if (!(m_stateManager.getCurrentState() instanceof ZoomState)) {
            // StateManager.setState calls addListeners before it updates its current state, so
            // this still reads the outgoing state. Releasing shift returns to it. A zoom detour is
            // skipped so the return goes to the state from before the zoom.
            m_prevState = m_stateManager.getCurrentState();
        }
        // add menu item ActionListener
        m_controller.getLabelBrushPopupMenu().addActionListener(this);

        // add TentativeListener
        m_dp.addMouseListener(m_stateManager.getTentativeListener());
        m_dp.addMouseMotionListener(m_stateManager.getTentativeListener());
        m_dp.addKeyListener(m_stateManager.getTentativeListener());

        // add this state's own listeners
        m_dp.addMouseListener(this);
        m_dp.addMouseMotionListener(this);
        m_dp.addKeyListener(this);
        // Always reports success. Each listener added above is removed in removeListeners. AWT
        // keeps duplicate registrations, so an unmatched add would deliver every event twice once
        // this state is entered again.
        return true;
    }

    /**
     * Remove all listeners for this state
     *
     * @see IGTState
     */
    @Override
    public boolean removeListeners() {

        // disable customizer delete button
        m_controller.getCustomizer().m_button_delete.setEnabled(false);

        // set shiftPressed false
        m_controller.getStateManager().getTentativeListener().setShiftKeyPressed(false);

        // commit result
        commitSelectedGTObjectsColorTransparency(m_controller.getCurrentLabelColor(), 255);

        // reset dragging and selection
        m_controller.removeDragObjects();
        // The commit above has already added the tentative object at full opacity and cleared the
        // selection, so leaving this state never leaves a half-transparent selection behind. The
        // rectangle is nulled so the next drag starts fresh through initiateDrag.
        m_controller.m_drag_rectangle = null;

        // remove menu item ActionListener
        m_controller.getLabelBrushPopupMenu().removeActionListener(this);

        // remove TentativeListener
        m_dp.removeMouseListener(m_stateManager.getTentativeListener());
        m_dp.removeMouseMotionListener(m_stateManager.getTentativeListener());
        m_dp.removeKeyListener(m_stateManager.getTentativeListener());

        // remove this state's own listeners
        m_dp.removeMouseListener(this);
        m_dp.removeMouseMotionListener(this);
        m_dp.removeKeyListener(this);

        return true;
    }

    @Override
    public IGTState getNextState() {
        // The successor is always the DragROI state, whatever is selected.
        return m_controller.getStateManager().getDragROIState();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            // Panel coordinates are divided by zoom to get image coordinates, and the cast
            // truncates: x = 25 at zoom 2.0 gives 12, and x = 25 at zoom 3.0 gives 8.
            int i_x = (int) (e.getX() / m_dp.getZoom());
            int i_y = (int) (e.getY() / m_dp.getZoom());

            TentativeListener tl = m_controller.getStateManager().getTentativeListener();
            if (tl.isShiftPressed()) {
                // find objects to select/unselect
                GTObject gto = null;
                ArrayList<RufConcreteObject> gtObjsUnderMouse = m_controller.getObjectsUnderLocAux(i_x, i_y,
                        m_controller.getStructuredGTObjectList());
                ArrayList<RufConcreteObject> gtObjsUnderMouse2 = m_controller.getObjectsUnderLocAux(i_x, i_y,
                        m_controller.getPrimaryObjects());
                // Either lookup may return null. The result is null only when both are, and
                // structured objects come ahead of primary ones, which fixes the order the
                // shift-click cycle walks.
                if (gtObjsUnderMouse != null) {
                    if (gtObjsUnderMouse2 != null) {
                        gtObjsUnderMouse.addAll(gtObjsUnderMouse2);
                    }
                } else if (gtObjsUnderMouse2 != null) {
                    gtObjsUnderMouse = gtObjsUnderMouse2;
                }

                // determine object to select/unselect
                int current_select_index = 0;
                // Repeated shift-clicks on one spot cycle through the stack. With A, B, C under
                // the mouse and nothing selected, the clicks select A (index 0), then B (1), then
                // C (2), and the fourth click selects nothing. With a single object, shift-click
                // toggles it.
                if (gtObjsUnderMouse != null && gtObjsUnderMouse.size() > 0) {
                    // object found, select/unselect it
                    m_last_selected_obj = null;

                    // if the object on top is selected, select the previous
                    // selection index
                    if (m_selected_objects != null && m_selected_objects.size() > 0) {
                        // previous selection, see what's on top

                        // see which previously selected object is on top
                        for (RufConcreteObject rco : gtObjsUnderMouse) {
                            if ((rco instanceof GTObject) && (m_selected_objects.contains(rco))) {
                                m_last_selected_obj = (GTObject) rco;
                                break;
                            }
                        }

                    }
                    // m_last_selected_obj is only set when a selected object lies under the
                    // mouse. Otherwise it stays null for this click.
                    if (m_last_selected_obj != null) {
                        // increment previously selected object's index
                        current_select_index = m_last_selected_obj.getSelectionIndex() + 1;
                    } else {
                        current_select_index = 0;
                    }
                    // Passing the end of the stack deselects instead of wrapping straight to the
                    // top object. The click after that starts again at index 0.
                    if (current_select_index >= gtObjsUnderMouse.size()) {
                        // index greater than objects under mouse, start over
                        // with top object
                        current_select_index = 0;
                        gto = null;
                    } else {
                        gto = (GTObject) gtObjsUnderMouse.get(current_select_index);
                    }

                    // remove old selection, if object is different
                    if (m_last_selected_obj != null) {
                        // The previous pick is dropped from the selection and its index reset
                        // before the next one is added, so one shift-click changes at most one
                        // object from this stack.
                        m_selected_objects.remove(m_last_selected_obj);
                        m_last_selected_obj.setSelectionIndex(0);
                    }

                    // select new object, if index isn't 0
                    if ((gto != null) && (gto != m_last_selected_obj)) {
                        m_current_selected_object = gto;
                        m_current_selected_object.setSelectionIndex(current_select_index);
                        // add object to selection list, if it isn't already
                        // there
                        if (!m_selected_objects.contains(m_current_selected_object)) {
                            m_selected_objects.add(m_current_selected_object);
                        }
                    } else {
                        // else reset objects and last indexes
                        m_current_selected_object = null;
                        m_last_selected_obj = null;
                    }
                    // The tentative overlay is rebuilt from the whole selection list after every
                    // shift-click that hits an object. Clicks on empty space change nothing.
                    paintToTopLayer();
                }
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Each press discards the previous rectangle and path, so the next mouseDragged starts a
        // new drag from this point.
        m_controller.removeDragObjects();
        m_controller.setDragRectangle(null);
        // always default to drag-rectangle selection when drag selection begins
        m_controller.m_drag_selection_option = GTL_Controller.sm_i_DRAG_RECTANGLE_PATH;
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        int i_evX = e.getX();
        int i_evY = e.getY();

        // only left drag selects
        if (SwingUtilities.isLeftMouseButton(e)) {
            // handle dragging for left mouse
            if (m_controller.getDragRectangle() == null) {
                // This runs only on the first drag event after a press, because mousePressed has
                // just nulled the rectangle.
                m_controller.initiateDrag(e.getX(), e.getY());
            }
            // extend drag in drag mode
            m_controller.adjustDragRectangle(i_evX, i_evY);

            // extend the drag path
            m_controller.extendDragPath(i_evX, i_evY);

            // Path mode and rectangle mode both keep extending their geometry above. This choice
            // only decides which feedback stays on the interaction pane.
            if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
                // remove rectangle in favor of drawn path
                m_controller.getInteractionPane().removeDisplayObject(m_controller.getDragRectangle());
            } else {
                // add rectangle for feedback
                m_controller.getInteractionPane().addDisplayObject(m_controller.getDragRectangle(), true);
            }

            // Repaints only a region around the drag rather than the whole panel. The extra pixels
            // keep the outline's edge pixels inside the repainted area.
            m_dp.repaint(m_controller.m_i_window_drag_min_x - 1, m_controller.m_i_window_drag_min_y - 1,
                    m_controller.m_i_window_drag_max_x + 2, m_controller.m_i_window_drag_max_y + 2);

        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // ignore all mouse up events if only a click and not a drag
        if ((Math.abs(m_controller.getLastPressX() - e.getX()) <= 1)
                && (Math.abs(m_controller.getLastPressY() - e.getY()) <= 1)) {
            // A press and release at most one pixel apart on both axes counts as a click. For
            // example, press at (10,10) and release at (11,9) ends here and is left to
            // mouseClicked.
            m_controller.removeDragObjects();
            m_controller.m_drag_rectangle = null;
            return;
        }

        // only left drag selects
        if (SwingUtilities.isLeftMouseButton(e)) {
            Polygon polygon;
            Path path;

            // display a drag path if the drag path selection option is
            // preferred,
            // otherwise use the drag rectangle

            if (m_controller.returnTrueIfPathSectionFalseIfRectangleSelection()) {
                path = m_controller.getDragPath();
            } else {
                SimpleRectangleGraphicObject dr = m_controller.getDragRectangle();

                // account for 0.5 pixel displacement to
                // always include outer edge
                BoundingBox bb = new BoundingBox(dr.getUL_X() - 0.5, dr.getUL_Y() - 0.5, dr.getUL_X() + dr.getWidth(),
                        dr.getUL_Y() + dr.getHeight());

                polygon = new Polygon(bb);

                // cast to path for passing to selection
                path = polygon;
            }

            // set the polygon as the currently drawn polygon
            m_controller.setCurrentPath(path);
            // Only the bounding box of the path is passed, not its outline. Only structured GT
            // objects are searched, unlike shift-click, which also searches primary objects.
            ArrayList<RufConcreteObject> objs = m_controller.getObjectsUnderAreaAux(path.m_bbox,
                    m_controller.getStructuredGTObjectList());

            // A drag only adds to the selection. Objects already selected stay selected, and
            // objects already in the list are not added twice.
            for (RufConcreteObject obj : objs) {
                if (obj != null) {
                    if (obj instanceof GTObject) {
                        GTObject gto = (GTObject) obj;
                        gto.setSelectionIndex(0); // this line is OK here: gtos
                        // from drag are by default not
                        // pre-selectable
                        if (!m_selected_objects.contains(gto)) {
                            m_selected_objects.add(gto);
                        }
                    }
                }
            }
            paintToTopLayer();
        }

        // This cleanup runs for every button, including non-left drags that selected nothing.
        m_controller.removeDragObjects();
        m_controller.m_drag_rectangle = null;
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
                // This returns to the state recorded in addListeners. setState ignores null, so if
                // none was recorded, this state stays active.
                m_controller.getStateManager().setState(m_prevState);
                break;
            case KeyEvent.VK_DELETE:
                // The Delete key removes the whole selection as one undoable operation.
                removeSelected();
                break;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    // reference to the current object being created
    GTObject m_current_tentative_object = null;

    // reference to the current object selected by the user
    GTObject m_current_selected_object;
    /**
     * The selected object whose selection index seeds the next step of the shift-click cycle.
     */
    GTObject m_last_selected_obj;

    // array list of selected objects
    ArrayList<GTObject> m_selected_objects = new ArrayList<GTObject>();

    /**
     * Rebuilds the tentative overlay as one new GTObject covering the union of all selected
     * objects, or clears it and disables delete when nothing is selected. The selected objects
     * themselves are not modified.
     */
    public void paintToTopLayer() {
        if (m_selected_objects != null && m_selected_objects.size() > 0) {
            // enable customizer delete button
            m_controller.getCustomizer().m_button_delete.setEnabled(true);

            // make a new bitmap using union of selected objects
            BoundingBox bb = m_selected_objects.get(0).m_bbox;
            // The loop includes the first element again. Its union with itself leaves the box
            // unchanged.
            for (GTObject gto : m_selected_objects) {
                bb = BoundingBox.unionBoundingBoxes(bb, gto.getBBox());
            }
            // One pixel is added to each side length after truncation. A box 9.0 wide gives a 10
            // pixel wide image, filled white.
            AlphaColorImage2 bf = new AlphaColorImage2((int) bb.getWidth() + 1, (int) bb.getHeight() + 1, 0xffffff);
            // The origin is shifted half a pixel, like the drag rectangle in mouseReleased.
            Bitmap new_tentative_bmp = new Bitmap(bf, bb.getUL_X() - 0.5f, bb.getUL_Y() - 0.5f);

            // update canvas (used by tentative to display the alpha blended
            // returns top layer to white for subsequent masking)
            if (m_current_tentative_object != null) {
                // needs to mask past tentative
                m_controller
                        .updateCanvasBitmapObject(BoundingBox.unionBoundingBoxes(
                                new_tentative_bmp.getBBox(), m_current_tentative_object));

            } else {
                // nothing from previous tentative, just mask the object under
                // the user
                m_controller.updateCanvasBitmapObject(new_tentative_bmp.getBBox());
            }

            // get colorless tentative bitmap
            m_controller.getOverlayedBitmapNoBackGround(new_tentative_bmp, Util
                    .arrayListToDList(m_selected_objects), new_tentative_bmp.getBBox());

            // color bitmap
            int color = m_controller.getTentativeColor();
            // This forces the alpha byte to opaque. For example, 0x00336699 becomes 0xFF336699.
            color = color | 0xFF000000;
            m_controller.changeBitmapColorTransparencySetLockedColorFromCanvas(new_tentative_bmp,
                    m_controller.getCanvasBitmap(), color);

            GTObject new_gt_object = new GTObject(new BitmapObject(new_tentative_bmp), m_controller
                    .getCurrentLabelColor(), null);

            // update canvas for new tentative selection
            m_controller.updateCanvasBitmapObject(new_gt_object);
            // The previous tentative area was masked above before being replaced here. Skipping
            // that masking would leave the old overlay drawn.
            setCurrentTentativeObject(new_gt_object);
        } else {
            // disable customizer delete button
            m_controller.getCustomizer().m_button_delete.setEnabled(false);

            // clear the current tentative object
            if (m_current_tentative_object != null) {
                // remove current tentative bitmap
                m_controller.updateCanvasBitmapObject(m_current_tentative_object.m_bbox);
            }
            // The old tentative area is repainted before the reference is dropped, so its pixels
            // do not linger.
            setCurrentTentativeObject(null);
        }
    }

    /**
     * Removes every selected object from the primary list and records one undo operation for all
     * of them. This does nothing when the selection is empty.
     */
    public void removeSelected() {
        ArrayList<Integer> indexes = new ArrayList<Integer>();

        if (m_selected_objects == null || m_selected_objects.size() == 0)
            return;

        for (GTObject gto : m_selected_objects) {
            gto.setSelectionIndex(0);
            // The index is -1 for objects that were not in the primary list. Otherwise it is taken
            // before removal, so it matches the object's former position. The entries of indexes
            // follow the order of m_selected_objects.
            int index = -1;
            if (m_controller.getPrimaryObjects().contains(gto)) {
                index = m_controller.getPrimaryObjects().indexOf(gto);
                m_controller.removePrimaryObject(gto);
            }
            indexes.add(Integer.valueOf(index));
        } // end for

        // The region is computed from the selection list, which still holds the removed objects at
        // this point.
        BoundingBox roi = BoundingBox
                .unionObjectsBoundingBoxes(Util.arrayListToDList(m_selected_objects));

        // update the canvas to reflect changes
        m_controller.updateCanvasBitmapObject(roi);

        // reset the last selected object
        m_current_selected_object = null;
        m_last_selected_obj = null;

        // add gtos as operation
        RemoveSelectedObjectsOperation rdo = new RemoveSelectedObjectsOperation(m_selected_objects,
                m_controller, indexes);

        // reset selected array
        m_selected_objects.clear();

        // The selection is already empty, so the paintToTopLayer below clears the tentative
        // overlay and disables delete.
        m_controller.addUndoOperation(rdo);

        // update selections
        paintToTopLayer();
    }

    /**
     * Finalize the currently selected GTObject location into the GTLabel structure via GTObjectList
     */
    public void commitSelectedGTObjectsColorTransparency(int currentLabelColor, int transparency) {
        // if there isn't a current bitmap, return
        if (m_current_tentative_object == null)
            return;

        // modify the new bitmap color and transparency
        m_controller.changeBitmapColorTransparencySetLockedColorFromCanvas(m_current_tentative_object
                .getBitmap(), m_controller.getCanvasBitmap(), (transparency << 24) | currentLabelColor);

        // update canvas to final state
        m_controller.updateCanvasBitmapObject(m_current_tentative_object);

        // add modified bitmap to primary list
        m_controller.addPrimaryObject(m_current_tentative_object);

        // add operation to operation stack
        AddObjectsOperation ado = new AddObjectsOperation(m_current_tentative_object, m_controller, -1);

        // The opacity comes from the top byte: transparency 255 puts 0xFF above currentLabelColor.
        m_controller.addUndoOperation(ado);

        // reset selection indexes
        for (GTObject gto : m_selected_objects) {
            gto.setSelectionIndex(0);
        }
        // The tentative object is reset too, so it does not carry a cycle index into the primary
        // list.
        m_current_tentative_object.setSelectionIndex(0);

        setCurrentTentativeObject(null);
        m_selected_objects.clear();
    }

    /**
     * Besides storing the object, this notifies registered listeners and shows or hides the
     * customizer's tentative color button. Passing null hides the button and sends
     * "noTentativeColor".
     */
    public void setCurrentTentativeObject(GTObject gto) {
        m_current_tentative_object = gto;
        if (gto != null) {
            // The command is "tentativeColor " followed by the tentative color as a decimal int.
            this.fireActionEvent("tentativeColor "
                    + GTLabel.getTentativeColor(m_controller.getCurrentLabelColor()));
            m_controller.getCustomizer().getTentativeButton().setVisible(true);
            m_controller.getCustomizer().getTentativeButton().setText("Tentative Color");
            m_controller
                    .getCustomizer()
                    .getTentativeButton()
                    .setBackground(
                            new Color(GTLabel.getTentativeColor(m_controller.getCurrentLabelColor())));
        } else {
            this.fireActionEvent("noTentativeColor");
            m_controller.getCustomizer().getTentativeButton().setVisible(false);
            m_controller.getCustomizer().getTentativeButton().setText(" ");
            m_controller.getCustomizer().getTentativeButton().setBackground(Color.LIGHT_GRAY);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Commands starting with "label" reset the current tentative object onto itself. That
        // refreshes the button color for the new label before the overlay is recolored.
        if (e.getActionCommand().startsWith("label")) {

            // updates the tentative color
            setCurrentTentativeObject(m_current_tentative_object);

            if (m_current_tentative_object != null) {
                m_controller.changeGTObjectColorTransparency(m_current_tentative_object,
                        m_controller.getCurrentLabelColor(), 255, false);
            }
        }
        else if (e.getActionCommand().startsWith("VK_SHIFT Released")) {
            m_controller.getStateManager().setState(m_prevState);
        }
    }

    ArrayList<ActionListener> m_registeredActionListeners = new ArrayList<ActionListener>();

    protected void fireSelectionEvent() {
        // fire event to any registered ActionListeners
        for (ActionListener listener : m_registeredActionListeners) {
            // fire events to all action listeners
            listener.actionPerformed(new ActionEvent(this, 0, "Selection"));
        }
    }

    protected void fireNoSelectionEvent() {
        // fire event to any registered ActionListeners
        for (ActionListener listener : m_registeredActionListeners) {
            // fire events to all action listeners
            listener.actionPerformed(new ActionEvent(this, 0, "NoSelection"));
        }
    }

    /**
     * Return a reference to the ArrayList of ActionListeners for this object.
     *
     * @return an Arraylist of ActionListeners
     */
    @Override
    public ArrayList<ActionListener> getActionListeners() {
        // This is the internal list, not a copy, so changes to it change who is notified.
        return m_registeredActionListeners;
    }

    /**
     * Register a list of ActionLiseners.
     *
     * @param als
     *            the list of ActionListeners
     * @see ActionListener
     */
    @Override
    public void addActionListeners(ArrayList<ActionListener> als) {
        // Duplicates are kept. A listener added twice is notified twice.
        m_registeredActionListeners.addAll(als);
    }

    /**
     * Register an ActionListener.
     *
     * @param listener
     *            the ActionListener
     * @see ActionListener
     */
    @Override
    public void addActionListener(ActionListener listener) {
        m_registeredActionListeners.add(listener);
    }

    /**
     * Unregister an ActionListener
     *
     * @param listener
     *            the ActionListener
     * @see ActionListener
     */
    @Override
    public void removeActionListener(ActionListener listener) {
        // ArrayList.remove drops only the first occurrence of a listener that was added more than
        // once.
        m_registeredActionListeners.remove(listener);
    }

    /**
     * Fire an ActionEvent to all the registered ActionListeners
     *
     * @param actionCommand
     *            the action command
     */
    @Override
    public void fireActionEvent(String actionCommand) {
        // Listeners must not register or unregister during dispatch, because changing the list
        // mid-loop makes the for-each throw ConcurrentModificationException.
        for (ActionListener listener : m_registeredActionListeners) {
            // fire events to all action listeners
            listener.actionPerformed(new ActionEvent(this, 0, actionCommand));
        }
    }

    @Override
    public String getStateName() {
        return "Selection Mode";
    }

}
