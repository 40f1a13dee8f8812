/*
 * Tests NetConnection against an in-process HTTP server on a free local port, which is started and
 * stopped around each test. Each route maps a path to a status and a body. The handler records the
 * last request body and X-Sdk header so the test thread can check them. The tests cover dispatch
 * by method, GET decoding, redirects, status mapping, POST bodies, downloads into the cache folder
 * and logging of truncated Base64.
 */
package com.android.sns.sdk.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.sns.sdk.constant.ErrorCode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest {
	private static final String TEXT = "héllo wörld.";
	/**
	 * The server sends TEXT URL-encoded and then Base64-encoded, and the tests expect the decoded
	 * answer to equal TEXT.
	 */
	private static final String ENCODED = Base64.getEncoder().encodeToString(URLEncoder.encode(TEXT, UTF_8).getBytes(UTF_8));
	private final NetConnection net = NetConnection.getConnection();
	/**
	 * Path to {status, body}; for a 302 the body is the redirect path.
	 */
	private final Map<String, String[]> routes = new HashMap<>();
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's thread and read on the test thread, hence volatile.
	 */
	private volatile String received;
	private volatile String header;

	@Before
	public void start() throws IOException {
		routes.put("/text", new String[] {"200", ENCODED});
		routes.put("/plain", new String[] {"200", "a+b%20c"});
		routes.put("/moved", new String[] {"302", "/text"});
		// Redirects to itself, so following it never ends unless the client stops; the test
		// expects the text "302" back.
		routes.put("/loop", new String[] {"302", "/loop"});
		routes.put("/percent", new String[] {"200", "MTAwJQ=="});
		routes.put("/none", new String[] {"204", ""});
		routes.put("/error", new String[] {"500", ""});
		routes.put("/empty", new String[] {"200", ""});
		// Its length is not a multiple of four, so Base64 decoding runs past the end.
		routes.put("/truncated", new String[] {"200", "aGVsbG8"});
		// Port 0 lets the system pick a free port, which is read back into base after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
			header = exchange.getRequestHeaders().getFirst("X-Sdk");
			// Unknown paths answer 404 with an empty body.
			String[] route = routes.getOrDefault(exchange.getRequestURI().getPath(), new String[] {"404", ""});
			int status = Integer.parseInt(route[0]);
			byte[] body = route[1].getBytes(UTF_8);
			if (status == 302) {
				// Location is absolute; base is set after start and before any request reaches the
				// handler.
				exchange.getResponseHeaders().add("Location", base + route[1]);
			}
			// sendResponseHeaders takes -1 for no body, so only a 200 with a non-empty body sends
			// content; "/empty" gets a 200 with nothing.
			long length = status == 200 && body.length > 0 ? body.length : -1;
			exchange.sendResponseHeaders(status, length);
			if (length > 0) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Every request carries the body "a=1", which the POST test checks on the server side.
	 */
	private HttpRequest request(String method, String path) {
		HttpRequest request = new HttpRequest(method, base + path);
		request.setContent("a=1");
		return request;
	}

	@Test
	public void requestDispatchesByMethodWhenOnline() {
		// Method names match without regard to case, so "get" works.
		assertEquals(TEXT, net.request(request("get", "/text")).getResponse());
		assertEquals(TEXT, net.request(request("POST", "/text")).getResponse());
		assertEquals(ErrorCode.HTTP_OK, net.request(request("DOWNLOAD", "/text")).getCode());
		assertEquals(ErrorCode.UNACCEPTABLE_METHOD, net.request(request("PUT", "/text")).getCode());
		Context context = RuntimeEnvironment.getApplication();
		// With the shadowed ConnectivityManager reporting no active network, the request fails
		// with INVALID_NET.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(ErrorCode.INVALID_NET, net.request(request("GET", "/text")).getCode());
	}

	@Test
	public void getDecodesFollowsRedirectsAndMapsStatuses() {
		HttpRequest plain = request("GET", "/plain");
		plain.setUseClearText(true);
		plain.setHeaders(Map.of("X-Sdk", "7"));
		// With clear text the body comes back unchanged, and the X-Sdk header reaches the server.
		assertEquals("a+b%20c", net.get(plain).getResponse());
		assertEquals("7", header);
		assertEquals(TEXT, net.get(request("GET", "/moved")).getResponse());
		assertEquals("302", net.get(request("GET", "/loop")).getResponse());
		// Base64 that the SDK still cannot turn into text gives DECODE, as does an empty 200 body
		// below.
		assertEquals(ErrorCode.DECODE, net.get(request("GET", "/percent")).getCode());
		assertEquals(ErrorCode.NO_CONTENT, net.get(request("GET", "/none")).getCode());
		HttpResponse failed = net.get(request("GET", "/error"));
		assertEquals(ErrorCode.HTTP_FAILED, failed.getCode());
		assertEquals("500", failed.getResponse());
		assertEquals(ErrorCode.DECODE, net.get(request("GET", "/empty")).getCode());
		// An empty URL gives UNACCEPTABLE_URL.
		assertEquals(ErrorCode.UNACCEPTABLE_URL, net.get(new HttpRequest("GET", "")).getCode());
	}

	@Test
	public void postSendsContentAndDecodesAnswer() {
		HttpResponse response = net.post(request("POST", "/text"));
		assertEquals("a=1", received);
		assertEquals(TEXT, response.getResponse());
		assertEquals(ErrorCode.DECODE, net.post(request("POST", "/percent")).getCode());
	}

	@Test
	public void downloadSavesBodyUnderCacheTemp() throws IOException {
		String path = net.download(request("DOWNLOAD", "/text")).getResponse();
		// The file is saved in the temp folder under the cache directory.
		assertTrue(path.startsWith(RuntimeEnvironment.getApplication().getCacheDir() + "/temp/"));
		// The saved file holds the raw body, still encoded.
		assertEquals(ENCODED, new String(Files.readAllBytes(Paths.get(path)), UTF_8));
		// Downloading the same URL again returns the same path, and a 404 gives UNEXPECTED.
		assertEquals(path, net.download(request("DOWNLOAD", "/text")).getResponse());
		assertEquals(ErrorCode.UNEXPECTED, net.download(request("DOWNLOAD", "/missing")).getCode());
	}

	@Test
	public void truncatedBase64IsReported() {
		assertEquals(ErrorCode.UNEXPECTED, net.get(request("GET", "/truncated")).getCode());
		assertEquals(ErrorCode.UNEXPECTED, net.post(request("POST", "/truncated")).getCode());
		// Each of the two calls logs one ProgressReport event that starts with OUTOFINDEX and ends
		// with the raw body.
		assertEquals(2, ShadowLog.getLogsForTag("ProgressReport").stream()
				.filter(log -> log.msg.startsWith("OUTOFINDEX") && log.msg.endsWith(" resp aGVsbG8")).count());
	}
}
