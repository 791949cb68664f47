/*
 * Stand-in for org.apache.cordova.decoder.BarcodeDecoder of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves: it reads a payment QR code with the camera and pays with it.
 * There is no camera or payment channel on this host, so the callback hears false (not paid) on
 * the main thread.
 */
package org.apache.cordova.decoder;

import android.app.Activity;

import com.zalneno.smw.callback.BoolCallback;

public class BarcodeDecoder {
	private final Activity activity;
	private final BoolCallback callback;

	public BarcodeDecoder(Activity activity, BoolCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void readQRWithPay(String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onResult(false);
			}
		});
	}
}
