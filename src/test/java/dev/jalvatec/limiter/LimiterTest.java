package dev.jalvatec.limiter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import standin.Server;

// A server started with no config and the site down, then driven from its console.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LimiterTest {
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    @TempDir
    static Path dir;
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        System.setOut(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        server = Server.start(dir);
        await("drop lifetimes sync failed: HTTP 0");
        run("join pat");
        run("join ned nomod");
    }

    @Test
    @Order(1)
    void startWritesDefaultConfigAndBuildsRulesFromIt() throws Exception {
        assertEquals(Rules.GSON.toJson(Rules.DEFAULT), Files.readString(dir.resolve("config/jalvatec_limiter.json")));
        expect("tooltip mekanism:digital_miner", "Ограничение на чанк: 1 шт.");
    }

    @Test
    void joinSendsRulesOnlyToModdedClients() {
        expect("join ann", "[ann] payload jalvatec_limiter:sync");
        assertFalse(run("join bob nomod").contains("payload"));
    }

    @Test
    void reloadByOpsAppliesConfigAndKeepsRulesOnBadFile() throws Exception {
        String out = config("{bans: ['tnt']}");
        assertTrue(out.contains("Лимитер перезагружен") && out.contains("[pat] payload") && !out.contains("[ned]"), out);
        expect("use pat tnt", "RightClickItem canceled");
        expect("pat /limiter reload", "error: unknown or not permitted: limiter");
        String rules = Rules.json;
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

    private static String out() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    private static String run(String line) {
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
        return run("/limiter reload");
    }

    private static void await(String text) throws Exception {
        for (int i = 0; i < 100 && !out().contains(text); i++) Thread.sleep(100);
        assertTrue(out().contains(text), text);
    }
}
