/*
 * Stand-in for com.sinpo.xnfc.NFCard, the card-reading activity of the NFCard (xnfc) reader, which
 * no registry serves. DFHPlugin opens it with the id of the page's callback in the
 * "CallbackContext" extra. This host has no NFC reader, so no card can be found: the callback gets
 * the error "nfc_notfound" and the activity closes.
 */
package com.sinpo.xnfc;

import android.app.Activity;
import android.os.Bundle;

import com.zalneno.smw.plugin.DFHPlugin;

import org.apache.cordova.CallbackContext;

public class NFCard extends Activity {
	private static final String KEY_CALLBACKID = "CallbackContext";
	private static final String ERROR_NOT_EXIST = "nfc_notfound";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallbackContext ctx = DFHPlugin.getCallbackContext(getIntent().getStringExtra(KEY_CALLBACKID));
		if (ctx != null) {
			ctx.error(ERROR_NOT_EXIST);
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
