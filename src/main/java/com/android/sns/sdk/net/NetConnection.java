/*
 * Sends the SDK's HTTP requests through one shared instance and returns an HttpResponse instead of
 * throwing. request checks that the network is usable, then picks get, post or download from the
 * request's method string. get and post open a connection through getHttpConnection, which sets
 * fixed timeouts, a JSON content type and the request's own headers. On status 200 they read the
 * body and, unless the request asks for clear text, pass it through decodeResponse. get follows
 * 301 and 302 itself by calling get again, and download saves the body to a file under the app
 * cache directory.
 */
package com.android.sns.sdk.net;

import android.content.Context;

import com.android.sns.sdk.base.SnsApplicationCtrl;
import com.android.sns.sdk.constant.ErrorCode;
import com.android.sns.sdk.encrypt.MyBase64Utils;
import com.android.sns.sdk.encrypt.CacheNameUtil;
import com.android.sns.sdk.util.NetworkUtil;
import com.android.sns.sdk.util.StreamUtil;
import com.android.sns.sdk.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

public class NetConnection {
	private final String METHOD_POST = "POST";
	private final String METHOD_GET = "GET";
	/**
	 * DOWNLOAD is not an HTTP verb; it only chooses the download path in request, which uses a
	 * plain URLConnection and does not set a method.
	 */
	private final String METHOD_DOWNLOAD = "DOWNLOAD";
	private final String HEADER_REDIRECT = "Location";
	private final int MAX_REDIRECTS = 20;
	private final static String TAG = "NetConnection";

	// 线程安全
	private static class ConnectionHolder {
		/**
		 * Initialization-on-demand holder: the instance is created the first time getConnection
		 * touches ConnectionHolder, and JVM class initialization creates it only once, even across
		 * threads.
		 */
		private static volatile NetConnection connection = new NetConnection();
	}

	public static NetConnection getConnection() {
		return ConnectionHolder.connection;
	}

	private NetConnection() {
		// The holder's field is still null while the holder itself is being initialized, so the
		// first construction succeeds; any later construction, for example by reflection, sees the
		// field set and throws.
		if (ConnectionHolder.connection != null) {
			throw new RuntimeException("class don't need new instance");
		}
	}

