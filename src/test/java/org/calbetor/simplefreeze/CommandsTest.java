package org.calbetor.simplefreeze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands, from the console and from players, through plugin.yml and the stand-in server. */
class CommandsTest {
	@TempDir
	Path dir;

	@Test
	void enableWritesItsFilesAndKeepsFrozenPlayersFrozenAcrossARestart() throws Exception {
		Console server = new Console(dir);
		assertTrue(Files.exists(server.file("config.yml")));
		// A fresh enable creates playerdata.txt with no records.
		assertEquals("", Files.readString(server.file("playerdata.txt")));
		server.run("join Bob", "freeze Bob");
		server.stop();

		// After the restart Bob is not online, so /frozen finds nobody, although his record is
		// still on disk.
		assertTrue(server.start().contains("[SimpleFreeze] Simple Freeze has now started."));
		assertTrue(server.run("frozen").contains("[CONSOLE] [SimpleFreeze] No player is frozen."));
		// Bob is frozen again as soon as he joins, from the record that was kept across the
		// restart.
		String out = server.run("join Bob", "frozen");
		assertTrue(out.contains("[CONSOLE] [SimpleFreeze] Frozen: Bob"), out);
	}

	@Test
	void freezeAgainTakesThePlayerBackAndRemovesTheRecord() throws Exception {
		Console server = new Console(dir);
		// Bob stands at y 70. The freeze moves him to 3.0, 64.0, 4.0, moves his helmet into
		// inventory slot 0, and puts the head block on him.
		String out = server.run("join Alice op", "join Bob", "move Bob 3 70 4", "wear Bob DIAMOND_HELMET", "Alice: /freeze Bob");
		assertTrue(out.contains("Bob is teleported to 3.0, 64.0, 4.0"), out);
		assertTrue(out.contains("Bob gets 1 DIAMOND_HELMET in slot 0"), out);
		assertTrue(out.contains("Bob wears 1 WOOL:3"), out);
		assertTrue(out.contains("[Alice] [SimpleFreeze] Bob has been frozen by Alice."), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You have been frozen by Alice."), out);
		// The record keeps where Bob stood before the freeze (y 70, yaw 0, pitch 0) after its
		// first field, not the place he was moved to.
		assertTrue(Files.readString(server.file("playerdata.txt")).contains(", 3.0, 70.0, 4.0, 0.0, 0.0"));

		// A second /freeze unfreezes Bob: the head block comes off, he goes back to the stored y
		// 70, and his record is deleted.
		out = server.run("Alice: /freeze Bob");
		assertTrue(out.contains("Bob wears no helmet"), out);
		assertTrue(out.contains("Bob is teleported to 3.0, 70.0, 4.0"), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You have been unfrozen."), out);
		assertEquals("", Files.readString(server.file("playerdata.txt")));
	}

	@Test
	void freezeAtALocation() throws Exception {
		Console server = new Console(dir);
		String out = server.run("join Bob", "freeze Bob spawn");
		// "spawn" is a location in the default config.yml at 0.5, 100, 0.5.
		assertTrue(out.contains("Bob is teleported to 0.5, 100.0, 0.5"), out);
		// Unfreezing returns Bob to where he stood before, the join point at y 64, and not to the
		// spawn location.
		assertTrue(server.run("freeze Bob").contains("Bob is teleported to 0.5, 64.0, 0.5"));
	}

	@Test
	void freezeAllTakesPlayersWhoJoinMeanwhileAndUnfreezingEmptiesTheRecords() throws Exception {
		Console server = new Console(dir);
		String out = server.run("join Bob", "freezeall spawn");
		assertTrue(out.contains("Bob is teleported to 0.5, 100.0, 0.5"), out);
		// The console's sender name is CONSOLE, so that is the freezer the message names.
		assertTrue(out.contains("[Bob] [SimpleFreeze] Everyone has been frozen by CONSOLE."), out);

		// Carl joins after /freezeall spawn, so he is frozen and taken to the stored freeze-all
		// location too.
		out = server.run("join Carl");
		assertTrue(out.contains("Carl is teleported to 0.5, 100.0, 0.5"), out);
		assertTrue(out.contains("Carl wears 1 WOOL:3"), out);
		assertTrue(out.contains("[Carl] [SimpleFreeze] Everyone is frozen; so are you."), out);

		// A task from another plug-in, due five ticks later, shows that unfreezing everyone leaves
		// tasks it did not schedule in place: "tick 5" below still runs it.
		Bukkit.getScheduler().runTaskLater(null, () -> Bukkit.getServer().print("another plug-in's task"), 5L);
		out = server.run("freezeall");
		assertTrue(out.contains("[Carl] [SimpleFreeze] Everyone has been unfrozen."), out);
		assertTrue(out.contains("Carl is teleported to 0.5, 64.0, 0.5"), out);
		assertEquals("", Files.readString(server.file("playerdata.txt")));
		assertTrue(server.run("tick 5").contains("another plug-in's task"));

		// Unquoted, FALSE reads back as "false", no material: the helmet stays on and is not copied.
		server.edit("head-block: WOOL", "head-block: FALSE");
		// Carl quits while wearing a helmet, and everyone is frozen while he is away. On joining
		// he is frozen with no head block set, and nothing is moved from his head into his
		// inventory.
		out = server.run("sf reload", "wear Carl DIAMOND_HELMET", "quit Carl", "freezeall", "join Carl");
		assertTrue(out.contains("[Carl] [SimpleFreeze] Everyone is frozen; so are you."), out);
		assertFalse(out.contains("Carl gets"), out);
	}

	@Test
	void reloadReadsANewPrefix() throws Exception {
		Console server = new Console(dir);
		// 2.4.1 is the plug-in version, which the tests also expect from the update check and from
		// Metrics.
		assertTrue(server.run("sf").contains("[CONSOLE] [SimpleFreeze] SimpleFreeze version 2.4.1"));
		server.edit("prefix: '&b[SimpleFreeze] &r'", "prefix: '[Ice] '");
		assertTrue(server.run("sf reload").contains("[CONSOLE] [Ice] Config reloaded."));
	}

	@Test
	void aPlayerBeyondTheFreezeRadiusIsNotFrozen() throws Exception {
		Console server = new Console(dir);
		// Alice stands at the join point 0.5, 64, 0.5, so Bob at 16, 64, 6 is about 16.4 blocks
		// from her: √(15.5² + 5.5²).
		String out = server.run("join Alice op", "join Bob", "move Bob 16 64 6", "Alice: /freeze Bob");
		assertTrue(out.contains("[Alice] [SimpleFreeze] Bob is too far away to freeze."), out);
		assertFalse(out.contains("Bob wears"), out);
	}

	@Test
	void refusedCommandsSayWhy() throws Exception {
		Console server = new Console(dir);
		// Four refusals in a row: no arguments, a player who is not online, a location missing
		// from config, and Bob, who is not op, lacking sf.freeze.
		String out = server.run("join Bob", "freeze", "freeze Nobody", "freeze Bob nowhere", "Bob: /freeze Bob");
		assertTrue(out.contains("[CONSOLE] [SimpleFreeze] Usage: /freeze <player> [location]"), out);
		assertTrue(out.contains("[CONSOLE] [SimpleFreeze] Nobody is not online."), out);
		assertTrue(out.contains("[CONSOLE] [SimpleFreeze] Unknown location nowhere."), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You don't have permission to do that."), out);
		assertFalse(out.contains("Bob wears"), out);
	}
}
