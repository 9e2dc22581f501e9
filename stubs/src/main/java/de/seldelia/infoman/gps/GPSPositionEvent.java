package de.seldelia.infoman.gps;

/**
 * A position as the unit's GPS receiver reports it; made by the GPS receiver stand-in.
 */
public class GPSPositionEvent {

	private final double latitude, longitude;

	private final boolean trusted;

	public GPSPositionEvent(double latitude, double longitude, boolean trusted) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.trusted = trusted;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean isTrusted() {
		return trusted;
	}
}
