package com.lanbetix.pda.imageUtils;

import com.lanbetix.pda.CollectionUtils.EquivalenceMap;
import com.lanbetix.pda.util.StopWatch;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

/**
 * Static methods to create Connected Components from BufferedImages.
 * 
 *
 */
public class ConnectedComponents
{
    /**
     * Decides per packed RGB pixel whether it belongs to a component.
     */
    public static interface IPixelBinarizer
    {
        public boolean isForeGround(int rgb);
    }
    
    /**
     * An IPixelBinarizer that treats white as transparent
     */
    public static IPixelBinarizer WhiteIsBackgroundBinarizer = new IPixelBinarizer() {public boolean isForeGround(int rgb){ return ((rgb&0xFFFFFF)!=0xFFFFFF);}};
    
    /**
     * Create a 1,0 representation of a Buffered Image,
     * using the provided conversion function.
     * 
     * @param bimg
     * @param pixelClassifier a function that determines which pixels are foreground.
     * @return a MatrixInt2D with the same width/height as the provided BufferedImage,
     * 
     * 
     */
    
    public static MatrixInt2D binarizeByPixelValue(BufferedImage bimg,IPixelBinarizer pixelClassifier)
    {     
        int width = bimg.getWidth();
        int height = bimg.getHeight();
        // getRGB returns one packed ARGB int per pixel in row-major order, and the array is reused
        // for the 1/0 result.
        int[] data = bimg.getRGB(0, 0, width, height, null, 0, width);
        // convert to 1=foreground, 0 = background
        for(int i=data.length;--i>=0;)
        {
            data[i] = pixelClassifier.isForeGround(data[i]) ? 1:0;
        }
        return new MatrixInt2D(width, height,data);
    }
    
    public static MatrixInt2D find4ConnectedComponents(BufferedImage bimg,IPixelBinarizer pixelClassifier)
	{
		return find4ConnectedComponents(binarizeByPixelValue(bimg, pixelClassifier));
	}

	/**
	 * Finds all the 8-Connected components in a BufferedImage
	 *
	 * @param bimg a BufferedImage to label with 8-Connectivity
	 * @param pixelClassifier a IPixelBinarizer that determines which pixels should
	 * be considered foreground in the image.
	 * @return a MatrixInt2D with the same dimensions as bimg containing integers which
	 * identify the connected component this pixel belongs to.
	 */
	public static MatrixInt2D find8ConnectedComponents(BufferedImage bimg,IPixelBinarizer pixelClassifier)
	{	
		return find8ConnectedComponents(binarizeByPixelValue(bimg, pixelClassifier));
	}

	/**
	 * Returns the number of connected components from a MatrixInt2D which
	 * has previously run through the find4ConnectedComponents or find8ConnectedComponents static
	 * methods.
	 *
	 * @param connCompMatrix
	 * @return the number of distinct non-background labels in the MatrixInt2D.
	 */
	public static int findNumConnecetedComponents(MatrixInt2D connCompMatrix)
	{
		// Each distinct label in the matrix is counted once.
		HashSet<Integer> indexSet = new HashSet<Integer>();
		for(int n:connCompMatrix.getData())
		{
			indexSet.add(n);
		}
		// The background label 0 is dropped, if present.
		indexSet.remove(0);
		return indexSet.size();
	}

	/**
	 * Finds all the 8-Connected components in a MatrixInt2D
	 *
	 * @param image_backGroundIsZero an NxM MatrixInt2D to label with 8-Connectivity
	 * @return a MatrixInt2D with the same dimensions as image_backGroundIsZero containing integers which
	 * identify the connected component this pixel belongs to.
	 */
	public static MatrixInt2D find8ConnectedComponents(MatrixInt2D image_backGroundIsZero)
	{
		// Only forward neighbours are listed, in row-major order: right, below-left, below and
		// below-right. For width 10, pixel 25 checks 26, 34, 35 and 36. Linking is symmetric, so
		// the backward half is not needed.
		int width = image_backGroundIsZero.getWidth();
		return findConnectedComponents(image_backGroundIsZero,new int[]{1,width-1,width,width+1});
	}

