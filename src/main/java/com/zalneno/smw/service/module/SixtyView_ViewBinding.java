/*
 * Wires SixtyView's view fields and click handlers from a source view in ButterKnife's generated
 * binding form. The constructor finds each required view by id, casts it into the matching field
 * on target and attaches a DebouncingOnClickListener. unbind reverses this by clearing the fields,
 * then removing the listeners. A binding can be unbound once; a second call throws.
 */
package com.zalneno.smw.service.module;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;
import com.zalneno.smw.ui.widget.NoScrollViewPager;

public class SixtyView_ViewBinding implements Unbinder {
  private SixtyView target;

  /**
   * Each bound view is kept here so unbind can detach its listener after the target's fields have
   * been cleared.
   */
  private View tuijianView;
  private View shoucangView;
  private View shangyizhangView;
  private View xiayizhangView;
  private View viewpageView;

  @UiThread
  public SixtyView_ViewBinding(final SixtyView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent. The description string names the field and
    // methods only for that error message.
    view = Utils.findRequiredView(source, R.id.tuijian, "field 'tuijian', method 'onViewClicked', and method 'onClick'");
    target.tuijian = Utils.castView(view, R.id.tuijian, "field 'tuijian'", Button.class);
    tuijianView = view;
    // tuijian and shoucang call onViewClicked first and then onClick; the other views call only
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shoucang, "field 'shoucang', method 'onViewClicked', and method 'onClick'");
    target.shoucang = Utils.castView(view, R.id.shoucang, "field 'shoucang'", Button.class);
    shoucangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.shangyizhang, "field 'shangyizhang' and method 'onClick'");
    target.shangyizhang = Utils.castView(view, R.id.shangyizhang, "field 'shangyizhang'", Button.class);
    shangyizhangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.xiayizhang, "field 'xiayizhang' and method 'onClick'");
    target.xiayizhang = Utils.castView(view, R.id.xiayizhang, "field 'xiayizhang'", Button.class);
    xiayizhangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sixty_viewpager, "field 'viewpage' and method 'onClick'");
    target.viewpage = Utils.castView(view, R.id.sixty_viewpager, "field 'viewpage'", NoScrollViewPager.class);
    viewpageView = view;
    // The view pager gets a click listener as well as its field binding.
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
    SixtyView target = this.target;
    // target is nulled on the first unbind, so any later call ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tuijian = null;
    target.shoucang = null;
    target.shangyizhang = null;
    target.xiayizhang = null;
    target.viewpage = null;

    // Detaching the listeners stops these views from calling into the released target.
    tuijianView.setOnClickListener(null);
    tuijianView = null;
    shoucangView.setOnClickListener(null);
    shoucangView = null;
    shangyizhangView.setOnClickListener(null);
    shangyizhangView = null;
    xiayizhangView.setOnClickListener(null);
    xiayizhangView = null;
    viewpageView.setOnClickListener(null);
    viewpageView = null;
  }
}
