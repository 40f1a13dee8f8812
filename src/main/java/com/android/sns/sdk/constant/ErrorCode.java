/*
 * Integer result codes carried by HttpResponse: 200 marks success, and 1001 to 1007 each name one
 * kind of failure.
 */
package com.android.sns.sdk.constant;

/** The codes of HttpResponse. */
public class ErrorCode {
	public static final int HTTP_OK = 200;
	public static final int UNACCEPTABLE_METHOD = 1001;
	public static final int INVALID_NET = 1002;
	public static final int UNACCEPTABLE_URL = 1003;
	public static final int DECODE = 1004;
	public static final int NO_CONTENT = 1005;
	public static final int HTTP_FAILED = 1006;
	public static final int UNEXPECTED = 1007;
}
