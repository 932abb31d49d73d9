package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements a form of the Hough Transform:
 * 
 * This disassembles shapes into a set of polar lines, which are represented by 
 *  -- a distance from the center of the image (rho) which corresponds to the signed distance from the origin
 *  -- an angle (theta), normally between 0 and 180 degrees
 *  The accumulator is a rho vs theta matrix, except that is uses postitive values for rho-positive numbers, and negative values for negative rho numbers.
 *
 */
public class HoughTransformPPD<T extends HoughLinePPD> extends PPDRoot {

	private static final long serialVersionUID = -4137584782709025786L;

	public Bitmap m_bitmap;
	/**
	 * Indexed [rho bin][theta bin]. Built fresh on every accumulate call, so earlier votes are
	 * discarded.
	 */
	public int[][] m_accumulator;
	public int[][] m_accumulator_extended;
	public int[] m_rho_values;
	public int[] m_theta_values;
	public int m_im_width;
	public int m_im_height;
	
	
	private static boolean debug = false;
	
	public static double DEFAULT_NUM_RHO_BINS_PER_PIXEL_RATIO = 1.0;
	public static int DEFAULT_NUM_THETA_BINS = 180;
	public int m_num_rho_bins;
	/**
	 * Added to a signed rho to get a row index, so negative rho values land in the lower half of
	 * the rows.
	 */
	public int m_rho_bin_offset;
	public int m_num_theta_bins;
	public int m_num_wraparound_theta_bins;
	/**
	 * The points that voted into each accumulator cell, in the same [rho][theta] layout as
	 * m_accumulator.
	 */
	private ArrayList<Point>[][] m_accumulatorPointsDistribution;
	
	public HoughTransformPPD(Bitmap bitmap) {
		m_bitmap = bitmap;
		m_im_width = bitmap.getWidth();
		m_im_height = bitmap.getHeight();
		automaticallySetRhoThetaBins();
	}
	
	public HoughTransformPPD(int width, int height) {
		m_im_width = width;
		m_im_height = height;
		automaticallySetRhoThetaBins();
	}
		
	/**
	 * The rho range spans plus and minus the full diagonal, which is wider than the largest
	 * distance from the centre to any point inside the image. Example: 300x400 gives a diagonal of
	 * 500, 1000 rho bins and an offset of 500. At the default ratio of 1.0, each rho bin is one
	 * pixel wide.
	 */
	public void automaticallySetRhoThetaBins() {
		double diag_length = Fmath.sqrt((double) (m_im_width * m_im_width + m_im_height * m_im_height));
		m_num_theta_bins = DEFAULT_NUM_THETA_BINS; 
		m_num_rho_bins = (int) (DEFAULT_NUM_RHO_BINS_PER_PIXEL_RATIO * diag_length * 2);
		m_rho_bin_offset = m_num_rho_bins / 2;
	}
	
	public void accumulateVotesFromPoints(DList point_list) {
		accumulateVotesFromPoints(Util.dListToArrayList(point_list));
	}

	/**
	 * One empty list per accumulator cell, in the same shape as m_accumulator.
	 */
	private ArrayList<Point>[][] initAccumulatorPointDistribution(int nx, int ny) {
		ArrayList<Point>[][] accumulatorPointsDistribution = new ArrayList[m_num_rho_bins+1][m_num_theta_bins];
		for (int i = 0; i < accumulatorPointsDistribution.length; i++) {
			for (int j = 0; j < accumulatorPointsDistribution[0].length; j++) {
				accumulatorPointsDistribution[i][j] = new ArrayList<Point>();
			}
		}
		return accumulatorPointsDistribution;
	}

