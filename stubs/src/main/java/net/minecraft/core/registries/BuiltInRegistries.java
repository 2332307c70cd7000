// Stand-in for Minecraft's item and block registries.
package net.minecraft.core.registries;

import java.util.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();

    private BuiltInRegistries() {
    }

    public static final class Registry<T> {
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();

        public void register(ResourceLocation id, T value) { byId.put(id, value); }
        public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

        public ResourceLocation getKey(T value) {
            return byId.keySet().stream().filter(id -> byId.get(id) == value).findFirst().orElse(null);
        }

        /**
         * An unknown id gives null here; Minecraft's item and block registries give their default,
         * air, instead.
         */
        public T get(ResourceLocation id) { return byId.get(id); }
        public Collection<T> values() { return byId.values(); }
    }
}
