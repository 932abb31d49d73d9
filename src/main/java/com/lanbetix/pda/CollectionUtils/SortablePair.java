package com.lanbetix.pda.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Create a Scorepair to use java sort on it.
 * Note that this class permits two or more pairs with the same Score to be equal, which may not be ideal.
 *
 * @param <K> sort key type
 * @param <V> value type
 */
public class SortablePair<K extends Comparable<K>, V> implements Comparable<SortablePair<K, V>>{
    
	public K sortKey;
	public V value;


	public SortablePair(K k, V v) {
	    sortKey = k;
	    value = v;
	}
	
	@Override
	public int compareTo(SortablePair<K, V> other){
	    // Pairs are ordered by sortKey alone, so pairs with equal keys compare as 0 whatever their
	    // values. A null sortKey throws NullPointerException.
	    return sortKey.compareTo(other.sortKey);
	}

	
	public void putSortKey(K new_sortKey) {
	    sortKey = new_sortKey;
	}

	@Override
	public String toString() {
	    return sortKey.toString() + ":: " + value.toString();
	}

	public static <K extends Comparable<K>, V> List<K>
	keys(List<SortablePair<K, V>> list) {
		ArrayList<K> result = new ArrayList<K>(list.size());
		for (SortablePair<K, V> pair : list) {
			result.add(pair.sortKey);
		}
		return result;
	}
	
	public static <K extends Comparable<K>, V> List<V>
	values(List<SortablePair<K, V>> list) {
		ArrayList<V> result = new ArrayList<V>(list.size());
		for (SortablePair<K, V> pair : list) {
			result.add(pair.value);
		}
		return result;
	}

	/**
	 * @param n -- size of list desired
	 * @param list -- original list may be left sorted
	 */
	public static <K extends Comparable<K>, V> List<V>
	lowestNValues(int n, List<SortablePair<K, V>> list) {
		// This sorts the caller's list in place, ascending by key, so lowestN takes the lowest
		// keys from the head.
		Collections.sort(list);

		return values(lowestN(n, list));
	}

	public static <K extends Comparable<K>, V> List<V>
	lowerThanThresholdValues(K threshold, List<SortablePair<K, V>> list) {
		// Unlike lowestNValues, this does not sort the list; matching pairs keep their input
		// order.
		return values(lowerThanThreshold(threshold, list));}
	
	public static <K extends Comparable<K>, V> List<V>
	largerThanThresholdValues(K threshold, List<SortablePair<K, V>> list) {
		return values(largerThanThreshold(threshold, list));
	}

	public static <K extends Comparable<K>, V> List<K>
	lowestNKeys(int n, List<SortablePair<K, V>> list) {
		Collections.sort(list);

		return keys(lowestN(n, list));
	}
	
	public static <K extends Comparable<K>, V> List<K>
	lowerThanThresholdKeys(K threshold, List<SortablePair<K, V>> list) {
		return keys(lowerThanThreshold(threshold, list));}

	/**
	 * @param n -- number of items the new list will be allowed to have
	 * @param sortedList -- list sorted with lowest score at the head
	 * @return the first n items of a list which is sorted with lowest score at the head
	 */
	public static <K extends Comparable<K>, T> List<SortablePair<K, T>> 
	lowestN(int n, List<SortablePair<K, T>> sortedList) {
		List<SortablePair<K, T>> topN = 
			CollectionUtils.copyRangeOrLess(0, n, sortedList);
		return topN;
	}

	/**
	 * @param threshold -- pairs with a key below this are kept
	 * @param sortedList -- list of pairs to filter
	 * @return the pairs whose key is below threshold, in their original order
	 */
	public static <K extends Comparable<K>, T> List<SortablePair<K, T>> 
	lowerThanThreshold(K threshold, List<SortablePair<K, T>> sortedList) {
		ArrayList<SortablePair<K, T>> result = new ArrayList<SortablePair<K,T>>();
		int i = 0;
		for (SortablePair<K, T> pair : sortedList) {
			if (pair.sortKey.compareTo(threshold) < 0) {
				// i always equals result's size here, so this appends and keeps input order.
				result.add(i++, pair);
			}
		}
		return result;
	}
	
	public static <K extends Comparable<K>, T> SortablePair<K, T> getByValue(List<SortablePair<K, T>> sp_array,  T target_value){
		for (SortablePair<K, T> pair : sp_array) {
			// A pair with a null value throws NullPointerException. A null target_value never
			// matches.
			if(pair.value.equals(target_value)){
				return pair;
			}
		}
		return null;
	}

	/**
	 * @param threshold -- pairs with a key above this are kept
	 * @param sortedList -- list of pairs to filter
	 * @return the pairs whose key is above threshold, in their original order
	 */
	public static <K extends Comparable<K>, T> List<SortablePair<K, T>> 
	largerThanThreshold(K threshold, List<SortablePair<K, T>> sortedList) {
		ArrayList<SortablePair<K, T>> result = new ArrayList<SortablePair<K,T>>();
		int i = 0;
		for (SortablePair<K, T> pair : sortedList) {
			if (pair.sortKey.compareTo(threshold) > 0) {
				result.add(i++, pair);
			}
		}
		return result;
	}

