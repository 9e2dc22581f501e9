package de.seldelia.infoman.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the unit's environment information service: reads this machine's CPU, OS and
 * environment values from /proc, the Java runtime and the process environment.
 */
public class InfomanEnvInformation {

	public Properties getCPUinfo() throws IOException {
		Properties cpu = new Properties();
		for (String line : Files.readAllLines(new File("/proc/cpuinfo").toPath())) {
			int colon = line.indexOf(':');
			if (line.trim().length() == 0) {
				break;
			}
			if (colon > 0) {
				cpu.setProperty("cpu." + line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		return cpu;
	}

	public Properties getEnv() {
		Properties env = new Properties();
		env.putAll(System.getenv());
		return env;
	}

	public String getOSVersion() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	public RuntimeInformation getRuntimeInformation() throws IOException {
		return new RuntimeInformation();
	}
}
