// Stand-in for the Bukkit server API: a player's click with the item of one hand.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private Result useItemInHand = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.hand = hand;
        // A click in the air has no block to use, so the server fires it already cancelled.
        super.setCancelled(action == Action.RIGHT_CLICK_AIR || action == Action.LEFT_CLICK_AIR);
    }

    /** Cancelling also denies the use of the held item. */
    @Override
    public void setCancelled(boolean cancel) {
        super.setCancelled(cancel);
        if (cancel) useItemInHand = Result.DENY;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useItemInHand() {
        return useItemInHand;
    }

    public void setUseItemInHand(Result useItemInHand) {
        this.useItemInHand = useItemInHand;
    }
}
