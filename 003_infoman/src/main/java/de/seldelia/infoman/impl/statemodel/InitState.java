package de.seldelia.infoman.impl.statemodel;

/**
 * The state a signal driven state model starts in.
 */
public class InitState extends AbstractState {

	public String getName() {
		return "init";
	}
}
