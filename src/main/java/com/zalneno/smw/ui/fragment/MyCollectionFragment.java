/*
 * Shows the user's saved services as a paged grid. A tap opens a service, and in edit mode the
 * user can select several and remove them at once. Loading and deleting both first make sure the
 * stored access ticket is fresh, refreshing it or logging in again with saved credentials when
 * needed, then call the user proxy. Network callbacks post codes to mListHandler, which updates
 * the shared list, the adapter, the loading spinner and the empty or error panels on the handler's
 * thread. The list field is the one backing store: insertNewMsg merges pages into it, the delete
 * handler removes from it, and the adapter is given it.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.hce.ui.load.LoadActivity;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.CollectionListResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.AccessTicketProxy.TicketCallback;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.proxy.UserProxy.StringCallback;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.CollectionAdapter;
import com.zalneno.smw.ui.fragment.realname.GuiYangRealNameFragment;
import com.zalneno.smw.ui.fragment.realname.RealNameFragment;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.IntentUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the title bar buttons, the popup buttons, the shopping row and grid
 * item taps; onClick tells the sources apart by comparing view ids looked up through
 * ResourceHelper.
 */
public class MyCollectionFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private View root;
	private PullToRefreshGridView pullGridview;
	public TextView tvTitle;
	public NumButton btn_topleft;// 返回
	public NumButton btn_topright;// 编辑
	private View bottom_panel;
	public TextView btn_select_all;// 全选
	public TextView btn_delete;// 删除
	/**
	 * Next page number to request, starting at 0. queryTreasureList sends it and adds one only
	 * after a page that returned items, so an empty page is asked for again on the next pull.
	 */
	private int pageNo = 0;// 当前页码
	/**
	 * Zero until the first response arrives; after that it holds the response's pageNo and caps
	 * further requests in queryTreasureList.
	 */
	private int totalPageNo = 0;// 总页数
	private int totalRecords = 0;// 收藏总数
	private final int pageSize = 15;// 每页显示数量
	/**
	 * The single backing list. Pages are merged in by insertNewMsg, deleted items are removed by
	 * the handler, and the adapter is handed this same instance.
	 */
	private List<CollectionListResponse.collectionItem> list = new ArrayList<CollectionListResponse.collectionItem>();
	private CollectionAdapter adapter = null;
	/**
	 * True while the grid is in selection mode; it switches item taps from opening a service to
	 * toggling its selection.
	 */
	private boolean editStatus = false;
	private Gson gson = new Gson();
	/**
	 * Bottom popup holding the select-all and delete buttons, shown only in edit mode.
	 */
	private PopupWindow popupCollection;

	/**
	 * Holds the most recent confirmation dialog, either the delete prompt or the real-name prompt,
	 * so a later step can dismiss it.
	 */
	private Dialog sDialog = null;
	/**
	 * Progress dialog shown during a delete and dismissed by either delete result.
	 */
	private Dialog mdialog;

	private LinearLayout pageLoading;
	protected CircleView mCircleView;
	private LinearLayout no_more_data_panel;// 无数据提示
	private LinearLayout no_network_data_panel;// 网络异常

	/** 数据加载失败 */
	private static final int GET_COLLECTION_LIST_FAIL = 1002;

	/**
	 * Sent when a requested page comes back with an empty result list.
	 */
	private static final int NO_MORE_DATA = 1003;
	/** 取消收藏成功 */
	private static final int CANCEL_COLLECTION_SUCCESS = 1004;
	/** 取消收藏失败 */
	private static final int CANCEL_COLLECTION_FAIL = 1005;
	/** 加载收藏列表成功 */
	private static final int GET_COLLECTION_LIST_SUCCESS = 1001;

	private LinearLayout shopping_panel;

	private LinearLayout llshopping;

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(ResourceHelper.getInstance(mContext)
				.getLayoutId("my_collection_list_layout"), container, false);
		return root;
	}

	@Override
	protected void findView() {
		pullGridview = (PullToRefreshGridView) root
				.findViewById(ResourceHelper.getInstance(mContext)
						.getViewId("pull_refresh_collection_list"));

		tvTitle = (TextView) root.findViewById(ResourceHelper.getInstance(mContext)
				.getViewId("tv_toptitle"));
		// Falls back to the default title, My Collection, when none was supplied.
		if (TextUtils.isEmpty(titleName)) {
			titleName = "我的收藏";
		}
		tvTitle.setText(titleName);

		btn_topleft = (NumButton) root.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
				.getDrawableId("btn_back"));
		btn_topleft.setVisibility(View.VISIBLE);
		btn_topright = (NumButton) root.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_topright"));
		btn_topright.setText("编辑");
		// Kept hidden until the first non-empty page arrives, because edit mode needs an adapter.
		btn_topright.setVisibility(View.INVISIBLE);

		// The popup is inflated without a parent, so its buttons are looked up on popupView and
		// not on root.
		View popupView = getActivity().getLayoutInflater().inflate(
				ResourceHelper.getInstance(mContext).getLayoutId("collection_popupwindow"),
				null);
		popupCollection = new PopupWindow(popupView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		btn_select_all = (TextView) popupView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_select_all"));
		btn_delete = (TextView) popupView.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_delete"));

		pageLoading = (LinearLayout) root.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("whole_page_loading"));
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		// The spinner fills the loading panel and keeps animating until a handler case or the
		// offline branch stops it.
		mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext)
				.getDrawableId(AppConfig.refreshIconKey));
		mCircleView.setLayoutParams(mLayoutParams);

		pageLoading.addView(mCircleView);
		pageLoading.setVisibility(View.VISIBLE);
		if (mCircleView != null) {
			mCircleView.startAnimation();
		}
		no_more_data_panel = (LinearLayout) root.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("no_more_data_panel"));
		no_network_data_panel = (LinearLayout) root
				.findViewById(ResourceHelper.getInstance(mContext)
						.getViewId("no_network_data_panel"));

		shopping_panel = (LinearLayout) root.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("shopping_panel"));
		llshopping = (LinearLayout) root.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("llshopping"));

		// The shopping panel stays visible only for the default city setting.
		if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
			shopping_panel.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListener() {

		btn_topleft.setOnClickListener(this);
		btn_topright.setOnClickListener(this);
		pullGridview.setOnItemClickListener(this);

		llshopping.setOnClickListener(this);
		// Pull-down does nothing; only pull-up loads the next page.
		pullGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up goes straight to refreshToken and skips getRemoteList's panel handling.
				// When offline, onRefreshComplete must still be called or the pull indicator keeps
				// spinning.
				if (DeviceUtils.isNetworkAvailable(getActivity())) {
					refreshToken(true);
				} else {
					DialogUtil.showToast(getActivity(), "网络不可用");
					pullGridview.onRefreshComplete();
				}
			}
		});

		btn_select_all.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		// The first load starts here, after the listeners are set, and uses the views that
		// findView looked up.
		getRemoteList(false);
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false in every case, so back is never reported as consumed here; only the popup
		// is closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			popupCollection.dismiss();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topleft")) {
			popupCollection.dismiss();
			// The popup is a separate window, so it is dismissed before the fragment is popped.
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_topright")) {
			// Both branches need an adapter, which exists only after a non-empty page; without one
			// the tap is ignored.
			if (editStatus) {
				if (adapter != null) {
					editStatus = false;
					btn_topright.setText("编辑");
					popupCollection.dismiss();
					adapter.setEditMode(editStatus);
					adapter.notifyDataSetChanged();
					// Leaving edit mode restores pull-up loading.
					pullGridview
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_END);
				}
			} else {
				if (adapter != null) {
					editStatus = true;
					btn_topright.setText("取消");

					popupCollection.showAtLocation(root, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
					adapter.setEditMode(editStatus);
					adapter.notifyDataSetChanged();
					refreshDeleteButton(adapter.getSelectedIds().size());
					// Paging is disabled while selecting, so a new page cannot change the grid
					// under the selection.
					pullGridview
							.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
				}
			}

		} else if (v.getId() == ResourceHelper.getInstance(mContext)
				.getViewId("btn_select_all")) {
			// Toggle rule: unless every item is already selected, select all. For example, 3 of 5
			// selected selects all 5, while 5 of 5 clears them.
			if (adapter.getSelectedIds().size() != adapter.getCount()) {
				btn_select_all.setText("取消全选");
				adapter.selectAll(true);
				refreshDeleteButton(adapter.getSelectedIds().size());
			} else {
				btn_select_all.setText("全选");
				adapter.selectAll(false);
				refreshDeleteButton(0);
			}

			adapter.notifyDataSetChanged();
		} else if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_delete")) {
			// This non-empty check is the precondition deleteCollection relies on when it cuts the
			// trailing comma from its id string.
			if (adapter.getSelectedIds().size() > 0) {
				sDialog = DialogUtil.showSimpleDialog(mContext, "提示",
						"将取消对已选中服务的收藏，确认删除吗？", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								refreshTokenForCancel();
							}

						});
			} else {
				DialogUtil.showToast(mContext, "请先选择服务");
			}
		} else if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("llshopping")) {
			String city = PrefsUtil.getString(mContext,
					"selected_city_code");

			// The selected city code is passed as the pkc query value.
			toShopCollection(ServerConfig.getFavoriteGoodsUrl() + "?pkc=" + city);
		}
	}

	/**
	 * 百城特色购
	 * 
	 * @param url
	 */
	private void toShopCollection(String url) {
		// Opens the shopping page in PluginActivity with the top bar, right button and collect
		// button hidden and an empty service id.
		String title = "百城特色购-商品";
		Intent intent = new Intent(getActivity(), PluginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("is_micro_topic", false);
		intent.putExtra("display_top_bar", false);
		intent.putExtra("is_hide_right", true);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("title", title);
		intent.putExtra("HIDE_STATU_PANEL", true);
		intent.putExtra("serviceid", "");
		startActivity(intent);
	}

	private void refreshTokenForCancel() {
		// The confirmation dialog is closed before any network work starts.
		if (sDialog != null) {
			sDialog.dismiss();
		}

		String ticket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");

		// With no stored ticket the delete is dropped and no message is shown.
		if (ticket.isEmpty()) {
			return;
		}

		// A stale ticket is refreshed first. deleteCollection then runs on the UI thread, because
		// it shows a dialog and reads the adapter.
		if (!AccessTicketProxy.getInstance(getActivity()).isTicketFresh()) {

			AccessTicketProxy.getInstance(getActivity()).refreshTicket(ticket,
					new TicketCallback() {

						@Override
						public void onSuccess(String data) {
							// The fragment may be detached before the callback arrives, so
							// getActivity is checked first.
							if (getActivity() == null) return;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									deleteCollection();
								}
							});
						}

						@Override
						public void onFailed(int errorCode) {
							Log.d("MyCollectionFragment", "onFailed status=" + errorCode);
						}

						@Override
						public void onFailed(String errorCode) {
							if (getActivity() == null) return;
							// For this error code, a stored flag of 1 makes the saved account and
							// password log in again, and the delete is retried. Otherwise the
							// active profile is marked inactive, the ticket is removed and the
							// login screen opens.
							if (errorCode.equalsIgnoreCase("900902")) {
								if (PrefsUtil
										.getInt(getActivity(), "user_info03") == 1) {
									String userName = PrefsUtil
											.getString(getActivity(),
													"user_info01");
									String userPassword = PrefsUtil.getString(
											getActivity(),
											"user_info02");

									UserProxy.getInstance(getActivity())
											.loginByAccount(userName,
													userPassword, "",
													new StringCallback() {

														@Override
														public void onSuccess(
																String data) {
															if (getActivity() == null) return;
															getActivity()
																	.runOnUiThread(
																			new Runnable() {
																				@Override
																				public void run() {
																					deleteCollection();
																				}
																			});
														}

														@Override
														public void onFailed(String error) {
														}
													});

								} else {
									UserModel user = AccountsDbAdapter
											.getInstance(getActivity())
											.getActiveProfile();
									if (user != null) {
										String userId = user.getmUserid();
										AccountsDbAdapter
												.getInstance(getActivity())
												.updateUserStatus(userId, false);
									}
									PrefsUtil
											.remove(getActivity(),
													"current_access_ticket");
									Intent intent = new Intent(
											getActivity(), LoginActivity.class);

									startActivity(intent);
								}

							}
						}
					});
		} else {
			deleteCollection();
		}
	}

	/**
	 * 删除收藏
	 */
	private void deleteCollection() {

		mdialog = DialogUtil.showProgressDialog(getActivity(), "删除中");
		// Selected ids are joined with a comma after each one, and the last comma is then cut off.
		// For example, ids a and b give a,b, and then a,b is sent.
		StringBuffer idsBuffer = new StringBuffer();
		Iterator<String> iterator = adapter.getSelectedIds().iterator();
		while (iterator.hasNext()) {
			String id = iterator.next();
			idsBuffer.append(id + ",");
		}

		String idsStr = idsBuffer.toString();

		String city_code = PrefsUtil.getString(mContext,
				"selected_city_code");
		String access_ticket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");
		UserProxy.getInstance(getActivity()).unsubscribeService(
				idsStr.substring(0, idsStr.length() - 1), city_code,
				access_ticket, new StringCallback() {

					@Override
					public void onSuccess(String data) {
						// Results are posted to mListHandler, so the list and views change on the
						// handler's thread whatever thread the proxy calls back on.
						mListHandler.obtainMessage(CANCEL_COLLECTION_SUCCESS)
								.sendToTarget();
					}

					@Override
					public void onFailed(String error) {
						mListHandler.obtainMessage(CANCEL_COLLECTION_FAIL)
								.sendToTarget();
					}
				});
	}

	/**
	 * Bound to the Looper of the thread that creates the fragment. Each named case dismisses the
	 * progress dialog or ends the pull refresh, so no indicator is left running.
	 */
	public Handler mListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL_COLLECTION_SUCCESS:
				if (mdialog != null) {
					mdialog.dismiss();
				}

				// For each selected id, the first item whose contentId matches it, ignoring case,
				// is removed. The break leaves the inner loop right after the removal, so that
				// loop's iterator is not advanced over the changed list.
				for (String id : adapter.getSelectedIds()) {
					for (CollectionListResponse.collectionItem item : list) {
						if (item.contentId.equalsIgnoreCase(id)) {
							list.remove(item);
							break;
						}
					}

				}
				// The selection is cleared before refreshDeleteButton so the delete label drops
				// back to no count.
				adapter.getSelectedIds().clear();
				// 删除成功，更新删除按钮文字
				refreshDeleteButton(0);
				DialogUtil.showToast(getActivity(), "删除成功");
				// When no items are left, the edit button and popup are hidden and the empty panel
				// is shown.
				if (list != null && list.size() > 0) {
					no_more_data_panel.setVisibility(View.INVISIBLE);
				} else {
					btn_topright.setVisibility(View.INVISIBLE);
					popupCollection.dismiss();
					no_more_data_panel.setVisibility(View.VISIBLE);
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				break;
			case CANCEL_COLLECTION_FAIL:
				if (mdialog != null) {
					mdialog.dismiss();
				}
				DialogUtil.showToast(getActivity(), "删除失败，请稍后重新删除");
				break;

			case GET_COLLECTION_LIST_SUCCESS:

				// The full-page spinner only matters on the first load; on later pages it is
				// already hidden, and hiding it again changes nothing.
				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopAnimation();
					}
					pageLoading.setVisibility(View.INVISIBLE);
				}

				if (list != null && list.size() > 0) {
					// The adapter is created once and kept. setItems is given the same list that
					// insertNewMsg and the delete handler change. It is set only on a grid that
					// lacks it (the first page, or a view made again), so a later page does not
					// reset the grid to the top.
					if (adapter == null) {
						adapter = new CollectionAdapter(getActivity());
					}

					adapter.setItems(list);
					if (pullGridview.getRefreshableView().getAdapter() != adapter) {
						pullGridview.setAdapter(adapter);
					}
					adapter.notifyDataSetChanged();
					// The edit button appears once there is something to edit.
					if (btn_topright.getVisibility() == View.INVISIBLE) {

						btn_topright.setVisibility(View.VISIBLE);
					}
					no_more_data_panel.setVisibility(View.INVISIBLE);
				} else {
					btn_topright.setVisibility(View.INVISIBLE);
					popupCollection.dismiss();
					no_more_data_panel.setVisibility(View.VISIBLE);
				}

				pullGridview.onRefreshComplete();
				break;
			case GET_COLLECTION_LIST_FAIL:

				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopAnimation();
					}
					pageLoading.setVisibility(View.INVISIBLE);
				}

				DialogUtil.showToast(getActivity(), "服务器异常，请稍后再试！");

				pullGridview.onRefreshComplete();
				break;

			case NO_MORE_DATA:
				if (pageLoading != null) {
					if (mCircleView != null) {
						mCircleView.stopAnimation();
					}
					pageLoading.setVisibility(View.INVISIBLE);
				}

				// An empty page after earlier ones only shows a toast, while an empty first page
				// shows the empty panel instead.
				if (list != null && list.size() > 0) {
					no_more_data_panel.setVisibility(View.INVISIBLE);
					DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
				} else {
					btn_topright.setVisibility(View.INVISIBLE);
					popupCollection.dismiss();
					no_more_data_panel.setVisibility(View.VISIBLE);
				}
				pullGridview.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 从网络上获取收藏列表
	 * 
	 * @param direction
	 *            true 加载更多旧数据页
	 */
	private void getRemoteList(boolean direction) {
		// Uses the network flag stored on the application. When offline, the spinner stops, the
		// edit button is hidden and the no-network panel is shown.
		if (((AppContext) getActivity().getApplicationContext())
				.getNetworkAvailable()) {
			no_network_data_panel.setVisibility(View.INVISIBLE);
			refreshToken(direction);
		} else {
			if (pageLoading != null) {
				if (mCircleView != null) {
					mCircleView.stopAnimation();
				}
				pageLoading.setVisibility(View.INVISIBLE);
			}
			btn_topright.setVisibility(View.INVISIBLE);
			no_network_data_panel.setVisibility(View.VISIBLE);
			getLocalQuestions(pageNo);
			pullGridview.onRefreshComplete();
		}

	}

	/**
	 * Makes sure the ticket is fresh before calling queryTreasureList, and passes the direction
	 * flag through unchanged.
	 */
	private void refreshToken(final boolean direction) {
		String ticket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");

		// With no stored ticket nothing is requested; the failure message stops the spinners.
		if (ticket.isEmpty()) {
			mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL).sendToTarget();
			return;
		}
		if (!AccessTicketProxy.getInstance(getActivity()).isTicketFresh()) {

			AccessTicketProxy.getInstance(getActivity()).refreshTicket(ticket,
					new TicketCallback() {

						@Override
						public void onSuccess(String data) {
							queryTreasureList(direction);

						}

						@Override
						public void onFailed(int errorCode) {
							Log.d("MyCollectionFragment", "onFailed status=" + errorCode);
							mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL).sendToTarget();
						}

						@Override
						public void onFailed(String errorCode) {
							// Same re-login or sign-out handling as in refreshTokenForCancel, but
							// retrying the list query instead. Any other failure, or a failed
							// re-login, stops the spinners with the failure message.
							if (getActivity() == null) return;
							if (errorCode.equalsIgnoreCase("900902")) {
								if (PrefsUtil
										.getInt(getActivity(), "user_info03") == 1) {
									String userName = PrefsUtil
											.getString(getActivity(),
													"user_info01");
									String userPassword = PrefsUtil.getString(
											getActivity(),
											"user_info02");

									UserProxy.getInstance(getActivity())
											.loginByAccount(userName,
													userPassword, "",
													new StringCallback() {

														@Override
														public void onSuccess(
																String data) {
															if (getActivity() == null) return;
															getActivity()
																	.runOnUiThread(
																			new Runnable() {
																				@Override
																				public void run() {
																					queryTreasureList(direction);
																				}
																			});
														}

														@Override
														public void onFailed(String error) {
															mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL).sendToTarget();
														}
													});

								} else {
									UserModel user = AccountsDbAdapter
											.getInstance(getActivity())
											.getActiveProfile();
									if (user != null) {
										String userId = user.getmUserid();
										AccountsDbAdapter
												.getInstance(getActivity())
												.updateUserStatus(userId, false);
									}
									PrefsUtil
											.remove(getActivity(),
													"current_access_ticket");
									Intent intent = new Intent(
											getActivity(), LoginActivity.class);

									startActivity(intent);
								}

							} else {
								mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL).sendToTarget();
							}
						}
					});
		} else {
			queryTreasureList(direction);
		}
	}

	private void queryTreasureList(final boolean direction) {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		StringBuffer sb = new StringBuffer();
		// A request is allowed while totalPageNo is 0, which means not yet known, or while pageNo
		// is at most totalPageNo. For example, with totalPageNo 2, pageNo 2 is fetched and pageNo
		// 3 gets the no-more-data toast.
		if (!(this.totalPageNo > 0 && pageNo <= this.totalPageNo || this.totalPageNo == 0)) {
			DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
			pullGridview.onRefreshComplete();
			return;
		}

		String ticket = PrefsUtil.getString(getActivity(),
				"current_access_ticket");

		String city_code = PrefsUtil.getString(getActivity(),
				"selected_city_code");

		// The second argument is always 1; the page number and the page size of 15 follow as
		// strings.
		UserProxy.getInstance(getActivity()).getPageList(city_code,
				String.valueOf(1), String.valueOf(pageNo),
				String.valueOf(pageSize), ticket, new StringCallback() {

					@Override
					public void onSuccess(String data) {
						CollectionListResponse response = gson.fromJson(data,
								CollectionListResponse.class);

						if (response != null) {
							// The response's pageNo field becomes the page cap used by the check
							// above; totalRecords is stored but not read in this class.
							totalPageNo = response.pageNo;
							totalRecords = response.totalRecord;
							List<CollectionListResponse.collectionItem> conItList = response.resultList;

							if (conItList != null) {
								// Every item is merged, so an item already in the list is updated
								// in place and not shown twice.
								for (CollectionListResponse.collectionItem it : conItList) {
									insertNewMsg(it);
								}

								if (conItList.size() > 0) {
									// pageNo advances only on a non-empty page.
									pageNo++;
									mListHandler.obtainMessage(
											GET_COLLECTION_LIST_SUCCESS)
											.sendToTarget();
								} else {
									mListHandler.obtainMessage(NO_MORE_DATA)
											.sendToTarget();
								}
							}
						}
					}

					@Override
					public void onFailed(String error) {
						mListHandler.obtainMessage(GET_COLLECTION_LIST_FAIL)
								.sendToTarget();
					}
				});
	}

	/**
	 * Merges one item by contentId, compared ignoring case. A match gets its image, name, URL and
	 * description replaced and nothing is added; for example, an incoming A1 updates an existing
	 * a1. Other fields of the match keep their old values. Without a match the item is appended.
	 */
	public void insertNewMsg(CollectionListResponse.collectionItem it) {
		for (CollectionListResponse.collectionItem item : list) {
			if (it.contentId.equalsIgnoreCase(item.contentId)) {
				item.contentImage = it.contentImage;
				item.contentName = it.contentName;
				item.contentUrl = it.contentUrl;
				item.contentDesc = it.contentDesc;
				return;
			}
		}

		list.add(it);
	}

	private void getLocalQuestions(int current_page) {
		if (current_page - 1 < 0) {
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Outside edit mode a tap opens the service, gated by accessAuthority. The value 1 opens
		// for anyone and 2 needs a logged-in user. Values 3 and 4 also need one of the listed
		// level codes, and any other value does nothing.
		if (!editStatus) {
			// 跳转Activity
			UserModel user = AccountsDbAdapter.getInstance(getActivity())
					.getActiveProfile();
			CollectionListResponse.collectionItem bean = (CollectionListResponse.collectionItem) adapter.getItem(position);
			switch (bean.accessAuthority) {
			case 1:// 游客
				toPluginActivity(bean, user);
				break;
			case 2:// 普通用户
				if (user == null) {
					toLoginActivity();
				} else {
					toPluginActivity(bean, user);
				}
				break;
			case 3:
			case 4:// 需实名认证
				if (user == null) {
					toLoginActivity();
				} else {
					// Only these exact level codes, compared ignoring case, pass; any other level
					// gets the confirmation dialog.
					if (user.getmLevel().equalsIgnoreCase("0201")
							|| user.getmLevel().equalsIgnoreCase("02")
							|| user.getmLevel().equalsIgnoreCase("0203")
							|| user.getmLevel().equalsIgnoreCase("0204")
							|| user.getmLevel().equalsIgnoreCase("0205")
							|| user.getmLevel().equalsIgnoreCase("03")) {
						toPluginActivity(bean, user);
					} else {
						// The first listener opens the real-name screen; the second records a
						// refusal event with the user and city and then closes the dialog.
						sDialog = DialogUtil
								.showConfirmDialog(
										getActivity(),
										"",
										"只有通过实名制认证的用户才能访问此服务，现在就去实名认证吗？",
										"放弃",
										"立即去",

										new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												toRealNameFragment();
											}
										}, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String user_id = "";
												if (user != null) {
													user_id = user.getmUserid();
												}
												String city = PrefsUtil
														.getString(
																getActivity(),
																"selected_city_code");
												StatisticProxy
														.getInstance()
														.onEvent(
																getActivity(),
																"m051001",
																city,
																DeviceUtils
																		.getAppVersionName(getActivity()),
																"clk_other",
																"拒绝实名制认证",
																"",
																user_id);

												if (sDialog != null) {
													sDialog.dismiss();
												}
											}
										});
					}

				}
				break;
			default:
				break;
			}

		} else {
			// In edit mode the adapter toggles the tapped item's selection, and the labels are
			// then updated from the new count.
			adapter.onItemClick(parent, view, position, id);
			if (adapter.getSelectedIds().size() != adapter.getCount()) {
				btn_select_all.setText("全选");
			} else {
				btn_select_all.setText("取消全选");
			}
			refreshDeleteButton(adapter.getSelectedIds().size());
		}
	}

	private void toRealNameFragment() {
		// Comparing ordinals picks the Guiyang variant for that city and the general real-name
		// screen otherwise.
		if (AppConfig.city.ordinal() == AppConfig.CITYLIST.GUIYANG.ordinal()) {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			// The transaction is added to the back stack so back returns here.
			// commitAllowingStateLoss lets the commit go through even after the activity has saved
			// its state.
			transaction.addToBackStack("GuiYangRealNameFragment");
			GuiYangRealNameFragment addressMan = new GuiYangRealNameFragment();
			transaction.replace(ResourceHelper.getInstance(getActivity()).getViewId(
					"fragment_container"), addressMan);
			transaction.commitAllowingStateLoss();
		} else {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.addToBackStack("RealNameFragment");
			RealNameFragment addressMan = new RealNameFragment();
			transaction.replace(ResourceHelper.getInstance(getActivity()).getViewId(
					"fragment_container"), addressMan);
			transaction.commitAllowingStateLoss();
		}
	}

	private void toLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}

	private void toPluginActivity(CollectionListResponse.collectionItem bean, UserModel user) {
		String url = bean.contentUrl;
		// Three content names are handled before the normal path. One launches an external app,
		// one gets extra query parameters and one opens LoadActivity. The first and third return
		// without logging a statistics event.
		if ("北京交警".equals(bean.contentName)) {
			IntentUtil.launchApp(getActivity(), "com.zcbl.bjjj_driving",
					"http://a.app.qq.com/o/simple.jsp?pkgname=com.zcbl.bjjj_driving");
			return;
		} else if ("药品快送".equals(bean.contentName)) {
			// For example, url u with mobile number m becomes u?from=12&phone=m; without a number
			// it stays u?from=12.
			url = url + "?from=12";
			if (user != null) {
				if (!TextUtils.isEmpty(user.getmMobileNum())) {
					url = url + "&phone=" + user.getmMobileNum();
				}
			}
		} else if ("充值".equals(bean.contentName)) {
			Intent intent = new Intent(getActivity(), LoadActivity.class);
			getActivity().startActivity(intent);
			return;
		}

		String user_id = "";
		if (user != null) {
			user_id = user.getmUserid();
		}

		String city = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		StatisticProxy.getInstance()
				.onEvent(
						getActivity(),
						"m0522",
						city,
						DeviceUtils.getAppVersionName(getActivity()),
						"clk_ser",
						bean.contentName,
						"",
						user_id);

		Intent intent = new Intent(getActivity(), PluginActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", bean.contentName);
		intent.putExtra("is_hide_collect", true);
		intent.putExtra("is_micro_topic", false);

		// The top bar shows only when navigation is exactly 1.
		boolean display_top_bar = bean.navigation == 1;
		intent.putExtra("display_top_bar", display_top_bar);
		intent.putExtra("is_hide_comment", false);
		intent.putExtra("serviceid", bean.contentId);

		boolean is_hide_right = true;// 我的收藏里默认隐藏
		intent.putExtra("is_hide_right", is_hide_right);
		intent.putExtra("service_tel", bean.serviceTel);
		intent.putExtra("service_provider", bean.serviceProvider);

		// superState is sent as a boolean that is true only for the string 1.
		intent.putExtra("superState", "1".equals(bean.superState));
		intent.putExtra("serviceSuperUrl", bean.serviceSuperUrl);
		intent.putExtra("serviceSuperImage", bean.contentImage);
		intent.putExtra("serviceSuperNav", bean.serviceSuperNav);
		intent.putExtra("serviceSuperShareDes", bean.serviceSuperShareDes);
		getActivity().startActivity(intent);
	}

	/**
	 * 编辑状态刷新删除按钮文字
	 * 
	 * @param num
	 */
	private void refreshDeleteButton(int num) {
		// For example, num 3 gives 删除(3) and num 0 gives plain 删除. The adapter must exist, because
		// the select-all label is recomputed from its counts.
		if (num > 0) {
			btn_delete.setText("删除(" + num + ")");
		} else {
			btn_delete.setText("删除");
		}

		if (adapter.getSelectedIds().size() != adapter.getCount()) {
			btn_select_all.setText("全选");
		} else {
			btn_select_all.setText("取消全选");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		UserModel user = AccountsDbAdapter.getInstance(getActivity())
				.getActiveProfile();
		String user_id = "";
		if (user != null) {
			user_id = user.getmUserid();
		}
		String city = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		// A page view event is logged on every resume, stamped with the current time in
		// milliseconds.
		Long date = System.currentTimeMillis();

		StatisticProxy.getInstance().onPageViews(
				getActivity(),
				"m0522",
				city,
				DeviceUtils.getAppVersionName(getActivity()),
				"",
				user_id,
				"我_我的收藏",
				"MyCollectionFragment",
				date);
	}

}
