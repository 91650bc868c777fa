/*
 * Boots one Tomcat for the whole class on a free port, then sends raw HTTP requests under
 * /redstar/ and parses each reply as a JSON object. With no handler for any language, every route
 * must fail with its own code. A missing language must also be refused.
 */
package com.evratra.tools.redstar.dp.facade.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller's rules over HTTP, through TomcatMain and Dispatcher, with no handler registered.
 */
public class DispatcherTest {

	private static String base;

	@BeforeClass
	public static void boot() throws Exception {
		// Port 0 lets the OS pick a free port. The socket closes at once so that Tomcat can bind
		// that port through the system property.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(TomcatMain.PORT_PROPERTY, String.valueOf(socket.getLocalPort()));
		}
		new TomcatMain().boot();
		base = "http://localhost:" + System.getProperty(TomcatMain.PORT_PROPERTY) + "/redstar/";
	}

	/**
	 * Sends the body even on GET. A reply that is not a JSON object makes the parse throw.
	 */
	private static JsonObject call(String method, String path, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		return new Gson().fromJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(), JsonObject.class);
	}

	@Test
	public void unservedLanguageAnswersEachRoutesCode() throws Exception {
		String cobol = "{\"language\":\"cobol\"}";
		// Each row holds a method, a path and the expected code. The seven routes own the codes
		// 1001 to 1007, one each.
		String[][] routes = { { "GET", "breakpoint?language=cobol", "1001" }, { "PUT", "breakpoint", "1002" },
				{ "DELETE", "breakpoint", "1003" }, { "PUT", "launch-debug", "1004" }, { "POST", "launch-debug", "1005" },
				{ "POST", "breakpoint/resume", "1006" }, { "POST", "debug-event/inspect", "1007" } };
		for (String[] route : routes) {
			JsonObject result = call(route[0], route[1], cobol);
			assertEquals(route[0] + " " + route[1], Integer.parseInt(route[2]), result.get("code").getAsInt());
			// Only the end of the message is fixed, so a prefix added per route does not break the
			// check.
			assertTrue(result.get("message").getAsString().endsWith("Can not support language:cobol"));
		}
	}

	@Test
	public void missingLanguageIsRefused() throws Exception {
		// Both an empty query value and a body without language must be refused. Only a code above
		// 1000 is required, not a particular route's code.
		for (JsonObject result : new JsonObject[] { call("GET", "breakpoint?language=", ""), call("PUT", "breakpoint", "{}") }) {
			assertTrue(result.get("code").getAsInt() > 1000);
			assertTrue(result.get("message").getAsString().endsWith("laguage parameter need to provide"));
		}
	}

}
