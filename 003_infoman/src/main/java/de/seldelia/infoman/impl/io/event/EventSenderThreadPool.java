package de.seldelia.infoman.impl.io.event;

import de.seldelia.infoman.Main;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * holds only one worker thread for now.
 */
public class EventSenderThreadPool {

  private static final Log log = LogFactory.getLog(EventSenderThreadPool.class);

  /**
   * Static, so all pool instances share one idle worker.
   */
  private static EventSenderWorkerThread availableThread;

  /**
   * constructor
   */
  public EventSenderThreadPool() {
    // nothing to do
  }

  /**
   * hand the runner to a worker thread.
   * 
   * @param runner to run
   */
  public void run(EventSenderRunner runner) {
    getWorkerThread().run(runner);

  }

  /**
   * helper method to handle the thread creation/initialization
   * 
   * @return objects from pool
   */
  protected static synchronized EventSenderWorkerThread getWorkerThread() {
    // Creates and starts a worker when none is idle. A failed start triggers the emergency
    // shutdown.
    if (availableThread == null) {
      availableThread = new EventSenderWorkerThread();
      try {
        availableThread.start();
      } catch (Throwable t) {
        log.fatal("runs into", t);
        Main.emergencyShutdownHandler.shutdown(t.getMessage());
      }

    }
    EventSenderWorkerThread result = availableThread;

    // Taken out of the slot, so a concurrent caller gets a new thread instead of the busy one.
    availableThread = null;
    return result;
  }

  /**
   * return the objects to the pool.
   * 
   * @param worker thread to return to pool
   */
  protected static synchronized void returnToPool(EventSenderWorkerThread worker) {
    // Keeps at most one idle, live worker. Any other worker is told to stop.
    if (availableThread == null && worker.isAlive()) {
      availableThread = worker;
    } else {
      worker.stopWorker();
    }
  }

}
