/*
 * Orders bounding boxes by the Y of their lower-right corner, ascending, so a sort puts smaller
 * values first.
 */
package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.cymelia.parc.pda.geometry.IBoundingBox;

import java.util.Comparator;

public class BoundingBoxComparator_LRY implements Comparator<IBoundingBox>
{
	public int compare(IBoundingBox b1, IBoundingBox b2)
	{
		if(b1.getBoundingBox().getLR_Y() > b2.getBoundingBox().getLR_Y())
			return 1;
		else if(b1.getBoundingBox().getLR_Y() == b2.getBoundingBox().getLR_Y())
			return 0;
		
		// Only reached when b1's value is smaller, e.g. 5 against 8.
		return -1;
	}
}
