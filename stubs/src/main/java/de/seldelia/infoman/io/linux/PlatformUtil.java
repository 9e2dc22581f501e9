package de.seldelia.infoman.io.linux;

/**
 * Stand-in for the unit's platform check: this machine counts as the target platform when the
 * system property <code>infoman.targetPlatform</code> is true.
 */
public final class PlatformUtil {

	private PlatformUtil() {
	}

	public static boolean isTargetPlatform() {
		return Boolean.getBoolean("infoman.targetPlatform");
	}
}
