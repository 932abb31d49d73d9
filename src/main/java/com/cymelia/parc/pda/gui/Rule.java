package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

/**
 * A Rule is a horizontal or vertical component, markings at regular intervals.
 * Markings show inches, cm, points, or pixels depending on the orientation and
 * current settings of this Rule.
 *
 */
public class Rule extends JComponent {
	/**
	 * Gives back the display resolution in pixels per inch.
	 */
	public static final int SCREEN_PIXELS_PER_INCH = Toolkit.getDefaultToolkit()
			.getScreenResolution();

	/**
	 * The number of pixels per inch on the printer.
	 */
	public static final int PRINT_PIXELS_PER_INCH = 300;

	public static final int INCHES = 0;

	public static final int CENTIMETERS = 1;

	public static final int PIXELS = 2;

	public static final int POINTS = 3;

	public static final int HORIZONTAL = 0;

	public static final int VERTICAL = 1;

	/**
	 * Width of the Rule in pixels; lines are drawn one pixel in from the
	 * farthest end.
	 */
	public static final int RULE_WIDTH = 25;

	public static final int RULE_WIDTH_MINUS_ONE = 24;

	public int m_i_orientation;

	protected static Color sm_ruleColor = new Color(0x00f5f5f5);

	public int m_i_unitType = INCHES;

	protected float m_f_zoomFactor = 1.0f;

	protected float m_f_screenPixelsPerInch = Rule.SCREEN_PIXELS_PER_INCH;

	protected float m_f_screenPixelsPerUnit;

	protected int m_i_minPixelDistance;

	/**
	 * m_f_screenPixelsPerInch and m_f_zoomFactor must be set before sync(), because sync() derives
	 * the pixels per unit from them.
	 */
	public Rule(int i_orientation) {
		super();
		m_i_orientation = i_orientation;
		sync();
	}

	public Rule(int i_orientation, float dpi) {
		super();
		m_i_orientation = i_orientation;
		m_f_screenPixelsPerInch = dpi;
		sync();
	}

	public Rule(int i_orientation, float dpi,
			float zoom_factor) {
		super();
		m_i_orientation = i_orientation;
		m_f_screenPixelsPerInch = dpi;
		m_f_zoomFactor = zoom_factor;
		sync();
	}

	/**
	 * Steps through the units in the order in, cm, px, pt, then back to in. Any other value is
	 * left as it is.
	 */
	public void cycleUnitType() {
		switch (m_i_unitType) {
			case INCHES:
				setUnitType(CENTIMETERS);
				break;
			case CENTIMETERS:
				setUnitType(PIXELS);
				break;
			case PIXELS:
				setUnitType(POINTS);
				break;
			case POINTS:
				setUnitType(INCHES);
				break;
		}
	}

	/**
	 * Values outside INCHES..POINTS are logged and ignored, and the current unit stays.
	 */
	public void setUnitType(int i_unitType) {
		if (i_unitType >= Rule.INCHES && i_unitType <= Rule.POINTS) {
			m_i_unitType = i_unitType;
			sync();
		}
		else
			DebugOutput
					.println("Rule.setUnitType ignoring invalid type");
	}

	/**
	 * m_i_unitType is public and can be set directly, so an unknown value gives "uk".
	 */
	public String getUnitTypeString() {
		switch (m_i_unitType) {
			case INCHES:
				return "in";
			case CENTIMETERS:
				return "cm";
			case PIXELS:
				return "px";
			case POINTS:
				return "pt";
			default:
				DebugOutput.println("Rule.getUnitTypeString unknown type");
				return "uk";
		}
	}

	public void setZoom(float f_zoomFactor) {
		m_f_zoomFactor = f_zoomFactor;
		sync();
	}

	public void setScreenUnits() {
		setScreenPixelsPerInch(Rule.SCREEN_PIXELS_PER_INCH);
	}

	public void setPrinterUnits() {
		setScreenPixelsPerInch(Rule.PRINT_PIXELS_PER_INCH);
	}

	public void setScreenPixelsPerInch(float f_screenPixelsPerInch) {
		m_f_screenPixelsPerInch = f_screenPixelsPerInch;
		sync();
	}

