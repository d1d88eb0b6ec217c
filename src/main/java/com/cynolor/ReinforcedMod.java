/*
 * Entry point the loader builds with the mod's own event bus: it registers the server config spec,
 * hooks addon compatibility setup onto that mod bus, and registers five handler classes on the
 * global game event bus, where gameplay events are dispatched.
 */
package com.cynolor;

import com.cynolor.compat.Compat;
import com.cynolor.config.ReinforcementConfig;
import com.cynolor.handler.ForceloadHandler;
import com.cynolor.handler.PistonHandler;
import com.cynolor.handler.ReinforcementHandler;
import com.cynolor.handler.TeamHandler;
import com.cynolor.handler.TerritoryHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(ReinforcedMod.MODID)
public class ReinforcedMod {

    public static final String MODID = "reinforced";

    public ReinforcedMod(IEventBus modEventBus) {
        // Server configs are loaded with the world, so ReinforcementConfig values can only be read
        // once a server has started.
        ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.SERVER, ReinforcementConfig.SPEC);

        modEventBus.addListener(Compat::onCommonSetup);

        // Registering a Class rather than an instance makes the bus subscribe only that class's
        // static listener methods.
        NeoForge.EVENT_BUS.register(ReinforcementHandler.class);
        NeoForge.EVENT_BUS.register(TeamHandler.class);
        NeoForge.EVENT_BUS.register(PistonHandler.class);
        NeoForge.EVENT_BUS.register(ForceloadHandler.class);
        NeoForge.EVENT_BUS.register(TerritoryHandler.class);
    }
}
