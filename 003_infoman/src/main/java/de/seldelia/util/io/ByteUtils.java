package de.seldelia.util.io;

/**
 * Static byte helpers.
 */
public final class ByteUtils {

	private ByteUtils() {
	}

	/**
	 * @return the bytes as two hex digits each, separated by blanks
	 */
	public static String toString(byte[] bytes) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			buffer.append(i == 0 ? "" : " ").append(String.format("%02x", bytes[i] & 0xff));
		}
		return buffer.toString();
	}
}
