/*
 * Turns an integer style code into the ServiceView that renders it. For each listed code, a
 * non-null view means the module is built around that existing view, and a null view means the
 * module builds its own from context. Several codes share one class: some of these forward the
 * code so the class can vary by it, and code 1 sets an option instead. Codes not listed, such as
 * 37, 38, 48 or 60, fall to the default and get an empty module. Codes line up with the records'
 * getServiceViewStyle; for example, UgcGridData reports 32 and UgcRankData reports 31.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.view.View;

import com.zalneno.smw.service.module.template.T1001.view.ServiceGridView;

public class ServiceViewFactory {

	/**
	 * Returns a new object on every call and caches nothing; the view argument is only forwarded
	 * to the chosen constructor.
	 */
	public static ServiceView createServiceView(Context context, View view, int viewType, String userClass) {
		switch (viewType) {
		// Labels are not in numeric order; a switch matches by value, so a new code can go
		// anywhere, but a duplicate label will not compile.
		case 59:
			if (view != null)
				return new FixedChannelModule(view, userClass);
			return new FixedChannelModule(context, userClass);
		case 1001:
			if (view != null) {
				return new ServiceGridView(view, userClass);
			} else {
				return new ServiceGridView(context, userClass);
			}
		case 1:
		case 4:
		case 21:
			ServiceListVerticalItem item;
			if (view != null)
				item = new ServiceListVerticalItem(view, userClass);
			else
				item = new ServiceListVerticalItem(context, userClass);
			// Codes 1, 4 and 21 all build the vertical list item, but only code 1 is expanded; for
			// example, 4 yields a collapsed item.
			item.setExpanded(viewType == 1);
			return item;
		// The code itself is passed to the constructor, so one class renders both 2 and 34.
		case 2:
		case 34:
			if (view != null)
				return new ServiceHorizonGroupView(view, userClass, viewType);
			return new ServiceHorizonGroupView(context, userClass, viewType);
		// The pay view takes no userClass, unlike the other modules here.
		case 3:
			if (view != null)
				return new PayServiceView(view);
			return new PayServiceView(context);
		case 5:
			if (view != null) {
				return new ServiceImageGroupView(view, userClass);
			} else {
				return new ServiceImageGroupView(context, userClass);
			}
		case 6:
			if (view != null)
				return new ServiceGridTemplateItem(view, userClass);
			return new ServiceGridTemplateItem(context, userClass);
		case 7:
			if (view != null)
				return new ServiceGroupListModule(view, userClass);
			return new ServiceGroupListModule(context, userClass);
		// As with 2 and 34, the code is forwarded so the card can tell 8 from 9.
		case 8:
		case 9:
			if (view != null)
				return new NotificationCard(view, userClass, viewType);
			return new NotificationCard(context, userClass, viewType);
		case 10:
			if (view != null)
				return new IncomeExpenseView(view, userClass);
			return new IncomeExpenseView(context, userClass);
		// Four codes map to one class and no code is forwarded, so the class cannot tell them
		// apart.
		case 11:
		case 12:
		case 13:
		case 14:
			if (view != null) {
				return new ActiveServiceView(view, userClass);
			} else {
				return new ActiveServiceView(context, userClass);
			}
		case 15:
			if (view != null) {
				return new SimpleAdCarouselView(view, userClass);
			} else {
				return new SimpleAdCarouselView(context, userClass);
			}
		case 16:
			if (view != null)
				return new StrengthView(view, userClass);
			return new StrengthView(context, userClass);
		case 17:
			if (view != null)
				return new WeatherCompactModule(view, userClass);
			return new WeatherCompactModule(context, userClass);
		case 18:
			if (view != null)
				return new DoubleGroupModule(view, userClass);
			return new DoubleGroupModule(context, userClass);
		case 19:
			if (view != null)
				return new NotificationViewHolder(view, userClass);
			return new NotificationViewHolder(context, userClass);
		case 20:
			if (view != null)
				return new Style20ServiceView(view, userClass);
			return new Style20ServiceView(context, userClass);
		case 22:
			if (view != null)
				return new ServiceGroupModule(view, userClass);
			return new ServiceGroupModule(context, userClass);
		case 23:
			if (view != null) {
				return new ServiceGroupView(view, userClass);
			} else {
				return new ServiceGroupView(context, userClass);
			}
		// 24 and 26 produce the same class, and no code is forwarded.
		case 24:
		case 26:
			if (view != null) {
				return new DoubleGroupView(view, userClass);
			} else {
				return new DoubleGroupView(context, userClass);
			}
		case 25:
			if (view != null) {
				return new TopImageGroupModule(view, userClass);
			} else {
				return new TopImageGroupModule(context, userClass);
			}
		case 27:
			if (view != null) {
				return new ServiceGroupHolder(view, userClass);
			} else {
				return new ServiceGroupHolder(context, userClass);
			}
		case 28:
			if (view != null) {
				return new MultipleServiceThemeView(view, userClass);
			} else {
				return new MultipleServiceThemeView(context, userClass);
			}
		case 29:
			if (view != null) {
				return new StarGroupView(view, userClass);
			} else {
				return new StarGroupView(context, userClass);
			}
		case 30:
			if (view != null) {
				return new ServiceGroupView2(view, userClass);
			} else {
				return new ServiceGroupView2(context, userClass);
			}
		case 31:
			if (view != null)
				return new UgcRankServiceView(view, userClass);
			return new UgcRankServiceView(context, userClass);
		case 32:
			if (view != null) {
				return new UgcGridServiceView(view, userClass);
			} else {
				return new UgcGridServiceView(context, userClass);
			}
		case 33:
			if (view != null) {
				return new WebServicePanelModule(view, userClass);
			} else {
				return new WebServicePanelModule(context, userClass);
			}
		case 35:
			if (view != null)
				return new WeatherServiceViewHolder(view, userClass);
			return new WeatherServiceViewHolder(context, userClass);
		case 36:
			if (view != null)
				return new WeatherPanelModule(view, userClass);
			return new WeatherPanelModule(context, userClass);
		case 39:
			if (view != null)
				return new CityBannerView(view, userClass);
			return new CityBannerView(context, userClass);
		case 40:
			if (view != null) {
				return new GifBannerItem(view, userClass);
			} else {
				return new GifBannerItem(context, userClass);
			}
		// Builds the same banner class as code 49 below.
		case 41:
			if (view != null) {
				return new AdCarouselView(view, userClass);
			} else {
				return new AdCarouselView(context, userClass);
			}
		case 42:
			if (view != null)
				return new WeatherTrafficServiceView(view, userClass);
			return new WeatherTrafficServiceView(context, userClass);
		case 43:
			if (view != null)
				return new WeatherHeaderItem(view, userClass);
			return new WeatherHeaderItem(context, userClass);
		case 44:
			if(view != null){
				return new GuiZhouCityChannelView(view, userClass);
			}else {
				return new GuiZhouCityChannelView(context, userClass);
			}
		case 45:
			if (view != null)
				return new DepartmentGroupModule(view, userClass);
			return new DepartmentGroupModule(context, userClass);
		case 46:
			if (view != null)
				return new ChannelServiceModule(view, userClass);
			return new ChannelServiceModule(context, userClass);
		case 47:
			if (view != null) {
				return new NoticeTickerServiceView(view, userClass);
			} else {
				return new NoticeTickerServiceView(context, userClass);
			}
		// Same class as code 40.
		case 49:
			if (view != null) {
				return new GifBannerItem(view, userClass);
			} else {
				return new GifBannerItem(context, userClass);
			}
		case 50:
			if (view != null) {
				return new MultiRowServiceView(view, userClass);
			} else {
				return new MultiRowServiceView(context, userClass);
			}
		// Shares its class with code 2000.
		case 51:
			if (view != null) {
				return new ServiceImageItemView(view, userClass);
			} else {
				return new ServiceImageItemView(context, userClass);
			}
		case 61:
			if (view != null)
				return new SixtyView(view, userClass);
			return new SixtyView(context, userClass);
		case 62:
			if (view != null)
				return new SixtyTwo(view, userClass);
			return new SixtyTwo(context, userClass);
		case 63:
			if (view != null)
				return new ImageGroupModule(view, userClass);
			return new ImageGroupModule(context, userClass);
		// Same class as code 51.
		case 2000:
			if (view != null) {
				return new ServiceImageItemView(view, userClass);
			} else {
				return new ServiceImageItemView(context, userClass);
			}
		case 2001:
			if (view != null) {
				return new ServiceImageItemAltView(view, userClass);
			} else {
				return new ServiceImageItemAltView(context, userClass);
			}
		case 2002:
			if (view != null) {
				return new NewsItemViewHolder(view, userClass);
			} else {
				return new NewsItemViewHolder(context, userClass);
			}
			
		// Unknown codes ignore the view argument and build an empty module from context, so a view
		// passed with such a code is not reused.
		default:
			return new EmptyServiceModule(context, userClass);
		}
	}
}
