/*
 * Manages a timed "storm shield" item and the lightning that hits players outside the border.
 * createStormShield builds the item from config, and activateShield uses one of it, records an end
 * time and schedules both its removal and an expiry warning. The protectionTasks map is the single
 * record of whether a shield is active, and hasActiveShield, getShieldTimeLeft and the lightning
 * checks all read it. startStormEffects starts a repeating task that, for each online player
 * beyond the border's damage buffer, runs checkLightningStrike and may strike a random spot
 * nearby. cleanup cancels the task stored by startStormEffects, so it expects that method to have
 * run first.
 */
package com.synonor.fortniteborder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class StormProtectionManager {
    private final JavaPlugin plugin;
    private final BorderManager borderManager;
    /**
     * Per player, the item keys whose first-pickup message has already been sent; only
     * "storm-shield" is ever added, and the map lives only in memory.
     */
    private final Map<UUID, Set<String>> seenItems;
    /**
     * A key here means the player's shield is active; the value is the pending removal task.
     */
    private final Map<UUID, BukkitTask> protectionTasks;
    private final Map<UUID, ItemStack> activeShields;
    /**
     * Wall-clock end time in milliseconds for each activation, read only by getShieldTimeLeft.
     */
    private final Map<UUID, Long> shieldEndTimes;
    private BukkitTask stormEffectsTask;

    public StormProtectionManager(JavaPlugin plugin, BorderManager borderManager) {
        this.plugin = plugin;
        this.borderManager = borderManager;
        this.seenItems = new HashMap<>();
        this.protectionTasks = new HashMap<>();
        this.activeShields = new HashMap<>();
        this.shieldEndTimes = new HashMap<>();
    }

    public ItemStack createStormShield() {
        String materialName = plugin.getConfig().getString("storm-protection.items.storm-shield.material");
        // valueOf needs the exact enum constant name and throws on an unknown or missing config
        // value.
        Material material = Material.valueOf(materialName);
        
        ItemStack shield = new ItemStack(material);
        ItemMeta meta = shield.getItemMeta();
        
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', 
            plugin.getConfig().getString("storm-protection.items.storm-shield.name")));
        
        List<String> lore = plugin.getConfig().getStringList("storm-protection.items.storm-shield.lore");
        meta.setLore(lore);
        
        shield.setItemMeta(meta);
        return shield;
    }

    public void activateShield(Player player, ItemStack shield) {
        // A second activation is refused before any item is used up.
        if (protectionTasks.containsKey(player.getUniqueId())) {
            player.sendMessage("§cYou already have an active shield!");
            return;
        }

        // Config seconds times 20 server ticks per second, e.g. 30 seconds gives 600 ticks.
        int duration = plugin.getConfig().getInt("storm-protection.items.storm-shield.duration") * 20;
        // Each tick is 50 ms, so 600 ticks puts the end time 30000 ms from now.
        shieldEndTimes.put(player.getUniqueId(), System.currentTimeMillis() + (duration * 50)); // Convert ticks to ms

        // Effects
        player.playSound(player.getLocation(),
            Sound.valueOf(plugin.getConfig().getString("storm-protection.items.storm-shield.effects.activation-sound")),
            1.0f, 1.0f);

        // Consume one shield item
        shield.setAmount(shield.getAmount() - 1);
        // The stored stack is the same one passed in, already reduced by one.
        activeShields.put(player.getUniqueId(), shield);

        // Schedule removal
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Passing true makes removal send the expiry message and play the break sound.
            deactivateShield(player, true);
        }, duration);

        // Warning before expiration
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // This warning task is never stored or cancelled, so this check keeps it quiet if the
            // shield was removed earlier; with duration 600 and warning-time 10 it fires at tick
            // 400.
            if (protectionTasks.containsKey(player.getUniqueId())) {
                player.sendMessage("§e⚠ Storm Shield expires in 10 seconds!");
            }
        }, duration - (plugin.getConfig().getInt("storm-protection.items.storm-shield.warning-time") * 20));

        protectionTasks.put(player.getUniqueId(), task);
        player.sendMessage("§5Storm Shield activated! §7(30 seconds)");
    }

    public void deactivateShield(Player player, boolean expired) {
        // remove returns null when no shield is active, so calling this twice or on a player
        // without a shield does nothing beyond the optional message.
        BukkitTask task = protectionTasks.remove(player.getUniqueId());
        if (task != null) {
            task.cancel();
        }
        activeShields.remove(player.getUniqueId());

        // With false the shield is removed with no message or sound.
        if (expired) {
            player.sendMessage("§cYour Storm Shield has expired!");
            player.playSound(player.getLocation(),
                Sound.valueOf(plugin.getConfig().getString("storm-protection.items.storm-shield.effects.break-sound")),
                1.0f, 1.0f);
        }
    }

    public boolean hasActiveShield(Player player) {
        return protectionTasks.containsKey(player.getUniqueId());
    }

    public void handleFirstPickup(Player player) {
        // The player's set is created on first use.
        if (!seenItems.containsKey(player.getUniqueId())) {
            seenItems.put(player.getUniqueId(), new HashSet<>());
        }

        // The message is sent once per player while this manager exists, because the key is added
        // right after sending it.
        if (!seenItems.get(player.getUniqueId()).contains("storm-shield")) {
            List<String> messages = plugin.getConfig()
                .getStringList("storm-protection.items.storm-shield.first-pickup-message");
            
            for (String message : messages) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
            }
            
            seenItems.get(player.getUniqueId()).add("storm-shield");
        }
    }

    /**
     * Cancelling the removal tasks keeps deactivateShield from running after shutdown. The storm
     * effects stop too, until startStormEffects runs again.
     */
    public void cleanup() {
        stormEffectsTask.cancel();
        for (BukkitTask task : protectionTasks.values()) {
            task.cancel();
        }
        // shieldEndTimes is left as it is, but getShieldTimeLeft checks protectionTasks first and
        // so returns 0 after this.
        protectionTasks.clear();
        activeShields.clear();
    }

    // Seconds left on the player's active shield, or 0 if none
    public int getShieldTimeLeft(Player player) {
        BukkitTask task = protectionTasks.get(player.getUniqueId());
        if (task == null) return 0;
        
        Long endTime = shieldEndTimes.get(player.getUniqueId());
        if (endTime == null) return 0;
        
        // Integer division drops the fraction, e.g. 29999 ms left gives 29.
        return (int) ((endTime - System.currentTimeMillis()) / 1000);
    }

    public void checkLightningStrike(Player player) {
        // Lightning only targets sick players without shield protection
        if (!plugin.getConfig().getBoolean("storm-effects.lightning.enabled") || 
            hasActiveShield(player) || !isPlayerSick(player)) {
            return;
        }

        // Check if player is outside the border (in storm)
        double distance = borderManager.getDistanceFromBorder(player.getLocation());
        // The same buffer test as in startStormEffects, repeated so direct callers are covered
        // too.
        if (distance <= borderManager.getDamageBuffer()) {
            return; // Player is in the safe buffer zone
        }

        int chance = plugin.getConfig().getInt("storm-effects.lightning.chance");
        // roll is 0 to 99, so a chance of 25 strikes on 25 of the 100 values, 0 never strikes and
        // 100 always does.
        int roll = new Random().nextInt(100);

        if (roll < chance) {
            // Convert the lightning location to integers
            int x = (int) Math.ceil(player.getLocation().getX());
            int y = (int) Math.ceil(player.getLocation().getY());
            int z = (int) Math.ceil(player.getLocation().getZ());
            
            // Strike at the integer coordinates in the player's own world
            player.getWorld().strikeLightning(new Location(player.getWorld(), x, y, z));
            
            player.damage(plugin.getConfig().getInt("storm-effects.lightning.damage"));
            player.sendMessage("§aLightning has struck you!");
        } else {
            player.sendMessage("§cNo lightning strike this time.");
        }
    }

    private boolean isPlayerSick(Player player) {
        // Sick once accumulated storm damage reaches the level-1 threshold
        double totalDamage = borderManager.getTotalStormDamage(player.getUniqueId());
        double level1Threshold = plugin.getConfig().getDouble("storm-sickness.level-1-threshold");
        // The threshold is inclusive, so damage equal to it already counts as sick.
        return totalDamage >= level1Threshold;
    }

    public void startStormEffects() {
        // The task starts at once (delay 0) and repeats every frequency times 20 ticks, e.g. 2
        // seconds gives 40 ticks.
        stormEffectsTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    double distance = borderManager.getDistanceFromBorder(player.getLocation());
                    // Only players beyond the damage buffer are considered at all.
                    if (distance > borderManager.getDamageBuffer()) {
                        checkLightningStrike(player);
                        // Check for proximity lightning
                        if (plugin.getConfig().getBoolean("storm-effects.proximity-lightning.enabled")) {
                            int radius = plugin.getConfig().getInt("storm-effects.proximity-lightning.radius");
                            int strikeChance = plugin.getConfig().getInt("storm-effects.proximity-lightning.strike-chance");
                            
                            if (new Random().nextInt(100) < strikeChance) {
                                // Find a random location within radius
                                double x = player.getLocation().getX() + (new Random().nextInt(radius) - radius/2);
                                double z = player.getLocation().getZ() + (new Random().nextInt(radius) - radius/2);
                                World world = player.getWorld();
                                
                                // Get the highest block Y at this location
                                int y = world.getHighestBlockYAt((int)x, (int)z) + 1;
                                
                                // Strike the lightning in the player's world, where the height was read
                                world.strikeLightning(new Location(world,
                                    (int)Math.ceil(x), 
                                    y, 
                                    (int)Math.ceil(z)));
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, plugin.getConfig().getInt("storm-effects.proximity-lightning.frequency") * 20L);
    }
}
