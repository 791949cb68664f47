/*
 * Shows a layout looked up by name through ResourceHelper, relabels its button and opens
 * RegistActivity when that button is tapped. onCreateView stores the inflated root in ll, and
 * findView and setListener reach the button through it, so both need onCreateView to have run
 * first.
 */
package com.zalneno.smw.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.ui.activity.RegistActivity;
import com.zalneno.smw.utils.ResourceHelper;

public class SecondFragment extends BaseFragment implements View.OnClickListener {
	private LayoutInflater mInflater;
	private View ll;
	private TextView btn_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		ll= inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("subfragment_layout"),container,false);
		return ll;
	}
	
	@Override
	protected void findView() {
		// The id found here and the one compared in onClick come from the same name lookup, so
		// renaming "btn_button" in the layout breaks both the lookup and the click check.
		btn_button=(TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_button"));
		btn_button.setText(" to RegistPage!!!");
	}

	@Override
	protected void setListener() {
		btn_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==ResourceHelper.getInstance(mContext).getId("btn_button")){ 
			toRegistPage();
		}
		
	}
	private void toRegistPage() {
		startActivity(new Intent(getActivity(),RegistActivity.class));
	}
	@Override
	public String getUmsAgentPageName() {
		return null;
	}
	

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
