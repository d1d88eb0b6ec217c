/*
 * Lists the reinforcement materials, each tying a display name and the item used to apply it to a
 * break count and an unbreakable flag. fromItem maps a held item to its material, and fromName
 * maps a saved enum name back to its constant when block records are loaded.
 */
package com.cynolor.data;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum ReinforcementType {
    /**
     * The third argument is the break count, from 5 for iron up to 3000 for bedrock; only bedrock
     * is also flagged unbreakable.
     */
    IRON("Iron", Items.IRON_INGOT, 5, false),
    GOLD("Gold", Items.GOLD_INGOT, 20, false),
    DIAMOND("Diamond", Items.DIAMOND, 100, false),
    NETHERITE("Netherite", Items.NETHERITE_INGOT, 500, false),
    BEDROCK("Bedrock", Items.BEDROCK, 3000, true);

    private final String displayName;
    private final Item item;
    private final int breaks;
    private final boolean unbreakable;

    ReinforcementType(String displayName, Item item, int breaks, boolean unbreakable) {
        this.displayName = displayName;
        this.item = item;
        this.breaks = breaks;
        this.unbreakable = unbreakable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Item getItem() {
        return item;
    }

    public int getBreaks() {
        return breaks;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public Component getDisplayComponent() {
        return Component.literal(displayName);
    }

    @Nullable
    public static ReinforcementType fromItem(Item item) {
        for (ReinforcementType type : values()) {
            // Compares by identity, which works because each registered item is a single shared
            // instance.
            if (type.item == item) {
                return type;
            }
        }
        // Null means the item is not a reinforcement material, so callers must check for it.
        return null;
    }

    public static ReinforcementType fromName(String name) {
        for (ReinforcementType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Names match case-insensitively, and any name that matches no constant falls back to IRON
        // instead of throwing.
        return IRON;
    }
}
