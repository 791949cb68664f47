/*
 * Binds a group's content list into an auto-scrolling ad carousel held by a VoiceInfoHeader, and
 * forwards the host's pause and resume to it.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter2;

import java.util.ArrayList;
import java.util.List;

public class AdCarouselView extends ServiceModule {
	VoiceInfoHeader holder;
	CircleCarouselPagerAdapter2 pagerAdapter;

	public AdCarouselView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public AdCarouselView(View hostView, String moduleId) {
		super(hostView, moduleId);
		init();
	}

	@Override
	public void bindData(Object data, int position) {
		GroupResponse response = (GroupResponse) data;
        List<GroupResponse> adlist = new ArrayList<GroupResponse>();
        // contents must be non-null; copying it into a new list keeps the doubling below off the
        // response's own list.
        for(GroupResponse g : response.contents){
            adlist.add(g);
        }
		// Created on the first bind and reused afterwards; later binds only replace its items.
		if (pagerAdapter == null) {
			pagerAdapter = new CircleCarouselPagerAdapter2(parentFragment,moduleId);
		}
		int dotCount = adlist.size();
		// With two or three ads the list is appended to itself while the dot count keeps the
		// original size; e.g. ads a, b become a, b, a, b with 2 dots. Other sizes pass through
		// unchanged.
		if(dotCount==2 || dotCount==3){
			QueryServiceGroupResponse.GroupResponse[] narray = new QueryServiceGroupResponse.GroupResponse[dotCount];
			adlist.toArray(narray);
			for(QueryServiceGroupResponse.GroupResponse r : narray){
				adlist.add(r);
			}
		}
		pagerAdapter.setAdItems(adlist);
		holder.setAdapter(pagerAdapter);
		holder.setDotCount(dotCount);
		holder.startAutoScroll();
	}

	@Override
	public View getView() {
		return holder.getRootView();
	}

	@Override
	public void onPause() {
		holder.pause();
	}

	@Override
	public void onResume() {
		holder.resume();
	}

	@Override
	protected void init() {
		if (hostView != null) {
			holder = new VoiceInfoHeader(hostView,parentFragment);
		} else {
			holder = new VoiceInfoHeader(context,parentFragment);
		}
	}
}
