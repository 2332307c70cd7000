// Stand-in for Minecraft's item.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class Item {
    private final Holder.Reference<Item> holder = new Holder.Reference<>();

    public Holder.Reference<Item> builtInRegistryHolder() { return holder; }
}
