/*
 * Form-encodes the params as UTF-8 pairs joined by '&' and sends them as the request body with the
 * given headers. Connect and read timeouts are fixed at 15 seconds. A 2xx answer is returned as
 * UTF-8 text; any other status throws IOException, and the connection is disconnected in every
 * case.
 */
package com.pelrovan.util;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends the requests of the web service and returns their answers.
 */
public class ClickHandler {

	public String request(HttpMethod method, String url, List<Pair<String, String>> headers,
			List<Pair<String, String>> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Pair<String, String> param : params) {
			if (body.length() > 0)
				body.append('&');
			// A null value is sent empty: ("a", null) and ("b", "x y") give "a=&b=x+y".
			body.append(URLEncoder.encode(param.first, "UTF-8")).append('=')
					.append(URLEncoder.encode(param.second == null ? "" : param.second, "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod(method.name());
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			for (Pair<String, String> header : headers)
				con.setRequestProperty(header.first, header.second);
			// Set after the caller's headers, so this Content-Type replaces any given there.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = con.getResponseCode();
			// E.g. 304 or 500 throws with the status and URL in the message.
			if (status < 200 || status > 299)
				throw new IOException("HTTP " + status + " from " + url);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1)
				answer.write(buffer, 0, count);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
