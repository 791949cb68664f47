/*
 * Turns account, login, identity, subscription, push-message and city-list requests into parameter
 * maps and sends each through the one UserAgent held by a lazily created singleton. Each reply is
 * reduced to one small callback interface. Most replies are read as a head object whose rtnCode
 * 000000 marks success, plus a body handed back as text, as a boolean or as parsed models; other
 * codes and non-200 statuses go back as codes or messages. The login calls save the returned
 * ticket and its fetch time in PrefsUtil preferences, which verifySmsCode, resetPasswordByCode and
 * registerEnterprise read back, while most other ticket-bearing calls take the ticket as an
 * argument and pass it in ContentValues. City lists and user profiles are written to local tables
 * through CityListDbAdapter and AccountsDbAdapter, and a few pass-through methods hand raw replies
 * straight to the caller.
 */
package com.zalneno.smw.proxy;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalneno.smw.app.AppContext;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.AppModel;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.model.ZJGShiMiKEn;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.UserAgent;
import com.zalneno.smw.utils.DeviceUtils;
import com.zalneno.smw.utils.PinyinUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.Sha1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context field used throughout comes from BaseProxy through the super call; it is handed to
 * PrefsUtil and the database adapters. Each request method builds a fresh parameter map, so calls
 * share no request state apart from the stored preferences and database rows.
 */
public class UserProxy extends BaseProxy{
	
	/**
	 * Created on the first getInstance call and kept from then on; nothing here resets it.
	 */
	private static UserProxy instance;
	/**
	 * Every request in this class goes through this agent; each agent method takes the parameter
	 * map, sometimes a ContentValues carrying the ticket, and a BaseAgent.ObjectCallback that
	 * receives the HTTP status and the parsed JSON.
	 */
	private UserAgent agent;
	
	/**
	 * Synchronized so two threads making the first call cannot build two proxies; the context
	 * passed to any later call is ignored because the instance already exists.
	 */
	public static synchronized UserProxy getInstance(Context context){
		if(instance == null){
			instance = new UserProxy(context);
		}
		return instance;
	}
	
	private UserProxy(Context context){
		super(context);
		// On a freshly constructed object the field is still null, so this creates exactly one
		// agent per proxy.
		if(agent==null){
			agent = new UserAgent();
		}
	}
	
	/**
	 * Receives the reply object unfiltered, whatever its status; only sendLocation uses it.
	 */
	public interface JsonCallback{
        public void onJsonResult(JSONObject obj);
        public void onErrorMessage(String error);
    }
	/**
	 * Used by registerUser, where the result object is the reply body rendered as a String.
	 */
	public interface ObjectCallback{
        public void onObjectResult(Object obj);
        public void onErrorMessage(String error);
    }
	
	/**
	 * Errors arrive as ints: either the HTTP status or the server's rtnCode parsed as a number, or
	 * 702 when there is no agent.
	 */
	public interface StatusCallback{
        public void onResult(boolean status);
        public void onErrorCode(int errorCode);
    }
	
	/**
	 * Used by retrievePassword and changePassword; the error text is a server message, a return
	 * code, or an HTTP status written as text.
	 */
	public interface MessageCallback{
		public void onSuccess();
        public void onErrorMessage(String error);
    }
	
	/**
	 * onResult(false) is what the server's rtnCode 000001 produces in verifySmsCode; every other
	 * failure comes back as text through onErrorMessage.
	 */
	public interface SmsCheckCallback{
        public void onResult(boolean status);
        public void onErrorMessage(String error);
    }
	
	/**
	 * Used by submitCardBinding and registerFullUser, which report success through onErrorMessage
	 * with a fixed text, so callers tell success from failure by comparing that text.
	 */
	public interface RegisterCallback{
        public void onErrorMessage(String error);
        public void onErrorCode(int code);
    }
	
	/**
	 * Used by verifyBusinessCode, which reports a non-200 reply as code 0 and an unlisted rtnCode
	 * as 999999.
	 */
	public interface CodeVerifyCallback{
		public void onResult(boolean status);
        public void onErrorCode(int code);
    }
	
	/**
	 * Shared by loadCityList and checkBusinessLimit; the error code is the parsed rtnCode, the
	 * HTTP status, 702, or 500501 from checkBusinessLimit.
	 */
	public interface CityCallback{
		public void onSuccess();
        public void onErrorCode(int code);
    }
	
	/**
	 * onAppList may receive null when the reply body is not a JSON array.
	 */
	public interface AppListCallback{
		public void onAppList(List<AppModel> data);
        public void onErrorCode(int code);
    }
	
	/**
	 * Shared by loadUserInfo, uploadHeadPhoto, updateAccount and updateProfile.
	 */
	public interface SimpleCallback{
		public void onSuccess();
        public void onErrorCode(int code);
    }
	
