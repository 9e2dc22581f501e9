/*
 * Converts the flags and named payloads held in the inherited response state to a byte array and
 * back, for the encoder and decoder subclasses. Encoding writes one flag byte, then for each
 * payload a text header line built by getHeaderString followed by the raw or compressed data.
 * Decoding reads the flag byte bit by bit through the setters, clears the payload map, and lets
 * parsePayloads scan for header starts and hand each one to parsePayload, which fills the map.
 * Both directions share the flags array and the payload map, so a decode replaces any earlier
 * content.
 */
package de.seldelia.eventbase.codec;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.eventbase.EventResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Encodes and decodes an event response as a <code>byte</code> array: a
 * header followed by an optional number of payload sections.
 * </p>
 * <p>
 * The header is one <code>byte</code> that contains one flag for every flag
 * method of the response class.<br>
 * The payload section is a sequence of zero or more payload items. Each
 * payload item consists of a header line (name, length and optional
 * compression) and the payload data.
 * </p>
 * 
 */
abstract class ResponseCodec extends EventResponse {

	private static final Log log = LogFactory.getLog(ResponseCodec.class);

	/**
	 * Bit positions in the flag byte; bit i is stored into flags[i] through the setter for that
	 * slot, so these values must match the indexes EventResponse uses.
	 */
	private static final int EVENT_RESPONSE_INDEX = 0;

	private static final int VPN_INDEX = 1;

	private static final int USER_ACL_CHANGED_INDEX = 2;

	private static final int GEO_AREAS_CHANGED_INDEX = 3;

	private static final int SOFTWARE_UPDATE_AVAILABLE_INDEX = 4;

	private static final int CONFIGURATION_UPDATE_AVAILABLE_INDEX = 5;

	private static final int RESET_INDEX = 6;

	protected static final String PAYLOAD_HEADER_NAME = "name";

	protected static final String PAYLOAD_HEADER_LENGTH = "length";

	protected static final String PAYLOAD_HEADER_COMPRESSION = "compress";

	/**
	 * Only this value under the compress key makes parsePayload gzip-decode the data.
	 */
	protected static final String PAYLOAD_HEADER_COMREPSSION_TYPE = "gzip";

	/**
	 * Every payload header begins with these eight bytes, which isHeaderStart matches byte by
	 * byte; the leading newline lets parsePayloads find candidates by scanning for byte 10.
	 */
	protected static final String HEADER_PREFIX = "\nHEADER\n";

