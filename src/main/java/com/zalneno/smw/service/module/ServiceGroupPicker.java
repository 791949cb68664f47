/*
 * Builds the list of service cards shown in a container from a list of service groups, and
 * refreshes that list when a new set of groups arrives. setGroups resets the round's counters,
 * moves the slidetype-10 group to the front and collects content ids for one pay request.
 * dispatchGroup then handles each group by style: it renders the group at once, posts an empty
 * result, or starts an asynchronous load (weather, articles, channels, UGC lists, traffic limits,
 * shopping, template cards or pay details). Every result comes back as a Handler message keyed by
 * group index, and updateServiceView reuses or creates the view for that index. The new views
 * replace the container's children once each index has reported. Groups that need two answers,
 * weather plus articles or weather plus traffic limits, wait in a ViewSlot until both have
 * arrived.
 */
package com.zalneno.smw.service.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.business.voice.vo.ArticleBasicVo;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.ChannelItem;
import com.zalneno.smw.model.ChannelItemResponse;
import com.zalneno.smw.model.PayDetailListResponse;
import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.model.ShoppingResponse;
import com.zalneno.smw.model.TrafficLimitResponse;
import com.zalneno.smw.model.UGCListResponse;
import com.zalneno.smw.model.UGCRankResponse;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.ChannelProxy;
import com.zalneno.smw.proxy.GuiYangProxy;
import com.zalneno.smw.proxy.PayProxy;
import com.zalneno.smw.proxy.PublicServiceProxy;
import com.zalneno.smw.proxy.ServiceProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.service.module.template.T1001.model.ServiceItem;
import com.zalneno.smw.service.module.template.T1001.model.ServiceItemData;
import com.zalneno.smw.ui.fragment.ContentCustomizedFragment;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.ui.fragment.WeatherFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PreferenceEntry;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.utils.ValueParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each instance drives one container. Results are matched back to groups only by list index, so
 * any index passed to a load must be the group's position after setGroups has reordered the list.
 */
public class ServiceGroupPicker {

    // Handler message types
    private static final int MSG_SERVICE_LOADED = 1;
    private static final int MSG_SERVICE_FINISHED = 2;
    /**
     * Every code here carries the group index in arg1. The FAILED codes always carry a null obj,
     * while a LOADED obj can still be null for article and UGC results.
     */
    private static final int MSG_WEATHER_LOADED = 6;
    private static final int MSG_WEATHER_FAILED = 7;
    private static final int MSG_ARTICLES_LOADED = 8;
    private static final int MSG_VOICE_LOADED = 9;
    private static final int MSG_VOICE_FAILED = 10;
    private static final int MSG_CHANNEL_LOADED = 11;
    private static final int MSG_CHANNEL_FAILED = 12;
    private static final int MSG_UGC_RANK_LOADED = 13;
    private static final int MSG_UGC_RANK_FAILED = 14;
    private static final int MSG_UGC_LIST_LOADED = 15;
    private static final int MSG_UGC_LIST_FAILED = 16;
    private static final int MSG_NEW_WEATHER_LOADED = 17;
    private static final int MSG_NEW_WEATHER_FAILED = 18;
    private static final int MSG_TRAFFIC_LOADED = 19;
    private static final int MSG_TRAFFIC_FAILED = 20;

    /**
     * Groups of the current round. setGroups may reorder this list in place, so handler lookups
     * through groups.get(index) see the reordered positions.
     */
    private List<QueryServiceGroupResponse.GroupResponse> groups;
    /**
     * serviceViews and services are parallel arrays indexed by group position. A null entry means
     * that group has no view this round.
     */
    private View[] serviceViews;
    /**
     * Arrays from the previous round. updateServiceView nulls out each entry it takes, so the same
     * old view is never claimed twice.
     */
    private View[] oldViews;
    private ServiceView[] services;
    private ServiceView[] oldServices;
    private AbsServiceFragment fragment;
    private ViewGroup container;
    private String viewTag;
    private DisplayMetrics displayMetrics;
    private PreferenceEntry cacheStore;
    /**
     * Starts true so isLoaded reports true before any round begins. setGroups sets it to false,
     * and the handler sets it back to true when the round completes.
     */
    private boolean loaded = true;
    /**
     * totalCount is the number of groups in the round. loadedCount counts the distinct indexes
     * reported through MSG_SERVICE_LOADED, and attachment happens when the two are equal.
     */
    private int totalCount;
    private int loadedCount;
    /**
     * pendingCount starts at the group count and drops once for each view that is not an exact
     * reuse. finishedCount counts indexes first marked through MSG_SERVICE_FINISHED.
     */
    private int pendingCount;
    private int finishedCount;
    /**
     * Per-index flag so each index raises finishedCount at most once. updateServiceView also sets
     * it for rebuilt views.
     */
    private boolean[] loadedFlags;

    /**
     * Indexes already counted toward loadedCount, so a second update for the same index does not
     * count again.
     */
    private List<Integer> reportedIndexes = new ArrayList<Integer>();

    private final Gson gson = new Gson();
    /**
     * Combined with the selected city code to form the preference entry, which gives each city its
     * own cached traffic-limit list.
     */
    private final String cacheKeyPrefix = "home_limit_cache_";

    private final NewsAgent agent = new NewsAgent();
    /**
     * Groups still waiting for a second response. An entry is removed once its view data has been
     * posted, so findSlot returns null afterwards.
     */
    List<ViewSlot> slots = new ArrayList<ViewSlot>();
    /**
     * Pay-dependent groups (slidetype 3) with their sorted content ids, filled in when the pay
     * response arrives.
     */
    List<GroupBatch> batches = new ArrayList<GroupBatch>();
    /**
     * Position of the slidetype-10 income/expense group after it has been moved to the front, or
     * -1 when the round has none.
     */
    int specialIndex;

    /**
     * Reads the display size once; widthPixels is later passed to every bindData. cacheStore is
     * created only when the fragment is attached to an activity, so it stays null otherwise.
     */
    public ServiceGroupPicker(AbsServiceFragment fragment, ViewGroup container, String viewTag) {
        this.fragment = fragment;
        this.container = container;
        this.viewTag = viewTag;

        displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        display.getMetrics(displayMetrics);

        if (fragment != null && fragment.getActivity() != null){
            cacheStore = new PreferenceEntry(fragment.getActivity(),
                    cacheKeyPrefix + PrefsUtil.getString(fragment.getActivity(), "selected_city_code"));
        }
    }


    /**
     * Synchronous render path: builds every view from ready items in one pass and attaches them
     * without any network loads. An empty list leaves the current views untouched.
     */
    public void renderAll(List<ServiceViewRecycler.ServiceStyled> items) {
        if (items.isEmpty()) {
            return;
        }

        int size = items.size();
        // Moves the current arrays into oldViews and oldServices first, so updateServiceView can
        // reuse matching views.
        prepareViews(size);

        for (int i = 0; i < size; i++) {
            updateServiceView(i, items.get(i));
        }

        attachViews();
    }

