package com.lanbetix.pda.imageUtils;

import com.lanbetix.pda.cacheUtils.DataCache;
import com.lanbetix.pda.util.RunLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * A very simple cache implementing a DataCache<File,BufferedImage>,
 * that loads the entire image from disk.
 * 
 *
 */
public class BufferedImageCache extends DataCache<File,BufferedImage>
{
    /**
     * Constructors hand the size choice to DataCache unchanged.
     */
    public BufferedImageCache()
    {
        super();
    }

    public BufferedImageCache(int size)
    {
        super(size);
    }

    /**
     * Loads the image from the given file, logging and returning null on failure.
     */
    public BufferedImage computeEntry(File file)
    {
        // Only IOException is caught; any other exception from loading still reaches the caller.
        try
        {
            return ImageUtils.loadBufferedImage(file);
        } catch (IOException e)
        {
            RunLog.addLog(e.getMessage());
            // A null result is returned in place of an image, so callers must check for it.
            return null;
        }
        
    }
}
