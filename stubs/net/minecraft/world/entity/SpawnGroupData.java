// Stand-in for Minecraft's SpawnGroupData: data shared by a spawning group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
