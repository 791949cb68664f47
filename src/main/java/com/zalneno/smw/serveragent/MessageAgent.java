/*
 * Wraps the message and news endpoints as one-call methods. Each builds a URL from a ServerConfig
 * base address plus a fixed service code. It then hands the caller's params, callback and
 * ContentValues to the inherited postJson, always with the integer 0. The constructor installs a
 * MessageResponseParser as the inherited helper, and its parseResponse turns each reply string
 * into a JSONObject through parseJson. Callers build the parameter map themselves; none of these
 * methods check or add keys.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;

import com.zalneno.smw.config.ServerConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 资讯相关接口封装
 */
public class MessageAgent extends BaseAgent {
    public MessageAgent() {
        // Each instance gets its parser when it is created; the parser is a non-static inner
        // class, so it keeps a reference to this agent.
        this.helper = new MessageResponseParser();
    }

    //提交一个新闻；创建一个新闻
    public void submitNewsItem(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        // Create, update and delete share the information-business base address and differ only in
        // the appended code: CW1013, CW1012 or CW1014.
        String url = ServerConfig.getInformationBusinessUrl() + "CW1013";
        postJson(url, params, handler, 0, extraInfo);
    }
    //提交一个新闻；更新一个新闻信息
    public void updateNewsItem(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        String url = ServerConfig.getInformationBusinessUrl() + "CW1012";
        postJson(url, params, handler, 0, extraInfo);
    }
    //提交一个新闻；删除一个新闻信息
    public void deleteNewsItem(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        String url = ServerConfig.getInformationBusinessUrl() + "CW1014";
        postJson(url, params, handler, 0, extraInfo);
    }

    //收藏一个消息；设置消息收藏的标志位
    public void setCollectionFlag(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        // This one uses the CSP service base address instead of the information or event services.
        String url = ServerConfig.getCspServiceUrl() + "CW0605";
        postJson(url, params, handler, 0, extraInfo);
    }

    //获取消息列表
    public void queryMessageList(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        // The four message calls share the event base address and differ only in the service code
        // appended.
        String url = ServerConfig.getEventUrl() + "CW0039";
        postJson(url, params, handler, 0, extraInfo);
    }

    //获取消息明细
    public void queryMessageDetail(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        String url = ServerConfig.getEventUrl() + "CW0042";
        postJson(url, params, handler, 0, extraInfo);
    }

    //已读消息
    public void markMessageRead(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        String url = ServerConfig.getEventUrl() + "CW0040";
        postJson(url, params, handler, 0, extraInfo);
    }

    //删除消息
    public void deleteMessage(HashMap<String, Object> params, ObjectCallback handler, ContentValues extraInfo) {
        String url = ServerConfig.getEventUrl() + "CW0041";
        postJson(url, params, handler, 0, extraInfo);
    }

    private class MessageResponseParser extends RequestHelper {
        protected MessageResponseParser() {
            super();
        }
        @Override
        protected JSONObject parseResponse(String response, int requestType) {
            // The requestType argument is never read, so every reply from this agent is parsed the
            // same way.
            return parseJson(response);
        }
    }
}
