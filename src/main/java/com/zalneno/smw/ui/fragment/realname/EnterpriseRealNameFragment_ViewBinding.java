/*
 * Connects EnterpriseRealNameFragment to its inflated layout for ButterKnife. The constructor
 * looks up each required view, stores it in the fragment's fields, and attaches debouncing click
 * listeners that forward to onViewClicked. It keeps references to the six clickable views so that
 * unbind can detach their listeners. unbind may run only once per binding; it clears the
 * fragment's view fields and those listeners, so the destroyed view tree is no longer referenced.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.widget.ClearEditText;

public class EnterpriseRealNameFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses its null state to detect a second call.
   */
  private EnterpriseRealNameFragment target;

  /**
   * This and the next five references exist only so unbind can remove the listeners set in the
   * constructor.
   */
  private View viewRealNameBtn;

  private View viewCreditDelete;

  private View viewCorporateNameDelete;

  private View viewCorporateIdCardDelete;

  private View viewCorporateMobileDelete;

  private View viewBackImage;

  @UiThread
  public EnterpriseRealNameFragment_ViewBinding(final EnterpriseRealNameFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is missing from the
    // layout or the view has the wrong type. A layout change therefore fails at bind time rather
    // than later as a null field.
    target.tvEnterpriseRealName = Utils.findRequiredViewAsType(source, R.id.tv_enterprise_real_name, "field 'tvEnterpriseRealName'", ClearEditText.class);
    target.tvCredit = Utils.findRequiredViewAsType(source, R.id.tv_credit, "field 'tvCredit'", ClearEditText.class);
    target.tvCorporateName = Utils.findRequiredViewAsType(source, R.id.tv_corporate_name, "field 'tvCorporateName'", ClearEditText.class);
    target.tvCorporateIdCard = Utils.findRequiredViewAsType(source, R.id.tv_corporate_id_card, "field 'tvCorporateIdCard'", ClearEditText.class);
    target.tvCorporateMobile = Utils.findRequiredViewAsType(source, R.id.tv_corporate_mobile, "field 'tvCorporateMobile'", ClearEditText.class);
    // The submit button is both a field and a click source, so it is found once, cast for the
    // field, and kept for listener removal.
    view = Utils.findRequiredView(source, R.id.real_name_btn, "field 'realNameBtn' and method 'onViewClicked'");
    target.realNameBtn = Utils.castView(view, R.id.real_name_btn, "field 'realNameBtn'", Button.class);
    viewRealNameBtn = view;
    // ButterKnife's DebouncingOnClickListener ignores extra clicks that arrive in quick
    // succession, so a fast double tap on submit runs checkTextInfo only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.guiyangRealNameTitle = Utils.findRequiredViewAsType(source, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle'", TextView.class);
    // The delete icons are click sources only, not fields, so they are found with findRequiredView
    // and never cast.
    view = Utils.findRequiredView(source, R.id.tv_credit_delete, "method 'onViewClicked'");
    viewCreditDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_corporate_name_delete, "method 'onViewClicked'");
    viewCorporateNameDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_corporate_id_card_delete, "method 'onViewClicked'");
    viewCorporateIdCardDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_corporate_mobile_delete, "method 'onViewClicked'");
    viewCorporateMobileDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_backimage, "method 'onViewClicked'");
    viewBackImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterpriseRealNameFragment target = this.target;
    // Clearing target first makes any repeat call throw here, before it touches fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEnterpriseRealName = null;
    target.tvCredit = null;
    target.tvCorporateName = null;
    target.tvCorporateIdCard = null;
    target.tvCorporateMobile = null;
    target.realNameBtn = null;
    target.guiyangRealNameTitle = null;

    // Each listener is removed as well as the reference dropped, because a view that outlives this
    // binding would otherwise still call into the fragment.
    viewRealNameBtn.setOnClickListener(null);
    viewRealNameBtn = null;
    viewCreditDelete.setOnClickListener(null);
    viewCreditDelete = null;
    viewCorporateNameDelete.setOnClickListener(null);
    viewCorporateNameDelete = null;
    viewCorporateIdCardDelete.setOnClickListener(null);
    viewCorporateIdCardDelete = null;
    viewCorporateMobileDelete.setOnClickListener(null);
    viewCorporateMobileDelete = null;
    viewBackImage.setOnClickListener(null);
    viewBackImage = null;
  }
}
