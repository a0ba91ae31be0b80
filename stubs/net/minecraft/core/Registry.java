// Stand-in for Minecraft's Registry: values by id, in registration order; a defaulted one answers unknown ids with its default.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry() {
        this(null);
    }

    public Registry(ResourceLocation defaultId) {
        this.defaultId = defaultId;
    }

    public void register(ResourceLocation id, T value) {
        entries.put(id, value);
    }

    /** keySet */
    public Set<ResourceLocation> m_6566_() {
        return entries.keySet();
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) {
        return entries.containsKey(id);
    }

    /** get: for an id that is not registered, the default value, or null when there is none. */
    public T m_7745_(ResourceLocation id) {
        return m_7804_(id) || defaultId == null ? entries.get(id) : entries.get(defaultId);
    }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> entry : entries.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        // Null even when defaulted, while a defaulted game registry gives its default id.
        return null;
    }
}
