package galvivia.edge;

import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Point;

/**
* This class implement auxilia data structure required by
* gradient edge detection (e.g. Canny edge detection)
*/
public class BgEdge
{
   /**
    * Points are interleaved x, y pairs: point i is at edge_[2i] and edge_[2i+1]. nPoints_ counts
    * pairs.
    */
   public int[] edge_ = null;
   public int nPoints_ = 0;
   
   double[] grad_ = null;
   char[] mark_ = null;
   boolean isGradSet_ = false, isMarkSet_ = false;
   
   static double PI = 3.1415926535;
   
   /** 
   * (dx, dy) offsets of the 8 neighbours around a pixel
   */
   static int gNb8[][] = {
	   { 1, 1 },{ 1, -1 },{ 1, 0 },{ 0, 1 },
					    { 0,-1 },{-1,-1 },{-1, 0 },{-1, 1 }};

   public BgEdge() {}
   public CurveArray convertToCurveArray() {
   	Point point_array[] = new Point[nPoints_];
	int i;
	for( i=0; i<nPoints_; i++ )
	{
		Point point = new Point( edge_[i*2], edge_[i*2+1] );
		point_array[i] = point;
	}
	return new CurveArray( point_array, 2 );
   }
   
   /**
   * Set points to the edge list. It need to copy data
   */
   public void SetPoints( float[] points, int npoints  )
   {
   	if( nPoints_>0 )
		edge_ = null;
	nPoints_ = npoints;
	// points must hold at least 2*npoints values.
	edge_ = new int[npoints*2];
	int i;
	// Float coordinates are truncated toward zero by the cast.
	for( i=0; i<npoints*2; i++ ) edge_[i] = (int)points[i];
   }
   
   /**
   * Set points to the edge list. It need to copy data
   */
   public void SetPoints( int[] points, int npoints  )
   {
   	if( nPoints_>0 )
		edge_ = null;
	nPoints_ = npoints;
	edge_ = new int[npoints*2];
	int i;
	for( i=0; i<npoints*2; i++ ) edge_[i] = points[i];
   }
   
   /**
   * Build grad_ array and set data. The gradient of each edge point is
   * summed with the gradients of its neighbours marked as edge points.
   * It need to copy data
   * @param grx: gradient of x direction
   * @param gry: gradient of y direction
   * @param mark: marked image (1 for edge point, 0 for non-edge point
   * @param ncol: number of columns
   */
   public void SetGradient( float grx[], float gry[],
   		float mark[], int ncol )
   {
   	if( isGradSet_ && nPoints_ > 0 )
		grad_ = null;
	grad_ = new double[nPoints_];
	isGradSet_ = true;
	
	int i = 0, j;
	for( int ii=0;  ii<2*nPoints_; ii=ii+2, i++ )
	{
		// Pixel (x, y) is at y*ncol + x in the row-major grx, gry and mark arrays.
		double gx = (double)grx[edge_[ii+1]*ncol+edge_[ii]];
		double gy = (double)gry[edge_[ii+1]*ncol+edge_[ii]];
		
		for( j=0; j<8; j++ )
		{
			// Neighbours are read without bounds checks, so every edge point must be at least one
			// pixel in from the image border.
			if( mark[( edge_[ii+1]+gNb8[j][1] )*ncol + 
				gNb8[j][0]+edge_[ii] ]==(float)1.0 )
			{
				gx += (double)grx[(edge_[ii+1]+gNb8[j][1])*ncol
					+ gNb8[j][0] + edge_[ii]];
				gy += (double)gry[(edge_[ii+1]+gNb8[j][1])*ncol
					+ gNb8[j][0] + edge_[ii]];
			}
		}
		double alpha = Math.atan2( gy, gx );
		// Opposite directions fold together: a summed gradient of (-1, -1) gives -3π/4, stored as
		// π/4 (about 0.785). Results lie in [0, π].
		alpha = ( alpha<0.0 ) ? (alpha+PI):alpha;
		grad_[i] = alpha;
	}
   }
   
   /**
   * Clear all the markline in the last process
   */
   void clearMark()
   {
   	// Fresh zeroed array, one mark per edge point.
   	mark_ = new char[nPoints_];
	isMarkSet_ = true;
   }
}
