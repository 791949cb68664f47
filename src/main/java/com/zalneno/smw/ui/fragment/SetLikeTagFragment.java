/*
 * Shows a page where the user picks interest tags for the city stored under "selected_city_code".
 * The full tag list comes from a per-city preference cache or, failing that, from
 * ServiceProxy.loadAreaInfo. Earlier choices are then marked from a second per-city cache or from
 * a device-id request. Every network callback reports through mHandler, which builds the
 * TagSelectorView and toggles the loading views. Saving caches the chosen tags, sends their ids
 * joined by commas, and on success sends message 31 to the handler given to setHandler before
 * leaving the page.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.LikeTagModel;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.ui.activity.ChannelManager;
import com.zalneno.smw.ui.widget.CircleView;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.ui.widget.TagSelectorView;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务兴趣标签设置页面
 */
public class SetLikeTagFragment extends BaseFragment implements OnClickListener{

    public NumButton btn_topleft;
    public NumButton btn_topright;
    public LinearLayout content_panel;
    public LinearLayout llMainContainer;
    private View rootView;
    private Button btnSave;
    private TagSelectorView gridViewWrapper;
    private LayoutInflater mInflater;
    public TextView tvTitle;
    private TextView skipSet;
    
    /**
     * Handler passed in through setHandler; it gets message 31 on save success, save failure, skip
     * and the back key. It stays null unless setHandler is called, and every use checks for null.
     */
    private Handler sHandler;
    
    private LinearLayout no_more_data_panel;
    
    protected CircleView mCircleView;

    LinearLayout pageLoading;

    /**
     * Full tag list for the city. getTagData or getAllTags replace it as a whole, and the
     * selection steps set its checked flags in place before setTaglist passes it to
     * TagSelectorView.
     */
    private List<LikeTagModel> beanList = new ArrayList<LikeTagModel>();
    
    /**
     * Message codes handled by mHandler; they are posted from ServiceProxy callbacks and from the
     * fragment itself.
     */
    private static final int GET_ALL_TAGS_LIST=10001;
    private static final int GET_ALL_TAGS_LIST_FAIL=10002;
    private static final int GET_ALL_TAGS_SELECTED_LIST=10003;
    private static final int UPDATE_USER_TAGS_SUCCESS=10004;
    private static final int UPDATE_USER_TAGS_FAIL=10005;
    
