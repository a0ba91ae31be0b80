/*
 * Maps a numeric dragon type to an entity type found by its registry name, and offers two helpers
 * for spawned mobs: an alive check and a max-health scaler. Codes 0, 1 and 2 select fire, ice and
 * lightning dragons, and any other code selects the fire dragon.
 */
package com.example.customraids.integration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dragon types are looked up in the entity type registry; a name that is not registered gives null.
 */
public class IceAndFireIntegration {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final String FIRE_DRAGON_NAME = "iceandfire:fire_dragon";
    private static final String ICE_DRAGON_NAME = "iceandfire:ice_dragon";
    private static final String LIGHTNING_DRAGON_NAME = "iceandfire:lightning_dragon";

    public static EntityType<? extends Mob> getDragonEntityType(int dragonType) {
        return switch (dragonType) {
            case 0 -> getEntityTypeByName(FIRE_DRAGON_NAME);
            case 1 -> getEntityTypeByName(ICE_DRAGON_NAME);
            case 2 -> getEntityTypeByName(LIGHTNING_DRAGON_NAME);
            default -> getEntityTypeByName(FIRE_DRAGON_NAME);
        };
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends Mob> getEntityTypeByName(String name) {
        try {
            LOGGER.debug("Getting dragon entity type: {}", name);
            ResourceLocation id = ResourceLocation.m_135820_(name);
            return BuiltInRegistries.f_256780_.m_7804_(id) ? (EntityType<? extends Mob>) BuiltInRegistries.f_256780_.m_7745_(id) : null;
        } catch (Exception e) {
            // Any exception, such as one from a malformed name, ends in a logged warning and a
            // null result, so callers must handle null.
            LOGGER.warn("Could not get dragon entity type for: {}", name, e);
            return null;
        }
    }

    public static boolean isDragonAlive(Mob dragon) {
        // A null mob counts as not alive; otherwise both the alive check and a health value above
        // zero must hold.
        return dragon != null && dragon.m_6084_() && dragon.m_21223_() > 0;
    }

    /**
     * Example: a maximum health of 200 with a multiplier of 1.5 sets the base value to 300; the
     * value is read fresh on each call, so repeated calls compound.
     */
    public static void setDragonDifficulty(Mob dragon, double difficultyMultiplier) {
        if (dragon == null) return;

        // Scale max health by the difficulty multiplier
        float maxHealth = dragon.m_21233_();
        AttributeInstance healthAttr = dragon.m_21051_(Attributes.f_22276_);
        // A mob without this attribute is left unchanged.
        if (healthAttr != null) {
            healthAttr.m_22100_(maxHealth * difficultyMultiplier);
        }
    }
}
