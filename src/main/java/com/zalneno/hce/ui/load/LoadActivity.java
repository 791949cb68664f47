/*
 * Top-up screen with two ViewPager pages: index 0 is the normal card and index 1 is the phone
 * card, kept in step with two radio tabs. Each page's load button validates the amount, builds an
 * order map and asks for a signature under dfhSignTag. reportBackContent handles every server
 * reply and branches on the request tag. A signature reply starts PayActivity and registers a
 * local receiver for Contants.appCode. That receiver either sends the phone-card load, whose reply
 * opens HintActivity, or opens LoadNormalCardActivity. onResume queries progress to fill
 * cardFaceNo and reveal the phone page.
 */
package com.zalneno.hce.ui.load;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.hce.http.request.ProtocolResponse;
import com.zalneno.hce.http.request.RequestBuilder;
import com.zalneno.hce.http.request.RequestContent;
import com.zalneno.hce.http.request.RequestSender;
import com.zalneno.hce.http.request.ResponseCallback;
import com.zalneno.hce.text.AmountTextWatcher;
import com.zalneno.hce.utils.ApiRequests;
import com.zalneno.hce.utils.Contants;
import com.zalneno.hce.utils.HintVo;
import com.zalneno.hce.utils.PreferenceHelper;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.ResourceHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class LoadActivity extends Activity implements ResponseCallback {
	/**
	 * go back banding button
	 */
	private LinearLayout backLayout;
	private ViewPager viewPager; // 页卡内容
	private RadioButton phoneCardRadio, normalCardRadio; // 页卡

	private List<View> pages = new ArrayList<View>();

	private View phoneCardView, normalCardView;

	private TextView phoneCardNoText;

	private Button normalLoadButton;
	private Button phoneLoadButton;

	private EditText normalMoneyEdit;
	private EditText phoneMoneyEdit;

	RequestBuilder request;
	RequestContent protocolRequest;
	private RequestSender requestSender;
	/**
	 * Each request carries one of these tags, and reportBackContent uses it to pick the branch
	 * that handles the reply.
	 */
	private String progressTag = "tag_get_process";// 查询进度
	private String phoneLoadTag = "tag_phone_loadmoney";// 手机卡充值
	private final String aliPayTag = "tag_ali_pay";
	private String dfhSignTag = "tag_dfh_sign";// 充值签名

	/**
	 * 手机卡卡号
	 */
	private String cardFaceNo = "";
	private String loadAmount = "";
	/**
	 * At most one receiver is registered at a time; it is replaced before each new registration
	 * and removed in onDestroy.
	 */
	private ReceiveBroadCast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getInstance(this).getLayoutId("hce_oad"));

		getLayoutInflater();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Pages are inflated without a parent because the pager adapter adds and removes them
		// itself.
		normalCardView = inflater.inflate(
				ResourceHelper.getInstance(this).getLayoutId("hce_load_normal_card"), null);
		phoneCardView = inflater.inflate(
				ResourceHelper.getInstance(this).getLayoutId("hce_load_phone_card"), null);

		viewPager = (ViewPager) findViewById(ResourceHelper.getInstance(this).getId("load_vp"));

		phoneCardRadio = (RadioButton) findViewById(ResourceHelper.getInstance(this).getId("load_phonecard_btn"));
		normalCardRadio = (RadioButton) findViewById(ResourceHelper.getInstance(this).getId("load_normal_btn"));
		backLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(this).getId("load_back_btn"));
		normalLoadButton = (Button) normalCardView.findViewById(ResourceHelper
				.getInstance(this).getId("load_normal_card_load_btn"));
		normalMoneyEdit = (EditText) normalCardView.findViewById(ResourceHelper
				.getInstance(this).getId("load_normal_card_money_edittxt"));
		phoneCardNoText = (TextView) phoneCardView.findViewById(ResourceHelper
				.getInstance(this).getId("load_phone_card_cardno_txt"));

		phoneMoneyEdit = (EditText) phoneCardView.findViewById(ResourceHelper
				.getInstance(this).getId("load_phone_card_load_money_edittxt"));

		phoneLoadButton = (Button) phoneCardView.findViewById(ResourceHelper
				.getInstance(this).getId("load_phone_card_load_btn"));
		initPages();

		bindListeners();
	}

	private void initPages() {
		pages.add(normalCardView);
		pages.add(phoneCardView);
		// The phone page stays invisible until a successful progress reply makes it visible.
		phoneCardView.setVisibility(View.INVISIBLE);
		String usn = PreferenceHelper
				.getInstance()
				.getString(
						LoadActivity.this.getApplicationContext(),
						Contants.appCode,
						Contants.PREFERENCES_KEY.usn.name());
		// The normal-card page is shown only when a non-empty usn is stored in preferences.
		if ("".equals(usn) || usn == null) {
			normalCardView.setVisibility(View.INVISIBLE);
		} else {
			normalCardView.setVisibility(View.VISIBLE);
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(pages.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity comparison works because instantiateItem returns the page view itself
				// as the key.
				return view == object;
			}
		});
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new PageTabOnPageChangeListener());

		// tab点击时也加点击事件
		phoneCardRadio.setOnClickListener(new TabClickListener(1));
		normalCardRadio.setOnClickListener(new TabClickListener(0));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so cardFaceNo is queried again after PayActivity or
		// HintActivity closes.
		queryProgress();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	private void bindListeners() {
		normalMoneyEdit.addTextChangedListener(new AmountTextWatcher(normalMoneyEdit));

		normalLoadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The empty check runs before parsing. Because the watcher always reformats the
				// text, a cleared field reads "0.00"; that parses to 0.0 and is rejected by the
				// next check.
				if (normalMoneyEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "充值金额不能为0",
							Toast.LENGTH_SHORT).show();
					return;
				}
				double amount = Double.valueOf(normalMoneyEdit.getText()
						.toString());
				if (amount <= 0) {
					Toast.makeText(getApplicationContext(), "充值金额不能为0",
							Toast.LENGTH_SHORT).show();
					return;
				}
				loadAmount = normalMoneyEdit.getText().toString();

				// The sign request is built only when StringUtils.isNumeric accepts the text;
				// otherwise a non-numeric warning is shown.
				if (StringUtils.isNumeric(loadAmount)) {
					String order_no = generateOrderNo();
					String order_amt = loadAmount;
					String order_time = DateUtils.getCurrentDateTime();
					Map<String, Object> data = new HashMap<String, Object>();
					data.put(Contants.PROTOCOL_REQ_BODY_DATA.mer_no.name(),
							"YOUR_MERCHANT_NO");
					data.put(Contants.PROTOCOL_REQ_BODY_DATA.in_source.name(),
							"02");
					data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_no.name(),
							order_no);
					// This subject text is matched later in reportBackContent to choose loadtype
					// 2, so both places must use the same string.
					data.put(
							Contants.PROTOCOL_REQ_BODY_DATA.subject_name.name(),
							"通卡充值");
					data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_amt.name(),
							order_amt);
					data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_ccy.name(),
							"RMB");
					data.put(
							Contants.PROTOCOL_REQ_BODY_DATA.order_time.name(),
							order_time);
					data.put(
							Contants.PROTOCOL_REQ_BODY_DATA.order_content.name(),
							"市民卡充值");
					data.put(Contants.PROTOCOL_REQ_BODY_DATA.notify_url.name(),
							"http://api.cardservice.example/hcecard/remote/dfhnotify");
					data.put(
							Contants.PROTOCOL_REQ_BODY_DATA.return_url.name(),
							"http://api.cardservice.example/hcecard/remote/txn/charge");
					// user_id is added only when an active profile exists. The signature reply is
					// likewise acted on only with an active profile.
					UserModel usermodel = AccountsDbAdapter
							.getInstance(LoadActivity.this).getActiveProfile();
					if (usermodel != null) {
						data.put(Contants.PROTOCOL_REQ_BODY_DATA.user_id
								.name(), usermodel.getmUserid());
					}
					// reportBackContent reads this map back from response.getData() to build the
					// PayModel, so every key placed here is read there.
					ApiRequests.requestSign(
							LoadActivity.this.getApplicationContext(),
							dfhSignTag, LoadActivity.this, data);
				} else {
					Toast.makeText(getApplicationContext(), "输入信息非数字",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		phoneMoneyEdit.addTextChangedListener(new AmountTextWatcher(phoneMoneyEdit));
		phoneLoadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no card number yet, this re-runs the progress query, so a later tap can
				// succeed.
				if ("".equals(cardFaceNo) || cardFaceNo == "") {
					queryProgress();
					Toast.makeText(getApplicationContext(), "卡号异常",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (phoneMoneyEdit.getText().toString().trim().length() == 0) {
					Toast.makeText(getApplicationContext(), "充值金额不能为0",
							Toast.LENGTH_SHORT).show();
					return;
				}
				double amount = Double.valueOf(phoneMoneyEdit.getText()
						.toString());
				if (amount <= 0) {
					Toast.makeText(getApplicationContext(), "充值金额不能为0",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String order_no = generateOrderNo();
				String order_amt = phoneMoneyEdit.getText().toString();
				String order_time = DateUtils.getCurrentDateTime();
				Map<String, Object> data = new HashMap<String, Object>();
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.mer_no.name(),
						"YOUR_MERCHANT_NO");
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.in_source.name(), "02");
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_no.name(),
						order_no);
				// This subject text selects loadtype 1 in reportBackContent; changing it breaks
				// that match.
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.subject_name.name(),
						"HCE充值");
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_amt.name(),
						order_amt);
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_ccy.name(),
						"RMB");
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_time.name(),
						order_time);
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.order_content.name(),
						"市民卡充值");
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.notify_url.name(),
						"http://api.cardservice.example/hcecard/remote/dfhnotify");
				data.put(Contants.PROTOCOL_REQ_BODY_DATA.return_url.name(),
						"http://api.cardservice.example/hcecard/remote/txn/charge");
				UserModel usermodel = AccountsDbAdapter
						.getInstance(LoadActivity.this).getActiveProfile();
				if (usermodel != null) {
					data.put(
							Contants.PROTOCOL_REQ_BODY_DATA.user_id.name(),
							usermodel.getmUserid());
				}
				ApiRequests.requestSign(
						LoadActivity.this.getApplicationContext(), dfhSignTag,
						LoadActivity.this, data);
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoadActivity.this.finish();
			}
		});
	}

	/**
	 * Checks the chosen radio and colours it darkorange, and turns the other black; values other
	 * than 0 and 1 change nothing.
	 */
	private void selectTab(int selectedTab) {
		switch (selectedTab) {
		case 1: // radio的1与viewPager的1对应
			phoneCardRadio.setChecked(true);
			normalCardRadio.setChecked(false);

			phoneCardRadio.setTextColor(getResources().getColor(
					ResourceHelper.getInstance(this).getColorId("darkorange")));
			normalCardRadio.setTextColor(getResources().getColor(
					ResourceHelper.getInstance(this).getColorId("black")));
			break;
		case 0:
			phoneCardRadio.setChecked(false);
			normalCardRadio.setChecked(true);

			phoneCardRadio.setTextColor(getResources().getColor(
					ResourceHelper.getInstance(this).getColorId("black")));
			normalCardRadio.setTextColor(getResources().getColor(
					ResourceHelper.getInstance(this).getColorId("darkorange")));
			break;
		}
	}

	public class PageTabOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Keeps the tabs in step when the user swipes between pages.
		 */
		public void onPageSelected(int position) {
			selectTab(position);// 正常滑动时
		}
	}

	private class TabClickListener implements View.OnClickListener {

		private int index = 0;

		public TabClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			// Moves the pager first and then updates the tabs, so a tap and a swipe end in the
			// same state.
			viewPager.setCurrentItem(index);
			selectTab(index);
		}
	}

	
	  private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				 int what = msg.what;
			}
			 
		 };
	/**
	 * Each call creates a fresh builder and sender. The reply arrives in reportBackContent tagged
	 * progressTag.
	 */
	private void queryProgress() {
		request = new RequestBuilder();
		request.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.cardpCode.name(),
				Contants.defaultCardpCode);
		protocolRequest = new RequestContent(request, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.GET_PROGRESS.getValue());
		protocolRequest.setTag(progressTag);
		requestSender = new RequestSender(getApplicationContext(), this);
		requestSender.send(protocolRequest);
	}

	private void sendPhoneCardLoad(String txnAmt) {
		request = new RequestBuilder();
		request.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo.name(),
				cardFaceNo);
		request.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.txnAmt.name(),
				txnAmt);
		protocolRequest = new RequestContent(request, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.PHONE_CARD_LOAD.getValue());
		protocolRequest.setTag(phoneLoadTag);
		// The amount is attached to the request so the reply can show it in the hint list without
		// reading the edit field again.
		protocolRequest.setData(txnAmt);
		requestSender = new RequestSender(getApplicationContext(), this);
		requestSender.send(protocolRequest);
	}

	@Override
	public void reportBackContent(ProtocolResponse response) {
		String rtnCode = (String) response
				.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnCode.name());
		// A missing or empty return code stops handling for every tag after a toast.
		if ("".equals(rtnCode) || rtnCode == null) {
			Toast.makeText(getApplicationContext(), "获取数据异常",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// For any code other than "000000", progress failures are silent because the query repeats
		// on each resume; other failures show rtnMsg.
		if (!"000000".equals(rtnCode)) {
			if (response.getTag().equals(progressTag)) {
				return;
			}
			String rtnMsg = (String) response
					.getHeadValue(Contants.PROTOCOL_RESP_HEAD.rtnMsg.name());
			Toast.makeText(getApplicationContext(), rtnMsg, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (response.getTag().equals(progressTag)) {
				// Stores the card number used by later phone loads and the hint list, and reveals
				// the phone page.
				cardFaceNo = (String) response
						.getBodyValue("cardFaceNo");
				phoneCardNoText.setText(cardFaceNo);
				phoneCardView.setVisibility(View.VISIBLE);
			} else if (response.getTag().equals(phoneLoadTag)) {
				String balance = (String) response
						.getBodyValue("balance");
				 Intent its = new Intent(this,HintActivity.class);
				 // Three rows in fixed order: amount (from the request data), card number and
				 // balance. The list is cast to Serializable to travel as the "list" extra
				 // HintActivity reads.
				 List<HintVo> li = new  LinkedList<HintVo>();
				 HintVo vo1 = new HintVo();
				 vo1.setTxt1("充值金额");
				 vo1.setTxt2((String) response.getData());
				 li.add(vo1);
				 HintVo vo2 = new HintVo();
				 vo2.setTxt1("卡号");
				 vo2.setTxt2(cardFaceNo);
				 li.add(vo2);
				 HintVo vo3 = new HintVo();
				 vo3.setTxt1("余额");
				 vo3.setTxt2(balance);
				 li.add(vo3);
				 its.putExtra("list",(Serializable)li);
				 startActivity(its);
			}
			// 申请充值签名
			else if (response.getTag().equals(dfhSignTag)) {
				// The signature arrives as the reply's result and is passed into PayModel with
				// "MD5" as the sign type.
				String sign = (String) response.getResult();
				UserModel usermodel = AccountsDbAdapter.getInstance(
						LoadActivity.this).getActiveProfile();
				Map<String, Object> data = (Map) response.getData();
				if (usermodel != null) {
					PayModel pm = new PayModel((String) data
							.get(Contants.PROTOCOL_REQ_BODY_DATA.mer_no.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.in_source
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.order_no
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.subject_name
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.order_amt
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.order_ccy
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.order_time
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.order_content
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.notify_url
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.return_url
											.name()),
							(String) data
									.get(Contants.PROTOCOL_REQ_BODY_DATA.user_id
											.name()), "MD5", sign);
					Intent intent = new Intent(this, PayActivity.class);
					intent.putExtra("model", pm);
					// loadtype is 1 for a phone load and 2 for a normal-card load, the same values
					// the receiver below branches on. Any other subject adds no loadtype.
					if (((String)data.get(Contants.PROTOCOL_REQ_BODY_DATA.subject_name.name())).equals("HCE充值")) {
						intent.putExtra("loadtype",1);
					} else if (((String)data.get(Contants.PROTOCOL_REQ_BODY_DATA.subject_name.name())).equals("通卡充值")) {
						intent.putExtra("loadtype",2);
					}
					intent.putExtra("amt",(String)data.get(Contants.PROTOCOL_REQ_BODY_DATA.order_amt.name()));
					// Unregisters any earlier receiver first, so repeated sign replies leave only
					// one listener registered.
					if (receiver != null)
						LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
					receiver = new ReceiveBroadCast();
					IntentFilter intentfiter = new IntentFilter();
					intentfiter.addAction(Contants.appCode);
					LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentfiter);
					startActivity(intent);
				}
				

			}
		}
	}

	/**
	 * Ten date-time digits (MMddHHmmss) plus the random number padded to five digits give exactly
	 * 15 characters, so substring keeps all of them. Example: a random value of 42 adds "00042".
	 */
	public static String generateOrderNo() {

		String dateStr = new SimpleDateFormat("MMddHHmmss", Locale
				.getDefault()).format(new Date());
		Random rand = new Random();
		dateStr += String.format(Locale.US, "%05d", rand.nextInt(100000));
		return dateStr.substring(0, 15);
	}

	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default of 3 matches neither branch, so a broadcast without loadtype does
			// nothing.
			if (intent.getIntExtra("loadtype",3) == 1) {
				// Sends the phone-card load with the paid amount; its reply is handled under
				// phoneLoadTag and opens HintActivity.
				sendPhoneCardLoad(intent
						.getStringExtra("amt"));
			} else if (intent.getIntExtra("loadtype",3)  == 2) {
				// Normal-card loads continue in LoadNormalCardActivity, which receives the amount
				// as the "cost" extra.
				Intent its = new Intent(getApplicationContext(), LoadNormalCardActivity.class);
				its.putExtra("cost", intent.getStringExtra("amt"));
				startActivity(its);
			}

		}
	}
}
