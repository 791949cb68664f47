/*
 * Receives the WeChat payment result and reports it to the Cordova callback that PayActivity
 * stored. onCreate and onNewIntent pass the launching intent to the WeChat API, which calls
 * onResp. On success the login ticket is confirmed and the server is queried for the payment
 * outcome. The callback then gets success or error before this screen and PayActivity close. A
 * user cancel closes the screen at once, and a failure shows an alert that closes it when
 * cancelled.
 */
package com.zalneno.guiyang.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayout("pay_result"));

		ImageView imageView = (ImageView) findViewById(ResourceHelper.getInstance(this).getId("pay_splash_bg"));
		imageView.setImageResource(ResourceHelper.getInstance(this).getDrawable(AppConfig.splashBgKey));

		// The app id is read from preferences under __WX_APP_ID, so it must be saved before this
		// screen starts.
		api = WXAPIFactory.createWXAPI(this, PrefsUtil.getString(this, "__WX_APP_ID"));
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		// 0 is success, -2 is user cancel and -1 is failure; any other code leaves the screen
		// open.
		if (resp.errCode == 0) {
			// The payment query needs a token, so it runs only inside the ticket callback.
			AccessTicketProxy.ensureLoggedIn(this, new AccessTicketProxy.TicketListener() {

				@Override
				public void onSuccess2(String token) {
					JSONObject json = new JSONObject();
					try {
						json.put("wxcode", "0");
						json.put("ind_no", PrefsUtil.getString(WXPayEntryActivity.this, "__ind_no"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Read once into a final local that the nested callbacks can capture.
					final String callbackContextId = PayActivity.callbackContextId;
					// PayActivity must have stored the callback id before payment started; without
					// it there is no page to answer, so this screen closes before querying.
					if (callbackContextId == null) {
						WXPayEntryActivity.this.finish();
						return;
					}
					// Sends {"wxcode":"0","ind_no":...} Base64-encoded; DEFAULT mode wraps long
					// output with line breaks.
					String rtnMsg = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
					PayProxy.getInstance(WXPayEntryActivity.this).queryPayReturn(rtnMsg, token, new BaseProxy.StringCallback() {

						@Override
						public void onSuccess(String result) {
							// Looked up when the reply arrives; if the plugin no longer holds it,
							// nothing is sent, but both screens still close.
							CallbackContext callbackContext = DFHPlugin.getCallbackContext(callbackContextId);
							if (callbackContext != null) {
								JSONObject chargeResult = new JSONObject();
								try {
									chargeResult.put("result_str", result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								callbackContext.enable();
								callbackContext.success(chargeResult);
							}
							WXPayEntryActivity.this.finish();
							if (PayActivity.currentActivity != null) {
								PayActivity.currentActivity.finish();
							}
						}

						@Override
						public void onFailed(String errorCode, String errorMsg) {
							CallbackContext callbackContext = DFHPlugin.getCallbackContext(callbackContextId);
							JSONObject chargeResult = new JSONObject();
							try {
								// The failure result carries the server's code and message as
								// rtncode and rtnmsg.
								chargeResult.put("rtncode", errorCode);
								chargeResult.put("rtnmsg", errorMsg);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (callbackContext != null) {
								callbackContext.enable();
								callbackContext.error(chargeResult);
							}
							WXPayEntryActivity.this.finish();
							if (PayActivity.currentActivity != null) {
								PayActivity.currentActivity.finish();
							}
						}
					});
				}
			});
		} else if (resp.errCode == -2) {
			this.finish();
		} else if (resp.errCode == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("支付失败！");
			// The alert has no buttons, so only cancelling it closes this screen.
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
