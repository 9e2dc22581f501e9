package de.seldelia.infoman.io.linux.comm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a communication channel of the unit such as the VPN/IPsec tunnel: prints connect
 * and disconnect and tells its listeners, without opening a tunnel.
 */
public class CommunicationChannel {

	private final String name;

	private final List listeners = new ArrayList();

	public CommunicationChannel(String name) {
		this.name = name;
	}

	public void addInfomanCommunicationListener(InfomanCommunicationListener listener) {
		listeners.add(listener);
	}

	public void connect() {
		setConnected(true);
	}

	public void disconnect() {
		setConnected(false);
	}

	public String getName() {
		return name;
	}

	private void setConnected(boolean connected) {
		System.out.println("channel " + name + (connected ? " connected" : " disconnected"));
		for (int i = 0; i < listeners.size(); i++) {
			((InfomanCommunicationListener) listeners.get(i)).channelChanged(this, connected);
		}
	}
}
