package de.seldelia.infoman.gps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the unit's GPS receiver: the current position is the last line
 * "&lt;latitude&gt; &lt;longitude&gt; [trusted]" of the file named by the system property
 * <code>infoman.stub.gps</code>.
 */
public class GPSReceiver {

	public GPSPositionEvent getCurrentPosition() throws IOException {
		List lines = Files.readAllLines(new File(System.getProperty("infoman.stub.gps", "stubs/gps.txt")).toPath());
		if (lines.isEmpty()) {
			throw new IOException("no position");
		}
		String[] fields = ((String) lines.get(lines.size() - 1)).trim().split("\\s+");
		try {
			return new GPSPositionEvent(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]),
					fields.length > 2 && Boolean.parseBoolean(fields[2]));
		} catch (RuntimeException ex) {
			throw new IOException("bad position: " + lines.get(lines.size() - 1));
		}
	}
}
