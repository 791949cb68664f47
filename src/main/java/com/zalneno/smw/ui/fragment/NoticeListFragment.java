/*
 * Shows a city's notice articles in a pull-to-refresh list, with paging, an on-disk cache and
 * loading, empty and offline panels. onCreateView builds or reuses the layout, shows any cached
 * list at once, then schedules a network refresh 3 seconds later. Requests go through NewsAgent.
 * Their callbacks only post messages to the handler, which changes the adapter, the paging offset
 * and the panels. The first page's raw JSON body is kept in SharedPreferences under
 * SHARE_KEY/PLAIN_LIST_KEY, so it can be shown again while offline. Pull-up appends further pages,
 * starting at the running offset held in plainArticleIndex.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.adapter.ArticleListAdapter3;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment that owns the list views, the adapter and the paging state. It also acts as the click
 * listener for the back button and the empty-panel views.
 */
public class NoticeListFragment extends BaseFragment implements
		View.OnClickListener, View.OnLayoutChangeListener {

	/**
	 * Page size sent with both the first-page request and each load-more request. The offset moves
	 * by the number of articles actually returned, not by this value.
	 */
	private static final int PLAIN_PAGE_SIZE = 4;
	static boolean USE_TIMER_REFRESH = GovernmentListFragment.USE_TIMER_REFRESH;
	/**
	 * When true, onCreateView creates an empty dataSource and clears ImageLoader's disk and memory
	 * caches before building the view.
	 */
	private static boolean LOOPING_TEST = false;

	/**
	 * Handler message codes: UPDATE_PLAIN_MSG replaces the list with a fresh first page, while
	 * UPDATE_PLAIN_APPEND_MSG adds a later page to the end.
	 */
	private static final int UPDATE_PLAIN_MSG = 0x3;
	private static final int UPDATE_PLAIN_APPEND_MSG = 0x4;
	/**
	 * Preference key holding the raw JSON body of the last non-empty first page, read back by
	 * restoreVoiceInfoList.
	 */
	public static final String PLAIN_LIST_KEY = "NOTICE_INFORMATION_PLAIN_KEY";
	public static final String SHARE_KEY = "NOTICE_INFORMATION_SP_KEY";
	/**
	 * Holds the city code last recorded by checkVoiceInfoCache, in the same SHARE_KEY preferences.
	 */
	public static final String SHARE_CITY_ID_KEY = "city_id";
	private List<ArticleBasicVo> dataSource;
	protected CircleView mCircleView;

	// 获取数据代理
	private NewsAgent voiceInformationAgent = new NewsAgent();

	// 当前已加载内容条数
	private int plainArticleIndex = 0;

	// 是否有头版和普通数据
	private boolean plain=false, recommand=false;

	private ArticleBasicVo selectedItem = null;
	private ArticleListAdapter3 voiceInformationListAdapter = null;
	private PullToRefreshListView pullToRefreshListView = null;

	private Gson gson = new Gson();

	/**
	 * getInstance lazily creates one shared fragment on first call and returns that same object
	 * afterwards.
	 */
	private static NoticeListFragment instance;

	public static NoticeListFragment getInstance() {
		if (instance == null) {
			instance = new NoticeListFragment();
		}

		return instance;
	}

	private LinearLayout pageLoading;
	private ImageView no_more_data_img;
	private TextView no_more_data_tv;
	/**
	 * flContent survives across onCreateView calls; its being non-null is how onCreateView tells a
	 * rebuild from the first creation.
	 */
	private LinearLayout no_more_data_panel, flContent;
	private DisplayMetrics dm;
	private int screenWidth;

	public TextView tvTitle;
	public NumButton btn_topleft, btn_topright;

	public Handler getHandler(){
		return this.handler;
	}
	/*
	 * handler deal with result message from background thread
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Every result, success or failure, first stops the pull-to-refresh indicator.
			if (pullToRefreshListView != null) {
				pullToRefreshListView.onRefreshComplete();
			}
			@SuppressWarnings("unchecked")
			List<ArticleBasicVo> articles = null;
			switch (msg.what) {
			case UPDATE_PLAIN_MSG: {

				Bundle data = msg.getData();
				boolean isSuccess = data.getBoolean("isSuccess", false);

				// A success with a non-empty list replaces the adapter's contents, and an empty
				// list clears it. An empty list is sent without a body, so the null body stored
				// below removes the cached key, since SharedPreferences treats a null string as a
				// removal.
				if (isSuccess) {
					if (msg.obj != null) {

						articles = (List<ArticleBasicVo>) msg.obj;

						if (articles.size() > 0) {
							plainArticleIndex += articles.size();
							voiceInformationListAdapter.setArticles(articles);
							voiceInformationListAdapter.notifyDataSetChanged();
						} else {
							voiceInformationListAdapter.setArticles(null);
							voiceInformationListAdapter.notifyDataSetChanged();
						}
						String body = msg.getData().getString("body");
						// store the voice information
						storeVoiceInfoList(PLAIN_LIST_KEY, body);

						// plainSize is the count checkNoData tests. A success whose list is null
						// leaves plainSize and both flags as they were.
						plainSize = articles.size();
						plain=true;
						recommand=true;
					}

				} else {
					// A failed refresh keeps whatever the adapter already showed, whether that
					// came from the cache or an earlier page.
					plain=false;
				}

				// Whatever the outcome, the full-page loader is hidden and the list revealed;
				// checkNoData then decides whether the empty panel covers the list.
				isPlainResponseOk = true;

				if (isPlainResponseOk) {
					if (pageLoading != null) {
						if (mCircleView != null) {
							mCircleView.stopAnimation();
						}
						pageLoading.setVisibility(View.INVISIBLE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
					checkNoData();
					
				}

				break;
			}

			// An empty page only shows a "no more data" toast, and a failure changes nothing
			// beyond the stopped indicator. This block has no break of its own and falls into
			// default, which breaks.
			case UPDATE_PLAIN_APPEND_MSG: {
				Bundle data = msg.getData();
				boolean isSuccess = data.getBoolean("isSuccess", false);

				if (isSuccess && msg.obj != null) {

					articles = (List<ArticleBasicVo>) msg.obj;

					if (articles.size() == 0) {

						DialogUtil.showToast(getActivity(), "不好意思，没有更多数据了");
					} else {
						plainArticleIndex += articles.size();
						voiceInformationListAdapter.addArticles(articles);
						voiceInformationListAdapter.notifyDataSetChanged();
					}
				} 
			}

			default:
				break;
			}
		};
	};

	/**
	 * Time in milliseconds of the last refresh request. While it is still 0, the pull-down header
	 * gets no "last updated" label.
	 */
	private long updateTime = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 updates the comment count of the row last tapped (selectedItem). Code 6 instead
		// finds the row by the "position" extra. Both redraw only when the returned count string
		// differs from the stored one.
		if (requestCode == 1 && data != null) {
			if (selectedItem != null) {
				String countS = data.getStringExtra("commentCount");
				if (countS != null
						&& (!countS.equals(selectedItem.getCommentCount()))) {
					selectedItem.setCommentCount(countS);
					voiceInformationListAdapter.notifyDataSetChanged();
				}
			}
		}
		else if (requestCode == 6 && data != null) {
				String countS = data.getStringExtra("commentCount");
				if (countS != null) {
					int index = data.getIntExtra("position", -1);
					if (index >= 0) {
						ArticleBasicVo vo = (ArticleBasicVo) voiceInformationListAdapter.getItem(index);
						if (vo != null && (!countS.equals(vo.getCommentCount()))) {
							vo.setCommentCount(countS);
							voiceInformationListAdapter.notifyDataSetChanged();
						}
					}
				}
		}

	}

	/**
	 * Writes synchronously with commit(), and does nothing while the fragment is detached from an
	 * activity.
	 */
	private void storeVoiceInfoList(String key, String value) {
		Activity a = getActivity();
		if (a != null) {
			SharedPreferences p = a.getSharedPreferences(SHARE_KEY,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = p.edit();
			edit.putString(key, value);
			edit.commit();
		}

	}

	/**
	 * Only records the newly selected city code when it differs from the stored one; the cached
	 * article list under PLAIN_LIST_KEY is left untouched.
	 */
	private void checkVoiceInfoCache() {
		Activity a = getActivity();
		if (a != null) {
			SharedPreferences p = a.getSharedPreferences(SHARE_KEY,
					Context.MODE_PRIVATE);
			String cityCode = p.getString(SHARE_CITY_ID_KEY, null);

			String currCityCode = PrefsUtil.getString(a,
					"selected_city_code");
			if (!currCityCode.equalsIgnoreCase(cityCode)) {// 城市变化时记录新的城市id
				SharedPreferences.Editor edit = p.edit();
				edit.putString(SHARE_CITY_ID_KEY, currCityCode);
				edit.commit();
			}
		}

	}

	/**
	 * Returns null when detached, when nothing is stored, or when Gson cannot parse the stored
	 * body; a parse failure is only printed.
	 */
	private List<ArticleBasicVo> restoreVoiceInfoList(String key) {

		FragmentActivity activity = getActivity();
		if (activity == null) {
			return null;
		}
		SharedPreferences p = getActivity().getSharedPreferences(SHARE_KEY,
				Context.MODE_PRIVATE);
		String value = p.getString(key, "");

		if ("".equals(value)) {
			return null;
		}

		List<ArticleBasicVo> articles = null;
		try {
			articles = gson.fromJson(value,
					(new TypeToken<List<ArticleBasicVo>>() {
					}).getType());

		} catch (Exception e) {

			e.printStackTrace();
		}

		return articles;
	}

	/**
	 * Returns "" when detached or when no value is stored. onCreateView treats "" as meaning there
	 * is no cache.
	 */
	private String getCacheList(String Key) {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return "";
		}
		SharedPreferences p = getActivity().getSharedPreferences(SHARE_KEY,
				Context.MODE_PRIVATE);
		String value = p.getString(Key, "");
		return value;
	}

	/**
	 * Set true in onResume and cleared by the first navigation, so repeated taps open at most one
	 * detail page until the fragment resumes again.
	 */
	private boolean allowToDetail;

	/**
	 * Outer articles open their outerUrl, titled with the article name and carrying the superState
	 * extras; other articles open pubPath under a fixed title. An outer article with a null
	 * outerUrl opens nothing, yet still clears allowToDetail, so further taps are ignored until
	 * the next onResume.
	 */
	public void gotoArticleDetail(ArticleBasicVo article) {
		// 防止多次跳转
		if (!allowToDetail) {
			return;
		}
		allowToDetail = false;

		if (article.isOuter()) {
			if (article.getOuterUrl() != null) {
				String userId = "";

				AccountsDbAdapter accDb = AccountsDbAdapter
						.getInstance(getActivity());
				UserModel userModel = accDb.getActiveProfile();
				if (userModel != null) {
					userId = userModel.getmUserid();
				}

				String cityCode = PrefsUtil.getString(getActivity(),
						"selected_city_code");

				// The click statistic is recorded before the activity starts, using an empty user
				// id when no profile is active.
				StatisticProxy.getInstance().onEvent(getActivity(), "m0101",
						cityCode,
						DeviceUtils.getAppVersionName(getActivity()), "clk_ser",
						article.getName(), "", userId);

				Intent go = new Intent(getActivity(), PluginActivity.class);
				go.putExtra("url", article.getOuterUrl());
				go.putExtra("title", article.getName());
				go.putExtra("is_micro_topic", true);
				go.putExtra("display_top_bar", false);
				go.putExtra("is_hide_collect", true);
				go.putExtra("serviceid", "");
				go.putExtra("shared_url",
						article.getPubPath());
				go.putExtra("shared_content",
						article.getSummary());
				go.putExtra("shared_title",
						article.getName());
				// The literal is on the left, so a null superState gives false instead of
				// throwing.
				go.putExtra("superState",
						"1".equals(article.superState));
				go.putExtra("serviceSuperUrl",
						article.serviceSuperUrl);
				// imgUrl may list several images separated by commas; only the first is passed on.
				// For example, "a.jpg,b.jpg" becomes "a.jpg".
				String imgUrl = article.getImgUrl();
				if (imgUrl != null) {
					go.putExtra("serviceSuperImage",
							imgUrl.split(",")[0]);
				}
				go.putExtra("serviceSuperNav",
						article.serviceSuperNav);
				go.putExtra("serviceSuperShareDes",
						article.serviceSuperShareDes);

				if (imgUrl != null) {
					go.putExtra("shared_image",
							imgUrl.split(",")[0]);
				}

				startActivity(go);

				Log.i("Voice", "To PluginActivity");
			}
		} else {
			String userId = "";
			AccountsDbAdapter accDb = AccountsDbAdapter
					.getInstance(getActivity());
			UserModel userModel = accDb.getActiveProfile();
			if (userModel != null) {
				userId = userModel.getmUserid();
			}
			String cityCode = PrefsUtil.getString(getActivity(),
					"selected_city_code");

			StatisticProxy.getInstance().onEvent(getActivity(), "m0101",
					cityCode, DeviceUtils.getAppVersionName(getActivity()),
					"clk_ser", article.getName(), "", userId);

			Log.d("Voice", "url = " + article.getPubPath());
			Log.d("Voice", "shared_url = " + article.getPubPath());

			Intent go = new Intent(getActivity(), PluginActivity.class);
			go.putExtra("url", article.getPubPath());
			go.putExtra("title", "资讯详情");
			go.putExtra("is_micro_topic", true);
			go.putExtra("display_top_bar", false);
			go.putExtra("is_hide_collect", true);
			go.putExtra("serviceid", "");
			go.putExtra("shared_url", article.getPubPath());
			go.putExtra("shared_content",
					article.getSummary());
			go.putExtra("shared_title", article.getName());
			// Non-outer articles always open with superState false and without the serviceSuper
			// extras.
			go.putExtra("superState", false);
			String imgUrl = article.getImgUrl();
			if (imgUrl != null) {
				go.putExtra("shared_image",
						imgUrl.split(",")[0]);
			}
			startActivity(go);
		}
	}

	/**
	 * Loads the cached first page into the adapter and sets plainSize. plainArticleIndex is left
	 * alone, so a load-more after a cache-only display starts from whatever offset is current.
	 */
	private void initDataFromStorage() {

		boolean plainLoad = false;
		List<ArticleBasicVo> lists = restoreVoiceInfoList(PLAIN_LIST_KEY);
		if (lists != null) {
			voiceInformationListAdapter.setArticles(lists);
			plainSize = lists.size();
			plainLoad = true;
		}

		// 刷新数据
		if (plainLoad) {
			voiceInformationListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 请求加载头条和普通数据
	 */
	public void makeRefreshRequest() {
		// When detached, it only stops the indicator, since both the request and the cache read
		// need the activity.
		if (getActivity() == null) {
			pullToRefreshListView.onRefreshComplete();
			return;
		}

		// 检查本地数据
		checkVoiceInfoCache();

		// 检查网络
		boolean isNetworkAvailable = isNetwrokAvaiable();
		if (isNetworkAvailable) {
			updateTime = System.currentTimeMillis();
			makePlainArticleRquest(PLAIN_PAGE_SIZE);

		} else {

			// When offline, the indicator is stopped at once and the cached list is shown in its
			// place.
			pullToRefreshListView.onRefreshComplete();

			// 读取缓存数据
			initDataFromStorage();
		}
	}

	/**
	 * 请求加载头条和普通数据
	 */
	public void refreshRequest() {
		// 检查网络
		AppContext currentApp = (AppContext) getActivity()
				.getApplicationContext();
		boolean isNetworkAvailable = currentApp.getNetworkAvailable();

		if (!isNetworkAvailable) {
			no_more_data_panel.setVisibility(View.VISIBLE);
			no_more_data_img.setImageResource(ResourceHelper.from(mContext)
					.getDrawableId("no_network_icon"));
			no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");

		} else {

			pullToRefreshListView.setVisibility(View.INVISIBLE);
			pageLoading.setVisibility(View.VISIBLE);
			if (mCircleView != null) {
				mCircleView.startAnimation();
			}
			if (voiceInformationListAdapter != null) {
				voiceInformationListAdapter.setArticles(null);
				voiceInformationListAdapter.notifyDataSetChanged();
			}
			updateTime = System.currentTimeMillis();
			makePlainArticleRquest(PLAIN_PAGE_SIZE);

		}
	}

	/**
	 * Packs the result into a handler message: msgId becomes what, obj carries the article list or
	 * null, and the Bundle holds "isSuccess".
	 */
	private void sendResultMessage(int msgId, boolean success, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.obj = obj;
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", success);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * A null or empty body is left out of the Bundle, so the handler reads null for "body".
	 */
	private void sendResultMessage(int msgId, boolean success, Object obj,
			String body) {
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.obj = obj;
		Bundle data = new Bundle();
		data.putBoolean("isSuccess", success);
		if (body != null && !"".equals(body)) {
			data.putString("body", body);
		}

		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * 普通文章列表请求
	 */
	private boolean isPlainResponseOk = false;

	private void makePlainArticleRquest(final int pageSize) {

		isPlainResponseOk = false;

		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		// The offset is reset before the argument list is built, so the request always asks for
		// the first page starting at "0".
		plainArticleIndex = 0;

		voiceInformationAgent.fetchTopArticles(new BaseAgent.ObjectCallback() {

			@Override
			public void onObjectReceived(int statusCode, JSONObject obj) {
				// Success requires HTTP 200 and a head rtnCode of "000000". A non-empty list
				// travels with its body so the handler can cache it. An empty or null list still
				// counts as success, while a parse exception counts as failure.
				if (statusCode == 200 && obj != null) {
					JSONObject headObj = obj.optJSONObject("head");
					String rtnCode = headObj.optString("rtnCode");
					if (rtnCode.equalsIgnoreCase("000000")) {
						String body = obj.optString("body");
						List<ArticleBasicVo> results = null;
						try {
							results = gson.fromJson(body,
									(new TypeToken<List<ArticleBasicVo>>() {
									}).getType());
							if (results != null) {
								if (results.size() > 0) {
									sendResultMessage(UPDATE_PLAIN_MSG, true,
											results, body);
								} else {
									sendResultMessage(UPDATE_PLAIN_MSG, true,
											results);
								}
							} else {
								sendResultMessage(UPDATE_PLAIN_MSG, true, null);
							}

						} catch (Exception e) {
							sendResultMessage(UPDATE_PLAIN_MSG, false, null);
							e.printStackTrace();
						}
					} else {
						sendResultMessage(UPDATE_PLAIN_MSG, false, null);
					}
				} else {
					sendResultMessage(UPDATE_PLAIN_MSG, false, null);
				}
			}
		}, "_notice", "0", plainArticleIndex + "", pageSize
				+ "", cityCode, "1");
	}

	/**
	 * 普通文章列表请求
	 */
	private void makeMorePlainArticleRquest(final int pageSize) {

		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");

		voiceInformationAgent.fetchTopArticles(new BaseAgent.ObjectCallback() {

			@Override
			public void onObjectReceived(int statusCode, JSONObject obj) {
				if (statusCode == 200 && obj != null) {
					JSONObject headObj = obj.optJSONObject("head");
					String rtnCode = headObj.optString("rtnCode");
					if (rtnCode.equalsIgnoreCase("000000")) {
						String body = obj.optString("body");
						System.out.println("mybody:" + body);
						List<ArticleBasicVo> results = null;
						try {
							results = gson.fromJson(body,
									(new TypeToken<List<ArticleBasicVo>>() {
									}).getType());
							if (results != null) {
								sendResultMessage(UPDATE_PLAIN_APPEND_MSG, true, results);
							} else {

								sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
							}

						} catch (Exception e) {
							sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
							e.printStackTrace();
						}
					} else {
						sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
					}
				} else {
					sendResultMessage(UPDATE_PLAIN_APPEND_MSG, false, null);
				}
			}
		}, "_notice", "0", plainArticleIndex + "", pageSize + "",
				cityCode, "1");
	}

	/**
	 * Strips dividers and fading edges, wires the pull, click and pull-event listeners, then
	 * attaches a new adapter. It returns the pull-to-refresh view itself.
	 */
	private View initPullToRefreshListView() {

		View view = null;

		ListView listView = pullToRefreshListView.getRefreshableView();

		listView.setDivider(null);
		listView.setFadingEdgeLength(0);

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The refresh is posted to the UI thread because it touches views and the
						// adapter.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								makeRefreshRequest();
							}
						});

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When offline, the indicator is stopped straight away, otherwise the
						// pull-up spinner would keep running with no request to end it.
						if (DeviceUtils.isNetworkAvailable(getActivity())) {
							makeMorePlainArticleRquest(PLAIN_PAGE_SIZE);
						} else {
							DialogUtil.showToast(getActivity(), "网络不可用");
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is taken from the parent's own adapter so positions line up with any
				// extra rows the list may add. The instanceof check passes only article rows.
				Object item = parent.getAdapter().getItem(position);
				if (item != null && item instanceof ArticleBasicVo) {
					selectedItem = (ArticleBasicVo) item;
					gotoArticleDetail(selectedItem);
				}

			}
		});

		pullToRefreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

					@Override
					public void onPullEvent(
							PullToRefreshBase<ListView> refreshView,
							PullToRefreshBase.State state,
							PullToRefreshBase.Mode direction) {
						// The label is refreshed only while pulling down from the top, and only
						// once a refresh has set updateTime.
						if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {

							if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
								if (updateTime != 0) {
									Date curDate = new Date();

									Date updateDate = new Date(updateTime);
									// Minutes are rounded to the nearest whole minute. For
									// example, 89 s gives 1.48 + 0.5, truncated to 1, which shows
									// "1分钟前". 29 s gives 0.98, truncated to 0, which shows "刚刚".
									long mins = ((long) ((curDate.getTime() - updateTime)
											/ 1000.0 / 60 + 0.5));
									if (mins < 1) {// 刚刚
										refreshView
												.getLoadingLayoutProxy(true, false)
												.setLastUpdatedLabel(
														"上次更新:"
																+ "刚刚");
									} else if (mins < 60) {// x分钟
										refreshView
												.getLoadingLayoutProxy(true, false)
												.setLastUpdatedLabel(
														"上次更新:"
																+ mins
																+ "分钟前");
									} else if (mins < 60 * 24) {
										// From 60 to 1439 minutes, a matching day of the month
										// shows the time as HH:mm; otherwise the label reads
										// "yesterday".
										if (updateDate.getDate() == curDate
												.getDate()) {
											refreshView
													.getLoadingLayoutProxy(true, false)
													.setLastUpdatedLabel(
															"上次更新:"
																	+ DateUtils
																			.formatDate(
																					updateDate,
																					"HH:mm"));
										} else {
											refreshView
													.getLoadingLayoutProxy(true, false)
													.setLastUpdatedLabel(
															"上次更新:"
																	+ "昨天");
										}
									} else {
										// At 24 hours or more, the date is shown as MM-dd within
										// the same year and as yyyy-MM-dd across years.
										if (updateDate.getYear() == curDate
												.getYear()) {
											refreshView
													.getLoadingLayoutProxy(true, false)
													.setLastUpdatedLabel(
															"上次更新:"
																	+ DateUtils
																			.formatDate(
																					updateDate,
																					"MM-dd"));
										} else {
											refreshView.getLoadingLayoutProxy(true, false)
													.setLastUpdatedLabel(
															"上次更新:"
																	+ DateUtils
																			.formatDate(
																					updateDate,
																					"yyyy-MM-dd"));
										}
									}
								}
							}
						}

					}
				});

		setupPullToRefreshViewAdapter();

		view = pullToRefreshListView;

		return view;
	}

	/**
	 * Builds a new adapter with the current screenWidth and attaches it, replacing any earlier
	 * one. screenWidth must therefore be set before this runs.
	 */
	void setupPullToRefreshViewAdapter() {
		voiceInformationListAdapter = new ArticleListAdapter3(getActivity(),
				this, screenWidth);
		pullToRefreshListView.setAdapter(voiceInformationListAdapter);
	}

	public void refreshData() {
		
		setupPullToRefreshViewAdapter();
		Log.i("Voice", "refreshData called!");
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (LOOPING_TEST) {
			dataSource = new ArrayList<ArticleBasicVo>();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
		}

		Log.i("Voice", "VoiceInformation onCreate");

		// On first creation, the layout is inflated and each view is found by its resource name
		// through ResourceHelper.
		if (flContent == null) {

			flContent = (LinearLayout) inflater.inflate(ResourceHelper
					.from(mContext).getLayoutId("noticelist_layout"),
					container, false);

			dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			pullToRefreshListView = (PullToRefreshListView) flContent
					.findViewById(ResourceHelper.from(mContext).getViewId(
							"pull_refresh_question_list"));

			pageLoading = (LinearLayout) flContent.findViewById(ResourceHelper
					.from(mContext).getViewId("whole_page_loading"));
			// The spinner is created in code and added to the full-page loading container, filling
			// it.
			FrameLayout.LayoutParams loadingViewLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			mCircleView = new CircleView(mContext, ResourceHelper.from(
					mContext).getDrawableId(AppConfig.refreshIconKey));
			mCircleView.setLayoutParams(loadingViewLayoutParams);
			pageLoading.addView(mCircleView);

			no_more_data_panel = (LinearLayout) flContent
					.findViewById(ResourceHelper
							.from(mContext).getViewId("no_more_data_panel"));
			no_more_data_img = (ImageView) flContent.findViewById(ResourceHelper
					.from(mContext).getViewId("no_more_data_img"));
			no_more_data_tv = (TextView) flContent.findViewById(ResourceHelper
					.from(mContext).getViewId("no_more_data_tv"));
			// Set before initPullToRefreshListView, because the adapter it creates is given this
			// width.
			screenWidth = dm.widthPixels;

			tvTitle = (TextView) flContent.findViewById(ResourceHelper
					.from(mContext).getViewId("tv_toptitle"));
			tvTitle.setText("市民头条");

			btn_topleft = (NumButton) flContent.findViewById(ResourceHelper
					.from(mContext).getViewId("btn_topleft"));
			btn_topleft.setText("");
			btn_topleft.setBackgroundResource(ResourceHelper.from(mContext)
					.getDrawableId("btn_back"));

			btn_topright = (NumButton) flContent.findViewById(ResourceHelper
					.from(mContext).getViewId("btn_topright"));
			btn_topright.setVisibility(View.INVISIBLE);

			btn_topleft.setOnClickListener(this);
			initPullToRefreshListView();

		} else {
			// The kept layout is detached from its old parent, because a view cannot be added to a
			// second parent. A new adapter is then attached.
			ViewGroup parent = (ViewGroup) flContent.getParent();
			if (parent != null) {
				parent.removeView(flContent);
			}
			refreshData();
		
		}
		// Without a cache, the loader shows when online and the no-network panel shows when
		// offline; with a cache, neither panel is changed here.
		String plainCache = getCacheList(PLAIN_LIST_KEY);
		AppContext currentApp = (AppContext) getActivity()
				.getApplicationContext();
		boolean isNetworkAvailable = currentApp.getNetworkAvailable();
		if(plainCache.isEmpty()){
			if (isNetworkAvailable) {
				no_more_data_panel.setVisibility(View.INVISIBLE);
			    pageLoading.setVisibility(View.VISIBLE);
			    if (mCircleView != null) {
				mCircleView.startAnimation();
				}
			}else {
				no_more_data_panel.setVisibility(View.VISIBLE);
				no_more_data_img.setImageResource(ResourceHelper.from(mContext)
						.getDrawableId("no_network_icon"));
				no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");
			}
		}
		
		// Cached articles, if any, are shown before the delayed network refresh arrives.
		initDataFromStorage();
		
		// The empty-panel views act as a retry button only when the network was available at
		// creation.
		if (isNetworkAvailable) {
			no_more_data_panel.setOnClickListener(this);
			no_more_data_img.setOnClickListener(this);
			no_more_data_tv.setOnClickListener(this);
		}

		
		//首次进入 加载缓存数据后3秒刷新
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				makeRefreshRequest();
			}
		}, 3000);

		return flContent;
	}

	@Override
	public String getUmsAgentPageName() {
		return null;
	}

	@Override
	protected void findView() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	public void onClick(View v) {
		// The back button pops the fragment back stack; any other registered view (the empty-panel
		// parts) retries the load.
		if (v == btn_topleft) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			AppContext currentApp = (AppContext) getActivity()
					.getApplicationContext();
			boolean isNetworkAvailable = currentApp.getNetworkAvailable();
			if (!isNetworkAvailable) {
				no_more_data_panel.setVisibility(View.VISIBLE);
				no_more_data_img.setImageResource(ResourceHelper
						.from(mContext).getDrawableId("no_network_icon"));
				no_more_data_tv.setText("网络都没有，还让我怎么相信爱情~");

				// When offline, their listeners are removed, so taps do nothing until onCreateView
				// registers them again.
				no_more_data_panel.setOnClickListener(null);
				no_more_data_img.setOnClickListener(null);
				no_more_data_tv.setOnClickListener(null);
			} else {
				// The loader container is looked up again if the field is null, then shown before
				// the refresh starts.
				if (pageLoading == null) {
					pageLoading = (LinearLayout) flContent
							.findViewById(ResourceHelper
									.from(mContext)
									.getViewId(
											"whole_page_loading"));
				}
				pageLoading.setVisibility(View.VISIBLE);
				if (mCircleView != null) {
					mCircleView.startAnimation();
				}
				makeRefreshRequest();
			}
		}
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Voice", "VoiceInformation onResume");
		if (getActivity() == null) {
			return;
		}
		// Re-enables detail navigation and records a page view stamped with the current time.
		allowToDetail = true;
		String userId = "";
		AccountsDbAdapter accDb = AccountsDbAdapter.getInstance(getActivity());
		UserModel userModel = accDb.getActiveProfile();
		if (userModel != null) {
			userId = userModel.getmUserid();
		}
		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");

		Long exitBtnClickTime = System.currentTimeMillis();

		StatisticProxy.getInstance().onPageViews(getActivity(), "m0101",
				cityCode, DeviceUtils.getAppVersionName(getActivity()), "",
				userId, "我的声音_资讯", "VoiceInformationFragment",
				exitBtnClickTime);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * carouseSize and recommentSize are not changed anywhere in this class, so only plainSize
	 * decides checkNoData.
	 */
	private int carouseSize = 0, recommentSize = 0, plainSize = 0;

	/**
	 * With no articles, the empty panel replaces the list. Its image and text change only when
	 * both flags are true; otherwise it keeps what was set before, such as the no-network message.
	 */
	private void checkNoData() {
		if (carouseSize == 0 && recommentSize == 0 && plainSize == 0) {
			no_more_data_panel.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.INVISIBLE);
			if (recommand && plain) {
				no_more_data_img.setImageResource(ResourceHelper.from(mContext)
						.getDrawableId("no_voice_data"));
				no_more_data_img.setClickable(false);
				no_more_data_panel.setClickable(false);
				no_more_data_tv.setText("别着急，小编正在努力码字");
			}
		} else {
			no_more_data_panel.setVisibility(View.INVISIBLE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

		// Records the bounds from the latest layout pass. For example, left 0 and right 720 give a
		// width of 720.
		parent_width = right - left;
		parent_height = bottom - top;

	}

	private int parent_width;

	public int getParentWidth() {
		return parent_width;
	}

	private int parent_height;

	public int getParentHeight() {
		return parent_height;
	}


}
