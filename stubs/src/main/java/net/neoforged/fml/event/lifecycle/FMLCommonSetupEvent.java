// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus once every mod is constructed. */
public class FMLCommonSetupEvent extends Event {
}
