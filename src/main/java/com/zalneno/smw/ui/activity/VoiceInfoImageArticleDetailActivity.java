/*
 * Shows an image article as a swipeable gallery with a caption, page dots, a "more" popup for
 * comments and sharing, and a comment count. onCreate reads the article id from the intent, builds
 * the views, and asks NewsAgent for the article. The network callback parses the JSON body with
 * Gson and passes the result through sendResult to messageHandler. On the UI thread,
 * messageHandler then fills the pager adapter, caption, indicators, share fields and comment
 * count. The comment count is read back from the comment list screen in onActivityResult and
 * returned to the caller as a string extra when the user leaves.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.business.voice.vo.ImageArticleDetailItemVo;
import com.zalneno.smw.business.voice.vo.ImageArticleDetailVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.adapter.VoiceInfoImageArticlePagerAdapter;
import com.zalneno.smw.ui.widget.ShareMenuPopup;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class VoiceInfoImageArticleDetailActivity extends Activity {

	private View rootView = null;
	private String articleId = null;
	private String commentCountArg = null;		//文章回复数
	private ViewPager contentPager = null;
	private VoiceInfoImageArticlePagerAdapter pagerAdapter = null;
	private Gson gson = new Gson();
	private NewsAgent requester = new NewsAgent();
	private ImageArticleDetailVo articleDetail = null;
	private TextView descriptionTv = null;
	private LinearLayout indicationLayout = null;
	/**
	 * Index of the white indicator dot; selectIndicator greys this one before lighting the new
	 * one, so it must match the last selected page.
	 */
	private int currentIndex = 0;
	private PopupWindow morePopup = null;
	/**
	 * Stays null until the article loads, and onPageSelected reaches it through selectIndicator.
	 */
	private ImageView[] indicators = null;
	/**
	 * -1 means the count is unknown: refreshCommentCount hides the badge and leaving the screen
	 * omits the "commentCount" extra.
	 */
	private int commentTotal = -1;	//文章回复数
	private TextView commentCountTv = null;
	private ImageView moreButton = null;
	
	private UMQQSsoHandler qqSsoHandler;	//分享QQ添加依赖
	private UMWXHandler wxSsoHandler;	//分享微信添加依赖
	private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
	//分享属性
	private String sharedUrl;
	private String sharedTitle;
	private String sharedContent;

	@Override
	public void onResume() {
		super.onResume();
		// Logs a page view each time the screen returns to the foreground; the user id is empty
		// when no profile is active.
		UserModel userModel = AccountsDbAdapter.getInstance(VoiceInfoImageArticleDetailActivity.this).getActiveProfile();
		String userId = "";
		if(userModel != null)
			userId = userModel.getmUserid();
		String cityCode = PrefsUtil.getString(VoiceInfoImageArticleDetailActivity.this,
                "selected_city_code");	//获取城市编码
		Long startTime = System.currentTimeMillis();
		StatisticProxy.getInstance().onPageViews(this, "m0101", cityCode, DeviceUtils.getAppVersionName(this), "",
			userId, "我的声音_资讯_详情", "VoiceInfoImageArticleDetailActivity", startTime);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageLoader.getInstance().stop();
		setContentView(ResourceHelper.getInstance(this).getLayout("voice_information_image_detail_layout2"));
		
		TextView titleTv = (TextView) findViewById(ResourceHelper.getInstance(this).getId("title_tv"));
		titleTv.setTextColor(Color.WHITE);
		
		rootView = findViewById(ResourceHelper.getInstance(this).getId("detail_root_view"));
		articleId = getIntent().getStringExtra("articleId");
		commentCountArg = getIntent().getStringExtra("commentCount");
		// Without an article id, no views are set up and the activity finishes; finish() does not
		// return, so the share handler setup below still runs.
		if (articleId != null){
			// initViews must run first because it creates pagerAdapter, which the share button in
			// the popup reads; initTopButtons sets moreButton, which showMorePopup anchors to.
			initViews();
			initTopButtons();
			initMorePopup();
			// With no network, only a toast is shown and the pager stays empty; nothing retries
			// later.
			if (DeviceUtils.isNetworkAvailable(VoiceInfoImageArticleDetailActivity.this)) {
				loadArticle(articleId);
			}
			else {
				Toast.makeText(VoiceInfoImageArticleDetailActivity.this, "网络不可用", Toast.LENGTH_LONG).show();
			}
		}
		else{
			super.finish();
		}
		
		//增加QQ、微信分享
		qqSsoHandler = new UMQQSsoHandler(this, AppConfig.QQ_APP_ID, AppConfig.QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();
		wxSsoHandler = new UMWXHandler(this,AppConfig.WX_APP_ID,AppConfig.WX_APP_SECRET);
		wxSsoHandler.addToSocialSDK();

		UMWXHandler wxCircleHandler = new UMWXHandler(this,AppConfig.WX_APP_ID,AppConfig.WX_APP_SECRET);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		//获取参数
        Intent intent = this.getIntent();
        sharedUrl = intent.getStringExtra("shared_url");
        sharedTitle = intent.getStringExtra("shared_title");
        sharedContent = intent.getStringExtra("shared_content");
        
	}
	
	private void initTopButtons(){
		ImageView backButton = (ImageView) findViewById(ResourceHelper.getInstance(this).getId("back_ib"));
		backButton.setImageResource(ResourceHelper.getInstance(this).getDrawable("btn_back_white"));
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnData = new Intent();
				// The result carries "commentCount" only when a count is known, the same as in
				// onBackPressed.
				if (commentTotal >= 0){
					returnData.putExtra("commentCount", ""+commentTotal);
				}
				setResult(RESULT_OK, returnData);
				finish();
			}
		});
		moreButton = (ImageView) findViewById(ResourceHelper.getInstance(this).getId("more_ib"));
		moreButton.setImageResource(ResourceHelper.getInstance(this).getDrawable("voice_info_image_detail_more"));
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMorePopup();
			}
		});
	}
	
	private void initMorePopup(){
		View popupView = getLayoutInflater().inflate(ResourceHelper.getInstance(this).getLayout("voice_info_img_detail_more_popup"), null);
		ImageView commentIv = (ImageView) popupView.findViewById(ResourceHelper.getInstance(this).getId("comment_iv"));
		commentIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				morePopup.dismiss();
				// For the WEIHAI and RUSHAN city settings, the comment icon only closes the popup;
				// it is also made invisible below.
				if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI || AppConfig.CURRENT_CITY == AppConfig.CITYLIST.RUSHAN){
					//隐藏文章回复功能
				}
				else{
					Intent intent = new Intent(VoiceInfoImageArticleDetailActivity.this, VoiceInfoArticleCommentPullListActivity.class);
					intent.putExtra("articleId", articleId);
					intent.putExtra("commentCount", ""+commentTotal);
					// Request code 1 is the only code that onActivityResult acts on.
					startActivityForResult(intent, 1);
				}
			}
		});
		
		commentCountTv = (TextView) popupView.findViewById(ResourceHelper.getInstance(this).getId("comment_count_tv"));
		refreshCommentCount();
		if (AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI || AppConfig.CURRENT_CITY == AppConfig.CITYLIST.RUSHAN){
			//隐藏文章回复功能
			commentCountTv.setVisibility(View.INVISIBLE);
			commentIv.setVisibility(View.INVISIBLE);
		}
		
		morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable with colour 0 is set so that touches outside the popup can dismiss
		// it.
		morePopup.setBackgroundDrawable(new PaintDrawable(0));
		morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
	         @Override
	         public void onDismiss() {  
	             // Restores full window opacity after showMorePopup dimmed the window to 0.5.
	             if (morePopup != null) {
	            	 WindowManager.LayoutParams params = getWindow().getAttributes();
	            	 params.alpha = 1.f;
	            	 getWindow().setAttributes(params);
		             morePopup.dismiss();
	             } 
	         }
	     });
		
		//为分享按钮绑定事件
        popupView.findViewById(ResourceHelper.getInstance(this).getId("info_shared")).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShareMenuPopup popup = new ShareMenuPopup(VoiceInfoImageArticleDetailActivity.this,shareService,qqSsoHandler,wxSsoHandler);
                        popup.setCustomShare(true);
                        popup.setShowSource(true);
                        // The share image comes from the pager adapter created in initViews.
                        popup.setShareData(sharedTitle, sharedUrl, sharedContent, pagerAdapter.getSharedBitmap());
                        popup.showAtLocation(getWindow().getDecorView(),
                                Gravity.BOTTOM, 0, 0);
                    }
                });
	}
	
	private void refreshCommentCount() {
		// The badge is hidden while the count is unknown (-1) or for the two city settings; a
		// count of 0 is shown as "0".
		if (commentTotal < 0 || AppConfig.CURRENT_CITY == AppConfig.CITYLIST.WEIHAI || AppConfig.CURRENT_CITY == AppConfig.CITYLIST.RUSHAN){
			commentCountTv.setVisibility(View.INVISIBLE);
		}
		else{
			commentCountTv.setVisibility(View.VISIBLE);
			commentCountTv.setText(""+commentTotal);
		}
		
	}
	
	private void showMorePopup(){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the whole window to half opacity while the popup is open; the dismiss listener sets
		// it back to 1.
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		
		morePopup.setOutsideTouchable(true);
		
		//动态计算PopupWindow的位置
		Rect rect = new Rect(); 
		//取得整个布局范围 
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		morePopup.showAsDropDown(moreButton);    
		// Dimensions are rounded to whole pixels by adding 0.5 before truncating.
		int titleHeight = (int)(getResources().getDimension(ResourceHelper.getInstance(this).getDimen("common_title_height"))+0.5);
		int indicatorHeight = (int)(getResources().getDimension(ResourceHelper.getInstance(this).getDimen("voice_info_indicator_height"))+0.5);
		// Places the popup's top just below the title bar, raised by the indicator height; for
		// example, rect.top 50, title 96 and indicator 20 give 126.
		int yOffset = rect.top + titleHeight - indicatorHeight;
		morePopup.showAtLocation(rootView, Gravity.TOP|Gravity.LEFT, 0, yOffset);
	}
	
	private void initViews(){
		contentPager = (ViewPager) findViewById(ResourceHelper.getInstance(this).getId("content_pager"));
		descriptionTv = (TextView) findViewById(ResourceHelper.getInstance(this).getId("info_description_tv"));
		descriptionTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		descriptionTv.setClickable(false);
		indicationLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getId("indication_ll"));
		
		contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int indexPage) {
				// The page index is used both as the item index and as the indicator index, so the
				// item list and the indicators must have the same length.
				List<ImageArticleDetailItemVo> itemList = articleDetail.getArticleImagesVos();
				if (itemList != null){
					ImageArticleDetailItemVo item = itemList.get(indexPage);
					setDescription(item.getContent());
					selectIndicator(indexPage);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// The adapter starts empty; it gets its items in messageHandler through setImgItem.
		pagerAdapter = new VoiceInfoImageArticlePagerAdapter(this);
		contentPager.setAdapter(pagerAdapter);
	}
	
	private void selectIndicator(int indexSelected){
		indicators[currentIndex].setBackgroundResource(ResourceHelper.getInstance(this).getDrawable("circle_image_gray"));
		indicators[indexSelected].setBackgroundResource(ResourceHelper.getInstance(this).getDrawable("circle_image_white"));
		currentIndex = indexSelected;
	}
	
	private void createIndicators(int size){
		// The first dot is white (selected) and the rest are grey, which matches currentIndex
		// being 0.
		indicators = new ImageView[size];
		for (int i=0; i<size; i++) {
			ImageView imageView = new ImageView(this);
			// These 12x12 params are replaced by the LinearLayout params passed to addView below.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
			indicators[i] = imageView;
			if (i==0) {
				//默认选中第一张图片
				imageView.setBackgroundResource(ResourceHelper.getInstance(this).getDrawable("circle_image_white"));
			} else {
				imageView.setBackgroundResource(ResourceHelper.getInstance(this).getDrawable("circle_image_gray"));
			}
			// Converts 8dp to pixels and truncates; at density 2 this gives a 16px margin on each
			// side of every dot.
			int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, this.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			indicationLayout.addView(imageView, lp);
		}
	}
	
	private void setDescription(String desc){
		// A null caption shows as empty text, and surrounding whitespace is trimmed.
		descriptionTv.setText(desc == null ? "" : desc.trim());
		// The caption scrolls on its own through ScrollingMovementMethod, so without this the
		// previous page's scroll offset would carry over.
		descriptionTv.scrollTo(0, 0);	//滚动到最顶端
	}
	
	/**
	 * 向Handler发送加载结果
	 */
	private void sendResult(int what, Boolean success, Object obj) {
        // When success is null, no Bundle is attached, and the handler reads the flag as false and
        // shows the failure toast.
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        if (success != null) {
            Bundle b = new Bundle();
            b.putBoolean("isSuccess", success.booleanValue());
            msg.setData(b);
        }
        messageHandler.sendMessage(msg);
    }
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * can touch views; only message code 1 is handled.
	 */
	private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isSuccess = false;
                    if (msg.getData() != null) {
                        isSuccess = msg.getData().getBoolean(
                                "isSuccess", false);
                    }

                    if (isSuccess) {
                        // A success flag with no article object is still treated as a failure.
                        if (msg.obj == null){
                        	Toast.makeText(VoiceInfoImageArticleDetailActivity.this, "文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
						}
						else{
							articleDetail = (ImageArticleDetailVo) msg.obj;
							
							// The loaded article's summary, name and publish path replace the
							// share values that came from the intent.
							sharedContent = articleDetail.getSummary();
							sharedTitle = articleDetail.getArticleName();
							sharedUrl = articleDetail.getPubPath();
							
							List<ImageArticleDetailItemVo> itemList = articleDetail.getArticleImagesVos();
							if (itemList.size() > 0) {
								String content = itemList.get(0).getContent();
								//内容为空时保留摘要
								if(!TextUtils.isEmpty(content)){
									sharedContent = content;
								}
							}
							
							pagerAdapter.setImgItem(itemList);
							pagerAdapter.notifyDataSetChanged();
							if (itemList.size() > 0) {
								setDescription(itemList.get(0).getContent());
							}
							// Reset before the indicators are rebuilt so that the next
							// selectIndicator greys the white first dot.
							currentIndex = 0;
							createIndicators(itemList.size());
					
							try {
								// A non-numeric or null count string falls back to -1, which hides
								// the badge; for example, "12" gives 12.
								commentTotal = Integer.parseInt(articleDetail.getCommentCount());
							}
							catch (Exception e) {
								commentTotal = -1;
								e.printStackTrace();
							}
							refreshCommentCount();
						}
                    	}
                    else {
                    	Toast.makeText(VoiceInfoImageArticleDetailActivity.this, "文章获取失败，请稍后尝试", Toast.LENGTH_LONG).show();
					}
                    break;
            }
        }
    };
    
    private void loadArticle(final String articleId){
    	// Fetches the article through requester.likeArticle with the article id; every outcome of
    	// the callback is posted with message code 1.
    	requester.likeArticle(new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int status, JSONObject data) {
				// Success needs HTTP 200, a non-null response, a head rtnCode equal to "000000"
				// (case ignored), and a body that Gson parses to a non-null object; every other
				// path sends failure with no object.
				if (status == HttpURLConnection.HTTP_OK && data != null) {
					JSONObject head = data.optJSONObject("head");
					if (head.optString("rtnCode").equalsIgnoreCase("000000")) {
						String body = data.optString("body");
						try {
							ImageArticleDetailVo  resultVo = gson.fromJson(body, ImageArticleDetailVo.class);
							if (resultVo != null) {
								sendResult(1, true, resultVo);
							} else {
								sendResult(1, false, null);
						    }
						} catch (Exception e) {
							sendResult(1, false, null);
							e.printStackTrace();
					    }
					}else{
						sendResult(1, false, null);
					}
				}else{
					sendResult(1, false, null);
				}
				
			}
		}, articleId);
    }
	
	@Override
	public void onBackPressed() {
		// Mirrors the top back button, so both ways out return the same result.
		Intent returnData = new Intent();
		if (commentTotal >= 0){
			returnData.putExtra("commentCount", ""+commentTotal);
		}
		setResult(RESULT_OK, returnData);
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The resultCode is not checked; a parsed count of zero or more replaces commentTotal,
		// while negative or unparseable values are ignored.
		if (requestCode == 1 && data != null){
			String count = data.getStringExtra("commentCount");
			if (count != null){
				try{
					int newCount = Integer.parseInt(count);
					if (newCount >= 0){
						commentTotal = newCount;
						refreshCommentCount();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
