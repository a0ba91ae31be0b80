// Stand-in for Minecraft's LivingEntity: health, with the maximum from its MAX_HEALTH attribute.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth;
    private float health;

    public LivingEntity(EntityType<?> type) {
        super(type);
        maxHealth = new AttributeInstance(type.getMaxHealth());
        health = m_21233_();
    }

    /** isAlive */
    public boolean m_6084_() {
        // Checks health only; the real check also needs the entity not to be removed.
        return health > 0;
    }

    /** getHealth */
    public float m_21223_() {
        return health;
    }

    public void kill() {
        health = 0;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return (float) maxHealth.getValue();
    }

    /** getAttribute: null for an attribute the entity does not have. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == Attributes.f_22276_ ? maxHealth : null;
    }
}
