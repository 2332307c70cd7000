// Stand-in for Minecraft's command source; a null player is the console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(MinecraftServer server, ServerPlayer player) {
    public boolean hasPermission(int level) { return player == null || player.hasPermissions(level); }
    public MinecraftServer getServer() { return server; }

    /**
     * Ignores broadcastToAdmins, which in Minecraft also sends the message to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player == null) System.out.println(message.get().getString());
        else player.displayClientMessage(message.get(), false);
    }
}
