// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {

    public LiquidBlock(String name) {
        super(name);
    }
}
