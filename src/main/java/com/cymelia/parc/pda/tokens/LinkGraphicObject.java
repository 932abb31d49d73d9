/*
 * Extends CurvilinearObject with two optional terminator references, one for the head and one for
 * the tail, kept alongside the inherited curve geometry. Every constructor passes its arguments
 * unchanged to the matching superclass constructor and never assigns a terminator, so both
 * references start as null until setHeadTerminator or setTailTerminator is called. The accessors
 * only store and return the references, with no checks.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Pose;

/**
 *  Title:        LinkGraphicObject
 *  Description:  Used for representing informal "link" graphics, like arrows,
 *                that indicate some type of relationship. Some CurvilinearObject
 *                geometric properties only apply if the link is straight or is polyline-adjacent.
 */
public class LinkGraphicObject extends CurvilinearObject
{

    // PRIVATE INSTANCE VARIABLES
    private ILinkGraphicObjectTerminator m_head_terminator = null;
    /**
     * The head and tail terminators are independent of each other, and either may be null.
     */
    private ILinkGraphicObjectTerminator m_tail_terminator = null;
    
    /**
     * Fixed serial version; changing it makes streams written with the current value fail to
     * deserialize.
     */
    static final long serialVersionUID = -8780452737652525278L;
    

    // CONSTRUCTORS
    public LinkGraphicObject()
    {
    }
    
    /**
     * Like every constructor here, this leaves both terminators null, so callers that need them
     * must set them afterwards.
     */
    public LinkGraphicObject(CurveArray ca_init)
    {
	  super(ca_init);
    }
    
    public LinkGraphicObject(CurveArray ca_init, Pose pose_init, BoundingBox bbox_init, EndToken head_end_init, EndToken tail_end_init, Path path_init)
    {
	  super(ca_init, pose_init, bbox_init, head_end_init, tail_end_init, path_init);
    }

    public LinkGraphicObject(CurveArray ca_init, ConnectedFigure2 cf2, BitmapObject bitmap_object_counterpart)
    {
	  super(ca_init, cf2, bitmap_object_counterpart);
    }

    public LinkGraphicObject(CurveArray ca_init, BitmapObject bitmap_object_counterpart)
    {
	  super(ca_init, bitmap_object_counterpart);
    }

	 public LinkGraphicObject(CurveChainGroup group)
	 {
		super(group);
	 }

	 /**
	  * The sharing flag is forwarded as is; this class does not read it.
	  */
	 public LinkGraphicObject(CurveChainGroup group, boolean b_share_ends_with_support)
	 {
		super(group, b_share_ends_with_support);
	 }

	 public LinkGraphicObject(DList co_list, boolean b_share_ends_with_support)
	 {
		super(co_list, b_share_ends_with_support);
	 }

	 public LinkGraphicObject(DList co_list)
	 {
		super(co_list);
	 }

	 public LinkGraphicObject(ConnectedFigure2 cf2)
	 {
		super(cf2);
	 }

	 public LinkGraphicObject(ConnectedFigure2 cf2, BitmapObject bitmap_object_counterpart)
	 {
		super(cf2, bitmap_object_counterpart);
	 }

    
    // PUBLIC INSTANCE METHODS

    ///////////////////////////////////////////////////////////////
    //
    //  head_terminator geometry access methods.
    //
    ///////////////////////////////////////////////////////////////
	 
    public ILinkGraphicObjectTerminator getHeadTerminator()
    {
	  // May return null, because no constructor assigns a head terminator.
	  return m_head_terminator;
    }

    /**
     * Replaces any earlier head terminator, and passing null clears it.
     */
    public void setHeadTerminator(ILinkGraphicObjectTerminator head_terminator)
    {
	  m_head_terminator = head_terminator;
    }


    ///////////////////////////////////////////////////////////////
    //
    //  tail_terminator geometry access methods.
    //
    ///////////////////////////////////////////////////////////////
	 
    public ILinkGraphicObjectTerminator getTailTerminator()
    {
	  return m_tail_terminator;
    }

    /**
     * Replaces any earlier tail terminator, and passing null clears it.
     */
    public void setTailTerminator(ILinkGraphicObjectTerminator tail_terminator)
    {
	  m_tail_terminator = tail_terminator;
    }

}
