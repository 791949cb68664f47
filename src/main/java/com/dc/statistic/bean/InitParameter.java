package com.dc.statistic.bean;

/**
 * Settings StatisticProxy is initialised with.
 */
public class InitParameter {

	private String appid;
	private String appkey;
	private String version;
	/**
	 * Upload address of the statistics server.
	 */
	private String url;
	/**
	 * App key of this app on the statistics server, sent as "ak".
	 */
	private String staAppkey;
	/**
	 * Channel.
	 */
	private String chl;
	/**
	 * Visitor ticket; StatisticProxy derives one when none is set.
	 */
	private String vst;
	/**
	 * App version.
	 */
	private String mfv;
	private String dl;
	/**
	 * Directory of the records waiting for upload.
	 */
	private String logDirPath;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStaAppkey() {
		return staAppkey;
	}

	public void setStaAppkey(String staAppkey) {
		this.staAppkey = staAppkey;
	}

	public String getChl() {
		return chl;
	}

	public String getVst() {
		return vst;
	}

	public void setVst(String vst) {
		this.vst = vst;
	}

	public String getMfv() {
		return mfv;
	}

	public void setMfv(String mfv) {
		this.mfv = mfv;
	}

	public String getDl() {
		return dl;
	}

	public void setDl(String dl) {
		this.dl = dl;
	}

	public String getLogDirPath() {
		return logDirPath;
	}

	public void setLogDirPath(String logDirPath) {
		this.logDirPath = logDirPath;
	}
}
