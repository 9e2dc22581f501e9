package de.seldelia.util.text;

/**
 * Formats durations.
 */
public final class DurationFormat {

	private DurationFormat() {
	}

	/**
	 * @return the duration as "&lt;days&gt;d hh:mm:ss"
	 */
	public static String formatDuration(long millis) {
		long seconds = millis / 1000;
		return String.format("%dd %02d:%02d:%02d", seconds / 86400, seconds % 86400 / 3600,
				seconds % 3600 / 60, seconds % 60);
	}
}
