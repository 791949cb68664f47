/*
 * Gathers the user, login, identity, collection, feedback and app-privilege calls behind one
 * agent. Each method resolves a target URL in one of three ways: a ServerConfig base getter plus a
 * service code, a two-dimensional ServerConfig table indexed by AppConfig.city and
 * ServerConfig.environment, or a fixed address. It then hands the URL to an inherited send method
 * along with the caller's params, callback, an integer code and optional ContentValues. Most calls
 * use postJson, while the app-management and test calls use get, postNoBody or postRaw. Several
 * calls share the same code, so the integer alone does not identify the endpoint.
 * UserResponseParser, set as the helper in the constructor, turns replies into JSONObjects.
 */
package com.zalneno.smw.serveragent;

import android.content.ContentValues;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.ServerConfig;
import com.zalneno.smw.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 用户相关API调用接口封装
 */
public class UserAgent extends BaseAgent {

    public UserAgent() {
        // The parser is a non-static inner class, so it holds a reference to this agent.
        this.helper = new UserResponseParser();
    }

    // 获取用户资料
    public void fetchProfile(HashMap<String, Object> params, ObjectCallback handler) {
        // Log lines in this class use the tag BaseAgent, and several methods reuse the same
        // message text, so a log line alone does not show which request ran.
        Log.d("BaseAgent", "Send a request to get profile.");
        String url = ServerConfig.getUserServiceUrl() + "CW0103";
        // Code 1 with no ContentValues. updateProfile and submitProfileDetail use the same user
        // service base but send codes 17 and 18 along with the caller's ContentValues.
        postJson(url, params, handler, 1, null);
    }

