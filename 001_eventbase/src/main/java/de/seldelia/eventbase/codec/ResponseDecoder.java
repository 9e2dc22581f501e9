package de.seldelia.eventbase.codec;

import de.seldelia.eventbase.EventPayload;

import java.util.Collection;

public class ResponseDecoder extends ResponseCodec {

	public void decode(byte[] response) {
		super.decode(response);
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

	public boolean isConfigurationUpdateAvailable() {
		return super.isConfigurationUpdateAvailable();
	}

	/**
	 * Returns the flag tha indicates if this response is a event response or
	 * only a connection keep alive response.
	 */
	public boolean isEventResponse() {
		return super.isEventResponse();
	}

	/**
	 * Returns the <code>geoAreasChanged</code> flag.
	 * 
	 * @return The value of the geo areas change flag
	 */
	public boolean isGeoAreasChanged() {
		return super.isGeoAreasChanged();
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
	 * Returns the <code>reset</code>.
	 * 
	 * @return The value of the reset flag
	 */
	public boolean isReset() {
		return super.isReset();
	}

	/**
	 * Checks whether the response is valid.
	 * 
	 * @param response
	 *            The response to check
	 * @return <code>true</code> valid response, otherwise <code>false</code>
	 */
	public boolean isResponseValid(final byte[] response) {
		return super.isResponseValid(response);
	}

	/**
	 * Returns the flag which indicates if a new software should be downloaded
	 * from the download server.
	 */
	public boolean isSoftwareUpdateAvailable() {
		return super.isSoftwareUpdateAvailable();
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
}
