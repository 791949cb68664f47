/*
 * Connects the device to one Wi-Fi network off the calling thread and reports the outcome through
 * a Handler. connect starts a new thread that runs doConnect, then posts "success" or "failed" to
 * resultHandler if it is set. doConnect first switches Wi-Fi on and polls until it is enabled or
 * ENABLE_TIMEOUT passes. It then adds the configuration built by createConfig and enables that
 * network. A failure at any of these steps yields false.
 */
package com.zalneno.smw.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 连接指定的 Wi-Fi。connect 在后台线程里打开 Wi-Fi、加入网络配置并连接，结果 "success" 或 "failed"
 * 作为 Message.obj 发给 resultHandler。
 */
public class WifiConnectManager {

	private static final String TAG = "WifiConnectManager";

	/** How long to wait for Wi-Fi to switch on before giving up. */
	private static final long ENABLE_TIMEOUT = 10000;

	/** 加密方式 */
	public enum WifiCipherType {
		WIFICIPHER_NOPASS, WIFICIPHER_WPA
	}

	private final WifiManager wifiManager;

	/** 接收连接结果 */
	public Handler resultHandler;

	public WifiConnectManager(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public void connect(final String ssid, final String password, final WifiCipherType type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = doConnect(ssid, password, type);
				if (resultHandler != null) {
					Message msg = resultHandler.obtainMessage();
					msg.obj = ok ? "success" : "failed";
					resultHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private boolean doConnect(String ssid, String password, WifiCipherType type) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			// The deadline is only set when Wi-Fi was off; with 10000 ms and a 100 ms sleep the
			// state is polled about a hundred times before giving up, and an interrupt also ends
			// the wait as a failure.
			long deadline = System.currentTimeMillis() + ENABLE_TIMEOUT;
			// 等待 Wi-Fi 打开
			while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				if (System.currentTimeMillis() > deadline) {
					Log.w(TAG, "Wi-Fi did not come on");
					return false;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		// addNetwork returns -1 when the configuration is refused, so nothing is enabled in that
		// case; otherwise enableNetwork with true tries to connect to this network.
		int netId = wifiManager.addNetwork(createConfig(ssid, password, type));
		if (netId == -1) {
			Log.w(TAG, "addNetwork failed for " + ssid);
			return false;
		}
		return wifiManager.enableNetwork(netId, true);
	}

	private WifiConfiguration createConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes, so
		// "home" becomes "\"home\""; the password is used only for WPA.
		config.SSID = "\"" + ssid + "\"";
		switch (type) {
			case WIFICIPHER_NOPASS:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WIFICIPHER_WPA:
				config.preSharedKey = "\"" + password + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				break;
		}
		return config;
	}
}
