package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.clustering.SimpleCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.ColorUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Color;
import java.util.Enumeration;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ss02_Controller extends Controller implements ITextEntryRecipient
{

  InteractionPane m_interaction_pane;
  DisplayPanel m_display_panel;
  public JMenuItem m_menuItem_EditConnectedFigures = null;

  public DList m_dl_selected_objects_list = new DList();
  /**
   * Set true only when a structure run gets all the way to the final repaint.
   */
  public boolean m_b_structure_run_p = false;

  // intermediate results of the last structure run, kept for inspection
  public static DList db_vrss, db_boss, db_bors, db_borps, db_bors2, db_bors3, db_borps3, db_bors4, db_bors5, db_borps5,
          db_wgrs, db_bors6, db_sc, db_sc0802, m_ccrvos, m_char_type_bitmaps;

  /**
   * Re-segments the selected bitmaps into character and curve objects, then builds closure,
   * alignment, text-line and word-group CompositeObjects. Returns early on an empty selection or
   * an empty clustering.
   */
  public void structureSelectedObjectsExperimentalOldMethod()
  {
    DebugOutput.println(" in structureSelectedObjects...");
    try
    {
      // Disabled before the empty-selection check, so it stays disabled even when nothing is
      // structured.
      if (m_menuItem_EditConnectedFigures != null) m_menuItem_EditConnectedFigures.setEnabled(false);
      if (m_dl_selected_objects_list.size() < 1) return;

      // The selection is taken off the primary list, the display and its groups before the derived
      // BitmapObjects are added in its place.
      removePrimaryObjects(m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list, false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);
      
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof PenStroke)
        {
          // PenStrokes go straight back as primary display objects
          addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject))
        {
          DebugOutput.println(" problem: encountered a non-BitmapObject: " + rco.toString());
          continue;
        }
        BitmapObject bo = (BitmapObject) rco;
        // Done on the source objects before they are unioned and before the binary bitmap is taken
        // from the alpha plane.
        if (!bo.getBitmap().isBackgroundTransparent())
          bo.getBitmap().makeBackgroundTransparent();
      }

      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list); // in source bitmap coordinate space
      Viewer.showActivityIndicator();
      Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
      DebugOutput.println("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on " + orig_bitmap.toString());
      Viewer.showActivity("ConnectedFigures");

      DList bos = new DList();
      DList crvos = new DList();
      DList char_bos = new DList();

      DList char_type_bitmaps = new DList();
      // char_type_bitmaps in image coordinate space
      DList curve_arrays = new DList();
      // curve_arrays in image coordinate space
      Geometry.translateObjects(orig_bitmap.getX(), orig_bitmap.getY(), char_type_bitmaps);
      Geometry.translateObjects(orig_bitmap.getX(), orig_bitmap.getY(), curve_arrays);

      // remove dust bitmaps
      char_type_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps(char_type_bitmaps);
      m_char_type_bitmaps = char_type_bitmaps;
      // char_type_bitmaps should be entirely within orig_bitmap

      // for CharacterObjects:
      Viewer.showActivity("CharacterObjects");
      for (Enumeration iterator = char_type_bitmaps.elements(); iterator.hasMoreElements();)
      {
        Bitmap bitmap = (Bitmap) iterator.nextElement();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe(bitmap);
        BitmapObject bo = new BitmapObject(source_bitmap_region);
        bos.add(bo);
        char_bos.add(bo);
        bo.setSelfSelectable(true);
        // The null object and the object itself are registered first; composites built below are
        // appended to the same selectable set.
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);
        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
      }

      // for CurvilinearObjects:
      Viewer.showActivity("CurvilinearObjects");
      for (Enumeration iterator = curve_arrays.elements(); iterator.hasMoreElements();)
      {
        CurveArray ca = (CurveArray) iterator.nextElement();
        Bitmap bitmap = ca.drawRadiusedCirclesIntoBitmap(true);
        bitmap = bitmap.thresholdBitmap();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe(bitmap);
        // protect against bitmap off orig_bitmap
        if (source_bitmap_region != null)
        {
          BitmapObject bo = new BitmapObject(source_bitmap_region);
          m_interaction_pane.addDisplayObject(bo);
          CurvilinearObject crvo = new CurvilinearObject(ca, bo);
          // The two objects point at each other; the composite steps below start from
          // CurvilinearObject supports but group the matching BitmapObjects.
          bo.setCurvilinearObjectCounterpart(crvo);
          bos.add(bo);
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);
          crvos.add(crvo);
        }
      }

      DList crvosr = crvos;

      m_ccrvos = crvos;

      // calculate CurvilinearObject closures:
      Viewer.showActivity("Closures");
      // End links must exist before closed paths and alignments are searched, since both of the
      // next steps take the same linked list.
      SimpleEndLink.linkCOs(crvosr);
      DList cpos = ClosedPathObject.findClosedPathObjects(crvosr, 0);
      s.cpos = cpos;

      // calculate CurvilinearObject alignments between objects:
      Viewer.showActivity("Alignments");
      DList crvos_alex = CurvilinearObject.alignmentAndExtendedGroupCOs(crvosr);
      s.cos_alex = crvos_alex;

      DList new_cos = new DList();

      // CurvilinearObject closure-CompositeObject creation
      // Will only create a closure-CompositeObject if it has not already created a CompositeObject for this support
      Viewer.showActivity("Composite Objects");
      DebugOutput.println("**** Creating Closure Composite Objects ***");
      for (Enumeration iterator = cpos.elements(); iterator.hasMoreElements();)
      {
        ClosedPathObject cpo = (ClosedPathObject) iterator.nextElement();
        DList support_crvos = cpo.getSupportAtoms();
        if ((support_crvos != null) && (support_crvos.size() > 0))
        {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          // Closure composites are built before alignment composites, so when both have the same
          // support BOs, the closure's composite is the one kept and the alignment group is
          // skipped.
          CompositeObject extant_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
          if (extant_co == null)
          {
            // The composite gets its own copy of the support list, since support_bos is still
            // iterated below to register the composite as selectable.
            CompositeObject co = new CompositeObject((DList) support_bos.clone(), true);
            co.setSelfSelectable(true);
            co.setAssociatedGroupingObject(cpo);
            DebugOutput.println("creating CO " + co.toString() + " for support of size " + support_bos.size() + " of ClosedPathObject " + cpo.toString());

            // add the new CompositeObject as "selectable" to the primary RufConcreteObjects supporting the new CompositeObject
            for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements();)
            {
              RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }

      // CurvilinearObject alignment-CompositeObject creation (grouping by alignment and continuity)
      // Will only create an alignment-CompositeObject if it has not already created a CompositeObject for this support
      DebugOutput.println("**** Creating Alignment and Continuity Composite Objects ***");
      for (Enumeration iterator = crvos_alex.elements(); iterator.hasMoreElements();)
      {
        CurvilinearObject crvo = (CurvilinearObject) iterator.nextElement();
        DList support_crvos = crvo.getSupportAtoms();
        if ((support_crvos != null) && (support_crvos.size() > 0))
        {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          CompositeObject extant_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
          if (extant_co == null)
          {
            CompositeObject co = new CompositeObject((DList) support_bos.clone(), true);
            co.setSelfSelectable(true);
            co.setAssociatedGroupingObject(crvo);
            DebugOutput.println("creating CO " + co.toString() + " for support of size " + support_bos.size() + " of CurvilinearObject " + crvo.toString());

            // add the new CompositeObject as "selectable" to the primary RufConcreteObjects supporting the new CompositeObject
            for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements();)
            {
              RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }
      // Holds the closure and alignment composites together.
      s.cpos4 = new_cos;

      Viewer.showActivity("Characters");

      Viewer.showActivity("Ridges");
      // Performing Voronoi ridge segment structuring on character objects:
      DList boss = char_bos;
      // The weighting factor and the cluster rule below are static settings, so they also hold for
      // any later caller.
      VoronoiRidgeSegment.setOrWeightingFactor(5.0f);
      // Only character objects take part in ridge segmentation and clustering. binary_bitmap still
      // covers the whole union, curves included.
      DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss);

      db_vrss = vrs;

      Viewer.showActivity("consolidating links");
      // consolidate VoronoiRidgeSegments to BOs' Links
      BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);

      String viewer_string = new String("Clusters " + (boss.size()));
      Viewer.showActivity(viewer_string);
      // set the clustering rule used for the proximity clustering below
      SimpleCluster.setClusterRule(2);

      SimpleBitmapObjectProximityCluster root_cluster = (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss); // returns root_cluster
      // An empty clustering ends the run here, after the closure and alignment composites are
      // already in place; m_b_structure_run_p stays false and the db_* lists keep the previous
      // run's values.
      if (root_cluster == null) return;
      Viewer.showActivity("grouping clusters");
      DList sc = root_cluster.returnDescendentsSortedByScore(); // sort of mis-named: returns a DList of all the clusters below root_cluster, more-or-less in order of score
      // Stability pruning is applied only to the clusters that survived score pruning.
      DList sc0802 = SimpleCluster.pruneClustersByScore(sc, 0.8f);
      sc0802 = SimpleCluster.pruneClustersByStability(sc0802, 0.2f);
      DList bors = BORiver.makeBORiversFromClusters(sc0802);
      // Each merge round takes pairs found fresh from boss, because the grouping steps in between
      // change the rivers those pairs are matched against.
      DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
      DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2); // <-- alignments get grouped 
      BORiver.mopUpContainedBOs(bors3); // <-- tags remaining BOs into already existing groups
      DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
      DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4); // <-- alignments get grouped 
      DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5); // <-- text lines get grouped 
      DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6); // <-- word groups get grouped

      db_boss = boss;
      db_sc = sc;
      db_sc0802 = sc0802;
      db_bors = bors;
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
      // CompositeObject creation for resulting BORivers
      DList all_groups = Util.append(bors6, wgrs);
      for (Enumeration iterator = all_groups.elements(); iterator.hasMoreElements();)
      {
        BORiver bor = (BORiver) iterator.nextElement();
        // Every river yields a CompositeObject, with no check for an existing composite of the
        // same support.
        CompositeObject composite_object = new CompositeObject(bor.getMemberBOs(), true);
        composite_object.setSelfSelectable(true);
        composite_object.setAssociatedGroupingObject(bor);
        composite_object_list.add(composite_object);
        // now add the new CompositeObject as "selectable" to the primary RufConcreteObjects supporting the new CompositeObject
        for (Enumeration iterator2 = composite_object.getSupportAtoms().elements(); iterator2.hasMoreElements();)
        {
          RufConcreteObject rco = (RufConcreteObject) iterator2.nextElement();
          rco.addSelectable(composite_object);
        }
      }
      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      m_b_structure_run_p = true;
    }
    finally
    {
      // Runs on every exit, including both early returns and exceptions, so the indicator never
      // stays up.
      Viewer.hideActivityIndicator();
    }
  }

  /**
   * transparent overlay atop the DisplayPanel used for in-place text editing.
   */
  public transient InvisibleOverlayTextEntry m_textEntry = null;
  public boolean m_b_auto_font_size_mode = true;
  public int m_i_text_entry_condition;
  public final static int TEXT_ENTRY_CONDITION_EDIT_EXISTING_TSBO = 0;
  public final static int TEXT_ENTRY_CONDITION_INSERT_NEW_TEXT = 1;
  public final static int TEXT_ENTRY_CONDITION_REPLACE_SELECTED = 2;
  public TextStringBitmapObject m_tsbo_for_text_edit;
  RufConcreteObject m_rco_for_text_edit;
  DList m_dl_selections_for_text_edit;
  public String m_text_entry_font_family;
  public int m_default_text_entry_font_size;
  public String m_str_text_entry_font_color; // read with ColorUtils.stringColorToColor()
  public int m_current_text_entry_font_size;

  /**
   * Creates the overlay on first use and re-adds it to the display panel on every call. Swing
   * removes a component from its container before adding it again, so it is never present twice.
   */
  public InvisibleOverlayTextEntry getInvisibleOverlayTextEntryPane()
  {
    getInteractionPane().getInteractionWindow();
    DisplayPanel dp = getInteractionPane().getDisplayPanel();
    initInvisibleOverlayTextEntryPane();
    dp.add(m_textEntry);
    dp.validate();
    return m_textEntry;
  }

  /**
   * Lazy and idempotent: the overlay is built and registered with TextStringBitmapObject only
   * once.
   */
  public void initInvisibleOverlayTextEntryPane()
  {
    if (m_textEntry == null)
    {
      m_textEntry = new InvisibleOverlayTextEntry(this, 0);
      m_textEntry.setOpaque(false); // should draw with a transparent bg
      TextStringBitmapObject.setInvisibleOverlayTextEntry(m_textEntry);
    }
  }

  public boolean m_b_just_resetting_toolbar = false;
  public static final int sm_i_ROUGH = 0;
  public static final int sm_i_FORMAL = 1;
  public ss02_UndoEditAdmin m_UndoEditAdmin_myEditManager;
  public ss02_DisplayPanelMouseListener m_dpml;
  public ss02_DisplayPanelMouseMotionListener m_dpmml;

  /**
   * Ignored while the toolbar is being reset. While typing, this changes only the overlay text and
   * the default. Otherwise it changes every selected TextStringBitmapObject; the default changes
   * only when nothing was selected or the user confirms.
   */
  public void setOrChangeFontFamily(String str_font_family)
  {
    int change_default = JOptionPane.NO_OPTION;
    boolean selected_tsbos_p = false;

    if (m_b_just_resetting_toolbar) return;

    // The new overlay is hidden at once, so the visibility check below takes the selection branch
    // on this call.
    if (m_textEntry == null)
    {
      getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }

    if (m_textEntry != null && m_textEntry.isVisible())
    {
      // just changing the font family while typing...
      m_textEntry.adjustFontFamilyOfExistingText(str_font_family);
      m_text_entry_font_family = str_font_family;
    }
    else
    {
      // need to find possibly selected TextStringBitmapObjects
      DList tstbo_list = new DList();
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof TextStringBitmapObject)
        {
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
          tsbo.changeFontFamily(str_font_family);
          selected_tsbos_p = true;
        }
      }

      if (selected_tsbos_p)
      {
        change_default = JOptionPane.showConfirmDialog(getInteractionPane(), "Make this the default font too?", "Font properties", JOptionPane.YES_NO_OPTION);
      }

      // With no text selected, the default changes without a prompt.
      if (!selected_tsbos_p || change_default == JOptionPane.YES_OPTION)
        m_text_entry_font_family = str_font_family; // replace it

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
  }

  public void setOrChangeFontSize(int font_size)
  {
    int change_default = JOptionPane.NO_OPTION;
    boolean selected_tsbos_p = false;

    if (m_b_just_resetting_toolbar) return;

    if (m_textEntry == null)
    {
      getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }

    if (m_textEntry != null && m_textEntry.isVisible())
    {
      // just changing the font size while typing...
      m_textEntry.adjustFontSizeOfExistingText((int) (font_size * m_display_panel.getZoom()));
      m_current_text_entry_font_size = font_size;
      // While typing, the default size changes too, with no confirmation dialog.
      m_default_text_entry_font_size = font_size;
    }
    else
    {
      // need to find possibly selected TextStringBitmapObjects
      DList tstbo_list = new DList();
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof TextStringBitmapObject)
        {
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
          tsbo.changeFontSize(font_size);
          selected_tsbos_p = true;
        }
      }

      if (selected_tsbos_p)
      {
        change_default = JOptionPane.showConfirmDialog(getInteractionPane(), "Make this the default font size too?", "Font properties", JOptionPane.YES_NO_OPTION);
      }

      if (!selected_tsbos_p || change_default == JOptionPane.YES_OPTION)
        m_default_text_entry_font_size = font_size; // replace it

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
  }

  public void setOrChangeFontColor(String str_font_color)
  {
    int change_default = JOptionPane.NO_OPTION;
    boolean selected_tsbos_p = false;
    // Parsed before the toolbar-reset check, so the parse runs even when the call is ignored.
    Color color = ColorUtils.stringColorToColor(str_font_color);

    if (m_b_just_resetting_toolbar) return;

    if (m_textEntry == null)
    {
      getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }

    if (m_textEntry != null && m_textEntry.isVisible())
    {
      // just changing the font color while typing...
      m_textEntry.adjustFontColorOfExistingText(ColorUtils.stringColorToColor(str_font_color));
      m_str_text_entry_font_color = str_font_color;
    }
    else
    {
      // need to find possibly selected TextStringBitmapObjects and PenStrokes
      DList tstbo_list = new DList();
      for (Enumeration iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements();)
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof TextStringBitmapObject)
        {
          TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
          tsbo.changeFontColor(str_font_color);
          selected_tsbos_p = true;
        }
        else if (rco instanceof PenStroke)
        {
          ((PenStroke) rco).setColor(color);
          selected_tsbos_p = true;
        }
      }

      if (selected_tsbos_p)
      {
        change_default = JOptionPane.showConfirmDialog(getInteractionPane(), "Make this the default font color too?", "Font properties", JOptionPane.YES_NO_OPTION);
      }

      if (!selected_tsbos_p || change_default == JOptionPane.YES_OPTION)
        m_str_text_entry_font_color = str_font_color; // replace it

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
    }
  }

  public void editOrInsertText()
  {
    editOrInsertText(Character.MAX_VALUE);
  }

}
