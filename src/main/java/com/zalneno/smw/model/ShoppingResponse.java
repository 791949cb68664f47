/*
 * A goods group whose items are styled goods too, so both the group and each item report a view
 * style.
 */
package com.zalneno.smw.model;

import com.zalneno.smw.service.module.ServiceViewRecycler;

import java.util.List;

/**
 * 商品分组（样式 5）：recommend 为推荐商品，normal 为普通商品；分组名称和图标由客户端从服务分组填入。
 */
public class ShoppingResponse extends ServiceViewRecycler.ServiceStyled {

	public String groupname;
	public String groupicon;
	public List<ShoppingModel> recommend;
	public List<ShoppingModel> normal;

	/**
	 * Always style 5 for every goods group, whatever its data.
	 */
	@Override
	public int getServiceViewStyle() {
		return 5;
	}

	/**
	 * 一件商品。viewType 由客户端设置：2000 推荐（整行），2001 普通（两列，position 从 1 起编号）。
	 */
	public static class ShoppingModel extends ServiceViewRecycler.ServiceStyled {
		public String title;
		public String image;
		public String url;
		public String price;
		public String sales_price;
		public String sales;
		public int viewType;
		public int position;

		/**
		 * viewType stays 0 until the client sets 2000 or 2001, so an unset item reports style 0.
		 */
		@Override
		public int getServiceViewStyle() {
			return viewType;
		}
	}
}
