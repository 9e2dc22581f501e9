/*
 * Starts the status server on a configuration with one state model. It checks that each port from
 * 8080 to 8087 answers with a page showing current blackboard, state-model and configuration
 * values. Values put on the blackboard between requests must show up in the next page read.
 */
package de.seldelia.infoman.impl.status;

import static org.junit.Assert.assertTrue;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.TestSupport;
import de.seldelia.infoman.impl.statemodel.StateModelBuilder;

import java.io.InputStream;
import java.net.Socket;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class StatusServerTest {

	/**
	 * Retries a refused connection up to 50 times, 100 ms apart, about five seconds in all, while
	 * the server may still be starting. Any other exception fails the test at once. The page is
	 * read until the server closes the connection.
	 */
	private static String request(int port) throws Exception {
		for (int i = 0; i < 50; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				InputStream in = socket.getInputStream();
				return IOUtils.toString(in, "UTF-8");
			} catch (java.net.ConnectException ex) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("no status server on " + port);
	}

	@Test
	public void pagesAnswerWithLiveValues() throws Exception {
		TestSupport.start(TestSupport.config("unitId=1;statemodels=m;statemodel.m.stateModelId=1;"
				+ "statemodel.m.states=on;statemodel.m.state.on=1;statemodel.m.changes.0=init on go;"
				+ "infoman.service.power=de.seldelia.infoman.io.PowerManagement;"
				+ "infoman.service.envinfo=de.seldelia.infoman.io.InfomanEnvInformation;"
				+ "powersupply.voltageItem=volt"));
		// Set just before the requests, so the unit page's uptime is expected to start with 0d
		// 00:00:0, meaning under ten seconds.
		Main.blackboard.put("InfomanBootTime", new Date());
		StateModelBuilder builder = new StateModelBuilder();
		builder.setConfig(de.seldelia.infoman.InfomanMain.getConfiguration());
		Main.blackboard.put("StateModels", builder.buildStateModels());
		Main.blackboard.put("volt", Double.valueOf(12.5));
		StatusServer.init(de.seldelia.infoman.InfomanMain.getConfiguration());

		assertTrue(request(8080).contains("<value key=\"volt\">12.5</value>"));
		String unit = request(8081);
		assertTrue(unit, unit.contains("<software version=\"1.0\""));
		assertTrue(unit, unit.contains("<uptimeApp>0d 00:00:0"));
		assertTrue(request(8082).contains("<value key=\"statemodel.m\">init</value>"));
		// go fires the model's rule from init to on, and the next request to 8082 must already
		// show on.
		Main.blackboard.put("go", Boolean.TRUE);
		assertTrue(request(8082).contains("<value key=\"statemodel.m\">on</value>"));
		assertTrue(request(8083).contains("<value key=\"eventQueue.size\">"));
		Main.blackboard.put("update.lastResult", "update 1");
		assertTrue(request(8084).contains("update 1"));
		assertTrue(request(8085).contains("<value key=\"go\">true</value>"));
		assertTrue(request(8086).contains("<value key=\"unitId\">1</value>"));
		assertTrue(request(8087).contains("<page name=\"DocumentsPage\">"));
		// Stops the servers so that their fixed ports are released for later tests in the same
		// JVM.
		StatusServer.stopAll();
	}
}
