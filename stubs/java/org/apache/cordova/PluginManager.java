/*
 * Stand-in for org.apache.cordova.PluginManager of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves. It knows the plugin entries of config.xml, makes each plugin
 * from its class name when first needed (onload ones at init), and hands a page's
 * exec(service, action, callbackId, args) to that plugin's execute.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
	private static final String TAG = "PluginManager";

	private final CordovaWebView app;
	private final CordovaInterface ctx;
	private final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public PluginManager(CordovaWebView app, CordovaInterface ctx, Collection<PluginEntry> pluginEntries) {
		this.app = app;
		this.ctx = ctx;
		if (pluginEntries != null) {
			for (PluginEntry entry : pluginEntries) {
				entries.put(entry.service, entry);
			}
		}
	}

	/** Drops the plugins made so far and makes the onload ones again. */
	public void init() {
		synchronized (plugins) {
			plugins.clear();
		}
		for (PluginEntry entry : entries.values()) {
			if (entry.onload) {
				getPlugin(entry.service);
			}
		}
	}

	/** The plugin for this service name, made on first use; null when no entry names it or its class can't be made. */
	public CordovaPlugin getPlugin(String service) {
		synchronized (plugins) {
			CordovaPlugin plugin = plugins.get(service);
			if (plugin != null) {
				return plugin;
			}
			PluginEntry entry = entries.get(service);
			if (entry == null) {
				return null;
			}
			try {
				plugin = (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
			} catch (Exception e) {
				LOG.e(TAG, "Can't make plugin " + entry.pluginClass + " for " + service, e);
				return null;
			}
			plugin.initialize(ctx, app);
			plugins.put(service, plugin);
			return plugin;
		}
	}

	public void exec(String service, String action, String callbackId, String rawArgs) {
		CallbackContext callbackContext = new CallbackContext(callbackId, app);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			LOG.d(TAG, "exec() call to unknown plugin: " + service);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			return;
		}
		try {
			JSONArray args = new JSONArray(rawArgs == null || rawArgs.isEmpty() ? "[]" : rawArgs);
			if (!plugin.execute(action, new CordovaArgs(args), callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
	}
}
