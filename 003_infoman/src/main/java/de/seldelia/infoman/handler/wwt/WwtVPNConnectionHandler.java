/*
 * Listens for changes of a communication channel and writes each new connection state to the
 * blackboard as a Boolean.
 */
package de.seldelia.infoman.handler.wwt;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.io.linux.comm.CommunicationChannel;
import de.seldelia.infoman.io.linux.comm.InfomanCommunicationListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the state of the VPN channel on the blackboard as "vpn.connected".
 */
public class WwtVPNConnectionHandler implements InfomanCommunicationListener {

	private static final Log log = LogFactory.getLog(WwtVPNConnectionHandler.class);

	public void channelChanged(CommunicationChannel channel, boolean connected) {
		log.info("VPN channel " + channel.getName() + (connected ? " connected" : " disconnected"));
		// Each change replaces the item, so readers see the state of the last reported change.
		Main.blackboard.put("vpn.connected", Boolean.valueOf(connected));
	}
}
