/*
 * Renders a titled group of services as a grid. init looks up the title bar, icon, grid and "more"
 * views once and sets how the grid draws its lines. bindData shows the title bar only for a named
 * group, limits the items to contentShowNum, and wires the "more" entry. For slidetype 24, that
 * entry pushes a detail fragment with the full list, and only when items were cut. For other types
 * it is always shown and switches MainActivity to page 1. The possibly shortened list then goes to
 * a new DoubleGroupDescAdapter.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.ui.activity.MainActivity;
import com.zalneno.smw.ui.adapter.DoubleGroupDescAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoubleGroupView extends ServiceModule
{
    LinearLayout titleBar;
    ImageView iconView;
    TextView titleText;
    ExtendGridview gridView;
    LinearLayout moreServiceLayout = null;
    TextView moreServiceTitle = null;

    DisplayImageOptions imageOptions;

    public DoubleGroupView(Context context, String moduleId)
    {
        super(context, moduleId);

        init();
    }

    public DoubleGroupView(View root, String moduleId)
    {
        super(root, moduleId);

        init();
    }

    @Override
    protected void init()
    {
        if (hostView == null)
        {
            hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("double_group"), null);
        }
        gridView = (ExtendGridview) hostView.findViewById(ResourceHelper.getInstance(context).getId("gv_content"));
        // Grid lines are drawn in light grey, 1 pixel wide, using ExtendGridview's mode 3.
        gridView.setGridColor(0xFFCCCCCC);
        gridView.setGridLineWidth(1f);
        gridView.setGridMode(3);
        // A zero cache colour hint gives the grid a transparent cache colour.
        gridView.setCacheColorHint(0);

        titleBar = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("top_title_bar"));
        iconView = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_icon"));
        titleText = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_title"));

        moreServiceLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));
        moreServiceTitle = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));
        // The "more" title is made visible only for one configured city; otherwise it keeps its
        // layout state.
        if(AppConfig.city==AppConfig.CITYLIST.ZHANGJIAGANG){
            moreServiceTitle.setVisibility(View.VISIBLE);
        }

        // Both a missing icon URI and a failed load fall back to the configured default service
        // icon.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView()
    {
        return hostView;
    }

    @Override
    public void bindData(final Object item, int width)
    {
        final QueryServiceGroupResponse.GroupResponse response = (QueryServiceGroupResponse.GroupResponse) item;

        // A group with no name shows no title bar, and the icon is shown only when an image path
        // is present.
        if (response.contentName != null && !response.contentName.isEmpty())
        {
            titleBar.setVisibility(View.VISIBLE);
            if (response.contentImage != null && !response.contentImage.isEmpty())
            {
                iconView.setVisibility(View.VISIBLE);
                loadImage(iconView, response.contentImage);
            }
            else
            {
                iconView.setVisibility(View.GONE);
            }
            titleText.setText(response.contentName);

            this.moreServiceLayout.setVisibility(View.GONE);
        }
        else
        {
            titleBar.setVisibility(View.GONE);
        }

        // Item width passed to the detail page, a quarter of the width.
        final int itemWidth = width / 4;

        List<QueryServiceGroupResponse.GroupResponse> list = response.contents;
        // The branch taken depends on whether slidetype is 24.
        if (response.slidetype == 24)
        {
            // The list is cut only when contentShowNum is positive and the list is longer than
            // that. For example, with 10 items and a limit of 8, the first 8 are shown and "more"
            // becomes visible; with 8 items, "more" is INVISIBLE and still takes up space.
            if (list != null && response.contentShowNum > 0 && list.size() > response.contentShowNum)
            {
                // subList returns a view backed by response.contents, while the detail page
                // receives the full response.contents.
                list = list.subList(0, response.contentShowNum);
                this.moreServiceLayout.setVisibility(View.VISIBLE);
                this.moreServiceLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        parentFragment.pushFragment(new ServiceDetailFragment(response.contents, response.contentName,
                                itemWidth, response.contentId, moduleId));
                    }
                });
            }
            else
            {
                this.moreServiceLayout.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // The same cap applies here, but "more" is made visible whether or not anything was
            // cut.
            if (list != null && response.contentShowNum > 0 && list.size() > response.contentShowNum)
            {
                list = list.subList(0, response.contentShowNum);
            }
            this.moreServiceLayout.setVisibility(View.VISIBLE);
            this.moreServiceLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The page switch happens only when the hosting activity is a MainActivity.
                    if (parentFragment.getActivity() != null && parentFragment.getActivity() instanceof MainActivity)
                    {
                        ((MainActivity) parentFragment.getActivity()).toPage(1);
                    }
                }
            });
        }

        // A new adapter is built on every bind, and it receives the full width rather than
        // itemWidth.
        DoubleGroupDescAdapter adapter = new DoubleGroupDescAdapter(parentFragment, width, moduleId);
        adapter.setGroups(list);
        gridView.setAdapter(adapter);
    }

    private void loadImage(ImageView imageView, String iconUri)
    {
        // Image paths are relative, so the server base URL and the image endpoint are prefixed.
        String uri = ServerConfig.baseUrl + "image/get" + iconUri;
        ImageLoader.getInstance().displayImage(uri, imageView, imageOptions);
    }
}
