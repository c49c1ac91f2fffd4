/*
 * Runs submitted objects on a lazily created fixed-size thread pool and tracks each one's Future
 * in a map, so each object is queued at most once while its entry exists. Before submitting, it
 * sets the object's k to an ab listener; ab's b callback calls a(task, false), which drops the map
 * entry without cancelling. The static a() cancels every tracked Future with interruption, clears
 * the map, shuts the pool down and drops the instance, so the next a(int) builds a new pool.
 */
package com.autonavi.tbt;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 任务管理类
 */
public class aa {

	private ExecutorService executor;
	
	/**
	 * Shared instance; stays null until the first a(int) call and is set back to null by a().
	 */
	private static aa instance = null;

	private aa(int count) {
		try {
			executor = Executors.newFixedThreadPool(count);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得实例对象
	 * @param max_thread 最大线程数
	 */
	public static synchronized aa a(int max_thread) {
		// max_thread only takes effect when the instance is created; later calls return the
		// existing pool whatever count they pass.
		if (instance == null) {
			instance = new aa(max_thread);
		}
		return instance;
	}

	/**
	 * 提交任务对象
	 * @param task 任务对象
	 * @throws h
	 */
	public void a(final ac task) throws h {
		try {
			// An object that already has an entry is ignored without error, so a repeat submit
			// while it is tracked does nothing.
			if (!isSubmitted(task)) {
				// The listener is attached before submit so that it is already in place when a
				// pool thread starts running the object.
				task.k = taskListener;
				Future<?> future = executor.submit(task);
				if (future != null) {
					putFuture(task, future);
				}
			}
		} catch (Throwable e) {
			// Any failure is rethrown as h, for example a null task failing at the k assignment or
			// a submit rejected by a pool that has been shut down.
			throw new h("thread pool has exception");
		}
	}

	/**
	 * 释放所有并清空任务
	 */
	public static synchronized void a() {
		try {
			instance.cancelAllAndShutdown();
			instance = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭所有线程，并清空任务
	 */
	private void cancelAllAndShutdown() {
		try {
			Iterator iterator = futures.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				ac key = (ac) entry.getKey();
				Future<?> future = futures.get(key);
				if (future != null) {
					try {
						future.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The map is cleared only after every Future has been cancelled, so no tracked work is
			// missed.
			futures.clear();
			executor.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private ConcurrentHashMap<ac, Future<?>> futures = new ConcurrentHashMap<ac, Future<?>>();

	private ac.a taskListener = new ab(this);

	private synchronized boolean isSubmitted(final ac task) {
		try {
			return futures.containsKey(task);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	private synchronized void putFuture(final ac task, final Future<?> future) {
		try {
			futures.put(task, future);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the tracking entry; only when force is true is the Future also cancelled with
	 * interruption.
	 */
	synchronized void a(final ac task, final boolean force) {
		try {
			Future <?>future = futures.remove(task);
			if (force && future != null) {
				future.cancel(true);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
