package com.cymelia.parc.pda.applications.alignmentmatch;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.geom.AffineTransform;

/**
 * Holds the result of matching two images.
 * 
 * @see MatchByAlignment
 */
public class MatchByAlignmentResult extends PPDRoot implements
		Comparable<MatchByAlignmentResult> {

	private static final long serialVersionUID = 2661604527552846531L;
	/**
	 * Forward score: lower is better
	 */
	private float m_forward_score;
	/**
	 * Backward score.
	 */
	private float m_backward_score;
	/**
	 * Orientation of the copy.
	 */
	public float m_copyAngle;
	/**
	 * Pivot point of the transformation.
	 */
	public Point m_pivot;
	/**
	 * Affine transformation of the match.
	 */
	public Matrix m_transformMatrix;
	/**
	 *Name to identify the reference image.
	 */
	private String m_reference_name;
	
	/**
	 * Name to identify the test image.
	 */	
	private String m_test_name;

	/**
	 * @param forward_score forward score
	 * @param transformMatrix affine transformation
	 * @param reference_name filename used e.g. for reference.
	 * @param test_name filename of test.
	 * 
	 */
	public MatchByAlignmentResult(final float forward_score,
			final Matrix transformMatrix, final String reference_name, final String test_name) {
		// This chains with angle 0 and no pivot, so the names are set afterwards and the backward
		// score also starts at ms_maxScore.
		this(forward_score, transformMatrix, 0, null);
		m_reference_name = reference_name;
		m_test_name = test_name;
	}

	/** Only the forward score is given; the backward score starts at MatchByAlignment.ms_maxScore.
	 * @param forward_score  forward score 
	 * @param transformMatrix
	 * @param copyAngle
	 * @param pivot
	 */
	public MatchByAlignmentResult(final float forward_score,
			final Matrix transformMatrix, final float copyAngle, final Point pivot) {
		m_forward_score = forward_score;
		// Until setBackwardScore is called, the average is pulled up by this maximum. With forward
		// 2 it is (2 + ms_maxScore) / 2.
		m_backward_score = MatchByAlignment.ms_maxScore;
		m_transformMatrix = transformMatrix;
		m_copyAngle = copyAngle;
		m_pivot = pivot;
	}

	/**
	 * Comparison by average score.
	 */
	@Override
	public int compareTo(final MatchByAlignmentResult o) {
		// Results sort in ascending order by average, and lower is better, so sorting puts the
		// best match first. Float.compare orders NaN after every number.
		return Float.compare(getAverageScore(), o.getAverageScore());
	}

	@Override
	public void describe() {
		// Names are printed only when both are set; otherwise only the scores and matrix are
		// printed.
		if (m_reference_name != null && m_test_name != null) {
		DebugOutput.println("Reference: " + m_reference_name + "\n" + " Test: "
				+ m_test_name + "\n" + " forwardCost: " + getForwardScore()
				+ " backwardCost: " + getBackwardScore() + " avergeCost: "
				+ getAverageScore() + " orientation: " + m_copyAngle);
		if (m_transformMatrix != null) {
			DebugOutput.println(" Matrix:"
					+ m_transformMatrix.printToStringBuilder(
							5, 5).toString());
		} else {
			DebugOutput.println(" No Matrix:");
		}
		} else {
			DebugOutput.println("forwardCost: " + getForwardScore()
					+ " backwardCost: " + getBackwardScore() + " avergeCost: "
					+ getAverageScore() + " orientation: " + m_copyAngle);
			if (m_transformMatrix != null) {
				DebugOutput.println(" Matrix:"
						+ m_transformMatrix.printToStringBuilder(
								5, 5).toString());
			} else {
				DebugOutput.println(" No Matrix:");
			}
		}

	}

	/**
	 * Turns the top two rows of the transformation matrix into an AffineTransform object.
	 * 
	 * @return an object ready for use with java.awt.geom.AffineTransform
	 */	
	public AffineTransform getAffineTransform() {
		// Rows 0 to 1 and columns 0 to 2, packed by column, give m00, m10, m01, m11, m02, m12.
		// This is the order AffineTransform's array constructor expects, and the bottom row is
		// dropped.
		double flatmat[] = m_transformMatrix.getMatrix(0, 1, 0, 2).getColumnPackedCopy();
		return new AffineTransform(flatmat);
	}
	
	/**
	 * @param forward_score
	 *            The cost to set.
	 */
	public void setForwardScore(final float forward_score) {
		this.m_forward_score = forward_score;
	}

	/**
	 * @return Returns the forward cost.
	 */
	public float getForwardScore() {
		return m_forward_score;
	}
	/**
	 * @param backward_score
	 *            The cost to set.
	 */
	public void setBackwardScore(final float backward_score) {
		this.m_backward_score = backward_score;
	}

	/**
	 * @return Returns the backward cost.
	 */
	public float getBackwardScore() {
		return m_backward_score;
	}

	/**
	 * @return Returns the mean of the forward and backward costs.
	 */
	public float getAverageScore() {
		// Forward 3 and backward 5 give 4.
		return 0.5f * (m_forward_score + m_backward_score);
	}

	/**
	 * @param reference_name
	 *            to set
	 */
	public void seReferenceName(final String reference_name) {
		m_reference_name = reference_name;
	}

	/**
	 * @return the reference name. Not necessarily the name of the original image, rather a unique identifier (tag)
	 */
	public String getReferenceName() {
		return m_reference_name;
	}

	/**
	 * @param test_name
	 *            to set
	 */
	public void setTestName(final String test_name) {
		m_test_name = test_name;
	}

	/**
	 * @return the test name. Not necessarily the name of the original image, rather a unique identifier (tag)
	 */
	public String getTestName() {
		return m_test_name;
	}

}