	/**
	 * Recomputes screen pixels per unit and repaints. At 96 dpi and zoom 1: in = 96, cm = 96 /
	 * 2.54 ≈ 37.8, pt = 96 / 72 ≈ 1.33, px = 1. Pixels ignore dpi.
	 */
	public void sync() {
		switch (m_i_unitType) {
			case INCHES:
				m_f_screenPixelsPerUnit = m_f_screenPixelsPerInch * m_f_zoomFactor;
				break;
			case CENTIMETERS:
				m_f_screenPixelsPerUnit = m_f_screenPixelsPerInch / 2.54f * m_f_zoomFactor;
				break;
			case PIXELS:
				m_f_screenPixelsPerUnit = m_f_zoomFactor;
				break;
			case POINTS:
				m_f_screenPixelsPerUnit = m_f_screenPixelsPerInch / 72.0f * m_f_zoomFactor;
				break;
		}
		repaint();
	}

	public void setPreferredHeight(int ph) {
		if (m_i_orientation == Rule.VERTICAL)
			setPreferredSize(new Dimension(RULE_WIDTH, ph));
		else
			DebugOutput
					.println("Rule.setPreferredHeight called on Horizontal rule");
	}

	public void setPreferredWidth(int pw) {
		if (m_i_orientation == Rule.HORIZONTAL)
			setPreferredSize(new Dimension(pw, RULE_WIDTH));
		else
			DebugOutput.println("Rule.setPreferredWidth called on Vertical rule");
	}

