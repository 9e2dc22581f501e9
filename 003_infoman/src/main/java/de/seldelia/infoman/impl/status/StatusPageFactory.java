package de.seldelia.infoman.impl.status;

/**
 * Makes the text of a status page.
 */
public interface StatusPageFactory {

	String getPage();
}
