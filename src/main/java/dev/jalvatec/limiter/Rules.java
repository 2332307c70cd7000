/*
 * Holds the active limiter rules in volatile static fields and answers ban, chunk-limit and
 * drop-lifetime lookups from them. apply parses a Config JSON and compiles each id or tag list
 * into a Matcher. It assigns the new fields only after all parsing succeeds, so a parse failure
 * leaves the previous rules in place. Matchers look up plain ids in the built-in item and block
 * registries and treat "#" entries as item or block tags. The server applies the merged config,
 * and the client applies the synced copy of that same text.
 */
package dev.jalvatec.limiter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Parsed limiter rules. The same JSON is used for the config file and the sync payload:
 * {@code { "bans": ["id" | "#tag", ...],
 *          "chunkLimits": [{"blocks": ["id" | "#tag", ...], "max": n}],
 *          "dropLifetimeSeconds": 300,
 *          "dropLifetimes": {"id": seconds} }}
 */
public final class Rules {

    /**
     * One shared Gson instance handles the config file, the site cache and the sync payload;
     * pretty printing keeps the written files readable.
     */
    static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public record Config(List<String> bans, List<ChunkLimit> chunkLimits,
                         int dropLifetimeSeconds, Map<String, Integer> dropLifetimes) {
    }

    /** Blocks may be ids or #tags of blocks; covers every concrete state of a match. */
    public record ChunkLimit(List<String> blocks, int max) {
    }

    /**
     * The defaults ban nothing, cap four groups of blocks at one per chunk, set a 300-second drop
     * lifetime and have no per-item lifetimes.
     */
    static final Config DEFAULT = new Config(
            List.of(),
            List.of(
                    new ChunkLimit(List.of("chunkloaders:single_chunk_loader",
                            "chunkloaders:basic_chunk_loader",
                            "chunkloaders:advanced_chunk_loader",
                            "chunkloaders:ultimate_chunk_loader"), 1),
                    new ChunkLimit(List.of("mekanism:dimensional_stabilizer"), 1),
                    new ChunkLimit(List.of("ae2:spatial_anchor"), 1),
                    new ChunkLimit(List.of("mekanism:digital_miner"), 1)),
            300, new LinkedHashMap<>());

    /** Item/block matcher: concrete ids plus tags ({@code #namespace:path}). */
    record Matcher(Set<ResourceLocation> ids, List<ResourceLocation> tags) {
        /**
         * A null list yields an empty matcher. Unparseable entries are logged and dropped, while
         * ids unknown to both registries are only logged and still kept.
         */
        static Matcher of(List<String> entries) {
            Set<ResourceLocation> ids = new HashSet<>();
            List<ResourceLocation> tags = new ArrayList<>();
            for (String e : entries == null ? List.<String>of() : entries) {
                // The "#" is stripped before parsing, and the existence of the tag itself is never
                // checked.
                ResourceLocation rl = ResourceLocation.tryParse(e.startsWith("#") ? e.substring(1) : e);
                if (rl == null) {
                    JalvatecLimiter.LOGGER.warn("Limiter: bad id '{}'", e);
                    continue;
                }
                if (e.startsWith("#")) {
                    tags.add(rl);
                } else {
                    if (!BuiltInRegistries.ITEM.containsKey(rl) && !BuiltInRegistries.BLOCK.containsKey(rl))
                        JalvatecLimiter.LOGGER.warn("Limiter: unknown item/block '{}'", e);
                    ids.add(rl);
                }
            }
            return new Matcher(ids, tags);
        }

        boolean block(Block b) {
            if (ids.contains(BuiltInRegistries.BLOCK.getKey(b))) return true;
            for (ResourceLocation t : tags)
                if (b.builtInRegistryHolder().is(TagKey.create(Registries.BLOCK, t))) return true;
            return false;
        }

        boolean state(BlockState s) {
            return block(s.getBlock());
        }

        boolean item(Item i) {
            if (ids.contains(BuiltInRegistries.ITEM.getKey(i))) return true;
            for (ResourceLocation t : tags)
                if (i.builtInRegistryHolder().is(TagKey.create(Registries.ITEM, t))) return true;
            // A block item also matches through its block, so a block id or block tag covers that
            // block's item form too.
            return i instanceof BlockItem bi && block(bi.getBlock());
        }
    }

    record Limit(Matcher blocks, int max) {
    }

    record Lifetime(Matcher items, int seconds) {
    }

    /**
     * The last successfully applied source, which is the exact text sent to clients.
     */
    static volatile String json = GSON.toJson(DEFAULT);
    private static volatile Matcher bans = Matcher.of(List.of());
    private static volatile List<Limit> limits = List.of();
    private static volatile List<Lifetime> lifetimes = List.of();
    private static volatile int defaultLifetime = 300;

    /** Parse and publish; throws on bad input (callers keep the previous rules). */
    static void apply(String source) {
        // Empty source parses to null, and the call on the next line then throws, as a parse error
        // does.
        Config c = GSON.fromJson(source, Config.class);
        Matcher b = Matcher.of(c.bans());
        List<Limit> lim = c.chunkLimits() == null ? List.of()
                : c.chunkLimits().stream()
                .map(l -> new Limit(Matcher.of(l.blocks()), Math.max(0, l.max())))
                .toList();
        List<Lifetime> lt = new ArrayList<>();
        if (c.dropLifetimes() != null)
            c.dropLifetimes().forEach((k, v) -> lt.add(new Lifetime(Matcher.of(List.of(k)), v)));
        bans = b;
        limits = lim;
        lifetimes = lt;
        // A missing or non-positive value falls back to 300 seconds.
        defaultLifetime = c.dropLifetimeSeconds() > 0 ? c.dropLifetimeSeconds() : 300;
        json = source;
    }

    public static boolean banned(Item item) {
        return bans.item(item);
    }

    public static boolean banned(Block block) {
        // A block also counts as banned when its item form matches, so banning an item id blocks
        // placing that block.
        return bans.block(block) || bans.item(block.asItem());
    }

    static Limit limitFor(Block block) {
        for (Limit l : limits) if (l.blocks().block(block)) return l;
        return null;
    }

    static Integer lifetimeOverride(Item item) {
        // The first matching entry wins, so with overlapping tags and ids, order in the map
        // decides.
        for (Lifetime l : lifetimes) if (l.items().item(item)) return l.seconds();
        return null;
    }

    static int lifetime(Item item) {
        Integer o = lifetimeOverride(item);
        return o != null ? o : defaultLifetime;
    }

    private Rules() {
    }
}
