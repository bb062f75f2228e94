/*
 * Sends one HTTP request at a time and keeps its result in fields that the next request
 * overwrites. execute sends the added parameters as a form body or a query string;
 * postDataToServer and updateDataToServer send a JSON body; deleteFromServer reduces the status to
 * a short word. All of them go through send, which resets the result, writes any body, reads the
 * answer and maps network failures to the two message constants. Only execute passes the
 * IOException on; the other three log it and return the message.
 */
package com.zalrobex.http;

import com.galrano.zalrobex.android.RequestMethod;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One request to the server's JSON API over HttpURLConnection. The URL may already carry a
 * query string. After a request, getResponse() holds the body (also for error statuses) or, when
 * no answer came, TIMEOUT or CONNECTION_ERROR; getResponseCode() holds the status, 0 without an
 * answer.
 */
public class RestClient {

	/**
	 * getResponse returns exactly these texts when no answer came, so callers can compare against
	 * them.
	 */
	public static final String TIMEOUT = "Connection timeout.Please try after sometime.";
	public static final String CONNECTION_ERROR = "Server connection error";

	/**
	 * Milliseconds: 30 s to connect and 60 s to wait for data.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	private final String url;
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	private String response = "";
	private int responseCode = 0;
	private String responseMessage = "";

	/**
	 * Spaces in the URL (for example in an unencoded date of the query) are sent as %20. A null
	 * URL (server address not set) fails as a connection error when the request is made.
	 */
	public RestClient(String url) {
		this.url = url == null ? null : url.replace(" ", "%20");
	}

	/**
	 * A parameter for execute: the query string for GET, the form body for POST. Kept in order.
	 */
	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	/**
	 * Sends the parameters with RequestMethod.GET or RequestMethod.POST. When no answer comes,
	 * the response is set to TIMEOUT or CONNECTION_ERROR and the IOException is thrown on.
	 */
	public void execute(int method) throws Exception {
		// The same encoded text is used as the POST body or the GET query.
		String query = encodedParams();
		if (method == RequestMethod.POST) {
			send("POST", url, "application/x-www-form-urlencoded; charset=utf-8", query);
		} else {
			String target = url;
			if (query.length() > 0)
				target = url + (url.contains("?") ? "&" : "?") + query;
			send("GET", target, null, null);
		}
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * POSTs body as JSON. Returns the response text (the body, TIMEOUT or CONNECTION_ERROR).
	 */
	public String postDataToServer(JSONObject body) {
		sendJson("POST", body);
		return response;
	}

	/**
	 * PUTs body as JSON to the record's URL. Returns the response text as postDataToServer.
	 */
	public String updateDataToServer(JSONObject body) {
		sendJson("PUT", body);
		return response;
	}

	/**
	 * Sends DELETE to the URL (sessions, meals, exercises). Returns "OK" for 200, "Not Found"
	 * for 404, the status line's reason phrase for any other status, or TIMEOUT or
	 * CONNECTION_ERROR when no answer came.
	 */
	public String deleteFromServer() {
		try {
			send("DELETE", url, null, null);
			if (responseCode == HttpURLConnection.HTTP_OK)
				response = "OK";
			else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND)
				response = "Not Found";
			else
				response = responseMessage;
		} catch (IOException e) {
			// response already holds TIMEOUT or CONNECTION_ERROR from send, and that is what is
			// returned.
			e.printStackTrace();
		}
		return response;
	}

	private void sendJson(String method, JSONObject body) {
		try {
			send(method, url, "application/json; charset=utf-8", body.toString());
		} catch (IOException e) {
			// Only logged; response keeps the message that send stored.
			e.printStackTrace();
		}
	}

	private String encodedParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			if (sb.length() > 0)
				sb.append('&');
			// Names and values are form-encoded, so a space becomes + and & becomes %26.
			sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * Runs one request and stores its status and body. Without an answer it stores code 0 and
	 * TIMEOUT or CONNECTION_ERROR, then throws the IOException on. The body is not sent in
	 * streaming mode, so a 401 answer keeps its body.
	 */
	private void send(String method, String target, String contentType, String body)
			throws IOException {
		// Reset first so that a failed request never shows the previous request's result.
		response = "";
		responseCode = 0;
		responseMessage = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				try {
					os.write(bytes);
				} finally {
					os.close();
				}
			}
			int code = conn.getResponseCode();
			// For a status of 400 or more, getInputStream would throw, so the error stream is read
			// instead; it may be null, which gives an empty body.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = is == null ? "" : readAll(is);
			// Stored only after the body has been read; a failure while reading goes to the catch
			// and leaves the code at 0.
			responseCode = code;
			responseMessage = conn.getResponseMessage() == null ? "" : conn.getResponseMessage();
			response = text;
		} catch (SocketTimeoutException e) {
			responseCode = 0;
			response = TIMEOUT;
			throw e;
		} catch (IOException e) {
			responseCode = 0;
			response = CONNECTION_ERROR;
			throw e;
		} finally {
			// Runs on every path, so no connection is left open.
			if (conn != null)
				conn.disconnect();
		}
	}

	private static String readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoded as UTF-8 whatever charset the server names.
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
