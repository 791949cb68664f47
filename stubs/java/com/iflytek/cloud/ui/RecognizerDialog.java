/*
 * Stand-in for com.iflytek.cloud.ui.RecognizerDialog of the iFlytek MSC speech SDK, which no
 * registry serves. The dialog initialises like SpeechRecognizer (0 to its InitListener); when shown
 * it cannot record, as there is no microphone or cloud engine here, so its listener hears
 * onError with the SDK's audio-record error (20006) on the main thread, and nothing is shown.
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
	/** The SDK's error code for "recording failed". */
	private static final int ERROR_AUDIO_RECORD = 20006;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		if (initListener != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(0);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final RecognizerDialogListener target = listener;
		if (target == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.onError(new SpeechError(ERROR_AUDIO_RECORD, "录音失败"));
			}
		});
	}
}
