/*
 * Runs the service search page. The search button, the keyboard's search action, a history row and
 * the end of voice input all lead to search. search records the word, saves the history as JSON
 * through PrefsUtil and calls ServiceProxy.searchServices. The request's callbacks post to
 * mHandler, which rebuilds the result area in showResults. The static isVoiceSearch is set just
 * before each search and cleared once results or the no-result view are shown, so
 * ServiceResultView can tell how the current search began.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.model.ServiceInfo;
import com.zalneno.smw.model.ServiceListResponse;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.adapter.SearchHistoryAdapter;
import com.zalneno.smw.ui.widget.ServiceResultView;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.zalneno.smw.utils.SpeechResultParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务搜索：输入关键字（或语音输入）后用 ServiceProxy.searchServices 搜索，结果分“服务”和
 * “服务体验报告”两组由 ServiceResultView 显示；搜索过的关键字记在 search_history 中，
 * 没有输入时列出。从语音图标进入（hint 为 null）时打开页面就开始语音输入。
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Preferences key for the history, stored as a JSON array of strings with the newest word
	 * first.
	 */
	private static final String HISTORY_KEY = "search_history";
	private static final int SEARCH_DONE = 1;
	private static final int SEARCH_FAILED = 2;

	/** 本次搜索来自语音输入；ServiceResultView 在只有一个结果时直接打开它 */
	public static boolean isVoiceSearch = false;

	/**
	 * True only when the fragment is built with a null hint; findView uses it once.
	 */
	private boolean startWithVoice;

	View root;
	EditText searchEdit;
	View voiceButton;
	TextView searchButton;
	View historyPanel;
	ListView historyListView;
	TextView clearHistoryView;
	LinearLayout resultLayout;
	View noResultView;

	SearchHistoryAdapter historyAdapter;
	List<String> history;
	String keyword;
	private final Gson gson = new Gson();

	/**
	 * Both search outcomes end in showResults; a failure arrives as a null body.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_DONE:
				showResults((String) msg.obj);
				break;
			case SEARCH_FAILED:
				showResults(null);
				break;
			}
		}
	};

	public SearchFragment() {
		this("");
	}

	public SearchFragment(String hint) {
		startWithVoice = hint == null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("search_fragment"), container, false);
		return root;
	}

	@Override
	protected void findView() {
		ResourceHelper res = ResourceHelper.getInstance(mContext);
		searchEdit = (EditText) root.findViewById(res.getViewId("et_search"));
		voiceButton = root.findViewById(res.getViewId("iv_voice"));
		searchButton = (TextView) root.findViewById(res.getViewId("tv_search"));
		historyPanel = root.findViewById(res.getViewId("ll_history"));
		historyListView = (ListView) root.findViewById(res.getViewId("lv_history"));
		clearHistoryView = (TextView) root.findViewById(res.getViewId("tv_clear_history"));
		resultLayout = (LinearLayout) root.findViewById(res.getViewId("ll_result"));
		noResultView = root.findViewById(res.getViewId("search_no_result"));

		history = loadHistory();
		historyAdapter = new SearchHistoryAdapter(mContext, false);
		historyAdapter.setHistory(history);
		historyListView.setAdapter(historyAdapter);
		showHistory();

		if (startWithVoice) {
			// Cleared before the recognizer opens, so voice input starts by itself at most once
			// per fragment instance.
			startWithVoice = false;
			startVoiceInput();
		}
	}

	@Override
	protected void setListener() {
		root.findViewById(ResourceHelper.getInstance(mContext).getViewId("iv_left_button")).setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearHistoryView.setOnClickListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a search; other editor actions fall
				// through to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isVoiceSearch = false;
					search(searchEdit.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter was given this same list, so position picks the word the row shows.
				String word = history.get(position);
				searchEdit.setText(word);
				isVoiceSearch = false;
				search(word);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			isVoiceSearch = false;
			search(searchEdit.getText().toString().trim());
		} else if (v == voiceButton) {
			startVoiceInput();
		} else if (v == clearHistoryView) {
			// Empties the list in place so the adapter, which holds the same list, sees the
			// change, and removes the saved preference.
			history.clear();
			PrefsUtil.remove(mContext, HISTORY_KEY);
			historyAdapter.notifyDataSetChanged();
			showHistory();
		} else {
			// The only other view that uses this listener is the left top-bar button, which pops
			// the page.
			popBack();
		}
	}

	/**
	 * 搜索关键字：记入历史（最近的在前，不重复），再请求搜索接口。空关键字不搜索。
	 */
	void search(String word) {
		if (TextUtils.isEmpty(word)) {
			return;
		}
		keyword = word;
		// Removing before inserting keeps each word once: history [b, a, c] searched for a becomes
		// [a, b, c].
		history.remove(word);
		history.add(0, word);
		// Saved before the request, so the word stays in the history even when the search fails.
		PrefsUtil.put(mContext, HISTORY_KEY, gson.toJson(history));
		historyAdapter.notifyDataSetChanged();
		historyPanel.setVisibility(View.GONE);

		String ticket = PrefsUtil.getString(mContext, "current_access_ticket");
		String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
		// The ticket and the city are read from preferences on each search, and "1" is passed
		// unchanged as the fourth argument.
		ServiceProxy.getInstance(mContext).searchServices(ticket, word, cityCode, "1", new ServiceProxy.ServiceCallback() {
			@Override
			public void onSuccess(String responseStr) {
				mHandler.obtainMessage(SEARCH_DONE, responseStr).sendToTarget();
			}

			@Override
			public void onError(int errorCode) {
				// The error code is dropped; the page shows the same no-result view as for an
				// empty reply.
				mHandler.obtainMessage(SEARCH_FAILED, errorCode, 0).sendToTarget();
			}
		});
	}

	/**
	 * 结果是服务数组；带 ugcUrl 的是服务体验报告，其余是服务。两组都没有时显示无结果。
	 */
	private void showResults(String body) {
		// Results that arrive after the fragment has left its activity are ignored.
		if (getActivity() == null) {
			return;
		}
		resultLayout.removeAllViews();
		List<ServiceInfo> services = new ArrayList<ServiceInfo>();
		List<ServiceInfo> reports = new ArrayList<ServiceInfo>();
		if (!TextUtils.isEmpty(body)) {
			List<ServiceInfo> all = null;
			try {
				// The reply is a bare JSON array. Wrapping it as {"body": ...} lets Gson fill
				// ServiceListResponse's body list: [{...}] becomes {"body":[{...}]}.
				all = gson.fromJson("{\"body\":" + body + "}", ServiceListResponse.class).getBody();
			} catch (JsonParseException e) {
				// 返回内容不是服务数组时按无结果处理
			}
			if (all != null) {
				for (ServiceInfo info : all) {
					if (info == null) {
						continue;
					}
					if (TextUtils.isEmpty(info.ugcUrl)) {
						services.add(info);
					} else {
						reports.add(info);
					}
				}
			}
		}
		// A parse failure, an empty array and an array of only null entries all end here.
		if (services.isEmpty() && reports.isEmpty()) {
			noResultView.setVisibility(View.VISIBLE);
			// Cleared on this path too, so a voice search with no results does not mark the next
			// typed search as voice.
			isVoiceSearch = false;
			return;
		}
		noResultView.setVisibility(View.GONE);
		if (!services.isEmpty()) {
			// Group 1 holds services and group 2 experience reports; both views get page tag m0510
			// and the current keyword.
			ServiceResultView serviceView = new ServiceResultView(getActivity(), "m0510", 1, keyword);
			resultLayout.addView(serviceView.getView());
			serviceView.showServices(services);
		}
		if (!reports.isEmpty()) {
			ServiceResultView reportView = new ServiceResultView(getActivity(), "m0510", 2, keyword);
			resultLayout.addView(reportView.getView());
			reportView.showServices(reports);
		}
		isVoiceSearch = false;
	}

	private void showHistory() {
		historyPanel.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private List<String> loadHistory() {
		String json = PrefsUtil.getString(mContext, HISTORY_KEY);
		List<String> list = null;
		if (!TextUtils.isEmpty(json)) {
			// TypeToken keeps the List<String> element type, which erasure would otherwise lose.
			list = gson.fromJson(json, new TypeToken<List<String>>() { }.getType());
		}
		// A missing key or a JSON null gives a new empty list, so history is never null.
		return list != null ? list : new ArrayList<String>();
	}

	/**
	 * 讯飞语音输入：识别完成后把文字填入搜索框并按语音搜索。
	 */
	private void startVoiceInput() {
		// Gathers the recognizer's partial results across the onResult calls of this one dialog.
		final StringBuilder text = new StringBuilder();
		InitListener initListener = new InitListener() {
			@Override
			public void onInit(int errorCode) {
				// 非0表示语音引擎初始化失败
				if (errorCode != 0 && mContext != null) {
					DialogUtil.showToast(mContext, "语音输入暂不可用");
				}
			}
		};
		RecognizerDialog dialog = new RecognizerDialog(getActivity(), initListener);
		dialog.setListener(new RecognizerDialogListener() {
			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				// Each chunk is parsed to plain text and appended, and only the chunk marked
				// isLast starts the search.
				text.append(SpeechResultParser.parse(result.getResultString()));
				// No search starts once the fragment has left its activity.
				if (isLast && getActivity() != null) {
					String word = text.toString().trim();
					searchEdit.setText(word);
					// Set before search is called, so the flag is already in place when
					// showResults builds the result views.
					isVoiceSearch = true;
					search(word);
				}
			}

			@Override
			public void onError(SpeechError error) {
				// A recognition error starts no search and only clears the flag.
				isVoiceSearch = false;
			}
		});
		dialog.show();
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
