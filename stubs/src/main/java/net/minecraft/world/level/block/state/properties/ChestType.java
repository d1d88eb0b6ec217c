// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
