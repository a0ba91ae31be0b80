/*
 * Keeps an ordered in-memory registry of raid type definitions, backed by a pretty-printed JSON
 * file in the config directory and loaded lazily on first use. Each public method is synchronized
 * on the class and calls ensureLoaded first, so the map is filled from disk or from defaults
 * before any read or write. remove and addOrReplace write the whole map back after a change.
 * Loading first copies a file with the older name if the current one is absent, and installs and
 * saves three built-in definitions when the file is missing, empty, unparsable or holds no usable
 * entry. Every stored entry passes through normalize, and pickRandomEligible makes a weighted
 * random choice among the enabled types a colony's raid level allows.
 */
package com.example.customraids.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DynamicRaidTypeManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path RAID_FILE = FMLPaths.CONFIGDIR.get().resolve("customraidsintegration-raids.json");
    private static final Path LEGACY_RAID_FILE = FMLPaths.CONFIGDIR.get().resolve("dragonsraidsintegration-raids.json");

    /**
     * Insertion order gives both the saved file order and the order pickRandomEligible walks;
     * replacing an existing key keeps its old position.
     */
    private static final Map<String, RaidTypeDefinition> RAID_TYPES = new LinkedHashMap<>();
    private static boolean loaded = false;

    private DynamicRaidTypeManager() {
    }

    public static synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loadFromDisk();
        // loadFromDisk catches I/O and JSON errors itself and installs defaults, so the flag is
        // set even after a bad file and no retry happens until reload.
        loaded = true;
    }

    /**
     * Clearing the flag and the map before ensureLoaded makes the file on disk the only source, so
     * changes made on disk take effect here.
     */
    public static synchronized void reload() {
        loaded = false;
        RAID_TYPES.clear();
        ensureLoaded();
    }

    public static synchronized List<RaidTypeDefinition> listAll() {
        ensureLoaded();
        // A new list is returned, but it holds the same definition objects, so changing one
        // changes the registry without saving it.
        return new ArrayList<>(RAID_TYPES.values());
    }

    public static synchronized RaidTypeDefinition getById(String id) {
        ensureLoaded();
        if (id == null) {
            return null;
        }
        // Uses the same normalization as the stored keys, so "Fire Dragon Raid " finds
        // "fire_dragon_raid".
        return RAID_TYPES.get(normalizeId(id));
    }

    public static synchronized boolean remove(String id) {
        ensureLoaded();
        if (id == null) {
            return false;
        }
        RaidTypeDefinition removed = RAID_TYPES.remove(normalizeId(id));
        if (removed != null) {
            saveToDisk();
            return true;
        }
        return false;
    }

    public static synchronized RaidTypeDefinition addOrReplace(RaidTypeDefinition def) {
        ensureLoaded();
        if (def == null) {
            return null;
        }
        // normalize mutates the caller's object in place, and that same instance is stored and
        // returned.
        normalize(def);
        RAID_TYPES.put(def.id, def);
        saveToDisk();
        return def;
    }

    /**
     * Example with the defaults at raid level 100: fire (level 75, weight 5) and ice (level 90,
     * weight 4) qualify and lightning (level 110) does not, so the total weight is 9.
     */
    public static synchronized RaidTypeDefinition pickRandomEligible(RandomSource random, int colonyRaidLevel) {
        ensureLoaded();

        List<RaidTypeDefinition> eligible = new ArrayList<>();
        int totalWeight = 0;

        for (RaidTypeDefinition def : RAID_TYPES.values()) {
            if (!def.enabled) {
                continue;
            }
            // Definitions stored through normalize have a minimum level of at least 0, so a level
            // of -1 leaves no eligible entry and the method returns null.
            if (colonyRaidLevel < def.minColonyRaidLevel) {
                continue;
            }

            // Entries whose entity id yields null here are skipped; registration of the entity is
            // not checked.
            ResourceLocation entity = ResourceLocation.m_135820_(def.entityId);
            if (entity == null) {
                continue;
            }

            // Clamped again even though normalize already enforces a weight of at least 1, because
            // definitions handed out by listAll can be changed afterwards.
            int w = Math.max(1, def.weight);
            totalWeight += w;
            eligible.add(def);
        }

        if (eligible.isEmpty()) {
            return null;
        }

        // The roll is compared against running sums of the same clamped weights: with weights 5
        // and 4 the sums are 5 and 9, so a roll below 5 picks fire and a roll from 5 to 8 picks
        // ice.
        int roll = random.m_188503_(totalWeight);
        int current = 0;
        for (RaidTypeDefinition def : eligible) {
            current += Math.max(1, def.weight);
            if (roll < current) {
                return def;
            }
        }

        // Reached only if the roll is not below the final sum; the last eligible entry is
        // returned.
        return eligible.get(eligible.size() - 1);
    }

    private static void loadFromDisk() {
        try {
            // Runs first, so a file with the older name is read as the current file on this same
            // load.
            migrateLegacyRaidFileIfNeeded();

            // A missing file is replaced by the defaults, and they are written out at once.
            if (Files.notExists(RAID_FILE)) {
                createDefaults();
                saveToDisk();
                return;
            }

            try (Reader reader = Files.newBufferedReader(RAID_FILE)) {
                RaidFileData data = GSON.fromJson(reader, RaidFileData.class);
                // Gson gives null for an empty file, so an empty file, a missing "raidTypes" key
                // or an empty list all lead to defaults.
                if (data == null || data.raidTypes == null || data.raidTypes.isEmpty()) {
                    createDefaults();
                    saveToDisk();
                    return;
                }

                // Cleared before filling, so no entries from an earlier load remain.
                RAID_TYPES.clear();
                for (RaidTypeDefinition def : data.raidTypes) {
                    // Entries without an id are dropped; two entries that normalize to the same id
                    // leave the later one in the first one's position.
                    if (def == null || def.id == null || def.id.isBlank()) {
                        continue;
                    }
                    normalize(def);
                    RAID_TYPES.put(def.id, def);
                }
            }

            // Every entry was skipped, so defaults are installed.
            if (RAID_TYPES.isEmpty()) {
                createDefaults();
                saveToDisk();
            }
        } catch (IOException | JsonSyntaxException ex) {
            // A malformed file is logged and then overwritten on disk by the defaults, so any
            // entries in it are lost.
            LOGGER.warn("Could not load dynamic raid type file: {}", ex.getMessage());
            createDefaults();
            saveToDisk();
        }
    }

    private static void migrateLegacyRaidFileIfNeeded() {
        try {
            // Copies only when the current file is absent; the older file is left in place, and an
            // existing target is never overwritten.
            if (Files.notExists(RAID_FILE) && Files.exists(LEGACY_RAID_FILE)) {
                Files.copy(LEGACY_RAID_FILE, RAID_FILE);
                LOGGER.info("Migrated raid file {} -> {}", LEGACY_RAID_FILE.getFileName(), RAID_FILE.getFileName());
            }
        } catch (IOException ex) {
            LOGGER.warn("Could not migrate legacy raid file: {}", ex.getMessage());
        }
    }

    private static void saveToDisk() {
        try {
            // Creates the config directory when it is missing, so the writer below can open the
            // file.
            Files.createDirectories(RAID_FILE.getParent());
            RaidFileData data = new RaidFileData();
            // The whole map is written under "raidTypes" in insertion order, replacing the file's
            // previous contents.
            data.raidTypes = new ArrayList<>(RAID_TYPES.values());

            try (Writer writer = Files.newBufferedWriter(RAID_FILE)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            // A failed write is only logged; the in-memory map keeps the change.
            LOGGER.error("Could not save dynamic raid type file: {}", ex.getMessage());
        }
    }

    private static void createDefaults() {
        // Clears first, so entries from a partly read file are replaced rather than mixed in.
        RAID_TYPES.clear();

        // Arguments in order: id, display name, chat message, entity id, enabled, minimum colony
        // raid level, weight, minimum spawn count, maximum spawn count, MineColonies raid type.
        addDefault("fire_dragon_raid", "Fire Dragon Raid",
            "A {raid} has begun near your colony!",
            "iceandfire:fire_dragon", true, 75, 5, 1, 2, "dragon_raid");

        addDefault("ice_dragon_raid", "Ice Dragon Raid",
            "A {raid} has begun near your colony!",
            "iceandfire:ice_dragon", true, 90, 4, 1, 2, "dragon_raid");

        addDefault("lightning_dragon_raid", "Lightning Dragon Raid",
            "A {raid} has begun near your colony!",
            "iceandfire:lightning_dragon", true, 110, 3, 1, 1, "dragon_raid");
    }

    private static void addDefault(String id, String displayName, String chatMessage,
                                   String entityId, boolean enabled, int minLevel, int weight,
                                   int minSpawn, int maxSpawn, String minecoloniesRaidType) {
        RaidTypeDefinition def = new RaidTypeDefinition();
        def.id = id;
        def.displayName = displayName;
        def.chatMessage = chatMessage;
        def.entityId = entityId;
        def.enabled = enabled;
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minSpawnCount = minSpawn;
        def.maxSpawnCount = maxSpawn;
        def.minecoloniesRaidType = minecoloniesRaidType;
        normalize(def);
        RAID_TYPES.put(def.id, def);
    }

    /**
     * Blank display names come from the id (for example "ice_dragon_raid" becomes "Ice Dragon
     * Raid"), and blank chat messages and raid types get fixed defaults.
     */
    private static void normalize(RaidTypeDefinition def) {
        def.id = normalizeId(def.id);
        def.displayName = (def.displayName == null || def.displayName.isBlank())
            ? humanizeId(def.id)
            : def.displayName.trim();
        def.chatMessage = (def.chatMessage == null || def.chatMessage.isBlank())
            ? "A {raid} has begun near your colony!"
            : def.chatMessage.trim();
        // Only null is replaced by the default entity; a blank entity id is trimmed to an empty
        // string.
        def.entityId = (def.entityId == null)
                ? "minecraft:zombie"
                : def.entityId.trim().toLowerCase(Locale.ROOT);
        def.minecoloniesRaidType = (def.minecoloniesRaidType == null || def.minecoloniesRaidType.isBlank())
                ? "dragon_raid"
                : def.minecoloniesRaidType.trim().toLowerCase(Locale.ROOT);
        // Negative levels become 0, and weight and minimum spawn count become at least 1.
        def.minColonyRaidLevel = Math.max(0, def.minColonyRaidLevel);
        def.weight = Math.max(1, def.weight);
        def.minSpawnCount = Math.max(1, def.minSpawnCount);
        // Keeps max at least min: min 0 and max 0 become 1 and 1, while min 3 and max 2 become 3
        // and 3.
        def.maxSpawnCount = Math.max(def.minSpawnCount, def.maxSpawnCount);
    }

    private static String normalizeId(String id) {
        // Throws on null, so each caller checks for null first; only spaces become underscores,
        // and tabs and other whitespace inside the id stay.
        return id.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * Underscores become spaces and each word becomes capitalized with the rest lowercase, so
     * "ICE__RAID" becomes "Ice Raid"; an empty result gives "Raid".
     */
    private static String humanizeId(String id) {
        String cleaned = id == null ? "raid" : id.trim().replace('_', ' ');
        if (cleaned.isBlank()) {
            return "Raid";
        }
        String[] parts = cleaned.split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                sb.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }

    /**
     * Matches the file layout: one top-level object whose "raidTypes" array holds the definitions.
     */
    private static class RaidFileData {
        List<RaidTypeDefinition> raidTypes;
    }

    /**
     * Gson builds entries through the implicit no-argument constructor, so these field
     * initializers supply the values for keys missing from a JSON entry.
     */
    public static class RaidTypeDefinition {
        public String id;
        public String displayName;
        public String chatMessage;
        public String entityId;
        public boolean enabled = true;
        public int minColonyRaidLevel = 75;
        public int weight = 5;
        public int minSpawnCount = 1;
        public int maxSpawnCount = 2;
        public String minecoloniesRaidType = "dragon_raid";

    }
}
