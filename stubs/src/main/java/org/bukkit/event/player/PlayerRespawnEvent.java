// Stand-in for the Bukkit API: where a player is about to respawn; listeners may change it.
package org.bukkit.event.player;

import org.bukkit.Location;

public class PlayerRespawnEvent {
    private Location respawnLocation;

    public PlayerRespawnEvent(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }
}
