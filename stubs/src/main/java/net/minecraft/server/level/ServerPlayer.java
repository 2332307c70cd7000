// Stand-in for Minecraft's server-side player.
package net.minecraft.server.level;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class ServerPlayer extends Player {
    public final String name;
    public final Connection connection;

    public ServerPlayer(String name, int opLevel, Map<?, RegisterPayloadHandlersEvent.Channel<?>> channels) {
        super(opLevel);
        this.name = name;
        this.connection = new Connection(channels);
    }

    /**
     * Prints to standard output, tagged with the name; Minecraft sends the message to the client.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + name + "] " + (actionBar ? "(action bar) " : "") + message.getString());
    }

    public record Connection(Map<?, RegisterPayloadHandlersEvent.Channel<?>> channels) {
        public boolean hasChannel(CustomPacketPayload.Type<?> type) { return channels.containsKey(type); }
    }
}
