/*
 * A configured state identified by unit, state model and state id. Entering it builds a state
 * event through the shared WwtEventBuilder, optionally adds a remark from the triggering change,
 * the current GPS position and a user taken from the blackboard, and puts the event on the global
 * event queue. Leaving it only logs. StateModelBuilder sets the flags that select these additions
 * before the state is used.
 */
package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.api.user.InfomanUser;
import de.seldelia.infoman.gps.GPSPositionEvent;
import de.seldelia.infoman.gps.GPSReceiver;
import de.seldelia.infoman.handler.AuthenticationHandler;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateChange;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WwtState extends AbstractState implements State {

	private static final Log log = LogFactory.getLog(WwtState.class);

	private long unitId, stateModelId, stateId;

	private String name, currentUser, geoTrustedItem;

	private boolean addPositionEnabled;

	private boolean addCurrentUser;

	private boolean onlyUserNotification;

	private boolean noEvents;

	public WwtState() {
		super();

	}

	public WwtState(long unitId, long stateModelId, long stateId) {
		super();

		setUnitId(unitId);
		setStateModelId(stateModelId);
		setStateId(stateId);
	}

	/**
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Compares class names rather than using instanceof, so a subclass never equals a
		// WwtState. Name and flags play no part in equality.
		if (obj != null && getClass().getName().equals(obj.getClass().getName())) {
			/*
			 * check all ids
			 */
			WwtState wwtState = (WwtState) obj;

			return stateModelId == wwtState.stateModelId && stateId == wwtState.stateId
					&& unitId == wwtState.unitId;
		} else {
			return false;
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public String getGeoTrustedItem() {
		return geoTrustedItem;
	}

	/**
	 * 
	 * @return the current state name
	 */
	public String getName() {
		return name;
	}

	/**
	 * 
	 * @return state id
	 */
	public long getStateId() {
		return stateId;
	}

	/**
	 * 
	 * @return state model id
	 */
	public long getStateModelId() {
		return stateModelId;
	}

	/**
	 * 
	 * @return the current unit id
	 */
	public long getUnitId() {
		return unitId;
	}

	/**
	 * Uses only stateModelId and stateId, a subset of what equals compares, so equal states always
	 * share a hash code. The empty string adds nothing: ids 1 and 23 and ids 12 and 3 both hash
	 * the string '123'.
	 */
	public int hashCode() {
		return new StringBuffer().append(stateModelId).append("").append(stateId)
				.toString().hashCode();
	}

	public boolean isAddCurrentUser() {
		return addCurrentUser;
	}

	public boolean isAddPositionEnabled() {
		return addPositionEnabled;
	}

	public boolean isNoEvents() {
		return noEvents;
	}

	public boolean isOnlyUserNotification() {
		return onlyUserNotification;
	}

	/**
	 * 
	 * builds a state change event and puts it into the queue
	 * 
	 * @param stateChange
	 */
	public void onStateEntry(StateChange stateChange, Map metainfo) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("onStateEntry() ").append(toString()).toString());
		}

		// With noEvents set, entering the state does nothing at all, not even a GPS or user
		// lookup.
		if (noEvents) {
			return;
		}

		// A 't' entry must be a Long, or the cast throws ClassCastException. A missing map or
		// entry falls back to the current time.
		Long timestamp = null;
		if (metainfo != null) {
			/*
			 * time of generation of this event
			 */
			timestamp = (Long) metainfo.get("t");
		}

		if (timestamp == null) {
			/*
			 * timestamp is now!
			 */
			timestamp = new Long(System.currentTimeMillis());
		}

		Properties event = WwtEventBuilder.getSharedInstance().createStateEvent(unitId,
				timestamp.longValue(), stateModelId, stateId);

		/*
		 * add the remark
		 */
		if (stateChange instanceof RemarkStateChange) {
			// Only changes that implement RemarkStateChange can contribute a remark, and only when
			// their remark flag is on.
			RemarkStateChange remarkStateChange = (RemarkStateChange) stateChange;

			if (remarkStateChange.isRemarkEnabled()) {
				WwtEventBuilder.getSharedInstance().addRemark(event,
						remarkStateChange.getRemark());
			}
		}

		/*
		 * add position?
		 */
		if (isAddPositionEnabled()) {
			// The receiver is looked up on the blackboard on every entry. If it is absent, the
			// event goes out without a position and 'sendNextPosition' is not set.
			GPSReceiver gpsReceiver = (GPSReceiver) Main.blackboard.get("GPSReceiver");

			if (gpsReceiver != null) {
				GPSPositionEvent posEvent = null;

				try {
					posEvent = gpsReceiver.getCurrentPosition();

					WwtEventBuilder.getSharedInstance().addPosition(event, posEvent,
							posEvent.isTrusted());
				} catch (IOException ex) {
					log.error("runs during fetch position during state change into", ex);
				}

				// After an IOException posEvent is still null, so the next position is requested
				// just as it is for an untrusted position.
				if (posEvent == null || !posEvent.isTrusted()) {
					/**
					 * position not correct
					 */
					Main.blackboard.put("sendNextPosition", Boolean.TRUE);
				}
			}
		}

		if (isAddCurrentUser()) {
			/*
			 * user from the blackboard, otherwise the not authenticated user
			 */
			InfomanUser user = (InfomanUser) Main.blackboard.get(getCurrentUser());

			if (user == null) {
				user = AuthenticationHandler.getNotAuthenticatedUser();
			}

			WwtEventBuilder.getSharedInstance().addUserInformation(event, user.getId(),
					onlyUserNotification);
		}

		// The event is queued even when the position lookup failed with an IOException.
		Main.eventQueue.add(event);
	}

	public void onStateExit(StateChange stateChange, Map metainfo) {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("onStateExit() ").append(toString()).toString());
		}
	}

	public void setAddCurrentUser(boolean addCurrentUser) {
		this.addCurrentUser = addCurrentUser;
	}

	public void setAddPositionEnabled(boolean addPositionEnabled) {
		this.addPositionEnabled = addPositionEnabled;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public void setGeoTrustedItem(String geoTrustedItem) {
		this.geoTrustedItem = geoTrustedItem;
	}

	/**
	 * 
	 * @param name
	 *            set the current state name
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setNoEvents(boolean noEvents) {
		this.noEvents = noEvents;
	}

	public void setOnlyUserNotification(boolean onlyUserNotification) {
		this.onlyUserNotification = onlyUserNotification;
	}

	/**
	 * 
	 * @param stateId
	 *            set the state id
	 */
	public void setStateId(long stateId) {
		this.stateId = stateId;
	}

	/**
	 * 
	 * @param stateModelId
	 *            set the state model id
	 */
	public void setStateModelId(long stateModelId) {
		this.stateModelId = stateModelId;
	}

	/**
	 * 
	 * @param unitId
	 *            set the current unit id
	 */
	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}

	/**
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Starts from AbstractState's string, then appends the name and the three ids.
		StringBuffer buffer = new StringBuffer(super.toString());

		buffer.append("[name=");
		buffer.append(getName());

		buffer.append(",unitId=");
		buffer.append(getUnitId());

		buffer.append(",stateModelId=");
		buffer.append(getStateModelId());

		buffer.append(",stateId=");
		buffer.append(getStateId());

		buffer.append(']');
		return buffer.toString();
	}
}
