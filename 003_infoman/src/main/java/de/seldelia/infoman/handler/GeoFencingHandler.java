package de.seldelia.infoman.handler;

import java.util.Properties;

/**
 * Holds the geo-fencing areas of the unit, as the data center sends them.
 */
public class GeoFencingHandler {

	private Properties areas = new Properties();

	public synchronized Properties getAreas() {
		return areas;
	}

	public synchronized void setAreas(Properties areas) {
		this.areas = areas;
	}
}
