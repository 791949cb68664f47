/*
 * Builds and sends the server requests of the card flows. Each method copies named fields into a
 * RequestBuilder body and wraps it in a RequestContent aimed at Contants.baseUrl plus a
 * PROTOCOL_COMMAND path. It then stamps the caller's tag and hands the content to a new
 * RequestSender bound to the given callback. The tag is how one callback, such as the load
 * activity, tells replies apart in reportBackContent. Body keys are enum names or literal strings
 * that the caller must also use as keys in reqInfoData; a key the caller did not put yields null
 * from Map.get.
 */
package com.zalneno.hce.utils;

import android.content.Context;

import com.zalneno.hce.http.request.RequestBuilder;
import com.zalneno.hce.http.request.RequestContent;
import com.zalneno.hce.http.request.RequestSender;
import com.zalneno.hce.http.request.ResponseCallback;

import java.util.Map;

public class ApiRequests {
	/**
	 * 应用申请签名
	 * 
	 * @param activity
	 * @param tag
	 * @param callback
	 * @param reqInfoData
	 */
	public static void requestSign(Context activity, String tag,
			ResponseCallback callback, Map<String, Object> reqInfoData) {
		// The eleven order fields keep their snake-case names, because
		// PROTOCOL_REQ_BODY_DATA.name() is used verbatim as both the map key and the body key.
		RequestBuilder builder = new RequestBuilder();
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.mer_no.name(), reqInfoData
				.get(Contants.PROTOCOL_REQ_BODY_DATA.mer_no.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.in_source.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.in_source.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.order_no.name(), reqInfoData
				.get(Contants.PROTOCOL_REQ_BODY_DATA.order_no.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.subject_name.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.subject_name.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.order_amt.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.order_amt.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.order_ccy.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.order_ccy.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.order_time.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.order_time.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.order_content.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.order_content.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.notify_url.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.notify_url.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.return_url.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.return_url.name()));
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.user_id.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.user_id.name()));
		RequestContent content = new RequestContent(builder, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.DFHSIGN.getValue());

		content.setTag(tag);
		// Unlike the card requests, the whole input map is also attached to the content with
		// setData.
		content.setData(reqInfoData);

		RequestSender sender = new RequestSender(activity, callback);

		sender.send(content);

	}

	/**
	 * 快捷登录<br/>
	 * 
	 * @param activity
	 * @param tag
	 * @param callback
	 * @param reqInfoData
	 */
	public static void requestFastLogin(Context activity, String tag,
			ResponseCallback callback, Map<String, Object> reqInfoData) {
		RequestBuilder builder = new RequestBuilder();
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name()));
		RequestContent content = new RequestContent(builder, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.FASTLOGIN.getValue());

		content.setTag(tag);
		// Only the login name value, not the map, is attached as data.
		content.setData(reqInfoData
				.get(Contants.PROTOCOL_REQ_BODY_DATA.loginName.name()));

		RequestSender sender = new RequestSender(activity, callback);

		sender.send(content);

	}

	/**
	 * 获取发卡商的应用参数
	 * 
	 * @param activity
	 * @param tag
	 * @param callback
	 */
	public static void requestProgress(Context activity, String tag,
			ResponseCallback callback) {

		RequestBuilder builder = new RequestBuilder();
		// There is no caller input here: the issuer code is always Contants.defaultCardpCode.
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.cardpCode.name(),
				Contants.defaultCardpCode);
		RequestContent content = new RequestContent(builder, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.GET_PROGRESS.getValue());

		content.setTag(tag);

		RequestSender sender = new RequestSender(activity, callback);
		sender.send(content);

	}

	/**
	 * 圈存初始化
	 * 
	 * @param activity
	 * @param tag
	 * @param callback
	 * @param reqInfoData
	 */
	public static void requestCardLoadInit(Context activity, String tag,
			ResponseCallback callback, Map<String, Object> reqInfoData) {

		RequestBuilder builder = new RequestBuilder();
		// The four keys must match what LoadNormalCardActivity fills: cardFaceNo, amt (the decimal
		// cost string), tranNo and random.
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo.name()));
		builder.addBodyParam("amt", reqInfoData.get("amt"));
		builder.addBodyParam("tranNo", reqInfoData.get("tranNo"));
		builder.addBodyParam("random", reqInfoData.get("random"));

		// CARD_EPLOAD_INIT supplies the path /temp/eploadinit.
		RequestContent content = new RequestContent(builder, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.CARD_EPLOAD_INIT.getValue());

		content.setTag(tag);

		RequestSender sender = new RequestSender(activity, callback);
		sender.send(content);

	}

	/**
	 * 圈存
	 * 
	 * @param activity
	 * @param tag
	 * @param callback
	 * @param reqInfoData
	 */
	public static void requestCardLoad(Context activity, String tag,
			ResponseCallback callback, Map<String, Object> reqInfoData) {

		RequestBuilder builder = new RequestBuilder();
		// This confirmation is sent after the card has accepted the credit and carries only the
		// card number and amount.
		builder.addBodyParam(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo.name(),
				reqInfoData.get(Contants.PROTOCOL_REQ_BODY_DATA.cardFaceNo.name()));
		builder.addBodyParam("amt", reqInfoData.get("amt"));

		RequestContent content = new RequestContent(builder, Contants.baseUrl,
				Contants.PROTOCOL_COMMAND.CARD_EPLOAD.getValue());

		content.setTag(tag);

		RequestSender sender = new RequestSender(activity, callback);
		sender.send(content);

	}

}
