/*
 * Checks that WatchdogTimerTask reports a software watchdog that has gone quiet. The first run
 * comes right after setup and must queue nothing. A run 50 ms later must queue an event with st 5
 * whose si1 starts with FATAL.
 */
package de.seldelia.infoman.impl.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.TestSupport;
import de.seldelia.infoman.impl.SWWatchdogTask;

import org.junit.Test;

public class WatchdogTimerTaskTest {

	@Test
	public void stalledSoftwareWatchdogStopsTriggeringAndIsReported() throws Exception {
		// Sets the property that the PlatformUtil stub reads as its target-platform check.
		System.setProperty("infoman.targetPlatform", "true");
		TestSupport queue = TestSupport.start(TestSupport.config("unitId=1;"
				+ "infoman.service.power=de.seldelia.infoman.io.PowerManagement"));
		WatchdogTimerTask watchdog = new WatchdogTimerTask();
		SWWatchdogTask swWatchdog = new SWWatchdogTask(10);
		watchdog.setSwWatchdog(swWatchdog);
		watchdog.run();
		// Both the global event queue and the events already sent through TestSupport are counted,
		// so the first run must produce nothing at all.
		assertEquals(0, Main.eventQueue.size() + queue.sent.size());

		Thread.sleep(50);
		watchdog.run();
		assertTrue(queue.await("st", "5").getProperty("si1").startsWith("FATAL"));
	}
}
