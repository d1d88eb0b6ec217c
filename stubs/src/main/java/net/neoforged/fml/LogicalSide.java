// Plain stand-in for the loader (NeoForge), written for this project.
package net.neoforged.fml;

public enum LogicalSide {
    SERVER
}
