// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.block.state.BlockState;

/** A server with one level, the overworld, whose blocks and saved data live in the world folder. */
public class MinecraftServer {

    private final Path worldFolder;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(this, worldFolder.resolve("data"));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The world folder's file that lists the overworld's blocks, one "x y z state" a line. */
    public Path getBlocksFile() {
        return worldFolder.resolve("blocks.txt");
    }

    /** The world folder's file that lists the profiles of players seen, one "uuid name" a line. */
    public Path getProfilesFile() {
        return worldFolder.resolve("profiles.txt");
    }

    /** Writes the overworld's blocks, the profiles seen and the saved data of every level that changed. */
    public void saveAll() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<BlockPos, BlockState> entry : overworld.getBlocks().entrySet()) {
            BlockPos pos = entry.getKey();
            lines.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + entry.getValue());
        }
        List<String> profiles = new ArrayList<>();
        for (GameProfile profile : profileCache.getAll()) {
            profiles.add(profile.getId() + " " + profile.getName());
        }
        try {
            Files.createDirectories(worldFolder);
            Files.write(getBlocksFile(), lines);
            Files.write(getProfilesFile(), profiles);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ServerLevel level : getAllLevels()) {
            level.getDataStorage().save();
        }
    }
}
