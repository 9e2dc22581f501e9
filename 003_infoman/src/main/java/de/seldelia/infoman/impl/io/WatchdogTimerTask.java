/*
 * A TimerTask that triggers the hardware watchdog through the power-management service, but only
 * while a supervised software watchdog task keeps running. On each run it checks whether that
 * task's last run is older than twice its check interval. If it is, the run logs a fatal error and
 * queues a message event instead of triggering. run and setEnabled are synchronized on the
 * instance, so toggling cannot interleave with a trigger.
 */
package de.seldelia.infoman.impl.io;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.impl.SWWatchdogTask;
import de.seldelia.infoman.io.PowerManagement;
import de.seldelia.infoman.io.linux.PlatformUtil;
import de.seldelia.infoman.io.util.InfomanIOUtil;

import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Watchdog timer task
 * 
 * @see java.util.TimerTask
 * 
 */

public class WatchdogTimerTask extends TimerTask
{
	private static final Log log = LogFactory.getLog(WatchdogTimerTask.class);
    
	/**
	 * Stays null off the target platform; triggerWatchdog then throws NullPointerException, which
	 * is caught as Throwable and logged as fatal.
	 */
	private PowerManagement powerManagement;
	private SWWatchdogTask swWatchdog;
	private boolean enabled = true;
     
	public WatchdogTimerTask() throws Exception
	{
		if (PlatformUtil.isTargetPlatform())
		{
			powerManagement = (PowerManagement) InfomanIOUtil.getSharedInstance().getServiceImpl("infoman.service.power");
		}
	}

	public SWWatchdogTask getSwWatchdog()
	{
		return swWatchdog;
	}

	/**
	 * @see java.util.TimerTask#run()
	 */
	public synchronized void run()
	{
		try
		{
			if (!enabled)
			{
				log.debug("watchdog trigger disabled");
				
				return;
			}
			
			// With a check interval of 10000 ms and a last run at 100000, triggering stops once
			// the clock passes 120000. Without a software watchdog set, every enabled run
			// triggers.
			if (swWatchdog != null && System.currentTimeMillis() > swWatchdog.getLastRun() +  
				2 * swWatchdog.getCheckInterval())
			{
				log.fatal("SWWatchdog TimeTask stoped");
				Main.eventQueue.add(WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(5, new String[] { "FATAL: SWWatchdog TimeTask stoped" }));
			}
			else
			{
				triggerWatchdog();
			}
		}
		catch (Exception ex)
		{
			log.error("runs into", ex);
		}
	}

	/**
	 * Enable/Disable watchdog trigger
	 * 
	 * @param enabled
	 */
	public synchronized void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		
		// Re-enabling triggers at once instead of waiting for the next scheduled run.
		if (enabled)
	    {
			triggerWatchdog();
	    }
	}
	
	public void setSwWatchdog(SWWatchdogTask swWatchdog)
	{
		this.swWatchdog = swWatchdog;
	}

	protected void triggerWatchdog()
	{
		log.trace("trigger begin");
		
		try
		{
			powerManagement.triggerWatchdog();
			
			log.debug("triggered");
		}
		catch (Throwable ex)
		{
			log.fatal("runs during trigger watchdog into", ex);
		}
	}
}
