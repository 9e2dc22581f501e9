/*
 * Runs handed-over jobs on a long-lived thread: setRunner stores a Runnable and wakes run(), which
 * takes it under this thread's lock, clears it and executes it outside that lock. Between jobs the
 * thread waits on its own monitor. shutdown sets a volatile flag and wakes it so the loop ends.
 */
package de.seldelia.util.thread;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkerThread extends Thread {

	private static final Log log = LogFactory.getLog(WorkerThread.class);
	private static int instanceCounter;

	/**
	 * Number for the name of the next WorkerThread.
	 */
	private static synchronized int getNextInstanceNumber() {
		// Post-increment returns the current count, so the first thread is named WorkerThread-0;
		// synchronized keeps concurrent constructors from drawing the same number.
		return instanceCounter++;
	}

	private Runnable runner;
	private volatile boolean stop;
	/**
	 * Constructor.
	 */
	public WorkerThread(final ThreadGroup group) {
		super(group, "WorkerThread-" + getNextInstanceNumber());
		if (log.isTraceEnabled()) {
			log.trace(getName() + " created");
		}
	}

	/**
	 * Set the runner to work.
	 */
	public synchronized void setRunner(final Runnable runner) {
		if (null == runner) {
			throw new IllegalArgumentException("runner cannot be null");
		}
		if (log.isTraceEnabled()) {
			log.trace(getName() + " setRunner() " + runner);
		}
		this.runner = runner;
		// A runner set before the previous one was picked up replaces it.
		this.notifyAll();
	}
	/**
	 * Stopps this worker thread.
	 */
	public synchronized void shutdown() {
		stop = true;
		this.notifyAll();
	}
	/**
	 * Run method to execute the job delivered or loop and wait for the next job.
	 */
	public void run() {
		// stop is checked only after a pass, so a runner set before shutdown still runs once.
		do {
			Runnable localRunner = null;

			synchronized (this) {
				if (null == runner && !stop) {
					if (log.isTraceEnabled()) {
						log.trace(getName() + " wait for next job");
					}
					try {
						// After waking, the outer loop re-checks both fields, which also covers
						// spurious wakeups and a logged interrupt.
						this.wait();
					} catch (Exception ex2) {
						log.error(getName() + " runs into", ex2); //$NON-NLS-1$
					}
				} else {
					localRunner = runner;
					runner = null;
				}
			}
			if (null != localRunner) {
				if (log.isTraceEnabled()) {
					log.trace(getName() + " before sync " + localRunner);
				}
				// Holding the runner's monitor while running and notifying it afterwards wakes any
				// caller waiting on that Runnable once the job ends.
				synchronized (localRunner) {
					if (log.isTraceEnabled()) {
						log.trace(getName() + " before run " + localRunner);
					}
					try {
						localRunner.run();
					} catch (final Exception ex3) {
						log.error(getName() + " runs into", ex3); //$NON-NLS-1$
					} finally {
						if (log.isTraceEnabled()) {
							log.trace(getName() + " done " + localRunner);
						}
						localRunner.notifyAll();
						localRunner = null;
					}
				}
			}
		} while (!stop);
		if (log.isTraceEnabled()) {
			log.trace(getName() + " stopped"); //$NON-NLS-1$
		}
	}

}
