/*
 * Enforces item and block bans, per-chunk block limits and dropped-item lifespans on a NeoForge
 * server, and mirrors the active rules to clients for tooltips. The constructor wires every
 * listener. On server start, cached site drop lifetimes are read from the world folder, the local
 * config is loaded, and a fresh pull from the site is started. load and sync both end in rebuild,
 * which merges the site map into the config and publishes the result through Rules.apply; send
 * then ships Rules.json to players that have the channel. The shared static fields are changed
 * from start, the reload command and the Api callback, all of which run on the server thread.
 */
package dev.jalvatec.limiter;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mojang.logging.LogUtils;

import dev.jalvatec.limiter.client.LimiterEmiPlugin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

import org.slf4j.Logger;

/**
 * The Limiter mod: item/block bans, per-chunk block limits and dropped item lifetimes.
 * Drop lifetimes are pulled from the site API and merged with the local config;
 * the resulting rules reach clients through the {@link Sync} payload.
 * Bans are enforced server-side.
 */
@Mod(JalvatecLimiter.MOD_ID)
public final class JalvatecLimiter {

    public static final String MOD_ID = "jalvatec_limiter";
    static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The config lives in the game's config directory and applies to every world, while the site
     * cache is stored per world.
     */
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve(MOD_ID + ".json");
    /**
     * Starts as the defaults, so rebuild still has valid text to parse if the very first config
     * read fails.
     */
    private static String configJson = Rules.GSON.toJson(Rules.DEFAULT);
    /**
     * Stays empty until start reads the cache or a site pull succeeds.
     */
    private static Map<String, Integer> siteDrops = Map.of();
    /**
     * Set in start before the first sync, so the sync callback always has somewhere to write its
     * cache.
     */
    private static Path siteDropsFile;

    /**
     * The default resolver grants bypass to players at permission level 2 or above, and to no one
     * when no player object is given.
     */
    static final PermissionNode<Boolean> BYPASS = new PermissionNode<>(MOD_ID, "bypass",
            PermissionTypes.BOOLEAN, (player, uuid, ctx) -> player != null && player.hasPermissions(2));

