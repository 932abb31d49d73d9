package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map.Entry;

/**
 * Static helpers that fit and apply 2-D transforms between point sets paired by index. Matrix
 * layouts are told apart only by their shape: 4x1 holds (dx, dy, a, b) for isogonal fits, 3x2 has
 * rows (tx, ty), (a, c), (b, d), and 3x3 works on column vectors (x, y, 1). The static settings
 * are shared by every caller.
 */
public final class Transforms
{
	////////////////////////////////////////////////////////////////////////
	////////////////////////  CONSTANTS ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	/** Minimum distance between the two points of a pair for a two-pair transform estimate to be computed */
	public static float ms_close_distance_for_transform_estimate = 2.0f;
	/** This is a value indicating the transform involving the matrix could not be computed
	    in a traditional manner */
	public static final float INVALID_VALUE = 1000.0f;
	/**
	 * Changes the threshold for all later two-pair estimates that test closeness, for every
	 * caller.
	 */
	static public void setCloseDistanceForTransformEstimate(float val) {
		ms_close_distance_for_transform_estimate = val;
	}

	
	////////////////////////////////////////////////////////////////////////
	////////////////////////  NON LINEAR EQUATION SOLUTIONS ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	/** Method to compute a 4-parameter 2-D affine transform using two point pairs.  The two points are assumed
	 *  to belong to different collections, and thus have a translation equal to the centroid differences. The rotation is arctan between the two lines and the scale is the ratio between their lengths in the observed vs. measured points. The parameters
	 * are returned as a 4 element Float array <p>
	 * W_parameters[0] = dx    translation in x <p>
	 * W_parameters[1] = dy    translation in y <p>
	 * W_parameters[2] = scale_factor <BR> 
	 * W_parameters[3] = rot_theta <BR> 
	 * <br>See constructIsogonalTransformParams() for his format
	 * @param observed_points a list of two observed points
	 * @param reference_points a list of two reference points
	 * @return A 4 element array containing the translation, scale and rotation parameters in an isogonal transformation.
	 */
	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(List<T> observed_points, List<T> reference_points)
	{
		// Only the first two entries of each list are used: more are ignored and fewer throw
		// IndexOutOfBoundsException. The closeness test is off.
		return estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(observed_points.get(0),
				observed_points.get(1), reference_points.get(0), reference_points.get(1), false);
	}

	/** Method to compute a 4-parameter 2-D affine transform using two point pairs.  The two points are assumed
	 *  to belong to different collections, and thus have a translation equal to the centroid differences. The rotation is arctan between the two lines and the scale is the ratio between their lengths in the observed vs. measured points. The parameters
	 * are returned as a 4 element Float array <p>
	 * W_parameters[0] = dx    translation in x <p>
	 * W_parameters[1] = dy    translation in y <p>
	 * W_parameters[2] = scale_factor <BR> 
	 * W_parameters[3] = rot_theta <BR> 
	 * <br>See constructIsogonalTransformParams() for his format
	 * @param observed_points an array of two observed points
	 * @param reference_points an array of two reference points
	 * @return A 4 element array containing the translation, scale and rotation parameters in an isogonal transformation.
	 */
	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(T[] observed_points, T[] reference_points)
	{
		// Only entries 0 and 1 are read; shorter arrays throw ArrayIndexOutOfBoundsException.
		return estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(observed_points[0],
				observed_points[1], reference_points[0], reference_points[1], false);
	}


	/** Method to compute a 4-parameter 2-D affine transform using two point pairs.  The two points are assumed
	 *  to belong to different collections, and thus have a translation equal to the centroid differences. The rotation is arctan between the two lines and the scale is the ratio between their lengths in the observed vs. measured points. The parameters
	 * are returned as a 4 element Float array <p>
	 * W_parameters[0] = dx    translation in x <p>
	 * W_parameters[1] = dy    translation in y <p>
	 * W_parameters[2] = scale_factor <BR> 
	 * W_parameters[3] = rot_theta <BR> 
	 * <br>See constructIsogonalTransformParams() for his format
	 * @param observed_points an array of two observed points
	 * @param reference_points an array of two reference points
	 * @param test_closeness whether the closeness criterion is tested or not
	 * @return A 4 element array containing the translation, scale and rotation parameters in an isogonal transformation.
	 */
	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(T[] observed_points,
			T[] reference_points, boolean test_closeness)
	{
		// Array form that passes test_closeness through.
		return estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(observed_points[0],
				observed_points[1], reference_points[0], reference_points[1], test_closeness);
	}

	
	/** Method to compute a 4-parameter 2-D affine transform using two point pairs.  The two points are assumed
	 *  to belong to different collections, and thus have a translation equal to the centroid differences. The rotation is arctan between the two lines and the scale is the ratio between their lengths in the observed vs. measured points. The parameters
	 * are returned as a 4 element Float array <p>
	 * W_parameters[0] = dx    translation in x <p>
	 * W_parameters[1] = dy    translation in y <p>
	 * W_parameters[2] = scale_factor <BR> 
	 * W_parameters[3] = rot_theta <BR> 
	 * <br>See constructIsogonalTransformParams() for his format
	 * @param p1a observed point 1, pair 1
	 * @param p1b observed point 2, pair 1
	 * @param p2a reference point 1, pair 2
	 * @param p2b reference point 2, pair 2
	 * @return A 4 element array containing the translation, scale and rotation parameters in an isogonal transformation.
	 */
	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(T p1a, T p1b, T p2a, T p2b)
	{
		return estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(p1a, p1b, p2a, p2b, false);
	}

	/** Method to compute a 4-parameter 2-D affine transform using two point pairs.  The two points are assumed
	 *  to belong to different collections, and thus have a translation equal to the centroid differences. The rotation is arctan between the two lines and the scale is the ratio between their lengths in the observed vs. measured points. The parameters
	 * are returned as a 4 element Float array <p>
	 * W_parameters[0] = dx    translation in x <p>
	 * W_parameters[1] = dy    translation in y <p>
	 * W_parameters[2] = scale_factor <BR> 
	 * W_parameters[3] = rot_theta <BR> 
	 * <br>See constructIsogonalTransformParams() for his format
	 * @param p1a observed point 1, pair 1
	 * @param p1b observed point 2, pair 1
	 * @param p2a reference point 1, pair 2
	 * @param p2b reference point 2, pair 2
	 * @param test_closeness whether the closeness criterion is tested or not
	 * @return A 4 element array containing the translation, scale and rotation parameters in an isogonal transformation;
	 *         if the points are too close, the scale is INVALID_VALUE and the rotation is 0.
	 */
	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters_TwoPointPairs(T p1a, T p1b, T p2a, T p2b, boolean test_closeness)
	{
		float[] res= new float[4];
		boolean too_close = false;
		double centroid_obs_x = ( p1a.getXf() + p1b.getXf() )/2.0;
		double centroid_obs_y = ( p1a.getYf() + p1b.getYf() )/2.0;
		double centroid_ref_x = ( p2a.getXf() + p2b.getXf() )/2.0;
		double centroid_ref_y = ( p2a.getYf() + p2b.getYf() )/2.0;
		
		// The translation is the plain centroid difference and does not depend on scale or
		// rotation. Example: an observed centroid of (1,0) and a reference centroid of (10,12)
		// give dx 9 and dy 12.
		double dx = centroid_ref_x - centroid_obs_x;
		double dy = centroid_ref_y - centroid_obs_y;
		
		// The closeness test is opt-in; every overload without a test_closeness parameter passes
		// false.
		if( test_closeness) {
			//check closeness
			float dista = Geometry.twoPointDistance( p1a, p1b );
			float distb = Geometry.twoPointDistance( p2a, p2b );
			//if the points of either pair are too close together, no estimate is made
			if( dista < ms_close_distance_for_transform_estimate || distb < ms_close_distance_for_transform_estimate ) {
				// The comparison is strict, so points exactly
				// ms_close_distance_for_transform_estimate apart are not too close.
				too_close = true;
			}
		}
		
		double dscale;
		double rot;
		// For a too-close pair, dx and dy are still filled, the scale is the INVALID_VALUE
		// sentinel and the rotation is 0. Callers must test res[2] against INVALID_VALUE before
		// using the result.
		if (too_close) {
			dscale = INVALID_VALUE;
			rot = 0f;
		} else {
			// The scale is the reference length over the observed length; observed points 2 apart
			// and reference points 4 apart give 2. Without the closeness test, coincident observed
			// points make the denominator 0 and the scale infinite or NaN.
			dscale = Geometry.twoPointDistance( p2a, p2b ) / Geometry.twoPointDistance( p1a, p1b ); //between ref points / between domain points
			
			//compute line between points and arctan
			double or1 = Fmath.atan2(p1b.getYf() - p1a.getYf(), p1b.getXf() - p1a.getXf() );
			// Both angles take the y and x differences as second minus first. For observed
			// (0,0),(2,0) the first call gets (0, 2); for
			// reference (10,10),(10,14) the second gets (4, 0). rot is their difference folded by
			// Fmath.within_180_Bounds.
			double or2 = Fmath.atan2(p2b.getYf() - p2a.getYf(), p2b.getXf() - p2a.getXf() );
			rot = Fmath.within_180_Bounds( or2 - or1 );
		}
		
		// Values are narrowed to float in the order dx, dy, scale, rotation, the same order
		// constructIsogonalTransformParams uses.
		res[0] = (float)dx;
		res[1] = (float)dy;
		res[2] = (float)dscale;
		res[3] = (float)rot;
		return res;
	}


	/** Method to compute a 4-parameter 2-D affine transform. For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution. Equal number of points must be passed in both lists.
	 * @param observedPoints the points to be transformed
	 * @param referencePoints the points to be transformed into
	 * @return A 4 element array with: 0) dx, 1) dy, 2) scale_factor 3) theta, or null in case it could not be computed.
	 */
	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters( List<T> observedPoints, List<T> referencePoints ){
		// toArray on a null list throws NullPointerException before checkPointsOk can log it.
		// Lists of unequal size reach the check and give null.
		return estimateFourParameterAffineTransformationAndReturnParameters (observedPoints.toArray(new IPoint[observedPoints.size()]),
				referencePoints.toArray(new IPoint[referencePoints.size()]) );
	}
	
	/** Method to compute a 4-parameter 2-D affine transform, with the points measured relative to the given origins. For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution. Equal number of points must be passed in both lists.
	 * @param observedPoints the points to be transformed
	 * @param origin_obs the origin of the observed points
	 * @param referencePoints the points to be transformed into
	 * @param origin_ref the origin of the reference points
	 * @return A 4 element array with: 0) dx, 1) dy, 2) scale_factor 3) theta, or null in case it could not be computed.
	 */

	static public <T extends IPoint> float[] estimateFourParameterAffineTransformationAndReturnParameters( List<T> observedPoints, IPoint origin_obs, List<T> referencePoints, IPoint origin_ref ){
		// null means the points were rejected. A failed solve throws out of this method rather
		// than giving null.
		float[] parameters=null;
		
		Matrix transformation = estimateFourParameterAffineTransformation(observedPoints, origin_obs, referencePoints, origin_ref); 
		if( transformation != null )
			parameters = extractFourParametersFromTransformationMatrix( transformation );
		
		return parameters;
	}

	
	