    // 更新用户昵称
    public void updateProfile(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "Send a request to get profile.");
        String url = ServerConfig.getUserServiceUrl() + "CW0104";
        postJson(url, params, handler, 17, contentValues);
    }

    // 提交用户更多信息
    public void submitProfileDetail(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "Send a request to get profile.");
        String url = ServerConfig.getUserServiceUrl() + "CW0135";
        postJson(url, params, handler, 18, contentValues);
    }

    // 验证登录用户信息
    public void verifyLogin(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "vertifyUserLoginInfo.");
        // Login verification goes to the SSO base with code 4, the same code used by the district,
        // region, ID card and credit calls below.
        String url = ServerConfig.getSsoUrl() + "CW6030";
        postJson(url, params, handler, 4, null);
    }

    // 各分区页获取渠道统计
    public void getGuiyangChannelStats(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "grtGuiYangChannelQuTongji.");
        // The URL comes from a table lookup, not concatenation: the row is
        // AppConfig.city.ordinal() and the column is ServerConfig.environment.ordinal(). For
        // example, a city with ordinal 2 in an environment with ordinal 1 reads
        // districtPlatformUrls[2][1]. Each table needs a row for every city constant and a column
        // for every environment constant, or the lookup throws ArrayIndexOutOfBoundsException.
        String url = ServerConfig.districtPlatformUrls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 4, null);
    }

    // 个人中心-我推荐的-获取渠道列表
    public void getGuiyangChannelList(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "grtGuiYangChannelQu.");
        // Same city and environment lookup as above, on the dp002Urls table.
        String url = ServerConfig.dp002Urls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 4, null);
    }

    public void queryChannelTypes(HashMap<String, Object> params, ObjectCallback handler) {
        // This call and queryRegionList use the same table lookup on cw0331Urls and cw0121Urls,
        // with code 4 and no log line.
        String url = ServerConfig.cw0331Urls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 4, null);
    }

    public void queryRegionList(HashMap<String, Object> params, ObjectCallback handler) {
        String url = ServerConfig.cw0121Urls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 4, null);
    }

    // 验证身份证合法性
    public void verifyIdCard(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "vertifyIdcard.");
        // The three ID card calls share the auth base and code 4 and differ only in service code
        // CW0101, CW0103 or CW0104; only saveIdCardInfo forwards ContentValues.
        String url = ServerConfig.getAuthServiceUrl() + "CW0101";
        postJson(url, params, handler, 4, null);
    }

    // 将录入的身份证号码保存
    public void saveIdCardInfo(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "vertifyIdcard.");
        String url = ServerConfig.getAuthServiceUrl() + "CW0103";
        postJson(url, params, handler, 4, contentValues);
    }

    // 查询身份证验证状态
    public void verifyIdCardStatus(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "vertifyIdcard.");
        String url = ServerConfig.getAuthServiceUrl() + "CW0104";
        postJson(url, params, handler, 4, null);
    }

    // 获取用户信用积分之类
    public void getUserCredit(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "getUserXinyong.");
        // Credit reads the dp002AltUrls table, indexed the same way as dp002Urls.
        String url = ServerConfig.dp002AltUrls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 4, null);
    }

    // 提交位置信息
    public void submitLocation(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "submitLocation.");
        // This two-argument overload posts to a fixed address, not a ServerConfig value, so
        // environment selection does not change it. The three-argument submitLocation goes to the
        // points service with code 19.
        String url = "http://location-service.example/naming_commission_medical/service/COM0010";
        postJson(url, params, handler, 27, null);
    }

    // 短信验证登录号
    public void loginBySms(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "smsLoginInfo.");
        String url = ServerConfig.getUserServiceUrl() + "CW0142";
        // SMS login sends code 27, the same code as the two-argument submitLocation.
        postJson(url, params, handler, 27, null);
    }

    // 获取用户登录状态
    public void checkLoginStatus(HashMap<String, Object> params, ObjectCallback handler) {
        String url = ServerConfig.getSsoUrl() + "CW6033";
        // Login status is the only call in this class sent with code 5.
        postJson(url, params, handler, 5, null);
    }

    // 验证智慧通账号密码
    public void fetchBasicInfo(HashMap<String, Object> params, ObjectCallback handler) {
        // fetchBasicInfo and fetchDetailInfo both use the third-party base with code 0 and differ
        // only in CW0101 versus CW0102.
        String url = ServerConfig.getThirdServiceUrl() + "CW0101";
        postJson(url, params, handler, 0, null);
    }

    // 查询智慧通应用扩展信息（获取header）
    public void fetchDetailInfo(HashMap<String, Object> params, ObjectCallback handler) {
        String url = ServerConfig.getThirdServiceUrl() + "CW0102";
        postJson(url, params, handler, 0, null);
    }

    // 获取登录状态
    public void fetchOrderList(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "Send a request to get profile.");
        String url = ServerConfig.getVerifyServerUrl() + "CW0301";
        // Of the two verify-server calls, this one sends code 2; queryOrderStatus sends 3 to
        // CW0306.
        postJson(url, params, handler, 2, null);
    }

    // 上报业务信息
    public void postBusinessData(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        // postBusinessData and postOrderData pick from the cw0120Urls and cw0122Urls tables by
        // city and environment, and both send code 3 with ContentValues.
        String url = ServerConfig.cw0120Urls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 3, contentValues);
    }

    // 获取用户工单数据
    public void postOrderData(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "Send a request to get profile.");
        String url = ServerConfig.cw0122Urls[AppConfig.city.ordinal()][ServerConfig.environment.ordinal()];
        postJson(url, params, handler, 3, contentValues);
    }

    // 获取我的审核状态
    public void queryOrderStatus(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "Send a request to get profile.");
        String url = ServerConfig.getVerifyServerUrl() + "CW0306";
        postJson(url, params, handler, 3, null);
    }

    // 查询用户实名认证状态
    public void verifyRealName(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "verifyRealName.");
        String url = ServerConfig.getUserServiceUrl() + "CW0137";
        // Real-name and password checks share code 15 and forward ContentValues. verifyPhoneNumber
        // also uses 15 but sends none, and it posts to CW0103, the same service code as
        // fetchProfile.
        postJson(url, params, handler, 15, contentValues);
    }

    // 验证密码
    public void verifyPassword(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "verifyPassword.");
        String url = ServerConfig.getUserServiceUrl() + "CW0107";
        postJson(url, params, handler, 15, contentValues);
    }

    // 验证手机号
    public void verifyPhoneNumber(HashMap<String, Object> params, ObjectCallback handler) {
        Log.d("BaseAgent", "verifyTelphoneNum.");
        String url = ServerConfig.getUserServiceUrl() + "CW0103";
        postJson(url, params, handler, 15, null);
    }

    // 注册
    public void registerUser(HashMap<String, Object> params, ObjectCallback handler) {
        LogUtils.log("BaseAgent", "new user regist ");
        String url = ServerConfig.getUserServiceUrl() + "CW0132";
        // registerUser sends code 8 to CW0132; submitRegistration, which confirms the SMS result,
        // sends code 9 to CW0105.
        postJson(url, params, handler, 8, null);
    }

    // 提交短信验证结果，确认注册
    public void submitRegistration(HashMap<String, Object> params, ObjectCallback handler) {
        LogUtils.log("BaseAgent", "new user regist ");
        String url = ServerConfig.getUserServiceUrl() + "CW0105";
        postJson(url, params, handler, 9, null);
    }

    // 上传通信录
    public void uploadUserInfo(ContentValues contentValues, ObjectCallback handler) {
        String url = ServerConfig.getUserServiceUrl() + "CW0134";
        // params is null, so the only data handed on with code 12 is contentValues.
        postJson(url, null, handler, 12, contentValues);
    }

    // 保存用户意见反馈
    public void uploadFeedback(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        String url = ServerConfig.getUserServiceUrl() + "CW7002";
        // User feedback goes to the user service with code 13, while uploadMessage uses the
        // complaint base with code 34.
        postJson(url, params, handler, 13, contentValues);
    }

    // 提交意见反馈(投诉建议服务)
    public void uploadMessage(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        String url = ServerConfig.getComplainUrl() + "CW0001";
        postJson(url, params, handler, 34, contentValues);
    }

    // 用户个人中心查询用户详细资料
    public void updateUserSettings(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        String url = ServerConfig.getUserServiceUrl() + "CW0111";
        postJson(url, params, handler, 14, contentValues);
    }

    // 获取用戶登录历史列表
    public void queryLoginHistory(HashMap<String, Object> params, ObjectCallback handler) {
        String url = ServerConfig.getSsoUrl() + "CW6032";
        // Login history goes to the SSO base with code 16.
        postJson(url, params, handler, 16, null);
    }

    /**
     * 功能描述:上报用户当前地址信息
     */
    public void submitLocation(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        // Java picks this overload whenever a ContentValues argument is given; it posts CWN0004 to
        // the points service with code 19.
        String url = ServerConfig.getPointsUrl() + "CWN0004";
        postJson(url, params, handler, 19, contentValues);
    }

    //微政务的接口
    // 获取 用户 收藏列表
    public void getCollectionList(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "getCollectionList.");
        // Collection calls use the CSP base with CW0601 to CW0604; cancelCollection and
        // checkCollected both send code 23.
        String url = ServerConfig.getCspServiceUrl() + "CW0603";
        postJson(url, params, handler, 21, contentValues);
    }

    //收藏一个服務
    public void addCollection(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "collectionService.");
        String url = ServerConfig.getCspServiceUrl() + "CW0601";
        postJson(url, params, handler, 22, contentValues);
    }

    //取消一个服務
    public void cancelCollection(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "cancelCollection.");
        String url = ServerConfig.getCspServiceUrl() + "CW0602";
        postJson(url, params, handler, 23, contentValues);
    }

    //检查一个服務是否收藏
    public void checkCollected(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        Log.d("BaseAgent", "isServiceCollected.");
        String url = ServerConfig.getCspServiceUrl() + "CW0604";
        postJson(url, params, handler, 23, contentValues);
    }

    //提交意见
    public void submitComment(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues) {
        String url = ServerConfig.getPushServerUrl() + "CW0103";
        // The feedback calls share the push server base: CW0103 with code 24, CW0104 with 25,
        // CW0105 with 26 and CW0106 with 32.
        postJson(url, params, handler, 24, contentValues);
    }

    //我的留言 获取意见反馈
    public void submitReview(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues){
        //意见反馈的服务器接口地址
        String url = ServerConfig.getPushServerUrl() + "CW0104";
        postJson(url, params, handler, 25, contentValues);
    }

    //删除意见反馈
    public void deleteReview(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues){
        //意见反馈的服务器接口地址
        String url = ServerConfig.getPushServerUrl() + "CW0105";
        postJson(url, params, handler, 26, contentValues);
    }

    //更新意见反馈
    public void updateReview(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues){
        //意见反馈的服务器接口地址
        String url = ServerConfig.getPushServerUrl() + "CW0106";
        postJson(url, params, handler, 32, contentValues);
    }

    //提交申诉
    public void submitAppeal(HashMap<String, Object> params, ObjectCallback handler, ContentValues contentValues){
        //提交申诉的服务器接口地址
        String url = ServerConfig.getUserServiceUrl() + "CW0108";
        // The appeal sends code 26, like deleteReview, but goes to the user service.
        postJson(url, params, handler, 26, contentValues);
    }


    // 获取黑名单列表
    public void getBlackList(ObjectCallback handler) {
        LogUtils.log("BaseAgent", "Send a request to getBlackList.");
        String url = ServerConfig.getCspServiceUrl() + "CW0506";
        // The black list, city list and app list calls send no params and no ContentValues, only
        // their codes 28, 10 and 11.
        postJson(url, null, handler, 28, null);
    }

    // 获取城市列表
    public void getCityList(ObjectCallback handler) {
        LogUtils.log("BaseAgent", "Send a request to getCityList.");
        String url = ServerConfig.getMobileOperationUrl() + "CW0001";
        postJson(url, null, handler, 10, null);
    }

    // 获取APP列表
    public void getAppList(ObjectCallback handler) {
        LogUtils.log("BaseAgent", "Send a request to getAppList.");
        // Fixed address, not read from ServerConfig.
        String url = "http://app-service.example/dfhInterfaceTest/service/CW0141";
        postJson(url, null, handler, 11, null);
    }

    // 根据APPKEY查询到APPID
    public void queryAppByKey(String appKey, ObjectCallback handler){
        // Sent through get with a null second argument and no ContentValues. For example, appKey
        // "k1" gives the app-management base followed by apps/query?appkey=k1.
        String url = ServerConfig.getAppMgmtUrl() + "apps/query?appkey=" + appKey;
        get(url, null, handler, 29);
    }

    //授权用户应用权限
    public void grantPrivilege(String userId, String appId, String privilegeId, ObjectCallback handler){
        // The arguments fill the path in order; userId u1, appId a1 and privilegeId p1 give
        // users/u1/grantprv/a1/p1.
        String url = ServerConfig.getAppMgmtUrl() + "users/" + userId + "/grantprv/" + appId + "/" + privilegeId;
        get(url, null, handler, 30);
    }

    //收回用户应用权限
    public void revokePrivilege(String userId, String appId, String privilegeId, ObjectCallback handler){
        String url = ServerConfig.getAppMgmtUrl() + "users/" + userId + "/grantprv/" + appId + "/" + privilegeId;
        // Builds the same URL as grantPrivilege. Only the send method (postNoBody instead of get)
        // and code 31 instead of 30 tell revoking apart from granting.
        postNoBody(url, null, handler, 31, null);
    }

     public void postTestRequest(String uri, ObjectCallback handler) {
         // The uri argument is not the target. The request always goes to this fixed address, with
         // uri passed as postRaw's second argument and code 33.
         String url = "http://203.0.113.10/bjappcms/jeeadmin/jeecms/test.do";
         postRaw(url, uri, handler, 33, null);
     }

    private class UserResponseParser extends RequestHelper {

        protected UserResponseParser() {
            super();
        }

        @Override
        protected JSONObject parseResponse(String response, int requestParam) {
            // requestParam is never read, so every reply is parsed by parseJson alone whatever
            // code sent it.
            return parseJson(response);
        }
    }
}
