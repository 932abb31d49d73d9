/*
 * Provides a Swing dialog for stepping through the ConnectedFigure2 objects of a TrainingSet2,
 * labeling each with a correct local and global class, and exporting or evaluating the labels with
 * Weka. A session loads or builds a set with newSet, openSet, pack or newClassificationSplit; each
 * of these resets the navigation state, shows the set's bitmaps and calls beginning. Navigation
 * methods only move m_i_index, and sync redraws the current figure, the classification label and
 * the bitmap panel when the index changed or a redraw is forced. Labeling marks the set dirty, and
 * every set replacement and exit first offers to save through saveIfDirty. Static methods load,
 * combine, describe and export several sets as ARFF, and run batches of Weka classifiers over
 * feature selections.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.gui.IWFileChooser;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.javaReflection.ObjectFieldOps;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.TopN;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewer;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import ptolemy.plot.Histogram;
import ptolemy.plot.Plot;

/**
 * This class is designed to train or check classification of
 * ConnectedFigure2s.
 **/
public class Trainer2
{
    /**
     * Opens a trainer on the default viewer's interaction pane with no training set loaded; a set
     * must be created or opened before any navigation method is used, since they all read
     * m_trainingSet.
     */
    public static Trainer2 train()
    {
	Trainer2 trainer =
	    new Trainer2(((GraphicsViewer)Viewer.getDefaultViewer()).getInteractionPane());
	return trainer;
    }

    /**
     * Picks the load path from the file suffix: a name ending in ".jpg" builds a fresh set from
     * that image, and any other name is treated as a saved set file, so "scan.png" would go to
     * openSet rather than newSet.
     */
    public static Trainer2 train(String str_filename)
    {
	Trainer2 trainer =
	    new Trainer2(((GraphicsViewer)Viewer.getDefaultViewer()).getInteractionPane());
	if (str_filename.endsWith(".jpg")) {
	    trainer.newSet(str_filename);
	} else {
	    trainer.openSet(str_filename);
	}
	return trainer;
    }

    public static Trainer2 train(int i_dustSize)
    {
	Trainer2 trainer =
	    new Trainer2(((GraphicsViewer)Viewer.getDefaultViewer()).getInteractionPane());
	// Only the field is set here; the size takes effect on the next newSet, which calls autodust()
	// with this value.
	trainer.m_i_dustSize = i_dustSize;
	return trainer;
    }

    /**
     * A null pane falls back to the default viewer's interaction pane; the dialog is built and
     * shown immediately, before any training set exists.
     */
    public Trainer2(InteractionPane ipane)
    {
	if (ipane == null) {
	    ipane = ((GraphicsViewer)Viewer.getDefaultViewer()).getInteractionPane();
	}
	m_pane = ipane;
	m_viewer = m_pane.getDisplayPanel().getGraphicsViewer();
	buildDialog();
	m_dialog.show();
    }

    public Trainer2()
    {
	m_pane = ((GraphicsViewer)Viewer.getDefaultViewer()).getInteractionPane();
	m_viewer = m_pane.getDisplayPanel().getGraphicsViewer();
	buildDialog();
	m_dialog.show();
    }