	/**
	 * Builds two-element arrays for the least-squares path, which with two pairs has four
	 * equations for four unknowns. Here dx and dy are the offset after rotating and scaling about
	 * the origin, not the centroid difference of the two-pair estimate.
	 */
	static public float[] estimateFourParameterAffineTransformationAndReturnParameters ( IPoint observedPoint1, IPoint observedPoint2, IPoint referencePoint1, IPoint referencePoint2 )
	{
		IPoint[] observedPoints = new IPoint[2];
		observedPoints[0] = observedPoint1;
		observedPoints[1] = observedPoint2;
		IPoint[] referencePoints = new IPoint[2]; 
		referencePoints[0] = referencePoint1;
		referencePoints[1] = referencePoint2;
		
		return estimateFourParameterAffineTransformationAndReturnParameters( observedPoints, referencePoints );
	}
	
	
	/** Method to compute a 4-parameter 2-D affine transform. For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution. Equal number of points must be passed in both lists.
	 * @param observedPoints the points to be transformed
	 * @param referencePoints the points to be transformed into
	 * @return A 4 element array with: 0) dx, 1) dy, 2) scale_factor 3) theta, or null in case it could not be computed.
	 */
	static public float[] estimateFourParameterAffineTransformationAndReturnParameters( IPoint[] observedPoints, IPoint[] referencePoints ){
		// null means the points were rejected or the solve threw.
		float[] parameters=null;
		
		Matrix transformation = estimateFourParameterAffineTransformation(observedPoints, referencePoints); 
		if( transformation != null )
			parameters = extractFourParametersFromTransformationMatrix( transformation );
		
		return parameters;
	}
	

	/** Method to extract 4 parameters from the 4x1 transformation matrix computed by estimateFourParameterAffineTransformation().
	 *  The array elements are in this order: 0) dx, 1) dy, 2) scale_factor 3) theta 
	 * @param transformation The 4x1 transformation matrix.
	 * @return A 4 element array with: 0) dx, 1) dy, 2) scale_factor 3) theta, or null if the matrix is not 4x1
	 */
	static public float[] extractFourParametersFromTransformationMatrix( Matrix transformation )
	{
		float[] parameters=null;
		// Any shape other than 4x1, such as the 3x2 six-parameter result, gives null rather than
		// an exception.
		if( transformation.getRowDimension() == 4 && transformation.getColumnDimension() == 1 )
		{
			parameters = new float[4]; 
			parameters[0] = (float)transformation.get( 0, 0 );
			parameters[1] = (float)transformation.get( 1, 0 );
			// The scale is the length of (a, b); a = 1.732 and b = 1 give 2.
			parameters[2] = (float)Math.sqrt( transformation.get( 2, 0 ) * transformation.get( 2, 0 ) + transformation.get( 3, 0 ) * transformation.get( 3, 0 ) );
			// theta = atan2(b, a) lies within (-pi, pi]; a = 1.732 and b = 1 give about pi/6. a
			// = b = 0 gives 0.
			parameters[3] = (float)Math.atan2( transformation.get( 3, 0 ), transformation.get( 2, 0 ) );
		}

		return parameters;
	}

	
	
	/** Method to compute a 4-parameter 2-D affine transform. For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution.
	 * @param observedPoints the points to be transformed
	 * @param referencePoints the points to be transformed into
	 * @return A 4x1 transformation matrix (dx, dy, a=scale*cos(theta), b=scale*sin(theta)) if successful, or null (if not successful) 
	 */
	static public Matrix estimateFourParameterAffineTransformation ( List<? extends IPoint> observedPoints, List<? extends IPoint> referencePoints )
	{
		return estimateFourParameterAffineTransformation( observedPoints.toArray(new IPoint[observedPoints.size()]), 
				referencePoints.toArray(new IPoint[referencePoints.size()]) );
	}

	/** Method to compute a 4-parameter 2-D affine transform. For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution.
	 * @param observedPoints the points to be transformed
	 * @param referencePoints the points to be transformed into
	 * @return A 4x1 transformation matrix (dx, dy, a=scale*cos(theta), b=scale*sin(theta)) if successful, or null (if not successful) 
	 */
	static public Matrix estimateFourParameterAffineTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		// Only null, empty and unequal-length inputs are rejected here. One pair gives only two
		// equations, so at least two distinct observed points are needed to fix the four unknowns.
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateFourParameterAffineTransformation()") ) return null;

		int m = observedPoints.length;
		// There are 2m rows for m pairs: row 2j holds the x equation of pair j and row 2j+1 its y
		// equation.
		double [][] observedMatrix = new double [2*m][4];
		double [][] referenceVector= new double [2*m][1];		
		for( int j = 0; j < m; j++ )
		{
			// Each pair gives two rows of the model x' = dx + a*x - b*y and y' = dy + b*x + a*y,
			// with unknowns (dx, dy, a, b). Example: observed (1,0) maps to (dx + a, dy + b).
			int i = 2 * j;
			//set up 4 degree of freedom transformation matrix (dx, dy, a, b),  PxM = V
			//A^TPA=A^TPV, N(normal matrix) = A^TPA, w = A^TPV, x=N^-1w
			//dx,dy can be accessed directly, a and b can be resolved into scale_factor, rot_theta
			observedMatrix[i][0] = 1.0;
			observedMatrix[i][1] = 0.0;
			observedMatrix[i][2] = observedPoints[j].getXf();
			observedMatrix[i][3] = -observedPoints[j].getYf();
			referenceVector[i][0] = referencePoints[j].getXf();
			i++;
			observedMatrix[i][0] = 0.0;
			observedMatrix[i][1] = 1.0;
			observedMatrix[i][2] = observedPoints[j].getYf();
			observedMatrix[i][3] = observedPoints[j].getXf();
			referenceVector[i][0] = referencePoints[j].getYf();
		}
		
		// solve for x = ((At*P*A)^(-1)) *(At*P*V)
		Matrix A, b, x=null;
		A = new Matrix( observedMatrix );
		b = new Matrix( referenceVector );
		
		try{
			// A failing solve is logged and turned into null; the origin-relative overload
			// rethrows instead.
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 1");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		// x is 4x1 (dx, dy, a, b), the layout read by
		// extractFourParametersFromTransformationMatrix, reshapeRigidTransformationMatrix and the
		// 4x1 branch of applyMatrixTransform.
		return x;
	}

	/** Method to compute a 4-parameter 2-D affine transform, with the points measured relative to the given origins. For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution.
	 * @param observedPoints the points to be transformed
	 * @param origin_obs the origin of the observed points
	 * @param referencePoints the points to be transformed into
	 * @param origin_ref the origin of the reference points
	 * @return A 4x1 transformation matrix (dx, dy, a=scale*cos(theta), b=scale*sin(theta)), or null if the points are not valid.
	 * @throws RuntimeException if the matrix cannot be solved
	 */
	static public <T extends IPoint> Matrix estimateFourParameterAffineTransformation ( List<T> observedPoints, IPoint origin_obs, List<T> referencePoints, IPoint origin_ref ) throws RuntimeException 
	{
		// The origins are read before the point check, so a null origin throws
		// NullPointerException even when the points would be rejected.
		float origin_obs_x = origin_obs.getXf();
		float origin_obs_y = origin_obs.getYf();
		float origin_ref_x = origin_ref.getXf();
		float origin_ref_y = origin_ref.getYf();
		
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateFourParameterAffineTransformation()") ) return null;

		int m = observedPoints.size();
		double [][] observedMatrix = new double [2*m][4];
		double [][] referenceVector= new double [2*m][1];		
		for( int j = 0; j < m; j++ )
		{
			// Coordinates are taken relative to their origins, so dx and dy in the result are
			// offsets between the origin-relative frames. Example: origin_obs (100,100) and
			// observed point (101,100) enter the fit as (1,0).
			float obs_x = observedPoints.get(j).getXf() - origin_obs_x;
			float obs_y = observedPoints.get(j).getYf() - origin_obs_y;
			float ref_x = referencePoints.get(j).getXf() - origin_ref_x;
			float ref_y = referencePoints.get(j).getYf() - origin_ref_y;
			int i = 2 * j;
			//set up 4 degree of freedom transformation matrix (dx, dy, a, b),  PxM = V
			//A^TPA=A^TPV, N(normal matrix) = A^TPA, w = A^TPV, x=N^-1w
			//dx,dy can be accessed directly, a and b can be resolved into scale_factor, rot_theta
			observedMatrix[i][0] = 1.0;
			observedMatrix[i][1] = 0.0;
			observedMatrix[i][2] = obs_x;
			observedMatrix[i][3] = -obs_y;
			referenceVector[i][0] = ref_x;
			i++;
			observedMatrix[i][0] = 0.0;
			observedMatrix[i][1] = 1.0;
			observedMatrix[i][2] = obs_y;
			observedMatrix[i][3] = obs_x;
			referenceVector[i][0] = ref_y;
		}
		
		// solve for x = ((At*P*A)^(-1)) *(At*P*V)
		Matrix A, b, x=null;
		A = new Matrix( observedMatrix );
		b = new Matrix( referenceVector );
		
		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 2");
			DebugOutput.println("observedPoints:");
			printPointList( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointList( referencePoints );
			// Unlike the array overload, the exception is rethrown after logging. The origin
			// overload that returns parameters therefore propagates it instead of returning null.
			throw( e );
		}
		return x;
	}

	/** Method to verify method parameters
	 * @return true if the points passed are ok, false otherwise.
	 */
	static public <T extends IPoint> boolean checkPointsOk( List<T> observedPoints, List<T> referencePoints, String print_string )
	{
		// Tests run in this order and only the first failure is logged, with print_string. Null
		// elements and minimum counts are not checked, so callers that need three pairs test that
		// themselves.
		if( observedPoints == null )
		{
			DebugOutput.println( print_string + " null observedPoints" );
			return false;
		}
		if( referencePoints == null ){
			DebugOutput.println( print_string + " null referencePoints" );
			return false;
		}
		if( observedPoints.size() == 0 )
		{
			DebugOutput.println( print_string + " zero number observedPoints" );
			return false;
		}
		if( referencePoints.size() == 0 )
		{
			DebugOutput.println( print_string + " zero number referencePoints" );
			return false;
		}
		if( observedPoints.size() != referencePoints.size() )
		{
			DebugOutput.println( print_string + " num observedPoints " + observedPoints.size() + " != num referencePoints " + referencePoints.size() );
			return false;
		}
		return true;
	}
	

	/** Method to verify method parameters
	 * @return true if the points passed are ok, false otherwise.
	 */
	static public boolean checkPointsOk( IPoint[] observedPoints, IPoint[] referencePoints, String print_string )
	{
		// Same tests and order as the list overload.
		if( observedPoints == null )
		{
			DebugOutput.println( print_string + " null observedPoints" );
			return false;
		}
		if( referencePoints == null ){
			DebugOutput.println( print_string + " null referencePoints" );
			return false;
		}
		if( observedPoints.length == 0 )
		{
			DebugOutput.println( print_string + " zero number observedPoints" );
			return false;
		}
		if( referencePoints.length == 0 )
		{
			DebugOutput.println( print_string + " zero number referencePoints" );
			return false;
		}
		if( observedPoints.length != referencePoints.length )
		{
			DebugOutput.println( print_string + " num observedPoints " + observedPoints.length + " != num referencePoints " + referencePoints.length );
			return false;
		}
		return true;
	}
	
	static public void printPointArray( IPoint[] point_list )
	{
		// Every element is cast to PPDRoot, so any other IPoint implementation throws
		// ClassCastException.
		for( int i=0; i<point_list.length; i++ )
			( (PPDRoot)point_list[i] ).describe();
	}

	static public <T extends IPoint> void printPointList( List<T> point_list )
	{
		for( int i=0; i<point_list.size(); i++ )
			( (PPDRoot)point_list.get(i) ).describe();
	}

	//an alternate formula...
	/** Method to compute an isogonal transform using an alternate method to estimateFourParameterAffineTransformation(). For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution.
	 * @param observedPoints the points to be transformed
	 * @param referencePoints the points to be transformed into
	 * @return A 3x2 transformation matrix 
	 */
	static public Matrix estimateAltFourParameterAffineTransformation ( List<? extends IPoint> observedPoints, List<? extends IPoint> referencePoints )
	{
		return estimateAltFourParameterAffineTransformation( observedPoints.toArray(new IPoint[observedPoints.size()]),
				referencePoints.toArray(new IPoint[referencePoints.size()]) );
	}
	
