/*
 * A guide-page animation drawn each frame in drawContent, timed from startTime, which
 * startRendering sets. First a sprite slides up from below the view to a fixed spot over
 * phaseOneDuration seconds. Then a second sprite appears beside it and swings on a cosine curve
 * until totalDuration, after which the last angle is held and rendering stops. Sprite positions
 * are fractions of the view's width and height and are scaled to pixels at draw time.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.zalneno.smw.utils.DeviceUtils;

/**
 * 引导页切图 
 */
public class GuideView3 extends RenderView {
	
	SpriteBitmap firstSprite;
	SpriteBitmap secondSprite;
	
	float baseY;
	float offsetX;
	float offsetY;
	
	long startTime;	
	float phaseOneDuration = 1.0f;
	/**
	 * 1.0 + 1.0 + 0.75 gives 2.75 s in all, so the swing runs from 1.0 s to 2.75 s, which is 1.75
	 * swing periods.
	 */
	float totalDuration = 1.0f + phaseOneDuration + 0.75f;
	float swingPeriod = 1.0f;
	float lastAngle;
	
	final Matrix transform = new Matrix();
	
	public GuideView3(Context context) {
		super(context);
		
		initSprites(context);
	}
	
	public GuideView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initSprites(context);
	}

	public GuideView3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initSprites(context);
	}
	
	void initSprites(Context context) {	
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		int width = wm.getDefaultDisplay().getWidth();
		
		// The StatusBarHelper bitmaps must be loaded before construction, because their sizes are
		// read here.
		Bitmap iconBmp = StatusBarHelper.primaryGuideBitmap;
		
		float iconH = (float)iconBmp.getHeight() / height;
		float iconW = (float)iconBmp.getWidth() / width;
		
		float x = 0.45f;
		// y starts past the bottom edge at 1.0. For example, a 200 px icon on a 1000 px high
		// screen gives iconH 0.2 and y 1.1.
		float y = 1 + 0.5f * iconH;
		baseY = y;
		
		firstSprite = new SpriteBitmap(iconBmp, x, y);
		firstSprite.setScale(1.1f);	
		
		iconBmp = StatusBarHelper.secondaryGuideBitmap;
		offsetX = iconW * 0.33f;
		offsetY = -0.07f;
		secondSprite = new SpriteBitmap(iconBmp, x + offsetX, y + offsetY);
		secondSprite.setRange(phaseOneDuration, totalDuration);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		StatusBarHelper.drawBackground(canvas, 2, width, height);
		StatusBarHelper.drawCaption(canvas, "生活服务", "足不出户，供你所需", width);
				
		// Seconds since startRendering.
		float elapsed = (float)(SystemClock.elapsedRealtime() - startTime) / 1000;
		if (elapsed < phaseOneDuration) {
			float t = elapsed / phaseOneDuration;
			// The sprite moves linearly from baseY to 0.58. At elapsed 0.5 s, t is 0.5, so it is
			// halfway there.
			float y = DeviceUtils.lerp(baseY, 0.58f, t);
			firstSprite.setPosition(0.45f, y);
			firstSprite.draw(canvas, 0, width, height);
		} else {
			firstSprite.setPosition(0.45f, 0.58f);
			firstSprite.draw(canvas, 0, width, height);
			
			float px = 0.45f + offsetX;
			float py = 0.58f + offsetY;
			secondSprite.setPosition(px, py);
			
			float angle;
			if (elapsed < totalDuration) {
				angle = elapsed - phaseOneDuration;		
				// At the start of the swing, angle is -cos(0)*80, which is -80 degrees. Half a
				// period later it reaches +80.
				angle = -(float)(Math.cos(angle / swingPeriod * 2.0 * Math.PI) * 80.0);
				lastAngle = angle;
			} else {
				angle = lastAngle;
				// Reusing lastAngle makes the final frame match the last animated one.
				stopRendering();
			}
			
			transform.reset();
			// Shifting left by half the scaled width before rotating makes the bitmap pivot around
			// its top centre. It is then moved to px*width, py*height.
			transform.setTranslate(-secondSprite.getScaledWidth() * 0.5f, 0);
			transform.postRotate(angle);
			transform.postTranslate(px * width, py * height);
			canvas.drawBitmap(secondSprite.bitmap, transform, null);
		}
	}
	
	@Override
	public void startRendering() {
		super.startRendering();
		// Set after super.startRendering so elapsed time counts from this call.
		startTime = SystemClock.elapsedRealtime();
	}
}
