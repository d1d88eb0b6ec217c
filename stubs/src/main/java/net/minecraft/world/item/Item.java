// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.item;

public class Item {

    private final String name;

    public Item(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
