package de.seldelia.eventbase;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Response to an event: a set of flags followed by an optional number of
 * named payloads.
 * </p>
 * <p>
 * Encoded, the header is one <code>byte</code> that contains one flag for
 * every flag method of the response class.<br>
 * The payload section is a sequence of zero or more payload items. Each
 * payload item consists of a header (name, size and meta data) and the
 * payload data.
 * </p>
 * 
 */
public class EventResponse implements Serializable {

	private static final Log log = LogFactory.getLog(EventResponse.class);

	protected static final int EVENT_RESPONSE_INDEX = 0;

	private static final int VPN_INDEX = 1;

	protected static final int USER_ACL_CHANGED_INDEX = 2;

	protected static final int GEO_AREAS_CHANGED_INDEX = 3;

	protected static final int SOFTWARE_UPDATE_AVAILABLE_INDEX = 4;

	protected static final int CONFIGURATION_UPDATE_AVAILABLE_INDEX = 5;

	protected static final int RESET_INDEX = 6;

	protected final Map payloads = new HashMap();

	protected boolean flags[] = new boolean[7];

	public boolean equals(Object obj) {
		if (obj == null
				|| !obj.getClass().getName().equals(EventResponse.class.getName())) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		final EventResponse that = (EventResponse) obj;
		final EqualsBuilder eqBuilder = new EqualsBuilder();
		eqBuilder.append(this.flags, that.flags);
		eqBuilder.append(this.payloads, that.payloads);
		return eqBuilder.isEquals();
	}

	public int hashCode() {
		final HashCodeBuilder hq = new HashCodeBuilder();
		hq.append(this.flags);
		hq.append(this.payloads);
		return hq.toHashCode();
	}

	public String toString() {
		final ToStringBuilder toStringBuilder = new ToStringBuilder(this);
		toStringBuilder.append("eventResponse", isEventResponse());
		toStringBuilder.append("vpn", isVPN());
		toStringBuilder.append("userACLchanged", isUserACLChanged());
		toStringBuilder.append("geoAreasChanged", isGeoAreasChanged());
		toStringBuilder.append("softwareUpdateAvailable",
				isSoftwareUpdateAvailable());
		toStringBuilder.append("configurationUpdateAvailable",
				isConfigurationUpdateAvailable());
		toStringBuilder.append("reset", isReset());
		toStringBuilder.append("payloads", getPayloads());
		return toStringBuilder.toString();
	}

	public void addPayload(final EventPayload payload) {
		this.payloads.put(payload.getName(), payload);
	}

	public EventPayload getPayload(final String name) {
		return (EventPayload) this.payloads.get(name);
	}

	/**
	 * Returns an <code>Collection</code> of all available payloads.
	 * 
	 * @return An <code>Collection</code> of all available payloads
	 */
	public Collection getPayloads() {
		return this.payloads.values();
	}

	/**
	 * Sets new payloads for this response.<br>
	 * <b>Warning:</b><br>
	 * Remove all old elements from payload container while sets the new
	 * payloads.
	 * 
	 * @param values
	 *            A <code>Collection</code> of all payloads for this response
	 *            containing elements of <code>EventPayload</code>
	 */
	public void setPayloads(final Collection values) {
		this.payloads.clear();
		final Iterator it = values.iterator();
		while (it.hasNext()) {
			final EventPayload eventPayload = (EventPayload) it.next();
			this.payloads.put(eventPayload.getName(), eventPayload);
		}
	}

	public boolean isConfigurationUpdateAvailable() {
		return this.flags[CONFIGURATION_UPDATE_AVAILABLE_INDEX];
	}

	/**
	 * Returns the flag tha indicates if this response is a event response or
	 * only a connection keep alive response.
	 */
	public boolean isEventResponse() {
		return this.flags[EVENT_RESPONSE_INDEX];
	}

	/**
	 * Returns the <code>geoAreasChanged</code> flag.
	 * 
	 * @return The value of the geo areas change flag
	 */
	public boolean isGeoAreasChanged() {
		return this.flags[GEO_AREAS_CHANGED_INDEX];
	}

