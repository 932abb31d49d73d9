/*
 * Static helpers that apply an IMapper to every element of an array or collection. Results either
 * go back into the same slots or into a new List or array, and a helper chains two mappers into
 * one. The array overloads wrap the array with Arrays.asList and pass it to the collection
 * overloads.
 */
package com.lanbetix.pda.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MappingUtils {

	/**
	 * The list from Arrays.asList is backed by the array, so each set writes straight into the
	 * caller's array. D extends T is what lets each result go back into its slot.
	 */
	public static <S, T extends S, D extends T> void mapInPlace(final T[] array, final IMapper<S, D> mapper) {
		if (null == array || 0 == array.length || null == mapper) return;
		mapInPlace(Arrays.asList(array), mapper);
	}
	
	public static <S, T extends S, D extends T> void mapInPlace(final List<T> list, final IMapper<S, D> mapper) {
		if (null == list || 0 == list.size() || null == mapper) return;
		int ind = list.size();
		// Walks from the last index down to 0, replacing each element with the mapper's result for
		// it.
		while ( --ind >= 0) {
			list.set(ind, mapper.map(list.get(ind)));
		}
	}
	
	public static <S, T extends S, D> List<D> map(final Collection<T> collection, 
			final IMapper<S, D> mapper) {
		// A null collection gives null rather than an empty list; an empty collection gives an
		// empty list.
		if (null == collection) return null;
		final List<D> result = new ArrayList<D>();
		for (final T element : collection) {
			result.add(mapper.map(element));
		}
		return result;
	}
	
	public static <S, T extends S, D> List<D> map(final T[] inArray, 
			final IMapper<S, D> mapper) {
		if (null == inArray) return null;
		return map(Arrays.asList(inArray), mapper);
	}
	
	public static <S, T extends S, D> D[] mapToArray(final T [] inArray, 
			final IMapper<S, D> mapper, 
			final D[] dummy) {
		if (null == inArray) return null;
		return mapToArray(Arrays.asList(inArray), mapper, dummy);
	}
	
	public static <S, T extends S, D> D[] mapToArray(final Collection<T> collection, 
			final IMapper<S, D> mapper,
			final D[] dummy) {
		if (null == dummy) throw new NullPointerException("Cannot build new array from null argument array");
		final List<D> list = map(collection, mapper);
		// Per List.toArray, dummy itself is filled and returned if it has room for every result,
		// otherwise a new array of dummy's runtime type is made.
		return list.toArray(dummy);
	}
	
	public static <K,T, V> IMapper<K, V> cascadedMapper(final IMapper<? super K, ? extends T> mapper1,
														final IMapper<? super T, ? extends V> mapper2){
		// Both mappers are called on every map call, with mapper1's result fed to mapper2.
		final IMapper<K, V> result = new IMapper<K, V>(){
			@Override
			public V map(final K key) {
				final T intermediate = mapper1.map(key);
				final V v = mapper2.map(intermediate);
				return v;
			}
		};
		return result;
	}
}
