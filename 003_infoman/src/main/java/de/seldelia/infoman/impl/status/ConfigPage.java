/*
 * Adds every configuration entry to the page after the base entries, so a configuration key
 * replaces a base entry of equal name.
 */
package de.seldelia.infoman.impl.status;

import java.util.Properties;

/**
 * Shows the configuration.
 */
public class ConfigPage extends AbstractStatusPage {

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		properties.putAll(configuration);
	}
}