    /**
     * Moves to the n-th non-null figure, counting from zero and skipping null slots, so it is the
     * inverse of the first number shown in the classification label. With slots [A, null, B] and n
     * = 1, the loop stops at slot 2. If n is negative or past the last non-null figure, m_i_index
     * is left unchanged and sync() draws nothing new.
     */
    public void nth(int i_n)
    {
	int i_count = -1;
	for (int i_newindex = 0; i_newindex < m_trainingSet.m_figures.length; i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null) {
		i_count++;
		if (i_count == i_n) {
		    m_i_index = i_newindex;
		    break;
		}
	    }
	}
	sync();
    }

    /**
     * Same counting as nth, but figures whose correct local class is ignored by
     * TrainingSet2.ignoreType are also skipped, so n matches the second number in the
     * classification label, the position among figures that reach Weka.
     */
    public void nthWeka(int i_n)
    {
	int i_count = -1;
	for (int i_newindex = 0; i_newindex < m_trainingSet.m_figures.length; i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null &&
		!TrainingSet2.ignoreType(m_trainingSet.m_i_correctLocalClassifications[i_newindex])) {
		i_count++;
		if (i_count == i_n) {
		    m_i_index = i_newindex;
		    break;
		}
	    }
	}
	sync();
    }

    /**
     * Advances to the next non-null slot after the current one; at the last non-null figure the
     * index stays put and sync() does nothing, because the index did not change.
     */
    public void next()
    {
	for (int i_newindex = m_i_index+1; i_newindex < m_trainingSet.m_figures.length; i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null) {
		m_i_index = i_newindex;
		break;
	    }
	}
	sync();
    }

    /**
     * Steps back to the nearest non-null slot before the current one; at the first non-null figure
     * nothing changes.
     */
    public void previous()
    {
	for (int i_newindex = m_i_index-1; i_newindex >= 0; i_newindex--) {
	    if (m_trainingSet.m_figures[i_newindex] != null) {
		m_i_index = i_newindex;
		break;
	    }
	}
	sync();
    }

    /**
     * Moves to the first non-null slot; if every slot is null the index keeps its old value.
     * sync(true) redraws even when the index is unchanged, which the set-loading methods rely on
     * after they reset m_i_index and m_i_lastIndex to 0.
     */
    public void beginning()
    {
	for (int i = 0; i < m_trainingSet.m_figures.length; i++) {
	    if (m_trainingSet.m_figures[i] != null) {
		m_i_index = i;
		break;
	    }
	}
	sync(true);
    }

    /**
     * Moves to the last non-null slot and forces a redraw, for the same reason as beginning().
     */
    public void last()
    {
	for (int i = m_trainingSet.m_figures.length-1; i >= 0; i--) {
	    if (m_trainingSet.m_figures[i] != null) {
		m_i_index = i;
		break;
	    }
	}
	sync(true);
    }

    /**
     * The combo box lists one "Next <type name>" entry per type in type order, then the
     * wrong-class entry, so for every other entry the selected index equals the type number to
     * search for.
     */
    public void Goto()
    {
	Object obj = m_box_goto.getSelectedItem();
	if (obj.equals("Next with figure class wrong")) {
	    nextWrongClassification();
	} else {
	    nextWithClassification(m_box_goto.getSelectedIndex());
	}
    }

    /**
     * Searches forward from the slot after the current one, then wraps around from slot 0 up to
     * the slot before the current one; the current figure itself is never a match. If no other
     * figure has the requested correct local class, neither the index nor the display changes.
     */
    public void nextWithClassification(int i_type)
    {
	for (int i_newindex = m_i_index+1;
	     i_newindex < m_trainingSet.m_figures.length;
	     i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null &&
		m_trainingSet.m_i_correctLocalClassifications[i_newindex] == i_type) {
		m_i_index = i_newindex;
		sync();
		return;
	    }
	}
	// none with index > m_i_index, try with index < m_i_index
	for (int i_newindex = 0; i_newindex < m_i_index; i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null &&
		m_trainingSet.m_i_correctLocalClassifications[i_newindex] == i_type) {
		m_i_index = i_newindex;
		sync();
		return;
	    }
	}
    }

    /**
     * Finds the next figure whose correct local class is still UNCLASSIFIED_TYPE, using the same
     * wrap-around search.
     */
    public void nextCorrectUnclassified()
    {
	nextWithClassification(ConnectedFigure2.UNCLASSIFIED_TYPE);
    }

    /**
     * Finds the next figure whose correct local class differs from the class the figure itself
     * reports through getType(). The search wraps the same way as nextWithClassification and
     * leaves the index unchanged when no other figure qualifies.
     */
    public void nextWrongClassification()
    {
	for (int i_newindex = m_i_index+1;
	     i_newindex < m_trainingSet.m_figures.length;
	     i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null) {
		int i_local = m_trainingSet.m_i_correctLocalClassifications[i_newindex];
		// local types 0, 1 and 2 are never counted as wrong
		if (i_local != 0 &&
		    i_local != 1 &&
		    i_local != 2 &&
		    i_local != m_trainingSet.m_figures[i_newindex].getType()) {
		    m_i_index = i_newindex;
		    sync();
		    return;
		}
	    }
	}
	// none with index > m_i_index, try with index < m_i_index
	for (int i_newindex = 0; i_newindex < m_i_index; i_newindex++) {
	    if (m_trainingSet.m_figures[i_newindex] != null) {
		int i_local = m_trainingSet.m_i_correctLocalClassifications[i_newindex];
		if (i_local != 0 &&
		    i_local != 1 &&
		    i_local != 2 &&
		    i_local != m_trainingSet.m_figures[i_newindex].getType()) {
		    m_i_index = i_newindex;
		    sync();
		    return;
		}
	    }
	}
    }

    /**
     * A null stream means System.out; with no set loaded nothing is printed.
     */
    public void describe(PrintStream printout)
    {
	if (printout == null) {
	    printout = System.out;
	}
	if (m_trainingSet != null) {
	    m_trainingSet.describe(printout);
	}
    }

    /**
     * Sets the dialog to show the data from the current selection.
     **/
    public void syncToSelection()
    {
	// The display panel's current selection decides which figure is shown; a null list means
	// nothing is selected.
	DList dl_selections = m_pane.getDisplayPanel().getSelections();
	if (dl_selections == null) return;
	// Only the first selected object is considered, and it must be a Bitmap that the training set
	// can map back to a figure.
	Object obj = dl_selections.at(0);
	if (!(obj instanceof Bitmap)) return;
	// A negative index means the bitmap does not belong to any figure of this set, and the current
	// position is kept.
	int i_index = m_trainingSet.getFigureIndexFromBitmap((Bitmap)obj);
	if (i_index >= 0) {
	    m_i_index = i_index;
	    sync();
	}
    }

    /**
     * Returns the figure at m_i_index, which is null if the set has no non-null figure at all.
     */
    public ConnectedFigure2 getCurrentFigure()
    {
	return m_trainingSet.m_figures[m_i_index];
    }

    /**
     * Writes a type into the local or global label array. When the display panel has a selection
     * list, every selected Bitmap that maps to a figure is relabeled and the method returns early;
     * otherwise only the current figure is relabeled.
     */
    protected void setCorrectClassification(int i_type, boolean b_local)
    {
	// Any non-null selection list takes this branch, and non-Bitmap objects and bitmaps that map
	// to no figure are skipped.
	DList dl_selections = m_pane.getDisplayPanel().getSelections();
	if (dl_selections != null) {
	    Enumeration enumerator = dl_selections.elements();
	    while (enumerator.hasMoreElements()) {
		Object obj = enumerator.nextElement();
		if (!(obj instanceof Bitmap)) continue;
		int i_index = m_trainingSet.getFigureIndexFromBitmap((Bitmap)obj);
		if (i_index >= 0) {
		    if (b_local) {
			m_trainingSet.m_i_correctLocalClassifications[i_index] = i_type;
		    } else {
			m_trainingSet.m_i_correctGlobalClassifications[i_index] = i_type;
		    }
		}
	    }
	    // The label reports the bulk change instead of the current figure's classification, and
	    // auto-advance does not run on this path.
	    setDirty(true);
	    String str_text;
	    if (b_local) {
		str_text = " Selections set to Local Class: "+ConnectedFigure2.getTypeName(i_type);
	    } else {
		str_text = " Selections set to Global Class: "+ConnectedFigure2.getTypeName(i_type);
	    }
	    m_label_classification.setText(str_text);
	    m_label_classification.repaint();
	    return;
	}
	// No selection list: the current figure is relabeled and the label is refreshed from the
	// arrays.
	if (b_local) {
	    m_trainingSet.m_i_correctLocalClassifications[m_i_index] = i_type;
	} else {
	    m_trainingSet.m_i_correctGlobalClassifications[m_i_index] = i_type;
	}
	showClassification();
	setDirty(true);
	// Auto-advance follows only local labeling, and it jumps with Goto(), so the next figure is
	// the one the combo box describes rather than simply the next slot.
	if (m_b_autoAdvance && b_local) {
	    Goto();
	}
    }

    /**
     * Redraws only if the index has moved since the last redraw.
     */
    protected void sync()
    {
	sync(false);
    }

    /**
     * Removes what the previous redraw added, then shows the current figure and its features in
     * the pane, optional overlays, the classification label and the figure's bitmap. m_i_lastIndex
     * is updated before drawing, so a repeated call with the same index and no force is a no-op.
     */
    protected void sync(boolean b_force)
    {
	// Without force, an unchanged index skips all drawing, which is why option setters call
	// sync(true).
	if (b_force || m_i_lastIndex != m_i_index) {
	    unviewLast();
	    m_i_lastIndex = m_i_index;
	    ConnectedFigure2 figure = m_trainingSet.m_figures[m_i_index];
	    FigureFeatures features = (m_trainingSet.m_features != null? m_trainingSet.m_features[m_i_index]: null);
	    m_dl_lastViewed = showConnectedComponent(figure,
						     m_pane,
						     true,	/* repaint */
						     features,
						     m_trainingSet.m_i_width);
	    if (m_b_encircle) {
		// The circle is centred on the middle of the bounding box. For a box from (10, 10) to (30,
		// 50) the centre is (20, 30).
		float f_x = (figure.getBoundingBoxLowerRightX() + figure.getBoundingBoxUpperLeftX())/2.0f;
		float f_y = (figure.getBoundingBoxLowerRightY() + figure.getBoundingBoxUpperLeftY())/2.0f;
		// The radius is half the larger side of the bounding box; for the (10, 10) to (30, 50) box
		// the sides are 20 and 40, giving 20.
		float f_rad =
		    Fmath.max(figure.getBoundingBoxLowerRightX() - figure.getBoundingBoxUpperLeftX(),
			    figure.getBoundingBoxLowerRightY() - figure.getBoundingBoxUpperLeftY())/2.0f;
		// A floor of 20 keeps tiny figures visible: a 4 by 6 box would give radius 3 and is raised
		// to 20.
		f_rad = Fmath.max(20.0f, f_rad);
		Circle circ = new Circle(f_x, f_y, f_rad);
		// Color.getRGB() carries alpha in its top byte; masking with 0x00ffffff keeps only the
		// red, green and blue bytes for the viewer.
		circ.view(m_viewer, 0L, Color.blue.getRGB() & 0x00ffffffL);
		m_dl_lastViewed.add(circ);
	    }
	    // The perspective mode is set on the figure only when the corners option is on.
	    if (m_b_showCorners) {
		m_pane.setViewSinglePerspectiveMode(figure, 512L, 0L);
	    }
	    // The classification label is refreshed after the overlays and before the bitmap panel is
	    // updated.
	    showClassification();
	    // The side panel shows the bitmap of the current figure and is repainted explicitly.
	    m_dispPanel.setBitmap(m_trainingSet.getBitmapFromFigureIndex(m_i_index));
	    m_dispPanel.repaint();
	}
    }

    /**
     * Puts connected component in InteractionPane and inspects it,
     * together with its features if there are any.
     * @param figure: the ConnectedFigure
     * @param pane: the InteractionPane, or null for default
     * @param b_repaint: repaint the pane
     * @param features: may be null
     * @param i_imageWidth: the width of the image
     * @return DList of things added to the display
     **/
    public static DList showConnectedComponent(ConnectedFigure2 figure,
					       InteractionPane pane,
					       boolean b_repaint,
					       FigureFeatures features,
					       int i_imageWidth)
    {
	// A null figure adds nothing and returns null rather than an empty list; callers such as sync
	// then store null in m_dl_lastViewed.
	if (figure == null) return null;
	DList dl_viewed = new DList();
	// A null pane falls back to the default viewer's interaction pane.
	if (pane == null) {
	    pane = ((GraphicsViewer)Viewer.getDefaultViewer()).getInteractionPane();
	}
	pane.addDisplayObject(figure, b_repaint);
	dl_viewed.add(figure);
	// With features the inspector gets both the figure and its features in one list; without them
	// only the figure is inspected. Only the figure goes into the returned list, since only it was
	// added to the display.
	if (features != null) {
	    DList inspections = new DList();
	    inspections.add(figure);
	    inspections.add(features);
	    pane.inspect(inspections);
	} else {
	    pane.inspect(figure);
	}
	if (b_repaint) pane.repaint();
	return dl_viewed;
    }

    /**
     * Builds the label for the current figure. The first bracketed number is the figure's position
     * among non-null figures, and the second its position among figures whose local class is not
     * ignored.
     */
    protected void showClassification()
    {
	// Both counters start at -1 so that the current figure itself, counted in the loop, yields a
	// zero-based position. With slots [A, null, B, C] where B's local class is ignored and the
	// index is 3, the loop gives user index 2 and Weka index 1.
	int i_userIndex = -1;
	int i_wekaIndex = -1;
	for (int i = 0; i <= m_i_index; i++) {
	    if (m_trainingSet.m_figures[i] != null) {
		i_userIndex++;
		if (!TrainingSet2.ignoreType(m_trainingSet.m_i_correctLocalClassifications[i])) {
		    i_wekaIndex++;
		}
	    }
	}

	// The global class is always shown after the local class; the figure's own class sits between
	// them only when the FigureClass option is on.
	String str_text =   "["+i_userIndex+", "+i_wekaIndex+
	    "] Local Class: "+
	    ConnectedFigure2.getTypeName(m_trainingSet.m_i_correctLocalClassifications[m_i_index]);
	if (m_b_figureClass) {
	    str_text = str_text + "   Figure Class: " +
		ConnectedFigure2.getTypeName(m_trainingSet.m_figures[m_i_index].getType());
	}
	str_text = str_text + "   Global Class: " +
	    ConnectedFigure2.getTypeName(m_trainingSet.m_i_correctGlobalClassifications[m_i_index]);
	m_label_classification.setText(str_text);
	m_label_classification.repaint();
    }

    /**
     * Removes every object the last sync() added, without repainting for each one, then repaints
     * the pane once. Every element is cast to PPDRoot, so the list may hold only PPDRoot objects.
     */
    protected void unviewLast()
    {
	PPDRoot aRoot;
	while (m_dl_lastViewed != null && !m_dl_lastViewed.isEmpty() &&
	       (aRoot = (PPDRoot)m_dl_lastViewed.popFront()) != null) {
	    m_pane.removeDisplayObject(aRoot, false); // false: don't repaint
	}
	// The single repaint runs even when there was nothing to remove.
	m_pane.repaint();
	m_dl_lastViewed = null;
    }

    /**
     * Asks only when a set is loaded and has unsaved changes; any answer other than Yes, including
     * closing the prompt, keeps the set unsaved and lets the caller continue.
     */
    protected void saveIfDirty()
    {
	if (m_trainingSet != null && isDirty()) {
	    // ask
	    int i_confirm = JOptionPane.showOptionDialog(m_dialog,
							 "Save Current Changes?",
							 "Save?",
							 JOptionPane.YES_NO_OPTION,
							 JOptionPane.QUESTION_MESSAGE,
							 null,	//Icon
							 null,	//Object[] options
							 null	//initial value
							 );
	    // Yes goes through saveSet, which may prompt for a file name if the set has none yet.
	    if (i_confirm == JOptionPane.YES_OPTION) {
		saveSet();
	    }
	}
    }

    /**
     * Lets the user pick an image file and builds a new set from it; cancelling the chooser leaves
     * the current set in place.
     */
    public void newSet()
    {
	saveIfDirty();
	IWFileChooser chooser = m_pane.getFileChooser();
	if (!chooser.choosePPDFile("Image file to train on", false, true)) return;
	String str_filename = chooser.getPath();
	newSet(str_filename);
    }

    /**
     * Builds a set from an image file and makes it the working set. An OutOfMemoryError or
     * RuntimeException during construction is shown in a message box, and the previous set stays
     * loaded and untouched.
     */
    public void newSet(String str_filename)
    {
	saveIfDirty();
	TrainingSet2 newSet;
	try {
	    newSet = new TrainingSet2(str_filename);
	} catch (java.lang.OutOfMemoryError e) {
	    JOptionPane.showMessageDialog(m_dialog, "OutOfMemoryError");
	    return;
	} catch (RuntimeException e) {
	    JOptionPane.showMessageDialog(m_dialog, e.getMessage());
	    return;
	}
	// The new set must be assigned before setFileName, because the dialog title reads the set's
	// source image name.
	m_trainingSet = newSet;
	m_i_nullFigs = m_trainingSet.numberOfNullFigures();
	m_i_index = 0;
	m_i_lastIndex = 0;
	m_dl_lastViewed = null;
	m_figure = null;
	// A set built from an image has no file yet, so the next saveSet will ask for a name.
	setFileName(null);
	m_viewer.setMinimumViewSize(m_trainingSet.m_i_width, m_trainingSet.m_i_height);
	m_pane.clearDisplayObjects();
	m_trainingSet.showBitmaps();
	// Dust labeling runs before beginning() so that the first redraw already shows the dust
	// classes.
	autodust();
	beginning();
	sync(true);
	m_toolbarListener.clearColorize();
    }

    /**
     * Lets the user pick a set file; names not ending in ".trn" are rejected with a message and
     * nothing is loaded.
     */
    public void openSet()
    {
	saveIfDirty();
	IWFileChooser chooser = m_pane.getFileChooser();
	if (!chooser.chooseTrnFile("Open", false, true)) return;
	String str_filename = chooser.getPath();
	// Only the ".trn" suffix is checked here, and the set is then loaded from that path.
	if (!str_filename.endsWith(".trn")) {
	    JOptionPane.showMessageDialog(m_dialog, "Can only open sets from .trn files - "+str_filename);
	    return;
	}
	openSet(str_filename);
    }

    /**
     * Loads a saved set and makes it the working set under that file name. Unlike newSet, no dust
     * labeling is applied, so the stored labels are kept as saved.
     */
    public void openSet(String str_filename)
    {
	saveIfDirty();
	// TrainingSet2.load is not wrapped here, so any exception it throws reaches the caller before
	// the working set is replaced.
	TrainingSet2 restoredSet = TrainingSet2.load(str_filename);
	m_trainingSet = restoredSet;
	m_i_nullFigs = m_trainingSet.numberOfNullFigures();
	setFileName(str_filename);
	m_i_index = 0;
	m_i_lastIndex = 0;
	m_dl_lastViewed = null;
	m_figure = null;
	m_viewer.setMinimumViewSize(m_trainingSet.m_i_width, m_trainingSet.m_i_height);
	m_pane.clearDisplayObjects();
	m_trainingSet.showBitmaps();
	beginning();
	sync(true);
	m_toolbarListener.clearColorize();
    }

    /**
     * Replaces the working set with the one TrainingSet2.pack() returns and resets navigation to
     * the start, since positions in the old set need not match the new one. The file name and
     * dirty flag are left as they were.
     */
    public void pack()
    {
	TrainingSet2 packedSet = m_trainingSet.pack();
	m_trainingSet = packedSet;
	m_i_nullFigs = m_trainingSet.numberOfNullFigures();
	m_i_index = 0;
	m_i_lastIndex = 0;
	m_dl_lastViewed = null;
	m_figure = null;
	m_viewer.setMinimumViewSize(m_trainingSet.m_i_width, m_trainingSet.m_i_height);
	m_pane.clearDisplayObjects();
	m_trainingSet.showBitmaps();
	beginning();
	sync(true);
	m_toolbarListener.clearColorize();
    }

    /**
     * Loads Training Sets, and combines them into one.
     * @param dl_trainingSetFilenames - DList of Strings - the names of the filenames
     * @returns the combined TrainingSet
     **/
    public static TrainingSet2 combineSets(DList dl_trainingSetFilenames)
    {
	// Works in two passes over the loaded sets: the first sums figure counts to size the arrays,
	// fills in missing features and takes the largest width and height; the second copies each
	// non-null figure whose local class is not ignored. Returns null when no file names are given.
	DList trSets = openSets(dl_trainingSetFilenames, true);
	if (trSets == null || trSets.isEmpty()) return null;
	
	Enumeration enumerator = trSets.elements();
	int i_numFigures = 0;
	TrainingSet2 tr_return = new TrainingSet2();
	// The source name starts empty and each set appends " + name", so sets from "a" and "b" give "
	// + a + b".
	tr_return.m_str_sourceImageFile = "";
	tr_return.m_i_width = 0;
	tr_return.m_i_height = 0;
	while (enumerator.hasMoreElements()) {
	    TrainingSet2 aSet = (TrainingSet2)enumerator.nextElement();
	    i_numFigures += aSet.numberOfFigures(false);
	    tr_return.m_str_sourceImageFile =
		tr_return.m_str_sourceImageFile+" + "+aSet.m_str_sourceImageFile;
	    // Features are computed for any set that lacks them, because the second pass copies
	    // m_features entries directly.
	    if (aSet.m_features == null) {
		aSet.fillInFeatures();
	    }
	    tr_return.m_i_width = Math.max(tr_return.m_i_width, aSet.m_i_width);
	    tr_return.m_i_height = Math.max(tr_return.m_i_height, aSet.m_i_height);
	}
	// The arrays are sized from the first-pass total; if more figures are counted than are copied,
	// the slots after the last copied figure keep null figures and zero labels.
	tr_return.m_figures = new ConnectedFigure2[i_numFigures];
	tr_return.m_features = new FigureFeatures[i_numFigures];
	tr_return.m_i_correctLocalClassifications = new int[i_numFigures];
	tr_return.m_i_correctGlobalClassifications = new int[i_numFigures];
	int i = 0;
	enumerator = trSets.elements();
	while (enumerator.hasMoreElements()) {
	    TrainingSet2 aSet = (TrainingSet2)enumerator.nextElement();
	    for (int j = 0; j < aSet.m_figures.length; j++) {
		// The output index i advances only when a figure is copied, so copied figures are packed
		// at the front in load order.
		if (aSet.m_figures[j] != null &&
		    !TrainingSet2.ignoreType(aSet.m_i_correctLocalClassifications[j])) {
		    tr_return.m_figures[i] = aSet.m_figures[j];
		    tr_return.m_features[i] = aSet.m_features[j];
		    tr_return.m_i_correctLocalClassifications[i] = aSet.m_i_correctLocalClassifications[j];
		    tr_return.m_i_correctGlobalClassifications[i] = aSet.m_i_correctGlobalClassifications[j];
		    i++;
		}
	    }
	}

	return tr_return;
    }

    /**
     * Opens a DList of TrainingSets.
     * @return a DList of TrainingSets 
     **/
    public static DList openSets(DList dl_trainingSetFilenames,
				 boolean b_verbose)
    {
	// An empty name list yields null rather than an empty list, which combineSets treats as
	// nothing to combine.
	if (dl_trainingSetFilenames.isEmpty()) return null;
	DList trSets = new DList();
	Enumeration enumerator = dl_trainingSetFilenames.elements();
	while (enumerator.hasMoreElements()) {
	    String str_filename = (String)enumerator.nextElement();
	    DebugOutput.println("Loading "+str_filename);
	    TrainingSet2 aSet = TrainingSet2.load(str_filename);
	    trSets.add(aSet);
	}
	return trSets;
    }

    /**
     * Opens each DList of TrainingSet, updates it, and saves it.
     **/
    public static void updateSets(DList dl_trainingSetFilenames)
    {
	// Each set is loaded, has its features recomputed and is written back to the same file,
	// overwriting it.
	if (dl_trainingSetFilenames.isEmpty()) return;
	Enumeration enumerator = dl_trainingSetFilenames.elements();
	while (enumerator.hasMoreElements()) {
	    String str_filename = (String)enumerator.nextElement();
	    DebugOutput.println("Updating "+str_filename);
	    TrainingSet2 aSet = TrainingSet2.load(str_filename);
	    aSet.fillInFeatures();
	    aSet.save(str_filename);
	}
    }

    /**
     * Opens a DList of TrainingSets.
     * @return a DList of TrainingSets 
     * @see #openSets(DList, boolean)
     **/
    public static DList openSets(DList dl_trainingSetFilenames)
    {
	return openSets(dl_trainingSetFilenames, false);
    }

    /**
     * Describes a DList of TrainingSets.
     **/
    public static void describeSets(DList dl_sets, PrintStream printout)
    {
	describeSets(dl_sets, printout, "");
    }

    /**
     * Describes a DList of TrainingSets, each line prepended by a prefix.
     **/
    public static void describeSets(DList dl_sets,
				    PrintStream printout,
				    String str_prefix)
    {
	// A null stream means System.out and a null prefix means none; the "%" prefix is used when the
	// lines are written as ARFF comments.
	if (printout == null) {
	    printout = System.out;
	}
	if (str_prefix == null) {
	    str_prefix = "";
	}
	// Three tallies per type: correct local labels, correct global labels, and the class each
	// figure reports through getType(). Every such type must lie in 0 to getNumberOfTypes()-1,
	// since it indexes these arrays directly.
	int i_numtypes = ConnectedFigure2.getNumberOfTypes();
	int[] i_localCounts = new int[i_numtypes];
	int[] i_globalCounts = new int[i_numtypes];
	int[] i_actualCounts = new int[i_numtypes];
	int i_numFigures = 0;
	String trSetNames = "";
	Enumeration enumerator = dl_sets.elements();
	while (enumerator.hasMoreElements()) {
	    TrainingSet2 trSet = (TrainingSet2)enumerator.nextElement();
	    // Each set's source image name is collected on its own prefixed, tab-indented line.
	    trSetNames = trSetNames+str_prefix+"\t"+trSet.m_str_sourceImageFile+"\n";
	    for (int i = 0; i < trSet.m_figures.length; i++) {
		if (trSet.m_figures[i] != null) {
		    i_localCounts[trSet.m_i_correctLocalClassifications[i]]++;
		    i_globalCounts[trSet.m_i_correctGlobalClassifications[i]]++;
		    i_actualCounts[trSet.m_figures[i].getType()]++;
		    i_numFigures++;
		}
	    }
	}
	// Null figure slots are not counted in the figure total or in any tally.
	printout.println(str_prefix+"------------------------------------------------");
	printout.print(str_prefix+"Training Sets from \n"+trSetNames);
	printout.println(str_prefix+i_numFigures +" ConnectedFigures");
	printout.println(str_prefix+"Correct Local Classifications:");
	for (int i = 0; i < i_numtypes; i++) {
	    printout.println(str_prefix+"\t"+i_localCounts[i]+" "+ConnectedFigure2.getTypeName(i));
	}
	printout.println(str_prefix+"Correct Global Classifications:");
	for (int i = 0; i < i_numtypes; i++) {
	    printout.println(str_prefix+"\t"+i_globalCounts[i]+" "+ConnectedFigure2.getTypeName(i));
	}
	printout.println(str_prefix+"Actual Classifications:");
	for (int i = 0; i < i_numtypes; i++) {
	    printout.println(str_prefix+"\t"+i_actualCounts[i]+" "+ConnectedFigure2.getTypeName(i));
	}
	printout.println(str_prefix+"------------------------------------------------");
    }

    /**
     * Uses the dust size set by train(int), or 2 by default.
     */
    public void autodust()
    {
	autodust(m_i_dustSize);
    }

    /**
     * Labels every figure whose bounding box is no taller and no wider than the given size as
     * DUST_TYPE, both locally and globally, overwriting earlier labels. With size 2, a 2 by 1 box
     * qualifies and a 3 by 1 box does not. The dirty flag is not set here.
     */
    public void autodust(int i_dustSize)
    {
	for (int i_index = 0; i_index < m_trainingSet.m_figures.length; i_index++) {
	    if (m_trainingSet.m_figures[i_index] != null &&
		m_trainingSet.m_figures[i_index].getBoundingBox().getHeight() <= i_dustSize &&
		m_trainingSet.m_figures[i_index].getBoundingBox().getWidth() <= i_dustSize) {
		// small figures are classified as type 3
		m_trainingSet.m_i_correctLocalClassifications[i_index] = ConnectedFigure2.DUST_TYPE;
		m_trainingSet.m_i_correctGlobalClassifications[i_index] = ConnectedFigure2.DUST_TYPE;
	    }
	}
    }

    /**
     * Saves to the current file name, asking for one first when the set has none; a cancelled or
     * non-".trn" choice aborts without saving and leaves the dirty flag set.
     */
    public void saveSet()
    {
	if (m_str_filename == null) {
	    IWFileChooser chooser = m_pane.getFileChooser();
	    if (!chooser.chooseTrnFile("Save to", true, false)) return;
	    String str_filename = chooser.getPath();
	    if (!str_filename.endsWith(".trn")) {
		JOptionPane.showMessageDialog(m_dialog, "Can only save to .trn "+str_filename);
		return;
	    }
	    setFileName(str_filename);
	}
	m_trainingSet.save(m_str_filename);
	setDirty(false);
    }

    /**
     * Always asks for a file name and then saves there; the chosen name becomes the set's file
     * name and the dialog title changes with it.
     */
    public void saveSetAs()
    {
	IWFileChooser chooser = m_pane.getFileChooser();
	if (!chooser.chooseTrnFile("Save to", true, false)) return;
	String str_filename = chooser.getPath();
	if (!str_filename.endsWith(".trn")) {
	    JOptionPane.showMessageDialog(m_dialog, "Can only save to .trn "+str_filename);
	    return;
	}
	setFileName(str_filename);
	m_trainingSet.save(m_str_filename);
	setDirty(false);
    }

    /**
     * Lets the user pick a ".jos" file and passes it to ConnectedFigure2Classifier.initClassifier;
     * other suffixes are rejected with a message.
     */
    public void loadClassifier()
    {
	IWFileChooser chooser = m_pane.getFileChooser();
	if (!chooser.chooseJosFile("Classifier from", false, true)) return;
	String str_filename = chooser.getPath();
	if (!str_filename.endsWith(".jos")) {
	    JOptionPane.showMessageDialog(m_dialog, "Can only load from .jos "+str_filename);
	    return;
	}
	ConnectedFigure2Classifier.initClassifier(str_filename);
    }

    /**
     * Offers to save, then replaces the working set with the one newClassificationWithSplit()
     * returns, as an unnamed set. Missing features are filled in and navigation restarts at the
     * first figure.
     */
    public void newClassificationSplit()
    {
	saveIfDirty();
	setFileName(null);
	// setFileName(null) ran just before this assignment, so the title still names the old set's
	// source image until the next setFileName call.
	m_trainingSet = m_trainingSet.newClassificationWithSplit();
	m_i_nullFigs = m_trainingSet.numberOfNullFigures();
	if (m_trainingSet.m_features == null) {
	    m_trainingSet.fillInFeatures();
	}	
	m_i_index = 0;
	m_i_lastIndex = 0;
	m_dl_lastViewed = null;
	m_figure = null;
	m_viewer.setMinimumViewSize(m_trainingSet.m_i_width, m_trainingSet.m_i_height);
	m_pane.clearDisplayObjects();
	m_trainingSet.showBitmaps();
	beginning();
	sync(true);
	m_toolbarListener.clearColorize();
    }

    /**
     * Removes the last redraw, offers to save, clears the pane and marks the pane clean before
     * closing the dialog.
     */
    public void exit()
    {
	unviewLast();
	saveIfDirty();
	m_pane.clearDisplayObjects();
	// The pane is marked clean because the trainer's display objects were only views of the set,
	// not pane edits.
	m_pane.setDirty(false);
	m_dialog.setVisible(false);
	m_dialog.dispose();
    }

    /**
     * Option setters store the flag and force a redraw only when a set is loaded, because sync
     * reads m_trainingSet.
     */
    public void setEncircle(boolean b_encircle)
    {
	m_b_encircle = b_encircle;
	if (m_trainingSet != null) {
	    sync(true);
	}
    }

    public void setShowCorners(boolean b_encircle)
    {
	m_b_showCorners = b_encircle;
	if (m_trainingSet != null) {
	    sync(true);
	}
    }

    /**
     * Auto-advance affects only later local labeling, so no redraw is needed.
     */
    public void setAutoAdvance(boolean b_advance)
    {
	m_b_autoAdvance = b_advance;
    }

    public void setFigureClass(boolean b_figureClass)
    {
	m_b_figureClass = b_figureClass;
	if (m_trainingSet != null) {
	    sync(true);
	}
    }

    /**
     * A type of -1 means: use the combo box selection. The last combo entry, "Next with figure
     * class wrong", is passed on as mode 0 with type -1; any other entry's index is used as the
     * type.
     */
    public void highlight(int i_localFigureOrGlobal, int i_type)
    {
	if (m_trainingSet == null) return;
	if (i_type == -1) {
	    i_type = m_box_goto.getSelectedIndex();
	    if (((String)m_box_goto.getItemAt(i_type)).equals("Next with figure class wrong")) {
		i_type = -1;
		m_trainingSet.highlight(0, -1, m_pane);
	    } else {
		m_trainingSet.highlight(i_localFigureOrGlobal, i_type, m_pane);
	    }
	} else {
	    m_trainingSet.highlight(i_localFigureOrGlobal, i_type, m_pane);
	}
    }

    /**
     * Passes a whole array of types to the training set's highlight; does nothing when no set is
     * loaded.
     */
    public void highlight(int i_localFigureOrGlobal, int[] i_types)
    {
	if (m_trainingSet == null) return;
	m_trainingSet.highlight(i_localFigureOrGlobal, i_types, m_pane);
    }

    /**
     * Uses the per-type colors built in initClassificationButtons, so figures match the colors of
     * the classification buttons.
     */
    public void colorize(int i_localFigureOrGlobal)
    {
	m_trainingSet.colorize(i_localFigureOrGlobal, m_pane, m_typeColors);
    }

    public void unColorize()
    {
	m_trainingSet.unColorize(m_pane);
    }

    /**
     * Writes the ARFF next to the set file, replacing the ".trn" suffix: "sets/a.trn" becomes
     * "sets/a.arff". An IOException is only printed to the debug output.
     */
    public void saveToARFF()
    {
	try {
	    String str_arffname;
	    str_arffname = m_str_filename;
	    str_arffname = m_str_filename.substring(0, m_str_filename.lastIndexOf(".trn"))+".arff";
		saveToARFF(str_arffname, (DList)null);
	} catch (IOException e) {
	    DebugOutput.println("IOException "+e);
	}
    }
    
    /**
     * Writes the working set with every feature name.
     */
    public void saveToARFF(String str_filename) throws IOException
    {
	saveToARFF(str_filename, (DList)null);
    }

    /**
     * Wraps the working set in a one-element list; a null feature list means all features.
     */
    public void saveToARFF(String str_filename,
			   DList dl_featureNames)
	throws IOException
    {
	DList dlist = new DList();
	dlist.add(m_trainingSet);
	if (dl_featureNames == null) {
	    dl_featureNames = FigureFeatures.getAllFeatureNamesAsDList();
	}
	saveToARFF(str_filename, dlist, dl_featureNames);
    }

    /**
     * Saves sets into an ARFF format file, or to System.out if the filename is null.
     **/
    public static void saveToARFF(String str_filename,
				  DList trSets,
				  DList dl_featureNames)
	throws IOException
    {
	// A null file name sends the ARFF text to System.out, which is not closed afterwards; a named
	// file is opened with flush on newline and closed at the end. The header is written first,
	// then each set's rows under a "% from" comment.
	if (dl_featureNames == null) {
	    dl_featureNames = FigureFeatures.getAllFeatureNamesAsDList();
	}
	PrintStream pstream;
	// Opening the FileOutputStream can throw IOException, which propagates to the caller.
	if (str_filename == null) {
	    pstream = System.out;
	} else {
	    pstream =
		new PrintStream(new FileOutputStream(str_filename), true/* flush output on newline */);
	}
	saveARFFHeader(pstream, trSets, dl_featureNames);
	Enumeration enumerator = trSets.elements();
	while (enumerator.hasMoreElements()) {
	    TrainingSet2 tset = (TrainingSet2)enumerator.nextElement();
	    pstream.println("% from "+tset.m_str_sourceImageFile);
	    tset.saveARFFBody(pstream, dl_featureNames);
	}
	// Only a stream this method opened is closed, so System.out stays usable.
	if (pstream != System.out) {
	    pstream.close();
	}
    }

    /**
     * Saves the header of the ARFF file to the print stream.
     * @see #saveToARFF
     **/
    public static void saveARFFHeader(PrintStream pstream,
				      DList trSets,
				      DList dl_featureNames)
    {
	// Writes the set descriptions as "%" comment lines, the relation name, one real attribute per
	// feature name in list order, and the nominal class attribute.
	if (dl_featureNames == null) {
	    dl_featureNames = FigureFeatures.getAllFeatureNamesAsDList();
	}
	// With the "%" prefix every description line starts with %, which ARFF treats as a comment.
	describeSets(trSets, pstream, "%");
	pstream.println("\n@relation ConnectedFigureClassification\n");
	Enumeration enumerator = dl_featureNames.elements();
	while (enumerator.hasMoreElements()) {
	    String str_feature = (String)enumerator.nextElement();
	    pstream.println("@attribute "+str_feature+" real");
	}
	// The class list has one entry per type that ignoreType does not exclude, so its values match
	// the class names doWekaRun gives Weka.
	pstream.print("@attribute type {");
	int i_numtypes = ConnectedFigure2.getNumberOfTypes();
	for (int i = 0; i < i_numtypes; i++) {
	    if (!TrainingSet2.ignoreType(i)) {
		pstream.print(ConnectedFigure2.getTypeName(i));
		// A comma follows each listed type except when it has the highest type index, so the
		// separators depend on which types are ignored.
		if (i != i_numtypes-1) pstream.print(",");
	    }
	}
	pstream.println("}\n");

	// The data rows written by saveARFFBody follow this line.
	pstream.println("@data\n");
    }

    /**
     * 2D array of String arrays - the names of classifiers and their options<br>
     * Classifier name comes first, then options, e.g.<br>
     * {"bayes.NaiveBayes", "-K"}<br>
     **/
    public static String[][] sm_str_defaultClassifiersNameAndOptions =
    {
	{"bayes.NaiveBayes",},
	{"bayes.NaiveBayes", "-K"},
	{"lazy.IBk"},
	{"lazy.IBk", "-K", "10", "-X"},
	{"trees.J48",}
    };

    /**
     * 2D array of String arrays - the names of cost conscious classifiers and their options<br>
     * Classifier name comes first, then its options.
     **/
    public static String[][] sm_str_costConciousClassifiersNameAndOptions =
    {
	{"meta.MetaCost", "-W", "weka.classifiers.trees.J48", "-C", "ConnectedFigureClassification.cost", "-d", "J48.jos", "-x", "10"},

	// Decision Table
	{"meta.MetaCost", "-W", "weka.classifiers.rules.DecisionTable", "-C", "ConnectedFigureClassification.cost", "-d", "DecisionTableS10X5.jos", "-x", "10", "--", "-S", "weka.attributeSelection.BestFirst -N 10", "-X", "5"},
	{"meta.MetaCost", "-W", "weka.classifiers.rules.DecisionTable", "-C", "ConnectedFigureClassification.cost", "-d", "DecisionTableS10X5I.jos", "-x", "10", "--", "-S", "weka.attributeSelection.BestFirst -N 10", "-X", "5", "-I"},

	// IBk
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBk.jos", "-x", "10"},
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBkK10.jos", "-x", "10", "--", "-K", "10"},
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBkK10D.jos", "-x", "10", "--", "-K", "10", "-I"},
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBkK10F.jos", "-x", "10", "--", "-K", "10", "-F"},
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBkK100XS.jos", "-x", "10", "--", "-K", "100", "-X", "-E"},
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBkK100DXS.jos", "-x", "10", "--", "-K", "100", "-I", "-X", "-E"},
	{"meta.MetaCost", "-W", "weka.classifiers.lazy.IBk", "-C", "ConnectedFigureClassification.cost", "-d", "IBkK100FXS.jos", "-x", "10", "--", "-K", "100", "-F", "-X", "-E"},
    };

    /**
     * Same row layout as the tables above: the classifier name first, then its options; runSMO
     * passes this table to doWekaRuns.
     */
    public static String[][] sm_str_SMONameAndOptions =
    {
	// MultiClassClassifier wrapping SMO
	{"meta.MultiClassClassifier", "-d", "MCCe1SMOe3.jos", "-x", "2", "-W", "weka.classifiers.functions.SMO", "-E", "1", "--", "-E", "3"},
    };

    /**
     * The ranking shared by the Weka runs: created at the start of doWekaRuns, passed to each
     * evaluation, and reset to null only when doWekaRuns finishes normally.
     */
    public static TopN sm_topN;

    /**
     * Runs Weka classifiers on a training set.<br>
     * With arguments: training set file, log file base name, then classifier name and options.<br>
     * Without arguments: a cost conscious run on a default set.
     **/
    public static void main(String[] args)
    {
      // Any exception from loading or evaluation is printed rather than rethrown.
      try {
	// With arguments: args[0] is the set file, args[1] the log base name, and the rest form a
	// single classifier row, name first, so at least two arguments are needed.
	if (args.length != 0) {
	    TrainingSet2 trainingSet = TrainingSet2.load(args[0]);
	    // The same value is used as both bounds of doWekaRuns, so exactly one feature selection is
	    // evaluated.
	    long l_allPass2Features = 8388607L;
	    
	    // A one-row table holding args[2] onwards: with arguments "set.trn log trees.J48 -C 0.25"
	    // the row is {"trees.J48", "-C", "0.25"}.
	    String[][] str_costConciousClassifiersNameAndOptions = new String[1][args.length-2];
	    for (int i = 2; i < args.length; i++) {
		str_costConciousClassifiersNameAndOptions[0][i-2] = args[i];
	    }
	    doWekaRuns(trainingSet,
		       str_costConciousClassifiersNameAndOptions,
		       args[1],		// logfilename
		       l_allPass2Features,
		       l_allPass2Features);
	}  else {
	    // Without arguments the set file and log base come from system properties, with built-in
	    // defaults.
	    doCostConciousRun(System.getProperty("Trainer2TrainingSet", "j:/users/jdoe/Training/combined/combo.trn"),
			      System.getProperty("Trainer2LogBase", "C:/jdoe/ppd/trials/logs/Pass2/AllAttribWithCosts/allcost"));
	}
      } catch (Exception e) {
	  DebugOutput.println("Exception "+e);
	  e.printStackTrace();
      }
    }

    /**
     * Runs the cost-conscious classifier table on one set for a single feature selection, since
     * doWekaRuns gets the same value as both bounds.
     */
    public static void doCostConciousRun(String str_filename,
					 String str_logFileBaseName)
	throws Exception
    {
	TrainingSet2 trainingSet = TrainingSet2.load(str_filename);

	long l_dimensionlessFeatures = 45980L;
	long l_newFeatures = 504732L;
	long l_newFeaturesPlusEdge = 504796L;
	long l_allPass1Features = 32767L;
	long l_mostFeatures = 65535L;
	long l_allPass2Features = 8388607L;
	// Exceptions from loading or evaluation propagate to the caller.
	doWekaRuns(trainingSet,
		   sm_str_costConciousClassifiersNameAndOptions,
		   str_logFileBaseName,
		   l_allPass2Features,
		   l_allPass2Features);
    }

    /**
     * Runs the SMO table on a fixed set at maximum thread priority.
     */
    public static void runSMO()
	throws Exception
    {
	// The previous priority is saved so the finally block can restore it even when a run throws.
	int i_current = Util.maxOutThisThreadPriority();
	try {
	    doWekaRuns(TrainingSet2.load("j:/users/jdoe/Training/combined/combo.trn"),
		       sm_str_SMONameAndOptions,
		       "C:/jdoe/ppd/trials/logs/3-2/HeightNorm/SMO/SMONoCost",
		       524287L,
		       524287L
		       );
	} finally {
	    Util.setThisThreadPriority(i_current);
	}
    }

    /**
     * Makes a Weka DataSet for each feature selection from l_from down to l_to and runs it
     * through all classifiers given in str_classifiersNameAndOptions
     * (sm_str_defaultClassifiersNameAndOptions if null)
     **/
    public static void doWekaRuns(TrainingSet2 trainingSet,
				  String[][] str_classifiersNameAndOptions,
				  String str_logFileBaseName,
				  long l_from,
				  long l_to)
	throws Exception
    {
	// A null table falls back to the default classifiers.
	if (str_classifiersNameAndOptions == null) {
	    str_classifiersNameAndOptions = sm_str_defaultClassifiersNameAndOptions;
	}
	// The run count is the number of feature selections, from l_from down to l_to inclusive, times
	// the number of classifier rows; a double avoids int overflow in the product.
	double d_numRuns = l_from - l_to + 1;
	d_numRuns = d_numRuns * str_classifiersNameAndOptions.length;
	// One twentieth of the runs becomes the logging interval passed to TopN. With 100 selections
	// and the 5 default classifiers there are 500 runs and the interval is 25; with one selection
	// and 10 classifiers, 10 / 20 truncates to 0.
	int i_logFreq = (int)(d_numRuns/20.0);
	sm_topN = new TopN(str_logFileBaseName,
			   i_logFreq,
			   20,
			   "doWekaRuns, from "+l_from);
	long l_count = 0;
	DebugOutput.println("doWekaRuns "+l_from+" through "+l_to+" Started at "+ new Date());
	try {
	    // Counts down from l_from to l_to inclusive; if l_from is less than l_to, the loop body
	    // never runs.
	    for (long l_whichFeatures = l_from;
		 l_whichFeatures >= l_to;
		 l_whichFeatures--) {
		long l_start = System.currentTimeMillis();
		doWekaRun(trainingSet,
			  Util.extractNames(l_whichFeatures, FigureFeatures.sm_str_allFeatureNames),
			  str_classifiersNameAndOptions,
			  sm_topN
			  );
		long l_end = System.currentTimeMillis();
		DebugOutput.println(l_whichFeatures+" ran for "+
				    Double.toString(((double)(l_end-l_start))/1000.0)+" seconds");
	    }
	    DebugOutput.println("\ndoWekaRuns "+l_from+" through "+l_to+" Completed at "+ new Date());
	} finally {
	    // The final log is written even when a run throws; in that case sm_topN is not reset to
	    // null, because the next line is skipped.
	    sm_topN.log("Final");
	}
	sm_topN = null;
    }

    /**
     * Returns the ranking of the batch in progress, or null once a batch has finished normally.
     */
    public static TopN getTopN()
    {
	return sm_topN;
    }

    /**
     * Makes a Weka DataSet using the specified Attributes and runs it through all classifiers<br>
     * given in str_classifiersNameAndOptions<br>
     * @see WekaRun
     * @see #getTopN
     **/
    public static void doWekaRun(TrainingSet2 trainingSet,
				 String[] str_featureNames,
				 String[][] str_classifiersNameAndOptions,
				 TopN topN)
	throws Exception
    {
	if (str_classifiersNameAndOptions == null) {
	    // With no classifiers given, a single trees.J48 run is used.
	    str_classifiersNameAndOptions = new String[][]{{"trees.J48",}};
	}
	// Missing features are computed first, since the instances are built from m_features.
	if (trainingSet.m_features == null) {
	    trainingSet.fillInFeatures();
	}
	// Class names start at index 3 of ConnectedFigure2.typeName, dropping the first three types. A
	// null feature-name array means all features, and the figure count sizes the data set.
	WekaRun wrun = new WekaRun(trainingSet.m_str_sourceImageFile,
				   (str_featureNames != null? str_featureNames: FigureFeatures.sm_str_allFeatureNames),
				   java.util.Arrays.copyOfRange(ConnectedFigure2.typeName, 3, ConnectedFigure2.NUM_TYPES),	// class Names, less the ignored types 0-2
				   trainingSet.m_features.length);
	// Each feature vector is paired with its correct local label; global labels are not used for
	// Weka.
	wrun.addInstances(trainingSet.m_features,
			  trainingSet.m_i_correctLocalClassifications);
	wrun.evaluate(str_classifiersNameAndOptions, topN);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Histograms
    ////////////////////////////////////////////////////////////////////////////////
    public boolean shouldPlotType(int i_type)
    {
	// The type indexes the array built in initMenu, so it must lie in 0 to getNumberOfTypes()-1.
	return m_b_plotTypes[i_type];
    }

    /**
     * Returns true as soon as one type is checked in the PlotOptions menu; otherwise it prints a
     * notice and returns false, which stops histogram and plot.
     */
    protected boolean havePlotOptions()
    {
	for (int i_index = 0; i_index < m_b_plotTypes.length; i_index++) {
	    if (m_b_plotTypes[i_index]) {
		return true;
	    }
	}
	DebugOutput.println("Must have at least one plot option selected");
	return false;
    }

    /**
     * Draws a histogram of one figure attribute, read by name, with one data set per correct local
     * type selected in PlotOptions. The given sets are used when the list is non-empty; otherwise
     * the working set is used.
     */
    public void histogram(String str_attributeName,
			  DList trSets)
    {
	// Returns quietly when there is no data source at all or no type is selected for plotting.
	if ((m_trainingSet == null && (trSets == null || trSets.isEmpty())) ||
	    !havePlotOptions()) {
	    return;
	}
	// The dialog is owned by the interaction window when that window is a JFrame, and is ownerless
	// otherwise; both forms are non-modal.
	JFrame aFrame = null;
	if (m_pane.getInteractionWindow() instanceof JFrame) {
	    aFrame = (JFrame)m_pane.getInteractionWindow();
	}
	JDialog histoDialog;
	if (aFrame != null) {
	    histoDialog = new JDialog(aFrame, "Histogram", false);
	} else {
	    histoDialog = new JDialog();
	    histoDialog.setTitle("Histogram");
	}

	Histogram histo = new Histogram();
	histoDialog.getContentPane().setLayout(new BorderLayout());
	histoDialog.getContentPane().add("Center", histo);
	// DialogDisposer is attached to the window events so the dialog is disposed when it closes.
	histoDialog.addWindowListener(new DialogDisposer(histoDialog));

	histo.setTitle("Connected Figure "+ str_attributeName);
	histo.setXLabel(str_attributeName);
	histo.setYLabel("Count");

	// Legend entries use the type number as the data set index, matching the i_type passed to
	// addPoint.
	for (int i_index = 0; i_index < ConnectedFigure2.getNumberOfTypes(); i_index++) {
	    if (shouldPlotType(i_index)) {
		histo.addLegend(i_index, ConnectedFigure2.getTypeName(i_index));
	    }
	}
	// A non-empty list of sets takes priority over the working set.
	if (trSets != null && !trSets.isEmpty()) {
	    Enumeration enumerator = trSets.elements();
	    while (enumerator.hasMoreElements()) {
		TrainingSet2 tset = (TrainingSet2)enumerator.nextElement();
		for (int i_index = 0; i_index < tset.m_figures.length; i_index++) {
		    ConnectedFigure2 aFigure = tset.m_figures[i_index];
		    if (aFigure != null) {
			int i_type = tset.m_i_correctLocalClassifications[i_index];
			if (shouldPlotType(i_type)) {
			    // The attribute is read from the figure by name and cast to Number, so it must
			    // name a numeric attribute of ConnectedFigure2.
			    Number value = (Number)ObjectFieldOps.getObjectAttribute(aFigure, str_attributeName);
			    histo.addPoint(i_type, value.doubleValue());
			}
		    }
		}
	    }
	} else {
	    // Same per-figure logic applied to the working set.
	    for (int i_index = 0; i_index < m_trainingSet.m_figures.length; i_index++) {
		ConnectedFigure2 aFigure = m_trainingSet.m_figures[i_index];
		if (aFigure != null) {
		    int i_type = m_trainingSet.m_i_correctLocalClassifications[i_index];
		    if (shouldPlotType(i_type)) {
			Number value = (Number)ObjectFieldOps.getObjectAttribute(aFigure, str_attributeName);
			histo.addPoint(i_type, value.doubleValue());
		    }
		}
	    }
	}
	histoDialog.pack();
	histoDialog.show();
    }

    /**
     * Scatter plot of two attributes, one data set per selected type, with the same choice of data
     * source and the same early returns as histogram.
     */
    public void plot(String str_attributeNameX,
		     String str_attributeNameY,
		     DList trSets)
    {
	if ((m_trainingSet == null && (trSets == null || trSets.isEmpty())) ||
	    !havePlotOptions()) {
	    return;
	}
	JFrame aFrame = null;
	if (m_pane.getInteractionWindow() instanceof JFrame) {
	    aFrame = (JFrame)m_pane.getInteractionWindow();
	}
	JDialog plotDialog;
	if (aFrame != null) {
	    plotDialog = new JDialog(aFrame, "plot", false);
	} else {
	    plotDialog = new JDialog();
	    plotDialog.setTitle("plot");
	}
	
	Plot plot = new Plot();
	plotDialog.getContentPane().setLayout(new BorderLayout());
	plotDialog.getContentPane().add("Center", plot);
	plotDialog.addWindowListener(new DialogDisposer(plotDialog));
	
	plot.setTitle("Connected Figure "+ str_attributeNameX+" x "+str_attributeNameY);
	plot.setXLabel(str_attributeNameX);
	plot.setYLabel(str_attributeNameY);
	// Points are drawn unconnected with different marks per data set, so types can be told apart.
	plot.setMarksStyle("various");
	plot.setConnected(false);
	
	for (int i_index = 0; i_index < ConnectedFigure2.getNumberOfTypes(); i_index++) {
	    if (shouldPlotType(i_index)) {
		plot.addLegend(i_index, ConnectedFigure2.getTypeName(i_index));
	    }
	}
	// Each point takes its x and y values from two attributes of the same figure.
	if (trSets != null && !trSets.isEmpty()) {
	    Enumeration enumerator = trSets.elements();
	    while (enumerator.hasMoreElements()) {
		TrainingSet2 tset = (TrainingSet2)enumerator.nextElement();
		for (int i_index = 0; i_index < tset.m_figures.length; i_index++) {
		    ConnectedFigure2 aFigure = tset.m_figures[i_index];
		    if (aFigure != null) {
			int i_type = tset.m_i_correctLocalClassifications[i_index];
			if (shouldPlotType(i_type)) {
			    Number valueX =
				(Number)ObjectFieldOps.getObjectAttribute(aFigure, str_attributeNameX);
			    Number valueY =
				(Number)ObjectFieldOps.getObjectAttribute(aFigure, str_attributeNameY);
			    plot.addPoint(i_type,
					  valueX.doubleValue(),
					  valueY.doubleValue(),
					  false);
			}
		    }
		}
	    }
	} else {
	    for (int i_index = 0; i_index < m_trainingSet.m_figures.length; i_index++) {
		ConnectedFigure2 aFigure = m_trainingSet.m_figures[i_index];
		if (aFigure != null) {
		    int i_type = m_trainingSet.m_i_correctLocalClassifications[i_index];
		    if (shouldPlotType(i_type)) {
			Number valueX =
			    (Number)ObjectFieldOps.getObjectAttribute(aFigure, str_attributeNameX);
			Number valueY =
			    (Number)ObjectFieldOps.getObjectAttribute(aFigure, str_attributeNameY);
			plot.addPoint(i_type,
				      valueX.doubleValue(),
				      valueY.doubleValue(),
				      false);
		    }
		}
	    }
	}
	plotDialog.pack();
	plotDialog.show();
    }

    /**
     * Plots an arbitrary array of floats. 
     * Shows as a Plot in a Dialog
     **/
    public void plot(float[] f_array)
    {
	// Plots one connected series of (index, value) points; a null array opens no dialog.
	if (f_array == null) {
	    return;
	}
	JFrame aFrame = null;
	if (m_pane.getInteractionWindow() instanceof JFrame) {
	    aFrame = (JFrame)m_pane.getInteractionWindow();
	}
	JDialog plotDialog;
	if (aFrame != null) {
	    plotDialog = new JDialog(aFrame, "plot", false);
	} else {
	    plotDialog = new JDialog();
	    plotDialog.setTitle("plot");
	}
	
	Plot plot = new Plot();
	plotDialog.getContentPane().setLayout(new BorderLayout());
	plotDialog.getContentPane().add("Center", plot);
	plotDialog.addWindowListener(new DialogDisposer(plotDialog));
	
	plot.setTitle("FloatArrayPlot");
	plot.setXLabel("index");
	plot.setYLabel("value");
	plot.setMarksStyle("none");
	// The last argument of addPoint is true, so consecutive points are joined into a line.
	plot.setConnected(true);
	for (int i_index = 0; i_index < f_array.length; i_index++) {
	    plot.addPoint(0, i_index, f_array[i_index], true);
	}
	plotDialog.pack();
	plotDialog.show();
    }

    /**
     * Plots the class distribution stored for the current figure; it needs a loaded set with
     * distributions and a non-null entry at the current index.
     */
    public void plotDistrib()
    {
	if (m_trainingSet == null || m_trainingSet.m_d_distributions == null) {
	    DebugOutput.println("No distributions available");
	    return;
	}
	// The distribution row is taken at m_i_index, the figure currently shown.
	double[] d_distrib = m_trainingSet.m_d_distributions[m_i_index];
	if (d_distrib == null) {
	    return;
	}
	JFrame aFrame = null;
	if (m_pane.getInteractionWindow() instanceof JFrame) {
	    aFrame = (JFrame)m_pane.getInteractionWindow();
	}
	JDialog plotDialog;
	if (aFrame != null) {
	    plotDialog = new JDialog(aFrame, "class distribution plot", false);
	} else {
	    plotDialog = new JDialog();
	    plotDialog.setTitle("class distribution plot");
	}
	
	Plot plot = new Plot();
	plotDialog.getContentPane().setLayout(new BorderLayout());
	plotDialog.getContentPane().add("Center", plot);
	plotDialog.addWindowListener(new DialogDisposer(plotDialog));
	
	plot.setTitle("DistributionPlot");
	plot.setXLabel("probability");
	plot.setYLabel("class");
	plot.setMarksStyle("dots");
	plot.setConnected(false);
	for (int i_index = 0; i_index < d_distrib.length; i_index++) {
	    // distribution entries start at type 3
	    String strName = ConnectedFigure2.getTypeName(i_index+3);
	    plot.addYTick(strName, i_index);
	    // Each class is a tick on the y axis and its probability is the x value, so the plot reads
	    // as a row of dots per class.
	    plot.addPoint(0, d_distrib[i_index], i_index, true);
	}
	plotDialog.pack();
	plotDialog.show();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Building the dialog
    ////////////////////////////////////////////////////////////////////////////////
    protected void buildDialog()
    {
	// Builds the dialog only once per trainer; later calls return at once.
	if (m_dialog != null) return;
	JFrame aFrame = null;
	if (m_pane.getInteractionWindow() instanceof JFrame) {
	    aFrame = (JFrame)m_pane.getInteractionWindow();
	}
	if (aFrame != null) {
	    m_dialog = new JDialog(aFrame, "Classifications Trainer2", false);
	} else {
	    m_dialog = new JDialog();
	    m_dialog.setTitle("Classifications Trainer2");
	}
	m_dialog.addWindowListener(new TrainerWindowListener(this));
	// Each class panel has one row per type plus one row for its header label.
	m_localClassPanel = new JPanel(new GridLayout(ConnectedFigure2.getNumberOfTypes()+1, 1));
	m_dialog.getContentPane().add(m_localClassPanel, "West");
	m_globalClassPanel = new JPanel(new GridLayout(ConnectedFigure2.getNumberOfTypes()+1, 1));
	m_dialog.getContentPane().add(m_globalClassPanel, "East");
	m_label_classification = new JLabel();
	m_label_classification.setText(" ");
	m_label_classification.setToolTipText("Classification of this figure");
	m_dialog.getContentPane().add(m_label_classification, "South");

	// The bitmap panel fills the centre, between the local buttons on the west and the global
	// buttons on the east.
	m_dispPanel = new TrainerDisplayPanel(this);
	m_dispPanel.setOpaque(true);
	m_dispPanel.setBackground(Color.white);
	m_dialog.getContentPane().add(m_dispPanel, "Center");
	// The menu, toolbar and buttons must be built before pack() so the dialog is sized to hold
	// them.
	initMenu();
	initToolBar();
	initClassificationButtons();
	m_dialog.pack();
    }

    /**
     * Builds one local and one global button per type; each action command is the type number,
     * which the listeners turn into the type to assign. Types that ignoreType excludes keep gray
     * and their buttons keep the default background.
     */
    private void initClassificationButtons()
    {
	int i_numIgnored;
	
	m_localButtonListener = new TrainerButtonListener(this, true);
	JLabel localClassLabel = new JLabel("Local");
	localClassLabel.setToolTipText("Labeling based only on local info");
	localClassLabel.setHorizontalAlignment(SwingConstants.CENTER);
	m_localClassPanel.add(localClassLabel);

	int i_numTypes =  ConnectedFigure2.getNumberOfTypes();
	i_numIgnored = 0;
	// Counting the ignored types tells how many distinct colors are needed.
	for (int i = 0; i < i_numTypes; i++) {
	    if (TrainingSet2.ignoreType(i)) i_numIgnored++;
	}
	m_typeColors = new Color[i_numTypes];
	for (int i = 0; i < i_numTypes; i++) {
	    m_typeColors[i] = Color.gray; // color for ignored types
	}
	// One distinct color per type that is not ignored, handed out in type order.
	Color[] distinctColors =
	    Util.getDistinctColors(i_numTypes - i_numIgnored);
	int j = 0;
	for (int i = 0; i < i_numTypes; i++) {
	    String str_typeName = ConnectedFigure2.getTypeName(i);
	    JButton aButton = new JButton(str_typeName);
	    aButton.setActionCommand(Integer.toString(i));
	    aButton.addActionListener(m_localButtonListener);
	    aButton.setToolTipText("Classify the figure locally as "+str_typeName);
	    if (!TrainingSet2.ignoreType(i)) {
		m_typeColors[i] = distinctColors[j++];
		aButton.setBackground(m_typeColors[i]);
	    }
	    m_localClassPanel.add(aButton);
	}
	m_globalButtonListener = new TrainerButtonListener(this, false);
	JLabel globalClassLabel = new JLabel("Global");
	globalClassLabel.setToolTipText("Labeling based on global (contextual) info");
	globalClassLabel.setHorizontalAlignment(SwingConstants.CENTER);
	m_globalClassPanel.add(globalClassLabel);

	// j restarts at 0 so the global loop hands out the same colors to the same types, and the two
	// panels match.
	j = 0;
	for (int i = 0; i < i_numTypes; i++) {
	    String str_typeName = ConnectedFigure2.getTypeName(i);
	    JButton aButton = new JButton(str_typeName);
	    aButton.setActionCommand(Integer.toString(i));
	    aButton.addActionListener(m_globalButtonListener);
	    aButton.setToolTipText("Classify the figure globally as "+str_typeName);
	    if (!TrainingSet2.ignoreType(i)) {
		m_typeColors[i] = distinctColors[j++];
		aButton.setBackground(m_typeColors[i]);
	    }
	    m_globalClassPanel.add(aButton);
	}
    }

    /**
     * Builds the File, Calc, Options and PlotOptions menus; one listener handles all items of the
     * first three menus, and the Options check boxes start from the current flag values.
     */
    private void initMenu()
    {
	m_menuListener = new TrainerMenuListener(this);
	m_menuBar = new JMenuBar();
	m_dialog.setJMenuBar(m_menuBar);

	m_menu_File = new JMenu();
	m_menu_File.setText("File");
	m_menu_File.setToolTipText("File based operations");
	m_menu_File.setMnemonic('F');
	m_menuBar.add(m_menu_File);

	m_menuItem_FileNew = new JMenuItem();
	m_menuItem_FileNew.setText("New");
	m_menuItem_FileNew.setToolTipText("Create a new training set");
	m_menuItem_FileNew.setMnemonic('N');
	m_menuItem_FileNew.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_FileNew);

	m_menuItem_FileLoad = new JMenuItem();
	m_menuItem_FileLoad.setText("Open");
	m_menuItem_FileLoad.setToolTipText("Load a training set from a file");
	m_menuItem_FileLoad.setMnemonic('O');
	m_menuItem_FileLoad.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_FileLoad);

	m_menu_File.add(new JSeparator());

	m_menuItem_FileSave = new JMenuItem();
	m_menuItem_FileSave.setText("Save");
	m_menuItem_FileSave.setToolTipText("Save the current training set");
	m_menuItem_FileSave.setMnemonic('S');
	m_menuItem_FileSave.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_FileSave);

	m_menuItem_FileSaveAs = new JMenuItem();
	m_menuItem_FileSaveAs.setText("SaveAs");
	m_menuItem_FileSaveAs.setToolTipText("Save the current training set to another file");
	m_menuItem_FileSaveAs.setMnemonic('A');
	m_menuItem_FileSaveAs.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_FileSaveAs);

	m_menu_File.add(new JSeparator());

	m_menuItem_FileSaveARFF = new JMenuItem();
	m_menuItem_FileSaveARFF.setText("SaveARFF");
	m_menuItem_FileSaveARFF.setToolTipText("Save the current training set as ARFF");
	m_menuItem_FileSaveARFF.setMnemonic('F');
	m_menuItem_FileSaveARFF.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_FileSaveARFF);

	m_menu_File.add(new JSeparator());

	m_menuItem_loadClassifier = new JMenuItem();
	m_menuItem_loadClassifier.setText("LoadClassifier");
	m_menuItem_loadClassifier.setToolTipText("Load a classifier");
	m_menuItem_loadClassifier.setMnemonic('L');
	m_menuItem_loadClassifier.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_loadClassifier);

	m_menu_File.add(new JSeparator());

	m_menuItem_FileExit = new JMenuItem();
	m_menuItem_FileExit.setText("Exit");
	m_menuItem_FileExit.setToolTipText("Exits training - prompts for save if needed");
	m_menuItem_FileExit.setMnemonic('x');
	m_menuItem_FileExit.addActionListener(m_menuListener);
	m_menu_File.add(m_menuItem_FileExit);

	m_menu_Calc = new JMenu();
	m_menu_Calc.setText("Calc");
	m_menu_Calc.setToolTipText("Calculations");
	m_menu_Calc.setMnemonic('C');
	m_menuBar.add(m_menu_Calc);

	m_menuItem_FeatureRecalc = new JMenuItem();
	m_menuItem_FeatureRecalc.setText("ReCalc");
	m_menuItem_FeatureRecalc.setToolTipText("Recalculate features from Connected Figures");
	m_menuItem_FeatureRecalc.setMnemonic('R');
	m_menuItem_FeatureRecalc.addActionListener(m_menuListener);
	m_menu_Calc.add(m_menuItem_FeatureRecalc);

	m_menuItem_OrigClass = new JMenuItem();
	m_menuItem_OrigClass.setText("OrigClass");
	m_menuItem_OrigClass.setToolTipText("Calculate class with original classifier");
	m_menuItem_OrigClass.setMnemonic('O');
	m_menuItem_OrigClass.addActionListener(m_menuListener);
	m_menu_Calc.add(m_menuItem_OrigClass);

	m_menuItem_NewClass = new JMenuItem();
	m_menuItem_NewClass.setText("NewClass");
	m_menuItem_NewClass.setToolTipText("Calculate class with new classifier");
	m_menuItem_NewClass.setMnemonic('N');
	m_menuItem_NewClass.addActionListener(m_menuListener);
	m_menu_Calc.add(m_menuItem_NewClass);

	m_menuItem_NewClassSplit = new JMenuItem();
	m_menuItem_NewClassSplit.setText("NewClassSplit");
	m_menuItem_NewClassSplit.setToolTipText("Classify with new classifier and split, make result the training set");
	m_menuItem_NewClassSplit.setMnemonic('S');
	m_menuItem_NewClassSplit.addActionListener(m_menuListener);
	m_menu_Calc.add(m_menuItem_NewClassSplit);

	m_menu_Options = new JMenu();
	m_menu_Options.setText("Options");
	m_menu_Options.setToolTipText("Options");
	m_menu_Options.setMnemonic('O');
	m_menuBar.add(m_menu_Options);

	m_menuItem_circleIndication = new JCheckBoxMenuItem();
	m_menuItem_circleIndication.setText("Encircle");
	m_menuItem_circleIndication.setToolTipText("Draws blue circle around component center");
	m_menuItem_circleIndication.setMnemonic('E');
	m_menuItem_circleIndication.setSelected(m_b_encircle);
	m_menuItem_circleIndication.addActionListener(m_menuListener);
	m_menu_Options.add(m_menuItem_circleIndication);

	m_menuItem_showCorners = new JCheckBoxMenuItem();
	m_menuItem_showCorners.setText("Corners");
	m_menuItem_showCorners.setToolTipText("Draws blue circles at contour corners");
	m_menuItem_showCorners.setMnemonic('C');
	m_menuItem_showCorners.setSelected(m_b_showCorners);
	m_menuItem_showCorners.addActionListener(m_menuListener);
	m_menu_Options.add(m_menuItem_showCorners);

	m_menuItem_autoAdvance = new JCheckBoxMenuItem();
	m_menuItem_autoAdvance.setText("AutoAdvance");
	m_menuItem_autoAdvance.setToolTipText("Advance to next (as shown in Goto) figure after setting local classification");
	m_menuItem_autoAdvance.setMnemonic('A');
	m_menuItem_autoAdvance.setSelected(m_b_autoAdvance);
	m_menuItem_autoAdvance.addActionListener(m_menuListener);
	m_menu_Options.add(m_menuItem_autoAdvance);

	m_menuItem_showFigureClass = new JCheckBoxMenuItem();
	m_menuItem_showFigureClass.setText("FigureClass");
	m_menuItem_showFigureClass.setToolTipText("Shows the class the figure has been assigned");
	m_menuItem_showFigureClass.setMnemonic('F');
	m_menuItem_showFigureClass.setSelected(m_b_figureClass);
	m_menuItem_showFigureClass.addActionListener(m_menuListener);
	m_menu_Options.add(m_menuItem_showFigureClass);

	m_menu_PlotOptions = new JMenu();
	m_menu_PlotOptions.setText("PlotOptions");
	m_menu_PlotOptions.setToolTipText("Select Classes to put in histograms and 2d plots");
	m_menu_PlotOptions.setMnemonic('P');
	m_menuBar.add(m_menu_PlotOptions);

	// One check box per type, whose action command is the type number; all start unchecked, so no
	// plot is drawn until a type is chosen.
	m_plotOptionsListener = new PlotOptionsMenuListener(this);
	int i_numtypes = ConnectedFigure2.getNumberOfTypes();
	// The plot flags are created here, so shouldPlotType and havePlotOptions need buildDialog to
	// have run.
	m_b_plotTypes = new boolean[i_numtypes];
	JCheckBoxMenuItem plotClassItem;
	for (int i = 0; i < i_numtypes; i++) {
	    plotClassItem = new JCheckBoxMenuItem();
	    plotClassItem.setText(ConnectedFigure2.getTypeName(i));
	    plotClassItem.setActionCommand(Integer.toString(i));
	    plotClassItem.setToolTipText("Show "+ConnectedFigure2.getTypeName(i)+" in Plots");
	    plotClassItem.setSelected(false);
	    m_b_plotTypes[i] = false;
	    plotClassItem.addActionListener(m_plotOptionsListener);
	    m_menu_PlotOptions.add(plotClassItem);
	}
    }

    /**
     * Builds the navigation toolbar; every button and the combo box share one listener and are
     * told apart by their action commands.
     */
    private void initToolBar()
    {
	m_toolbarListener = new TrainerToolbarListener(this);
	m_toolBar = new JToolBar(SwingConstants.HORIZONTAL);
	m_toolBar.setFloatable(false);
	m_button_next = new JButton("Next");
	m_button_next.setActionCommand("Next");
	m_button_next.addActionListener(m_toolbarListener);
	m_button_next.setToolTipText("Advances to the next component");
	m_toolBar.add(m_button_next);

	m_button_previous = new JButton("Previous");
	m_button_previous.setActionCommand("Previous");
	m_button_previous.addActionListener(m_toolbarListener);
	m_button_previous.setToolTipText("Backs up to the previous component");
	m_toolBar.add(m_button_previous);

	m_button_beginning = new JButton("Beginning");
	m_button_beginning.setActionCommand("Beginning");
	m_button_beginning.addActionListener(m_toolbarListener);
	m_button_beginning.setToolTipText("Goes to the first component");
	m_toolBar.add(m_button_beginning);

	m_button_last = new JButton("Last");
	m_button_last.setActionCommand("Last");
	m_button_last.addActionListener(m_toolbarListener);
	m_button_last.setToolTipText("Goes to the last component");
	m_toolBar.add(m_button_last);

	m_button_goto = new JButton("Goto");
	m_button_goto.setActionCommand("Goto");
	m_button_goto.addActionListener(m_toolbarListener);
	m_button_goto.setToolTipText("Goes to the next component with local class as specified in the combo box");
	m_toolBar.add(m_button_goto);

	// Entry i is "Next" plus the name of type i, so a selected index below the type count is the
	// type itself; Goto and highlight rely on this order.
	m_box_goto = new JComboBox();
	for (int i = 0; i < ConnectedFigure2.typeName.length; i++) {
	    m_box_goto.addItem("Next "+ConnectedFigure2.getTypeName(i));
	}
	m_box_goto.addItem("Next with figure class wrong");
	m_box_goto.setEditable(false);
	// Index 1 is selected at start, so Goto and highlight first target type 1.
	m_box_goto.setSelectedIndex(1);
	m_box_goto.setActionCommand("GoToValue");
	m_box_goto.addActionListener(m_toolbarListener);
	m_box_goto.setToolTipText("Goto the indicated item");
	m_toolBar.add(m_box_goto);

	m_button_highlight = new JButton("Highlight");
	m_button_highlight.setActionCommand("Highlight");
	m_button_highlight.addActionListener(m_toolbarListener);
	m_button_highlight.setToolTipText("Highlights components figure classified as specified in the combo box");
	m_toolBar.add(m_button_highlight);

	m_button_colorize = new JButton("Colorize");
	m_button_colorize.setActionCommand("Colorize");
	m_button_colorize.addActionListener(m_toolbarListener);
	m_button_colorize.setToolTipText("Colorizes components figure class to match buttons color");
	m_toolBar.add(m_button_colorize);

	m_button_distrib = new JButton("Distrib");
	m_button_distrib.setActionCommand("Distrib");
	m_button_distrib.addActionListener(m_toolbarListener);
	m_button_distrib.setToolTipText("Plots class distribution of figure's class");
	m_toolBar.add(m_button_distrib);

	m_button_describe = new JButton("Describe");
	m_button_describe.setActionCommand("Describe");
	m_button_describe.addActionListener(m_toolbarListener);
	m_button_describe.setToolTipText("Describes the set on System.out");
	m_toolBar.add(m_button_describe);

	m_button_sync = new JButton("Sync");
	m_button_sync.setActionCommand("Sync");
	m_button_sync.addActionListener(m_toolbarListener);
	m_button_sync.setToolTipText("Sync's with a 'selected' item");
	m_toolBar.add(m_button_sync);

	// The toolbar sits at the top, above the bitmap panel.
	m_dialog.getContentPane().add(m_toolBar, "North");
    }

    /**
     * The dirty flag is set by labeling and cleared only by a completed save.
     */
    protected boolean isDirty()
    { return m_b_dirty; }

    protected void setDirty(boolean b_dirty)
    { m_b_dirty = b_dirty; }

    /**
     * The title names the set file, or "Unnamed", together with the source image, so m_trainingSet
     * must not be null when this runs.
     */
    protected void setFileName(String str_filename)
    {
	m_str_filename = str_filename;
	// A null name marks the set unnamed, which makes saveSet ask for a file.
	if (m_str_filename == null) {
	    m_dialog.setTitle("Unnamed Training Set from "+m_trainingSet.m_str_sourceImageFile);
	} else {
	    m_dialog.setTitle(m_str_filename+" from "+m_trainingSet.m_str_sourceImageFile);
	}
    }

    /**
     * Returns the working set, or null before any set is loaded.
     */
    public TrainingSet2 getTrainingSet()
    {
	return m_trainingSet;
    }

    /**
     * Index of the current figure in m_trainingSet.m_figures.
     * @see #sync()
     **/
    protected int m_i_index = 0;
    /** The number of null figures in the training set. */
    protected int m_i_nullFigs = 0;
    /** The index last shown by sync(). */
    protected int m_i_lastIndex = 0;
    /** Objects viewed by the last sync() call. Used by unviewLast.  */
    protected DList m_dl_lastViewed = null;
    /** The working TrainingSet */
    protected TrainingSet2 m_trainingSet = null;
    /**
     * Reset to null whenever the working set is replaced.
     */
    protected ConnectedFigure2 m_figure = null;
    /** If true, encircles the figure with a blue circle when it syncs */
    protected boolean m_b_encircle = true;
    /** If true, shows vertices on the contour when it syncs */
    protected boolean m_b_showCorners = true;
    /** If true, goes to the next figure after setting the local classification */
    protected boolean m_b_autoAdvance = true;
    /** If true, shows the figure's assigned class */
    protected boolean m_b_figureClass = true;

    /**
     * True iff there are changes since the last save.
     **/
    protected boolean m_b_dirty = false;
    /**
     * Null until the set is saved or opened from a file; saveSet asks for a name while it is null.
     */
    protected String m_str_filename = null;
    /**
     * Largest bounding-box height and width that autodust labels as dust.
     */
    protected int m_i_dustSize = 2;

    // display
    protected InteractionPane m_pane;
    /**
     * Taken from the pane's display panel; its minimum view size follows the working set's width
     * and height.
     */
    protected Viewer m_viewer;
    /**
     * The trainer's own non-modal dialog, created once by buildDialog.
     */
    protected JDialog m_dialog;
    protected JPanel m_localClassPanel;
    protected JPanel m_globalClassPanel;
    /** The label built in buildDialog() */
    protected JLabel m_label_classification;
    /** Displays the bitmap for the current ConnectedFigure. */
    protected TrainerDisplayPanel m_dispPanel;
    // listeners
    protected TrainerToolbarListener m_toolbarListener;
    protected TrainerMenuListener m_menuListener;
    protected PlotOptionsMenuListener m_plotOptionsListener;
    protected TrainerButtonListener m_localButtonListener;
    protected TrainerButtonListener m_globalButtonListener;

    private JToolBar m_toolBar;
    private JButton m_button_next;
    private JButton m_button_previous;
    private JButton m_button_beginning;
    private JButton m_button_last;
    private JButton m_button_goto;
    private JComboBox m_box_goto;
    private JButton m_button_highlight;
    private JButton m_button_colorize;
    private JButton m_button_distrib;
    private JButton m_button_describe;
    private JButton m_button_sync;

    private JMenuBar m_menuBar;

    private JMenu m_menu_File;
    private JMenuItem m_menuItem_FileNew;
    private JMenuItem m_menuItem_FileLoad;
    private JMenuItem m_menuItem_FileSave;
    private JMenuItem m_menuItem_FileSaveAs;
    private JMenuItem m_menuItem_FileSaveARFF;
    private JMenuItem m_menuItem_loadClassifier;
    private JMenuItem m_menuItem_FileExit;

    private JMenu m_menu_Calc;
    private JMenuItem m_menuItem_FeatureRecalc;
    private JMenuItem m_menuItem_OrigClass;
    private JMenuItem m_menuItem_NewClass;
    private JMenuItem m_menuItem_NewClassSplit;

    private JMenu m_menu_Options;
    private JCheckBoxMenuItem m_menuItem_circleIndication;
    private JCheckBoxMenuItem m_menuItem_showCorners;
    private JCheckBoxMenuItem m_menuItem_autoAdvance;
    private JCheckBoxMenuItem m_menuItem_showFigureClass;

    private JMenu m_menu_PlotOptions;
    /** The color for each type. Assigned in initClassificationButtons(). */
    protected Color[] m_typeColors;
    /**
     * One flag per type, true when the type is checked in the PlotOptions menu.
     */
    protected boolean[] m_b_plotTypes;
}
