package de.seldelia.infoman.io.linux.kernel;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Stand-in for the unit's kernel network information: reads the address of an interface of this
 * machine through java.net.
 */
public class NetUtil {

	public String getAddress(String interfaceName) throws SocketException {
		NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
		if (networkInterface != null) {
			Enumeration addresses = networkInterface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = (InetAddress) addresses.nextElement();
				if (address.getAddress().length == 4) {
					return address.getHostAddress();
				}
			}
		}
		return "none";
	}
}
