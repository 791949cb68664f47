/*
 * Looks up and caches the top bar views inside a given parent, resolving each ID by name through
 * ResourceHelper. The constructor does every lookup once, hides the driver bar, gives the left
 * button the close icon and narrows the hidden search panel. After that, the setters and getters
 * act on the cached views. Callers configure the bar through these methods or, inside this
 * package, through the fields directly.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalneno.smw.utils.ResourceHelper;

/**
 * 顶部栏容器
 */
public class TopBarHolder {
    /**
     * Fields are package-private, so other classes in this package can read and change them
     * directly; only redBallIcon is private.
     */
    RelativeLayout topLayout;
    TextView driverBar;
    TextView titleText;
    TextView searchHint;
    NumButton leftButton;
    NumButton backButton;
    NumButton rightButton;
    NumButton rightButton2;
    ImageView rightButton3;
    /**
     * Unlike the other right buttons this is a plain ImageView, so getRightButton3 returns
     * ImageView.
     */
    NumButton rightButton4;
    LinearLayout updateCityLayout;
    RelativeLayout searchPanel;
    TextView cityText;
    ImageButton selectCityButton;
    RelativeLayout hidePanel;
    ImageView voiceQrImage;
    TextView hiddenSearchHint;
    ImageView voiceMessageImage;
    ImageView voiceIcon;
    RelativeLayout hiddenSearchPanel;
    private ImageView redBallIcon;

    /**
     * parent must already contain the inflated top bar; a name it lacks leaves the matching field
     * null.
     */
    public TopBarHolder(View parent) {
        Context context = parent.getContext();
        topLayout = (RelativeLayout) parent.findViewById(ResourceHelper.getInstance(context).getViewId("layout_top"));
        driverBar = (TextView) parent.findViewById(ResourceHelper.getInstance(context).getViewId("top_bar_driver"));
        // Hidden at start; setDriverBarVisibility is what shows it again.
        driverBar.setVisibility(View.GONE);
        titleText = (TextView) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("tv_toptitle"));
        searchHint = (TextView) parent.findViewById(ResourceHelper.getInstance(context).getViewId
                ("tv_search_hint"));
        leftButton = (NumButton) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_topleft"));
        backButton = (NumButton) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_back"));
        // The left button starts with the close icon until setLeftBackground replaces it.
        leftButton.setBackgroundResource(ResourceHelper.getInstance(context)
                .getDrawableId("ic_close_app"));
        rightButton = (NumButton) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_topright"));
        rightButton2 = (NumButton) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_topright2"));
        rightButton3 = (ImageView) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_topright3"));
        rightButton4 = (NumButton) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_topright4"));
        updateCityLayout = (LinearLayout) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("btn_update_city"));
        searchPanel = (RelativeLayout) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("start_search_panel"));
        cityText = (TextView) parent.findViewById(ResourceHelper.getInstance(context).getViewId("city_textView"));
        selectCityButton = (ImageButton) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("select_city_btn"));
        hidePanel = (RelativeLayout) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("top_hide_panel"));
        voiceQrImage = (ImageView) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("voice_information_erweima_image"));
        hiddenSearchHint = (TextView) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("tv_search_hint_hide"));
        voiceMessageImage = (ImageView) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("voice_information_message_image"));
        voiceIcon = (ImageView) parent.findViewById(ResourceHelper.getInstance(context).getViewId("item_yuyin_ioc"));
        hiddenSearchPanel = (RelativeLayout) parent.findViewById(ResourceHelper.getInstance(context)
        		.getViewId("start_search_panel_hide"));
        // Only this panel is null-checked. When present it is sized to 70% of the screen width,
        // truncated to whole pixels; for example, a 1080-pixel-wide display gives 756.
        if(hiddenSearchPanel!=null){
        	// Changes the params the panel already has and sets them back, so the new width takes
        	// effect in the next layout pass.
        	ViewGroup.LayoutParams params = hiddenSearchPanel.getLayoutParams();
        	WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        	params.width =  (int) (manager.getDefaultDisplay().getWidth()*0.7);
        	hiddenSearchPanel.setLayoutParams(params);
        }

        redBallIcon = (ImageView) parent.findViewById(ResourceHelper.getInstance(context)
                .getViewId("iv_redball"));
    }

    public RelativeLayout getTopLayout() {
        return topLayout;
    }

    /**
     * The text, background and click setters act only on leftButton and rightButton; backButton
     * and rightButton2 to rightButton4 are reached through their getters.
     */
    public void setLeftText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setUpdateCityVisibility(int visibility) {
        updateCityLayout.setVisibility(visibility);
    }

    public TextView getCityText() {
        return cityText;
    }

    public TextView getSearchHint() {
        return searchHint;
    }

    public RelativeLayout getSearchPanel() {
        return searchPanel;
    }

    public ImageButton getSelectCityButton() {
        return selectCityButton;
    }

    public void setLeftBackground(int resId) {
        leftButton.setBackgroundResource(resId);
    }

    public void setRightBackground(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    public void setTitle(CharSequence text) {
        titleText.setText(text);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public TextView getTitleText() {
        return titleText;
    }

    public NumButton getLeftButton() {
        return leftButton;
    }

    public NumButton getRightButton() {
        return rightButton;
    }

    public NumButton getRightButton2() {
        return rightButton2;
    }

    public ImageView getRightButton3() {
        return rightButton3;
    }

    public NumButton getRightButton4() {
        return rightButton4;
    }

    public NumButton getBackButton() {
        return backButton;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its space in the layout while hidden.
     */
    public void setRightVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setTopBackground(int resId) {
        topLayout.setBackgroundResource(resId);
    }

    /**
     * The one setter that tolerates a parent without the top layout; the others assume their view
     * was found.
     */
    public void setTopVisibility(int visibility) {
        if (topLayout != null) {
            topLayout.setVisibility(visibility);
        }
    }

    /**
     * The only way to bring back the driver bar that the constructor hid.
     */
    public void setDriverBarVisibility(int visibility) {
        driverBar.setVisibility(visibility);
    }

    public RelativeLayout getHidePanel() {
        return hidePanel;
    }

    public ImageView getVoiceQrImage() {
        return voiceQrImage;
    }

    public TextView getHiddenSearchHint() {
        return hiddenSearchHint;
    }

    public ImageView getVoiceMessageImage() {
        return voiceMessageImage;
    }

    public ImageView getVoiceIcon() {
        return voiceIcon;
    }

    public ImageView getRedBallIcon() {
        return redBallIcon;
    }
}
