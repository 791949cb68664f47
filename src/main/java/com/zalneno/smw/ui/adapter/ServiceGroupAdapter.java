/*
 * Renders a list of service groups and lays out each row by the group's slidetype: 1 as a grid of
 * up to eight services with a more button, 5 and 6 as template grids, and 2 or any other value as
 * a horizontal strip of service items. getView dispatches to one bind method per layout. Each bind
 * method reuses convertView only when its tag is the matching holder class with the matching
 * viewType, and otherwise inflates a new row. Child services are shown through nested adapters
 * sized from the screen width measured in the constructor. Taps on a service go through
 * ServiceClickHandler, and the more button pushes ServiceDetailFragment onto the hosting fragment.
 */
package com.zalneno.smw.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.service.module.ServiceClickHandler;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroupAdapter extends BaseAdapter {
    private Context context = null;
    private Dialog dialog = null;
    private List<GroupResponse> groups = null;

    private BaseFragment fragment;

    /**
     * Pixel widths of the default display, measured once in the constructor. On a 1080 px wide
     * display: screenWidth 1080, quarterWidth 270, twoFifthsWidth 432. itemWidth takes the quarter
     * width and sizes the grid cells and the detail page.
     */
    private int screenWidth;
    private int quarterWidth;
    private int twoFifthsWidth;

    private int itemWidth;

    DisplayImageOptions displayOptions;

    /**
     * Passed on to ServiceClickHandler, ServiceGroupGridAdapter and ServiceDetailFragment.
     */
    private String serviceKey;

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    /**
     * The fragment must already be attached, because its activity supplies the context, the window
     * metrics and the resource lookups; the context is cast to Activity to reach the
     * WindowManager.
     */
    public ServiceGroupAdapter(BaseFragment fragment, String serviceKey) {
        this.serviceKey = serviceKey;
        this.context = fragment.getActivity();
        this.fragment = fragment;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (fragment != null) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            screenWidth = displayMetrics.widthPixels;
            quarterWidth = displayMetrics.widthPixels / 4;
            twoFifthsWidth = displayMetrics.widthPixels * 2 / 5;
            itemWidth = quarterWidth;
        }

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(ResourceHelper.getInstance(fragment.getActivity())
                        .getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageForEmptyUri(ResourceHelper.getInstance(fragment.getActivity())
                        .getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(fragment.getActivity())
                        .getDrawableId(AppConfig.defaultServiceIconKey))
                .cacheInMemory(true) // default = false
                .cacheOnDisk(true) // default = false
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // default is
                        // ARGB_8888
                .build();
    }

    /**
     * Only stores the list; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setGroups(List<GroupResponse> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    /**
     * Returns null when no list has been set; an out-of-range position throws from List.get.
     */
    public GroupResponse getGroup(int position) {
        return groups != null ? groups.get(position) : null;
    }

    /**
     * 竖排
     *
     * @param convertView
     * @param group
     * @param position
     * @param parent
     * @return
     */
    private View bindVerticalItem(View convertView, final GroupResponse group, int position, ViewGroup parent) {
        // BaseAdapter reports a single view type, so the list may pass back a row built by any
        // bind method. For that reason the tag's class and viewType are checked: a GridHolder with
        // viewType 1 is reused as it is, and anything else leads to a fresh
        // service_list_vertical_item.
        GridHolder holder = null;
        View contentView = null;
        if (convertView == null) {
            holder = new GridHolder();
            holder.viewType = 1;
            contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                    .getLayoutId("service_list_vertical_item"), parent, false);
            holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("title_tv"));
            holder.icon = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("online_group_icon"));
            holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("service_list_gridview"));
            holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("iv_more_service"));
            contentView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object instanceof GridHolder) {
                holder = (GridHolder) object;
                if (holder.viewType != 1) {
                    holder = new GridHolder();
                    contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId
                            ("service_list_vertical_item"), parent, false);
                    holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("title_tv"));
                    holder.icon = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("online_group_icon"));
                    holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("service_list_gridview"));
                    holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context)
                            .getViewId("iv_more_service"));

                    contentView.setTag(holder);
                } else {
                    contentView = convertView;
                }
            } else {
                holder = new GridHolder();
                contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                        .getLayoutId("service_list_vertical_item"), parent, false);
                holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("title_tv"));
                holder.icon = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("online_group_icon"));
                holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("service_list_gridview"));
                holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context)
                        .getViewId("iv_more_service"));
                contentView.setTag(holder);
            }
        }
        // When contents is null nothing in the row is rebound, so a reused row keeps the title,
        // icon and grid of the group it showed before.
        if (group.contents != null) {
            List<GroupResponse> contents = null;
            // At most eight services go into the grid. With 11 services, subList(0, 8) shows the
            // first eight and the more button becomes visible. With eight or fewer the whole list
            // is used and the button is INVISIBLE, which still keeps its space. subList is a view
            // backed by group.contents, not a copy.
            if (group.contents.size() > 8) {
                contents = group.contents.subList(0, 8);
            } else {
                contents = group.contents;
            }

            holder.title.setText(group.contentName);

            /*
			 * 处理图片
			 */
            String url = ServerConfig.baseUrl + "image/get" + group.contentImage;
            ImageLoader.getInstance().displayImage(url, holder.icon, displayOptions);

            // A new grid adapter and a new item listener are created on every bind, both over the
            // same contents list, so a grid position maps to the same entry in the listener.
            GroupServiceAdapter serviceAdapter = new GroupServiceAdapter(context, contents, itemWidth);
            holder.grid.setAdapter(serviceAdapter);
            holder.grid.setOnItemClickListener(new ServiceItemClickListener(contents));
            holder.moreButton.setVisibility(group.contents.size() > 8 ? View.VISIBLE : View.INVISIBLE);
            holder.moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The detail page receives the full contents list, not the eight-item slice,
                    // along with the cell width, the group id and the service key.
                    fragment.pushFragment(new ServiceDetailFragment(group.contents, group.contentName, itemWidth, group.contentId, ServiceGroupAdapter.this.serviceKey));
                }
            });
        }
        // Passing null still marks the row clickable, as View.setOnClickListener does, so taps on
        // the row background are consumed by the row and are not reported as a list item click.
        contentView.setOnClickListener(null);
        return contentView;

    }

    /**
     * 横排
     *
     * @param convertView
     * @param group
     * @param parent
     * @return
     */
    private View bindHorizonItem(View convertView, GroupResponse group, ViewGroup parent) {
        // A new holder is created up front and replaced by the stored one only when the tag is a
        // HorizontalHolder with viewType 2; in every other case a fresh service_list_horizon_item2
        // is inflated.
        HorizontalHolder holder = new HorizontalHolder();
        View view;
        if (convertView == null) {
            holder.viewType = 2;
            convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                    .getLayoutId("service_list_horizon_item2"), parent, false);
            holder.title = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("title_tv"));
            holder.icon = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("online_group_icon"));
            holder.scroll = (HorizontalScrollView) convertView.findViewById(ResourceHelper.getInstance(context)
                    .getViewId("service_list_scrollView"));
            holder.itemContainer = (LinearLayout) convertView.findViewById(ResourceHelper.getInstance(context)
                    .getViewId("service_list_gridview"));
            convertView.setTag(holder);
            view = convertView;
        } else {
            Object object = convertView.getTag();
            if (object instanceof HorizontalHolder) {
                holder = (HorizontalHolder) object;
                if (holder.viewType == 2) {
                    view = convertView;
                } else {
                    holder = new HorizontalHolder();
                    convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId
                            ("service_list_horizon_item2"), parent, false);
                    holder.title = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("title_tv"));
                    holder.icon = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("online_group_icon"));
                    holder.scroll = (HorizontalScrollView) convertView.findViewById(ResourceHelper.getInstance
                            (context).getViewId("service_list_scrollView"));
                    holder.itemContainer = (LinearLayout) convertView.findViewById(ResourceHelper.getInstance
                            (context).getViewId("service_list_gridview"));
                    convertView.setTag(holder);
                    view = convertView;
                }
            } else {
                holder = new HorizontalHolder();
                convertView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                        .getLayoutId("service_list_horizon_item2"), parent, false);
                holder.title = (TextView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("title_tv"));
                holder.icon = (ImageView) convertView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("online_group_icon"));
                holder.scroll = (HorizontalScrollView) convertView.findViewById(ResourceHelper.getInstance(context)
                        .getViewId("service_list_scrollView"));
                holder.itemContainer = (LinearLayout) convertView.findViewById(ResourceHelper.getInstance(context)
                        .getViewId("service_list_gridview"));
                convertView.setTag(holder);
                view = convertView;
            }
        }
        if (group.contents != null) {
            holder.title.setText(group.contentName);

            // The strip is refilled from scratch on every bind, so service views left over from
            // the group this row showed last are removed first.
            if (holder.itemContainer.getChildCount() > 0) {
                holder.itemContainer.removeAllViews();
            }
			/*
			 * 处理图片
			 */
            String url = ServerConfig.baseUrl + "image/get" + group.contentImage;
            ImageLoader.getInstance().displayImage(url, holder.icon, displayOptions);
            // The nested adapter serves only as a view factory. Each item view is built with a
            // null parent and added directly to the LinearLayout, so every service in the group is
            // created at once rather than recycled.
            HorizontalServiceAdapter adapter = new HorizontalServiceAdapter(context, group.contents, screenWidth);
            // A single WRAP_CONTENT params object is shared by every item view, so the 3 dp left
            // and right margins set after each addView land on that same object and apply to all
            // items alike.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, null);
                itemView.setLayoutParams(params);
                // Each tap is bound to group.contents.get(i), which relies on the nested adapter
                // reporting no more items than contents holds.
                itemView.setOnClickListener(new ServiceClickHandler(fragment, group.contents.get(i), serviceKey));
                holder.itemContainer.addView(itemView);

                LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                itemParams.leftMargin = DeviceUtils.dpToPx(context, 3);
                itemParams.rightMargin = DeviceUtils.dpToPx(context, 3);
            }
        }
        return view;

    }

    /**
     * Builds template 6 rows: a title and a grid, with no group icon bound. A row is reused only
     * when its tag is a GridHolder with viewType 6.
     */
    private View bindTemplate6Item(View convertView, final GroupResponse group, int position, ViewGroup parent) {
        GridHolder holder = null;
        View contentView = null;
        if (convertView == null) {
            holder = new GridHolder();
            holder.viewType = 6;
            contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                    .getLayoutId("service_list_template6_item"), parent, false);
            holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("title_tv"));
            View contentLayout = contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("item_content_layout"));
            // The null check lets a layout without item_content_layout pass; when that view is
            // present, this template hides it.
            if (null != contentLayout) {
                contentLayout.setVisibility(View.GONE);
            }
            holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("service_list_gridview"));
            holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("iv_more_service"));
            contentView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object instanceof GridHolder) {
                holder = (GridHolder) object;
                if (holder.viewType != 6) {
                    holder = new GridHolder();
                    contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId
                            ("service_list_template6_item"), parent, false);
                    holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("title_tv"));
                    holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("service_list_gridview"));
                    holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("iv_more_service"));
                    View contentLayout = contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("item_content_layout"));
                    if (null != contentLayout) {
                        contentLayout.setVisibility(View.GONE);
                    }

                    contentView.setTag(holder);
                } else {
                    contentView = convertView;
                }
            } else {
                holder = new GridHolder();
                contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                        .getLayoutId("service_list_template6_item"), parent, false);
                holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("title_tv"));
                holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("service_list_gridview"));
                holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("iv_more_service"));
                View contentLayout = contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("item_content_layout"));
                if (null != contentLayout) {
                    contentLayout.setVisibility(View.GONE);
                }

                contentView.setTag(holder);
            }
        }
        if (group.contents != null) {
            List<GroupResponse> contents = null;
            // More than seven services are cut to seven, and an eighth synthetic entry is
            // appended. That entry is copied from the group itself (same id, name and image,
            // isGroup "02", no contents), so the grid stays at eight cells. For example, 10
            // services give seven real cells plus that entry, and a tap on it goes to
            // ServiceItemClickListener like any other cell. The slice is copied into a new
            // ArrayList because adding to a subList view would insert into group.contents itself.
            if (group.contents.size() > 7) {
                contents = new ArrayList<GroupResponse>(group.contents.subList(0, 7));
                GroupResponse moreRes = new GroupResponse();
                moreRes.isGroup = "02";
                moreRes.contentId = group.contentId;
                moreRes.contents = null;
                moreRes.contentName = group.contentName;
                moreRes.contentImage = group.contentImage;
                contents.add(7, moreRes);
            } else {
                contents = group.contents;
            }

            holder.title.setText(group.contentName);

            // Unlike the other grid adapters, this one receives the fragment and the service key.
            ServiceGroupGridAdapter serviceAdapter = new ServiceGroupGridAdapter(fragment, contents, itemWidth, serviceKey);
            holder.grid.setAdapter(serviceAdapter);
            holder.grid.setOnItemClickListener(new ServiceItemClickListener(contents));
            // In this template the more button is always hidden.
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        contentView.setOnClickListener(null);
        return contentView;
    }

    /**
     * Builds template 5 rows: a title, the group icon and a grid of all the group's services, with
     * no limit and the more button hidden. A row is reused only when its tag is a GridHolder with
     * viewType 5.
     */
    private View bindTemplate5Item(View convertView, final GroupResponse group, int position, ViewGroup parent) {
        GridHolder holder = null;
        View contentView = null;
        if (convertView == null) {
            holder = new GridHolder();
            holder.viewType = 5;
            contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                            .getLayoutId("service_list_template5_item"), parent,
                    false);
            holder.icon = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("online_group_icon"));
            holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("title_tv"));
            holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                    ("service_list_gridview"));
            holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("iv_more_service"));
            contentView.setTag(holder);
        } else {
            Object object = convertView.getTag();
            if (object instanceof GridHolder) {
                holder = (GridHolder) object;
                if (holder.viewType != 5) {
                    holder = new GridHolder();
                    contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context).getLayoutId
                            ("service_list_template5_item"), parent, false);
                    holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                            ("title_tv"));
                    holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("service_list_gridview"));
                    holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("iv_more_service"));
                    holder.icon = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("online_group_icon"));
                    contentView.setTag(holder);
                } else {
                    contentView = convertView;
                }
            } else {
                holder = new GridHolder();
                contentView = LayoutInflater.from(context).inflate(ResourceHelper.getInstance(context)
                        .getLayoutId("service_list_template5_item"), parent, false);
                holder.title = (TextView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("title_tv"));
                holder.grid = (ExtendGridview) contentView.findViewById(ResourceHelper.getInstance(context).getViewId
                        ("service_list_gridview"));
                holder.moreButton = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("iv_more_service"));
                holder.icon = (ImageView) contentView.findViewById(ResourceHelper.getInstance(context).getViewId("online_group_icon"));
                contentView.setTag(holder);
            }
        }
        if (group.contents != null) {
            List<GroupResponse> contents = group.contents;

            holder.title.setText(group.contentName);


            /*
			 * 处理图片
			 */
            String url = ServerConfig.baseUrl + "image/get" + group.contentImage;
            ImageLoader.getInstance().displayImage(url, holder.icon, displayOptions);

            // Unlike the vertical layout, the full contents list goes to
            // ServiceGroupTemplateAdapter without being cut to eight.
            ServiceGroupTemplateAdapter serviceAdapter = new ServiceGroupTemplateAdapter(context, contents, itemWidth);
            holder.grid.setAdapter(serviceAdapter);
            holder.grid.setOnItemClickListener(new ServiceItemClickListener(contents));
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        contentView.setOnClickListener(null);
        return contentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupResponse group = getGroup(position);

        // Dispatches on slidetype: 1 is the vertical grid, 2 the horizontal strip, 5 and 6 the
        // template grids. Any other value, such as 0 or 3, falls back to the horizontal strip.
        int slideType = group.slidetype;
        View item = null;
        if (slideType == 1) {
            item = bindVerticalItem(convertView, group, position, parent);
        } else if (slideType == 2) {
            item = bindHorizonItem(convertView, group, parent);
        } else if (slideType == 5) {
            item = bindTemplate5Item(convertView, group, position, parent);
        } else if (slideType == 6) {
            item = bindTemplate6Item(convertView, group, position, parent);
        } else {
            item = bindHorizonItem(convertView, group, parent);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tag for horizontal rows. viewType 2 marks a row built by bindHorizonItem, and -1 is the
     * default for a holder that has not been marked.
     */
    private static final class HorizontalHolder {
        int viewType = -1;
        TextView title = null;
        LinearLayout itemContainer = null;
        HorizontalScrollView scroll = null;
        ImageView icon = null;
    }

    /**
     * Tag shared by the vertical (1), template 5 (5) and template 6 (6) rows. Because the three
     * layouts share this class, viewType records which layout the row was inflated from.
     */
    private static final class GridHolder {
        int viewType = -1;
        TextView title = null;
        GridView grid = null;
        ImageView moreButton = null;
        ImageView icon = null;
    }

    /**
     * Maps a grid position to the entry of the same list the grid adapter was built from, so in
     * template 6 the synthetic eighth entry is opened like a real service. Each listener creates
     * one ServiceClickHandler with no fixed group and passes it the tapped entry through open.
     */
    private class ServiceItemClickListener implements AdapterView.OnItemClickListener {
        private ServiceClickHandler clickHandler;
        private List<GroupResponse> groups = null;

        public ServiceItemClickListener(List<GroupResponse> groups) {
            this.groups = groups;
            clickHandler = new ServiceClickHandler(fragment, null, serviceKey);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null list ignores taps; otherwise position must lie within the list, or List.get
            // throws.
            if (groups != null) {
                GroupResponse group = groups.get(position);
                clickHandler.open(group);
            }
        }
    }
}
