// Stand-in for Minecraft's Attribute: a kind of entity stat.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
