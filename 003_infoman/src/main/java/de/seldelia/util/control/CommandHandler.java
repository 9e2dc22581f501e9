package de.seldelia.util.control;

import java.io.PrintWriter;

/**
 * Handles a command line; the first parameter is the command's name.
 */
public interface CommandHandler {

	void execute(String[] parameters, PrintWriter out) throws Exception;
}
