package com.lanbetix.pda.cacheUtils;

import com.lanbetix.pda.CollectionUtils.IMapper;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An extensible class that provides caching functionality for functions (mappers).  
 * <p/>
 * The mapper is expected to be deterministic, i.e. the same key always maps to the same value,
 * except that values may get garbage collected 
 * and verbosity (m_verbosity) may be increased. 
 * The cache verbosity may not be critical but the cache size and persistence 
 * is part of the contract.
 * <p/>
 * Two ways to cache disk and computational intensive data: 
 * Create a disk cache, an in memory cache or
 * by override the computeEntry(...) method with your particular method of generating the data.
 * The resultant class may be extended to Disk/Mem/..Cache.
 *
 * @param <K> - the class of the key
 * @param <V> - the class of the values (results)
 */
public abstract class DataCache<K, V> implements IMapper<K, V>
{
  /**
   * Pair storing each (key, value) entry 
   * 
   */
  private static class KVPair<K,V> {
    K m_key; 
    V m_value;
    KVPair(K k, V v) { m_key = k; m_value = v; }
  }
  
  /**
   * Hijack the get(key) call to process this key,
   * only called when the value of the key is not found in the 
   * cache, and presumably must be computed.
   * 
   * This could be implemented in a subclass by reading the disk or
   * performing computations etc.
   * 
   * @param key - the key to use to obtain the value in the get(key) method
   *  which is being hijacked. 
   * @return  the value of the key - no cache is useful if this guy returns null
   */
  public abstract V computeEntry(K key);
  
  /**
   * Entries are held by SoftReference, so the garbage collector may clear them; a cleared entry is
   * dropped when a scan reaches it. Every lookup scans the list linearly.
   */
  protected List<SoftReference<KVPair<K,V>>> m_entries = new LinkedList<SoftReference<KVPair<K,V>>>();
  
  protected long m_numCacheRetrievals = 0;
  protected long m_numComputedRetrievals = 0;
  
  /**
   * The maximum number of entries to keep in the cache.
   * -1 means infinite
   */
  protected int m_maxCapacity = -1;
  
  /**
   * A one-entry shortcut checked before the list scan; its strong reference keeps this pair alive
   * even after its list entry is cleared.
   */
  protected KVPair<K, V> m_lastRead = null;
  
  /**
   * Static, so shared by every cache. A report is printed every m_verbosity-th get; a value of 0
   * or less turns it off.
   */
  public static int m_verbosity = 1000000;

  public DataCache() {}
  
  public DataCache(int maxCapacity) {
    m_maxCapacity = maxCapacity;
  }
  
  
  /**
   * Delete specific key-value pair from the cache.
   * 
   * @param key - the key to delete
   */
  public void remove(K key) {
    Iterator<SoftReference<KVPair<K, V>>> itr = m_entries.iterator();
    while (itr.hasNext())
    {
      KVPair<K, V> entry = itr.next().get();
      if (entry == null) {itr.remove(); continue; }
      // Stored keys must not be null, since find and remove call equals on them. Only the first
      // matching entry is removed.
      if (entry.m_key.equals(key))
      {
        itr.remove();
        break;
      }
    }
    
    if (m_lastRead != null && m_lastRead.m_key.equals(key))
      m_lastRead=null;
  }
  
  /**
   * Delete entire cache
   */
  public void clear() {
    m_entries.clear();
    m_lastRead = null;
  }

  /**
   * Finding entry in cache (or computing otherwise)
   * 
   * @param key - the key to obtain the value for
   * @return the value of key
   */
  public V get(K key){
    
    // The count includes this call: with 1000000, the report fires on the 1000000th get and shows
    // the 999999 gets before it.
    if (m_verbosity > 0 && ((m_numCacheRetrievals + m_numComputedRetrievals + 1) % m_verbosity == 0))
      System.err.println("Cache performance : " + m_numCacheRetrievals 
          + " cache hits / " 
          + (m_numCacheRetrievals + m_numComputedRetrievals) + " total");
    try {
      V value = find(key);
      m_numCacheRetrievals++;
      return value;
    }
    catch (NoSuchElementException e) {
      m_numComputedRetrievals++;
      
      // Trims before computing so the new entry fits under m_maxCapacity.
      trimCacheIfNecessary();
      V value = computeEntry(key); // error if leads to infinite recursion here.... would saturate stack quickly

        // Nothing checks for an existing key; a repeated put adds a second entry, and find returns
        // whichever it reaches first.
        put(key, value); 
        m_lastRead = new KVPair<K,V>(key, value); // for fast retrieval of last

      return value;
    }
  }
  
  public V map(K key) {
    return get(key);
  }  
  
  protected synchronized void put(K key, V value) {
    KVPair<K,V> pair = new KVPair<K, V>(key, value);
    m_entries.add(new SoftReference<KVPair<K,V>>(pair));
  }
  
  /**
   * Check whether element is in the cache
   * @param key
   * @return the value of the key;
   * @throws NoSuchElementException if cache miss
   */
  protected synchronized V find(K key) 
  { 
    if (m_lastRead != null && m_lastRead.m_key.equals(key))
      return m_lastRead.m_value;
    
    Iterator<SoftReference<KVPair<K, V>>> itr = m_entries.iterator();

    while (itr.hasNext()) {
      KVPair<K, V> entry = itr.next().get();
      if (entry == null) {itr.remove(); continue; }

      if (entry.m_key.equals(key)) {
        m_lastRead = entry;
        return entry.m_value;
      }
    }
    
    throw new NoSuchElementException();
  }
    
  /**
   * Safety - The CACHE fixed to max capacity.
   */
  protected synchronized void trimCacheIfNecessary() {
    // Drops the oldest entries first, since put appends at the end. The size counts cleared soft
    // references too. A capacity of 0 or -1 means no trimming.
    while (m_maxCapacity > 0 && m_entries.size() >= m_maxCapacity) 
      m_entries.remove(0);
  }
  
  /**
   * Convenience method to instantiate a cache object.
   * 
   * @param mapper - the interface to carry out the mapping from K to V.
   *                 the implementer can package whatever expensive computation is necessary.
   */
  public static <K,V> DataCache<K, V> createMemoryCache(final IMapper<K, V> mapper) {
    return new DataCache<K, V>(){
      public V computeEntry(K key) {
        return mapper.map(key);
      }
    };
  }

}
