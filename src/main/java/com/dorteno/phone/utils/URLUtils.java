/*
 * connectToURL and connectToURLPost both append query to url and pass on to connect. A null body
 * means GET; any other body is sent as a UTF-8 form POST. connect reads the whole answer into
 * memory and decodes it as UTF-8.
 */
package com.dorteno.phone.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread. Each returns the answer's text, or null when
 * the request fails.
 */
public class URLUtils {
	/**
	 * Fifteen seconds, applied both to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	public String connectToURL(String url, String query) {
		return connect(url + query, null);
	}

	public String connectToURLPost(String url, String query, String body) {
		return connect(url + query, body);
	}

	private String connect(String address, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 counts as a failure, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
