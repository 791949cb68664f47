/*
 * Stand-in for org.apache.cordova.PluginEntry of the modified Apache Cordova 3.7 Android framework,
 * which no registry serves: one <feature> of res/xml/config.xml, the service name the page uses and
 * the plugin's class.
 */
package org.apache.cordova;

public class PluginEntry {
	public final String service;
	public final String pluginClass;
	/** Made when the web view starts rather than at the first call. */
	public final boolean onload;

	public PluginEntry(String service, String pluginClass, boolean onload) {
		this.service = service;
		this.pluginClass = pluginClass;
		this.onload = onload;
	}
}
