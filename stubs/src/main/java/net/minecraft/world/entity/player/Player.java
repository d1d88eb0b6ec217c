// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class Player extends Entity {

    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final List<String> messages = new ArrayList<>();

    public Player(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** The message reaches this player: the console shows it as [name] text. */
    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
        System.out.println("[" + profile.getName() + "] " + message.getString());
    }

    /** Every message this player has received. */
    public List<String> getMessages() {
        return messages;
    }
}
