/*
 * Response wrapper whose body holds the list of ChannelItem columns.
 */
package com.zalneno.smw.model;

import java.util.List;

public class ChannelItemResponse {

	public List<ChannelItem> body;
}