	/**
	 * Finds all the 4-Connected components in a MatrixInt2D
	 *
	 * @param image_backgrounIsZero an NxM MatrixInt2D to label with 4-Connectivity
	 * @return a MatrixInt2D with the same dimensions as image_backgrounIsZero containing integers which
	 * identify the connected component this pixel belongs to.
	 */
	public static MatrixInt2D find4ConnectedComponents(MatrixInt2D image_backgrounIsZero)
	{
		// Right and below only; for width 10, pixel 25 checks 26 and 35.
		return findConnectedComponents(image_backgrounIsZero,new int[]{1,image_backgrounIsZero.getWidth()});
	}

	/**
	 * Does the real work of Connected Component Analysis.
	 *
	 * @param image_backgroundIsZero an NxM matrix, to label with the supplied connectivity.
	 * All values of zero are regarded as the background, and are not labeled.
	 * @param neighborhoodOffsets the connectivity to use.  Set of offsets about a position
	 * in the data array that should be considered neighbors.
	 * @return A NxM matrix of integers identifying the connected component region this pixel belongs to.
	 */
	public static MatrixInt2D findConnectedComponents(MatrixInt2D image_backgroundIsZero,int[] neighborhoodOffsets)
	{
		int width = image_backgroundIsZero.getWidth();
		int height = image_backgroundIsZero.getHeight();
		MatrixInt2D result = new MatrixInt2D(width,height);
		EquivalenceMap<Integer> eqMap = new EquivalenceMap<Integer>();
		// Provisional labels start at 1 because 0 marks background in the output.
		int currentIndex = 1;
		int[] in = image_backgroundIsZero.getData();
		int[] out = result.getData();
		int maxj = out.length;
		// The scan runs from the last index down. A forward neighbour i+offset has a higher index
		// and has already been scanned, so any label it holds gets merged with this pixel's label.
		for(int i=maxj;--i>= 0;)
		{
			if(in[i] == 0)
			{
				continue;
			}
			else
			{
				if(out[i]==0) // should always be true...
				{
					eqMap.add(currentIndex);
					out[i] = currentIndex++;
				}
				for(int offset:neighborhoodOffsets)
				{
					int j = i+offset;
					// the bounds check keeps offsets that leave the array from crashing, and the column
					// check keeps them from wrapping round to the other edge of the image
					if(j >= 0 && j<maxj && Math.abs(j % width - i % width) <= 1 && in[j]!=0)
					{
						if(out[j]==0)
						{
							out[j] = out[i];
						}
						else
						{
							eqMap.declareEquivalent(out[j],out[i]);
						}
					}
				}

			}
		}
		// Second pass: every provisional label is replaced through the equivalence map, whose
		// class indices start at 0, so 1 is added to keep them apart from the background zeros.
		eqMap.compressIndices();
		Map<Integer,Integer> ccIndexMap = eqMap.getEquivalenceClassesAsObjectToIndexMap();
		for(int j=maxj;--j>=0;)
		{
			if(out[j] != 0)
			{
				out[j] = ccIndexMap.get(out[j]) + 1;
			}
		}

		return result;
	}

	/**
	 * Timing loop over 20 runs that compares 8- and 4-connected counts on the same binary image.
	 */
	public static void main(String[] args) throws IOException
	{
		{
			for(int i=1;i<=20;i++)
			{
				BufferedImage bimg = ImageUtils.sampleBWImage();
				MatrixInt2D binary = binarizeByPixelValue(bimg,WhiteIsBackgroundBinarizer);
				StopWatch.reset();
				int n8 = findNumConnecetedComponents(find8ConnectedComponents(binary));
				StopWatch.printTimeToErr();
				int n4 = findNumConnecetedComponents(find4ConnectedComponents(binary));
				StopWatch.printTimeToErr();
				System.out.println(String.format("%7d 8-connected components,%7d 4-connected components",n8,n4));
			}
		}
	}
}
