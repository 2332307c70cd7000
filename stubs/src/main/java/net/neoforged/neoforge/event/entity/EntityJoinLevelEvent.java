// Stand-in for NeoForge's entity join event.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Not cancellable here, unlike NeoForge's, which can keep the entity out.
 */
public class EntityJoinLevelEvent extends Event {
    private final Object entity;
    private final Level level;
    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Object entity, Level level, boolean loadedFromDisk) {
        this.entity = entity;
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    public Object getEntity() { return entity; }
    public Level getLevel() { return level; }
    public boolean loadedFromDisk() { return loadedFromDisk; }
}
