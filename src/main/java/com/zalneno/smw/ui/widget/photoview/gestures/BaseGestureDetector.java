/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener.
 * ACTION_DOWN records the start point and starts a VelocityTracker. ACTION_MOVE reports drags once
 * movement passes the touch slop. ACTION_UP may report a fling and then recycles the tracker.
 * Every position read goes through getEventX and getEventY, so subclasses can choose which pointer
 * is read by overriding them.
 */
package com.zalneno.smw.ui.widget.photoview.gestures;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector2 {

	protected OnGestureListener listener;
	private boolean isDragging;

	/**
	 * Last point reported to the listener; until dragging starts it stays at the ACTION_DOWN
	 * point.
	 */
	float lastX;

	float lastY;

	/**
	 * Distance in pixels the pointer must move from its last recorded point before a drag begins,
	 * scaled for the screen by ViewConfiguration.
	 */
	final float touchSlop;

	/**
	 * Smallest speed in pixels per second, on either axis, that turns the end of a drag into a
	 * fling.
	 */
	final float minVelocity;

	private VelocityTracker velocityTracker;

	@Override
	public void setGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	public BaseGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * 获取触碰点的 x 坐标
	 */
	float getEventX(MotionEvent event) {
		return event.getX();
	}

	/**
	 * 获取触碰点的 y 坐标
	 */
	float getEventY(MotionEvent event) {
		return event.getY();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int finger = ev.getAction();
		float x, y;

		switch (finger) {
		case MotionEvent.ACTION_DOWN: {
			velocityTracker = VelocityTracker.obtain();
			if (null != velocityTracker) {
				velocityTracker.addMovement(ev);
			} else {
				Log.i("CupcakeGestureDetector", "Velocity tracker is null");
			}

			lastX = getEventX(ev);
			lastY = getEventY(ev);
			isDragging = false;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			x = getEventX(ev);
			y = getEventY(ev);

			final float dX = x - lastX;
			final float dY = y - lastY;

			if (!isDragging) {
				// Until dragging starts, lastX and lastY stay at the down point, so small moves
				// add up. With a slop of 8, a move to (3,4) from the start measures 5 and is
				// ignored. A later move to (6,8) measures 10, which starts the drag with onDrag(6,
				// 8).
				isDragging = (float) Math.sqrt((dX * dX) + (dY * dY)) >= touchSlop;
			}

			if (isDragging) {
				// Once dragging, the last point moves on each event, so later deltas are per
				// event, and only these moves are fed to the tracker; listener must be set by now.
				listener.onDrag(dX, dY);
				lastX = x;
				lastY = y;

				if (null != velocityTracker) {
					velocityTracker.addMovement(ev);
				}
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (isDragging) {
				if (null != velocityTracker) {
					lastX = getEventX(ev);
					lastY = getEventY(ev);

					// Compute velocity in pixels per second
					velocityTracker.addMovement(ev);
					velocityTracker.computeCurrentVelocity(1000);

					final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
							.getYVelocity();

					// If the velocity is greater than minVelocity, call
					// listener
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= minVelocity) {
						// Velocities are negated for the listener: vX -1200 and vY 300 with a
						// minimum of 50 give onFling(x, y, 1200, -300).
						listener.onFling(lastX, lastY, -vX, -vY);
					}
				}
			}

			// Recycle Velocity Tracker
			if (null != velocityTracker) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		}

		// Reports every event as consumed, whatever its action.
		return true;
	}

	@Override
	public boolean isScaling() {
		// This detector never scales; it reports only drags and flings.
		return false;
	}

}
