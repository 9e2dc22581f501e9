/*
 * Builds the Properties events sent to the data center, using the attribute names of
 * EventConstants. One shared instance holds the unit ids: init reads them from the configuration,
 * and createScanmanMsgEvent writes them into each message event. The add methods put position,
 * remark and user keys into an event already made.
 */
package de.seldelia.infoman.handler.wwt;

import de.seldelia.eventbase.EventConstants;
import de.seldelia.infoman.gps.GPSPositionEvent;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Builds the events sent to the data center as Properties. An event names its units under
 * "u" when there is one, or "u1", "u2", ... when there are more.
 */
public class WwtEventBuilder implements EventConstants {

	private static final WwtEventBuilder sharedInstance = new WwtEventBuilder();

	private long[] unitIds = new long[0];

	public static WwtEventBuilder getSharedInstance() {
		return sharedInstance;
	}

	public void addPosition(Properties event, GPSPositionEvent position, boolean trusted) {
		// Degrees become milliseconds of arc, rounded: 52.5 degrees gives 52.5 * 3600000 =
		// 189000000.
		event.setProperty(ATTRIBUTE_GEO_LAT_MSEC, Long.toString(Math.round(position.getLatitude() * 3600000)));
		event.setProperty(ATTRIBUTE_GEO_LONG_MSEC, Long.toString(Math.round(position.getLongitude() * 3600000)));
		event.setProperty(ATTRIBUTE_GEO_TRUSTED, trusted ? "1" : "0");
	}

	public void addRemark(Properties event, String remark) {
		if (remark != null) {
			event.setProperty(ATTRIBUTE_REMARK, remark);
		}
	}

	public void addUserInformation(Properties event, long userId, boolean onlyUserNotification) {
		// Only one of the two user keys is set, chosen by onlyUserNotification.
		event.setProperty(onlyUserNotification ? ATTRIBUTE_USE_USER_N : ATTRIBUTE_USE_USER, Long.toString(userId));
	}

	/**
	 * @param messages
	 *            the texts, sent as "si1", "si2", ...; may be null
	 */
	public Properties createScanmanMsgEvent(int type, String[] messages) {
		Properties event = new Properties();
		long[] ids = getAllUnitIds();
		for (int i = 0; i < ids.length; i++) {
			// With one unit id the key has no number; with the two ids 11 and 12 the keys get the
			// suffixes 1 and 2; with no ids no unit key is set.
			event.setProperty(ids.length == 1 ? ATTRIBUTE_UNITID : ATTRIBUTE_UNITID + (i + 1), Long.toString(ids[i]));
		}
		event.setProperty(ATTRIBUTE_TIMESTAMP, Long.toString(System.currentTimeMillis()));
		event.setProperty(ATTRIBUTE_SCANMANMESSAGE_TYPE, Integer.toString(type));
		for (int i = 0; messages != null && i < messages.length; i++) {
			// Message texts are numbered from 1; a null text is stored as "null".
			event.setProperty(ATTRIBUTE_SCANMANMESSAGE_INFO + (i + 1), String.valueOf(messages[i]));
		}
		return event;
	}

	public Properties createStateEvent(long unitId, long timestamp, long stateModelId, long stateId) {
		Properties event = new Properties();
		// A state event names exactly one unit, under the key without a number.
		event.setProperty(ATTRIBUTE_UNITID, Long.toString(unitId));
		event.setProperty(ATTRIBUTE_TIMESTAMP, Long.toString(timestamp));
		event.setProperty(ATTRIBUTE_STATEMODEL, Long.toString(stateModelId));
		event.setProperty(ATTRIBUTE_STATEID, Long.toString(stateId));
		return event;
	}

	public synchronized long[] getAllUnitIds() {
		return unitIds;
	}

	/**
	 * Reads the unit ids, separated by blanks, from the key "unitId".
	 */
	public synchronized void init(Properties configuration) {
		// A missing key gives an empty id list; "11 12" gives {11, 12}; a part that is not a
		// number throws NumberFormatException.
		String[] ids = StringUtils.split(configuration.getProperty("unitId", ""));
		unitIds = new long[ids.length];
		for (int i = 0; i < ids.length; i++) {
			unitIds[i] = Long.parseLong(ids[i]);
		}
	}
}
