/*
 * Declares a contract for sending a list of events that returns an int array, with SUCCESFUL,
 * RETRY and REJECTED as result codes, plus a listener and retry interval.
 */
package de.seldelia.infoman.event;

import java.util.List;

public interface EventSender
{
	public static final int SUCCESFUL = 0;
	public static final int RETRY = 1;	
	public static final int REJECTED = 2;
	
	public static final String LAST_EVENT_RESPONSE_CODE = "LastEventResponseCode";

	public EventSenderListener getEventSenderListener();
	public long getSendRetryInterval();

	public int getUnsuccessfulCounter();
	public int[] send(List eventList);
	public void setEventSenderListener(EventSenderListener listener);
}
