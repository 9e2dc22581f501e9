package de.seldelia.infoman;

import de.seldelia.infoman.event.EventQueue;
import de.seldelia.infoman.util.blackboard.Blackboard;

import java.util.Timer;

/**
 * The parts of the running program that all others share; InfomanMain sets them at the start.
 */
public class Main {

	public static Blackboard blackboard;

	public static EventQueue eventQueue;

	public static Timer timer;

	public static EmergencyShutdownHandler emergencyShutdownHandler;
}
