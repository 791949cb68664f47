/*
 * Passes the first content entry of a service group (its link URL and image) and the given width
 * to the hosting MainActivity through setCaiQiImageClick; it builds no view, and init does
 * nothing.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.MainActivity;

import java.util.List;

public class ImageGroupModule  extends ServiceModule{

	public ImageGroupModule(Context context, String moduleId) {
		super(context, moduleId);
	}

	public ImageGroupModule(View hostView, String moduleId) {
		super(hostView, moduleId);
	}

	@Override
	public void bindData(Object data, int width) {
		
		// The context must be a MainActivity and contents must hold at least one entry, or the
		// cast or get(0) throws.
		QueryServiceGroupResponse.GroupResponse parent = (QueryServiceGroupResponse.GroupResponse) data;
		List<QueryServiceGroupResponse.GroupResponse> list = parent.contents;
		((MainActivity)context).setCaiQiImageClick(list.get(0).contentUrl,list.get(0).contentImage,width);
	}

	@Override
	protected void init() {

	}

}
