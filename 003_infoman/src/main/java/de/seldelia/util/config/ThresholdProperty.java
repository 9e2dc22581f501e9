package de.seldelia.util.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A value that changes with a count: the values of the keys "&lt;name&gt;.0", "&lt;name&gt;.1",
 * ... apply to the counts 0, 1, ...; the last one applies to every higher count.
 */
public class ThresholdProperty {

	private final String name;

	private final List values = new ArrayList();

	/**
	 * Reads the values up to the first missing index.
	 * 
	 * @param type
	 *            Long or Integer
	 * @throws NumberFormatException
	 *             when a value is not a number of the type, or "&lt;name&gt;.0" is missing
	 */
	public ThresholdProperty(Properties properties, String name, Class type) {
		this.name = name;
		int index = 0;
		do {
			String value = properties.getProperty(name + "." + index);
			values.add(type == Integer.class ? (Object) Integer.valueOf(value == null ? null : value.trim())
					: Long.valueOf(value == null ? null : value.trim()));
			index++;
		} while (properties.containsKey(name + "." + index));
	}

	public ThresholdProperty(String name, Object value) {
		this.name = name;
		values.add(value);
	}

	public Object getProperty(int count) {
		return values.get(Math.min(count, values.size() - 1));
	}

	public String toString() {
		return name + values;
	}
}
