/*
 * Shows the user's point balance, a list of point task types and a paged point history, with a
 * radio group switching between the two lists. onCreateView resets paging state, builds the views
 * in initView, then calls loadData, which gets a login ticket from AccessTicketProxy and sends
 * three PointProxy requests. Each callback parses JSON with Gson and posts the result to mHandler,
 * and handleMessage is where the views and adapters are updated. Later history pages load when the
 * detail list hits its bottom; hasDetailTask and hasMoreData gate that, and page_index advances
 * only after a non-empty page arrives.
 */
package com.zalneno.smw.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalneno.smw.model.PointDetailModel;
import com.zalneno.smw.model.PointDetailResponse;
import com.zalneno.smw.model.PointTypeResponse;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.BaseProxy;
import com.zalneno.smw.proxy.PointProxy;
import com.zalneno.smw.ui.activity.PointActivity;
import com.zalneno.smw.ui.adapter.PointDetailAdapter;
import com.zalneno.smw.ui.adapter.PointTaskAdapter;
import com.zalneno.smw.ui.widget.StickyLayout;
import com.zalneno.smw.ui.widget.StrengthenListView;
import com.zalneno.smw.ui.widget.TopBarHolder;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.ResourceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户积分管理
 */
@SuppressWarnings("deprecation")
public class PointFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message codes for mHandler; each response callback posts one of these with its parsed
     * payload in msg.obj.
     */
    private static final int MSG_USER_POINT = 1;
    private static final int MSG_POINT_TASK = 2;
    private static final int MSG_POINT_DETAIL = 3;
    private static final int MSG_REFRESH_COMPLETED = 4;

    TopBarHolder titleView;
    RadioGroup contentRadioGroup;
    TextView tv_my_point;
    ListView point_task_list;
    StrengthenListView point_detail_list;

    PointTaskAdapter taskAdapter;
    PointDetailAdapter detailAdapter;
    /**
     * History rows gathered across all loaded pages; contains() relies on PointDetailModel.equals,
     * so rows equal to one already held are skipped.
     */
    final List<PointDetailModel> detailModels = new ArrayList<PointDetailModel>();

    /**
     * Next history page to request, starting at 1; it is raised only in MSG_POINT_DETAIL after a
     * non-empty page.
     */
    int page_index = 1;
    final int page_size = 20;
    /**
     * hasDetailTask is true while a history request is in flight, and hasMoreData turns false
     * after a short page; onLoadMore checks both before it asks for another page.
     */
    boolean hasDetailTask;
    boolean hasMoreData;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_POINT: {
                    CharSequence userPoint = (CharSequence) msg.obj;
                    tv_my_point.setText(userPoint);
                }
                break;
                case MSG_POINT_TASK: {
                    List pointTypes = (List) msg.obj;
                    taskAdapter.setPointTypes(pointTypes);
                    taskAdapter.notifyDataSetChanged();
                }
                break;
                case MSG_POINT_DETAIL: {
                    // Unchecked cast of the parsed history list, which can be null or empty when
                    // the response holds no rows.
                    List<PointDetailModel> pointDetails = (List<PointDetailModel>) msg.obj;
                    if (pointDetails != null && !pointDetails.isEmpty()) {
                        int newAdded = 0;
                        for (PointDetailModel detail : pointDetails) {
                            // Dedupes against rows already shown: a page of 20 that repeats 5
                            // known rows adds 15, and the adapter is refreshed only if at least
                            // one was added.
                            if (!detailModels.contains(detail)) {
                                detailModels.add(detail);
                                newAdded++;
                            }
                        }
                        if (newAdded > 0) {
                            detailAdapter.setPointDetails(detailModels);
                            detailAdapter.notifyDataSetChanged();
                        }
                        // Advances even when every row was a duplicate, so the next request moves
                        // on instead of fetching the same page again.
                        page_index++;

                        // 如果返回的数据小于每页数据大小，说明已经没有更多数据
                        if (pointDetails.size() < page_size) {
                            hasMoreData = false;
                        }
                    } else if (page_index > 0 && detailAdapter != null && detailAdapter.getCount() > 0) {
                        DialogUtil.showToast(mContext, "没有更多数据了");
                    }
                    // Cleared whatever the outcome, which lets the next onLoadMore send a request.
                    hasDetailTask = false;
                }
                break;
                case MSG_REFRESH_COMPLETED: {
                    // Ends the detail list's bottom-loading state; every onLoadMore path posts
                    // this so the spinner never stays on.
                    point_detail_list.onLoadMoreComplete();

                    int i = 0;
                    for (PointDetailModel model : detailModels) {
                        Log.i("Point" + i++, model.points_name);
                    }
                }
                break;
            }
        }
    };

    final Gson gson = new Gson();

    @Override
    protected void setListener() {

    }

    @Override
    protected void findView() {

    }

    @Override
    public String getUmsAgentPageName() {
        return null;
    }

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Resets paging and clears the collected rows so a rebuilt view starts again from page 1
        // with an empty history.
        hasDetailTask = false;
        hasMoreData = true;
        page_index = 1;
        detailModels.clear();
        root = inflater.inflate(
                ResourceHelper.getInstance(mContext).getLayoutId("point_main"), container, false);
        initView(root);
        loadData();
        return root;
    }

    /**
     * Looks views up under root, so root must be assigned before initView runs.
     */
    final View findViewById(int resId) {
        return root.findViewById(resId);
    }

    void initView(View root) {
        titleView = new TopBarHolder(root);
        if (TextUtils.isEmpty(titleName)) {
            titleName = "我的积分";
        }
        titleView.setTitle(titleName);
        titleView.setLeftBackground(ResourceHelper.getInstance(mContext).getDrawableId("btn_back"));
        titleView.setLeftText("");
        titleView.setLeftClickListener(this);
        // The right button is hidden, yet it still gets the instruction icon as its background
        // below.
        titleView.getRightButton().setVisibility(View.INVISIBLE);
        // 添加右侧图标
        titleView.setRightBackground(ResourceHelper.getInstance(mContext).getDrawableId("icon_point_instruction"));
        titleView.setDriverBarVisibility(View.VISIBLE);


        contentRadioGroup = (RadioGroup) findViewById(ResourceHelper.getInstance(mContext).getViewId("point_radio_group"));

        final int taskRadioId = ResourceHelper.getInstance(mContext).getViewId("rb_point_task");
        final int detailRadioId = ResourceHelper.getInstance(mContext).getViewId("rb_point_detail");
        final RadioButton taskButton = (RadioButton) findViewById(taskRadioId);
        final RadioButton detailButton = (RadioButton) findViewById(detailRadioId);

        tv_my_point = (TextView) findViewById(ResourceHelper.getInstance(mContext).getViewId("tv_my_score"));
        point_task_list = (ListView) findViewById(ResourceHelper.getInstance(mContext).getViewId("point_task_list"));
        point_detail_list = (StrengthenListView) findViewById(ResourceHelper.getInstance(mContext).getViewId("point_detail_list"));

        taskAdapter = new PointTaskAdapter(this);
        detailAdapter = new PointDetailAdapter(this.mContext);
        point_task_list.setAdapter(taskAdapter);
        point_detail_list.setAdapter(detailAdapter);
        point_detail_list.setonRefreshBottomListener(new StrengthenListView.OnRefreshBottomListener() {
            @Override
            public void onLoadMore() {
                // When a request is already running or no pages remain, only the completion
                // message is sent, so the list leaves its loading state without a new request.
                if (hasDetailTask || !hasMoreData) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
                    return;
                }
                AccessTicketProxy.ensureLoggedIn(mContext, new AccessTicketProxy.TicketListener() {

                    @Override
                    public void onSuccess2(String ticket) {
                        String cityId = PrefsUtil.getString(mContext, "selected_city_code");
                        // Set before the request goes out, so a second bottom-scroll during the
                        // call is turned away.
                        hasDetailTask = true;
                        // Asks for page page_index with size 20, matching page_size, which the
                        // short-page test in MSG_POINT_DETAIL compares against.
                        PointProxy.getInstance(mContext).getPointPage(cityId, ticket, page_index, 20,
                                new BaseProxy.StringCallback() {
                                    @Override
                                    public void onSuccess(String content) {
                                        PointDetailResponse response = gson.fromJson(content, PointDetailResponse.class);
                                        // Both messages go to the same handler in this order, so
                                        // rows are merged before the list is told loading has
                                        // finished.
                                        mHandler.obtainMessage(MSG_POINT_DETAIL, response.getPointsLogInfos()).sendToTarget();
                                        mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
                                    }

                                    @Override
                                    public void onFailed(String code, String error) {
                                        // page_index is left unchanged on failure, so the next
                                        // bottom-scroll retries the same page.
                                        hasDetailTask = false;
                                        mHandler.sendEmptyMessage(MSG_REFRESH_COMPLETED);
                                    }
                                });
                    }

                    @Override
                    public void onStart() {
                        // The onStart callback from the login check closes the screen through
                        // finish.
                        finish();
                    }
                });

            }
        });

        final int taskIcon = ResourceHelper.getInstance(mContext).getDrawableId("icon_point_task");
        final int taskIconWhite = ResourceHelper.getInstance(mContext).getDrawableId("icon_point_task_white");
        final int detailIcon = ResourceHelper.getInstance(mContext).getDrawableId("icon_point_detail");
        final int detailIconWhite = ResourceHelper.getInstance(mContext).getDrawableId("icon_point_detail_white");

        // Switching tabs shows one list and hides the other, and swaps the text color and icon so
        // the checked tab uses white and the unchecked one the opaque color value.
        contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup root, int checkId) {
                if (taskRadioId == checkId) {
                    point_task_list.setVisibility(View.VISIBLE);
                    point_detail_list.setVisibility(View.GONE);
                    taskButton.setTextColor(Color.WHITE);
                    taskButton.setCompoundDrawablesWithIntrinsicBounds(taskIconWhite, 0, 0, 0);
                    detailButton.setTextColor(0xFF1EB6B7);
                    detailButton.setCompoundDrawablesWithIntrinsicBounds(detailIcon, 0, 0, 0);
                } else {
                    point_task_list.setVisibility(View.GONE);
                    point_detail_list.setVisibility(View.VISIBLE);
                    taskButton.setTextColor(0xFF1EB6B7);
                    taskButton.setCompoundDrawablesWithIntrinsicBounds(taskIcon, 0, 0, 0);
                    detailButton.setTextColor(Color.WHITE);
                    detailButton.setCompoundDrawablesWithIntrinsicBounds(detailIconWhite, 0, 0, 0);
                }
            }
        });

        StickyLayout mStickyLayout = (StickyLayout) root.findViewById(ResourceHelper.getInstance(mContext).getViewId("sticky_layout"));
        mStickyLayout.setOnGiveUpTouchEventListener(new StickyLayout.OnGiveUpTouchEventListener() {
            @Override
            public boolean onGiveUpTouchEvent(MotionEvent event) {
                ListView currentList;
                if (point_detail_list.getVisibility() == View.VISIBLE) {
                    currentList = point_detail_list;
                } else {
                    currentList = point_task_list;
                }
                // 如果当前列表已经滚动到顶部，则返回true
                if (currentList.getFirstVisiblePosition() == 0 && currentList.getChildCount() > 0) {
                    View firstChild = currentList.getChildAt(0);
                    if (firstChild != null && firstChild.getTop() >= 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * After the ticket arrives, the balance, task-type and first history requests are all sent at
     * once, and the code imposes no order on their replies.
     */
    public void loadData() {
        AccessTicketProxy.ensureLoggedIn(mContext, new AccessTicketProxy.TicketListener() {
            @Override
            public void onSuccess2(String ticket) {
                String cityId = PrefsUtil.getString(mContext, "selected_city_code");

                PointProxy.getInstance(mContext).getUserPoints(cityId, ticket, new PointProxy.PointCallback() {

                    @Override
                    public void onSuccess(String pointNumber) {
                        mHandler.obtainMessage(MSG_USER_POINT, pointNumber).sendToTarget();
                    }

                    // Errors are ignored here, so the balance text keeps its previous value.
                    @Override
                    public void onError(String code, String message) {
                    }
                });


                PointProxy.getInstance(mContext).getPointList(cityId, ticket, new BaseProxy.StringCallback() {
                    @Override
                    public void onSuccess(String content) {
                        PointTypeResponse ptResponse = gson.fromJson(content, PointTypeResponse.class);
                        mHandler.obtainMessage(MSG_POINT_TASK, ptResponse.getPointsTypes()).sendToTarget();
                    }

                    @Override
                    public void onFailed(String code, String error) {
                    }
                });

                // 加载详情列表
                hasDetailTask = true;
                // The first history page is fetched with page_size; unlike the onLoadMore path, no
                // MSG_REFRESH_COMPLETED is posted here.
                PointProxy.getInstance(mContext).getPointPage(cityId, ticket, page_index, page_size, new BaseProxy.StringCallback() {
                    @Override
                    public void onSuccess(String content) {
                        PointDetailResponse dtResponse = gson.fromJson(content, PointDetailResponse.class);
                        mHandler.obtainMessage(MSG_POINT_DETAIL, dtResponse.getPointsLogInfos()).sendToTarget();
                    }

                    @Override
                    public void onFailed(String code, String error) {
                        // Clearing the flag lets a later bottom-scroll retry page 1.
                        hasDetailTask = false;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == titleView.getLeftButton()) {
            finish();
        }
    }

    /**
     * Closes the whole PointActivity when that is the host; otherwise it pops this fragment
     * through popBack.
     */
    public void finish() {
        Activity activity = this.getActivity();
        if (activity instanceof PointActivity) {
            activity.finish();
        } else {
            this.popBack();
        }
    }

    @Override
    public boolean onkeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
