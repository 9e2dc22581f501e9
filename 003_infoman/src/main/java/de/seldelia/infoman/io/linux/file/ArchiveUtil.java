package de.seldelia.infoman.io.linux.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for archives.
 */
public final class ArchiveUtil {

	private ArchiveUtil() {
	}

	/**
	 * Checks the files that a checksum file lists, one "&lt;hex digest&gt; [*]&lt;file name&gt;"
	 * a line as sha1sum writes it.
	 * 
	 * @param directory
	 *            where the listed files are
	 * @return true when every listed file has its digest and at least one is listed
	 */
	public static boolean compareChecksum(File checksumFile, String algorithm, File directory)
			throws IOException, NoSuchAlgorithmException {
		String[] lines = StringUtils.split(new String(Files.readAllBytes(checksumFile.toPath())), '\n');
		for (int i = 0; i < lines.length; i++) {
			String[] fields = StringUtils.split(lines[i]);
			File file = new File(directory, StringUtils.removeStart(fields[fields.length - 1], "*"));
			byte[] digest = MessageDigest.getInstance(algorithm).digest(Files.readAllBytes(file.toPath()));
			StringBuffer hex = new StringBuffer();
			for (int j = 0; j < digest.length; j++) {
				hex.append(String.format("%02x", digest[j] & 0xff));
			}
			if (!hex.toString().equalsIgnoreCase(fields[0])) {
				return false;
			}
		}
		return lines.length > 0;
	}
}
