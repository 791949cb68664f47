package com.jaltania.nfc_test;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.function.Function;

/**
 * The test's card behind IsoDep: each APDU the app transceives goes to {@link #card}, which answers
 * like the card would (data and status word, hex). A null answer is a card taken off the reader.
 */
@Implements(IsoDep.class)
public class CardIsoDep extends ShadowIsoDep {
	public static Function<String, String> card;
	public static final List<String> commands = new ArrayList<String>();
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	@Override
	protected void __constructor__(Tag tag) {
	}

	@Implementation
	@Override
	protected byte[] transceive(byte[] data) throws IOException {
		String apdu = HEX.formatHex(data);
		commands.add(apdu);
		String answer = card.apply(apdu);
		if (answer == null)
			throw new IOException("Tag was lost.");
		return HEX.parseHex(answer);
	}

	/** A tag with NfcA and IsoDep, as the NFC service hands it to the app. */
	public static Tag tag(byte[] id) throws Exception {
		android.os.Bundle[] extras = { new android.os.Bundle(), new android.os.Bundle() };
		for (java.lang.reflect.Method m : Tag.class.getMethods())
			if (m.getName().equals("createMockTag"))
				return (Tag) (m.getParameterCount() == 3 ? m.invoke(null, id, new int[] { 1, 3 }, extras)
						: m.invoke(null, id, new int[] { 1, 3 }, extras, 0L));
		throw new AssertionError("no Tag.createMockTag");
	}
}
