/*
 * Drives the server from console lines and checks what it prints to a captured standard output.
 * run() returns only the text printed while one line ran, and expect searches that text; await
 * polls the whole output for text that other threads print later. The three @Order tests run first
 * and in order, because they read the state startup left behind: the default config, the cached
 * drop file, then a live site. Later tests set their own rules through config(), which rewrites
 * the file and reloads it.
 */
package dev.jalvatec.limiter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import standin.*;

// A server started with no config, cached drops and the site down, then driven from its console.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LimiterTest {
    /**
     * Never cleared, so output is sliced by position.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    @TempDir
    static Path dir;
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        // Must come before Server.start, or the startup sync failure awaited below never reaches
        // OUT.
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        Files.createDirectories(dir.resolve("world"));
        // 45 s is 900 ticks at 20 per second; the second test expects this value to survive the
        // failed pull.
        Files.writeString(dir.resolve("world/jalvatec_limiter_drops.json"), "{'minecraft:stone': 45}");
        server = Server.start(dir);
        // No site runs until the third test, so this pull fails; awaiting it keeps that late line
        // out of later slices.
        await("drop lifetimes sync failed: HTTP 0");
        run("join pat");
        // ned joins with nomod and gets no rule payloads; opal, joining with op, is exempt from
        // bans and chunk limits.
        run("join ned nomod");
        run("join opal op");
    }

    @Test
    @Order(1)
    void startWritesDefaultConfigAndBuildsRulesFromIt() throws Exception {
        assertEquals(Rules.GSON.toJson(Rules.DEFAULT), Files.readString(dir.resolve("config/jalvatec_limiter.json")));
        expect("tooltip mekanism:digital_miner", "Ограничение на чанк: 1 шт.");
    }

    @Test
    @Order(2)
    void failedPullKeepsCachedLifetimes() throws Exception {
        expect("drop stone", "lifespan 900 ticks");
        assertEquals("{'minecraft:stone': 45}", Files.readString(dir.resolve("world/jalvatec_limiter_drops.json")));
    }

    @Test
    @Order(3)
    void syncPullsSiteLifetimesOverConfig() throws Exception {
        Path site = Files.writeString(dir.resolve("site.json"), "{\"minecraft:dirt\": 60}");
        // VZ_API_URL must be set, since URI.create(null) throws.
        SiteApi.start(URI.create(System.getenv("VZ_API_URL")).getPort(), site);
        // Site beats config: dirt gets 60 s, 1200 ticks, not 10; stone, absent from the site,
        // takes 30 s, 600 ticks, over the cached 45.
        config("{dropLifetimes: {'minecraft:dirt': 10, 'stone': 30}}");
        expect("/limiter sync", "Лимитер: забираю время жизни дропа с сайта");
        // Awaited, because the pull may print after the sync line returns.
        await("drop lifetimes from site: {minecraft:dirt=60}");
        expect("drop dirt", "lifespan 1200 ticks");
        expect("drop stone", "lifespan 600 ticks");
        assertTrue(Files.readString(dir.resolve("world/jalvatec_limiter_drops.json")).contains("\"minecraft:dirt\": 60"));
    }

    @Test
    void joinSendsRulesOnlyToModdedClients() {
        expect("join ann", "[ann] payload jalvatec_limiter:sync");
        // bob joined with nomod, so his join's output must have no payload.
        assertFalse(run("join bob nomod").contains("payload"));
    }

    @Test
    void reloadByOpsAppliesConfigAndKeepsRulesOnBadFile() throws Exception {
        String out = config("{bans: ['tnt']}");
        assertTrue(out.contains("Лимитер перезагружен") && out.contains("[pat] payload") && !out.contains("[ned]"), out);
        expect("use pat tnt", "RightClickItem canceled");
        // The error names limiter, the first word, so a non-op is refused at the top node.
        expect("pat /limiter reload", "error: unknown or not permitted: limiter");
        String rules = Rules.json;
        // An unterminated file fails to parse and leaves the previous rules' JSON unchanged.
        assertTrue(config("{bans: [").contains("bad rules, keeping previous"));
        assertEquals(rules, Rules.json);
    }

    @Test
    void emiHidesBannedItems() throws Exception {
        config("{bans: ['tnt']}");
        expect("emi", "hidden by EMI: [minecraft:tnt]");
        config("{}");
        expect("emi", "hidden by EMI: []");
    }

    @Test
    void bansStopBannedItemsAndBlocksExceptForOps() throws Exception {
        config("{bans: ['flint_and_steel', 'chest', '#logs']}");
        // The op places a log banned through #logs; the diamond click below is refused only
        // because of this block.
        run("place opal oak_log 0 64 0");
        expect("use pat flint_and_steel", "RightClickItem canceled");
        expect("hit pat birch_log 0 64 0", "LeftClickBlock canceled");
        expect("interact pat birch_log", "EntityInteractSpecific canceled");
        expect("attack pat chest", "Это запрещено использовать\nAttackEntityEvent canceled");
        expect("click pat diamond 0 64 0", "RightClickBlock canceled");
        expect("use opal flint_and_steel", "not canceled");
        expect("use pat diamond", "not canceled");
    }

    @Test
    void placementStopsBannedBlocksAndBlocksOverTheChunkLimit() throws Exception {
        config("{bans: ['tnt'], chunkLimits: [{blocks: ['mekanism:digital_miner'], max: 1}]}");
        expect("place pat tnt 100 64 100", "EntityPlaceEvent canceled");
        expect("place pat mekanism:digital_miner 200 -60 200", "not canceled");
        // The chunk is x >> 4: 200 and 207 are both chunk 12, so this second miner, far above the
        // first, hits the limit; 216 is chunk 13.
        expect("place pat mekanism:digital_miner 207 300 207", "на чанк\nEntityPlaceEvent canceled");
        expect("place pat mekanism:digital_miner 216 64 200", "not canceled");
        expect("place opal mekanism:digital_miner 201 64 201", "not canceled");
    }

    @Test
    void newDropsGetTheirLifetime() throws Exception {
        // Ticks are seconds × 20: diamond's 10 s gives 200; with a zero default, tnt keeps 6000.
        config("{dropLifetimeSeconds: 0, dropLifetimes: {'diamond': 10}}");
        expect("drop diamond", "lifespan 200 ticks");
        expect("drop tnt", "lifespan 6000 ticks");
        config("{dropLifetimeSeconds: 60}");
        expect("drop tnt", "lifespan 1200 ticks");
    }

    @Test
    void tooltipsShowBansLimitsAndLifetimes() throws Exception {
        config("{bans: ['flint_and_steel'], chunkLimits: [{blocks: ['chest'], max: 3}],"
                + " dropLifetimes: {'diamond': 10}}");
        expect("tooltip flint_and_steel", "Запрещено использовать");
        expect("tooltip chest", "Ограничение на чанк: 3 шт.");
        expect("tooltip diamond", "Дроп удаляется через: 10 сек.");
        assertEquals("minecraft:tnt\n", run("tooltip minecraft:tnt"));
    }

    @Test
    void rulesDropBadIdsKeepUnknownOnesAndFloorLimitsAtZero() throws Exception {
        // Bad! fails id parsing and is dropped; mod:unknown parses and is kept.
        assertEquals("[mod:unknown]", Rules.Matcher.of(List.of("Bad!", "mod:unknown")).ids().toString());
        config("{chunkLimits: [{blocks: ['stone'], max: -5}]}");
        expect("tooltip stone", "Ограничение на чанк: 0 шт.");
    }

    private static String out() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    private static String run(String line) {
        // Text that other threads print meanwhile also lands in this slice.
        int from = out().length();
        server.run(line);
        return out().substring(from);
    }

    private static void expect(String line, String text) {
        String out = run(line);
        assertTrue(out.contains(text), out);
    }

    // Gson reads the config leniently: names and single quotes need no escapes.
    private static String config(String json) throws Exception {
        Files.writeString(dir.resolve("config/jalvatec_limiter.json"), json);
        // Returns the reload output, including payload lines sent to players.
        return run("/limiter reload");
    }

    private static void await(String text) throws Exception {
        // Up to 100 polls 100 ms apart, about 10 s in all.
        for (int i = 0; i < 100 && !out().contains(text); i++) Thread.sleep(100);
        assertTrue(out().contains(text), text);
    }
}
