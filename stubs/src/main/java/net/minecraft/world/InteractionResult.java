// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS
}
