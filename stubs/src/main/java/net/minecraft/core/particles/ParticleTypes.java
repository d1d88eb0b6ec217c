// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final String END_ROD = "end_rod";
    public static final String HAPPY_VILLAGER = "happy_villager";
}
