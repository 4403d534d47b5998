/*
 * Keeps a circular storm border (center, diameter, target diameter, damage per hit and a damage
 * buffer), loads it from the plugin config and saves it back, and damages players caught outside
 * it. Distance is measured on X and Z only, and a player counts as in the storm once their
 * distance past the radius exceeds the buffer. Two shared maps hold each player's total storm
 * damage and their last storm exit time in epoch seconds. The damage task adds to the first map
 * and stamps the second, the multiplier reads the first, and a once-per-second cooldown task
 * clears both after the reset cooldown. The constructor starts only the cooldown task, so
 * startDamageTask and startStormEffects must be called separately.
 */
package com.synonor.fortniteborder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class BorderManager {
    /**
     * Only X and Z take part in distance checks; Y and the world are kept so setCenter(x, z) can
     * rebuild the location.
     */
    private Location center;
    /**
     * Full diameter of the border; every distance check compares against size / 2.
     */
    private double size;
    /**
     * Diameter the scoreboard treats as the safe zone; this class only stores, loads and saves it.
     */
    private double targetSize;
    private double damageAmount;
    /**
     * Extra blocks past the radius a player may stand before counting as in the storm; at 0 any
     * point beyond the radius counts.
     */
    private double damageBuffer;
    /**
     * Set by setSize when the size actually changes, and cleared by setMoving(false) or
     * stopAllTasks.
     */
    private boolean isMoving;
    private Map<UUID, Double> totalStormDamage = new HashMap<>();  // Tracks total damage for each player
    /**
     * Values are System.currentTimeMillis() / 1000, so all cooldown arithmetic works in whole
     * seconds.
     */
    private Map<UUID, Long> lastStormExit = new HashMap<>();      // Tracks when players last left the storm
    private final JavaPlugin plugin;
    private BukkitTask sicknessCooldownTask;
    /**
     * Only stored here; the scoreboard divides it by 20 to show seconds.
     */
    private int remainingTicks = 0;
    private final StormProtectionManager protectionManager;

    public BorderManager(JavaPlugin plugin, Location center, double size, StormProtectionManager protectionManager) {
        this.plugin = plugin;
        this.protectionManager = protectionManager;
        // Config is loaded before the cooldown task starts, so the task never sees an unset
        // center.
        loadBorderData(center, size);
        startSicknessCooldownCheck();
    }

    /**
     * Each config key overrides its default. For example, with border.size missing the size
     * becomes defaultSize, and with border.target-size missing the target becomes that same size,
     * so a fresh border has no shrink pending.
     */
    private void loadBorderData(Location defaultCenter, double defaultSize) {
        // Load from config or use defaults
        if (plugin.getConfig().contains("border.center")) {
            // The config holds only x, y and z, so the world always comes from the default center.
            World world = defaultCenter.getWorld();
            double x = plugin.getConfig().getDouble("border.center.x");
            double y = plugin.getConfig().getDouble("border.center.y");
            double z = plugin.getConfig().getDouble("border.center.z");
            this.center = new Location(world, x, y, z);
        } else {
            this.center = defaultCenter;
        }

        this.size = plugin.getConfig().getDouble("border.size", defaultSize);
        this.targetSize = plugin.getConfig().getDouble("border.target-size", size);
        this.damageAmount = plugin.getConfig().getDouble("border.damage-amount", 1.0);
        this.damageBuffer = plugin.getConfig().getDouble("border.damage-buffer", 0.0);
        this.isMoving = false;
    }

    /**
     * Sets the values in the config and writes the config file.
     */
    public void saveBorderData() {
        // No world is written, which is why loadBorderData takes it from the default center.
        plugin.getConfig().set("border.center.x", center.getX());
        plugin.getConfig().set("border.center.y", center.getY());
        plugin.getConfig().set("border.center.z", center.getZ());
        plugin.getConfig().set("border.size", size);
        plugin.getConfig().set("border.target-size", targetSize);
        plugin.getConfig().set("border.damage-amount", damageAmount);
        plugin.getConfig().set("border.damage-buffer", damageBuffer);
        plugin.saveConfig();
    }

    /**
     * Strict comparison: with center (0, 0) and size 100, a location at (30, 40) is exactly 50
     * away and still counts as inside.
     */
    public boolean isOutside(Location loc) {
        double distance = Math.sqrt(Math.pow(loc.getX() - center.getX(), 2) + Math.pow(loc.getZ() - center.getZ(), 2));
        return distance > (size / 2);
    }

    /**
     * Signed result, negative inside the border. With center (0, 0) and size 100, (60, 80) gives
     * 100 - 50 = 50, and (30, 40) gives 0.
     */
    public double getDistanceFromBorder(Location loc) {
        double distance = Math.sqrt(Math.pow(loc.getX() - center.getX(), 2) + Math.pow(loc.getZ() - center.getZ(), 2));
        return distance - (size / 2);
    }

    public Location getCenter() {
        return center;
    }

    public void setCenter(Location center) {
        this.center = center;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        // Setting the same size again leaves isMoving untouched.
        if (this.size == size) return;  // No change needed
        
        this.size = size;
        this.isMoving = true;
    }

    public double getDamageAmount() {
        return damageAmount;
    }

    public void setDamageAmount(double amount) {
        this.damageAmount = amount;
    }

    public double getDamageBuffer() {
        return damageBuffer;
    }

    public void setDamageBuffer(double buffer) {
        this.damageBuffer = buffer;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setMoving(boolean moving) {
        this.isMoving = moving;
    }

    /**
     * Keeps the current world and Y and replaces only X and Z.
     */
    public void setCenter(double x, double z) {
        this.center = new Location(center.getWorld(), x, center.getY(), z);
    }

    public double getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(double targetSize) {
        this.targetSize = targetSize;
    }

    public void addStormDamage(UUID player, double damage) {
        // The first hit starts from 0.0, so the total is the sum of every finalDamage recorded
        // since the last reset.
        totalStormDamage.put(player, totalStormDamage.getOrDefault(player, 0.0) + damage);
    }

    public void recordStormExit(UUID player) {
        // Exit times are only recorded for players who already have storm damage, so the cooldown
        // task never iterates players with no sickness.
        if (!totalStormDamage.containsKey(player)) return;  // Nothing to track without recorded damage
        
        lastStormExit.put(player, System.currentTimeMillis() / 1000);
    }

    /**
     * Tiers are chosen from total storm damage. Below level-1-threshold gives level-1-multiplier,
     * at or above it gives level-2-multiplier, and at or above level-2-threshold gives
     * level-3-multiplier. For example, with thresholds 10 and 20 a total of 15 yields
     * level-2-multiplier. When sickness is disabled the level-1 multiplier is used for everyone.
     */
    public double getStormDamageMultiplier(UUID player) {
        if (!plugin.getConfig().getBoolean("storm-sickness.enabled", true)) {
            return plugin.getConfig().getDouble("storm-sickness.level-1-multiplier");
        }
        
        double totalDamage = totalStormDamage.getOrDefault(player, 0.0);
        
        // The higher threshold is tested first so a total past both lands in the top tier.
        if (totalDamage >= plugin.getConfig().getDouble("storm-sickness.level-2-threshold")) {
            return plugin.getConfig().getDouble("storm-sickness.level-3-multiplier");
        } else if (totalDamage >= plugin.getConfig().getDouble("storm-sickness.level-1-threshold")) {
            return plugin.getConfig().getDouble("storm-sickness.level-2-multiplier");
        }
        
        return plugin.getConfig().getDouble("storm-sickness.level-1-multiplier");
    }

    /**
     * Returns true when nothing is tracked, and false while the player is online and inside the
     * storm. Otherwise it returns whether more than reset-cooldown seconds have passed since the
     * exit. For example, an exit at 1000, a cooldown of 30 and now = 1031 gives 31 > 30, so it
     * returns true. It also clears the player's entries when it succeeds.
     */
    public boolean canResetStormSickness(UUID player) {
        Long lastExit = lastStormExit.get(player);
        if (lastExit == null || !totalStormDamage.containsKey(player)) return true;

        long now = System.currentTimeMillis() / 1000;
        boolean canReset = (now - lastExit) > plugin.getConfig().getInt("storm-sickness.reset-cooldown");

        // If trying to reset and player is in storm, block reset
        Player p = plugin.getServer().getPlayer(player);
        // Same test as isInStorm; offline players skip it and are judged only by elapsed time.
        if (p != null && getDistanceFromBorder(p.getLocation()) > getDamageBuffer()) {
            return false;
        }

        // If reset is successful, notify player
        if (canReset && plugin.getServer().getPlayer(player) != null) {
            // Only remove effect and show message if player has reached storm sickness
            if (totalStormDamage.get(player) >= plugin.getConfig().getDouble("storm-sickness.level-1-threshold")) {
                // Entries are removed only at or above the level-1 threshold; smaller totals stay
                // tracked, so the cooldown task keeps re-checking them each second.
                plugin.getServer().getPlayer(player).sendMessage("§a✓ You have been cured of storm sickness!");
                totalStormDamage.remove(player);
                lastStormExit.remove(player);
            }
        }

        // Returns the cooldown result even when the entries were kept because the total was below
        // the threshold.
        return canReset;
    }

    public double getTotalStormDamage(UUID player) {
        return totalStormDamage.getOrDefault(player, 0.0);
    }

    public void startSicknessCooldownCheck() {
        sicknessCooldownTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Iterates a copy because canResetStormSickness may remove keys from
                // lastStormExit, which would break iteration over the live key set.
                for (UUID player : new HashSet<>(lastStormExit.keySet())) {
                    canResetStormSickness(player);  // This will remove expired storm sickness
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);  // Check every second
    }

    public void cleanup() {
        if (sicknessCooldownTask != null) {
            sicknessCooldownTask.cancel();
        }
    }

    public Long getLastStormExit(UUID player) {
        return lastStormExit.get(player);
    }

    /**
     * Clears both entries at once without waiting for any cooldown.
     */
    public void removeStormSickness(UUID player) {
        totalStormDamage.remove(player);
        lastStormExit.remove(player);
    }

    public int getRemainingTicks() {
        return remainingTicks;
    }

    public void setRemainingTicks(int ticks) {
        this.remainingTicks = ticks;
    }

    /**
     * For each player in the storm, with lightning enabled, there is a 20% chance per run of a
     * strike near them. The offset on each axis is nextInt(radius) - radius/2; for example, radius
     * 10 gives -5 to 4. The radius must be positive, because Random.nextInt rejects a bound of
     * zero or less. The period is the frequency in seconds times 20 ticks.
     */
    public void startStormEffects() {
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (isInStorm(player) && plugin.getConfig().getBoolean("storm-effects.proximity-lightning.enabled")) {
                        // Proximity lightning
                        int radius = plugin.getConfig().getInt("storm-effects.proximity-lightning.radius");
                        if (new Random().nextInt(100) < 20) { // 20% chance per check
                            player.getWorld().strikeLightning(
                                player.getLocation().add(
                                    new Random().nextInt(radius) - radius/2,
                                    0,
                                    new Random().nextInt(radius) - radius/2
                                )
                            );
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, plugin.getConfig().getInt("storm-effects.proximity-lightning.frequency") * 20);
    }

    /**
     * Uses the same strict test as the damage task, so a player exactly at the buffer edge is not
     * in the storm.
     */
    public boolean isInStorm(Player player) {
        return getDistanceFromBorder(player.getLocation()) > getDamageBuffer();
    }

    /**
     * wasInStorm and lastMultiplier are local to this call and captured by the task, so each call
     * starts an independent task with its own state, and each such task deals damage.
     */
    public void startDamageTask() {
        Map<UUID, Boolean> wasInStorm = new HashMap<>();  // Track previous state
        Map<UUID, Double> lastMultiplier = new HashMap<>();  // Track multiplier recorded on storm entry
        new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Skip creative and spectator mode players
                    if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
                        // Skipped players keep their previous wasInStorm value, so switching back
                        // to survival is judged against their last tracked state.
                        continue;
                    }

                    double distance = getDistanceFromBorder(player.getLocation());
                    boolean isInStorm = distance > damageBuffer;

                    // Check if player just left storm
                    boolean wasInStormBefore = wasInStorm.getOrDefault(player.getUniqueId(), false);
                    // On leaving, the exit time is stamped when no earlier exit is on record, or
                    // when at least reset-cooldown seconds have passed since it.
                    if (!isInStorm && wasInStormBefore) {
                        double totalDamage = getTotalStormDamage(player.getUniqueId());
                        double threshold1 = plugin.getConfig().getDouble("storm-sickness.level-1-threshold");
                        int cooldown = plugin.getConfig().getInt("storm-sickness.reset-cooldown");
                        Long lastExit = lastStormExit.get(player.getUniqueId());
                        long now = System.currentTimeMillis() / 1000;
                        if (lastExit == null || now - lastExit >= cooldown) {
                            // If player has storm sickness, notify them
                            if (totalDamage >= threshold1) {
                                player.sendMessage(String.format("§e⚠ Storm sickness will clear in %d seconds!", cooldown));
                            }
                            // Record the storm exit time
                            recordStormExit(player.getUniqueId());
                        }
                        // Clear multiplier tracking when leaving storm
                        lastMultiplier.remove(player.getUniqueId());
                    }
                    if (isInStorm && !wasInStormBefore) {
                        // The entry multiplier is stored so the later check can tell that the
                        // player entered while already sick.
                        double multiplier = getStormDamageMultiplier(player.getUniqueId());
                        lastMultiplier.put(player.getUniqueId(), multiplier);
                        if (plugin.getConfig().getBoolean("storm-sickness.enabled", true)) {
                            double totalDamage = getTotalStormDamage(player.getUniqueId());
                            double threshold1 = plugin.getConfig().getDouble("storm-sickness.level-1-threshold");
                            double threshold2 = plugin.getConfig().getDouble("storm-sickness.level-2-threshold");
                            if (totalDamage >= threshold2) {
                                player.sendMessage("§5⚠ Severe Storm Sickness! Taking 200% total damage!");
                            } else if (totalDamage >= threshold1) {
                                player.sendMessage("§c⚠ Storm Sickness! Taking 150% total damage!");
                            }
                        }
                    }
                    // Damage is applied every run (20 ticks) while the player stays in the storm.
                    if (isInStorm) {
                        // Check if player has storm shield
                        if (protectionManager.hasActiveShield(player)) {
                            // Shielded players stay marked as in the storm, so leaving later still
                            // counts as an exit, but no damage is added to their total.
                            wasInStorm.put(player.getUniqueId(), true);
                            continue;  // Skip damage if player has storm shield
                        }

                        double baseDamage = damageAmount;
                        // Recomputed each run from the running total, so crossing a threshold
                        // raises damage from the next hit onward.
                        double multiplier = getStormDamageMultiplier(player.getUniqueId());
                        double finalDamage = baseDamage * multiplier;

                        // Only show message if storm sickness is enabled
                        if (plugin.getConfig().getBoolean("storm-sickness.enabled", true)) {
                            // This total is read before this run's damage is added. For example,
                            // with threshold2 = 20, finalDamage = 2 and total = 21, the check sees
                            // 21 >= 20 and 19 < 20 and sends the severe message.
                            double totalDamage = getTotalStormDamage(player.getUniqueId());
                            double threshold1 = plugin.getConfig().getDouble("storm-sickness.level-1-threshold");
                            double threshold2 = plugin.getConfig().getDouble("storm-sickness.level-2-threshold");

                            if (totalDamage >= threshold2 && (totalDamage - finalDamage) < threshold2) {
                                // Just crossed into level 3 storm sickness
                                player.sendMessage("§5⚠ Severe Storm Sickness! Taking 200% total damage!");
                            } else if (totalDamage >= threshold1 && ((totalDamage - finalDamage) < threshold1 || 
                                       !lastMultiplier.containsKey(player.getUniqueId()))) {
                                // Just crossed level 1 threshold, or sick without a tracked multiplier
                                player.sendMessage("§c⚠ Storm Sickness! Taking 150% total damage!");
                            }
                        }

                        player.damage(finalDamage);
                        // Records the requested finalDamage, which need not equal the health the
                        // player actually lost.
                        addStormDamage(player.getUniqueId(), finalDamage);
                    }
                    // Only reached by players who were neither skipped nor shielded; shielded
                    // players were updated above.
                    wasInStorm.put(player.getUniqueId(), isInStorm);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    /**
     * Cancels only the cooldown task and resets sickness state and isMoving; center, size and
     * damage settings are kept.
     */
    public void stopAllTasks() {
        if (sicknessCooldownTask != null) {
            sicknessCooldownTask.cancel();
            sicknessCooldownTask = null;
        }
        totalStormDamage.clear();
        lastStormExit.clear();
        isMoving = false;
    }
}
