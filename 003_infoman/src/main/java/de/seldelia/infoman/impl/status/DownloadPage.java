package de.seldelia.infoman.impl.status;

import java.util.Properties;

/**
 * Shows the state of the software update: the "update.*" blackboard items.
 */
public class DownloadPage extends AbstractStatusPage {

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		putBlackboardItems(properties, "update.");
	}
}
