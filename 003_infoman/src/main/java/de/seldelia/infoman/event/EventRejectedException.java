package de.seldelia.infoman.event;

/**
 * The data center rejected the events.
 */
public class EventRejectedException extends Exception {

	public EventRejectedException(String message) {
		super(message);
	}
}
