/*
 * Reports -1 for its x and y location and endpoint orientation, and a new default point as its
 * endpoint. Only getLoc carries real data: a new OrientedPoint built from the inherited m_pose.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.OrientedPoint;

public class MultiscaleEndToken extends EndToken {
    static final long serialVersionUID = -6027667943245409746L;

    DList scale_range_components;

    public MultiscaleEndToken() {
	super();
    }

    public float getXLoc() {
	return -1;
    }

    public float getYLoc() {
	return -1;
    }

    public OrientedPoint getLoc() {
	OrientedPoint op = new OrientedPoint(m_pose);
	return op;
    }

    public OrientedPoint getEndpoint() {
	return new OrientedPoint();
    }

    public float getEndpointOrientation() {
	return -1;
    }
}
