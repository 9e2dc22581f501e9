package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.util.blackboard.rule.Rule;
import de.seldelia.infoman.util.blackboard.rule.RuleListener;
import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateModel;
import de.seldelia.util.state.impl.DefaultStateModel;

import java.util.Map;

/**
 * Changes from any state to its to state when the analog signal item takes a value from the low
 * to the high limit. An evaluateEnabled item, where set, must be true for the change to happen;
 * an up (down) item, where set, must be true for a change on a rising (falling) value. The remark
 * is the raw value.
 */
public class AnalogBlackboardStateChange implements RemarkStateChange, RuleListener {

	private final State toState;

	private final int lowLimit, highLimit;

	private final String analogSignalItem, evaluateEnabledItem;

	private String evaluateEnabledDownItem, evaluateEnabledUpItem, remark;

	private boolean remarkEnabled;

	private double lastValue = Double.NaN;

	private StateModel stateModel;

	public AnalogBlackboardStateChange(State to, int lowLimit, int highLimit,
			String analogSignalItem, String evaluateEnabledItem) {
		this.toState = to;
		this.lowLimit = lowLimit;
		this.highLimit = highLimit;
		this.analogSignalItem = analogSignalItem;
		this.evaluateEnabledItem = evaluateEnabledItem == null || evaluateEnabledItem.equals("") ? null
				: evaluateEnabledItem;
		Rule rule = InfomanMain.getRuleManager().parse(analogSignalItem);
		InfomanMain.getRuleManager().addListening(rule);
		rule.addRuleListener(this);
	}

	public boolean evaluate() {
		Object value = Main.blackboard.get(analogSignalItem);
		return value instanceof Number && ((Number) value).doubleValue() >= lowLimit
				&& ((Number) value).doubleValue() <= highLimit;
	}

	public State getFromState() {
		return DefaultStateModel.anyState;
	}

	public String getRemark() {
		return remark;
	}

	public State getToState() {
		return toState;
	}

	public boolean isRemarkEnabled() {
		return remarkEnabled;
	}

	public synchronized void ruleFired(Rule rule, boolean result, Map metainfo) {
		Object value = Main.blackboard.get(analogSignalItem);
		if (!(value instanceof Number) || !isEnabled(evaluateEnabledItem)) {
			return;
		}
		double current = ((Number) value).doubleValue();
		boolean allowed = current > lastValue ? isEnabled(evaluateEnabledUpItem)
				: current < lastValue ? isEnabled(evaluateEnabledDownItem) : true;
		lastValue = current;
		if (allowed && evaluate() && stateModel != null) {
			remark = String.valueOf(value);
			stateModel.fireChange(this);
		}
	}

	public void setEvaluateEnabledDownItem(String evaluateEnabledDownItem) {
		this.evaluateEnabledDownItem = evaluateEnabledDownItem;
	}

	public void setEvaluateEnabledUpItem(String evaluateEnabledUpItem) {
		this.evaluateEnabledUpItem = evaluateEnabledUpItem;
	}

	public void setRemarkEnabled(boolean remarkEnabled) {
		this.remarkEnabled = remarkEnabled;
	}

	public void setStateModel(StateModel stateModel) {
		this.stateModel = stateModel;
	}

	private static boolean isEnabled(String item) {
		return item == null || Boolean.TRUE.equals(Main.blackboard.get(item));
	}
}
