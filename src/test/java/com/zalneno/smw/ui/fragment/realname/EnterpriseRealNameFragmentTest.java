/*
 * Tests the enterprise real-name flow as a web page starts it. setUp opens a PluginActivity, calls
 * the REAL_NAME_QY plugin action with callback id qy1, and builds a RealnameActivity from the
 * intent that action starts. fill types the form and submits it; enterCode spreads a code over the
 * SMS code boxes and submits it. The tests then read toasts, the stub server's request log, the
 * JavaScript sent back to the web view and the stored user level.
 */
package com.zalneno.smw.ui.fragment.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.smw.PayTestSupport;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.stub.PlatformServer;

import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** REAL_NAME_QY: the enterprise form, then the SMS code page, then the submission. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseRealNameFragmentTest {
	private CordovaWebView web;
	private RealnameActivity form;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		PayTestSupport.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginActivity.class);
		intent.putExtra("url", "http://h5.platform.example/service/qiye.html");
		PluginActivity page = Robolectric.buildActivity(PluginActivity.class, intent).setup().get();
		web = GuiYangRealNameFragmentTest.find(page.getWindow().getDecorView());
		// The action gets callback id qy1 and an empty JSON argument list; the tests later look
		// for qy1 in the JavaScript evaluated on this web view.
		web.pluginManager.exec("DFHPlugin", "REAL_NAME_QY", "qy1", "[]");
		PayTestSupport.waitFor(() -> Shadows.shadowOf(page).peekNextStartedActivity() != null);
		// The form is not launched on its own: the intent the plugin started is taken from the
		// shadow and used to build the activity.
		form = Robolectric.buildActivity(RealnameActivity.class, Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
	}

	private void type(int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	private void fill(String idcard, String mobile) {
		type(R.id.tv_enterprise_real_name, "贵阳某某科技有限公司");
		type(R.id.tv_credit, "91520100MA6DL0000X");
		type(R.id.tv_corporate_name, "张三");
		type(R.id.tv_corporate_id_card, idcard);
		type(R.id.tv_corporate_mobile, mobile);
		PayTestSupport.waitFor(() -> true);
		// The submit click comes after all five fields are typed, so the form's checks see every
		// value.
		form.findViewById(R.id.real_name_btn).performClick();
		PayTestSupport.waitFor(() -> true);
	}

	private void enterCode(String code) {
		ViewGroup boxes = form.findViewById(R.id.yanzhengma_editcode);
		// i walks every child of the box group while digit only advances on EditText children, so
		// each box gets the next single character and other children are skipped. The code needs
		// at least one character per box, or substring throws.
		for (int i = 0, digit = 0; i < boxes.getChildCount(); i++)
			if (boxes.getChildAt(i) instanceof EditText)
				((EditText) boxes.getChildAt(i)).setText(code.substring(digit, ++digit));
		PayTestSupport.waitFor(() -> true);
		form.findViewById(R.id.yanzhengma_submit).performClick();
	}

	@Test
	public void enterpriseIsRegisteredAfterTheSmsCode() {
		fill("520102199003071236", "13900000001");
		PayTestSupport.waitFor(() -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// The mask keeps the first and last four digits: 13900000001 shows as 1390****0001.
		assertEquals("1390****0001", ((TextView) form.findViewById(R.id.yanzhengma_tel)).getText().toString());
		ViewGroup boxes = form.findViewById(R.id.yanzhengma_editcode);
		assertTrue(boxes.getChildAt(boxes.getChildCount() - 1).getRight() <= boxes.getWidth()); // the last code box is on screen

		// The wrong code is chosen to differ from the one sent: 111111 if that was 000000,
		// otherwise 000000.
		enterCode("000000".equals(PlatformServer.getLastSmsCode("13900000001")) ? "111111" : "000000");
		PayTestSupport.waitFor(() -> "验证码不正确，请重新输入".equals(ShadowToast.getTextOfLatestToast()));

		enterCode(PlatformServer.getLastSmsCode("13900000001"));
		PayTestSupport.waitFor(form::isFinishing);
		PayTestSupport.waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript()).contains("qy1"));
		String js = Shadows.shadowOf(web).getLastEvaluatedJavascript();
		// The callback for qy1 must report true and carry 000000; the js text serves as the
		// failure message.
		assertTrue(js, js.contains("\"qy1\",true") && js.contains("\"000000\""));
		assertEquals("0201", AccountsDbAdapter.getInstance(form).getActiveProfile().getmLevel());
	}

	/** An agent whom the identity register does not know is refused (CW0103 answers an error): nothing is submitted. */
	@Test
	public void unknownAgentIsNotVerified() {
		fill("520103198511114564", "13900000001");
		PayTestSupport.waitFor(() -> PlatformServer.getLastSmsCode("13900000001") != null);
		enterCode(PlatformServer.getLastSmsCode("13900000001"));
		PayTestSupport.waitFor(() -> PlatformServer.getRequestLog().contains("authservice/CW0103"));
		com.zalneno.smw.ContentTestSupport.settle();
		// No CW0137 submission and a form still open show that the flow stopped at the failed
		// identity check.
		assertTrue(!PlatformServer.getRequestLog().contains("userservice/CW0137") && !form.isFinishing());
		assertEquals("提交失败，请稍后重新提交", ShadowToast.getTextOfLatestToast()); // told, not left spinning
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The stored level stays 01, unlike the 0201 that a successful registration writes.
		assertEquals("01", AccountsDbAdapter.getInstance(form).getActiveProfile().getmLevel());
	}

	@Test
	public void formChecks() {
		// This ID number has 17 digits and the mobile below has 10, one short of the valid
		// lengths, so each submit stops at a format toast.
		fill("52010219900307123", "13900000001");
		assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
		fill("520102199003071236", "1390000000");
		assertEquals("手机号码应为11位数字", ShadowToast.getTextOfLatestToast());
	}

	/** The SMS code page is re-created with the system (a rotation) and still shows the number the code went to. */
	@Test
	public void theCodePageKeepsItsNumberWhenItsScreenIsRecreated() {
		org.robolectric.android.controller.ActivityController<android.support.v4.app.FragmentActivity> host =
				Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup();
		// The code page is added directly with an EnterpriseVertify holding the form values;
		// commitNow makes it show before the re-creation.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new YanZhengMaFragment(
				new com.zalneno.smw.model.realname.EnterpriseVertify("贵阳某某科技有限公司", "91520100MA6DL0000X", "张三", "520102199003071236", "13900000001"))).commitNow();
		host.recreate(); // as a rotation does
		PayTestSupport.waitFor(() -> true);
		// host.get now returns the re-created activity, so the view is read from the new screen.
		assertEquals("1390****0001", ((TextView) host.get().findViewById(R.id.yanzhengma_tel)).getText().toString());
	}
}
