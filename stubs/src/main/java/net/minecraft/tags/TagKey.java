// Stand-in for Minecraft's tag key.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(BuiltInRegistries.Registry<T> registry, ResourceLocation location) {
    /**
     * Not interned, unlike Minecraft's tag keys.
     */
    public static <T> TagKey<T> create(BuiltInRegistries.Registry<T> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }
}
