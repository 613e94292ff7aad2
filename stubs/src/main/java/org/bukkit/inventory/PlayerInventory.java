// Stand-in for the Bukkit server API: 36 storage slots, the first held in the main hand, and the off hand.
package org.bukkit.inventory;

import java.util.HashMap;

public class PlayerInventory {
    private static final int MAX_STACK = 64;
    private final ItemStack[] storage = new ItemStack[36];
    private ItemStack offHand;

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < storage.length && left > 0; slot++) {
                ItemStack stack = storage[slot];
                if (stack != null && stack.isSimilar(items[i])) {
                    int moved = Math.min(left, MAX_STACK - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < storage.length && left > 0; slot++) {
                if (storage[slot] == null) {
                    storage[slot] = items[i].clone();
                    storage[slot].setAmount(Math.min(left, MAX_STACK));
                    left -= storage[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The slots themselves, so the stand-in server can show and fill them. */
    public ItemStack[] getStorageContents() {
        return storage;
    }

    public ItemStack getItemInMainHand() {
        return storage[0];
    }

    public void setItemInMainHand(ItemStack item) {
        storage[0] = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }
}
