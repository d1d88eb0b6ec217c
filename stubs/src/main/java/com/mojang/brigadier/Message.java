// Plain stand-in for the library (Brigadier), written for this project.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
