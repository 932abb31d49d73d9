/*
 * Nanosecond counterpart of StopWatch, built on System.nanoTime and without the memory figures.
 * The static methods share one start, and each instance keeps its own tic.
 */
package com.lanbetix.pda.util;

public class StopWatchNano {
	private static long start;
	
	public static final void reset() {
		start = System.nanoTime();
	}
	
	/**
	 * nanoTime has an arbitrary origin, so this value only means something after reset.
	 */
	public static final long elapsedTime() {
		return System.nanoTime()-start;
	}
	
	public static final String elapsedTimeAsString() {
		return (System.nanoTime()-start) + "ns";
	}
	
	public static final void printTimeToErr() {
		System.err.println(elapsedTimeAsString());
	}

	public static final void printTimeToErr(String message) {
		System.err.println(message + elapsedTimeAsString());
	}
	
	private long tic = System.nanoTime();
	public void start() {
		tic = System.nanoTime();
	}
	public long readout() {
		long toc = System.nanoTime();
		return toc - tic;
	}
	
	public String toString() {
		long toc = System.nanoTime();
		return (toc-tic) + "ns";
	}
}
