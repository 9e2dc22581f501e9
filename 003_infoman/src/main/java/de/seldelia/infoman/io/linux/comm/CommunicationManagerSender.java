/*
 * Keeps one CommunicationChannel per name, created on its first request, and records send outcomes
 * on the blackboard: a problem sets "CommunicationProblem" to true, while a success adds the event
 * count to a running total and sets the flag back to false.
 */
package de.seldelia.infoman.io.linux.comm;

import de.seldelia.infoman.Main;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the unit's communication channels and keeps the state of the event communication on the
 * blackboard: "CommunicationProblem" and "CommunicationEventsSent".
 */
public class CommunicationManagerSender {

	private final Map channels = new HashMap();

	private long eventsSent;

	/**
	 * Synchronized so that two callers asking for the same new name get the same channel.
	 */
	public synchronized CommunicationChannel getChannel(String name) {
		CommunicationChannel channel = (CommunicationChannel) channels.get(name);
		if (channel == null) {
			channel = new CommunicationChannel(name);
			channels.put(name, channel);
		}
		return channel;
	}

	public CommunicationManagerSender getSender() {
		return this;
	}

	public void reportCommunicationProblem(Throwable reason) {
		Main.blackboard.put("CommunicationProblem", Boolean.TRUE);
	}

	public void reportCommunicationSuccesful(int events) {
		synchronized (this) {
			// Only the addition is locked; the total published below may already include events of
			// a later caller.
			eventsSent += events;
		}
		Main.blackboard.put("CommunicationEventsSent", Long.valueOf(eventsSent));
		Main.blackboard.put("CommunicationProblem", Boolean.FALSE);
	}
}
