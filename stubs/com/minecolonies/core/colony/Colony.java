// Stand-in for MineColonies' Colony: a square of claimed land around its town hall, with a raid manager.
package com.minecolonies.core.colony;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.core.colony.managers.RaidManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Colony implements IColony {
    private final Level level;
    private final BlockPos center;
    private final int radius;
    private final RaidManager raiderManager;

    public Colony(Level level, BlockPos center, int radius, int raidLevel) {
        this.level = level;
        this.center = center;
        this.radius = radius;
        this.raiderManager = new RaidManager(raidLevel);
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getCenter() {
        return center;
    }

    /**
     * Membership here is a square of blocks around the centre, whereas MineColonies decides it
     * from the chunks the colony has claimed.
     */
    public boolean isCoordInColony(Level level, BlockPos pos) {
        return level == this.level && Math.abs(pos.m_123341_() - center.m_123341_()) <= radius
                && Math.abs(pos.m_123343_() - center.m_123343_()) <= radius;
    }

    public RaidManager getRaiderManager() {
        return raiderManager;
    }
}
