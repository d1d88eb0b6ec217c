// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.core;

public interface HolderLookup {

    /** The game's registries, handed to saved data as it is written and read. */
    interface Provider {
    }
}
