// Stand-in for Minecraft's PathNavigation: where a mob is walking to, and how fast.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public double x;
    public double y;
    public double z;
    public double speed;

    /** moveTo */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.speed = speed;
        // Always true; the real navigation gives false when no path is found.
        return true;
    }
}
