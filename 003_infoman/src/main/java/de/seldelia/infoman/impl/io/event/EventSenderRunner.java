package de.seldelia.infoman.impl.io.event;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.util.config.ConfigParserUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Properties;

/**
 * Sends a batch of events to the data center at "network.event.host", "network.event.port" and
 * reads one response per event. Wire format: the number of events as int, then each event as int
 * length and the bytes of Properties.store; each response comes back as int length and bytes.
 * When done it notifies on its own monitor.
 */
public class EventSenderRunner implements Runnable {

	private List events;

	private byte[][] responses;

	private volatile Throwable exception;

	private volatile boolean finished;

	private long duration, eventDelay;

	public long getDuration() {
		return duration;
	}

	/**
	 * @return the age (ms) of the oldest event when it was sent
	 */
	public long getEventDelay() {
		return eventDelay;
	}

	public Throwable getException() {
		return exception;
	}

	public byte[][] getResponses() {
		return responses;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isSuccesful() {
		return finished && exception == null;
	}

	public void run() {
		long start = System.currentTimeMillis();
		Properties configuration = InfomanMain.getConfiguration();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(configuration.getProperty("network.event.host", "localhost").trim(),
					ConfigParserUtil.parseInteger(configuration.getProperty("network.event.port"))),
					ConfigParserUtil.parseInteger(configuration.getProperty("network.event.connectionTimeout")));
			socket.setSoTimeout(ConfigParserUtil.parseInteger(configuration.getProperty("network.event.socketTimeout")));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(events.size());
			long oldest = start;
			for (int i = 0; i < events.size(); i++) {
				Properties event = (Properties) events.get(i);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				event.store(bytes, null);
				out.writeInt(bytes.size());
				bytes.writeTo(out);
				oldest = Math.min(oldest, Long.parseLong(event.getProperty("t", Long.toString(start))));
			}
			out.flush();
			eventDelay = start - oldest;
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[][] received = new byte[events.size()][];
			for (int i = 0; i < received.length; i++) {
				received[i] = new byte[in.readInt()];
				in.readFully(received[i]);
			}
			responses = received;
		} catch (Throwable t) {
			exception = t;
		}
		duration = System.currentTimeMillis() - start;
		synchronized (this) {
			finished = true;
			notifyAll();
		}
	}

	public void setEvents(List events) {
		this.events = events;
	}
}
