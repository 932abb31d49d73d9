package com.cymelia.parc.pda.applications.alignmentmatch;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.DistanceTransform;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * The unit of data to be processed in MatchByAlignment. Contains a list of horizontal and a list of vertical alignment
 * lines (curvilinear objects) together with the bounding box of the image they come from.
 */
public class MatchByAlignmentLines extends PPDRoot implements IBoundingBox {

	private static final long serialVersionUID = -1025278445757995838L;

	/**
	 * Curvilinear objects that are essentially horizontal.
	 */
	private List<ICurvilinearObject> m_hor_cos;
	/**
	 * Vertical CurvilinearObjects.
	 */
	private List<ICurvilinearObject> m_ver_cos;

	/**
	 * Width of the image area, taken from the bounding box.
	 */
	private int m_width;
	/**
	 * See comment for m_width.
	 */
	private int m_height;
	/**
	 * Tag or filename of origin.
	 */
	private String m_name;

	/**
	 * Bounding box of the image area.
	 */
	private BoundingBox m_box;

	/**
	 * Distance transform of the horizontal curvilinear objects, computed on first use.
	 */
	private float[][] m_hor_dt;

	/**
	 * Distance transform of the vertical curvilinear objects, computed on first use.
	 */

	private float[][] m_ver_dt;

	/**
	 * The box runs from the origin to the lower right corner of the union of the lines' own
	 * bounding boxes, so width and height cover the lines at their absolute coordinates rather
	 * than a known image size.
	 */
	public MatchByAlignmentLines(final List<ICurvilinearObject> hor_cos,
			final List<ICurvilinearObject> ver_cos) {
		final BoundingBox hor_bb = BoundingBox
				.unionObjectsBoundingBoxes(hor_cos);
		final BoundingBox ver_bb = BoundingBox
				.unionObjectsBoundingBoxes(ver_cos);
		final BoundingBox union = BoundingBox.unionBoundingBoxes(hor_bb, ver_bb);
		final BoundingBox box = new BoundingBox(0, 0,
				(int) Math.ceil(union.getLR_X()),
				(int) Math.ceil(union.getLR_Y()));

		initialize(hor_cos, ver_cos, box, "dummy");

	}

	/**
	 * @param hor_cos
	 * @param ver_cos
	 * @param dimension
	 * @param name
	 */
	public MatchByAlignmentLines(final List<ICurvilinearObject> hor_cos,
			final List<ICurvilinearObject> ver_cos, final Dimension dimension,
			final String name) {
		this(hor_cos, ver_cos, dimension.width, dimension.height, name);
	}

	/**
	 * @param hor_cos
	 * @param ver_cos
	 * @param width
	 * @param height
	 * @param name
	 */
	public MatchByAlignmentLines(final List<ICurvilinearObject> hor_cos,
			final List<ICurvilinearObject> ver_cos, final int width,
			final int height, final String name) {
		// The box is anchored at the origin, so sizes given this way always start at 0,0.
		this(hor_cos, ver_cos, new BoundingBox(0, 0, width, height), name);
	}

	public MatchByAlignmentLines(final List<ICurvilinearObject> hor_cos,
			final List<ICurvilinearObject> ver_cos, final BoundingBox box) {
		this(hor_cos, ver_cos, box, "dummy");

	}

	/**
	 * @param hor_cos
	 *            horizontal alignment lines
	 * @param ver_cos
	 *            vertical alignment lines
	 * @param box
	 *            the bounding box for the image e.g. a picture's size
	 * @param name
	 *            Name of parent image for later identification
	 */
	public MatchByAlignmentLines(final List<ICurvilinearObject> hor_cos,
			final List<ICurvilinearObject> ver_cos, final BoundingBox box,
			final String name) {
		initialize(hor_cos, ver_cos, box, name);

	}

	/**
	 * Sets up the MatchByAlignmentLines component of MatchByAlignment. The distance transforms are left to be computed
	 * on demand.
	 * 
	 * @param hor_cos
	 *            horizontal alignment lines
	 * @param ver_cos
	 *            vertical alignment lines
	 * @param box
	 *            the bounding box for the image e.g. a picture's size
	 * @param name
	 *            Name of parent image for later identification
	 */
	private void initialize(final List<ICurvilinearObject> hor_cos,
			final List<ICurvilinearObject> ver_cos, final BoundingBox box,
			final String name) {
		m_hor_cos = hor_cos;
		m_ver_cos = ver_cos;
		// The casts truncate toward zero, so a box 640.7 wide gives m_width 640. The distance
		// transforms are sampled at this truncated size.
		m_width = (int) box.getWidth();
		m_height = (int) box.getHeight();
		m_name = name;
		m_box = box;

		// Cleared so that both transforms are built on first use from the lists and size set
		// above.
		m_hor_dt = null;
		m_ver_dt = null;

	}

