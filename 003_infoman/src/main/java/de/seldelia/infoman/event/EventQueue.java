package de.seldelia.infoman.event;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The events waiting to be sent. Its own thread hands all waiting events to the sender; events it
 * has to retry stay queued and are sent again after the sender's retry interval. In persistence
 * mode the queue is kept in a file, from which the next start reloads it.
 */
public class EventQueue implements Runnable {

	private static final Log log = LogFactory.getLog(EventQueue.class);

	private final LinkedList events = new LinkedList();

	private final EventSender sender;

	private final File file;

	private boolean persistent;

	/**
	 * @param filename
	 *            the file of the persistence mode, or null
	 */
	public EventQueue(EventSender sender, String filename) throws Exception {
		this.sender = sender;
		this.file = filename == null ? null : new File(filename);
		if (file != null && file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				events.addAll((List) in.readObject());
			}
			file.delete();
			log.info(events.size() + " stored events reloaded");
		}
		Thread thread = new Thread(this, "EventQueue");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void add(Properties event) {
		events.add(event);
		store();
		notifyAll();
	}

	public synchronized void setPersistenceMode() {
		persistent = true;
		store();
	}

	public synchronized int size() {
		return events.size();
	}

	public void run() {
		while (true) {
			try {
				List batch;
				synchronized (this) {
					while (events.isEmpty()) {
						wait();
					}
					batch = new ArrayList(events);
				}
				int[] codes = sender.send(batch);
				boolean retry = false;
				synchronized (this) {
					for (int i = 0; i < batch.size(); i++) {
						if (i < codes.length && codes[i] != EventSender.RETRY) {
							if (codes[i] == EventSender.REJECTED) {
								log.warn("event rejected: " + batch.get(i));
							}
							events.remove(batch.get(i));
						} else {
							retry = true;
						}
					}
					store();
				}
				if (retry) {
					Thread.sleep(sender.getSendRetryInterval());
				}
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	private void store() {
		if (persistent && file != null) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject(new ArrayList(events));
			} catch (IOException ex) {
				log.error("runs during store of the event queue into", ex);
			}
		}
	}
}
