package de.seldelia.infoman.handler;

import de.seldelia.eventbase.codec.ResponseDecoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the access control list of a data-center response.
 */
public final class ACLUpdateUtil {

	private static final Log log = LogFactory.getLog(ACLUpdateUtil.class);

	private ACLUpdateUtil() {
	}

	/**
	 * Replaces the handler's list with the response's payload "ACL".
	 */
	public static void updateACL(AuthenticationHandler handler, ResponseDecoder decoder) throws IOException {
		handler.setAcl(getPayload(decoder, "ACL"));
		log.info("ACL updated: " + handler.getAcl().size() + " entries");
	}

	/**
	 * @return the named payload of the response read as Properties
	 * @throws IOException
	 *             when the response has no such payload
	 */
	public static Properties getPayload(ResponseDecoder decoder, String name) throws IOException {
		if (decoder.getPayload(name) == null) {
			throw new IOException("payload " + name + " missing");
		}
		Properties properties = new Properties();
		properties.load(new ByteArrayInputStream(decoder.getPayload(name).getPayload()));
		return properties;
	}
}
