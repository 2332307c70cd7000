// Stand-in for Minecraft's registry keys.
package net.minecraft.core.registries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Registries {
    /**
     * Holds the registries themselves; Minecraft's Registries holds registry keys.
     */
    public static final BuiltInRegistries.Registry<Item> ITEM = BuiltInRegistries.ITEM;
    public static final BuiltInRegistries.Registry<Block> BLOCK = BuiltInRegistries.BLOCK;

    private Registries() {
    }
}
