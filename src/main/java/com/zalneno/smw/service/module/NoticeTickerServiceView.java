/*
 * Shows a rotating one-line ticker of news titles and opens a news list when it is tapped.
 * bindData sizes the host view, and then loadNotices asks NewsAgent for top articles for the city
 * code saved in preferences. A successful reply goes to messageHandler as a string. The handler
 * parses it with Gson into NoticeResponse and loads the titles into the TextSwitchView. Both
 * constructors run init before anything else, so the widgets that bindData and the handler use are
 * already found.
 */
package com.zalneno.smw.service.module;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.zalneno.guiyang.R;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.NewsAgent;
import com.zalneno.smw.ui.activity.VoiceListActivity;
import com.zalneno.smw.ui.widget.TextSwitchView;
import com.zalneno.smw.utils.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

/**
 * 通知栏
 *
 */
public class NoticeTickerServiceView extends ServiceModule implements ServiceView {
    private TextSwitchView tickerView;
    private LinearLayout tickerContainer;
    /**
     * Width last passed to bindData; the ticker's height is one eighth of it.
     */
    private int itemWidth;
    
    public NoticeTickerServiceView(Context context, String userClass) {
        super(context, userClass);
        init();
    }
    
    public NoticeTickerServiceView(View view, String userClass) {
        super(view, userClass);
        init();
    }
    
    @Override
    public void bindData(Object data, int widthDp) {
        this.itemWidth = widthDp;
        
        // The value is used directly as a LayoutParams size, which is in pixels. For example, 720
        // gives a 720 by 90 box, and integer division drops any remainder.
        android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(this.itemWidth, this.itemWidth/8);
        hostView.setLayoutParams(param);
        // Each bind sends a fresh request, so rebinding refreshes the titles.
        loadNotices();
    }
    
    @Override
    protected void init(){
        // Inflates the ticker layout only when the superclass has not already supplied a host
        // view.
        if(hostView == null){
            hostView = View.inflate(context, R.layout.yi_hang_tong_zhi_item, null);
        }
        
        tickerView = (TextSwitchView) hostView.findViewById(R.id.tongzhi_tv_1);
        tickerContainer = (LinearLayout) hostView.findViewById(R.id.danhan_tongzhi_linearlayout);
        
        tickerContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VoiceListActivity.class);
                intent.putExtra("HAVE_TITLE_BAR", true);
                intent.putExtra("FROM_NOTICE", true);
                intent.putExtra("TITLE_BAR_NAME", "新闻热点");
                context.startActivity(intent);
            }
        });
        
    }
    
    private void loadNotices() {
        NewsAgent newsAgent = new NewsAgent();
        // Reads the city from the parent fragment's activity, so parentFragment must be set before
        // bindData runs.
        String cityCode = PrefsUtil.getString(parentFragment.getActivity(), "selected_city_code");
        newsAgent.fetchTopArticles(new BaseAgent.ObjectCallback() {
            
            @Override
            public void onObjectReceived(int status, JSONObject jsonResponse) {
                // Any other status is ignored, and the ticker keeps the titles it already shows.
                if (status == 200) {
                    // Posting to the handler moves parsing and widget updates onto the looper of
                    // the thread that built this module, whatever thread the callback arrives on.
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, jsonResponse.toString()));
                }
            }
            
        }, "_zytz", "0", "0", "4",cityCode,"0");
    }
    
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String jsonStr = (String) msg.obj;
                Gson gson = new Gson();
                NoticeResponse resp = gson.fromJson(jsonStr, NoticeResponse.class);
                List<NoticeResponse.NoticeItem> items = resp.getNotices();
                // A reply without a body list leaves the ticker unchanged; an empty list passes an
                // empty array.
                if (items == null) {
                    return;
                }
                // Titles keep the reply's order. Three articles give a three-element array, and an
                // article without a name gives a null entry.
                String[] elements = new String[items.size()];
                for (int i = 0; i < items.size(); i ++) {
                    elements[i] = items.get(i).getTitle();
                }
                tickerView.setTextStillTime(3000L);
                tickerView.setResources(elements);
            }
        }
    };
    
    /**
     * The list is the reply's "body" (articles of CW1006); each title is an article's "name".
     */
    class NoticeResponse {
        @SerializedName("body")
        private List<NoticeItem> notices;
        
        public class NoticeItem {
            @SerializedName("name")
            private String title;

            public String getTitle() {
                return title;
            }
        }

        public List<NoticeItem> getNotices() {
            return notices;
        }
    }
}
