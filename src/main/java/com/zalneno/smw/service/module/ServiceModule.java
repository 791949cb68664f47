/*
 * Base for service modules that keep a host view and a module id and look up the fragment the
 * hosting activity currently shows. The fragment is found once, in either constructor. The
 * lifecycle hooks do nothing by default, and bindItem only marks the given index of the picker as
 * loaded.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.fragment.BaseFragment;

public abstract class ServiceModule implements
		com.zalneno.smw.service.module.ServiceView {

	protected View hostView;// 外壳view

	protected BaseFragment parentFragment;
	protected Context context;
	protected String moduleId;

	public ServiceModule(Context context, String moduleId) {
		this.context = context;
		this.moduleId = moduleId;
		// The context must be a MainActivity or a BaseActivity, otherwise this cast fails. The
		// fragment is captured now, so later fragment switches are not seen.
		if (context instanceof MainActivity) {
			parentFragment = ((MainActivity) context).activeFragment;
		} else {
			parentFragment = ((BaseActivity) context).currentFragment;
		}
	}

	public ServiceModule(View viewContainer, String moduleId) {
		hostView = viewContainer;
		context = viewContainer.getContext();
		this.moduleId = moduleId;
		if (context instanceof MainActivity) {
			parentFragment = ((MainActivity) context).activeFragment;
		} else {
			parentFragment = ((BaseActivity) context).currentFragment;
		}
	}

	/**
	 * 获得View
	 */
	@Override
	public View getView() {
		return hostView;
	}

	/**
	 * Works only while the captured fragment is non-null and attached to an activity.
	 */
	public Activity getActivity() {
		return parentFragment.getActivity();
	}

	/**
	 * 标记某个位置的数据已加载
	 */
	@Override
	public void bindItem(ServiceGroupPicker data, int index) {
		data.markLoaded(index);
	}

	protected abstract void init();

	public void onPause2() {

	}

	/**
	 * fragment 生命周期管理
	 * */
	@Override
	public void onResume() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {

	}

	public void onPause() {

	}
}
