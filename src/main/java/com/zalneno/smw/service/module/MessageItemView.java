/*
 * Shows one service entry as an icon and a name. When the entry's contentUrl equals MESSAGE_URL,
 * it also shows an unread badge counted from the account database. For that entry, bindData adds
 * the view to a static list of weak references. refreshAll walks the list to recount badges, and
 * onPause2 removes the view again. Weak references let views that are no longer used be collected
 * even if onPause2 never runs, and each walk drops the entries already collected.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一行服务中的一项：图标加名称。指向消息页（http://xiaoxi.con）的那一项还显示未读消息数，
 * 消息列表关闭时由 refreshAll 统一刷新。
 */
public class MessageItemView extends ServiceModule {

	/**
	 * Compared with equals against contentUrl, so only this exact text, with no trailing slash,
	 * marks the message entry.
	 */
	private static final String MESSAGE_URL = "http://xiaoxi.con";

	/** 当前显示中的项，refreshAll 逐个刷新未读数 */
	private static final List<WeakReference<MessageItemView>> liveViews = new ArrayList<WeakReference<MessageItemView>>();

	ImageView iconView;
	TextView nameView;
	TextView unreadView;
	View divider;

	private GroupResponse service;
	private DisplayImageOptions imageOptions;

	public MessageItemView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	/**
	 * 重新统计所有显示中的消息项的未读数。
	 */
	public static void refreshAll() {
		// Holds the same lock as bindData and onPause2, so another thread cannot add or remove
		// entries while the iterator walks the list.
		synchronized (liveViews) {
			for (Iterator<WeakReference<MessageItemView>> it = liveViews.iterator(); it.hasNext();) {
				MessageItemView view = it.next().get();
				if (view == null) {
					// Removes entries whose view was collected, so the shared list does not keep
					// growing.
					it.remove();
				} else {
					view.updateUnread();
				}
			}
		}
	}

	@Override
	protected void init() {
		ResourceHelper helper = ResourceHelper.getInstance(context);
		// A view that already exists is kept, and only the child lookups and image options are
		// redone.
		if (hostView == null) {
			hostView = View.inflate(context, helper.getLayoutId("message_item_view"), null);
		}
		iconView = (ImageView) hostView.findViewById(helper.getViewId("iv_icon"));
		nameView = (TextView) hostView.findViewById(helper.getViewId("tv_name"));
		unreadView = (TextView) hostView.findViewById(helper.getViewId("tv_unread"));
		divider = hostView.findViewById(helper.getViewId("divider"));
		int defaultIcon = helper.getDrawableId(AppConfig.defaultServiceIconKey);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultIcon)
				.showImageForEmptyUri(defaultIcon).showImageOnFail(defaultIcon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public void bindData(Object data, int position) {
		service = (GroupResponse) data;
		nameView.setText(service.contentName);
		if (service.contentImage != null && !service.contentImage.isEmpty()) {
			// The image path is appended directly after image/get, with no separator added.
			ImageLoader.getInstance().displayImage(ServerConfig.baseUrl + "image/get" + service.contentImage,
					iconView, imageOptions);
		}
		hostView.setOnClickListener(ServiceClickHandler.createClickListener(parentFragment, service, moduleId));
		if (MESSAGE_URL.equals(service.contentUrl)) {
			synchronized (liveViews) {
				// Binding the same view to the message entry twice adds it twice. That only causes
				// an extra refresh, and onPause2 removes every copy.
				liveViews.add(new WeakReference<MessageItemView>(this));
			}
		}
		// Runs for every binding, so a view reused for a non-message entry hides a badge left by
		// an earlier binding.
		updateUnread();
	}

	/**
	 * 只有消息项显示未读数，超过 99 显示 "99+"。
	 */
	void updateUnread() {
		int count = 0;
		if (service != null && MESSAGE_URL.equals(service.contentUrl)) {
			count = AccountsDbAdapter.getInstance(context).getAllUnreadCount();
		}
		if (count > 0) {
			// For example, 150 unread shows 99+, 7 shows 7, and 0 hides the badge.
			unreadView.setText(count > 99 ? "99+" : Integer.toString(count));
			unreadView.setVisibility(View.VISIBLE);
		} else {
			unreadView.setVisibility(View.GONE);
		}
	}

	/**
	 * 不再显示时从刷新列表中移除。
	 */
	@Override
	public void onPause2() {
		synchronized (liveViews) {
			for (Iterator<WeakReference<MessageItemView>> it = liveViews.iterator(); it.hasNext();) {
				MessageItemView view = it.next().get();
				// Removes every entry for this view, along with any collected ones met on the way.
				if (view == null || view == this) {
					it.remove();
				}
			}
		}
	}
}
