/*
 * Column entry whose equality is by value across all four string fields, so lists of columns
 * compare element by element with equals.
 */
package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 资讯/问答的栏目。两个栏目的各字段都相同即视为相等（栏目列表的比较依赖于此）。
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String channelId;
	public String channelName;
	public String channelTitle;
	public String order;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ChannelItem)) {
			return false;
		}
		ChannelItem other = (ChannelItem) obj;
		// Two items are equal only if all four fields match, nulls included.
		return same(channelId, other.channelId) && same(channelName, other.channelName)
				&& same(channelTitle, other.channelTitle) && same(order, other.order);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, using the usual 31 multiplier, so
		// equal items hash alike. A null field adds 0.
		int result = channelId == null ? 0 : channelId.hashCode();
		result = 31 * result + (channelName == null ? 0 : channelName.hashCode());
		result = 31 * result + (channelTitle == null ? 0 : channelTitle.hashCode());
		result = 31 * result + (order == null ? 0 : order.hashCode());
		return result;
	}

	private static boolean same(String a, String b) {
		// Null-safe: two nulls match, but null never matches a string.
		return a == null ? b == null : a.equals(b);
	}
}
