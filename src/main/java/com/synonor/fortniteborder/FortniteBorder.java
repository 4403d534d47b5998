/*
 * Runs a circular storm border built around the first world's spawn. onEnable creates the
 * BorderManager and StormProtectionManager, registers six commands and two listeners, and, when
 * plugin-state.enabled is true, starts the repeating tasks. A one-second task damages players
 * whose distance past the border exceeds the damage buffer, scales the hit by a per-player
 * multiplier and adds it to a running total that drives the storm sickness messages, while a
 * four-tick task draws particle rings near players. onCommand handles every command, and timed
 * size and center changes run as one-tick tasks that step the border. disablePlugin and
 * enablePlugin stop or restart the tasks and store the state in the config.
 */
package com.synonor.fortniteborder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class FortniteBorder extends JavaPlugin implements CommandExecutor {
    /**
     * Shared by every task, listener and command in this class. It is created once in onEnable and
     * not reassigned anywhere here, so all parts work on the same border object.
     */
    private BorderManager border;
    /**
     * Starting size handed to the BorderManager constructor; nothing else in this class reads it.
     */
    private static final double DEFAULT_SIZE = 1000.0;
    /**
     * Handle of the four-tick particle task. It is kept so onDisable and disablePlugin can cancel
     * it, and startParticleEffect replaces it on each start.
     */
    private BukkitTask particleTask;
    /**
     * Handle of the running timed size change started by 'set' or 'add'. A new timed or instant
     * change cancels the task held here, and the task clears the field itself when it finishes.
     * Timed center moves are not stored in this field.
     */
    private BukkitTask currentBorderTask;
    /**
     * Handle of the one-second damage task. disablePlugin cancels it, and enablePlugin starts a
     * new one through startDamageTask.
     */
    private BukkitTask damageTask;
    /**
     * Filled only by updateSafeZonePlayers at enable time, with the UUIDs of online players whose
     * distance from the border is zero or less.
     */
    private Set<UUID> playersInSafeZone = new HashSet<>();
    /**
     * Null when scoreboard.enabled is false or while the plugin is disabled, which is why
     * onDisable and disablePlugin test it before calling cleanup.
     */
    private BorderScoreboard borderScoreboard;
    private StormProtectionManager protectionManager;
    /**
     * Mirrors plugin-state.enabled in the config: onEnable reads it, and disablePlugin and
     * enablePlugin write it. While it is false, onCommand refuses everything except admin
     * requests, and onDisable does not save border data.
     */
    private boolean pluginEnabled = true;
    /**
     * These four fields are the snapshot that disablePlugin writes and enablePlugin reads back.
     * originalCenter also serves as the marker: it stays null until a disable happens during this
     * server run, so enablePlugin restores values only when a snapshot exists.
     */
    private double originalDamage = 0.0;
    private double originalSize = 0.0;
    private Location originalCenter = null;
    private double originalBuffer = 0.0;
    /**
     * Read once when the plugin object is constructed, before onEnable runs saveDefaultConfig and
     * reloadConfig: the names of the functions under "functions", each a list of commands.
     * getFunctionNames returns this same list.
     */
    List<String> functionNames = new ArrayList<>(getConfig().getConfigurationSection("functions").getKeys(false));


    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when no file exists there, then
        // reloads so the values read below come from disk.
        saveDefaultConfig();
        reloadConfig();

        getLogger().info("FortniteBorder has been enabled!");

        // A missing key counts as enabled.
        pluginEnabled = getConfig().getBoolean("plugin-state.enabled", true);
        // The border starts at the spawn point of the first loaded world with DEFAULT_SIZE.
        // Everything after this line, including the protection manager and both listeners, relies
        // on this object.
        border = new BorderManager(
                this,
                getServer().getWorlds().get(0).getSpawnLocation(),
                DEFAULT_SIZE,
                protectionManager
        );
        // Built after the border because it takes the border as a constructor argument. The shield
        // listener, the damage task and the scoreboard all use this one instance.
        protectionManager = new StormProtectionManager(this, border);

    

        if (border == null) {
            getLogger().severe("BorderManager Failed to initialize!");
        }
        // Executors are set for six commands, but tab completion only for four of them; fbhelp and
        // ss get no completer.
        registerCommands();
        FortniteBorderTabCompleter tabCompleter = new FortniteBorderTabCompleter(this);
        getCommand("fborder").setTabCompleter(tabCompleter);
        getCommand("removess").setTabCompleter(tabCompleter);
        getCommand("stormitem").setTabCompleter(tabCompleter);
        getCommand("listss").setTabCompleter(tabCompleter);

        // When the plugin starts disabled, no task or scoreboard is created here, and enablePlugin
        // starts them later. The two listeners below are registered either way.
        if (pluginEnabled) {
            startParticleEffect();
            startDamageTask();
            startStormEffects();
            // Runs only here. The damage task works out storm state from distances each second and
            // does not read this set.
            updateSafeZonePlayers();
            if (getConfig().getBoolean("scoreboard.enabled", true)) {
                borderScoreboard = new BorderScoreboard(this, border, protectionManager);
            }
        }

        // Register the inline Listener for right-click storm shield usage.
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerInteract(PlayerInteractEvent event) {
                // Only right clicks, in the air or on a block, can trigger a shield. Left clicks
                // and physical actions pass through untouched.
                if (event.getAction() == Action.RIGHT_CLICK_AIR ||
                        event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    ItemStack item = event.getItem();
                    // The item counts as a storm shield when its display name equals the
                    // configured name after '&' colour codes are translated, so any item renamed
                    // to that exact coloured text also matches. Cancelling the event keeps the
                    // item's normal right-click use from happening as well.
                    if (item != null && item.hasItemMeta() &&
                            item.getItemMeta().hasDisplayName() &&
                            item.getItemMeta().getDisplayName().equals(
                                    ChatColor.translateAlternateColorCodes('&', getConfig().getString("storm-protection.items.storm-shield.name")))) {
                        protectionManager.activateShield(event.getPlayer(), item);
                        event.setCancelled(true);
                    }
                }
            }
        }, this);

        // Register an inline Listener for respawn events to ensure players spawn inside the border.
        getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPlayerRespawn(PlayerRespawnEvent event) {
                // This listener is registered even while the plugin is disabled, so respawn points
                // are still pulled inside the border then. A distance above 0 is treated as
                // outside.
                Location respawnLoc = event.getRespawnLocation();
                // If the respawn location is outside the border, move it to a safe spot.
                if (border.getDistanceFromBorder(respawnLoc) > 0.0) {
                    // The new point keeps the bearing from the center to the original respawn
                    // point and sits 5 blocks inside the edge. Example: center (0, 0), size 200
                    // and a respawn at (300, 0) give angle 0 and radius 95, so x = 95 and z = 0.
                    Location center = border.getCenter();
                    double angle = Math.atan2(respawnLoc.getZ() - center.getZ(), respawnLoc.getX() - center.getX());
                    // Size is a diameter, so half of it is the edge radius. With a size under 10
                    // the radius is negative, and the point lands on the far side of the center.
                    double radius = border.getSize() / 2 - 5;
                    double x = center.getX() + radius * Math.cos(angle);
                    double z = center.getZ() + radius * Math.sin(angle);
                    World world = respawnLoc.getWorld();
                    // The casts truncate toward zero, so x = -3.7 looks up the column at -3. One
                    // is added so the player stands on top of the highest block, and the original
                    // yaw and pitch are kept.
                    int y = world.getHighestBlockYAt((int) x, (int) z) + 1;
                    Location safeLocation = new Location(world, x, y, z, respawnLoc.getYaw(), respawnLoc.getPitch());
                    event.setRespawnLocation(safeLocation);
                }
            }
        }, this);
    }

    private String replacePlaceholders(String command, CommandSender sender) {
        return command
                .replace("@sender", sender.getName())
                .replace("@player", sender instanceof Player ? sender.getName() : "Console");
    }

    /**
     * Executes a function by its name with the calling sender.
     *
     * @param functionName The name of the function to run.
     * @param sender       Who is running it (could be console or player).
     */
    public void executeFunction(String functionName, CommandSender sender) {
        getLogger().info("Attempting to execute function: " + functionName);
        // Reads the list from the current config object at call time, not from functionNames.
        // Bukkit returns an empty list for a missing path, so an unknown name ends in the warning
        // below rather than an exception.
        List<String> commands = getConfig().getStringList("functions." + functionName);

        if (commands != null && !commands.isEmpty()) {
            // One entry is handled per run, starting on the tick the task is scheduled. A list of
            // five commands without delays therefore dispatches over five ticks, and the task
            // cancels itself on the sixth run. index and waitTicks live inside each task, so
            // several running functions each keep their own position.
            new BukkitRunnable() {
                int index = 0;
                int waitTicks = 0;

                @Override
                public void run() {
                    // While a delay is counting down, each tick only spends one unit of waitTicks.
                    if (waitTicks > 0) {
                        waitTicks--;
                        return;
                    }
                    if (index >= commands.size()) {
                        cancel();
                        return;
                    }

                    String command = commands.get(index);

                    // Check for delay command like "delay(5)" -> waits 5 seconds
                    if (command.startsWith("delay(")) {
                        try {
                            // Every non-digit character is stripped before parsing, so
                            // 'delay(1.5)' reads as 15 seconds and 'delay(0)' sets waitTicks to
                            // -1, which lets the next entry run on the following tick. Text
                            // containing no digits fails to parse.
                            int delaySeconds = Integer.parseInt(command.replaceAll("[^0-9]", ""));
                            index++;
                            // This run is the delay's first tick, so the next entry runs
                            // delaySeconds * 20 ticks after the delay line is reached.
                            waitTicks = delaySeconds * 20 - 1;
                            return;
                        } catch (NumberFormatException e) {
                            // After a bad delay the task stops, so no entry after it runs.
                            getLogger().warning("Invalid delay format in function " + functionName);
                            cancel();
                            return;
                        }
                    }

                    // Replace placeholders and dispatch command
                    command = replacePlaceholders(command, sender);
                    // Every entry runs as the console sender, whoever called the function; the
                    // caller only supplies the placeholder names.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                    index++;
                }
            }.runTaskTimer(this, 0L, 1L);
        } else {
            getLogger().warning("Function " + functionName + " not found or empty.");
        }
    }

    /**
     * Returns the names of the functions under "functions" in config.yml.
     */
    public List<String> getFunctionNames() {
        // Returns the list read when the plugin object was built. Functions added to the config
        // later are missing from it, even though executeFunction reads the live config.
        return functionNames;
    }

    @Override
    public void onDisable() {
        // Shutdown order: the particle task and the scoreboard are stopped first, then the border
        // cleans up, and border data is saved only while the plugin is enabled.
        if (particleTask != null) {
            particleTask.cancel();
        }
        if (borderScoreboard != null) {
            borderScoreboard.cleanup();
        }
        border.cleanup();
        // While disabled the damage is zeroed; the config keeps the values saved at the disable.
        if (pluginEnabled) {
            border.saveBorderData();
        }
        getLogger().info("FortniteBorder has been disabled!");
    }

    /**
     * Rebuilds the set from scratch from current player positions. A distance of exactly 0 counts
     * as inside.
     */
    private void updateSafeZonePlayers() {
        playersInSafeZone.clear();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (border.getDistanceFromBorder(player.getLocation()) <= 0) {
                playersInSafeZone.add(player.getUniqueId());
            }
        }
    }

    private void startDamageTask() {
        // Track whether players were in the storm on the previous check
        Map<UUID, Boolean> wasInStorm = new HashMap<>();
        // Both maps belong to this task instance, so each start from enablePlugin begins with
        // every player treated as outside the storm and with no stored multipliers.
        Map<UUID, Double> lastMultiplier = new HashMap<>();

        // Runs once a second, first after a one-second delay. For each player the order is: detect
        // leaving, detect entering, apply damage, then record the state for the next second.
        // Creative and spectator players are skipped entirely, so their recorded state stays as it
        // was.
        damageTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (player.getGameMode() != GameMode.CREATIVE && player.getGameMode() != GameMode.SPECTATOR) {
                        double distance = border.getDistanceFromBorder(player.getLocation());
                        // In the storm means strictly beyond the buffer: with buffer 5, a distance
                        // of 5 is safe and 5.1 is in the storm. Players between the edge and the
                        // buffer take no damage.
                        boolean isInStorm = distance > border.getDamageBuffer();
                        boolean wasInStormBefore = wasInStorm.getOrDefault(player.getUniqueId(), false);

                        // Handle storm exit
                        if (!isInStorm && wasInStormBefore) {
                            // Leaving the storm sends a message only when the running total has
                            // reached level 1. The cooldown figure is read straight from the
                            // config.
                            double totalDamage = border.getTotalStormDamage(player.getUniqueId());
                            double threshold1 = getConfig().getDouble("storm-sickness.level-1-threshold");
                            
                            // Only show sickness status if they had actual sickness
                            if (totalDamage >= threshold1) {
                                int cooldown = getConfig().getInt("storm-sickness.reset-cooldown");
                                player.sendMessage(String.format("§e⚠ Storm sickness will clear in %d seconds!", cooldown));
                            }

                            // Only stamp the exit time if cooldown has passed
                            if (border.canResetStormSickness(player.getUniqueId())) {
                                border.recordStormExit(player.getUniqueId());
                            }
                            // Clearing the stored multiplier makes the next entry count as a fresh
                            // one.
                            lastMultiplier.remove(player.getUniqueId());
                        }

                        // Handle storm entry
                        if (isInStorm && !wasInStormBefore) {
                            // On entry the player gets the message for the total already
                            // collected, with level 2 taking priority over level 1, and the
                            // current multiplier is stored. Because it is stored before the damage
                            // step, the first-entry condition in the threshold check below does
                            // not fire in this same second.
                            double multiplier = border.getStormDamageMultiplier(player.getUniqueId());
                            if (getConfig().getBoolean("storm-sickness.enabled", true)) {
                                double totalDamage = border.getTotalStormDamage(player.getUniqueId());
                                double threshold1 = getConfig().getDouble("storm-sickness.level-1-threshold");
                                double threshold2 = getConfig().getDouble("storm-sickness.level-2-threshold");

                                if (totalDamage >= threshold2) {
                                    player.sendMessage("§5⚠ Severe Storm Sickness! Taking 200% total damage!");
                                } else if (totalDamage >= threshold1) {
                                    player.sendMessage("§c⚠ Storm Sickness! Taking 150% total damage!");
                                }
                            }
                            lastMultiplier.put(player.getUniqueId(), multiplier);
                        }

                        // Apply damage if in storm
                        if (isInStorm) {
                            if (protectionManager.hasActiveShield(player)) {
                                // No damage while a shield is active, but the player is still
                                // recorded as in the storm, so entering and leaving are seen once.
                                wasInStorm.put(player.getUniqueId(), true);
                                continue;
                            }

                            double baseDamage = border.getDamageAmount();
                            double multiplier = border.getStormDamageMultiplier(player.getUniqueId());
                            // Example: damage amount 2 and multiplier 1.5 give a hit of 3 this
                            // second, and that same 3 is added to the running total below.
                            double finalDamage = baseDamage * multiplier;

                            // Get the status before applying damage
                            double totalDamage = border.getTotalStormDamage(player.getUniqueId());
                            // The total read above does not include this second's hit, so
                            // subtracting finalDamage again tests the second before. With
                            // threshold 2 at 40 and 3 damage a second, totals of 38 and then 41
                            // make the severe message appear once, in the second after the total
                            // passes 40: 41 - 3 = 38 is below 40, while the next check has 44 - 3
                            // = 41, which is not.
                            double threshold1 = getConfig().getDouble("storm-sickness.level-1-threshold");
                            double threshold2 = getConfig().getDouble("storm-sickness.level-2-threshold");
                            
                            // Only notify if storm sickness is enabled
                            if (getConfig().getBoolean("storm-sickness.enabled", true)) {
                                // Notify when crossing thresholds
                                if (totalDamage >= threshold2 && totalDamage - finalDamage < threshold2) {
                                    player.sendMessage("§5⚠ Severe Storm Sickness! Taking 200% total damage!");
                                } else if (totalDamage >= threshold1 && (totalDamage - finalDamage < threshold1 || 
                                         !lastMultiplier.containsKey(player.getUniqueId()))) {
                                    // Only at threshold crossing or when first entering with existing storm sickness
                                    player.sendMessage("§c⚠ Storm Sickness! Taking 150% total damage!");
                                }
                            }

                            // Apply damage
                            player.damage(finalDamage);

                            // Update total storm damage
                            border.addStormDamage(player.getUniqueId(), finalDamage);
                        }

                        // Update in-storm status
                        wasInStorm.put(player.getUniqueId(), isInStorm);
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    /**
     * Every four ticks, starting at once, draws the current ring, and while the border is moving
     * also the target ring.
     */
    private void startParticleEffect() {
        particleTask = new BukkitRunnable() {
            // Track warned players for close proximity warning, across runs
            Map<Player, Boolean> warnedPlayers = new HashMap<>();

            @Override
            public void run() {
                // Particles and block checks always use the first loaded world, whatever world the
                // players are in.
                World world = Bukkit.getWorlds().get(0);
                // Halving turns the sizes into radii: a border size of 1000 gives a ring of radius
                // 500 around the center.
                double size = border.getSize() / 2;
                Location center = border.getCenter();
                // The target radius is only used while border.isMoving() is true.
                double targetSize = border.getTargetSize() / 2;

                // Skip if no players online
                if (Bukkit.getOnlinePlayers().isEmpty()) {
                    return;
                }

                // Spawn particles with variable density based on size
                double spacing = size <= 1000 ? 1.0 : 0.5;
                
                // Calculate which chunks need particles based on player locations
                Map<ChunkCoordinate, Boolean> renderedChunks = new HashMap<>();
                
                // First pass - calculate all rendered chunks
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Calculate the player's distance to the border (not just to the center)
                    double distanceToBorder = Math.abs(
                        Math.sqrt(Math.pow(player.getLocation().getX() - center.getX(), 2) + 
                               Math.pow(player.getLocation().getZ() - center.getZ(), 2)) - size
                    );
                    
                    // Check for being close to the border - warning in chat
                    if (size*2 >= 1000 && distanceToBorder <= 30 && 
                        !warnedPlayers.getOrDefault(player, false)) {
                        // Reached when the border is at least 1000 across, the player is within 30
                        // blocks of the ring and has not been warned yet. The flag is re-armed
                        // only once the player is more than 30 blocks away. Example: radius 600
                        // and a player 580 blocks from the center give a distance of 20, so one
                        // warning is sent.
                        player.sendMessage("§e⚠ Warning: Border is nearby!");
                        warnedPlayers.put(player, true);
                    } else if (distanceToBorder > 30) {
                        // Reset warning when they move away
                        warnedPlayers.put(player, false);
                    }
                    
                    // Calculate visible parts of current border
                    for (double angle = 0; angle < 360; angle += spacing) {
                        // Points are spaced 1 degree apart when the radius is up to 1000 and half
                        // a degree apart above that, giving 360 or 720 points per ring. These are
                        // checked once for each online player.
                        double x = center.getX() + (size * Math.cos(Math.toRadians(angle)));
                        double z = center.getZ() + (size * Math.sin(Math.toRadians(angle)));
                        
                        // Horizontal straight-line distance from this player to the ring point;
                        // height is ignored.
                        double distanceToPoint = Math.sqrt(
                            Math.pow(x - player.getLocation().getX(), 2) + 
                            Math.pow(z - player.getLocation().getZ(), 2)
                        );
                        
                        // For large borders only render particles within 30 blocks of the player
                        if (size*2 >= 1000 && distanceToPoint > 30) {
                            // For borders at least 1000 across, only points within 30 blocks of a
                            // player are collected. Smaller rings keep every point, so their whole
                            // ring is drawn while anyone is online.
                            continue;
                        }
                        
                        // Calculate chunk coordinates
                        int chunkX = (int)x >> 4;
                        // The cast truncates toward zero before the shift, so x = -0.5 becomes 0
                        // and chunk 0, while x = -16.5 becomes -16 and chunk -1.
                        int chunkZ = (int)z >> 4;
                        renderedChunks.put(new ChunkCoordinate(chunkX, chunkZ), true);
                    }
                }

                // Get all points along the two borders in a single pass
                List<Location> borderPoints = new ArrayList<>();
                // Second pass: each angle is converted once and tested for both rings.
                List<Location> targetPoints = new ArrayList<>();

                // Calculate all points once, reusing for both border types
                for (double angle = 0; angle < 360; angle += spacing) {
                    double angleRad = Math.toRadians(angle);
                    
                    // Current border points
                    double x = center.getX() + (size * Math.cos(angleRad));
                    double z = center.getZ() + (size * Math.sin(angleRad));
                    
                    // Check if this point's chunk is visible to any player
                    int chunkX = (int)x >> 4;
                    int chunkZ = (int)z >> 4;
                    
                    // A current-ring point is kept only if its chunk was collected in the first
                    // pass.
                    if (renderedChunks.containsKey(new ChunkCoordinate(chunkX, chunkZ))) {
                        borderPoints.add(new Location(world, x, 0, z));
                    }

                    // Target border points
                    if (border.isMoving()) {
                        x = center.getX() + (targetSize * Math.cos(angleRad));
                        z = center.getZ() + (targetSize * Math.sin(angleRad));
                        
                        // Reuse the same chunk visibility check
                        chunkX = (int)x >> 4;
                        chunkZ = (int)z >> 4;
                        
                        // For borders under 1000 across every target point is kept. For larger
                        // ones a target point must fall in a chunk that already holds a visible
                        // current-ring point, and target points in other chunks are left out.
                        if (size*2 < 1000 || renderedChunks.containsKey(new ChunkCoordinate(chunkX, chunkZ))) {
                            targetPoints.add(new Location(world, x, 0, z));
                        }
                    }
                }

                // Current border
                for (Location loc : borderPoints) {
                    // Calculate dynamic step based on size - bigger borders use bigger steps
                    int yStep = size <= 500 ? 1 : (size <= 2000 ? 2 : (size <= 5000 ? 4 : 8));
                    // A radius up to 500 tests every height, up to 2000 every second height, up to
                    // 5000 every fourth and above that every eighth. Only heights -64, -64 + step
                    // and so on up to the world's maximum height are tested.
                    for (int y = -64; y < world.getMaxHeight(); y += yStep) {
                        Location checkLoc = new Location(world, loc.getX(), y, loc.getZ());
                        Block block = checkLoc.getBlock();
                        // A spot is a non-air block with air directly above it. Every tested
                        // height that matches gets particles, not only the top one, so a column
                        // with open caves can show several layers.
                        if (block.getType() != Material.AIR && block.getRelative(0, 1, 0).getType() == Material.AIR) {
                            Location particleLoc = checkLoc.clone().add(0, 1, 0);
                            // Use number of particles based on the border size
                            int particleAmount = getConfig().getInt("particles.small", 5);
                            // The count grows with the radius: particles.small, medium, big and
                            // huge apply above 0, 500, 2000 and 5000, with defaults 5, 10, 15 and
                            // 20. Later checks override earlier ones, so a radius of 3000 ends
                            // with particles.big.
                            if (size > 500) {
                                particleAmount = getConfig().getInt("particles.medium", 10);
                            }
                            if (size > 2000) {
                                particleAmount = getConfig().getInt("particles.big", 15);
                            }
                            if (size > 5000) {
                                particleAmount = getConfig().getInt("particles.huge", 20);
                            }
                            // One soul fire flame burst sits one block above the surface block,
                            // and a single falling tear is spawned 8 blocks higher.
                            world.spawnParticle(Particle.SOUL_FIRE_FLAME, particleLoc, particleAmount, 0.1, 0.1, 0.1, 0);
                            Location tearLoc = particleLoc.clone().add(0, 8, 0); // Add more vertical offset
                            world.spawnParticle(Particle.FALLING_OBSIDIAN_TEAR, tearLoc, 1, 0.1, 0, 0.1, 0);
                        }
                    }
                }

                // Only render target border particles if moving
                if (border.isMoving()) {
                    // Target border
                    for (Location loc : targetPoints) {
                        // Scan every block height starting at Y=-64
                        for (int y = -64; y < world.getMaxHeight(); y++) {
                            // Unlike the current ring, the target ring tests every height whatever
                            // the radius, and it spawns one flame at the spot and another 8 blocks
                            // up.
                            Location checkLoc = new Location(world, loc.getX(), y, loc.getZ());
                            Block block = checkLoc.getBlock();
                            if (block.getType() != Material.AIR && block.getRelative(0, 1, 0).getType() == Material.AIR) {
                                Location particleLoc = checkLoc.clone().add(0, 1, 0);
                                world.spawnParticle(Particle.FLAME, particleLoc, 1, 0.01, 0, 0.01, 0);
                                Location tearLoc = particleLoc.clone().add(0, 8, 0); // Add more vertical offset
                                world.spawnParticle(Particle.FLAME, tearLoc, 1, 0.01, 0, 0.01, 0);
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(this, 0L, 4L);
    }

    /**
     * Single entry point for all six commands, tested by command name in this order: the disabled
     * check, fbhelp, listss, ss, removess, stormitem, the fborder admin branch, then the other
     * fborder subcommands. The disabled check looks only at args[0], so while disabled any of
     * these commands with 'admin' as its first argument gets past it.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Allow admin commands even when plugin is disabled
        if (!pluginEnabled && !(args.length > 0 && args[0].equalsIgnoreCase("admin"))) {
            sender.sendMessage("§cThe border plugin is currently disabled!");
            return true;
        }
        if (command.getName().equalsIgnoreCase("fbhelp")) {
            // Operators get the full list as one message split by newlines; everyone else only
            // gets the get line.
            if(sender.isOp()) sender.sendMessage("§6=== §aFortniteBorder Commands §6===\n"
                    + "§a/fborder set <size> [time] §7- Set the border to a specific size with optional time\n"
                    + "§a/fborder center <x> <z> [time] §7- Center the border at coordinates with optional time\n"
                    + "§a/fborder damage amount <amount> §7- Set the damage amount outside the border\n"
                    + "§a/fborder damage buffer <distance> §7- Set the buffer distance outside the border before damage starts\n"
                    + "§a/fborder get §7- Show current border size and info\n"
                    + "§a/fborder add <size> [time] §7- Add to the current border size with optional time\n"
                    + "§a/fborder admin <enable|disable> [-b] §7- Enable or disable the plugin with optional broadcast\n"
                    + "§a/fborder functions <function_name> §7- Run a predefined border function which are in the config.yml\n"
                    + "§6Almost every command supports the -b argument at the end to broadcast the action to all players\n"
                    + "§5Stormitem: §d/stormitem <user> shield\n");
            else sender.sendMessage("§6=== §aFortniteBorder Commands §6===\n" + "§a/fborder get §7- Show current border size and info\n");
            return true;
        }

        if (command.getName().equalsIgnoreCase("listss")) {
            // With a name, an operator sees that one player's status even when it is zero. Without
            // a name, only online players at or above the level 1 threshold are listed.
            if (args.length > 0) {
                if (!sender.isOp()) {
                    sender.sendMessage("§cYou don't have permission to check other players!");
                    return true;
                }
                // Bukkit.getPlayer looks only at online players, so the name of an offline player
                // gives 'Player not found'.
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    sender.sendMessage("§cPlayer not found!");
                    return true;
                }
                sender.sendMessage("§6Current Storm Sickness for " + target.getName() + ":");
                // Passing the command name makes showStormSicknessInfo use the wording that names
                // the player, even when operators check themselves.
                showStormSicknessInfo(sender, target, command.getName());
            } else {
                if (!sender.isOp()) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                boolean found = false;
                sender.sendMessage("§6Current Storm Sicknesses:");
                for (Player player : Bukkit.getOnlinePlayers()) {
                    double totalDamage = border.getTotalStormDamage(player.getUniqueId());
                    double threshold1 = getConfig().getDouble("storm-sickness.level-1-threshold");
                    if (totalDamage >= threshold1) {
                        showStormSicknessInfo(sender, player, command.getName());
                        found = true;
                    }
                }
                if (!found) {
                    sender.sendMessage("§aNo players currently have storm sickness!");
                }
            }
            return true;
        }

        if (command.getName().equalsIgnoreCase("ss")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cThis command can only be used by players!");
                return true;
            }
            Player player = (Player) sender;
            
            if (border == null) {
                sender.sendMessage("§cStorm sickness data is not initialized!");
                return true;
            }
            
            // Any exception from the lookup is reported to the player and its stack trace printed
            // to standard error, so it does not reach Bukkit's command handling.
            try {
                sender.sendMessage("§6Your Current Storm Sickness:");
                showStormSicknessInfo(player, player, command.getName());
            } catch (Exception e) {
                sender.sendMessage("§cAn error occurred while checking your storm sickness!");
                e.printStackTrace();
            }
            return true;
        }

        if (command.getName().equalsIgnoreCase("removess")) {
            if (!sender.isOp()) {
                sender.sendMessage("§cYou don't have permission to use this command!");
                return true;
            }
            
            if (args.length < 1) {
                sender.sendMessage("§cUsage: /removess <player> [-b]");
                return true;
            }
            
            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage("§cPlayer not found!");
                return true;
            }

            // -b is recognised only as the second argument, and only in that exact lowercase form.
            boolean broadcast = args.length > 1 && args[1].equals("-b");
            
            // Reset all storm sickness
            border.recordStormExit(target.getUniqueId());
            // The exit time is stamped first, here without the canResetStormSickness check that
            // the damage task applies.
            border.removeStormSickness(target.getUniqueId());
            
            // With -b only the broadcast is sent; the sender and the target get no separate
            // message.
            if (broadcast) {
                Bukkit.broadcastMessage("§6Storm sickness has been removed from " + target.getName());
            } else {
                sender.sendMessage("§aRemoved storm sickness from " + target.getName());
                target.sendMessage("§aYour storm sickness has been removed!");
            }
            return true;
        }

        if (command.getName().equalsIgnoreCase("stormitem")) {
            if (!sender.isOp()) {
                sender.sendMessage("§cYou don't have permission to use this command!");
                return true;
            }

            // The second argument picks the item, and only 'shield', in any case, is known.
            if (args.length < 2) {
                sender.sendMessage("§cUsage: /stormitem <player> shield");
                return true;
            }

            Player target = Bukkit.getPlayer(args[0]);
            if (target == null) {
                sender.sendMessage("§cPlayer not found!");
                return true;
            }

            if (args[1].equalsIgnoreCase("shield")) {
                ItemStack shield = protectionManager.createStormShield();
                target.getInventory().addItem(shield);
                // The item is built by the protection manager and added straight to the target's
                // inventory, and handleFirstPickup is then called for that player.
                protectionManager.handleFirstPickup(target);
                sender.sendMessage("§aGave storm shield to " + target.getName());
                return true;
            }

            sender.sendMessage("§cUnknown item type!");
            return true;
        }

        if (command.getName().equalsIgnoreCase("fborder") && args.length > 0 && args[0].equalsIgnoreCase("admin")) {
            if (!sender.isOp()) {
                sender.sendMessage("§cYou don't have permission to use this command!");
                return true;
            }

            // Here -b is read from the third argument, as in 'fborder admin disable -b'.
            boolean broadcast = args.length > 2 && args[2].equals("-b");

            // A bare 'fborder admin' only reports the current state.
            if (args.length == 1) {
                sender.sendMessage("§6Plugin status: " + (pluginEnabled ? "§aEnabled" : "§cDisabled"));
                return true;
            }

            // Enabling and disabling each refuse to repeat the current state, so their start and
            // stop steps run only on a real change.
            if (args[1].equalsIgnoreCase("enable")) {
                if (pluginEnabled) {
                    sender.sendMessage("§cPlugin is already enabled!");
                    return true;
                }
                enablePlugin();
                if (broadcast) {
                    Bukkit.broadcastMessage("§6The border plugin has been §aenabled§6!");
                } else {
                    sender.sendMessage("§aPlugin enabled!");
                }
                return true;
            }

            if (args[1].equalsIgnoreCase("disable")) {
                if (!pluginEnabled) {
                    sender.sendMessage("§cPlugin is already disabled!");
                    return true;
                }
                disablePlugin();
                if (broadcast) {
                    Bukkit.broadcastMessage("§6The border plugin has been §cdisabled§6!");
                } else {
                    sender.sendMessage("§cPlugin disabled!");
                }
                return true;
            }
        }

        // Other command names return false, and Bukkit then shows the usage text for that command.
        // An admin request with an unknown action, such as 'fborder admin restart', reaches this
        // point and ends in the default branch of the switch below.
        if (!command.getName().equalsIgnoreCase("fborder")) {
            return false;
        }

        // Every remaining fborder subcommand, get included, needs operator status.
        if (!sender.isOp()) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(command.getUsage());
            return true;
        }

        // Handled before the -b scan, so a trailing -b is not stripped here; only args[1] is used
        // as the function name.
        if (args[0].equalsIgnoreCase("functions")) {
            if (args.length < 2) {
                sender.sendMessage("§cUsage: /fborder functions <function_name>");
                return true;
            }
            String functionName = args[1];
            executeFunction(functionName, sender);
            return true;
        }

        // Check if last arg is -b for broadcast
        boolean broadcast = args.length > 0 && args[args.length - 1].equals("-b");
        // timeIndex is 2 when -b is present or when there are more than two arguments, otherwise
        // -1, and only the add branch reads it. Example: 'add 10 30' has three arguments, so the
        // time is read from args[2].
        int timeIndex = broadcast ? 2 : (args.length > 2 ? 2 : -1);

        switch (args[0].toLowerCase()) {
            case "set":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /fborder set <size> [time] [-b]");
                    return true;
                }

                try {
                    // The size is parsed first, so a bad size ends in the invalid number message
                    // before anything changes.
                    double size = Double.parseDouble(args[1]);
                    
                    // The change is timed when a third argument exists and is not -b.
                    // Long.parseLong rejects fractions such as 1.5, which also ends in the invalid
                    // number message.
                    if (args.length > 2 && !args[2].equals("-b")) {
                        long seconds = Long.parseLong(args[2]);
                        // This local shadows the field of the same name and only holds the size
                        // before this change. The equality check below applies only to timed
                        // changes.
                        double originalSize = border.getSize();
                        
                        // Check whether the size actually changes
                        if (size == originalSize) {
                            sender.sendMessage("§cBorder is already at that size!");
                            return true;
                        }
                        
                        // Calculate the size change per tick
                        double toChange = size - originalSize;
                        // Per-tick step: shrinking from 1000 to 500 over 10 seconds gives -500 /
                        // 200 = -2.5 blocks per tick.
                        double sizeChange = toChange / (seconds * 20L);

                        // Cancel any existing border task
                        if (currentBorderTask != null) {
                            // Cancelling first keeps two tasks from stepping the same size at
                            // once; the field is overwritten below.
                            currentBorderTask.cancel();
                        }

                        // Set the target size and moving state
                        border.setTargetSize(size);
                        // Setting the target size and the moving flag lets the particle task draw
                        // the target ring while the size steps.
                        border.setMoving(true);
                        
                        // Notify players if they're outside the safe zone
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            // Warns players whose horizontal distance from the current center is
                            // more than half the new size, that is, players who will be outside
                            // once the change ends. Players who are outside only the current ring
                            // get no warning.
                            Location loc = player.getLocation();
                            double distanceFromCenter = Math.sqrt(
                                Math.pow(loc.getX() - border.getCenter().getX(), 2) +
                                Math.pow(loc.getZ() - border.getCenter().getZ(), 2)
                            );
                            
                            boolean isOutsideTarget = distanceFromCenter > (size / 2);
                            
                            if (isOutsideTarget) {
                                player.sendMessage("§c⚠ You are outside the safe zone! The border is moving! §c⚠");
                            }
                        }

                        // Create the border movement task
                        currentBorderTask = new BukkitRunnable() {
                            // Counts down from seconds * 20, and the first run happens on the
                            // scheduling tick. With 10 seconds there are 200 stepping runs, and
                            // the 201st sets the exact target, which removes drift from the
                            // repeated additions. With 0 seconds the first run sets the final size
                            // at once.
                            int ticks = (int)(seconds * 20L);

                            public void run() {
                                if (ticks <= 0) {
                                    border.setSize(size);
                                    border.setMoving(false);
                                    border.setRemainingTicks(0);
                                    cancel();
                                    currentBorderTask = null;
                                    return;
                                }
                                border.setSize(border.getSize() + sizeChange);
                                // The remaining count is stored before the decrement, so it runs
                                // from 200 down to 1 during a 10-second change and is set to 0 at
                                // the end.
                                border.setRemainingTicks(ticks);
                                ticks--;
                            }
                        }.runTaskTimer(this, 0L, 1L);

                        if (broadcast) {
                            // The speed is the whole change divided by the period. The size and
                            // speed in the broadcast are rounded to two decimals.
                            double blocksPerSecond = Math.abs(originalSize - size) / seconds;
                            String action = size > originalSize ? "expanding" : "shrinking";
                            Bukkit.broadcastMessage(String.format("§6Border is %s to %.2f blocks over %d seconds. (%.2f blocks/sec)", 
                                action, 
                                Math.round(size * 100.0) / 100.0, 
                                seconds,
                                Math.round(blocksPerSecond * 100.0) / 100.0
                            ));
                        } else {
                            double blocksPerSecond = Math.abs(originalSize - size) / seconds;
                            String action = size > originalSize ? "Expanding" : "Shrinking";
                            sender.sendMessage("§aBorder is " + action.toLowerCase() + " to " + size + " blocks over " + seconds + " seconds (" + 
                                String.format("%.2f", blocksPerSecond) + " blocks/sec)");
                        }
                    } else {
                        // Stop any running border change so it doesn't override this size
                        if (currentBorderTask != null) {
                            currentBorderTask.cancel();
                            currentBorderTask = null;
                        }
                        // An instant set cancels any timed change and makes the target equal the
                        // size, so no target ring remains.
                        double originalSize = border.getSize();
                        border.setSize(size);
                        border.setMoving(false); // Make sure we're not moving
                        border.setTargetSize(size); // Set target size to current size
                        
                        if (broadcast) {
                            String action = size > originalSize ? "expanded" : "shrunk";
                            Bukkit.broadcastMessage(String.format("§6The border has been %s to %.2f blocks.", action, Math.round(size * 100.0) / 100.0));
                        } else {
                            String action = size > originalSize ? "Expanded" : "Shrunk";
                            sender.sendMessage("§a" + action + " border to " + size + " blocks");
                        }
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number format");
                }
                // Runs after the try block, so data is saved even when parsing failed and nothing
                // changed.
                border.saveBorderData();
                break;

            case "center":
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /fborder center <x> <z> [time] [-b]");
                    return true;
                }

                try {
                    // parseCoordinate returns 0 for text it cannot parse, so 'center abc 5' moves
                    // x to 0. The catch below only sees a bad time value.
                    double x = parseCoordinate(args[1], sender, true);
                    double z = parseCoordinate(args[2], sender, false);

                    if (args.length > 3 && !args[3].equals("-b")) {
                        long seconds = Long.parseLong(args[3]);
                        Location start = border.getCenter();
                        // Per-tick offsets are measured from the center at command time: moving
                        // from (0, 0) to (100, 50) over 10 seconds gives 0.5 and 0.25 per tick.
                        double dx = (x - start.getX()) / (seconds * 20L);
                        double dz = (z - start.getZ()) / (seconds * 20L);

                        // This task is held in no field. Its final run sets the exact target
                        // center, which removes drift from the repeated additions.
                        new BukkitRunnable() {
                            int ticks = (int)(seconds * 20L);

                            public void run() {
                                if (ticks <= 0) {
                                    border.setCenter(x, z);
                                    cancel();
                                    return;
                                }
                                border.setCenter(
                                    border.getCenter().getX() + dx,
                                    border.getCenter().getZ() + dz
                                );
                                ticks--;
                            }
                        }.runTaskTimer(this, 0L, 1L);

                        if (broadcast) {
                            double distance = Math.sqrt(Math.pow(x - start.getX(), 2) + Math.pow(z - start.getZ(), 2));
                            double blocksPerSecond = distance / seconds;
                            // Each coordinate prints as its integer part followed by its first two
                            // decimal digits, truncated: x = 12.345 shows as 12.34.
                            Bukkit.broadcastMessage(String.format("§6The border is moving to %d.%02d %d.%02d, this will take %d seconds. (%.2f blocks/sec)",
                                    (int)x, Math.abs((int)((x % 1) * 100)),
                                    (int)z, Math.abs((int)((z % 1) * 100)),
                                    seconds,
                                    Math.round(blocksPerSecond * 100.0) / 100.0));
                        } else {
                            double distance = Math.sqrt(Math.pow(x - start.getX(), 2) + Math.pow(z - start.getZ(), 2));
                            double blocksPerSecond = distance / seconds;
                            sender.sendMessage("§aMoving border center to " + x + " " + z + " over " + seconds + " seconds (" +
                                String.format("%.2f", blocksPerSecond) + " blocks/sec)");
                        }
                    } else {
                        // An immediate center change moves the whole border at once; size and
                        // target size stay as they were.
                        border.setCenter(x, z);
                        if (broadcast) {
                            Bukkit.broadcastMessage(String.format("§6The border center has been set to %.2f. %.2f.", Math.round(x * 100.0) / 100.0, Math.round(z * 100.0) / 100.0));
                        } else {
                            sender.sendMessage("§aSet border center to " + x + " " + z);
                        }
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number format");
                }
                // As with set, data is saved even after a parse error.
                border.saveBorderData();
                break;

            case "damage":
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /fborder damage <amount|buffer> <value> [-b]");
                    return true;
                }

                try {
                    // The value is parsed before the kind is checked, so a bad number is reported
                    // for any kind. A second word other than amount or buffer changes nothing and
                    // sends no reply, but the data is still saved.
                    double value = Double.parseDouble(args[2]);

                    if (args[1].equalsIgnoreCase("amount")) {
                        border.setDamageAmount(value);
                        if (broadcast) {
                            Bukkit.broadcastMessage(String.format("§6The border damage has been set to %.2f per second.", Math.round(value * 100.0) / 100.0));
                        } else {
                            sender.sendMessage("§aSet border damage to " + value + " per second");
                        }
                    } else if (args[1].equalsIgnoreCase("buffer")) {
                        border.setDamageBuffer(value);
                        if (broadcast) {
                            Bukkit.broadcastMessage(String.format("§6The border damage buffer has been set to %.2f blocks.", Math.round(value * 100.0) / 100.0));
                        } else {
                            sender.sendMessage("§aSet border damage buffer to " + value + " blocks");
                        }
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number format");
                }
                border.saveBorderData();
                break;

            case "get":
                // Shows the raw double values without rounding.
                sender.sendMessage("§aBorder Info:");
                sender.sendMessage("§7Size: §f" + border.getSize());
                sender.sendMessage("§7Center: §f" + border.getCenter().getX() + ", " + border.getCenter().getZ());
                sender.sendMessage("§7Damage Amount: §f" + border.getDamageAmount());
                sender.sendMessage("§7Damage Buffer: §f" + border.getDamageBuffer());
                break;

            case "add":
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /fborder add <size> [time] [-b]");
                    return true;
                }

                try {
                    double addSize = Double.parseDouble(args[1]);
                    // The new size is the current size plus the argument, so a negative argument
                    // shrinks the border: 1000 plus -200 gives 800.
                    double newSize = border.getSize() + addSize;

                    // The time argument must come before a trailing -b. 'add 10 30' and 'add 10 30
                    // -b' change the size over 30 seconds, while 'add 10 -b' gives index 2, which
                    // is not below 3 - 1, so that change is instant.
                    if (timeIndex != -1 && timeIndex < args.length - (broadcast ? 1 : 0)) {
                        long seconds = Long.parseLong(args[timeIndex]);
                        double originalSize = border.getSize();
                        
                        // Check whether the size actually changes
                        if (newSize == originalSize) {
                            sender.sendMessage("§cBorder is already at that size!");
                            return true;
                        }
                        
                        double change = newSize - originalSize;
                        // The same per-tick stepping as in set: adding 200 over 10 seconds gives 1
                        // block per tick.
                        double sizeChange = change / (seconds * 20L);

                        // Cancel any existing border task
                        if (currentBorderTask != null) {
                            currentBorderTask.cancel();
                        }

                        // Set the target size and moving state
                        border.setTargetSize(newSize);
                        border.setMoving(true);
                        
                        // Notify players if they're outside the safe zone
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            Location loc = player.getLocation();
                            double distanceFromCenter = Math.sqrt(
                                Math.pow(loc.getX() - border.getCenter().getX(), 2) +
                                Math.pow(loc.getZ() - border.getCenter().getZ(), 2)
                            );
                            
                            boolean isOutsideTarget = distanceFromCenter > (newSize / 2);
                            
                            if (isOutsideTarget) {
                                player.sendMessage("§c⚠ You are outside the safe zone! The border is moving! §c⚠");
                            }
                        }

                        // Create the border movement task
                        currentBorderTask = new BukkitRunnable() {
                            // The same countdown as in set: the last run sets newSize exactly,
                            // clears the moving flag and clears the field.
                            int ticks = (int)(seconds * 20L);

                            public void run() {
                                if (ticks <= 0) {
                                    border.setSize(newSize);
                                    border.setMoving(false);
                                    cancel();
                                    currentBorderTask = null;
                                    return;
                                }
                                border.setSize(border.getSize() + sizeChange);
                                border.setRemainingTicks(ticks);
                                ticks--;
                            }
                        }.runTaskTimer(this, 0L, 1L);

                        if (broadcast) {
                            double blocksPerSecond = Math.abs(originalSize - newSize) / seconds;
                            // The wording follows the sign of addSize rather than comparing the
                            // sizes.
                            String action = addSize > 0 ? "expanding" : "shrinking";
                            Bukkit.broadcastMessage(String.format("§6The border is %s to %.2f blocks. This will take %d seconds. (%.2f blocks/sec)", 
                                action, newSize, seconds, blocksPerSecond));
                        } else {
                            double blocksPerSecond = Math.abs(originalSize - newSize) / seconds;
                            String action = addSize > 0 ? "Adding" : "Removing";
                            sender.sendMessage("§a" + action + " " + Math.abs(addSize) + " blocks " + 
                                (addSize > 0 ? "to" : "from") + " border over " + seconds + " seconds (" + 
                                String.format("%.2f", blocksPerSecond) + " blocks/sec)");
                        }
                    } else {
                        // Only cancel if there's an existing task
                        if (currentBorderTask != null) {
                            currentBorderTask.cancel();
                            currentBorderTask = null;
                        }
                        // An instant add cancels any timed change and makes the target equal the
                        // new size.
                        border.setSize(newSize);
                        border.setMoving(false);
                        border.setTargetSize(newSize); // Set target size to match current size
                        if (broadcast) {
                            String action = addSize > 0 ? "expanded" : "shrunk";
                            Bukkit.broadcastMessage(String.format("§6The border has been %s to %.2f blocks.", action, newSize));
                        } else {
                            String action = addSize > 0 ? "Added" : "Removed";
                            sender.sendMessage("§a" + action + " " + Math.abs(addSize) + " blocks " + 
                                (addSize > 0 ? "to" : "from") + " border");
                        }
                    }
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid number format");
                }
                // Saved after the try block, so this also runs when parsing failed.
                border.saveBorderData();
                break;

            default:
                // Unknown subcommands, including admin with an unknown action, get the command's
                // usage text.
                sender.sendMessage(command.getUsage());
                return true;
        }
        return true;
    }

    /**
     * Parses a coordinate value from a command argument
     * A tilde (~) stands for the sender's current coordinate
     * @param arg The command argument string
     * @param sender The command sender (used for ~ coordinates)
     * @param isX Whether this is an X coordinate (true) or Z coordinate (false)
     * @return The parsed coordinate value, or 0 if it can't be parsed
     */
    private double parseCoordinate(String arg, CommandSender sender, boolean isX) {
        // Handle tilde notation
        if (arg.equals("~")) {
            // Only a bare '~' is relative. The console has no position, so it gets 0.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                return isX ? player.getLocation().getX() : player.getLocation().getZ();
            } else {
                // Console senders have no position, default to 0
                return 0.0;
            }
        }
        
        // Regular coordinate parsing
        try {
            // Anything Double.parseDouble rejects, such as '~5' or 'abc', gives 0 instead of an
            // error, so callers cannot tell bad input from a real 0.
            return Double.parseDouble(arg);
        } catch (Exception e) {
            return 0;
        }
    }

    private void showStormSicknessInfo(CommandSender sender, Player player, String commandName) {
        // Level 2 wins when both thresholds are met, and below level 1 the player has none. The
        // 'You have' wording is used only when the viewer is the player and the command is not
        // listss; otherwise the line names the player.
        double totalDamage = border.getTotalStormDamage(player.getUniqueId());
        double threshold1 = getConfig().getDouble("storm-sickness.level-1-threshold");
        double threshold2 = getConfig().getDouble("storm-sickness.level-2-threshold");
        String playerName = player.getName();

        boolean isListCommand = commandName.equalsIgnoreCase("listss");

        if (totalDamage >= threshold2) {
            // Level 2 - Severe storm sickness
            Long lastExit = border.getLastStormExit(player.getUniqueId());
            if (lastExit != null) {
                // Times are in whole seconds. Example: a cooldown of 60 and an exit 45 seconds ago
                // leave 15. When the time has already run out, nothing is printed for this player.
                long now = System.currentTimeMillis() / 1000L;
                int remainingTime = getConfig().getInt("storm-sickness.reset-cooldown") - (int)(now - lastExit);
                if (remainingTime > 0) {
                    if (sender == player && !isListCommand) {
                        sender.sendMessage("§5⚠ You have Severe Storm Sickness!");
                        sender.sendMessage("§bTime until cure: §f" + remainingTime + " seconds");
                    } else {
                        sender.sendMessage("§e" + playerName + ": §5Severe Storm Sickness");
                        sender.sendMessage("§bTime until cure: §f" + remainingTime + " seconds");
                    }
                }
            } else {
                // Without a recorded exit time only the level line is shown, without a countdown.
                if (sender == player && !isListCommand) {
                    sender.sendMessage("§5⚠ You have Severe Storm Sickness!");
                } else {
                    sender.sendMessage("§e" + playerName + ": §5Severe Storm Sickness");
                }
            }
        } else if (totalDamage >= threshold1) {
            // Level 1 - Regular storm sickness
            Long lastExit = border.getLastStormExit(player.getUniqueId());
            if (lastExit != null) {
                long now = System.currentTimeMillis() / 1000L;
                // The same countdown as for level 2, and again nothing is printed once it has run
                // out.
                int remainingTime = getConfig().getInt("storm-sickness.reset-cooldown") - (int)(now - lastExit);
                if (remainingTime > 0) {
                    if (sender == player && !isListCommand) {
                        sender.sendMessage("§c⚠ You have Storm Sickness!");
                        sender.sendMessage("§bTime until cure: §f" + remainingTime + " seconds");
                    } else {
                        sender.sendMessage("§e" + playerName + ": §cStorm Sickness");
                        sender.sendMessage("§bTime until cure: §f" + remainingTime + " seconds");
                    }
                }
            } else {
                if (sender == player && !isListCommand) {
                    sender.sendMessage("§c⚠ You have Storm Sickness!");
                } else {
                    sender.sendMessage("§e" + playerName + ": §cStorm Sickness");
                }
            }
        } else {
            // No storm sickness
            if (sender == player && !isListCommand) {
                // Below level 1 the status is always printed, so a self-check or a named listss
                // check always gets a reply.
                sender.sendMessage("You don't have storm sickness!");
            } else {
                sender.sendMessage("§a" + playerName + " doesn't have storm sickness!");
            }
        }
    }

    private void showHelpMessage(CommandSender sender) {
        // Sends one line per command. Operators get the admin commands first, and every sender
        // gets the ss and fbhelp lines.
        if (sender.isOp()) {
            sender.sendMessage("§6=== FortniteBorder Admin Commands ===");
            sender.sendMessage("§e/fborder set <size> [time] [-b] §7- Set border size");
            sender.sendMessage("§e/fborder center <x> <z> [time] [-b] §7- Set border center");
            sender.sendMessage("§e/fborder damage amount <amount> [-b] §7- Set damage per second");
            sender.sendMessage("§e/fborder damage buffer <distance> [-b] §7- Set damage buffer");
            sender.sendMessage("§e/fborder add <size> [time] [-b] §7- Add/subtract from border size");
            sender.sendMessage("§e/fborder get §7- Get current border info");
            sender.sendMessage("§e/listss [player] §7- List storm sickness status");
            sender.sendMessage("§e/removess <player> [-b] §7- Remove storm sickness");
            sender.sendMessage("§7Use -b flag to broadcast changes");
        } else {
            sender.sendMessage("§6=== FortniteBorder Commands ===");
        }
        sender.sendMessage("§e/ss §7- Check your storm sickness status");
        sender.sendMessage("§e/fbhelp §7- Show this help message");
    }

    private void startStormEffects() {
        // Delegates to the protection manager. It runs on start and on re-enable, while
        // disablePlugin calls protectionManager.cleanup instead.
        protectionManager.startStormEffects();
    }

    private void disablePlugin() {
        // Cancel all tasks
        if (particleTask != null) {
            // Cancels the tasks this class holds, snapshots and saves the border values, then
            // zeroes the damage and turns off lightning, proximity lightning and sickness in the
            // config. The config file is saved at the end, so the disabled state survives a
            // restart.
            particleTask.cancel();
            particleTask = null;
        }
        if (borderScoreboard != null) {
            borderScoreboard.cleanup();
            borderScoreboard = null;
        }
        if (currentBorderTask != null) {
            currentBorderTask.cancel();
            currentBorderTask = null;
        }
        // Reached only while pluginEnabled is true, and both paths that set it to true start the
        // damage task first, so damageTask is set here.
        damageTask.cancel();

        // Store current settings, also in the config file, where they stay while disabled
        originalSize = border.getSize();
        originalCenter = border.getCenter().clone();
        originalDamage = border.getDamageAmount();
        originalBuffer = border.getDamageBuffer();
        border.saveBorderData();

        // Disable all border-related features
        border.setDamageAmount(0);
        border.stopAllTasks();
        protectionManager.cleanup();

        // Disable config options temporarily
        getConfig().set("storm-effects.lightning.enabled", false);
        getConfig().set("storm-effects.proximity-lightning.enabled", false);
        getConfig().set("storm-sickness.enabled", false);

        // Clear scoreboards
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Each online player gets a new empty scoreboard in place of whatever the border
            // scoreboard showed.
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        }

        pluginEnabled = false;
        getConfig().set("plugin-state.enabled", false);
        saveConfig();
    }

    private void enablePlugin() {
        // Does nothing when already enabled. Otherwise it restores the snapshot if one exists,
        // sets the three config flags to true rather than to their values before the disable,
        // restarts the tasks and the scoreboard, and saves plugin-state.enabled as true.
        if (!pluginEnabled) {
            // Restore the settings stored, and the sickness check stopped, when this run disabled
            // the plugin. After a restart while disabled, the border already holds the values
            // loaded from the config.
            if (originalCenter != null) {
                border.setDamageAmount(originalDamage);
                border.setSize(originalSize);
                border.setCenter(originalCenter.getX(), originalCenter.getZ());
                border.setDamageBuffer(originalBuffer);
                border.startSicknessCooldownCheck();
            }

            // Re-enable config options
            getConfig().set("storm-effects.lightning.enabled", true);
            getConfig().set("storm-effects.proximity-lightning.enabled", true);
            getConfig().set("storm-sickness.enabled", true);

            // Start all tasks
            startParticleEffect();
            startDamageTask();
            startStormEffects();

            // Recreate scoreboard if enabled
            if (getConfig().getBoolean("scoreboard.enabled", true)) {
                borderScoreboard = new BorderScoreboard(this, border, protectionManager);
            }

            pluginEnabled = true;
            getConfig().set("plugin-state.enabled", true);
            saveConfig();
        }
    }

    private void registerCommands() {
        // Register all commands
        getCommand("fborder").setExecutor(this);
        getCommand("ss").setExecutor(this);
        getCommand("listss").setExecutor(this);
        getCommand("removess").setExecutor(this);
        getCommand("fbhelp").setExecutor(this);
        getCommand("stormitem").setExecutor(this);
    }

}  // End of FortniteBorder class
