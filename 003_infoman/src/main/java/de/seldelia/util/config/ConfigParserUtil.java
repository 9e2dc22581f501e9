package de.seldelia.util.config;

import java.util.Properties;

/**
 * Static helpers to read configuration values.
 */
public final class ConfigParserUtil {

	private ConfigParserUtil() {
	}

	/**
	 * @return true for "true", "yes", "on" or "1", ignoring case and blanks; false otherwise and
	 *         for null
	 */
	public static boolean parseBoolean(String value) {
		if (value == null) {
			return false;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("on") || value.equals("1");
	}

	/**
	 * @return the number, or 0 for null or a blank value
	 */
	public static int parseInteger(String value) {
		if (value == null || value.trim().equals("")) {
			return 0;
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * @param key
	 *            the configuration key of the unit id, null for "unitId"
	 * @return the first unit id configured under the key
	 */
	public static long getUnitId(Properties properties, String key) {
		String value = properties.getProperty(key == null ? "unitId" : key).trim();
		return Long.parseLong(value.split("\\s+")[0]);
	}
}
