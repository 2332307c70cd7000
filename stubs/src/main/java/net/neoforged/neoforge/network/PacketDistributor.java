// Stand-in for NeoForge's payload sending.
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    @SuppressWarnings("unchecked")
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        var channel = (RegisterPayloadHandlersEvent.Channel<CustomPacketPayload>) player.connection.channels()
                .get(payload.type());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        // Unlike NeoForge, nothing crosses a network: the bytes decode straight into the client
        // handler.
        channel.codec().encode(buffer, payload);
        System.out.println("[" + player.name + "] payload " + payload.type().id() + ", " + buffer.size() + " bytes");
        // The local client shares the server thread.
        channel.handler().handle(channel.codec().decode(buffer), Runnable::run);
    }
}
