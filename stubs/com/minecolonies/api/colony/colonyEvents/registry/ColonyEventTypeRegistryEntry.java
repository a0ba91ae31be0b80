// Stand-in for MineColonies' colony event type registry entry: an event type's id and the deserializer of its saved events.
package com.minecolonies.api.colony.colonyEvents.registry;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.colonyEvents.IColonyEvent;

import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public class ColonyEventTypeRegistryEntry {
    private final BiFunction<IColony, CompoundTag, IColonyEvent> deserializer;

    public ColonyEventTypeRegistryEntry(BiFunction<IColony, CompoundTag, IColonyEvent> deserializer, ResourceLocation id, boolean raid) {
        this.deserializer = deserializer;
    }

    public IColonyEvent deserializeEvent(IColony colony, CompoundTag compound) {
        return deserializer.apply(colony, compound);
    }
}
