/*
 * Builds a power state model and a voltage state model from properties and checks how blackboard
 * values move them. The tests cover rule transitions and the state events they queue, a power
 * model restored after a restart, a malformed rule, and analog bands that apply only while an
 * enable item is set. build relies on buildStateModels iterating power first and voltage second.
 */
package de.seldelia.infoman.impl.statemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.TestSupport;
import de.seldelia.infoman.util.state.StateModel;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class StateModelBuilderTest {

	private TestSupport queue;

	private File stored;

	private Properties config;

	@Before
	public void setUp() throws Exception {
		// The temp file is deleted at once, so the first start finds no stored state and the power
		// model begins at init.
		stored = File.createTempFile("statemodels", ".properties");
		stored.delete();
		// Each rule gives a from-state and a to-state, then a condition on a blackboard item.
		// changes.2 has no operand after ==, and the malformed-rule test relies on that. Each
		// state's number shows up as s in its state event.
		config = TestSupport.config("unitId=4711;statemodels=power voltage;"
				+ "infoman.statemodel.persistent.filename=" + stored.getPath() + ";"
				+ "statemodel.power.stateModelId=1;statemodel.power.states=normal battery;"
				+ "statemodel.power.state.normal=10;statemodel.power.state.battery=11;"
				+ "statemodel.power.changes.0=init normal ok;"
				+ "statemodel.power.changes.1=normal battery mode == 1;"
				+ "statemodel.power.changes.2=battery normal mode ==;"
				+ "statemodel.power.changes.3=battery normal ok;"
				+ "statemodel.power.persistent=true;"
				+ "statemodel.voltage.stateModelId=2;statemodel.voltage.states=low high;"
				+ "statemodel.voltage.state.low=20;statemodel.voltage.state.high=21;"
				+ "statemodel.voltage.changes.analog=volt;statemodel.voltage.changes.analog.0=low 0 10;"
				+ "statemodel.voltage.changes.analog.1=high 11 20;statemodel.voltage.changes.rawDataRemark=true;"
				+ "statemodel.voltage.changes.evaluateEnabled=ignition");
		queue = TestSupport.start(config);
	}

	private StateModel[] build() {
		StateModelBuilder builder = new StateModelBuilder();
		builder.setConfig(config);
		Iterator it = builder.buildStateModels().iterator();
		// Takes exactly two models; with fewer, next throws NoSuchElementException.
		return new StateModel[] { (StateModel) it.next(), (StateModel) it.next() };
	}

	@Test
	public void blackboardChangesMoveTheModelsAndQueueStateEvents() throws Exception {
		StateModel[] models = build();
		assertEquals("init", models[0].getCurrentState().getName());
		// Putting ok must fire changes.0 at once, so the state is checked right after put. The
		// queued event for state 10 carries m 1, the same as stateModelId 1.
		Main.blackboard.put("ok", Boolean.TRUE);
		assertEquals("normal", models[0].getCurrentState().getName());
		assertEquals("1", queue.await("s", "10").getProperty("m"));

		Main.blackboard.put("mode", Integer.valueOf(1));
		assertEquals("battery", models[0].getCurrentState().getName());
		queue.await("s", "11");

		// a restart starts the persistent model in its stored state
		TestSupport.start(config);
		assertEquals("battery", build()[0].getCurrentState().getName());
	}

	@Test
	public void malformedRuleNeverFires() throws Exception {
		StateModel power = build()[0];
		// ok and then mode 1 lead to battery. mode 2 could match only changes.2, whose condition
		// has no operand, so the model must stay in battery.
		Main.blackboard.put("ok", Boolean.TRUE);
		Main.blackboard.put("mode", Integer.valueOf(1));
		Main.blackboard.put("mode", Integer.valueOf(2));
		assertEquals("battery", power.getCurrentState().getName());
	}

	@Test
	public void analogValueMovesTheModelAcrossBandsWhenEnabled() throws Exception {
		StateModel voltage = build()[1];
		// The voltage model starts in state any. volt 5 leaves it there because ignition, the
		// evaluateEnabled item, is not set yet.
		assertEquals("any", voltage.getCurrentState().getName());
		Main.blackboard.put("volt", Integer.valueOf(5));
		assertEquals("any", voltage.getCurrentState().getName());

		Main.blackboard.put("ignition", Boolean.TRUE);
		// With ignition true, 15 falls in the band 11 to 20. With rawDataRemark set, the event for
		// state 21 is expected to carry the raw value 15 as c.
		Main.blackboard.put("volt", Integer.valueOf(15));
		assertEquals("high", voltage.getCurrentState().getName());
		assertEquals("15", queue.await("s", "21").getProperty("c"));
		// 30 lies in no band, so the model stays high; 3 then falls in the band 0 to 10 and moves
		// it to low.
		Main.blackboard.put("volt", Integer.valueOf(30));
		assertEquals("high", voltage.getCurrentState().getName());
		Main.blackboard.put("volt", Integer.valueOf(3));
		assertEquals("low", voltage.getCurrentState().getName());
		// The analog changes must leave sendNextPosition unset.
		assertNull(Main.blackboard.get("sendNextPosition"));
	}
}
