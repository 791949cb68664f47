package com.zalneno.smw.utils;

import android.content.Context;

import com.zalneno.smw.app.AppContext;

/**
 * Finds resource ids by name in the application's package, so code can name a layout, view id or
 * drawable without the generated R class. An unknown name gives 0.
 */
public class ResourceHelper {

	private static ResourceHelper instance;

	/**
	 * Application context, or null while none has been given; lookups then use
	 * AppContext.appContext.
	 */
	private Context context;

	private ResourceHelper() {
	}

	/**
	 * All factories return the one shared helper, bound to the application context of the last
	 * non-null context given. A null context (as from a static initialiser) is allowed: with none
	 * given yet, AppContext.appContext is used at lookup time.
	 */
	public static synchronized ResourceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceHelper();
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public static ResourceHelper get(Context context) {
		return getInstance(context);
	}

	public static ResourceHelper from(Context context) {
		return getInstance(context);
	}

	public static ResourceHelper of(Context context) {
		return getInstance(context);
	}

	public static ResourceHelper forContext(Context context) {
		return getInstance(context);
	}

	private int find(String name, String type) {
		Context ctx = context != null ? context : AppContext.appContext;
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	// id
	public int getId(String name) {
		return find(name, "id");
	}

	public int getViewId(String name) {
		return find(name, "id");
	}

	public int getIdRes(String name) {
		return find(name, "id");
	}

	public int id(String name) {
		return find(name, "id");
	}

	public int viewId(String name) {
		return find(name, "id");
	}

	public int getIdentifier(String name) {
		return find(name, "id");
	}

	// layout
	public int getLayoutId(String name) {
		return find(name, "layout");
	}

	public int getLayout(String name) {
		return find(name, "layout");
	}

	public int layout(String name) {
		return find(name, "layout");
	}

	public int layoutId(String name) {
		return find(name, "layout");
	}

	public int getLayoutRes(String name) {
		return find(name, "layout");
	}

	// drawable
	public int getDrawableId(String name) {
		return find(name, "drawable");
	}

	public int getDrawable(String name) {
		return find(name, "drawable");
	}

	public int drawableId(String name) {
		return find(name, "drawable");
	}

	public int drawable(String name) {
		return find(name, "drawable");
	}

	// color
	public int getColorId(String name) {
		return find(name, "color");
	}

	public int colorId(String name) {
		return find(name, "color");
	}

	public int getColor(String name) {
		return find(name, "color");
	}

	// style
	public int getStyleId(String name) {
		return find(name, "style");
	}

	public int style(String name) {
		return find(name, "style");
	}

	// dimen
	public int getDimenId(String name) {
		return find(name, "dimen");
	}

	public int getDimen(String name) {
		return find(name, "dimen");
	}

	// raw
	public int getRawId(String name) {
		return find(name, "raw");
	}

	public int getRaw(String name) {
		return find(name, "raw");
	}

	// string
	public int getStringId(String name) {
		return find(name, "string");
	}

	public int getString(String name) {
		return find(name, "string");
	}

	// anim
	public int getAnimId(String name) {
		return find(name, "anim");
	}
}
