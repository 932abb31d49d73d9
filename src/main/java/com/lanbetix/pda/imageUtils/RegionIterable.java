package com.lanbetix.pda.imageUtils;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields rectangular search windows: y varies fastest, then x, then aspect, then scale. The height
 * is the scale and the width is scale*aspect. Scale and aspect limits are inclusive.
 */
public class RegionIterable implements Iterable<IImageRegion>
{
	/**
	 * How many "pixels" to make width/height stepping between search regions.
	 */
	public static final int DEFAULT_TRANSLATION_INCREMENT = 10;
	/**
	 * Min scale and max scale
	 */
	public static final int DEFAULT_SIZE_MIN = 20, DEFAULT_SIZE_MAX = 20;

	/**
	 * Width/height variations
	 */
	public static final float DEFAULT_ASPECT_MIN = 1.0f, DEFAULT_ASPECT_MAX = 1.0f, DEFAULT_ASPECT_INCREMENT = .2f;

	/**
	 * These fixed steps are used only when either translate fraction is zero or less. Both
	 * fractions default to 0.5, so setTranslateFixed alone does not change the stepping.
	 */
	public int m_minX = 0, m_stepX = DEFAULT_TRANSLATION_INCREMENT, m_maxX = 0;
	public int m_minY = 0, m_stepY = DEFAULT_TRANSLATION_INCREMENT, m_maxY = 0;
	/**
	 * A step of -1 means the step is derived from m_numScaleSteps. The setters keep exactly one of
	 * the two positive.
	 */
	public int m_minscale = DEFAULT_SIZE_MIN, m_stepscale = -1, m_maxscale = DEFAULT_SIZE_MAX;
	public int m_margin = 0;
	public float m_minAspect = DEFAULT_ASPECT_MIN, m_stepAspect = -1, m_maxAspect = DEFAULT_ASPECT_MAX;
	public String m_imageName;
	public int m_numScaleSteps=1, m_numAspectSteps=1;
	public float m_translateFractionX = 0.5f, m_translateFractionY = 0.5f;

	public RegionIterable()
	{
		// A 0x0 image gives an empty search area until setImage is called with real dimensions.
		setImage("UnknownImageName", 0, 0);
	}
	public void setImage(String imageName, int imageWidth, int imageHeight)
	{
		m_imageName = imageName;
		m_minX = Math.max(m_margin, 0);
		m_minY = Math.max(m_margin, 0);
		// setMargin never stores a negative margin, so this is imageWidth - margin. Call setMargin
		// before setImage, because the margin is only read here.
		m_maxX = Math.min(imageWidth, imageWidth - m_margin);
		m_maxY = Math.min(imageHeight, imageHeight - m_margin);
	}
	/**
	 * Look in a subrectangle of the whole image
	 * @param imageName reference to an image
	 * @param area rectangle inside the image, must be inside the image itself......
	 */
	public void setImage(String imageName, Rectangle area)
	{
		m_imageName = imageName;
		m_minX = area.x;
		m_minY = area.y;
		// The area ignores m_margin and is not clipped to the image.
		m_maxX = area.x + area.width;
		m_maxY = area.y + area.height;
	}
	public void setMargin(int margin)
	{
		if (margin<0)
			m_margin = 0;
		else
			m_margin = margin;
	}
	/** Average number of scale steps between smallest and largest image width, altering scale only */
	public void setNumScaleSteps(int n)
	{
		if (n>0)
		{
			m_numScaleSteps = n; 
			m_stepscale = -1;
		}
	}
	public void setScaleSteps(int stepSize)
	{
		if (stepSize>0)
		{
			m_numScaleSteps = -1;
			m_stepscale = stepSize; 
		}
	}
	/** Fixed aspect step size, altering aspect ratio only */
	public void setAspectSteps(float stepSize)
	{
		if (stepSize>0)
		{
			m_stepAspect = stepSize;
			m_numAspectSteps = -1;
		}
	}
	public void setNumAspectSteps(int n)
	{
		if (n>0)
		{
			m_numAspectSteps = n; 
			m_stepAspect = -1;
		}
	}
	public void setScaleSteps(float stepSize)
	{
		if (stepSize>0)
		{
			m_numAspectSteps = -1;
			m_stepAspect = stepSize;
		}
	}
	public void setAspectLimits(float min, float max)
	{
		m_minAspect = min;
		m_maxAspect = max;
	}
	public void setScaleLimits(int min, int max)
	{
		m_minscale = min;
		m_maxscale = max;
	}
	/**
	 * Move in steps which are proportional to the square's size itself
	 * @param fractionx new x-size is multiplied by this to compute the horizontal translation step size
	 * @param fractiony new y-size is multiplied by this to compute the vertical translation step size.
	 */
	public void setTranslateByFractionOfScale(float fractionx, float fractiony)
	{
		m_translateFractionX = fractionx;
		m_translateFractionY = fractiony;
	}
	public void setTranslateFixed(int stepX, int stepY)
	{
		m_stepX = stepX;
		m_stepY = stepY;
	}
	
