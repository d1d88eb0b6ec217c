// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {

    private final UUID uuid;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() {
        return uuid;
    }
}