	/**
	 * Measures each point from the image centre and casts one vote per theta bin. Every call
	 * replaces the accumulator and the point lists, so votes never carry over between calls.
	 */
	public void accumulateVotesFromPoints(List<Point> point_list) {
			// 180 bins give one-degree steps over theta in [0, pi).
			double dtheta = 3.1415926535 / m_num_theta_bins;
			int center_x = m_im_width / 2;
			int center_y = m_im_height / 2;
			m_accumulator = new int[m_num_rho_bins+1][m_num_theta_bins];
			m_accumulatorPointsDistribution = initAccumulatorPointDistribution(m_num_theta_bins, m_num_rho_bins+1);
			for (Point point : point_list) {
				double x = point.getXf() - center_x;
				// Image rows grow downward, so y is flipped to make up positive.
				double y = center_y - point.getYf();
				double theta;
				int theta_bin = 0;
				int r;
				// The bin index controls the loop, so there are exactly m_num_theta_bins votes per
				// point even though theta drifts slightly from repeated addition.
				for (theta = 0; theta_bin < m_num_theta_bins; theta_bin++, theta = theta + dtheta) { 
					r = Fmath.round(x*Fmath.cos(theta) + y*Fmath.sin(theta)) + m_rho_bin_offset;
					// Votes outside the rho range are only logged, never counted.
					if (r>=0 && r<m_num_rho_bins) {

						m_accumulator[r][theta_bin] = m_accumulator[r][theta_bin] + 1;
						// The same Point object can be stored in up to m_num_theta_bins cell
						// lists.
						m_accumulatorPointsDistribution[r][theta_bin].add(point);
					} 
					else {
						
						DebugOutput.println("out of bounds:   theta: " + theta +" r: "+r);
					}					
				}
			}
	}
	
	/**
	 * Null points are skipped, and all curves are pooled into a single vote that replaces any
	 * earlier accumulator.
	 */
	public void accumulateVotesFromCAs(List<CurveArray> ca_list) {
		List<Point> point_list = new ArrayList<Point>();
		for (CurveArray ca : ca_list) {
			for (Point point : ca.getPoints()) {
				if(point!=null) {
					point_list.add(point);
				}
			}
		}
		accumulateVotesFromPoints(point_list);
	}
	
	public void accumulateVotesFromCAs(DList ca_dlist) {
		List<CurveArray> ca_list = Util.dListToArrayList(ca_dlist);
		accumulateVotesFromCAs(ca_list);
	}

	public void accumulateVotes(Bitmap bitmap) {
		// not implemented
	}
	
	public void accumulateVotes(BufferedImage buffered_image) {
		// not implemented
	}

	// /////////////////////////////////////////////////////////////
	// Extracting the local maxima

	/**
	 * extracts lines from the accumulator.
	 * creates lines using the line creator. Initializes each line using the
	 * OrientedPoint op and its distance to the center.
	 * @param hc creates the new lines
	 * @param peak_threshold a bin must contain more than this many votes to be accepted
	 * @return the list of newly extracted lines
	 */
	public DList extractLinesFromAccumulator(IHoughLineCreater<T> hc, int peak_threshold) {
		// Needs a prior accumulate call, since m_accumulator is otherwise null. Every cell above
		// the threshold becomes a line, not only local maxima, so cells next to a peak produce
		// near-duplicate lines.
		DList hough_line_list = new DList();
		int center_x = m_im_width/2;
		int center_y = m_im_height/2;
		for (int rh = 0; rh < m_num_rho_bins; rh++) {
			// Converts the row back to a signed pixel distance. Example: with an offset of 500,
			// row 380 gives rho -120.
			double rho = (rh - m_rho_bin_offset) * DEFAULT_NUM_RHO_BINS_PER_PIXEL_RATIO;
			for (int th = 0; th < m_num_theta_bins; th++) {
				if (m_accumulator[rh][th] > peak_threshold) {
					double theta = th * Fmath.F_PI / m_num_theta_bins;
					// Foot of the perpendicular from the centre, in image coordinates with y
					// flipped back. Example: centre (200,150), rho 50, theta pi/2 gives (200,100).
					double x = center_x + rho * Fmath.cos(theta);
					double y = center_y - rho * Fmath.sin(theta);
					// The line runs at right angles to its normal, so pi/2 is added to theta.
					OrientedPoint op = new OrientedPoint(x, y, theta + Fmath.F_PI/2);
					T hough_line = hc.getNew();
					hough_line.m_op = op;
					hough_line.setDistanceToCenter(Math.abs(rho));
					hough_line.setLineStrength(m_accumulator[rh][th]);
					hough_line_list.add(hough_line);
					// Passes the cell's own list object. Later accumulate calls build new lists
					// and leave this one alone.
					hough_line.setPointList(m_accumulatorPointsDistribution[rh][th]);
				}
			}
		}
		return hough_line_list;
	}
	
