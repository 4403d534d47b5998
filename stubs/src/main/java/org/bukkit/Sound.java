// Stand-in for the Bukkit API: the sounds that config.yml names.
package org.bukkit;

public enum Sound {
    ITEM_TOTEM_USE, ITEM_SHIELD_BREAK
}
