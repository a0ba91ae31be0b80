// Stand-in for MineColonies' IRaiderManager: a colony's raids, their settings and results.
package com.minecolonies.api.colony.managers.interfaces;

import net.minecraft.core.BlockPos;

public interface IRaiderManager {
    RaidSpawnResult raiderEvent(RaidSettings settings);

    int getColonyRaidLevel();

    enum RaidSpawnResult {
        SUCCESS, ERROR
    }

    class RaidSettings {
        public final String raidType;
        public final Integer raiderAmount;
        public final BlockPos spawnPos;

        public RaidSettings(boolean allowShips, String raidType, boolean forced, Integer raiderAmount, BlockPos spawnPos) {
            this.raidType = raidType;
            this.raiderAmount = raiderAmount;
            this.spawnPos = spawnPos;
        }
    }
}
