package de.seldelia.infoman.io;

/**
 * Stand-in for the unit's power management controller and its hardware watchdog. It prints each
 * watchdog trigger and reboot request instead of driving the device.
 */
public class PowerManagement {

	private static final PowerSupply powerSupply = new PowerSupply();

	public PowerSupply getPowerSupply() {
		return powerSupply;
	}

	public String getVersion() {
		return "stand-in";
	}

	public void reboot() {
		System.out.println("power management: reboot requested");
	}

	public void triggerWatchdog() {
		System.out.println("power management: watchdog triggered");
	}
}
