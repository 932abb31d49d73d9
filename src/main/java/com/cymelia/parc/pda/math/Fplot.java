/*
 * Draws line graphs and histograms of numeric arrays into a stack of horizontal strips, and keeps
 * all layout and scaling in static fields that every plot call shares. The many fplot and
 * fplotHistogram overloads convert int or double input to float, choose a y range, and hand off to
 * one seven-argument worker of each kind. Each worker calls setupPlotParameters, which moves the
 * baseline down one strip unless overplotting and computes the x and y scales. It then calls
 * drawGraphAxes and maps each sample through figurePlotLocation. Because this state is static,
 * figureInversePlotLocation works against whatever scales the most recent plot left behind.
 */
package com.cymelia.parc.pda.math;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.tokens.s;

public class Fplot {

	// To specify the graph width geometrics
	public static int m_GRAPH_WIDTH = 600, m_GRAPH_HEIGHT = 80;
	/**
	 * GRAPH_UL_X and GRAPH_UL_Y are the corner that resetPlotLocation returns the origin to.
	 * GRAPH_UL_Y is also the base that stacking restarts from when it wraps.
	 */
	public static int GRAPH_UL_X = 10, GRAPH_UL_Y = 0;
	/**
	 * The vertical spacing is the gap added between stacked strips. The horizontal spacing only
	 * offsets the initial GRAPH_X0.
	 */
	public static int GRAPH_HORIZ_SPACING = 10, GRAPH_VERT_SPACING = 10;
	/**
	 * GRAPH_Y0 is the baseline of the current strip, where y_min maps. Larger values go toward
	 * smaller y, up to GRAPH_Y0 - m_GRAPH_HEIGHT. It starts at 10.
	 */
	public static int GRAPH_Y0 = GRAPH_UL_Y + GRAPH_VERT_SPACING;	
	/**
	 * GRAPH_X0 is the left edge, where index from is drawn. It starts at 20, but resetPlotLocation
	 * sets it to 10 because it drops the spacing.
	 */
	public static int GRAPH_X0 = GRAPH_UL_X + GRAPH_HORIZ_SPACING;
	
	////////////////////////////////////////////////////////////////////////////
	public static void reset() {
		// Only the origin is restored; graph size and window height keep their current values.
		resetPlotLocation();
	}
	////////////////////////////////////////////////////////////////////////////
	public static void resetPlotLocation() {
		// With the defaults the origin becomes (10, 0), so the next non-overplot graph gets its
		// baseline at 0 + 80 + 10 = 90.
		GRAPH_X0 = GRAPH_UL_X;
		GRAPH_Y0 = GRAPH_UL_Y;
	}
	////////////////////////////////////////////////////////////////////////////
	public static void setPlotLocation(int x, int y) {
		// The origin is taken as given, but a following non-overplot plot still advances it first.
		// With the defaults, setPlotLocation(50, 100) yields a baseline of 190.
		GRAPH_X0 = x; GRAPH_Y0 = y;
	}
	////////////////////////////////////////////////////////////////////////////
	public static void setGraphSize(int graph_width, int graph_height) {
		// The new sizes take effect at the next setupPlotParameters call, and the height also
		// changes the stacking step.
		m_GRAPH_WIDTH = graph_width;
		m_GRAPH_HEIGHT = graph_height;
	}
	public static void setGraphWidth(int graph_width)
	{
		m_GRAPH_WIDTH = graph_width;
	}
	public static void setGraphHeight(int graph_height)
	{
		m_GRAPH_HEIGHT = graph_height;
	}
	////////////////////////////////////////////////////////////////////////////
	public static float FP_NIXOID_VALUEF = (float) -1.010101;
	/**
	 * Once a baseline passes this height, stacking wraps back to the top.
	 */
	public static int m_DISPLAY_WINDOW_HEIGHT = 600;
	/**
	 * setupPlotParameters writes these and the mapping methods read them; they stay zero until the
	 * first plot.
	 */
	public static float GRAPH_X_SCALE, GRAPH_X_MIN, GRAPH_Y_SCALE, GRAPH_Y_MIN;
	
