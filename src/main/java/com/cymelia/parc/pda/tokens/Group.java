package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/** A Group is a Set of RufObjects, held in a SupportL.
 */


public class Group extends PPDRoot {

    /**
     * Members are kept in sorted order; see the initializer below.
     */
    SupportL m_support_l;

    {
	m_support_l = new SupportL(true);   // true means keep sorted
    }
	
    
    public SupportL getSupportL() { return( m_support_l ); }

    public DList getSupportObjects() { return( m_support_l.getSupportObjects() ); }

    public int size() { return( m_support_l.size() ); }

    public void print() {
	DebugOutput.println( "group: " + toString() + " size: " + size() );
	getSupportL().print();
    }

    public void describe() { print(); }

    public Enumeration elements() { return( m_support_l.elements() ); }

    public RufObject getFirst() { return( (RufObject)m_support_l.getFirst() ); }

    public void add( RufObject o ) { m_support_l.add( o ); }

    /** return true if a group in group_list has the same support objects as this one */

    public boolean groupDuplicatedInListP( DList group_list ) {
	// A null list holds no duplicates.
	if ( group_list == null )  return( false );
	int target_group_size = size();
	Enumeration iterator = group_list.elements();
	// tell is fixed at 0, so none of the trace output in this method runs.
	int tell = 0;
	if ( tell > 0 ) DebugOutput.println( "GroupDuplicatedInListP target: " + toString() 
				 + " against  group_list of length " + target_group_size );
	while ( iterator.hasMoreElements() ) {
	    Group other_group = (Group)iterator.nextElement();
	    boolean dup_p = true;
	    if ( tell > 0 ) {
		s.printRawList( getSupportL().getLexigraphicallySortedSupportObjects() );
		s.printRawList( other_group.getSupportL().getLexigraphicallySortedSupportObjects() );
	    }
	    if ( tell > 0 ) DebugOutput.println( "\nthis_group: " + toString() );
	    // A size mismatch rules out a duplicate, and the element loop below is then skipped.
	    if ( target_group_size != other_group.size() ) {
		if ( tell > 0 )
		    DebugOutput.println( "size " + size() + "e != " + " size " + other_group.size() );
		 dup_p = false;
	    }
	    // compare the lexigraphically ordered support objects element by element
	    Enumeration other_iterator = other_group.getSupportL().getLexigraphicEnumeration();
	    Enumeration this_iterator = getSupportL().getLexigraphicEnumeration();
	    // Sizes are equal whenever this loop runs, so both enumerations have the same length.
	    // Elements are compared by reference, so only identical objects count. A list containing
	    // this group itself reports true.
	    while ( other_iterator.hasMoreElements() && dup_p ) {
		if ( this_iterator.nextElement() != other_iterator.nextElement() )
		    dup_p = false;
	    }
	    if ( dup_p == true ) {
		if ( tell > 0 ) DebugOutput.println( "returning true\n" );
		return( true );
	    }
	}
	if ( tell > 0 ) DebugOutput.println( "returning false\n" );
	return( false );
    }

    public static boolean tell_consolidate = false;
    static final long serialVersionUID = -7682371968323056573L;

    public static void setTellConsolidate( boolean tell_p ) {
	tell_consolidate = tell_p;
    }

    /** remove groups from group_list that are superseeded by others in list, 
     * using the criteria defined in groupSupersededInList_p(), which differs for the
     * operative group class and token type. */

    public static DList consolidateGroupList( DList group_list ) {
	// A null list gives null; otherwise the list is edited in place and also returned.
	if ( group_list == null )  return( null );
	Group this_group = null;
	Enumeration iterator = group_list.elements();
	while ( iterator.hasMoreElements() ) {
	    // When tracing, the previously shown group is unviewed before the next one is shown.
	    if ( tell_consolidate && this_group != null ) {
		this_group.unView( 2 );
		this_group.unView( 1 );
	    }
	    this_group = (Group)iterator.nextElement();
	    if ( tell_consolidate ) {
		this_group.view( 2, s.blue );
		this_group.view( 1, s.blue );
	    }
	    // The base class test is always false, so only subclasses that override it cause removals.
	    if ( this_group.groupSupersededInList_p( group_list ) ) {
		if ( tell_consolidate )
		    DebugOutput.println( "removing group " + this_group.toString() + " from group list" );
	       	// nextElement has already moved the iterator past this_group. A clone stepped back one
	       	// points at it, and removing through the clone leaves the main iterator on the next
	       	// element. This relies on elements() returning a DListIterator.
	       	DListIterator iterator_node_to_delete = (DListIterator)(((DListIterator)iterator).clone());
		iterator_node_to_delete.retreat();
		group_list.remove( iterator_node_to_delete );
	    }
	}
	// Clears the last group shown when tracing.
	if ( tell_consolidate && this_group != null ) {
	    this_group.unView( 2 );
	    this_group.unView( 1 );
	}
	return( group_list );
    }

    /** return true if this group is superseeded by another group in the list; the base class never is */

    public boolean groupSupersededInList_p( DList group_list ) { return( false ); }

}
