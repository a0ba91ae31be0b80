/*
 * Talks to MineColonies only through reflection by class and method name, so nothing here needs
 * that mod's classes at compile time and each failure stays contained. Each colony operation
 * starts with getClosestColony, which goes through the API singleton and its colony manager; the
 * public methods return null, false or -1 when the colony, a manager or a method is absent or
 * throws. triggerNativeRaid builds a raid settings object and hands it to the colony's raider
 * manager, retrying a failed "dragon_raid" once as "barbarian_raid". The guard and citizen checks
 * match on class names first, then on citizen data accessors found by name.
 */
package com.example.customraids.integration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecoloniesIntegration {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Raid type names as plain strings; "dragon_raid" is also the raid type that
     * DynamicRaidTypeManager.normalize assigns by default.
     */
    public static final String[] DEFAULT_RAID_TYPES = new String[] {
            "dragon_raid",
            "amazon_raid",
            "barbarian_raid",
            "drowned_pirate_raid",
            "egyptian_raid",
            "norsemen_raid",
            "pirate_ground_raid",
            "pirate_raid"
    };

    public static BlockPos findClosestColonyCenter(Level level, BlockPos nearPos) {
        try {
            // Both a missing colony and any reflection failure give null; failures are logged only
            // at debug level.
            Object colony = getClosestColony(level, nearPos);
            if (colony == null) {
                return null;
            }

            Method getCenter = colony.getClass().getMethod("getCenter");
            return (BlockPos) getCenter.invoke(colony);
        } catch (Exception e) {
            LOGGER.debug("Could not resolve nearest colony center: {}", e.getMessage());
            return null;
        }
    }

    public static boolean isPlayerInsideClosestColony(Level level, BlockPos playerPos) {
        try {
            Object colony = getClosestColony(level, playerPos);
            if (colony == null) {
                return false;
            }

            // Looks up a public method with exactly these parameter types on the colony's runtime
            // class.
            Method isCoordInColony = colony.getClass().getMethod("isCoordInColony", Level.class, BlockPos.class);
            Object inside = isCoordInColony.invoke(colony, level, playerPos);
            // A Boolean true gives true; any other result gives false.
            return inside instanceof Boolean && (Boolean) inside;
        } catch (Exception e) {
            LOGGER.debug("Could not validate colony membership: {}", e.getMessage());
            return false;
        }
    }

    public static boolean triggerNativeRaid(Level level, BlockPos nearPos, String raidType, Integer raiderAmount) {
        // With no anchor given, the colony center is used as the spawn anchor.
        return triggerNativeRaid(level, nearPos, null, raidType, raiderAmount);
    }

    public static boolean triggerNativeRaid(Level level, BlockPos nearPos, BlockPos raidSpawnAnchor, String raidType, Integer raiderAmount) {
        try {
            Object colony = getClosestColony(level, nearPos);
            if (colony == null) {
                return false;
            }

            Method getCenter = colony.getClass().getMethod("getCenter");
            // The center is used only as the anchor when the caller gives none.
            BlockPos center = (BlockPos) getCenter.invoke(colony);

            Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
            Object raiderManager = getRaiderManager.invoke(colony);
            if (raiderManager == null) {
                return false;
            }

            // The nested interface class is named with "$"; the constructor's parameter order must
            // match exactly, both booleans are passed as true, and raiderAmount may be null.
            Class<?> raidSettingsClass = Class.forName("com.minecolonies.api.colony.managers.interfaces.IRaiderManager$RaidSettings");
            Constructor<?> ctor = raidSettingsClass.getConstructor(boolean.class, String.class, boolean.class, Integer.class, BlockPos.class);
            BlockPos effectiveAnchor = raidSpawnAnchor != null
                    ? raidSpawnAnchor
                    : center;
            Object settings = ctor.newInstance(true, raidType, true, raiderAmount, effectiveAnchor);

            Method raiderEvent = raiderManager.getClass().getMethod("raiderEvent", raidSettingsClass);
            Object result = raiderEvent.invoke(raiderManager, settings);
            // Counts as success when the result's string form equals "SUCCESS" in any letter case,
            // for example an enum constant of that name.
            boolean success = result != null && "SUCCESS".equalsIgnoreCase(String.valueOf(result));
            LOGGER.info("MineColonies raiderEvent type={} near={} anchor={} result={} success={}",
                    raidType, nearPos, effectiveAnchor, result, success);

            // The retry passes "barbarian_raid", which fails this check, so there is at most one
            // retry; it reuses the anchor already resolved here.
            if (!success && "dragon_raid".equals(raidType)) {
                // Fall back to a barbarian raid when the dragon raid did not succeed.
                return triggerNativeRaid(level, nearPos, effectiveAnchor, "barbarian_raid", raiderAmount);
            }

            return success;
        } catch (Exception e) {
            LOGGER.warn("Could not trigger native MineColonies raid: {}", e.getMessage());
            // The same single retry on an exception, but with the caller's anchor, since the
            // center may not have been read before the failure.
            if ("dragon_raid".equals(raidType)) {
                return triggerNativeRaid(level, nearPos, raidSpawnAnchor, "barbarian_raid", raiderAmount);
            }
            return false;
        }
    }

    /**
     * -1 stands for "unknown" in every failure case; DynamicRaidTypeManager.pickRandomEligible
     * then finds no eligible raid type.
     */
    public static int getColonyRaidLevel(Level level, BlockPos nearPos) {
        try {
            Object colony = getClosestColony(level, nearPos);
            if (colony == null) {
                return -1;
            }

            Method getRaiderManager = colony.getClass().getMethod("getRaiderManager");
            Object raiderManager = getRaiderManager.invoke(colony);
            if (raiderManager == null) {
                return -1;
            }

            Method getColonyRaidLevel = raiderManager.getClass().getMethod("getColonyRaidLevel");
            Object value = getColonyRaidLevel.invoke(raiderManager);
            // Anything other than an Integer, including null, gives -1.
            if (!(value instanceof Integer integerValue)) {
                return -1;
            }
            return integerValue;
        } catch (Exception e) {
            LOGGER.debug("Could not read colony raid level: {}", e.getMessage());
            return -1;
        }
    }

    /**
     * Returns true if the given entity is a MineColonies guard.
     * We detect guards by checking the class name and optional citizen job metadata.
     */
    public static boolean isMineColoniesGuard(Entity entity) {
        if (entity == null) return false;
        // The full class name, package included, is lowercased, so a name such as
        // "com.example.RangerMob" matches on "ranger".
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);

        // Direct class name match is checked first
        if (className.contains("entitymercenary") || className.contains("guard")
                || className.contains("knight") || className.contains("ranger")) {
            return true;
        }

        // invokeNoArgs swallows errors, so a missing accessor simply moves on to the next name.
        Object citizenData = invokeNoArgs(entity, "getCitizenData");
        if (citizenData == null) {
            citizenData = invokeNoArgs(entity, "getCitizen");
        }
        if (citizenData != null) {
            // The three job accessors are tried in order, and the first non-null result is used.
            Object job = invokeNoArgs(citizenData, "getJob");
            if (job == null) {
                job = invokeNoArgs(citizenData, "getJobName");
            }
            if (job == null) {
                job = invokeNoArgs(citizenData, "getJobDisplayName");
            }
            if (job != null) {
                // Relies on the job object's string form, so what matches depends on that object's
                // toString.
                String jobText = String.valueOf(job).toLowerCase(Locale.ROOT);
                if (jobText.contains("guard") || jobText.contains("ranger")
                        || jobText.contains("knight") || jobText.contains("mercenary")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the given entity is any MineColonies citizen entity.
     */
    public static boolean isMineColoniesCitizen(Entity entity) {
        if (entity == null) return false;
        String className = entity.getClass().getName().toLowerCase(Locale.ROOT);
        // A class name match alone is enough; otherwise any entity whose public getCitizenData
        // returns a non-null value counts as a citizen.
        if (className.contains("entitycitizen")) {
            return true;
        }
        Object citizenData = invokeNoArgs(entity, "getCitizenData");
        return citizenData != null;
    }

    private static Object invokeNoArgs(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, inherited ones included; a missing method, an
            // exception and a null return all give null and cannot be told apart.
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Throws when MineColonies classes are missing or a call fails; each public caller catches
     * this and returns its own fallback value.
     */
    private static Object getClosestColony(Level level, BlockPos nearPos) throws Exception {
        Class<?> apiClass = Class.forName("com.minecolonies.api.IMinecoloniesAPI");
        Method getInstance = apiClass.getMethod("getInstance");
        // getInstance is static, so the target object is null.
        Object api = getInstance.invoke(null);

        Method getColonyManager = apiClass.getMethod("getColonyManager");
        Object colonyManager = getColonyManager.invoke(api);
        // Returns null without a colony manager; getClosestColony itself may also return null when
        // no colony is found.
        if (colonyManager == null) {
            return null;
        }

        Method getClosestColony = colonyManager.getClass().getMethod("getClosestColony", Level.class, BlockPos.class);
        return getClosestColony.invoke(colonyManager, level, nearPos);
    }
}
