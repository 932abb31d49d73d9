package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.util.DebugOutput;

/**
 * A point that has time as well as spatial location information embedded with it.
 */
public class PenPoint extends Point implements IStretch, ITime {

    /** The time stamp of this PenPoint. */
    protected long m_l_time;

    /** The point intensity. */
    protected byte m_b_intensity;

    /** The point color.  Not necessarily the same as the associated PenPath. */
    protected int m_i_color;


    static final long serialVersionUID = -1258042917148217080L;

    /**
     * Creates a new PenPoint at the current time
     */
    public PenPoint() {
        // Every constructor sets intensity 5 and color 0 unless it is given values for them.
        m_l_time = System.currentTimeMillis();
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a new PenPoint at x,y at the current time
     */
    public PenPoint(float f_x, float f_y) {
        super(f_x, f_y);
        m_l_time = System.currentTimeMillis();
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a new PenPoint at x,y with the given time
     */
    public PenPoint(float f_x, float f_y, long time) {
        super(f_x, f_y);
        m_l_time = time;
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a PenPoint from the Point, at the current time
     */
    public PenPoint(Point aPoint) {
        super(aPoint);
        m_l_time = System.currentTimeMillis();
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a PenPoint from the Point
     */
    public PenPoint(Point aPoint, long time) {
        super(aPoint);
        m_l_time = time;
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a PenPoint from another, copying its time and intensity
     */
    public PenPoint(PenPoint aPenPoint) {
        // Time and intensity are copied, but color is not; it resets to 0.
        super(aPenPoint);
        m_l_time = aPenPoint.getTime();
        m_b_intensity = aPenPoint.getIntensity();
        m_i_color = 0;
    }

    /**
     * Creates a PenPoint and attaches it to an object, at the current time
     */
    public PenPoint(float f_x, float f_y, Object owning_object) {
        super(f_x, f_y, owning_object);
        m_l_time = System.currentTimeMillis();
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a PenPoint and attaches it to an object.
     */
    public PenPoint(float f_x, float f_y, Object owning_object,
                    long time, int color) {
        // This is the only constructor that sets a color.
        super(f_x, f_y, owning_object);
        m_l_time = time;
        m_b_intensity = (byte) 5;
        m_i_color = color;
    }

    /**
     * Creates a PenPoint from the Point and attaches it to an object, at the current time
     */
    public PenPoint(Point aPoint, Object owning_object) {
        super(aPoint, owning_object);
        m_l_time = System.currentTimeMillis();
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a PenPoint from another, copying its time, and attaches it to an object
     */
    public PenPoint(PenPoint aPenPoint, Object owning_object) {
        // Only the time is copied. Intensity resets to 5 and color to 0.
        super(aPenPoint, owning_object);
        m_l_time = aPenPoint.getTime();
        m_b_intensity = (byte) 5;
        m_i_color = 0;
    }

    /**
     * Creates a new PenPoint with an intensity
     */
    public PenPoint(float f_x, float f_y, byte b_int) {
        super(f_x, f_y);
        m_l_time = System.currentTimeMillis();
        m_b_intensity = b_int;
        m_i_color = 0;
    }

    public void setIntensity(byte b_int) {
        m_b_intensity = b_int;
    }

    public void setColor(int c) {
        m_i_color = c;
    }

    public int getColor() {
        return m_i_color;
    }

    public byte getIntensity() {
        return m_b_intensity;
    }

    /**
     * Return the time
     */
    @Override
    public long getTime() {
        return m_l_time;
    }

    /**
     * Set the time
     */
    public void setTime(long time) {
        m_l_time = time;
    }

    /**
     * Print this PenPoint to the debug output.
     */
    @Override
    public void print() {
        // Prints position and time only. Intensity and color are left out.
        DebugOutput.print("pp(" + m_f_x + ", " + m_f_y + ", " + m_l_time + ")");
    }

    /**
     * Get the print string.
     */
    @Override
    public String getPrintString() {
        return "pp(" + m_f_x + ", " + m_f_y + ", " + m_l_time + ")";
    }

    /**
     * Describe this PenPoint at the debug output stream.
     */
    @Override
    public void describe() {
        DebugOutput.println("pp(" + m_f_x + ", " + m_f_y + ", " + m_l_time + ")");
    }


    // ----------------------------------------------------------------------------
    // --------------- Implementation of the IStretch interface -------------------
    // ----------------------------------------------------------------------------

    @Override
    public void stretchX(float xsf, com.cymelia.parc.pda.geometry.Point center) {
        // Example: x 10, center x 4, factor 2 give (10-4)*2+4 = 16.
        m_f_x = (m_f_x - center.getXf()) * xsf + center.getXf();
    }

    @Override
    public void stretchY(float ysf, com.cymelia.parc.pda.geometry.Point center) {
        m_f_y = (m_f_y - center.getYf()) * ysf + center.getYf();
    }

    @Override
    public void stretch(float xsf, float ysf,
                        com.cymelia.parc.pda.geometry.Point center) {

        // A factor of 0 leaves that axis unchanged instead of collapsing the point onto the
        // center, as a direct stretchX(0, c) would.
        if (xsf != 0) {
            stretchX(xsf, center);
        }
        if (ysf != 0) {
            stretchY(ysf, center);
        }
    }

}
