package de.seldelia.infoman.impl.io.comm;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.io.linux.comm.CommunicationManagerSender;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Measures the data volume the unit has moved over its network interfaces (all but loopback, as
 * the kernel counts it in /proc/net/dev) every "trafficquota.interval" ms, and keeps it on the
 * blackboard as "trafficquota.dataVolume" (bytes).
 */
public class DatavolumeMeasurementTask extends TimerTask {

	private static final Log log = LogFactory.getLog(DatavolumeMeasurementTask.class);

	public DatavolumeMeasurementTask(CommunicationManagerSender communicationManager, Properties properties) {
		Main.timer.schedule(this, 0, Long.parseLong(properties.getProperty("trafficquota.interval", "60000").trim()));
	}

	public void run() {
		try {
			List lines = Files.readAllLines(new File("/proc/net/dev").toPath());
			long volume = 0;
			for (int i = 2; i < lines.size(); i++) {
				String[] fields = StringUtils.split(((String) lines.get(i)).replace(':', ' '));
				if (!fields[0].equals("lo")) {
					volume += Long.parseLong(fields[1]) + Long.parseLong(fields[9]);
				}
			}
			Main.blackboard.put("trafficquota.dataVolume", Long.valueOf(volume));
		} catch (IOException ex) {
			log.error("runs during measurement into", ex);
		}
	}
}
