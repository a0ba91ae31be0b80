/*
 * Registers the mod's common config and an in-game config screen, logs startup banners, and adds
 * one raid type to MineColonies' colony event type registry. The registry entry is built entirely
 * through reflection, so this code compiles without MineColonies classes; the entry's deserializer
 * delegates to NorsemenRaidEvent.loadFromNBT. Before the config is registered, a config file under
 * the legacy name is copied to the new name if only the legacy file exists. The static
 * dragonRaidTypeRegistered flag makes registration happen at most once per class load.
 */
package com.example.customraids;

import com.example.customraids.client.RaidConfigScreen;
import com.example.customraids.config.DragonRaidConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(CustomRaidsMod.MOD_ID)
public class CustomRaidsMod {
    public static final String MOD_ID = "customraidsintegration";
    public static final String MOD_VERSION = "1.0.0";

    private static final String COMMON_CONFIG_NAME = "customraidsintegration-common.toml";
    /**
     * Only read by the migration step; the legacy file is copied, never renamed or deleted.
     */
    private static final String LEGACY_COMMON_CONFIG_NAME = "dragonsraidsintegration-common.toml";
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Matched against each RegisterEvent's registry key so the listener only acts on MineColonies'
     * colony event types registry.
     */
    private static final ResourceLocation MINECOLONIES_EVENT_TYPES = new ResourceLocation("minecolonies", "colonyeventtypes");
    private static final ResourceLocation DRAGON_RAID_TYPE_ID = new ResourceLocation("minecolonies", "dragon_raid");
    /**
     * Static so the guard holds across RegisterEvent firings; it is set only after event.register
     * returns without throwing.
     */
    private static boolean dragonRaidTypeRegistered = false;

    public CustomRaidsMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register common config
        migrateLegacyCommonConfigIfNeeded();
        ModLoadingContext.get().registerConfig(
            ModConfig.Type.COMMON,
            DragonRaidConfig.COMMON_SPEC
        );
        // The factory ignores both the game instance and the parent screen, so closing the config
        // screen does not return to a given parent.
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory((minecraft, parent) -> new RaidConfigScreen()));

        // Register event listeners
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::onRegisterEvent);

        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids Integration v{} initializing...", MOD_VERSION);
        LOGGER.info("=".repeat(50));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("=".repeat(50));
        LOGGER.info("CustomRaids Integration loaded successfully!");
        LOGGER.info("Dragons will now raid Minecolonies settlements!");
        LOGGER.info("Configuration: {}", COMMON_CONFIG_NAME);
        LOGGER.info("=".repeat(50));
    }

    private void migrateLegacyCommonConfigIfNeeded() {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();
            Path newFile = configDir.resolve(COMMON_CONFIG_NAME);
            Path oldFile = configDir.resolve(LEGACY_COMMON_CONFIG_NAME);

            // Copies only when the new file is missing and the legacy one exists, so an existing
            // new config is never overwritten.
            if (Files.notExists(newFile) && Files.exists(oldFile)) {
                Files.copy(oldFile, newFile);
                LOGGER.info("Migrated common config {} -> {}", LEGACY_COMMON_CONFIG_NAME, COMMON_CONFIG_NAME);
            }
        } catch (Exception ex) {
            // Any I/O failure is logged and swallowed, so mod construction continues with whatever
            // config file exists.
            LOGGER.warn("Could not migrate common config file: {}", ex.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void onRegisterEvent(RegisterEvent event) {
        if (dragonRaidTypeRegistered) {
            return;
        }

        ResourceKey<? extends Registry<?>> key = event.getRegistryKey();
        // RegisterEvent fires once per registry; every other registry returns here untouched.
        if (!MINECOLONIES_EVENT_TYPES.equals(key.m_135782_())) {
            return;
        }

        try {
            Class<?> iColonyClass = Class.forName("com.minecolonies.api.colony.IColony");
            Class<?> iColonyEventClass = Class.forName("com.minecolonies.api.colony.colonyEvents.IColonyEvent");
            Class<?> entryClass = Class.forName("com.minecolonies.api.colony.colonyEvents.registry.ColonyEventTypeRegistryEntry");
            // NorsemenRaidEvent is the class that actually deserializes the registered raid type,
            // so saved events of this type load as that class.
            Class<?> backingRaidClass = Class.forName("com.minecolonies.core.colony.events.raid.norsemenevent.NorsemenRaidEvent");

            Method loadFromNbt = backingRaidClass.getMethod("loadFromNBT", iColonyClass, CompoundTag.class);
            // Looked up by its (BiFunction, ResourceLocation, boolean) signature; true is passed
            // as the third argument at construction.
            Constructor<?> ctor = entryClass.getConstructor(BiFunction.class, ResourceLocation.class, boolean.class);

            BiFunction<Object, CompoundTag, Object> deserializer = (colony, nbt) -> {
                try {
                    // The null receiver makes loadFromNBT run as a static method; checked
                    // reflection exceptions are wrapped because BiFunction cannot throw them.
                    return loadFromNbt.invoke(null, colony, nbt);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            };

            // The wildcard registry key has to be cast to a concrete Registry<Object> type to
            // satisfy register, hence the unchecked suppression on the method.
            event.register((ResourceKey<Registry<Object>>) key, DRAGON_RAID_TYPE_ID, () -> {
                try {
                    Object entry = ctor.newInstance(deserializer, DRAGON_RAID_TYPE_ID, true);
                    // This check only warns; the entry is returned and registered even when the
                    // backing class fails it.
                    if (!iColonyEventClass.isAssignableFrom(backingRaidClass)) {
                        LOGGER.warn("Backing raid class does not implement IColonyEvent as expected.");
                    }
                    return entry;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });

            dragonRaidTypeRegistered = true;
            LOGGER.info("Registered MineColonies custom raid type: {}", DRAGON_RAID_TYPE_ID);
        } catch (Throwable t) {
            // Catching Throwable means missing MineColonies classes, methods or constructors only
            // produce a warning instead of stopping mod loading.
            LOGGER.warn("Could not register MineColonies custom raid type: {}", t.getMessage());
        }
    }
}
