package com.zalneno.smw.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: an ImageView that shows its image cropped to a circle (the centred square of the
 * image), whether it is set from the layout, a resource, a bitmap or a drawable.
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// setImageBitmap also ends here.
		super.setImageDrawable(toCircle(drawable));
	}

	@Override
	public void setImageResource(int resId) {
		setImageDrawable(getResources().getDrawable(resId));
	}

	private Drawable toCircle(Drawable drawable) {
		if (drawable == null || drawable instanceof RoundedBitmapDrawable) {
			return drawable;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// A drawable without its own size (a plain colour) has nothing to crop.
			if (width <= 0 || height <= 0) {
				return drawable;
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		if (bitmap == null) {
			return drawable;
		}
		RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		circle.setCircular(true);
		return circle;
	}
}
