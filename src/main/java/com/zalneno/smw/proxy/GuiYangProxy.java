/*
 * Wraps the comment, praise, reply, report and card requests behind one process-wide object. Each
 * request method first checks for an agent, then builds a parameter map from the caller's model
 * object and, for the comment calls, the active profile. Most calls also put the access ticket
 * read from preferences into a one-entry header map; authorizeCard takes the ticket as an argument
 * and fetchNotice sends no header. Each response comes back through an ObjectCallback that checks
 * the HTTP status, then head.rtnCode, then, for the comment calls, a code inside the body string
 * decoded by parseBody, and hands the outcome to the caller's listener. Posting a location comment
 * takes two stages: sendLocationComment constructs a LocationHelper, and LocationCommentReceiver
 * builds and sends the request once a location is delivered to it.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.zalneno.smw.config.ServerUrls;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.model.common.Summary;
import com.zalneno.smw.proxy.model.common.Label;
import com.zalneno.smw.proxy.model.common.Link;
import com.zalneno.smw.proxy.model.common.Range;
import com.zalneno.smw.proxy.model.common.Owner;
import com.zalneno.smw.proxy.model.common.Profile;
import com.zalneno.smw.proxy.model.common.Attachment;
import com.zalneno.smw.proxy.model.common.Tag2;
import com.zalneno.smw.proxy.model.response.GetCommentListResponse;
import com.zalneno.smw.proxy.model.response.GetComplaintTypeInfoResponse;
import com.zalneno.smw.proxy.model.response.GetMoreMapShowResponse;
import com.zalneno.smw.proxy.model.response.GetPraiseListResponse;
import com.zalneno.smw.proxy.model.response.GetReplyListResponse;
import com.zalneno.smw.proxy.model.response.ResultResponse;
import com.zalneno.smw.serveragent.BaseAgent.ObjectCallback;
import com.zalneno.smw.serveragent.CarAgent;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.LocationHelper;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.hce.utils.StringUtils;
import com.zalneno.smw.utils.ValueParser;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseProxy, which receives the context in the constructor; that context is what the
 * request methods use for preferences, the accounts adapter and LocationHelper.
 */
public class GuiYangProxy extends BaseProxy
{
    /**
     * This private nested interface has the same simple name as the imported agent callback, so it
     * shadows that import inside the class body. Every anonymous ObjectCallback below therefore
     * implements this subtype, which declares nothing of its own, and each one overrides
     * onObjectReceived.
     */
    private interface ObjectCallback extends com.zalneno.smw.serveragent.BaseAgent.ObjectCallback {}

    /**
     * Holds the single shared proxy. Only getInstance sets it, and nothing in this class clears
     * it.
     */
    private static GuiYangProxy instance = null;
    /**
     * Performs every network request. Each request method checks it first and reports code 702 to
     * its listener when it is null.
     */
    private CarAgent agent = null;

