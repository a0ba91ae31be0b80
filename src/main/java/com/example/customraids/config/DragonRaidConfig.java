/*
 * Builds one Forge common config spec in a static initializer, holding the raid on/off switch, the
 * raid chance, the cooldown, the per-raid entity count bounds, a stat multiplier and one switch
 * per dragon type, all grouped under a single "Custom Raid Settings" section. Each public value
 * handle is assigned before COMMON_SPEC is built, so every handle belongs to the finished spec.
 */
package com.example.customraids.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class DragonRaidConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Final and assigned only at the end of the static block, after every value is defined, so the
     * built spec contains all of them.
     */
    public static final ForgeConfigSpec COMMON_SPEC;

    // Raid configuration
    public static ForgeConfigSpec.IntValue DRAGON_RAID_CHANCE;
    public static ForgeConfigSpec.IntValue RAID_COOLDOWN_SECONDS;
    public static ForgeConfigSpec.IntValue MIN_DRAGONS_PER_RAID;
    /**
     * Min and max are range-checked separately, each between 1 and 10 inclusive; nothing in this
     * spec requires min to be at most max.
     */
    public static ForgeConfigSpec.IntValue MAX_DRAGONS_PER_RAID;
    public static ForgeConfigSpec.BooleanValue ENABLE_DRAGON_RAIDS;
    public static ForgeConfigSpec.DoubleValue RAID_DIFFICULTY_MULTIPLIER;

    // Dragon type enablement
    public static ForgeConfigSpec.BooleanValue CAN_RAID_FIRE_DRAGONS;
    public static ForgeConfigSpec.BooleanValue CAN_RAID_ICE_DRAGONS;
    public static ForgeConfigSpec.BooleanValue CAN_RAID_LIGHTNING_DRAGONS;

    static {
        // Every define between this push and the pop below is stored under this section key rather
        // than at the top level.
        BUILDER.push("Custom Raid Settings");

        ENABLE_DRAGON_RAIDS = BUILDER
                .comment("Enable custom raids on Minecolonies")
                .define("enableCustomRaids", true);

        // The lower bound of 1 keeps X positive; with the default of 100 the description reads as
        // a 1 in 100 chance.
        DRAGON_RAID_CHANCE = BUILDER
                .comment("Chance per raid tick for a custom raid to occur (1 out of X)")
                .defineInRange("dragonRaidChance", 100, 1, 1000);

        RAID_COOLDOWN_SECONDS = BUILDER
                .comment("Minimum cooldown in seconds between custom raids")
                .defineInRange("raidCooldownSeconds", 300, 0, 36000);

        MIN_DRAGONS_PER_RAID = BUILDER
                .comment("Minimum number of entities in a raid")
                .defineInRange("minDragonsPerRaid", 1, 1, 10);

        MAX_DRAGONS_PER_RAID = BUILDER
                .comment("Maximum number of entities in a raid")
                .defineInRange("maxDragonsPerRaid", 3, 1, 10);

        // A double range: values from 0.5 to 5.0 are accepted, with 1.5 as the default.
        RAID_DIFFICULTY_MULTIPLIER = BUILDER
                .comment("Multiplier for raid entity stats (health, damage, etc)")
                .defineInRange("raidDifficultyMultiplier", 1.5, 0.5, 5.0);

        CAN_RAID_FIRE_DRAGONS = BUILDER
                .comment("Allow fire dragons to raid colonies")
                .define("canRaidFireDragons", true);

        CAN_RAID_ICE_DRAGONS = BUILDER
                .comment("Allow ice dragons to raid colonies")
                .define("canRaidIceDragons", true);

        CAN_RAID_LIGHTNING_DRAGONS = BUILDER
                .comment("Allow lightning dragons to raid colonies")
                .define("canRaidLightningDragons", true);

        // Closes the section before building, so the pushed path is balanced.
        BUILDER.pop();

        // Anything defined on BUILDER after this call would not be part of COMMON_SPEC.
        COMMON_SPEC = BUILDER.build();
    }
}
