// Stand-in for Minecraft's BossEvent: boss bar colours and styles.
package net.minecraft.world;

public class BossEvent {
    public enum BossBarColor {
        RED
    }

    public enum BossBarOverlay {
        NOTCHED_10
    }
}
