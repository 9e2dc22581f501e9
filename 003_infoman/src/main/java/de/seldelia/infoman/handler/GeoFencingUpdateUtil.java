package de.seldelia.infoman.handler;

import de.seldelia.eventbase.codec.ResponseDecoder;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the geo-fencing areas of a data-center response.
 */
public final class GeoFencingUpdateUtil {

	private static final Log log = LogFactory.getLog(GeoFencingUpdateUtil.class);

	private GeoFencingUpdateUtil() {
	}

	/**
	 * Replaces the handler's areas with the response's payload "GeoAreas".
	 */
	public static void updateGeoFencingAreas(GeoFencingHandler handler, ResponseDecoder decoder) throws IOException {
		handler.setAreas(ACLUpdateUtil.getPayload(decoder, "GeoAreas"));
		log.info("geo-fencing areas updated: " + handler.getAreas().size() + " areas");
	}
}
