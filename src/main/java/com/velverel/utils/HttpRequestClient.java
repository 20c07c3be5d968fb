/*
 * Sends GET and form-encoded POST requests over HttpURLConnection and returns the reply body as
 * bytes, or as a string decoded in the caller's encoding. Every request ends in read, which takes
 * the whole body through StreamTool, then closes the stream and disconnects. The overloads without
 * an encoding use UTF-8.
 */
package com.velverel.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests for the music and lyrics sites. Each body is read whole with StreamTool;
 * every failure is thrown to the caller.
 */
public final class HttpRequestClient {
	private static final String DEFAULT_ENCODING = "UTF-8";

	public static String get4String(String url, String encoding) throws IOException {
		// No method is set, so HttpURLConnection sends a GET; the request goes out only when read
		// asks for the input stream.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		return new String(read(conn), encoding);
	}

	/**
	 * POSTs the form params (null: none), encoded in the given encoding, and returns the body.
	 */
	public static byte[] post(String url, Map<String, String> params, String encoding)
			throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// An ampersand goes before every pair but the first, in the map's order, e.g.
				// {a=1, b=x y} gives a=1&b=x+y.
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(entry.getValue(), encoding));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// setDoOutput must come before getOutputStream, which opens the connection and sends the
		// headers.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form.toString().getBytes(encoding));
		} finally {
			out.close();
		}
		return read(conn);
	}

	public static byte[] post(String url, Map<String, String> params) throws IOException {
		return post(url, params, DEFAULT_ENCODING);
	}

	public static String post4String(String url, Map<String, String> params, String encoding)
			throws IOException {
		return new String(post(url, params, encoding), encoding);
	}

	public static String post4String(String url, Map<String, String> params) throws IOException {
		return post4String(url, params, DEFAULT_ENCODING);
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			// getInputStream throws an IOException for an error status such as 404; the outer
			// finally still disconnects.
			InputStream in = conn.getInputStream();
			try {
				return StreamTool.readDataFromStream(in);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
