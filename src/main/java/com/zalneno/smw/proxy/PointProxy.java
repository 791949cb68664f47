/*
 * Wraps the card agent's points requests (cw0101 total, cw0102 list, cw0103 change, cw0104 paged
 * history) behind one process-wide instance, turning each asynchronous JSON reply into callback
 * calls. Each method builds a HashMap with TOKEN and SITE_ID plus any extra keys and sends it
 * through the single CardAgent. The reply handler checks for HTTP code 200, then for head.rtnCode
 * "000000", before it reads the body. Points totals from cw0101 and cw0103 are written to the
 * preference key current_user_points. A positive login grant records the current date under
 * LOGIN_PRODUCE_POINT.
 */
package com.zalneno.smw.proxy;

import android.content.Context;
import android.util.Log;

import com.zalneno.smw.serveragent.BaseAgent;
import com.zalneno.smw.serveragent.CardAgent;
import com.zalneno.smw.ui.fragment.MyHomePageFragment;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.PrefsUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一卡通积分事代理类
 *
 */
public class PointProxy extends BaseProxy{
	/**
	 * The shared instance, created lazily inside the synchronized getInstance.
	 */
	private static PointProxy instance=null;
	/**
	 * Created once in the constructor and reused for every request this class sends.
	 */
	private CardAgent agent;
	/**
	 * 一卡通积分单位代理类 单例模式 唯一的访问接口
	 * @param context
	 * @return
	 */
	public static synchronized PointProxy getInstance(Context context){
		if(instance==null){
			// Keeps the application context rather than the caller's, so the long-lived singleton
			// does not hold on to an activity.
			instance=new PointProxy(context.getApplicationContext());
		}
		return instance;
	}

