/*
 * Wraps the server calls for the question-and-answer feature: answers, comments, reports, voice
 * questions, question lists, image upload, question posting, question types, city areas and
 * header-key sync. Each public method builds a HashMap of request parameters, passes it to the
 * shared ServiceAgent with an anonymous callback, and turns the JSON reply's head.rtnCode,
 * head.rtnMsg and body into calls on a caller-supplied callback. Several parameters depend on
 * shared state: AppConfig.city, the selected city code and access ticket kept in PrefsUtil, and
 * the city rows in CityListDbAdapter. syncHeadData writes app ids and keys into those city rows,
 * and submitAnswer, submitComment and postQuestion add a SOURCE parameter only when a row exists
 * for the selected city code.
 */
package com.zalneno.smw.proxy;

import android.content.Context;
import android.util.Log;

import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.config.AppConfig.CITYLIST;
import com.zalneno.smw.dbadapter.CityListDbAdapter;
import com.zalneno.smw.model.CityArea;
import com.zalneno.smw.model.CityListModel;
import com.zalneno.smw.model.GetHttpHeadResponse;
import com.zalneno.smw.model.GetHttpHeadResponse.HeadItem;
import com.zalneno.smw.model.QuestionThreadModel;
import com.zalneno.smw.model.QuestionType;
import com.zalneno.smw.model.VoiceQuestoinResModel;
import com.zalneno.smw.model.VoiceUserAnswerResModel;
import com.zalneno.smw.serveragent.BaseAgent.ObjectCallback;
import com.zalneno.smw.serveragent.ServiceAgent;
import com.zalneno.smw.utils.DateUtils;
import com.zalneno.smw.utils.PrefsUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 互动问答Proxy
 */
public class QuestionProxy extends BaseProxy {
	/**
	 * Shadows the imported agent callback type, so every `new ObjectCallback()` in this class
	 * implements this nested subtype, which the agent's request methods accept.
	 */
	private interface ObjectCallback extends com.zalneno.smw.serveragent.BaseAgent.ObjectCallback {}
	/**
	 * Shared by every request method; the null guards at the top of those methods check it before
	 * any request is sent.
	 */
	private ServiceAgent agent;
	/**
	 * The single instance returned by getInstance; once it is set, it is never replaced.
	 */
	private static QuestionProxy ins;
	/**
	 * One Gson instance, reused by the response callbacks that map a JSON body onto a model class.
	 */
	private Gson gson = new Gson();

	private QuestionProxy(Context context) {
		super(context);
		// The field has no initializer, so each new instance creates its own ServiceAgent here.
		if (agent == null)
			agent = new ServiceAgent();
	}

	/**
	 * The application context of the first context passed is kept for the life of the singleton,
	 * and later contexts are ignored.
	 */
	public synchronized static QuestionProxy getInstance(Context context) {
		// Because the method is synchronized, two threads making the first call at the same time
		// still create only one proxy.
		if (ins == null)
			ins = new QuestionProxy(context);
		return ins;
	}

