package com.cymelia.parc.pda.util;

/**
 * Holds a score together with a data value.
 */
class Entry
{
    /**
     * Construct an entry.
     * @param d_score The score for this entry.
     * @param o_data The data value for this entry.
     */
    Entry(double d_score, Object o_data)
    {
        m_d_score = d_score;
        m_o_data = o_data;
    }

    /**
     * Print out the entry
     * @return The entry as a string.
     */
    public String toString()
    {
        // Score and data each end with a newline: score 0.5 with data "x" gives "Score 0.5\nx\n".
        // Null data prints as "null".
        return "Score " + Double.toString(m_d_score) + "\n" + m_o_data
                + "\n";
    }

    /**
     * The score for this entry.
     */
    protected double m_d_score;

    /**
     * The data for this entry.
     */
    protected Object m_o_data;
}
