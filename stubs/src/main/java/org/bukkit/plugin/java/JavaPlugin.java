/*
 * Stand-in for Bukkit's JavaPlugin: what a plug-in's main class gets from the server. Its
 * config.yml is read from its data folder, with the jar's config.yml as defaults.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private String name;
	private File dataFolder;
	private URLClassLoader jar;
	private YamlConfiguration config;
	private final Logger logger = Logger.getAnonymousLogger();

	/** Called by the server once it has made the plug-in, before it enables it. */
	public final void init(final String name, File dataFolder, URLClassLoader jar) {
		this.name = name;
		this.dataFolder = dataFolder;
		this.jar = jar;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				Bukkit.getServer().print("[" + name + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return logger;
	}

	public Command getCommand(String name) {
		// Gives any command the server has; Bukkit's gives null for one another plug-in owns.
		return Bukkit.getServer().getCommand(name);
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		YamlConfiguration defaults = new YamlConfiguration();
		try (InputStream in = jar.findResource("config.yml").openStream()) {
			defaults.load(in);
		} catch (IOException e) {
			Bukkit.getServer().printError(e);
		}
		config.setDefaults(defaults);
	}

	/** Writes the jar's config.yml into the data folder, unless a file is there already. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			dataFolder.mkdirs();
			try (InputStream in = jar.findResource("config.yml").openStream()) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				Bukkit.getServer().printError(e);
			}
		}
	}
}
