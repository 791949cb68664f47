/*
 * Fetches the channel list for the selected city through ServiceProxy, keeps it in a single shared
 * instance, and signals the caller's Handler when done. loadChannels reuses the cached array for
 * up to 2.4 hours and otherwise calls syncChannels, whose success handler passes the reply to
 * parseChannels. forgetChannels empties the cache so the next load fetches again. parseChannels
 * reads the array stored under the selected_city_code preference, builds and sorts
 * ChannelInformation objects, and saves the result and the raw reply to preferences.
 */
package com.zalneno.smw.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.model.ChannelInformation;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.utils.PrefsUtil;
import com.google.gson.Gson;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取频道信息
 */
public class ChannelManager {

    private static ChannelManager instance;

    private ChannelManager() {
    }

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    /**
     * channels stays null until a fetch parses successfully; lastFetchTime starts at 0, so the
     * first load always fetches.
     */
    private ChannelInformation[] channels;
    private long lastFetchTime;


    /**
     * Every path ends with the same empty message -2222222 on handler, whether the cache was used,
     * the fetch worked or it failed, so the message means only that loading finished.
     */
    public void loadChannels(final Context context, final Handler handler) {

        // 缓存至有效时间内，且不为空，就不请求
        if (Math.abs(System.currentTimeMillis() - lastFetchTime) < 8640000L
                && channels != null && channels.length > 0) {
            // 8640000 ms is 2.4 hours. Example: after a fetch at time t, a call at t + 2 h answers
            // from the cache and a call at t + 3 h fetches again.
            handler.sendEmptyMessage(-2222222);
            return;
        }
        ServiceProxy.getInstance(context).syncChannels("",
                new ServiceProxy.ServiceCallback() {
                    @Override
                    public void onSuccess(String content) {
                        Log.d("ChannelManager", "getChannelInfo:: onSuccess");
                        // A null or empty reply keeps the old channels and timestamp. A reply that
                        // parses to null still sets channels to null and resets the timestamp.
                        if (content != null && !content.isEmpty()) {
                            channels = parseChannels(context, content);
                            lastFetchTime = System.currentTimeMillis();
                        }
                        handler.sendEmptyMessage(-2222222);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Error 310005 only changes the log text; both error paths leave the cache
                        // as it was.
                        if (310005 == errorCode) {
                            Log.e("ChannelManager", "城市ID为空");
                        } else {
                            Log.e("ChannelManager", "getChannelInfo:: onFailed");
                        }
                        handler.sendEmptyMessage(-2222222);
                    }
                });
    }

    /**
     * Drops the cached channels, so the next loadChannels asks again (after a change of city).
     */
    public void forgetChannels() {
        // lastFetchTime is left alone; the null check in loadChannels is enough to force the next
        // fetch.
        channels = null;
    }

    /**
     * Returns the first non-empty array found under the current city code among the items of body.
     * It returns null when body is missing, no item has that city, or the text is not valid JSON,
     * in which case the JSONException is dropped. The three preferences are written only on
     * success.
     */
    public static ChannelInformation[] parseChannels(Context context, String content){
        try {
            JSONObject jsonRoot = new JSONObject(content);
            JSONArray bodys = jsonRoot.optJSONArray("body");
            if (bodys != null) {
                for (int i = 0;i < bodys.length();i++){
                    JSONObject item = bodys.optJSONObject(i);
                    JSONArray channelsJson = item.optJSONArray(PrefsUtil.getString( context, "selected_city_code"));
                    if ( channelsJson != null && channelsJson.length() >0) {
                        ChannelInformation[] channs = new ChannelInformation[channelsJson.length()];
                        for (int j = 0; j < channelsJson.length(); j++) {
                            JSONObject channelItem = channelsJson.optJSONObject(j);
                            ChannelInformation channel = new ChannelInformation();
                            channs[j] = channel;
                            channel.tabName = channelItem.optString("tabName");
                            channel.tabTitle = channelItem.optString("tabTitle");
                            // Any non-zero value is true, and a missing key reads as 0, so false.
                            channel.showMore = channelItem.optInt("showMore") != 0;
                            channel.showSearch = channelItem
                                    .optInt("showSearch") != 0;
                            channel.tabOrder = channelItem.optInt("tabOrder");
                            channel.search = channelItem.optInt("search");
                            channel.searchDes = channelItem.optString("searchDes");
                            channel.type = channelItem.optInt("type");
                            channel.h5Url = channelItem.optString("h5Url");
                            channel.tabCode = channelItem.optInt("tabCode");
                            channel.showEvaluation = channelItem.optInt("showEvaluation") != 0;

                            // 徐州、云浮版本：字段缺省时默认显示导航（云浮的第二个频道除外）
                            String showNavigation = channelItem.optString("showNavigation");
                            // Example: for YUNFU with showNavigation absent or empty, the channel
                            // at index 0 gets true but the one at index 1 gets false. A value that
                            // is present is true in every city only when it is exactly "1". Here j
                            // is the position in the reply, before sorting.
                            if (AppConfig.city == AppConfig.CITYLIST.XUZHOU || AppConfig.city == AppConfig.CITYLIST.YUNFU) {
                                if (showNavigation == null || showNavigation.equals("")) {
                                    if (j == 1 && AppConfig.city == AppConfig.CITYLIST.YUNFU) {
                                        channel.showNavigation = "1".equals(showNavigation);
                                    } else {
                                        channel.showNavigation = true;
                                    }
                                } else {
                                    channel.showNavigation = "1".equals(showNavigation);
                                }
                            } else {
                                channel.showNavigation = "1".equals(showNavigation);
                            }

                            channel.evaluationImg = channelItem.optString("evaluationImg");
                            channel.evaluationUrl = channelItem.optString("evaluationUrl");

                            channel.image1 = channelItem.optString("image1");
                            channel.image2 = channelItem.optString("image2");

                        }
                        // Arrays.sort requires ChannelInformation to be Comparable; the order
                        // comes from its compareTo.
                        Arrays.sort(channs);
                        PrefsUtil.put(context, "sp_channel_name_new", new Gson().toJson(channs));
                        PrefsUtil.put(context, "sp_dymanic_channel_name", content);
                        PrefsUtil.put(context, "get_dymanic_channel_name_ok", true);
                        return channs;
                    }
                }
            }
        } catch (JSONException e) {
        }
        return null;
    }
}
