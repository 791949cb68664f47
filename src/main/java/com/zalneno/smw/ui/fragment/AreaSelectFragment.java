/*
 * Lets the user drill down a tree of areas in a list, starting from the children of area code 1.
 * Tapping an item replaces the list with that item's children. When the DAO returns no child list
 * for the item, its full name and code go to the host RegistActivity and the fragment pops itself.
 * The top-left button and the back key share one rule for climbing back a level. The list held in
 * mlist is the one handed to the adapter, so editing it and notifying the adapter redraws the
 * screen.
 */
package com.zalneno.smw.ui.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalneno.smw.dao.AppDao;
import com.zalneno.smw.model.AreaModel;
import com.zalneno.smw.ui.activity.RegistActivity;
import com.zalneno.smw.ui.adapter.AreaAdapter;
import com.zalneno.smw.ui.widget.NumButton;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.List;

public class AreaSelectFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    private View fragmentView;
    private AreaAdapter mAddressListAdapter;

    private ListView mListView;

    public LinearLayout llTitlebar;
    public TextView tvTitle;

    public NumButton btn_topleft;
    public NumButton btn_topright;
    private List<AreaModel> mlist;
    private AppDao dao;
    private int parentcode=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mContext is already set by BaseFragment.onAttach. The view and DAO created here are used
        // later by findView, which BaseFragment calls from onActivityCreated, after this method.
        fragmentView = inflater.inflate(ResourceHelper.getInstance(mContext).getLayoutId("address_list_fragment"), container, false);
        dao= AppDao.getInstance(mContext);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // Climbs one level, driven by the parent code of the first shown item, so the list must
        // not be empty. A parent code of 1 means the first level (loaded in findView from code 1)
        // is showing, so the fragment leaves. Otherwise the list is cleared and refilled in place
        // from getSiblingAreas, so the adapter, which holds this same list, sees the change.
        if(v.getId()==ResourceHelper.getInstance(mContext).getViewId("btn_topleft")){
            parentcode=mlist.get(0).getParentcode();
            if(parentcode==1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }else{
                mlist.clear();
                mlist.addAll(dao.getSiblingAreas(parentcode));
                mAddressListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void findView() {
        mListView = (ListView) fragmentView
                .findViewById(ResourceHelper.getInstance(mContext).getViewId("address_list"));
        mListView.setOnItemClickListener(this);

        llTitlebar = (LinearLayout) fragmentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("top_title"));
        tvTitle = (TextView) fragmentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_toptitle"));
        tvTitle.setText("所在地");
        btn_topleft = (NumButton) fragmentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topleft"));
        btn_topleft.setText("");
        btn_topleft.setBackgroundResource(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        btn_topright = (NumButton) fragmentView.findViewById(ResourceHelper.getInstance(mContext).getViewId("btn_topright"));
        btn_topright.setVisibility(View.GONE);

        // The first level is the children of code 1. This same list object is given to the
        // adapter, which is why the back paths can clear and refill it in place.
        mlist = dao.getChildAreas(1);
        mAddressListAdapter = new AreaAdapter(mContext, mlist);
        mListView.setAdapter(mAddressListAdapter);
    }

    @Override
    protected void setListener() {
        btn_topleft.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AreaModel areaModel=mlist.get(i);
            // A null child list marks a leaf area. For any other area, the new list becomes mlist
            // and is also handed to the adapter, so later in-place edits of mlist still reach what
            // the adapter shows.
            if(dao.getChildAreas(areaModel.getArea_code())!=null){
                mlist=dao.getChildAreas(areaModel.getArea_code());
                parentcode=areaModel.getArea_code();
                if(mAddressListAdapter!=null){
                    mAddressListAdapter.setAreas(mlist);
                }
                mAddressListAdapter.notifyDataSetChanged();
            }else {
                // For a leaf, the resolved name and code go to the host, which must be a
                // RegistActivity for the cast to succeed. The pop then returns to the previous
                // screen.
                String allareaname=dao.getAreaName(areaModel.getArea_code());
                ((RegistActivity)getActivity()).setArea(allareaname,areaModel.getArea_code());
                getActivity().getSupportFragmentManager().popBackStack();
            }
    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        // Same one-level climb as the top-left button. Returning true reports the back key as
        // handled even when the fragment pops itself; any other key returns false.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            parentcode=mlist.get(0).getParentcode();
            if(parentcode==1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }else{
                mlist.clear();
                mlist.addAll(dao.getSiblingAreas(parentcode));
                mAddressListAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

}