	/**
	 * Accepts any ResponseCodec subclass, so an encoder and a decoder with equal flags and
	 * payloads compare equal; the inherited hashCode uses the same two fields.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ResponseCodec)) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		final ResponseCodec that = (ResponseCodec) obj;
		final EqualsBuilder eqBuilder = new EqualsBuilder();
		eqBuilder.append(this.flags, that.flags);
		eqBuilder.append(this.payloads, that.payloads);
		return eqBuilder.isEquals();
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

	protected void decode(final byte[] response) {
		boolean value;
		for (int i = 0; i < flags.length; i++) {
			// Tests bit i of the first byte only; for example 0x05 sets eventResponse and
			// userACLChanged and clears the other five flags. An empty array fails here with an
			// index exception.
			value = (response[EVENT_RESPONSE_INDEX] & (1 << i)) == (1 << i);
			switch (i) {
			case EVENT_RESPONSE_INDEX:
				setEventResponse(value);
				break;
			case VPN_INDEX:
				setVPN(value);
				break;
			case USER_ACL_CHANGED_INDEX:
				setUserACLChanged(value);
				break;
			case GEO_AREAS_CHANGED_INDEX:
				setGeoAreasChanged(value);
				break;
			case SOFTWARE_UPDATE_AVAILABLE_INDEX:
				setSoftwareUpdateAvailable(value);
				break;
			case CONFIGURATION_UPDATE_AVAILABLE_INDEX:
				setConfigurationUpdateAvailable(value);
				break;
			case RESET_INDEX:
				setReset(value);
				break;
			}
		}
		// Clearing first means the decoded response holds only the payloads of this array, even if
		// the decoder was used before; a one-byte array yields flags and no payloads.
		payloads.clear();
		if (response.length > 1) {
			parsePayloads(response);
		}
	}

	protected byte[] encode() {
		final ByteArrayOutputStream response = new ByteArrayOutputStream();
		byte flags = 0;
		// Bit i of the written byte mirrors flags[i], the inverse of decode, so the seven flags
		// fill bits 0 to 6 and bit 7 stays zero.
		for (int i = 0; i < this.flags.length; i++) {
			if (this.flags[i]) {
				flags = (byte) (flags | (1 << i));
			} else {
				flags = (byte) (flags | (0 << i));
			}
		}
		response.write(flags);
		EventPayload payload;
		if (!isPayloadEmpty()) {
			final Iterator it = getPayloads().iterator();
			while (it.hasNext()) {
				payload = (EventPayload) it.next();
				// An IOException on one payload is logged and that payload is left out, while the
				// remaining payloads are still written; items follow the map's iteration order.
				try {
					encodePayload(response, payload);
				} catch (final IOException ex) {
					log.error("runs during encode payload into", ex);
				}
			}
		}
		return response.toByteArray();
	}

	protected void encodePayload(final ByteArrayOutputStream response,
			final EventPayload payload) throws IOException {
		final Properties payloadHeader = new Properties();
		payloadHeader.setProperty(PAYLOAD_HEADER_NAME, payload.getName());
		// Compression runs before the length is set because it may add the compress key, and the
		// length must describe the transmitted bytes, not the original ones.
		byte[] transmissionPayload = transparentPayloadCompression(payloadHeader,
				payload.getPayload());
		payloadHeader.setProperty(PAYLOAD_HEADER_LENGTH, Integer
				.toString(transmissionPayload.length));
		response.write(getHeaderString(payloadHeader).getBytes());
		response.write(transmissionPayload);
	}

	protected String getHeaderString(final Properties payloadHeader) {
		// Produces, for example, "\nHEADER\nname=cfg length=12 \n" for a 12-byte payload named
		// cfg; the name always comes first, the other keys follow in Properties order, each with a
		// trailing space.
		final StringBuilder header = new StringBuilder(HEADER_PREFIX);
		header.append(PAYLOAD_HEADER_NAME);
		header.append("=");
		header.append(payloadHeader.getProperty(PAYLOAD_HEADER_NAME));
		header.append(" ");
		final Iterator it = payloadHeader.entrySet().iterator();
		Map.Entry entry;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			if (!entry.getKey().equals(PAYLOAD_HEADER_NAME)) {
				header.append(entry.getKey());
				header.append("=");
				header.append(entry.getValue());
				header.append(" ");
			}
		}
		header.append("\n");
		return header.toString();
	}

	/**
	 * Linear search from index onward; returns -1 when the byte is not found, including when index
	 * is already at or past the end.
	 */
	protected int indexOf(final byte[] response, int index, final byte b) {
		while (index < response.length) {
			if (response[index] == b) {
				return index;
			}
			index++;
		}
		return -1;
	}

	protected boolean isHeaderStart(final byte[] response, final int index) {
		final byte[] pattern = HEADER_PREFIX.getBytes();
		// Near the end of the array the comparison runs past the bounds; the caught exception
		// turns that case into false so the scan can finish.
		try {
			for (int i = 0; i < pattern.length; i++) {
				if (pattern[i] != response[index + i]) {
					return false;
				}
			}
			return true;
		} catch (final Throwable ex) {
			return false;
		}
	}

