/*
 * start() compiles and runs the demo program in its own JVM. It then launches Eclipse through
 * start.sh, passing the HTTP port, workspace, extra bundles and JVM options as environment
 * variables, and waits until the project is imported and the API answers. The jobs share the
 * process list, the event queue that job2's watch stream fills, and the state of the demo's
 * suspended threads. nextHit takes one queued event per breakpoint hit. stop() kills both process
 * trees.
 */
package com.evratra.tools.redstar.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Every job through the plug-in inside the Eclipse that start.sh launches, against the test data's
 * demo program running in its own JVM with JDWP on loopback. The tests run in name order: each job
 * goes on from the state that the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	private static final String LAUNCH = "demo-remote";
	/**
	 * Lines of the demo's Main.java: 13 builds message in tick and 14 prints it. A thread
	 * suspended on 13 therefore sees i but not message.
	 */
	private static final int TICK_LINE = 13;
	private static final int PRINT_LINE = 14;

	/**
	 * Index 0 is the demo JVM and index 1 is the bash process running start.sh. start and job7
	 * rely on that order.
	 */
	private static final List<Process> processes = new ArrayList<>();
	/**
	 * Filled by the watch thread from job2, one JSON object per line of the stream. nextHit and
	 * job7 each take one event.
	 */
	private static final BlockingQueue<JsonObject> events = new LinkedBlockingQueue<>();
	private static String base;
	private static int jdwpPort;

	@BeforeClass
	public static void start() throws Exception {
		File target = new File("target").getAbsoluteFile();
		File demo = new File(target, "test-classes/demo");
		File classes = new File(target, "demo-classes");
		// -g keeps the local variable tables, which evaluating i in the suspended frame needs. 0
		// is the compiler's success status.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", classes.getPath(), demo + "/src/demo/Main.java"));
		jdwpPort = freePort();
		// suspend=n lets the demo loop run before anyone attaches. Its output goes to demo.log,
		// but its stdin stays a pipe that job7 writes to.
		processes.add(new ProcessBuilder("java", "-agentlib:jdwp=transport=dt_socket,server=y,suspend=n,address=127.0.0.1:" + jdwpPort,
				"-cp", classes.getPath(), "demo.Main").redirectOutput(new File(target, "demo.log")).redirectErrorStream(true).start());

		int httpPort = freePort();
		base = "http://localhost:" + httpPort + "/redstar/";
		File log = new File(target, "ide.log");
		ProcessBuilder ide = new ProcessBuilder("bash", "start.sh").redirectOutput(log).redirectErrorStream(true);
		// These settings are handed to start.sh as environment variables. The JAVA_OPTS value
		// names the folder that ImportProjectStartup imports.
		ide.environment().put("REDSTAR_PORT", String.valueOf(httpPort));
		ide.environment().put("WORKSPACE", Files.createTempDirectory("redstar-workspace").toString());
		ide.environment().put("EXTRA_BUNDLES", new File(target, "test-classes").getPath() + "/");
		ide.environment().put("JAVA_OPTS", "-Dredstar.test.project=" + demo);
		processes.add(ide.start());
		// Eclipse gets up to 180 seconds to import the project and answer.
		long deadline = System.currentTimeMillis() + 180_000;
		// Ready means the log holds the marker that ImportProjectStartup prints, and the HTTP API
		// answers code 0 for java.
		while (!(log.exists() && Files.readString(log.toPath()).contains(ImportProjectStartup.IMPORTED) && answers())) {
			// Fails early if the deadline passes or the start.sh process has exited.
			assertTrue("Eclipse did not start, see " + log, System.currentTimeMillis() < deadline && processes.get(1).isAlive());
			Thread.sleep(500);
		}
	}

	@AfterClass
	public static void stop() {
		for (Process process : processes) {
			// Descendants are destroyed first, since processes started by bash, such as the
			// Eclipse JVM, could outlive it.
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Any failure, such as a refused connection while Eclipse is still starting, counts as not
	 * answering.
	 */
	private static boolean answers() {
		try {
			return call("GET", "breakpoint?language=java", "").get("code").getAsInt() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	private static JsonObject call(String method, String path, String body) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(base + path)).method(method, HttpRequest.BodyPublishers.ofString(body)).build();
		return new Gson().fromJson(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(), JsonObject.class);
	}

	/**
	 * Asserts code 0 and uses the whole reply as the failure message.
	 */
	private static JsonObject succeeds(String method, String path, String body) throws Exception {
		JsonObject result = call(method, path, body);
		assertEquals(result.toString(), 0, result.get("code").getAsInt());
		return result;
	}

	/**
	 * A null condition is written as JSON null rather than as a string. charStart and charEnd are
	 * both -1.
	 */
	private static String breakpoint(int line, String condition) {
		return "{\"language\":\"java\",\"projectName\":\"demo\",\"filePath\":\"/src/demo/Main.java\",\"typeName\":\"demo.Main\",\"lineNumber\":" + line
				+ ",\"charStart\":-1,\"charEnd\":-1,\"condition\":" + (condition == null ? "null" : "\"" + condition + "\"") + "}";
	}

	/**
	 * Targets the main thread of the demo-remote launch. Resume requests pass an empty expression.
	 */
	private static String threadRequest(String expression) {
		return "{\"language\":\"java\",\"launchName\":\"" + LAUNCH + "\",\"threadName\":\"main\",\"projectName\":\"demo\",\"expression\":\"" + expression + "\"}";
	}

	/**
	 * Waits up to 60 seconds for the next event. It checks that the event is a hit on main whose
	 * first breakpoint, and whose top frame (tick in Main.java), are on the given line.
	 */
	private static JsonObject nextHit(int line) throws Exception {
		JsonObject event = events.poll(60, TimeUnit.SECONDS);
		assertNotNull("no breakpoint hit", event);
		assertEquals(LAUNCH, event.get("launchName").getAsString());
		assertEquals("main", event.get("threadName").getAsString());
		assertEquals(line, event.getAsJsonArray("hitBreakpoints").get(0).getAsJsonObject().get("lineNumber").getAsInt());
		JsonObject top = event.getAsJsonArray("rsstackFrameList").get(0).getAsJsonObject();
		assertEquals("tick", top.get("methodName").getAsString());
		assertEquals("Main.java", top.get("sourceName").getAsString());
		assertEquals(line, top.get("lineNumber").getAsInt());
		return event;
	}

	@Test
	public void job1AddRemoteDebugConfiguration() throws Exception {
		succeeds("PUT", "launch-debug", "{\"language\":\"java\",\"name\":\"" + LAUNCH + "\",\"hostname\":\"localhost\",\"port\":" + jdwpPort
				+ ",\"projectName\":\"demo\",\"allowTerminal\":true,\"vmConnector\":\"org.eclipse.jdt.launching.socketAttachConnector\"}");
	}

	@Test
	public void job2WatchAndStartIt() throws Exception {
		// Reads the watch stream line by line for the rest of the run. Each line is one event
		// object.
		Thread watcher = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(base + "debug-event/watch?language=java").openStream(), "UTF-8"))) {
				for (String line; (line = reader.readLine()) != null;) {
					events.add(new Gson().fromJson(line, JsonObject.class));
				}
			} catch (Exception e) {
				// the IDE stopped
			}
		});
		// Daemon, so the open stream does not keep the test JVM alive.
		watcher.setDaemon(true);
		watcher.start();
		succeeds("POST", "launch-debug", "{\"language\":\"java\",\"name\":\"" + LAUNCH + "\"}");
	}

	@Test
	public void job3AddConditionalBreakpoint() throws Exception {
		// The condition i >= 3 skips the hits for i = 0, 1 and 2, so the suspended i is at least
		// 3.
		succeeds("PUT", "breakpoint", breakpoint(TICK_LINE, "i >= 3"));
	}

	@Test
	public void job4ListBreakpoints() throws Exception {
		JsonArray list = succeeds("GET", "breakpoint?language=java", "").getAsJsonArray("data");
		// Exactly one breakpoint is listed: the workspace's exception breakpoint from
		// ImportProjectStartup is not in the list.
		assertEquals(1, list.size());
		JsonObject listed = list.get(0).getAsJsonObject();
		assertEquals(TICK_LINE, listed.get("lineNumber").getAsInt());
		assertEquals("i >= 3", listed.get("condition").getAsString());
		assertEquals("/src/demo/Main.java", listed.get("filePath").getAsString());
	}

	@Test
	public void job5WatchBreakpointHit() throws Exception {
		nextHit(TICK_LINE);
	}

	@Test
	public void job6InspectInSuspendedThread() throws Exception {
		String value = succeeds("POST", "debug-event/inspect", threadRequest("i * 10")).get("data").getAsString();
		// i is at least 3 at the hit, so i * 10 is at least 30.
		assertTrue(value, Integer.parseInt(value) >= 30);
		// the local message is not yet in scope on the breakpoint's line
		JsonObject notCompiling = call("POST", "debug-event/inspect", threadRequest("message"));
		// A failed evaluation answers 1007, the inspect route's code, with a message that mentions
		// message.
		assertEquals(1007, notCompiling.get("code").getAsInt());
		assertTrue(notCompiling.get("message").getAsString(), notCompiling.get("message").getAsString().contains("message"));
	}

	@Test
	public void job7ResumeToNextHit() throws Exception {
		succeeds("PUT", "breakpoint", breakpoint(PRINT_LINE, null));
		// the demo's thread "stop" stops at the workspace's exception breakpoint, beside main
		processes.get(0).getOutputStream().write('\n');
		processes.get(0).getOutputStream().flush();
		// Consumes the exception hit, so that nextHit sees main's next event.
		assertNotNull("no exception breakpoint hit", events.poll(60, TimeUnit.SECONDS));
		String request = threadRequest("");
		// Drops the closing brace of the thread request to append a breakpoint field, then resumes
		// main.
		succeeds("POST", "breakpoint/resume", request.substring(0, request.length() - 1) + ",\"breakpoint\":" + breakpoint(TICK_LINE, "i >= 3") + "}");
		nextHit(PRINT_LINE);
	}

	@Test
	public void job8RemoveBreakpoints() throws Exception {
		// Each listed breakpoint goes back unchanged as the DELETE body.
		for (JsonElement listed : succeeds("GET", "breakpoint?language=java", "").getAsJsonArray("data")) {
			succeeds("DELETE", "breakpoint", listed.toString());
		}
		assertEquals(0, succeeds("GET", "breakpoint?language=java", "").getAsJsonArray("data").size());
		succeeds("POST", "breakpoint/resume", threadRequest(""));
	}

	@Test
	public void job9ErrorsAnswerFailingResults() throws Exception {
		assertTrue(call("GET", "breakpoint?language=", "").get("message").getAsString().endsWith("laguage parameter need to provide"));
		String noSuspendedThread = threadRequest("i");
		// main is now running, so resume fails with 1006 and inspect fails with 1007.
		assertEquals(1006, call("POST", "breakpoint/resume", noSuspendedThread).get("code").getAsInt());
		assertEquals(1007, call("POST", "debug-event/inspect", noSuspendedThread).get("code").getAsInt());
	}

}
