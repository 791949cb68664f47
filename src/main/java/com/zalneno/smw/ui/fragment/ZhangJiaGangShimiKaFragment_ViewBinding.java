/*
 * Connects the nine views of ZhangJiaGangShimiKaFragment's layout to its fields and sends their
 * clicks to its handlers, then undoes all of it on unbind. The constructor looks up each view by
 * resource id and casts it to the field's type. It stores the view on the target, keeps its own
 * reference, and attaches a debounced listener. The back image and the next button call
 * onViewClicked before onClick; the other seven views call only onClick. unbind must run once,
 * after the constructor, and clears both the target's fields and every listener.
 */
package com.zalneno.smw.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;

public class ZhangJiaGangShimiKaFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses it to detect a second call.
   */
  private ZhangJiaGangShimiKaFragment target;

  /**
   * Each view field here mirrors one target field, so unbind can still remove the listener after
   * the target's fields are cleared.
   */
  private View viewBackImage;

  private View viewTitle;

  private View viewTitlebar;

  private View viewKahaoTag;

  private View viewShiminkaEtv;

  private View viewLine1;

  private View viewYangli;

  private View viewImagePic;

  private View viewNextBtn;

  @UiThread
  public ZhangJiaGangShimiKaFragment_ViewBinding(final ZhangJiaGangShimiKaFragment target,
      View source) {
    this.target = target;

    // Reused for each lookup. The description string passed to findRequiredView and castView names
    // the field and methods, and it goes into the exception thrown when the id is absent or the
    // view has another type.
    View view;
    view = Utils.findRequiredView(source, R.id.zhangjiagang_base_back_iamge, "field 'zhangjiagangBaseBackIamge', method 'onViewClicked', and method 'onClick'");
    target.zhangjiagangBaseBackIamge = Utils.castView(view, R.id.zhangjiagang_base_back_iamge, "field 'zhangjiagangBaseBackIamge'", ImageView.class);
    viewBackImage = view;
    // DebouncingOnClickListener drops a click that arrives before the re-enable posted by the
    // previous click has run. That flag is shared by all such listeners, so two quick taps on
    // different bound views fire only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // For the same event, onViewClicked runs first and onClick second.
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zhangjiagang_base_title_tv, "field 'zhangjiagangBaseTitleTv' and method 'onClick'");
    target.zhangjiagangBaseTitleTv = Utils.castView(view, R.id.zhangjiagang_base_title_tv, "field 'zhangjiagangBaseTitleTv'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zhangjiagang_titlebar, "field 'zhangjiagangTitlebar' and method 'onClick'");
    target.zhangjiagangTitlebar = Utils.castView(view, R.id.zhangjiagang_titlebar, "field 'zhangjiagangTitlebar'", RelativeLayout.class);
    viewTitlebar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id._shiminka_kahaotag, "field 'ShiminkaKahaotag' and method 'onClick'");
    target.ShiminkaKahaotag = Utils.castView(view, R.id._shiminka_kahaotag, "field 'ShiminkaKahaotag'", TextView.class);
    viewKahaoTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shiminka_etv, "field 'shiminkaEtv' and method 'onClick'");
    target.shiminkaEtv = Utils.castView(view, R.id.shiminka_etv, "field 'shiminkaEtv'", EditText.class);
    viewShiminkaEtv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shiminka_line1, "field 'shiminkaLine1' and method 'onClick'");
    target.shiminkaLine1 = Utils.castView(view, R.id.shiminka_line1, "field 'shiminkaLine1'", TextView.class);
    viewLine1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shiminka_yangli_tv, "field 'shiminkaYangliTv' and method 'onClick'");
    target.shiminkaYangliTv = Utils.castView(view, R.id.shiminka_yangli_tv, "field 'shiminkaYangliTv'", TextView.class);
    viewYangli = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.shiminka_image_pic, "field 'shiminkaImagePic' and method 'onClick'");
    target.shiminkaImagePic = Utils.castView(view, R.id.shiminka_image_pic, "field 'shiminkaImagePic'", ImageView.class);
    viewImagePic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The next button is the other view with two handlers, called in the same order as for the
    // back image.
    view = Utils.findRequiredView(source, R.id.shiminka_next_btn, "field 'shiminkaNextBtn', method 'onViewClicked', and method 'onClick'");
    target.shiminkaNextBtn = Utils.castView(view, R.id.shiminka_next_btn, "field 'shiminkaNextBtn'", TextView.class);
    viewNextBtn = view;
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
    // target is read and nulled before anything else, so a second call hits the
    // IllegalStateException instead of clearing twice.
    ZhangJiaGangShimiKaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields drops its references to the detached layout.
    target.zhangjiagangBaseBackIamge = null;
    target.zhangjiagangBaseTitleTv = null;
    target.zhangjiagangTitlebar = null;
    target.ShiminkaKahaotag = null;
    target.shiminkaEtv = null;
    target.shiminkaLine1 = null;
    target.shiminkaYangliTv = null;
    target.shiminkaImagePic = null;
    target.shiminkaNextBtn = null;

    // Each listener holds the fragment through its anonymous class, so it is removed before the
    // binding's own view reference is dropped.
    viewBackImage.setOnClickListener(null);
    viewBackImage = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewTitlebar.setOnClickListener(null);
    viewTitlebar = null;
    viewKahaoTag.setOnClickListener(null);
    viewKahaoTag = null;
    viewShiminkaEtv.setOnClickListener(null);
    viewShiminkaEtv = null;
    viewLine1.setOnClickListener(null);
    viewLine1 = null;
    viewYangli.setOnClickListener(null);
    viewYangli = null;
    viewImagePic.setOnClickListener(null);
    viewImagePic = null;
    viewNextBtn.setOnClickListener(null);
    viewNextBtn = null;
  }
}
