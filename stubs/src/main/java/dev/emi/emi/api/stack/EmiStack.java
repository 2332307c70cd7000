// Stand-in for EMI's stack of an item.
package dev.emi.emi.api.stack;

import net.minecraft.world.item.Item;

public record EmiStack(Item item) {
    public Object getKey() { return item; }
}
