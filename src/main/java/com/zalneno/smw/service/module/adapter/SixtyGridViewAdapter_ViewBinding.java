/*
 * Attaches SixtyGridViewAdapter.onClick to a cell's image and text views. The constructor finds
 * each view by id in source, failing with a message naming the method if one is absent. It keeps
 * the view in callback or callback1 and gives it a DebouncingOnClickListener that forwards the
 * clicked view, so rapid repeated taps are debounced. unbind removes both listeners and drops the
 * views and the target; a second unbind throws IllegalStateException.
 */
package com.zalneno.smw.service.module.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;

public class SixtyGridViewAdapter_ViewBinding implements Unbinder {
  private SixtyGridViewAdapter target;

  /**
   * Kept only so unbind can detach the listener from the image view.
   */
  private View  callback;

  /**
   * Kept only so unbind can detach the listener from the text view.
   */
  private View  callback1;

  @UiThread
  public SixtyGridViewAdapter_ViewBinding(final SixtyGridViewAdapter target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sixty_recler_item_item_pic, "method 'onClick'");
    callback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sixty_recler_item_item_tv, "method 'onClick'");
    callback1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The null check makes unbind one-shot: clearing target first means any later call fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    callback.setOnClickListener(null);
    callback = null;
    callback1.setOnClickListener(null);
    callback1 = null;
  }
}
