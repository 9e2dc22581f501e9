package de.seldelia.datacenter;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.eventbase.EventResponse;
import de.seldelia.eventbase.codec.ResponseEncoder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Stand-in for the data-center server that receives the unit's events. It listens on the port
 * given as first argument, prints every event and answers each with an event response encoded by
 * ResponseEncoder. A line on its input sets what the next answer carries:
 * <code>vpn</code>, <code>reset</code>, <code>acl PAYLOAD</code>, <code>geo PAYLOAD</code>,
 * <code>scl COMMAND</code>, <code>setup PAYLOAD</code>, <code>sync PAYLOAD</code>, or
 * <code>reject</code>; in a payload, ';' separates the lines.
 * Wire format: a batch is an int count, then each event as int length and the bytes of
 * Properties.store; each answer goes back as int length and the response bytes.
 */
public class DataCenterStandIn {

	private static volatile String next = "";

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("data center stand-in listening on port " + server.getLocalPort());
		Thread input = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					next = line.trim();
					System.out.println("next answer: " + next);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		input.setDaemon(true);
		input.start();
		while (true) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					Properties event = new Properties();
					event.load(new ByteArrayInputStream(bytes));
					System.out.println("event: " + event);
					byte[] answer = answer(next);
					next = "";
					out.writeInt(answer.length);
					out.write(answer);
				}
				out.flush();
			} catch (Exception ex) {
				System.out.println("connection failed: " + ex);
			}
		}
	}

	static byte[] answer(String command) {
		EventResponse response = new EventResponse();
		String[] parts = command.split(" ", 2);
		String payload = parts.length > 1 ? parts[1].replace(';', '\n') : "";
		response.setEventResponse(!parts[0].equals("reject"));
		response.setVPN(parts[0].equals("vpn"));
		response.setReset(parts[0].equals("reset"));
		response.setUserACLChanged(parts[0].equals("acl"));
		response.setGeoAreasChanged(parts[0].equals("geo"));
		String name = parts[0].equals("acl") ? "ACL" : parts[0].equals("geo") ? "GeoAreas"
				: parts[0].equals("scl") ? "SCL" : parts[0].equals("setup") ? "InfomanSetup"
						: parts[0].equals("sync") ? "DataSync" : null;
		if (name != null) {
			EventPayload eventPayload = new EventPayload();
			eventPayload.setName(name);
			eventPayload.setPayload(payload.getBytes());
			response.addPayload(eventPayload);
		}
		System.out.println("answer: " + response);
		return ResponseEncoder.create(response).encode();
	}
}
