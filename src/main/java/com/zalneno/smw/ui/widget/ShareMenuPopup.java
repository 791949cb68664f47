/*
 * Share menu whose platform buttons check that the target app can be used, build content for that
 * platform and post it with UMSocialService.directShare. Content comes from setShareData when
 * setCustomShare(true) was called, and from the fixed text and link in AppConfig otherwise. The
 * SINA button first opens an editable dialog and shares only after its confirm step passes.
 * Showing the popup dims the activity window to 0.7 alpha, and every dismiss sets it back to 1.
 */
package com.zalneno.smw.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.Analytics;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.lang.ref.WeakReference;

public class ShareMenuPopup extends PopupWindow implements View.OnClickListener {
	
	
	/**
	 * Copied from AppConfig.shareText when the popup is created; read only as the WEIXIN_CIRCLE
	 * text in non-custom mode.
	 */
	private String defaultContent = AppConfig.shareText;
	
	private Activity activity;
	
	private Dialog shareDialog;

	private UMSocialService socialService;
	
	private UMQQSsoHandler qqHandler;
	
	private UMWXHandler wxHandler;

	private String shareText;
	
	private String shareTitle;
	
	/**
	 * When true, shareTo uses shareTitle, shareUrl, shareBody and shareImage; when false, it uses
	 * the AppConfig text and url.
	 */
	private boolean customShare;
	
	/**
	 * In non-custom mode, the SINA branch of onClick overwrites this with the link part of
	 * AppConfig.shareText.
	 */
	private String shareUrl;
	
	private String shareBody;
	
	/**
	 * Holds an Integer resource id, a Bitmap or a String, the three forms toUMImage converts.
	 */
	private Object shareImage;
	
	
	public ShareMenuPopup(Activity activity, UMSocialService socialService, UMQQSsoHandler qqHandler, UMWXHandler wxHandler) {
		super(activity);
		this.activity = activity;
		this.socialService = socialService;
		this.qqHandler = qqHandler;
		this.wxHandler = wxHandler;
		initView(activity);
	}
	
	/**
	 * Every button, cancel included, reports to this popup's onClick. Being focusable with a
	 * background drawable lets outside touches and the back key close the popup.
	 */
	private void initView(Context context) {
		View customView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayout("custom_board"), null);
		customView.findViewById(ResourceHelper.getInstance(context).getId("wechat")).setOnClickListener(this);
		customView.findViewById(ResourceHelper.getInstance(context).getId("wechat_circle")).setOnClickListener(this);
		customView.findViewById(ResourceHelper.getInstance(context).getId("qq")).setOnClickListener(this);
		customView.findViewById(ResourceHelper.getInstance(context).getId("sina")).setOnClickListener(this);
		customView.findViewById(ResourceHelper.getInstance(context).getId("btn_cancel")).setOnClickListener(this);
		setContentView(customView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}
	
	/**
	 * When true, the SINA dialog text starts with a fixed source prefix and the title, so the
	 * confirm step does not add the title again.
	 */
	private boolean showSource;
	
	public void setShowSource(boolean show) {
		this.showSource = show;
	}

