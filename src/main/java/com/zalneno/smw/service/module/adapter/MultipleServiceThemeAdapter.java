/*
 * Renders a vertical list of service themes, where each row has a header (title, optional remote
 * icon, a "more" link) and an embedded grid of that theme's services. getView reuses rows through
 * ThemeViewHolder, then bindRow fills the header via bindHeader and the grid via bindContents.
 * bindContents caps the grid at contentShowNum entries and shows the "more" link only when entries
 * were cut. Tapping "more" pushes a ServiceDetailFragment onto the owning fragment with the full
 * contents plus itemWidth and moduleId, which this adapter only forwards. The divider under each
 * row is hidden on the last row.
 */
package com.zalneno.smw.service.module.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalneno.guiyang.R;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;

import java.util.ArrayList;
import java.util.List;

public class MultipleServiceThemeAdapter extends BaseAdapter {

    private Context context;
    private List<QueryServiceGroupResponse.GroupResponse> items;
    private LayoutInflater inflater;
    private BaseFragment fragment;
    /**
     * Not used for layout here; only forwarded to ServiceDetailFragment when "more" is tapped.
     */
    private int itemWidth;
    /**
     * Only forwarded to ServiceDetailFragment together with the theme's contentId.
     */
    private String moduleId;

    public MultipleServiceThemeAdapter(Context context, List<QueryServiceGroupResponse.GroupResponse> items,
            int itemWidth, BaseFragment fragment, String moduleId){
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.fragment = fragment;
        this.moduleId = moduleId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ThemeViewHolder holder;
            // A new row and holder are made only when the list offers no old row; otherwise the
            // holder stored as the tag is reused, so every bind has to set each visibility and
            // listener it relies on.
            if (convertView==null){
                view =  inflater.inflate(R.layout.multiple_service_theme_adapter_item,null);
                holder = new ThemeViewHolder(view);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ThemeViewHolder) view.getTag();
            }

        QueryServiceGroupResponse.GroupResponse item = items.get(position);
        bindRow(holder,item);

        // The divider is set in both branches because a recycled row may previously have been the
        // last one and left its line hidden.
        if (position==items.size()-1){
            //最后一个隐藏底线
            holder.line.setVisibility(View.INVISIBLE);
        }else {
            //显示底线
            holder.line.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void bindRow(@NonNull ThemeViewHolder holder,@NonNull QueryServiceGroupResponse.GroupResponse groupResponse){
        bindHeader(groupResponse,holder);
        bindContents(groupResponse,holder);
    }

    private void bindContents(@NonNull QueryServiceGroupResponse.GroupResponse groupResponse, @NonNull ThemeViewHolder holder) {
        List<QueryServiceGroupResponse.GroupResponse> contents = groupResponse.contents;
        // Truncation needs contentShowNum to be positive and strictly smaller than the list size:
        // 8 contents with contentShowNum 6 shows the first 6 plus "more"; 6 contents with 6, or
        // any list with contentShowNum 0, shows everything and hides "more".
        if (contents!=null && groupResponse.contentShowNum>0 && contents.size()>groupResponse.contentShowNum){
            // subList is a view onto the original list, not a copy, so the grid reflects later
            // changes to contents.
            bindGrid(groupResponse.contents.subList(0,groupResponse.contentShowNum),holder.gridView);
            holder.moreText.setVisibility(View.VISIBLE);
        }else {
            // A null contents list is swapped for an empty one so the grid adapter's getCount
            // returns 0 instead of failing.
            bindGrid(contents != null ? contents : new ArrayList<QueryServiceGroupResponse.GroupResponse>(), holder.gridView);
            holder.moreText.setVisibility(View.GONE);
        }

    }

    /**
     * Sets a fresh adapter on every bind, so a recycled row's grid always shows the current
     * theme's items.
     */
    private void bindGrid(List<QueryServiceGroupResponse.GroupResponse> contents, ExtendGridview gridView) {
        //绑定gridview
        gridView.setAdapter(new MultipleServiceGridAdapter(context,contents,fragment));
    }

    private void bindHeader(final QueryServiceGroupResponse.GroupResponse groupResponse, ThemeViewHolder holder) {
        // An empty title hides the header container; the title text, icon and "more" listener are
        // then left untouched.
        if (groupResponse.contentName.isEmpty()){
            holder.container.setVisibility(View.GONE);
        }else {
            holder.container.setVisibility(View.VISIBLE);
            holder.titleText.setText(groupResponse.contentName);
            if ( groupResponse.contentImage!= null && !groupResponse.contentImage.isEmpty()){
                holder.titleImage.setVisibility(View.VISIBLE);
                // The URL is plain concatenation of the base URL, "image/get" and contentImage,
                // with no separator inserted before contentImage.
                String titleImage = ServerConfig.baseUrl + "image/get" + groupResponse.contentImage;
               // The default drawable shows while loading and on failure, dontAnimate avoids a
               // fade when a recycled row swaps images, and both source and transformed images go
               // to the disk cache.
               Glide.with(context).load(titleImage).placeholder(R.drawable.load_image_default).error(
                   R.drawable.load_image_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(
                   holder.titleImage);
            }
            else {
                holder.titleImage.setVisibility(View.GONE);
            }
            // The listener captures this row's groupResponse and is replaced on each bind, so a
            // recycled row opens the theme it now shows.
            holder.moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the full contents, not the truncated sublist, so the detail screen
                    // lists every service of the theme.
                    fragment.pushFragment(new ServiceDetailFragment(groupResponse.contents,groupResponse.contentName,
                            itemWidth, groupResponse.contentId, moduleId));
                }
            });
        }


    }

    /**
     * Holds a row's child views, looked up once when the row is inflated and then kept as the
     * row's tag.
     */
    class ThemeViewHolder{

        public LinearLayout container;
        public ImageView titleImage;
        public TextView titleText;
        public TextView moreText;
        public ExtendGridview gridView;
        public TextView line;
        public ThemeViewHolder(View view){
            container = (LinearLayout) view.findViewById(R.id.multi_service_theme_item_linearlayout);
            titleImage = (ImageView) view.findViewById(R.id.multi_service_theme_item_titleimage);
            titleText = (TextView) view.findViewById(R.id.multi_service_theme_item_titletv);
            moreText = (TextView) view.findViewById(R.id.multi_service_theme_item_moretv);
            gridView = (ExtendGridview) view.findViewById(R.id.multi_service_theme_item_extendgridview);
            line = (TextView) view.findViewById(R.id.multi_service_theme_item_line);
        }
    };
}
