// Stand-in for Minecraft's stream codec.
package net.minecraft.network.codec;

import java.util.function.*;

public record StreamCodec<B, V>(BiConsumer<B, V> encoder, Function<B, V> decoder) {
    public V decode(B buffer) { return decoder.apply(buffer); }
    public void encode(B buffer, V value) { encoder.accept(buffer, value); }

    public static <B, V, T> StreamCodec<B, V> composite(StreamCodec<? super B, T> codec, Function<V, T> getter,
            Function<T, V> factory) {
        return new StreamCodec<>((buffer, value) -> codec.encode(buffer, getter.apply(value)),
                buffer -> factory.apply(codec.decode(buffer)));
    }
}
