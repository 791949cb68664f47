/*
 * Binds GuiYangChengGongFragment's back image, title and confirm button to its fields and wires
 * their clicks through ButterKnife's debouncing listener. The back image and the button are
 * claimed by both onViewClicked and onClick, so a single listener calls the two methods in turn,
 * while the title is claimed only by onClick. unbind clears the fields and listeners and may be
 * called once per binding.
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

public class GuiYangChengGongFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which treats null as "already cleared".
   */
  private GuiYangChengGongFragment target;

  /**
   * This and the next two references are kept only so unbind can remove the listeners set in the
   * constructor.
   */
  private View viewBackImage;

  private View viewTitle;

  private View viewChenggongBtn;

  @UiThread
  public GuiYangChengGongFragment_ViewBinding(final GuiYangChengGongFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_backimage, "field 'guiyangRealNameBackimage', method 'onViewClicked', and method 'onClick'");
    target.guiyangRealNameBackimage = Utils.castView(view, R.id.guiyang_real_name_backimage, "field 'guiyangRealNameBackimage'", ImageView.class);
    viewBackImage = view;
    // A view holds only one click listener, so both annotated handlers share it. onViewClicked
    // runs first, so popBack or the back stack clearing has already been requested by the time
    // onClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
        target.onClick(v);
      }
    });
    // The title has no onViewClicked case, so its listener forwards only to onClick.
    view = Utils.findRequiredView(source, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle' and method 'onClick'");
    target.guiyangRealNameTitle = Utils.castView(view, R.id.guiyang_real_name_title, "field 'guiyangRealNameTitle'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guiyang_chenggong_btn, "field 'guiyangChenggongBtn', method 'onViewClicked', and method 'onClick'");
    target.guiyangChenggongBtn = Utils.castView(view, R.id.guiyang_chenggong_btn, "field 'guiyangChenggongBtn'", Button.class);
    viewChenggongBtn = view;
    // Same ordering as the back image: onViewClicked clears the back stack, and then onClick runs.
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
    GuiYangChengGongFragment target = this.target;
    // Nulling target before clearing the fields means a second unbind throws here rather than
    // failing on a null view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guiyangRealNameBackimage = null;
    target.guiyangRealNameTitle = null;
    target.guiyangChenggongBtn = null;

    // Detaching the listeners stops clicks on views that outlive the binding from reaching a
    // fragment whose view is gone.
    viewBackImage.setOnClickListener(null);
    viewBackImage = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewChenggongBtn.setOnClickListener(null);
    viewChenggongBtn = null;
  }
}
