package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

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

public class ss05_Controller extends Controller implements ITextEntryRecipient
{

  public  InteractionPane		m_interaction_pane;

  public  ss05_Customizer     m_customizer;

  public  DList               m_dl_selected_objects_list  = new DList();

  /**
   * True only after structureSelectedObjectsExperimentalOldMethod has completed a full run.
   */
  public  boolean             m_b_structure_run_p         = false;

  // intermediate results of the structuring run, kept for inspection
  public  static DList        db_vrss;
  public  static DList        db_boss;
  public  static DList        db_bors;
  public  static DList        db_borps;
  public  static DList        db_bors2;
  public  static DList        db_bors3;
  public  static DList        db_borps3;
  public  static DList        db_bors4;
  public  static DList        db_bors5;
  public  static DList        db_borps5;
  public  static DList        db_wgrs;
  public  static DList        db_bors6;
  public  static DList        db_sc;
  public  static DList        db_sc0802;
  public  static DList        m_ccrvos;
  public  static DList        m_char_type_bitmaps;

  ////////////////////////////////////////////////////////
  public    void              structureSelectedObjectsExperimentalOldMethod()
  {
    DebugOutput.println(" in structureSelectedObjects...");
    try
    {
      if (m_customizer.m_menuItem_EditConnectedFigures != null)
      { m_customizer.m_menuItem_EditConnectedFigures.setEnabled(false); }
      // An empty selection returns here, and the finally block still calls hideActivityIndicator
      // even though no indicator was shown.
      if (m_dl_selected_objects_list.size() < 1) { return; }
      // The selected objects leave the primary and display lists before the derived objects are
      // added, so the originals are not shown underneath what replaces them.
      removePrimaryObjects(m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list,
      false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);

      Enumeration iterator = m_dl_selected_objects_list.elements();
      while (iterator.hasMoreElements())
      {
        RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
        if (rco instanceof PenStroke)
        { addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject))
        { DebugOutput.println(" problem: encountered a non-BitmapObject: "
          + rco.toString());
          continue;
        }
        BitmapObject bo = (BitmapObject) rco;
        // Backgrounds are made transparent before the union, because the binary bitmap below is
        // read from the alpha plane of that union.
        if (!((BitmapObject)bo).getBitmap().isBackgroundTransparent())
        { bo.getBitmap().makeBackgroundTransparent(); }
      }

      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap
      (m_dl_selected_objects_list);

      //ensure alpha plane has decisions
      Viewer.showActivityIndicator();
      // This binary bitmap is kept for the ridge computation near the end of the run.
      Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();

      DebugOutput.println
      ("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on "
        + orig_bitmap.toString());
      Viewer.showActivity("ConnectedFigures");
      DList bos = new DList();
      DList crvos = new DList();
      DList char_bos = new DList();
      DList curve_arrays = null;
      DList char_type_bitmaps = null;

      Geometry.translateObjects
		(orig_bitmap.getX(), orig_bitmap.getY(), char_type_bitmaps);
      Geometry.translateObjects
		(orig_bitmap.getX(), orig_bitmap.getY(), curve_arrays);
      char_type_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps
		(char_type_bitmaps);
      m_char_type_bitmaps = char_type_bitmaps;

      Viewer.showActivity("CharacterObjects");
      iterator = char_type_bitmaps.elements();
      while (iterator.hasMoreElements())
      { Bitmap bitmap = (Bitmap) iterator.nextElement();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe
        (bitmap);
        BitmapObject bo = new BitmapObject(source_bitmap_region);
        bos.add(bo);
        char_bos.add(bo);
        bo.setSelfSelectable(true);
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);

        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
      }