	/**
	 * Restores the full window alpha that showAtLocation dimmed.
	 */
	@Override
	public void dismiss() {
		setWindowAlpha(1f);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {

		// Ids are resolved by name at run time, so they are compared in an if chain rather than
		// used as switch constants.
		int id = v.getId();
		if (id == ResourceHelper.getInstance(activity).getId("wechat")) {
			// The share goes ahead when there is a valid stored authorization for the platform or
			// the client app is installed; only when both are missing does a toast stop it.
			// WEIXIN_CIRCLE uses the same WEIXIN check.
			if (!OauthHelper.isAuthenticatedAndTokenNotExpired(activity, SHARE_MEDIA.WEIXIN) && !this.wxHandler.isClientInstalled()) {
				DialogUtil.showToast(activity, "您的设备尚未安装微信");
				return;
			}
			shareTo(SHARE_MEDIA.WEIXIN);
		} else if (id == ResourceHelper.getInstance(activity).getId("wechat_circle")) {
			if (!OauthHelper.isAuthenticatedAndTokenNotExpired(activity, SHARE_MEDIA.WEIXIN) && !this.wxHandler.isClientInstalled()) {
				DialogUtil.showToast(activity, "您的设备尚未安装微信");
				return;
			}
			shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (id == ResourceHelper.getInstance(activity).getId("qq")) {
			if (!OauthHelper.isAuthenticatedAndTokenNotExpired(activity, SHARE_MEDIA.QQ) && !this.qqHandler.isClientInstalled()) {
				DialogUtil.showToast(activity, "您的设备尚未安装QQ");
				return;
			}
			shareTo(SHARE_MEDIA.QQ);
		} else if (id == ResourceHelper.getInstance(activity).getId("sina")) {
			// SINA text in custom mode is shareBody, or shareTitle when the body is empty.
			// Otherwise AppConfig.shareText is split at its first "http": the words before it
			// become the content and the rest is stored in shareUrl.
			String content = "";
			if (customShare) {
				content = shareBody;
				if (TextUtils.isEmpty(content)) {
					content = shareTitle;
				}
			}else {
				int indexOf = AppConfig.shareText.indexOf("http");
				content = AppConfig.shareText.substring(0, indexOf);
				shareUrl = AppConfig.shareText.substring(indexOf);
			}
			
			String newContent = content;
			if(showSource) {
				newContent = "分享市民服务资讯: " + "【" + nullToEmpty(shareTitle) + "】" + " " + content;
			}

			// The dialog is kept in a field so the confirm listener can read its EditText and
			// close it.
			shareDialog = DialogUtil.showEditDialog(activity, "分享" +
					"内容", newContent, "请输入您要分享的内容",  new View.OnClickListener(){
				// The edited text must not be empty, and shareUrl is appended to it. Without
				// showSource, the title is put in front in brackets: text "abc", url "u" and title
				// "t" give "【t】  abcu". Then the keyboard is hidden, the dialog is closed and the
				// post is sent.
				@Override
				public void onClick(View v) {
					EditText et = (EditText) shareDialog.findViewById(ResourceHelper.getInstance(activity).getId("dialog_message"));
					shareText = et.getText().toString();
					if (TextUtils.isEmpty(shareText)) {
						DialogUtil.showToast(activity, "分享内容不能为空");
						return ;
					}
					if (!TextUtils.isEmpty(shareUrl)) {
						shareText += shareUrl;
					}

					if (!showSource) {
						if (!TextUtils.isEmpty(shareTitle)) {
							shareText = "【" + shareTitle + "】" + "  " + shareText;
						}
					}
					KeyboardUtils.hideKeyboard(activity, et);
					shareDialog.dismiss();
					shareTo(SHARE_MEDIA.SINA);
				}
			});


		} else if (id == ResourceHelper.getInstance(activity).getId("btn_cancel")) {
			// Cancel only closes the popup.
			dismiss();
		}

	}
	
	/**
	 * The title stands in for an empty body. A null or empty thumb becomes the drawable resource
	 * id looked up by name, so shareImage is never null after this call.
	 */
	public void setShareData(String title, String url, String body, Object thumb){
		Log.i("Share","title = "+ title);
		Log.i("Share","url = "+ url);
		Log.i("Share","content = "+ body);
		
		if (TextUtils.isEmpty(body)) {
			body = title;
		}

		shareTitle = title;
		shareUrl = url;
		shareBody = body;

		if (thumb == null || thumb.equals("")) {
			shareImage = ResourceHelper.getInstance(activity).getDrawable("guiyang_ic");
		}else {
			shareImage = thumb;
		}

	}

	public void setCustomShare(boolean custom) {
		customShare = custom;
	}

	/**
	 * Stops with a toast when AppContext reports no network. Otherwise it sets the platform
	 * content on socialService, records an analytics event, closes the popup and calls
	 * directShare. In custom mode, only the WEIXIN and WEIXIN_CIRCLE branches fall back to
	 * defaultImage when shareImage is null.
	 */
	private void shareTo(SHARE_MEDIA medai) {
		AppContext appctx = (AppContext) activity.getApplicationContext();
		if(!appctx.getNetworkAvailable()) {
			DialogUtil.showToast(activity, "网络未连接，请稍后再试");
			return ;
		}
		switch (medai) {
		case WEIXIN:{
	 		final WeiXinShareContent weixinContent = new WeiXinShareContent();
			if (customShare) {
				weixinContent.setShareContent(shareBody);
				weixinContent.setTargetUrl(shareUrl);
				weixinContent.setTitle(shareTitle);
				if (shareImage != null) {
					weixinContent.setShareImage(toUMImage(activity, shareImage));
				}else {
					weixinContent.setShareImage(defaultImage(activity));
				}
			}else {
				// Non-custom WEIXIN sends only the AppConfig text and url, with no title or image.
				weixinContent.setShareContent(AppConfig.shareText);
				weixinContent.setTargetUrl(AppConfig.shareUrl);
			}
			socialService.setShareMedia(weixinContent);
			Analytics.getInstance().trackWithPlugin(activity.getApplicationContext(), "分享_微信");

			break;
		}
		case WEIXIN_CIRCLE:{
			final CircleShareContent circleContent = new CircleShareContent();
			if (customShare) {
	 			circleContent.setShareContent(shareBody);
				circleContent.setTargetUrl(shareUrl);
				circleContent.setTitle(shareTitle);
				if (shareImage != null) {
					circleContent.setShareImage(toUMImage(activity, shareImage));
				}else {
					circleContent.setShareImage(defaultImage(activity));
				}
			}else {
				circleContent.setShareContent(defaultContent);
				circleContent.setTargetUrl(AppConfig.shareUrl);
			}
			socialService.setShareMedia(circleContent);
			Analytics.getInstance().trackWithPlugin(activity.getApplicationContext(), "分享_微信朋友圈");
			break;
		}
		case QQ:{
			final QQShareContent qqContent = new QQShareContent();
			if (customShare) {
	 			qqContent.setShareContent(shareBody);
				qqContent.setTargetUrl(shareUrl);
				qqContent.setTitle(shareTitle);
				qqContent.setShareImage(toUMImage(activity, shareImage));
			}else {
				qqContent.setShareContent(AppConfig.shareText);
				if (shareImage != null && !shareImage.equals("")) {
					qqContent.setShareImage(toUMImage(activity, shareImage));
				}else {
					qqContent.setShareImage(defaultImage(activity));
				}
				qqContent.setTargetUrl(AppConfig.shareUrl);

			}
			socialService.setShareMedia(qqContent);
			Analytics.getInstance().trackWithPlugin(activity.getApplicationContext(), "分享_QQ好友");
			break;
		}
		case SINA:{

			SinaShareContent sinaContent = new SinaShareContent();
			if (customShare) {
		 			sinaContent.setShareContent(shareText);
					sinaContent.setTargetUrl(shareUrl);
					sinaContent.setTitle(shareTitle);
					sinaContent.setShareImage(toUMImage(activity, shareImage));
			}else {
				// SINA always sends shareText from the edit dialog, so it has to come after the
				// confirm step in onClick.
				sinaContent.setShareContent(shareText);
				sinaContent.setTargetUrl(AppConfig.shareUrl);
			}
			socialService.setShareMedia(sinaContent);
			Analytics.getInstance().trackWithPlugin(activity.getApplicationContext(), "分享_新浪微博");
			break;
		}
		default:
			break;
		}
		
		// The popup closes before posting; the dismiss in the completion callback repeats the
		// alpha reset.
		dismiss();
		
		socialService.directShare(activity, medai, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
 				dismiss();
			}
		});
	}
	
