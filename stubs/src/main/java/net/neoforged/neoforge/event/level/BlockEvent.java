// Stand-in for NeoForge's block events.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.*;

public abstract class BlockEvent extends Event {
    public static final class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Object entity;
        private final Level level;
        private final BlockPos pos;
        private final BlockState placed;

        public EntityPlaceEvent(Object entity, Level level, BlockPos pos, BlockState placed) {
            this.entity = entity;
            this.level = level;
            this.pos = pos;
            this.placed = placed;
        }

        public Object getEntity() { return entity; }
        public Level getLevel() { return level; }
        public BlockPos getPos() { return pos; }
        public BlockState getPlacedBlock() { return placed; }
    }
}
