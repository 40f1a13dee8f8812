/*
 * Runs one live request through NetConnection, taking its settings from system properties. It
 * prints the resulting code and text, plus the saved file's size after a successful download.
 */
package com.android.sns.sdk.net;

import com.android.sns.sdk.constant.ErrorCode;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the app that uses the SDK: mvn -q test -Dtest=NetConnectionExample -Durl=... [-Dmethod=POST
 * -Dcontent=... -DclearText=true]
 */
@RunWith(RobolectricTestRunner.class)
public class NetConnectionExample {
	@Test
	public void run() {
		HttpRequest request = new HttpRequest(System.getProperty("method", "GET"), System.getProperty("url"));
		request.setContent(System.getProperty("content", ""));
		// Boolean.getBoolean is true only when the property equals "true"; an absent property
		// gives false.
		request.setUseClearText(Boolean.getBoolean("clearText"));
		HttpResponse response = NetConnection.getConnection().request(request);
		System.out.println(response.getCode() + " " + response.getResponse());
		// For a download the response text is the saved file's path, so the file length is the
		// byte count.
		if ("DOWNLOAD".equalsIgnoreCase(request.getMethod()) && response.getCode() == ErrorCode.HTTP_OK) {
			System.out.println(new File(response.getResponse()).length() + " bytes saved");
		}
	}
}
