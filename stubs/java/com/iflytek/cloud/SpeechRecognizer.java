/*
 * Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek MSC speech SDK, which no registry
 * serves. The recogniser object itself initialises (its listener hears 0 on the main thread) and
 * keeps its parameters; recognition needs the cloud engine and a microphone, which this host does
 * not have, so RecognizerDialog reports the error.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	private final Map<String, String> parameters = new HashMap<String, String>();

	private SpeechRecognizer(final InitListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer(listener);
	}

	/** A null value removes the parameter; the name "params" with a null value clears them all. */
	public boolean setParameter(String name, String value) {
		if ("params".equals(name) && value == null) {
			parameters.clear();
		} else if (value == null) {
			parameters.remove(name);
		} else {
			parameters.put(name, value);
		}
		return true;
	}
}
