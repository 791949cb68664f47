/*
 * Bridges calls from the web layer to native Android features. execute picks a branch by the
 * action string: login and NFC screens, profile and ticket lookups, statistics, favorites,
 * payment, real-name checks, Wi-Fi, local notice records, app launch, Alipay authorization, voice
 * input, liveness and maps. Replies that come later are parked in a static map under a generated
 * hex id. The id travels in an Intent extra or a closure, and the receiving side pulls the
 * CallbackContext back out once with takeCallback. Alipay authorization runs the SDK on a worker
 * thread and returns through payHandler, which shares pendingCallbackId with execute. Sign-in
 * state comes from the active profile in AccountsDbAdapter and the ticket stored in PrefsUtil
 * under "current_access_ticket".
 */
package com.zalneno.smw.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.AuthTask;
import com.dc.statistic.StatisticProxy;
import com.zalneno.smw.alipay.AuthSigner;
import com.zalneno.smw.alipay.PayResult;
import com.zalneno.smw.callback.BoolCallback;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.dbadapter.AccountsDbAdapter;
import com.zalneno.smw.model.CheckAppKeyResponse;
import com.zalneno.smw.model.PayModel;
import com.zalneno.smw.model.UserModel;
import com.zalneno.smw.proxy.AccessTicketProxy;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.ui.activity.AuthorizationActivity;
import com.zalneno.smw.ui.activity.LivenessMainActivity;
import com.zalneno.smw.ui.activity.LoginActivity;
import com.zalneno.smw.ui.activity.PayActivity;
import com.zalneno.smw.ui.activity.RealnameActivity;
import com.zalneno.smw.ui.activity.ShareActivity;
import com.zalneno.smw.ui.activity.VoiceInfoArticleCommentPullListActivity;
import com.zalneno.smw.ui.amapsdk.util.MapUtils;
import com.zalneno.smw.utils.CryptoUtil;
import com.zalneno.smw.utils.DialogUtil;
import com.zalneno.smw.utils.PrefsUtil;
import com.zalneno.smw.utils.VoiceInput;
import com.zalneno.smw.utils.WifiConnectManager;
import com.google.gson.Gson;
import com.sinpo.xnfc.NFCard;
import com.jaltania.nfc_test.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.apache.cordova.decoder.BarcodeDecoder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin exposing login, user info, favorites, payment, Wi-Fi and notice actions to the web layer.
 */
public class DFHPlugin extends CordovaPlugin {
	
	// Pending callbacks, keyed by a generated id
	private static final HashMap<String, CallbackContext> pendingCallbacks = new HashMap<String, CallbackContext>(); 
	
	/**
	 * Removes and returns the callback registered under the given id.
	 * @param id
	 * @return the callback, or null if none is registered
	 */
	public static synchronized CallbackContext takeCallback(String id) {
		// A null id returns null without touching the map. Because the entry is removed, a second
		// take of the same id also returns null, so each registered callback can be handed out
		// only once.
		if (id == null) return null;
		
		return pendingCallbacks.remove(id);
	}

	/**
	 * This delegates to takeCallback, so despite the getter name it also removes the entry; a
	 * second call with the same id returns null.
	 */
	public static CallbackContext getCallbackContext(String id) { return takeCallback(id); }
	
	// Generate a unique ID as a key. 
	private static synchronized String registerCallback(CallbackContext callbackContext){
		// The id is the current time in milliseconds plus a random offset from 0 to 9999, written
		// in hex. For example, a time of 1000000 plus an offset of 255 gives 1000255, which
		// becomes "f433f". The loop draws again while the id is already a key, so two callbacks
		// registered in the same millisecond still get distinct keys. This method and takeCallback
		// are both static synchronized, so they serialize on the class lock.
		String id = (Long.toHexString(System.currentTimeMillis()+(long)(Math.random()*10000)));
		while (pendingCallbacks.containsKey(id)) {
			id = Long.toHexString(System.currentTimeMillis()+(long)(Math.random()*10000));
		}
		// The map keeps the callback until takeCallback removes this id; nothing else in this
		// class clears entries.
		pendingCallbacks.put(id, callbackContext);
		
		return id;
	}
	
	/**
	 * Built in the constructor with the no-argument Handler constructor, so it is bound to the
	 * looper of the thread that created the plugin. alipayAuth's worker thread posts its result
	 * here so the reply is handled on that thread.
	 */
	private Handler payHandler;
	/**
	 * Holds the id of the callback waiting for an Alipay authorization result. ALIPAY_AUTH sets it
	 * and payHandler clears it. Only one id is held, so a second ALIPAY_AUTH before the first
	 * result arrives overwrites it.
	 */
	private String  pendingCallbackId = "";
	/**
	 * Used in GET_CURRENT_USER to map the server's JSON reply onto CheckAppKeyResponse.
	 */
	public  Gson    gson = new Gson();
	
