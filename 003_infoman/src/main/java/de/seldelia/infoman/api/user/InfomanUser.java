package de.seldelia.infoman.api.user;

/**
 * A user of the unit.
 */
public class InfomanUser {

	private final long id;

	public InfomanUser(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
