// Stand-in for NeoForge's permission lookup.
package net.neoforged.neoforge.server.permission;

import java.util.*;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    public static final Set<PermissionNode<?>> NODES = new HashSet<>();

    private PermissionAPI() {
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
        if (!NODES.contains(node)) throw new IllegalStateException("node not gathered: " + node.name());
        // Only the node's default resolver decides; no handler is consulted.
        return node.resolver().resolve(player, UUID.nameUUIDFromBytes(player.name.getBytes()));
    }
}
