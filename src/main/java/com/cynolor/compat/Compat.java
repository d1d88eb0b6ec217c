package com.cynolor.compat;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * Builds compatibility bridges for optional addons (e.g. Create). Every bridge is resolved in its
 * own class loaded lazily, so a missing addon never causes a {@code NoClassDefFoundError}.
 */
public final class Compat {

    private static final Logger LOGGER = LogUtils.getLogger();

    private Compat() {}

    /** Registers all addon compatibility bridges during common setup. */
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        if (ModList.get().isLoaded("create")) {
            try {
                // Reflection means CreateCompat, which names Create API types directly, is only
                // linked when Create is loaded.
                Class.forName("com.cynolor.compat.CreateCompat").getMethod("register").invoke(null);
                LOGGER.info("[Reinforced] Registered Create compatibility.");
            } catch (Throwable t) {
                LOGGER.error("[Reinforced] Failed to register Create compatibility.", t);
            }
        }
    }
}
