/*
 * A state model that keeps named states in a map and one current state, which it switches when a
 * change fires. Changes are not stored: addStateChange only links the change to this model, and
 * the change later calls fireChange. fireChange, getCurrentState and the state map share this
 * object's lock, so readers never see a switch halfway through its exit and entry calls.
 */
package de.seldelia.util.state.impl;

import de.seldelia.infoman.impl.statemodel.InitState;
import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateChange;
import de.seldelia.infoman.util.state.StateModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A state model whose changes move it from their from state, or from any state, to their to
 * state.
 */
public class DefaultStateModel implements StateModel {

	private static final Log log = LogFactory.getLog(DefaultStateModel.class);

	/** as from state of a change, it matches every current state */
	public static final State anyState = new InitState() {
		// Only the name is overridden, so log lines show "any".
		public String getName() {
			return "any";
		}
	};

	private final Map states = new HashMap();

	private String name;

	private State currentState;

	public synchronized void addState(State state) {
		// A second state with the same name replaces the first.
		states.put(state.getName(), state);
	}

	public void addStateChange(StateChange stateChange) {
		stateChange.setStateModel(this);
	}

	public synchronized void fireChange(StateChange stateChange) {
		State from = stateChange.getFromState();
		State to = stateChange.getToState();
		// The change is ignored when it has no target, when the target is already current, or when
		// its from state is neither anyState nor the current state; e.g. with current C, a change
		// A to B does nothing, while a change anyState to B moves to B.
		if (to == null || to.equals(currentState)
				|| (from != anyState && (from == null || !from.equals(currentState)))) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug(name + ": " + currentState + " -> " + to);
		}
		// Null before setDefaultState, so a first move then only enters the target.
		if (currentState != null) {
			currentState.onStateExit(stateChange, null);
		}
		// Set before onStateEntry, so the entry code already sees the new current state.
		currentState = to;
		to.onStateEntry(stateChange, null);
	}

	public synchronized State getCurrentState() {
		return currentState;
	}

	public String getName() {
		return name;
	}

	public synchronized State getState(String name) {
		return (State) states.get(name);
	}

	/**
	 * No entry or exit call is made.
	 */
	public synchronized void setDefaultState(State state) {
		currentState = state;
	}

	public void setName(String name) {
		this.name = name;
	}
}
