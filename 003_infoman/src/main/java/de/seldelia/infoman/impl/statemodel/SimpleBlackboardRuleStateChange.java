/*
 * Links a transition between two states to a parsed rule. The constructor parses the rule text
 * with the shared rule manager, registers it for listening and subscribes this object, so later
 * rule evaluations call back ruleFired. A true result is passed to the state model as a change,
 * but only after setStateModel has supplied a model. Until then, results are only logged.
 */
package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.util.blackboard.rule.Rule;
import de.seldelia.infoman.util.blackboard.rule.RuleListener;
import de.seldelia.infoman.util.blackboard.rule.RuleManager;
import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateChange;
import de.seldelia.infoman.util.state.StateModel;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleBlackboardRuleStateChange implements StateChange,
		RuleListener {

	private static final Log log = LogFactory.getLog(SimpleBlackboardRuleStateChange.class);

	private Rule rule;

	private State fromState, toState;

	private StateModel stateModel;

	public SimpleBlackboardRuleStateChange() {
		super();
	}

	public SimpleBlackboardRuleStateChange(State from, State to, String rule) {
		super();
		setFromState(from);
		setToState(to);
		RuleManager ruleManager = InfomanMain.getRuleManager();
		// The rule has to be parsed before it can be registered with the manager and given this
		// listener.
		this.rule = ruleManager.parse(rule);
		ruleManager.addListening(this.rule);
		this.rule.addRuleListener(this);
	}

	/**
	 * Evaluates the rule on demand, apart from the listener callback, and returns its result
	 * unchanged.
	 */
	public boolean evaluate() {
		return this.rule.evaluate();
	}

	public State getFromState() {
		return this.fromState;
	}

	public State getToState() {
		return this.toState;
	}

	public void ruleFired(Rule rule, boolean result, Map metainfo) {
		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("ruleFired() - evaluate: ").append(result).append(
					" rule: ").append(rule).toString());
		}

		// A false result, or a missing model, leaves the state model untouched.
		if (result && this.stateModel != null) {
			this.stateModel.fireChange(this);
		}
	}

	public void setFromState(State fromState) {
		this.fromState = fromState;
	}

	public void setStateModel(StateModel stateModel) {
		this.stateModel = stateModel;
	}

	public void setToState(State toState) {
		this.toState = toState;
	}
}
