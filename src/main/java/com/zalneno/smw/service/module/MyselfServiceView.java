/*
 * Shows the active account's avatar and nickname at the top of the "me" page. Both bindData and
 * onBackPressed call showUser, which re-reads the account database each time. The data and width
 * passed to bindData are ignored.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * “我”页面顶部的用户信息：头像和昵称。从个人资料页返回时（onBackPressed）重新读取当前用户，
 * 显示改过的昵称和头像。
 */
public class MyselfServiceView extends ServiceModule {

	ImageView avatarView;
	TextView nicknameView;

	public MyselfServiceView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	/**
	 * Reuses a host view that already exists, so init skips inflating and only looks up the two
	 * child views.
	 */
	public MyselfServiceView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	@Override
	protected void init() {
		ResourceHelper helper = ResourceHelper.getInstance(context);
		if (hostView == null)
			hostView = View.inflate(context, helper.getLayoutId("myself_service_view"), null);
		avatarView = (ImageView) hostView.findViewById(helper.getViewId("iv_avatar"));
		nicknameView = (TextView) hostView.findViewById(helper.getViewId("tv_nickname"));
	}

	@Override
	public void bindData(Object data, int screenWidth) {
		showUser();
	}

	/**
	 * 个人资料页关闭后刷新用户信息。
	 */
	public void onBackPressed() {
		showUser();
	}

	private void showUser() {
		UserModel user = AccountsDbAdapter.getInstance(context).getActiveProfile();
		// With no active profile, both views are cleared, so no name or picture from an earlier
		// account is left showing.
		if (user == null) {
			nicknameView.setText("");
			avatarView.setImageDrawable(null);
			return;
		}
		// The avatar address is the avatar base URL, then the user id, then .jpg, then the tag for
		// this context.
		nicknameView.setText(user.getmNickname());
		// 头像地址带上最近一次修改的时间戳，换头像后不会取到缓存的旧图
		ImageLoader.getInstance().displayImage(ServerConfig.getAvatarUrl() + user.getmUserid() + ".jpg"
				+ MyHomePageFragment.getTag(context), avatarView);
	}
}
