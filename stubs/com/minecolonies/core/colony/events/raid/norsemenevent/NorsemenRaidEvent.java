// Stand-in for MineColonies' Norsemen raid event: a raid of a colony, rebuilt from its saved data.
package com.minecolonies.core.colony.events.raid.norsemenevent;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import net.minecraft.nbt.CompoundTag;

public class NorsemenRaidEvent implements IColonyEvent {
    private final IColony colony;

    private NorsemenRaidEvent(IColony colony) {
        this.colony = colony;
    }

    /**
     * The saved data is ignored here; MineColonies reads the raid's state from it.
     */
    public static NorsemenRaidEvent loadFromNBT(IColony colony, CompoundTag compound) {
        return new NorsemenRaidEvent(colony);
    }

    @Override
    public IColony getColony() {
        return colony;
    }
}
