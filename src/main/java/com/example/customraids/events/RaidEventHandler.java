/*
 * Runs custom colony raids on a Forge server. A once-per-second server tick may start a raid at
 * random, and operator commands under /customraids either edit the raid-type definitions held by
 * DynamicRaidTypeManager or force a raid. Both paths meet in runRaidFlow. It checks that an anchor
 * player stands in a MineColonies colony, picks a type allowed at the colony's raid level, finds a
 * spawn point outside the colony, spawns the mobs and opens a boss bar. Each bar lives in the
 * static ACTIVE_CUSTOM_RAID_BARS map, where later ticks prune dead mobs, steer the living ones,
 * refresh viewers and progress, and close the bar on victory or timeout. The cooldown in
 * nextRaidAllowedGameTime is shared by both paths.
 */
package com.example.customraids.events;

import com.example.customraids.CustomRaidsMod;
import com.example.customraids.config.DragonRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.example.customraids.integration.IceAndFireIntegration;
import com.example.customraids.integration.MinecoloniesIntegration;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = CustomRaidsMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RaidEventHandler {

    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Counts END-phase ticks seen while m_129783_ is non-null. Only every 20th passes, so bar
     * upkeep and the random roll run once per 20 ticks.
     */
    private static int tickCounter = 0;
    /**
     * Game time before which the automatic roll is skipped. runRaidFlow sets it after every raid
     * it completes, manual ones included, and onServerTick sets it again. It starts at 0, so the
     * first check is open.
     */
    private static long nextRaidAllowedGameTime = 0L;
    /**
     * Next key for ACTIVE_CUSTOM_RAID_BARS. It is only ever incremented, so ids are not reused
     * while the server runs.
     */
    private static int nextCustomRaidBarId = 1;
    /**
     * Fallback colony radius for estimateRaidVisibilityRadius when no probe leaves the colony. The
     * 48-block margin is added on top, giving 176.
     */
    private static final int CUSTOM_RAID_BAR_RADIUS_BLOCKS = 128;
    /**
     * 20 ticks × 60 × 20 = 24000 game ticks. A bar older than this is closed without a victory
     * message even if its mobs are still alive.
     */
    private static final long CUSTOM_RAID_BAR_MAX_DURATION_TICKS = 20L * 60L * 20L; // 20 min
    /**
     * Bars are ticked only every 20 ticks, so a 40-tick interval re-steers raid mobs on about
     * every second pass.
     */
    private static final long CUSTOM_RAID_GUIDANCE_INTERVAL_TICKS = 40L;
    /**
     * Bars keyed by id, in creation order. Entries are added by startCustomRaidBar and removed
     * only through the iterator in tickActiveCustomRaidBars.
     */
    private static final Map<Integer, ActiveCustomRaidBar> ACTIVE_CUSTOM_RAID_BARS = new LinkedHashMap<>();
    /**
     * Offers every key of BuiltInRegistries.f_256780_, the same registry that isEntityTypeValid
     * and spawnSingleEntity resolve ids against.
     */
    private static final SuggestionProvider<CommandSourceStack> ENTITY_ID_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.m_82926_(BuiltInRegistries.f_256780_.m_6566_(), builder);
    /**
     * Reads listAll on every request, so ids added or removed by the raidtype commands show up at
     * once.
     */
    private static final SuggestionProvider<CommandSourceStack> RAID_TYPE_ID_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.m_82981_(DynamicRaidTypeManager.listAll().stream().map(def -> def.id), builder);
    /**
     * Offers MinecoloniesIntegration.DEFAULT_RAID_TYPES. The argument is a free word, so values
     * outside this list are still accepted.
     */
    private static final SuggestionProvider<CommandSourceStack> MC_RAID_TYPE_SUGGESTIONS = (ctx, builder) ->
            SharedSuggestionProvider.m_82970_(List.of(MinecoloniesIntegration.DEFAULT_RAID_TYPES), builder);

    /**
     * Automatic path: acts only on the END phase, and skips the tick while m_129783_ is null.
     * After the 20-tick gate it first updates bars on every level, then checks the enable flag,
     * the cooldown, a random roll and the presence of a player. Only then does it call runRaidFlow
     * with no preferred type, no forced count and manual=false.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129783_() == null) {
            return;
        }

        tickCounter++;
        if (tickCounter % 20 != 0) {
            return;
        }

        ServerLevel world = event.getServer().m_129783_();
        // Runs before the config and cooldown checks, so active bars, their timeouts and their
        // victories keep progressing even while new raids are disabled.
        event.getServer().m_129785_().forEach(RaidEventHandler::tickActiveCustomRaidBars);

        if (!DragonRaidConfig.ENABLE_DRAGON_RAIDS.get()) {
            return;
        }

        // The game time of world is the cooldown clock; runRaidFlow reads the same level's time
        // when it sets the next allowed time.
        long gameTime = world.m_46467_();
        if (gameTime < nextRaidAllowedGameTime) {
            return;
        }

        RandomSource random = world.m_213780_();
        int chance = DragonRaidConfig.DRAGON_RAID_CHANCE.get();
        // The roll passes only when m_188503_(chance) returns 0, and it is made once per second. A
        // larger chance value makes a pass rarer.
        if (random.m_188503_(chance) != 0) {
            return;
        }

        // The anchor decides which colony is checked. With no players in world there is nothing to
        // anchor, and no raid starts.
        ServerPlayer anchor = getRandomPlayer(world, random);
        if (anchor == null) {
            return;
        }

        RaidExecutionResult result = runRaidFlow(world, anchor, random, null, -1, false);
        // The cooldown is set only on success. A failed flow (not in a colony, no eligible type,
        // no center) lets the roll try again a second later. runRaidFlow already wrote this same
        // value, since both read the same level's time in the same tick.
        if (result.success) {
            int cooldownSeconds = DragonRaidConfig.RAID_COOLDOWN_SECONDS.get();
            // The 20L literal makes the product a long, so a large number of seconds cannot
            // overflow an int. Example: 300 seconds gives gameTime + 6000.
            nextRaidAllowedGameTime = gameTime + (cooldownSeconds * 20L);
        }
    }

    /**
     * Builds the /customraids tree, gated by m_6761_(2) on the source. reload and raidtype list
     * take no arguments. force takes an optional typeId and an optional count of 1-50. raidtype
     * add needs all seven arguments in order, and each set* command changes one field of an
     * existing type. The argument types enforce the integer ranges, so handlers only ever receive
     * values within them.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("customraids")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(ctx -> reloadRaidTypes(ctx.getSource())))
                        .then(Commands.m_82127_("force")
                                .executes(ctx -> forceRaid(ctx.getSource(), null, -1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                        .executes(ctx -> forceRaid(ctx.getSource(), null, IntegerArgumentType.getInteger(ctx, "count"))))
                                .then(Commands.m_82129_("typeId", StringArgumentType.word())
                                        .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                        .executes(ctx -> forceRaid(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "typeId"),
                                                -1))
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
                                                .executes(ctx -> forceRaid(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "typeId"),
                                                        IntegerArgumentType.getInteger(ctx, "count"))))))
                        .then(Commands.m_82127_("raidtype")
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listRaidTypes(ctx.getSource())))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("entityId", StringArgumentType.word())
                                                        .suggests(ENTITY_ID_SUGGESTIONS)
                                                        .then(Commands.m_82129_("minRaidLevel", IntegerArgumentType.integer(0, 10000))
                                                                .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 1000))
                                                                        .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                                                                .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                                                        .then(Commands.m_82129_("minecoloniesRaidType", StringArgumentType.word())
                                                                                                .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                                                                                .executes(ctx -> addRaidType(
                                                                                                        ctx.getSource(),
                                                                                                        StringArgumentType.getString(ctx, "id"),
                                                                                                        StringArgumentType.getString(ctx, "entityId"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "minRaidLevel"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "weight"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                                                        IntegerArgumentType.getInteger(ctx, "maxSpawn"),
                                                                                                        StringArgumentType.getString(ctx, "minecoloniesRaidType"))
                                                                                                )
                                                                                        )
                                                                                )
                                                                        )
                                                                )
                                                        )
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .executes(ctx -> removeRaidType(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id")))))
                                .then(Commands.m_82127_("enable")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                                        .executes(ctx -> setRaidTypeEnabled(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                BoolArgumentType.getBool(ctx, "enabled"))))))
                                .then(Commands.m_82127_("setentity")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("entityId", StringArgumentType.word())
                                                        .suggests(ENTITY_ID_SUGGESTIONS)
                                                        .executes(ctx -> setRaidTypeEntity(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                StringArgumentType.getString(ctx, "entityId"))))))
                                .then(Commands.m_82127_("setlevel")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("minRaidLevel", IntegerArgumentType.integer(0, 10000))
                                                        .executes(ctx -> setRaidTypeLevel(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "minRaidLevel"))))))
                                .then(Commands.m_82127_("setweight")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("weight", IntegerArgumentType.integer(1, 1000))
                                                        .executes(ctx -> setRaidTypeWeight(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "weight"))))))
                                .then(Commands.m_82127_("setcount")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("minSpawn", IntegerArgumentType.integer(1, 100))
                                                        .then(Commands.m_82129_("maxSpawn", IntegerArgumentType.integer(1, 100))
                                                                .executes(ctx -> setRaidTypeCount(
                                                                        ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "id"),
                                                                        IntegerArgumentType.getInteger(ctx, "minSpawn"),
                                                                        IntegerArgumentType.getInteger(ctx, "maxSpawn")))))))
                                .then(Commands.m_82127_("setmcraid")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(RAID_TYPE_ID_SUGGESTIONS)
                                                .then(Commands.m_82129_("minecoloniesRaidType", StringArgumentType.word())
                                                        .suggests(MC_RAID_TYPE_SUGGESTIONS)
                                                        .executes(ctx -> setRaidTypeMinecoloniesType(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                StringArgumentType.getString(ctx, "minecoloniesRaidType"))))))
                        )
        );
    }

    /**
     * Asks DynamicRaidTypeManager to reload, then always reports success with result 1; the result
     * does not reflect what was read.
     */
    private static int reloadRaidTypes(CommandSourceStack source) {
        DynamicRaidTypeManager.reload();
        source.m_288197_(() -> Component.m_237113_("Custom raid types reloaded."), false);
        return 1;
    }

    /**
     * Sends one feedback line per type and returns the number of types as the command result. An
     * empty list is reported as an error with result 0.
     */
    private static int listRaidTypes(CommandSourceStack source) {
        List<DynamicRaidTypeManager.RaidTypeDefinition> list = DynamicRaidTypeManager.listAll();
        if (list.isEmpty()) {
            source.m_81352_(Component.m_237113_("No raid types configured."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Configured raid types: " + list.size()), false);
        for (DynamicRaidTypeManager.RaidTypeDefinition def : list) {
            // Each definition gets its own message. def is a fresh variable per iteration, so each
            // lambda captures its own entry.
            source.m_288197_(() -> Component.m_237113_(
                    "- " + def.id
                            + " name=\"" + def.displayName + "\""
                            + " entity=" + def.entityId
                            + " enabled=" + def.enabled
                            + " minLevel=" + def.minColonyRaidLevel
                            + " weight=" + def.weight
                            + " count=" + def.minSpawnCount + "-" + def.maxSpawnCount
                            + " mcRaid=" + def.minecoloniesRaidType
            ), false);
        }
        return list.size();
    }

    /**
     * Checks only the entity id; an existing type with the same id is passed to addOrReplace
     * without any check. New types start enabled, with the id as display name and the default chat
     * template, which formatRaidStartMessage fills in when a raid starts.
     */
    private static int addRaidType(CommandSourceStack source, String id, String entityId, int minLevel, int weight, int minSpawn, int maxSpawn, String mcRaidType) {
        if (!isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }

        DynamicRaidTypeManager.RaidTypeDefinition def = new DynamicRaidTypeManager.RaidTypeDefinition();
        def.id = id;
        def.entityId = entityId;
        def.enabled = true;
        def.displayName = id;
        // Same text as the fallback in formatRaidStartMessage; {raid} becomes the display name.
        def.chatMessage = "A {raid} has begun near your colony!";
        def.minColonyRaidLevel = minLevel;
        def.weight = weight;
        def.minSpawnCount = minSpawn;
        def.maxSpawnCount = maxSpawn;
        def.minecoloniesRaidType = mcRaidType;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Added raid type: " + id), true);
        return 1;
    }

    /**
     * Result 1 only when remove reports that an entry with this id existed.
     */
    private static int removeRaidType(CommandSourceStack source, String id) {
        boolean removed = DynamicRaidTypeManager.remove(id);
        if (!removed) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Removed raid type: " + id), true);
        return 1;
    }

    /**
     * Each set* handler follows one pattern: look up by id, fail with result 0 when it is absent,
     * change the definition returned by getById, then pass it to addOrReplace so the manager
     * stores it.
     */
    private static int setRaidTypeEnabled(CommandSourceStack source, String id, boolean enabled) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.enabled = enabled;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated enabled=" + enabled + " for " + def.id), true);
        return 1;
    }

    /**
     * Validates the entity id before looking up the type, so an invalid entity id is reported even
     * when the type is also missing.
     */
    private static int setRaidTypeEntity(CommandSourceStack source, String id, String entityId) {
        if (!isEntityTypeValid(entityId)) {
            source.m_81352_(Component.m_237113_("Invalid entity id: " + entityId));
            return 0;
        }
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.entityId = entityId;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated entity for " + def.id + " => " + entityId), true);
        return 1;
    }

    /**
     * runRaidFlow compares the colony raid level against this field when a type is requested by
     * id.
     */
    private static int setRaidTypeLevel(CommandSourceStack source, String id, int level) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.minColonyRaidLevel = level;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated minColonyRaidLevel for " + def.id + " => " + level), true);
        return 1;
    }

    private static int setRaidTypeWeight(CommandSourceStack source, String id, int weight) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.weight = weight;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated weight for " + def.id + " => " + weight), true);
        return 1;
    }

    /**
     * Both values are limited to 1..100 by the command. Min is not compared with max here;
     * addOrReplace raises a lower max to min.
     */
    private static int setRaidTypeCount(CommandSourceStack source, String id, int minSpawn, int maxSpawn) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.minSpawnCount = minSpawn;
        def.maxSpawnCount = maxSpawn;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated count for " + def.id + " => " + minSpawn + "-" + maxSpawn), true);
        return 1;
    }

    /**
     * Stored as given. runRaidFlow ignores it when it is blank or "none" in any case, and uses it
     * only for automatic raids of dragon-like entities.
     */
    private static int setRaidTypeMinecoloniesType(CommandSourceStack source, String id, String mcRaidType) {
        DynamicRaidTypeManager.RaidTypeDefinition def = DynamicRaidTypeManager.getById(id);
        if (def == null) {
            source.m_81352_(Component.m_237113_("Raid type not found: " + id));
            return 0;
        }
        def.minecoloniesRaidType = mcRaidType;
        DynamicRaidTypeManager.addOrReplace(def);
        source.m_288197_(() -> Component.m_237113_("Updated minecolonies raid type for " + def.id + " => " + mcRaidType), true);
        return 1;
    }

    /**
     * Manual path: anchors on m_230896_ or, when that gives no player, a random player in the
     * source's level. It passes manual=true, which skips the native MineColonies raid but still
     * sets the shared cooldown. The command result is the number of entities spawned, so a
     * successful run that spawned none returns 0.
     */
    private static int forceRaid(CommandSourceStack source, String preferredTypeId, int forcedCount) {
        ServerLevel level = source.m_81372_();
        RandomSource random = level.m_213780_();
        ServerPlayer anchor = source.m_230896_();
        if (anchor == null) {
            anchor = getRandomPlayer(level, random);
        }

        if (anchor == null) {
            source.m_81352_(Component.m_237113_("No online player found to anchor the raid."));
            return 0;
        }

        RaidExecutionResult result = runRaidFlow(level, anchor, random, preferredTypeId, forcedCount, true);
        if (!result.success) {
            source.m_81352_(Component.m_237113_(result.message));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_(result.message), true);
        return result.spawned;
    }

    /**
     * Shared raid pipeline. Each failed check returns fail with a message before any state
     * changes. A null or blank preferredTypeId picks randomly among types eligible at the colony
     * level; a named type must exist and its minColonyRaidLevel must not exceed that level.
     * forcedCount > 0 replaces the random spawn count. Only after all checks pass does it spawn,
     * open the bar, broadcast, log and set the cooldown.
     */
    private static RaidExecutionResult runRaidFlow(ServerLevel level, ServerPlayer anchor, RandomSource random, String preferredTypeId, int forcedCount, boolean manual) {
        // Makes sure definitions are loaded before getById or pickRandomEligible read them.
        DynamicRaidTypeManager.ensureLoaded();

        boolean insideColony = MinecoloniesIntegration.isPlayerInsideClosestColony(level, anchor.m_20183_());
        if (!insideColony) {
            return RaidExecutionResult.fail("Player is not inside a MineColonies colony area.");
        }

        // Any negative value is treated as unreadable; 0 is a valid level and passes.
        int colonyRaidLevel = MinecoloniesIntegration.getColonyRaidLevel(level, anchor.m_20183_());
        if (colonyRaidLevel < 0) {
            return RaidExecutionResult.fail("Could not read MineColonies colony raid level.");
        }

        DynamicRaidTypeManager.RaidTypeDefinition selected;
        if (preferredTypeId == null || preferredTypeId.isBlank()) {
            selected = DynamicRaidTypeManager.pickRandomEligible(random, colonyRaidLevel);
            if (selected == null) {
                return RaidExecutionResult.fail("No eligible raid type for colony raid level " + colonyRaidLevel + ". Use /customraids raidtype list.");
            }
        } else {
            // Looked up by id directly, so only the level rule below is applied here; this method
            // never reads the enabled flag.
            selected = DynamicRaidTypeManager.getById(preferredTypeId);
            if (selected == null) {
                return RaidExecutionResult.fail("Raid type not found: " + preferredTypeId);
            }
            if (colonyRaidLevel < selected.minColonyRaidLevel) {
                return RaidExecutionResult.fail("Raid type requires colony raid level " + selected.minColonyRaidLevel + ", current=" + colonyRaidLevel);
            }
        }

        // Falls back to the anchor's own position when no colony center is found, so later steps
        // still have a target and a reference point for the label and the bar range.
        BlockPos townHallPos = MinecoloniesIntegration.findClosestColonyCenter(level, anchor.m_20183_());
        if (townHallPos == null) {
            townHallPos = anchor.m_20183_();
        }

        // Prefers a spot 96-224 blocks out from the town hall and outside the colony. Only when
        // every candidate tests inside does it use a random spot within 64 blocks of the anchor.
        BlockPos raidCenter = findRaidSpawnOutsideColony(level, townHallPos, random);
        if (raidCenter == null) {
            raidCenter = findRaidLocationNearPlayer(level, anchor, random);
        }
        if (raidCenter == null) {
            return RaidExecutionResult.fail("Could not resolve raid center.");
        }

        // Passed to the native raid only when a count was forced; null leaves the number to the
        // integration.
        Integer nativeCount = forcedCount > 0 ? forcedCount : null;
        boolean nativeRaid = false;
        // Native MineColonies raids run only for automatic raids, only when the entity id contains
        // "dragon", and only when a type other than blank or "none" is set. nativeRaid only
        // records the integration's answer for the log; the custom spawn below happens either way.
        if (!manual && isDragonLikeEntity(selected.entityId) && selected.minecoloniesRaidType != null
                && !selected.minecoloniesRaidType.isBlank() && !"none".equalsIgnoreCase(selected.minecoloniesRaidType)) {
            nativeRaid = MinecoloniesIntegration.triggerNativeRaid(level, anchor.m_20183_(), raidCenter, selected.minecoloniesRaidType, nativeCount);
        }

        // The random bound is max - min + 1. For min 2 and max 5 the bound is 4, and a draw from 0
        // to 3 gives a count of 2 to 5.
        int spawnCount = forcedCount > 0
                ? forcedCount
                : selected.minSpawnCount + random.m_188503_((selected.maxSpawnCount - selected.minSpawnCount) + 1);
        // A missing or blank display name falls back to the id for the bar title and the log.
        String raidName = selected.displayName == null || selected.displayName.isBlank() ? selected.id : selected.displayName;
        // Failed single spawns are skipped, so spawned can be anything from 0 up to spawnCount.
        SpawnResult spawnResult = spawnEntities(level, raidCenter, random, selected.entityId, spawnCount);
        int spawned = spawnResult.spawned;

        // No bar opens when nothing spawned, since there would be no mob to track. The chat
        // message and log still go out with spawned=0.
        if (spawned > 0) {
            startCustomRaidBar(level, raidCenter, townHallPos, spawned, spawnResult.spawnedEntityUuids, raidName);
        }

        String chatMessage = formatRaidStartMessage(selected, colonyRaidLevel, spawned);
        // Sent to every player in the level, unlike the bar, which is limited by range from the
        // town hall.
        for (ServerPlayer player : level.m_6907_()) {
            player.m_213846_(Component.m_237113_(chatMessage));
        }

        // The same text goes to the log and, on the force path, back to the sender as feedback.
        String message = "Custom raid type=" + selected.id
                + " name=\"" + raidName + "\""
                + " entity=" + selected.entityId
                + " colonyLevel=" + colonyRaidLevel
                + " spawned=" + spawned
                + " center=" + raidCenter.m_123341_() + "," + raidCenter.m_123342_() + "," + raidCenter.m_123343_()
                + " nativeRaid=" + nativeRaid
                + (manual ? " (manual)" : "");
        LOGGER.info(message);

        // Also set for manual raids, so forcing a raid delays the next automatic one by the
        // configured cooldown.
        int cooldownSeconds = DragonRaidConfig.RAID_COOLDOWN_SECONDS.get();
        nextRaidAllowedGameTime = level.m_46467_() + (cooldownSeconds * 20L);

        return RaidExecutionResult.ok(spawned, message);
    }

    /**
     * Calls spawnSingleEntity count times. The spawned total always equals the size of the UUID
     * list returned with it.
     */
    private static SpawnResult spawnEntities(ServerLevel level, BlockPos raidCenter, RandomSource random, String entityId, int count) {
        int spawned = 0;
        List<UUID> uuids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UUID spawnedUuid = spawnSingleEntity(level, raidCenter, random, entityId);
            if (spawnedUuid != null) {
                spawned++;
                uuids.add(spawnedUuid);
            }
        }
        return new SpawnResult(spawned, uuids);
    }

    /**
     * Returns the new entity's UUID, or null when the id is unparsable, the type is unknown,
     * m_20615_ gives null, or an exception occurs (which is logged). The position is a random
     * offset around center, adjusted vertically by the loop below. Mobs also get m_6518_ with
     * spawn type SPAWNER and the configured difficulty multiplier.
     */
    private static UUID spawnSingleEntity(ServerLevel level, BlockPos center, RandomSource random, String entityId) {
        try {
            ResourceLocation entityLocation = ResourceLocation.m_135820_(entityId);
            if (entityLocation == null) {
                LOGGER.warn("Invalid entity location: {}", entityId);
                return null;
            }

            EntityType<?> entityType = BuiltInRegistries.f_256780_.m_7745_(entityLocation);
            // Both the lookup result and m_7804_ must pass, the same test isEntityTypeValid
            // applies.
            if (entityType == null || !BuiltInRegistries.f_256780_.m_7804_(entityLocation)) {
                LOGGER.warn("Entity type not found: {}", entityId);
                return null;
            }

            // Offsets lie between -20 and 20; the int cast truncates toward zero, so each axis
            // moves by -19 to 19 blocks. Example: a draw of 0.9 gives (0.9 - 0.5) × 40 = 16.0, so
            // x + 16.
            double offsetX = (random.m_188500_() - 0.5) * 40.0;
            double offsetZ = (random.m_188500_() - 0.5) * 40.0;

            // Starts 20 blocks above the center's y. The loop steps down one block at a time while
            // y stays above the level's m_141937_ value and the block at m_7495_ fails m_280296_.
            // The y bound guarantees the loop ends.
            BlockPos spawnPos = center.m_7918_((int) offsetX, 20, (int) offsetZ);
            while (spawnPos.m_123342_() > level.m_141937_() && !level.m_8055_(spawnPos.m_7495_()).m_280296_()) {
                spawnPos = spawnPos.m_7495_();
            }
            spawnPos = spawnPos.m_7494_();

            Entity entity = entityType.m_20615_(level);
            if (entity == null) {
                return null;
            }

            // Adds 0.5 on x and z to place the entity in the middle of the block before m_6518_
            // and m_7967_ use its position.
            entity.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
            // Only Mob instances get m_6518_ and the difficulty multiplier; other entity types are
            // added as created.
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.SPAWNER, null, null);
                IceAndFireIntegration.setDragonDifficulty(mob, DragonRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get());
            }

            level.m_7967_(entity);
            LOGGER.info("Spawned {} at {}", entityId, spawnPos);
            return entity.m_20148_();
        } catch (Exception ex) {
            LOGGER.error("Error spawning entity {}", entityId, ex);
            return null;
        }
    }

    /**
     * Used by the add and setentity commands before an id is stored. A null from m_135820_ fails
     * at once.
     */
    private static boolean isEntityTypeValid(String entityId) {
        ResourceLocation rl = ResourceLocation.m_135820_(entityId);
        if (rl == null) {
            return false;
        }
        EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(rl);
        return type != null && BuiltInRegistries.f_256780_.m_7804_(rl);
    }

    /**
     * Replaces every occurrence of {raid}, {entity}, {count} and {level}, leaving other text
     * unchanged. Example: "{count} x {entity} at level {level}" with 3 spawned, entity
     * minecraft:zombie and level 4 gives "3 x minecraft:zombie at level 4". The count is the
     * number actually spawned, not the number requested.
     */
    private static String formatRaidStartMessage(DynamicRaidTypeManager.RaidTypeDefinition raid, int colonyRaidLevel, int spawnCount) {
        String raidName = raid.displayName == null || raid.displayName.isBlank() ? raid.id : raid.displayName;
        String template = raid.chatMessage == null || raid.chatMessage.isBlank()
                ? "A {raid} has begun near your colony!"
                : raid.chatMessage;
        return template
                .replace("{raid}", raidName)
                .replace("{entity}", raid.entityId)
                .replace("{count}", Integer.toString(spawnCount))
                .replace("{level}", Integer.toString(colonyRaidLevel));
    }

    /**
     * Case-insensitive substring test on the whole id, namespace included: "example:fire_dragon"
     * and "minecraft:ender_dragon" both match, "minecraft:zombie" does not.
     */
    private static boolean isDragonLikeEntity(String entityId) {
        if (entityId == null) {
            return false;
        }
        return entityId.toLowerCase(Locale.ROOT).contains("dragon");
    }

    /**
     * Creates the tracking record for one raid. initialCount is floored at 1 so the progress
     * division in tickActiveCustomRaidBars never divides by zero. The bar starts full at 1.0 and
     * is stored under a fresh id. Viewers are synced at once, so nearby players see it before the
     * next once-per-second pass.
     */
    private static void startCustomRaidBar(ServerLevel level, BlockPos center, BlockPos townHallPos, int initialCount, List<UUID> spawnedEntityUuids, String raidName) {
        ActiveCustomRaidBar active = new ActiveCustomRaidBar();
        active.id = nextCustomRaidBarId++;
        active.level = level;
        active.center = center.m_7949_();
        active.targetPos = townHallPos.m_7949_();
        active.initialCount = Math.max(1, initialCount);
        // Start time feeds the 24000-tick timeout. lastGuidanceTick stays 0, so once game time has
        // reached 40 the first pass steers the mobs right away.
        active.startGameTime = level.m_46467_();
        active.entityUuids.addAll(spawnedEntityUuids);
        active.raidName = raidName == null || raidName.isBlank() ? "Raid" : raidName;
        // Both the label and the radius are measured from the town hall, which is also the point
        // that viewers are ranged against.
        active.raidLocationLabel = computeRaidLocationLabel(townHallPos, center);
        active.visibilityRadiusBlocks = estimateRaidVisibilityRadius(level, townHallPos);
        active.visibilityRadiusSq = (double) active.visibilityRadiusBlocks * active.visibilityRadiusBlocks;
        active.bossBar = new ServerBossEvent(
                Component.m_237113_(formatRaidBarTitle(active.raidName, active.raidLocationLabel)),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_10
        );
        active.bossBar.m_8321_(true);
        active.bossBar.m_142711_(1.0F);
        ACTIVE_CUSTOM_RAID_BARS.put(active.id, active);
        syncBossBarPlayers(active);
    }

    /**
     * Bars belonging to another level are skipped; the server tick calls this once for each
     * level.
     */
    private static void tickActiveCustomRaidBars(ServerLevel world) {
        if (ACTIVE_CUSTOM_RAID_BARS.isEmpty()) {
            return;
        }

        // Entries are removed through the iterator so they can be dropped while the map is being
        // walked.
        Iterator<Map.Entry<Integer, ActiveCustomRaidBar>> iterator = ACTIVE_CUSTOM_RAID_BARS.entrySet().iterator();
        while (iterator.hasNext()) {
            ActiveCustomRaidBar active = iterator.next().getValue();
            if (active.level != world) {
                continue;
            }

            // Timeout is checked first, so an expired raid closes without the victory message even
            // if all its mobs are dead.
            if (world.m_46467_() - active.startGameTime > CUSTOM_RAID_BAR_MAX_DURATION_TICKS) {
                closeBossBar(active);
                iterator.remove();
                continue;
            }

            // Must run before guidance, because it drops UUIDs of mobs that are gone or dead;
            // guidance and the target search then see only live mobs.
            int alive = countAliveRaidEntities(world, active);
            // Guidance keeps its own 40-tick clock, which with 20-tick calls means every second
            // pass.
            if (world.m_46467_() - active.lastGuidanceTick >= CUSTOM_RAID_GUIDANCE_INTERVAL_TICKS) {
                guideRaidMobsTowardTownHall(active);
                active.lastGuidanceTick = world.m_46467_();
            }
            // Viewers are resynced every pass as players move in and out of range of the town
            // hall.
            syncBossBarPlayers(active);

            // Zero alive means every tracked mob died or could no longer be found, and the raid
            // counts as won.
            if (alive <= 0) {
                announceCustomRaidVictory(active);
                closeBossBar(active);
                iterator.remove();
                continue;
            }

            // Alive over initialCount, clamped to 0..1. Example: 3 alive of 8 gives 0.375.
            // initialCount is the number spawned, so the bar starts at 1.0.
            float progress = Mth.m_14036_((float) alive / active.initialCount, 0.0F, 1.0F);
            active.bossBar.m_142711_(progress);
        }
    }

    /**
     * Counts and prunes in one pass. A UUID that no longer resolves to a Mob passing m_6084_ is
     * removed for good, so a mob that is missed once is never tracked again.
     */
    private static int countAliveRaidEntities(ServerLevel level, ActiveCustomRaidBar active) {
        int alive = 0;
        Iterator<UUID> iterator = active.entityUuids.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof Mob mob && mob.m_6084_()) {
                alive++;
                continue;
            }
            iterator.remove();
        }
        return alive;
    }

    /**
     * Steers every live tracked mob. When a guard or citizen is found, mobs target it and move
     * toward it at speed 1.25. Otherwise the target is passed as null and they move toward the
     * town-hall block at 1.15. Does nothing when targetPos is null.
     */
    private static void guideRaidMobsTowardTownHall(ActiveCustomRaidBar active) {
        if (active.targetPos == null) {
            return;
        }

        LivingEntity preferredTarget = findPreferredColonyTarget(active);
        // Block coordinates get +0.5 on x and z to aim at the middle of the block; entity
        // coordinates are used as they are.
        double targetX = preferredTarget != null ? preferredTarget.m_20185_() : active.targetPos.m_123341_() + 0.5;
        double targetY = preferredTarget != null ? preferredTarget.m_20186_() : active.targetPos.m_123342_();
        double targetZ = preferredTarget != null ? preferredTarget.m_20189_() : active.targetPos.m_123343_() + 0.5;

        for (UUID uuid : active.entityUuids) {
            Entity entity = active.level.m_8791_(uuid);
            if (!(entity instanceof Mob mob) || !mob.m_6084_()) {
                continue;
            }

            if (preferredTarget != null) {
                mob.m_6710_(preferredTarget);
                mob.m_21573_().m_26519_(targetX, targetY, targetZ, 1.25D);
                mob.m_21563_().m_24960_(preferredTarget, 30.0F, 30.0F);
            } else {
                mob.m_6710_(null);
                mob.m_21573_().m_26519_(targetX, targetY, targetZ, 1.15D);
                mob.m_21563_().m_24950_(targetX, targetY, targetZ, 30.0F, 30.0F);
            }
        }
    }

    /**
     * Searches a box grown by 160, 80 and 160 blocks around the town hall for live entities that
     * are not raid mobs. Any guard wins over any citizen. Within each group, the entity with the
     * smallest m_20275_ value against the town-hall center is chosen. Returns null when neither a
     * guard nor a citizen is found.
     */
    private static LivingEntity findPreferredColonyTarget(ActiveCustomRaidBar active) {
        AABB searchArea = new AABB(active.targetPos).m_82377_(160.0D, 80.0D, 160.0D);
        LivingEntity nearestGuard = null;
        double nearestGuardDistance = Double.MAX_VALUE;
        LivingEntity nearestCitizen = null;
        double nearestCitizenDistance = Double.MAX_VALUE;

        for (LivingEntity entity : active.level.m_6443_(LivingEntity.class, searchArea, candidate -> candidate.m_6084_())) {
            // Skips the raid's own mobs so they are never sent after each other.
            if (active.entityUuids.contains(entity.m_20148_())) {
                continue;
            }

            double distance = entity.m_20275_(active.targetPos.m_123341_() + 0.5, active.targetPos.m_123342_(), active.targetPos.m_123343_() + 0.5);
            if (MinecoloniesIntegration.isMineColoniesGuard(entity)) {
                if (distance < nearestGuardDistance) {
                    nearestGuardDistance = distance;
                    nearestGuard = entity;
                }
                // The continue keeps a guard from also being counted as a citizen.
                continue;
            }

            if (MinecoloniesIntegration.isMineColoniesCitizen(entity)) {
                if (distance < nearestCitizenDistance) {
                    nearestCitizenDistance = distance;
                    nearestCitizen = entity;
                }
            }
        }

        if (nearestGuard != null) {
            return nearestGuard;
        }
        return nearestCitizen;
    }

    /**
     * Compares each player's squared distance from the town hall with visibilityRadiusSq. Players
     * newly in range are added to the bar. Players tracked last pass but now out of range are
     * removed when the server still resolves them. playerUuids is then replaced by the current
     * in-range set.
     */
    private static void syncBossBarPlayers(ActiveCustomRaidBar active) {
        Set<UUID> playersInRange = new HashSet<>();
        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                playersInRange.add(player.m_20148_());
                if (!active.playerUuids.contains(player.m_20148_())) {
                    active.bossBar.m_6543_(player);
                }
            }
        }

        for (UUID old : new HashSet<>(active.playerUuids)) {
            if (!playersInRange.contains(old)) {
                ServerPlayer leaving = active.level.m_7654_().m_6846_().m_11259_(old);
                if (leaving != null) {
                    active.bossBar.m_6539_(leaving);
                }
            }
        }

        active.playerUuids.clear();
        active.playerUuids.addAll(playersInRange);
    }

    /**
     * Hides the bar and calls m_7706_ on it; callers remove the map entry themselves.
     */
    private static void closeBossBar(ActiveCustomRaidBar active) {
        active.bossBar.m_8321_(false);
        active.bossBar.m_7706_();
    }

    /**
     * The message goes only to players within the bar's range of the town hall, and the sound
     * plays at the raid center.
     */
    private static void announceCustomRaidVictory(ActiveCustomRaidBar active) {
        String raidName = active.raidName == null || active.raidName.isBlank() ? "Raid" : active.raidName;
        String title = formatRaidBarTitle(raidName, active.raidLocationLabel);
        Component victoryMessage = Component.m_237113_(title + " foi vencida!");
        for (ServerPlayer player : active.level.m_6907_()) {
            if (player.m_20183_().m_123331_(active.targetPos) <= active.visibilityRadiusSq) {
                player.m_213846_(victoryMessage);
            }
        }
        active.level.m_5594_(null, active.center, SoundEvents.f_12496_, SoundSource.MASTER, 1.0F, 1.0F);
    }

    /**
     * Returns null on an empty player list, which both callers treat as no raid.
     */
    private static ServerPlayer getRandomPlayer(ServerLevel world, RandomSource random) {
        List<ServerPlayer> players = world.m_6907_();
        if (players.isEmpty()) {
            return null;
        }
        return players.get(random.m_188503_(players.size()));
    }

    /**
     * Fallback center. x and z each shift by a draw under 129 minus 64, giving -64..64 from the
     * anchor. y is one above the MOTION_BLOCKING_NO_LEAVES heightmap at that column.
     */
    private static BlockPos findRaidLocationNearPlayer(ServerLevel world, ServerPlayer anchor, RandomSource random) {
        if (anchor == null) {
            return null;
        }
        int radius = 64;
        int x = anchor.m_20183_().m_123341_() + random.m_188503_((radius * 2) + 1) - radius;
        int z = anchor.m_20183_().m_123343_() + random.m_188503_((radius * 2) + 1) - radius;
        int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
        return new BlockPos(x, y, z);
    }

    /**
     * Tries 8 directions, starting at a random one and wrapping around, and in each direction
     * distances of 6 to 14 chunks (96-224 blocks), nearest first. The colony test uses the town
     * hall's y. The first candidate outside the colony is returned with y one above the heightmap.
     * Diagonals offset both axes, so 6 chunks diagonally is 96 blocks on x and on z. Returns null
     * after all 72 candidates test inside.
     */
    private static BlockPos findRaidSpawnOutsideColony(ServerLevel world, BlockPos townHallPos, RandomSource random) {
        if (townHallPos == null) {
            return null;
        }

        int[][] directions = new int[][]{
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };
        int start = random.m_188503_(directions.length);

        for (int i = 0; i < directions.length; i++) {
            // Example: start 5 visits directions in the order 5, 6, 7, 0, 1, 2, 3, 4 through the
            // modulo.
            int[] direction = directions[(start + i) % directions.length];
            for (int chunkDistance = 6; chunkDistance <= 14; chunkDistance++) {
                int x = townHallPos.m_123341_() + direction[0] * chunkDistance * 16;
                int z = townHallPos.m_123343_() + direction[1] * chunkDistance * 16;

                BlockPos candidate = new BlockPos(x, townHallPos.m_123342_(), z);
                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(world, candidate)) {
                    int y = world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1;
                    return new BlockPos(x, y, z);
                }
            }
        }

        return null;
    }

    private static String formatRaidBarTitle(String raidName, String locationLabel) {
        if (locationLabel == null || locationLabel.isBlank()) {
            return raidName;
        }
        return raidName + " - " + locationLabel;
    }

    /**
     * Compass label of the raid relative to the town hall. Each axis counts only at an offset of 8
     * blocks or more; negative z is North and negative x is West. Example: dx -100, dz 5 gives
     * "West"; dx 30, dz -30 gives "North East"; both under 8 gives "Center".
     */
    private static String computeRaidLocationLabel(BlockPos townHallPos, BlockPos raidPos) {
        int dx = raidPos.m_123341_() - townHallPos.m_123341_();
        int dz = raidPos.m_123343_() - townHallPos.m_123343_();

        String northSouth;
        if (Math.abs(dz) < 8) {
            northSouth = "";
        } else {
            northSouth = dz < 0 ? "North" : "South";
        }

        String eastWest;
        if (Math.abs(dx) < 8) {
            eastWest = "";
        } else {
            eastWest = dx < 0 ? "West" : "East";
        }

        if (northSouth.isEmpty() && eastWest.isEmpty()) {
            return "Center";
        }
        if (northSouth.isEmpty()) {
            return eastWest;
        }
        if (eastWest.isEmpty()) {
            return northSouth;
        }
        return northSouth + " " + eastWest;
    }

    /**
     * Estimates the colony's reach by probing the four axis directions every 16 blocks, up to 24
     * chunks (384 blocks). It keeps the largest distance at which a probe first falls outside; a
     * direction that stays inside all the way adds nothing. If every direction stays inside, 128
     * is used. 48 is added as margin. Example: first exits at 80, 48, 112 and 64 give 112 + 48 =
     * 160.
     */
    private static int estimateRaidVisibilityRadius(ServerLevel level, BlockPos townHallPos) {
        int estimatedColonyRadius = 0;
        int step = 16;
        int maxProbeChunks = 24;
        int[][] directions = new int[][]{
                {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };

        for (int[] direction : directions) {
            for (int chunks = 1; chunks <= maxProbeChunks; chunks++) {
                int x = townHallPos.m_123341_() + direction[0] * chunks * step;
                int z = townHallPos.m_123343_() + direction[1] * chunks * step;
                BlockPos probe = new BlockPos(x, townHallPos.m_123342_(), z);
                if (!MinecoloniesIntegration.isPlayerInsideClosestColony(level, probe)) {
                    estimatedColonyRadius = Math.max(estimatedColonyRadius, chunks * step);
                    break;
                }
            }
        }

        if (estimatedColonyRadius <= 0) {
            estimatedColonyRadius = CUSTOM_RAID_BAR_RADIUS_BLOCKS;
        }

        return estimatedColonyRadius + 48;
    }

    /**
     * Outcome of runRaidFlow. fail always carries 0 spawned, and forceRaid shows message to the
     * sender whether the run succeeded or failed.
     */
    private static final class RaidExecutionResult {
        final boolean success;
        final int spawned;
        final String message;

        private RaidExecutionResult(boolean success, int spawned, String message) {
            this.success = success;
            this.spawned = spawned;
            this.message = message;
        }

        static RaidExecutionResult ok(int spawned, String message) {
            return new RaidExecutionResult(true, spawned, message);
        }

        static RaidExecutionResult fail(String message) {
            return new RaidExecutionResult(false, 0, message);
        }
    }

    /**
     * Pairs the spawn count with the UUIDs of the entities actually created.
     */
    private static final class SpawnResult {
        final int spawned;
        final List<UUID> spawnedEntityUuids;

        private SpawnResult(int spawned, List<UUID> spawnedEntityUuids) {
            this.spawned = spawned;
            this.spawnedEntityUuids = spawnedEntityUuids;
        }
    }

    /**
     * Mutable state for one running raid, created by startCustomRaidBar and afterwards changed
     * only by the bar tick and its helpers.
     */
    private static final class ActiveCustomRaidBar {
        int id;
        ServerLevel level;
        BlockPos center;
        BlockPos targetPos;
        String raidName;
        String raidLocationLabel;
        int initialCount;
        long startGameTime;
        long lastGuidanceTick;
        int visibilityRadiusBlocks;
        /**
         * Squared so it can be compared directly with squared distances.
         */
        double visibilityRadiusSq;
        ServerBossEvent bossBar;
        /**
         * UUIDs of raid mobs still tracked. The set only shrinks, pruned by
         * countAliveRaidEntities.
         */
        final Set<UUID> entityUuids = new HashSet<>();
        /**
         * Players currently shown the bar, rewritten by syncBossBarPlayers on every pass.
         */
        final Set<UUID> playerUuids = new HashSet<>();
    }
}
