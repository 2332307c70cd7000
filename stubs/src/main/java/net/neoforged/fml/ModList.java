// Stand-in for FML's list of loaded mods.
package net.neoforged.fml;

import java.util.*;

public record ModList(Set<String> ids) {
    private static final ModList LOADED = new ModList(new HashSet<>());

    public static ModList get() { return LOADED; }
    public boolean isLoaded(String id) { return ids.contains(id); }
}
