/*
 * Connects RegistTypeActivity to its layout. The constructor looks up nine views under source,
 * stores each in the matching activity field and gives it a click listener that forwards to the
 * activity, while keeping its own reference to every view. unbind reverses this by clearing the
 * activity fields and detaching each listener. It may run only once, because it nulls target and
 * throws if target is already null. ButterKnife.bind(this), called in the activity after
 * setContentView, constructs this class by its _ViewBinding name, so the views exist when they are
 * looked up.
 */
package com.zalneno.smw.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;

public class RegistTypeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind treats null here as proof of a second call.
   */
  private RegistTypeActivity target;

  /**
   * Kept only so unbind can remove the listener set on each view; these nine fields mirror the
   * nine bound views.
   */
  private View backImageView;

  private View titleTextView;

  private View titleBarView;

  private View radioBtn1View;

  private View radioBtn2View;

  private View radioBtn3View;

  private View radioGroupView;

  private View nativeLinearView;

  private View frameLayoutView;

  @UiThread
  public RegistTypeActivity_ViewBinding(final RegistTypeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception naming the field and methods from this description when
    // the id is missing under source. castView fails the same way if the view is not of the given
    // class.
    view = Utils.findRequiredView(source, R.id.zhangjiagang_base_back_iamge, "field 'zhangjiagangBaseBackIamge', method 'onViewClicked', and method 'onClick'");
    target.zhangjiagangBaseBackIamge = Utils.castView(view, R.id.zhangjiagang_base_back_iamge, "field 'zhangjiagangBaseBackIamge'", ImageView.class);
    backImageView = view;
    // The back image is the one view bound to two methods: each click runs onViewClicked, which
    // finishes the activity, and then onClick. DebouncingOnClickListener drops further clicks
    // until it re-enables itself after the current one is handled, so a quick double tap calls
    // doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
        target.onClick(v);
      }
    });
    // Every remaining view gets a listener that calls only onClick, passing the clicked view so
    // the activity can switch on its id.
    view = Utils.findRequiredView(source, R.id.zhangjiagang_base_title_tv, "field 'zhangjiagangBaseTitleTv' and method 'onClick'");
    target.zhangjiagangBaseTitleTv = Utils.castView(view, R.id.zhangjiagang_base_title_tv, "field 'zhangjiagangBaseTitleTv'", TextView.class);
    titleTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zhangjiagang_titlebar, "field 'zhangjiagangTitlebar' and method 'onClick'");
    target.zhangjiagangTitlebar = Utils.castView(view, R.id.zhangjiagang_titlebar, "field 'zhangjiagangTitlebar'", RelativeLayout.class);
    titleBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist_type_radio_btn_1, "field 'registTypeRadioBtn1' and method 'onClick'");
    target.registTypeRadioBtn1 = Utils.castView(view, R.id.regist_type_radio_btn_1, "field 'registTypeRadioBtn1'", RadioButton.class);
    radioBtn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist_type_radio_btn_2, "field 'registTypeRadioBtn2' and method 'onClick'");
    target.registTypeRadioBtn2 = Utils.castView(view, R.id.regist_type_radio_btn_2, "field 'registTypeRadioBtn2'", RadioButton.class);
    radioBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist_type_radio_btn_3, "field 'registTypeRadioBtn3' and method 'onClick'");
    target.registTypeRadioBtn3 = Utils.castView(view, R.id.regist_type_radio_btn_3, "field 'registTypeRadioBtn3'", RadioButton.class);
    radioBtn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This click listener on the group container is separate from the OnCheckedChangeListener set
    // in onStart, so checking a button does not pass through here.
    view = Utils.findRequiredView(source, R.id.regist_type_radiogroup, "field 'registTypeRadiogroup' and method 'onClick'");
    target.registTypeRadiogroup = Utils.castView(view, R.id.regist_type_radiogroup, "field 'registTypeRadiogroup'", RadioGroup.class);
    radioGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist_type_native_linear, "field 'registTypeNativeLinear' and method 'onClick'");
    target.registTypeNativeLinear = Utils.castView(view, R.id.regist_type_native_linear, "field 'registTypeNativeLinear'", LinearLayout.class);
    nativeLinearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist_type_frame_layout, "field 'registTypeFrameLayout' and method 'onClick'");
    target.registTypeFrameLayout = Utils.castView(view, R.id.regist_type_frame_layout, "field 'registTypeFrameLayout'", FrameLayout.class);
    frameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Reads target into a local and nulls the field first, so a repeated call hits the
   * IllegalStateException instead of clearing twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    RegistTypeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.zhangjiagangBaseBackIamge = null;
    target.zhangjiagangBaseTitleTv = null;
    target.zhangjiagangTitlebar = null;
    target.registTypeRadioBtn1 = null;
    target.registTypeRadioBtn2 = null;
    target.registTypeRadioBtn3 = null;
    target.registTypeRadiogroup = null;
    target.registTypeNativeLinear = null;
    target.registTypeFrameLayout = null;

    // Each stored view drops its listener before its own reference is cleared, since after nulling
    // there is no way left to reach it.
    backImageView.setOnClickListener(null);
    backImageView = null;
    titleTextView.setOnClickListener(null);
    titleTextView = null;
    titleBarView.setOnClickListener(null);
    titleBarView = null;
    radioBtn1View.setOnClickListener(null);
    radioBtn1View = null;
    radioBtn2View.setOnClickListener(null);
    radioBtn2View = null;
    radioBtn3View.setOnClickListener(null);
    radioBtn3View = null;
    radioGroupView.setOnClickListener(null);
    radioGroupView = null;
    nativeLinearView.setOnClickListener(null);
    nativeLinearView = null;
    frameLayoutView.setOnClickListener(null);
    frameLayoutView = null;
  }
}
