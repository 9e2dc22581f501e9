package de.seldelia.infoman.util.blackboard;

import de.seldelia.infoman.util.blackboard.rule.RuleManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named items that the parts of the program share. Each change is told to the rule manager,
 * which re-evaluates the rules that name the item.
 */
public class Blackboard {

	private final Map items = new HashMap();

	private final RuleManager ruleManager;

	public Blackboard(RuleManager ruleManager) {
		this.ruleManager = ruleManager;
	}

	public synchronized Object get(String key) {
		return items.get(key);
	}

	/**
	 * @return a sorted copy of all items
	 */
	public synchronized Map getItems() {
		return new TreeMap(items);
	}

	public void put(String key, Object value) {
		synchronized (this) {
			items.put(key, value);
		}
		ruleManager.itemChanged(key);
	}

	public void remove(String key) {
		synchronized (this) {
			items.remove(key);
		}
		ruleManager.itemChanged(key);
	}
}