    public JalvatecLimiter(IEventBus modBus) {
        // The channel is marked optional, so clients without the mod can still join; send checks
        // for the channel before sending.
        modBus.addListener((RegisterPayloadHandlersEvent e) -> e.registrar("1").optional()
                .playToClient(Sync.TYPE, Sync.CODEC, (payload, context) -> context.enqueueWork(() -> {
                    // The client parses the same merged JSON into its own Rules copy, which drives
                    // its tooltips.
                    Rules.apply(payload.json());
                    // The plugin is only called when the mod with id emi is loaded.
                    if (ModList.get().isLoaded("emi"))
                        LimiterEmiPlugin.refresh();
                })));

        NeoForge.EVENT_BUS.addListener((PermissionGatherEvent.Nodes e) -> e.addNodes(BYPASS));
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> start(e.getServer()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> send((ServerPlayer) e.getEntity()));
        NeoForge.EVENT_BUS.addListener(JalvatecLimiter::commands);

        // HIGH priority lets the cancel land before listeners at normal priority see the
        // placement.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, JalvatecLimiter::onPlace);
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickItem e) ->
                deny(e, e.getEntity(), e.getItemStack(), null));
        // The clicked block is checked as well, so right-clicking a banned block in the world is
        // denied even with an empty or allowed hand.
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock e) ->
                deny(e, e.getEntity(), e.getItemStack(), e.getLevel().getBlockState(e.getPos()).getBlock()));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.LeftClickBlock e) ->
                deny(e, e.getEntity(), e.getItemStack(), null));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract e) ->
                deny(e, e.getEntity(), e.getItemStack(), null));
        NeoForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific e) ->
                deny(e, e.getEntity(), e.getItemStack(), null));
        // AttackEntityEvent carries no item stack, so the main-hand item stands in for it.
        NeoForge.EVENT_BUS.addListener((AttackEntityEvent e) ->
                deny(e, e.getEntity(), e.getEntity().getMainHandItem(), null));

        NeoForge.EVENT_BUS.addListener(JalvatecLimiter::onItemSpawn);
        NeoForge.EVENT_BUS.addListener(JalvatecLimiter::tooltip);
    }

    /**
     * The order matters: the cache is read first so that load's rebuild already includes the last
     * known site values, and sync then replaces them if the site answers. If the cache is missing
     * or unreadable, siteDrops keeps its previous value.
     */
    private static void start(MinecraftServer server) {
        siteDropsFile = server.getWorldPath(LevelResource.ROOT).resolve(MOD_ID + "_drops.json");
        try {
            if (Files.exists(siteDropsFile))
                siteDrops = Rules.GSON.fromJson(Files.readString(siteDropsFile),
                        new TypeToken<Map<String, Integer>>() {}.getType());
        } catch (Exception e) {
            LOGGER.error("Limiter: cannot read {}", siteDropsFile, e);
        }
        load();
        sync(server);
    }

    /** Reads the local config, writing the defaults first if it is missing. */
    private static void load() {
        try {
            // The defaults are written only when the file is absent, so an edited config is never
            // overwritten.
            if (!Files.exists(CONFIG)) Files.writeString(CONFIG, Rules.GSON.toJson(Rules.DEFAULT));
            // If the read fails, configJson keeps its previous text and rebuild republishes the
            // old rules.
            configJson = Files.readString(CONFIG);
        } catch (Exception e) {
            LOGGER.error("Limiter: cannot read {}", CONFIG, e);
        }
        rebuild();
    }

    /** Pull drop lifetimes from the site, merge with the config overrides, push to clients. */
    private static void sync(MinecraftServer server) {
        // The callback runs on the server thread. Any failure, which Api reports as code 0, as
        // well as a non-200 status or a missing key, leaves siteDrops and the current rules
        // untouched.
        Api.get(server, "/internal/drop-lifetimes", (code, json) -> {
            if (code != 200 || !json.has("drop_lifetimes")) {
                LOGGER.warn("Limiter: drop lifetimes sync failed: HTTP {}", code);
                return;
            }
            // A LinkedHashMap keeps the site's key order, which becomes the match order in
            // Rules.lifetimeOverride.
            Map<String, Integer> fresh = new LinkedHashMap<>();
            JsonObject drops = json.getAsJsonObject("drop_lifetimes");
            drops.keySet().forEach(item -> fresh.put(item, drops.get(item).getAsInt()));
            siteDrops = fresh;
            try {
                // The cache lets the next start use these values even if the site cannot be
                // reached then.
                Files.writeString(siteDropsFile, Rules.GSON.toJson(fresh));
            } catch (Exception e) {
                LOGGER.error("Limiter: cannot write {}", siteDropsFile, e);
            }
            rebuild();
            // rebuild changed Rules.json, so every online player is sent the new copy.
            server.getPlayerList().getPlayers().forEach(JalvatecLimiter::send);
            LOGGER.info("Limiter: drop lifetimes from site: {}", fresh);
        });
    }

    /** Site drop lifetimes win over config entries for the same item. */
    private static void rebuild() {
        try {
            // A config that fails to parse, including empty text that yields null, throws inside
            // this try, and the previous rules stay active.
            Rules.Config c = Rules.GSON.fromJson(configJson, Rules.Config.class);
            // The site values go in first and config entries are added only through putIfAbsent.
            // For example, site {a: 60} with config {a: 30, b: 10} gives {a: 60, b: 10}.
            Map<String, Integer> drops = new LinkedHashMap<>(siteDrops == null ? Map.of() : siteDrops);
            if (c.dropLifetimes() != null) c.dropLifetimes().forEach(drops::putIfAbsent);
            // The merged map is re-serialized into a full Config, so clients receive the same
            // merged rules the server applies.
            Rules.apply(Rules.GSON.toJson(new Rules.Config(c.bans(), c.chunkLimits(), c.dropLifetimeSeconds(), drops)));
        } catch (RuntimeException e) {
            LOGGER.error("Limiter: bad rules, keeping previous", e);
        }
    }

    private static void send(ServerPlayer player) {
        // Clients without the mod have no such channel and are skipped.
        if (player.connection.hasChannel(Sync.TYPE))
            PacketDistributor.sendToPlayer(player, new Sync(Rules.json));
    }

    private static void commands(RegisterCommandsEvent e) {
        // The whole command tree needs permission level 2.
        e.getDispatcher().register(Commands.literal("limiter").requires(s -> s.hasPermission(2))
                .then(Commands.literal("reload").executes(ctx -> {
                    // Reload re-reads only the local file and reuses the site values held in
                    // memory; fetching new ones is left to the sync subcommand.
                    load();
                    ctx.getSource().getServer().getPlayerList().getPlayers().forEach(JalvatecLimiter::send);
                    ctx.getSource().sendSuccess(() -> Component.literal("Лимитер перезагружен"), true);
                    return 1;
                }))
                .then(Commands.literal("sync").executes(ctx -> {
                    sync(ctx.getSource().getServer());
                    ctx.getSource().sendSuccess(
                            () -> Component.literal("Лимитер: забираю время жизни дропа с сайта"), true);
                    return 1;
                })));
    }

    /**
     * Any exception from a permission handler counts as no bypass.
     */
    private static boolean bypass(ServerPlayer player) {
        try {
            return PermissionAPI.getPermission(player, BYPASS);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static void warn(ServerPlayer player, String text) {
        // Passing true shows the message on the action bar instead of in chat.
        player.displayClientMessage(Component.literal(text).withStyle(ChatFormatting.RED), true);
    }

    private static void deny(ICancellableEvent event, Player entity, ItemStack stack, Block block) {
        if (!(entity instanceof ServerPlayer player)) return;
        // The action continues unless the item, or the clicked block if one is given, is banned.
        // Bypass is checked last, so the permission lookup only runs when something is banned.
        if ((!Rules.banned(stack.getItem()) && (block == null || !Rules.banned(block))) || bypass(player)) return;
        event.setCanceled(true);
        // For the two right-click events, the cancel also sets FAIL as the reported interaction
        // result.
        if (event instanceof PlayerInteractEvent.RightClickItem e)
            e.setCancellationResult(InteractionResult.FAIL);
        else if (event instanceof PlayerInteractEvent.RightClickBlock e)
            e.setCancellationResult(InteractionResult.FAIL);
        warn(player, "Это запрещено использовать");
    }

    /**
     * Bans are checked before limits, so a banned block is refused outright and never counted.
     */
    private static void onPlace(BlockEvent.EntityPlaceEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        Block block = e.getPlacedBlock().getBlock();
        if (Rules.banned(block)) {
            if (bypass(player)) return;
            e.setCanceled(true);
            warn(player, "Это запрещено использовать");
            return;
        }
        // The first limit whose matcher covers the block applies, and other limits are ignored.
        Rules.Limit limit = Rules.limitFor(block);
        if (limit == null || bypass(player)) return;
        BlockPos pos = e.getPos();
        // Counts every state in the whole chunk containing pos that matches the limit, so tagged
        // blocks in one limit share one quota.
        int count = count(e.getLevel().getChunk(pos), limit.blocks()::state);
        // Add the placement itself unless the state at pos is already counted.
        if (!limit.blocks().state(e.getLevel().getBlockState(pos))) count++;
        if (count > limit.max()) {
            e.setCanceled(true);
            warn(player, "Превышено ограничение блоков на чанк");
        }
    }

    /** Full count via section palettes, skipping sections whose palette holds no match. */
    static int count(ChunkAccess chunk, Predicate<BlockState> match) {
        // Worked size: each section is 16×16×16, or 4096 states, scanned only after its palette
        // reports that a match is possible.
        int n = 0;
        for (LevelChunkSection section : chunk.getSections()) {
            // Skipping all-air sections and sections whose palette cannot contain a match avoids
            // the full scan for most of the chunk.
            if (section.hasOnlyAir() || !section.maybeHas(match)) continue;
            for (int y = 0; y < 16; y++)
                for (int z = 0; z < 16; z++)
                    for (int x = 0; x < 16; x++)
                        if (match.test(section.getBlockState(x, y, z))) n++;
        }
        return n;
    }

    private static void onItemSpawn(EntityJoinLevelEvent e) {
        // Only fresh server-side spawns are changed, so items reloaded from disk keep the lifespan
        // they were saved with.
        if (e.getLevel().isClientSide() || e.loadedFromDisk()) return;
        if (!(e.getEntity() instanceof ItemEntity item)) return;
        // Converts seconds to game ticks at 20 per second, so the 300-second default becomes 6000
        // ticks.
        item.lifespan = Rules.lifetime(item.getItem().getItem()) * 20;
    }

    /**
     * Reads the local Rules copy, which on a client is the one filled from the Sync payload.
     */
    private static void tooltip(ItemTooltipEvent e) {
        ItemStack stack = e.getItemStack();
        if (Rules.banned(stack.getItem()))
            e.getToolTip().add(Component.literal("Запрещено использовать").withStyle(ChatFormatting.RED));
        if (stack.getItem() instanceof BlockItem bi) {
            Rules.Limit limit = Rules.limitFor(bi.getBlock());
            if (limit != null)
                e.getToolTip().add(Component.literal("Ограничение на чанк: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(limit.max() + " шт.").withStyle(ChatFormatting.RED)));
        }
        // Only explicit per-item lifetimes are shown; items that fall back to the default lifetime
        // get no line.
        Integer lifetime = Rules.lifetimeOverride(stack.getItem());
        if (lifetime != null)
            e.getToolTip().add(Component.literal("Дроп удаляется через: ").withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(lifetime + " сек.").withStyle(ChatFormatting.RED)));
    }

    /** Server -> client sync payload (client mirrors for EMI / tooltips). */
    public record Sync(String json) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sync> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, "sync"));
        /**
         * The encoded rules text is capped at 1 << 20, that is 1,048,576 characters.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, Sync> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(1 << 20), Sync::json, Sync::new);

        @Override
        public CustomPacketPayload.Type<Sync> type() {
            return TYPE;
        }
    }
}
