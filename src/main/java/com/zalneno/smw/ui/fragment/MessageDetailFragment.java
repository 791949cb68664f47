/*
 * Shows one message passed in the arguments under "MESSAGE_MODEL": its title (also used as the
 * toolbar title), body text, creation time and an optional image. onCreateView inflates the layout
 * and builds the image options, after which findView binds the views and hands the model to
 * loadView. The back button pops the fragment.
 */
package com.zalneno.smw.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.MessageModel;
import com.zalneno.smw.plugin.params.CommonParams;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.dplus.UMADplus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailFragment extends BaseFragment implements View.OnClickListener  {
	
	private static final String TAG = MessageDetailFragment.class.getSimpleName();
	
	private LinearLayout ll;
	public LinearLayout llTitlebar;
	public LinearLayout llMainContainer;
	public NumButton btn_topleft;
	public NumButton btn_topright;
	public TextView tvTitle;
	
	public TextView message_detail_title;       //消息标题
	public TextView message_detail_content;     //消息具体内容
	public TextView message_createtime;         //消息创建时间
	public ImageView message_detail_img;
	
	private DisplayImageOptions options = null;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ll = (LinearLayout) inflater.inflate(
				ResourceHelper.getInstance(mContext).getLayoutId(
						"message_detail_fragment"), container, false);
		
		Drawable drawable = DeviceUtils.getSplashBackground(mContext);
		// The splash background serves as the placeholder while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and fade in over 300 ms; RGB_565 stores
		// 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(drawable)
				.showImageOnLoading(drawable)
				.showImageOnFail(drawable)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		return ll;
	}

    /**
     * Tracks a page event on resume and a matching "stop" event on pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        //页面统计
        UMADplus.track(mContext, "消息详情页", CommonParams.getCommonParams(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        UMADplus.track(mContext, "stop");
    }
	
	@Override
	protected void findView() {
		llTitlebar = (LinearLayout) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("top_title"));
		tvTitle = (TextView) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("tv_toptitle"));
		btn_topleft = (NumButton) ll.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_topleft"));
		btn_topleft.setText("");
		btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext)
				.getDrawableId("btn_back"));
		btn_topright = (NumButton) ll.findViewById(ResourceHelper
				.getInstance(mContext).getViewId("btn_topright"));
		btn_topright.setVisibility(View.GONE);
		
		message_detail_img = (ImageView) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("message_detail_img"));
		
		message_detail_title = (TextView) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("message_detail_title"));
		message_detail_content = (TextView) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("message_detail_content"));
		message_createtime = (TextView) ll.findViewById(ResourceHelper.getInstance(
				mContext).getViewId("message_createtime"));
		
		// getArguments() must have been set by whoever created the fragment. When the model is
		// missing, loadView is skipped and the views keep their layout defaults.
		MessageModel msgModel =(MessageModel) this.getArguments().getSerializable("MESSAGE_MODEL");
		
		if(msgModel != null){
		   loadView(msgModel);
		}
	}
	
	
	private void loadView(MessageModel msgModel){
		
		// obligate holds optional extras as a JSON object string; a null or empty value skips all
		// image handling.
		String obligate = msgModel.getObligate();
		
		// Title, body and time are set before any JSON parsing, so a message with malformed
		// obligate still shows its text.
		message_detail_title.setText(msgModel.getTitle());
		message_detail_content.setText(msgModel.getMsg());
		message_createtime.setText(msgModel.getCreateTime());
		
		tvTitle.setText(msgModel.getTitle());
		
		if(obligate != null && !obligate.isEmpty()){
			
			try {

				JSONObject json = new JSONObject(obligate);
				// optString returns an empty string for a missing key, so a message without
				// multimediaImg loads no image. The value is appended straight after "image/get",
				// so "/p1.png" gives baseUrl + "image/get/p1.png"; any separator has to come from
				// the value itself.
				String multimediaImg = json.optString("multimediaImg");
				String category = json.optString("category");
				String popup = json.optString("popup");
				String html5 = json.optString("html5");
				String isbasic = json.optString("isbasic");

				if (multimediaImg != null && !multimediaImg.isEmpty()) {
					String appIconUrl = ServerConfig.baseUrl + "image/get"
							+ multimediaImg;
					ImageLoader.getInstance().displayImage(appIconUrl,
							message_detail_img, options, null);
				}

			} catch (JSONException e) {
				// obligate 不是合法的 JSON 时不显示图片
			}
			
		 }
		
	   }

	@Override
	protected void setListener() {
		btn_topleft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is wired here; it pops through BaseFragment's popBack.
		if (v.getId() == ResourceHelper.getInstance(mContext).getViewId(
				"btn_topleft")) {
			popBack();
		}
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
