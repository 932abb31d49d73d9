/*
 * Measures wall-clock milliseconds in two ways. The static methods share one start time for the
 * whole process, while each instance keeps its own tic, so the two are independent.
 */
package com.lanbetix.pda.util;

public class StopWatch {
	private static long start;
	
	public static final void reset() {
		start = System.currentTimeMillis();
	}
	
	/**
	 * start is 0 until reset is called, so before that this returns milliseconds since the epoch.
	 */
	public static final long elapsedTime() {
		return System.currentTimeMillis()-start;
	}
	
	public static final String elapsedTimeAsString() {
		return (System.currentTimeMillis()-start) + "msec";
	}
	
	public static final void printTimeToErr() {
		printTimeToErr("");
	}

	public static final void printTimeToErr(String message) {
		// The second memory figure is total minus free, that is, memory in use, in units of 1000
		// bytes.
		System.err.println(message + elapsedTimeAsString() + ", Free Memory =" + (Runtime.getRuntime().freeMemory()/1000) + "KB" + ", Heap size =" + ((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1000) + "KB");
		System.err.flush();
	}
	
	/**
	 * Set when the instance is built, so timing starts at construction unless start is called
	 * later.
	 */
	private long tic = System.currentTimeMillis();
	public void start() {
		tic = System.currentTimeMillis();
	}
	public long readout() {
		long toc = System.currentTimeMillis();
		return toc - tic;
	}
	
	public String toString() {
		Runtime rt = Runtime.getRuntime();
		long fm = rt.freeMemory();
		long tm = rt.totalMemory();
		long toc = System.currentTimeMillis();
		// RunLog prints this string in front of every logged line.
		return (toc - tic) + "ms, " + ((tm-fm)/1000) + "KB / " + (tm/1000) + "KB used";
	}
}