      Viewer.showActivity("CurvilinearObjects");
      iterator = curve_arrays.elements();
      while (iterator.hasMoreElements())
      { CurveArray ca = (CurveArray) iterator.nextElement();
        Bitmap bitmap = ca.drawRadiusedCirclesIntoBitmap(true);
        bitmap = bitmap.thresholdBitmap();
        Bitmap source_bitmap_region = orig_bitmap.carveRegionFromSourceBitmapMe
        (bitmap);
        // Carving can yield null, and that curve array then produces no BitmapObject and no
        // CurvilinearObject.
        if (source_bitmap_region != null)
        { BitmapObject bo = new BitmapObject(source_bitmap_region);
          m_interaction_pane.addDisplayObject(bo);
          CurvilinearObject crvo = new CurvilinearObject(ca, bo);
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

      //link COs
      DList crvosr = crvos;
      // m_ccrvos, crvosr and crvos are one list object, so anything linkCOs changes in place shows
      // in all three.
      m_ccrvos = crvos;

      Viewer.showActivity("Closures");
      SimpleEndLink.linkCOs(crvosr);

      // do ClosedPathObjects
      DList cpos = ClosedPathObject.findClosedPathObjects(crvosr,
      0);

      s.cpos = cpos;

      Viewer.showActivity("Alignments");
      // do alignment and continuity
      DList crvos_alex = CurvilinearObject.
      alignmentAndExtendedGroupCOs(crvosr);

      s.cos_alex = crvos_alex;

      DList new_cos = new DList();

      Viewer.showActivity("Composite Objects");
      DebugOutput.println("**** Creating Closure Composite Objects ***");

      iterator = cpos.elements();
      while (iterator.hasMoreElements())
      { ClosedPathObject cpo = (ClosedPathObject) iterator.nextElement();
        DList support_crvos = cpo.getSupportAtoms();
        // Closed paths with no support atoms get no composite object.
        if (support_crvos == null || support_crvos.size() <= 0)
        { continue; }

        DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);

        // A support set that an existing composite already represents is not wrapped a second
        // time.
        if (returnExistingCompositeObjectRepresentingObjects
        (support_bos) != null)
        { continue; }

        // The clone gives the composite its own list, separate from the one getBOsForCOs returned.
        CompositeObject co = new CompositeObject((DList) support_bos.clone(),
        true);
        co.setSelfSelectable(true);
        co.setAssociatedGroupingObject(cpo);
        DebugOutput.println("creating CO " + co.toString()
        + " for support of size " + support_bos.size()
        + " of ClosedPathObject " + cpo.toString());
        Enumeration iterator2 = support_bos.elements();
        while (iterator2.hasMoreElements())
        { RufConcreteObject rco =
          (RufConcreteObject) (iterator2.nextElement());
          // Each supporting object lists the new composite among its selectables.
          rco.addSelectable(co);
        }
        new_cos.add(co);
      }

      DebugOutput.println("**** Creating Alignment and Continuity"
      + " Composite Objects ***");

      iterator = crvos_alex.elements();
      while (iterator.hasMoreElements())
      { CurvilinearObject crvo = (CurvilinearObject) iterator.nextElement();
        DList support_crvos = crvo.getSupportAtoms();
        if (support_crvos == null || support_crvos.size() <= 0)
        { continue; }

        DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);

        // Same duplicate rule as for closed paths: one composite per support set.
        if (returnExistingCompositeObjectRepresentingObjects
        (support_bos) != null)
        { continue; }

        CompositeObject co = new CompositeObject((DList) support_bos.clone(),
        true);
        co.setSelfSelectable(true);
        co.setAssociatedGroupingObject(crvo);
        DebugOutput.println("creating CO " + co.toString()
        + " for support of size " + support_bos.size()
        + " of CurvilinearObject " + crvo.toString());
        Enumeration iterator2 = support_bos.elements();
        while (iterator2.hasMoreElements())
        { RufConcreteObject rco =
          (RufConcreteObject) (iterator2.nextElement());
          rco.addSelectable(co);
        }
        new_cos.add(co);
      }

      s.cpos4 = new_cos;

      Viewer.showActivity("Characters");

      Viewer.showActivity("Ridges");
      // do VoronoiRidgeSegment
      DList boss = char_bos;

