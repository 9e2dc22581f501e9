package de.seldelia.infoman;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ends the program when a part it cannot run without fails.
 */
public class EmergencyShutdownHandler {

	private static final Log log = LogFactory.getLog(EmergencyShutdownHandler.class);

	public void shutdown(String reason) {
		log.fatal("emergency shutdown: " + reason);
		System.exit(1);
	}
}
