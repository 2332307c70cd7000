// Stand-in for Minecraft's registry holder and its tags.
package net.minecraft.core;

import java.util.*;

import net.minecraft.tags.TagKey;

public interface Holder {
    final class Reference<T> {
        private final Set<TagKey<T>> tags = new HashSet<>();

        public void bind(TagKey<T> tag) { tags.add(tag); }
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }
    }
}
