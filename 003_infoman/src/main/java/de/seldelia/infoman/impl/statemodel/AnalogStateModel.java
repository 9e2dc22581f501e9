package de.seldelia.infoman.impl.statemodel;

import de.seldelia.util.state.impl.DefaultStateModel;

/**
 * A state model driven by the value of an analog blackboard item, through
 * {@link AnalogBlackboardStateChange}s.
 */
public class AnalogStateModel extends DefaultStateModel {
}
