/*
 * Public-field bag describing one bottom tab; only tabOrder takes part in ordering.
 */
package com.zalneno.smw.model;

/**
 * 底部频道（tab）的配置，由 ChannelManager 从频道接口逐项填充，按 tabOrder 升序排列。
 */
public class ChannelInformation implements Comparable<ChannelInformation> {

	public String tabName;
	public String tabTitle;
	public boolean showMore;
	public boolean showSearch;
	public int tabOrder;
	public int search;
	public String searchDes;
	public int type;
	public String h5Url;
	public int tabCode;
	public boolean showEvaluation;
	public boolean showNavigation;
	public String evaluationImg;
	public String evaluationUrl;
	public String image1;
	public String image2;

	@Override
	public int compareTo(ChannelInformation another) {
		// Compares explicitly instead of subtracting, so extreme values cannot overflow. For
		// example, 2 against 5 gives -1. Equal orders give 0, so a stable sort such as
		// Collections.sort keeps their input order.
		return tabOrder < another.tabOrder ? -1 : (tabOrder == another.tabOrder ? 0 : 1);
	}
}