	/**
	 * @param alignmentLines
	 */
	public void setHorizontalCOs(final List<ICurvilinearObject> alignmentLines) {
		// The cached horizontal distance transform is kept, so it still reflects the old lines.
		// Pass null to setHorizontalDistanceTransform to have it rebuilt from this list on the
		// next get.
		m_hor_cos = alignmentLines;
	}

	/**
	 * @return the horizontal alignment lines
	 */
	public List<ICurvilinearObject> getHorizontalCOs() {
		return m_hor_cos;
	}

	/**
	 * @param alignmentLines
	 */
	public void setVerticalCOs(final List<ICurvilinearObject> alignmentLines) {
		// As with the horizontal setter, the cached vertical distance transform is kept until it
		// is set to null.
		m_ver_cos = alignmentLines;
	}

	/**
	 * @return the vertical alignment lines list
	 */
	public List<ICurvilinearObject> getVerticalCOs() {
		return m_ver_cos;
	}

	/**
	 * @return the concatenation of horizontal alignment and vertical alignment lines lists
	 */
	public ArrayList<ICurvilinearObject> getAllCOs() {
		final ArrayList<ICurvilinearObject> al = new ArrayList<ICurvilinearObject>();
		al.addAll(m_hor_cos);
		al.addAll(m_ver_cos);
		return al;
	}

	/**
	 * @param width
	 *            The width to set.
	 */
	public void setWidth(final int width) {
		// This only affects distance transforms computed after this call. m_box and any cached
		// transform keep their old size.
		m_width = width;
	}

	/**
	 * @return Returns the width.
	 */
	public int getWidth() {
		return m_width;
	}

	/**
	 * @param height
	 *            The height to set.
	 */
	public void setHeight(final int height) {
		m_height = height;
	}

