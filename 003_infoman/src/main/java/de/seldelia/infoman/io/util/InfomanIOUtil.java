package de.seldelia.infoman.io.util;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.io.InfomanIO;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the unit's I/O services: the implementation of a service is the class that the
 * configuration names under the service's key, created once.
 */
public class InfomanIOUtil {

	private static final InfomanIOUtil sharedInstance = new InfomanIOUtil();

	private final Map services = new HashMap();

	public static InfomanIOUtil getSharedInstance() {
		return sharedInstance;
	}

	/**
	 * @return the service of the key "infoman.service.io"
	 */
	public InfomanIO getInfomanIOImpl() throws Exception {
		return (InfomanIO) getServiceImpl("infoman.service.io");
	}

	public synchronized Object getServiceImpl(String key) throws Exception {
		Object service = services.get(key);
		if (service == null) {
			String className = InfomanMain.getConfiguration().getProperty(key);
			if (className == null) {
				throw new IllegalStateException("no service configured under " + key);
			}
			service = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			services.put(key, service);
		}
		return service;
	}
}
