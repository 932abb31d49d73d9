/*
 * Sizes and lazily creates one fixed thread pool that all callers share, replacing it with a fresh
 * pool once the previous one has been shut down.
 */
package com.lanbetix.pda.threadUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

	private static ExecutorService m_threadExecutorService;

	public static int getNumProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	// Half the processors, or two threads when that would be zero.
	public static int getNumParallelThreads() {
		int nt = getNumProcessors() / 2;
		return nt > 0 ? nt : 2;
	}

	/**
	 * Synchronized so that concurrent callers never create two pools.
	 */
	public static synchronized ExecutorService getCommonThreadExecutor() {
		if (m_threadExecutorService == null || m_threadExecutorService.isShutdown()) {
			m_threadExecutorService = Executors.newFixedThreadPool(getNumParallelThreads());
		}
		return m_threadExecutorService;
	}
}
