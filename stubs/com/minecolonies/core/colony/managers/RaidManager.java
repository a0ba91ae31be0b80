// Stand-in for MineColonies' raid manager: starts a raid (printed) of any type in the colony event type registry.
package com.minecolonies.core.colony.managers;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.colony.managers.interfaces.IRaiderManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class RaidManager implements IRaiderManager {
    public int raidLevel;
    /** The raid types started, in order. */
    public final List<String> raids = new ArrayList<>();

    public RaidManager(int raidLevel) {
        this.raidLevel = raidLevel;
    }

    @Override
    public RaidSpawnResult raiderEvent(RaidSettings settings) {
        ResourceLocation type = new ResourceLocation("minecolonies", settings.raidType);
        if (IMinecoloniesAPI.getInstance().getColonyEventRegistry().m_7745_(type) == null) {
            return RaidSpawnResult.ERROR;
        }
        // Nothing spawns in this stub; MineColonies spawns the raiders.
        raids.add(settings.raidType);
        System.out.println("[MineColonies] " + type + " started at " + settings.spawnPos
                + (settings.raiderAmount != null ? " with " + settings.raiderAmount + " raiders" : ""));
        return RaidSpawnResult.SUCCESS;
    }

    @Override
    public int getColonyRaidLevel() {
        return raidLevel;
    }
}
