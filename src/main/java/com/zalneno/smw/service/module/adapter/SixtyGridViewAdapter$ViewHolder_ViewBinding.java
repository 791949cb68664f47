/*
 * Connects the two fields of SixtyGridViewAdapter.ViewHolder to a grid cell's image and text
 * views. The constructor looks each up in the given view by id and expected type through
 * ButterKnife's Utils, which fails with a message naming the field when a view is absent or of
 * another type. unbind clears both fields and the stored target, and calling it a second time
 * throws IllegalStateException.
 */
package com.zalneno.smw.service.module.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalneno.guiyang.R;

public class SixtyGridViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SixtyGridViewAdapter.ViewHolder target;

  @UiThread
  public SixtyGridViewAdapter$ViewHolder_ViewBinding(SixtyGridViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.sixtyReclerItemItemPic = Utils.findRequiredViewAsType(source, R.id.sixty_recler_item_item_pic, "field 'sixtyReclerItemItemPic'", ImageView.class);
    target.sixtyReclerItemItemTv = Utils.findRequiredViewAsType(source, R.id.sixty_recler_item_item_tv, "field 'sixtyReclerItemItemTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SixtyGridViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sixtyReclerItemItemPic = null;
    target.sixtyReclerItemItemTv = null;
  }
}
