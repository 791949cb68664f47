/*
 * Draws a pull-to-refresh indicator. In header modes it shows a bitmap arrow ringed by an arc that
 * grows with the pull; in other modes it shows a centred circle beside an optional label. While
 * idle, progress arrives through setTheta. startAnimation sets renderState to 1 and starts the
 * RenderView frame loop, whose per-frame delta advances rotation so the arc spins; stopAnimation
 * returns to idle. Both the circle geometry and the measured size come from getRadius, which
 * depends on the arrow bitmap.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.WindowManager;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

public class CircleView extends RenderView {

	/**
	 * Degrees swept by the idle arc; setTheta caps it at 340 and stopAnimation resets it to 0.
	 */
	private float theta;
	/**
	 * Spinner angle in radians, converted to degrees only when drawn.
	 */
	private float rotation;
	private float padding = 3.0f;
	private float strokeWidth = 5.0f;
	private final Paint arcPaint = new Paint();
	private final Paint textPaint = new Paint();
	private final Rect textBounds = new Rect();
	private final RectF arcRect = new RectF();
	private Bitmap arrowBitmap;
	/**
	 * 0 means idle and 1 means spinning; drawContent draws nothing for any other value.
	 */
	private int renderState;
	private String text;
	private final Mode mode;
	private int textGap;

	public CircleView(Context context, int defaultDrawableId, final Mode mode) {
		super(context);

		this.mode = mode;

		// Picture Arrow
		if (defaultDrawableId != 0) {
			WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = mWindowManager.getDefaultDisplay().getWidth();

			if (arrowBitmap == null) {

				// Passes one twentieth of the display width to the decoder; getRadius and
				// drawArrow both require this bitmap to be set.
				arrowBitmap = BitmapUtils.decodeResource(context, defaultDrawableId, width / 20);
			}
		}

		// Circle Arrow
		arcPaint.setAntiAlias(true);
        // The arc uses the theme color for PULL_FROM_START and gray otherwise; Color.parseColor
        // throws IllegalArgumentException if AppConfig.themeColor is not a parseable color string.
        arcPaint.setColor(Color.parseColor(mode==Mode.PULL_FROM_START?AppConfig.themeColor : "#aaaaaa"));
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStyle(Paint.Style.STROKE);
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFFAAAAAA);
		textPaint.setTextSize(DeviceUtils.dpToPx(context, 12));
		
		textGap = DeviceUtils.dpToPx(context, 10);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		if (mode.showHeaderLoadingLayout()) {
			if (renderState == 0) {
				drawArrow(canvas, false);
			} else if (renderState == 1) {
				drawArrow(canvas, true);
			}
		} else {
			if (renderState == 0) {
				drawSpinner(canvas, false);
			} else if (renderState == 1) {
				drawSpinner(canvas, true);
			}
		}
	}

	void drawSpinner(Canvas canvas, boolean spinning) {

		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		int radius = getRadius();
		// Vertical centre of the circle, one radius plus 5 px above the bottom edge.
		int diff = height - radius - 5;

		int textX = 0;
		int textY = 0;
		int arrowX = 0;
		
		int textWidth = 0;
		int textHeight = 0;

		if (text != null) {
			textPaint.getTextBounds(text, 0, text.length(), textBounds);

			// Centres circle, gap and text as one group. With width 300, radius 20, gap 10 and
			// text width 60, the group is 110 wide, so the circle starts at 95, its centre lands
			// at 115 and the text starts at 145.
			textWidth = radius * 2 + textGap + textBounds.width();
			textHeight = textBounds.height();
			
			arrowX = (width - textWidth) / 2;
			textX = arrowX + radius * 2 + textGap;
			textY = diff + textHeight / 2;
			arrowX += radius;
		} else {
			arrowX = width / 2;
		}
		

		// When idle only the label is drawn; the circle appears only while spinning.
		if (spinning) {
			arcRect.left = arrowX - radius;
			arcRect.right = arrowX + radius;
			arcRect.top = diff - radius;
			arcRect.bottom = diff + radius;

			// Starts at 12 o'clock (-90 degrees) and sweeps 340, leaving a gap so the turning is
			// visible.
			canvas.drawArc(arcRect, (float) Math.toDegrees(rotation) - 90.0f, 340.0f, false, arcPaint);
			// Adds 2π per elapsed second, giving one full turn per second whatever the frame rate.
			rotation += getDelayTime() * Math.PI * 2;

		}

		if (text != null) {
			canvas.drawText(text, textX, textY, textPaint);
		}
	}

	void drawArrow(Canvas canvas, boolean spinning) {

		
		final int height = getMeasuredHeight();
		final int width = getMeasuredWidth();
		final int radius = getRadius();
		// Puts the arrow left of centre while the label starts at width / 2 + 10, so the two sit
		// side by side.
		final int arrowX = width / 2 - radius * 2 - 3;
		final int diff = height - radius - 5;

		canvas.drawBitmap(arrowBitmap, arrowX - arrowBitmap.getWidth() / 2, diff - arrowBitmap.getHeight() / 2, null);

		arcRect.left = arrowX - radius;
		arcRect.right = arrowX + radius;
		arcRect.top = diff - radius;
		arcRect.bottom = diff + radius;
		
		if (spinning) {
			canvas.drawArc(arcRect, (float) Math.toDegrees(rotation) - 90.0f, 340.0f, false, arcPaint);
			rotation += getDelayTime() * Math.PI * 2;
		} else {
			// The idle arc grows clockwise from the top by theta degrees, following the pull.
			canvas.drawArc(arcRect, 0 - 90.f, theta, false, arcPaint);
		}
		
		if (text != null) {
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			int textHeight = textBounds.height();

			float textY = diff + textHeight / 2;
			canvas.drawText(text, width / 2 + 10, textY, textPaint);
		}
	}

	public void setText(String text){
		this.text = text;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// UNSPECIFIED gets the circle diameter plus 10 px; AT_MOST and EXACTLY take the offered
		// width as is.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// We were told to be whatever we want. Return our preferred width.
			result = getRadius() * 2 + 10;
		} else {
			// We're told how big to be.
			result = specSize;
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// UNSPECIFIED gets the diameter plus 25. Otherwise the offered height is capped at (radius
		// + 25) * 2, e.g. 116 px for radius 33.
		if (specMode == MeasureSpec.UNSPECIFIED) {
			// We were told to be whatever we want. Return our preferred height.
			result = getRadius() * 2 + 25;
		} else {
			// We're told how big to be.
			result = Math.min(specSize, (getRadius() + 25) * 2);
		}

		return result;
	}

	private int getRadius() {
		// The radius is the bitmap's half-diagonal plus padding plus half the stroke, so the arrow
		// fits inside the ring. For a 40×40 bitmap this is sqrt(800) ≈ 28.28 + 3 + 2.5 = 33.78,
		// giving 33, or 20 in other modes after the 0.6 scale.
		final double width = arrowBitmap.getWidth() / 2;
		final double height = arrowBitmap.getHeight() / 2;

		double size = Math.sqrt(width * width + height * height);
		if (mode == Mode.PULL_FROM_START) {
			size = size + padding + strokeWidth / 2.0f;
		} else {
			size = (size + padding + strokeWidth / 2.0f) * 0.6;
		}

		return (int) size;
	}

	public int getRenderState() {
		return renderState;
	}

	public void startAnimation() {
		this.renderState = 1;
		// Resetting rotation makes each spin start at the top.
		rotation = 0.0f;
		startRendering();
	}

	public void stopAnimation() {
		renderState = 0;
		theta = 0.0f;
		stopRendering();
	}

	public void setTextSize(float size){
		textPaint.setTextSize(size);
	}
	
	public float getTheta() {
		return theta;
	}

	public void setTheta(float theta) {
		// Ignored while spinning, so pull updates cannot override the spinner. For example, theta
		// 0.5 gives toDegrees(2.2775) ≈ 130.5 degrees, and any theta above about 1.30 hits the 340
		// cap.
		if (renderState == 0) {
			this.theta = Math.min(340.0f, (float) Math.toDegrees(theta * 4.555f));
			invalidate();
		}
	}

}
