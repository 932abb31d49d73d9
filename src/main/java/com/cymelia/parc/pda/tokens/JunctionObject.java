/*
 * Models a junction as a list of EndToken objects placed at their average location. The
 * list-taking constructors, addEnd and removeEnd keep a 10 by 10 bounding box centred on that
 * point. They can also register the junction with each end, so ends and junction refer to each
 * other. removeSelfFromJunctionsParticipatedInByEnds drops those back-links.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
  * JunctionObject:
  * This object represents the place where two or more voronoi
  *	ridge segment ends intersect.
  */
public class JunctionObject extends RufConcreteObject {
 /**
  * Ends meeting at this junction; duplicates are allowed, and getDegree counts every entry.
  */
 public	 ArrayList<EndToken>		m_end_list;
 public		EndToken[]			m_end_array;

  public	int			getDegree() { return m_end_list.size(); }
  
  /**
   * Leaves m_end_list null, so getDegree, addEnd, removeEnd and describe need the list set before
   * use.
   */
  public	JunctionObject(){}

  public	JunctionObject( DList end_to_be_made_junction_object_token_list, boolean register_junction_object_with_ends ) {
    super();
    EndToken next_maybe_end_token;
    setSelfSelectable( true );
    // Pose is the mean of the end locations, and the box spans 5 units each way from it: a mean of
    // (100, 40) gives a box from (95, 35) to (105, 45).
    Point ave_loc = TokenGeometry.averageTokensLocsDL( end_to_be_made_junction_object_token_list );
    m_pose.setX( ave_loc.getXf() );
    m_pose.setY( ave_loc.getYf() );
    m_end_list = Util.dListToArrayList( end_to_be_made_junction_object_token_list );
    m_bbox = new BoundingBox( ave_loc.getXf() - 5, ave_loc.getYf() - 5, ave_loc.getXf() + 5, ave_loc.getYf() + 5 );
    // When true, each end is told of this junction through addJunctionParticipatedIn, creating the
    // back-link that removeEnd and removeSelfFromJunctionsParticipatedInByEnds undo.
    if ( register_junction_object_with_ends ) {
      Enumeration end_to_be_made_junction_object_token_iterator = end_to_be_made_junction_object_token_list.elements();
      while ( end_to_be_made_junction_object_token_iterator.hasMoreElements() ){
	next_maybe_end_token = (EndToken) end_to_be_made_junction_object_token_iterator.nextElement();
	next_maybe_end_token.addJunctionParticipatedIn( this );
      }
    }
  }


 public		JunctionObject( ArrayList<EndToken> end_to_be_made_junction_object_token_list, boolean register_junction_object_with_ends ){
    super();
    Iterator<EndToken> end_to_be_made_junction_object_token_iterator;
    EndToken next_maybe_end_token;
    setSelfSelectable( true );
    Point ave_loc = TokenGeometry.averageTokensLocs( end_to_be_made_junction_object_token_list );
    m_pose.setX( ave_loc.getXf() );
    m_pose.setY( ave_loc.getYf() );
    // ArrayList.clone is shallow: the junction gets its own list of the same EndToken objects, so
    // later changes to the caller's list do not reach m_end_list.
    m_end_list = (ArrayList) end_to_be_made_junction_object_token_list.clone();
    m_bbox = new BoundingBox( ave_loc.getXf() - 5, ave_loc.getYf() - 5, ave_loc.getXf() + 5, ave_loc.getYf() + 5 );
    if ( register_junction_object_with_ends ) {
      end_to_be_made_junction_object_token_iterator = end_to_be_made_junction_object_token_list.iterator();
      while ( end_to_be_made_junction_object_token_iterator.hasNext() ){
	next_maybe_end_token = end_to_be_made_junction_object_token_iterator.next();
	next_maybe_end_token.addJunctionParticipatedIn( this );
      }
    }
  }

 /**
  * With one end the pose is that end's location, with no averaging; the box is built last, after
  * any registration.
  */
 public		JunctionObject( EndToken end_to_be_made_junction_object_token, boolean register_junction_object_with_end ){
    setSelfSelectable( true );
    m_pose.setX( end_to_be_made_junction_object_token.getXLoc() );
    m_pose.setY( end_to_be_made_junction_object_token.getYLoc() );
    m_end_list = new ArrayList<>();
    m_end_list.add( end_to_be_made_junction_object_token );
    if ( register_junction_object_with_end ) {
      end_to_be_made_junction_object_token.addJunctionParticipatedIn( this );
    }
    m_bbox = new BoundingBox( end_to_be_made_junction_object_token.getXLoc() - 5, end_to_be_made_junction_object_token.getYLoc() - 5,
                             end_to_be_made_junction_object_token.getXLoc() + 5, end_to_be_made_junction_object_token.getYLoc() + 5 );
  }

 public		DList		getEnds_dl() {
    DList result = Util.arrayListToDList( m_end_list );
    return result;}

 /**
  * Returns the live list; changing it directly skips the pose and box update that addEnd and
  * removeEnd perform.
  */
 public ArrayList<EndToken> getEnds() {return m_end_list;}

 public void 	addEnd(
		       EndToken end_to_junction_link,
		       boolean register_junction_object_with_end
		     )
  {
    m_end_list.add( end_to_junction_link );
    // Recomputes the mean over all ends, the new one included: ends at (0, 0) and (10, 0) move the
    // pose to (5, 0) and the box to (0, -5) through (10, 5).
    Point ave_loc = TokenGeometry.averageTokensLocs( m_end_list );
    m_pose.setX( ave_loc.getXf() );
    m_pose.setY( ave_loc.getYf() );
    m_bbox = new BoundingBox( ave_loc.getXf() - 5, ave_loc.getYf() - 5, ave_loc.getXf() + 5, ave_loc.getYf() + 5 );
    if ( register_junction_object_with_end ) {
      end_to_junction_link.addJunctionParticipatedIn( this );
    }
  }

 public void 	removeEnd(
		       EndToken end_to_junction_unlink
		     )
 {
    // Removes only the first equal entry and does nothing if the end is absent. Pose and box are
    // rebuilt anyway, and the end's back-link is dropped whatever flag was used when it was added.
    m_end_list.remove( end_to_junction_unlink );
    Point ave_loc = TokenGeometry.averageTokensLocs( m_end_list );
    m_pose.setX( ave_loc.getXf() );
    m_pose.setY( ave_loc.getYf() );
    m_bbox = new BoundingBox( ave_loc.getXf() - 5, ave_loc.getYf() - 5, ave_loc.getXf() + 5, ave_loc.getYf() + 5 );
    end_to_junction_unlink.removeJunctionParticipatedIn( this );
 }

  @Override
  public void describe() {
    Iterator<EndToken> et_iterator = m_end_list.iterator();
    EndToken end;
    int junction_degree = getDegree();
    DebugOutput.print( this.toString() + " loc: (" + m_pose.getXf() + ", " + m_pose.getYf() + ") ends: ");
    while ( et_iterator.hasNext() ){
      end = et_iterator.next();
      DebugOutput.print( " " + end.toString() );
    }
    DebugOutput.println( " " );
  }
  

  // a method for removing this from the j_object_list
  // of its ends
  public void 	removeSelfFromJunctionsParticipatedInByEnds()
  {
    // Only the ends' references are dropped; m_end_list, pose and box stay as they were.
    Iterator<EndToken> et_iterator = m_end_list.iterator();
    EndToken end;
    while ( et_iterator.hasNext() ){
      end = et_iterator.next();
      end.removeJunctionParticipatedIn( this );
    }
  }

}
