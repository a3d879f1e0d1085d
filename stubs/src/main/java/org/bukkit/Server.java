/*
 * Stand-in for a Bukkit server, the host program; not a Minecraft server. Started in a folder, it
 * loads each jar in plugins/ as a server does (plugin.yml's main, name, commands and permissions),
 * gives it the data folder plugins/NAME/ and enables it. Then each typed line is something a
 * player or the console does, followed by one server tick, and what players would see and what
 * happens to them is printed. One flat world, "world"; players appear at 0.5, 64, 0.5.
 *
 *   join NAME [op] | quit NAME | perm NAME NODE | tick N | stop
 *   NAME: /COMMAND ARGS | NAME: TEXT          a player's command or chat
 *   move NAME X Y Z [YAW PITCH] | pearl NAME X Y Z | hit ATTACKER VICTIM | fall NAME | burn NAME
 *   click NAME | drop NAME | interact NAME block|air | wear NAME MATERIAL
 *   anything else                              a console command
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File folder;
	private final PrintStream out;
	private final World world = new World("world");
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final List<Player> online = new ArrayList<Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Set<String> defaultFalse = new HashSet<String>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.line(line)) {
		}
		server.stop();
	}

	/** Loads and enables each jar in plugins/. */
	@SuppressWarnings("unchecked")
	public void enable() {
		File[] jars = new File(folder, "plugins").listFiles();
		// Each jar is enabled as soon as it is loaded, in listFiles order. A Bukkit server first
		// calls onLoad on every plug-in, then enables them in dependency order.
		for (File jar : jars == null ? new File[0] : jars) {
			if (!jar.getName().endsWith(".jar")) {
				continue;
			}
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
				Map<String, Object> description;
				try (InputStream in = loader.findResource("plugin.yml").openStream()) {
					description = new Yaml().load(in);
				}
				Map<String, Object> none = new HashMap<String, Object>();
				for (Object name : ((Map<String, Object>) description.getOrDefault("commands", none)).keySet()) {
					commands.put((String) name, new Command((String) name));
				}
				for (Map.Entry<String, Object> permission : ((Map<String, Object>) description.getOrDefault("permissions", none)).entrySet()) {
					if (Boolean.FALSE.equals(((Map<String, Object>) permission.getValue()).get("default"))) {
						defaultFalse.add(permission.getKey());
					}
				}
				String name = (String) description.get("name");
				JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
				plugin.init(name, new File(folder, "plugins/" + name), loader);
				plugins.add(plugin);
				plugin.onEnable();
			} catch (Exception e) {
				printError(e);
			}
		}
	}

	/** Runs one typed line, then one tick; false for stop. */
	public boolean line(String line) {
		String[] words = line.trim().split(" +");
		try {
			switch (words[0]) {
			case "stop":
				return false;
			case "tick":
				for (int i = 0; i < Integer.parseInt(words[1]); i++) {
					scheduler.tick();
				}
				break;
			case "join":
				Player joining = players.get(words[1].toLowerCase());
				if (joining == null) {
					joining = new Player(words[1], new Location(world, 0.5, 64, 0.5, 0, 0));
					players.put(words[1].toLowerCase(), joining);
				}
				joining.setOp(words.length > 2 && words[2].equals("op"));
				online.add(joining);
				print(joining.getName() + " joined");
				pluginManager.callEvent(new PlayerJoinEvent(joining));
				break;
			case "quit":
				pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
				online.remove(player(words[1]));
				print(words[1] + " left");
				break;
			case "perm":
				player(words[1]).grant(words[2]);
				break;
			case "move":
			case "pearl":
				Player p = player(words[1]);
				Location from = p.getLocation();
				Location to = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
						Double.parseDouble(words[4]), from.getYaw(), from.getPitch());
				if (words.length > 6) {
					to.setYaw(Float.parseFloat(words[5]));
					to.setPitch(Float.parseFloat(words[6]));
				}
				PlayerMoveEvent move = words[0].equals("move") ? new PlayerMoveEvent(p, from, to)
						: new PlayerTeleportEvent(p, from, to, PlayerTeleportEvent.TeleportCause.ENDER_PEARL);
				if (!cancelled(pluginManager.callEvent(move))) {
					p.moveTo(move.getTo());
				}
				break;
			case "hit":
				act(new EntityDamageByEntityEvent(player(words[1]), player(words[2])), words[2] + " is hurt by " + words[1]);
				break;
			case "fall":
				act(new EntityDamageEvent(player(words[1])), words[1] + " is hurt by the fall");
				break;
			case "burn":
				act(new EntityCombustEvent(player(words[1])), words[1] + " is on fire");
				break;
			case "click":
				act(new InventoryClickEvent(player(words[1])), words[1] + " moves an item in the inventory");
				break;
			case "drop":
				act(new PlayerDropItemEvent(player(words[1])), words[1] + " drops an item");
				break;
			case "interact":
				boolean block = words[2].equals("block");
				act(new PlayerInteractEvent(player(words[1]), block ? Action.LEFT_CLICK_BLOCK : Action.LEFT_CLICK_AIR),
						words[1] + " clicks " + (block ? "a block" : "into the air"));
				break;
			case "wear":
				player(words[1]).getEquipment().setHelmet(new ItemStack(Material.valueOf(words[2])));
				break;
			default:
				if (!words[0].endsWith(":")) {
					dispatchCommand(console, line.trim().replaceFirst("^/", ""));
					break;
				}
				Player sender = player(words[0].substring(0, words[0].length() - 1));
				String text = line.substring(line.indexOf(':') + 1).trim();
				if (!text.startsWith("/")) {
					// The chat event is fired here on the thread that runs this line. Bukkit fires
					// AsyncPlayerChatEvent for a player's chat off the main thread.
					act(new AsyncPlayerChatEvent(sender), "<" + sender.getName() + "> " + text);
				} else if (!cancelled(pluginManager.callEvent(new PlayerCommandPreprocessEvent(sender, text)))
						&& !dispatchCommand(sender, text.substring(1))) {
					sender.sendMessage("Unknown command. Type \"/help\" for help.");
				}
			}
		} catch (RuntimeException e) {
			printError(e);
		}
		// Time moves only with typed lines: each line, and each step of "tick N", is one scheduler
		// tick. A Bukkit server ticks by itself, about twenty times a second.
		scheduler.tick();
		return true;
	}

	/** Disables the plug-ins and waits for their asynchronous tasks. */
	public void stop() throws InterruptedException {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		scheduler.shutdown();
	}

	private Player player(String name) {
		for (Player p : online) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		throw new IllegalArgumentException(name + " is not online");
	}

	private void act(Event event, String done) {
		if (!cancelled(pluginManager.callEvent(event))) {
			print(done);
		}
	}

	private boolean cancelled(Event event) {
		if (event.isCancelled()) {
			print(event.getClass().getSimpleName() + " cancelled");
		}
		return event.isCancelled();
	}

	public synchronized void print(String text) {
		out.println(text);
	}

	public synchronized void printError(Throwable error) {
		error.printStackTrace(out);
	}

	public boolean isDefaultFalse(String node) {
		return defaultFalse.contains(node);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public Player getPlayer(UUID uuid) {
		for (Player p : online) {
			if (p.getUniqueId().equals(uuid)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Matches the whole name, ignoring case. Bukkit's getPlayer(String) also accepts a unique name
	 * prefix, so "/freeze Bo" would find Bob there but gives null here.
	 */
	public Player getPlayer(String name) {
		try {
			return player(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<Player>(online);
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/**
	 * A fixed text; a Bukkit server reports its own build and game version here.
	 */
	public String getVersion() {
		return "stand-in (Bukkit 1.8 API)";
	}

	/** Runs a plug-in's command; one that no plug-in registered is printed as run, if the console ran it. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null) {
			if (sender == console) {
				print("CONSOLE runs /" + commandLine);
			}
			return false;
		}
		try {
			// The executor's boolean is ignored. In Bukkit, a false return sends the command's
			// usage message from plugin.yml.
			command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			// The error is printed and the caller still gets true. Bukkit wraps it in a
			// CommandException thrown to the caller.
			printError(e);
		}
		return true;
	}
}