	public Iterator<IImageRegion> iterator()
	{
		// set defaults
		int stepScale;
		// Integer division. For scale limits 40..60 with one step, the step is 20, giving scales
		// 40 and 60. The default 20..20 gives 0, which is then raised to 1.
		if (m_numScaleSteps>0)
			stepScale = (m_maxscale - m_minscale)/m_numScaleSteps; 
		else 
			stepScale = m_stepscale;
		
		if (stepScale<1)
			stepScale = 1;
		
		float stepAspect;
		if (m_numAspectSteps>0)
			stepAspect = (m_maxAspect - m_minAspect)/m_numAspectSteps; 
		else 
			stepAspect = m_stepAspect;
		
		// With equal aspect limits the derived step is 0, which would never pass max. Using
		// range+1 gives exactly one aspect: for 1.0..1.0 the step is 1.0, and the next aspect,
		// 2.0, ends the pass.
		if (stepAspect==0.0f)
			stepAspect = (m_maxAspect - m_minAspect) +1.0f;
		
		// Fraction stepping wins whenever both fractions are positive.
		if (m_translateFractionX>0.0f && m_translateFractionY>0.0f)
		{
			return new RegionIteratorScaledSkip(m_imageName, m_minX, m_maxX , m_minY, m_maxY, m_minscale, stepScale, m_maxscale, m_minAspect, stepAspect, m_maxAspect, m_translateFractionX, m_translateFractionY);
		}
		
		return new RegionIterator(m_imageName, m_minX, m_stepX, m_maxX , m_minY, m_stepY, m_maxY, m_minscale, stepScale, m_maxscale, m_minAspect, stepAspect, m_maxAspect);
	}

	/**
	 * iterate over an image's pixels, moving the entire x-y rectangle of each scale + aspect ration across the image, in fixed pixel steps
	 */
	public static class RegionIterator implements Iterator<IImageRegion>
	{
		private int m_minX, m_stepX, m_maxX , m_minY, m_stepY, m_maxY, m_minscale, m_stepscale, m_maxscale;
		private float m_minAspect, m_stepAspect, m_maxAspect;
		private String m_imageName;
		
		private int m_x, m_y, m_scale;
		private float m_aspect, m_width; // derived
		private boolean m_hasNext;
		
		public RegionIterator(String name, int minx, int stepx, int maxx, int miny, int stepy, int maxy, int minscale, int stepscale, int maxscale, float minaspect, float stepaspect, float maxaspect)
		{
			m_imageName = name;
			
			m_minX = minx;
			m_stepX = stepx;
			m_maxX = maxx;
			m_minY = miny;
			m_stepY = stepy;
			m_maxY = maxy;
			m_minscale = minscale;
			m_stepscale = stepscale;
			m_maxscale = maxscale;
			m_minAspect = minaspect;
			m_stepAspect = stepaspect;
			m_maxAspect = maxaspect;
			
			m_x = m_minX;
			m_y = m_minY;
			m_scale = m_minscale;
			m_aspect = m_minAspect;
			m_width = m_scale * m_aspect;
			
			// compute may change some of these values, so we tweak it ahead of time
			m_y-= m_stepY;
			m_hasNext = true;
			
			// The pre-decrement of m_y is undone here, so the first region sits at (minX, minY).
			computeNext();
		}
		
		public boolean hasNext()
		{
			return m_hasNext;
		}
		public IImageRegion next()
		{
			if (!m_hasNext)
				throw new NoSuchElementException();
			
			// The region is captured before advancing, so hasNext always reflects the region that
			// the following next() will return.
			ImageRegion result = new ImageRegion(m_x, m_y, m_scale, m_aspect, m_imageName);
			
			computeNext();
			
			return result;
		}
		
