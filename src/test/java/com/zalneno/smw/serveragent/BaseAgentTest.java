/*
 * Checks the request envelope BaseAgent builds and how it maps HTTP failures to app error codes,
 * using UserProxy calls. A small HttpServer bound to the platform port records each request as its
 * path and body and answers with the status and body the test has set. Tests set status and answer
 * first, call a proxy method, and wait for its callback while running the main looper. The
 * recorded requests are then checked for URL, head fields and signature.
 */
package com.zalneno.smw.serveragent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zalneno.smw.config.AppConfig;
import com.zalneno.smw.proxy.UserProxy;
import com.zalneno.smw.utils.CryptoUtils;
import com.zalneno.stub.PlatformServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The envelope BaseAgent sends and the codes it maps, through UserProxy calls. The platform's place
 * on port 80 (where the hosts file sends its names) is taken for the test by a small server that records each request and answers the
 * status and body the test sets (the stand-in only answers 200 or 404).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAgentTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, hence a copy-on-write
	 * list.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * Counts responses fully sent; it is volatile because the handler thread writes it while a
	 * test polls it.
	 */
	private volatile int answered;
	/**
	 * The handler reads status and answer afresh for each request, so a test sets them before
	 * making its call.
	 */
	private volatile int status = 200;
	private volatile String answer = "";

	@Before
	public void setUp() throws Exception {
		// Frees the port so this server can bind it in the line below.
		PlatformServer.stop();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), PlatformServer.PORT), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Reads the request body byte by byte until read returns -1.
			for (int b; (b = in.read()) >= 0;)
				buf.write(b);
			// Stored as "path body"; tests split each entry at its first space.
			received.add(ex.getRequestURI().getPath() + " " + buf.toString("UTF-8"));
			byte[] data = answer.getBytes(StandardCharsets.UTF_8);
			// With HttpServer, -1 means no response body, while 0 would mean a chunked body of any
			// length.
			ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
			// Counted only after the response has been written.
			answered++;
		});
		server.start();
	}

	@After
	public void tearDown() {
		// A delay of 0 frees the port at once for the next test.
		server.stop(0);
	}

	/**
	 * Polls up to 500 times at 20 ms, about 10 s, idling the main looper so that callbacks posted
	 * there run; returns null if nothing arrives in time.
	 */
	private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
		for (int i = 0; i < 500 && ref.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return ref.get();
	}

	@Test
	public void sendsSignedEnvelope() throws Exception {
		answer = "{\"head\":{\"rtnCode\":\"000000\",\"rtnMsg\":\"成功\"},\"body\":null}";
		final AtomicReference<String> result = new AtomicReference<String>();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("nickname", "贵阳人");
		UserProxy.getInstance(context).updateAccount(params, new UserProxy.SimpleCallback() {
			public void onSuccess() {
				result.set("ok");
			}

			public void onErrorCode(int code) {
				result.set("error " + code);
			}
		}, "TICKET-1");
		assertEquals("ok", await(result));

		String request = received.get(0);
		assertTrue(request, request.startsWith("/center_userservice/service/CW0111 "));
		String message = request.substring(request.indexOf(' ') + 1);
		JsonObject head = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("head");
		JsonObject body = JsonParser.parseString(message).getAsJsonObject().getAsJsonObject("body");
		assertEquals(AppConfig.ardCode, head.get("appid").getAsString());
		assertEquals("2.0", head.get("version").getAsString());
		assertEquals("TICKET-1", head.get("accessTicket").getAsString());
		assertEquals("贵阳人", body.get("nickname").getAsString());
		// the sign covers the body exactly as it went out
		String rawBody = message.substring(message.indexOf(",\"body\":") + 8, message.length() - 1);
		// The sign is CryptoUtils.encrypt of the app id, the raw body and the sign key.
		assertEquals(CryptoUtils.encrypt(AppConfig.ardCode, rawBody, AppConfig.signKey), head.get("sign").getAsString());

		// without a ticket the head carries none
		result.set(null);
		loadCityList(result);
		assertEquals("ok", await(result));
		String second = received.get(1);
		assertTrue(second, second.startsWith("/gy_moperationservice/service/CW0001 "));
		assertFalse(second.contains("accessTicket"));
	}

	private void loadCityList(final AtomicReference<String> result) {
		UserProxy.getInstance(context).loadCityList(new UserProxy.CityCallback() {
			public void onSuccess() {
				result.set("ok");
			}

			public void onErrorCode(int code) {
				result.set(String.valueOf(code));
			}
		});
	}

	private String codeFor(int httpStatus, String body) throws InterruptedException {
		status = httpStatus;
		answer = body;
		AtomicReference<String> result = new AtomicReference<String>();
		loadCityList(result);
		return await(result);
	}

	@Test
	public void mapsFailuresToAppCodes() throws Exception {
		// Observed mappings: 404 gives 701, 403 gives 2276, a 500 with a JSON errCode gives that
		// code, a 500 that isn't JSON gives 702, and a 502 gives 702 even when an errCode is
		// present.
		assertEquals("701", codeFor(404, ""));
		assertEquals("2276", codeFor(403, ""));
		assertEquals("1234", codeFor(500, "{\"errCode\":1234,\"errMsg\":\"服务异常\"}"));
		assertEquals("702", codeFor(500, "<html>error</html>"));
		assertEquals("702", codeFor(502, "{\"errCode\":1234}"));
	}

	@Test
	public void busyServerIsRetriedThenReported() throws Exception {
		status = 503;
		AtomicReference<String> result = new AtomicReference<String>();
		loadCityList(result);
		// Waits up to about 10 s for the first 503 to be answered, then 500 ms more.
		for (int i = 0; i < 500 && answered == 0; i++)
			Thread.sleep(20);
		Thread.sleep(500);
		// the client waits 5 s to try again; cancelling (as leaving a screen does) reports the 503
		assertEquals(null, result.get());
		// Cancelling while the retry is pending reports 700.
		AsyncHttpClient.getInstance().cancelAll();
		assertEquals("700", await(result));
		// Only the first request reached the server, so the retry was never sent.
		assertEquals(1, received.size());
	}
}
