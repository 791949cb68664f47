/*
 * Runs a frame loop of about 25 frames per second. startRendering posts a delayed handler message
 * and the handler invalidates. Each onDraw then measures the seconds since the previous frame,
 * calls drawContent and, while running, posts the next message 40 ms out.
 */
package com.handmark.pulltorefresh.library.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public abstract class RenderView extends View {

	private long lastTime;
	private float deltaTime;
	private boolean running;
	private boolean redraw;

	/**
	 * The no-argument Handler constructor binds to the Looper of the constructing thread, normally
	 * the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			redraw = true;
			invalidate();
		}
	};

	public RenderView(Context context) {
		super(context);
	}
	
	public RenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		long now = SystemClock.elapsedRealtime();
		deltaTime = (now - lastTime) / 1000.0f;
		lastTime = now;

		drawContent(canvas);

		// Only the handler sets redraw, so invalidations from elsewhere draw a frame without
		// starting a second message chain. Because stopRendering only clears running, an already
		// queued message still causes one more frame.
		if (running && redraw) {
			redraw = false;
			handler.sendEmptyMessageDelayed(0, 40);
		}
	}


	protected abstract void drawContent(Canvas canvas);

	public float getDelayTime() {
		return deltaTime;
	}

	public void startRendering() {
		running = true;
		handler.sendEmptyMessageDelayed(0, 40);
		lastTime = SystemClock.elapsedRealtime();
	}

	public void stopRendering() {
		running = false;
	}
}