	/**
	 * Parses the payload item starting at the given header index and adds it
	 * to the payloads. Returns the index of the last byte of the payload data.
	 * 
	 * @param response
	 *            The response containing zero or more payloads
	 */
	protected int parsePayload(final byte[] response, int index) {
		// parse payload header
		index += HEADER_PREFIX.getBytes().length;
		// The header line runs from just past the prefix up to the next newline, and its tokens
		// are split on whitespace.
		int headerEnd = indexOf(response, index, (byte) 10);
		StringTokenizer tokenizer = new StringTokenizer(new String(response,
				index, headerEnd - index));
		Properties header = new Properties();
		String key = null;
		while (tokenizer.hasMoreTokens()) {
			String keyValue = tokenizer.nextToken();
			int delim = keyValue.indexOf('=');
			// A token without '=' is appended with one space to the previous key's value, so a
			// header written as "name=my cfg" reads back the name "my cfg".
			if (delim < 0 && key != null) {
				// whitespace inside a value, e.g. a payload name
				header.setProperty(key, header.getProperty(key) + " " + keyValue);
				continue;
			}
			key = keyValue.substring(0, delim);
			String value = keyValue.substring(delim + 1);
			header.setProperty(key, value);
		}
		EventPayload eventPayload = new EventPayload();
		eventPayload.setName(header.getProperty(PAYLOAD_HEADER_NAME));
		int size = Integer.parseInt(header.getProperty(PAYLOAD_HEADER_LENGTH));
		// The declared length must fit into the bytes after the header newline: with a 30-byte
		// array and the newline at index 17, at most 12 bytes are allowed. A missing length key
		// fails in parseInt.
		if (size < 0 || size > response.length - headerEnd - 1) {
			throw new IllegalArgumentException("Invalid payload length: "
					+ size);
		}
		byte[] payload = new byte[size];
		System.arraycopy(response, headerEnd + 1, payload, 0, size);
		if (header.containsKey(PAYLOAD_HEADER_COMPRESSION)
				&& header.getProperty(PAYLOAD_HEADER_COMPRESSION).equals(
						PAYLOAD_HEADER_COMREPSSION_TYPE)) {
			try {

				ByteArrayOutputStream uncompressedPayload = new ByteArrayOutputStream();
				byte buffer[] = new byte[1024];
				int readed = 0;
				GZIPInputStream compressedPayload = new GZIPInputStream(
						new ByteArrayInputStream(payload));
				try {
					// Reads until read returns -1; only positive counts are written, so the end
					// marker never reaches the output.
					while (readed > -1) {
						readed = compressedPayload.read(buffer);
						if (readed > 0) {
							uncompressedPayload.write(buffer, 0, readed);
						}
					}
				} finally {
					compressedPayload.close();
				}
				payload = uncompressedPayload.toByteArray();
			} catch (IOException ex) {
				log.error("runs during decompress payload into", ex);
				// A payload that fails to decompress is dropped rather than stored with its
				// compressed bytes.
				payload = null;
			}
		}
		if (payload != null) {
			eventPayload.setPayload(payload);
			payloads.put(eventPayload.getName(), eventPayload);
		}
		// The data occupies headerEnd + 1 through headerEnd + size, so this is its last byte;
		// parsePayloads then steps one past it.
		return headerEnd + size;
	}

	protected void parsePayloads(final byte[] response) {
		// Starting at 0 covers the flag byte. After a parsed item the loop resumes behind its
		// data, so a "\nHEADER\n" sequence inside payload data is never taken as a new header; a
		// newline that starts no header is simply stepped over.
		for (int i = 0; i < response.length; i++) {
			i = indexOf(response, i, (byte) 10);
			if (i <= -1) {
				break;
			}
			if (isHeaderStart(response, i)) {
				i = parsePayload(response, i);
			}
		}
	}

	/**
	 * Compression is disabled; the payload is returned unchanged.
	 */
	protected byte[] payloadCompression(final byte[] payload)
			throws IOException {
		// Returns its input unchanged, so transparentPayloadCompression sees equal lengths.
		return payload;
	}

	protected byte[] transparentPayloadCompression(
			final Properties payloadHeader, final byte[] payload) {
		try {
			byte[] compressedPayload = payloadCompression(payload);
			// Compressed data is used only if strictly shorter; with equal lengths, as from the
			// unchanged payloadCompression, the original bytes go out without a compress key.
			if (compressedPayload.length >= payload.length) {
				return payload;
			}
			payloadHeader.setProperty(PAYLOAD_HEADER_COMPRESSION,
					PAYLOAD_HEADER_COMREPSSION_TYPE);
			return compressedPayload;
		} catch (IOException ex) {
			log.error("runs during payload compression into", ex);
		}
		return payload;
	}
}