    /**
     * The TypeToken keeps the element type that erasure would otherwise lose. Gson returns null
     * for null or empty input, which is why callers check both null and size.
     */
    private List<TrafficLimitResponse> parseTrafficLimits(String json) {
        Type type = new TypeToken<ArrayList<TrafficLimitResponse>>() { }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Stays false from setGroups until the handler sees the last index report.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Linear search by group index. It returns null once the slot has been completed and removed,
     * and the handler treats that as the "no slot" path.
     */
    private ViewSlot findSlot(int groupIndex) {
        for (ViewSlot slot : slots) {
            if (slot.index == groupIndex) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Keeps the previous arrays as the reuse pool, then allocates fresh arrays of the new size.
     * Focus is cleared before the children are replaced.
     */
    protected void prepareViews(int size) {
        oldViews = serviceViews;
        oldServices = services;
        serviceViews = new View[size];
        services = new ServiceView[size];
        container.setFocusable(false);
        container.clearFocus();
        if (container.getChildCount() > 0) {
            logFocusedService(container, oldViews, oldServices);
        }
    }

    /**
     * Diagnostic only: logs the class of the card that holds focus, found by matching the focused
     * child or one of its ancestors against the views array.
     */
    static void logFocusedService(ViewGroup container, View[] views, ServiceView[] services) {
        View focused = container.getFocusedChild();
        if (focused != null) {
            int index = indexOfViewOrParent(views, focused);
            if (index >= 0) {
                Log.e("Share", "Focused serviceView is " + services[index].getClass().getSimpleName());
                return;
            }
        }
        Log.e("Share", "Focused serviceView is null");
    }

    /**
     * Returns the first i where views[i] is the view itself or any of its ancestors. This lets a
     * focused descendant nested inside a card map back to that card.
     */
    private static int indexOfViewOrParent(View[] views, View view) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] == view) {
                return i;
            }
            ViewParent parent = view.getParent();
            while (parent != null) {
                if (views[i] == parent) {
                    return i;
                }
                parent = parent.getParent();
            }
        }
        return -1;
    }

    /**
     * Tries three routes in order. First, an old view whose tag equals the item is kept as is and
     * only rebound to this picker and index. Second, an old view of the same style is rebound to
     * the new data. Third, the factory creates a new view. Returns early, leaving the index empty,
     * when the fragment has no activity.
     */
    protected void updateServiceView(int groupIndex, ServiceViewRecycler.ServiceStyled item) {
        if (fragment.getActivity() == null) return;

        // 优先复用相同的实例
        int oldIndex = findReusableView(oldViews, item);
        if (oldIndex >= 0) {
            serviceViews[groupIndex] = oldViews[oldIndex];
            services[groupIndex] = oldServices[oldIndex];
            // Exact reuse skips bindData because the view already shows equal data; only the
            // picker and the new position are updated.
            services[groupIndex].bindItem(this, groupIndex);
            Log.d("Picker", "Reuse ServiceView: " + services[groupIndex].getClass().getSimpleName());
        } else {
            //find the same type view
            pendingCount--;
            if (loadedFlags != null && loadedFlags.length > groupIndex) {
                loadedFlags[groupIndex] = true;
            }
            // A null item, from a failed or empty load, leaves the index without a view.
            // attachViews then skips it.
            if (item == null) {
                return;
            }
            oldIndex = findViewByStyle(oldViews, item.getServiceViewStyle());
            if (oldIndex >= 0) {
                serviceViews[groupIndex] = oldViews[oldIndex];
                services[groupIndex] = oldServices[oldIndex];
                if (serviceViews[groupIndex] != null) {
                    services[groupIndex].bindData(item, displayMetrics.widthPixels);
                    serviceViews[groupIndex].setTag(item);
                    Log.d("Picker", "Refresh ServiceView: " + services[groupIndex].getClass().getSimpleName());
                }
            } else {
                // The view is created with a null parent; attachViews adds it to the container
                // later.
                services[groupIndex] = ServiceViewFactory.createServiceView(fragment.getActivity(), null, item.getServiceViewStyle(), viewTag);
                services[groupIndex].bindData(item, displayMetrics.widthPixels);
                serviceViews[groupIndex] = services[groupIndex].getView();
                if (serviceViews[groupIndex] != null) {
                    // The item is stored as the tag because findReusableView, findViewByStyle and
                    // getCurrentItems all read it back from there.
                    serviceViews[groupIndex].setTag(item);
                    Log.d("Picker", "Create ServiceView: " + services[groupIndex].getClass().getSimpleName());
                }
            }
        }

        // Removes the claimed entry from the pool so no other index can take the same view in this
        // round.
        if (oldIndex >= 0) {
            oldViews[oldIndex] = null;
            oldServices[oldIndex] = null;
        }
    }

    /**
     * Relies on equals of the ServiceStyled items. Every pooled view must carry a non-null tag,
     * which updateServiceView always sets on the views it keeps.
     */
    private static int findReusableView(View[] views, ServiceViewRecycler.ServiceStyled item) {
        if (views == null) return -1;

        for (int i = 0; i < views.length; i++) {
            if (views[i] != null && views[i].getTag().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first pooled view whose tagged item has the same style wins, whatever data it showed
     * before.
     */
    private static int findViewByStyle(View[] views, int style) {
        if (views == null) return -1;

        for (int i = 0; i < views.length; i++) {
            if (views[i] != null && ((ServiceViewRecycler.ServiceStyled) views[i].getTag()).getServiceViewStyle() == style) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces all children in group order. Null entries (failed loads, empty results, no-render
     * groups) are skipped, so the list has no gaps.
     */
    protected void attachViews() {
        // Do update display
        container.removeAllViews();
        for (int i = 0; i < serviceViews.length; i++) {
            View childView = serviceViews[i];
            if (childView != null) container.addView(childView);
        }
    }


    /**
     * Starts a new round. It resets the counters and flags, plans the pay request, reorders the
     * list, then dispatches every group.
     */
    public void setGroups(List<QueryServiceGroupResponse.GroupResponse> groups) {
        reportedIndexes.clear();
        this.groups = groups;
        loaded = false;
        int size = groups.size();

        // With no groups the round ends at once: the container is cleared, the fragment is
        // notified, and serviceViews becomes null so getCurrentItems returns an empty list.
        if (size == 0) {
            // No data for this channel
            container.removeAllViews();
            fragment.sendRequestDone();
            serviceViews = null;
            loaded = true;
            return;
        }
        prepareViews(size);

        totalCount = size;
        pendingCount = size;
        finishedCount = 0;
        loadedCount = 0;
        // The flag array is reallocated only when it is too small. Only the first size entries are
        // cleared, because the handler indexes just that range.
        int oldSize = loadedFlags != null ?  loadedFlags.length : 0;
        if (loadedFlags == null || size > oldSize) {
            loadedFlags = new boolean[size];
        }
        Arrays.fill(loadedFlags, 0, size, false);

        specialIndex = -1;
        batches.clear();
        slots.clear();

        HashSet<String> payIds = new HashSet<String>();
        for (int i = 0; i < size; i++) {
            QueryServiceGroupResponse.GroupResponse group = groups.get(i);
            // If several groups have slidetype 10, the last one found becomes specialIndex. Its
            // contentId joins the pay request when it is non-empty.
            if (group.slidetype == 10) {
                specialIndex = i;
                String serviceId = group.contentId;
                if (!TextUtils.isEmpty(serviceId)) {
                    payIds.add(serviceId);
                }
            } else if (group.slidetype == 3) {
                List<String> ids = new ArrayList<String>();
                // A slidetype-3 group without sub-contents is treated as a batch of one, using its
                // own contentId.
                if (group.contents == null) {
                    ids.add(group.contentId);
                } else {
                    for (QueryServiceGroupResponse.GroupResponse model : group.contents) {
                        ids.add(model.contentId);
                    }
                }

                GroupBatch batch = new GroupBatch();
                batch.index = i;
                batch.contentIds = ids.toArray(new String[ids.size()]);
                batch.group = group;
                // Sorted so applyPayDetails can binarySearch each sub-content id and line the
                // results up with this order.
                Arrays.sort(batch.contentIds);
                batches.add(batch);
                payIds.addAll(ids);
            }
        }

        // Moves the special group to position 0 and shifts each batch that sat before it down one
        // place. Example: special at 2, batches at 0 and 5, gives batches at 1 and 5 and special
        // at 0. The caller's list is changed as well.
        if (specialIndex > 0) {
            groups.add(0, groups.remove(specialIndex));
            for (GroupBatch batch : batches) {
                if (batch.index < specialIndex) {
                    batch.index++;
                }
            }
            specialIndex = 0;
        }

        // Dispatch runs after the reorder, so every load captures the group's final index.
        for (int i = 0; i < size; i++) {
            QueryServiceGroupResponse.GroupResponse item = groups.get(i);
            dispatchGroup(item, i);
        }
        // Joins the ids with commas, skipping null, empty and "null" entries, then trims the
        // trailing comma. Example: {"a","b"} gives "a,b" or "b,a", since HashSet order is not
        // defined.
        if (payIds.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String id : payIds) {
                if (id == null || id.length() == 0 || id.equals("null")) continue;
                builder.append(id);
                builder.append(',');
            }
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
            loadPayDetails(builder.toString());
        }
    }

    /**
     * Styles in the first case list are rendered straight from the group. Styles 3 and 10 get no
     * update here; setGroups has already queued them for the pay request by slidetype. Other known
     * styles start a load that later posts the result. An unknown style posts a null item so the
     * round can still complete.
     */
    protected void dispatchGroup(QueryServiceGroupResponse.GroupResponse group, int index) {
        int style = group.getServiceViewStyle();
        switch (style) {
            case 1:
            case 2:
            case 4:
            case 6:
            case 7:
            case 15:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 33:
            case 34:
            case 39:
            case 40:
            case 41:
            case 44:
            case 45:
            case 46:
            case 47:
            case 49:
            case 50:
            case 51:
            case 59:
            case 61:
            case 63:
                break;
            case 3:
            case 10:
                // no render
                return;
            case 5:
                loadShopping(index, group.contentName, group.contentImage, group.contentDesc, group.slidetypeCode);
                return;
            case 8:
            case 9:
            {
                // Styles 8 and 9 need both weather and the top article. The slot holds the card
                // data until tryFinishSlot sees both answers.
                ViewSlot slot = new ViewSlot();
                NotificationCard.NotificationItem item = new NotificationCard.NotificationItem();
                item.viewStyle = style;
                item.contentGroup = group;
                slot.notificationItem = item;
                slot.index = index;

                List<QueryServiceGroupResponse.GroupResponse> services = group.contents;
                if (services != null && services.size() > 0) {
                    // The last sub-content is used as the card's service entry; an empty or
                    // missing list leaves it null.
                    item.serviceGroup = services.get(services.size() - 1);
                } else {
                    item.serviceGroup = null;
                }
                Log.e("Picker", "service = " + item.serviceGroup);

                slots.add(slot);
                // An empty city code makes loadRemoteGroup fall back to the selected city.
                loadRemoteGroup(index, "");
                loadArticles(index);
                return;
            }
            case 11:
            {
                ActiveServiceView.ActiveViewState state = new ActiveServiceView.ActiveViewState();
                state.title = group.contentName;
                state.subtitle = group.contentImage;
                state.isVoice = true;
                state.viewStyle = 11;
                state.sortOrder = group.contentShowNum;
                // Voice channels load through bindDeviceSite; the state is posted once the channel
                // list arrives.
                loadChannels(true, index, state);
                return;
            }
            case 12:
            {
                ActiveServiceView.ActiveViewState state = new ActiveServiceView.ActiveViewState();
                state.title = group.contentName;
                state.subtitle = group.contentImage;
                state.isVoice = true;
                state.viewStyle = 12;
                ChannelItem item = new ChannelItem();
                // No request is made for this style: a single channel named after the selected
                // city code is built locally and posted at once.
                item.channelName = PrefsUtil.getString(fragment.getActivity(), "selected_city_code") + "_myvoice";
                state.channels = new ArrayList<ChannelItem>(1);
                state.channels.add(item);
                state.sortOrder = group.contentShowNum;
                sendServiceUpdate(state, index, true);
                return;
            }
            case 13:
            {
                ActiveServiceView.ActiveViewState state = new ActiveServiceView.ActiveViewState();
                state.title = group.contentName;
                state.subtitle = group.contentImage;
                state.isVoice = false;
                state.viewStyle = 13;
                state.sortOrder = group.contentShowNum;
                loadChannels(false, index, state);
                return;
            }
            case 14:
            {
                ActiveServiceView.ActiveViewState state = new ActiveServiceView.ActiveViewState();
                state.title = group.contentName;
                state.subtitle = group.contentImage;
                state.isVoice = false;
                state.viewStyle = 14;
                ChannelItem item = new ChannelItem();
                // A single channel with this fixed id is posted directly, without any request.
                item.channelId = "55555";
                state.sortOrder = group.contentShowNum;
                state.channels = new ArrayList<ChannelItem>(1);
                state.channels.add(item);
                sendServiceUpdate(state, index, true);
                return;
            }
            case 17:
                // Weather only. With no slot registered, the handler builds the compact weather
                // card itself.
                loadRemoteGroup(index, "");
                return;
            case 19:
                loadArticles(index);
                return;
            case 31:
                loadRanking(group, index);
                return;
            case 32:
                loadUgcList(group, index);
                return;
            case 35:
            case 36:
                // Uses the weather query but reports with the NEW_WEATHER codes, so the handler
                // builds WeatherServiceData for these styles.
                loadRecommendList(index);
                return;
            case 42:
            case 62:
            {
                // Styles 42 and 62 wait for both the weather forecast and the traffic-limit list
                // before posting their combined data.
                ViewSlot slot = new ViewSlot();
                WeatherTrafficServiceView.WeatherTrafficData trafficData = new WeatherTrafficServiceView.WeatherTrafficData();
                trafficData.styleType = style;
                trafficData.contentGroup = group;
                slot.trafficData = trafficData;
                slot.index = index;
                slots.add(slot);
                loadRemoteGroup(index, "");
                loadTrafficLimit(index);
                return;
            }
            case 43:
            {
                ViewSlot slot = new ViewSlot();
                WeatherHeaderItem.WeatherData weather = new WeatherHeaderItem.WeatherData();
                weather.serviceStyle = style;
                weather.contentGroup = group;
                slot.weatherData = weather;
                slot.index = index;
                slots.add(slot);
                // Uses the location city code when it is in the app's GuizhouCityArray. With no
                // app context it uses the configured city's admin code; otherwise it passes an
                // empty code, which loadRemoteGroup replaces with the selected city.
                String cityCode = PrefsUtil.getString(fragment.getActivity(), "location_selected_city_code");
                AppContext appContext = null;
                if (fragment.getActivity() != null && fragment.getActivity().getApplicationContext() != null) {
                    appContext = (AppContext) fragment.getActivity().getApplicationContext();
                }
                if (appContext == null) {
                    cityCode = AppConfig.cityAdminCodes[AppConfig.city.ordinal()];
                } else if (!appContext.GuizhouCityArray.contains(cityCode)) {
                    cityCode = "";
                }
                loadRemoteGroup(index, cityCode);
                return;
            }
            case 1001:
                loadTemplateCards(index);
                return;
            default:
                // A null item still counts toward loadedCount, so an unsupported style does not
                // stop the round from finishing.
                sendServiceUpdate(null, index, false);
                return;
        }
        // Reached only through the first case list's break; the group itself serves as the view
        // data.
        sendServiceUpdate(group, index, true);
    }

    /**
     * Fetches notice cards for the active user and flattens the nested lists into one
     * ServiceItemData. A missing activity returns without posting anything for this index.
     */
    private void loadTemplateCards(final int index) {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;

        UserModel user = AccountsDbAdapter.getInstance(activity).getActiveProfile();
        String personId = user != null ? user.getmUserid() : null;

        GuiYangProxy.getInstance(fragment.getActivity()).fetchNotice(personId, new GuiYangProxy.TicketListener() {
            @Override
            public void onSuccess4(String body) {
                if (!TextUtils.isEmpty(body)) {
                    // The body is parsed untyped as a list of lists of maps. Each inner map
                    // becomes one ServiceItem, and only its non-empty fields are copied.
                    List cards = gson.fromJson(body, List.class);
                    List<String> titles = new ArrayList<String>();
                    Map<String,String> idMap = new HashMap<String,String>();
                    List<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
                    for (int i = 0; i < cards.size(); i++) {
                        List card = (List)cards.get(i);
                        for (int j = 0; j < card.size(); j++) {
                            Map data = (Map) card.get(j);
                            ServiceItem item = new ServiceItem();

                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("cardId")))){
                                // Gson parses untyped JSON numbers as doubles, so the text is cut
                                // at the first dot. Example: 12.0 gives "12".
                                item.id = data.get("cardId").toString().substring(0,data.get("cardId").toString().indexOf("."));
                            }
                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("title")))){
                                item.title = data.get("title").toString();
                            }
                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("details")))){
                                item.money = data.get("details").toString();
                            }
                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("remark")))){
                                item.name = data.get("remark").toString();
                            }
                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("icon_url")))){
                                item.imageUrl = data.get("icon_url").toString();
                            }
                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("fw_url")))){
                                item.url = data.get("fw_url").toString();
                            }
                            if(!StringUtils.isEmpty(ValueParser.toNonEmptyString(data.get("auth")))){
                                item.removable = data.get("auth").toString();
                            }
                            serviceItems.add(item);
                        }
                    }

                    ServiceItemData items = new ServiceItemData();
                    items.items = serviceItems;

                    sendServiceUpdate(items, index, true);

                }else{
                    // An empty body still counts as a response and posts a null item, so no view
                    // is shown for the index.
                    sendServiceUpdate(null, index, true);
                }
            }

            @Override
            public void onError(int retId) {
                sendServiceUpdate(null, index, false);
            }

            @Override
            public void onFailed5(String errorMsg) {
                sendServiceUpdate(null, index, false);
            }

        });
    }

    /**
     * Voice mode binds the device to the city's voice channel; the other mode queries the user's
     * chosen channels. Both save the returned list through ContentCustomizedFragment and post the
     * state to the handler.
     */
    private void loadChannels(final boolean isVoice, final int index, final ActiveServiceView.ActiveViewState state) {
        final Context activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        UserModel user = AccountsDbAdapter.getInstance(activity).getActiveProfile();
        String mUserId = user != null ? user.getmUserid() : null;
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String cityCode = PrefsUtil.getString(activity, "selected_city_code");

        if (isVoice) {
            ChannelProxy.getInstance(activity).bindDeviceSite(mUserId, DeviceUtils.getDeviceId(activity),
                    cityCode, VoiceConstant.SIZE_NO, cityCode + "_myvoice", new BaseProxy.StringCallback() {
                @Override
                public void onSuccess(String s) {
                    // An empty reply is a failure; wrapping it would not give valid JSON.
                    if (s.length() == 0) {
                        handler.obtainMessage(MSG_VOICE_FAILED, index, 0, null).sendToTarget();
                        return;
                    }

                    // The reply is a bare array, so it is wrapped as {"body":[...]} for Gson to
                    // fill ChannelItemResponse.body.
                    String resultStr = "{\"body\":" + s + "}";
                    ChannelItemResponse response = new Gson().fromJson(resultStr, ChannelItemResponse.class);
                    if (response.body != null && response.body.size() > 0) {
                        ContentCustomizedFragment.saveChoosen(response.body, true, activity);
                        // 通知公告频道（<city>_zytz）存为公告页（FROM_NOTICE）的频道列表
                        for (ChannelItem item : response.body) {
                            if ((cityCode + "_zytz").equals(item.channelName)) {
                                PrefsUtil.put(activity, "__NOTICE__" + cityCode + "_LIST_", new Gson().toJson(Collections.singletonList(item)));
                            }
                        }
                        state.channels = response.body;
                        handler.obtainMessage(MSG_VOICE_LOADED, index, 0, state).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_VOICE_FAILED, index, 0, null).sendToTarget();
                    }

                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    handler.obtainMessage(MSG_VOICE_FAILED, index, 0, null).sendToTarget();
                }
            });
        } else {
            ChannelProxy.getInstance(activity).queryUserChannels(mUserId, DeviceUtils.getDeviceId(activity),
                    cityCode, new BaseProxy.StringCallback() {
                @Override
                public void onSuccess(String s) {

                    // Unlike the voice path, there is no empty or size check here; the body list,
                    // possibly null, is saved and posted as is.
                    String resultStr = "{\"body\":" + s + "}";
                    ChannelItemResponse response = new Gson().fromJson(resultStr, ChannelItemResponse.class);
                    ContentCustomizedFragment.saveChoosen(response.body, false, activity);
                    ContentCustomizedFragment.addSelf(activity, response.body);
                    state.channels = response.body;
                    handler.obtainMessage(MSG_CHANNEL_LOADED, index, 0, state).sendToTarget();
                }

                @Override
                public void onFailed(String code, String errorMsg) {
                    handler.obtainMessage(MSG_CHANNEL_FAILED, index, 0, null).sendToTarget();
                }
            });
        }
    }

    /**
     * All result handling and view changes go through this Handler. It runs on the looper of the
     * thread that built the picker, so network callbacks never touch views directly.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds or refreshes the view for arg1, counts the index once, and attaches
                // everything when every index has reported. Example: with 3 groups, reports for 0,
                // 2, 0 and 1 count 1, 2, 2 and 3, and the views are attached on the last one.
                case MSG_SERVICE_LOADED:
                {
                    ServiceViewRecycler.ServiceStyled item = (ServiceViewRecycler.ServiceStyled)msg.obj;
                    int index = msg.arg1;
                    updateServiceView(index, item);
                    if (!reportedIndexes.contains(index)) {
                        reportedIndexes.add(index);
                        loadedCount++;
                    }
                    if (loadedCount == totalCount) {
                        loaded = true;
                        fragment.sendRequestDone();
                        attachViews();
                    }
                    break;
                }
                // A second completion path. It needs every index reported, and the finished count
                // to match pendingCount, which dropped for each rebuilt view.
                case MSG_SERVICE_FINISHED:
                    if (!loadedFlags[msg.arg1]) {
                        finishedCount++;
                        loadedFlags[msg.arg1] = true;
                    }
                    if (loadedCount == totalCount && finishedCount == pendingCount) {
                        loaded = true;
                        fragment.sendRequestDone();
                        attachViews();
                    }
                    break;
                case MSG_WEATHER_LOADED:
                {
                    // With a slot, slidetype decides the target. For 42 and 62 the forecast goes
                    // into the traffic data and the card waits for traffic. For 43 the card is
                    // posted at once. For any other slidetype the notification card waits for
                    // articles.
                    int groupIndex = msg.arg1;
                    ViewSlot slot = findSlot(groupIndex);
                    if (slot != null) {
                        QueryServiceGroupResponse.GroupResponse group = groups.get(groupIndex);
                        int slidetype = group != null ? group.slidetype : 0;
                        if (slidetype == 42 || slidetype == 62) {
                            applyWeatherForecast(slot.trafficData, msg.obj.toString());
                            slot.responded = true;
                            tryFinishFeedSlot(groupIndex);
                            break;
                        }
                        if (slidetype == 43) {
                            applyWeatherForecastAlt(slot.weatherData, msg.obj.toString());
                            slot.responded = true;
                            if (slot.responded) {
                                sendServiceUpdate(slot.weatherData, groupIndex, true);
                                // Clearing and removing the slot sends any later weather message
                                // for this index down the no-slot path.
                                slot.responded = false;
                                slots.remove(slot);
                            }
                            break;
                        }
                        applyWeather(slot.notificationItem, msg.obj.toString());
                        slot.responded = true;
                        tryFinishSlot(groupIndex);
                        break;
                    }
                    // No slot, as for style 17: builds a compact weather card from the last
                    // sub-content and posts it at once.
                    WeatherCompactModule.WeatherData weather = new WeatherCompactModule.WeatherData();
                    List<QueryServiceGroupResponse.GroupResponse> services = groups.get(groupIndex).contents;

                    if (services != null && services.size() > 0) {
                        weather.serviceGroup = services.get(services.size() - 1);
                    } else {
                        weather.serviceGroup = null;
                    }

                    applyWeather(weather, msg.obj.toString());
                    sendServiceUpdate(weather, groupIndex, true);
                    break;
                }
                case MSG_WEATHER_FAILED:
                case MSG_NEW_WEATHER_FAILED:
                {
                    // A 43 card gives up and posts an empty item. The other slot cards count the
                    // failure as the weather response, so they can still be posted with whatever
                    // the other request returns.
                    int groupIndex = msg.arg1;
                    ViewSlot slot = findSlot(groupIndex);
                    if (slot != null) {
                        QueryServiceGroupResponse.GroupResponse group = groups.get(groupIndex);
                        if (group != null && group.slidetype == 43) {
                            sendServiceUpdate(null, groupIndex, false);
                            slots.remove(slot);
                            break;
                        }
                        slot.responded = true;
                        if (group != null && (group.slidetype == 42 || group.slidetype == 62)) {
                            tryFinishFeedSlot(groupIndex);
                            break;
                        }
                        tryFinishSlot(groupIndex);
                    } else {
                        sendServiceUpdate(null, groupIndex, false);
                    }
                    break;
                }
                case MSG_ARTICLES_LOADED:
                {
                    List<ArticleBasicVo> vos = (List<ArticleBasicVo>) msg.obj;
                    int groupIndex = msg.arg1;
                    ViewSlot slot = findSlot(groupIndex);
                    if (slot != null) {
                        if (vos != null && vos.size() > 0) {
                            // Only the first article is shown on a notification card, and an empty
                            // list leaves the article unset.
                            slot.notificationItem.article = vos.get(0);
                        }
                        slot.articlesLoaded = true;
                        tryFinishSlot(groupIndex);
                    } else {
                        // A null list means the fetch failed; an empty list still produces a
                        // notification card with no articles.
                        if (vos == null) {
                            sendServiceUpdate(null, groupIndex, false);
                        } else {
                            NotificationViewHolder.NotificationServiceData data = new NotificationViewHolder.NotificationServiceData();
                            data.articles = vos;
                            sendServiceUpdate(data, groupIndex, true);
                        }
                    }
                    break;
                }
                case MSG_VOICE_LOADED:
                case MSG_CHANNEL_LOADED:
                {
                    // The payload is the ActiveViewState built in dispatchGroup, now holding the
                    // loaded channels.
                    sendServiceUpdate((ServiceViewRecycler.ServiceStyled) msg.obj, msg.arg1, true);

                    break;
                }
                case MSG_VOICE_FAILED:
                case MSG_CHANNEL_FAILED:
                    if (msg.what == MSG_VOICE_FAILED) {
                        Log.e("Voice","");
                    } else {
                        Log.e("Voice","");
                    }
                    sendServiceUpdate(null, msg.arg1, false);
                    break;
                case MSG_UGC_RANK_LOADED:
                    sendServiceUpdate((ServiceViewRecycler.ServiceStyled) msg.obj, msg.arg1, true);
                    break;
                case MSG_UGC_RANK_FAILED:
                    Log.e("Voice","");
                    sendServiceUpdate(null, msg.arg1, false);
                    break;
                case MSG_UGC_LIST_LOADED:
                    sendServiceUpdate((ServiceViewRecycler.ServiceStyled) msg.obj, msg.arg1, true);
                    break;
                case MSG_UGC_LIST_FAILED:
                    Log.e("Voice", "");
                    sendServiceUpdate(null, msg.arg1, false);
                    break;
                case MSG_NEW_WEATHER_LOADED:
                {
                    int groupIndex = msg.arg1;
                    ViewSlot slot = findSlot(groupIndex);
                    if (slot != null) {
                        // Slot cards take the same mapping as the older weather message. Only
                        // cards without a slot use applyNewWeather and WeatherServiceData.
                        applyWeather(slot.notificationItem, msg.obj.toString());
                        slot.responded = true;
                        tryFinishSlot(groupIndex);
                    } else {
                        WeatherServiceViewHolder.WeatherServiceData item = new WeatherServiceViewHolder.WeatherServiceData();
                        QueryServiceGroupResponse.GroupResponse group = groups.get(groupIndex);
                        List<QueryServiceGroupResponse.GroupResponse> services = group.contents;
                        // The view style is taken from slidetype here, and the last sub-content
                        // becomes the service info.
                        item.viewStyle = group.slidetype;

                        if (services != null && services.size() > 0) {
                            item.serviceInfo = services.get(services.size() - 1);
                        } else {
                            item.serviceInfo = null;
                        }
                        applyNewWeather(item, msg.obj.toString());
                        sendServiceUpdate(item, groupIndex, true);
                    }
                    break;
                }
                case MSG_TRAFFIC_LOADED:
                {
                    String limitStr = (String) msg.obj;
                    int groupIndex = msg.arg1;
                    ViewSlot slot = findSlot(groupIndex);
                    if (slot != null) {
                        // A non-empty body is parsed, and the slot counts as answered even if
                        // parsing gives nothing; the traffic data then keeps its default items.
                        if (!TextUtils.isEmpty(limitStr)) {
                            List<TrafficLimitResponse> items = parseTrafficLimits(limitStr);
                            if (items != null && items.size() > 0) {
                                slot.trafficData.trafficItems = items;
                            }

                            slot.trafficLoaded = true;
                            tryFinishFeedSlot(groupIndex);

                        } else {
                            // Fall back to the cached traffic limits
                            String cacheStr = cacheStore.getValue();
                            List<TrafficLimitResponse> items = null;
                            if (!TextUtils.isEmpty(cacheStr)) {
                                items = parseTrafficLimits(cacheStr);
                            }
                            if (items != null && items.size() > 0) {
                                slot.trafficData.trafficItems = items;
                                slot.trafficLoaded = true;
                                tryFinishFeedSlot(groupIndex);
                            } else {
                                sendServiceUpdate(null, groupIndex, false);
                            }
                        }
                    } else {
                        sendServiceUpdate(null, groupIndex, false);
                    }
                    break;
                }
                case MSG_TRAFFIC_FAILED:
                {
                    int groupIndex = msg.arg1;
                    ViewSlot slot = findSlot(groupIndex);
                    if (slot != null) {
                        // Same cache fallback as an empty successful reply. The cache is read only
                        // here and never written in this class.
                        String cacheStr = cacheStore.getValue();
                        List<TrafficLimitResponse> items = null;
                        if (!TextUtils.isEmpty(cacheStr)) {
                            items = parseTrafficLimits(cacheStr);
                        }
                        if (items != null && items.size() > 0) {
                            slot.trafficData.trafficItems = items;
                            slot.trafficLoaded = true;
                            tryFinishFeedSlot(groupIndex);
                        } else {
                            sendServiceUpdate(null, groupIndex, false);
                        }
                    } else {
                        sendServiceUpdate(null, groupIndex, false);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Posts the notification card only after both the weather response and the article result have
     * arrived, in either order, then removes the slot.
     */
    private void tryFinishSlot(int groupIndex) {
        ViewSlot slot = findSlot(groupIndex);
        if (slot.responded && slot.articlesLoaded) {
            sendServiceUpdate(slot.notificationItem, groupIndex, true);
            slots.remove(slot);
        }
    }

    /**
     * Posts the weather-and-traffic card only after both answers have arrived, then resets the
     * flags and removes the slot.
     */
    private void tryFinishFeedSlot(int groupIndex) {
        ViewSlot slot = findSlot(groupIndex);
        if (slot.responded && slot.trafficLoaded) {
            sendServiceUpdate(slot.trafficData, groupIndex, true);
            slot.responded = false;
            slot.trafficLoaded = false;
            slots.remove(slot);
        }
    }

    /**
     * Loads weather for the given city, or for the selected city when cityCode is empty. When the
     * network is unavailable it posts the failure at once, so waiting slots still finish. A null
     * app context is treated as online.
     */
    public void loadRemoteGroup(final int index, String cityCode) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        AppContext appContext = (AppContext) activity.getApplicationContext();
        if (appContext == null || appContext.getNetworkAvailable()) {
            String code = TextUtils.isEmpty(cityCode) ? PrefsUtil.getString(activity, "selected_city_code") : cityCode;
            PublicServiceProxy.getInstance(activity).queryWeather(code, new PublicServiceProxy.ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    handler.obtainMessage(MSG_WEATHER_LOADED, index, 0, result).sendToTarget();
                }

                @Override
                public void onFailed(String errorMsg) {
                    handler.obtainMessage(MSG_WEATHER_FAILED, index, 0, null).sendToTarget();
                }
            });
        } else {
            handler.obtainMessage(MSG_WEATHER_FAILED, index, 0, null).sendToTarget();
        }
    }

    /**
     * Same weather query as loadRemoteGroup but always for the selected city, reported with the
     * NEW_WEATHER codes.
     */
    public void loadRecommendList(final int index) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        AppContext appContext = (AppContext) activity.getApplicationContext();
        if (appContext == null || appContext.getNetworkAvailable()) {
            String cityCode = PrefsUtil.getString(activity, "selected_city_code");
            PublicServiceProxy.getInstance(activity).queryWeather(cityCode, new PublicServiceProxy.ResultListener() {
                @Override
                public void onSuccess(Object result) {
                    handler.obtainMessage(MSG_NEW_WEATHER_LOADED, index, 0, result).sendToTarget();
                }

                @Override
                public void onFailed(String errorMsg) {
                    handler.obtainMessage(MSG_NEW_WEATHER_FAILED, index, 0, null).sendToTarget();
                }
            });
        } else {
            handler.obtainMessage(MSG_NEW_WEATHER_FAILED, index, 0, null).sendToTarget();
        }
    }

    /**
     * Requests the city service data with the stored access ticket. The raw body is passed on for
     * the handler to parse as traffic limits.
     */
    public void loadTrafficLimit(final int index) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        AppContext appContext = (AppContext) activity.getApplicationContext();
        if (appContext == null || appContext.getNetworkAvailable()) {
            String cityCode = PrefsUtil.getString(activity, "selected_city_code");
            String ticket = PrefsUtil.getString(activity, "current_access_ticket");
            ServiceProxy.getInstance(activity).loadCityServices(ticket, cityCode, new ServiceProxy.ResultListener() {
                @Override
                public void onSuccess(String body) {
                    handler.obtainMessage(MSG_TRAFFIC_LOADED, index, 0, body).sendToTarget();
                }

                @Override
                public void onError(int code) {
                    handler.obtainMessage(MSG_TRAFFIC_FAILED, index, 0, null).sendToTarget();
                }
            });
        } else {
            handler.obtainMessage(MSG_TRAFFIC_FAILED, index, 0, null).sendToTarget();
        }
    }

    /**
     * Every outcome posts MSG_ARTICLES_LOADED. Success needs code 200 and rtnCode "000000"; any
     * other result, or a parse error, posts a null list, which the handler treats as a failure.
     */
    private void loadArticles(final int index) {
        String cityCode = PrefsUtil.getString(fragment.getActivity(), "selected_city_code");
        agent.fetchTopArticles(new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int code, JSONObject object) {
                if (code == 200 && object != null) {
                    if (object.optJSONObject("head").optString("rtnCode").equals("000000")) {
                        String body = object.optString("body");
                        try {
                            List<ArticleBasicVo> articles = gson.fromJson(body,
                                    new TypeToken<List<ArticleBasicVo>>() { }.getType());
                            if (articles != null) {
                                sendResult(MSG_ARTICLES_LOADED, articles, index);
                            } else {
                                sendResult(MSG_ARTICLES_LOADED, null, index);
                            }
                        } catch (Exception e) {
                            sendResult(MSG_ARTICLES_LOADED, null, index);
                            e.printStackTrace();
                        }
                    } else {
                        sendResult(MSG_ARTICLES_LOADED, null, index);
                    }
                } else {
                    sendResult(MSG_ARTICLES_LOADED, null, index);
                }
            }
        }, "", "0", "0", "4", cityCode, "0");
    }

    /**
     * Parse problems are swallowed and post LOADED with a null payload, which the handler turns
     * into an empty index like a failure.
     */
    private void loadRanking(final QueryServiceGroupResponse.GroupResponse group, final int index) {
        ServiceProxy.getInstance(fragment.getActivity()).getUgcRankList("1", "3", new ServiceProxy.ResultListener() {
            @Override
            public void onSuccess(String result) {
                UgcRankServiceView.UgcRankData data = null;
                if (result != null) {
                    try {
                        String body = new JSONObject(result).optString("body");
                        List<UGCRankResponse> list = gson.fromJson(body,
                                new TypeToken<List<UGCRankResponse>>() { }.getType());
                        if (list != null) {
                            data = new UgcRankServiceView.UgcRankData();
                            data.items = list;
                            data.group = group;
                        }
                    } catch (Exception e) {
                    }
                }
                handler.obtainMessage(MSG_UGC_RANK_LOADED, index, 0, data).sendToTarget();
            }

            @Override
            public void onError(int code) {
                handler.obtainMessage(MSG_UGC_RANK_FAILED, index, 0, null).sendToTarget();
            }
        });
    }

    /**
     * Same result handling as loadRanking: a parse problem posts LOADED with null data.
     */
    private void loadUgcList(final QueryServiceGroupResponse.GroupResponse group, final int index) {
        ServiceProxy.getInstance(fragment.getActivity()).getUgcList("1", "20", "0", new ServiceProxy.ResultListener() {
            @Override
            public void onSuccess(String result) {
                UgcGridServiceView.UgcGridData data = null;
                if (result != null) {
                    try {
                        String body = new JSONObject(result).optString("body");
                        List<UGCListResponse> list = gson.fromJson(body,
                                new TypeToken<List<UGCListResponse>>() { }.getType());
                        if (list != null) {
                            data = new UgcGridServiceView.UgcGridData();
                            data.items = list;
                            data.group = group;
                        }
                    } catch (Exception e) {
                    }
                }
                handler.obtainMessage(MSG_UGC_LIST_LOADED, index, 0, data).sendToTarget();
            }

            @Override
            public void onError(int code) {
                handler.obtainMessage(MSG_UGC_LIST_FAILED, index, 0, null).sendToTarget();
            }
        });
    }

    /**
     * Maps the weather JSON onto the compact weather fields and stores the current weather in
     * preferences with a timestamp. Several fields carry other values than their names say, for
     * example air quality in date and the vehicle limit in cityName. An exception part-way through
     * leaves data only partly filled.
     */
    private void applyWeather(WeatherCompactModule.WeatherData data, String dataText) {
        try {
            JSONObject dataObject = new JSONObject(dataText);
            String weather = dataObject.optString("weather");
            String temperature = dataObject.optString("temperature");
            String weatherIcon = dataObject.optString("weatherIocn");
            String limit = dataObject.optString("vehicleLimit");

            JSONObject today = dataObject.optJSONObject("weatherToday");
            String weatherNow = today.optString("weather");
            String temperatureHigh = today.optString("temperatureHigh");
            String temperatureLow = today.optString("temperatureLow");
            String wind = today.optString("windDerection");
            String windScale = today.optString("windScale");
            String airIndex = today.optString("airIndex");

            // Example: a weather of "Sunny" gives "Sunny " followed by the range text from
            // getRangeTemperature for today's high and low.
            String summary = weatherNow + " " + WeatherFragment.getRangeTemperature(temperatureHigh, temperatureLow);
            String windText = wind + " " + windScale;
            String quality = WeatherFragment.getAirClass(airIndex);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_WEATHER", weather);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_TEMPERATURE", temperature);
            // The icon preference holds the weather name instead of the icon key when
            // USE_WEATHER_NAME is set.
            PrefsUtil.put(fragment.getActivity(), "CURRENT_WEATHER_ICON", MyHomePageFragment.USE_WEATHER_NAME ? weather : weatherIcon);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_VEHICLE_LIMIT", limit);
            String dateTime = DateUtils.getCurrentDateTime();
            PrefsUtil.put(fragment.getActivity(), "_WEATHER_DATA_TIME_", dateTime);

            data.description = summary;
            data.detail = windText;
            data.date = quality;
            data.weekday = airIndex;
            data.temperature = temperature;
            data.cityName = limit;
            data.dayIcon = weather;
            data.nightIcon = weatherIcon;
        } catch (Exception ex) {
        }
    }

    /**
     * Used for slidetype 42 and 62 slots. It writes no preferences, and the description is only
     * the range from getHoritRangeTemperature, without today's weather word.
     */
    private void applyWeatherForecast(WeatherCompactModule.WeatherData data, String dataText) {
        try {
            JSONObject dataObject = new JSONObject(dataText);
            String weather = dataObject.optString("weather");
            String temperature = dataObject.optString("temperature");
            String weatherIcon = dataObject.optString("weatherIocn");
            String limit = dataObject.optString("vehicleLimit");

            JSONObject today = dataObject.optJSONObject("weatherToday");
            today.optString("weather");
            String temperatureHigh = today.optString("temperatureHigh");
            String temperatureLow = today.optString("temperatureLow");
            String wind = today.optString("windDerection");
            String windScale = today.optString("windScale");
            String airIndex = today.optString("airIndex");

            String range = WeatherFragment.getHoritRangeTemperature(temperatureHigh, temperatureLow);
            String windText = wind + " " + windScale;
            String quality = WeatherFragment.getAirClass(airIndex);

            data.description = range;
            data.detail = windText;
            data.date = quality;
            data.weekday = airIndex;
            data.temperature = temperature;
            data.cityName = limit;
            data.dayIcon = weather;
            data.nightIcon = weatherIcon;

        } catch (Exception ex) {
        }
    }

    /**
     * Same mapping as applyWeatherForecast, applied to the slidetype-43 header data.
     */
    private void applyWeatherForecastAlt(WeatherCompactModule.WeatherData data, String dataText) {
        try {
            JSONObject dataObject = new JSONObject(dataText);
            String weather = dataObject.optString("weather");
            String temperature = dataObject.optString("temperature");
            String weatherIcon = dataObject.optString("weatherIocn");
            String limit = dataObject.optString("vehicleLimit");

            JSONObject today = dataObject.optJSONObject("weatherToday");
            today.optString("weather");
            String temperatureHigh = today.optString("temperatureHigh");
            String temperatureLow = today.optString("temperatureLow");
            String wind = today.optString("windDerection");
            String windScale = today.optString("windScale");
            String airIndex = today.optString("airIndex");

            String range = WeatherFragment.getHoritRangeTemperature(temperatureHigh, temperatureLow);
            String windText = wind + " " + windScale;
            String quality = WeatherFragment.getAirClass(airIndex);

            data.description = range;
            data.detail = windText;
            data.date = quality;
            data.weekday = airIndex;
            data.temperature = temperature;
            data.cityName = limit;
            data.dayIcon = weather;
            data.nightIcon = weatherIcon;

        } catch (Exception ex) {
        }
    }

    /**
     * Like applyWeather but fills WeatherServiceData and uses the New variants for the range and
     * air-class text. It writes the same preference keys.
     */
    private void applyNewWeather(WeatherServiceViewHolder.WeatherServiceData data, String dataText) {
        try {
            JSONObject dataObject = new JSONObject(dataText);
            String weather = dataObject.optString("weather");
            String temperature = dataObject.optString("temperature");
            String weatherIcon = dataObject.optString("weatherIocn");
            String limit = dataObject.optString("vehicleLimit");

            JSONObject today = dataObject.optJSONObject("weatherToday");
            String weatherNow = today.optString("weather");
            String temperatureHigh = today.optString("temperatureHigh");
            String temperatureLow = today.optString("temperatureLow");
            String wind = today.optString("windDerection");
            String windScale = today.optString("windScale");
            String airIndex = today.optString("airIndex");

            String summary = weatherNow + " " + WeatherFragment.getNewRangeTemperature(temperatureHigh, temperatureLow);
            String windText = wind + " " + windScale;
            String quality = WeatherFragment.getNewAirClass(airIndex);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_WEATHER", weather);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_TEMPERATURE", temperature);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_WEATHER_ICON", MyHomePageFragment.USE_WEATHER_NAME ? weather : weatherIcon);
            PrefsUtil.put(fragment.getActivity(), "CURRENT_VEHICLE_LIMIT", limit);
            String dateTime = DateUtils.getCurrentDateTime();
            PrefsUtil.put(fragment.getActivity(), "_WEATHER_DATA_TIME_", dateTime);

            data.updateTime = summary;
            data.remark = windText;
            data.tip = quality;
            data.subtitle = airIndex;
            data.temperature = temperature;
            data.location = limit;
            data.weatherName = weather;
            data.weatherIconName = weatherIcon;
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a raw result code with the group index in arg1, so the Handler can process it.
     */
    private void sendResult(int what, Object obj, int groupIndex) {
        handler.obtainMessage(what, groupIndex, 0, obj).sendToTarget();
    }

    /**
     * Every result path ends here, so the handler can count the index. A null item leaves the
     * index without a view.
     */
    void sendServiceUpdate(ServiceViewRecycler.ServiceStyled item, int groupIndex, boolean success) {
        handler.obtainMessage(MSG_SERVICE_LOADED, groupIndex, 0, item).sendToTarget();
    }

    /**
     * Posts MSG_SERVICE_FINISHED for the index. The handler counts each index once through
     * loadedFlags.
     */
    void markLoaded(int index) {
        handler.obtainMessage(MSG_SERVICE_FINISHED, index, 0, null).sendToTarget();
    }

    /**
     * Returns the tagged items of the current views in display order, skipping empty indexes.
     */
    public List<ServiceViewRecycler.ServiceStyled> getCurrentItems() {
        if (serviceViews == null || serviceViews.length == 0) {
            return Collections.emptyList();
        }

        List<ServiceViewRecycler.ServiceStyled> list = new ArrayList<ServiceViewRecycler.ServiceStyled>(serviceViews.length);
        for (View view : serviceViews) {
            if (view != null) {
                list.add((ServiceViewRecycler.ServiceStyled) view.getTag());
            }
        }
        return list;
    }

    /**
     * Forwards the result to every current card; cards from earlier rounds that were not reused do
     * not receive it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (services == null || services.length == 0) return;

        for (ServiceView serviceView : services) {
            if (serviceView != null) {
                serviceView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onPause() {
        if (services == null || services.length == 0) return;
        for (ServiceView serviceView : services) {
            if (serviceView != null) {
                serviceView.onPause();
            }
        }
    }

    public void onResume() {
        if (services == null || services.length == 0) return;
        for (ServiceView serviceView : services) {
            if (serviceView != null) {
                serviceView.onResume();
            }
        }
    }

    /**
     * Join state for one group that waits on two requests. Which data field is used depends on the
     * style that created the slot.
     */
    private static final class ViewSlot {
        int index;
        private boolean responded;
        private boolean articlesLoaded;
        private boolean trafficLoaded;

        private NotificationCard.NotificationItem notificationItem;
        private WeatherTrafficServiceView.WeatherTrafficData trafficData;
        private WeatherHeaderItem.WeatherData weatherData;
    }

    /**
     * One slidetype-3 group waiting for pay details. contentIds is sorted for binary search.
     */
    private static final class GroupBatch {
        int index;
        String[] contentIds;
        QueryServiceGroupResponse.GroupResponse group;
    }

    /**
     * The special group gets income and expenditure, left at their defaults when there is no
     * response. For each batch, a missing response, an empty result list or missing sub-contents
     * posts the group unchanged. Otherwise payInfo and contents are rebuilt in sorted id order.
     * Example: ids ["a","c"] with contents [c, a] become contents [a, c], with payInfo aligned to
     * them.
     */
    private void applyPayDetails(PayDetailListResponse response) {
        if (specialIndex != -1) {
            IncomeExpenseView.IncomeExpenseData item = new IncomeExpenseView.IncomeExpenseData();
            if (response != null) {
                item.incoming = response.income;
                item.expenditure = response.expenditure;
            }
            sendServiceUpdate(item, specialIndex, true);
        }

        for (GroupBatch batch : batches) {
            if (response == null || response.resultList == null || response.resultList.isEmpty() || batch.group.contents == null) {
                sendServiceUpdate(batch.group, batch.index, false);
            } else {
                List<PayDetailListResponse.PayServiceModel> servicesData = new ArrayList<PayDetailListResponse.PayServiceModel>(batch.contentIds.length);
                List<QueryServiceGroupResponse.GroupResponse> newGroups = new ArrayList<QueryServiceGroupResponse.GroupResponse>(batch.contentIds.length);

                for (int i = 0; i < batch.contentIds.length; i++) {
                    // Each position starts as null, so an id with no matching sub-content keeps an
                    // empty entry.
                    servicesData.add(null);  // Add empty view by default
                    newGroups.add(null);
                }

                for (QueryServiceGroupResponse.GroupResponse model : batch.group.contents) {
                    int index = Arrays.binarySearch(batch.contentIds, model.contentId);
                    if (index >= 0) {
                        servicesData.set(index, findPayService(response.resultList, model.contentId));
                        newGroups.set(index, model);
                    }
                }

                batch.group.payInfo = servicesData;
                batch.group.contents = newGroups;

                sendServiceUpdate(batch.group, batch.index, true);
            }
        }
    }

    /**
     * Finds the first model whose serviced field equals the id and nulls it in the shared list.
     * Two sub-contents with the same id therefore get two separate models, the second one null if
     * only one exists.
     */
    private static PayDetailListResponse.PayServiceModel findPayService(List<PayDetailListResponse.PayServiceModel> models, String serviceId) {
        int len = models.size();
        for (int i = 0; i < len; i++) {
            PayDetailListResponse.PayServiceModel model = models.get(i);
            if (model != null && model.serviced.equals(serviceId)) {
                models.set(i, null);  // avoid multiple used
                return model;
            }
        }
        return null;
    }

    /**
     * Without an active user, applyPayDetails(null) runs at once so the special and batch groups
     * still report. Otherwise the login step's string is passed to the pay detail request.
     */
    private void loadPayDetails(final String serviceIds) {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;

        UserModel user = AccountsDbAdapter.getInstance(activity).getActiveProfile();
        if (user == null) {
            applyPayDetails(null);
            return;
        }
        AccessTicketProxy.ensureLoggedIn(activity, new AccessTicketProxy.TicketListener() {
            @Override
            public void onSuccess2(String ssxx) {
                String cityCode = PrefsUtil.getString(fragment.getActivity(), "selected_city_code");
                PayProxy.getInstance(fragment.getActivity()).getPayDetailList(serviceIds, cityCode, ssxx,
                        new BaseProxy.ObjectCallback<PayDetailListResponse>() {
                    @Override
                    public void onSuccess(PayDetailListResponse response) {
                        applyPayDetails(response);
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        applyPayDetails(null);
                    }
                });
            }
        });
    }

    /**
     * On success the group's name and icon are copied onto the response so the card can show them;
     * a failure posts an empty item.
     */
    private void loadShopping(final int index, final String groupName, final String groupIcon, final String contentDesc, final String slidetypeCode) {
        String cityCode = PrefsUtil.getString(fragment.getActivity(), "selected_city_code");
        PublicServiceProxy.getInstance(fragment.getActivity()).getShoppingList(cityCode,slidetypeCode,
                new BaseProxy.ObjectCallback<ShoppingResponse>() {
            @Override
            public void onSuccess(ShoppingResponse response) {
                response.groupname = groupName;
                response.groupicon = groupIcon;
                sendServiceUpdate(response, index, true);
            }

            @Override
            public void onFailed(String code, String errorMsg) {
                sendServiceUpdate(null, index, false);
            }
        });
    }

    /**
     * Calls onDestroy on the current round's cards only; pooled cards from earlier rounds are left
     * alone.
     */
    public void releaseServices() {
        if (services != null) {
            for (ServiceView view : services) {
                if (view != null) view.onDestroy();
            }
        }
    }

    /**
     * Calls onBackPressed on every current MyselfServiceView card, and on no other card type.
     */
    public void refreshMapServices() {
        if (services != null) {
            for (ServiceView view : services) {
                if (view != null && view instanceof MyselfServiceView) {
                   ((MyselfServiceView) view).onBackPressed();
                }
            }
        }
    }

}
