/*
 * Holds one bottom-menu entry: the title to show, a COMMON or STRESS style that chooses its text
 * color, and an optional click listener that the menu adapter attaches to the entry's row.
 */
package com.zalneno.smw.widget.bottompopfragmentmenu;

public class MenuItem {
    private String title;
    private MenuItemStyle style;
    private ItemClickListener clickListener;

    public enum MenuItemStyle {COMMON, STRESS}


    public String getTitle() {
        return title;
    }

    public MenuItemStyle getStyle() {
        return style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStyle(MenuItemStyle style) {
        this.style = style;
    }

    public ItemClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
