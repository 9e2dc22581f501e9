/*
 * Test helper that builds the program's shared globals (configuration, rule manager, blackboard,
 * timer, event builder and event queue) and serves as the queue's sender, keeping every event it
 * receives. Tests call start first, then drive code that queues events, and use await to wait for
 * one by key and value. send and await share this object's monitor, so the notifyAll in send wakes
 * a waiting await.
 */
package de.seldelia.infoman;

import static org.junit.Assert.fail;

import de.seldelia.infoman.event.EventQueue;
import de.seldelia.infoman.event.EventSender;
import de.seldelia.infoman.event.EventSenderListener;
import de.seldelia.infoman.util.blackboard.Blackboard;
import de.seldelia.infoman.util.blackboard.rule.RuleManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

/**
 * Sets up the shared parts as the start does, with an event queue that hands its events to this
 * recording sender.
 */
public class TestSupport implements EventSender {

	public final List sent = new ArrayList();

	public static Properties config(String text) throws Exception {
		Properties config = new Properties();
		// Semicolons stand for line breaks, so "a=1;b=2" gives two entries, and a value cannot
		// contain a semicolon.
		config.load(new StringReader(text.replace(';', '\n')));
		return config;
	}

	public static TestSupport start(Properties config) throws Exception {
		InfomanMain.configuration = config;
		InfomanMain.ruleManager = new RuleManager();
		// The blackboard is built on the rule manager just set, so rules registered with
		// InfomanMain.ruleManager see its changes.
		Main.blackboard = new Blackboard(InfomanMain.ruleManager);
		Main.timer = new Timer(true);
		InfomanMain.initWwtEventBuilder();
		TestSupport sender = new TestSupport();
		Main.eventQueue = new EventQueue(sender, null);
		return sender;
	}

	/**
	 * @return the first sent event with the value under the key, waiting up to 5 s
	 */
	public synchronized Properties await(String key, String value) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (int i = 0; i < sent.size(); i++) {
				if (value.equals(((Properties) sent.get(i)).getProperty(key))) {
					return (Properties) sent.get(i);
				}
			}
			// wait releases the monitor so that send can add events, and it returns at least every
			// 100 ms to rescan.
			wait(100);
		}
		// fail throws, so the return below is never reached.
		fail("no event with " + key + "=" + value + " in " + sent);
		return null;
	}

	public synchronized int[] send(List eventList) {
		sent.addAll(eventList);
		notifyAll();
		// A zero-filled array: each event of the batch gets code 0.
		return new int[eventList.size()];
	}

	public EventSenderListener getEventSenderListener() {
		return null;
	}

	public long getSendRetryInterval() {
		return 0;
	}

	public int getUnsuccessfulCounter() {
		return 0;
	}

	public void setEventSenderListener(EventSenderListener listener) {
	}
}
