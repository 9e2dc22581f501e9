/*
 * Wraps a state model and, after each fired change, stores the name of its current state, so a
 * restart can resume from it. Calls other than fireChange and addStateChange go straight to the
 * wrapped model. setFilename must come before evaluateDefaultState or fireChange, since both read
 * the file. evaluateDefaultState needs the states already added, because it looks the stored name
 * up among them.
 */
package de.seldelia.infoman.impl.statemodel;

import de.seldelia.infoman.util.state.State;
import de.seldelia.infoman.util.state.StateChange;
import de.seldelia.infoman.util.state.StateModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps the current state of the state model across restarts: the name of the current state is
 * stored under the model's name in a file, which all persistent models share.
 */
public class PersistentStateModelDecorator implements StateModel {

	private static final Log log = LogFactory.getLog(PersistentStateModelDecorator.class);

	private final StateModel stateModel;

	private String filename;

	public PersistentStateModelDecorator(StateModel stateModel) {
		this.stateModel = stateModel;
	}

	public void addState(State state) {
		stateModel.addState(state);
	}

	public void addStateChange(StateChange stateChange) {
		stateModel.addStateChange(stateChange);
		// A change that fires through its model, as AnalogBlackboardStateChange does, then reaches
		// fireChange here, so its new state is stored.
		stateChange.setStateModel(this);
	}

	/**
	 * Makes the stored state the current one, where there is one.
	 */
	public void evaluateDefaultState() {
		// Without a stored entry the name looked up is empty; the default state changes only when
		// the wrapped model knows the name.
		State state = stateModel.getState(load().getProperty(getName(), ""));
		if (state != null) {
			stateModel.setDefaultState(state);
		}
	}

	public void fireChange(StateChange stateChange) {
		stateModel.fireChange(stateChange);
		// All instances share one file, so they lock on the class and read the file before
		// writing, which keeps the other models' entries. A failed store is only logged; the
		// change has already happened in memory.
		synchronized (PersistentStateModelDecorator.class) {
			Properties states = load();
			states.setProperty(getName(), getCurrentState().getName());
			try (FileOutputStream out = new FileOutputStream(filename)) {
				states.store(out, "persistent state models");
			} catch (IOException ex) {
				log.error("runs during store of " + filename + " into", ex);
			}
		}
	}

	public State getCurrentState() {
		return stateModel.getCurrentState();
	}

	public String getName() {
		return stateModel.getName();
	}

	public State getState(String name) {
		return stateModel.getState(name);
	}

	public void setDefaultState(State state) {
		stateModel.setDefaultState(state);
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setName(String name) {
		stateModel.setName(name);
	}

	private Properties load() {
		Properties states = new Properties();
		// A missing file gives empty Properties; the first store creates the file.
		if (new File(filename).exists()) {
			try (FileInputStream in = new FileInputStream(filename)) {
				states.load(in);
			} catch (IOException ex) {
				log.error("runs during load of " + filename + " into", ex);
			}
		}
		return states;
	}
}
