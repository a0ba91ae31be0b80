// Stand-in for Minecraft's LookControl: the point a mob looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    public double x;
    public double y;
    public double z;

    /** setLookAt an entity */
    public void m_24960_(Entity entity, float yawSpeed, float pitchSpeed) {
        // Uses foot height; the real control aims at eye height.
        m_24950_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), yawSpeed, pitchSpeed);
    }

    /** setLookAt a point */
    public void m_24950_(double x, double y, double z, float yawSpeed, float pitchSpeed) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