	/**
	 * 
	 * Assumes that the value field has a natural equals or equivalent method defined
	 * Note:  This is not a simple list merge in the orthogonal key sense.  This applies union,
	 * keeping a single pair for each value found in both lists.
	 * The result is sorted with the largest key at the head.
	 */
	public static <K extends Comparable<K>, T> ArrayList<SortablePair<K, T>> 
	mergeSortablePairListsKeepLargest(List<SortablePair<K, T>> list1, List<SortablePair<K,T>>  list2) {

		ArrayList<SortablePair<K, T>> result = new ArrayList<SortablePair<K,T>>();
		Iterator<SortablePair<K, T>> list1_iterator = list1.iterator();
		Iterator<SortablePair<K, T>> list2_iterator = list2.iterator();

		// The map finds list2 pairs by value. If list2 repeats a value, the map keeps only the
		// last pair, but every copy stays in the set.
		HashMap<T, SortablePair<K,T>> list2_hm = new HashMap<T, SortablePair<K,T>>();
		// SortablePair does not override equals or hashCode, so this set tracks pairs by identity.
		HashSet<SortablePair<K,T>> list2_ok_hs = new HashSet<SortablePair<K,T>>();
		while(list2_iterator.hasNext()){
			SortablePair<K,T> sp2 = list2_iterator.next();
			list2_hm.put(sp2.value, sp2);
			list2_ok_hs.add(sp2);
		}
		
		while(list1_iterator.hasNext()){
			SortablePair<K,T> sp1 = list1_iterator.next();
			SortablePair<K,T> sp2 = list2_hm.get(sp1.value);
			if(sp2 == null){
				result.add(sp1);
				continue;
			}
			K sp1_key = sp1.sortKey;
			K sp2_key = sp2.sortKey;
			if(sp1_key.compareTo(sp2_key) > 0){
				result.add(sp1);
				list2_ok_hs.remove(sp2);
				continue;
			}
		}
		// The set's iteration order is unspecified, so pairs with equal keys end up in no fixed
		// order.
		result.addAll(list2_ok_hs);
		//Essentially STL Sort
		Collections.sort(result);
		// Sorting ascending and then reversing leaves the largest key at the head.
		Collections.reverse(result);
		return result;
	}

	
	/**
	 * 
	 * Assumes that the value field has a natural equals or equivalent method defined
	 * The result is sorted with the largest key at the head.
	 * 
	 */
	public static <K extends Comparable<K>, T> ArrayList<SortablePair<K, T>> 
	mergeSortablePairListsKeepSmallest(List<SortablePair<K, T>> list1, List<SortablePair<K,T>>  list2) {

		ArrayList<SortablePair<K, T>> result = new ArrayList<SortablePair<K,T>>();
		Iterator<SortablePair<K, T>> list1_iterator = list1.iterator();
		Iterator<SortablePair<K, T>> list2_iterator = list2.iterator();

		HashMap<T, SortablePair<K,T>> list2_hm = new HashMap<T, SortablePair<K,T>>();
		HashSet<SortablePair<K,T>> list2_ok_hs = new HashSet<SortablePair<K,T>>();
		while(list2_iterator.hasNext()){
			SortablePair<K,T> sp2 = list2_iterator.next();
			list2_hm.put(sp2.value, sp2);
			list2_ok_hs.add(sp2);
		}
		
		while(list1_iterator.hasNext()){
			SortablePair<K,T> sp1 = list1_iterator.next();
			SortablePair<K,T> sp2 = list2_hm.get(sp1.value);
			if(sp2 == null){
				result.add(sp1);
				continue;
			}
			K sp1_key = sp1.sortKey;
			K sp2_key = sp2.sortKey;
			if(sp1_key.compareTo(sp2_key) < 0){
				result.add(sp1);
				list2_ok_hs.remove(sp2);
				continue;
			}
		}
		result.addAll(list2_ok_hs);
		//Essentially STL Sort
		Collections.sort(result);
		Collections.reverse(result);
		return result;
	}

	
	/**
	 * 
	 * Compares values by identity (==), unlike getByValue which uses equals.
	 */
	public static <K extends Comparable<K>, T> SortablePair<K, T> getSortablePairWithValue(List<SortablePair<K,T>>  list, T target_value) {
		Iterator<SortablePair<K, T>> list_iterator = list.iterator();
		while(list_iterator.hasNext()){
			SortablePair<K,T> sp = list_iterator.next();
			if(sp.value == target_value) return sp;
		}
		return null;
	}

