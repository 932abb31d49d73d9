package com.lanbetix.layout.ctlines;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Constrained text lines: finds, one after another, the straight line with slope in [mmin, mmax]
 * that passes within a tolerance of the most character boxes (a Hough search over slope and
 * offset, refined by least squares), takes its boxes out and repeats while a line still gathers
 * MIN_SUPPORT boxes. A line may not run through an obstacle: where it would, only the longest run
 * of its boxes between obstacles is kept.
 */
public class ctlines {

	/** Slope range of the lines (dy/dx, y growing downwards); shared by all searches. */
	public static float mmin = -0.2f, mmax = 0.2f;
	public static int MIN_SUPPORT = 3;

	/**
	 * Text lines through the boxes, each row {x0, y0, x1, y1}: the line from the leftmost to the
	 * rightmost of its boxes. Boxes and obstacles are rows {x0, y0, x1, y1}. With use_baselines
	 * the lines pass through the bottoms of the boxes, otherwise through their centres.
	 */
	public static double[][] lineparams(short[][] boxes, short[][] obstacles, boolean use_baselines) {
		int n = boxes.length;
		double[] xs = new double[n], ys = new double[n], heights = new double[n];
		double xmin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			xs[i] = (boxes[i][0] + boxes[i][2]) / 2.0;
			ys[i] = use_baselines ? boxes[i][3] : (boxes[i][1] + boxes[i][3]) / 2.0;
			heights[i] = boxes[i][3] - boxes[i][1];
			xmin = Math.min(xmin, xs[i]);
			xmax = Math.max(xmax, xs[i]);
		}
		ArrayList<double[]> lines = new ArrayList<double[]>();
		if (n < MIN_SUPPORT)
			return new double[0][];
		double[] sorted_heights = heights.clone();
		Arrays.sort(sorted_heights);
		double eps = Math.max(1.0, sorted_heights[n / 2] / 4.0);
		double width = Math.max(1.0, xmax - xmin);
		double dm = eps / width;
		int nslopes = (int) Math.ceil((mmax - mmin) / dm) + 1;
		boolean[] used = new boolean[n];
		double ylo = Double.MAX_VALUE, yhi = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			ylo = Math.min(ylo, ys[i]);
			yhi = Math.max(yhi, ys[i]);
		}
		double reach = Math.max(Math.abs(mmin), Math.abs(mmax)) * width;
		ylo -= reach + eps;
		int[] bins = new int[(int) Math.ceil((yhi + reach + eps - ylo) / eps) + 2];

		while (true) {
			int best_count = 0;
			double best_m = 0, best_c = 0;
			for (int s = 0; s < nslopes; s++) {
				double m = Math.min(mmax, mmin + s * dm);
				Arrays.fill(bins, 0);
				for (int i = 0; i < n; i++) {
					if (used[i])
						continue;
					int b = (int) Math.round((ys[i] - m * (xs[i] - xmin) - ylo) / eps);
					if (++bins[b] > best_count) {
						best_count = bins[b];
						best_m = m;
						best_c = ylo + b * eps;
					}
				}
			}
			if (best_count < MIN_SUPPORT)
				break;
			ArrayList<Integer> support = support(xs, ys, used, xmin, best_m, best_c, eps);
			double[] mc = fit(xs, ys, support, xmin, best_m, best_c);
			ArrayList<Integer> refit = support(xs, ys, used, xmin, mc[0], mc[1], eps);
			if (refit.size() >= support.size()) {
				support = refit;
				best_m = mc[0];
				best_c = mc[1];
			}
			for (int i : support)
				used[i] = true;
			support = longestUnobstructedRun(support, xs, obstacles, xmin, best_m, best_c);
			if (support.size() < MIN_SUPPORT)
				continue;
			double lx0 = Double.MAX_VALUE, lx1 = -Double.MAX_VALUE;
			for (int i : support) {
				lx0 = Math.min(lx0, xs[i]);
				lx1 = Math.max(lx1, xs[i]);
			}
			lines.add(new double[] { lx0, best_c + best_m * (lx0 - xmin), lx1, best_c + best_m * (lx1 - xmin) });
		}
		return lines.toArray(new double[0][]);
	}

	private static ArrayList<Integer> support(double[] xs, double[] ys, boolean[] used, double xmin, double m, double c, double eps) {
		ArrayList<Integer> support = new ArrayList<Integer>();
		for (int i = 0; i < xs.length; i++)
			if (!used[i] && Math.abs(ys[i] - c - m * (xs[i] - xmin)) <= eps)
				support.add(i);
		return support;
	}

	/** Least-squares slope (clamped to [mmin, mmax]) and offset through the support. */
	private static double[] fit(double[] xs, double[] ys, ArrayList<Integer> support, double xmin, double m, double c) {
		int k = support.size();
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i : support) {
			double x = xs[i] - xmin;
			sx += x; sy += ys[i]; sxx += x * x; sxy += x * ys[i];
		}
		double den = k * sxx - sx * sx;
		if (den > 0)
			m = Math.max(mmin, Math.min(mmax, (k * sxy - sx * sy) / den));
		c = (sy - m * sx) / k;
		return new double[] { m, c };
	}

	/** The longest run, in x order, of the support whose line stretch crosses no obstacle. */
	private static ArrayList<Integer> longestUnobstructedRun(ArrayList<Integer> support, final double[] xs,
			short[][] obstacles, double xmin, double m, double c) {
		if (obstacles == null || obstacles.length == 0)
			return support;
		Integer[] order = support.toArray(new Integer[0]);
		Arrays.sort(order, (a, b) -> Double.compare(xs[a], xs[b]));
		ArrayList<Integer> best = new ArrayList<Integer>(), run = new ArrayList<Integer>();
		for (int j = 0; j < order.length; j++) {
			if (j > 0 && crossesObstacle(xs[order[j - 1]], xs[order[j]], obstacles, xmin, m, c)) {
				if (run.size() > best.size())
					best = run;
				run = new ArrayList<Integer>();
			}
			run.add(order[j]);
		}
		return run.size() > best.size() ? run : best;
	}

	private static boolean crossesObstacle(double xa, double xb, short[][] obstacles, double xmin, double m, double c) {
		for (short[] o : obstacles) {
			double lo = Math.max(xa, o[0]), hi = Math.min(xb, o[2]);
			if (lo > hi)
				continue;
			double ya = c + m * (lo - xmin), yb = c + m * (hi - xmin);
			if (Math.max(ya, yb) >= o[1] && Math.min(ya, yb) <= o[3])
				return true;
		}
		return false;
	}
}
