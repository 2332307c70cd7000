// Stand-in for NeoForge's permission node.
package net.neoforged.neoforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public record PermissionNode<T>(String modId, String name, Class<T> type, Resolver<T> resolver) {
    public interface Resolver<T> {
        T resolve(ServerPlayer player, UUID uuid, Object... context);
    }
}