		// update to the next value
		protected void computeNext()
		{
			if (!m_hasNext)
				return;
			
			m_y+=m_stepY;
			
			// Height is m_scale, width is m_width. When y overflows, the column moves on; when x
			// overflows, the aspect moves on.
			while (m_hasNext && (m_y + m_scale > m_maxY || m_x + m_width > m_maxX))
			{
				m_y = m_minY;
				
				m_x += m_stepX;
				if (m_x + m_width > m_maxX)
				{
					m_x = m_minX;
					
					m_aspect += m_stepAspect;
					m_width = m_scale*m_aspect;
					// The aspect rolls back to its minimum only after it passes max, so max itself
					// is still visited.
					if (m_aspect> m_maxAspect)
					{
						m_aspect = m_minAspect;
						m_scale += m_stepscale;
						m_width = m_scale*m_aspect;
						if (m_scale> m_maxscale)
						{
							// A scale beyond m_maxscale is never returned.
							m_hasNext = false;
						}
					}
				}
			}
		}
		public void remove()
		{
			throw new UnsupportedOperationException("Nothing to remove really");
		}
	}
	
	/**
	 * iterate regions on the image,
	 * supports translating a different amount per scale and aspect change
	 */
	public static class RegionIteratorScaledSkip implements Iterator<IImageRegion>
	{
		private int m_minX, m_stepX, m_maxX , m_minY, m_stepY, m_maxY, m_minscale, m_stepscale, m_maxscale;
		private float m_minAspect, m_stepAspect, m_maxAspect;
		private String m_imageName;
		
		private int m_x, m_y, m_scale;
		private float m_aspect, m_width; // derived
		private float m_translationFracX, m_translationFracY;
		private boolean m_hasNext;
		
		public RegionIteratorScaledSkip(String name, int minx, int maxx, int miny, int maxy, int minscale, int stepscale, int maxscale, float minaspect, float stepaspect, float maxaspect, float translationFractionX, float translationFractionY)
		{
			m_imageName = name;
			
			m_minX = minx;
			m_maxX = maxx;
			m_minY = miny;
			m_maxY = maxy;
			m_minscale = minscale;
			m_stepscale = stepscale;
			m_maxscale = maxscale;
			m_minAspect = minaspect;
			m_stepAspect = stepaspect;
			m_maxAspect = maxaspect;
			
			m_x = m_minX;
			m_y = m_minY;
			m_scale = m_minscale;
			m_aspect = m_minAspect;
			m_width = m_scale * m_aspect;
			m_translationFracX = translationFractionX;
			m_translationFracY = translationFractionY;
			
			// The step is a fraction of the current window size, truncated and at least 1. Scale
			// 20, aspect 1.0 and fraction 0.5 give 10 pixels.
			m_stepX = Math.max(1, (int)(m_width * m_translationFracX));
			m_stepY = Math.max(1,(int)(m_scale * m_translationFracY));
			
			// compute may change some of these values, so we tweak it ahead of time
			m_y-= m_stepY;
			m_hasNext = true;
			
			computeNext();
		}
		
		public boolean hasNext()
		{
			return m_hasNext;
		}
		public IImageRegion next()
		{
			if (!m_hasNext)
				throw new NoSuchElementException();
			
			ImageRegion result = new ImageRegion(m_x, m_y, m_scale, m_aspect, m_imageName);
			
			computeNext();
			
			return result;
		}
		
		// update to the next value
		protected void computeNext()
		{
			if (!m_hasNext)
				return;
			
			m_y+=m_stepY;
			
			while (m_hasNext && (m_y + m_scale > m_maxY || m_x + m_width > m_maxX))
			{
				m_y = m_minY;
				
				m_x += m_stepX;
				
				if (m_x + m_width > m_maxX)
				{
					m_x = m_minX;
					
					m_aspect += m_stepAspect;
					m_width = m_scale*m_aspect;
					
					// new skip size for each x and y step
					m_stepX = Math.max(1, (int)(m_width * m_translationFracX));
					// Steps follow the new aspect. If the aspect has passed max, they are
					// recomputed below for the new scale.
					m_stepY = Math.max(1,(int)(m_scale * m_translationFracY));
					
					if (m_aspect> m_maxAspect)
					{
						m_aspect = m_minAspect;
						m_scale += m_stepscale;
						m_width = m_scale*m_aspect;
						
						// new skip size for each scale step
						m_stepX = Math.max(1, (int)(m_width * m_translationFracX));
						m_stepY = Math.max(1,(int)(m_scale * m_translationFracY));
						
						if (m_scale> m_maxscale)
						{
							m_hasNext = false;
						}
					}
				}
			}
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException("Nothing to remove really");
		}
	}
	
	
	// very simple test
	public static void main(String[] args)
	{
		RegionIterable ri = new RegionIterable();

		ri.setImage("abcd", 100, 100);
		
		ri.setScaleLimits(40, 60);
		
		for (IImageRegion r: ri)
		{
			System.out.println(((ImageRegion)r).toString());
		}
	}
}
