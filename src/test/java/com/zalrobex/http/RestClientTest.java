/*
 * Tests RestClient against a JDK HttpServer on loopback. The server records each request and
 * answers 401 for user_sessions, 404 for meals/404 and 200 with {"ok":true} otherwise. The tests
 * read the recorded lines from seen in request order. They cover form encoding, query handling,
 * the JSON POST and PUT helpers, DELETE's reason phrase, and the "Server connection error" result
 * when nothing listens.
 */
package com.zalrobex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galrano.zalrobex.android.RequestMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RestClient against a local listener that records each request as "METHOD uri|content-type|body"
 * and answers per path.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

	private HttpServer server;
	private String base;
	/**
	 * The handler runs on the server's thread while the test reads, so the list is synchronized.
	 */
	private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body = read(ex.getRequestBody());
				String path = ex.getRequestURI().getPath();
				// The raw path and query keep the percent-encoding exactly as sent; a request
				// without Content-Type is recorded as "null".
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath()
						+ (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
						+ "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|" + body);
				int code = 200;
				String reply = "{\"ok\":true}";
				if (path.startsWith("/api/v2/user_sessions")) {
					code = 401;
					reply = "{\"error\":\"bad password\"}";
					// Only the sign-in path gets a 401, with a WWW-Authenticate header alongside
					// the JSON error body.
					ex.getResponseHeaders().add("WWW-Authenticate", "Token");
				} else if (path.startsWith("/api/v2/meals/404")) {
					code = 404;
					reply = "{\"error\":\"gone\"}";
				}
				byte[] bytes = reply.getBytes("UTF-8");
				ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				// A fixed length is sent so the client gets the whole body without chunking.
				ex.sendResponseHeaders(code, bytes.length);
				OutputStream os = ex.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
		server.start();
		// base ends with a slash, so tests append paths such as "user_sessions".
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v2/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = is.read(b)) != -1)
			out.write(b, 0, n);
		return out.toString("UTF-8");
	}

	@Test
	public void formPostAndGetParametersArriveAndErrorBodiesAreKept() throws Exception {
		// Sign-in style form POST answered 401 with a JSON body.
		RestClient client = new RestClient(base + "user_sessions");
		client.addParam("username", "a b@x.org");
		client.addParam("user[password]", "p&q=1");
		client.execute(RequestMethod.POST);
		assertEquals(401, client.getResponseCode());
		// On a 401 the client keeps the error body as its response, rather than dropping it.
		assertEquals("{\"error\":\"bad password\"}", client.getResponse());
		assertEquals("POST /api/v2/user_sessions|application/x-www-form-urlencoded; charset=utf-8|"
				+ "username=a+b%40x.org&user%5Bpassword%5D=p%26q%3D1", seen.get(0));

		// GET on a URL that already has a query; the space of a raw timestamp is sanitised.
		client = new RestClient(base + "exercises?sync=true&modified_after_date=2013-05-01T08:30:00 00:00");
		client.addParam("authentication_token", "t0k");
		client.execute(RequestMethod.GET);
		assertEquals(200, client.getResponseCode());
		assertEquals("{\"ok\":true}", client.getResponse());
		assertEquals("GET /api/v2/exercises?sync=true&modified_after_date=2013-05-01T08:30:00%2000:00"
				+ "&authentication_token=t0k|null|", seen.get(1));

		// JSON POST and PUT.
		JSONObject body = new JSONObject().put("authentication_token", "t0k");
		// postDataToServer sends the JSON as the body and returns the reply body.
		assertEquals("{\"ok\":true}", new RestClient(base + "comments.json").postDataToServer(body));
		assertEquals("POST /api/v2/comments.json|application/json; charset=utf-8|" + body, seen.get(2));
		client = new RestClient(base + "meals/7.json");
		// updateDataToServer sends the same JSON with PUT and sets the response code.
		assertEquals("{\"ok\":true}", client.updateDataToServer(body));
		assertEquals(200, client.getResponseCode());
		assertEquals("PUT /api/v2/meals/7.json|application/json; charset=utf-8|" + body, seen.get(3));
	}

	@Test
	public void deleteAnswersReasonPhrase() {
		RestClient client = new RestClient(base + "meals/7.json?authentication_token=t0k");
		// deleteFromServer returns the reason phrase, not the body: "OK" for 200 and "Not Found"
		// for 404.
		assertEquals("OK", client.deleteFromServer());
		assertEquals(200, client.getResponseCode());
		assertEquals("DELETE /api/v2/meals/7.json?authentication_token=t0k|null|", seen.get(0));

		client = new RestClient(base + "meals/404.json?authentication_token=t0k");
		assertEquals("Not Found", client.deleteFromServer());
		assertEquals(404, client.getResponseCode());
	}

	@Test
	public void refusedConnectionGivesServerConnectionError() throws Exception {
		// Binding and closing a socket yields a port where nothing listens, so connecting is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		String url = "http://127.0.0.1:" + port + "/api/v2/";

		RestClient client = new RestClient(url + "users.json");
		client.addParam("authentication_token", "t0k");
		try {
			// execute rethrows the IOException but still sets the response text, and leaves the
			// code at 0.
			client.execute(RequestMethod.GET);
			fail("execute should throw when nothing answers");
		} catch (IOException expected) {
		}
		assertEquals("Server connection error", client.getResponse());
		assertEquals(0, client.getResponseCode());

		// The POST and DELETE helpers do not throw; they return the same message instead.
		assertEquals("Server connection error",
				new RestClient(url + "comments.json").postDataToServer(new JSONObject()));
		assertEquals("Server connection error",
				new RestClient(url + "user_sessions/t0k.json").deleteFromServer());
	}
}
