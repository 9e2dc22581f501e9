/*
 * Tests the USB update command on the real directory /mnt/usb, which holds a marker file doUpdate
 * and a tar.gz with update instructions, a software file and its SHA checksum file. The first run
 * uses a checksum the test expects to be refused, and awaits an event with si1
 * "error:infomanUSBUpdate" whose si2 mentions a checksum error. The second uses the SHA-1 of the
 * software text and expects the file in infoman.home and "DONE: update" in the stick's log.
 */
package de.seldelia.infoman.impl.io;

import static org.junit.Assert.assertTrue;

import de.seldelia.infoman.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class USBMemoryStickHandlerTest {

	private static final File STICK = new File("/mnt/usb");

	private static void prepareStick(String checksum) throws Exception {
		// Empties the stick directory first so that no file of an earlier run remains.
		FileUtils.deleteDirectory(STICK);
		STICK.mkdirs();
		new File(STICK, "doUpdate").createNewFile();
		// The instructions skip the configuration and name the software file, which the checksum
		// file lists in the sha1sum form "<digest>  <name>".
		String[][] files = { { "update-instructions.properties",
				"update.config=none\nupdate.software=usbtest-software.bin\nupdate.config.action=install\n" },
				{ "usbtest-software.bin", "new software" },
				{ "usbtest-software.bin.SHA", checksum + "  usbtest-software.bin\n" } };
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GZIPOutputStream(
				new FileOutputStream(new File(STICK, "infoman-usb-update.tar.gz"))))) {
			for (int i = 0; i < files.length; i++) {
				TarArchiveEntry entry = new TarArchiveEntry(files[i][0]);
				// A tar entry needs its size before its data; length() equals the byte count here
				// because the texts are ASCII.
				entry.setSize(files[i][1].length());
				tar.putArchiveEntry(entry);
				tar.write(files[i][1].getBytes());
				tar.closeArchiveEntry();
			}
		}
	}

	@Test
	public void updatesFromTheStickAndRefusesABadChecksum() throws Exception {
		File home = Files.createTempDirectory("infoman").toFile();
		// infoman.home points at a fresh temporary directory so the installed file can be checked
		// there; the service keys name the classes InfomanIOUtil would create.
		TestSupport queue = TestSupport.start(TestSupport.config("unitId=4711;infoman.home=" + home + ";"
				+ "infoman.service.io=de.seldelia.infoman.io.InfomanIO;"
				+ "infoman.service.power=de.seldelia.infoman.io.PowerManagement"));
		PrintWriter out = new PrintWriter(System.out, true);

		prepareStick("c17a51cf2e4f26e1a9e3a3d7f3a4d9e1c1a2b3c4");
		new USBMemoryStickHandler().execute(new String[] { "infomanUSBUpdate" }, out);
		assertTrue(queue.await("si1", "error:infomanUSBUpdate").getProperty("si2").contains("checksum error"));

		// BigInteger with signum 1 reads the digest as a positive number, and %040x pads it to the
		// 40 hex digits of a 160-bit SHA-1, keeping leading zeros.
		prepareStick(String.format("%040x", new java.math.BigInteger(1,
				java.security.MessageDigest.getInstance("SHA1").digest("new software".getBytes()))));
		new USBMemoryStickHandler().execute(new String[] { "infomanUSBUpdate" }, out);
		// On failure the message shows the events sent, to tell what the handler reported.
		assertTrue(queue.sent.toString(), new File(home, "usbtest-software.bin").exists());
		String log = FileUtils.readFileToString(new File(STICK, "infomanUSBUpdate.log"), "UTF-8");
		assertTrue(log, log.contains("DONE: update"));
		// Removes the stick directory so that later runs start from nothing.
		FileUtils.deleteDirectory(STICK);
	}
}
