/*
 * Wraps the service market list screen. The constructor inflates the list layout into root and
 * looks up its fragment container. When that container is found, it places a new
 * ServiceMarketFragment for the host fragment's channel id into it through the host fragment's
 * child fragment manager. The lifecycle and click callbacks are empty, so the module does nothing
 * further after construction.
 */
package com.zalneno.smw.service.module.market;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.service.module.AbsServiceFragment;
import com.zalneno.smw.service.module.BaseModule;
import com.zalneno.smw.ui.fragment.servicemarket.ServiceMarketFragment;
import com.zalneno.smw.utils.ResourceHelper;

public class MarketListModule extends BaseModule implements
        View.OnClickListener {

    // 总容器， 就是正常的Layout
    FrameLayout container;

    AbsServiceFragment fragment;

    private FragmentActivity activity;

    public MarketListModule(FragmentActivity activity, AbsServiceFragment fragment,
                            ChannelInformation channel) {
        super(activity);
        this.fragment = fragment;
        this.activity = activity;

        root = View.inflate(activity,
                ResourceHelper.getInstance(activity).getLayout(
                        "service_market_list_layout"), null);
        // Must follow the inflate, since findContainer searches root.
        findContainer();
        //将fragment加到view中
        if (container != null) {
            ServiceMarketFragment servicelistFragment = new ServiceMarketFragment(fragment.getChannelId());
            FragmentTransaction fragmentTransaction = fragment.getChildFragmentManager()
                    .beginTransaction();
            fragmentTransaction.replace(R.id.service_list_fragment_container,
                    servicelistFragment);
            // commit schedules the transaction instead of running it at once, so the fragment's
            // view is attached on a later pass of the main thread.
            fragmentTransaction.commit();
        }
    }

    /**
     * 找一下容器组件
     */
    private void findContainer() {
        container = (FrameLayout) root
                .findViewById(ResourceHelper.getInstance(activity).getId(
                        "service_list_fragment_container"));
    }


    @Override
    public void onPause() {
    }


    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
    }

}
