package de.seldelia.eventbase.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.seldelia.eventbase.EventPayload;
import de.seldelia.eventbase.EventResponse;
import de.seldelia.eventbase.EventUtil;

import java.util.Properties;

import org.junit.Test;

public class ResponseCodecTest {

	@Test
	public void decodesWhatTheEncoderMade() {
		EventResponse response = new EventResponse();
		response.setEventResponse(true);
		response.setVPN(true);
		response.setReset(true);
		for (int i = 0; i < 2; i++) {
			EventPayload payload = new EventPayload();
			payload.setName("p" + i);
			payload.setPayload(("line one\nline two " + i).getBytes());
			response.addPayload(payload);
		}
		ResponseDecoder decoder = new ResponseDecoder();
		byte[] encoded = ResponseEncoder.create(response).encode();
		decoder.decode(encoded);
		assertTrue(decoder.isEventResponse() && decoder.isVPN() && decoder.isReset());
		assertFalse(decoder.isUserACLChanged() || decoder.isGeoAreasChanged());
		assertArrayEquals("line one\nline two 1".getBytes(), decoder.getPayload("p1").getPayload());
		assertEquals(2, decoder.getPayloads().size());
		ResponseDecoder again = new ResponseDecoder();
		again.decode(encoded);
		assertEquals(decoder, again);
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsAPayloadLongerThanTheResponse() {
		new ResponseDecoder().decode("\u0001\nHEADER\nname=x length=99 \nabc".getBytes());
	}

	@Test
	public void readsSingleAndNumberedUnitIds() {
		Properties event = new Properties();
		event.setProperty("u", "7");
		assertArrayEquals(new long[] { 7 }, EventUtil.getUnitIds(event));
		event.clear();
		event.setProperty("u1", "1");
		event.setProperty("u2", "2");
		assertArrayEquals(new long[] { 1, 2 }, EventUtil.getUnitIds(event));
	}
}
