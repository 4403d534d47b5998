// Stand-in for the Bukkit API.
package org.bukkit;

public enum Particle {
    FLAME, SOUL_FIRE_FLAME, FALLING_OBSIDIAN_TEAR
}
