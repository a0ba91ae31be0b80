/*
 * Drives the in-game raid config screen in text form through the Launcher. run("press …") clicks a
 * button, given its label or its opening words as in press Entity:, and run("type field text")
 * fills a field. showScreen() returns every drawn string. open() starts a game and opens the
 * screen before each test. Every editing button is expected to save and post the reload message to
 * Steve's chat, which edit() checks before redrawing. saved(id) reloads the file first, so its
 * assertions see what reached the disk.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.client.RaidConfigScreen;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.config.DynamicRaidTypeManager.RaidTypeDefinition;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    private static final String RELOADED = "Custom raid types reloaded.";
    private Launcher launcher;
    /**
     * This is Steve's chat list, read as it grows, so new lines show up without fetching it again.
     */
    private List<String> chat;

    @BeforeEach
    void open() {
        launcher = TestGame.start(new RandomSource(1));
        chat = launcher.player("Steve").chat;
        launcher.openConfigScreen();
    }

    /** Presses a button that changes a raid: checks the reload in Steve's chat, returns the redrawn screen. */
    private List<String> edit(String label) {
        // The size taken before the press proves that a new line arrived, not merely that an older
        // reload line is last.
        int before = chat.size();
        launcher.run("press " + label);
        assertTrue(chat.size() > before, label);
        assertEquals(RELOADED, chat.get(chat.size() - 1), label);
        return launcher.showScreen();
    }

    /** Reads the definition back from the raids file. */
    private static RaidTypeDefinition saved(String id) {
        // Reloading first discards anything held only in memory, so the definition reflects the
        // file.
        DynamicRaidTypeManager.reload();
        return DynamicRaidTypeManager.getById(id);
    }

    private static String file() throws IOException {
        return Files.readString(TestGame.config("customraidsintegration-raids.json"));
    }

    @Test
    void drawsSelectedRaidAndButtonsThenEmptyState() {
        // Opening the screen makes it the client's current screen.
        assertTrue(Minecraft.m_91087_().screen instanceof RaidConfigScreen);
        List<String> drawn = launcher.showScreen();
        // The first raid, fire_dragon_raid, is selected. Entity ids are drawn without their
        // namespace, buttons appear in brackets, and the chat message field shows the default
        // text.
        for (String text : List.of("CustomRaids Config", "Selected Raid: Fire Dragon Raid",
                "Entity: fire_dragon | Count: 1-2 | Status: Enabled", "Level: 75 | Weight: 5 | Native: dragon_raid",
                "[< Raid]", "[Raid >]", "[New Raid]", "[Close]", "[Disable]", "[Mod: iceandfire]",
                "[Entity: fire_dragon]", "[Qtd -]", "[Qtd +]", "Raid Name: [Fire Dragon Raid]", "[Save]",
                "Chat Message: [A {raid} has begun near your colony!]", "[Test Raid]", "[Delete]",
                "[Level -]", "[Level +]", "[Weight -]", "[Weight +]", "[Native Raid: dragon_raid]")) {
            assertTrue(drawn.contains(text), text);
        }

        // The store is emptied through the manager, and reopening the screen then draws the empty
        // state.
        for (RaidTypeDefinition def : DynamicRaidTypeManager.listAll()) {
            assertTrue(DynamicRaidTypeManager.remove(def.id));
        }
        launcher.openConfigScreen();
        drawn = launcher.showScreen();
        assertTrue(drawn.contains("No raid types found. Click New Raid."));
        assertTrue(drawn.contains("[New Raid]") && drawn.contains("[Close]"));
        // With nothing selected, no raid details and no Delete button are drawn.
        assertFalse(drawn.stream().anyMatch(text -> text.startsWith("Selected Raid") || text.equals("[Delete]")));

        // New Raid on an empty store creates custom_raid_1 with the fire dragon as its entity.
        drawn = edit("New Raid");
        assertTrue(drawn.contains("Selected Raid: Custom Raid 1"), drawn.toString());
        assertEquals("iceandfire:fire_dragon", saved("custom_raid_1").entityId);
    }

    @Test
    void browsingWrapsAndNewRaidSkipsTakenIds() throws IOException {
        // Browsing wraps both ways: going back from the first raid lands on the last, and going
        // forward from the last lands on the first.
        launcher.run("press < Raid");
        assertTrue(launcher.showScreen().contains("Selected Raid: Lightning Dragon Raid"));
        launcher.run("press Raid >");
        assertTrue(launcher.showScreen().contains("Selected Raid: Fire Dragon Raid"));

        // The store now holds fire, lightning and custom_raid_4. Because custom_raid_4 is taken,
        // New Raid must give custom_raid_5.
        assertTrue(DynamicRaidTypeManager.remove("ice_dragon_raid"));
        launcher.command(null, "customraids raidtype add custom_raid_4 minecraft:zombie 0 1 1 1 none");
        assertNotNull(DynamicRaidTypeManager.getById("custom_raid_4"));
        launcher.openConfigScreen();
        List<String> drawn = edit("New Raid");
        assertTrue(drawn.contains("Selected Raid: Custom Raid 5"), drawn.toString());
        assertTrue(file().contains("\"custom_raid_5\""));
        RaidTypeDefinition created = saved("custom_raid_5");
        // A new raid gets level 75 and the native raid type none.
        assertEquals(75, created.minColonyRaidLevel);
        assertEquals("none", created.minecoloniesRaidType);
        // The four types are fire, lightning, custom_raid_4 and the new one.
        assertEquals(4, DynamicRaidTypeManager.listAll().size());
    }

    @Test
    void countLevelAndWeightButtonsClamp() {
        // The Qtd buttons set the min and max count to one value. From 1-2 the first press gives
        // 1-1, the second stays at the floor of 1, and Qtd + then gives 2-2.
        assertTrue(edit("Qtd -").contains("Entity: fire_dragon | Count: 1-1 | Status: Enabled"));
        assertTrue(edit("Qtd -").contains("Entity: fire_dragon | Count: 1-1 | Status: Enabled"));
        assertTrue(edit("Qtd +").contains("Entity: fire_dragon | Count: 2-2 | Status: Enabled"));
        assertEquals(2, saved("fire_dragon_raid").minSpawnCount);
        assertEquals(2, saved("fire_dragon_raid").maxSpawnCount);

        // Level moves in steps of 5: 75 goes to 70, the next 14 presses reach 0, and the fifteenth
        // stays there. Level + then gives 5.
        assertTrue(edit("Level -").contains("Level: 70 | Weight: 5 | Native: dragon_raid"));
        assertEquals(70, saved("fire_dragon_raid").minColonyRaidLevel);
        for (int i = 0; i < 15; i++) {
            edit("Level -");
        }
        assertEquals(0, saved("fire_dragon_raid").minColonyRaidLevel);
        assertTrue(edit("Level +").contains("Level: 5 | Weight: 5 | Native: dragon_raid"));
        assertEquals(5, saved("fire_dragon_raid").minColonyRaidLevel);

        // Weight moves by 1 with a floor of 1: four presses take 5 down to 1, and the fifth stays
        // at 1.
        for (int i = 0; i < 5; i++) {
            edit("Weight -");
        }
        assertEquals(1, saved("fire_dragon_raid").weight);
        assertTrue(edit("Weight +").contains("Level: 5 | Weight: 2 | Native: dragon_raid"));
        assertEquals(2, saved("fire_dragon_raid").weight);
    }

    @Test
    void entityModNativeAndEnableCycles() {
        // Entity cycles within the current mod: fire, then ice, then lightning, and back to fire
        // after three presses.
        assertTrue(edit("Entity:").contains("[Entity: ice_dragon]"));
        assertEquals("iceandfire:ice_dragon", saved("fire_dragon_raid").entityId);
        edit("Entity:");
        assertTrue(edit("Entity:").contains("[Entity: fire_dragon]"));
        assertEquals("iceandfire:fire_dragon", saved("fire_dragon_raid").entityId);

        // Mod moves to the next namespace, minecraft, and selects its first entity, pig. Entity
        // then cycles pig, skeleton, zombie and back to pig.
        List<String> drawn = edit("Mod:");
        assertTrue(drawn.contains("[Mod: minecraft]") && drawn.contains("[Entity: pig]"), drawn.toString());
        assertEquals("minecraft:pig", saved("fire_dragon_raid").entityId);
        assertTrue(edit("Entity:").contains("[Entity: skeleton]"));
        assertTrue(edit("Entity:").contains("[Entity: zombie]"));
        assertTrue(edit("Entity:").contains("[Entity: pig]"));
        assertEquals("minecraft:pig", saved("fire_dragon_raid").entityId);

        // The native raid type cycles through these nine values after dragon_raid, ending back on
        // dragon_raid, and each step is saved.
        List<String> order = List.of("amazon_raid", "barbarian_raid", "drowned_pirate_raid", "egyptian_raid",
                "norsemen_raid", "pirate_ground_raid", "pirate_raid", "none", "dragon_raid");
        for (String type : order) {
            assertTrue(edit("Native Raid").contains("[Native Raid: " + type + "]"), type);
            assertEquals(type, saved("fire_dragon_raid").minecoloniesRaidType);
        }

        // The toggle button is labelled with the action it would take: Disable while the raid is
        // enabled, Enable afterwards.
        drawn = edit("Disable");
        assertTrue(drawn.contains("[Enable]") && drawn.contains("Entity: pig | Count: 1-2 | Status: Disabled"));
        assertFalse(saved("fire_dragon_raid").enabled);
        assertTrue(edit("Enable").contains("[Disable]"));
        assertTrue(saved("fire_dragon_raid").enabled);
    }

    @Test
    void saveTestRaidDeleteAndClose() throws IOException {
        // The value has extra spaces around it, and the saved name is trimmed to My raid.
        launcher.run("type Raid Name   My raid  ");
        launcher.run("type Chat Message Run, {raid}!");
        List<String> drawn = edit("Save");
        assertTrue(drawn.contains("Selected Raid: My raid") && drawn.contains("Chat Message: [Run, {raid}!]"));
        // The file is written pretty-printed, with a space after each colon.
        assertTrue(file().contains("\"displayName\": \"My raid\""));
        assertEquals("Run, {raid}!", saved("fire_dragon_raid").chatMessage);

        // Test Raid is not pressed through edit(), because it posts a raid line marked (manual)
        // rather than the reload message.
        launcher.run("press Test Raid");
        assertTrue(chat.stream().anyMatch(line -> line.startsWith("Custom raid type=fire_dragon_raid name=\"My raid\"")
                && line.contains("(manual)")), chat.toString());

        // Deleting the selected raid moves the selection to the next one, Ice Dragon Raid, and
        // removes the deleted raid from the file.
        drawn = edit("Delete");
        assertTrue(drawn.contains("Selected Raid: Ice Dragon Raid"), drawn.toString());
        assertNull(saved("fire_dragon_raid"));
        assertFalse(file().contains("fire_dragon_raid"));
        assertEquals(2, DynamicRaidTypeManager.listAll().size());

        // Close leaves no screen open.
        launcher.run("press Close");
        assertNull(Minecraft.m_91087_().screen);
    }
}
