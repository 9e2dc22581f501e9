package de.seldelia.infoman.util.blackboard.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses rules and re-evaluates them when a blackboard item they name changes.
 */
public class RuleManager {

	private static final Log log = LogFactory.getLog(RuleManager.class);

	/** item name to the rules that name it */
	private final Map listening = new HashMap();

	/**
	 * @return the rule; a malformed expression is logged and gives a rule that never holds
	 */
	public Rule parse(String expression) {
		String[] tokens = expression.trim().split("\\s+");
		if (tokens.length == 1 && tokens[0].length() > 0) {
			return new Rule(tokens[0], null, null);
		}
		if (tokens.length == 3 && (tokens[1].equals("==") || tokens[1].equals("!="))) {
			return new Rule(tokens[0], tokens[1], tokens[2]);
		}
		log.error("malformed rule skipped: '" + expression + "'");
		return new Rule(null, null, null);
	}

	public synchronized void addListening(Rule rule) {
		if (rule.getItem() != null) {
			List rules = (List) listening.get(rule.getItem());
			if (rules == null) {
				rules = new ArrayList();
				listening.put(rule.getItem(), rules);
			}
			rules.add(rule);
		}
	}

	/**
	 * Fires every rule that names the item.
	 */
	public void itemChanged(String item) {
		Object[] rules;
		synchronized (this) {
			List list = (List) listening.get(item);
			if (list == null) {
				return;
			}
			rules = list.toArray();
		}
		for (int i = 0; i < rules.length; i++) {
			((Rule) rules[i]).fire();
		}
	}
}
