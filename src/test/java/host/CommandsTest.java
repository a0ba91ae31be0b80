/*
 * Checks the mod's config files and its customraids command tree through a test game. Each test
 * begins with TestGame.start and sends commands through the Launcher, either as the console (a
 * null sender) or as a player. It then compares the replies with the raid file, read back by
 * saved(), and with the in-memory store, read by storeIds(). Checking both sides catches a command
 * that changes one without the other. Tests that change a DragonRaidConfig value restore it in a
 * finally block, because that value is static and outlives one game.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.DragonRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * These are the new and legacy names of the common config and of the raid file. The legacy
     * tests expect a legacy file to be copied to the new name and also kept.
     */
    private static final String COMMON = "customraidsintegration-common.toml";
    private static final String LEGACY_COMMON = "dragonsraidsintegration-common.toml";
    private static final String RAIDS = "customraidsintegration-raids.json";
    private static final String LEGACY_RAIDS = "dragonsraidsintegration-raids.json";
    /**
     * Ends with a space so a subcommand can be appended directly, as in RT + "list".
     */
    private static final String RT = "customraids raidtype ";
    /**
     * The order matters, because this list is compared with the ordered key set of saved() and
     * with storeIds().
     */
    private static final List<String> DEFAULTS = List.of("fire_dragon_raid", "ice_dragon_raid", "lightning_dragon_raid");

    /** The raid file as saved, by id. */
    private static Map<String, JsonObject> saved() throws IOException {
        // A LinkedHashMap keeps the file's entry order, so the key set can be compared with
        // DEFAULTS as a list. If two entries share an id, the later one is kept.
        Map<String, JsonObject> byId = new LinkedHashMap<>();
        // The file is read and parsed again on every call, so each call sees the latest save. An
        // entry without an id field makes getAsString throw a NullPointerException.
        for (JsonElement entry : JsonParser.parseString(Files.readString(TestGame.config(RAIDS)))
                .getAsJsonObject().getAsJsonArray("raidTypes")) {
            byId.put(entry.getAsJsonObject().get("id").getAsString(), entry.getAsJsonObject());
        }
        return byId;
    }

    private static List<String> storeIds() {
        // Returns ids in the store's listing order, so they can be compared with DEFAULTS.
        return DynamicRaidTypeManager.listAll().stream().map(def -> def.id).toList();
    }

    @Test
    void firstStartWritesCommonConfigAndThreeDefaultRaidTypes() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        // The common config is checked only as text, for the presence of the chance key.
        assertTrue(Files.readString(TestGame.config(COMMON)).contains("dragonRaidChance = "));
        assertEquals(DEFAULTS, List.copyOf(saved().keySet()));
        assertEquals("iceandfire:fire_dragon", saved().get("fire_dragon_raid").get("entityId").getAsString());
        // A null sender runs the command as the console.
        List<String> answers = launcher.command(null, RT + "list");
        // The list reply is a count line followed by one line per type. The fire dragon line shows
        // its defaults: level 75, weight 5 and count 1-2.
        assertEquals("Configured raid types: 3", answers.get(0));
        assertEquals("- fire_dragon_raid name=\"Fire Dragon Raid\" entity=iceandfire:fire_dragon enabled=true"
                + " minLevel=75 weight=5 count=1-2 mcRaid=dragon_raid", answers.get(1));
    }

    @Test
    void legacyCommonConfigIsCopiedOnlyWhenTheNewOneIsAbsent() throws IOException {
        // DRAGON_RAID_CHANCE is static and this test overwrites it by loading other files. Its
        // value is kept here and put back in finally.
        int chance = DragonRaidConfig.DRAGON_RAID_CHANCE.get();
        try {
            TestGame.start(new RandomSource(1));
            // With the new file deleted, the next start finds only the legacy one.
            Files.delete(TestGame.config(COMMON));
            Files.writeString(TestGame.config(LEGACY_COMMON), "[\"Custom Raid Settings\"]\n\tdragonRaidChance = 42\n");
            // A second Launcher on the same directory is expected to load the config again, after
            // which the chance must read 42.
            new Launcher(TestGame.DIR, new RandomSource(1));
            assertEquals(42, DragonRaidConfig.DRAGON_RAID_CHANCE.get());
            assertTrue(Files.readString(TestGame.config(COMMON)).contains("dragonRaidChance = 42"));
            // The legacy file is copied, not moved.
            assertTrue(Files.exists(TestGame.config(LEGACY_COMMON)));

            // When both files are present, the new one wins: the chance is 7, not the legacy 42.
            Files.writeString(TestGame.config(COMMON), "[\"Custom Raid Settings\"]\n\tdragonRaidChance = 7\n");
            new Launcher(TestGame.DIR, new RandomSource(1));
            assertEquals(7, DragonRaidConfig.DRAGON_RAID_CHANCE.get());
            assertTrue(Files.readString(TestGame.config(COMMON)).contains("dragonRaidChance = 7"));
        } finally {
            DragonRaidConfig.DRAGON_RAID_CHANCE.set(chance);
        }
    }

    @Test
    void legacyRaidFileIsCopiedWhenTheNewOneIsAbsent() throws IOException {
        TestGame.start(new RandomSource(1));
        // The raid file is removed and only the legacy one is written. A reload alone, without a
        // restart, is expected to copy it.
        Files.delete(TestGame.config(RAIDS));
        Files.writeString(TestGame.config(LEGACY_RAIDS),
                "{\"raidTypes\":[{\"id\":\"old_raid\",\"entityId\":\"minecraft:skeleton\",\"weight\":9}]}");
        DynamicRaidTypeManager.reload();
        assertEquals(List.of("old_raid"), storeIds());
        // The weight survives the copy. Fields the legacy entry lacks are not checked here.
        assertEquals(9, saved().get("old_raid").get("weight").getAsInt());
        assertTrue(Files.exists(TestGame.config(LEGACY_RAIDS)));
    }

    @Test
    void malformedOrEmptyRaidFileIsReplacedByTheDefaults() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        // Four kinds of bad input are tried: unparsable text, an empty file, an empty raidTypes
        // array, and an entry whose id is only blanks. Each must restore the defaults in both the
        // store and the file, and the reload reply stays the plain success message.
        for (String text : List.of("{not json", "", "{\"raidTypes\":[]}", "{\"raidTypes\":[{\"id\":\"  \"}]}")) {
            Files.writeString(TestGame.config(RAIDS), text);
            assertEquals(List.of("Custom raid types reloaded."), launcher.command(null, "customraids reload"));
            // The text is passed as the assertion message, so a failure names the input that
            // caused it.
            assertEquals(DEFAULTS, storeIds(), text);
            assertEquals(DEFAULTS, List.copyOf(saved().keySet()), text);
        }
    }

    @Test
    void reloadNormalizesFileEntries() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        // Normalisation traced for the first entry: the id " My BIG Raid " is trimmed, lower-cased
        // and joined with an underscore into my_big_raid. The blank displayName is rebuilt from
        // the id as My Big Raid, and a missing entityId becomes minecraft:zombie. Weight 0 and
        // minSpawnCount 0 are raised to 1, maxSpawnCount -5 is raised to the minimum of 1, and
        // level -3 becomes 0. For pack, the entity id is trimmed and lower-cased, max 2 is raised
        // to min 6, and the missing level and weight take 75 and 5.
        Files.writeString(TestGame.config(RAIDS), "{\"raidTypes\":["
                + "{\"id\":\" My BIG Raid \",\"displayName\":\" \",\"weight\":0,\"minSpawnCount\":0,"
                + "\"maxSpawnCount\":-5,\"minColonyRaidLevel\":-3},"
                + "{\"id\":\"pack\",\"entityId\":\" MINECRAFT:Skeleton \",\"minSpawnCount\":6,\"maxSpawnCount\":2}]}");
        launcher.command(null, "customraids reload");
        List<String> answers = launcher.command(null, RT + "list");
        assertEquals(List.of("Configured raid types: 2",
                "- my_big_raid name=\"My Big Raid\" entity=minecraft:zombie enabled=true minLevel=0 weight=1"
                        + " count=1-1 mcRaid=dragon_raid",
                "- pack name=\"Pack\" entity=minecraft:skeleton enabled=true minLevel=75 weight=5"
                        + " count=6-6 mcRaid=dragon_raid"), answers);
        // Lookups normalise their argument the same way, so the raw id from the file still finds
        // the entry.
        assertEquals("my_big_raid", DynamicRaidTypeManager.getById(" My BIG Raid ").id);
    }

    @Test
    void raidtypeSubcommandsChangeTheStoreAndSaveIt() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        // The add arguments are name, entity, level, weight, min count, max count and MineColonies
        // raid type. The id becomes the lower-cased name, and the raid type is lower-cased too.
        assertEquals(List.of("Added raid type: Horde"),
                launcher.command(null, RT + "add Horde minecraft:zombie 10 7 2 4 Barbarian_Raid"));
        // The exact compact JSON pins down the field order and the default chat message with its
        // {raid} placeholder.
        assertEquals("{\"id\":\"horde\",\"displayName\":\"Horde\",\"chatMessage\":\"A {raid} has begun near your colony!\","
                + "\"entityId\":\"minecraft:zombie\",\"enabled\":true,\"minColonyRaidLevel\":10,\"weight\":7,"
                + "\"minSpawnCount\":2,\"maxSpawnCount\":4,\"minecoloniesRaidType\":\"barbarian_raid\"}",
                saved().get("horde").toString());

        launcher.command(null, RT + "enable horde false");
        assertFalse(saved().get("horde").get("enabled").getAsBoolean());
        assertEquals(List.of("Updated entity for horde => iceandfire:ice_dragon"),
                launcher.command(null, RT + "setentity horde iceandfire:ice_dragon"));
        assertEquals("iceandfire:ice_dragon", saved().get("horde").get("entityId").getAsString());
        launcher.command(null, RT + "setlevel horde 0");
        assertEquals(0, saved().get("horde").get("minColonyRaidLevel").getAsInt());
        launcher.command(null, RT + "setweight horde 1000");
        assertEquals(1000, saved().get("horde").get("weight").getAsInt());
        // setcount 9 3 gives a max below the min, so the max is raised to 9, just as reload does.
        launcher.command(null, RT + "setcount horde 9 3");
        assertEquals(9, saved().get("horde").get("minSpawnCount").getAsInt());
        assertEquals(9, saved().get("horde").get("maxSpawnCount").getAsInt());
        launcher.command(null, RT + "setmcraid horde pirate_raid");
        assertEquals("pirate_raid", saved().get("horde").get("minecoloniesRaidType").getAsString());

        // The reply names the id, not the display name.
        assertEquals(List.of("Removed raid type: horde"), launcher.command(null, RT + "remove horde"));
        assertEquals(DEFAULTS, List.copyOf(saved().keySet()));
    }

    @Test
    void unknownRaidOrEntityIdIsRefusedAndNothingIsSaved() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        // The file text is kept here to prove that refused commands write nothing.
        String before = Files.readString(TestGame.config(RAIDS));
        // Every subcommand that takes a raid id gives the same reply for an unknown one.
        for (String sub : List.of("remove nope", "enable nope true", "setentity nope minecraft:zombie",
                "setlevel nope 5", "setweight nope 5", "setcount nope 1 2", "setmcraid nope pirate_raid")) {
            assertEquals(List.of("Raid type not found: nope"), launcher.command(null, RT + sub), sub);
        }
        // An entity id that is not in the registry is refused by both setentity and add, before
        // anything is stored.
        for (String sub : List.of("setentity fire_dragon_raid minecraft:dragon", "add new minecraft:dragon 1 1 1 1 x")) {
            assertEquals(List.of("Invalid entity id: minecraft:dragon"), launcher.command(null, RT + sub), sub);
        }
        assertEquals(before, Files.readString(TestGame.config(RAIDS)));
        assertEquals(DEFAULTS, storeIds());
    }

    @Test
    void integersOutsideTheirRangeAreRefusedByTheParser() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        String before = Files.readString(TestGame.config(RAIDS));
        // These bounds are enforced by the command parser, so the reply is the parser's message.
        // The limits are: level at least 0, weight at most 1000, and spawn count at most 100,
        // where 101 is the sixth argument, the max count.
        assertEquals(List.of("Integer must not be less than 0, found -1"),
                launcher.command(null, RT + "setlevel fire_dragon_raid -1"));
        assertEquals(List.of("Integer must not be more than 1000, found 1001"),
                launcher.command(null, RT + "setweight fire_dragon_raid 1001"));
        assertEquals(List.of("Integer must not be more than 100, found 101"),
                launcher.command(null, RT + "add big minecraft:zombie 1 1 1 101 dragon_raid"));
        assertEquals(before, Files.readString(TestGame.config(RAIDS)));
        // The store still holds the old level of 75, not just the file.
        assertEquals(75, DynamicRaidTypeManager.getById("fire_dragon_raid").minColonyRaidLevel);
    }

    @Test
    void playerBelowPermissionTwoCanRunNoCustomraidsCommand() throws IOException {
        Launcher launcher = TestGame.start(new RandomSource(1));
        ServerPlayer steve = launcher.player("Steve");
        String before = Files.readString(TestGame.config(RAIDS));
        // The player's permission level is set directly, and level 1 must be too low.
        steve.permissionLevel = 1;
        // Every subcommand, including the read-only list, must look like an unknown command. The
        // tree is hidden from the player rather than refusing with a message.
        for (String sub : List.of("reload", "raidtype list", "raidtype add x minecraft:zombie 1 1 1 1 pirate_raid",
                "raidtype remove fire_dragon_raid", "raidtype enable fire_dragon_raid false",
                "raidtype setentity fire_dragon_raid zombie", "raidtype setlevel fire_dragon_raid 1",
                "raidtype setweight fire_dragon_raid 1", "raidtype setcount fire_dragon_raid 1 1",
                "raidtype setmcraid fire_dragon_raid pirate_raid")) {
            assertEquals(List.of("Unknown command"), launcher.command(steve, "customraids " + sub), sub);
        }
        assertEquals(before, Files.readString(TestGame.config(RAIDS)));
        // Level 2 is enough to run a subcommand.
        steve.permissionLevel = 2;
        assertEquals("Configured raid types: 3", launcher.command(steve, RT + "list").get(0));
    }

    @Test
    void suggestionsComeFromEntityRegistryRaidStoreAndMinecoloniesTypes() {
        Launcher launcher = TestGame.start(new RandomSource(1));
        launcher.command(null, RT + "add horde minecraft:zombie 1 1 1 1 dragon_raid");
        // A console source at permission level 4, used as the source for every suggestion query
        // below.
        CommandSourceStack console = new CommandSourceStack(launcher.level, null, 4);
        var dispatcher = launcher.server.getCommands().getDispatcher();
        // The trailing space asks for suggestions for the next, still empty, argument.
        List<String> entities = dispatcher.getCompletionSuggestions(RT + "setentity fire_dragon_raid ", console);
        assertTrue(entities.containsAll(List.of("minecraft:zombie", "minecraft:skeleton", "iceandfire:fire_dragon")), entities.toString());
        // The prefix ice_ matches the path part of iceandfire:ice_dragon. The unknown raid id x
        // does not stop entity suggestions.
        assertEquals(List.of("iceandfire:ice_dragon"),
                dispatcher.getCompletionSuggestions(RT + "setentity x ice_", console));
        // Raid id suggestions include the horde type added above, so they come from the live
        // store.
        List<String> ids = dispatcher.getCompletionSuggestions(RT + "remove ", console);
        assertTrue(ids.containsAll(List.of("fire_dragon_raid", "ice_dragon_raid", "lightning_dragon_raid", "horde")), ids.toString());
        // MineColonies raid types are filtered by prefix, so b leaves only barbarian_raid.
        assertEquals(List.of("barbarian_raid"), dispatcher.getCompletionSuggestions(RT + "setmcraid x b", console));
    }
}
