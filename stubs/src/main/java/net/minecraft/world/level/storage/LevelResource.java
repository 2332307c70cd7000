// Stand-in for Minecraft's world folder paths.
package net.minecraft.world.level.storage;

public record LevelResource(String path) {
    public static final LevelResource ROOT = new LevelResource(".");
}
