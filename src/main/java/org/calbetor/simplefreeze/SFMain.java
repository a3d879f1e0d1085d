/*
 * Runs a server plugin that freezes players and keeps the frozen set in two places: the static
 * frozenList and playerdata.txt. Each line of that file holds a task id, a UUID and the x, y, z,
 * yaw and pitch where the player stood before being frozen. onEnable loads the config, registers
 * commands and rebuilds frozenList from the file. The freeze methods may move the player, put a
 * configured block on their head, start a repeating particle task and append the player's line.
 * unfreeze and unFreezeAll read that line back to teleport the player and cancel the task by its
 * saved id, then drop the record. Every message passes through placeholders, which fills tokens
 * from the shared static fields.
 */
package org.calbetor.simplefreeze;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.calbetor.simplefreeze.hooks.Metrics;

/**
 * Extends JavaPlugin so the server calls onEnable and onDisable; nearly all logic is static and
 * reaches the config through the plugin field.
 */
public class SFMain extends JavaPlugin {
	/**
	 * Fixed version text handed out by getCurrentVersion.
	 */
	private final String version = "2.4.1";
	/**
	 * Set at the very start of onEnable; the static freeze, unfreeze and helper methods read
	 * config and schedule tasks through it, so onEnable must have run before any of them is
	 * called.
	 */
	private static SFMain plugin;
	private Listener listener;
	/**
	 * Read from the prefix config key in onEnable and put in place of {PREFIX} by placeholders.
	 */
	public static String prefix;
	/**
	 * Put in place of {SQUARE} by placeholders.
	 */
	private static String sq = "\u2B1B";

	/**
	 * Shared values that placeholders puts in for {FREEZER}, {PLAYER} and {LOCATION}; they start
	 * empty, so those tokens vanish from messages until something assigns them, and freezeAll
	 * assigns frozen for each player it freezes.
	 */
	public static String freezer = "", frozen = "", location = "";
	/**
	 * Reset to null by freezeAll(sender) and by unFreezeAll.
	 */
	public static Location freezeAllLocation = null;
	/**
	 * Set to true by both freezeAll overloads and back to false by unFreezeAll.
	 */
	public static boolean freezeAll = false;
	/**
	 * UUIDs of frozen players, rebuilt from playerdata.txt at startup and read by isFrozen; freeze
	 * adds, unfreeze removes one entry, unFreezeAll clears it.
	 */
	public static ArrayList<UUID> frozenList = new ArrayList<UUID>();
	/**
	 * Record file in the plugin data folder; fields on a line are joined by a comma and a space,
	 * which is what the ",\\s+" splits expect when reading.
	 */
	public static File playersInfo;
	/**
	 * Fetched when the class loads, so the server must already exist then; all repeating particle
	 * tasks are scheduled and cancelled through it.
	 */
	public static BukkitScheduler frozenParticles = Bukkit.getServer().getScheduler();

	public static SFMain getPlugin() {
		return plugin;
	}

