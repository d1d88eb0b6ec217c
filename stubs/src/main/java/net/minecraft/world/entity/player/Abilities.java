// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: blocks break at once and items are not used up. */
    public boolean instabuild;
}
