/*
 * Fills a status page's properties with the event-communication blackboard items and the event
 * queue length, after the entries the base class puts in.
 */
package de.seldelia.infoman.impl.status;

import de.seldelia.infoman.Main;

import java.util.Properties;

/**
 * Shows the state of the event communication.
 */
public class CommunicationPage extends AbstractStatusPage {

	/**
	 * These blackboard keys are copied as property keys unchanged; an absent item shows as the
	 * text "null", because String.valueOf is applied to the null the blackboard returns.
	 */
	private static final String[] ITEMS = { "EventLastSendTry", "EventLastSendSuccessful",
			"EventLastSendSuccessfulTime", "LastEventResponseCode", "LastCommunicationErrorMessage",
			"CommunicationProblem", "CommunicationEventsSent", "vpn.connected", "trafficquota.dataVolume" };

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		for (int i = 0; i < ITEMS.length; i++) {
			properties.setProperty(ITEMS[i], String.valueOf(Main.blackboard.get(ITEMS[i])));
		}
		// The queue length is read from the queue itself, not from the blackboard.
		properties.setProperty("eventQueue.size", Integer.toString(Main.eventQueue.size()));
	}
}
