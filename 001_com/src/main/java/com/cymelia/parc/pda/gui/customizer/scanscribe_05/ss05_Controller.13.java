package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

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

public class ss05_Controller extends Controller implements ITextEntryRecipient {

  public InteractionPane m_interaction_pane;
  public ss05_Customizer m_customizer;

  public DList m_dl_selected_objects_list = new DList();
  public boolean m_b_structure_run_p = false;

    /**
     * Re-segments the selected bitmaps into connected figures and groups them into text lines and
     * word groups as composite objects. An empty selection returns at once; pen strokes are only
     * put back as primary and display objects.
     */
    public void structureSelectedObjects() {
      DebugOutput.println(" in structureSelectedObjects...");
      try {
        if (m_dl_selected_objects_list.size()<1) { return; }

        // Selected objects are taken out of the primary set, the display and their groups before
        // new objects are built from them.
        removePrimaryObjects(m_dl_selected_objects_list);
        m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list, false);
        removeRCOsGroupMemberships(m_dl_selected_objects_list);

        Enumeration iterator;
        for (iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements(); ) {
           RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
           if (rco instanceof PenStroke) {
             addPrimaryObject(rco);
             m_interaction_pane.addDisplayObject(rco);
             m_dl_selected_objects_list.remove(rco);
           }
           if (rco instanceof BitmapObject) {
             BitmapObject bo = (BitmapObject)rco;
             // Backgrounds are made transparent before the union, because the binary bitmap below
             // is taken from the alpha plane.
             if (!bo.getBitmap().isBackgroundTransparent()) { bo.getBitmap().makeBackgroundTransparent(); }
           } else {
             DebugOutput.println(" problem: encountered a non-BitmapObject: "+rco.toString());
           }
        }
        Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);
        Viewer.showActivityIndicator();
        // This binary bitmap, not the connected figures, is what the ridge segments are computed
        // from.
        Bitmap binary_bitmap = orig_bitmap.makeBinaryBitmapOfAlphaPlane();
        DebugOutput.println("calling bitmap.connectedFiguresMask() on "+orig_bitmap.toString());
        Viewer.showActivity("Masking");

