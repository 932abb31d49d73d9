package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.clustering.SimpleCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.ITextEntryRecipient;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;
import java.util.Enumeration;
import javax.swing.JMenuItem;

// Routines that structure the selected objects: they find connected figures, build clusters
// and river structures, and create composite objects.
public class ss02_Controller extends Controller implements ITextEntryRecipient {
  InteractionPane m_interaction_pane;
  public JMenuItem m_menuItem_EditConnectedFigures = null;

  public DList m_dl_selected_objects_list = new DList();
  public boolean m_b_structure_run_p = false;
  public static DList db_vrss;
  public static DList db_boss;
  public static DList db_bors;
  public static DList db_borps;
  public static DList db_bors2;
  public static DList db_bors3;
  public static DList db_borps3;
  public static DList db_bors4;
  public static DList db_bors5;
  public static DList db_borps5;
  public static DList db_wgrs;
  public static DList db_bors6;
  public static DList db_sc;
  public static DList db_sc0802;

  /**
   * Runs the whole structuring pass on the current selection: connected figures, ridges, clusters,
   * river grouping, then one composite per river. The selection is consumed, and display and
   * primary objects are rebuilt from it.
   */
  public void structureSelectedObjects () {
    DebugOutput.println (" in structureSelectedObjects...");
    try {
      // An empty selection returns before anything is removed from the display or from primary
      // objects.
      if (m_dl_selected_objects_list.size() < 1) return;
      removePrimaryObjects (m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects (m_dl_selected_objects_list, false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);
      Enumeration iterator = m_dl_selected_objects_list.elements();
      while (iterator.hasMoreElements()) {
        RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
        if (rco instanceof PenStroke) {
          addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          // Pen strokes go back on display unchanged and leave the selection, so the bitmap union
          // below covers only bitmap objects.
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject)) {
          DebugOutput.println (" problem: encountered a non-BitmapObject: "+rco.toString());
        } else {
          BitmapObject bo = (BitmapObject)rco;

          // The binary bitmap is built from the alpha plane, so an opaque background would be read
          // as ink and merge every figure into one.
          if (!bo.getBitmap().isBackgroundTransparent())
            bo.getBitmap().makeBackgroundTransparent ();
        }
      }
      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);

      Viewer.showActivityIndicator();
      Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
      DebugOutput.println ("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
      Viewer.showActivity("Masking");
      DList connected_component_bitmaps =
        orig_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
      Viewer.showActivity("Dusting");
      connected_component_bitmaps =
        VoronoiRidgeSegment.filterOutDustBitmaps(connected_component_bitmaps);
      iterator = connected_component_bitmaps.elements();

      if (m_menuItem_EditConnectedFigures != null)
        m_menuItem_EditConnectedFigures.setEnabled (false);

      Viewer.showActivity("BitmapObject");
      DList bos = new DList ();
      while (iterator.hasMoreElements()) {
        Bitmap bitmap = (Bitmap)iterator.nextElement();
        BitmapObject bo = new BitmapObject (bitmap);
        bos.add (bo);
        bo.setSelfSelectable (true);
        // Selection order for a new figure: the null object first, then the figure itself.
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);
        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
      }

      DList boss = BitmapObject.filterOutlierSizeBitmapObjects (bos);

      Viewer.showActivity("Ridges");
      // Static setting read by the ridge computation. It must be set before dtRidgeSegments and
      // stays in force for later calls.
      VoronoiRidgeSegment.setOrWeightingFactor(5f);
      DList vrs = VoronoiRidgeSegment.dtRidgeSegments (binary_bitmap, boss);
      // the ridge computation leaves its results in static fields of VoronoiRidgeSegment
      vrs = VoronoiRidgeSegment.vrss;
      bos = VoronoiRidgeSegment.boss;
      DList cass = VoronoiRidgeSegment.cass;
      db_vrss =
        vrs;
      Viewer.showActivity("consolidating links");
      BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);
      Viewer.showActivity("Clusters");
      // Static rule setting. It must be set before runTreeClustering.
      SimpleCluster.setClusterRule (2);
      SimpleBitmapObjectProximityCluster root_cluster =
        (SimpleBitmapObjectProximityCluster)SimpleCluster.runTreeClustering (boss);
      // With no root cluster the method stops here. The new figures stay on display, but no
      // composites are built and m_b_structure_run_p stays false.
      if (root_cluster == null) return;
      Viewer.showActivity("grouping clusters");
      DList sc =
        root_cluster.returnDescendentsSortedByScore();
      // Clusters are pruned by score at 0.8 first, then by stability at 0.2 on what is left.
      DList sc0802 = SimpleCluster.pruneClustersByStability(SimpleCluster.pruneClustersByScore(sc, 0.8f), 0.2f);
      DList bors = BORiver.makeBORiversFromClusters(sc0802);
      db_bors = (DList)bors.clone();

      DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
      db_borps = (DList)borps.clone();

      DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
      db_bors2 = (DList)bors2.clone();

      DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2);
      BORiver.mopUpContainedBOs(bors3);

      db_bors3 = (DList)bors3.clone();

      // Support-sharing pairs are found again from boss before each merge, after the previous
      // alignment grouping has regrouped the rivers. This gives three rounds of merge and
      // alignment in all.
      DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
      DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4);
      DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
      DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5);
      DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6);

      // These static fields hold every intermediate result of the last run. Several of them
      // replace the clones taken above with the lists themselves.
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
        // Every element of both lists is cast to BORiver, so the word groups must be BORivers too.
        DList all_groups = Util.append(bors6, wgrs);
        iterator = all_groups.elements();
        while (iterator.hasMoreElements()) {
          BORiver bor = (BORiver) iterator.nextElement();
          CompositeObject composite_object = new CompositeObject (bor.getMemberBOs(), true);
          composite_object.setSelfSelectable(true);
          composite_object_list.add(composite_object);
          // Each member atom gets the composite as a selectable, so selection can step up from one
          // figure to its group.
          Enumeration iterator2 = composite_object.getSupportAtoms().elements();
          while (iterator2.hasMoreElements()) {
            RufConcreteObject rco = (RufConcreteObject)(iterator2.nextElement());
            rco.addSelectable(composite_object);
          }
        }

      m_interaction_pane.repaintTheDisplayPanelYouTurkey();
      // Set only when the pass reaches the end.
      m_b_structure_run_p = true;
    } finally {
      // Runs on every exit, including the early returns and exceptions, so the activity indicator
      // never stays up. It also runs when the selection was empty and the indicator was never
      // shown.
      Viewer.hideActivityIndicator();
    }
  }

  public DList problem_cfs = null;
  public DList cf2_chars, cf2_strokes, cf2_longbitmaps;
  public static Bitmap m_last_bitmap;
  public static DList m_ccrvos;
  public static DList m_char_type_bitmaps;
  /**
   * Variant pass that classifies figures into characters, strokes and long bitmaps, builds
   * curvilinear objects for strokes, then composites for closures and alignments. Its results go
   * to static fields of s and to the cf2_* fields.
   */
  public void structureSelectedObjectsExperimental () {
    // Reset on each run.
    problem_cfs = new DList();
    DebugOutput.println (" in structureSelectedObjects...");
    DebugOutput.println ("classifier loaded");
    try {
      // Unlike the other pass, the menu item is disabled even when the selection turns out to be
      // empty.
      if (m_menuItem_EditConnectedFigures != null)
        m_menuItem_EditConnectedFigures.setEnabled (false);
      if (m_dl_selected_objects_list.size() < 1) return;
      removePrimaryObjects (m_dl_selected_objects_list);
      m_interaction_pane.removeDisplayObjects (m_dl_selected_objects_list, false);
      removeRCOsGroupMemberships(m_dl_selected_objects_list);
      Enumeration iterator = m_dl_selected_objects_list.elements();
      while (iterator.hasMoreElements()) {
        RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
        if (rco instanceof PenStroke) {
          addPrimaryObject(rco);
          m_interaction_pane.addDisplayObject(rco);
          m_dl_selected_objects_list.remove(rco);
        }
        if (!(rco instanceof BitmapObject)) {
          DebugOutput.println (" problem: encountered a non-BitmapObject: "+rco.toString());
        } else {
          BitmapObject bo = (BitmapObject)rco;

          if (!bo.getBitmap().isBackgroundTransparent())
            bo.getBitmap().makeBackgroundTransparent ();
        }
      }
      Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);

      Viewer.showActivityIndicator();


      orig_bitmap.makeBinaryBitmapOfAlphaPlane();
      DebugOutput.println ("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on "+orig_bitmap.toString());
      Viewer.showActivity("ConnectedFigures");

      DList cf2s = ConnectedFigure2.
        readoutClassifiedAndSplitFigures (orig_bitmap, ConnectedFigure2.m_default_connectivity);
      DList[] cf2s_by_type = ConnectedFigure2.
        collectPrincipalConnectedFiguresTypes (cf2s, ConnectedFigure2.DEFAULT_THRESHOLD_ARRAY);
      cf2_chars = cf2s_by_type[0];
      cf2_strokes = cf2s_by_type[1];
      cf2_longbitmaps = cf2s_by_type[2];
      iterator = cf2s.elements();

      Viewer.showActivity("Sorting "+cf2_chars.size()+" "+cf2_strokes.size()+" "+cf2_longbitmaps.size());
      DList bos = new DList ();
      DList char_bos = new DList();
      DList crvos = new DList();
      while (iterator.hasMoreElements()) {
        ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
        // The region has to be carved out of orig_bitmap before getSourceBitmap gives the figure's
        // pixels.
        cf2.carveSourceBitmapRegion(orig_bitmap);
        BitmapObject bo = new BitmapObject (cf2.getSourceBitmap());
        if (bo == null) problem_cfs.add(cf2);
        bos.add (bo);
        bo.setSelfSelectable (true);
        bo.addSelectable(RufObject.m_null_ruf_object);
        bo.addSelectable(bo);
        addPrimaryObject(bo);
        m_interaction_pane.addDisplayObject(bo);
        if (cf2_strokes.contains(cf2)) {
          CurvilinearObject crvo = new CurvilinearObject(cf2, bo);
          crvos.add(crvo);
        }
        if (cf2_chars.contains(cf2) || cf2_longbitmaps.contains(cf2)) {
          char_bos.add(bo);
        }
      }
      /******************************************
       * curvilinear objects ************************
       ******************************************/
      Viewer.showActivity("CurvilinearObjects");
      DList crvosr = crvos;
      /******************************************
       * closed path objects ************************
       ******************************************/
      Viewer.showActivity("Closures");
        // Ends are linked before the closure search and the alignment grouping, which both take
        // this same list.
        SimpleEndLink.linkCOs (crvosr);
      DList cpos = ClosedPathObject.findClosedPathObjects(crvosr, 0);
      s.cpos = cpos;
      /******************************************
       * alignments and extensions ************************
       ******************************************/
      Viewer.showActivity("Alignments");
      DList crvos_alex = s.alignmentAndExtendedGroupCOs(crvosr);
      s.cos_alex = crvos_alex;
      /******************************************
       * composite objects ************************
       ******************************************/
      DList new_cos = new DList();
      Viewer.showActivity("Composite Objects");
      DebugOutput.println ("**** Creating Closure Composite Objects ***");
      iterator = cpos.elements();
      while (iterator.hasMoreElements()) {
        ClosedPathObject cpo = (ClosedPathObject)(iterator.nextElement());
        DList support_crvos = cpo.getSupportAtoms();
        // Closures with null or empty support make no composite.
        if (support_crvos != null && support_crvos.size() > 0) {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          // At most one composite is made for a given set of bitmap objects, whether or not it
          // already existed.
          if (returnExistingCompositeObjectRepresentingObjects(support_bos) == null) {
            // The composite gets its own copy of the list that is walked below.
            CompositeObject co = new CompositeObject ((DList) support_bos.clone(), true);
            co.setSelfSelectable (true);
            DebugOutput.println ("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of ClosedPathObject "+cpo.toString());
            Enumeration iterator2 = support_bos.elements();
            while (iterator2.hasMoreElements()) {
              RufConcreteObject rco = (RufConcreteObject)(iterator2.nextElement());
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }
      DebugOutput.println ("**** Creating Alignment and Continuity Composite Objects ***");
      iterator = crvos_alex.elements();
      while (iterator.hasMoreElements()) {
        CurvilinearObject crvo = (CurvilinearObject)(iterator.nextElement());
        DList support_crvos = crvo.getSupportAtoms();
        if (support_crvos != null && support_crvos.size() > 0) {
          DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
          if (returnExistingCompositeObjectRepresentingObjects(support_bos) == null) {
            CompositeObject co = new CompositeObject ((DList) support_bos.clone(), true);
            co.setSelfSelectable (true);
            // Alignment composites get the null object and themselves as selectables; closure
            // composites above do not.
            co.addSelectable(RufObject.m_null_ruf_object);
            co.addSelectable(co);
            DebugOutput.println ("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of CurvilinearObject "+crvo.toString());
            Enumeration iterator2 = support_bos.elements();
            while (iterator2.hasMoreElements()) {
              RufConcreteObject rco = (RufConcreteObject)(iterator2.nextElement());
              rco.addSelectable(co);
            }
            new_cos.add(co);
          }
        }
      }
      // The new composites are stored here only. They are not added to the display or to the
      // primary objects.
      s.cpos4 = new_cos;
      return;
    } finally {
      Viewer.hideActivityIndicator();
    }

  }

}
