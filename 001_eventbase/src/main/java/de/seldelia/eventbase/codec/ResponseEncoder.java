package de.seldelia.eventbase.codec;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.eventbase.EventResponse;

import java.util.Collection;

public class ResponseEncoder extends ResponseCodec {

	public static ResponseEncoder create(final EventResponse eventResponse) {
		final ResponseEncoder encoder = new ResponseEncoder();
		encoder.setEventResponse(eventResponse.isEventResponse());
		encoder.setConfigurationUpdateAvailable(eventResponse
				.isConfigurationUpdateAvailable());
		encoder.setGeoAreasChanged(eventResponse.isGeoAreasChanged());
		encoder.setReset(eventResponse.isReset());
		encoder
				.setSoftwareUpdateAvailable(eventResponse
						.isSoftwareUpdateAvailable());
		encoder.setUserACLChanged(eventResponse.isUserACLChanged());
		encoder.setVPN(eventResponse.isVPN());
		encoder.setPayloads(eventResponse.getPayloads());
		return encoder;
	}

	public void addPayload(final EventPayload payload) {
		super.addPayload(payload);
	}

	public byte[] encode() {
		return super.encode();
	}

	public EventPayload getPayload(final String name) {
		return super.getPayload(name);
	}

	/**
	 * Returns an <code>Collection</code> of all available payloads.
	 * 
	 * @return An <code>Collection</code> of all available payloads
	 */
	public Collection getPayloads() {
		return super.getPayloads();
	}

	/**
	 * Returns the flag tha indicates if this response is a event response or
	 * only a connection keep alive response.
	 */
	public boolean isEventResponse() {
		return super.isEventResponse();
	}

	/**
	 * Returns true if no payload is appended to the response.
	 * 
	 * @return <code>true</code> no payload is in the response
	 */
	public boolean isPayloadEmpty() {
		return super.isPayloadEmpty();
	}

	/**
	 * Returns the <code>userACLChanged</code> flag.
	 * 
	 * @return The value of the user ACL change flag
	 */
	public boolean isUserACLChanged() {
		return super.isUserACLChanged();
	}

	/**
	 * Returns the <code>vpnConnection</code> flag.
	 * 
	 * @return The value of the VPN connection flag
	 */
	public boolean isVPN() {
		return super.isVPN();
	}

	/**
	 * Removes the payload from this response under the given name.
	 * 
	 * @param name
	 *            The name of the payload
	 */
	public void removePayload(final String name) {
		super.removePayload(name);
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
		super.setConfigurationUpdateAvailable(configurationUpdateAvailable);
	}

	/**
	 * Sets a new value for event response flag. True indicated that this
	 * response is a real answere of a event, otherwise false.
	 * 
	 * @param eventResponse
	 *            The new value for event response flag
	 */
	public void setEventResponse(final boolean eventResponse) {
		super.setEventResponse(eventResponse);
	}

	/**
	 * Sets the <code>geoAreasChanged</code> flag.
	 * 
	 * @param geoAreasChanged
	 *            The value to set the geo areas change flag
	 */
	public void setGeoAreasChanged(final boolean geoAreasChanged) {
		super.setGeoAreasChanged(geoAreasChanged);
	}

	/**
	 * Sets the <code>reset</code> flag.
	 * 
	 * @param reset
	 *            The new value of the reset flag
	 */
	public void setReset(final boolean reset) {
		super.setReset(reset);
	}

	/**
	 * Sets a new value for the software update available flag.
	 * 
	 * @param softwareUpdateAvailable
	 *            The new value for the software update available flag
	 */
	public void setSoftwareUpdateAvailable(
			final boolean softwareUpdateAvailable) {
		super.setSoftwareUpdateAvailable(softwareUpdateAvailable);
	}

	/**
	 * Sets the <code>userACLChanged</code> flag.
	 * 
	 * @param userACLChanged
	 *            The value to set the user ACL change flag
	 */
	public void setUserACLChanged(final boolean userACLChanged) {
		super.setUserACLChanged(userACLChanged);
	}

	/**
	 * Sets a new value for the vpn flag.
	 * 
	 * @param eventVPN
	 *            The new vpn flag value
	 */
	public void setVPN(final boolean eventVPN) {
		super.setVPN(eventVPN);
	}
}
