package de.seldelia.eventbase;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Static util class to parse event parameter.
 * </p>
 * 
 */
public final class EventUtil {

	private static final Log log = LogFactory.getLog(EventUtil.class);

	private EventUtil() {

	}

	/**
	 * Reads the unit ids of an event: either a single key <code>u</code> or
	 * the consecutive keys <code>u1</code>, <code>u2</code>, ...
	 */
	public static long[] getUnitIds(final Properties event) {
		String unitIdKey = "u";
		long[] unitIds;
		if (event.containsKey(unitIdKey)) {
			unitIds = new long[1];
			unitIds[0] = Long.parseLong(event.getProperty(unitIdKey));
			return unitIds;
		}
		int index = 1;
		unitIdKey += index;
		while (event.containsKey(unitIdKey)) {
			index++;
			unitIdKey = "u" + index;
		}
		index--;
		unitIds = new long[index];
		for (int i = 1; i <= index; i++) {
			unitIdKey = "u" + i;
			unitIds[i - 1] = Long.parseLong(event.getProperty(unitIdKey));
		}
		return unitIds;
	}
}
