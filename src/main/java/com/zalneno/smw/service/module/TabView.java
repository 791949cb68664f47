/*
 * A single bottom-bar tab with an icon and a title, drawn from MainActivity's tab resources,
 * colors and channel data. The constructor inflates the tab, makes the tab its own click listener
 * and stores the tab as the root view's tag so sibling tabs can be reached from the parent.
 * bindCategory must run before updateTitle, updateIcon or a click, since each of them reads
 * category. A click restyles the previously selected sibling, styles this tab, switches the
 * activity's page and sends an analytics event when channel info is known.
 */
package com.zalneno.smw.service.module;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.widget.NumImageView;
import com.zalneno.smw.utils.Analytics;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;

public class TabView implements View.OnClickListener {
	private Category category;
	private ChannelInformation channelInfo;

    /**
     * Static icon size shared by every tab, computed once by the first instance.
     */
    private static int iconWidth = 0;
    private static int iconHeight = 0;

	private MainActivity activity;

	private int[] selectedBackgrounds;
	private int[] unselectedBackgrounds;

	View rootView;
	NumImageView iconView;
	TextView titleView;

	public enum Category {
		VOICE,
		GOVERMENT,
		LIFE,
		PAYMENT,
		ME;
	}

	public TabView(MainActivity activity) {
		this.activity = activity;
		selectedBackgrounds = activity.getSelectedBG();
		unselectedBackgrounds = activity.getUnselectedBG();
		
		ResourceHelper rHelper = ResourceHelper.from(activity);
		rootView = View.inflate(activity, rHelper.layout("main_tab_view"), null);
		iconView = (NumImageView)rootView.findViewById(rHelper.id("nivTab"));
		titleView = (TextView)rootView.findViewById(rHelper.id("tvTab"));
		rootView.setOnClickListener(this);
		rootView.setTag(this);

        // Example: 33dp at density 3 gives a height of 99px and a width of 99*33/25 = 3267/25,
        // which integer division rounds down to 130.
        if(iconWidth == 0) {
            int height = DeviceUtils.dpToPx(activity, 33.0f);
            int width = height * 33 / 25;
            iconWidth = width;
            iconHeight = height;
        }
	}

	public View getView() {
		return rootView;
	}

	/**
	 * 更新标签栏TAB的标题字符.
	 */
	public void updateTitle() {
		// Channels are indexed by category ordinal, so the array needs an entry for each constant
		// up to this tab's ordinal, in enum order.
		ChannelInformation[] channels = activity.getChannels();
		if(channels != null) {
			channelInfo = channels[category.ordinal()];
            titleView.setText(channelInfo.tabName);
        }else {
        	// Fixed titles are used only when there are no channels; channelInfo then stays null,
        	// so onClick sends no analytics.
        	switch(category) {
            case VOICE:
                titleView.setText("首页");
                break;
        	case GOVERMENT:
                titleView.setText("政府办事");
                break;
            case LIFE:
                titleView.setText("生活服务");
                break;
            case PAYMENT:
                titleView.setText("账单支付");
                break;
            case ME:
                titleView.setText("我");
                break;
        	}
        }
	}
	
	public void setRedBallVisible(boolean visible) {
		iconView.setShowRedBall(visible);
	}
	
	public void bindCategory(Category category) {
		this.category = category;

        int currTabIndex = activity.getCurrentPage();
        // This tab counts as selected when its ordinal equals the activity's current page. The
        // resource array index goes through activity.tabIndex rather than the ordinal directly.
        int[] icons = currTabIndex == category.ordinal()?selectedBackgrounds:unselectedBackgrounds;
        iconView.setImageResource(icons[activity.tabIndex(category.ordinal())]);

        // The size is written into the existing layout params, which are present only once the
        // icon sits in its layout.
        ViewGroup.LayoutParams params = iconView.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        iconView.invalidate();

        int color = currTabIndex == category.ordinal()? activity.getSelectedColor():activity.getUnselectedColor();
		titleView.setTextColor(color);
        updateTitle();
	}

	// 更新Icon Image
	public void updateIcon() {
		// Both bitmap arrays must exist; a null entry leaves the current icon in place.
		int index = category.ordinal();
		Bitmap selected = null;
		if(activity.getCurrentPage() == index) {
			selected = activity.getSelectedBitmaps()[index];
        }else {
        	selected = activity.getUnselectedBitmaps()[index];
        }
		if(selected != null) {
			iconView.setImageBitmap(selected);
        }
	}
	
	/**
	 * A downloaded bitmap is used if one exists, and the bundled resource is the fallback. The
	 * same applies in applyUnselectedStyle.
	 */
	private void applySelectedStyle() {
		Bitmap selectedBitmap = null;
		
		if(activity.getSelectedBitmaps() != null)
			selectedBitmap = activity.getSelectedBitmaps()[category.ordinal()];

		if(selectedBitmap != null)
			iconView.setImageBitmap(selectedBitmap);
		else
			iconView.setImageResource(selectedBackgrounds[activity.tabIndex(category.ordinal())]);
		
		titleView.setTextColor(activity.getSelectedColor());
	}

	private void applyUnselectedStyle() {
		Bitmap normalBitmap = null;
		
		if(activity.getUnselectedBitmaps() != null)
			normalBitmap = activity.getUnselectedBitmaps()[category.ordinal()];
		
		if(normalBitmap != null)
			iconView.setImageBitmap(normalBitmap);
		else
			iconView.setImageResource(unselectedBackgrounds[activity.tabIndex(category.ordinal())]);
		
		titleView.setTextColor(activity.getUnselectedColor());
	}

	@Override
	public void onClick(View v) {
		int currTabIndex = activity.getCurrentPage();
		// Tapping the tab that is already current does nothing.
		if(category.ordinal() == currTabIndex)
			return;
		// The old tab is found as the parent's child at the current page index. This needs the
		// children ordered by page and each child tagged with its TabView.
		if(currTabIndex >= 0 && activity.getChannels() != null && 
				currTabIndex < activity.getChannels().length) {
			ViewGroup parent = (ViewGroup)rootView.getParent();
			TabView lastTab = (TabView)parent.getChildAt(currTabIndex).getTag();
			lastTab.applyUnselectedStyle();
		}
		
		applySelectedStyle();
		activity.toTabView(category.ordinal());
		if(channelInfo != null) {
			// Sets the shared default analytics tag to this channel's name before tracking the
			// event.
			Analytics.defaultTag = channelInfo.tabName;
			activity.getYouMengInstance().trackEvent(activity.getApplicationContext(),channelInfo.tabName);
		}
	}

}
