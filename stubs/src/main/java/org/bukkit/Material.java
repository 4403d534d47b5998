// Stand-in for the Bukkit API: the stand-in world's blocks and the storm shield's item.
package org.bukkit;

public enum Material {
    AIR, STONE, NETHER_STAR
}
