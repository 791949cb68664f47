/*
 * Splits a list of service groups into fixed-size pages, each a grid backed by a
 * ServiceGroupAdapter2 and shown as one ViewPager page. Page views, their adapters, item counts
 * and loaded flags live in arrays sized to the page count given at construction. They are filled
 * the first time a page is instantiated and kept for later visits. setVisible pushes an edit-mode
 * flag into every built page's adapter, and showing a cached page pushes it again; in both cases
 * the grid refresh is posted through a Handler rather than run at once. Items past total_page ×
 * pageSize are never shown.
 */
package com.zalneno.smw.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalneno.smw.model.QueryServiceGroupResponse;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.fragment.BaseFragment;
import com.zalneno.smw.ui.widget.ExtendGridview;
import com.zalneno.smw.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class DragSlideAdapter extends PagerAdapter {
    private static final int UPDATE_NEWS_MSG = 1;
    private static final int UPDATE_QUESTION_MSG = 2;
    private static final int PARENT_VISIBILITY = 3;
    /**
     * Set at construction and never changed; getCount returns it, and every per-page array has
     * this length.
     */
    int total_page=0 ;
    // 页面的容器
    View[] views;
    // 每页的适配器
    ServiceGroupAdapter2[] adapters;
    // 每页展示的数量
    int[] child_counts;
    // 加载标志
    boolean[] loaded;
    private int itemWidth;
    /**
     * Edit-mode flag copied into each page's adapter when the page is built and by setVisible.
     */
    boolean isVisible = false;
    List<QueryServiceGroupResponse.GroupResponse> servicesList;
    SlideCallback callback;
    int pageSize;
    AdapterView.OnItemClickListener clickListener;
    ArrayList<String> selectedList;
    BaseFragment fragment;
    Context context;
    NewsAgent voiceInformationAgent;
    String from;

    public interface SlideCallback {

    }
    public DragSlideAdapter(BaseFragment fragment,
                            List<QueryServiceGroupResponse.GroupResponse> servicesList,
                            int itemWidth,
                            String from,
                            int pageSize, int total_page,
                            AdapterView.OnItemClickListener clickListener) {
        this.servicesList = servicesList;
        this.clickListener = clickListener;
        this.fragment = fragment;
        this.from = from;
        // The fragment must be attached, since its activity becomes the context used for inflation
        // and resources.
        this.context = fragment.getActivity();
        this.pageSize = pageSize;
        this.itemWidth = itemWidth;
        voiceInformationAgent = new NewsAgent();
        this.total_page = total_page;
        views = new View[this.total_page];
        adapters = new ServiceGroupAdapter2[this.total_page];
        child_counts = new int[this.total_page];
        loaded = new boolean[this.total_page];
    }

    public void setSelectedList(ArrayList<String> selectedList) {
        this.selectedList = selectedList;
    }

    @Override
    public int getCount() {
        return total_page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view for this position but keeps it in the array for reuse.
        if (views != null && views.length > 0) {
            View view = views[position];
            if (view != null) {
                container.removeView(view);
            }
        }
    }

    public int getChildCount(int position) {
        // Returns 0 for a page that has not been built yet; isLoaded likewise returns false until
        // then.
        return child_counts[position];
    }

    public boolean isLoaded(int position) {
        return loaded[position];
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, so each refresh
     * runs on that thread in a later message pass. Only UPDATE_NEWS_MSG is acted on, with arg1
     * carrying the page index.
     */
    private final Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_NEWS_MSG:
                    if (adapters != null && adapters.length > 0) {
                        if (adapters[msg.arg1] != null)
                            adapters[msg.arg1].notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public List<QueryServiceGroupResponse.GroupResponse> getChannnelLst() {
        return servicesList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
            // A page is built once; later calls reuse the cached view and only refresh its
            // adapter.
            if (views[position] == null) {
                views[position] = View.inflate(context,
                        ResourceHelper.getInstance(context)
                                .getLayout("service_list_slide_item2"), null);
                ExtendGridview mGridView = (ExtendGridview) views[position]
                        .findViewById(ResourceHelper.getInstance(context)
                                .getId("service_slide_gridview"));
                mGridView.setGridMode(0);
                List<QueryServiceGroupResponse.GroupResponse> j = new ArrayList<>();
                // The page takes indices position × pageSize up to but not including min((position
                // + 1) × pageSize, list size): with pageSize 8 and 19 services, page 2 gets 16 to
                // 18 (3 items), and page 3 would start at 24 and get none.
                for(int i = position*pageSize;i<Math.min((position+1)*pageSize,servicesList.size());i++){
                    j.add(servicesList.get(i));
                }

                final ServiceGroupAdapter2 adapter = new ServiceGroupAdapter2(
                        fragment.getActivity(), j, selectedList);
                mGridView
                        .setOnItemClickListener(clickListener);
                adapter.setEditMode(isVisible);
                mGridView.setAdapter(adapter);
                if (adapters[position] == null)
                    adapters[position] = adapter;
                // The tag holds the whole service list, not this page's slice.
                mGridView.setTag(servicesList);
                child_counts[position] = j.size();
                loaded[position] = true;
            } else {
                // For a cached page only the edit mode is set here; the grid refresh is posted to
                // the handler so it runs after this call returns.
                if (adapters != null && adapters.length > 0) {
                    if (adapters[position] != null) {
                        adapters[position].setEditMode(isVisible);
                        Message msg = new Message();
                        msg.what = UPDATE_NEWS_MSG;
                        msg.arg1 = position;
                        mHanlder.sendMessage(msg);
                    }
                }
            }

        // The cached view is added again on every visit; destroyItem removed it from the container
        // beforehand.
        container.addView(views[position]);
        return views[position];
    }

    public void setVisible(boolean isVisible) {
        // Pages built after this call pick up the new flag in instantiateItem.
        this.isVisible = isVisible;
        if (adapters != null && adapters.length > 0) {
            for (int i = 0; i < total_page; i++) {
                if (adapters[i] != null) {
                    adapters[i].setEditMode(isVisible);
                    Message msg = new Message();
                    msg.what = UPDATE_NEWS_MSG;
                    msg.arg1 = i;
                    mHanlder.sendMessage(msg);
                }
            }
        }

    }
}
