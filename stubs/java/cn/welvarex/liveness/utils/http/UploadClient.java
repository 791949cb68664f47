/*
 * Stand-in for cn.welvarex.liveness.utils.http.UploadClient of the vendor face-liveness SDK, which
 * no registry serves. The vendor's liveness service can't be had here, so an upload is answered,
 * on the main thread, with an error (503, service not available).
 */
package cn.welvarex.liveness.utils.http;

import android.os.Handler;
import android.os.Looper;

import cn.welvarex.liveness.callback.UploadCallback;

public class UploadClient {
	private static final String BASE_URL = "https://liveness-api.example";

	public static String getBaseUrl() {
		return BASE_URL;
	}

	public static void post(final String url, String apiKey, String apiSecret, byte[] image, final UploadCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(503, "活体检测服务不可用: " + url);
			}
		});
	}
}