	@Override
	public void onEnable() {

		// Assigned first so the static methods and the prefix lookup below can reach the config.
		plugin = this;
		listener = new SFListener();
		Bukkit.getPluginManager().registerEvents(listener, this);
		// copyDefaults lets keys missing from the saved config fall back to the bundled defaults;
		// saveDefaultConfig writes the bundled file only when none exists yet.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		SFCommands sfCommands = new SFCommands();
		getCommand("sf").setExecutor(sfCommands);
		getCommand("freeze").setExecutor(sfCommands);
		getCommand("frozen").setExecutor(sfCommands);
		getCommand("freezeall").setExecutor(sfCommands);
		prefix = plugin.getConfig().getString("prefix");
		// A missing file is created empty; an existing one is read line by line so players frozen
		// before a restart are back in frozenList.
		playersInfo = new File(plugin.getDataFolder(), "playerdata.txt");
		if (!playersInfo.exists()) {
			try {
				playersInfo.createNewFile();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		//sets up frozen list if the file has frozen players
		} else {
			try {
				Scanner scan = new Scanner(playersInfo);
				while(scan.hasNextLine()) {
					String text = scan.nextLine();
					// Splits on a comma followed by whitespace and takes index 1 as the UUID, so a
					// line starting "0, " then the UUID then the coordinates yields the UUID. Each
					// line needs at least two fields with a valid UUID second, since only
					// FileNotFoundException is caught here.
					String[] fileInfo = text.split(",\\s+");
					UUID p = UUID.fromString(fileInfo[1]);
					frozenList.add(p);
				}
				scan.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Re-reads config.yml from disk after the defaults were saved.
		reloadConfig();

		// getLatestVersion returns "" on any failure, so startup goes on when the check cannot
		// complete.
		String latestVer = getLatestVersion();
		if (!latestVer.equals("")) {
			if (!latestVer.equals("")) {
			}
		}

		// An IOException from the metrics setup is swallowed so enabling still finishes and logs
		// the start message.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		}
		catch (IOException e) {
		}

		getLogger().info("Simple Freeze has now started.");
	}

	@Override
	public void onDisable() {
		getLogger().info("Simple Freeze has now stopped.");
	}


	//freeze player methods
	//freeze method with sender not at the location
	public static void freeze(CommandSender sender, UUID uuid) throws IOException {
		// Freezes one online player where they stand, or on the top block of their column when
		// teleport-up is on; p is used without a null check, so the UUID must belong to an online
		// player. The particle task id is obtained before the file line is written, because that
		// line stores the id for unfreeze to cancel later.
		Player p = Bukkit.getPlayer(uuid);
		//checks if player has sf.exempt and exits if so
		if (p.hasPermission("sf.exempt")) {
			return;
		}
		//sets up distance between sender and player
		boolean isPlayer = false;
		double xDif = 0, zDif = 0;
		if (sender instanceof Player) {
			isPlayer = true;
			Player senderPlayer = (Player) sender;
			// The distance is the sum of the x and z gaps, not a straight line: a sender at (0, 0)
			// and a target at (30, 40) give 70, and height is ignored.
			xDif = Math.abs(senderPlayer.getLocation().getX() - Bukkit.getPlayer(uuid).getLocation().getX());
			zDif = Math.abs(senderPlayer.getLocation().getZ() - Bukkit.getPlayer(uuid).getLocation().getZ());
		}
		if (plugin.getConfig().getDouble("freeze-radius") <= 0) {
			isPlayer = false;
		}
		if (!isPlayer || sender.hasPermission("sf.exempt.distance")) {
			//continue on
		} else {
			// The freeze stops once the summed gap reaches the radius, but the fail lines are sent
			// only when it exceeds it. With freeze-radius 70, a gap of exactly 70 returns silently
			// while a gap of 75 sends freeze-distance-fail first. Senders with sf.exempt.distance
			// skip this whole check.
			if ((xDif + zDif) >= plugin.getConfig().getDouble("freeze-radius")) {
				if ((xDif + zDif) > plugin.getConfig().getDouble("freeze-radius")) {
					for (String msg : plugin.getConfig().getStringList("freeze-distance-fail")) {
						// Blank config lines are skipped, so an empty list entry sends nothing;
						// every message loop in this class applies the same filter.
						if (!msg.trim().equals("")) {
							sender.sendMessage(placeholders(msg));
						}
					}
				}
				return;
			}
		}
		//sets the old location of the player
		Location oldLocation = p.getLocation();

		//freezes the player by teleporting them up
		if (plugin.getConfig().getBoolean("teleport-up")) {
			// getHighestBlockYAt gives the y of the top block in that column; only y is changed on
			// the clone, so x, z, yaw and pitch are kept.
			World pWorld = p.getWorld();
			Location pLocation = p.getLocation();
			double yCord = pWorld.getHighestBlockYAt(p.getLocation());

			Location newPLocation = pLocation.clone();
			newPLocation.setY(yCord);

			if (pLocation != newPLocation) {
				p.teleport(newPLocation);
			}
		}
		// Added before the head-block, sound and file steps, so the player already counts as
		// frozen if a later step throws.
		frozenList.add(p.getUniqueId());

		//If head-block is in config, freeze the player by placing on the players head a block
		if (plugin.getConfig().isSet("head-block")) {
			// The block swap happens only when the inventory has a free slot: firstEmpty returns
			// -1 on a full inventory, which skips the whole swap and leaves the current helmet on.
			EntityEquipment pEquipment = p.getEquipment();
			Inventory pInv = p.getInventory();
			ItemStack pHelmet = pEquipment.getHelmet();
			//makes sure to save their old helmet if it is a item
			if (pInv.firstEmpty() >= 0 && pInv.firstEmpty() <= 35) {
				// Material.getMaterial gives null for an unknown name, and then the sender gets
				// the error text instead. Otherwise the old helmet is moved into the free slot
				// before the new block is set.
				if (Material.getMaterial(plugin.getConfig().getString("head-block")) != null) {
					if (pHelmet != null) {
						pInv.addItem(pHelmet);
					}
					// These five block types take a data value from block-color. Any integer there
					// is cast to a byte, so 14 gives data 14 and 300 wraps to 44. Any other
					// material gets a plain single-item stack.
					if ((new ItemStack(
							Material.getMaterial(plugin.getConfig().getString("head-block")))
							.getType() == Material.STAINED_GLASS)
							|| (new ItemStack(
									Material.getMaterial(
											plugin.getConfig().getString("head-block")))
									.getType() == Material.CARPET)
									|| (new ItemStack(
											Material
											.getMaterial(plugin.getConfig()
													.getString("head-block")))
													.getType() == Material.STAINED_GLASS_PANE)
													|| (new ItemStack(
															Material
															.getMaterial(plugin
																	.getConfig()
																	.getString(
																			"head-block")))
																			.getType() == Material.STAINED_CLAY)
																			|| (new ItemStack(
																					Material
																					.getMaterial(plugin
																							.getConfig()
																							.getString(
																									"head-block")))
																											.getType() == Material.WOOL)) {
						if (plugin.getConfig().isInt("block-color")) {
							ItemStack headBlock = new ItemStack(
									Material.getMaterial(plugin.getConfig().getString("head-block")),
									1, (byte) plugin.getConfig().getInt("block-color"));
							pEquipment.setHelmet(headBlock);
						} else {
							ItemStack headBlock = new ItemStack(
									Material.getMaterial(plugin.getConfig().getString("head-block")),
									1);
							pEquipment.setHelmet(headBlock);
						}
					} else {
						ItemStack headBlock = new ItemStack(
								Material.getMaterial(plugin.getConfig().getString("head-block")));
						pEquipment.setHelmet(headBlock);
					}
				} else {
					sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
				}
			}
		}

		//plays noise if used
		if (plugin.getConfig().isSet("freeze-sound")) {
			// Sound.valueOf throws IllegalArgumentException for a name that is not a Sound
			// constant, which ends the method before the particle task, the file write and the
			// messages.
			Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
			float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
			float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
			p.playSound(p.getLocation(), sound, volume, pitch);
		}
		//adds player to the ice particles list
		int id = 0;
		// id stays 0 when particles are not configured, and that 0 is what the file line stores.
		if (plugin.getConfig().isSet("frozen-particles")) {
			if (plugin.getConfig().isSet("frozen-particles.radius")) {
				// Runs on the main thread from the first tick and then every 5 ticks. Each run
				// re-reads the particle name and radius from config and plays the effect two
				// blocks above the player. It repeats until cancelled with the id saved in the
				// file.
				id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable() {
					@Override
					public void run() {
						Effect effect = Effect.valueOf(
								plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}
				}, 0L, 5L);
			}
		}

		//save player to file
		Scanner txtReader = new Scanner(playersInfo);
		// The whole file is read into memory first because new FileWriter(file) truncates it; the
		// old text plus one new line is then written back, so earlier records survive.
		String fileTxt = "";
		while (txtReader.hasNextLine()) {
			fileTxt += txtReader.nextLine() + "\n";
		}
		txtReader.close();
		FileWriter txtWriter = new FileWriter(playersInfo);
		PrintWriter pw = new PrintWriter(txtWriter);
		// The new line holds the id, the UUID, then the pre-freeze x, y, z, yaw and pitch; for
		// example 5, the UUID, 10.5, 64.0, -3.2, 90.0, 0.0.
		pw.write(fileTxt + id + ", " + uuid.toString() + ", " + oldLocation.getX() + ", "
				+ oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw()
				+ ", " + oldLocation.getPitch() + "\n");
		txtWriter.close();
		pw.close();

		//notify staff of the frozen player
		List<String> notifyMessage = plugin.getConfig().getStringList("frozen-notify-message");
		// The sender gets the notify lines here. The loop below sends the same lines to other
		// holders of sf.notify.frozen and skips anyone whose name equals the sender's, so the
		// sender is not told twice.
		for (String message : notifyMessage) {
			if (!message.trim().equals("")) {
				sender.sendMessage(placeholders(message));
			}
		}
		List<String> frozenMessage = plugin.getConfig().getStringList("frozen-message");
		for (String message : frozenMessage) {
			if (!message.trim().equalsIgnoreCase("")) {
				p.sendMessage(placeholders(message));
			}
		}
		for (Player pList : Bukkit.getServer().getOnlinePlayers()) {
			if (pList.hasPermission("sf.notify.frozen")
					&& !pList.getName().equals(sender.getName())) {
				for (String message : notifyMessage) {
					if (!message.trim().equals("")) {
						pList.sendMessage(placeholders(message));
					}
				}
			}
		}
	}

	//freeze method with sender at the location
	public static void freeze(CommandSender sender, UUID uuid, Location location)
			throws IOException {
		// Same steps as the other overload except that the player is always teleported to the
		// given location and teleport-up is not consulted.
		Player p = Bukkit.getPlayer(uuid);
		//checks if player has sf.exempt and exits if so
		if (p.hasPermission("sf.exempt")) {
			return;
		}
		//gets the distance between the p and senders
		boolean isPlayer = false;
		double xDif = 0, zDif = 0;
		if (sender instanceof Player) {
			isPlayer = true;
			Player senderPlayer = (Player) sender;
			xDif = Math.abs(senderPlayer.getLocation().getX() - Bukkit.getPlayer(uuid).getLocation().getX());
			zDif = Math.abs(senderPlayer.getLocation().getZ() - Bukkit.getPlayer(uuid).getLocation().getZ());
		}
		if (plugin.getConfig().getDouble("freeze-radius") <= 0) {
			isPlayer = false;
		}
		if (!isPlayer || sender.hasPermission("sf.exempt.distance")) {
			//continue on
		} else {
			if ((xDif + zDif) >= plugin.getConfig().getDouble("freeze-radius")) {
				if ((xDif + zDif) > plugin.getConfig().getDouble("freeze-radius")) {
					for (String msg : plugin.getConfig().getStringList("freeze-distance-fail")) {
						if (!msg.trim().equals("")) {
							sender.sendMessage(placeholders(msg));
						}
					}
				}
				return;

			}
		}
		// Captured before the teleport so tp-back on unfreeze returns the player to where they
		// stood, not to the freeze location.
		Location oldLocation = p.getLocation();
		p.teleport(location);
		frozenList.add(p.getUniqueId());

		//If head-block is in config, freeze the player by placing on the players head a block
		if (plugin.getConfig().isSet("head-block")) {
			EntityEquipment pEquipment = p.getEquipment();
			Inventory pInv = p.getInventory();
			ItemStack pHelmet = pEquipment.getHelmet();
			//makes sure to save their old helmet if it is a item
			if (pInv.firstEmpty() >= 0 && pInv.firstEmpty() <= 35) {
				if (Material.getMaterial(plugin.getConfig().getString("head-block")) != null) {
					if (pHelmet != null) {
						pInv.addItem(pHelmet);
					}
					if ((new ItemStack(
							Material.getMaterial(plugin.getConfig().getString("head-block")))
							.getType() == Material.STAINED_GLASS)
							|| (new ItemStack(
									Material.getMaterial(
											plugin.getConfig().getString("head-block")))
									.getType() == Material.CARPET)
									|| (new ItemStack(
											Material
											.getMaterial(plugin.getConfig()
													.getString("head-block")))
													.getType() == Material.STAINED_GLASS_PANE)
													|| (new ItemStack(
															Material
															.getMaterial(plugin
																	.getConfig()
																	.getString(
																			"head-block")))
																			.getType() == Material.STAINED_CLAY)
																			|| (new ItemStack(
																					Material
																					.getMaterial(plugin
																							.getConfig()
																							.getString(
																									"head-block")))
																											.getType() == Material.WOOL)) {
						// As in the other overload, any integer block-color is cast to a byte
						// without a range check.
						if (plugin.getConfig().isInt("block-color")) {
							ItemStack headBlock = new ItemStack(
									Material.getMaterial(plugin.getConfig().getString("head-block")),
									1, (byte) plugin.getConfig().getInt("block-color"));
							pEquipment.setHelmet(headBlock);
						} else {
							ItemStack headBlock = new ItemStack(
									Material.getMaterial(plugin.getConfig().getString("head-block")),
									1);
							pEquipment.setHelmet(headBlock);
						}
					} else {
						ItemStack headBlock = new ItemStack(
								Material.getMaterial(plugin.getConfig().getString("head-block")));
						pEquipment.setHelmet(headBlock);
					}
				} else {
					sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
				}
			}
		}

		//plays noise if used
		if (plugin.getConfig().isSet("freeze-sound")) {
			Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
			float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
			float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
			p.playSound(p.getLocation(), sound, volume, pitch);
		}
		//adds player to the ice particles list
		int id = 0;
		if (plugin.getConfig().isSet("frozen-particles")) {
			if (plugin.getConfig().isSet("frozen-particles.radius")) {
				// The id returned here goes into this player's file line; getID later reads it
				// back for cancelTask.
				id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable() {
					@Override
					public void run() {
						Effect effect = Effect.valueOf(
								plugin.getConfig().getString("frozen-particles.particle"));
						int radius = plugin.getConfig().getInt("frozen-particles.radius");
						p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
					}
				}, 0L, 5L);
			}
		}

		//save player to file
		Scanner txtReader = new Scanner(playersInfo);
		String fileTxt = "";
		while (txtReader.hasNextLine()) {
			fileTxt += txtReader.nextLine() + "\n";
		}
		txtReader.close();
		FileWriter txtWriter = new FileWriter(playersInfo);
		PrintWriter pw = new PrintWriter(txtWriter);
		pw.write(fileTxt + id + ", " + uuid.toString() + ", " + oldLocation.getX() + ", "
				+ oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw()
				+ ", " + oldLocation.getPitch() + "\n");
		txtWriter.close();
		pw.close();

		//notify staff of the frozen player
		List<String> notifyMessage = plugin.getConfig().getStringList("frozen-notify-message");
		for (String message : notifyMessage) {
			if (!message.trim().equals("")) {
				sender.sendMessage(placeholders(message));
			}
		}
		List<String> frozenMessage = plugin.getConfig().getStringList("frozen-message");
		for (String message : frozenMessage) {
			if (!message.trim().equalsIgnoreCase("")) {
				p.sendMessage(placeholders(message));
			}
		}
		for (Player pList : Bukkit.getServer().getOnlinePlayers()) {
			if (pList.hasPermission("sf.notify.frozen")
					&& !pList.getName().equals(sender.getName())) {
				for (String message : notifyMessage) {
					if (!message.trim().equals("")) {
						pList.sendMessage(placeholders(message));
					}
				}
			}
		}
	}

	//unfreeze player
	public static void unfreeze(CommandSender sender, UUID uuid) throws IOException {
		// Reverses a freeze for an online player by removing the head block, cancelling the
		// particle task, teleporting back when tp-back is on and deleting the file line. The
		// particle id is read before the line is deleted, because getID finds it by searching the
		// file.
		Player p = Bukkit.getPlayer(uuid);
		//removes the head block
		if (plugin.getConfig().isSet("head-block")) {
			EntityEquipment pEquipment = p.getEquipment();
			ItemStack pHelmet = pEquipment.getHelmet();
			// The helmet is cleared only when its type equals the configured head-block material,
			// so any other helmet stays on.
			if (pHelmet != null && pHelmet
					.getType() == Material.getMaterial(plugin.getConfig().getString("head-block"))) {
				pEquipment.setHelmet(null);
			}
		}

		if (plugin.getConfig().isSet("frozen-particles")) {
			try {
				// getID gives -1 when the UUID has no line.
				int id = getID(p.getUniqueId());
				frozenParticles.cancelTask(id);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}

		World world = p.getWorld();
		//gets player info from txt file and takes them to it
		Scanner txtReader = new Scanner(playersInfo);
		String[] fileInfo = new String[6];
		// lineNum counts lines from 1 and stops at the first line containing the UUID. With no
		// match it ends at the line count plus one, so for a three-line file it ends at 4 and the
		// removal pass below keeps every line.
		int lineNum = 1;
		while (txtReader.hasNextLine()) {
			String line = txtReader.nextLine();
			if (line.contains(uuid.toString())) {
				//teleports player to their before freeze location
				if (plugin.getConfig().getBoolean("tp-back")) {
					fileInfo = line.split(",\\s+");
					double xLoc = Double.parseDouble(fileInfo[2]);
					double yLoc = Double.parseDouble(fileInfo[3]);
					double zLoc = Double.parseDouble(fileInfo[4]);
					float yawLoc, pitchLoc;
					// With head-movement on, the saved yaw and pitch (fields 5 and 6) are
					// restored; otherwise the player keeps their current facing.
					if (plugin.getConfig().getBoolean("head-movement")) {
						yawLoc = (float) Double.parseDouble(fileInfo[5]);
						pitchLoc = (float) Double.parseDouble(fileInfo[6]);
					} else {
						yawLoc = p.getLocation().getYaw();
						pitchLoc = p.getLocation().getPitch();
					}
					// Uses the player's current world, since the file stores no world.
					Location oldLocation = new Location(world, xLoc, yLoc, zLoc, yawLoc, pitchLoc);
					p.teleport(oldLocation);
				}
				break;
			}
			lineNum++;
		}

		//remove player from file
		Scanner txtReader2 = new Scanner(playersInfo);
		// The second pass copies every line except line number lineNum, so only the first matching
		// record is dropped.
		String fileTxt = "";
		int i = 1;
		while (txtReader2.hasNextLine()) {
			String line = txtReader2.nextLine();
			if (i != lineNum) {
				fileTxt += line + "\n";
			}
			i++;
		}
		// Opening a PrintWriter on the file truncates it; the kept lines are then appended to the
		// empty file.
		PrintWriter clearer = new PrintWriter(playersInfo);
		clearer.close();
		FileWriter txtWriter = new FileWriter(playersInfo, true);
		PrintWriter pw = new PrintWriter(txtWriter);
		pw.write(fileTxt);
		pw.close();
		txtWriter.close();
		txtReader.close();
		txtReader2.close();

		//plays noise if used
		if (plugin.getConfig().isSet("unfreeze-sound")) {
			Sound sound = Sound.valueOf(plugin.getConfig().getString("unfreeze-sound.sound"));
			float volume = (float) plugin.getConfig().getDouble("unfreeze-sound.volume");
			float pitch = (float) plugin.getConfig().getDouble("unfreeze-sound.pitch");
			p.playSound(p.getLocation(), sound, volume, pitch);
		}

		// Removes one occurrence of the UUID; isFrozen reports false once none is left.
		frozenList.remove(p.getUniqueId());

		//notify message and message
		List<String> notifyMessage = plugin.getConfig().getStringList("unfrozen-notify-message");
		for (String message : notifyMessage) {
			if (!message.trim().equals("")) {
				sender.sendMessage(placeholders(message));
			}
		}
		List<String> unfrozenMessage = plugin.getConfig().getStringList("unfrozen-message");
		for (String message : unfrozenMessage) {
			if (!message.trim().equalsIgnoreCase("")) {
				p.sendMessage(placeholders(message));
			}
		}
		// Other players need sf.notify.unfrozen and are skipped when their name equals the
		// sender's.
		for (Player pList : Bukkit.getOnlinePlayers()) {
			if (pList.hasPermission("sf.notify.unfrozen")) {
				if (!pList.getName().equals(sender.getName())) {
					for (String message : notifyMessage) {
						if (!message.trim().equals("")) {
							pList.sendMessage(placeholders(message));
						}
					}
				}
			}
		}
	}

	//freezes everyone
	public static void freezeAll(CommandSender sender) throws IOException {
		// Freezes every online player who lacks sf.exempt and is not already in frozenList, with
		// the same steps as freeze but no distance check. The freezeall-message and freeze sound
		// sit outside the inner if, so every online player gets them, including exempt and already
		// frozen ones.
		freezeAllLocation = null;
		freezeAll = true;
		for (Player p : Bukkit.getOnlinePlayers()) {
			//only freezes players that are not exempt and not already frozen
			if (!p.hasPermission("sf.exempt") && !frozenList.contains(p.getUniqueId())) {
				// Sets the {PLAYER} value to this player; after the loop it holds the last player
				// frozen.
				frozen = p.getName();
				Location oldLocation = p.getLocation();
				//freezes the p, switching up depending on the freezer
				if (plugin.getConfig().getBoolean("teleport-up")) {
					Location pLocation = p.getLocation();
					World pWorld = p.getWorld();

					double pXCord = pLocation.getX();
					double yCord = pWorld.getHighestBlockYAt(p.getLocation());
					double pZCord = pLocation.getZ();

					float pYaw = pLocation.getYaw();
					float pPitch = pLocation.getPitch();

					// New location with the top block y and the old x, z, yaw and pitch.
					Location newPLocation = new Location(pWorld, pXCord, yCord, pZCord, pYaw, pPitch);
					if (pLocation != newPLocation) {
						p.teleport(newPLocation);
					}
				}
				// The head-block step is skipped only when the value is the text FALSE; getString
				// returns null when the key is absent, and equals is then called on null.
				if (!(plugin.getConfig().getString("head-block").equals("FALSE"))) {
					EntityEquipment pEquipment = p.getEquipment();
					Inventory pInv = p.getInventory();
					ItemStack pHelmet = pEquipment.getHelmet();
					//makes sure to save their old helmet if it is a item
					if (pInv.firstEmpty() >= 0 && pInv.firstEmpty() <= 35) {
						//if head block is not correctly defined, let sender know
						if (Material.getMaterial(plugin.getConfig().getString("head-block")) != null) {
							if (pHelmet != null) {
								pInv.addItem(pHelmet);
							}
							if ((new ItemStack(
									Material.getMaterial(plugin.getConfig().getString("head-block")))
									.getType() == Material.STAINED_GLASS)
									|| (new ItemStack(
											Material.getMaterial(
													plugin.getConfig().getString("head-block")))
											.getType() == Material.CARPET)
											|| (new ItemStack(
													Material
													.getMaterial(plugin.getConfig()
															.getString("head-block")))
															.getType() == Material.STAINED_GLASS_PANE)
															|| (new ItemStack(
																	Material
																	.getMaterial(plugin
																			.getConfig()
																			.getString(
																					"head-block")))
																					.getType() == Material.STAINED_CLAY)
																					|| (new ItemStack(
																							Material
																							.getMaterial(plugin
																									.getConfig()
																									.getString(
																											"head-block")))
																													.getType() == Material.WOOL)) {
								// block-color is used only from 1 to 15; a value of 0 or 16 falls
								// back to a stack with no data value.
								if (plugin.getConfig().isInt("block-color")
										&& plugin.getConfig().getInt("block-color") >= 1
										&& plugin.getConfig().getInt("block-color") <= 15) {
									ItemStack headBlock = new ItemStack(
											Material.getMaterial(
													plugin.getConfig().getString("head-block")),
											1, (byte) plugin.getConfig().getInt("block-color"));
									pEquipment.setHelmet(headBlock);
								} else {
									ItemStack headBlock = new ItemStack(
											Material.getMaterial(
													plugin.getConfig().getString("head-block")),
											1);
									pEquipment.setHelmet(headBlock);
								}
							} else {
								ItemStack headBlock = new ItemStack(
										Material.getMaterial(plugin.getConfig().getString("head-block")));
								pEquipment.setHelmet(headBlock);
							}
						} else {
							sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
						}
					}
				}

				frozenList.add(p.getUniqueId());

				//adds player to the ice particles list
				int id = 0;
				if (plugin.getConfig().isSet("frozen-particles")) {
					if (plugin.getConfig().isSet("frozen-particles.radius")) {
						id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable() {
							@Override
							public void run() {
								Effect effect = Effect.valueOf(
										plugin.getConfig().getString("frozen-particles.particle"));
								int radius = plugin.getConfig().getInt("frozen-particles.radius");
								p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
							}
						}, 0L, 5L);
					}
				}

				//save player to file
				Scanner txtReader = new Scanner(playersInfo);
				// Same read-then-rewrite as in freeze, repeated for each player frozen, so the
				// file is rewritten once per player.
				String fileTxt = "";
				while (txtReader.hasNextLine()) {
					fileTxt += txtReader.nextLine() + "\n";
				}
				txtReader.close();
				FileWriter txtWriter = new FileWriter(playersInfo);
				PrintWriter pw = new PrintWriter(txtWriter);
				pw.write(fileTxt + id + ", " + p.getUniqueId().toString() + ", " + oldLocation.getX()
						+ ", " + oldLocation.getY() + ", " + oldLocation.getZ() + ", "
						+ oldLocation.getYaw() + ", " + oldLocation.getPitch() + "\n");
				txtWriter.close();
				pw.close();
			}

			//notifies the player
			List<String> freezeAllMessage = plugin.getConfig().getStringList("freezeall-message");
			for (String message : freezeAllMessage) {
				if (!message.trim().equalsIgnoreCase("")) {
					p.sendMessage(placeholders(message));
				}
			}

			//plays noise if used
			if (plugin.getConfig().isSet("freeze-sound")) {
				Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
				float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
				float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
				p.playSound(p.getLocation(), sound, volume, pitch);
			}
		}
	}

	//freezes everyone at a location
	public static void freezeAll(CommandSender sender, Location location) throws IOException {
		// Teleports each eligible player to location and leaves freezeAllLocation as it is. The
		// freeze sound here reaches only players frozen in this call, while freezeall-message
		// still goes to every online player.
		freezeAll = true;
		for (Player p : Bukkit.getOnlinePlayers()) {
			//only freezes players that are not exempt and not already frozen
			if (!p.hasPermission("sf.exempt") && !frozenList.contains(p.getUniqueId())) {
				frozen = p.getName();
				// Saved before the teleport so unFreezeAll with tp-back brings the player back
				// here.
				Location oldPLocation = p.getLocation();
				p.teleport(location);
				if (!(plugin.getConfig().getString("head-block").equals("FALSE"))) {
					EntityEquipment pEquipment = p.getEquipment();
					Inventory pInv = p.getInventory();
					ItemStack pHelmet = pEquipment.getHelmet();
					//makes sure to save their old helmet if it is a item
					if (pInv.firstEmpty() >= 0 && pInv.firstEmpty() <= 35) {
						//if head block is not correctly defined, let sender know
						if (Material.getMaterial(plugin.getConfig().getString("head-block")) != null) {
							if (pHelmet != null) {
								pInv.addItem(pHelmet);
							}
							if ((new ItemStack(
									Material.getMaterial(plugin.getConfig().getString("head-block")))
									.getType() == Material.STAINED_GLASS)
									|| (new ItemStack(
											Material.getMaterial(
													plugin.getConfig().getString("head-block")))
											.getType() == Material.CARPET)
											|| (new ItemStack(
													Material
													.getMaterial(plugin.getConfig()
															.getString("head-block")))
															.getType() == Material.STAINED_GLASS_PANE)
															|| (new ItemStack(
																	Material
																	.getMaterial(plugin
																			.getConfig()
																			.getString(
																					"head-block")))
																					.getType() == Material.STAINED_CLAY)
																					|| (new ItemStack(
																							Material
																							.getMaterial(plugin
																									.getConfig()
																									.getString(
																											"head-block")))
																													.getType() == Material.WOOL)) {
								if (plugin.getConfig().isInt("block-color")
										&& plugin.getConfig().getInt("block-color") >= 1
										&& plugin.getConfig().getInt("block-color") <= 15) {
									ItemStack headBlock = new ItemStack(
											Material.getMaterial(
													plugin.getConfig().getString("head-block")),
											1, (byte) plugin.getConfig().getInt("block-color"));
									pEquipment.setHelmet(headBlock);
								} else {
									ItemStack headBlock = new ItemStack(
											Material.getMaterial(
													plugin.getConfig().getString("head-block")),
											1);
									pEquipment.setHelmet(headBlock);
								}
							} else {
								ItemStack headBlock = new ItemStack(
										Material.getMaterial(plugin.getConfig().getString("head-block")));
								pEquipment.setHelmet(headBlock);
							}
						} else {
							sender.sendMessage(placeholders("&cError: head-block is improperly defined"));
						}
					}
				}

				frozenList.add(p.getUniqueId());

				//adds player to the ice particles list
				int id = 0;
				if (plugin.getConfig().isSet("frozen-particles")) {
					if (plugin.getConfig().isSet("frozen-particles.radius")) {
						id = frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable() {
							@Override
							public void run() {
								Effect effect = Effect.valueOf(
										plugin.getConfig().getString("frozen-particles.particle"));
								int radius = plugin.getConfig().getInt("frozen-particles.radius");
								p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
							}
						}, 0L, 5L);
					}
				}

				//save player to file
				Scanner txtReader = new Scanner(playersInfo);
				String fileTxt = "";
				while (txtReader.hasNextLine()) {
					fileTxt += txtReader.nextLine() + "\n";
				}
				txtReader.close();
				FileWriter txtWriter = new FileWriter(playersInfo);
				PrintWriter pw = new PrintWriter(txtWriter);
				pw.write(fileTxt + id + ", " + p.getUniqueId().toString() + ", "
						+ oldPLocation.getX() + ", " + oldPLocation.getY() + ", " + oldPLocation.getZ()
						+ ", " + oldPLocation.getYaw() + ", " + oldPLocation.getPitch() + "\n");
				txtWriter.close();
				pw.close();

				//plays noise if used
				if (plugin.getConfig().isSet("freeze-sound")) {
					Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
					float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
					float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
					p.playSound(p.getLocation(), sound, volume, pitch);
				}
			}

			//notifies the player
			List<String> freezeAllMessage = plugin.getConfig().getStringList("freezeall-message");
			for (String message : freezeAllMessage) {
				if (!message.trim().equalsIgnoreCase("")) {
					p.sendMessage(placeholders(message));
				}
			}
		}
	}

	//unfreeze everyone method
	public static void unFreezeAll(CommandSender sender) throws IOException {
		// Goes through every online player, not only those in frozenList. For each one it clears a
		// helmet matching head-block, sends unfreezeall-message and cancels the task id from the
		// file, then, with tp-back, moves the player to the saved spot. The file is emptied only
		// after the loop, because getID and the location lookup read it for each player.
		freezeAllLocation = null;
		freezeAll = false;
		for (Player p : Bukkit.getOnlinePlayers()) {
			//removes the head block
			EntityEquipment pEquipment = p.getEquipment();
			ItemStack pHelmet = pEquipment.getHelmet();
			if (pHelmet != null && pHelmet
					.getType() == Material.getMaterial(plugin.getConfig().getString("head-block"))) {
				pEquipment.setHelmet(null);
			}

			//notifies the player
			List<String> unfreezeAllMessage = plugin.getConfig().getStringList("unfreezeall-message");
			for (String message : unfreezeAllMessage) {
				if (!message.trim().equalsIgnoreCase("")) {
					p.sendMessage(placeholders(message));
				}
			}

			// Cancels this player's particle task; getID gives -1 when the player has no record.
			frozenParticles.cancelTask(getID(p.getUniqueId()));

			World world = p.getWorld();
			//gets player info from txt file and takes them to it
			Scanner txtReader = new Scanner(playersInfo);
			String[] fileInfo = new String[6];
			// Only the first line containing the UUID is used.
			while (txtReader.hasNextLine()) {
				String line = txtReader.nextLine();
				if (line.contains(p.getUniqueId().toString())) {
					//teleports player to their before freeze location
					if (plugin.getConfig().getBoolean("tp-back")) {
						fileInfo = line.split(",\\s+");
						double xLoc = Double.parseDouble(fileInfo[2]);
						double yLoc = Double.parseDouble(fileInfo[3]);
						double zLoc = Double.parseDouble(fileInfo[4]);
						float yawLoc, pitchLoc;
						if (plugin.getConfig().getBoolean("head-movement")) {
							yawLoc = (float) Double.parseDouble(fileInfo[5]);
							pitchLoc = (float) Double.parseDouble(fileInfo[6]);
						} else {
							yawLoc = p.getLocation().getYaw();
							pitchLoc = p.getLocation().getPitch();
						}

						Location oldLocation = new Location(world, xLoc, yLoc, zLoc, yawLoc,
								pitchLoc);
						p.teleport(oldLocation);
					}
					break;
				}
			}
			txtReader.close();
			// Runs on every pass, so the list is empty after the loop whatever it held.
			frozenList.clear();

			//plays noise if used
			if (plugin.getConfig().isSet("unfreeze-sound")) {
				Sound sound = Sound.valueOf(plugin.getConfig().getString("unfreeze-sound.sound"));
				float volume = (float) plugin.getConfig().getDouble("unfreeze-sound.volume");
				float pitch = (float) plugin.getConfig().getDouble("unfreeze-sound.pitch");
				p.playSound(p.getLocation(), sound, volume, pitch);
			}
		}
		//empties the file once every player has been taken back to their record
		FileWriter txtWriter = new FileWriter(playersInfo);
		PrintWriter pw = new PrintWriter(txtWriter);
		pw.write("");
		pw.close();
	}

	//returns the particle task ID saved for the player, or -1 if the player is not in the file
	public static int getID(UUID uuid) throws FileNotFoundException {
		// Returns the first field of the first line containing the UUID string; Integer.valueOf
		// throws NumberFormatException if that field is not a number.
		Scanner txtReader = new Scanner(playersInfo);
		while (txtReader.hasNextLine()) {
			String line = txtReader.nextLine();
			if (line.contains(uuid.toString())) {
				String[] fileInfo = line.split(",\\s+");
				txtReader.close();
				return Integer.valueOf(fileInfo[0]);
			}
		}
		txtReader.close();
		return -1;
	}

	//changes the ID that is saved in the file
	public static void changeID(UUID uuid, int newID) throws IOException {
		// Copies every line unchanged except the lines containing the UUID, which get field 0
		// replaced by newID and fields 1 to 6 kept. A line starting with 0 becomes one starting
		// with 12 when newID is 12. A matching line needs all seven fields, or the index access
		// throws.
		Scanner txtReader = new Scanner(playersInfo);
		String fileTxt = "";
		while (txtReader.hasNextLine()) {
			String txt = txtReader.nextLine();
			if (!txt.contains(uuid.toString())) {
				fileTxt += txt + "\n";
			} else {
				String[] fileInfo = txt.split(",\\s+");
				String newTxt = newID + ", " + fileInfo[1] + ", " + fileInfo[2] + ", " + fileInfo[3]
						+ ", " + fileInfo[4] + ", " + fileInfo[5] + ", " + fileInfo[6] + "\n";
				fileTxt += newTxt;
			}
		}
		txtReader.close();
		// The PrintWriter truncates the file, and the rebuilt text is then appended to it.
		PrintWriter clearer = new PrintWriter(playersInfo);
		clearer.close();
		FileWriter txtWriter = new FileWriter(playersInfo, true);
		PrintWriter pw = new PrintWriter(txtWriter);
		pw.write(fileTxt);
		pw.close();
	}

	//is frozen method
	public static boolean isFrozen(UUID uuid) {
		// Linear search of the in-memory list only; true while at least one entry for the UUID is
		// present, whatever the file says.
		if (frozenList.contains(uuid)) {
			return true;
		}
		return false;
	}

	/**
	 * Sends a form body by POST to the remote version endpoint and keeps the first response line.
	 * Text up to the first space is returned, so "2.4.2 beta" gives "2.4.2", and a line with no
	 * space is returned whole. Any exception, including the NullPointerException from an empty
	 * body, is logged and turns into "".
	 */
	public String getLatestVersion() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(
					"http://www.spigotmc.org/api/general.php").openConnection();
			// Output must be enabled before getOutputStream is called, or no request body can be
			// written.
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.getOutputStream().write(("key=YOUR_SPIGOT_API_KEY&resource=18044").getBytes(
					"UTF-8"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String version = reader.readLine();
			reader.close();
			con.disconnect();
			if (!version.contains(" ")) {
				return version;
			}
			return version.substring(0, version.indexOf(" "));
		}
		catch (Exception ex) {
			getLogger().info("Failed to check for a update on spigot.");
		}
		return "";
	}

	public String getCurrentVersion() {
		return this.version;
	}

	//replace placeholders with colors
	public static String placeholders(String args) {
		// Replaces each token with the current value of its static field. It then turns every &
		// into the colour-code character and finally unescapes Java escapes, so \n written in
		// config text becomes a line break. A missing prefix key leaves prefix null, and replace
		// then throws NullPointerException.
		String newString = args;
		newString = newString.replace("{PREFIX}", prefix);
		newString = newString.replace("{FREEZER}", freezer);
		newString = newString.replace("{PLAYER}", frozen);
		newString = newString.replace("{LOCATION}", location);
		newString = newString.replace("{SQUARE}", sq);

		// Runs before unescapeJava, so colour codes are converted first and escape handling sees
		// only the resulting text.
		newString = newString.replaceAll("&", "\u00A7");

		newString = StringEscapeUtils.unescapeJava(newString);

		return newString;
	}

}
