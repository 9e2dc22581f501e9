package de.seldelia.infoman.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the unit's power supply. It reads the supply values from the properties file named
 * by the system property <code>infoman.stub.powersupply</code> (mode, voltage, batteryVoltage,
 * batteryCharging, batteryFault, batteryReadyToCharge, batteryTopOfCharge) and reports every value
 * that changes in the file to its listeners, checking once a second.
 */
public class PowerSupply implements Runnable {

	private final List listeners = new ArrayList();

	private Properties values = new Properties();

	private Thread poller;

	public synchronized void addListener(PowerSupplyListener listener) {
		listeners.add(listener);
		if (poller == null) {
			poller = new Thread(this, "PowerSupplyStandIn");
			poller.setDaemon(true);
			poller.start();
		}
	}

	public int getPowerSupplyMode() {
		return Integer.parseInt(read().getProperty("mode", "0").trim());
	}

	/**
	 * Reports all current values to the listener.
	 */
	public synchronized void init(PowerSupplyListener listener) {
		values = read();
		for (String key : values.stringPropertyNames()) {
			report(listener, key, values.getProperty(key).trim());
		}
	}

	public void run() {
		while (true) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				return;
			}
			synchronized (this) {
				Properties current = read();
				for (String key : current.stringPropertyNames()) {
					String value = current.getProperty(key).trim();
					if (!value.equals(values.getProperty(key, "").trim())) {
						for (int i = 0; i < listeners.size(); i++) {
							report((PowerSupplyListener) listeners.get(i), key, value);
						}
					}
				}
				values = current;
			}
		}
	}

	private static Properties read() {
		Properties properties = new Properties();
		File file = new File(System.getProperty("infoman.stub.powersupply", "stubs/powersupply.properties"));
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
			} catch (IOException ex) {
				System.err.println("power supply: cannot read " + file + ": " + ex);
			}
		}
		return properties;
	}

	private static void report(PowerSupplyListener listener, String key, String value) {
		System.out.println("power supply: " + key + "=" + value);
		if (key.equals("mode")) {
			listener.powerSupplyMode(Integer.parseInt(value));
		} else if (key.equals("voltage")) {
			listener.powerSupplyVoltage(Double.parseDouble(value));
			listener.powerSupplyVoltageRaw((int) (Double.parseDouble(value) * 1000));
		} else if (key.equals("batteryVoltage")) {
			listener.powerSupplyBatteryVoltage(Double.parseDouble(value));
			listener.powerSupplyBatteryVoltageRaw((int) (Double.parseDouble(value) * 1000));
		} else if (key.equals("batteryCharging")) {
			listener.batteryCharging(Boolean.parseBoolean(value));
		} else if (key.equals("batteryFault")) {
			listener.batteryFault(Boolean.parseBoolean(value));
		} else if (key.equals("batteryReadyToCharge")) {
			listener.batteryReadyToCharge(Boolean.parseBoolean(value));
		} else if (key.equals("batteryTopOfCharge")) {
			listener.batteryTopOfCharge(Boolean.parseBoolean(value));
		}
	}
}
