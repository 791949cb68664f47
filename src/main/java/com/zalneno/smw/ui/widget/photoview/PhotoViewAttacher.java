package com.zalneno.smw.ui.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.zalneno.smw.ui.widget.photoview.gestures.GestureDetector2;
import com.zalneno.smw.ui.widget.photoview.gestures.GestureDetectorFactory;
import com.zalneno.smw.ui.widget.photoview.gestures.OnGestureListener;
import com.zalneno.smw.ui.widget.photoview.scrollers.AbstractScroller;

/**
 * Zoom and pan for an ImageView, through its image matrix. The image starts fitted in the view.
 * A pinch zooms around the fingers up to MAX_SCALE (below MIN_SCALE it springs back on release), a
 * drag moves a zoomed image within its edges, and a fling lets it glide on. A double tap zooms to
 * MID_SCALE, then MAX_SCALE, then back to fitted; a single tap goes to the OnViewTapListener. When
 * a drag heads past an edge the image already shows, the parent may take the gesture over, so a
 * ViewPager turns the page.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	public interface OnViewTapListener {
		/**
		 * x and y are the tap's position in the view.
		 */
		void onViewTap(View view, float x, float y);
	}

	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;
	static final int ZOOM_DURATION = 200;

	/** Which edges of the view the image's edges have reached. */
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView imageView;
	private final GestureDetector2 scaleDragDetector;
	private final GestureDetector tapDetector;
	private final Interpolator zoomInterpolator = new AccelerateDecelerateInterpolator();

	/** Fits the drawable in the view. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and pan, after the base. */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	private int scrollEdge = EDGE_BOTH;

	private FlingRunnable currentFlingRunnable;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		Context context = imageView.getContext();
		scaleDragDetector = GestureDetectorFactory.create(context, this);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				if (scale < MID_SCALE) {
					zoomTo(MID_SCALE, e.getX(), e.getY());
				} else if (scale < MAX_SCALE) {
					zoomTo(MAX_SCALE, e.getX(), e.getY());
				} else {
					zoomTo(MIN_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		this.viewTapListener = listener;
	}

	/**
	 * Fits the current drawable in the view again and drops the user's zoom; for a new drawable or
	 * a new view size.
	 */
	public void update() {
		cancelFling();
		suppMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		baseMatrix.reset();
		// Before the first layout there is no size to fit in; the view's size change comes back here.
		if (drawable != null && viewWidth > 0 && viewHeight > 0) {
			RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF target = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		}
		checkMatrixBounds();
		imageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * The user's zoom, 1 for the fitted image.
	 */
	float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private int getImageViewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	/**
	 * Where the drawable lies in the view under the matrix, null without a drawable.
	 */
	private RectF getDisplayRect(Matrix matrix) {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(displayRect);
		return displayRect;
	}

	private void checkAndDisplayMatrix() {
		if (checkMatrixBounds()) {
			imageView.setImageMatrix(getDrawMatrix());
		}
	}

	/**
	 * Keeps the image on screen: an axis where it is smaller than the view is centred, and on an
	 * axis where it is larger no gap is left at either edge. Records which horizontal edges are
	 * reached. False without a drawable.
	 */
	private boolean checkMatrixBounds() {
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return false;
		}
		float deltaX = 0;
		float deltaY = 0;

		int viewHeight = getImageViewHeight();
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = getImageViewWidth();
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			scrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}

		suppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	private void zoomTo(float scale, float focalX, float focalY) {
		imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
	}

	private void cancelFling() {
		if (currentFlingRunnable != null) {
			currentFlingRunnable.cancel();
			currentFlingRunnable = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The parent (a ViewPager) gets the gesture only when onDrag lets it go at an edge.
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			cancelFling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pinched below the fitted size: back to it around the image's centre.
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect(getDrawMatrix());
				if (rect != null) {
					v.post(new AnimatedZoomRunnable(getScale(), MIN_SCALE, rect.centerX(), rect.centerY()));
				}
			}
			break;
		}
		scaleDragDetector.onTouchEvent(ev);
		tapDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// During a pinch the image follows the fingers through onScale's focus instead.
		if (scaleDragDetector.isScaling()) {
			return;
		}
		suppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();

		ViewParent parent = imageView.getParent();
		if (parent == null) {
			return;
		}
		boolean pastEdge = scrollEdge == EDGE_BOTH
				|| (scrollEdge == EDGE_LEFT && dx >= 1f)
				|| (scrollEdge == EDGE_RIGHT && dx <= -1f);
		parent.requestDisallowInterceptTouchEvent(!pastEdge);
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		currentFlingRunnable = new FlingRunnable(imageView.getContext());
		currentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
		imageView.post(currentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		if (getScale() < MAX_SCALE || scaleFactor < 1f) {
			suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	/**
	 * Zooms from one scale to another around a fixed point over ZOOM_DURATION ms, a step a frame.
	 */
	private class AnimatedZoomRunnable implements Runnable {

		private final float zoomStart;
		private final float zoomEnd;
		private final float focalX;
		private final float focalY;
		private final long startTime = SystemClock.uptimeMillis();

		AnimatedZoomRunnable(float zoomStart, float zoomEnd, float focalX, float focalY) {
			this.zoomStart = zoomStart;
			this.zoomEnd = zoomEnd;
			this.focalX = focalX;
			this.focalY = focalY;
		}

		@Override
		public void run() {
			float t = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / ZOOM_DURATION);
			float scale = zoomStart + zoomInterpolator.getInterpolation(t) * (zoomEnd - zoomStart);
			float deltaScale = scale / getScale();
			suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
			checkAndDisplayMatrix();
			if (t < 1f) {
				ViewCompat.postOnAnimation(imageView, this);
			}
		}
	}

	/**
	 * Glides a zoomed image after a fling. The scroller works in scroll positions, the negated
	 * position of the image's top-left corner, between 0 and how far the image is larger than the
	 * view.
	 */
	private class FlingRunnable implements Runnable {

		private final AbstractScroller scroller;
		private int currentX;
		private int currentY;

		FlingRunnable(Context context) {
			scroller = AbstractScroller.getScroller(context);
		}

		void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect(getDrawMatrix());
			if (rect == null) {
				return;
			}
			int startX = Math.round(-rect.left);
			int startY = Math.round(-rect.top);
			int minX = startX;
			int maxX = startX;
			int minY = startY;
			int maxY = startY;
			if (rect.width() > viewWidth) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			}
			if (rect.height() > viewHeight) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			}
			currentX = startX;
			currentY = startY;
			// An image no larger than the view on both axes has nowhere to glide.
			if (minX != maxX || minY != maxY) {
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		void cancel() {
			scroller.forceFinished(true);
		}

		@Override
		public void run() {
			if (scroller.isFinished()) {
				return;
			}
			if (scroller.computeScrollOffset()) {
				int newX = scroller.getCurrX();
				int newY = scroller.getCurrY();
				suppMatrix.postTranslate(currentX - newX, currentY - newY);
				checkAndDisplayMatrix();
				currentX = newX;
				currentY = newY;
				ViewCompat.postOnAnimation(imageView, this);
			}
		}
	}
}