	/**
	 * Maps resource ids, bitmaps and strings to UMImage; any other type, null included, gives
	 * null.
	 */
	private static UMImage toUMImage(Context context, Object image) {
		if (image instanceof Integer) {
			return new UMImage(context, (Integer) image);
		}
		if (image instanceof Bitmap) {
			return new UMImage(context, (Bitmap) image);
		}
		if (image instanceof String) {
			return new UMImage(context, (String) image);
		}
		return null;
	}

	
	/**
	 * Static, so all popups share one decoded default thumbnail; the weak reference lets the
	 * bitmap be collected and decoded again later.
	 */
	private static WeakReference<Bitmap> cachedThumb;
	
	/**
	 * Reuses the cached bitmap while it is still alive; otherwise it decodes the launcher icon
	 * named in AppConfig and caches it again.
	 */
	private static UMImage defaultImage(Context context) {
		Bitmap bmp = null;
		if (cachedThumb != null) {
			bmp = cachedThumb.get();
		}
		if (bmp == null) {
			int defId = ResourceHelper.getInstance(context).getDrawable(AppConfig.launcherIcon);
			 bmp = BitmapFactory.decodeResource(context.getResources(), defId);
			 cachedThumb = new WeakReference<Bitmap>(bmp);
		}
		return new UMImage(context, bmp);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		
		// Dims the activity window once the popup is showing; dismiss sets alpha back to 1.
		setWindowAlpha(0.7f);
	}
	
	/**
	 * The alpha applies to the whole activity window, not just the popup.
	 */
	private void setWindowAlpha(float targetAlpha){
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		attributes.alpha = targetAlpha;
		activity.getWindow().setAttributes(attributes);
	}
	
	/**
	 * Keeps the text "null" out of the SINA prefix when no title was set.
	 */
	private static String nullToEmpty(String nullable){
		if (nullable == null) {
			return "";
		}
		return nullable;
	}
}
