/*
 * Stand-in for org.apache.cordova.ConfigXmlParser of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. It reads res/xml/config.xml of the app's package, in plain
 * Cordova form:
 *   <widget>
 *     <content src="index.html"/>                         launch URL (no "://" means under file:///android_asset/www/)
 *     <access origin="*"/>                               internal whitelist; launch-external="yes" puts it in the external one
 *     <preference name="KeepRunning" value="true"/>
 *     <feature name="DFHPlugin">
 *       <param name="android-package" value="com.zalneno.smw.plugin.DFHPlugin"/>
 *       <param name="onload" value="true"/>              optional
 *     </feature>
 *   </widget>
 * Local pages (file:, content:, data:) are always on the internal whitelist. Without a config.xml
 * the defaults stay and a warning is logged.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public class ConfigXmlParser {
	private static final String TAG = "ConfigXmlParser";

	private String launchUrl = "file:///android_asset/www/index.html";
	private final CordovaPreferences prefs = new CordovaPreferences();
	private final Whitelist internalWhitelist = new Whitelist();
	private final Whitelist externalWhitelist = new Whitelist();
	private final ArrayList<PluginEntry> pluginEntries = new ArrayList<PluginEntry>(20);

	public Whitelist getInternalWhitelist() {
		return internalWhitelist;
	}

	public Whitelist getExternalWhitelist() {
		return externalWhitelist;
	}

	public CordovaPreferences getPreferences() {
		return prefs;
	}

	public ArrayList<PluginEntry> getPluginEntries() {
		return pluginEntries;
	}

	public String getLaunchUrl() {
		return launchUrl;
	}

	public void parse(Activity action) {
		internalWhitelist.addWhiteListEntry("file:///*", false);
		internalWhitelist.addWhiteListEntry("content:///*", false);
		internalWhitelist.addWhiteListEntry("data:*", false);
		int id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
		if (id == 0) {
			LOG.w(TAG, "res/xml/config.xml is missing. Using the defaults.");
			return;
		}
		parse(action.getResources().getXml(id));
	}

	private void parse(XmlResourceParser xml) {
		String service = null;
		String pluginClass = null;
		boolean onload = false;
		try {
			int eventType = xml.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xml.getName();
					if ("feature".equals(name)) {
						service = xml.getAttributeValue(null, "name");
						pluginClass = null;
						onload = false;
					} else if (service != null && "param".equals(name)) {
						String paramName = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						if ("android-package".equals(paramName)) {
							pluginClass = value;
						} else if ("onload".equals(paramName)) {
							onload = "true".equals(value);
						}
					} else if ("access".equals(name)) {
						String origin = xml.getAttributeValue(null, "origin");
						boolean subdomains = "true".equals(xml.getAttributeValue(null, "subdomains"));
						boolean external = xml.getAttributeValue(null, "launch-external") != null;
						(external ? externalWhitelist : internalWhitelist).addWhiteListEntry(origin, subdomains);
					} else if ("preference".equals(name)) {
						String prefName = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						if (prefName != null && value != null) {
							prefs.set(prefName, value);
						}
					} else if ("content".equals(name)) {
						String src = xml.getAttributeValue(null, "src");
						if (src != null) {
							launchUrl = src.contains("://") ? src : "file:///android_asset/www/" + src;
						}
					}
				} else if (eventType == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
					if (service != null && pluginClass != null) {
						pluginEntries.add(new PluginEntry(service, pluginClass, onload));
					}
					service = null;
				}
				eventType = xml.next();
			}
		} catch (XmlPullParserException e) {
			LOG.e(TAG, "Bad config.xml", e);
		} catch (IOException e) {
			LOG.e(TAG, "Can't read config.xml", e);
		} finally {
			xml.close();
		}
	}
}
