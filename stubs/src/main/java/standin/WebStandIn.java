/*
 * Stand-in for the two web services that SimpleFreeze posts to, which can't be reached from here:
 * Spigot's resource API, which answers the latest version of a resource, and the stats service that
 * hooks.Metrics reports to. It is an http server on 127.0.0.1, reached as the JVM's proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), and answers by the request's path.
 *
 *   java -cp bukkit-stand-in-1.0.jar standin.WebStandIn PORT [RESOURCE=VERSION ...]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

public class WebStandIn {
	public static void main(String[] args) throws IOException {
		serve(Integer.parseInt(args[0]), System.out, Arrays.copyOfRange(args, 1, args.length));
	}

	/** Starts serving at the port (0 for any free one); versions are RESOURCE=VERSION. */
	public static HttpServer serve(int port, final PrintStream out, final String... versions) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String form = URLDecoder.decode(new String(readAll(exchange.getRequestBody()), "UTF-8").replace("&", " "), "UTF-8");
			String answer = "";
			int status = 200;
			if (path.equals("/api/general.php")) {
				// The latest version of the resource asked for; an empty body for one it doesn't know.
				for (String version : versions) {
					if ((" " + form + " ").contains(" resource=" + version.split("=")[0] + " ")) {
						answer = version.substring(version.indexOf('=') + 1);
					}
				}
			} else if (path.startsWith("/plugin/")) {
				out.println("stats for " + path.substring(8) + ": " + form);
				answer = "OK";
			} else {
				status = 404;
			}
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream response = exchange.getResponseBody()) {
				response.write(body);
			}
		});
		server.start();
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
