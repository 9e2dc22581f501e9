package de.seldelia.infoman.io;

/**
 * Stand-in for the unit's user LEDs: prints each LED change instead of switching a LED.
 */
public class UserLEDsMasterControl {

	public void close() {
		System.out.println("LED control closed");
	}

	public void setLED(int led, boolean on) {
		System.out.println("LED " + led + (on ? " on" : " off"));
	}

	public void setLEDBlink(int led) {
		System.out.println("LED " + led + " blinking");
	}

	public void setLEDBlink(int led, int frequency) {
		System.out.println("LED " + led + " blinking at " + frequency + " Hz");
	}
}
