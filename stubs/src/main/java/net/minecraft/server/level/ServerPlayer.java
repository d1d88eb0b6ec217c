// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {

    private final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** 0 for a plain player, 4 for an operator. */
    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Stored on the player here; the game takes a player's level from the server's operator list.
     */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }
}
