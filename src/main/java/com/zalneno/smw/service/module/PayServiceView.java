/*
 * Shows the payment group under the fixed module id m04 as a grid of pay services with a title,
 * icon and more button. bindData sets the header, trims the grid to contentShowNum entries and
 * gives a new PayGroupAdapter the groups and the response's payInfo. When a pay item's screen
 * returns, onActivityResult maps the request code back to a grid position, and refreshItem fetches
 * that item's fresh pay details and replaces its entry in the adapter on the UI thread. bindData
 * has to run before any result arrives, since gridAdapter is only created there.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse.GroupResponse;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.ui.adapter.PayGroupAdapter;
import com.zalneno.smw.ui.fragment.ServiceDetailFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PayServiceView extends ServiceModule {

    TextView titleText;
    ImageView iconView;
    ExtendGridview gridView;
    DisplayImageOptions imageOptions;
    PayGroupAdapter gridAdapter;
    /**更多按钮*/
    LinearLayout contentLayout, moreLayout;
    /**更多按钮标题*/
    TextView moreTitle = null;

    public PayServiceView(Context context) {
        super(context, "m04");
        init();
    }

    public PayServiceView(View hostView) {
        super(hostView, "m04");
        init();
    }

    protected void init() {
        if (hostView == null) {
            hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("pay_group"), null);
        }

        contentLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("item_content_layout"));
        moreLayout = (LinearLayout) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service"));

        moreTitle = (TextView)hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_more_service_title"));
        if (AppConfig.city == AppConfig.CITYLIST.ZHANGJIAGANG){
            moreTitle.setVisibility(View.VISIBLE);
        }

        iconView = (ImageView) hostView.findViewById(ResourceHelper.getInstance(context).getId("iv_icon"));
        titleText = (TextView) hostView.findViewById(ResourceHelper.getInstance(context).getId("tv_title"));
        gridView = (ExtendGridview) hostView.findViewById(ResourceHelper.getInstance(context).getId("gv_content"));
        gridView.setGridColor(0xffcccccc);
        gridView.setGridLineWidth(1f);
        gridView.setGridMode(3);
        gridView.setCacheColorHint(Color.TRANSPARENT);

        // Icon options: the default service icon while loading, for an empty URI and on failure,
        // cached in memory and on disk, decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey))
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId(AppConfig.defaultServiceIconKey)).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View getView() {
        return hostView;
    }

    @Override
    public void bindData(Object data, int width) {
        final GroupResponse response = (GroupResponse) data;
        titleText.setText(response.contentName);

        // Quarter width, used only as the detail fragment's item width; the grid adapter gets the
        // full width.
        final int itemWidth = width / 4;

        /** 保险组标题不能为空 否则整个保险组隐藏 */
		if (response.contentName == null || response.contentName.isEmpty()) {
			// Both a null and an empty name hide the content layout; the grid below is still
			// filled.
			contentLayout.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.VISIBLE);
		}

		/** 保险组图片为空隐藏图片 */
		if (response.contentImage != null && !response.contentImage.isEmpty()) {
			iconView.setVisibility(View.VISIBLE);
			loadImage(iconView, response.contentImage);
		} else {
			iconView.setVisibility(View.GONE);
		}

        List<GroupResponse> list = response.contents;
        // E.g. 9 services with contentShowNum 6: the grid shows 6 and the more button opens all 9.
        // Otherwise the more layout turns INVISIBLE, which keeps its space, unlike GONE.
        if(list!=null && response.contentShowNum>0 && list.size()> response.contentShowNum){
            list = list.subList(0, response.contentShowNum);
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentFragment.pushFragment(new ServiceDetailFragment(response.contents, response.contentName, itemWidth, response.contentId, moduleId));
                }
            });
        } else {
            moreLayout.setVisibility(View.INVISIBLE);
        }

        // A new adapter per bind; the grid list and the payInfo list are set separately, and
        // refreshItem indexes the payInfo list by position.
        gridAdapter = new PayGroupAdapter(context, width);
        gridAdapter.setGroups(list);
        gridAdapter.setPayServices(response.payInfo);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens unless consumeClicked returns true.
        if (gridAdapter.consumeClicked()) {
            // the request code is 10086 plus the clicked item's position
            int position = requestCode - 10086;
            // E.g. request code 10089 gives position 3; codes below 10086 give a negative position
            // and are dropped.
            if (position >= 0) {
                PayDetailListResponse.PayServiceModel payCard = gridAdapter.getPayService(position);
                if (payCard != null) {
                    // Only the stored entry's serviced id is needed to fetch its update.
                    refreshItem(payCard.serviced, position);
                }
            }
        }
    }

    private void refreshItem(final String serviced, final int position) {
        final FragmentActivity activity = parentFragment.getActivity();
        // Returns without any request when the fragment has no activity or no profile is logged
        // in.
        if (activity == null) {
            return;
        }

        if (AccountsDbAdapter.getInstance(activity).getActiveProfile() == null) {
            // not logged in
            return;
        }

        AccessTicketProxy.TicketListener callback = new AccessTicketProxy.TicketListener() {

            @Override
            public void onSuccess2(String ticket) {

                // The city code is read from preferences under selected_city_code and sent along
                // with the ticket.
                String cityCode = PrefsUtil.getString(activity, "selected_city_code");

                PayProxy.getInstance(activity).getPayDetailList(serviced, cityCode, ticket,
                        new BaseProxy.ObjectCallback<PayDetailListResponse>() {

                            @Override
                            public void onSuccess(final PayDetailListResponse response) {
                                if (parentFragment.getActivity() == null) {
                                    return;
                                }

                                // Adapter changes and notifyDataSetChanged must run on the UI
                                // thread, so the update is posted there.
                                parentFragment.getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        int fbCount = gridAdapter.getPayServices().size();
                                        // Position is checked against the current list, which a
                                        // later bind may have replaced; the entry is replaced by
                                        // the first result, so resultList must hold at least one.
                                        if (position < fbCount) {
                                            gridAdapter.getPayServices().set(position, response.resultList.get(0));
                                            gridAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }

                            // A failed request leaves the item unchanged.
                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                            }

                        });

            }
        };

        // ensureLoggedIn supplies the ticket; the detail request starts only from onSuccess2.
        AccessTicketProxy.ensureLoggedIn(activity, callback);
    }

    private void loadImage(ImageView imageView, String imagePath) {
        // Same URL scheme as the other modules: base URL, then image/get, then the path.
        String url = ServerConfig.baseUrl+"image/get"+imagePath;
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }
}