	/**
	 * Repaints only the clip rectangle. Tic positions are computed in component coordinates, so
	 * partial repaints line up with full ones.
	 */
	@Override
	public void paintComponent(Graphics g) {
		Rectangle rectBounds = g.getClipBounds();

		g.setColor(sm_ruleColor);
		g.fillRect(rectBounds.x, rectBounds.y, rectBounds.width,
				rectBounds.height);

		g.setFont(new Font("SansSerif", Font.PLAIN, 10));
		g.setColor(Color.black);

		FontMetrics metrics = g.getFontMetrics();

		float f_start = 0.0f; // the position of the first tic
		float f_end = 0.0f; // the end of the last tic

		int i_tickLength = 7;
		int i_halfTickLength = i_tickLength / 2;
		String str_text = null;
		// With RULE_WIDTH 25 and a tick length of 7, a long tick runs from 24 to 17 and a half
		// tick from 24 to 20. Labels sit on baseline 16.
		int i_endOfTic = Rule.RULE_WIDTH - i_tickLength - 1; // one more for the line
		int i_endOfHalfTic = i_endOfTic + i_halfTickLength;
		int i_backOneFromTic = i_endOfTic - 1;

		if (m_i_orientation == Rule.HORIZONTAL) {
			// Find out the start and end pixel to calculate tic positions for.
			if (rectBounds.x == 0)
				f_start = 0.0f;
			else
				// round up to the next tic
				f_start = (float) ((Math.floor(rectBounds.x / m_f_screenPixelsPerUnit) + 1)
						* m_f_screenPixelsPerUnit);
			// Goes one tic past the clip edge so a partly visible tic is still drawn. For x = 50
			// and 37.8 px per cm, the start is floor(1.32) + 1 = 2 tics, at 75.6.
			f_end = (float) ((Math.floor((rectBounds.x + rectBounds.width)
					/ m_f_screenPixelsPerUnit) + 1)
					* m_f_screenPixelsPerUnit);
		}
		else {
			// Find out the start and end pixel to calculate tic positions for.
			if (rectBounds.y == 0)
				f_start = 0.0f;
			else
				// round up to the next tic
				f_start = (float) ((Math.floor(rectBounds.y / m_f_screenPixelsPerUnit) + 1)
						* m_f_screenPixelsPerUnit);
			f_end = (float) ((Math.floor((rectBounds.y + rectBounds.height)
					/ m_f_screenPixelsPerUnit) + 1)
					* m_f_screenPixelsPerUnit);
		}

		// The widest label is taken to be the one at the far end of the rule, not of the clip, and
		// it sets the spacing for all labels, so partial and full repaints space them alike.
		int i_length = (m_i_orientation == Rule.HORIZONTAL) ? getWidth() : getHeight();
		float f_far = Math.max(f_end, (float) ((Math.floor(i_length / m_f_screenPixelsPerUnit) + 1)
				* m_f_screenPixelsPerUnit));
		String str_MaxText = Integer
				.toString((int) (f_far / m_f_screenPixelsPerUnit));
		// calculate i_minPixelDistance. this is the minimum pixels between
		// marks, based on the size of the largest label.
		int i_minPixelDistance;
		// Horizontal labels need their width as spacing; vertical labels need their height.
		if (m_i_orientation == Rule.HORIZONTAL)
			// multiply by 1.5 to leave space between labels
			i_minPixelDistance = (int) (metrics.getStringBounds(str_MaxText, g)
					.getWidth() * 1.5);
		else
			i_minPixelDistance = (int) (metrics.getStringBounds(str_MaxText, g)
					.getHeight() * 1.5);

		// The tics are stepped from the zero mark whatever the clip, so a partial repaint skips and
		// draws the same tics as a full one; those outside the clip are clipped away.
		int i_last = 0;
		// The zero mark is drawn only when the clip reaches position 0. It is the reference for
		// spacing and the first half tick either way.
		if (f_start <= 0) {
			// Draw the zero mark
			str_text = Integer.toString(0);
			if (m_i_orientation == Rule.HORIZONTAL) {
				g.drawLine(0, Rule.RULE_WIDTH_MINUS_ONE, 0, i_endOfTic);
				g.drawString(str_text, 2, i_backOneFromTic);
			}
			else {
				int i_w = (int) metrics.getStringBounds(str_text, g).getWidth();
				g.drawLine(Rule.RULE_WIDTH_MINUS_ONE, 0, i_endOfTic, 0);
				g.drawString(str_text, (Rule.RULE_WIDTH - i_w) / 2, 10);
			}
			i_last = 0;
		} // if f_start riding on actual ruler measurement

		// If one unit is narrower than a label, tics are placed every 10 units. In pixel mode at
		// zoom 1, a step of 1 becomes 10. This happens once, so very small units can still crowd.
		float f_increment = m_f_screenPixelsPerUnit;
		if (f_increment < i_minPixelDistance)
			f_increment *= 10;

		// Go through the positions up to the clip's end and make lines.
		for (float f = 0.0f; f <= f_end; f = f + f_increment) {
			// The zero mark has already been drawn above.
			if (f <= 0)
				continue;
			// Positions are floats, so they are rounded to whole pixels. The label is recomputed
			// from the position, giving whole unit numbers.
			int i = Math.round(f);

			// If i is < least distance apart from i_last, skip drawing
			if ((i - i_last) < i_minPixelDistance) continue;

			// Format the label text.
			int i_value = Math.round(f / m_f_screenPixelsPerUnit);
			str_text = Integer.toString(i_value);

			// Halfway point between last and current.
			int i_mid = (i + i_last) / 2;

			// A tic too close to the last drawn one is skipped whole, with its label and half
			// tick. i_last then stays on the last drawn tic.
			if (m_i_orientation == Rule.HORIZONTAL) {
				g.drawLine(i, Rule.RULE_WIDTH_MINUS_ONE, i, i_endOfTic); // Long tick

				if (str_text != null) {
					Rectangle2D textBounds = metrics.getStringBounds(str_text,
						g);
					int i_w = (int) textBounds.getWidth();
					g.drawString(str_text, i - i_w / 2, i_backOneFromTic);
				}
				g.drawLine(i_mid, Rule.RULE_WIDTH_MINUS_ONE, i_mid, i_endOfHalfTic); // Just half tick
			}
			else {
				g.drawLine(Rule.RULE_WIDTH_MINUS_ONE, i, i_endOfTic, i); // Long tick

				if (str_text != null) {
					Rectangle2D textBounds = metrics.getStringBounds(str_text, g);
					int i_w = (int) textBounds.getWidth();
					int i_h = (int) textBounds.getHeight();
					g.drawString(str_text, i_backOneFromTic - i_w, i + i_h / 4);
				}
				g.drawLine(Rule.RULE_WIDTH_MINUS_ONE, i_mid, i_endOfHalfTic, i_mid); // Just half tick
			}

			i_last = i;
		}
	} // end paintComponent
}