	/**
	 * @return Returns the height.
	 */
	public int getHeight() {
		return m_height;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(final String name) {
		m_name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Set the array.
	 * 
	 * @param hor_dt
	 */
	public void setHorizontalDistanceTransform(final float[][] hor_dt) {
		// The array is stored as given. Null makes the next getHorizontalDistanceTransform rebuild
		// it from the horizontal lines.
		m_hor_dt = hor_dt;

	}

	/**
	 * @return Returns the distance transform of the align lines (CurvilinearObjects) that are horizontal
	 */
	public float[][] getHorizontalDistanceTransform() {
		// The lines are first sampled onto an m_width by m_height grid. The L1 transform then runs
		// on that same array, which is the one cached and returned.
		if (m_hor_dt == null) {
			m_hor_dt = DistanceTransform.getSampledDataFromCOs(m_hor_cos,
					m_width, m_height, false);
			/**
			 * The distance transform is computed only once, at first use. Not synchronized.
			 */
			DistanceTransform.twoDimensionalL1DT(m_hor_dt);
		}
		return m_hor_dt;
	}

	/**
	 * @param ver_dt
	 */
	public void setVerticalDistanceTransform(final float[][] ver_dt) {
		m_ver_dt = ver_dt;
	}

	/**
	 * @return Returns the distance transform of the align lines (CurvilinearObjects) that are vertical.
	 */
	public float[][] getVerticalDistanceTransform() {
		if (m_ver_dt == null) {
			m_ver_dt = DistanceTransform.getSampledDataFromCOs(m_ver_cos,
					m_width, m_height, false);
			/**
			 * The distance transform is computed only once, at first use. Not synchronized.
			 */
			DistanceTransform.twoDimensionalL1DT(m_ver_dt);

		}
		return m_ver_dt;
	}

	/**
	 * Used to verify if there are enough horizontal and vertical edges.
	 * 
	 * @param numHorizontalCandidates
	 * @param numVerticalCandidates
	 * @return true if both lists hold at least the requested number of lines
	 */
	public boolean hasEnoughCandidates(final int numHorizontalCandidates,
			final int numVerticalCandidates) {
		// A requested count of zero or less is always met by its list.
		if (m_hor_cos.size() >= numHorizontalCandidates
				&& m_ver_cos.size() >= numVerticalCandidates) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public float getBoundingBoxUpperLeftX() {
		return m_box.getBoundingBoxUpperLeftX();
	}

	@Override
	public float getUL_X() {
		return m_box.getUL_X();
	}

	@Override
	public void setBoundingBoxUpperLeftX(final float f_x) {

	}

	@Override
	public float getBoundingBoxUpperLeftY() {
		return m_box.getBoundingBoxUpperLeftY();
	}

	@Override
	public float getUL_Y() {
		return m_box.getUL_Y();
	}

	@Override
	public void setBoundingBoxUpperLeftY(final float f_y) {

	}

	@Override
	public float getBoundingBoxLowerRightX() {
		return m_box.getBoundingBoxLowerRightX();
	}

	@Override
	public float getLR_X() {
		return m_box.getLR_X();
	}

	@Override
	public void setBoundingBoxLowerRightX(final float f_x) {
	}

	@Override
	public float getBoundingBoxLowerRightY() {
		return m_box.getBoundingBoxLowerRightY();
	}

	@Override
	public float getLR_Y() {
		return m_box.getLR_Y();
	}

	@Override
	public void setBoundingBoxLowerRightY(final float f_y) {
	}

	@Override
	public boolean bboxIsValid() {
		return m_box.bboxIsValid();
	}

	@Override
	public boolean getIsValid() {
		return m_box.getIsValid();
	}

	@Override
	public void setIsValid(final boolean val) {
		m_box.setIsValid(val);
	}

	@Override
	public boolean containsPoint(final Point point) {
		return m_box.containsPoint(point);
	}

	@Override
	public boolean containsPoint(final float x, final float y) {
		return m_box.containsPoint(x, y);
	}

	/**
	 * The stored box itself is returned, so changes to it also change this object's bounds.
	 * setIsValid writes through to it as well.
	 */
	@Override
	public BoundingBox getBoundingBox() {
		return m_box;
	}

	@Override
	public BoundingBox getBBox() {
		return m_box;
	}

	/**
	 * Each line is cast to CurvilinearObject, so any other ICurvilinearObject implementation in
	 * either list throws ClassCastException.
	 */
	@Override
	public Object drawSelf(final Viewer viewer,
			final long l_containerPersp_in_window, final long l_perspective) {
		getAllCOs();
		for (final ICurvilinearObject co : m_hor_cos) {
			((CurvilinearObject) co).view(0L,
					l_perspective);
		}
		for (final ICurvilinearObject co : m_ver_cos) {
			((CurvilinearObject) co).view(0L,
					l_perspective);
		}

		return this;
	}

	public void show() {
		// With a null list nothing is drawn; the message is printed and the method returns.
		if (m_hor_cos == null || m_ver_cos == null) {
			DebugOutput
					.println(toString()
							+ " Horizontal or Vertical CurvilinearObject lists null");
			return;
		}
		// Every line is drawn twice, first with 16L in orange, then with 0L in blue over it.
		for (final ICurvilinearObject co : m_hor_cos) {
			((CurvilinearObject) co).view(
					16L,
					GraphicsViewerInternal.sm_l_orange);
			((CurvilinearObject) co).view(0L,
					GraphicsViewerInternal.sm_l_blue);

		}
		for (final ICurvilinearObject co : m_ver_cos) {
			((CurvilinearObject) co).view(
					16L,
					GraphicsViewerInternal.sm_l_orange);
			((CurvilinearObject) co).view(0L,
					GraphicsViewerInternal.sm_l_blue);
		}
		// The first and last line of each list are recolored cyan and magenta, but only when
		// neither list is empty.
		if (m_hor_cos.size() != 0 && m_ver_cos.size() != 0) {
			((CurvilinearObject) m_hor_cos.get(0)).view(
					0L,
					GraphicsViewerInternal.sm_l_cyan);
			((CurvilinearObject) m_hor_cos.get(m_hor_cos.size() - 1)).view(
					0L,
					GraphicsViewerInternal.sm_l_magenta);
		} else {
			DebugOutput
					.println(toString()
							+ " Horizontal or Vertical CurvilinearObject lists empty");
		}
		if (m_hor_cos.size() != 0 && m_ver_cos.size() != 0) {
			((CurvilinearObject) m_ver_cos.get(0)).view(
					0L,
					GraphicsViewerInternal.sm_l_cyan);
			((CurvilinearObject) m_ver_cos.get(m_ver_cos.size() - 1)).view(
					0L,
					GraphicsViewerInternal.sm_l_magenta);
		} else {
			DebugOutput
					.println(toString()
							+ " Horizontal or Vertical CurvilinearObject lists empty");
		}

	}

	@Override
	public void describe() {
		DebugOutput.println("Image name: " + m_name + " Horizontal COs: "
				+ m_hor_cos.size() + " Vertical COs:" + m_ver_cos.size()
				+ " BBox: " + m_box.describeString());
	}
}
