// Stand-in for NeoForge's permission types.
package net.neoforged.neoforge.server.permission.nodes;

public final class PermissionTypes {
    public static final Class<Boolean> BOOLEAN = Boolean.class;

    private PermissionTypes() {
    }
}
