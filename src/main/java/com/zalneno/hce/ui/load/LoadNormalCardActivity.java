/*
 * Tops up a card tapped against the phone. Reader mode hands the tag to LoyaltyCardReader, whose
 * onConnected callback runs loadCard: it selects the applications, reads the card number, verifies
 * the PIN and sends an initialize-for-load command. The card's random value and balance field then
 * go to the server through ApiRequests.requestCardLoadInit. The reply arrives in
 * reportBackContent, which sends the credit command with the server's time and mac2, confirms the
 * load with requestCardLoad and opens a result screen. The fields cardFaceNumber, cost, amountHex
 * and lastResponse carry state between these steps, and failures are shown as toasts through
 * handler message codes 1 to 3.
 */
package com.zalneno.hce.ui.load;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zalneno.hce.apdu.ApduResponse;
import com.zalneno.hce.apdu.reader.LoyaltyCardReader;
import com.zalneno.hce.http.request.ProtocolResponse;
import com.zalneno.hce.http.request.ResponseCallback;
import com.zalneno.hce.utils.ApiRequests;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.HexUtils;
import com.zalneno.hce.utils.HintVo;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 充值普通卡
 */
public class LoadNormalCardActivity extends Activity implements
		LoyaltyCardReader.ConnectListener, ResponseCallback {
	/**
	 * Registered as the reader-mode callback in enableNfcReader, with this activity as its connect
	 * listener, so a tapped tag leads to onConnected.
	 */
	public LoyaltyCardReader reader;
	/**
	 * Holds the most recent APDU reply; loadCard and reportBackContent both overwrite it, so it
	 * only reflects the last command sent.
	 */
	ApduResponse lastResponse;

	/**
	 * Polls NFC-A tags only and skips the platform's NDEF check, so the tag goes straight to the
	 * reader callback.
	 */
	public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A
			| NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

	/**
	 * Created in onCreate on the main thread, so messages posted from the NFC callback thread are
	 * handled there. Code 1 means an application select failed, 2 means a read, PIN or initialize
	 * step failed, 3 means the credit command failed and 4 shows success.
	 */
	private Handler handler;

	private String cardFaceNumber;

	/**
	 * The amount exactly as received in the "cost" extra, e.g. "10.00"; it is sent to the server
	 * as amt and shown on the result screen.
	 */
	private String cost;

	/**
	 * The same amount as 8 hex digits, which form the 4-byte amount field of the initialize
	 * command.
	 */
	private String amountHex;

	private TelephonyManager telephonyManager;

	/**
	 * The two tags let reportBackContent tell the init reply from the load reply, since both
	 * requests use this activity as callback.
	 */
	private String initTag = "tag_eploadinit";

	private String loadTag = "tag_epload";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutId(
				"hce_load_phone_card_touch"));
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		cost = getIntent().getStringExtra("cost");
		// Removing the dot turns "10.00" into "1000", which toPaddedHex writes as "000003E8". A
		// missing extra or a non-numeric amount makes onCreate throw.
		amountHex = getIntent().getStringExtra("cost").replace(".", "");
		amountHex = HexUtils.toPaddedHex(Integer.parseInt(amountHex), 8);
		// The reader must exist before enableNfcReader, because it is the callback passed to
		// reader mode.
		reader = new LoyaltyCardReader(null, this);
		enableNfcReader();

		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Toast.makeText(getApplicationContext(), "选择主应用失败,请重试",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "圈存初始化失败,请重试",
							Toast.LENGTH_SHORT).show();

					break;
				case 3:
					Toast.makeText(getApplicationContext(), "圈存失败,请重试",
							Toast.LENGTH_SHORT).show();

					break;
				case 4:

					Toast.makeText(getApplicationContext(), "圈存成功",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}

		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses skip super.onKeyDown and report the key as unhandled; every other key
		// goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each step runs only if the previous reply reported success; every failure posts one handler
	 * message and ends the method.
	 */
	private void loadCard() {
		// send A000000632010105(选择主应用)
		lastResponse = reader.transceive("00A4040008A000000632010105");
		Log.e("loadCard sdata=", "00A4040008A000000632010105");
		Log.e("loadCard rdata=", lastResponse.getData());
		if (lastResponse.isSuccess()) {
			// send 00B0950000(读取0015文件)
			lastResponse = reader.transceive("00B0950000");
			Log.v("loadCard sdata=", "00B0950000");
			Log.v("loadCard rdata=", lastResponse.getData());
			// Hex characters 24 to 43 of the file data, i.e. bytes 12 to 21, are kept as the
			// 20-digit card face number.
			if (lastResponse.isSuccess()) {
				// 得到卡号
				cardFaceNumber = lastResponse.getData().substring(24, 44);
				Log.e("cardFaceNo=", cardFaceNumber);
				// send 00A4040008D156000043302001(选择应用)
				lastResponse = reader.transceive("00A4040008D156000043302001");
				Log.e("loadCard sdata=", "00A4040008D156000043302001");
				Log.e("loadCard rdata=", lastResponse.getData());
				if (lastResponse.isSuccess()) {
					// 校验PIN
					lastResponse = reader.transceive("0020000003123456");
					Log.e("loadCard sdata=", "0020000003123456");
					Log.e("loadCard rdata=", lastResponse.getData());

					// A failed PIN verification is reported with code 2, the same code as a failed
					// initialization.
					if (lastResponse.isSuccess()) {
						// 圈存初始化
						String sdata = "805000020B01" + amountHex
								+ DeviceUtils.getDeviceId(getApplicationContext()).substring(0, 12);
						// The length byte 0B declares 11 data bytes: the byte 01, the 4-byte
						// amount and the first 12 hex digits (6 bytes) of the device ID. The
						// device ID must therefore have at least 12 characters or substring
						// throws.
						lastResponse = reader.transceive(sdata);
						Log.e("loadCard sdata=", sdata);
						Log.e("loadCard rdata=", lastResponse.getData());

						// The reply is cut at fixed hex offsets 0-7, 8-11, 12-13, 14-15, 16-23 and
						// 24-31; only the 8-digit random value and the 4-digit balance field go to
						// the server.
						if (lastResponse.isSuccess()) {
							// 解析圈存初始化响应
							String status = lastResponse.getData().substring(0, 8);
							String balance = lastResponse.getData().substring(8, 12);
							String tapeVer = lastResponse.getData().substring(12, 14);
							String safeControl = lastResponse.getData().substring(14,
									16);
							String randomNum = lastResponse.getData().substring(16,
									24);
							String circleDate = lastResponse.getData().substring(24,
									32);

							Map<String, Object> reqInfoData = new HashMap<String, Object>();

							reqInfoData.put(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo
									.name(), cardFaceNumber);

							// random is the card random value, then the balance field, then the
							// constant 8000: 8 + 4 + 4 = 16 hex digits.
							reqInfoData.put("random", randomNum
									+ balance
									+ "8000");
							// tranNo reuses the same 12 device-ID digits that were placed in the
							// initialize command.
							reqInfoData.put("tranNo", DeviceUtils
									.getDeviceId(getApplicationContext()).substring(0,
											12));
							reqInfoData.put("amt", cost);
							// 读卡回调在 NFC 的线程上（没有 Looper），异步请求要从主线程发出
							runOnUiThread(() -> ApiRequests.requestCardLoadInit(
									LoadNormalCardActivity.this, initTag, this,
									reqInfoData));
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						}

					} else {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

				} else {
					// Code 1 here reports a failed select of the second application.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			} else {
				// A failed read of the 0015 file is also reported as code 2.
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}

		} else {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	public void onClick(View v) {
	}

	@Override
	public void onConnected() {
		loadCard();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reader mode is off while paused and back on in onResume; onCreate also enables it, so
		// the first resume enables it a second time.
		disableNfcReader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableNfcReader();
	}

	private void enableNfcReader() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter != null) {
			// A device without NFC has a null adapter; reader mode is then skipped and no tag ever
			// reaches loadCard.
			adapter.enableReaderMode(this, reader, READER_FLAGS, null);
		}
	}

	private void disableNfcReader() {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter != null) {
			adapter.disableReaderMode(this);
		}
	}

	@Override
	public void reportBackContent(ProtocolResponse response) {

		String rtnCode = (String) response.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnCode.name());
		// A null or empty rtnCode falls to the generic error toast; the check works for null
		// because equals is called on the literal.
		if (!"".equals(rtnCode) && rtnCode != null) {

			// "000000" is the only success code; any other code shows the server's rtnMsg.
			if (("000000").equals(rtnCode)) {

				if (response.getTag().equals(initTag)) {
					// The credit command declares 0B = 11 data bytes, so the server's time and
					// mac2 must together be 22 hex digits. It reuses the tag connection opened in
					// loadCard.
					String sendDate = "805200000B"
							+ (String) response.getBodyValue("time")
							+ (String) response.getBodyValue("mac2");

					lastResponse = reader.transceive(sendDate);
					Log.e("loadCard sdata=", sendDate);
					Log.e("loadCard rdata=", lastResponse.getData());
					if (!lastResponse.isSuccess()) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
						return;
					}

					// Reader mode is switched off once the card has accepted the credit, so a new
					// tap cannot start loadCard again before the server confirms.
					disableNfcReader();

					Map<String, Object> reqInfoData = new HashMap<String, Object>();

					reqInfoData.put(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo.name(),
							cardFaceNumber);

					reqInfoData.put("amt", cost);

					// The reply to this request comes back to this method under loadTag.
					ApiRequests.requestCardLoad(LoadNormalCardActivity.this,
							loadTag, this, reqInfoData);

				} else if (response.getTag().equals(loadTag)) {
					// The result screen gets three label/value rows (card number, amount, and
					// balance from the reply body) as a list under "list". finish removes this
					// activity from the back stack.
					Intent intent = new Intent(this, HintActivity.class);
					List<HintVo> lists = new LinkedList<HintVo>();
					HintVo hintVo = new HintVo();
					hintVo.setTxt1("充值卡号");
					hintVo.setTxt2(cardFaceNumber);
					lists.add(hintVo);
					HintVo hintM = new HintVo();
					hintM.setTxt1("充值金额");
					hintM.setTxt2(cost);
					lists.add(hintM);
					HintVo hintO = new HintVo();
					hintO.setTxt1("余额");
					hintO.setTxt2((String) response.getBodyValue("balance"));
					lists.add(hintO);
					intent.putExtra("list", (Serializable) lists);
					startActivity(intent);
					finish();

				}

			} else {

				String rtnMsg = (String) response.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnMsg
						.name());
				Toast.makeText(getApplicationContext(), rtnMsg,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "获取数据异常",
					Toast.LENGTH_SHORT).show();
		}
	}

}
