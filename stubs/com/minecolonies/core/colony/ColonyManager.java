// Stand-in for MineColonies' colony manager: the colonies, and the closest one to a position.
package com.minecolonies.core.colony;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ColonyManager {
    private final List<Colony> colonies = new ArrayList<>();

    public void addColony(Colony colony) {
        colonies.add(colony);
    }

    /** The colony in that level whose centre is closest, or null when the level has none. */
    public Colony getClosestColony(Level level, BlockPos pos) {
        Colony closest = null;
        for (Colony colony : colonies) {
            if (colony.getLevel() == level
                    && (closest == null || colony.getCenter().m_123331_(pos) < closest.getCenter().m_123331_(pos))) {
                closest = colony;
            }
        }
        return closest;
    }
}
