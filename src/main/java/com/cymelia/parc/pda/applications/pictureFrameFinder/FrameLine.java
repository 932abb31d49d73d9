/*
 * Extends a Hough line with colour, coverage, position and edge measurements that score candidate
 * frame edges, and holds the segment's start and end points. getLineStrength derives a score from
 * three of these measurements the first time it is asked. FrameLineStrengthComparator orders lines
 * by that score, and intersectionOfFrameLines finds a corner from two lines' endpoints.
 */
package com.cymelia.parc.pda.applications.pictureFrameFinder;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

/** 
 * A class that represents a line segment which contains
 * parameters suitable for use in the detection of a
 * frame line.
 */
public class FrameLine extends HoughLinePPD {

    public FrameLine() { super(); }
	public FrameLine(OrientedPoint op){ super(op); }
	

	/**
	 * -1 marks a measurement as not yet set, and getLineStrength checks for values of 0 or more
	 * before using them.
	 */
	private double m_color_mean_u=-1;
	private double m_color_mean_v=-1;
	private double m_color_std=-1;
	private double m_normalized_color_std=-1;
	private double m_line_coverage=-1;
	private double m_line_normalized_distance_to_center=-1;
	private double m_edge_strength=-1;
	private double m_nomalized_edge_strength=-1;
	
	/**
	 * Null until set; intersectionOfFrameLines builds its segments from these points.
	 */
	private Point m_start;
	private Point m_end;
	
	private boolean m_isBorderLine=false;
	
	public double getColorMeanU(){   return m_color_mean_u;   }
	public double getColorMeanV(){   return m_color_mean_v;   }
	public void   setColorMean(double u, double v){ m_color_mean_u = u; m_color_mean_v = v;}

	public void   setColorStd(double std){m_color_std = std;}
	public double getColorStd(){return m_color_std;}
	public void   setNormalizedColorStd(double d){ m_normalized_color_std = d;}
	public double getNormalizedColorStd(){return m_normalized_color_std;}
	
	public void setNormalizedEdgeStrength(double d){m_nomalized_edge_strength=d;}
	public double getNormalizedEdgeStrength(){return m_nomalized_edge_strength;}
	public void setEdgeStrength(double ave_edge_value){m_edge_strength =ave_edge_value;}

	public void   setLineCoverage(double coverage){ m_line_coverage = coverage; 	}
	public double getLineCoverage(){ return m_line_coverage; }
	public void   setNormalizedDistanceToCenter(double value){ m_line_normalized_distance_to_center = value; 	}
	public double getNormalizedDistanceToCenter(){ return m_line_normalized_distance_to_center; }
	
	
	@Override
	public double getLineStrength() {
		// The score is computed only while the inherited m_strength is still -1 and all three
		// inputs are set. It is coverage times distance-to-center over one plus the normalized
		// colour spread: inputs of 0.8, 0.5 and 0.25 give 0.4/1.25 = 0.32. The score is then
		// cached, so later setter calls do not change it. Otherwise the method returns -1 or a
		// directly set value. Edge strength plays no part.
		if ((m_strength == -1)&&
		   (m_line_coverage >=0)&&
		   (m_line_normalized_distance_to_center >=0) &&
		   (m_normalized_color_std >=0))
			  m_strength = (m_line_coverage*m_line_normalized_distance_to_center)/(1+m_normalized_color_std);
		return m_strength;
	}
	
	@Override
	public void   setLineStrength(double i){ m_strength = i; 	}
	
	public Point getStartPoint(){return m_start;}    /* Position of the start pixel. */
	public Point getEndPoint(){return m_end;}  /* Position of the ending pixel */
	public void	setStartPoint(Point start_p){ m_start = start_p; }
	public void	setEndPoint(Point end_p){ m_end = end_p; }

	
    /**
     * Returns true only when the first line is strictly stronger, so sorting puts the strongest
     * line first. It reads the raw field, so a line whose score was never computed sorts as -1. A
     * non-FrameLine argument makes the result false.
     */
    public static class FrameLineStrengthComparator implements BinaryPredicate{

		@Override
		public boolean execute(Object o1, Object o2) {
			if(!(o1 instanceof FrameLine))return false;
			if(!(o2 instanceof FrameLine))return false;
			FrameLine hlppd1 = (FrameLine)o1;
			FrameLine hlppd2 = (FrameLine)o2;
			if(hlppd1.m_strength >hlppd2.m_strength) return true;
			return false;
		}	
    }

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public static DList sortHoughLinePPDsByStrength(DList hline_list) {
		Sorting.sort(hline_list,new FrameLineStrengthComparator());
	    return hline_list;
	}

	@Override
	public void describe() {
		super.describe();
		DebugOutput.println(
			" strength: " + Util.truncateDoubleString(m_strength, 2)
			+" color_mean: (" + Util.truncateDoubleString(m_color_mean_u,2)+", "+Util.truncateDoubleString(m_color_mean_v,2)+")"
			+" color_std: " + Util.truncateDoubleString(m_color_std,3)
			+" coverage: " + Util.truncateDoubleString(m_line_coverage,2)
			+" dist-to-image-center: " +  Util.truncateDoubleString(m_line_normalized_distance_to_center,2));
		
		
	}
	
	public void setBorderLine(boolean b){m_isBorderLine = b;}
	/* Version for serialization */
	private static final long serialVersionUID = 3955371865286533502L;
	
	/**
	 * Check where two frame lines intersect and return the
	 * intersecting point.
	 * 
	 * @param l1 The first frame line.
	 * @param l2 The second frame line.
	 * @return the intersecting point.
	 */
	public static Point intersectionOfFrameLines(FrameLine l1, FrameLine l2) {
		// The corner is where the segments between each line's start and end points cross.
		LineSegment ls1 = new LineSegment(l1.getStartPoint(), l1.getEndPoint());
		LineSegment ls2 = new LineSegment(l2.getStartPoint(), l2.getEndPoint());
		Point p = LineSegment.intersectionOfTwoLineSegments(ls1, ls2);
		
		return p;
	}
}
