package com.lanbetix.pda.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/** Class for logging messages, optionally with timing details.
 */
public class RunLog<T extends Comparable<T>>
{
	/**
	 * Developer log, written both to the screen and to a disk file.
	 */
	public static class DiskAndScreenLog extends RunLog<Integer>
	{
		/**
		 * Screen output goes through the superclass stream, and diskLog receives a copy.
		 */
		protected RunLog<Integer> diskLog;
		
		public DiskAndScreenLog(File logfile, int screenVerbosity) throws FileNotFoundException {
			super(screenVerbosity);
			// The disk log has verbosity -1.
			this.diskLog = new RunLog<Integer>(logfile.getPath(), -1);
		}
		
		@Override
		public void log(Object o) {
			super.log(o);
			this.diskLog.log(o);
		}

		@Override
		public void log(Object o, Integer verbosity) {
			super.log(o, verbosity);
			// The disk copy uses the unfiltered log(o), so every message reaches the file while
			// the screen output is filtered by level.
			this.diskLog.log(o);
		}
		
	}
	
	/**
	 * Each line is prefixed with time since construction and memory use.
	 */
	protected StopWatch m_stopWatch = new StopWatch();	
	protected PrintStream m_logStream;
	protected T m_verbosityLevel;
	
	public static RunLog<Integer> dlog;
	
	static {
		// The global log writes to a temp file. If the file cannot be set up, it falls back to
		// screen-only logging at level 0.
		try {
			File logFile = File.createTempFile("dlog", ".log");
			dlog = new DiskAndScreenLog(logFile, 0);
			System.err.println("Detailed logs in : " + logFile);
		} catch (FileNotFoundException e) {
			dlog = new RunLog<Integer>(0);
		} catch (IOException e) {
			dlog = new RunLog<Integer>(0);
		}
		
	}
	
	public RunLog() {
		this(System.err);
	}
		
	public RunLog(T verbosity) {
		this(System.err, verbosity);
	}
		
	public RunLog(String logFileName) throws FileNotFoundException {
		this(logFileName, null);
	}
	
	public RunLog(String logFileName, T verbosity) throws FileNotFoundException {
		// Output is buffered and flushed after each logged line.
		this(new PrintStream(new BufferedOutputStream(new FileOutputStream(logFileName)), true), verbosity);
	}
	
	public RunLog(PrintStream p) {
		this(p, null);		
	}
	
	public RunLog(PrintStream p, T verbosity) {
		m_logStream = p;
		m_verbosityLevel = verbosity;
	}
	
	public void setVerbosityLevel(T verbosity) {
		m_verbosityLevel = verbosity;
	}
	
	/**
	 * Log the given Object 
	 * @param o
	 */
	public void log(Object o) {
		m_logStream.println(m_stopWatch + ": " + o);		
	}
	
	/**
	 * Log the given Object 
	 * @param o
	 * @param verbosityLevel Log with level smaller than verbosity level will be ignored
	 */
	public void log(Object o, T verbosityLevel) {
		// A null level on either side drops the message.
		if (verbosityLevel == null || m_verbosityLevel == null) {
			// This is a null log for now, till verbosity levels are not set
			return;
		}
		// A message prints when its level is at least the configured one. With a configured level
		// of 0, level 2 prints and level -1 is dropped.
		if (m_verbosityLevel.compareTo(verbosityLevel)<=0) {
			m_logStream.println(m_stopWatch + ": " + o);		
		}
	}
	
	// Static methods that are used with the global dlog instance
	public static void setLogLevel(int l) { dlog.setVerbosityLevel(l); }
	/**
	 * Uses the shared dlog instance.
	 */
	public static void addLog(Object o) { dlog.log(o); }
	public static void addLog(Object o, int verbosityLevel) { dlog.log(o, verbosityLevel); }
	
	
}
