package com.zalneno.smw.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zalneno.smw.utils.ResourceHelper;

/**
 * 引导页辅助: the status bar of the guide screens, the two sprite bitmaps the guide pages animate,
 * and the backdrop and caption that every guide page draws.
 */
public class StatusBarHelper {

	/** Background of the guide pages, the colour the guide screens give their page views. */
	private static final int GUIDE_BACKGROUND = Color.rgb(0xf0, 0xf5, 0xf8);

	/** Backdrop colour of each of the four guide pages. */
	private static final int[] PAGE_COLORS = { 0xFFDCEBFA, 0xFFFBE6D4, 0xFFDDF2E3, 0xFFF7DDE4 };

	/**
	 * The guide sprites, decoded from the drawables "guide_primary" and "guide_secondary" by
	 * setStatusBar and setTranslucent, which the guide screens call before building their pages.
	 */
	public static Bitmap primaryGuideBitmap;

	public static Bitmap secondaryGuideBitmap;

	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * For a full-screen guide: the status bar, when shown, takes the guide background colour.
	 */
	public static void setStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(GUIDE_BACKGROUND);
		}
		loadGuideBitmaps(activity);
	}

	/**
	 * The page is drawn on under a see-through status bar.
	 */
	public static void setTranslucent(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		loadGuideBitmaps(activity);
	}

	/**
	 * Decoded once; later calls keep the bitmaps already loaded.
	 */
	private static void loadGuideBitmaps(Context context) {
		if (primaryGuideBitmap == null) {
			primaryGuideBitmap = BitmapFactory.decodeResource(context.getResources(),
					ResourceHelper.getInstance(context).getDrawableId("guide_primary"));
		}
		if (secondaryGuideBitmap == null) {
			secondaryGuideBitmap = BitmapFactory.decodeResource(context.getResources(),
					ResourceHelper.getInstance(context).getDrawableId("guide_secondary"));
		}
	}

	/**
	 * Backdrop of guide page index (0 to 3): a disc in the page's colour around the point where
	 * the sprites come to rest, 0.5 of the width across and 0.58 of the height down.
	 */
	public static void drawBackground(Canvas canvas, int index, int width, int height) {
		paint.setColor(PAGE_COLORS[index]);
		canvas.drawCircle(0.5f * width, 0.58f * height, 0.36f * width, paint);
	}

	/**
	 * The page's title, with its subtitle below, centred at the top of the page.
	 */
	public static void drawCaption(Canvas canvas, String title, String subtitle, int width) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF333333);
		paint.setTextSize(24 * density);
		canvas.drawText(title, width / 2f, 96 * density, paint);
		paint.setColor(0xFF888888);
		paint.setTextSize(15 * density);
		canvas.drawText(subtitle, width / 2f, 128 * density, paint);
	}
}