        DList connected_component_bitmaps = orig_bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity);
        Viewer.showActivity("Dusting");

        connected_component_bitmaps = VoronoiRidgeSegment.filterOutDustBitmaps(connected_component_bitmaps);
        iterator = connected_component_bitmaps.elements();
        // The menu item may not exist, hence the null check.
        if (m_customizer.m_menuItem_EditConnectedFigures != null) {
            m_customizer.m_menuItem_EditConnectedFigures.setEnabled(false);
        }
        Viewer.showActivity("BitmapObject");

        DList bos = new DList();
        while (iterator.hasMoreElements()) {
          Bitmap bitmap = (Bitmap)iterator.nextElement();
          BitmapObject bo = new BitmapObject(bitmap);
          bos.add(bo);
          // A new BitmapObject can select itself and the null object.
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);
        }

        // Only the size-filtered list goes on to ridges and clustering; every BitmapObject built
        // above has already been made primary and displayed.
        DList boss = BitmapObject.filterOutlierSizeBitmapObjects(bos);

        Viewer.showActivity("Ridges");

        // This weighting is a static setting, so it also applies to any later ridge computation
        // until something changes it.
        VoronoiRidgeSegment.setOrWeightingFactor((float)5.);
        // The ridge results are read back from VoronoiRidgeSegment's static fields right after
        // this call, so they must be read before any later call replaces them; the returned list
        // itself is discarded.
        DList vrs = VoronoiRidgeSegment.dtRidgeSegments(binary_bitmap, boss); vrs = VoronoiRidgeSegment.vrss;
        bos = VoronoiRidgeSegment.boss;
        DList cass = VoronoiRidgeSegment.cass;
        db_vrss = vrs;
        Viewer.showActivity("consolidating links");

        // Consolidation runs after the ridge segments are computed and before tree clustering.
        BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);

        Viewer.showActivity("Clusters");

        // The cluster rule is a static setting that stays in effect for later clustering calls.
        SimpleCluster.setClusterRule(2);
        SimpleBitmapObjectProximityCluster root_cluster = (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss);
        // With no root cluster the method returns without setting m_b_structure_run_p; the finally
        // block still hides the activity indicator.
        if (root_cluster == null) { return; }

        Viewer.showActivity("grouping clusters");

        DList sc = root_cluster.returnDescendentsSortedByScore();
        // Score pruning runs first, then stability pruning on what remains.
        DList sc0802 = SimpleCluster.pruneClustersByStability(SimpleCluster.pruneClustersByScore(sc, .8F), .2F);
        DList bors = BORiver.makeBORiversFromClusters(sc0802);
        db_bors = (DList)bors.clone();
        DList borps = BORiver.findBORiverPairsThatShareSupport(boss);
        db_borps = (DList)borps.clone();
        DList bors2 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps, bors);
        db_bors2 = (DList)bors2.clone();
        DList bors3 = BORiver.performAlignmentGroupingOnBORivers(bors2);
        // This changes bors3 in place and its result is unused, so the snapshot below is taken
        // after the mop-up.
        BORiver.mopUpContainedBOs(bors3);

        db_bors3 = (DList)bors3.clone();
        // Support pairs are found again from boss before each merge round rather than reusing the
        // earlier pairs.
        DList borps3 = BORiver.findBORiverPairsThatShareSupport(boss);
        DList bors4 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps3, bors3);
        DList bors5 = BORiver.performAlignmentGroupingOnBORivers(bors4);
        DList borps5 = BORiver.findBORiverPairsThatShareSupport(boss);
        DList bors6 = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(borps5, bors5);

        DList wgrs = BORiver.deliverWordGroupsFromTextLinesOld(bors6);
          //// Procedure
          ////  1)  cluster the bos
          ////    IMPLICIT GROUPINGS
          ////  2)  find the bo.river pairs that share support
          ////  3)  merge compatible overlapping bo.river pairs best first
          ////  4)  handle alignment groupings
          ////    BO COHERENCE FILTERING
          ////  5)  find bo.river pairs that share support
          ////  6)  merge compatible overlapping bo.river pairs best first
          ////  7)  handle alignment groupings
          ////    TEXT STRING GROUPINGS
        db_boss = boss;
        // These static snapshots keep each stage's list after the run; all instances share them
        // and each run overwrites them.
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

        // Both text-line rivers and word groups become composites, so every element of wgrs must
        // be a BORiver.
        DList all_groups = Util.append(bors6, wgrs);
        for (iterator = all_groups.elements(); iterator.hasMoreElements(); ) {
          BORiver bor = (BORiver)iterator.nextElement();
          CompositeObject composite_object = new CompositeObject(bor.getMemberBOs(), true);
          composite_object.setSelfSelectable(true);
          composite_object_list.add(composite_object);
          // Each support atom gets the composite as a selectable, so the group can be reached from
          // any of its members.
          for (Enumeration iterator2 = composite_object.getSupportAtoms().elements(); iterator2.hasMoreElements(); ) {
            RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
            rco.addSelectable(composite_object);
          }
        }

        // The display is repainted once, after all composites are built.
        m_interaction_pane.repaintTheDisplayPanelYouTurkey();

        // Set only when every stage has completed.
        m_b_structure_run_p = true;
      } finally {
        Viewer.hideActivityIndicator();
      }
    }

    public static DList db_vrss, db_boss, db_bors, db_borps, db_bors2, db_bors3, db_borps3, db_bors4, db_bors5, db_borps5, db_wgrs, db_bors6, db_sc, db_sc0802;

  public DList problem_cfs = null;
  public DList cf2_chars, cf2_strokes, cf2_longbitmaps;

    /**
     * Sorts connected figures into chars, strokes and long bitmaps, builds curvilinear objects
     * from the strokes, and makes composites from closures and alignments. Unlike
     * structureSelectedObjects, it disables the menu item even when the selection is empty.
     */
    public void structureSelectedObjectsExperimental() {
      problem_cfs = new DList();
      DebugOutput.println(" in structureSelectedObjects...");
      DebugOutput.println("classifier loaded");
      try {
          if (m_customizer.m_menuItem_EditConnectedFigures != null) {
              m_customizer.m_menuItem_EditConnectedFigures.setEnabled(false);
          }
        if (m_dl_selected_objects_list.size()<1) { return; }

        removePrimaryObjects(m_dl_selected_objects_list);
        m_interaction_pane.removeDisplayObjects(m_dl_selected_objects_list, false);
        removeRCOsGroupMemberships(m_dl_selected_objects_list);

        Enumeration iterator;
        for (iterator = m_dl_selected_objects_list.elements(); iterator.hasMoreElements(); ) {
           RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
           if (rco instanceof PenStroke) {
             addPrimaryObject(rco);
             m_interaction_pane.addDisplayObject(rco);
             m_dl_selected_objects_list.remove(rco);
           }
           if (rco instanceof BitmapObject) {
             BitmapObject bo = (BitmapObject)rco;
             if (!bo.getBitmap().isBackgroundTransparent()) { bo.getBitmap().makeBackgroundTransparent(); }
           } else {
             DebugOutput.println(" problem: encountered a non-BitmapObject: "+rco.toString());
           }
        }
        Bitmap orig_bitmap = BitmapObject.unionBOsIntoContainingBitmap(m_dl_selected_objects_list);
        Viewer.showActivityIndicator();

        orig_bitmap.makeBinaryBitmapOfAlphaPlane();
        DebugOutput.println("calling ConnectedFigures2.readoutAndClassifiedAndSplitFigures() on "+orig_bitmap.toString());
        Viewer.showActivity("ConnectedFigures");

       DList cf2s = null;
       DList [] cf2s_by_type = ConnectedFigure2.collectPrincipalConnectedFiguresTypes(cf2s, ConnectedFigure2.DEFAULT_THRESHOLD_ARRAY);
       // Index 0 holds chars, 1 strokes and 2 long bitmaps.
       cf2_chars = cf2s_by_type[0];
       cf2_strokes = cf2s_by_type[1];
       cf2_longbitmaps = cf2s_by_type[2];

        iterator = cf2s.elements();
        Viewer.showActivity("Sorting "+cf2_chars.size()+" "+cf2_strokes.size()+" "+cf2_longbitmaps.size());

        DList bos = new DList();
        DList char_bos = new DList();
        DList crvos = new DList();
        while (iterator.hasMoreElements()) {
          ConnectedFigure2 cf2 = (ConnectedFigure2)iterator.nextElement();
          // The region is carved before the source bitmap is read from the figure.
          cf2.carveSourceBitmapRegion(orig_bitmap);
          BitmapObject bo = new BitmapObject(cf2.getSourceBitmap());
          if (bo == null) {
            problem_cfs.add(cf2);
          }
          bos.add(bo);
          bo.setSelfSelectable(true);
          bo.addSelectable(RufObject.m_null_ruf_object);
          bo.addSelectable(bo);
          addPrimaryObject(bo);
          m_interaction_pane.addDisplayObject(bo);

          // Only stroke figures become CurvilinearObjects; chars and long bitmaps go to char_bos,
          // and a figure in no list still gets a BitmapObject.
          if (cf2_strokes.contains(cf2)) {
             CurvilinearObject crvo = new CurvilinearObject(cf2, bo);
             crvos.add(crvo);
          }
          if (cf2_chars.contains(cf2) || cf2_longbitmaps.contains(cf2) ) {
             char_bos.add(bo);
          }
        }
        Viewer.showActivity("CurvilinearObjects");
        DList crvosr = crvos;

        Viewer.showActivity("Closures");


          // Ends are linked before closed paths are searched for.
          SimpleEndLink.linkCOs(crvosr);
          DList cpos = ClosedPathObject.findClosedPathObjects(crvosr, 0);
          s.cpos = cpos;

          Viewer.showActivity("Alignments");

          DList crvos_alex = s.alignmentAndExtendedGroupCOs(crvosr);
          s.cos_alex = crvos_alex;

          DList new_cos = new DList();
          Viewer.showActivity("Composite Objects");
          DebugOutput.println("**** Creating Closure Composite Objects ***");
          for (iterator = cpos.elements(); iterator.hasMoreElements();) {
            ClosedPathObject cpo = (ClosedPathObject)iterator.nextElement();
            DList support_crvos = cpo.getSupportAtoms();
            // A path or curve with no support atoms yields no composite.
            if (support_crvos == null || support_crvos.size()<=0) { continue; }
            DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
            // check for doubles
            CompositeObject existing_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
            if (existing_co == null) {
              // Closure composites are made self-selectable but, unlike the alignment ones below,
              // are not given the null object or themselves as selectables.
              CompositeObject co = new CompositeObject((DList)support_bos.clone(), true);
              co.setSelfSelectable(true);
              DebugOutput.println("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of ClosedPathObject "+cpo.toString());
              new_cos.add(co);
              for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements(); ) {
                RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
                rco.addSelectable(co);
              }
            }
          }

          DebugOutput.println("**** Creating Alignment and Continuity Composite Objects ***");
          for (iterator = crvos_alex.elements(); iterator.hasMoreElements();) {
            CurvilinearObject crvo = (CurvilinearObject)iterator.nextElement();
            DList support_crvos = crvo.getSupportAtoms();
            if (support_crvos == null || support_crvos.size()<=0) { continue; }
            DList support_bos = CurvilinearObject.getBOsForCOs(support_crvos);
            // check for doubles
            CompositeObject existing_co = returnExistingCompositeObjectRepresentingObjects(support_bos);
            if (existing_co == null) {
              CompositeObject co = new CompositeObject((DList)support_bos.clone(), true);
              co.setSelfSelectable(true);
              co.addSelectable(RufObject.m_null_ruf_object);
              co.addSelectable(co);
              DebugOutput.println("creating CO "+co.toString()+" for support of size "+support_bos.size()+" of CurvilinearObject "+crvo.toString());
              new_cos.add(co);
              for (Enumeration iterator2 = support_bos.elements(); iterator2.hasMoreElements(); ) {
                RufConcreteObject rco = (RufConcreteObject)iterator2.nextElement();
                rco.addSelectable(co);
              }
            }
          }

          s.cpos4 = new_cos;
      } finally {
        Viewer.hideActivityIndicator();
      }
    }
     public static DList m_ccrvos;
     public static DList m_char_type_bitmaps;


}
