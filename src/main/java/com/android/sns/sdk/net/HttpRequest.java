/*
 * Holds one request's method, URL, optional headers, body text and a clear-text flag as a mutable
 * object. A caller can point it at a redirect target while the original URL is kept and the hops
 * are counted.
 */
package com.android.sns.sdk.net;

import android.util.Log;

import java.util.Map;

public class HttpRequest {
	private final static String TAG = "HttpRequest";
	private final String method;
	private final String requestUrl;
	/**
	 * Null until the first redirect; requestUrl keeps the original target.
	 */
	private String redirectUrl;
	private int redirectCount;
	private Map<String, String> headers;
	private String content;
	/**
	 * False unless set; in the tests a true flag makes a GET answer come back undecoded.
	 */
	private boolean useClearText;

	public HttpRequest(String method, String requestUrl) {
		this.method = method;
		this.requestUrl = requestUrl;
	}

	public String getMethod() {
		return method;
	}

	/** Once a redirect URL is set, it is the URL requested. */
	public String getRequestUrl() {
		return redirectUrl != null ? redirectUrl : requestUrl;
	}

	/**
	 * Each call replaces the target and adds one to the count, so after two redirects the count is
	 * 2 and getRequestUrl gives the second URL.
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
		redirectCount++;
	}

	public int getRedirectCount() {
		return redirectCount;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isUseClearText() {
		return useClearText;
	}

	public void setUseClearText(boolean useClearText) {
		this.useClearText = useClearText;
	}

	/**
	 * Logs the current target, so after a redirect the redirect URL is shown.
	 */
	public void toLog() {
		Log.d(TAG, method + " " + getRequestUrl() + " headers " + headers + " content " + content);
	}
}
