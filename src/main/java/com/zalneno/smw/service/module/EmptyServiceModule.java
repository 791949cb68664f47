/*
 * A module that takes no space: init makes the host view a plain View set to GONE when none
 * exists, and bindData ignores its input.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

/**
 * 空 Module, 不写内容。
 *
 */
public class EmptyServiceModule extends ServiceModule {

	public EmptyServiceModule(Context context, String moduleId) {
		super(context, moduleId);
	}
	
	@Override
	public void bindData(Object data, int screenWidth) {
	}

	@Override
	protected void init() {
		if(super.hostView==null){
			super.hostView = new View(context);
			super.hostView.setVisibility(View.GONE);
    	}
	}

}
