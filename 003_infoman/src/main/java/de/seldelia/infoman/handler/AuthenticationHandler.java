package de.seldelia.infoman.handler;

import de.seldelia.infoman.api.user.InfomanUser;

import java.util.Properties;

/**
 * Holds the access control list of the unit's users, as the data center sends it.
 */
public class AuthenticationHandler {

	private static final InfomanUser notAuthenticatedUser = new InfomanUser(0);

	private Properties acl = new Properties();

	public static InfomanUser getNotAuthenticatedUser() {
		return notAuthenticatedUser;
	}

	public synchronized Properties getAcl() {
		return acl;
	}

	public synchronized void setAcl(Properties acl) {
		this.acl = acl;
	}
}
