/*
 * Finds a root of a univariate function on a sign-changing bracket with Ridders' method. Each pass
 * evaluates the midpoint, computes a corrected estimate xnew inside the bracket, and narrows the
 * bracket to a sign change. The shorter overloads supply accuracy 1e-5, tolerance 1e-5 and 1000
 * iterations. It stops on an exact zero, on a small residual with a new estimate close to the
 * previous one, or on a narrow bracket with a small residual. After the iteration cap it warns on
 * standard error and returns the last estimate.
 */
package com.lanbetix.numerics;

public class RiddersZeroFinder {

	  private static final double defaultAccuracy = 1e-5;
	  private static final double defaultTolerance = 1e-5;
	  private static final int defaultMaxIterations = 1000;
	  
	  public static double findZero( IUnivariateFunction f, double lowX, double highX) {
	    return findZero( f, lowX, highX, defaultAccuracy, defaultTolerance, defaultMaxIterations);	    
	  }
	  
	  public static double findZero( IUnivariateFunction f, double lowX, double highX, double accuracy, double tolerance ) {
	    return findZero( f, lowX, highX, accuracy, tolerance, defaultMaxIterations);	    
	  }
	  
	  public static double findZero( IUnivariateFunction f, double lowX, double highX, int maxIterations ) {
	    return findZero( f, lowX, highX, defaultAccuracy, defaultTolerance, maxIterations);
	  }
	  
	  /**
	   * Find zero of f(x) inside the given interval. f(lowX) and f(highX) must
	   * be different sign.
	   * 
	   * @param f
	   *   IUnivariateFunction
	   * @param lowX
	   *   x value low bound
	   * @param highX
	   *   x value high bound
	   * @return
	   *   zero point in between the given values
	   */
	  public static double findZero( IUnivariateFunction f, double lowX, double highX, double accuracy, double tolerance, int maxIterations) {
	    double xl = lowX, xh = highX, ans = Double.NaN, xnew = Double.NaN;
	    double fm, fnew, s;
	    double fl = f.eval(xl);
	    double fh = f.eval(xh);

	    // A strictly negative product is required; an endpoint whose value is exactly zero is
	    // returned directly instead.
	    if( fl*fh < 0) {
	      for( int iter = 0; iter < maxIterations; iter++) {
	        double xm = 0.5 * (xl + xh);
	        fm = f.eval(xm);
	        // Because fl*fh < 0, s is at least |fm|, so the step fm/s has magnitude at most 1 and
	        // xnew stays in the bracket. Example: f(x)=x on [-1,1] gives xm=0, fm=0, s=1 and
	        // xnew=0, which the exact-zero check below returns.
	        s = Math.sqrt(fm*fm - fl*fh);
	        if( s == 0)
	          return ans;
	        xnew = xm + (xm - xl)*(( fl > fh) ? fm/s : -fm/s); // updating guess using Ridder's equation.

	        fnew = f.eval(xnew);
	        
	        // ans holds the previous estimate and is NaN on the first pass, so this check cannot
	        // end the first iteration.
	        if( (Math.abs(fnew) < tolerance) && (Math.abs(xnew - ans) < accuracy) ) 	          
	            // if close enough to previous estimate, can be done.
	          return ans;
	        
	        ans = xnew;

	        if( fnew == 0) 	          
	          return ans; // estimate on the zero.

	        // update low/high and function values:
	        if( (fm*fnew) < 0) {
	          // The sign change lies between the midpoint and the new estimate, so both bracket
	          // ends are replaced.
	          xl = xm;
	          fl = fm;
	          xh = xnew;
	          fh = fnew;
	        } else if( (fl*fnew) < 0) {
	          xh = xnew;
	          fh = fnew;
	        } else {
	          xl = xnew;
	          fl = fnew;
	        }
	        if( (Math.abs(xh - xl) < accuracy) && (Math.abs(fnew) < tolerance))
	          return ans;
	      }
	     
	      System.err.println("Warning max iterations reached");
	      return ans;
	    } else {
	      if( fl == 0)
	        return xl;
	      else if( fh == 0)
	        return xh;
	      else
	        throw new IllegalArgumentException(
	            "function must be bracketed i.e., f.eval(lowX) and f.eval(highX) must be of opposite sign.");
	    }
	    
	  }
	  
	  /**
	   * Demo that sweeps w from 0 to 0.99 in steps of 0.01 and solves cos^3 x - sin^3 x = w. It
	   * prints the root with the function evaluated at parameter 0, so funcval should equal w.
	   */
	  public static void main(String[] args) {
          class func implements IUnivariateFunction {
            private double value = 0.68;

            public void setParam(double w) {
              value = w;
            }
            @Override
            public double eval(double x) {
              double c = Math.cos(x), s = Math.sin(x);
              return c*c*c - s*s*s - value;
            }
          }
          func newfunc = new func();
          for( int i = 0; i < 100; i++) {
            double w = 0.01*i;
            newfunc.setParam(w);
            double result = RiddersZeroFinder.findZero( newfunc, -1e-6, 0.8055365778435367);
            newfunc.setParam(0.);
            System.out.println("Param " + w + ", result " + result
                             + ", funcval " + newfunc.eval(result));
          }
	}
}
