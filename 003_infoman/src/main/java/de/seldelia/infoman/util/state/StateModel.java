package de.seldelia.infoman.util.state;

/**
 * A named set of states, one of them current, and the changes between them.
 */
public interface StateModel {

	void addState(State state);

	/**
	 * Adds the change and makes this model the one it asks to change state.
	 */
	void addStateChange(StateChange stateChange);

	/**
	 * Moves from the change's from state to its to state, when the from state is the current one.
	 */
	void fireChange(StateChange stateChange);

	State getCurrentState();

	String getName();

	/**
	 * @return the state of the name, or null
	 */
	State getState(String name);

	/**
	 * Makes the state the current one, without entering it.
	 */
	void setDefaultState(State state);

	void setName(String name);
}
