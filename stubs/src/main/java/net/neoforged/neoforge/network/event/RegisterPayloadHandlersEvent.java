// Stand-in for NeoForge's payload registration, its own registrar.
package net.neoforged.neoforge.network.event;

import java.util.*;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class RegisterPayloadHandlersEvent extends Event {
    private final Map<CustomPacketPayload.Type<?>, Channel<?>> channels = new HashMap<>();

    /**
     * The version is ignored and the event itself acts as registrar, where NeoForge returns a
     * separate PayloadRegistrar.
     */
    public RegisterPayloadHandlersEvent registrar(String version) { return this; }

    // A client without a channel still joins.
    public RegisterPayloadHandlersEvent optional() { return this; }

    public <T extends CustomPacketPayload> RegisterPayloadHandlersEvent playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        channels.put(type, new Channel<>(codec, handler));
        return this;
    }

    public Map<CustomPacketPayload.Type<?>, Channel<?>> channels() { return channels; }

    public record Channel<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