	private HttpURLConnection getHttpConnection(HttpRequest request, String method)
			throws MalformedURLException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
		// Both limits are 5000 ms; a timeout surfaces as SocketTimeoutException, which the callers
		// catch and turn into obtainUnexpected.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setRequestProperty("Charset", "UTF-8");
		connection.setRequestProperty("Content-Type", "Application/json");
		connection.setRequestProperty("Accept-CharSet", "UTF-8");
		// Request headers are applied after the defaults, so a request header with the same name,
		// such as Content-Type, replaces the default value.
		addHeaders(connection, request.getHeaders());
		connection.setRequestMethod(method);
		// This way 301 and 302 responses reach the response-code checks in get and post instead of
		// being followed by HttpURLConnection.
		connection.setInstanceFollowRedirects(false);// 禁止自动重定向操作
		return connection;
	}

	private void addHeaders(HttpURLConnection connection, Map<String, String> headerFields) {
		// A null or empty map adds no headers.
		if (headerFields != null && headerFields.size() > 0) {
			for (Map.Entry<String, String> entry : headerFields.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
	}

	public HttpResponse request(HttpRequest request) {
		// No connection is attempted when the network check fails; the caller gets
		// obtainInvalidNet instead.
		if (NetworkUtil.isNetworkValid(SnsApplicationCtrl.getInstance().getApplicationContext())) {
			// GET\POST\其它
			if (METHOD_GET.equalsIgnoreCase(request.getMethod())) {
				return get(request);
			} else if (METHOD_POST.equalsIgnoreCase(request.getMethod())) {
				return post(request);
			} else if (METHOD_DOWNLOAD.equalsIgnoreCase(request.getMethod())) {
				return download(request);
			} else {
				// Method names match case-insensitively, so "get" or "Post" are accepted; any
				// other value, including null, ends here.
				return HttpResponse.obtainUnacceptableMethod();
			}
		} else {
			return HttpResponse.obtainInvalidNet();
		}
	}

	public HttpResponse get(HttpRequest request) {
		// A null request or an empty URL is rejected before any logging or connection.
		if (request == null || (!StringUtil.isNotEmptyString(request.getRequestUrl()))) {
			return HttpResponse.obtainUnacceptableUrl();
		}
		request.toLog();
		HttpURLConnection connection = null;
		// raw response reported when decoding fails with an index error
		String resp = "";
		try {
			connection = getHttpConnection(request, METHOD_GET);
			connection.connect();
			// getResponseCode sends the request if it has not been sent yet, and blocks until
			// headers arrive or the read timeout expires.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String encodedString = StreamUtil.inputStreamToString(connection.getInputStream());
				String decodedString = "";
				// Clear-text requests skip decoding; other requests keep the raw body in resp so
				// that an index error during decoding can be reported together with it.
				if(!request.isUseClearText()){
					resp = encodedString;
					decodedString = decodeResponse(encodedString);				
				}
				else{
					decodedString = encodedString;
				}
				// An empty body, or a decode that yields "", becomes obtainDecode rather than an
				// OK response with empty data.
				if (!StringUtil.isNotEmptyString(decodedString)) {
					return HttpResponse.obtainDecode();
				}
				return new HttpResponse(ErrorCode.HTTP_OK, decodedString);
			}
			// 请求成功的同时，会返回一些附加状态码，比如301，302等等
			else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				return HttpResponse.obtainNoContent();
			} else if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP) && request.getRedirectCount() < MAX_REDIRECTS) { // 302
																			// 跳转
				String redirectUrl = connection.getHeaderField(HEADER_REDIRECT);
				// The nested call reuses the same request object, so the redirect state set here
				// carries into the next get.
				request.setRedirectUrl(redirectUrl);
				// Automatic redirects are disabled, so 301 and 302 are followed here by calling
				// get again with the Location header as the new URL, for at most MAX_REDIRECTS hops;
				// one more redirect ends in obtainHttpFailed.
				return get(request);
			} else {
				// Any other status, for example 404, comes back as obtainHttpFailed with the code
				// as text, such as "404".
				return HttpResponse.obtainHttpFailed(responseCode + "");
			}
		} catch (StringIndexOutOfBoundsException e) {
			// Builds a one-line report of the URL, the request body and the raw response, then
			// falls through to obtainUnexpected after finally has run.
			if (request != null) {
				String url = request.getRequestUrl();
				String req = request.getContent();				
				StringBuilder sb = new StringBuilder();
				sb.append(" url " + url).append(" req " + req);
				sb.append(" resp " + resp);

				ProgressReport.reportCustomEvent(SnsApplicationCtrl.getInstance().getApplicationContext(),
						"OUTOFINDEX", sb.toString());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭链接
			if (connection != null) {
				// Runs on every return path; on a redirect, each level disconnects its own
				// connection only after the nested get has returned.
				connection.disconnect();
			}
		}

		// Reached only after a caught exception, because every normal path returns inside the try.
		return HttpResponse.obtainUnexpected();
	}

	public HttpResponse post(HttpRequest request) {
		if (request == null || (!StringUtil.isNotEmptyString(request.getRequestUrl()))) {
			return HttpResponse.obtainUnacceptableUrl();
		}
		request.toLog();
		HttpURLConnection connection = null;

		OutputStream outputStream = null;
		// raw response reported when decoding fails with an index error
		String resp = "";

		try {
			connection = getHttpConnection(request, METHOD_POST);
			// setDoOutput must be set before getOutputStream, or the output stream cannot be
			// obtained.
			connection.setDoOutput(true);
			outputStream = connection.getOutputStream();
			// 向URL写数据
			outputStream.write(request.getContent().getBytes("UTF-8"));
			// getOutputStream has already opened the connection to write the body, so this call
			// has no further effect.
			connection.connect();
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String encodedString = StreamUtil.inputStreamToString(connection.getInputStream());
				String decodedString = "";
				if(!request.isUseClearText()){
					resp = encodedString;
					decodedString = decodeResponse(encodedString);				
				}
				else{
					decodedString = encodedString;
				}				
				if (!StringUtil.isNotEmptyString(decodedString)) {
					return HttpResponse.obtainDecode();
				}
				return new HttpResponse(ErrorCode.HTTP_OK, decodedString);
			}
			// 请求成功的同时，会返回一些附加状态码，比如301，302等等
			else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				return HttpResponse.obtainNoContent();
			} else {
				// Unlike get, post does not follow 301 and 302; they end here as obtainHttpFailed.
				return HttpResponse.obtainHttpFailed(responseCode + "");
			}
		} catch (StringIndexOutOfBoundsException e) {
			if (request != null) {
				String url = request.getRequestUrl();
				String req = request.getContent();
				StringBuilder sb = new StringBuilder();
				sb.append(" url " + url).append(" req " + req);
				sb.append(" resp " + resp);

				ProgressReport.reportCustomEvent(SnsApplicationCtrl.getInstance().getApplicationContext(),
						"OUTOFINDEX", sb.toString());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭链接
			if (connection != null) {
				connection.disconnect();
			}
			// The output stream is closed after disconnect, and an error while closing is only
			// printed.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return HttpResponse.obtainUnexpected();
	}

	public HttpResponse download(HttpRequest request) {
		if (request == null || (!StringUtil.isNotEmptyString(request.getRequestUrl()))) {
			return HttpResponse.obtainUnacceptableUrl();
		}

		try {
			// getHttpConnection is not used here, so the request's headers and redirect setting
			// are not applied; only the timeouts and charset below are set.
			URL url = new URL(request.getRequestUrl());
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Charset", "UTF-8");
			InputStream inputStream = conn.getInputStream();
			// The cache file name is derived from the URL by CacheNameUtil.
			String fileName = CacheNameUtil.toCacheName(request.getRequestUrl());
			Context context = SnsApplicationCtrl.getInstance().getApplicationContext();
			String path = context.getCacheDir() + "/temp/" + fileName;
			StreamUtil.saveStreamToFile(inputStream, path);
			// On success the response holds the path of the saved file, not the body itself.
			return new HttpResponse(ErrorCode.HTTP_OK, path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return HttpResponse.obtainUnexpected();
	}

	/**
	 * The response is Base64-decoded and then URL-decoded as UTF-8. An empty input returns "", and
	 * so does an unsupported charset or a malformed percent escape.
	 */
	private String decodeResponse(String response) {
		String ret = "";
		if (StringUtil.isNotEmptyString(response)) {
			ret = MyBase64Utils.decode(response);// base64解密
			try {
				// The Base64 output is then percent-decoded, so "a%20b" becomes "a b", and a "+"
				// also becomes a space.
				ret = URLDecoder.decode(ret, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				ret = "";
				e.printStackTrace();
			}
		}

		return ret;
	}
}
