package de.seldelia.infoman.util.state;

import java.util.Map;

/**
 * A state of a state model.
 */
public interface State {

	String getName();

	void onStateEntry(StateChange stateChange, Map metainfo);

	void onStateExit(StateChange stateChange, Map metainfo);
}
