package de.seldelia.infoman.impl.status;

import de.seldelia.infoman.Main;

import java.util.Iterator;
import java.util.Properties;

/**
 * Shows the power supply items: each item that a "powersupply.*" key of the configuration names.
 */
public class IOStatusPage extends AbstractStatusPage {

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		Iterator it = configuration.stringPropertyNames().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			if (key.startsWith("powersupply.")) {
				String item = configuration.getProperty(key).trim();
				properties.setProperty(item, String.valueOf(Main.blackboard.get(item)));
			}
		}
	}
}
