/*
 * Base click handler for one menu row: it closes the owning menu first, then calls onClickMenuItem
 * with the item given at construction.
 */
package com.zalneno.smw.widget.bottompopfragmentmenu;

import android.view.View;

/**
 * 底部菜单一项的点击：先关闭菜单，再交给 onClickMenuItem 处理。
 */
public abstract class ItemClickListener implements View.OnClickListener {
    private BottomMenuFragment bottomMenuFragment;
    private MenuItem menuItem;

    public ItemClickListener(BottomMenuFragment bottomMenuFragment, MenuItem menuItem) {
        this.bottomMenuFragment = bottomMenuFragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onClick(View v) {
        // A null fragment is allowed; the menu is then left open and only onClickMenuItem runs.
        if (bottomMenuFragment != null) {
            bottomMenuFragment.dismiss();
        }
        onClickMenuItem(v, menuItem);
    }

    public abstract void onClickMenuItem(View v, MenuItem menuItem);
}
