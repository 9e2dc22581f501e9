/*
 * Starts the unit program from a configuration file, then serves text commands read from standard
 * input. main loads the configuration and sets the shared parts in Main: the timer, shutdown
 * handler, blackboard and event queue. It then puts the handlers and state models on the
 * blackboard, starts both watchdogs and the status server, and registers the command handlers. The
 * order matters: the blackboard must exist before anything is put on it, and the event queue
 * before reportError can queue an event. execute picks a handler by the line's first word and
 * turns the handler's exceptions into logged and queued error events.
 */
package de.seldelia.infoman;

import de.seldelia.infoman.event.EventQueue;
import de.seldelia.infoman.gps.GPSReceiver;
import de.seldelia.infoman.handler.AuthenticationHandler;
import de.seldelia.infoman.handler.GeoFencingHandler;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.impl.SWWatchdogTask;
import de.seldelia.infoman.impl.io.PowerSupplyAdapter;
import de.seldelia.infoman.impl.io.USBMemoryStickHandler;
import de.seldelia.infoman.impl.io.WatchdogTimerTask;
import de.seldelia.infoman.impl.io.event.EventSenderImpl;
import de.seldelia.infoman.impl.statemodel.StateModelBuilder;
import de.seldelia.infoman.impl.status.StatusServer;
import de.seldelia.infoman.io.linux.comm.CommunicationManagerSender;
import de.seldelia.infoman.scl.controller.SCLController;
import de.seldelia.infoman.util.blackboard.Blackboard;
import de.seldelia.infoman.util.blackboard.rule.RuleManager;
import de.seldelia.util.control.CommandHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the program: reads the configuration file given as first argument, creates and joins
 * the parts, then hands each line read from standard input to the command handler registered
 * under its first word.
 */
public class InfomanMain {

	private static final Log log = LogFactory.getLog(InfomanMain.class);

	private static final String VERSION = "1.0";

	static Properties configuration = new Properties();

	static RuleManager ruleManager = new RuleManager();

	static CommunicationManagerSender communicationManager = new CommunicationManagerSender();

	/**
	 * Maps a command word to its CommandHandler; main fills it before the input loop starts, and
	 * execute only reads it.
	 */
	private static final Map commandHandlers = new HashMap();

	public static void main(String[] args) throws Exception {
		// args[0] must name the configuration file; without an argument main ends before any part
		// is started.
		try (FileInputStream in = new FileInputStream(args[0])) {
			configuration.load(in);
		}
		Main.timer = new Timer("InfomanTimer");
		Main.emergencyShutdownHandler = new EmergencyShutdownHandler();
		Main.blackboard = new Blackboard(ruleManager);
		Main.blackboard.put("InfomanBootTime", new Date());
		initWwtEventBuilder();
		Main.eventQueue = new EventQueue(new EventSenderImpl(configuration),
				configuration.getProperty("eventqueue.persistent.filename"));
		Main.blackboard.put("GPSReceiver", new GPSReceiver());
		Main.blackboard.put("authenticationHandler", new AuthenticationHandler());
		Main.blackboard.put("sclController", new SCLController());
		Main.blackboard.put("geofencingHandler", new GeoFencingHandler());

		StateModelBuilder stateModelBuilder = new StateModelBuilder();
		stateModelBuilder.setConfig(configuration);
		Main.blackboard.put("StateModels", stateModelBuilder.buildStateModels());
		new PowerSupplyAdapter().init(configuration);

		// Both watchdogs use this interval, 10000 ms unless configured; a value that is not a
		// number stops main here.
		long watchdogInterval = Long.parseLong(configuration.getProperty("watchdog.interval", "10000").trim());
		SWWatchdogTask swWatchdog = new SWWatchdogTask(watchdogInterval);
		// The software watchdog runs on its own daemon timer, first at once and then every
		// interval; the task on Main.timer gets that watchdog and first runs one interval later.
		new Timer("SWWatchdog", true).schedule(swWatchdog, 0, watchdogInterval);
		WatchdogTimerTask watchdog = new WatchdogTimerTask();
		watchdog.setSwWatchdog(swWatchdog);
		Main.timer.schedule(watchdog, watchdogInterval, watchdogInterval);

		StatusServer.init(configuration);
		commandHandlers.put("infomanUSBUpdate", new USBMemoryStickHandler());
		log.info("infoman " + VERSION + " started");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		PrintWriter out = new PrintWriter(System.out, true);
		// The loop ends when standard input closes; the program keeps running after that, since
		// Main.timer was created with a non-daemon thread.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			execute(line, out);
		}
	}

	/**
	 * Hands the command line to the handler registered under its first word.
	 */
	public static void execute(String line, PrintWriter out) {
		// StringUtils.split splits on whitespace, so "infomanUSBUpdate  /mnt" gives
		// [infomanUSBUpdate, /mnt]; the handler receives the whole array, command word included,
		// and a blank line gives an empty array.
		String[] parameters = StringUtils.split(line);
		if (parameters.length == 0) {
			return;
		}
		CommandHandler handler = (CommandHandler) commandHandlers.get(parameters[0]);
		if (handler == null) {
			out.println("unknown command: " + parameters[0]);
			return;
		}
		try {
			handler.execute(parameters, out);
		} catch (Exception ex) {
			// A failing command does not end the input loop; it is logged and reported as an error
			// event instead.
			reportError(parameters[0], ex);
		}
	}

	public static CommunicationManagerSender getCommunicationManager() {
		return communicationManager;
	}

	public static Properties getConfiguration() {
		return configuration;
	}

	public static RuleManager getRuleManager() {
		return ruleManager;
	}

	public static String getVersionStr() {
		return VERSION;
	}

	/**
	 * (Re)reads the unit ids of the shared event builder from the configuration.
	 */
	public static void initWwtEventBuilder() {
		WwtEventBuilder.getSharedInstance().init(configuration);
	}

	/**
	 * Logs the error and queues a type-5 message that reports it.
	 */
	public static void reportError(String source, Exception ex) {
		log.error("runs in " + source + " into", ex);
		// Type 5 with two texts: for source "infomanUSBUpdate" and an IOException with message "no
		// stick", the texts are "error:infomanUSBUpdate" and "java.io.IOException:no stick"; a
		// null message appears as "null".
		Main.eventQueue.add(WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(5,
				new String[] { "error:" + source, ex.getClass().getName() + ":" + ex.getMessage() }));
	}
}
