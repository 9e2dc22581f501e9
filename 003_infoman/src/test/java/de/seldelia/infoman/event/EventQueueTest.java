/*
 * Tests EventQueue with scripted senders. The first test checks that after a mixed answer only the
 * event answered with RETRY is sent again. The second checks that an event persisted to a file by
 * a queue whose sends fail is sent by a new queue reading the same file.
 */
package de.seldelia.infoman.event;

import static org.junit.Assert.assertEquals;

import de.seldelia.infoman.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class EventQueueTest {

	/** answers with the given codes, one call after the other */
	private static class Sender extends TestSupport {

		private final int[][] codes;

		private int calls;

		final List batches = new ArrayList();

		private final long retryInterval;

		Sender(int[][] codes, long retryInterval) {
			this.codes = codes;
			this.retryInterval = retryInterval;
		}

		public synchronized int[] send(List eventList) {
			batches.add(new ArrayList(eventList));
			notifyAll();
			// Call n gets codes[n], and the last row repeats once the script runs out; e.g. with
			// two rows, the third call also gets row 1.
			return codes[Math.min(calls++, codes.length - 1)];
		}

		public long getSendRetryInterval() {
			return retryInterval;
		}

		synchronized void await(int count) throws InterruptedException {
			while (batches.size() < count) {
				wait(5000);
			}
		}
	}

	private static Properties event(String id) {
		Properties event = new Properties();
		event.setProperty("id", id);
		return event;
	}

	@Test
	public void retriesOnlyTheEventsToRetry() throws Exception {
		// The first batch answers a, b and c with success, retry and rejected, and the next call
		// answers success; the sender reports a retry interval of 0.
		Sender sender = new Sender(new int[][] { { EventSender.SUCCESFUL, EventSender.RETRY, EventSender.REJECTED }, { EventSender.SUCCESFUL } }, 0);
		EventQueue queue = new EventQueue(sender, null);
		// The adds run while this test holds the queue's monitor, so no code of the queue that
		// synchronizes on it can run between them.
		synchronized (queue) {
			queue.add(event("a"));
			queue.add(event("b"));
			queue.add(event("c"));
		}
		sender.await(2);
		// The second batch holds only b, because a was accepted and c rejected.
		assertEquals(1, ((List) sender.batches.get(1)).size());
		assertEquals("b", ((Properties) ((List) sender.batches.get(1)).get(0)).getProperty("id"));
	}

	@Test
	public void persistedEventsAreReloaded() throws Exception {
		File file = File.createTempFile("eventqueue", ".ser");
		// Deleted so the test starts with no persisted file at that unique path.
		file.delete();
		// Every send answers RETRY, and the sender reports a retry interval of 60000 ms.
		Sender failing = new Sender(new int[][] { { EventSender.RETRY } }, 60000);
		EventQueue queue = new EventQueue(failing, file.getPath());
		queue.setPersistenceMode();
		queue.add(event("kept"));
		failing.await(1);

		Sender sender = new Sender(new int[][] { { EventSender.SUCCESFUL } }, 0);
		// Holding the first queue's monitor keeps its synchronized code from running while the
		// second queue is built on the same file.
		synchronized (queue) {
			new EventQueue(sender, file.getPath());
		}
		sender.await(1);
		assertEquals("kept", ((Properties) ((List) sender.batches.get(0)).get(0)).getProperty("id"));
	}
}
