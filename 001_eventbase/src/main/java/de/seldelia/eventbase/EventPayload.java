package de.seldelia.eventbase;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A named payload item of an event response. The response to a event is a
 * <code>byte</code> flag followed by an optional number of such payloads.
 * 
 */
public class EventPayload implements Serializable {

	private String name;

	private byte[] payload;

	public boolean equals(Object obj) {
		if (!(obj instanceof EventPayload)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		final EventPayload that = (EventPayload) obj;
		final EqualsBuilder eqBuilder = new EqualsBuilder();
		eqBuilder.append(this.name, that.name);
		eqBuilder.append(this.payload, that.payload);
		return eqBuilder.isEquals();
	}

	/**
	 * Gets the name of this payload.
	 * 
	 * @return The name of this payload
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the payload data.
	 * 
	 * @return The payload data
	 */
	public byte[] getPayload() {
		return this.payload;
	}

	public int hashCode() {
		final HashCodeBuilder hc = new HashCodeBuilder();
		hc.append(name);
		hc.append(payload);
		return hc.toHashCode();
	}

	/**
	 * Sets the name of this payload.
	 * 
	 * @param name
	 *            The new name of this payload
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Sets the payload of this response.
	 * 
	 * @param payload
	 *            The payload of the response
	 */
	public void setPayload(final byte[] payload) {
		this.payload = payload;
	}

	public String toString() {
		final ToStringBuilder toStringBuilder = new ToStringBuilder(this);
		toStringBuilder.append("name", this.name);
		toStringBuilder.append("payload(RAW)", this.payload);
		if (this.payload != null) {
			toStringBuilder.append("payload(ASCII)", new String(this.payload));
		}
		return toStringBuilder.toString();
	}
}
