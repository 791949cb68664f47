/*
 * Settings screen with one button whose label shows whether a user is logged in. Login state comes
 * from whether an active profile exists in the accounts database, checked when findView runs. A
 * tap on the button, whatever its label, replaces the content of fragment_container with the
 * QuestionListFragment instance and adds that step to the back stack.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.utils.ResourceHelper;

/**
 * 设置
 *
 */
public class ThirdFragment extends BaseFragment {

	private View ll;
	private TextView btn_button;
	private boolean isLogined = false;

	private LayoutInflater mInflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		ll = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("subfragment_layout"), container, false) ;
		return ll;
	}

	@Override
	protected void findView() {
		btn_button = (TextView) ll.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_button"));
		// The label is chosen once here, so a login or logout elsewhere changes it only if
		// findView runs again.
		isLogined = AccountsDbAdapter.getInstance(mContext).getActiveProfile()!=null;
		if (isLogined){
			btn_button.setText("退出登录");
		}else {
			btn_button.setText("登录/注册");
		}
	}

	@Override
	protected void setListener() {
		btn_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both labels lead to the same action.
				toQuestionListFragment();
			}
		});
	}
	private void toQuestionListFragment() {
		QuestionListFragment questionListFragment = QuestionListFragment.getInstance();
		FragmentTransaction fragmentTransaction = this.getActivity().getSupportFragmentManager().beginTransaction();
		// Adding the transaction to the back stack lets Back bring this screen back.
		fragmentTransaction.addToBackStack("QuestionListFragment");
		fragmentTransaction.replace(ResourceHelper.getInstance(mContext).getViewId("fragment_container"), questionListFragment);
		// This commit is allowed even after the activity has saved its state; in that case the
		// change may not survive a restore.
		fragmentTransaction.commitAllowingStateLoss();
	}
	@Override
	public String getUmsAgentPageName() {
		return "设置";
	}

	@Override
	public boolean onkeyDown(int keyCode, KeyEvent event) {
		return false;
	}

}
