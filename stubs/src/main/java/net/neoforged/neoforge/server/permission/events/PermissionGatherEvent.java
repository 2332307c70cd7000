// Stand-in for NeoForge's permission gathering.
package net.neoforged.neoforge.server.permission.events;

import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    public static final class Nodes extends PermissionGatherEvent {
        public void addNodes(PermissionNode<?>... nodes) { PermissionAPI.NODES.addAll(List.of(nodes)); }
    }
}
