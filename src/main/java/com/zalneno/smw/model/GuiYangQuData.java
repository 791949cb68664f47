/*
 * Parses a JSON string with Gson into a list of services, each with an id, title, description,
 * icon, link and online flag, all read through getters.
 */
package com.zalneno.smw.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * 贵阳区县频道的服务列表。
 */
public class GuiYangQuData {

	private List<ResultsBean> results;

	/**
	 * Builds a new Gson on each call; malformed JSON makes fromJson throw JsonSyntaxException, and
	 * the JSON key "results" fills the private list by reflection.
	 */
	public static GuiYangQuData objectFromData(String str) {
		return new Gson().fromJson(str, GuiYangQuData.class);
	}

	/**
	 * Returns null when the JSON had no results key.
	 */
	public List<ResultsBean> getResults() {
		return results;
	}

	public static class ResultsBean {
		private String serveID;
		private String serve_title;
		private String serve_describe;
		private String serve_ico;
		private String serve_url;
		private String serve_line;

		public String getServeID() {
			return serveID;
		}

		public String getServe_title() {
			return serve_title;
		}

		public String getServe_describe() {
			return serve_describe;
		}

		public String getServe_ico() {
			return serve_ico;
		}

		public String getServe_url() {
			return serve_url;
		}

		/** "1" 表示在线服务 */
		public String getServe_line() {
			return serve_line;
		}
	}
}
