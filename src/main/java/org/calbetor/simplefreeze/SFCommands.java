/*
 * Runs the plug-in's commands. A permission gate runs first; then the command name, and for /sf
 * its first argument, picks one of five branches: reload, version and usage, list frozen players,
 * toggle a freeze of everyone, or toggle one player's freeze. SFMain's static freezer, frozen and
 * location fields are written before the SFMain call that reports the action, so they name this
 * sender and target. An unknown config location stops the command after a message. The method
 * returns true on every path, so Bukkit never follows up with the plugin.yml usage line.
 */
package org.calbetor.simplefreeze;

import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /sf, /freeze, /frozen and /freezeall. Sets the static freezer, frozen and location
 * fields that SFMain's messages fill {FREEZER}, {PLAYER} and {LOCATION} from.
 */
public class SFCommands implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		SFMain plugin = SFMain.getPlugin();
		String name = cmd.getName();
		//each command but /sf needs sf.<command>, and /sf reload needs sf.reload
		boolean reload = name.equals("sf") && args.length > 0 && args[0].equalsIgnoreCase("reload");
		// cmd.getName() is the registered name, so an alias still checks the main node: /freezeall
		// needs sf.freezeall, plain /sf needs nothing, and /sf reload needs sf.reload.
		if ((reload || !name.equals("sf")) && !sender.hasPermission("sf." + (reload ? "reload" : name))) {
			sender.sendMessage(SFMain.placeholders("{PREFIX}&cYou don't have permission to do that."));
			return true;
		}
		try {
			if (reload) {
				plugin.reloadConfig();
				// The prefix lives in a static field, so reloadConfig alone would leave {PREFIX}
				// on the old text; reading it here before the reply makes the reply already use
				// the new prefix.
				SFMain.prefix = plugin.getConfig().getString("prefix");
				sender.sendMessage(SFMain.placeholders("{PREFIX}&aConfig reloaded."));
			} else if (name.equals("sf")) {
				sender.sendMessage(SFMain.placeholders("{PREFIX}&7" + plugin.getName() + " version "
						+ plugin.getCurrentVersion()));
				sender.sendMessage(SFMain.placeholders(
						"&7/freeze <player> [location], /frozen, /freezeall [location], /sf reload"));
			} else if (name.equals("frozen")) {
				String names = "";
				for (Player p : Bukkit.getOnlinePlayers()) {
					if (SFMain.isFrozen(p.getUniqueId())) {
						// The separator is added only once names is non-empty, giving "Bob" and
						// then "Bob, Carl". Only online players are walked, so a frozen player who
						// is offline is not listed.
						names += (names.equals("") ? "" : ", ") + p.getName();
					}
				}
				sender.sendMessage(SFMain.placeholders(names.equals("") ? "{PREFIX}&7No player is frozen."
						: "{PREFIX}&7Frozen: " + names));
			} else if (name.equals("freezeall")) {
				// Set before either branch so that both the freeze and the unfreeze messages name
				// this sender.
				SFMain.freezer = sender.getName();
				// The flag makes /freezeall a toggle: while everyone is frozen, the next
				// /freezeall unfreezes, and any location argument is ignored.
				if (SFMain.freezeAll) {
					SFMain.unFreezeAll(sender);
				} else if (args.length > 0) {
					Location location = getLocation(sender, args[0]);
					// A null location means the name is unknown and the sender has already been
					// told; nothing is frozen, and freezeAllLocation keeps its old value.
					if (location != null) {
						//players who join meanwhile are taken there too
						SFMain.freezeAllLocation = location;
						SFMain.location = args[0];
						SFMain.freezeAll(sender, location);
					}
				} else {
					SFMain.freezeAll(sender);
				}
			} else if (args.length == 0) {
				sender.sendMessage(SFMain.placeholders("{PREFIX}&cUsage: /freeze <player> [location]"));
			} else {
				// null here means the named player is not online, and the command ends before any
				// static field changes.
				Player p = Bukkit.getPlayer(args[0]);
				if (p == null) {
					sender.sendMessage(SFMain.placeholders("{PREFIX}&c" + args[0] + " is not online."));
					return true;
				}
				UUID uuid = p.getUniqueId();
				SFMain.freezer = sender.getName();
				SFMain.frozen = p.getName();
				// A second /freeze on a frozen player unfreezes them, and a location argument is
				// then ignored.
				if (SFMain.isFrozen(uuid)) {
					SFMain.unfreeze(sender, uuid);
				} else if (args.length > 1) {
					Location location = getLocation(sender, args[1]);
					if (location != null) {
						SFMain.location = args[1];
						SFMain.freeze(sender, uuid, location);
					}
				} else {
					SFMain.freeze(sender, uuid);
				}
			}
		}
		catch (IOException e) {
			// The sender gets no reply when this happens; the trace goes to the server's error
			// output.
			e.printStackTrace();
		}
		return true;
	}

	//returns the location saved under locations in config, or tells the sender it is unknown
	private static Location getLocation(CommandSender sender, String name) {
		// The trailing dot lets each key be appended, e.g. "spawn" reads locations.spawn.world,
		// locations.spawn.x and so on. The check below uses the section path without the dot.
		String path = "locations." + name + ".";
		if (!SFMain.getPlugin().getConfig().isSet("locations." + name)) {
			sender.sendMessage(SFMain.placeholders("{PREFIX}&cUnknown location " + name + "."));
			return null;
		}
		// yaw and pitch are stored as doubles in config and narrowed to float for Location.
		return new Location(Bukkit.getWorld(SFMain.getPlugin().getConfig().getString(path + "world")),
				SFMain.getPlugin().getConfig().getDouble(path + "x"),
				SFMain.getPlugin().getConfig().getDouble(path + "y"),
				SFMain.getPlugin().getConfig().getDouble(path + "z"),
				(float) SFMain.getPlugin().getConfig().getDouble(path + "yaw"),
				(float) SFMain.getPlugin().getConfig().getDouble(path + "pitch"));
	}
}
