// Stand-in for Minecraft's level.
package net.minecraft.world.level;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;

public class Level {
    private final boolean clientSide;
    private final BlockState air;
    private final Map<String, ChunkAccess> chunks = new HashMap<>();

    public Level(boolean clientSide, BlockState air) {
        this.clientSide = clientSide;
        this.air = air;
    }

    public boolean isClientSide() { return clientSide; }

    public ChunkAccess getChunk(BlockPos pos) {
        return chunks.computeIfAbsent((pos.x() >> 4) + " " + (pos.z() >> 4), k -> new ChunkAccess(air));
    }

    /**
     * Heights past the 24 sections throw here and in setBlock; Minecraft gives void air there and
     * sets nothing.
     */
    public BlockState getBlockState(BlockPos pos) {
        return section(pos).getBlockState(pos.x() & 15, pos.y() & 15, pos.z() & 15);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        section(pos).setBlockState(pos.x() & 15, pos.y() & 15, pos.z() & 15, state);
    }

    // Sections run from y -64 up.
    private LevelChunkSection section(BlockPos pos) { return getChunk(pos).getSections()[(pos.y() + 64) >> 4]; }
}
