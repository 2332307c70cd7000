// Stand-in for NeoForge's interaction events.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent implements ICancellableEvent {
    private final Level level;
    private final BlockPos pos;
    private InteractionResult cancellationResult;

    protected PlayerInteractEvent(Player player, Level level, BlockPos pos) {
        super(player);
        this.level = level;
        this.pos = pos;
    }

    /**
     * Always the main hand here; NeoForge reads the event's hand, which may be the offhand.
     */
    public ItemStack getItemStack() { return getEntity().getMainHandItem(); }
    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }
    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    public static final class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, Level level, BlockPos pos) { super(player, level, pos); }
    }

    public static final class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, Level level, BlockPos pos) { super(player, level, pos); }
    }

    public static final class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player, Level level, BlockPos pos) { super(player, level, pos); }
    }

    /**
     * No target entity here; NeoForge's entity interaction events carry one.
     */
    public static final class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player, Level level, BlockPos pos) { super(player, level, pos); }
    }

    public static final class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player, Level level, BlockPos pos) { super(player, level, pos); }
    }
}