    /**
     * The application context of the first Context passed in is kept for the life of the process.
     * Later calls return the same instance and ignore their argument.
     */
    public static synchronized GuiYangProxy getInstance(Context context)
    {
        // Because the method is static synchronized, the check and the creation are atomic, so
        // concurrent first calls still build only one instance.
        if (instance == null)
        {
            instance = new GuiYangProxy(context);
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance; the agent built here is shared by every
     * later request.
     */
    private GuiYangProxy(Context context)
    {
        super(context);
        if (this.agent == null)
        {
            this.agent = new CarAgent();
        }
    }

    // 取消授权
    public void authorizeCard(String accessTicket, String cardId, final TicketListener listener)
    {
        // Sends cardId in the body and the caller's accessTicket as the header ticket, not the
        // stored one. The listener gets onError(702) when there is no agent, onSuccess4 with the
        // whole response text on a 000000 rtnCode, and onFailed5 with rtnMsg or a fixed message
        // otherwise.
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onError(702);
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cardId", cardId);
        // ContentValues serves as the header map; its capacity of 1 fits the single ticket entry
        // it holds.
        ContentValues headerLinkMap = new ContentValues(1);
        headerLinkMap.put("current_access_ticket", accessTicket);
        // The request goes through saveCarInfo with the header map as the trailing argument. The
        // callback receives the HTTP code and the parsed response object.
        agent.saveCarInfo(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                // Success needs both a 200 status and a non-null response; any other status, or a
                // null response, falls through to the fixed failure message.
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    // Only a head.rtnCode of 000000 counts as success here. This call never looks
                    // inside the body.
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        // 设置最后使用通道时间
                        if (listener != null)
                        {
                            // The timestamp is saved under last_channel_datetime_new before the
                            // listener is told. The write sits inside the listener null check, so
                            // it happens only when a listener was given.
                            String curTime = DateUtils.getCurrentDateTime();
                            PrefsUtil.put(context, "last_channel_datetime_new", curTime);
                            listener.onSuccess4(response.toString());
                        }
                    }
                    else if (listener != null)
                    {
                        // A rtnCode other than 000000 passes the server's rtnMsg straight to
                        // onFailed5.
                        listener.onFailed5(rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    // Non-200 statuses and null responses share this one fixed message, so the
                    // caller cannot tell them apart.
                    listener.onFailed5("授权取消失败");
                }

            }

        }, headerLinkMap);
    }