	public static <K extends Comparable<K>, T> double
	figureBilateralTopRankingComparisonScore(List<SortablePair<K, T>> rankings1, 
			List<SortablePair<K, T>> rankings2){

		
		//Ties are grouped together.  Partial credit is given based on the size of the
		//tie groups and on the rank of the first group in one ranking that shares an
		//item with the top group of the other ranking.
		ArrayList<ArrayList<SortablePair<K, T>>> rankings1_grouped = new ArrayList<ArrayList<SortablePair<K,T>>>();
		ArrayList<ArrayList<SortablePair<K, T>>> rankings2_grouped = new ArrayList<ArrayList<SortablePair<K,T>>>();

		
		double ranking_credit_t1_in_2 = 0.0;
		double ranking_credit_t2_in_1 = 0.0;

		//build the tied sets in each ranking
		Iterator<SortablePair<K, T>> sp_iterator = rankings1.iterator();
		// An empty ranking throws NoSuchElementException here. Only adjacent equal keys are
		// grouped, so each ranking must be sorted for ties to group fully.
		SortablePair<K, T> sp = sp_iterator.next();
		K current_score = sp.sortKey;
		ArrayList<SortablePair<K, T>> rankings_group = new ArrayList<SortablePair<K, T>>();
		rankings_group.add(sp);
		rankings1_grouped.add(rankings_group);

		while(sp_iterator.hasNext()){
			sp = sp_iterator.next();

			if(sp.sortKey.compareTo(current_score) == 0){
				rankings_group.add(sp);
				continue;
			}
			current_score = sp.sortKey;
			rankings_group = new ArrayList<SortablePair<K, T>>();
			rankings_group.add(sp);
			rankings1_grouped.add(rankings_group);
		}

		sp_iterator = rankings2.iterator();
		sp = sp_iterator.next();
		current_score = sp.sortKey;
		rankings_group = new ArrayList<SortablePair<K, T>>();
		rankings_group.add(sp);
		rankings2_grouped.add(rankings_group);

		while(sp_iterator.hasNext()){
			sp = sp_iterator.next();
			if(sp.sortKey.compareTo(current_score) == 0){
				rankings_group.add(sp);
				continue;
			}
			current_score = sp.sortKey;
			rankings_group = new ArrayList<SortablePair<K, T>>();
			rankings_group.add(sp);
			rankings2_grouped.add(rankings_group);
		}

		//compare ranking in ranking 2 of the top element of ranking 1
		int len1 = rankings1_grouped.size();
		int len2 = rankings2_grouped.size();

		ArrayList<SortablePair<K, T>> top_rankings1_group = 
			rankings1_grouped.get(0);
		List<T> top_rankings1_items = values(top_rankings1_group);

		for(int i = 0; i < len2;i++){
			ArrayList<SortablePair<K, T>> rankings2_group = 
				rankings2_grouped.get(i);
			List<T> rankings2_group_items = values(rankings2_group);
			// disjoint compares values with equals.
			if(! Collections.disjoint(top_rankings1_items, rankings2_group_items)){
				// Example: ranking 1's top group has 2 items. The first group in ranking 2 that
				// shares an item is at i = 1 and has 3 items, so the credit is 1/3 × 1/2 × 1/2 =
				// 1/12. The credit stays 0 if no group shares an item.
				ranking_credit_t1_in_2 = 
					(1.0/rankings2_group.size())*
					(1.0/top_rankings1_group.size())*
					(1.0/(i +1));
				break;
			}

		}

		//compare ranking in ranking 1 of the top element of ranking 2
		ArrayList<SortablePair<K, T>> top_rankings2_group = 
			rankings2_grouped.get(0);
		List<T> top_rankings2_items = values(top_rankings2_group);

		for(int i = 0; i < len1;i++){
			ArrayList<SortablePair<K, T>> rankings1_group = 
				rankings1_grouped.get(i);
			List<T> rankings1_group_items = values(rankings1_group);
			if(! Collections.disjoint(top_rankings2_items, rankings1_group_items)){
				ranking_credit_t2_in_1 = 
					(1.0/rankings1_group.size())*
					(1.0/top_rankings2_group.size())*
					(1.0/(i +1));
				break;
			}

		}

		// This is the mean of both directions, so the score lies in [0, 1]. It reaches 1 only when
		// both top groups hold the same single item.
		double res = 0.5*(ranking_credit_t1_in_2 + ranking_credit_t2_in_1);
		return res;
	}

	/**
	 * Returns the values of the leading pairs whose key equals the key of the first pair.
	 */
	public static <K extends Comparable<K>, T>List<T> getFirstEquivalentSet(List<SortablePair<K, T>> rankings){
		Iterator<SortablePair<K, T>> sp_iterator = rankings.iterator();
		// An empty list throws NoSuchElementException. Only leading pairs are taken; a pair with
		// the same key that appears after a different key is left out.
		SortablePair<K, T> sp = sp_iterator.next();
		K current_score = sp.sortKey;
		ArrayList<SortablePair<K, T>> top_rankings_group = new ArrayList<SortablePair<K, T>>();
		top_rankings_group.add(sp);

		while(sp_iterator.hasNext()){
			sp = sp_iterator.next();
			if(sp.sortKey.compareTo(current_score) == 0){
				top_rankings_group.add(sp);
				continue;
			}
			break;
		}
		List<T> top_rankings_items = values(top_rankings_group);
		return top_rankings_items;
	}
	
	public void describe () {
		System.out.println(toString() + " " + sortKey.toString() + " " + value.toString());
	}

}
