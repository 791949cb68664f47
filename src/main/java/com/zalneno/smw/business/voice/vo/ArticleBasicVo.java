/*
 * Holds one article entry for a service list, with plain getters and setters over private fields
 * plus public service fields that are written directly. It reports a fixed view style to
 * ServiceViewRecycler. It defines value equality over the eleven private fields, so two entries
 * built from the same article data compare equal and hash alike.
 */
package com.zalneno.smw.business.voice.vo;

import com.zalneno.smw.service.module.ServiceViewRecycler;
import com.zalneno.smw.utils.DeviceUtils;

public class ArticleBasicVo extends ServiceViewRecycler.ServiceStyled {
	/**
	 * Each private field starts as null, or false for outer, until its setter runs.
	 */
	private String id = null;
	private String name = null;
	private String summary = null;
	private String imgUrl = null;
	private String publishdate = null;
	private String pubPath = null;
	private String source = null;
	private String businesstype = null;
	private String commentCount = null;
	private boolean outer = false;
    private String outerUrl = null;

    /**
     * These public fields and superState are read and written directly and are left out of equals
     * and hashCode, so two entries that differ only here still count as equal.
     */
    public String serviceSuperUrl;/*URL*/
    public String serviceSuperDes;/*服务总体介绍*/
    public String serviceSuperImage;/*图片URL*/
    public String serviceSuperNav;/*导航*/
    public String serviceProvider;/*提供商*/
    public String serviceSuperShareDes;/*分享介绍*/
    public String superState;

    public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getPublishdate() {
		return publishdate;
	}

	public String getPubPath() {
		return pubPath;
	}

	public String getSource() {
		return source;
	}

	public String getBusinesstype() {
		return businesstype;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setPublishdate(String publishdate) {
		this.publishdate = publishdate;
	}

	public void setPubPath(String pubPath) {
		this.pubPath = pubPath;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setBusinesstype(String businesstype) {
		this.businesstype = businesstype;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

    public String getOuterUrl() {
        return outerUrl;
    }

    public void setOuterUrl(String outerUrl) {
        this.outerUrl = outerUrl;
    }

    public boolean isOuter() {
        return outer;
    }

    public void setOuter(boolean outer) {
        this.outer = outer;
    }

    @Override
	public int getServiceViewStyle() {
		// Fixed style id that this item type reports to ServiceViewRecycler; every instance
		// returns the same value.
		return 2002;
	}

	@Override
	public int hashCode() {
		// Combines the same eleven fields that equals compares, so equal entries always hash
		// alike; a null field adds 0, and the boolean adds 1231 or 1237, the values
		// Boolean.hashCode uses.
		final int prime = 31;
		int result = 1;
		result = prime * result
			+ ((businesstype == null) ? 0 : businesstype.hashCode());
		result = prime * result
			+ ((commentCount == null) ? 0 : commentCount.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((imgUrl == null) ? 0 : imgUrl.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (outer ? 1231 : 1237);
		result = prime * result
			+ ((outerUrl == null) ? 0 : outerUrl.hashCode());
		result = prime * result + ((pubPath == null) ? 0 : pubPath.hashCode());
		result = prime * result
			+ ((publishdate == null) ? 0 : publishdate.hashCode());
		result = prime * result + ((source == null) ? 0 : source.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so an instance of a subclass never equals a plain ArticleBasicVo,
		// even when every field matches.
		if (getClass() != obj.getClass())
			return false;
		ArticleBasicVo other = (ArticleBasicVo) obj;
		// The primitive flag is compared first; the string fields then go through
		// DeviceUtils.isEqual one at a time, stopping at the first difference.
		if (outer != other.outer)
			return false;
        if (!DeviceUtils.isEqual((Object) businesstype, (Object) other.businesstype))
			return false;
        if (!DeviceUtils.isEqual((Object) commentCount, (Object) other.commentCount))
			return false;
        if (!DeviceUtils.isEqual((Object) id, (Object) other.id))
			return false;
        if (!DeviceUtils.isEqual((Object) imgUrl, (Object) other.imgUrl))
			return false;
        if (!DeviceUtils.isEqual((Object) name, (Object) other.name))
			return false;
        if (!DeviceUtils.isEqual((Object) outerUrl, (Object) other.outerUrl))
			return false;
        if (!DeviceUtils.isEqual((Object) pubPath, (Object) other.pubPath))
			return false;
        if (!DeviceUtils.isEqual((Object) publishdate, (Object) other.publishdate))
			return false;
        if (!DeviceUtils.isEqual((Object) source, (Object) other.source))
			return false;
        if (!DeviceUtils.isEqual((Object) summary, (Object) other.summary))
			return false;
		return true;
	}
	

}
