/*
 * Hosts a two-page ViewPager, with information at index 0 and questions at index 1, that a radio
 * group switches between. It also shows a city label and buttons that open a city picker. findView
 * must run before setListener, because setListener creates the pager adapter over the child
 * fragment manager and wires listeners onto the views that findView looks up. When the city picker
 * reports back through voiceHandler, the fragment first cancels pending image and network work. It
 * then drops city-bound cached entries from preferences, asks both pages to reload, updates the
 * label and the host activity, and prefetches areas and question types for the new city code.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.adapter.MyVoicePagerAdapter;
import com.zalneno.smw.utils.CityDataCache;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

public class MyVoiceBackupFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout; every view lookup in findView searches inside it, so it must be
	 * set by onCreateView first.
	 */
	private View contentView = null;
	
	private ViewPager contentViewPager = null;
	private RadioGroup contentRadioGroup = null;
	private RadioButton contentInfomationRadio = null;
	private RadioButton contentQuestionRadio = null;
	
	/**
	 * Created in setListener; onActivityResult dereferences it, so results arriving before
	 * setListener has run would fail.
	 */
	private MyVoicePagerAdapter voicePagerAdapter = null;
	private ImageView rightImageButton = null;
    private TextView citytextView;
    private ImageButton  selectCityBtn ;
    private View selectCityButton ;
    /**
     * Guard that lets findView skip its lookups when true; onCreateView resets it to false for
     * every newly inflated view.
     */
    private boolean loaded;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is resolved by name through ResourceHelper. Clearing loaded here makes
		// findView bind against this new view rather than an earlier one.
		contentView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("fragment_voice_main"), container, false);loaded = false;
		return contentView;
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this fragment. The
	 * handler is handed to each CityListFragment in toCityListFragment, and it acts only on
	 * messages whose what is 28.
	 */
	private Handler voiceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 切换城市后刷新页面数据
            if (msg.what == 28) {
                    //图片请求释放
            		ImageLoader.getInstance().stop();
            		// The cancellation has finished before the caches below are cleared and the new
            		// requests start.
            		clearNetWorkTask();
            		// Cancellation has already run by this point, but without an activity none of
            		// the preference edits below can be made, so the refresh stops here.
            		if (getActivity() == null) {
            			return;
            		}
            		// 清除资讯缓存
        			SharedPreferences.Editor    editor = getActivity().getSharedPreferences("VOICE_INFORMATION_SP_KEY", Context.MODE_PRIVATE).edit();
        			editor.remove("VOICE_INFORMATION_CAROUSEL_KEY");
        			editor.remove("VOICE_INFORMATION_ECOMMEND_KEY");
        			editor.remove("VOICE_INFORMATION_PLAIN_KEY");
                    editor.commit();
                    PrefsUtil.remove(getActivity(), "five_day_weather_datetime");
                    PrefsUtil.remove(getActivity(), "five_day_weather_data");
                    PrefsUtil.remove(getActivity(), "current_user_points");
                    // Points were removed just above; when an access ticket is stored they are
                    // requested again for the newly selected city code, with no callback passed.
                    String accessTicket = PrefsUtil.getString(getActivity(), "current_access_ticket");
                    if (!accessTicket.isEmpty()) {
                        String selectedCityCode = PrefsUtil.getString(getActivity(), "selected_city_code");
                        PointProxy.getInstance(getActivity()).getUserPoints(selectedCityCode, accessTicket, (PointProxy.PointCallback) null);
                    }
    	            PrefsUtil.remove(getActivity(), "govern_carousel_list_key");
    	            PrefsUtil.remove(getActivity(), "govern_service_list_key");
    	            PrefsUtil.remove(getActivity(), "life_carousel_list_key");
    	            PrefsUtil.remove(getActivity(), "life_service_list_key");
    	            PrefsUtil.remove(getActivity(), "payment_carousel_list_key");
    	            PrefsUtil.remove(getActivity(), "payment_service_list_key");
        			PrefsUtil.remove(getActivity(), "question_list_cache_data");
    	            PrefsUtil.remove(getActivity(), "home_ad_pic_url");
    	            PrefsUtil.remove(getActivity(), "last_head_datetime");
    	            PrefsUtil.remove(getActivity(), "sp_channel_name_new");
    	            PrefsUtil.remove(getActivity(), "govern_more_service_list_key");
    	            PrefsUtil.remove(getActivity(), "life_more_service_list_key");
    	            // 清除天气信息
	            	PrefsUtil.remove(getActivity(), "CURRENT_WEATHER");
	            	// 清除天气图标信息
	            	PrefsUtil.remove(getActivity(), "CURRENT_WEATHER_ICON");
	            	// 清除温度信息
	            	PrefsUtil.remove(getActivity(), "CURRENT_TEMPERATURE");
	            	
	            	// The adapter is null until setListener has attached it, in which case no page
	            	// is refreshed.
	            	MyVoicePagerAdapter adapter = (MyVoicePagerAdapter) contentViewPager.getAdapter(); 
	            	if (adapter != null) {
	            	    // The page at index 1 is cast to QuestionListFragment and the page at
	            	    // index 0 to VoiceInformationFragment, so reordering the pages in
	            	    // MyVoicePagerAdapter would throw ClassCastException here.
	            	    Fragment item = adapter.getItem(1);
	            	    if(item != null) {
	            	        QuestionListFragment fragment = (QuestionListFragment)item;
	                        fragment.refreshList();
	            	    }
	            	    VoiceInformationFragment fragment = (VoiceInformationFragment)adapter.getItem(0);
	            	    if(fragment!=null){
	            	        fragment.refreshData();
	            	        fragment.refreshRequest();
	            	    }
	            	}
	            	if (getActivity() != null) {
	            		// The label takes the newly saved city name before MainActivity is told of
	            		// the change; the cast requires the host to be MainActivity.
	            		citytextView.setText(PrefsUtil.getString(getActivity(), "selected_city_name")) ;
		            	((MainActivity) getActivity()).changeNewCity();
	            	}
					
	            	// Both cache calls get the new city code and a null callback, so they only
	            	// warm CityDataCache for later screens.
	            	String cityCode  = PrefsUtil.getString(mContext, "selected_city_code");
	            	CityDataCache.getAreas(cityCode,null);
					CityDataCache.getQuestionTypes(cityCode,null);
	            	
            }
        }

    };
    
    /**
     * Runs the clearing on a secondary pool thread and waits for it, so it completes before any
     * new request starts.
     */
    private void clearNetWorkTask(){
    	//网络请求及请求释放
		AbsServiceFragment.clearNetWorkTask();
    }
	
	@Override
	protected void findView() {
	    // Skips rebinding when loaded is true; nothing in this class sets it to true.
	    if(loaded)
	        return;
	    
		contentViewPager = (ViewPager) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("content_pager"));
		contentRadioGroup = (RadioGroup) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("content_radio_group"));
		rightImageButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("right_imageButton"));
		contentInfomationRadio = (RadioButton) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("content_infomation_radio"));
		contentQuestionRadio = (RadioButton) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("content_question_radio"));
		selectCityButton = contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_update_city"));
		citytextView = (TextView) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("city_textView"));
		citytextView.setText(PrefsUtil.getString(getActivity(), "selected_city_name")) ;
		selectCityBtn = (ImageButton) contentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("select_city_btn"));
		// For any configured city other than DEFAULT the label and select_city_btn are hidden;
		// btn_update_city stays visible and still opens the city list.
		if (AppConfig.city != AppConfig.CITYLIST.DEFAULT) {
		    citytextView.setVisibility(View.GONE);
		    selectCityBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to whichever pager page is showing, and go to the default handling
		// only when the adapter returns no fragment for that index.
		int currentMyVoiceFragmentIndex = contentViewPager.getCurrentItem();
		Fragment fragment = voicePagerAdapter.getItem(currentMyVoiceFragmentIndex);
		if(null != fragment){
			fragment.onActivityResult(requestCode, resultCode, data);
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void setListener() {
		// Child pages live in the child fragment manager, which onDetach clears.
		voicePagerAdapter = new MyVoicePagerAdapter(getChildFragmentManager());
		// A failure to attach the adapter is printed and swallowed; the radio listener below is
		// still registered.
		try{
		    contentViewPager.setAdapter(voicePagerAdapter);
		}catch(Exception e){
		    e.printStackTrace();
		}
		
		contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids are resolved by name on each change. The checked option gets text color
				// #1EB6B7 and the other white, and the publish button is visible only on the
				// question page.
				if (checkedId == ResourceHelper.getInstance(mContext).getViewId("content_infomation_radio")) {
					rightImageButton.setVisibility(View.INVISIBLE);
					contentInfomationRadio.setTextColor(Color.parseColor("#1EB6B7"));
					contentQuestionRadio.setTextColor(Color.parseColor("#FFFFFF"));
					contentViewPager.setCurrentItem(0);
				} else if (checkedId == ResourceHelper.getInstance(mContext).getViewId("content_question_radio")) {
					rightImageButton.setVisibility(View.VISIBLE);
					contentInfomationRadio.setTextColor(Color.parseColor("#FFFFFF"));
					contentQuestionRadio.setTextColor(Color.parseColor("#1EB6B7"));
					contentViewPager.setCurrentItem(1);
				}
			}
		});
		
		// All four clickable views share onClick, which tells them apart by resolved id.
		rightImageButton.setOnClickListener(this);
		selectCityButton.setOnClickListener(this);
		citytextView.setOnClickListener(this);
		selectCityBtn.setOnClickListener(this);
	}

	@Override
	public void onDetach() {
        super.onDetach();

        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null once the fragment is detached. If the field is missing or inaccessible, the error
        // is rethrown unchecked.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }		
	}

	/**
	 * onclick 响应事件
	 */
	@Override
	public void onClick(View v) {
		// Three of the four ids, the update button, the city label and the select button, all open
		// the city list; right_imageButton opens the publish page.
		if (v.getId() == ResourceHelper.getInstance(mContext).getViewId("right_imageButton")) {
			toVoicePublicView();
		}else if(v.getId() == ResourceHelper.getInstance(mContext).getViewId("btn_update_city")){
			toCityListFragment();
		} else if (v.getId()== ResourceHelper.getInstance(mContext).getViewId("city_textView")) {
		    toCityListFragment();
        }else if(v.getId() == ResourceHelper.getInstance(mContext).getViewId("select_city_btn")){
        	toCityListFragment();
        }
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // When VoicePublicFragment reports an existing instance, the host's currentFragment is
	    // pointed at it; the cast requires the host to be a BaseActivity.
	    if (VoicePublicFragment.instanceExit) {
            ((BaseActivity) getActivity()).currentFragment = VoicePublicFragment.instance;
        } 
	}

	/**  
	 * 切入到声音发布界面
	 */
	private void toVoicePublicView() {
		// The publish page is obtained through VoicePublicFragment.getInstance rather than created
		// here.
		VoicePublicFragment instance = VoicePublicFragment.getInstance();
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The transaction is tagged "VoiceFragment" on the back stack, so Back returns to this
		// screen.
		transaction.addToBackStack("VoiceFragment");
		transaction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), instance);
		// Allowing state loss lets the commit run even after the activity has saved its state,
		// though the change may then be lost on restore.
		transaction.commitAllowingStateLoss();
	
	}
	private void toCityListFragment() {
		CityListFragment fragment = new CityListFragment();
		// The handler is set before the commit so the city list can post back to voiceHandler.
		fragment.setHandler(voiceHandler);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.addToBackStack("CityListFragment");
		transaction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), fragment);
		transaction.commitAllowingStateLoss();	
	}
	@Override
	public String getUmsAgentPageName() {
		// No page name is reported for this screen.
		return null;
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key event.
		return false;
	}

	
}
