package de.seldelia.infoman.impl.status;

import java.util.Properties;

/**
 * Shows all blackboard items and the number of running threads.
 */
public class InternalDebugPage extends AbstractStatusPage {

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		putBlackboardItems(properties, "");
		properties.setProperty("threads", Integer.toString(Thread.activeCount()));
	}
}
