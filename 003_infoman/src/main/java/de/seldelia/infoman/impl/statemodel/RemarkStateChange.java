package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.util.state.StateChange;

/**
 * A state change whose state event may carry a remark.
 */
public interface RemarkStateChange extends StateChange {

	String getRemark();

	boolean isRemarkEnabled();
}
