package com.cymelia.parc.pda.util;

/**
 * An expanding Vector of <CODE>int</CODE> values that fills in the blanks
 * w/ a default value.  A default constructor uses a default value of <CITE>0</CITE>
 */
public class ExpIntVector extends IntVector
{

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Generate a new Vector with a default value of <CITE>0</CITE>
     */
    public ExpIntVector()
    {
        // The default stays 0 from the field initializer.
        ;
    }

    /**
     * Generate a new Vector of a certain initial size with a default value of
     * <CITE>0</CITE>.
     * @param initialCapacity the initial size of the Vector.
     */
    public ExpIntVector(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Generate a new Vector of a certain initial size with a given default value.
     * @param initialCapacity the initial size of the Vector.
     * @param i_defaultValue the default value.
     */
    public ExpIntVector(int initialCapacity, int i_defaultValue)
    {
        super(initialCapacity);
        m_i_defaultValue = i_defaultValue;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Default Value Methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the default value
     * @return The default value.
     */
    public int getDefaultValue()
    {
        return m_i_defaultValue;
    }

    /**
     * Set the default value
     * @param i_defaultValue The default value.
     */
    public void setDefaultValue(int i_defaultValue)
    {
        // Changes only later padding and reads past the end. Slots already padded keep the old
        // default.
        m_i_defaultValue = i_defaultValue;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Vector Methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the element in the vector.  If the vector is not big enough, then
     * return the default value.
     * @param index The index.
     * @return The element at that index.
     */
    public int elementAt(int index)
    {
        // Reads at or past the end return the default and never grow the vector.
        if ( index < this.size() )
        {
            return super.elementAt(index);
        }
        else
        {
            return m_i_defaultValue;
        }
    }

    /**
     * Set the element in the vector.  If the vector is not big enough, then
     * expand the vector and fill in any empty space w/ the default value.
     * @param obj The object to place inside the vector.
     * @param index The index.
     */
    public void setElementAt(int obj, int index)
    {
        if ( index < size() )
        {
            super.setElementAt(obj, index);
        }
        else
        {
            // Pads with the default up to index, then appends obj there. For example, with size 2
            // and index 5, defaults go at 2, 3 and 4, obj goes at 5, and the size becomes 6.
            for ( int i = size() ; i < index ; i++ )
            {
                this.addElement(m_i_defaultValue);
            }
            this.addElement(obj);
        }
    }

    /**
     * Insert into the vector.  If the vector is not big enough, then
     * first fill in any empty space w/ the default value.
     * @param obj The object to place inside the vector.
     * @param index The index.
     */
    public void insertElementAt(int obj, int index)
    {
        // At index == size nothing is padded and obj goes at the end. Beyond that, padding first
        // makes index equal to the size.
        if ( index >= size() )
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_i_defaultValue);
        }
        super.insertElementAt(obj, index);
    }

    /**
     * Get the element in the vector.  If the vector is not big enough, then
     * return the default value.
     * @param index The index.
     * @return The element at that index.
     */
    public int get(int index)
    {
        if ( index < size() )
        {
            return super.elementAt(index);
        }
        else
        {
            return m_i_defaultValue;
        }
    }

    /**
     * Set the element in the vector.  If the vector is not big enough, then
     * expand the vector and fill in any empty space w/ the default value.
     * @param index The index.
     * @param element The value to place inside the vector.
     * @return The previous value at that index, or the default value.
     */
    public int set(int index, int element)
    {
        if ( index < size() )
        {
            int i_ret = this.elementAt(index);
            super.setElementAt(element, index);
            return i_ret;
        }
        else
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_i_defaultValue);
            this.addElement(element);
            // Past the end, the default is reported as the previous value, since the slot did not
            // exist.
            return m_i_defaultValue;
        }
    }

    /**
     * Insert into the vector.  If the vector is not big enough, then
     * first fill in any empty space w/ the default value.
     * @param index The index.
     * @param element The value to place inside the vector.
     */
    public void add(int index, int element)
    {
        if ( index >= size() )
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_i_defaultValue);
        }
        super.add(index, element);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Debug Information
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * The information about the vector in string form.
     * @return The string form of a vector
     */
    public String toString()
    {
        // Lists only stored elements, never defaults beyond the end; for example, {1,0,7}.
        StringBuffer buf_result = new StringBuffer();
        buf_result.append("{");
        int i_size = size();
        for ( int i = 0 ; i < i_size ; i++ )
        {
            buf_result.append(Integer.toString(elementAt(i)));
            if ( i < i_size - 1 )
            {
                buf_result.append(",");
            }
        }
        buf_result.append("}");
        return buf_result.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * The default value
     */
    protected int m_i_defaultValue = 0;
}
