/*
 * Common base for the app's support-library fragments. On attach it captures the host activity as
 * context; after the activity is created it calls the subclass's findView and then setListener.
 * While resumed, a fragment registers itself as the host BaseActivity's current fragment, and on
 * destroy the host's current fragment is reset to the one on top of the back stack. Helpers push
 * fragments under their simple class name, used as both back-stack name and tag, so a back-stack
 * name can be resolved back to a fragment. Other helpers pop entries, check network state and send
 * page statistics.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.ui.activity.BaseActivity;
import com.zalneno.smw.ui.activity.RegistTypeActivity;
import com.zalneno.smw.utils.LogUtils;
import com.zalneno.smw.utils.ResourceHelper;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment{

    private static final String TAG = "BaseFragment";
    protected FragmentManager fragmentManager;
    protected Context mContext;
    protected String titleName;
    protected Bundle bundle;
    protected View containerView;
    protected JSONObject jsonObject;
    public static final String VPCONTENT_FLAG = "#vpcontent";

    public void setTitleName(String titleName){
        this.titleName = titleName;
    }
    public String getTitleName(){return titleName; }

    @Override
    public void onAttach(Activity activity) {
        // These fields are filled before super.onAttach, so subclasses can rely on them from
        // onCreateView onward; mContext is the attaching activity.
        fragmentManager = getFragmentManager();
        mContext = getActivity();
        bundle = new Bundle();
        jsonObject = new JSONObject();
        super.onAttach(activity);
    }

    protected abstract void findView();
    protected abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so subclasses can look up views in the layout they inflated
        // there. Listeners are set only after findView has found the views.
        findView();
        setListener();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Key handling hook for subclasses: return true when the key was consumed.
     */
    public abstract boolean onkeyDown(int keyCode, KeyEvent event);

    @Override
    public void onResume() {
        LogUtils.info(TAG, "onResume( )  ......." + getClass().getName());
        Activity act = getActivity();
        // Only BaseActivity hosts track a current fragment; other hosts are left alone.
        if(act instanceof BaseActivity){
            ((BaseActivity)act).currentFragment = this;
        }
        getUmsAgentPageName();
        super.onResume();
    }

    public abstract String getUmsAgentPageName();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Activity act = getActivity();
        if(act instanceof BaseActivity){
            // With an empty back stack, the host's current fragment is left as it was. The top
            // entry's name is used as a tag, which matches because pushFragment uses the simple
            // class name for both. findFragmentByTag returns null if no fragment carries that tag.
            int stackEntryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if(stackEntryCount > 0){
                String topStackFrgName = getActivity().getSupportFragmentManager().getBackStackEntryAt(stackEntryCount - 1).getName();
                ((BaseActivity)act).currentFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(topStackFrgName);
            }
        }
        super.onDestroy();
    }

    /**
     * 友盟 页面级统计
     * @param viewFlag 统计用的页面标识
     */
    protected void setFragmentYouMengTongJi(@NonNull String viewFlag){
        // Null and empty flags are both sent as an empty string. The host activity must be a
        // BaseActivity for the cast to succeed.
        if(viewFlag == null || viewFlag.equals("")){
            viewFlag = "";
        }
        BaseActivity act = (BaseActivity) getActivity();
        act.getYouMengInstance().trackEvent(act.getApplicationContext() ,  viewFlag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void popBack() {
        popBack(1);
    }

    public void popBack(int count) {
        FragmentManager mgr = getFragmentManager();
        if(mgr == null){
            Log.i(TAG, this.getClass().getSimpleName() + " >> FragmentManager is null");
            return ;
        }
        // Each loop pass queues one asynchronous pop, so popBack(3) asks for three entries to be
        // removed. A count of zero or less pops nothing.
        while(count > 0){
            mgr.popBackStack();
            count--;
        }
    }

    public void clearAllBackStackFragment(String tag){
        FragmentManager fm = ((FragmentActivity)mContext).getSupportFragmentManager();
        // Pops synchronously down to and including the most recent entry with this name, such as
        // the simple class name a fragment was pushed under.
        fm.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void pushFragment(int containerId, Fragment fragment) {
        if (fragment == null) return;

        if (this.mContext == null) return;

        FragmentManager fm = ((FragmentActivity)this.mContext).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The simple class name serves as both back-stack name and tag, so two pushes of the same
        // class share a name. commitAllowingStateLoss lets the commit run even after the activity
        // saved its state, but the transaction is then lost if that saved state is restored.
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.replace(containerId, fragment, fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    public void pushFragment(Fragment fragment) {
        // RegistTypeActivity hosts use their own frame layout; every other host must have a view
        // named fragment_container.
        if(getActivity() instanceof RegistTypeActivity) {
            pushFragment(ResourceHelper.getInstance(getActivity()).getViewId("regist_type_frame_layout"), fragment);
        }else{
            pushFragment( ResourceHelper.getInstance(getActivity()).getViewId("fragment_container"), fragment);
        }
    }

    public boolean isNetwrokAvaiable(){
        Context act = getActivity();
        // A fragment with no activity reports no network. Otherwise the application object, which
        // must be an AppContext, supplies the answer.
        if(act == null){
            return false;
        }

        AppContext app = (AppContext) act.getApplicationContext();

        return app.getNetworkAvailable();
    }

    public static void removeParent(View v) {
        // A view that still has a parent cannot be added to another ViewGroup, so this detaches it
        // first. A view without a parent is left as is.
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
    }

}
