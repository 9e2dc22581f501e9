package de.seldelia.infoman.impl.io.event;

/**
 * worker thread that executes {@link EventSenderRunner} instances.
 *
 */
public class EventSenderWorkerThread extends Thread {

  private EventSenderRunner runner;

  private Throwable ex;

  private boolean executed;

  private boolean stop;

  /**
   * @return exception if occurred during run or null
   */
  public Throwable getThrowable() {
    return this.ex;
  }

  /**
   * check if recently execution finished.
   * 
   * @return true if last execution finished
   */
  public boolean isExecuted() {
    return this.executed;
  }

  /**
   * hand a runner to this worker and wake it up.
   * 
   * @param runner runner to run
   */
  public synchronized void run(EventSenderRunner runner) {
    // An overload, not Thread.run(). It only hands the runner over and wakes the loop, and the
    // runner executes on this worker thread.
    this.executed = false;
    this.runner = runner;
    this.notifyAll();
  }

  /* (non-Javadoc)
   * @see java.lang.Runnable#run()
   */
  public void run() {
    do {
      // Only the runner read here counts as executed below; one handed over later runs next pass.
      EventSenderRunner current = this.runner;
      if (current != null) {
        try {
          // Runs without the worker lock, so run(runner) and stopWorker are not blocked during a
          // send.
          current.run();
        } catch (Throwable t) {
          // exception is evaluated by caller, the information is that an exception occurs
          this.ex = t;
        }

      }
      synchronized (this) {
        // Once stopped, the worker skips waiting and the loop ends.
        if (!this.stop) {
          if (current != null) {
            this.executed = true;
            // wake up the sender waiting on the runner
            synchronized (current) {
              // Wakes send(), which waits on this runner's monitor with a timeout.
              current.notifyAll();
            }
            this.runner = null;
            EventSenderThreadPool.returnToPool(this);
          }
          try {
            // Interrupts are ignored. Only stopWorker ends the loop.
            if (this.runner == null && !this.stop) {
              this.wait();
            }
          } catch (InterruptedException ie) {
            // ignore this exception, maybe it will be stop soon.
          }
        }
      }
    } while (!this.stop);
  }

  /**
   * tell the worker to end when finished.
   */
  public synchronized void stopWorker() {
    this.stop = true;
    this.notifyAll();
  }

}
