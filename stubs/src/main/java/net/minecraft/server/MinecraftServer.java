// Stand-in for Minecraft's server.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "Server thread");
        t.setDaemon(true);
        return t;
    });
    private final Path world;
    private final PlayerList players = new PlayerList(new ArrayList<>());

    public MinecraftServer(Path world) { this.world = world; }
    /**
     * Runs tasks on a daemon thread; Minecraft runs them on its server thread between ticks.
     */
    public void execute(Runnable task) { thread.execute(task); }
    public Path getWorldPath(LevelResource resource) { return world.resolve(resource.path()).normalize(); }
    public PlayerList getPlayerList() { return players; }

    public record PlayerList(List<ServerPlayer> players) {
        public List<ServerPlayer> getPlayers() { return players; }
    }
}
