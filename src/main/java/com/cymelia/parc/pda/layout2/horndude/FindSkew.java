package com.cymelia.parc.pda.layout2.horndude;

/**
 * Estimates the skew of the text lines of a page by a Hough transform of the bottom edges of the
 * black runs: every candidate angle projects those points onto lines of that slope, and the angle
 * whose projection profile is most peaked (largest sum of squared bin counts) wins. A coarse scan
 * over +-MAX_ANGLE degrees is refined around its best angle.
 */
public class FindSkew {

	public static double MAX_ANGLE = 15.0;
	public static double COARSE_STEP = 0.1;
	public static double FINE_STEP = 0.01;
	/** At most this many edge points are used; denser pages are sampled evenly. */
	public static int MAX_POINTS = 200000;

	/**
	 * Skew in degrees of the text lines: positive when they descend to the right (y grows
	 * downwards). The peak strength of the winning angle is written to hough_max[0].
	 */
	public static double findSkew(BilevelImage image, double[] hough_max) {
		int w = image.getWidth(), h = image.getHeight();
		int n = 0;
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				if (isBottomEdge(image, x, y, h))
					n++;
		int stride = Math.max(1, (n + MAX_POINTS - 1) / MAX_POINTS);
		int[] xs = new int[n / stride + 1], ys = new int[n / stride + 1];
		int m = 0, k = 0;
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				if (isBottomEdge(image, x, y, h) && (k++ % stride) == 0) {
					xs[m] = x;
					ys[m] = y;
					m++;
				}

		double best_angle = 0.0, best_strength = -1.0;
		int n_coarse = (int) Math.round(MAX_ANGLE / COARSE_STEP);
		for (int i = -n_coarse; i <= n_coarse; i++) {
			double a = i * COARSE_STEP;
			double s = strength(xs, ys, m, w, h, a);
			if (s > best_strength) { best_strength = s; best_angle = a; }
		}
		double coarse = best_angle;
		int n_fine = (int) Math.round(COARSE_STEP / FINE_STEP);
		for (int i = -n_fine; i <= n_fine; i++) {
			double a = coarse + i * FINE_STEP;
			double s = strength(xs, ys, m, w, h, a);
			if (s > best_strength) { best_strength = s; best_angle = a; }
		}
		if (hough_max != null && hough_max.length > 0)
			hough_max[0] = Math.max(best_strength, 0.0);
		return best_angle;
	}

	private static boolean isBottomEdge(BilevelImage image, int x, int y, int h) {
		return image.isBlack(x, y) && (y + 1 >= h || !image.isBlack(x, y + 1));
	}

	/** Sum of squared counts of the points binned by y - x*tan(angle). */
	private static double strength(int[] xs, int[] ys, int m, int w, int h, double angle_degrees) {
		double t = Math.tan(Math.toRadians(angle_degrees));
		int offset = (int) Math.ceil(Math.abs(t) * w) + 1;
		int[] bins = new int[h + 2 * offset + 1];
		for (int i = 0; i < m; i++)
			bins[(int) Math.round(ys[i] - xs[i] * t) + offset]++;
		double sum = 0.0;
		for (int c : bins)
			sum += (double) c * c;
		return sum;
	}
}
