package com.lanbetix.pda.imageUtils;

import com.lanbetix.numerics.RangeEstimator;
import com.lanbetix.pda.CollectionUtils.IMapper;

import java.io.Serializable;
import java.util.Scanner;

/**
 * Represents a single rectangular region in an image.  Offers view and edit
 * of string representation.
 * 
 *
 */
public class ImageRegion implements IImageRegion,Serializable,Cloneable{
	
	/**
	 * Keep this fixed so previously serialized regions still deserialize.
	 */
	private static final long serialVersionUID = -2754822396807626141L;

	public ImageRegion(int x,int y,int width,int height,String imageName)
	{
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_imageIdentifier = imageName;
	}
	
	/**
	 * The height is the scale and the width is scale * aspect.
	 */
	public ImageRegion(int x,int y,int scale,float aspect,String imageName){
		// The width is truncated, not rounded: scale 10 with aspect 1.25 gives width 12.
		this(x,y,(int)(scale*aspect),scale,imageName);
	}
	
	/**
	 * Even though this spec supports orientation for an image,
	 * this implementation currently does not.
	 */
	public ImageRegion(int x,int y,float scale,float aspect,float orientation,String imageName){
		// The scale is rounded to the nearest int, 9.6 becoming 10, and the orientation is
		// dropped.
		this(x,y,(int)(scale+0.5f),aspect,imageName);
	}
	
	private String m_imageIdentifier;
	private int m_x,m_y,m_width,m_height;
	
	public float getAspect()
	{
		// Float division, so a zero height gives Infinity or NaN rather than an exception.
		return m_width/(float)m_height;
	}
	
	public String getImageIdentifier()
	{
		return m_imageIdentifier;
	}
	
	public float getOrientation()
	{
		return 0f;
	}

	public float getScale()
	{
		// The scale is the height itself, matching the scale-and-aspect constructor.
		return m_height;
	}
	
	public int getX(){
		return m_x;
	}
	
	public int getY(){
		return m_y;
	}
	
	/**
	 * @param filename sets the image (path) 
	 */
	public void setImageIdentifier(String filename)
	{
		m_imageIdentifier = filename;
	}
	
	/**
	 * @param x sets the X coordinate of the region.
	 */
	public void setX(int x)
	{
		m_x = x;
	}
	
	/**
	 * @param y sets the Y coordinate of the region.
	 */
	public void setY(int y)
	{
		m_y = y;
	}
	
	public int getWidth()
	{
		return m_width;
	}
	
	public int getHeight()
	{
		return m_height;
	}
	
	public String toString(){
		// Brackets and a trailing newline are added, so this text is not LineReader input.
		return "["+LineWriter.map(this)+"]\n";
	}

	/**
	 * This mapper assumes a space delimited, string format of a ImageRegion.
	 */
	public static final IMapper<String,ImageRegion> LineReader = new IMapper<String,ImageRegion>(){
		public ImageRegion map(String line)
		{
			Scanner scanner = new Scanner(line);
			// Same delimiters as ImageLocation.LineReader. Five fields are required, else the
			// Scanner throws.
			scanner.useDelimiter("\\s*#\\s*|\\s+");
			// format:  filename x y width height
			String currentFilename = scanner.next();
			int x = scanner.nextInt();
			int y = scanner.nextInt();
			int width=scanner.nextInt();
			int height=scanner.nextInt();
			scanner.close();
			
			ImageRegion region = new ImageRegion(x,y,width,height,currentFilename);
			return region;
		}
	};


	/**
	 * Generates a String representation of the ImageRegion, space delimited,
	 * suitable to be read by {@link ImageRegion#LineReader}.
	 */
	public static final IMapper<ImageRegion,String> LineWriter = new IMapper<ImageRegion,String>(){
		public String map(ImageRegion ir)
		{
			// format:  filename x y width height
			String delim = " ";
			StringBuilder sb = new StringBuilder(1024);
			// Field order must stay in step with LineReader.
			sb.append(ir.m_imageIdentifier);
			sb.append(" ").append(ir.m_x);
			sb.append(" ").append(ir.m_y);
			sb.append(" ").append(ir.m_width);
			sb.append(" ").append(ir.m_height);
			return sb.toString();
		}
	};
	
    /**
     * Public mutable estimators, filled by estimateSizeRange.
     */
    public static class RegionRangeEstimator
    {
        public RangeEstimator heightRange = new RangeEstimator();
        public RangeEstimator aspectRange = new RangeEstimator();
        public RangeEstimator xRange = new RangeEstimator();
        public RangeEstimator yRange = new RangeEstimator();
    }
    
    /**
     * Scans an iterator of IImageRegions and constructs a new, sometimes useful
     * wrapper object with 4 RangeEstimators, estimating the extrema for Height,
     * Aspect, X and Y coordinates of the IImageRegions supplied.
     * @param itr
     * @return
     */
    public static RegionRangeEstimator estimateSizeRange(Iterable<IImageRegion> itr)
    {
        // An empty iterable returns estimators that have had nothing added.
        RegionRangeEstimator rre = new RegionRangeEstimator();
        for(IImageRegion ir:itr)
        {
            // getScale is the height for ImageRegion, hence heightRange.
            rre.heightRange.add(ir.getScale());
            rre.aspectRange.add(ir.getAspect());
            rre.xRange.add(ir.getX());
            rre.yRange.add(ir.getY());
        }
        return rre;
    }
    
    public ImageRegion clone() throws CloneNotSupportedException
    {
    	// A shallow copy is enough, since the fields are ints and a String.
    	return (ImageRegion) super.clone();
    }
}
