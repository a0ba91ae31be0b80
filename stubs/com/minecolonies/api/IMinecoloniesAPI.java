// Stand-in for MineColonies' API: its colony manager and its colony event type registry (its own seven raid types).
package com.minecolonies.api;

import com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry;
import com.minecolonies.core.colony.ColonyManager;
import com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class IMinecoloniesAPI {
    private static final IMinecoloniesAPI INSTANCE = new IMinecoloniesAPI();

    private final ColonyManager colonyManager = new ColonyManager();
    private final Registry<ColonyEventTypeRegistryEntry> colonyEventRegistry = new Registry<>();

    private IMinecoloniesAPI() {
        for (String raid : new String[] {"amazon_raid", "barbarian_raid", "drowned_pirate_raid", "egyptian_raid",
                "norsemen_raid", "pirate_ground_raid", "pirate_raid"}) {
            ResourceLocation id = new ResourceLocation("minecolonies", raid);
            // Every raid type here loads its saved events as a NorsemenRaidEvent, whereas
            // MineColonies registers each raid type with its own event class.
            colonyEventRegistry.register(id, new ColonyEventTypeRegistryEntry(NorsemenRaidEvent::loadFromNBT, id, true));
        }
    }

    public static IMinecoloniesAPI getInstance() {
        return INSTANCE;
    }

    public ColonyManager getColonyManager() {
        return colonyManager;
    }

    public Registry<ColonyEventTypeRegistryEntry> getColonyEventRegistry() {
        return colonyEventRegistry;
    }
}
