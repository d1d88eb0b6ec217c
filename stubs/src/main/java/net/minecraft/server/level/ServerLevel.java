// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final List<String> sentParticles = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, Path dataFolder) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** One server tick: LevelTickEvent.Pre is posted, then game time advances. */
    public void tick() {
        // Only this event and the time change; the game's tick also runs weather, blocks and
        // entities.
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this, true));
        gameTime++;
    }

    public int sendParticles(String type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // The burst is kept as text rather than sent to players.
        sentParticles.add(count + " " + type + " at " + x + " " + y + " " + z);
        return count;
    }

    /** The particle bursts sent so far, for whoever shows them. */
    public List<String> getSentParticles() {
        return sentParticles;
    }
}
