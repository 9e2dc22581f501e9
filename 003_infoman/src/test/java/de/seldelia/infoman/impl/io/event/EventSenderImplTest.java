/*
 * Drives EventSenderImpl against a local ServerSocket that stands in for the receiving server. The
 * tests cover the wire exchange, how payloads of the response are applied, rejection of a batch,
 * retries with error reports past a threshold, and the worker pool that runs senders. setUp starts
 * TestSupport with that socket's port as network.event.port, and the answer helper plays the peer
 * side on its own thread. Results are read back from Main.blackboard, from the handler objects put
 * there, and from report events awaited on the TestSupport queue.
 */
package de.seldelia.infoman.impl.io.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.eventbase.EventResponse;
import de.seldelia.eventbase.codec.ResponseEncoder;
import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.TestSupport;
import de.seldelia.infoman.event.EventSender;
import de.seldelia.infoman.handler.AuthenticationHandler;
import de.seldelia.infoman.handler.GeoFencingHandler;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.scl.controller.SCLController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EventSenderImplTest {

	private ServerSocket server;

	private TestSupport queue;

	private EventSenderImpl sender;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which setUp then writes into the
		// configuration.
		server = new ServerSocket(0);
		queue = TestSupport.start(TestSupport.config("unitId=4711;network.event=true;network.dev=eth;"
				+ "network.event.port=" + server.getLocalPort() + ";network.event.connectionTimeout=2000;"
				+ "network.event.socketTimeout=2000;network.event.retryInterval.0=100;"
				+ "network.event.retryInterval.1=200;network.event.reportError=true;"
				+ "network.event.reportErrorThreshold=2;network.event.reportError.includedDebugInfo=true;"
				+ "trafficquota=false;infoman.service.io=de.seldelia.infoman.io.InfomanIO"));
		// Built only after TestSupport.start, so it takes the configuration that start has just
		// set up.
		sender = new EventSenderImpl(InfomanMain.getConfiguration());
	}

	@After
	public void tearDown() throws Exception {
		// Closing the server also makes an accept still blocked in a peer thread throw, which ends
		// that thread.
		server.close();
	}

	/** answers each event of the next batch with the response; returns the received events */
	private Thread answer(final EventResponse response, final List received) {
		Thread thread = new Thread() {
			public void run() {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					DataOutputStream out = new DataOutputStream(socket.getOutputStream());
					// A batch is an int count, then an int length and the bytes for each event.
					// Each event is answered with the int length and the encoded response before
					// the next event is read.
					int count = in.readInt();
					for (int i = 0; i < count; i++) {
						byte[] event = new byte[in.readInt()];
						in.readFully(event);
						received.add(new String(event));
						// The same response is encoded for every event, so each event of the batch
						// gets an identical answer.
						byte[] bytes = ResponseEncoder.create(response).encode();
						out.writeInt(bytes.length);
						out.write(bytes);
					}
				} catch (Exception ex) {
					// The exception ends only this thread, so a test sees such a failure only as a
					// missing answer or missing received entries.
					throw new RuntimeException(ex);
				}
			}
		};
		thread.start();
		return thread;
	}

	private static EventPayload payload(String name, String text) {
		EventPayload payload = new EventPayload();
		payload.setName(name);
		payload.setPayload(text.getBytes());
		return payload;
	}

	private List events(int count) {
		Properties[] events = new Properties[count];
		for (int i = 0; i < count; i++) {
			// The events differ only in their text, test0, test1 and so on, which lets a test
			// match the peer's received list to them.
			events[i] = WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(5, new String[] { "test" + i });
		}
		return Arrays.asList(events);
	}

	@Test
	public void sendsEventsAndActsOnTheAnswer() throws Exception {
		AuthenticationHandler auth = new AuthenticationHandler();
		GeoFencingHandler geo = new GeoFencingHandler();
		// The test expects the ACL and GeoAreas payloads to be applied to the handlers stored
		// under these keys, and reads the results back from the same objects.
		Main.blackboard.put("authenticationHandler", auth);
		Main.blackboard.put("geofencingHandler", geo);
		Main.blackboard.put("sclController", new SCLController());
		EventResponse response = new EventResponse();
		response.setEventResponse(true);
		response.setUserACLChanged(true);
		response.setGeoAreasChanged(true);
		response.addPayload(payload("ACL", "17=driver"));
		response.addPayload(payload("GeoAreas", "depot=1 2 3"));
		response.addPayload(payload("DataSync", "route=42"));
		// An SCL payload with an unknown command is expected to produce a report event whose si2
		// mentions unknown command, while the other payloads still take effect.
		response.addPayload(payload("SCL", "noSuchCommand"));
		List received = new java.util.ArrayList();
		Thread peer = answer(response, received);

		// Both events of the one batch must come back SUCCESFUL. join waits for the peer to
		// finish, so received is complete before it is checked.
		assertArrayEquals(new int[] { EventSender.SUCCESFUL, EventSender.SUCCESFUL }, sender.send(events(2)));
		peer.join();
		assertEquals(2, received.size());
		assertTrue(((String) received.get(0)).contains("si1=test0"));
		assertEquals("driver", auth.getAcl().getProperty("17"));
		assertEquals("1 2 3", geo.getAreas().getProperty("depot"));
		// The DataSync payload route=42 is expected to appear on the blackboard as key route with
		// value 42.
		assertEquals("42", Main.blackboard.get("route"));
		assertEquals(Boolean.TRUE, Main.blackboard.get("EventLastSendSuccessful"));
		assertTrue(queue.await("si1", "SCL").getProperty("si2").contains("unknown command"));
	}

	@Test
	public void sclPayloadWithoutControllerIsReported() throws Exception {
		// No sclController is put on the blackboard here, so the SCL payload is expected to be
		// reported with si2 notConfigured while the send itself still succeeds.
		EventResponse response = new EventResponse();
		response.setEventResponse(true);
		response.addPayload(payload("SCL", "x"));
		answer(response, new java.util.ArrayList());
		assertArrayEquals(new int[] { EventSender.SUCCESFUL }, sender.send(events(1)));
		assertEquals("notConfigured", queue.await("si1", "SCL").getProperty("si2"));
	}

	@Test
	public void nonEventResponseRejectsTheBatch() throws Exception {
		// A response without setEventResponse(true) must make every event of the batch REJECTED
		// and store false under EventLastSendSuccessful.
		answer(new EventResponse(), new java.util.ArrayList());
		assertArrayEquals(new int[] { EventSender.REJECTED, EventSender.REJECTED }, sender.send(events(2)));
		assertEquals(Boolean.FALSE, Main.blackboard.get("EventLastSendSuccessful"));
	}

	@Test
	public void failuresRetryAndReportPastTheThreshold() throws Exception {
		int port = server.getLocalPort();
		server.close();
		// With the server closed the connection fails. The single event gets RETRY, the interval
		// moves from retryInterval.0 (100) to retryInterval.1 (200), and the failure counter
		// becomes 1.
		assertArrayEquals(new int[] { EventSender.RETRY }, sender.send(events(1)));
		assertEquals(200, sender.getSendRetryInterval());
		assertEquals(1, sender.getUnsuccessfulCounter());
		// This second failure reaches reportErrorThreshold 2, so a report event with st 9 whose
		// si1 names ConnectException is expected.
		sender.send(events(1));
		assertTrue(queue.await("st", "9").getProperty("si1").contains("ConnectException"));

		// Reopening the same port makes the peer reachable again. The success after two failed
		// sends must be reported with si3 retry:2, and it must reset the counter to 0 and the
		// interval to retryInterval.0.
		server = new ServerSocket(port);
		EventResponse response = new EventResponse();
		response.setEventResponse(true);
		answer(response, new java.util.ArrayList());
		assertArrayEquals(new int[] { EventSender.SUCCESFUL }, sender.send(events(1)));
		assertEquals("retry:2", queue.await("st", "8").getProperty("si3"));
		assertEquals(0, sender.getUnsuccessfulCounter());
		assertEquals(100, sender.getSendRetryInterval());
	}

	@Test
	public void freshWorkerRunsTheRunnerHandedToIt() throws Exception {
		// With the server closed, the runners' sends fail; each round checks only that its runner
		// finishes.
		server.close();
		EventSenderThreadPool pool = new EventSenderThreadPool();
		// Each round first stops the pooled worker, so every one of the 300 runs is handed to a
		// newly started worker.
		for (int i = 0; i < 300; i++) {
			// empties the pool, so the next run starts a new worker
			EventSenderThreadPool.getWorkerThread().stopWorker();
			EventSenderRunner runner = new EventSenderRunner();
			runner.setEvents(events(1));
			// The lock is taken before pool.run, so a notify from the runner on its own monitor
			// cannot arrive before wait begins. wait(5000) only bounds each round, and isFinished
			// tells a finished run apart from a timeout.
			synchronized (runner) {
				pool.run(runner);
				runner.wait(5000);
			}
			assertTrue("run " + i, runner.isFinished());
		}
	}
}
