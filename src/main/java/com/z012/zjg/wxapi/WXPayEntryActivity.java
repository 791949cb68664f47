/*
 * Receives the WeChat Pay result that the SDK sends to this activity and, for a successful
 * payment, has the server confirm it before the web page is answered. onCreate and onNewIntent
 * hand each intent to the IWXAPI, which calls back onResp. On a success code onResp obtains an
 * access ticket, posts a Base64-encoded JSON query through PayProxy, and passes the reply or error
 * to the Cordova callback that DFHPlugin stores under PayActivity.callbackKey.
 */
package com.z012.zjg.wxapi;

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

//微信支付回调的Activity，注意要放在指定包名的目录下
//如：com.包名.wxapi.WXPayEntryActivity
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutId("pay_result"));
		((ImageView) this.findViewById(ResourceHelper.getInstance(this).getId("pay_splash_bg"))).setImageResource(ResourceHelper.getInstance(this).getDrawableId(AppConfig.splashBgKey));
		
    	// The app id is taken from preferences under __WX_APP_ID, and handleIntent reads the SDK
    	// result from the intent and reports it to onReq or onResp on this activity.
    	this.api = WXAPIFactory.createWXAPI(this, PrefsUtil.getString(this, "__WX_APP_ID"));
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    
		// Keeping the new intent means getIntent matches the result being handled when this
		// activity is reused rather than recreated.
		setIntent(intent);
	    api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);

		if(resp.errCode==0){	//支付成功后查询支付结果确认一下
			// The confirmation query requires an access ticket, so the rest of the success path
			// runs inside the ensureLoggedIn callback.
			AccessTicketProxy.ensureLoggedIn(this, new AccessTicketProxy.TicketListener() {
				@Override
				public void onSuccess2(String ticket) {
					JSONObject json = new JSONObject();
					try {
						json.put("wxcode", "0");
						// ind_no is read from preferences, so the query sends whatever was saved
						// there before payment started.
						json.put("ind_no", PrefsUtil.getString(WXPayEntryActivity.this, "__ind_no"));
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					// The key is copied into a final local so both callbacks answer the page that
					// started this payment, even if PayActivity.callbackKey changes meanwhile.
					// Without a key there is no page to answer, but the payment is still confirmed.
					final String callbackContextId = PayActivity.callbackKey;
					if (callbackContextId == null) {
						// The warning is the only effect of a missing key here, and execution
						// continues to the query.
						Log.w("WXPayEntryActivity", "callback key is null");
					}
					
					// getBytes uses the platform default charset, UTF-8 on Android, and
					// Base64.DEFAULT wraps long output and ends it with a newline.
					String encode = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
					PayProxy.getInstance(WXPayEntryActivity.this).queryPayReturn(encode, ticket, new BaseProxy.StringCallback() {
						@Override
						public void onSuccess(String response) {
							// The lookup runs only for a non-null key and only once the reply
							// arrives, so a missing key or a callback no longer held by DFHPlugin
							// leaves the page unanswered.
							CallbackContext callbackContext = callbackContextId != null ? DFHPlugin.getCallbackContext(callbackContextId) : null;
							if (callbackContext != null) {
								JSONObject result = new JSONObject();
								try {
									result.put("result_str", response);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								callbackContext.enable();
								callbackContext.success(result);
							}
							
							WXPayEntryActivity.this.finish();
							if (PayActivity.instance != null) {
								PayActivity.instance.finish();
							}
						}

						@Override
						public void onFailed(String rtncode, String msg) {
							CallbackContext callbackContext = callbackContextId != null ? DFHPlugin.getCallbackContext(callbackContextId) : null;
							
							JSONObject result = new JSONObject();
							try {
								// The server's return code and message reach the page's error
								// callback under rtncode and rtnmsg.
								result.put("rtncode", rtncode);
								result.put("rtnmsg", msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (callbackContext != null) {
								callbackContext.enable();
								callbackContext.error(result);
							}
							// This activity closes before the PayActivity that started the
							// payment, if it still exists, so neither screen remains open.
							WXPayEntryActivity.this.finish();
							if (PayActivity.instance != null) {
								PayActivity.instance.finish();
							}
						}
					});
				}
			});
			
		}else if(resp.errCode == -2){
			// -2 is the SDK's user-cancel code, and the screen closes with no server query and no
			// answer to the page.
			this.finish();
		}else if(resp.errCode==-1){
			// -1 is the SDK's general error code, and because the dialog has no buttons this
			// screen closes only when the dialog is cancelled, for example with Back.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("支付失败！");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					WXPayEntryActivity.this.finish();
				}
			});
			dialog.show();
		}
	}
}
