// Stand-in for Minecraft's chunk.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.state.BlockState;

public class ChunkAccess {
    /**
     * Fixed at 24; Minecraft sizes the array by the level's height.
     */
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    public ChunkAccess(BlockState air) { Arrays.setAll(sections, i -> new LevelChunkSection(air)); }
    public LevelChunkSection[] getSections() { return sections; }
}
