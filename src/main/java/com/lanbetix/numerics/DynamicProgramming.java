package com.lanbetix.numerics;

/** This objects encapsulates the operation of extracting many sorted dynamic programming
 * paths from a given array of scores, subject to fixed costs on going up, down, or
 * staying flat.
 * 
 */
public class DynamicProgramming {
	/**
	 * scores is indexed [x][y] with x below bigw and y below bigh; only rows ylow to yhigh-1 take
	 * part in paths.
	 */
	protected int bigw, bigh;
	protected int ylow, yhigh;
	protected float[][] scores;
	protected float cost_descend, cost_ascend, cost_stayFlat;
	
	protected int[] m_sortedPathEnds;
	
	/** This object contains one DP path, its cost, and the value of y at each x.
	 * 
	 */
	public static class Path {
		/** The cost of the path */
		public float cost;
		/** For each x value, the value of y at that x-posn */
		public int[] bestCut;
		
		public Path(float cost, int[] cut) {
			this.cost = cost;
			this.bestCut = cut;
		}
	}
	
	/**The basic constructor which takes the scores and then the computation costs */
	public DynamicProgramming(int w, int h, float[][] scores, int ylow, int yhigh,
							  float cost_descend, float cost_ascend, float cost_stayFlat) {
		this.bigw =w;
		this.bigh = h;
		this.scores = scores;
		this.ylow = ylow;
		this.yhigh = yhigh;
		this.cost_descend = cost_descend;
		this.cost_ascend = cost_ascend;
		this.cost_stayFlat = cost_stayFlat;
		
	}
	

	/** Calculates the set of costs for valid paths through the scoring pattern. If there is an optional
	 * vector of scores biases, one per y value, it will add them to the costs of the *final* y-positions,
	 * i.e. the ones that will be eligible for the final cut, before sorting them for selection. */
	public void computePaths(float[] scoreBiases) {
		// Works in place: afterwards scores[x][y] holds the least total cost of a path ending
		// there. Column 0 keeps its raw scores, and a second call would add the costs again.
		for(int x=1; x< bigw; x++) {
			for(int y= yhigh-1; y>=ylow; y--) {
				// Infinity rules out a neighbour row outside ylow..yhigh-1.
				float scoreRaise = Float.POSITIVE_INFINITY;
				float scoreLower = Float.POSITIVE_INFINITY;
				if ((y+1) < yhigh) {
					scoreRaise = scores[x-1][y+1] + cost_ascend;
				}
				if (y>ylow) {
					scoreLower = scores[x-1][y-1] + cost_descend;
				}
				float scoreStay = scores[x-1][y] + cost_stayFlat;
				scores[x][y] += ArrayUtils.min(scoreRaise, scoreLower, scoreStay);
			}
		}
		
		// Add the score biases
		float[] finalCosts = new float[bigh];
		// The copy keeps biases out of scores, so getPath reports the unbiased cost.
		System.arraycopy(scores[bigw-1],0,finalCosts,0,bigh);
		if (scoreBiases != null && scoreBiases.length == bigh)
			for(int y=yhigh-1;y>=ylow;y--) {
				finalCosts[y] += scoreBiases[y];
			}
		
		//Set the final costs out of range to the maximum float value
		for(int y=ylow-1; y>=0; y--) {
			finalCosts[y] = Float.MAX_VALUE;
		}
		for(int y=yhigh; y<bigh; y++) {
			finalCosts[y] = Float.MAX_VALUE;
		}
		//And sort the index of the path ends by final cost
		m_sortedPathEnds = QuickSortWikiPedia.sortIndex(true, finalCosts);
	}
	
	/** Returns the path ending at the k-th entry of the sorted path ends. */
	public Path getPath(int k) {
		// Must run after computePaths; k indexes m_sortedPathEnds, so k=0 takes the first sorted
		// end.
		int[] cutYs = new int[bigw];
		int x = bigw -1;
		int besty = m_sortedPathEnds[k];
		cutYs[x] = besty;
		float bestScore = scores[x][besty];
		
		Path result = new Path(bestScore, cutYs);
		x--;
		while(x>=0) {
			int prevy = besty;
			bestScore = scores[x][prevy] + cost_stayFlat;
			// Tracing back compares accumulated scores plus transition costs. A neighbour row replaces staying flat
			// only when strictly lower, and y-1 beats y+1 only when lower still.
			int y = prevy + 1;
			if (y<yhigh && scores[x][y] + cost_ascend < bestScore) {
				besty = y;
				bestScore = scores[x][y] + cost_ascend;
			}
			y = prevy - 1;
			if (y>=ylow && scores[x][y] + cost_descend < bestScore) {
				besty = y;
				bestScore = scores[x][y] + cost_descend;
			}
			cutYs[x] = besty;
			x--;
		}
		return result;
	}
	

}
