package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.WindowManager;

import com.zalneno.smw.utils.DeviceUtils;

/**
 * 引导页第二页: 政府办事. The icon slides in from the left edge; then the tag rises from below
 * the page to its place beside the icon.
 */
public class GuideView2 extends RenderView {

	SpriteBitmap firstSprite;
	SpriteBitmap secondSprite;

	float startX;
	float startY;
	float offsetX;
	float offsetY;

	long startTime;
	float phaseOneDuration = 1.0f;
	float totalDuration = phaseOneDuration + 0.75f;

	public GuideView2(Context context) {
		super(context);

		initSprites(context);
	}

	/**
	 * Positions are fractions of the screen, as in GuideView3; the bitmaps come from
	 * StatusBarHelper.
	 */
	void initSprites(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		int width = wm.getDefaultDisplay().getWidth();

		Bitmap iconBmp = StatusBarHelper.primaryGuideBitmap;
		float iconW = (float) iconBmp.getWidth() / width;
		// Just out of sight at the left edge.
		startX = -0.5f * iconW;
		firstSprite = new SpriteBitmap(iconBmp, startX, 0.58f);

		iconBmp = StatusBarHelper.secondaryGuideBitmap;
		offsetX = iconW * 0.45f;
		offsetY = 0.07f;
		// Just out of sight at the bottom.
		startY = 1 + 0.5f * iconBmp.getHeight() / height;
		secondSprite = new SpriteBitmap(iconBmp, 0.5f + offsetX, startY);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		StatusBarHelper.drawBackground(canvas, 1, width, height);
		StatusBarHelper.drawCaption(canvas, "政府办事", "办事指南，随时查询", width);

		float elapsed = (float) (SystemClock.elapsedRealtime() - startTime) / 1000;
		float t = Math.min(1, elapsed / phaseOneDuration);
		firstSprite.setPosition(DeviceUtils.lerp(startX, 0.5f, t), 0.58f);
		firstSprite.draw(canvas, 0, width, height);

		if (elapsed >= phaseOneDuration) {
			t = Math.min(1, (elapsed - phaseOneDuration) / (totalDuration - phaseOneDuration));
			secondSprite.setPosition(0.5f + offsetX, DeviceUtils.lerp(startY, 0.58f + offsetY, t));
			secondSprite.draw(canvas, 0, width, height);
		}
		// Both sprites are in place: the last frame stays.
		if (elapsed >= totalDuration) {
			stopRendering();
		}
	}

	@Override
	public void startRendering() {
		super.startRendering();
		// Set after super.startRendering so elapsed time counts from this call.
		startTime = SystemClock.elapsedRealtime();
	}
}