	// 删除回复
	public void removeComment(String COMMENT_ID, String ISPARENT,
			final ResultCallback callback) {
		// This guard is repeated in most request methods: with no agent, nothing is sent, and the
		// callback, if present, receives onCodeError(702).
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("COMMENT_ID", COMMENT_ID);
		map.put("ISPARENT", ISPARENT);

		// The request call takes the parameter map, the response callback and a third argument,
		// which is passed as null here.
		agent.requestCw0030(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				// The head is read only for HTTP 200 with a non-null body; any other status goes
				// to onCodeError unchanged, so a 500 reply gives onCodeError(500).
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					String Msg = jo.optJSONObject("head").optString("rtnMsg");
					// rtnCode is compared case-insensitively; any other code sends the server's
					// rtnMsg text to onMessageError.
					if (Code.equalsIgnoreCase("000000")) { // Success
						try {
							// No body is read for a removal, so success is reported with an empty
							// string; an exception thrown by the caller's onSuccess is caught and
							// printed.
							if (callback != null)
								callback.onSuccess("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						if (callback != null)
							callback.onMessageError(Msg);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);
	}

	// 提交答案
	public void submitAnswer(String EVENT_ID, String ANSWER_CONTENT,
			String TOKEN, final ResultCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("EVENT_ID", EVENT_ID);
		map.put("TOKEN", TOKEN);
		map.put("ANSWER_CONTENT", ANSWER_CONTENT);
		// The selected city code is read even when it is not sent, because it is also the key for
		// the SOURCE lookup below.
		String CITYCODE = PrefsUtil.getString(context, "selected_city_code");
		String V_CODE = "000000";
		// Example: with AppConfig.city set to DEFAULT, the map has no CITYCODE and V_CODE stays
		// "000000"; with any other city and selected code "A1", both CITYCODE and V_CODE become
		// "A1".
		if (AppConfig.city != CITYLIST.DEFAULT) {
			map.put("CITYCODE", CITYCODE);
			V_CODE = CITYCODE;
		}
		map.put("V_CODE", V_CODE);
		// SOURCE is the app id stored for the selected city; it is omitted when the city table has
		// no row for that code.
		CityListModel mModel = CityListDbAdapter.getInstance(context)
				.getCityByCode(CITYCODE);
		if (mModel != null) {
			map.put("SOURCE", mModel.getAppID());
		}
		agent.requestCw0006(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					String Msg = jo.optJSONObject("head").optString("rtnMsg");
					if (Code.equalsIgnoreCase("000000")) { // Success
						try {
							// The reply id from the body is handed to onSuccess; if the body is
							// missing, the exception goes to onMessageError with the rtnMsg of the
							// successful head.
							String epals_reply_id = jo.optJSONObject("body")
									.optString("epals_reply_id");
							if (callback != null)
								callback.onSuccess(epals_reply_id);
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null)
								callback.onMessageError(Msg);
						}
					} else {
						if (callback != null)
							callback.onMessageError(Msg);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);

	}

	// 回复评论
	public void submitComment(String EVENT_ID, String ANSWER_CONTENT,
			String USER_ID, String USER_NAME, String COMMENT_USERID,
			String COMMENT_USERNAME, String COMMENT_ID,
			final ResultCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		// The map carries both the replying user and the user being replied to, plus the id of the
		// comment that is answered.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("EVENT_ID", EVENT_ID);
		map.put("USER_ID", USER_ID);
		map.put("ANSWER_CONTENT", ANSWER_CONTENT);
		map.put("USER_NAME", USER_NAME);
		map.put("COMMENT_USERID", COMMENT_USERID);
		map.put("COMMENT_USERNAME", COMMENT_USERNAME);
		map.put("COMMENT_ID", COMMENT_ID);
		String CITYCODE = PrefsUtil.getString(context, "selected_city_code");
		String V_CODE = "000000";
		if (AppConfig.city != CITYLIST.DEFAULT) {
			map.put("CITYCODE", CITYCODE);
			V_CODE = CITYCODE;
		}
		map.put("V_CODE", V_CODE);
		CityListModel mModel = CityListDbAdapter.getInstance(context)
				.getCityByCode(CITYCODE);
		if (mModel != null) {
			map.put("SOURCE", mModel.getAppID());
		}
		agent.requestCw0031(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					String Msg = jo.optJSONObject("head").optString("rtnMsg");
					if (Code.equalsIgnoreCase("000000")) { // Success
						try {
							// The new comment id from the body is what onSuccess receives.
							String comment_id = jo.optJSONObject("body")
									.optString("comment_id");
							if (callback != null)
								callback.onSuccess(comment_id);
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null)
								callback.onMessageError(Msg);
						}
					} else {
						callback.onMessageError(Msg);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);

	}

	// 获取语音问题答案
	public void getVoiceQuestion(String EVENT_ID,
			final VoiceQuestionCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only the event id is sent; unlike the answer and comment calls, no city or SOURCE
		// parameters are added.
		map.put("EVENT_ID", EVENT_ID);
		agent.requestCw0021(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					String Msg = jo.optJSONObject("head").optString("rtnMsg");
					if (Code.equalsIgnoreCase("000000")) { // Success
						try {
							// A Gson failure is printed and reported through onMessageError.
							VoiceQuestoinResModel mModel = gson.fromJson(
									jo.optString("body"),
									VoiceQuestoinResModel.class);
							// The whole body string is mapped onto VoiceQuestoinResModel in one
							// Gson call.
							if (callback != null)
								callback.onSuccess(mModel);
						} catch (Exception e) {
							e.printStackTrace();
							if (callback != null)
								callback.onMessageError(Msg);
						}
					} else {
						callback.onMessageError(Msg);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);

	}

	// 获取用户对问题的答案列表
	public void getUserAnswers(String EVENT_ID, String PAGE_NO,
			String PAGE_SIZE, final VoiceUserAnswerCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("EVENT_ID", EVENT_ID);
		map.put("PAGE_NO", PAGE_NO);
		map.put("PAGE_SIZE", PAGE_SIZE);
		agent.requestCw0023(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					String Msg = jo.optJSONObject("head").optString("rtnMsg");
					if (Code.equalsIgnoreCase("000000")) { // Success
						// This Gson call is not inside a try block, so a malformed body throws out
						// of the agent callback instead of reaching onMessageError.
						VoiceUserAnswerResModel mVoiceUserAnswerResModel = gson
								.fromJson(jo.optString("body"),
										VoiceUserAnswerResModel.class);
						if (callback != null)
							callback.onSuccess(mVoiceUserAnswerResModel);
					} else {
						callback.onMessageError(Msg);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);

	}

	// 举报话题评论
	public void reportComment(String EVENT_ID, String COMMENT_ID,
			final ActionResultCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("EVENT_ID", EVENT_ID);
		map.put("COMMENT_ID", COMMENT_ID);
		agent.requestCw0028(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					String Msg = jo.optJSONObject("head").optString("rtnMsg");
					if (Code.equalsIgnoreCase("000000")) { // Success
						// A report returns no data, so onSuccess gets an empty string.
						if (callback != null)
							callback.onSuccess("");
					} else {
						callback.onMessageError(Msg);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);

	}

	/**
	 * 分页获取话题列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            每页记录数
	 */
	public void getQuestionList(String pageNo, String pageSize,
			final QuestionListCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("PAGE_NO", pageNo);
		map.put("PAGE_SIZE", pageSize);
		// CITY_CODE is always sent here, even for the DEFAULT city, unlike getMyQuestionList.
		map.put("CITY_CODE",
				PrefsUtil.getString(context, "selected_city_code"));
		agent.requestCw0020(map, new ObjectCallback() {
			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					// On a failing rtnCode this method reports onCodeError with httpStatus, which
					// in this branch is always 200; rtnMsg is not read.
					if (Code.equalsIgnoreCase("000000")) { // Success
						JSONObject body = jo.optJSONObject("body");
						// optInt yields 0 when totalPage or totalRecord is absent.
						int totalPage = body.optInt("totalPage");
						int totalRecord = body.optInt("totalRecord");
						ArrayList<QuestionThreadModel> list = parseQuestionThreads(body);
						// The raw body of the latest page is cached under question_list_cache_data
						// only when a callback exists, and only after onSuccess has returned.
						if (callback != null) {
							callback.onSuccess(totalPage, totalRecord, list);
							// 缓存到本地
							PrefsUtil.put(context,
									"question_list_cache_data",
									body.toString());
						}
					} else {
						if (callback != null)
							callback.onCodeError(httpStatus);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		}, null);
	}

	/**
	 * 同步HEAD 数据
	 * 
	 * @param callback
	 */
	public void syncHeadData(final HeadSyncCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("OSTYPE", "1");
		// This call uses the request overload without the trailing null argument.
		agent.requestCw0029(map, new ObjectCallback() {

			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					if (Code.equalsIgnoreCase("000000")) { // Success
						// The sync time is stored as soon as rtnCode succeeds, before the body is
						// parsed, so it changes even when no keys are saved.
						String time_now = DateUtils.getCurrentDateTime();// 最近一次获取头部秘钥的时间
						PrefsUtil.put(context,
								"last_head_datetime", time_now);
						// 获取所有的key appid CityCode并写入数据库
						GetHttpHeadResponse mModel = gson.fromJson(
								jo.toString(), GetHttpHeadResponse.class);
						// When the body does not parse into items, no database write happens and
						// no callback fires.
						if (mModel != null && mModel.body != null) {
							// 原有城市列表数据
							List<CityListModel> mCityListModels = CityListDbAdapter
									.getInstance(context).getCityList();
							List<CityListModel> save_models = new ArrayList<CityListModel>();
							// For a non-default city, only the head item matching
							// AppConfig.cityAdminCode is saved, as a new CityListModel rather than
							// an existing row.
							if (AppConfig.city != CITYLIST.DEFAULT) {// 非默认行政区，仅更新或插入当前行政区的秘钥
								for (HeadItem mHeadItem : mModel.body) {
									String appkey = mHeadItem.appkey;
									String appid = mHeadItem.appid;
									String citycode = mHeadItem.citycode;
									// The match ignores case, and the loop stops at the first
									// matching item, so duplicates later in the list are ignored.
									if (AppConfig.cityAdminCode
											.equalsIgnoreCase(citycode)) {
										CityListModel model = new CityListModel();
										model.setCityCode(citycode);
										model.setAppID(appid);
										model.setAppKey(appkey);
										save_models.add(model);
										break;
									}
								}
							} else {// 默认行政区 更新所有
								// 已有省市列表数据与头部数据匹配，追加到该list
								for (CityListModel mCityListModel : mCityListModels) {
									for (HeadItem mHeadItem : mModel.body) {
										String appkey = mHeadItem.appkey;
										String appid = mHeadItem.appid;
										String citycode = mHeadItem.citycode;
										if (mCityListModel.getCityCode()
												.equalsIgnoreCase(citycode)) {
											// 只操作非空的数据
											if (!appkey.isEmpty()
													&& !appid.isEmpty()
													&& !citycode.isEmpty()
													&& mCityListModel != null) {
												mCityListModel.setAppKey(appkey);
												mCityListModel.setAppID(appid);
												mCityListModel
														.setCityCode(citycode);
												save_models
														.add(mCityListModel);
											}
											break;
										}
									}
								}
							}
							// saveCityList is called with whatever was collected, including an
							// empty list when nothing matched.
							CityListDbAdapter.getInstance(context)
									.saveCityList(save_models);
							if (callback != null) {
								callback.onSuccess();
							}
						}

					} else {
						if (callback != null)
							callback.onCodeError(httpStatus);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}

			}
		});
	}

	/**
	 * 分页获取我的问题列表
	 * 
	 * @param pageNo
	 *            页码
	 * @param pageSize
	 *            每页记录数
	 */
	public void getMyQuestionList(String pageNo, String pageSize,
			final QuestionListCallback callback) {
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			if (callback != null)
				callback.onCodeError(702);
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The access ticket stored in preferences is sent as TOKEN, so this call depends on a
		// prior sign-in having saved it.
		map.put("TOKEN", PrefsUtil.getString(context, "current_access_ticket"));
		map.put("PAGE_NO", pageNo);
		map.put("PAGE_SIZE", pageSize);
		// CITY_CODE is only sent for a non-default city build.
		if (AppConfig.city != CITYLIST.DEFAULT) {
			map.put("CITY_CODE",
					PrefsUtil.getString(context, "selected_city_code"));
		}
		agent.requestCw0019Or0024(map, new ObjectCallback() {
			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (httpStatus == 200 && jo != null) {
					String Code = jo.optJSONObject("head")
							.optString("rtnCode");// rtnCode
					if (Code.equalsIgnoreCase("000000")) { // Success
						JSONObject body = jo.optJSONObject("body");
						// Unlike getQuestionList, this caches the body before parsing and whether
						// or not a callback is given, under its own key, so the two lists never
						// overwrite each other.
						PrefsUtil.put(
								context,
								"question_list_cache_data_999999", body
										.toString());
						int totalPage = body.optInt("totalPage");
						int totalRecord = body.optInt("totalRecord");
						ArrayList<QuestionThreadModel> list = parseQuestionThreads(body);
						if (callback != null)
							callback.onSuccess(totalPage, totalRecord, list);
					} else {
						if (callback != null)
							callback.onCodeError(httpStatus);
						return;
					}
				} else {
					if (callback != null)
						callback.onCodeError(httpStatus);
				}
			}
		}, null);
	}

	/**
	 * 上传图片
	 * 
	 * @param image_data
	 *            图片数据
	 * @param zoomVertical
	 *            缩放方向
	 */
	public void uploadImage(String image_data, String zoomVertical,
			final UserProxy.StringCallback callback) {
		// This guard returns without notifying the callback, so a caller waiting on it gets no
		// answer.
		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			return;
		}

		// The initial capacity matches the at most two entries put here.
		HashMap<String, Object> map = new HashMap<String, Object>(2);
		map.put("IMG_STR", image_data);
		if (zoomVertical != null) {
			map.put("ZOOM_VERTICAL", zoomVertical);
		}

		agent.requestCw0003(map, new ObjectCallback() {
			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				// With no callback the reply is ignored, so the checks below can call the callback
				// without null tests.
				if (callback == null) {
					return;
				}

				if (httpStatus == 200 && jo != null) {
					String rtnCode = jo.optJSONObject("head").optString(
							"rtnCode");

					// This comparison is case-sensitive. A failing rtnCode is passed as-is, and an
					// HTTP failure is passed as its status text, so a 404 gives onFailed("404").
					if (!rtnCode.equals("000000")) {
						callback.onFailed(rtnCode);
						return;
					}

					// The body is taken as a plain string, the stored image path, not as an
					// object.
					String path = jo.optString("body");
					callback.onSuccess(path);
				} else {
					callback.onFailed(Integer.toString(httpStatus));
				}
			}
		}, null);
	}

	// 创建问题
	public void postQuestion(String TITLE, String CONTENT, String TOKEN,
			String X, String Y, String ADDRESS, String IMAGE_URL,
			String AREA_CODE, boolean isTourist, String TYPE_ID,
			String IS_PUBLIC, String IS_ANONYMOUS,
			final UserProxy.StringCallback callback) {

		if (agent == null) {
			Log.d("QuestionProxy", "ProfileAgent is null");
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("TITLE", TITLE);
		map.put("CONTENT", CONTENT);
		map.put("TOKEN", TOKEN);
		map.put("X", X);
		map.put("Y", Y);
		map.put("ADDRESS", ADDRESS);
		map.put("IMAGE_URL", IMAGE_URL);
		map.put("AREA_CODE", AREA_CODE);
		map.put("TYPE_ID", TYPE_ID);
		// Publicity, anonymity and the current time as HAPPEN_TIME are sent only for the WEIHAI
		// and RUSHAN builds; for other builds, IS_PUBLIC and IS_ANONYMOUS are ignored.
		if (AppConfig.city == CITYLIST.WEIHAI
				|| AppConfig.city == CITYLIST.RUSHAN) {
			map.put("IS_PUBLIC", IS_PUBLIC);
			map.put("IS_ANONYMOUS", IS_ANONYMOUS);
			map.put("HAPPEN_TIME", DateUtils.getCurrentDateTime());
		}
		// The SOURCE lookup uses the selected city code from preferences, not the AREA_CODE
		// argument.
		CityListModel mModel = CityListDbAdapter.getInstance(context)
				.getCityByCode(
						PrefsUtil.getString(context, "selected_city_code"));
		if (mModel != null)
			map.put("SOURCE", mModel.getAppID());
		// isTourist is handed to the agent, which decides how the request is sent.
		agent.requestCw0025Or0002(map, isTourist, new ObjectCallback() {
			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {
				if (callback == null) {
					return;
				}

				if (httpStatus == 200 && jo != null) {
					String rtn = jo.optJSONObject("head").optString("rtnCode");

					if (!rtn.equals("000000")) {
						callback.onFailed(rtn);
						return;
					}

					JSONObject jsonObject = jo.optJSONObject("body");
					// The created question's event_id from the body is the success value.
					String event_id = jsonObject.optString("event_id");
					callback.onSuccess(event_id);
				} else {
					callback.onFailed(Integer.toString(httpStatus));
				}
			}
		}, null);
	}

	// 将json文件话题转化为list
	protected ArrayList<QuestionThreadModel> parseQuestionThreads(JSONObject jb) {
		// A missing object or a missing resultList returns null rather than an empty list, so
		// callers of onSuccess can receive a null list.
		ArrayList<QuestionThreadModel> list = new ArrayList<QuestionThreadModel>();
		if (jb == null)
			return null;
		JSONArray ja = jb.optJSONArray("resultList");
		if (ja == null)
			return null;
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			// Entries that are not JSON objects are skipped, so the list can be shorter than
			// resultList.
			if (jo == null)
				continue;
			QuestionThreadModel item = new QuestionThreadModel();
			item.setEventId(jo.optString("event_id"));
			item.setCommentNum(jo.optString("comment_num"));
			item.setUserId(jo.optString("user_id"));
			item.setUserName(jo.optString("user_name"));
			item.setUserPhoto(jo.optString("user_photo"));
			item.setContent(jo.optString("content"));
			item.setCreateTime(jo.optString("create_time"));
			item.setImageUrl(jo.optString("image_url"));
			// Numeric fields use optInt and become 0 when absent; string fields become empty
			// strings.
			item.setStatus(jo.optInt("status"));
			item.setAddress(jo.optString("address"));
			item.setIsNetReply(jo.optInt("is_netReply"));
			item.setIsTop(jo.optInt("is_top"));
			item.setTitle(jo.optString("title"));
			JSONArray jsonArray = jo.optJSONArray("comment");
			if (jsonArray != null) {
				// Only the first element of the comment array is read, to fill the replier fields
				// of the thread.
				JSONObject jObject = jsonArray.optJSONObject(0);
				// optString never returns null, so for any non-null first comment this test
				// passes; the replier name is read from user_name.
				if (jObject != null && jObject.optString("replier_name") != null) {
					item.setCommentUserType(jObject.optInt("user_type"));
					item.setReplierName(jObject.optString("user_name"));
					item.setAnswerContent(jObject.optString("answer_content"));
					item.setIsAccept(jObject.optInt("is_accept"));
					item.setmAnswerUserId(jObject.optString("user_id"));
				}
			}
			list.add(item);
		}
		return list;
	}

	/** 获取问题类型 */
	public void getQuestionTypes(String cityCode,
			final ListCallback<QuestionType> callback) {
		HashMap<String, Object> map = new HashMap<String, Object>(1);
		map.put("CITY_CODE", cityCode);
		agent.requestCw0037(map, new ObjectCallback() {
			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {

				if (httpStatus == 200 && jo != null) {
					String rtn = jo.optJSONObject("head").optString("rtnCode");

					if (!rtn.equals("000000")) {
						callback.onFailure(rtn);
						return;
					}

					String body = jo.optString("body");

					List<QuestionType> list = new ArrayList<QuestionType>();
					// The body is cut to the text between its first '[' and first ']', and the
					// objects inside are then scanned by hand rather than through JSONArray.
					body = body.substring(body.indexOf('[') + 1,
							body.indexOf(']'));
					int off = 0;
					int brace = 0;
					String[][] maps = new String[3][];
					// Each pass takes the text between the next '{' and the following '}', then
					// searches again from that '}', until no brace remains.
					while (true) {
						brace = body.indexOf('{', off);
						if (brace == -1)
							break;
						off = body.indexOf('}', brace);
						if (off == -1)
							break;
						String array = body.substring(brace + 1, off);
						// Double quotes are replaced by NUL characters, not removed; trim in
						// splitKeyValue drops them, since NUL is below a space.
						array = array.replace('"', '\0');
						// Each object must yield at least three comma-separated fields. Example:
						// {"id":"3","eventName":"Road","orderid":"1"} gives the fields id,
						// eventName and orderid, and splitKeyValue turns each into a key and value
						// pair.
						String[] fs = array.split(",");

						maps[0] = splitKeyValue(fs[0], ':');
						maps[1] = splitKeyValue(fs[1], ':');
						maps[2] = splitKeyValue(fs[2], ':');
						String id = null;
						String name = null;
						String order = null;
						// The keys may come in any order; a key that is not recognized leaves its
						// value null in the QuestionType.
						for (int i = 0; i < 3; i++) {
							String[] m = maps[i];
							if (m[0].equals("id"))
								id = m[1];
							else if (m[0].equals("eventName"))
								name = m[1];
							else if (m[0].equals("orderid"))
								order = m[1];
						}
						QuestionType qt = new QuestionType();
						qt.eventName = name;
						qt.id = id;
						qt.orderid = order;
						list.add(qt);
					}
					callback.onSuccess(list);

				} else {
					callback.onFailure(Integer.toString(httpStatus));
				}
			}
		});
	}

	/** 获取行政区下面区域 */
	public void getCityAreas(String cityCode,
			final ListCallback<CityArea> callback) {
		// Returning early when there is no callback lets the code below call it without null
		// checks.
		if (callback == null)
			return;

		HashMap<String, Object> map = new HashMap<String, Object>(1);
		map.put("CITY_CODE", cityCode);
		agent.requestCw0032(map, new ObjectCallback() {
			@Override
			public void onObjectReceived(int httpStatus, JSONObject jo) {

				if (httpStatus == 200 && jo != null) {
					String rtn = jo.optJSONObject("head").optString("rtnCode");

					if (!rtn.equals("000000")) {
						callback.onFailure(rtn);
						return;
					}

					String body = jo.optString("body");

					List<CityArea> list = new ArrayList<CityArea>();
					body = body.substring(body.indexOf('[') + 1,
							body.indexOf(']'));
					int off = 0;
					int brace = 0;
					// Each area object is read as two fields, areaname and areacode, in either
					// order.
					String[][] maps = new String[2][];
					while (true) {
						brace = body.indexOf('{', off);
						if (brace == -1)
							break;
						off = body.indexOf('}', brace);
						if (off == -1)
							break;
						String array = body.substring(brace + 1, off);
						array = array.replace('"', '\0');
						String[] fs = array.split(",");

						maps[0] = splitKeyValue(fs[0], ':');
						maps[1] = splitKeyValue(fs[1], ':');

						String name = null;
						String code = null;
						for (int i = 0; i < 2; i++) {
							String[] m = maps[i];
							if (m[0].equals("areaname"))
								name = m[1];
							else if (m[0].equals("areacode"))
								code = m[1];
						}
						CityArea area = new CityArea();
						area.setAreacode(code);
						area.setAreaname(name);
						list.add(area);
					}
					callback.onSuccess(list);

				} else {
					callback.onFailure(Integer.toString(httpStatus));
				}
			}
		});
	}

	/**
	 * Splits at the first separator and trims both sides, so a field written as id, colon, 7 with
	 * NUL characters around it gives {"id","7"}; text with no separator makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private static String[] splitKeyValue(String text, char split) {
		int index = text.indexOf(split);
		String key = text.substring(0, index).trim();
		String value = text.substring(index + 1).trim();
		return new String[] { key, value };
	}

	/**
	 * onSuccess receives an id from the body or an empty string; onCodeError receives an HTTP
	 * status or 702; onMessageError receives the server's rtnMsg.
	 */
	public interface ResultCallback {
		public void onSuccess(String result);

		public void onCodeError(int code);

		public void onMessageError(String msg);
	}

	public interface ActionResultCallback {
		public void onSuccess(String result);

		public void onCodeError(int code);

		public void onMessageError(String msg);
	}

	public interface VoiceQuestionCallback {
		public void onSuccess(VoiceQuestoinResModel result);

		public void onCodeError(int code);

		public void onMessageError(String msg);
	}

	public interface VoiceUserAnswerCallback {
		public void onSuccess(VoiceUserAnswerResModel result);

		public void onCodeError(int code);

		public void onMessageError(String msg);
	}

	/**
	 * Has no message callback; sync failures arrive only as an HTTP status or 702.
	 */
	public interface HeadSyncCallback {
		public void onSuccess();

		public void onCodeError(int code);

	}

	/**
	 * onSuccess may receive a null list when the body has no resultList.
	 */
	public interface QuestionListCallback {
		public void onSuccess(int totalPage, int totalRecord,
				List<QuestionThreadModel> list);

		public void onCodeError(int code);
	}

	/**
	 * onFailure receives either a non-success rtnCode or an HTTP status as text.
	 */
	public interface ListCallback<T> {
		public void onSuccess(List<T> list);

		public void onFailure(String rtnCode);
	}
}
