package de.seldelia.infoman.io;

/**
 * Stand-in for the unit's I/O board: hands out the LED control of the stand-in LEDs.
 */
public class InfomanIO {

	private static final UserLEDsMasterControl leds = new UserLEDsMasterControl();

	public UserLEDsMasterControl getLEDControl() {
		return leds;
	}

	public UserLEDsMasterControl getLEDMasterControl() {
		return leds;
	}
}
