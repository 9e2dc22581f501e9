package de.seldelia.infoman.scl.controller;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.infoman.InfomanMain;
import de.seldelia.infoman.Main;
import de.seldelia.infoman.handler.wwt.WwtEventBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.lang.StringUtils;

/**
 * Carries out the command lines the data center sends in the payload "SCL", each by the command
 * handler registered under its first word, and sends their output back as a type-5 message.
 */
public class SCLController {

	public void handlePayload(EventPayload payload) {
		StringWriter output = new StringWriter();
		PrintWriter out = new PrintWriter(output);
		String[] lines = StringUtils.split(new String(payload.getPayload()), '\n');
		for (int i = 0; i < lines.length; i++) {
			InfomanMain.execute(lines[i], out);
		}
		out.flush();
		if (output.getBuffer().length() > 0) {
			Main.eventQueue.add(WwtEventBuilder.getSharedInstance().createScanmanMsgEvent(5,
					new String[] { "SCL", output.toString().trim() }));
		}
	}
}