	/**
	 * Returns true if no payload is appended to the response.
	 * 
	 * @return <code>true</code> no payload is in the response
	 */
	public boolean isPayloadEmpty() {
		return this.payloads.isEmpty();
	}

	/**
	 * Returns the <code>reset</code>.
	 * 
	 * @return The value of the reset flag
	 */
	public boolean isReset() {
		return this.flags[RESET_INDEX];
	}

	/**
	 * Checks whether the response is valid. No validation is done; every
	 * response is accepted.
	 * 
	 * @param response
	 *            The response to check
	 * @return always <code>true</code>
	 */
	public boolean isResponseValid(final byte[] response) {
		return true;
	}

	/**
	 * Returns the flag which indicates if a new software should be downloaded
	 * from the download server.
	 */
	public boolean isSoftwareUpdateAvailable() {
		return this.flags[SOFTWARE_UPDATE_AVAILABLE_INDEX];
	}

	/**
	 * Returns the <code>userACLChanged</code> flag.
	 * 
	 * @return The value of the user ACL change flag
	 */
	public boolean isUserACLChanged() {
		return this.flags[USER_ACL_CHANGED_INDEX];
	}

	/**
	 * Returns the <code>vpnConnection</code> flag.
	 * 
	 * @return The value of the VPN connection flag
	 */
	public boolean isVPN() {
		return this.flags[VPN_INDEX];
	}

	/**
	 * Removes the payload from this response under the given name.
	 * 
	 * @param name
	 *            The name of the payload
	 */
	public void removePayload(final String name) {
		this.payloads.remove(name);
	}

	/**
	 * Sets the flag which indicates if a new configuration should be downloaded
	 * from the download server.
	 * 
	 * @param configurationUpdateAvailable
	 *            The new value for configuration update flag
	 */
	public void setConfigurationUpdateAvailable(
			final boolean configurationUpdateAvailable) {
		this.flags[CONFIGURATION_UPDATE_AVAILABLE_INDEX] = configurationUpdateAvailable;
	}

	/**
	 * Sets a new value for event response flag. True indicated that this
	 * response is a real answere of a event, otherwise false.
	 * 
	 * @param eventResponseValue
	 *            The new value for event response flag
	 */
	public void setEventResponse(final boolean eventResponseValue) {
		this.flags[EVENT_RESPONSE_INDEX] = eventResponseValue;
	}

	/**
	 * Sets the <code>geoAreasChanged</code> flag.
	 * 
	 * @param geoAreasChanged
	 *            The value to set the geo areas change flag
	 */
	public void setGeoAreasChanged(final boolean geoAreasChanged) {
		this.flags[GEO_AREAS_CHANGED_INDEX] = geoAreasChanged;
	}

	/**
	 * Sets the <code>reset</code> flag.
	 * 
	 * @param reset
	 *            The new value of the reset flag
	 */
	public void setReset(final boolean reset) {
		this.flags[RESET_INDEX] = reset;
	}

	/**
	 * Sets a new value for the software update available flag.
	 * 
	 * @param softwareUpdateAvailable
	 *            The new value for the software update available flag
	 */
	public void setSoftwareUpdateAvailable(
			final boolean softwareUpdateAvailable) {
		this.flags[SOFTWARE_UPDATE_AVAILABLE_INDEX] = softwareUpdateAvailable;
	}

	/**
	 * Sets the <code>userACLChanged</code> flag.
	 * 
	 * @param userACLChanged
	 *            The value to set the user ACL change flag
	 */
	public void setUserACLChanged(final boolean userACLChanged) {
		this.flags[USER_ACL_CHANGED_INDEX] = userACLChanged;
	}

	/**
	 * Sets a new value for the vpn flag.
	 * 
	 * @param eventVPNValue
	 *            The new vpn flag value
	 */
	public void setVPN(final boolean eventVPNValue) {
		this.flags[VPN_INDEX] = eventVPNValue;
	}

}
