// Stand-in for a NeoForge server that loads the mod, driven from a console.
package standin;

import com.mojang.brigadier.CommandDispatcher;

import dev.emi.emi.api.*;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.registry.EmiStackList;
import dev.jalvatec.limiter.JalvatecLimiter;
import dev.jalvatec.limiter.client.LimiterEmiPlugin;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;

public final class Server extends MinecraftServer {
    private static final List<String> BLOCKS = List.of("air", "stone", "dirt", "oak_log", "birch_log", "tnt", "chest",
            "chunkloaders:single_chunk_loader", "chunkloaders:basic_chunk_loader", "chunkloaders:advanced_chunk_loader",
            "chunkloaders:ultimate_chunk_loader", "mekanism:dimensional_stabilizer", "ae2:spatial_anchor",
            "mekanism:digital_miner");

    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    /**
     * One level serves every player and action, unlike a real server's separate dimensions.
     */
    private final Level level = new Level(false, get(BuiltInRegistries.BLOCK, "air").defaultBlockState());
    private RegisterPayloadHandlersEvent payloads;

    private Server(Path gameDir) {
        super(gameDir.resolve("world"));
    }

    public static void main(String[] args) throws Exception {
        // Maven's -q would lower it to error.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        Server server = start(Path.of(args.length > 0 ? args[0] : "run"));
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        for (String line; in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop"); )
            if (!line.isEmpty()) server.run(line);
        System.exit(0);
    }

    public static Server start(Path gameDir) throws Exception {
        FMLPaths.gameDir = gameDir;
        Files.createDirectories(gameDir.resolve("world"));
        Files.createDirectories(gameDir.resolve("config"));
        ResourceLocation logs = ResourceLocation.tryParse("logs");
        for (String id : BLOCKS) {
            Block block = new Block();
            BlockItem item = new BlockItem(block);
            BuiltInRegistries.BLOCK.register(ResourceLocation.tryParse(id), block);
            BuiltInRegistries.ITEM.register(ResourceLocation.tryParse(id), item);
            if (id.endsWith("_log")) {
                block.builtInRegistryHolder().bind(TagKey.create(BuiltInRegistries.BLOCK, logs));
                item.builtInRegistryHolder().bind(TagKey.create(BuiltInRegistries.ITEM, logs));
            }
        }
        for (String id : List.of("diamond", "flint_and_steel"))
            BuiltInRegistries.ITEM.register(ResourceLocation.tryParse(id), new Item());

        Server server = new Server(gameDir);
        ModList.get().ids().addAll(List.of("minecraft", "neoforge", "emi", JalvatecLimiter.MOD_ID));
        IEventBus modBus = BusBuilder.builder().build();
        new JalvatecLimiter(modBus);
        server.payloads = modBus.post(new RegisterPayloadHandlersEvent());
        NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
        // The local client's EMI loads the plugin that @EmiEntrypoint marks.
        LimiterEmiPlugin emi = new LimiterEmiPlugin();
        emi.initialize(new EmiInitRegistry());
        emi.register(new EmiRegistry());
        EmiStackList.bakeFiltered();
        CompletableFuture.runAsync(() -> NeoForge.EVENT_BUS.post(new ServerStartedEvent(server)), server::execute).join();
        return server;
    }

    // Runs one console line on the server thread and waits for it.
    public void run(String line) {
        CompletableFuture.runAsync(() -> {
            try {
                handle(line.split("\\s+"), line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }, this::execute).join();
    }

    private void handle(String[] w, String line) {
        if (line.startsWith("/") || w.length > 1 && w[1].startsWith("/")) {
            commands.execute(line.substring(line.indexOf('/') + 1),
                    new CommandSourceStack(this, line.startsWith("/") ? null : player(w[0])));
            return;
        }
        // An action's player holds the item named next.
        ServerPlayer player = null;
        if (w[0].matches("use|click|hit|interact|attack|place")) {
            player = player(w[1]);
            // Unlike real play, where held items come from the inventory, each action first puts a
            // fresh stack of the named item in the main hand.
            player.setMainHandItem(new ItemStack(get(BuiltInRegistries.ITEM, w[2])));
        }
        BlockPos pos = w.length < 6 ? null
                : new BlockPos(Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
        switch (w[0]) {
            case "join" -> {
                List<String> flags = List.of(w).subList(2, w.length);
                // No login handshake happens: "nomod" just leaves the player without payload
                // channels, as a client lacking the mod would be, and "op" grants level 4.
                player = new ServerPlayer(w[1], flags.contains("op") ? 4 : 0,
                        flags.contains("nomod") ? Map.of() : payloads.channels());
                // Rejoining replaces a same-named player without any logout event, where a real
                // server would disconnect the earlier session.
                getPlayerList().getPlayers().removeIf(p -> p.name.equals(w[1]));
                getPlayerList().getPlayers().add(player);
                NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "use" -> canceled(new PlayerInteractEvent.RightClickItem(player, level, pos));
            case "click" -> canceled(new PlayerInteractEvent.RightClickBlock(player, level, pos));
            case "hit" -> canceled(new PlayerInteractEvent.LeftClickBlock(player, level, pos));
            case "interact" -> {
                if (!canceled(new PlayerInteractEvent.EntityInteractSpecific(player, level, pos)))
                    canceled(new PlayerInteractEvent.EntityInteract(player, level, pos));
            }
            case "attack" -> canceled(new AttackEntityEvent(player));
            case "place" -> {
                BlockState old = level.getBlockState(pos);
                BlockState placed = get(BuiltInRegistries.BLOCK, w[2]).defaultBlockState();
                level.setBlock(pos, placed);
                if (canceled(new BlockEvent.EntityPlaceEvent(player, level, pos, placed))) level.setBlock(pos, old);
            }
            case "drop" -> {
                ItemEntity entity = new ItemEntity(new ItemStack(get(BuiltInRegistries.ITEM, w[1])));
                NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level, false));
                System.out.println("lifespan " + entity.lifespan + " ticks");
            }
            case "tooltip" -> {
                List<Component> lines = new ArrayList<>(List.of(Component.literal(w[1])));
                NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(get(BuiltInRegistries.ITEM, w[1])), lines));
                lines.forEach(c -> System.out.println(c.getString()));
            }
            case "emi" -> System.out.println("hidden by EMI: " + BuiltInRegistries.ITEM.values().stream()
                    .filter(i -> !EmiStackList.filteredStacks.contains(new EmiStack(i)))
                    .map(BuiltInRegistries.ITEM::getKey).toList());
            default -> System.out.println("unknown line: " + line);
        }
    }

    private <T extends Event & ICancellableEvent> boolean canceled(T event) {
        NeoForge.EVENT_BUS.post(event);
        System.out.println(event.getClass().getSimpleName() + (event.isCanceled() ? " canceled" : " not canceled"));
        return event.isCanceled();
    }

    private ServerPlayer player(String name) {
        return getPlayerList().getPlayers().stream().filter(p -> p.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    private static <T> T get(BuiltInRegistries.Registry<T> registry, String id) {
        return Objects.requireNonNull(registry.get(ResourceLocation.tryParse(id)), "unknown id " + id);
    }
}
