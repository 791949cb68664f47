/*
 * Looks up the fragment's views by id inside a root view, casts each one to its field's type and
 * stores it on a GuiYangRealNameFragment. For clickable views it also keeps the view privately and
 * installs a debouncing listener that forwards clicks to the target's onViewClicked, onClick or
 * both. unbind undoes this by nulling the target's view fields and detaching every listener. The
 * constructor must run first, and unbind works once per instance: a second call throws.
 */
package com.zalneno.smw.ui.fragment.realname;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.widget.ClearEditText;

/**
 * Releasing the bindings goes through Unbinder's single unbind method. The instance holds the
 * target only between construction and unbind.
 */
public class GuiYangRealNameFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind. A null value is the only signal unbind uses to
   * reject a repeated call.
   */
  private GuiYangRealNameFragment target;

  /**
   * One private field exists for each view that gets a click listener, so unbind can later detach
   * it. realBefor, realAfter and realPhoto get no listener, so they have no such field here.
   */
  private View backimageView;

  private View titleView;

  private View nametvView;

  private View telTvsView;

  private View teltvView;

  private View shengenzhengTvView;

  private View shenfezhengtvView;

  private View shengenzhengTvDeleteView;

  private View ivAgreementView;

  private View tvAgreementView;

  private View tvLinkView;

  private View realNameBtnView;

  private View realHeadView;

  /**
   * source is the root searched for every id. If any id is absent, findRequiredView throws. If a
   * view's class does not match, castView throws. Fields bound before the failing step stay set on
   * the target.
   */
  @UiThread
  public GuiYangRealNameFragment_ViewBinding(final GuiYangRealNameFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted description is used only in the exception message. It names the field and methods
    // that needed the missing view.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_backimage, "field 'guiyangRealNameBackimage', method 'onViewClicked', and method 'onClick'");
    target.guiyangRealNameBackimage = Utils.castView(view, R.id.guiyang_real_name_backimage, "field 'guiyangRealNameBackimage'", ImageView.class);
    backimageView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap does not run the handlers twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both handlers receive the same clicked view, with onViewClicked running before onClick.
        // Each handler must tell views apart by id, because both are shared across many views.
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    // The title view is wired only to onClick, unlike the back image above it.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle' and method 'onClick'");
    target.guiyangRealNameTitle = Utils.castView(view, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle'", TextView.class);
    titleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This edit field still gets a click listener. Taps on it reach onClick as well as the field's
    // own input handling.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_nametv, "field 'guiyangRealNameNametv' and method 'onClick'");
    target.guiyangRealNameNametv = Utils.castView(view, R.id.guiyang_real_name_nametv, "field 'guiyangRealNameNametv'", ClearEditText.class);
    nametvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_tel_tvs, "field 'guiyangRealNameTelTvs' and method 'onClick'");
    target.guiyangRealNameTelTvs = Utils.castView(view, R.id.guiyang_real_name_tel_tvs, "field 'guiyangRealNameTelTvs'", TextView.class);
    telTvsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_teltv, "field 'guiyangRealNameTeltv' and method 'onClick'");
    target.guiyangRealNameTeltv = Utils.castView(view, R.id.guiyang_real_name_teltv, "field 'guiyangRealNameTeltv'", ClearEditText.class);
    teltvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_shengenzheng_tv, "field 'guiyangRealNameShengenzhengTv' and method 'onClick'");
    target.guiyangRealNameShengenzhengTv = Utils.castView(view, R.id.guiyang_real_name_shengenzheng_tv, "field 'guiyangRealNameShengenzhengTv'", TextView.class);
    shengenzhengTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_shenfezhengtv, "field 'guiyangRealNameShenfezhengtv' and method 'onClick'");
    target.guiyangRealNameShenfezhengtv = Utils.castView(view, R.id.guiyang_real_name_shenfezhengtv, "field 'guiyangRealNameShenfezhengtv'", ClearEditText.class);
    shenfezhengtvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The delete control forwards to both handlers, in the same order as the back image.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_shengenzheng_tv_delete, "field 'guiyangRealNameShengenzhengTvDelete', method 'onViewClicked', and method 'onClick'");
    target.guiyangRealNameShengenzhengTvDelete = Utils.castView(view, R.id.guiyang_real_name_shengenzheng_tv_delete, "field 'guiyangRealNameShengenzhengTvDelete'", TextView.class);
    shengenzhengTvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_ivAgreement, "field 'guiyangIvAgreement', method 'onViewClicked', and method 'onClick'");
    target.guiyangIvAgreement = Utils.castView(view, R.id.guiyang_ivAgreement, "field 'guiyangIvAgreement'", ImageView.class);
    ivAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_tvAgreement, "field 'guiyangTvAgreement' and method 'onClick'");
    target.guiyangTvAgreement = Utils.castView(view, R.id.guiyang_tvAgreement, "field 'guiyangTvAgreement'", TextView.class);
    tvAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_tvLink, "field 'guiyangTvLink', method 'onViewClicked', and method 'onClick'");
    target.guiyangTvLink = Utils.castView(view, R.id.guiyang_tvLink, "field 'guiyangTvLink'", TextView.class);
    tvLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    // The submit button also calls both handlers, so any validation split between onViewClicked
    // and onClick runs in that order.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_btn, "field 'guiyangRealNameBtn', method 'onViewClicked', and method 'onClick'");
    target.guiyangRealNameBtn = Utils.castView(view, R.id.guiyang_real_name_btn, "field 'guiyangRealNameBtn'", Button.class);
    realNameBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    // findRequiredViewAsType looks up and casts the view in one step. With no listener and no
    // private reference, unbind only has to null the target's field.
    target.realBefor = Utils.findRequiredViewAsType(source, R.id.real_befor, "field 'realBefor'", LinearLayout.class);
    target.realAfter = Utils.findRequiredViewAsType(source, R.id.real_after, "field 'realAfter'", RelativeLayout.class);
    // realHead forwards only to onViewClicked. onClick never sees clicks on it.
    view = Utils.findRequiredView(source, R.id.real_head, "field 'realHead' and method 'onViewClicked'");
    target.realHead = Utils.castView(view, R.id.real_head, "field 'realHead'", ImageView.class);
    realHeadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.realPhoto = Utils.findRequiredViewAsType(source, R.id.real_photo, "field 'realPhoto'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared before anything else. A repeated
    // call then hits the null check and throws instead of clearing twice.
    GuiYangRealNameFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views, and later use of them fails
    // with a NullPointerException.
    target.guiyangRealNameBackimage = null;
    target.guiyangRealNameTitle = null;
    target.guiyangRealNameNametv = null;
    target.guiyangRealNameTelTvs = null;
    target.guiyangRealNameTeltv = null;
    target.guiyangRealNameShengenzhengTv = null;
    target.guiyangRealNameShenfezhengtv = null;
    target.guiyangRealNameShengenzhengTvDelete = null;
    target.guiyangIvAgreement = null;
    target.guiyangTvAgreement = null;
    target.guiyangTvLink = null;
    target.guiyangRealNameBtn = null;
    target.realBefor = null;
    target.realAfter = null;
    target.realHead = null;
    target.realPhoto = null;

    // Each anonymous listener captures the final target parameter. Listeners are removed before
    // the stored views are dropped, so the views stop holding the fragment through them. Every
    // view that got a listener in the constructor is cleared here.
    backimageView.setOnClickListener(null);
    backimageView = null;
    titleView.setOnClickListener(null);
    titleView = null;
    nametvView.setOnClickListener(null);
    nametvView = null;
    telTvsView.setOnClickListener(null);
    telTvsView = null;
    teltvView.setOnClickListener(null);
    teltvView = null;
    shengenzhengTvView.setOnClickListener(null);
    shengenzhengTvView = null;
    shenfezhengtvView.setOnClickListener(null);
    shenfezhengtvView = null;
    shengenzhengTvDeleteView.setOnClickListener(null);
    shengenzhengTvDeleteView = null;
    ivAgreementView.setOnClickListener(null);
    ivAgreementView = null;
    tvAgreementView.setOnClickListener(null);
    tvAgreementView = null;
    tvLinkView.setOnClickListener(null);
    tvLinkView = null;
    realNameBtnView.setOnClickListener(null);
    realNameBtnView = null;
    realHeadView.setOnClickListener(null);
    realHeadView = null;
  }
}
