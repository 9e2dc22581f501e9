package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateChange;

import java.util.Map;

/**
 * A state that does nothing on entry and exit.
 */
public abstract class AbstractState implements State {

	public void onStateEntry(StateChange stateChange, Map metainfo) {
	}

	public void onStateExit(StateChange stateChange, Map metainfo) {
	}
}