	/**
	 * Clusters HoughLines. The lines are sorted by strength; each line joins the
	 * cluster of the first principal line within the distance threshold, or
	 * becomes a new principal line. Each cluster is then averaged into a single
	 * new HoughLine holding the points of all its members.
	 * @param hc creates the new lines
	 * @param hline_list is a list of HoughLines.
	 * @return a new, "cleaner" list of HoughLines
	 */
	public DList clusterHoughLines(IHoughLineCreater<T> hc, DList hline_list) {
		// Order matters: of two close lines, the one seen first becomes the principal line.
		hline_list = HoughLinePPD.sortHoughLinePPDsByStrength(hline_list);
		DList principal_hline_list = new DList();
		Hashtable<HoughLinePPD,DList> ht = new Hashtable<HoughLinePPD, DList>();
		for (Enumeration iterator = hline_list.elements(); iterator.hasMoreElements();) {
			HoughLinePPD hline = (HoughLinePPD) iterator.nextElement();
			// Takes the first principal line under the threshold, not the nearest one.
			HoughLinePPD principal_hline = withinDistanceOfHoughLineInList(hline, principal_hline_list);
			if (debug) {
				if (principal_hline != null) {
					DebugOutput.println("hline "+hline.toString()+" principal_hline: "+principal_hline);
					hline.view(0L, s.red);
					principal_hline.view(0L, s.cyan);
					s.pause();
					hline.unView();
					principal_hline.unView();
					s.getInteractionPane().repaint();
				} else {
					DebugOutput.println("hline "+hline.toString()+" new principal ");
				}
			}
			if (principal_hline != null) {
				houghLineDistance(hline, principal_hline);
			}
			if (principal_hline == null) {
				principal_hline_list.add(hline);
				//create a list just for this hline to associate with
				DList cluster_list = new DList();
				cluster_list.add(hline);
				ht.put(hline, cluster_list);
			} else {
				DList cluster_list = ht.get(principal_hline);
				cluster_list.add(hline);
			}
		}
		DList clustered_hline_list = new DList();
		// Hashtable iteration order is unspecified, so the output does not keep the strength
		// order.
		for (DList cluster_list : ht.values()) {
			Enumeration iterator = cluster_list.elements();
			// The principal line is always a cluster's first element, so its orientation is the
			// reference.
			HoughLinePPD hline = (HoughLinePPD) iterator.nextElement();
			double x_sum = hline.m_op.getXf();
			double y_sum = hline.m_op.getYf();
			double rho_sum = hline.m_rho;
			double theta_sum = hline.m_op.getOr();
			double theta_ref = hline.m_op.getOr();
			ArrayList<Point> clusteredPoints = new ArrayList<Point>();
			clusteredPoints.addAll(hline.getPointList());
			while (iterator.hasMoreElements()) {
				hline = (HoughLinePPD)iterator.nextElement();
				clusteredPoints.addAll(hline.getPointList());
				x_sum += hline.m_op.getXf();
				y_sum += hline.m_op.getYf();
				rho_sum += hline.m_rho;
				// we are dealing with orientations here, note the parameters order (second parameter is reference)
				theta_sum += Geometry.jiveOrientation_180(hline.m_op.getOr(), theta_ref); 
			}
			// Never zero, because every cluster holds at least its principal line.
			double num_hlines = cluster_list.size();
			double x = x_sum / num_hlines;
			double y = y_sum / num_hlines;
			// we are dealing with orientations here
			double theta = theta_sum / num_hlines; 
			double rho = rho_sum / num_hlines;
			OrientedPoint new_op = new OrientedPoint(x, y, theta);
			T new_hline = hc.getNew();
			new_hline.m_op = new_op;
			new_hline.setDistanceToCenter(rho);
			clustered_hline_list.add(new_hline);
			// A point that voted into several merged cells appears once for each of them.
			new_hline.setPointList(clusteredPoints);
		}
		return clustered_hline_list;
	}
	
