/*
 * On construction, links SixtyTwo's four annotated TextView fields to views found by id under the
 * source view, and fails if any view is missing or has the wrong type. unbind sets those fields
 * back to null.
 */
package com.zalneno.smw.service.module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;

public class SixtyTwo_ViewBinding implements Unbinder {
  private SixtyTwo target;

  @UiThread
  public SixtyTwo_ViewBinding(SixtyTwo target, View source) {
    this.target = target;

    target.tvTempreture = Utils.findRequiredViewAsType(source, R.id.tv_tempreture, "field 'tvTempreture'", TextView.class);
    target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    target.tvDetail = Utils.findRequiredViewAsType(source, R.id.tv_detail, "field 'tvDetail'", TextView.class);
    target.tvXianxing = Utils.findRequiredViewAsType(source, R.id.tv_xianxing, "field 'tvXianxing'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SixtyTwo target = this.target;
    // A second unbind throws, because the first one has already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTempreture = null;
    target.tvQuality = null;
    target.tvDetail = null;
    target.tvXianxing = null;
  }
}
