/*
 * Scores how well two frame lines form a picture-frame corner. The constructor stores both lines,
 * records their intersection as the corner when one exists, and computes the pair strength
 * straight away. The strength multiplies the two line strengths and divides by penalties for how
 * far the pair is from perpendicular and how far apart their mean U/V colours are.
 */
package com.cymelia.parc.pda.applications.pictureFrameFinder;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

public class FrameLinePair extends PPDRoot {
	
	FrameLine m_line1;
	FrameLine m_line2;
	
	/**
	 * Stays null when Geometry.twoLineIntersectionPoint reports no intersection.
	 */
	Point m_corner;
    int m_direction;
    
    /**
     * Both diffs stay -1 until getLinePairStrength runs; afterwards each holds a normalised
     * penalty in [0, 1].
     */
    double m_color_diff = -1;
    double m_angle_diff = -1;

    /**
     * -1 means not yet computed; getLinePairStrength computes it once and then returns the cached
     * value.
     */
    double m_line_pair_strenth = -1;

    public FrameLinePair(FrameLine line1, FrameLine line2, int direction) {
        m_line1 = line1;
        m_line2 = line2;
        
        Point p_result = new Point();
        if (Geometry.twoLineIntersectionPoint(line1.m_op, line2.m_op, p_result)) {
        	m_corner = p_result;
        }
        
        getLinePairStrength();
    }

	/**
	 * @return Returns the line1.
	 * @uml.property  name="m_line1"
	 */
	public HoughLinePPD getLine1() {
		return m_line1;
	}

	/**
	 * @return Returns the line2.
	 * @uml.property  name="m_line2"
	 */
	public HoughLinePPD getLine2() {
		return m_line2;
	}

	/**
	 * @return Returns the corner.
	 * @uml.property  name="m_corner"
	 */
	public Point getCorner() {
		return m_corner;
	}
	
	/**
	 * Result is strength1 * strength2 / ((1 + colorDiff) * (1 + angleDiff)), so a perpendicular,
	 * same-colour pair keeps the full product and the worst pair keeps a quarter of it.
	 */
	public double getLinePairStrength() {
		if (m_line_pair_strenth == -1) {
			m_angle_diff = Math.abs(Geometry.jiveOrientation_180(Math.abs(Math.abs(m_line1.m_op.getOr() - m_line2.m_op.getOr()) - Math.PI / 2) , 0));

			// Deviations above pi/10 saturate to 1; smaller ones scale by pi/6, so a pi/20
			// deviation gives 0.3 and the largest unsaturated value is 0.6.
			if (m_angle_diff > Math.PI / 10) {
				m_angle_diff = 1;
			} else {
				m_angle_diff /= (Math.PI / 6);
			}

			// color difference
			double meanU_1 = m_line1.getColorMeanU();
			double meanV_1 = m_line1.getColorMeanV();
			double meanU_2 = m_line2.getColorMeanU();
			double meanV_2 = m_line2.getColorMeanV();

			// A mean of -1 is replaced by the other line's mean, so that channel adds nothing; if
			// both are -1 the channel difference is 0.
			if (meanU_1 == -1) { meanU_1 = meanU_2;}
			else if (meanU_2 == -1) { meanU_2 = meanU_1;}
			if (meanV_1 == -1) { meanV_1 = meanV_2;}
			else if (meanV_2 == -1) { meanV_2 = meanV_1;}
			m_color_diff = Math.sqrt((meanU_1-meanU_2)*(meanU_1-meanU_2) + (meanV_1-meanV_2)*(meanV_1-meanV_2));			
			// Distances below 20 map linearly onto [0, 1), so a distance of 10 gives 0.5; 20 or
			// more saturates to 1.
			if (m_color_diff < 20) {
				m_color_diff = m_color_diff / 20;
			} else {
				m_color_diff = 1;
			}

			// final strength
			m_line_pair_strenth = m_line1.getLineStrength() * m_line2.getLineStrength() / ((1 + m_color_diff )*( 1 + m_angle_diff));
		}
	
		return m_line_pair_strenth;
	}
    
    public Object view(){
        m_line1.view();
        m_line2.view();
        return this;
    }

    public void describe() {
        DebugOutput.println(toString() + " strength: " + Util.truncateDoubleString(m_line_pair_strenth,3) + " Color diff " + Util.truncateDoubleString(m_color_diff,3) + " Angle diff " + Util.truncateDoubleString(m_angle_diff,3));
        m_line1.describe();
        m_line2.describe();
    }

}
