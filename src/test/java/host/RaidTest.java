/*
 * Tests the mod's raid behaviour in a test game whose randomness comes from Rolls. Each test can
 * queue the exact values the raid code receives and check which bounds it asked for. The tests
 * cover the forced raid command and its failures, and automatic raids gated by the enable flag,
 * the chance, and a cooldown shared with forced raids. They also cover the weighted pick by colony
 * raid level, the boss bar that follows raiders and nearby players, and how raiders are guided to
 * guards, citizens and the colony center. The three config values the tests change are saved when
 * the instance is built and restored after each test.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.DragonRaidConfig;
import com.example.customraids.config.DynamicRaidTypeManager;
import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;
import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.core.colony.Colony;
import com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent;
import com.minecolonies.core.entity.citizen.EntityCitizen;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RaidTest {
    private static final ResourceLocation DRAGON_RAID = new ResourceLocation("minecolonies", "dragon_raid");
    /**
     * The groups capture the type id, the display name and the spawn count. A forced raid must
     * report nativeRaid=false and end with (manual).
     */
    private static final Pattern SPAWNED =
            Pattern.compile("^Custom raid type=(\\S+) name=\"([^\"]+)\".* spawned=(\\d+) .*nativeRaid=false \\(manual\\)$");

    /** Queued rolls answer nextInt first (the seeded source answers the rest); every bound asked is recorded. */
    static final class Rolls extends RandomSource {
        /**
         * Queued answers are used first in, first out. When the queue is empty, poll gives null
         * and the seeded source answers instead.
         */
        final Deque<Integer> queue = new ArrayDeque<>();
        /**
         * Every bound is recorded in call order, whether or not a queued value answered it, so a
         * test can check which rolls were made and with what range.
         */
        final List<Integer> bounds = new ArrayList<>();

        Rolls() {
            super(42);
        }

        void then(Integer... values) {
            queue.addAll(List.of(values));
        }

        @Override
        public int m_188503_(int bound) {
            bounds.add(bound);
            Integer next = queue.poll();
            return next != null ? next : super.m_188503_(bound);
        }
    }

    /**
     * JUnit builds a new instance for each test, so every test gets a fresh queue and a fresh
     * bound list.
     */
    private final Rolls rolls = new Rolls();
    /**
     * These fields read the static config before the test runs, and restoreConfig puts the values
     * back afterwards.
     */
    private final boolean enabled = DragonRaidConfig.ENABLE_DRAGON_RAIDS.get();
    private final int chance = DragonRaidConfig.DRAGON_RAID_CHANCE.get();
    private final int cooldown = DragonRaidConfig.RAID_COOLDOWN_SECONDS.get();
    private Launcher game;
    private ServerPlayer steve;
    private ServerPlayer alex;

    @BeforeEach
    void start() {
        // The game draws its random values from rolls, so queued values steer its rolls.
        game = TestGame.start(rolls);
        steve = game.player("Steve");
        alex = game.player("Alex");
    }

    @AfterEach
    void restoreConfig() {
        DragonRaidConfig.ENABLE_DRAGON_RAIDS.set(enabled);
        DragonRaidConfig.DRAGON_RAID_CHANCE.set(chance);
        DragonRaidConfig.RAID_COOLDOWN_SECONDS.set(cooldown);
    }

    /**
     * oneIn is the chance setting: a chance of 7 makes the raid code roll with a bound of 7.
     */
    private void config(boolean enable, int oneIn, int cooldownSeconds) {
        DragonRaidConfig.ENABLE_DRAGON_RAIDS.set(enable);
        DragonRaidConfig.DRAGON_RAID_CHANCE.set(oneIn);
        DragonRaidConfig.RAID_COOLDOWN_SECONDS.set(cooldownSeconds);
    }

    private List<Mob> mobs() {
        // Keeps only mobs for which m_6084_ holds, so killed raiders drop out of the count.
        return game.level.getAllEntities().stream().filter(e -> e instanceof Mob mob && mob.m_6084_()).map(e -> (Mob) e).toList();
    }

    private EntityCitizen citizen(String name) {
        // orElseThrow fails the test when no citizen has that name.
        return game.level.getAllEntities().stream().filter(e -> e instanceof EntityCitizen c
                && c.getCitizenData().getName().equals(name)).map(e -> (EntityCitizen) e).findFirst().orElseThrow();
    }

    private EntityCitizen addCitizen(String job, double x) {
        EntityCitizen citizen = new EntityCitizen(job, job);
        // The citizen is placed at y 64 and z 0.5, so x alone sets where it stands.
        citizen.m_6034_(x, 64, 0.5);
        game.level.m_7967_(citizen);
        return citizen;
    }

    private static String typeOf(Mob mob) {
        // String.valueOf turns a missing key into the text null instead of throwing.
        return String.valueOf(BuiltInRegistries.f_256780_.getKey(mob.getType()));
    }

    /**
     * For each raider still counted by m_6084_, checks its target and that its navigation goal is
     * (x, 64, z) at the given speed. A null target is expected once no one is left to attack.
     */
    private static void assertGuided(List<Mob> raiders, LivingEntity target, double x, double z, double speed) {
        for (Mob mob : raiders) {
            if (mob.m_6084_()) {
                assertSame(target, mob.getTarget());
                PathNavigation nav = mob.m_21573_();
                assertEquals(List.of(x, 64.0, z, speed), List.of(nav.x, nav.y, nav.z, nav.speed));
            }
        }
    }

    @Test
    void registersDragonRaidOnlyAsColonyEventType() {
        Registry<ColonyEventTypeRegistryEntry> registry = IMinecoloniesAPI.getInstance().getColonyEventRegistry();
        assertTrue(registry.m_6566_().contains(DRAGON_RAID));
        assertFalse(BuiltInRegistries.f_256780_.m_7804_(DRAGON_RAID));
        IColonyEvent event = registry.m_7745_(DRAGON_RAID).deserializeEvent(game.colony, new CompoundTag());
        assertInstanceOf(NorsemenRaidEvent.class, event);
        assertSame(game.colony, event.getColony());
    }

    @Test
    void forceFromConsoleAndPlayerSpawnsOutsideColonyWithChatAndBar() {
        // sender (null = console), arguments, type expected (null = weighted), count expected (0 = from the type's 1-2)
        Object[][] cases = {{null, "", null, 0}, {steve, " 3", null, 3},
            {null, " ice_dragon_raid", "ice_dragon_raid", 0}, {steve, " fire_dragon_raid 2", "fire_dragon_raid", 2}};
        // Each case first records the current mobs and Steve's bars, so only what this force
        // command adds is checked.
        for (Object[] c : cases) {
            Set<Mob> before = new HashSet<>(mobs());
            Set<ServerBossEvent> barsBefore = new HashSet<>(steve.bossBars);
            if (c[0] == null) {
                rolls.then(0); // the console anchors on a random player: Steve
            }
            List<String> answers = game.command((ServerPlayer) c[0], "customraids force" + c[1]);
            assertEquals(1, answers.size(), answers.toString());
            Matcher m = SPAWNED.matcher(answers.get(0));
            assertTrue(m.matches(), answers.get(0));
            int spawned = Integer.parseInt(m.group(3));
            if (c[2] != null) {
                assertEquals(c[2], m.group(1));
            }
            // A count of 0 means no count argument was given, so the type's range of 1-2 applies.
            assertTrue((int) c[3] == 0 ? spawned == 1 || spawned == 2 : spawned == (int) c[3], answers.get(0));
            // New mobs are those that were not present before the command.
            List<Mob> fresh = mobs().stream().filter(mob -> !before.contains(mob)).toList();
            assertEquals(spawned, fresh.size());
            for (Mob mob : fresh) {
                // Just above the ground: the mod steps one block up from the first free block.
                assertEquals(List.of(false, ServerLevel.GROUND_TOP + 2.0), List.of(game.colony.isCoordInColony(game.level,
                        mob.m_20183_()), mob.m_20186_()), "in colony, feet y of " + mob.m_20183_());
            }
            // The start message, built from the display name in the reply, reaches both players.
            String start = "A " + m.group(2) + " has begun near your colony!";
            assertTrue(steve.chat.contains(start) && alex.chat.contains(start));
            // Exactly one new bar appears, visible and shown only to Steve. Alex, who stands
            // outside the colony area, gets none.
            Set<ServerBossEvent> newBars = new HashSet<>(steve.bossBars);
            newBars.removeAll(barsBefore);
            assertEquals(1, newBars.size());
            ServerBossEvent bar = newBars.iterator().next();
            assertTrue(bar.isVisible());
            assertEquals(List.of(steve), bar.getPlayers());
            assertTrue(alex.bossBars.isEmpty());
        }
        // None of the forced raids registered a native raid.
        assertTrue(game.colony.getRaiderManager().raids.isEmpty());
    }

    @Test
    void forceFailuresSayWhyAndSpawnNothing() throws IOException {
        // Alex stands outside the colony and Steve inside it. The colony's raid level starts at
        // 100.
        assertEquals(List.of("Player is not inside a MineColonies colony area."), game.command(alex, "customraids force"));
        assertEquals(List.of("Raid type not found: x"), game.command(steve, "customraids force x"));
        assertEquals(List.of("Raid type requires colony raid level 110, current=100"),
                game.command(steve, "customraids force lightning_dragon_raid"));
        // At level 10 no default type is eligible, since the lowest one needs 75.
        game.colony.getRaiderManager().raidLevel = 10;
        assertEquals(List.of("No eligible raid type for colony raid level 10. Use /customraids raidtype list."),
                game.command(steve, "customraids force"));
        // None of the refusals above spawned a mob, opened a bar or announced a raid.
        assertTrue(mobs().isEmpty());
        assertTrue(steve.bossBars.isEmpty());
        assertTrue(alex.chat.stream().noneMatch(line -> line.contains("has begun")));

        // Writing the file directly skips the entity check that the commands apply, so a misspelt
        // entity id reaches the store. The forced raid then reports spawned=0.
        Files.writeString(TestGame.config("customraidsintegration-raids.json"),
                "{\"raidTypes\":[{\"id\":\"typo\",\"entityId\":\"minecraft:zombi\",\"minColonyRaidLevel\":0}]}");
        game.command(null, "customraids reload");
        String answer = game.command(steve, "customraids force typo 2").get(0);
        assertTrue(answer.contains(" spawned=0 ") && mobs().isEmpty(), "an unregistered entity is not spawned: " + answer);
    }

    @Test
    void automaticRaidsFollowEnableFlagChanceAndCooldown() {
        config(false, 7, 0);
        game.command(steve, "customraids force fire_dragon_raid 1"); // resets the shared cooldown to now
        game.kill("all");
        // Clearing the bounds lets the next check show that a disabled flag makes no roll at all.
        rolls.bounds.clear();
        game.tick(20);
        assertTrue(rolls.bounds.isEmpty() && mobs().isEmpty(), "flag off: no roll, no raid");

        DragonRaidConfig.ENABLE_DRAGON_RAIDS.set(true);
        // The cooldown rises to 60 after the forced raid, yet the next tick still rolls. The
        // cooldown that was in force when the last raid ran decides the wait.
        DragonRaidConfig.RAID_COOLDOWN_SECONDS.set(60);
        // A queued 3 against a bound of 7 is a miss, while the 0 queued below hits.
        rolls.then(3);
        game.tick(20);
        assertEquals(List.of(7), rolls.bounds);
        assertTrue(mobs().isEmpty());

        rolls.then(0, 0, 0, 0, 0); // chance hit, Steve, fire (0 of 5+4), direction, count 1
        game.tick(20);
        // The bounds show the whole path: the earlier miss, the hit roll of 7, 2 players, a weight
        // sum of 9 for fire and ice at level 100, a direction roll with bound 8, and 2 for a count
        // of 1-2.
        assertEquals(List.of(7, 7, 2, 9, 8, 2), rolls.bounds);
        assertEquals(List.of("iceandfire:fire_dragon"), mobs().stream().map(RaidTest::typeOf).toList());
        // An automatic dragon raid also starts the native dragon_raid.
        assertEquals(List.of("dragon_raid"), game.colony.getRaiderManager().raids);
        assertTrue(steve.chat.contains("A Fire Dragon Raid has begun near your colony!"));

        rolls.then(0, 0, 0, 0, 0);
        game.tick(20);
        assertEquals(5, rolls.queue.size(), "cooldown: the chance is not even rolled");
        assertEquals(1, mobs().size());
    }

    @Test
    void bossBarFollowsMobsPlayersGuidesToColonyAndEndsInVictory() {
        // Automatic raids are off and the cooldown is 300 s, so only the forced raid runs.
        config(false, 100, 300);
        game.command(steve, "customraids force fire_dragon_raid 4");
        ServerBossEvent bar = steve.bossBars.iterator().next();
        List<Mob> raiders = mobs();
        // The bar starts full and drops to 3 of 4, or 0.75, once a tick sees one raider dead.
        assertEquals(1.0F, bar.getProgress());
        raiders.get(0).kill();
        game.tick(20);
        assertEquals(0.75F, bar.getProgress(), 1e-6);

        // At x 300.5 Steve is out of the bar's range and is removed from it. Back near the colony,
        // he is added again.
        steve.m_6034_(300.5, 64, 0.5);
        game.tick(20);
        assertTrue(bar.getPlayers().isEmpty() && steve.bossBars.isEmpty(), "out of range");
        steve.m_6034_(10.5, 64, 10.5);
        game.tick(20);
        assertEquals(List.of(steve), bar.getPlayers());
        assertTrue(steve.bossBars.contains(bar));

        // Raiders first go for the Guard citizen at speed 1.25, then for the Worker once the guard
        // dies. With neither left, they head for (0.5, 0.5) at speed 1.15.
        EntityCitizen guard = citizen("Guard");
        assertGuided(raiders, guard, 30.5, 0.5, 1.25);
        guard.kill();
        game.tick(40);
        EntityCitizen worker = citizen("Worker");
        assertGuided(raiders, worker, -9.5, 5.5, 1.25);
        worker.kill();
        game.tick(40);
        assertGuided(raiders, null, 0.5, 0.5, 1.15);

        game.kill("all");
        game.tick(20);
        // The victory line goes only to Steve, who is in range; Alex gets none. The bar is then
        // hidden and emptied.
        String victory = steve.chat.get(steve.chat.size() - 1);
        assertTrue(victory.startsWith("Fire Dragon Raid - ") && victory.endsWith(" foi vencida!"), victory);
        assertTrue(alex.chat.stream().noneMatch(line -> line.endsWith("foi vencida!")));
        assertFalse(bar.isVisible());
        assertTrue(bar.getPlayers().isEmpty() && steve.bossBars.isEmpty());
    }

    @Test
    void bossBarOfARaidInAnotherLevelEndsInVictoryToo() {
        config(false, 100, 300);
        // A second level with its own colony and player. The tick must check raids there too.
        ServerLevel nether = new ServerLevel(game.server, rolls);
        game.server.levels.add(nether);
        IMinecoloniesAPI.getInstance().getColonyManager().addColony(new Colony(nether, Launcher.COLONY_CENTER, Launcher.COLONY_RADIUS, 100));
        ServerPlayer notch = new ServerPlayer("Notch", nether, 4);
        notch.m_6034_(0.5, 64, 0.5);
        nether.addPlayer(notch);
        game.command(notch, "customraids force fire_dragon_raid 1");
        ServerBossEvent bar = notch.bossBars.iterator().next();
        nether.getAllEntities().stream().filter(Mob.class::isInstance).forEach(mob -> ((Mob) mob).kill());
        game.tick(20);
        assertFalse(bar.isVisible());
        assertTrue(notch.bossBars.isEmpty() && notch.chat.get(notch.chat.size() - 1).endsWith(" foi vencida!"));
    }

    @Test
    void bossBarClosesWithoutVictoryAfterTwentyMinutes() {
        config(false, 100, 300);
        game.command(steve, "customraids force fire_dragon_raid 2");
        ServerBossEvent bar = steve.bossBars.iterator().next();
        // 24000 ticks are 20 minutes at 20 ticks a second. The bar is still open at that point and
        // closes within the next 20 ticks, without a victory, while both mobs live on.
        game.tick(24000);
        assertTrue(bar.isVisible() && steve.bossBars.contains(bar), "still open at exactly 20 minutes");
        game.tick(20);
        assertFalse(bar.isVisible());
        assertTrue(bar.getPlayers().isEmpty() && steve.bossBars.isEmpty());
        assertEquals(2, mobs().size());
        // Killing the mobs after the bar has closed brings no victory message.
        game.kill("all");
        game.tick(20);
        assertTrue(steve.chat.stream().noneMatch(line -> line.endsWith("foi vencida!")));
    }

    @Test
    void rulesWeightedPickAndLevelGate() {
        // raid level, roll, bound expected (sum of eligible weights), type expected
        Object[][] cases = {{100, 4, 9, "fire_dragon_raid"}, {100, 5, 9, "ice_dragon_raid"}, {110, 8, 12, "ice_dragon_raid"},
            {110, 9, 12, "lightning_dragon_raid"}, {110, 11, 12, "lightning_dragon_raid"}, {75, 4, 5, "fire_dragon_raid"}};
        // Weights traced: at level 100, fire (5) and ice (4) are eligible, so the bound is 9,
        // rolls 0-4 pick fire and 5-8 pick ice. At level 110, lightning (3) joins for a bound of
        // 12, and rolls 9-11 pick it. At level 75 only fire is left, with a bound of 5.
        for (Object[] c : cases) {
            rolls.bounds.clear();
            rolls.then((Integer) c[1]);
            assertEquals(c[3], DynamicRaidTypeManager.pickRandomEligible(rolls, (int) c[0]).id);
            assertEquals(List.of(c[2]), rolls.bounds);
        }
        // At level 74 nothing is eligible, and the pick gives null.
        assertNull(DynamicRaidTypeManager.pickRandomEligible(rolls, 74));
        // With fire disabled, only ice is eligible at level 100, so the bound is 4.
        game.command(null, "customraids raidtype enable fire_dragon_raid false");
        rolls.bounds.clear();
        rolls.then(0);
        assertEquals("ice_dragon_raid", DynamicRaidTypeManager.pickRandomEligible(rolls, 100).id);
        assertEquals(List.of(4), rolls.bounds);

        // At level 110, forcing lightning_dragon_raid succeeds, whereas at 100 it is refused.
        game.colony.getRaiderManager().raidLevel = 110;
        String answer = game.command(steve, "customraids force lightning_dragon_raid").get(0);
        assertTrue(answer.startsWith("Custom raid type=lightning_dragon_raid") && answer.contains(" spawned=1 "), answer);
    }

    @Test
    void rulesNativeDragonRaidFallsBackToBarbarianAndIsOnlyForDragons() {
        // A chance of 1, so the queued 0 hits, and no cooldown.
        config(true, 1, 0);
        Registry<ColonyEventTypeRegistryEntry> registry = IMinecoloniesAPI.getInstance().getColonyEventRegistry();
        ColonyEventTypeRegistryEntry entry = registry.m_7745_(DRAGON_RAID);
        // Removing dragon_raid from the colony event registry makes an automatic dragon raid fall
        // back to barbarian_raid. The finally block restores the entry.
        registry.m_6566_().remove(DRAGON_RAID);
        try {
            DragonRaidConfig.ENABLE_DRAGON_RAIDS.set(false);
            game.command(steve, "customraids force fire_dragon_raid 1"); // resets the shared cooldown to now
            DragonRaidConfig.ENABLE_DRAGON_RAIDS.set(true);
            rolls.then(0, 0, 0, 0, 0);
            game.tick(20);
            assertEquals(List.of("barbarian_raid"), game.colony.getRaiderManager().raids);

            // A zombie raid starts no native raid, so the list still holds only the earlier
            // barbarian_raid.
            game.command(null, "customraids raidtype setentity fire_dragon_raid minecraft:zombie");
            rolls.then(0, 0, 0, 0, 0);
            game.tick(20);
            assertEquals(List.of("barbarian_raid"), game.colony.getRaiderManager().raids, "no native raid for a zombie");
            assertEquals(1, mobs().stream().filter(mob -> typeOf(mob).equals("minecraft:zombie")).count());
        } finally {
            registry.register(DRAGON_RAID, entry);
        }
    }

    @Test
    void rulesNearestGuardInSearchAreaBeforeCitizens() {
        config(false, 100, 300);
        // A ranger guard stands at x -20.5 inside the search box, and a knight at 170.5 outside
        // it.
        EntityCitizen ranger = addCitizen("ranger", -20.5);
        addCitizen("knight", 170.5); // outside the 160-block search box
        game.command(steve, "customraids force fire_dragon_raid 2");
        List<Mob> raiders = mobs();
        game.tick(40);
        // The ranger, the guard inside the box, is chosen first. Once both guards die, the raiders
        // go for the Worker.
        assertGuided(raiders, ranger, -20.5, 0.5, 1.25);
        ranger.kill();
        citizen("Guard").kill();
        game.tick(40);
        assertGuided(raiders, citizen("Worker"), -9.5, 5.5, 1.25);
    }

    @Test
    void rulesCooldownRunsFromForcedRaidForItsFullLength() {
        config(false, 1, 60);
        game.command(steve, "customraids force fire_dragon_raid 1");
        DragonRaidConfig.ENABLE_DRAGON_RAIDS.set(true);
        rolls.then(0, 0, 0, 0, 0);
        // 60 s is 1200 ticks, counted from the forced raid. After 1180 ticks the queue is
        // untouched, and the next 20 ticks reach 1200 and run the automatic raid.
        game.tick(1180);
        assertEquals(5, rolls.queue.size(), "blocked until 60 s after the forced raid");
        assertEquals(1, mobs().size());
        game.tick(20);
        assertTrue(rolls.queue.isEmpty());
        assertEquals(2, mobs().size());
        // Only the automatic raid registers a native dragon_raid; the forced one does not.
        assertEquals(List.of("dragon_raid"), game.colony.getRaiderManager().raids);
    }
}
