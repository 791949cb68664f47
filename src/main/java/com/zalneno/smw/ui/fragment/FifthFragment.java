/*
 * Shows a single label and, when it is tapped, replaces the content of the frContent container
 * with a new PersonalInfoFragment.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

public class FifthFragment extends BaseFragment {
	private View ll;
	private TextView btn_button;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ll = inflater.inflate(ResourceHelper.getInstance(mContext).getLayout("subfragment_layout"), container, false);
		return ll;
	}
	
	@Override
	protected void findView() {
		btn_button = (TextView)ll.findViewById(ResourceHelper.getInstance(mContext).getId("btn_button"));
		// The label text is set here in code rather than taken from the layout.
		btn_button.setText(" this is the 5555");
	}

	@Override
	protected void setListener() {
		
		btn_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonalInfoFragment fragment = new PersonalInfoFragment();
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				// The replace is not added to the back stack, so Back does not return to this
				// fragment. commitAllowingStateLoss lets the commit run even after the activity
				// has saved its state.
				transaction.replace(
						ResourceHelper.getInstance(mContext).getId("frContent"),
						fragment);
				transaction.commitAllowingStateLoss();
				
			}
		});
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
