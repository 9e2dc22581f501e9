package de.seldelia.infoman.impl;

import java.util.TimerTask;

/**
 * The software watchdog: run on a timer of its own, it notes each run, so that the hardware
 * watchdog trigger can see that the program's timers still run.
 */
public class SWWatchdogTask extends TimerTask {

	private final long checkInterval;

	private volatile long lastRun = System.currentTimeMillis();

	public SWWatchdogTask(long checkInterval) {
		this.checkInterval = checkInterval;
	}

	public long getCheckInterval() {
		return checkInterval;
	}

	public long getLastRun() {
		return lastRun;
	}

	public void run() {
		lastRun = System.currentTimeMillis();
	}
}
