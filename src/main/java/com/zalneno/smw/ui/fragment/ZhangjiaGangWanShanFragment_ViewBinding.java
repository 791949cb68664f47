/*
 * Looks up the four views of ZhangjiaGangWanShanFragment's layout by id, casts them to their field
 * types, and stores them on the fragment. It also attaches debounced click listeners, and unbind
 * reverses all of this once. The username field and both password fields call only onClick. The
 * register button calls onViewClicked, which starts validation, and then onClick.
 */
package com.zalneno.smw.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.widget.ClearEditText;

public class ZhangjiaGangWanShanFragment_ViewBinding implements Unbinder {
  /**
   * Nulled first in unbind, so a second unbind throws IllegalStateException.
   */
  private ZhangjiaGangWanShanFragment target;

  /**
   * These four fields keep the views, so unbind can detach the listeners after the fragment's
   * fields are cleared.
   */
  private View viewUsername;

  private View viewSetPassword;

  private View viewRepeatPassword;

  private View viewRegister;

  @UiThread
  public ZhangjiaGangWanShanFragment_ViewBinding(
      final ZhangjiaGangWanShanFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent from the inflated view, so
    // the layout must contain all four ids.
    view = Utils.findRequiredView(source, R.id.wanshan_etUsername, "field 'wanshanEtUsername' and method 'onClick'");
    target.wanshanEtUsername = Utils.castView(view, R.id.wanshan_etUsername, "field 'wanshanEtUsername'", ClearEditText.class);
    viewUsername = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wanshan_shezhimima, "field 'wanshanShezhimima' and method 'onClick'");
    target.wanshanShezhimima = Utils.castView(view, R.id.wanshan_shezhimima, "field 'wanshanShezhimima'", ClearEditText.class);
    viewSetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wanshan_renrenmima, "field 'wanshanRenrenmima' and method 'onClick'");
    target.wanshanRenrenmima = Utils.castView(view, R.id.wanshan_renrenmima, "field 'wanshanRenrenmima'", ClearEditText.class);
    viewRepeatPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wanshan_btnRegist, "field 'wanshanBtnRegist', method 'onViewClicked', and method 'onClick'");
    target.wanshanBtnRegist = Utils.castView(view, R.id.wanshan_btnRegist, "field 'wanshanBtnRegist'", Button.class);
    viewRegister = view;
    // The shared debounce drops a tap that arrives before the previous click's re-enable has run,
    // so a fast double tap on register starts validation only once.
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
    ZhangjiaGangWanShanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wanshanEtUsername = null;
    target.wanshanShezhimima = null;
    target.wanshanRenrenmima = null;
    target.wanshanBtnRegist = null;

    // The listeners capture the fragment, so each is cleared before its view reference is dropped.
    viewUsername.setOnClickListener(null);
    viewUsername = null;
    viewSetPassword.setOnClickListener(null);
    viewSetPassword = null;
    viewRepeatPassword.setOnClickListener(null);
    viewRepeatPassword = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;
  }
}
