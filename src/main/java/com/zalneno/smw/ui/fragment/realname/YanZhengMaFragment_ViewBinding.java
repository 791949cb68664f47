/*
 * Wires a fragment to six required views found under a root view: each view is cast into one of
 * the fragment's fields and given a click listener that forwards to the fragment's handlers. The
 * constructor must run on the UI thread once the views exist, and unbind() reverses the work. Four
 * views call onViewClicked and then onClick on each click, while the title and phone views call
 * only onClick. The views are also kept here so that unbind() can detach their listeners after the
 * fragment's fields are cleared.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.widget.CountdownButton;
import com.zalneno.smw.ui.widget.EditCode;

public class YanZhengMaFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); null means the bindings are already released.
   */
  private YanZhengMaFragment target;

  /**
   * This field and the five below hold the bound views so unbind() can remove their click
   * listeners.
   */
  private View backimageView;

  private View titleView;

  private View telView;

  private View editcodeView;

  private View countdownButtonView;

  private View submitView;

  @UiThread
  public YanZhengMaFragment_ViewBinding(final YanZhengMaFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string
    // names the field and methods in that error.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_backimage, "field 'guiyangRealNameBackimage', method 'onViewClicked', and method 'onClick'");
    target.guiyangRealNameBackimage = Utils.castView(view, R.id.guiyang_real_name_backimage, "field 'guiyangRealNameBackimage'", ImageView.class);
    backimageView = view;
    // ButterKnife's debouncing listener drops click events that arrive in quick succession, so a
    // double tap does not run the handlers twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both handlers receive the same view, and onViewClicked always runs before onClick.
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle' and method 'onClick'");
    target.guiyangRealNameTitle = Utils.castView(view, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle'", TextView.class);
    titleView = view;
    // Unlike the back image, the title forwards only to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.yanzhengma_tel, "field 'yanzhengmaTel' and method 'onClick'");
    target.yanzhengmaTel = Utils.castView(view, R.id.yanzhengma_tel, "field 'yanzhengmaTel'", TextView.class);
    telView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.yanzhengma_editcode, "field 'yanzhengmaEditcode', method 'onViewClicked', and method 'onClick'");
    target.yanzhengmaEditcode = Utils.castView(view, R.id.yanzhengma_editcode, "field 'yanzhengmaEditcode'", EditCode.class);
    editcodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.yanzhengma_chongxihuoqu1, "field 'countdownButton', method 'onViewClicked', and method 'onClick'");
    target.countdownButton = Utils.castView(view, R.id.yanzhengma_chongxihuoqu1, "field 'countdownButton'", CountdownButton.class);
    countdownButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.yanzhengma_submit, "field 'yanzhengmaSubmit', method 'onViewClicked', and method 'onClick'");
    target.yanzhengmaSubmit = Utils.castView(view, R.id.yanzhengma_submit, "field 'yanzhengmaSubmit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    YanZhengMaFragment target = this.target;
    // A second call to unbind() fails here rather than doing the cleanup twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the cleanup so that any later call hits the check above.
    this.target = null;

    target.guiyangRealNameBackimage = null;
    target.guiyangRealNameTitle = null;
    target.yanzhengmaTel = null;
    target.yanzhengmaEditcode = null;
    target.countdownButton = null;
    target.yanzhengmaSubmit = null;

    // Each anonymous listener captures the fragment, so removing it stops the views from keeping
    // the fragment reachable.
    backimageView.setOnClickListener(null);
    backimageView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    telView.setOnClickListener(null);
    telView = null;
    editcodeView.setOnClickListener(null);
    editcodeView = null;
    countdownButtonView.setOnClickListener(null);
    countdownButtonView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
