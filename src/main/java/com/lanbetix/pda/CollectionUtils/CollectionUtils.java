/*
 * Static helpers that build, convert, sample, filter, map, group, invert, compare, chunk, sort and
 * deduplicate lists, sets and maps. Filtering and mapping are lazy: filteredIterable wraps
 * FilteredIterator and getMappedIterable returns a MappedIterable, so no work happens until the
 * caller iterates, while toList and toArray drain filteredIterable into a new list. The map
 * sampler copies the keys into a list and reuses the no-replacement list sampler, and every
 * sampler overload without a Random passes null so that a fresh Random is created. No state is
 * kept between calls.
 */
package com.lanbetix.pda.CollectionUtils;

import com.lanbetix.numerics.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class CollectionUtils
{

    // Builds a fixed-size list from the given objects.
    public static <T> List<T> list(T... objects)
    {
        // The list is backed by the varargs array, so set() writes through to it, and add or
        // remove throws UnsupportedOperationException.
        return  Arrays.asList(objects);
    }

    // Convenience method, converts an Iterable to a list.
    public static <T> List<T> list(Iterable<T> objects)
    {
        // A List argument is returned as the same object, not copied, so changing the result
        // changes the caller's list; any other Iterable is copied into a new ArrayList.
        if (objects instanceof List)
        {
            return (List<T>) objects;
        }
        ArrayList<T> result = new ArrayList<T>();
        for (T object:objects)
        {
            result.add(object);
        }
        return result;
    }

    // Build a set out of a list of objects.
    public static <T> Set<T> set(T... objects)
    {
        // Duplicates collapse by equals and hashCode, and HashSet iteration order need not match
        // the argument order.
        return new HashSet<T>(list(objects));
    }


    public static double[] todoubleArray(Collection<Double> c)
    {
        // The array length comes from size() before iterating, and elements are unboxed in
        // iteration order; a null element throws NullPointerException at the unboxing cast.
        double[] result = new double[c.size()];
        int i =0;
        for (Double x : c  )
        {
            result[i++] = (double) x;
        }
        return result;
    }

    public static int[] tointArray(Collection<Integer> c)
    {
        int[] result = new int[c.size()];
        int i =0;
        for (Integer j : c  )
        {
            result[i++] = (int) j;
        }
        return result;
    }

    public static float[] tofloatArray(Collection<Float> c)
    {
        float[] result = new float[c.size()];
        int i =0;
        for (Float f : c  )
        {
            result[i++] = (float) f;
        }
        return result;
    }

    // TODO method names end with AsArray like "toArray"
    public static <T extends Number> double[] todoubleArrayFromNumber(Collection<T> c)
    {
        // Accepts any Number subtype through doubleValue, so for example an Integer 3 and a Float
        // 2.5f become 3.0 and 2.5.
        double[] result = new double[c.size()];
        int i = 0;
        for (T x : c)
        {
            result[i++] =  x.doubleValue();
        }
        return result;
    }

    // Picks num random elements, with replacement.
    public static <T> ArrayList<T> randomSublist(List<T> inputList, Random src, int num)
    {
        // A null list or a negative num gives null rather than an empty list.
        if ((inputList == null) || (num < 0))
            return null;

        int inputSize = inputList.size();
        // An empty input returns null even when num is 0, which also keeps nextInt(0) from being
        // called, since it would throw IllegalArgumentException.
        if (inputSize == 0) return null;
        ArrayList<T> result = new ArrayList<T>();
        if (src == null)
        {
            src = new Random();
        }
        // Each draw is independent, so an element can appear more than once and the result always
        // has exactly num entries; for example, [a, b] with num 3 might give [b, b, a].
        for (; num > 0; num--)
        {
            result.add(inputList.get(src.nextInt(inputSize)));
        }
        return result;
    }

    public static <T>ArrayList<T> randomSublist(List<T> input, int num)
    {
        return randomSublist(input, null, num);
    }

    public static <T> ArrayList<T> randomSublistNoReplacement(List<T> inputList, Random src, int num)
    {
        if ((inputList == null) || (num < 0))
            return null;

        int inputSize = inputList.size();
        // Asking for more elements than the list holds returns null; an empty list with num 0
        // gives an empty result.
        if (inputSize < num) return null;
        ArrayList<T> result = new ArrayList<T>();
        if (src == null)
        {
            src = new Random();
        }
        // Make and shuffle an index array.
        int[] shuffleIndex = ArrayUtils.indexArray(inputSize);
        ArrayUtils.shuffle(shuffleIndex, src);
        // Reads shuffleIndex[num-1] down to shuffleIndex[0], so for num 2 it takes position 1 of
        // the shuffled index array and then position 0.
        while ((--num >= 0))
        {
            result.add(inputList.get(shuffleIndex[num]));
        }
        return result;
    }

    public static <T>ArrayList<T> randomSublistNoReplacement(List<T> input, int num)
    {
        return randomSublistNoReplacement(input, null, num);
    }

    /**
     * TODO check source of random
     * @param origMap
     * @param src
     * @param num
     * @return
     */
    public static <K,V> Map<K,V> randomSubmapNoReplacement(Map<K,V> origMap, Random src, int num)
    {
        if ((origMap == null) || (num < 0)) return null;
        // Keys are copied into a list so they can be picked by index; a null from the list
        // sampler, such as when num exceeds the key count, is passed back as null.
        List<K> keyList = (List<K>) new ArrayList<K>(origMap.keySet());
        List<K> keySublist = randomSublistNoReplacement(keyList, src, num);
        if (keySublist == null) return null;
        // The result is a HashMap, so key order is not kept, and values are fetched with get, so
        // null values carry over.
        HashMap<K,V> result = new HashMap<K, V>();

        for (K key: keySublist)
        {
            result.put(key, origMap.get(key));
        }

        return result;
    }

    /**
     * TODO check source of random
     * @param origMap
     * @param i
     * @return
     */
    public static <K, V> Map<K,V> randomSubmapNoReplacement(Map<K, V> origMap, int i)
    {
        return randomSubmapNoReplacement(origMap, null, i);
    }


    /**
     * TODO perhaps filteredIterable should be a static method in FilteredIterator
     * @param original
     * @param predicate
     * @return
     */
    public static <T> Iterable<T> filteredIterable(final Iterable<T> original, final IFilter<? super T> predicate)
    {

        // Each iterator() call starts a new pass over original, so the result can be iterated
        // again whenever original can.
        Iterable<T> result = new Iterable<T>()
        {
            public Iterator<T> iterator()
            {
                Iterator<T> originalIterator = original.iterator();

                // With a null predicate the source iterator is returned as is, so its own remove()
                // stays usable, unlike FilteredIterator's.
                if (predicate == null)
                {
                    // There is no filter
                    return originalIterator;
                }
                else
                {
                    Iterator<T> resultIterator = new FilteredIterator<T>(originalIterator, predicate);
                    return resultIterator;
                }
            }
        };
        return result;
    }


    public static <SourceType, DestType>
    MappedIterable<SourceType, DestType> getMappedIterable(Iterable<SourceType> orig, IMapper<SourceType, DestType> elemetMapper)
    {
        // Nothing is mapped here; the mapper runs per element as the returned iterable is
        // iterated.
        return new MappedIterable<SourceType, DestType>(orig, elemetMapper);
    }


    public static <T, E>
    Map<T, ArrayList<E>> categorize(Collection<E> elementCollection, IMapper<E, T> elementToBinMapper)
    {
        // Assigning to an Iterable variable selects the Iterable overload; passing
        // elementCollection directly would resolve to this same Collection overload and recurse
        // without end.
        Iterable<E> elementIterable = elementCollection;
        return categorize(elementIterable, elementToBinMapper);
    }


    /**
     * Categorize a collection of objects into a map of list of objects
     * @param elementCollection
     * @param elementToBinMapper
     * @param <T>
     * @param <E>
     * @return
     */
    public static <T, E>
    Map<T, ArrayList<E>> categorize(Iterable<E> elementCollection, IMapper<E, T> elementToBinMapper)
    {
        // Groups elements by the mapper's key using equals and hashCode, keeping iteration order
        // inside each list; for example, [ant, bee, ape] grouped by first letter gives {a=[ant,
        // ape], b=[bee]}.
        HashMap<T, ArrayList<E>> result = new HashMap<T, ArrayList<E>>();

        for(E element: elementCollection)
        {
            T signature = elementToBinMapper.map(element);
            ArrayList<E> matchingList = result.get(signature);
            if (matchingList == null)
            {
                matchingList = new ArrayList<E>();
                matchingList.add(element);
                result.put(signature, matchingList);
            }
            else
            {
                matchingList.add(element);
            }
        }
        return result;
    }


    public static <T, E>
    ArrayList<T> mapCollection(Collection<E> elementCollection, IMapper<E, T> mapper)
    {
        // The Iterable variable steers overload resolution away from this method, for the same
        // reason as in categorize.
        Iterable<E> elementIterable = elementCollection;
        return mapCollection(elementIterable, mapper);
    }

    /**
	 * Map a collection of objects to another collection of object using a mapper.
	 */
    public static <T, E>
    ArrayList<T> mapCollection(Iterable<E> elementCollection, IMapper<E, T> mapper)
    {
        // Produces one output per input in the same order, keeping any null that the mapper
        // returns.
        ArrayList<T> result = new ArrayList<T>();

        for(E element: elementCollection)
        {
            result.add(mapper.map(element));
        }
        return result;
    }


    /**
     * Find the keys in a map that have a certain value
     * @param value
     * @param map
     * @param <K>
     * @param <V>
     * @return
     */
    public static <K, V> ArrayList<K> keysWithValue(V value, Map<K, V> map)
    {
        ArrayList<K> result = new ArrayList<K>();
        // Scans every key, so the cost grows with the map size; a stored null value throws
        // NullPointerException at equals, and results follow keySet order.
        for (K key : map.keySet())
        {
            V val = map.get(key);
            if (val.equals(value))
            {
                result.add(key);
            }
        }
        return result;
    }


    // Invert a map by reversing key/value pairs; keys sharing a value are collected in a list
    public static <K, V> Map<V, List<K>> reverseMap(Map<K, V> orig)
    {
        // For example, {a=1, b=2, c=1} becomes {1=[a, c], 2=[b]}, where each list follows the
        // entry iteration order of orig.
        Map<V, List<K>> result = new HashMap<V, List<K>>();
        for (Map.Entry<K,V> entry: orig.entrySet())
        {
            K key = entry.getKey();
            V val = entry.getValue();
            List<K> list = result.get(val);
            if (list == null)
            {
                list = new ArrayList<K>();
                result.put(val, list);
            }
            list.add(key);
        }
        return result;
    }

    /**
     * Map each value of a map to another type, leaving the original map unchanged.
     * @param origMap
     * @param mapper
     * @param <K>
     * @param <V1>
     * @param <V2>
     * @return
     */
    public static <K, V1, V2> HashMap<K, V2> mapValues(Map<K,V1> origMap, IMapper<V1, V2> mapper)
    {
        // Calls the mapper once per key and writes into a new HashMap, leaving origMap unchanged.
        HashMap<K,V2> resultMap = new HashMap<K, V2>();
        for (K key : origMap.keySet())
        {
            V1 origVal = origMap.get(key);
            V2 resultVal = mapper.map(origVal);
            resultMap.put(key, resultVal);
        }
        return resultMap;
    }


    /**
     * Map keys to new keys using a mapper
     * @param origMap
     * @param mapper
     * @param <K1>
     * @param <K2>
     * @param <V>
     * @return
     */
    public static <K1, K2, V> HashMap<K2, V> mapKeys(Map<K1,V> origMap, IMapper<K1,K2> mapper)
    {
        // If the mapper sends two old keys to the same new key, the one visited later in keySet
        // order overwrites the earlier, so the result can be smaller than origMap.
        HashMap<K2,V> resultMap = new HashMap<K2, V>();

        for (K1 key : origMap.keySet())
        {
            K2 newKey = mapper.map(key);
            resultMap.put(newKey, origMap.get(key));
        }
        return resultMap;
    }

    public static IMapper<String, File> getMapperStringToFile()
    {
        // Each call builds a new mapper; creating a File only wraps the path string and does not
        // touch the file system.
        return new IMapper<String, File>()
        {
            @Override
            public File map(String string)
            {
                return new File(string);
            }
        };
    }


    public static IMapper<File, String> getMapperFileToAbsolutePath()
    {

        return new IMapper<File, String>()
        {
            @Override
            public String map(File file)
            {
                // Relative paths are resolved against the current user directory.
                return file.getAbsolutePath();
            }
        };
    }

    public static <T1,T2> Map<T1,T2> getDiffMap(Map<T1,T2> map1,Map<T1,T2> map2)
    {

        //Return LinkedHashMap in order to preserve the sorted key order.
        LinkedHashMap<T1,T2> diffmap= new LinkedHashMap<T1,T2>();
        // Keys of map1 are copied into a TreeSet so they are visited in natural order, which
        // requires mutually comparable keys. Keys found only in map2 are never reported, while a
        // key missing from map2 is reported; for example, map1 {a=1, b=2} and map2 {a=1, b=3, c=4}
        // give {b=2}.
        java.util.Set<T1> keyset1 = new TreeSet<T1>(map1.keySet());
        for (T1 key : keyset1)
        {
            if (!map1.get(key).equals(map2.get(key)))
            {
                diffmap.put(key,map1.get(key));
            }
        }
        return (Map<T1,T2>)diffmap;


        }

    // Iterates over consecutive sublists of at most maxChunkSize elements.
    public static <T> Iterable<List<T>> chunk(final List<T> origList, final int maxChunkSize)
    {
        // Chunks are produced lazily, and each is a subList view backed by origList; for example,
        // 5 elements with a chunk size of 2 give the ranges [0,2), [2,4) and [4,5). A maxChunkSize
        // of 0 keeps returning empty chunks, because currentIndex never advances.
        Iterable<List<T>> result = new Iterable<List<T>>()
        {
            @Override
            public Iterator<List<T>> iterator()
            {
                 Iterator<List<T>> itr = new Iterator<List<T>>()
                 {
                     int currentIndex = 0;

                     @Override
                     public boolean hasNext()
                     {
                         if (currentIndex < origList.size()) return true;
                         return false;
                     }

                     @Override
                     public List<T> next()
                     {
                         // Math.min clips the last chunk to the end of the list, and saving
                         // toIndex as the next start keeps the chunks contiguous and
                         // non-overlapping.
                         int toIndex = Math.min(currentIndex + maxChunkSize, origList.size());
                         List<T> subList = origList.subList(currentIndex, toIndex);
                         currentIndex = toIndex;
                         return subList;
                     }

                     @Override
                     public void remove()
                     {
                         throw new UnsupportedOperationException();
                     }
                 };
                 return itr;
             }
        };
        return result;
    }


    public static ArrayList<Map.Entry<String,Double>> sortHashMapByValues(HashMap map, final boolean accend)
    {
        // The raw map is assumed to hold Double values; any other value type fails with
        // ClassCastException once the comparator reads it.
        ArrayList<Map.Entry<String,Double>> result = new ArrayList<Map.Entry<String, Double>>(map.entrySet());

        // Collections.sort is stable, so entries with equal values keep the HashMap's iteration
        // order; when accend is false, negating compareTo reverses the order.
        Collections.sort(result, new Comparator<Map.Entry<String, Double>>()
        {
            public int compare(Map.Entry<String, Double> o1, Map.Entry<String, Double> o2)
            {
                if (accend)
                    return o1.getValue().compareTo(o2.getValue());
                else
                    return -o1.getValue().compareTo(o2.getValue());

            }
        });

        return result;

    }

    public static <K,V extends Comparable<? super V>>
    ArrayList<Map.Entry<K,V>> sortHashMapByValues(Map <K,V> map)
    {
        // Always sorts in ascending order of value, and ties keep the map's entry iteration order
        // because the sort is stable.
        ArrayList<Map.Entry<K,V>> result = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(result, new Comparator<Map.Entry<K, V>>()
        {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2)
            {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        return result;
    }

    public static <T, S extends T> T[]
    toArray(Iterable<S> iterable, IFilter<S> filter, T[] dummyArray)
    {
        List<T> list = toList(iterable, filter);
        // List.toArray reuses dummyArray when it is large enough, and otherwise allocates a new
        // array of the same runtime type.
        return list.toArray(dummyArray);
    }


    /**
     * Like the dummy array version, but the result array is built by the given creator.
     * @param iterable
     * @param filter
     * @param creator
     * @param <T>
     * @param <S>
     * @return
     */
    public static <T, S extends  T> T[]
    toArray(Iterable<S> iterable, IFilter<S> filter, IArrayCreator<T> creator)
    {
        List<T> list = toList(iterable, filter);
        // The creator is asked for an array of exactly the list's size, so toArray fills and
        // returns that same array.
        return list.toArray(creator.createArray(list.size()));
    }


    public static <T, S extends T> List<T> toList(Iterable<S> iterable, IFilter<? super S> filter)
    {
        List<T> list = new ArrayList<T>();
        // A null filter keeps every element, and the unchecked cast to T holds because S extends
        // T.
        for (Object elem : filteredIterable(iterable, filter))
        {
            list.add((T)elem);
        }
        return list;
    }


    /**
     * Copies a range within a list, clipped to the bounds of the list.
     * Returns an empty list when end <= start or the range lies outside the list.
     * @param start
     * @param end
     * @param objects
     * @param <T>
     * @return
     */
    public static <T> List<T> copyRangeOrLess(int start, int end, List<T> objects)
    {
        ArrayList<T> result = new ArrayList<T>();
        // Returns empty results for end <= 0, end <= start and start > size, then clips end to the
        // size and start to 0; for example, with size 5, start -2 and end 3 gives indices 0 to 2.
        // A start equal to the size passes these checks, but the loop then copies nothing.
        if (end <= 0)
        {
        	return result;
        }
        if (end <= start)
        {
        	return result;
        }
        if (start > objects.size())
        {
        	return result;
        }
        if (end > objects.size())
        {
        	end = objects.size();
        }
        if (start < 0)
        {
        	start = 0;
        }

        for (int i = start; i < end; i++)
        {
            result.add(objects.get(i));
        }
        return result;
    }

    static public <S extends Comparable<? super S>>
    List<S> uniq(List<S> orig)
    {
        // Drops only consecutive elements that compare equal, keeping the first of each run, so
        // [1, 1, 2, 1] gives [1, 2, 1]; sort the input first to remove every duplicate.
        List<S> result = new ArrayList<S>();
        Iterator<S> itr = orig.iterator();
        S last = null;
        S current = null;

        if (itr.hasNext())
        {
            last = itr.next();
            result.add(last);
        }
        while( itr.hasNext())
        {
            current = itr.next();
            if (current.compareTo(last) == 0)
            {
                // do nothing
            }
            else
            {
                result.add(current);
                last = current;
            }
        }
        return result;
    }

    static public <S>
    List<S> uniq(List<S> orig, Comparator<S> comp)
    {
        // The comparator decides equality within a run; for example, a case-insensitive comparator
        // turns [a, A, b] into [a, b].
        List<S> result = new ArrayList<S>();
        Iterator<S> itr = orig.iterator();
        S last = null;
        S current = null;

        if (itr.hasNext())
        {
            last = itr.next();
            result.add(last);
        }
        while( itr.hasNext())
        {
            current = itr.next();
            if (comp.compare(current, last) == 0)
            {
                // do nothing
            }
            else
            {
                result.add(current);
                last = current;
            }
        }
        return result;
    }
}
