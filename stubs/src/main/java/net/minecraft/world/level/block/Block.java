// Stand-in for Minecraft's block.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

/**
 * asItem matches by id and can give null; Minecraft gives air.
 */
public class Block {
    private final Holder.Reference<Block> holder = new Holder.Reference<>();

    // The item under the block's id.
    public Item asItem() { return BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this)); }
    public Holder.Reference<Block> builtInRegistryHolder() { return holder; }
    public BlockState defaultBlockState() { return new BlockState(this); }
}