	/** Method to compute an isogonal transform using an alternate method to estimateFourParameterAffineTransformation(). For n original points, it will do a least squares solution that results in a isogonal least squares minimum solution.
	 * @param observedPoints the points to be transformed
	 * @param referencePoints the points to be transformed into
	 * @return A 3x2 transformation matrix 
	 */
	static public Matrix estimateAltFourParameterAffineTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		// A null estimate, from rejected input or a failed solve, reaches
		// reshapeRigidTransformationMatrix and throws NullPointerException there.
		Matrix rigid_transformation = estimateFourParameterAffineTransformation( observedPoints, referencePoints );
		Matrix isogonal_transformation = reshapeRigidTransformationMatrix( rigid_transformation );
		return isogonal_transformation;
	}
	
	/** Fill up a 4x1 isogonal transform matrix, organized in this order: 0) dx 1) dy 2) a=scale*cos(theta) 3) b=scale*sin(theta)
	 *  to one which is 3x2 isogonal.
	 * @param src_transform the 4x1 transform matrix
	 * @return transformation matrix with rotation 3x2 with columns { {dx, a, -b}, {dy, b, a} } 
	 */
	static public Matrix reshapeRigidTransformationMatrix ( Matrix src_transform )
	{
		// Row 0 holds (dx, dy), row 1 (a, b) and row 2 (-b, a), so the 3x2 rule gives the same
		// point as the 4x1 rule. Example: dx = dy = 0, a = 0, b = 1 map (1,0) to (0,1). A null
		// src_transform throws NullPointerException.
		Matrix dst_transform = new Matrix( 3, 2 );
		dst_transform.set( 0, 0, src_transform.get( 0, 0 ) );
		dst_transform.set( 0, 1, src_transform.get( 1, 0 ) );
		dst_transform.set( 1, 0, src_transform.get( 2, 0 ) );
		dst_transform.set( 2, 0,-src_transform.get( 3, 0 ) );
		dst_transform.set( 1, 1,  src_transform.get( 3, 0 ) );
		dst_transform.set( 2, 1,  src_transform.get( 2, 0 ) );
		return dst_transform;
	}
	
	/** Create a 3x2 rigid transformation matrix from isogonal transform params 
	 * @param parameters parameter array, organized <p>
	 * params[0] = dx <p>
	 * params[1] = dy <p>
	 * params[2] = scale <p>
	 * params[3] = theta <p>
	 * @return transformation matrix with rotation 3x2 with columns { {dx, s cos(theta), -s sin(theta)}, {dy, s sin(theta), s cos(theta)} } 
	 */
	static public Matrix getRigidTransformationFromParameters ( float[] parameters )
	{
		Matrix rigid_transformation = new Matrix( 3, 2 );
		rigid_transformation.set( 0, 0, parameters[0] );
		rigid_transformation.set( 0, 1, parameters[1] );
		// theta is in radians, as Math.cos and Math.sin take it, and parameters needs at least
		// four entries. Example: {0, 0, 2, pi/2} maps (1,0) to about (0,2).
		double s = parameters[2];
		double cos = Math.cos( parameters[3] );
		double sin = Math.sin( parameters[3] );
		rigid_transformation.set( 1, 0,  s * cos );
		rigid_transformation.set( 2, 0, -s * sin );
		rigid_transformation.set( 1, 1,  s * sin );
		rigid_transformation.set( 2, 1,  s * cos );
		return rigid_transformation;
	}
	
	/** Estimate a rigid transform using least squares, transforming tst_points onto
	 *  ref_points. The result is a 3x2 form transform matrix.
	 * @param tst_points a series of points, to be transformed
	 * @param ref_points a series of points, that tst_points will be transformed onto
	 * @return isogonal transform matrix and sum of squared errors.
	 */
	static public Entry<Matrix,Double> estimateRigidTransformation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points ) {
		return estimateRigidTransformation ( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ) );
	}
	
	/** Estimate a rigid transform using least squares, transforming observedPoints onto
	 *  referencePoints. The result is a 3x2 form transform matrix.
	 * @param observedPoints a series of points, to be transformed
	 * @param referencePoints a series of points, that observedPoints will be transformed onto
	 * @return isogonal transform matrix and sum of squared errors.
	 */
	static public Entry<Matrix,Double> estimateRigidTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{

		Matrix isogonal_transformation = estimateFourParameterAffineTransformation(
				observedPoints,
				referencePoints );
		if( isogonal_transformation == null ) return null;

		//reshape matrix to 3x2 form
		Matrix rigid_transformation = reshapeRigidTransformationMatrix( isogonal_transformation );
		//compute squared error
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( getMatrixFromPointsPreAppendOnesColumn( observedPoints ),
				rigid_transformation,
				getMatrixFromPoints( referencePoints ) ); 
		// The residual is rows (1, x, y) times the 3x2 matrix, which is the 3x2 application rule.
		// The returned error is therefore the SSE of the fitted transform over all pairs.
		return new SimpleEntry<Matrix,Double>( rigid_transformation, residual.getValue() );
	}

	
	////////////////////////////////////////////////////////////////////////
	////////////////////////  AFFINE TRANSFORMATION BY LINEAR LEAST SQUARES ///////////////////////////////////
	
	/** Method to compute a five-parameter linear affine equation solution for 2-D homographies.
	 * You can convert the result into a transform using getOrthogonalTransformationFromParameters.
	 * @param observedPoints a list of points to be transformed
	 * @param referencePoints a list of points to which the observedPoints will be transformed
	 * @return A 5 element array comprising elements in this order: tx,ty,sx,sy,theta, or null in case it could not be computed.
	 */
	static public float[] estimateFiveParameterAffineTransformationAndReturnParameters ( List<IPoint> observedPoints, List<IPoint> referencePoints )
	{		
		return estimateFiveParameterAffineTransformationAndReturnParameters(
				observedPoints.toArray( new IPoint[observedPoints.size()] ), 
				referencePoints.toArray( new IPoint[referencePoints.size()] ) );
	}

	
	/** Method to compute a five-parameter linear affine equation solution for 2-D homographies.
	 * You can convert the result into a transform using getOrthogonalTransformationFromParameters.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 * @return A 5 element array comprising elements in this order: tx,ty,sx,sy,theta, or null in case it could not be computed.
	 */
	static public float[] estimateFiveParameterAffineTransformationAndReturnParameters ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		// The six-parameter fit is reduced to five, and its shear is dropped.
		float[] parameters=null;
		
		Matrix transformation = estimateSixParameterAffineTransformation(observedPoints, referencePoints); 
		if( transformation != null )
			parameters = extractFiveParametersFromTransformationMatrix( transformation );
		
		return parameters;
	}

	
	
	/** Method to extract 5 parameters from the 3x2 transformation matrix computed by method estimateSixParameterAffineTransformation().
	 *  The array elements are in this order: 0) dx, 1) dy, 2) scale_x 3) scale_y 4) theta 
	 * @param transformation The 3x2 transformation matrix.
	 * @return A 5 element array with: 0) dx, 1) dy, 2) scale_x 3) scale_y 4) theta, or null if the matrix is not 3x2
	 */
	static public float[] extractFiveParametersFromTransformationMatrix( Matrix transformation )
	{
		float[] parameters=null;
		// Only 3x2 is accepted; a 4x1 isogonal matrix gives null.
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 2 )
		{
			parameters = new float[5]; 
			parameters[0] = (float)transformation.get( 0, 0 );
			parameters[1] = (float)transformation.get( 0, 1 );
			// Same derivation as getOrthogonalTransformationFromAffineTransformation: sx comes
			// from (a, c), sy from (b, d), and theta = atan2(c, a).
			parameters[2] = (float)Math.sqrt( transformation.get( 1, 0 ) * transformation.get( 1, 0 ) + transformation.get( 1, 1 ) * transformation.get( 1, 1 ) );
			parameters[3] = (float)Math.sqrt( transformation.get( 2, 0 ) * transformation.get( 2, 0 ) + transformation.get( 2, 1 ) * transformation.get( 2, 1 ) );
			parameters[4] = (float)Math.atan2( transformation.get( 1, 1 ), transformation.get( 1, 0 ) );
		}
		return parameters;
	}
	
	
	
	/** Method to compute a five-parameter linear affine equation solution for 2-D homographies.
	 * The result is returned in the 3x2 matrix form. 
	 * @param observedPoints a list of points to be transformed
	 * @param referencePoints a list of points to which the observedPoints will be transformed
	 * @return A 3x2 orthogonal transformation matrix
	 */
	static public Matrix estimateFiveParameterAffineTransformation ( List<? extends IPoint> observedPoints, List<? extends IPoint> referencePoints )
	{
		return estimateFiveParameterAffineTransformation( 
				observedPoints.toArray( new IPoint[observedPoints.size()] ), 
				referencePoints.toArray( new IPoint[referencePoints.size()] ) );
	}
	
	
	/** Method to compute a five-parameter linear affine equation solution for 2-D homographies.
	 * The result is returned in the 3x2 matrix form. 
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 * @return A 3x2 orthogonal transformation matrix
	 */
	static public Matrix estimateFiveParameterAffineTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		//estimate six parameters
		Matrix affine_transformation = estimateSixParameterAffineTransformation( observedPoints, referencePoints );
		Matrix orthogonal_transformation = getOrthogonalTransformationFromAffineTransformation( affine_transformation );
		return orthogonal_transformation;
	}

	
	/** Obtain an orthogonal transformation matrix (3x2 form) from transformation matrix computed by estimateSixParameterAffineTransformation().
	 * It obtains scale_x,scale_y, theta from the matrix components. <b> Note:</b> do not use the returned transformation matrix on new transformations.
	 * Instead, use its 5 parameters to construct a new matrix each time.
	 * @see getOrthogonalTransformationFromParameters()
	 * @param affine_transformation 3x2 matrix with affine transform parameters
	 * @return 3x2 matrix with columns { {dx, sx cos(theta), -sy sin(theta)}, {dy, sx sin(theta), sy cos(theta)} }, or null if the matrix is not 3x2
	 */
	static public Matrix getOrthogonalTransformationFromAffineTransformation( Matrix affine_transformation )
	{
		// A null input throws NullPointerException here. estimateFiveParameterAffineTransformation
		// passes a null six-parameter result straight in, for example when there are fewer than
		// three pairs.
		if( affine_transformation.getRowDimension() != 3 || affine_transformation.getColumnDimension() != 2 ) {
			DebugOutput.println( "getOrthogonalTransformationFromAffineTransformation(): only works for a transformation matrix 3x2 as computed by estimateSixParameterAffineTransformation" );
			return null;
		}

		Matrix orthogonal_transformation = new Matrix( 3, 2 );
		orthogonal_transformation.set( 0, 0, affine_transformation.get( 0, 0 ) );
		orthogonal_transformation.set( 0, 1, affine_transformation.get( 0, 1 ) );
		// sx is the length of the image of the x unit vector, (a, c), and sy that of the y unit
		// vector, (b, d). Both are non-negative, and any shear is dropped. Example: a = 2, c = 0,
		// b = 0, d = 3 give sx 2, sy 3 and theta 0.
		double sx = Math.sqrt( affine_transformation.get( 1, 0 ) * affine_transformation.get( 1, 0 ) + affine_transformation.get( 1, 1 ) * affine_transformation.get( 1, 1 ) );
		double sy = Math.sqrt( affine_transformation.get( 2, 0 ) * affine_transformation.get( 2, 0 ) + affine_transformation.get( 2, 1 ) * affine_transformation.get( 2, 1 ) );
		// theta = atan2(c, a) comes from the x column only and lies within (-pi, pi]; the
		// direction of the y column is not used.
		double theta = Math.atan2( affine_transformation.get( 1, 1 ), affine_transformation.get( 1, 0 ) );
		//no reflections are allowed in the rigid transformation
		orthogonal_transformation.set( 1, 0,  sx * Math.cos( theta ) );
		orthogonal_transformation.set( 2, 0, -sy * Math.sin( theta ) );
		orthogonal_transformation.set( 1, 1,  sx * Math.sin( theta ) );
		orthogonal_transformation.set( 2, 1,  sy * Math.cos( theta ) );

		return orthogonal_transformation;
	}



	/** Build a 3x2 orthogonal transform matrix from 5 params, in this order: 0) dx 1) dy 2) scale_x 3) scale_y 4) theta
	 * @param parameters the 5 transform parameters
	 * @return transformation matrix with rotation 3x2 with fields { {dx, sx cos(theta), -sy sin(theta) }, {dy, sx sin(theta), sy cos(theta)} } 
	 */
	static public Matrix getOrthogonalTransformationFromParameters ( float[] parameters )
	{
		Matrix orthogonal_transformation = new Matrix( 3, 2 );
		orthogonal_transformation.set( 0, 0, parameters[0] );
		orthogonal_transformation.set( 0, 1, parameters[1] );
		// Example: {0, 0, 2, 3, 0} gives a = 2 and d = 3 with no off-diagonal terms, so (1,1) maps
		// to (2,3).
		double sx = parameters[2];
		double sy = parameters[3];
		double cos = Math.cos( parameters[4] );
		double sin = Math.sin( parameters[4] );
		//no reflections are allowed in the rigid transformation
		orthogonal_transformation.set( 1, 0,  sx * cos );
		orthogonal_transformation.set( 2, 0, -sy * sin );
		orthogonal_transformation.set( 1, 1,  sx * sin );
		orthogonal_transformation.set( 2, 1,  sy * cos );

		return orthogonal_transformation;
	}

	
	/** Estimate an orthogonal transform using least squares, transforming 
	 * tst_points onto ref_points. The result is a 3x2 form transform matrix, as in 
	 * estimateFiveParameterAffineTransformation.
	 * @param tst_points a series of points, to be transformed
	 * @param ref_points a series of points, that tst_points will be transformed onto
	 * @return orthogonal transform matrix and sum of squared errors.
	 */
	static public Entry<Matrix,Double> estimateOrthogonalTransformation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points ) {
		return estimateOrthogonalTransformation ( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ) );
	}

	
	/** Estimate an orthogonal transform using least squares, transforming observedPoints onto
	 *  referencePoints. The result is a 3x2 form transform matrix, as in estimateFiveParameterAffineTransformation.
	 * @param observedPoints a series of points, to be transformed
	 * @param referencePoints a series of points, that observedPoints will be transformed onto
	 * @return orthogonal transform matrix and sum of squared errors.
	 */
	static public Entry<Matrix,Double> estimateOrthogonalTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateOrthogonalTransformation()") ) return null;
		// Three pairs are the fewest that fix the six affine unknowns solved before the reduction.
		if( observedPoints.length < 3 ) {
			DebugOutput.println( "estimateOrthogonalTransformation(): requires at least 3 points" );
			return null;
		}

		// solve for x = ((At*P*A)^(-1)) *(At*P*V)
		Matrix A, b;
		A = getMatrixFromPointsPreAppendOnesColumn( observedPoints );
		b = getMatrixFromPoints( referencePoints );
		Matrix affine_transformation;

		try{
			// A has rows (1, x, y) and b has rows (x, y), so the solve gives the 3x2 affine layout
			// {{tx,ty},{a,c},{b,d}}.
			affine_transformation = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 3");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}

		// The residual is taken with the reduced matrix, not the unconstrained affine fit, so the
		// error includes the effect of the dropped shear.
		Matrix orthogonal_transformation = getOrthogonalTransformationFromAffineTransformation( affine_transformation );
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, orthogonal_transformation, b );
		return new SimpleEntry<Matrix,Double>( orthogonal_transformation, residual.getValue() );
	}


	////////////////////////////////////////////////////////////////////////
	////////////////////////  ITERATIVE SIFT-WITH-ORIENTATION-LIKE SUCCESSIVE APPROXIMATIONS OF ORTHOGONAL TRANSFORM ///////////////////////////////////
	/** Get an orthogonal transform mapping tst_pts onto ref_pts, estimated iteratively.
	 * 
	 */
	static public Entry<Matrix,Double> estimateIterativeOrthogonalTransformation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points, float epsilon, int max_iterations )
	{
		// No orientation flags are passed, so every pair counts in both x and y.
		return estimateIterativeOrthogonalTransformation ( tst_points.toArray( new Point[tst_points.size()] ), ref_points.toArray( new Point[ref_points.size()] ), null, epsilon, max_iterations );
	}
	
	/**
	 * A mutable setting shared by every call of the iterative estimate; it decides whether the
	 * pivot shift is applied.
	 */
	public static boolean ms_estimate_rotation = true;
	
	static public boolean getIsEstimateRotation() {
		return ms_estimate_rotation;
	}
	
	static public void setIsEstimateRotation(boolean value) {
		ms_estimate_rotation = value;
	}

	
	/** Get an orthogonal transform mapping tst_pts onto ref_pts, estimated iteratively.
	 * @param tst_points array of points that you want to be transformed
	 * @param ref_points array of points to which the first set will be transformed
	 * @param hor_points boolean array of true/false, one for each point in tst_points, as to whether the comparable point is considered "horizontal" (true) or "verticle" (false); may be null
	 * @param epsilon a threshold below which the improvement in SSE error from one iteration to the next will be considered to indicate convergence
	 * @param max_iterations a maximum number of iterations
	*/
	static public Entry<Matrix,Double> estimateIterativeOrthogonalTransformation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points, ArrayList<Boolean> hor_points, float epsilon, int max_iterations )
	{
		// hor_points, when given, needs one entry per element of tst_points.
		if( hor_points != null )
			return estimateIterativeOrthogonalTransformation ( tst_points.toArray( new Point[tst_points.size()] ), ref_points.toArray( new Point[ref_points.size()] ), hor_points.toArray( new Boolean[hor_points.size()] ), epsilon, max_iterations );
		else
			return estimateIterativeOrthogonalTransformation ( tst_points.toArray( new Point[tst_points.size()] ), ref_points.toArray( new Point[ref_points.size()] ), null, epsilon, max_iterations );
	}
	
	
	/** Get an orthogonal transform mapping observedPoints onto referencePoints, estimated iteratively.
	 * @param observedPoints array of points that you want to be transformed
	 * @param referencePoints array of points to which the first set will be transformed
	 * @param horizontalPoints boolean array of true/false, one for each point in observedPoints, as to whether the comparable point is considered "horizontal" (true) or "verticle" (false); may be null
	 * @param sse_delta_threshold a threshold below which the improvement in SSE error from one iteration to the next will be considered to indicate convergence
	 * @param max_iterations a maximum number of iterations
	 */
	static public Entry<Matrix,Double> estimateIterativeOrthogonalTransformation ( Point[] observedPoints, Point[] referencePoints, Boolean[] horizontalPoints, float sse_delta_threshold, int max_iterations )
	{
		// Needs at least three pairs. The method alternates a per-axis scale/translation fit and a
		// small-angle rotation fit, each applied to working copies and left-multiplied onto the
		// accumulated 3x3 matrix. With horizontalPoints set, each pair counts only in one axis. If
		// a sub-fit fails it returns null, and the getKey() call on it throws
		// NullPointerException.
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateOrthogonalTransformation()") ) return null;
		if( observedPoints.length < 3 ) {
			DebugOutput.println( "estimateOrthogonalTransformation(): requires at least 3 points" );
			return null;
		}

		float sse_delta = Float.MAX_VALUE;
		Point[] tst_pts = observedPoints;
		//transformation is the final result matrix, modified each time
		Matrix transformation = Matrix.identity( 3, 3 );

		int iteration = 1;
		//check current SSE
		double sse = sumSquaredError( observedPoints, referencePoints, horizontalPoints);
		DebugOutput.println(2L, "Original sse: " + sse);
		// Holds the starting SSE, so the first delta is measured against the untransformed input.
		// The Float.MAX_VALUE set above is overwritten before any read.
		sse_delta = (float)sse;
		Point pivot = null;
		
		// This flag controls only the pivot shift and its removal at the end; the rotation step
		// runs either way. pivot stays null when the flag is false, so the removal block must stay
		// guarded by the same test.
		if( ms_estimate_rotation) {
			pivot  = findPivotPoint( referencePoints );

			//translate so that the pivot lies at the origin
			transformation.set(0, 2, -pivot.getXf());
			// The rotation step fits a rotation about the origin, so both sets are shifted by
			// -pivot first. transformation starts as this shift, so the shift is carried into
			// every later product.
			transformation.set(1, 2, -pivot.getYf());
			// transformPoints builds new Point objects, so the caller's referencePoints elements
			// are not modified. The observed points are copied the same way just below, through
			// the identity when the flag is off. As a result, the in-place apply calls that follow
			// touch only these copies and never the caller's observedPoints.
			referencePoints = transformPoints( referencePoints, transformation ).toArray( new Point[referencePoints.length] );
		}
		
		//Transform points to new pivot
		tst_pts = transformPoints( tst_pts, transformation ).toArray( new Point[tst_pts.length] );
		//scale and translate
		Entry<Matrix, Double> partial_transform = ( horizontalPoints==null ) ? estimateScalingTranslation( tst_pts, referencePoints ) : estimateScalingTranslation( tst_pts, referencePoints, horizontalPoints );
		//accumulate transformation
		transformation = partial_transform.getKey().times( transformation );
		//update transformed points
		applyScalingTranslation ( tst_pts, partial_transform.getKey() );
		//rotate
		partial_transform = ( horizontalPoints==null ) ? estimateRotationApproximation( tst_pts, referencePoints ) : estimateRotationApproximation( tst_pts, referencePoints, horizontalPoints );
		//accumulate transformation
		transformation = partial_transform.getKey().times( transformation );
		//update transformed points
		applyRotation(tst_pts, partial_transform.getKey());
		
		//check delta in SSE
		sse = sumSquaredError( tst_pts, referencePoints, horizontalPoints );
		// Example: a starting SSE of 40 and 12 after the first round give sse_delta 28. The loop
		// below runs only while this stays above sse_delta_threshold.
		sse_delta = (float)Math.abs(sse_delta - sse);
		DebugOutput.println(2L, "iteration: " + iteration + " sse_delta: " + sse_delta + " sse: " + sse);
		
		//iterate scale/trans/rot until convergence
		while( iteration < max_iterations && sse_delta_threshold < sse_delta ) {
			// One full round has already run before this loop, so at least one scale/translation
			// step and one rotation step are applied even when max_iterations is 1 or less. The
			// iteration counter includes that first round.
			double prev_sse = sse;
			//scale/trans
			partial_transform = ( horizontalPoints==null ) ? estimateScalingTranslation( tst_pts, referencePoints ) : estimateScalingTranslation( tst_pts, referencePoints, horizontalPoints );
			//accumulate transformation
			transformation = partial_transform.getKey().times( transformation );
			//update transformed points
			applyScalingTranslation ( tst_pts, partial_transform.getKey() );
			//rotate
			partial_transform = ( horizontalPoints==null ) ? estimateRotationApproximation( tst_pts, referencePoints ) : estimateRotationApproximation( tst_pts, referencePoints, horizontalPoints );
			//accumulate transformation
			transformation = partial_transform.getKey().times( transformation );
			//update transformed points
			applyRotation( tst_pts, partial_transform.getKey() );
			//check delta in SSE
			sse = sumSquaredError( tst_pts, referencePoints, horizontalPoints );
			// Because the absolute change is used, a round that raises the SSE by more than the
			// threshold also keeps the loop going.
			sse_delta = (float)Math.abs(prev_sse - sse);
			iteration++;
			DebugOutput.println(2L, "iteration: " + iteration + " sse_delta: " + sse_delta + " sse: " + sse);
		}
		DebugOutput.println(2L, "Stop at: " + iteration + " sse_delta: " + sse_delta + " sse: " + sse);
		
		// Every factor multiplied into transformation keeps the bottom row (0,0,1). Adding the
		// pivot to the translation column is therefore the same as left-multiplying by a
		// translation by +pivot, which undoes the -pivot shift given to the reference points.
		// Without it the result would map into the pivot-centred frame.
		if( ms_estimate_rotation) {
			//Add pivot point translation back in
			transformation.set(0, 2, transformation.get(0,2)+pivot.getXf());
			transformation.set(1, 2, transformation.get(1,2)+pivot.getYf());
		}
		
		// The matrix is 3x3 with bottom row (0,0,1), for the 3x3 branch of applyMatrixTransform.
		// The error is the last SSE, taken in the pivot-shifted frame; it equals the SSE in the
		// original frame because both sets were shifted alike.
		return new SimpleEntry<Matrix,Double>( transformation, sse );
	}

	
	

	
	////////////////////////////////////////////////////////////////////////
	////////////////////////  AFFINE TRANSFORMATION BY SOLVING LINEAR EQUATION ///////////////////////////////////
	/** Method to compute a six-parameter linear affine equation solution for 2-D homographies
	 * by least squares.
	 * @param observedPoints a list of points to be transformed
	 * @param referencePoints a list of points to which the observedPoints will be transformed
	 * @return A 3x2 matrix with columns {tx, a, b}, {ty, c, d}, or null in case it could not be computed.
	 */
	static public Matrix estimateSixParameterAffineTransformation ( List<? extends IPoint> observedPoints, List<? extends IPoint> referencePoints )
	{
		return estimateSixParameterAffineTransformation( observedPoints.toArray( new IPoint[observedPoints.size()] ),
				referencePoints.toArray( new IPoint[referencePoints.size()] ) );
	}

	
	/** Method to compute a six-parameter linear affine equation solution for 2-D homographies
	 * by least squares.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 * @return A 3x2 matrix with columns {tx, a, b}, {ty, c, d}, or null in case it could not be computed.
	 */
	static public Matrix estimateSixParameterAffineTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateSixParameterAffineTransformation()") ) return null;
		// Three pairs are the fewest for six unknowns, and three collinear observed points still
		// do not determine them.
		if( observedPoints.length < 3 ) {
			DebugOutput.println( "estimateSixParameterAffineTransformation(): requires at least 3 points" );
			return null;
		}

		// Each pair gives one row (1, x, y) against (x', y'). The 3x2 result means x' = tx + a*x +
		// b*y and y' = ty + c*x + d*y, as read by the 3x2 branch of applyMatrixTransform.
		int m = observedPoints.length;
		double [][] observedMatrix = new double [m][3];
		double [][] referenceVector= new double [m][2];		
		//convert points to matrices
		for( int i = 0; i < m; i++ )
		{
			//each row is (1, x, y) for the observed point and (x, y) for the reference point
			observedMatrix[i][0] = 1.0;
			observedMatrix[i][1] = observedPoints[i].getXf();
			observedMatrix[i][2] = observedPoints[i].getYf();
			referenceVector[i][0] = referencePoints[i].getXf();
			referenceVector[i][1] = referencePoints[i].getYf();
		}

		Matrix A, b, x=null;
		A = new Matrix( observedMatrix );
		b = new Matrix( referenceVector );

		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 4");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}

		return x;
	}

	
	////////////////////////////////////////////////////////////////////////
	/** Compute the residual matrix r = A*x - b and its squared Frobenius norm.
	 * @param A the design matrix
	 * @param x the solution
	 * @param b the target matrix
	 * @return the residual matrix and the sum of squared errors
	 */
	static public Entry<Matrix,Double> computeResidualMatrixAndError( Matrix A, Matrix x, Matrix b )
	{
		Matrix r = A.times( x ).minus( b );
		
		//compute sum of squared errors
		double norm = r.normF();
		// The squared Frobenius norm is the sum of squares of all residual entries, covering both
		// coordinates of every pair. Example: a single residual row (3, 4) has norm 5 and error
		// 25.
		double lse  = norm * norm;
		return new SimpleEntry<Matrix,Double>( r, lse );
	}

	
	static public Entry<Matrix,Double> estimateAffineTransformationRemovingOutliers ( ArrayList<Point> tst_points, ArrayList<Point> ref_points, float convergence_threshold )
	{
		return estimateAffineTransformationRemovingOutliers( tst_points.toArray( new IPoint[tst_points.size()] ),
				ref_points.toArray( new IPoint[ref_points.size()] ), convergence_threshold );
	}
	
	
	/** Estimate a 6-parameter affine transform, automatically removing outliers.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 */
	static public Entry<Matrix,Double> estimateAffineTransformationRemovingOutliers ( IPoint[] observedPoints, IPoint[] referencePoints, float convergence_threshold )
	{
		// Needs at least three pairs. It fits a six-parameter affine transform on all pairs, then
		// repeatedly drops rows whose residuals are large compared with the total SSE and refits.
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateAffineTransformationRemovingOutliers()") ) return null;
		if( referencePoints.length < 3 ) {
			DebugOutput.println( "estimateTransformationRemovingOutliers(): requires at least 3 points" );
			return null;
		}

		Matrix b, A, x=null;
		b = getMatrixFromPoints( referencePoints );
		//convert points to matrices
		A = getMatrixFromPointsPreAppendOnesColumn( observedPoints );

		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 5");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}

		int num_points = referencePoints.length;
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );
		Matrix r = residual.getKey();
		double residual_error = residual.getValue(); 

		// Refits are capped at three rounds, whatever convergence_threshold is.
		int max_iterations = 3;
		int iteration = 0;
		int[] cols_mat = { 0, 1, 2 };
		int[] cols_vec = { 0, 1 };
		// residual_error is the sum of squared errors of the current fit, not a per-point value.
		// The loop stops once it is at or below convergence_threshold, or after max_iterations
		// refits.
		while( residual_error > convergence_threshold && iteration < max_iterations ) {
			//Remove outliers from the model (if any) to obtain better estimate
			double[][] r_array = r.getArray();
			int[] valid_row = new int[r_array.length];
			int idx = 0;
			//compute non-outliers and create new matrices
			DebugOutput.println("RMSE: " + residual_error);
			for( int i=0; i<r_array.length; i++ ) {
				DebugOutput.println("i: " + i + " r[0]: " + r_array[i][0] +
				                                " r[1]: " + r_array[i][1] +
				                                " residual_error: " + ( Math.pow( r_array[i][0], 2.0 ) + Math.pow( r_array[i][1], 2.0 ) ) );
				// A row is kept only if both of its residual components are below the total SSE of
				// the current fit. Example: residuals (0.5,0), (0.1,0), (0.1,0), (0.1,0) give an
				// SSE of 0.28, so the first row is dropped and the other three are kept.
				if( Math.abs(r_array[i][0]) < residual_error && Math.abs(r_array[i][1]) < residual_error )
					valid_row[idx++] = i;
			}

			// Three rows are the fewest that fix the six affine unknowns. With fewer rows kept the
			// loop stops, and the fit and error from before this filtering are returned.
			if( idx < 3 )
				//all outliers?
				break;

			//create index vectors for rows
			int[] rows = new int[idx];
			for( int i=0; i<idx; i++ ) rows[i]=valid_row[i];

			// A and b are replaced by the kept rows, so each round filters the already reduced
			// set. Row indices in later rounds no longer match positions in observedPoints, and
			// the returned error covers only the kept rows.
			A = A.getMatrix( rows, cols_mat );
			b = b.getMatrix( rows, cols_vec );
			// If a refit throws, null is returned and the earlier successful fit is not kept.
			try{
				x = A.solve( b );
			}catch(RuntimeException e)
			{
				DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 6");
				DebugOutput.println("observedPoints:");
				printPointArray( observedPoints );
				DebugOutput.println("referencePoints:");
				printPointArray( referencePoints );
				return null;
			}
			residual = computeResidualMatrixAndError( A, x, b );
			r = residual.getKey();
			residual_error = residual.getValue();
			iteration++;
		}
		
		// x is the 3x2 affine matrix of the last successful fit, in the layout
		// {{tx,ty},{a,c},{b,d}}.
		return new SimpleEntry<Matrix,Double>( x, residual_error );
	}


	////////////////////////////////////////////////////////////////////////
	static public Entry<Matrix,Double> estimateAffineTransformation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points )
	{
		return estimateAffineTransformation( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ) );
	}

	
	/** Estimate a 6-parameter affine transform.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 */
	static public Entry<Matrix,Double> estimateAffineTransformation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateAffineTransformation()") ) return null;
		if( observedPoints.length < 3 ) {
			DebugOutput.println( "estimateAffineTransformation(): requires at least 3 points" );
			return null;
		}

		// solve for x = ((At*P*A)^(-1)) *(At*P*V)
		Matrix A, b, x;
		A = getMatrixFromPointsPreAppendOnesColumn( observedPoints );
		b = getMatrixFromPoints( referencePoints );

		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 7");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		
		// Returns the unconstrained 3x2 affine fit with its SSE over all pairs.
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );
		return new SimpleEntry<Matrix,Double>( x, residual.getValue() );
	}


	/** Find the center of the bounding box of the points */
	static private Point findPivotPoint( Point[] points ) {
		// Starting from the widest float range lets the first point set all four bounds. Example:
		// points (0,0), (4,2), (1,5) give x from 0 to 4, y from 0 to 5, and pivot (2, 2.5).
		float minx = Float.MAX_VALUE;
		float miny = Float.MAX_VALUE;
		float maxx = -Float.MAX_VALUE;
		float maxy = -Float.MAX_VALUE;
		Point pivot = new Point();
		for( int i=0; i<points.length; i++ ) {
			if(points[i].getXf() <minx) minx = points[i].getXf();
			if(points[i].getXf() >maxx) maxx = points[i].getXf();
			if(points[i].getYf() <miny) miny = points[i].getYf();
			if(points[i].getYf() >maxy) maxy = points[i].getYf();
			// Recomputed after each point; only the value after the last point is returned.
			pivot.setX( 0.5*(maxx+minx) );
			pivot.setY( 0.5*(maxy+miny) );
		}
		return pivot;
	}

	/** Place a 2x2 rotation block in the top-left of a 3x3 identity, as applyRotation reads it */
	static private Matrix embedRotation( Matrix rot ) {
		Matrix mat = Matrix.identity( 3, 3 );
		mat.setMatrix( 0, 1, 0, 1, rot );
		return mat;
	}

	/** Pack a 4x1 (tx, ty, sx, sy) column into the 3x3 form applyScalingTranslation reads */
	static private Matrix packScalingTranslation( Matrix scl_trn ) {
		Matrix mat = Matrix.identity( 3, 3 );
		mat.set( 0, 0, scl_trn.get( 2, 0 ) );
		mat.set( 0, 2, scl_trn.get( 0, 0 ) );
		mat.set( 1, 1, scl_trn.get( 3, 0 ) );
		mat.set( 1, 2, scl_trn.get( 1, 0 ) );
		return mat;
	}
	
	/** Estimate a linear transform about the origin */
	static public Entry<Matrix,Double> estimateRotation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points ) {
		return estimateRotation( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ) );
	}

	
	/** Estimate a 2x2 linear (rotation) transform about the origin, returned in a 3x3 matrix.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 */
	static public Entry<Matrix,Double> estimateRotation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateRotation()") ) return null;

		// solve for x = ((At*P*A)^(-1)) *(At*P*V)
		Matrix A, b, x;
		// Rows are plain (x, y) with no ones column, so no translation is fitted. The 2x2 solution
		// is any linear map, not only a rotation, and it needs two observed points that are not on
		// one line through the origin.
		A = getMatrixFromPoints( observedPoints );
		b = getMatrixFromPoints( referencePoints );
		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 8");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );
		Matrix mat = Matrix.identity( 3, 3 );
		// The solve gives X with [x y]·X = [x' y'], which is row-vector form; transposing it makes
		// the 3x3 work on column vectors (x, y, 1). Example: X with rows (0, 1) and (-1, 0) maps
		// (1,0) to (0,1), and the transposed block [[0,-1],[1,0]] does the same.
		mat.setMatrix( 0, 1, 0, 1, x.transpose() );
		return new SimpleEntry<Matrix,Double>( mat, residual.getValue() );
	}


	/** Estimate a scale-translation transform
	 * @param tst_points a list of points to be transformed
	 * @param ref_points a list of points to which the tst_points will be transformed
	 */
	static public Entry<Matrix,Double> estimateScalingTranslation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points )
	{
		return estimateScalingTranslation( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ) );
	}

	
	/** Estimate a scale-translation transform, returned in a 3x3 matrix
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 */
	static public Entry<Matrix,Double> estimateScalingTranslation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		//set up matrix etc
		int m = observedPoints.length;
		//construct rows for x and y of each point
		double [][] observedMatrix = new double [2*m][4];
		// Each pair gives two rows, x' = tx + sx*x and y' = ty + sy*y, with unknowns (tx, ty, sx,
		// sy); the axes never mix, so no rotation is fitted. There is no checkPointsOk call: null
		// arrays throw NullPointerException and a shorter referencePoints throws
		// ArrayIndexOutOfBoundsException.
		double [][] referenceVector= new double [2*m][1];		
		for( int j = 0; j < m; j++ )
		{
			int i = 2 * j;
			observedMatrix[i][0] = 1.0;
			observedMatrix[i][1] = 0.0;
			observedMatrix[i][2] = observedPoints[j].getXf();
			observedMatrix[i][3] = 0.0;
			referenceVector[i][0] = referencePoints[j].getXf();
			i++;
			observedMatrix[i][0] = 0.0;
			observedMatrix[i][1] = 1.0;
			observedMatrix[i][2] = 0.0;
			observedMatrix[i][3] = observedPoints[j].getYf();
			referenceVector[i][0] = referencePoints[j].getYf();
		}

		Matrix A, b, x;
		A = new Matrix( observedMatrix );
		b = new Matrix( referenceVector );

		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 9");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		
		//compute sum of squared errors
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );

		// The result is packed into a 3x3 with sx and sy on the diagonal and (tx, ty) in the third
		// column, the entries applyScalingTranslation reads. Example: observed (0,0),(1,1) and
		// reference (5,5),(7,8) give sx 2, tx 5, sy 3 and ty 5.
		Matrix mat = Matrix.identity( 3, 3 );
		mat.set( 0, 0, x.get(2, 0) );
		mat.set( 0, 2, x.get( 0, 0 ) );
		mat.set( 1, 1, x.get(3, 0) );
		mat.set( 1, 2, x.get( 1, 0 ) );

		return new SimpleEntry<Matrix,Double>( mat, residual.getValue() );	
	}

	
	/** Approximately compute a small-angle rotation
	 * for two point sets using least squares. */
	static public Entry<Matrix,Double> estimateRotationApproximation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points )
	{
		return estimateRotationApproximation( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ) );
	}

	
	/** Approximately compute a small-angle rotation
	 * for two point sets using least squares. The rotation is about the origin.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 */
	static public Entry<Matrix,Double> estimateRotationApproximation ( IPoint[] observedPoints, IPoint[] referencePoints )
	{
		// If all observed points are at the origin, the single column is zero and theta is
		// undetermined.
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateRotationApproximation()") ) return null;

		//set up matrix etc
		int m = observedPoints.length;
		//construct rows for x and y of each point
		Matrix A = new Matrix( 2*m, 1 );
		Matrix b = new Matrix( 2*m, 1 );
		// This is the small-angle form of a rotation about the origin, with cos ≈ 1 and sin ≈
		// theta: x' - x = -theta*y and y' - y = theta*x. There is one unknown in two rows per
		// pair. Example: observed (1,0) and reference (1, 0.1) give theta = 0.1.
		for( int j = 0; j < m; j++ ) {
			float xr = referencePoints[j].getXf();
			float yr = referencePoints[j].getYf();
			float xt = observedPoints[j].getXf();
			float yt = observedPoints[j].getYf();
			
			A.set( (j*2), 0, -yt );
			A.set( (j*2)+1, 0, xt );
			b.set( (j*2), 0, xr - xt );
			b.set( (j*2)+1, 0, yr - yt );
		}

		Matrix x;
		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 10");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );
		double tetha = x.get( 0, 0 );

		// The result is the identity plus theta off the diagonal, not an exact rotation. It also
		// scales by sqrt(1 + theta²), about 1.005 for theta = 0.1.
		Matrix mat = Matrix.identity( 3, 3 );
		mat.set( 0, 1, -tetha );
		mat.set( 1, 0,  tetha );

		//this matrix is in x,y real world ground coordinates, not matrix coordinates
		
		return new SimpleEntry<Matrix,Double>( mat, residual.getValue() );
	}
	
	
	/** Estimate a scale-translation transform
	 * @param tst_points a list of points to be transformed
	 * @param ref_points a list of points to which the tst_points will be transformed
	 * @param hor_points an orientation set corresponding to each pair of points
	 */
	static public Entry<Matrix,Double> estimateScalingTranslation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points, ArrayList<Boolean> hor_points )
	{
		return estimateScalingTranslation( tst_points.toArray( new IPoint[tst_points.size()] ), ref_points.toArray( new IPoint[ref_points.size()] ), hor_points.toArray( new Boolean[hor_points.size()] ) );
	}

	
	/** Estimate a scale-translation transform, returned in a 3x3 matrix
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 * @param isHorizontalPoint an orientation set corresponding to each pair of points
	 */	
	static public Entry<Matrix,Double> estimateScalingTranslation ( IPoint[] observedPoints, IPoint[] referencePoints, Boolean[] isHorizontalPoint )
	{
		//set up matrix etc
		int m = observedPoints.length;
		//one row per point, in y for horizontal points and in x otherwise
		double [][] observedMatrix = new double [m][4];
		double [][] referenceVector= new double [m][1];
		// Each pair gives one row: a horizontal point contributes only its y equation, any other
		// only its x equation. The four unknowns need at least two horizontal and two
		// non-horizontal pairs with distinct coordinates. A null flag throws NullPointerException
		// on unboxing, and isHorizontalPoint must be at least as long as observedPoints.
		for( int i = 0; i < m; i++ ) {
			if( isHorizontalPoint[i] ) {
				observedMatrix[i][0] = 0.0;
				observedMatrix[i][1] = 1.0;
				observedMatrix[i][2] = 0.0;
				observedMatrix[i][3] = observedPoints[i].getYf();
				referenceVector[i][0] = referencePoints[i].getYf();
			} else {
				observedMatrix[i][0] = 1.0;
				observedMatrix[i][1] = 0.0;
				observedMatrix[i][2] = observedPoints[i].getXf();
				observedMatrix[i][3] = 0.0;
				referenceVector[i][0] = referencePoints[i].getXf();
			}
		}

		Matrix A, b, x; //M x [4]
		A = new Matrix( observedMatrix );
		b = new Matrix( referenceVector );

		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 11");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		
		//compute sum of squared errors
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );

		// Same 3x3 packing as the unoriented overload.
		Matrix mat = Matrix.identity( 3, 3 );
		mat.set( 0, 0, x.get(2, 0) );
		mat.set( 0, 2, x.get( 0, 0 ) );
		mat.set( 1, 1, x.get(3, 0) );
		mat.set( 1, 2, x.get( 1, 0 ) );

		return new SimpleEntry<Matrix,Double>( mat, residual.getValue() );	
	}

	/** Approximately compute a small-angle rotation
	 * for two point sets using least squares, with regard to orientation. */
	static public Entry<Matrix,Double> estimateRotationApproximation ( ArrayList<Point> tst_points, ArrayList<Point> ref_points, ArrayList<Boolean> hor_points )
	{
		return estimateRotationApproximation( tst_points.toArray( new IPoint[tst_points.size()] ),
				ref_points.toArray( new IPoint[ref_points.size()] ), hor_points.toArray( new Boolean[hor_points.size()] ) );
	}
	
	
	/** Approximately compute a small-angle rotation
	 * for two point sets using least squares, with regard to orientation. The rotation is about the origin.
	 * @param observedPoints an array of points to be transformed
	 * @param referencePoints an array of points to which the observedPoints will be transformed
	 * @param isHorizontalPoint an orientation set corresponding to each pair of points
	 */
	static public Entry<Matrix,Double> estimateRotationApproximation ( IPoint[] observedPoints, IPoint[] referencePoints, Boolean[] isHorizontalPoint )
	{
		if( ! checkPointsOk( observedPoints, referencePoints, "estimateRotationApproximation()") ) return null;
		
		//set up matrix etc
		int m = observedPoints.length;
		//one row per point, in y for horizontal points and in x otherwise
		Matrix A = new Matrix( m, 1 );
		Matrix b = new Matrix( m, 1 );
		// A horizontal point contributes its y equation and any other point its x equation. This
		// is the same axis as estimateScalingTranslation with the same flags.
		for( int i = 0; i < m; i++ ) {
			float xr = referencePoints[i].getXf();
			float yr = referencePoints[i].getYf();
			float xt = observedPoints[i].getXf();
			float yt = observedPoints[i].getYf();
			if( isHorizontalPoint[i] ) {
				A.set( i, 0, xt );
				b.set( i, 0, yr - yt );
			} else {
				A.set( i, 0, -yt );
				b.set( i, 0, xr - xt );
			}
		}

		Matrix x;
		try{
			x = A.solve( b );
		}catch(RuntimeException e)
		{
			DebugOutput.println("RuntimeException thrown in solving matrix for Transforms.estimateFourParameterAffineTransformation() 12");
			DebugOutput.println("observedPoints:");
			printPointArray( observedPoints );
			DebugOutput.println("referencePoints:");
			printPointArray( referencePoints );
			return null;
		}
		Entry<Matrix,Double> residual = computeResidualMatrixAndError( A, x, b );
		double tetha = x.get( 0, 0 );

		Matrix mat = Matrix.identity( 3, 3 );
		// Identity plus theta off the diagonal, as in the unoriented overload.
		mat.set( 0, 1, -tetha );
		mat.set( 1, 0,  tetha );
		
		return new SimpleEntry<Matrix,Double>( mat, residual.getValue() );
	}

	
	
	////////////////////////////////////////////////////////////////////////
	/** Construct isogonal transform params from the parameters
	 * @param dx x-translation
	 * @param dy y-translation
	 * @param scale_factor scale factor
	 * @param rot_theta angle in radians
	 * @return a 4 element array with dx,dy,scale_factor,rot_theta 
	 */
	static public float[] constructIsogonalTransformParams ( double dx, double dy, double scale_factor, double rot_theta )
	{
		// Narrowed to float. getRigidTransformationFromParameters reads rot_theta in radians.
		float[] params = new float[4];
		params[0] = (float)dx;
		params[1] = (float)dy;
		params[2] = (float)scale_factor;
		params[3] = (float)rot_theta;
		return params;
	}
	
	
	/** Make matrix from a series of 2D points, backcompatibility
	 */	
	static public Matrix getMatrixFromPoints( List<IPoint> points ) {
		return getMatrixFromPoints( points.toArray( new IPoint[points.size()] ) );
	}

	
	/** Make matrix (x,y) from a series of 2D points; null if there are no points
	 */	
	static public Matrix getMatrixFromPoints ( IPoint[] points ) {
		// Null or empty input gives null. The estimators call this only after checkPointsOk has
		// already rejected both cases.
		if( points == null || points.length == 0 ) return null;

		int m = points.length;
		double[][] pointVector = new double[m][2];
		for( int i=0; i<m; i++ ) {
			pointVector[i][0] = points[i].getXf();
			pointVector[i][1] = points[i].getYf();
		}
		return new Matrix( pointVector );
	}
	
	
	/** Make matrix from a series of 2D points, backcompatibility
	 * @param points input points
	 */	
	static public Matrix getMatrixFromPointsPreAppendOnesColumn ( List<IPoint> points ) {
		return getMatrixFromPointsPreAppendOnesColumn ( points.toArray( new IPoint[points.size()] ) );
	}


	/** Make matrix from a series of 2D points, preappending a column of ones
	 * @param points input points
	 * @return matrix (1,x,y), or null if there are no points
	 */	
	static public Matrix getMatrixFromPointsPreAppendOnesColumn ( IPoint[] points ) {
		// The leading column of ones pairs with row 0 of a 3x2 matrix, so this matrix times a 3x2
		// adds the translation.
		if( points == null || points.length == 0 ) return null;

		int m = points.length;
		double[][] pointMatrix = new double[m][3];
		for( int i=0; i<m; i++ ) {
			pointMatrix[i][0] = 1;
			pointMatrix[i][1] = points[i].getXf();
			pointMatrix[i][2] = points[i].getYf();
		}
		return new Matrix( pointMatrix );
	}

	
	/** Apply a transform matrix (3x2, 4x1, 8x1 or 3x3) to the elements of points.
	 * @return false if the matrix dimensions are not recognized
	 * */
	static public boolean applyMatrixTransform ( List<Point> points, Matrix transformation )
	{
		return applyMatrixTransform ( points.toArray( new Point[points.size()] ), transformation );
	}


	/** Apply a transform matrix (3x2, 4x1, 8x1 or 3x3) to the elements of points.
	 * @return false if the matrix dimensions are not recognized
	 * */
	static public boolean applyMatrixTransform ( Point[] points, Matrix transformation )
	{
		// Points are changed in place. The dimension tests exclude each other, so at most one
		// branch runs; any other shape leaves the points untouched and returns false. Results are
		// stored as float.
		boolean is_known_transformation = false;
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 2 )
		{
			is_known_transformation = true;
			for( Point p : points  )                  //matrix format is <[dx,dy][a,c][b,d]>, where p' = [dx+ax+by, dy+cx+dy]
			{
				// Example: a matrix with rows (1,2), (0,1), (1,0) maps (3,4) to (1 + 0*3 + 1*4, 2
				// + 1*3 + 0*4) = (5,5).
				float x = (float)(transformation.get( 0, 0 ) + p.getXf() * transformation.get( 1, 0 ) + p.getYf() * transformation.get( 2, 0 ) );
				float y = (float)(transformation.get( 0, 1 ) + p.getXf() * transformation.get( 1, 1 ) + p.getYf() * transformation.get( 2, 1 ) );
				p.setX( x );
				p.setY( y );
			}
		}
		
		if( transformation.getRowDimension() == 4 && transformation.getColumnDimension() == 1 )
		{
			is_known_transformation = true;
			for( Point p : points  )                  //matrix format is <(dx,dy,a,b)>, where p'=[dx+x*a-y*b,dy+x*b+y*a]
			{
				// Example: (dx, dy, a, b) = (1, 2, 0, 1) maps (3,0) to (1, 5).
				float x = (float)(transformation.get( 0, 0 ) + p.getXf() * transformation.get( 2, 0 ) - p.getYf() * transformation.get( 3, 0 ) );
				float y = (float)(transformation.get( 1, 0 ) + p.getXf() * transformation.get( 3, 0 ) + p.getYf() * transformation.get( 2, 0 ) );
				p.setX( x );
				p.setY( y );
			}
		}

		if( transformation.getRowDimension() == 8 && transformation.getColumnDimension() == 1 )
		{
			//1st four = rotation (constructed differently from Matrix)
			//last four = trans/scale
			double[] mat_arr = transformation.getMatrix( 0, 3, 0, 0 ).getColumnPackedCopy(); 
			Matrix rot = new Matrix ( mat_arr, 2 );
			Matrix scl_trn = transformation.getMatrix( 4, 7, 0, 0 );
			
			is_known_transformation = true;
			applyRotation( points, embedRotation( rot ) );
			applyScalingTranslation( points, packScalingTranslation( scl_trn ) );
		}

		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 3 )
		{
			is_known_transformation = true;
			for( Point p : points )
			{
				// The point is taken as the column (x, y, 1). Only the first two rows of the
				// product are kept, with no division by the third component.
				Matrix p_mat = new Matrix( new double[][]{ {p.getXf()}, {p.getYf()}, {1} } );
				Matrix p_trans = transformation.times( p_mat );
				p.setX( p_trans.get( 0, 0 ) );
				p.setY( p_trans.get( 1, 0 ) );
			}
		}

		return is_known_transformation;
	}


	/** Apply a transform to a a series of points, around the point pivot <br>
	 * Use <br>
	 * f(x) = (x-p)*t+p = x*t-p*t+p
	 * <br>
	 * @param points the points
	 * @param transformation - 3x2 or 4x1 transformation matrix
	 * @param pivot - the point about which all points will be rotated
	 * */
	static public <T extends Point> boolean applyMatrixTransform ( Collection<T> points, Matrix transformation, Point pivot )
	{
		// Only 3x2 and 4x1 are handled here; 3x3 and 8x1 matrices return false and leave the
		// points unchanged.
		boolean is_known_transformation = false;

		float pivot_x = pivot.getXf();
		float pivot_y = pivot.getYf();
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 2 )
		{
			is_known_transformation = true;
			for( T p : points  ) {                  //matrix format is <[dx,dy][a,c][b,d]>, where p' = [dx+ax+by, dy+cx+dy]
				// Coordinates are taken relative to the pivot, transformed, then shifted back, so
				// the pivot itself moves only by the translation row of the matrix.
				float xmpiv = ( p.getXf() - pivot_x );
				float ympiv = ( p.getYf() - pivot_y );
				float x = (float)(transformation.get( 0, 0 ) + xmpiv * transformation.get( 1, 0 ) + ympiv * transformation.get( 2, 0 ) );
				float y = (float)(transformation.get( 0, 1 ) + xmpiv * transformation.get( 1, 1 ) + ympiv * transformation.get( 2, 1 ) );
				p.setX( x + pivot_x );
				p.setY( y + pivot_y );
			}
		}
		
		if( transformation.getRowDimension() == 4 && transformation.getColumnDimension() == 1 )
		{
			is_known_transformation = true;
			for( Point p : points  ) {                  //matrix format is <(dx,dy,a,b)>, where p'=[dx+x*a-y*b,dy+x*b+y*a]
				// Example: (0, 0, 0, 1) about pivot (1,1) maps (2,1) to (1,2).
				float xmpiv = ( p.getXf() - pivot_x );
				float ympiv = ( p.getYf() - pivot_y );
				float x = (float)(transformation.get( 0, 0 ) + xmpiv * transformation.get( 2, 0 ) - ympiv * transformation.get( 3, 0 ) );
				float y = (float)(transformation.get( 1, 0 ) + xmpiv * transformation.get( 3, 0 ) + ympiv * transformation.get( 2, 0 ) );
				p.setX( x + pivot_x );
				p.setY( y + pivot_y );
			}
		}

		return is_known_transformation;
	}


	/** Apply a transform to a point, around the point pivot <br>
	 * Use <br>
	 * f(x) = (x-p)*t+p = x*t-p*t+p
	 * <br>
	 * @param point - a point
	 * @param transformation - 3x2 or 4x1 transformation matrix
	 * @param pivot - the point about which the point will be rotated
	 * @param point_result - the transformed point
	 * */
	static public <T extends Point> boolean applyMatrixTransform ( T point, Matrix transformation, Point pivot, T point_result )
	{
		// The result goes to point_result, which is left untouched for other shapes. point and
		// point_result may be the same object, since both coordinates are read before either is
		// set.
		boolean is_known_transformation = false;

		float pivot_x = pivot.getXf();
		float pivot_y = pivot.getYf();
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 2 )
		{
			is_known_transformation = true;
			float xmpiv = ( point.getXf() - pivot_x );
			float ympiv = ( point.getYf() - pivot_y );
			float x = (float)(transformation.get( 0, 0 ) + xmpiv * transformation.get( 1, 0 ) + ympiv * transformation.get( 2, 0 ) );
			float y = (float)(transformation.get( 0, 1 ) + xmpiv * transformation.get( 1, 1 ) + ympiv * transformation.get( 2, 1 ) );
			point_result.setX( x + pivot_x );
			point_result.setY( y + pivot_y );
		}
		
		if( transformation.getRowDimension() == 4 && transformation.getColumnDimension() == 1 )
		{
			is_known_transformation = true;
			float xmpiv = ( point.getXf() - pivot_x );
			float ympiv = ( point.getYf() - pivot_y );
			float x = (float)(transformation.get( 0, 0 ) + xmpiv * transformation.get( 2, 0 ) - ympiv * transformation.get( 3, 0 ) );
			float y = (float)(transformation.get( 1, 0 ) + xmpiv * transformation.get( 3, 0 ) + ympiv * transformation.get( 2, 0 ) );
			point_result.setX( x + pivot_x );
			point_result.setY( y + pivot_y );
		}

		return is_known_transformation;
	}

	/** Apply a transform matrix (3x2, 4x1, 8x1 or 3x3) to one point.
	 * @return false if the matrix dimensions are not recognized
	 * */
	static public boolean applyMatrixTransform ( Point p, Matrix transformation )
	{
		boolean is_known_transformation = false;
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 2 )
		{
			//matrix format is <[dx,dy][a,c][b,d]>, where p' = [dx+ax+by, dy+cx+dy]
			is_known_transformation = true;
			float x = (float)(transformation.get( 0, 0 ) + p.getXf() * transformation.get( 1, 0 ) + p.getYf() * transformation.get( 2, 0 ) );
			float y = (float)(transformation.get( 0, 1 ) + p.getXf() * transformation.get( 1, 1 ) + p.getYf() * transformation.get( 2, 1 ) );
			p.setX( x );
			p.setY( y );
		}
		
		if( transformation.getRowDimension() == 4 && transformation.getColumnDimension() == 1 )
		{
			//matrix format is <(dx,dy,a,b)>, where p'=[dx+x*a-y*b,dy+x*b+y*a]
			is_known_transformation = true;
			float x = (float)(transformation.get( 0, 0 ) + p.getXf() * transformation.get( 2, 0 ) - p.getYf() * transformation.get( 3, 0 ) );
			float y = (float)(transformation.get( 1, 0 ) + p.getXf() * transformation.get( 3, 0 ) + p.getYf() * transformation.get( 2, 0 ) );
			p.setX( x );
			p.setY( y );
		}

		if( transformation.getRowDimension() == 8 && transformation.getColumnDimension() == 1 )
		{
			//1st four = rotation (constructed differently from Matrix)
			//last four = trans/scale
			double[] mat_arr = transformation.getMatrix( 0, 3, 0, 0 ).getColumnPackedCopy(); 
			Matrix rot = new Matrix ( mat_arr, 2 );
			Matrix scl_trn = transformation.getMatrix( 4, 7, 0, 0 );
			
			is_known_transformation = true;
			applyRotation( p, embedRotation( rot ) );
			applyScalingTranslation( p, packScalingTranslation( scl_trn ) );
		}

		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 3 )
		{
			is_known_transformation = true;
			Matrix p_mat = new Matrix( new double[][]{ {p.getXf()}, {p.getYf()}, {1} } );
			Matrix p_trans = transformation.times( p_mat );
			p.setX( p_trans.get( 0, 0 ) );
			p.setY( p_trans.get( 1, 0 ) );
		}
		
		return is_known_transformation;
	}


	/** Transform an array of points. Do not modify the original points. Return a list of transformed points 
	 */
	static public List<Point> transformPoints ( List<Point> points, Matrix transformation )
	{
		return transformPoints ( points.toArray( new Point[points.size()] ), transformation );
	}


	/** Transform an array of points. Do not modify the original points. Return a list of transformed points 
	 */
	static public List<Point> transformPoints ( Point[] points, Matrix transformation )
	{
		// There is one entry per input point, in order. An unrecognised matrix shape makes every
		// entry null.
		ArrayList<Point> transformed_points = new ArrayList<Point>( points.length );
		for( int i=0; i<points.length; i++ )
		{
			Point transformed_point = transformPoint ( points[i], transformation );
			transformed_points.add( transformed_point );
		}
		return transformed_points;
	}

	
	/** Transform a single point. <b>Do not modify the original point.<b> */
	static public Point transformPoint ( Point p, Matrix transformation )
	{
		// Works on new Point(p), so p itself is never passed to the setters. Returns null for an
		// unrecognised matrix shape.
		Point transformed_point = new Point(p);
		if( ! applyMatrixTransform( transformed_point, transformation ) )
			return null;
		else
			return transformed_point;
	}

	
	////////////////////////////////////////////////////////////////////////
	//////////////////////////// ROTATE //////////////////////////////
	/** Apply a rotation matrix to an array of points.<br>To rotate around an arbitrary axis, translate to the origin, rotate and translate back. */
	static public boolean applyRotation ( List<Point> points, Matrix transformation )
	{
		return applyRotation( points.toArray( new Point[points.size()] ), transformation );
	}


	/** Apply a rotation matrix to an array of points.<br>To rotate around an arbitrary axis, translate to the origin, rotate and translate back. */
	static public boolean applyRotation ( Point[] points, Matrix transformation )
	{
		boolean is_known_transformation = true;
		// Any shape other than 3x3 is logged and returns false with the points unchanged.
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 3 )
		{
			for( Point p : points  )
			{
				// Only the top-left 2x2 of the 3x3 is used; the translation column and bottom row
				// are ignored, so the rotation is about the origin. Points change in place.
				float x = (float)(p.getXf() * transformation.get( 0, 0 ) + p.getYf() * transformation.get( 0, 1 ) );
				float y = (float)(p.getXf() * transformation.get( 1, 0 ) + p.getYf() * transformation.get( 1, 1 ) );
				p.setX( x );
				p.setY( y );
			}
		} else {
			DebugOutput.println( "applyRotation(): unknown matrix transformation dimensions" );
			return false;
		}
		return is_known_transformation;
	}
	

	/** Apply a rotation matrix to a single points. */
	static public boolean applyRotation ( Point p, Matrix transformation )
	{
		boolean is_known_transformation = true;
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 3 )
		{
			float x = (float)(p.getXf() * transformation.get( 0, 0 ) + p.getYf() * transformation.get( 0, 1 ) );
			float y = (float)(p.getXf() * transformation.get( 1, 0 ) + p.getYf() * transformation.get( 1, 1 ) );
			p.setX( x );
			p.setY( y );
		} else {
			DebugOutput.println( "applyRotation(): unknown matrix transformation dimensions" );
			return false;
		}
		return is_known_transformation;
	}

	/** Apply a rotation matrix to an array of points.<br>To rotate around an arbitrary axis, translate to the origin, rotate and translate back. */
	static public List<Point> rotatePoints ( List<Point> points, Matrix transformation )
	{
		return rotatePoints ( points.toArray( new Point[points.size()] ), transformation );
	}


	/** Apply a rotation matrix to an array of points.<br>To rotate around an arbitrary axis, translate to the origin, rotate and translate back. */
	static public List<Point> rotatePoints ( Point[] points, Matrix transformation )
	{
		ArrayList<Point> transformed_points = new ArrayList<Point>( points.length );
		for( int i=0; i<points.length; i++ )
		{
			// Entries are null when the matrix is not 3x3.
			Point transformed_point = rotatePoints ( points[i], transformation );
			transformed_points.add( transformed_point );
		}
		return transformed_points;
	}
	

	/** Apply a rotation matrix to a copy of a single point.<br>To rotate around an arbitrary axis, translate to the origin, rotate and translate back. */
	static public Point rotatePoints ( Point p, Matrix transformation )
	{
		Point transformed_point = new Point(p);
		if( ! applyRotation( transformed_point, transformation ) )
			return null;
		else
			return transformed_point;
	}
	

	////////////////////////////////////////////////////////////////////////
	//////////////////////////// SCALE TRANSLATE //////////////////////////////
	/** Apply a scale-translation matrix to an array of points.<br>Uses the diagonal scale entries and the translation in the third column of a 3x3 matrix */
	static public boolean applyScalingTranslation ( List<Point> points, Matrix transformation ){
		return applyScalingTranslation( points.toArray( new Point[points.size()] ), transformation );
	}


	/** Apply a assumed scale-translation matrix to an array of points.<br>Uses the diagonal scale entries and the translation in the third column of a 3x3 matrix */
	static public boolean applyScalingTranslation ( Point[] points, Matrix transformation ) {
		boolean is_known_transformation = true;
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 3 )
		{
			for( Point p : points  )
			{
				// Only the diagonal and the third column are read, so off-diagonal entries such as
				// a rotation are ignored. Example: diagonal (2,3) and column (5,5) map (1,1) to
				// (7,8).
				float x = (float)(transformation.get( 0, 2 ) + p.getXf() * transformation.get( 0, 0 ) );
				float y = (float)(transformation.get( 1, 2 ) + p.getYf() * transformation.get( 1, 1 ) );
				p.setX( x );
				p.setY( y );
			}
		} else {
			DebugOutput.println( "applyScalingTranslation(): unknown matrix transformation dimensions" );
			return false;
		}
		return is_known_transformation;
	}

	
	/** Apply a assumed scale-translation matrix to a single point.<br>Uses the diagonal scale entries and the translation in the third column of a 3x3 matrix */
	static public boolean applyScalingTranslation ( Point p, Matrix transformation ) {
		boolean is_known_transformation = true;
		if( transformation.getRowDimension() == 3 && transformation.getColumnDimension() == 3 )
		{
			float x = (float)(transformation.get( 0, 2 ) + p.getXf() * transformation.get( 0, 0 ) );
			float y = (float)(transformation.get( 1, 2 ) + p.getYf() * transformation.get( 1, 1 ) );
			p.setX( x );
			p.setY( y );
		} else {
			DebugOutput.println( "applyScalingTranslation(): unknown matrix transformation dimensions" );
			return false;
		}
		return is_known_transformation;
	}

	
	/** Apply a scale-translation matrix to copies of an array of points.<br>Uses the diagonal scale entries and the translation in the third column of a 3x3 matrix */
	static public List<Point> scaleTranslatePoints ( List<Point> points, Matrix transformation ) {
		return scaleTranslatePoints ( points.toArray( new Point[points.size()] ), transformation );
	}


	/** Apply a scale-translation matrix to copies of an array of points.<br>Uses the diagonal scale entries and the translation in the third column of a 3x3 matrix */
	static public List<Point> scaleTranslatePoints ( Point[] points, Matrix transformation ) {
		ArrayList<Point> transformed_points = new ArrayList<Point>( points.length );
		for( int i=0; i<points.length; i++ )
		{
			// Entries are null when the matrix is not 3x3.
			Point transformed_point = scaleTranslatePoints ( points[i], transformation );
			transformed_points.add( transformed_point );
		}
		return transformed_points;
	}

	
	/** Apply a scale-translation matrix to a copy of a single point.<br>Uses the diagonal scale entries and the translation in the third column of a 3x3 matrix */
	static public Point scaleTranslatePoints ( Point p, Matrix transformation ) {
		Point transformed_point = new Point(p);
		if( ! applyScalingTranslation( transformed_point, transformation ) )
			return null;
		else
			return transformed_point;
	}
	

	////////////////////////////////////////////////////////////////////////
	//////////////////////////// OTHER CODE ;) //////////////////////////////
	/** Find the sum of squared displacement error. Simply sum the |pa-pb| distances <b>without</b> regard to orientation */
	static public double sumSquaredError ( ArrayList<Point> point_list_a, ArrayList<Point> point_list_b ) {
		return sumSquaredError( point_list_a.toArray( new Point[point_list_a.size()] ), point_list_b.toArray( new Point[point_list_b.size()] ) );
	}


	/** Find the sum of squared displacement error. Simply sum the |pa-pb| distances <b>without</b> regard to orientation */
	static public double sumSquaredError ( Point[] points_a, Point[] points_b ) {
		// Pairs are matched by index over the length of points_a. A shorter points_b throws
		// ArrayIndexOutOfBoundsException, and extra entries in it are ignored. Differences and
		// their squares are computed in float before being summed in double.
		int n_points = points_a.length;
		double sum_dist2 = 0;

		for( int point_i=0; point_i<n_points; point_i++ ) {
			Point point_a = points_a[point_i];
			Point point_b = points_b[point_i];
			float dx = (point_a.getXf()-point_b.getXf());
			float dy = (point_a.getYf()-point_b.getYf());
			double sum_pair = dx*dx + dy*dy;
			sum_dist2 += sum_pair;
			DebugOutput.println("sse at i: " + point_i + " sum: " + sum_pair + " dx: " + dx + " dy: " + dy);
		}
		return sum_dist2;
	}

	
	/** Find the sum of squared displacement error. Simply sum the |pa-pb| distances <b>with</b> regard to orientation */
	static public double sumSquaredError ( ArrayList<Point> point_list_a, ArrayList<Point> point_list_b, ArrayList<Boolean> orientation_list ) {
		if( orientation_list != null )
			return sumSquaredError( point_list_a.toArray( new Point[point_list_a.size()] ), point_list_b.toArray( new Point[point_list_b.size()] ),
			                        orientation_list.toArray( new Boolean[orientation_list.size()] ) );
		else
			return sumSquaredError( point_list_a.toArray( new Point[point_list_a.size()] ), point_list_b.toArray( new Point[point_list_b.size()] ) );
	}

	
	/** Find the sum of squared displacement error. Sum the |pa-pb| distances <b>with</b> regard to orientation; without orientations, the plain distances are used */
	static public double sumSquaredError ( Point[] points_a, Point[] points_b, Boolean[] horizontal_orientation ) {
		// With no orientations, full distances are used.
		if( horizontal_orientation == null )
			return sumSquaredError( points_a, points_b );

		int n_points = points_a.length;
		double sum_dist2 = 0;

		for( int point_i=0; point_i<n_points; point_i++ ) {
			Point point_a = points_a[point_i];
			Point point_b = points_b[point_i];
			float dx, dy;

			// A horizontal pair counts only its y difference and any other pair only its x
			// difference, matching the row choice of the oriented estimateScalingTranslation.
			// Example: a = (3,5) and b = (1,2) give 9 when horizontal and 4 otherwise.
			if( horizontal_orientation[point_i] ) {
				dx = 0;
				dy = point_a.getYf()-point_b.getYf();
			} else {
				dx = point_a.getXf()-point_b.getXf();
				dy = 0;
			}
			double sum_pair = dx*dx + dy*dy;
			sum_dist2 += sum_pair;
			DebugOutput.println(2L, "sse at i: " + point_i + " sum: " + sum_pair + " dx: " + dx + " dy: " + dy);
		}
		return sum_dist2;
	}
	
}
