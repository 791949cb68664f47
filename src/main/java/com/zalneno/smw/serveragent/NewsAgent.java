/*
 * Builds news and article requests for the information-business service. Most methods fill a fresh
 * parameter map from their string arguments; the channel queries also stamp the site number from
 * VoiceConstant.SIZE_NO. Each then appends a fixed service code to the information-business base
 * address and passes map and callback to the inherited postJson, with code 0 and no ContentValues.
 * fetchNewsList instead forwards a map the caller built. Replies go through NewsResponseParser,
 * installed as the helper in the constructor, which returns parseJson of the raw response string.
 */
package com.zalneno.smw.serveragent;

import com.zalneno.smw.business.voice.VoiceConstant;
import com.zalneno.smw.config.ServerConfig;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 资讯相关接口封装
 */
public class NewsAgent extends BaseAgent {
    public NewsAgent() {
        // The parser is a non-static inner class, so it holds a reference to this agent.
        this.helper = new NewsResponseParser();
    }

    // 查询资讯列表 CW1006
    public void fetchChannelArticles(ObjectCallback handler, String businessType, String current,
            String numPerPage, String type) {
        // Paging values go through as strings unchanged. Nothing is parsed or range-checked here,
        // so the server sees exactly what the caller supplied.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("siteNo", VoiceConstant.SIZE_NO);
        // The channel name is derived from type: for example, type "city" is sent as channelname
        // "city_myvoice".
        params.put("channelname", type + "_myvoice");
        params.put("businesstype", businessType);
        params.put("pageIndex", current);
        params.put("pageSize", numPerPage);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1006";
        postJson(url, params, handler, 0, null);
    }

    // 查询推荐资讯列表
    public void fetchRecommendArticles(ObjectCallback handler, String channelName, String businessType, String current,
                                    String numPerPage, String recommendNumPerPage) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("siteNo", VoiceConstant.SIZE_NO);
        params.put("channelname", channelName);
        params.put("businesstype", businessType);
        params.put("pageIndex", current);
        params.put("pageSize", numPerPage);
        // recommendSize is the only key added beyond the plain channel query, and this call goes
        // to CW1015 rather than CW1006.
        params.put("recommendSize", recommendNumPerPage);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1015";
        postJson(url, params, handler, 0, null);
    }

    // 查询频道文章列表 CW1006
    public void fetchChannelPage(ObjectCallback handler, String channelId, String businessType,
                             String current, String numPerPage, String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("siteNo", VoiceConstant.SIZE_NO);
        // channelId is sent as channelname with no suffix, unlike fetchChannelArticles, which
        // appends _myvoice; both hit CW1006.
        params.put("channelname", channelId);
        params.put("businesstype", businessType);
        params.put("pageIndex", current);
        params.put("pageSize", numPerPage);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1006";
        postJson(url, params, handler, 0, null);
    }

    // 查询置顶文章列表
    public void fetchTopArticles(ObjectCallback handler, String channel, String businessType,
            String current, String numPerPage, String prefix, String isTop) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("siteNo", VoiceConstant.SIZE_NO);
        // channelname is prefix followed by channel; for example, prefix "top_" and channel "news"
        // give "top_news".
        params.put("channelname", prefix + channel);
        params.put("businesstype", businessType);
        params.put("pageIndex", current);
        params.put("pageSize", numPerPage);

        // isTop must not be null, because isEmpty is called on it. An empty string leaves the key
        // out, giving the same map as fetchChannelPage; any other value is sent as isTop.
        if (!isTop.isEmpty()) {
            params.put("isTop", isTop);
        }

        String url = ServerConfig.getInformationBusinessUrl() + "CW1006";
        postJson(url, params, handler, 0, null);
    }

    // 获取文章详情
    public void fetchArticleDetail(ObjectCallback handler, String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Detail and like both send only articleId and differ only in service code, CW1008 versus
        // CW1009.
        params.put("articleId", id);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1008";
        postJson(url, params, handler, 0, null);
    }

    // 点赞文章
    public void likeArticle(ObjectCallback handler, String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("articleId", id);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1009";
        postJson(url, params, handler, 0, null);
    }

    // 获取文章评论列表
    public void fetchArticleComments(ObjectCallback handler, String id, String pageIndex,
            String pageSize, String pageIndex2, String pageSize2, String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Two paging pairs are sent, pageIndex/pageSize and pageIndex2/pageSize2, and the type
        // argument travels under the key sortType.
        params.put("articleId", id);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("pageIndex2", pageIndex2);
        params.put("pageSize2", pageSize2);
        params.put("sortType", type);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1002";
        postJson(url, params, handler, 0, null);
    }

    // 查询资讯列表 CW1001
    public void fetchNewsList(ObjectCallback handler, HashMap<String, Object> params) {
        // No siteNo or paging keys are added here; the caller's map is passed on directly, so it
        // must already hold whatever CW1001 needs.
        String url = ServerConfig.getInformationBusinessUrl() + "CW1001";
        postJson(url, params, handler, 0, null);
    }

    // 查询资讯明细 CW1007
    public void fetchNewsItem(ObjectCallback handler, String id) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // This lookup keys on id, whereas fetchArticleDetail keys on articleId and uses CW1008.
        params.put("id", id);

        String url = ServerConfig.getInformationBusinessUrl() + "CW1007";
        postJson(url, params, handler, 0, null);
    }

    private class NewsResponseParser extends RequestHelper {
        private Gson gson = null;

        public NewsResponseParser() {
            super();
            gson = new Gson();
        }

        @Override
        protected JSONObject parseResponse(String response, int requestType) {
            // requestType is never read; every reply is parsed by parseJson alone.
            return parseJson(response);
        }
    }
}
