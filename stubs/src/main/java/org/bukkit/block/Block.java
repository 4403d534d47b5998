// Stand-in for the Bukkit API: a block of the stand-in's flat world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.getType(y);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return new Block(world, x + modX, y + modY, z + modZ);
    }
}
