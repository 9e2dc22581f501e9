/*
 * Builds state models from a Properties configuration whose keys start with 'statemodel.<name>.'.
 * buildStateModels reads the model names and builds each one. buildStateModel picks an analog or a
 * signal-driven model, creates the states, chooses the default state, optionally wraps the model
 * in a persistence decorator, and only then attaches the state changes. Transitions are read from
 * numbered keys starting at 0, up to the first missing index. setConfig must be called before any
 * build method.
 */
package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.handler.wwt.WwtEventBuilder;
import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateChange;
import de.seldelia.infoman.util.state.StateModel;
import de.seldelia.util.config.ConfigParserUtil;
import de.seldelia.util.state.impl.DefaultStateModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StateModelBuilder {

	private static final Log log = LogFactory.getLog(StateModelBuilder.class);

	/**
	 * must be set
	 */
	private Properties config;

	/**
	 * 
	 * @param stateModelName
	 *            stateModelName
	 * @return the named state model
	 */
	public StateModel buildStateModel(String stateModelName) {

		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildStateModel() ").append(stateModelName).toString());
		}

		// Only the presence of the '.changes.analog' key decides the model type, even when its
		// value is empty.
		boolean analogStateModel = isAnalogDrivenStateModel(stateModelName);

		StateModel stateModel;
		if (analogStateModel) {
			stateModel = new AnalogStateModel();
		} else {
			stateModel = new DefaultStateModel();
		}

		stateModel.setName(stateModelName);

		// all states add a position
		boolean addPosition = ConfigParserUtil.parseBoolean(config
				.getProperty(new StringBuffer().append("statemodel.").append(stateModelName)
						.append(".addPositionEnabled").toString()));

		// all states add a user
		boolean addCurrentUser = ConfigParserUtil.parseBoolean(config
				.getProperty(new StringBuffer().append("statemodel.").append(stateModelName)
						.append(".addCurrentUser").toString()));
		// Stays null unless addCurrentUser is set, and buildStates uses a non-null name as the
		// switch for attaching a user. So addCurrentUser=true without a '.currentUser' key
		// attaches no user to any state.
		String currentUser = null;
		boolean onlyUserNotification = false;
		if (addCurrentUser) {
			currentUser = config.getProperty(new StringBuffer().append("statemodel.").append(
					stateModelName).append(".currentUser").toString());

			onlyUserNotification = ConfigParserUtil
					.parseBoolean(config.getProperty(new StringBuffer().append("statemodel.")
							.append(stateModelName).append(".addCurrentUser.notify")
							.toString()));
		}

		// Only signal-driven models get the extra 'init' state. The map is keyed by state name and
		// is reused below to look up default and target states.
		Map states = buildStates(stateModelName, !analogStateModel, addPosition, currentUser,
				onlyUserNotification);
		addStates(stateModel, states);

		Collection stateChanges = null;

		if (analogStateModel) {
			String evaluateEnabledItem = config.getProperty(new StringBuffer().append(
					"statemodel.").append(stateModelName).append(".changes.evaluateEnabled")
					.toString());

			if (evaluateEnabledItem != null) {
				evaluateEnabledItem = evaluateEnabledItem.trim();

				// A blank value counts as unset here, but the trimmed value, possibly "", is still
				// passed on to buildAnalogStateChanges.
				if (!evaluateEnabledItem.equals("")) {

					String unkownStateName = config.getProperty(new StringBuffer().append(
							"statemodel.").append(stateModelName).append(
							".changes.evaluateEnabled.unkownState").toString());

					if (unkownStateName != null) {
						unkownStateName = unkownStateName.trim();

						if (!unkownStateName.equals("")) {

							// A name that is not among the configured states yields null, which is
							// then passed to setDefaultState.
							State unkownState = (State) states.get(unkownStateName);

							stateModel.setDefaultState(unkownState);
						}
					}
				}
			}

			// If the model reports no current state at this point, the shared anyState becomes the
			// default.
			if (stateModel.getCurrentState() == null) {
				stateModel.setDefaultState(DefaultStateModel.anyState);
			}

			stateChanges = buildAnalogStateChanges(stateModelName, states,
					(AnalogStateModel) stateModel, evaluateEnabledItem);
		} else {
			// the signal driven state model starts in the init state
			stateModel.setDefaultState((State) states.get("init"));

			// Each SimpleBlackboardRuleStateChange registers its rule with the rule manager while
			// it is built here, before it is added to any model.
			stateChanges = buildStateChanges(stateModelName, states);
		}

		/**
		 * set up the persistent state model decorator
		 */
		if (isPersistentStateModel(stateModelName)) {
			log.trace("persistent state model actived");
			// The filename comes from the global key 'infoman.statemodel.persistent.filename', so
			// every persistent model reads the same key.
			PersistentStateModelDecorator persistentStateModel = new PersistentStateModelDecorator(
					stateModel);
			persistentStateModel.setFilename(config
					.getProperty("infoman.statemodel.persistent.filename"));

			// Called only after the filename is set and after the states and default state are
			// already in the wrapped model.
			persistentStateModel.evaluateDefaultState();
			stateModel = persistentStateModel;
		} else {
			log.trace("persistent state model deactived");
		}

		// The changes are added to the possibly decorated model, so with persistence on they go
		// through the decorator rather than straight to the inner model.
		addStateChanges(stateModel, stateChanges);

		return stateModel;
	}

	/**
	 * 
	 * @return all configured state models
	 */
	public Collection buildStateModels() {
		log.trace("buildStateModels()");

		// Only this entry point checks config; buildStateModel and the helpers use it directly.
		if (config == null) {
			throw new IllegalStateException("configuration not set");
		}

		Collection stateModels = new ArrayList();
		// Model names are separated by whitespace, and a missing 'statemodels' key gives an empty
		// collection. For example, 'pump door' builds two models in that order.
		StringTokenizer tokenizer = new StringTokenizer(config.getProperty("statemodels", "")
				.trim());
		while (tokenizer.hasMoreTokens()) {
			String stateModelName = tokenizer.nextToken();
			if (!stateModelName.equals("")) {
				stateModels.add(buildStateModel(stateModelName));
			}
		}

		return stateModels;
	}

	/**
	 * 
	 * @return the configuration properties
	 */
	public Properties getConfig() {
		return config;
	}

	/**
	 * 
	 * @param config to set
	 */
	public void setConfig(Properties config) {
		this.config = config;
	}

	/**
	 * add all state changes into a state model
	 * 
	 * @param stateModel where the state changes are added
	 * @param stateChanges
	 */
	protected void addStateChanges(StateModel stateModel, Collection stateChanges) {
		// Adds in collection order, which is the numeric order of the configuration keys.
		Iterator it = stateChanges.iterator();

		while (it.hasNext()) {
			stateModel.addStateChange((StateChange) it.next());
		}
	}

	/**
	 * add all states into a state model
	 * 
	 * @param stateModel where to add the states
	 * @param states to add
	 */
	protected void addStates(StateModel stateModel, Map states) {

		// Follows HashMap iteration order, not the order in which the states were configured.
		Iterator it = states.values().iterator();
		while (it.hasNext()) {
			stateModel.addState((State) it.next());
		}
	}

	/**
	 * 
	 * @param stateModelName
	 * @param states
	 * @param stateModel
	 * @return the configured state changes of a state model
	 */
	protected Collection buildAnalogStateChanges(String stateModelName, Map states,
			AnalogStateModel stateModel, String evaluateEnabledItem) {
		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildAnalogStateChanges() for model ").append(stateModelName).toString());
		}

		// The signal item, the evaluateEnabled items and the remark flag are read once and shared
		// by every transition of this model.
		String analogSignalItem = config.getProperty(new StringBuffer().append("statemodel.")
				.append(stateModelName).append(".changes.analog").toString());

		boolean rawDataRemarkEnabled = ConfigParserUtil.parseBoolean(config
				.getProperty(new StringBuffer().append("statemodel.").append(stateModelName)
						.append(".changes.rawDataRemark").toString()));

		String evaluateEnabledDownItem = config.getProperty(new StringBuffer().append(
				"statemodel.").append(stateModelName).append(".changes.evaluateEnabled.down")
				.toString());

		String evaluateEnabledUpItem = config.getProperty(new StringBuffer().append(
				"statemodel.").append(stateModelName).append(".changes.evaluateEnabled.up")
				.toString());

		Collection stateChanges = new ArrayList();

		int index = 0;
		String key = null;
		boolean stop = false;
		// Reads '.changes.analog.0', '.changes.analog.1' and so on, stopping at the first missing
		// index. With keys 0, 1 and 3, entry 3 is never read.
		do {
			key = new StringBuffer().append("statemodel.").append(stateModelName).append(
					".changes.analog.").append(index).toString();

			if (config.containsKey(key)) {
				String stateChangeConfig = config.getProperty(key).trim();

				if (log.isTraceEnabled()) {
					log.trace(new StringBuffer("buildAnalogStateChanges() from '").append(
							stateChangeConfig).append("'").toString());
				}

				// Each entry has the form 'target low high'. For example, 'alarm 50 100' gives a
				// change into state alarm with limits 50 and 100. Extra tokens are ignored,
				// missing ones throw NoSuchElementException, and non-numeric limits throw
				// NumberFormatException.
				StringTokenizer tokenizer = new StringTokenizer(stateChangeConfig);
				String toStateName = tokenizer.nextToken();
				int lowLimit = Integer.parseInt(tokenizer.nextToken());
				int highLimit = Integer.parseInt(tokenizer.nextToken());

				// Analog changes have only a target state. An unknown name gives null.
				State to = (State) states.get(toStateName);

				AnalogBlackboardStateChange stateChange = new AnalogBlackboardStateChange(to,
						lowLimit, highLimit, analogSignalItem, evaluateEnabledItem);

				// The down and up items are optional: when one is null or blank, its setter is
				// simply not called.
				if (evaluateEnabledDownItem != null
						&& !evaluateEnabledDownItem.trim().equals("")) {
					stateChange.setEvaluateEnabledDownItem(evaluateEnabledDownItem.trim());
				} else {
					log.trace("evaluate down not configured");
				}

				if (evaluateEnabledUpItem != null && !evaluateEnabledUpItem.trim().equals("")) {
					stateChange.setEvaluateEnabledUpItem(evaluateEnabledUpItem.trim());
				} else {
					log.trace("evaluate up not configured");
				}

				stateChange.setRemarkEnabled(rawDataRemarkEnabled);

				stateChanges.add(stateChange);

				++index;
			} else {
				stop = true;
			}
		} while (!stop);

		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildStateChanges() ").append(stateChanges.size()).append(" created").toString());
		}

		return stateChanges;
	}

	/**
	 * 
	 * @param stateModelName
	 * @param stateName
	 * @return the configured state
	 */
	protected WwtState buildState(String stateModelName, String stateName) {

		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildState() ").append(stateName).toString());
		}

		long unitId;
		// A blank '.unitId' counts as missing. A set value is resolved through ConfigParserUtil;
		// otherwise the first id from the shared event builder is used, and an empty id list
		// throws ArrayIndexOutOfBoundsException.
		String unitIdKey = StringUtils.trimToNull(config.getProperty(new StringBuffer().append(
				"statemodel.").append(stateModelName).append(".unitId").toString()));

		if (unitIdKey != null) {
			unitId = ConfigParserUtil.getUnitId(config, unitIdKey);
		} else {
			unitId = WwtEventBuilder.getSharedInstance().getAllUnitIds()[0];
		}

		// '.stateModelId' and '.state.<stateName>' are required numbers. A missing key fails with
		// NullPointerException at trim, and a bad number fails with NumberFormatException.
		long stateModelId = Long.parseLong(config.getProperty(
				new StringBuffer().append("statemodel.").append(stateModelName).append(
						".stateModelId").toString()).trim());

		long stateId = Long.parseLong(config.getProperty(
				new StringBuffer().append("statemodel.").append(stateModelName).append(
						".state.").append(stateName).toString()).trim());

		// Both flags default to false. The per-state flag is read only when the model-wide flag is
		// false, so either one being true suppresses events.
		boolean noEvents = ConfigParserUtil.parseBoolean(config.getProperty(new StringBuffer()
				.append("statemodel.").append(stateModelName).append(".noEvents").toString(),
				Boolean.FALSE.toString()));

		if (!noEvents) {
			noEvents = ConfigParserUtil.parseBoolean(config.getProperty(new StringBuffer().append(
					"statemodel.").append(stateModelName).append(".state.").append(stateName)
					.append(".noEvents").toString(), Boolean.FALSE.toString()));
		}

		// Unit, model and state id together make up the identity that WwtState.equals compares.
		WwtState state = new WwtState(unitId, stateModelId, stateId);
		state.setName(stateName);
		state.setNoEvents(noEvents);

		return state;
	}

	/**
	 * 
	 * @param stateModelName
	 * @param states
	 * @return the configured state changes of a state model
	 */
	protected Collection buildStateChanges(String stateModelName, Map states) {
		
		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildStateChanges() for model ").append(stateModelName).toString());
		}
		
		Collection stateChanges = new ArrayList();

		int index = 0;
		String key = null;
		boolean stop = false;
		// Reads '.changes.0', '.changes.1' and so on until the first gap.
		do {
			key = new StringBuffer().append("statemodel.").append(stateModelName).append(".changes.").append(
					index).toString();

			if (config.containsKey(key)) {
				String stateChangeConfig = config.getProperty(key);

				if (log.isTraceEnabled() ) {
					log.trace(new StringBuffer("buildStateChanges() from '").append( stateChangeConfig).append( "'").toString());
				}

				// Each entry has the form 'from to rule'. For example, 'init running a > 5' gives
				// from init, to running and rule 'a > 5'. Whitespace inside the rule collapses to
				// single spaces.
				StringTokenizer tokenizer = new StringTokenizer(stateChangeConfig);
				String fromStateName = tokenizer.nextToken();
				String toStateName = tokenizer.nextToken();
				String rule = readToEnd(tokenizer);

				// Unknown state names give null endpoints for the transition.
				State from = (State) states.get(fromStateName);
				State to = (State) states.get(toStateName);

				stateChanges.add(new SimpleBlackboardRuleStateChange(from, to, rule));

				++index;
			} else {
				stop = true;
			}
		} while (!stop);

		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildStateChanges() ").append(stateChanges.size()).append(" created").toString());
		}
		
		return stateChanges;
	}

	/**
	 * 
	 * @param stateModelName
	 * @param createInitState
	 * @return a map with all states of a state model
	 * @param addPosition
	 * @param currentUser
	 * @param onlyUserNotification
	 */
	protected Map buildStates(String stateModelName, boolean createInitState, boolean addPosition,
			String currentUser, boolean onlyUserNotification) {
		if (log.isTraceEnabled()) {
			log.trace(new StringBuffer("buildStates() for model ").append(stateModelName).toString());
		}

		Map map = new HashMap();

		// init is put in first, so a configured state named 'init' replaces the InitState.
		if (createInitState) {
			map.put("init", new InitState());
		}

		// A missing '.states' key gives no configured states, leaving only init when it was
		// requested.
		StringTokenizer tokenizer = new StringTokenizer(config.getProperty(new StringBuffer()
				.append("statemodel.").append(stateModelName).append(".states").toString(), "")
				.trim());

		while (tokenizer.hasMoreTokens()) {
			String stateName = tokenizer.nextToken();
			if (!stateName.equals("")) {

				WwtState state = buildState(stateModelName, stateName);

				// Position and user options are copied onto every state because WwtState reads
				// them when the state is entered.
				state.setAddPositionEnabled(addPosition);

				if (addPosition) {
					// The trusted-item key is global and the same for all models.
					state.setGeoTrustedItem(config.getProperty("infoman.geo.trustedItem"));
				}

				if (currentUser != null) {
					state.setAddCurrentUser(true);

					state.setCurrentUser(currentUser);
					state.setOnlyUserNotification(onlyUserNotification);
				}

				map.put(stateName, state);
			}
		}

		return map;
	}

	/**
	 * 
	 * @param stateModelName
	 * @return true: the given named state model is analog driven
	 */
	protected boolean isAnalogDrivenStateModel(String stateModelName) {
		String key = new StringBuffer().append("statemodel.").append(stateModelName).append(
				".changes.analog").toString();
		// Tests the key only; its value is read separately in buildAnalogStateChanges.
		return config.containsKey(key);
	}

	/**
	 * @param stateModelName
	 * @return true: the given named state model is persistent
	 */
	protected boolean isPersistentStateModel(String stateModelName) {
		return ConfigParserUtil.parseBoolean(config.getProperty(new StringBuffer().append(
				"statemodel.").append(stateModelName).append(".persistent").toString()));
	}

	/**
	 * 
	 * @param stringTokenizer
	 * @return the rest of the string
	 */
	protected String readToEnd(StringTokenizer stringTokenizer) {
		// Joins the remaining tokens with single spaces, and trim removes the trailing one. Tokens
		// 'a', '>', '5' give 'a > 5', and no tokens give an empty string.
		StringBuffer buffer = new StringBuffer();

		while (stringTokenizer.hasMoreTokens()) {
			buffer.append(stringTokenizer.nextToken());
			buffer.append(' ');
		}

		return buffer.toString().trim();
	}
}
