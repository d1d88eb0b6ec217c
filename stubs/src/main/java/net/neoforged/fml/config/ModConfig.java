// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.fml.config;

public class ModConfig {

    public enum Type {
        SERVER
    }
}
