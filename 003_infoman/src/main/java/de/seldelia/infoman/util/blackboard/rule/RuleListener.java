package de.seldelia.infoman.util.blackboard.rule;

import java.util.Map;

/**
 * Is told each time a rule is evaluated after a change of an item it names.
 */
public interface RuleListener {

	/**
	 * @param metainfo
	 *            holds the time of the evaluation (ms since 1970) under "t"
	 */
	void ruleFired(Rule rule, boolean result, Map metainfo);
}
