/*
 * Base for pool tasks: run calls listener k's a(this), then a(), then k's b(this) inside finally,
 * so the end is reported even when a() throws.
 */
package com.autonavi.tbt;

/**
 * 任务对象，由任务管理类aa提交到线程池；开始和结束时通知k
 */
public abstract class ac implements Runnable {

	/**
	 * 任务状态监听，由aa在提交时设置
	 */
	a k;

	@Override
	public final void run() {
		try {
			if (k != null) {
				k.a(this);
			}
			a();
		} finally {
			if (k != null) {
				k.b(this);
			}
		}
	}

	/**
	 * 任务要做的事
	 */
	protected abstract void a();

	/**
	 * 任务状态监听
	 */
	interface a {
		/** 任务开始 */
		void a(ac task);

		/** 任务结束 */
		void b(ac task);
	}
}
