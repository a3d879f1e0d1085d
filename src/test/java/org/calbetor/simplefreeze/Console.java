package org.calbetor.simplefreeze;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;

/** The stand-in server in a folder of the test's, with the built jar in its plugins/. */
class Console {
	private final Path dir;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private Server server;
	private int read;

	Console(Path dir) throws IOException {
		this.dir = dir;
		Files.createDirectories(dir.resolve("plugins"));
		// The build must set plugin.jar; when it is missing, Paths.get receives null and throws.
		Files.copy(Paths.get(System.getProperty("plugin.jar")), dir.resolve("plugins/SimpleFreeze.jar"),
				StandardCopyOption.REPLACE_EXISTING);
		start();
	}

	/** Starts the server, which enables the plug-in; returns what it printed. */
	String start() {
		// Autoflush makes each println reach the buffer at once. Constructing a Server also makes
		// it the one that Bukkit's static calls use.
		server = new Server(dir.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
		server.enable();
		return output();
	}

	/** Runs the console lines; returns what they printed. */
	String run(String... lines) {
		for (String line : lines) {
			server.line(line);
		}
		return output();
	}

	void stop() throws InterruptedException {
		server.stop();
	}

	Path file(String name) {
		return dir.resolve("plugins/SimpleFreeze/" + name);
	}

	/** Changes a line of config.yml; /sf reload reads it again. */
	void edit(String line, String newLine) throws IOException {
		// Replaces every occurrence of the text. Text that is not found leaves the file unchanged
		// without any error.
		Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace(line, newLine));
	}

	private String output() {
		String all = printed.toString(StandardCharsets.UTF_8);
		// If read was 120 and the buffer now holds 150 characters, the last 30 are returned and
		// read becomes 150. Text printed during stop is therefore returned by the next call.
		String added = all.substring(read);
		read = all.length();
		return added;
	}
}
