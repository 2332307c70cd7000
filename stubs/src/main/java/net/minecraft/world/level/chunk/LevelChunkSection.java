// Stand-in for Minecraft's chunk section.
package net.minecraft.world.level.chunk;

import java.util.*;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState air;
    private final BlockState[] states = new BlockState[4096];
    // The states the section has held, as in Minecraft's palette.
    private final Set<BlockState> palette = new HashSet<>();

    public LevelChunkSection(BlockState air) {
        this.air = air;
        Arrays.fill(states, air);
        palette.add(air);
    }

    public BlockState getBlockState(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }

    public void setBlockState(int x, int y, int z, BlockState state) {
        palette.add(state);
        states[y << 8 | z << 4 | x] = state;
    }

    /**
     * Once a non-air state is set this stays false; Minecraft counts the non-air blocks present.
     */
    public boolean hasOnlyAir() { return palette.equals(Set.of(air)); }
    public boolean maybeHas(Predicate<BlockState> predicate) { return palette.stream().anyMatch(predicate); }
}
