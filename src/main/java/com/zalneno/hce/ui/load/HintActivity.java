/*
 * Shows a result screen of label/value rows taken from the serializable "list" extra of HintVo
 * objects, which LoadActivity fills after a phone-card load. onCreate builds one horizontal row
 * per entry inside the acceptance_hint_ly container, and onClick closes the screen.
 */
package com.zalneno.hce.ui.load;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.hce.utils.HintVo;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class HintActivity extends Activity {
	private LinearLayout listLayout;
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(ResourceHelper.getInstance(
				this).getLayoutId("hce_acceptance_hint"));
	     listLayout = (LinearLayout) findViewById(ResourceHelper.getInstance(
					this).getId("acceptance_hint_ly"));
	     // Expects the "list" extra to be present and to hold HintVo items; each item becomes one
	     // row, in list order.
	     List<HintVo>  vos = (List<HintVo>) getIntent().getSerializableExtra("list");
		for(HintVo vo : vos){
			LinearLayout ll = new LinearLayout(this);
			// Each row is full width and a fixed 80 pixels tall, since LayoutParams sizes are raw
			// pixels.
			ll.setLayoutParams(new LinearLayout.LayoutParams(
	 				LinearLayout.LayoutParams.MATCH_PARENT, 80));
	 		ll.setOrientation(LinearLayout.HORIZONTAL);
	 		listLayout.addView(ll);
	 		TextView txt1 = new TextView(this);
	 		// The label column is fixed at 300 pixels wide so labels line up across rows.
	 		txt1.setLayoutParams(new LinearLayout.LayoutParams(
	 				300, LinearLayout.LayoutParams.MATCH_PARENT));
	 		txt1.setText(vo.getTxt1());
	 		txt1.setTextColor(getResources().getColor(
					ResourceHelper.getInstance(this).getColorId("black")));
	 		txt1.setTextSize(18);
	 		txt1.setGravity(Gravity.CENTER_VERTICAL);
	 		ll.addView(txt1);
	 		TextView txt2 = new TextView(this);
	 		// The value column takes the remaining width, with a 20-pixel gap after the label.
	 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	 				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	 		lp.setMargins(20, 0, 0, 0);
	 		txt2.setLayoutParams(lp);
	 		txt2.setText(vo.getTxt2());
	 		txt2.setTextColor(getResources().getColor(
					ResourceHelper.getInstance(this).getColorId("black")));
	 		txt2.setTextSize(18);
	 		txt2.setGravity(Gravity.CENTER_VERTICAL);
	 		ll.addView(txt2);
		}
		
	}
	/**
	 * Both the back area and the confirm button only close the screen; any other view id is
	 * ignored.
	 */
	public void onClick(View v) {

		if (v.getId() == ResourceHelper.getInstance(this).getId("pay_hint_back_ly")) {
			finish();
		}
		// 确认
		else if (v.getId() == ResourceHelper.getInstance(this).getId("acceptance_hint_sure_btn")) {
			finish();
		}
	}
}
