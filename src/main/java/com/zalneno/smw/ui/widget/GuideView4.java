package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.DeviceUtils;

/**
 * 引导页最后一页: 账单支付. The icon rises from below the page, the tag drops in from above to
 * its place beside it, and a "立即体验" button at the bottom of the page ends the guide through
 * the ButtonClickListener.
 */
public class GuideView4 extends RenderView {

	public interface ButtonClickListener {
		void onButtonClick();
	}

	SpriteBitmap firstSprite;
	SpriteBitmap secondSprite;

	float firstStartY;
	float secondStartY;
	float offsetX;
	float offsetY;

	long startTime;
	float phaseOneDuration = 1.0f;
	float totalDuration = phaseOneDuration + 0.75f;

	private ButtonClickListener buttonClickListener;
	/** Where the button was drawn last, for the touch test. */
	private final RectF buttonRect = new RectF();
	private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint buttonTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GuideView4(Context context) {
		super(context);

		initSprites(context);
		buttonPaint.setColor(Color.parseColor(AppConfig.themeColor));
		buttonTextPaint.setColor(Color.WHITE);
		buttonTextPaint.setTextAlign(Paint.Align.CENTER);
		buttonTextPaint.setTextSize(17 * Resources.getSystem().getDisplayMetrics().density);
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
		// Just below the bottom edge.
		firstStartY = 1 + 0.5f * iconH;
		firstSprite = new SpriteBitmap(iconBmp, 0.5f, firstStartY);

		iconBmp = StatusBarHelper.secondaryGuideBitmap;
		offsetX = iconW * 0.45f;
		offsetY = -0.07f;
		// Just above the top edge.
		secondStartY = -0.5f * iconBmp.getHeight() / height;
		secondSprite = new SpriteBitmap(iconBmp, 0.5f + offsetX, secondStartY);
	}

	public void setOnButtonClickedListener(ButtonClickListener listener) {
		this.buttonClickListener = listener;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		StatusBarHelper.drawBackground(canvas, 3, width, height);
		StatusBarHelper.drawCaption(canvas, "账单支付", "水电燃气，一键缴费", width);

		float elapsed = (float) (SystemClock.elapsedRealtime() - startTime) / 1000;
		float t = Math.min(1, elapsed / phaseOneDuration);
		firstSprite.setPosition(0.5f, DeviceUtils.lerp(firstStartY, 0.58f, t));
		firstSprite.draw(canvas, 0, width, height);

		if (elapsed >= phaseOneDuration) {
			t = Math.min(1, (elapsed - phaseOneDuration) / (totalDuration - phaseOneDuration));
			secondSprite.setPosition(0.5f + offsetX, DeviceUtils.lerp(secondStartY, 0.58f + offsetY, t));
			secondSprite.draw(canvas, 0, width, height);
		}

		// Half the page wide and 44dp high, centred 0.86 of the height down.
		float density = Resources.getSystem().getDisplayMetrics().density;
		float halfHeight = 22 * density;
		buttonRect.set(0.25f * width, 0.86f * height - halfHeight, 0.75f * width, 0.86f * height + halfHeight);
		canvas.drawRoundRect(buttonRect, halfHeight, halfHeight, buttonPaint);
		Paint.FontMetrics metrics = buttonTextPaint.getFontMetrics();
		canvas.drawText("立即体验", buttonRect.centerX(), buttonRect.centerY() - (metrics.ascent + metrics.descent) / 2,
				buttonTextPaint);

		// Both sprites are in place: the last frame stays.
		if (elapsed >= totalDuration) {
			stopRendering();
		}
	}

	/**
	 * A tap released on the button reports it; touches elsewhere are the page's.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!buttonRect.contains(event.getX(), event.getY())) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && buttonClickListener != null) {
			buttonClickListener.onButtonClick();
		}
		return true;
	}

	@Override
	public void startRendering() {
		super.startRendering();
		// Set after super.startRendering so elapsed time counts from this call.
		startTime = SystemClock.elapsedRealtime();
	}
}
