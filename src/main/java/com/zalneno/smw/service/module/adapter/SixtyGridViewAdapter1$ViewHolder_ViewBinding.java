/*
 * Binds the two view fields of SixtyGridViewAdapter1.ViewHolder by finding the cell's image and
 * text views by id and checking their types with ButterKnife's Utils, which reports a missing or
 * mistyped view by naming the field. unbind sets those fields and the stored target to null; a
 * repeated unbind throws IllegalStateException instead of silently passing.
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

public class SixtyGridViewAdapter1$ViewHolder_ViewBinding implements Unbinder {
  private SixtyGridViewAdapter1.ViewHolder target;

  @UiThread
  public SixtyGridViewAdapter1$ViewHolder_ViewBinding(SixtyGridViewAdapter1.ViewHolder target,
      View source) {
    this.target = target;

    target.sixtyReclerItemItemPic = Utils.findRequiredViewAsType(source, R.id.sixty_recler_item_item_pic, "field 'sixtyReclerItemItemPic'", ImageView.class);
    target.sixtyReclerItemItemTv = Utils.findRequiredViewAsType(source, R.id.sixty_recler_item_item_tv, "field 'sixtyReclerItemItemTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SixtyGridViewAdapter1.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sixtyReclerItemItemPic = null;
    target.sixtyReclerItemItemTv = null;
  }
}
