// Stand-in for the Bukkit API: a player's inventory as a list of stacks, first slot first.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack... stacks) {
        items.addAll(Arrays.asList(stacks));
    }

    public ItemStack[] getContents() {
        items.removeIf(item -> item.getAmount() <= 0);
        return items.toArray(new ItemStack[0]);
    }
}
