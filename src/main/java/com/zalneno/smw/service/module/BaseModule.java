/*
 * Base for modules that keep a context, a ResourceHelper and a root view assigned by subclasses,
 * which must supply resume, pause and destroy hooks.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.zalneno.smw.utils.ResourceHelper;

public abstract class BaseModule {

	protected View root;
	protected Context context;
	protected ResourceHelper resUtil;

	public BaseModule(Context context) {
		this.context = context;
		resUtil = ResourceHelper.getInstance(context);
	}
	
	public abstract void onResume();	
	public abstract void onPause();        
	public abstract void onDestroy();        

	/**
	 * Returns null while root is unset; otherwise the root is first set to fill a LinearLayout
	 * parent with weight 1.
	 */
	public View getView(){		
		if(root != null)
		root.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		return root;
	}

}
