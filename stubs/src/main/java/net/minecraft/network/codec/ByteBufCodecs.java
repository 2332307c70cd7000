// Stand-in for Minecraft's basic codecs.
package net.minecraft.network.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    // UTF-8 after its length; a string over max characters does not encode.
    public static StreamCodec<RegistryFriendlyByteBuf, String> stringUtf8(int max) {
        return new StreamCodec<>((buffer, value) -> {
            if (value.length() > max) throw new IllegalArgumentException("string longer than " + max);
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buffer.writeBytes(ByteBuffer.allocate(4 + bytes.length).putInt(bytes.length).put(bytes).array());
        }, buffer -> new String(buffer.readBytes(ByteBuffer.wrap(buffer.readBytes(4)).getInt()), StandardCharsets.UTF_8));
    }
}