	/**
	 * Cordova creates plugins through this no-argument constructor. The only work done here is
	 * building payHandler.
	 */
	@SuppressLint("HandlerLeak")
	public DFHPlugin() {
		
		payHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Message code 2 is sent only by alipayAuth's worker thread. Its obj is the
                    // map returned by AuthTask.authV2, which PayResult wraps to expose the status
                    // and result code.
                    case 2: {
                        // 支付宝授权结果
                        
                        @SuppressWarnings("unchecked")
                    	PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);
                        String resultStatus = payResult.getResultStatus();
                        String payRetcode   = payResult.getResultCode();
                        
                        // resultStatus 为9000 且 resultCode 为200 时返回结果
                        if (TextUtils.equals(resultStatus, "9000") && 
                        		TextUtils.equals(payRetcode,  "200")) {
                            
                        	// The callback is taken from the map and the shared id is reset to
                        	// empty before replying. A later message with no new ALIPAY_AUTH in
                        	// between therefore finds an empty id and sends nothing.
                        	if (!pendingCallbackId.isEmpty()) {
                        		CallbackContext callbackContext = DFHPlugin.takeCallback(pendingCallbackId);
                        		pendingCallbackId = "";
		                        if (callbackContext != null) 
		                        	callbackContext.success(payResult.getResult());
	                        }
                        } else {
                        	// Any other status or code still replies through success, but with an
                        	// empty string. The page tells a failed authorization apart from a
                        	// good one by that empty payload, not by an error callback.
                        	if (!pendingCallbackId.isEmpty()) {
                        		CallbackContext callbackContext = DFHPlugin.takeCallback(pendingCallbackId);
                        		pendingCallbackId = "";
	                        	callbackContext.success("");
                        	}
                        }
                        break;
                    }
                    default:
                        break;
                }
            };
        };
    }

    /**
     * Runs one action per call and returns true when the action was handled. Branches that start a
     * screen or a network request return before any reply; the reply is sent later through a
     * registered callback id or a captured callbackContext.
     */
    @Override
	public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
		
		// A null or empty action is reported as unhandled, which Cordova turns into an
		// invalid-action result for the page.
		if (TextUtils.isEmpty(action)) return false;

        if (action.equals("LOGIN")) {
        	
		 	Intent intent = new Intent(cordova.getActivity(),LoginActivity.class);
		 	// The login screen receives the registered id under the "CallbackContext" extra and
		 	// must take it back to answer. execute itself sends nothing for LOGIN.
		 	intent.putExtra("CallbackContext", registerCallback(callbackContext));	    
		 	cordova.getActivity().startActivity(intent);
			
		 	return true;
        }
         
        
        else if (action.equals("GET_CARD_SN")) {
        	
        	// The NFC card screen is started explicitly by class. The callback id under
        	// "CallbackContext" is the only way that screen can reply to the page.
        	Intent it = new Intent(cordova.getActivity(),NFCard.class);
			it.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
		    it.setAction(Intent.CATEGORY_DEFAULT);
		    it.addCategory(Intent.CATEGORY_DEFAULT);
            
		    it.putExtra("CallbackContext", registerCallback(callbackContext));
		    cordova.getActivity().startActivity(it);
			
		 	return true;
        }
        
        else if (action.equals("GET_CARD_DATA")) {
        	
        	// Same launch pattern as GET_CARD_SN, but it targets the card-data screen, which also
        	// receives the callback id under "CallbackContext".
        	Intent it = new Intent(cordova.getActivity(),MainActivity.class);
			it.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
			it.setAction(Intent.CATEGORY_DEFAULT);
			it.addCategory(Intent.CATEGORY_DEFAULT);
            
		    it.putExtra("CallbackContext", registerCallback(callbackContext));
		    cordova.getActivity().startActivity(it);
			
		 	return true;
        }
        
        else if (action.equals("ACCESSTOKEN")) {
        	
        	// The outcome is decided in this order. With no active profile or no stored ticket,
        	// the reply is "Not logined!". A fresh ticket is returned as is. A stale ticket is
        	// refreshed, and a refresh that fails with the message "900902" falls back to re-login
        	// or to the login screen.
        	UserModel user = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
        	
        	if (user != null) {
	        	String accessTicket = PrefsUtil.getString(cordova.getActivity(), "current_access_ticket");
	        	if (!accessTicket.isEmpty()) {
	        		
	        		// AccessTicket过期,刷新AccessTicket
	        		if (!AccessTicketProxy.getInstance(cordova.getActivity()).isTicketFresh()) {
	        			// The refresh is asynchronous, so execute returns true at once and the
	        			// reply comes later from one of the TicketCallback methods.
	        			AccessTicketProxy.getInstance(cordova.getActivity()).refreshTicket(accessTicket, new AccessTicketProxy.TicketCallback() {

							@Override
							public void onSuccess(String accessTicket) {
								callbackContext.success(accessTicket);
							}
		
							@Override
							public void onFailed(int errorCode) {
								callbackContext.error("Not logined!");
							}

							@Override
							public void onFailed(String errorMsg) {
								// Only the exact message "900902", compared without regard to
								// case, starts a recovery path; every other message is reported as
								// not logged in.
								if (errorMsg.equalsIgnoreCase("900902")) {
									if (PrefsUtil.getInt(DFHPlugin.this.cordova.getActivity(), "user_info03") == 1) {// 为1时用保存的账号重新登录
										// The stored account name and password under "user_info01"
										// and "user_info02" are sent to loginByAccount, and the
										// ticket it returns goes to the page as if the refresh had
										// worked.
										String userNameSave = PrefsUtil.getString(DFHPlugin.this.cordova.getActivity(), "user_info01");
    									String userPassSave = PrefsUtil.getString(DFHPlugin.this.cordova.getActivity(), "user_info02");
										UserProxy.getInstance(DFHPlugin.this.cordova.getActivity()).loginByAccount(userNameSave, userPassSave, "", new UserProxy.StringCallback() {
											
											@Override
											public void onSuccess(String accessTicket) {
												callbackContext.success(accessTicket);
											}
											
											@Override
											public void onFailed(String errorMsg) {
												callbackContext.error("Not logined!");
											}
										});
									} else {
										// Without stored credentials the active profile is marked
										// inactive and the stored ticket is removed. Later
										// ACCESSTOKEN calls then see no login until the user signs
										// in again, and the login screen gets the callback id
										// under "TOKEN_CALLBACK_KEY".
										UserModel userModel = AccountsDbAdapter.getInstance(DFHPlugin.this.cordova.getActivity()).getActiveProfile();
					    				String userId = "";
					        	    	if (userModel != null) {
			    			    			userId = userModel.getmUserid();
			    			    			AccountsDbAdapter.getInstance(DFHPlugin.this.cordova.getActivity()).updateUserStatus(userId, false); 
		    			    			}
										PrefsUtil.remove(DFHPlugin.this.cordova.getActivity(),
		            		                        "current_access_ticket");
										Intent it = new Intent(DFHPlugin.this.cordova.getActivity(), LoginActivity.class);
										it.putExtra("TOKEN_CALLBACK_KEY", registerCallback(callbackContext));										
										DFHPlugin.this.cordova.getActivity().startActivity(it);
									}
								} else {
									callbackContext.error("Not logined!");
								}
							}
	        			});
	        		} else {
	        			// A ticket that isFreshTicket accepts is returned unchanged without any
	        			// network call.
	        			callbackContext.success(accessTicket);
	        		}
	        	} else {
	        		callbackContext.error("Not logined!");
	        	}
        	} else {
        		callbackContext.error("Not logined!");
        	}
			
		 	return true;
        }
        
        else if (action.equals("USERINFO")) {
        	// Replies with a JSON object. With nobody signed in, only siteid and generalversion
        	// are present. siteid is always read from the "selected_city_code" preference, even
        	// when a profile exists.
        	UserModel user = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();

        	JSONObject jObj = new JSONObject();
        	
        	if (user != null) {
	        		        	
		        jObj.put("userid",        	user.getmUserid());
		        jObj.put("login",         	user.getmLogin());
		        jObj.put("nickname",      	user.getmNickname());
		        jObj.put("name",         	user.getmName());
		        jObj.put("level",         	user.getmLevel());
		        jObj.put("headphotourl",  	user.getmHeaderPhotoUrl());
		        jObj.put("mobilenum",     	user.getmMobileNum());
		        jObj.put("sex",           	user.getmSex());
		        jObj.put("birthday",      	user.getmBirthday());
		        jObj.put("email",         	user.getmEmail());
		        jObj.put("mobileisbound", 	user.getmMobilesBound());
		        jObj.put("emailisbound", 	user.getmEmailisbound());
		        jObj.put("idcardcode", 		user.getmIdCardCode());
		        jObj.put("siteid", 			PrefsUtil.getString(cordova.getActivity(), "selected_city_code"));
        	} else {
        		jObj.put("siteid", 			PrefsUtil.getString(cordova.getActivity(), "selected_city_code"));
        	}
        	
        	// generalversion is "1" only when the build's AppConfig.city is DEFAULT, and "0" for
        	// every other city.
        	jObj.put("generalversion",  	AppConfig.city == AppConfig.CITYLIST.DEFAULT ? "1" : "0");
	        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jObj));  
			 
		 	return true;
        }
        
        else if (action.equals("DESUSERINFO")) {
        	
        	// Only userid and mobilenum are serialized, for example
        	// {"userid":"u1","mobilenum":"m1"}. That JSON text is passed through
        	// CryptoUtil.encrypt, and the encrypted string is the reply.
        	UserModel user  = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
        	JSONObject jObj = args.optJSONObject(0);
        	
            // optString gives an empty string when the key is absent, so a missing isLogin behaves
            // like any value other than "1".
            String isLogin  = jObj.optString("isLogin");
            
        	JSONObject jObjNew = new JSONObject();
        	
        	if (user != null) {
	        	jObjNew.put("userid",        user.getmUserid());
		        jObjNew.put("mobilenum",     user.getmMobileNum());
		        
		        String origin    = jObjNew.toString();
		        
		        String desUserId = CryptoUtil.encrypt(origin);
				
	        	callbackContext.success(desUserId);
        	} else {
        		
        		// When nobody is signed in and isLogin is "1", the login screen gets the callback
        		// id under "user_info_callback_key". For any other isLogin, this branch sends no
        		// reply.
        		if (isLogin != null && isLogin.equals("1")) {
        			Intent intent = new Intent(cordova.getActivity(),LoginActivity.class);
    			 	intent.putExtra("user_info_callback_key", registerCallback(callbackContext));	    
    			 	cordova.getActivity().startActivity(intent);
        		}
        	}		
        	
		 	return true;
        }
        
        else if (action.equals("LOGIN_BY_ACCESSTICKET")) {
        	
        	try {
        		// Stores the ticket, then stores its receipt time in milliseconds under
        		// "ticket_get_time". Only after both are saved does it load the profile with the
        		// ticket; loginWithTicket replies asynchronously on the same callbackContext.
        		JSONObject jObj = args.optJSONObject(0);
        		
        		String accessTicket = jObj.optString("accessTicket");
        		if (accessTicket != null && !accessTicket.equals("")) {
    				// 保存AccessTicket
    				PrefsUtil.put(cordova.getActivity().getApplicationContext(), "current_access_ticket", accessTicket);
    				
    				// 保存获取AccessTicket的时间
    				long ticket_time_mills = System.currentTimeMillis();
    				PrefsUtil.put(cordova.getActivity().getApplicationContext(), "ticket_get_time", ticket_time_mills);
    				callbackContext.disable();
    				loginWithTicket(cordova.getActivity().getApplicationContext(), accessTicket, callbackContext);
    			} else {
    				// An empty or missing accessTicket is reported as an error without touching
    				// stored preferences.
    				callbackContext.error("没有拿到对应票据");
    			}
        	} catch(Exception e) {
        		// Any exception in this branch, including a missing argument object, is reported
        		// to the page as an error carrying the exception message.
        		callbackContext.error(e.getMessage());	
        	}
        }
        
        else if (action.equals("ON_EVENT")) {
        	
        	// Forwards one analytics event to StatisticProxy, together with the selected city code
        	// and the signed-in user id, or an empty id when nobody is signed in. Missing keys
        	// arrive as empty strings through optString. No result is sent to the page.
        	JSONObject jObj = args.optJSONObject(0);
        	
        	String eventid    = jObj.optString("eventid");
        	String eventlabel = jObj.optString("eventlabel");
        	
        	String catalogueid = jObj.optString("catalogueid");
        	String appversion  = jObj.optString("appversion");
        	String serviceid   = jObj.optString("serviceid");
        	
        	String userId      = "";
        	UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
	    	if (userModel != null) {
	    			userId = userModel.getmUserid();
			} 
	    	
        	StatisticProxy.getInstance().onEvent(cordova.getActivity(), catalogueid, 
	    			PrefsUtil.getString(cordova.getActivity(), "selected_city_code"), appversion, eventid, eventlabel, serviceid, userId);
			
		 	return true;
        }
        
        else if (action.equals("ON_PAGEVIEWS")) {
        	
        	// Forwards a page view to StatisticProxy. entryTime becomes 0 when absent, because
        	// optLong returns 0 for a missing key, and it is boxed into a Long before the call. No
        	// result is sent.
        	JSONObject jObj = args.optJSONObject(0);
        	
        	String catalogueid = jObj.optString("catalogueid");
        	String appversion  = jObj.optString("appversion");
        	String serviceid   = jObj.optString("serviceid");
        	String tt          = jObj.optString("tt");
        	String pageid      = jObj.optString("pageid");
        	Long entry_time    = jObj.optLong("entryTime");
        	
        	Log.i("DFHPlugin", "catalogueid = " + catalogueid);
        	Log.i("DFHPlugin", "appversion = " + appversion);
        	Log.i("DFHPlugin", "serviceid = " + serviceid);
        	
        	String userId = "";
        	UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
	    	if (userModel != null) {
	    			userId = userModel.getmUserid();
			} 
	    	
        	StatisticProxy.getInstance().onPageViews(cordova.getActivity(), catalogueid, 
        			PrefsUtil.getString(cordova.getActivity(), "selected_city_code"), appversion, serviceid, userId, tt, pageid, entry_time);
			
		 	return true;
        }
        
        else if (action.equals("DFH_LOG")) {
        	
        	// Only writes the three fields to logcat under the tag "DFHPlugin"; nothing is stored
        	// and no result is sent.
        	JSONObject jObj = args.optJSONObject(0);
        	
        	String appid   = jObj.optString("appid");
        	String appversion = jObj.optString("appversion");
        	String content     = jObj.optString("content");
        	
        	Log.i("DFHPlugin", "appid = " + appid);
        	Log.i("DFHPlugin", "appversion = " + appversion);
        	Log.i("DFHPlugin", "content = " + content);
			
		 	return true;
        }
		
        else if (action.equals("GET_HTTP_HEAD")) {
        	
        	// Reports the sign key and app code from AppConfig, with a fixed version of "2.0".
        	// ALL_INFO appends the same three fields to its own reply.
        	String appKey = AppConfig.signKey;
	                    	
        	String appId  = AppConfig.ardCode;
        
	        JSONObject jObj = new JSONObject();
	        jObj.put("appkey",  appKey);
	        jObj.put("appid",   appId);
	        jObj.put("version", "2.0");
	            
	        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jObj));
        }
        
        else if (action.equals("LOGIN_OUT")) {
        	// Finishes the hosting activity first and then reports success. No profile or stored
        	// ticket is cleared here.
        	cordova.getActivity().finish();
        	
        	callbackContext.success();
        }
        
        else if (action.equals("CLOSE_WINDOW")) {
        	// The url goes back to the activity that started this one through setResult before
        	// finishing. getString throws JSONException when url is missing, and that exception
        	// leaves execute. No callback reply is sent.
        	String url = "";
        	JSONObject jObj = args.optJSONObject(0);
        	url = jObj.getString("url");
        	Intent intent = new Intent();
        	intent.putExtra("url", url);
        	cordova.getActivity().setResult(Activity.RESULT_OK, intent);
        	cordova.getActivity().finish();
        }
        
        else if (action.equals("ALL_INFO")) {
        	// Differs from USERINFO in three ways: siteid comes from the profile rather than the
        	// preference, the stored access ticket is included, and a "logined" flag tells whether
        	// a profile exists. A toast is shown on every call.
        	UserModel user = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();

        	JSONObject jObj = new JSONObject();
        	
        	if (user != null) {
        	
	        	jObj.put("accessTicket",  PrefsUtil.getString(cordova.getActivity(), "current_access_ticket"));
	        	jObj.put("userid",        user.getmUserid());
		        jObj.put("login",         user.getmLogin());
		        jObj.put("nickname",      user.getmNickname());
		        jObj.put("level",         user.getmLevel());
		        jObj.put("headphotourl",  user.getmHeaderPhotoUrl());
		        jObj.put("siteid",        user.getmSiteId());
		        jObj.put("mobilenum",     user.getmMobileNum());
		        jObj.put("sex",           user.getmSex());
		        jObj.put("birthday",      user.getmBirthday());
		        jObj.put("email",         user.getmEmail());
		        jObj.put("mobileisbound", user.getmMobilesBound());
		        jObj.put("emailisbound", user.getmEmailisbound());
		        jObj.put("idcardcode", user.getmIdCardCode());
		        jObj.put("logined", true);
        	} else {
        		jObj.put("logined", false);
        	}
        	
        	String appKey = AppConfig.signKey;
            
        	String appId  = AppConfig.ardCode;
        	
        	jObj.put("appkey",      appKey);
	        jObj.put("appid",       appId);
	        jObj.put("version",     "2.0");
            
	        DialogUtil.showToast(cordova.getActivity(), "Get All the informations");
	        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jObj));  
        }
        
        else if (action.equals("ADD_FAVORITE")) {
        	// The callback is kept in the closure rather than in the map. Both outcomes reply
        	// through success: "000000" when subscribing works and "999999" when it fails, so the
        	// page reads the code string.
        	callbackContext.disable();
        	
        	JSONObject jObj = args.optJSONObject(0);
        	
        	String serviceId = jObj.getString("serviceid");
        	String siteCode  = PrefsUtil.getString(cordova.getActivity(), "selected_city_code");
        	String ticket    = PrefsUtil.getString(cordova.getActivity(), "current_access_ticket");
        	
        	UserProxy.getInstance(cordova.getActivity()).subscribeService(serviceId, siteCode, ticket, new UserProxy.StringCallback() {
				
				@Override
				public void onSuccess(String result) {
					callbackContext.enable();
					callbackContext.success("000000");
				}
				
				@Override
				public void onFailed(String errorMsg) {
					callbackContext.enable();
					callbackContext.success("999999");
				}
			});
        }
        
        else if (action.equals("REMOVE_FAVORITE")) {
        	callbackContext.disable();
        	
        	JSONObject jObj = args.optJSONObject(0);
        	
        	String serviceId = jObj.getString("serviceid");
        	String siteCode  = PrefsUtil.getString(cordova.getActivity(), "selected_city_code");
        	String ticket    = PrefsUtil.getString(cordova.getActivity(), "current_access_ticket");
        	
        	// Here the callback is parked in the map and the closure fetches it by id. The replies
        	// are the same "000000" and "999999" codes as ADD_FAVORITE.
        	final String callbackId = registerCallback(callbackContext);
        	
        	UserProxy.getInstance(cordova.getActivity()).unsubscribeService(serviceId, siteCode, ticket, new UserProxy.StringCallback() {
				
				@Override
				public void onSuccess(String result) {
					CallbackContext callbackContext = DFHPlugin.takeCallback(callbackId);
					callbackContext.enable();
					callbackContext.success("000000");
				}
				
				@Override
				public void onFailed(String errorMsg) {
					CallbackContext callbackContext = DFHPlugin.takeCallback(callbackId);
					callbackContext.enable();
					callbackContext.success("999999");
				}
			});
        }
        
        else if (action.equals("IS_FAVORITE")) {
        	
        	callbackContext.disable();
        	
        	JSONObject jObj = args.optJSONObject(0);
        	
        	String serviceId = jObj.getString("serviceid");
        	String siteCode  = PrefsUtil.getString(cordova.getActivity(), "selected_city_code");
        	String ticket    = PrefsUtil.getString(cordova.getActivity(), "current_access_ticket");
        	
        	final String callbackId = registerCallback(callbackContext);
        	
        	UserProxy.getInstance(cordova.getActivity()).queryServiceStatus(serviceId, siteCode, ticket, new UserProxy.StringCallback() {
				
				@Override
				public void onSuccess(String result) {
					
					// On success the reply is {"status":"000000","result":"<server text>"}; on
					// failure it is only {"status":"999999"}. Both go through success, not error.
					JSONObject jObj = new JSONObject();
					try {
						jObj.put("status", "000000");
						jObj.put("result", result);
					} catch (JSONException e) {
						Log.e("DFHPlugin", e.toString());
						e.printStackTrace();
					}
					
					CallbackContext callbackContext = DFHPlugin.takeCallback(callbackId);
					callbackContext.enable();
					callbackContext.success(jObj);
				}
				
				@Override
				public void onFailed(String errorMsg) {
					
					JSONObject jObj = new JSONObject();
					try {
						jObj.put("status", "999999");
					} catch (JSONException e) {
						Log.e("DFHPlugin", e.toString());
						e.printStackTrace();
					}
					
					CallbackContext callbackContext = DFHPlugin.takeCallback(callbackId);
					callbackContext.enable();
					callbackContext.success(jObj);
				}
			});
        }
        
        
        else if (action.equals("PAY")) {
        	
        	final Activity activity = cordova.getActivity();
        	// With no signed-in profile, only the login screen opens and the page gets no result
        	// for this call.
        	UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
        	
        	// 登录页面
        	if (userModel == null) {
        		Intent intent = new Intent(activity, LoginActivity.class);
        		activity.startActivity(intent);
        		return true;
        	}
        	
	    	final JSONObject jObj = args.optJSONObject(0);
	    	
	    	callbackContext.disable();
	    	
	    	// The order fields from the page become a PayModel. It is passed with the callback id
	    	// to PayActivity, which is expected to reply once payment ends.
	    	PayModel model = buildPayModel(jObj);
        	
        	final String callbackId = registerCallback(callbackContext);
        	
        	// 支付页面
        	Intent intent = new Intent(activity, PayActivity.class);
        	intent.putExtra("model", model);
        	intent.putExtra("CallbackContext", callbackId);
        	
        	activity.startActivity(intent);
        }
        
        else if (action.equals("SHOW_POINT")) {
        	
    		JSONObject jObj = args.optJSONObject(0);
        	
        	// Both point and msg must be present, or getString throws JSONException out of
        	// execute. No result is sent back.
        	String count  = jObj.getString("point");
    		String msg    = jObj.getString("msg");
    		
    		DialogUtil.showCustomToast(cordova.getActivity(), msg, count);
        	
		 	return true;
        }
        
        else if (action.equals("REAL_NAME")) {
        	
        	final Activity activity = cordova.getActivity();
        	// Replies at once with "555555" when nobody is signed in and "666666" when the profile
        	// is already verified. Otherwise the callback is parked, and only ensureLoggedIn's
        	// onSuccess2 opens the verification screen with its id.
        	UserModel userModel = AccountsDbAdapter.getInstance(activity).getActiveProfile();
        	
        	// 登录页面
        	if (userModel == null) {
        		callbackContext.success("555555");
        		return true;
        	}
        	
        	boolean realNameStatus = userModel.hasRealNameVerify();
        	
        	// 已经实名
        	if (realNameStatus) {
        		callbackContext.success("666666");
        		return true;
        	}
        	
	    	callbackContext.disable();
	    	
        	final String callbackId = registerCallback(callbackContext);
        	
        	AccessTicketProxy.ensureLoggedIn(activity, new AccessTicketProxy.TicketListener() {

				@Override
				public void onSuccess2(String accessTicket) {
					
					// Only the GUIYANG city build adds ROLE "01". Other builds open the same
					// screen without a ROLE extra.
					if (AppConfig.city == AppConfig.CITYLIST.GUIYANG) {
						Intent intent = new Intent(activity, RealnameActivity.class);
		        		intent.putExtra("CallbackContext", callbackId);
		        		intent.putExtra("ROLE", "01");
		        		activity.startActivity(intent);
					} else {
						// 跳转到实名认证页面
		        		Intent intent = new Intent(activity, RealnameActivity.class);
		        		intent.putExtra("CallbackContext", callbackId);
		        		activity.startActivity(intent);
					}
				}
        	});
        }
        
        else if (action.equals("REAL_NAME_QY")) {
        	
        	final Activity activity = cordova.getActivity();
        	// Identical to REAL_NAME except that the GUIYANG build sends ROLE "02" instead of
        	// "01".
        	UserModel userModel = AccountsDbAdapter.getInstance(activity).getActiveProfile();
        	
        	// 登录页面
        	if (userModel == null) {
        		callbackContext.success("555555");
        		return true;
        	}
        	
        	boolean realNameStatus = userModel.hasRealNameVerify();
        	
        	// 已经实名
        	if (realNameStatus) {
        		callbackContext.success("666666");
        		return true;
        	}
        	
	    	callbackContext.disable();
	    	
        	final String callbackId = registerCallback(callbackContext);
        	
        	AccessTicketProxy.ensureLoggedIn(activity, new AccessTicketProxy.TicketListener() {

				@Override
				public void onSuccess2(String accessTicket) {
					
					if (AppConfig.city == AppConfig.CITYLIST.GUIYANG) {
						Intent intent = new Intent(activity, RealnameActivity.class);
		        		intent.putExtra("CallbackContext", callbackId);
		        		intent.putExtra("ROLE", "02");
		        		activity.startActivity(intent);
					} else {
						// 跳转到实名认证页面
		        		Intent intent = new Intent(activity, RealnameActivity.class);
		        		intent.putExtra("CallbackContext", callbackId);
		        		activity.startActivity(intent);
					}
				}
        	});
        }
        
        else if (action.equals("TO_COMMENT")) {
        	final Activity activity = cordova.getActivity();
        	
        	JSONObject jObj = args.optJSONObject(0);
        	// articleid is required; without it getString throws before the comment list opens. No
        	// reply is sent.
        	String articleId = jObj.getString("articleid");
        	
			// 跳转到文章评论页面
    		Intent intent = new Intent(activity, VoiceInfoArticleCommentPullListActivity.class);
    		intent.putExtra("articleId", articleId);
    		activity.startActivity(intent);
    		return true;
        }
        
        else if (action.equals("SHARED_CONTENT")) {
        	final Activity activity = cordova.getActivity();
			
        	final JSONObject jObj = args.optJSONObject(0);
        	
        	// All four keys must be present, because getString throws on a missing key; the values
        	// are handed to ShareActivity unchanged.
        	String title   = jObj.getString("title");
        	String url     = jObj.getString("url");
        	String content = jObj.getString("content");
        	String image   = jObj.getString("image");
        	
        	Intent intent = new Intent(activity, ShareActivity.class);
        	intent.putExtra("title", title);
        	intent.putExtra("url",   url);
        	intent.putExtra("content", content);
        	intent.putExtra("image", image);
        	activity.startActivity(intent);
        	return true;
        }
        
        else if ("readQRWithPay".equals(action)) {
			// The first argument is read as text, and an empty one makes execute return false.
			// BarcodeDecoder reports only a plain OK or ERROR result, with no payload.
			String msg = args.getString(0);
			if (TextUtils.isEmpty(msg)) return false;
			
			new BarcodeDecoder(cordova.getActivity(), new BoolCallback() {
				
				@Override
				public void onResult(boolean status) {
					callbackContext.sendPluginResult(status ? 
							new PluginResult(PluginResult.Status.OK) : new PluginResult(PluginResult.Status.ERROR));
				}
			}).readQRWithPay(msg);

			return true;
		}
        
        else if (action.equals("GET_CURRENT_USER")) {
        	
        	// appkey and level come from the page; optString turns missing keys into empty
        	// strings. When nobody is signed in, the login screen receives the callback id, level
        	// and app key so it can continue this request after login.
        	JSONObject jObj = args.optJSONObject(0);
        	
        	final String appKey  = jObj.optString("appkey");
            final String level   = jObj.optString("level");
            
            UserModel user = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();

            if (user != null) {
            	
            	final String userId = user.getmUserid();
	                    	
	            // requestData looks up the app key. retcode 200 with a body goes on to the level
	            // check. Any other code is reported as its number in text, with 701 reported as
	            // "404", so 500 becomes "500".
	            UserProxy.getInstance(cordova.getActivity()).requestData(appKey, new BaseAgent.ObjectCallback() {
					
					@Override
					public void onObjectReceived(int retcode, JSONObject jsonObj) {
						if (retcode == 200 && jsonObj != null) {
							// The raw reply is cached in preferences under the app key itself.
							PrefsUtil.put(cordova.getActivity(), appKey, jsonObj.toString());
							
							CheckAppKeyResponse res = gson.fromJson(jsonObj.toString(), CheckAppKeyResponse.class);
							
							// Only level "1" is compared with reqprvlvl. For example, reqprvlvl 1
							// with level "1" passes, and reqprvlvl 2 with level "1" sends error
							// 700. For every other level the check is skipped.
							String reqPrvLvl = Integer.toString(res.reqprvlvl);
							
							boolean checkPrvlvl = true;
							if ("1".equals(level)) {
								checkPrvlvl = level.equals(reqPrvLvl);
							}
							
							// 检查权限级别
							if (checkPrvlvl) {
								// Level "0" needs no consent check. The reply is the encrypted
								// {"userid":...} object, or an encrypted {} when the profile has
								// vanished in the meantime.
								if ("0".equals(level)) {
									try {
										JSONObject object = new JSONObject();
										
										UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
										if (userModel != null) {
												object.put("userid",        	userModel.getmUserid());
										} 
										
								        String oriUserInfo = object.toString();
								       	String encryptUserid = CryptoUtil.encrypt(oriUserInfo);
								       	callbackContext.enable();
								       	callbackContext.success(encryptUserid);
									} catch (JSONException e) {
									}
								} else {
									final String appName = res.appname;
									// The consent flag is stored under the app name followed by
									// the user id, for example "news" plus "u1" gives "newsu1".
									// When it is false the server is asked; when it is true the
									// reply is built locally.
									if (!PrefsUtil.getBoolean(cordova.getActivity(), appName + userId, false)) {
										UserProxy.getInstance(cordova.getActivity()).requestDataWithParams(userId, res.appname, level, new BaseAgent.ObjectCallback() {
											
											@Override
											public void onObjectReceived(int retcode, JSONObject jsonObj) {
												// On a 200 reply the fields grow with level: "0"
												// gives userid, "1" adds nickname and "2" adds
												// mobilenum. Any other level encrypts an empty
												// object {}.
												if (retcode == 200 && jsonObj != null) {
													JSONObject object = new JSONObject();
													
													UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
													if (userModel != null) {
															try {
																if ("0".equals(level)) {
																	object.put("userid",        	userModel.getmUserid());
																} else if ("1".equals(level)) {
																	object.put("userid",        	userModel.getmUserid());
																	object.put("nickname",			userModel.getmNickname());
																} else if ("2".equals(level)) {
																	object.put("userid",        	userModel.getmUserid());
																	object.put("nickname",			userModel.getmNickname());
																	object.put("mobilenum",			userModel.getmMobileNum());
																}
																
																String oriUserInfo = object.toString();
														       	String encryptUserid = CryptoUtil.encrypt(oriUserInfo);
														       	callbackContext.enable();
														       	callbackContext.success(encryptUserid);
													       	} catch (JSONException e) {}
													} 
												} else {
		                    						// Any other reply opens AuthorizationActivity with
		                    						// the user id, app name and level, plus a newly
		                    						// registered callback id, so that screen can answer
		                    						// the page.
		                    						Intent it = new Intent(cordova.getActivity(), AuthorizationActivity.class);
		                    						it.putExtra("ex_userinfo_userid_key", userId);
		                    						it.putExtra("ex_userinfo_appname_key", appName);
		                    						it.putExtra("ex_userinfo_level_key", level);
		                    						it.putExtra("ex_userinfo_callback_key", registerCallback(callbackContext));
		                    						cordova.getActivity().startActivity(it);
		                    					}
											}
										});
				            	    } else {
				            	    	// Uses the same level-based field set as the server path,
				            	    	// built from the active profile without a network call.
				            	    	JSONObject object = new JSONObject();
										
										UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
										if (userModel != null) {
												try {
													
													if ("0".equals(level)) {
														object.put("userid",        userModel.getmUserid());
													} else if ("1".equals(level)) {
														object.put("userid",        userModel.getmUserid());
														object.put("nickname",		userModel.getmNickname());
													} else if ("2".equals(level)) {
														object.put("userid",        userModel.getmUserid());
														object.put("nickname",		userModel.getmNickname());
														object.put("mobilenum",		userModel.getmMobileNum());
													}
													
													String oriUserInfo = object.toString();
											       	String encryptUserid = CryptoUtil.encrypt(oriUserInfo);
											       	callbackContext.success(encryptUserid);
												} catch (JSONException e) {}
									    }
				            	    }
								}
							} else {
				            	callbackContext.error(700);
							}    
						} else {
							int erroCode = retcode;
		                		
							if (retcode == 701) {
								erroCode = 404;
							}
								
							callbackContext.error(Integer.toString(erroCode));
						}
					}
				}); 	                	 
            } else {
            	Intent it = new Intent(cordova.getActivity(), LoginActivity.class);
		        it.putExtra("ex_userinfo_callback_key", registerCallback(callbackContext));
		        it.putExtra("ex_userinfo_level_key", level);
		        it.putExtra("ex_userinfo_app_key", appKey);
		        cordova.getActivity().startActivity(it);
            }
			 
		 	return true;
        }
        
        else if (action.equals("GET_WIFI_LIST")) {
        	
        	// Wi-Fi turned off gives error 700, and a null scan list gives 701. The list is what
        	// WifiManager already holds from the last scan; no new scan is started here.
        	WifiManager wifiManager = (WifiManager)cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
    		if (!wifiManager.isWifiEnabled()) {
    			callbackContext.error(700);
    		} else {
    			List<ScanResult> listWifi = wifiManager.getScanResults();
    			
    	        if (listWifi != null) {
    	        	
    	        	JSONArray aWifiArray = new JSONArray();
    	        	for (ScanResult wifiInfo : listWifi) {
    	        		JSONObject jObj = new JSONObject();
    	        		
    	        		// Each ScanResult becomes an object with SSID, BSSID, capabilities, signal
    	        		// level in dBm and frequency in MHz. The array is sent as a JSON string
    	        		// rather than as a JSONArray.
    	        		jObj.put("SSID",         wifiInfo.SSID);
    	        		jObj.put("BSSID",        wifiInfo.BSSID);
    	        		jObj.put("capabilities", wifiInfo.capabilities);
    	        		jObj.put("level",        wifiInfo.level);
    	        		jObj.put("frequency" ,   wifiInfo.frequency);
    	        		 
    	        		aWifiArray.put(jObj);
    	        	}
    	        	
					callbackContext.success(aWifiArray.toString());	
					
    	        } else {
    	        	callbackContext.error(701);
    	        }
    		}
        }
        
        else if (action.equals("CONNECT_WIFI")) {
        	WifiManager wifiManager = (WifiManager)cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
        	WifiConnectManager wifimanager = new WifiConnectManager(wifiManager);
        	callbackContext.disable();
        	final String callbackId = registerCallback(callbackContext);
        	
        	// WifiConnectManager posts its outcome to this handler. The handler fetches the parked
        	// callback by id and replies with msg.obj as a string, so the obj it posts must be a
        	// String.
        	wifimanager.resultHandler = new Handler() {
        		public void handleMessage(Message msg) {
        			CallbackContext block = takeCallback(callbackId);
        			block.enable();
        			block.success((String)msg.obj);
        		}
        	};
        	
        	try 
        	{
        		JSONObject jObj = args.optJSONObject(0);
        		String ssid = jObj.getString("ssid");
        		String pass = jObj.getString("pass");
        		
	            // An empty password selects the open-network cipher type, and anything else
	            // selects WPA. A missing ssid or pass key throws, and the catch replies "failed"
	            // directly.
	            wifimanager.connect(ssid, 
	            		pass, 
	            		pass.equals("") ? 
	            				WifiConnectManager.WifiCipherType.WIFICIPHER_NOPASS : 
	            		    	  WifiConnectManager.WifiCipherType.WIFICIPHER_WPA);
            } catch(Exception e) {
            	callbackContext.enable();
            	callbackContext.success("failed");
            }
        }
        
        else if (action.equals("DIS_CONNECT")) {
        	
        	WifiManager wifiManager = (WifiManager)cordova.getActivity().getSystemService(Context.WIFI_SERVICE);
        	
        	// A missing WifiManager counts as a failed disconnect. Both outcomes reply through
        	// success, with "success" or "failed" as the text.
        	boolean status = false;
        	
        	if (wifiManager != null) {
        		status=wifiManager.disconnect();
        	}
        	
        	if (status){
            	callbackContext.success("success");
        	}else{
            	callbackContext.success("failed");
        	}
        }
        
        else if (action.equals("QUERY_NOTICE")) {
        	
        	Activity activity = cordova.getActivity();
        	
        	try {
        		
        		JSONObject jObj = args.optJSONObject(0);
        		
        		String column = jObj.getString("projection");
        		String where  = jObj.getString("where");
        		String selectionArgs = jObj.getString("selectionArgs");
        		String sortOrder     = jObj.getString("sortOrder");
        		
        		// Values are split on every comma, so no single column name or argument can
        		// contain a comma. An empty projection or empty selectionArgs becomes null.
        		String[] columns = (column != null && !column.isEmpty() ? column.split(",") : null);
	        	String whereClause = where;
	        	
	        	String[] selectionArgsArray = (selectionArgs != null && !selectionArgs.isEmpty() ? selectionArgs.split(",") : null);
	        	String orderByClause = sortOrder;
	        	if ((orderByClause == null) || orderByClause.isEmpty()) {
	        		orderByClause = null;
	        	}
	        	
	        	String userId = "";
	        	UserModel userModel = AccountsDbAdapter.getInstance(cordova.getActivity()).getActiveProfile();
		    	if (userModel != null) {
		    		userId = userModel.getmUserid();
		    	} 
	        	
	        	// 只查询当前用户的记录
	        	if ((userId != null) && (userId.length() > 0)) {
	        		if ((whereClause != null) && !whereClause.isEmpty()) {
	        			whereClause = "(" + whereClause + ") AND userId='" + userId + "'";
	        		} else {
	        			whereClause = "userId='" + userId + "'";
	        		}
	        	}

	        	// queryRecordsAsJson builds the reply string from the adjusted clause and the
	        	// split arrays.
	        	callbackContext.success(AccountsDbAdapter.getInstance(activity).queryRecordsAsJson(columns, whereClause, selectionArgsArray, orderByClause));
	        	
        	} 
        	
        	catch (Exception e) {
        		// Any failure, including a missing key, is reported as success with an empty
        		// string, so the page cannot tell an error from empty output by status alone.
        		callbackContext.success("");
        	}
        }
        
        else if (action.equals("INSERT_NOTICE")) {
        	
        	Activity activity = cordova.getActivity();
        	
        	try {
        		JSONObject jObj = args.optJSONObject(0);
        		
        		String fieldList = jObj.getString("fieldlist");
        		String values = jObj.getString("values");
        		
	        	// fieldlist and values are split on commas and passed as parallel arrays. For
	        	// example, "title,body" with "a,b" pairs title with a and body with b. The reply
	        	// is the text "true" or "false".
	        	String[] fields = (fieldList != null && !fieldList.isEmpty() ? fieldList.split(",") : null);
	        	String[] fieldValues = (values != null && !values.isEmpty() ? values.split(",") : null);
	        	
	        	if (AccountsDbAdapter.getInstance(activity).insertValues(fields, fieldValues)) {
	        		callbackContext.success("true");
	        	} else {
	        		callbackContext.success("false");
	        	}
        	} 
        	
        	catch (Exception e) {
        		callbackContext.success("false");
        	}
        }
        
        else if (action.equals("DELETE_NOTICE")) {
        	Activity activity = cordova.getActivity();
        	
        	try {
        		
        		JSONObject jObj = args.optJSONObject(0);
        		
        		String where = jObj.getString("where");
        		String selectionArgs = jObj.getString("selectionArgs");
        		
	        	UserModel userModel = AccountsDbAdapter.getInstance(activity).getActiveProfile();
	        	if (userModel != null && !TextUtils.isEmpty(userModel.getmUserid())) { // 只删除当前用户的记录
	        		where = (where.isEmpty() ? "" : "(" + where + ") AND ") + "userId=?";
	        		selectionArgs = (selectionArgs.isEmpty() ? "" : selectionArgs + ",") + userModel.getmUserid();
	        	}
	        	// Without a signed-in user, an empty where becomes null. The reply is "true" only
	        	// when at least one row was deleted.
	        	String whereClause  = (where != null && !where.isEmpty() ? where : null);
	        	String[] whereArgs  = (selectionArgs != null && !selectionArgs.isEmpty() ? selectionArgs.split(",") : null);

	        	if (AccountsDbAdapter.getInstance(activity).deleteRecords(whereClause, whereArgs) > 0) {
	        		callbackContext.success("true");
	        	} else {
	        		callbackContext.success("false");
	        	}

        	} 
        	
        	catch (Exception e) {
        		callbackContext.success("false");
        	}
        }
        
        else if (action.equals("UPDATE_NOTICE")) {
        	
        	Activity activity = cordova.getActivity();
        	
        	try {
        		JSONObject jObj = args.optJSONObject(0);
        		
        		String where = jObj.getString("where");
        		String selectionArgs = jObj.getString("selectionArgs");
        		String fieldList = jObj.getString("fieldlist");
        		String values = jObj.getString("values");
        		
	        	String[] fields = (fieldList != null && !fieldList.isEmpty() ? fieldList.split(",") : null);
	        	String[] fieldValues = (values != null && !values.isEmpty() ? values.split(",") : null);
	        	UserModel userModel = AccountsDbAdapter.getInstance(activity).getActiveProfile();
	        	if (userModel != null && !TextUtils.isEmpty(userModel.getmUserid())) { // 只修改当前用户的记录
	        		where = (where.isEmpty() ? "" : "(" + where + ") AND ") + "userId=?";
	        		selectionArgs = (selectionArgs.isEmpty() ? "" : selectionArgs + ",") + userModel.getmUserid();
	        	}
	        	// An empty clause is turned into null before the update; a null clause from the
	        	// page stays null.
	        	String whereClause = where;
	        	if ((whereClause != null) && whereClause.isEmpty()) {
	        		whereClause = null;
	        	}
	        	String[] selectionArgsArray = (selectionArgs != null && !selectionArgs.isEmpty() ? selectionArgs.split(",") : null);
	        	
	        	if (AccountsDbAdapter.getInstance(activity).updateRecords(fields, fieldValues, whereClause, selectionArgsArray)) {
	        		callbackContext.success("true");
	        	} else {
	        		callbackContext.success("false");
	        	}
        	} 
        	
        	catch (Exception e) {
        		callbackContext.success("false");
        	}
        }
        
        else if (action.equals("TO_SEARCH")) {
        	
        	try {
	        	JSONObject jObj = args.optJSONObject(0);
	        	
	        	// LoginActivity is opened with a flag marking a search entry and with the query
	        	// text. A missing content key is caught silently, and execution then falls to the
	        	// final return.
	        	String content = jObj.getString("content");
	        	
	         	Intent intent = new Intent(cordova.getActivity(),LoginActivity.class);
	        	// 标记为从搜索页面跳转
				intent.putExtra("SEARCH_FRAGMENT", true);
				intent.putExtra("SEARCH_CONTENT", content);
	        	cordova.getActivity().startActivity(intent);
	        	return true;
        	
            } catch(Exception e)
        	{

        	}
        }
        
        else if ("openordownloadapp".equals(action)) {
			// The first argument is read once as text only to reject empty calls and to build the
			// log message, and then read again as an object for the two URLs.
			String msg = args.getString(0);
			if (TextUtils.isEmpty(msg)) return false;
			
			JSONObject jObj = args.optJSONObject(0);
			
			String openUrl = jObj.getString("openUrl");
			String downloadUrl = jObj.getString("downloadUrl");
			
			if (TextUtils.isEmpty(openUrl)) return true;

    		boolean openSuccess = true;
    		try {
	 			// A value containing "://" is opened as a URI with a VIEW intent. Any other value
	 			// is taken as a package name and its launch intent is started. An exception from
	 			// either start marks the open as failed.
	 			if (openUrl.contains("://")) {
	 				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
					cordova.getActivity().startActivity(in);
	 			} else {
	 				Intent launchIntent = cordova.getActivity().getPackageManager().getLaunchIntentForPackage(openUrl);
					cordova.getActivity().startActivity(launchIntent);
	 			}
    		}
    		catch (Exception e) {
    			openSuccess = false;
    		}

    		// 打开失败时转到下载地址
    		if (!openSuccess) {
    			try {
                    // The download URL opens as a browsable VIEW intent with the component
                    // cleared. setSelector exists only from API 15, which is why it runs behind
                    // the version check.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(downloadUrl));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    cordova.getActivity().startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // A failed fallback is only logged. Neither success nor failure of this action
                    // is reported to the page.
                    LOG.e("DFHPlugin", "Error loading url " + msg, e);
                }
    		}

			return true;
		}
        
        else if (action.equals("ALIPAY_AUTH")) {
        	try
        	{
	        	JSONObject jObj = args.optJSONObject(0);
	        	
	    		// pid, appid and targetid are signed by AuthSigner, and the page's own sign is
	    		// appended. The callback id goes into pendingCallbackId, where payHandler finds it
	    		// when the result arrives.
	    		String pid  = jObj.getString("pid");
	    		String appId   = jObj.getString("appid");
	    		String target = jObj.getString("targetid");
	    		
	    		String sign = jObj.getString("sign");
	    		
	    		pendingCallbackId = registerCallback(callbackContext);
	        	
		        alipayAuth(pid, appId, target, sign);
		        
		        return true;
        	} catch(Exception e)
        	{

        	}
        }
        
        else if (action.equals("START_IFKY")) {
        	
        	// VoiceInput receives only the callback id, so any reply it sends has to go through
        	// takeCallback.
        	callbackContext.disable();
        	
        	String callbackId = registerCallback(callbackContext);
        	
        	new VoiceInput(callbackId).startListening(cordova.getActivity());
        }
        
        // 启动人脸识别模块
        else if (action.equals("START_LIVENESS")){
        	Intent intent = new Intent(cordova.getActivity(),LivenessMainActivity.class);
        	// The liveness screen gets the callback id under "CallbackContext"; execute sends no
        	// reply itself.
        	String callbackId = registerCallback(callbackContext);
        	intent.putExtra("CallbackContext", callbackId);
        	cordova.getActivity().startActivity(intent);
        	return true;
        }
        
        else if(action.equals("START_MAP")) {
        	String lat = "";
        	String lng = "";
        	try {
        		JSONObject jObj = args.optJSONObject(0);
	        	
        		// "000000" is sent as soon as navigation is requested, not when it ends. A missing
        		// lat or lng sends "999999", and execute then returns false.
        		lat = jObj.getString("lat");
        		lng = jObj.getString("lng");
	    		
	    		MapUtils.goToNaviActivity(cordova.getActivity(), lat, lng);
	    		
	    		callbackContext.success("000000");
	    		
	    		return true;
        	}catch(Exception e) {
        		    callbackContext.success("999999");
        		    return false;
        	}
        }
			
		// Actions that match no branch, and branches that end without their own return, reach this
		// false.
		return false;
	}

    /** 
     * 以所获得的票据去登录帐号 
     * @param context 
     * @param accToken 
     * @param callbackContext 
     */  
    private void loginWithTicket(final Context context, String accToken, final CallbackContext callbackContext) {
    	// On success the page gets a success message first, and then a "login_success_broadcast"
    	// intent is sent with the given context. On failure the numeric error code is appended to
    	// the failure message.
    	UserProxy.getInstance(context).loadUserInfo(accToken, new UserProxy.SimpleCallback() {
            @Override
            public void onSuccess() {            	
            	callbackContext.enable();
            	callbackContext.success("登录成功");
		        
		        // 登录成功发送广播
		        Intent intent  = new Intent("login_success_broadcast");  
		        context.sendBroadcast(intent);  
            }  
               
            @Override  
            public void onErrorCode(int errorCode) {
            	callbackContext.enable();
            	callbackContext.error("登录失败：" + errorCode);
            }  
        });  
	}
    
    public void alipayAuth(String pid, String appId, String target, String sign) {
    	// authInfo is the AuthSigner output followed by "&" and the page's sign. authV2 blocks
    	// until it finishes, so it runs on a new thread, and its result map returns to payHandler
    	// as message 2.
    	String authInfo = AuthSigner.sign(AuthSigner.build(pid, appId, target)) + "&" + sign;
    	
	    Runnable loginRunnable = new Runnable() {
	
	        @Override
	        public void run() {
	            AuthTask authTask = new AuthTask(cordova.getActivity());
	            Map<String, String> result = authTask.authV2(authInfo, true);
	
	            Message msg = new Message();
	            msg.what = 2;
	            msg.obj = result;
	            payHandler.sendMessage(msg);
	        }
	    };
	
	    Thread loginThread = new Thread(loginRunnable);
	    loginThread.start();
	}
    
    /**
     * Every field is read with optString, so a missing key becomes an empty string instead of
     * throwing. PayModel's constructor takes these thirteen values in exactly this order, and
     * return_url is the only key whose local name differs.
     */
    private static final PayModel buildPayModel(JSONObject jObj) {
    	String mer_no = jObj.optString("mer_no");
    	String in_source = jObj.optString("in_source");
    	String order_no = jObj.optString("order_no");
    	String subject_name = jObj.optString("subject_name");
    	String order_amt = jObj.optString("order_amt");
    	String order_ccy = jObj.optString("order_ccy");
    	String order_time = jObj.optString("order_time");
    	String order_content = jObj.optString("order_content");
    	String notify_url = jObj.optString("notify_url");
    	String returnUrlStr = jObj.optString("return_url");
    	String user_id = jObj.optString("user_id");
    	String sign_type = jObj.optString("sign_type");
    	String signature = jObj.optString("signature");
    	
    	return new PayModel(mer_no, in_source, order_no, subject_name, order_amt, order_ccy, order_time, order_content, notify_url, returnUrlStr, user_id, sign_type, signature);
    }
}
