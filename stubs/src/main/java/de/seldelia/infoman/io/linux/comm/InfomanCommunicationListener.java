package de.seldelia.infoman.io.linux.comm;

/**
 * Callback interface of the communication channel API; it stands beside the channel stand-in,
 * which calls it.
 */
public interface InfomanCommunicationListener {

	void channelChanged(CommunicationChannel channel, boolean connected);
}
