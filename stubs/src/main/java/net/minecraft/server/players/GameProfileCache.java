// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.server.players;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

/** The profiles of players seen by this server, for names of players who are offline. */
public class GameProfileCache {

    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.getId(), profile);
    }

    public Optional<GameProfile> get(UUID uuid) {
        return Optional.ofNullable(profiles.get(uuid));
    }

    public Collection<GameProfile> getAll() {
        return profiles.values();
    }
}
