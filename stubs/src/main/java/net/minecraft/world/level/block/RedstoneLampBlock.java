// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public class RedstoneLampBlock extends Block {

    public static final Property<Boolean> LIT = new Property<>("lit", false, Boolean::parseBoolean);

    public RedstoneLampBlock(String name) {
        super(name, LIT);
    }
}
