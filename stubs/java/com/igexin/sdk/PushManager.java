/*
 * Stand-in for com.igexin.sdk.PushManager of the Getui push SDK, which no registry serves. The push
 * service cannot run here, so it never comes online: tags and aliases are refused with the SDK's
 * "not online" answers.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
	/** The SDK's setTag result when the push service is not online. */
	private static final int SETTAG_NOTONLINE = 20007;

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public int setTag(Context context, Tag[] tags) {
		Log.i("PushManager", "setTag refused: push service not online (" + (tags == null ? 0 : tags.length) + " tags)");
		return SETTAG_NOTONLINE;
	}

	public boolean bindAlias(Context context, String alias) {
		Log.i("PushManager", "bindAlias " + alias + " refused: push service not online");
		return false;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSeft) {
		Log.i("PushManager", "unBindAlias " + alias + " refused: push service not online");
		return false;
	}
}
