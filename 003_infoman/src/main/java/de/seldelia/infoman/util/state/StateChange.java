package de.seldelia.infoman.util.state;

/**
 * A change from one state to another; it asks its state model to carry it out when its condition
 * is met.
 */
public interface StateChange {

	boolean evaluate();

	State getFromState();

	State getToState();

	void setStateModel(StateModel stateModel);
}
