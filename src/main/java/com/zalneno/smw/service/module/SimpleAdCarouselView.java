/*
 * Binds a group's content list into a ServiceGroupBanner carousel with dots and a timer, and
 * forwards the host's pause and resume to the banner.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.ui.adapter.CircleCarouselPagerAdapter2;

import java.util.ArrayList;
import java.util.List;

public class SimpleAdCarouselView extends ServiceModule {
	ServiceGroupBanner holder;
	CircleCarouselPagerAdapter2 pagerAdapter;

	public SimpleAdCarouselView(Context context, String moduleId) {
		super(context, moduleId);
		init();
	}

	public SimpleAdCarouselView(View hostView, String moduleId) {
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
		// Two or three ads are appended to themselves while updateDots keeps the original count;
		// e.g. a, b, c become six pages with 3 dots. Other sizes pass through unchanged.
		if(dotCount==2 || dotCount==3){
			QueryServiceGroupResponse.GroupResponse[] narray = new QueryServiceGroupResponse.GroupResponse[dotCount];
			adlist.toArray(narray);
			for(QueryServiceGroupResponse.GroupResponse r : narray){
				adlist.add(r);
			}
		}
		pagerAdapter.setAdItems(adlist);
		holder.setAdapter(pagerAdapter);
		holder.updateDots(dotCount);
		// The timer is started again on every bind.
		holder.startTimer();
	}

	@Override
	public View getView() {
		return holder.getRootView();
	}

	@Override
	public void onPause() {
		holder.onPause();
	}

	@Override
	public void onResume() {
		holder.onResume();
	}

	@Override
	protected void init() {
		if (hostView != null) {
			holder = new ServiceGroupBanner(hostView);
		} else {
			holder = new ServiceGroupBanner(context);
		}
	}
}
