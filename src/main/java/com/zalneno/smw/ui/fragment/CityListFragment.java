/*
 * Lets the user pick a service city from a database-backed, alphabetically indexed list, with two
 * list headers above it: the located city and a grid of recommended cities. A CursorLoader
 * configured by the adapter feeds the list. Each load also rebuilds the recommended list from rows
 * with a positive level. Every selection path saves the city code and name to preferences, clears
 * VoicePublicFragment data, requests area data, sets one push tag, toasts, notifies the handler
 * passed to setHandler with message 28 and pops the back stack. Re-locating goes through mHandler:
 * a start message shows a progress dialog and schedules an end message that reads the located city
 * from AppContext.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.activity.SplashActivity;
import com.zalneno.smw.ui.adapter.CityListAdapter;
import com.zalneno.smw.ui.widget.AlphabetScrollBar;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.CityGridView;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.CityDataCache;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CityListFragment extends BaseFragment implements LoaderCallbacks<Cursor>, OnPageChangeListener, OnClickListener, OnItemClickListener,
		AlphabetScrollBar.AlphabetTouchListener{
	public TextView tvTitle;
	/**
	 * Top bar buttons looked up in findView; the left one closes the fragment only when the host
	 * is MainActivity.
	 */
	public NumButton  btn_topright, btn_topleft;
	/**
	 * Text view in the location header. It is created in addListviewHeaderOrFooter and later
	 * updated by the MSG_END_LOCATION handler.
	 */
	public TextView location_name;
	
	private Context mContext;
	private ListView mListView;
	private View mView;
	private LinearLayout mNoContactsLayout;
	private RelativeLayout mDisplayContactLayout;
	private CityListAdapter mAdapter;
	private AlphabetScrollBar mAlphabetScrollBar;
	
	/** 推荐城市 */
	private View recommCityView;
	/**
	 * Recommended cities kept in ascending level order by setRecommendCitys, cleared on each load
	 * and rendered by refreshRecommendTab.
	 */
	private List<CityListModel> recommendcitylist = new ArrayList<CityListModel>();
	/***********************常量 **************************/
	/**用户上传联系人中*/
	public static final int UPLOADING = 0;
	/**通讯录没有手机用户*/
	public static final int NO_CONTACTS_LOCAL =1;
	/**云端没有手机用户*/
	public static final int NO_CONTACTS_SERVER =2;
	/**找到手机用户*/
	public static final int FOUND_CONTACTS =3;
	/**获取联系人失败*/
	public static final int FOUND_CONTACT_ERROR =4;
	/** 已经有了*/
	public static final int HAVE_FRIEND =6;
	/**更新未接受的好友申请提醒*/
	public static final int UPDATE_UNREAD_FRIEND = 7;
	/**显示联系人列表*/
	public static final int DISPLAY_CONTACTS = 8;
	/**没有联系人*/
	public static final int NO_CONTACTS = 9;
	/**提交请求成功*/
	public static final int MSG_SEND_REQUEST_SUCCESS = 10;
	/**提交请求失败*/
	public static final int MSG_SEND_REQUEST_FAIL = 11;
	/**开始定位*/
	public static final int MSG_START_LOCATION = 12;
	/**结束定位*/
	public static final int MSG_END_LOCATION = 13;
	 
	/**判断是否是searching状态*/
	public boolean searching = false;
	/**
	 * Never read in this class.
	 */
	private boolean fromMainActivity = false;
	/**
	 * Most recent single-button dialog. The dialog's own button dismisses it through this field,
	 * so opening a new dialog replaces the reference.
	 */
	private Dialog gdialog;
	/**
	 * Optional handler supplied by the host; it receives message 28 after every successful city
	 * selection.
	 */
	private Handler sHandler;
	
	public void setHandler(Handler handler) {
		sHandler = handler;
	}
	
	/**
	 * Runs on the thread that created the fragment. It drives the progress dialog and the timed
	 * relocation flow; the other contact-related codes only hide the dialog or toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPLOADING:
					showProgressDialog();
					break;

				case NO_CONTACTS_LOCAL:
				case NO_CONTACTS_SERVER:
					hideProgressDialog();
					DialogUtil.showToast(getActivity(), "用户不存在");
					break;

				case FOUND_CONTACTS:
					hideProgressDialog();
					break;
				case FOUND_CONTACT_ERROR:
					hideProgressDialog();
					DialogUtil.showToast(getActivity(), "错误，请稍后再试！");
					break;
				case HAVE_FRIEND:
					hideProgressDialog();
					break;

				//开始定位
				case MSG_START_LOCATION:
					//提示正在定位
					showProgressDialog();
					// No callback marks when location finishes, so the result is read from
					// AppContext a fixed 2000 ms after the request; onDestroy removes this pending
					// message.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_END_LOCATION), 2000);
					break;
				//结束定位
				case MSG_END_LOCATION:
					//结束提示
					hideProgressDialog();
					//获取定位信息
					String locationCity = ((AppContext)getActivity().getApplicationContext()).locationCity;
					// The empty check guards the substring below. For example, a name of length 3
					// is shown as its first 2 characters, while an empty name would make
					// substring(0, -1) throw.
					if(locationCity != null && !locationCity.isEmpty()) {
						location_name.setText(locationCity.substring(0, locationCity.length() - 1));
						if(locationCity != null && !locationCity.isEmpty()){
							CityListModel locationModel = CityListDbAdapter.getInstance(getActivity()).getCityById(locationCity.substring(0, locationCity.length() - 1));
							// Taken together this means: the city exists in the database and its
							// open state is not "2".
							if(locationModel != null && (locationModel == null || !"2".equals(locationModel.getOpenState()))) {
								location_name.setOnClickListener(new OnClickListener(){
									@Override
									public void onClick(View v){
										// The city is looked up again when tapped rather than
										// reusing the model found above.
										CityListModel locationModel = CityListDbAdapter.getInstance(getActivity()).getCityById(locationCity.substring(0, locationCity.length() - 1));
										String cityCode = locationModel.getCityCode();
										String cityName = locationModel.getCityName();
										PrefsUtil.put(mContext, "selected_city_code", cityCode);
										PrefsUtil.put(mContext, "selected_city_name", cityName);
										VoicePublicFragment.clearData(mContext);
										CityDataCache.getAreas(cityCode,null);
										Tag[] tags = new Tag[1];
										if(ServerConfig.environment==ServerConfig.PROTYPE.INTEGRATION){
											Tag tag = new Tag();
											tag.setName("111111");
											tags[0] = tag;
											PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
										}else{
											Tag tag = new Tag();
											tag.setName(cityCode);
											tags[0] = tag;
											PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
										}
										
										DialogUtil.showToast(getActivity(), "您选择的城市是" + cityName);
										if(sHandler != null){
											// Message 28 tells the host that the selected city
											// changed.
											sHandler.obtainMessage(28).sendToTarget();
										}
										
										// Closing the fragment is the last step, after preferences
										// and the push tag are updated.
										getActivity().getSupportFragmentManager().popBackStack();
									}
								});
							}else{
								// Removes any earlier click handler so a city that is not open
								// can't be selected from the header.
								location_name.setOnClickListener(null);
								gdialog = DialogUtil.showSingleButtonDialog(getActivity(), "", "您的定位城市" + locationCity + "尚未开通市民服务，请选择其他城市信息", new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(null != gdialog){
											gdialog.dismiss();
										}
									}
								});
								location_name.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColor("location_city_gray_color")));
							}
						}
					} else {
						DialogUtil.showToast(getActivity(), "定位失败,请稍后再试");
					}
					break;
			}
		}

	};
	
	private ProgressDialog pd;

	/**
	 * The single ProgressDialog is created lazily and reused. The layout is set after show()
	 * because ProgressDialog builds its default content when first shown, which would replace a
	 * layout set earlier.
	 */
	private void showProgressDialog() {
		if (pd == null) {
			pd = new ProgressDialog(getActivity());
		}
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		pd.setContentView(ResourceHelper.getInstance(mContext).getLayout("progress"));
	}

	private void hideProgressDialog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	private CityListDbAdapter mCityListDbAdapter;

	/**
	 * Inflates the layout and wires the alphabet bar, list, headers and adapter before starting
	 * loader 0. The headers must be added before setAdapter, and the adapter must exist before
	 * initLoader so onCreateLoader can configure the loader.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mCityListDbAdapter = CityListDbAdapter.getInstance(getActivity());
		mView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("city_list_fragment"), container, false);
		
		mAlphabetScrollBar = (AlphabetScrollBar) mView.findViewById(ResourceHelper.getInstance(mContext).getId("alphabet_scroll_bar"));
		if (mAlphabetScrollBar != null) {
			mAlphabetScrollBar.setListener(this);
		}
		
		mAdapter = createListAdapter();
		mListView = (ListView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("friends_list"));
		if (mListView == null) {
			// Fails fast when the inflated layout lacks the list, since the rest of the fragment
			// depends on it.
			throw new RuntimeException("Your content must have a ListView whose id attribute is 'ResUtil.getResofR(mContext).getId(\"friends_list\")'");
		}

		mListView.setOnItemClickListener(this);
		addListviewHeaderOrFooter(inflater, mListView);
		mListView.setAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
		// Only when no city has been chosen yet, warns if the located city (minus its last
		// character) is not in the city database.
		if(PrefsUtil.getString(getActivity(), "selected_city_code").isEmpty()){
			String locationCity = ((AppContext) getActivity().getApplicationContext()).locationCity;
			if(locationCity != null && !locationCity.isEmpty()) {
				CityListModel locationModel = CityListDbAdapter.getInstance(getActivity()).getCityById(locationCity.substring(0, locationCity.length() - 1));
				if(locationModel == null){
					gdialog = DialogUtil.showSingleButtonDialog(getActivity(), "", "您的定位城市" + locationCity + "尚未开通市民服务，请选择其他城市信息", new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(null != gdialog){
								gdialog.dismiss();
							}
						}
					});
				}
			}
		}
		return mView;
	}

	/**
	 * 用于显示dialog
	 * 
	 * @param title
	 * @param msg
	 */
	protected void displayDialog(String title, String msg) {
		// An empty title leaves the dialog untitled; a null title would throw on isEmpty().
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(msg);
		if (!title.isEmpty()) {
			builder.setTitle(title);
		}
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * 判断是否开启了定位服务（GPS或网络定位）
	 */
	public static final boolean isOpenLocation(final Context context) {
		// Returns true when either the GPS or the network provider is enabled.
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locationManager.isProviderEnabled("gps");
		boolean networkEnabled = locationManager.isProviderEnabled("network");
		return (gpsEnabled || networkEnabled);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending end-of-location message so the handler does not touch a destroyed
		// fragment's activity.
		mHandler.removeMessages(MSG_END_LOCATION);
		try {
			// Detaching the adapter is wrapped so a missing list view cannot fail destruction.
			mListView.setAdapter(null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	protected void findView() {
		mDisplayContactLayout = (RelativeLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("display_contact_panel"));
		mNoContactsLayout = (LinearLayout) mView.findViewById(ResourceHelper.getInstance(mContext).getId("no_contact_layout"));
		mNoContactsLayout.setVisibility(View.GONE);

		tvTitle = (TextView) mView.findViewById(ResourceHelper.getInstance(mContext).getId("tv_toptitle"));
		tvTitle.setText("选择城市");

		btn_topleft = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
		/*若是SplashActivity跳转，左上角就不显示按钮*/
		if(getActivity() instanceof SplashActivity){
			btn_topleft.setText("");
			btn_topleft.setVisibility(View.GONE);
		}else{
			btn_topleft.setText("");
			btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawable("close_dark_icon"));
			btn_topleft.setVisibility(View.VISIBLE);
		}

		btn_topright = (NumButton) mView.findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
		btn_topright.setVisibility(View.GONE);

	}

	@Override
	protected void setListener() {
		// The click listener is wired only under MainActivity, so under other hosts the visible
		// close button does nothing.
		if (getActivity() instanceof MainActivity) {
			btn_topleft.setOnClickListener(this);
		}
	}

	/**
	 * Adds two list headers, the located city and then the recommended grid. onItemClick and
	 * onAlphabetTouched both rely on this header count.
	 */
	protected void addListviewHeaderOrFooter(LayoutInflater inflater, ListView lv) {
		View headerrootView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getInstance(mContext).getLayout("city_list_top_location_item"), lv, false);
		lv.addHeaderView(headerrootView, null, true);
		
		location_name = (TextView)headerrootView.findViewById(ResourceHelper.getInstance(mContext).getId("location_name"));
		String locationCity = ((AppContext) getActivity().getApplicationContext()).locationCity;
		// A null location shows a failure message; tapping starts a new location request only when
		// a provider is enabled, otherwise it explains that location services are off.
		if(locationCity == null) {
			location_name.setText("定位失败，请稍后重试");
			location_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isOpenLocation(getActivity())){
						((AppContext) getActivity().getApplicationContext()).requestLocation();
						mHandler.obtainMessage(MSG_START_LOCATION).sendToTarget();
					}else{
						gdialog = DialogUtil.showSingleButtonDialog(getActivity(), "定位服务未开启", "请在系统设置中开启定位服务！", new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(null != gdialog){
									gdialog.dismiss();
								}
							}
						});
					}
				}
			});
		} else {
			// An empty location string falls through with no text or listener set.
			if(locationCity != null && !locationCity.isEmpty()){
				location_name.setText(locationCity.substring(0, locationCity.length() - 1));
				final CityListModel locationModel = CityListDbAdapter.getInstance(getActivity()).getCityById(locationCity.substring(0, locationCity.length() - 1));
				// Shown in gray when the city is unknown or its open state is "2"; tapping it then
				// only shows a toast.
				if(locationModel == null || locationModel != null && "2".equals(locationModel.getOpenState())){
					location_name.setTextColor(getResources().getColor(ResourceHelper.getInstance(mContext).getColor("location_city_gray_color")));
				}
				location_name.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						// Same selection condition as the relocation path: a known city whose open
						// state is not "2".
						if(locationModel != null && (locationModel == null || !"2".equals(locationModel.getOpenState()))) {
							String cityCode = locationModel.getCityCode();
							String cityName = locationModel.getCityName();
							PrefsUtil.put(mContext, "selected_city_code", cityCode);
							PrefsUtil.put(mContext, "selected_city_name", cityName);
							VoicePublicFragment.clearData(mContext);
							CityDataCache.getAreas(cityCode,null);
							Tag[] tags = new Tag[1];
							if(ServerConfig.environment==ServerConfig.PROTYPE.INTEGRATION){
								Tag tag = new Tag();
								tag.setName("111111");
								tags[0] = tag;
								PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
							}else{
								Tag tag = new Tag();
								tag.setName(cityCode);
								tags[0] = tag;
								PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
							}
							DialogUtil.showToast(getActivity(), "您选择的城市是" + cityName);
							if(sHandler != null){
								sHandler.obtainMessage(28).sendToTarget();
							}
							
							getActivity().getSupportFragmentManager().popBackStack();
						} else{
							DialogUtil.showToast(getActivity(), "此城市尚未开通，请从列表中选择其他城市");
						}
					}
				});
			}
		}
		
		lv.addHeaderView(recommCityView = LayoutInflater.from(getActivity()).inflate(ResourceHelper.getInstance(mContext).getLayout("city_list_top_recommend_item"), lv, false), null, true);
	}
	/*标签内容设置*/
	private void refreshRecommendTab(){
		if(recommendcitylist.size()>0 ){
			if(recommCityView!=null){
				recommCityView.setVisibility(View.VISIBLE);
				LinearLayout recommCityLayout = (LinearLayout)recommCityView.findViewById(ResourceHelper.getInstance(mContext).getId("recommend_city_container"));
				
				CityGridView cityGridView = new CityGridView(getActivity(), recommendcitylist);
				View gridView= cityGridView.getGrid();
				
				cityGridView.setCityClickListener(new CityGridView.CityClickListener() {

					@Override
					public void onCityClick(CityListModel demo) {
						// Unlike the other selection paths, this one does not check the open state
						// before saving the city.
						PrefsUtil.put(mContext, "selected_city_code", demo.getCityCode());
						PrefsUtil.put(mContext, "selected_city_name", demo.getCityName());
						VoicePublicFragment.clearData(mContext);
						Tag[] tags = new Tag[1];
						if(ServerConfig.environment==ServerConfig.PROTYPE.INTEGRATION){
							Tag tag = new Tag();
							tag.setName("111111");
							tags[0] = tag;
							PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
						}else{
							Tag tag = new Tag();
							tag.setName(demo.getCityCode());
							tags[0] = tag;
							PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
						}
						DialogUtil.showToast(getActivity(), "您选择的城市是" + demo.getCityName());
						CityDataCache.getAreas(demo.getCityCode(), null);
						
						if(sHandler != null){
							sHandler.obtainMessage(28).sendToTarget();
						}
						
						getActivity().getSupportFragmentManager().popBackStack();
					}
				});
	
				recommCityLayout.removeAllViews();
				recommCityLayout.addView(gridView);
			}
		}else{
			if(recommCityView!=null){
				recommCityView.setVisibility(View.GONE);
			}
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(position > 1){
			int location = position - mListView.getHeaderViewsCount();
			CityListModel locationModel = mAdapter.getCityModel(location);
			
			String cityCode = locationModel.getCityCode();
			String cityName = locationModel.getCityName();
			// Open state "2" marks a city that can't be selected yet; only a toast is shown.
			if("2".equals(locationModel.getOpenState())){
				DialogUtil.showToast(getActivity(), "您选择的城市正在建设中");
			} else{
				PrefsUtil.put(mContext, "selected_city_code", cityCode);
				PrefsUtil.put(mContext, "selected_city_name", cityName);
				VoicePublicFragment.clearData(mContext);
				CityDataCache.getAreas(cityCode,null);
				Tag[] tags = new Tag[1];
				// In the integration environment every selection uses the same fixed tag;
				// otherwise the tag is the city code.
				if(ServerConfig.environment==ServerConfig.PROTYPE.INTEGRATION){
					Tag tag = new Tag();
					tag.setName("111111");
					tags[0] = tag;
					PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
				}else{
					Tag tag = new Tag();
					tag.setName(cityCode);
					tags[0] = tag;
					PushManager.getInstance().setTag(mContext.getApplicationContext(), tags);
				}
				
				DialogUtil.showToast(getActivity(), "您选择的城市是" + cityName);
				
				if(sHandler != null){
					sHandler.obtainMessage(28).sendToTarget();
				}
				
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	protected CityListAdapter createListAdapter() {
		return new CityListAdapter(getActivity(), null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging a page hides the letter popup so it does not linger over the list.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			mAlphabetScrollBar.hidePopup();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onAlphabetTouched(String letter) {
		// Arrays.binarySearch only works if the adapter's sections are sorted; a negative result
		// (letter absent) leaves the list where it is. The header count is added so the jump lands
		// on the section's first row, not on a header.
		int sec = Arrays.binarySearch(mAdapter.getSections(), letter);
		if (sec >= 0) {
			int position = mAdapter.getPositionForSection(sec) + mListView.getHeaderViewsCount();
			mListView.setSelection(position);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Create the loader
		CursorLoader loader = new CursorLoader(mContext, null, null, null, null, null);
		if (mAdapter != null) {
			mAdapter.configureLoader(loader);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (mAdapter != null) {
			if(recommendcitylist!=null){
				recommendcitylist.clear();
			}
			setRecommendCitys(data);

			Cursor oldCursor = mAdapter.swapCursor(data);
			if (oldCursor != null && !oldCursor.isClosed()) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (mAdapter != null) {
			// Clearing the adapter's cursor and closing the old one frees it when the loader's
			// data is no longer valid.
			Cursor oldCursor = mAdapter.swapCursor(null);
			if (oldCursor != null && !oldCursor.isClosed()) {
				oldCursor.close();
			}
		}
	}
	
	/**
	 * 设置推荐城市列表（按level升序插入）
	 * @param curosr
	 */
	protected void setRecommendCitys(Cursor curosr) {
		// An empty cursor returns before refreshRecommendTab, so the recommended header keeps its
		// previous state.
		if (curosr != null && curosr.moveToFirst()) {
			String cityCode;
			String cityName;
			int level;
			while (!curosr.isAfterLast()) {
				cityCode = curosr.getString(curosr
						.getColumnIndex("city_code"));
				cityName = curosr.getString(curosr
						.getColumnIndex("city_name"));
				level = curosr.getInt(curosr
						.getColumnIndex("level"));
				
				// Only rows with a positive level are recommended. Each is inserted after all
				// entries with the same or a lower level, which keeps ascending order and keeps
				// ties in cursor order. For example, with levels [1,2,2,3] a new level-2 city is
				// inserted at index 3.
				if(level>0){
					int i = 0;
					CityListModel model = new CityListModel();
					model.setCityCode(cityCode);
					model.setCityName(cityName);
					model.setLevel(level);
					for (CityListModel temp : recommendcitylist) {
	
						if (temp.getLevel()<=level) {
							i++;
						}else{
							break;
						}
					}
					recommendcitylist.add(i, model);
				}
				curosr.moveToNext();
			}
			// Refreshes the grid once, after the whole cursor has been read.
			refreshRecommendTab();
		}
	}

	@Override
	public String getUmsAgentPageName() {
		// Page name reported by getUmsAgentPageName.
		return "城市列表";
	}
}
