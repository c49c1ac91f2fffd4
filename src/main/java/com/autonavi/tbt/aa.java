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

	private ExecutorService b;
	
	private static aa a = null;

	private aa(int count) {
		try {
			b = Executors.newFixedThreadPool(count);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得实例对象
	 * @param max_thread 最大线程数
	 */
	public static synchronized aa a(int max_thread) {
		if (a == null) {
			a = new aa(max_thread);
		}
		return a;
	}

	/**
	 * 提交任务对象
	 * @param task 任务对象
	 * @throws h
	 */
	public void a(final ac task) throws h {
		try {
			if (!b(task)) {
				task.k = d;
				Future<?> future = b.submit(task);
				if (future != null) {
					a(task, future);
				}
			}
		} catch (Throwable e) {
			throw new h("thread pool has exception");
		}
	}

	/**
	 * 释放所有并清空任务
	 */
	public static synchronized void a() {
		try {
			a.b();
			a = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭所有线程，并清空任务
	 */
	private void b() {
		try {
			Iterator iterator = c.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				ac key = (ac) entry.getKey();
				Future<?> future = c.get(key);
				if (future != null) {
					try {
						future.cancel(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			c.clear();
			b.shutdown();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private ConcurrentHashMap<ac, Future<?>> c = new ConcurrentHashMap<ac, Future<?>>();

	private ac.a d = new ab(this);

	private synchronized boolean b(final ac task) {
		try {
			return c.containsKey(task);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	private synchronized void a(final ac task, final Future<?> future) {
		try {
			c.put(task, future);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	synchronized void a(final ac task, final boolean force) {
		try {
			Future <?>future = c.remove(task);
			if (force && future != null) {
				future.cancel(true);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
