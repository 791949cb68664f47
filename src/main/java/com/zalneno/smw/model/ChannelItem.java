package com.zalneno.smw.model;

import java.io.Serializable;

/**
 * 资讯/问答的栏目。
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String channelId;
	public String channelName;
	public String channelTitle;
	public String order;
}
