package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.WindowManager;

import com.zalneno.smw.utils.DeviceUtils;

/**
 * 引导页第一页: 市民头条. The icon drops in from above the page; then the tag slides in from the
 * right edge to its place beside the icon.
 */
public class GuideView1 extends RenderView {

	SpriteBitmap firstSprite;
	SpriteBitmap secondSprite;

	float startY;
	float startX;
	float offsetX;
	float offsetY;

	long startTime;
	float phaseOneDuration = 1.0f;
	float totalDuration = phaseOneDuration + 0.75f;

	public GuideView1(Context context) {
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
		float iconH = (float) iconBmp.getHeight() / height;
		float iconW = (float) iconBmp.getWidth() / width;
		// Half the icon's height above 0 puts it just out of sight at the top.
		startY = -0.5f * iconH;
		firstSprite = new SpriteBitmap(iconBmp, 0.5f, startY);

		iconBmp = StatusBarHelper.secondaryGuideBitmap;
		offsetX = iconW * 0.45f;
		offsetY = -0.07f;
		// Just out of sight at the right edge.
		startX = 1 + 0.5f * iconBmp.getWidth() / width;
		secondSprite = new SpriteBitmap(iconBmp, startX, 0.58f + offsetY);
	}

	@Override
	protected void drawContent(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		StatusBarHelper.drawBackground(canvas, 0, width, height);
		StatusBarHelper.drawCaption(canvas, "市民头条", "城市资讯，一手掌握", width);

		float elapsed = (float) (SystemClock.elapsedRealtime() - startTime) / 1000;
		float t = Math.min(1, elapsed / phaseOneDuration);
		firstSprite.setPosition(0.5f, DeviceUtils.lerp(startY, 0.58f, t));
		firstSprite.draw(canvas, 0, width, height);

		if (elapsed >= phaseOneDuration) {
			t = Math.min(1, (elapsed - phaseOneDuration) / (totalDuration - phaseOneDuration));
			secondSprite.setPosition(DeviceUtils.lerp(startX, 0.5f + offsetX, t), 0.58f + offsetY);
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
