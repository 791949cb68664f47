package com.zalneno.smw.service.module;

import android.content.Intent;
import android.view.View;

/**
 * Contract of every module the factory returns. bindData takes style-specific data plus an
 * available width.
 */
public interface ServiceView {
	public View getView2();
	public void bindData(Object data, int width);
	public void bindItem(ServiceGroupPicker pickResult, int beginning);
	public void onResume2();
	public void onActivityResult2(int requestCode, int resultCode, Intent data);
	public void onPause3();
	public void onDestroy();
}
