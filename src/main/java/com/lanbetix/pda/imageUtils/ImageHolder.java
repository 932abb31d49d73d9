package com.lanbetix.pda.imageUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a somewhat lazy way to load a tile image, released back to system
 * resources when it's no longer in use
 * 
 * 
 */
public class ImageHolder
{
	public File file;
	public BufferedImage m_image;
	public static final String IMAGE = "IMAGE";
	public static final String WIDTH = "WIDTH";
	public static final String HEIGHT = "HEIGHT";
	public static final String TYPE = "TYPE";
	
	protected Map<String,Object> m_infoMap;
	
	/**
	 * The image is loaded from f on first getImage call.
	 */
	public ImageHolder(File f)
	{
		this(f,null);
	}
	
	/**
	 * With no file, only the given image can be returned.
	 */
	public ImageHolder(BufferedImage img)
	{
		this(null,img);
	}
	
	public ImageHolder(File f,BufferedImage img)
	{
		file = f;
		m_image = img;
		m_infoMap = new HashMap<String,Object>();
	}
	
	/**
	 * An image passed to the constructor is held strongly and always wins. An image loaded from
	 * file is held only through a SoftReference, so memory pressure may clear it, and the next
	 * call then reloads it from file.
	 */
	public BufferedImage getImage()
	{
		BufferedImage bimg = m_image;
		if(bimg == null)
		{
			Object cached = m_infoMap.get(IMAGE);
			// a loaded image is cached through a SoftReference
			if(cached instanceof SoftReference)
			{
				bimg = (BufferedImage) ((SoftReference<?>) cached).get();
			}
			else
			{
				// Covers a plain BufferedImage stored under IMAGE through put.
				bimg = (BufferedImage) cached;
			}
		}
		if(bimg == null)
		{
			try
			{
				bimg = ImageUtils.loadBufferedImage(file);
				m_infoMap.put(IMAGE, new SoftReference<BufferedImage>(bimg));
				// now put these in the map, for fast access and post-load examination:
				m_infoMap.put(WIDTH, bimg.getWidth());
				m_infoMap.put(HEIGHT, bimg.getHeight());
				m_infoMap.put(TYPE, bimg.getType());
			} catch (IOException e)
			{
				// The IOException is wrapped, so callers see an unchecked exception.
				throw new RuntimeException(e);
			}

		}
		return bimg;
	}
	
	public void put(String key,Object o){
		m_infoMap.put(key,o);
	}
	
	public Object get(String key){
		return m_infoMap.get(key);
	}
	
	public int getWidth(){
		// Values stored under WIDTH or HEIGHT must be Integer, or this cast throws.
		Integer w = (Integer)m_infoMap.get(WIDTH);
		if(w==null){
			w = getImage().getWidth();
		}
		return w;
	}
	
	public int getHeight(){
		Integer w = (Integer)m_infoMap.get(HEIGHT);
		if(w==null){
			w = getImage().getHeight();
		}
		return w;
	}
}
