package com.zalneno.smw.model;

/**
 * Body of the version check (mobileOperation CW0301).
 */
public class UpdateResponse {

	/**
	 * Version code of the newest release, compared with the installed versionCode.
	 */
	public String version_id;
	/**
	 * What the new version changes, shown in the update dialog.
	 */
	public String upgrand_desc;
	/**
	 * 1 when the update is compulsory.
	 */
	public int isupload;
	/**
	 * Path of the apk under the file server.
	 */
	public String download_path;
}
