/*
 * Shows the order passed in the launching intent and fetches the payment methods for its merchant
 * and source. It then submits the chosen method to the server through PayProxy, after
 * AccessTicketProxy supplies a token. Network callbacks post to the one Handler, which runs the
 * follow-up work on the main thread: message 3 draws the method list, 4 starts the Alipay or
 * WeChat client with the decoded server reply, 1 handles the Alipay result and reports it, 5 ends
 * the flow and 6 shows a toast. The caller gets the outcome through the Cordova CallbackContext
 * that DFHPlugin holds under callbackContextId, or, when none is found, as a local broadcast.
 */
package com.zalneno.smw.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalneno.hce.utils.Contants;
import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.model.PaywayListResponse;
import com.zalneno.smw.model.PaywayModel;
import com.zalneno.smw.plugin.DFHPlugin;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.ui.adapter.PaywayAdapter;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no instance is alive; a second
	 * launch replaces the reference.
	 */
	public static PayActivity currentActivity;
	/**
	 * Key for DFHPlugin.getCallbackContext, read from the intent's "CallbackContext" extra; every
	 * result, error and close path looks the callback up again through it.
	 */
	public static String callbackContextId;

	TopBarHolder titleBar;
	LinearLayout payStyleLayout;
	TextView payButton;
	TextView orderNoView, orderContentView, orderTimeView, totalPriceView;

	/**
	 * Null when the intent has no "model" extra; the display code and the list request check for
	 * that, but submitPayment reads its fields without a check, so a payment needs a model.
	 */
	PayModel payModel;// 订单信息
	/**
	 * Set in onClick just before submitting; message 4 reads it later to choose the client, so it
	 * must still hold the chosen type when the submit reply arrives.
	 */
	int payType;
	private PaywayAdapter paywayAdapter;
	/**
	 * The ind_no from the WeChat reply, also saved to preferences so it outlives this screen.
	 */
	private String indNo;

	final Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		payModel = (PayModel) intent.getSerializableExtra("model");
		if (payModel != null) {
			Log.i("Pay", payModel.toString());
		}
		// Both static fields are set before the list request starts, because its failure path ends
		// in message 5, which looks up the callback by id.
		currentActivity = this;
		callbackContextId = intent.getStringExtra("CallbackContext");
		initViews();
		requestPaywayList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until message 3 has built the adapter, the pay button stays grey and ignores clicks;
		// message 3 makes it clickable again.
		if (paywayAdapter == null) {
			payButton.setClickable(false);
			payButton.setBackgroundColor(Color.GRAY);
		}
	}

	final void initViews() {
		// Layout, drawable and view ids are looked up by name through ResourceHelper rather than
		// taken from generated constants.
		View root = View.inflate(this, ResourceHelper.getInstance(this).getLayoutId("pay_fragment"), null);
		setContentView(root);

		titleBar = new TopBarHolder(root);
		titleBar.setTitle("在线支付");
		titleBar.setLeftBackground(ResourceHelper.getInstance(this).getDrawableId("btn_back"));
		titleBar.setRightText("");
		titleBar.setLeftClickListener(this);
		titleBar.getRightButton().setVisibility(View.INVISIBLE);
		titleBar.getLeftButton().setVisibility(View.VISIBLE);

		payStyleLayout = (LinearLayout) root.findViewById(ResourceHelper.getInstance(this).getViewId("pay_style"));
		payButton = (TextView) root.findViewById(ResourceHelper.getInstance(this).getViewId("tv_to_pay"));
		payButton.setOnClickListener(this);

		// 订单信息
		orderNoView = (TextView) root.findViewById(ResourceHelper.getInstance(this).getViewId("tv_order_count"));
		orderContentView = (TextView) root.findViewById(ResourceHelper.getInstance(this).getViewId("tv_order_content"));
		orderTimeView = (TextView) root.findViewById(ResourceHelper.getInstance(this).getViewId("tv_order_time"));
		totalPriceView = (TextView) root.findViewById(ResourceHelper.getInstance(this).getViewId("tv_total_price"));
		if (payModel != null) {
			orderNoView.setText("订单号：" + payModel.order_no);
			orderContentView.setText(payModel.subject_name);
			orderTimeView.setText(payModel.order_time);
			totalPriceView.setText(payModel.order_amt);
		}
	}

	/**
	 * Runs resolve on every model before the adapter sees it. The adapter only builds the rows,
	 * and they are added to payStyleLayout as plain child views, so each row is created once with
	 * no recycling.
	 */
	final void showPaywayList(List<PaywayModel> data) {
		for (PaywayModel pm : data) {
			pm.resolve();
		}

		payStyleLayout.removeAllViews();

		// A non-null adapter is what onResume and onClick treat as "list shown".
		paywayAdapter = new PaywayAdapter(this);
		paywayAdapter.setPayways(data);

		// 设置支付方式及选择支付方式
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 1-pixel bottom margin leaves a thin gap between rows; all rows share this one params
		// object.
		ll.bottomMargin = 1;
		int count = paywayAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View itemView = paywayAdapter.getView(i, null, null);
			itemView.setLayoutParams(ll);
			payStyleLayout.addView(itemView);
		}
	}

	/** 请求支付方式列表 */
	final void requestPaywayList() {
		String mer_no = null;
		String in_source = null;
		if (payModel != null) {
			mer_no = payModel.mer_no;
			in_source = payModel.in_source;
		}

		// Without both a merchant number and a source, nothing is requested and the pay button
		// stays disabled.
		if (TextUtils.isEmpty(mer_no) || TextUtils.isEmpty(in_source)) {
			return;
		}

		final String merNoFinal = mer_no;
		final String inSourceFinal = in_source;
		// Each server call runs inside ensureLoggedIn so that it gets a token first; only the
		// onSuccess2 callback is implemented here.
		AccessTicketProxy.ensureLoggedIn(this, new AccessTicketProxy.TicketListener() {

			@Override
			public void onSuccess2(String token) {
				PayProxy.getInstance(PayActivity.this).getPaymentTypeList(merNoFinal, inSourceFinal, token,
						new BaseProxy.StringCallback() {

							@Override
							public void onSuccess(String body) {
								// The reply is parsed in the proxy callback, and the list travels
								// to the handler as message 3 so that views are touched only on
								// the main thread.
								PaywayListResponse plr = gson.fromJson(body, PaywayListResponse.class);
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.obj = plr.list;
								handler.sendMessage(msg);
							}

							@Override
							public void onFailed(String rtncode, String rtnmsg) {
								// On failure a toast (6) appears, and one second later message 5,
								// with no object, closes the screen and notifies the caller, which
								// gives the toast time to show.
								handler.obtainMessage(6, "获取支付列表失败，请稍后再试").sendToTarget();
								handler.sendEmptyMessageDelayed(5, 1000);
							}
						});
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.getLeftButton()) {
			finish();
		} else if (v == payButton) { // 去支付
			// The switch below submits only pay types 1 and 2; any other selected type does
			// nothing.
			if (paywayAdapter.hasSelection()) {
				PaywayModel wm = paywayAdapter.getSelected();
				payType = wm.getPayType();
				switch (payType) {
					case 1 : // ALIPAY
						submitPayment(wm.getBank_no(), null);
						break;
					case 2 : // WEIXIN
						String wifiIpAddress = "203.0.113.107";
						Log.i("PayActivity", "ip = " + wifiIpAddress);
						submitPayment(wm.getBank_no(), wifiIpAddress);
						break;
					default :
						break;
				}
			} else {
				DialogUtil.showToast(this, "请选择支付方式");
			}
		}
	}

	/** 提交支付订单 */
	final void submitPayment(String bankNo, String ip) {
		// The whole order, the chosen bank number and the ip (null for type 1) go to the server;
		// on success the reply is passed on as message 4.
		Log.i("PayActivity", "paymentRequest::bank_no = " + bankNo);
		AccessTicketProxy.ensureLoggedIn(this, new AccessTicketProxy.TicketListener() {

			@Override
			public void onSuccess2(String token) {
				PayProxy.getInstance(PayActivity.this).getPaymentRequest(payModel.mer_no, payModel.in_source,
						payModel.order_no, payModel.subject_name, payModel.order_amt, payModel.order_ccy,
						payModel.order_time, payModel.order_content, payModel.notify_url, payModel.return_url,
						payModel.sign_type, payModel.signature, bankNo, payModel.user_id, ip, token,
						new BaseProxy.StringCallback() {

							@Override
							public void onSuccess(String ret) {
								handler.obtainMessage(4, ret).sendToTarget();
							}

							@Override
							public void onFailed(String rtncode, String rtnmsg) {
								// On failure the server's code and message go to the JavaScript
								// callback as an error, after it is enabled again; message 5 then
								// closes the screen.
								CallbackContext mCallbackContext = DFHPlugin.getCallbackContext(callbackContextId);
								JSONObject result = new JSONObject();
								try {
									result.put("rtncode", rtncode);
									result.put("rtnmsg", rtnmsg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (mCallbackContext != null) {
									mCallbackContext.enable();
									mCallbackContext.error(result);
								}
								handler.sendEmptyMessage(5);
							}
						});
			}
		});
	}

	/** 上报支付结果 */
	final void reportPayResult(final String payResult) {
		// payResult is the Base64-encoded raw Alipay string from message 1; the server's reply
		// becomes the object of message 5 and so the result_str sent to the caller.
		AccessTicketProxy.ensureLoggedIn(this, new AccessTicketProxy.TicketListener() {

			@Override
			public void onSuccess2(String token) {
				PayProxy.getInstance(PayActivity.this).queryPayReturn(payResult, token, new BaseProxy.StringCallback() {

					@Override
					public void onSuccess(String message) {
						handler.obtainMessage(5, message).sendToTarget();
					}

					@Override
					public void onFailed(String rtncode, String rtnmsg) {
						CallbackContext mCallbackContext = DFHPlugin.getCallbackContext(callbackContextId);
						JSONObject result = new JSONObject();
						try {
							result.put("rtncode", rtncode);
							result.put("rtnmsg", rtnmsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (mCallbackContext != null) {
							mCallbackContext.enable();
							mCallbackContext.error(result);
						}
						handler.sendEmptyMessage(5);
					}
				});
			}
		});
	}

	private void startWeChatPay(String rsp) {
		Log.i("PayActivity", "json = " + rsp);
		final PayReq req = new PayReq();

		JSONObject json = null;
		JSONObject weixinObj = null;
		try {
			// If the decoded reply is not valid JSON, or has no "detail" object, weixinObj stays
			// null and the user sees a failure toast instead of the WeChat client.
			json = new JSONObject(rsp);
			weixinObj = json.optJSONObject("detail");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (weixinObj == null) {
			DialogUtil.showToast(this, "支付失败");
			return;
		}

		// optString returns "" for a missing key, so an absent field reaches PayReq as an empty
		// string rather than null.
		req.appId = weixinObj.optString("appid");
		Log.i("PayActivity", "appid = " + req.appId);
		Log.i("PayActivity", "appid = YOUR_WECHAT_APP_ID");
		req.partnerId = weixinObj.optString("partnerid");
		req.nonceStr = weixinObj.optString("nonce_str");
		req.prepayId = weixinObj.optString("prepay_id");
		req.packageValue = weixinObj.optString("package");
		req.sign = weixinObj.optString("sign");
		req.timeStamp = weixinObj.optString("timestamp");
		indNo = weixinObj.optString("ind_no");

		// The app id and ind_no are saved to preferences so that they are still available after
		// this activity has finished.
		PrefsUtil.put(this, "__WX_APP_ID", req.appId);
		PrefsUtil.put(this, "__ind_no", indNo);

		Log.i("PayActivity", "准备使用微信支付");
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		// The app id comes from the server reply and is registered just before sendReq, so no
		// fixed id is compiled in here.
		api.registerApp(req.appId);
		api.sendReq(req);
	}

	final void startAliPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so every message it
	 * receives is handled there.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 : // 阿里支付结果通知
					PayResult payResult = new PayResult((String) msg.obj);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）

						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
					// Whatever the status, the full raw string is Base64-encoded and reported to
					// the server; the report's reply then ends the flow through message 5.
					reportPayResult(Base64.encodeToString(((String) msg.obj).getBytes(), Base64.DEFAULT));
					break;
				case 2 :
					Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3 : // 展示支付列表
					@SuppressWarnings("unchecked")
					List<PaywayModel> data = (List<PaywayModel>) msg.obj;
					// A null list leaves the button disabled and the screen open.
					if (data != null) {
						showPaywayList(data);
						payButton.setClickable(true);
						payButton.setBackgroundColor(0xFF1EB6B7);
					}
					break;
				case 4 :
					switch (payType) {
						case 1 : // ALIPAY
							// The server reply is Base64 text; after decoding (with the platform
							// default charset) it is the Alipay order string or, for WeChat, the
							// JSON read by startWeChatPay.
							startAliPay(new String(Base64.decode((String) msg.obj, Base64.DEFAULT)));
							break;
						case 2 : // WEIXIN
							startWeChatPay(new String(Base64.decode((String) msg.obj, Base64.DEFAULT)));
							break;
						default :
							break;
					}
					break;
				case 5 :/* 商户服务器回调标志 */
					// The caller gets a success result even when obj is null, as it is on the
					// failure paths.
					CallbackContext mCallbackContext = DFHPlugin.getCallbackContext(callbackContextId);
					if (mCallbackContext != null) {
						mCallbackContext.enable();
						JSONObject result = new JSONObject();
						try {
							result.put("result_str", (String) msg.obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mCallbackContext.success(result);
					} else {
						// With no plugin callback, the outcome is broadcast within the app on
						// Contants.appCode instead. loadtype defaults to 3, and amt is taken from
						// the launching intent.
						Intent send = new Intent();
						send.putExtra("loadtype", getIntent().getIntExtra("loadtype", 3));
						send.putExtra("amt", getIntent().getStringExtra("amt"));
						send.setAction(Contants.appCode);
						LocalBroadcastManager.getInstance(PayActivity.this).sendBroadcast(send);
					}
					// Both branches close the screen, so message 5 is the single exit of the
					// payment flow.
					finish();
					break;
				case 6 :/* 提示框 */
					DialogUtil.showToast(PayActivity.this, (String) msg.obj);
					break;
				default :
					break;
			}
		}

		;
	};

	/**
	 * 支付宝回调信息
	 */
	private static final class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult) {

			// A null or empty input leaves every field null, so message 1 treats it as a failure
			// and shows "支付失败".
			if (TextUtils.isEmpty(rawResult)) {
				return;
			}

			String[] resultParams = rawResult.split(";");
			for (String resultParam : resultParams) {
				if (resultParam.startsWith("resultStatus")) {
					resultStatus = extractValue(resultParam, "resultStatus");
				}
				if (resultParam.startsWith("result")) {
					result = extractValue(resultParam, "result");
				}
				if (resultParam.startsWith("memo")) {
					memo = extractValue(resultParam, "memo");
				}
			}
		}

		@Override
		public String toString() {
			return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
		}

		private String extractValue(String content, String key) {
			String prefix = key + "={";
			// The value runs from just after "key={" to the last '}' in the part; for "memo={ok}"
			// the prefix has 6 characters at index 0 and the last '}' is at 8, giving "ok".
			return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
		}

		/**
		 * @return the resultStatus
		 */
		public String getResultStatus() {
			return resultStatus;
		}

		/**
		 * @return the result
		 */
		public String getResult() {
			return result;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the static reference lets the finished activity be collected and tells other
		// code that no pay screen is open.
		currentActivity = null;
	}
}
