package com.lanbetix.pda.cacheUtils;

import com.lanbetix.pda.CollectionUtils.IMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * abstract class that provides caching functionality for functions (mappers).  
 * Value generation complexity, hidden for _efficiency_ reasons from the user can reside on the disk.
 * The mapper is expected to be deterministic, i.e. the same key always maps to the same value,
 * except that values may get garbage collected or the cache restarted 
 * and verbosity (m_verbosity) may be increased.
 *
 * Two ways to cache disk and computational intensive data: 
 * Create a disk cache, and an in memory cache (see CacheUtilsDemo).
 * Or by override the computeEntry(...) method with your particular method of generating the data.
 * The resultant class may be extended to Disk/Mem/..Cache.
 *
 * @param <V> - the class of the values (results)
 */
public abstract class DiskDataCache<V extends Serializable> extends DataCache<File,V>
{
  /**
   * Plain Java serialization, one object per file.
   */
  public static class ObjectIOHandler<V> {
    public V readFromDisk(File f) throws FileNotFoundException, IOException, ClassNotFoundException {
      FileInputStream fis = new FileInputStream(f);
      ObjectInputStream ois;
      try { ois = new ObjectInputStream(fis); }
      catch (IOException e) { fis.close(); throw e; }
      V object = null;
      try 
      {  
        object = (V) ois.readObject(); //cast is implicit.. but could throw ClassCastExcept 
      }                               //since the out type (ObjectIOHandler<V>) is not
                                      //Class<V>.class
      finally {
        ois.close();
      }
      System.err.println("Completed reading cache from " + f);
      return object;      
    }
    
    public void writeToDisk(File f, V value) throws FileNotFoundException, IOException { 
      // Creates the directory tree on first write. Its result is ignored, so a failure shows up as
      // FileNotFoundException on the next line.
      f.getParentFile().mkdirs();
      ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
      try{oos.writeObject(value);
      System.err.println("Completed caching to disk: "+ f);
      }
      finally {oos.close();
      }
    }
  }
  
  /**
   * Reads existing files but never writes, so computed values are not kept on disk.
   */
  public static class ReadOnlyObjectIOHandler<V> extends ObjectIOHandler<V> {
      @Override
      public void writeToDisk(File f, V value) {
        ;
      }
  }
  
  protected ObjectIOHandler<V> m_ioHandler;
  
  public DiskDataCache() { this(new ObjectIOHandler<V>()); }
  
  public DiskDataCache(ObjectIOHandler<V> ioHandler) { m_ioHandler = ioHandler; }
    
  /**
   * Reads value from disk, called in super class's get() method.
   * 
   * @param f - the file to deserialize and return.
   * 
   * @return V the value of the file, or throws NoSuchElementException
   *  if problem occurs
   */
  @Override
  protected V find(File f) {
    // Replaces the in-memory lookup: m_entries and m_lastRead are not used, so every get reads the
    // file. Any read failure (missing file, corrupt stream, unknown class) counts as a miss, so
    // the value is recomputed and the file rewritten.
    try {
      V result = m_ioHandler.readFromDisk(f);
      return result;
    }
    catch (Exception e) {
      throw new NoSuchElementException(f.getAbsolutePath()); 
    }
  }
  
  /**
   * Write the value to disk...
   * no exception occurs... result lost instances
   * 
   * @param f - the file to serialize and return
   * @param value - what is returned
   */
  @Override
  protected void put(File f, V value) {
    // Write errors are only printed; get still returns the computed value, and the next get for
    // that file computes it again.
    try {
      m_ioHandler.writeToDisk(f, value);
    }
    catch (FileNotFoundException e) { System.err.println("disk caching failed: "+f.getAbsolutePath()); }
    catch (IOException e) { System.err.println("disk caching failed: "+f.getAbsolutePath()); }
  }
  
  public static <V extends Serializable> DiskDataCache<V> createDiskCache(final IMapper<File, V> valueGenerator)
  {
    return new DiskDataCache<V>(){
      @Override
      public V computeEntry(File f) {
        return valueGenerator.map(f);
      }
    };
  }

  /**
   * File names 0..9 each repeat 100 times. The first ten gets compute the value from the name and
   * write /tmp/aa/0 to /tmp/aa/9; later gets read those files, e.g. /tmp/aa/3 gives 3.
   */
  public static void main(String[] args) {
    DiskDataCache<Integer> cache = new DiskDataCache<Integer>(){
      @Override
      public Integer computeEntry(File key)
      {
        return Integer.valueOf(key.getName());
      }};
      
    for (int i = 0; i < 1000; i++) {
      String filename = "/tmp/aa/" + (i % 10);
      System.out.println(cache.get(new File(filename)));
    }
  }
}
