/*
 * Pairs a result code from ErrorCode with a text. The static factories build the fixed failure
 * responses, so each kind of error always carries the same code and message.
 */
package com.android.sns.sdk.net;

import com.android.sns.sdk.constant.ErrorCode;

public class HttpResponse {
	private final int code;
	/**
	 * On success this is the body text, or for a download the saved file's path, as the tests
	 * show.
	 */
	private final String response;

	public HttpResponse(int code, String response) {
		this.code = code;
		this.response = response;
	}

	public static HttpResponse obtainUnacceptableMethod() {
		return new HttpResponse(ErrorCode.UNACCEPTABLE_METHOD, "unacceptable method");
	}

	public static HttpResponse obtainInvalidNet() {
		return new HttpResponse(ErrorCode.INVALID_NET, "invalid net");
	}

	public static HttpResponse obtainUnacceptableUrl() {
		return new HttpResponse(ErrorCode.UNACCEPTABLE_URL, "unacceptable url");
	}

	public static HttpResponse obtainDecode() {
		return new HttpResponse(ErrorCode.DECODE, "decode failed");
	}

	public static HttpResponse obtainNoContent() {
		return new HttpResponse(ErrorCode.NO_CONTENT, "no content");
	}

	/**
	 * Only this failure takes a caller's text; the tests expect the HTTP status as a string, such
	 * as "500".
	 */
	public static HttpResponse obtainHttpFailed(String status) {
		return new HttpResponse(ErrorCode.HTTP_FAILED, status);
	}

	public static HttpResponse obtainUnexpected() {
		return new HttpResponse(ErrorCode.UNEXPECTED, "unexpected");
	}

	public int getCode() {
		return code;
	}

	public String getResponse() {
		return response;
	}
}
