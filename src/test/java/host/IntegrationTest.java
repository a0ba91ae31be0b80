/*
 * Checks the mod's dragon integration against the test game. It verifies which registry entity
 * type each dragon index maps to. It also checks that a forced raid scales its mobs' maximum
 * health by the difficulty multiplier and that the mobs' alive state is tracked.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.customraids.config.DragonRaidConfig;
import com.example.customraids.integration.IceAndFireIntegration;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class IntegrationTest {
    @Test
    void dragonTypesAreLookedUpInTheEntityRegistry() {
        TestGame.start(new RandomSource(1));
        ResourceLocation fire = new ResourceLocation("iceandfire", "fire_dragon");
        EntityType<?> fireType = BuiltInRegistries.f_256780_.m_7745_(fire);
        // Indexes 0, 1 and 2 give the fire, ice and lightning dragon. An index outside that range,
        // such as 7, gives the fire dragon.
        assertSame(fireType, IceAndFireIntegration.getDragonEntityType(0));
        assertSame(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("iceandfire", "ice_dragon")), IceAndFireIntegration.getDragonEntityType(1));
        assertSame(BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("iceandfire", "lightning_dragon")), IceAndFireIntegration.getDragonEntityType(2));
        assertSame(fireType, IceAndFireIntegration.getDragonEntityType(7));

        // With the id removed from the shared registry, the lookup yields null. The finally block
        // registers it again so later tests still find it.
        BuiltInRegistries.f_256780_.m_6566_().remove(fire);
        try {
            assertNull(IceAndFireIntegration.getDragonEntityType(0));
        } finally {
            BuiltInRegistries.f_256780_.register(fire, fireType);
        }
    }

    @Test
    void raidMobsGetTheirMaximumHealthScaledByTheMultiplier() {
        Launcher launcher = TestGame.start(new RandomSource(1));
        launcher.command(launcher.player("Steve"), "customraids force fire_dragon_raid 2");
        List<Mob> mobs = launcher.level.getAllEntities().stream()
                .filter(Mob.class::isInstance).map(Mob.class::cast).toList();
        assertEquals(2, mobs.size());
        for (Mob mob : mobs) {
            // The expected maximum health is 200 times the configured multiplier, within 0.001.
            assertEquals(200.0 * DragonRaidConfig.RAID_DIFFICULTY_MULTIPLIER.get(), mob.m_21233_(), 0.001);
            assertTrue(IceAndFireIntegration.isDragonAlive(mob));
        }
        launcher.kill("all");
        // After everything is killed, a raid mob no longer counts as alive.
        assertFalse(IceAndFireIntegration.isDragonAlive(mobs.get(0)));
    }
}
