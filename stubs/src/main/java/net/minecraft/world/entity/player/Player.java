// Stand-in for Minecraft's player.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Player {
    private final int opLevel;
    private ItemStack mainHand;

    public Player(int opLevel) { this.opLevel = opLevel; }
    /**
     * Null until set; Minecraft gives ItemStack.EMPTY.
     */
    public ItemStack getMainHandItem() { return mainHand; }
    public void setMainHandItem(ItemStack stack) { mainHand = stack; }
    public boolean hasPermissions(int level) { return opLevel >= level; }
}
