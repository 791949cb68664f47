/*
 * A button that starts a sixty-second countdown when startCountdown is called. Each second it
 * shows the seconds left and stays unclickable, and at the end it shows a retry label and becomes
 * clickable again.
 */
package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class CountdownButton extends Button {
	/**
	 * The countdown lasts 60000 ms and ticks every 1000 ms.
	 */
	private CodeCountdownTimer timer = new CodeCountdownTimer(1000*60,1000);
	
	public CountdownButton(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	class CodeCountdownTimer extends CountDownTimer {

		public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisInFuture) {
			CountdownButton.this.setClickable(false);
			// Integer division drops the remainder, so 59400 ms left shows as "59s".
			CountdownButton.this.setText((millisInFuture / 1000) + "s");
		}

		@Override
		public void onFinish() {
			CountdownButton.this.setText("重新获取验证码");
			CountdownButton.this.setClickable(true);		}

	}
	
	public void startCountdown() {
		timer.start();
	}
}
