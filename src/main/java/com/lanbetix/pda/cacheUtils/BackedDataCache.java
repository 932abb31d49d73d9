package com.lanbetix.pda.cacheUtils;

import com.lanbetix.pda.CollectionUtils.IMapper;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * A memory cache backed by another cache, useful for disk caching when direct mapping not possible. 
 *
 * For example if you to extract the image dimensions for different icons all over your hard drive,
 * this may take a while... a lot of time will be wasted in just seeking, since you have to open and
 * read each file fully to determine the image dimensions. 
 * In DiskDataCaches, the cached values are serialized into a file each (when there are many cached items
 * then there are many files). 
 *
 * You can use a in memory cache to locate file path, and if not found there, 
 * a DiskDataCache to serve the files. If none of these caches can serve the value, 
 * then this cache computes and remembers the value (in both this cache and the backing cache). 
 */
public abstract class BackedDataCache<K, T, V> extends DataCache<K,V>
{
  /**
   * Builds a two-level cache: memory first, then one serialized file per key from keyToFileMapper,
   * and only then keyToValueMapper.
   */
  public static <K, V extends Serializable> DataCache<K, V> diskBackedDataCache(final IMapper<K,V> keyToValueMapper, 
      final IMapper<K, File> keyToFileMapper) 
  {
    // BackedDataCache.get uses only find and put on the backing cache, never its get, so this
    // computeEntry is not reached.
    DiskDataCache<V> diskCache = new DiskDataCache<V>() {
      @Override
      public V computeEntry(File key)
      {
        throw new RuntimeException("Should never be called");
      }};

    DataCache<K, V> diskBackedMemCache = new BackedDataCache<K, File, V>(diskCache, keyToFileMapper) {
      @Override
      public V computeEntry(K key)
      {
        return keyToValueMapper.map(key);
      }};

    return diskBackedMemCache;
  }

  /**
   * The backing cache is keyed by the mapped key T, while this cache keys its own entries by K.
   */
  protected DataCache<T,V> m_backingCache;

  protected IMapper<K, T> m_keyMapper;

  public BackedDataCache(DataCache<T,V> backingCache, IMapper<K, T> keyMapper)
  {
    m_backingCache = backingCache;
    m_keyMapper = keyMapper;
  }

  /**
   * Check in the cache first, and if not there (NoSuchElementException) then check backing cache,
   * and if not there either (NoSuchElementException again), compute the value with computeEntry,
   * and then store the resultant value in this cache and the backing cache.
   * 
   * @param key
   * @return the value of the element
   */
  @Override
  public V get(K key)
  {
    // Replaces DataCache.get entirely: on this path the hit/miss counters, the progress report and
    // the capacity trimming are not applied.
    try {
      V val = super.find(key); // first check current cache (memory)
      return val;
    }
    catch (NoSuchElementException e) {}
    
    // The key is mapped only after a memory miss.
    T intermediateKey = m_keyMapper.map(key);  
    try {
      V val = m_backingCache.find(intermediateKey);  // then check the backing cache (probably disk)
      // A disk hit is copied into memory, so the next get for this key skips the file read.
      put(key, val);
      return val;
    }
    catch (NoSuchElementException e) {}
    
                                                           // if still unavailable then
    V val = computeEntry(key);                             // compute the value
    // With a DiskDataCache backing, a failed write is only reported on stderr; the value is still
    // kept in memory and returned.
    m_backingCache.put(intermediateKey, val);              // put in the backing cache
    put(key, val);                                         // and also in the current cache
                                                           
    return val;
  }
  
  /**
   * "aa" is looked up twice, so the second lookup is a memory hit. Values are string lengths, e.g.
   * "aaaa" gives 4, stored under /tmp/bbb/aaaa.
   */
  public static void main(String[] args)
  {
    IMapper<String, File> stringToFileMapper = new IMapper<String,File>(){

      public File map(String object)
      {
        return new File("/tmp/bbb/"+object);
      }};
      
      IMapper<String, Integer> stringToValueMapper = new IMapper<String,Integer>(){
        public Integer map(String s)
        {
          return s.length();
        }};
      
      DataCache<String, Integer> cache = diskBackedDataCache(stringToValueMapper, stringToFileMapper);
      
      for (String s: Arrays.asList("aa", "aaa", "aaaa", "aaaaa", "aa"))
      {
        System.out.println(s + " : " + cache.get(s));
      }      
  }

}
