/*
 * Runs three timed demos over the image files found under one directory, each caching image
 * dimensions. The first keeps them in memory. The second stores each one in a ".dim" file beside
 * its image. The third serves them from memory, backed by ".dim2" files. Each demo calls get twice
 * over the same list and times both rounds with StopWatch, so the second round shows the cache at
 * work. main runs the backed demo twice to show reuse of files written earlier.
 */
package com.lanbetix.pda.cacheUtils;

import com.lanbetix.pda.CollectionUtils.IMapper;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class CacheUtilsDemo {
  
  /**
   * An image that fails to load yields a 0x0 Dimension, and that result is cached like a real one.
   */
  public static IMapper<File, Dimension> imageFileToDimensionMapper = new IMapper<File, Dimension>() {
    public Dimension map(File f) {
      try{
      BufferedImage bimg = ImageUtils.loadBufferedImage(f);
      return new Dimension(bimg.getWidth(), bimg.getHeight());
      }
      catch (IOException e){ return new Dimension(0, 0); }
    };
  };
  
  /**
   * Keyed by the dimension file rather than the image. It rebuilds the image path from dirname and
   * basename with ".dim", matching the f + ".dim" keys built in diskDataCacheDemo.
   */
  public static IMapper<File, Dimension> dimensionFileToDimensionMapper = new IMapper<File, Dimension>() {
    public Dimension map(File dimensionFile) {
      File imageFile = new File(FileIO.dirname(dimensionFile), FileIO.basename(dimensionFile, ".dim"));
      try{
      BufferedImage bimg = ImageUtils.loadBufferedImage(imageFile);
      return new Dimension(bimg.getWidth(), bimg.getHeight());
      }
      catch (IOException e){ return new Dimension(0, 0); }
    };
  };
  
  /**
   * The ".dim2" suffix keeps these files apart from the ".dim" files written by the disk demo, for
   * example a.png.dim2 versus a.png.dim.
   */
  public static IMapper<File, File> imageFileToDimensionFileMapper = new IMapper<File, File>(){
    public File map(File imageFile) { return new File(imageFile+".dim2"); }
    };

  public static void simpleDataCacheDemo(File imageRootDir) {
    List<File> imageFiles = FileIO.findFiles(imageRootDir, ImageUtils.loadableImageFileFilter, false);
    // On a miss the cache computes and stores the value. The second round therefore finds entries
    // by scanning the stored list, unless the garbage collector has cleared them.
    DataCache<File, Dimension> memoryImageCache = DataCache.createMemoryCache(imageFileToDimensionMapper);
    
    StopWatch.reset();
    
    for (File f: imageFiles) {
      System.out.println(memoryImageCache.get(f));
    }

    StopWatch.printTimeToErr("First round took ");

        
    StopWatch.reset();

    for (File f: imageFiles) {
      System.out.println(memoryImageCache.get(f));
    }

    StopWatch.printTimeToErr("Second round took ");
  }
  
  public static void diskDataCacheDemo(File imageRootDir) {
    List<File> imageFiles = FileIO.findFiles(imageRootDir, ImageUtils.loadableImageFileFilter, false);
    // find deserializes the key file, and a miss computes the value from the image and writes that
    // file. The files outlive the run, so a later run can hit even in its first round.
    DiskDataCache<Dimension> diskCache = DiskDataCache.createDiskCache(dimensionFileToDimensionMapper);
    System.err.println("This time the data to be cached (image dimensions) will be written out to disk");
    
    StopWatch.reset();
    
    for (File f: imageFiles) {
      File dimensionFile = new File(f + ".dim");
      System.out.println(diskCache.get(dimensionFile));
    }

    StopWatch.printTimeToErr("First round took ");

    StopWatch.reset();

    for (File f: imageFiles) {
      File dimensionFile = new File(f + ".dim");
      System.out.println(diskCache.get(dimensionFile));
    }

    StopWatch.printTimeToErr("Second round took ");
  
  }

  public static void diskBackedCacheDemo(File imageRootDir) {
    List<File> imageFiles = FileIO.findFiles(imageRootDir, ImageUtils.loadableImageFileFilter, false);
    
    System.err.println("This time the data to be cached (scale images) will be served from a memory cache,");
    System.err.println("but will be backed up by a disk caching.");
    // Lookup order is memory, then the .dim2 file, then loading the image. A computed value is
    // written to both the file and memory.
    DataCache<File, Dimension> diskBackedCache = BackedDataCache.diskBackedDataCache(imageFileToDimensionMapper, 
        imageFileToDimensionFileMapper);
    
    StopWatch.reset();
    
    for (File f: imageFiles) {
      System.out.println(diskBackedCache.get(f));
    }

    StopWatch.printTimeToErr("First round took ");

    StopWatch.reset();

    for (File f: imageFiles) {
      System.out.println(diskBackedCache.get(f));
    }

    StopWatch.printTimeToErr("Second round took ");
  
  }


  public static void main(String[] args) {
    
    File imageRootDir = new File(args.length > 0 ? args[0] : "/project/pda/data/AnnoDetect/sample-handwritten");
    simpleDataCacheDemo(imageRootDir); 
        
    diskDataCacheDemo(imageRootDir);

    diskBackedCacheDemo(imageRootDir);
 
    // The second call builds a new cache with empty memory. Its first round therefore reads the
    // .dim2 files written by the previous call instead of loading the images.
    diskBackedCacheDemo(imageRootDir);

 
  }
  
}
