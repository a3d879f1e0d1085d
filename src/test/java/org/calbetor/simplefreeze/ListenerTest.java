package org.calbetor.simplefreeze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a frozen player tries, delivered by the stand-in server to SFListener. */
class ListenerTest {
	@TempDir
	Path dir;

	@Test
	void aFrozenPlayerKeepsPlaceAndFacingOrOnlyPlace() throws Exception {
		Console server = new Console(dir);
		server.run("join Bob", "freeze Bob");
		// With head-movement true, a move to 5, 64, 5 facing yaw 90 and pitch 10 is turned back to
		// both the freeze spot and its facing.
		assertTrue(server.run("move Bob 5 64 5 90 10").contains("Bob is at 0.5, 64.0, 0.5 (yaw 0.0, pitch 0.0)"));
		// After this change only the position is held, and the new facing is kept.
		server.edit("head-movement: true", "head-movement: false");
		server.run("sf reload");
		assertTrue(server.run("move Bob 5 64 5 90 10").contains("Bob is at 0.5, 64.0, 0.5 (yaw 90.0, pitch 10.0)"));
	}

	@Test
	void blockClicksPearlsInventoryAndDropsAreStopped() throws Exception {
		Console server = new Console(dir);
		// Each action is tried once while frozen. A click into the air is the one action expected
		// to pass.
		String out = server.run("join Bob", "freeze Bob", "interact Bob block", "pearl Bob 9 64 9", "click Bob", "drop Bob",
				"interact Bob air");
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't do that while frozen.\nPlayerInteractEvent cancelled"), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't use ender pearls while frozen."), out);
		// The pearl aims at 9, 64, 9, but the teleport is cancelled, so Bob stays at the freeze
		// spot.
		assertTrue(out.contains("Bob is at 0.5, 64.0, 0.5"), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't use your inventory while frozen.\nInventoryClickEvent cancelled"), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't drop items while frozen.\nPlayerDropItemEvent cancelled"), out);
		assertTrue(out.contains("Bob clicks into the air"), out);
	}

	@Test
	void chatAndCommandsFollowBlockChatAndTheBlacklistOrWhitelist() throws Exception {
		Console server = new Console(dir);
		String out = server.run("join Bob", "freeze Bob", "Bob: hi", "Bob: /spawn", "Bob: /rules");
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't chat while frozen.\nAsyncPlayerChatEvent cancelled"), out);
		// /spawn is blocked by the default list. /rules is not blocked, so it reaches the server,
		// where no plug-in registers it and it prints Unknown command.
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't use that command while frozen.\nPlayerCommandPreprocessEvent cancelled\n"
				+ "[Bob] Unknown command"), out);

		// In whitelist mode the list means the reverse: /rules is now the one blocked, and /spawn
		// passes through to Unknown command. With block-chat off, Bob's chat also reaches the
		// server.
		server.edit("whitelist-or-blacklist: false", "whitelist-or-blacklist: true");
		server.edit("block-chat: true", "block-chat: false");
		out = server.run("sf reload", "Bob: hi", "Bob: /rules", "Bob: /spawn");
		assertTrue(out.contains("<Bob> hi"), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't use that command while frozen.\nPlayerCommandPreprocessEvent cancelled\n"
				+ "[Bob] Unknown command"), out);
	}

	@Test
	void aFrozenPlayerIsNotHurtAndCannotHit() throws Exception {
		Console server = new Console(dir);
		String out = server.run("join Alice", "join Bob", "freeze Bob", "hit Alice Bob", "hit Bob Alice", "fall Bob", "burn Bob");
		// Alice hitting the frozen Bob is cancelled with a message to Alice. Bob hitting Alice is
		// cancelled with a message to Bob.
		assertTrue(out.contains("[Alice] [SimpleFreeze] That player is frozen.\nEntityDamageByEntityEvent cancelled"), out);
		assertTrue(out.contains("[Bob] [SimpleFreeze] You can't attack while frozen.\nEntityDamageByEntityEvent cancelled"), out);
		assertTrue(out.contains("EntityDamageEvent cancelled"), out);
		assertTrue(out.contains("EntityCombustEvent cancelled"), out);

		// With both switches off, fire and player hits reach the frozen Bob.
		server.edit("fire-damage: true", "fire-damage: false");
		server.edit("player-damage: true", "player-damage: false");
		out = server.run("sf reload", "burn Bob", "hit Alice Bob");
		assertTrue(out.contains("Bob is on fire"), out);
		assertTrue(out.contains("Bob is hurt by Alice"), out);
	}

	@Test
	void anExemptPlayerIsNeitherFrozenNorHeld() throws Exception {
		Console server = new Console(dir);
		// With sf.exempt, neither /freeze nor /freezeall touches Bob, and his move to 5, 64, 5
		// goes through.
		String out = server.run("join Bob", "perm Bob sf.exempt", "freeze Bob", "freezeall", "move Bob 5 64 5");
		assertFalse(out.contains("Bob wears"), out);
		assertTrue(out.contains("Bob is at 5.0, 64.0, 5.0"), out);
	}

	@Test
	void quittingRunsLogoutCommandsAndRejoiningRestartsTheParticles() throws Exception {
		Console server = new Console(dir);
		server.run("join Alice op", "join Bob", "freeze Bob");
		String record = Files.readString(server.file("playerdata.txt"));
		String out = server.run("quit Bob");
		assertTrue(out.contains("CONSOLE runs /ban Bob Logged out while frozen"), out);
		assertTrue(out.contains("[Alice] [SimpleFreeze] A frozen player has logged out."), out);
		assertFalse(server.run("tick 10").contains("effect"));

		// On rejoining, the particles start again at 66.0, above a player standing at y 64.
		assertTrue(server.run("join Bob").contains("effect SNOWBALL_BREAK at 0.5, 66.0, 0.5"));
		// Rejoining rewrites the record with a different first field.
		assertNotEquals(record.split(",")[0], Files.readString(server.file("playerdata.txt")).split(",")[0]);

		// Someone frozen only by /freezeall who logs out triggers no logout commands.
		out = server.run("join Carl", "freezeall", "quit Carl");
		assertFalse(out.contains("CONSOLE runs"), out);
	}

	@Test
	void particlesPlayEveryFiveTicksUntilUnfrozen() throws Exception {
		Console server = new Console(dir);
		server.run("join Bob", "freeze Bob");
		// split with limit -1 keeps a trailing empty piece, so length − 1 counts every match,
		// including one at the very end. Two plays in nine ticks fits a five-tick period.
		assertEquals(2, server.run("tick 9").split("effect SNOWBALL_BREAK", -1).length - 1);
		server.run("freeze Bob");
		// After the unfreeze, ten ticks play no effect, so the repeating task has stopped.
		assertFalse(server.run("tick 10").contains("effect"));
	}
}