	public static void setPlotDisplayWindowHeight(int val) {
		m_DISPLAY_WINDOW_HEIGHT = val;
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot(float[] array) {
        // The y range is 0 to the largest magnitude. For data from -3 to 5 the range is 0..5,
        // giving a scale of 80/5 = 16, so -3 is drawn 48 units below the baseline.
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array);
        float maxabs = Fmath.max(Fmath.abs(min_max[0]),Fmath.abs(min_max[1]));
		fplot(array,0,array.length-1,(float) 0.,maxabs,false,s.black);
	}
	public static void fplot(int[] array) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplot(float_array);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot(float[] array, boolean b_overplot) {
        // This uses the maximum, not the magnitude: for data from -8 to 5 the range is 0..5.
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array);
		fplot(array,0,array.length-1,(float) 0.,min_max[1],b_overplot,s.black);
	}
	public static void fplot(int[] array, boolean b_overplot) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(float_array);
		fplot(float_array,0,float_array.length-1,(float) 0.,min_max[1],b_overplot,s.black);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot(float[] array, int to) {
        // The maximum is taken over the whole array even though drawing stops at to, so the scale
        // fits the entire array.
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array,0,array.length-1);
		fplot(array,0,to,(float) 0.,min_max[1],false,s.black);
	}
	public static void fplot(int[] array, int to) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplot(float_array,to);
	}
	////////////////////////////////////////////////////////////////////////////	
	public static void fplot(float[] array, int from, int to) {
        // The slice's own minimum and maximum are used, so the slice fills the full strip height.
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array,from,to);
		fplot(array,from,to,min_max[0],min_max[1],false,s.black);
	}
	public static void fplot(int[] array, int from, int to) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(float_array,from,to);
		fplot(float_array,from,to,min_max[0],min_max[1],false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////	
	public static void fplot(float[] array, int from, int to, float y_min, float y_max) {
		fplot(array,from,to,y_min,y_max,false,s.black);
	}
	/**
	 * The int bounds widen to float for the worker.
	 */
	public static void fplot(int[] array, int from, int to, int y_min, int y_max) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplot(float_array,from,to,y_min,y_max,false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////	
	public static void fplot(float[] array, int from, int to, float y_min, float y_max, 
			boolean overplot_p) {
		fplot(array,from,to,y_min,y_max,overplot_p,s.black);
	}
	public static void fplot(int[] array, int from, int to, int y_min, int y_max, boolean overplot_p) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplot(float_array,from,to,y_min,y_max,overplot_p,s.black);
	}
	/**
	 * mode is passed through unchanged to each segment call.
	 */
	public static void fplot(int[] array, int from, int to, int y_min, int y_max, boolean overplot_p,long mode) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplot(float_array,from,to,y_min,y_max,overplot_p,mode);
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @param darray a 1D array of type double
	 */
	public static void fplot (double[] darray) {
		// After narrowing to float this behaves like fplot(float[]).
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(farray);
        float maxabs = Fmath.max(Fmath.abs(min_max[0]),Fmath.abs(min_max[1]));
		fplot(farray,0,farray.length-1,(float) 0.,maxabs,false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * 
	 * @param darray a 1D array of type double
	 * @param b_overplot overrite previous graph if true, else plot another graph underneath the first
	 */
	public static void fplot (double[] darray, boolean b_overplot) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(farray);
		fplot(farray,0,farray.length-1,(float) 0.,min_max[1],b_overplot,s.black);
	}
	public static void fplot (double[] darray, boolean b_overplot, long mode) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(farray);
		fplot(farray,0,farray.length-1,(float) 0.,min_max[1],b_overplot,mode);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot (double[] darray, int to) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
        // As in the float version, the range covers the whole array, not just 0..to.
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(farray,0,farray.length-1);
		fplot(farray,0,to,(float) 0.,min_max[1],false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot (double[] darray, int from, int to) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(farray,from,to);
		fplot(farray,from,to,min_max[0],min_max[1],false,s.black);
	}
	/**
	 * The double bounds are narrowed to float.
	 */
	public static void fplot (double[] darray, int from, int to, double y_min, double y_max) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
		fplot(farray,from,to,(float) y_min, (float) y_max,false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot (double[] darray, int from, int to, double y_min, double y_max, 
			boolean overplot_p) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
		fplot(farray,from,to,(float) y_min, (float) y_max,overplot_p,s.black);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot (double[] darray, int from, int to, double y_min, double y_max, 
			boolean overplot_p,long mode) {
		float[] farray = ArrayUtils.convertDoubleArrayToFloatArray(darray);
		fplot(farray,from,to,(float) y_min, (float) y_max,overplot_p,mode);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplot(float[] array, int from, int to, float y_min, float y_max, 
			boolean overplot_p,long mode) {		
		
		// Setup must come first, because drawGraphAxes and figurePlotLocation both read the origin
		// and scales it writes.
		setupPlotParameters(array, from, to, y_min, y_max, overplot_p);
		drawGraphAxes();
		
		Point utp = new Point();
		// The first sample only sets the starting point, so to - from segments are drawn; when
		// from equals to, none are.
		figurePlotLocation(from,array[from],utp);
		float last_plot_x = utp.getXf(), last_plot_y = utp.getYf();
		// to is inclusive and must be below array.length.
		for (int i = from+1; i <= to; i++) {
			figurePlotLocation(i,array[i],utp);
			float plot_x = utp.getXf(), plot_y = utp.getYf();
			s.M_viewLineSegment(last_plot_x,last_plot_y,plot_x,plot_y,mode);
			last_plot_x = plot_x;
			last_plot_y = plot_y;
		}
	}
	////////////////////////////////////////////////////////////////////////////
	public static void setupPlotParameters(float[] array, int from, int to, 
			float y_min, float y_max, boolean overplot_p) {
		
		/*
		 * Compute the y-range (if given nixoids) for this graph
		 */
		if( y_min == FP_NIXOID_VALUEF ) {
			// The loop below narrows these to the slice's real bounds, replacing any y_max the
			// caller passed.
			y_min = (float).100000e+6; y_max = (float) -100000.;
			for (int i = from; i <= to; i++) {
				y_min = Fmath.min(y_min,array[i]);
				y_max = Fmath.max(y_max,array[i]);
			}
		}
		// Each new graph steps down one strip, 80 + 10 = 90 units with the defaults.
		if (!overplot_p) GRAPH_Y0 = GRAPH_Y0 + m_GRAPH_HEIGHT + GRAPH_VERT_SPACING;
		// Past the window height (600 by default), stacking wraps back so the graph's top sits at 10.
		if (GRAPH_Y0 > m_DISPLAY_WINDOW_HEIGHT) GRAPH_Y0 = GRAPH_UL_Y + GRAPH_VERT_SPACING + m_GRAPH_HEIGHT;
		// For width 600 and indices 0..100 the scale is 6 units per index. to must exceed from;
		// with equal indices the float division gives infinity.
		GRAPH_X_SCALE = (float) m_GRAPH_WIDTH / (to-from);
		// For height 80 and a range of 0..40 the scale is 2 units per value. Equal bounds give
		// infinity in the same way.
		GRAPH_Y_SCALE = m_GRAPH_HEIGHT / (y_max-y_min); GRAPH_X_MIN = from; GRAPH_Y_MIN = y_min;
	}
	/**
	 * Mirrors the float version but computes in double and narrows the results to the float
	 * fields.
	 */
	public static void setupPlotParameters(double[] array, int from, int to, 
			double y_min, double y_max, boolean overplot_p) {
		
		/*
		 * Compute the y-range (if given nixoids) for this graph
		 */
		if( y_min == FP_NIXOID_VALUEF ) {
			y_min = 100000.; y_max = -100000.;
			for (int i = from; i <= to; i++) {
				y_min = Fmath.min(y_min,array[i]);
				y_max = Math.max(y_max,array[i]);
			}
		}
		if (!overplot_p) GRAPH_Y0 = GRAPH_Y0 + m_GRAPH_HEIGHT + GRAPH_VERT_SPACING;
		if (GRAPH_Y0 > m_DISPLAY_WINDOW_HEIGHT) GRAPH_Y0 = GRAPH_UL_Y + GRAPH_VERT_SPACING + m_GRAPH_HEIGHT;
		GRAPH_X_SCALE = (float) m_GRAPH_WIDTH / (to-from);
		// The range is computed in double precision before the cast.
		GRAPH_Y_SCALE = (float) m_GRAPH_HEIGHT / (float) (y_max-y_min);
		GRAPH_X_MIN = from; GRAPH_Y_MIN = (float)y_min;
	}
	////////////////////////////////////////////////////////////////////////////
	public static void figurePlotLocation(float x, float y, Point plot_xy) {
		// Index from lands at GRAPH_X0 and index to at GRAPH_X0 + width. With scale 6 and from 0,
		// index 50 lands at GRAPH_X0 + 300.
		plot_xy.setX(GRAPH_X0 + (x - GRAPH_X_MIN) * GRAPH_X_SCALE);
		// The value y_min lands on the baseline; with scale 2 and y_min 0, the value 10 lands at
		// GRAPH_Y0 - 20.
		plot_xy.setY(GRAPH_Y0 - (y - GRAPH_Y_MIN) * GRAPH_Y_SCALE);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void figureInversePlotLocation(Point plot_xy, float[] xy_vals) {		
		// Undoes figurePlotLocation with the current scales: GRAPH_X0 + 300, at scale 6 with
		// minimum 0, gives back 50. xy_vals needs at least two slots.
		float x = (plot_xy.getXf() - GRAPH_X0) / GRAPH_X_SCALE + GRAPH_X_MIN;
		float y = (GRAPH_Y0 - plot_xy.getYf()) / GRAPH_Y_SCALE + GRAPH_Y_MIN;
		xy_vals[0] = x; xy_vals[1] = y;
	}
	////////////////////////////////////////////////////////////////////////////
	public static float[] figureInversePlotLocation(Point plot_xy) {		
		// Same inverse mapping, but returns a new two-element array instead of filling one.
		float[] xy_vals = new float[2];
		float x = (plot_xy.getXf() - GRAPH_X0) / GRAPH_X_SCALE + GRAPH_X_MIN;
		float y = (GRAPH_Y0 - plot_xy.getYf()) / GRAPH_Y_SCALE + GRAPH_Y_MIN;
		xy_vals[0] = x; xy_vals[1] = y;
		return xy_vals;
	}
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Draws the vertical axis of the current graph, and the horizontal
	 * zero line if it falls within the graph's height.
	 */
	public static void drawGraphAxes () {
		// The vertical axis runs from the baseline up to the strip's top edge.
		s.viewLineSegment(GRAPH_X0,GRAPH_Y0,GRAPH_X0, (float) GRAPH_Y0 - m_GRAPH_HEIGHT, s.green);
		Point utp = new Point(); // Point object used as a float return type from figurePlotLocation
		// Maps the value 0 to find where the zero line falls; the x argument does not affect the y
		// result.
		figurePlotLocation((float) 0.,(float) 0.,utp);
		utp.getXf();
		float plot_y0 = utp.getYf();
		// For a range of -10..10 the scale is 4 and zero sits at GRAPH_Y0 - 40, so the line is
		// drawn. For 5..20 zero falls below the baseline and is skipped. For 0..max it sits
		// exactly on the baseline and is drawn, since both bounds are inclusive.
		if (plot_y0 <= GRAPH_Y0 && plot_y0 >= GRAPH_Y0 - m_GRAPH_HEIGHT) {
			s.viewLineSegment(GRAPH_X0, plot_y0, GRAPH_X0 + m_GRAPH_WIDTH, plot_y0, s.green);
		}
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplotHistogram(float[] array) {
        // The histogram overloads choose y ranges exactly as the matching fplot overloads do.
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array);
        float maxabs = Fmath.max(Fmath.abs(min_max[0]),Fmath.abs(min_max[1]));
		fplotHistogram(array,0,array.length-1,(float) 0.,maxabs,false,s.black);
	}
	public static void fplotHistogram(int[] array) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplotHistogram(float_array);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplotHistogram(float[] array, boolean b_overplot) {
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array);
		fplotHistogram(array,0,array.length-1,(float) 0.,min_max[1],b_overplot,s.black);
	}
	public static void fplotHistogram(int[] array, boolean b_overplot) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(float_array);
		fplotHistogram(float_array,0,float_array.length-1,(float) 0.,min_max[1],b_overplot,s.black);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplotHistogram(float[] array, int to) {
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array,0,array.length-1);
		fplotHistogram(array,0,to,(float) 0.,min_max[1],false,s.black);
	}
	public static void fplotHistogram(int[] array, int to) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplotHistogram(float_array,to);
	}
	////////////////////////////////////////////////////////////////////////////	
	public static void fplotHistogram(float[] array, int from, int to) {
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(array,from,to);
		fplotHistogram(array,from,to,min_max[0],min_max[1],false,s.black);
	}
	public static void fplotHistogram(int[] array, int from, int to) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
        float[] min_max = ArrayUtils.minAndMaxValueIn1dArray(float_array,from,to);
		fplotHistogram(float_array,from,to,min_max[0],min_max[1],false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////	
	public static void fplotHistogram(float[] array, int from, int to, float y_min, float y_max) {
		fplotHistogram(array,from,to,y_min,y_max,false,s.black);
	}
	public static void fplotHistogram(int[] array, int from, int to, int y_min, int y_max) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplotHistogram(float_array,from,to,y_min,y_max,false,s.black);
	}
	////////////////////////////////////////////////////////////////////////////	
	public static void fplotHistogram(float[] array, int from, int to, float y_min, float y_max, 
			boolean overplot_p) {
		fplotHistogram(array,from,to,y_min,y_max,overplot_p,s.black);
	}
	public static void fplotHistogram(int[] array, int from, int to, int y_min, int y_max, boolean overplot_p) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplotHistogram(float_array,from,to,y_min,y_max,overplot_p,s.black);
	}
	public static void fplotHistogram(int[] array, int from, int to, int y_min, int y_max, boolean overplot_p,long mode) {
		float[] float_array = ArrayUtils.convertIntArrayToFloatArray(array);
		fplotHistogram(float_array,from,to,y_min,y_max,overplot_p,mode);
	}
	////////////////////////////////////////////////////////////////////////////
	public static void fplotHistogram(float[] array, int from, int to, float y_min, float y_max, 
			boolean overplot_p,long mode) {		
		
		// Same order as the line plot: setup, axes, then drawing.
		setupPlotParameters(array, from, to, y_min, y_max, overplot_p);
		drawGraphAxes();
		
		Point btp = new Point();
		Point utp = new Point();
		// One bar is drawn for each index from through to, inclusive.
		for (int i = from; i <= to; i++) {
		
			// Bars start at the value 0, not y_min, so when y_min is above 0 a bar's base lies
			// below the baseline.
			figurePlotLocation(i,0,btp);
			figurePlotLocation(i,array[i],utp);
			
			float b_plot_x = btp.getXf(), b_plot_y = btp.getYf();
			float plot_x = utp.getXf(), plot_y = utp.getYf();
			
			s.M_viewLineSegment(b_plot_x,b_plot_y,plot_x,plot_y,mode);
			
			// The index label sits 10 units past the bar base and the value label 20 units past
			// it, both at size 12. The int cast truncates, so 3.7 shows as 3 and -2.9 as -2.
			StringGraphicObject sgo1 = new StringGraphicObject(b_plot_x,b_plot_y+(float)10.,
					new String(""+i+""),(float)12.);
			StringGraphicObject sgo2 = new StringGraphicObject(b_plot_x,b_plot_y+(float)20.,
					new String(""+(int) array[i]+""),(float)12.);
			
			// Labels are built and viewed fresh for each bar.
			sgo1.view();
			sgo2.view();

		}
	}
}
