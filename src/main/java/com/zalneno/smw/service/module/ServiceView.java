/*
 * Contract for the modules the factory returns: callers mount getView, bind data with a width, and
 * forward lifecycle and activity-result events.
 */
package com.zalneno.smw.service.module;

import android.content.Intent;
import android.view.View;

public interface ServiceView {
	public View getView();
	public void bindData(Object data, int width);
	public void bindItem(ServiceGroupPicker pickResult, int beginning);
	public void onResume();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onPause();
	public void onDestroy();
}
