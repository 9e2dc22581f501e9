/*
 * Lists each state model of the blackboard collection "StateModels" as "statemodel.<model name>"
 * with the name of its current state.
 */
package de.seldelia.infoman.impl.status;

import de.seldelia.infoman.Main;
import de.seldelia.infoman.util.state.StateModel;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Shows the current state of each state model.
 */
public class StatesPage extends AbstractStatusPage {

	protected void fillMap(Properties properties) {
		super.fillMap(properties);
		// Precondition: "StateModels" must be on the blackboard and each model must have a current
		// state, or getName is called on null.
		Collection stateModels = (Collection) Main.blackboard.get("StateModels");
		Iterator it = stateModels.iterator();
		while (it.hasNext()) {
			StateModel stateModel = (StateModel) it.next();
			properties.setProperty("statemodel." + stateModel.getName(), String.valueOf(stateModel.getCurrentState().getName()));
		}
	}
}
