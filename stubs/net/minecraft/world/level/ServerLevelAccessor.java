// Stand-in for Minecraft's ServerLevelAccessor: the level a mob is finalized in.
package net.minecraft.world.level;

public interface ServerLevelAccessor {
}
