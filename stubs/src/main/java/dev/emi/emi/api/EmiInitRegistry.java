// Stand-in for EMI's early registry.
package dev.emi.emi.api;

import java.util.function.Predicate;

import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiStackList;

public final class EmiInitRegistry {
    public void disableStacks(Predicate<EmiStack> predicate) { EmiStackList.DISABLED.add(predicate); }
}
