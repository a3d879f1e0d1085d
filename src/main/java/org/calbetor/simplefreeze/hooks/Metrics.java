/*
 * Sends anonymous usage figures on an asynchronous timer. The constructor must run first: it loads
 * the PluginMetrics config, and on the first run writes a guid and the opt-out key to it. start
 * then reads opt-out once and, unless it is true, schedules post. Each post sends one form-encoded
 * POST and discards the reply, so nothing is kept between runs except the config.
 */
package org.calbetor.simplefreeze.hooks;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.calbetor.simplefreeze.SFMain;

/**
 * Reports anonymous usage figures to a stats service every ten minutes: a random guid, the
 * plug-in's name and version, the server's version and the number of players online. Server owners
 * opt out with opt-out: true in plugins/PluginMetrics/config.yml.
 */
public class Metrics {
	private static final String REPORT_URL = "http://report.mcstats.org/plugin/";
	private final SFMain plugin;
	private final YamlConfiguration config;

	//loads the metrics config, creating it with a new guid if it has none
	public Metrics(SFMain plugin) throws IOException {
		this.plugin = plugin;
		// getParentFile of the data folder is plugins/, so the file sits outside this plug-in's
		// own folder, in plugins/PluginMetrics.
		File file = new File(plugin.getDataFolder().getParentFile(), "PluginMetrics/config.yml");
		config = YamlConfiguration.loadConfiguration(file);
		if (!config.isSet("guid")) {
			// Writes opt-out back with its current value, false when the key is absent, so that
			// the saved file shows the key.
			config.set("opt-out", config.getBoolean("opt-out"));
			config.set("guid", UUID.randomUUID().toString());
			config.save(file);
		}
	}

	//posts the figures at the next tick and then every ten minutes, unless opted out
	public void start() {
		if (config.getBoolean("opt-out")) {
			return;
		}
		// Delay 0 and period 20 × 60 × 10 = 12000 ticks, i.e. ten minutes at twenty ticks a
		// second. Runs off the main thread, so the network call does not stall the server.
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable() {
			@Override
			public void run() {
				try {
					post();
				}
				// A failed post is tried again at the next run.
				catch (IOException e) {
				}
			}
		}, 0L, 20L * 60 * 10);
	}

	private void post() throws IOException {
		// Each text value is URL-encoded so that spaces or & in a name or version cannot break the
		// form. The player count is a number and needs no encoding.
		String data = "guid=" + encode(config.getString("guid")) + "&plugin=" + encode(plugin.getName())
				+ "&version=" + encode(plugin.getCurrentVersion()) + "&server=" + encode(Bukkit.getVersion())
				+ "&players=" + Bukkit.getOnlinePlayers().size();
		// The plug-in's name is encoded again for the path, e.g. report.../plugin/SimpleFreeze.
		HttpURLConnection con = (HttpURLConnection) new URL(REPORT_URL + encode(plugin.getName()))
				.openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		con.getOutputStream().write(data.getBytes("UTF-8"));
		// Reading the response is what completes the exchange; the body is never read. A status of
		// 400 or above makes getInputStream throw an IOException, which start swallows.
		con.getInputStream().close();
	}

	private static String encode(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8");
	}
}
