/*
 * Stand-in for com.sinpo.xnfc.NFCard, the card-reading activity of the NFCard (xnfc) reader, which
 * no registry serves. DFHPlugin opens it for GET_CARD_SN with the id of the page's callback in the
 * "CallbackContext" extra. As the reader does, it waits in NFC reader mode, while it is in front,
 * for a tapped card and answers the page the card's serial number (the tag's id in upper-case hex,
 * e.g. "1234AB78"), then closes. With no NFC adapter, or NFC switched off, the page gets the error
 * "nfc_notfound" at once and the activity closes.
 */
package com.sinpo.xnfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.zalneno.smw.plugin.DFHPlugin;

import org.apache.cordova.CallbackContext;

public class NFCard extends Activity implements NfcAdapter.ReaderCallback {
	private static final String KEY_CALLBACKID = "CallbackContext";
	private static final String ERROR_NOT_EXIST = "nfc_notfound";
	private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
			| NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

	private NfcAdapter adapter;
	private CallbackContext ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = DFHPlugin.getCallbackContext(getIntent().getStringExtra(KEY_CALLBACKID));
		adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter == null || !adapter.isEnabled()) {
			answer(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null && !isFinishing()) {
			adapter.enableReaderMode(this, this, READER_FLAGS, null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.disableReaderMode(this);
		}
	}

	/** A tapped card, on the NFC service's thread. */
	@Override
	public void onTagDiscovered(Tag tag) {
		StringBuilder serial = new StringBuilder();
		for (byte b : tag.getId()) {
			serial.append(String.format("%02X", b));
		}
		runOnUiThread(() -> answer(serial.toString()));
	}

	/** Answers the page once: the serial number, or the error when there is none (null). */
	private void answer(String serial) {
		if (ctx != null) {
			if (serial == null) {
				ctx.error(ERROR_NOT_EXIST);
			} else {
				ctx.success(serial);
			}
			ctx = null;
		}
		setResult(serial == null ? RESULT_CANCELED : RESULT_OK);
		finish();
	}
}
