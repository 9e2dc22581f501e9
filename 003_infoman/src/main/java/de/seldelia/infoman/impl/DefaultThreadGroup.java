package de.seldelia.infoman.impl;

/**
 * The thread group of the program's own threads.
 */
public class DefaultThreadGroup extends ThreadGroup {

	private static final DefaultThreadGroup sharedInstance = new DefaultThreadGroup();

	private DefaultThreadGroup() {
		super("infoman");
	}

	public static DefaultThreadGroup getSharedInstance() {
		return sharedInstance;
	}
}