	/**
	 * onFailed receives one of: the server rtnCode, the HTTP status as text, 999999 when a
	 * required body is empty, -1 when a boolean or status body says no, or 702 when there is no
	 * agent.
	 */
	public interface StringCallback{
        public void onSuccess(String result);
        public void onFailed(String error);
    }
	
	
	/**
	 * 申请密码找回接口
	 */
	public void retrievePassword(String mobUser, String verifyCode, String pwd, final MessageCallback callback){
		
		// Strength is measured on the plain password before it is hashed below, then sent as
		// decimal text.
		int passwordStrength = DeviceUtils.getPasswordStrength(pwd);
        String pwdStr = Integer.toString(passwordStrength);
		
        // All failures of this method reach the caller as text, so the code 702 is passed as the
        // string "702".
        if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				 callback.onErrorMessage(Integer.toString(702));
			}
			return;
		}
    
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("LOGIN", mobUser);
        // The server gets the SHA-1 hex digest of the password bytes in the platform default
        // charset, not the plain text; registerUser and resetPasswordByCode send their password
        // argument unchanged.
        params.put("PASSWORD", Sha1.hexDigest(pwd.getBytes()));
        params.put("PWDSTRENGTH", pwdStr);
        params.put("CODE", verifyCode);
        // CODEKEY carries the same value as LOGIN.
        params.put("CODEKEY", mobUser);
        params.put("FINDTYPE", "mobile");
        
        
		// The request goes through submitRegistration; the reply is judged only by head.rtnCode.
		agent.submitRegistration(params, new BaseAgent.ObjectCallback(){

            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                    // rtnMsg is read so that a failure hands the server's message, not its code,
                    // to onErrorMessage.
                    String rtnCode = object.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = object.optJSONObject("head").optString("rtnMsg");
                    if(!rtnCode.equals("000000")){
                        callback.onErrorMessage(rtnMsg);
                        return;
                    }
                    if(callback != null){
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onErrorMessage(Integer.toString(statusCode));
                    }
                }
            }
		});
		
	}
	
	/**
	 * 用户注册接口
	 */
	public void registerUser(String mobUser, String password, String pwdStrength, String mobile, String siteId,String vcode, String username, String headPhoto, String role,  final ObjectCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorMessage(Integer.toString(702));
			}
			return;
		}
    
        // All nine fields are sent as given; password and pwdStrength are not processed here,
        // unlike retrievePassword, so the caller must supply them in the form the server expects.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MOBILENUM", mobile);
        params.put("LOGIN", mobUser);
        params.put("PASSWORD", password);
        params.put("PWDSTRENGTH", pwdStrength);
        params.put("SITEID", siteId);
        params.put("CODE", vcode);
        params.put("NICKNAME", username);
        params.put("HEADPHOTO", headPhoto);
        params.put("ROLE", role);
        
        
		agent.registerUser(params, new BaseAgent.ObjectCallback(){

            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                    String rtnCode = object.optJSONObject("head").optString("rtnCode");
                    // Success is matched ignoring case here while most other handlers use exact
                    // equals; for digit-only codes both give the same result.
                    if(rtnCode.equalsIgnoreCase("000000")){
                        // optString turns a body that is a JSON object into its JSON text, so
                        // onObjectResult gets a String, an empty one when body is absent.
                        String body = object.optString("body");
                        if(callback != null){
                            callback.onObjectResult(body);
                        }
                        return;
                    }
                    if(callback != null){
                        // Failure passes the bare rtnCode rather than rtnMsg.
                        callback.onErrorMessage(rtnCode);
                    }
                } else {
                    if (callback != null) {
                        callback.onErrorMessage(Integer.toString(statusCode));
                    }
                }
            }
		});
		
	}
	
	/**
	 * 开放第三方登录
	 */
	public void loginWithOpenId(String token, String id, String cityCode, final StringCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		// The capacity 2 is only an initial size; the map grows to hold the three entries.
		HashMap<String, Object> params = new HashMap<String, Object>(2);
		params.put("TOKEN", token);
		params.put("OPENID", id);
		params.put("CITYID",cityCode);
		
		// fetchBasicInfo sends TOKEN, OPENID and CITYID; the ticket comes back inside
		// body.accessTicket.
		agent.fetchBasicInfo(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					if(callback != null){
						JSONObject bodyObj = object.optJSONObject("body");
						String accessTicket = bodyObj.optString("accessTicket");
						// The ticket is saved only when it is non-empty and not the literal text
						// "null"; the callback receives the value either way, so callers must
						// check it themselves.
						if( !accessTicket.isEmpty() && !accessTicket.equals("null")){
							// Storing the ticket and its fetch time in milliseconds is what lets
							// verifySmsCode, resetPasswordByCode and registerEnterprise send it
							// later without a ticket argument.
							PrefsUtil.put(context, "current_access_ticket", accessTicket);
							long currentTime = System.currentTimeMillis();
							PrefsUtil.put(context, "ticket_get_time", currentTime);
						}
						callback.onSuccess(accessTicket);
					} 
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	/**
	 * 开放用户登录第二步
	 */
	
	public void loginWithOpenIdMobile(String token, String openId, String cityId, String mobileNum, String code, final StringCallback callback){
	
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		// Five entries go into a map sized for four; it simply grows.
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("TOKEN", token);
		params.put("OPENID", openId);
		params.put("MOBILENUM", mobileNum);
		params.put("VCODE", code);
		params.put("CITYID",cityId);
		
		// This second step adds the mobile number and the SMS code, the code under the key VCODE.
		agent.fetchDetailInfo(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					if(callback != null){
						JSONObject bodyObj = object.optJSONObject("body");
						String accessTicket = bodyObj.optString("accessTicket");
						// Only emptiness is checked here, so the text "null" is stored like any
						// other ticket.
						if(!accessTicket.isEmpty()){
							PrefsUtil.put(context, "current_access_ticket", accessTicket);
							long currentTime = System.currentTimeMillis();
							PrefsUtil.put(context, "ticket_get_time", currentTime);
						}
						callback.onSuccess(accessTicket);	
						
					} 
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	/**
	 * 第三方登录
	 */
	public void loginWithThirdParty(String accessToken, String type, String openId, String siteId, final StringCallback callback){

		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		// This request uses lower-case keys, unlike the upper-case keys of the open-id logins.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("accesstoken", accessToken);
		params.put("type", type);
		// openid is left out entirely when null rather than sent as an empty value.
		if(openId!=null){
			params.put("openid", openId);
		}
		// channelid is read from DeviceUtils.getAppKey on each call.
		params.put("channelid", DeviceUtils.getAppKey(context));
		params.put("siteid", siteId);
		
		agent.checkLoginStatus(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					if(callback != null){
						JSONObject bodyObj = object.optJSONObject("body");
						String accessTicket = bodyObj.optString("accessTicket");
						// Same ticket handling as the other logins: stored with its fetch time
						// when non-empty, then passed to onSuccess.
						if(!accessTicket.isEmpty()){
							PrefsUtil.put(context, "current_access_ticket", accessTicket);
							long currentTime = System.currentTimeMillis();
							PrefsUtil.put(context, "ticket_get_time", currentTime);
						}
						callback.onSuccess(accessTicket);	
						
					} 
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	/**
	 * 用户登录接口
	 * @param mobUser
	 * @param pwd
	 */
	public void loginByAccount(String mobUser, String pwd, String areaId,final StringCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));

			}
			return;
		}
  
        // username and password go out as given; no hashing is done here.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", mobUser);
        params.put("password", pwd);
        // devicecode, mac, devicetype and systemversion are fixed literal strings, not values read
        // from the device.
        params.put("devicecode", "sbbh"); 
        params.put("mac", "mac");
        params.put("devicetype", "sbxh");
        params.put("systemversion", "v1.0.2");
        
        
		agent.verifyLogin(params, new BaseAgent.ObjectCallback(){
			
			@Override
            public void onObjectReceived(int statusCode, JSONObject object) {
            if (statusCode == 200 && object != null) {
            	
            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
				if( !rtnCode.equals("000000")){
					callback.onFailed(rtnCode);
					return;
				}
				
				// The ticket is read from body.accessTicket and stored with its fetch time only
				// when non-empty.
				if(callback != null){
					JSONObject bodyObj = object.optJSONObject("body");
					String accessTicket = bodyObj.optString("accessTicket");
					if(!accessTicket.isEmpty()){
						PrefsUtil.put(context, "current_access_ticket", accessTicket);
						long currentTime = System.currentTimeMillis();
						PrefsUtil.put(context, "ticket_get_time", currentTime);
					}
					callback.onSuccess(accessTicket);
				}
            
            } else {
            	if (callback != null) {
					callback.onFailed(Integer.toString(statusCode));
				}
            }
        }
		});
	}
	
	
	/**
	 * 通过服务Id和用户Id获取服务信息
	 */
	public void getServiceInfo(String serveId, String userId, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
  
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The keys are userID and serve_ID, in that mixed case.
        params.put("userID", userId);
        params.put("serve_ID", serveId);
        
		agent.getGuiyangChannelStats(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					// optString gives an empty string for a missing body, and a JSON object or
					// array body arrives as its JSON text.
					String obj = object.optString("body");
					
					// An empty body counts as failure and is reported as 999999, so onSuccess only
					// ever receives non-empty text.
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					} else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
		
	}
	
	/**
	 * 通过userID获取用户信息
	 * @param userId 用户id
	 */

	public void getUserInfo(String userId, final StringCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
  
        HashMap<String, Object> params = new HashMap<String, Object>();
        // A null userId is sent as an empty string so the userID key is always present in the
        // request.
        if (userId == null){
        	 params.put("userID", "");
        } else {
        	 params.put("userID", userId);
        }
       
        
		// Sent through getGuiyangChannelList; the reply body is returned as text, with an empty
		// body reported as 999999.
		agent.getGuiyangChannelList(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					} else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
		
	}
	
	/**
	 * 通过卡号获取渠道类型
	 * 
	 * @param cardNum
	 * @param callback
	 */
	public void getCardInfo(String cardNum, final StringCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The key is lower-case cardnum here, while getCardStatus sends CARDNUM.
        params.put("cardnum", cardNum); 
        
		// Sent through queryChannelTypes; success requires both rtnCode 000000 and a non-empty
		// body.
		agent.queryChannelTypes(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					}  else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            	}
	            }
		});
	}
	
	/**
	 * 开放渠道查询接口
	 * @param cardNum
	 * @param callback
	 */
	public void getCardStatus(String cardNum, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        // Upper-case CARDNUM, unlike getCardInfo.
        params.put("CARDNUM", cardNum);
        
		// Sent through queryRegionList; the body is returned as text, an empty one as 999999.
		agent.queryRegionList(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					} else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if(callback != null){
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	
	/**
	 * Calls verifyIdCard, the same agent method as verifyRealName, with MOBILENUM added; the body
	 * is returned as text and an empty body is reported as 999999.
	 */
	public void bindCitizenCard(String name, String idCard, String siteId, String mobile, final StringCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("NAME", name);
        params.put("IDCARD", idCard);
        params.put("SITEID", siteId);
        params.put("MOBILENUM", mobile);
        
		agent.verifyIdCard(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					} else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }
			}
		});
	}
	
	/**
	 * 提交企业及经办人信息
	 * @param company 企业名称
	 * @param code 企业代码
	 * @param name 姓名
	 * @param idcard 身份证号
	 * @param phone 手机号
	 */
	public void registerEnterprise(String company, String code, String name, String idcard, String phone, final StringCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Keys prefixed COR carry the company data and PER the person's data.
        params.put("CORNAME", company);
        params.put("CORCODE", code);
        params.put("PERNAME", name);
        params.put("PERIDCARD", idcard);
        params.put("PERMOBILENUM", phone);
        
        ContentValues contentValues = new ContentValues();
        // The ticket is read from preferences through AppContext.appContext rather than the
        // proxy's own context, and travels in ContentValues, the extra argument saveIdCardInfo
        // takes, not in the parameter map.
        contentValues.put("current_access_ticket", PrefsUtil.getString(AppContext.appContext, "current_access_ticket"));
        
		agent.saveIdCardInfo(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					} else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	                }
	            }
		}, contentValues);
	}
	
	/**
	 * 上传照片及身份信息
	 */
	public void uploadIdentity(String photo, String name, String idcard, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        // The photo string goes in as given; no encoding is done here.
        params.put("PHOTO", photo);
        params.put("NAME", name);
        params.put("IDCARD", idcard);
         
		// Sent through verifyIdCardStatus; the body is returned as text, an empty one as 999999.
		agent.verifyIdCardStatus(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
	            	
	            
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");

					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					} else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	
	/**
	 * 查询用户身份信息接口
	 */
	public void verifyRealName(String name, String idcard, String siteId, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("NAME", name);
        params.put("IDCARD", idcard);
        params.put("SITEID", siteId);
		
		// Same verifyIdCard call as bindCitizenCard, without MOBILENUM.
		agent.verifyIdCard(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					}   else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	/**
	 * 通过ticket获取用户信息
	 */
	public void getTicketInfo(String ticket, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The ticket travels as an ordinary parameter named accessTicket, not in ContentValues as
		// the other ticket-bearing calls send it.
		params.put("accessTicket", ticket);
		// Sent through getUserCredit; the body is returned as text, an empty one as 999999.
		agent.getUserCredit(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					String obj = object.optString("body");
					
					if(callback != null && !TextUtils.isEmpty(obj)){
						callback.onSuccess(obj);
					}   else {
						callback.onFailed("999999");
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	/**
	 * 上传当前位置接口
	 */
	public void sendLocation(String mob, String x, String y, String name, final JsonCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorMessage(Integer.toString(702));
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Coordinates are passed as strings, exactly as the caller formatted them.
		params.put("tel", mob);
		params.put("x",x);
		params.put("y",y);
		params.put("name",name);
        
		agent.submitLocation(params, new BaseAgent.ObjectCallback(){

            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
            	// Every reply goes straight to onJsonResult without a status or rtnCode check, so
            	// the object may be null or a failure reply, and the callback must be non-null
            	// here.
            	callback.onJsonResult(object);
            }
		});
		
	}
	
	/**
	 * 新用户注册/登录接口
	 */
	public void registerByCode(String mobile, String code, String siteId, String role, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onFailed(Integer.toString(702));
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MOBILENUM",mobile);
		params.put("CODE",code);
		params.put("SITEID",siteId);
		params.put("ROLE",role);
		
		
		// Sent through loginBySms; unlike the other logins the body itself is the ticket string,
		// not an object holding accessTicket.
		agent.loginBySms(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
	            	
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					if(callback != null){
						String accessTicket = object.optString("body");
						// The ticket and its fetch time are stored only when the body text is
						// non-empty; the callback gets the text either way.
						if( !accessTicket.isEmpty()){
							PrefsUtil.put(context, "current_access_ticket", accessTicket);
							long currentTime = System.currentTimeMillis();
							PrefsUtil.put(context, "ticket_get_time", currentTime);
						}
						callback.onSuccess(accessTicket);
					}
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            }			
			}
		});
	}
	
	/**
	 * 手机号码是否注册接口
	 */
	public void checkMobileRegistered(String mobile, final StatusCallback callback){
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MOBILENUM", mobile);
        
		agent.fetchProfile(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(rtnCode.equalsIgnoreCase("000000")){
						
					
					if(callback != null){
						// optBoolean yields false for a missing body or one that is neither a
						// boolean nor the text "true", so a malformed reply reads as not
						// registered.
						boolean status = object.optBoolean("body");
						callback.onResult(status);
					}
					} else if(callback != null){
						// rtnCode must be numeric text here: Integer.parseInt throws
						// NumberFormatException otherwise, and leading zeros drop, e.g. "001001"
						// becomes 1001.
						callback.onErrorCode(Integer.parseInt(rtnCode));
					}
	            
	            } else {
	                if (callback != null) {
	                	// The HTTP status goes out as an int, e.g. 404.
	                	callback.onErrorCode(statusCode);
	                }
	            }			
			}
		});
		
	}
	
	
	/**
	 * 业务次数查询接口
	 * @param mobile
	 * @param businessType
	 * @param callback
	 */
	public void checkBusinessLimit(final String mobile, String businessType, final CityCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MOBILENUM",mobile);
		params.put("BUSINESSTYPE",businessType);
		// VALID and CONTEXT are fixed values; senderId and appId come from AppConfig fields.
		params.put("VALID","10");
		params.put("CONTEXT", "");
		params.put("senderId", AppConfig.appHash);
		params.put("appId", AppConfig.ardCode);
		// Sent through fetchOrderList; the verdict comes from body.isMax.
		agent.fetchOrderList(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(rtnCode.equalsIgnoreCase("000000")){
						JSONObject body = object.optJSONObject("body");
						// isMax defaults to false when absent, so a body without it counts as
						// within the limit and reaches onSuccess.
						boolean isMax = body.optBoolean("isMax", false);
						if(isMax) {
							if(callback != null){
								callback.onErrorCode(500501); //次数已用完
							}
						} else {
							if(callback != null){
								callback.onSuccess();
							}
						}
					} else {
						if(callback != null){
							// Same numeric rule as elsewhere: a non-numeric rtnCode throws, and
							// "001001" is reported as 1001.
							callback.onErrorCode(Integer.parseInt(rtnCode));
						}
					}
	            
	            } else {
	            	if(callback != null){
						callback.onErrorCode(statusCode);
					}
	            }			
			}
		});
	}
	
	/**
	 * 市民卡绑定接口
	 */
	public void submitCardBinding(String ticket, ZJGShiMiKEn info, String smsCode, final RegisterCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The four identity fields come from the ZJGShiMiKEn getters, so info must be non-null.
		params.put("CARDNUM",info.getCardnum());
		params.put("NAME",info.getName());
		params.put("IDCARDCODE",info.getIdcardcode());
		params.put("MOBILENUM",info.getMobile());
		params.put("CODE", smsCode);
		
		ContentValues contentValues = new ContentValues();
        // The ticket is supplied by the caller here, not read from preferences.
        contentValues.put("current_access_ticket", ticket);
		
		agent.postOrderData(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(rtnCode.equalsIgnoreCase("000000")){
						// Success is delivered through onErrorMessage with a fixed text.
						callback.onErrorMessage("提交成功");
					}  else {
						// Known rtnCodes map to fixed messages; any unmapped code becomes
						// onErrorCode(9999), e.g. "001099" yields 9999.
						if(rtnCode.equals("001001")){
							callback.onErrorMessage("用户未登录");
						} 
						else if(rtnCode.equals("001021")){
							callback.onErrorMessage("市民卡号为空");
						} else if(rtnCode.equals("001029")){
							callback.onErrorMessage("市民卡号重复");
						} else if(rtnCode.equals("001004")){
							callback.onErrorMessage("身份证号重复");
						} else if(rtnCode.equals("001025")){
							callback.onErrorMessage("手机号码重复");
						} else if(rtnCode.equals("001024")){
							callback.onErrorMessage("身份证号为空");
						} else {
							callback.onErrorCode(9999);
						}
					} 
	            
	            } else {
	            	// A non-200 status or missing body is reported as 0, not as the status itself.
	            	callback.onErrorCode(0);
	            }			
			}
		}, contentValues);
	}
	
	/**
	 * 全量用户注册
	 */
	public void registerFullUser(String pwdStrength, String cardNum, String username, String userNick, String idCard, String siteId, String passwd, String phone, String channelId, final RegisterCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("PWDSTRENGTH",pwdStrength);
		params.put("CARDNUM",cardNum);
		params.put("NAME",username);
		params.put("NICKNAME",userNick);
		params.put("IDCARDCODE",idCard);
		params.put("SITEID", siteId);
		params.put("PASSWORD", passwd);
		params.put("MOBILENUM", phone);
		params.put("CHANNELID", channelId);
		
		
		// Sent through postBusinessData with null ContentValues, so no ticket is attached to this
		// request.
		agent.postBusinessData(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
	            	if(rtnCode.equalsIgnoreCase("000000")){
						callback.onErrorMessage("提交成功");
					} else {
						// Codes 001029, 001024, 001004 and 001025 map to the same texts as in
						// submitCardBinding; unmapped codes become 9999.
						if(rtnCode.equals("001030")){
							callback.onErrorMessage("用户名与市民卡号规则重复");
						} else if(rtnCode.equals("001011")){
							callback.onErrorMessage("登录名重复");
						} else if(rtnCode.equals("001017")){
							callback.onErrorMessage("站点ID为空");
						} else if(rtnCode.equals("001031")){
							callback.onErrorMessage("渠道为空");
						} else if(rtnCode.equals("001029")){
							callback.onErrorMessage("市民卡号重复");
						}  else if(rtnCode.equals("001024")){
							callback.onErrorMessage("身份证号为空");
						}  else if(rtnCode.equals("001004")){
							callback.onErrorMessage("身份证号重复");
						} else if(rtnCode.equals("001025")){
							callback.onErrorMessage("手机号码重复");
						} else {
							callback.onErrorCode(9999);
						}
					} 
	            } else {
	            	// HTTP failures collapse to code 0, as in submitCardBinding.
	            	callback.onErrorCode(0);
	            }			
			}
		}, null);
	}
	
	/**
	 * 验证码验证接口
	 */
	public void verifyBusinessCode(String mobile, String businessType, String smsCode, final CodeVerifyCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("MOBILENUM",mobile);
		params.put("BUSINESSTYPE",businessType);
		params.put("VCODE",smsCode);
		
		agent.queryOrderStatus(params, new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(rtnCode.equalsIgnoreCase("000000")){
						// The body is read as a boolean; a missing or non-boolean body gives
						// false.
						boolean status = object.optBoolean("body");
						if(callback != null){
							callback.onResult(status);
						}
					} else if( rtnCode.equals("000001")){
						callback.onResult(false);
					} 
					else {
						callback.onErrorCode(999999);
					}
	            
	            } else {
	            	// A non-200 status or missing body is reported as 0.
	            	callback.onErrorCode(0);
	            }			
			}
		});
	}
	
	/**
	 * 将城市列表存入数据库
	 */
	public void saveCityList() {
		
		// Builds a one-entry list from the AppConfig city code and name with an empty app ID;
		// level, service number and open state are not set here.
		List<CityListModel> cmlist = new ArrayList<CityListModel>();
		CityListModel cm = new CityListModel();
		cm.setCityCode(AppConfig.cityAdminCode);
		cm.setCityName(AppConfig.cityName);
		cm.setCityNameKey(buildPinyinKey(AppConfig.cityName));
		cm.setAppID("");
		
		cmlist.add(cm);
		// Existing rows are not deleted first, unlike loadCityList.
		CityListDbAdapter.getInstance(context).saveCityList(cmlist);		
	}
	
	/**
	 * 获取黑名单列表
	 */
	public void loadBlackList() {
	
		// There is no callback: a missing agent, a failed request or a non-success code all leave
		// the stored black list unchanged.
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		
		
		agent.getBlackList(new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000"))
						return;
					
					String obj = object.optString("body");
					// The whole body is stored as text under black_list, replacing the previous
					// value; a missing body stores an empty string.
					PrefsUtil.put(context, "black_list", obj);
	            
	            } 		
			}
		});
	}
	
	
	/**
	 * 城市列表
	 * 
	 */
	
	public void loadCityList(final CityCallback callback) {
		
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		agent.getCityList(new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( !rtnCode.equals("000000")){
						if(callback != null){
							// rtnCode must be numeric text or Integer.parseInt throws.
							callback.onErrorCode(Integer.parseInt(rtnCode));
						}
						return;
					}
					
					// parseCityList returns null when body, cityList or hotCityList is missing.
					List<CityListModel> cityList = parseCityList(object);
					// The cached table is replaced only when parsing produced at least one city,
					// so an empty or incomplete reply keeps the old list, yet onSuccess is still
					// called below.
					if( cityList != null && cityList.size() > 0){
						// Deleting before saving keeps cities the server no longer lists from
						// lingering in the table.
						CityListDbAdapter.getInstance(context).deleteAll();
						CityListDbAdapter.getInstance(context).saveCityList(cityList);
					}
					
					if(callback != null){
						callback.onSuccess();
					}
	            
	            } else {
	            	 if(callback != null){
	            		 callback.onErrorCode(statusCode);
	            	 }
	            }			
			}
		});
	}
	
	/**
	 * load app list
	 * 
	 */
	
	public void loadAppList(final AppListCallback callback) {
	
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		agent.getAppList(new BaseAgent.ObjectCallback(){
			
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            // Logged at error level for every reply, whatever its status.
	            Log.e("UserProxy", "getAppList::getAppList::onObjectReceived");
	            
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					// A non-success code is reported here, and the block below is skipped because
					// it tests the opposite condition.
					if( !rtnCode.equalsIgnoreCase("000000") && callback != null){
						callback.onErrorCode(Integer.parseInt(rtnCode));
					}
					if( rtnCode.equalsIgnoreCase("000000")){
						
						// appList may be null; it is passed to onAppList as is, and the logging
						// loop below skips it.
						List<AppModel> appList = parseAppList(object);
						callback.onAppList(appList);
						Log.e("UserProxy", "prepare to log the app list");
						if(appList != null){
							for(AppModel item : appList){
								Log.e("UserProxy", item.toString());
							}
						}
						
					}
					
	            
	            } else {
	            	 if(callback != null){
	            		 callback.onErrorCode(statusCode);
	            	 }
	            }			
			}
		});
	}
	
	/**
	 * app列表
	 * 解析应用列表信息
	 * @param result
	 * @return
	 */
	protected ArrayList<AppModel> parseAppList(JSONObject result) {
		
		// The list is created before the checks, but a null result or a body that is not an array
		// returns null rather than an empty list; an empty array gives an empty list.
		ArrayList<AppModel> applist = new ArrayList<AppModel>();
		
		if(result == null)
			return null;
		
		JSONArray data = result.optJSONArray("body");
		if(data == null)
			return null;
		
		for(int i=0; i<data.length(); i++) {
			JSONObject jsApplication = data.optJSONObject(i);
			// Entries that are not objects are skipped, so the result can be shorter than the
			// array.
			if(jsApplication != null) {
				AppModel app = new AppModel();
				app.setId(jsApplication.optString("id"));
				app.setName(jsApplication.optString("name"));
				app.setUrl(jsApplication.optString("url"));
				applist.add(app);
			}
		}
		
		return applist;
	}
	
	
	/**
	 * 城市列表
	 * 解析城市列表信息
	 * @param result
	 * @return
	 */

	protected ArrayList<CityListModel> parseCityList(JSONObject result){
		
		// As in parseAppList, the empty list is only returned when all three sections are present;
		// any missing section returns null.
		ArrayList<CityListModel> cityList = new ArrayList<CityListModel>();
		
		if( result == null) 
			return null;
		
		JSONObject body = result.optJSONObject("body");
		if( body == null)
			return null;
		
		// 获取全城市列表（数据库中）
		JSONArray data = body.optJSONArray("cityList");
		if( data == null)
			return null;
		
		for( int i = 0; i < data.length(); i++){
			JSONObject item = data.optJSONObject(i);
			if( item != null){
				// cityCode is read as text; with AppConfig.enabled off every city is kept.
				String currentCityCode = item.optString("cityCode");
				if (!AppConfig.enabled || currentCityCode.startsWith("41")) { // 开启时仅保留代码以41开头的城市
					CityListModel cityListModel = new CityListModel();
					cityListModel.setCityCode(currentCityCode);
					cityListModel.setCityName(item.optString("cityName"));
					cityListModel.setCityNameKey(buildPinyinKey(item.optString("cityName")));
					// level defaults to 0 when absent; hot cities overwrite it below.
					cityListModel.setLevel(item.optInt("level",0));
					cityListModel.setServiceTel(item.optString("serviceTel"));
					cityListModel.setOpenState(item.optString("openState"));
					cityList.add(cityListModel);
				}
			}

		}
			
		// 获取热点城市列表（关联修改数据库列表level属性）
		JSONArray hotData = body.optJSONArray("hotCityList");
		// A missing hotCityList discards the whole result even when cityList parsed, so
		// loadCityList then keeps its cached table.
		if(hotData == null)
			return null;
		
		for( int j = 0; j < hotData.length(); j++){
			JSONObject item = hotData.optJSONObject(j);
			String hotCityName = item.optString("cityName");
			if( item != null){
				for(CityListModel cityItem : cityList){
					// Hot cities are matched by name ignoring case, and every matching entry takes
					// cityOrder as its level; e.g. a city parsed with level 1 that appears in
					// hotCityList with cityOrder 3 ends with level 3, and a missing cityOrder sets
					// 0.
					if( cityItem.getCityName().equalsIgnoreCase(hotCityName)){
						cityItem.setLevel(item.optInt("cityOrder"));
					}
				}
			}
		}
	
		return cityList;
	}
	
	
	/**
	 * 根据汉字生成拼音键值对，便于搜索
	 * @param realCityName
	 * @return
	 */
	private String buildPinyinKey(String realCityName) {
	    // Splits the name into tokens; type-2 tokens carry a pinyin reading alongside their text.
	    ArrayList<PinyinUtils.Token> mTokens = PinyinUtils.getInstance().toTokens(realCityName);
	    StringBuffer sb = new StringBuffer();
	    // Type-2 tokens contribute their pinyin followed by their text, all others just their
	    // text, with single spaces between; e.g. tokens (2, p1, t1) then (1, t2) give "p1 t1 t2".
	    for (PinyinUtils.Token token : mTokens) {
	        if (2 == token.type) {
	            // The length check keeps a space from leading the key.
	            if (sb.length() > 0)
	                sb.append(' ');
	            sb.append(token.pinyin);
	            sb.append(' ');
	            sb.append(token.text);
	        } else {
	            if (sb.length() > 0)
	                sb.append(' ');
	            sb.append(token.text);
	        }
	    }
	    return sb.toString();
	}
	
	
	/**
	 * 刷新用户信息
	 * 
	 */
	public void loadUserInfo(String accessTicket, final SimpleCallback callback){
		// Returns silently, without calling back, when there is no agent.
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		ContentValues contentValues = new ContentValues();
        // uploadUserInfo takes no parameter map; the ticket in ContentValues is the whole request
        // input.
        contentValues.put("current_access_ticket", accessTicket);
		
		agent.uploadUserInfo(contentValues, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if( rtnCode.equalsIgnoreCase("000000")){
						// parseUserModel always returns a new model, so the null test passes
						// whenever body parsing completes.
						UserModel model = parseUserModel(object.optJSONObject("body"));
						if( model != null ){
							// Name, password and source come from the user_info01, user_info02 and
							// user_info03 preferences rather than the reply, so the saved profile
							// keeps the locally stored credentials.
							model.setmUserName(PrefsUtil.getString(context, "user_info01"));
							model.setmPassword(PrefsUtil.getString(context, "user_info02"));
							model.setmUserSource(PrefsUtil.getInt(context, "user_info03"));
							// The profile is saved before the nickname check, so even the 5555
							// case leaves the refreshed profile in the database.
							AccountsDbAdapter.getInstance(context).insertOrUpdateProfile(context, model);
							if(callback != null){
								// A nickname that is null, empty or the text "null" in any case
								// yields 5555 instead of onSuccess.
								if(model.getmNickname() == null || model.getmNickname().isEmpty() || model.getmNickname().equalsIgnoreCase("null")){
									callback.onErrorCode(5555);
								} else
									callback.onSuccess();
							}
						}
					} else {
						callback.onErrorCode(Integer.parseInt(rtnCode));
					}
                } else {
                	callback.onErrorCode(statusCode);
                }
            }
        });
	}
	
	/**
	 * 用户信息
	 * 解析用户信息
	 * @param jsUser 
	 * @return
	 */
	private UserModel parseUserModel(JSONObject jsUser) {
		
		// Every field uses optString, so a missing key becomes an empty string; jsUser must be
		// non-null.
		UserModel model = new UserModel();
		
        model.setProvider(jsUser.optString("provider"));
        model.setmBirthday(jsUser.optString("birthday"));
        model.setmEmail(jsUser.optString("email"));
        model.setmEmailisbound(jsUser.optString("emailisbound"));
        model.setmHeaderPhotoUrl(jsUser.optString("headphotourl"));
        model.setmIdCardCode(jsUser.optString("idcardcode")); // 身份证号
        model.setmIsfirstlogin(jsUser.optString("isfirstlogin"));
        model.setmLevel(jsUser.optString("level")); // 用户等级
        model.setmLogin(jsUser.optString("login")); // 用户名
        
        String mobileNum = jsUser.optString("mobilenum"); // 手机号码
        String bMobileNum = jsUser.optString("mobileisbound"); // 手机绑定状态
	    // 如果第一个字符是2，那么就不把手机号码显示出来
	    if( mobileNum != null && mobileNum.length() > 0 &&
	    		mobileNum.charAt(0) == '2'){
	    	mobileNum = "" ;
	    	// The bound flag is blanked along with the number, so neither is kept for such
	    	// accounts.
	    	bMobileNum = "";
	    }
	    model.setmMobileNum(mobileNum); 
	    model.setmMobilesBound(bMobileNum);
        model.setmNickname(jsUser.optString("nickname")); // 昵称
        model.setmSex(jsUser.optString("sex")); // 性别
        model.setmSiteId(jsUser.optString("siteid")); // 站点id
        model.setmUserid(jsUser.optString("userid")); // 用户id
        model.setmName(jsUser.optString("name"));
        model.setAddress(jsUser.optString("address"));
        model.setmRole(jsUser.optString("role"));
      
       
		return model;
	}
	
	/**
	 * 身份证上传接口
	 */
	public void submitCertification(final String fPictureBase64,final String bPictureBase64,final String headPictureBase64, final String applySiteId, String idCardCode, String name, String accessTicket, final StringCallback callback){
		// Returns without calling back when there is no agent.
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("BPICTURE", bPictureBase64);
        params.put("FPICTURE", fPictureBase64);
        // HEADPHOTO is sent only when a head picture is given; the front and back pictures are
        // always put in the map, even when null.
        if(headPictureBase64!=null){
            params.put("HEADPHOTO", headPictureBase64);
        }
        params.put("APPLYSITEID",applySiteId);
        params.put("IDCARDCODE", idCardCode);
        params.put("NAME",name);
        
        ContentValues contentValues = new ContentValues(1);
        // The caller's ticket travels in ContentValues, the extra argument verifyRealName takes.
        contentValues.put("current_access_ticket", accessTicket);
		
		agent.verifyRealName(params, new BaseAgent.ObjectCallback(){
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					if (callback != null) {
						// On success the active local profile is loaded, its level set to 0201 and
						// saved back without a server refresh; getActiveProfile must return a
						// profile here.
						UserModel currentModel = AccountsDbAdapter.getInstance(context).getActiveProfile();
						currentModel.setmLevel("0201"); // update the level
						AccountsDbAdapter.getInstance(context).insertOrUpdateProfile(context, currentModel);
						// The callback gets an empty string; the reply body is not read.
						callback.onSuccess("");
					}
	            	
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            	}
	            }
		}, contentValues);
	}
	
	/**
	 * 更换头像接口
	 */
	
	public void uploadHeadPhoto(String currentTitle, String headPhoto, final SimpleCallback callback,String accessTicket){
		
		// A null or empty photo is rejected with 702 before any request is built.
		if( headPhoto == null || headPhoto.isEmpty()) {
			if(callback != null){
				callback.onErrorCode(702);
			}
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("HEADPHOTO", headPhoto);
		
		ContentValues contentValues = new ContentValues();
        contentValues.put("current_access_ticket", accessTicket);
		
		// Only the photo is sent, through uploadFeedback, with the caller's ticket in
		// ContentValues.
		agent.uploadFeedback(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(rtnCode.equalsIgnoreCase("000000")){
                		if(callback!=null){
                			callback.onSuccess();
                		}
                	} else if(callback != null){
                		// rtnCode must be numeric text or Integer.parseInt throws.
                		callback.onErrorCode(Integer.parseInt(rtnCode));
                	}
                } else {
                	if(callback != null){
                		callback.onErrorCode(statusCode);
                	}
            	}
            }
		}, contentValues);
	}
	
	
	
	/**
	 * 更改用户信息设置接口
	 */
	public void updateAccount(HashMap<String, Object> params, final SimpleCallback callback, String accessTicket){
		
		// The caller's map is sent as is through updateUserSettings; only the ticket is added, in
		// ContentValues.
		ContentValues contentValues = new ContentValues();
        contentValues.put("current_access_ticket", accessTicket);
        
		agent.updateUserSettings(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if( rtnCode.equalsIgnoreCase("000000")){	
                		if( callback != null){
                			callback.onSuccess();	
                		}
                	} else if(callback != null){
                		// Failure codes are parsed to ints, so "001001" arrives as 1001.
                		callback.onErrorCode(Integer.parseInt(rtnCode));
                	}
                } else {
                	if(callback != null){
                		callback.onErrorCode(statusCode);
                	}
                	}
            }
		}, contentValues);
	}
	
	
	/**
	 * 验证验证码接口
	 * @param smsCode
	 */
	
	public void verifySmsCode(String mobileNo, String smsCode, final SmsCheckCallback callback){
		ContentValues contentValues = new ContentValues();
        // The ticket comes from preferences, that is whatever the most recent login stored, and is
        // read before the agent check.
        contentValues.put("current_access_ticket", PrefsUtil.getString(context, "current_access_ticket"));
        
        if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				 callback.onErrorMessage(Integer.toString(702));
			}
			return;
		}
    
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MOBILENUM", mobileNo);
        params.put("CODE", smsCode);
       
        
		agent.updateProfile(params, new BaseAgent.ObjectCallback(){

            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                    String rtnCode = object.optJSONObject("head").optString("rtnCode");
                    object.optJSONObject("head").optString("rtnMsg");
                    // Three outcomes: 000000 gives true, 000001 gives false, and any other code
                    // comes back as text through onErrorMessage.
                    if(rtnCode.equalsIgnoreCase("000000")){
		                if (callback != null) {
		                	callback.onResult(true);
		                }    
	            	} else if(rtnCode.equals("000001")){
	            		if (callback != null) {
		                	callback.onResult(false);
		                } 
	            	}
	            	else {
	            		if(callback!=null){
	            			callback.onErrorMessage(rtnCode);
	            		}
	            		
	            	}
	            
	            } else {
	            	if(callback!=null){
	            		 callback.onErrorMessage(Integer.toString(statusCode));
	            	}
	            }			
			}
            
		},contentValues);
	}
	
	/**
	 * 忘记密码: 通过手机号码修改密码
	 * @param mobile
	 * @param code
	 */
	public void resetPasswordByCode(String mobile, String code, String password, final SmsCheckCallback callback){
		
		ContentValues contentValues = new ContentValues();
        // The ticket is taken from preferences, as in verifySmsCode.
        contentValues.put("current_access_ticket", PrefsUtil.getString(context, "current_access_ticket"));
        
        if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			if(callback!=null){
				 callback.onErrorMessage(Integer.toString(702));
			}
			return;
		}
    
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("MOBILENUM", mobile);
        params.put("CODE", code);
        // The new password is sent unchanged, unlike retrievePassword, which hashes it.
        params.put("PASSWORD", password);
        
		agent.submitProfileDetail(params, new BaseAgent.ObjectCallback(){

            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                    String rtnCode = object.optJSONObject("head").optString("rtnCode");
                    String rtnMsg = object.optJSONObject("head").optString("rtnMsg");
                    if(rtnCode.equalsIgnoreCase("000000")){
		                if (callback != null) {
		                	callback.onResult(true);
		                }    
	            	}
	            	else {
	            		if(callback!=null){
	            			// Failure passes the server's rtnMsg rather than its code.
	            			callback.onErrorMessage(rtnMsg);
	            		}
	            	}
	            } else {
	            	if(callback!=null){
	            		 callback.onErrorMessage(Integer.toString(statusCode));
	            	}
	            }			
			}
            
		},contentValues);
		
	}
	
	/**
	 * 更新用户信息
	 * @param params
	 */
	public void updateProfile(HashMap<String, Object> params, final SimpleCallback callback){
		
		// Sent through queryLoginHistory with the caller's map and no ticket.
		agent.queryLoginHistory(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(rtnCode.equalsIgnoreCase("000000")){
                		if(callback != null){
        					callback.onSuccess();
        				}
                	}  else {
                		if(callback != null){
        					// Any non-success rtnCode collapses to 0, so callers cannot tell
        					// server codes apart here; an HTTP failure gives the status instead.
        					callback.onErrorCode(0);
        				}
                	}
                } else {
                	if(callback!=null){
                		callback.onErrorCode(statusCode);
                	}
            	}
            }
		});
	}
	
	
	/**
	 * 意见反馈接口
	 */
	public void submitFeedback(String content, String contact, String areaCode, String accessTicket, final StringCallback callback){
		// Returns without calling back when there is no agent.
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("content", content);
        params.put("contact", contact);
        params.put("areaCode", areaCode);

        ContentValues contentValues = new ContentValues(1);
        // The caller's ticket travels in ContentValues, not in the parameter map.
        contentValues.put("current_access_ticket", accessTicket);
		
		agent.uploadMessage(params, new BaseAgent.ObjectCallback(){
			@Override
	        public void onObjectReceived(int statusCode, JSONObject object) {
	            if (statusCode == 200 && object != null) {
	            	String rtnCode = object.optJSONObject("head").optString("rtnCode");
					if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
					
					if(callback != null){
						// Success carries an empty string; the body is not read.
						callback.onSuccess("");
					} 
	            
	            } else {
	                if (callback != null) {
	                	callback.onFailed(Integer.toString(statusCode));
	                }
	            	}
	            }
		},contentValues );
	}
	
	
	/**
	 * 登录校验原密码
	 */
	
	public void verifyPassword(String pwd, String accessTicket, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		// The password is sent as given; nothing is hashed here.
		params.put("PASSWORD", pwd);
		
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("current_access_ticket", accessTicket);
		agent.verifyPassword(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if( !rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
                	
                	
                	// Only a body that reads as true passes; false, missing or malformed bodies
                	// give "-1".
                	if( object.optBoolean("body")){ // 密码正确
                		callback.onSuccess("");
                	} else {
                		callback.onFailed("-1");
                	}
                	
                } else {
                	if(callback!= null){
						callback.onFailed(Integer.toString(statusCode));
					}
            	}
            }
		}, contentValues);
	}
	
	
	
	/**
	 * 验证手机号递送次数
	 * @param phoneNum
	 */
	
	public void checkPhoneStatus(String phoneNum, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("MOBILENUM", phoneNum);
		
		// Sent through verifyPhoneNumber; a true body means the number passes the check.
		agent.verifyPhoneNumber(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
                	
                	
                	if( object.optBoolean("body")){ // 正常可用的号码
                		callback.onSuccess("");
                	} else {
                		// Any body that does not read as true gives "-1".
                		callback.onFailed("-1");
                	}
                	
                } else {
                	if(callback!= null){
						callback.onFailed(Integer.toString(statusCode));
					}
            	}
            }
		});
	}
	
	
	/**
	 * 获取图片列表接口
	 * @param areaid
	 * @param imageFlag
	 * @param pageNo
	 * @param pageSize
	 * @param accessTicket
	 */
	public void getPageList(String areaid, String imageFlag, String pageNo, String pageSize, String accessTicket, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		// Paging values are passed as strings; keys mix lower case and upper case.
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("areaid", areaid);
		params.put("imageflag",imageFlag);
		params.put("PAGE_NO", pageNo);
		params.put("PAGE_SIZE", pageSize);
		
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("current_access_ticket", accessTicket);
		agent.getCollectionList(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
                	
                	
                	String pageJson = object.optString("body");
                	// An empty or missing body is reported as 999999; otherwise the raw body text
                	// goes to onSuccess.
                	if( pageJson.isEmpty()){
                		callback.onFailed("999999");
                	} else {
                		callback.onSuccess(pageJson);
                	} 
                	
                } else {
                	if(callback != null){
						callback.onFailed(Integer.toString(statusCode));
					}
            	}
            }
		}, contentValues);
		
	}
	
	/**
	 * 订阅服务
	 * @param serviceid
	 * @param areaid
	 * @param accessTicket
	 * @param callback
	 */
	public void subscribeService(String serviceid, String areaid, String accessTicket, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("serviceid",serviceid);
		params.put("areaid", areaid);
		
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("current_access_ticket", accessTicket);
		// Sent through addCollection with the caller's ticket in ContentValues.
		agent.addCollection(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
                	
                	
                	String status = object.optString("body");
                	// Only a body equal to SUCCESS in any case counts; any other text, including
                	// an empty body, gives "-1".
                	if( status.equalsIgnoreCase("SUCCESS")){ // 订阅成功
                		callback.onSuccess("");
                	} else {
                		callback.onFailed("-1");
                	}
                	
                } else {
                	if(callback != null){
						callback.onFailed(Integer.toString(statusCode));
					}
            	}
            }
		}, contentValues);
	}
	
	
	/**
	 * 取消订阅
	 * @param serviceid
	 * @param areaid
	 * @param accessTicket
	 * @param callback
	 */
	public void unsubscribeService(String serviceid, String areaid, String accessTicket, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("serviceid",serviceid);
		params.put("areaid", areaid);
		
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("current_access_ticket", accessTicket);
		// Sent through cancelCollection; the reply follows the same SUCCESS rule as
		// subscribeService.
		agent.cancelCollection(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(!rtnCode.equals("000000")){
						callback.onFailed(rtnCode);
						return;
					}
                	
                	
                	String status = object.optString("body");
                	if( status.equalsIgnoreCase("SUCCESS")){ // 取消订阅成功
                		callback.onSuccess("");
                	} else {
                		callback.onFailed("-1");
                	}
                	
                } else {
                	if(callback != null){
						callback.onFailed(Integer.toString(statusCode));
					}
            	}
            }
		}, contentValues);
	}
	
	/**
	 * 查询服务状态
	 * 
	 */
	public void queryServiceStatus(String serviceid, String areaid, String accessTicket, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("serviceid",serviceid);
		params.put("areaid", areaid);
		
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("current_access_ticket", accessTicket);
		agent.checkCollected(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(rtnCode.equals("000000")){
                		// The body text is passed on unchecked and may be empty.
                		callback.onSuccess(object.optString("body"));
					} else {
						callback.onFailed(rtnCode);
					}
                	
                } else {
                	if(callback != null){
						callback.onFailed(Integer.toString(statusCode));
					}
            	}
            }
		}, contentValues);
	}
	
	
	
	/**
	 * 注册推送服务
	 * 
	 */
	public void registerPush(final String userid,final String deviceid, String devicetype, String mac, String systemversion){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("userid", userid);
		params.put("devicecode",deviceid);
		params.put("devicetype", devicetype);
		params.put("mac", mac);
		params.put("systemversion", systemversion);
		// deviceid is sent twice, as devicecode and as pushcode.
		params.put("pushcode", deviceid);
		
		
		// There is no callback parameter, and the reply does not change any state or reach the
		// caller.
		agent.submitComment(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	rtnCode.equals("000000");
            	}
            }
		},null);
	}
	
	/**
	 * 解注册推送接口
	 * 
	 */
	public void unregisterPush(String userid, String deviceid){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("userid", userid);
		params.put("devicecode",deviceid);
		
		// Sends the same userid and devicecode keys that registerPush sends; the reply is likewise
		// not reported.
		agent.submitReview(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	rtnCode.equals("000000");
            	}
            }
		},null);
	}
	
	
	/**
	 * 获取推送信息详情接口
	 * 
	 * 
	 */
	public void getMessageDetail(String id, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("id", id);
		
		// Sent through deleteReview; on success the body is passed on as text, possibly empty.
		agent.deleteReview(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(rtnCode.equals("000000")){
                		String obj = object.optString("body"); 
                		callback.onSuccess(obj);
                	} else {
                		callback.onFailed(rtnCode);
                	}
            	} else if( callback != null) {
            		callback.onFailed(Integer.toString(statusCode));
            	}
            }
		},null);
	}
	
	
	/**
	 * 获取推送信息列表接口
	 * 
	 */
	public void getMessageList(String userid, final StringCallback callback){
		if(agent == null){
			Log.d("UserProxy", "ProfileAgent is null");
			return;
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("userId", userid);
		// The timestamp key is the user id followed by a fixed suffix, so each user has a separate
		// entry; nothing in this class writes that key.
		String createTime = PrefsUtil.getString(context, userid + "get_message_list_timestamp");
		if( createTime.isEmpty())
			createTime = "";
		params.put("createTime", createTime);
		
		// When AppConfig.city is DEFAULT the city code is the fixed 000000; otherwise the code
		// stored under selected_city_code is sent.
		String strCode = (AppConfig.city == AppConfig.CITYLIST.DEFAULT) ? "000000" : PrefsUtil.getString(context, "selected_city_code");
		params.put("cityCode", strCode);
		
		agent.updateReview(params, new BaseAgent.ObjectCallback() {
            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	if(rtnCode.equals("000000")){
                		String obj = object.optString("body"); 
                		callback.onSuccess(obj);
                	} else {
                		callback.onFailed(rtnCode);
                	}
            	} else if (callback != null) {
            		callback.onFailed(Integer.toString(statusCode));
            	}
            }
		},null);
	}
	
	
	/**
	 * 修改登录密码接口
	 */
	public void changePassword(String oldPwd,String newPwd,String strength,String accessTicket,final MessageCallback callback){
		// There is no agent check here; old and new passwords are sent as given with the strength
		// supplied by the caller.
		HashMap<String, Object> params = new HashMap<String, Object>(4);
		params.put("OLDPWD", oldPwd);
		params.put("NEWPWD", newPwd);
		params.put("PWDSTRENGTH", strength);
		
		ContentValues contentValues = new ContentValues(1);
        contentValues.put("current_access_ticket", accessTicket);
		
		agent.submitAppeal(params, new BaseAgent.ObjectCallback(){

            @Override
            public void onObjectReceived(int statusCode, JSONObject object) {
                if (statusCode == 200 && object != null) {
                	String rtnCode = object.optJSONObject("head").optString("rtnCode");
                	
                	if(rtnCode.equals("000000")){
                		callback.onSuccess();
                	} else {
                		// Failure passes rtnCode, while retrievePassword passes rtnMsg.
                		callback.onErrorMessage(rtnCode);
                	}
                	

                } else {
                    if (callback != null) {
                    	callback.onErrorMessage(Integer.toString(statusCode));
                    }
                	}
                }
		},contentValues);
	}
	
	/**
	 * Pass-through: the caller's callback receives the raw status and JSON, so it must do its own
	 * head and rtnCode checks.
	 */
	public void requestData(String key, final BaseAgent.ObjectCallback callback) {
		agent.queryAppByKey(key, callback);
	}
	
	
	/**
	 * Same pass-through, through grantPrivilege; params is already serialized text.
	 */
	public void requestDataWithParams(String resKey, String token, String params, final BaseAgent.ObjectCallback callback) {
		agent.grantPrivilege(resKey, token, params, callback);
	}
	
	/**
	 * Same pass-through, through revokePrivilege.
	 */
	public void postData(String resKey, String token, String params, final BaseAgent.ObjectCallback callback) {
		agent.revokePrivilege(resKey, token, params, callback);
	}
	
	/**
	 * Builds a body such as
	 * {"location":{"longitude":120.5,"latitude":30.2},"userId":"u1","timestamp":1000} and sends
	 * its text through postTestRequest; the callback gets the raw reply.
	 */
	public void postLocation(Double longitude, Double latitude, String userId, long timestamp, final BaseAgent.ObjectCallback callback) {
		JSONObject para = new JSONObject();
		JSONObject loca = new JSONObject();
		// put can throw JSONException, for instance for a non-finite number; the exception is only
		// printed and the request still goes out with whatever was added before it.
		try {
			// A null Double removes the key rather than storing a null, as org.json's put does for
			// null values.
			loca.put("longitude", longitude);
			loca.put("latitude", latitude);
			para.put("location", loca);
			para.put("userId", userId);
			para.put("timestamp", timestamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		agent.postTestRequest(para.toString(), callback);
	}
	
}
