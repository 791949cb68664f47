/*
 * Process-wide holder of three fixed-size thread pools, each with its own unbounded queue, all
 * created together on the first getInstance. Tasks go in through submitSecondary, submitTertiary
 * or submit. The clear methods drop tasks still waiting in the queues.
 */
package com.zalneno.smw.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
	private BlockingQueue<Runnable> primaryQueue, secondaryQueue, tertiaryQueue;
	private ThreadPoolExecutor primaryExecutor, secondaryExecutor, tertiaryExecutor;
	private static ThreadPoolManager instance;

	private ThreadPoolManager() {
		primaryQueue = new LinkedBlockingQueue<Runnable>();
		// Core and max sizes are equal and the queue has no bound, so at most 4 tasks run at once
		// and the rest wait in order.
		primaryExecutor = new ThreadPoolExecutor(4, 4, 180L, keepAliveUnit, primaryQueue);
		secondaryQueue = new LinkedBlockingQueue<Runnable>();
		secondaryExecutor = new ThreadPoolExecutor(4, 4, 180L, keepAliveUnit, secondaryQueue);
		tertiaryQueue = new LinkedBlockingQueue<Runnable>();
		tertiaryExecutor = new ThreadPoolExecutor(3, 3, 180L, keepAliveUnit, tertiaryQueue);
		LogUtils.log("ThreadsPool", "Thread pool initialized.");
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}

		return instance;
	}

	public Future<?> submitSecondary(Runnable run) {
		return submit(secondaryExecutor, run);
	}

	public Future<?> submitTertiary(Runnable run) {
		return submit(tertiaryExecutor, run);
	}

	public Future<?> submit(ThreadPoolExecutor executor, Runnable run) {
		if (executor == null || executor.isShutdown()) {
			// Returns null instead of a Future when the pool is null or shut down, so callers must
			// check.
			return null;
		}

		return executor.submit(run);
	}
	
	/**
	 * Removes only queued tasks. Running tasks go on, and a removed task never runs, so its Future
	 * never completes.
	 */
	public void clearAll() {
		clearSecondaryQueue();
		clearTertiaryQueue();
		clearPrimaryQueue();
	}

	public void clearSecondaryQueue() {
		this.secondaryQueue.clear();
	}

	public void clearTertiaryQueue() {
		this.tertiaryQueue.clear();
	}

	public void clearPrimaryQueue() {
		this.primaryQueue.clear();
	}

}
