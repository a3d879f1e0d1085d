/*
 * Enforces a freeze on players whose UUID is in SFMain.frozenList, or on every non-exempt player
 * while SFMain.freezeAll is true. Handlers cancel or undo movement, block clicks, combat, damage,
 * ender pearl teleports, inventory clicks, item drops, chat and commands, and each can send a
 * configurable message list through SFMain.placeholders. Joining during freeze-all adds the player
 * to frozenList, can teleport them, put a block on their head, play a sound and start a repeating
 * particle task, and appends a line to SFMain.playersInfo. Particle task ids are stored through
 * SFMain so the quit handler can cancel the task with SFMain.getID, and a frozen player who
 * rejoins gets a new task whose id replaces the old one through SFMain.changeID.
 */
package org.calbetor.simplefreeze;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handlers share static state in SFMain and read the plugin config at each event rather than
 * caching its values.
 */
public class SFListener implements Listener {
    
    /**
     * Fetched once when the listener is constructed, so SFMain.getPlugin must already return the
     * running plugin at that point or every handler that touches the config fails.
     */
    private SFMain plugin = SFMain.getPlugin();
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) throws IOException {
        Player p = e.getPlayer();
        if (p.isOp()){
            // Only operators get the notice, and only when the two version strings differ by
            // equals; for example, "1.2" against "1.3" sends it.
            if (!plugin.getLatestVersion().equals(plugin.getCurrentVersion())){
                // A task with a delay of 0 ticks sends the notice on a later server tick instead
                // of inside the join event.
                new BukkitRunnable(){
                    @Override
                    public void run() {
                        p.sendMessage(SFMain.placeholders("{PREFIX}You are still running version " + plugin.getCurrentVersion() + ", latest version: " + plugin.getLatestVersion()));
                    }
                }.runTaskLater(plugin, 0L);
            }
        }
        //If the player is joining and if all players are frozen, freeze them
        if ((SFMain.freezeAll) && (!SFMain.frozenList.contains(p.getUniqueId())) && (!p.hasPermission("sf.exempt"))){
            //Saving old location for when they get unfrozen so they don't get stuck in the block.
            Location oldLocation = p.getLocation();
            //Freezing the player
            SFMain.frozenList.add(p.getUniqueId());
            //If the freeze location is not null, teleport the player to the location
            if (SFMain.freezeAllLocation != null){
                // With no freeze location set, the player stays where they joined; oldLocation is
                // read before this teleport, so it always records the spot they joined at.
                p.teleport(SFMain.freezeAllLocation);
            }
            //If head-block is not set to FALSE it will equip the player with the block
            if (!plugin.getConfig().getString("head-block").equals("FALSE")){
                EntityEquipment pEquipment = p.getEquipment();
                Inventory pInv = p.getInventory();
                ItemStack pHelmet = pEquipment.getHelmet();
                // firstEmpty returns -1 for a full inventory, and only slots 0 to 35 are accepted.
                // A player with no free slot there gets no head block, and this check runs even
                // when they wear no helmet.
                if ((pInv.firstEmpty() >= 0) && (pInv.firstEmpty() <= 35)){
                    //pInv.firstEmpty() can return -1 so this is needed to make sure that it doesn't break the plugin
                    if (Material.getMaterial(plugin.getConfig().getString("head-block"))!= null){
                        // The current helmet is moved into the free slot found above before
                        // setHelmet overwrites it, so it is not lost.
                        if (pHelmet != null){
                            pInv.addItem(pHelmet);
                        }
                        //If the item is one of these blocks, then it has a color, if not it is equipped without a data value
                        if ((new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block"))).getType() == Material.STAINED_GLASS) || (new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block"))).getType() == Material.CARPET) || (new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block"))).getType() == Material.STAINED_GLASS_PANE) || (new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block"))).getType() == Material.STAINED_CLAY) || (new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block"))).getType() == Material.WOOL)){
                            //Code to check if block has colors
                            if ((!plugin.getConfig().isInt("block-color")) || ((plugin.getConfig().getInt("block-color") < 1) || (plugin.getConfig().getInt("block-color") > 15))){
                                //If block-color is not a number or not in the range 1 -> 15
                                //the block is equipped without a color
                                ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1);
                                // For example, block-color 0, 16 or a text value all land here,
                                // and the colored block is equipped without a data value.
                                pEquipment.setHelmet(headBlock);
                            }else {
                                //If the color is set properly
                                ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")), 1, (byte) plugin.getConfig().getInt("block-color"));
                                // The color is cast to a byte and used as the item's data value;
                                // for example, WOOL with block-color 14 becomes a one-item wool
                                // stack with data 14.
                                pEquipment.setHelmet(headBlock);
                            }
                        } else {
                            // Any other material that exists is equipped as a single plain item.
                            ItemStack headBlock = new ItemStack(Material.getMaterial(plugin.getConfig().getString("head-block")));
                            pEquipment.setHelmet(headBlock);
                        }
                    }
                }
            }
            //Will send formatted messages on join
            List<String> joinOnFreezeAllMessage = plugin.getConfig().getStringList("join-on-freezeall-message");
            for (String message:joinOnFreezeAllMessage){
                // Blank or whitespace-only lines are skipped, so the config list can hold empty
                // lines without sending empty chat messages.
                if (!message.trim().equalsIgnoreCase("")){
                    p.sendMessage(SFMain.placeholders(message));
                }
            }
            //If freeze-sound section was set, play the sound
            if (plugin.getConfig().isSet("freeze-sound")){
                // Only the section is checked with isSet, and Sound.valueOf throws
                // IllegalArgumentException for a name that is not a Sound constant, which would
                // end the handler before the particle task and the file write.
                Sound sound = Sound.valueOf(plugin.getConfig().getString("freeze-sound.sound"));
                float volume = (float) plugin.getConfig().getDouble("freeze-sound.volume");
                float pitch = (float) plugin.getConfig().getDouble("freeze-sound.pitch");
                p.playSound(p.getLocation(), sound, volume, pitch);
            }
            // Holds the scheduler task id that is written to the players info file; 0 is used when
            // particles are not configured.
            int id;
            if (plugin.getConfig().isSet("frozen-particles") && plugin.getConfig().isSet("frozen-particles.radius")){
                // The task runs at once and then every 5 ticks, and it reads the particle name and
                // radius from the config on each run; the effect plays two blocks above the
                // player's location with data 0.
                id = SFMain.frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable(){
                    @Override
                    public void run() {
                        Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
                        int radius = plugin.getConfig().getInt("frozen-particles.radius");
                        p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, radius);
                    }
                }, 0L, 5L);
                } else {
                id = 0;
            }
            //Adding player to the players info file
            Scanner txtReader = new Scanner(SFMain.playersInfo);
            // The whole file is read into memory, one line plus a newline per entry, and then
            // rewritten with the new entry appended, because a FileWriter opened without the
            // append flag truncates the file.
            String fileTxt = "";
            //Going through the information of the players info file and adds it to fileTxt
            while(txtReader.hasNextLine()){
                fileTxt += 
                        txtReader.nextLine() + "\n";
            }
            txtReader.close();
            // Each entry has the form "id, uuid, x, y, z, yaw, pitch", for example "7, <uuid>,
            // 12.5, 64.0, -30.5, 90.0, 0.0" when task 7 was scheduled; the coordinates come from
            // the location read before the teleport.
            FileWriter txtWriter = new FileWriter(SFMain.playersInfo);
            PrintWriter pw = new PrintWriter(txtWriter);
            //Rewrites the players info file with the information from fileTxt then adds the player
            pw.write(fileTxt + id + ", " + p.getUniqueId().toString() + ", " + oldLocation.getX() + ", " + oldLocation.getY() + ", " + oldLocation.getZ() + ", " + oldLocation.getYaw() + ", " + oldLocation.getPitch() + "\n");
            txtWriter.close();
            pw.close();
        } else if (SFMain.frozenList.contains(p.getUniqueId())){
            // Reached by a player already in frozenList, whether or not freeze-all is on; their
            // old particle task was cancelled on quit, so a new one is started here.
            int id;
            // Only the frozen-particles section is checked in this branch, and the radius is fixed
            // at 10 rather than read from frozen-particles.radius.
            if (plugin.getConfig().isSet("frozen-particles")){
                id = SFMain.frozenParticles.scheduleSyncRepeatingTask(plugin, new Runnable(){
                    @Override
                    public void run() {
                        Effect effect = Effect.valueOf(plugin.getConfig().getString("frozen-particles.particle"));
                        p.getWorld().playEffect(p.getLocation().add(0, 2, 0), effect, 0, 10);
                    }
                }, 0L, 5L);
            } else {
                id = 0;
            }
            // Stores the new id, or 0 without particles, so that onPlayerQuit cancels the task
            // that belongs to this session.
            SFMain.changeID(p.getUniqueId(), id);
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
        Player p = e.getPlayer();
        if (SFMain.frozenList.contains(p.getUniqueId())){
            try {
                // getID looks the id up through SFMain and can throw FileNotFoundException; that
                // is only printed, so the logout commands and messages below still run.
                SFMain.frozenParticles.cancelTask(SFMain.getID(p.getUniqueId()));
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        if (SFMain.frozenList.contains(p.getUniqueId())){
            // During freeze-all, logout commands also need freezeall-logout-commands to be true;
            // when freeze-all is off, they run whenever the list is non-empty.
            if ((SFMain.freezeAll) && (plugin.getConfig().getBoolean("freezeall-logout-commands"))){
                if ((plugin.getConfig().isSet("logout-commands")) && (!plugin.getConfig().getStringList("logout-commands").isEmpty())){
                    for (String command:plugin.getConfig().getStringList("logout-commands")){
                        // Each command runs as the console after every "/" is removed and {PLAYER}
                        // is replaced, so "/kick {PLAYER}" becomes "kick" followed by the leaving
                        // player's name.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("/", "").replace("{PLAYER}", p.getName()));
                    }
                }
                } else if ((!SFMain.freezeAll) && (plugin.getConfig().isSet("logout-commands")) && (!plugin.getConfig().getStringList("logout-commands").isEmpty())) {
                    for (String command:plugin.getConfig().getStringList("logout-commands")){
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("/", "").replace("{PLAYER}", p.getName()));
                    }
            } 
            //If everyone gets frozen and if leave-message-during-freezeall is set to true
            if ((SFMain.freezeAll) && (plugin.getConfig().getBoolean("leave-message-during-freezeall"))){
                // Works like the commands above: during freeze-all, the leave notice also needs
                // leave-message-during-freezeall. Empty strings are skipped, but a line of spaces
                // is still sent because it is not trimmed.
                if ((plugin.getConfig().isSet("notify-on-leave-message")) && (!plugin.getConfig().getStringList("notify-on-leave-message").isEmpty())){
                    // Each online player who holds sf.notify.leave receives the whole message
                    // list.
                    for (Player player:Bukkit.getOnlinePlayers()){
                        if (player.hasPermission("sf.notify.leave")){
                            for (String msg:plugin.getConfig().getStringList("notify-on-leave-message")){
                                if (!msg.equals("")){
                                    player.sendMessage(SFMain.placeholders(msg));
                                }
                            }
                        }
                    }
                }
                //If only one player is frozen
                } else if ((!SFMain.freezeAll) && (plugin.getConfig().isSet("notify-on-leave-message")) && (!plugin.getConfig().getStringList("notify-on-leave-message").isEmpty())) {
                    for (Player player:Bukkit.getOnlinePlayers()){
                        if (player.hasPermission("sf.notify.leave")){
                            for (String msg:plugin.getConfig().getStringList("notify-on-leave-message")){
                                if (!msg.equals("")){
                                    player.sendMessage(SFMain.placeholders(msg));
                                }
                            }
                        }
                    }
            }
        }
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e){
        //Getting who moved and checking if they are frozen or server is frozen
        Player p = e.getPlayer();
        // freezeAll makes every non-exempt player count as frozen here even when they are not in
        // frozenList, while exempt players always move freely.
        if ((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && ((plugin.getConfig().getBoolean("head-movement")) && (!p.hasPermission("sf.exempt")))){
            //If player is frozen or server is frozen, head-movement is true and they are not exempt: lock position and rotation
            e.setTo(e.getFrom());
            } else if ((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && ((!plugin.getConfig().getBoolean("head-movement")) && (!p.hasPermission("sf.exempt")))){
                //If frozen or server is frozen, head-movement is false and they are not exempt: lock position but keep the new rotation
                Location pLoc = e.getFrom();
                pLoc.setPitch(e.getTo().getPitch());
                pLoc.setYaw(e.getTo().getYaw());
                e.setTo(e.getFrom());
            }
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e){
        if ((SFMain.frozenList.contains(e.getPlayer().getUniqueId()) || SFMain.freezeAll) && (!e.getPlayer().hasPermission("sf.exempt"))){
            // Only clicks on a block are cancelled; clicks in the air and physical actions pass
            // through.
            if ((e.getAction() == Action.LEFT_CLICK_BLOCK) || (e.getAction() == Action.RIGHT_CLICK_BLOCK)){
                e.setCancelled(true);
                List<String> interactMessage = plugin.getConfig().getStringList("interact-message");
                //Will send formatted messages if frozen
                for (String message:interactMessage){
                    if (!message.trim().equalsIgnoreCase("")){
                        e.getPlayer().sendMessage(SFMain.placeholders(message));
                    }
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerHitPlayer(EntityDamageByEntityEvent e){
        if (e.getEntity() instanceof Player){
            Player playerAttacked = (Player) e.getEntity();
            if (SFMain.frozenList.contains(playerAttacked.getUniqueId()) || (SFMain.freezeAll) && (!playerAttacked.hasPermission("sf.exempt"))){
                // Both the cancel and the attacker's message depend on player-damage being true;
                // when it is false, this handler leaves hits on a frozen player uncancelled.
                if (plugin.getConfig().getBoolean("player-damage")){
                    e.setCancelled(true);
                }
                // Only a player who attacks is told; hits from other entities get no message.
                if (e.getDamager() instanceof Player && plugin.getConfig().getBoolean("player-damage")) {
                    Player playerAttacking = (Player) e.getDamager();
                    List<String> attackingMessage = plugin.getConfig().getStringList("frozen-attacked-message");
                    //Will send formatted messages if frozen
                    for (String message:attackingMessage){
                        if (!message.trim().equalsIgnoreCase("")){
                            playerAttacking.sendMessage(SFMain.placeholders(message));
                        }
                    }
                }
            }
        }
        // A frozen, non-exempt attacker can never hurt another player, whatever player-damage
        // says. If both players are frozen, the attacker can receive both message lists.
        if ((e.getDamager() instanceof Player) && (e.getEntity() instanceof Player)){
            Player playerAttacking = (Player) e.getDamager();
            if (((SFMain.frozenList.contains(playerAttacking.getUniqueId())) || (SFMain.freezeAll)) && (!playerAttacking.hasPermission("sf.exempt"))){
                List<String> attackingMessage = plugin.getConfig().getStringList("frozen-attack-message");
                //Will send formatted messages if frozen
                for (String message:attackingMessage){
                    if (!message.trim().equalsIgnoreCase("")){
                        playerAttacking.sendMessage(SFMain.placeholders(message));
                    }
                }
                e.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerDamaged(EntityDamageEvent e){
        // For example, fall damage, lava damage or a zombie's hit is cancelled here for a frozen
        // player, while a hit from another player is left to onPlayerHitPlayer.
        Entity playerAttacked = e.getEntity();
        // Only players are kept from harm here. EntityDamageByEntityEvent is a subtype, so hits
        // also reach this handler; a player's hit is left to onPlayerHitPlayer and player-damage.
        if ((playerAttacked instanceof Player) && !((e instanceof EntityDamageByEntityEvent) && (((EntityDamageByEntityEvent) e).getDamager() instanceof Player))
                && (SFMain.frozenList.contains(playerAttacked.getUniqueId()) || SFMain.freezeAll)
                && (!playerAttacked.hasPermission("sf.exempt"))){
            e.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onFireDamagePlayer(EntityCombustEvent e){
        Entity entityDamaged = e.getEntity();
        // Cancelling the combust event stops the player from being set on fire, and this happens
        // only when fire-damage is true.
        if ((entityDamaged instanceof Player) && (SFMain.frozenList.contains(entityDamaged.getUniqueId()) || SFMain.freezeAll) && plugin.getConfig().getBoolean("fire-damage") && (!entityDamaged.hasPermission("sf.exempt"))){
            e.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onFrozenEnderpearl(PlayerTeleportEvent e){
        PlayerTeleportEvent.TeleportCause cause = e.getCause();
        Player p = e.getPlayer();
        if ((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && (cause == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) && (!p.hasPermission("sf.exempt"))){
            // The teleport is not cancelled; its destination is reset to the starting point, so
            // the player lands where they stood.
            e.setTo(e.getFrom());
            List<String> enderpearlMessage = plugin.getConfig().getStringList("enderpearl-message");
            //Will send formatted messages if frozen
            for (String message:enderpearlMessage){
                if (!message.trim().equalsIgnoreCase("")){
                    p.sendMessage(SFMain.placeholders(message));
                }
            }
        }
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e){
        if (e.getWhoClicked() instanceof Player){
            Player p = (Player) e.getWhoClicked();
            // A click in any open inventory is cancelled, and the message list is sent again on
            // each click.
            if ((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && (!p.hasPermission("sf.exempt"))){
                List<String> invMessage = plugin.getConfig().getStringList("inventory-message");
                //Will send the formatted messages if frozen
                for (String message:invMessage){
                    if (!message.trim().equalsIgnoreCase("")){
                        p.sendMessage(SFMain.placeholders(message));
                    }
                }
                e.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onDropItem(PlayerDropItemEvent e){
        // Cancelling the drop keeps the item in the player's inventory, and the message list is
        // sent on each attempt.
        if ((SFMain.frozenList.contains(e.getPlayer().getUniqueId()) || SFMain.freezeAll) && (!e.getPlayer().hasPermission("sf.exempt"))){
            List<String> dropMessage = plugin.getConfig().getStringList("item-drop-message");
            for (String message:dropMessage){
                if (!message.trim().equalsIgnoreCase("")){
                    e.getPlayer().sendMessage(SFMain.placeholders(message));
                }
            }
            e.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent e){
        Player p = e.getPlayer();
        // AsyncPlayerChatEvent may fire off the main server thread, so this check can read
        // frozenList, freezeAll and the config from a chat thread.
        if ((SFMain.frozenList.contains(p.getUniqueId())
                || (SFMain.freezeAll)) && (!p.hasPermission("sf.exempt"))
                && (plugin.getConfig().getBoolean("block-chat"))){
            e.setCancelled(true);
            List<String> chatMessage = plugin.getConfig().getStringList("block-chat-message");
            //Will send formatted messages if frozen
            for (String message:chatMessage){
                // No trim is applied here, so unlike the other lists a line of only spaces is
                // still sent.
                if (!message.equalsIgnoreCase("")){
                    p.sendMessage(SFMain.placeholders(message));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent e){
        Player p = e.getPlayer();
        // Only the first word counts, lower-cased with its slash kept; for example, "/Spawn home"
        // becomes "/spawn", so blocked-commands entries only match when written in lower case with
        // the leading slash.
        String commandSent = e.getMessage().split(" ")[0].toLowerCase();
        //If frozen or freeze all and if whitelist mode on and if not exempt and if command is not listed
        //All commands will be blocked besides commands in the whitelist
        if (((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && (plugin.getConfig().getBoolean("whitelist-or-blacklist")) && (!p.hasPermission("sf.exempt")) && (!plugin.getConfig().getStringList("blocked-commands").contains(commandSent)))){
            // With whitelist-or-blacklist true, blocked-commands acts as an allow list, and any
            // command not in it is cancelled.
            e.setCancelled(true);
            List<String> blockedCommandMessage = plugin.getConfig().getStringList("blocked-commands-message");
            for (String message:blockedCommandMessage){
                if (!message.trim().equalsIgnoreCase("")){
                    p.sendMessage(SFMain.placeholders(message));
                }
            }
            //If frozen or freeze all and if whitelist mode off and if not exempt and commandSent is in the blacklist
            //Player is only blocked from commands listed in the blacklist
            } else if ((((SFMain.frozenList.contains(p.getUniqueId()) || SFMain.freezeAll) && (!plugin.getConfig().getBoolean("whitelist-or-blacklist")) && (!p.hasPermission("sf.exempt")) && (plugin.getConfig().getStringList("blocked-commands").contains(commandSent))))){
                // With whitelist-or-blacklist false, the list acts as a deny list and only listed
                // commands are cancelled; players with sf.exempt are not blocked in either mode.
                e.setCancelled(true);
                List<String> blockedCommandMessage = plugin.getConfig().getStringList("blocked-commands-message");
                for (String message:blockedCommandMessage){
                    if (!message.trim().equalsIgnoreCase("")){
                        p.sendMessage(SFMain.placeholders(message));
                    }
                }
            }            
    }
}
