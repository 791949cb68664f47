/*
 * Service group tree: each GroupResponse holds children of its own type in contents, so a group
 * can hold services or further groups to any depth.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.service.module.ServiceViewRecycler;

import java.util.List;

/**
 * 服务分组布局（CW0101/CW0102 的应答），body 为分组列表，每个分组的 contents 为其下的服务或子分组。
 */
public class QueryServiceGroupResponse {

	public List<GroupResponse> body;

	/**
	 * Extends ServiceViewRecycler.ServiceStyled, so a group, or any nested content, can be handled
	 * as a styled item of that recycler.
	 */
	public static class GroupResponse extends ServiceViewRecycler.ServiceStyled {
		public int accessAuthority;//是否需要认证
		public String contentDesc;
		public String contentId; //服务id
		public String contentImage;//服务图标
		public String ratio;
		public String contentName;
		public String contentOrder;
		/**
		 * An int that stays 0 when unset.
		 */
		public int contentShowNum;
		public String contentType;
		public String contentUrl;
		public String h5;
		public String isGroup;
		/**
		 * navigation is an int, unlike the string serviceSuperNav beside it.
		 */
		public int navigation;
		public String serviceProvider;
		public String serviceSuperDes;
		public String serviceSuperNav;
		public String serviceSuperShareDes;
		public String serviceSuperUrl;
		public String serviceTel;
		public String superState;
		/**
		 * Nested items of the same type; it is null rather than empty when unset, so check it
		 * before iterating.
		 */
		public List<GroupResponse> contents;
		public int slidetype;//分组的展示样式
		public String slidetypeCode;
		/**
		 * An int that stays 0 when unset.
		 */
		public int depthCo;
		/** 本地添加的“自定义服务”格子 */
		public boolean locationPic;
		/** 缴费分组中与 contents 一一对应的缴费明细 */
		public List<PayDetailListResponse.PayServiceModel> payInfo;

		/** 展示样式即服务端下发的 slidetype */
		@Override
		public int getServiceViewStyle() {
			// An item whose slidetype was never set returns style 0.
			return slidetype;
		}
	}
}
