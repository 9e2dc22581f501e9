package de.seldelia.infoman.util.blackboard.rule;

import de.seldelia.infoman.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A condition on one blackboard item: "&lt;item&gt;" is true while the item is Boolean.TRUE,
 * "&lt;item&gt; == &lt;value&gt;" and "&lt;item&gt; != &lt;value&gt;" compare the item's text.
 * A rule without an item never holds.
 */
public class Rule {

	private final String item, operator, value;

	private final List listeners = new ArrayList();

	Rule(String item, String operator, String value) {
		this.item = item;
		this.operator = operator;
		this.value = value;
	}

	public synchronized void addRuleListener(RuleListener listener) {
		listeners.add(listener);
	}

	public boolean evaluate() {
		if (item == null) {
			return false;
		}
		Object current = Main.blackboard.get(item);
		if (operator == null) {
			return Boolean.TRUE.equals(current);
		}
		return String.valueOf(current).equals(value) == operator.equals("==");
	}

	public String getItem() {
		return item;
	}

	/**
	 * Evaluates the rule and tells its listeners the result.
	 */
	public void fire() {
		boolean result = evaluate();
		Map metainfo = new HashMap();
		metainfo.put("t", Long.valueOf(System.currentTimeMillis()));
		Object[] current;
		synchronized (this) {
			current = listeners.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			((RuleListener) current[i]).ruleFired(this, result, metainfo);
		}
	}

	public String toString() {
		return operator == null ? String.valueOf(item) : item + " " + operator + " " + value;
	}
}