	private PointProxy(Context context){
		super(context);
		// context is inherited from BaseProxy; the reply handlers use it to write preferences
		// through PrefsUtil.
		this.context=context;
		if(agent==null){
			agent=new CardAgent();
		}
		
	}
	
	
	/**
	 *  获取个人积分总值 前提是已经登录
	 *
	 */
	public void getUserPoints(String siteid,String token,final PointCallback callback){
		// The callback is optional here: with a null callback the request is still sent and the
		// total is still cached.
		if(agent==null){
			Log.d("PointProxy", "ProfileAgent is null");
			if(callback!=null){
				// 702 is the local code for a missing agent, used the same way by every request
				// method.
				callback.onError(Integer.toString(702), "ProfileAgent is null");
			}
			return;
		}
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("TOKEN",token);
		param.put("SITE_ID", siteid);
		agent.requestCw0101(param, new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int errorCode, JSONObject obj) {
				// A non-200 code or a null reply is reported as the HTTP code with a null message.
				if(errorCode==200&&obj!=null){
					JSONObject head=obj.optJSONObject("head");
					String rtnCode=head.optString("rtnCode"); 
					String rtnMsg=head.optString("rtnMsg");
					if(rtnCode.equalsIgnoreCase("000000")){
						JSONObject body=obj.optJSONObject("body");
						// A success header without a body is still reported as an error, carrying
						// the code "000000" and its message.
						if(body==null){
							if(callback!=null){
								callback.onError(rtnCode, rtnMsg);
							}
							return;
						}
						// optInt gives 0 when "points" is missing, so 0 is cached and delivered as
						// "0".
						int user_points=body.optInt("points");
						PrefsUtil.put(context, "current_user_points", user_points);
						if(callback!=null){
							callback.onSuccess(Integer.toString(user_points));
						}
					}else if(callback!=null){
						callback.onError(rtnCode, rtnMsg);
					}
				}else if(callback!=null){
					callback.onError(Integer.toString(errorCode), null);
				}

			}
		});
	}
	
	/**
	 * 获取会员积分值变化 前提是已登录
	 * @param POINTS_CODE 积分代码
	 * @param siteid 
	 * @param token
	 * @param callback
	 */
	public void getPointsChange(final String POINTS_CODE,String siteid,String token,final PointCallback callback){
		// Here the callback is required: without it nothing is sent, so neither the cache nor the
		// home page is updated.
		if(callback==null){
			Log.d("PointProxy", "getPaymentTypeList::cb is null!");
			return;
		}
		if(agent==null){
			Log.d("PointProxy", "ProfileAgent is null");
			callback.onError(Integer.toString(702), "ProfileAgent is null");
			return;
		}
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("POINTS_CODE", POINTS_CODE);
		param.put("TOKEN",token);
		param.put("SITE_ID", siteid);
		agent.requestCw0103(param, new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int errorCode, JSONObject obj) {
				if(errorCode==200&&obj!=null){
					JSONObject head=obj.optJSONObject("head");
					String rtnCode=head.optString("rtnCode"); 
					String rtnMsg=head.optString("rtnMsg");
					if(rtnCode.equalsIgnoreCase("000000")){
						JSONObject body=obj.optJSONObject("body");
						// If the success reply has no body, no callback method is called at all.
						if(body!=null){
							int points_count=body.optInt("points_count");//本次积分变化值
							int points=body.optInt("points");//积分总值
							int pointsExchange=body.optInt("points_exchange");//是否可兑换值
							// The cache and the home page (REFRESH_POINT) are updated whether or not
							// points changed. The home page is notified only when a static
							// instance exists.
							PrefsUtil.put(context, "current_user_points", points);
							MyHomePageFragment mhpf =MyHomePageFragment.instance;
							if(null!=mhpf){
								mhpf.mHandler.sendEmptyMessage(MyHomePageFragment.REFRESH_POINT);
							}
							// Only a positive change counts as success; a change of 0 goes to
							// onError("0", rtnMsg), with the change value used as the error code.
							if(points_count>0){
								// The date is recorded only for this points code; other positive
								// changes leave LOGIN_PRODUCE_POINT untouched.
								if(POINTS_CODE.equals("PT00000000001001")){//登录
									String date=DateUtils.defaultDateFormat.format(new Date());
									Log.i("PointProxy", "LAST_LOGIN_POINT_TIME = "+date);
									PrefsUtil.put(context, "LOGIN_PRODUCE_POINT", date);
								}
								// A points_exchange value of 1 marks a redemption, so a
								// points_count of 50 is reported as "-50"; any other value gives
								// "+50".
								if(pointsExchange==1){//积分兑换积分
									callback.onSuccess("-"+points_count);
								}else{
									callback.onSuccess("+"+points_count);
								}
							}else if(callback!=null){
								callback.onError(Integer.toString(points_count), rtnMsg);
							}
						}
					}else if(callback!=null){
						callback.onError(rtnCode, rtnMsg);
					}
				}else if(callback!=null){
					callback.onError(Integer.toString(errorCode), null);
				}
			}
		});
	}
	
	/**
	 * 获取会员连续积分值变化 前提是已登录(登录时才调用)
	 * @param POINTS_CODE 积分代码
	 * @param siteid 
	 * @param token
	 * @param callback
	 */
	public void getContinuityPoints(final String POINTS_CODE,String siteid,String token,final ContinuityCallback callback){
		if(callback==null){
			Log.d("PointProxy", "getPaymentTypeList::cb is null!");
			return;
		}
		if(agent==null){
			Log.d("PointProxy", "ProfileAgent is null");
			callback.onError(Integer.toString(702), "ProfileAgent is null");
			return;
		}
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("POINTS_CODE", POINTS_CODE);
		param.put("TOKEN",token);
		param.put("SITE_ID", siteid);
		// Same cw0103 request as getPointsChange, but the raw counts are reported instead of a
		// signed string.
		agent.requestCw0103(param, new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int errorCode, JSONObject obj) {
				if(errorCode==200&&obj!=null){
					JSONObject head=obj.optJSONObject("head");
					String rtnCode=head.optString("rtnCode"); 
					String rtnMsg=head.optString("rtnMsg");
					if(rtnCode.equalsIgnoreCase("000000")){
						JSONObject body=obj.optJSONObject("body");
						if(body!=null){
							int points_count=body.optInt("points_count");
							int points=body.optInt("points");
							int continuityCount=body.optInt("continuity_count");
							PrefsUtil.put(context, "current_user_points", points);
							//登录赠送积分
							if(points_count>0){
								// Any positive points_count records the date, whatever POINTS_CODE
								// was sent, unlike getPointsChange.
								String date=DateUtils.defaultDateFormat.format(new Date());
								Log.i("PointProxy", "LAST_LOGIN_POINT_TIME = "+date);
								PrefsUtil.put(context, "LOGIN_PRODUCE_POINT", date);
							}
							// Success is delivered even when nothing was granted, for example
							// onSuccess(0, 3).
							callback.onSuccess(points_count,continuityCount);
						}
					}else if(callback!=null){
						callback.onError(rtnCode, rtnMsg);
					}
				}else if(callback!=null){
					callback.onError(Integer.toString(errorCode), null);
				}
			}
		});
	}
	
	/**
	 * 获取积分兑现列表
	 * @param siteid
	 * @param token
	 * @param callback
	 */
	public void getPointList(String siteid,String token,final StringCallback callback){
		if(callback==null){
			Log.d("PointProxy", "getPaymentTypeList::cb is null!");
			return;
		}
		if(agent==null){
			Log.d("PointProxy", "ProfileAgent is null");
			callback.onFailed(Integer.toString(702), "ProfileAgent is null");
			return;
		}
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("TOKEN",token);
		param.put("SITE_ID", siteid);
		agent.requestCw0102(param, new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int errorCode, JSONObject obj) {
				if(errorCode==200&&obj!=null){
					JSONObject head=obj.optJSONObject("head");
					String rtnCode=head.optString("rtnCode"); 
					String rtnMsg=head.optString("rtnMsg");
					if(rtnCode.equalsIgnoreCase("000000")){
						// optString returns the body as text, or "" when it is missing, so an
						// empty string still arrives through onSuccess.
						callback.onSuccess(obj.optString("body"));
					}else if(callback!=null){
						callback.onFailed(rtnCode, rtnMsg);
					}
				}else if(callback!=null){
					callback.onFailed(Integer.toString(errorCode), null);
				}
			}
		});
	}
	
	/**
	 * 分页查询积分变化历史记录
	 * @param siteid
	 * @param token
	 * @param pageIndex
	 * @param pageSize
	 * @param callback
	 */
	public void getPointPage(String siteid,String token,int pageIndex,int pageSize,final StringCallback callback){
		if(callback==null){
			Log.d("PointProxy", "getPaymentTypeList::cb is null!");
			return;
		}
		if(agent==null){
			Log.d("PointProxy", "ProfileAgent is null");
			callback.onFailed(Integer.toString(702), "ProfileAgent is null");
			return;
		}
		HashMap<String, Object> param=new HashMap<String, Object>(4);
		param.put("TOKEN",token);
		param.put("SITE_ID", siteid);
		// Paging values are sent as strings; for example, page 2 with size 20 is sent as "2" and
		// "20".
		param.put("PAGE_INDEX", Integer.toString(pageIndex));
		param.put("PAGE_SIZE", Integer.toString(pageSize));
		agent.requestCw0104(param, new BaseAgent.ObjectCallback() {
			
			@Override
			public void onObjectReceived(int errorCode, JSONObject obj) {
				if(errorCode==200&&obj!=null){
					JSONObject head=obj.optJSONObject("head");
					String rtnCode=head.optString("rtnCode"); 
					String rtnMsg=head.optString("rtnMsg");
					if(rtnCode.equalsIgnoreCase("000000")){
						String str = obj.optString("body");
						callback.onSuccess(str);
					}else if(callback!=null){
						callback.onFailed(rtnCode, rtnMsg);
					}
				}else if(callback!=null){
					callback.onFailed(Integer.toString(errorCode), null);
				}
			}
		});
	}
	/**
	 * 一卡通积分通用回调
	 *
	 */
	public interface PointCallback{
		/**
		 * Holds the total as a decimal string for getUserPoints, or a signed change such as "+10"
		 * for getPointsChange.
		 */
		public void onSuccess(String points);
		/**
		 * errorCode is "702", a non-"000000" rtnCode, a zero or negative change, or the HTTP code;
		 * des may be null.
		 */
		public void onError(String errorCode,String des);
	}
	/**
	 * 一卡通积分通用回调
	 *
	 */
	public interface ContinuityCallback{
		/**
		 * 领取积分
		 */
		public void onSuccess(int points,int continuityPoints);
		/**
		 * Receives the same error codes as PointCallback, apart from the zero-change case, which
		 * goes to onSuccess.
		 */
		public void onError(String errorCode,String des);
	}
}
