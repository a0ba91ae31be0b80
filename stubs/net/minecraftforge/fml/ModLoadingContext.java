// Stand-in for Forge's ModLoadingContext: the mod being loaded, its bus, its configs (read at once) and extension points.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public class ModLoadingContext {
    private static ModLoadingContext current = new ModLoadingContext("minecraft");

    private final String modId;
    private final IEventBus modEventBus = new EventBus();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    private ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /** The loader starts a new context, with its own bus, for each mod it constructs. */
    public static ModLoadingContext begin(String modId) {
        current = new ModLoadingContext(modId);
        return current;
    }

    public static ModLoadingContext get() {
        return current;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /** Reads config/<modid>-<type>.toml into the spec, writing the defaults there when it is missing. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        try {
            // Read at once into config/; Forge loads it later, with server configs in each world's
            // serverconfig folder.
            spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** The mod's extension at that point, or null when it registered none. */
    public <T> T getExtensionPoint(Class<T> point) {
        Supplier<?> extension = extensionPoints.get(point);
        return extension == null ? null : point.cast(extension.get());
    }
}
