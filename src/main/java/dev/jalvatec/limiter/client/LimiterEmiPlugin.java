package dev.jalvatec.limiter.client;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiInitRegistry;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.registry.EmiStackList;
import dev.jalvatec.limiter.Rules;

import net.minecraft.world.item.Item;

/**
 * EMI hook: hides items banned by the limiter rules by disabling their stacks,
 * and offers {@link #refresh()} to re-bake EMI's filtered lists after a rule
 * change.
 */
@EmiEntrypoint
public final class LimiterEmiPlugin implements EmiPlugin {
    @Override
    public void initialize(EmiInitRegistry registry) {
        // Only item keys are tested; fluid and other stacks are never disabled.
        registry.disableStacks(s -> s.getKey() instanceof Item item && Rules.banned(item));
    }

    @Override
    public void register(EmiRegistry registry) {}

    /** Re-bake EMI's filtered stack lists after a rule change. */
    public static void refresh() {
        // The disable predicate reads Rules on every call, so re-baking is enough to apply changed
        // rules.
        EmiStackList.bakeFiltered();
    }
}
