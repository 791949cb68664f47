/*
 * Fills eight fixed service tiles from a per-user service list, fetched over the network or read
 * back from a cached copy. init binds the tiles and sets this module as their click listener. When
 * the network is up, it requests data for the active profile's user id, or for null with no
 * profile; offline, it parses the cached string instead. A successful response is cached under
 * cacheKey, and parsed data is posted to messageHandler, which stores the results and binds entry
 * n to tile n. A tap opens the matching entry in PluginActivity for a signed-in user, or opens
 * LoginActivity when there is no active profile. bindData does nothing.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.guiyang.R;
import com.zalneno.hce.utils.NetworkUtils2;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.GuiYangQuData;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PluginActivity;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FixedChannelModule extends ServiceModule implements View.OnClickListener,ServiceView {

    public FixedChannelModule(Context context, String moduleId) {
        super(context, moduleId);
        init();
    }

    public FixedChannelModule(View view, String moduleId) {
        super(view, moduleId);
        init();
    }

    /**
     * Set by messageHandler when data arrives; openService reads it and acts only when it holds
     * exactly eight entries.
     */
    private List<GuiYangQuData.ResultsBean> results;
    private DisplayImageOptions displayOptions;

    /**
     * Preference key under which the last successful response string is stored, to be parsed again
     * when offline or when a request fails.
     */
    private String cacheKey = "guiyangqudata";

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the module,
     * and parsed results are bound to the views on that thread whatever thread parseData ran on.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case 0:
                    GuiYangQuData guiData = (GuiYangQuData) message.obj;
                    results = guiData.getResults();
                    // index runs from 1 to size to match bindSlot's one-based cases; for example,
                    // five results fill tiles 1 to 5 and leave tiles 6 to 8 as they were, and a
                    // ninth result reaches bindSlot's default and is skipped.
                    for (int index = 1; index < results.size() + 1; index++) {
                        GuiYangQuData.ResultsBean contentBean = results.get(index - 1);
                        bindSlot(contentBean, index);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init() {
        if (hostView == null){
            hostView = View.inflate(context, ResourceHelper.getInstance(context).getLayoutId("gui_yang_qu_channel_guding_item"), null);
        }
        bindViews(hostView);
        buildDisplayOptions();
        // The active profile decides the request: its user id when someone is signed in, null when
        // no profile exists.
        UserModel model= AccountsDbAdapter.getInstance(context).getActiveProfile();
        if (NetworkUtils2.isNetworkAvailable(context)) {
            if(model==null){
                requestData(null);
            }else {
                requestData(model.getmUserid());
            }

        }else {
            // Offline, the last cached response is parsed when there is one; with nothing cached,
            // the tiles keep what the layout shows.
            String dataString = PrefsUtil.getString(context, cacheKey);
            if (dataString != null && !dataString.equals("")) {
                parseData(dataString);
            }
        }

    }

    /**
     * Each of the eight tiles has an icon, a title, a count text and a clickable container, and
     * bindItem fills each tile in the same way.
     */
    private ImageView imageOne;
    private TextView titleOne;
    private TextView countOne;
    private LinearLayout layoutOne;

    private ImageView imageTwo;
    private TextView titleTwo;
    private TextView countTwo;
    private LinearLayout layoutTwo;

    private ImageView imageThree;
    private TextView titleThree;
    private TextView countThree;
    private LinearLayout layoutThree;

    private ImageView imageFour;
    private TextView titleFour;
    private TextView countFour;
    private LinearLayout layoutFour;

    private ImageView imageFive;
    private TextView titleFive;
    private TextView countFive;
    private LinearLayout layoutFive;

    private ImageView imageSix;
    private TextView titleSix;
    private TextView countSix;
    private LinearLayout layoutSix;

    private ImageView imageSeven;
    private TextView titleSeven;
    private TextView countSeven;
    private LinearLayout layoutSeven;

    private ImageView imageEight;
    private TextView titleEight;
    private TextView countEight;
    private LinearLayout layoutEight;

    private void bindViews(View view) {

        imageOne = (ImageView) view.findViewById(R.id.guiyang_image_tone);
        titleOne = (TextView) view.findViewById(R.id.guiyang_quming_one);
        countOne = (TextView) view.findViewById(R.id.guiyang_fuwunumber);
        layoutOne = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_one);
        // All eight containers share this module as their listener, and onClick tells them apart
        // by view id.
        layoutOne.setOnClickListener(this);

        imageTwo = (ImageView) view.findViewById(R.id.guiyang_image_two);
        titleTwo = (TextView) view.findViewById(R.id.guiyang_quming_two);
        countTwo = (TextView) view.findViewById(R.id.guiyang_fuwunumber_two);
        layoutTwo = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_two);
        layoutTwo.setOnClickListener(this);

        imageThree = (ImageView) view.findViewById(R.id.guiyang_image_three);
        titleThree = (TextView) view.findViewById(R.id.guiyang_quming_three);
        countThree = (TextView) view.findViewById(R.id.guiyang_fuwunumber_three);
        layoutThree = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_three);
        layoutThree.setOnClickListener(this);

        imageFour = (ImageView) view.findViewById(R.id.guiyang_image_four);
        titleFour = (TextView) view.findViewById(R.id.guiyang_quming_four);
        countFour = (TextView) view.findViewById(R.id.guiyang_fuwunumber_four);
        layoutFour = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_four);
        layoutFour.setOnClickListener(this);

        imageFive = (ImageView) view.findViewById(R.id.guiyang_image_five);
        titleFive = (TextView) view.findViewById(R.id.guiyang_quming_five);
        countFive = (TextView) view.findViewById(R.id.guiyang_fuwunumber_five);
        layoutFive = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_five);
        layoutFive.setOnClickListener(this);

        imageSix = (ImageView) view.findViewById(R.id.guiyang_image_six);
        titleSix = (TextView) view.findViewById(R.id.guiyang_quming_six);
        countSix = (TextView) view.findViewById(R.id.guiyang_fuwunumber_six);
        layoutSix = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_six);
        layoutSix.setOnClickListener(this);

        imageSeven = (ImageView) view.findViewById(R.id.guiyang_image_seven);
        titleSeven = (TextView) view.findViewById(R.id.guiyang_quming_seven);
        countSeven = (TextView) view.findViewById(R.id.guiyang_fuwunumber_seven);
        layoutSeven = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_seven);
        layoutSeven.setOnClickListener(this);

        imageEight = (ImageView) view.findViewById(R.id.guiyang_image_eight);
        titleEight = (TextView) view.findViewById(R.id.guiyang_quming_eight);
        countEight = (TextView) view.findViewById(R.id.guiyang_fuwunumber_eight);
        layoutEight = (LinearLayout) view.findViewById(R.id.guiyang_linearlayout_eight);
        layoutEight.setOnClickListener(this);
    }

    /**
     * userid may be null; both callbacks lead to parseData, so the network and cache paths bind
     * the tiles the same way.
     */
    private void requestData(String userid) {
        UserProxy.getInstance(context).getUserInfo(userid, new UserProxy.StringCallback() {
            @Override
            public void onSuccess(String str) {
                parseData(str);
                // The raw string is cached, not the parsed object, so the offline and failure
                // paths parse it the same way again.
                PrefsUtil.put(context, cacheKey, str);
            }

            @Override
            public void onFailed(String msg) {
                // On failure the previously cached response is shown instead, and the cache itself
                // is left unchanged.
                String dataString = PrefsUtil.getString(context, cacheKey);
                if (dataString != null && !dataString.equals("")) {
                    parseData(dataString);
                }
            }
        });
    }

    private void parseData(String str) {
        // The parsed model goes out in a message with what 0, the only case that messageHandler
        // acts on.
        GuiYangQuData data = GuiYangQuData.objectFromData(str);
        messageHandler.obtainMessage(0, data).sendToTarget();
    }

    /**
     * Intentionally empty; this module's content comes only from the request started in init.
     */
    @Override
    public void bindData(Object data, int index) {

    }

    /**
     * Empty URIs and failed loads show the same loading drawable; bitmaps are cached in memory and
     * on disk and decoded as RGB_565.
     */
    private void buildDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))//R.drawable.guizhou_com_loading_new_190
                .showImageOnFail(ResourceHelper.getInstance(context).getDrawableId("guizhou_com_loading_new_190"))//R.drawable.guizhou_com_loading_new_190
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private void loadImage(ImageView imageView, String imageUrl) {
        // The icon path is appended directly after "image/get", so it has to bring its own leading
        // separator.
        String uri = ServerConfig.baseUrl + "image/get" + imageUrl;
        ImageLoader.getInstance().displayImage(uri, imageView, displayOptions);
    }

    private void bindSlot(GuiYangQuData.ResultsBean resultsBean, int index) {
        // index is one-based; any value outside 1 to 8 binds nothing.
        switch (index) {
            case 1:
                bindItem(resultsBean,imageOne,titleOne,countOne);
                break;
            case 2:
                bindItem(resultsBean,imageTwo,titleTwo,countTwo);
                break;
            case 3:
                bindItem(resultsBean,imageThree,titleThree,countThree);
                break;
            case 4:
                bindItem(resultsBean,imageFour,titleFour,countFour);
                break;
            case 5:
                bindItem(resultsBean,imageFive,titleFive,countFive);
                break;
            case 6:
                bindItem(resultsBean,imageSix,titleSix,countSix);
                break;
            case 7:
                bindItem(resultsBean,imageSeven,titleSeven,countSeven);
                break;
            case 8:
                bindItem(resultsBean,imageEight,titleEight,countEight);
                break;
            default:
                break;
        }
    }

    private void bindItem(GuiYangQuData.ResultsBean resultsBean, ImageView icon, TextView title, TextView count) {
        loadImage(icon, resultsBean.getServe_ico());
        title.setText(resultsBean.getServe_title());
        // The describe field fills the view held in the count slot.
        count.setText(resultsBean.getServe_describe());
    }

    @Override
    public void onClick(View v) {
        // Each container id maps to its one-based tile position, the same order bindSlot uses, so
        // openService can read results.get(id - 1); for example, tile 3 opens the third result.
        switch (v.getId()){
            case R.id.guiyang_linearlayout_one:
                openService(1);
                break;
            case R.id.guiyang_linearlayout_six:
                openService(6);
                break;
            case R.id.guiyang_linearlayout_two:
                openService(2);
                break;
            case R.id.guiyang_linearlayout_four:
                openService(4);
                break;
            case R.id.guiyang_linearlayout_seven:
                openService(7);
                break;
            case R.id.guiyang_linearlayout_three:
                openService(3);
                break;
            case R.id.guiyang_linearlayout_five:
                openService(5);
                break;
            case R.id.guiyang_linearlayout_eight:
                openService(8);
                break;
        }
    }
    private void openService(int id){
        // Without an active profile the user is sent to LoginActivity; with one, a tile opens only
        // once all eight results are stored, and before that a tap does nothing.
        if(AccountsDbAdapter.getInstance(context).getActiveProfile()!=null){
            if (results != null && results.size() == 8) {
                GuiYangQuData.ResultsBean resultsBean = results.get(id - 1);
                // The click is reported before the page starts, and the report's result does not
                // affect the launch.
                reportClick(resultsBean);
                String url = resultsBean.getServe_url();
                Intent intent = new Intent(context, PluginActivity.class);
                // The entry's own serve URL is opened, with the same five display extras that
                // ChannelServiceModule sends from its more text.
                intent.putExtra("url", url);
                intent.putExtra("is_micro_topic", true);
                intent.putExtra("is_hide_right", true);
                intent.putExtra("display_top_bar", true);
                intent.putExtra("is_hide_collect", true);
                intent.putExtra("superState", false);
                context.startActivity(intent);
            }
        }else {
            Intent intent=new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
    
    private void reportClick( GuiYangQuData.ResultsBean resultsBean){
        // Only entries whose serve line equals "1" are reported, and getServe_line must be
        // non-null here. The profile read next was found non-null in openService just before, and
        // both callbacks ignore the reply.
        if(resultsBean.getServe_line().equals("1")){
            final UserModel model = AccountsDbAdapter.getInstance(context).getActiveProfile();
            UserProxy.getInstance(context).getServiceInfo(resultsBean.getServeID(), model.getmUserid(), new UserProxy.StringCallback() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailed(String msg) {
                }
            });
        }

    }
}
