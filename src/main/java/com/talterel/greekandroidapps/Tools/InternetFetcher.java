/*
 * Opens an HttpURLConnection through open, which quotes the address and sets timeouts, and read
 * collects the body as UTF-8. getData and uploadUserPic catch every exception, log it and return
 * the failure word, so callers never see an exception and must compare strings instead.
 */
package com.talterel.greekandroidapps.Tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Every call to the app's servers. An answer is the body as text; any failure gives the word
 * "internetexception", which the screens check for.
 */
public class InternetFetcher {
	/**
	 * In milliseconds: 20 seconds each for connecting and for reading.
	 */
	private static final int TIMEOUT = 20000;

	public String getData(String url, boolean encrypted) {
		try {
			return read(open(url));
		} catch (Exception e) {
			StaticTools.Log("InternetFetcher", url + ": " + e);
			return "internetexception";
		}
	}

	public String getFeatured(Context ctx) {
		return getData(SysLinks.getInst(ctx).getFeatured(), false);
	}

	/**
	 * Posts the picture's bytes; the server answers the picture's address, "isnotimage" or
	 * "error".
	 */
	public String uploadUserPic(Context ctx, String filepath) {
		try {
			HttpURLConnection conn = open(SysLinks.getInst(ctx).getUploadUserPic());
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			InputStream in = new FileInputStream(filepath);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			// Copies the file in 8 KB chunks; the loop ends when read returns -1 at end of file.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			// The request body must be closed before reading, since reading the response completes
			// the request.
			return read(conn);
		} catch (Exception e) {
			StaticTools.Log("InternetFetcher", "upload " + filepath + ": " + e);
			return "internetexception";
		}
	}

	private HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(quote(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Quotes what a device's HTTP stack quotes before sending: control characters, spaces, quotes,
	 * angle brackets and non-ASCII text (as UTF-8); "%" escapes stay. The links put names and search
	 * words in unquoted, and the JVM's HttpURLConnection would send them raw.
	 */
	static String quote(String url) {
		StringBuilder b = new StringBuilder();
		for (byte x : url.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed, so the mask turns, for example, the UTF-8 lead byte of é from
			// -61 into 0xC3.
			int c = x & 0xff;
			// Space and controls (up to 0x20), DEL and every non-ASCII byte are escaped, so "a b"
			// becomes "a%20b" and é becomes "%C3%A9"; "%" itself (0x25) passes through, so
			// existing escapes are kept.
			if (c <= ' ' || c >= 0x7f || "\"'<>".indexOf(c) >= 0) {
				b.append(String.format("%%%02X", c));
			} else {
				b.append((char) c);
			}
		}
		return b.toString();
	}

	private String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
