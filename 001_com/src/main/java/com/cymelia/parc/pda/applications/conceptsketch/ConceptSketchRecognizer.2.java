package com.cymelia.parc.pda.applications.conceptsketch;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.IPenStrokeOrDot;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;

/** This class implements the initial interpretation process for
 * concept sketches. This means that when a pen stroke or dot is formed,
 * this object interprets it and groups it as appropriate into
 * evolving values for hypotheses which are represented by token
 * RufConcreteObjects.
 */
public class ConceptSketchRecognizer extends PPDRoot 
     implements IConceptSketchRecognizer, Runnable
{
  public DList m_selected_objects_list;
  public HashSet m_primary_object_hs;
  public SSBlackboard m_end_bb;

  /**
   * This pairs a candidate text object with the strokes that would join it and the compatibility
   * score. The stroke list is held by reference.
   */
  public static class GroupingScorePair
  {
    public TextObject m_to;
    public DList m_added_ipsod_list;
    public double m_score;
    public GroupingScorePair( TextObject to, DList added_ipsod_list, 
			      double score )
    {
      m_to = to;
      m_added_ipsod_list = added_ipsod_list;
      m_score = score;
    }
  }


  /** Get the ids of the input objects (0 for objects of unknown kind).
   */
  public static int[] buildIdArrayForObjects( DList rco_list )
  {
    java.util.Enumeration iterator = rco_list.elements();
    int n_objects = rco_list.size();
    // Ids are placed in the list's enumeration order. Every element must be a RufConcreteObject,
    // or the cast throws.
    int [] id_array=new int[n_objects];


    int ith=0;
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)(iterator.nextElement());
      int key_id;
      if ( rco instanceof PenStroke )
	key_id = ( (PenStroke)rco ).getPenPath().getId();
      else if ( rco instanceof PenDot )
	key_id = ( (PenDot)rco).getPenPath().getId();
      else if ( rco instanceof GraphicObject )
	key_id = ( (GraphicObject)rco).getId();
      else
      {
	DebugOutput.println("buildIdArrayForObjects doesn't know what to use as key_id for object "+rco.toString());
	// Unknown kinds share id 0, so a 0 in the result cannot be traced back to a single object.
	key_id = 0;
      }
      id_array[ith] = key_id;
      ith++;
    }    
    return id_array;
  }

  /** returns the list of selected ConceptSketchObjects.
      @return a DList of concept sketch objects
  */  
  public DList getSelectedObjects()
  {
    // This returns the live list, so changes the caller makes go straight into the selection.
    return m_selected_objects_list;
  }
  
  /** selects the passed in ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to make
   * the selected ConceptSketchObjects
   */  
  public void setSelectedObjects( DList list )
  {
    // The list is stored as given, not copied.
    m_selected_objects_list = list;
  }


  /** adds the passed in ConceptSketchObjects to the current list 
   * of selected ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to add
   * to the list of selected ConceptSketchObjects
   */  
  public void addSelectedObjects( DList list )
  {
    java.util.Enumeration iterator = list.elements();
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
      // The contains test also skips a repeat within the input list itself, because its first
      // occurrence has already been added.
      if ( !m_selected_objects_list.contains( rco ) )
	m_selected_objects_list.add( rco );
    }    
  }
  

  /** toggles (adds if not on selected objects list or removes if on
   * selected objects list) the passed in ConceptSketchObjects
   * to the current list
   * of selected ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to toggle
   */  
  public void toggleSelectedObjects( DList list )
  {
    java.util.Enumeration iterator = list.elements();
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
      // A stroke that appears twice in the input list is toggled twice and ends in its original
      // state.
      if ( !m_selected_objects_list.contains( rco ) )
	m_selected_objects_list.add( rco );
      else 
	m_selected_objects_list.remove( rco );
    }    
  }
  
  /** adds the passed in ConceptSketchObject to the current list 
   * of selected ConceptSketchObjects
   * @param rco the ConceptSketchObject to add
   * to the list of selected ConceptSketchObjects
   */  
  public void addSelectedObject ( RufConcreteObject rco )
  {
    if ( !m_selected_objects_list.contains( rco ) )
      m_selected_objects_list.add( rco );    
  }


  /** removes the passed in ConceptSketchObject from the current list 
   * of selected ConceptSketchObjects
   * @param rco the ConceptSketchObject to deselect
   */  
  public void removeSelectedObject( RufConcreteObject rco )
  {
     m_selected_objects_list.remove( rco );
  }
  

  /** removes the passed in ConceptSketchObjects from the current list 
   * of selected ConceptSketchObjects
   * @param list a list of ConceptSketchObjects to deselect
   */  
  public void removeSelectedObjects( DList list )
  {
    java.util.Enumeration iterator = list.elements();
    while ( iterator.hasMoreElements() )
    {
      RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
      m_selected_objects_list.remove( rco );
    }    
  }
  

  
  /** selects all top level objects, making each of them self-selectable
  */  
  public void selectAll()
  {
    java.util.Iterator iterator = m_primary_object_hs.iterator();
    while ( iterator.hasNext() )
    {
      RufConcreteObject rco = (RufConcreteObject) iterator.next();
      rco.setSelfSelectable( true );
    }    

    // Every primary object is made self-selectable first. The selection is then replaced rather
    // than merged, so selected objects outside the primary set are dropped.
    m_selected_objects_list = 
      Util.hashSetToDList( m_primary_object_hs );

  }


  /** deselects all selected ConceptSketch objects
  */  

  public void deselectAll()
  {
    // A new list is installed rather than the old one being emptied, so a list handed out earlier
    // by getSelectedObjects keeps its old contents.
    m_selected_objects_list = new DList();
  }


  // **************************************************************
  // initial interpretation handling
  // **************************************************************

  public static boolean m_tell_preinterpret = false;
  static public void setTellPreinterpret( boolean val )
  {
    m_tell_preinterpret = val;
  }


  /** pen strokes and dots awaiting initial interpretation, and all
      pen strokes and dots interpreted so far.
  */

  public DList m_ipsod_interpretation_queue = new DList();
  public DList m_all_ipsods_history_queue = new DList();
  
  public void addIPSODToInterpretationQueue( IPenStrokeOrDot ipsod )
  {
    m_ipsod_interpretation_queue.add( ipsod );
  }
  
  public void setInterpretationQueue( DList list )
  {
    // The queue keeps its own clone, so later changes to the caller's list do not alter what gets
    // interpreted.
    m_ipsod_interpretation_queue = (DList)(list.clone());
  }


  public void clearAllIpsodsHistoryQueue( )
  {
    m_all_ipsods_history_queue = new DList();
  }
  

  
  public DList m_newly_added_possible_graphics_penstrokes = new DList();
  
  public DList m_text_object_hypotheses = new DList();
  public DList m_newly_touched_text_object_hypotheses = new DList();
  
  public DList m_itext_field_hypotheses = new DList();
  public DList m_newly_added_itext_field_hypotheses = new DList();
  public DList m_newly_destroyed_itext_fields = new DList();
  
  public DList m_closed_path_object_hypotheses = new DList();
  public DList m_newly_added_closed_path_object_hypotheses = 
    new DList();
  
  public DList m_wedge_hypotheses= new DList();
  public DList m_newly_added_wedge_hypotheses = new DList();
  
  
  public DList m_arrowhead_hypotheses= new DList();
  public DList m_newly_added_arrowhead_hypotheses = new DList();
  
  public DList m_curvilinear_connector_hypotheses = new DList();
  public DList m_newly_added_curvilinear_connector_hypotheses = 
    new DList();
  
  
  public DList m_nl_node_hypotheses = new DList();
  public DList m_newly_added_nl_node_hypotheses = new DList();
  
  public DList m_nl_link_hypotheses = new DList();
  public DList m_newly_added_nl_link_hypotheses = new DList();
  
  /**
   * These three lists have no initializer and are only created in resetGroups, which must run
   * before removeObsoleteGroups uses them.
   */
  public DList m_all_group_hypotheses;
  public DList m_node_and_link_hypotheses;
  public DList m_accepted_groups;

  /** resets all groups
   */
  public void resetGroups()
  {
    m_text_object_hypotheses = new DList();
    m_newly_touched_text_object_hypotheses = new DList();

    m_itext_field_hypotheses = new DList();
    m_newly_added_itext_field_hypotheses = new DList();
    m_newly_destroyed_itext_fields = new DList();

    m_closed_path_object_hypotheses = new DList();
    m_newly_added_closed_path_object_hypotheses = 
      new DList();

    m_wedge_hypotheses= new DList();
    m_newly_added_wedge_hypotheses = new DList();

    m_arrowhead_hypotheses= new DList();
    m_newly_added_arrowhead_hypotheses = new DList();

    m_curvilinear_connector_hypotheses = new DList();
    m_newly_added_curvilinear_connector_hypotheses = new DList();
    
    m_newly_added_possible_graphics_penstrokes = new DList();

    // The blackboard register is cleared along with the hypotheses. The history queue is not reset
    // here and keeps every ipsod interpreted so far.
    m_end_bb.clearRegister();

    m_nl_node_hypotheses = new DList();
    m_newly_added_nl_node_hypotheses = new DList();

    m_nl_link_hypotheses = new DList();
    m_newly_added_nl_link_hypotheses = new DList();

    m_ipsod_interpretation_queue = new DList();

    m_all_group_hypotheses = new DList();

    m_accepted_groups = new DList();    
  }

  /** removes obsolete groups. 
   * @param obsolete_groups list of groups to remove
   */
  public void removeObsoleteGroups( DList obsolete_groups )
  {
    // Every hypothesis list and both group lists drop the obsolete groups, so a removed group
    // cannot survive in any of them.
    m_text_object_hypotheses = 
      Util.setDifference( m_text_object_hypotheses, obsolete_groups);
    m_newly_touched_text_object_hypotheses = 
      Util.setDifference
      ( m_newly_touched_text_object_hypotheses, obsolete_groups);
    m_itext_field_hypotheses = 
      Util.setDifference( m_itext_field_hypotheses, obsolete_groups);
    m_closed_path_object_hypotheses = 
      Util.setDifference( m_closed_path_object_hypotheses, obsolete_groups);
    m_wedge_hypotheses= 
      Util.setDifference( m_wedge_hypotheses, obsolete_groups);
    m_arrowhead_hypotheses = 
      Util.setDifference( m_arrowhead_hypotheses, obsolete_groups);
    m_curvilinear_connector_hypotheses = 
      Util.setDifference( m_curvilinear_connector_hypotheses, 
			  obsolete_groups);
    m_newly_added_possible_graphics_penstrokes = 
      Util.setDifference( m_newly_added_possible_graphics_penstrokes, 
			  obsolete_groups);
    m_nl_node_hypotheses = 
      Util.setDifference( m_nl_node_hypotheses, obsolete_groups);
    m_nl_link_hypotheses = 
      Util.setDifference( m_nl_link_hypotheses, obsolete_groups);
    m_newly_added_nl_node_hypotheses = 
      Util.setDifference( m_newly_added_nl_node_hypotheses, obsolete_groups);
    m_newly_added_nl_link_hypotheses = 
      Util.setDifference( m_newly_added_nl_link_hypotheses, obsolete_groups);
    
    m_all_group_hypotheses = 
      Util.setDifference( m_all_group_hypotheses, obsolete_groups);

    m_accepted_groups = 
      Util.setDifference( m_accepted_groups, obsolete_groups);

  }

  /** views the text object, text field and closed path hypotheses
   */
  public void viewGroups( )
  {
    s.viewTokens(m_text_object_hypotheses, 0x20, s.orange);
    s.viewTokens(m_itext_field_hypotheses, 0x20, s.pink);
    s.viewTokens(m_closed_path_object_hypotheses, 0x2, s.cyan);
  }

  /** undo that which viewGroups (above) does 
   */
  public void unViewGroups( )
  {
    s.unViewTokens(m_text_object_hypotheses);
    s.unViewTokens(m_itext_field_hypotheses);
    s.unViewTokens(m_closed_path_object_hypotheses);
  }


  /** does initial interpretation (grouping) of ipsods in ipsod
      queue: cleans up their pen paths, groups each ipsod with
      text object hypotheses, then moves the queue into the
      history queue.
  */

  public void preInterpretIPSODsInQueue()
  {
    DebugOutput.println( "preinterpreting "+m_ipsod_interpretation_queue.size()+" ipsods in queue");

    // here's where we clean up all the pen paths in raw input penstrokes
    m_ipsod_interpretation_queue =
      ConceptSketchRecognizer.cleanUpIPSODsPenPaths ( m_ipsod_interpretation_queue );

    // evolve interpretation using new ipsod
    {
      Enumeration iterator = m_ipsod_interpretation_queue.elements();
      while ( iterator.hasMoreElements() )
      {
	// Anything in the queue that is not a PenDot is cast to PenStroke, so any other kind throws
	// ClassCastException.
	IPenStrokeOrDot ipsod = (IPenStrokeOrDot) iterator.nextElement();

	if ( ipsod instanceof PenDot )
	{
	  this.attemptToGroupPenDotWithTextObjects ( (PenDot)ipsod );
	  // A dot is grouped before it is queued for output, and it gets the null selectable before
	  // itself, the same order used for strokes kept whole.
	  this.putPenDotInOutputStrokeQueue ( (PenDot)ipsod );
	  ((PenDot)ipsod).addSelectable( RufObject.m_null_ruf_object );
	  ((PenDot)ipsod).addSelectable( (RufObject)ipsod );
	}
	else 
	{
	  this.preInterpretPenStrokeInQueue ( (PenStroke)ipsod );
	} 
      }

      // Only ipsods that finished interpretation reach the history. The queue is then restarted
      // empty for the next batch.
      m_all_ipsods_history_queue = 
	Util.nappend ( m_all_ipsods_history_queue,
		       m_ipsod_interpretation_queue );

      m_ipsod_interpretation_queue = new DList();
    }
  }

  /**
   * This threshold is static and public, so changing it affects every recognizer.
   */
  public static float m_curve_turn_amount_threshold_for_cursive = 20.0f;

  public TextObject m_last_to;
  public DList m_last_ps_list;

  /** preinterprets pen stroke. Strokes with lots of curves (a
      heuristic for cursive writing) and possible scratch-out
      gestures are kept whole; other strokes are broken up at
      corners and replaced by the pieces. The resulting strokes
      are grouped with text object hypotheses.
      @param ps penstroke to interpret/group
  */
  public void preInterpretPenStrokeInQueue ( PenStroke ps )
  {
    DList ps_list = new DList();
    float turn_amount = ps.getTurnAmount();

    // strongly curved strokes and scratch-outs are kept whole
    if ( turn_amount > m_curve_turn_amount_threshold_for_cursive
	 || ps.getPenPath().penPathCouldBeScratchoutGesture() )
    {
      ps.setInterpretationStatus( 2 );
      ps_list = new DList();
      ps_list.add ( ps );
      this.attemptToGroupPenStrokesWithTextObjects( ps, ps_list );
      putPenStrokesInOutputStrokeQueue ( ps, ps_list );
      ps.addSelectable( RufObject.m_null_ruf_object );
      ps.addSelectable( ps );
      return;
    }
    
    PenStroke original_ps = (PenStroke)ps;
    
    ps_list = original_ps.breakUpPenStrokeAtCorners();
    
    // link the broken up strokes into the stroke sequence in place
    // of the original stroke
    swapOutPenStrokeReplaceWithBrokenUpStrokes ( original_ps, ps_list );

    // deposit ps_list into output queue
    putPenStrokesInOutputStrokeQueue ( original_ps, ps_list );
    
    RufObject.addSelectableToROs
      ( RufObject.m_null_ruf_object, ps_list );
    RufObject.addSelvesToROsSelectables( ps_list );
    
    // group the broken up pen strokes with text object hypotheses
    attemptToGroupPenStrokesWithTextObjects ( original_ps, ps_list);

    m_newly_added_possible_graphics_penstrokes = 
      Util.append(m_newly_added_possible_graphics_penstrokes, ps_list);
  }

  /** links the first and last of the broken up strokes to the
   * strokes that preceded and followed ps.
   * @param ps the original penstroke
   * @param ps_list the broken up strokes replacing ps
   */
  public void swapOutPenStrokeReplaceWithBrokenUpStrokes( PenStroke ps,
							  DList ps_list )
  {
    // With no pieces nothing is relinked, and the neighbours still point at ps. The links held by
    // ps itself are never cleared.
    if ( ps_list.size() > 0 )
    {
      IPenStrokeOrDot ps_list_first = (IPenStrokeOrDot)ps_list.at( 0 );
      IPenStrokeOrDot ps_list_last = 
	(IPenStrokeOrDot)ps_list.at( ps_list.size() - 1 );
      IPenStrokeOrDot previous_ipsod = ps.getPreviousPenStrokeOrDot();
      IPenStrokeOrDot following_ipsod = ps.getFollowingPenStrokeOrDot();
      if ( previous_ipsod != null )
      {
	previous_ipsod.setFollowingPenStrokeOrDot( ps_list_first );
	ps_list_first.setPreviousPenStrokeOrDot( previous_ipsod );
      }
      if ( following_ipsod != null )
      {
	following_ipsod.setPreviousPenStrokeOrDot( ps_list_last );
	ps_list_last.setFollowingPenStrokeOrDot( following_ipsod );
      }
    }
  }

  /** Groups the pen strokes in ps_list with text object hypotheses.
   * Very compatible text objects take the strokes in; weakly compatible
   * ones spawn two new hypotheses (the strokes alone, and the strokes
   * joined to the text object); strokes compatible with no text object
   * form a new text object.
   * @param orig_ps the original penstroke
   * @param ps_list the penstrokes replacing orig_ps
   */
  public void attemptToGroupPenStrokesWithTextObjects( PenStroke orig_ps,
							  DList ps_list )
  {
    
    TextObject[] to_passer = new TextObject[1];
    
    // todo improve add/drop thresholds
    double possibly_accept_text_score_threshold = 0.40;
    double certainly_accept_text_score_threshold = 0.80;
    DList hypothesis_grouping_score_pairs = new DList();

    Enumeration iterator = m_text_object_hypotheses.elements();
    while ( iterator.hasMoreElements() )
    {
      ITextObject to_group = (ITextObject)iterator.nextElement();
      
      if ( to_group instanceof TextObject )
      {
	TextObject to = (TextObject) to_group;
	double score = 
	  ConceptSketchRecognizer.penStrokeCompatibilityWithTextObject 
	  ( orig_ps, 
	    ps_list, 
	    to );
	
	// These are overwritten for every scored candidate, so after the loop they hold only the last
	// text object scored and its strokes.
	m_last_to = to;
	m_last_ps_list = ps_list;

	// The comparison is strict, so a score of exactly 0.40 is never paired. Only TextObject
	// hypotheses are scored; other ITextObject kinds are skipped.
	if ( score > possibly_accept_text_score_threshold )
	{
	  GroupingScorePair gsp = new GroupingScorePair( to, ps_list, score );
	  hypothesis_grouping_score_pairs.add( gsp );
	}
	
      }
    }
    
    Sorting.sort( hypothesis_grouping_score_pairs,
		  m_gsp_score_comparator );
    
    // New hypotheses are only added after the scoring loop finishes, so strokes are never scored
    // against a text object built from themselves in the same call.
    if ( hypothesis_grouping_score_pairs.size() == 0 )
    {
      // We've formed an isolated penstroke and will make an isolated
      // text object hypothesis
      ps_list = (DList)(ps_list.clone());
      TextObject new_to = new TextObject( ps_list );
	    
      new_to.addSelfSupportRoleToSupportAtoms();

      m_text_object_hypotheses.add ( new_to  );
      m_newly_touched_text_object_hypotheses.add ( new_to  );


      if ( m_tell_preinterpret )
      {
	DebugOutput.println( orig_ps.toString()+" is isolated so forming a new text group "+new_to.toString());
	orig_ps.view( 0, s.blue);
	new_to.view( 2, s.blue);
	new_to.unView();
	orig_ps.unView();
	new_to.view( 2, s.pink);
      }
      
    }
    else
    {
      Enumeration hypothesis_iterator = hypothesis_grouping_score_pairs.elements();
      while ( hypothesis_iterator.hasMoreElements() )
      {
	GroupingScorePair hypothesis_gsp = 
	  (GroupingScorePair) hypothesis_iterator.nextElement();
	
	// Scores above 0.80 take the strokes into the existing text object, and scores in (0.40, 0.80]
	// spawn two hypotheses. For example, 0.85 is absorbed, 0.60 spawns, and 0.40 was already
	// dropped at the first threshold.
	if ( hypothesis_gsp.m_score > certainly_accept_text_score_threshold )
	{
	  // will engulf penstroke into text object
	  TextObject to = hypothesis_gsp.m_to;
	  to.addIPSODSupportObjects ( ps_list );
	  to.addSelfSupportRoleToSupportAtoms();
	  // invalidate the cached text score
	  to.setLooksLikeTextScore( -1000 );

	  // The contains check keeps a text object from being listed twice as newly touched when
	  // several strokes join it in one batch.
	  if ( !m_newly_touched_text_object_hypotheses.contains( to ) )
	    m_newly_touched_text_object_hypotheses.add ( to );

	  if ( m_tell_preinterpret )
	  {
	    DebugOutput.println( orig_ps.toString()+" very compatible so adding to "+to.toString());
	    orig_ps.view( 0, s.blue);
	    to.view( 2, s.blue);
	    to.unView();
	    orig_ps.unView();
	    to.view( 2, s.pink);
	  }
	  
	}
	else
	{
	  // clone ps_list and form a new text object of the strokes alone
          ps_list = (DList)(ps_list.clone());
	  TextObject new_to = new TextObject( ps_list );
	    
	  new_to.addSelfSupportRoleToSupportAtoms();
          m_text_object_hypotheses.add( new_to );
	  m_newly_touched_text_object_hypotheses.add( new_to  );
	  
	  TextObject to = hypothesis_gsp.m_to;
	  DList new_to_support = 
	    Util.append( to.getSupportAtoms(), ps_list  );
	  // and a new text object of the strokes joined to the
	  // existing text object
	  TextObject new_to2 = new TextObject( new_to_support );
  	  new_to2.addSelfSupportRoleToSupportAtoms();
	  m_text_object_hypotheses.add( new_to2  );
	  m_newly_touched_text_object_hypotheses.add( new_to2  );
	  
	  if ( m_tell_preinterpret )
	  {
	    DebugOutput.println( orig_ps.toString()+" weakly groups "+hypothesis_gsp.m_score+" with existing "+hypothesis_gsp.m_to+" so spawning "+new_to.toString()+" and "+new_to2.toString());
	    new_to.view( 2, s.blue);
	    new_to2.view( 2, s.cyan);
	    orig_ps.view( 0, s.blue);
	    new_to.unView();
	    new_to2.unView();
	    orig_ps.unView();
	    new_to.view( 2, s.pink);
	    new_to2.view( 2, s.pink);
	  }
	  
	}
      }
    }
  }

  /**
   * orders grouping score pairs by score
   */
  public static GSPScoreComparator m_gsp_score_comparator = new GSPScoreComparator();

  public static boolean m_tell_compatibility = false;
  static public void setTellCompatibility( boolean val )
  {
    m_tell_compatibility = val;
  }

  public static double m_turn_amount_threhshold_for_leader = 4.0;
  public static double m_min_curve_length_for_leader = 40.0;
  public static double m_min_far_dist_for_leader = 60.0;
  
}