    /**
     * Sends cardId under the user_id key with no header map. On a 000000 rtnCode the listener
     * receives the body's xxts string through onSuccess4. Any other rtnCode gives onError(999999),
     * and a non-200 status or null response gives onError(0).
     */
    public void fetchNotice(String cardId, final TicketListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onError(702);
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", cardId);
        agent.getCarInfo(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            // Here the body is read as a nested object with optJSONObject, unlike
                            // the comment calls, which decode a body string through parseBody.
                            JSONObject body = response.optJSONObject("body");
                            listener.onSuccess4(body.optString("xxts"));
                        }
                    }
                    else if (listener != null)
                    {
                        // Every rtnCode other than 000000 collapses to 999999; this call never
                        // reads rtnMsg.
                        listener.onError(999999);
                    }

                }
                else if (listener != null)
                {
                    listener.onError(0);
                }
            }

        });
    }

    // 贵阳评论
    public void sendLocationComment(Label label, final LocationCommentListener listener)
    {
        // Posting happens in two stages. This method only creates the receiver and constructs a
        // LocationHelper with it. The comment itself is built and sent later, from
        // LocationCommentReceiver.onReceiveLocation, so the 702 failure is the only outcome
        // reported from here.
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "评论失败");
            }
            return;
        }
        LocationCommentReceiver receiver = new LocationCommentReceiver(label, listener);
        // The helper is created with the BaseProxy context and the receiver, and it is not kept in
        // a field.
        new LocationHelper(context, receiver);
    }

    /**
     * Bridges the location callback to the comment request. It keeps the label and listener from
     * sendLocationComment and, for each location delivered to it, builds and sends one comment. As
     * an inner class it uses the proxy's agent, context and parseBody.
     */
    class LocationCommentReceiver implements BDLocationListener
    {

        private LocationCommentListener callback;
        private Label request;

        public LocationCommentReceiver(Label request, LocationCommentListener listener)
        {
            this.callback = listener;
            this.request = request;
        }

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // A null location ends processing without calling the listener, so the caller hears
            // neither success nor failure in that case.
            if (location == null)
            {
                return;
            }
            String addr = location.getLocationDescribe();
            HashMap<String, Object> params = new HashMap<String, Object>();
            // modleId carries ServerUrls.PLMK_CODE. praiseComment, replyComment, both comment list
            // calls and reportComment send the same value.
            params.put("modleId", ServerUrls.PLMK_CODE);
            params.put("content", this.request.getValue());
            // 获取用户昵称和token
            UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
            params.put("fromUid", userModel.getmUserid());
            params.put("fromAccount", userModel.getmMobileNum());
            params.put("fromNickname", userModel.getmNickname());
            // An empty location description is sent as a fixed placeholder address rather than an
            // empty value.
            if(StringUtils.isEmpty(location.getLocationDescribe())){
            	params.put("address", "未知");
            }else{
            	params.put("address", location.getLocationDescribe());
            }
            // The profile photo url travels with the comment under the url key.
            params.put("url", userModel.getmHeaderPhotoUrl());
            ContentValues headerLinkMap = new ContentValues(1);
            // The ticket is read from preferences under current_access_ticket, the same name the
            // header entry uses.
            String curTicket = PrefsUtil.getString(context, "current_access_ticket");
            headerLinkMap.put("current_access_ticket", curTicket);
            agent.requestCommon0001(params, new ObjectCallback()
            {

                @Override
                public void onObjectReceived(int httpCode, JSONObject response)
                {
                    if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                    {
                        JSONObject resultHead = response.optJSONObject("head");
                        String rtnCode = resultHead.optString("rtnCode");
                        String rtnMsg = resultHead.optString("rtnMsg");
                        if (rtnCode.equalsIgnoreCase("000000"))
                        { // 成功
                            if (callback != null)
                            {
                                // parseBody returns an empty object when the body is missing or is
                                // not valid JSON. That gives an empty code, and the failure path
                                // then reports 999999 with the default comment failure text.
                                JSONObject body = parseBody(response);
                                String code = body.optString("code");
                                if ("200".equals(code))
                                {
                                    callback.onSuccess();
                                }
                                else
                                {
                                    String message = body.optString("message");
                                    int errorCode = 999999;
                                    try
                                    {
                                        // Worked cases: code "403" becomes 403, an empty code
                                        // stays 999999, and "abc" throws NumberFormatException,
                                        // which is caught and leaves 999999.
                                        errorCode = TextUtils.isEmpty(code) ? 999999 : Integer.parseInt(code);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // An empty server message is replaced by the default comment
                                    // failure text before it reaches the listener.
                                    callback.onFailed(errorCode, TextUtils.isEmpty(message) ? "评论失败" : message);
                                }
                            }
                        }
                        else if (callback != null)
                        {
                            // A rtnCode other than 000000 is reported as 999999 with the head's
                            // rtnMsg, and the body is not read.
                            callback.onFailed(999999, rtnMsg);
                        }
                    }
                    else if (callback != null)
                    {
                        callback.onFailed(999999, "评论失败");
                    }
                }
            }, headerLinkMap);
        }

    }

    // 点赞
    public void praiseComment(Owner request, final PraiseResultListener listener)
    {
        // Sends the comment id and the active user's id and account through requestCommon0003.
        // Unlike sendLocationComment and replyComment, any body code other than 200 is reported as
        // 999999, not as the parsed code, and the body message is passed on even when it is empty.
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "评论点赞失败");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("modleId", ServerUrls.PLMK_CODE);
        // Owner.getName carries the id of the comment being praised.
        params.put("id", request.getName());
        // 获取用户昵称和token
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        // userId and userAccount identify who praises; no nickname or photo url is sent for a
        // praise.
        params.put("userId", userModel.getmUserid());
        params.put("userAccount", userModel.getmMobileNum());
        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0003(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            String code = body.optString("code");
                            if ("200".equals(code))
                            {
                                listener.onSuccess();
                            }
                            else
                            {
                                String message = body.optString("message");
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "回复评论失败");
                }
            }
        }, headerLinkMap);
    }

    // 回复评论
    public void replyComment(Profile request, final ReplyResultListener listener)
    {
        // Sends a reply through requestCommon0002 with the sender's id, account, nickname and
        // photo url from the active profile. The body code is handled as in
        // LocationCommentReceiver: a numeric code becomes the error code, and 999999 plus the
        // default reply failure text are the fallbacks.
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "回复评论失败");
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("modleId", ServerUrls.PLMK_CODE);
        // The Profile getters map by position: getAvatar supplies the content, getBio the
        // replyId and getName the commentId. Keep this mapping in step with the code that fills
        // the model.
        params.put("content", request.getAvatar());
        params.put("replyId", request.getBio());
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        // 获取用户昵称和token
        params.put("fromUid", userModel.getmUserid());
        params.put("fromAccount", userModel.getmMobileNum());
        params.put("commentId", request.getName());
        params.put("url", userModel.getmHeaderPhotoUrl());
        params.put("fromNickname", userModel.getmNickname());

        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        // The header ticket comes from preferences, as in the other comment calls.
        this.agent.requestCommon0002(params, new ObjectCallback()
        {
            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if (httpCode == HttpURLConnection.HTTP_OK && response != null)
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            String code = body.optString("code");
                            if ("200".equals(code))
                            {
                                listener.onSuccess();
                            }
                            else
                            {
                                String message = body.optString("message");
                                int errorCode = 999999;
                                try
                                {
                                    // For a body code of "500" the listener gets 500; an empty or
                                    // non-numeric code leaves 999999.
                                    errorCode = TextUtils.isEmpty(code) ? 999999 : Integer.parseInt(code);
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                                listener.onFailed(errorCode,
                                        TextUtils.isEmpty(message) ? "回复评论失败" : message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "回复评论失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Fetches one page of comments for the active user through requestCommon0005, with the page
     * taken from the Range. Body codes 200, 201 and 202 all count as success.
     */
    public void getCommentList(Range pageRange, final CommentListListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "获取评论列表失败");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("modleId", ServerUrls.PLMK_CODE);
        // Range start and end are sent as currentPage and currentCount, each converted by
        // ValueParser.toNonEmptyString.
        params.put("currentPage", ValueParser.toNonEmptyString(pageRange.getStart()));
        params.put("currentCount", ValueParser.toNonEmptyString(pageRange.getEnd()));

        // 获取用户昵称和token
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        params.put("userId", userModel.getmUserid());

        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0005(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            // ResultResponse.parseList reads the code and message from the body
                            // text. The page itself is parsed separately, from the body's pageBean
                            // object.
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            // All three codes share one branch, so a 201 or 202 body is parsed for
                            // pageBean just like a 200. getReplyList and getPraiseList instead
                            // treat 202 as an empty result and 201 as a failure.
                            if ("200".equals(code) || "201".equals(code) || "202".equals(code))
                            {
                                GetCommentListResponse commentListResponse = null;
                                // When pageBean is absent, getJSONObject throws, the exception is
                                // swallowed and onSuccess receives null. Listeners must therefore
                                // accept a null page on success.
                                try
                                {
                                    commentListResponse = GetCommentListResponse.parseList(body.getJSONObject("pageBean"));
                                }
                                catch (JSONException e)
                                {
                                }
                                listener.onSuccess(commentListResponse);
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "获取评论列表失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Uses the same response handling as getCommentList, but goes through requestCommon0009 and
     * sends only modleId and userId. No currentPage or currentCount is sent.
     */
    public void getMyCommentList(Range pageRange, final CommentListListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "获取评论列表失败");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("modleId", ServerUrls.PLMK_CODE);

        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        params.put("userId", userModel.getmUserid());

        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0009(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            // As in getCommentList, codes 200, 201 and 202 all parse pageBean, and
                            // a missing pageBean yields onSuccess(null).
                            if ("200".equals(code) || "201".equals(code) || "202".equals(code))
                            {
                                GetCommentListResponse commentListResponse = null;
                                try
                                {
                                    commentListResponse = GetCommentListResponse.parseList(body.getJSONObject("pageBean"));
                                }
                                catch (JSONException e)
                                {
                                }
                                listener.onSuccess(commentListResponse);
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "获取评论列表失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Fetches one page of replies to a comment through requestCommon0007. Code 200 parses
     * pageBean, 202 gives onSuccess(null) without parsing, and every other code, 201 included,
     * fails with 999999 and the body message.
     */
    public void getReplyList(Attachment pageRange, final ReplyListListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "获取回复列表失败");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The Attachment getters map by position: getFileName gives the commentId, getFilePath
        // the currentPage and getFileType the currentCount.
        params.put("commentId", pageRange.getFileName());
        params.put("currentPage", ValueParser.toNonEmptyString(pageRange.getFilePath()));
        params.put("currentCount", ValueParser.toNonEmptyString(pageRange.getFileType()));
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        params.put("userId", userModel.getmUserid());

        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0007(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            // Only 200 parses pageBean here. A missing pageBean still ends in
                            // onSuccess(null), so a null on success can come from a 202 or from a
                            // 200 body without pageBean.
                            if ("200".equals(code))
                            {
                                GetReplyListResponse commentListResponse = null;
                                try
                                {
                                    commentListResponse = GetReplyListResponse.parseList(body.getJSONObject("pageBean"));
                                }
                                catch (JSONException e)
                                {
                                }
                                listener.onSuccess(commentListResponse);
                            }
                            else if ("202".equals(code))
                            {
                                listener.onSuccess(null);
                            }else{
                            	String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "获取回复列表失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Deletes a comment through requestCommon0010. Success needs rtnCode 000000 and then body code
     * 200, read through ResultResponse; any other body code fails with 999999 and the server
     * message.
     */
    public void deleteComment(Tag2 delete, final DeleteResultListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "删除评论失败");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Tag2.getName carries the id of the comment to delete. The active profile's user id is
        // sent alongside it.
        params.put("commentId", delete.getName());
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        params.put("userId", userModel.getmUserid());

        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0010(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            if ("200".equals(code))
                            {
                                listener.onSuccess();
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "删除评论失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Fetches the praise records of a comment through requestCommon0011, sending the active user's
     * id alongside the comment and page fields.
     */
    public void getPraiseList(Link request, final PraiseListListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "获取点赞列表失败");
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();

        // The Link getters map by position: getTitle gives the commentId, getLabel the currentPage
        // and getIcon the currentCount. These go out as they are, without the ValueParser
        // conversion the other paged calls apply.
        params.put("commentId", request.getTitle());
        params.put("currentPage", request.getLabel());
        params.put("currentCount", request.getIcon());
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        params.put("userId", userModel.getmUserid());

        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0011(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            // Handles the response as getReplyList does: 200 parses pageBean, 202
                            // reports onSuccess(null), and other codes fail with 999999.
                            if ("200".equals(code))
                            {
                                GetPraiseListResponse commentListResponse = null;
                                try
                                {
                                    commentListResponse = GetPraiseListResponse.parseList(body.getJSONObject("pageBean"));
                                }
                                catch (JSONException e)
                                {
                                }
                                listener.onSuccess(commentListResponse);
                            }
                            else if ("202".equals(code))
                            {
                                listener.onSuccess(null);
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "获取点赞列表失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Files a report against a comment through requestCommon0012. It combines the positional
     * Summary fields with the reporter's details from the active profile.
     */
    public void reportComment(Summary request, final ReportResultListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "投诉评论失败");
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();

        // The Summary getters map by position: getTitle gives the commentId, getUrl the status,
        // getKey the shieldId and getRemark the toUid.
        params.put("commentId", request.getTitle());
        params.put("modleId", ServerUrls.PLMK_CODE);
        params.put("status", request.getUrl());
        params.put("shieldId", request.getKey());
        params.put("toUid", request.getRemark());
        // 获取用户昵称和token
        UserModel userModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
        // The reporter's id, account, nickname and photo url come from the active profile, while
        // toUid comes from the Summary.
        params.put("fromUid", userModel.getmUserid());
        params.put("fromAccount", userModel.getmMobileNum());
        params.put("fromNickname", userModel.getmNickname());
        params.put("url", userModel.getmHeaderPhotoUrl());
        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        agent.requestCommon0012(params, new ObjectCallback()
        {

            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            if ("200".equals(code))
                            {
                                listener.onSuccess();
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "投诉评论失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Loads the complaint types with an empty parameter map and only the header ticket. On body
     * code 200, the whole decoded body, not a pageBean, goes to
     * GetComplaintTypeInfoResponse.parseList.
     */
    public void getComplaintTypes(final ComplaintTypeListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "获取投诉类型失败");
            }
            return;
        }
        // The request needs no parameters, so the map stays empty.
        HashMap<String, Object> params = new HashMap<String, Object>();
        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);

        agent.requestCommon0013(params, new ObjectCallback()
        {
            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            if ("200".equals(code))
                            {
                                List<GetComplaintTypeInfoResponse> commentListResponse = null;
                                commentListResponse = GetComplaintTypeInfoResponse.parseList(body);
                                listener.onSuccess(commentListResponse);
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "获取投诉类型失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * Requests the more-map-show data and, on body code 200, passes the whole decoded body to
     * GetMoreMapShowResponse.parseList.
     */
    public void getMoreMapShow(final MoreMapShowListener listener)
    {
        if (this.agent == null)
        {
            Log.d("GuiYangProxy", "guiYangAgent is null");
            if (listener != null)
            {
                listener.onFailed(702, "获取是否展示更多地图失败");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        ContentValues headerLinkMap = new ContentValues(1);
        String curTicket = PrefsUtil.getString(context, "current_access_ticket");
        headerLinkMap.put("current_access_ticket", curTicket);
        // This is the only call here that goes through requestSmap0008; the header ticket is still
        // attached.
        agent.requestSmap0008(params, new ObjectCallback()
        {
            @Override
            public void onObjectReceived(int httpCode, JSONObject response)
            {
                if ((httpCode == HttpURLConnection.HTTP_OK) && (response != null))
                {
                    JSONObject resultHead = response.optJSONObject("head");
                    String rtnCode = resultHead.optString("rtnCode");
                    String rtnMsg = resultHead.optString("rtnMsg");
                    if (rtnCode.equalsIgnoreCase("000000"))
                    { // 成功
                        if (listener != null)
                        {
                            JSONObject body = parseBody(response);
                            ResultResponse resultResponse = ResultResponse.parseList(body.toString());
                            String code = resultResponse.getCode();
                            if ("200".equals(code))
                            {
                                GetMoreMapShowResponse commentListResponse = null;
                                commentListResponse = GetMoreMapShowResponse.parseList(body);
                                listener.onSuccess(commentListResponse);
                            }
                            else
                            {
                                String message = resultResponse.getMessage();
                                listener.onFailed(999999, message);
                            }
                        }
                    }
                    else if (listener != null)
                    {
                        listener.onFailed(999999, rtnMsg);
                    }
                }
                else if (listener != null)
                {
                    listener.onFailed(999999, "获取是否展示更多地图失败");
                }
            }
        }, headerLinkMap);
    }

    /**
     * The body field arrives as a JSON string, not as a nested object, so it is parsed a second
     * time here. A missing body reads as "" through optString, which the JSONObject constructor
     * rejects, so this returns an empty object both when the body is missing and when it is not
     * valid JSON.
     */
    private JSONObject parseBody(JSONObject response)
    {
        try
        {
            return new JSONObject(response.optString("body"));
        }
        catch (JSONException e)
        {
            return new JSONObject();
        }
    }

    // 是否展示更多地图
    public static interface MoreMapShowListener
    {
        /**
         * Receives the object parsed from the whole body on a 200 code; every failure arrives
         * through onFailed instead.
         */
        public void onSuccess(GetMoreMapShowResponse response);

        /**
         * code is 702 when there is no agent, and 999999 for every head, body or HTTP failure in
         * getMoreMapShow.
         */
        public void onFailed(int code, String message);
    }

    // 查询投诉类型
    public static interface ComplaintTypeListener
    {
        /**
         * Receives the list built from the whole decoded body; getComplaintTypes is its only
         * caller.
         */
        public void onSuccess(List<GetComplaintTypeInfoResponse> response);

        /**
         * Carries 702, or 999999 with rtnMsg, the body message or a fixed text.
         */
        public void onFailed(int code, String message);
    }

    // 投诉评论
    public static interface ReportResultListener
    {
        /**
         * Called only after rtnCode 000000 and body code 200.
         */
        public void onSuccess();

        /**
         * code is always 702 or 999999, never a number taken from the server.
         */
        public void onFailed(int code, String message);
    }

    // 查询点赞列表
    public static interface PraiseListListener
    {
        /**
         * The argument may be null: getPraiseList passes null both for a 202 code and when
         * pageBean cannot be read.
         */
        public void onSuccess(GetPraiseListResponse commentListResponse);

        /**
         * Failures use 702 or 999999 only.
         */
        public void onFailed(int code, String message);
    }

    // 删除评论
    public static interface DeleteResultListener
    {
        /**
         * Called only after rtnCode 000000 and then body code 200.
         */
        public void onSuccess();

        /**
         * code is 702 or 999999, and the message is rtnMsg, the body message or a fixed text.
         */
        public void onFailed(int code, String message);
    }

    // 查询回复列表
    public static interface ReplyListListener
    {
        /**
         * May receive null, for a 202 code or for a 200 body whose pageBean is missing.
         */
        public void onSuccess(GetReplyListResponse commentListResponse);

        public void onFailed(int code, String message);
    }

    // 查询评论列表
    public static interface CommentListListener
    {
        /**
         * May receive null when pageBean is missing, for any of the 200, 201 or 202 codes, from
         * both getCommentList and getMyCommentList.
         */
        public void onSuccess(GetCommentListResponse commentListResponse);

        public void onFailed(int code, String message);
    }

    // 贵阳评论
    public static interface LocationCommentListener
    {
        /**
         * Called from the agent's response callback after a location has been delivered. If the
         * delivered location is null, neither method is called.
         */
        public void onSuccess();

        /**
         * code is 702, the parsed body code, or 999999 when the code is empty or non-numeric or
         * the failure came from the head or the HTTP status.
         */
        public void onFailed(int code, String message);
    }

    // 点赞
    public static interface PraiseResultListener
    {
        /**
         * Called only after rtnCode 000000 and body code 200.
         */
        public void onSuccess();

        /**
         * Uses 702 or 999999 only; the body's own code is not passed through.
         */
        public void onFailed(int code, String message);
    }

    // 回复评论
    public static interface ReplyResultListener
    {
        /**
         * Called only after rtnCode 000000 and body code 200.
         */
        public void onSuccess();

        /**
         * As with LocationCommentListener, the code may be a number parsed from the body.
         */
        public void onFailed(int code, String message);
    }

    /**
     * Shared by authorizeCard and fetchNotice, which use it differently. authorizeCard sends the
     * whole response text to onSuccess4 and its failures to onFailed5. fetchNotice sends the xxts
     * value to onSuccess4 and its failures to onError. Both report a missing agent through
     * onError(702).
     */
    public static interface TicketListener
    {
        /**
         * The string is the full response JSON from authorizeCard, or the xxts body value from
         * fetchNotice.
         */
        public void onSuccess4(String nonce);

        public void onFailed5(String message);

        /**
         * Codes used here: 702 for a missing agent in both calls, and from fetchNotice 999999 for
         * a rtnCode other than 000000 and 0 for a failed status or null response.
         */
        public void onError(int code);
    }
}