    /**
     * Read only in findView, so setSource must be called before the view is built. When true, the
     * title bar shows, the button reads 保存 and the skip link is hidden.
     */
    public boolean fromSetting=false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
        mInflater = inflater;
        rootView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("layout_set_like_tag_fragment"),
                container, false);
        return rootView;
    }
    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment; all
     * view changes after network calls are routed through it.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch(what) {
            case GET_ALL_TAGS_LIST: {//显示所有标签
        		// beanList already holds the full list here. If the selected cache is missing, or
        		// holds an empty array, getSelectedTags asks the server and posts
        		// GET_ALL_TAGS_SELECTED_LIST itself.
        		final String cache = getSelectedCachedList(mContext);
        		if(cache == null || cache.isEmpty()){
					getSelectedTags();
					break;
				}
				List<LikeTagModel> sSelectBeanList = new Gson().fromJson(cache, new TypeToken<List<LikeTagModel>>(){}.getType());
				if(sSelectBeanList.size()==0){
					getSelectedTags();
					break;
				}
				// Marks each full-list tag whose id matches a cached selection; for example,
				// cached ids "3" and full ids "1","3" leave only "3" checked. A repeated id just
				// sets the same flag again.
				for(LikeTagModel sim: sSelectBeanList) {
					for(LikeTagModel bis : beanList) {
						if(bis.id.equals(sim.id)) {
							bis.checked=true;
						}
					}
				}
				mHandler.obtainMessage(GET_ALL_TAGS_SELECTED_LIST).sendToTarget();
            	break;
            }
            // Only hides the loader and shows the content; setTaglist is not called, so no tag
            // grid is added.
            case GET_ALL_TAGS_LIST_FAIL: {
				if(mCircleView!=null){
					mCircleView.stopLoading();
				}
				pageLoading.setVisibility(View.GONE);
				content_panel.setVisibility(View.VISIBLE);
				break;
			}
			case GET_ALL_TAGS_SELECTED_LIST:{
				setTaglist();
				if(mCircleView!=null){
					mCircleView.stopLoading();
				}
				pageLoading.setVisibility(View.GONE);
				content_panel.setVisibility(View.VISIBLE);
				break;
			}
			case UPDATE_USER_TAGS_SUCCESS: {
				DialogUtil.showToast(getActivity(), "保存成功");
				if(sHandler!=null){
					sHandler.obtainMessage(31).sendToTarget();
				}
				popBack();
				break;
			}
			// Stays on the page so the user can press save again.
			case UPDATE_USER_TAGS_FAIL: {
				DialogUtil.showToast(getActivity(), "操作失败,请稍后再试！");
				if(sHandler!=null){
					sHandler.obtainMessage(31).sendToTarget();
				}
				break;
			}
			// A message with this code reloads the tags from cache or server.
			case -2222222:
                getTagData();
                break;
            }
        }
    };
    
    /**
     * Starts the loader and records "opened_set_tag_page" plus the city code as true. It then uses
     * the cached full list if one exists, otherwise it fetches the list.
     */
    private void getTagData() {
    	pageLoading.setVisibility(View.VISIBLE);
		if (mCircleView != null) {
			mCircleView.startLoading();
		}
		
		String cityCode = PrefsUtil.getString(getActivity(),
				"selected_city_code");
		PrefsUtil.put(mContext, "opened_set_tag_page" + cityCode, Boolean.valueOf(true));

		final String cache = getCachedList(mContext);

		if (cache == null || cache.isEmpty()) {
			getAllTags();
		} else {
			beanList = new Gson().fromJson(cache,
					new TypeToken<List<LikeTagModel>>() {
					}.getType());
			// An empty cached array counts as no cache and triggers a fetch.
			if (beanList.size() == 0) {
				getAllTags();
			} else {
				mHandler.obtainMessage(GET_ALL_TAGS_LIST)
						.sendToTarget();
			}
		}	
    }
    
    public void setHandler(Handler h) {
        sHandler = h;
    }
    
    public void setSource(boolean b){
    	fromSetting=b;
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Looks up views, applies fromSetting and attaches a CircleView that fills pageLoading.
     * Loading runs only when the network is available and ServerConfig.enabled is true. Otherwise
     * the no-data panel shows with the spinner running, and tapping the panel is the retry path.
     */
    @Override
    protected void findView() {
        View tv_top = rootView.findViewById(ResourceHelper.getInstance(mContext)
                .getId("top_title"));
        tvTitle = (TextView) rootView.findViewById(ResourceHelper.getInstance(mContext)
                .getId("tv_toptitle"));
        tvTitle.setText("设置服务兴趣");
        btn_topleft = (NumButton) rootView
                .findViewById(ResourceHelper.getInstance(mContext).getId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
                .getDrawableId("btn_back"));
        btn_topright = (NumButton) rootView
                .findViewById(ResourceHelper.getInstance(mContext).getId("btn_topright"));
        btn_topright.setVisibility(View.INVISIBLE);
        no_more_data_panel = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext)
                .getId("no_more_data_panel"));
        btnSave=(Button) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("btnSave"));
        skipSet=(TextView) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("skipSet"));
        if(fromSetting){
        	tv_top.setVisibility(View.VISIBLE);
        	btnSave.setText("保存");
        	skipSet.setVisibility(View.GONE);
        }	
        
        pageLoading = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext)
                .getId("whole_page_loading"));
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        mCircleView = new CircleView(mContext, ResourceHelper.getInstance(mContext)
                .getDrawableId(AppConfig.refreshIconKey));
        mCircleView.setLayoutParams(params);
        pageLoading.addView(mCircleView);
        
        content_panel = (LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext)
                .getId("content_panel"));
        
        
        PrefsUtil.getBoolean(getActivity(),
    			"get_dymanic_channel_name_ok", false);
    	boolean isEnabled = ServerConfig.enabled;
        
        boolean networkAvailable = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
        if(!networkAvailable || !isEnabled){
            no_more_data_panel.setVisibility(View.VISIBLE);
        	pageLoading.setVisibility(View.VISIBLE);
        	if (mCircleView != null) {
    			mCircleView.startLoading();
    		}
        } else {
        	getTagData();
        }
    }
    
    /**
     * The key is "ALL_TAG_CACHE" followed by the city code; for example, city "A1" reads
     * "ALL_TAG_CACHEA1". Changing cities therefore reads a different list.
     */
    public static String getCachedList(Context context) {
        return PrefsUtil.getString(context, "ALL_TAG_CACHE" + PrefsUtil.getString(context,
                "selected_city_code"));
    }
    
    public static String getSelectedCachedList(Context context) {
        return PrefsUtil.getString(context, "ALL_SELECTED_TAG_CACHE" +  PrefsUtil.getString(context,
                "selected_city_code"));
    }
    
    /**
     * An empty or null string returns early, so an empty response never replaces a stored list.
     */
    public static void saveCacheList(Context context, String list) {
        if(TextUtils.isEmpty(list)){
            return;
        }
        String city= PrefsUtil.getString(context, "selected_city_code");
        String key="ALL_TAG_CACHE"+city;
        PrefsUtil.put(context, key,list);
    }
    
    /**
     * Stores whatever string it is given under "ALL_SELECTED_TAG_CACHE" plus the city code, with
     * no emptiness check.
     */
    public static void saveSelectedCacheList(Context context, String list) {
        PrefsUtil.put(context, "ALL_SELECTED_TAG_CACHE"+ PrefsUtil.getString(context,
                "selected_city_code"), list);
    }

    /**
     * Builds a new TagSelectorView over beanList and appends its grid to the "container" layout.
     * The listener enables the save button and uses the "btn_login" background while any tag is
     * selected; with none selected it disables the button and uses "btn_login_disable".
     */
    private void setTaglist() {   
        gridViewWrapper = new TagSelectorView(getActivity(), beanList);
        View nv = gridViewWrapper.getGridView();
        LinearLayout container=(LinearLayout) rootView.findViewById(ResourceHelper.getInstance(mContext).getId("container"));
        gridViewWrapper.setSelectionListener(new TagSelectorView.OnSelectionChangeListener() {
         @Override
         public void onSelectionChanged(boolean isHaveSelected) {
            if (isHaveSelected) {
                btnSave.setClickable(true);
                btnSave.setEnabled(true);
                btnSave.setBackgroundResource(ResourceHelper.getInstance(mContext)
                    .getDrawableId("btn_login"));
                }else{
                btnSave.setClickable(false);
                btnSave.setEnabled(false);
                btnSave.setBackgroundResource(ResourceHelper.getInstance(mContext)
                    .getDrawableId("btn_login_disable"));
            }
        }
      });
        container.addView(nv);
    }
    
    /**
     * 获取全部标签
     */
    private void getAllTags() {
        // Fetches all tags for the city. On success a null parse result becomes an empty list,
        // GET_ALL_TAGS_LIST is posted, and then the raw response is cached. An error posts
        // GET_ALL_TAGS_LIST_FAIL.
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        ServiceProxy.getInstance(mContext).loadAreaInfo(cityCode, new ServiceProxy.ServiceCallback() {
            @Override
            public void onSuccess(String data) {
                beanList = new Gson().fromJson(data, new TypeToken<List<LikeTagModel>>(){}.getType());
                if (beanList == null) {
                    beanList = new ArrayList<LikeTagModel>();
                }
                mHandler.obtainMessage(GET_ALL_TAGS_LIST).sendToTarget();
                saveCacheList(mContext, data);
            }
            @Override
            public void onError(int statusCode) {
                mHandler.obtainMessage(GET_ALL_TAGS_LIST_FAIL).sendToTarget();
            }
        });
    }

    /**
     * 获取用户自定义标签
     */
    private void getSelectedTags() {
        // With an empty device id the server is skipped and the list is shown with only the flags
        // already set. Success, failure and empty results all end by posting
        // GET_ALL_TAGS_SELECTED_LIST, so the page always leaves the loading state.
        String cityCode = PrefsUtil.getString(mContext, "selected_city_code");
        /* 使用设备标示 */
        String deviceId=DeviceUtils.getDeviceId(mContext);
        if(!deviceId.isEmpty()){
            ServiceProxy.getInstance(mContext).loadDeviceAreaInfo(deviceId,cityCode,new ServiceProxy.ServiceCallback() {

                @Override
                public void onSuccess(String data) {
                	List<LikeTagModel> sSelectedist=new ArrayList<LikeTagModel>();
                	sSelectedist = new Gson().fromJson(data, new TypeToken<List<LikeTagModel>>(){}.getType());
					if(sSelectedist == null || sSelectedist.size()==0){
						mHandler.obtainMessage(GET_ALL_TAGS_SELECTED_LIST).sendToTarget();
					} else {
						// Same id matching as in GET_ALL_TAGS_LIST, this time against the server's
						// list of selected tags.
						for(LikeTagModel sim: sSelectedist) {
							for(LikeTagModel bis : beanList) {
								if(bis.id.equals(sim.id)) {
									bis.checked=true;
								}
							}
						}
						
						mHandler.obtainMessage(GET_ALL_TAGS_SELECTED_LIST).sendToTarget();
					}
					
                    // The raw response is cached even when it is empty; a later visit treats an
                    // empty array as no cache and asks the server again.
                    saveSelectedCacheList(mContext, data);
                }

                @Override
                public void onError(int errorCode) {
                    mHandler.obtainMessage(GET_ALL_TAGS_SELECTED_LIST).sendToTarget();
                 
                }
            });
        }else{
            mHandler.obtainMessage(GET_ALL_TAGS_SELECTED_LIST).sendToTarget();
        }

    }

    /**
     * Sends the comma-joined ids with the device id and city code; an empty device id is reported
     * as a failure without any request.
     */
    private void updateUserTags(final String userTagId) {
    	final String cityCode = PrefsUtil.getString(mContext,"selected_city_code");
        String deviceId=DeviceUtils.getDeviceId(mContext);
        if(!deviceId.isEmpty()){
            ServiceProxy.getInstance(mContext).loadLikedServices(deviceId, cityCode, userTagId,  new ServiceProxy.ServiceCallback() {

                @Override
                public void onSuccess(String data) {
                    mHandler.obtainMessage(UPDATE_USER_TAGS_SUCCESS).sendToTarget();
                }

                @Override
                public void onError(int errorCode) {
                    mHandler.obtainMessage(UPDATE_USER_TAGS_FAIL).sendToTarget();
                }
            });
        }else{
            mHandler.obtainMessage(UPDATE_USER_TAGS_FAIL).sendToTarget();
        }
    }

    /**
     * Compares ids ignoring case and returns false for an empty list.
     */
    private boolean isSelected(String id, List<LikeTagModel> listSelected) {
    	for(LikeTagModel mdl: listSelected) {
    		if(mdl.id.equalsIgnoreCase(id)) {
    			return true;
    		}
    	}
		return false;
	}

	@Override
    protected void setListener() {
        btnSave.setOnClickListener(this);
        skipSet.setOnClickListener(this);
        btn_topleft.setOnClickListener(this);
        no_more_data_panel.setOnClickListener(this);
    }
    
    /**
     * The back button pops the back stack directly and, unlike the back key, sends nothing to
     * sHandler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getInstance(mContext).getId("btn_topleft")) {
        	this.getActivity().getSupportFragmentManager().popBackStack();
        	
        }
        else if (id == ResourceHelper.getInstance(mContext).getId("btnSave")) {
        	boolean isnetok=((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
        	if(!isnetok){
        		DialogUtil.showToast(mContext, "网络未连接，请稍后再试");
        	}else{
	            // Nothing happens when no tag is selected. The selection is cached before the
	            // upload, so the local cache keeps the choice even if the upload later fails.
	            List<LikeTagModel> listSelected = gridViewWrapper.getSelectedTags();
	            if (listSelected != null && listSelected.size() > 0) {
	                //保存选中的
	                String list = new Gson().toJson(listSelected);
	                saveSelectedCacheList(mContext, list);
	                uploadTagList(listSelected);
	            } 	
        	}
        }
        else if (id == ResourceHelper.getInstance(mContext).getId("skipSet")) {
			// Skipping sends the same message 31 as a save and then leaves the page.
			if(sHandler!=null){
				sHandler.obtainMessage(31).sendToTarget();
			}
			popBack();
		}else if(id == ResourceHelper.getInstance(mContext).getId("no_more_data_panel")) {
			// When the network is available again, it hides the panel and hands mHandler to
			// ChannelManager.loadChannels.
			boolean networkAvailable = ((AppContext)getActivity().getApplicationContext()).getNetworkAvailable();
            if(networkAvailable){
				no_more_data_panel.setVisibility(View.GONE);
                ChannelManager.getInstance().loadChannels(getActivity(), mHandler);
            }
		}
    }
    
    /**
     * Expects a non-empty list, because the trailing-comma trim removes one character; for
     * example, ids "1","3" build "1,3," and then "1,3". onClick only calls it when the list has
     * items.
     */
    private void uploadTagList(List<LikeTagModel> list) {
        String ids = "";
        for (LikeTagModel model : list) {
            ids += (model.id + ",");
        }
        
        // 去掉末尾的逗号
        ids = ids.substring(0, ids.length() - 1);
        
        updateUserTags(ids);
    }

    /**
     * Notifies sHandler and returns false, so the key event is not marked as consumed.
     */
    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
    	if(sHandler!=null)
		{
			sHandler.obtainMessage(31).sendToTarget();
		}
        return false;
    }

	/**
	 * Returns null, so no page name is reported.
	 */
	@Override
	public String getUmsAgentPageName() {
		return null;
	}

}
