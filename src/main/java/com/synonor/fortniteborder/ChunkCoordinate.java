package com.synonor.fortniteborder;

/**
 * A chunk's X and Z. Two are equal when both coordinates are, so the particle task can use them as
 * map keys.
 */
public class ChunkCoordinate {
    private final int x;
    private final int z;

    public ChunkCoordinate(int x, int z) {
        this.x = x;
        this.z = z;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ChunkCoordinate)) return false;
        ChunkCoordinate chunk = (ChunkCoordinate) other;
        return x == chunk.x && z == chunk.z;
    }

    @Override
    public int hashCode() {
        return 31 * x + z;
    }
}
