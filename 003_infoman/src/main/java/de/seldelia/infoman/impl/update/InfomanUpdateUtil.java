/*
 * Static helpers of the software update: unpacking a gzip-compressed tar archive into /tmp/,
 * merging the properties text of a setup payload into the running configuration, and checking for
 * the marker file /tmp/preventReboot that such an archive can bring. The methods share only the
 * directory TMP_DIR and keep no state between calls.
 */
package de.seldelia.infoman.impl.update;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.infoman.InfomanMain;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers of the software update.
 */
public final class InfomanUpdateUtil {

	private static final Log log = LogFactory.getLog(InfomanUpdateUtil.class);

	/**
	 * Ends with a separator so that a file name can be joined by plain concatenation, as
	 * isPreventRebootExists does.
	 */
	private static final String TMP_DIR = "/tmp/";

	private InfomanUpdateUtil() {
	}

	/**
	 * Unpacks the tar.gz archive into /tmp/.
	 */
	public static void extractSoftwareArchive(File archive) throws IOException {
		// The streams are stacked as file, gunzip, tar; try-with-resources closes the whole chain,
		// also when an entry fails.
		try (TarArchiveInputStream in = new TarArchiveInputStream(new GZIPInputStream(new FileInputStream(archive)))) {
			for (TarArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// Entry names are taken relative to /tmp/, so an entry "bin/app" becomes
				// /tmp/bin/app.
				File file = new File(TMP_DIR, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent directories are made here because an archive may list a file before
					// its directory entry, or without one.
					file.getParentFile().mkdirs();
					// Reading the tar stream yields only the current entry's bytes; an existing
					// file of that path is overwritten.
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * Takes the configuration entries of an "InfomanSetup" payload into the running configuration.
	 */
	public static void handlePayload(EventPayload payload) throws IOException {
		Properties setup = new Properties();
		setup.load(new ByteArrayInputStream(payload.getPayload()));
		// Keys of the setup replace equal keys, other configuration keys stay; nothing is removed.
		InfomanMain.getConfiguration().putAll(setup);
		log.info("setup taken: " + setup.keySet());
	}

	/**
	 * @return true when the update brought the file /tmp/preventReboot
	 */
	public static boolean isPreventRebootExists() {
		return new File(TMP_DIR + "preventReboot").exists();
	}
}
