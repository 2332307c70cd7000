// Stand-in for Minecraft's network buffer.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class RegistryFriendlyByteBuf extends ByteArrayOutputStream {
    private int read;

    /**
     * No check on readable bytes, unlike netty, which throws.
     */
    public byte[] readBytes(int length) { return Arrays.copyOfRange(buf, read, read += length); }
}
