package de.seldelia.infoman.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Runtime figures of the unit as its environment information service gives them; this stand-in
 * reads them from this machine's /proc when it is created.
 */
public class RuntimeInformation {

	private static long[] lastCpu = readCpu();

	private final String uptime;

	private final int[] loadAverage = new int[3];

	private final long freeMemory, maxMemory, systemBootTime;

	private final int cpuLoad, cpuLoadLastSecond;

	public RuntimeInformation() throws IOException {
		String[] load = read("/proc/loadavg").split(" ");
		for (int i = 0; i < 3; i++) {
			loadAverage[i] = (int) Math.round(Double.parseDouble(load[i]) * 100);
		}
		long up = (long) Double.parseDouble(read("/proc/uptime").split(" ")[0]);
		uptime = "up " + up / 86400 + " days " + up % 86400 / 3600 + ":" + up % 3600 / 60 + ", load average: "
				+ load[0] + ", " + load[1] + ", " + load[2];
		systemBootTime = System.currentTimeMillis() - up * 1000;
		freeMemory = Runtime.getRuntime().freeMemory();
		maxMemory = Runtime.getRuntime().maxMemory();
		long[] cpu = readCpu();
		cpuLoad = percent(cpu, new long[2]);
		synchronized (RuntimeInformation.class) {
			cpuLoadLastSecond = percent(cpu, lastCpu);
			lastCpu = cpu;
		}
	}

	public int getCpuLoad() {
		return cpuLoad;
	}

	public int getCpuLoadLastSecond() {
		return cpuLoadLastSecond;
	}

	public long getFreeMemory() {
		return freeMemory;
	}

	public int[] getLoadAverage() {
		return loadAverage;
	}

	public long getMaxMemory() {
		return maxMemory;
	}

	public long getSystemBootTime() {
		return systemBootTime;
	}

	public String getUptime() {
		return uptime;
	}

	private static int percent(long[] now, long[] before) {
		long total = now[0] - before[0];
		return total <= 0 ? 0 : (int) (100 * (now[1] - before[1]) / total);
	}

	/** total and busy jiffies of all CPUs */
	private static long[] readCpu() {
		try {
			String[] f = read("/proc/stat").split("\n")[0].trim().split(" +");
			long total = 0;
			for (int i = 1; i < f.length; i++) {
				total += Long.parseLong(f[i]);
			}
			return new long[] { total, total - Long.parseLong(f[4]) };
		} catch (IOException ex) {
			return new long[2];
		}
	}

	private static String read(String file) throws IOException {
		return new String(Files.readAllBytes(new File(file).toPath())).trim();
	}
}
