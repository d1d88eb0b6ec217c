// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

public class Blocks {

    private static final Map<String, Block> BY_NAME = new HashMap<>();

    public static final Block AIR = register(new Block("air"));
    public static final Block REDSTONE_LAMP = register(new RedstoneLampBlock("redstone_lamp"));
    public static final Block BEACON = register(new Block("beacon"));
    public static final Block LODESTONE = register(new Block("lodestone"));
    public static final Block CHEST = register(new ChestBlock("chest"));
    public static final Block WATER = register(new LiquidBlock("water"));
    public static final Block TORCH = register(new Block("torch"));

    private static Block register(Block block) {
        BY_NAME.put(block.toString(), block);
        return block;
    }

    /** The block of that name; a name not listed above is a plain block. */
    public static Block byName(String name) {
        return BY_NAME.computeIfAbsent(name, Block::new);
    }
}
