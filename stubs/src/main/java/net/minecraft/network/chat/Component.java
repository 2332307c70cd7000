// Stand-in for Minecraft's chat text; the console shows no styles.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Component(String getString) {
    public static Component literal(String text) { return new Component(text); }
    public Component withStyle(ChatFormatting style) { return this; }
    public Component append(Component sibling) { return new Component(getString + sibling.getString); }
}
