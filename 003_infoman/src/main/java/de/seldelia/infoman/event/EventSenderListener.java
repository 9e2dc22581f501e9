package de.seldelia.infoman.event;

/**
 * Listens to an event sender.
 */
public interface EventSenderListener {
}
