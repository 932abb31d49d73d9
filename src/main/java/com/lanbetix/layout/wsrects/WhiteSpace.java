package com.lanbetix.layout.wsrects;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * Maximal white-space rectangles among obstacle rectangles, found by branch and bound: a
 * candidate region holding obstacles is split around the obstacle nearest its centre into the
 * four regions left, right, above and below it, and regions are taken largest first, so the first
 * empty regions found are the largest. Quality is area. Aspect is height/width; an empty region
 * outside the aspect range is trimmed to fit and queued again. Unless greedy, a result may overlap
 * earlier ones by at most maxoverlap of its own area; a greedy search lets results overlap no
 * earlier one.
 */
public class WhiteSpace {

	public static class Rect {
		public float x0, y0, x1, y1;

		public Rect(float x0, float y0, float x1, float y1) {
			this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
		}

		public float width() { return x1 - x0; }

		public float height() { return y1 - y0; }

		public float area() { return Math.max(0, x1 - x0) * Math.max(0, y1 - y0); }

		/** Area of the intersection with r. */
		public float overlap(Rect r) {
			float w = Math.min(x1, r.x1) - Math.max(x0, r.x0), h = Math.min(y1, r.y1) - Math.max(y0, r.y0);
			return (w > 0 && h > 0) ? w * h : 0;
		}
	}

	public static class Result {
		public Rect bounds;
		public float weight;

		Result(Rect bounds, float weight) { this.bounds = bounds; this.weight = weight; }
	}

	/** Kept for callers that ask for an animated display; this implementation draws nothing. */
	public boolean animate = false;
	public Rect bounds = null;
	public int nresults = 0;
	public Result[] results = new Result[0];
	/** Caps the regions examined by one compute(). */
	public int maxsteps = 1000000;

	protected boolean greedy = false;
	protected float maxoverlap = 0;
	protected int maxresults = 100;
	protected float minweight = 0;
	protected int verbose = 0;
	protected float min_aspect = 0, max_aspect = Float.MAX_VALUE;
	protected ArrayList<Rect> obstacles = new ArrayList<Rect>();

	public void set_greedy(boolean b) { greedy = b; }

	public void set_maxoverlap(float f) { maxoverlap = f; }

	public void set_maxresults(int n) { maxresults = n; }

	public void set_minweight(float w) { minweight = w; }

	public void set_verbose(int v) { verbose = v; }

	public void set_aspect_range(float min, float max) { min_aspect = min; max_aspect = max; }

	public void add_rect(float x0, float y0, float x1, float y1) {
		obstacles.add(new Rect(x0, y0, x1, y1));
	}

	/** Sets the search bounds to the bounding box of the obstacles. */
	public void snug_bounds() {
		if (obstacles.isEmpty())
			return;
		Rect b = new Rect(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		for (Rect r : obstacles) {
			b.x0 = Math.min(b.x0, r.x0); b.y0 = Math.min(b.y0, r.y0);
			b.x1 = Math.max(b.x1, r.x1); b.y1 = Math.max(b.y1, r.y1);
		}
		bounds = b;
	}

	private static class Node implements Comparable<Node> {
		Rect r;
		ArrayList<Rect> inside;

		Node(Rect r, ArrayList<Rect> inside) { this.r = r; this.inside = inside; }

		@Override
		public int compareTo(Node o) { return Float.compare(o.r.area(), r.area()); }
	}

	public void compute() {
		ArrayList<Result> found = new ArrayList<Result>();
		if (bounds == null)
			snug_bounds();
		if (bounds != null && maxresults > 0) {
			PriorityQueue<Node> queue = new PriorityQueue<Node>();
			queue.add(new Node(bounds, inside(bounds, obstacles)));
			int steps = 0;
			while (!queue.isEmpty() && found.size() < maxresults && steps++ < maxsteps) {
				Node n = queue.poll();
				float area = n.r.area();
				if (area <= 0 || area < minweight)
					break;
				Rect pivot = null;
				if (!n.inside.isEmpty())
					pivot = nearestToCentre(n.r, n.inside);
				else {
					for (Result res : found)
						if (n.r.overlap(res.bounds) > (greedy ? 0 : maxoverlap * area)) {
							pivot = res.bounds;
							break;
						}
				}
				if (pivot == null) {
					Rect fitted = fitAspect(n.r);
					if (fitted == n.r) {
						found.add(new Result(n.r, area));
						if (verbose > 1)
							System.out.println("whitespace " + found.size() + ": " + n.r.x0 + "," + n.r.y0 + " - " + n.r.x1 + "," + n.r.y1);
					}
					else if (fitted != null)
						queue.add(new Node(fitted, n.inside));
					continue;
				}
				Rect[] parts = { new Rect(n.r.x0, n.r.y0, pivot.x0, n.r.y1), new Rect(pivot.x1, n.r.y0, n.r.x1, n.r.y1),
						new Rect(n.r.x0, n.r.y0, n.r.x1, pivot.y0), new Rect(n.r.x0, pivot.y1, n.r.x1, n.r.y1) };
				for (Rect p : parts)
					if (p.width() > 0 && p.height() > 0)
						queue.add(new Node(p, inside(p, n.inside)));
			}
		}
		nresults = found.size();
		results = found.toArray(new Result[0]);
		if (verbose > 0)
			System.out.println("WhiteSpace: " + nresults + " rectangles among " + obstacles.size() + " obstacles");
	}

	private static ArrayList<Rect> inside(Rect r, ArrayList<Rect> candidates) {
		ArrayList<Rect> in = new ArrayList<Rect>();
		for (Rect o : candidates)
			if (r.overlap(o) > 0)
				in.add(o);
		return in;
	}

	private static Rect nearestToCentre(Rect r, ArrayList<Rect> rects) {
		float cx = (r.x0 + r.x1) / 2, cy = (r.y0 + r.y1) / 2;
		Rect best = null;
		float best_d = Float.MAX_VALUE;
		for (Rect o : rects) {
			float dx = (o.x0 + o.x1) / 2 - cx, dy = (o.y0 + o.y1) / 2 - cy, d = dx * dx + dy * dy;
			if (d < best_d) { best_d = d; best = o; }
		}
		return best;
	}

	/** r itself when its aspect is in range, else the centred part of it that is in range (null if none). */
	private Rect fitAspect(Rect r) {
		float w = r.width(), h = r.height(), aspect = h / w;
		if (aspect >= min_aspect * 0.9999f && aspect <= max_aspect * 1.0001f) // tolerates the rounding of a trimmed rectangle
			return r;
		if (aspect < min_aspect) {
			if (min_aspect <= 0)
				return null;
			float nw = h / min_aspect, cx = (r.x0 + r.x1) / 2;
			return new Rect(cx - nw / 2, r.y0, cx + nw / 2, r.y1);
		}
		float nh = w * max_aspect, cy = (r.y0 + r.y1) / 2;
		return new Rect(r.x0, cy - nh / 2, r.x1, cy + nh / 2);
	}
}
