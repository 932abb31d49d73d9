package com.cymelia.parc.pda.tableUtils;

import com.cymelia.parc.pda.geometry.IBoundingBox;

import java.util.Comparator;

/**
 * Compares bounding boxes lexicographically first by their y value for the bottom right corner, then by x value for top left corner
 */
public class BboxLexicographicalComparator implements Comparator<IBoundingBox>
{

public BboxLexicographicalComparator (float eps)
{
	m_eps = eps;
}

@Override
public int compare (IBoundingBox b1, IBoundingBox b2)
{
	// Lower y values within eps count as the same line, which is then ordered by left x with the
	// same tolerance. Smaller values come first.
	if (b2.getBoundingBoxLowerRightY() - b1.getBoundingBoxLowerRightY() > m_eps)
		return -1;
	
	if (Math.abs(b1.getBoundingBoxLowerRightY() - b2.getBoundingBoxLowerRightY()) <= m_eps)
	{
		
		
		if (b2.getBoundingBoxUpperLeftX() - b1.getBoundingBoxUpperLeftX() > m_eps)
			return -1;
		
		if (Math.abs(b1.getBoundingBoxUpperLeftX() - b2.getBoundingBoxUpperLeftX()) <= m_eps)
			return 0;
		else
			return 1;	
	}
	else
		return 	1;
}

float m_eps = 5.f;

}
