/*
 * Receives payment results from the Tencent open SDK, both on first launch and through
 * onNewIntent, and reacts to errCode in onResp. On success (0) it first makes sure of a login
 * ticket, then sends a Base64 JSON receipt to the server through PayProxy. It reports the reply to
 * the Cordova callback whose id PayActivity stored, then finishes this screen and PayActivity.
 * Cancel (-2) just finishes, failure (-1) shows a dialog that finishes on cancel, and any other
 * code leaves the screen open.
 */
package com.zalneno.smw.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayout("pay_result"));
		
		// 根据splashBgKey来动态改变当前页面的背景图片
		ImageView mImageView = (ImageView) findViewById(ResourceHelper.getInstance(this).getIdentifier("pay_splash_bg"));

		mImageView.setImageResource(ResourceHelper.getInstance(this).getDrawableId(
				AppConfig.splashBgKey));

		// The app id is read from the "__WX_APP_ID" preference; handleIntent then calls back onReq
		// or onResp on this activity.
		api = WXAPIFactory.createWXAPI(this, PrefsUtil.getString(this, "__WX_APP_ID"));
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		if (resp.errCode == 0) {//支付成功
			AccessTicketProxy.ensureLoggedIn(this, new AccessTicketProxy.TicketListener() {
				
				@Override
				public void onSuccess2(String ticket) {
					JSONObject returnJson = new JSONObject();
					try {
						returnJson.put("wxcode", "0");
						returnJson.put("ind_no", PrefsUtil.getString(WXPayEntryActivity.this, "__ind_no"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// The id is read once here and captured by both server callbacks. With no id
					// there is no callback to report to, so the server query is skipped and the
					// screen simply closes.
					final String callbackId = PayActivity.callbackContextId;
					
					if(callbackId == null){
						WXPayEntryActivity.this.finish();
						return;
					}
					
						// The receipt holds wxcode "0" and the value stored under "__ind_no".
						// Base64.DEFAULT wraps long output and ends it with a newline.
						String rtncode = Base64.encodeToString(returnJson.toString().getBytes(), Base64.DEFAULT);
						PayProxy.getInstance(WXPayEntryActivity.this).queryPayReturn(rtncode, ticket, new BaseProxy.StringCallback() {

							@Override
							public void onSuccess(String result) {
								
								// The Cordova callback is looked up by id only when the reply
								// arrives. If it is gone the result is dropped, but both screens
								// still close.
								CallbackContext callbackContext = DFHPlugin.getCallbackContext(callbackId);
								
								if (callbackContext != null) {
									JSONObject infoJson = new JSONObject();
									try {
										infoJson.put("result_str", result);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									callbackContext.enable();
									callbackContext.success(infoJson);
								}
								
								WXPayEntryActivity.this.finish();
								PayActivity currentActivity = PayActivity.currentActivity;
								if (currentActivity != null) {
									currentActivity.finish();
								}
							}

							@Override
							public void onFailed(String rtncode, String rtnmsg) {

								CallbackContext callbackContext = DFHPlugin.getCallbackContext(callbackId);
								
								// On failure the server's rtncode and rtnmsg become the error
								// payload.
								JSONObject infoJson = new JSONObject();
								try {
									infoJson.put("rtncode", rtncode);
									infoJson.put("rtnmsg", rtnmsg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (callbackContext != null) {
									callbackContext.enable();
									callbackContext.error(infoJson);
								}
								WXPayEntryActivity.this.finish();

								PayActivity currentActivity = PayActivity.currentActivity;
								if (currentActivity != null) {
									currentActivity.finish();
								}
							}
						});
				}
			});
		} else if (resp.errCode == -2) {// 用户取消
			finish();
			
		} else if (resp.errCode == -1) {// 支付失败
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("支付失败！");
			// The dialog has no buttons, so only a cancel (back key or outside touch) closes it
			// and finishes the activity.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					WXPayEntryActivity.this.finish();
				}
			});
			builder.show();
		}
	}
}
