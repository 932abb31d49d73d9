/*
 * Holds one color as three float channels on a 0–255 scale and offers arithmetic on them in two
 * forms. add, subtract, multiply and divide change this color in place, while plus, minus, mul and
 * div copy this color with the copy constructor and apply the in-place method to the copy, leaving
 * the original untouched. No method clamps channels, so results can leave the 0–255 range.
 */
package AlriNex;

public class CColor {
    /**
     * Floats let sums and scaled values keep fractions; nothing enforces the 0–255 range noted
     * here.
     */
    private float m_r, m_g, m_b; // 0-255

    public CColor() // default = black
    {
        m_r = 0.0f;
        m_g = 0.0f;
        m_b = 0.0f;
    }

    public CColor(float r, float g, float b) {
        m_r = r;
        m_g = g;
        m_b = b;
    }

    //copy constructor
    public CColor(CColor c) {
        m_r = c.m_r;
        m_g = c.m_g;
        m_b = c.m_b;
    }

    // inspectors
    public float red()       { return m_r; }
    public float green()   { return m_g; }
    public float blue()     { return m_b; }
    // these "setters" are intentionally violating the rule (no mutators)
    public void  setRkeepGB(float val)  { m_r = val; }
    public void  setGkeepRB(float val)  { m_g = val; } // keep red and blue
    public void  setBkeepRG(float val)  { m_b = val; } // keep red and green

    // gets the grey/gray level in range [0, 255]
    public float graylevel() { return RGB2Gray(m_r, m_g, m_b); }

    /**
     * The weights 0.299, 0.587 and 0.114 add up to 1, so white (255,255,255) maps to 255 and pure
     * red (255,0,0) to about 76.2. The sum is computed in double and narrowed to float.
     */
    public static float RGB2Gray(float r, float g, float b) {
        return  (float)(0.299*r + 0.587*g + 0.114*b);
    }
    public static CColor rgb(float r, float g, float b) {
        CColor c = new CColor(r, g, b);
        return c;
    }

    // Arithmetics with floats: add, subtract, multiply, divide,
    // addition(+), subtraction(-), multiplication(*), division(/)
    public void add(float rhs)        { m_r += rhs; m_g += rhs; m_b += rhs; }
    public void subtract(float rhs){ m_r -= rhs; m_g -= rhs; m_b -= rhs; }
    public void multiply(float rhs){ m_r *= rhs; m_g *= rhs; m_b *= rhs; }
    /**
     * Float division by zero throws nothing; a zero divisor gives infinite or NaN channels.
     */
    public void divide(float rhs)    { m_r /= rhs; m_g /= rhs; m_b /= rhs; }

    public CColor plus(float rhs) { CColor ret = new CColor(this); ret.add(rhs); return ret; }
    public CColor minus(float rhs){ CColor ret = new CColor(this); ret.subtract(rhs); return ret; }
    public CColor mul(float rhs)  { CColor ret = new CColor(this); ret.multiply(rhs); return ret; }
    public CColor div(float rhs)  { CColor ret = new CColor(this); ret.divide(rhs); return ret; }

    // Arithmetics with CColors: add, subtract, multiply, divide,
    // addition(+), subtraction(-), multiplication(*), division(/)
    public void add(CColor rhs)        { m_r += rhs.m_r; m_g += rhs.m_g; m_b += rhs.m_b; }
    public void subtract(CColor rhs){ m_r -= rhs.m_r; m_g -= rhs.m_g; m_b -= rhs.m_b; }
    public void multiply(CColor rhs){ m_r *= rhs.m_r; m_g *= rhs.m_g; m_b *= rhs.m_b; }
    /**
     * Works channel by channel: (100,50,20) divided by (2,5,4) gives (50,10,5), and a zero channel
     * in rhs gives infinity or NaN in that channel.
     */
    public void divide(CColor rhs)    { m_r /= rhs.m_r; m_g /= rhs.m_g; m_b /= rhs.m_b; }

    public CColor plus(CColor rhs) { CColor ret = new CColor(this); ret.add(rhs); return ret; }
    public CColor minus(CColor rhs){ CColor ret = new CColor(this); ret.subtract(rhs); return ret; }
    public CColor mul(CColor rhs)  { CColor ret = new CColor(this); ret.multiply(rhs); return ret; }
    public CColor div(CColor rhs)  { CColor ret = new CColor(this); ret.divide(rhs); return ret; }

    // just some common colors
    public static final CColor white	= new CColor(255,255,255);
    public static final CColor black    = new CColor(0,0,0);
    public static final CColor gray128 = new CColor(128,128,128);
    public static final CColor red      = new CColor(255,  0,  0);
    public static final CColor green    = new CColor(  0,255,  0);
    public static final CColor blue		= new CColor(  0,  0,255);

}
