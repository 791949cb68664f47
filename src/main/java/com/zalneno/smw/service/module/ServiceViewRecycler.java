/*
 * Reuses service item views inside one container. collectViews snapshots the views in the tree
 * whose tag is a ServiceStyled. obtainView then returns a cached view for equal data, a cached
 * view of the same style rebound to the new data, or a newly built view. Each cached view is given
 * out at most once per snapshot and is removed from its old parent before it is returned.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.zalneno.smw.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/** 管理并复用服务的view， 以最大化的提高效率 */
public class ServiceViewRecycler {
	/**
	 * Screen metrics, read once; the width in pixels is passed to every bindData call.
	 */
	private DisplayMetrics metrics = new DisplayMetrics();
	private ViewGroup container;
	private String moduleKey;
	private View[] cachedViews;

	public static abstract class ServiceStyled {
		public abstract int getServiceViewStyle();
	}

	public ServiceViewRecycler(ViewGroup parent, String key) {
		WindowManager wm = (WindowManager) parent.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		this.container = parent;
		this.moduleKey = key;
	}

	/** 收集所有已经进入了容器view中的view */
	public void collectViews() {
		List<View> collected = new ArrayList<View>();
		collectTaggedViews(container, collected);
		cachedViews = collected.toArray(new View[collected.size()]);
	}

	/**
	 * Stops descending at a tagged view, so tagged views nested inside another tagged view are not
	 * collected.
	 */
	private void collectTaggedViews(View parent, List<View> collected) {
		if (parent.getTag() instanceof ServiceStyled) {
			collected.add(parent);
		} else {
			View[] children = DeviceUtils.getChildViews(parent);
			if (children != null)
				for (View c : children)
					collectTaggedViews(c, collected);
		}
	}

	/** 根据需要, 创建一个view， 或从回收池中复用一个 */
	public View obtainView(ServiceStyled src) {
		// A view matched by equal data keeps its tag and its binding. A view matched only by style
		// comes back with a null tag and is rebound here.
		View view = findCachedView(src);
		if (view == null)
			view = createView(src);
		else {
			ServiceView sv;
			ServiceStyled styled = (ServiceStyled) view.getTag();
			if (styled == null) {
				sv = ServiceViewFactory.createServiceView(null, view,
					src.getServiceViewStyle(), moduleKey);
				sv.bindData(src, metrics.widthPixels);
				view.setTag(src);
			}
			// Detached so the caller can add it to a new parent, which ViewGroup refuses while the
			// child still has one.
			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
			}
		}
		return view;
	}

	/** 创建service的view */
	private View createView(ServiceStyled src) {
		ServiceView sv = ServiceViewFactory.createServiceView(
			container.getContext(), null, src.getServiceViewStyle(), moduleKey);
		sv.bindData(src, metrics.widthPixels);
		View view = sv.getView();
		view.setTag(src);
		return view;
	}

	/**
	 * 在cachedViews中找一个指定对象的view， 或者相同类型的view，找到后从cachedViews中移除
	 */
	private View findCachedView(ServiceStyled src) {
		if (cachedViews == null)
			return null;
		// 先找指定对象
		for (int i = 0; i < cachedViews.length; i++) {
			View v = cachedViews[i];
			if (v != null) {
				if (((ServiceStyled) v.getTag()).equals(src)) {
					cachedViews[i] = null;
					return v;
				}
			}
		}
		// 再找相同类型的使用
		for (int i = 0; i < cachedViews.length; i++) {
			View v = cachedViews[i];
			if (v != null) {
				ServiceStyled other = (ServiceStyled) v.getTag();
				if (other.getServiceViewStyle() == src.getServiceViewStyle()) {
					cachedViews[i] = null;
					v.setTag(null);
					return v;
				}
			}
		}
		return null;
	}
}
