// Stand-in for EMI's list of shown stacks.
package dev.emi.emi.registry;

import java.util.*;
import java.util.function.Predicate;

import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.core.registries.BuiltInRegistries;

public final class EmiStackList {
    public static final List<Predicate<EmiStack>> DISABLED = new ArrayList<>();
    public static List<EmiStack> filteredStacks = List.of();

    private EmiStackList() {
    }

    public static void bakeFiltered() {
        filteredStacks = BuiltInRegistries.ITEM.values().stream().map(EmiStack::new)
                .filter(s -> DISABLED.stream().noneMatch(p -> p.test(s))).toList();
    }
}
