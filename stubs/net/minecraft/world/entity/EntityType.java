// Stand-in for Minecraft's EntityType: makes entities of one kind, with their maximum health.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final Function<EntityType<T>, T> factory;
    private final double maxHealth;

    public EntityType(Function<EntityType<T>, T> factory, double maxHealth) {
        this.factory = factory;
        this.maxHealth = maxHealth;
    }

    /** create */
    public T m_20615_(Level level) {
        // The level is ignored; the real factory receives it.
        return factory.apply(this);
    }

    public double getMaxHealth() {
        return maxHealth;
    }
}
