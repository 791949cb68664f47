/*
 * Shows a tabbed channel module in one of two modes, voice or question, chosen per bind from an
 * ActiveViewState. bindData fills the ActiveView with channel tabs, a new ActiveAdapter, the
 * title, empty-state text and listeners, and records the mode in viewType. onClick then routes
 * taps on the more area, order button and question layout by that mode. The order button starts
 * the channel customization screen for a result, and onActivityResult rebuilds the tabs from the
 * saved channel list. bindItem tells the host picker when the current page's request has reported
 * back.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.ui.activity.ContentCustomizedActivty;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.QuestionListActivity;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.adapter.ActiveAdapter;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.VoicePublicFragment;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class ActiveServiceView extends ServiceModule implements View.OnClickListener {
	/**
	 * Passed to the list screens opened from onClick as their HAVE_TITLE_BAR extra.
	 */
	boolean haveTitleBar = true;
	private String title;
	/**
	 * 0 until the first bindData, then 1 for the voice mode and 2 for the question mode; onClick
	 * ignores every tap while it is still 0.
	 */
	int viewType = 0;

	public ActiveServiceView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public ActiveServiceView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	ActiveView activeView;

	/**
	 * Rebuilds tabs and pager adapter from a new channel list the same way bindData does, but
	 * leaves title, empty-state text and listeners as they were; forceRefresh goes straight to the
	 * new ActiveAdapter.
	 */
	private void setChannels(List<ChannelItem> channels, boolean forceRefresh) {
		String[] titles = new String[channels.size()];
		for (int i = 0; i < channels.size(); i++) {
			titles[i] = channels.get(i).channelTitle;
		}

		activeView.setTabs(titles, 4, 0xff1eb8b7, 0xff666666);
		activeView.setAdapter(new ActiveAdapter(channels, activeView, forceRefresh));
	}

	/**
	 * Value passed to bindData. Only isVoice, viewStyle, sortOrder, title and channels take part
	 * in equals and hashCode, so two states that differ only in subtitle compare equal.
	 */
	public static class ActiveViewState extends ServiceViewRecycler.ServiceStyled {
		public List<ChannelItem> channels;
		public int sortOrder;
		public boolean isVoice;
		public String title;
		public int viewStyle;
		public String subtitle;

		@Override
		public int getServiceViewStyle() {
			return viewStyle;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
			result = prime * result + (isVoice ? 1231 : 1237);
			result = prime * result + ((channels == null) ? 0 : channels.hashCode());
			result = prime * result + ((title != null) ? title.hashCode() : 0);
			result = prime * result + viewStyle;
			result = prime * result + sortOrder;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ActiveViewState other = (ActiveViewState)obj;
			if (isVoice != other.isVoice)
				return false;
			if (viewStyle != other.viewStyle)
				return false;
			if (sortOrder != other.sortOrder)
				return false;
			if (!DeviceUtils.isEqual(title, other.title))
				return false;
			if (!DeviceUtils.isListEqual(channels, other.channels))
				return false;
			return true;
		}

	}

	@Override
	public void bindData(Object data, int position) {

		// data must be an ActiveViewState; any other type throws ClassCastException here, and
		// channels must be non-null for the loop below.
		ActiveViewState state = (ActiveViewState)data;
		List<ChannelItem> channels = state.channels;
		boolean isVoice = state.isVoice;

		String[] titles = new String[channels.size()];
		for (int i = 0; i < channels.size(); i++) {
			titles[i] = channels.get(i).channelTitle;
		}
		// sortOrder is used as the view's row count.
		activeView.setRowCount(state.sortOrder);
		this.title = state.title;
		activeView.setTitle(title);
		activeView.loadIcon(state.subtitle);
		if (isVoice) {
			activeView.setTabs(titles, 4, 0xff1eb8b7, 0xff666666);
			activeView.setAdapter(new ActiveAdapter(channels, activeView, true));
			activeView.setNoMoreData(ResourceHelper.getInstance(context).getDrawableId("no_voice_data"), "呀！被发现了，资讯准备中...");
			viewType = 1;
		} else {
			activeView.setTabs(titles, 4, 0xff1eb8b7, 0xff666666);
			activeView.setAdapter(new ActiveAdapter(channels, activeView, false));
			String tx = "空空一片啊，赶紧来开荒吧...";
			// In question mode the empty-state text changes when the first channel's id is the
			// literal "999999"; that channelId must be non-null for the equals call.
			if (channels.size() > 0 && channels.get(0).channelId.equals("999999")) {
				tx = "有困惑别憋着，让大家来帮你";
			}
			activeView.setNoMoreData(ResourceHelper.getInstance(context).getDrawableId("no_collection_data"), tx);
			viewType = 2;
		}

		// Styles 12 and 14 hide the category bar. haveTitleBar then goes false and stays false for
		// this instance, which also blocks the channel reload in onActivityResult.
		if (state.viewStyle == 12 || state.viewStyle == 14) {
			activeView.hideCagerateBar();
			this.haveTitleBar = false;
		}

		if (isVoice) {
			activeView.getQuestionLayout().setVisibility(View.GONE);
		} else {
			activeView.getQuestionLayout().setVisibility(View.VISIBLE);
			activeView.getQuestionLayout().setOnClickListener(this);
		}

		// Listeners are set on every bind; which action a tap takes is decided later in onClick
		// from viewType.
		activeView.getMoreServiceContainer().setOnClickListener(this);
		activeView.getOrderButton().setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		if (viewType == 1) {
			if (v == activeView.getMoreServiceContainer()) {
				Intent intent = new Intent(context, VoiceListActivity.class);
				intent.putExtra("HAVE_TITLE_BAR", haveTitleBar);
				intent.putExtra("TITLE_BAR_NAME", this.title);
				context.startActivity(intent);
			} else if (v == activeView.getOrderButton()) {
				Intent intent = new Intent(context, ContentCustomizedActivty.class);
				intent.putExtra("__NEWS_", true);
				// Request code 10086 is the one onActivityResult waits for.
				this.parentFragment.getActivity().startActivityForResult(intent, 10086);
			}
		} else if (viewType == 2) {
			if (v == activeView.getMoreServiceContainer()) {
				Intent intent = new Intent(context, QuestionListActivity.class);
				intent.putExtra("HAVE_TITLE_BAR", haveTitleBar);
				intent.putExtra("TITLE_BAR_NAME", this.title);
				context.startActivity(intent);
			} else if (v == activeView.getOrderButton()) {
				Intent intent = new Intent(context, ContentCustomizedActivty.class);
				intent.putExtra("__NEWS_", false);
				this.parentFragment.getActivity().startActivityForResult(intent, 10086);
			} else if (v == activeView.getQuestionLayout()) {
				openPublicVoice();
			}
		}
	}

	private void openPublicVoice() {
		if (AccountsDbAdapter.getInstance(context).getActiveProfile() == null) {
			openLogin();
		} else {
			// Only reached with an active profile; without one, openLogin starts LoginActivity
			// instead.
			Fragment fragment = VoicePublicFragment.getInstance();
			showFragment(fragment);
		}
	}

	public void showFragment(Fragment fragment) {
		parentFragment.pushFragment(ResourceHelper.getInstance(context).getId("fragment_container"), fragment);
	}

	private void openLogin() {
		Intent in = new Intent(context, LoginActivity.class);
		context.startActivity(in);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 10086) {
			// A result before any bind is only logged; with viewType 0 the code then loads the
			// non-voice channel list without forced refresh.
			if (viewType == 0) {
				Log.e("ServiceActiveView", "TYPE IS NULL");
			}

			if (haveTitleBar) {
				setChannels(ContentCustomizedFragment.getChannelList(context, viewType == 1), viewType == 1);
			}
		}
	}

	@Override
	public void bindItem(final ServiceGroupPicker picker, final int position) {
		super.bindItem(picker, position);
		// The cast assumes the pager holds an ActiveAdapter. The position is marked loaded once
		// the current page's request reports back, whatever its success flag, or at once when
		// there is no adapter or it has no pages.
		ActiveAdapter adapter = (ActiveAdapter) activeView.viewPager.getAdapter();
		if (adapter != null && adapter.getCount() != 0){
			adapter.makeCurrentRequest(activeView.viewPager.getCurrentItem(), new ActiveAdapter.RequestCallback() {
				@Override
				public void onRequest(boolean sucess) {
					picker.markLoaded(position);
				}
			});
		} else {
			picker.markLoaded(position);
		}
	}

	@Override
	public View getView() {
		return activeView != null ? activeView.getRootView() : null;
	}

	@Override
	protected void init() {
		// hostView decides whether ActiveView wraps an existing view or builds its own from the
		// context.
		if (hostView != null) {
			activeView = new ActiveView(hostView);
		} else {
			activeView = new ActiveView(context);
		}
	}
}
