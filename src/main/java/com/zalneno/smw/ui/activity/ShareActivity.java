/*
 * Share panel that takes title, url, content and image from the launching intent and posts them to
 * WeChat, WeChat Moments, QQ or Sina through the Umeng social service. onCreate wires the five
 * buttons and registers the QQ and WeChat handlers. onClick checks that the chosen client is
 * usable, or for Sina first collects edited text in a dialog, and then calls shareToMedia.
 * shareToMedia builds the platform's content object, hands it to the service and shares directly,
 * finishing the activity when the share completes.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.KeyboardUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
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

/**
 * description：分享
 */
public final class ShareActivity extends Activity implements View.OnClickListener {

	UMSocialService socialService;
	UMWXHandler wxHandler;
	UMQQSsoHandler qqSsoHandler;

	private String title;
	private String content;
	private String url;
	/**
	 * Declared as Object, but onCreate only ever stores a String or null here, so buildShareImage
	 * takes its String branch or returns null.
	 */
	private Object image;

	/**
	 * Filled by the Sina edit dialog and read only by the SINA case of shareToMedia.
	 */
	private String editedContent;

	private String defaultShareText = AppConfig.DEFAULT_SHARE_TEXT;
	private Dialog shareDialog;
	/**
	 * Static and weak, so the decoded default icon is shared by all instances until the garbage
	 * collector reclaims it. After that, getDefaultShareImage decodes it again.
	 */
	private static WeakReference<Bitmap> cachedBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutId("custom_board_layout"));
		findViewById(ResourceHelper.getInstance(this).getViewId("wechat")).setOnClickListener(this);
		findViewById(ResourceHelper.getInstance(this).getViewId("wechat_circle")).setOnClickListener(this);
		findViewById(ResourceHelper.getInstance(this).getViewId("qq")).setOnClickListener(this);
		findViewById(ResourceHelper.getInstance(this).getViewId("sina")).setOnClickListener(this);
		findViewById(ResourceHelper.getInstance(this).getViewId("btn_cancel")).setOnClickListener(this);

		socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

		// Both handlers are added to the SDK here so directShare can reach QQ and WeChat, and
		// onClick uses them to ask whether each client is installed.
		qqSsoHandler = new UMQQSsoHandler(this, AppConfig.QQ_APP_ID, AppConfig.QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();

		wxHandler = new UMWXHandler(this, AppConfig.WX_APP_ID, AppConfig.WX_APP_SECRET);
		wxHandler.addToSocialSDK();

		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		content = getIntent().getStringExtra("content");
		// getStringExtra yields null for any extra the caller did not put, and that null is passed
		// on into the share content.
		image = getIntent().getStringExtra("image");
	}

	public void onClick(View v) {
		int id = v.getId();

		if (id == ResourceHelper.getInstance(this).getViewId("wechat")) {
			// Moments reuses this same WEIXIN token check. Sharing goes ahead if a valid WeChat
			// token exists or the client is installed; otherwise a toast is shown.
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(ShareActivity.this, SHARE_MEDIA.WEIXIN)
					|| wxHandler.isClientInstalled()) {
				shareToMedia(SHARE_MEDIA.WEIXIN);
			} else {
				DialogUtil.showToast(this, "您的设备尚未安装微信");
			}
		} else if (id == ResourceHelper.getInstance(this).getViewId("wechat_circle")) {
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(ShareActivity.this, SHARE_MEDIA.WEIXIN)
					|| wxHandler.isClientInstalled()) {
				shareToMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
			} else {
				DialogUtil.showToast(this, "您的设备尚未安装微信");
			}
		} else if (id == ResourceHelper.getInstance(this).getViewId("qq")) {
			if (OauthHelper.isAuthenticatedAndTokenNotExpired(ShareActivity.this, SHARE_MEDIA.QQ)
					|| qqSsoHandler.isClientInstalled()) {
				shareToMedia(SHARE_MEDIA.QQ);
			} else {
				DialogUtil.showToast(this, "您的设备尚未安装QQ");
			}
		} else if (id == ResourceHelper.getInstance(this).getViewId("sina")) {
			String sinaContent = this.content;
			// The dialog starts with content, or with title when content is empty.
			shareDialog = DialogUtil.showEditDialog(this, "分享内容",
					TextUtils.isEmpty(sinaContent) ? title : sinaContent, "请输入您要分享的内容", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							EditText etDialogMessage = (EditText) shareDialog
									.findViewById(ResourceHelper.getInstance(ShareActivity.this).getViewId("dialog_message"));
							editedContent = etDialogMessage.getText().toString();

							// An empty edit stops here with a toast and leaves the dialog open.
							if (TextUtils.isEmpty(editedContent)) {
								DialogUtil.showToast(ShareActivity.this, "分享内容不能为空");
								return;
							}

							// Example: edited text "Nice", url "u" and title "T" end up as "【T】
							// Niceu", because the url is appended with no separator.
							if (!TextUtils.isEmpty(url)) {
								editedContent += url;
							}

							if (!TextUtils.isEmpty(title)) {
								editedContent = "【" + title + "】  " + editedContent;
							}
							KeyboardUtils.hideSoftInput(ShareActivity.this, etDialogMessage);
							// The keyboard and the dialog are closed before the Sina share starts.
							shareDialog.dismiss();
							shareToMedia(SHARE_MEDIA.SINA);
						}
					});

		} else if (id == ResourceHelper.getInstance(this).getViewId("btn_cancel")) {
			finish();
		}
	}

	private void shareToMedia(SHARE_MEDIA platform) {
		// Every platform, including Sina after its dialog, is stopped here when AppContext reports
		// no network.
		if (!((AppContext) getApplicationContext()).getNetworkAvailable()) {
			DialogUtil.showToast(this, "网络未连接，请稍后再试");
			return;
		}
		switch (platform) {
		case WEIXIN:
			WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
			weiXinShareContent.setShareContent(content);
			weiXinShareContent.setTargetUrl(url);
			weiXinShareContent.setTitle(title);
			// WeChat and Moments fall back to the default icon when no image came in, while QQ and
			// Sina get buildShareImage's null in that case.
			if (image != null) {
				weiXinShareContent.setShareImage(buildShareImage(this, image));// 传入URL路径，或者本地图片资源ID
			} else {
				weiXinShareContent.setShareImage(getDefaultShareImage(this));
			}
			socialService.setShareMedia(weiXinShareContent);
			break;
		case WEIXIN_CIRCLE:
			CircleShareContent circleShareContent = new CircleShareContent();
			circleShareContent.setShareContent(content);
			circleShareContent.setTargetUrl(url);
			circleShareContent.setTitle(title);
			if (image != null) {
				circleShareContent.setShareImage(buildShareImage(this, image));// 传入URL路径，或者本地图片资源ID
			} else {
				circleShareContent.setShareImage(getDefaultShareImage(this));
			}
			socialService.setShareMedia(circleShareContent);
			break;
		case QQ:
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);
			qqShareContent.setTargetUrl(url);
			qqShareContent.setTitle(title);
			qqShareContent.setShareImage(buildShareImage(this, image));
			socialService.setShareMedia(qqShareContent);
			break;
		case SINA:
			SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.setShareContent(editedContent);
			sinaShareContent.setTargetUrl(url);
			sinaShareContent.setTitle(title);
			sinaShareContent.setShareImage(buildShareImage(this, image));
			socialService.setShareMedia(sinaShareContent);
			break;
		}

		// onComplete finishes the activity whatever status it reports, so the panel closes after
		// any completed share attempt.
		socialService.directShare(this, platform, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity) {
				finish();
			}
		});
	}

	/**
	 * Reuses the cached bitmap while it is still reachable. Otherwise it decodes "ic_launcher", or
	 * "xuzhou_ic" when AppConfig.currentCity is XUZHOU, and caches the result.
	 */
	private static UMImage getDefaultShareImage(Context context) {
		Bitmap bitmap = cachedBitmap == null ? null : cachedBitmap.get();
		if (bitmap == null) {
			int iconId = ResourceHelper.getInstance(context).getDrawableId("ic_launcher");
			if (AppConfig.currentCity == AppConfig.CITYLIST.XUZHOU) {
				iconId = ResourceHelper.getInstance(context).getDrawableId("xuzhou_ic");
			}
			bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
			cachedBitmap = new WeakReference<>(bitmap);
		}
		return new UMImage(context, bitmap);
	}

	/**
	 * Wraps a resource id, a Bitmap or a String in a UMImage; any other type, including null,
	 * gives null.
	 */
	private static UMImage buildShareImage(Context context, Object image) {
		if (image instanceof Integer) {
			return new UMImage(context, (Integer) image);
		} else if (image instanceof Bitmap) {
			return new UMImage(context, (Bitmap) image);
		} else if (image instanceof String) {
			return new UMImage(context, (String) image);
		}
		return null;
	}
}
