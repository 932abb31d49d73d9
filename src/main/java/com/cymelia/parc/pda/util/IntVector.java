/*
 * Keeps the values in the leading m_i_size slots of an array that can be longer than the list, and
 * slots past m_i_size hold stale data. Indexed reads, writes and removals are checked against
 * m_i_size, not the array length. Adds and inserts grow the array before writing.
 */
package com.cymelia.parc.pda.util;

import java.util.Arrays;

/**
 * A growable list of <CODE>int</CODE> values with the java.util.Vector method names.
 */
public class IntVector implements java.io.Serializable
{
    protected int[] m_i_data;
    protected int m_i_size = 0;

    public IntVector()
    {
        this(10);
    }

    public IntVector(int initialCapacity)
    {
        // A capacity below 1 is raised to 1, so new IntVector(0) or a negative request still
        // allocates one slot.
        m_i_data = new int[Math.max(initialCapacity, 1)];
    }

    /** Holds a copy of the values. */
    public IntVector(int[] values)
    {
        // The copy is at least one slot long even for an empty input array.
        m_i_data = Arrays.copyOf(values, Math.max(values.length, 1));
        m_i_size = values.length;
    }

    public int size()
    {
        return m_i_size;
    }

    public int elementAt(int index)
    {
        checkIndex(index, m_i_size);
        return m_i_data[index];
    }

    public void setElementAt(int value, int index)
    {
        checkIndex(index, m_i_size);
        m_i_data[index] = value;
    }

    public void addElement(int value)
    {
        ensureCapacity(m_i_size + 1);
        m_i_data[m_i_size++] = value;
    }

    public void insertElementAt(int value, int index)
    {
        // The limit is size + 1, so index == size is accepted and inserts at the end.
        checkIndex(index, m_i_size + 1);
        ensureCapacity(m_i_size + 1);
        System.arraycopy(m_i_data, index, m_i_data, index + 1, m_i_size - index);
        m_i_data[index] = value;
        m_i_size++;
    }

    public void add(int index, int element)
    {
        insertElementAt(element, index);
    }

    public void removeElementAt(int index)
    {
        checkIndex(index, m_i_size);
        // This shifts the tail left over the removed slot, so with size 4 and index 1 it moves two
        // values.
        System.arraycopy(m_i_data, index + 1, m_i_data, index, m_i_size - index - 1);
        m_i_size--;
    }

    public boolean contains(int value)
    {
        for (int i = 0; i < m_i_size; i++)
        {
            if (m_i_data[i] == value) return true;
        }
        return false;
    }

    public void copyInto(int[] dest)
    {
        // dest needs at least size() slots, or arraycopy throws.
        System.arraycopy(m_i_data, 0, dest, 0, m_i_size);
    }

    /** A new vector with the values in ascending order; this one is unchanged. */
    public IntVector quicksort()
    {
        int[] values = Arrays.copyOf(m_i_data, m_i_size);
        Arrays.sort(values);
        return new IntVector(values);
    }

    private void ensureCapacity(int capacity)
    {
        if (capacity > m_i_data.length)
        {
            // Growth at least doubles, so a full array of 10 becomes 20 slots.
            m_i_data = Arrays.copyOf(m_i_data, Math.max(capacity, 2 * m_i_data.length));
        }
    }

    private static void checkIndex(int index, int limit)
    {
        if (index < 0 || index >= limit)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
}
