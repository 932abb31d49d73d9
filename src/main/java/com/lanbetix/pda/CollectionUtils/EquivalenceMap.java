package com.lanbetix.pda.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Classes merge by union, and the merged class keeps the smaller index.
 */
public class EquivalenceMap<T>
{
    // Mapping from the index of each connected component (cluster) to
    // the objects( nodes ) in that cluster;
    // TODO Maybe we shouldn't have an explicit list of all the nodes for each connected component or the equivalence class(?)
    TreeMap<Integer, List<T>> m_tm_indexToCC = new TreeMap<Integer, List<T>>();

    // Mapping from an object to the index used to identify all the objects in the
    // same class
    HashMap<T, Integer> m_hm_objToIndex = new HashMap<T, Integer>();


    /**
     * Every index in use stays below this value. Only compressIndices lowers it.
     */
    int m_currentIndex = 0;


    public EquivalenceMap() { }


    /**
     * Constructs a map in which each of the given objects starts in its own class.
     * For example, if allObjects = {a,b,c,d,e,f}, the constructor will initialize
     * the equivalence table with the following:
     * [0] = {a}, [1] = {b}, [2] = {c}, [3] = {d}, [4] = {e}, [5] = {f}
     * @param allObjects
     */
    public EquivalenceMap(Iterable<T> allObjects)
    {
        for (T obj: allObjects)
        {
            addObjectReturnIndex(obj);
        }
    }

    public void add(T obj)
    {
    	addObjectReturnIndex(obj);
    }


    /**
     * This makes an element and adds it as a class on its own.
     * Therefore equivalence is reflexive (or at least start that way)
     * Requires: hashtable references from element to index and index to element
     * @param obj - the object to be added to the equivalence hash table
     */
    private Integer addObjectReturnIndex(T obj)
    {
        // Null is never stored; MIN_VALUE marks it.
        if (obj == null) return Integer.MIN_VALUE;
        Integer index = m_hm_objToIndex.get(obj);
        if (index == null)
        {
            // object not known yet.
            m_hm_objToIndex.put(obj, m_currentIndex);
            List<T> singletList = new ArrayList<T>();
            singletList.add(obj);
            m_tm_indexToCC.put(m_currentIndex, singletList);
            // The post-increment returns the index just assigned.
            index = (Integer) (m_currentIndex++);
        }
        return index;
    }

    @Deprecated
    public void equivalent(T o1, T o2)
    {
        declareEquivalent(o1, o2);
    }


    /**
     * Declare that two objects are equivalent. This of course merges the equivalence
     * classes of those two objects
     * @param o1
     * @param o2
     */
    public void declareEquivalent(T  o1, T  o2)
    {
        Integer i1 = addObjectReturnIndex(o1);
        Integer i2 = addObjectReturnIndex(o2);

        // Both arguments were already added, so a non-null partner of a null is still registered
        // as a singleton.
        if ((o1 == null) || (o2 == null))
        {
            //Handle null objects.
            return;
        }

        if (i1.equals(i2))
        {
            // Already equivalent.
            return;
        }

        // Merging into the smaller index keeps the older class id stable.
        if (i1 > i2)
        {
            // Swap the indicies so i1 = the smaller value;
            Integer temp = i1;
            i1 = i2;
            i2 = temp;
        }

        // The cost is the size of the higher-index class, whichever class is larger.
        List<T> i2List = m_tm_indexToCC.get(i2);
        m_tm_indexToCC.remove(i2);
        List<T> i1List = m_tm_indexToCC.get(i1);

        // Move the members of the larger index into the smaller one and update the object to index map
        for(T entry: i2List)
        {
            m_hm_objToIndex.put(entry, i1);
            i1List.add(entry);
        }
    }


    /**
     * Declares the given objects equivalent to one another; null entries are skipped.
     * @param array
     */
    public void declareMultipleEquivalences(T... array)
    {
        if ((array == null) || (array.length == 0 ))
        {
            return;
        }

        if (array.length == 1)
        {
            // The array only includes one object. Add it to the map, apparently it
            // will be a equivalence class of one element, itself.
            add(array[0]);
        }

        // Find the last non-null object, then declare every earlier object equivalent to it.
        T o1 = null;
        int i = array.length;
        // The scan may reach index 0, and the chosen target is added even when nothing precedes
        // it. After a break at i, every earlier index is paired with o1; null partners are
        // skipped by declareEquivalent.
        while (--i >= 0)
        {
            o1 = array[i];
            if (o1 != null) break;

        }
        add(o1);

        while (--i >= 0)
        {
            T o2 = array[i];
            declareEquivalent(o1, o2);
        }

    }


    /**
     * Returns the objects in this collection clustered by equivalence class.
     * @param objects
     * @return
     */
    public List<List<T>> clusterObjectsByEquivalence(List<T> objects)
    {
        TreeMap<Integer, List<T>> map = new TreeMap<Integer, List<T>>();
        // Unknown objects get indices at or above m_currentIndex, which no class uses. Each one
        // forms its own cluster after the known classes. Clusters come out in index order, not
        // input order.
        int highIndex = m_currentIndex + 10;
        for (T object : objects)
        {
            Integer index = m_hm_objToIndex.get(object);
            if (index == null)
            {
                index = highIndex++;
            }
            List<T> cluster = map.get(index);
            if (cluster == null)
            {
                cluster = new ArrayList<T>();
                map.put(index, cluster);
            }
            cluster.add(object);
        }
        return new ArrayList<List<T>>(map.values());
    }


    /**
     * Returns the equivalence classes as a list of lists.
     * @return
     */
    public List<List<T>> getEquivalenceClassesAsListOfList()
    {
        // The outer list is new, but the inner lists are the internal class lists, so changing
        // them alters this map.
        ArrayList<List<T>> result = new ArrayList<List<T>>(m_tm_indexToCC.values());
        return result;
    }


    public Map<T,Integer> getEquivalenceClassesAsObjectToIndexMap()
    {
        compressIndices();
        // The internal map itself is returned, with indices compressed to 0..classCount-1.
        return m_hm_objToIndex;
    }


    public List<List<T>> getConnectedComponentsAsListOfList()
    {
        ArrayList<List<T>> result = new ArrayList<List<T>>(m_tm_indexToCC.values());
        return result;
    }

    public Map<T,Integer> getObjectToCCIndexMap()
    {
        compressIndices();
        return m_hm_objToIndex;
    }

    /**
     * An internal cleanup. Moves down all the indices to a contiguous range.
     */
    public void compressIndices()
    {
        // Get the sorted set of indicies.
        ArrayList<Integer> indexList = new ArrayList<Integer >(m_tm_indexToCC.keySet());
        Collections.sort(indexList);

        // Note that the size of the map indicates what the maximum index will be.
        // Reset the current index to, anticipate an ever increasing set of index values
        // See addObjectReturnIndex
        m_currentIndex = indexList.size();
        Integer newIndex, origIndex;
        for (int index = 0; index < m_currentIndex; index++)
        {
            newIndex = index;
            origIndex = indexList.get(index);
            // Ascending order means newIndex is never above origIndex and its slot is already
            // empty, so put cannot overwrite a live class.
            if (! newIndex.equals(origIndex))
            {
                //  The current index does not equal the sorted nth index.
                List<T> objectList = m_tm_indexToCC.get(origIndex);
                m_tm_indexToCC.put(newIndex, objectList);
                m_tm_indexToCC.remove(origIndex);

                for (T obj : objectList)
                {
                    m_hm_objToIndex.put(obj, newIndex);
                }
            }
        }
    }

}
