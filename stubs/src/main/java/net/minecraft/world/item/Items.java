// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class Items {

    private static final Map<String, Item> BY_NAME = new HashMap<>();

    public static final Item IRON_INGOT = byName("iron_ingot");
    public static final Item GOLD_INGOT = byName("gold_ingot");
    public static final Item DIAMOND = byName("diamond");
    public static final Item NETHERITE_INGOT = byName("netherite_ingot");
    public static final Item BEDROCK = byName("bedrock");
    public static final Item STICK = byName("stick");
    public static final Item AMETHYST_SHARD = byName("amethyst_shard");

    /** The item of that name; a name not listed above is a plain item. */
    public static Item byName(String name) {
        return BY_NAME.computeIfAbsent(name, Item::new);
    }
}
