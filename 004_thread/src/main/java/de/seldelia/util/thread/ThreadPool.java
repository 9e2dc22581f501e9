package de.seldelia.util.thread;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Simple thread pool handler to avoid to create and destroy threads.</p>
 */
public class ThreadPool {

	private static final Log log = LogFactory.getLog(ThreadPool.class);

	private final List availableThreads = new ArrayList();
	private final ThreadGroup group;
	private final int maximumPoolSize;

	/**
	 * Constructor.
	 * 
	 * @param group		ThreadGroup handled by this pool.
	 * @param initialPoolSize	Initial size of the thread pool
	 * @param maximumPoolSize	Maximum size of the thread pool; if more
	 * 							threads are needed, they are created on 
	 * 							demand.
	 */
	public ThreadPool(final ThreadGroup group, final int initialPoolSize, final int maximumPoolSize) {
		super();
		if (null == group) {
			throw new IllegalArgumentException("group cannot be null");
		}
		this.group = group;
		for (int i = 0; i < initialPoolSize; i++) {
			availableThreads.add(createAndStartWorkerThread());
		}
		if (log.isTraceEnabled()) {
			log.trace("inital size: " + availableThreads.size());
		}
		// initialPoolSize is not capped by maximumPoolSize; the cap only applies when threads come
		// back through returnToPool.
		this.maximumPoolSize = maximumPoolSize;
	}

	/**
	 * Hand the runner immediately to a pooled thread. 
	 * 
	 * @param runner	not null
	 * 
	 * @return WorkerThread	the thread running the runner.
	 */
	public WorkerThread run(final Runnable runner) {
		// The thread does not rejoin the pool by itself; it is only reused after returnToPool.
		final WorkerThread t = getWorkerThread();
		// A freshly started thread may not be waiting yet, but its run loop checks runner before
		// waiting, so the job is not lost.
		t.setRunner(runner);
		return t;
	}

	/**
	 * Return the thread to the pool.
	 * @param t	WorkerTread to return to the pool. If <code>null</code> or the
	 * thread is already dead it is not given back to the pool. If the pool is
	 * full, the thread is shut down.
	 */
	public synchronized void returnToPool(final WorkerThread t) {
		if (null != t && t.isAlive()) {
			if (availableThreads.size() < maximumPoolSize) {
				availableThreads.add(t);
				if (log.isTraceEnabled()) {
					log.trace("returnToPool() size: " + availableThreads.size());
				}
			} else {
				// The thread stops once its current loop pass finishes.
				t.shutdown();
			}
		} else {
			log.trace("returnToPool() dead thread");
		}
	}

	private WorkerThread createAndStartWorkerThread() {
		final WorkerThread t = new WorkerThread(group);
		t.start();
		return t;
	}

	/**
	 * Get a WorkerThread from the thread pool. If its empty, we create a thread.
	 */
	protected synchronized WorkerThread getWorkerThread() {
		final WorkerThread t;
		if (availableThreads.isEmpty()) {
			t = createAndStartWorkerThread();
		} else {
			// Takes the oldest pooled thread first.
			t = (WorkerThread) availableThreads.remove(0);
		}
		if (log.isTraceEnabled()) {
			log.trace("getWorkerThread() size: " + availableThreads.size());
		}
		return t;
	}
}
