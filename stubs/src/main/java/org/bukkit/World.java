// Stand-in for a Minecraft world: flat, solid ground from y -64 up to y 64, air above, spawn at
// 0 65 0. It draws nothing; it counts the particles spawned in it and names itself in the
// lightning it prints.
package org.bukkit;

import java.util.Map;
import java.util.TreeMap;

public class World {
    public static final int GROUND = 64;
    private final String name;
    private final Map<Particle, Integer> particles = new TreeMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Material getType(int y) {
        return y >= -64 && y <= GROUND ? Material.STONE : Material.AIR;
    }

    public int getHighestBlockYAt(int x, int z) {
        return GROUND;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, GROUND + 1, 0);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        particles.merge(particle, count, Integer::sum);
    }

    public void strikeLightning(Location location) {
        Bukkit.getServer().print(String.format("[server] lightning strikes %.0f %.0f %.0f in %s", location.getX(),
                location.getY(), location.getZ(), name));
    }

    /** The particles spawned since the last call, by type. */
    public Map<Particle, Integer> takeParticleCounts() {
        Map<Particle, Integer> counts = new TreeMap<>(particles);
        particles.clear();
        return counts;
    }
}
