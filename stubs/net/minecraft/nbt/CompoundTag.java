// Stand-in for Minecraft's CompoundTag: saved data by key.
package net.minecraft.nbt;

import java.util.HashMap;

public class CompoundTag extends HashMap<String, Object> {
}
