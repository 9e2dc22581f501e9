package de.seldelia.datasync;

import de.seldelia.eventbase.codec.ResponseDecoder;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.handler.ACLUpdateUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Takes the data the data center syncs to the unit: each entry of the payload "DataSync" is put on
 * the blackboard.
 */
public final class DataSyncUtil {

	private DataSyncUtil() {
	}

	public static void handleResponse(ResponseDecoder decoder) throws IOException {
		if (decoder.getPayload("DataSync") != null) {
			Iterator it = ACLUpdateUtil.getPayload(decoder, "DataSync").entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Main.blackboard.put((String) entry.getKey(), entry.getValue());
			}
		}
	}
}
