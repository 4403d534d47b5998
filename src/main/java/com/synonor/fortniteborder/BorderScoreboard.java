/*
 * Builds a sidebar for each player showing the border size, any storm shield time, damage,
 * remaining shrink time, distance and direction hints to the border and the safe zone, and a count
 * of survival-mode players. A repeating task started by the constructor rebuilds a new scoreboard
 * for every online player on each run and assigns it, so no lines carry over between runs. Values
 * come from BorderManager, StormProtectionManager and the config, which is read on every update,
 * so config edits show on the next run. Lines are ranked by a counter that starts at 15 and
 * decreases, so earlier lines sit higher.
 */
package com.synonor.fortniteborder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class BorderScoreboard {
    private final JavaPlugin plugin;
    private final BorderManager borderManager;
    private BukkitTask updateTask;
    private final ScoreboardManager manager;
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final StormProtectionManager protectionManager;

    public BorderScoreboard(JavaPlugin plugin, BorderManager borderManager, StormProtectionManager protectionManager) {
        this.plugin = plugin;
        this.borderManager = borderManager;
        this.protectionManager = protectionManager;
        
        // Initialize scoreboard
        this.manager = Bukkit.getScoreboardManager();
        this.scoreboard = manager.getNewScoreboard();
        this.objective = scoreboard.registerNewObjective("border_info", Criteria.DUMMY, 
            ChatColor.translateAlternateColorCodes('&', 
                plugin.getConfig().getString("scoreboard.title", "&5Storm Info")));
        this.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        
        // Start the update task
        startScoreboardUpdate();
    }

    private void startScoreboardUpdate() {
        // The interval is passed straight to runTaskTimer, so it is in ticks; the default of 5
        // ticks is a quarter second.
        int updateInterval = plugin.getConfig().getInt("scoreboard.update-interval", 5);
        
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    updateScoreboard(player);
                }
            }
        }.runTaskTimer(plugin, 0L, updateInterval);
    }

    private void updateScoreboard(Player player) {
        Scoreboard board = manager.getNewScoreboard();
        // The player's name makes the objective name distinct per player.
        String objectiveName = "border_info_" + player.getName();
        Objective existingObjective = board.getObjective(objectiveName);
        if (existingObjective != null) {
            Bukkit.getLogger().info("[DEBUG] Unregistered existing objective for " + player.getName());
            existingObjective.unregister();
            Bukkit.getLogger().info("[DEBUG] Removed unregisterd existing objective for " + player.getName());
        }
        
        Objective obj = board.registerNewObjective(
            objectiveName,
            Criteria.DUMMY,
            ChatColor.translateAlternateColorCodes('&', 
                plugin.getConfig().getString("scoreboard.title", "&5Storm Info"))
        );
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);

        // Each added line takes the current score and decrements it, so line order follows code
        // order.
        int score = 15;
        
        // Show current border size if enabled
        if (plugin.getConfig().getBoolean("scoreboard.show.current-size", true)) {
            obj.getScore(ChatColor.WHITE + "Size: " + ChatColor.YELLOW + String.format("%.1f", borderManager.getSize()))
               .setScore(score--);
        }

        // Add spacing
        obj.getScore("§r").setScore(score--);

        // If player has shield, show shield info
        if (protectionManager.hasActiveShield(player)) {
            obj.getScore(ChatColor.LIGHT_PURPLE + "Storm Shield Active!").setScore(score--);
            obj.getScore(ChatColor.LIGHT_PURPLE + "Time: " + ChatColor.WHITE + protectionManager.getShieldTimeLeft(player) + "s").setScore(score--);
            obj.getScore("§r ").setScore(score--); // Add spacing
        }

        // Show damage per second if enabled
        if (plugin.getConfig().getBoolean("scoreboard.show.damage-per-second", true)) {
            obj.getScore(ChatColor.WHITE + "Damage: " + ChatColor.RED + String.format("%.1f", borderManager.getDamageAmount()))
               .setScore(score--);
        }

        // Add spacing
        obj.getScore("§r  ").setScore(score--);

        // Show time remaining if enabled and border is moving
        if (plugin.getConfig().getBoolean("scoreboard.show.time-remaining", true) && borderManager.isMoving()) {
            obj.getScore(ChatColor.WHITE + "Time: " + ChatColor.YELLOW + formatTime(getRemainingTime()))
               .setScore(score--);
        }

        // Add spacing
        obj.getScore("§r    ").setScore(score--);

        // Show border info if player is outside the border
        double distanceToBorder = borderManager.getDistanceFromBorder(player.getLocation());
        // Positive means past the radius; the damage buffer is not applied here, so this line can
        // show while the player takes no damage.
        if (distanceToBorder > 0) {
            obj.getScore(ChatColor.translateAlternateColorCodes('&', 
                plugin.getConfig().getString("scoreboard.messages.outside-border")))
               .setScore(score--);

            if (plugin.getConfig().getBoolean("scoreboard.show.direction-hints", true)) {
                obj.getScore(ChatColor.WHITE + "Border: " + getDirectionMessage(player))
                   .setScore(score--);
            }

            if (plugin.getConfig().getBoolean("scoreboard.show.distance-to-border", true)) {
                obj.getScore(ChatColor.WHITE + "Distance: " + ChatColor.RED + 
                    String.format(plugin.getConfig().getString("scoreboard.messages.distance-format"), 
                    distanceToBorder))
                   .setScore(score--);
            }
        }

        // Add spacing
        if (distanceToBorder > 0 && borderManager.isMoving()) {
            // The spacer appears only when both the border block and the safe-zone block can
            // follow.
            obj.getScore("§r   ").setScore(score--);
        }

        // Show safe zone info if border is moving
        if (borderManager.isMoving()) {
            // Measured from the same center, but against the target diameter instead of the
            // current one.
            Location playerLoc = player.getLocation();
            double distanceToTarget = Math.sqrt(
                Math.pow(playerLoc.getX() - borderManager.getCenter().getX(), 2) +
                Math.pow(playerLoc.getZ() - borderManager.getCenter().getZ(), 2)
            ) - (borderManager.getTargetSize() / 2);
            
            if (distanceToTarget > 0) {
                obj.getScore(ChatColor.translateAlternateColorCodes('&', 
                    plugin.getConfig().getString("scoreboard.messages.outside-safezone")))
                   .setScore(score--);

                if (plugin.getConfig().getBoolean("scoreboard.show.direction-hints", true)) {
                    obj.getScore(ChatColor.WHITE + "Safe Zone: " + getDirectionMessage(player))
                       .setScore(score--);
                }

                if (plugin.getConfig().getBoolean("scoreboard.show.distance-to-border", true)) {
                    obj.getScore(ChatColor.WHITE + "Distance: " + ChatColor.GOLD + 
                        String.format(plugin.getConfig().getString("scoreboard.messages.distance-format"), 
                        distanceToTarget))
                       .setScore(score--);
                }
            }
        }

        // Add spacing before additional info
        obj.getScore("§r     ").setScore(score--);

        // Show players alive count if enabled
        if (plugin.getConfig().getBoolean("scoreboard.show.players-alive", true)) {
            // Only SURVIVAL players are counted, so adventure, creative and spectator players are
            // excluded.
            int alivePlayers = (int) Bukkit.getOnlinePlayers().stream()
                .filter(p -> p.getGameMode() == GameMode.SURVIVAL)
                .count();
            obj.getScore(ChatColor.WHITE + "Players: " + ChatColor.AQUA + alivePlayers)
               .setScore(score--);
        }

        player.setScoreboard(board);
    }

    /**
     * The hint points toward the border center and is used for both the border and the safe-zone
     * lines. The bearing from atan2(dz, dx) is 0° along +X and 90° along +Z, matching yaw's 0°
     * south and 90° west. Subtracting yaw gives the angle relative to the view. For example, a
     * player at (0, 0) with yaw 0 and the center at (0, 10) gets bearing 90 and angle 90, which is
     * "forward". With the center at (10, 0) the angle is 0, which is "left".
     */
    private String getDirectionMessage(Player player) {
        Location playerLoc = player.getLocation();
        Location center = borderManager.getCenter();
        
        // Get player's yaw and normalize it to 0-360 degrees
        // 0° is south, 90° is west, 180° is north, 270° is east
        double yaw = player.getLocation().getYaw();
        if (yaw < 0) yaw += 360;
        
        // Calculate angle to border center
        double borderAngle = Math.toDegrees(Math.atan2(
            center.getZ() - playerLoc.getZ(),
            center.getX() - playerLoc.getX()
        ));
        
        // Normalize border angle to 0-360 degrees
        if (borderAngle < 0) borderAngle += 360;
        
        // Calculate relative angle (relative to player's view)
        double angle = borderAngle - yaw;
        
        // Normalize angle to -180 to 180 range
        while (angle < -180) angle += 360;
        while (angle > 180) angle -= 360;

        // Convert angle to direction (8 directions)
        String direction;
        // Sectors are 45° wide and centered on multiples of 45°; the "right" sector wraps across
        // ±180.
        if (angle >= -22.5 && angle < 22.5) {
            direction = "left";
        } else if (angle >= 22.5 && angle < 67.5) {
            direction = "forward-left";
        } else if (angle >= 67.5 && angle < 112.5) {
            direction = "forward";
        } else if (angle >= 112.5 && angle < 157.5) {
            direction = "forward-right";
        } else if (angle >= 157.5 || angle < -157.5) {
            direction = "right";
        } else if (angle >= -157.5 && angle < -112.5) {
            direction = "backward-right";
        } else if (angle >= -112.5 && angle < -67.5) {
            direction = "backward";
        } else {
            direction = "backward-left";
        }
        
        // A missing direction message yields an empty string, so the line shows only its label.
        return ChatColor.translateAlternateColorCodes('&',
            plugin.getConfig().getString("scoreboard.direction-messages." + direction, ""));
    }

    /**
     * The config format must accept two integers, minutes then seconds; for example, 125 seconds
     * passes 2 and 5.
     */
    private String formatTime(int seconds) {
        return String.format(
            plugin.getConfig().getString("scoreboard.messages.time-format"),
            seconds / 60,
            seconds % 60
        );
    }

    private int getRemainingTime() {
        // Integer division truncates, so 39 ticks show as 1 second.
        return borderManager.getRemainingTicks() / 20; // Convert ticks to seconds
    }

    public void cleanup() {
        // Stops further rebuilds; boards already assigned to players are left in place.
        if (updateTask != null) {
            updateTask.cancel();
        }
    }
}
