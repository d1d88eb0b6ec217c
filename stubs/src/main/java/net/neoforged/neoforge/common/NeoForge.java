// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {

    /** The game bus: game events and commands. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