	/**
	 * Static settings shared by all instances. Distance = 0.75*location + 56*orientation
	 * difference in radians. Example: points 8 apart with a difference of 0.05 give 6 + 2.8 = 8.8,
	 * which is under 10, so the lines cluster.
	 */
	public static double m_hline_dist_threshold = 10;
	public static double m_hline_dist_loc_weight = 0.75;
	public static double m_hline_dist_theta_weight = 56.0;
	
	public static void setHLineDistThreshold(double val) {
		m_hline_dist_threshold = val;
	}
	
	public static void setHLineLocWeight(double val) {
		m_hline_dist_loc_weight = val;
	}

	public static void setHLineThetaWeight(double val) {
		m_hline_dist_theta_weight = val;
	}
	
	/**
	 * Returns null when no principal line is strictly closer than m_hline_dist_threshold.
	 */
	public static HoughLinePPD withinDistanceOfHoughLineInList(HoughLinePPD hline, DList principal_hline_list) {
		for (Enumeration iterator = principal_hline_list.elements(); iterator.hasMoreElements();) {
			HoughLinePPD principal_hline = (HoughLinePPD) iterator.nextElement();
			if(houghLineDistance(hline, principal_hline) < m_hline_dist_threshold) {
				return principal_hline;
			}
		}
		return null;
	}
	
	/**
	 * returns the distance between two HoughLines. Ordinarily, this is primarily based
	 * on distance of the points and small differences in orientation (0-180).
	 * @param hline1
	 * @param hline2
	 * @return the distance between the two HoughLines
	 */
	public static double houghLineDistance(HoughLinePPD hline1, HoughLinePPD hline2) {
		OrientedPoint op1 = hline1.m_op;
		OrientedPoint op2 = hline2.m_op;
		double loc_dist = Geometry.twoPointDistance(op1, op2); 
		// op2's orientation is aligned with op1's before taking the difference
		double final_dist = m_hline_dist_loc_weight * loc_dist + m_hline_dist_theta_weight * Fmath.abs(op1.getOr() - Geometry.jiveOrientation_180(op2.getOr(), op1.getOr()));
		return final_dist;
	}
	
	public Bitmap getAccumulatorAsBitmap(int peak_threshold) {
		int[] min_max = ArrayUtils.minAndMaxValueIn2dArray(m_accumulator);
		int max_val = min_max[1];
		double vote_scale_factor = 255d / max_val;
		byte[][] byte_accum_array = new byte[m_num_rho_bins][m_num_theta_bins];
		for (int rh = 0; rh < m_num_rho_bins; rh++) {
			for (int th = 0; th < m_num_theta_bins; th++) {
				// Flips rows so the highest rho bin is drawn at the top.
				int rh_bin = m_num_rho_bins - rh - 1;
				if (m_accumulator[rh][th] > peak_threshold) {
					// Scales so the largest vote count maps to 255. Cells at or below the
					// threshold stay 0.
					byte_accum_array[rh_bin][th] = (byte) (int) Fmath.min(255.0, m_accumulator[rh][th] * vote_scale_factor);
				}
			}
		}
		GrayImage2 gi2 = new GrayImage2(byte_accum_array);
		return new Bitmap(gi2, 0f, 0f);
	}
	
	/**
	 * @return the debug
	 */
	public static boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug the debug to set
	 */
	public static void setDebug(boolean debug) {
		// When set, clusterHoughLines draws each line and pauses for interaction.
		HoughTransformPPD.debug = debug;
	}

}
