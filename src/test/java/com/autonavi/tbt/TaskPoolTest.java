package com.autonavi.tbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The shared task pool. */
public class TaskPoolTest {

	/** A task that counts its runs and waits until it is let go. */
	static class Task extends ac {
		final AtomicInteger runs = new AtomicInteger();
		volatile CountDownLatch started = new CountDownLatch(1);
		volatile CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch interrupted = new CountDownLatch(1);

		@Override
		protected void a() {
			runs.incrementAndGet();
			started.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// Counted only when the wait is interrupted, which the second test checks for.
				interrupted.countDown();
			}
		}
	}

	@Test
	public void tasksRunOnceEachAndFinishedOnesLeaveThePool() throws Exception {
		aa pool = aa.a(2);
		Task task = new Task();
		pool.a(task);
		assertTrue(task.started.await(5, TimeUnit.SECONDS));
		pool.a(task); // already queued: not queued twice, so no second thread runs it
		// The pause gives any second run time to start and count before the check.
		Thread.sleep(300);
		assertEquals(1, task.runs.get());
		// Replaced before release so a second start can be awaited. The field is volatile so the
		// worker thread sees the new latch.
		task.started = new CountDownLatch(1);
		task.release.countDown();

		// once finished it leaves the pool's record and may be submitted again
		for (int i = 0; i < 50 && task.started.getCount() > 0; i++) {
			pool.a(task);
			task.started.await(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(2, task.runs.get());
		aa.a();
	}

	@Test
	public void cancellingAllInterruptsRunningTasksAndMakesANewPool() throws Exception {
		aa pool = aa.a(2);
		Task task = new Task();
		pool.a(task);
		assertTrue(task.started.await(5, TimeUnit.SECONDS));
		aa.a();
		assertTrue(task.interrupted.await(5, TimeUnit.SECONDS));
		assertNotSame(pool, aa.a(2));
		aa.a();
	}
}
