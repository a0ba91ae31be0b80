// Stand-in for Minecraft's BuiltInRegistries: the entity type registry, filled by the launcher.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class BuiltInRegistries {
    /** ENTITY_TYPE: defaulted, an id that is not registered gives the pig. */
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(new ResourceLocation("minecraft", "pig"));
}
