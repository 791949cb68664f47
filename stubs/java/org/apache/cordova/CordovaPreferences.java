/*
 * Stand-in for org.apache.cordova.CordovaPreferences of the modified Apache Cordova 3.7 Android
 * framework, which no registry serves: the <preference name value/> entries of config.xml (names
 * without case). A name config.xml does not set may come from the launching intent's extras
 * (setPreferencesBundle), as older Cordova apps passed them.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {
	private final HashMap<String, String> prefs = new HashMap<String, String>(20);
	private Bundle preferencesBundleExtras;

	public void set(String name, String value) {
		prefs.put(name.toLowerCase(Locale.ENGLISH), value);
	}

	public void setPreferencesBundle(Bundle extras) {
		this.preferencesBundleExtras = extras;
	}

	public boolean getBoolean(String name, boolean defaultValue) {
		name = name.toLowerCase(Locale.ENGLISH);
		String value = prefs.get(name);
		if (value != null) {
			return Boolean.parseBoolean(value);
		}
		if (preferencesBundleExtras != null && preferencesBundleExtras.containsKey(name)) {
			Object bundleValue = preferencesBundleExtras.get(name);
			if (bundleValue instanceof String) {
				return "true".equals(bundleValue);
			}
			if (bundleValue instanceof Boolean) {
				return (Boolean) bundleValue;
			}
		}
		return defaultValue;
	}

	public String getString(String name, String defaultValue) {
		name = name.toLowerCase(Locale.ENGLISH);
		String value = prefs.get(name);
		if (value != null) {
			return value;
		}
		if (preferencesBundleExtras != null && preferencesBundleExtras.containsKey(name)) {
			Object bundleValue = preferencesBundleExtras.get(name);
			if (bundleValue != null) {
				return bundleValue.toString();
			}
		}
		return defaultValue;
	}

	/** Puts every config.xml preference into the activity's intent extras ("true"/"false" as booleans). */
	public void copyIntoIntentExtras(Activity action) {
		Intent intent = action.getIntent();
		if (intent == null) {
			return;
		}
		for (Map.Entry<String, String> entry : prefs.entrySet()) {
			String value = entry.getValue();
			if (value == null) {
				continue;
			}
			if ("true".equals(value) || "false".equals(value)) {
				intent.putExtra(entry.getKey(), Boolean.parseBoolean(value));
			} else {
				intent.putExtra(entry.getKey(), value);
			}
		}
	}
}
