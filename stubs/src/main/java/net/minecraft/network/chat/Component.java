// Plain stand-in for the game (Minecraft), written for this project.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

public class Component implements Message {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    @Override
    public String getString() {
        return text;
    }
}