      // This weighting factor is static, so it stays at 5.0 for any later ridge computation as
      // well.
      VoronoiRidgeSegment.setOrWeightingFactor(5.0f);
      // Only the character BitmapObjects take part in the ridges and clustering below; curvilinear
      // ones do not.
      DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss);
      db_vrss = vrs;

      // consolidate link info
      Viewer.showActivity("consolidating links");
      BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);

      String viewer_string = new String( "Clusters " + boss.size() );
      Viewer.showActivity(viewer_string);

      // The cluster rule is static and has to be set before runTreeClustering.
      SimpleCluster.setClusterRule(2);

      SimpleBitmapObjectProximityCluster root_cluster =
      (SimpleBitmapObjectProximityCluster)
      SimpleCluster.runTreeClustering(boss);

      // With no root cluster the run ends here: m_b_structure_run_p stays false, and every db_
      // field except db_vrss keeps its value from the previous run.
      if (root_cluster == null) { return; }

      Viewer.showActivity("grouping clusters");

      DList sc = root_cluster.returnDescendentsSortedByScore();

      DList sc0802 = null;

      // Score pruning at 0.8 runs first, then stability pruning at 0.2 on what is left.
      sc0802 = SimpleCluster.pruneClustersByStability
      (SimpleCluster.pruneClustersByScore(sc, 0.8f), 0.2f);

      // group contiguous BitmapObjects into BORivers
      DList bors= BORiver.makeBORiversFromClusters(sc0802);

      // Only boss is passed, so river pairs are looked up again after each merge and alignment
      // pass rather than reused.
      DList borps = BORiver.findBORiverPairsThatShareSupport(boss);

      DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs
      (borps, bors);

      DList bors3 = BORiver.performAlignmentGroupingOnBORivers
      (bors2);

      // The return value is not used, so any effect lands on bors3 or its members in place.
      BORiver.mopUpContainedBOs(bors3);

      DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);

      DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs
      (borps3, bors3);

      DList bors5 = BORiver.performAlignmentGroupingOnBORivers
      (bors4);

      DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);

      DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs
      (borps5, bors5);

      DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld
      (bors6);

      // These fields are assigned only after every clustering stage has returned.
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

      // wrap each river and word group in a selectable CompositeObject
      DList composite_object_list = new DList();

      Viewer.showActivity("resulting structures");

      // Every element of both lists is cast to BORiver in the loop below, so any other type in
      // either list throws ClassCastException.
      DList all_groups = Util.append(bors6, wgrs);

      iterator = all_groups.elements();
      while (iterator.hasMoreElements())
      { BORiver bor = (BORiver) iterator.nextElement();

        CompositeObject composite_object = new CompositeObject
        (bor.getMemberBOs(), true);
        composite_object.setSelfSelectable(true);
        composite_object.setAssociatedGroupingObject(bor);
        composite_object_list.add(composite_object);
        Enumeration iterator2 = composite_object.getSupportAtoms().elements();
        while (iterator2.hasMoreElements())
        { RufConcreteObject rco =
          (RufConcreteObject) (iterator2.nextElement());
          rco.addSelectable(composite_object);
        }

      }

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();

      // Set only when the whole run finishes without an early return or an exception.
      m_b_structure_run_p = true;
    }
    finally // cleanup
    { Viewer.hideActivityIndicator(); }
  }

  ////////////////////////////////////////////////////////////////////////////
  // Methods and variables supporting text entry after key stroke hits mouse.
  ////////////////////////////////////////////////////////////////////////////

  public  transient  InvisibleOverlayTextEntry
  m_textEntry = null;

  public  boolean             m_b_auto_font_size_mode = true;

  /**
   * Holds one of the TEXT_ENTRY_CONDITION_ values below.
   */
  public  int                 m_i_text_entry_condition;

  public  static final int    TEXT_ENTRY_CONDITION_EDIT_EXISTING_TSBO = 0;
  public  static final int    TEXT_ENTRY_CONDITION_INSERT_NEW_TEXT = 1;
  public  static final int    TEXT_ENTRY_CONDITION_REPLACE_SELECTED = 2;

  public  TextStringBitmapObject m_tsbo_for_text_edit;
  RufConcreteObject
  m_rco_for_text_edit;
  DList
  m_dl_selections_for_text_edit;

  public  String              m_text_entry_font_family;
  public  String              m_str_text_entry_font_color;
  public  int                 m_current_text_entry_font_size;

  public  InvisibleOverlayTextEntry	getInvisibleOverlayTextEntryPane()
  {
    getInteractionPane().getInteractionWindow();
    DisplayPanel dp = getInteractionPane().getDisplayPanel();
    initInvisibleOverlayTextEntryPane();
    // This runs on every call; AWT takes a component out of its old parent when it is added again,
    // so the overlay is not duplicated.
    dp.add(m_textEntry);
    dp.validate();
    return m_textEntry;
  }

  public  void initInvisibleOverlayTextEntryPane()
  {
    // The overlay is created once, hidden and non-opaque, and is shared with
    // TextStringBitmapObject through a static setter.
    if (m_textEntry == null)
    { m_textEntry = new InvisibleOverlayTextEntry(this,0);
      m_textEntry.setOpaque(false);
      m_textEntry.setVisible(false);
      TextStringBitmapObject.setInvisibleOverlayTextEntry(this.m_textEntry);
    }
  }

  public boolean m_b_just_resetting_toolbar = false;

  public  boolean             m_b_use_virtual_keyboard = false;
  public  boolean             m_b_user_has_set_virtual_keyboard_usage_this_session = false;
  public  static int          ms_virtual_keyboard_width;
  public  static int          ms_virtual_keyboard_height;
  public  ss05_UndoEditAdmin  m_UndoEditAdmin_myEditManager;
  public  static final float  ms_f_SHORTLINECUTOFF = 5.0f;
  public  static final float  ms_f_SHORTLINECUTOFF2 = 10.0f;
  public  static int          m_millis_allowed_to_accept_relatively_short_path_as_stroke;
  public  static final float  ms_f_SELECTIONCUTOFF = 5.0f;
  public  static final float  ms_f_INKSCRIBESELECTDISTANCE = 8.0f;
  public  DList               m_processed_IPSODs;
  public  static final float  DEFAULT_MIN_PATH_LENGTH = 5.0f;

  public  void setUseVirtualKeyboard(boolean val)
  {
    m_b_use_virtual_keyboard = val;
    m_b_user_has_set_virtual_keyboard_usage_this_session = true;
  }

  /**   Usage: Toolbar calls here when FontTypeChooserComboBox action
                       occurrs.
        @param   str_font_family --  font family name                       */
  public  void setOrChangeFontFamily(String str_font_family)
  {
    boolean selected_tsbos_p = false;
    boolean change_default = true;

    // Toolbar events that arrive while the toolbar is being reset are ignored, so they change
    // neither the selection nor the defaults.
    if (m_b_just_resetting_toolbar) { return; }
    // The first font change creates the overlay hidden with its rectangle erased, so the
    // visibility check below is false on that call.
    if (m_textEntry == null)
    { getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }
    // Text that is currently being typed takes the new family as well as any selected text
    // objects.
    if (m_textEntry != null && m_textEntry.isVisible())
    { m_textEntry.adjustFontFamilyOfExistingText(str_font_family);
    }

    DList  // of TextStringBitmapObject
    tsbos = new DList();

    Enumeration iterator = m_dl_selected_objects_list.elements();
    while (iterator.hasMoreElements())
    { RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        tsbo.changeFontFamily(str_font_family);
        selected_tsbos_p = true;
      }
    }
    // The default family for new text changes only when no text object is selected.
    if (!selected_tsbos_p)
    { m_text_entry_font_family = str_font_family; }
    setToolbarPropertiesForSelectedItems();
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  /**   Usage: Toolbar calls here when FontSizeChooserComboBox action
                       occurrs.
        @param   new_font_size --  font size                       */
  public  void setOrChangeFontSize(int new_font_size)
  {
    boolean selected_tsbos_p = false;
    boolean change_default = true;
    if (m_b_just_resetting_toolbar) { return; }
    if (m_textEntry == null)
    { getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }
    if (m_textEntry != null && m_textEntry.isVisible())
    { m_textEntry.adjustFontSizeOfExistingText(new_font_size);
    }
    DList  // of TextStringBitmapObject
    tsbos = new DList();
    Enumeration iterator = m_dl_selected_objects_list.elements();
    while (iterator.hasMoreElements())
    { RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        tsbo.changeFontSize(new_font_size);
        selected_tsbos_p = true;
      }
    }
    if (!selected_tsbos_p || !change_default)
    { m_current_text_entry_font_size = new_font_size; }
    setToolbarPropertiesForSelectedItems();
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  /**   Usage: Toolbar calls here when FontColorChooserComboBox action
                       occurrs.
        @param   str_font_color --  font color name                       */
  public  void setOrChangeFontColor(String str_font_color)
  {
    boolean selected_tsbos_p = false;
    boolean change_default = true;

    // The color string is converted before the toolbar-reset guard, so this conversion runs even
    // when the event is ignored.
    Color color = ColorUtils.stringColorToColor(str_font_color);

    if (m_b_just_resetting_toolbar) { return; }
    if (m_textEntry == null)
    { getInvisibleOverlayTextEntryPane();
      m_textEntry.setVisible(false);
      m_textEntry.erasePinkRectangle();
    }
    if (m_textEntry != null && m_textEntry.isVisible())
    { m_textEntry.adjustFontColorOfExistingText
      (ColorUtils.stringColorToColor(str_font_color));
    }
    Enumeration iterator = m_dl_selected_objects_list.elements();
    while (iterator.hasMoreElements())
    { RufConcreteObject rco = (RufConcreteObject) iterator.nextElement();
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        tsbo.changeFontColor(str_font_color);
        selected_tsbos_p = true;
      }
      else if (rco instanceof PenStroke)
      { PenStroke ps = (PenStroke) rco;
        ps.setColor(color);
        selected_tsbos_p = true;
      }
    }
    if (!selected_tsbos_p)
    { m_str_text_entry_font_color = str_font_color; }
    setToolbarPropertiesForSelectedItems();
    m_interaction_pane.repaintTheDisplayPanelYouTurkey();
  }

  /** Returns the selected TSBO if it is the only selected object,
  otherwise null. */
  public  TextStringBitmapObject
  getIsThereExactlyOneSelectedTSBO()
  {
    DList selected_objects = getSelectedObjects();
    // A selection of any size other than one returns null, even when it contains text objects.
    if (selected_objects.size() == 1)
    { RufConcreteObject rco = (RufConcreteObject) selected_objects.at(0);
      if (rco instanceof TextStringBitmapObject)
      { TextStringBitmapObject tsbo = (TextStringBitmapObject) rco;
        return tsbo;
      }
    }
    return null;
  }

  /**   Starts text entry without an initial character; '\uffff' marks
        that none was typed.                       */
  public  void editOrInsertText()
  { editOrInsertText(Character.MAX_VALUE); }


};

/* end class ss05_Controller */
