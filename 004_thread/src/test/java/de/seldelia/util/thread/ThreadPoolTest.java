/*
 * Checks that a one-thread pool hands back the same worker for a second job once that worker is
 * returned. It also checks that a worker shut down before it is started ends by itself.
 */
package de.seldelia.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ThreadPoolTest {

	@Test
	public void runsJobsOnPooledThreads() throws Exception {
		ThreadPool pool = new ThreadPool(new ThreadGroup("test"), 1, 1);
		final int[] runs = new int[1];
		Runnable job = new Runnable() {
			public void run() {
				runs[0]++;
			}
		};
		WorkerThread first;
		// The lock is taken before run so a notify on job cannot be missed; the final count of two
		// proves both jobs ran.
		synchronized (job) {
			first = pool.run(job);
			job.wait(5000);
		}
		pool.returnToPool(first);
		synchronized (job) {
			assertSame(first, pool.run(job));
			job.wait(5000);
		}
		assertEquals(2, runs[0]);
	}

	@Test
	public void workerShutDownBeforeItWaitsEnds() throws Exception {
		WorkerThread worker = new WorkerThread(new ThreadGroup("test"));
		worker.shutdown();
		worker.start();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
