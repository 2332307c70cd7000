// Stand-in for Minecraft's dropped item.
package net.minecraft.world.entity.item;

import net.minecraft.world.item.ItemStack;

public class ItemEntity {
    public int lifespan = 6000;
    private final ItemStack stack;

    public ItemEntity(ItemStack stack) { this.stack = stack; }
    public ItemStack getItem() { return stack; }
}
