/*
 * Runs the update check and Metrics against WebStandIn, an in-process HTTP server that the JVM
 * uses as its http proxy through http.proxyPort. Everything the server receives is written to
 * posts. serve must run before a Console is built, so that the plug-in's requests already go to
 * it. After each test, http.proxyPort is pointed at port 1, so no later request reaches a stopped
 * server's port.
 */
package org.calbetor.simplefreeze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.WebStandIn;

/** The update check and Metrics, against the web stand-in reached as the JVM's http proxy. */
class WebServicesTest {
	@TempDir
	Path dir;
	private final ByteArrayOutputStream posts = new ByteArrayOutputStream();
	private HttpServer web;

	private void serve(String... versions) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back from the server's
		// address.
		web = WebStandIn.serve(0, new PrintStream(posts, true), versions);
		System.setProperty("http.proxyPort", String.valueOf(web.getAddress().getPort()));
	}

	@AfterEach
	void stopServing() {
		web.stop(0);
		// Runs even when a test fails, so the proxy setting never points at this test's server
		// afterwards.
		System.setProperty("http.proxyPort", "1");
	}

	@Test
	void anOpIsToldTheFirstWordOfTheLatestVersionOrNothing() throws Exception {
		serve("18044=2.4.2 beta");
		Console server = new Console(dir);
		// Only the first word of the served "2.4.2 beta" is shown to the op.
		assertTrue(server.run("join Alice op").contains("You are still running version 2.4.1, latest version: 2.4.2\n"));

		web.stop(0);
		// Nothing is served now, so the check fails and the op's line ends with an empty latest
		// version.
		serve();
		String out = server.run("join Bob op");
		assertTrue(out.contains("[SimpleFreeze] Failed to check for a update on spigot."), out);
		assertTrue(out.contains("You are still running version 2.4.1, latest version: \n"), out);
	}

	@Test
	void metricsPostsTheNameAndVersionUnlessOptedOut() throws Exception {
		serve();
		Files.createDirectories(dir.resolve("plugins/PluginMetrics"));
		// Written before the Console is built, so the constructor finds opt-out true and only adds
		// a guid to the file.
		Files.writeString(dir.resolve("plugins/PluginMetrics/config.yml"), "opt-out: true\n");
		Console server = new Console(dir);
		server.run("tick 1");
		server.stop();
		assertEquals("", posts.toString());

		Files.writeString(dir.resolve("plugins/PluginMetrics/config.yml"), "opt-out: false\n");
		// This second start reads opt-out false. Its first post runs on the first tick, and stop
		// waits for the task before posts is read.
		server.start();
		server.run("tick 1");
		server.stop();
		assertTrue(posts.toString().contains("plugin=SimpleFreeze version=2.4.1"), posts.toString());
	}
}
