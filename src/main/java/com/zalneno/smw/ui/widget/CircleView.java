package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.WindowManager;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.BitmapUtils;
import com.zalneno.smw.utils.DeviceUtils;

public class CircleView extends RenderView {
	
	/** 画布属性 **/
	private float padding = 3;			// 内边距
	private float strokeWidth = 6;		// 线宽

	/** 渲染属性 **/
	private int renderState = 1; 		// 渲染状态
	private float theta; 				// 角度
	private float angle; 				// 当前角度
	private final Paint arcPaint = new Paint();
	private final Paint textPaint = new Paint();
	private String text;
	
	private Bitmap image;
	private final Rect textBounds = new Rect();
	private final RectF arcBounds = new RectF();
	
	private int tick;

	public CircleView(Context context, int resourceID) {
		super(context);

		// 缓存图像
		if(resourceID != 0) {
			// The icon is decoded to about a twelfth of the screen width. It is only set when
			// resourceID is nonzero; drawing and getRadius treat a missing icon as empty.
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			
			if (image == null)
				image = BitmapUtils.decodeResource(context, resourceID, width/12);
		}
		
		
		// 画笔
		arcPaint.setAntiAlias(true);
		arcPaint.setColor(Color.parseColor(AppConfig.themeColor));
		arcPaint.setStrokeWidth(strokeWidth); // 设置线宽
		arcPaint.setStyle(Paint.Style.STROKE); // 设置样式

		textPaint.setAntiAlias(true);
		textPaint.setColor(0xFFaaaaaa);
		textPaint.setTextSize(DeviceUtils.dpToPx(context, 12));
		
		tick = 0; // 起始
	}
	
	@Override
	protected void drawContent(Canvas canvas) {
		if (renderState == 0) {
			drawRing(canvas, false); // 正常
		} else if (renderState == 1) {
			drawRing(canvas, true); // 动画
		}
	}

	void drawRing(Canvas canvas, boolean indefinite) {
		int h = getMeasuredHeight();
		int w = getMeasuredWidth();
		int r = getRadius();

		int x = w / 2;
		// The ring is centred 160px above the view's middle.
		int y = h / 2 - 160;

		// draw icon
		if (image != null)
			canvas.drawBitmap(image, x - image.getWidth() / 2, y - image.getHeight() / 2,
					null);
		// draw outer ring
		arcBounds.left = x - r;
		arcBounds.right = x + r;
		arcBounds.top = y - r;
		arcBounds.bottom = r +y;
		if (indefinite) {
			// A 340° arc leaves a 20° gap. Its start rotates by angle, in radians, which advances
			// getDelayTime() full turns per frame.
			canvas.drawArc(arcBounds, -90 + (float)Math.toDegrees(angle), 340, false, arcPaint);
			angle += getDelayTime() * (Math.PI * 2); // increase angle
		} else {
			canvas.drawArc(arcBounds, -90, theta, false, arcPaint);
		}

		// draw text
		if (text != null) {
			textPaint.getTextBounds(text, 0, text.length(), textBounds);
			float top = y + textBounds.height() / 2;
			canvas.drawText(text, x - 5 + 15, top, textPaint);
		}
	}

	public void setText(String text) {
		this.text = text;
	}


	/**
	 * Half the icon's diagonal plus padding and half the stroke, so the ring clears the icon's
	 * corners. For a 60x80 icon: 50 + 3 + 3 = 56.
	 */
	private int getRadius() {
		final int halfWidth = image == null ? 0 : image.getWidth() / 2;
		final int halfHeight = image == null ? 0 : image.getHeight() / 2;
		double sqrtResult = Math.sqrt((double) halfWidth * halfWidth + (double) halfHeight * halfHeight);
		double radius = sqrtResult + padding + strokeWidth / 2;
		radius *= 1;
		
		return (int)radius;
	}

	public int getRenderState() {
		return renderState;
	}

	public void setTextSize(float textSize) {
		textPaint.setTextSize(textSize);
	}

	/**
	 * 开始转圈: the 340° arc spins from the top until stopAnimation.
	 */
	public void startAnimation() {
		renderState = 1;
		angle = 0;
		startRendering();
	}

	/**
	 * 停止转圈: back to the still ring, whose sweep restarts at theta 0.
	 */
	public void stopAnimation() {
		renderState = 0;
		theta = 0;
		stopRendering();
	}

	/*
	 * The pages name the same two calls start/stop, startLoading/stopLoading and showLoading/hideLoading.
	 */
	public void start() {
		startAnimation();
	}

	public void stop() {
		stopAnimation();
	}

	public void startLoading() {
		startAnimation();
	}

	public void stopLoading() {
		stopAnimation();
	}

	public void showLoading() {
		startAnimation();
	}

	public void hideLoading() {
		stopAnimation();
	}

	public float getTheta() {
		return theta;
	}

	/**
	 * Ignored unless renderState is 0. Scales theta by 4.555 as radians, then caps it at the 340°
	 * sweep; theta 1 gives about 261°.
	 */
	public void setTheta(float theta) {
		if (renderState == 0) { // 正常
			this.theta = Math.min(340, (float)Math.toDegrees(theta * 4.555F));
			invalidate();
		}
	}
	
}
