package com.cymelia.parc.pda.util;

import java.util.Collection;
import java.util.Vector;

/**
 * An expanding Vector that fills in the blanks w/ a default value.
 * A default constructor uses a default value of <CITE>null</CITE>
 */
public class ExpVector extends Vector
{

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Generate a new Vector with a default value of <CITE>null</CITE>
     */
    public ExpVector()
    {
        ;
    }

    /**
     * Generate a new Vector of a certain initial size with a default value of
     * <CITE>null</CITE>.
     * @param initialCapacity the initial size of the Vector.
     */
    public ExpVector(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Generate a new Vector of with a given default value.
     * @param defaultValue the default value.
     */
    public ExpVector(Object defaultValue)
    {
        super();
        // Padding stores this same reference in every filled slot, so a mutable default is shared
        // by all of them.
        m_defaultValue = defaultValue;
    }

    /**
     * Generate a new Vector of a certain initial size with a given default value.
     * @param initialCapacity the initial size of the Vector.
     * @param defaultValue the default value.
     */
    public ExpVector(int initialCapacity, Object defaultValue)
    {
        super(initialCapacity);
        m_defaultValue = defaultValue;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Vector methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Get the element in the vector.  If the vector is not big enough, then
     * return the default value.
     * @param index The index.
     * @return The element at that index.
     */
    public Object elementAt(int index)
    {
        // Reads at or past the end return the default and do not grow the vector.
        if ( index < size() )
        {
            return super.elementAt(index);
        }
        else
        {
            return m_defaultValue;
        }
    }

    /**
     * Set the element in the vector.  If the vector is not big enough, then
     * expand the vector and fill in any empty space w/ the default value.
     * @param obj The object to place inside the vector.
     * @param index The index.
     */
    public void setElementAt(Object obj, int index)
    {
        if ( index < size() )
        {
            super.setElementAt(obj, index);
        }
        else
        {
            for ( int i = size() ; i < index ; i++ )
            {
                // Pads with the default up to index, then appends obj. For example, size 0 and
                // index 2 give {default,default,obj}.
                this.addElement(m_defaultValue);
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
    public void insertElementAt(Object obj, int index)
    {
        // At index == size nothing is padded and the element goes at the end.
        if ( index >= size() )
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_defaultValue);
        }
        super.insertElementAt(obj, index);
    }

    /**
     * Get the element in the vector.  If the vector is not big enough, then
     * return the default value.
     * @param index The index.
     * @return The element at that index.
     */
    public Object get(int index)
    {
        if ( index < size() )
        {
            return super.get(index);
        }
        else
        {
            return m_defaultValue;
        }
    }

    /**
     * Set the element in the vector.  If the vector is not big enough, then
     * expand the vector and fill in any empty space w/ the default value.
     * @param index The index.
     * @param element The object to place inside the vector.
     * @return The previous element at that index, or the default value.
     */
    public Object set(int index, Object element)
    {
        if ( index < size() )
        {
            // In range, Vector.set returns the element that was replaced.
            return super.set(index, element);
        }
        else
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_defaultValue);
            this.addElement(element);
            // Past the end, the default is returned as the previous element, since the slot did
            // not exist.
            return m_defaultValue;
        }
    }

    /**
     * Insert into the vector.  If the vector is not big enough, then
     * first fill in any empty space w/ the default value.
     * @param index The index.
     * @param element The object to place inside the vector.
     */
    public void add(int index, Object element)
    {
        if ( index >= size() )
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_defaultValue);
        }
        super.add(index, element);
    }

    /**
     * Insert a collection into the vector.  If the vector is not big enough,
     * then first fill in any empty space w/ the default value.
     * @param index The index.
     * @param c The objects to place inside the vector.
     * @return Whether the vector changed.
     */
    public boolean addAll(int index, Collection c)
    {
        // Pads even when c is empty. The result then comes from Vector.addAll, which reports false
        // for an empty c although padding may have grown the vector.
        if ( index >= size() )
        {
            for ( int i = size() ; i < index ; i++ )
                this.addElement(m_defaultValue);
        }
        return super.addAll(index, c);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Debug Information
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * The information about the vector in string form.  If one of the elements
     * is a String[], then will deal w/ it accordingly.
     * @return The string form of a vector
     */
    public String toString()
    {
        // Lists only stored elements, not defaults beyond the end.
        StringBuffer buf_result = new StringBuffer();
        buf_result.append("{");
        int i_size = size();
        for ( int i = 0 ; i < i_size ; i++ )
        {
            Object obj = elementAt(i);
            // String[] elements print as [a,b]. Other arrays use their own toString, and null
            // prints as "null".
            if ( obj instanceof String[] )
            {
                String[] oarray = (String[])obj;
                buf_result.append("[");
                for ( int j = 0 ; j < oarray.length ; j++ )
                {
                    buf_result.append(oarray[j]);
                    if ( j < oarray.length - 1 )
                    {
                        buf_result.append(",");
                    }
                }
                buf_result.append("]");
                if ( i < i_size - 1 )
                {
                    buf_result.append(",");
                }
            }
            else
            {
                buf_result.append(obj);
                if ( i < i_size - 1 )
                {
                    buf_result.append(",");
                }
            }
        }
        buf_result.append("}");
        return buf_result.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////
    protected Object m_defaultValue = null;
}
