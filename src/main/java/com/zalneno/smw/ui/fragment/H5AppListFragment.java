/*
 * Shows a title bar and a list of apps. findView starts UserProxy.loadAppList, whose callbacks
 * only post messages to mHandler; the handler then fills the adapter or shows a failure toast.
 * Tapping a row opens that app's url and name in PluginActivity. setListener uses the views that
 * findView creates, so it has to run after findView.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.AppListAdapter;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

/**
 * H5 应用列表：由 UserProxy.loadAppList 取得应用，点击在 PluginActivity 中打开应用地址。
 */
public class H5AppListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The what codes of mHandler's messages, one for each callback of loadAppList.
	 */
	private static final int APP_LIST_LOADED = 1;
	private static final int APP_LIST_FAILED = 2;

	View root;
	TopBarHolder titleView;
	ListView appListView;
	AppListAdapter adapter;

	/**
	 * new Handler() uses the looper of the thread that builds the fragment, so adapter changes
	 * happen on that thread and not on the thread that runs the callbacks.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APP_LIST_LOADED:
				adapter.setModels((List<AppModel>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case APP_LIST_FAILED:
				// Skips the toast when there is no context left to show it.
				if (mContext != null) {
					DialogUtil.showToast(mContext, "应用列表获取失败");
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("h5_app_list_fragment"), container, false);
		titleView = new TopBarHolder(root);
		return root;
	}

	@Override
	protected void findView() {
		titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawable("btn_back"));
		titleView.setRightVisible(false);
		titleView.setTitle("应用列表");
		appListView = (ListView) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("app_listview"));
		// The adapter starts with no models, and rows appear only once APP_LIST_LOADED arrives.
		adapter = new AppListAdapter(mContext, null);
		appListView.setAdapter(adapter);
		UserProxy.getInstance(mContext).loadAppList(new UserProxy.AppListCallback() {
			@Override
			public void onAppList(List<AppModel> data) {
				mHandler.obtainMessage(APP_LIST_LOADED, data).sendToTarget();
			}

			@Override
			public void onErrorCode(int code) {
				// The error code travels in arg1, but handleMessage ignores it and shows the same
				// message for every failure.
				mHandler.obtainMessage(APP_LIST_FAILED, code, 0).sendToTarget();
			}
		});
	}

	@Override
	protected void setListener() {
		titleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popBack();
			}
		});
		appListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's models directly, because the list has no header rows.
		AppModel app = adapter.getModel(position);
		Intent intent = new Intent(mContext, PluginActivity.class);
		intent.putExtra("url", app.getUrl());
		intent.putExtra("title", app.getName());
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", true);
		intent.putExtra("is_hide_collect", true);
		startActivity(intent);
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
